/*
 * Shows one product red packet fetched by id and lets the user open it, with a limit of two opens.
 * onCreate reads the "id" extra and, when it is non-zero, starts InitThread, which asks the open
 * endpoint for the packet and fills the static object, red_score and removeNumber and refreshes
 * the login user. Taps on the packet or on the dialog's open button check the count and the user's
 * grade and score, start the shake and run OpenRedThread against the remove endpoint. Both threads
 * report to handler with a message code, and handler, on the UI thread, fills the views, shows the
 * result dialog and ends the shake.
 */
package com.ralvator.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.Entity;
import com.ralvator.model.Token;
import com.ralvator.model.User;
import com.ralvator.tool.AsyncTaskRoundImage;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.ResultDialog;
import com.ralvator.view.RoundImageViewByXfermode;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class pcRedEntityOpen extends SwipeBackActivity implements
		View.OnClickListener {
	/**
	 * Message codes read by handler: the 0/1 pair answers InitThread, while 100 to 102 all end the
	 * running shake after an open attempt or a refresh.
	 */
	public static final int ACTIVITY_INIT_OK = 0;
	public static final int ACTIVITY_INIT_NO = 1;
	public static final int OPEN_RED_OK = 100;
	public static final int OPEN_RED_NO = 101;
	public static final int OPEN_RED_REFRESH = 102;

	private TextView tv_company;
	private TextView tv_odds_value;
	private TextView tv_price;
	private TextView tv_brand;
	private TextView tv_entity;
	private TextView tv_startTime;
	private Button bakbtn;
	private ImageView sharebtn;// 产品红包
	private InitThread initThread;
	/**
	 * Static, so shared by every instance of this activity; onCreate sets it back to null, so the
	 * share buttons do nothing until this screen's own init answer arrives.
	 */
	private static Entity object; // 产品对象
	private static Integer object_id = null;
	/**
	 * Raised by one in onClick as each OpenRedThread starts, before its answer arrives, and
	 * lowered again by OpenRedThread when the answer can't be parsed. Values 0 and 1 still allow
	 * an open.
	 */
	private static Integer removeNumber;// 是否已经拆那个红包了
	private static Integer red_score;// 要拆这个红包需要的积分

	private View openv; // 拆

	private RoundImageViewByXfermode iv_remove_img2 = null; // 拆红包页面里圆形图片
															// 的
	private TextView tv_remove_brand = null;
	private TextView tv_remove_odds_value = null;
	private TextView tv_remove_odds_number = null;
	private TextView tv_remove_result = null;
	private Button bt_remove_open = null;
	private ImageView bt_remove_close = null;
	private Dialog dialog;

	private ImageView iv_img3;// 白色圆圈
	private RoundImageViewByXfermode iv_img2;// 产品小图片

	private RelativeLayout lay_refresh;
	private TextView tv_remove_sharebtn;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.setContentView(R.layout.pc_red_entity_open);

		openv = findViewById(R.id.openv);
		openv.setOnClickListener(this);

		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);

		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_odds_value = (TextView) findViewById(R.id.tv_odds_value);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_entity = (TextView) findViewById(R.id.tv_entity);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		sharebtn = (ImageView) findViewById(R.id.sharebtn);
		sharebtn.setOnClickListener(this);
		iv_img2 = (RoundImageViewByXfermode) findViewById(R.id.iv_img2);

		lay_refresh = (RelativeLayout) findViewById(R.id.lay_refresh);
		lay_refresh.setOnClickListener(this);

		object = null;
		removeNumber = null;
		Intent intent = getIntent(); // 获得意图
		if (intent != null) {
			// A missing extra gives 0, so no request is made and removeNumber stays null.
			object_id = intent.getIntExtra("id", 0);
			System.out.println("object_id=" + object_id);
			if (!object_id.equals(0)) {
				initThread = new InitThread();
				initThread.start();
			}
		}

		// The result dialog's view is inflated once here and reused; handler rewrites its texts on
		// each OPEN_RED_OK before showing it.
		View view = LayoutInflater.from(this).inflate(
				R.layout.pc_red_entity_remove, null);
		view.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
				android.widget.RelativeLayout.LayoutParams.FILL_PARENT));
		dialog = ResultDialog.creatAlertDialog(this, view);
		bt_remove_open = (Button) view.findViewById(R.id.bt_remove_open);
		bt_remove_open.setOnClickListener(this);
		iv_remove_img2 = (RoundImageViewByXfermode) view
				.findViewById(R.id.iv_remove_img2);
		tv_remove_brand = (TextView) view.findViewById(R.id.tv_remove_brand);
		tv_remove_odds_value = (TextView) view
				.findViewById(R.id.tv_remove_odds_value);
		tv_remove_odds_number = (TextView) view
				.findViewById(R.id.tv_remove_odds_number);
		tv_remove_result = (TextView) view.findViewById(R.id.tv_remove_result);
		bt_remove_close = (ImageView) view.findViewById(R.id.bt_remove_close);
		bt_remove_close.setOnClickListener(this);

		tv_remove_sharebtn = (TextView) view
				.findViewById(R.id.tv_remove_sharebtn);
		tv_remove_sharebtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sharebtn:

			if (object != null) {
				AppContext.showShare(pcRedEntityOpen.this, 2, object.getUserName(),
						"产品红包");
			}
			break;
		case R.id.back_btn:
			this.finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.openv:
			// removeNumber is set only by a successful InitThread answer. With 0 any user may
			// open; with 1 a grade 2 user opens freely and a grade 1 user only if score -
			// red_score >= 0, e.g. score 30 and red_score 50 give -20 and a toast refuses; other
			// grades get no reply. Any other count is refused as opened twice.
			if (StringUtil.isNotNull(removeNumber)) {
				if (removeNumber.equals(0)) {
					startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5, 300);
					openRedThread = new OpenRedThread();
					openRedThread.start();
					// Counted at once rather than on the answer, so a quick second tap already
					// sees the new value.
					removeNumber = removeNumber + 1;
				} else if (removeNumber.equals(1)) {
					if (AppContext.getLoginUser().getGrade().equals(2)) {
						startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5, 300);
						openRedThread = new OpenRedThread();
						openRedThread.start();
						removeNumber = removeNumber + 1;
					} else if (AppContext.getLoginUser().getGrade().equals(1)) {
						if (AppContext.getLoginUser().getScore() - red_score >= 0) {
							startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5, 300);
							openRedThread = new OpenRedThread();
							openRedThread.start();
							removeNumber = removeNumber + 1;
						} else {
							Toast.makeText(pcRedEntityOpen.this,
									"对不起，您不是VIP会员，需要花费" + red_score
											+ "积分,您当前积分不足！", Toast.LENGTH_LONG)
									.show();
						}
					}
				} else {
					Toast.makeText(pcRedEntityOpen.this, "对不起，该红包您已经拆过两次了！",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.lay_refresh:
			// Refresh only plays the shake: the thread waits 1.5 s and sends OPEN_RED_REFRESH,
			// whose handler case ends the animator.
			startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5, 300);

			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						this.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Message msg = new Message();
					msg.what = OPEN_RED_REFRESH;
					handler.sendMessage(msg);
				}
			}.start();
			break;

		case R.id.tv_remove_sharebtn:
			if (object != null) {
				AppContext.showShare(pcRedEntityOpen.this, 2, object.getUserName(),
						"产品红包");
			}
			break;
		case R.id.bt_remove_open:
			dialog.dismiss();
			// The dialog's open button checks differently from the packet tap: any count below 2
			// may open, a grade 1 user needs score > red_score - 1 (score 50 with red_score 50
			// gives 50 > 49, allowed), and every grade other than 1 opens with no score check.
			boolean isOpen = false;
			if (removeNumber < 2) {
				if (AppContext.getLoginUser().getGrade() == 1) {
					if (AppContext.getLoginUser().getScore() > red_score - 1) {
						isOpen = true;
					} else {
						Toast.makeText(pcRedEntityOpen.this,
								"对不起，您不是VIP会员，需要花费" + red_score + "积分,您当前积分不足！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					isOpen = true;
				}
			} else {
				Toast.makeText(pcRedEntityOpen.this, "该红包您已经拆过两次了",
						Toast.LENGTH_SHORT).show();
			}
			if (isOpen) {
				startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5, 300);
				openRedThread = new OpenRedThread();
				openRedThread.start();
				removeNumber = removeNumber + 1;
			}
			break;
		case R.id.bt_remove_close:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	private OpenRedThread openRedThread;

	// 拆红包线程
	private class OpenRedThread extends Thread {
		private boolean stop = false;

		public void run() {
			try {
				this.sleep(1500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			super.run();
			// The loop body runs once, because close() is called at the end of every pass, even
			// after an exception. When parsing fails, the catch reports the failure.
			while (!stop) {

				SharedPreferences userSP = (SharedPreferences) pcRedEntityOpen.this
						.getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");

				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);

				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);

				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				params.put("id", object_id);

				String jsonData = HttpUtils.submitGet(
						getResources().getString(
								R.string.url_pcRedEntityRemove), params);
				System.out.println("jsonData=" + jsonData);
				try {

					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					String result_msg = jsonObject.getString("msg");
					// result_msg carries the server's msg; on OPEN_RED_OK handler reads it as
					// type_money.
					Message msg = new Message();
					Bundle buudle = new Bundle();
					buudle.putString("result_msg", result_msg);
					msg.setData(buudle);

					// 如果后台返回结果
					if (result.equals("ok")) {
						msg.what = OPEN_RED_OK;
					} else {
						msg.what = OPEN_RED_NO;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// No answer could be read: the failure ends the shake, and the tap's count is
					// given back.
					removeNumber = removeNumber - 1;
					Message msg = handler.obtainMessage(OPEN_RED_NO);
					msg.getData().putString("result_msg", "拆红包失败，请重试");
					handler.sendMessage(msg);
				}
				close();
			}
		}

		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}

	/**
	 * Built on the activity's main thread, so handleMessage runs there and the worker threads only
	 * send messages. Every OPEN_RED_* message follows a startShakeByPropertyAnim call, which is
	 * why objectAnimator is set when these cases end it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case ACTIVITY_INIT_OK:

				tv_company.setText(object.getCompany());
				tv_odds_value.setText(object.getOdds_value() + "");
				tv_brand.setText(object.getBrand());

				tv_entity.setText(object.getModel() + object.getName());

				// DecimalFormat("0") rounds away the fraction, e.g. a price of 1299.4 shows as
				// 价格1299元.
				DecimalFormat df = new DecimalFormat("0");
				Double d = new Double(object.getPrice());
				System.out.println("object.getPrice()=" + df.format(d));
				tv_price.setText("价格" + df.format(d) + "元");
				// substring(0, 19) keeps the first 19 characters of the start time, so the server
				// value needs at least that many.
				tv_startTime.setText("开抢时间："
						+ object.getStartTime().substring(0, 19));

				if (StringUtil.isNotNull(object.getImg())) {
					AsyncTaskRoundImage async2 = new AsyncTaskRoundImage(
							iv_img2);
					async2.execute(getResources().getString(R.string.url)
							+ object.getImg());
				}

				break;
			case ACTIVITY_INIT_NO:
				Toast.makeText(pcRedEntityOpen.this, bundle.getString("result_msg"),
						Toast.LENGTH_SHORT).show();
				break;
			case OPEN_RED_OK:
				String result_msg = bundle.getString("result_msg");
				// indexOf("_") > 0 needs an underscore after at least one character. "1_88" splits
				// into type "1" and money "88" and shows 88 with the won text; type "2" shows the
				// number with the match rule; any other type shows 空包 and keeps the previous
				// number. Without an underscore the dialog still opens with the texts it last
				// held.
				if (result_msg.indexOf("_") > 0) {

					tv_remove_brand.setText(object.getBrand()
							+ object.getModel() + object.getName());
					tv_remove_odds_value.setText(object.getOdds_value() + "");

					String type = result_msg.split("_")[0];
					String money = result_msg.split("_")[1];

					if (type.equals("1")) {
						tv_remove_odds_number.setText(money);
						tv_remove_result.setText("恭喜您获得【" + object.getName()
								+ "】一件");
					} else if (type.equals("2")) {
						tv_remove_odds_number.setText(money);
						tv_remove_result
								.setText("数字一致可获得此产品");
					} else {
						tv_remove_result.setText("空包");
					}
					if (StringUtil.isNotNull(object.getImg())) {
						AsyncTaskRoundImage async = new AsyncTaskRoundImage(
								iv_remove_img2);
						async.execute(getResources().getString(R.string.url)
								+ object.getImg());
					}

				}
				// Skips showing the dialog over an activity that is already closing.
				if (!isFinishing()) {
					dialog.show();
				}
				objectAnimator.end();
				break;
			case OPEN_RED_NO:
				objectAnimator.end();
				Toast.makeText(pcRedEntityOpen.this, bundle.getString("result_msg")
						, Toast.LENGTH_LONG).show();
				break;
			case OPEN_RED_REFRESH:
				objectAnimator.end();
				break;

			}
			super.handleMessage(msg);
		}

	};

	// 初始化线程
	private class InitThread extends Thread {
		private boolean stop = false;

		public void run() {
			super.run();
			while (!stop) {
				SharedPreferences userSP = (SharedPreferences) pcRedEntityOpen.this
						.getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");

				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);

				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);

				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				params.put("id", object_id);

				String jsonData = HttpUtils.submitGet(
						getResources().getString(R.string.url_pcRedEntityOpen),
						params);
				System.out.println("jsonData=" + jsonData);
				try {

					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					Message msg = new Message();
					// 如果后台返回结果
					if (result.equals("ok")) {
						Gson gson = new Gson();
						 // 获得object对象，手机端解析
						 String object_Str = jsonObject.getString("object");
						 object = gson.fromJson(object_Str, Entity.class);

						 // 登录用户 解析
						 String loginUser_Str =
						 jsonObject.getString("loginUser");
						 User loginUser = gson.fromJson(loginUser_Str,
						 User.class);
						 // The grade and score checks in onClick read AppContext.getLoginUser(),
						 // so they use the user from this answer; nothing in this file lowers the
						 // score after an open.
						 if (loginUser != null
						 && StringUtil.isNotNull(loginUser.getId())) {
						 AppContext.setLoginUser(loginUser);// 设置登录状态
						 }
						 // 是否已经拆过了
						 red_score = jsonObject.getInt("red_score");
						 removeNumber = jsonObject.getInt("removeNumber");

						msg.what = ACTIVITY_INIT_OK;
					} else {

						String result_msg = jsonObject.getString("msg");
						Bundle buudle = new Bundle();
						buudle.putString("result_msg", result_msg);
						msg.setData(buudle);

						msg.what = ACTIVITY_INIT_NO;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage(ACTIVITY_INIT_NO);
					msg.getData().putString("result_msg", "获取红包信息失败");
					handler.sendMessage(msg);
				}
				close();
			}
		}

		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}

	/**
	 * The shake currently running; handler ends it when an answer or refresh arrives.
	 */
	private ObjectAnimator objectAnimator;

	/**
	 * 通过 属性动画开始 晃动
	 * 
	 * @param view
	 * @param scaleSmall
	 *            缩小倍数
	 * @param scaleLarge
	 *            放大倍数
	 * @param shakeDegrees
	 *            晃动角度
	 * @param duration
	 *            晃动持续时间
	 */
	@SuppressLint("NewApi")
	private void startShakeByPropertyAnim(View view, float scaleSmall,
			float scaleLarge, float shakeDegrees, long duration) {

		// A null view starts nothing and leaves any previous animator running.
		if (view == null)
			return;

		// Scale keyframes: normal size at the start, scaleSmall at a quarter, scaleLarge from half
		// to three quarters, and back to 1 at the end; with the 0.9/1.1 used here the view dips to
		// 90% and swells to 110%.
		PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder
				.ofKeyframe(
						View.SCALE_X,
						Keyframe.ofFloat(0f, 1.0f),
						Keyframe.ofFloat(0.25f, scaleSmall),
						Keyframe.ofFloat(0.5f, scaleLarge),
						Keyframe.ofFloat(0.75f, scaleLarge),
						Keyframe.ofFloat(1f, 1.0f));

		PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder
				.ofKeyframe(
						View.SCALE_Y,
						Keyframe.ofFloat(0f, 1.0f),
						Keyframe.ofFloat(0.25f, scaleSmall),
						Keyframe.ofFloat(0.5f, scaleLarge),
						Keyframe.ofFloat(0.75f, scaleLarge),
						Keyframe.ofFloat(1f, 1.0f));

		// Rotation flips between -shakeDegrees and +shakeDegrees every tenth of the cycle and
		// returns to 0, giving nine turning points of ±5 degrees in each 300 ms cycle as called
		// here.
		PropertyValuesHolder rotateValuesHolder = PropertyValuesHolder
				.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0f, 0f),
						Keyframe.ofFloat(0.1f, -shakeDegrees), Keyframe
								.ofFloat(0.2f, shakeDegrees), Keyframe.ofFloat(
								0.3f, -shakeDegrees), Keyframe.ofFloat(0.4f,
								shakeDegrees), Keyframe.ofFloat(0.5f,
								-shakeDegrees), Keyframe.ofFloat(0.6f,
								shakeDegrees), Keyframe.ofFloat(0.7f,
								-shakeDegrees), Keyframe.ofFloat(0.8f,
								shakeDegrees), Keyframe.ofFloat(0.9f,
								-shakeDegrees), Keyframe.ofFloat(1.0f, 0f));

		// Each call ends the shake before and replaces the field, so the handler ends the latest.
		if (objectAnimator != null) {
			objectAnimator.end();
		}
		objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
				scaleXValuesHolder, scaleYValuesHolder, rotateValuesHolder);
		objectAnimator.setDuration(duration);
		// INFINITE with REVERSE replays the cycle back and forth until end() is called, which
		// happens only in handler and at the next call of this method.
		objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);

		objectAnimator.start();
	}

}
