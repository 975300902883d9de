/*
 * Shows the logged-in user's red-packet statistics: how many were sent and for what amount,
 * overall and per kind, and how many of each kind were removed. A background InitThread reads the
 * stored login from the "user" SharedPreferences, adds the optional start and end dates from the
 * two date fields, calls the statistics URL and copies each JSON section into a Bundle. The
 * main-thread handler then writes those values into the TextViews. A request runs once in onCreate
 * and again on each search, and tapping a date field opens DatePickActivity, whose result comes
 * back through onActivityResult into the field held in dtall. Two radio buttons switch between the
 * two panels and slide an indicator image under the chosen button.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvator.R;
import com.ralvator.model.Token;
import com.ralvator.tool.DatePickActivity;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人发包统计
 */
public class userRed extends SwipeBackActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	
	/**
	 * Back button; it finishes the screen with a slide-out animation.
	 */
	private Button bakbtn;
	// 红包记录
	private View lay_redRecord;
	private Button bt_search;
	/**
	 * Start and end dates of the query; their text is sent as addTime0 and addTime1 when not
	 * empty, and after each successful reply both are overwritten with the dates the server
	 * returns.
	 */
	private EditText et_addTime0;
	private EditText et_addTime1;

	/**
	 * Date field that the picker result is written into; it is set just before each picker launch
	 * because both fields use the same request code 1.
	 */
	private EditText dtall;

	// 发包总数
	private TextView tv_send_number;
	// 发包金额
	private TextView tv_send_money;
	// 发送现金红包数量
	private TextView tv_send_cash_number;
	// 发送现金红包金额
	private TextView tv_send_cash_money;
	// 发送实物红包数量
	private TextView tv_send_entity_number;
	// 发送实物红包实物数量
	private TextView tv_send_entity_money;
	// 发送抢答红包数量
	private TextView tv_send_question_number;
	// 发送抢答红包金额
	private TextView tv_send_question_money;
	// 发送文美红包数量
	private TextView tv_send_msg_number;
	// 发送文美红包金额
	private TextView tv_send_msg_money;
	// 删除红包数量
	private TextView tv_remove_number;
	// 删除现金总额
	private TextView tv_remove_money;
	// 删除的现金红包数量
	private TextView tv_remove_cash_number;
	// 删除的现金红包现金总额
	private TextView tv_remove_cash_money;
	
	// 删除的实物红包数量
	private TextView tv_remove_entity_number;
	// 删除的实物红包实物数量
	private TextView tv_remove_entity_money;
	
	// 删除的抢答红包数量
	private TextView tv_remove_question_number;
	// 删除的抢答红包现金总额
	private TextView tv_remove_question_money;
	
	// 删除的文美红包数量
	private TextView tv_remove_msg_number;
	// 删除的文美红包现金总额
	private TextView tv_remove_msg_money;
	// 删除积分红包数量
	private TextView tv_remove_score_number;
	// 删除积分红包积分数量
	private TextView tv_remove_score_money;

	/**
	 * Latest fetch thread; each InitThread makes one request, so a new one is created for every
	 * fetch.
	 */
	private InitThread initThread;
	// 初始化app 消息
	public static final int ACTIVITY_INIT = 0;

	// 发个的布局
	private View fhbv;
	// 抢个的布局
	private View qhbv;

	private RadioGroup mRadioGroup;
	// 初始化前一个多选按钮的位置为最初位置
	private float mCurrentCheckedRadioLeft;
	/**
	 * Indicator under the radio buttons; its width is set to the first button's width once layout
	 * is done.
	 */
	private ImageView mImageView;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	/**
	 * Measured width of the first radio button, 0 until the first layout pass; it is both the
	 * indicator width and the x offset the indicator slides to for the second button.
	 */
	private int bw; 
	private int bh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_red);

		// 去红包记录
		lay_redRecord = this.findViewById(R.id.lay_redRecord);
		lay_redRecord.setOnClickListener(this);

		// 返回
		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);

		// 红包查询 时间戳0
		et_addTime0 = (EditText) findViewById(R.id.et_addTime0);
		et_addTime1 = (EditText) findViewById(R.id.et_addTime1);

		// 搜索查询
		bt_search = (Button) findViewById(R.id.bt_search);

		// 点击事件监听器
		bt_search.setOnClickListener(this);
		// Clicks on either date field open the date picker through onClick.
		et_addTime0.setOnClickListener(this);
		et_addTime1.setOnClickListener(this);
		// 初始化
		
		// 发包总数
		tv_send_number = (TextView) findViewById(R.id.tv_send_number);
		// 发包金额
		tv_send_money = (TextView) findViewById(R.id.tv_send_money);
		// 发送现金红包数量
		tv_send_cash_number = (TextView) findViewById(R.id.tv_send_cash_number);
		// 发送现金红包金额
		tv_send_cash_money = (TextView) findViewById(R.id.tv_send_cash_money);
		// 发送实物红包数量
		tv_send_entity_number = (TextView) findViewById(R.id.tv_send_entity_number);
		// 发送实物红包实物数量
		tv_send_entity_money = (TextView) findViewById(R.id.tv_send_entity_money);
		// 发送抢答红包数量
		tv_send_question_number = (TextView) findViewById(R.id.tv_send_question_number);
		// 发送抢答红包金额
		tv_send_question_money = (TextView) findViewById(R.id.tv_send_question_money);
		// 发送文美红包数量
		tv_send_msg_number = (TextView) findViewById(R.id.tv_send_msg_number);
		// 发送文美红包金额
		tv_send_msg_money = (TextView) findViewById(R.id.tv_send_msg_money);
		// 删除红包数量
		tv_remove_number = (TextView) findViewById(R.id.tv_remove_number);
		// 删除现金总额
		tv_remove_money = (TextView) findViewById(R.id.tv_remove_money);
		// 删除的现金红包数量
		tv_remove_cash_number = (TextView) findViewById(R.id.tv_remove_cash_number);
		// 删除的现金红包现金总额
		tv_remove_cash_money = (TextView) findViewById(R.id.tv_remove_cash_money);
		
		// 删除的实物红包数量
		tv_remove_entity_number = (TextView) findViewById(R.id.tv_remove_entity_number);
		// 删除的实物红包实物数量
		tv_remove_entity_money = (TextView) findViewById(R.id.tv_remove_entity_money);
		
		// 删除的抢答红包数量
		tv_remove_question_number = (TextView) findViewById(R.id.tv_remove_question_number);
		// 删除的抢答红包现金总额
		tv_remove_question_money = (TextView) findViewById(R.id.tv_remove_question_money);
		
		// 删除的文美红包数量
		tv_remove_msg_number = (TextView) findViewById(R.id.tv_remove_msg_number);
		// 删除的文美红包现金总额
		tv_remove_msg_money = (TextView) findViewById(R.id.tv_remove_msg_money);
		// 删除积分红包数量
		tv_remove_score_number = (TextView) findViewById(R.id.tv_remove_score_number);
		// 删除积分红包积分数量
		tv_remove_score_money = (TextView) findViewById(R.id.tv_remove_score_money);
		
		tv_send_number = (TextView) findViewById(R.id.tv_send_number);


		// 填充数据的线程
		initThread = new InitThread();
		// The first fetch runs before any date is chosen, so only the login fields are sent and
		// the date fields are then filled from the reply's obj section.
		initThread.start();

		fhbv = this.findViewById(R.id.fgb_tj); // 实例化发红包
		qhbv = this.findViewById(R.id.qhb_tj); // 实例化抢红包

		// 8 is View.GONE, so only the sent panel shows at start, matching the first radio button.
		qhbv.setVisibility(8);
		// 初始化RadioButton选项控制器
		iniController();
		// 初始化响应事件
		iniListener();
		
		// 通过LayoutParams设置Widget的大小
		final RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mImageView
				.getLayoutParams();
		// 获得一个ViewTreeObserver实例
		ViewTreeObserver vto = mRadioButton1.getViewTreeObserver();
		// Widths are 0 before the first layout pass, so bw is read in a global layout callback
		// rather than directly in onCreate.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so the width is read only once, not on every later
				// layout.
				mRadioButton1.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
				bw = mRadioButton1.getWidth();
				linearParams.width = bw;
				mImageView.setLayoutParams(linearParams);
				System.out.println("宽度===================" + bw);
			}
		});
	}

	
	/**
	 * Handles the back button, search, the record row and both date fields, all registered in
	 * onCreate with this activity as listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮监听
		case R.id.back_btn:
			finish();
			// No enter animation is used, and this screen leaves with the slide-out-right
			// animation.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.bt_search: {
			String addTime0 = et_addTime0.getText().toString();
			String addTime1 = et_addTime1.getText().toString();
			// At least one date is required; with both empty a toast is shown and no request is
			// made.
			if (StringUtil.isNull(addTime0) && StringUtil.isNull(addTime1)) {
				Toast.makeText(this, "请输入查询条件", Toast.LENGTH_SHORT).show();
			} else {
				// 填充数据的线程
				initThread = new InitThread();
				// A finished Thread cannot be started again, so each search builds a new
				// InitThread.
				initThread.start();
			}
			break;
		}
		case R.id.lay_redRecord:
		{
				Intent intent = new Intent(this, userRedRecord.class);
				this.startActivity(intent);
				// Opens the record screen with the slide-in animation pair.
				this.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);	
			break;
		}
		case R.id.et_addTime0: {
			// Remember which field to fill, since onActivityResult sees the same request code for
			// both pickers.
			dtall = et_addTime0;
			System.out.println("选择开始时间开始=============");// 所有用时间选择控件的开始时间
			Intent intent = new Intent(this, DatePickActivity.class);
			// The current text is passed as the picker's starting date.
			intent.putExtra("date", et_addTime0.getText().toString());// 传递旧日期
			this.startActivityForResult(intent, 1);
			break;
		}
		case R.id.et_addTime1: {

			dtall = et_addTime1;
			System.out.println("选择截止时间开始=============" + et_addTime0.getText());// 所有用时间选择控件的截止时间
			Intent intent = new Intent(this, DatePickActivity.class);
			intent.putExtra("date", et_addTime1.getText().toString());// 传递旧日期
			this.startActivityForResult(intent, 1);
			break;
		}
		}
	}

	// 选择日期被调用  requestCode--1 公共  resultCode--1被调用 data传递的值日期
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Only a RESULT_OK reply with request code 1 is used, and dtall's text changes only when
		// the returned date differs from it.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) {	
			String date = data.getStringExtra("date");// 返回的日期	
			if (!dtall.getText().toString().equals(date)) {			
				dtall.setText(data.getStringExtra("date"));	
			} else {			
				System.out.println("选择未变");		
			}	
		}	
	}	
	
	// 填充数据线程
	private class InitThread extends Thread{
		/**
		 * Set only by close(), which run() calls at the end of its first pass whether or not the
		 * request worked, so a thread makes one request and never retries.
		 */
		private boolean stop = false;
		@Override
		public void run() {
			super.run();
			while (!stop) {
				// 获取登录的信息
				SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
				// Missing login values default to 0 and an empty string and are sent as they are.
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				//请求数据参数集合
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// The date fields are read on this worker thread, so the dates sent are the ones
				// present when the thread reaches this point.
				String addTime0 = et_addTime0.getText().toString();
				String addTime1 = et_addTime1.getText().toString();
				if (StringUtil.isNotNull(addTime0)) {
					params.put("addTime0", addTime0);
				}
				if (StringUtil.isNotNull(addTime1)) {
					params.put("addTime1", addTime1);
				}
				// If the reply cannot be parsed, lacks a key, or has a result other than ok, no
				// message is sent and the views keep their previous values.
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_red),params);
				
				System.out.println("jsonData=" + jsonData);
				// 将json数据转为类
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					// getString throws when a key is absent, so an ok reply must contain every
					// section key read below, even if the value is empty; the exception is caught
					// below.
					String result = jsonObject.getString("result");
					// 成功
					if (result.equals("ok")) {
						// 更新UI用的到的数据 并告诉handler更新ui
						Message msg = new Message();
						Bundle data = new Bundle();
						// 将obj转换为对象JSONObject的对象
						String objStr = jsonObject.getString("obj");
						// An empty section leaves its keys out of the Bundle, and the Bundle
						// getters then return 0 or 0.0 (null for the dates), so for example an
						// empty cash section makes the cash views show 0 and 0.0.
						if (StringUtil.isNotNull(objStr)) {
							JSONObject  objObject = new JSONObject(objStr);
							data.putString("addTime0", objObject.getString("addTime0"));
							data.putString("addTime1", objObject.getString("addTime1"));
							data.putInt("send_number", objObject.getInt("redNumber"));
							data.putDouble("send_money", objObject.getDouble("money"));
						}
						// 现金红包
						String cashStr = jsonObject.getString("cash");
						if (StringUtil.isNotNull(cashStr)) {
							JSONObject  cashObject = new JSONObject(cashStr);
							data.putInt("send_cash_number", cashObject.getInt("redNumber"));
							data.putDouble("send_cash_money", cashObject.getDouble("money"));
						}
						// 实物
						String entityStr = jsonObject.getString("entity");
						if (StringUtil.isNotNull(entityStr)) {
							JSONObject  entityObject = new JSONObject(entityStr);
							data.putInt("send_entity_number", entityObject.getInt("number"));
							// For physical packets the second value is an item count read from
							// entityNumber, stored as an int although its Bundle key ends in
							// money.
							data.putInt("send_entity_money", entityObject.getInt("entityNumber"));
						}
						// 抢答
						String questionStr = jsonObject.getString("question");
						if (StringUtil.isNotNull(questionStr)) {
							JSONObject  questionObject = new JSONObject(questionStr);
							data.putInt("send_question_number", questionObject.getInt("redNumber"));
							data.putDouble("send_question_money", questionObject.getDouble("money"));
						}
						// 文美
						String msgStr = jsonObject.getString("msgred");
						if (StringUtil.isNotNull(msgStr)) {
							JSONObject  msgObject = new JSONObject(msgStr);
							data.putInt("send_msg_number", msgObject.getInt("redNumber"));
							data.putDouble("send_msg_money", msgObject.getDouble("money"));
						}
						
						// 删除的红包
						String removeStr = jsonObject.getString("remove");
						if (StringUtil.isNotNull(removeStr)) {
							JSONObject  removeObject = new JSONObject(removeStr);
							data.putInt("remove_number", removeObject.getInt("redNumber"));
							data.putDouble("remove_money", removeObject.getDouble("money"));
						}
						// 现金红包删除
						String removeCashStr = jsonObject.getString("removeCash");
						if (StringUtil.isNotNull(removeCashStr)) {
							JSONObject  removeCashObject = new JSONObject(removeCashStr);
							data.putInt("remove_cash_number", removeCashObject.getInt("redNumber"));
							data.putDouble("remove_cash_money", removeCashObject.getDouble("money"));
						}
						// 实物红包删除
						String removeEntityStr = jsonObject.getString("removeEntity");
						if (StringUtil.isNotNull(removeEntityStr)) {
							JSONObject  removeEntityObject = new JSONObject(removeEntityStr);
							data.putInt("remove_entity_number", removeEntityObject.getInt("redNumber"));
							data.putInt("remove_entity_money", removeEntityObject.getInt("entityNumber"));
						}
						// 抢答红包删除
						String removeQuestionStr = jsonObject.getString("removeQuestion");
						if (StringUtil.isNotNull(removeQuestionStr)) {
							JSONObject  removeQuestionObject = new JSONObject(removeQuestionStr);
							data.putInt("remove_question_number", removeQuestionObject.getInt("redNumber"));
							data.putDouble("remove_question_money", removeQuestionObject.getDouble("money"));
						}
						// 文美红包删除
						String removeMsgStr = jsonObject.getString("removeMsg");
						if (StringUtil.isNotNull(removeMsgStr)) {
							JSONObject  removeMsgObject = new JSONObject(removeMsgStr);
							data.putInt("remove_msg_number", removeMsgObject.getInt("redNumber"));
							data.putDouble("remove_msg_money", removeMsgObject.getDouble("money"));
						}
						// 积分红包删除
						String removeScoreStr = jsonObject.getString("removeScore");
						if (StringUtil.isNotNull(removeScoreStr)) {
							JSONObject  removeScoreObject = new JSONObject(removeScoreStr);
							data.putInt("remove_score_number", removeScoreObject.getInt("redNumber"));
							// Removed score packets carry a score amount read from scoreNumber as
							// a double.
							data.putDouble("remove_score_money", removeScoreObject.getDouble("scoreNumber"));
						}
						
						msg.setData(data);
						msg.what = ACTIVITY_INIT;
						// The handler was created on the main thread along with the activity, so
						// the views are changed there and not on this worker thread.
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				close();
			}
		}
		/**
		 * Only sets the flag; the loop checks it after the current pass, so a request already in
		 * progress still completes.
		 */
		public void close(){
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}
	
	// 更新UI
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 获取消息对象
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case ACTIVITY_INIT:
				// Numbers are shown by string concatenation, so a double such as 12.5 appears as
				// "12.5", a zero as "0.0", and ten million or more in exponent form such as
				// "1.0E7".
				System.out.println("主线程修改UI");
				// 查询时间段
				et_addTime0.setText(bundle.getString("addTime0"));
				// Both date fields take the dates the server returned, replacing what the user
				// picked.
				et_addTime1.setText(bundle.getString("addTime1"));
				//　发包总数
				tv_send_number.setText(bundle.getInt("send_number") + "");
				// 发包金额
				tv_send_money.setText(bundle.getDouble("send_money") + "");
				// 发送现金红包数量
				tv_send_cash_number.setText(bundle.getInt("send_cash_number") + "");
				// 发送现金红包金额
				tv_send_cash_money.setText(bundle.getDouble("send_cash_money") + "");
				// 发送实物红包数量
				tv_send_entity_number.setText(bundle.getInt("send_entity_number") + "");
				// 发送实物红包实物数量
				tv_send_entity_money.setText(bundle.getInt("send_entity_money") + "");
				// 发送抢答红包数量
				tv_send_question_number.setText(bundle.getInt("send_question_number") + "");
				// 发送抢答红包金额
				tv_send_question_money.setText(bundle.getDouble("send_question_money") + "");
				// 发送文美红包数量
				tv_send_msg_number.setText(bundle.getInt("send_msg_number") + "");
				// 发送文美红包金额
				tv_send_msg_money.setText(bundle.getDouble("send_msg_money") + "");
				
				// 删除红包数量
				tv_remove_number.setText(bundle.getInt("remove_number") + "");
				// 删除现金总额
				tv_remove_money.setText(bundle.getDouble("remove_money") + "");
				// 删除的现金红包数量
				tv_remove_cash_number.setText(bundle.getInt("remove_cash_number") + "");
				// 删除的现金红包现金总额
				tv_remove_cash_money.setText(bundle.getDouble("remove_cash_money") + "");
				
				// 删除的实物红包数量
				tv_remove_entity_number.setText(bundle.getInt("remove_entity_number") + "");
				// 删除的实物红包实物数量
				tv_remove_entity_money.setText(bundle.getInt("remove_entity_money") + "");
				
				// 删除的抢答红包数量
				tv_remove_question_number.setText(bundle.getInt("remove_question_number") + "");
				// 删除的抢答红包现金总额
				tv_remove_question_money.setText(bundle.getDouble("remove_question_money") + "");
				
				// 删除的文美红包数量
				tv_remove_msg_number.setText(bundle.getInt("remove_msg_number") + "");
				// 删除的文美红包现金总额
				tv_remove_msg_money.setText(bundle.getDouble("remove_msg_money") + "");
				
				// 删除积分红包数量
				tv_remove_score_number.setText(bundle.getInt("remove_score_number") + "");
				// 删除积分红包积分数量
				tv_remove_score_money.setText( bundle.getDouble("remove_score_money") + "");
	
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	// 在Radio组，项目切换时被调用
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 初始化动画集合
		AnimationSet animationSet = new AnimationSet(true);
		// 初始化平移动画
		TranslateAnimation translateAnimation;
		// The indicator slides in 100 ms from the last stored left position to 0 for the first
		// button or to bw for the second. Fill-after keeps it at bw for the second, while for the
		// first it returns to its layout position. The matching panel is set to VISIBLE (0) and
		// the other to GONE (8).
		Log.i("1111111111", "checkedid=" + checkedId);
		if (checkedId == R.id.btn1) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, 0, 0f, 0f);
			// 动画集中增加平移动画
			animationSet.addAnimation(translateAnimation);
			// 设置动画前后的填充方式
			animationSet.setFillBefore(true);
			animationSet.setFillAfter(false);
			// 动画延续的时间
			animationSet.setDuration(100);
			// 动画开始
			mImageView.startAnimation(animationSet);
			fhbv.setVisibility(0); // 显示发红包
			qhbv.setVisibility(8); // 隐藏抢红包
		} else if (checkedId == R.id.btn2) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, bw,0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			mImageView.startAnimation(animationSet);
			fhbv.setVisibility(8);
			qhbv.setVisibility(0);
		}
		// Stores the start of the next slide; for example with bw 360, after choosing the second
		// button the next switch to the first slides from 360 to 0, after which the rdo1 dimension
		// is stored.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		System.out.println("移动距离===================" + getCurrentCheckedRadioLeft());
	}

	// 获取当前选择项的RadioButton的左坐标值
	private float getCurrentCheckedRadioLeft() {
		// Returns the rdo1 dimension when the first button is checked, bw when the second is, and
		// 0 when neither is.
		if (mRadioButton1.isChecked()) {
			return getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton2.isChecked()) {
			return bw;
		}
		return 0f;
	}

	/** 初始化UI的控制器 */
	private void iniController() {
		// 获得整个RadioGroup，主要为了给其绑定内容改变的响应事件
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// 两个具体的内容选项
		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		// These lookups must run before iniListener and before onCreate reads mImageView's layout
		// params, since both use these fields.
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		// 蓝色跑动的初始位置
		mImageView = (ImageView) findViewById(R.id.img1);
	}

	/** 初始化响应事件 */
	private void iniListener() {
		// Tab changes are handled by this activity in onCheckedChanged.
		mRadioGroup.setOnCheckedChangeListener(this);
	}

}
