/*
 * Shows one help article: the launching intent supplies an id and a title, the title goes into the
 * header text view, and the web view loads an address built from a string resource plus "?id=" and
 * that id. The back button finishes the screen with a slide-out animation, and the resume and
 * pause overrides only log.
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

public class helpInfo extends SwipeBackActivity implements View.OnClickListener {

	
	public TextView tv_help_info_title = null;
	public WebView wv_help_info = null;
	private Button bakbtn;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_info);

		tv_help_info_title = (TextView) findViewById(R.id.tv_help_info_title);
		wv_help_info = (WebView) findViewById(R.id.wv_help_info);
		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			// getIntExtra returns 0 when no "id" extra was sent, so the page is then requested
			// with id=0; for example, id 7 gives the resource address followed by "?id=7".
			Integer objectid = (Integer) intent.getIntExtra("id", 0);
			String title = intent.getStringExtra("title");
			tv_help_info_title.setText(title);
			String url = this.getResources().getString(R.string.url_help_info) + "?id="+ objectid;
			System.out.println("url=" + url);
			wv_help_info.loadUrl(url);
		}
		
		

	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			// Must follow finish() to replace the default closing transition; 0 means the screen
			// underneath gets no enter animation.
			overridePendingTransition(0,R.anim.base_slide_right_out);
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
	}


	
}
