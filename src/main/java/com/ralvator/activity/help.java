/*
 * Shows a help screen whose service phone number and list of articles come from one GET request
 * made on a worker thread at startup. InitThread parses the reply, stores the articles in infoList
 * and the phone number in a message Bundle, then signals handler. Handler fills the phone label
 * and attaches ListViewAdapter on the main thread. The adapter sizes the list to fit every row and
 * opens helpInfo for a tapped article, while the phone row dials the number shown.
 */
package com.ralvator.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.ralvator.model.Info;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 帮助
 */
public class help extends SwipeBackActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * This is the message code of the single message InitThread sends to handler.
	 */
	public static final int ACTIVITY_INIT = 0; // 启动初始化工作
	private Button bakbtn;
	private RelativeLayout lay_help_opinion, lay_help_webTel;
	private TextView tv_help_webTel;
	/**
	 * InitThread replaces this list outright with the parsed one, and handler reads it only after
	 * ACTIVITY_INIT arrives, which is sent after the assignment.
	 */
	private List<Info> infoList = new ArrayList<Info>();
	public ListView lv_list;
	private InitThread initThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		lay_help_opinion = (RelativeLayout) findViewById(R.id.lay_help_opinion);
		lay_help_opinion.setOnClickListener(this);
		lay_help_webTel = (RelativeLayout) findViewById(R.id.lay_help_webTel);
		lay_help_webTel.setOnClickListener(this);
		tv_help_webTel = (TextView) findViewById(R.id.tv_help_webTel);

		// ===============================start返回按钮监听
		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		lv_list = (ListView) findViewById(R.id.lv_help);
		// =================================启动线程加载数据
		initThread = new InitThread();
		initThread.start();

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case ACTIVITY_INIT:
				System.out.println("主线程修改UI");
				String webTel = bundle.getString("webTel");
				System.out.println("webTel=" + webTel);
				tv_help_webTel.setText(webTel);
				// When the list is empty, the ListView gets no adapter and the screen shows only
				// the phone row.
				if (infoList != null && infoList.size() > 0) {
					lv_list.setAdapter(new ListViewAdapter(help.this, infoList));
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 页面开启初始化加载线程
	 * 
	 * 
	 */
	private class InitThread extends Thread {

		/**
		 * close() sets this after the first pass, and every exception in the body is caught, so
		 * each thread makes exactly one request.
		 */
		private boolean stop = false;

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			super.run();
			while (!stop) {
				/* 下载资源 */
				// 请求参数模型
				Map<String, Object> params = new HashMap<String, Object>();
				// The params map is empty, so this fetches the help list URL with no query data.
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_helpList),
						params);
				System.out.println("jsonData=" + jsonData);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");

					if (result.equals("ok")) {

						Message msg = new Message();
						Bundle data = new Bundle();

						String config_str = jsonObject.getString("config");
						JSONObject cobj = new JSONObject(config_str);
						data.putString("webTel", cobj.getString("webTel"));

						String infos_str = jsonObject.getString("list");
						System.out.println("infos=" + infos_str);
						Gson gson = new Gson();
						// TypeToken supplies the generic List<Info> type that Gson needs, because
						// List.class alone would lose the element type.
						infoList = gson.fromJson(infos_str, new TypeToken<List<Info>>() {
						}.getType());
						System.out.println("infoList=" + infoList.size());

						msg.what = ACTIVITY_INIT;
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				/* 暂停线程 */
				close();
			}
		}

		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch event to the view's normal handling.
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back_btn: // 返回按钮
			help.this.finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;

		case R.id.lay_help_opinion:// 意见反馈
			intent = new Intent(help.this, helpOpinion.class);
			startActivity(intent);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;

		case R.id.lay_help_webTel:// 打客服电话
			// The number is whatever the label shows, so it is still the layout text if the
			// request has not finished yet.
			String number = tv_help_webTel.getText().toString();
			Intent intent2 = new Intent();
			// 直接拨打电话
			intent2.setAction(Intent.ACTION_CALL);
			// 需要拨打的号码
			intent2.setData(Uri.parse("tel:" + number));
			// ACTION_CALL dials at once instead of opening the dialer, and Android requires the
			// CALL_PHONE permission for it.
			startActivity(intent2);
			break;
		}
	}

	public class ListViewAdapter extends BaseAdapter {
		List<Info> list = new ArrayList<Info>();
		Context context;
		LayoutInflater inflater;
		int totalHeight = 0;

		public ListViewAdapter(Context context, List<Info> list) {
			super();
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
			// One row is inflated and measured with unspecified specs to get a single row height,
			// and every row is assumed to be that tall.
			if (list != null && list.size() > 0) {
				View listItem = inflater.inflate(R.layout.help_item, null);
				listItem.measure(0, 0);
				int ih = listItem.getMeasuredHeight();
				totalHeight = list.size() * ih;
				// 根据listview显示个数修改listview高度
				android.view.ViewGroup.LayoutParams params = lv_list.getLayoutParams();
				// Example: 4 rows of 120 px with a 2 px divider give 480 + 2 × 3 = 486 px, so the
				// ListView is tall enough to show all rows without scrolling itself.
				params.height = totalHeight + (lv_list.getDividerHeight() * (list.size() - 1));
				lv_list.setLayoutParams(params);
			}
		}

		public void addList(List<Info> infoList) {
			// list is the very list passed to the constructor, so this also grows the caller's
			// list, which here is infoList.
			list.addAll(infoList);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the Info, and callers go through list directly, as
			// the click listener below does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Info object = list.get(position);

			// Recycled row views are reused and only their title and click data are refreshed.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.help_item, null);
			}
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			tv_title.setText(object.getTitle());

			RelativeLayout lay_title = (RelativeLayout) convertView.findViewById(R.id.lay_title);

			// The position is stored on the view so the shared listener shape can find its Info
			// when tapped, even after the view is recycled.
			lay_title.setTag(position);

			lay_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int index = (Integer) view.getTag();
					Info object = list.get(index);

					Intent intent = new Intent(help.this, helpInfo.class);

					intent.putExtra("id", object.getId());
					intent.putExtra("title", "" + object.getTitle());
					System.out.println("信息id==============" + object.getId());
					startActivity(intent);
				}
			});

			return convertView;
		}

	}
}
