/*
 * Lets a user enter a question title, a single- or multiple-choice type and up to five options,
 * posts them to the server, and on success opens the problem list for the parent question. When
 * started with a nonzero "id" extra, an InitThread first fetches that problem over HTTP, stores it
 * in the static object field and messages the handler, which fills the form on the UI thread. The
 * submit button validates the form and starts a SubmitThread, which reads the form and the user's
 * token from the "user" shared preferences to build the POST. Both threads run off the UI thread,
 * so they report back through the handler or runOnUiThread.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralvator.R;
import com.ralvator.model.Problem;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.ImgActivity;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class redQuestionProblemAdd extends SwipeBackActivity implements View.OnClickListener {
	private Spinner sp_stype;
	private static final int ACTIVITY_INIT = 0;
	private Button bakbtn;
	private Button bt_submit;
	private EditText et_name;
	private EditText et_option1;
	private EditText et_option2;
	private EditText et_option3;
	private EditText et_option4;
	private EditText et_option5;
	private RadioGroup rg_stype;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private ArrayAdapter<String> adapter;
	/**
	 * question_id and object_id belong to each instance of this screen; object is static and shared.
	 * onCreate sets question_id and object_id from its intent, and the init handler overwrites
	 * question_id again from the loaded problem.
	 */
	private Integer question_id = null;
	private Integer object_id = null;
	/**
	 * Assigned by InitThread just before it posts ACTIVITY_INIT, so the handler reads the freshly
	 * parsed problem when that message arrives.
	 */
	private static Problem object = null;
	private List<String> list = new ArrayList<String>();
	/**
	 * Kept so onClick can ignore a second submit while an earlier upload is still running.
	 */
	private SubmitThread submitThread;
	private InitThread initThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_question_problem_add);
		et_name = (EditText) findViewById(R.id.et_name);
		et_option1 = (EditText) findViewById(R.id.et_option1);
		et_option2 = (EditText) findViewById(R.id.et_option2);
		et_option3 = (EditText) findViewById(R.id.et_option3);
		et_option4 = (EditText) findViewById(R.id.et_option4);
		et_option5 = (EditText) findViewById(R.id.et_option5);

		rg_stype = (RadioGroup) findViewById(R.id.rg_stype);
		// Both type buttons are inflated from the same layout and added at runtime; their label
		// text is what SubmitThread compares to choose stype "1" or "2", so changing a label means
		// changing that mapping too.
		radioButton1 = (RadioButton) LayoutInflater.from(this).inflate(R.layout.tool_radio2, null);
		radioButton1.setVisibility(View.VISIBLE);
		radioButton1.setText("单选");
		rg_stype.addView(radioButton1);

		radioButton2 = (RadioButton) LayoutInflater.from(this).inflate(R.layout.tool_radio2, null);
		radioButton2.setVisibility(View.VISIBLE);
		radioButton2.setText("多选");
		rg_stype.addView(radioButton2);

		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		bakbtn = (Button) findViewById(R.id.bak_btn);
		bakbtn.setOnClickListener(this);
		
		// Missing extras read as 0: a zero "id" means a new problem and no fetch starts, while a
		// nonzero one loads that problem for editing.
		Intent intent = getIntent();
		if (intent != null) {
			question_id = intent.getIntExtra("question_id", 0);
			System.out.println("question_id=" + question_id);
			object_id = intent.getIntExtra("id", 0);
			System.out.println("object_id=" + object_id);
			if (!object_id.equals(0)) {
				initThread = new InitThread();
				initThread.start();
			}
		}
		System.out.println("userInfoActivity 初始化完毕");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("userInfoActivity 结束 关闭线程");
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		Intent intent = new Intent(this, ImgActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.bak_btn:
			finish();
			// Called after finish so the slide-right animation replaces the default exit
			// transition.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.bt_submit:
			SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
			Integer sp_user_id = userSP.getInt("user_id", 0);
			String name = et_name.getText().toString();
			String option1 = et_option1.getText().toString();
			String option2 = et_option2.getText().toString();
			String option3 = et_option3.getText().toString();
			String option4 = et_option4.getText().toString();
			String option5 = et_option5.getText().toString();
			RadioButton checkRadioButton = (RadioButton) findViewById(rg_stype.getCheckedRadioButtonId());
			// no type selected yet: treat as empty so the prompt below is shown
			String stype = checkRadioButton == null ? "" : checkRadioButton.getText().toString();
			
			// A stored user_id of 0, which is also the default when the key is absent, stops the
			// submit with a generic error before any field is checked.
			if (!StringUtil.isNotNull(sp_user_id) || sp_user_id.equals(0) || !StringUtil.isNotNull(object_id)) {
				Toast.makeText(this, "sys error!", Toast.LENGTH_SHORT).show();
				return;
			}

			if (StringUtil.isNull(name)) {
				Toast.makeText(this, "请输入问题题目", Toast.LENGTH_SHORT).show();
				return;
			}

			if (StringUtil.isNull(stype)) {
				Toast.makeText(this, "请选择问题类型", Toast.LENGTH_SHORT).show();
				return;
			}

			// Only options A to C are required; option4 and option5 may be empty and are still
			// sent as empty strings.
			if (StringUtil.isNull(option1)) {
				Toast.makeText(this, "请输入问题A选择", Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isNull(option2)) {
				Toast.makeText(this, "请输入问题B选择", Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isNull(option3)) {
				Toast.makeText(this, "请输入问题C选择", Toast.LENGTH_SHORT).show();
				return;
			}

			// While a previous SubmitThread is alive the click is ignored, so repeated taps cannot
			// post the same form twice at once.
			if (submitThread != null && submitThread.isAlive()) {
				return;
			}
			submitThread = new SubmitThread();
			submitThread.start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches the problem named by object_id once: the loop body ends with close(), so stop is
	 * already true at the second check, and any exception is printed before close() is still
	 * reached.
	 */
	private class InitThread extends Thread {
		private boolean stop = false;
		@Override
		public void run() {
			super.run();
			while (!stop) {
				SharedPreferences userSP = redQuestionProblemAdd.this.getSharedPreferences("user", MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);

				// Token fields come from preferences with defaults 0 and "" when the keys are
				// absent, and are sent unchanged.
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}

				params.put("id", object_id);
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redQuestionProblem), params);
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					// Only a "result" of "ok" fills the form; any other result leaves the fields
					// empty and shows the user nothing.
					if (jsonObject.getString("result").equals("ok")) {
						Message msg = new Message();
						String object_Str = jsonObject.getString("object");
						Gson gson = new Gson();
						object = gson.fromJson(object_Str, Problem.class);
						msg.what = ACTIVITY_INIT;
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
	};

	/**
	 * 提交表单
	 */
	private class SubmitThread extends Thread {
		/**
		 * Like InitThread, the loop body runs once because close() is called at its end; only
		 * JSONException is caught, so any other exception ends the thread directly.
		 */
		private boolean stop=false;
		@Override
		public void run() {
			while(!stop){
			System.out.println("请求提交");
			// 获取用户数据
			SharedPreferences userSP = redQuestionProblemAdd.this.getSharedPreferences("user",
					redQuestionProblemAdd.this.MODE_PRIVATE);
			Integer sp_user_id = userSP.getInt("user_id", 0);
			Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
			String sp_user_token_value = userSP.getString("user_token_value", "");

			// 封装参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", sp_user_id + "");
			params.put("token_id", sp_user_token_id + "");
			params.put("token_value", sp_user_token_value);

			String name = et_name.getText().toString();
			String option1 = et_option1.getText().toString();
			String option2 = et_option2.getText().toString();
			String option3 = et_option3.getText().toString();
			String option4 = et_option4.getText().toString();
			String option5 = et_option5.getText().toString();
			// The form is read again at send time; onClick has already required a checked type, so
			// checkRadioButton is non-null here.
			RadioButton checkRadioButton = (RadioButton) redQuestionProblemAdd.this.findViewById(rg_stype.getCheckedRadioButtonId());
			String stype = checkRadioButton.getText().toString();
			// Holds the intent's value, or the loaded problem's question id if the handler has
			// already run.
			params.put("question_id", question_id + "");
			
			// The id is sent only when object_id is nonzero, that is when an existing problem was
			// loaded; a new problem is posted without it.
			if (StringUtil.isNotNull(object_id)&&!object_id.equals(0)) {
				params.put("id", object_id+"");
			}
			params.put("name", name);
			params.put("option1", option1);
			params.put("option2", option2);
			params.put("option3", option3);
			params.put("option4", option4);
			params.put("option5", option5);
			
			// Maps the button label to the code sent: the first label gives "1", the second "2",
			// and any other text sends no stype.
			if (StringUtil.isNotNull(stype)) {
				if (stype.equals("单选")) {
					params.put("stype", "1");
				}else if (stype.equals("多选")) {
					params.put("stype", "2");
				}
			}
			

			// 发送请求
			String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_user_redQuestionProblemAdd), params, "utf-8");
			System.out.println("jsonData=" + jsonData);
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				String result = jsonObject.getString("result");

				// On "ok" the list screen for question_id opens with it as the "id" extra; this
				// screen is not finished, so going back returns here.
				if (result.equals("ok")) {
					if (StringUtil.isNotNull(question_id)) {
						Intent intent = new Intent(redQuestionProblemAdd.this, redQuestionProblemList.class);
						intent.putExtra("id", question_id);
						redQuestionProblemAdd.this.startActivity(intent);
					} else {
						// Toasts must be shown on the UI thread, so this worker thread posts them
						// with runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(redQuestionProblemAdd.this, "保存失败！", Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				} else {
					// For any other result the server's "msg" text is shown; a reply without "msg"
					// throws JSONException and nothing is shown.
					final String msg = jsonObject.getString("msg");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(redQuestionProblemAdd.this, msg, Toast.LENGTH_SHORT).show();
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
	 * Sets SubmitThread's stop flag so its loop ends after the current pass.
	 */
	public void close() {
		System.out.println("关闭线程close()");
		stop=true;
	}
};

	/**
	 * 数据加载更新
	 */
	Handler handler = new Handler() {
		// This Handler is created with the activity on the main thread and bound to that looper,
		// so it may update the views directly.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ACTIVITY_INIT:
				System.out.println("主线程修改UI");
				// Replaces question_id with the loaded problem's parent question, so a later
				// submit and the list it opens use that question.
				question_id = object.getQuestion_id();
				et_name.setText(object.getName());
				et_option1.setText(object.getOption1());
				et_option2.setText(object.getOption2());
				et_option3.setText(object.getOption3());
				et_option4.setText(object.getOption4());
				et_option5.setText(object.getOption5());
				Integer stype = object.getStype();
				// A stype of 1 checks the first button and any other value checks the second,
				// matching the "1"/"2" codes sent on submit.
				if (stype.equals(1)) {
					radioButton1.setChecked(true);
				}else {
					radioButton2.setChecked(true);
				}
				
				break;
			}
			super.handleMessage(msg);
		}
	};

};
