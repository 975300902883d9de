/*
 * Collects feedback text and posts it to a server. A submit click checks that the "user"
 * preferences hold a nonzero user id and that the text is filled in. It then starts a background
 * SubmitThread unless the previous one is still alive. The thread reads the user id and token from
 * the same preferences, posts them with the text as UTF-8 form data, and shows the server's answer
 * as a toast on the UI thread. The back button finishes the screen with a slide-out animation.
 */
package com.ralvator.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvator.R;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class helpOpinion extends BaseActivity implements View.OnClickListener {

	
	public EditText et_opinion = null;
	public Button bt_submit = null;
	/**
	 * Keeps the latest submit thread so onClick can tell whether a post is still in progress.
	 */
	private SubmitThread submitThread;
	private Button bakbtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_opinion);

		et_opinion = (EditText) findViewById(R.id.et_opinion);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		
		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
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
	}

	/**
	 * Left empty because onCreate looks up the views itself.
	 */
	@Override
	protected void findViewById() {

	}

	@Override
	protected void initView() {

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_submit:
				Integer sp_user_id ;
				SharedPreferences userSP = getSharedPreferences("user",MODE_PRIVATE);
				// A missing key yields 0, which the check below treats as not logged in.
				sp_user_id = userSP.getInt("user_id", 0);
				String opinion = et_opinion.getText().toString();
				System.out.println("opinion=" + opinion);
				// 判断用户是否已登录
				if (StringUtil.isNotNull(sp_user_id)
						&& !sp_user_id.equals(0)) {
					// 验证数据

					if (StringUtil.isNull(opinion)) {
						// An empty opinion stops here with a toast, and no thread is started.
						Toast.makeText(this, "请输入您的宝贵意见",
								Toast.LENGTH_SHORT).show();
						return;
					}

					// A valid click starts a thread unless the previous post is still running.
					if (submitThread != null && submitThread.isAlive()) {
						return;
					}
					submitThread = new SubmitThread();
					submitThread.start();
				} else {
					// Reached when the stored user id is 0.
					Toast.makeText(this, "error：user is null！",
							Toast.LENGTH_SHORT).show();
				}
				break;
	
			case R.id.back_btn:
				finish();
				overridePendingTransition(0,R.anim.base_slide_right_out);
				break;
		}
	}

	private class SubmitThread extends Thread {
		/**
		 * Loop flag; close() sets it at the end of the first pass, so each started thread sends
		 * one request.
		 */
		private boolean stop = false;
		@Override
		public void run() {
			while (!stop) {
				System.out.println("请求提交");
				// The credentials are read again here instead of being passed in from onClick, so
				// the request uses the values stored at send time.
				SharedPreferences userSP = getSharedPreferences("user",MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");

				Map<String, String> params = new HashMap<String, String>();

				params.put("user_id", sp_user_id + "");
				params.put("token_id", sp_user_token_id + "");
				params.put("token_value", sp_user_token_value);
	
	
				// The text is read from the view on this background thread, so edits made after
				// the click are included.
				String opinion = et_opinion.getText().toString();
				System.out.println("opinion=" + opinion);
				params.put("opinion", opinion);
	
				String url = getResources().getString(R.string.url_help_opinion);
				// The form fields are user_id, token_id, token_value and opinion.
				String jsonData = HttpUtils.submitPost(
						url, params, "utf-8");
	
				System.out.println("jsonData=" + jsonData);
				try {
					// The reply must be a JSON object with "result". The value "ok" means success;
					// any other value shows the "msg" field instead.
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if (result.equals("ok")) {
						// Toasts have to be shown from the UI thread, so the toast is posted there
						// with runOnUiThread.
						helpOpinion.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(helpOpinion.this, "恭喜您！您的意见反馈提交成功",
										Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						// Declared final so the anonymous Runnable can capture it.
						final String msg = jsonObject.getString("msg");
						helpOpinion.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(helpOpinion.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or that lacks the expected keys, only prints a
					// stack trace, and the user sees no toast.
					e.printStackTrace();
				}

				close();
			}
		}
		public void close(){
			System.out.println("关闭线程close()");
			this.stop = true;
		}
	}

	
}
