/*
 * Shows one invoice record read-only, using the id from the launching intent. A nonzero id starts
 * InitThread, which sends a GET with the stored user token and parses the reply with Gson into the
 * static object. It then messages the handler, which fills every text view on the UI thread. The
 * record button opens invoiceRecord with the same id. onPause sets the loader's stop flag.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvator.R;
import com.ralvator.model.Invoice;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class invoiceInfo extends SwipeBackActivity implements View.OnClickListener {
	
	private InitThread initThread;
	/**
	 * Static, so it is shared across instances of this screen and overwritten by each onCreate
	 * that has an intent.
	 */
	private static Integer object_id = null;
	/**
	 * Set by InitThread before message 0 is sent, and read by the handler on the UI thread.
	 */
	private static Invoice object;
	private Button bakbtn;
	private TextView tv_month;
	private TextView tv_status;
	private TextView tv_money;
	private TextView tv_header;
	private TextView tv_stype;
	private TextView tv_content;
	private TextView tv_remark;
	private TextView tv_contacts;
	private TextView tv_tel;
	private TextView tv_address;
	private TextView tv_zipcode;
	private Button bt_record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.invoice_info);
		
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_stype = (TextView) findViewById(R.id.tv_stype);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_contacts = (TextView) findViewById(R.id.tv_contacts);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_zipcode = (TextView) findViewById(R.id.tv_zipcode);
		bt_record = (Button) findViewById(R.id.bt_record);
		
		bakbtn = (Button) findViewById(R.id.bak_btn);
		bakbtn.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			// Becomes 0 when the intent has no "id" extra.
			object_id = (Integer) intent.getIntExtra("id", 0);
			System.out.println("object_id=" + object_id);
			// With id 0 nothing is loaded and the record button gets no listener, so the screen
			// stays empty.
			if (!object_id.equals(0)) {
				bt_record.setOnClickListener(this);
				initThread = new InitThread();
				initThread.start();
			}
			
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bak_btn:
			finish();
			overridePendingTransition(0,R.anim.base_slide_right_out);
			break;
		case R.id.bt_record:
			Intent intent = new Intent(invoiceInfo.this, invoiceRecord.class);
			// Forwards this screen's record id under the same "id" key, so invoiceRecord receives
			// the same id.
			intent.putExtra("id", object_id);
			startActivity(intent);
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
		// Only sets the stop flag; a request already in progress still completes and may still
		// post its message.
		if (initThread != null) {
			initThread.close();
		}
	}
	
	
	/**
	 * Built during activity construction on the UI thread, so handleMessage runs there and may
	 * touch the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {// 处理消息
			switch (msg.what) {// 获得消息中的常量
				case 0:
					System.out.println("主线程修改UI");
					tv_money.setText(object.getMoney()+ "元");
					tv_month.setText(object.getMonth());
					// Codes 0 to 3 choose one of four labels. Any other code leaves the status
					// view untouched, and a null status would fail on equals.
					if(object.getStatus().equals(0)){
						tv_status.setText("未到期");
					}else if(object.getStatus().equals(1)){
						tv_status.setText("未领取");
					}else if(object.getStatus().equals(2)){
						tv_status.setText("已领取");
					}else if(object.getStatus().equals(3)){
						tv_status.setText("已驳回");
					}
					// The remaining fields are copied as they are; a null field is shown as empty
					// text by setText.
					tv_header.setText(object.getHeader());
					tv_stype.setText(object.getStype());
					tv_content.setText(object.getContent());
					tv_remark.setText(object.getRemark());
					tv_contacts.setText(object.getContacts());
					tv_tel.setText(object.getTel());
					tv_address.setText(object.getAddress());
					tv_zipcode.setText(object.getZipcode());
					break;
			}
			super.handleMessage(msg);
		}
	};

	private class InitThread extends Thread {
		private boolean stop = false;
		public void run() {
			super.run();
			while (!stop) {
				SharedPreferences userSP = getSharedPreferences("user",MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);
				
				// The token id, user id and token value come from the "user" preferences, and the
				// third argument is left null.
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				
				// The intent's record id is added next to the token fields in the GET parameters.
				params.put("id", object_id);
				
				String jsonData = HttpUtils.submitGet(getResources()
						.getString(R.string.url_invoiceInfo), params);
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if (result.equals("ok")) {
						Message msg = new Message();
						
						// The record arrives under "object" and is mapped onto Invoice by Gson.
						String object_Str = jsonObject.getString("object");  
						Gson gson = new Gson();
						object = gson.fromJson(object_Str, Invoice.class);
						
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sets the flag at the end of the pass, so the loop body runs once per thread
				// start.
				close();
			}
		}
		public void close() {
			System.out.println("关闭线程 close()");
			this.stop = true;
		}
	}
	
}
