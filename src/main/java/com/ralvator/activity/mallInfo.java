/*
 * Shows one mall item chosen by its id, loads the item's long description into a web view and lets
 * a logged-in user convert it. onCreate reads the id from the launching intent, starts InitThread
 * to fetch the item with a GET request, and points the web view at the content page. InitThread
 * stores the parsed Mall in the object field and messages the handler, which fills in the name,
 * score, stock and image on the main thread. The convert button starts SubmitThread, which posts
 * the request and reports the server's answer in a toast. Both threads read the user id and token
 * from the "user" shared preferences.
 */
package com.ralvator.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.Mall;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class mallInfo extends SwipeBackActivity implements View.OnClickListener {
	private ImageView iv_img = null;
	private TextView tv_name = null;
	private TextView tv_score = null;
	private TextView tv_remain_number = null;
	private WebView tv_content = null;
	private Button bt_convert;
	private Button back_btn;
	/**
	 * Both fields belong to this instance, so every open instance of this screen keeps its own
	 * item.
	 */
	private Integer object_id = null;
	/**
	 * InitThread assigns this on its own thread; the handler reads it only after InitThread has
	 * assigned it and sent ACTIVITY_INIT.
	 */
	private Mall object;
	//初始化线程
    private InitThread initThread;
    private SubmitThread submitThread;
    /**
     * Message code the handler checks to know the item fields are ready; it is the only code this
     * class sends.
     */
    private static final int ACTIVITY_INIT = 0;
	//useHandler对UI进行更新
	Handler handler = new Handler() {
		// The no-argument Handler is created while the activity is constructed, so handleMessage
		// runs on the main thread's looper, where views may be changed.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTIVITY_INIT:
				// 更新UI操作
				System.out.println("主线程修改UI");
				tv_name.setText(object.getName());
				// Score and stock are shown with unit suffixes: a score of 300 and a stock of 5
				// appear as "300分" and "5件".
				tv_score.setText(object.getScore()+"分");
				tv_remain_number.setText(object.getRemain_number()+"件");
				System.out.println("object.getImg()="+object.getImg());
                if(StringUtil.isNotNull(object.getImg())){
				    // The stored image path is relative, so it is appended to the base url
				    // resource. The load is skipped when StringUtil.isNotNull rejects the path.
				    Picasso.with(mallInfo.this).load(getResources().getString(R.string.url)+object.getImg()).into(iv_img);
                }
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.mall_info);

		iv_img=(ImageView)findViewById(R.id.iv_img);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_score=(TextView)findViewById(R.id.tv_score);
		tv_remain_number=(TextView)findViewById(R.id.tv_remain_number);
		tv_content=(WebView)findViewById(R.id.tv_content);

		bt_convert=(Button)findViewById(R.id.bt_convert);
		bt_convert.setOnClickListener(this);

		back_btn = (Button)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		//1.获取用户点击的商品id
        Intent intent = getIntent();
        if(intent!=null){
            // A missing "id" extra yields 0, which the check below treats as no item, so neither
            // the fetch nor the web page starts.
            object_id = intent.getIntExtra("id", 0);//intent=id
            System.out.println("object_id="+object_id);
	        if(!object_id.equals(0)){
	            //2.根据商品id,在线程中加载商品信息
	            initThread = new InitThread();
	            initThread.start();
	            
	            //3.加载商品详情
	            String url = getResources().getString(R.string.url_user_mallContent)+"?id="+object_id;
	            System.out.println("url="+url);
	            tv_content.loadUrl(url);
	        }
        }

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:// 返回
			finish();
			// Called after finish() to replace the default exit animation with a slide to the
			// right.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.bt_convert:// 兑换
			
			// Conversion needs both a logged-in user in AppContext and a non-zero user_id in the
			// "user" preferences; failing either check opens the login screen instead.
			if(AppContext.getLoginUser()==null){
	        	Intent i2=new Intent(mallInfo.this,userLogin.class);
		        startActivity(i2);
	        }else{
		        SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
		        //判断是否为空，如为空则返回登录界面
		        Integer sp_user_id = userSP.getInt("user_id", 0);
		        if(StringUtil.isNotNull(sp_user_id) && !sp_user_id.equals(0)){
		            //放置“兑换”数据
		            if(StringUtil.isNull(object_id)){
		            	Toast.makeText(this, "商品编号有误！", Toast.LENGTH_SHORT).show();
		            }else if(submitThread == null || !submitThread.isAlive()){
		            	submitThread = new SubmitThread();
		            	submitThread.start();
		            }
		        }else{
		        	Intent i2=new Intent(mallInfo.this,userLogin.class);
			        startActivity(i2);
		        }
	        }//本else结尾
	        
			break;
		}
	}
	
	/**
     * 子线程：初始化获得商品信息
     */   
    private class InitThread extends Thread{
        private boolean stop = false;

        @Override
        public void run() {
            super.run();
            // close() at the end of the body sets stop, so a normal pass makes one request and
            // then the loop ends.
            while(!stop){
            	// 1.从user_SP中得到user_id
                SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
                Integer sp_user_id = userSP.getInt("user_id", 0);
                //得到用户登陆的token_id
    			Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
    			// 得到用户登陆的token token
    			String sp_user_token_value = userSP.getString("user_token_value", "");

                System.out.println("sp_user_id="+sp_user_id);
                System.out.println("sp_user_token_id="+sp_user_token_id);
                
                // Missing preferences give a user id and token id of 0 and an empty token value,
                // and these are sent as they are.
                Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
                // 3.准备参数
    			Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
                // The item id is sent as a GET parameter together with the token fields.
                params.put("id", object_id);//商品id

                //采用GET方式，向服务器发出请求
        		String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_mallInfo), params);
        		System.out.println("jsonData="+jsonData);
            	
        		//开始解析json
        		try{
					JSONObject jsonObject = new JSONObject(jsonData);

					//根据jsonObject来获得键result对应的值
					String result = jsonObject.getString("result");
					// Only a result of "ok" updates the screen. Any other result, or any exception
					// while parsing, leaves the views with their layout contents.
					if (result.equals("ok")) {
	                    Message msg = new Message();
	                    String object_Str = jsonObject.getString("object");

	                    Gson gson = new Gson();
	                    // The "object" value is read as a string and then parsed separately with
	                    // Gson into a Mall.
	                    object = gson.fromJson(object_Str,
	            				Mall.class);
	                    msg.what = ACTIVITY_INIT;
	                    handler.sendMessage(msg);
					}

        		}catch(Exception e){
        			e.printStackTrace();
        		}
                close();
            }
        }

        public void close() {
        	System.out.println("关闭线程 close()");
            this.stop = true;
        }
    }
    /**
     * 子线程：兑换请求提交
     */
    private class SubmitThread extends Thread{
        private boolean stop = false;

        @Override
        public void run() {
            while(!stop){

                System.out.println("请求提交");
                SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
                Integer sp_user_id = userSP.getInt("user_id", 0);
                Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                String sp_user_token_value = userSP.getString("user_token_value", "");

                //开始提交数据
                //3.准备参数
                Map<String, String> params = new HashMap<String, String>();
                // Every parameter is sent as a string, so a missing user id is sent as "0".
                params.put("user_id", ""+sp_user_id);
                params.put("token_id", ""+sp_user_token_id);
                params.put("token_value", sp_user_token_value);
                params.put("id", ""+object_id);

                //采用POST方式，向服务器提交请求
        		String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_user_mallConvert), params, "utf-8");
        		System.out.println("jsonData="+jsonData);
            	
        		//开始解析json
        		try{
					JSONObject jsonObject = new JSONObject(jsonData);

					//根据jsonObject来获得键result对应的值
					final String result = jsonObject.getString("result");
					if (result.equals("ok")) {// 兑换成功
	                    // This runs on a worker thread, so each toast is passed to runOnUiThread
	                    // to be shown on the main thread.
	                    runOnUiThread(new Runnable(){
	                        @Override
	                        public void run() {
	                            Toast.makeText(mallInfo.this, "恭喜您！兑换成功", Toast.LENGTH_SHORT).show();
	                        }
	                    });
					} else {// 失败
						// On failure the server's "msg" text is shown as it is. If that key is
						// absent, getString throws and the catch below runs, so no toast appears.
						final String msg = jsonObject.getString("msg");
						runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(mallInfo.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
					}

        		}catch (JSONException e) {
					e.printStackTrace();
				}
                // As in InitThread, setting stop here limits each run to one submission.
                close();
            }
        }

        public void close() {
        	System.out.println("关闭线程close()");
            this.stop = true;
        }
    }



}
