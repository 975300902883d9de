/*
 * Confirmation screen shown after a picture save succeeds; it reuses the bind-email result layout,
 * hides its task button and retitles it. Both remaining buttons call AppManager's killAllActivity
 * and then open HomeActivity, one of them passing tabmark "tab_personal".
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvator.R;
import com.ralvator.tool.AppManager;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.HomeActivity;

@SuppressLint("NewApi")
public class userPicResult  extends SwipeBackActivity implements View.OnClickListener{

	private Button bt_taskRed; //设置隐藏，不展示出来
	private Button bt_userIndex;
	private Button bt_index; 
	private TextView tv_title;
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.bind_email_result);
		
		bt_taskRed = (Button) findViewById(R.id.bt_taskRed);
		// Hidden so only the two home buttons can be used.
		bt_taskRed.setVisibility(View.GONE);
		
		bt_userIndex = (Button) findViewById(R.id.bt_userIndex);
		bt_userIndex.setOnClickListener(this);
		
		bt_index = (Button) findViewById(R.id.bt_index);
		bt_index.setOnClickListener(this);
		
		tv_title =(TextView)findViewById(R.id.tv_title);
		tv_title.setText("头像保存成功！");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
		
			case R.id.bt_userIndex:
				intent = new Intent(this,HomeActivity.class);
				// Tells HomeActivity which tab to open.
				intent.putExtra("tabmark","tab_personal");
				// The tracked activities are killed before the new HomeActivity starts.
				AppManager.getInstance().killAllActivity();
				startActivity(intent);
			break;
			case R.id.bt_index:
				intent = new Intent(this,HomeActivity.class);
				AppManager.getInstance().killAllActivity();
				startActivity(intent);
			break;
		}	
	}
}
