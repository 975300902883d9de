/*
 * Shows the logged-in user's profile and membership status and offers six paid membership plans.
 * onCreate sends a user without an AppContext login to userLogin but still builds this screen. For
 * grade 2 it also shows the member title, the badge and, when set, the expiry date. Each plan row
 * opens consume with the same table name and remark, its own money string and type number, and the
 * user's id.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

public class vip extends SwipeBackActivity implements View.OnClickListener{
	private Button bakbtn;
	private TextView tv_loginName,tv_nickName,tv_grade,tv_vipTime;//用户资料
	private LinearLayout lay_mode1,lay_mode2,lay_mode3,lay_mode4,lay_mode5,lay_mode6;
	private ImageView iv_vip;
	private TextView viptt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip);
		
		// startActivity does not stop onCreate; the rest still runs, and the null check below
		// skips filling in the profile.
		if(AppContext.getLoginUser()==null){
			Intent intent = new Intent(this,userLogin.class);
			startActivity(intent);			
		}		
		
		bakbtn=(Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);	
		
		viptt=(TextView) findViewById(R.id.viptt);
		iv_vip=(ImageView) findViewById(R.id.iv_vip);
		// The badge and expiry date stay hidden unless the grade-2 branch below shows them.
		iv_vip.setVisibility(View.GONE);//默认隐藏
		tv_grade=(TextView) findViewById(R.id.tv_grade);
		tv_loginName=(TextView) findViewById(R.id.tv_loginName);
		tv_nickName=(TextView) findViewById(R.id.tv_nickName);
		tv_vipTime=(TextView) findViewById(R.id.tv_vipTime);
		tv_vipTime.setVisibility(View.GONE);//默认隐藏
		
		lay_mode1=(LinearLayout) findViewById(R.id.lay_mode1);
		lay_mode1.setOnClickListener(this);
		lay_mode2=(LinearLayout) findViewById(R.id.lay_mode2);
		lay_mode2.setOnClickListener(this);
		lay_mode3=(LinearLayout) findViewById(R.id.lay_mode3);
		lay_mode3.setOnClickListener(this);
		lay_mode4=(LinearLayout) findViewById(R.id.lay_mode4);
		lay_mode4.setOnClickListener(this);
		lay_mode5=(LinearLayout) findViewById(R.id.lay_mode5);
		lay_mode5.setOnClickListener(this);
		lay_mode6=(LinearLayout) findViewById(R.id.lay_mode6);
		lay_mode6.setOnClickListener(this);
		
		
		if(AppContext.getLoginUser()!=null){
			// Only grade 2 changes the title, badge and grade text; other grades keep the layout's
			// defaults.
			if(AppContext.getLoginUser().getGrade().equals(2)){
				viptt.setText("充值会员");
				iv_vip.setVisibility(View.VISIBLE);
				tv_grade.setText("会员");
				if(StringUtil.isNotNull(AppContext.getLoginUser().getVipTime())){//设置VIP时间
					tv_vipTime.setVisibility(View.VISIBLE);
					// Shows the first 10 characters of vipTime; a shorter value throws
					// StringIndexOutOfBoundsException.
					tv_vipTime.setText("会员到期："+AppContext.getLoginUser().getVipTime().substring(0,10));
				}
			}
			// The login name is wrapped in parentheses, and the nickname is shown as given.
			tv_loginName.setText("("+AppContext.getLoginUser().getLoginName()+")");
			tv_nickName.setText(AppContext.getLoginUser().getNickName());
		}
		
		
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.lay_mode1:
			// consume receives the price as a String extra and the type as an int extra.
			Intent mode1Intent = new Intent(vip.this,consume.class);
			mode1Intent.putExtra("tableName", "sy_user");
			mode1Intent.putExtra("remark", "开通会员");			
			mode1Intent.putExtra("money", "10");
			mode1Intent.putExtra("type", 1);
			mode1Intent.putExtra("object_id", AppContext.getLoginUser().getId());
			startActivity(mode1Intent);
			break;
		case R.id.lay_mode2:
			Intent mode2Intent = new Intent(vip.this,consume.class);
			mode2Intent.putExtra("tableName", "sy_user");
			mode2Intent.putExtra("remark", "开通会员");			
			mode2Intent.putExtra("money", "20");
			mode2Intent.putExtra("type", 2);
			mode2Intent.putExtra("object_id", AppContext.getLoginUser().getId());
			startActivity(mode2Intent);
			break;
		case R.id.lay_mode3:
			Intent mode3Intent = new Intent(vip.this,consume.class);
			mode3Intent.putExtra("tableName", "sy_user");
			mode3Intent.putExtra("remark", "开通会员");			
			mode3Intent.putExtra("money", "30");
			mode3Intent.putExtra("type", 3);
			mode3Intent.putExtra("object_id", AppContext.getLoginUser().getId());
			startActivity(mode3Intent);
			break;
		case R.id.lay_mode4:
			Intent mode4Intent = new Intent(vip.this,consume.class);
			mode4Intent.putExtra("tableName", "sy_user");
			mode4Intent.putExtra("remark", "开通会员");			
			mode4Intent.putExtra("money", "60");
			mode4Intent.putExtra("type", 6);
			mode4Intent.putExtra("object_id", AppContext.getLoginUser().getId());
			startActivity(mode4Intent);
			break;
		case R.id.lay_mode5:
			Intent mode5Intent = new Intent(vip.this,consume.class);
			mode5Intent.putExtra("tableName", "sy_user");
			mode5Intent.putExtra("remark", "开通会员");			
			mode5Intent.putExtra("money", "90");
			mode5Intent.putExtra("type", 9);
			mode5Intent.putExtra("object_id", AppContext.getLoginUser().getId());
			startActivity(mode5Intent);
			break;
		case R.id.lay_mode6:
			Intent mode6Intent = new Intent(vip.this,consume.class);
			mode6Intent.putExtra("tableName", "sy_user");
			mode6Intent.putExtra("remark", "开通会员");			
			mode6Intent.putExtra("money", "120");
			mode6Intent.putExtra("type", 12);
			mode6Intent.putExtra("object_id", AppContext.getLoginUser().getId());
			startActivity(mode6Intent);
			break;
			
		}
	}

}
