/*
 * Lists the user's consumption and recharge records, loading further pages on scroll. InitThread
 * fetches the first page with the stored user id and token, saves the records and paging counters,
 * and signals handler, which creates the adapter and installs a scroll listener. When scrolling
 * stops with the loading footer as the last visible row, a PagingThread requests the page after
 * pageNo and hands the records back through handler, which appends them. The footer is removed
 * once the ListView holds totals rows plus the footer.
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
import com.ralvator.model.Consume;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class userConsumeList extends SwipeBackActivity implements View.OnClickListener{
	private InitThread initThread;
	private TextView norecord;
	public ListView lv_consume;
	private Button bakbtn;

	/**
	 * InitThread replaces this list with the parsed first page; the adapter then keeps this same
	 * list and appends later pages to it. totals and pageNo below are static, so all instances of
	 * this activity share them, and they keep their values until the next first-page load.
	 */
	private List<Consume> consumeList = new ArrayList<Consume>();
	//服务器端一共多少数据
	private static Integer totals = 0;
	//当前页码
	private static Integer pageNo = 0;
	// 定义一个变量来保存最后的ListView选项编号
	private int lastVisibleIndex;
	private Lv_consumeAdapter lv_consumeAdapter;
	private PagingThread pagingThread;
	
	// 初始化数据
	public static final int ACTIVITY_INIT = 0;
	// 分页数据
	public static final int ACTIVITY_PAGING = 1;
	/**
	 * Loading row shown under the list; it counts in the ListView's totalItemCount but not in the
	 * adapter's getCount.
	 */
	private View footerView;
	/**
	 * Created during construction on the main thread, so both cases run there. ACTIVITY_INIT reads
	 * the consumeList set by InitThread, and ACTIVITY_PAGING expects msg.obj to be the
	 * List<Consume> of a further page.
	 */
	Handler handler = new Handler(){
	    	public void handleMessage(Message msg){
	    		Bundle bundle = msg.getData();
	    		switch(msg.what){
	    			case ACTIVITY_INIT:
	    				// 主线程修改UI - list 
		    			if(consumeList!=null&&consumeList.size()>0){
		    				// With an empty first page no adapter or scroll listener is set, so
		    				// paging never starts and the norecord text stays visible.
		    				lv_consumeAdapter = new Lv_consumeAdapter(userConsumeList.this,
		    						consumeList);
		    				lv_consume.setAdapter(lv_consumeAdapter);
		    				// 绑定分页数据
		    				lv_consume.setOnScrollListener(new AbsListView.OnScrollListener() {
		    					@Override
		    					public void onScrollStateChanged(AbsListView view,int scrollState) {
		    						// Example: with 10 rows loaded the footer sits at position 10;
		    						// when it is the last visible row, lastVisibleIndex is 10,
		    						// equal to getCount(), and unless totals is 10 a new page is
		    						// requested once scrolling stops.
		    						int itemLastIndex = lv_consumeAdapter.getCount();
		    						// 如果最后的可视项索引等于适配器条目数量, 而且又处于空闲状态, 那么就开始加载更多条目
		    						if(lastVisibleIndex != totals&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& itemLastIndex == lastVisibleIndex) {
		    							// A qualifying idle state starts a new thread unless an
		    							// earlier one is still running.
		    							if(pagingThread == null || !pagingThread.isAlive()) {
		    								pagingThread = new PagingThread();
		    								pagingThread.start();
		    							}
		    						}
		    					}
		    					@Override
		    					public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {
		    						// Index of the last visible row, footer included; with rows 5
		    						// to 14 shown this is 5 + 10 - 1 = 14.
		    						lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		    						// With totals 25 and all 25 rows loaded, the footer makes
		    						// totalItemCount 26 and is removed; afterwards
		    						// lastVisibleIndex reaches only 24 against a count of 25, so
		    						// no further page is requested.
		    						if(totalItemCount == totals + 1) {
		    							// 如果已经加载完所有条目, 那么就把脚布局删除
		    							lv_consume.removeFooterView(footerView);
		    						}
		    					}
		    				});
		    			}
						break;
					case ACTIVITY_PAGING:
						// 通知数据改变
						lv_consumeAdapter.addList((List<Consume>) msg.obj);
						lv_consumeAdapter.notifyDataSetChanged();
						break;
	    		}
	    		super.handleMessage(msg);
	    	}
	    };
	    
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.user_consume_list);
			
			bakbtn = (Button)findViewById(R.id.back_btn);
			bakbtn.setOnClickListener(this);
			norecord = (TextView)findViewById(R.id.norecord);
			lv_consume = (ListView) findViewById(R.id.lv_consume);
			
			// 填充footerView
			footerView = LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null);
			// Added before any adapter is set, which older Android versions require before they
			// accept a footer.
			lv_consume.addFooterView(footerView);
			
			initThread = new InitThread();
			initThread.start();
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_btn: 
				finish();
				overridePendingTransition(0,R.anim.base_slide_right_out);
				break;
			}
		}
	
		/**
		 * Loads the first page once, because a pass that reaches its end calls close(). A reply
		 * whose result is not "ok" leaves the screen unchanged, while an exception during parsing
		 * puts a load-failure message into norecord on the main thread.
		 */
		private class InitThread extends Thread{
			private boolean stop = false;
		  	@Override
			public void run() {
		  		super.run();
		  		while(!stop){
		  		// 用户信息获取
			  	SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				
				Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
				Map<String, Object> params = new HashMap<String, Object>();
				if(token!=null){
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}

				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_consumeList), params);
				
				System.out.println("jsonData="+jsonData);
				try{
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if(result.equals("ok")){
						Message msg = new Message();
						Bundle data = new Bundle();
						
						// The page field is itself a JSON string holding totals, pageNo and a list
						// array, which Gson turns into Consume objects; the counters are written
						// here on the worker thread and read by the scroll listener.
						String page_str = jsonObject.getString("page");
						JSONObject page_jsonObject = new JSONObject(page_str);
						totals = page_jsonObject.getInt("totals");
						pageNo = page_jsonObject.getInt("pageNo");
						String list_str = page_jsonObject.getString("list");
						
						final Gson gson = new Gson();
						consumeList = gson.fromJson(list_str, new TypeToken<List<Consume>>(){}.getType());
						System.out.println("consumeList="+consumeList.size());
						msg.what = ACTIVITY_INIT;
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}catch (Exception e) {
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
		  		this.stop = true;
		  	}
		}
		//获取Item数据
		private class Lv_consumeAdapter extends BaseAdapter{
			/**
			 * The constructor replaces this with the list it is given, so the adapter shares that
			 * list object and does not copy it.
			 */
			List<Consume> list = new ArrayList<Consume>();
			Context context;
			LayoutInflater inflater;
			public Lv_consumeAdapter(Context context, List<Consume> items){
				this.context=context;
				list=items;
				inflater = LayoutInflater.from(context);
			}
			//添加更多数据
			public void addList(List<Consume> list){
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
				// Hides the no-record text whenever any row is drawn, so it disappears as soon as
				// the first page shows.
				norecord.setVisibility(View.GONE);
				// Rows are recycled: a row is inflated only when the ListView has none to reuse,
				// and every field is set again below.
				if(convertView==null){
					convertView = inflater.inflate(R.layout.user_consume_list_item, null);
				}
				TextView tv_remark = (TextView)convertView.findViewById(R.id.tv_remark);
				tv_remark.setText(list.get(position).getRemark());
				TextView tv_money = (TextView)convertView.findViewById(R.id.tv_money);
				// 消费为红色
				if(list.get(position).getStype().equals(0)){
					tv_money.setText("-"+list.get(position).getMoney()+"元");
					tv_money.setTextColor(0xfff77258);
				}else{ // 充值为绿色
					tv_money.setText("+"+list.get(position).getMoney()+"元");
					tv_money.setTextColor(0xff97df6c);
				}
				TextView tv_addTime = (TextView)convertView.findViewById(R.id.tv_addTime);
				// Keeps only the first 19 characters of addTime, so the string must have at least
				// that many.
				tv_addTime.setText(list.get(position).getAddTime().substring(0,19));
				return convertView;
			}
		}
		//启动分页进程
	  	private class PagingThread extends Thread{
			/**
			 * Fetches one further page per start. It waits 500 ms, asks for pageNo + 1, stores the
			 * pageNo the server returns and sends the records as ACTIVITY_PAGING; totals is not
			 * changed here. The outer catch ends the thread silently if the wait is interrupted.
			 */
			private boolean stop = false;
		  	@Override
			public void run() {
		  		super.run();
		  		try {
					while(!stop){
						Thread.sleep(500);
						System.out.println("开始加载分页数据......");
						// 用户信息获取
						SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
						Integer sp_user_id = userSP.getInt("user_id", 0);
						Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
						String sp_user_token_value = userSP.getString("user_token_value", "");
						Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
						Map<String, Object> params = new HashMap<String, Object>();
						if(token!=null){
							params.put("user_id", token.getUserid());
							params.put("token_id", token.getId());
							params.put("token_value", token.getToken());
						}
						// 获取下一页
						params.put("pageNo", pageNo+1);
						String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_consumeList), params);
						System.out.println("jsonData="+jsonData);
						try{
							JSONObject jsonObject = new JSONObject(jsonData);
							String result = jsonObject.getString("result");
							if(result.equals("ok")){
								Message msg = new Message();
								String page_str = jsonObject.getString("page");
								JSONObject page_jsonObject = new JSONObject(page_str);
								// Taking pageNo from the reply means the next request asks for the
								// page after the one the server reports.
								pageNo = page_jsonObject.getInt("pageNo");
								String list_str = page_jsonObject.getString("list");
								
								final Gson gson = new Gson();
								List<Consume> list = gson.fromJson(list_str, new TypeToken<List<Consume>>(){}.getType());
								// The list grows and the ListView is told when the handler
								// processes ACTIVITY_PAGING.
								msg.obj = list;
								msg.what = ACTIVITY_PAGING;
								handler.sendMessage(msg);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
						close();
					}			
				}
			  	catch (Exception e) {
				}
			}
		  	public void close(){
		  		System.out.println("关闭线程 close()");
		  		this.stop = true;
		  	}
		}
}
