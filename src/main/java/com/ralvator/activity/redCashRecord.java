/*
 * Shows one cash record, picked by the "id" intent extra, as a summary of eight counters plus a
 * paged list of rows. onCreate starts InitThread, which sends a GET with the user id and token
 * stored in the "user" preferences, parses the reply's "object" into the static Cash and its
 * "list" into removeList, and posts message 0. The handler, on the main thread, fills the text
 * views and, when rows came back, installs the adapter and a scroll listener. Stopping idle with
 * the footer as the last visible item starts a PagingThread, which fetches the next page and posts
 * either rows to append or code 20 to drop the footer.
 */
package com.ralvator.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvator.R;
import com.ralvator.model.Cash;
import com.ralvator.model.Remove;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class redCashRecord extends SwipeBackActivity implements View.OnClickListener{

    private static final int ACTIVITY_PAGING = 1;
    private ListView lv_record;
    private Button bakbtn;
    private InitThread initThread;
    private TextView norecord;

    /**
     * Written by InitThread off the main thread and read by the handler for message 0; being
     * static, it is shared by every instance of this screen.
     */
    private static  Cash object;

    private TextView tv_number=null;
    private TextView tv_cash=null;
    private TextView tv_number_remain=null;
    private TextView tv_cash_remain=null;

    private TextView tv_score_number=null;
    private TextView tv_score=null;
    private TextView tv_score_number_remain=null;
    private TextView tv_score_remain=null;


    private List<Remove> removeList =new ArrayList<>();
    private Lv_RemoveAdapter lv_RemoveAdapter;

    private  View footerView;
    /**
     * Index of the last visible ListView item, kept by onScroll; the footer counts as an item, so
     * this equals the adapter's row count while the footer is on screen.
     */
    private int  lastVisibleIndex;
    private PagingThread pagingThread;

    private static  Integer cash_id = null;
    /**
     * Stays 0 in the code shown, so the paging check only rules out a last visible index of 0.
     */
    private static Integer  totals =0;

    /**
     * This screen's last page number; each record starts again from 0.
     */
    private Integer pageNo =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_cash_record);

        bakbtn=(Button)findViewById(R.id.back_btn);
        bakbtn.setOnClickListener(this);
        norecord=(TextView)findViewById(R.id.norecord) ;

        tv_number=(TextView)findViewById(R.id.tv_number);
        tv_cash=(TextView)findViewById(R.id.tv_cash);
        tv_number_remain=(TextView)findViewById(R.id.tv_number_remain);
        tv_cash_remain=(TextView)findViewById(R.id.tv_cash_remain);

        tv_score_number=(TextView)findViewById(R.id.tv_score_number);
        tv_score=(TextView)findViewById(R.id.tv_score);
        tv_score_number_remain=(TextView)findViewById(R.id.tv_score_number_remain);
        tv_score_remain=(TextView)findViewById(R.id.tv_score_remain);


        lv_record=(ListView)findViewById(R.id.lv_record);

        // Added before any adapter is set, so the loading view sits below the rows until message
        // 20 removes it.
        footerView = LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null);
        lv_record.addFooterView(footerView);

        Intent intent = this.getIntent();
        if(intent!=null){
            // A missing extra yields 0, which skips the request and leaves the layout's own text
            // in every view.
            cash_id = intent.getIntExtra("id",0);
            System.out.println("cash_id="+cash_id);
            if(!cash_id.equals(0)){
                initThread = new InitThread();
                initThread.start();
            }

        }
    }

    @Override
    protected void onResume() {
        System.out.println("userInfoActivity 初始化完毕");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("userInfoActivity 结束 关闭线程");
        // close() only stops further loop passes; a request already under way still runs to its
        // end and may still post message 0 after the pause.
        if(initThread!=null){
            initThread.close();
        }
    }


    /**
     * Each pass ends with close(), so the loop makes one request at most. A non-"ok" result or any
     * exception sends no message and leaves the views unchanged, except that an exception puts
     * the failure in norecord.
     */
    private class InitThread extends  Thread{

        private boolean stop = false;

        @Override
        public void run() {
            super.run();
            while(!stop){
                // Missing preferences give user id 0, token id 0 and an empty token value, and
                // these are sent as they are.
                SharedPreferences userSP = getSharedPreferences("user", 0);
                Integer sp_user_id =userSP.getInt("user_id",0);  //第二个参数是缺省值
                Integer sp_user_token_id =userSP.getInt("user_token_id",0);  //第二个参数是缺省值
                String sp_user_token_value =userSP.getString("user_token_value","");  //第二个参数是缺省值

                System.out.println("sp_user_id="+sp_user_id);
                System.out.println("sp_user_token_id="+sp_user_token_id);

                Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
                //提交表单
                Map<String,Object> params = new HashMap<String, Object>();
                if(token!=null){
                    params.put("user_id", token.getUserid());
                    params.put("token_id",token.getId());
                    params.put("token_value",token.getToken());
                }

                params.put("id", cash_id);
                String strUrl = getResources().getString(R.string.url_user_redCashRecord);
                String jsonData = HttpUtils.submitGet(strUrl, params);
                System.out.println("jsonData="+jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String result =jsonObject.getString("result");
                    if(result.equals("ok")){
                        Message msg=new Message();
                        String object_Str = jsonObject.getString("object");
                        Gson gson =new Gson();
                        // Assigned before the message is sent, so the handler reads the freshly
                        // parsed summary.
                        object =gson.fromJson(object_Str,Cash.class);
                        String list_str= jsonObject.getString("list");
                        // This list object is later handed to the adapter, so paging appends go
                        // into it.
                        removeList=gson.fromJson(list_str, new TypeToken<List<Remove>>(){}.getType());
                        System.out.println("removeList="+removeList.size());
                        msg.what=0;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            norecord.setText("加载失败，请检查网络");
                        }
                    });
                }

                close();
            }
        }
        public void close(){
            System.out.println("关闭线程 close()");
            stop = true;
        }
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    //主线程修改UI
                    System.out.println("主线程修改UI");
                    //基本信息
                    tv_number.setText(""+object.getNumber());
                    // Each value is joined to an empty string, so a null getter result shows as
                    // the text null instead of failing.
                    tv_cash.setText(""+object.getCash());
                    tv_number_remain.setText(""+object.getNumber_remain());
                    tv_cash_remain.setText(""+object.getCash_remain());

                    tv_score_number.setText(""+object.getScore_number());
                    tv_score.setText(""+object.getScore());
                    tv_score_number_remain.setText(""+object.getScore_number_remain());
                    tv_score_remain.setText(""+object.getScore_remain());

                    // With no rows neither adapter nor scroll listener is set, so paging never
                    // starts and norecord stays visible, since only getView hides it.
                    if(removeList!=null&&removeList.size()>0){

                        lv_RemoveAdapter =new Lv_RemoveAdapter(redCashRecord.this,removeList);
                        lv_record.setAdapter(lv_RemoveAdapter);

                        lv_record.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                //可见的最后一条的索引+1，即==adapter的count，这个时候才有这几个索引的对象，所以才去加载下一页
                                int itemLastIndex = lv_RemoveAdapter.getCount();
                                // With 10 rows the footer sits at index 10; if 8 items are visible
                                // from index 3, lastVisibleIndex is 3+8-1 = 10 and equals
                                // getCount(), so an idle stop loads the next page. The isAlive
                                // check also keeps pageNo from being written by two threads at
                                // once.
                                if(lastVisibleIndex != totals && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                        && itemLastIndex == lastVisibleIndex
                                        && (pagingThread == null || !pagingThread.isAlive())) {
                                    // A new paging thread starts on an idle stop that meets the
                                    // condition, once the previous one has finished.
                                    pagingThread = new PagingThread();
                                    pagingThread.start();
                                }
                            }
                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem,
                                                 int visibleItemCount, int totalItemCount) {
                                //可见的最后一条的索引，从0开始计算
                                lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
                            }
                        });
                    }

                    break;
                case ACTIVITY_PAGING:
                    // Appends the rows from the paging thread on the main thread, then redraws them.
                    lv_RemoveAdapter.addList((List<Remove>) msg.obj);
                    lv_RemoveAdapter.notifyDataSetChanged();
                    break;
                case 20: // 没有更多了
                    // Once the footer is gone the last visible index can reach only getCount()
                    // minus 1, so the scroll listener stops starting page requests.
                    lv_record.removeFooterView(footerView);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Makes one request per start: it waits 500 ms, asks for page pageNo+1, then ends through
     * close(). A non-"ok" reply or a parse failure posts nothing, so the footer stays and a later
     * idle stop at the bottom asks for the same page again.
     */
    private class PagingThread extends Thread{
        private boolean stop = false;
        @Override
        public void run() {
            super.run();

            try {
                while(!stop){
                    Thread.sleep(500);
                    System.out.println("开始加载分页数据......");
                    SharedPreferences userSP = getSharedPreferences("user", 0);
                    Integer sp_user_id =userSP.getInt("user_id",0);  //第二个参数是缺省值
                    Integer sp_user_token_id =userSP.getInt("user_token_id",0);  //第二个参数是缺省值
                    String sp_user_token_value =userSP.getString("user_token_value","");  //第二个参数是缺省值
                    Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
                    //提交表单
                    Map<String,Object> params = new HashMap<String, Object>();
                    if(token!=null){
                        params.put("user_id", token.getUserid());
                        params.put("token_id",token.getId());
                        params.put("token_value",token.getToken());
                    }
                    // pageNo starts at 0, so the first request asks for page 1; afterwards it
                    // follows the page number the server returns, not a local count.
                    params.put("pageNo", pageNo+1);
                    params.put("id", cash_id);
                    String strUrl = getResources().getString(R.string.url_user_redCashRecord);
                    String jsonData = HttpUtils.submitGet(strUrl, params);
                    System.out.println("jsonData="+jsonData);

                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        String result = jsonObject.getString("result");
                        if(result.equals("ok")){
                            Message msg=new Message();
                            String page_str=jsonObject.getString("page");
                            JSONObject page_jsonObject = new JSONObject(page_str);
                            pageNo=page_jsonObject.getInt("pageNo");
                            String list_str= page_jsonObject.getString("list");
                            Gson gson =new Gson();
                            List<Remove> list=gson.fromJson(list_str, new TypeToken<List<Remove>>(){}.getType());
                            // The handler appends these rows to the adapter, which holds the very
                            // list it was built with, so this also grows removeList.
                            msg.obj=list;
                            // A null or empty page gives code 20, which only removes the footer;
                            // the attached list is not read for that code.
                            msg.what=list!=null&&list.size()>0?ACTIVITY_PAGING:20;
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
        public void close(){
            System.out.println("关闭线程 close()");
            stop = true;
        }
    }

    /**
     * Shows the list it is given without copying it, so rows added through addList appear once
     * notifyDataSetChanged runs.
     */
    private class Lv_RemoveAdapter extends BaseAdapter{

        Context context;
        LayoutInflater inflater;
        List<Remove> list = new ArrayList<Remove>();

        public Lv_RemoveAdapter(Context context, List<Remove> list) {
            this.context=context;
            this.list=list;
            inflater =LayoutInflater.from(context);
        }

        public void addList(List<Remove> l){
            list.addAll(l);
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row; code needing the row must read the list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Drawing any row hides the norecord text.
            norecord.setVisibility(View.GONE);
            Remove object =list.get(position);
            if (convertView == null) {
                // Inflated without a parent; a recycled view is reused as is, so each text set
                // below must be set on every call.
                convertView = inflater.inflate(R.layout.red_cash_record_item, null);
            }
            TextView tv_userName =(TextView)convertView.findViewById(R.id.tv_userName);
            tv_userName.setText(object.getUserName());

            TextView tv_rtype =(TextView)convertView.findViewById(R.id.tv_rtype);
            // rtype 1 shows money ("元"), 2 score ("分") and 3 an empty packet ("空包"). Any other value
            // leaves whatever text the view held, including text from a recycled row.
            if(StringUtil.isNotNull(object.getRtype())){
                if(object.getRtype().equals(1)){
                    tv_rtype.setText(object.getMoney()+"元");
                }else if(object.getRtype().equals(2)){
                    tv_rtype.setText(object.getScore()+"分");
                }else if(object.getRtype().equals(3)){
                    tv_rtype.setText("空包");  //空包
                }
            }

            TextView tv_addTime =(TextView)convertView.findViewById(R.id.tv_addTime);
            // Keeps the first 19 characters; a time shorter than 19 characters throws
            // StringIndexOutOfBoundsException and a null time throws NullPointerException.
            tv_addTime.setText(list.get(position).getAddTime().substring(0,19));


            return convertView;
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                // Called right after finish() so the closing transition uses no enter animation
                // and plays base_slide_right_out on this screen as it leaves.
                overridePendingTransition(0, R.anim.base_slide_right_out);
                break;

        }
    }
}
