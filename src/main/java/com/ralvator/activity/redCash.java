/*
 * A form screen for a brand red packet that checks the entries, sends them with
 * HttpUtils.submitPost and, when the server answers "ok", opens the consume screen to pay. At
 * creation InitThread fetches a rate into number_rate, and the amount field's listeners use that
 * rate to fill the count field. Date, city and image pickers are started with request codes 1, 2
 * and 3, and onActivityResult writes what they return into the form fields. SubmitThread reads
 * those fields later, so the picker results are what get sent. A new SubmitThread is started only
 * when no earlier one is still alive.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.ralvator.R;
import com.ralvator.model.Token;
import com.ralvator.tool.City;
import com.ralvator.tool.CitySelect2Activity;
import com.ralvator.tool.DatePickActivitysfm;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.ImgCutBigActivity;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  支付品牌红包
 */
public class redCash extends SwipeBackActivity implements View.OnClickListener {
	
	private ImageView iv_img1;
	
	private ImageView iv_img2;
	
	private ImageView iv_img3;
	
	private Button bakbtn;
	
	private Button bt_submit;
	
	private EditText et_company;
	
	private EditText et_brand;
	
	private EditText et_brandInfo;
	
	private EditText et_keywords;
	
	/**
	 * The three et_img fields hold the image names returned by the crop screen, and those names
	 * are what submit sends; the iv_img views only show a preview of each.
	 */
	private EditText et_img1;
	
	private EditText et_img2;
	
	private EditText et_img3;
	
	private EditText et_number;
	
	private EditText et_cash;
	
	private EditText et_address;
	
	/**
	 * Holds the "province-city" form of the chosen cities, and this is the value that submit
	 * checks and sends. et_address shows a shorter form and opens the city picker when tapped.
	 */
	private TextView et_address0;
	
	private EditText et_startTime;
	
	private ImageView iv_add_img1;
	
	private ImageView iv_add_img2;
	
	private ImageView iv_add_img3;
	
	private String picPath = null;	
	
	private static final String TAG = "uploadImage";
	/** 最终选择的图片地址*/
	private String img_url1;
	
	/**
	 * Rate string that InitThread takes from the server's "msg" field. It stays null until that
	 * reply arrives, so no count is computed before then.
	 */
	private String number_rate;
	/** 初始化线程*/
	private  InitThread initThread;
	/** 提交线程*/
	private  SubmitThread submitThread;	
	private City city;
	/**
	 * The cities last returned by the city picker; they are handed back to the picker when it is
	 * opened again.
	 */
	private ArrayList<City> toCitys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       setContentView(R.layout.red_cash);
       et_address0=(TextView) findViewById(R.id.et_address0);
		et_company=(EditText) findViewById(R.id.et_company);
		et_brand=(EditText) findViewById(R.id.et_brand);
		et_brandInfo=(EditText) findViewById(R.id.et_brandInfo);
		et_keywords=(EditText) findViewById(R.id.et_keywords);
		et_img1=(EditText) findViewById(R.id.et_img1);
		et_img2=(EditText) findViewById(R.id.et_img2);
		et_img3=(EditText) findViewById(R.id.et_img3);
		et_number=(EditText) findViewById(R.id.et_number);
		et_cash=(EditText) findViewById(R.id.et_cash);
		// The text watcher and the focus listener below compute the same derived count and write
		// it into et_number.
		et_cash.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String cash = et_cash.getText().toString();
				if(StringUtil.isNotNull(cash)&&StringUtil.isNotNull(number_rate)) {
					// The count is cash times number_rate divided by 100, cut to a whole number.
					// For example, cash "50" with rate "20" gives 10.0, shown as "10", and 12.9
					// would show as "12". Nothing is written while either string is empty,
					// including before InitThread has stored the rate, or while the amount is no
					// number yet, such as ".".
					try {
						Double number_ts = (Double.parseDouble(cash) * Double.parseDouble(number_rate))/100;
						et_number.setText(number_ts.intValue()+"");
					} catch (NumberFormatException e) {
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		// Repeats the calculation when the amount field loses focus. This covers an amount typed
		// before the rate arrived, when the text watcher had no rate to use.
		et_cash.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					String cash = et_cash.getText().toString();
					if(StringUtil.isNotNull(cash)&&StringUtil.isNotNull(number_rate)) {
						try {
							Double number_ts = (Double.parseDouble(cash) * Double.parseDouble(number_rate))/100;
							et_number.setText(number_ts.intValue()+"");
						} catch (NumberFormatException e) {
						}
					}
				}
			}
		});
		et_address=(EditText) findViewById(R.id.et_address);
		et_address.setOnClickListener(this);
		et_startTime=(EditText) findViewById(R.id.et_startTime);
		et_startTime.setOnClickListener(this);
		iv_img1=(ImageView) findViewById(R.id.iv_img1);
		iv_img2=(ImageView) findViewById(R.id.iv_img2);
		iv_img3=(ImageView) findViewById(R.id.iv_img3);
		iv_add_img1=(ImageView) findViewById(R.id.iv_add_img1);
		iv_add_img1.setOnClickListener(this);
		iv_add_img2=(ImageView) findViewById(R.id.iv_add_img2);
		iv_add_img2.setOnClickListener(this);
		iv_add_img3=(ImageView) findViewById(R.id.iv_add_img3);
		iv_add_img3.setOnClickListener(this);
		bt_submit=(Button)findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		
		bakbtn = (Button) findViewById(R.id.bak_btn);
		bakbtn.setOnClickListener(this);
		
		// Network work runs off the main thread, and InitThread's loop body runs once because
		// close() is called at its end.
		initThread  = new InitThread();
		initThread.start();
		
		
		System.out.println("userInfoActivity 初始化完毕");
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择图片的返回结果
		if(resultCode == RESULT_OK && requestCode == 3) {
			String result = data.getStringExtra("result");
			Log.i(TAG, "选择图片返回结果="+result);
			if(StringUtil.isNotNull(result)) {
				String number = data.getStringExtra("number");
				img_url1 = getResources().getString(R.string.url) + result;
				Log.i(TAG, "最终选择的图片="+img_url1);
				if(StringUtil.isNotNull(number) && number.equals("1")) {
					et_img1.setText(result);
					Picasso.with(this).load(img_url1).into(iv_img1);
				}else if(StringUtil.isNotNull(number) && number.equals("2")) {
					et_img2.setText(result);
					Picasso.with(this).load(img_url1).into(iv_img2);
				}else if(StringUtil.isNotNull(number) && number.equals("3")) {
					et_img3.setText(result);
					Picasso.with(this).load(img_url1).into(iv_img3);
				}
			}else{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(redCash.this, "选择图片失败，请重新选择!", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		// The picked date is stored with ":00" appended, so a returned value "X" becomes "X:00".
		// Nothing is written when the returned value equals the field's current text.
		if(resultCode==RESULT_OK&&requestCode==1){
			String date =data.getStringExtra("date");
			System.out.println("时间========"+date);
			String editText =et_startTime.getText().toString();
			if(!editText.equals(date)){
				et_startTime.setText(data.getStringExtra("date")+":00");
			}else{
				System.out.println("选择未变");
			}
		}
		// Builds two comma-joined strings, with no comma after the last entry. ab0 always uses
		// "province-city" and goes to et_address0. ab keeps only the city unless the city is "全省".
		// For example, (P1,C1),(P2,全省) gives ab0 "P1-C1,P2-全省" and ab "C1,P2-全省".
		if(resultCode==8&&requestCode==2){
			toCitys = data.getParcelableArrayListExtra("toCitys");
			StringBuffer ab0 = new StringBuffer();
			StringBuffer ab=new StringBuffer();
			for(int i = 0; i < toCitys.size(); i ++){
				if(i==toCitys.size()-1){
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
			System.out.println(ab.toString());
			et_address.setText(ab.toString());
			et_address0.setText(ab0);
		}else if(resultCode==9&&requestCode==2){
			toCitys = data.getParcelableArrayListExtra("toCitys");
			et_address.setText(toCitys.get(0).getProvince());
			et_address0.setText(toCitys.get(0).getProvince());
		}
		super.onActivityResult(requestCode, resultCode, data);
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
	
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		
		// Shared by the three image cases, each of which puts its slot "number" and a 320 by 180
		// crop size.
		Bundle bundle = new Bundle();
		
		switch (v.getId()) {
		case R.id.bak_btn:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.bt_submit:
			// A user_id of 0, the default when none is stored, counts as not logged in. After that
			// check, the fields are tested in order and only the first empty one is reported by a
			// toast, and nothing is sent. The count field is not checked.
			SharedPreferences userSP =  getSharedPreferences("user", Context.MODE_PRIVATE);
			Integer sp_user_id = userSP.getInt("user_id", 0);
			String company=et_company.getText().toString();
			String brand=et_brand.getText().toString();
			String brandInfo=et_brandInfo.getText().toString();
			String keywords=et_keywords.getText().toString();
			String img1=et_img1.getText().toString();
			String img2=et_img2.getText().toString();
			String img3=et_img3.getText().toString();
			String cash=et_cash.getText().toString();
			String address=et_address0.getText().toString();
			System.out.println("et_address0="+address);
			String startTime=et_startTime.getText().toString();
			if(!StringUtil.isNotNull(sp_user_id)||sp_user_id.equals(0)){
				Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isNull(company)){
				Toast.makeText(this, "请输入企业名称", Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isNull(brand)){
				Toast.makeText(this, "请输入品牌名称", Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isNull(brandInfo)){
				Toast.makeText(this, "请输入品牌介绍", Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isNull(keywords)){
				Toast.makeText(this, "请输入目的关键字", Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isNull(img1)){
				Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isNull(img2)){
				Toast.makeText(this, "请上传商标logo", Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isNull(img3)){
				Toast.makeText(this, "请输上传背景图片", Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isNull(cash)){
				Toast.makeText(this, "请输入红包金额", Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isNull(address)){
				Toast.makeText(this, "请选择发布城市", Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isNull(startTime)){
				Toast.makeText(this, "请输入开抢时间", Toast.LENGTH_SHORT).show();
			}else if(submitThread == null || !submitThread.isAlive()){
				submitThread = new SubmitThread();
				submitThread.start();			
			}						
			break;
		case R.id.et_address:
			// This `intent` is declared in this case and assigned again by the later cases. That
			// works through switch scoping, so this case must stay before them.
			Intent intent = new Intent(this, CitySelect2Activity.class);
			intent.putExtra("toCitys", toCitys);
			startActivityForResult(intent, 2);
			
			break;
		// The crop screen's result comes back under request code 3. onActivityResult reads its
		// "number" extra to choose the slot.
		case R.id.iv_add_img1 : {
			intent = new Intent(redCash.this, ImgCutBigActivity.class);
			bundle.putString("number", "1");
			bundle.putInt("cutX", 320);
			bundle.putInt("cutY", 180);
			intent.putExtras(bundle);
			startActivityForResult(intent, 3);
			break;
		}
		case R.id.iv_add_img2 : {
			intent = new Intent(redCash.this, ImgCutBigActivity.class);
			bundle.putString("number", "2");
			bundle.putInt("cutX", 320);
			bundle.putInt("cutY", 180);
			intent.putExtras(bundle);
			startActivityForResult(intent, 3);
			break;
		}
		case R.id.iv_add_img3 : {
			intent = new Intent(redCash.this, ImgCutBigActivity.class);
			bundle.putString("number", "3");
			bundle.putInt("cutX", 320);
			bundle.putInt("cutY", 180);
			intent.putExtras(bundle);
			startActivityForResult(intent, 3);
			break;
		}
		case R.id.et_startTime:
			System.out.println("选择时间开始=============");
			// The date picker opens with the field's current text, and its result comes back under
			// request code 1.
			intent = new Intent(this, DatePickActivitysfm.class);
			intent.putExtra("date",et_startTime.getText().toString());
			startActivityForResult(intent, 1);
			break;
			
		}		
	}
	
	
	
	/** 从服务器提取初始化数据 */
	/**
	 * 初始化线程
	 */
	private class InitThread extends Thread {

		private boolean stop = false;
		@Override
		public void run() {
			super.run();
			// A single pass: after one request, close() sets stop, so the loop ends whether or not
			// the request worked. On a failed request or a bad reply the exception is printed,
			// number_rate is left as it was, and there is no retry.
			while(!stop){

				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
 				Integer sp_user_id = userSP.getInt("user_id", 0);
 				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
 				String sp_user_token_value = userSP.getString("user_token_value", "");
 				System.out.println("sp_user_id="+sp_user_id);
 				System.out.println("sp_user_token_id="+sp_user_token_id);
 				
 				// The token is always built here, so the three token entries are always added to
 				// the parameters.
 				Token token = new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
 				Map<String, Object> params = new HashMap<String, Object>();
 				if(token!=null){
 					params.put("user_id", token.getUserid());
 					params.put("token_id", token.getId());
 					params.put("token_value", token.getToken());
 				}
				// A GET that carries the user id and token. An "ok" reply stores "msg" as the
				// rate, and any other result leaves the rate unset.
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_redCashSelect), params);
				System.out.println("jsonData="+jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					if (jsonObject.getString("result").equals("ok")) {
						number_rate = jsonObject.getString("msg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
				close();
			}
		}
		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}
	

	private class SubmitThread extends Thread {
		private boolean stop = false;
		@Override
		public void run() {
			String cash ="";
			String company="";
			String brand="";
			String brandInfo="";
			String keywords="";
			String img1="";
			String img2="";
			String img3="";
			String startTime="";
			String address="";
			// Runs once per start, because close() is called at the end of the body.
			while (!stop) {
				System.out.println("请求提交");
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);					
				String sp_user_token_value = userSP.getString("user_token_value", "");
				// The integer ids are turned into strings by concatenation, and they are "0" when
				// nothing is stored.
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id",sp_user_id + "");
				params.put("token_id",sp_user_token_id + "");
				params.put("token_value", sp_user_token_value);
				company=et_company.getText().toString();
				brand=et_brand.getText().toString();
				brandInfo=et_brandInfo.getText().toString();
				keywords=et_keywords.getText().toString();
				img1=et_img1.getText().toString();
				img2=et_img2.getText().toString();
				img3=et_img3.getText().toString();
				cash=et_cash.getText().toString();
				address=et_address0.getText().toString();
				System.out.println("et_address0="+address);
				startTime=et_startTime.getText().toString();
			 
				
				params.put("company", company);
				params.put("brand", brand);
				params.put("brandInfo", brandInfo);
				params.put("keywords", keywords);
				params.put("img1", img1);
				params.put("img2", img2);
				params.put("img3", img3);
				params.put("cash", cash);
				params.put("address", address);
				params.put("startTime", startTime);
				// On "ok", the integer "objectid" from the reply is passed to the consume screen
				// with the table name, remark and amount text. Any other result shows the server's
				// "msg" through runOnUiThread, since this code runs on a worker thread. A
				// JSONException, such as a missing key, is only printed and the user sees no
				// message.
				String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_user_redCash), params, "utf-8");
				System.out.println("jsonData="+jsonData);
		         try {
		        	 JSONObject jsonObject;
			         jsonObject = new JSONObject(jsonData);
			         String result =jsonObject.getString("result");
			         if(result.equals("ok")){
						 Integer objectid = jsonObject.getInt("objectid");
						 Intent intent = new Intent(redCash.this,consume.class);
						 intent.putExtra("tableName","sy_red_cash");
						 intent.putExtra("remark", "支付品牌红包");
				         intent.putExtra("money", cash+"");													
				         intent.putExtra("object_id", objectid);
						 redCash.this.startActivity(intent);
		        	 }else{
		        		 String msg=jsonObject.getString("msg");
		        		 runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(redCash.this, msg, Toast.LENGTH_SHORT).show();
								
							}
						});
		        	 }
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
				close();
			}			
		}
		
		/**
		 * The stop flag is only checked between passes of the loop, so close() never cuts off a
		 * request already under way.
		 */
		public  void close() {
			System.out.println("关闭线程close()");
			stop = true;
		}
	}
}
