/*
 * Shows the red packet type and prize text that the list screen passes as the "stype" and "money"
 * extras. It offers one button to go back and one to return to the home screen.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvator.R;
import com.ralvator.tool.AppManager;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.HomeActivity;

/**
 * 红包结果页
 * 
 */

@SuppressLint("NewApi")
public class userRemoveResult extends SwipeBackActivity implements View.OnClickListener{
	private Button back_btn;
	private RelativeLayout refresh_redbtn;
	private TextView tv_stype;
	private TextView tv_money;
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.pc_red_sign_result);
		
		refresh_redbtn=(RelativeLayout) findViewById(R.id.refresh_redbtn);
		refresh_redbtn.setOnClickListener(this);
		
		tv_stype=(TextView) findViewById(R.id.tv_stype);
		tv_money=(TextView) findViewById(R.id.tv_money);
		
		back_btn = (Button) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		// 显示红包类型和金额-start
		Intent intent = getIntent();
		// Both extras are read as strings, matching the list screen, which puts them as text.
		if (intent != null) {
			String stype = intent.getStringExtra("stype");
			tv_stype.setText(stype);
			
			String money = intent.getStringExtra("money");
			tv_money.setText(money);
		}
		// 显示红包类型和金额-end
		
	}
	
	//点击触发动作
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn: //返回按钮 
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		// Asks AppManager to finish the activities it tracks before starting HomeActivity.
		case R.id.refresh_redbtn: //回到主页
			Intent intent = new Intent(userRemoveResult.this, HomeActivity.class);
			// 关闭所有的activity
			AppManager.getInstance().killAllActivity();
			// 跳到主页
			startActivity(intent);
			
			break;
		// Unlike refresh_redbtn, this path starts HomeActivity without asking AppManager to finish
		// other activities.
		case R.id.bt_remove_open: //回到主页
			
			Intent intent_to = new Intent(userRemoveResult.this, HomeActivity.class);
			// 跳到主页
			startActivity(intent_to);
			
			break;
		default:
			break;
		}
	}

}
