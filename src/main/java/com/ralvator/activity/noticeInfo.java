/*
 * Shows a notice page in a web view. It takes an id and a title from the launching intent, puts
 * the title in the header, and loads a URL built from a string resource with the id appended as a
 * query parameter. The back button closes the screen with a slide-out animation.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ralvator.R;
import com.ralvator.tool.SwipeBackActivity;

public class noticeInfo extends SwipeBackActivity implements View.OnClickListener{
    /** 关闭按钮 */
	private Button bakbtn;
	/** 标题 */
	public TextView tv_help_info_title = null;
	/** WebView */
	public WebView wv_help_info = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_info);
        tv_help_info_title=(TextView)findViewById(R.id.tv_help_info_title);
        wv_help_info=(WebView)findViewById(R.id.wv_help_info);
		
        //关闭界面
        bakbtn=(Button)findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		
		 Intent intent = getIntent();    //获取已有的intent对象 
		 if(intent!=null){
			 // A missing id extra falls back to 0, so the page is still loaded, with the request
			 // ending in "?id=0".
			 final Integer id=intent.getIntExtra("id", 0);
			 String title=intent.getStringExtra("title");
			 System.out.println("title=========="+title);
			 tv_help_info_title.setText(title);
			 
			 String url=getResources().getString(R.string.url_help_info);
			 // The id is appended as the only query parameter, so id 7 turns the resource URL into
			 // URL?id=7.
			 url=url+"?id="+id;
			 System.out.println("url="+url);
			 
			 wv_help_info.loadUrl(url);
		 }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				// This runs after finish() and replaces the transition: 0 gives no enter
				// animation, and the closing screen slides out to the right.
				overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		}
	}
	
	protected void onResume() {
		System.out.println("userInfoActivity 初始化完毕");
		super.onResume();
	}
	
	protected void onPause() {
		super.onPause();
		System.out.println("userInfoActivity 结束 关闭线程");
	}
}
