/*
 * Shows the list of system notices. InitThread fetches them once on a background thread, stores
 * them in infoList and posts ACTIVITY_INIT, and the handler then attaches a ListViewAdapter on the
 * UI thread. The adapter sizes the ListView to fit every row, and tapping a title opens noticeInfo
 * with that notice's id and title.
 */
package com.ralvator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvator.R;
import com.ralvator.model.InfoAnd;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 红包系统公告界面
 */
public class notice extends SwipeBackActivity implements View.OnClickListener,
		View.OnTouchListener {
	private Button bakbtn;
	private InitThread initThread;
	/**
	 * Replaced by the fetched list. The handler builds an adapter only when this list is
	 * non-empty, so an empty reply leaves norecord in place.
	 */
	private List<InfoAnd> infoList = new ArrayList<InfoAnd>();
	public ListView lv_list;
	private TextView norecord;// 无记录
	public static final int ACTIVITY_INIT = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			msg.getData();
			switch (msg.what) {
			case ACTIVITY_INIT:
				System.out.println("主线程修改UI");
				if (infoList != null && infoList.size() > 0) {
					lv_list.setAdapter(new ListViewAdapter(notice.this, infoList));
				}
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
		setContentView(R.layout.notice);

		bakbtn = (Button) this.findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		norecord = (TextView) findViewById(R.id.norecord);

		lv_list = (ListView) findViewById(R.id.lv_list);

		initThread = new InitThread();
		initThread.start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			// Back leaves with the slide-out-to-right animation instead of the default transition.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events to normal handling.
		return false;
	}

	private class InitThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			// close() at the end of the first pass sets stop, so the request is made once, with no
			// parameters.
			while (!stop) {
				// 查询数据
				Map<String, Object> params = new HashMap<String, Object>();
				String jsonData = HttpUtils.submitGet(getResources().getString(
						R.string.url_noticeList), params);
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");

					if (result.equals("ok")) {
						// 获取Message
						Message msg = new Message();
						Bundle data = new Bundle();

						String infos_str = jsonObject.getString("list");
						Gson gson = new Gson();
						infoList = gson.fromJson(infos_str,
								new TypeToken<List<InfoAnd>>() {
								}.getType());
						msg.what = ACTIVITY_INIT;
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any failure, including a null or unparsable reply, shows the network error
					// text in norecord.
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

		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}

	public class ListViewAdapter extends BaseAdapter {

		Context context;
		int totalHeight = 0;
		List<InfoAnd> list = new ArrayList<InfoAnd>();
		LayoutInflater inflater;

		public ListViewAdapter(Context context, List<InfoAnd> list) {
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			// Measures one notice_item unconstrained, then sets the ListView height to rows times
			// that height plus the dividers between rows. For example, 3 rows of 60 px with a 2 px
			// divider give 180 + 4 = 184 px, so the list is as tall as all its rows. This assumes
			// every row has the same height.
			if (list != null && list.size() > 0) {
				View listItem = inflater.inflate(R.layout.notice_item,
						null);
				listItem.measure(0, 0);
				int totalHeight = listItem.getMeasuredHeight();
				this.totalHeight = list.size()* totalHeight;
				ViewGroup.LayoutParams params = lv_list.getLayoutParams();
				params.height = this.totalHeight +
						 lv_list.getDividerHeight() * (list.size() - 1);
				lv_list.setLayoutParams(params);
			}
		}

		public void addList(List<InfoAnd> list) {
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

		public View getView(final int position, View listItem, ViewGroup parent) {
			// A drawn row means notices exist, so the empty-state text is hidden.
			norecord.setVisibility(View.GONE);
			InfoAnd object = (InfoAnd) list.get(position);
			if (listItem == null) {
				listItem = inflater.inflate(R.layout.notice_item, null);
			}
			TextView tv_title = (TextView) listItem.findViewById(R.id.tv_title);
			tv_title.setText(object.getTitle());
			RelativeLayout lay_title = (RelativeLayout) listItem.findViewById(R.id.lay_title);
			// The position travels in the tag, so the click handler reads back the right notice
			// when the title bar is tapped.
			lay_title.setTag(position);
			lay_title.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					InfoAnd object = (InfoAnd) list.get((Integer) v.getTag());
					Intent intent = new Intent(notice.this, noticeInfo.class);
					intent.putExtra("id", object.getId());
					intent.putExtra("title", object.getTitle());
					startActivity(intent);
				}
			});
			return listItem;
		}

	}
}
