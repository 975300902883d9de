/*
 * Form for publishing a questionnaire with a title, a count, a city selection and a start time.
 * Tapping the time field opens DatePickActivitysfm (request 1), and tapping the city field opens
 * CitySelect2Activity (request 2) with the current selection; onActivityResult writes the chosen
 * values back into the fields. Submit requires a stored user_id and four non-empty fields, then a
 * SubmitThread posts the form together with the stored token. On an "ok" result with an objectid,
 * it opens redQuestionProblemList for that id; otherwise a toast shows "保存失败！" or the server's
 * msg.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvator.R;
import com.ralvator.tool.City;
import com.ralvator.tool.CitySelect2Activity;
import com.ralvator.tool.DatePickActivitysfm;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.ImgActivity;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class redQuestion extends SwipeBackActivity implements View.OnClickListener {
    private EditText et_name;
    private EditText et_number;
    private EditText et_address;
    /**
     * Holds the province-city form of the selection that is validated and sent as "address";
     * et_address shows a shorter display text.
     */
    private TextView et_address0;
    private EditText et_startTime;
    private Button bt_submit;
    private Button bakbtn;
    private SubmitThread  submitThread;

	private City city;
	// 城市
	private ArrayList<City> toCitys;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_question);
       
        et_address0 = (TextView)this.findViewById(R.id.et_address0);
        et_name = (EditText)this.findViewById(R.id.et_name);
        et_number = (EditText)this.findViewById(R.id.et_number);
        et_address = (EditText)this.findViewById(R.id.et_address);     //城市选择
        
        et_address.setClickable(true);  //可单击
        et_address.setOnClickListener(this);
        
        et_startTime = (EditText)this.findViewById(R.id.et_startTime);
        et_startTime.setOnClickListener(this);
        bt_submit = (Button)this.findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);
        
        //返回按钮
		bakbtn = (Button) this.findViewById(R.id.bak_btn);
		bakbtn.setOnClickListener(this);
		
        System.out.println("userInfoActivity 初始化完毕");
    }
    
    
    @Override
   	protected void onResume() {	
   		super.onResume();
   	}
   	
    
   	@Override
   	protected void onPause() {
   		super.onPause();
   		System.out.println("userInfoActivity 结束 关闭线程");
   	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, ImgActivity.class);
		Bundle bundle = new Bundle();
		switch (v. getId ()) {
		case R.id.bak_btn:										
			this .finish() ;												//结束这个Activity
			overridePendingTransition(0, R.anim.base_slide_right_out);	//定义结束这个Activity的退出动画
			break ;
		
		case R.id.et_startTime:
			//选择时间
			System.out.println("选择时间开始=============");
			//打开时间选择控件
			intent =new Intent(this, DatePickActivitysfm.class);	
			intent.putExtra("date", et_startTime.getText().toString());
			startActivityForResult(intent, 1);		
			break ;	
		case R.id.bt_submit:
			
			//登录检测
	    	SharedPreferences sp= getSharedPreferences("user",MODE_PRIVATE);	
	    	Integer  sp_user_id = sp.getInt("user_id", 0);	
	
	    	String name = et_name.getText().toString();
	    	String number = et_number.getText().toString();
	    	String address = et_address0.getText().toString();
	    	String startTime = et_startTime.getText().toString();
	    	
	    	// The stored user_id defaults to 0 when nobody is logged in, so 0 counts as logged
	    	// out.
	    	if(StringUtil.isNotNull(sp_user_id) && !sp_user_id.equals(0)){
		    	// Fields are checked in the order title, city, count, start time, and only the
		    	// first empty one is reported.
		    	if(StringUtil.isNull(name)){
		   		   Toast.makeText(this, "请输入问卷标题", Toast.LENGTH_SHORT).show();
		    	}else if(StringUtil.isNull(address)){
				   Toast.makeText(this, "请输入发布城市", Toast.LENGTH_SHORT).show();
		    	}else if(StringUtil.isNull(number)){
				   Toast.makeText(this, "请输入问卷个数", Toast.LENGTH_SHORT).show();
		    	}else if(StringUtil.isNull(startTime)){
				   Toast.makeText(this, "请输入开抢时间", Toast.LENGTH_SHORT).show();
		        }else if(submitThread == null || !submitThread.isAlive()){
		    	     submitThread = new SubmitThread();
				     submitThread.start();			
		        }
	       }else{
			   Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();
	       }
			break ;
			
			
		case R.id.et_address:
			//打开城市选择控件
			intent =new Intent(this, CitySelect2Activity.class);
			intent.putExtra("toCitys", toCitys);
			startActivityForResult(intent, 2);	
			break;
		
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String date;
		if(resultCode==RESULT_OK && requestCode == 1){
		    date = data.getStringExtra("date");	
		    // The field is rewritten only when the picked date differs from the current text.
		    if(!et_startTime.getText().toString().equals(date)){						    
			    et_startTime.setText(data.getStringExtra("date"));	
		    }else{
		        System.out.println("选择未变");
		    }		
		}
		//获取城市选择数据
		if(resultCode==9 && requestCode == 2){				
			toCitys= data.getParcelableArrayListExtra("toCitys");	
			
			et_address.setText(toCitys.get(0).getProvince());
			et_address0.setText(toCitys.get(0).getProvince());
		}
		// With result code 8, two comma-separated strings are built: for (P1, C1) and (P2, 全省),
		// ab0 becomes "P1-C1,P2-全省" and ab becomes "C1,P2-全省".
		if(resultCode==8 && requestCode == 2){				
			toCitys= data.getParcelableArrayListExtra("toCitys");	
			StringBuffer ab0 = new StringBuffer();
			StringBuffer ab =new StringBuffer();
			for(int i=0; i<toCitys.size(); i++){
				// The last entry gets no trailing comma.
				if(i==toCitys.size()-1){
					//省-全省拼接方式
					if(toCitys.get(i).getCity().equals("全省")){
						ab0.append(toCitys.get(i).getProvince()+"-"+toCitys.get(i).getCity()); 
						ab.append(toCitys.get(i).getProvince()+"-"+toCitys.get(i).getCity()); 
					}else{
						ab0.append(toCitys.get(i).getProvince()+"-"+toCitys.get(i).getCity()); 
						ab.append(toCitys.get(i).getCity()); 
					}					
				}else{
					if(toCitys.get(i).getCity().equals("全省")){
						ab0.append(toCitys.get(i).getProvince()+"-"+toCitys.get(i).getCity()+",");	
						ab.append(toCitys.get(i).getProvince()+"-"+toCitys.get(i).getCity()+",");	
					}else{
						ab0.append(toCitys.get(i).getProvince()+"-"+toCitys.get(i).getCity()+",");	
						ab.append(toCitys.get(i).getCity()+",");	
					}			
				}	
			}
			System.out.println(ab.toString());   //总数据的展示
			et_address.setText(ab.toString());
			et_address0.setText(ab0);
		}
	}

//---------------------------内部类	
	private class SubmitThread extends Thread{
		private boolean stop=false; //结束标记
		public void run() {		
			// The body runs once, because close() is called at the end of every pass.
			while(!stop){	
				System.out.println("请求提交");
				// 1.获取登录状态
				SharedPreferences sp = getSharedPreferences("user",MODE_PRIVATE);
				Integer sp_user_id = sp.getInt("user_id", 0);
				Integer sp_user_token_id = sp.getInt("user_token_id", 0);
				String  sp_user_token_value = sp.getString("user_token_value","");
				// 2.请求提交
				//参数map
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", ""+sp_user_id);
				params.put("token_id", ""+sp_user_token_id);
				params.put("token_value", sp_user_token_value);
				// 从输入栏中获取String对象
				String name = et_name.getText().toString();
				String number = et_number.getText().toString();
				String address = et_address0.getText().toString();
				String startTime = et_startTime.getText().toString();
				params.put("name", name);
				params.put("number", number);
				params.put("address", address);
				params.put("startTime", startTime);
				//请求提交
				String url = getResources().getString(R.string.url_user_redQuestion);		
				//向服务器提交请求
				String jsonData = HttpUtils.submitPost(url, params, "utf-8");
				System.out.println("jsonData="+jsonData);

				// 3.处理返回数据
				try {
				    // 将字符串转成JSONObject
				    JSONObject jsonObject = new JSONObject(jsonData);
				    String result = jsonObject.getString("result");
				    if(result.equals("ok")){			    
				    	//展示发布问卷信息
				    	String objectid = jsonObject.getString("objectid");
				    	System.out.println("objectid=" + objectid);

				    	if (StringUtil.isNotNull(objectid)) {					
							Intent intent = new Intent(redQuestion.this,redQuestionProblemList.class);  //从发布问卷-》》问卷发布问题列表
							// objectid must be an integer string for parseInt.
							intent.putExtra("id", Integer.parseInt(objectid));
							startActivity(intent);

						} else {
							//完成后提示信息
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(redQuestion.this,"保存失败！",Toast.LENGTH_SHORT).show();
								}
							});
						}			    
				    }else{
						//完成后提示信息
						final String msg = jsonObject.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(redQuestion.this,msg, Toast.LENGTH_SHORT).show();
							}
						});
				   }
				} catch (JSONException e) {
					e.printStackTrace();
				}
					//关闭此部分请求线程
					close();
					
			}
		}
		public void close(){
			System.out.println("关闭线程close()");
			stop =true ;
		}
		
	}
	
}
