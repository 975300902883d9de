/*
 * Recharge entry screen: it shows the logged-in user's name and member status. It sends the user
 * on to rechargeMode with an amount chosen either from six preset tiles or typed into et_money. On
 * every path to rechargeMode the amount travels as a String extra named "money". The
 * recharge-history link opens userRechargeList, and the back button finishes with a slide-out
 * animation.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

/**
 * 用户充值
 *
 */
public class recharge extends SwipeBackActivity implements View.OnClickListener
{
	private Button bakbtn;// 返回
	private TextView tv_userRechargeList;

	private ImageView iv_vip;
	private TextView tv_grade, tv_loginName, tv_nickName;

	private LinearLayout lay_mode1, lay_mode2, lay_mode3, lay_mode4, lay_mode5, lay_mode6;
	private EditText et_money;
	private Button bt_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);

		bakbtn = (Button) findViewById(R.id.back_btn);// 头部栏返回按钮
		bakbtn.setOnClickListener(this);
		tv_userRechargeList = (TextView) findViewById(R.id.tv_userRechargeList);
		tv_userRechargeList.setOnClickListener(this);

		iv_vip = (ImageView) findViewById(R.id.iv_vip);
		// Hidden up front and shown only for grade 2 below, so a user with any other grade never
		// sees the icon.
		iv_vip.setVisibility(View.GONE);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_loginName = (TextView) findViewById(R.id.tv_loginName);
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);

		lay_mode1 = (LinearLayout) findViewById(R.id.lay_mode1);
		lay_mode1.setOnClickListener(this);
		lay_mode2 = (LinearLayout) findViewById(R.id.lay_mode2);
		lay_mode2.setOnClickListener(this);
		lay_mode3 = (LinearLayout) findViewById(R.id.lay_mode3);
		lay_mode3.setOnClickListener(this);
		lay_mode4 = (LinearLayout) findViewById(R.id.lay_mode4);
		lay_mode4.setOnClickListener(this);
		lay_mode5 = (LinearLayout) findViewById(R.id.lay_mode5);
		lay_mode5.setOnClickListener(this);
		lay_mode6 = (LinearLayout) findViewById(R.id.lay_mode6);
		lay_mode6.setOnClickListener(this);
		et_money = (EditText) findViewById(R.id.et_money);

		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);

		// With no login user, the header keeps its layout text.
		if (AppContext.getLoginUser() != null)
		{
			// Grade 2 is the only value that changes the header; other grades leave tv_grade as
			// laid out.
			if (AppContext.getLoginUser().getGrade().equals(2))
			{
				tv_grade.setText("会员");
				iv_vip.setVisibility(View.VISIBLE);
			}
			// The login name is wrapped in parentheses, e.g. "abc" becomes "(abc)".
			tv_loginName.setText("(" + AppContext.getLoginUser().getLoginName() + ")");
			tv_nickName.setText(AppContext.getLoginUser().getNickName());
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
		case R.id.back_btn:// 头部栏返回按钮
			finish();
			// 动画
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.tv_userRechargeList:
			intent = new Intent(this, userRechargeList.class);
			startActivity(intent);
			break;
		// Each preset tile passes a fixed amount as text; lay_mode1 through lay_mode6 carry 100,
		// 200, 500, 1000, 5000 and 10000.
		case R.id.lay_mode1:
			intent = new Intent(this, rechargeMode.class);
			intent.putExtra("money", "100");
			startActivity(intent);
			break;
		case R.id.lay_mode2:
			intent = new Intent(this, rechargeMode.class);
			intent.putExtra("money", "200");
			startActivity(intent);
			break;
		case R.id.lay_mode3:
			intent = new Intent(this, rechargeMode.class);
			intent.putExtra("money", "500");
			startActivity(intent);
			break;
		case R.id.lay_mode4:
			intent = new Intent(this, rechargeMode.class);
			intent.putExtra("money", "1000");
			startActivity(intent);
			break;
		case R.id.lay_mode5:
			intent = new Intent(this, rechargeMode.class);
			intent.putExtra("money", "5000");
			startActivity(intent);
			break;
		case R.id.lay_mode6:
			intent = new Intent(this, rechargeMode.class);
			intent.putExtra("money", "10000");
			startActivity(intent);
			break;
		// The typed amount is checked in three steps: text that StringUtil.isNotNull rejects, text
		// Double cannot parse, and a value not above zero each get a toast instead of navigation.
		case R.id.bt_submit:
			String money = et_money.getText().toString();
			if (StringUtil.isNotNull(money))
			{
				Double moneyd;
				try
				{
					moneyd = Double.parseDouble(money);
				}
				catch (NumberFormatException e)
				{
					Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
					// This break leaves the switch, so nothing after the parse runs for input such
					// as "abc".
					break;
				}
				if (moneyd > 0)
				{
					intent = new Intent(this, rechargeMode.class);
					// The original text, not the parsed double, is forwarded, so "12.50" reaches
					// rechargeMode as "12.50" rather than "12.5".
					intent.putExtra("money", money);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(this, "请输入正确的金额", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

}
