/*
 * Shows the adverts billed under one invoice, whose id arrives as the intent's "id" extra.
 * onCreate stores the id and, when it is not zero, starts InitThread. That thread requests the
 * list with the stored user credentials, replaces objectList with the parsed advertList and
 * messages the handler. The handler runs on the UI thread and attaches an adapter that renders
 * each advert's name, add time, cost and days. The whole list comes from a single request, with no
 * paging.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvator.R;
import com.ralvator.model.Advert;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 广告明细
 */
public class invoiceRecord extends SwipeBackActivity implements OnClickListener{
	//初始化
	public static final int ACTIVITY_INIT = 0;
	//分页
	public static final int ACTIVITY_PAGING = ACTIVITY_INIT + 1;
	
	private InitThread initThread;
	private Lv_ListAdapter lv_ListAdapter;
	private List<Advert> objectList = new ArrayList<Advert>();
	/**
	 * Static, so it is shared across instances. Set from the intent in onCreate and read by
	 * InitThread when it builds the request.
	 */
	private static Integer object_id;
	public ListView lv_list;
	private Button bakbtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_record);
		bakbtn = (Button)findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		
		lv_list = (ListView)findViewById(R.id.lv_list);
		
        Intent intent = getIntent();
        if(intent!=null){
        	// A missing extra yields 0, which skips loading and leaves the list empty.
        	object_id = intent.getIntExtra("id", 0);
            System.out.println("object_id="+object_id);
            if(!object_id.equals(0)){
            	initThread = new InitThread();
            	initThread.start();
            }
        }
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			this.finish();
			this.overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		}
	}
	
	/**
	 * Only ACTIVITY_INIT is handled. A null or empty objectList leaves the ListView without an
	 * adapter.
	 */
	Handler handler =new Handler() {
		public void handleMessage(Message msg) {
			msg.getData();
			switch (msg.what) {
			case ACTIVITY_INIT:
				if(objectList!=null&&objectList.size()>0){
					lv_ListAdapter = new Lv_ListAdapter(invoiceRecord.this, objectList);
					lv_list.setAdapter(lv_ListAdapter);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private class Lv_ListAdapter extends BaseAdapter {
		List<Advert> list = new ArrayList<Advert>();
		Context context;
		LayoutInflater inflater;
		public Lv_ListAdapter(Context context, List<Advert> list) {
			this.context = context;
			// Keeps the caller's list reference, which is objectList.
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}
		public void addList(List<Advert> list){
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
		public View getView(int position, View contentView, ViewGroup parent) {
			final Advert object = list.get(position);
			// A row is inflated only when no recycled view is passed in. Every field is rewritten
			// on each bind, so reused rows show the current advert.
			if (null == contentView) {
				contentView = inflater.inflate(R.layout.invoice_record_item, null);
			}
			//名称
			TextView tv_name =((TextView) contentView.findViewById(R.id.tv_name));
			tv_name.setText(object.getName());
			//添加时间
			TextView tv_addtime =((TextView) contentView.findViewById(R.id.tv_addtime));
			tv_addtime.setText(object.getAddtime());
			//费用
			TextView tv_money =((TextView) contentView.findViewById(R.id.tv_money));
			// Cost and duration are shown with the 元 and 天 suffixes appended to the raw values.
			tv_money.setText(object.getMoney()+"元");
			//天数
			TextView tv_days =((TextView) contentView.findViewById(R.id.tv_days));
			tv_days.setText(object.getDays()+"天");
			return contentView;
		}
	}
	
	private class InitThread extends Thread {
		private boolean stop = false;
		@Override
		public void run() {
			super.run();
			while(!stop){
				//请求URL
				SharedPreferences userSP = getSharedPreferences("user", 0); // 获取SharedPreferences对象
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				Map<String, Object> params = new HashMap<String, Object>();
				if(token!=null){
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// Sends the invoice id from the intent alongside the credentials.
				params.put("id", object_id);
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_invoiceRecord), params);
				System.out.println("jsonData="+jsonData);
				
				try { 
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if(result.equals("ok")){
						Message msg = new Message();
						Bundle data = new Bundle();
						
						// The list sits under the top-level advertList key, not inside a page
						// object as the invoice list response does.
						String list_str  = jsonObject.getString("advertList");
						//处理数组JSON
						Gson gson = new Gson();
						// objectList is replaced before the message is sent, so the handler sees
						// the parsed list.
						objectList  = gson.fromJson(list_str, new TypeToken<List<Advert>>() {}.getType());    
						System.out.println("objectList="+objectList.size());
						
						msg.what = ACTIVITY_INIT;
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}catch(Exception e){
					// Errors are only printed, and the screen shows no failure message.
					e.printStackTrace();
				}
				// Sets stop, so the loop body runs once.
				close();
			}
		}
		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}
}
