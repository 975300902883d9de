/*
 * Shows the signed-in user's score records as a paged list that grows as the user scrolls.
 * onCreate adds a loading footer and starts InitThread, which fetches the first page using
 * credentials from the "user" preferences, stores the rows, totals and pageNo, and posts
 * ACTIVITY_INIT to handler. The handler then attaches Lv_scoreAdapter and a scroll listener. When
 * the footer comes into view while the list is idle, the listener starts PagingThread, which
 * requests pageNo+1 and posts the rows as ACTIVITY_PAGING for the handler to append. The static
 * totals and pageNo are written by both threads and read by the scroll listener on the main
 * thread.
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
import com.ralvator.model.Score;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @ClassName: userScoreList
 * @Description: 用户积分列表
 * 
 */
public class userScoreList extends SwipeBackActivity implements View.OnClickListener{

	private Button bakbtn;
	private TextView norecord;							// 无交易记录
	/**
	 * Record count reported by the server; the scroll listener compares list indexes with it to
	 * tell when every record is shown. Being static, the value belongs to the class rather than to
	 * one screen.
	 */
	private static Integer totals = 0;					// 总记录数
	/**
	 * Page number from the last "ok" reply; PagingThread asks for one more than this and then
	 * overwrites it with the page number in its reply.
	 */
	private static Integer pageNo = 0;					// 当前页数
	/**
	 * Replaced by the first-page rows in InitThread; the adapter is built on this list object, so
	 * later pages appended through addList also land here.
	 */
	private List<Score> scoreList = new ArrayList<Score>();
	public ListView lv_score;
	private InitThread initThread;
	private View footerView;
	private Lv_scoreAdapter lv_scoreAdapter;
	/**
	 * Index of the last visible list position, footer included, recomputed on every onScroll call.
	 */
	private int lastVisibleIndex;
	private PagingThread pagingThread;
	public static final int ACTIVITY_INIT = 0;			// 消息来源于页面加载
	public static final int ACTIVITY_PAGING = 1;		// 消息来源于分页操作
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_score_list);

		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		// 初始化变量
		norecord = (TextView)findViewById(R.id.norecord);
		
		lv_score = (ListView)findViewById(R.id.lv_score);		
		// 列表滚动到底部触发分页的“加载更多”
		footerView = LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null);
		// The footer sits at index getCount(), one past the last row, which is how the scroll
		// listener detects that the bottom has been reached.
		lv_score.addFooterView(footerView);  // 增加页脚
		
		// 加载列表数据
		initThread = new InitThread();
		initThread.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;

		default:
			break;
		}

	}
	
	/**
	 * 积分列表线程
	 * @ClassName: InitThread
	 *
	 */
	private class InitThread extends Thread {
		private boolean stop = false;
		@Override
		public void run() {
			super.run();
			// close() ends every pass, so the body runs once. A reply other than "ok", or one that
			// cannot be parsed, sends no message; the latter shows the failure in norecord.
			while (!stop) {
		    	// 从缓存中读取当前用户
		    	SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
		    	// A missing key yields 0 for the ids and "" for the token value, and the request
		    	// is still sent with those values.
		    	Integer sp_user_id = userSP.getInt("user_id", 0);
		    	Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
		    	String sp_user_token_value = userSP.getString("user_token_value", "");
		    	System.out.println("sp_user_id="+sp_user_id);
		    	System.out.println("sp_user_token_id="+sp_user_token_id);
		    	
		    	Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
		    	
		    	Map<String, Object> params = new HashMap<String, Object>();
		    	// token was constructed just above, so this branch is always taken and all three
		    	// credentials are always put.
		    	if(token!=null){
		    		params.put("user_id",token.getUserid());
		    		params.put("token_id",token.getId());
		    		params.put("token_value", token.getToken());
		    	}
		    	
				String jsonData = HttpUtils.submitGet(userScoreList.this.getResources().getString(
						R.string.url_user_scoreList), params);
				System.out.println("jsonData="+jsonData);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if(result.equals("ok")){
						Message msg = new Message();
						Bundle data = new Bundle();
						
						String page_str = jsonObject.getString("page");
						JSONObject page_jsonObject = new JSONObject(page_str);
						
						// Both fields are written before the message is sent, so the handler and
						// scroll listener see the new values once ACTIVITY_INIT arrives.
						totals = page_jsonObject.getInt("totals");
						pageNo = page_jsonObject.getInt("pageNo");
						String list_str = page_jsonObject.getString("list");
						Gson gson = new Gson();
						// The Bundle attached to the message stays empty; the rows reach the
						// handler through the scoreList field instead.
						scoreList = gson.fromJson(list_str, new TypeToken<List<Score>>(){}.getType());
						System.out.println("scoreList=" + scoreList.size());
						msg.what = ACTIVITY_INIT;						
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Views may only be changed on the main thread, so the failure text is posted
					// there rather than set from this thread.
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
	

	/**
	 * @ClassName: Lv_scoreAdapter
	 * @Description: 	积分分页列表Adapter
	 *
	 */
	private class Lv_scoreAdapter extends BaseAdapter{
		Context context;
		List<Score> list = new ArrayList<Score>();
		LayoutInflater inflater;

		public Lv_scoreAdapter(Context context, List<Score> list) {
			super();
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		
		//向adapter添加集合数据
	    public void addList(List<Score> newList)  
	    {  
	        // Appends to the same list object passed to the constructor, so the adapter's count
	        // grows without a new adapter being set.
	        list.addAll(newList);  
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
			// Drawing any row means there is data, so the "no record" text is hidden on every
			// call.
			norecord.setVisibility(View.GONE);
			if(convertView==null) {
				convertView = inflater.inflate(R.layout.user_score_list_item, null);
			}
			TextView tv_remark = (TextView)convertView.findViewById(R.id.tv_remark);
			tv_remark.setText(list.get(position).getRemark());
			
			TextView tv_score = (TextView)convertView.findViewById(R.id.tv_score);
			// Positive scores get a leading "+" and one colour; zero and negative scores get the
			// other colour with no added sign, e.g. 5 becomes "+5分" and -3 becomes "-3分".
			if(list.get(position).getScore() > 0){
				tv_score.setText("+"+list.get(position).getScore()+"分");
				tv_score.setTextColor(0xFF97DF6C);
			}else{
				tv_score.setText(list.get(position).getScore()+"分");
				tv_score.setTextColor(0xFFFF7870);
			}
			
			TextView tv_addTime = (TextView)convertView.findViewById(R.id.tv_addTime);
			// Only the first 19 characters of addTime are shown, so it must be at least that long
			// or substring throws.
			tv_addTime.setText(list.get(position).getAddTime().substring(0, 19));
			return convertView;
		}
		
	}

	/**
	 * @ClassName: PagingThread
	 * @Description:  定义分页数据的获取线程
	 *
	 */
	private class PagingThread extends Thread {
		private boolean stop = false;
		
		@Override
		public void run() {
			super.run();
			// The outer try takes the InterruptedException from sleep and any other exception from
			// the loop, and ends the thread without output.
			try {
				while (!stop) {
					// close() ends the loop after one pass, so each PagingThread waits 500 ms and
					// then makes exactly one request.
					Thread.sleep(500);
					System.out.println("开始加载分页数据......");
			    	// 从缓存中读取当前用户
			    	SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
			    	Integer sp_user_id = userSP.getInt("user_id", 0);
			    	Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
			    	String sp_user_token_value = userSP.getString("user_token_value", "");

			    	Token token = new Token(sp_user_token_id,sp_user_id, null, sp_user_token_value);
					
			    	Map<String, Object> params = new HashMap<String, Object>();
			    	if(token!=null){
			    		params.put("user_id",token.getUserid());
			    		params.put("token_id",token.getId());
			    		params.put("token_value", token.getToken());
			    	}
			    	// Requests the page after the last one received, e.g. a stored pageNo of 2
			    	// asks for page 3.
			    	params.put("pageNo", pageNo+1);
			    	
					String jsonData = HttpUtils.submitGet(userScoreList.this.getResources().getString(
							R.string.url_user_scoreList), params);
					System.out.println("jsonData="+jsonData);
					
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						String result = jsonObject.getString("result");
						if(result.equals("ok")){
							Message msg = new Message();
							
							String page_str = jsonObject.getString("page");
							JSONObject page_jsonObject = new JSONObject(page_str);
							
							// pageNo advances only on an "ok" reply; after a failed reply, the
							// next scroll to the bottom asks for the same page again.
							pageNo = page_jsonObject.getInt("pageNo");
							String list_str = page_jsonObject.getString("list");
							Gson gson = new Gson();
							List<Score> list = gson.fromJson(list_str, new TypeToken<List<Score>>(){}.getType());
							
							// Rows are handed to the handler, which appends them and runs
							// notifyDataSetChanged for ACTIVITY_PAGING.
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
			}

		}
		public void close() {
			System.out.println("关闭线程 close()");
			this.stop = true;
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may change views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			msg.getData();

			switch (msg.what) {
			case ACTIVITY_INIT:
				// A null or empty first page sets neither an adapter nor a scroll listener, so no
				// paging is ever started.
				if (scoreList != null && scoreList.size() > 0) {
					// 采集列表数据适配器
					lv_scoreAdapter = new Lv_scoreAdapter(userScoreList.this, scoreList);
					lv_score.setAdapter(lv_scoreAdapter);
					
					lv_score.setOnScrollListener(new AbsListView.OnScrollListener(){
						// 滚动状态改变时调用方法
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							// getCount() counts only rows, so it equals the footer's index, and a
							// match with lastVisibleIndex means the footer is the last visible
							// item. For example, with 10 rows and positions 5 to 10 visible,
							// lastVisibleIndex is 5+6-1 = 10, which equals getCount(). If totals
							// is above 10 and the list is idle, a new PagingThread starts unless
							// one is still alive. If totals is 10, the check against totals skips
							// loading.
							int itemLastIndex = lv_scoreAdapter.getCount();
							if(lastVisibleIndex != totals){
								// 加载更多积分数据
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && itemLastIndex == lastVisibleIndex
										&& (pagingThread == null || !pagingThread.isAlive())) { 
									pagingThread = new PagingThread();
									pagingThread.start();
								}
							}
						}
						
						//onScroll : 滚动的时候触发     
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
							lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

							// totalItemCount includes the footer, so totals+1 means every record
							// is loaded and the footer is removed.
							if(totalItemCount == totals + 1){ 
								lv_score.removeFooterView(footerView); 
							}
						}
					});
				}
				break;
			case ACTIVITY_PAGING:
				// ACTIVITY_PAGING only comes from PagingThread, which is only started by the
				// scroll listener set up after the adapter, so lv_scoreAdapter is set here.
				lv_scoreAdapter.addList((List<Score>) msg.obj);
				lv_scoreAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
}
