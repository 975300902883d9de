/*
 * Lets the signed-in user bind an email address. On create it hides the code controls and starts
 * InitThread, which fetches the user from the server and posts 50 or 51 to the handler; 51 either
 * shows the bound email locked or reveals the code and submit controls. A code request runs
 * YzmThread, which starts TimeThread on success to count the button down through messages 31 and
 * 30. Submitting runs SubmitThread, which opens bindEmailResult on success. Each worker makes one
 * blocking HTTP call and reads the shared "user" preferences, and only the handler touches the
 * views.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.Token;
import com.ralvator.model.User;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定邮箱
 * 
 * 
 */

public class bindEmail extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Kept as a field so onPause can close it.
	 */
	private InitThread initThread;// 初始化线程
	private Button bakbtn;
	private RelativeLayout lay_yzm;// 验证码布局
	private LinearLayout lay_submit;// 提交按钮布局

	// 存邮箱号码
	public EditText et_email = null;
	public EditText et_yzm = null;
	public TextView tv_emailStatus = null;
	// 获取验证码，电子邮件
	public Button bt_getyzm = null;
	// 绑定
	public Button bt_submit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 布局
		setContentView(R.layout.bind_email);

		et_email = (EditText) findViewById(R.id.et_email);
		et_yzm = (EditText) findViewById(R.id.et_yzm);
		bt_getyzm = (Button) findViewById(R.id.bt_getyzm);
		bt_getyzm.setOnClickListener(this);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		tv_emailStatus = (TextView) findViewById(R.id.tv_emailStatus);
		bakbtn = (Button) findViewById(R.id.bak_btn);// 返回键
		bakbtn.setOnClickListener(this);
		lay_yzm = (RelativeLayout) findViewById(R.id.lay_yzm);
		lay_submit = (LinearLayout) findViewById(R.id.lay_submit);
		// These stay hidden until message 51 shows whether an email is already bound.
		bt_getyzm.setVisibility(View.GONE);
		lay_yzm.setVisibility(View.GONE);
		lay_submit.setVisibility(View.GONE);

		// 执行初始化数据
		initThread = new InitThread();
		initThread.start();

	}

	/**********************
	 * Resume执行事件
	 *******************/
	protected void onResume() {
		System.out.println("userInfoActivity 初始化完毕");

		super.onResume();
	}

	/**********************
	 * Pause执行事件
	 ***************/
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("userInfoActivity 结束 关闭线程");
		// close only sets the stop flag, so a request already in flight still finishes and posts
		// its message.
		initThread.close();// 关闭之前启动的线程
	}

	// ///////////Handler//////////////////
	Handler handler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// The handler was created while the activity was being built, so it runs on the main
			// thread; 30 and 31 come from TimeThread, 50 and 51 from InitThread.
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 30: {// 获取邮箱验证码
				// The label is the text TimeThread put under "msg", such as the reset label.
				String msgStr = bundle.getString("msg");

				bt_getyzm.setText(msgStr);
				// 设置按钮背景red
				bt_getyzm.setBackgroundColor(Color.parseColor("#FF7870"));
				bt_getyzm.setClickable(true);
				break;
			}

			case 31: {// 获取邮箱验证码 倒计时
				// The label is the seconds left, such as "59 秒".
				String msgStr = bundle.getString("msg");

				bt_getyzm.setText(msgStr);
				// 设置按钮背景gray
				bt_getyzm.setBackgroundColor(Color.parseColor("#999999"));
				// Not clickable during the countdown, so no new code request can start until
				// message 30 arrives.
				bt_getyzm.setClickable(false);
				break;
			}

			case 50: {// 初始化用户邮箱结束 数据请求不正常
				tv_emailStatus.setText("服务异常，请重试！");
				break;
			}
			case 51: {// 初始化用户邮箱结束 初始化完毕
				// With no cached user nothing changes, and the controls stay hidden.
				if (AppContext.getLoginUser() != null) {
					String email = AppContext.getLoginUser().getEmail();
					System.out.println("email=" + email);
					// A non-empty email means the account is already bound: the field is locked
					// and the code controls stay hidden.
					if (StringUtil.isNotNull(email)) {
						et_email.setText(email);

						// 失效
						et_email.setEnabled(false);
						et_email.setBackground(getResources().getDrawable(
								R.drawable.inputbg_gray));
						tv_emailStatus.setText("已认证");
						bt_getyzm.setVisibility(View.GONE);
						lay_yzm.setVisibility(View.GONE);
						lay_submit.setVisibility(View.GONE);
					} else {
						tv_emailStatus.setText("未认证");
						bt_getyzm.setVisibility(View.VISIBLE);
						lay_yzm.setVisibility(View.VISIBLE);
						lay_submit.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			default: {
				break;
			}
			}

			super.handleMessage(msg);
		}
	};

	/******************* 单击事件实现 *****************/
	@Override
	public void onClick(View v) {
		// Read once here and used by both the code and submit branches.
		String email = et_email.getText().toString();
		switch (v.getId()) {
		case R.id.bak_btn: {// 返回
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		}
		// 获取邮箱验证码
		case R.id.bt_getyzm: {
			// An empty field and a bad format each get their own toast; only a valid address
			// starts YzmThread.
			if (StringUtil.isNotNull(email)) {
				if (StringUtil.isEmail(email)) {
					// 执行 获取邮箱验证码 线程
					yzmThread = new YzmThread();
					yzmThread.start();
				} else {
					Toast.makeText(this, "电子邮箱格式错误", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "请输入您的电子邮箱", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// 邮箱验证
		case R.id.bt_submit: {
			// ======================验证信息==============================
			SharedPreferences userSP = bindEmail.this.getSharedPreferences(
					"user", Context.MODE_PRIVATE);
			// The default 0 stands for no stored user: with no "user_id" key, 0 fails the check
			// below and shows the error toast.
			Integer sp_user_id = userSP.getInt("user_id", 0);
			String yzm = et_yzm.getText().toString();
			if (StringUtil.isNotNull(sp_user_id) && !sp_user_id.equals(0)) {
				if (StringUtil.isNotNull(email)) {
					if (StringUtil.isEmail(email)) {
						// All four checks must pass before SubmitThread sends the email and the
						// code.
						if (StringUtil.isNotNull(yzm)) {
							// 提交
							submitThread = new SubmitThread();
							submitThread.start();
						} else {
							Toast.makeText(this, "请输入您的邮箱验证码",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "电子邮箱格式错误", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "请输入您的邮箱地址", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "error：user is null！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		}
	}

	// //工作线程 初始化
	private class InitThread extends Thread {
		// 运行标识
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			// The body runs once, because close() is called at its end; a close from onPause
			// before the first check skips the request.
			while (!stop) {
				SharedPreferences userSP = bindEmail.this.getSharedPreferences(
						"user", Context.MODE_PRIVATE);

				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);

				// A missing preference comes through as 0 or "", and it is sent that way.
				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);

				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}

				// A blocking GET on this worker thread, kept off the UI thread.
				String jsonData = HttpUtils.submitGet(
						bindEmail.this.getResources().getString(
								R.string.url_bind_emailSelect), params);
				System.out.println("jsonData=" + jsonData);

				// 解析json
				JSONObject jsonObject;

				try {
					jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// When result is "ok" a message reaches the handler. Any other result leaves
					// the status text and the hidden controls as they were; a failure reports 50.
					if (result.equals("ok")) {
						// 更新user
						// 创建消息
						Message msg = new Message();
						// 开始解析json数据
						Gson gson = new Gson();
						// 获取用户信息
						String loginUser_Str = jsonObject.getString("loginUser");
						User loginUser = gson.fromJson(loginUser_Str,
								User.class);
						// The user is cached in AppContext before 51 is sent, so the handler can
						// read its email from there.
						if (loginUser != null
								&& StringUtil.isNotNull(loginUser.getId())) {
							// 存用户信息
							AppContext.setLoginUser(loginUser);
							// 更新数据
							msg.what = 51;
						} else {// 未找到账号
							// Toasts need the UI thread, so this one is posted there.
							bindEmail.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(bindEmail.this, "服务异常，请重试",
											Toast.LENGTH_SHORT).show();
								}
							});
							// 异常
							msg.what = 50;
						}
						// 发送消息
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a reply that fails to parse, shows the
					// service-error status through message 50.
					handler.sendEmptyMessage(50);
				}
				// 关闭循环
				close();
			}
		}

		/**
		 * 关闭线程的方法
		 */
		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}

	/************* 工作线程，倒计时获取邮箱验证码 ***********/
	private TimeThread timeThread;

	private class TimeThread extends Thread {
		// 运行标识
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			System.out.println("开始倒计时.....");
			// Trace: index starts at 60, and each pass sleeps 995 ms and then decrements, so the
			// labels run from "59 秒" down to "0 秒" over 60 messages, about one minute.
			Integer index = 60;
			while (index > 0 && !stop) {
				System.out.println("倒计时 index=" + index);
				// 休眠
				try {
					// An interrupt is only logged; the pass still decrements and posts.
					sleep(995);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 更新界面
				index--;
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("msg", index + " 秒");
				msg.setData(data);
				msg.what = 31;
				// 发送消息
				handler.sendMessage(msg);

			}

			// 执行完毕发送消息
			Message msg = new Message();
			// Reached on the normal end and after close(); message 30 restores the label and makes
			// the button clickable again.
			Bundle data = new Bundle();
			data.putString("msg", "获取邮箱验证码");
			msg.setData(data);
			msg.what = 30;
			// 发送消息
			handler.sendMessage(msg);
		}

		/**
		 * 关闭线程的方法
		 */
		public void close() {
			System.out.println("----------关闭 倒计时 线程 close()-----------");
			stop = true;
		}

	}

	/************* 工作线程，获取邮箱验证码 ************/
	private YzmThread yzmThread;

	private class YzmThread extends Thread {
		// 运行标识
		private boolean stop = false;

		@Override
		public void run() {
			while (!stop) {
				System.out.println("请求获取验证码");
				// Read when the request runs, so the address sent is what the field holds at that
				// moment.
				String email = et_email.getText().toString();

				// ==============================
				Map<String, String> params = new HashMap<String, String>();
				params.put("email", email);

				// A blocking POST in UTF-8, made on this worker thread.
				String jsonData = HttpUtils.submitPost(bindEmail.this
						.getResources().getString(R.string.url_send_emailCode),
						params, "utf-8");
				System.out.println("jsonData=" + jsonData);

				// 解析json
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// Only "ok" starts the countdown; any other result shows the server's "msg"
					// and leaves the button clickable.
					if (result.equals("ok")) {
						// 开始计时
						timeThread = new TimeThread();
						timeThread.start();
						// 提示邮件发送成功
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(bindEmail.this, "已成功发送验证码",
										Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						final String msg = jsonObject.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(bindEmail.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					// A parse failure, or a reply with no "msg", is only logged: no countdown and
					// no toast.
					e.printStackTrace();
				}

				// 结束循环
				close();
			}
		}

		/**
		 * 关闭线程的方法
		 */
		public void close() {
			System.out.println("----------关闭线程close()----------");
			stop = true;
		}

	}

	/****************** 工作线程，邮箱验证 *********************/
	private SubmitThread submitThread;

	private class SubmitThread extends Thread {
		// 运行标识
		private boolean stop = false;

		@Override
		public void run() {
			while (!stop) {
				System.out.println("请求提交");
				// ==============================
				// 获取用户信息
				SharedPreferences userSP = bindEmail.this.getSharedPreferences(
						"user", Context.MODE_PRIVATE);
				// The same stored credentials that InitThread sends, here as strings.
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", "" + sp_user_id);
				params.put("token_id", "" + sp_user_token_id);
				params.put("token_value", sp_user_token_value);

				// 获取邮箱和验证码
				String email = et_email.getText().toString();
				String yzm = et_yzm.getText().toString();
				System.out.println("email=" + email);
				System.out.println("yzm=" + yzm);

				// "id" carries the same value as "user_id".
				params.put("id", "" + sp_user_id);
				params.put("email", email);
				params.put("identifyingCode", yzm);

				String jsonData = HttpUtils.submitPost(bindEmail.this
						.getResources().getString(R.string.url_bind_email),
						params, "utf-8");
				System.out.println("jsonData=" + jsonData);

				// 解析json
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// On "ok" the result screen opens; this activity is not finished here.
					if (result.equals("ok")) {
						// 跳转认证结果页面
						Intent intent = new Intent(bindEmail.this,
								bindEmailResult.class);
						startActivity(intent);
					} else {
						final String msg = jsonObject.getString("msg");
						// 提示失败原因
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(bindEmail.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					// A parse failure is only logged, and the user sees no message.
					e.printStackTrace();
				}

				// 结束循环
				close();
			}
		}

		/**
		 * 关闭线程的方法
		 */
		public void close() {
			System.out.println("关闭线程close()");
			stop = true;
		}

	}
}
