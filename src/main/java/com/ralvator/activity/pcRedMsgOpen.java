/*
 * Shows one message red packet, loaded by the "id" extra of the starting intent, with its keyword,
 * publisher nickname, time and avatar, and lets the user open it. onCreate wires the views and a
 * result dialog built from a second layout, then starts InitThread to fetch the packet with the
 * saved login token. InitThread and OpenRedThread run network requests off the main thread and
 * report back only through handler, by the message codes below plus a "result_msg" string. The
 * static fields object_id, object and removeNumber are shared by the threads and the click
 * handler, and a tap on the packet only starts an open once the load has set removeNumber.
 */
package com.ralvator.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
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
import com.squareup.picasso.Picasso;
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.Msg;
import com.ralvator.model.Token;
import com.ralvator.model.User;
import com.ralvator.tool.CircleTransform;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.ResultDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * PC端拆信息红包详情
 *
 */
@SuppressLint("NewApi")
public class pcRedMsgOpen extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * The packet view the user taps to open it; it is also the view the shake animation runs on.
	 */
	private View openv;
	private RelativeLayout lay_refresh;
	private TextView tv_keywords;
	private TextView tv_nickName;
	private TextView tv_keywords2;
	private TextView tv_startTime;
	private TextView tv_fbnickname;
	private Button bakbtn;
	private ImageView iv_img;
	private ImageView iv_remove_img;
	private ImageView sharebtn;
	/**
	 * The current shake, replaced on each startShakeByPropertyAnim call; since it repeats forever,
	 * only the handler's end() calls stop it.
	 */
	private ObjectAnimator objectAnimator;
	// 已拆次数，0 表示尚未拆过
	private static Integer removeNumber;
	// 线程1
	private InitThread initThread;
	// 线程2
	private OpenRedThread openRedThread;

	/**
	 * Packet id from the intent, sent as the "id" parameter by both the load and the open request.
	 */
	private static Integer object_id = null;
	/**
	 * Packet parsed by InitThread; null until a load succeeds, and the share buttons, the handler
	 * and the dialog's open button read it.
	 */
	private static Msg object;
	
	// 初始化数据成功信号
	public static final int ACTIVITY_INIT_OK = 0;
	// 初始化数据失败信号
	public static final int ACTIVITY_INIT_NO = 1;
	// 拆红包数据成功信号
	public static final int OPEN_RED_OK = 100;
	// 拆红包数据失败信号
	public static final int OPEN_RED_NO = 101;
	// 我也来抢信号
	public static final int OPEN_RED_REFRESH = 102;
	
	/**
	 * These views live in the dialog's layout, not the activity's, so they are looked up on the
	 * inflated view.
	 */
	private TextView tv_remove_brand;
	private TextView tv_remove_keywords;
	private TextView tv_remove_result;
	private Button bt_remove_open = null;
	private ImageView bt_remove_close = null;
	private TextView tv_remove_sharebtn;
	
	/**
	 * Built once in onCreate, shown on OPEN_RED_OK and dismissed by the close button.
	 */
	private Dialog dialog;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.pc_red_msg_open);

		openv = findViewById(R.id.openv);
		openv.setOnClickListener(this);

		lay_refresh = (RelativeLayout) findViewById(R.id.lay_refresh);
		lay_refresh.setOnClickListener(this);

		tv_keywords = (TextView) findViewById(R.id.tv_keywords);
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_keywords2 = (TextView) findViewById(R.id.tv_keywords2);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_fbnickname = (TextView) findViewById(R.id.tv_fbnickname);

		bakbtn = (Button) findViewById(R.id.bak_btn);
		bakbtn.setOnClickListener(this);

		iv_img = (ImageView) findViewById(R.id.iv_img);
		
		// Inflated without a parent, so explicit fill-parent params are set before the view is
		// handed to ResultDialog.
		View view = LayoutInflater.from(this).inflate(R.layout.pc_red_msg_remove, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        view.setLayoutParams(layoutParams);
		dialog = ResultDialog.creatAlertDialog(pcRedMsgOpen.this, view);
		tv_remove_brand = (TextView) view.findViewById(R.id.tv_remove_brand);
		tv_remove_keywords = (TextView) view.findViewById(R.id.tv_remove_keywords);
		tv_remove_result = (TextView) view.findViewById(R.id.tv_remove_result);
		bt_remove_open = (Button) view.findViewById(R.id.bt_remove_open);
		bt_remove_open.setOnClickListener(this);
		bt_remove_close = (ImageView) view.findViewById(R.id.bt_remove_close);
		bt_remove_close.setOnClickListener(this);
		iv_remove_img = (ImageView) view.findViewById(R.id.iv_remove_img);
		
		sharebtn = (ImageView) findViewById(R.id.sharebtn);
		sharebtn.setOnClickListener(this);

		// Static fields outlive an activity instance, so they are cleared here; until the new load
		// sets removeNumber, a tap on the packet starts no open.
		object = null;
		removeNumber = null;
		Intent intent = this.getIntent();
		if (intent != null) {
			// 0 means the "id" extra is absent; then nothing is loaded and removeNumber stays
			// null.
			object_id = intent.getIntExtra("id", 0);
			System.out.println("object_id=" + object_id);
			if (!object_id.equals(0)) {
				initThread = new InitThread();
				initThread.start();
			}
		}

		tv_remove_sharebtn = (TextView) view.findViewById(R.id.tv_remove_sharebtn);
		tv_remove_sharebtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Each case is keyed on the id of the tapped view.
		switch (v.getId()) {
		case R.id.bak_btn:
			this.finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.openv:
			// removeNumber stays null until a successful load sets it from the server's
			// "removeNumber"; 0 means not yet opened.
			if (StringUtil.isNotNull(removeNumber)) {
				// The count is raised on the main thread right after starting the request, so a
				// second tap during the 1.5 s wait shows the toast instead of a second request;
				// for example 0 becomes 1 and the next tap only shows the toast.
				if (removeNumber.equals(0)) {
					startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5, 300);
					openRedThread = new OpenRedThread();
					openRedThread.start();
					removeNumber = removeNumber + 1;
				} else {
					// The duration 1 equals Toast.LENGTH_LONG.
					Toast.makeText(this, "对不起，您已经抢过该红包了！", 1).show();
				}
			}

			break;

		// Plays the shake for 1.5 s and then sends OPEN_RED_REFRESH, which only ends the shake; no
		// request is made.
		case R.id.lay_refresh:
			startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5, 300);
			new Thread() {
				@Override
				public void run() {

					super.run();

					try {
						sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// 创建消息
					Message msg = new Message();
					msg.what = OPEN_RED_REFRESH;
					handler.sendMessage(msg);
				}
			}.start();

			break;
			
		// Both share buttons do nothing until the load has filled object.
		case R.id.sharebtn:
		case R.id.tv_remove_sharebtn:
			if (object != null) {
				AppContext.showShare(this, 2, object.getNickName(), "信息红包");
			}
			break;
			
		// This button sits in the dialog, which is shown only on OPEN_RED_OK, after the load has
		// set object; it opens redMsg with the publisher's user id as "receive_id".
		case R.id.bt_remove_open:
			Intent intent = new Intent(pcRedMsgOpen.this, redMsg.class);
			intent.putExtra("receive_id", object.getUser_id());
			startActivity(intent);
			break;
		case R.id.bt_remove_close:
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Created on the main thread while the activity is built, so handleMessage runs there and may
	 * touch views that the worker threads must not.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle bundle;
			String result_msg;
			bundle = msg.getData();
			switch (msg.what) {
			case ACTIVITY_INIT_OK: // 初始化成功，更新UI
				tv_keywords.setText(object.getKeywords());
				tv_nickName.setText(object.getNickName());
				tv_keywords2.setText(object.getKeywords() + "红包");
				if (StringUtil.isNotNull(object.getStartTime())) {
					// Keeps the first 19 characters, the length of a "yyyy-MM-dd HH:mm:ss"
					// timestamp, dropping anything after; the add time is shown instead when no
					// start time is set.
					tv_startTime.setText("开抢时间：" + object.getStartTime().substring(0, 19));
				} else {
					tv_startTime.setText("回复时间："+object.getAddTime().substring(0, 19));
				}
				tv_fbnickname.setText(object.getNickName());
				tv_remove_brand.setText(object.getNickName());
				System.out.println("object.getImg()=" + object.getImg());
				// An image path starting with "http" is used as is; any other path is appended to
				// the R.string.url base. The same image is loaded twice, into the header and into
				// the dialog.
				if (StringUtil.isNotNull(object.getImg())) {
					if (object.getImg().startsWith("http")) {
						Picasso.with(pcRedMsgOpen.this).load(object.getImg()).transform(new CircleTransform()).into(iv_img);
					} else {
						Picasso.with(pcRedMsgOpen.this).load(getResources().getString(R.string.url) + object.getImg()).transform(new CircleTransform()).into(iv_img);
					}
				}
				if (StringUtil.isNotNull(object.getImg())) {
					if (object.getImg().startsWith("http")) {
						Picasso.with(pcRedMsgOpen.this).load(object.getImg()).transform(new CircleTransform()).into(iv_remove_img);
					} else {
						Picasso.with(pcRedMsgOpen.this).load(getResources().getString(R.string.url) + object.getImg()).transform(new CircleTransform()).into(iv_remove_img);
					}
				}
				break;
			case ACTIVITY_INIT_NO: // 初始化失败，提示用户
				result_msg = bundle.getString("result_msg");
				Toast.makeText(pcRedMsgOpen.this, result_msg, Toast.LENGTH_SHORT).show();
				break;
			// On success the server's "msg" is the amount, shown as "现金" + msg + "元"; the dialog
			// is skipped if the activity is already finishing, since it has no window to attach to
			// then.
			case OPEN_RED_OK: // 拆红包成功，显示结果
				result_msg = bundle.getString("result_msg");
				tv_remove_keywords.setText(object.getKeywords() + "红包");
				tv_remove_result.setText("现金" + result_msg + "元");
				if (!isFinishing()) {
					dialog.show();
				}
				objectAnimator.end();
				break;
			// Shows either the server's message or the local text from OpenRedThread's catch
			// block.
			case OPEN_RED_NO:
				objectAnimator.end();
				Toast.makeText(pcRedMsgOpen.this, bundle.getString("result_msg"), Toast.LENGTH_LONG).show();
				break;
			case OPEN_RED_REFRESH:
				objectAnimator.end();
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 开启抖动动画，使用SDK动画ObjectAnimator
	 * 
	 * @param view
	 * @param scaleSmall
	 * @param scaleLarge
	 * @param shakeDegrees
	 * @param animDuration
	 *            动画时长
	 */
	@SuppressLint("NewApi")
	private void startShakeByPropertyAnim(View view, float scaleSmall, float scaleLarge, float shakeDegrees, long animDuration) {

		// Scale runs 1, scaleSmall at 25%, scaleLarge from 50% to 75%, then 1, while rotation
		// swings between minus and plus shakeDegrees at every tenth. With the calls here (0.9,
		// 1.1, 5, 300) the view dips to 90%, grows to 110% and swings nine times by 5 degrees in
		// each 300 ms pass before returning to 0.
		if (view != null) {

			PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.25f, scaleSmall), Keyframe.ofFloat(.5f, scaleLarge), Keyframe.ofFloat(.75f, scaleLarge), Keyframe.ofFloat(1f, 1f));

			PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.25f, scaleSmall), Keyframe.ofFloat(.5f, scaleLarge), Keyframe.ofFloat(.75f, scaleLarge), Keyframe.ofFloat(1f, 1f));

			PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(.1f, -shakeDegrees), Keyframe.ofFloat(.2f, shakeDegrees), Keyframe.ofFloat(.3f, -shakeDegrees), Keyframe.ofFloat(.4f, shakeDegrees), Keyframe.ofFloat(.5f, -shakeDegrees), Keyframe.ofFloat(.6f, shakeDegrees), Keyframe.ofFloat(.7f, -shakeDegrees), Keyframe.ofFloat(.8f, shakeDegrees), Keyframe.ofFloat(.9f, -shakeDegrees), Keyframe.ofFloat(1f, 0));

			// Ends the old animator before replacing it, so two animators never drive the same
			// view and none is left running without a reference.
			if (objectAnimator != null) {
				objectAnimator.end();
			}
			objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate);
			objectAnimator.setDuration(animDuration);
			objectAnimator.setRepeatCount(ValueAnimator.INFINITE);// 无限个重复动画
			objectAnimator.setRepeatMode(ValueAnimator.REVERSE);// 重播模式（翻转）
			objectAnimator.start();
		}
	}

	/**
	 * 线程类
	 */
	private class InitThread extends Thread {

		private boolean stop = false;

		@Override
		public void run() {

			super.run();

			// 循环任务
			while (!stop) {

				Token token;
				String jsonData;
				JSONObject jsonObject;

				// Saved login values default to 0, 0 and "" when absent, and are sent as they are.
				SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = sharedPreferences.getInt("user_id", 0);
				Integer sp_user_token_id = sharedPreferences.getInt("user_token_id", 0);
				String sp_user_token_value = sharedPreferences.getString("user_token_value", "");

				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);

				token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);

				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				params.put("id", object_id);
				jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pcRedMsgOpen), params);
				System.out.println("jsonData=" + jsonData);
				
				// The reply must hold "result"; on "ok" also the "object" and "loginUser" JSON
				// strings and the int "removeNumber", otherwise "msg". A missing key or unreadable
				// reply throws and ends in the catch block with a fixed failure text.
				try {
					jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					Message msg = new Message();
					if (result.equals("ok")) {
						Gson gson = new Gson();
						String object_Str = jsonObject.getString("object");
						// object is stored before the message is sent, so the handler finds it
						// filled on ACTIVITY_INIT_OK.
						object = gson.fromJson(object_Str, Msg.class);

						String loginUser_Str = jsonObject.getString("loginUser");
						User loginUser = gson.fromJson(loginUser_Str, User.class);
						// The login user is stored only when the reply carries one with an id.
						if (loginUser != null && StringUtil.isNotNull(loginUser.getId())) {
							AppContext.setLoginUser(loginUser);
						}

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
					// getData() creates the message's bundle if it has none, so the text can be
					// put straight into it.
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
	 * 线程类
	 */
	private class OpenRedThread extends Thread {

		private boolean stop = false;

		@Override
		public void run() {

			try {
				sleep(1500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			super.run();

			// 循环任务
			while (!stop) {

				Token token;
				String jsonData;
				JSONObject jsonObject;

				SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = sharedPreferences.getInt("user_id", 0);
				Integer sp_user_token_id = sharedPreferences.getInt("user_token_id", 0);
				String sp_user_token_value = sharedPreferences.getString("user_token_value", "");

				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);

				token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);

				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// Sends the same token and id parameters as the load, to the open URL.
				params.put("id", object_id);
				jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pcRedMsgRemove), params);
				System.out.println("jsonData=" + jsonData);
				
				// "msg" is read for both outcomes and passed on as "result_msg"; on "ok" it is the
				// amount the dialog shows.
				try {
					jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					String result_msg = jsonObject.getString("msg");
					Message msg = new Message();
					Bundle buudle = new Bundle();
					buudle.putString("result_msg", result_msg);
					msg.setData(buudle);
					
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

		/**
		 * Sets the flag that ends the while loop after its current pass.
		 */
		public void close() {

			System.out.println("关闭线程 close()");
			stop = true;
		}

	}

}
