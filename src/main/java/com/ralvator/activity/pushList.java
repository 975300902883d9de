/*
 * Shows the signed-in user's promotion entries in a paged ListView fed by a remote list endpoint.
 * onCreate adds a loading footer and starts InitThread, which reads the user id and token from the
 * "user" SharedPreferences, fetches the first page, stores the rows and the total count, and posts
 * ACTIVITY_INIT to the main-thread handler. The handler then attaches the adapter and a scroll
 * listener. Scrolling to the footer while idle starts PagingThread, which requests pageNo+1 and
 * posts ACTIVITY_PAGING so the handler appends those rows. Row buttons open detail or payment
 * screens, or, after a confirmation dialog, run DelThread, which deletes the entry and reopens
 * this screen on success.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvator.R;
import com.ralvator.model.Push;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推广列表
 */
public class pushList extends SwipeBackActivity implements View.OnClickListener{
    /**
     * The what codes for handler messages: ACTIVITY_INIT follows the first page load, and
     * ACTIVITY_PAGING carries each further page in msg.obj.
     */
    public static final int ACTIVITY_INIT = 0x0;
    public static final int ACTIVITY_PAGING = 0x1;
    /**
     * Static, so it is shared by every instance of this screen. totals is the server's row count
     * from the first page, and paging does not update it; pageNo is the last page received, and
     * PagingThread requests pageNo+1.
     */
    private static Integer totals = 0;
    private static Integer pageNo = 0;
    private Button bakbtn;

    /**
     * InitThread replaces this list as a whole. The adapter is then given this same list, so rows
     * appended by addList land here too.
     */
    private List<Push> objectList = new ArrayList<Push>();
    private TextView norecord; //是否有记录
    public ListView lv_list;
    /**
     * Position of the last visible ListView row, counting the footer. onScroll updates it, and it
     * is compared with the adapter count to tell when the footer has been reached.
     */
    private int lastVisibleIndex; //ListView中最后一个item的索引值
    private Lv_ListAdapter lv_ListAdapter; //ListView适配器
    private View footerView; //分页微调栏
    private InitThread initThread;
    private DelThread delThread;
    private PagingThread pagingThread;
    /**
     * Set by a row's delete button before the dialog opens, and read by DelThread when it builds
     * its request.
     */
    private Integer del_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_list);

        bakbtn = (Button)findViewById(R.id.back_btn);
        bakbtn.setOnClickListener(this);

        norecord = (TextView)findViewById(R.id.norecord);
        lv_list = (ListView) findViewById(R.id.lv_list);

        //初始化:加载分页微调栏
        footerView = LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null);
        // The footer is added here, before the handler sets the adapter, because on Android
        // versions before 4.4 footers must be added before setAdapter. It stays until onScroll
        // finds every row loaded.
        lv_list.addFooterView(footerView); //分页微调栏添加到lv_list底部
        // The first page is fetched off the main thread, and the result arrives through handler as
        // ACTIVITY_INIT.
        initThread = new InitThread();
        initThread.start();
    }

    /**
     * The activity creates this Handler on the main thread, so handleMessage runs there and may
     * touch views; the worker threads only post to it.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case ACTIVITY_INIT:
                    // With a null or empty first page no adapter is set, so norecord keeps its
                    // layout text and the footer stays. ACTIVITY_PAGING relies on the adapter
                    // created here, and paging can only start from the listener installed in this
                    // branch.
                    if(objectList!=null && objectList.size()>0){
                        lv_ListAdapter = new Lv_ListAdapter(pushList.this, objectList); //ListView数据填充类
                        lv_list.setAdapter(lv_ListAdapter); //listview填充内容
                        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                // The adapter count leaves out the footer, so it equals the
                                // footer's position. Example: with totals 25 and 10 rows loaded,
                                // the footer sits at index 10. Once it is the last visible row and
                                // scrolling has stopped, lastVisibleIndex is 10 and a page load
                                // starts, unless a PagingThread is still alive.
                                int itemLastIndex = lv_ListAdapter.getCount();
                                //(lastVisibleIndex!=totals) => 未加载完全
                                //(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) => 是静止的
                                //(itemLastIndex == lastVisibleIndex) => 是最底部的
                                if(lastVisibleIndex!=totals && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && itemLastIndex == lastVisibleIndex
                                        && (pagingThread == null || !pagingThread.isAlive())){
                                    pagingThread = new PagingThread();
                                    pagingThread.start();
                                }
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // After a full load of 25 rows the footer is removed, so
                                // lastVisibleIndex tops out at 24 while the count is 25, and no
                                // further paging starts.
                                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                                //由于加入一个微调栏作为lv_list的脚所以总数应是objectList总数+1
                                if(totalItemCount == totals + 1) {
                                    //移除微调栏
                                    lv_list.removeFooterView(footerView);
                                }
                            }
                        });
                    }
                    break;
                case ACTIVITY_PAGING:
                    // PagingThread passes the parsed rows in the message. Here they are appended
                    // and the view is refreshed on the main thread.
                    lv_ListAdapter.addList((List<Push>) msg.obj);
                    lv_ListAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 列表数据填充类
     */
    private class Lv_ListAdapter extends BaseAdapter {

        /**
         * Holds the list passed to the constructor, which is the activity's objectList, not a
         * copy. The initial ArrayList is discarded.
         */
        List<Push> list = new ArrayList<Push>();
        Context context;
        LayoutInflater inflater;

        public Lv_ListAdapter(Context context, List<Push> list){
            this.context = context;
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Appends in place; the caller must call notifyDataSetChanged afterwards for the rows to
         * appear.
         */
        public void addList(List<Push> l){
            this.list.addAll(l);
        }

        /**
         *  How many items are in the data set represented by this Adapter.
         */
        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Get the data item associated with the specified position in the data set.
         */
        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Push; the row code reads list directly instead.
            return position;
        }

        /**
         * Get the row id associated with the specified position in the list.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View listItemView, ViewGroup parent) {
            // Drawing any row means data exists, so the empty-state text is hidden here rather
            // than when the adapter is set.
            norecord.setVisibility(View.GONE);
            final Push object = list.get(position);

            // Recycled row views are reused, so the texts and click listeners below are set again
            // for the new position.
            if(listItemView == null) {
                listItemView = inflater.inflate(R.layout.push_list_item, null);
            }

            TextView tv_keywords = (TextView) listItemView.findViewById(R.id.tv_keywords);
            tv_keywords.setText(object.getKeywords());

            TextView tv_money = (TextView) listItemView.findViewById(R.id.tv_money);
            tv_money.setText(object.getMoney()+"元");

            TextView tv_number = (TextView) listItemView.findViewById(R.id.tv_number);
            tv_number.setText(object.getNumber()+"人");

            View bt_info = listItemView.findViewById(R.id.bt_info);
            // The position is kept in the tag and read back at click time to find the Push.
            bt_info.setTag(position);
            bt_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer)v.getTag();
                    Push object = list.get(position);
                    Intent intent = new Intent(pushList.this,pushInfo.class);
                    // pushInfo receives the row's id under the key "id".
                    intent.putExtra("id",object.getId());
                    startActivity(intent);
                }
            });

            Button bt_del = (Button) listItemView.findViewById(R.id.bt_del);
            bt_del.setTag(position);
            bt_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer)v.getTag();
                    Push object = list.get(position);
                    // Kept in a field because the dialog callback and DelThread have no access to
                    // this row.
                    del_id = object.getId();
                    // Only an id that passes StringUtil.isNotNull opens the confirmation;
                    // otherwise a toast reports that the delete data is wrong.
                    if(StringUtil.isNotNull(del_id)){
                        ShowConfirmdiog();
                    }else{
                        Toast.makeText(context,"删除信息有误",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            Button bt_consume = (Button) listItemView.findViewById(R.id.bt_consume);
            bt_consume.setTag(position);

            TextView tv_status = (TextView) listItemView.findViewById(R.id.tv_status);
            // Status 0 shows "unpaid" with a pay button that opens pushSearch. Status 1 ("paid")
            // and status 2 ("ended") hide the button with INVISIBLE, so it keeps its space. Any
            // other status leaves the status text and button as the view already had them.
            if(StringUtil.isNotNull(object.getStatus())) {
                if (object.getStatus().equals(0)) {
                    tv_status.setText("未支付");
                    tv_status.setTextColor(0xFFFF7870);
                    bt_consume.setText("支付");
                    bt_consume.setVisibility(View.VISIBLE);
                    bt_consume.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (Integer) v.getTag();
                            Push object = list.get(position);
                            Intent intent = new Intent(pushList.this, pushSearch.class);
                            intent.putExtra("id", object.getId());
                            startActivity(intent);
                        }
                    });
                } else if (object.getStatus().equals(1)) {
                    tv_status.setText("已支付");
                    tv_status.setTextColor(0xFF666666);
                    bt_consume.setVisibility(View.INVISIBLE);
                } else if (object.getStatus().equals(2)) {
                    tv_status.setText("已结束");
                    tv_status.setTextColor(0xFF666666);
                    bt_consume.setVisibility(View.INVISIBLE);
                }
            }
            return listItemView;
        }

    }

    /**
     * Runs once: close() at the end of the loop body sets stop, so the while loop does not repeat.
     */
    private class InitThread extends Thread {

        private boolean stop = false;

        public void run(){
            super.run();
            while(!stop){
                // Mode 0 is MODE_PRIVATE. A missing id defaults to 0 and a missing token to an
                // empty string, and these are sent as they are.
                SharedPreferences userSP = getSharedPreferences("user", 0);
                Integer sp_user_id = userSP.getInt("user_id", 0);
                Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                String sp_user_token_value = userSP.getString("user_token_value", "");
                System.out.println("sp_user_id="+sp_user_id);
                System.out.println("sp_user_token_id="+sp_user_token_id);

                Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
                Map<String,Object> params = new HashMap<String, Object>();
                // A freshly constructed Token is never null, so the three credential params are
                // always added.
                if (token != null) {
                    params.put("user_id", token.getUserid());
                    params.put("token_id", token.getId());
                    params.put("token_value", token.getToken());
                }

                // A blocking network call, which is why it runs on a worker thread; the URL comes
                // from the string resource url_pushList.
                String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pushList), params);
                System.out.println("jsonData="+jsonData);
                try{
                    JSONObject jsonObject = new JSONObject(jsonData);

                    String result = jsonObject.getString("result");
                    // Any result other than "ok" sends no message, so the footer keeps showing and
                    // no error text appears.
                    if(result.equals("ok")){
                        //发送处理message
                        Message msg = new Message();
                        Bundle data = new Bundle();

                        //解析page
                        String page_str = jsonObject.getString("page");
                        JSONObject page_jsonObject = new JSONObject(page_str);
                        // totals, pageNo and objectList are all assigned before the message is
                        // sent, so the handler sees them set when it runs.
                        totals = page_jsonObject.getInt("totals");//总数
                        pageNo = page_jsonObject.getInt("pageNo");//当前页码

                        //解析list
                        String list_str = page_jsonObject.getString("list");
                        Gson gson = new Gson();
                        objectList = gson.fromJson(list_str, new TypeToken<List<Push>>() {}.getType());
                        System.out.println("objectList="+objectList.size());
                        msg.what = ACTIVITY_INIT;
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    // A parse failure, including a missing page or list field, shows a network
                    // error in norecord. The view must be changed on the UI thread.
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
            this.stop = true;
        }
    }


    /**
     * 线程
     */
    private class PagingThread extends Thread {

        private boolean stop = false;

        public void run(){
            super.run();
            try{
                while(!stop){
                    // Waits half a second before requesting. The outer catch ends the thread if
                    // this sleep is interrupted.
                    Thread.sleep(500);
                    System.out.println("开始加载分页数据......");

                    //取回SP保存的user_id token
                    SharedPreferences userSP = getSharedPreferences("user", 0);
                    Integer sp_user_id = userSP.getInt("user_id", 0);
                    Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                    String sp_user_token_value = userSP.getString("user_token_value", "");

                    Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
                    Map<String,Object> params = new HashMap<String, Object>();
                    if (token != null) {
                        params.put("user_id", token.getUserid());
                        params.put("token_id", token.getId());
                        params.put("token_value", token.getToken());
                    }
                    // Asks for the page after the last one received. pageNo starts at 0, and
                    // InitThread sets it from the first page.
                    params.put("pageNo",pageNo+1);
                    String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pushList), params);
                    System.out.println("jsonData="+jsonData);
                    try{
                        JSONObject jsonObject = new JSONObject(jsonData);

                        String result = jsonObject.getString("result");
                        if(result.equals("ok")){
                            //发送处理message
                            Message msg = new Message();

                            //解析page
                            String page_str = jsonObject.getString("page");
                            JSONObject page_jsonObject = new JSONObject(page_str);
                            // The server's pageNo becomes the base for the next request; totals
                            // stays as the first page set it.
                            pageNo = page_jsonObject.getInt("pageNo");//当前页码

                            //解析list
                            String list_str = page_jsonObject.getString("list");
                            Gson gson = new Gson();
                            List<Push> list = gson.fromJson(list_str, new TypeToken<List<Push>>() {}.getType());
                            // The rows go in the ACTIVITY_PAGING message, and the main thread
                            // appends them and redraws.
                            msg.obj = list;
                            msg.what = ACTIVITY_PAGING;
                            handler.sendMessage(msg);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // As in InitThread, the loop body runs once. The scroll listener starts a new
                    // thread for each further page.
                    close();
                }
            }catch(Exception e){
                System.out.println("Exception"+e.getMessage());
            }
        }

        public void close(){
            System.out.println("关闭线程 close()");
            this.stop = true;
        }

    }

    /**
     * 线程
     */
    private class DelThread extends Thread {

        private boolean stop = false;

        public void run() {
            super.run();
            while (!stop) {

                //取回SP保存的user_id token
                SharedPreferences userSP = getSharedPreferences("user", 0);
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
                // del_id was set by the row's delete button before the confirmation dialog started
                // this thread.
                params.put("id",del_id);
                String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pushDel), params);
                System.out.println("jsonData=" + jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);

                    String result = jsonObject.getString("result");
                    // msg is read before result is checked, so a reply without msg throws and is
                    // caught, and no toast or new screen follows.
                    final String msg = jsonObject.getString("msg");
                    if (result.equals("ok")) {
                        // On success a fresh pushList starts and loads the list from its first
                        // page. The dialog had already finished the screen that started this
                        // thread.
                        Intent intent = new Intent(pushList.this,pushList.class);
                        startActivity(intent);
                    } else {
                        //Toast需在主线程显示
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(pushList.this,msg,Toast.LENGTH_SHORT).show();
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
                this.stop = true;
            }
        }

    /**
     * 确认删除
     */
    public void ShowConfirmdiog() {
        // The positive button starts DelThread and then closes this screen at once. The thread
        // keeps using pushList.this to start the next screen or show the toast.
        new AlertDialog.Builder(this).setTitle("确认删除？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                delThread = new DelThread();
                                delThread.start(); //删除
                                dialog.dismiss();
                                finish();
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener. It closes the screen
        // with the slide-right exit animation and no enter animation.
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
        }
    }

}
