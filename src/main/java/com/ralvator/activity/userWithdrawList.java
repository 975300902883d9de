/*
 * Shows the logged-in user's withdrawal records as a paged list. onCreate adds a loading footer
 * and starts InitThread. InitThread fetches the first page using the credentials stored in the
 * "user" preferences and posts ACTIVITY_INIT to handler, which then installs the adapter and the
 * scroll and click listeners. When scrolling stops with the footer on screen, a PagingThread
 * requests pageNo+1 and posts the rows back as ACTIVITY_PAGING to be appended. The static totals
 * and pageNo fields carry the server's row count and last page number between these steps, and the
 * footer is removed once every row is loaded.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvator.R;
import com.ralvator.model.Token;
import com.ralvator.model.Withdraw;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class userWithdrawList extends SwipeBackActivity implements View.OnClickListener{
	private Button bakbtn;
	private TextView norecord;
	
	 /**
	  * Values of Message.what: ACTIVITY_INIT is sent once by InitThread, and ACTIVITY_PAGING by
	  * each PagingThread run that gets an "ok" reply.
	  */
	 public static final int ACTIVITY_INIT = 0;//页面初始化
    public static final int ACTIVITY_PAGING = 1;//页面分页
    private InitThread initThread;
    /**
     * Kept so the scroll listener can check isAlive and run only one page fetch at a time.
     */
    private PagingThread pagingThread;//分页线程
	/**
	 * InitThread replaces this with the parsed first page; the adapter holds this same list
	 * object, so pages appended through addList appear here too.
	 */
	private List<Withdraw> withdrawList=new ArrayList<Withdraw>();//提现记录
	
	public ListView lv_withdraw;
	private Lv_withdrawAdapter lv_withdrawAdapter;//列表
	private View footerView;//列表脚部视图
	/**
	 * Set by onScroll and counts the footer as a row, so it equals the adapter's count while the
	 * footer is on screen.
	 */
	private int lastVisibleIndex;//最后可见行索引
    /**
     * Static, so both values outlive a single instance of this screen; totals comes only from the
     * first-page reply, and pageNo is the page number the server last returned.
     */
    private static Integer totals = 0;//总数
    private static Integer pageNo = 0;//页码	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_withdraw_list);
		
		bakbtn=(Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		
		norecord=(TextView) findViewById(R.id.norecord);
    	lv_withdraw=(ListView) findViewById(R.id.lv_withdraw);     	
    	// The footer is added before the handler sets the adapter, so it is part of the list from
    	// the first draw and takes the position right after the last record.
    	footerView= LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null); 
    	lv_withdraw.addFooterView(footerView);    	
    	
    	// The network request runs off the main thread, and its result returns through handler.
    	initThread = new InitThread();//执行页面初始化
		initThread.start();
		
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;	
		}
	}
	
	/**
	 * Built on the main thread with the no-argument constructor, so handleMessage runs on that
	 * thread's looper and may change views.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            msg.getData();
            switch (msg.what) {
                case ACTIVITY_INIT:                	
                	// With an empty or missing list, no adapter or listeners are installed, so
                	// norecord keeps its layout text and paging can never start.
                	if(withdrawList!=null && withdrawList.size()>0 ){
                		lv_withdrawAdapter = new Lv_withdrawAdapter(userWithdrawList.this,withdrawList);
            			lv_withdraw.setAdapter(lv_withdrawAdapter);
                    	
            			lv_withdraw.setOnScrollListener(new AbsListView.OnScrollListener() {//给listview添加滚动监听，用于分页
                            // Example: 10 of 25 rows are loaded and the footer is at position 10;
                            // an idle stop showing it gives lastVisibleIndex 10, which equals
                            // getCount() 10 and differs from totals 25, so the next page loads.
                            // With totals 10, the check 10 != 10 fails and nothing loads.
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                //获得当前Adapter数据长度
                                int itemLastIndex = lv_withdrawAdapter.getCount();
                                //滚动停止且已到最后一行时加载下一页
                                if (lastVisibleIndex != totals && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                		&& itemLastIndex == lastVisibleIndex
                                		&& (pagingThread == null || !pagingThread.isAlive())) {
                                	// An idle stop on the footer starts a thread unless one is still running.
                                	pagingThread = new PagingThread();
                                    	pagingThread.start();
                                }
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            	// Positions include the footer, so the first visible 3 plus 8
                            	// visible rows gives 10.
                            	lastVisibleIndex = firstVisibleItem + visibleItemCount-1;
                                if(totalItemCount==totals+1){//如果列表条目和服务器总条目一样，就删除底部视图（列表条数含底部视图，比总数多1）
                                	// With 25 total, this happens when 26 rows including the
                                	// footer exist; after removal lastVisibleIndex tops out at
                                	// count-1, so the paging condition can no longer match.
                                	lv_withdraw.removeFooterView(footerView);
                                }
                            }
                        });
            			
            			lv_withdraw.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击条目查看提现详情
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            	// A position equal to the list size is the footer row, which opens
                            	// nothing.
                            	if (position >= lv_withdrawAdapter.list.size()) {
                            		return;
                            	}
                            	Withdraw object = lv_withdrawAdapter.list.get(position);
                            	Intent intent = new Intent(userWithdrawList.this, userWithdrawInfo.class);
                            	intent.putExtra("id", object.getId());
                            	startActivity(intent);
                            }
                        });
                    }
                    break;
                case ACTIVITY_PAGING:                	
                	// The adapter exists here because paging is started only by the scroll
                	// listener that ACTIVITY_INIT installs with it; msg.obj is the List<Withdraw>
                	// that PagingThread attached.
                	lv_withdrawAdapter.addList((List<Withdraw>) msg.obj);
                	lv_withdrawAdapter.notifyDataSetChanged();
                    break;
                default:                    
                    break;
            }
            super.handleMessage(msg);
        }
    };	
	
	
   

    /**
     * Fetches the first page once.
     */
    private class InitThread extends Thread {
        private boolean stop = false;

        public void run() {
            super.run();
                // close() at the end of the pass sets stop, so the body runs a single time.
                while (!stop) {
                	SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
                    // When nothing is stored, these defaults are still sent as request parameters.
                    Integer sp_user_id = userSP.getInt("user_id", 0);
                    Integer sp_user_token_id = userSP.getInt("user_token_id", 0);    		
            		String sp_user_token_value = userSP.getString("user_token_value", "");
            		System.out.println("sp_user_id="+sp_user_id);
            		System.out.println("sp_user_token_id="+sp_user_token_id);
            		Token token =new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
                    Map<String, Object> params = new HashMap<String, Object>();
                    if(token!=null){
                    	params.put("user_id", token.getUserid());
                        params.put("token_id", token.getId());
                        params.put("token_value", token.getToken());
                    }    
            		// Blocking GET with no pageNo parameter; the reply's pageNo is then stored for
            		// paging to continue from.
            		String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_withdrawList), params);
    				System.out.println("jsonData="+jsonData);
    				try {
    					JSONObject jsonObject = new JSONObject(jsonData);
    					String result = jsonObject.getString("result");
    					// For any result other than "ok", or on a parse error, no message is sent
    					// and the screen keeps its empty state; a parse error says so in norecord.
    					if (result.equals("ok")) {
    						Message msg = new Message();
    						Bundle data = new Bundle();	
    						
    						String page_str=jsonObject.getString("page");
    						JSONObject page_jsonObject=new JSONObject(page_str);
    						// totals is set only here, while pageNo is also updated by
    						// PagingThread.
    						totals=page_jsonObject.getInt("totals");
    						pageNo=page_jsonObject.getInt("pageNo");
    						String list_str=page_jsonObject.getString("list");
    						
    						Gson gson=new Gson();
    						// The field is replaced on this worker thread before the message is
    						// sent, so the handler reads the new list when ACTIVITY_INIT arrives.
    						withdrawList=gson.fromJson(list_str, new TypeToken<List<Withdraw>>() {}.getType());
    						System.out.println("withdrawList="+withdrawList.size());
    						
    						msg.what = ACTIVITY_INIT;
    						msg.setData(data);
    						handler.sendMessage(msg);
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    					// Views may only be changed on the main thread, so the error text is
    					// posted there.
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
            stop = true;
        }
    };
    
	/**
     * 提现记录列表数据适配器
     * BaseAdapter 是自定义列表数据适配器的基类
     */
    private class Lv_withdrawAdapter extends BaseAdapter {		    
	     /**
	      * The constructor replaces this with the caller's list, so appending to it also changes
	      * the activity's withdrawList.
	      */
	     List<Withdraw> list = new ArrayList<Withdraw>();// 数据模型列表
	     Context context;// 上下文
	        LayoutInflater inflater; 
	        public Lv_withdrawAdapter(Context context,List<Withdraw> items) {
	            this.context=context;
	            this.list=items;
	            inflater=LayoutInflater.from(context);// 布局填充器
	        }
	        
	        /**
	         * Appends to the shared list; callers must then call notifyDataSetChanged, as the
	         * ACTIVITY_PAGING case does.
	         */
	        public void addList(List<Withdraw> list){
	        	this.list.addAll(list);
	        }	 
	        // 此方法返回数据的总长度，用于绘制多少行
	        public int getCount() {
	            return list.size();
	        }	 
	        // 此方法返回行的位置
	        public Object getItem(int position) {
	            // Returns the position rather than the record; the click listener reads list
	            // directly instead.
	            return position;
	        }	 
	        // 此方法返回行的位置作为id值
	        public long getItemId(int position) {
	            return position;
	        }	 
	 
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {	        	
	        	// Drawing any row hides the empty-state text.
	        	norecord.setVisibility(View.GONE);
	        	final Withdraw object =list.get(position);
	        	
	        	if(convertView==null){//每个条目子视图资源文件
	        		convertView=inflater.inflate(R.layout.user_withdraw_list_item, null);//用资源文件实例化成条目子视重
	        	}	        	
	        	//通过view查找自身子视图
	        	TextView tv_money = (TextView)convertView.findViewById(R.id.tv_money);
	        	tv_money.setText(object.getMoney()+"元");
	        	TextView tv_addTime = (TextView)convertView.findViewById(R.id.tv_addTime);
	        	// Keeps the first 19 characters of addTime; a shorter string throws
	        	// StringIndexOutOfBoundsException.
	        	tv_addTime.setText(object.getAddTime().substring(0,19));
	        	TextView tv_result = (TextView)convertView.findViewById(R.id.tv_result);
	        	// Statuses 0 to 3 each set a label and colour; any other value sets neither, so a
	        	// reused row keeps the status it showed before.
	        	if(StringUtil.isNotNull(object.getExamineStatus())){
	        		if(object.getExamineStatus().equals(0)){
	        			tv_result.setText("未提交");
	        			tv_result.setTextColor(0xffFF7870);
					}else if(object.getExamineStatus().equals(1)){
						tv_result.setText("办理中");
						tv_result.setTextColor(0xff666666);
					}else if(object.getExamineStatus().equals(2)){
						tv_result.setText("提现失败");
						tv_result.setTextColor(0xff666666);
					}else if(object.getExamineStatus().equals(3)){
						tv_result.setText("提现成功");
						tv_result.setTextColor(0xff97DF6C);
					}	
	        	}
	        	
	        	return convertView;
	        }
	    }
    
    
    
	 /**
	  * Fetches the next page once, after a 500 ms pause.
	  */
	 private class PagingThread extends Thread{
	        private boolean stop = false;	  
	        @Override
	        public void run() {
	            super.run();
	            try {
					// The outer catch silently ends the thread if the sleep is interrupted or
					// anything else escapes.
					while (!stop) {
						Thread.sleep(500); // 线程休眠500ms
						System.out.println("开始加载分页数据......");
						SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
	                    Integer sp_user_id = userSP.getInt("user_id", 0);
	                    Integer sp_user_token_id = userSP.getInt("user_token_id", 0);    		
	            		String sp_user_token_value = userSP.getString("user_token_value", "");	            	
	            		Token token =new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
	                    Map<String, Object> params = new HashMap<String, Object>();
	                    if(token!=null){
	                    	params.put("user_id", token.getUserid());
	                        params.put("token_id", token.getId());
	                        params.put("token_value", token.getToken());
	                    }
	                    // Asks for the page after the last one stored: with pageNo 1 the request
	                    // is for page 2.
	                    params.put("pageNo", pageNo+1);
	            		String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_withdrawList), params);
	    				System.out.println("jsonData="+jsonData);
	    				try {
	    					JSONObject jsonObject = new JSONObject(jsonData);
	    					String result = jsonObject.getString("result");
	    					if (result.equals("ok")) {
	    						Message msg = new Message();	    					
	    						String page_str=jsonObject.getString("page");
	    						JSONObject page_jsonObject=new JSONObject(page_str);
	    						// pageNo takes the server's value, so the next fetch continues
	    						// from the page just returned; totals is not refreshed.
	    						pageNo=page_jsonObject.getInt("pageNo");
	    						String list_str=page_jsonObject.getString("list");
	    						
	    						Gson gson=new Gson();
	    						List<Withdraw> list=gson.fromJson(list_str, new TypeToken<List<Withdraw>>() {}.getType());
	    						// The page is appended and the UI refreshed on the main thread via
	    						// ACTIVITY_PAGING.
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
				stop = true;
			}
    }
}
