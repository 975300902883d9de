/*
 * Lets the logged-in user choose, crop and save a profile picture. On create, InitThread checks
 * login status with the user id and token kept in the "user" SharedPreferences, stores the
 * returned User in AppContext and posts ACTIVITY_INIT so the handler shows the current picture
 * path and image. Tapping the add image opens ImgCutBigActivity for a 1:1 crop; its returned path
 * is shown and written into et_img1. Submit has SubmitThread post that field's text with the same
 * credentials, then open userPicResult on "ok" or toast the server message. et_img1 is the shared
 * state that carries the path from selection or init to submit.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.Token;
import com.ralvator.model.User;
import com.ralvator.tool.AsyncTaskImage;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.ImgCutBigActivity;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.tool.UploadUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 上传用户头像 
 *
 */
public class userPic extends SwipeBackActivity implements View.OnClickListener{
	/**
	 * Log tag used in onActivityResult.
	 */
	private static final String TAG = "uploadImage";
	private static final int TO_UPLOAD_FILE = 1;
	private static final int UPLOAD_FILE_DONE = 2;  //上传文件响应
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int TO_SELECT_PHOTO = 3;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	
	/**
	 * Message what posted by InitThread after an "ok" login check, telling the handler to fill the
	 * screen from AppContext.
	 */
	private static final int ACTIVITY_INIT = 0;
	
	
	/**
	 * Handled by reading a "url" string from the message's data bundle, so a sender must set it
	 * with setData.
	 */
	private static final int UPLOAD_IMG1 = 6;
	private static final int UPLOAD_IMG2 = 7;
	
	/**
	 * Full image URL: the R.string.url base plus the relative path returned by the cropper.
	 */
	private String img_url1;
	
	private Button bakbtn;
	private Button bt_submit;
	private ImageView iv_img1,iv_add_img1;
	
	/**
	 * Holds the picture path that SubmitThread sends as idUrl; set from the stored user on init or
	 * from the cropper result.
	 */
	private EditText et_img1;
	
	private String picPath = null;
	
	
	
	private ProgressDialog progressDialog;
	
	private InitThread initThread;
	private SubmitThread submitThread;
	
	
	/**
	 * 消息处理
	 */
	Handler handler = new Handler() {
		// Runs on the main thread, so the background threads reach the views through it; each case
		// is chosen by msg.what.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case UPLOAD_FILE_DONE:
				// Expects arg1 as the response code and obj as the response text; the elapsed
				// seconds come from UploadUtil.
				String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj
						+ "\n耗时：" + UploadUtil.getRequestTime()
						+ "秒";
				et_img1.setText(result);
				break;
			case UPLOAD_IN_PROCESS:
				System.out.println("进来没有？UPLOAD_IN_PROCESS");
				break;
			case UPLOAD_IMG1:
				String url = bundle.getString("url");
				try {
					 InputStream in = new URL(url).openStream(); 
					 Bitmap bm = BitmapFactory.decodeStream(in); 
					 iv_img1.setImageBitmap(bm);
					 System.out.println("图片设置成功");
				}catch(Exception e) {
					System.out.println("错误信息="+e.getMessage());
					e.printStackTrace();
				}
				break;
			case ACTIVITY_INIT:
				System.out.println("主线程修改UI");
				// Reads the user InitThread stored; with no user or no idUrl the views keep their
				// layout defaults.
				User loginUser = AppContext.getLoginUser();
				if(loginUser == null) {
					break;
				}
				String idUrl = loginUser.getIdUrl();
				System.out.println("idUrl="+idUrl);
				if(idUrl == null) {
					break;
				}
				et_img1.setText(idUrl);
				// Absolute URLs load as they are; a relative path gets the R.string.url base
				// prepended, so "a.jpg" becomes base + "a.jpg".
				if(idUrl.startsWith("http")) {
					Picasso.with(userPic.this).load(idUrl).into(iv_img1);
				}else {
					Picasso.with(userPic.this).load(getResources().getString(R.string.url)+idUrl).into(iv_img1);
				}	
				break;
			case UPLOAD_INIT_PROCESS:
				System.out.println("进来没有？UPLOAD_INIT_PROCESS");
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_pic);
		et_img1 = (EditText) findViewById(R.id.et_img1);
		iv_img1 = (ImageView) findViewById(R.id.iv_img1);
		iv_add_img1 = (ImageView) findViewById(R.id.iv_add_img1);
		iv_add_img1.setOnClickListener(this);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		bakbtn = (Button) findViewById(R.id.bak_btn);
		bakbtn.setOnClickListener(this);
		
		progressDialog = new ProgressDialog(this);
		System.out.println("userInfoActivity 初始化完毕");
		
		
		// Started once per onCreate; onPause sets its stop flag.
		initThread = new InitThread();
		initThread.start();
		
	}
	
	@SuppressLint("NewApi")
	public void onClick(View v) {
		Intent intent;
		Bundle bundle = new Bundle();
		switch(v.getId()) {
			case R.id.bak_btn:
				finish();
				overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
			case R.id.bt_submit:
				SharedPreferences share = getSharedPreferences("user", userPic.MODE_PRIVATE);
				// A missing user_id reads as 0, which the check below treats as not logged in.
				Integer sp_user_id = share.getInt("user_id", 0);
				String img1 = et_img1.getText().toString();
				if(StringUtil.isNotNull(sp_user_id) && !sp_user_id.equals(0)) {
					
					// An empty field means no picture was chosen or loaded, so nothing is
					// submitted.
					if(StringUtil.isNull(img1)) {
						Toast.makeText(userPic.this, "请上传图片", Toast.LENGTH_SHORT).show();
						return;
					}
					 submitThread  = new SubmitThread();
					 submitThread.start();
				}else {
					Toast.makeText(userPic.this, "error!", Toast.LENGTH_SHORT).show();
				}
			break;
			case R.id.iv_add_img1:
				System.out.println("codeImg1进入选择图片......");
				intent = new Intent(this,ImgCutBigActivity.class);
				//传递参数给裁剪图片，
				//number参数表示选择，number参数为 1,则是选择的人的头像
				bundle.putString("number","1");//1用于头像 1:1 比例
				// 100 by 100 asks the cropper for a square, matching the "1" head-picture mode.
				bundle.putInt("cutX", 100);  
				bundle.putInt("cutY", 100);
				intent.putExtras(bundle);
				startActivityForResult(intent,TO_SELECT_PHOTO);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//返回码等于-1，并且请求码为选择图片
		if (resultCode == -1 && requestCode == TO_SELECT_PHOTO) {
			//获取剪切的图片路径，也就是他上传服务器图片
			String result = data.getStringExtra("result");
			Log.i(TAG, "选择图片返回结果="+result);
			// A null or empty result means the crop gave no path, so a retry toast is shown.
			if(StringUtil.isNotNull(result)) {
				String number = data.getStringExtra("number");
				// The full URL is only for display; the field keeps the relative result, which is
				// what submit sends.
				img_url1 = getResources().getString(R.string.url)+result;
				if(StringUtil.isNotNull(number) && number.equals("1")) {
					Log.i(TAG, "最终选择的图片="+img_url1);
					//使用AsyncTask加载图片
					AsyncTaskImage async = new AsyncTaskImage(iv_img1);
					async.execute(img_url1);
					
					et_img1.setText(result);
				}
			}else {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(userPic.this, "选择图片失败，请重新选择!", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//加载页面的时候自动初始化
    private class InitThread extends Thread{
			/**
			 * Read by the loop; close() at the end of the body sets it, so each run makes a single
			 * request.
			 */
			private boolean stop = false;
			public void run(){
				super.run();
				//请求后台方法，判断是否登录
				while(!stop) {
					SharedPreferences share = getSharedPreferences("user", userPic.MODE_PRIVATE);
					Integer sp_user_id = share.getInt("user_id", 0);
					Integer sp_user_token_id = share.getInt("user_token_id", 0);
					String sp_user_token_value = share.getString("user_token_value", "");
					
					System.out.println("sp_user_id="+sp_user_id);
					System.out.println("sp_user_token_id="+sp_user_token_id);
					
					//将需要的数据传过去
					Token token2 = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
					Map<String, Object> params = new HashMap<String, Object>();
					if(token2!=null) {
						 
						params.put("user_id",token2.getUserid()); 
						params.put("token_id",token2.getId()); 
						params.put("token_value",token2.getToken()); 
					}
					
					String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_islogin),params);
					System.out.println("jsonData="+jsonData);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(jsonData);
						// Only an "ok" result posts ACTIVITY_INIT; another result or a parse
						// failure leaves the screen unfilled. A user without an id is not stored,
						// but the message is still posted.
						if(jsonObject.getString("result").equals("ok")) {
							Message msg = new Message();
							Gson gson = new Gson();
							String loginUser_Str = jsonObject.getString("loginUser");
							User  loginUser = gson.fromJson(loginUser_Str,User.class);
							if(loginUser!=null && StringUtil.isNotNull(loginUser.getId())) {
								//保存登录用户信息
								AppContext.setLoginUser(loginUser);
							} 
							msg.what = ACTIVITY_INIT;
							handler.sendMessage(msg);
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Ends the loop after this one attempt whatever the outcome.
					close();
				}
			}
			
			//关闭线程
			public void close(){
				System.out.println("关闭线程 close()");
				stop = true;
			}
		}
	
    /**
	 * 请求提交,线程处理
	 */
	private class SubmitThread extends Thread{
		/**
		 * Same one-pass pattern as InitThread: close() ends the loop after one request.
		 */
		private boolean stop = false;
		public void run(){
		
			while(!stop) {
				System.out.println("请求提交");
				SharedPreferences share = getSharedPreferences("user", userPic.MODE_PRIVATE);
				Integer sp_user_id = share.getInt("user_id", 0);
				Integer sp_user_token_id = share.getInt("user_token_id", 0);
				String sp_user_token_value = share.getString("user_token_value", "");
				
				Map<String, String> params = new HashMap<String, String>();
				 
				// All values go as strings; the user id is sent both as user_id and as id.
				params.put("user_id", sp_user_id+""); 
				params.put("token_id", sp_user_token_id+""); 
				params.put("token_value", sp_user_token_value); 
				
				// Read when the thread runs, so it is whatever path selection or init last wrote.
				String img1 = et_img1.getText().toString();
				
				params.put("id",sp_user_id+""); 
				params.put("idUrl",img1); 
				
				String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_user_pic),params,"utf-8");
				System.out.println("jsonData="+jsonData);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonData);
					if(jsonObject.getString("result").equals("ok")) {	
						// On success the result screen opens; this activity is not finished here.
						Intent intent = new Intent(userPic.this,userPicResult.class);
						startActivity(intent);
					}else {
						final String msg = jsonObject.getString("msg");
						// This runs on a background thread, so the toast is posted to the UI
						// thread.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(userPic.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				close();
			}
		}

		//关闭线程
		public void close(){
			System.out.println("关闭线程close()");
			stop = true;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("userInfoActivity 结束 关闭线程");
		// Only sets the flag checked between iterations; a request already in progress still
		// completes.
		initThread.close();
	}
}
