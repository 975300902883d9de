/*
 * Confirms a finished balance payment by showing the amount passed in by consume and the login
 * user's current balance. When a red-packet name came with the intent, it also shows a share
 * button. The other buttons return to the home screen, with or without the personal tab, or open
 * the consumption list.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.tool.AppManager;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.HomeActivity;

/**
 * 红包消费成功结果
 * 
 * 
 */
@SuppressLint("NewApi")
public class consumeResult extends SwipeBackActivity implements View.OnClickListener {
	private TextView tv_userMoney, tv_money, sharebtn;

	private Button bt_list, bt_userIndex, bt_index;
	private String redName;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.consume_result);

		// =========================初始化ui
		sharebtn = (TextView) findViewById(R.id.sharebtn);
		sharebtn.setOnClickListener(this);
		tv_userMoney = (TextView) findViewById(R.id.tv_userMoney);
		tv_money = (TextView) findViewById(R.id.tv_money);
		bt_list = (Button) findViewById(R.id.bt_list);
		bt_list.setOnClickListener(this);
		bt_userIndex = (Button) findViewById(R.id.bt_userIndex);
		bt_userIndex.setOnClickListener(this);
		bt_index = (Button) findViewById(R.id.bt_index);
		bt_index.setOnClickListener(this);
		// =========================传值
		Intent intent = getIntent();
		if (intent != null) {
			String money = intent.getStringExtra("money");
			redName = intent.getStringExtra("redName");
			// String.valueOf keeps a missing amount from throwing but shows it as "null元".
			tv_money.setText(new StringBuilder(String.valueOf(money)).append("元").toString());
			// The balance comes straight from AppContext's login user, which consume has just
			// refreshed from the server reply, and a user must be logged in for this line.
			tv_userMoney.setText(AppContext.getLoginUser().getMoney() + "元");
			// =============================
			if (StringUtil.isNull(redName)) {
				sharebtn.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_userIndex:// 用户中心
			intent = new Intent(this, HomeActivity.class);
			intent.putExtra("tabmark", "tab_personal");
			// 关闭所有打开的activity
			AppManager.getInstance().killAllActivity();
			startActivity(intent);
			break;

		case R.id.bt_index:// 进入首页
			intent = new Intent(this, HomeActivity.class);
			AppManager.getInstance().killAllActivity();
			startActivity(intent);
			break;

		case R.id.bt_list:// 查看消费列表
			intent = new Intent(this, userConsumeList.class);
			startActivity(intent);
			// finish() removes this result screen, so Back from the list skips it.
			finish();
			break;

		case R.id.sharebtn:
			// Shares under the user's nickname with the red-packet name, which is present because
			// the button is hidden otherwise.
			AppContext.showShare(this, 1, AppContext.getLoginUser().getNickName(), redName);
		}
	}
}
