/*
 * Shows one questionnaire red packet and lets the user open it once. onCreate reads the id extra
 * and, if it is nonzero, starts InitThread, which fetches the packet from the server, stores it in
 * the static fields object and removeNumber, and posts ACTIVITY_INIT_OK or ACTIVITY_INIT_NO to
 * handler. A tap on openv while removeNumber is 0 starts an endlessly repeating shake and
 * OpenRedThread, which waits 1.5 s and then sends the open request. The handler ends the shake and
 * either shows the result dialog or a toast. The dialog's open button passes the id on to
 * pcRedQuestionProblem and closes this screen.
 */
package com.ralvator.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.ralvator.model.Question;
import com.ralvator.model.Token;
import com.ralvator.model.User;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.ResultDialog;
import com.ralvator.view.RoundImageViewByXfermode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class pcRedQuestionOpen extends SwipeBackActivity implements
		android.view.View.OnClickListener {
	/**
	 * Static, so shared by every instance of this activity; worker threads write it and the
	 * handler reads it on the main thread after the message that follows the write.
	 */
	private static Question object = null;
	/**
	 * Taken from the "id" extra, where 0 (also the default) means no packet, so no load is
	 * started; both threads send it as the "id" parameter.
	 */
	private static Integer object_id = null;
	private static Integer removeNumber = null;// 拆转个数，0表示还没拆过，大于等于1表示拆过
	/**
	 * Values of Message.what, each sent by a worker thread and handled by handler below.
	 */
	public static final int ACTIVITY_INIT_OK = 0;
	public static final int ACTIVITY_INIT_NO = 1;
	public static final int OPEN_RED_OK = 100;
	public static final int OPEN_RED_NO = 101;
	public static final int OPEN_RED_REFRESH = 102;// 刷不出红包
	private View openv;
	private TextView tv_name = null;
	private TextView tv_nickName = null;
	private TextView tv_name2 = null;
	private TextView tv_startTime = null;
	private ImageView iv_img3 = null;
	private RoundImageViewByXfermode iv_img2;
	private RelativeLayout lay_refresh;
	private Button bakbtn;
	private ImageView sharebtn;

	/**
	 * Built once in onCreate from pc_red_question_remove and shown only on OPEN_RED_OK.
	 */
	private Dialog dialog;
	private RoundImageViewByXfermode iv_remove_img;
	private TextView tv_remove_nickName = null;
	private TextView tv_remove_name = null;
	private TextView tv_remove_result = null;
	private Button bt_remove_open = null;
	private ImageView bt_remove_close = null;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.pc_red_question_open);
		openv = findViewById(R.id.openv);
		openv.setOnClickListener(this);

		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_name2 = (TextView) findViewById(R.id.tv_name2);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		iv_img3 = (ImageView) findViewById(R.id.iv_img3);
		iv_img2 = (RoundImageViewByXfermode) findViewById(R.id.iv_img2);
		lay_refresh = (RelativeLayout) findViewById(R.id.lay_refresh);
		lay_refresh.setOnClickListener(this);
		sharebtn = (ImageView)findViewById(R.id.sharebtn);
		sharebtn.setOnClickListener(this);

		// Cleared on each creation so a new screen does not reuse the packet or count left by an
		// earlier one; the open branch in onClick then depends on InitThread storing a fresh
		// count.
		object = null;
		removeNumber = null;
		Intent intent = getIntent();
		if (intent != null) {
			object_id = intent.getIntExtra("id", 0);
			System.out.println("object_id=" + object_id);
			if (!object_id.equals(0)) {
				initThread = new InitThread();
				initThread.start();
			}
		}

		// Inflated with no parent, so the full-screen layout params are set by hand before the
		// view goes into the dialog.
		View view = LayoutInflater.from(this).inflate(
				R.layout.pc_red_question_remove, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		dialog = ResultDialog.creatAlertDialog(this, view);
		iv_remove_img = (RoundImageViewByXfermode) view
				.findViewById(R.id.iv_remove_img);
		tv_remove_nickName = (TextView) view
				.findViewById(R.id.tv_remove_nickName);
		tv_remove_name = (TextView) view.findViewById(R.id.tv_remove_name);
		tv_remove_result = (TextView) view.findViewById(R.id.tv_remove_result);
		bt_remove_open = (Button) view.findViewById(R.id.bt_remove_open);
		bt_remove_open.setOnClickListener(this);
		bt_remove_close = (ImageView) view.findViewById(R.id.bt_remove_close);
		bt_remove_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sharebtn:
			// object is only set by a successful load, so sharing does nothing before that.
			if (object != null) {
				AppContext.showShare(this, 2, object.getNickName(), "问卷红包");
			}
			break;
		case R.id.back_btn:
			// 返回键
			finish();
			// 0 means no enter animation for the screen returning to view.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.openv:
			if (StringUtil.isNotNull(removeNumber)) {
				if (removeNumber.equals(0)) {
					// 拆
					startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5f, 300L);
					openRedThread = new OpenRedThread();
					openRedThread.start();
					// Incremented as soon as the request starts, whatever the server answers (an
					// unreadable answer gives it back), so a second tap shows the toast instead of
					// sending another request.
					removeNumber++;

				} else {
					// 已经拆过
					Toast.makeText(this, "对不起，您已经抢过该红包了！", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		case R.id.lay_refresh:
			// 刷不出红包
			startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5f, 300L);
			// 延迟后停止动画
			new Thread() {
				public void run() {
					super.run();
					try {
						sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = OPEN_RED_REFRESH;
					handler.sendMessage(msg);
				};
			}.start();
			break;
		case R.id.bt_remove_open:
			Intent intent = new Intent(pcRedQuestionOpen.this,
					pcRedQuestionProblem.class);
			// The dialog appears only after OPEN_RED_OK, which needs removeNumber from a
			// successful load, the same step that sets object.
			intent.putExtra("id", object.getId());
			startActivity(intent);
			finish();
			break;
		case R.id.bt_remove_close:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the thread that constructs the activity, the main thread, so every view update
	 * from the worker threads goes through here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case ACTIVITY_INIT_OK:
				tv_name.setText(object.getName());
				tv_nickName.setText("【" + object.getNickName() + "】");
				tv_name2.setText(object.getName());
				// substring(0, 19) keeps the first 19 characters of the start time and needs the
				// string to be at least that long.
				tv_startTime.setText("开抢时间："
						+ object.getStartTime().substring(0, 19));
				System.out.println("object.getImg1()=" + object.getImg1());
				break;
			case ACTIVITY_INIT_NO:
				// The text comes from the server's "msg" field, or from the fixed failure text the
				// catch block sets.
				Toast.makeText(pcRedQuestionOpen.this,
						bundle.getString("result_msg"), Toast.LENGTH_SHORT)
						.show();
				break;
			case OPEN_RED_OK:
				tv_remove_nickName.setText("【" + object.getNickName() + "】");
				tv_remove_name.setText(object.getName() + "的红包");
				// 拆红包
				tv_remove_result.setText("现金 **元");
				// Skipped when the activity is already finishing, since a dialog cannot be shown
				// on a window that is going away.
				if (!isFinishing()) {
					dialog.show();
				}
				objectAnimator.end();
				break;
			case OPEN_RED_NO:
				objectAnimator.end();
				Toast.makeText(pcRedQuestionOpen.this,
						bundle.getString("result_msg"), Toast.LENGTH_LONG)
						.show();
				break;
			case OPEN_RED_REFRESH:
				// 刷新
				objectAnimator.end();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private InitThread initThread;

	/**
	 * The loop body runs once: close() at its end sets stop, so while (!stop) exits after the
	 * first pass.
	 */
	private class InitThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			while (!stop) {
				// Credentials come from the "user" preferences, and a missing entry sends 0 or an
				// empty token value.
				SharedPreferences userSP = getSharedPreferences("user", 0);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);
				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);
				// 封装请求参数
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				params.put("id", object_id);

				String jsonData = HttpUtils.submitGet(
						getResources().getString(R.string.url_pcRedQuestionOpen), params);// jsonData是从接口中返回的json数据
				System.out.println("jsonData=" + jsonData);
				try {
					// A null or malformed reply throws here and is caught, and the catch reports a
					// failed load: the views stay empty and removeNumber is left as it was.
					JSONObject jsonObject = new JSONObject(jsonData);
					// getString throws if "result" is missing; that case, and a missing "object",
					// "loginUser", "removeNumber" or "msg", all end in the catch below.
					String result = jsonObject.getString("result");
					Message msg = new Message();
					if (result.equals("ok")) {
						Gson gson = new Gson();
						String object_Str = jsonObject.getString("object");
						// Written before handler.sendMessage, so the handler's ACTIVITY_INIT_OK
						// case reads the new object.
						object = gson.fromJson(object_Str, Question.class);

						String loginUser_Str = jsonObject
								.getString("loginUser");
						User loginUser = gson.fromJson(loginUser_Str,
								User.class);
						// The global login user is replaced only when the reply carries one with
						// an id.
						if (loginUser != null
								&& StringUtil.isNotNull(loginUser.getId())) {
							AppContext.setLoginUser(loginUser);
						}
						// 是否已经拆转
						removeNumber = jsonObject.getInt("removeNumber");
						msg.what = ACTIVITY_INIT_OK;
					} else {
						// 失败
						String result_msg = jsonObject.getString("msg");
						Bundle buudle = new Bundle();
						buudle.putString("result_msg", result_msg);
						msg.setData(buudle);
						msg.what = ACTIVITY_INIT_NO;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// getData() creates the bundle if the message has none, so the text can be put
					// into it directly.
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

	private OpenRedThread openRedThread;

	/**
	 * Sends the open request once per tap; removeNumber, raised in onClick, keeps it to one run
	 * per packet.
	 */
	private class OpenRedThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			try {
				// The 1.5 s wait makes the shake run at least that long before the reply can end
				// it.
				sleep(1500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			super.run();
			while (!stop) {
				SharedPreferences userSP = getSharedPreferences("user", 0);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);
				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);
				// 封装请求参数
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				params.put("id", object_id);

				String jsonData = HttpUtils.submitGet(getResources()
						.getString(R.string.url_pcRedQuestionRemove), params);// jsonData是从接口中返回的json数据
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// "msg" is read before "result" is checked, so a reply without it counts as a
					// failed open.
					String result_msg = jsonObject.getString("msg");

					Message msg = new Message();
					Bundle buudle = new Bundle();

					buudle.putString("result_msg", result_msg);
					msg.setData(buudle);
					if (result.equals("ok")) {
						// 拆转成功
						msg.what = OPEN_RED_OK;
					} else {
						msg.what = OPEN_RED_NO;
					}
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					// No answer could be read: the failure ends the shake, and the tap's count is
					// given back.
					removeNumber--;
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
	 * Shared by both shake triggers; the handler ends whichever animation was started last.
	 */
	private ObjectAnimator objectAnimator;

	/**
	 * 通过组合动画来抖动View，通过fraction因子来控制抖动的状态。
	 * 
	 * @param view
	 *            需要抖动的view
	 * @param scaleSmall
	 *            抖动view缩小时的缩放比例
	 * @param scaleLarge
	 *            抖动view放大时的缩放比例
	 * @param shakeDegrees
	 *            抖动view左右旋转的角度
	 * @param duration
	 *            一次动画持续的毫秒数
	 */
	@SuppressLint("NewApi")
	private void startShakeByPropertyAnim(View view, float scaleSmall,
			float scaleLarge, float shakeDegrees, long duration) {
		// Scale goes 1 → scaleSmall at 25% → scaleLarge from 50% to 75% → back to 1, while
		// rotation swings between ±shakeDegrees every 10%. With (0.9, 1.1, 5, 300) each 300 ms
		// pass shrinks to 90%, grows to 110%, and rocks between -5° and 5°; REVERSE then plays the
		// next pass backwards.
		if (view != null) {
			// 在不同的阶段设置不同的缩放比例
			PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder
					.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0.0f, 1.0f),
							Keyframe.ofFloat(0.25f, scaleSmall),
							Keyframe.ofFloat(0.5f, scaleLarge),
							Keyframe.ofFloat(0.75f, scaleLarge),
							Keyframe.ofFloat(1.0f, 1.0f));
			PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder
					.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0.0f, 1.0f),
							Keyframe.ofFloat(0.25f, scaleSmall),
							Keyframe.ofFloat(0.5f, scaleLarge),
							Keyframe.ofFloat(0.75f, scaleLarge),
							Keyframe.ofFloat(1.0f, 1.0f));

			// 设置view的旋转动画效果
			PropertyValuesHolder rotateValuesHolder = PropertyValuesHolder
					.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0.0f, 0.0f),
							Keyframe.ofFloat(0.1f, -shakeDegrees),
							Keyframe.ofFloat(0.2f, shakeDegrees),
							Keyframe.ofFloat(0.3f, -shakeDegrees),
							Keyframe.ofFloat(0.4f, shakeDegrees),
							Keyframe.ofFloat(0.5f, -shakeDegrees),
							Keyframe.ofFloat(0.6f, shakeDegrees),
							Keyframe.ofFloat(0.7f, -shakeDegrees),
							Keyframe.ofFloat(0.8f, shakeDegrees),
							Keyframe.ofFloat(0.9f, -shakeDegrees),
							Keyframe.ofFloat(1.0f, 0.0f));

			// Ending the previous animator first keeps two animators from driving the same view at
			// once.
			if (objectAnimator != null) {
				objectAnimator.end();
			}
			// 把以上3种效果组合在一起，让view产生缩放加晃动的动画效果
			objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
					scaleXValuesHolder, scaleYValuesHolder, rotateValuesHolder);
			objectAnimator.setDuration(duration);
			objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
			objectAnimator.start();
		}
	}
}
