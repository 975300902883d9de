/*
 * Confirmation screen after a successful recharge: it shows the amount from the "money" extra and
 * offers three ways out. Two of them call AppManager's killAllActivity and start HomeActivity, one
 * of them on the personal tab. The third opens the recharge history and finishes this screen.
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

//充值成功
@SuppressLint("NewApi")
public class rechargeResult extends SwipeBackActivity implements View.OnClickListener
{
	private TextView tv_money;
	private Button bt_list, bt_userIndex, bt_index;

	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		setContentView(R.layout.recharge_result);

		tv_money = (TextView) findViewById(R.id.tv_money);
		bt_list = (Button) findViewById(R.id.bt_list);
		bt_list.setOnClickListener(this);
		bt_userIndex = (Button) findViewById(R.id.bt_userIndex);
		bt_userIndex.setOnClickListener(this);
		bt_index = (Button) findViewById(R.id.bt_index);
		bt_index.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null)
		{
			String money = intent.getStringExtra("money");
			// A missing extra shows "null元".
			tv_money.setText(money + "元");

		}

	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
		case R.id.bt_userIndex:
			intent = new Intent(this, HomeActivity.class);
			intent.putExtra("tabmark", "tab_personal");
			AppManager.getInstance().killAllActivity();
			startActivity(intent);
			break;
		case R.id.bt_index:
			intent = new Intent(this, HomeActivity.class);
			AppManager.getInstance().killAllActivity();
			startActivity(intent);
			break;
		case R.id.bt_list:
			intent = new Intent(this, userRechargeList.class);
			startActivity(intent);
			// finish follows startActivity, so going back from the history list does not return to
			// this screen.
			finish();
			break;
		}
	}

}
