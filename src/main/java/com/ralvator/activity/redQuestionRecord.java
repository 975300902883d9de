/*
 * Shows the record for one item chosen by the "id" Intent extra: totals at the top and a paged
 * list of entries below. onCreate starts InitThread only when that id is non-zero. InitThread
 * reads the user id and token from the "user" SharedPreferences, sends one GET request, parses the
 * Question and the first Remove list with Gson, and posts message 0. The handler then fills the
 * summary views, sets the adapter and installs a scroll listener. That listener starts a
 * PagingThread when scrolling stops on the last row. Each PagingThread requests pageNo+1 and posts
 * either ACTIVITY_PAGING with new rows or 20, which removes the loading footer.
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
import com.ralvator.model.Question;
import com.ralvator.model.Remove;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 猜谜记录
 *
 */
public class redQuestionRecord extends BaseActivity implements View.OnClickListener{
	
	private InitThread initThread;
	/**
	 * Kept so the scroll listener can see whether a page request is still running and not start a
	 * second one.
	 */
	private PagingThread pagingThread;
	
	private TextView tv_number = null;
	private TextView tv_number_remain = null;
	private TextView tv_money = null;
	private TextView tv_money_remain = null;
	private TextView norecord;
	/**
	 * Written by InitThread on its worker thread just before message 0 is sent, and read by the
	 * handler when that message arrives.
	 */
	private static Question object;
	/**
	 * InitThread replaces this list with the parsed one, and the adapter keeps that same
	 * reference, so addList appends into it.
	 */
	private List<Remove> removeList = new ArrayList<Remove>();
	
	private Lv_RemoveAdapter lv_RemoveAdapter;
	private ListView lv_record;
	/**
	 * Sent as the "id" parameter by both threads; 0 means no request is ever made.
	 */
	private static Integer cash_id = null;
	
	/**
	 * Starts at 0, so the first paging request asks for page 1; each response's pageNo then
	 * replaces it.
	 */
	private Integer pageNo = 0;
	/**
	 * Compared with lastVisibleIndex in the scroll listener; paging is skipped while they are
	 * equal.
	 */
	private static Integer totals = 0;
	
	/**
	 * Because this is a footer, the ListView has one more row than the adapter, and the paging
	 * check relies on that.
	 */
	private View footerView;
	// 当前列表可见项最后一条数据的索引
	private int lastVisibleIndex;
	
	/**
	 * Message codes: 0 is the first load, this one carries a page of new rows, and 20 means no
	 * more rows.
	 */
	private static final int ACTIVITY_PAGING = 1;
	
	private Button bakbtn;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.red_question_record);
		
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money_remain = (TextView) findViewById(R.id.tv_money_remain);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_number_remain = (TextView) findViewById(R.id.tv_number_remain);
		norecord = (TextView) findViewById(R.id.norecord);

		lv_record = (ListView) findViewById(R.id.lv_record);
		footerView = LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null);
		// Added before setAdapter is ever called, so the loading row shows during the first load.
		lv_record.addFooterView(footerView);
		
		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		
		Intent intent = getIntent();
		if(intent != null){
			//获取cash_id
			cash_id = intent.getIntExtra("id", 0);
			System.out.println("cash_id="+cash_id);
			if(!cash_id.equals(0)){
				initThread = new InitThread();
				initThread.start();
			}
		}
			
	}
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			//添加activity退出时的动画效果
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		}
	}
	
    /**
	 * 初始化窗口
	 */
	@Override
	protected void initView() {
		
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void findViewById() {
		
	}
	
	@Override
	protected void onResume(){
		System.out.println("userInfoActivity 初始化完毕");
		
		super.onResume();
	}
	
	@Override
    protected void onPause(){
		super.onPause();
		
		System.out.println("userInfoActivity 结束 关闭线程");
		// 没有cash_id时不会启动线程
		if(initThread != null){
			// close() only sets the stop flag; a request already in progress is not interrupted.
			initThread.close();
		}
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; the worker
	 * threads post here instead of editing views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				System.out.println("主线程修改UI");
				
				tv_number.setText(object.getNumber()+"个");	
				tv_money.setText(object.getMoney()+"￥");
				tv_number_remain.setText(object.getNumber_remain()+"个");	
				tv_money_remain.setText(object.getMoney_remain()+"￥");


				// With no rows, no adapter or scroll listener is set, so paging never starts and
				// norecord keeps its text.
				if(removeList!=null&&removeList.size()>0){
					//对adapter进行初始化
					lv_RemoveAdapter = new Lv_RemoveAdapter(redQuestionRecord.this,removeList);
					lv_record.setAdapter(lv_RemoveAdapter);
					
					//listview 滚动条
					lv_record.setOnScrollListener(new AbsListView.OnScrollListener() {
						
						//listview滚动状态改变时触发
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							//从底部exe分页线程
							//获取Adapter的数据个数
							int itemLastIndex = lv_RemoveAdapter.getCount();
							
							//如果累加索引和数据数相等，说明可以分页
							if(lastVisibleIndex != totals)//没加载完毕时
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
										&& itemLastIndex == lastVisibleIndex
										&& (pagingThread == null || !pagingThread.isAlive())) {
									
									// Runs when scrolling stops with the footer as the last
									// visible row. For example, with 10 rows the footer's index is
									// 10, which equals getCount() of 10. The isAlive check keeps
									// only one page request at a time.
									pagingThread = new PagingThread();
									pagingThread.start();
								}
						}
						
						//滚动时触发
						@Override
						public void onScroll(AbsListView listview, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							//计算最后可见项的索引
							lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
							if(lastVisibleIndex==totals){
							}
						}
					});
				}				
				break;
			// msg.obj is the List<Remove> built by PagingThread, and it is non-empty whenever this
			// code is sent.
			case ACTIVITY_PAGING:	
				//更新Adapter的数据
				lv_RemoveAdapter.addList((List<Remove>) msg.obj);
				lv_RemoveAdapter.notifyDataSetChanged();
				
				break;
			case 20://没有更多了
				// After the footer is gone the last index can never reach getCount(): with 10 rows
				// it tops out at 9. No further PagingThread starts.
				lv_record.removeFooterView(footerView);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 读取当前用户数据线程
	 * 
	 */
	private class InitThread extends Thread {
		private boolean stop = false;
		
		@Override
		public void run() {
			super.run();
			
			// close() at the end of the body sets stop, so a pass that completes runs only once.
			while(!stop){		
				//创建SharedPreferences对象,读取本地私有数据  
					SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
					// Missing values fall back to 0 and the empty string and are sent as they are.
					Integer sp_user_id = userSP.getInt("user_id", 0);
					Integer sp_user_token_id =userSP.getInt("user_token_id", 0);
					String sp_user_token_value =userSP.getString("user_token_value", "");
					System.out.println("sp_user_id="+sp_user_id);
					System.out.println("sp_user_token_id="+sp_user_token_id);
					
					//实例化token
					Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
					
					//封装成Map
					Map<String, Object> params = new HashMap<String, Object>();
					if(token!=null){
						params.put("user_id", token.getUserid());
						params.put("token_id", token.getId());
						params.put("token_value", token.getToken());
					}
					
					params.put("id", cash_id);
					
					// A blocking network call, which is why it runs on this worker thread.
					String jsonData = HttpUtils.submitGet(redQuestionRecord.this.getResources().getString(R.string.url_user_redQuestionRecord), params);
					System.out.println("jsonData="+jsonData);
					
				//请求指定url,返回结果
					try {
						//JSON转实体类
						//实例化JSONObject对象，需要转实体类的字符串 
						JSONObject jsonObject = new JSONObject(jsonData);
						//得到返回结果
						String result = jsonObject.getString("result");
						// Any other result sends no message and leaves the screen unchanged.
						if(result.equals("ok")){
							//实例化一个消息对象
							Message msg = new Message();	
							//1.转实体类  JSON转Question
							String object_Str= jsonObject.getString("object");
							Gson gson=new Gson();
							// Both results are stored in fields before sendMessage, so the handler
							// sees them when message 0 runs.
							object = gson.fromJson(object_Str, Question.class);	
							
							//2.转实体类  JSONArray转List<Remove>
							String list_str= jsonObject.getString("list");
							removeList = gson.fromJson(list_str, new TypeToken<List<Remove>>(){}.getType());
							System.out.println("removeList="+removeList.size());

							//绑定消息类型
							msg.what = 0;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Parse errors and missing keys also land here. Views can't be touched
						// from this thread, so the error text goes through runOnUiThread.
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
	
	/**
	 * 记录适配器
	 */
	private class Lv_RemoveAdapter extends BaseAdapter{
		List<Remove> list = new ArrayList<Remove>();
		Context context;
		LayoutInflater inflater;
		
		public Lv_RemoveAdapter(Context context, List<Remove> list) {
			super();
			this.context = context;
			// Keeps the caller's list itself, not a copy, so later additions show up in getCount
			// and getView.
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		
		public void addList(List<Remove> list){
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
			// Hides the placeholder as soon as any row is drawn.
			norecord.setVisibility(View.GONE);
			
			Remove object = list.get(position);
			
			//复用convertView
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.red_question_record_item, null);
			}
			
			TextView tv_userName = (TextView)convertView.findViewById(R.id.tv_userName);
			tv_userName.setText(object.getUserName());

			TextView tv_money = (TextView)convertView.findViewById(R.id.tv_money);
			tv_money.setText(object.getMoney()+"元");
			
			TextView tv_addTime = (TextView)convertView.findViewById(R.id.tv_addTime);
			// Requires addTime to have at least 19 characters; substring throws for a shorter
			// string.
			tv_addTime.setText(object.getAddTime().substring(0, 19));
			
			return convertView;
		}
	}
	
	/**
	 * 分页线程
	 * 
	 */
	private class PagingThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			
			// The outer catch ends the thread silently if the sleep is interrupted.
			try {
				while(!stop){
					// Each request waits 500 ms first, so the loading footer stays on screen at
					// least that long.
					Thread.sleep(500);
					
					System.out.println("开始加载分页数据......");
				
					//创建SharedPreferences对象,读取本地私有数据  
					SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
					Integer sp_user_id = userSP.getInt("user_id", 0);
					Integer sp_user_token_id =userSP.getInt("user_token_id", 0);
					String sp_user_token_value =userSP.getString("user_token_value", "");
					
					//实例化token
					Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
				     
					//封装成Map
					Map<String, Object> params = new HashMap<String, Object>();
					if(token!=null){
						params.put("user_id", token.getUserid());
						params.put("token_id", token.getId());
						params.put("token_value", token.getToken());
					}
					
					params.put("id", cash_id);
					// pageNo is read here on the worker thread and written below from the
					// response.
					params.put("pageNo", pageNo+1);
					
					String jsonData = HttpUtils.submitGet(redQuestionRecord.this.getResources().getString(R.string.url_user_redQuestionRecord), params);
					System.out.println("jsonData="+jsonData);
						
					//请求指定url,返回结果
					try {
						//JSON转实体类
						//实例化JSONObject对象，需要转实体类的字符串 
						JSONObject jsonObject = new JSONObject(jsonData);
						//得到返回结果
						String result = jsonObject.getString("result");
						if(result.equals("ok")){
							//实例化一个消息对象
							Message msg = new Message();
							
							//1.转实体类  JSON转page
							String page_str = jsonObject.getString("page");
							JSONObject page_jsonObject = new JSONObject(page_str);
							
							// The server's page number replaces pageNo even when the returned list
							// is empty.
							pageNo = page_jsonObject.getInt("pageNo");				
	
							//2.转实体类  JSONArray转List<>
							String list_str= page_jsonObject.getString("list");
							
							Gson gson=new Gson();							
							List<Remove> list = gson.fromJson(list_str, new TypeToken<List<Remove>>(){}.getType());
							
							//分页数据交给主线程
							msg.obj = list;
							
							//绑定消息类型
							msg.what = list != null && list.size() > 0 ? ACTIVITY_PAGING : 20;
							// A null or empty list sends 20, which removes the footer and so stops
							// further paging.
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
	
}
