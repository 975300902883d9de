/*
 * Shows a paged list of the user's invoices fetched from a JSON endpoint, and lets each row open a
 * detail screen, an advert record screen or a claim screen. onCreate starts InitThread, which
 * requests the first page with the stored user credentials, fills totals, pageNo and objectList,
 * then messages the handler. The handler builds the adapter and installs a scroll listener.
 * Scrolling to the footer starts a PagingThread that asks for page pageNo+1 and passes the new
 * rows back through the handler to be appended. The paging flag stops a new PagingThread from
 * starting while one is still running.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvator.R;
import com.ralvator.model.Invoice;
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
 * 财务
 */
public class invoiceList extends SwipeBackActivity implements OnClickListener{
	//初始化
	public static final int ACTIVITY_INIT = 0;
	//分页
	public static final int ACTIVITY_PAGING = ACTIVITY_INIT + 1;
	/**
	 * Static, so these values are shared by every instance of the activity. totals is the server's
	 * row count for the whole list, and pageNo is the last page received.
	 */
	private static Integer totals = 0;//总数
	private static Integer pageNo = 0;//页数
	
	private InitThread initThread;
	private Lv_ListAdapter lv_ListAdapter;
	private List<Invoice> objectList = new ArrayList<Invoice>();
	
	public ListView lv_list;
	private TextView norecord;
	private Button bakbtn;
	
	/**
	 * Index of the last visible list position, footer included. onScroll writes it and
	 * onScrollStateChanged reads it.
	 */
	private int lastVisibleIndex ;
	private View footerView;
	/**
	 * Volatile because it is set on the UI thread and cleared on the PagingThread.
	 */
	private volatile boolean paging = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_list);
		bakbtn = (Button)findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		
		norecord = (TextView)findViewById(R.id.norecord);
		lv_list = (ListView)findViewById(R.id.lv_list);

		footerView = LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null);
		// The footer takes one extra position after the data rows, and both the paging check and
		// the footer-removal check count on it.
		lv_list.addFooterView(footerView);
		
		initThread = new InitThread();
		initThread.start();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			this.finish();
			this.overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		}
	}
	
	/**
	 * The Handler is created while the activity is being built, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	Handler handler =new Handler() {
		public void handleMessage(Message msg) {
			msg.getData();
			switch (msg.what) {
			case ACTIVITY_INIT:
				// When the first page is empty, no adapter or scroll listener is installed, so
				// getView never runs to hide norecord.
				if(objectList!=null&&objectList.size()>0){
					lv_ListAdapter = new Lv_ListAdapter(invoiceList.this, objectList);
					lv_list.setAdapter(lv_ListAdapter);
					lv_list.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							int itemLastIndex = lv_ListAdapter.getCount();
							// Paging starts only once scrolling stops with the footer as the last
							// visible position. With 10 rows loaded, the footer sits at index 10,
							// which equals getCount(). With totals 25 and all 25 rows loaded,
							// lastVisibleIndex 25 equals totals, so no request is made.
							if(!paging && lastVisibleIndex != totals && scrollState == OnScrollListener.SCROLL_STATE_IDLE && itemLastIndex == lastVisibleIndex){
								paging = true;
								new PagingThread().start();
							}
						}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
							lastVisibleIndex = firstVisibleItem + visibleItemCount -1;
							//移除footerView
							if(totalItemCount==totals+1){
								lv_list.removeFooterView(footerView);
							}
						}
					});
				}
				break;
			case ACTIVITY_PAGING:
				// This needs the adapter created by ACTIVITY_INIT. Its list is the objectList
				// object itself, so appended rows also grow objectList.
				lv_ListAdapter.addList((List<Invoice>) msg.obj);
				lv_ListAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private class Lv_ListAdapter extends BaseAdapter {
		List<Invoice> list = new ArrayList<Invoice>();
		Context context;
		LayoutInflater inflater;
		public Lv_ListAdapter(Context context, List<Invoice> list) {
			this.context = context;
			// Keeps the caller's list reference, not a copy.
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}
		public void addList(List<Invoice> list){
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
		public View getView(int position, View contentView, ViewGroup parent) {
			// Drawing any row hides the no-record message.
			norecord.setVisibility(View.GONE);
			final Invoice object = list.get(position);
			if (null == contentView) {
				contentView = inflater.inflate(R.layout.invoice_list_item, null);
			}
			//序号
			TextView tv_index =((TextView) contentView.findViewById(R.id.tv_index));
			// Row numbers are 1-based, so position 0 shows 1.
			tv_index.setText(position+1+"");
			//月份
			TextView tv_month =((TextView) contentView.findViewById(R.id.tv_month));
			tv_month.setText(object.getMonth());
			//金额
			TextView tv_money =((TextView) contentView.findViewById(R.id.tv_money));
			tv_money.setText(object.getMoney()+"元");
			//查看明细
			View bt_info = contentView.findViewById(R.id.bt_info);
			// The row index is stored in the view's tag and rewritten on every bind, so the click
			// reads the row that the recycled view currently shows.
			bt_info.setTag(position);
			bt_info.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
				    int position = (Integer)view.getTag();
					final Invoice object = list.get(position);
		            Intent intent = new Intent(invoiceList.this,invoiceInfo.class);
		            intent.putExtra("id", object.getId());
					startActivity(intent);
				}
			});
			//查看广告明细
			Button bt_record = (Button)contentView.findViewById(R.id.bt_record);
			bt_record.setTag(position);
			bt_record.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
				    int position = (Integer)view.getTag();
					final Invoice object = list.get(position);
		            Intent intent = new Intent(invoiceList.this,invoiceRecord.class);
		            intent.putExtra("id", object.getId());
					startActivity(intent);
				}
			});
			//领取
			Button bt_consume = (Button)contentView.findViewById(R.id.bt_consume);
			bt_consume.setTag(position);
			TextView tv_status =((TextView) contentView.findViewById(R.id.tv_status));
			// The colour is reset on every bind because a recycled view may still carry the red of
			// an unclaimed row.
			tv_status.setTextColor(getResources().getColor(R.color.text));
			// Status 0 means not yet due, 1 means unclaimed and shows a claim button that opens
			// invoiceAdd, and 2 means claimed. The button is hidden for 0 and 2.
			if(StringUtil.isNotNull(object.getStatus())){
				if(object.getStatus().equals(0)){
					tv_status.setText("未到期");
					bt_consume.setVisibility(View.INVISIBLE);
				}else if(object.getStatus().equals(1)){
					tv_status.setText("未领取");
					tv_status.setTextColor(0xFFFF7870);
					bt_consume.setVisibility(View.VISIBLE);
					bt_consume.setText("领取");
					bt_consume.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View view) {
						    int position = (Integer)view.getTag();
							final Invoice object = list.get(position);
				            Intent intent = new Intent(invoiceList.this,invoiceAdd.class);
				            intent.putExtra("id", object.getId());
							startActivity(intent);
						}
					});
				}else if(object.getStatus().equals(2)){
					tv_status.setText("已领取");
					bt_consume.setVisibility(View.INVISIBLE);
				}
			}
			return contentView;
		}
	}
	
	private class InitThread extends Thread {
		private boolean stop = false;
		@Override
		public void run() {
			super.run();
			while(!stop){
				//请求URL
				SharedPreferences userSP = getSharedPreferences("user", 0); // 获取SharedPreferences对象
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				Map<String, Object> params = new HashMap<String, Object>();
				if(token!=null){
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// No pageNo is sent here, so this asks for the first page.
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_invoiceList), params);
				System.out.println("jsonData="+jsonData);
				
				try { 
					// Any parse error, such as a non-JSON reply or a missing key, is printed and
					// norecord says the load failed.
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// Any result other than "ok" sends no message, so no adapter is set.
					if(result.equals("ok")){
						Message msg = new Message();
						Bundle data = new Bundle();
						//处理对象属性JSON
						String page_str  = jsonObject.getString("page");
						JSONObject page_jsonObject = new JSONObject(page_str);
						// Written on this worker thread, then read later by the scroll listener
						// and by PagingThread.
						totals = page_jsonObject.getInt("totals");
						pageNo = page_jsonObject.getInt("pageNo");
						String list_str  = page_jsonObject.getString("list");
						//处理数组JSON
						Gson gson = new Gson();
						// objectList is replaced before the message is sent, so the handler reads
						// the new list.
						objectList  = gson.fromJson(list_str, new TypeToken<List<Invoice>>() {}.getType());    
						System.out.println("objectList="+objectList.size());
						
						msg.what = ACTIVITY_INIT;
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							norecord.setText("加载失败，请检查网络");
						}
					});
				}
				// close sets stop at the end of the first pass, so the loop body runs once.
				close();
			}
		}
		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}
	
	private class PagingThread extends Thread {
		private boolean stop = false;
		@Override
		public void run() {
			super.run();
			try{
				while(!stop){
					// Waits half a second before each request.
					Thread.sleep(500);
					System.out.println("开始加载分页数据......");
					//请求URL
					SharedPreferences userSP = getSharedPreferences("user", 0); // 获取SharedPreferences对象
					Integer sp_user_id = userSP.getInt("user_id", 0);
					Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
					String sp_user_token_value = userSP.getString("user_token_value", "");
					
					Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
					Map<String, Object> params = new HashMap<String, Object>();
					if(token!=null){
						params.put("user_id", token.getUserid());
						params.put("token_id", token.getId());
						params.put("token_value", token.getToken());
					}
					// Requests the page after the last one received, so pageNo 2 asks for page 3.
					params.put("pageNo", pageNo+1);
					String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_invoiceList), params);
					System.out.println("jsonData="+jsonData);
					
					try { 
						JSONObject jsonObject = new JSONObject(jsonData);
						String result = jsonObject.getString("result");
						if(result.equals("ok")){
							Message msg = new Message();
							//处理对象属性JSON
							String page_str  = jsonObject.getString("page");
							JSONObject page_jsonObject = new JSONObject(page_str);
							// pageNo is taken from the response, so a failed or non-ok reply
							// leaves it unchanged and the next scroll asks for the same page
							// again.
							pageNo = page_jsonObject.getInt("pageNo");
							String list_str  = page_jsonObject.getString("list");
							//处理数组JSON
							Gson gson = new Gson();
							List<Invoice> list = gson.fromJson(list_str, new TypeToken<List<Invoice>>() {}.getType());    
							msg.obj = list;
							msg.what = ACTIVITY_PAGING;
							handler.sendMessage(msg);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// Stops the loop after one pass.
					close();
				}
			}catch(Exception e){
				System.out.println("Exception"+e.getMessage());
			}
			// Cleared after both the success and the failure paths, so a later scroll can start
			// paging again.
			paging = false;
		}
		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}
}
