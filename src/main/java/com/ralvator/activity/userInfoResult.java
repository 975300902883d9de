/*
 * Confirmation screen shown after a profile edit is submitted, reusing the email-binding result
 * layout with its own title. One button starts a thread that asks the red-task service about task
 * type rtype, then opens the open-task screen or the task result screen, or toasts the server's
 * message. The activity finishes right after starting that thread, so the thread outlives it. The
 * other two buttons clear AppManager's activities and reopen HomeActivity on the personal or main
 * tab.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvator.R;
import com.ralvator.model.Token;
import com.ralvator.tool.AppManager;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.HomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class userInfoResult extends SwipeBackActivity implements View.OnClickListener {
	
	private TextView tv_title;
	/**
	 * Task type sent to the server and passed on to pcRedTaskOpen; it stays 1 here.
	 */
	private Integer rtype = 1;
	private Button bt_taskRed;
	private Button bt_userIndex;
	private Button bt_index;
	
	private TaskRedThread taskRedThread;
	@Override
	public void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		setContentView(R.layout.bind_email_result);
		bt_taskRed = (Button)findViewById(R.id.bt_taskRed);
		bt_taskRed.setOnClickListener(this);
		bt_userIndex = (Button)findViewById(R.id.bt_userIndex);
		bt_userIndex.setOnClickListener(this);
		bt_index = (Button)findViewById(R.id.bt_index);
		bt_index.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("修改资料提交成功！");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_taskRed:
				// finish() runs right after start, so the thread starts the next activity or shows
				// its toast from a finishing activity.
				taskRedThread = new TaskRedThread();
				taskRedThread.start();
				finish();
				break;
			case R.id.bt_userIndex:
				Intent intent = new Intent(userInfoResult.this, HomeActivity.class);
				intent.putExtra("tabmark", "tab_personal");
				// AppManager clears its tracked activities first; the tabmark extra tells
				// HomeActivity which tab to show.
				AppManager.getInstance().killAllActivity();
				startActivity(intent);
				break;
			case R.id.bt_index:
				Intent intent2 = new Intent(userInfoResult.this, HomeActivity.class);
				intent2.putExtra("tabmark", "tab_main");
				AppManager.getInstance().killAllActivity();
				startActivity(intent2);
				break;
		}
	}
	
	private class TaskRedThread extends Thread{
		private boolean stop = false;
		@Override
		public void run() {
			super.run();
			while (!stop) {
				// Reads the same stored credentials as userInfo; missing keys send 0 and an empty
				// token value.
				SharedPreferences userSP = userInfoResult.this.getSharedPreferences("user", 0);
				Integer sp_user_id = userSP.getInt("user_id",0);
				Integer sp_user_token_id = userSP.getInt("user_token_id",0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				
				Map<String, Object> params = new HashMap<String, Object>();
				if(token!=null){
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				params.put("rtype", rtype);
				String jsonData = HttpUtils.submitGet(userInfoResult.this.getResources().getString(R.string.url_pcRedTask), params);
				System.out.println("jsonData="+jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// "ok" opens pcRedTaskOpen with rtype, "oked" opens pcRedTaskResult, and any
					// other result shows msg.
					if(result.equals("ok")){
						Intent intent = new Intent(userInfoResult.this, pcRedTaskOpen.class);
						intent.putExtra("rtype", rtype);
						userInfoResult.this.startActivity(intent);
					}else if(result.equals("oked")){
						String task_keywords = jsonObject.getString("keywords");
						String task_content = jsonObject.getString("content");
						Integer score = jsonObject.getInt("score");
						Intent intent = new Intent(userInfoResult.this, pcRedTaskResult.class);
						// The title wraps the keywords in brackets, so keywords A and content B
						// give 【A】B; the score is passed as a string.
						intent.putExtra("name", "【"+task_keywords+"】"+task_content);
						intent.putExtra("score", score+"");
						userInfoResult.this.startActivity(intent);
					}else{
						final String msg = jsonObject.getString("msg");
						// Toasts must be shown on the main thread, so the message is posted there
						// from this worker thread.
						userInfoResult.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(userInfoResult.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stops the loop after one pass, whatever the outcome.
				close();
			}
		}
		
		/**
		 * The only caller is the end of run(); nothing else stops this thread.
		 */
		public void close(){
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}
	
}
