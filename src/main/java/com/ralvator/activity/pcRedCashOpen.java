/*
 * Loads one red packet by id and lets the user try to grab it, at most twice. A worker thread
 * fetches the packet, the points cost and this user's grab count, and each grab is a second worker
 * call made after a 1.5 s delay. Both threads post coded messages to a handler on the UI thread.
 * The handler fills the views, shows the reusable result dialog and stops the shake animation that
 * the tap started. The packet, its id, the cost and the count are static fields written by the
 * threads and read by the click handler, so the count must arrive before a grab can start.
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
import com.ralvator.model.Cash;
import com.ralvator.model.Token;
import com.ralvator.model.User;
import com.ralvator.tool.AsyncTaskRoundImage;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.ResultDialog;
import com.ralvator.view.RoundImageViewByXfermode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class pcRedCashOpen extends SwipeBackActivity implements View.OnClickListener{
	/**
	 * Part of the result dialog that shows a won amount; it is hidden and replaced by adimgv when
	 * the packet turns out empty.
	 */
	private View hasmnyv;
	
	/**
	 * red_score is the points a grade-1 user must hold to grab. removeNumber is how many times
	 * this user has grabbed this packet; the server sets it and each local grab raises it. Both
	 * are null until the first load succeeds.
	 */
	private static Integer red_score,removeNumber;
	/**
	 * Message codes for the handler: 0 and 1 are load results, 100 and 101 are grab results, and
	 * 102 ends the refresh shake.
	 */
	public final static int ACTIVITY_INIT_OK=0;
	public final static int ACTIVITY_INIT_NO=1;
	public final static int OPEN_RED_OK=100;
	public final static int OPEN_RED_NO=101;
	public final static int OPEN_RED_REFRESH=102;
	/**
	 * Built once in onCreate from the pc_red_cash_remove layout and shown again after each
	 * answered grab.
	 */
	private Dialog dialog;
	
	/**
	 * The packet id from the intent, sent as the "id" parameter by both worker threads.
	 */
	private static Integer object_id = null;
	
	/** 红包对象 */
	private static Cash object;
	
	/** 开启前 */
	private View openv;
	/** 开启中 */
    private ObjectAnimator objectAnimator;
    /** 开启后 */
    private RelativeLayout lay_refresh;
	
    /** 关闭按钮 */
	private Button bakbtn;
	/** 公司 */
	private TextView tv_company = null;
	/** 品牌 */
	private TextView tv_brand = null;
	/** 品牌宣言 */
	private TextView tv_brandInfo = null;
	/** 开抢时间 */
	private TextView tv_startTime = null;
	/** 广告连接 */
	private RoundImageViewByXfermode iv_img2 = null;
	
	/** 品牌 */
	private TextView tv_remove_brand = null;
	/** 关健词 */
	private TextView tv_remove_keywords = null;
	/** 结果 */
	private TextView tv_remove_result = null;
	/** 抢 */
	private Button bt_remove_open = null;
	/**
	 * Views inside the dialog layout: its close button, the packet image, and the share text.
	 */
	private ImageView bt_remove_close = null;
	private RoundImageViewByXfermode iv_remove_img2= null;
	private TextView tv_remove_sharebtn = null;
	private ImageView adimgv;
	
	private ImageView iv_img3 = null;
	/**
	 * The share button on the main layout; it does nothing until the packet has loaded.
	 */
	private ImageView sharebtn;
	
	/** 线程-初始化界面 */
	private InitThread initThread;
	/** 线程-抢红包 */
	private OpenRedThread openRedThread;
	
	/**
	 * Wires the main layout's views and the dialog's views, clears the static packet state, and
	 * then starts the load if an id was passed.
	 */
	@Override
	public void onCreate(Bundle saveInstanceState){
		super.onCreate(saveInstanceState);
		setContentView(R.layout.pc_red_cash_open);
        //开启前开始抢
        openv=findViewById(R.id.openv);
        openv.setOnClickListener(this);
        
        //关闭界面
        bakbtn=(Button)findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
        
		//公司
		tv_company=(TextView)findViewById(R.id.tv_company);
		//品牌
		tv_brand=(TextView)findViewById(R.id.tv_brand);
		//品牌宣言
		tv_brandInfo=(TextView)findViewById(R.id.tv_brandInfo);
		//开抢时间
		tv_startTime=(TextView)findViewById(R.id.tv_startTime);
		//广告连接
		iv_img2=(RoundImageViewByXfermode)findViewById(R.id.iv_img2);
		sharebtn=(ImageView)findViewById(R.id.sharebtn);
		sharebtn.setOnClickListener(this);
		//刷新
		lay_refresh=(RelativeLayout)findViewById(R.id.lay_refresh);
		lay_refresh.setOnClickListener(this);
		
		// The layout is inflated with no parent, so fill-parent layout params are set by hand
		// before the view is placed in the dialog.
		View view = LayoutInflater.from(this).inflate(R.layout.pc_red_cash_remove, null);
		view.setLayoutParams( new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		dialog = ResultDialog.creatAlertDialog(this, view);
		//抢
		bt_remove_open=(Button)view.findViewById(R.id.bt_remove_open);
		bt_remove_open.setOnClickListener(this);
		//广告连接
		iv_remove_img2=(RoundImageViewByXfermode)view.findViewById(R.id.iv_remove_img2);
		//品牌
		tv_remove_brand=(TextView)view.findViewById(R.id.tv_remove_brand);
		//关健词
		tv_remove_keywords=(TextView)view.findViewById(R.id.tv_remove_keywords);
		//结果
		tv_remove_result=(TextView)view.findViewById(R.id.tv_remove_result);
		//已抢到红包
		hasmnyv=view.findViewById(R.id.hasmoney);
		//没有抢到红包
		adimgv=(ImageView)view.findViewById(R.id.ad_imgv);
		
		bt_remove_close=(ImageView)view.findViewById(R.id.bt_remove_close);
		bt_remove_close.setOnClickListener(this);
		
		//分享
		tv_remove_sharebtn=(TextView)view.findViewById(R.id.tv_remove_sharebtn);
		tv_remove_sharebtn.setOnClickListener(this);
		
		
		// These fields are static and outlive earlier instances. Clearing them keeps a tap before
		// this load from using the previous packet's data and count.
		object = null;
		removeNumber = null;
		 Intent intent = getIntent();    //获取已有的intent对象 
	     if(intent!=null){
	        	//定义变量接收值
	        	object_id=intent.getIntExtra("id", 0);
	        	System.out.println("object_id="+object_id);
	        	// An id of 0 means the extra was absent. No request is made, so the static fields
	        	// stay unset.
	        	if(!object_id.equals(0)){
	        		//启动线程
	        		initThread= new InitThread();
					initThread.start();
	        	}
	     }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sharebtn:
				if (object != null) {
					AppContext.showShare(this, 2, object.getUserName(), "品牌红包");
				}
			break;	
			case R.id.back_btn:
				finish();
				overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
			
			case R.id.openv:
				// The count is unset until the packet has loaded, and a tap does nothing.
				if(removeNumber==null){
					break;
				}
				boolean isOpen=false;
				// The first grab (count 0) is free for everyone. The second (count 1) costs points
				// for grade-1 users. At count 2 or more, only the toast is shown. With a cost of
				// 10, a score of 10 passes and a score of 9 is refused.
				if(removeNumber.equals(1)){
					if(AppContext.getLoginUser().getGrade()==1){
						// For whole-number scores, score > red_score - 1 is the same test as score
						// >= red_score.
						if(AppContext.getLoginUser().getScore()>red_score-1){
							isOpen=true;
						}else{
							Toast.makeText(this, "对不起，您不是VIP会员，需要花费"+red_score+"积分,您当前积分不足！", Toast.LENGTH_SHORT).show();
						}
					}else{
						isOpen=true;
					}
				}else if(removeNumber.equals(0)){
					isOpen=true;
				}else{
					Toast.makeText(this, "该红包您已经抢过两次了", Toast.LENGTH_SHORT).show();
				}
				
				if(isOpen){
					//动画
	   		 		startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5.0f, 300);
	   		 		//抢红包
    				openRedThread= new OpenRedThread();
    				openRedThread.start();
    				// The count goes up as soon as the request starts, before the server answers.
    				// A refused grab still counts toward the limit of two; one with no readable answer
    				// is given back.
    				removeNumber++;
	   		 	}
			break;
			// Only an animation: the shake runs and a thread posts OPEN_RED_REFRESH after 1.5 s,
			// which ends it. No request is sent.
			case R.id.lay_refresh:
	   		 	//动画
	   		 	startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5.0f, 300);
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
	   		 		}
	   		 	}.start();
	   		 	
	   		 break;	
			case R.id.tv_remove_sharebtn:
				if (object != null) {
					AppContext.showShare(this, 2, object.getUserName(), "品牌红包");
				}
			break;	
			// This button is only shown after a grab has been answered, so removeNumber is already
			// loaded here.
			case R.id.bt_remove_open:
				dialog.dismiss();
				boolean openOk=false;
				// Unlike the openv tap, any count below 2 goes through the points check for
				// grade-1 users.
				if(removeNumber<2){
					if(AppContext.getLoginUser().getGrade()==1){
						if(AppContext.getLoginUser().getScore()>red_score-1){
							openOk=true;
						}else{
							Toast.makeText(this, "对不起，您不是VIP会员，需要花费"+red_score+"积分,您当前积分不足！", Toast.LENGTH_SHORT).show();
						}
					}else{
						openOk=true;
					}
				}else{
					Toast.makeText(this, "该红包您已经抢过两次了", Toast.LENGTH_SHORT).show();
				}
				
				if(openOk){
					//动画
	   		 		startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5.0f, 300);
	   		 		//抢红包
   				openRedThread= new OpenRedThread();
   				openRedThread.start();
   				removeNumber++;
	   		 }
			break;
			case R.id.bt_remove_close:
	   		 	dialog.dismiss();
	   		break;
		}
	}
	
	 /**
     * 根据属性动画设置动画
     * @param view
     * @param scaleSmall 第一个阶段动画缩小系数
     * @param scaleLarge 第二个阶段动画放大系数
     * @param shakeDegrees 最后抖动的角度
     * @param duration 动画执行的时间
     */
	 @SuppressLint("NewApi")
	 private void startShakeByPropertyAnim(View view, float scaleSmall, float scaleLarge, float shakeDegrees,
	            long duration) {
	        // A null view leaves the current animator running and untouched.
	        if (view == null)
	            return;
	        PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
	                Keyframe.ofFloat(0.0f, 1.0f), Keyframe.ofFloat(0.25f, scaleSmall), Keyframe.ofFloat(0.5f, scaleLarge),
	                Keyframe.ofFloat(0.75f, scaleLarge), Keyframe.ofFloat(1f, 1f));
	        PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
	                Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(0.25f, scaleSmall), Keyframe.ofFloat(0.5f, scaleLarge),Keyframe.ofFloat(0.75f, scaleLarge), 
	                Keyframe.ofFloat(1f, 1f));
	        PropertyValuesHolder rotateValuesHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION,
	                Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(0.1f, -shakeDegrees), Keyframe.ofFloat(0.2f, shakeDegrees),Keyframe.ofFloat(0.3f, -shakeDegrees), 
	                Keyframe.ofFloat(0.4f, shakeDegrees), Keyframe.ofFloat(0.5f, -shakeDegrees), Keyframe.ofFloat(0.6f, shakeDegrees),
	                Keyframe.ofFloat(0.7f, -shakeDegrees), Keyframe.ofFloat(0.8f, shakeDegrees), Keyframe.ofFloat(0.9f, -shakeDegrees),
	                Keyframe.ofFloat(1f, 0f)); 
	                // Each call ends the animator before and replaces the field, so the handler ends
	                // the most recent one.
	                if (objectAnimator != null) {
	                	objectAnimator.end();
	                }
	                objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXValuesHolder, scaleYValuesHolder, rotateValuesHolder);
	                objectAnimator.setDuration(duration);
	                // With infinite repeats in reverse mode, the shake runs until end() is called,
	                // either by the handler or by the next call here.
	                objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
	                objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
	                objectAnimator.start();
	    }
	    
	    /**
	     * Created as a field while the activity is built on the UI thread, so messages from the
	     * worker threads are handled there and can touch views.
	     */
	    Handler handler = new Handler(){
	    	public void handleMessage(Message msg) {
	    		Bundle bundle=msg.getData();
	    		switch(msg.what){
		        	case ACTIVITY_INIT_OK:
		        		//公司
		        		tv_company.setText(object.getCompany());
		        		//品牌
		        		tv_brand.setText(object.getBrand());
		        		//品牌宣言
		        		tv_brandInfo.setText(object.getBrandInfo()+"");
		        		//开抢时间
		        		tv_startTime.setText("开抢时间："+object.getStartTime().substring(0, 19));
		        		
		        		//广告连接
	        			System.out.println("object.getImg2()="+object.getImg2());
	        		 	if(StringUtil.isNotNull(object.getImg2())){
	        		 		// The image address is the base url resource followed by the packet's
	        		 		// relative img2 path.
	        		 		new AsyncTaskRoundImage(iv_img2).execute(getResources().getString(R.string.url)+object.getImg2());
	        			}
		        	break;
		        	case ACTIVITY_INIT_NO:
		        		Toast.makeText(pcRedCashOpen.this, bundle.getString("result_msg"), Toast.LENGTH_SHORT).show();
		        	break;
		        	case OPEN_RED_OK:
		        		// A successful grab's msg has the form type_amount. For example, "1_5"
		        		// shows cash of 5 yuan, "2_20" shows 20 points, and "3_0" shows the
		        		// empty-packet image.
		        		String result_msg=bundle.getString("result_msg");
   		        		// If there is no underscore, or it is the first character, the dialog's
   		        		// texts keep their last values, but the dialog is still shown.
   		        		if (result_msg.indexOf("_")>0) {
   		        			tv_remove_brand.setText(object.getBrand());
   		        			tv_remove_keywords.setText(object.getKeywords()+"红包");
   		        			String type=result_msg.split("_")[0];
   		        			String money=result_msg.split("_")[1];
   		        			// The dialog is reused, so an earlier empty packet's views are put back.
   		        			hasmnyv.setVisibility(View.VISIBLE);
   		        			adimgv.setVisibility(View.GONE);
   		        			if(type.equals("1")){
   		        				tv_remove_result.setText("现金"+money+"元");
   		        			}else if(type.equals("2")){
   		        				tv_remove_result.setText("积分"+money+"分");
   		        			}else if(type.equals("3")){
   		        				tv_remove_result.setText("空包");
   		        				//空包
   		        				hasmnyv.setVisibility(View.GONE);
   		        				adimgv.setVisibility(View.VISIBLE);
   		        			}
   		        			
   		        			System.out.println("iv_remove_img2="+iv_remove_img2);
   		        		 	if(StringUtil.isNotNull(object.getImg2())){
   		        		 		new AsyncTaskRoundImage(iv_remove_img2).execute(getResources().getString(R.string.url)+object.getImg2());
   		        			}
   		        		}
   		        		// A closing activity can no longer show a dialog, so it is skipped when
   		        		// the screen is finishing.
   		        		if (!isFinishing()) {
   		        			dialog.show();
   		        		}
   		        		//动画
						objectAnimator.end();
		        	break;
		        	case OPEN_RED_NO:
		        		//动画
    		 			objectAnimator.end();
		        		// For a refused grab this is the server's msg. When nothing could be read,
		        		// it is the local retry text.
		        		Toast.makeText(pcRedCashOpen.this, bundle.getString("result_msg"), Toast.LENGTH_LONG).show();
		        	break;
		        	case OPEN_RED_REFRESH:
		        		//动画
    		 			objectAnimator.end();
		        	break;
	    		}
	    		super.handleMessage(msg);
	    	}
	    };
	
	/**
	 * 此线程用于初始化界面
	 */
	private class InitThread extends Thread{
		private boolean stop=false;
		@Override
		public void run(){
			super.run();
			// stop is only set by close() at the end of the body, so the body runs exactly once.
			while(stop!=true) {
				SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
			    Integer sp_user_id = userSP.getInt("user_id", 0);
			    Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
			    String sp_user_token_value = userSP.getString("user_token_value", "");
			    
			    System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				
				// Missing preferences become 0 and "", and the token is always just built, so the
				// three token parameters are always sent.
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				
				Map<String, Object> params = new HashMap<String, Object>();
				if(token!=null){
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				params.put("id", object_id);
				
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pcRedCashOpen), params);
				System.out.println("jsonData="+jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result=jsonObject.getString("result");
					Message msg = new Message();
					if (result.equals("ok")) {
						Gson gson = new Gson();
						
						String object_Str=jsonObject.getString("object");
						object = gson.fromJson(object_Str, Cash.class);
						
						String loginUser_Str=jsonObject.getString("loginUser");
						User loginUser = gson.fromJson(loginUser_Str, User.class);
						
						// The stored login user is only replaced when the response user has an id.
						if(loginUser!=null&&StringUtil.isNotNull(loginUser.getId())){
							AppContext.setLoginUser( loginUser);
						}
						// These are set only on an "ok" result. If either key is missing, getInt
						// throws and the catch reports a failed load, so the view is not filled.
						red_score=jsonObject.getInt("red_score");
						removeNumber=jsonObject.getInt("removeNumber");
						
						msg.what = ACTIVITY_INIT_OK;
					} else {
						String result_msg=jsonObject.getString("msg");
						Bundle buudle=new Bundle();
						buudle.putString("result_msg", result_msg);
						msg.setData(buudle);
						msg.what = ACTIVITY_INIT_NO;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// obtainMessage gives a message whose getData() bundle can be filled in place.
					Message msg = handler.obtainMessage(ACTIVITY_INIT_NO);
					msg.getData().putString("result_msg", "获取红包信息失败");
					handler.sendMessage(msg);
				}
				//关闭线程
				close();
			}
		}
		/**
		 * 关闭线程
		 */
		public void close(){
			System.out.println("关闭线程 close()");
			this.stop=true;
		}
	}
	
	
	/**
	 * 此线程用于抢红包
	 */
	private class OpenRedThread extends Thread{
		private boolean stop=false;
		@Override
		public void run(){
			try {
				// The request waits 1.5 s first, so the shake always runs at least that long
				// before an answer arrives.
				sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			super.run();
			// As in InitThread, close() at the end of the body means one request per thread.
			while(stop!=true) {
				SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
			    Integer sp_user_id = userSP.getInt("user_id", 0);
			    Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
			    String sp_user_token_value = userSP.getString("user_token_value", "");
			    
			    System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				
				Map<String, Object> params = new HashMap<String, Object>();
				if(token!=null){
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				params.put("id", object_id);
				
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pcRedCashRemove), params);
				System.out.println("jsonData="+jsonData);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result=jsonObject.getString("result");
					// Both success and failure responses must carry "result" and "msg". If either
					// is missing, the catch below reports the grab as failed.
					String result_msg=jsonObject.getString("msg");
					Message msg = new Message();
					
					Bundle buudle=new Bundle();
					buudle.putString("result_msg", result_msg);
					msg.setData(buudle);
					
					// On success, msg carries the type_amount text the handler parses. Otherwise
					// it is the text shown in the toast.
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
					removeNumber--;
					Message msg = handler.obtainMessage(OPEN_RED_NO);
					msg.getData().putString("result_msg", "抢红包失败，请重试");
					handler.sendMessage(msg);
				}
				//关闭线程
				close();
			}
		}
		/**
		 * 关闭线程
		 */
		public void close(){
			System.out.println("关闭线程 close()");
			this.stop=true;
		}
	}
	
}
