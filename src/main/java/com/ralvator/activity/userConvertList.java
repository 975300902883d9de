/*
 * Shows the signed-in user's recharge records as a paged list. onCreate adds a loading footer and
 * starts InitThread, which reads the user id and token from the "user" shared preferences, fetches
 * the first page, stores totals and pageNo in static fields and posts ACTIVITY_INIT to the
 * handler. The handler binds the adapter and installs a scroll listener. When the footer comes
 * into view and scrolling stops, a PagingThread requests page pageNo+1 and posts ACTIVITY_PAGING,
 * and the handler appends those rows. The footer is removed once the list holds totals rows.
 */
package com.ralvator.activity;

import android.content.Context;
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
import com.ralvator.model.Convert;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 操作: 账户充值记录
 */
public class userConvertList extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Handler message codes: ACTIVITY_INIT binds the first page, ACTIVITY_PAGING appends a later
     * one.
     */
    public static final int ACTIVITY_INIT = 0;
    public static final int ACTIVITY_PAGING = 1;

    private TextView norecord;
    public ListView lv_convert;
    private Lv_convertAdapter lv_convertAdapter; //充值记录列表展示适配器
    private View footerView; //List列表最底部"显示更多"占位
    private Button bakbtn;

    private List<Convert> convertList = new ArrayList<Convert>();

    /**
     * Static, so every instance of this screen shares them. totals is the full record count from
     * the first response. pageNo is the last page loaded, and the next request sends pageNo+1.
     */
    private static Integer totals = 0, pageNo = 0;
    /**
     * Set in onScroll and read in onScrollStateChanged. It counts the footer row, so it equals the
     * adapter's row count when the footer is the last visible item.
     */
    private int lastVisibleIndex; //上一次显示的最后一个Item的(倒数第一个)

    private InitThread initThread;
    private PagingThread pagingThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_convert_list);

        bakbtn = (Button) findViewById(R.id.back_btn);
        bakbtn.setOnClickListener(this);

        norecord = (TextView)findViewById(R.id.norecord);
        lv_convert = (ListView) this.findViewById(R.id.lv_convert);

        // The footer is added before any adapter is set, which older Android versions require for
        // footer views. It stays visible until enough rows have loaded.
        footerView = LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null);
        lv_convert.addFooterView(footerView);

        /** 获取充值记录信息 */
        initThread = new InitThread();
        initThread.start();
    }

    @Override
    public void onClick(android.view.View v) {
        switch(v.getId()) {
            case R.id.back_btn:
                finish();
                // Replaces the default exit transition with a slide out to the right.
                overridePendingTransition(0, R.anim.base_slide_right_out);//关闭的时候的特效
                break;
        }
    }

    /**
     * 【初始化 获取第一页数据 】
     */
    private class InitThread extends Thread {
        private boolean stop = false;

        public void run() {
            super.run();
            // close() runs at the end of the body, so the loop body runs once per start.
            while(!stop){

                /** 获取用户信息 */
                SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
                // With no stored login the defaults 0, 0 and "" are sent as they are.
                Integer sp_user_id = userSP.getInt("user_id", 0);
                Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                String sp_user_token_value = userSP.getString("user_token_value", "");
                System.out.println("sp_user_id="+sp_user_id);
                System.out.println("sp_user_token_id="+sp_user_token_id);

                Token token = new Token(sp_user_token_id , sp_user_id , null , sp_user_token_value);
                Map<String, Object> params = new HashMap<String, Object>();
                if (token != null) {
                    params.put("user_id", token.getUserid());
                    params.put("token_id", token.getId());
                    params.put("token_value", token.getToken());
                }
                // No pageNo is sent here, so the server chooses the page. Its reply's pageNo
                // becomes the base for paging.
                String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_convertList), params);
                System.out.println("jsonData="+jsonData);
                try {
                    // A parse failure or a non-"ok" result sends no message, so no adapter is set.
                    // The no-record text keeps its layout state, or says that the load failed.
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String result = jsonObject.getString("result");
                    if(result.equals("ok")) {

                        Message msg = new Message();
                        Bundle data = new Bundle();

                        String page_str = jsonObject.getString("page");

                        JSONObject page_jsonObject = new JSONObject(page_str);
                        // Written on this background thread and later read by the scroll listener
                        // and PagingThread.
                        totals = page_jsonObject.getInt("totals");
                        pageNo = page_jsonObject.getInt("pageNo");
                        String list_str = page_jsonObject.getString("list");
                        //用GSON反序列化, 获取的List需用TypeToken泛型
                        Gson gson = new Gson();
                        // Replaces the field's list. The handler hands this same object to the
                        // adapter, so later addList calls append into it.
                        convertList = gson.fromJson(list_str, new TypeToken<List<Convert>>(){}.getType());
                        System.out.println("convertList="+convertList.size());

                        // The attached Bundle is empty; the handler acts on msg.what alone.
                        msg.what = ACTIVITY_INIT;
                        msg.setData(data);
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

        public void close() {
            System.out.println("关闭线程 close()");
            this.stop = true;
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch(msg.what) {
                case ACTIVITY_INIT:
                    // On a null or empty list no adapter or scroll listener is set, so paging
                    // never starts and the no-record text stays as the layout or the error path
                    // left it.
                    if(convertList != null && convertList.size() > 0) {
                        lv_convertAdapter = new Lv_convertAdapter(userConvertList.this , convertList);
                        lv_convert.setAdapter(lv_convertAdapter);
                        //List列表滚动监听事件
                        lv_convert.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                //判断是否滚动到底部
                                int itemLastIndex = lv_convertAdapter.getCount();
                                // Paging starts only when scrolling has stopped, the footer is the
                                // last visible item and no PagingThread is running. Example: 10
                                // rows loaded and totals 25, so the footer sits at index 10; first
                                // visible 3 and 8 visible gives 3+8-1 = 10 = getCount(), so page
                                // pageNo+1 is fetched. The check against totals stops paging once
                                // every row is loaded.
                                if (lastVisibleIndex != totals && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && itemLastIndex == lastVisibleIndex
                                        && (pagingThread == null || !pagingThread.isAlive())) {
                                    //加载更多数据
                                    pagingThread = new PagingThread();
                                    pagingThread.start();
                                }
                            }
                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                //totalItemCount 总的Item数量 !!注意, 必须是总数量+1. 因为有底部显示更多Item
                                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                                // Example: with totals 25, the footer is removed once the adapter
                                // holds 25 rows, because totalItemCount then reads 26.
                                if(totalItemCount == totals + 1){
                                    lv_convert.removeFooterView(footerView);
                                }
                            }
                        });
                    }
                    break;

                case ACTIVITY_PAGING:
                    // The rows PagingThread fetched are appended to the adapter's list here.
                    lv_convertAdapter.addList((List<Convert>) msg.obj);
                    lv_convertAdapter.notifyDataSetChanged();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * 【充值记录信息展示适配器】
     */
    private class Lv_convertAdapter extends BaseAdapter {
        /**
         * The constructor replaces this empty list with the caller's list without copying it.
         * addList therefore grows that shared list.
         */
        List<Convert> list = new ArrayList<Convert>();
        Context context;
        LayoutInflater inflater;

        public Lv_convertAdapter(Context context, List<Convert> list) {
            this.context = context;
            this.list = list;
            this.inflater = LayoutInflater.from(this.context);
        }

        public void addList(List<Convert> list) {
            this.list.addAll(list);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //是否显示暂无记录
            norecord.setVisibility(View.GONE);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.user_convert_list_item, null);
            }
            //[注意 item中显示的name 用的 默认 remark]
            TextView tv_remark = (TextView)convertView.findViewById(R.id.tv_remark);//用户充值 备注
            tv_remark.setText(list.get(position).getName());
            TextView tv_addTime = (TextView)convertView.findViewById(R.id.tv_addTime);//充值申请时间
            // Keeps the first 19 characters; a shorter addTime throws
            // StringIndexOutOfBoundsException.
            tv_addTime.setText(list.get(position).getAddTime().substring(0, 19));
            TextView tv_result = (TextView)convertView.findViewById(R.id.tv_result);//充值处理结果
            // Flag 0 shows "processed" and flag 1 shows "unprocessed" in red; any other value sets
            // no text.
            if( list.get(position).getFlag().equals(0) ){
                tv_result.setText("已处理");
            }else if( list.get(position).getFlag().equals(1) ){
                tv_result.setText("未处理");
                tv_result.setTextColor(0xFFFF7870);
            }

            return convertView;
        }

    }



    /**
     * 【分页线程】下一页数据
     */
    private class PagingThread extends Thread {
        private boolean stop = false;

        public void close() {
            System.out.println("关闭线程 close()");
            this.stop = true;
        }

        public void run() {
            super.run();

            try {
                while(!stop){
                    // Waits 500 ms before the request. An interrupt during the sleep reaches the
                    // outer catch and ends the thread with no request.
                    Thread.sleep(500);

                    System.out.println("开始加载分页数据......");
                    SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
                    Integer sp_user_id = userSP.getInt("user_id", 0);
                    Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                    String sp_user_token_value = userSP.getString("user_token_value", "");
                    Token token = new Token(sp_user_token_id , sp_user_id , null , sp_user_token_value);
                    Map<String, Object> params = new HashMap<String, Object>();
                    if (token != null) {
                        params.put("user_id", token.getUserid());
                        params.put("token_id", token.getId());
                        params.put("token_value", token.getToken());
                    }
                    // Asks for the page after the last one stored, for example pageNo 2 sends 3.
                    params.put("pageNo", pageNo+1);
                    String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_convertList), params);
                    System.out.println("jsonData="+jsonData);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        String result = jsonObject.getString("result");
                        if(result.equals("ok")) {

                            Message msg = new Message();

                            String page_str = jsonObject.getString("page");

                            JSONObject page_jsonObject = new JSONObject(page_str);
                            // Only pageNo is refreshed; totals keeps the value from the first
                            // page.
                            pageNo = page_jsonObject.getInt("pageNo");
                            String list_str = page_jsonObject.getString("list");
                            //用GSON反序列化, 获取的List需用TypeToken泛型
                            Gson gson = new Gson();
                            List<Convert> list = gson.fromJson(list_str, new TypeToken<List<Convert>>(){}.getType());
                            // The rows go with ACTIVITY_PAGING; the handler appends them and
                            // redraws.
                            msg.obj = list;

                            msg.what = ACTIVITY_PAGING;
                            handler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // As in InitThread, this makes the loop run once.
                    close();
                }

            } catch (Exception e) {
            }
        }

    }

}
