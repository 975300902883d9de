/*
 * Runs a withdrawal screen. On creation it starts a background thread that loads the user's saved
 * bank details, the list of banks and a refreshed login user from the server. It hands them
 * through a Handler message to the main thread, which fills the form and shows the largest amount
 * that may be withdrawn. The radio group switches between the two payout forms, sets stype and
 * slides an indicator image sized to the first radio button. A submit tap checks the form on the
 * main thread and, if it passes, starts a second thread that posts the request and either opens
 * withdrawResult or shows the server's message; both threads read the user id and token from the
 * "user" SharedPreferences.
 */
package com.ralvator.activity;

import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.Token;
import com.ralvator.model.User;
import com.ralvator.tool.Arith;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class withdraw extends SwipeBackActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener  {
	/**
	 * Created in iniController during onCreate, so it is bound to the main thread's looper and
	 * lets InitThread's results update views.
	 */
	private Handler handler;
	private InitThread initThread;
	/**
	 * Kept so onClick can tell whether a submit is still running and not start a second post.
	 */
	private SubmitThread submitThread;
	private Button bakbtn,bt_submit;
	private TextView tv_userWithdrawList,tv_usermoney;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1, mRadioButton2;
	private ImageView mImageView;
	private View zfbv, yhkv;
	private float mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离
	private EditText et_zfb, et_number, et_name, et_money, et_tradepwd;
	/**
	 * Only onCheckedChanged writes it, and SubmitThread sends it as stype.
	 */
	private Integer stype = 1;// 1:支付宝2:银行卡
	/**
	 * bw is set only once the first radio button has been laid out; until then it is 0, so the
	 * indicator's width and slide target depend on layout having run.
	 */
	private int bw, bh;
	public Spinner sp_bank = null;
	private List<String> bank_list;
	private ArrayAdapter<String> bank_adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.withdraw);
		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		zfbv = this.findViewById(R.id.zfbv);
		yhkv = this.findViewById(R.id.yhk_v);
		// Must run before the layout params lookup below, because it assigns mImageView and
		// mRadioButton1.
		iniController();// 初始化UI
		final RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mImageView
				.getLayoutParams();
		// The button's width is 0 before layout, so it is read in a one-shot global layout
		// listener that removes itself on its first call and then sizes the indicator to exactly
		// one radio button.
		ViewTreeObserver vto = mRadioButton1.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				mRadioButton1.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				bw = mRadioButton1.getWidth();
				linearParams.width = bw;
				mImageView.setLayoutParams(linearParams);
				System.out.println("宽度===================" + bw);
			}
		});
		
		// Loading runs off the main thread because HttpUtils makes a network call; results come
		// back through handler.
		initThread = new InitThread();
		initThread.start();
	}

	private void iniController() {
		
		
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);

		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mImageView = (ImageView) findViewById(R.id.img1);
		et_zfb = (EditText) findViewById(R.id.et_zfb);
		sp_bank = (Spinner) findViewById(R.id.sp_bank);
		et_number = (EditText) findViewById(R.id.et_number);
		et_name = (EditText) findViewById(R.id.et_name);
		et_money = (EditText) findViewById(R.id.et_money);
		et_tradepwd = (EditText) findViewById(R.id.et_tradepwd);
		tv_usermoney = (TextView) findViewById(R.id.tv_usermoney);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		tv_userWithdrawList=(TextView)findViewById(R.id.tv_userWithdrawList);
		tv_userWithdrawList.setOnClickListener(this);
		// Only message code 0 is handled; InitThread sends it after a response whose result is
		// "ok".
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 0: {
					System.out.println("主线程修改UI");
					String name = bundle.getString("name");
					String number = bundle.getString("number");
					System.out.println("name=" + name);
					System.out.println("number=" + number);
					et_name.setText(name);
					et_number.setText(number);
					
					System.out.println("AppContext.getLoginUser().getMoney()="+AppContext.getLoginUser().getMoney());
					// Maximum amount shown as a hint. Above 100 the balance is divided by 1.006,
					// e.g. 201.2 / 100.6 * 100 = 200 before Arith.round(…, 2). From 1 up to 100
					// one unit is taken off, e.g. 50 gives 49. Below 1 the hint is 0.
					Double userMoney=AppContext.getLoginUser().getMoney();
					Double mixMoney=0d;
					if(userMoney>100){
						mixMoney=Arith.round(userMoney/100.6*100, 2);
					}else if(userMoney<1){
						mixMoney=0d;
					}else{
						mixMoney=Arith.round(userMoney-1,2);
					}
					et_money.setHint("可提现最大金额："+mixMoney+"元");
					// et_zfb is prefilled with the login user's tel value.
					String zfb = AppContext.getLoginUser().getTel();
					tv_usermoney.setText(userMoney+"元");
					et_zfb.setText(zfb);
					
					//获取银行值
					String[] institutions = bundle.getStringArray("institutions");
					// The spinner is rebuilt only when the server sent at least one institution,
					// and its first entry is selected; otherwise it keeps whatever adapter it had.
					if(institutions!=null && institutions.length>0){
						Integer index = 0;
						bank_list = new ArrayList<String>(); 
						for(int i =0;i<institutions.length;i++){
							bank_list.add(institutions[i]);
						}
						bank_adapter = new ArrayAdapter<String>(withdraw.this,R.layout.myspinner,bank_list);
						bank_adapter.setDropDownViewResource(R.layout.myspinnerdrop);
						sp_bank.setAdapter(bank_adapter);
						sp_bank.setSelection(index);
					}

					

					break;
				}
				}
				super.handleMessage(msg);
			};
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			this.overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.bt_submit:
			// A stored user_id of 0, the default when none is saved, is treated as not logged in.
			Integer sp_user_id = getSharedPreferences("user",
					Context.MODE_PRIVATE).getInt("user_id", 0);
			String zfb = et_zfb.getText().toString();
			Object bankItem = sp_bank.getSelectedItem();
			String bank = bankItem == null ? "" : bankItem.toString();
			String number = et_number.getText().toString();
			String name = et_name.getText().toString();
			String money = et_money.getText().toString();
			String tradepwd = et_tradepwd.getText().toString();

			if (StringUtil.isNotNull(sp_user_id) && !sp_user_id.equals(0)) {
				// Which account fields are required depends on stype: 1 needs et_zfb, and 2 needs
				// a selected bank and an account number. Each break ends the tap without
				// submitting.
				if (stype.equals(1)) {
					 if (!StringUtil.isNotNull(zfb)) {
						Toast.makeText(this, "请输入您的支付宝账号", Toast.LENGTH_SHORT).show();
						break;
					} 
				} else if (stype.equals(2)) {
					if (!StringUtil.isNotNull(bank)) {
						Toast.makeText(this, "请输入您的开户银行", Toast.LENGTH_SHORT).show();
						break;
					} else if (!StringUtil.isNotNull(number)) {
						Toast.makeText(this, "请输入您的开户账号", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				
				if (!StringUtil.isNotNull(name)) {
					Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_SHORT).show();
					break;
				} else if (!StringUtil.isNotNull(money)) {
					Toast.makeText(this, "请输入您的提现金额", Toast.LENGTH_SHORT).show();
					break;
				} else if (!StringUtil.isNotNull(tradepwd)) {
					Toast.makeText(this, "请输入您的交易密码", Toast.LENGTH_SHORT).show();
					break;
				}
				// A non-numeric amount gets the same prompt as an empty one.
				Double txmoney;
				try {
					txmoney = Double.parseDouble(money);
				} catch (NumberFormatException e) {
					Toast.makeText(this, "请输入您的提现金额", Toast.LENGTH_SHORT).show();
					break;
				}
				// The amount is checked against the cached balance, which InitThread may have
				// refreshed, and must also be at least 5; e.g. with a balance of 20, an amount of
				// 25 fails the first check and 4 fails the second.
				Double userMoney =AppContext.getLoginUser().getMoney();
				if(userMoney<txmoney){
					Toast.makeText(this, "提现金额不能超过账户余额", Toast.LENGTH_SHORT).show();
					break;
				}
				
				if(txmoney<5){
					Toast.makeText(this, "提现金额最少5元", Toast.LENGTH_SHORT).show();
					break;
				}
					
				// A tap that passes the checks starts a new SubmitThread unless one is still running.
				if (submitThread != null && submitThread.isAlive()) {
					break;
				}
				submitThread = new SubmitThread();
				submitThread.start();
			} else {
				Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
			}
			break;
		// Opens the withdrawal history without closing this screen.
		case R.id.tv_userWithdrawList:
			Intent intent=new Intent(this,userWithdrawList.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Slides the indicator from its last left offset to 0 for the first button, or to bw for the
	 * second. Only the second keeps its end position through fillAfter, because the first button's
	 * resting place is the indicator's layout position. It also swaps the visible form and records
	 * stype.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		TranslateAnimation _TranslateAnimation = null;
		AnimationSet _AnimationSet = new AnimationSet(true);
		Log.i("1111111111", "checkedid=" + checkedId);
		if (checkedId == R.id.btn1) {
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, 0, 0, 0);
			_AnimationSet.addAnimation(_TranslateAnimation);
			_AnimationSet.setFillBefore(true);
			_AnimationSet.setFillAfter(false);
			_AnimationSet.setDuration(100);
			mImageView.startAnimation(_AnimationSet);
			zfbv.setVisibility(View.VISIBLE);
			yhkv.setVisibility(View.GONE);
			stype = 1;

		} else if (checkedId == R.id.btn2) {
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, bw, 0, 0);
			_AnimationSet.addAnimation(_TranslateAnimation);
			_AnimationSet.setFillBefore(false);
			_AnimationSet.setFillAfter(true);
			_AnimationSet.setDuration(100);
			mImageView.startAnimation(_AnimationSet);
			zfbv.setVisibility(View.GONE);
			yhkv.setVisibility(View.VISIBLE);
			stype = 2;

		}
		// Recorded after the animation starts, so the next switch slides from where this one
		// ended.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		System.out.println("移动距离===================" + getCurrentCheckedRadioLeft());

	}

	// 获取当前按钮距离左侧的距离
	private float getCurrentCheckedRadioLeft() {
		// With the first button checked the offset comes from the rdo1 dimension resource rather
		// than 0; with the second it is bw, and with neither it is 0.
		if (mRadioButton1.isChecked()) {
			return getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton2.isChecked()) {
			return bw;
		} else {
			return 0f;
		}

	}

	/**
	 * The loop runs its body once, because close() at its end sets stop; an exception inside the
	 * try is only printed, which leaves the form unfilled.
	 */
	private class InitThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			while (!stop) {

				// 获取配置文件user中保存的Token值
				SharedPreferences userSP = getSharedPreferences("user",
						Context.MODE_PRIVATE);

				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");

				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);
				// 设置Token变量值
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);

				// The token fields go out as user_id, token_id and token_value query parameters.
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());// Token值
				}
				// 将参数变量传值给URL进行查询
				String jsonData = HttpUtils.submitGet(getResources().getString(
						R.string.url_withdrawSelect), params);

				System.out.println("jsonData=" + jsonData);

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// Any result other than "ok" sends no message, so the form stays unfilled.
					if (result.equals("ok")) {

						Message msg = new Message();
						Bundle data = new Bundle();
						
						String bankStr=jsonObject.getString("bank");
						// bank is optional: when it is empty, name and number are left out of the
						// bundle and the handler reads null for them.
						if(StringUtil.isNotNull(bankStr)){
							JSONObject bank=new JSONObject(bankStr);
							data.putString("name",bank.getString("name"));
							data.putString("number",bank.getString("number"));
						}
						
						Gson gson = new Gson();
						//获取用户数据对象
						String loginUser_Str = jsonObject.getString("loginUser");
						User loginUser=gson.fromJson(loginUser_Str, User.class);
						// The cached login user is replaced only when the parsed user has an id,
						// so the balance the handler reads is the server's when one came back.
						if (loginUser != null && StringUtil.isNotNull(loginUser.getId())) {
							// 保存登陆用户
							AppContext.setLoginUser(loginUser);
						}
						//获取银行值
						String institutions = jsonObject.getString("institutions");
						// institutions arrives as a JSON string array and is passed to the handler
						// as a String[].
						data.putStringArray("institutions", gson.fromJson(institutions, String[].class));
						
						
						
						msg.what = 0;
						msg.setData(data);
						handler.sendMessage(msg);
				
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.close();
			}
		}

		// 关闭线程
		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}
	
	
	/**
	 * Like InitThread, it runs its body once. It reads the form fields itself when it runs, so it
	 * sends what they hold at that moment, together with the current stype.
	 */
	private class SubmitThread extends Thread {
		
		private boolean stop = false;
		@Override
		public void run(){
			
			while (!stop) {
				System.out.println("请求提交");
				SharedPreferences userSP = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");
				// Every value is sent as a string, including the numeric user and token ids.
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("user_id", sp_user_id + "");
				params.put("token_id", sp_user_token_id + "");
				params.put("token_value", sp_user_token_value);

				String zfb = et_zfb.getText().toString();
				Object bankItem = sp_bank.getSelectedItem();
				String bank = bankItem == null ? "" : bankItem.toString();
				String number = et_number.getText().toString();
				String name = et_name.getText().toString();
				String money = et_money.getText().toString();
				String tradepwd = et_tradepwd.getText().toString();

				System.out.println("zfb=" + zfb);
				System.out.println("bank=" + bank);
				System.out.println("number=" + number);
				System.out.println("name=" + name);
				System.out.println("money=" + money);

				params.put("stype", stype + "");
				params.put("zfb", zfb);
				params.put("bank", bank);
				params.put("number", number);
				params.put("name", name);
				params.put("money", money);
				params.put("tradepwd", tradepwd);
				
				String jsonData = HttpUtils.submitPost(getResources().getString(
						R.string.url_withdrawAdd),params, "utf-8");
				
				System.out.println("jsonData=" + jsonData);
				
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// On success the entered amount text goes to withdrawResult as the money
					// extra; this screen is not finished here.
					if (result.equals("ok")) {

						Intent intent = new Intent(withdraw.this,
								withdrawResult.class);
						intent.putExtra("money", money+"");
						startActivity(intent);
					} else {
						// The failure message is shown through runOnUiThread because a Toast must
						// be created on the main thread.
						final String msg = jsonObject.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(withdraw.this, msg, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				this.close();
			}
		}
		
		// 关闭线程
		public void close() {
			System.out.println("关闭线程close()");
			stop = true;
		}
	}

}
