/*
 * Shows one points red packet, chosen by the "id" extra of the launching intent, and lets the user
 * open it once. onCreate clears the static state and starts InitThread, which sends the stored
 * login token and the id to the server, parses the JSON into object and removeNumber, and posts a
 * message. The handler then fills the text views on the main thread. A tap on openv, accepted only
 * once a load has set removeNumber to 0, starts a looping shake and an OpenRedThread. That
 * thread's reply message ends the shake and either shows the result dialog with the score or a
 * toast.
 */
package com.ralvator.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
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
import com.ralvator.model.ScoreRed;
import com.ralvator.model.Token;
import com.ralvator.model.User;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.ResultDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 积分红包开启
 */
@SuppressLint("NewApi")
public class pcRedScoreOpen extends SwipeBackActivity implements View.OnClickListener {
  /**
   * The tappable packet view: it is both the shake target and the trigger for opening.
   */
  private View openv;
  private Button bakbtn;
  private TextView tv_keywords;
  private TextView tv_content;
  private TextView tv_startTime;
  private RelativeLayout lay_refresh;
  /**
   * The shake that is running now, kept so a new shake or any result message can end it; it
   * repeats forever, so only end() stops it.
   */
  private ObjectAnimator objectAnimator;
  private ImageView sharebtn;
  /**
   * Result popup built from the pc_red_score_remove layout in onCreate and shown only on
   * OPEN_RED_OK.
   */
  private Dialog dialog;

  private InitThread initThread;
  /**
   * Load codes 0 and 1 and open codes 100 to 102 are distinct so one handler can serve both worker
   * threads.
   */
  public static final int ACTIVITY_INIT_OK = 0;
  public static final int ACTIVITY_INIT_NO = 1;
 

  private OpenRedThread openRedThread;
  public static final int OPEN_RED_OK = 100;
  public static final int OPEN_RED_NO = 101;
  public static final int OPEN_RED_REFRESH=102;

  /**
   * Static, so it outlives this activity instance; 0 means no packet was given and nothing is
   * loaded.
   */
  private static Integer object_id = null;// 积分红包的id
  private static ScoreRed object;// 积分红包的对象
  /**
   * Stays null until a load succeeds. A tap raises it right away and a failed open lowers it
   * again.
   */
  private static  Integer removeNumber;//用户对应该积分红包的拆包次数，0表示未拆包
  private TextView tv_remove_keywords = null;
  private TextView tv_remove_result = null;
  private Button bt_remove_open = null;
  private ImageView bt_remove_close = null;
 private ImageView iv_img2;
 private ImageView iv_img3;
 private TextView tv_remove_sharebtn;
  
  
  /**
   * Created while the activity is built on the main thread, so worker threads post here and the
   * views are only touched on that thread.
   */
  Handler handler=new Handler(){
	  public void handleMessage(Message msg) {
		  Bundle buudle = msg.getData();
		  switch (msg.what) {
		    case ACTIVITY_INIT_OK:
		    	//初始化页面成功
		    	tv_keywords.setText(object.getKeywords());
		    	tv_content.setText(object.getContent());
		    	// Keeps the first 19 characters of the start time; a shorter string makes
		    	// substring throw.
		    	tv_startTime.setText("开抢时间："+object.getStartTime().substring(0, 19));		    	
		    break;
		    case ACTIVITY_INIT_NO:
		    	String result_msg=buudle.getString("result_msg");
		    	Toast.makeText(pcRedScoreOpen.this, result_msg, Toast.LENGTH_SHORT).show();
		    break;
		    case OPEN_RED_OK:
		    	String score=buudle.getString("result_msg");
		    	//弹窗统计积分
		    	tv_remove_keywords.setText(object.getKeywords()+"红包");
		    	tv_remove_result.setText(score+"积分");
		    	// Skips showing the dialog when the activity is already closing.
		    	if (!isFinishing()) {
		    		dialog.show();
		    	}
		    	// Stops the shake started by the tap once the score is on screen.
		    	objectAnimator.end();
		    	 
		    break;
		    case OPEN_RED_NO:
		    	objectAnimator.end();
		    	String result_msg1=buudle.getString("result_msg");
		    	Toast.makeText(pcRedScoreOpen.this, result_msg1, Toast.LENGTH_LONG).show();		    	
		    break;
		    case OPEN_RED_REFRESH:
		    	// A refresh only ends the shake; nothing is reloaded.
		    	objectAnimator.end();
		    break;
	  }
	  super.handleMessage(msg);
	  }
  };

  @Override
  public void onCreate(Bundle saveInstanceState) {
    super.onCreate(saveInstanceState);
    setContentView(R.layout.pc_red_score_open);// 设置布局文件

    openv = this.findViewById(R.id.openv);
    openv.setOnClickListener(this);
    
    bakbtn = (Button) this.findViewById(R.id.bak_btn);
    bakbtn.setOnClickListener(this);
    
    tv_keywords=(TextView) this.findViewById(R.id.tv_keywords);
    tv_content=(TextView) this.findViewById(R.id.tv_content);
    tv_startTime=(TextView) this.findViewById(R.id.tv_startTime);
    iv_img3=(ImageView) this.findViewById(R.id.iv_img3);

    lay_refresh = (RelativeLayout) this.findViewById(R.id.lay_refresh);
    lay_refresh.setOnClickListener(this);
    
    sharebtn = (ImageView) this.findViewById(R.id.sharebtn);
    sharebtn.setOnClickListener(this);
    
    // 获取积分红包的id
    object = null;
    // The statics are cleared here because they survive from a packet shown earlier, which could
    // otherwise unlock or block taps before this packet loads.
    removeNumber = null;
    Intent intent = getIntent();
    if (intent != null) {
      // A missing "id" extra yields 0, and 0 means nothing is loaded, so removeNumber stays
      // null.
      object_id = intent.getIntExtra("id", 0);
      System.out.println("object_id=" + object_id);

      // Compares the boxed id with 0, so the request is made only for a real id.
      if (!object_id.equals(0)) {
        // 获取该积分红包
        initThread = new InitThread();
        initThread.start();
      }
    }

    // The dialog views are filled only in OPEN_RED_OK, which can arrive only after a tap, so
    // building them after the load has started is enough.
    View view = LayoutInflater.from(pcRedScoreOpen.this).inflate(R.layout.pc_red_score_remove, null);
    view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
    dialog = ResultDialog.creatAlertDialog(pcRedScoreOpen.this, view);

    tv_remove_keywords = (TextView) view.findViewById(R.id.tv_remove_keywords);
    tv_remove_result = (TextView) view.findViewById(R.id.tv_remove_result);
    bt_remove_close = (ImageView) view.findViewById(R.id.bt_remove_close);
    bt_remove_close.setOnClickListener(this);
    
    tv_remove_sharebtn=(TextView) view.findViewById(R.id.tv_remove_sharebtn);
    tv_remove_sharebtn.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bak_btn:// 返回按钮
        this.finish();
        overridePendingTransition(0, R.anim.base_slide_right_out);
        break;
      case R.id.openv:
    	  // removeNumber is null until InitThread's load succeeds, and only a non-null value goes
    	  // on.
    	  if (StringUtil.isNotNull(removeNumber)) {
    		  	//已经登录情况
    		  if(removeNumber.equals(0)){
    			  // The shake alternates between scale 0.9 and 1.1 and tilts ±5 degrees in 300 ms
    			  // cycles until a result message ends it.
    			  startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5f, 300);
    		        //开包
    		        openRedThread=new OpenRedThread();
    		        openRedThread.start();
    		        // Raised at once on the main thread, so a second tap before the answer sees 1
    		        // and only gets the toast.
    		        removeNumber++;
    		  }else{
    			  Toast.makeText(pcRedScoreOpen.this, "您已经抢过该红包了！", Toast.LENGTH_LONG).show();
    		  }
          
			 
    	  }
        break;
      case R.id.lay_refresh:
          startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5f, 300);
    	  // Waits about 1.5 s and then posts OPEN_RED_REFRESH, so the refresh tap shakes briefly
    	  // without any request.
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
    	      }
    	  }.start();
    	  
    	  
    	 
          
        break;
      case R.id.sharebtn:
      case R.id.tv_remove_sharebtn:
      	// 进行分享 
        AppContext.showShare(pcRedScoreOpen.this, 2, "溦溦红包", "积分红包");
        
      break;
      case R.id.bt_remove_close:
    	  // Closing the popup leaves removeNumber raised, so the packet can't be opened again
    	  // here.
    	  dialog.dismiss();
        
    	  
    	  
      break;
    }
  }
  
  
  @SuppressLint("NewApi")
private void startShakeByPropertyAnim(View view, float scaleSmall, float scaleLarge, float shakeDegrees, long duration) {

      if (view != null) {
       PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
       Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.25f, scaleSmall), Keyframe.ofFloat(0.5f, scaleLarge),
       Keyframe.ofFloat(0.75f, scaleLarge), Keyframe.ofFloat(1f, 1f)); 
       
       PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
       Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.25f, scaleSmall), Keyframe.ofFloat(0.5f, scaleLarge),
       Keyframe.ofFloat(0.75f, scaleLarge), Keyframe.ofFloat(1f, 1f)); 
       
       PropertyValuesHolder rotateValuesHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0f, 0), 
       Keyframe.ofFloat(.1f, -shakeDegrees), Keyframe.ofFloat(0.2f, shakeDegrees), 
       Keyframe.ofFloat(.3f, -shakeDegrees), Keyframe.ofFloat(0.4f, shakeDegrees), 
       Keyframe.ofFloat(.5f, -shakeDegrees), Keyframe.ofFloat(0.6f, shakeDegrees), 
       Keyframe.ofFloat(.7f, -shakeDegrees), Keyframe.ofFloat(0.8f, shakeDegrees), 
       Keyframe.ofFloat(.9f, -shakeDegrees), Keyframe.ofFloat(1.0f, 0)); 
       
       // Ends the earlier animator first, because once the field is reassigned it could no longer
       // be stopped and two animators would fight over the same view.
       if (objectAnimator != null) {
           objectAnimator.end();
       }
       objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXValuesHolder,
       scaleYValuesHolder, rotateValuesHolder);
       objectAnimator.setDuration(duration);
       // With INFINITE and REVERSE the cycle plays forward, then backward, without end; callers
       // must call end().
       objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
       objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
       objectAnimator.start();
      }
}
  
  /**
   * Makes one open request for the current packet and turns the reply into a handler message.
   */
  private class OpenRedThread extends Thread {
	    private boolean stop = false;// 线程循环的停止标志

	    @Override
	    public void run() {
	      try {
			// The 1.5 s pause keeps the shake visible for at least that long before the request
			// goes out.
			sleep(1500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	      // 调用父类的 run()方法
	      super.run();

	      while (stop == false) {
	        // 读取用户登录信息
	        SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
	        // Missing login values fall back to 0 and an empty token, and the request is still
	        // sent with them.
	        Integer sp_user_id = userSP.getInt("user_id", 0);
	        Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
	        String sp_user_token_value = userSP.getString("user_token_value", "");
	        System.out.println("sp_user_id=" + sp_user_id);
	        System.out.println("sp_user_token_id=" + sp_user_token_id);

	        // 封装用户登录信息到token
	        Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);

	        Map<String, Object> params = new HashMap<String, Object>();
	        if (token != null) {
	          params.put("user_id", token.getUserid());
	          params.put("token_id", token.getId());
	          params.put("token_value", token.getToken());
	        }
	        params.put("id", object_id);

	        // 请求HttpGet
	        String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pcRedScoreRemove), params);
	        System.out.println("jsonData=" + jsonData);

	        // 解析json数据
	        try {
	          // If the response can't be parsed, the catch below reports the failure and ends
	          // the shake started by the tap.
	          JSONObject jsonObject = new JSONObject(jsonData);
	          String result = jsonObject.getString("result");
            // "msg" is read even on success; if it is absent, getString throws and the catch
            // branch handles it as a failure.
            String result_msg = jsonObject.getString("msg");

	          Message msg = new Message();
	           Bundle buudle = new Bundle();
 	          buudle.putString("result_msg", result_msg);
 	          msg.setData(buudle);
	          // On "ok", msg holds the awarded score, which the handler shows as "<msg>积分" in the
	          // dialog.
	          if (result.equals("ok")) {// 拆包成功
	        	  msg.what = OPEN_RED_OK;
	          }else{
	        	  // A readable refusal keeps removeNumber at 1, so only an unreadable reply lets
	        	  // the user tap again.
	        	  msg.what = OPEN_RED_NO;

	          }
	          handler.sendMessage(msg);
	        } catch (Exception e) {
	          e.printStackTrace();
	          // No answer could be read: the failure ends the shake, and the tap's count is
	          // given back.
	          removeNumber--;
	          // obtainMessage reuses a pooled message, and getData creates its Bundle, so the key
	          // can be put directly.
	          Message msg = handler.obtainMessage(OPEN_RED_NO);
	          msg.getData().putString("result_msg", "拆红包失败，请重试");
	          handler.sendMessage(msg);
	        }

	        // Sets the stop flag, so the loop body always runs exactly once.
	        close();
	      }
	    }

	    // 结束线程循环
	    public void close() {
	      System.out.println("关闭线程 close()");

	      this.stop = true;

	    }
	  }
  
  
  /**
   * Loads the packet, refreshes the app-wide login user and reads this user's open count, all from
   * one request.
   */
  private class InitThread extends Thread {
    private boolean stop = false;// 线程循环的停止标志

    @Override
    public void run() {
      // 调用父类的 run()方法
      super.run();

      while (stop == false) {
        // 读取用户登录信息
        SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
        Integer sp_user_id = userSP.getInt("user_id", 0);
        Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
        String sp_user_token_value = userSP.getString("user_token_value", "");
        System.out.println("sp_user_id=" + sp_user_id);
        System.out.println("sp_user_token_id=" + sp_user_token_id);

        // 封装用户登录信息到token
        Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);

        Map<String, Object> params = new HashMap<String, Object>();
        if (token != null) {
          params.put("user_id", token.getUserid());
          params.put("token_id", token.getId());
          params.put("token_value", token.getToken());
        }
        params.put("id", object_id);

        // 请求HttpGet
        String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pcRedScoreOpen), params);
        System.out.println("jsonData=" + jsonData);

        // 解析json数据
        try {
          JSONObject jsonObject = new JSONObject(jsonData);
          String result = jsonObject.getString("result");

          Message msg = new Message();
          if (result.equals("ok")) {// 获取数据成功

            // Json数据解析
            Gson gson = new Gson();
            // 1.获取积分红包对象
            String object_Str = jsonObject.getString("object");
            // Assigned before the message is sent, so the handler reads the new packet when it
            // processes ACTIVITY_INIT_OK.
            object = gson.fromJson(object_Str, ScoreRed.class);

            // 2.获取 登录用户loginUser
            String loginUser_Str = jsonObject.getString("loginUser");
            User loginUser = gson.fromJson(loginUser_Str, User.class);
            if (loginUser != null) {
              // Only a parsed user with an id replaces the login user held by AppContext.
              if (StringUtil.isNotNull(loginUser.getId())) {
                // 更新全局application
                AppContext.setLoginUser(loginUser);
              }
            }
            
            // 3.获取拆包次数
            removeNumber = jsonObject.getInt("removeNumber");

            msg.what = ACTIVITY_INIT_OK;
          } else {

            // On a non-"ok" result only the server's message is kept, and object stays null.
            String result_msg = jsonObject.getString("msg");
            Bundle buudle = new Bundle();
            buudle.putString("result_msg", result_msg);
            msg.setData(buudle);

            msg.what = ACTIVITY_INIT_NO;
          }
          handler.sendMessage(msg);
        } catch (Exception e) {
          e.printStackTrace();
          // Any parse or request failure becomes a fixed toast text through the same
          // ACTIVITY_INIT_NO path.
          Message msg = handler.obtainMessage(ACTIVITY_INIT_NO);
          msg.getData().putString("result_msg", "获取红包信息失败");
          handler.sendMessage(msg);
        }

        // Ends the loop after its single pass, as in OpenRedThread.
        close();
      }
    }

    // 结束线程循环
    public void close() {
      System.out.println("关闭线程 close()");

      this.stop = true;

    }
  }


}
