/*
 * Shows the confirmation after a withdrawal request succeeds, with the amount from the money
 * extra, and offers three ways on: the withdrawal history, the personal tab of HomeActivity, or
 * HomeActivity's default view.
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
public class withdrawResult extends SwipeBackActivity implements
		View.OnClickListener {
	private Button bt_withdrawList, bt_index, bt_userIndex;
	private TextView tv_money;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.setContentView(R.layout.withdraw_result);

		tv_money = (TextView) this.findViewById(R.id.tv_money);
		bt_withdrawList = (Button) findViewById(R.id.bt_withdrawList);
		bt_withdrawList.setOnClickListener(this);
		bt_userIndex = (Button) findViewById(R.id.bt_userIndex);
		bt_userIndex.setOnClickListener(this);
		bt_index = (Button) findViewById(R.id.bt_index);
		bt_index.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			intent.getStringExtra("nickName");
			String money = intent.getStringExtra("money");
			tv_money.setText(money + "元");
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Replaces this screen with the history list, finishing it so Back does not return here.
		case R.id.bt_withdrawList:
			Intent intent = new Intent(this, userWithdrawList.class);
			startActivity(intent);
			this.finish();
			break;
			
		// Both home buttons close every activity tracked by AppManager before starting
		// HomeActivity. Only this one passes tabmark set to tab_personal.
		case R.id.bt_userIndex:
			Intent userIndex = new Intent(this, HomeActivity.class);
			userIndex.putExtra("tabmark","tab_personal");
			AppManager.getInstance().killAllActivity();
			startActivity(userIndex);
			break;
		case R.id.bt_index:
			Intent index = new Intent(this, HomeActivity.class);
			AppManager.getInstance().killAllActivity();
			startActivity(index);
			break;
		}
	}
}
