/*
 * Shows the user's list of Question records fetched page by page from a server and loads more as
 * the user scrolls to the bottom. InitThread reads the stored login values, requests the first
 * page, stores its total and page number in the static fields, and posts ACTIVITY_INIT. The
 * handler then builds the adapter and installs the scroll listener. The listener starts a
 * PagingThread, which requests pageNo+1 and posts ACTIVITY_PAGING so the adapter appends the new
 * rows. Each row shows a name, an amount and buttons that depend on the record's status.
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
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class redQuestionList extends SwipeBackActivity implements View.OnClickListener{
	/**
	 * Message codes for the handler: ACTIVITY_INIT means objectList holds the first page, and
	 * ACTIVITY_PAGING means msg.obj holds a following page.
	 */
	public final static int ACTIVITY_INIT=0;
	public final static int ACTIVITY_PAGING=1;
	private Button bakbtn;
	private TextView norecord;//无记录
	
	private List<Question> objectList=new ArrayList<Question>();//数据存储list
	public ListView lv_list;//数据展示附属listView
	private Lv_ListAdapter lv_ListAdapter=null;
	private InitThread initThread;//加载初始数据-线程
	private PagingThread pagingThread;
	private View footerView;//底部显示滚动图标与“正在加载”提示文字的footerView
	/**
	 * Set in onScroll as first visible position plus visible count minus one, so it counts the
	 * footer too. For example, with 10 rows plus the footer and the footer showing, it is 10,
	 * which equals the adapter's count of 10.
	 */
	private int lastVisibleIndex;
	/**
	 * Both counters are written by the background threads and read by the scroll listener on the
	 * main thread.
	 */
	private static Integer totals=0;//总记录数
	private static Integer pageNo=0;//当前页数
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			msg.getData();
			switch(msg.what){
				case ACTIVITY_INIT:
					// An empty first page installs no adapter and no scroll listener, so paging
					// never starts and getView never hides norecord.
					if(objectList!=null && objectList.size()>0){
						// The adapter keeps a reference to objectList itself, so later addList
						// calls append into that same list.
						lv_ListAdapter=new Lv_ListAdapter(redQuestionList.this,objectList);
						lv_list.setAdapter(lv_ListAdapter);
						//加载分页数据--ScrollListener
						lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								//每次滚动，如果最后一条数据可见，且滚动条为静止状态，开始加载下一页数据
								int itemLastIndex=lv_ListAdapter.getCount();
								// Once every record is loaded the footer sits at index totals. For
								// example, with totals 25 and 25 rows, the footer is at 25 and no
								// further request is made.
								if(lastVisibleIndex!=totals){
									// Loads only when scrolling has stopped with the footer as the
									// last visible item and no paging thread is still alive, so
									// one scroll cannot start two requests for the same page.
									if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && itemLastIndex==lastVisibleIndex
											&& (pagingThread==null || !pagingThread.isAlive())){
										//在后台线程中加载下一页数据
										pagingThread=new PagingThread();
										pagingThread.start();
									}
								}
							}
							//滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
								//计算最后一条可见数据的索引
								lastVisibleIndex=firstVisibleItem+visibleItemCount-1;
								// totalItemCount includes the footer, so 25 rows plus the footer
								// against totals 25 gives 26, meaning the last page has arrived.
								if(totalItemCount==totals+1){//数据到底之后，去除底部文字
									lv_list.removeFooterView(footerView);
								}
							}
						});
					}
					break;
				case ACTIVITY_PAGING:
					//更新Ui
					lv_ListAdapter.addList((List<Question>) msg.obj);
					lv_ListAdapter.notifyDataSetChanged();
					break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_question_list);
		bakbtn=(Button)findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		norecord=(TextView)findViewById(R.id.norecord);
		lv_list=(ListView)findViewById(R.id.lv_list);
		// The footer is added now, before the handler sets the adapter, so it counts as the last
		// list position.
		footerView=LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null);
		lv_list.addFooterView(footerView);
		initThread=new InitThread();//开启的加载初始化
		initThread.start();
	}
	public void onClick(View v) {
		switch (v.getId()) {// 根据点击的控件ID，做出相对应的动作
			case R.id.back_btn:// 返回按钮
				this.finish();
				overridePendingTransition(0, R.anim.base_slide_right_out);
				break;
		}
	}
	/************************************* 加载定义 *****************************************/
	private class InitThread extends Thread {
		/**
		 * The loop body runs once, because close() is called at the end of every pass whether the
		 * request succeeded or not.
		 */
		private boolean stop=false;
		public void run() {
			super.run();
			while(!stop){
				//读取登录信息
				SharedPreferences userSP=getSharedPreferences("user", Context.MODE_PRIVATE);
				// Missing values default to 0 and an empty string, and the request is still sent
				// with them.
				Integer sp_user_id=userSP.getInt("user_id", 0);
				Integer sp_user_token_id=userSP.getInt("user_token_id", 0);
				String sp_user_token_value=userSP.getString("user_token_value","");
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				Token token=new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
				Map<String,Object>params=new HashMap<String,Object>();
				// The token was just constructed, so this is always true and all three login
				// parameters are always sent.
				if(token!=null){
					params.put("user_id",token.getUserid());
					params.put("token_id",token.getId());
					params.put("token_value",token.getToken());
				}
				String jsonData=HttpUtils.submitGet(getResources().getString(R.string.url_user_redQuestionList), params);
				System.out.println("jsonData="+jsonData);
				try{
					JSONObject jsonObject=new JSONObject(jsonData);
					String result=jsonObject.getString("result");
					// A result other than "ok" posts nothing and shows no message. A parse error
					// or missing key shows the failure text, which goes through runOnUiThread
					// because views may only be changed on the main thread.
					if(result.equals("ok")){
						Message msg=new Message();
						Bundle data=new Bundle();
						String page_str=jsonObject.getString("page");
						JSONObject page_jsonObject=new JSONObject(page_str);
						//页面参数
						totals=page_jsonObject.getInt("totals");//总记录数
						pageNo=page_jsonObject.getInt("pageNo");//第几页
						//page的list
						String list_str=page_jsonObject.getString("list");
						Gson gson=new Gson();
						// objectList is replaced on this thread before the message is sent, so the
						// handler reads the new list.
						objectList=gson.fromJson(list_str, new TypeToken<List<Question>>(){}.getType());
						System.out.println("objectList="+objectList.size());
						msg.what=ACTIVITY_INIT;
						// The bundle is empty, and the handler does not read it.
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
				close();
			}
		}
		public void close(){
			System.out.println("关闭线程 close()");
			stop=true;
		}
	}
	private  class PagingThread extends Thread{
		private boolean stop=false;
		public void run() {
			super.run();
			try{
				while(!stop){
					// Each paging request waits half a second before it is made.
					Thread.sleep(500);
					System.out.println("开始加载分页数据......");
					//读取登录信息
					SharedPreferences userSP=getSharedPreferences("user", Context.MODE_PRIVATE);
					Integer sp_user_id=userSP.getInt("user_id", 0);
					Integer sp_user_token_id=userSP.getInt("user_token_id", 0);
					String sp_user_token_value=userSP.getString("user_token_value","");
					Token token=new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
					Map<String,Object>params=new HashMap<String,Object>();
					if(token!=null){
						params.put("user_id",token.getUserid());
						params.put("token_id",token.getId());
						params.put("token_value",token.getToken());
					}
					// Asks for the page after the last one received, so pageNo 1 requests 2. The
					// response's pageNo then becomes the new base.
					params.put("pageNo",pageNo+1);
					String jsonData=HttpUtils.submitGet(getResources().getString(R.string.url_user_redQuestionList), params);
					System.out.println("jsonData="+jsonData);
					try{
						JSONObject jsonObject=new JSONObject(jsonData);
						String result=jsonObject.getString("result");
						if(result.equals("ok")){
							Message msg=new Message();
							String page_str=jsonObject.getString("page");
							JSONObject page_jsonObject=new JSONObject(page_str);
							//页面参数
							pageNo=page_jsonObject.getInt("pageNo");//第几页
							//page的list
							String list_str=page_jsonObject.getString("list");
							Gson gson=new Gson();
							List<Question>list=gson.fromJson(list_str, new TypeToken<List<Question>>(){}.getType());
							// The new items go with the ACTIVITY_PAGING message; the main thread
							// appends them and redraws the list.
							msg.obj=list;
							msg.what=ACTIVITY_PAGING;
							handler.sendMessage(msg);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					close();
				}
			}catch(Exception ex){}
		}
		public void close(){
			System.out.println("关闭线程 close()");
			stop=true;
		}
	}
	
	/****************************列表显示**********************************/
	private class Lv_ListAdapter extends BaseAdapter{
		/**
		 * The constructor replaces this initial list with the caller's list.
		 */
		List<Question> list=new ArrayList<Question>();
		Context context;
		LayoutInflater inflater;
		public Lv_ListAdapter(Context context,List<Question> list){
			this.context=context;
			this.list=list;
			this.inflater=LayoutInflater.from(context);
		}
		
		public void addList(List<Question> list){
			this.list.addAll(list);
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the Question, and the click handlers look rows up
			// in list by their tag instead.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Any drawn row hides the "no record" text.
			norecord.setVisibility(View.GONE);
			final Question object=list.get(position);
			// Rows are recycled, so every tag and listener below is set again on each call to
			// match the current position.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.red_question_list_item, null);
			}
			
			TextView tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			tv_name.setText(object.getName());
			
			TextView tv_money=(TextView)convertView.findViewById(R.id.tv_money);
			tv_money.setText(object.getMoney()+"元");
			
			View bt_info=convertView.findViewById(R.id.bt_info);
			// The position is read back from the tag at click time to find the row's record.
			bt_info.setTag(position);
			bt_info.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Question mObject=list.get((Integer)v.getTag());
					Intent mIntent=new Intent(redQuestionList.this,redQuestionInfo.class);
					mIntent.putExtra("id", mObject.getId());
					startActivity(mIntent);
				}
			});
			
			Button bt_update=(Button)convertView.findViewById(R.id.bt_update);
			bt_update.setTag(position);
			
			Button bt_record=(Button)convertView.findViewById(R.id.bt_record);
			// Hidden by default on every bind and shown again only for statuses 3 and 4, so a
			// recycled row never keeps a stale button.
			bt_record.setVisibility(View.GONE);
			bt_record.setTag(position);
			bt_record.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Question mObject=list.get((Integer)v.getTag());
					Intent mIntent=new Intent(redQuestionList.this,redQuestionRecord.class);
					mIntent.putExtra("id", mObject.getId());
					startActivity(mIntent);
				}
			});
			
			TextView tv_result=(TextView)convertView.findViewById(R.id.tv_result);
			// The status is compared as a boxed value with equals. Codes 0 to 5 choose the label,
			// the colour and which buttons show.
			if(StringUtil.isNotNull(object.getResult())){
				if(object.getResult().equals(0)){//0未完善
					tv_result.setText("未完善");
					tv_result.setTextColor(0xffffba00);
					bt_update.setVisibility(View.VISIBLE);
					bt_update.setText("去完善");
					// For status 0, the button opens redQuestionProblemList with the record id.
					bt_update.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Question mObject=list.get((Integer)v.getTag());
							Intent mIntent=new Intent(redQuestionList.this,redQuestionProblemList.class);
							mIntent.putExtra("id", mObject.getId());
							startActivity(mIntent);
						}
					});
				}else if(object.getResult().equals(1)){//1未支付
					tv_result.setText("未支付");
					tv_result.setTextColor(0xffff7870);
					bt_update.setVisibility(View.VISIBLE);
					bt_update.setText("去支付");
					// For status 1, the button opens consume with a fixed table name and remark,
					// the amount as a string and the record id.
					bt_update.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Question mObject=list.get((Integer)v.getTag());
							Intent mIntent=new Intent(redQuestionList.this,consume.class);
							mIntent.putExtra("tableName","sy_red_question");
							mIntent.putExtra("remark","支付问卷红包");
							mIntent.putExtra("money",""+mObject.getMoney());
							mIntent.putExtra("object_id",mObject.getId());
							startActivity(mIntent);
						}
					});
				}else if(object.getResult().equals(2)){//2准备中
					tv_result.setText("准备中");
					tv_result.setTextColor(0xff666666);
					// Statuses 2 to 5 only hide bt_update (INVISIBLE keeps its space in the
					// layout), and 3 and 4 also show the record button.
					bt_update.setVisibility(View.INVISIBLE);
				}else if(object.getResult().equals(3)){//3进行中
					bt_record.setVisibility(View.VISIBLE);
					tv_result.setText("进行中");
					tv_result.setTextColor(0xff97df6c);
					bt_update.setVisibility(View.INVISIBLE);
				}else if(object.getResult().equals(4)){//4已结束
					bt_record.setVisibility(View.VISIBLE);
					tv_result.setText("已结束");
					tv_result.setTextColor(0xff666666);
					bt_update.setVisibility(View.INVISIBLE);
				}else if(object.getResult().equals(5)){//5已关闭
					tv_result.setText("已关闭");
					tv_result.setTextColor(0xff666666);
					bt_update.setVisibility(View.INVISIBLE);
				}
			}
			
			return convertView;
		}
	}
}
