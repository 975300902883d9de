/*
 * Shows the points text passed in the "money" extra by the red packet open screen and offers a way
 * back to the home screen. The refresh button closes every activity AppManager tracks, then starts
 * HomeActivity.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvator.R;
import com.ralvator.tool.AppManager;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.HomeActivity;

@SuppressLint("NewApi")
public class pcRedSignResult extends SwipeBackActivity implements android.view.View.OnClickListener {
		
	private RelativeLayout refresh_redbtn;//刷新按钮
	
	private TextView tv_money=null;
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		
		setContentView(R.layout.pc_red_sign_result);
		
		refresh_redbtn=(RelativeLayout) findViewById(R.id.refresh_redbtn);
		refresh_redbtn.setOnClickListener(this);
		tv_money=(TextView) findViewById(R.id.tv_money);
		Intent intent =getIntent();
		if (intent!=null) {
			
			// Null when the extra is missing, which leaves the text view empty.
			String money=intent.getStringExtra("money");
			
			tv_money.setText(money);
		}
	}
	


	//实现 OnClickListener 接口 ，重写 onClick方法
	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {

	
		
		case R.id.refresh_redbtn: 
			it = new Intent(pcRedSignResult.this,HomeActivity.class);
			// Killing the tracked activities first means Back from home does not return to the red
			// packet screens.
			AppManager.getInstance().killAllActivity();
 			startActivity(it);
			break;
		case R.id.bt_remove_open: 
			it = new Intent(pcRedSignResult.this,HomeActivity.class);
 			startActivity(it);
			break;
		
		default:
			break;
		}
	}

}
