/*
 * Shows the claim records of one red-packet entity, chosen by the "id" intent extra, with paging
 * as the list scrolls. onCreate starts InitThread, which sends the stored user credentials and the
 * id to the record URL. It parses the "object" Entity and the "list" of Remove rows into fields
 * and posts message 0 to the handler. The handler fills the two counters, binds the adapter and
 * adds a scroll listener that starts a PagingThread when the footer comes into view. That thread
 * asks for pageNo+1 and posts the rows, or code 20 to drop the footer. Worker threads write
 * object, removeList and pageNo; the main thread reads them through the handler.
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
import com.ralvator.model.Entity;
import com.ralvator.model.Remove;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class redEntityRecord extends BaseActivity implements View.OnClickListener {
	private Button  bakbtn;//返回按钮
	private InitThread initThread;
	private PagingThread pagingThread;
	private TextView tv_number = null;//总红包个数
	private TextView tv_number_remain = null;//剩余红包个数
	private TextView norecord;//暂无记录
	private ListView lv_record;
	private Lv_RemoveAdapter lv_RemoveAdapter;
	private List<Remove> removeList = new ArrayList<Remove>();
	private View footerView;//分页listview底部加载视图
	private int lastVisibleIndex;//分页变量，最后一个可见item的下标 
	/**
	 * Static, so it is shared by every instance of this screen; onCreate overwrites it from the
	 * intent.
	 */
	private static Integer object_id = null;// 请求的对象ID
	private static Entity object = null;
	/**
	 * Stays 0 in this file, so the paging check lastVisibleIndex != totals only blocks index 0.
	 */
	private static Integer totals = 0;//总记录数
	/**
	 * Starts at 0, so the first paging request asks for page 1; PagingThread then stores the page
	 * number the server returns.
	 */
	private Integer pageNo = 0;//当前页号
	/** 加载分页 */
	private static final int ACTIVITY_PAGING = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.red_entity_record);
		 
		 tv_number=(TextView)findViewById(R.id.tv_number);
		 tv_number_remain=(TextView)findViewById(R.id.tv_number_remain);
		 
		 norecord=(TextView)findViewById(R.id.norecord);
		
		 lv_record=(ListView)findViewById(R.id.lv_record);//记录列表
		 footerView = LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null);//初始化分页底部对象
 // The footer is added before any adapter is set, because older platform versions throw if
 // addFooterView follows setAdapter.
 lv_record.addFooterView(footerView);
		 
		 bakbtn=(Button) findViewById(R.id.back_btn);
		 bakbtn.setOnClickListener(this);
		 
		 Intent intent=getIntent();
		  if(intent!=null){
			  // getIntExtra returns 0 when the extra is absent, and the check below then skips
			  // loading, leaving the empty-record text in place.
			  object_id=intent.getIntExtra("id", 0);
			  System.out.println("object_id="+object_id);
			  if(!object_id.equals(0)){
				  initThread=new InitThread();//列表数据初始化
				  initThread.start();
			  }
		  }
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
	@Override
	protected void onResume() {
	 System.out.println("userInfoActivity 初始化完毕");
		super.onResume();
	}
	@Override
	protected void onPause() {
		 super.onPause();
		 System.out.println("userInfoActivity 结束 关闭线程");
		 // close only sets the stop flag, so a request already in flight still finishes and posts
		 // its result.
		 if (initThread != null) {
			 initThread.close();//关闭列表数据初始化线程
		 }
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void initView() {
	}

	//数据初始化
		/*红包记录数据初始化线程 **/
		private class InitThread extends Thread {
			private boolean stop = false;

			@Override
			public void run() {
				super.run();

				// The loop body runs at most once, because close() at the end of the pass sets
				// stop.
				while (!stop) {
					SharedPreferences userSP = getSharedPreferences("user",MODE_PRIVATE);
					// 取出用户数据 userSP
					Integer sp_user_id = userSP.getInt("user_id", 0);// user_id
					Integer sp_user_token_id = userSP.getInt(
							"user_token_id", 0);// user_token_id
					String sp_user_token_value = userSP.getString(
							"user_token_value", "");// user_token_value
					System.out.println("sp_user_id=" + sp_user_id);
					System.out.println("sp_user_token_id=" + sp_user_token_id);
					
					Token token = new Token(sp_user_token_id, sp_user_id, null,
							sp_user_token_value);
					Map<String, Object> params = new HashMap<String, Object>();
					// token was just built, so the three credential parameters are always added,
					// even when the preferences hold the 0 and "" defaults.
					if (token != null) {// 放入请求参数
						params.put("user_id", token.getUserid());// user_id
						params.put("token_id", token.getId());// user
																// token_id
						params.put("token_value", token.getToken());// user
																		// token_value
					}
					params.put("id", object_id);// 对象ID
					String jsonData = HttpUtils.submitGet(
							getResources().getString(
									R.string.url_user_redEntityRecord), params);// 请求地址
					System.out.println("jsonData="+jsonData);
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						// A missing key or unparseable reply throws JSONException, which goes to
						// the catch below and shows the failure text. A result other than "ok"
						// sends no message.
						String result = jsonObject.getString("result");// 获取结果
						
						if (result.equals("ok")) {// 获取成功
							Message msg = new Message();
							// 获取object
							String object_Str = jsonObject.getString("object");
							Gson gson = new Gson();
							object = gson.fromJson(object_Str,Entity.class);
							// 获取记录列表
							String list_str = jsonObject.getString("list");
							// Replaces the field; this same list object is later handed to the
							// adapter, so pages appended by addList grow it.
							removeList = gson.fromJson(list_str,new TypeToken<List<Remove>>() {}.getType());
							System.out.println("removeList="+removeList.size());
							msg.what = 0;									
							
							handler.sendMessage(msg);

						}
					} catch (Exception e) {
						e.printStackTrace();
						// The view may only be changed on the UI thread, so the failure text is
						// posted there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								norecord.setText("加载失败，请检查网络");
							}
						});
					}
					close(); // 完成数据初始化，则关闭线程
				}

			}

			/** 关闭线程方法 */
			public void close() {
				System.out.println("关闭线程 close()");
				stop = true;
			}
		}
		
	/**
	 * Created while the activity is constructed on the main thread, so it runs handleMessage on
	 * that thread even when a worker thread sends the message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				System.out.println("主线程修改UI");
				// object is assigned just before message 0 is sent, so it is set here.
				tv_number.setText(object.getNumber()+"");
				tv_number_remain.setText(object.getNumber_remain()+"");
				// With no rows no adapter is set, so no scroll listener exists, no paging happens
				// and the norecord text stays visible.
				if(removeList!=null&&removeList.size()>0){
					lv_RemoveAdapter=new Lv_RemoveAdapter(redEntityRecord.this,removeList);
					lv_record.setAdapter(lv_RemoveAdapter);
					/** 加载分页处理 */
					lv_record.setOnScrollListener(new AbsListView.OnScrollListener() {
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// 滚动到最后一行
							int itemLastIndex = lv_RemoveAdapter.getCount();
							
							// The footer sits one row past the data, so the last visible index
							// equals getCount() only while the footer shows. For example, with 10
							// rows the footer is position 10. The alive check stops a second page
							// request from overlapping a running one.
							if (lastVisibleIndex != totals && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
									&& itemLastIndex==(lastVisibleIndex) && (pagingThread == null || !pagingThread.isAlive())) {
								pagingThread=new PagingThread();
								pagingThread.start();
							}
						}
						public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
							// Counts the footer too; for example, first visible 3 and 8 visible
							// gives 10.
							lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
							if (lastVisibleIndex == totals) {
							
							}
						}
					});
				
				}
				break;
			case ACTIVITY_PAGING:
				// Appends the rows PagingThread fetched to the adapter's list, then redraws.
				lv_RemoveAdapter.addList((List<Remove>) msg.obj);
				lv_RemoveAdapter.notifyDataSetChanged();
				break;
			case 20:// 没有更多了
				// After the footer is removed, the last visible index can reach at most
				// getCount()-1, so the scroll listener stops starting page loads.
				lv_record.removeFooterView(footerView);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};	
	
	private class Lv_RemoveAdapter extends BaseAdapter {

		List<Remove> list = new ArrayList<Remove>();
		LayoutInflater inflater;
		Context context;

		public Lv_RemoveAdapter(Context context, List<Remove> list) {
			this.context = context;

			// Keeps the caller's list rather than a copy, so addList appends to the list
			// removeList refers to.
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public void addList(List<Remove> list) {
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
		public View getView(int position, View itemView, ViewGroup parent) {
			
			// Any drawn row hides the empty-record text.
			norecord.setVisibility(View.GONE);

			Remove object = list.get(position);

			if (itemView == null) {
				// A recycled row view is reused, and only a new one is inflated.
				itemView = inflater.inflate( R.layout.red_entity_record_item,  null);
			}
			TextView tv_userName = (TextView) itemView.findViewById(R.id.tv_userName);
			tv_userName.setText(object.getUserName());
			
			TextView tv_entity = (TextView) itemView.findViewById(R.id.tv_entity);
			if(StringUtil.isNotNull(object.getEntity())){
				// Shows one share when the entity value passes StringUtil.isNotNull, otherwise
				// none.
				tv_entity.setText("1份");
			}else{
				tv_entity.setText("无");

			}
			
			TextView tv_addTime = (TextView) itemView.findViewById(R.id.tv_addTime);
			// Keeps the first 19 characters of the time string; a shorter string throws
			// StringIndexOutOfBoundsException.
			tv_addTime.setText(list.get(position).getAddTime().substring(0, 19));
			return itemView;
		}

	}
	/** 加载分页数据线程*/
	private class PagingThread extends Thread {
		private boolean stop = false;
		@Override
		public void run() {
			super.run();
		try{
			while (!stop) {
					// Waits half a second before each page request.
					Thread.sleep(500);
					System.out.println("开始加载分页数据......");
						
						SharedPreferences userSP = getSharedPreferences("user",MODE_PRIVATE);
						// 取出用户数据 userSP
						Integer sp_user_id = userSP.getInt("user_id", 0);// user_id
						Integer sp_user_token_id = userSP.getInt("user_token_id", 0);// user_token_id
						String sp_user_token_value = userSP.getString("user_token_value", "");// user_token_value
						
						
						Token token = new Token(sp_user_token_id, sp_user_id, null,sp_user_token_value);
						Map<String, Object> params = new HashMap<String, Object>();
						if (token != null) {// 放入请求参数
							params.put("user_id", token.getUserid());// user_id
							params.put("token_id", token.getId());// user token_id
							params.put("token_value", token.getToken());// user token_value
						}
						// Asks for the page after the last one loaded; the entity id is sent
						// again, as in the first load.
						params.put("pageNo", pageNo+1);// pageNo
						params.put("id", object_id);// 对象ID
						String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redEntityRecord), params);// 请求地址
						System.out.println("jsonData="+jsonData);
						try {
							JSONObject jsonObject = new JSONObject(jsonData);
							String result = jsonObject.getString("result");// 获取结果
							
							if (result.equals("ok")) {// 获取成功

								Message msg = new Message();
								// 获取分页对象
								String page_str = jsonObject.getString("page");
								JSONObject page_jsonObject = new JSONObject(page_str);
								
								// Written on this worker thread and read by the next PagingThread,
								// which cannot start while this one is alive.
								pageNo = page_jsonObject.getInt("pageNo");// pageNo
								
								// 获取记录列表
								String list_str = page_jsonObject.getString("list");
								Gson gson = new Gson();
								List<Remove> list = null;
								list = gson.fromJson(list_str,new TypeToken<List<Remove>>() {}.getType());
								msg.obj = list;
								// A null or empty page posts code 20, which removes the footer;
								// otherwise the rows go to ACTIVITY_PAGING to be appended.
								msg.what = list != null && list.size() > 0 ? ACTIVITY_PAGING : 20;
								handler.sendMessage(msg);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
				// Ends the loop after one pass; errors other than JSON parsing, such as an
				// interrupted sleep, fall to the outer catch and are dropped.
				close(); 
				// 完成加载分页，则关闭线程
			  }
			}catch(Exception e){
				
			}
		}
		
		/**关闭线程方法*/
		public void close(){
			System.out.println("关闭线程 close()");
			stop=true;
		}
	} 

}
