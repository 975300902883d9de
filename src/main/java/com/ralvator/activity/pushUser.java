/*
 * Runs a screen that prices and submits a user push for the id passed in the intent, using the
 * targeting filters that came with it. On start, InitThread posts the filters with the stored
 * credentials and hands back the matching total, the unit price and a first user list through the
 * Handler as message 0. The bt_sure button runs SearchThread for the typed number of users and
 * sends message 10. bt_submit runs SubmitThread, which saves the push and opens the payment
 * screen. Search relies on tv_totals filled by message 0, and submit relies on tv_sum_money filled
 * by message 0 or 10.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvator.R;
import com.ralvator.model.AndroidUser;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class pushUser extends SwipeBackActivity implements View.OnClickListener{
	private Button bakbtn;
	private TextView tv_totals;
	private EditText et_pageSize;
	private Button bt_sure;
	private Button bt_submit;
	private ListView lv_list;
	private ListViewAdapter lv_ListAdapter;
	/**
	 * Shared between the worker threads, which replace it, and the Handler, which gives it to the
	 * adapter.
	 */
	private List<AndroidUser> userList = new ArrayList<AndroidUser>();
	
	private TextView tv_sum_money;		//总费用
	private TextView tv_sum_danjia;		//单价
	private TextView tv_sum_users;		//用户总数
	
	private Integer object_id;
	private String label;
	private String city;
	private String age0;
	private String age1;
	private String height0;
	private String height1;
	private String weight0;
	private String weight1;
	private String sex;
	private String nation;
	private String education;
	private String industry;
	private String occupation;
	private String post;
	private String income;
	private String housing;
	private String car;
	private String marriage;
	private String hobby;
	
	private SearchThread searchThread;		//按数量搜索推送用户
	private SubmitThread submitThread;		//提交推送
	private InitThread initThread;			//获取初始数据
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_user);
			
		bakbtn=(Button)findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		tv_totals = (TextView)findViewById(R.id.tv_totals);
		
		et_pageSize = (EditText)findViewById(R.id.et_pageSize);
		
		bt_sure = (Button)findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);
		
		bt_submit = (Button)findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		
		lv_list = (ListView)findViewById(R.id.lv_list);
		
		tv_sum_money = (TextView)findViewById(R.id.tv_sum_money);
		tv_sum_danjia = (TextView)findViewById(R.id.tv_sum_danjia);
		tv_sum_users = (TextView)findViewById(R.id.tv_sum_users);
		
		Intent intent = getIntent();
		if(intent != null)
		{
			// A missing "id" extra gives 0, which the check below uses to skip loading.
			object_id = intent.getIntExtra("id", 0);
			System.out.println("object_id="+object_id);
			label = intent.getStringExtra("label");
			city = intent.getStringExtra("city");
			age0 = intent.getStringExtra("age0");
			age1 = intent.getStringExtra("age1");
			height0 = intent.getStringExtra("height0");
			height1 = intent.getStringExtra("height1");
			weight0 = intent.getStringExtra("weight0");
			weight1 = intent.getStringExtra("weight1");
			sex = intent.getStringExtra("sex");	
			
			nation = intent.getStringExtra("nation");	
			education = intent.getStringExtra("education");
			industry = intent.getStringExtra("industry");
			occupation = intent.getStringExtra("occupation");	
			post = intent.getStringExtra("post");	
			income = intent.getStringExtra("income");
			housing = intent.getStringExtra("housing");
			car = intent.getStringExtra("car");	
			marriage = intent.getStringExtra("marriage");	
			hobby = intent.getStringExtra("hobby");
			
			// Integer.equals with an autoboxed 0 compares by value, so only a nonzero id starts
			// the first load.
			if(!object_id.equals(0))
			{
				initThread = new InitThread();
				initThread.start();				
			}
		}
	}

	@Override
	public void onClick(View v) 
	{		
		switch (v.getId()) 
		{

			case R.id.back_btn:
				this.finish();
				overridePendingTransition(0, R.anim.base_slide_right_out);
				break;
				
			case R.id.bt_sure:
				// Checks run in order: empty input, more than the loaded total, then below 1. For
				// example, with total "50", input "60" fails the second check, and "0" passes it
				// but fails the third.
				String pageSize = et_pageSize.getText().toString();
				String totals = tv_totals.getText().toString();
				if(StringUtil.isNull(pageSize)){
					Toast.makeText(this, "请输入推荐的用户数", Toast.LENGTH_SHORT).show();
					return;
				}
				// totals is the "checks" count that Handler case 0 writes into tv_totals.
				if(Integer.parseInt(totals) < Integer.parseInt(pageSize)){
					Toast.makeText(this, "用户数不能超过总数", Toast.LENGTH_SHORT).show();
					return;		
				}
				if(Integer.parseInt(pageSize)<1){
					Toast.makeText(this, "用户数不能小于1", Toast.LENGTH_SHORT).show();
					return;	
				}
				
				searchThread = new SearchThread();
				searchThread.start();
				
				break;
			
			case R.id.bt_submit:
				// tv_sum_money is only filled by the Handler after a successful load or search, so
				// empty means no result has been shown yet.
				String money = tv_sum_money.getText().toString();
				if(StringUtil.isNull(money)){
					Toast.makeText(this, "请搜索推送用户", Toast.LENGTH_SHORT).show();
					return;
				}else if(submitThread == null || !submitThread.isAlive()){
					submitThread = new SubmitThread();
					submitThread.start();
				}				
				break;
				
				
			default:
				break;
		}
	}
		
	//获取相应数据的线程
	private class InitThread extends Thread
	{	
		/**
		 * close() sets this at the end of each pass, so the loop body runs exactly once per
		 * thread.
		 */
		private boolean stop = false;	

		@Override
		public void run()
		{
			while(!stop)
			{
				System.out.println("请求提交");
				
				// Credentials are read fresh from the "user" preferences on each run, with 0 and
				// "" as defaults when a key is absent.
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id=userSP.getInt("user_id", 0);
				Integer sp_user_token_id=userSP.getInt("user_token_id", 0);
				String sp_user_token_value=userSP.getString("user_token_value", "");
			
				Map<String,String> params = new HashMap<String, String>();
				params.put("user_id", sp_user_id+"");
				params.put("token_id", sp_user_token_id+"");
				params.put("token_value", sp_user_token_value);
				// The push id goes out as "pushId" here and in SearchThread, but as "id" in
				// SubmitThread.
				params.put("pushId", object_id+"");
				
				params.put("label", label);
				params.put("city", city);
				params.put("age0", age0);
				params.put("age1", age1);
				params.put("height0", height0);
				params.put("height1", height1);
				params.put("weight0", weight0);
				params.put("weight1", weight1);
				params.put("sex", sex);
				
				params.put("nation", nation);
				params.put("education", education);
				params.put("industry", industry);
				params.put("occupation", occupation);
				params.put("post", post);
				params.put("income", income);
				params.put("housing", housing);
				params.put("car", car);
				params.put("marriage", marriage);
				params.put("hobby", hobby);
	
				// Initial load uses url_pushUser, search uses url_pushUser2 and save uses
				// url_pushUserSave, each with the same filter set.
				String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_pushUser), params, "utf-8");
				System.out.println("jsonData="+jsonData);	
				
				try 
				{
					// A reply that is not a JSON object, or that lacks any key read below, throws
					// JSONException. The catch only prints it, so no message reaches the Handler
					// and the screen stays as it was.
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if(result.equals("ok"))
					{
						Message msg=new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						
						Integer checks = jsonObject.getInt("checks");
						System.out.println("checks="+checks);
						Double pushMoney = jsonObject.getDouble("pushMoney");
						Integer count = jsonObject.getInt("count");
						Double money= jsonObject.getDouble("money");
						
						bundle.putDouble("pushMoney", pushMoney);
						bundle.putInt("count", count);
						bundle.putDouble("money", money);
						
						//解析用户列表
						String list_str = jsonObject.getString("list");
						Gson gson = new Gson();
						// userList is assigned before sendMessage so that Handler case 0 finds the
						// new list when it runs.
						userList = gson.fromJson(list_str, new TypeToken<List<AndroidUser>>() {}.getType());
						System.out.println("userList="+userList.size());
						
						// Only message 0 carries "checks", because only the initial load sets the
						// upper bound used by bt_sure.
						bundle.putInt("checks", checks);
						
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
					else
					{
						//处理错误返回信息提示
						final String msg = jsonObject.getString("msg");
						// Toasts are posted to the UI thread because this code runs on the worker
						// thread.
						runOnUiThread(new Runnable() {
						    public void run() 
						    {
						    	Toast.makeText(pushUser.this, msg, Toast.LENGTH_SHORT).show();
						    }
						});
					}
				} 
				catch (JSONException e1) 
				{
					e1.printStackTrace();	
				}
				// Ends the single pass, whether the reply was ok, an error or failed to parse.
				this.close();
			}
		}
		
		public void close()
		{				 
			System.out.println("关闭线程close()");		
			stop = true;		
		}		
	}
	
	
	private class SearchThread extends Thread
	{	
		private boolean stop = false;	

		@Override
		public void run()
		{
			while(!stop)
			{
				System.out.println("请求提交");
				
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id=userSP.getInt("user_id", 0);
				Integer sp_user_token_id=userSP.getInt("user_token_id", 0);
				String sp_user_token_value=userSP.getString("user_token_value", "");
			
				Map<String,String> params = new HashMap<String, String>();
				params.put("user_id", sp_user_id+"");
				params.put("token_id", sp_user_token_id+"");
				params.put("token_value", sp_user_token_value);
				
				// The page size is read from the field when the thread runs, so it is the value
				// that passed the bt_sure checks just before.
				String pageSize = et_pageSize.getText().toString();
				System.out.println("pageSize="+pageSize);
				params.put("pageSize", pageSize);
				
				params.put("pushId", object_id+"");
				
				params.put("label", label);
				params.put("city", city);
				params.put("age0", age0);
				params.put("age1", age1);
				params.put("height0", height0);
				params.put("height1", height1);
				params.put("weight0", weight0);
				params.put("weight1", weight1);
				params.put("sex", sex);
				
				params.put("nation", nation);
				params.put("education", education);
				params.put("industry", industry);
				params.put("occupation", occupation);
				params.put("post", post);
				params.put("income", income);
				params.put("housing", housing);
				params.put("car", car);
				params.put("marriage", marriage);
				params.put("hobby", hobby);
	
				String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_pushUser2), params, "utf-8");
				System.out.println("jsonData="+jsonData);	
				
				try 
				{
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if(result.equals("ok"))
					{
						Message msg=new Message();
						// Code 10 updates the sums and the list but leaves tv_totals alone, so the
						// bound from the initial load stays.
						msg.what = 10;
						Bundle bundle = new Bundle();
						
						Double pushMoney = jsonObject.getDouble("pushMoney");
						Integer count = jsonObject.getInt("count");
						Double money= jsonObject.getDouble("money");
						
						bundle.putDouble("pushMoney", pushMoney);
						bundle.putInt("count", count);
						bundle.putDouble("money", money);
						
						//解析用户列表
						String list_str = jsonObject.getString("list");
						Gson gson = new Gson();
						// userList is replaced here. Handler case 10 hands it to the adapter on the
						// main thread, creating the adapter if case 0 did not build one.
						userList = gson.fromJson(list_str, new TypeToken<List<AndroidUser>>() {}.getType());
						System.out.println("userList="+userList.size());
						
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
					else
					{
						//处理错误返回信息提示
						final String msg = jsonObject.getString("msg");
						runOnUiThread(new Runnable() {
						    public void run() 
						    {
						    	Toast.makeText(pushUser.this, msg, Toast.LENGTH_SHORT).show();
						    }
						});
					}
				} 
				catch (JSONException e1) 
				{
					e1.printStackTrace();	
				}
				this.close();
			}
		}
		
		public void close()
		{				 
			System.out.println("关闭线程close()");		
			stop = true;		
		}		
	}
	
	//提交推送的线程
	private class SubmitThread extends Thread
	{	
		private boolean stop = false;	

		@Override
		public void run()
		{
			while(!stop)
			{
				System.out.println("请求提交");
				
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id=userSP.getInt("user_id", 0);
				Integer sp_user_token_id=userSP.getInt("user_token_id", 0);
				String sp_user_token_value=userSP.getString("user_token_value", "");
			
				Map<String,String> params = new HashMap<String, String>();
				params.put("user_id", ""+sp_user_id);
				params.put("token_id", ""+sp_user_token_id);
				params.put("token_value", sp_user_token_value);
				// Sends the page size currently in the field, together with the same filters used
				// for the price shown.
				String pageSize = et_pageSize.getText().toString();
				System.out.println("pageSize="+pageSize);
				params.put("pageSize", pageSize);
				params.put("id", object_id+"");
				
				params.put("label", label);
				params.put("city", city);
				params.put("age0", age0);
				params.put("age1", age1);
				params.put("height0", height0);
				params.put("height1", height1);
				params.put("weight0", weight0);
				params.put("weight1", weight1);
				params.put("sex", sex);
				
				params.put("nation", nation);
				params.put("education", education);
				params.put("industry", industry);
				params.put("occupation", occupation);
				params.put("post", post);
				params.put("income", income);
				params.put("housing", housing);
				params.put("car", car);
				params.put("marriage", marriage);
				params.put("hobby", hobby);
	
				String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_pushUserSave), params, "utf-8");
				System.out.println("jsonData="+jsonData);	
				
				try 
				{
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if(result.equals("ok"))
					{
						// The amount passed to payment is the displayed total from the last load
						// or search, not a value from this reply.
						String money = tv_sum_money.getText().toString();
						
						// consume receives the table name and remark that identify this payment as
						// a push, plus object_id to tie it to the push record.
						Intent intent = new Intent(pushUser.this, consume.class);
						intent.putExtra("tableName", "sy_red_push");
						intent.putExtra("remark", "支付推送广告");
						intent.putExtra("money", money);
						intent.putExtra("object_id", object_id);
						startActivity(intent);
					}
					else
					{
						final String msg = jsonObject.getString("msg");
						runOnUiThread(new Runnable() {
						    public void run() 
						    {
						    	Toast.makeText(pushUser.this, msg, Toast.LENGTH_SHORT).show();
						    }
						});
					}
				}
				catch (JSONException e1) 
				{
					e1.printStackTrace();	
				}
				this.close();
			}
		}
		
		public void close()
		{				 
			System.out.println("关闭线程close()");		
			stop = true;		
		}		
	}	
	
	
	
	/**
	 * Holds the list reference it is given rather than a copy, so Handler case 10 can replace the
	 * list field and call notifyDataSetChanged.
	 */
	public class ListViewAdapter extends BaseAdapter {
		List<AndroidUser> list=new ArrayList<AndroidUser>();
		int totalHeight=0;
		Context context;
		LayoutInflater inflater;

		public ListViewAdapter(Context context, List<AndroidUser> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Appends into whatever list object the adapter currently holds, which may be the same
		 * object as the activity's userList.
		 */
		public void addList(List<AndroidUser> list) {
			
			this.list.addAll(list);

		}

		public int getCount() {

			return list.size();
		}

		/**
		 * Returns the position itself rather than the AndroidUser, so code that needs the user
		 * reads list directly, as getView does.
		 */
		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View itemView, ViewGroup parent) 
		{	
			final AndroidUser object = list.get(position);
			// A recycled row view is reused, and only a null one is inflated. Every field below is
			// reset so reused rows show the right user.
			if (itemView == null) 
			{
				itemView = inflater.inflate(R.layout.push_user_item, null);
			}
			
			TextView tv_index = (TextView) itemView.findViewById(R.id.tv_index);
			// position + 1 is added before the string is joined, so position 0 shows "1" and not
			// "01".
			tv_index.setText(position + 1 + "");
						
			TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
			tv_title.setText(object.getNickName());
			
			RelativeLayout lay_title = (RelativeLayout) itemView.findViewById(R.id.lay_title);
			// The position is stored on the view so the shared listener can find the right row at
			// click time, even after the view is recycled.
			lay_title.setTag(position);
			lay_title.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) 
				{
					// Reads list when clicked, so after a list swap a tap opens the user now at
					// that position.
					AndroidUser object = list.get((Integer) view.getTag());
					
					Intent intent = new Intent(pushUser.this, pushUserInfo.class);
					intent.putExtra("id", object.getId());
					startActivity(intent);
				}			
			});
			
			return itemView;
		}

	}
	
	//消息处理
	Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			// Messages come from the worker threads. Code 0 is the initial load and code 10 is a
			// search, and both hold their values in the bundle.
			Bundle bundle = msg.getData();
			switch (msg.what) 
			{
				case 0:
					// The displayed total becomes the upper bound that bt_sure checks the typed
					// page size against.
					tv_totals.setText(bundle.getInt("checks")+"");
					
					// Doubles are shown with Java's default toString, so 12.5 shows as "12.5" and
					// 3 shows as "3.0".
					tv_sum_money.setText(bundle.getDouble("money")+"");
					tv_sum_danjia.setText(bundle.getDouble("pushMoney")+"");
					tv_sum_users.setText(bundle.getInt("count")+"");
									
					//处理数据 
					if(userList != null && userList.size()>0)
					{
						lv_ListAdapter = new ListViewAdapter(pushUser.this, userList);
						lv_list.setAdapter(lv_ListAdapter);
					}						
					break;
				
				case 10:
					tv_sum_money.setText(bundle.getDouble("money")+"");
					tv_sum_danjia.setText(bundle.getDouble("pushMoney")+"");
					tv_sum_users.setText(bundle.getInt("count")+"");
					
					// The first search after an empty initial load builds the adapter here. Later
					// searches reuse it.
					if(lv_ListAdapter == null)
					{
						lv_ListAdapter = new ListViewAdapter(pushUser.this, userList);
						lv_list.setAdapter(lv_ListAdapter);
					}
					else
					{
						// Swaps in the new list object and redraws, instead of appending to the
						// old list.
						lv_ListAdapter.list = userList;
						lv_ListAdapter.notifyDataSetChanged();
					}
					break;
					
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};	
}
