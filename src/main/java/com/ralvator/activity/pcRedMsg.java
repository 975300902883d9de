/*
 * Shows one red-packet message. onCreate reads an id and a type from the launching intent, loads
 * the message page into a WebView and starts InitThread. InitThread fetches the message JSON with
 * the stored user token and posts the outcome to the main-thread handler, which fills the text
 * views from the parsed Msg kept in a static field. On success, and unless type is 1, a second
 * thread counts down and then enables the lay_open panel, whose click opens pcRedMsgOpen with the
 * message id. Failures reach the handler as ACTIVITY_INIT_NO and are shown as a toast.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralvator.R;
import com.ralvator.model.Msg;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class pcRedMsg extends SwipeBackActivity implements View.OnClickListener {

	
	private TextView tv_keywords;// 关键字
	private WebView tv_content;// 详细
	private TextView tv_startTime;// 日期
	private TextView tv_fbnickname;// 昵称
	private TextView tv_submit;
	private Button bakbtn;
	private RelativeLayout lay_open;
	private ImageView iv_time;
	public static final int ACTIVITY_INIT_OK = 0;
	public static final int ACTIVITY_INIT_NO = 1;
	private InitThread initThread;
	/**
	 * The YZM codes drive the countdown: OK means still counting with the panel disabled, NO means
	 * the countdown is done and the panel is clickable.
	 */
	public static final int ACTIVITY_YZM_OK = 31;
	public static final int ACTIVITY_YZM_NO = 30;
	/**
	 * These static fields are written on the main thread or InitThread and read by the handler, so
	 * they hold only the most recently opened message.
	 */
	private static Integer object_id;
	private static Msg object;
	private static Integer type;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.pc_red_msg);
		tv_keywords = (TextView) findViewById(R.id.tv_keywords);
		tv_content = (WebView) findViewById(R.id.tv_content);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_fbnickname = (TextView) findViewById(R.id.tv_fbnickname);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		iv_time = (ImageView) findViewById(R.id.iv_time);

		bakbtn = (Button) findViewById(R.id.bak_btn);
		bakbtn.setOnClickListener(pcRedMsg.this);
		lay_open = (RelativeLayout) findViewById(R.id.lay_open);
		lay_open.setOnClickListener(pcRedMsg.this);
		// The panel stays hidden until the first countdown tick makes it visible, so with type 1
		// it is never shown.
		lay_open.setVisibility(View.GONE);
		
		
		Intent intent = getIntent();
		if (intent != null) {
			object_id = intent.getIntExtra("id",0);
			System.out.println("object_id="+object_id);
			type=intent.getIntExtra("type",0);
			// A missing or zero id skips both the network fetch and the page load, leaving the
			// screen empty.
			if (!(object_id.equals(0))) {
				initThread = new InitThread();
				initThread.start();	
				String url = getResources().getString(R.string.url_pcRedMsgContent) + "?"
						+"id"+ "=" + object_id;
				System.out.println("url="+url);
				tv_content.loadUrl(url);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bak_btn:
			finish();
			this.overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.lay_open:
			// Before the fetch succeeds, object is null, so clicking shows the not-found toast
			// instead of opening the next screen.
			if(object!=null&&StringUtil.isNotNull(object.getId())){
				Intent intent = new Intent(pcRedMsg.this,pcRedMsgOpen.class);
				intent.putExtra("id",object.getId());
				startActivity(intent);
			}else{
				Toast.makeText(this, "该红包信息不存在", 0).show();
			}
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case ACTIVITY_INIT_OK:
				//初始化基本信息
				tv_keywords.setText(object.getKeywords());
				if(StringUtil.isNotNull(object.getStartTime())){
					// Only the first 19 characters of the time string are shown; when there is no
					// start time, the add time is shown instead and the clock icon is hidden.
					tv_startTime.setText("开抢时间："+object.getStartTime().substring(0, 19));
				}else{
					tv_startTime.setText("回复时间："+object.getAddTime().substring(0, 19));
					iv_time.setVisibility(View.GONE);
				}
				tv_fbnickname.setText(object.getNickName());
				if (type.equals(1)) {
					iv_time.setVisibility(View.GONE);
				}

				break;
			case ACTIVITY_INIT_NO:
				String result_msg = bundle.getString("result_msg");
				Toast.makeText(pcRedMsg.this, result_msg, 0)
						.show();
				break;
			case ACTIVITY_YZM_NO:
				String msgStr1 = bundle.getString("msg");
				tv_submit.setText(msgStr1);
				// Countdown finished: the panel turns red and becomes clickable, so the user can
				// go on to pcRedMsgOpen.
				lay_open.setBackgroundColor(0xffff7870);
				lay_open.setClickable(true);
				break;
			case ACTIVITY_YZM_OK:
				String msgStr = bundle.getString("msg");
				tv_submit.setText(msgStr);
				// While counting, the panel is gray and not clickable, so taps are ignored until
				// ACTIVITY_YZM_NO arrives.
				lay_open.setBackgroundColor(0xff999999);
				lay_open.setVisibility(View.VISIBLE);
				lay_open.setClickable(false);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class InitThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			// close() runs at the end of every pass, so the loop body executes exactly once.
			while (!stop) {

				SharedPreferences userSP = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt(
						"user_id", 0);
				Integer sp_user_token_id = userSP.getInt(
						"user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);

				// The Token is built from SharedPreferences values, so a user who never logged in
				// sends user_id 0, token_id 0 and an empty token value.
				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);

				Map<String, Object> params = new HashMap<String, Object>();
				// token was just constructed and is never null, so the three token parameters are
				// always sent.
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				params.put("id", object_id);
				
				// 向服务端发送请求，读取红包信息
				String jsonData = HttpUtils
						.submitGet(getResources().getString(R.string.url_pcRedMsg),params);
				System.out.println("jsonData=" + jsonData);
				// If the response is not JSON or lacks "result", "msg" or "object", the exception
				// is printed and ACTIVITY_INIT_NO is sent so the user sees an error.
				try {
					// 得到返回的json对象
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					Message msg = new Message();
					if (result.equals("ok")) {
						// 得到详细信息
						Gson gson = new Gson();

						String object_Str = jsonObject.getString("object");
						// object is assigned here, before the message is sent, so the handler can
						// read it when ACTIVITY_INIT_OK arrives.
						object = gson.fromJson(object_Str,Msg.class);
						msg.what = ACTIVITY_INIT_OK;
						// Type 1 gets no countdown, so the open panel is never enabled for it.
						if(!type.equals(1)){
						new Thread() {
							@Override
							public void run() {
								System.out.println("开始倒计时.....");
								// index starts at 10 and is decremented before each send, so the
								// ticks show 9 down to 0, each about 995 ms apart.
								Integer index = 10;
								while (index > 0) {
									System.out.println("index=" + index);
									try {
										sleep(995);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									index--;
									Message msg = new Message();
									Bundle data = new Bundle();
									data.putString("msg","("+index+")秒后开抢");
									msg.setData(data);
									msg.what = ACTIVITY_YZM_OK;
									handler.sendMessage(msg);
								}
								// The final message switches the button text to "去抢红包" and unlocks
								// the panel.
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putString("msg","去抢红包");
								msg.setData(data);
								msg.what = ACTIVITY_YZM_NO;
								handler.sendMessage(msg);
							}
						}.start();
						}
					} else {
						String result_msg = jsonObject.getString("msg");
						Bundle buudle=new Bundle();
						buudle.putString("result_msg",result_msg);
						msg.setData(buudle);
						msg.what = ACTIVITY_INIT_NO;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// An obtained message starts with an empty data Bundle, so the failure text
					// can be put straight into getData().
					Message msg = handler.obtainMessage(ACTIVITY_INIT_NO);
					msg.getData().putString("result_msg","获取红包信息失败");
					handler.sendMessage(msg);
				}
				close();
			}
		}

		public void close() {
			System.out.println("关闭线程 close()");
			this.stop = true;
		}
	}
}
