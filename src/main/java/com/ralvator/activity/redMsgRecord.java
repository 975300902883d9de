/*
 * Shows the claim record of one red-packet message whose id comes from the launching Intent's "id"
 * extra. onCreate starts an InitThread that reads the stored login token from the "user"
 * preferences. It sends a GET with the token and id, parses "object" into the static Msg and
 * "list" into removeList, then posts message 0 to the handler. On the main thread the handler
 * fills the header counts and amounts, binds the list and installs a scroll listener. When
 * scrolling stops on the last row, a PagingThread requests pageNo + 1, stores the page number the
 * server returns, and posts either the new rows (ACTIVITY_PAGING) or 20, which removes the loading
 * footer.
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
import com.ralvator.model.Msg;
import com.ralvator.model.Remove;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class redMsgRecord extends BaseActivity implements View.OnClickListener{

	private InitThread initThread;
	private PagingThread pagingThread;
	private static final int ACTIVITY_PAGING = 1;
	
	private TextView tv_number = null ;
	private TextView tv_number_remain = null ;
	private TextView tv_money = null ;
	private TextView tv_money_remain = null;
	private Button bakbtn;
	/**
	 * Written from the Intent in onCreate and read by both worker threads as the "id" request
	 * parameter; it is static, so it is shared by every instance of this screen.
	 */
	private static Integer object_id = null ;
	private List<Remove> removeList = new ArrayList<Remove>();
	private Lv_RemoveAdapter lv_RemoveAdapter ;
	private ListView lv_record ;
	/**
	 * Position of the last visible item, footer included, kept current by onScroll and compared
	 * with the adapter count to detect that the list has reached its end.
	 */
	private int lastVisibleIndex;
	private View footerView ;
	private TextView  norecord ;

	private  static  Msg object ; //未领完红包数据
	/**
	 * Compared with lastVisibleIndex in the scroll listener; paging is not started while the two
	 * are equal.
	 */
	private  static  Integer totals =0 ;    //红包领完后记录的总数
	/**
	 * Page number last reported by the server; each PagingThread asks for pageNo + 1, so the first
	 * paging request sends 1.
	 */
	private  Integer pageNo =0 ;    //当前分页的页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_msg_record);
		 
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money_remain = (TextView) findViewById(R.id.tv_money_remain);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_number_remain = (TextView) findViewById(R.id.tv_number_remain);
		norecord=(TextView) findViewById(R.id.norecord);
		lv_record = (ListView) findViewById(R.id.lv_record);
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions; while it is attached, it is the item that makes lastVisibleIndex reach
		// getCount().
		footerView = LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null);
		lv_record.addFooterView(footerView);
		
		//返回按钮
		bakbtn = (Button) this.findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		
		//接收上个页面传来的数据
		Intent intent=getIntent();     //获取上一个页面传递过来的参数值
		if(intent!=null){
			// getIntExtra falls back to 0 when no "id" extra is present, and the check below then
			// skips loading entirely.
			object_id=intent.getIntExtra("id", 0);
			System.out.println("object_id="+ object_id );
			if(!object_id.equals(0)){
				//开启initThread 初始化数据
				initThread=new InitThread();  
				initThread.start();  //开启线程
			}
		}
	}  
	
	
	/**
	 * Message 0 fills the header and first page after InitThread; ACTIVITY_PAGING appends the rows
	 * that PagingThread fetched and refreshes the list.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:  //主线程初始化数据
				System.out.println("主线程修改UI"); 
				// object was assigned by InitThread before it sent message 0, so it is non-null
				// here.
				tv_number.setText(object.getNumber() + "个");
				tv_money.setText(object.getMoney() + "￥");
				tv_number_remain.setText(object.getRemain_number() + "个");
				tv_money_remain.setText(object.getRemain_money() + "￥");
				
				// The adapter and scroll listener are installed only when the first response had
				// rows; with an empty list, norecord stays visible and paging can never start.
				if (removeList != null && removeList.size() > 0) {
					
					lv_RemoveAdapter = new Lv_RemoveAdapter(redMsgRecord.this, removeList);
					lv_record.setAdapter(lv_RemoveAdapter) ;				
					//监听滑动事件
					lv_record.setOnScrollListener(new AbsListView.OnScrollListener() {	
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {	
							
							int itemLastIndex = lv_RemoveAdapter.getCount(); //列表项数
							// Paging starts when scrolling settles with the footer as the last
							// visible item: with 10 rows the footer is at position 10, so
							// lastVisibleIndex == getCount() == 10.
							if(lastVisibleIndex !=  totals.intValue() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && itemLastIndex == lastVisibleIndex ){
								//滑动停止在末尾时加载下一页
								if (pagingThread == null || !pagingThread.isAlive()) {
									pagingThread = new PagingThread();
									pagingThread.start();
								}
						    }					
						}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							// For example, firstVisibleItem 3 with 8 visible items gives 3 + 8 - 1
							// = 10.
							lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
					 
						  if(lastVisibleIndex ==  totals.intValue()){
							  
						  }	 
								
						}	
					});
				}
				break ;
				
				case ACTIVITY_PAGING:  
					// The adapter holds the same list object that was passed in, so appending here
					// also grows removeList.
					lv_RemoveAdapter.addList((List<Remove>) msg.obj); //追加数据
					lv_RemoveAdapter.notifyDataSetChanged(); //提示绑定的数据发生改变
					break ;
				case 20: //没有更多了
					// Once the footer is gone, the last position is getCount() - 1 (11 for 12
					// rows), so the equality check in onScrollStateChanged no longer matches and
					// no further pages are requested.
					lv_record.removeFooterView(footerView);
					break ;
			 			
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void initView() {
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			this .finish() ;													//结束这个Activity
			overridePendingTransition(0, R.anim.base_slide_right_out);	//定义结束这个Activity的退出动画
			break ;
		}
		
	}
	
	@Override
	protected void onResume() {
		System.out.println("userInfoActivity 初始化完毕");
		super.onResume();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("userInfoActivity 结束 关闭线程");
		// 关闭线程
		if (initThread != null) {
			initThread.close();
		}
	}

	
//---------------------------------------------------------------------------------内部类	
	private class InitThread extends Thread {		
		private boolean stop = false;  	// 线程停止标记
		@Override
		public void run() {
			super.run();
			// The body runs once, because close() is called at the end of every pass.
			while (!stop) {			
				// 获取SharedPreferences对象
				Context ctx = redMsgRecord.this;
				SharedPreferences sp = ctx.getSharedPreferences("user", ctx.MODE_PRIVATE);		
				// 定义函数变量
				Integer sp_user_id = sp.getInt("user_id", 0);
				Integer sp_user_token_id = sp.getInt("user_token_id", 0);
				String sp_user_token_value = sp.getString("user_token_value",
						"");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);
				
				// When nobody is logged in, the preference defaults (0 and "") are sent as the
				// token values.
				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);
				// 参数
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());

				}
				// 参数
				params.put("id", redMsgRecord.object_id);
				// 向服务器提交请求
				String jsonData = HttpUtils.submitGet(getResources()
						.getString(R.string.url_user_redMsgRecord), params);

				System.out.println("jsonData=" + jsonData);

				// 处理返回数据
				try {
					// If parsing fails or the result is not "ok", no message is sent and the
					// screen keeps its layout values; a failed parse says so in norecord.
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");

					if (result.equals("ok")) {
						Message msg = new Message(); // 创建消息对象
						// 解析红包数据
						String object_Str = jsonObject.getString("object");
						Gson gson = new Gson();
						redMsgRecord.object = gson.fromJson(object_Str, Msg.class);
						// 解析领取记录列表
						String list_str = jsonObject.getString("list");
						// Replaces removeList with the parsed rows before message 0 is sent; the
						// handler then hands this list to the adapter.
						removeList = gson.fromJson(list_str,
								new TypeToken<List<Remove>>() {}.getType());
						System.out.println("removeList="+removeList.size());
						msg.what = 0; // 初始化数据
						handler.sendMessage(msg); // 发送message信息
					}

				} catch (Exception e) {
					e.printStackTrace();
					// norecord is a view, so the failure text is set on the UI thread rather than
					// from this worker thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							norecord.setText("加载失败，请检查网络");
						}
					});
				}

				// 关闭线程
				this.close();
			}
		}
		
		// 关闭线程
		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}

	}
	
	
	private class Lv_RemoveAdapter extends BaseAdapter{
		LayoutInflater inflater;
		Context  context;
		/**
		 * This starting list is replaced by the one given to the constructor.
		 */
		List<Remove> list = new ArrayList<Remove>();
	
	    public Lv_RemoveAdapter(Context context,List<Remove> list) {
			this.context=context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
	    }	    
	    //追加数据
		public void addList(List<Remove> list) {
		   this.list.addAll(list);		
		}   

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Remove row; getView reads rows from list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Drawing any row hides the "no record" text.
			norecord.setVisibility(View.GONE);
			
			final Remove object = list.get(position);
			View view = convertView ;
			if(view == null ){
				 // A recycled convertView is reused as is, and only its text fields are rewritten
				 // below.
				 view =  inflater.inflate(R.layout.red_msg_record_item,  null);	
			}
			TextView tv_userName = (TextView) view.findViewById(R.id.tv_userName);
			tv_userName.setText(object.getUserName());
			
			
			TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
			tv_money.setText(object.getMoney()+"元");
			
			TextView tv_addTime = (TextView) view.findViewById(R.id.tv_addTime);
			// Keeps the first 19 characters of addTime, so the value must be at least 19
			// characters long.
			tv_addTime.setText(object.getAddTime().substring(0, 19));

			return view;
		}

	}

	private class PagingThread extends Thread{

		private boolean stop = false ;
	    @Override
		public void run() {
	        super.run();
	        try {
	        	while(!stop){
		           // Waits 500 ms before every page request.
		           Thread.sleep(500);
		           System.out.println("开始加载分页数据......");
		           
		           SharedPreferences sp= getSharedPreferences("user",MODE_PRIVATE);		
				   Integer sp_user_id = sp.getInt("user_id", 0);
				   Integer sp_user_token_id = sp.getInt("user_token_id", 0);
				   String sp_user_token_value = sp.getString("user_token_value", "");					   
				   Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
				   //参数
				   Map<String,Object> params= new HashMap<String,Object>();
				   if (token != null) {
						params.put("user_id", token.getUserid());
						params.put("token_id", token.getId());
						params.put("token_value", token.getToken());

				   }
				   //当前页
				   params.put("pageNo", pageNo + 1);
				   params.put("id", redMsgRecord.object_id);
				   //向服务器提交请求
				   String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redMsgRecord), params);
				   System.out.println("jsonData="+jsonData);

				   // 处理返回数据
				   try {
					    // 将字符串转成JSONObject
					    JSONObject jsonObject = new JSONObject(jsonData);
					    String result = jsonObject.getString("result");
					    if(result.equals("ok")){
							Message msg= new Message();	//创建消息对象
							String page_str = jsonObject.getString("page");
							JSONObject page_jsonObject = new JSONObject(page_str);
							//获取当前页码pageNo
							pageNo = page_jsonObject.getInt("pageNo");
						    //获取当前页的数据
						    String list_str = page_jsonObject.getString("list");
							Gson g = new Gson();
							List<Remove> list = g.fromJson(list_str,new TypeToken<List<Remove>>(){}.getType());
							msg.obj = list;
							// An empty or null page list yields what 20, which removes the footer;
							// otherwise the rows go to ACTIVITY_PAGING in msg.obj.
							msg.what=list!=null&&list.size()>0?ACTIVITY_PAGING:20;  //加载分页数据，没有更多了为20
							handler.sendMessage(msg); // 发送message信息
					    }
				   } catch (Exception e) {
						e.printStackTrace();
				   }
		            
				   //关闭线程
				   this.close();
			   }
	        } catch (Exception e) {
	        }
	    }
	    
	    //关闭线程
	    public void close(){
	    	System.out.println("关闭线程 close()");
			stop = true ;
		}
	   
	}

}
