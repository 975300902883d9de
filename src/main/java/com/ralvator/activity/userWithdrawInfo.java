/*
 * Loads one withdrawal record, chosen by the "id" extra of the starting Intent, and shows its
 * fields. onCreate binds the views and, when the id is non-zero, starts InitThread. That thread
 * sends the id with the stored user credentials, parses the "withdraw" object of an "ok" reply
 * into the static withdraw field and posts message 0. The handler then fills the text views on the
 * main thread and hides the rows that do not apply to the withdrawal method. onPause sets the
 * thread's stop flag.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvator.R;
import com.ralvator.model.Token;
import com.ralvator.model.Withdraw;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @ClassName: userWithdrawInfo
 * @Description: 用户提现详情
 * 
 */
public class userWithdrawInfo extends BaseActivity implements View.OnClickListener {

	private Button bakbtn;
	private InitThread initThread;
	/**
	 * Written by InitThread before it posts message 0 and read only by the handler after that
	 * message arrives, so it is set whenever the handler reads it.
	 */
	private static Withdraw withdraw;
	/**
	 * Taken from the Intent in onCreate and sent as the "id" request parameter; 0 means no record
	 * was given.
	 */
	private static Integer withdraw_id = null;
	private TextView tv_tradeNo = null;					// 交易号
	private TextView tv_userName = null;				// 用户名
	private TextView tv_money = null;					// 提现金额
	private TextView tv_poundage = null;				// 手续费
	private TextView tv_stype = null;					// 提现方式
	private TextView tv_bank = null;					// 提现银行
	private TextView tv_number = null;					// 提现卡号
	private TextView tv_zfb = null;						// 支付宝
	private TextView tv_name = null;					// 提现姓名
	private TextView tv_addTime = null;					// 申请时间
	private TextView tv_examineStatus = null;			// 申请状态
	private TextView tv_handleTime = null;				// 处理时间

	private RelativeLayout lay_zfb;
	private RelativeLayout lay_bank;
	private RelativeLayout lay_number;
		  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_withdraw_info);
		
		tv_tradeNo = (TextView)findViewById(R.id.tv_tradeNo);
		tv_userName = (TextView)findViewById(R.id.tv_userName);
		tv_money = (TextView)findViewById(R.id.tv_money);
		tv_poundage = (TextView)findViewById(R.id.tv_poundage);
		tv_stype = (TextView)findViewById(R.id.tv_stype);
		tv_bank = (TextView)findViewById(R.id.tv_bank);
		tv_number = (TextView)findViewById(R.id.tv_number);
		tv_zfb = (TextView)findViewById(R.id.tv_zfb);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_addTime = (TextView)findViewById(R.id.tv_addTime);
		tv_examineStatus = (TextView)findViewById(R.id.tv_examineStatus);
		tv_handleTime = (TextView)findViewById(R.id.tv_handleTime);
		
		lay_zfb = (RelativeLayout) findViewById(R.id.lay_zfb);
		lay_bank = (RelativeLayout) findViewById(R.id.lay_bank);
		lay_number = (RelativeLayout) findViewById(R.id.lay_number);
		
		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		
		Intent intent = getIntent();
		if(intent!=null){
			// 从Intent中读取提现标识
			withdraw_id = intent.getIntExtra("id", 0);
			System.out.println("withdraw_id="+withdraw_id);

			if(!withdraw_id.equals(0)){
				// 加载数据
				initThread = new InitThread();
				initThread.start();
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
		default:
			break;
		}
	}
	
	/**
	 * 提现详情线程
	 * @ClassName: InitThread
	 *
	 */
	private class InitThread extends Thread {
		private boolean stop = false;
		@Override
		public void run() {
			super.run();
			// close() at the end of the pass stops the loop, so one request is made. A reply other
			// than "ok", or one that fails to parse, posts nothing and the screen stays unfilled.
			while (!stop) {
		    	// 从缓存中读取当前用户
		    	SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
		    	Integer sp_user_id = userSP.getInt("user_id", 0);
		    	Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
		    	String sp_user_token_value = userSP.getString("user_token_value", "");
		    	System.out.println("sp_user_id="+sp_user_id);
		    	System.out.println("sp_user_token_id="+sp_user_token_id);
		    	
		    	Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
		    	Map<String,Object> params = new HashMap<String,Object>();
		    	if(token!=null){
		    		params.put("user_id",token.getUserid());
		    		params.put("token_id",token.getId());
		    		params.put("token_value", token.getToken());
		    	}
		    	params.put("id", withdraw_id);
		    	
				String jsonData = HttpUtils.submitGet(userWithdrawInfo.this.getResources().getString(
						R.string.url_user_withdrawInfo), params);
				System.out.println("jsonData="+jsonData);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if(result.equals("ok")){
						Message msg = new Message();
						String withdraw_Str = jsonObject.getString("withdraw");
						
						Gson gson = new Gson();
						// Gson fills Withdraw from the JSON fields of the "withdraw" object,
						// matching them by field name.
						withdraw = gson.fromJson(withdraw_Str, Withdraw.class);

						msg.what=0;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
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
	
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			msg.getData();

			switch (msg.what) {
			case 0:
				System.out.println("主线程修改UI");
				// Runs on the main thread because handler was created there during activity
				// construction, which lets it set view text directly.
				tv_tradeNo.setText(withdraw.getTradeNo());
				tv_userName.setText(withdraw.getUserName());
				tv_money.setText(withdraw.getMoney()+"元");
				tv_poundage.setText(withdraw.getPoundage()+"元");
				
				if(StringUtil.isNotNull(withdraw.getStype())){
					// 提现方式为 支付宝
					if(withdraw.getStype().equals(1)){
						lay_bank.setVisibility(View.GONE);
						lay_number.setVisibility(View.GONE);
						tv_stype.setText("支付宝");
						tv_zfb.setText(withdraw.getZfb());
					// 提现方式为 银行卡
					}else if(withdraw.getStype().equals(2)){
						lay_zfb.setVisibility(View.GONE);
						tv_stype.setText("银行卡");
						tv_bank.setText(withdraw.getBank());
						tv_number.setText(withdraw.getNumber());
					}
				}
				tv_name.setText(withdraw.getName());
				// Only the first 19 characters of addTime are shown, so it must be at least 19
				// long or substring throws on the main thread.
				tv_addTime.setText(withdraw.getAddTime().substring(0, 19));
				
				if(StringUtil.isNotNull(withdraw.getExamineStatus())){		// 审核状态
					// Statuses 0 to 3 map to four labels; any other value leaves tv_examineStatus
					// with its layout text.
					if(withdraw.getExamineStatus().equals(0)){
						tv_examineStatus.setText("未提交");
					}else if(withdraw.getExamineStatus().equals(1)){
						tv_examineStatus.setText("办理中");
					}else if(withdraw.getExamineStatus().equals(2)){
						tv_examineStatus.setText("办理失败");
					}else if(withdraw.getExamineStatus().equals(3)){
						tv_examineStatus.setText("办理成功");
					}
				}
				// Handle time is cut to 19 characters only when present; otherwise tv_handleTime
				// keeps its layout text.
				if(StringUtil.isNotNull(withdraw.getHandleTime())){
					tv_handleTime.setText(withdraw.getHandleTime().substring(0, 19));
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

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
		// 没有提现标识时不会创建线程
		if (initThread != null) {
			// close() only sets the stop flag and does not interrupt a request already under way,
			// which can still post its message after the pause.
			initThread.close();
		}
	}
}
