/*
 * Loads a list of tasks from the server for the user saved in preferences and shows it in a
 * ListView. onCreate binds the views and starts InitThread, which reads the saved user id and
 * token from the "user" preferences, sends them as GET parameters to the receive-list URL and
 * parses the "taskList" array with Gson into objectList. The worker then posts ACTIVITY_INIT to
 * handler, which on the main thread shows the count and attaches Lv_ListAdapter. Each row shows a
 * one-character label for its table name, and two of those table names open a detail screen. Back
 * must be pressed twice within a second to leave, and the header link goes to login or to another
 * list depending on AppContext.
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
import com.ralvator.model.Token;
import com.ralvator.model.redTask;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen activity; objectList is replaced wholesale by InitThread and read by the handler, and the
 * adapter keeps a reference to that same list.
 */
public class userReceiveList extends BaseActivity implements View.OnClickListener {
	
	public static final int ACTIVITY_INIT = 0;
	public static final int ACTIVITY_PAGING = 1;
	
	private InitThread initThread;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	private long mExitTime;
	private int lastVisibleIndex;
	private TextView tv_size;
	private TextView tv_removeList;
	public ListView lv_list;
	private Lv_ListAdapter lv_ListAdapter;
	private TextView norecord;
	private List<redTask> objectList =new ArrayList<redTask>();
	private LinearLayout open_rcvbtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_receive_list);
		
		tv_removeList=(TextView) findViewById(R.id.tv_removeList);
		tv_removeList.setOnClickListener(this);
		
		norecord=(TextView) findViewById(R.id.norecord);
		tv_size=(TextView) findViewById(R.id.tv_size);
		lv_list=(ListView) findViewById(R.id.lv_list);
		
		// The network call runs off the main thread, and its result comes back through handler.
		initThread = new InitThread();
		initThread.start();
	}
	
	/**
	 * Views are looked up directly in onCreate, so this hook and initView do nothing here.
	 */
	@Override
	protected void findViewById() {

	}

	@Override
	protected void initView() {

	}
	
	// 定义Handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 初始化页面
			case ACTIVITY_INIT:
				// If the server sent no rows, no adapter is attached and norecord keeps whatever
				// text the layout gives it.
				if(objectList!=null && objectList.size()>0){
					
					// Shows the row count followed by a unit suffix, so 7 rows show "7" plus the
					// suffix.
					tv_size.setText(objectList.size()+"个");
					
					// Each ACTIVITY_INIT builds a new adapter around objectList itself.
					lv_ListAdapter = new Lv_ListAdapter(userReceiveList.this,objectList);
					lv_list.setAdapter(lv_ListAdapter);
				}

				break;
			}
			super.handleMessage(msg);
		}
	};
	
		// 建立子线程InitThread,初始化页面数据
		private class InitThread extends Thread {
			private boolean stop = false; // 控制线程start与stop
		
			@Override
			public void run() {
				super.run();
				// The body runs once: close() at its end sets stop, so the loop exits after a
				// single request whether it succeeded or failed.
				while (!stop) {
					// 从sp中获取token
					SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
					// Missing keys fall back to 0 and an empty token value, and the request is
					// still sent.
					Integer sp_user_id =userSP.getInt("user_id", 0);
					Integer sp_user_token_id =userSP.getInt("user_token_id", 0);
					String sp_user_token_value =userSP.getString("user_token_value", "");
					System.out.println("sp_user_id="+sp_user_id);
					System.out.println("sp_user_token_id="+sp_user_token_id);
					
					Token token=new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
					// get方式提交数据
					Map<String, Object> params = new HashMap<String, Object>();
					if(token!=null){
						params.put("user_id", token.getUserid());
						params.put("token_id", token.getId());
						params.put("token_value", token.getToken());
					}
					
					String jsonData = HttpUtils.submitGet(
							getResources().getString(R.string.url_user_receiveRed),params);
					System.out.println("jsonData=" + jsonData);
				
					// 解析获取的json
					try {
						JSONObject jsonObject;
						jsonObject = new JSONObject(jsonData);
						String result = jsonObject.getString("result");
						// Any result other than "ok" sends no message and shows no error, so the
						// screen stays as laid out.
						if(result.equals("ok")){
							Message msg = new Message(); // 这是发给主线程的信息
							Bundle data = new Bundle(); // 这是发给主线程的数据包
							// 初始化页面成功，取出数据并且发送
							String list_str = jsonObject.getString("taskList");
							// 解析json获取类队列
							Gson gson=new Gson();
							// objectList is assigned before the message is sent, so the handler
							// reads the new list.
							objectList = gson.fromJson(list_str, new TypeToken<List<redTask>>() {}.getType());
							System.out.println("objectList="+objectList.size());

							msg.what = ACTIVITY_INIT; // 设置本次消息what数值
							// 发送data数据
							msg.setData(data);
							// 发送消息来更新主线程的UI
							handler.sendMessage(msg);
							
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Views may only be changed on the main thread, so the failure text is
						// posted there; a response that cannot be parsed or lacks a field also
						// lands here.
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
				this.stop = true;
			}
		}
		
		// 获取Adapter
		private class Lv_ListAdapter extends BaseAdapter {
			List<redTask> list = new ArrayList<redTask>();
			Context context;
			LayoutInflater inflater;

			public Lv_ListAdapter(Context context, List<redTask> taskList) {
				this.context = context;
				this.list = taskList;
				inflater = LayoutInflater.from(this.context);
			}

			public void addList(List<redTask> list) {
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
			public View getView(final int position, View view, ViewGroup parent) {
				// Drawing any row hides the empty-state text.
				norecord.setVisibility(View.GONE);
				// 使用Adapter模式加载listView内容
				redTask object = list.get(position);
				// Recycled row views are reused, and only a missing one is inflated.
				if (view == null) {
					view = inflater.inflate(R.layout.user_receive_list_item, null);
				}
				TextView tv_username = (TextView) view
						.findViewById(R.id.tv_username);
				tv_username.setText(object.getUsername());
				
				TextView tv_keywords = (TextView) view
						.findViewById(R.id.tv_keywords);
				tv_keywords.setText("  "+object.getKeywords());
				
				TextView tv_tableName = (TextView) view
						.findViewById(R.id.tv_tableName);
				// Each known table name maps to a one-character label; an empty or unknown name
				// sets no label.
				if(StringUtil.isNotNull(object.getTableName())){
					String tableName=object.getTableName();
					if(tableName.equals("sy_red_cash")){
						tv_tableName.setText("品");
					}else if(tableName.equals("sy_red_entity")){
						tv_tableName.setText("产");
					}else if(tableName.equals("sy_red_score")){
						tv_tableName.setText("分");
					}else if(tableName.equals("sy_red_question")){
						tv_tableName.setText("问");
					}else if(tableName.equals("sy_red_msg")){
						tv_tableName.setText("信");
					}else if(tableName.equals("sy_red_push_score")){
						tv_tableName.setText("推");
					}else if(tableName.equals("sy_red_push")){
						tv_tableName.setText("精");
					}
				}
				
				
				TextView tv_addTime = (TextView) view
						.findViewById(R.id.tv_addTime);
				// Keeps the first 19 characters of the stored time text; a value shorter than that
				// makes substring throw.
				tv_addTime.setText(object.getAddTime().substring(0, 19 ));
				
				final Button bt_record = (Button) view.findViewById(R.id.bt_record);
				
				// Tapping anywhere in the row block forwards to the record button, so both paths
				// run the same click handler.
				open_rcvbtn = (LinearLayout) view.findViewById(R.id.open_rcvbtn);
				open_rcvbtn.setClickable(true);
				open_rcvbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bt_record.performClick();
						System.out.println("点击大模块===========");
					}
				});
				
				// The position is stored in the tag each time the view is bound, so a recycled
				// view looks up the row it currently shows.
				bt_record.setTag(position);
				bt_record.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int index=(Integer) v.getTag();
						redTask object=list.get(index);
						if(StringUtil.isNotNull(object.getTableName())){
							String tableName=object.getTableName();
							// Only sy_red_msg and sy_red_push open a detail screen, passing the
							// row's object id as "id"; the other listed names do nothing on click.
							if(tableName.equals("sy_red_cash")){
								
							}else if(tableName.equals("sy_red_entity")){
								
							}else if(tableName.equals("sy_red_score")){
								
							}else if(tableName.equals("sy_red_question")){
							}else if(tableName.equals("sy_red_msg")){
								Intent intent=new Intent(userReceiveList.this,pcRedMsg.class);
								intent.putExtra("id", object.getObject_id());
								startActivity(intent);
							}else if(tableName.equals("sy_red_push_score")){
							}else if(tableName.equals("sy_red_push")){
								Intent intent=new Intent(userReceiveList.this,pcRedPush.class);
								intent.putExtra("id", object.getObject_id());
								startActivity(intent);
							}
						}
					}
				});
				
				return view;
			}
		}
		
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean b;
			// Only the first event of a back press goes to exit(); repeats from holding the key,
			// and all other keys, get the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				exit();
				b = true;
			} else {
				b = super.onKeyDown(keyCode, event);
			}
			return b;
		}

		public void exit() {
			// Two presses within 1000 ms leave: a press at t shows the toast and stores t, a press
			// at t+600 finds 600 not above 1000 and ends the app, and a press at t+1500 shows the
			// toast again.
			if ((System.currentTimeMillis() - mExitTime) > 1000) {
				Toast.makeText(this, "再返回一次将退出溦溦红包", Toast.LENGTH_SHORT)
						.show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				// finish() closes this screen, and System.exit then ends the whole process.
				System.exit(0);
			}
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tv_removeList:
				// 未登录进入登录页面
				if (AppContext.getLoginUser() == null) {
					Intent intent = new Intent(userReceiveList.this,
							userLogin.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(userReceiveList.this,
							userRemoveList.class);
					startActivity(intent);
				}
				break;
			}
		}
}
