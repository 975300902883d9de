/*
 * Shows a paged list of recharge records for the user saved in preferences. InitThread fetches the
 * first page from the recharge-list URL, stores totals, pageSum and pageNo in static fields and
 * the rows in rechargeList, then posts ACTIVITY_INIT so the handler attaches the adapter and a
 * scroll listener. When the list stops scrolling with the loading footer in view, the listener
 * starts PagingThread, which requests pageNo + 1 and posts its rows as ACTIVITY_PAGING for the
 * handler to append. The footer is removed once the list holds totals rows, and a new PagingThread
 * starts only when no earlier one is alive.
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
import com.ralvator.model.Recharge;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class userRechargeList extends SwipeBackActivity implements View.OnClickListener {

	public static final int ACTIVITY_INIT = 0;
	public static final int ACTIVITY_PAGING = 1;
	
	private Button bakbtn;
	private InitThread initThread;
	private PagingThread pagingThread;
	private View footerView;
	/**
	 * These are static, so the page counters are shared by every instance and outlive the screen
	 * until a new first page overwrites them.
	 */
	private static Integer totals=0;//分页总条数
	private static Integer pageSum=0;//总页数
	private static Integer pageNo=0;//当前页数
	/**
	 * Index of the last row on screen, set by onScroll; the footer row counts, so it equals the
	 * adapter's count when the footer is visible.
	 */
	private int lastVisibleIndex;
	
	public ListView lv_recharge;
	private List<Recharge> rechargeList = new ArrayList<Recharge>();
	private Lv_rechargeAdapter lv_rechargeAdapter;
	private TextView norecord;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_recharge_list);
		
		bakbtn=(Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		
		norecord=(TextView) findViewById(R.id.norecord);
		lv_recharge=(ListView) this.findViewById(R.id.lv_recharge);
		// The footer is added before the adapter is set and stays until onScroll sees every record
		// loaded.
		footerView = LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null);
		lv_recharge.addFooterView(footerView);
		
		initThread = new InitThread();
		initThread.start();
	}

	// 定义Handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 初始化页面
			case ACTIVITY_INIT:
				System.out.println("初始化页面，开始加载数据......");
				// An empty first page attaches no adapter and no scroll listener, so paging never
				// starts.
				if(rechargeList!=null && rechargeList.size()>0){
					System.out.println("rechargeList="+ rechargeList.size());
					lv_rechargeAdapter = new Lv_rechargeAdapter(userRechargeList.this,rechargeList);
					lv_recharge.setAdapter(lv_rechargeAdapter);
					// 滚动事件的监听
					lv_recharge.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,	int scrollState) {
							
							int itemLastIndex = lv_rechargeAdapter.getCount();// 数据集最后一项的索引
							// More rows load only when the list is at rest, the footer row is
							// visible and no paging thread is alive. With 10 rows loaded, the
							// footer sits at index 10, so lastVisibleIndex 10 equals getCount() 10
							// and the next page is fetched. If the footer still shows with all 25
							// of 25 records loaded, lastVisibleIndex 25 equals totals and no
							// request is made.
							if(lastVisibleIndex!=totals && 
									// 如果停用滚动状态、改变状态，并且lastVisibleIndex==adapter.getCount会进行自动加载
						       		scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							    	&& itemLastIndex==lastVisibleIndex
							    	&& (pagingThread == null || !pagingThread.isAlive())){
								// 加载更多数据
								pagingThread = new PagingThread();
								pagingThread.start();
							}
						}
						
						// 滚动中的监听
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
							// If the first visible row is 5 and 6 rows are on screen,
							// lastVisibleIndex is 10.
							lastVisibleIndex=firstVisibleItem+visibleItemCount-1;
							// 全部数据加载完毕后移除加载条
						    if(totalItemCount == totals+1){
						    	lv_recharge.removeFooterView(footerView);
						    }
						}
					});
					
				}
				
				break;
			
			// 上拉分页更新adapter
			case ACTIVITY_PAGING:
				// PagingThread passes the new rows in msg.obj. They are appended here and the view
				// is told to redraw.
				lv_rechargeAdapter.addList((List<Recharge>) msg.obj);
				lv_rechargeAdapter.notifyDataSetChanged();
				break;
			
			}
			super.handleMessage(msg);
		}
	};
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// The exit animation is set right after finish() so that it applies to this screen's
			// closing.
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		}

	}

	
	// 建立子线程InitThread,初始化页面数据
	private class InitThread extends Thread {
		private boolean stop = false; // 控制线程start与stop
	
		@Override
		public void run() {
			super.run();
			// close() at the end of the body sets stop, so the body makes a single request.
			while (!stop) {
				// 从sp中获取token
				SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
				// Missing keys fall back to 0 and an empty token value, and the request is sent
				// regardless.
				Integer sp_user_id =userSP.getInt("user_id", 0);
				Integer sp_user_token_id =userSP.getInt("user_token_id", 0);
				String sp_user_token_value =userSP.getString("user_token_value", "");
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				
				Token token=new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
				// get方式提交数据
				Map<String, Object> params = new HashMap<String, Object>();
				if(token!=null){
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				
				String jsonData = HttpUtils.submitGet(
						getResources().getString(R.string.url_user_rechargeList),params);
				System.out.println("jsonData=" + jsonData);
			
				// 解析获取的json
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// Any other result posts nothing and shows no error.
					if(result.equals("ok")){
						Message msg = new Message(); // 这是发给主线程的信息
						Bundle data = new Bundle(); // 这是发给主线程的数据包
						// 初始化页面成功，取出数据并且发送
						String page_str = jsonObject.getString("page");
						JSONObject page_jsonObject = new JSONObject(page_str);
						// These counters drive paging: totals is used for footer removal and the
						// stop check, and pageNo for the next request.
						totals=page_jsonObject.getInt("totals");//取总记录数
						pageSum=page_jsonObject.getInt("pageSum");//取总页数
						pageNo=page_jsonObject.getInt("pageNo");//获取当前页
						String list_str = page_jsonObject.getString("list");
						// 解析json获取类队列
						Gson gson=new Gson();
						// rechargeList is assigned before the message is sent, so the handler
						// builds the adapter on this list.
						rechargeList = gson.fromJson(list_str, new TypeToken<List<Recharge>>() {}.getType());
						System.out.println("rechargeList="+rechargeList.size());

						msg.what = ACTIVITY_INIT; // 设置本次消息what数值
						// 发送data数据
						msg.setData(data);
						// 发送消息来更新主线程的UI
						handler.sendMessage(msg);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The failure text must be set on the main thread; parse errors and missing
					// fields land here.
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
	// 建立子线程 PagingThread 加载分页数据
	private class PagingThread extends Thread {
		private boolean stop = false; // 控制线程start与stop
		@Override
		public void run() {
			super.run();
			try {
				while (!stop) {
					// Waits half a second before requesting, so the footer shows briefly; an
					// interruption here leaves through the outer catch without loading anything.
					Thread.sleep(500);
					System.out.println("开始加载分页数据......");
					// 从sp中获取token
					SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
					Integer sp_user_id =userSP.getInt("user_id", 0);
					Integer sp_user_token_id =userSP.getInt("user_token_id", 0);
					String sp_user_token_value =userSP.getString("user_token_value", "");
					Token token=new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
					// get方式提交数据
					Map<String, Object> params = new HashMap<String, Object>();
					if(token!=null){
						params.put("user_id", token.getUserid());
						params.put("token_id", token.getId());
						params.put("token_value", token.getToken());
					}
					// 请求下一页
					params.put("pageNo", pageNo +1);

					String jsonData = HttpUtils.submitGet(
							getResources().getString(R.string.url_user_rechargeList),params);
					System.out.println("jsonData=" + jsonData);
				
					// 解析获取的json
					try {
						JSONObject jsonObject;
						jsonObject = new JSONObject(jsonData);
						String result = jsonObject.getString("result");
						if(result.equals("ok")){
							Message msg = new Message(); // 这是发给主线程的信息
							
							String page_str = jsonObject.getString("page");
							JSONObject page_jsonObject = new JSONObject(page_str);
							// pageNo only advances from the server's answer, so a failed request
							// leaves it unchanged and the next qualifying scroll asks for the same
							// page again.
							pageNo=page_jsonObject.getInt("pageNo");//获取当前页
							
							String list_str = page_jsonObject.getString("list");
							// 解析json获取类队列
							Gson gson=new Gson();
							List<Recharge> list = gson.fromJson(list_str, new TypeToken<List<Recharge>>() {}.getType());
							// The handler's addList appends to the list the adapter was built with,
							// which is rechargeList itself. No copy is made.
							msg.obj = list;
							
							msg.what = ACTIVITY_PAGING; // 设置本次消息what数值
							// 发送消息来更新主线程的UI
							handler.sendMessage(msg);
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Each thread makes one request, and the scroll listener starts a new thread
					// for each later page.
					close();
				}
				
			} catch (Exception e) {
			}
		}

		public void close() {
			System.out.println("关闭线程 close()");
			this.stop = true;
		}
	}
	
	// 获取Adapter
	private class Lv_rechargeAdapter extends BaseAdapter {
		List<Recharge> list = new ArrayList<Recharge>();
		Context context;
		LayoutInflater inflater;

		public Lv_rechargeAdapter(
				Context context,List<Recharge> rechargeItems) {
			this.context = context;
			this.list = rechargeItems;
			inflater = LayoutInflater.from(this.context);
		}

		/**
		 * Appends to the list passed to the constructor; the caller must still call
		 * notifyDataSetChanged().
		 */
		public void addList(List<Recharge> list) {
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
		public View getView(final int position, View view, ViewGroup parent) {
			norecord.setVisibility(View.GONE);
			// 使用Adapter模式加载listView内容
			if (view == null) {
				view = inflater.inflate(R.layout.user_recharge_list_item,null);
			}
			TextView tv_remark = (TextView) view.findViewById(R.id.tv_remark);
			tv_remark.setText(list.get(position).getMode());
			TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
			tv_money.setText(list.get(position).getMoney()+"元");

			TextView tv_addTime = (TextView) view.findViewById(R.id.tv_addTime);
			// Keeps the first 19 characters of the time text; a shorter value makes substring
			// throw.
			tv_addTime.setText(list.get(position).getAddTime().substring(0,19));
			
			TextView tv_result = (TextView) view.findViewById(R.id.tv_result);
			// Result codes 0, 1 and 2 set the status text, and 1 and 2 also set an opaque ARGB
			// text colour. Any other code leaves the status view as it was.
			if(list.get(position).getResult().equals(0)){
				tv_result.setText("处理中");
			}else if(list.get(position).getResult().equals(1)){
				tv_result.setText("交易成功");
				tv_result.setTextColor(0xff97df6c);
			}else if(list.get(position).getResult().equals(2)){
				tv_result.setText("交易失败");
				tv_result.setTextColor(0xff666666);
			}
			
			return view;
		}
	}
}
