/*
 * Shows and edits a user's delivery address. onCreate starts InitThread, which reads the stored
 * user id and token from the "user" preferences, fetches the saved address with a GET request and
 * passes the four fields to handler; handler fills the edit boxes on the main thread. Pressing
 * submit checks the login and the fields, then SubmitThread posts the current box contents with
 * the same credentials and shows the server's answer in a toast. onPause stops InitThread through
 * its flag, and the back button finishes the activity with a slide-out animation.
 */
package com.ralvator.activity;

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

public class userAddress extends SwipeBackActivity implements View.OnClickListener{
	public EditText et_userName = null;
	 public EditText et_tel = null;
	 public EditText et_address = null;
	 public EditText et_zipcode = null;
	 public Button bt_submit = null;
	 private InitThread initThread;
	 private SubmitThread submitThread;
	 private Button bakbtn;
	 
	 /**
	  * Created while the activity is built on the main thread, so handleMessage runs there and may
	  * touch the views; only what 0 is acted on, and it carries the four address strings that
	  * InitThread stores in the message Bundle under the same keys.
	  */
	 Handler handler = new Handler(){
	    	public void handleMessage(Message msg){
	    		Bundle bundle = msg.getData();
	    		switch(msg.what){
	    			case 0: //主线程修改UI
	    				System.out.println("主线程修改UI");
	    				String userName = bundle.getString("userName");
	    				String tel = bundle.getString("tel");
	    				String address = bundle.getString("address");
	    				String zipcode = bundle.getString("zipcode");
	    				System.out.println("userName="+userName);
	    				System.out.println("tel="+tel);
	    				System.out.println("address="+address);
	    				System.out.println("zipcode="+zipcode);
	    				
	    				et_userName.setText(userName);
	    				et_tel.setText(tel);
	    				et_address.setText(address);
	    				et_zipcode.setText(zipcode);
	    				break;
	    		}
	    		super.handleMessage(msg);
	    	}
	    };
	    
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.user_address);
	        et_userName = (EditText)findViewById(R.id.et_userName);
	        et_tel = (EditText)findViewById(R.id.et_tel);
	        et_address = (EditText)findViewById(R.id.et_address);
	        et_zipcode = (EditText)findViewById(R.id.et_zipcode);
	        bt_submit = (Button) findViewById(R.id.bt_submit);
	        bt_submit.setOnClickListener(this);
	        bakbtn = (Button)findViewById(R.id.back_btn);
	        bakbtn.setOnClickListener(this);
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
			// close() only sets the loop flag, so a request already in progress still finishes and
			// may still post its result to handler.
			initThread.close();
		}

		@Override
		public void onClick(View arg0) {
			// 提交收货地址 / 返回
			switch(arg0.getId()){
			case R.id.bt_submit: 
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				// A missing user_id reads as 0, which the check below treats as not logged in.
				Integer sp_user_id = userSP.getInt("user_id", 0);
				
				String userName = et_userName.getText().toString();
				String tel = et_tel.getText().toString();
				String address = et_address.getText().toString();
				String zipcode = et_zipcode.getText().toString();
				// Checks run in a fixed order and only the first failure is shown: contact name,
				// phone present, phone format via StringUtil.isTel, address, zip code. A new
				// SubmitThread is started only when all pass, so each valid tap sends its own
				// request.
				if(StringUtil.isNotNull(sp_user_id)&&!sp_user_id.equals(0)){
					if(StringUtil.isNull(userName)){
						Toast.makeText(this, "请输入联系人", Toast.LENGTH_SHORT).show();
					}else if(StringUtil.isNull(tel)){
						Toast.makeText(this, "请联系电话号码", Toast.LENGTH_SHORT).show();
					}else if(!StringUtil.isTel(tel)){
						Toast.makeText(this, "电话号码格式错误", Toast.LENGTH_SHORT).show();
					}else if(StringUtil.isNull(address)){
						Toast.makeText(this, "请输入联系地址", Toast.LENGTH_SHORT).show();
					}else if(StringUtil.isNull(zipcode)){
						Toast.makeText(this, "请输入邮政编码", Toast.LENGTH_SHORT).show();
					}else{
						submitThread = new SubmitThread();
						submitThread.start();
					}
				}else{
					Toast.makeText(this, "error：user is null！", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.back_btn: 
				finish();
				// Passing 0 as the enter animation gives the screen beneath no transition of its
				// own while this one slides out to the right.
				overridePendingTransition(0,R.anim.base_slide_right_out);
				break;
			}
		}
		
		/**
		 * Fetches the saved address once: a pass that reaches its end calls close(), so the loop
		 * makes a single request, and a close() from onPause before the first check skips it
		 * entirely.
		 */
		private class InitThread extends Thread{
			private boolean stop = false;
		  	@Override
			public void run() {
		  		super.run();
		  		while(!stop){
		  		// 用户信息获取
			  	SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				
				// Token bundles the stored token id, user id and token value, with null as its
				// third argument; the three values become the user_id, token_id and token_value
				// query parameters.
				Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
				Map<String, Object> params = new HashMap<String, Object>();
				if(token!=null){
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}

				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_addressSelect), params);
				
				System.out.println("jsonData="+jsonData);
				try{
					JSONObject jsonObject = new JSONObject(jsonData);
					// The reply must carry result "ok" and an address field that is itself parsed
					// as a JSON object holding userName, tel, address and zipcode. Any other
					// result sends nothing, and parse errors are only printed, leaving the boxes
					// as they were.
					String result = jsonObject.getString("result");
					if(result.equals("ok")){
						Message msg = new Message();
						Bundle data = new Bundle();
						String addressStr = jsonObject.getString("address");
						JSONObject addressObject = new JSONObject(addressStr);
						data.putString("userName", addressObject.getString("userName"));
						data.putString("tel", addressObject.getString("tel"));
						data.putString("address", addressObject.getString("address"));
						data.putString("zipcode", addressObject.getString("zipcode"));
						msg.setData(data);
						msg.what = 0;// 修改UI
						handler.sendMessage(msg);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				close();
		  		}
			}
		  	public void close(){
		  		System.out.println("关闭线程 close()");
		  		this.stop = true;
		  	}
		}
		/**
		 * Posts the address once per start: credentials come from the same preferences as
		 * InitThread, the four values are read from the edit boxes when run() executes, and
		 * close() at the end of the body stops the loop after one request.
		 */
		private class SubmitThread extends Thread {
			private boolean stop = false;

			@Override
			public void run() {
				// 启动线程循环请求
				while (!stop) {
					System.out.println("请求提交");
					SharedPreferences userSP = getSharedPreferences("user",
							Context.MODE_PRIVATE);
					Integer sp_user_id = userSP.getInt("user_id", 0);
					Integer sp_user_token_id = userSP
							.getInt("user_token_id", 0);
					String sp_user_token_value = userSP.getString(
							"user_token_value", "");

					Map<String, String> params = new HashMap<String, String>();
					// Numbers are turned into strings by concatenation because this POST takes a
					// String map, unlike the GET calls, which take Object values.
					params.put("user_id", sp_user_id + "");
					params.put("token_id", sp_user_token_id + "");
					params.put("token_value", sp_user_token_value);
					
					String userName = et_userName.getText().toString();
					String tel = et_tel.getText().toString();
					String address = et_address.getText().toString();
					String zipcode = et_zipcode.getText().toString();
					
					params.put("userName", userName);
					params.put("tel", tel);
					params.put("address", address);
					params.put("zipcode", zipcode);
					String jsonData = HttpUtils
							.submitPost(
									getResources().getString(R.string.url_user_addressAdd),
									params, "utf-8");
					System.out.println("jsonData=" + jsonData);
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						String result = jsonObject.getString("result");
						// Toasts are posted with runOnUiThread because this runs on the worker
						// thread; when the result is anything other than "ok", the server's msg
						// text is shown instead.
						if (result.equals("ok")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(userAddress.this,
											"恭喜您！设置收货地址成功", Toast.LENGTH_SHORT)
											.show();
								}
							});
						} else {
							String msg = jsonObject.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(userAddress.this,
											msg, Toast.LENGTH_SHORT)
											.show();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					close();

				}
			}

			public void close() {
				System.out.println("关闭线程close()");
				this.stop = true;
			}
		}
}
