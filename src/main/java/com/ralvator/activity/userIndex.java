/*
 * Shows the user's home screen and keeps its profile fields in line with the server. onCreate
 * binds the views and starts InitThread, and each onResume starts a ResumeThread. Each thread
 * reads the saved user id and token from the "user" preferences and sends one GET to the
 * user-index URL. It stores any returned user in AppContext and posts a code to the handler, which
 * updates the views on the main thread. Clicks open a target screen only when a login user is
 * present, and otherwise open the login screen.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.Token;
import com.ralvator.model.User;
import com.ralvator.tool.CircleTransform;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户主界面,不需要登录即可以进入
 */
public class userIndex extends BaseActivity implements OnClickListener {

	/**
	 * Code 80 clears the stored login user in the handler, so the screen asks for a manual
	 * login again.
	 */
	private static final int ACTIVITY_RESUME_NO = 80;// 界面重来需要手动登录
	/**
	 * Code 81 fills the profile views from AppContext's login user, when it is not null, and sets
	 * the account label to the profile text.
	 */
	private static final int ACTIVITY_RESUME_OK = 81;// 界面重来不需要手动登录

	/**
	 * Created and started once in onCreate; its message codes 10 and 11 differ from ResumeThread's
	 * so the handler can tell the two apart.
	 */
	private InitThread initThread;// 初始化
	/**
	 * Replaced by a new thread on every onResume.
	 */
	private ResumeThread resumeThread;// 带token数据访问
	/**
	 * Time of the last back press in milliseconds. It starts at 0, so the first press always gets
	 * the toast, because the current time minus 0 is far above 1000.
	 */
	private long mExitTime;
	private static final int REFRESH_COMPLETE = 0X110;


	private RelativeLayout lay_acount;
	private RelativeLayout lay_user_red;
	private RelativeLayout lay_user_money;
	private RelativeLayout lay_user_score;
	private RelativeLayout lay_advert;
	private RelativeLayout lay_recharge;
	private RelativeLayout lay_withdraw;
	private RelativeLayout lay_vip, lay_helpb;
	

	private ImageView iv_idUrl;
	private ImageView iv_vipImg;
	private TextView tv_vipTime;
	public TextView tv_loginName = null;
	private Button bt_help;
	private TextView tv_nickName;// 昵称
	private TextView tv_money;// 零钱
	private TextView tv_score;// 积分
	private TextView tv_acount;// 立即登录
	
	/**
	 * Written by InitThread from the response's "androidCright" field on a background thread, and
	 * read on the main thread when bt_help is clicked. It stays null until that response has been
	 * parsed.
	 */
	private String androidCright;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTIVITY_RESUME_OK:
				System.out.println("刷新用户数据");
				
				if(AppContext.getLoginUser()!=null){
					tv_acount.setText("个人资料");
					tv_nickName.setText(AppContext.getLoginUser().getNickName());
					tv_money.setText(""+AppContext.getLoginUser().getMoney());
					tv_score.setText(""+AppContext.getLoginUser().getScore());
					// getGrade() is compared with equals(2), so grade 2 shows the VIP icon and any
					// other value shows the not-a-member text.
					if(AppContext.getLoginUser().getGrade().equals(2)){
						iv_vipImg.setVisibility(View.VISIBLE);
						if(StringUtil.isNotNull(AppContext.getLoginUser().getVipTime())){
							// Keeps the first ten characters of the VIP time; a non-empty value
							// shorter than ten characters throws StringIndexOutOfBoundsException
							// here.
							tv_vipTime.setText("会员到期："+AppContext.getLoginUser().getVipTime().substring(0, 10));
						}
					}else{
						tv_vipTime.setText("您还不是会员") ;
					}
					System.out.println("IdUrl="+AppContext.getLoginUser().getIdUrl());
					if(StringUtil.isNotNull(AppContext.getLoginUser().getIdUrl())){
						// A value starting with "http" is loaded as it is. Any other value is
						// treated as a path and appended to the R.string.url base, for example
						// base plus "/img/a.jpg".
						if(AppContext.getLoginUser().getIdUrl().startsWith("http")){
							
							Picasso.with(userIndex.this)
							.load(AppContext.getLoginUser().getIdUrl())
							.transform(new CircleTransform())
							.into(iv_idUrl);
							
						}else{
							
							Picasso.with(userIndex.this)
							.load(getResources().getString(R.string.url)+AppContext.getLoginUser().getIdUrl())
							.transform(new CircleTransform())
							.into(iv_idUrl);
							
						}
					}
				}
				
				break;
			// Sent by ResumeThread when the result is not "ok". It drops the stored user, so every
			// click handler then routes to the login screen.
			case ACTIVITY_RESUME_NO:
				AppContext.setLoginUser(null);
				tv_acount.setText("亲，快去登录吧！");
				break;
			// Sent by InitThread when the result is not "ok". It opens the login screen at once,
			// instead of only clearing the user as code 80 does.
			case 10:
				// 提示手动登录
				tv_acount.setText("亲，快去登录吧！");
				Intent intent_userlogin = new Intent(userIndex.this,userLogin.class);
				startActivity(intent_userlogin);
				break;
			// Same view refresh as code 81, except that tv_acount keeps its current text.
			case 11:
				System.out.println("主线程修改UI");
				
				if(AppContext.getLoginUser()!=null){
					tv_nickName.setText(AppContext.getLoginUser().getNickName());
					tv_money.setText(""+AppContext.getLoginUser().getMoney());
					tv_score.setText(""+AppContext.getLoginUser().getScore());
					if(AppContext.getLoginUser().getGrade().equals(2)){
						iv_vipImg.setVisibility(View.VISIBLE);
						if(StringUtil.isNotNull(AppContext.getLoginUser().getVipTime())){
							tv_vipTime.setText("会员到期："+AppContext.getLoginUser().getVipTime().substring(0, 10));
						}
					}else{
						tv_vipTime.setText("您还不是会员") ;
					}
					System.out.println("IdUrl="+AppContext.getLoginUser().getIdUrl());
					if(StringUtil.isNotNull(AppContext.getLoginUser().getIdUrl())){
						if(AppContext.getLoginUser().getIdUrl().startsWith("http")){
							
							Picasso.with(userIndex.this)
							.load(AppContext.getLoginUser().getIdUrl())
							.transform(new CircleTransform())
							.into(iv_idUrl);
							
						}else{
							
							Picasso.with(userIndex.this)
							.load(getResources().getString(R.string.url)+AppContext.getLoginUser().getIdUrl())
							.transform(new CircleTransform())
							.into(iv_idUrl);
							
						}
					}
					
				}
				
				break;
			
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Requiring a repeat count of 0 ignores the repeats sent while the back key is held down,
		// so holding it cannot count as the second press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	public void exit() {
		// Example: a first press at time t shows the toast and records t. A second press at t+800
		// gives 800, which is not above 1000, so the activity finishes and the process exits. A
		// second press at t+1500 shows the toast again and records the new time.
		if ((System.currentTimeMillis() - mExitTime) > 1000) {
			Toast.makeText(this, "再返回一次将退出溦溦红包", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();

		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_index);

		iv_idUrl = (ImageView) findViewById(R.id.iv_idUrl);
		iv_idUrl.setOnClickListener(this);
		lay_acount = (RelativeLayout) findViewById(R.id.lay_acount);

		lay_user_red = (RelativeLayout) findViewById(R.id.lay_user_red);
		lay_user_red.setOnClickListener(this);
		lay_user_money = (RelativeLayout) findViewById(R.id.lay_user_money);
		lay_user_money.setOnClickListener(this);
		lay_user_score = (RelativeLayout) findViewById(R.id.lay_user_score);
		lay_user_score.setOnClickListener(this);
		lay_advert = (RelativeLayout) findViewById(R.id.lay_advert);
		lay_advert.setOnClickListener(this);
		lay_recharge = (RelativeLayout) findViewById(R.id.lay_recharge);
		lay_recharge.setOnClickListener(this);
		lay_withdraw = (RelativeLayout) findViewById(R.id.lay_withdraw);
		lay_withdraw.setOnClickListener(this);
		lay_vip = (RelativeLayout) findViewById(R.id.lay_vip);
		lay_vip.setOnClickListener(this);
		lay_helpb = (RelativeLayout) findViewById(R.id.lay_helpb);
		lay_helpb.setOnClickListener(this);
		
		iv_vipImg=(ImageView)findViewById(R.id.iv_vipImg);
		// Hidden until a handler refresh sees grade 2. The not-member branch never hides it again.
		iv_vipImg.setVisibility(View.GONE);
		tv_vipTime = (TextView)findViewById(R.id.tv_vipTime);
		bt_help=(Button)findViewById(R.id.bt_help);
		bt_help.setOnClickListener(this);

		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_acount = (TextView) findViewById(R.id.tv_acount);
		tv_acount.setOnClickListener(this);

		// Started only after every view is bound, because the handler codes it posts write
		// straight to those views.
		initThread = new InitThread();
		initThread.start();

	}

	@Override
	protected void onResume() {
		System.out.println("userIndexActivity onResume()");
		// onResume also runs right after onCreate, so the first display sends two requests: one
		// from InitThread and one from this thread.
		resumeThread = new ResumeThread();
		resumeThread.start();
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("userIndexActivity 结束 关闭线程");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initView() {

	}

	@Override
	public void onClick(View v) {

		// Each branch below follows the same rule: with no login user in AppContext the click
		// opens userLogin, and otherwise it opens that row's screen, sliding in from the right.
		switch (v.getId()) {

		case R.id.back_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.lay_vip:
			Intent intent_lay_vip = null;
			if (AppContext.getLoginUser() == null) {
				intent_lay_vip = new Intent(this, userLogin.class);
			} else {
				intent_lay_vip = new Intent(this, vip.class);
			}
			startActivity(intent_lay_vip);
			overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
			break;
		case R.id.bt_help:
			Intent intent_bt_help = null;
			if (AppContext.getLoginUser() == null) {
				intent_bt_help = new Intent(this, userLogin.class);
			} else {
				intent_bt_help = new Intent(this, userAcount.class);
				// Passes whatever InitThread has stored so far, which is null if its response has
				// not arrived or did not contain the field.
				intent_bt_help.putExtra("androidCright", androidCright) ;
			}
			startActivity(intent_bt_help);
			overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
			break;
		case R.id.iv_idUrl:
			Intent intent_iv_idUrl= null;
			if (AppContext.getLoginUser() == null) {
				intent_iv_idUrl = new Intent(this, userLogin.class);
			} else {
				intent_iv_idUrl = new Intent(this, userPic.class);
			}
			startActivity(intent_iv_idUrl);
			overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
			break;
		case R.id.tv_acount:
			Intent intent_tv_acount;
			if (AppContext.getLoginUser() == null) {
				intent_tv_acount = new Intent(this, userLogin.class);
			} else {
				intent_tv_acount = new Intent(this, userInfo.class);
			}
			startActivity(intent_tv_acount);
			overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
			break;
		case R.id.lay_user_money:
			Intent intent_money;
			if (AppContext.getLoginUser() == null) {
				intent_money = new Intent(this, userLogin.class);
			} else {
				intent_money = new Intent(this, userConsumeList.class);
			}
			startActivity(intent_money);
			overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
			break;
		case R.id.lay_user_score:
			Intent intent_score;
			if (AppContext.getLoginUser() == null) {
				intent_score = new Intent(this, userLogin.class);
			} else {
				intent_score = new Intent(this, userScoreList.class);
			}
			startActivity(intent_score);
			overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
			break;

		case R.id.lay_advert:
			Intent intent_advert;
			if (AppContext.getLoginUser() == null) {
				intent_advert = new Intent(this, userLogin.class);
			} else {
				intent_advert = new Intent(this, userAdvert.class);
			}
			startActivity(intent_advert);
			overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
			break;

		case R.id.lay_user_red:
			Intent intent_red;
			if (AppContext.getLoginUser() == null) {
				intent_red = new Intent(this, userLogin.class);
			} else {
				intent_red = new Intent(this, userRed.class);
			}
			startActivity(intent_red);
			overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
			break;

		case R.id.lay_recharge:
			Intent intent_recharge;
			if (AppContext.getLoginUser() == null) {
				intent_recharge = new Intent(this, userLogin.class);
			} else {
				intent_recharge = new Intent(this, recharge.class);
			}
			startActivity(intent_recharge);
			overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
			break;
		case R.id.lay_withdraw:
			Intent intent_withdraw;
			if (AppContext.getLoginUser() == null) {
				intent_withdraw = new Intent(this, userLogin.class);
			} else {
				intent_withdraw= new Intent(this, withdraw.class);
			}
			startActivity(intent_withdraw);
			overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
			break;
		case R.id.lay_helpb:
			Intent intent_lay_helpb;
			if (AppContext.getLoginUser() == null) {
				intent_lay_helpb = new Intent(this, userLogin.class);
			} else {
				intent_lay_helpb= new Intent(this, help.class);
			}
			startActivity(intent_lay_helpb);
			overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
			break;

		}

	}

	/**
	 * Runs a single request and stops, because close() at the end of the loop body sets stop even
	 * when parsing throws.
	 */
	private class InitThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			while (!stop) {

				SharedPreferences userSP = getSharedPreferences("user",
						MODE_PRIVATE);
				// Defaults of 0 and "" are used when nothing has been saved, and the request is
				// still sent with those values.
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP
						.getString("user_token_value", "");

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
				// 发送请求
				String jsonData = HttpUtils.submitGet(getResources().getString(
						R.string.url_user_index), params);

				System.out.println("jsonData=" + jsonData);

				try {
					// A null or non-JSON reply, or a reply without "result", throws here. The
					// catch only prints the error, so no message is sent and the views keep their
					// last state.
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					Message msg = new Message();
					if (result.equals("ok")) {

						Gson gson = new Gson();
						String loginUser_Str = jsonObject.getString("loginUser");
						User loginUser = gson.fromJson(loginUser_Str, User.class);
						// The stored user is replaced only when the reply holds a user with a
						// non-empty id. Code 11 is still sent otherwise, and the handler then
						// shows the previous user, if any.
						if (loginUser != null
								&& StringUtil.isNotNull(loginUser.getId())) {
							AppContext.setLoginUser(loginUser);
						}
						
						// Read only on the "ok" path; a missing field throws, which also skips
						// sending code 11.
						androidCright=jsonObject.getString("androidCright");
						
						msg.what = 11;
					} else {
						msg.what = 10;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

				close();
			}
		}

		/**
		 * The flag is only checked at the top of the loop, so calling this from another thread
		 * cannot interrupt a request already in progress.
		 */
		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}

	/**
	 * Sends the same request as InitThread but with codes 81 and 80. A rejected token clears the
	 * stored user instead of opening the login screen, and androidCright is not read.
	 */
	private class ResumeThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			while (!stop) {

				SharedPreferences userSP = getSharedPreferences("user",
						MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP
						.getString("user_token_value", "");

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
				// 发送请求
				String jsonData = HttpUtils.submitGet(getResources().getString(
						R.string.url_user_index), params);

				System.out.println("jsonData=" + jsonData);

				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					Message msg = new Message();
					if (result.equals("ok")) {

						Gson gson = new Gson();
						String loginUser_Str = jsonObject.getString("loginUser");
						User loginUser = gson.fromJson(loginUser_Str, User.class);
						if (loginUser != null
								&& StringUtil.isNotNull(loginUser.getId())) {
							// As in InitThread, a reply without a user id keeps the previous login
							// user, while code 81 still refreshes the views from it.
							AppContext.setLoginUser(loginUser);
						}
						msg.what = ACTIVITY_RESUME_OK;
					} else {
						msg.what = ACTIVITY_RESUME_NO;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Ends the loop after one pass, so each onResume produces at most one request and
				// one handler message.
				close();
			}
		}

		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}

}
