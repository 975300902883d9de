/*
 * Shows one questionnaire period as a list of single-choice and multiple-choice questions, records
 * each answer as the user taps, and posts all answers once every question has one. onCreate reads
 * the "id" extra and starts InitThread, which fetches the questionnaire with the stored user
 * token, parses it with Gson and signals the main-thread handler. The handler builds the adapter,
 * stretches the ListView to its full content height and installs a scroll listener that can start
 * PagingThread to append more questions. Answers live in the Problem objects of objectList: the
 * radio and checkbox listeners find their question through a position tag and write option letters
 * into its result. The submit button walks objectList, builds the static parameter string and
 * starts SubmitThread, which posts it and opens the result screen on success.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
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
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动问卷 - 答案提交
 */
@SuppressLint("HandlerLeak")
public class pcRedQuestionProblem extends SwipeBackActivity implements View.OnClickListener{
	/**
	 * What codes the background threads send to the handler; the handler switches on these values.
	 */
	public static final int ACTIVITY_INIT = 0;//初始化
	public static final int ACTIVITY_PAGING_OK = 1;//分页成功
	public static final int ACTIVITY_PAGING_NO = 999;//没有更多记录了
	
	public ListView lv_list;//条目列表
	private InitThread initThread;
	private PagingThread pagingThread;
	/**
	 * Replaced as a whole by InitThread; the adapter keeps this same list object, so pages
	 * appended through the adapter also land here, where the answer listeners look questions up by
	 * position.
	 */
	private List<Problem> objectList = new ArrayList<Problem>();
	private Button bak_btn;
	private Button bt_submit;//点击提交按钮
	
	private long mExitTime;//退出倒数
	
	/**
	 * Static fields are shared by every instance of this screen; object_id is set in onCreate
	 * before InitThread reads it.
	 */
	private static Integer object_id = null;//第几期的ID
	/**
	 * Filled by InitThread from the server response; SubmitThread later reads its nick name and
	 * name for the result screen.
	 */
	private static Question object = null;//问卷=主表
	private static Integer totals = 0;//总条目数
	/**
	 * Overwritten with the page number the server returns, so each paging request asks for the
	 * page after the last one received.
	 */
	private static Integer pageNo = 0;//分页号
	/**
	 * Built on the main thread in onClick and read by SubmitThread as the "parameter" form field.
	 */
	private static String parameter = "";//最终的请求参数
	//分页相关变量
	private View footerView;//分页底部显示
	private Lv_ListAdapter lv_ListAdapter = null;//UI-列表List
	/**
	 * Set in onScroll, counting ListView rows, the footer included while it is attached, and
	 * compared in onScrollStateChanged with the adapter's count.
	 */
	private int lastVisibleIndex;//ListView中最后一个可见条目的索引
	private int wscroll_h;//ScrollView相对Y轴
	private ScrollView wscroll;//存放Scroll，用于获取高对象
	private SubmitThread submitThread;//提交按钮线程
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pc_red_question_problem);
		
		// The footer is attached here, before any adapter is set, and is taken off again once the
		// first list is shown.
		lv_list = (ListView) findViewById(R.id.lv_list);
		footerView = LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null); //底部
		this.lv_list.addFooterView(footerView);
		
		bt_submit = (Button)findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		bak_btn = (Button)findViewById(R.id.bak_btn);
		bak_btn.setOnClickListener(this);
		
		Intent intent = getIntent();
		if(intent != null){
			// getIntExtra falls back to 0 when the extra is absent, and an id of 0 starts no
			// fetch, so the list stays empty.
			object_id = intent.getIntExtra("id", 0);//原消息的OBJECT_ID
			System.out.println("object_id="+object_id);
			// equals(0) compares the boxed value with an autoboxed 0, so it tests the number, not
			// the object identity.
			if(!object_id.equals(0)){
				initThread = new InitThread();
				initThread.start();
			}
		}
	}
	/**
	 * A first back press shows the reminder dialog and returns true to consume the event, so the
	 * activity does not close; only the bak_btn button finishes it. Held-key repeats and other
	 * keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ShowConfirmdiog();
			r = true;
		}else{
			r = super.onKeyDown(keyCode, event);
		}
		return r;	
	}
	//弹出 
	public void ShowConfirmdiog() {
			// The single "continue" button only dismisses the dialog, so the user stays on the
			// questionnaire.
			new AlertDialog.Builder(this).setTitle("请完成问卷!").setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("继续", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();	
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// The exit animation is set after finish() so the closing screen slides out to the
			// right.
			case R.id.bak_btn://返回
				finish();
				overridePendingTransition(0, R.anim.base_slide_right_out);//左往右滑动消失
			break;
			case R.id.bt_submit://点击提交--验证问卷是否做完
				boolean flag = true;//全部作答表示
				// Each pass starts from an empty string, so a failed attempt leaves nothing behind
				// in the next one.
				parameter = "";//清空上次的参数
				for(int i=0;i<objectList.size();i++){
					Problem object = objectList.get(i);
					// Every question with an answer adds "id-answer;" to parameter. Unanswered
					// questions each show their own 1-based toast and clear the flag, so all the
					// gaps are reported in one pass.
					if(StringUtil.isNotNull(object.getResult())){//答案有内容表示已经答过了
						if(object.getStype().equals(1)){//单选
							// A single choice result is one letter: question 12 answered B gives
							// "12-B;".
							parameter += object.getId()+"-"+object.getResult()+";";
						}else if(object.getStype().equals(2)){//多选
							// A multiple choice result ends with a comma, which is cut here:
							// "A,C," for question 13 gives "13-A,C;".
							parameter += object.getId()+"-"+object.getResult().substring(0,object.getResult().length()-1)+";";//去掉右边多余一位
						}
					}else{
						Toast.makeText(this, "请完善第【"+(i+1)+"】题", Toast.LENGTH_SHORT).show();
						flag = false;
					}
				}//遍历完成
				// The post starts only when the loop found no unanswered question; otherwise the
				// partly built string is dropped.
				if(flag){
					submitThread = new SubmitThread();
					submitThread.start();
				}else{
					parameter="";//清空
				}
				break;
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
		// close() only sets the stop flag, which the loop reads between passes, so a request
		// already in flight still completes and posts its message.
		if(initThread != null){
			initThread.close();
		}
	}
	//从后台读取数据
	private class InitThread extends Thread{
		private boolean stop = false;
		@Override
		public void run() {
			super.run();
			while(!stop){
				// Token values come from the "user" preferences with defaults 0 and "", so a user
				// who is not logged in still sends a request, with zero ids and an empty token
				// value.
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				
				Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
				Map<String,Object> params = new HashMap<String,Object>();
				if(token != null){
					params.put("user_id",token.getUserid());
					params.put("token_id",token.getId());
					params.put("token_value",token.getToken());
				}
				params.put("id", object_id);//期ID
				// A blocking GET on this worker thread. The expected reply is
				// {"result":"ok","object":{...,"problems":[...]}}; any other result sends no
				// message and leaves the list empty.
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pcRedQuestionProblem), params);
				System.out.println("jsonData="+jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if(result.equals("ok")){
						Message msg = new Message();
						String object_Str = jsonObject.getString("object");//题列表
						
						Gson gson = new Gson();
						// The "object" text is parsed twice: whole into Question for the period's
						// header data, and its "problems" array into the question list.
						object = gson.fromJson(object_Str,Question.class);//转
						
						JSONObject object_jsonObject = new JSONObject(object_Str);
						String list_str = object_jsonObject.getString("problems");//题列表
						
						System.out.println("list_str="+list_str);
						
						// objectList is replaced before the message is sent, so the handler sees
						// the new list when ACTIVITY_INIT arrives.
						objectList = gson.fromJson(list_str,new TypeToken<List<Problem>>(){}.getType());//转换
						
						msg.what = ACTIVITY_INIT;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				close();
			}
		}
		public void close(){
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}
	//消息处理机制
	Handler handler = new Handler(){  
		@Override  
        public void handleMessage(Message msg) {
			switch(msg.what){  
				case ACTIVITY_INIT://界面初始化
					System.out.println("主线程修改UI");
					//处理List
					if(objectList != null && objectList.size() > 0){
						// The adapter constructor sizes the list from one measured row; setHegiht
						// then remeasures every row and overrides that height.
						lv_ListAdapter = new Lv_ListAdapter(pcRedQuestionProblem.this, objectList);
						lv_list.setAdapter(lv_ListAdapter);
						//自定义方法：重绘高度，便于上下拉动
						SetmListeViewHeight svh=new SetmListeViewHeight();
						svh.setHegiht(lv_list);
						//为列表绑定滚动条监听处理事件-分页处理机制(要放在SetmListeViewHeight后面)
						lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
								//展示记录数
								int itemLastIndex = lv_ListAdapter.getCount();
								//最后一个可见条目的索引值不等于总条目数、等于展示记录数 且 滚动条已经停止滚动
								if(lastVisibleIndex != totals && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && itemLastIndex == lastVisibleIndex
										&& (pagingThread == null || !pagingThread.isAlive())){//最后1条或者滚动完毕
									pagingThread = new PagingThread();                          //开启线程获取新数据
									pagingThread.start();
								} 
							}							
							//firstVisibleItem 当前第一个可见项
							//visibleItemCount 当前屏幕所有可见项
							//totalItemCount 整个列表所有项
							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								//firstVisibleItem + visibleItemCount 当前最后一个可见项
								//但当前可见项下标是以0 开始的，所以实际可见项下标为
								lastVisibleIndex = firstVisibleItem + visibleItemCount -1;
								//记录全部显示后去掉底部状态条
	  							if(totalItemCount == (totals+1)){//记录总数+底部1行
	  								lv_list.removeFooterView(footerView);//去掉底部显示
	  							}
							}
						});
		  					//移除底部
		  					lv_list.removeFooterView(footerView);
					}
				break;
				case ACTIVITY_PAGING_OK://分页
					// The rows the paging thread fetched are appended to the adapter's list here.
					lv_ListAdapter.addList((List<Problem>) msg.obj);
					lv_ListAdapter.notifyDataSetChanged();
				break;
				// Sent when a page came back empty; the footer is taken off so the loading row
				// disappears.
				case ACTIVITY_PAGING_NO://没有更多记录
					Toast.makeText(pcRedQuestionProblem.this, "没有更多记录了！", Toast.LENGTH_SHORT).show();
					lv_list.removeFooterView(footerView);//去掉底部显示
				break;
			}
			super.handleMessage(msg);
        }  
	};
	/**
	 * Builds one row per Problem, showing the radio block or the checkbox block according to stype
	 * and recreating the answer buttons on each getView.
	 */
	private class Lv_ListAdapter extends BaseAdapter{
		List<Problem> list = new ArrayList<Problem>();
		Context context;
		LayoutInflater inflater ;
		/**
		 * Row height times row count from the constructor's single measurement; used only to set
		 * the initial list height.
		 */
		int totalHeight=0;
		/**
		 * Keeps the caller's list object rather than copying it, so addList and the answer
		 * listeners work on objectList itself.
		 */
		public Lv_ListAdapter(Context context,List<Problem> list){
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			//加载相关参数
			if(list != null && list.size() > 0){
				//重新计算高
				View itemView = inflater.inflate(R.layout.pc_red_question_problem_item, null);
				itemView.measure(0, 0);  
				android.view.ViewGroup.LayoutParams params = lv_list.getLayoutParams();   
				int height = itemView.getMeasuredHeight();//拿到每一个item的高度 
				totalHeight = list.size() * height;
				// measure(0, 0) passes unspecified size specs, so the row reports its natural
				// height. Example: 4 rows of 120 px with a 2 px divider gives 480 + 8 = 488 px.
				params.height = totalHeight+(lv_list.getDividerHeight() * (list.size()));//重数据设置最终高度
				lv_list.setLayoutParams(params);
			}
		}
		/**
		 * Appends in place; the caller must call notifyDataSetChanged afterwards, as the handler
		 * does.
		 */
		public void addList(List<Problem> listItem){
			this.list.addAll(listItem);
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
			final Problem object = list.get(position);
			if(convertView== null){//如果缓存convertView为空，则需要创建View 
				convertView = inflater.inflate(R.layout.pc_red_question_problem_item, null);
			}
			TextView tv_index = (TextView)convertView.findViewById(R.id.tv_index);
			// Positions are 0-based, so the first row reads "问题1".
			tv_index.setText("问题"+(position+1));
			
			TextView tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			//当单项
			View lay_dan = convertView.findViewById(R.id.lay_dan);
			//多选
			View lay_duo = convertView.findViewById(R.id.lay_duo);
			//判断 单选 多选 
			if(StringUtil.isNotNull(object.getStype())){
				if(object.getStype().equals(1)){//单选
					tv_name.setText(object.getName()+"（单选）");
					lay_dan.setVisibility(View.VISIBLE);
					lay_duo.setVisibility(View.GONE);
				}else if(object.getStype().equals(2)){//多选
					tv_name.setText(object.getName()+"（多选）");
					lay_dan.setVisibility(View.GONE);
					lay_duo.setVisibility(View.VISIBLE);
				}
			}
			if(object.getStype().equals(1)){//单选
				//问题答案
				RadioButton rb_answer1;
				RadioButton rb_answer2;
				RadioButton rb_answer3;
				RadioButton rb_answer4;
				RadioButton rb_answer5;
				
				// Options with empty text are skipped, so a question with three options gets three
				// radios labelled A to C; the full-width colon in the labels is what the listener
				// splits on.
				RadioGroup rg_answer = (RadioGroup)convertView.findViewById(R.id.rg_answer);//对于RadioButton必须要放入到RadioGroup中  
				rg_answer.removeAllViews();
				if(StringUtil.isNotNull(object.getOption1())){//验证RadioButton里面的内容是否为空  --option1
					rb_answer1 = (RadioButton) LayoutInflater.from(context)  
						      .inflate(R.layout.tool_radio, null);  
					rb_answer1.setVisibility(View.VISIBLE);
					rb_answer1.setText("A："+object.getOption1());//导入自定义的RadioButton  
					rg_answer.addView(rb_answer1);
				}
				if(StringUtil.isNotNull(object.getOption2())){//验证RadioButton里面的内容是否为空  --option2
					rb_answer2 = (RadioButton) LayoutInflater.from(context)  
						      .inflate(R.layout.tool_radio, null);  
					rb_answer2.setText("B："+object.getOption2());//导入自定义的RadioButton  
					rb_answer2.setVisibility(View.VISIBLE);
					rg_answer.addView(rb_answer2);
				}
				if(StringUtil.isNotNull(object.getOption3())){//验证RadioButton里面的内容是否为空  --option3
					rb_answer3 = (RadioButton) LayoutInflater.from(context)  
						      .inflate(R.layout.tool_radio, null);  
					rb_answer3.setText("C："+object.getOption3());//导入自定义的RadioButton  
					rb_answer3.setVisibility(View.VISIBLE);
					rg_answer.addView(rb_answer3);
				}
				if(StringUtil.isNotNull(object.getOption4())){//验证RadioButton里面的内容是否为空  --option4
					rb_answer4 = (RadioButton) LayoutInflater.from(context)  
						      .inflate(R.layout.tool_radio, null);  
					rb_answer4.setText("D："+object.getOption4());//导入自定义的RadioButton  
					rb_answer4.setVisibility(View.VISIBLE);
					rg_answer.addView(rb_answer4);
					inflater.inflate(R.layout.tool_radio, rg_answer);//加一行
				}
				if(StringUtil.isNotNull(object.getOption5())){//验证RadioButton里面的内容是否为空  --option5
					rb_answer5 = (RadioButton) LayoutInflater.from(context)  
						      .inflate(R.layout.tool_radio, null);  
					rb_answer5.setText("E："+object.getOption5());//导入自定义的RadioButton  
					rb_answer5.setVisibility(View.VISIBLE);
					rg_answer.addView(rb_answer5);
				}
				// The position tag is how the shared listener finds which question this group
				// belongs to, even after the row view is recycled.
				rg_answer.setTag(position);//打标
				
				rg_answer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { //注册一个事件获取RadioButton的内容 
		            @Override  
		            public void onCheckedChanged(RadioGroup group, int checkedId) {  
		            		// The question is looked up in objectList by the tag, and its result
		            		// is set to the label text before the full-width colon: choosing
		            		// "B：Yes" stores "B".
		            		Problem object =  objectList.get((Integer)group.getTag());//打标拿到OBJECT
		            		RadioButton checkRadioButton = (RadioButton)group.findViewById(group.getCheckedRadioButtonId()); //只需要设置监听RadioGroup 
		            		object.setResult(checkRadioButton.getText().toString().split("：")[0]);//放入分割内容里面
		            }  
		        }); 
			}else if(object.getStype().equals(2)){//多选
				//自定义多选
				LinearLayout lay_answer = (LinearLayout)convertView.findViewById(R.id.lay_answer);
				lay_answer.removeAllViews();
				if(StringUtil.isNotNull(object.getOption1())){
					CheckBox checkboxLinearLayout= (CheckBox) getLayoutInflater().inflate(R.layout.tool_checkbox1, null);      
					CheckBox cb = (CheckBox) checkboxLinearLayout.findViewById(R.id.checkbox);
					cb.setText("A："+object.getOption1());
					// Same position tag as the radio group, read back by the listener below.
					cb.setTag(position);//打标
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Problem object =  objectList.get((Integer)buttonView.getTag());//打标拿到OBJECT
							// A question with no answer yet starts from an empty string, so the
							// first check does not append to null.
							String result = object.getResult();
							if(result == null){
								result = "";
							}
							if(isChecked){//是选择的
								// Letters follow tap order, not option order: checking C then A
								// gives "C,A,", and unchecking C afterwards leaves "A,". onClick
								// strips the trailing comma at submit.
								result +=buttonView.getText().toString().split("：")[0]+",";
							}else{//为取消选择的
								String value = buttonView.getText().toString().split("：")[0]+",";//拿到值
								// replace removes every occurrence of "X,", so the pair disappears
								// even if it was somehow added twice.
								result = result.replace(value, "");//替换为空
							}
							object.setResult(result);//赋值
						}
					});
					lay_answer.addView(checkboxLinearLayout);//加入到选择中
				}
				// Options B to E repeat the A block with their own letter, which is what ends up
				// in result.
				if(StringUtil.isNotNull(object.getOption2())){
					CheckBox checkboxLinearLayout= (CheckBox) getLayoutInflater().inflate(R.layout.tool_checkbox1, null);      
					CheckBox  cb = (CheckBox) checkboxLinearLayout.findViewById(R.id.checkbox);
					cb.setText("B："+object.getOption2());
					cb.setTag(position);//打标
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Problem object =  objectList.get((Integer)buttonView.getTag());//打标拿到OBJECT
							String result = object.getResult();
							if(result == null){
								result = "";
							}
							if(isChecked){//是选择的
								result +=buttonView.getText().toString().split("：")[0]+",";
							}else{//为取消选择的
								String value = buttonView.getText().toString().split("：")[0]+",";//拿到值
								result = result.replace(value, "");//替换为空
							}
							object.setResult(result);//赋值
						}
					});
					lay_answer.addView(checkboxLinearLayout);//加入到选择中
				}
				if(StringUtil.isNotNull(object.getOption3())){
					CheckBox checkboxLinearLayout= (CheckBox) getLayoutInflater().inflate(R.layout.tool_checkbox1, null);      
					CheckBox cb = (CheckBox) checkboxLinearLayout.findViewById(R.id.checkbox);
					cb.setText("C："+object.getOption3());//设置名字
					cb.setTag(position);//打标
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Problem object =  objectList.get((Integer)buttonView.getTag());//打标拿到OBJECT
							String result = object.getResult();
							if(result == null){
								result = "";
							}
							if(isChecked){//是选择的
								result +=buttonView.getText().toString().split("：")[0]+",";
							}else{//为取消选择的
								String value = buttonView.getText().toString().split("：")[0]+",";//拿到值
								result = result.replace(value, "");//替换为空
							}
							object.setResult(result);//赋值
						}
					});
					lay_answer.addView(checkboxLinearLayout);//加入到选择中
				}
				if(StringUtil.isNotNull(object.getOption4())){
					CheckBox checkboxLinearLayout= (CheckBox) getLayoutInflater().inflate(R.layout.tool_checkbox1, null);      
					CheckBox cb = (CheckBox) checkboxLinearLayout.findViewById(R.id.checkbox);
					cb.setText("D："+object.getOption4());//设置名字
					cb.setTag(position);//打标
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Problem object =  objectList.get((Integer)buttonView.getTag());//打标拿到OBJECT
							String result = object.getResult();
							if(result == null){
								result = "";
							}
							if(isChecked){//是选择的
								result +=buttonView.getText().toString().split("：")[0]+",";
							}else{//为取消选择的
								String value = buttonView.getText().toString().split("：")[0]+",";//拿到值
								result = result.replace(value, "");//替换为空
							}
							object.setResult(result);//赋值
						}
					});
					lay_answer.addView(checkboxLinearLayout);//加入到选择中
				}
				if(StringUtil.isNotNull(object.getOption5())){
					CheckBox checkboxLinearLayout= (CheckBox) getLayoutInflater().inflate(R.layout.tool_checkbox1, null);      
					CheckBox cb = (CheckBox) checkboxLinearLayout.findViewById(R.id.checkbox);
					cb.setText("E："+object.getOption5());//设置名字
					cb.setTag(position);//打标
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Problem object =  objectList.get((Integer)buttonView.getTag());//打标拿到OBJECT
							String result = object.getResult();
							if(result == null){
								result = "";
							}
							if(isChecked){//是选择的
								result +=buttonView.getText().toString().split("：")[0]+",";
							}else{//为取消选择的
								String value = buttonView.getText().toString().split("：")[0]+",";//拿到值
								result = result.replace(value, "");//替换为空
							}
							object.setResult(result);//赋值
						}
					});
					lay_answer.addView(checkboxLinearLayout);//加入到选择中
				}
			}
			return convertView;
		}//getView
	}
	//分页线程
	private class PagingThread extends Thread{
		private boolean stop = false;
		@Override
		public void run() {
			super.run();
			try{
				while(!stop){
					// The scroll listener's isAlive check keeps a second paging thread from
					// starting during this pause and the request that follows it.
					Thread.sleep(500);
					System.out.println("开始加载分页数据......");
					//加载下拉数据
					SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
					Integer sp_user_id = userSP.getInt("user_id", 0);
					Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
					String sp_user_token_value = userSP.getString("user_token_value", "");
					
					Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
					Map<String,Object> params = new HashMap<String,Object>();
					if(token != null){
						params.put("user_id",token.getUserid());
						params.put("token_id",token.getId());
						params.put("token_value",token.getToken());
					}
					// Asks for the page after the last one received: with pageNo at 0 the first
					// request sends 1.
					params.put("pageNo",pageNo+1);//分页号 
					String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redQuestionInfo), params);
					System.out.println("jsonData="+jsonData);
					
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						String result = jsonObject.getString("result");
						if(result.equals("ok")){
							Message msg = new Message();
							String page_str = jsonObject.getString("page");//取列表
							JSONObject page_jsonObject = new JSONObject(page_str);
							// The reply's "page" object holds pageNo and problems; pageNo is
							// stored before the list is parsed, even if that list turns out to be
							// empty.
							pageNo = page_jsonObject.getInt("pageNo");//取分页号
							String list_str = page_jsonObject.getString("problems");//取内容
							
							Gson gson = new Gson();//Json转换
							List<Problem> list = gson.fromJson(list_str,new TypeToken<List<Problem>>(){}.getType());//转换
							// A non-empty page goes to the handler to be appended; an empty one
							// sends ACTIVITY_PAGING_NO.
							if(list != null && list.size() > 0){
								// The rows go with ACTIVITY_PAGING_OK; the main thread appends
								// them and redraws.
								msg.obj = list;//添加
								msg.what = ACTIVITY_PAGING_OK;
							}else{//无数据，停止分页
								msg.what = ACTIVITY_PAGING_NO;//后台没有更多记录了
							}
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					close();
				}
			}catch(Exception e){}
		}
		public void close(){
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}
	//自定义方法：重绘高度，便于上下拉动
	public class SetmListeViewHeight{
		public void setHegiht(ListView listView){
			// Once a footer is attached, the ListView wraps the adapter, so this count also
			// includes the footer row.
			ListAdapter listAdapter=listView.getAdapter();//得到适配器
			if(listAdapter==null){
				return;
			}
			int totalHeight=0;
			for(int i=0;i<listAdapter.getCount();i++){
				// Rows are built with a null convertView only so they can be measured; they are
				// not added to the list.
				View listItem = listAdapter.getView(i, null, listView);   
		        listItem.measure(0, 0); 
				totalHeight+= listItem.getMeasuredHeight();//得到每个子项的总高度
			}
			//系统获取listView对象的布局参数
			ViewGroup.LayoutParams lp = listView.getLayoutParams();
			// Dividers sit only between rows, hence count - 1. Example: rows of 100, 150 and 120
			// px with a 2 px divider give 370 + 4 = 374 px.
			lp.height=totalHeight+(listView.getDividerHeight() * (listAdapter.getCount()-1));
			listView.setLayoutParams(lp);
		}
	}
	//提交问卷答案
	private class SubmitThread extends Thread{
		private boolean stop = false;
		@Override
		public void run() {
			while(!stop){
				System.out.println("请求提交");
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				
				// Form values are strings here, so the integer ids are turned into text by
				// concatenation with "".
				Map<String,String> params = new HashMap<String,String>();
				params.put("user_id",""+sp_user_id);
				params.put("token_id",""+sp_user_token_id);
				params.put("token_value",sp_user_token_value);
				params.put("parameter",parameter);
				// The form is posted with UTF-8 encoding, so question answers and token values
				// survive as text.
				String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_pcRedQuestionProblemResult),params,"utf-8");
				System.out.println("jsonData="+jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if(result.equals("ok")){
						// On success the reward is read as a number and passed on as text: a reply
						// money of 5 becomes "5.0".
						Double money = jsonObject.getDouble("money");
						System.out.println("money="+money);
						//请求结果画面  
						Intent intent = new Intent(pcRedQuestionProblem.this,pcRedQuestionProblemResult.class);
						intent.putExtra("money",""+money);//钱
						intent.putExtra("nickName",object.getNickName());//发问卷
						intent.putExtra("name",object.getName());//问卷名
						startActivity(intent);
					}else{
						// On failure the server's message is shown through runOnUiThread, because
						// a Toast must be made on the main thread.
						final String msg = jsonObject.getString("msg");
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(pcRedQuestionProblem.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				close();
			}
		}
		public void close(){
			System.out.println("关闭线程close()");
			stop = true;
		}
	}
}
