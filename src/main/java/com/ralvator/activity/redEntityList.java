/*
 * Shows a paged list of records and loads more as the user scrolls to the end. onCreate adds a
 * loading footer and starts InitThread, which fetches the first page with the stored user token
 * and posts ACTIVITY_INIT. That thread stores totals and pageNo in static fields and the records
 * in entityList. The handler wraps entityList in Lv_entityAdapter and installs a scroll listener
 * that starts a PagingThread when the footer becomes the last visible row. Each PagingThread
 * requests pageNo + 1 and posts ACTIVITY_PAGING, and the handler appends that page to the adapter.
 * Row buttons open redEntityInfo or redEntityRecord with the record id.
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
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class redEntityList extends SwipeBackActivity implements View.OnClickListener {
	// 返回按钮
	private Button bakbtn;

	public ListView lv_entity;
	private List<Entity> entityList = new ArrayList<Entity>();
	/**
	 * Both are static, so every instance shares them. totals is set only by the first-page
	 * request, while pageNo is replaced by each response and drives the next page request.
	 */
	private static Integer totals = 0;// 总纪录数
	private static Integer pageNo = 0;// 当前页索引
	private Lv_entityAdapter lv_entityAdapter;// 适配器

	private InitThread initThread;

	private PagingThread pagingThread;

	/**
	 * Message codes the handler switches on: the first page has loaded, or a further page is to be
	 * appended.
	 */
	public static final int ACTIVITY_INIT = 0;
	public static final int ACTIVITY_PAGING = 1;

	/**
	 * Position of the last row on screen, with the footer counted as a row. onScroll updates it,
	 * and the stop-scrolling check compares it against the adapter count and totals.
	 */
	private int lastVisibleIndex;// 最后一条可见条目

	private View footerView;// 分页加载窗口布局

	private TextView norecord;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case ACTIVITY_INIT:
				// 有记录数据
				if (entityList != null && entityList.size() > 0) {
					lv_entityAdapter = new Lv_entityAdapter(redEntityList.this,
							entityList);
					lv_entity.setAdapter(lv_entityAdapter);

					// 为Listview 设置 滚动监听器
					lv_entity.setOnScrollListener(new AbsListView.OnScrollListener() {
						// 状态改变时调用
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// 获取所有条目
							int itemLastIndex = lv_entityAdapter.getCount();
							// getCount excludes the footer, so with 20 records loaded the footer
							// sits at position 20. Paging starts only when scrolling stops with
							// the footer as the last visible row, lastVisibleIndex differs from
							// totals, and no earlier PagingThread is alive. This keeps to one page
							// request at a time.
							if (lastVisibleIndex != totals) {
								// 当停止滚动时
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
									// 判断是否获取到最后一条可见条目 并且获取到所有条目
									if (itemLastIndex == lastVisibleIndex
											&& (pagingThread == null || !pagingThread.isAlive())) {
										pagingThread = new PagingThread();
										pagingThread.start();
									}
								}

							}
						}

						// 滚动时调用
						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// For example, first visible row 12 with 9 rows on screen gives 20.
							// With totals 25, once all 25 records are in the adapter the list
							// reports 26 items including the footer, and the footer is removed.
							lastVisibleIndex = firstVisibleItem
									+ visibleItemCount - 1;
							// 判断是否已加载完所有数据
							if (totalItemCount == (totals + 1)) {
								// 移除分页加载窗口
								lv_entity.removeFooterView(footerView);
							}
						}
					});
				}
				break;
			case ACTIVITY_PAGING:// 分页加载
				// 更新列表项
				lv_entityAdapter.addList((List<Entity>) msg.obj);
				lv_entityAdapter.notifyDataSetChanged();
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_entity_list);

		// 返回按钮 绑定
		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);

		norecord = (TextView) findViewById(R.id.norecord);

		lv_entity = (ListView) findViewById(R.id.lv_entity);
		// 分页加载窗口添加
		footerView = LayoutInflater.from(this).inflate(
				R.layout.tool_paging_loading, null);
		lv_entity.addFooterView(footerView);

		initThread = new InitThread();
		initThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.back_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		}
	}

	// ==================Thread================
	private class InitThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			super.run();

			// As in the detail screen, the loop body runs once because close is called at its end.
			while (!stop) {
				// =>3.从sp中取出用户信息。 =================
				SharedPreferences userSP = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value",
						"");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);

				// =＞4.封装Token
				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);
				// =＞5.get请求服务器 非搜索
				// =>1.1声明参数，并添加用户令牌参数。
				Map<String, Object> params = new HashMap<String, Object>();
				// The first-page request carries only the token parameters and no pageNo, so the
				// page the server returns sets the starting pageNo.
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}

				// =>2.get请求。
				String jsonData = HttpUtils.submitGet(
						getResources().getString(R.string.url_user_redEntityList),
						params);
				System.out.println("jsonData=" + jsonData);

				// =>3.解析json字符串
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if (result.equals("ok")) {// 服务器处理成功
						Message msg = new Message();
						Bundle data = new Bundle();
						// =>4.1获取分页对象。
						String page_str = jsonObject.getString("page");
						JSONObject page_jsonObject = new JSONObject(page_str);
						// Written on the worker thread before the message is posted. The scroll
						// listener reads totals later on the main thread.
						totals = page_jsonObject.getInt("totals");
						pageNo = page_jsonObject.getInt("pageNo");
						// =>4.2获取集合。
						String list_str = page_jsonObject.getString("list");
						Gson gson = new Gson();
						// entityList is replaced rather than filled, so the adapter built in the
						// handler holds this very list.
						entityList = gson.fromJson(
								list_str,
								new TypeToken<List<Entity>>() {
								}.getType());
						System.out.println("entityList=" + entityList.size());

						// 设定消息类型
						msg.what = ACTIVITY_INIT;
						// 设定消息返回值
						msg.setData(data);
						// 发送消息到主线程并修改UI
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// On a parse or request failure, an error text goes to norecord through
					// runOnUiThread, because views may only be touched on the main thread. No
					// adapter is built.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							norecord.setText("加载失败，请检查网络");
						}
					});
				}
				this.close();
			}
		}

		public void close() {
			System.out.println("关闭线程 close()");
			this.stop = true;
		}
	}

	// =========列表适配器===============
	private class Lv_entityAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		List<Entity> list = new ArrayList<Entity>();

		// ===构造函数=================
		public Lv_entityAdapter(Context context, List<Entity> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Appends in place to the list given to the constructor. getCount and getView see the new
		 * rows once notifyDataSetChanged runs.
		 */
		public void addList(List<Entity> list) {
			this.list.addAll(list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			// Drawing any row hides the empty-state text, so norecord disappears as soon as the
			// first row is shown.
			norecord.setVisibility(View.GONE);
			Entity object = list.get(arg0);
			// Row views are recycled, so every child below is set again for each position,
			// including its tag and click listener.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.red_entity_list_item, null);
			}
			TextView tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			tv_id.setText(object.getId() + "");

			TextView tv_keywords = (TextView) convertView
					.findViewById(R.id.tv_keywords);
			tv_keywords.setText(object.getKeywords());
			TextView tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			tv_number.setText(object.getNumber() + "个");

			View bt_info = convertView.findViewById(R.id.bt_info);
			// 设置tag用于判断索引位置
			bt_info.setTag(arg0);
			// 添加监听事件
			bt_info.setOnClickListener(new View.OnClickListener() {
				// 点击监听
				@Override
				public void onClick(View arg0) {
					// 获取索引位置
					Entity object = list.get((Integer) arg0.getTag());
					Intent intent = new Intent(redEntityList.this,
							redEntityInfo.class);
					intent.putExtra("id", object.getId());
					startActivity(intent);
				}
			});

			Button bt_record = (Button) convertView
					.findViewById(R.id.bt_record);
			// Reset to hidden on each bind because a recycled view may still show the button from
			// an earlier row. Only results 3 and 4 show it again.
			bt_record.setVisibility(View.GONE);
			// 设置tag用于判断索引位置
			bt_record.setTag(arg0);
			// 添加监听事件
			bt_record.setOnClickListener(new View.OnClickListener() {
				// 点击监听
				@Override
				public void onClick(View arg0) {
					// 获取索引位置
					Entity object = list.get((Integer) arg0.getTag());
					Intent intent = new Intent(redEntityList.this,
							redEntityRecord.class);
					intent.putExtra("id", object.getId());
					startActivity(intent);
				}
			});

			TextView tv_result = (TextView) convertView
					.findViewById(R.id.tv_result);

			// 0:审核中 1:审核失败 2:审核成功 3:进行中 4:已结束
			if (StringUtil.isNotNull(object.getResult())) {
				if (object.getResult().equals(0)) {
					tv_result.setText("审核中");
					tv_result.setTextColor(0xFF666666);
				} else if (object.getResult().equals(1)) {
					tv_result.setText("审核失败");
					tv_result.setTextColor(0xFF666666);
				} else if (object.getResult().equals(2)) {
					tv_result.setText("审核成功");
					tv_result.setTextColor(0xFF666666);
				} else if (object.getResult().equals(3)) {
					bt_record.setVisibility(View.VISIBLE);
					tv_result.setText("进行中");
					tv_result.setTextColor(0xFF97DF6C);
				} else if (object.getResult().equals(4)) {
					bt_record.setVisibility(View.VISIBLE);
					tv_result.setText("已结束");
					tv_result.setTextColor(0xFF666666);
				}
			}

			return convertView;
		}
	}

	// ==================Thread================
	private class PagingThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			// The outer try covers Thread.sleep, so an interruption ends the thread silently.
			// Request and parse errors are caught inside and only printed.
			try {
				while (!stop) {
					// 延迟0.5秒
					Thread.sleep(500);
					System.out.println("开始加载分页数据......");

					// =>3.从sp中取出用户信息。 =================
					SharedPreferences userSP = getSharedPreferences("user",
							Context.MODE_PRIVATE);
					Integer sp_user_id = userSP.getInt("user_id", 0);
					Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
					String sp_user_token_value = userSP.getString(
							"user_token_value", "");
					// =＞4.封装Token
					Token token = new Token(sp_user_token_id, sp_user_id, null,
							sp_user_token_value);
					// =＞5.get请求服务器 非搜索
					// =>1.1声明参数，并添加用户令牌参数。
					Map<String, Object> params = new HashMap<String, Object>();
					if (token != null) {
						params.put("user_id", token.getUserid());
						params.put("token_id", token.getId());
						params.put("token_value", token.getToken());
					}
					// Asks for the page after the last one recorded; for example, pageNo 2
					// requests 3. totals is not refreshed by paging.
					params.put("pageNo", pageNo + 1);
					// =>2.get请求。
					String jsonData = HttpUtils.submitGet(
							getResources().getString(
									R.string.url_user_redEntityList), params);
					System.out.println("jsonData=" + jsonData);
					// =>3.解析json字符串
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						String result = jsonObject.getString("result");// 处理结果
						if (result.equals("ok")) {// 服务器处理成功
							Message msg = new Message();
							// =>4.1获取分页对象。
							String page_str = jsonObject.getString("page");
							JSONObject page_jsonObject = new JSONObject(
									page_str);
							// The server's pageNo replaces the local one, so the next scroll asks
							// for the page after whichever page was returned.
							pageNo = page_jsonObject.getInt("pageNo");
							// =>4.2获取集合。
							String list_str = page_jsonObject.getString("list");
							Gson gson = new Gson();
							List<Entity> list = gson.fromJson(list_str,
									new TypeToken<List<Entity>>() {
									}.getType());
							// The adapter holds the list from the first response itself, so
							// appending also extends entityList. The page is passed with
							// ACTIVITY_PAGING and the handler appends it on the main thread.
							msg.obj = list;

							// 设置消息类型
							msg.what = ACTIVITY_PAGING;
							// 发送消息到主线程并修改UI
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Each thread makes one pass. The scroll listener starts a fresh PagingThread
					// for the next page once this one has ended.
					this.close();
				}
			} catch (Exception e) {

			}
		}

		public void close() {
			System.out.println("关闭线程 close()");
			this.stop = true;
		}
	}
}
