/*
 * Shows the details of one cash red-packet record. onCreate binds the views and, when the
 * launching intent carries a nonzero "id" extra, starts an InitThread. That thread reads the
 * stored user id and token from the "user" preferences and sends them, with the id, to the detail
 * URL. On an "ok" reply it parses the "object" field into a Cash, stores it in the static field
 * object and posts message 0. The handler then fills the text views and loads up to three images
 * with Picasso on the main thread, while onPause asks the worker to stop.
 */
package com.ralvator.activity;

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
import com.ralvator.model.Cash;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class redCashInfo extends BaseActivity implements View.OnClickListener{
	private TextView tv_company = null;
	private TextView tv_brand = null;
	private TextView tv_brandInfo = null;
	private TextView tv_keywords = null;
	private TextView tv_cash = null;
	private TextView tv_number = null;
	private TextView tv_city = null;
	private TextView tv_result = null;
	private TextView tv_addTime = null;
	private TextView tv_startTime = null;
	private ImageView iv_img1 = null;
	private ImageView iv_img2 = null;
	private ImageView iv_img3 = null;
	
	/**
	 * Written by InitThread before it posts message 0, and read by the handler; being static, it
	 * is shared by every instance of this activity.
	 */
	private static Cash object;
	
	/**
	 * Record id taken from the intent; 0, the getIntExtra default when the extra is absent, means
	 * no request is made.
	 */
	private static Integer cash_id = null;
	private Button bakbtn;
	private InitThread initThread;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.red_cash_info);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_brand = (TextView) findViewById(R.id.tv_brand);
        tv_brandInfo = (TextView) findViewById(R.id.tv_brandInfo);
        tv_keywords = (TextView) findViewById(R.id.tv_keywords);
        tv_cash = (TextView) findViewById(R.id.tv_cash);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_result = (TextView) findViewById(R.id.tv_result);
        tv_addTime = (TextView) findViewById(R.id.tv_addTime);
        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        iv_img1 = (ImageView) findViewById(R.id.iv_img1);
        iv_img2 = (ImageView) findViewById(R.id.iv_img2);
        iv_img3 = (ImageView) findViewById(R.id.iv_img3);
        bakbtn = (Button) findViewById(R.id.back_btn);
        bakbtn.setOnClickListener(this);
        
        Intent intent = getIntent();
        if (intent != null) {
        	cash_id = intent.getIntExtra("id", 0);
	        System.out.println("cash_id="+cash_id);
	        // Without a nonzero id the screen keeps its layout defaults and no network call is
	        // started.
	        if(!cash_id.equals(0)){
	        	//用线程异步处理
	        	initThread = new InitThread();
		        initThread.start();//获取红包详情
	        }
		}
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			// Zero enter animation and a slide-right exit, applied right after finish() so it
			// affects this closing transition.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		default:
			break;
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
		// initThread is null when no id was given. close() only sets the stop flag, so a request
		// already in flight still completes and may still post its message.
		if(initThread != null){
			initThread.close();
		}
	}
	
	//初始化界面
	Handler handler = new Handler(){
		// Runs on the thread that created the handler, the main thread here, so view updates
		// happen here rather than in InitThread; message 0 is the only case acted on.
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				System.out.println("主线程修改UI");
				tv_company.setText(object.getCompany());
				tv_brand.setText(object.getBrand()); 
				// Concatenating with "" turns a null brand info or keywords value into the text
				// "null" instead of passing null to setText.
				tv_brandInfo.setText(object.getBrandInfo()+"");
				tv_keywords.setText(object.getKeywords()+"");
				tv_cash.setText(object.getCash()+"元");
				tv_number.setText(object.getNumber()+"个");
				tv_city.setText(object.getAddress());
				if(StringUtil.isNotNull(object.getResult())){
					// Each branch matches the result against one code from 0 to 3; a value
					// matching none leaves tv_result as it was.
					if(object.getResult().equals(0)){
						tv_result.setText("未支付");//未支付
					}else if(object.getResult().equals(1)){
						tv_result.setText("已支付");//已支付
					}else if(object.getResult().equals(2)){
						tv_result.setText("进行中");//进行中
					}else if(object.getResult().equals(3)){
						tv_result.setText("已结束");//已结束
					}
				}
				
				// Keeps the first 19 characters of each time string; substring needs at least 19
				// characters and throws StringIndexOutOfBoundsException on the main thread
				// otherwise.
				tv_addTime.setText(object.getAddTime().substring(0,19));
				tv_startTime.setText(object.getStartTime().substring(0,19));
				
				System.out.println("object.getImg1()="+object.getImg1());
				if(StringUtil.isNotNull(object.getImg1())){
					// Image paths are appended to the base R.string.url before Picasso loads them
					// asynchronously into the matching view; a path rejected by the check leaves
					// that view untouched.
					Picasso.with(redCashInfo.this).load(getResources().getString(R.string.url)+object.getImg1()).into(iv_img1);
				}
				System.out.println("object.getImg2()="+object.getImg2());
				if(StringUtil.isNotNull(object.getImg2())){
					Picasso.with(redCashInfo.this).load(getResources().getString(R.string.url)+object.getImg2()).into(iv_img2);
				}
				System.out.println("object.getImg3()="+object.getImg3());
				if(StringUtil.isNotNull(object.getImg3())){
					Picasso.with(redCashInfo.this).load(getResources().getString(R.string.url)+object.getImg3()).into(iv_img3);
				}
				break;
			default:
				break;
			}					
			super.handleMessage(msg);
		}
	};
	
	
	//初始化
	private class InitThread extends Thread{
		/**
		 * Checked only at the top of the loop; set by close(), called from onPause or at the end
		 * of the loop body.
		 */
		private boolean stop = false;//停止标识
		@Override
		public void run() {
			super.run();//进入线程run()函数
			//循环开始
			while(stop!=true){
				// Credentials are read on each pass from the "user" preferences; missing values
				// default to 0 and "" and are still sent.
				SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
		    	Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
		    	String sp_user_token_value = userSP.getString("user_token_value", "");
		    	
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				//访问地址
				Map<String, Object> params = new HashMap<String, Object>();
				//身份认证信息
				if(token != null){
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				params.put("id", cash_id);
				// Blocking HTTP GET on this worker thread; the reply is expected to be JSON with a
				// "result" field.
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redCashInfo), params);
				System.out.println("jsonData="+jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// A reply other than "ok", or any parse error caught below, posts no message,
					// so the views stay unfilled.
					if(result.equals("ok")){
						Message msg = new Message();
						String object_Str = jsonObject.getString("object");
						Gson gson = new Gson();
						// Assigned before sendMessage so the handler sees the parsed Cash when it
						// runs.
						object = gson.fromJson(object_Str,Cash.class);
				        msg.what=0;//主线程修改UI
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				//循环结束
				close();
			}
			
		}
		
		//关闭
		public void close(){
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}
	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void initView() {
		
	}
	
}
