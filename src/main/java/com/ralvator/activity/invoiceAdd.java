/*
 * Lets the user fill in and submit invoice details for one record, whose id comes from the
 * launching intent. With a nonzero id, onCreate wires the submit button and starts InitThread.
 * That thread sends a GET with the stored user token, parses the returned record with Gson into
 * the static object field, and messages the handler, which shows the amount, month and status and
 * prefills the content on the UI thread. A valid submit click starts SubmitThread, which POSTs
 * every field with the token. On success it opens invoiceList; otherwise it toasts the server's
 * message.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralvator.R;
import com.ralvator.model.Invoice;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class invoiceAdd extends SwipeBackActivity implements View.OnClickListener {
	
	private InitThread initThread;
	/**
	 * Static, so it is shared by every instance of this screen; each onCreate that has an intent
	 * overwrites it.
	 */
	private static Integer object_id = null;
	/**
	 * InitThread writes this before it sends message 0, and the handler reads it; like object_id,
	 * it is static.
	 */
	private static Invoice object;
	private Button bakbtn;
	private TextView tv_month;
	private TextView tv_status;
	private TextView tv_money;
	private EditText et_header;
	private EditText et_stype;
	private EditText et_content;
	private EditText et_remark;
	private EditText et_contacts;
	private EditText et_tel;
	private EditText et_address;
	private EditText et_zipcode;
	private Button bt_submit;
	private SubmitThread submitThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_add);
		
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_status = (TextView) findViewById(R.id.tv_status);
		et_header = (EditText) findViewById(R.id.et_header);
		et_stype = (EditText) findViewById(R.id.et_stype);
		et_content = (EditText) findViewById(R.id.et_content);
		et_remark = (EditText) findViewById(R.id.et_remark);
		et_contacts = (EditText) findViewById(R.id.et_contacts);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_address = (EditText) findViewById(R.id.et_address);
		et_zipcode = (EditText) findViewById(R.id.et_zipcode);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bakbtn = (Button) findViewById(R.id.bak_btn);
		bakbtn.setOnClickListener(this);
		
		Intent intent = getIntent();
		if (intent != null) {
			// Becomes 0 when the intent carries no "id" extra.
			object_id = (Integer) intent.getIntExtra("id", 0);
			System.out.println("object_id=" + object_id);
			// With id 0 the submit button gets no listener and nothing is loaded, so the form
			// cannot be sent.
			if (!object_id.equals(0)) {
				bt_submit.setOnClickListener(this);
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
			case R.id.bt_submit:
				Integer sp_user_id ;
				SharedPreferences userSP = getSharedPreferences("user",MODE_PRIVATE);
				// A stored id of 0 leads to the login toast in the else branch.
				sp_user_id = userSP.getInt("user_id", 0);
				String header = et_header.getText().toString();
				String stype = et_stype.getText().toString();
				String content = et_content.getText().toString();
				String contacts = et_contacts.getText().toString();
				String tel = et_tel.getText().toString();
				String address = et_address.getText().toString();
				// 判断用户是否已登录
				if (!StringUtil.isNull(sp_user_id)
						&& !sp_user_id.equals(0)) {
					// 验证数据
					
					if (StringUtil.isNull(header)) {
						// The checks run in a fixed order: header, type, content, receiver, phone,
						// address. The first empty field shows its toast and returns, so the later
						// checks are skipped. Remark and zip code are not checked and may be sent
						// empty.
						Toast.makeText(this, "请输入发票抬头",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (StringUtil.isNull(stype)) {
						Toast.makeText(this, "请输入发票类型",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (StringUtil.isNull(content)) {
						Toast.makeText(this, "请输入发票内容",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (StringUtil.isNull(contacts)) {
						Toast.makeText(this, "请输入发票收货人",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (StringUtil.isNull(tel)) {
						Toast.makeText(this, "请输入发票收货人电话",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (StringUtil.isNull(address)) {
						Toast.makeText(this, "请输入发票收货人地址",
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					// A click made while the previous submit thread is still alive is ignored,
					// which prevents duplicate posts.
					if (submitThread != null && submitThread.isAlive()) {
						return;
					}
					submitThread = new SubmitThread();
					submitThread.start();
				} else {
					Toast.makeText(this, "请先登录",
							Toast.LENGTH_SHORT).show();
				}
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
		// Only sets InitThread's stop flag. A request already under way still finishes and may
		// still send its message. SubmitThread is not stopped here.
		if (initThread != null) {
			initThread.close();
		}
	}
	
	
	/**
	 * The handler is created while the activity object is being built on the UI thread, so
	 * handleMessage runs there. This is how InitThread's result reaches the views safely.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {// 处理消息
			switch (msg.what) {// 获得消息中的常量
				case 0:
					System.out.println("主线程修改UI");
					// The amount is shown with the currency unit appended.
					tv_money.setText(object.getMoney()+ "元");
					tv_month.setText(object.getMonth());
					// Status codes 0 to 3 map to four labels. Any other value, for example 5,
					// leaves tv_status unchanged, and a null status would fail on equals.
					if(object.getStatus().equals(0)){
						tv_status.setText("未到期");
					}else if(object.getStatus().equals(1)){
						tv_status.setText("未领取");
					}else if(object.getStatus().equals(2)){
						tv_status.setText("已领取");
					}else if(object.getStatus().equals(3)){
						tv_status.setText("已驳回");
					}
					// The content field is prefilled with fixed text, replacing what it held; the
					// user can still edit it before submitting.
					et_content.setText("广告费用");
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

				// The third constructor argument is passed as null; the token id, user id and
				// token value come from the stored preferences.
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				
				// The record id from the intent is sent with the token fields as GET parameters.
				params.put("id", object_id);
				
				String jsonData = HttpUtils.submitGet(getResources()
						.getString(R.string.url_invoiceAddSelect), params);
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if (result.equals("ok")) {
						Message msg = new Message();
						
						// The "object" value is read as a string and then mapped onto Invoice by
						// Gson.
						String object_Str = jsonObject.getString("object");  
						Gson gson = new Gson();
						object = gson.fromJson(object_Str, Invoice.class);
						
						// what = 0 selects the handler branch that fills the views.
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any failure, such as bad JSON, a missing key or a Gson error, only prints a
					// stack trace, and the header views stay empty.
					e.printStackTrace();
				}
				// Ends the loop after this one pass, so each thread start sends a single request.
				close();
			}
		}
		public void close() {
			System.out.println("关闭线程 close()");
			this.stop = true;
		}
	}
	

	private class SubmitThread extends Thread {
		private boolean stop = false;
		@Override
		public void run() {
			while (!stop) {
				System.out.println("请求提交");
				SharedPreferences userSP = getSharedPreferences("user",MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");

				// All eight fields are read from the views on this background thread, including
				// remark and zip code, which onClick does not validate.
				String header = et_header.getText().toString();
				String stype = et_stype.getText().toString();
				String content = et_content.getText().toString();
				String remark = et_remark.getText().toString();
				String contacts = et_contacts.getText().toString();
				String tel = et_tel.getText().toString();
				String address = et_address.getText().toString();
				String zipcode = et_zipcode.getText().toString();
				
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("user_id", sp_user_id + "");
				params.put("token_id", sp_user_token_id + "");
				params.put("token_value", sp_user_token_value);
				params.put("id", object_id + "");
				
				params.put("header", header);
				params.put("stype", stype);
				params.put("content", content);
				params.put("remark", remark);
				params.put("contacts", contacts);
				params.put("tel", tel);
				params.put("address", address);
				params.put("zipcode", zipcode);
				
				// Sent as a UTF-8 POST form to the invoiceAdd address resource.
				String jsonData = HttpUtils.submitPost(  
						getResources().getString(R.string.url_invoiceAdd),  
						params, "utf-8"); 
				
				System.out.println("jsonData="+jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if(result.equals("ok")){
						// On success invoiceList is started straight from this thread. This screen
						// is not finished, so it stays on the back stack.
						Intent intent = new Intent(invoiceAdd.this, invoiceList.class);
						startActivity(intent);
					}else{
						final String msg = jsonObject.getString("msg");
						invoiceAdd.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(invoiceAdd.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or that has no "result", only prints a stack
					// trace, and the user gets no feedback.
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
