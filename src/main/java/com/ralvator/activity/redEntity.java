/*
 * Collects a promotion form: company, brand, product, lottery range, lucky number, cities, start
 * time and four cropped images. Helper screens are launched with request codes 1 (date), 2
 * (cities) and 3 (image), and onActivityResult writes their answers back into the fields. Submit
 * checks the fields in a fixed order, then starts a background thread. That thread posts every
 * field with the stored user credentials and either opens the result screen or shows the server's
 * message.
 */
package com.ralvator.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.ralvator.R;
import com.ralvator.tool.City;
import com.ralvator.tool.CitySelect2Activity;
import com.ralvator.tool.DatePickActivitysfm;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.ImgCutBigActivity;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button, submit button, address and date fields, and
 * the four add-image views, all dispatched by view id in onClick.
 */
public class redEntity extends SwipeBackActivity implements View.OnClickListener {

	private static final String TAG = "redEntity";
	/**
	 * Holds the "province-city" form of the chosen cities, and its text is what gets submitted as
	 * address; et_address only shows the shorter display form.
	 */
	private TextView et_address0;
	private ImageView iv_img1;// 营业执照
	private ImageView iv_img2;// 商标logo
	private ImageView iv_img3;// 品牌背景图片
	private ImageView iv_img;// 产品图片
	private EditText et_company;// 企业名称
	private EditText et_brand;// 品牌名称
	private EditText et_brandInfo;// 品牌介绍
	private EditText et_keywords;// 目的关键字
	private EditText et_img1;// 营业执照
	private EditText et_img2;// 商标logo
	private EditText et_img3;// 品牌背景图片
	private EditText et_img;// 产品图片
	private EditText et_name;// 产品名称
	private EditText et_model;// 产品型号
	private EditText et_price;// 产品价格
	private EditText et_number;// 产品数量
	private EditText et_odds_min;// 抽奖最小值
	private EditText et_odds_max;// 抽奖最大值
	private EditText et_odds_value;// 幸运数字
	private EditText et_address;// 发布城市
	private EditText et_startTime;// 开抢时间
	private ImageView iv_add_img1;// 添加图片
	private ImageView iv_add_img2;// 添加图片
	private ImageView iv_add_img3;// 添加图片
	private ImageView iv_add_img;// 添加图片
	private Button bt_submit;
	private Button bakbtn;// 返回
	/**
	 * Kept so that a second submit tap while a post is still running does not start another
	 * thread.
	 */
	private SubmitThread submitThread;
	/**
	 * The last selection returned by the city picker, handed back to the picker on the next open.
	 */
	private ArrayList<City> toCitys = null;// 省市
	/**
	 * Full URL of the most recently picked image, built from the R.string.url base plus the
	 * returned path; it is shared by all four image slots.
	 */
	private String img_url1;// url
	private City city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_entity);

		et_address0 = (TextView) findViewById(R.id.et_address0);

		et_company = (EditText) findViewById(R.id.et_company);
		et_brand = (EditText) findViewById(R.id.et_brand);
		et_brandInfo = (EditText) findViewById(R.id.et_brandInfo);
		et_keywords = (EditText) findViewById(R.id.et_keywords);

		et_img1 = (EditText) findViewById(R.id.et_img1);
		et_img2 = (EditText) findViewById(R.id.et_img2);
		et_img3 = (EditText) findViewById(R.id.et_img3);
		et_img = (EditText) findViewById(R.id.et_img);

		et_name = (EditText) findViewById(R.id.et_name);
		et_model = (EditText) findViewById(R.id.et_model);
		et_price = (EditText) findViewById(R.id.et_price);
		et_number = (EditText) findViewById(R.id.et_number);

		et_odds_min = (EditText) findViewById(R.id.et_odds_min);
		et_odds_max = (EditText) findViewById(R.id.et_odds_max);
		et_odds_value = (EditText) findViewById(R.id.et_odds_value);
		et_address = (EditText) findViewById(R.id.et_address);
		// Typing is not the way to fill this field: tapping it opens the city picker through
		// onClick.
		et_address.setClickable(true);
		et_address.setOnClickListener(this);
		et_startTime = (EditText) findViewById(R.id.et_startTime);
		et_startTime.setOnClickListener(this);

		iv_img1 = (ImageView) findViewById(R.id.iv_img1);
		iv_img2 = (ImageView) findViewById(R.id.iv_img2);

		iv_img3 = (ImageView) findViewById(R.id.iv_img3);
		iv_img = (ImageView) findViewById(R.id.iv_img);

		iv_add_img1 = (ImageView) findViewById(R.id.iv_add_img1);
		iv_add_img1.setOnClickListener(this);

		iv_add_img2 = (ImageView) findViewById(R.id.iv_add_img2);
		iv_add_img2.setOnClickListener(this);

		iv_add_img3 = (ImageView) findViewById(R.id.iv_add_img3);
		iv_add_img3.setOnClickListener(this);

		iv_add_img = (ImageView) findViewById(R.id.iv_add_img);
		iv_add_img.setOnClickListener(this);

		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		bakbtn = (Button) findViewById(R.id.bak_btn);
		bakbtn.setOnClickListener(this);

		System.out.println("userInfoActivity 初始化完毕");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		/*
		 * 得到图片,设置上 加载到EditText中
		 */
		if ((resultCode == Activity.RESULT_OK) && (requestCode == 3)) {
			// "result" is the path returned by the crop screen, and "number" echoes the slot
			// number that onClick put in the bundle.
			String result = data.getStringExtra("result");
			Log.i(TAG, "选择图片返回结果=" + result);
			if ((StringUtil.isNotNull(result))) {
				String number = data.getStringExtra("number");
				img_url1 = getResources().getString(R.string.url) + result;
				Log.i(TAG, "最终选择的图片=" + img_url1);
				// Slot mapping: "1" licence, "2" logo, "3" background, "0" product image; any
				// other number changes nothing. The EditText keeps the short path that is
				// submitted, while the ImageView shows a preview loaded from the full URL.
				if (StringUtil.isNotNull(number) && number.equals("1")) {
					et_img1.setText(result);
					Picasso.with(this).load(img_url1).into(iv_img1);
				} else if (StringUtil.isNotNull(number)
						&& number.equals("2")) {
					et_img2.setText(result);
					Picasso.with(this).load(img_url1).into(iv_img2);
				} else if (StringUtil.isNotNull(number)
						&& number.equals("3")) {
					et_img3.setText(result);
					Picasso.with(this).load(img_url1).into(iv_img3);
				} else if (StringUtil.isNotNull(number)
						&& number.equals("0")) {
					et_img.setText(result);
					Picasso.with(this).load(img_url1).into(iv_img);
				}

			} else {
				// This callback already runs on the UI thread, so runOnUiThread runs the toast at
				// once.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(redEntity.this, "选择图片失败，请重新选择!",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		/*
		 * 得到日期,设置上 加载到EditText中
		 */
		if ((resultCode == Activity.RESULT_OK) && (requestCode == 1)) {
			String date = data.getStringExtra("date");
			System.out.println("时间========" + date);
			// The field is rewritten only when the picker returns a different date from the one
			// already shown.
			if (!et_startTime.getText().toString().equals(date)) {
				et_startTime.setText(data.getStringExtra("date"));
			} else {
				System.out.println("选择未变");
			}
		}
		/*
		 * 得到地址结果, 设置 加载到EditText中
		 */
		if ((resultCode == 8) && (requestCode == 2)) {
			// The city picker answers with result code 8 for a list of cities and 9 for a
			// province-only choice; request code 2 identifies the picker in both cases.
			toCitys = data.getParcelableArrayListExtra("toCitys");
			// 用于Activity传值
			StringBuffer ab0 = new StringBuffer();
			// 用于显示到用户
			StringBuffer ab = new StringBuffer();
			// Builds two comma-joined strings with no trailing comma after the last entry. For
			// example, entries (P1,C1) and (P2,全省) give ab0 "P1-C1,P2-全省" and ab "C1,P2-全省". A
			// whole-province entry keeps its province in the display text, and an empty list
			// leaves both strings empty, so submit later stops at the city check.
			for (int i = 0; i < toCitys.size(); i++) {
				if (i == toCitys.size() - 1) {
					// 最后一个城市，不加逗号
					if (toCitys.get(i).getCity().equals("全省")) {
						ab0.append(toCitys.get(i).getProvince() + "-"
								+ toCitys.get(i).getCity());
						ab.append(toCitys.get(i).getProvince() + "-"
								+ toCitys.get(i).getCity());
					} else {
						ab0.append(toCitys.get(i).getProvince() + "-"
								+ toCitys.get(i).getCity());
						ab.append(toCitys.get(i).getCity());
					}
				} else if (toCitys.get(i).getCity().equals("全省")) {
					ab0.append(toCitys.get(i).getProvince() + "-"
							+ toCitys.get(i).getCity() + ",");
					ab.append(toCitys.get(i).getProvince() + "-"
							+ toCitys.get(i).getCity() + ",");
				} else {
					ab0.append(toCitys.get(i).getProvince() + "-"
							+ toCitys.get(i).getCity() + ",");
					ab.append(toCitys.get(i).getCity() + ",");
				}
			}
			System.out.println(ab.toString());
			et_address.setText(ab.toString());
			et_address0.setText(ab0);
		} else if ((resultCode == 9) && (requestCode == 2)) {
			toCitys = data.getParcelableArrayListExtra("toCitys");
			// Only the first entry's province is used for both the display and the submitted
			// address.
			et_address.setText(toCitys.get(0).getProvince());
			et_address0.setText(toCitys.get(0).getProvince());
		}
		// super is called only after all fields are updated.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pausing does not stop a running submit thread.
		super.onPause();
		System.out.println("userInfoActivity 结束 关闭线程");

	}

	public void onClick(View v) {
		// 传参需用 Bundle;
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.bak_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;

		case R.id.bt_submit:
			// Mode 0 is MODE_PRIVATE; user_id defaults to 0 when no login has been stored.
			SharedPreferences userSP = getSharedPreferences("user", 0);
			Integer sp_user_id = userSP.getInt("user_id", 0);
			String company = et_company.getText().toString();
			String brand = et_brand.getText().toString();
			String brandInfo = et_brandInfo.getText().toString();
			String keywords = et_keywords.getText().toString();
			String img1 = et_img1.getText().toString();
			String img2 = et_img2.getText().toString();
			String img3 = et_img3.getText().toString();
			String img = et_img.getText().toString();
			String name = et_name.getText().toString();
			String model = et_model.getText().toString();
			String price = et_price.getText().toString();
			String number = et_number.getText().toString();
			String odds_min = et_odds_min.getText().toString();
			String odds_max = et_odds_max.getText().toString();
			String odds_value = et_odds_value.getText().toString();
			String address = et_address0.getText().toString();
			String startTime = et_startTime.getText().toString();
			
			// The checks run in form order, and the first missing value shows its toast and ends
			// the click. A user_id of 0 counts as not logged in.
			if (!StringUtil.isNotNull(sp_user_id) || sp_user_id.equals(0)) {
				Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(company)) {
				Toast.makeText(this, "请输入企业名称", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(brand)) {
				Toast.makeText(this, "请输入品牌名称", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(brandInfo)) {
				Toast.makeText(this, "请输入品牌介绍", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(keywords)) {
				Toast.makeText(this, "请输入目的关键字", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(img1)) {
				Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(img2)) {
				Toast.makeText(this, "请上传商标logo", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(img3)) {
				Toast.makeText(this, "请输上传背景图片", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(img)) {
				Toast.makeText(this, "请输上传产品图片", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(name)) {
				Toast.makeText(this, "请输入产品名称", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(model)) {
				Toast.makeText(this, "请输入产品型号", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(price)) {
				Toast.makeText(this, "请输入产品价格", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(number)) {
				Toast.makeText(this, "请输入产品数量", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(odds_min)) {
				Toast.makeText(this, "请输入抽奖最小值", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(odds_max)) {
				Toast.makeText(this, "请输入抽奖最大值", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(odds_value)) {
				Toast.makeText(this, "请输入幸运数字", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(address)) {
				Toast.makeText(this, "请选择发布城市", Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isNull(startTime)) {
				Toast.makeText(this, "请输入开抢时间", Toast.LENGTH_SHORT).show();
			} else if (submitThread == null || !submitThread.isAlive()) {
				submitThread = new SubmitThread();
				submitThread.start();
			}
			break;

		case R.id.et_address:

			Intent intent1 = new Intent(redEntity.this,
					CitySelect2Activity.class);
			// The previous selection is passed along so the picker can start from it.
			intent1.putExtra("toCitys", toCitys);
			startActivityForResult(intent1, 2);
			break;

		case R.id.iv_add_img1:
			Intent intent3 = new Intent(redEntity.this, ImgCutBigActivity.class);
			bundle.putString("number", "1");
			// Every image slot asks for the same 320x180 crop and uses request code 3. The
			// "number" extra is the only thing that tells the slots apart when the result comes
			// back.
			bundle.putInt("cutX", 320);// 剪切图片X轴
			bundle.putInt("cutY", 180);// 剪切图片Y轴
			intent3.putExtras(bundle);
			startActivityForResult(intent3, 3);
			break;

		case R.id.iv_add_img2:
			Intent intent4 = new Intent(redEntity.this, ImgCutBigActivity.class);
			bundle.putString("number", "2");
			bundle.putInt("cutX", 320);// 剪切图片X轴
			bundle.putInt("cutY", 180);// 剪切图片Y轴
			intent4.putExtras(bundle);
			startActivityForResult(intent4, 3);
			break;

		case R.id.iv_add_img3:
			Intent intent5 = new Intent(redEntity.this, ImgCutBigActivity.class);
			bundle.putString("number", "3");
			bundle.putInt("cutX", 320);// 剪切图片X轴
			bundle.putInt("cutY", 180);// 剪切图片Y轴
			intent5.putExtras(bundle);
			startActivityForResult(intent5, 3);
			break;

		case R.id.et_startTime:
			System.out.println("选择时间开始=============");
			// The current text is passed as "date" so the picker can start from it, and request
			// code 1 routes the answer back to et_startTime.
			Intent intent6 = new Intent(this, DatePickActivitysfm.class);
			intent6.putExtra("date", et_startTime.getText().toString());
			startActivityForResult(intent6, 1);
			break;

		case R.id.iv_add_img:
			Intent intent7 = new Intent(redEntity.this, ImgCutBigActivity.class);
			bundle.putString("number", "0");
			bundle.putInt("cutX", 320);// 剪切图片X轴
			bundle.putInt("cutY", 180);// 剪切图片Y轴
			intent7.putExtras(bundle);
			startActivityForResult(intent7, 3);
			break;
		default:
			break;
		}

	}

	/**
	 * Reads the form views and sends them off the UI thread, because HttpUtils.submitPost is a
	 * blocking network call.
	 */
	private class SubmitThread extends Thread {
		private boolean stop = false;

		public void run() {
			// The body runs once, because close() at its end sets stop.
			while (!stop) {
				System.out.println("请求提交");
				Map<String, String> params = new HashMap<String, String>();
				SharedPreferences userSP = redEntity.this.getSharedPreferences(
						"user", 0);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				// Token id and value default to 0 and "" when they were never stored, and they are
				// sent as-is.
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");
				// 用于权限验证
				params.put("user_id", sp_user_id + "");
				params.put("token_id", sp_user_token_id + "");
				params.put("token_value", sp_user_token_value);

				String company = et_company.getText().toString();
				String brand = et_brand.getText().toString();
				String brandInfo = et_brandInfo.getText().toString();
				String keywords = et_keywords.getText().toString();
				String img1 = et_img1.getText().toString();
				String img2 = et_img2.getText().toString();
				String img3 = et_img3.getText().toString();
				String img = et_img.getText().toString();
				String name = et_name.getText().toString();
				String model = et_model.getText().toString();
				String price = et_price.getText().toString();
				String number = et_number.getText().toString();
				String odds_min = et_odds_min.getText().toString();
				String odds_max = et_odds_max.getText().toString();
				String odds_value = et_odds_value.getText().toString();
				// The submitted address is the "province-city" text from et_address0, not the
				// display text in et_address.
				String address = et_address0.getText().toString();
				String startTime = et_startTime.getText().toString();
				
				params.put("company", company);
				params.put("brand", brand);
				params.put("brandInfo", brandInfo);
				params.put("keywords", keywords);
				params.put("img1", img1);
				params.put("img2", img2);
				params.put("img3", img3);
				params.put("img", img);
				params.put("name", name);
				params.put("model", model);
				params.put("price", price);
				params.put("number", number);
				params.put("odds_min", odds_min);
				params.put("odds_max", odds_max);
				params.put("odds_value", odds_value);
				params.put("address", address);
				params.put("startTime", startTime);
				// Blocks until the server replies; the URL comes from the
				// R.string.url_user_redEntity resource and parameters are encoded as UTF-8.
				String jsonData = HttpUtils.submitPost(redEntity.this
						.getResources().getString(R.string.url_user_redEntity),
						params, "utf-8");
				System.out.println("jsonData=" + jsonData);
				try {
					// The reply must be JSON with a "result" key, and a "msg" key when result is
					// not "ok". A JSONException here is only printed, so the user sees no message.
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if (result.equals("ok")) {
						Intent intent = new Intent(redEntity.this,
								redEntityResult.class);
						startActivity(intent);
					} else {
						final String msg = jsonObject.getString("msg");
						// Toasts must be shown on the UI thread, so this one is posted there; msg
						// is final so the anonymous Runnable can capture it.
						redEntity.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(redEntity.this, msg,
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
		 * Only sets the flag; the loop in run() checks it before starting the next pass.
		 */
		public void close() {
			System.out.println("关闭线程close()");
			stop = true;
		}
	}

}
