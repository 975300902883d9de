/*
 * Shows one entry: its status, keywords, amount, time, head count, content page and the list of
 * users tied to it. onCreate reads "id" from the intent. If it is nonzero, it starts InitThread
 * and loads the content page with ?id= into the WebView. InitThread sends the stored credentials
 * and the id by GET, and Gson parses "object" into Push and "puList" into a PushUser list. Both
 * are stored in fields, and message 0 is then sent, so the handler fills the views and builds the
 * adapter on the UI thread. onPause sets the thread's stop flag.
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
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvator.R;
import com.ralvator.model.Push;
import com.ralvator.model.PushUser;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * push信息
 * 
 */
public class pushInfo extends BaseActivity implements View.OnClickListener {
	private Button bakbtn;
	private TextView tv_status; // 支付状态
	private TextView tv_keywords; // 关键字
	private TextView tv_money; // 金额
	private TextView tv_addtime; // 添加时间
	private TextView tv_number; // 抢红包人数
	private WebView tv_content = null;// 红包内容
	private ListView lv_list; // 红包列表
	private ListViewAdapter lv_ListAdapter;

	/**
	 * Static, so every instance of this activity shares the id and the loaded Push. Opening
	 * another entry overwrites them.
	 */
	private static Integer object_id = null; // 红包ID
	private static Push object = null; // Push
	private List<PushUser> userList = new ArrayList<PushUser>(); // 用户列表
	private InitThread initThread; // 线程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_info);

		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_keywords = (TextView) findViewById(R.id.tv_keywords);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_addtime = (TextView) findViewById(R.id.tv_addtime);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_content = (WebView) findViewById(R.id.tv_content);
		lv_list = (ListView) findViewById(R.id.lv_list);

		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives 0, which means nothing is loaded and the views keep their
			// layout defaults.
			object_id = intent.getIntExtra("id", 0);
			System.out.println("object_id=" + object_id);
			if (!object_id.equals(0)) {
				initThread = new InitThread();
				initThread.start();

				// 加载网页
				String url = getResources().getString(R.string.url_pcRedPushContent) + "?id=" + object_id;
				System.out.println("url=" + url);
				tv_content.loadUrl(url);
			}
		}

	}

	/**
	 * 一些监听操作事件处理
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// ------- 点击返回 -----------
		case R.id.back_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		}

	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				System.out.println("主线程修改UI");
				// Status 0, 1 and 2 map to the three labels. Any other value leaves tv_status
				// unchanged.
				if (object.getStatus().equals(0)) {
					tv_status.setText("未支付");
				} else if (object.getStatus().equals(1)) {
					tv_status.setText("已支付");
				} else if (object.getStatus().equals(2)) {
					tv_status.setText("已结束");
				}

				tv_keywords.setText(object.getKeywords());
				tv_money.setText(object.getMoney() + "元");
				tv_addtime.setText(object.getAddtime());
				tv_number.setText(object.getNumber() + "人");

				// With an empty or missing user list, no adapter is set and the ListView stays
				// empty.
				if (userList != null && userList.size() > 0) {
					lv_ListAdapter = new ListViewAdapter(pushInfo.this, userList);
					lv_list.setAdapter(lv_ListAdapter);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onResume() {
		System.out.println("userInfoActivity 初始化完毕");
		super.onResume();
	}

	/**
	 * close() only sets the flag. A request already in flight still finishes and may still send
	 * message 0.
	 */
	protected void onPause() {
		super.onPause();
		System.out.println("userInfoActivity 结束 关闭线程");
		// 没有红包ID时线程未创建
		if (initThread != null) {
			initThread.close();
		}
	}

	// ------------ 初始化 -----------------
	private class InitThread extends Thread {
		private boolean stop = false;

		@Override
		public void run() {
			super.run();
			// The body runs once, because close() is called at its end.
			while (stop == false) {
				// 获取保存在本地用户信息
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);
				System.out.println("sp_user_token_value=" + sp_user_token_value);
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);

				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}

				params.put("id", object_id);

				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pushInfo), params);
				System.out.println("jsonData=" + jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					if (jsonObject.getString("result").equals("ok")) {
						Message msg = new Message();
						String object_Str = jsonObject.getString("object");
						Gson gson = new Gson();

						// Both fields are assigned before sendMessage, so the handler reads the
						// values just parsed.
						object = gson.fromJson(object_Str, Push.class);

						String list_str = jsonObject.getString("puList"); // 列表内容
						userList = gson.fromJson(list_str, new TypeToken<List<PushUser>>() {
						}.getType());
						System.out.println("userList=" + userList.size());

						msg.what = 0;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				close();
			}

		}

		public void close() {
			System.out.println("关闭线程 close()");
			this.stop = true;
		}
	}

	/**
	 * Left empty; views are looked up in onCreate instead.
	 */
	@Override
	protected void findViewById() {

	}

	/**
	 * Left empty; view setup happens in onCreate.
	 */
	@Override
	protected void initView() {

	}

	// -------------- 内容列表适配器 ------------------
	public class ListViewAdapter extends BaseAdapter {
		Context context; // 上下文
		LayoutInflater inflater; // LayoutInflater
		List<PushUser> list = new ArrayList<PushUser>();
		int totalHeight = 0; // 总高度

		/**
		 * Sets the ListView to a fixed height that fits every row, from the measured height of one
		 * unconstrained row. For example, 3 rows of 60px with a 2px divider give 3*60 + 2*2 =
		 * 184px. Every row is assumed to be as tall as the first one measured.
		 */
		public ListViewAdapter(Context context, List<PushUser> list) {
			// 初始化状态
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);

			// 设置LisetView高度
			if (list != null && list.size() > 0) {
				View itemView = inflater.inflate(R.layout.push_info_item, null);
				itemView.measure(0, 0);
				int height = itemView.getMeasuredHeight(); // 单项高度
				totalHeight = list.size() * height;
				ViewGroup.LayoutParams params = lv_list.getLayoutParams();
				params.height = totalHeight + (lv_list.getDividerHeight() * (list.size() - 1));
				lv_list.setLayoutParams(params);
			}
		}

		/** 添加列表项 */
		public void addList(List<PushUser> list) {
			// Appends to the backing list. The height fixed in the constructor is not recomputed.
			this.list.addAll(list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the PushUser at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			final PushUser object = list.get(position); // 记录中得到对象实例
			// Recycled rows are reused, so every field below must be set again for the new
			// position.
			if (view == null) {
				view = inflater.inflate(R.layout.push_info_item, null);
			}

			TextView tv_index = (TextView) view.findViewById(R.id.tv_index);// 序号
			tv_index.setText((position + 1) + "");

			TextView tv_title = (TextView) view.findViewById(R.id.tv_title); // 用户名
			tv_title.setText(object.getUsername());

			TextView tv_result = (TextView) view.findViewById(R.id.tv_result);// 结果
			// tv_result is set only for results 0, 1 and 2. Otherwise a recycled row keeps its
			// earlier text.
			if (StringUtil.isNotNull(object.getResult())) {
				if (object.getResult().equals(0)) {
					tv_result.setText("未查看");
				} else if (object.getResult().equals(1)) {
					tv_result.setText("已查看");
				} else if (object.getResult().equals(2)) {
					tv_result.setText("已退还");
				}
			}

			RelativeLayout lay_title = (RelativeLayout) view.findViewById(R.id.lay_title);
			// The position is stored on the view, so the click handler looks up the entry for the
			// row as it is bound now, not a captured one.
			lay_title.setTag(position);
			lay_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int index = (Integer) view.getTag();
					PushUser object = list.get(index);

					// 启动详情Activity

					Intent intent = new Intent(pushInfo.this, pushUserInfo.class);
					// Opens the user's detail page, passing the user id under "id".
					intent.putExtra("id", object.getUserId());
					startActivity(intent);

				}
			});

			return view;
		}
	}

}
