/*
 * Resets a forgotten password in two server steps. The code button checks the phone number and
 * starts YzmThread, which POSTs it to the send-code URL. On an "ok" reply it starts TimeThread,
 * whose messages make the handler lock the button with a seconds count and then restore it. The
 * submit button checks every field in order and starts SubThread, which POSTs the phone, code and
 * new password. Success opens userForgotpwdResult; a server error shows the reply's msg as a
 * toast. Each worker thread runs its body once.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvator.R;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;
import com.ralvator.ui.HomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class userForgotpwd extends BaseActivity implements View.OnClickListener {

    private EditText et_tel , et_yzm , et_password, et_surepassword;
    private Button bt_yzm , bt_login , bt_submit , bt_index;

    //倒计时消息: 更新获取验证码按钮的文字和可点击状态
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 31:
                    String msgStr = bundle.getString("msg");
                    bt_yzm.setText(msgStr);
                    bt_yzm.setClickable(false);
                    break;
                case 30:
                    String msgStr1= bundle.getString("msg");
                    bt_yzm.setText(msgStr1);
                    bt_yzm.setClickable(true);
                    break;
            }

            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_forgotpwd);

        bt_yzm = (Button)findViewById(R.id.bt_yzm); //Button 获取手机验证码
        bt_yzm.setOnClickListener(this);
        bt_login = (Button)findViewById(R.id.bt_login); //Button 【 登录 】
        bt_login.setOnClickListener(this);
        bt_submit = (Button)findViewById(R.id.bt_submit); //Button 【 提交 】
        bt_submit.setOnClickListener(this);
        bt_index = (Button)findViewById(R.id.bt_index); //Button 【 返回首页 】
        bt_index.setOnClickListener(this);

        et_tel = (EditText)findViewById(R.id.et_tel); //注册手机号
        et_yzm = (EditText)findViewById(R.id.et_yzm); //手机验证码
        et_password = (EditText)findViewById(R.id.et_password); //登录密码
        et_surepassword = (EditText)findViewById(R.id.et_surepassword);   //确认密码
    }



    /***** 按钮点击事件 *****/
    @Override
    public void onClick(View v) {

        // Read once here; the code and submit cases both check this value.
        String tel = et_tel.getText().toString();

        switch(v.getId()) {

            case R.id.bt_yzm: //按钮 获取手机验证码
                // An empty number and a badly formatted number each get their own toast, and
                // neither case sends a request.
                if(StringUtil.isNotNull(tel)) { //判断非空
                    if(StringUtil.isTel(tel)) { //判断正确格式
                        yzmThread = new YzmThread();
                        yzmThread.start();

                    }else {
                        Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.bt_login:
                Intent intent_login = new Intent(this , userLogin.class);
                startActivity(intent_login);
                break;

            case R.id.bt_submit:

                String yzm = et_yzm.getText().toString();
                String password = et_password.getText().toString();
                String surepassword = et_surepassword.getText().toString();

                // The checks run in this order and only the first failure is shown. SubThread
                // starts only when all of them pass.
                if(!StringUtil.isNotNull(tel)){
                    Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
                }else if(!StringUtil.isTel(tel)){
                    Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
                }else if(!StringUtil.isNotNull(yzm)){
                    Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
                }else if(!StringUtil.isNotNull(password)){
                    Toast.makeText(this, "请设置登录密码", Toast.LENGTH_SHORT).show();
                }else if(!StringUtil.isPwd(password)){
                    Toast.makeText(this, "登录密码不能小于6位", Toast.LENGTH_SHORT).show();
                }else if(!StringUtil.isNotNull(surepassword)){
                    Toast.makeText(this, "请确认登录密码", Toast.LENGTH_SHORT).show();
                }else if(!password.equals(surepassword)){
                    Toast.makeText(this, "确认密码输入错误", Toast.LENGTH_SHORT).show();
                }else {
                    subThread = new SubThread();
                    subThread.start();
                }

                break;

            case R.id.bt_index:
                Intent intent_index = new Intent(this , HomeActivity.class);
                // HomeActivity receives "tab_index" under the key "tabmark".
                intent_index.putExtra("tabmark", "tab_index");
                startActivity(intent_index);
                break;
        }

    }

    // 获取验证码线程
    private class YzmThread extends Thread {
        private boolean stop = false;
        public void run() {

            // close() at the end of the body makes the loop run once.
            while(!stop){
                System.out.println("请求获取验证码");

                // The number is read again here on the worker thread, when the request is sent.
                String tel = et_tel.getText().toString();
                Map<String, String> params = new HashMap<String, String>();
                params.put("tel", tel);

                String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_send_telCode), params , "utf-8");
                System.out.println("jsonData="+jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);

                    String result = jsonObject.getString("result");
                    if(result.equals("ok")) {
                        //开始倒计时
                        timeThread = new TimeThread();
                        timeThread.start();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(userForgotpwd.this, "已成功发送验证码", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }else {
                        // 子线程中需切到UI线程才能 Toast
                        String msg = jsonObject.getString("msg");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(userForgotpwd.this, msg , Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                close();
            }
        }

        public void close() {
            System.out.println("关闭线程close()");
            this.stop = true;
        }
    }

    private YzmThread yzmThread;

    // 倒计时线程
    private class TimeThread extends Thread {

        private boolean stop = false;

        @Override
        public void run() {
            super.run();

            System.out.println("开始倒计时.....");
            // Counts 60 steps of 995 ms, about 59.7 s. Each step decrements before sending, so the
            // button shows "59 秒" first and "0 秒" last.
            Integer index = 60;
            while (index > 0 && !stop){
                System.out.println("倒计时 index="+index);

                try {
                    sleep(995);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //发消息，给主线程更新按钮上的剩余秒数
                index--;

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("msg", index+" 秒");
                msg.setData(data);

                msg.what = 31;
                handler.sendMessage(msg);
            }
            //倒计时结束, 恢复按钮
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("msg", "获取验证码");
            msg.setData(data);

            msg.what = 30;
            handler.sendMessage(msg);

            close();
        }

        public void close() {
            System.out.println("----------关闭 倒计时 线程 close()-----------");
            this.stop = true;
        }
    }

    private TimeThread timeThread;

    //请求提交找回密码线程
    private class SubThread extends Thread {
        private boolean stop = false;

        public void run() {

            while(!stop){

                System.out.println("请求提交找回密码");

                // Values are re-read at send time. The confirmation field is checked only in
                // onClick and is not sent.
                String tel = et_tel.getText().toString();
                String yzm = et_yzm.getText().toString();
                String password = et_password.getText().toString();

                Map<String, String> params = new HashMap<String, String>();
                params.put("tel", tel);
                params.put("identifyingCode", yzm);
                params.put("passWord", password);

                String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_user_forgotpwd), params , "utf-8");
                System.out.println("jsonData="+jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String result = jsonObject.getString("result");
                    if(result.equals("ok")) {

                        //进入找回密码结果页
                        Intent intent = new Intent(userForgotpwd.this, userForgotpwdResult.class);
                        startActivity(intent);
                    }else {

                        // 子线程中需切到UI线程才能 Toast
                        final String msg = jsonObject.getString("msg");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(userForgotpwd.this, msg , Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                close();
            }
        }

        public void close() {
            System.out.println("关闭线程close()");
            this.stop = true;
        }
    }

    private SubThread subThread;


    @Override
    protected void findViewById() {

    }

    @Override
    protected void initView() {

    }



}
