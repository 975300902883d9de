/*
 * Shows the details of one item whose id arrives as the "id" int extra. A background thread
 * fetches the item as JSON using the user's stored credentials. At the same time, a WebView loads
 * the item's content from a second URL. The thread stores the parsed Msg in the static field
 * object and posts message 0, and handler then fills the text views from that field on the UI
 * thread.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvator.R;
import com.ralvator.model.Msg;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class redMsgInfo extends BaseActivity implements View.OnClickListener {
	/**
	 * Written by InitThread and read by handler once message 0 arrives; being static, it is shared
	 * by every instance of this activity.
	 */
	private static Msg object;
	/**
	 * Id taken from the intent (0 when absent) and read by the worker thread as the "id"
	 * parameter.
	 */
	private static Integer object_id = null;
	private Button bakbtn;

	private TextView tv_keywords = null;
	private TextView tv_money = null;
	private TextView tv_remain_money = null;
	private TextView tv_number = null;
	private TextView tv_remain_number = null;
	private TextView tv_city = null;
	private TextView tv_result = null;
	private TextView tv_addTime = null;
	private TextView tv_startTime = null;
	private WebView tv_content = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_msg_info);
		tv_keywords = (TextView) findViewById(R.id.tv_keywords);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_remain_money = (TextView) findViewById(R.id.tv_remain_money);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_remain_number = (TextView) findViewById(R.id.tv_remain_number);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_addTime = (TextView) findViewById(R.id.tv_addTime);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_content = (WebView) findViewById(R.id.tv_content);

		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			// getIntExtra returns 0 when the extra is missing, and 0 means no item: nothing is
			// fetched and the WebView stays empty.
			object_id = intent.getIntExtra("id", 0);
			System.out.println("object_id=" + object_id);
			if (!object_id.equals(0)) {
				initThread = new InitThread();
				initThread.start();
				// The content page is addressed by appending the id as a query string, so id 42
				// gives the configured URL followed by ?id=42.
				String url = getResources().getString(R.string.url_pcRedMsgContent) + "?id=" + object_id;
				System.out.println("url=" + url);
				tv_content.loadUrl(url);
			}
		}
	}

	/**
	 * Built on the UI thread while the activity is constructed, so handleMessage runs there and
	 * may touch views; only what 0 is handled.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				System.out.println("主线程修改UI");
				tv_keywords.setText(object.getKeywords());
				tv_money.setText(object.getMoney() + "元");
				tv_remain_money.setText(object.getRemain_money() + "元");
				tv_number.setText(object.getNumber() + "个");
				tv_remain_number.setText(object.getRemain_number() + "个");
				tv_city.setText(object.getAddress());
				// Result codes 0 to 3 each get a fixed status label; any other value leaves
				// tv_result as the layout set it.
				if (StringUtil.isNotNull(object.getResult())) {
					if (object.getResult().equals(0)) {
						tv_result.setText("未支付");
					} else if (object.getResult().equals(1)) {
						tv_result.setText("准备中");
					} else if (object.getResult().equals(2)) {
						tv_result.setText("进行中");
					} else if (object.getResult().equals(3)) {
						tv_result.setText("已结束");
					}
				}
				// Keeps the first 19 characters; an addTime or startTime shorter than that throws
				// StringIndexOutOfBoundsException here.
				tv_addTime.setText(object.getAddTime().substring(0, 19));
				tv_startTime.setText(object.getStartTime().substring(0, 19));
				break;
			}
			super.handleMessage(msg);
		}
	};

	private InitThread initThread;

	/**
	 * Runs its loop body once: close() at the end of the body sets stop, so the while check ends
	 * the loop after the first request.
	 */
	private class InitThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			while (!stop) {
				// Missing preference keys give user id 0, token id 0 and an empty token value,
				// which are still sent.
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				params.put("id", object_id);
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redMsgInfo), params);
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// Only a result of "ok" replaces object and posts message 0; any other result,
					// or an exception from missing keys or unparsable JSON, is printed and the
					// screen keeps its layout values.
					if (result.equals("ok")) {
						Message msg = new Message();
						String object_Str = jsonObject.getString("object");
						Gson gson = new Gson();
						object = gson.fromJson(object_Str, Msg.class);
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				close();
			}
		}

		/**
		 * Only sets the flag, so a request already under way still finishes and may still post to
		 * handler.
		 */
		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		default:
			break;
		}

	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initView() {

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
		// the thread is only started when an id was passed in
		if (initThread != null) {
			initThread.close();
		}
	}
}
