/*
 * Shows one questionnaire fetched from the server by the id passed in the launching Intent, lists
 * its problems with per-option answer counts, and lets the user end the questionnaire. onCreate
 * starts InitThread, which reads the saved login token from the "user" preferences, sends a GET
 * request, parses the reply with Gson into the static object and objectList, and posts
 * ACTIVITY_INIT to handler. On the UI thread, handler fills the views and attaches Lv_ListAdapter
 * over objectList. PagingThread and DeleteThread follow the same token-plus-GET pattern, for
 * further pages and for ending the questionnaire.
 */
package com.ralvator.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvator.R;
import com.ralvator.model.Problem;
import com.ralvator.model.Question;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class redQuestionInfo extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so the id, questionnaire, totals and page number belong to the class and are shared
	 * by every instance of this activity.
	 */
	private static Integer object_id = null;
	private static Question object;
	/**
	 * Only read in the shown code, by the scroll listener, so it stays at its starting 0.
	 */
	private static Integer totals = 0;
	private static Integer pageNo = 0;

	private TextView tv_name = null;
	private TextView tv_content = null;
	private TextView tv_startTime = null;
	private TextView tv_addTime = null;
	private TextView tv_question = null;
	private TextView tv_result = null;
	private TextView tv_money = null;
	private TextView tv_money_remain = null;
	private TextView tv_number = null;
	private TextView tv_number_remain = null;
	
	private TextView tv_endQuestion;

	public ListView lv_list;
	private View footerView;
	private Lv_ListAdapter lv_ListAdapter;
	private List<Problem> objectList = new ArrayList<Problem>();
	/**
	 * Position of the last row on screen, written by onScroll and compared in
	 * onScrollStateChanged.
	 */
	private int lastVisibleIndex;

	private InitThread initThread;
	private DeleteThread deleteThread;

	public static final int ACTIVITY_INIT = 0;
	public static final int ACTIVITY_PAGING_OK = 1;
	/**
	 * Message codes that the worker threads send to handler; each case below handles one.
	 */
	public static final int ACTIVITY_PAGING_NO = 999;

	private Button bakbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_question_info);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_addTime = (TextView) findViewById(R.id.tv_addTime);
		tv_question = (TextView) findViewById(R.id.tv_question);
		tv_number = (TextView) findViewById(R.id.tv_number);

		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money_remain = (TextView) findViewById(R.id.tv_money_remain);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_number_remain = (TextView) findViewById(R.id.tv_number_remain);
		
		tv_endQuestion = (TextView)findViewById(R.id.tv_endQuestion);
		tv_endQuestion.setClickable(true);
		tv_endQuestion.setOnClickListener(this);

		lv_list = (ListView) findViewById(R.id.lv_list);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.tool_paging_loading, null);
		// The footer is added before any adapter is set, and handler removes it again once the
		// first list is shown.
		lv_list.addFooterView(footerView); // @ 添加新Footer

		bakbtn = (Button) findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);

		// 获取传递过来的参数
		Intent intent = getIntent();
		// The Intent supplies "id"; a missing extra gives 0, and 0 means no request is started, so
		// every view keeps its layout text.
		if (intent != null) {
			object_id = intent.getIntExtra("id", 0);
			System.out.println("object_id=" + object_id);
			if (!object_id.equals(0)) {
				// 初始化
				initThread = new InitThread();
				initThread.start();
			}
		}
	}
	
	 //创建删除提示框
	 public void ShowConfirmdiog() 
	     {			
				// Confirming starts DeleteThread and then finishes this activity at once; the
				// thread goes on after finish(), and its result toast or redQuestionList launch
				// happens afterwards.
				new AlertDialog.Builder(this)
				.setTitle("确认结束该问卷？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteThread = new DeleteThread();
						deleteThread.start();
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
				
	     }
			

	@Override
	public void onClick(View v) {
		// The back button and tv_endQuestion both register this activity as their listener; other
		// ids fall through to default.
		switch (v.getId()) {
		
		case R.id.back_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
			
		case R.id.tv_endQuestion:
			ShowConfirmdiog();
			break;
		
		default:
			break;
		}
	}

	/**
	 * Built without an explicit Looper while the activity is created, so handleMessage runs on the
	 * main thread; the worker threads never touch views directly and post codes here instead.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTIVITY_INIT:
				System.out.println("主线程修改UI");
				// object and objectList were set by InitThread just before it posted
				// ACTIVITY_INIT, so this case depends on that order.
				tv_name.setText(object.getName());
				tv_content.setText(object.getContent());
				// Keeps the first 19 characters of startTime and addTime; a shorter string throws
				// StringIndexOutOfBoundsException on the UI thread.
				tv_startTime.setText(object.getStartTime().substring(0, 19));
				tv_addTime.setText(object.getAddTime().substring(0, 19));
				tv_question.setText(object.getQuestion() + "");
				
				tv_number.setText(object.getNumber() + "");
				
				// Result codes 0 to 5 map to incomplete, unpaid, preparing, in progress, ended and
				// closed; the first two use the orange color, in progress uses green, the rest
				// gray. Values outside 0 to 5 leave the text unchanged.
				if (StringUtil.isNotNull(object.getResult())) {
					if (object.getResult().equals(0)) {
						tv_result.setText("未完善");
						tv_result.setTextColor(0xfff77258);
					} else if (object.getResult().equals(1)) {
						tv_result.setText("未支付");
						tv_result.setTextColor(0xfff77258);
					} else if (object.getResult().equals(2)) {
						tv_result.setText("准备中");
						tv_result.setTextColor(0xff666666);
					} else if (object.getResult().equals(3)) {
						tv_result.setText("进行中");
						tv_result.setTextColor(0xff71d100);
					} else if (object.getResult().equals(4)) {
						tv_result.setText("已结束");
						tv_result.setTextColor(0xff666666);
					} else if (object.getResult().equals(5)) {
						tv_result.setText("已关闭");
						tv_result.setTextColor(0xff666666);
					}
				}
				
				tv_money.setText(object.getMoney() + "");
				tv_money_remain.setText(object.getMoney_remain() + "");
				
				tv_number.setText(object.getNumber() + "");
				tv_number_remain.setText(object.getNumber_remain() + "");

				// An empty or null problem list sets no adapter and no scroll listener, so a later
				// PagingThread is never started from here.
				if (objectList != null && objectList.size() > 0) {
					lv_ListAdapter = new Lv_ListAdapter(redQuestionInfo.this,
							objectList);
					lv_list.setAdapter(lv_ListAdapter);
					lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// Compares the adapter's row count with the last visible position; for
							// example, 10 rows with position 10 visible means the footer row is
							// showing.
							int itemLastIndex = lv_ListAdapter.getCount();
							if (lastVisibleIndex != totals) {
								// 如果拉到最后
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
										&& itemLastIndex == lastVisibleIndex) {
									// 加载更多功能的代码
									new PagingThread().start();
								}
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// For example, firstVisibleItem 3 and visibleItemCount 5 give a last
							// visible position of 3 + 5 - 1 = 7.
							lastVisibleIndex = firstVisibleItem
									+ visibleItemCount - 1;
							// The +1 counts the footer row that ListView includes in
							// totalItemCount.
							if (totalItemCount == totals + 1) {
								lv_list.removeFooterView(footerView); // @
																		// 移除底部视图
							}
						}
					});
					lv_list.removeFooterView(footerView); // @ 移除底部视图
				}

				break;

			case ACTIVITY_PAGING_OK:
				// PagingThread has already appended the new rows to the adapter's list; this only
				// tells the ListView to redraw them.
				lv_ListAdapter.notifyDataSetChanged();
				break;
			case ACTIVITY_PAGING_NO:
				// Sent when a page comes back with no problems; the footer is dropped so the
				// loading row no longer shows.
				Toast.makeText(redQuestionInfo.this, "没有更多记录了！",
						Toast.LENGTH_SHORT).show();
				lv_list.removeFooterView(footerView); // @ 移除底部视图
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onResume() {
		System.out.println("userInfoActivity 初始化完毕");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("userInfoActivity 结束 关闭线程");
		// close() only sets the stop flag; a request already in progress still finishes and may
		// still post ACTIVITY_INIT.
		if (initThread != null) {
			initThread.close();
		}
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initView() {

	}

	/**
	 * 初始化线程
	 * */
	private class InitThread extends Thread {

		/**
		 * Set by close(); the loop below checks it once per pass.
		 */
		private boolean stop = false;

		public void run() {

			super.run();
			// Every pass ends with close(), so the body runs once per start() unless stop was set
			// before the first check.
			while (!stop) {
				// Reads the stored login from the "user" preferences; missing keys give user id 0,
				// token id 0 and an empty token value.
				SharedPreferences userSP = getSharedPreferences("user",
						Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP
						.getString("user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);

				Token token = new Token(sp_user_token_id, sp_user_id, null,
						sp_user_token_value);
				// 请求参数
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// The same URL serves the first load and paging; this request sends no pageNo,
				// while PagingThread adds one.
				params.put("id", object_id);

				// 发送请求
				String jsonData = HttpUtils.submitGet(getResources().getString(
						R.string.url_user_redQuestionInfo), params);
				System.out.println("jsonData=" + jsonData);

				// A reply that is not JSON, lacks "result" or fails Gson parsing is printed and
				// dropped, and no message is posted, so the views stay as laid out.
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");

					if (result.equals("ok")) {
						Message msg = new Message();
						String object_Str = jsonObject.getString("object");
						Gson gson = new Gson();
						// object_Str is already a String, so toString() returns the same text.
						object = gson.fromJson(object_Str.toString(),
								Question.class);

						// The "object" text is parsed a second time to pull out its "problems"
						// array for the list.
						JSONObject object_jsonObject = new JSONObject(object_Str);
						String list_str = object_jsonObject
								.getString("problems");
						System.out.println("list_str=" + list_str);
						// Replaces objectList with a new list, which later becomes the adapter's
						// backing list by reference.
						objectList = gson.fromJson(list_str,
								new TypeToken<List<Problem>>() {
								}.getType());

						msg.what = ACTIVITY_INIT;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Ends the loop after one attempt, whether the request succeeded, failed or threw.
				close();
			}

		}

		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}

	/**
	 * 分页线程
	 * */
	private class PagingThread extends Thread {

		/**
		 * Started fresh by the scroll listener each time the end-of-list condition is met; several
		 * can run at once if it fires again within the 500 ms wait.
		 */
		private boolean stop = false;

		public void run() {
			super.run();

			try {
				while (!stop) {
					// Waits half a second before the request; an interrupt here ends the thread
					// silently through the outer catch.
					Thread.sleep(500);
					System.out.println("开始加载分页数据......");

					SharedPreferences userSP = getSharedPreferences("user",
							Context.MODE_PRIVATE);
					Integer sp_user_id = userSP.getInt("user_id", 0);
					Integer sp_user_token_id = userSP
							.getInt("user_token_id", 0);
					String sp_user_token_value = userSP.getString(
							"user_token_value", "");

					Token token = new Token(sp_user_token_id, sp_user_id, null,
							sp_user_token_value);
					// 请求参数
					Map<String, Object> params = new HashMap<String, Object>();
					if (token != null) {
						params.put("user_id", token.getUserid());
						params.put("token_id", token.getId());
						params.put("token_value", token.getToken());
					}
					// Requests the page after the last one received; starting from 0, the first
					// call asks for page 1 and the reply's pageNo replaces the stored value.
					params.put("pageNo", pageNo + 1);
					params.put("id", object_id);

					// 发送请求
					String jsonData = HttpUtils
							.submitGet(
									getResources().getString(
											R.string.url_user_redQuestionInfo),
									params);
					System.out.println("jsonData=" + jsonData);

					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						String result = jsonObject.getString("result");

						if (result.equals("ok")) {
							Message msg = new Message();
							String page_str = jsonObject.getString("page");

							JSONObject page_jsonObject = new JSONObject(
									page_str);
							// Taken from the server's "page" object, so the next call asks for
							// that value plus one.
							pageNo = page_jsonObject.getInt("pageNo");
							String list_str = page_jsonObject
									.getString("problems");
							Gson gson = new Gson();

							List<Problem> list = gson.fromJson(list_str,
									new TypeToken<List<Problem>>() {
									}.getType());
							// A null or empty list is reported as no more records instead of being
							// appended.
							if (list != null && list.size() > 0) {
								// Appends on this background thread to the list the ListView is
								// reading, then posts ACTIVITY_PAGING_OK so notifyDataSetChanged
								// runs on the main thread.
								lv_ListAdapter.addList(list);
								msg.what = ACTIVITY_PAGING_OK;
							} else {
								msg.what = ACTIVITY_PAGING_NO;
							}
							// Posted only when result is "ok"; other replies and parse errors post
							// nothing and leave the footer as it is.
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
	 * 删除数据
	 */
	private class DeleteThread extends Thread {
		/**
		 * Runs once per confirmation from ShowConfirmdiog, using the same stop-flag pattern as the
		 * other threads.
		 */
		private boolean stop = false;

		public void run() {

			super.run();
			try {
				while (!stop) {
					SharedPreferences userSP = getSharedPreferences("user",
							Context.MODE_PRIVATE);
					Integer sp_user_id = userSP.getInt("user_id", 0);
					Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
					String sp_user_token_value = userSP
							.getString("user_token_value", "");

					Token token = new Token(sp_user_token_id, sp_user_id, null,
							sp_user_token_value);
					// 请求参数
					Map<String, Object> params = new HashMap<String, Object>();
					if (token != null) {
						params.put("user_id", token.getUserid());
						params.put("token_id", token.getId());
						params.put("token_value", token.getToken());
					}
					// Only the questionnaire id and the token are sent to the delete URL.
					params.put("id", object_id);

					// 发送请求
					String jsonData = HttpUtils.submitGet(getResources()
							.getString(R.string.url_user_redQuestionDel), params);
					System.out.println("jsonData=" + jsonData);

					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						String result = jsonObject.getString("result");
						if (result.equals("ok")) {
							// On success opens redQuestionList from this background thread; this
							// activity was already finished by the dialog.
							Intent intent = new Intent(redQuestionInfo.this,
									redQuestionList.class);
							startActivity(intent);
						} else {
							// The server's "msg" text is shown in a toast posted to the UI thread
							// through runOnUiThread, since a Toast needs the main thread.
							final String msg = jsonObject.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(redQuestionInfo.this, msg,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Single attempt, like InitThread: the loop stops after one request.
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
	 * BaseAdapter
	 * */
	private class Lv_ListAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;
		/**
		 * The initial empty list is replaced by the constructor argument.
		 */
		List<Problem> list = new ArrayList<Problem>();

		public Lv_ListAdapter(Context context, List<Problem> list) {
			this.context = context;
			// Keeps the caller's list itself, so addList also grows objectList, and both names
			// point at one list.
			this.list = list; // @ 加载数据
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Does not notify the ListView; callers post ACTIVITY_PAGING_OK, and its case calls
		 * notifyDataSetChanged on the main thread.
		 */
		public void addList(List<Problem> list) {
			this.list.addAll(list);
		}

		// @ 数据大小，即返回ListView条目总数
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position boxed as an Integer, not the Problem; getView reads list
			// directly.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			final Problem object = list.get(arg0);
			// Reuses a recycled row when ListView supplies one and inflates a new one only
			// otherwise.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.red_question_info_item,
						null);
			}

			TextView tv_stype = (TextView) convertView
					.findViewById(R.id.tv_stype);
			// stype 1 shows single choice and 2 shows multiple choice; any other value sets no
			// text.
			if (StringUtil.isNotNull(object.getStype())) {
				if (object.getStype().equals(1)) {
					tv_stype.setText("单选");
				} else if (object.getStype().equals(2)) {
					tv_stype.setText("多选");
				}
			}

			TextView tv_index = (TextView) convertView
					.findViewById(R.id.tv_index);
			// Numbers problems from 1 by position, so position 2 shows "题目3".
			tv_index.setText("题目" + (arg0+1));

			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			tv_name.setText(object.getName());

			TextView tv_option1 = (TextView) convertView
					.findViewById(R.id.tv_option1);
			tv_option1.setText(object.getOption1());
			TextView tv_answerA = (TextView) convertView
					.findViewById(R.id.tv_answerA);
			// Each option's count is shown with the suffix meaning "people chose", for options A
			// to E.
			tv_answerA.setText(object.getAnswerA() + "人选择");

			TextView tv_option2 = (TextView) convertView
					.findViewById(R.id.tv_option2);
			tv_option2.setText(object.getOption2());
			TextView tv_answerB = (TextView) convertView
					.findViewById(R.id.tv_answerB);
			tv_answerB.setText(object.getAnswerB() + "人选择");

			TextView tv_option3 = (TextView) convertView
					.findViewById(R.id.tv_option3);
			tv_option3.setText(object.getOption3());
			TextView tv_answerC = (TextView) convertView
					.findViewById(R.id.tv_answerC);
			tv_answerC.setText(object.getAnswerC() + "人选择");

			TextView tv_option4 = (TextView) convertView
					.findViewById(R.id.tv_option4);
			tv_option4.setText(object.getOption4());
			TextView tv_answerD = (TextView) convertView
					.findViewById(R.id.tv_answerD);
			tv_answerD.setText(object.getAnswerD() + "人选择");

			TextView tv_option5 = (TextView) convertView
					.findViewById(R.id.tv_option5);
			tv_option5.setText(object.getOption5());
			TextView tv_answerE = (TextView) convertView
					.findViewById(R.id.tv_answerE);
			tv_answerE.setText(object.getAnswerE() + "人选择");

			Button bt_answer = (Button) convertView
					.findViewById(R.id.bt_answer);
			// The row position is stored on the button because a recycled row's button is reused
			// with a new position.
			bt_answer.setTag(arg0);
			bt_answer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Reads the position from the clicked view's tag, so the click matches the row
					// the button now shows.
					Integer selectIndex = (Integer) arg0.getTag();

					Problem object = list.get(selectIndex);
					Intent intent = new Intent(redQuestionInfo.this,
							redQuestionAnswer.class);
					// Opens redQuestionAnswer with the chosen problem's id under the key "id".
					intent.putExtra("id", object.getId());
					startActivity(intent);
				}
			});

			return convertView;
		}
	}
}
