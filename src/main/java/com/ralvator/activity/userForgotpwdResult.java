/*
 * Shows the page reached after a successful password reset and offers three routes away: login,
 * register or the home screen. Each handler takes a View, the signature a layout onClick attribute
 * calls, and finishes this screen after starting the next one.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvator.R;
import com.ralvator.tool.AppManager;
import com.ralvator.ui.BaseActivity;
import com.ralvator.ui.HomeActivity;

public class userForgotpwdResult extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_forgotpwd_result);

    }

    //去登录
    public void loginGo(View v){
        Intent intent_login = new Intent(this, userLogin.class);
        startActivity(intent_login);
        this.finish();
    }

    //去注册
    public void registerGo(View v){
        Intent intent_login = new Intent(this, userRegister.class);
        startActivity(intent_login);
        this.finish();
    }

    //返回首页
    public void indexGo(View v){
        Intent intent_index = new Intent(this, HomeActivity.class);
        startActivity(intent_index);
        // HomeActivity is started before this AppManager call, and this screen finishes after it.
        AppManager.getInstance().killAllActivity();

        this.finish();
    }


    @Override
    protected void findViewById() {

    }

    @Override
    protected void initView() {

    }



}
