/*
 * Shows the problems of one red-packet questionnaire and lets the user add, edit or delete
 * problems, or pay for the questionnaire. onCreate reads the questionnaire id and starts
 * InitThread, which fetches the questionnaire, stores it and its problems, and posts ACTIVITY_INIT
 * to the handler, which fills the header views and the list adapter. Worker threads make every
 * network request, and they reach the UI either through the handler or through runOnUiThread. The
 * static fields object, object_id and pageNo are shared by the threads, the handler and the click
 * listeners. Delete and pay requests start other activities when they succeed.
 */
package com.ralvator.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvator.R;
import com.ralvator.model.Problem;
import com.ralvator.model.Question;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人 - 红包问卷题目列表
 */
public class redQuestionProblemList extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for handler.what; the worker threads send them and handleMessage switches on
     * them.
     */
    public static final int ACTIVITY_INIT = 0;//activity初始化
    public static final int ACTIVITY_PAGING_NO = 999;//分页,没有数据
    public static final int ACTIVITY_PAGING_OK = 1;//分页,有数据

    private Lv_ListAdapter lv_ListAdapter;
    public ListView lv_list;
    /**
     * Static, so these values belong to the class rather than to one screen instance; InitThread
     * and PagingThread write them and the handler and click listeners read them.
     */
    private static Question object = null;
    private static Integer object_id = null;
    private static Integer totals = 0;
    private static Integer pageNo = 0;

    private Button bakbtn;
    private TextView tv_name = null;
    private TextView tv_startTime = null;
    private TextView tv_number = null;
    private Button bt_add = null;
    private Button bt_submit = null;
    private List<Problem> objectList = new ArrayList<Problem>();

    private InitThread initThread;//初始化
    private SubmitThread submitThread;//请求提交
    private Thread delThread;//刪除
    private int lastVisibleIndex;

    /**
     * The handler is created during field initialisation on the main thread, so handleMessage runs
     * there and may touch views that the worker threads must not.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ACTIVITY_INIT:
                    System.out.println("主线程修改UI");
                    tv_name.setText(object.getName());
                    // Keeps the first 19 characters of addTime, so the server string must be at
                    // least that long or substring throws.
                    tv_startTime.setText(object.getAddTime().substring(0, 19));
                    tv_number.setText(object.getNumber() + "个");
                    //结果列表
                    if (objectList != null && objectList.size() > 0) {
                        lv_ListAdapter = new Lv_ListAdapter(redQuestionProblemList.this, objectList);
                        lv_list.setAdapter(lv_ListAdapter);
                    }
                    break;
                // The problems were already appended to the adapter's list by PagingThread, so
                // only a redraw is needed here.
                case ACTIVITY_PAGING_OK://分页,有数据
                    lv_ListAdapter.notifyDataSetChanged();
                    break;
                case ACTIVITY_PAGING_NO://分页,没有数据
                    Toast.makeText(redQuestionProblemList.this, "没有更多记录了！", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binds the views and click listeners first, so the handler's later ACTIVITY_INIT message
     * finds them ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_question_problem_list);
        bakbtn = (Button) findViewById(R.id.back_btn);
        bakbtn.setOnClickListener(this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        tv_number = (TextView) findViewById(R.id.tv_number);

        bt_add = (Button) findViewById(R.id.bt_add);
        bt_add.setOnClickListener(this);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);
        lv_list = (ListView) findViewById(R.id.lv_list);

        //从上个页面中获取值
        Intent intent = getIntent();
        if (intent != null) {
            // getIntExtra returns 0 when no "id" extra was passed, and the check below treats 0 as
            // "nothing to load".
            object_id = intent.getIntExtra("id", 0);//问卷id
            System.out.println("object_id=" + object_id);
            if (!object_id.equals(0)) {
                initThread = new InitThread();
                initThread.start();
            }
        }
    }

    protected void onResume() {
        System.out.println("userInfoActivity 初始化完毕");
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
        System.out.println("userInfoActivity 结束 关闭线程");
        // close() only sets the stop flag, so a request already in flight still finishes its
        // current pass and may post to the handler.
        if (initThread != null) {
            initThread.close();
        }
    }

    /**
     * Loads the questionnaire once; each pass of the loop ends with close(), so the body runs a
     * single time per start.
     */
    private class InitThread extends Thread {
        private boolean stop = false;

        public void run() {
            super.run();
            while (!stop) {
                //从偏好设置中取出用户缓存信息
                SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
                Integer sp_user_id = userSP.getInt("user_id", 0);
                Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                String sp_user_token_value = userSP.getString("user_token_value", "");
                System.out.println("sp_user_id=" + sp_user_id);
                System.out.println("sp_user_token_id=" + sp_user_token_id);
                // Credentials fall back to 0 and an empty string when the user preferences hold
                // nothing, and they are still sent.
                Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);

                Map<String, Object> params = new HashMap<String, Object>();
                if (token != null) {
                    params.put("user_id", token.getUserid());
                    params.put("token_id", token.getId());
                    params.put("token_value", token.getToken());
                }
                params.put("id", object_id);

                // A GET to the list URL with the questionnaire id; the server reply must be JSON
                // with a "result" field.
                String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redQuestionProblemList), params);
                System.out.println("jsonData=" + jsonData);

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String result = jsonObject.getString("result");
                    // Any result other than "ok" is ignored silently, and so is a parse exception,
                    // so the screen keeps its empty views.
                    if (result.equals("ok")) {
                        Message msg = new Message();
                        String object_Str = jsonObject.getString("object");
                        Gson gson = new Gson();
                        object = gson.fromJson(object_Str, Question.class);
                        JSONObject object_jsonObject = new JSONObject(object_Str);
                        // The "object" JSON is parsed a second time only to pull out its
                        // "problems" array, which Gson needs as a typed List through TypeToken.
                        String list_str = object_jsonObject.getString("problems");
                        objectList = gson.fromJson(list_str, new TypeToken<List<Problem>>() {
                        }.getType());
                        msg.what = ACTIVITY_INIT;
                        // Both object and objectList are assigned before the message is sent, so
                        // the handler sees the new values.
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                close();
            }
        }

        public void close() {
            System.out.println("关闭线程 close()");
            stop = true;
        }
    }

    /**
     * Sends the pay request once per start; onClick refuses to start a new one while this thread
     * is alive.
     */
    private class SubmitThread extends Thread {
        private boolean stop = false;//true关闭线程,false开启线程

        public void run() {
            while (!stop) {
                System.out.println("请求提交");
                //从偏好设置文件中获取用户信息
                SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
                Integer sp_user_id = userSP.getInt("user_id", 0);
                Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                String sp_user_token_value = userSP.getString("user_token_value", "");

                //组装请求参数
                Map<String, String> params = new HashMap<String, String>();
                // The POST variant takes String values, so the ids are turned into strings by
                // string concatenation.
                params.put("user_id", "" + sp_user_id);
                params.put("token_id", "" + sp_user_token_id);
                params.put("token_value", sp_user_token_value);
                params.put("id", "" + object_id);
                String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_user_redQuestionPay), params, "utf-8");
                System.out.println("jsonData=" + jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String result = jsonObject.getString("result");
                    if (result.equals("ok")) {
                        // The amount comes back as a double and is passed on as a string; for
                        // example, 5.0 becomes the extra "5.0" for the consume screen.
                        Double money = jsonObject.getDouble("money");

                        // consume receives a table name, a remark, the amount and the
                        // questionnaire id, which together describe what is being paid for.
                        Intent intent = new Intent(redQuestionProblemList.this, consume.class);
                        intent.putExtra("tableName", "sy_red_question");
                        intent.putExtra("remark", "支付问卷红包");
                        intent.putExtra("money", "" + money);
                        intent.putExtra("object_id", object_id);
                        startActivity(intent);

                    } else {
                        String msg = jsonObject.getString("msg");
                        // Toast must be shown on the UI thread, so the server's "msg" is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(redQuestionProblemList.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                close();//关闭线程
            }
        }

        public void close() {
            System.out.println("关闭线程close()");
            stop = true;
        }
    }

    protected void findViewById() {
    }

    protected void initView() {
    }

    /**
     * Handles the back button, the add button and the submit button; the rows' own buttons use the
     * listeners set in getView.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            case R.id.bt_add:
                // Adding needs the loaded questionnaire, because the new problem is linked through
                // its id passed as "question_id".
                if (object == null) {
                    Toast.makeText(this, "问卷编号有误！", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(this, redQuestionProblemAdd.class);
                intent.putExtra("question_id", object.getId());
                startActivity(intent);
                break;
            case R.id.bt_submit:
                //已登录才提交支付请求
                //从偏好设置中取出用户缓存信息
                SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
                //从缓存中读取用户信息
                Integer sp_user_id = userSP.getInt("user_id", 0);//用户id
                // Only a stored, nonzero user_id counts as logged in; otherwise the user just sees
                // an error toast.
                if (StringUtil.isNotNull(sp_user_id) && !sp_user_id.equals(0)) {
                    if (StringUtil.isNull(object_id)) {
                        Toast.makeText(this, "问卷编号有误！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Ignores repeat taps while a pay request is still running, so one tap sends
                    // one request.
                    if (submitThread != null && submitThread.isAlive()) {
                        return;
                    }
                    //提交请求 - 进入问卷红包支付页面
                    submitThread = new SubmitThread();
                    submitThread.start();
                } else {
                    Toast.makeText(this, "error!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Renders each Problem as a numbered row with edit and delete buttons.
     */
    private class Lv_ListAdapter extends BaseAdapter {
        List<Problem> list = new ArrayList<Problem>();
        Context context;
        LayoutInflater inflater;

        public Lv_ListAdapter(Context context, List<Problem> items) {
            this.context = context;
            // Keeps the caller's list itself, so appending to it through addList changes what the
            // adapter shows.
            this.list = items;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Appends in place but does not redraw, so notifyDataSetChanged must follow on the UI
         * thread, as the ACTIVITY_PAGING_OK case does.
         */
        public void addList(List<Problem> list) {
            this.list.addAll(list);
        }

        public int getCount() {
            return list.size();
        }

        /**
         * Returns the position itself, not the Problem; the click listeners read the list
         * directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final Problem object = list.get(position);

            // Inflates only when the ListView has no recycled row to reuse; a reused row gets all
            // its texts and tags reset below.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.red_question_problem_list_item, null);

            TextView tv_index = (TextView) convertView.findViewById(R.id.tv_index);
            // Numbering is 1-based for display, so position 0 shows as problem 1.
            tv_index.setText("题目" + (position + 1));

            TextView tv_stype = (TextView) convertView.findViewById(R.id.tv_stype);
            // stype 1 shows single choice and 2 shows multiple choice; any other value leaves
            // tv_stype untouched.
            if (StringUtil.isNotNull(object.getStype())) {
                if (object.getStype().equals(1)) {//单选
                    tv_stype.setText("单选");
                } else if (object.getStype().equals(2)) {//多选
                    tv_stype.setText("多选");
                }
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_name.setText(object.getName());

            Button bt_update = (Button) convertView.findViewById(R.id.bt_update);
            // The position is stored on the button so that the listener finds the row this view
            // shows now, even after the view was recycled for another position.
            bt_update.setTag(position);
            bt_update.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Problem object = list.get((Integer) view.getTag());
                    Intent intent = new Intent(redQuestionProblemList.this, redQuestionProblemAdd.class);
                    // Passing "id" opens the add screen on an existing problem, while bt_add
                    // passes "question_id" instead.
                    intent.putExtra("id", object.getId());
                    startActivity(intent);
                }
            });
            Button bt_delete = (Button) convertView.findViewById(R.id.bt_delete);
            bt_delete.setTag(position);
            bt_delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Problem object = list.get((Integer) view.getTag());
                    // The chosen id is kept in problem_id, because DelThread reads it when it
                    // runs, not when it is built.
                    problem_id = object.getId();
                    delThread = new DelThread();
                    // The thread is only created here; it starts only if the user confirms the
                    // dialog in checkdel.
                    checkdel();
                }
            });

            return convertView;
        }

        /**
         * Written by the delete listener and read by DelThread; the last tapped row wins.
         */
        private Integer problem_id;

        /**
         * Deletes the problem named by problem_id in one pass, then reloads the list by opening
         * this activity again.
         */
        private class DelThread extends Thread {
            private boolean stop = false;//true关闭线程,false开启线程

            public void run() {
                super.run();
                while (!stop) {
                    //从偏好设置中取出用户缓存信息
                    SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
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
                    params.put("id", problem_id);
                    String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redQuestionProblemDel), params);
                    System.out.println("jsonData=" + jsonData);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        String result = jsonObject.getString("result");
                        // "msg" is read before the result check, so a reply without it throws,
                        // gets caught, and no reload happens even when the result is "ok".
                        String msg = jsonObject.getString("msg");
                        if (result.equals("ok")) {
                            // Reloads by starting a fresh instance with the same questionnaire id,
                            // since checkdel already finished the current one.
                            Intent intent = new Intent(redQuestionProblemList.this, redQuestionProblemList.class);
                            intent.putExtra("id", object_id);
                            startActivity(intent);
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(redQuestionProblemList.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    close();
                }
            }

            public void close() {
                System.out.println("关闭线程 close()");
                stop = true;
            }
        }

    }

    /**
     * Shows the confirmation dialog for the delete prepared in the row's listener.
     */
    private void checkdel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除提示");
        builder.setMessage("确认删除该条问题么?");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the delete and closes this screen right away; the thread's own reload
                // brings the list back.
                delThread.start();
                finish();
            }
        });
        // Cancelling does nothing, so the created DelThread is never started and is dropped at the
        // next delete.
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Fetches the next page of problems and appends it to the adapter, which must already exist.
     */
    private class PagingThread extends Thread {
        private boolean stop = false;

        public void run() {
            try {
                while (!stop) {
                    // Waits half a second before each request; an interrupt lands in the outer
                    // catch and ends the thread quietly.
                    Thread.sleep(500);
                    System.out.println("开始加载分页数据......");
                    //从偏好设置中取出用户缓存信息
                    SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
                    Integer sp_user_id = userSP.getInt("user_id", 0);
                    Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                    String sp_user_token_value = userSP.getString("user_token_value", "");

                    Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);

                    Map<String, Object> params = new HashMap<String, Object>();
                    if (token != null) {
                        params.put("user_id", token.getUserid());
                        params.put("token_id", token.getId());
                        params.put("token_value", token.getToken());
                    }
                    // Asks for the page after the last one seen; for example, with pageNo 0 it
                    // requests page 1.
                    params.put("pageNo", pageNo + 1);
                    String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redQuestionProblemList), params);
                    System.out.println("jsonData=" + jsonData);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        String result = jsonObject.getString("result");
                        if (result.equals("ok")) {
                            Message msg = new Message();
                            String page_str = jsonObject.getString("page");
                            JSONObject page_jsonObject = new JSONObject(page_str);
                            // pageNo takes the value the server reports, so if the reply says page
                            // 1, the next run requests page 2.
                            pageNo = page_jsonObject.getInt("pageNo");
                            String list_str = page_jsonObject.getString("problems");
                            Gson gson = new Gson();
                            List<Problem> list = gson.fromJson(list_str, new TypeToken<List<Problem>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                // Appends from this worker thread, and the ACTIVITY_PAGING_OK
                                // message then redraws the list on the UI thread.
                                lv_ListAdapter.addList(list);
                                msg.what = ACTIVITY_PAGING_OK;
                            } else {
                                msg.what = ACTIVITY_PAGING_NO;
                            }
                            // An empty page sends ACTIVITY_PAGING_NO, and the handler turns it
                            // into a "no more records" toast.
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    close();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Sets only the loop flag; the pass in progress still completes.
         */
        public void close() {
            System.out.println("关闭线程 close()");
            stop = true;
        }
    }
}
