/*
 * Lets the user pick one of four kinds of red packet to send and opens the matching screen, or the
 * login screen when AppContext reports no logged-in user. All four layouts share onClick, which
 * starts the chosen activity with a slide-in animation. onKeyDown takes over the back key so that
 * two presses within one second end the app.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.tool.SwipeBackActivity;

/**
 * 
 * 发红包选择
 * 
 *
 */
public class sendRed extends SwipeBackActivity implements View.OnClickListener{
	
	private RelativeLayout lay_cash;
	private RelativeLayout lay_entity;
	private RelativeLayout lay_question;
	private RelativeLayout lay_msg;
		
	private Button bakbtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.send_red);
		

		lay_cash = (RelativeLayout) findViewById(R.id.lay_cash);
		lay_cash.setOnClickListener(this);
		
		lay_entity = (RelativeLayout) findViewById(R.id.lay_entity);
		lay_entity.setOnClickListener(this);

		lay_question = (RelativeLayout) findViewById(R.id.lay_question);
		lay_question.setOnClickListener(this);

		lay_msg =  (RelativeLayout) findViewById(R.id.lay_msg);
		lay_msg.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.lay_cash:
			// Checked at click time rather than in onCreate, so a login made meanwhile is seen on
			// the next tap.
			if(AppContext.getLoginUser()==null){
				intent = new Intent(this, userLogin.class);
			}else{
				intent = new Intent(this, redCash.class);
			}
			startActivity(intent);	
			//添加activity进入时的动画效果
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			
			break;
		case R.id.lay_entity:
			if(AppContext.getLoginUser()==null){
				intent = new Intent(this, userLogin.class);
			}else{
				intent = new Intent(this, redEntity.class);
			}
			startActivity(intent);	
			//添加activity进入时的动画效果
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			
			break;
		case R.id.lay_question:
			if(AppContext.getLoginUser()==null){
				intent = new Intent(this, userLogin.class);
			}else{
				intent = new Intent(this, redQuestion.class);
			}
			startActivity(intent);
			//添加activity进入时的动画效果
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			
			break;
		case R.id.lay_msg:
			if(AppContext.getLoginUser()==null){
				intent = new Intent(this, userLogin.class);
			}else{
				intent = new Intent(this, redMsg.class);
			}
			startActivity(intent);
			//添加activity进入时的动画效果
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			
			break;
		}
	}
	
	/**
	 * Time of the last back press that showed the warning; it starts at 0, so the first press
	 * always warns.
	 */
	private long mExitTime;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean b = false;
		// Only the first event of a held back key counts; key repeats and other keys go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			exit();
			// Returning true consumes the back press, so the default finish does not run.
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	public void exit(){
       // Example: presses at t and t+800 ms end the app; a second press at t+1500 ms only warns
       // again and resets the time.
       if((System.currentTimeMillis() - mExitTime) > 1000){
            Toast.makeText(this, "再返回一次将退出溦溦红包", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();

	    }else {
	    	finish();
	    	// Ends the whole process after finishing this screen, not just this activity.
	    	System.exit(0);
	    }
	}
	    
}
