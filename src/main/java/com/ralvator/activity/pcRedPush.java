/*
 * Shows one pushed red packet. The id and type from the starting intent drive two things: a
 * WebView page and a background request whose JSON answer is parsed into the static object. A
 * handler on the UI thread applies each result to the widgets. For any type other than 1, a
 * successful load starts a second thread that counts down ten ticks through the same handler;
 * after that the open area becomes clickable, and a tap passes the id on to pcRedPushOpen. For
 * type 1 the open controls are hidden instead.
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralvator.R;
import com.ralvator.model.Push;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 特派红包界面
 * 
 * **/
@SuppressLint("NewApi")
public class pcRedPush extends SwipeBackActivity implements View.OnClickListener{

	//内容
	private WebView tv_content;
	//标题，关键字
	private TextView tv_keywords;
	//推送时间
	private TextView tv_startTime;
	//发布者昵称
	private TextView tv_fbnickname;
	//提交状态按钮
	private TextView tv_submit;
	
	//返回键
	private Button bakbtn;
	//初始化线程
	private InitThread initThread;
	
	//打开按钮
	private RelativeLayout lay_open;
	
	// 传递过来的红包id,类型(1为直接输入的红包id)
	private Integer object_id,type;
	/**
	 * Static, so it outlives this activity and is shared by every instance; onClick only lets the
	 * open screen start once this holds a packet with an id.
	 */
	private static Push object;
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.pc_red_push);

		//初始化界面组件
		tv_content = (WebView) findViewById(R.id.tv_content);
		tv_keywords = (TextView) findViewById(R.id.tv_keywords);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_fbnickname = (TextView) findViewById(R.id.tv_fbnickname);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		
		bakbtn = (Button)findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(pcRedPush.this);
		
		//打开
		lay_open = (RelativeLayout)findViewById(R.id.lay_open);
		lay_open.setOnClickListener(this);
		// The open area starts grey and not clickable; only the ACTIVITY_YZM_NO message at the end
		// of the countdown turns it red and enables it.
		lay_open.setBackgroundColor(Color.parseColor("#999999"));
		lay_open.setClickable(false);
		
		//获取上一个界面传递过来的红包id
		Intent intent = getIntent();
		if(intent!=null){
			// A missing id extra yields 0, which skips both the load thread and the WebView page.
			object_id=intent.getIntExtra("id", 0);
			System.out.println("object_id="+object_id);
			type=intent.getIntExtra("type", 0); //如果type值为1，则为直接输入的红包id查看的,就不能去抢红包
			
			if(!object_id.equals(0)){
				//初始化线程
				initThread = new InitThread();
				initThread.start();
				
				// The WebView fetches the page on its own, alongside InitThread; for example, id
				// 42 appends ?id=42 to the url_pcRedPushContent string.
				String url = getResources().getString(R.string.url_pcRedPushContent)
						+"?id="+object_id;
				System.out.println("url="+url);
				tv_content.loadUrl(url);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.lay_open:
			if(object!=null&& StringUtil.isNotNull(object.getId())){
				Intent intent = new Intent(pcRedPush.this,pcRedPushOpen.class);
				// The open screen receives this screen's own object_id rather than anything read
				// from object.
				intent.putExtra("id", object_id);
				startActivity(intent);
			}else{
				Toast.makeText(pcRedPush.this, "该红包信息不存在", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * Runs off the UI thread because the request is an HTTP call. close() at the end of the loop
	 * body sets stop, so the loop makes exactly one pass.
	 */
	private class InitThread extends Thread{

		private boolean stop = false;
		public void run() {
			super.run();
			while(!stop){
				//获取用户信息 sharedPreferences
				SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = sp.getInt("user_id", 0);
				Integer sp_user_token_id = sp.getInt("user_token_id", 0);
				String sp_user_token_value = sp.getString("user_token_value", "");
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				
				// 封装请求参数
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				params.put("id", object_id);
				
				String jsonData = HttpUtils.submitGet(getResources().getString(
								R.string.url_pcRedPush), params);
				System.out.println("jsonData=" + jsonData);
				// An exception here, such as an unparsable answer or a missing "result" key, is
				// only printed: no message reaches the handler and the labels stay empty.
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					Message msg=new Message();
					if (result.equals("ok")) {
						Gson gson = new Gson();
						String object_Str = jsonObject.getString("object");
						// Assigned before the message is sent, so object is set when the handler
						// reads it for ACTIVITY_INIT_OK.
						object = gson.fromJson(object_Str, Push.class);
						
						msg.what=ACTIVITY_INIT_OK;
						
						//type不为1时才开始倒计时
						if(!type.equals(1)){
							// Worked count: index starts at 10, and each pass sleeps 995 ms and
							// then decrements before sending, so the labels run from (9) down to
							// (0) over about ten seconds. After that, "去抢红包" arrives as
							// ACTIVITY_YZM_NO.
							new Thread(){
								public void run() {
									System.out.println("开始倒计时.....");
									
									Integer index =10; //倒计时均为10s
									while(index>0){
										System.out.println("index="+index);
										
										try {
											sleep(995);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										
										index--;
										// A new Message is built per tick, because a Message must
										// not be sent again once handed to a Handler.
										Message msg=new Message();
										Bundle data=new Bundle();
										data.putString("msg", "("+index+")"+"秒后开抢");
										msg.setData(data);
										msg.what=pcRedPush.ACTIVITY_YZM_OK;
										handler.sendMessage(msg);
									}
									
									Message msg=new Message();//倒计时结束后，启用抢红包按钮
									Bundle data=new Bundle();
									data.putString("msg",  "去抢红包");
									msg.setData(data);
									msg.what=pcRedPush.ACTIVITY_YZM_NO;
									
									handler.sendMessage(msg);
								};
							}.start();
						}
					} else {
						String result_msg = jsonObject.getString("msg");
						Bundle buudle = new Bundle();
						buudle.putString("result_msg", result_msg);
						msg.setData(buudle);
						msg.what = pcRedPush.ACTIVITY_INIT_NO;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				close();
			}
			
		}
		public void close(){
			System.out.println("关闭线程 close()");
			stop = true;
		}
		
	}
	
	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the main
	 * looper and can update views sent from either worker thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case ACTIVITY_INIT_OK:
				tv_keywords.setText(object.getKeywords());
				// Keeps the first 19 characters of addtime; substring throws if the string is
				// shorter.
				tv_startTime.setText(object.getAddtime().substring(0, 19));
				tv_fbnickname.setText(object.getUsername());
				
				if(type.equals(1)){//type=1,直接输入红包id,不能去抢
					tv_submit.setVisibility(View.GONE);
					lay_open.setVisibility(View.GONE);
				}
				break;
			case ACTIVITY_INIT_NO:
				Toast.makeText(pcRedPush.this, bundle.getString("result_msg"), Toast.LENGTH_SHORT).show();
				break;
			case ACTIVITY_YZM_NO:
			{
				String msgStr = bundle.getString("msg");
				tv_submit.setText(msgStr);
				
				lay_open.setBackgroundColor(Color.parseColor("#ff7870"));
				lay_open.setClickable(true);
				break;
			}
			// Each countdown tick updates the label while keeping the area grey and disabled.
			case ACTIVITY_YZM_OK:
			{
				String msgStr = bundle.getString("msg");
				tv_submit.setText(msgStr);
				
				lay_open.setBackgroundColor(Color.parseColor("#999999"));
				lay_open.setClickable(false);
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Load results use 0 and 1 and countdown ticks use 30 and 31, so one handler can tell the two
	 * streams apart.
	 */
	public static final int ACTIVITY_INIT_OK = 0;
	public static final int ACTIVITY_INIT_NO = ACTIVITY_INIT_OK + 1;
	
	public static final int ACTIVITY_YZM_NO = 30;
	public static final int ACTIVITY_YZM_OK = ACTIVITY_YZM_NO + 1;
}
