/*
 * Shows the score from a successful task-packet open as "积分<score>分", taking it from the intent's
 * "score" extra. The back button finishes this screen with a slide-out exit animation. The return
 * button calls AppManager's killAllActivity and then starts HomeActivity. The share icon calls the
 * same share routine as the opening page.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.tool.AppManager;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.HomeActivity;

/**
 * 任务红包拆红包后显示红包
 */
@SuppressLint("NewApi")
public class pcRedTaskResult extends SwipeBackActivity implements View.OnClickListener {
    private Button bakbtn;
    private TextView bt_return;
    private ImageView sharebtn;
    private TextView tv_money = null;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.pc_red_task_result);
        bakbtn = (Button) findViewById(R.id.back_btn);
        bakbtn.setOnClickListener(this);
        tv_money = (TextView)findViewById(R.id.tv_money);
        bt_return = (TextView) findViewById(R.id.bt_return);
        bt_return.setOnClickListener(this);
        sharebtn = (ImageView) findViewById(R.id.sharebtn);
        sharebtn.setOnClickListener(this);
        Intent intent = getIntent();
        if (null != intent) {
            String name = intent.getStringExtra("name");
            // getStringExtra returns null when the extra is missing, and the concatenation then
            // displays "积分null分".
            String score = intent.getStringExtra("score");
            tv_money.setText("积分"+score+"分");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sharebtn:
                AppContext.showShare(this, 2, "溦溦红包", "任务红包");
                break;
            case R.id.back_btn:
                finish();
                // An enter animation of 0 means the screen being returned to appears without one,
                // while this screen leaves with base_slide_right_out.
                overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            case R.id.bt_return:
                Intent intent = new Intent(this, HomeActivity.class);
                // killAllActivity runs before startActivity, so HomeActivity is started only after
                // that call, using this activity as the context.
                AppManager.getInstance().killAllActivity();
                startActivity(intent);
                break;
        }
    }
}
