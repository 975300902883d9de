/*
 * Shows a menu of account and red-packet record categories and opens the matching screen when a
 * row is tapped. onCreate inflates the layout, then binds every row and the back button to this
 * activity as their one click listener. onClick dispatches on the tapped view's id. Most rows
 * start their list activity with a slide-in transition. The back button finishes with a slide-out.
 * The receive-red-packet row instead clears activities through AppManager and reopens HomeActivity
 * on a chosen tab.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralvator.R;
import com.ralvator.tool.AppManager;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.HomeActivity;

/**
 * Acts as its own click listener, so all taps on the views wired in onCreate arrive in the single
 * onClick switch below.
 */
public class userRedRecord extends SwipeBackActivity  implements View.OnClickListener{

	private Button bakbtn;
	
	private RelativeLayout lay_consumeList;//消费记录
	private RelativeLayout lay_rechargeList;//充值记录
	private RelativeLayout lay_withdrawList;//提现记录
	private RelativeLayout lay_scoreList;//积分记录
	private RelativeLayout lay_convertList;//兑换记录
	private RelativeLayout lay_redCashList;//红包代金券记录
	private RelativeLayout lay_redEntityList;//红包实物券记录
	private RelativeLayout lay_redQuestionList;//红包提问券记录
	private RelativeLayout lay_redMsgList;//红包私信券记录
	private RelativeLayout lay_receiveRed;//领取红包
	private RelativeLayout lay_redRemoveList;//红包作废记录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_red_record);
		// These lookups only find the rows after setContentView has inflated user_red_record;
		// called earlier, findViewById returns null and the following setOnClickListener call
		// would throw.
		lay_consumeList=(RelativeLayout)findViewById(R.id.lay_consumeList);
		lay_consumeList.setOnClickListener(this);
		lay_rechargeList=(RelativeLayout)findViewById(R.id.lay_rechargeList);
		lay_rechargeList.setOnClickListener(this);
		lay_withdrawList=(RelativeLayout)findViewById(R.id.lay_withdrawList);
		lay_withdrawList.setOnClickListener(this);
		lay_scoreList=(RelativeLayout)findViewById(R.id.lay_scoreList);
		lay_scoreList.setOnClickListener(this);
		lay_convertList=(RelativeLayout)findViewById(R.id.lay_convertList);
		lay_convertList.setOnClickListener(this);
		lay_redCashList=(RelativeLayout)findViewById(R.id.lay_redCashList);
		lay_redCashList.setOnClickListener(this);
		lay_redEntityList=(RelativeLayout)findViewById(R.id.lay_redEntityList);
		lay_redEntityList.setOnClickListener(this);
		lay_redQuestionList=(RelativeLayout)findViewById(R.id.lay_redQuestionList);
		lay_redQuestionList.setOnClickListener(this);
		lay_redMsgList=(RelativeLayout)findViewById(R.id.lay_redMsgList);
		lay_redMsgList.setOnClickListener(this);
		lay_receiveRed=(RelativeLayout)findViewById(R.id.lay_receiveRed);
		lay_receiveRed.setOnClickListener(this);
		lay_redRemoveList=(RelativeLayout) findViewById(R.id.lay_redRemoveList);
		lay_redRemoveList.setOnClickListener(this);
		bakbtn=(Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any id not listed here falls to the default case and does nothing, so a new row needs
		// both a listener in onCreate and a case here.
		switch (v.getId()) {
		case R.id.back_btn://返回
			finish();
			// Called right after finish, this gives no enter animation to the screen being
			// revealed and slides this one out to the right.
			overridePendingTransition(0, R.anim.base_slide_right_out); 
			break;
		case R.id.lay_consumeList://消费记录
			Intent intent_consumeList=new Intent(this,userConsumeList.class);
			startActivity(intent_consumeList);
			// Each list row uses the same pair: the new screen slides in from the right while this
			// one plays the base_slide_remain animation underneath.
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain); 
			break;
		case R.id.lay_rechargeList://充值记录
			Intent intent_rechargeList=new Intent(this,userRechargeList.class);
			startActivity(intent_rechargeList);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain); 
			break;
		case R.id.lay_withdrawList://提现记录
			Intent intent_withdrawList=new Intent(this,userWithdrawList.class);
			startActivity(intent_withdrawList);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain); 
			break;
		case R.id.lay_scoreList://积分记录
			Intent intent_scoreList=new Intent(this,userScoreList.class);
			startActivity(intent_scoreList);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		case R.id.lay_convertList://兑换记录
			Intent intent_convertList=new Intent(this,userConvertList.class);
			startActivity(intent_convertList);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain); 
			break;
		case R.id.lay_redCashList://红包代金券记录
			Intent intent_redCashList=new Intent(this,redCashList.class);
			startActivity(intent_redCashList);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain); 
			break;
		case R.id.lay_redEntityList://红包实物券记录
			Intent intent_redEntityList=new Intent(this,redEntityList.class);
			startActivity(intent_redEntityList);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain); 
			break;
		case R.id.lay_redQuestionList://红包提问券记录
			Intent intent_redQuestionList=new Intent(this,redQuestionList.class);
			startActivity(intent_redQuestionList);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain); 
			break;
		case R.id.lay_redMsgList://红包私信券记录
			Intent intent_redMsgList=new Intent(this,redMsgList.class);
			startActivity(intent_redMsgList);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain); 
			break;
		case R.id.lay_receiveRed://领取红包
			// The tabmark extra "tab_getred" tells HomeActivity which tab to show when it opens.
			Intent intent_redPacketMap=new Intent(this,HomeActivity.class);
			intent_redPacketMap.putExtra("tabmark", "tab_getred");
			// AppManager's killAllActivity runs before the start. Unlike the other rows, no
			// transition is overridden here.
			AppManager.getInstance().killAllActivity();
			startActivity(intent_redPacketMap);
			break;
		case R.id.lay_redRemoveList://红包作废记录
			Intent intent_redRemoveList=new Intent(this,userRemoveList.class);
			startActivity(intent_redRemoveList);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain); 
			break;
		default:
			break;
		}
	}
	
	
}
