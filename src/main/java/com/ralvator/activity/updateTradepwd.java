/*
 * Lets a signed-in user set a trade password, confirmed by an SMS code sent to their phone.
 * onCreate starts InitThread, which reads the stored user id and token, fetches the user's info,
 * and passes the phone number to the handler. The handler masks the number in the field and keeps
 * the real one in usertel. The code button starts YzmThread; a successful send starts a TimeThread
 * countdown that greys out and relabels the button through the handler each second. The submit
 * button validates the form and starts SubmitThread to post the new password, and each worker
 * thread reports back by toast or handler message.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvator.R;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class updateTradepwd extends SwipeBackActivity implements View.OnClickListener{

	
	private InitThread initThread;
	private YzmThread yzmThread;
	private SubmitThread submitThread;
	/**
	 * Created at construction so the submit button can call close() on it even before any code has
	 * been sent; YzmThread swaps in a fresh instance for each countdown.
	 */
	private TimeThread timeThread=new TimeThread();
	
	private Button bakbtn;
	public EditText et_tradepwd=null;
	public EditText et_tradepwd_sure=null;
	public EditText et_tel=null;
	public EditText et_yzm=null;
	public Button bt_getyzm=null;
	public Button bt_submit=null;
	
	
	private String usertel;
	
	/**
	 * Handler message codes: ACTIVITY_YZM_NO restores the code button after the countdown, and
	 * ACTIVITY_YZM_OK shows the remaining seconds and disables it; code 0 carries the fetched
	 * phone number.
	 */
	public static final int ACTIVITY_YZM_NO=30;
	public static final int ACTIVITY_YZM_OK=31;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_tradepwd);
		
		et_tradepwd=(EditText)findViewById(R.id.et_tradepwd);
		et_tradepwd_sure=(EditText)findViewById(R.id.et_tradepwd_sure);
		et_tel=(EditText)findViewById(R.id.et_tel);
		et_yzm=(EditText)findViewById(R.id.et_yzm);
		bt_getyzm=(Button)findViewById(R.id.bt_getyzm);
		bt_getyzm.setOnClickListener(this);
		bt_submit=(Button)findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		
		bakbtn=(Button)findViewById(R.id.bak_btn);
		bakbtn.setOnClickListener(this);
		
		// Fetches the phone number off the main thread; usertel stays null until that message
		// reaches the handler, so until then the typed field value is used.
		initThread = new InitThread();
		initThread.start();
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
		// Only the init thread is told to stop, and its flag is checked once per pass, so a
		// request already in flight still finishes and may still post to the handler.
		initThread.close();
	}
	
	 /*******************************************************************
	  * OnClick()
	  *******************************************************************/
	@Override
	public void onClick(View v) {
		
		String tel=et_tel.getText().toString();
		
		// Once the server's number is loaded, usertel wins over the field, because the field then
		// holds the masked form, which would fail the phone format check.
		if(StringUtil.isNotNull(usertel)){
			tel=usertel;
		}else{
			tel=et_tel.getText().toString();
		}
		
		System.out.println("tel="+tel);
		
		switch (v.getId()) {
		case R.id.bak_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.bt_getyzm:
			if(StringUtil.isNotNull(tel)){
				if(StringUtil.isTel(tel)){
					yzmThread=new YzmThread();
					yzmThread.start();
				}else{
					Toast.makeText(updateTradepwd.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(updateTradepwd.this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_submit:
			// Stops the countdown on every submit tap, even if validation below fails; the thread
			// then sends ACTIVITY_YZM_NO and the code button becomes tappable again.
			timeThread.close();
			SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
			// A missing stored id reads as 0, which the check below treats as not signed in.
			Integer sp_user_id=userSP.getInt("user_id", 0);
			String tradepwd=et_tradepwd.getText().toString();
			String tradepwd_sure=et_tradepwd_sure.getText().toString();
			String yzm=et_yzm.getText().toString();
			
			// Checks run in a fixed order and only the first failure is reported: signed-in user,
			// password present, password format via StringUtil.isPwd, confirmation present and
			// equal, phone present and valid, code present. The code's correctness is left to the
			// server.
			if(StringUtil.isNotNull(sp_user_id)&&!sp_user_id.equals(0)){
				if(StringUtil.isNotNull(tradepwd)){
					if(StringUtil.isPwd(tradepwd)){
						if(StringUtil.isNotNull(tradepwd_sure)){
							if(tradepwd.equals(tradepwd_sure)){
								if(StringUtil.isNotNull(tel)){
									if(StringUtil.isTel(tel)){
										if(StringUtil.isNotNull(yzm)){
											
											submitThread=new SubmitThread();
											submitThread.start();
											
										}else{
											Toast.makeText(updateTradepwd.this, "请输入您的短信验证码", Toast.LENGTH_SHORT).show();
										}
									}else{
										Toast.makeText(updateTradepwd.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(updateTradepwd.this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(updateTradepwd.this, "两次交易密码不相同", Toast.LENGTH_SHORT).show();	
							}
						}else{
							Toast.makeText(updateTradepwd.this, "请再次确认交易密码", Toast.LENGTH_SHORT).show();	
						}
					}else{
						Toast.makeText(updateTradepwd.this, "交易密码须大于6位小于32位", Toast.LENGTH_SHORT).show();	
					}
				}else{
					Toast.makeText(updateTradepwd.this, "请设置交易密码", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(updateTradepwd.this, "error：user is null！", Toast.LENGTH_SHORT).show();		
			}
			break;
		default:
			break;
		}
	}
	
	
	
	
	/*******************************************************************
	  * 初始化线程
	  *******************************************************************/
	private class InitThread extends Thread{
		private boolean stop=false;
		@Override
		public void run() {
			super.run();
			
			// The body runs once per start because close() is called at the end of each pass; the
			// flag also lets onPause stop it before the loop begins again.
			while(!stop){
				//用户数据
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id=userSP.getInt("user_id", 0);
				Integer sp_user_token_id=userSP.getInt("user_token_id", 0);
				String sp_user_token_value=userSP.getString("user_token_value", "");
				
				
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				
				// Missing prefs fall back to the getInt and getString defaults, and those values
				// are still sent to the server.
				Token token=new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				//*****************************************查询用户信息
				Map<String, Object> params=new HashMap<String, Object>();
				if(token!=null){
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				String jsonData =HttpUtils.submitGet(getResources().getString(R.string.url_user_infoSelect),params);
				//*****************************************json解析
				System.out.println("jsonData="+jsonData);
				try {		
					JSONObject jsonObject = new JSONObject(jsonData);
					// Only a "result" of "ok" posts the phone number; any other result or a parse
					// failure is only printed, and the phone field stays editable.
					if(jsonObject.getString("result").equals("ok")){
						// 通知UI界面更新状态
						Message msg = new Message();
						Bundle data = new Bundle();
						String loginUserStr=jsonObject.getString("loginUser");
						JSONObject loginUserObject = new JSONObject(loginUserStr);
						data.putString("tel", loginUserObject.getString("tel"));
						msg.setData(data);
						// Matches the handler's case 0, which fills and locks the phone field.
						msg.what=0;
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
	
	
	
	
	/*******************************************************************
	  * 提交请求线程
	  *******************************************************************/
	private class SubmitThread extends Thread{
		private boolean stop=false;
		@Override
		public void run() {
			// One request per start, as in InitThread; the form fields are read when the request
			// is built, not at the moment of the tap.
			while(!stop){
				System.out.println("请求提交");
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id=userSP.getInt("user_id", 0);
				Integer sp_user_token_id=userSP.getInt("user_token_id", 0);
				String sp_user_token_value=userSP.getString("user_token_value", "");
				// *****************************************发送请求获取数据
				Map<String, String> params=new HashMap<String, String>();
				params.put("user_id", ""+sp_user_id);
				params.put("token_id", ""+sp_user_token_id);
				params.put("token_value", sp_user_token_value);
				
				
				String tradepwd=et_tradepwd.getText().toString();
				 // Same phone choice as in onClick: the loaded number over the masked field text.
				 String tel=StringUtil.isNotNull(usertel)?usertel:et_tel.getText().toString();
				 String yzm=et_yzm.getText().toString();
				
				 System.out.println("tel="+tel);
				 System.out.println("yzm="+yzm);
					
				// The user id goes out twice, as user_id next to the token and as id next to the
				// form fields.
				params.put("id", ""+sp_user_id);
				params.put("tradepwd", tradepwd);
				params.put("tel", tel);
				params.put("identifyingCode", yzm);
				
				String jsonData =HttpUtils.submitPost(getResources().getString(R.string.url_update_tradepwd),params,"utf-8");
				// *****************************************json解析
				System.out.println("jsonData="+jsonData);
				try {		
					JSONObject jsonObject = new JSONObject(jsonData);
					// On failure the server's "msg" is shown; if that key is absent, getString
					// throws JSONException, which is only printed, so no toast appears.
					if(jsonObject.getString("result").equals("ok")){
						// Toasts must be created on the UI thread, so the worker hands them over
						// with runOnUiThread.
						runOnUiThread(new Runnable(){
							public void run(){
								Toast.makeText(updateTradepwd.this,"恭喜您！交易密码设置成功",Toast.LENGTH_SHORT).show();																
							}
						});
						
					}else{
						final String msg=jsonObject.getString("msg");
						
						runOnUiThread(new Runnable(){
							public void run(){
								Toast.makeText(updateTradepwd.this,msg,Toast.LENGTH_SHORT).show();																
							}
						});
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
				close();
			}
		}
		
		public void close() {
			System.out.println("关闭线程close()");
			stop = true;
		}
		
	}
	
	/*******************************************************************
	  * 发送短信线程
	  *******************************************************************/
	private class YzmThread extends Thread{
		private boolean stop=false;
		@Override
		public void run() {
			// One send per start; the tap handler has already checked the phone, so this loop
			// re-derives it the same way.
			while(!stop){
				System.out.println("请求获取验证码");
				 String tel=et_tel.getText().toString();	
				 
				if(StringUtil.isNotNull(usertel)){
					tel=usertel;
				}else{
					tel=et_tel.getText().toString();
				}
				
				
				Map<String, String> params=new HashMap<String, String>();
				params.put("tel", tel);
				String jsonData =HttpUtils.submitPost(getResources().getString(R.string.url_send_telCode),params,"utf-8");
				System.out.println("jsonData="+jsonData);
				try {		
					JSONObject jsonObject = new JSONObject(jsonData);
					if(jsonObject.getString("result").equals("ok")){
						// a thread can only be started once, so each countdown needs a new one
						timeThread=new TimeThread();
						timeThread.start();
						runOnUiThread(new Runnable(){
							public void run(){
								Toast.makeText(updateTradepwd.this,"已成功发送验证码",Toast.LENGTH_SHORT).show();
							}
						});
						
					}else{
						final String msg=jsonObject.getString("msg");							
						runOnUiThread(new Runnable(){
							public void run(){
								Toast.makeText(updateTradepwd.this,msg,Toast.LENGTH_SHORT).show();																
							}
						});
					}
				} catch (final JSONException e) {
					e.printStackTrace();
				}
				close();
			}
		}
		
		public void close() {
			System.out.println("关闭线程close()");
			stop = true;
		}
		
	}
	
	/*******************************************************************
	  * 倒计时线程
	  *******************************************************************/
	private class TimeThread extends Thread{
		
		private boolean stop=false;
		@Override
		public void run() {
			
			super.run();
			System.out.println("开始倒计时.....");
			// Sixty ticks of about 995 ms give roughly a one-minute wait; the first label reads 59
			// seconds because index drops before each message is sent.
			Integer index=60;
			
			// close() takes effect only at the next check, so the current sleep still finishes and
			// one more tick label is sent before the reset message.
			while(index>0&&!stop){
				System.out.println("倒计时 index="+index);
				try {
					// An interrupt is printed and the tick carries on, so interrupting does not
					// stop the countdown; only close() does.
					sleep(995);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				index--;
				//*****************************************发送通知给UI主线程更新UI
				Message msg=new Message();
				Bundle data=new Bundle();
				data.putString("msg", "重新发送("+index+"秒)");
				msg.setData(data);
				msg.what=updateTradepwd.ACTIVITY_YZM_OK;
				handler.sendMessage(msg);
			}
			
			//*****************************************发送通知给UI主线程更新UI
			Message msg=new Message();
			Bundle data=new Bundle();
			data.putString("msg", "获取验证码");
			msg.setData(data);
			msg.what=updateTradepwd.ACTIVITY_YZM_NO;
			handler.sendMessage(msg);
			
		}
		
		
		
		public void close(){
			System.out.println("----------关闭 倒计时 线程 close()-----------");
			stop=true;
		}
		
	}
	
	
	
	
	/**
	 * Created on the main thread, so handleMessage runs there; the worker threads send every view
	 * change through it rather than touching views themselves.
	 */
	Handler handler=new Handler(){

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle=msg.getData();
			switch (msg.what) {
			case 0:
				System.out.println("主线程修改UI");
				String tel=bundle.getString("tel");
				System.out.println("tel="+tel);
					
				if(StringUtil.isNotNull(tel)){
					usertel=tel;	
					
					et_tel.setFocusable(true);
					et_tel.setFocusableInTouchMode(true);
					// Keeps characters 0-1 and 9-10 around seven asterisks, so an 11-digit number
					// like 13812345678 shows as 13*******78.
					et_tel.setText(tel.substring(0, 2)+"*******"+tel.substring(9, 11));
					et_tel.setBackground(getResources().getDrawable(R.drawable.inputbg_gray));
					// Disabled so the masked text can't be edited; the real number lives in
					// usertel for the other code paths.
					et_tel.setEnabled(false);
				}
				break;
			case ACTIVITY_YZM_NO:
				String msgStr1=bundle.getString("msg");
				bt_getyzm.setText(msgStr1);
				int iColor1=0XFFFF7870;
				bt_getyzm.setBackgroundColor(iColor1);
				bt_getyzm.setClickable(true);
				break;
			case ACTIVITY_YZM_OK:
				String msgStr=bundle.getString("msg");
				bt_getyzm.setText(msgStr);
				int iColor=0XFF999999;	//灰色
				bt_getyzm.setBackgroundColor(iColor);
				// Blocks further code requests while counting down; ACTIVITY_YZM_NO turns clicks
				// back on.
				bt_getyzm.setClickable(false);
				break;
			}
			super.handleMessage(msg);
		}

		

	};
	


	
	
}
