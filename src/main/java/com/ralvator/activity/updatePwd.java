/*
 * Changes the logged-in user's password. onCreate shows the login name from AppContext and starts
 * InitThread, which fetches the user record and keeps its passWord value in the static pwd. On
 * submit, onClick checks the inputs locally, including comparing MD5Util.getpwd of the old
 * password with pwd, and only then starts SubmitThread. SubmitThread posts the old and new
 * passwords with the stored token and a device id, reports the outcome through runOnUiThread and,
 * on success, saves the token the server returns into the "user" preferences.
 */
package com.ralvator.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.MD5Util;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 修改登陆密码
 *
 */
public class updatePwd extends SwipeBackActivity implements View.OnClickListener{
	private InitThread initThread;
	private TextView et_loginName;
	public EditText et_oldPassWord = null;
	public EditText et_passWord = null;
	public EditText et_surePassWord = null;
	public Button bt_submit = null;
	/**
	 * Filled by InitThread from the server's passWord field and compared in onClick with the
	 * hashed old-password input; static, so shared across instances.
	 */
	public static String pwd = "";
	private SubmitThread submitThread;
    private Button bakbtn;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//加载Activity视图
		setContentView(R.layout.update_pwd);
		
		//获取控件
		et_loginName =  (TextView) findViewById(R.id.et_loginName);
				
		//设置登陆用户名
		et_loginName.setText(AppContext.getLoginUser().getLoginName());
		
		et_oldPassWord = (EditText) findViewById(R.id.et_oldPassWord);
		et_passWord = (EditText) findViewById(R.id.et_passWord);
		et_surePassWord = (EditText) findViewById(R.id.et_surePassWord);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		
		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		
		initThread = new InitThread();
		initThread.start();
			
	}
	
	@Override
	protected void onResume(){
		System.out.println("userInfoActivity 初始化完毕");
		super.onResume();
	}
	
	@Override
    protected void onPause(){
		super.onPause();
		
		System.out.println("userInfoActivity 结束 关闭线程");
		// Only sets the stop flag; a request already in progress still completes.
		initThread.close();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_submit:
			//创建SharedPreferences对象,读取本地私有数据  		
			SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
			Integer sp_user_id = userSP.getInt("user_id", 0);
			
			String oldPassWord = et_oldPassWord.getText().toString();
			String passWord = et_passWord.getText().toString();
			String surePassWord = et_surePassWord.getText().toString();
			
			// Each branch shows one toast and stops, so the user sees only the first failing
			// check, in this order.
			if(!StringUtil.isNotNull(sp_user_id) || sp_user_id.equals(0)){
				Toast.makeText(updatePwd.this, "error：user is null！", Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isNull(oldPassWord)){
				Toast.makeText(updatePwd.this, "请输入原密码", Toast.LENGTH_SHORT).show();
			}else if(!pwd.equals(MD5Util.getpwd(oldPassWord))){
				Toast.makeText(updatePwd.this, "原密码输入错误", Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isNull(passWord)){
				Toast.makeText(updatePwd.this, "请设置新密码", Toast.LENGTH_SHORT).show();
			}else if(!StringUtil.isPwd(passWord)){
				Toast.makeText(updatePwd.this, "密码必须大于6位小于32位", Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isNull(surePassWord)){
				Toast.makeText(updatePwd.this, "请再次确认密码", Toast.LENGTH_SHORT).show();
			}else if(!surePassWord.equals(passWord)){
				Toast.makeText(updatePwd.this, "两次密码不相同", Toast.LENGTH_SHORT).show();
			}else{
				// Each valid tap starts its own SubmitThread.
				submitThread = new SubmitThread();
				submitThread.start();
			}
			
			break;
		case R.id.back_btn:
			finish();
			//添加activity退出时的动画效果
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		}
	}
	
	/**
	 * 初始化线程
	 * 
	 *
	 */
	private class InitThread extends Thread {

		private boolean stop = false;
		
		@Override
		public void run() {
			super.run();
			
			while(!stop){
				
				//创建SharedPreferences对象,读取本地私有数据  
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id =userSP.getInt("user_token_id", 0);
				String sp_user_token_value =userSP.getString("user_token_value", "");
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				
				//实例化token
				Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
				
				//封装成Map
				Map<String, Object> params = new HashMap<String, Object>();
				if(token!=null){
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				
				// Uses the stored token to fetch the user record from url_user_infoSelect.
				String jsonData = HttpUtils.submitGet(updatePwd.this.getResources().getString(R.string.url_user_infoSelect), params);
				System.out.println("jsonData="+jsonData);
					
				//请求指定url,返回结果
				try {
					//JSON转实体类
					//实例化JSONObject对象，需要转实体类的字符串 
					JSONObject jsonObject = new JSONObject(jsonData);
					//得到返回结果
					String result = jsonObject.getString("result");
					if(result.equals("ok")){
						//1.转实体类  JSON转User		
						String loginUserStr= jsonObject.getString("loginUser");
						JSONObject loginUserJsonObject = new JSONObject(loginUserStr);
						// Only passWord is kept from loginUser; the rest of the record is
						// discarded.
						pwd = loginUserJsonObject.getString("passWord");		
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The loop always ends here, so the thread makes a single request.
				close();
			}
		}
		
		public void close(){
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}
	
	/**
	 * 提交线程
	 * 
	 *
	 */
	private class SubmitThread extends Thread{

		private boolean stop = false;
		
		@Override
		public void run() {
			

			while(!stop){
			
				System.out.println("请求提交");
				
				//创建SharedPreferences对象,读取本地私有数据  
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id =userSP.getInt("user_token_id", 0);
				String sp_user_token_value =userSP.getString("user_token_value", "");

				
				TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				String phoneid;
				try {
					// getDeviceId throws SecurityException without phone-state permission; the
					// fallback sends ANDROID_ID as phoneid instead.
					phoneid = TelephonyMgr.getDeviceId();
				} catch (SecurityException e) {
					phoneid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				
				Map<String, String> params = new HashMap<String, String>();
				 
				// submitPost takes a String map, so the ints are converted by concatenation.
				params.put("user_id", sp_user_id+"");
				params.put("token_id", sp_user_token_id+"");
				params.put("token_value", sp_user_token_value);
				
				// Read from this worker thread at send time, so whatever the fields hold now is
				// sent, even if edited after the tap.
				String oldPassWord = et_oldPassWord.getText().toString();
				String passWord = et_passWord.getText().toString();
				
				params.put("phoneid", phoneid);
				// id repeats sp_user_id as the account whose password changes.
				params.put("id", sp_user_id+"");
				params.put("oldPassWord", oldPassWord);
				params.put("passWord", passWord);
				
				//修改密码
				String jsonData = HttpUtils.submitPost(updatePwd.this.getResources().getString(R.string.url_update_pwd), params,"utf-8"); 
				System.out.println("jsonData="+jsonData);
			    try {
			    	JSONObject jsonObject = new JSONObject(jsonData);
		            String result=jsonObject.getString("result");
		            if(result.equals("ok")){
		            	// Toasts must be shown from the main thread, hence runOnUiThread.
		            	updatePwd.this.runOnUiThread(new Runnable(){						
							@Override
							public void run() {
								Toast.makeText(updatePwd.this, "恭喜您！登录密码修改成功", Toast.LENGTH_SHORT).show();
							}
						});
		    			
		            	String tokenStr = jsonObject.getString("token");
		            	JSONObject tokenObject = new JSONObject(tokenStr);	
		            	
		            	//在SharedPreferences中存储登陆用户的token
		            	System.out.println("user_token_id="+tokenObject.getInt("id"));
		            	System.out.println("user_id="+tokenObject.getInt("userid"));
		            	
	 	    			// Replaces the stored token with the one the server just issued, so later
	 	    			// requests that read these preferences send the new token.
	 	    			SharedPreferences.Editor editor = userSP.edit();
	 	    			editor.putInt("user_id", tokenObject.getInt("userid"));
	 	    			editor.putInt("user_token_id", tokenObject.getInt("id"));
	 	    			editor.putString("user_token_value", tokenObject.getString("token"));
	 	    			
	 	    			// commit writes synchronously, on this worker thread.
	 	    			editor.commit();
		            }else{
		            	// On failure the server's msg text is shown unchanged.
		            	final String msg = jsonObject.getString("msg");
		            	updatePwd.this.runOnUiThread(new Runnable(){						
							@Override
							public void run() {
								Toast.makeText(updatePwd.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
		            }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    // Single pass, as in InitThread; another submit needs another tap.
			    close();
			}
		}	
		
		public  void close(){
			System.out.println("关闭线程close()");
			stop = true;
		}
	}	

}
