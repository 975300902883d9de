/*
 * Shows a task red packet and lets the user open it for points. When the launching intent carries
 * a nonzero "rtype", a worker thread fetches the packet's keywords and content with a GET request
 * and posts the outcome to the handler, which fills the text views. Tapping the packet starts an
 * endlessly repeating shake and a second worker that, after a 1.5 s pause, calls the opening
 * endpoint. Every result message from that worker ends the shake in the handler; success also
 * shows a dialog whose open button forwards the name and score to pcRedTaskResult. The static
 * fields carry the fetched values from the worker threads to the UI thread.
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
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.ResultDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 电脑端发布任务红包，拆开任务红包页面
 */
@SuppressLint("NewApi")
public class pcRedTaskOpen extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Result dialog built in onCreate around the inflated pc_red_task_remove view; shown on
     * OPEN_RED_OK and dismissed by the close icon.
     */
    private Dialog dialog;
    /**
     * 初始化页面
     */
    public final static int ACTIVITY_INIT_OK = 0;
    /**
     * ACTIVITY_INIT_NO carries the error text under "result_msg" in the message bundle, which the
     * handler shows as a short toast.
     */
    public final static int ACTIVITY_INIT_NO = 1;

    /**
     * 开红包
     */
    public final static int OPEN_RED_OK = 100;
    /**
     * OPEN_RED_OK and OPEN_RED_NO both carry "result_msg"; for OK that text is the score, for NO
     * it is the message shown in a long toast.
     */
    public final static int OPEN_RED_NO = 101;
    /**
     * Carries no data; it only stops the shake after the simulated refresh delay.
     */
    public final static int OPEN_RED_REFRESH = 102;
    /**
     * 初始化线程
     */
    private InitThread initThread;
    /**
     * 开红包线程
     */
    private OpenRedThread openRedThread;

    private TextView tv_keywords = null;
    private TextView tv_content = null;
    private ImageView iv_img2 = null;
    private ImageView iv_img3 = null;
    private RelativeLayout lay_refresh = null;

    private TextView tv_remove_keywords = null;
    private TextView tv_remove_result = null;
    private Button bt_remove_open = null;
    private ImageView bt_remove_close = null;
    private TextView tv_remove_sharebtn = null;

    private View openv = null;// 开红包

    private ImageView sharebtn;
    /**
     * 发布任务时设置的关键字与内容
     */
    private static String task_keywords;
    /**
     * Static, so the values are shared by every instance and outlive this one; worker threads
     * write them before sending a message, and the UI thread reads them after it arrives.
     */
    private static String task_content;
    /**
     * Stays null until an open succeeds; only then is the dialog with the button that reads it
     * shown.
     */
    private static Integer remove_score;//拆红包后获得的积分
    /**
     * The shake currently running; each startShakeByPropertyAnim call replaces it, and the handler
     * ends it.
     */
    private ObjectAnimator objectAnimator;
    /**
     * Sent as the "rtype" parameter to both endpoints; a value of 0 skips the initial fetch.
     */
    private Integer rtype; //红包类型，默认值为0

    /**
     * Created while the activity is being constructed on the main thread, so it is bound to the
     * main looper, and the worker results handled here can touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            switch (msg.what) {

                case ACTIVITY_INIT_OK:
                    tv_keywords.setText(task_keywords);
                    tv_content.setText(task_content);
                    break;
                case ACTIVITY_INIT_NO:
                    Toast.makeText(pcRedTaskOpen.this, bundle.getString("result_msg"), Toast.LENGTH_SHORT).show();
                    break;
                case OPEN_RED_OK:
                    tv_remove_keywords.setText("任务红包");
                    tv_remove_result.setText("积分" + bundle.getString("result_msg") + "分");
                    // The result arrives at least 1.5 s after the tap, so the user may have left
                    // the screen; the dialog is not shown on a finishing activity.
                    if (!isFinishing()) {
                        dialog.show();
                    }
                    // Stops the infinite shake started by the tap; every outcome of OpenRedThread
                    // reaches one of the three end() calls in this switch.
                    objectAnimator.end();
                    break;
                case OPEN_RED_REFRESH:
                    objectAnimator.end();
                    break;
                case OPEN_RED_NO:
                    objectAnimator.end();
                    Toast.makeText(pcRedTaskOpen.this, bundle.getString("result_msg"), Toast.LENGTH_LONG).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.pc_red_task_open);
        openv = findViewById(R.id.openv);
        openv.setOnClickListener(this);
        sharebtn = (ImageView) findViewById(R.id.sharebtn);
        sharebtn.setOnClickListener(this);
        tv_keywords = (TextView) findViewById(R.id.tv_keywords);
        tv_content = (TextView) findViewById(R.id.tv_content);
        iv_img3 = (ImageView) findViewById(R.id.iv_img3);
        lay_refresh = (RelativeLayout) findViewById(R.id.lay_refresh);
        lay_refresh.setOnClickListener(this);
        Intent intent = getIntent();
        if (null != intent) {
            rtype = intent.getIntExtra("rtype", 0);
            System.out.println("rtype=" + rtype);
            // When rtype is 0, no fetch is made and the text views keep their layout contents, but
            // a tap on the packet still calls the opening endpoint with rtype 0.
            if (!rtype.equals(0)) {
                initThread = new InitThread();
                initThread.start();
            }

        }
        // Inflated with no parent, so the fill-parent layout params have to be set by hand.
        View view = LayoutInflater.from(this).inflate(R.layout.pc_red_task_remove, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        dialog = ResultDialog.creatAlertDialog(this, view);

        // These widgets live in the dialog's view, so they are looked up on that view rather than
        // on the activity.
        tv_remove_keywords = (TextView) view.findViewById(R.id.tv_remove_keywords);
        tv_remove_result = (TextView) view.findViewById(R.id.tv_remove_result);
        bt_remove_open = (Button) view.findViewById(R.id.bt_remove_open);
        bt_remove_open.setOnClickListener(this);
        bt_remove_close = (ImageView) view.findViewById(R.id.bt_remove_close);
        bt_remove_close.setOnClickListener(this);
        tv_remove_sharebtn = (TextView) view.findViewById(R.id.tv_remove_sharebtn);
        tv_remove_sharebtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sharebtn:
            case R.id.tv_remove_sharebtn:
                // The page's share icon and the dialog's share text both share the same content.
                AppContext.showShare(this, 2, "溦溦红包", "任务红包");
                break;
            case R.id.bt_remove_open:
                // The name is built as "【keywords】content". The score becomes text by
                // concatenation, so a remove_score of 20 is passed as "20".
                Intent intent = new Intent(pcRedTaskOpen.this, pcRedTaskResult.class);
                intent.putExtra("name", "【" + task_keywords + "】" + task_content);
                intent.putExtra("score", remove_score + "");
                startActivity(intent);
                break;
            case R.id.bt_remove_close:
                dialog.dismiss();
                break;
            case R.id.openv:
                // A tap while an open is still running does nothing.
                if (openRedThread != null && openRedThread.isAlive()) {
                    break;
                }
                // Scales the packet between 0.9 and 1.1 and rocks it by ±5 degrees, with 300 ms
                // per cycle.
                startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5, 300);
                openRedThread = new OpenRedThread();
                openRedThread.start();
                break;
            case R.id.lay_refresh:
                // Unlike the packet tap, this has no guard: every tap restarts the shake, and the
                // first REFRESH to arrive ends it.
                startShakeByPropertyAnim(openv, 0.9f, 1.1f, 5, 300);
                // 延时模拟刷新网络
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
                    }
                }.start();
                break;
        }
    }

    //变形动画实现摇一摇的效果，
    @SuppressLint("NewApi")
    private void startShakeByPropertyAnim(View view, float scaleSmall, float scaleLarge, float shakeDegrees, long duration) {

        if (view != null) {
            // Scale keyframes are 1 at the start, scaleSmall at 25%, scaleLarge from 50% to 75%,
            // then back to 1. With the tap's arguments the view goes 1 → 0.9 → 1.1 → 1.1 → 1.
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, 1f)
                    , Keyframe.ofFloat(0.25f, scaleSmall), Keyframe.ofFloat(0.5f, scaleLarge), Keyframe.ofFloat(0.75f,
                            scaleLarge), Keyframe.ofFloat(1f, 1f));

            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, 1f)
                    , Keyframe.ofFloat(0.25f, scaleSmall), Keyframe.ofFloat(0.5f, scaleLarge), Keyframe.ofFloat(0.75f,
                            scaleLarge), Keyframe.ofFloat(1f, 1f));

            // Rotation flips sign at every tenth of the cycle, alternating -shakeDegrees and
            // +shakeDegrees, and returns to 0 at the end, so a value of 5 swings between -5 and 5
            // degrees.
            PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0f, 0f)
                    , Keyframe.ofFloat(.1f, -shakeDegrees), Keyframe.ofFloat(.2f, shakeDegrees),
                    Keyframe.ofFloat(.3f, -shakeDegrees), Keyframe.ofFloat(.4f, shakeDegrees), Keyframe.ofFloat(.5f,
                            -shakeDegrees), Keyframe.ofFloat(.6f, shakeDegrees),
                    Keyframe.ofFloat(.7f, -shakeDegrees), Keyframe.ofFloat(.8f, shakeDegrees), Keyframe.ofFloat(.9f,
                            -shakeDegrees), Keyframe.ofFloat(1f, 0));
            // Ends the previous shake before the field is replaced; otherwise that animator would
            // keep looping with no reference left for the handler to end it.
            if (objectAnimator != null) {
                objectAnimator.end();
            }
            objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotation);
            objectAnimator.setDuration(duration);
            // With infinite repeats in reverse mode, the animation never stops by itself and runs
            // until the handler calls end().
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            objectAnimator.start();
        }
    }

    private class InitThread extends Thread {
        /**
         * close() sets this at the end of the first pass, so the loop body runs exactly once.
         */
        private boolean stop = false;

        @Override
        public void run() {
            super.run();
            while (!stop) {
                // When no one is logged in, the credentials default to 0, 0 and an empty string,
                // and they are sent as they are.
                SharedPreferences userSP = pcRedTaskOpen.this.getSharedPreferences("user", Context.MODE_PRIVATE);
                Integer sp_user_id = userSP.getInt("user_id", 0);
                Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                String sp_user_token_value = userSP.getString("user_token_value", "");
                System.out.println("sp_user_id=" + sp_user_id);
                System.out.println("sp_user_token_id=" + sp_user_token_id);
                Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
                Map<String, Object> params = new HashMap<String, Object>();

                // The token was just constructed, so this test always passes and all three
                // credentials are always sent.
                if (token != null) {
                    params.put("user_id", token.getUserid());
                    params.put("token_id", token.getId());
                    params.put("token_value", token.getToken());
                }
                params.put("rtype", rtype);
                // A blocking GET, which is why it runs on this worker thread and not on the UI
                // thread.
                String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pcRedTaskOpen), params);
                System.out.println("jsonData=" + jsonData);
                try {
                    // A response that is not JSON, or that lacks a key, lands in the catch block,
                    // which sends ACTIVITY_INIT_NO.
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String result = jsonObject.getString("result");
                    Message msg = new Message();
                    // On "ok" the message carries no bundle; the static fields are written before
                    // sendMessage, so the handler reads the new values.
                    if (result.equals("ok")) {
                        msg.what = ACTIVITY_INIT_OK;
                        Gson gson = new Gson();
                        task_keywords = jsonObject.getString("keywords");
                        task_content = jsonObject.getString("content");

                    } else {
                        msg.what = ACTIVITY_INIT_NO;
                        String result_msg = jsonObject.getString("msg");
                        Bundle buudle = new Bundle();
                        buudle.putString("result_msg", result_msg);
                        msg.setData(buudle);
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // getData() creates an empty bundle when the message has none, so putString
                    // can be called on it directly.
                    Message msg = handler.obtainMessage(ACTIVITY_INIT_NO);
                    msg.getData().putString("result_msg", "获取红包信息失败");
                    handler.sendMessage(msg);
                }
                close();
            }
        }

        /**
         * 关闭线程
         */
        public void close() {
            System.out.println("关闭线程 close()");
            stop = true;
        }
    }

    private class OpenRedThread extends Thread {
        private boolean stop = false;

        @Override
        public void run() {
            // 延时模拟刷新网络
            try {
                // The pause keeps the shake visible for at least 1.5 s; an interrupt is only
                // logged, and the request still goes ahead.
                sleep(1500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            super.run();
            while (!stop) {
                SharedPreferences userSP = pcRedTaskOpen.this.getSharedPreferences("user", Context.MODE_PRIVATE);
                Integer sp_user_id = userSP.getInt("user_id", 0);
                Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                String sp_user_token_value = userSP.getString("user_token_value", "");
                System.out.println("sp_user_id=" + sp_user_id);
                System.out.println("sp_user_token_id=" + sp_user_token_id);
                Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
                Map<String, Object> params = new HashMap<String, Object>();

                if (token != null) {
                    params.put("user_id", token.getUserid());
                    params.put("token_id", token.getId());
                    params.put("token_value", token.getToken());
                }
                params.put("rtype", rtype);
                String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pcRedTaskRemove), params);
                System.out.println("jsonData=" + jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // Both "result" and "msg" are required; a reply that lacks "msg", even one
                    // with result "ok", ends in the catch block as a failure.
                    String result = jsonObject.getString("result");
                    String result_msg = jsonObject.getString("msg");
                    Message msg = new Message();
                    Bundle buudle = new Bundle();
                    buudle.putString("result_msg", result_msg);
                    msg.setData(buudle);
                    if (result.equals("ok")) {
                        // Set before sendMessage so the dialog's open button can pass it on. Text
                        // that is not a number throws and is reported as a failure.
                        remove_score = Integer.parseInt(result_msg);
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
                // Sets stop, so the open request is sent only once per thread.
                close();
            }
        }

        /**
         * 关闭线程
         */
        public void close() {
            System.out.println("关闭线程 close()");
            stop = true;
        }
    }
}
