/*
 * Lists the user's adverts with paging, detail, delete and pay actions. onCreate adds a loading
 * footer and starts InitThread, which fetches the first page with the stored token, saves totals
 * and pageNo in static fields and the rows in objectList, then posts ACTIVITY_INIT. The handler
 * then builds the adapter and a scroll listener. When scrolling stops on the footer, the listener
 * starts PagingThread, which requests page pageNo + 1 and posts its rows as ACTIVITY_PAGING so
 * they can be appended. Each row's delete button stores its id in del_id and opens a confirmation
 * dialog whose positive button runs DelThread. Every worker thread stops itself after one pass.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.ralvator.R;
import com.ralvator.model.Advert;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class advertList extends SwipeBackActivity implements View.OnClickListener {

    private Button bakbtn;
    private InitThread initThread;
    private PagingThread pagingThread;
    private DelThread delThread;

    public ListView lv_list;
    private List<Advert> objectList = new ArrayList<Advert>();
    private TextView norecord;
    private Lv_ListAdapter lv_ListAdapter;
    /**
     * This is the total count reported by the server. The scroll listener compares it with the
     * last visible position and with the item count to decide whether to load another page and
     * when to drop the footer.
     */
    private static Integer totals = 0; //总记录数
    /**
     * This is the last page loaded. PagingThread requests pageNo + 1 and then stores whatever page
     * number the server reports back.
     */
    private static Integer pageNo = 0; //当前页码
    private View footerView;
    /**
     * Set in onScroll to the position of the last visible list item; that position counts the
     * footer view as an item.
     */
    private int lastVisibleIndex;
    /**
     * The delete button writes this before the confirmation dialog opens, and DelThread reads it
     * when it builds the request.
     */
    private Integer del_id;

    // 当前状态
    // 初始化
    public static final int ACTIVITY_INIT = 0;
    // 分页
    public static final int ACTIVITY_PAGING = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_advert_list);
        bakbtn = (Button) findViewById(R.id.back_btn);
        bakbtn.setOnClickListener(this);

        norecord = (TextView) findViewById(R.id.norecord);

        lv_list = (ListView) findViewById(R.id.lv_list);
        footerView = LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null);//通过LayoutInflater来加载一个xml的布局文件作为一个View对象
        // The footer sits below the rows while more pages may exist, and onScroll removes it once
        // every row has been loaded.
        lv_list.addFooterView(footerView);//为list添加底部View

        initThread = new InitThread();
        initThread.start();
    }

    /**
     * The positive button starts DelThread and then finishes this activity. On success, DelThread
     * starts a new advertList, and that new screen is the one that shows the reloaded list.
     */
    public void ShowConfirmdiog() {

        new AlertDialog.Builder(this)
                .setTitle("确认删除？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delThread = new DelThread();
                        delThread.start();
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: {
                finish();
                overridePendingTransition(0, R.anim.base_slide_right_out);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Sends a single request to the delete URL with the token and del_id. An "ok" result opens a
     * fresh advertList; any other result shows the server's "msg" in a toast.
     */
    private class DelThread extends Thread {

        private boolean stop=false;

        public void run() {
            super.run();

            while (stop!=true) {

                SharedPreferences userSP=getSharedPreferences("user", MODE_PRIVATE);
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

                params.put("id", del_id);

                String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_advertDel), params);
                System.out.println("jsonData=" + jsonData);

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String result = jsonObject.getString("result");
                    // getString throws when a key is missing, so a reply without "msg" goes
                    // straight to the catch, even if its result is "ok".
                    final String msg = jsonObject.getString("msg");

                    if (result.equals("ok")) {
                        Intent intent = new Intent(advertList.this,advertList.class);
                        startActivity(intent);
                    } else {
                        // This code runs on a worker thread, but a toast has to be shown on the UI
                        // thread, so it is posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(advertList.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                close();
            }
        }

        public void close(){
            System.out.println("关闭线程 close()");
            this.stop=true;
        }
    }

    /**
     * Fetches the first page. No pageNo parameter is sent, so the server chooses which page comes
     * back.
     */
    private class InitThread extends Thread {

        private boolean stop=false;

        public void run() {
            super.run();

            while (stop!=true) {

                SharedPreferences userSP=getSharedPreferences("user", MODE_PRIVATE);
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

                String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_advertList), params);
                System.out.println("jsonData=" + jsonData);

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String result = jsonObject.getString("result");

                    if (result.equals("ok")) {
                        Message msg = new Message();  //创建Message 对象
                        Bundle data = new Bundle();

                        String page_str = jsonObject.getString("page");
                        // "page" is a nested object holding totals, pageNo and list; it is read as
                        // a string and then parsed again.
                        JSONObject page_jsonObject = new JSONObject(page_str);
                        totals = page_jsonObject.getInt("totals");//获取总记录数
                        pageNo = page_jsonObject.getInt("pageNo"); //获取当前页码

                        String list_str = page_jsonObject.getString("list");

                        Gson gson = new Gson();
                        // This replaces objectList. The handler gives this same list object to the
                        // adapter, so rows added by paging later go into it.
                        objectList = gson.fromJson(list_str, new TypeToken<List<Advert>>() {}.getType());

                        System.out.println("objectList=" + objectList.size());

                        msg.what = ACTIVITY_INIT;
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A network or parse failure is reported through the norecord text on the UI
                    // thread. A reply that is not "ok" sets nothing, so the screen shows no error.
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
            this.stop=true;
        }
    }


    /**
     * Runs on the main thread. ACTIVITY_INIT builds the adapter and scroll listener.
     * ACTIVITY_PAGING appends the rows PagingThread fetched and refreshes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            msg.getData();

            switch (msg.what) {
                case ACTIVITY_INIT:
                    // If the list is null or empty, no adapter or scroll listener is set. norecord
                    // and the footer then stay visible, and paging can never start.
                    if (objectList != null && objectList.size() > 0) {
                        lv_ListAdapter = new Lv_ListAdapter(advertList.this, objectList);
                        lv_list.setAdapter(lv_ListAdapter);
                        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                int itemLastIndex = lv_ListAdapter.getCount();

                                // Example: with 10 rows loaded, the rows sit at positions 0 to 9
                                // and the footer at 10. When the footer becomes the last visible
                                // item, lastVisibleIndex is 10, which equals itemLastIndex. Paging
                                // then starts once scrolling is idle, no PagingThread is alive,
                                // and totals is not 10.
                                if (lastVisibleIndex != totals) {
                                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                            && itemLastIndex == lastVisibleIndex
                                            && (pagingThread == null || !pagingThread.isAlive())) {
                                        pagingThread = new PagingThread();
                                        pagingThread.start();
                                    }
                                }
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem,
                                                 int visibleItemCount, int totalItemCount) {
                                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                                // totalItemCount includes the footer, so totals + 1 means every
                                // row is loaded. For example, 25 rows plus the footer give 26 when
                                // totals is 25.
                                if (totalItemCount == totals + 1) {
                                    lv_list.removeFooterView(footerView);
                                }
                            }
                        });
                    }
                    break;
                case ACTIVITY_PAGING:
                    // msg.obj holds the list that PagingThread parsed; addList appends those rows
                    // to the adapter's list in place.
                    lv_ListAdapter.addList((List<Advert>) msg.obj);
                    lv_ListAdapter.notifyDataSetChanged();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    //listViewAdapter
    private class Lv_ListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        List<Advert> list = new ArrayList<Advert>();

        public Lv_ListAdapter(Context context, List<Advert> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        public void addList(List<Advert> addList2) {
            this.list.addAll(addList2);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * This returns the position itself, not the Advert. The click handlers look up rows with
         * list.get and the position tag instead.
         */
        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int arg0, View itemView, ViewGroup arg2) {
            // Building any row hides norecord, so the empty-list text disappears as soon as the
            // first row is drawn.
            norecord.setVisibility(View.GONE);

            final Advert object = list.get(arg0);

            if (itemView == null) {
                itemView = inflater.inflate(R.layout.user_advert_list_item, null);
            }

            TextView tv_id = (TextView) itemView.findViewById(R.id.tv_id);
            tv_id.setText("" + object.getId());

            TextView tv_keywords = (TextView) itemView.findViewById(R.id.tv_keywords);
            tv_keywords.setText(object.getName());

            TextView tv_cash = (TextView) itemView.findViewById(R.id.tv_cash);
            tv_cash.setText(object.getMoney() + "元");

            ImageView iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            if (StringUtil.isNotNull(object.getImg1())) {
                Picasso
                        .with(advertList.this)
                        .load(getResources().getString(R.string.url) + object.getImg1())
                        .into(iv_img);
            }

            TextView tv_days = (TextView) itemView.findViewById(R.id.tv_days);
            tv_days.setText(object.getDays() + "天");

            View bt_info = itemView.findViewById(R.id.bt_info);
            // Each view's tag is rewritten to the current position on every getView call, so a
            // recycled view's click handler reads the row it now shows.
            bt_info.setTag(arg0);
            bt_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    final Advert object = list.get((int) arg0.getTag());
                    Intent intent = new Intent(advertList.this, advertInfo.class);
                    intent.putExtra("id", object.getId());
                    startActivity(intent);
                }
            });
            Button bt_del = (Button) itemView.findViewById(R.id.bt_del);
            bt_del.setTag(arg0);
            bt_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    final Advert object = list.get((int) arg0.getTag());
                    del_id = object.getId();
                    // A null id shows an error toast instead of opening the confirmation dialog.
                    if(StringUtil.isNotNull(del_id)){
                        ShowConfirmdiog();
                    }else{
                        Toast.makeText(context,"删除信息有误",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Button bt_consume = (Button) itemView.findViewById(R.id.bt_consume);
            bt_consume.setTag(arg0);

            TextView tv_result = (TextView) itemView.findViewById(R.id.tv_result);
            // Status 0 shows a pay button that opens consume with a table name, a remark, the
            // money as a string and the advert id. Statuses 1 to 3 hide that button and set their
            // own label colors. A null status skips this whole block.
            if (StringUtil.isNotNull(object.getStatus())) {
                if(object.getStatus().equals(0)) {
                    tv_result.setText("未支付");
                    tv_result.setTextColor(Color.parseColor("#FFF77258"));
                    bt_consume.setText("支付");
                    bt_consume.setVisibility(View.VISIBLE);
                    bt_consume.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            final Advert object = list.get((int) arg0.getTag());

                            Intent intent = new Intent(advertList.this, com.ralvator.activity.consume.class);
                            intent.putExtra("tableName", "sy_red_advert");
                            intent.putExtra("remark", "支付图片广告");
                            intent.putExtra("money", "" + object.getMoney());
                            intent.putExtra("object_id", object.getId());
                            startActivity(intent);
                        }
                    });
                }else if(object.getStatus().equals(1)){
                    tv_result.setText("已支付");
                    bt_consume.setVisibility(View.GONE);
                    tv_result.setTextColor(Color.parseColor("#FF666666"));
                }else if(object.getStatus().equals(2)){
                    tv_result.setText("进行中");
                    tv_result.setTextColor(Color.parseColor("#FF58CE01"));
                    tv_result.setTextColor(R.color.green_st);
                    bt_consume.setVisibility(View.GONE);
                }else if(object.getStatus().equals(3)){
                    tv_result.setText("已结束");
                    tv_result.setTextColor(Color.parseColor("#FF666666"));
                    bt_consume.setVisibility(View.GONE);
                }
            }

            return itemView;
        }
    }

    /**
     * Loads the next page after a one-second pause and posts its rows as ACTIVITY_PAGING. Like the
     * other workers, it makes one pass and then sets stop.
     */
    private class PagingThread extends Thread {

        private boolean stop=false;

        @Override
        public void run() {
            super.run();
            try {
                while (stop!=true) {
                    // If the sleep is interrupted, control jumps to the outer catch, which prints
                    // the message and ends the thread without sending a request.
                    Thread.sleep(1000);

                    System.out.println("开始加载分页数据......");

                    SharedPreferences userSP=getSharedPreferences("user", MODE_PRIVATE);
                    Integer sp_user_id=userSP.getInt("user_id", 0);
                    Integer sp_user_token_id=userSP.getInt("user_token_id", 0);
                    String sp_user_token_value=userSP.getString("user_token_value", "");

                    Token token=new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
                    Map<String, Object> params = new HashMap<String, Object>();
                    if(token!=null){
                        params.put("user_id", token.getUserid());
                        params.put("token_id", token.getId());
                        params.put("token_value", token.getToken());
                    }

                    // The thread asks for the page after the last one loaded, then replaces pageNo
                    // with the number the server reports, so the next scroll asks for the
                    // following page.
                    params.put("pageNo", pageNo + 1);
                    String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_advertList), params);
                    System.out.println("jsonData=" + jsonData);

                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        String result = jsonObject.getString("result");

                        // A reply that is not "ok", or one that fails to parse, posts nothing and
                        // leaves pageNo unchanged. The next qualifying scroll therefore asks for
                        // the same page again in a new thread.
                        if (result.equals("ok")) {
                            Message msg = new Message();  //创建Message 对象

                            String page_str = jsonObject.getString("page");
                            JSONObject page_jsonObject = new JSONObject(page_str);
                            pageNo = page_jsonObject.getInt("pageNo"); //获取当前页码

                            String list_str = page_jsonObject.getString("list");

                            Gson gson = new Gson();
                            List<Advert> list = gson.fromJson(list_str, new TypeToken<List<Advert>>() {}.getType());

                            // The rows go with ACTIVITY_PAGING; the handler appends them and
                            // refreshes the adapter on the main thread.
                            msg.obj = list;

                            msg.what = ACTIVITY_PAGING;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    close();
                }

            } catch (Exception e) {
                System.out.println("Exception"+e.getMessage());
            }
        }

        public void close(){
            System.out.println("关闭线程 close()");
            this.stop=true;
        }
    }
}
