/*
 * Builds a search-criteria screen: free-text fields for label, city and age, height and weight
 * ranges, plus groups of checkboxes whose options come from the server. When the activity is
 * opened with a non-zero "id" extra, InitThread fetches the option lists with a GET, packs them
 * into a Bundle and hands it to the handler, which inflates one checkbox per option on the main
 * thread. The city field opens a picker whose result comes back through onActivityResult. Pressing
 * submit reads every field and each checkbox group through getValue and passes them all as extras
 * to pushUser.
 */
package com.ralvator.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralvator.R;
import com.ralvator.model.Token;
import com.ralvator.tool.City;
import com.ralvator.tool.CitySelectActivity_Tocity;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.tool.WarpLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class pushSearch extends SwipeBackActivity implements View.OnClickListener {

	private Button bakbtn;

	private EditText et_label;
	private EditText et_city;
	private EditText et_age0;
	private EditText et_age1;
	private EditText et_height0;
	private EditText et_height1;
	private EditText et_weight0;
	private EditText et_weight1;

	private WarpLinearLayout lay_sex;
	private WarpLinearLayout lay_nation;
	private WarpLinearLayout lay_education;
	private WarpLinearLayout lay_industry;
	private WarpLinearLayout lay_occupation;
	private WarpLinearLayout lay_post;
	private WarpLinearLayout lay_income;
	private WarpLinearLayout lay_housing;
	private WarpLinearLayout lay_car;
	private WarpLinearLayout lay_marriage;
	private WarpLinearLayout lay_hobby;
	private Button bt_submit;

	/**
	 * Each list holds its group's checkboxes in display order; once filled, index 0 is always the
	 * "不限" box and index i holds the server option i-1. A list stays empty if its group was never
	 * built, and getValue then yields "".
	 */
	private List<CheckBox> cb_sex = new ArrayList<CheckBox>();
	private List<CheckBox> cb_nation = new ArrayList<CheckBox>();
	private List<CheckBox> cb_education = new ArrayList<CheckBox>();
	private List<CheckBox> cb_industry = new ArrayList<CheckBox>();
	private List<CheckBox> cb_occupation = new ArrayList<CheckBox>();
	private List<CheckBox> cb_post = new ArrayList<CheckBox>();
	private List<CheckBox> cb_income = new ArrayList<CheckBox>();
	private List<CheckBox> cb_housing = new ArrayList<CheckBox>();
	private List<CheckBox> cb_car = new ArrayList<CheckBox>();
	private List<CheckBox> cb_marriage = new ArrayList<CheckBox>();
	private List<CheckBox> cb_hobby = new ArrayList<CheckBox>();

	/**
	 * Last city returned by the picker; it is sent back to the picker on the next click so the
	 * previous choice travels with it.
	 */
	private City citys;
	private InitThread initThread;
	private SubmitThread submitThread;

	/**
	 * Set from the "id" extra with default 0; 0 means no options are loaded, and the value is
	 * forwarded unchanged to pushUser and used as the request id.
	 */
	private Integer object_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_search);

		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);

		et_label = (EditText) findViewById(R.id.et_label);
		et_city = (EditText) findViewById(R.id.et_city);
		et_city.setOnClickListener(this);
		et_age0 = (EditText) findViewById(R.id.et_age0);
		et_age1 = (EditText) findViewById(R.id.et_age1);
		et_height0 = (EditText) findViewById(R.id.et_height0);
		et_height1 = (EditText) findViewById(R.id.et_height1);
		et_weight0 = (EditText) findViewById(R.id.et_weight0);
		et_weight1 = (EditText) findViewById(R.id.et_weight1);

		lay_sex = (WarpLinearLayout) findViewById(R.id.lay_sex);
		lay_nation = (WarpLinearLayout) findViewById(R.id.lay_nation);
		lay_education = (WarpLinearLayout) findViewById(R.id.lay_education);
		lay_industry = (WarpLinearLayout) findViewById(R.id.lay_industry);
		lay_occupation = (WarpLinearLayout) findViewById(R.id.lay_occupation);
		lay_post = (WarpLinearLayout) findViewById(R.id.lay_post);
		lay_income = (WarpLinearLayout) findViewById(R.id.lay_income);
		lay_housing = (WarpLinearLayout) findViewById(R.id.lay_housing);
		lay_car = (WarpLinearLayout) findViewById(R.id.lay_car);
		lay_marriage = (WarpLinearLayout) findViewById(R.id.lay_marriage);
		lay_hobby = (WarpLinearLayout) findViewById(R.id.lay_hobby);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra also gives 0, so in that case no thread starts and every checkbox
			// group, including the fixed sex group, stays empty.
			object_id = intent.getIntExtra("id", 0);
			System.out.println("object_id=" + object_id);
			if (!object_id.equals(0)) {// 有对象ID时加载筛选选项
				initThread = new InitThread();
				initThread.start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		// Empty text fields are passed as "" and unchecked groups as "", so pushUser always
		// receives every key.
		case R.id.bt_submit:
			/**
			 * 点下一步 收集筛选条件 传递给pushUser
			 */
			String label = et_label.getText().toString();
			String city = et_city.getText().toString();
			String age0 = et_age0.getText().toString();
			String age1 = et_age1.getText().toString();
			String height0 = et_height0.getText().toString();
			String height1 = et_height1.getText().toString();
			String weight0 = et_weight0.getText().toString();
			String weight1 = et_weight1.getText().toString();
			// The multi-choice groups become comma-terminated strings, e.g. nation with two boxes
			// checked gives "A,B,".
			String sex = getValue(cb_sex);
			String nation = getValue(cb_nation);
			String education = getValue(cb_education);
			String industry = getValue(cb_industry);
			String occupation = getValue(cb_occupation);
			String post = getValue(cb_post);
			String income = getValue(cb_income);
			String housing = getValue(cb_housing);
			String car = getValue(cb_car);
			String marriage = getValue(cb_marriage);
			String hobby = getValue(cb_hobby);

			Intent intent = new Intent(this, pushUser.class);

			intent.putExtra("id", object_id);
			intent.putExtra("label", label);
			intent.putExtra("city", city);
			intent.putExtra("age0", age0);
			intent.putExtra("age1", age1);
			intent.putExtra("height0", height0);
			intent.putExtra("height1", height1);
			intent.putExtra("weight0", weight0);
			intent.putExtra("weight1", weight1);
			intent.putExtra("sex", sex);
			intent.putExtra("nation", nation);
			intent.putExtra("education", education);
			intent.putExtra("industry", industry);
			intent.putExtra("occupation", occupation);
			intent.putExtra("post", post);
			intent.putExtra("income", income);
			intent.putExtra("housing", housing);
			intent.putExtra("car", car);
			intent.putExtra("marriage", marriage);
			intent.putExtra("hobby", hobby);
			startActivity(intent);
			break;
		case R.id.et_city:
			// Request code 1 is matched in onActivityResult together with result code 8.
			Intent in = new Intent(this, CitySelectActivity_Tocity.class);
			in.putExtra("city", citys);
			startActivityForResult(in, 1);
			break;

		default:

			break;
		}
	}

	/**
	 * Created as a field during construction, so it is bound to the main thread's looper and
	 * handleMessage can safely add views while InitThread only posts data.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("主线程修改UI");

			Bundle bundle = msg.getData();
			CheckBox temp;
			LinearLayout lay;
			LayoutInflater mInflater = getLayoutInflater();

			// Sex options are fixed here rather than read from the bundle, so this group is built
			// whenever a message arrives.
			String[] codeList0 = new String[] { "男", "女" };
			if (codeList0 != null && codeList0.length > 0) {
				// The loop runs length+1 times because slot 0 is the extra "不限" box; e.g. 2
				// entries give 3 checkboxes, and entry i-1 goes into slot i.
				for (int i = 0; i < codeList0.length + 1; i++) {
					lay = (LinearLayout) mInflater.inflate(
							R.layout.tool_checkbox, null);
					// Each pass inflates a fresh tool_checkbox layout, so the CheckBox added to
					// the list is the one shown at the same index in the group.
					cb_sex.add((CheckBox) lay.findViewById(R.id.checkbox));
					if (i == 0)
						cb_sex.get(i).setText("不限");
					else
						cb_sex.get(i).setText(codeList0[i - 1]);
					lay_sex.addView(lay, i);
				}
			}

			// Bundle keys map to groups as: codeList2 nation, codeList1 education, codeList3
			// industry, codeList9 occupation, codeList10 post, codeList4 income, codeList5
			// housing, codeList6 car, codeList7 marriage, codeList8 hobby.
			String[] codeList2 = bundle.getStringArray("codeList2");
			// A null or empty array skips the whole group, leaving its list empty so it
			// contributes "" on submit.
			if (codeList2 != null && codeList2.length > 0) {
				for (int i = 0; i < codeList2.length + 1; i++) {
					lay = (LinearLayout) mInflater.inflate(
							R.layout.tool_checkbox, null);
					cb_nation.add((CheckBox) lay.findViewById(R.id.checkbox));
					if (i == 0)
						cb_nation.get(i).setText("不限");
					else
						cb_nation.get(i).setText(codeList2[i - 1]);
					lay_nation.addView(lay, i);
				}
			}

			String[] codeList1 = bundle.getStringArray("codeList1");
			System.out.println("学历：codeList1=" + codeList1);
			if (codeList1 != null && codeList1.length > 0) {
				for (int i = 0; i < codeList1.length + 1; i++) {
					lay = (LinearLayout) mInflater.inflate(
							R.layout.tool_checkbox, null);
					cb_education.add((CheckBox) lay.findViewById(R.id.checkbox));
					if (i == 0)
						cb_education.get(i).setText("不限");
					else
						cb_education.get(i).setText(codeList1[i - 1]);
					lay_education.addView(lay, i);
				}
			}

			// The codeList1 variable is reused for each remaining group; only the key and the
			// target list and layout change.
			codeList1 = bundle.getStringArray("codeList3");
			if (codeList1 != null && codeList1.length > 0) {
				for (int i = 0; i < codeList1.length + 1; i++) {
					lay = (LinearLayout) mInflater.inflate(
							R.layout.tool_checkbox, null);
					cb_industry.add((CheckBox) lay.findViewById(R.id.checkbox));
					if (i == 0)
						cb_industry.get(i).setText("不限");
					else
						cb_industry.get(i).setText(codeList1[i - 1]);
					lay_industry.addView(lay, i);
				}
			}

			codeList1 = bundle.getStringArray("codeList9");
			if (codeList1 != null && codeList1.length > 0) {
				for (int i = 0; i < codeList1.length + 1; i++) {
					lay = (LinearLayout) mInflater.inflate(
							R.layout.tool_checkbox, null);
					cb_occupation.add((CheckBox) lay
							.findViewById(R.id.checkbox));
					if (i == 0)
						cb_occupation.get(i).setText("不限");
					else
						cb_occupation.get(i).setText(codeList1[i - 1]);
					lay_occupation.addView(lay, i);
				}
			}
			codeList1 = bundle.getStringArray("codeList10");
			if (codeList1 != null && codeList1.length > 0) {
				for (int i = 0; i < codeList1.length + 1; i++) {
					lay = (LinearLayout) mInflater.inflate(
							R.layout.tool_checkbox, null);
					cb_post.add((CheckBox) lay.findViewById(R.id.checkbox));
					if (i == 0)
						cb_post.get(i).setText("不限");
					else
						cb_post.get(i).setText(codeList1[i - 1]);
					lay_post.addView(lay, i);
				}
			}
			codeList1 = bundle.getStringArray("codeList4");
			if (codeList1 != null && codeList1.length > 0) {
				for (int i = 0; i < codeList1.length + 1; i++) {
					lay = (LinearLayout) mInflater.inflate(
							R.layout.tool_checkbox, null);
					cb_income.add((CheckBox) lay.findViewById(R.id.checkbox));
					if (i == 0)
						cb_income.get(i).setText("不限");
					else
						cb_income.get(i).setText(codeList1[i - 1]);
					lay_income.addView(lay, i);
				}
			}
			codeList1 = bundle.getStringArray("codeList5");
			if (codeList1 != null && codeList1.length > 0) {
				for (int i = 0; i < codeList1.length + 1; i++) {
					lay = (LinearLayout) mInflater.inflate(
							R.layout.tool_checkbox, null);
					cb_housing
							.add((CheckBox) lay.findViewById(R.id.checkbox));
					if (i == 0)
						cb_housing.get(i).setText("不限");
					else
						cb_housing.get(i).setText(codeList1[i - 1]);
					lay_housing.addView(lay, i);
				}
			}
			codeList1 = bundle.getStringArray("codeList6");
			if (codeList1 != null && codeList1.length > 0) {
				for (int i = 0; i < codeList1.length + 1; i++) {
					lay = (LinearLayout) mInflater.inflate(
							R.layout.tool_checkbox, null);
					cb_car.add((CheckBox) lay.findViewById(R.id.checkbox));
					if (i == 0)
						cb_car.get(i).setText("不限");
					else
						cb_car.get(i).setText(codeList1[i - 1]);
					lay_car.addView(lay, i);
				}
			}
			codeList1 = bundle.getStringArray("codeList7");
			if (codeList1 != null && codeList1.length > 0) {
				for (int i = 0; i < codeList1.length + 1; i++) {
					lay = (LinearLayout) mInflater.inflate(
							R.layout.tool_checkbox, null);
					cb_marriage
							.add((CheckBox) lay.findViewById(R.id.checkbox));
					if (i == 0)
						cb_marriage.get(i).setText("不限");
					else
						cb_marriage.get(i).setText(codeList1[i - 1]);
					lay_marriage.addView(lay, i);
				}
			}
			codeList1 = bundle.getStringArray("codeList8");
			if (codeList1 != null && codeList1.length > 0) {
				for (int i = 0; i < codeList1.length + 1; i++) {
					lay = (LinearLayout) mInflater.inflate(
							R.layout.tool_checkbox, null);
					cb_hobby.add((CheckBox) lay.findViewById(R.id.checkbox));
					if (i == 0)
						cb_hobby.get(i).setText("不限");
					else
						cb_hobby.get(i).setText(codeList1[i - 1]);
					lay_hobby.addView(lay, i);
				}
			}
		}
	};

	/**
	 * Walks the boxes in list order and appends the text of each checked one followed by a comma,
	 * so the result keeps a trailing comma, e.g. "不限,", and is "" when nothing is checked. The
	 * "不限" box is treated like any other option.
	 */
	public static String getValue(List<CheckBox> cb) {
		StringBuilder sb = new StringBuilder();
		for (CheckBox checkbox : cb) {
			if (checkbox.isChecked()) {
				sb.append(checkbox.getText() + ",");
			}
		}
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 8 marks a picked city; any other result, such as backing out of the picker,
		// leaves the field and citys unchanged.
		if (resultCode == 8) {
			if (requestCode == 1) {
				citys = data.getParcelableExtra("city");
				// Shown as "province-city", and this text is what submit sends as the city
				// criterion.
				et_city.setText(citys.getProvince() + "-" + citys.getCity());
			}
		}
	}

	/**
	 * Runs the option request off the main thread and passes the parsed lists to the handler as
	 * one Message.
	 */
	private class InitThread extends Thread {

		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			// The loop makes a single pass: close() runs at the end of every pass, including after
			// a caught exception, so stop is true before the condition is checked again.
			while (!stop) {
				SharedPreferences userSP = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				// Missing preferences fall back to 0 and "" and are still sent, so the request
				// goes out even without stored credentials.
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);
				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);

				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// The object id from the intent selects which option lists the server returns.
				params.put("id", object_id);
				String jsonData = HttpUtils.submitGet(
						getResources().getString(R.string.url_pushSearch),
						params);
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					// Only a "result" of "ok" produces a message; any other result sends nothing,
					// so no checkbox groups appear.
					if (jsonObject.getString("result").equals("ok")) {
						Message msg = new Message();
						Bundle data = new Bundle();
						Gson gson = new Gson();
						String jsonStr;
						// Each codeListN value is read as a string holding a JSON array and
						// converted by Gson into String[]. If any key is missing, getString
						// throws, the catch below swallows it, and no message is sent for any
						// group.
						jsonStr = jsonObject.getString("codeList1");
						data.putStringArray("codeList1", gson.fromJson(
								jsonStr, String[].class));

						jsonStr = jsonObject.getString("codeList2");
						data.putStringArray("codeList2", gson.fromJson(
								jsonStr, String[].class));

						jsonStr = jsonObject.getString("codeList3");
						data.putStringArray("codeList3", gson.fromJson(
								jsonStr, String[].class));
						jsonStr = jsonObject.getString("codeList4");
						data.putStringArray("codeList4", gson.fromJson(
								jsonStr, String[].class));
						jsonStr = jsonObject.getString("codeList5");
						data.putStringArray("codeList5", gson.fromJson(
								jsonStr, String[].class));
						jsonStr = jsonObject.getString("codeList6");
						data.putStringArray("codeList6", gson.fromJson(
								jsonStr, String[].class));
						jsonStr = jsonObject.getString("codeList7");
						data.putStringArray("codeList7", gson.fromJson(
								jsonStr, String[].class));
						jsonStr = jsonObject.getString("codeList8");
						data.putStringArray("codeList8", gson.fromJson(
								jsonStr, String[].class));
						jsonStr = jsonObject.getString("codeList9");
						data.putStringArray("codeList9", gson.fromJson(
								jsonStr, String[].class));
						jsonStr = jsonObject.getString("codeList10");
						data.putStringArray("codeList10", gson.fromJson(
								jsonStr, String[].class));
						msg.setData(data);
						// Posting the bundle lets handleMessage build the views on the main thread
						// rather than this one.
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				close();
			}
		}

		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}

	/**
	 * Sends the current criteria to the pushUser URL in one POST, reading credentials and every
	 * field the same way onClick does.
	 */
	private class SubmitThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			// As with InitThread, close() at the end of the body limits the loop to one request.
			while (!stop) {
				System.out.println("请求提交");

				SharedPreferences userSP = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", sp_user_id + "");
				params.put("token_id", sp_user_token_id + "");
				params.put("token_value", sp_user_token_value);
				// Unlike the GET request, every value here is a String, so the numbers are turned
				// into text with + "".
				params.put("pushId", object_id + "");

				String label = et_label.getText().toString();
				String city = et_city.getText().toString();
				String age0 = et_age0.getText().toString();
				String age1 = et_age1.getText().toString();
				String height0 = et_height0.getText().toString();
				String height1 = et_height1.getText().toString();
				String weight0 = et_weight0.getText().toString();
				String weight1 = et_weight1.getText().toString();
				String sex = getValue(cb_sex);
				String nation = getValue(cb_nation);
				String education = getValue(cb_education);
				String industry = getValue(cb_industry);
				String occupation = getValue(cb_occupation);
				String post = getValue(cb_post);
				String income = getValue(cb_income);
				String housing = getValue(cb_housing);
				String car = getValue(cb_car);
				String marriage = getValue(cb_marriage);
				String hobby = getValue(cb_hobby);

				params.put("label", label);
				params.put("city", city);
				params.put("age0", age0);
				params.put("age1", age1);
				params.put("height0", height0);
				params.put("height1", height1);
				params.put("weight0", weight0);
				params.put("weight1", weight1);
				params.put("sex", sex);
				params.put("nation", nation);
				params.put("education", education);
				params.put("industry", industry);
				params.put("occupation", occupation);
				params.put("post", post);
				params.put("income", income);
				params.put("housing", housing);
				params.put("car", car);
				params.put("marriage", marriage);
				params.put("hobby", hobby);

				String jsonData = HttpUtils.submitPost(
						getResources().getString(R.string.url_pushUser),
						params, "utf-8");
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// On "ok" pushUser is started with no extras; otherwise the server's "msg" is
					// shown in a toast.
					if (result.equals("ok")) {
						Intent intent = new Intent(pushSearch.this,
								pushUser.class);
						startActivity(intent);
					} else {
						final String msg = jsonObject.getString("msg");
						// The toast is posted with runOnUiThread because this code runs on the
						// worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(pushSearch.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				close();
			}
		}

		/**
		 * Only sets the flag; it does not interrupt a request already in progress, so the loop
		 * ends after the current pass completes.
		 */
		public void close() {
			System.out.println("关闭线程close()");
			stop = true;
		}
	}
}
