/*
 * Shows the logged-in user's red packet records as a list that loads more pages when the user
 * scrolls to the bottom. onCreate adds a loading footer and starts InitThread. InitThread reads
 * the user id and token from the "user" SharedPreferences, requests the first page over HTTP and
 * posts ACTIVITY_INIT to the handler. The handler then binds Lv_ListAdapter and, when there is
 * more than one page, installs a scroll listener. Reaching the footer while scrolling is idle
 * starts a PagingThread, which requests pageNo+1 and posts either the new rows or
 * ACTIVITY_PAGING_NO. Tapping a row opens a result or detail screen chosen by the record's table
 * name.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.Remove;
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
 * 用户红包记录列表
 *
 */
public class userRemoveList extends SwipeBackActivity implements View.OnClickListener {
	private Button bakbtn;
	/**
	 * Filled by InitThread. The adapter is built on this same list object, so rows appended by
	 * paging also land here.
	 */
	private List<Remove> objectList = new ArrayList<Remove>();
	private Lv_ListAdapter lv_ListAdapter;
	// 初始化数据
	public static final int ACTIVITY_INIT = 0;
	// 数据分页成功
	public static final int ACTIVITY_PAGING_OK = 1;
	// 已无更多数据
	public static final int ACTIVITY_PAGING_NO = 999;
	
	private InitThread initThread; // 初始化线程
	private PagingThread pagingThread; // 分页线程

	/**
	 * These counters are static, so every instance of this activity in the process shares them and
	 * they keep their values between visits. pageNo holds the last page number the server
	 * reported, and each paging request asks for the page after it.
	 */
	private static Integer totals = 0; // 总数
	private static Integer pageSum = 0; // 算出页数
	private static Integer pageNo = 0; // 初始页码  
	/**
	 * Index of the last row on screen, counting the footer. onScroll updates it, and it is
	 * compared with the adapter count to detect that the footer is showing.
	 */
	private int lastVisibleIndex; // 最后可见列表索引

	private View footerView;

	public ListView lv_list;
	private TextView norecord;
	private TextView tv_size;
	
	// 刷新页面
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTIVITY_INIT:
				// 刷新UI
				if (objectList != null && objectList.size() > 0) {
					tv_size.setText(objectList.size()+"个");
					lv_ListAdapter = new Lv_ListAdapter(userRemoveList.this,
							objectList);
					lv_list.setAdapter(lv_ListAdapter);

					// With a single page there is nothing more to load, so the footer is removed
					// instead of wiring up paging.
					if (pageSum > 1) {
						// 使用“setOnScrollListener”方法对ListView加入滚动监听器
						lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
							public void onScrollStateChanged(
									AbsListView view, int scrollState) {
								int itemLastIndex = lv_ListAdapter.getCount();
								if (lastVisibleIndex != totals) {
									// The footer sits at index getCount(), so it is reached when
									// the last visible index equals the count. For example, with
									// 10 rows, firstVisibleItem 3 and visibleItemCount 8 give
									// lastVisibleIndex 10, which matches the count of 10 and
									// triggers a load once scrolling stops.
									if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
											&& itemLastIndex == lastVisibleIndex) {
										// Starts at most one paging request at a time; while a
										// previous thread is still running, no new one starts.
										if (pagingThread == null || !pagingThread.isAlive()) {
											pagingThread = new PagingThread();
											pagingThread.start();
										}
									}
								}
							}
							public void onScroll(AbsListView view,
									int firstVisibleItem,
									int visibleItemCount,
									int totalItemCount) {
								lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

								// totalItemCount includes the footer, hence the +1 when comparing
								// with totals.
								if (totalItemCount == totals + 1) {
									lv_list.removeFooterView(footerView);
								}
							}
						});
					} else {
						lv_list.removeFooterView(footerView);
					}

				}

				break;
			case ACTIVITY_PAGING_OK:
				// Appends to the adapter's list, which is objectList itself, then redraws.
				lv_ListAdapter.addList((List<Remove>) msg.obj);
				lv_ListAdapter.notifyDataSetChanged();
				break;
			case ACTIVITY_PAGING_NO:
				Toast.makeText(userRemoveList.this, "没有更多记录了！",
						Toast.LENGTH_SHORT).show();
				// Removing the footer also stops further loads, because without it the last
				// visible index can never equal the adapter count.
				lv_list.removeFooterView(footerView);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_remove_list);
		
		// 没有登陆 跳登陆页
		if(AppContext.getLoginUser() == null){
			Intent intent = new Intent(this, userLogin.class);
			startActivity(intent);
		}
		
		bakbtn = (Button) this.findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		
		norecord = (TextView) this.findViewById(R.id.norecord);
		tv_size = (TextView) this.findViewById(R.id.tv_size);
		lv_list = (ListView) this.findViewById(R.id.lv_list);
		
		// The footer is inflated without a parent and added here, before the handler sets the
		// adapter, so it appears below the rows as a loading indicator.
		footerView = LayoutInflater.from(userRemoveList.this).inflate(
				R.layout.tool_paging_loading, null);
		//给ListView添加底部的View
		lv_list.addFooterView(footerView);
		
		// 开启线程
		initThread = new InitThread();
		initThread.start();
	}
	
	//点击触发动作
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: // 返回按钮
			finish();
			// Called right after finish() so that the slide-out animation replaces the default
			// closing transition.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		default:
			break;
		}

	}

	/**
	 * Fetches the next page once. The loop body ends with close(), so the thread makes a single
	 * pass after a 500 ms pause. Any exception outside the inner try, such as an interrupt during
	 * the sleep, ends the thread without a message.
	 */
	private class PagingThread extends Thread {
		private boolean stop = false;
		@Override
		public void run() {
			super.run();
			try {
				while (!stop) {
					
					Thread.sleep(500);
					System.out.println("开始加载分页数据......");
					
					// 获取资源
					SharedPreferences userSP = userRemoveList.this.getSharedPreferences("user", 0);
					
					//使用getString方法获得value，注意第2个参数是value的默认值
					Integer sp_user_id =userSP.getInt("user_id", 0);
					Integer sp_user_token_id =userSP.getInt("user_token_id", 0);
					String sp_user_token_value =userSP.getString("user_token_value", "");
					
					// 获取令牌
					Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
					
					// Sends the stored user id, token id and token value with each request.
					// Missing preferences fall back to 0 and an empty string.
					Map<String, Object> params = new HashMap<String, Object>();
					if (token != null) {
						params.put("user_id", token.getUserid());
						params.put("token_id", token.getId());
						params.put("token_value", token.getToken());
					}
					// Asks for the page after the last one the server reported; for example,
					// pageNo 1 requests page 2.
					params.put("pageNo", pageNo+1);  //页码
					String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redRemoveList), params);		
					System.out.println("jsonData="+jsonData);
					
					try {
						// 解析json字符串
						JSONObject jsonObject = new JSONObject(jsonData);
						// 通过一个key（"result"）来获得与此键相关联的值
						String result = jsonObject.getString("result");
						// A result other than "ok" sends no message, so the footer stays and a
						// later idle scroll can start another attempt.
						if(result.equals("ok")){
							Message msg = new Message();
							
							//解析json字符串
							String page_str= jsonObject.getString("page"); 
						    //解析json字符串
							JSONObject page_jsonObject = new JSONObject(page_str);
							
							// Adopts the server's page number so that the next request continues
							// from it.
							pageNo = page_jsonObject.getInt("pageNo"); //分页
							
							String list_str= page_jsonObject.getString("list"); 
							
							
							// An empty list string and an empty parsed array both post
							// ACTIVITY_PAGING_NO, which shows a toast and removes the footer.
							if(StringUtil.isNotNull(list_str)){
								//GSON将json格式的字符串转为list对象集合  
								Gson gson=new Gson();  
								List<Remove> list = gson.fromJson(list_str, new TypeToken<List<Remove>>(){}.getType());	
								
								if (list != null && list.size() > 0) {
									//结果插入list
									msg.obj = list;
									msg.what = ACTIVITY_PAGING_OK;
								}else{
									msg.what = ACTIVITY_PAGING_NO;
								}
								
						    }else{
						    	msg.what = ACTIVITY_PAGING_NO;
						    }
							
							handler.sendMessage(msg);
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//关闭线程
					this.close();
				}
			} catch (Exception ex) {

			}
		}
		
		public void close() {
			System.out.println("关闭线程 close()");
			this.stop = true;
		}
	}
	
	/**
	 * Backs the ListView with the list passed to its constructor, kept by reference rather than
	 * copied, so addList grows that same list.
	 */
	private class Lv_ListAdapter extends BaseAdapter {
		 List<Remove> list = new ArrayList<Remove>();
		 LayoutInflater inflater;
		 Context context;
		   
	     public Lv_ListAdapter(Context context,List<Remove> newList){
	    	 this.context = context;
	    	 this.list=newList;
	    	 this.inflater = LayoutInflater.from(context);
	     }
	     
	     public void addList(List<Remove> list) {
	    	 this.list.addAll(list);
	     }
	     
	     public int getCount() {
	         return list.size();
	     }     
	     public Object getItem(int position) {
	         return position;
	     }     
	     public long getItemId(int position) {
	         return position;
	     }
		 public View getView(int position, View view, ViewGroup parent) {
			
			 // Hides the no-record text as soon as any row is drawn.
			 norecord.setVisibility(View.GONE);
			  
			 Remove object=this.list.get(position);

			 if(view == null){
			    view = inflater.inflate(R.layout.user_remove_list_item, null);
			 }
			 
			 //记录类型-start
		     TextView tv_tableName = (TextView) view.findViewById(R.id.tv_tableName);
		     // Maps the record's table name to a display label. An unmatched or empty name leaves
		     // the label text as it is.
		     if(StringUtil.isNotNull(object.getTableName())){
		    	 if(object.getTableName().equals("sy_red_cash")){
		    		 tv_tableName.setText("品牌红包");
			     }else if(object.getTableName().equals("sy_red_entity")){
			    	 tv_tableName.setText("产品红包");
			     }else if(object.getTableName().equals("sy_red_score")){
			    	 tv_tableName.setText("积分红包");
			     }else if(object.getTableName().equals("sy_red_question")){
			    	 tv_tableName.setText("问卷红包");
			     }else if(object.getTableName().equals("sy_red_msg")){
			    	 tv_tableName.setText("信息红包");
			     }else if(object.getTableName().equals("sy_red_push_score")){
			    	 tv_tableName.setText("推送红包");
			     }else if(object.getTableName().equals("sy_red_sign_config")){
			    	 tv_tableName.setText("签到红包");
			     }else if(object.getTableName().equals("sy_red_task_config")){
			    	 tv_tableName.setText("任务红包");
			     }else if(object.getTableName().equals("sy_red_push")){
			    	 tv_tableName.setText("精准推送红包");
			     }else if(object.getTableName().equals("sy_red_advertise")){
			    	 tv_tableName.setText("广告红包");
			     }
		     }
		     //记录类型-end
		     
		     //标题-start
			  TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			  if(StringUtil.isNotNull(object.getTitle())){
				  //标题大于十三个字 截取前十三个字，后面显示“...”
				  if(object.getTitle().length() > 13){
					  // Titles longer than 13 characters are cut: a 20-character title shows its
					  // first 13 characters followed by "...".
					  tv_name.setText(object.getTitle().substring(0, 13)+"...");
				  }else{
					  tv_name.setText(object.getTitle());
				  }
				  
			 }
			 //标题-end
			  
			 //添加时间-strart
			 TextView tv_addTime = (TextView) view.findViewById(R.id.tv_addTime);
			 // Keeps the first 19 characters of the timestamp, which fits a yyyy-MM-dd HH:mm:ss
			 // form. The string must have at least 19 characters, or substring throws.
			 tv_addTime.setText(object.getAddTime().substring(0,19));
			//添加时间-end
			 
			 TextView tv_rtype = (TextView) view.findViewById(R.id.tv_rtype);
			 
			// Shows the prize by table name. Cash records use rtype 1 for money in yuan, 2 for
			// points and 3 for an empty packet. Entity records show the item name with a count of
			// one, or an empty packet when no entity is set.
			if(StringUtil.isNotNull(object.getTableName())){
				if(object.getTableName().equals("sy_red_cash")){
					if(object.getRtype().equals(1)){
					   tv_rtype.setText(object.getMoney()+"元");
					}else if(object.getRtype().equals(2)){
					   tv_rtype.setText(object.getScore()+"分");
					}else if(object.getRtype().equals(3)){
						tv_rtype.setText("空包");
					}
			     }else if(object.getTableName().equals("sy_red_entity")){
			    	if(StringUtil.isNotNull(object.getEntity())){
			    		tv_rtype.setText(object.getEntity()+"1份");
			    	}else{
			    		tv_rtype.setText("空包");
			    	}
			     }else if(object.getTableName().equals("sy_red_score")){
			    	 tv_rtype.setText(object.getScore()+"分");
			     }else if(object.getTableName().equals("sy_red_question")){
			    	 tv_rtype.setText(object.getMoney()+"元");
			     }else if(object.getTableName().equals("sy_red_msg")){
			    	 tv_rtype.setText(object.getMoney()+"元");
			     }else if(object.getTableName().equals("sy_red_push_score")){
			    	 tv_rtype.setText(object.getScore()+"分");
			     }else if(object.getTableName().equals("sy_red_sign_config")){
			    	 tv_rtype.setText(object.getScore()+"分");
			     }else if(object.getTableName().equals("sy_red_task_config")){
			    	 tv_rtype.setText(object.getScore()+"分");
			     }else if(object.getTableName().equals("sy_red_push")){
			    	 tv_rtype.setText(object.getMoney()+"元");
			     }else if(object.getTableName().equals("sy_red_advertise")){
			    	 tv_rtype.setText("空包");
			     }
			 }

	  		
	  		LinearLayout lay_red=(LinearLayout) view.findViewById(R.id.lay_red);
	  		// The row position is stored as a tag and read back on click, because a recycled row
	  		// view may be rebound to a different position.
	  		lay_red.setTag(position);
	  		lay_red.setOnClickListener(new View.OnClickListener() 
		 	   {
		 		  @Override
		 		  public void onClick(View v)
		 		  {
		 			  // Fetches the record from the adapter's list at click time, using the tagged
		 			  // position.
		 			  Remove object=list.get(Integer.parseInt(v.getTag().toString()));
		 			  
		 			 //记录类型-start
		 		     if(object.getTableName().equals("sy_red_cash")){
		 		    	Intent intent=new Intent(userRemoveList.this,userRemoveResult.class);
		 		    	intent.putExtra("stype","品牌红包");
		 		    	if(object.getRtype().equals(1)){
		 					 intent.putExtra("money",object.getMoney()+"元");
		 				}else if(object.getRtype().equals(2)){
		 					 intent.putExtra("money", object.getScore()+"分");
		 				}else if(object.getRtype().equals(3)){
		 					intent.putExtra("money", "空包");
		 				}
		 		    	startActivity(intent);
					     
				     }else if(object.getTableName().equals("sy_red_entity")){
				    	 Intent intent=new Intent(userRemoveList.this,userRemoveResult.class);
				    	 intent.putExtra("stype","产品红包");
				    	 if(StringUtil.isNotNull(object.getEntity())){
				    		 intent.putExtra("money", object.getEntity()+"1份");
				    	 }else{
				    		 intent.putExtra("money", "空包");
				    	 }
					     startActivity(intent);
				    	 
				     }else if(object.getTableName().equals("sy_red_score")){
				    	 Intent intent=new Intent(userRemoveList.this,userRemoveResult.class);
			 		     intent.putExtra("stype","积分红包");
			 		     intent.putExtra("money", object.getScore()+"分");
			 		     startActivity(intent);
				     }else if(object.getTableName().equals("sy_red_question")){
				    	 Intent intent=new Intent(userRemoveList.this,userRemoveResult.class);
		 				 intent.putExtra("stype", "问卷红包");
		 				 intent.putExtra("money", object.getMoney()+"元");
		 				 startActivity(intent);
				     }else if(object.getTableName().equals("sy_red_msg")){
				    	 Intent intent=new Intent(userRemoveList.this,pcRedMsg.class);
		 				 intent.putExtra("id", object.getObject_id());
		 				 intent.putExtra("type",1);
		 				 startActivity(intent);
				     }else if(object.getTableName().equals("sy_red_sign_config")){
				    	 Intent intent=new Intent(userRemoveList.this,userRemoveResult.class);
			 		     intent.putExtra("stype", "签到红包");
			 		     intent.putExtra("money", object.getScore()+"分");
					     startActivity(intent);
				     }else if(object.getTableName().equals("sy_red_task_config")){
				    	 Intent intent=new Intent(userRemoveList.this,userRemoveResult.class);
				    	 intent.putExtra("stype", "任务红包");
				    	 intent.putExtra("money", object.getScore()+"分");
				    	 startActivity(intent);
				     }else if(object.getTableName().equals("sy_red_push")){
				    	 Intent intent=new Intent(userRemoveList.this,pcRedPush.class);
			 		     intent.putExtra("id", object.getObject_id());
			 		     intent.putExtra("type",1);
					     startActivity(intent);
				     }

		 			//记录类型-end
		 		  }
		 	   });
			
			return view;
		 }
	
	}
	
	/**
	 * Loads the first page in a single pass, like PagingThread. It also records pageSum, which
	 * decides whether paging is enabled.
	 */
	private class InitThread extends Thread {
		private boolean stop = false;
		@Override
		public void run() {
			super.run();
			while (!stop) {

				// 获取资源
				SharedPreferences userSP = userRemoveList.this.getSharedPreferences("user", 0);
				
				//使用getString方法获得value，注意第2个参数是value的默认值
				Integer sp_user_id =userSP.getInt("user_id", 0);
				Integer sp_user_token_id =userSP.getInt("user_token_id", 0);
				String sp_user_token_value =userSP.getString("user_token_value", "");
				System.out.println("sp_user_id="+ sp_user_id);
				System.out.println("sp_user_token_id="+ sp_user_token_id);
				
				// 获取令牌
				Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
				
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redRemoveList), params);
				System.out.println("jsonData="+jsonData);
				
				try {
					// 解析json字符串
					JSONObject jsonObject = new JSONObject(jsonData);
					// 通过一个key（"result"）来获得与此键相关联的值
					String result = jsonObject.getString("result");
					if(result.equals("ok")){
						Message msg = new Message();
						Bundle data = new Bundle();
						
						//解析json字符串
						String page_str= jsonObject.getString("page"); 
					    //解析json字符串
						JSONObject page_jsonObject = new JSONObject(page_str);
						
						//分页
						pageNo = page_jsonObject.getInt("pageNo");
						// pageSum is set only here; the handler checks it to decide whether to
						// attach the scroll listener.
						pageSum = page_jsonObject.getInt("pageSum");
						
						String list_str= page_jsonObject.getString("list"); 
						
						//GSON将json格式的字符串转为list对象集合  
						Gson gson=new Gson();  
						// Replaces objectList with a new list, and the handler then wraps this new
						// object in the adapter.
						objectList =gson.fromJson(list_str, new TypeToken<List<Remove>>(){}.getType());	
						
						System.out.println("objectList="+objectList.size());
						
						msg.what = ACTIVITY_INIT;
						msg.setData(data);
						handler.sendMessage(msg);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Views must be touched on the UI thread, so the failure text is posted there
					// rather than set from this worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							norecord.setText("加载失败，请检查网络");
						}
					});
				}
				
				//关闭线程
				this.close();
			}
		}
		
		public void close() {
			System.out.println("关闭线程 close()");
			this.stop = true;
		}
	}
	


}
