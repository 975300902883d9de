/*
 * Shows one question (its type, name and up to five options) with the list of answers for it,
 * fetched for the id in the launching Intent. onCreate binds the views and, for a nonzero id,
 * starts InitThread. InitThread reads the stored credentials, sends a GET request with them and
 * the id, and parses the JSON reply with Gson into object and objectList. It then posts
 * ACTIVITY_INIT to handler, which fills the text views and attaches the answer adapter on the main
 * thread. onPause sets the thread's stop flag, and the back button finishes the screen with a
 * slide-out animation.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvator.R;
import com.ralvator.model.Answer;
import com.ralvator.model.Problem;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class redQuestionAnswer extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_stype = null;
	private TextView tv_name = null;
	private TextView tv_option1 = null;
	private TextView tv_option2 = null;
	private TextView tv_option3 = null;
	private TextView tv_option4 = null;
	private TextView tv_option5 = null;

	/**
	 * Static, so every instance of this activity shares it; the worker thread assigns it before
	 * posting the message that makes the handler read it.
	 */
	private static Problem object = null;
	/**
	 * The worker thread replaces this with the parsed list. If that list is empty, the handler
	 * attaches no adapter and the list view stays blank.
	 */
	private List<Answer> objectList = new ArrayList<Answer>();
	private InitThread initThread = null;
	/**
	 * Holds 0 when the Intent has no "id" extra, because 0 is the default given to getIntExtra.
	 */
	private static Integer object_id = null;
	private Button bakbtn;
	private Lv_ListAdapter lv_ListAdapter;
	public ListView lv_list;
	/**
	 * Message code the worker thread posts once the reply has parsed with result "ok".
	 */
	public static final int ACTIVITY_INIT = 0;

	/**
	 * Made while the activity is constructed, so it handles messages on the main thread, where
	 * views may be changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTIVITY_INIT:
				System.out.println("主线程修改UI");
				tv_stype = (TextView) findViewById(R.id.tv_stype);
				tv_name = (TextView) findViewById(R.id.tv_name);
				tv_option1 = (TextView) findViewById(R.id.tv_option1);
				tv_option2 = (TextView) findViewById(R.id.tv_option2);
				tv_option3 = (TextView) findViewById(R.id.tv_option3);
				tv_option4 = (TextView) findViewById(R.id.tv_option4);
				tv_option5 = (TextView) findViewById(R.id.tv_option5);
				
				// A stype of 1 sets the single-choice label and 2 sets the multiple-choice label;
				// any other value leaves the layout's text.
				if (StringUtil.isNotNull(object.getStype())) {
					if(object.getStype().equals(1)) {
						tv_stype.setText("单选");
					} else if(object.getStype().equals(2)) {
						tv_stype.setText("多选");
					}
				}
				tv_name.setText(object.getName());
				tv_option1.setText(object.getOption1());
				tv_option2.setText(object.getOption2());
				tv_option3.setText(object.getOption3());
				tv_option4.setText(object.getOption4());
				tv_option5.setText(object.getOption5());
				
				// The adapter keeps a reference to objectList itself rather than a copy.
				if (objectList != null && objectList.size() > 0) {
					lv_ListAdapter = new Lv_ListAdapter(
							redQuestionAnswer.this, objectList);
					lv_list.setAdapter(lv_ListAdapter);
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_question_answer);
		tv_stype = (TextView) findViewById(R.id.tv_stype);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_option1 = (TextView) findViewById(R.id.tv_option1);
		tv_option2 = (TextView) findViewById(R.id.tv_option2);
		tv_option3 = (TextView) findViewById(R.id.tv_option3);
		tv_option4 = (TextView) findViewById(R.id.tv_option4);
		tv_option5 = (TextView) findViewById(R.id.tv_option5);
		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		lv_list = (ListView) findViewById(R.id.lv_list);

		Intent intent = this.getIntent();
		if (intent != null) {
			object_id = intent.getIntExtra("id", 0);
			System.out.println("object_id=" + object_id);
			// With id 0 no request runs, and the screen keeps its layout defaults.
			if (!object_id.equals(0)) {
				initThread = new InitThread();
				initThread.start();
			}
		}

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
		case R.id.back_btn:
			this.finish();
			// A 0 enter animation means only the slide-out animation plays for this screen.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the network request and JSON parsing off the main thread, then hands the results to
	 * handler.
	 */
	private class InitThread extends Thread {
		private boolean stop = false;

		public void run() {
			super.run();
			// The body always ends in close(), so the loop makes a single pass.
			while (!stop) {
				SharedPreferences userSP = redQuestionAnswer.this
						.getSharedPreferences("user", Context.MODE_PRIVATE);
				// A user who has not been stored yields 0 ids and an empty token value, which are
				// still sent.
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id",
						0);
				String sp_user_token_value = userSP.getString(
						"user_token_value", "");

				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);
				System.out.println("sp_user_token_value=***");

				Token token = new Token(sp_user_token_id, sp_user_id,
						null, sp_user_token_value);

				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// The question id taken from the Intent in onCreate.
				params.put("id", object_id);
				String jsonData = HttpUtils.submitGet(getResources()
						.getString(R.string.url_user_redQuestionAnswer),
						params);
				System.out.println("jsonData=" + jsonData);
				try {
					// The reply must be a JSON object with "result", "object" and "list". Any
					// other result posts nothing, and parse errors are caught and printed, so in
					// both cases the screen stays unchanged.
					JSONObject jsonObject = new JSONObject(jsonData);
					if (jsonObject.getString("result").equals("ok")) {
						Message msg = new Message();
						String object_Str = jsonObject
								.getString("object");
						//取得gson对象
						Gson gson = new Gson();
						// Both fields are assigned before sendMessage, so the handler reads the
						// new values.
						object = gson.fromJson(object_Str,
								Problem.class);
						String list_str = jsonObject.getString("list");
						System.out.println("list_str=" + list_str);
						objectList = gson.fromJson(list_str,
								new TypeToken<List<Answer>>() {
								}.getType());

						msg.what = ACTIVITY_INIT;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether the request succeeded, was refused or threw inside the try block.
				close();
			}

		}

		/**
		 * Only sets the flag that the loop checks at its top; it does not interrupt a request
		 * already in progress.
		 */
		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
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
		// the thread is only started when an id was passed in
		if (initThread != null) {
			// A request already in progress still finishes and may still post its message to the
			// handler.
			initThread.close();
		}
	}

	/**
	 * Turns each Answer into one row showing the user name, the chosen answer and the time it was
	 * added.
	 */
	private class Lv_ListAdapter extends BaseAdapter {
		List<Answer> list = new ArrayList<Answer>();
		Context context;
		LayoutInflater inflater;

		public Lv_ListAdapter(Context context, List<Answer> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Appends to the same list object given to the constructor.
		 */
		public void addList(List<Answer> list) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Answer object = list.get(position);
			// Inflates a new row only when there is no recycled view to reuse; a recycled row has
			// all three fields overwritten below.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.red_question_answer_item, null);
			}
			
			TextView tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			tv_username.setText(object.getUserName());
			
			TextView tv_answer = (TextView) convertView
					.findViewById(R.id.tv_answer);
			// Puts a fixed label in front of the answer value.
			tv_answer.setText("选择了 "+object.getAnswer());
			
			TextView tv_addTime = (TextView) convertView
					.findViewById(R.id.tv_addTime);
			tv_addTime.setText(object.getAddTime());

			return convertView;
		}
	}
}
