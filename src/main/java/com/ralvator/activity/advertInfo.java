/*
 * Shows the details of one advert. onCreate reads an "id" extra from the launching intent and,
 * when it is nonzero, starts a worker thread. The worker sends the stored user token and that id
 * to the advert-info URL, parses the reply's "object" field into an Advert kept in a static field,
 * and posts message 0 to the handler. The handler fills the text views and loads the first image
 * on the main thread. The worker stops itself after one request, and onPause also sets its stop
 * flag.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.ralvator.R;
import com.ralvator.model.Advert;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class advertInfo extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so every instance of this screen shares it; each onCreate that has an intent
     * overwrites it with the new id.
     */
    private static Integer object_id = null;
    /**
     * The worker thread writes this just before it posts message 0, and the handler reads it only
     * when that message arrives.
     */
    private static Advert object;
    private InitThread initThread;
    private Button bakbtn;
    private TextView tv_status;
    private TextView tv_name;
    private TextView tv_money;
    private TextView tv_days;
    private TextView tv_time;
    private TextView tv_city;
    private TextView tv_addtime;
    private ImageView iv_img;
    @Override
    protected void findViewById() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_advert_info);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_days = (TextView) findViewById(R.id.tv_days);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_addtime = (TextView) findViewById(R.id.tv_addtime);

        iv_img = (ImageView) findViewById(R.id.iv_img);

        bakbtn = (Button) findViewById(R.id.back_btn);
        bakbtn.setOnClickListener(this);

        Intent intent = getIntent();// 得到传过来的intent
        if (intent != null) {
            // A missing "id" extra comes back as 0, which the check below treats as no advert, so
            // no request is made.
            object_id = intent.getIntExtra("id", 0);
            System.out.println("object_id=" + object_id);

            if(!object_id.equals(0)){
                initThread = new InitThread();
                initThread.start();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            default:
                break;
        }
    }

    /**
     * The handler is created while the activity's fields are initialized on the main thread, so
     * handleMessage runs there and may update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    System.out.println("主线程修改UI");
                    // Status codes 0 to 3 each select a fixed label; any other value leaves
                    // tv_status with its previous text.
                    if(object.getStatus().equals(0)){
                        tv_status.setText("未支付");
                    }else if(object.getStatus().equals(1)){
                        tv_status.setText("已支付");
                    }else if(object.getStatus().equals(2)){
                        tv_status.setText("进行中");
                    }else if(object.getStatus().equals(3)){
                        tv_status.setText("已结束");
                    }
                    tv_name.setText(object.getName());
                    tv_money.setText(object.getMoney() + "元");
                    tv_days.setText(object.getDays() + "天");
                    if(StringUtil.isNotNull(object.getStarttime()) && StringUtil.isNotNull(object.getEndtime())){
                        // Only the first ten characters of each time string are shown, so both
                        // strings must be at least ten characters long or substring throws.
                        tv_time.setText(object.getStarttime().substring(0,10) + " 到 " + object.getEndtime().substring(0,10));
                    }
                    tv_city.setText(object.getCity());
                    // Only the first 19 characters of the add time are shown; unlike the start and
                    // end times, this one is not null-checked first.
                    tv_addtime.setText(object.getAddtime().substring(0, 19));

                    System.out.println("object.getImg1()=" + object.getImg1());
                    if(StringUtil.isNotNull(object.getImg1())){
                        // The image path is appended to the base URL string resource, and Picasso
                        // loads it into iv_img asynchronously.
                        Picasso
                                .with(advertInfo.this)
                                .load(getResources().getString(R.string.url) + object.getImg1())
                                .into(iv_img);
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };
    /** onResume 初始化完毕*/
    @Override
    protected void onResume() {
        System.out.println("userInfoActivity 初始化完毕");
        super.onResume();
    }
    /** onPause 退出是结束*/
    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("userInfoActivity 结束 关闭线程");
        // initThread stays null when the id was 0, because no worker was started.
        if (initThread != null) {
            initThread.close();
        }
    }
    /**
     * Runs a single request. close() at the end of the loop body sets stop, so the loop makes
     * exactly one pass, even when the reply fails.
     */
    private class InitThread extends Thread {

        private boolean stop=false;

        public void run() {
            super.run();
            while (stop!=true) {
                // The credentials come from the "user" preferences. Missing keys fall back to 0
                // and "", and the request is still sent with those values.
                SharedPreferences userSP=getSharedPreferences("user", MODE_PRIVATE);
                Integer sp_user_id = userSP.getInt("user_id", 0);
                Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                String sp_user_token_value = userSP.getString("user_token_value", "");
                System.out.println("sp_user_id=" + sp_user_id);
                System.out.println("sp_user_token_id=" + sp_user_token_id);

                Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
                Map<String, Object> params = new HashMap<String, Object>();
                // The token was just constructed, so this check always passes and all three token
                // parameters are sent.
                if (token != null) {
                    params.put("user_id", token.getUserid());
                    params.put("token_id", token.getId());
                    params.put("token_value", token.getToken());
                }

                params.put("id", object_id);

                String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_advertInfo), params);
                System.out.println("jsonData=" + jsonData);

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // A reply whose result is not "ok" is dropped without posting a message. A
                    // parse error is printed by the catch, so the views keep their layout
                    // defaults.
                    if (jsonObject.getString("result").equals("ok")) {
                        Message msg = new Message();  //创建Message 对象
                        String object_Str = jsonObject.getString("object");
                        Gson gson = new Gson();
                        object = gson.fromJson(object_Str, Advert.class);
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                close();
            }
        }

        /**
         * stop is only checked at the top of the loop, so a request already in progress still
         * completes and can still post its message.
         */
        public void close(){
            System.out.println("关闭线程 close()");
            this.stop=true;
        }
    }
}
