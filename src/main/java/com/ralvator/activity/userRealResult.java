/*
 * Shows the success screen after a real-name submission, with three buttons. One starts a
 * background GET to claim a red-envelope task of type 3 and finishes this screen; the reply
 * decides whether to open pcRedTaskOpen, open pcRedTaskResult with the task name and score, or
 * show the server message. The other two clear every activity through AppManager and open
 * HomeActivity, one of them on the personal tab.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvator.R;
import com.ralvator.model.Token;
import com.ralvator.tool.AppManager;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.ui.HomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class userRealResult extends SwipeBackActivity implements View.OnClickListener{

    private TextView tv_title;

    private Button bt_index;
    private Button bt_userIndex;
    private Button bt_taskRed;


    /**
     * The red-task type sent as "rtype" to the server and forwarded to pcRedTaskOpen.
     */
    private Integer rtype = 3;

    @Override
    public void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        // Uses the bind_email_result layout and replaces its title text.
        setContentView(R.layout.bind_email_result);


        bt_taskRed = (Button)findViewById(R.id.bt_taskRed);
        bt_taskRed.setOnClickListener(this);
        bt_userIndex = (Button)findViewById(R.id.bt_userIndex);
        bt_userIndex.setOnClickListener(this);
        bt_index = (Button)findViewById(R.id.bt_index);
        bt_index.setOnClickListener(this);

        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("实名认证提交成功！");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_taskRed:
                taskRedThread = new TaskRedThread();
                taskRedThread.start();
                // The screen finishes right after the thread starts. The thread keeps running and
                // still uses this activity to start the next screen or show a toast.
                finish();
                break;

            case R.id.bt_userIndex:
                Intent intent= new Intent(this, HomeActivity.class);
                intent.putExtra("tabmark","tab_personal");
                // All tracked activities are killed before the new HomeActivity starts, so the
                // home screen becomes the only screen on the stack.
                AppManager.getInstance().killAllActivity();
                startActivity(intent);
                break;
            case R.id.bt_index:
                Intent intent_home = new Intent(this, HomeActivity.class);
                AppManager.getInstance().killAllActivity();
                startActivity(intent_home);
                break;

        }
    }

    private TaskRedThread taskRedThread;

    private class TaskRedThread extends Thread {
        /** 线程停止标志 */
        private boolean stop = false;

        @Override
        public void run() {
            super.run();
            // Runs once, because close() at the end of the body sets the stop flag.
            while (!stop) {
                SharedPreferences userSP = getSharedPreferences("user",
                        Context.MODE_PRIVATE);
                Integer sp_user_id = userSP.getInt("user_id", 0);
                Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                String sp_user_token_value = userSP.getString("user_token_value",
                        "");

                System.out.println("sp_user_id=" + sp_user_id);
                System.out.println("sp_user_token_id=" + sp_user_token_id);

                // 登陆用户token
                Token token = new Token(sp_user_token_id, sp_user_id, null,
                        sp_user_token_value);
                // 登陆参数
                Map<String, Object> params = new HashMap<String, Object>();
                if (token != null) {
                    params.put("user_id", token.getUserid());
                    params.put("token_id", token.getId());
                    params.put("token_value", token.getToken());
                }
                //红包任务类型
                params.put("rtype",rtype);
                // Sends a GET with the user id, token and rtype to the R.string.url_pcRedTask
                // address.
                String jsonData = HttpUtils.submitGet(getResources().getString(
                        R.string.url_pcRedTask), params);

                System.out.println("jsonData=" + jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    final String result = jsonObject.getString("result");
                    if (result.equals("ok")) {
                        Intent intent = new Intent(userRealResult.this, pcRedTaskOpen.class);
                        intent.putExtra("rtype", rtype);
                        startActivity(intent);

                    } else if (result.equals("oked")) {
                        final String task_keywords = jsonObject.getString("keywords");
                        final String task_content = jsonObject.getString("content");
                        final Integer score = jsonObject.getInt("score");

                        Intent intent = new Intent(userRealResult.this, pcRedTaskResult.class);
                        intent.putExtra("name","【"+task_keywords+"】"+task_content);
                        intent.putExtra("score",""+score);
                        startActivity(intent);

                    } else {
                        final String msg = jsonObject.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(userRealResult.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                close();
            }
        }

        /**
         * Only sets the stop flag; the current pass is not interrupted.
         */
        public void close() {

            System.out.println("关闭线程 close()");
            this.stop = true;
        }
    }

}
