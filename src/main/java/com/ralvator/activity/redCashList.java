/*
 * Shows the user's cash red-packet records in a paged list. onCreate adds a loading footer and
 * starts InitThread, which fetches the first page with the stored credentials, saves totals and
 * pageNo in static fields, replaces cashList and posts ACTIVITY_INIT. The handler then builds the
 * adapter and registers a scroll listener. When scrolling stops with the footer as the last
 * visible row and rows remain, a PagingThread requests page pageNo+1 and posts the rows as
 * ACTIVITY_PAGING, which the handler appends. Each row shows a record, with buttons whose
 * visibility depends on its result code, opening detail, record or payment screens.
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
 * @功能:现金记录列表
 */
public class redCashList extends SwipeBackActivity implements View.OnClickListener{
	/**
	 * Handler message codes: ACTIVITY_INIT signals that the first page is in cashList,
	 * ACTIVITY_PAGING carries a further page.
	 */
	public static final int ACTIVITY_INIT = 0;//页面加载
    public static final int ACTIVITY_PAGING = 1;//页面分页
	private Button bakbtn;
	private InitThread initThread;
	private PagingThread pagingThread;
	private List<Cash> cashList = new ArrayList<Cash>();
	private Lv_cashAdapter lv_cashAdapter;
	public ListView lv_cash;
	/**
	 * Adapter position of the last visible view, set in onScroll; while the footer is present, its
	 * position equals the adapter's row count.
	 */
	private int lastVisibleIndex;//当前显示的最后一个item的序列
	/**
	 * Total row count reported by the server on the first load; static, so shared across
	 * instances.
	 */
	private static Integer totals = 0;
	/**
	 * Last page number returned by the server; PagingThread asks for pageNo+1 and then stores the
	 * returned pageNo.
	 */
	private static Integer pageNo = 0;
	private TextView norecord;
	private View footerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.red_cash_list);
	    
	    bakbtn = (Button) findViewById(R.id.back_btn);
	    bakbtn.setOnClickListener(this);
	    norecord = (TextView) findViewById(R.id.norecord);
	    
	    lv_cash = (ListView) findViewById(R.id.lv_cash);
	    //给listView注册加载状态提示
	    LayoutInflater inflater = LayoutInflater.from(redCashList.this);
        footerView = inflater.inflate(R.layout.tool_paging_loading, null);
        // Added before any adapter is set, so the position right after the data rows belongs to
        // the footer.
        lv_cash.addFooterView(footerView);
	    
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
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case ACTIVITY_INIT:
				// An empty first page sets no adapter and no scroll listener, so paging never
				// starts and ACTIVITY_PAGING is never posted.
				if(cashList!=null && cashList.size()>0){
					lv_cashAdapter = new Lv_cashAdapter(redCashList.this,cashList);
					lv_cash.setAdapter(lv_cashAdapter);
					
					/**
	                 * 对listView注册监听事件
	                 */
	                lv_cash.setOnScrollListener(new AbsListView.OnScrollListener() {
	                    @Override
	                    public void onScrollStateChanged(AbsListView view, int scrollState) {
	                        // Equals the number of data rows, which is also the footer's position.
	                        int itemLastIndex = lv_cashAdapter.getCount();//每一次翻页后会更新这个值
	                        // Example: 10 rows loaded and totals 25; scrolling stops with first
	                        // visible 5 and 6 views shown, so lastVisibleIndex is 10, equal to the
	                        // count, meaning the footer is in view and the next page is requested.
	                        // When lastVisibleIndex equals totals, all rows are loaded and nothing
	                        // starts.
	                        if (lastVisibleIndex != totals //如果全部加载完就不需要加载了
	                                && scrollState == SCROLL_STATE_IDLE //滚动停止
	                                && itemLastIndex == lastVisibleIndex
	                                && (pagingThread == null || !pagingThread.isAlive())) {
	                            // A new thread starts on a qualifying idle event when none is running.
	                            pagingThread = new PagingThread();
	                            pagingThread.start();
	                        }
	                    }
	                    @Override
	                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	                    	lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	                        // totalItemCount includes the footer, so totals+1 means every row is
	                        // loaded; with totals 25, 26 items removes the footer.
	                        if (totalItemCount == totals + 1) {//如果全部加载完 移除加载状态提示
	                            lv_cash.removeFooterView(footerView);
	                        }
	                    }
	                });
				}
				break;
			case ACTIVITY_PAGING:
				// PagingThread passes the new rows in msg.obj; they are appended here and the list
				// is refreshed.
				lv_cashAdapter.addList((List<Cash>) msg.obj);
				lv_cashAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	//初始化
		private class InitThread extends Thread{
			/**
			 * Checked only at the top of the loop; the body ends with close(), so the request runs
			 * at most once per start.
			 */
			private boolean stop = false;//停止标识
			@Override
			public void run() {
				super.run();//进入线程run()函数
				//循环开始
				while(stop!=true){
					SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
					Integer sp_user_id = userSP.getInt("user_id", 0);
			    	Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
			    	String sp_user_token_value = userSP.getString("user_token_value", "");
			    	
					System.out.println("sp_user_id="+sp_user_id);
					System.out.println("sp_user_token_id="+sp_user_token_id);
					Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
					//访问地址
					Map<String, Object> params = new HashMap<String, Object>();
					//身份认证信息
					if(token != null){
						params.put("user_id", token.getUserid());
						params.put("token_id", token.getId());
						params.put("token_value", token.getToken());
					}
					
					// No pageNo parameter is sent, so this requests the first page.
					String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redCashList), params);
					System.out.println("jsonData="+jsonData);
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						String result = jsonObject.getString("result");
						if(result.equals("ok")){
							Message msg = new Message();
							Bundle data = new Bundle();
							//解析分页数据
							String page_str = jsonObject.getString("page");
							
							JSONObject page_jsonObject = new JSONObject(page_str);
							// totals and pageNo come from the nested "page" object, whose "list"
							// field Gson parses into Cash rows.
							totals = page_jsonObject.getInt("totals");
							pageNo = page_jsonObject.getInt("pageNo");
							String list_str = page_jsonObject.getString("list");
							Gson gson = new Gson();
							// cashList is replaced on the worker thread before the message is
							// sent, so the handler reads the new list.
							cashList = gson.fromJson(list_str, new TypeToken<List<Cash>>(){}.getType());
							System.out.println("cashList="+cashList.size());
					        msg.what=ACTIVITY_INIT;
					        // The Bundle is empty; the handler takes the rows from cashList
					        // instead.
					        msg.setData(data);
					        handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A network or parse error shows the failure text on the main thread; a
						// reply that is merely not "ok" shows nothing.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								norecord.setText("加载失败，请检查网络");
							}
						});
					}
					//循环结束
					close();
				}
				
			}
			
			//关闭
			public void close(){
				System.out.println("关闭线程 close()");
				stop = true;
			}
		}
	
		
		/**
		 * 记录适配器
		 */
	private class Lv_cashAdapter extends BaseAdapter {
		/**
		 * Holds the list passed to the constructor, so addList grows that same list object.
		 */
		List<Cash> list = new ArrayList<Cash>();
		Context context;// 上下文
		private LayoutInflater inflater;// 加载文件
		public Lv_cashAdapter(Context context,List<Cash> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		public void addList(List<Cash> list){
			this.list.addAll(list);
		}
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position rather than the Cash; click handlers look rows up by the position
		 * stored in each button's tag.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View itemView, ViewGroup parent) {
			// Rendering any row hides the empty-list text.
			norecord.setVisibility(View.GONE);
			//获取数据源
			Cash object = list.get(position);
			//实例化
			if(itemView == null){
				itemView = inflater.inflate(R.layout.red_cash_list_item, null);
			}
			//编号
			TextView tv_id = (TextView)itemView.findViewById(R.id.tv_id);
			tv_id.setText(object.getId()+"");
			//红包项
			TextView tv_keywords = (TextView)itemView.findViewById(R.id.tv_keywords);
			tv_keywords.setText(object.getKeywords());
			//现金
			TextView tv_cash = (TextView)itemView.findViewById(R.id.tv_cash);
			tv_cash.setText(object.getCash()+"元");
			//详情
			View bt_info = itemView.findViewById(R.id.bt_info);
			// The tag holds the position so the click handler reads the row current at click time.
			bt_info.setTag(position);//绑定ID
			bt_info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		            //拿到id
		            Cash object = list.get((Integer)v.getTag());
		            Intent intent = new Intent(redCashList.this, redCashInfo.class);
		            intent.putExtra("id", object.getId());
		    		startActivity(intent);
		       	}
		    });
			//记录
			 Button bt_record = (Button) itemView.findViewById(R.id.bt_record);
			 bt_record.setVisibility(View.GONE);
			 bt_record.setTag(position);//绑定ID
			 bt_record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//拿到对象
					Cash object = list.get((Integer)v.getTag());
					//打开红包记录
					Intent intent = new Intent(redCashList.this, redCashRecord.class);
					//传递对象
					intent.putExtra("id", object.getId());
			    	startActivity(intent);
				}
			 });
			//支付
			Button bt_consume = (Button) itemView.findViewById(R.id.bt_consume);
			//绑定ID
			bt_consume.setTag(position);
			//状态
			TextView tv_result = (TextView)itemView.findViewById(R.id.tv_result);
			// For result 0 the pay button is shown and leads to the payment screen; results 1 to 3
			// hide it with INVISIBLE, which keeps its space in the row.
			if(StringUtil.isNotNull(object.getResult())){
				if(object.getResult().equals(0)){
					tv_result.setText("未支付");//未支付
					tv_result.setTextColor(0xffff7870);
					//去支付
					bt_consume.setVisibility(View.VISIBLE);
					bt_consume.setText("去支付");
					//去支付
					 bt_consume.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//拿到红包
							Cash cash = list.get((Integer)v.getTag());
							//支付通道(消费)
							Intent intent = new Intent(redCashList.this, consume.class);
							
							intent.putExtra("tableName", "sy_red_cash");
							intent.putExtra("remark", "支付品牌红包");
							// The amount travels as a String built from getCash(), and the record
							// id as object_id.
							intent.putExtra("money", cash.getCash()+""); 
							intent.putExtra("object_id", cash.getId());
							startActivity(intent);
						}
					 });
					//去支付
					 bt_consume.setVisibility(View.VISIBLE);
				}else if(object.getResult().equals(1)){
					tv_result.setText("已支付");//已支付
					tv_result.setTextColor(0xff666666);
					//去支付
					bt_consume.setVisibility(View.INVISIBLE);
				}else if(object.getResult().equals(2)){
					bt_record.setVisibility(View.VISIBLE);
					tv_result.setText("进行中");//进行中
					tv_result.setTextColor(0xff97df6c);
					//去支付
					bt_consume.setVisibility(View.INVISIBLE);
				}else if(object.getResult().equals(3)){

					bt_record.setVisibility(View.VISIBLE);
					tv_result.setText("已结束");//已结束
					tv_result.setTextColor(0xff666666);
					//去支付
					bt_consume.setVisibility(View.INVISIBLE);
				}
			}
			return itemView;
		}
	}
	//分页数据
	private class PagingThread extends Thread{
			private boolean stop = false;//停止标识
			@Override
			public void run() {
				super.run();//进入线程run()函数
				try {
					while(stop!=true){
						// Waits half a second before the request; an interruption here reaches the
						// outer catch and ends the thread without a request.
						Thread.sleep(500);//休眠0.5秒
						System.out.println("开始加载分页数据......");
						SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
						Integer sp_user_id = userSP.getInt("user_id", 0);
				    	Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				    	String sp_user_token_value = userSP.getString("user_token_value", "");
						Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
						//访问地址
						Map<String, Object> params = new HashMap<String, Object>();
						//身份认证信息
						if(token != null){
							params.put("user_id", token.getUserid());
							params.put("token_id", token.getId());
							params.put("token_value", token.getToken());
						}
						//页数+1
						params.put("pageNo", pageNo+1);
						String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redCashList), params);
						System.out.println("jsonData="+jsonData);
						try {
							JSONObject jsonObject = new JSONObject(jsonData);
							String result = jsonObject.getString("result");
							if(result.equals("ok")){
								Message msg = new Message();
								//解析分页数据
								String page_str = jsonObject.getString("page");
								JSONObject page_jsonObject = new JSONObject(page_str);
								pageNo = page_jsonObject.getInt("pageNo");
								String list_str = page_jsonObject.getString("list");
								Gson gson = new Gson();
								List<Cash> pagingList = gson.fromJson(list_str, new TypeToken<List<Cash>>(){}.getType());
								msg.obj = pagingList;
						        msg.what=ACTIVITY_PAGING;
						        handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						//循环结束
						close();
					}
				} catch (Exception e) {}//捕捉休眠异常
			}
			
			//关闭
			public void close(){
				System.out.println("关闭线程 close()");
				stop = true;
			}
	}

}
