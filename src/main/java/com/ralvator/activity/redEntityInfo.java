/*
 * Shows the details of one record whose id arrives as the "id" int extra. onCreate binds the views
 * and, for a non-zero id, starts InitThread. The thread reads the stored user token from the
 * "user" preferences, sends a GET with the token and the id, parses the reply with Gson into the
 * static object field and posts message 0. The handler then fills the text views and loads up to
 * four images on the main thread. The back button closes the screen, and onPause sets the thread's
 * stop flag.
 */
package com.ralvator.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.ralvator.R;
import com.ralvator.model.Entity;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class redEntityInfo extends BaseActivity implements View.OnClickListener {
	private TextView tv_company = null;
	private TextView tv_brand = null;
	private TextView tv_brandInfo = null;
	private TextView tv_keywords = null;
	private TextView tv_name = null;
	private TextView tv_model = null;
	private TextView tv_price = null;
	private TextView tv_number = null;
	private TextView tv_number_remain = null;
	private TextView tv_odds_min = null;
	private TextView tv_odds_max = null;
	private TextView tv_odds_value = null;
	private TextView tv_result = null;
	private TextView tv_city = null;
	private TextView tv_addTime = null;
	private TextView tv_startTime = null;

	private ImageView iv_img1 = null;
	private ImageView iv_img2 = null;
	private ImageView iv_img3 = null;
	private ImageView iv_img = null;
	// 返回按钮
	private Button bakbtn;

	/**
	 * Both fields are static, so the parsed record and id are shared by every instance of this
	 * screen. The worker thread writes object before posting message 0, and the handler reads it
	 * afterwards.
	 */
	private static Entity object;
	private static Integer object_id = null;

	private InitThread initThread;

	/**
	 * Runs on the thread that created the activity, so every view update from the worker passes
	 * through here. Only what 0 does anything; other codes fall to the default.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				System.out.println("主线程修改UI");
				tv_company.setText(object.getCompany());
				tv_brand.setText(object.getBrand());
				tv_brandInfo.setText(object.getBrandInfo() + "");

				tv_keywords.setText(object.getKeywords() + "");
				tv_name.setText(object.getName());
				tv_model.setText(object.getModel());
				tv_price.setText(object.getPrice() + "元");
				tv_number.setText(object.getNumber() + "个");
				tv_number_remain.setText(object.getNumber_remain() + "");

				tv_odds_min.setText(object.getOdds_min() + "");
				tv_odds_max.setText(object.getOdds_max() + "");

				tv_odds_value.setText(object.getOdds_value() + "");

				tv_city.setText(object.getAddress());

				// 0:审核中 1:审核失败 2:审核成功 3:进行中 4:已结束
				if (StringUtil.isNotNull(object.getResult())) {
					if (object.getResult().equals(0))
						tv_result.setText("审核中");
					else if (object.getResult().equals(1))
						tv_result.setText("审核失败");
					else if (object.getResult().equals(2))
						tv_result.setText("审核成功");
					else if (object.getResult().equals(3))
						tv_result.setText("进行中");
					else if (object.getResult().equals(4))
						tv_result.setText("已结束");
				}

				// substring needs at least 19 characters. A shorter or null time throws inside the
				// handler, and the views below this line then stay unfilled.
				tv_addTime.setText(object.getAddTime().substring(0, 19));
				tv_startTime.setText(object.getStartTime().substring(0, 19));
				System.out.println("object.getImg1()=" + object.getImg1());
				// Each image path is relative: it is appended to the base in R.string.url, and
				// Picasso loads it asynchronously into its view. An image that fails the isNotNull
				// check leaves its view as laid out.
				if (StringUtil.isNotNull(object.getImg1()))
					Picasso.with(redEntityInfo.this)
							.load(getResources().getString(R.string.url)
									+ object.getImg1()).into(iv_img1);
				System.out.println("object.getImg2()=" + object.getImg2());
				if (StringUtil.isNotNull(object.getImg2()))
					Picasso.with(redEntityInfo.this)
							.load(getResources().getString(R.string.url)
									+ object.getImg2()).into(iv_img2);
				System.out.println("object.getImg3()=" + object.getImg3());
				if (StringUtil.isNotNull(object.getImg3()))
					Picasso.with(redEntityInfo.this)
							.load(getResources().getString(R.string.url)
									+ object.getImg3()).into(iv_img3);
				System.out.println("object.getImg()=" + object.getImg());
				if (StringUtil.isNotNull(object.getImg()))
					Picasso.with(redEntityInfo.this)
							.load(getResources().getString(R.string.url)
									+ object.getImg()).into(iv_img);

				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_entity_info);

		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_brandInfo = (TextView) findViewById(R.id.tv_brandInfo);
		tv_keywords = (TextView) findViewById(R.id.tv_keywords);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_number_remain = (TextView) findViewById(R.id.tv_number_remain);
		tv_odds_min = (TextView) findViewById(R.id.tv_odds_min);
		tv_odds_max = (TextView) findViewById(R.id.tv_odds_max);
		tv_odds_value = (TextView) findViewById(R.id.tv_odds_value);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_addTime = (TextView) findViewById(R.id.tv_addTime);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);

		iv_img1 = (ImageView) findViewById(R.id.iv_img1);
		iv_img2 = (ImageView) findViewById(R.id.iv_img2);
		iv_img3 = (ImageView) findViewById(R.id.iv_img3);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		// 返回按钮
		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra yields 0, which means no record. No thread starts and the views keep
			// their layout contents.
			object_id = intent.getIntExtra("id", 0);
			System.out.println("object_id=" + object_id);
			if (!object_id.equals(0)) {
				initThread = new InitThread();
				initThread.start();
			}
		}
	}

	@Override
	protected void onResume() {
		System.out.println("userInfoActivity 初始化完毕");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("userInfoActivity 结束 关闭线程");
		// 没有传入id时不会启动线程
		if (initThread != null) {
			// close only sets the stop flag. A request already in flight still completes and can
			// still post message 0 after the pause.
			initThread.close();
		}

	}

	/**
	 * Empty overrides of the base class hooks; the views are bound directly in onCreate instead.
	 */
	@Override
	protected void findViewById() {

	}

	@Override
	protected void initView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.back_btn:
			finish();
			// Passing 0 as the enter animation leaves only the slide-out of this screen.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		}
	}

	// ==================Thread================
	private class InitThread extends Thread {
		/**
		 * Checked only at the top of the loop, so setting it cannot interrupt a pass that is
		 * already running.
		 */
		private boolean stop = false;

		@Override
		public void run() {
			super.run();

			// The body runs once: close at its end sets stop, so the loop exits after a single
			// request whether it succeeded or not.
			while (!stop) {
				// =>3.从sp中取出用户信息。 =================
				SharedPreferences userSP = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				// Missing preferences fall back to 0 and an empty token value, and these are still
				// sent to the server.
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value",
						"");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);

				// =＞4.封装Token
				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);
				// =＞5.get请求服务器 非搜索
				// =>1.1声明参数，并添加用户令牌参数。
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// 设置获取参数
				params.put("id", object_id);
				// =>2.get请求。
				String jsonData = HttpUtils.submitGet(
						getResources().getString(R.string.url_user_redEntityInfo),
						params);
				System.out.println("jsonData=" + jsonData);;

				// =>3.解析json字符串
				try {
					// Any failure here is printed and no message is sent, so the screen stays
					// unfilled. This includes a reply that isn't JSON or one that lacks result or
					// object.
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if (result.equals("ok")) {// 服务器处理成功
						Message msg = new Message();
						// 获取实体对象
						String object_Str = jsonObject.getString("object");
						Gson gson = new Gson();
						// The record must be stored before the message goes out, because the
						// handler reads the static field and not the message.
						object = gson.fromJson(object_Str, Entity.class);

						// 设定消息类型
						msg.what = 0;
						// 发送消息到主线程并修改UI
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.close();
			}
		}

		public void close() {
			System.out.println("关闭线程 close()");
			this.stop = true;
		}
	}
}
