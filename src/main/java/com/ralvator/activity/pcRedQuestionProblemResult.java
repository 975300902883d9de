/*
 * Shows the amount won, read with the packet's nickname and name from the intent extras. The first
 * press of the back key only opens an information dialog, and the refresh button closes every
 * activity through AppManager and opens HomeActivity on its index tab. Either share view shares
 * the nickname.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.tool.AppManager;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.HomeActivity;

@SuppressLint("NewApi")
public class pcRedQuestionProblemResult extends SwipeBackActivity implements
		android.view.View.OnClickListener {
	private TextView tv_money = null;
	private TextView tv_nickName;
	private TextView tv_name;
	private View refresh_redbtn;
	/**
	 * Kept in a field because the share buttons need it after onCreate.
	 */
	private String nickName;

	private ImageView sharebtn;
	private TextView tv_sharebtn;
	
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.pc_red_question_problem_result);
		sharebtn=(ImageView)findViewById(R.id.sharebtn);
		sharebtn.setOnClickListener(this);
		
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_name = (TextView) findViewById(R.id.tv_name);
		
		refresh_redbtn = findViewById(R.id.refresh_redbtn);
		refresh_redbtn.setOnClickListener(this);
		tv_sharebtn=(TextView)findViewById(R.id.tv_sharebtn);
		tv_sharebtn.setOnClickListener(this);
		
		Intent intent = getIntent();
		if (intent != null) {
			nickName=intent.getStringExtra("nickName");
			String name = intent.getStringExtra("name");
			String money = intent.getStringExtra("money");
			// A missing extra is concatenated as the text "null".
			tv_money.setText(money + "元");
			tv_nickName.setText("【" + nickName + "】");
			tv_name.setText(name + "问卷红包");
		}
	}

	/**
	 * Only the first event of a back press is taken and consumed; repeat events from a held key
	 * fall through to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			ShowConfirmdiog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Its only button just dismisses the dialog, so the back key never finishes this screen.
	 */
	public void ShowConfirmdiog() {
		new AlertDialog.Builder(this)
				.setTitle("请点击继续抢红包!")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("好的",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_redbtn:
			// The intent is built before killAllActivity runs; "tab_index" picks the tab
			// HomeActivity opens on.
			Intent intent = new Intent(pcRedQuestionProblemResult.this,
					HomeActivity.class);
			intent.putExtra("tabmark", "tab_index");
			//清除全部
			AppManager.getInstance().killAllActivity();
			//前往首页
			startActivity(intent);
			break;
		case R.id.sharebtn:
		// Both share views fall through to the same share call.
		case R.id.tv_sharebtn:
			AppContext.showShare(this, 2, nickName, "问卷红包");
			break;
		default:
			break;
		}

	}

}
