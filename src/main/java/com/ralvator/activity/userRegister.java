/*
 * Registers a user by phone number, SMS code and password, then stores the returned login token.
 * onClick checks the inputs on the UI thread and hands network work to one-shot threads. YzmThread
 * requests a code and, on success, starts TimeThread. TimeThread posts countdown messages to
 * handler, which updates the code button's text and clickability. SubThread posts the
 * registration, writes the user id and token to the "user" SharedPreferences, and opens
 * HomeActivity on the personal tab. Server failures are shown as toasts with the server's "msg"
 * text.
 */
package com.ralvator.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvator.R;
import com.ralvator.tool.AppManager;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;
import com.ralvator.ui.HomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户注册页面
 */
public class userRegister extends BaseActivity implements View.OnClickListener{
	private EditText et_tel;
	private EditText et_yzm;
	private EditText et_password;
	private EditText et_surepassword;
	
	private Button bt_yzm;
	private Button bt_submit;//注册提交
	private Button bt_login;
	private Button closLogin;
	/**
	 * Each field holds the most recently started thread; a new click replaces the reference
	 * without stopping a thread that is still running.
	 */
	private YzmThread yzmThread;
	private SubThread subThread;
	private TimeThread timeThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		bt_yzm=(Button) findViewById(R.id.bt_yzm);
		bt_yzm.setOnClickListener(this);
		bt_login=(Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);
		bt_submit=(Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		closLogin=(Button) findViewById(R.id.closLogin);
		closLogin.setOnClickListener(this);
		
		et_tel=(EditText) findViewById(R.id.et_tel);
		et_yzm=(EditText) findViewById(R.id.et_yzm);
		et_password=(EditText) findViewById(R.id.et_password);
		et_surepassword=(EditText) findViewById(R.id.et_surepassword);
		
	}
	
	/*
	 * 点击触发事件
	 */
	@Override
	public void onClick(View v) {
		// The phone text is read once up front so both the code and submit branches check the same
		// value.
		String tel=et_tel.getText().toString();
		switch (v.getId()) {
		case R.id.bt_yzm:////获取验证码按钮事件
			// An empty number is reported before its format is checked, so each case gets its own
			// message.
			if (StringUtil.isNotNull(tel)) {//判断手机号码是否为空
				if (StringUtil.isTel(tel)) {//判断手机号码格式
					yzmThread=new YzmThread();//创建验证码多线程
					yzmThread.start();//启动验证码多线程
				}else {
					Toast.makeText(userRegister.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(userRegister.this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_submit:////注册按钮事件
			String yzm=et_yzm.getText().toString();//获取输入框中的验证码
			String password=et_password.getText().toString();//获取输入框中的注册密码
			String surepassword=et_surepassword.getText().toString();//获取输入框中的确认密码
			// The checks run in this order and stop at the first failure: number present, number
			// format, code present, password present, StringUtil.isPwd, confirmation present, then
			// confirmation equal. SubThread starts only when all pass.
			if (StringUtil.isNotNull(tel)) {
				if (StringUtil.isTel(tel)) {
					if (StringUtil.isNotNull(yzm)) {
						if (StringUtil.isNotNull(password)) {
							if (StringUtil.isPwd(password)) {
								if (StringUtil.isNotNull(surepassword)) {
									if (password.equals(surepassword)) {
										subThread=new SubThread();
										subThread.start();//启动提交注册消息多线程
									}else {
										Toast.makeText(userRegister.this, "确认密码输入错误", Toast.LENGTH_SHORT).show();
									}
								}else {
									Toast.makeText(userRegister.this, "请确认登录密码", Toast.LENGTH_SHORT).show();
								}
							}else {
								Toast.makeText(userRegister.this, "登录密码不能小于6位", Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(userRegister.this, "请设置登录密码", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(userRegister.this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(userRegister.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(userRegister.this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_login:////登录按钮事件
			Intent intent=new Intent(this,userLogin.class);//跳转用户登录
			startActivity(intent);
			break;
		case R.id.closLogin:////关闭按钮事件
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out); 
			break;
		default:
			break;
		}
	}
	
	/*
	 * 提交注册线程
	 */
	private class SubThread extends Thread{
		private boolean stop=false;
		public void run() {
			// The body ends with close(), which sets stop, so on the normal and JSONException
			// paths the loop makes exactly one pass.
			while (!stop) {
				System.out.println("请求提交注册");
				
				// The fields are read again on this thread at send time, so they reflect the views
				// now, not necessarily what onClick validated.
				String tel=et_tel.getText().toString();//手机号码
				String yzm=et_yzm.getText().toString();//获取输入框中的验证码
				String password=et_password.getText().toString();//获取输入框中的注册密码
				
				TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);   
				String phoneid;
				try {
					// Without the phone-state permission getDeviceId throws SecurityException, and
					// the Settings.Secure ANDROID_ID value is sent instead.
					phoneid=TelephonyMgr.getDeviceId();//获取设备标识
				} catch (SecurityException e) {
					phoneid=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				
				
				Map<String, String> params = new HashMap<String, String>();
				// 添加参数
				params.put("phoneid",phoneid);
				params.put("tel",tel );//手机号码
				params.put("identifyingCode", yzm);//手机验证码
				params.put("passWord", password);//密码
				// 提交消息
				String jsonData=HttpUtils.submitPost(getResources().getString(R.string.url_user_register), params,"utf-8");
				try {
					JSONObject jsonObject=new JSONObject(jsonData);
					// A missing "result" key throws JSONException, which is only printed, so the
					// user sees no toast in that case.
					String result=jsonObject.getString("result");//返回结果
					if (result.equals("ok")) {
						String tokenStr=jsonObject.getString("token");//令牌对象
						
						// The "token" field holds a JSON string that is parsed again, yielding id,
						// userid and token.
						JSONObject tokenObject=new JSONObject(tokenStr);
						System.out.println("user_token_id="+tokenObject.getInt("id"));//密钥的索引
						System.out.println("user_id="+tokenObject.getInt("userid"));//用户id
						
						SharedPreferences userSP=getSharedPreferences("user", Context.MODE_PRIVATE);
						// The stored values are read only for logging; 0 is returned when a key is
						// absent.
						Integer sp_user_id=userSP.getInt("user_id", 0);//用户id
						Integer sp_user_token_id=userSP.getInt("user_token_id", 0);//密钥索引
						System.out.println("sp_user_id="+sp_user_id);//用户id
						System.out.println("sp_user_token_id="+sp_user_token_id);//密钥id
						
						SharedPreferences.Editor editor=userSP.edit();
						editor.putInt("user_id",tokenObject.getInt("userid"));
						editor.putInt("user_token_id",tokenObject.getInt("id"));
						editor.putString("user_token_value",tokenObject.getString("token"));
						// commit writes synchronously, so the new id and token are saved before
						// HomeActivity starts.
						editor.commit();
						
						Intent intent=new Intent(userRegister.this,HomeActivity.class);
						intent.putExtra("tabmark", "tab_personal");
						AppManager.getInstance().killAllActivity();
						startActivity(intent);
						
					}else {
						final String msg=jsonObject.getString("msg");//返回失败的结果说明
						// The toast is posted to the UI thread because this code runs on the
						// worker thread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
									Toast.makeText(userRegister.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				close();
			}
			
		}
		public void close(){
			System.out.println("关闭线程close()");
			stop=true;
		}
	}
	
	
	
	/*
	 * 获取验证码线程
	 */
	private class YzmThread extends Thread{
		private boolean stop=false;
		public void run() {
			while (!stop) {
				System.out.println("请求获取验证码");
				
				String tel=et_tel.getText().toString();
				
				Map<String, String> params = new HashMap<String, String>();
				// 添加参数
				params.put("tel",tel );
				// 提交消息
				String jsonData=HttpUtils.submitPost(getResources().getString(R.string.url_send_telCode), params,"utf-8");
				System.out.println("jsonData="+jsonData);
				try {
					JSONObject jsonObject=new JSONObject(jsonData);
					String result=jsonObject.getString("result");
					if (result.equals("ok")) {
						// The countdown starts only on an "ok" result, so a failed request leaves
						// the button clickable.
						timeThread=new TimeThread();//创建倒数秒数线程
						timeThread.start();//启动线程
						
						runOnUiThread(new Runnable() {//执行主程序
							
							@Override
							public void run() {
								Toast.makeText(userRegister.this, "已成功发送验证码", Toast.LENGTH_SHORT).show();
							}
						});
					}else {
						final String msg=jsonObject.getString("msg");
						runOnUiThread(new Runnable() {//执行主程序
							
							@Override
							public void run() {
									Toast.makeText(userRegister.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				close();
			}
			
		}
		
		public void close(){
			System.out.println("关闭线程close()");
			stop=true;
		}
	}
	
	/*
	 * 接收倒计时消息，更新获取验证码按钮
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle=msg.getData();
			switch (msg.what) {
			case 31:
				String msgStr=bundle.getString("msg");//获取秒数
				bt_yzm.setText(msgStr);
				bt_yzm.setClickable(false);
				break;
			case 30:
				String msgStr1=bundle.getString("msg");//获取按钮文字
				bt_yzm.setText(msgStr1);
				bt_yzm.setClickable(true);
				break;

			default:
				break;
			}
			
			
			super.handleMessage(msg);
		}
		
	};
	
	
	
	/*
	 * 倒数秒数线程，用于显示获取验证码计时
	 */
	private class TimeThread extends Thread{
		private boolean stop=false;

		public void run() {
			super.run();
			
			System.out.println("开始倒计时.....");
			// Trace: index starts at 60, and each pass sleeps 995 ms, decrements, then sends. The
			// first message reads "59 秒" and the sixtieth reads "0 秒", after about 59.7 s. The
			// loop also exits early if stop is set.
			Integer index=60;
			while (index>0 && !stop) {
				System.out.println("倒计时 index="+index);
				try {
					// An interrupt is only printed; the pass still decrements and sends its tick.
					sleep(995);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				index--;
				
				Message msg=new Message();
				Bundle data=new Bundle();
				data.putString("msg", index+" 秒");
				msg.setData(data);
				msg.what=31;//设置值
				handler.sendMessage(msg);//发送
			}
			// Sent after the loop however it exits, so the button is always re-enabled when the
			// thread finishes normally.
			Message msg=new Message();
			Bundle data=new Bundle();
			data.putString("msg", "获取验证码");
			msg.setData(data);
			msg.what=30;//设置值
			handler.sendMessage(msg);//发送
			
			close();
		}
		
		public void close(){
			System.out.println("----------关闭 倒计时 线程 close()-----------");
			stop=true;
		}
		
	}
	

	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void initView() {
		
	}
}
