/*
 * Shows a two-column list of mall items from the server, filtered by the price band chosen in a
 * radio group, and loads more pages as the user scrolls. InitThread fetches the first page on a
 * background thread and posts ACTIVITY_INIT to the handler. The handler builds Lv_ListAdapter and,
 * when the server reports more than one page, adds a loading footer and a scroll listener.
 * Reaching that footer starts PagingThread, which requests pageNo + 1 and posts the page back to
 * be appended. pageNo, pageSum, objectList and the paging flag are shared between these threads
 * and the UI thread.
 */
package com.ralvator.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.ralvator.R;
import com.ralvator.model.Mall;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class mallList extends BaseActivity implements View.OnClickListener{
	private RadioGroup rg_list;
	private ListView lv_list;
	Intent intent = null;
	/**
	 * Holds the most recently started InitThread. Each InitThread compares itself with this field
	 * and drops its reply if a newer load has replaced it, so a slow answer for an old price band
	 * cannot overwrite the current one. It is volatile so the worker sees the UI thread's latest
	 * assignment.
	 */
	private volatile InitThread initThread;
	/**
	 * Set true on the UI thread just before a PagingThread starts, and back to false in that
	 * thread's finally block. This keeps at most one page request running, even if the list goes
	 * idle at the footer again.
	 */
	private volatile boolean paging = false;
	/**
	 * Replaced by each successful InitThread. The adapter keeps this same list object, so pages
	 * appended through addList also land here.
	 */
	private List<Mall> objectList = new ArrayList<Mall>();
	private static final int ACTIVITY_INIT = 0;
	private TextView norecord;
	private static final int ACTIVITY_PAGING_OK = 1;
	private static final int ACTIVITY_PAGING_NO = 999;
	private View footerView;
	private int lastVisibleIndex = 0;
	private static Integer totals = 0;
	/**
	 * Total page count from the last initial load. A value above 1 turns on the footer and scroll
	 * paging.
	 */
	private static Integer pageSum = 0;
	private Lv_ListAdapter lv_ListAdapter;
	/**
	 * Last page number the server reported. PagingThread asks for the one after it and stores the
	 * reply's pageNo back here. Being static, it is shared by every instance of this activity.
	 */
	private static Integer pageNo = 0;
	/**
	 * This is the checked radio button's position plus one (1 全部, 2 to 5 the price bands). It stays
	 * null until the first change, so the first load sends no min or max.
	 */
	private Integer chang_id;
	
	
	/**
	 * Runs on the UI thread and applies the results that InitThread and PagingThread post, so the
	 * worker threads never touch the views themselves.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTIVITY_INIT:
				if (objectList != null && objectList.size() > 0) {
					// With more than one page, the earlier footer is removed and a fresh loading
					// footer is added before setAdapter, so repeated loads keep a single footer.
					if (pageSum > 1) {
						lv_list.removeFooterView(footerView);
						footerView = LayoutInflater.from(mallList.this).inflate(
								R.layout.tool_paging_loading, null);
						lv_list.addFooterView(footerView);
						lv_ListAdapter = new Lv_ListAdapter(mallList.this, objectList);
						lv_list.setAdapter(lv_ListAdapter);

						lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
								// getCount is the number of two-item rows, and the footer sits
								// right after them at that same index. For example, 10 malls give
								// rows 0 to 4 and the footer at 5, so lastVisibleIndex equal to 5
								// means the footer is on screen.
								int itemLastIndex = lv_ListAdapter.getCount();
								if (lastVisibleIndex != totals) {
									// 如果停止滚动并且是最后一项
									if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
											&& itemLastIndex == lastVisibleIndex && !paging) {
										paging = true;
										new PagingThread().start();
									}
								}
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								// Index of the last visible row, footer included. It is recomputed
								// on every scroll so onScrollStateChanged can test it once
								// scrolling stops.
								lastVisibleIndex = firstVisibleItem
										+ visibleItemCount - 1;

								if (totalItemCount == totals + 1) {
									lv_list.removeFooterView(footerView);
								}
							}
						});
					} else {
						// With only one page, no paging listener is set and the footer is removed.
						lv_ListAdapter = new Lv_ListAdapter(mallList.this, objectList);
						lv_list.setAdapter(lv_ListAdapter);
						lv_list.removeFooterView(footerView);
					}
				} else {
					// An empty result still gets an adapter, which clears rows left from an
					// earlier band. With no rows getView is not called, so norecord is not hidden
					// here.
					lv_ListAdapter = new Lv_ListAdapter(mallList.this, objectList);
					lv_list.setAdapter(lv_ListAdapter);
				}
				break;
			case ACTIVITY_PAGING_OK:
				// Appends the page to the adapter's list, which is objectList itself, then
				// redraws. The row count grows with it: 10 plus 10 malls go from 5 to 10 rows.
				lv_ListAdapter.addList((List<Mall>) msg.obj);
				lv_ListAdapter.notifyDataSetChanged();
				break;
			// Sent when the server's page has an empty or missing list. Removing the footer stops
			// any further scroll-triggered loads.
			case ACTIVITY_PAGING_NO:
				Toast.makeText(mallList.this, "没有更多记录了！", Toast.LENGTH_SHORT).show();
				lv_list.removeFooterView(footerView);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press that is not a key repeat goes to exit() and is consumed. Other keys get the
		// default handling.
		boolean flag = false;
		  if (keyCode == KeyEvent.KEYCODE_BACK
		    && event.getRepeatCount() == 0) {
		   exit();
		   flag = true;
		  } else {
		   flag = super.onKeyDown(keyCode, event);
		  }
		  return flag;

	}
	public void exit() {
		// A first back press, or one more than a second after the last, only warns and records the
		// time; since mExitTime starts at 0, the very first press always warns. A second press
		// within 1000 ms finishes the activity and ends the process.
		if ((System.currentTimeMillis() - mExitTime) > 1000L) {
			Toast.makeText(this, "再返回一次将退出溦溦红包", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_list);

		norecord = (TextView) findViewById(R.id.norecord);
		lv_list = (ListView) findViewById(R.id.lv_list);
		
		initThread = new InitThread();
		initThread.start();
		rg_list = (RadioGroup) findViewById(R.id.rg_list);
		rg_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// indexOfChild gives the checked button's position among the group's children, so
				// the first button maps to 1 and the fifth to 5. The new InitThread replaces
				// initThread, which makes any older load still running discard its result.
				chang_id = group.indexOfChild(group.findViewById(checkedId)) + 1;
				initThread = new InitThread();
				initThread.start();
			}
		});
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void findViewById() {
		
	}
	@Override
	protected void initView() {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	//滚动分页线程
	private class PagingThread extends Thread{
		private boolean stop = false;
		@Override
		public void run() {
			try {
				// The loop runs only once, because close() sets stop at the end of the first pass.
				// paging is cleared in finally whether the request succeeds, finds nothing or
				// throws.
				super.run();
				while (!stop) {
					// 查询数据
					Thread.sleep(500);
					System.out.println("开始加载分页数据......");
					SharedPreferences userSP = getSharedPreferences(
							"user", MODE_PRIVATE);
					Integer sp_user_id = userSP
							.getInt("user_id", 0);
					Integer sp_user_token_id = userSP.getInt(
							"user_token_id", 0);
					String sp_user_token_value = userSP.getString(
							"user_token_value", "");

					Token token = new Token(sp_user_token_id, sp_user_id, null,
							sp_user_token_value);
					// The user id and token from the "user" preferences go with every request.
					// Missing keys are sent as 0 and "" rather than left out.
					Map<String, Object> params = new HashMap<String, Object>();
					if (token != null) {
						params.put("user_id", token.getUserid());
						params.put("token_id", token.getId());
						params.put("token_value", token.getToken());
					}
					
					// Asks for the page after the last one the server reported; pageNo 1 from the
					// first load requests page 2.
					params.put("pageNo", pageNo+1);
					// Band 2 sends max 100; 3 sends 100 to 1000; 4 sends 1000 to 10000; 5 sends min
					// 10000. Any other value sends no bound.
					if (StringUtil.isNotNull(chang_id)) {
						if (chang_id.equals(2)) {
							params.put("max",   100 );
						} else if (chang_id.equals(3)) {
							params.put("min",   100 );
							params.put("max",   1000 );
						} else if (chang_id.equals(4)) {
							params.put("min",   1000 );
							params.put("max",   10000 );
						}else if (chang_id.equals(5)) {
							params.put("min",   10000 );
						}
					}

					String jsonData = HttpUtils.submitGet(getResources().getString(
							R.string.url_user_mallList), params);
					System.out.println("jsonData=" + jsonData);
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						String result = jsonObject.getString("result");
						// Only a result of "ok" posts a message. Any other result posts nothing,
						// so the footer stays and a later idle scroll at the footer can try again.
						if (result.equals("ok")) {
							// 获取Message
							Message msg = new Message();
							
							String page_str = jsonObject.getString("page");
							JSONObject page_jsonObject = new JSONObject(page_str);
							// The server's own pageNo is kept, so the next request follows
							// whatever page it actually returned.
							pageNo = page_jsonObject.getInt("pageNo");
							String list_str = page_jsonObject.getString("list");
							if (StringUtil.isNotNull(list_str)) {
								Gson gson = new Gson();
								List<Mall> list = gson.fromJson(list_str,
										new TypeToken<List<Mall>>() {
										}.getType());
								
								if (list != null && list.size() > 0) {
									// The page goes to the handler, which appends it into the
									// adapter's list and then calls notifyDataSetChanged.
									msg.obj = list;
									msg.what = ACTIVITY_PAGING_OK;
								} else {

									msg.what = ACTIVITY_PAGING_NO;
								}
							} else {
								msg.what = ACTIVITY_PAGING_NO;
							}

							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					close();
				}
			} catch (Exception e) {
			} finally {
				paging = false;
			}
		}

		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}
	private class InitThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			// As in PagingThread, the body runs once, since close() ends the loop.
			while (!stop) {
				// 查询数据
				SharedPreferences userSP = getSharedPreferences(
						"user", MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt(
						"user_id", 0);
				Integer sp_user_token_id = userSP.getInt(
						"user_token_id", 0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");
				
					System.out.println("sp_user_id="+sp_user_id);
					System.out.println("sp_user_token_id="+sp_user_token_id);
                        
				
				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// Same price-band parameters as PagingThread. While chang_id is null, before any
				// radio change, neither min nor max is sent.
				if (StringUtil.isNotNull(chang_id)) {
					if (chang_id.equals(2)) {
						params.put("max",   100 );
					} else if (chang_id.equals(3)) {
						params.put("min",   100 );
						params.put("max",   1000 );
					} else if (chang_id.equals(4)) {
						params.put("min",   1000 );
						params.put("max",   10000 );
					}else if (chang_id.equals(5)) {
						params.put("min",   10000 );
					}
				}
				System.out.println("chang_id="+chang_id);
				System.out.println("params="+params.keySet());
                String jsonData = HttpUtils.submitGet(
                		getResources().getString(R.string.url_user_mallList),
                		params);
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// initThread == this drops the reply when a newer InitThread has started, for
					// example after the user switched bands while this request was still running.
					if (result.equals("ok") && initThread == this) {
						// 获取Message
						Message msg = new Message();
						Bundle data = new Bundle();
						String page_str = jsonObject.getString("page");
						JSONObject page_jsonObject = new JSONObject(page_str);
						pageNo = page_jsonObject.getInt("pageNo");
						// pageSum is set only here, so paging decisions use the count from the
						// latest initial load.
						pageSum = page_jsonObject.getInt("pageSum");
						String list_str = page_jsonObject.getString("list");
						Gson gson = new Gson();
						objectList = gson.fromJson(list_str,
								new TypeToken<List<Mall>>() {
								}.getType());
						
						// 传回信息
						System.out.println("objectList="+objectList.size());
						msg.what = ACTIVITY_INIT;
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a null or unparsable reply, shows the network error
					// text in norecord. This also happens for a superseded thread.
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
	 * Shows the malls two per row; row position p covers list indexes 2p and 2p + 1.
	 */
	public class Lv_ListAdapter extends BaseAdapter {
		protected Context context;
		Intent intent = null;
		protected LayoutInflater inflater;
		protected List<Mall> list = new ArrayList<Mall>();

		public Lv_ListAdapter(Context context, List<Mall> items) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			// Keeps the given list itself rather than a copy, so addList also changes the caller's
			// list.
			this.list = items;

		}

		public void addList(List<Mall> list) {
			this.list.addAll(list);
		}

		public int getCount() {
			// Rounds up: 5 malls give 3 rows and 4 give 2.
			return list.size()%2 >0 ? list.size()/2+1 : list.size()/2;
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup parent) {

			// Any drawn row means there is data, so the empty-state text is hidden.
			norecord.setVisibility(View.GONE);
			ViewHolder vh;
			if (view == null) {
				view = inflater.inflate(R.layout.mall_list_item, null);
				vh = new ViewHolder();
				vh.tv1 = view.findViewById(R.id.mitem1);
				vh.tv2 = view.findViewById(R.id.mitem2);
				view.setTag(vh);

			} else {
				vh = (ViewHolder) view.getTag();
			}
			
			int q;
			// q is how many malls this row holds: rest counts the malls from index 2 * position
			// onward, capped at 2. With 5 malls, row 2 gives rest 1 and q 1.
			int rest = list.size()-position*2;
			if (rest>=2) {
				q=2;
			}else {
				q=rest;
			}
			// With an even count every row is full. With an odd count, (size - 1) / 2 rows are
			// full and the last holds one mall; for 5 malls, rows 0 and 1 are full and row 2 shows
			// only index 4.
			if (list.size()%2==0) {
				Mall object1 = (Mall) list.get(position*2);
				TextView tv_name1 = (TextView) view.findViewById(R.id.tv_name1);
				tv_name1.setText(StringUtil.sub(object1.getName(), 8));
				TextView tv_score1 = (TextView) view.findViewById(R.id.tv_score1);
				tv_score1.setText(object1.getScore()+"积分");
				ImageView iv_img1 = (ImageView) view.findViewById(R.id.iv_img1);
				if (StringUtil.isNotNull(object1.getImg())) {
					Picasso.with(mallList.this)
							.load(getResources().getString(R.string.url)+object1.getImg())
							.into(iv_img1);
				}
				
				Mall object2 = (Mall) list.get(position*2+1);
				TextView tv_name2 = (TextView) view.findViewById(R.id.tv_name2);
				tv_name2.setText(StringUtil.sub(object2.getName(), 8));
				TextView tv_score2 = (TextView) view.findViewById(R.id.tv_score2);
				tv_score2.setText(object2.getScore()+"积分");
				ImageView iv_img2 = (ImageView) view.findViewById(R.id.iv_img2);
				if (StringUtil.isNotNull(object2.getImg())) {
					Picasso.with(mallList.this)
							.load(getResources().getString(R.string.url)+object2.getImg())
							.into(iv_img2);
				}
			}else{
				if ((list.size()-1)/2>position) {
					Mall object1 = (Mall) list.get(position*2);
					TextView tv_name1 = (TextView) view.findViewById(R.id.tv_name1);
					tv_name1.setText(StringUtil.sub(object1.getName(), 8));
					TextView tv_score1 = (TextView) view.findViewById(R.id.tv_score1);
					tv_score1.setText(object1.getScore()+"积分");
					ImageView iv_img1 = (ImageView) view.findViewById(R.id.iv_img1);
					if (StringUtil.isNotNull(object1.getImg())) {
						Picasso.with(mallList.this)
								.load(getResources().getString(R.string.url)+object1.getImg())
								.into(iv_img1);
					}
					
					Mall object2 = (Mall) list.get(position*2+1);
					TextView tv_name2 = (TextView) view.findViewById(R.id.tv_name2);
					tv_name2.setText(StringUtil.sub(object2.getName(), 8));
					TextView tv_score2 = (TextView) view.findViewById(R.id.tv_score2);
					tv_score2.setText(object2.getScore()+"积分");
					ImageView iv_img2 = (ImageView) view.findViewById(R.id.iv_img2);
					if (StringUtil.isNotNull(object2.getImg())) {
						Picasso.with(mallList.this)
								.load(getResources().getString(R.string.url)+object2.getImg())
								.into(iv_img2);
					}
				}else{
					Mall object1 = (Mall) list.get(position*2);
					TextView tv_name1 = (TextView) view.findViewById(R.id.tv_name1);
					tv_name1.setText(StringUtil.sub(object1.getName(), 8));
					TextView tv_score1 = (TextView) view.findViewById(R.id.tv_score1);
					tv_score1.setText(object1.getScore()+"积分");
					ImageView iv_img1 = (ImageView) view.findViewById(R.id.iv_img1);
					if (StringUtil.isNotNull(object1.getImg())) {
						Picasso.with(mallList.this)
								.load(getResources().getString(R.string.url)+object1.getImg())
								.into(iv_img1);
					}
				}
			}
			// This row's malls, used only to bind the click handlers. Each handler copies its Mall
			// into a field when created, so it opens mallInfo with that mall's id.
			List<Mall> itemList = list.subList(position*2,position*2+q );
			if (itemList.size()>0) {
				vh.tv1.setOnClickListener(new View.OnClickListener() {
					private Mall object = itemList.get(0);
					public void onClick(View v) {
						Intent intent = new Intent(mallList.this,
								mallInfo.class);
						intent.putExtra("id", object.getId());
						startActivity(intent);
					}

				});
				
				// A single-mall row hides the second cell with INVISIBLE, which keeps its space in
				// the row.
				if (itemList.size()>1) {
					vh.tv2.setVisibility(View.VISIBLE);
					vh.tv2.setOnClickListener(new View.OnClickListener() {
						private Mall object = itemList.get(1);
						public void onClick(View v) {
							Intent intent = new Intent(mallList.this,
									mallInfo.class);
							intent.putExtra("id", object.getId());
							startActivity(intent);
						}

					});
				}else {
					vh.tv2.setVisibility(View.INVISIBLE);
				}
			}
			
			return view;
		}
		/**
		 * Holds the two clickable cell containers of a row, looked up once per inflated view. The
		 * text and image views inside them are looked up again on each bind.
		 */
		public  class ViewHolder{
			public View tv1;
			public View tv2;
		}
	}
	
}
