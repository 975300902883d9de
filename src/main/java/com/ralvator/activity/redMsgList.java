/*
 * Lists the user's items page by page. InitThread fetches the first page with the stored
 * credentials, saves totals, pageNo and the rows into shared fields, and posts ACTIVITY_INIT. The
 * handler then sets up Lv_ListAdapter and a scroll listener. When scrolling stops on the loading
 * footer and rows remain, the listener starts a PagingThread, which asks for pageNo + 1 and posts
 * ACTIVITY_PAGING so the handler appends the rows. Each row shows a status and buttons that open
 * redMsgInfo, redMsgRecord or the consume screen for that row's id.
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
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class redMsgList extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Values of msg.what: ACTIVITY_INIT means the first page is in objectList, ACTIVITY_PAGING
	 * carries a further page in msg.obj.
	 */
	public static final int ACTIVITY_INIT = 0;
	public static final int ACTIVITY_PAGING = 1;

	/**
	 * Total row count and last loaded page number as reported by the server; static, so they are
	 * shared by every instance and by both worker threads.
	 */
	private static Integer totals = 0;
	private static Integer pageNo = 0;
	private Button bakbtn;
	private TextView norecord;
	public ListView lv_list;
	private Lv_ListAdapter lv_ListAdapter;
	private View footerView;
	/**
	 * Adapter position of the last visible row, footer included, updated by onScroll and read when
	 * scrolling stops.
	 */
	private int lastVisibleIndex;
	private PagingThread pagingThread;
	/**
	 * Replaced by InitThread with the first page, then handed to the adapter, which keeps this
	 * same list and appends later pages to it.
	 */
	private List<Msg> objectList = new ArrayList<Msg>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_msg_list);
		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		norecord = (TextView) findViewById(R.id.norecord);
		lv_list = (ListView) findViewById(R.id.lv_list);
		footerView = LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null);
		// Added before any adapter is set, as older ListView versions require; it stays until
		// onScroll sees that every row is loaded.
		lv_list.addFooterView(footerView);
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
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			msg.getData();
			switch (msg.what) {
			case ACTIVITY_INIT:
				// An empty or missing first page installs no adapter or scroll listener, so
				// norecord keeps its layout text and no paging ever starts.
				if (objectList != null && objectList.size() > 0) {
					lv_ListAdapter = new Lv_ListAdapter(redMsgList.this, objectList);
					lv_list.setAdapter(lv_ListAdapter);
					lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							// Counts data rows only, and the footer sits at that position: with 10
							// rows the footer is position 10, and lastVisibleIndex reaches 10 only
							// while the footer shows.
							int itemLastIndex = lv_ListAdapter.getCount();
							// A page is requested only when scrolling has stopped with the footer
							// in view, fewer than totals rows are loaded, and no PagingThread is
							// still running, so one scroll cannot start two requests.
							if (lastVisibleIndex != totals && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && itemLastIndex == lastVisibleIndex
									&& (pagingThread == null || !pagingThread.isAlive())) {
								pagingThread = new PagingThread();
								pagingThread.start();
							}
						}
		
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							// For example, first visible 3 with 8 visible rows gives last index
							// 10.
							lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
							// totalItemCount includes the footer, so with totals 25 it reaches 26
							// once all 25 rows are in the list, and the footer is then removed.
							if (totalItemCount == totals + 1) {
								lv_list.removeFooterView(footerView);
							}
						}
					});
				}
				break;
			case ACTIVITY_PAGING:
				// Appends the new rows on the UI thread, then redraws.
				lv_ListAdapter.addList((List<Msg>) msg.obj);
				lv_ListAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private InitThread initThread;
	/**
	 * Loads the first page in a single pass, because close() at the end of the loop body sets
	 * stop.
	 */
	private class InitThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			while (!stop) {
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// No pageNo is sent, so the server chooses the page; its page object supplies
				// totals, pageNo and list.
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redMsgList), params);
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if (result.equals("ok")) {
						Message msg = new Message();
						Bundle bl = new Bundle();
						
						String page_str = jsonObject.getString("page");
						JSONObject page_jsonObject = new JSONObject(page_str);
						totals = page_jsonObject.getInt("totals");
						pageNo = page_jsonObject.getInt("pageNo");
						String list_str = page_jsonObject.getString("list");
						Gson gson = new Gson();
						// The TypeToken tells Gson the element type is Msg, so the list holds Msg
						// objects rather than generic maps.
						objectList = gson.fromJson(list_str, new TypeToken<List<Msg>>() {}.getType());
						System.out.println("objectList=" + objectList.size());
						
						msg.what = ACTIVITY_INIT;
						msg.setData(bl);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Views may change only on the UI thread, so the failure text is posted there;
					// a result other than "ok" shows nothing.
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
	}

	
	/**
	 * Fetches the next page once after a 500 ms pause; the outer catch ends the thread quietly if
	 * that sleep is interrupted.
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
					SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
					Integer sp_user_id = userSP.getInt("user_id", 0);
					Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
					String sp_user_token_value = userSP.getString("user_token_value", "");
					Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
					Map<String, Object> params = new HashMap<String, Object>();
					if (token != null) {
						params.put("user_id", token.getUserid());
						params.put("token_id", token.getId());
						params.put("token_value", token.getToken());
					}
					// Asks for the page after the last one loaded, so pageNo 2 requests 3; pageNo
					// then takes the number the server returns, while totals is left unchanged.
					params.put("pageNo", pageNo + 1);
					String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redMsgList), params);
					System.out.println("jsonData=" + jsonData);
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						String result = jsonObject.getString("result");
						if (result.equals("ok")) {
							Message msg = new Message();
							
							String page_str = jsonObject.getString("page");
							JSONObject page_jsonObject = new JSONObject(page_str);
							pageNo = page_jsonObject.getInt("pageNo");
							String list_str = page_jsonObject.getString("list");
							Gson gson = new Gson();
							List<Msg> list = gson.fromJson(list_str, new TypeToken<List<Msg>>() {}.getType());
							
							// The parsed page travels in msg.obj so the adapter's list is changed
							// only on the UI thread.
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

	/**
	 * Draws one row per Msg; it keeps the list it is given rather than a copy, so addList grows
	 * that same list.
	 */
	private class Lv_ListAdapter extends BaseAdapter {
		List<Msg> list = new ArrayList<Msg>();
		Context context;
		LayoutInflater inflater;

		public Lv_ListAdapter(Context context, List<Msg> list) {
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		public void addList(List<Msg> list) {
			this.list.addAll(list);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Msg; the click handlers index list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row being drawn means data exists, so the empty-state text is hidden.
			norecord.setVisibility(View.GONE);
			Msg object = list.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.red_msg_list_item, null);
			}
			
			TextView tv_keywords = (TextView) convertView.findViewById(R.id.tv_keywords);
			tv_keywords.setText(object.getKeywords());
			TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			tv_money.setText(object.getMoney()+"元");
			
			View bt_info = convertView.findViewById(R.id.bt_info);
			// Storing the position on the view lets each click read the row the view currently
			// shows, even after the view is recycled.
			bt_info.setTag(position);
			bt_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Msg object = list.get((Integer) v.getTag());
					Intent intent = new Intent(redMsgList.this, redMsgInfo.class);
					intent.putExtra("id", object.getId());
					startActivity(intent);
				}
			});
			
			Button bt_record = (Button) convertView.findViewById(R.id.bt_record);
			// Hidden first because recycled views keep their last visibility; only codes 2 and 3
			// show it again below.
			bt_record.setVisibility(View.GONE);
			bt_record.setTag(position);
			bt_record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Msg object = list.get((Integer) v.getTag());
					Intent intent = new Intent(redMsgList.this, redMsgRecord.class);
					intent.putExtra("id", object.getId());
					startActivity(intent);
				}
			});
			
			Button bt_consume = (Button) convertView.findViewById(R.id.bt_consume);
			bt_consume.setTag(position);
			TextView tv_result = (TextView) convertView.findViewById(R.id.tv_result);
			// Status codes 0 to 3 set the label, its ARGB colour and whether the consume button
			// shows; other values leave those views unchanged.
			if (StringUtil.isNotNull(object.getResult())) {
				if (object.getResult().equals(0)) {
					tv_result.setText("未支付");
					bt_consume.setVisibility(View.VISIBLE);
					bt_consume.setText("去支付");
					tv_result.setTextColor(0xFFFF7870);
					
					// Opens the consume screen with a table name, a fixed remark, the amount as a
					// string and the row's id.
					bt_consume.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Msg msg = list.get((Integer) v.getTag());
							Intent intent = new Intent(redMsgList.this, consume.class);
							intent.putExtra("tableName", "sy_red_msg");
							intent.putExtra("remark", "支付信息红包");
							intent.putExtra("money", msg.getMoney()+"");
							intent.putExtra("object_id", msg.getId());
							startActivity(intent);
						}
					});
				} else if (object.getResult().equals(1)) {
					tv_result.setText("准备中");
					tv_result.setTextColor(0xFF666666);
					bt_consume.setVisibility(View.INVISIBLE);
				} else if (object.getResult().equals(2)) {
					bt_record.setVisibility(View.VISIBLE);
					tv_result.setText("进行中");
					bt_consume.setVisibility(View.INVISIBLE);
					tv_result.setTextColor(0xFF97DF6C);
				} else if (object.getResult().equals(3)) {
					bt_record.setVisibility(View.VISIBLE);
					tv_result.setText("已结束");
					tv_result.setTextColor(0xFF666666);
					bt_consume.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	}
}
