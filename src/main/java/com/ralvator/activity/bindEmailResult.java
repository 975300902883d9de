/*
 * Shows the success screen after an email is bound, and offers three ways on. Home and user center
 * each open HomeActivity after the AppManager call, and user center also selects the personal tab.
 * The red-task button starts TaskRedThread and finishes this screen. That thread makes one GET
 * with the stored credentials and rtype, then opens the open-task screen, the completed-task
 * screen or a toast with the server's message.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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

/**
 * 电子邮箱认证结果页面
 * 
 * 
 */
@SuppressLint("NewApi")
public class bindEmailResult extends SwipeBackActivity implements
		View.OnClickListener {
	private Button bt_index;
	private Button bt_userIndex;
	private Button bt_taskRed;
	// 红包任务类型
	private Integer rtype = 4;
	/**
	 * Only the red-task button creates and starts it.
	 */
	private TaskRedThread taskRedThread;

	@Override
	public void onCreate(Bundle saveInstanceState) {

		super.onCreate(saveInstanceState);

		// 布局
		setContentView(R.layout.bind_email_result);// 绑定布局文件

		// 抢任务
		bt_taskRed = (Button) findViewById(R.id.bt_taskRed);
		bt_taskRed.setOnClickListener(this);
		// 用户中心
		bt_userIndex = (Button) findViewById(R.id.bt_userIndex);
		bt_userIndex.setOnClickListener(this);
		// 首页
		bt_index = (Button) findViewById(R.id.bt_index);
		bt_index.setOnClickListener(this);

		// 提示抢任务机会
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("邮箱认证成功！");
	}

	/********************* 单击事件实现 **********************/
	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.bt_taskRed: {// 抢任务
			// 开启线程
			taskRedThread = new TaskRedThread();
			taskRedThread.start();
			// finish() does not stop the thread; it still uses this activity for preferences,
			// startActivity and toasts.
			finish();
			break;
		}

		case R.id.bt_userIndex: {// 用户中心
			intent = new Intent(bindEmailResult.this, HomeActivity.class);
			// 设置跳转到个人中心
			intent.putExtra("tabmark", "tab_personal");
			// Called before HomeActivity starts, in both navigation branches.
			AppManager.getInstance().killAllActivity();
			startActivity(intent);
			break;
		}
		case R.id.bt_index: {// 首页
			intent = new Intent(bindEmailResult.this, HomeActivity.class);
			AppManager.getInstance().killAllActivity();
			startActivity(intent);
			break;
		}
		}
	}

	// // 工作线程 检测抢任务
	private class TaskRedThread extends Thread {
		// 运行标识
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			// The body runs once, because close() is called at its end.
			while (!stop) {

				SharedPreferences userSP = bindEmailResult.this
						.getSharedPreferences("user", Context.MODE_PRIVATE);

				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);

				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);

				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// rtype goes with the same user, token id and token value that the other threads
				// send.
				params.put("rtype", rtype);// 红包任务类型
				// 发送提交请求,结果为json数据
				String jsonData = HttpUtils.submitGet(
						bindEmailResult.this.getResources().getString(
								R.string.url_pcRedTask), params);
				System.out.println("jsonData=" + jsonData);

				// 解析json
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// "ok" opens the task with rtype passed on, and "oked" shows the completed
					// task; anything else toasts "msg".
					if (result.equals("ok")) {
						// 未完成活动
						// 跳转任务页面
						Intent intent = new Intent(bindEmailResult.this,
								pcRedTaskOpen.class);
						intent.putExtra("rtype", rtype);
						startActivity(intent);
					} else if (result.equals("oked")) {
						// 已完成活动
						// 跳转已完成资料获取详情页面
						String task_keywords = jsonObject
								.getString("keywords");
						String task_content = jsonObject.getString("content");
						Integer score = jsonObject.getInt("score");

						Intent intent = new Intent(bindEmailResult.this,
								pcRedTaskResult.class);
						// Trace: keywords "A", content "B" and score 5 give name "【A】B" and score
						// "5", since score travels as a string.
						intent.putExtra("name", "【" + task_keywords + "】"
								+ task_content);
						intent.putExtra("score", score + "");
						startActivity(intent);
					} else {
						final String msg = jsonObject.getString("msg");
						// 提示抢红包失败原因
						bindEmailResult.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(bindEmailResult.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}

				} catch (Exception e) {
					// A parse error, or a missing keywords, content, score or msg field, is only
					// logged, and the user sees nothing.
					e.printStackTrace();
				}
				// 结束循环
				close();
			}
		}

		/**
		 * 关闭线程的方法
		 */
		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}
}
