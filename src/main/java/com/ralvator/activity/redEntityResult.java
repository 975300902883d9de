/*
 * Shows the result screen after a red-packet entity is published, reusing the bind_email_result
 * layout with a new title and button label. The first button opens redEntityList and finishes this
 * screen. The other two clear activities through AppManager and open HomeActivity, one of them
 * with the personal tab mark. TaskRedThread sends the stored credentials and rtype to the red-task
 * URL. On "ok" it opens pcRedTaskOpen, on "oked" it opens pcRedTaskResult, and for any other
 * result it shows the returned message in a toast.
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
public class redEntityResult extends SwipeBackActivity implements View.OnClickListener{

	private Button bt_taskRed;
	private Button bt_userIndex;
	private Button bt_index;
	private TextView tv_title;
	/**
	 * Sent as the rtype request parameter and passed to pcRedTaskOpen as an extra.
	 */
	private Integer rtype=4;

	  @Override
	    public void onCreate(Bundle saveInstanceState) {
	        super.onCreate(saveInstanceState);
	        setContentView(R.layout.bind_email_result);
	        
	        
	        bt_taskRed=(Button)findViewById(R.id.bt_taskRed);
	        bt_taskRed.setText("查看记录");
	        bt_taskRed.setOnClickListener(this);
	        
	        bt_userIndex=(Button)findViewById(R.id.bt_userIndex);
	        bt_userIndex.setOnClickListener(this);
	        
	        bt_index=(Button)findViewById(R.id.bt_index);
	        bt_index.setOnClickListener(this);
	        
	        tv_title=(TextView)findViewById(R.id.tv_title);
	        tv_title.setText("发布成功！系统审核中");
	        
	    }

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bt_taskRed:
			Intent intent1=new Intent(redEntityResult.this,redEntityList.class);
			startActivity(intent1);
			// Finishing after the start takes this screen off the back stack, so going back from
			// the list does not return here.
			finish();
			break;
		case R.id.bt_userIndex:
			Intent intent2=new Intent(redEntityResult.this,HomeActivity.class);
			// HomeActivity receives the tabmark extra with the value tab_personal.
			intent2.putExtra("tabmark","tab_personal");
			// The activities tracked by AppManager are cleared before HomeActivity is started from
			// this context.
			AppManager.getInstance().killAllActivity();
			startActivity(intent2);
			break;
		case R.id.bt_index:
			Intent intent3=new Intent(redEntityResult.this,HomeActivity.class);
			AppManager.getInstance().killAllActivity();
			startActivity(intent3);
			break;

		default:
			break;
		}

		
	}

	
	/*领取任务 **/
	private class TaskRedThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			super.run();

			// One pass only, since close() at the end sets stop.
			while (!stop) {
				// 获取让用户领取红包任务
				
				SharedPreferences userSP = redEntityResult.this.getSharedPreferences("user",MODE_PRIVATE);
				// 取出用户数据 userSP
				Integer sp_user_id = userSP.getInt("user_id", 0);// user_id
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);// user_token_id
				String sp_user_token_value = userSP.getString("user_token_value", "");// user_token_value
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);
				Token token = new Token(sp_user_token_id, sp_user_id, null,sp_user_token_value);
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {// 放入请求参数
					params.put("user_id", token.getUserid());// user_id
					params.put("token_id", token.getId());// user token_id
					params.put("token_value", token.getToken());// user token_value
				}
				params.put("rtype", rtype);// type
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pcRedTask), params);// 请求地址
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");// 获取结果
					Intent intent = null;
					if (result.equals("ok")) {// 开启问题界面
						
						intent = new Intent(redEntityResult.this,pcRedTaskOpen.class);
						intent.putExtra("rtype", rtype);
						redEntityResult.this.startActivity(intent);

					} else if(result.equals("oked")) {// 打开领取记录任务结果界面
						// The name extra wraps the keywords in corner brackets and puts the
						// content after them; for example, keywords "A" and content "B" give
						// "【A】B".
						final String task_keywords=jsonObject.getString("keywords");
						final String task_content=jsonObject.getString("content");
						Integer score=jsonObject.getInt("score");
						intent=new Intent(redEntityResult.this,pcRedTaskResult.class);
						intent.putExtra("name", "【"+task_keywords+"】"+task_content);
						// The score is passed as a String, not an int.
						intent.putExtra("score", score+"");
						redEntityResult.this.startActivity(intent);

					}else{//提示错误消息
						final String msg = jsonObject.getString("msg");
						// A Toast must be shown on the UI thread, so it is posted there from this
						// worker thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(redEntityResult.this, msg,Toast.LENGTH_SHORT).show();
							}
						});

					}

				} catch (Exception e) {
					// Parse errors and missing keys are only printed, so the user sees no message.
					e.printStackTrace();
				}
				close(); // 完成数据初始化，则关闭线程
			}

		}

		/** 关闭线程方法 */
		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}

}
