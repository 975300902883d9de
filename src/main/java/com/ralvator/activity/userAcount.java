/*
 * Account settings menu that routes taps by view id to other settings screens, a download page, or
 * sign-out. onCreate wires the rows, hides the password row for some login names, and sets the
 * version text from the version passed in the intent. Sign-out clears the stored credentials and
 * the in-memory user, then restarts the app at HomeActivity.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.tool.AppManager;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.HomeActivity;

public class userAcount extends SwipeBackActivity implements View.OnClickListener{

	
	private RelativeLayout lay_userInfo;
	private RelativeLayout lay_userPic;
	private RelativeLayout lay_userReal;
	private RelativeLayout lay_bindEmail;
	private RelativeLayout lay_tradepwd;
	private RelativeLayout lay_password;
	private RelativeLayout lay_address;
	private RelativeLayout lay_cright;
	
	private Button bakbtn;
	
	private TextView tv_cright;
	
	private String androidCright;
	
	private RelativeLayout lay_help_userClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_acount);
		
		lay_userInfo=(RelativeLayout) findViewById(R.id.lay_userInfo);
		lay_userInfo.setOnClickListener(this);
		
		lay_userPic=(RelativeLayout) findViewById(R.id.lay_userPic);
		lay_userPic.setOnClickListener(this);
		
		lay_userReal=(RelativeLayout) findViewById(R.id.lay_userReal);
		lay_userReal.setOnClickListener(this);
		
		lay_bindEmail=(RelativeLayout) findViewById(R.id.lay_bindEmail);
		lay_bindEmail.setOnClickListener(this);
		
		
		lay_tradepwd=(RelativeLayout) findViewById(R.id.lay_tradepwd);
		lay_tradepwd.setOnClickListener(this);
		
		lay_password=(RelativeLayout) findViewById(R.id.lay_password);
		lay_password.setOnClickListener(this);
		
		lay_address=(RelativeLayout) findViewById(R.id.lay_address);
		lay_address.setOnClickListener(this);
		
		lay_cright=(RelativeLayout) findViewById(R.id.lay_cright);
		tv_cright=(TextView)findViewById(R.id.tv_cright);
		
		lay_help_userClose=(RelativeLayout) findViewById(R.id.lay_help_userClose);
		lay_help_userClose.setOnClickListener(this);
		
		
		//返回按钮
		bakbtn=(Button)findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		
		// The null check on getLoginUser() comes first so that nobody being logged in skips the
		// test; a login name containing "vv" hides the password row.
		if(AppContext.getLoginUser() != null && StringUtil.isNotNull(AppContext.getLoginUser().getLoginName())){
			if(AppContext.getLoginUser().getLoginName().contains("vv")){
				lay_password.setVisibility(View.GONE);
			}	
		}
		
		
		// Version name supplied by the caller; when it is absent, tv_cright keeps its layout text
		// and the version row gets no listener.
		androidCright=getIntent().getStringExtra("androidCright");
		if(StringUtil.isNotNull(androidCright)){
			String cright=AppContext.getVersionName(this);
			
			// Equal versions show plain text with no tap action. Otherwise the text adds the
			// offered version and the row becomes tappable, e.g. installed 1.2 and offered 1.3
			// show both numbers.
			if(androidCright.equals(cright)){
				tv_cright.setText("当前版本号"+cright);
				tv_cright.setOnClickListener(null);
			}else{
				tv_cright=(TextView)findViewById(R.id.tv_cright);
				tv_cright.setText("当前版本号"+cright+"  （可更新至"+androidCright+"版本)");
				// The listener goes on the row, lay_cright, which is the id matched in onClick,
				// not on the text view.
				lay_cright.setOnClickListener(this);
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
		case R.id.lay_address:
			Intent intent = new Intent(this, userAddress.class);
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		case R.id.lay_userInfo:
			Intent intent1 = new Intent(this, userInfo.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		case R.id.lay_userPic:
			Intent intent2 = new Intent(this, userPic.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		case R.id.lay_userReal:
			Intent intent3 = new Intent(this, userReal.class);
			startActivity(intent3);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		case R.id.lay_bindEmail:
			Intent intent4 = new Intent(this, bindEmail.class);
			startActivity(intent4);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		case R.id.lay_tradepwd:
			Intent intent5 = new Intent(this, updateTradepwd.class);
			startActivity(intent5);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		case R.id.lay_password:
			Intent intent6 = new Intent(this, updatePwd.class);
			startActivity(intent6);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		// Sends a VIEW intent for the fixed page so whichever app handles that link opens the
		// download page.
		case R.id.lay_cright:
			Intent intent_cright = new Intent();
	        intent_cright.setAction("android.intent.action.VIEW");
	        Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.ralvator#opened");
	        intent_cright.setData(content_url);
	        startActivity(intent_cright);
			break;
		case R.id.lay_help_userClose:
			// Sign-out resets the id, token id and token value to the same defaults the readers
			// use, so other screens read 0 and treat the user as signed out.
			SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
			Integer sp_user_id=userSP.getInt("user_id", 0);
			Integer sp_user_token_id=userSP.getInt("user_token_id", 0);
			
			System.out.println("sp_user_id="+sp_user_id);
			System.out.println("sp_user_token_id="+sp_user_token_id);
			
			SharedPreferences.Editor editor=userSP.edit();
			editor.putInt("user_id", 0);
			editor.putInt("user_token_id", 0);
			editor.putString("user_token_value", "");
			// commit() writes synchronously, so the cleared values are saved before the home
			// screen starts and reads them.
			editor.commit();
			
			// Clears the in-memory user as well, so checks like the one in onCreate see nobody
			// logged in.
			AppContext.setLoginUser(null);
			
			
			runOnUiThread(new  Runnable(){
				public void run(){
					Toast.makeText(userAcount.this, "您已成功退出登录！",Toast.LENGTH_SHORT).show();																
				}
			});
			
			Intent intent_help_userClose = new Intent(this, HomeActivity.class);
			// Finishes the activities tracked by AppManager before starting HomeActivity, so Back
			// cannot return to screens of the signed-out user.
			AppManager.getInstance().killAllActivity();
			startActivity(intent_help_userClose);
			
			break;
					
		}
	}
	
	
		

	
	
}
