/*
 * Runs the sign-in red packet screen: on create a background thread sends the user id and token
 * from the "user" preferences to the sign-open URL and parses an "ok" reply into the shared static
 * config. Each worker thread posts a message to the handler, which updates views on the main
 * thread. Tapping the packet starts an endless shake and a thread that waits 1.5 s, calls the
 * sign-remove URL and posts success or failure. The handler stops the shake for an open or refresh
 * result, and on success fills the dialog. The dialog's open button passes the points text to the
 * result screen.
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
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.SignConfig;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.ResultDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class pcRedSignOpen extends SwipeBackActivity implements android.view.View.OnClickListener {

	private View openv;
	private Button bakbtn;

	/**
	 * Values for Message.what: the INIT codes come from InitThread, the OPEN_RED codes from
	 * OpenRedThread and the refresh thread, and the handler switches on them.
	 */
	public static final int ACTIVITY_INIT_OK = 0;
	public static final int ACTIVITY_INIT_NO = 1;

	public static final int OPEN_RED_OK = 100;
	public static final int OPEN_RED_NO = 101;
	public static final int OPEN_RED_REFRESH = 102;

	private TextView tv_keywords = null;
	private TextView tv_content = null;
	private ImageView iv_img2 = null;
	private ImageView iv_img3 = null;
	
	private RelativeLayout lay_refresh;

	private InitThread initThread;
	private OpenRedThread openRedThread;
	private Dialog dialog;

	private TextView tv_remove_keywords = null;
	private TextView tv_remove_result = null;
	private TextView tv_remove_sharebtn;
	private ImageView sharebtn;
	private Button bt_remove_open = null;
	private ImageView bt_remove_close = null;
	private ObjectAnimator objectAnimator;
	/**
	 * Static, so it is shared by every instance of this screen. InitThread writes it on a worker
	 * thread and the handler reads it on the main thread; it stays null until some init reply
	 * carries "ok".
	 */
	private static SignConfig object;

	// handler自定义用于处理消息的方法 --当开启子线程的时候，不能在里面进行更新UI，利用Handler就能方便的处理
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Built with the no-argument constructor while the activity is constructed, so
			// messages are handled on the main thread, where view updates are allowed.
			Bundle b = msg.getData();
			switch (msg.what) { // 获取消息
			case OPEN_RED_OK:
				// Reads the config stored by InitThread's "ok" reply; without it the layout's
				// keywords stay.
				if (object != null) {
					tv_remove_keywords.setText(object.getKeywords() + "红包");
				}
				// The server's msg text is shown as the points value, e.g. a msg of 10 gives
				// 积分10分.
				tv_remove_result.setText("积分" + b.getString("result_msg") + "分");
				// Showing a dialog for a finishing activity can fail because its window is going
				// away, so the dialog is skipped then.
				if (!isFinishing()) {
					dialog.show();
				}
				// Ends the infinite shake so the packet stops once the result is known.
				objectAnimator.end();
				break;
			case OPEN_RED_NO:
				objectAnimator.end();
				Toast.makeText(pcRedSignOpen.this, b.getString("result_msg"),
						Toast.LENGTH_LONG).show();
				break;
			case ACTIVITY_INIT_OK:
				// InitThread assigns object before it sends this code.
				tv_keywords.setText(object.getKeywords());
				tv_content.setText(object.getContent());
				break;
			case ACTIVITY_INIT_NO:
				Toast.makeText(pcRedSignOpen.this, b.getString("result_msg"),
						Toast.LENGTH_SHORT).show();
				break;

			case OPEN_RED_REFRESH:
				objectAnimator.end();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.pc_red_sign_open);

		openv = findViewById(R.id.openv);
		openv.setOnClickListener(this);

		bakbtn = (Button) findViewById(R.id.bak_btn);
		bakbtn.setOnClickListener(this);

		tv_keywords = (TextView) findViewById(R.id.tv_keywords);
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_img3 = (ImageView) findViewById(R.id.iv_img3);
		
		lay_refresh=(RelativeLayout) findViewById(R.id.lay_refresh);
		lay_refresh.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {

			// 启动线程
			initThread = new InitThread();
			// The fetch starts before the dialog is built, which is fine because the init cases
			// touch only tv_keywords and tv_content, already bound above.
			initThread.start();

		}

		// Inflated with no parent, so match-parent layout params are set by hand before the view
		// goes into the dialog.
		View view = LayoutInflater.from(this).inflate(
				R.layout.pc_red_sign_remove, null);
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// One dialog is built here and reshown on every successful open.
		dialog = ResultDialog.creatAlertDialog(pcRedSignOpen.this, view);
		tv_remove_keywords = (TextView) view
				.findViewById(R.id.tv_remove_keywords);
		tv_remove_result = (TextView) view.findViewById(R.id.tv_remove_result);
		bt_remove_open = (Button) view.findViewById(R.id.bt_remove_open);
		bt_remove_open.setOnClickListener(this);
		bt_remove_close = (ImageView) view.findViewById(R.id.bt_remove_close);
		bt_remove_close.setOnClickListener(this);
		// Looked up in the activity layout, not in the dialog view like the surrounding buttons.
		sharebtn = (ImageView) this
				.findViewById(R.id.sharebtn);
		sharebtn.setOnClickListener(this);
		tv_remove_sharebtn = (TextView) view
				.findViewById(R.id.tv_remove_sharebtn);
		tv_remove_sharebtn.setOnClickListener(this);

	}

	private class InitThread extends Thread {

		/**
		 * The loop calls close() at the end of its first pass, so the do-while body runs once per
		 * start.
		 */
		private boolean stop = false;

		@Override
		public void run() {
			super.run();

			do {

				SharedPreferences userSP = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				// With no saved login these read as 0, 0 and "", and the request is still sent
				// with those values.
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);

				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);

				// 整理要发送的参数
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}

				// 请求到服务器
				String jsonData = HttpUtils.submitGet(getResources()
						.getString(R.string.url_pcRedSignOpen), params);
				System.out.println("jsonData=" + jsonData);

				// 解析收到的json数据
				JSONObject jsonObject;
				try {
					// A null or non-JSON reply, or a missing key, lands in the catch, which posts
					// ACTIVITY_INIT_NO.
					jsonObject = new JSONObject(jsonData);
					// Any result other than "ok" takes the failure branch and shows the server's
					// msg text.
					String result = jsonObject.getString("result");

					// 创建一个消息对象
					Message msg = new Message();
					if (result.equals("ok")) {
						// 解析获取签到配置对象
						Gson gson = new Gson();
						String object_Str = jsonObject.getString("object");
						// getString returns the nested "object" value as JSON text, which Gson
						// then maps to SignConfig.
						object = gson.fromJson(object_Str, SignConfig.class);

						msg.what = ACTIVITY_INIT_OK;
					} else {
						String result_msg = jsonObject.getString("msg");
						Bundle buudle = new Bundle();
						// 在buudle中存入需要传递的数据
						buudle.putString("result_msg", result_msg);
						msg.setData(buudle);
						msg.what = ACTIVITY_INIT_NO;
					}
					// 将这个消息对象传递给Handler
					// 若要将其他线程中处理的比较好的结果返回到Activity中,就要进行一次消息传递的过程;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					// getData creates an empty Bundle when the message has none, so the failure
					// text can be put straight in.
					Message msg = handler.obtainMessage(ACTIVITY_INIT_NO);
					msg.getData().putString("result_msg", "获取红包信息失败");
					handler.sendMessage(msg);
				}

				// 关闭线程
				close();
			} while (!stop);
		}

		/**
		 * 关闭线程
		 */
		public void close() {

			System.out.println("关闭线程 close()");
			// Setting stop makes the enclosing do-while exit after its current pass.
			stop = true;
		}

	}

	private class OpenRedThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			try {
				// The delay keeps the shake visible for at least 1.5 s before any reply can end
				// it.
				sleep(1500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			super.run();

			do {

				SharedPreferences userSP = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);

				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);

				// 整理要发送的参数
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}

				// 请求到服务器
				String jsonData = HttpUtils.submitGet(getResources()
						.getString(R.string.url_pcRedSignRemove), params);
				// Same credentials as InitThread, sent to the sign-remove URL instead.
				System.out.println("jsonData=" + jsonData);

				// 解析收到的json数据
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// Read before the result check, so the reply needs a msg key for success as
					// well as failure. Without it the catch below reports a failed open.
					String result_msg = jsonObject.getString("msg");
					// 创建一个消息对象
					Message msg = new Message();
					// 创建用于传输数据的Bundle对象
					Bundle buudle = new Bundle();
					// 在buudle中存入需要传递的数据
					buudle.putString("result_msg", result_msg);
					msg.setData(buudle);
					// OPEN_RED_OK puts result_msg into the dialog as points; OPEN_RED_NO shows it
					// as a toast.
					if (result.equals("ok")) {
						// 指定这个消息的what字段的值
						msg.what = OPEN_RED_OK;
					} else {
						msg.what = OPEN_RED_NO;
					}

					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					// No answer could be read: the failure ends the shake.
					Message msg = handler.obtainMessage(OPEN_RED_NO);
					msg.getData().putString("result_msg", "拆红包失败，请重试");
					handler.sendMessage(msg);
				}

				// 关闭线程
				close();
			} while (!stop);
		}

		/**
		 * 关闭线程
		 */
		public void close() {

			System.out.println("关闭线程 close()");
			stop = true;
		}
	}

	// 实现 OnClickListener 接口 ，重写 onClick方法
	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {

		// 返回上一个Activity
		case R.id.bak_btn:
			finish();
			// No enter animation; the closing screen slides out to the right.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.openv:
			// A tap while an open is still running does nothing.
			if (openRedThread != null && openRedThread.isAlive()) {
				break;
			}
			// Scale swings between 0.9 and 1.1 and rotation by ±5 degrees over a 300 ms cycle;
			// rotation keyframes sit 0.1 apart, so each swing takes 30 ms.
			startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5, 300);
			openRedThread = new OpenRedThread();
			openRedThread.start();
			break;

		case R.id.lay_refresh:

			
			// Refresh makes no request: the thread below only sleeps 1500 ms, then posts
			// OPEN_RED_REFRESH, which ends the shake. Tapping again restarts the shake because
			// startShakeByPropertyAnim ends the running animator first.
			startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5, 300);
			new Thread(){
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
		case R.id.sharebtn:
		case R.id.tv_remove_sharebtn:
			// Both share buttons, on the screen and in the dialog, run the same share call.
			AppContext.showShare(this, 2, "溦溦红包",
					"签到红包");
			break;
		case R.id.bt_remove_open:
			it = new Intent(this, pcRedSignResult.class);
			// Passes the full dialog text, prefix and suffix included, e.g. 积分10分, as the money
			// extra that the result screen displays.
			it.putExtra("money", tv_remove_result.getText().toString());
			startActivity(it);
			break;
		case R.id.bt_remove_close:
			// Only hides the dialog; the same instance is shown again on the next success.
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds and starts an endlessly repeating scale-and-swing animation on view and stores it in
	 * objectAnimator for the handler to end, ending the one before. REVERSE mode plays every other
	 * cycle backwards. Both ends are scale 1 and rotation 0, so cycles join without a jump. A null
	 * view starts nothing and leaves objectAnimator as it was.
	 */
	@SuppressLint("NewApi")
	private void startShakeByPropertyAnim(View view, float scaleSmall,
			float scaleLarge, float shakeDegrees, long duration) {
		if (view != null) {
			PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder
					.ofKeyframe(
							View.SCALE_X, // 针对缩放属性X进行设置
							Keyframe.ofFloat(0.0f, 1.0f), // 动画开始：X缩放值为1
							Keyframe.ofFloat(0.25f, scaleSmall), // 四分之一的动画时间：X缩放到0.9
							Keyframe.ofFloat(0.5f, scaleLarge), // 二分之一的动画时间：X缩放到1.1
							// 如果考虑添加更多的不同步伐的动画，只要时间因子总和为1即可，
							// 例如这里可以添加1秒的放大之后保持这个状态，则其时间因子为0.5
							Keyframe.ofFloat(0.75f, scaleLarge), // 0.5到0.75的动画时间保持X缩放为1.1
							Keyframe.ofFloat(1.0f, 1.0f) // 动画结束：X缩放为1
					);
			PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder
					.ofKeyframe(
							View.SCALE_Y, // 针对缩放属性Y进行设置
							Keyframe.ofFloat(0.0f, 1.0f), // 动画开始：Y缩放值为1
							Keyframe.ofFloat(0.25f, scaleSmall), // 四分之一的动画时间：Y缩放到0.9
							Keyframe.ofFloat(0.5f, scaleLarge), // 二分之一的动画时间：Y缩放到1.1
							Keyframe.ofFloat(0.75f, scaleLarge), // 0.5到0.75的动画时间保持Y缩放为1.1
							Keyframe.ofFloat(1.0f, 1.0f) // 动画结束：Y缩放为1
					);

			// 创建PropertyValuesHolder来针对属性rotation进行设置来达到摇摆效果
			// -rd ---> +rd ----> -rd.....
			PropertyValuesHolder rotateValuesHolder = PropertyValuesHolder
					.ofKeyframe(
							View.ROTATION, // 针对旋转属性进行设置
							Keyframe.ofFloat(0.0f, 0.0f), // 旋转 
							Keyframe.ofFloat(0.1f, -shakeDegrees), // 旋转角度-shakeDegrees
							Keyframe.ofFloat(0.2f, shakeDegrees), // 旋转角度shakeDegrees
							Keyframe.ofFloat(0.3f, -shakeDegrees), // 旋转角度-shakeDegrees
							Keyframe.ofFloat(0.4f, shakeDegrees), // 旋转角度shakeDegrees
							Keyframe.ofFloat(0.5f, -shakeDegrees), // 旋转角度-shakeDegrees
							Keyframe.ofFloat(0.6f, shakeDegrees), // 旋转角度shakeDegrees
							Keyframe.ofFloat(0.7f, -shakeDegrees), // 旋转角度-shakeDegrees
							Keyframe.ofFloat(0.8f, shakeDegrees), // 旋转角度shakeDegrees
							Keyframe.ofFloat(0.9f, -shakeDegrees), // 旋转角度-shakeDegrees
							Keyframe.ofFloat(1.0f, 0.0f) // 动画结束恢复原位
					);

			if (objectAnimator != null) {
				// Ends the running animator so two animators never drive the same view's scale and
				// rotation at once.
				objectAnimator.end();
			}
			// 得到一个View动画对象的实例
			objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
					view, scaleXValuesHolder, scaleYValuesHolder, rotateValuesHolder);
			// 动画播放时长
			objectAnimator.setDuration(duration);
			// 设置无穷循环
			objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
			// 每次循环后动画终值即为每次循环的起始（为了看起来更平滑，设置更无痕）
			objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
			// 开始播放
			objectAnimator.start();

		}
	}
}
