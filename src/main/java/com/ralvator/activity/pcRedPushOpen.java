/*
 * Opens a red packet around the static object and removeNumber. InitThread fetches the packet and
 * whether this user already opened it; a tap on openv starts a looping shake and OpenRedThread.
 * The UI-thread handler then fills the views, shows the result dialog with the amount, or toasts a
 * message. The OPEN_RED_OK, OPEN_RED_NO and OPEN_RED_REFRESH handler cases each stop the shake
 * through objectAnimator. removeNumber gates opening: 0 allows one attempt and is raised to 1 at
 * once, and an attempt whose request throws is given back.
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
import com.ralvator.model.Push;
import com.ralvator.model.Token;
import com.ralvator.tool.CircleTransform;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.ResultDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 拆红包界面
 * **/
@SuppressLint("NewApi")
public class pcRedPushOpen extends SwipeBackActivity implements View.OnClickListener{
	//开的红包v
	private View openv;
	//返回键
	private Button bakbtn;
	//标题，关键字
	private TextView tv_keywords,tv_nickName,tv_fbnickname,tv_keywords2,tv_startTime;
	private ImageView iv_img2,iv_img3;
	//分享
	private ImageView sharebtn;
	//打开红包对话框中的组件
	private ImageView iv_remove_img2,bt_remove_close;
	private TextView tv_remove_keywords,tv_remove_brand,tv_remove_result,tv_remove_sharebtn;
	private Button bt_remove_open;
	
	// 传递过来的红包id
	private static Integer object_id = null;
	private static Push object;
	
	/**
	 * Stays null until InitThread loads it, so taps on openv before the load finishes meet a null
	 * value at the onClick check.
	 */
	private static Integer removeNumber;//用户是否拆过该红包 0未拆 1已拆
	
	private InitThread initThread;
	private OpenRedThread openRedThread;
	
	/**
	 * Built once in onCreate and reused for every open result; only its text and images change.
	 */
	private Dialog dialog;
	
	//动画对象
	private ObjectAnimator objectAnimator;
	//拆红包刷新按钮
	private RelativeLayout lay_refresh;
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.pc_red_push_open);
		
		//初始化控件
		bakbtn = (Button)findViewById(R.id.bak_btn);
		tv_keywords = (TextView)findViewById(R.id.tv_keywords);
		tv_nickName = (TextView)findViewById(R.id.tv_nickName);
		tv_fbnickname = (TextView)findViewById(R.id.tv_fbnickname);
		tv_keywords2 = (TextView)findViewById(R.id.tv_keywords2);
		tv_startTime = (TextView)findViewById(R.id.tv_startTime);
		iv_img2 = (ImageView)findViewById(R.id.iv_img2);
		iv_img3 = (ImageView)findViewById(R.id.iv_img3);
		openv = findViewById(R.id.openv);
		
		//刷新按钮
		lay_refresh = (RelativeLayout)findViewById(R.id.lay_refresh);
		
		//拆红包后的对话框
		// 自定义对话框
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent, so MATCH_PARENT params are set explicitly, and its widgets
		// are looked up on this view rather than on the activity.
		View view = (View) inflater.inflate(R.layout.pc_red_push_remove, null);
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		dialog = ResultDialog.creatAlertDialog(pcRedPushOpen.this, view);
		
		iv_remove_img2 = (ImageView)view.findViewById(R.id.iv_remove_img2);
		tv_remove_keywords = (TextView)view.findViewById(R.id.tv_remove_keywords);
		tv_remove_brand = (TextView)view.findViewById(R.id.tv_remove_brand);
		tv_remove_result = (TextView)view.findViewById(R.id.tv_remove_result);
		
		bt_remove_open = (Button)view.findViewById(R.id.bt_remove_open);
		bt_remove_open.setOnClickListener(this);
		bt_remove_close = (ImageView)view.findViewById(R.id.bt_remove_close);
		bt_remove_close.setOnClickListener(this);
		
		//分享按钮
		sharebtn = (ImageView) findViewById(R.id.sharebtn);
		sharebtn.setOnClickListener(this);

		
		bakbtn.setOnClickListener(this);
		openv.setOnClickListener(this);
		lay_refresh.setOnClickListener(this);
		
		//获取上一个界面传递过来的红包id
		Intent intent = getIntent();
		if(intent!=null){
			object_id=intent.getIntExtra("id", 0);
			System.out.println("object_id="+object_id);
			
			// With id 0 nothing is loaded, so object and removeNumber keep whatever values the
			// static fields already hold.
			if(!object_id.equals(0)){
				initThread = new InitThread();
				initThread.start();
			}
		}
		
		//分享按钮
		tv_remove_sharebtn = (TextView) view.findViewById(R.id.tv_remove_sharebtn);
		tv_remove_sharebtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bak_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.openv: //拆红包
			if(StringUtil.isNotNull(removeNumber)){
				if(removeNumber.equals(0)){// 0为未拆
					// With these arguments the view scales between 0.9 and 1.1 and tilts ±5° per
					// 300 ms cycle, repeating until the handler ends it.
					startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5f, 300);
					
					//拆红包线程
					openRedThread = new OpenRedThread();
					openRedThread.start();
					
					// Raised right away, before the thread answers, so a second tap during the 1.5
					// s wait gets the toast instead of a second request.
					removeNumber=removeNumber+1;
				}else{
					Toast.makeText(pcRedPushOpen.this, "对不起，您已经抢过该红包了！", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.lay_refresh://拆红包时刷新
			// Makes no request: it only shakes, and after 1.5 s OPEN_RED_REFRESH tells the handler
			// to stop the animation.
			startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5f, 300);
			
			new Thread(){
				public void run() {
					super.run();
					try {
						sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg=new Message();
					msg.what=OPEN_RED_REFRESH;
					handler.sendMessage(msg);
				};
			}.start();
			break;
			
		case R.id.sharebtn:
		case R.id.tv_remove_sharebtn:
			// Sharing needs a loaded packet, because it passes the publisher's username.
			if (object != null) {
				AppContext.showShare(pcRedPushOpen.this, 2,object.getUsername(),"精准推送红包");
			}
			break;
		case R.id.bt_remove_open:
			// Both dialog buttons only dismiss it; the dialog stays built for the next result.
			dialog.dismiss();
			break;
		case R.id.bt_remove_close:
			dialog.dismiss();
			break;
		}
	}

	/**
	 * 初始化线程 从服务器获取该红包信息
	 * 
	 * **/
	private class InitThread extends Thread{
		private boolean stop = false;
		public void run() {
			super.run();
			// close() at the end of the loop body sets stop, so the fetch runs once.
			while(!stop){
				//获取用户信息 sharedPreferences
				SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = sp.getInt("user_id", 0);
				Integer sp_user_token_id = sp.getInt("user_token_id", 0);
				String sp_user_token_value = sp.getString("user_token_value", "");
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				
				// 封装请求参数
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				params.put("id", object_id);
				
				String jsonData = HttpUtils.submitGet(getResources().getString(
								R.string.url_pcRedPushOpen), params);
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					Message msg=new Message();
					if (result.equals("ok")) {
						Gson gson = new Gson();
						String object_Str = jsonObject.getString("object");
						object = gson.fromJson(object_Str, Push.class);
						
						// getInt throws when "removeNumber" is absent. Then the catch reports a failed
						// load, although object has already been assigned.
						removeNumber = jsonObject.getInt("removeNumber"); //0为未拆，1为已拆
						
						msg.what=ACTIVITY_INIT_OK;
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
					// obtainMessage binds the message to handler, and getData creates the bundle
					// in place, so the text is filled in before sending.
					Message msg = handler.obtainMessage(ACTIVITY_INIT_NO);
					msg.getData().putString("result_msg", "获取红包信息失败");
					handler.sendMessage(msg);
				}
				close();
			}
			
		}
		public void close(){
			System.out.println("关闭线程 close()");
			stop = true;
		}
		
	}
	
	//拆红包线程
	private class OpenRedThread extends Thread{
		private boolean stop = false;
		public void run() {
			
			try {
				// The 1.5 s pause before the request keeps the shake visible for at least that
				// long.
				sleep(1500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			super.run();
			while(!stop){
				//获取用户信息 sharedPreferences
				SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = sp.getInt("user_id", 0);
				Integer sp_user_token_id = sp.getInt("user_token_id", 0);
				String sp_user_token_value = sp.getString("user_token_value", "");
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				
				// 封装请求参数
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// The same static object_id that InitThread used identifies the packet to open.
				params.put("id", object_id);
				
				String jsonData = HttpUtils.submitGet(getResources().getString(
								R.string.url_pcRedPushRemove), params);
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// "msg" is read for both outcomes. On success it carries the amount shown in
					// the dialog, and a missing "msg" counts as a failed open.
					String result_msg = jsonObject.getString("msg");
					Message msg=new Message();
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
		public void close(){
			System.out.println("关闭线程 close()");
			stop = true;
		}
		
	}
	
	/**属性动画，实现抖动效果
	 * 
	 * **/
	@SuppressLint("NewApi")
	private void startShakeByPropertyAnim(View view, float scaleSmall,
			float scaleLarge, float shakeDegrees, long duration) {
		// A null view leaves the animation untouched. Scale runs 1, then scaleSmall at a quarter,
		// then holds scaleLarge from half to three quarters, then back to 1. Rotation swings
		// between -shakeDegrees and +shakeDegrees every tenth of the cycle and returns to 0, so
		// with 300 ms it flips every 30 ms.
		if (view != null) {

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


			// Each call ends the animation before and replaces objectAnimator with the new one.
			if (objectAnimator != null) {
				objectAnimator.end();
			}
			objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
					scaleXValuesHolder, scaleYValuesHolder, rotateValuesHolder);
			objectAnimator.setDuration(duration);
			objectAnimator.setRepeatCount(-1); //一直进行
			// Each repeat plays backwards; since the keyframes start and end at scale 1 and
			// rotation 0, the loop has no visible jump.
			objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
			objectAnimator.start();
		}
	}

	/**
	 * handler
	 * 
	 * **/
	Handler handler = new Handler() {
		// Runs on the main thread, because the handler was created during activity construction;
		// this lets the worker threads' results touch views.
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			
			switch (msg.what) {
			case ACTIVITY_INIT_OK:
				tv_keywords.setText(object.getKeywords());
				tv_nickName.setText(object.getUsername());
				tv_keywords2.setText(object.getKeywords()+"红包");
				// Needs at least 19 characters in addtime, otherwise substring throws.
				tv_startTime.setText("发布时间："+object.getAddtime().substring(0, 19));
				tv_fbnickname.setText(object.getUsername());
				
				//红包对话框--品牌名称
				tv_remove_brand.setText(object.getUsername());
				
				//设置商家图片
				if(StringUtil.isNotNull(object.getImg())){
					// An image value starting with "http" is loaded as is; any other value, such
					// as img/a.png, is appended to the url string resource. Both the page and the
					// dialog get the same circular image.
					if (object.getImg().startsWith("http")) {
						//设置图片
						Picasso.with(pcRedPushOpen.this)
						.load(object.getImg())
						.transform(new CircleTransform())
						.into(iv_img2);
						
						//红包对话框中的图片
						Picasso.with(pcRedPushOpen.this)
						.load(object.getImg())
						.transform(new CircleTransform())
						.into(iv_remove_img2);
					} else {
						//设置图片
						Picasso.with(pcRedPushOpen.this)
						.load(getResources().getString(R.string.url)+object.getImg())
						.transform(new CircleTransform())
						.into(iv_img2);
						
						//红包对话框中的图片
						Picasso.with(pcRedPushOpen.this)
						.load(getResources().getString(R.string.url)+object.getImg())
						.transform(new CircleTransform())
						.into(iv_remove_img2);
					}
				}
				
				break;
			case ACTIVITY_INIT_NO:
				Toast.makeText(pcRedPushOpen.this, bundle.getString("result_msg"), Toast.LENGTH_SHORT).show();
				break;
			case OPEN_RED_OK://拆红包成功
			{
				// On success the server's "msg" text is the amount, shown as 现金…元.
				String joyMoney = bundle.getString("result_msg"); //拆得金额
				tv_remove_keywords.setText(object.getKeywords()+"红包");
				tv_remove_result.setText("现金"+joyMoney+"元");
				// Showing the dialog is skipped once the activity is finishing, because its window
				// would no longer be valid.
				if (!isFinishing()) {
					dialog.show();
				}
				// objectAnimator was assigned by the shake that started OpenRedThread, so it
				// exists when this message arrives.
				objectAnimator.end();
				break;
			}
			case OPEN_RED_NO: //拆红包失败
				objectAnimator.end();
				String msgStr = bundle.getString("result_msg");
				Toast.makeText(pcRedPushOpen.this, msgStr, Toast.LENGTH_LONG).show();
				break;
			case OPEN_RED_REFRESH:
				objectAnimator.end();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Load results use 0 and 1, and open results and refresh use 100 to 102, so one handler
	 * separates them.
	 */
	public static final int ACTIVITY_INIT_OK = 0;
	public static final int ACTIVITY_INIT_NO = ACTIVITY_INIT_OK + 1;
	
	public static final int OPEN_RED_OK = 100;
	public static final int OPEN_RED_NO = OPEN_RED_OK + 1;
	public static final int OPEN_RED_REFRESH = OPEN_RED_NO+1;

}
