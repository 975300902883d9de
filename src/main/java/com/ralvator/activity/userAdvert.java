/*
 * Menu screen for the advertising features. Each of five rows opens its own activity, sliding in
 * from the right while this screen stays put, and the back button closes the screen with a slide
 * to the right. All six views send their clicks to the one onClick, which chooses the action by
 * view id.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralvator.R;
import com.ralvator.tool.SwipeBackActivity;

public class userAdvert extends SwipeBackActivity implements View.OnClickListener{
	private View lay_advertAdd;
	private View lay_pushAdd;
	private View lay_advertList;
	private View lay_pushList;
	private View lay_invoiceList;
	private Button bakbtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_advert);
		
		bakbtn = (Button)findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		
		// Each row is looked up as a plain View, so any layout type can serve as a clickable row.
		lay_advertAdd = findViewById(R.id.lay_advertAdd);
		lay_advertAdd.setOnClickListener(this);
		lay_pushAdd = findViewById(R.id.lay_pushAdd);
		lay_pushAdd.setOnClickListener(this);
		lay_advertList = findViewById(R.id.lay_advertList);
		lay_advertList.setOnClickListener(this);
		lay_pushList = findViewById(R.id.lay_pushList);
		lay_pushList.setOnClickListener(this);
		lay_invoiceList = findViewById(R.id.lay_invoiceList);
		lay_invoiceList.setOnClickListener(this);
	}
	
	/**
	 * overridePendingTransition is called right after startActivity or finish so the given
	 * animations replace the default transition for that change; an id not listed does nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.back_btn: 
			finish();
			overridePendingTransition(0,R.anim.base_slide_right_out);
			break;
		case R.id.lay_advertAdd: 
			intent = new Intent(this,advertAdd.class); 
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);  
			break;
		case R.id.lay_pushAdd: 
			intent = new Intent(this,pushAdd.class); 
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);  
			break;
		case R.id.lay_advertList: 
			intent = new Intent(this,advertList.class); 
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);  
			break;
		case R.id.lay_pushList: 
			intent = new Intent(this,pushList.class); 
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);  
			break;
		case R.id.lay_invoiceList: 
			intent = new Intent(this,invoiceList.class); 
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);  
			break;
		}
	}
}
