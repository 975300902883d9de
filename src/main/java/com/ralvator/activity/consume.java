/*
 * Shows the amount, remark and the logged-in user's balance for a red-packet payment, then pays it
 * from the account balance with a trade password or through the payment SDK. onCreate copies the
 * intent extras into static fields, and the two worker threads and the handler read them later.
 * ConsumeThread posts the password and order data to the consume endpoint; on success it refreshes
 * the shared login user and opens consumeResult. ZfbThread first asks the server for order info,
 * then runs the SDK's blocking payV2 call and passes the result map to the main-thread handler as
 * message 61. Server-side errors come back as toasts posted to the UI thread.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.User;
import com.ralvator.tool.Arith;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.tool.zfb.AuthResult;
import com.ralvator.tool.zfb.PayResult;
import com.ralvator.ui.HomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包消费
 * 
 * 
 */
@SuppressLint("NewApi")
public class consume extends SwipeBackActivity implements View.OnClickListener {
	private TextView tv_money, tv_remark, tv_userMoney;
	private EditText et_tradepwd;
	private Button bt_consume;
	private Button bakbtn;
	private View bt_wx, bt_zfb, bt_yl;
	/**
	 * These are static, so the threads and the handler read whatever the most recent onCreate
	 * stored, and opening this screen again overwrites them.
	 */
	private static String tableName, money, remark;
	private static Integer object_id, type;
	/**
	 * Each button press replaces this reference with a fresh thread, and an earlier thread keeps
	 * its own run.
	 */
	private ConsumeThread consumeThread;
	private ZfbThread zfbThread;

	// *****************************开始支付宝开放平台SDK集成***********************************

	private Handler handler = new Handler() {
		// Runs on the main thread that built the activity, so worker threads send payment results
		// here instead of touching views themselves; message 61 carries the raw map returned by
		// payV2.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 61: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 支付成功
					Toast.makeText(consume.this, "支付成功", Toast.LENGTH_SHORT).show();
					// On success the recharge result screen gets the amount as a string, and
					// String.valueOf turns a null money into the text "null".
					Intent i = new Intent(consume.this, rechargeResult.class);
					i.putExtra("money", new StringBuilder(String.valueOf(money)).toString());
					startActivity(i);
				} else {
					// 支付失败
					Toast.makeText(consume.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Success here needs both status 9000 and result code 200; either way the toast shows
			// whatever auth code came back.
			case 62: {
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();

				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
					Toast.makeText(consume.this,
							"授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
							.show();
				} else {
					// 其他状态值则为授权失败
					Toast.makeText(consume.this,
							"授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
							.show();

				}
				break;
			}
			default:
				break;
			}
		};
	};

	// *****************************结束支付宝开放平台SDK集成***********************************

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.consume);

		// =========================初始化ui
		tv_money = (TextView) findViewById(R.id.tv_money);
		// Every view below is looked up once here and reused by onClick and the threads.
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_userMoney = (TextView) findViewById(R.id.tv_userMoney);
		et_tradepwd = (EditText) findViewById(R.id.et_tradepwd);
		bt_consume = (Button) findViewById(R.id.bt_consume);
		bt_consume.setOnClickListener(this);
		bt_zfb = findViewById(R.id.bt_zfb);
		bt_zfb.setOnClickListener(this);
		bt_wx = findViewById(R.id.bt_wx);
		bt_wx.setOnClickListener(this);
		// The button gets its listener but is hidden at once, so users of this screen never see
		// it.
		bt_wx.setVisibility(View.GONE);
		bt_yl = findViewById(R.id.bt_yl);
		bt_yl.setOnClickListener(this);

		bakbtn = (Button) findViewById(R.id.bak_btn);
		bakbtn.setOnClickListener(this);

		// =========================传值
		Intent intent = getIntent();
		if (intent != null) {
			// remark is stored even when the extra is missing, in which case both the label and
			// the later request get null.
			remark = intent.getStringExtra("remark");
			tv_remark.setText(remark);

			money = intent.getStringExtra("money");
			// Only a non-empty amount is parsed, and a non-numeric string would make parseDouble
			// throw NumberFormatException out of onCreate. The label shows the value after
			// Arith.round to two decimals, followed by 元.
			if (StringUtil.isNotNull(money)) {
				Double moneyd = Double.parseDouble(money);

				tv_money.setText(new StringBuilder(String.valueOf(Arith.round(moneyd.doubleValue(), 2))).append("元")
						.toString());
			}

			tableName = intent.getStringExtra("tableName");

			// getIntExtra falls back to 0 when the caller left object_id or type out, and that 0
			// is still sent to the server as "0".
			object_id = intent.getIntExtra("object_id", 0);

			type = intent.getIntExtra("type", 0);
		}

		// The balance label keeps its layout text when nobody is logged in or the stored balance
		// is null.
		if (AppContext.getLoginUser() != null) {
			if (StringUtil.isNotNull(AppContext.getLoginUser().getMoney())) {
				tv_userMoney.setText(new StringBuilder(String.valueOf(Arith.round(AppContext.getLoginUser().getMoney()
						.doubleValue(), 2))).append("元").toString());
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bak_btn:
			finish();
			// Calling overridePendingTransition right after finish swaps in the slide-right exit
			// animation for this close.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;

		case R.id.bt_consume:
			String tradepwd = et_tradepwd.getText().toString();
			// Only emptiness is checked here; ConsumeThread reads the field again itself and
			// leaves the real check to the server.
			if (StringUtil.isNotNull(tradepwd)) {
				consumeThread = new ConsumeThread();
				consumeThread.start();
			} else {
				Toast.makeText(this, "请输入交易密码", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.bt_zfb:
			// Only the presence of an amount is checked before the server is asked for order info.
			if (StringUtil.isNotNull(money)) {
				zfbThread = new ZfbThread();
				zfbThread.start();
			} else {
				Toast.makeText(this, "支付金额有误！", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.bt_wx:
			// 进入个人中心
			Intent homeIntent = new Intent(this, HomeActivity.class);
			homeIntent.putExtra("tabmark", "tab_personal");
			startActivity(homeIntent);
			break;

		case R.id.bt_yl:
			Toast.makeText(this, "暂未开通网银支付", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 消费
	 * 
	 * 
	 */
	private class ConsumeThread extends Thread {
		/**
		 * close() sets this at the end of the first pass, so each run() makes a single request
		 * unless an uncaught exception ends it sooner.
		 */
		private boolean stop = false;

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			while (!stop) {
				System.out.println("请求提交");

				// 查询用户登录信息
				SharedPreferences userSP = getSharedPreferences("user", Activity.MODE_PRIVATE);
				// Session credentials come from the "user" preferences, and missing values fall
				// back to 0 and an empty token, which are still sent.
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				// 请求参数模型
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", new StringBuilder().append(sp_user_id).toString());
				params.put("token_id", new StringBuilder().append(sp_user_token_id).toString());
				params.put("token_value", sp_user_token_value);
				String tradepwd = et_tradepwd.getText().toString();
				System.out.println("tableName=" + tableName);
				System.out.println("object_id=" + String.valueOf(object_id));
				System.out.println("remark=" + remark);
				System.out.println("money=" + money);
				System.out.println("type=" + String.valueOf(type));
				params.put("tradepwd", tradepwd);
				params.put("tableName", tableName);
				params.put("object_id", "" + String.valueOf(object_id));
				params.put("remark", remark);
				params.put("money", money);
				params.put("type", "" + String.valueOf(type));
				params.put("tradepwd", tradepwd);
				// ==============请求api提交操作
				String jsonData = HttpUtils.submitPost(
						getResources().getString(R.string.url_consumeAdd), params, "utf-8");
				System.out.println("jsonData=" + jsonData);
				JSONObject jsonObject;
				try {
					// A reply that is not JSON, or lacks "result", throws JSONException, which is
					// only printed, so the user sees no message in that case.
					jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");

					if (result.equals("ok")) {
						Gson gson = new Gson();
						// The server returns the updated user. It replaces AppContext's login user
						// only when it parses and has an id, and that keeps the balance shown by
						// consumeResult current.
						String loginUser_Str = jsonObject.getString("loginUser");
						User loginUser = gson.fromJson(loginUser_Str, User.class);
						if (loginUser != null) {
							if (StringUtil.isNotNull(loginUser.getId())) {
								AppContext.setLoginUser(loginUser);
							}
						}

						Intent intent = new Intent(consume.this, consumeResult.class);
						intent.putExtra("money", new StringBuilder(String.valueOf(money)).toString());
						// Maps the table name to a red-packet label for sharing. Any other table
						// leaves redName unset, which makes consumeResult hide its share button.
						if (tableName.equals("sy_red_cash")) {
							intent.putExtra("redName", "品牌红包");
						} else if (tableName.equals("sy_red_question")) {
							intent.putExtra("redName", "问卷红包");
						} else if (tableName.equals("sy_red_msg")) {
							intent.putExtra("redName", "信息红包");
						} else if (tableName.equals("sy_red_push")) {
							intent.putExtra("redName", "精准推送红包");
						}
						startActivity(intent);
					} else {
						// Toasts need the UI thread, so the server's msg is posted there from this
						// worker.
						final String msg = jsonObject.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(consume.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				/* 暂停线程 */
				close();
			}
		}

		public void close() {
			System.out.println("关闭线程close()");
			stop = true;
		}
	}

	/**
	 * 支付宝支付
	 * 
	 * 
	 */
	private class ZfbThread extends Thread {
		/**
		 * This thread uses the same one-pass loop as ConsumeThread, and its request carries the
		 * order data but no trade password.
		 */
		private boolean stop = false;

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			while (!stop) {
				System.out.println("请求提交");

				// 查询用户登录信息
				SharedPreferences userSP = getSharedPreferences("user", Activity.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				// 请求参数模型
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", "" + sp_user_id);
				params.put("token_id", "" + sp_user_token_id);
				params.put("token_value", sp_user_token_value);
				params.put("tableName", tableName);
				params.put("object_id", "" + String.valueOf(object_id));
				params.put("remark", remark);
				params.put("money", money);
				params.put("type", "" + String.valueOf(type));

				// ==============请求api提交操作
				String jsonData = HttpUtils.submitPost(
						getResources().getString(R.string.url_zfbAndSelect), params, "utf-8");
				System.out.println("jsonData=" + jsonData);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");

					if (result.equals("ok")) {
						// ============================支付宝支付接口
						// orderInfo的获取必须来自服务端；
						String orderInfo = jsonObject.getString("orderInfo");
						// payV2 below blocks this worker thread until the payment flow finishes,
						// which is why it is called here and not on the main thread.
						System.out.println("支付宝支付：orderInfo=" + orderInfo);
						// 构造PayTask 对象
						PayTask alipay = new PayTask(consume.this);
						// 调用支付接口，获取支付结果
						Map<String, String> payResult = alipay.payV2(orderInfo, true);

						Log.i("msp", payResult.toString());

						Message msg = new Message();
						// 61 selects the PayResult branch in handler, which shows the outcome and
						// opens rechargeResult on success.
						msg.what = 61;
						msg.obj = payResult;
						handler.sendMessage(msg);

					} else {
						final String msg = jsonObject.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(consume.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				/* 暂停线程 */
				close();
			}
		}

		public void close() {
			System.out.println("关闭线程close()");
			stop = true;
		}
	}
}
