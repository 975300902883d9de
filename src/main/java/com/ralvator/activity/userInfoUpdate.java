/*
 * Loads the signed-in user's profile from a server on a background thread, shows it in an editable
 * form, and posts the edited form back. InitThread reads the user id and token from the "user"
 * preferences, requests the profile and the option lists, and packs them into one Bundle. It hands
 * that Bundle to the handler, which runs on the UI thread and fills the text fields, masks the
 * login name and phone, and builds the spinners and hobby checkboxes. infoSubmit then checks that
 * every spinner has a selection and that a user id is stored, and starts SubmitThread, which reads
 * the form, posts it, and either opens the result screen or shows the server's message. Submission
 * can only get past its checks after the handler has filled the spinners, because they have no
 * items before that.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.Token;
import com.ralvator.tool.City;
import com.ralvator.tool.CitySelectActivity_Tocity;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.tool.WarpLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息
 */
public class userInfoUpdate extends SwipeBackActivity implements View.OnClickListener{

	/**
	 * Text inputs filled by the handler; SubmitThread reads them back, except et_loginName and
	 * et_tel, which hold masked values and are never put into the submitted parameters.
	 */
	public EditText et_loginName = null;
	public EditText et_tel = null;
	public EditText et_nickName = null;
	public EditText et_label = null;
	public EditText et_city = null;
	public EditText et_age = null;
	public EditText et_height = null;
	public EditText et_weight = null;

	/**
	 * Each spinner gets an adapter only when the handler receives a non-empty option list for it;
	 * until then getSelectedItem() returns null, and infoSubmit stops at its guard.
	 */
	public Spinner sp_sex = null;
	public Spinner sp_birthday = null;
	public Spinner sp_nation = null;
	public Spinner sp_education = null;
	public Spinner sp_industry = null;
	public Spinner sp_occupation = null;
	public Spinner sp_post = null;
	public Spinner sp_income = null;
	public Spinner sp_housing = null;
	public Spinner sp_car = null;
	public Spinner sp_marriage = null;
	/**
	 * Adapter and backing list pairs, created anew each time the handler fills a spinner.
	 */
	private ArrayAdapter<String> sex_adapter;
	private List<String> sex_list;
	private ArrayAdapter<String> birthday_adapter;
	private List<String> birthday_list;
	private ArrayAdapter<String> nation_adapter;
	private List<String> nation_list;
	private ArrayAdapter<String> education_adapter;
	private List<String> education_list;
	private ArrayAdapter<String> industry_adapter;
	private List<String> industry_list;
	private ArrayAdapter<String> occupation_adapter;
	private List<String> occupation_list;
	private ArrayAdapter<String> post_adapter;
	private List<String> post_list;
	private ArrayAdapter<String> income_adapter;
	private List<String> income_list;
	private ArrayAdapter<String> housing_adapter;
	private List<String> housing_list;
	private ArrayAdapter<String> car_adapter;
	private List<String> car_list;
	private ArrayAdapter<String> marriage_adapter;
	private List<String> marriage_list;
	/**
	 * Container that receives one inflated checkbox row per hobby option.
	 */
	private WarpLinearLayout lay_hobby;
	/**
	 * Hobby checkboxes in the same order as the codeList8 options; the handler appends to it and
	 * both submit paths scan it to build the comma-joined hobby string.
	 */
	private List<CheckBox> checkboxs = new ArrayList<CheckBox>();
	
	/**
	 * Looked up with the same id as et_city, so it is the same view; clicks on it open the city
	 * picker.
	 */
	private TextView tv_city1;
	private Button bakbtn;
	
	//返回所选的城市
	private City city;
	// 定义跳转到第2个界面的参数
	private ArrayList<City> toCitys;
	
	/**
	 * Kept as a field so onPause can set its stop flag.
	 */
	private InitThread initThread;
	private SubmitThread submitThread;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_update);

		//没有登录,跳转至登录activity
	 	if (AppContext.getLoginUser()==null) {
	 		// No return follows, so the rest of onCreate still runs and the profile load thread
	 		// still starts while the login screen opens.
	 		Intent intent=new Intent(userInfoUpdate.this, userLogin.class);
			startActivity(intent);
		}
	 	
		et_loginName = (EditText)findViewById(R.id.et_loginName);
		et_tel = (EditText)findViewById(R.id.et_tel);
		et_nickName = (EditText)findViewById(R.id.et_nickName);
		et_label = (EditText)findViewById(R.id.et_label);
		et_city = (EditText)findViewById(R.id.et_city);
		et_age = (EditText)findViewById(R.id.et_age);
		et_height = (EditText)findViewById(R.id.et_height);
		et_weight = (EditText)findViewById(R.id.et_weight);
		sp_sex = (Spinner)findViewById(R.id.sp_sex);
		sp_birthday = (Spinner)findViewById(R.id.sp_birthday);
		sp_nation = (Spinner)findViewById(R.id.sp_nation);
		sp_education = (Spinner)findViewById(R.id.sp_education);
		sp_industry = (Spinner)findViewById(R.id.sp_industry);
		sp_occupation = (Spinner)findViewById(R.id.sp_occupation);
		sp_post = (Spinner)findViewById(R.id.sp_post);
		sp_income = (Spinner)findViewById(R.id.sp_income);
		sp_housing = (Spinner)findViewById(R.id.sp_housing);
		sp_car = (Spinner)findViewById(R.id.sp_car);
		sp_marriage = (Spinner)findViewById(R.id.sp_marriage);
		lay_hobby = (WarpLinearLayout)findViewById(R.id.lay_hobby);
		
		// 所在地 选择
		tv_city1=(TextView)findViewById(R.id.et_city);
		// The activity itself is the click listener; onClick dispatches on the view id.
		tv_city1.setOnClickListener(this);
		//返回键
		bakbtn= (Button)findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		
		// An empty City is passed to the picker as its starting value until a pick replaces it in
		// onActivityResult.
		city=new City();
		// 初始化parms
		toCitys = new ArrayList<City>();
		
		//请求服务, 初始化 个人信息
		initThread=new InitThread();
		// The request runs off the main thread; its result reaches the form only through the
		// handler.
		initThread.start();
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 	case R.id.back_btn:
		 		finish();
		 		// The exit animation is set right after finish() so the screen slides out to the
		 		// right.
		 		overridePendingTransition(0, R.anim.base_slide_right_out);
				break;
		 	case R.id.et_city:
		 		// Request code 1 must match the branch in onActivityResult that reads back the
		 		// chosen City.
		 		Intent in = new Intent(userInfoUpdate.this, CitySelectActivity_Tocity.class);
		 		in.putExtra("city", city);
		 		this.startActivityForResult(in, 1);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views; InitThread sends it exactly one message per successful load.
	 */
	Handler handler=new Handler(){
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			System.out.println("主线程修改UI");
			// 处理服务返回UI
			Bundle bundle=msg.getData();
			System.out.println("loginName="+bundle.getString("loginName"));
			// loginName must not be null. A name containing "vv", or shorter than 11 characters, is
			// shown as is; any other name keeps characters 0-1 and 9-10. For example
			// "abcdefghijk" shows as "ab*******jk".
			String loginName = bundle.getString("loginName");
			String tel = bundle.getString("tel");
			if(loginName.contains("vv") || loginName.length() < 11){
				et_loginName.setText(loginName);
			}else{
				et_loginName.setText(loginName.substring(0, 2)+"*******"+loginName.substring(9, 11));
			}
			et_loginName.setBackground(getResources().getDrawable(R.drawable.inputbg_gray));
			// When tel is non-empty it must have at least 11 characters; it keeps characters 0-1
			// and 9-10, so "01234567890" shows as "01*******90".
			if (StringUtil.isNotNull(tel)) {
				et_tel.setText(tel.substring(0, 2)+"*******"+tel.substring(9, 11));
			}
			et_tel.setBackground(getResources().getDrawable(R.drawable.inputbg_gray));
			et_nickName.setText(bundle.getString("nickName"));
			et_label.setText(bundle.getString("label"));
			et_city.setText(bundle.getString("city"));
			// getInt gives 0 for a missing key, so a missing age shows as "0"; the same holds for
			// height and weight.
			et_age.setText(bundle.getInt("age")+"");
			//审核状态为3时不能更改年龄
			if(AppContext.getLoginUser()!=null){
				// When the user's examine status equals 3 the age field is made non-focusable and
				// disabled, so it cannot be edited, though its text is still submitted.
				if (AppContext.getLoginUser().getExamineStatus().equals(3)) {
					et_age.setFocusable(false);
					et_age.setFocusableInTouchMode(false);
					et_age.setEnabled(false);
				}
			}
			et_height.setText(bundle.getInt("height")+"");
			et_weight.setText(bundle.getInt("weight")+"");
			
			String sex = bundle.getString("sex");
			// The server code "0" maps to 女; every other value, including an empty one, maps to 男.
			// sex must not be null.
			if (sex.equals("0")) {
				sex = "女";
			}else{
				sex = "男";
			}
			String birthday = bundle.getString("birthday");
			String nation = bundle.getString("nation");
			String education = bundle.getString("education");
			String industry = bundle.getString("industry");
			String occupation = bundle.getString("occupation");
			String post = bundle.getString("post");
			String income = bundle.getString("income");
			String housing = bundle.getString("housing");
			String car = bundle.getString("car");
			String marriage = bundle.getString("marriage");
			String hobby = bundle.getString("hobby");
			
			String[] codeList = null;
			// index is reset to 0 before each list, so an option that is not found selects the
			// first entry.
			Integer index = 0;
			//生日
			codeList=bundle.getStringArray("codeList9");
			// Same pattern for each list: copy the options, remember the position equal to the
			// stored value, then bind and select. If several entries are equal, the last one wins.
			// If the array is null or empty, the spinner is left without an adapter.
			if (codeList!=null && codeList.length>0) {
				index = 0;
				birthday_list=new ArrayList<String>();
				for (int i = 0; i < codeList.length; i++) {
					birthday_list.add(codeList[i]);
					// birthday must not be null here, because equals is called on it.
					if (birthday.equals(codeList[i])) {
						index = i;
					}
				}
				birthday_adapter = new ArrayAdapter<String>(userInfoUpdate.this,R.layout.myspinner,birthday_list);
				birthday_adapter.setDropDownViewResource(R.layout.myspinnerdrop);
				sp_birthday.setAdapter(birthday_adapter);
				sp_birthday.setSelection(index);
			}
			//性别
			index = 0;
			// Fixed order 男 then 女; a stored "0" selects position 1 and any other code selects
			// position 0.
			sex_list=new ArrayList<String>();
			sex_list.add("男");
			sex_list.add("女");
			for (int i = 0; i < sex_list.size(); i++) {
				if (sex.equals(sex_list.get(i))) {
					index = i;
				}
			}
			sex_adapter = new ArrayAdapter<String>(userInfoUpdate.this,R.layout.myspinner,sex_list);
			sex_adapter.setDropDownViewResource(R.layout.myspinnerdrop);
			sp_sex.setAdapter(sex_adapter);
			sp_sex.setSelection(index);
			//民族
			codeList=bundle.getStringArray("codeList2");
			if (codeList!=null && codeList.length>0) {
				index = 0;
				nation_list=new ArrayList<String>();
				for (int i = 0; i < codeList.length; i++) {
					nation_list.add(codeList[i]);
					if (nation.equals(codeList[i])) {
						index = i;
					}
				}
				nation_adapter = new ArrayAdapter<String>(userInfoUpdate.this,R.layout.myspinner,nation_list);
				nation_adapter.setDropDownViewResource(R.layout.myspinnerdrop);
				sp_nation.setAdapter(nation_adapter);
				sp_nation.setSelection(index);
			}
			//学历
			codeList=bundle.getStringArray("codeList1");
			if (codeList!=null && codeList.length>0) {
				index = 0;
				education_list=new ArrayList<String>();
				for (int i = 0; i < codeList.length; i++) {
					education_list.add(codeList[i]);
					if (education.equals(codeList[i])) {
						index = i;
					}
				}
				education_adapter = new ArrayAdapter<String>(userInfoUpdate.this,R.layout.myspinner,education_list);
				education_adapter.setDropDownViewResource(R.layout.myspinnerdrop);
				sp_education.setAdapter(education_adapter);
				sp_education.setSelection(index);
			}
			//行业
			codeList=bundle.getStringArray("codeList3");
			if (codeList!=null && codeList.length>0) {
				index = 0;
				industry_list=new ArrayList<String>();
				for (int i = 0; i < codeList.length; i++) {
					industry_list.add(codeList[i]);
					if (industry.equals(codeList[i])) {
						index = i;
					}
				}
				industry_adapter = new ArrayAdapter<String>(userInfoUpdate.this,R.layout.myspinner,industry_list);
				industry_adapter.setDropDownViewResource(R.layout.myspinnerdrop);
				sp_industry.setAdapter(industry_adapter);
				sp_industry.setSelection(index);
			}
			//职业
			codeList=bundle.getStringArray("codeList11");
			if (codeList!=null && codeList.length>0) {
				index = 0;
				occupation_list=new ArrayList<String>();
				for (int i = 0; i < codeList.length; i++) {
					occupation_list.add(codeList[i]);
					if (occupation.equals(codeList[i])) {
						index = i;
					}
				}
				occupation_adapter = new ArrayAdapter<String>(userInfoUpdate.this,R.layout.myspinner,occupation_list);
				occupation_adapter.setDropDownViewResource(R.layout.myspinnerdrop);
				sp_occupation.setAdapter(occupation_adapter);
				sp_occupation.setSelection(index);
			}
			//职位
			codeList=bundle.getStringArray("codeList10");
			if (codeList!=null && codeList.length>0) {
				index = 0;
				post_list=new ArrayList<String>();
				for (int i = 0; i < codeList.length; i++) {
					post_list.add(codeList[i]);
					if (post.equals(codeList[i])) {
						index = i;
					}
				}
				post_adapter = new ArrayAdapter<String>(userInfoUpdate.this,R.layout.myspinner,post_list);
				post_adapter.setDropDownViewResource(R.layout.myspinnerdrop);
				sp_post.setAdapter(post_adapter);
				sp_post.setSelection(index);
			}
			//收入
			codeList=bundle.getStringArray("codeList4");
			if (codeList!=null && codeList.length>0) {
				index = 0;
				income_list=new ArrayList<String>();
				for (int i = 0; i < codeList.length; i++) {
					income_list.add(codeList[i]);
					if (income.equals(codeList[i])) {
						index = i;
					}
				}
				income_adapter = new ArrayAdapter<String>(userInfoUpdate.this,R.layout.myspinner,income_list);
				income_adapter.setDropDownViewResource(R.layout.myspinnerdrop);
				sp_income.setAdapter(income_adapter);
				sp_income.setSelection(index);
			}
			//住房
			codeList=bundle.getStringArray("codeList5");
			if (codeList!=null && codeList.length>0) {
				index = 0;
				housing_list=new ArrayList<String>();
				for (int i = 0; i < codeList.length; i++) {
					housing_list.add(codeList[i]);
					if (housing.equals(codeList[i])) {
						index = i;
					}
				}
				housing_adapter = new ArrayAdapter<String>(userInfoUpdate.this,R.layout.myspinner,housing_list);
				housing_adapter.setDropDownViewResource(R.layout.myspinnerdrop);
				sp_housing.setAdapter(housing_adapter);
				sp_housing.setSelection(index);
			}
			//购车
			codeList=bundle.getStringArray("codeList6");
			if (codeList!=null && codeList.length>0) {
				index = 0;
				car_list=new ArrayList<String>();
				for (int i = 0; i < codeList.length; i++) {
					car_list.add(codeList[i]);
					if (car.equals(codeList[i])) {
						index = i;
					}
				}
				car_adapter = new ArrayAdapter<String>(userInfoUpdate.this,R.layout.myspinner,car_list);
				car_adapter.setDropDownViewResource(R.layout.myspinnerdrop);
				sp_car.setAdapter(car_adapter);
				sp_car.setSelection(index);
			}
			//婚姻
			codeList=bundle.getStringArray("codeList7");
			if (codeList!=null && codeList.length>0) {
				index = 0;
				marriage_list=new ArrayList<String>();
				for (int i = 0; i < codeList.length; i++) {
					marriage_list.add(codeList[i]);
					if (marriage.equals(codeList[i])) {
						index = i;
					}
				}
				marriage_adapter = new ArrayAdapter<String>(userInfoUpdate.this,R.layout.myspinner,marriage_list);
				marriage_adapter.setDropDownViewResource(R.layout.myspinnerdrop);
				sp_marriage.setAdapter(marriage_adapter);
				sp_marriage.setSelection(index);
			}
			//爱好
			codeList=bundle.getStringArray("codeList8");
			// One checkbox is built per hobby option and inserted at position i, so the screen
			// order follows codeList8.
			if (codeList!=null && codeList.length>0) {
				for (int i = 0; i < codeList.length; i++) {
					// Inflated without a parent, so the row's layout params come from lay_hobby
					// when it is added.
					LinearLayout checkboxLinearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.tool_checkbox, null);
					checkboxs.add(((CheckBox)checkboxLinearLayout.findViewById(R.id.checkbox)));
					checkboxs.get(i).setText(codeList[i]);
					//初始化选中爱好
					if (hobby.contains(codeList[i])) {
						checkboxs.get(i).setChecked(true);
					}
					lay_hobby.addView(checkboxLinearLayout,i);
				}
			}
		}
	};
	
	@Override
	protected void onResume() {
		System.out.println("userInfoActivity "+"初始化完毕");
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("userInfoActivity "+"结束"+" 关闭线程");
		// Only sets the stop flag; a request already in flight still finishes and may still post
		// its message.
		initThread.close();
	}
	
	public void infoSubmit(View v){
		// A missing id reads as 0, which the check before submitting treats as not logged in.
		SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
		Integer sp_user_id = userSP.getInt("user_id", 0);
		String loginName = et_loginName.getText().toString();
		String tel = et_tel.getText().toString();
		String nickName = et_nickName.getText().toString();
		String label = et_label.getText().toString();
		String city = et_city.getText().toString();
		String age = et_age.getText().toString();
		String height = et_height.getText().toString();
		String weight = et_weight.getText().toString();
		// A spinner with no adapter, which happens when its option list came back empty or the
		// load failed, returns null here, and the method returns without any message.
		if (sp_sex.getSelectedItem()==null || sp_birthday.getSelectedItem()==null
				|| sp_nation.getSelectedItem()==null || sp_education.getSelectedItem()==null
				|| sp_industry.getSelectedItem()==null || sp_occupation.getSelectedItem()==null
				|| sp_post.getSelectedItem()==null || sp_income.getSelectedItem()==null
				|| sp_housing.getSelectedItem()==null || sp_car.getSelectedItem()==null
				|| sp_marriage.getSelectedItem()==null) {
			return;
		}
		String sex = sp_sex.getSelectedItem().toString();
		// The reverse of the handler's mapping: 女 becomes "0" and everything else becomes "1".
		if (sex.equals("女")) {
			sex = "0";
		}else{
			sex = "1";
		}
		String birthday = sp_birthday.getSelectedItem().toString();
		String nation = sp_nation.getSelectedItem().toString();
		String education = sp_education.getSelectedItem().toString();
		String industry = sp_industry.getSelectedItem().toString();
		String occupation = sp_occupation.getSelectedItem().toString();
		String post = sp_post.getSelectedItem().toString();
		String income = sp_income.getSelectedItem().toString();
		String housing = sp_housing.getSelectedItem().toString();
		String car = sp_car.getSelectedItem().toString();
		String marriage = sp_marriage.getSelectedItem().toString();
		// Checked boxes are joined in list order, each followed by a comma, e.g. "reading,music,".
		StringBuilder hobby = new StringBuilder();
		for (CheckBox checkbox : checkboxs) {
			if (checkbox.isChecked()) {
				hobby.append(checkbox.getText()+",");
			}
		}
		// These locals are only logged; SubmitThread reads the views again itself.
		System.out.println("loginName="+loginName);
		System.out.println("tel="+tel);
		System.out.println("nickName="+nickName);
		System.out.println("sex="+sex);
		System.out.println("label="+label);
		System.out.println("city="+city);
		System.out.println("age="+age);
		System.out.println("height="+height);
		System.out.println("weight="+weight);
		System.out.println("birthday="+birthday);
		System.out.println("nation="+nation);
		System.out.println("education="+education);
		System.out.println("industry="+industry);
		System.out.println("occupation="+occupation);
		System.out.println("post="+post);
		System.out.println("income="+income);
		System.out.println("housing="+housing);
		System.out.println("car="+car);
		System.out.println("marriage="+marriage);
		System.out.println("hobby="+hobby.toString());
		// A stored id of 0 shows a toast instead of submitting.
		if (!StringUtil.isNotNull(sp_user_id) || sp_user_id.equals(0)) {
			Toast.makeText(userInfoUpdate.this,"nihao !",Toast.LENGTH_SHORT).show();
		}else{
			// A new thread is started on each accepted tap; nothing here stops a second submit
			// while one is running.
			submitThread=new SubmitThread();
			submitThread.start();
		}
		
	}
	
	
	/**处理界面返回结果**/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 8 is handled; any other result leaves the city and toCitys as they
		// were.
		if (resultCode == 8) {
			// Request 1 is the city picker started from et_city. The returned City is shown as
			// "province-city".
			if (requestCode == 1) {
				// The picker must return a City under "city"; its province and city are shown as
				// "province-city".
				city=data.getParcelableExtra("city");
				tv_city1.setText(city.getProvince()+"-"+city.getCity());
			}else if (requestCode == 2) {
				// 获取所选城市
				toCitys = data.getParcelableArrayListExtra("toCitys");
				StringBuffer ab = new StringBuffer();
				// Joins the city names with "， ", so three cities A, B, C give "A， B， C" with no
				// trailing separator.
				for (int i = 0; i < toCitys.size(); i++) {
					if (i == toCitys.size() - 1) {
						ab.append(toCitys.get(i).getCity());
					} else {
						ab.append(toCitys.get(i).getCity()+"， ");
					}
				}
			}
		}
	}
	
	
	/**
	 * 初始化 根据本地用户ID,和用户token请求个人信息服务,填充修改信息页面
	 */
	private class InitThread extends Thread{
		/**
		 * Checked only before each pass of the loop.
		 */
		private boolean stop = false;
		
		@Override
		public void run() {
			super.run();
			// The loop body always ends with close(), so the profile is requested once, whether it
			// succeeds or fails.
			while (!stop) {
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				// Missing preferences give id 0, token id 0 and an empty token value, which are
				// sent as they are.
				String sp_user_token_value = userSP.getString("user_token_value", "");
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
				
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null) {
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// Sends a GET to the URL kept in the url_user_infoSelect string resource, with the
				// user id and token as parameters.
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_user_infoSelect),params);
				System.out.println("jsonData="+jsonData);
				try {
					// Any failure while parsing, including a missing key or a non-"ok" result,
					// means no message is sent, and the form keeps its empty fields and spinners
					// with no items.
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if (result.equals("ok")) {
						//发送UI线程修改UI
						Message msg = new Message();
						Bundle data = new Bundle();
						// loginUser is read as a string and parsed again as its own JSON object;
						// every profile key must be present or getString/getInt throws.
						String loginUserStr = jsonObject.getString("loginUser");
						JSONObject loginUserObject = new JSONObject(loginUserStr);
						data.putString("loginName", loginUserObject.getString("loginName"));
						data.putString("nickName", loginUserObject.getString("nickName"));
						data.putString("tel", loginUserObject.getString("tel"));
						data.putString("sex", loginUserObject.getString("sex"));
						data.putString("label", loginUserObject.getString("label"));
						data.putString("city", loginUserObject.getString("city"));
						data.putInt("age", loginUserObject.getInt("age"));
						data.putInt("height", loginUserObject.getInt("height"));
						data.putInt("weight", loginUserObject.getInt("weight"));
						data.putString("birthday", loginUserObject.getString("birthday"));
						data.putString("nation", loginUserObject.getString("nation"));
						data.putString("education", loginUserObject.getString("education"));
						data.putString("industry", loginUserObject.getString("industry"));
						data.putString("occupation", loginUserObject.getString("occupation"));
						data.putString("post", loginUserObject.getString("post"));
						data.putString("income", loginUserObject.getString("income"));
						data.putString("housing", loginUserObject.getString("housing"));
						data.putString("car", loginUserObject.getString("car"));
						data.putString("marriage", loginUserObject.getString("marriage"));
						data.putString("hobby", loginUserObject.getString("hobby"));
						String codeList1Str = jsonObject.getString("codeList1");
						// Each codeListN value is a JSON array of strings that Gson turns into a
						// String[]; the handler reads these arrays under the same keys.
						Gson gson=new Gson();
						data.putStringArray("codeList1", gson.fromJson(codeList1Str, String[].class));
						String codeList2Str = jsonObject.getString("codeList2");
						data.putStringArray("codeList2", gson.fromJson(codeList2Str, String[].class));
						String codeList3Str = jsonObject.getString("codeList3");
						data.putStringArray("codeList3", gson.fromJson(codeList3Str, String[].class));
						String codeList4Str = jsonObject.getString("codeList4");
						data.putStringArray("codeList4", gson.fromJson(codeList4Str, String[].class));
						String codeList5Str = jsonObject.getString("codeList5");
						data.putStringArray("codeList5", gson.fromJson(codeList5Str, String[].class));
						String codeList6Str = jsonObject.getString("codeList6");
						data.putStringArray("codeList6", gson.fromJson(codeList6Str, String[].class));
						String codeList7Str = jsonObject.getString("codeList7");
						data.putStringArray("codeList7", gson.fromJson(codeList7Str, String[].class));
						String codeList8Str = jsonObject.getString("codeList8");
						data.putStringArray("codeList8", gson.fromJson(codeList8Str, String[].class));
						String codeList9Str = jsonObject.getString("codeList9");
						data.putStringArray("codeList9", gson.fromJson(codeList9Str, String[].class));
						String codeList10Str = jsonObject.getString("codeList10");
						data.putStringArray("codeList10", gson.fromJson(codeList10Str, String[].class));
						String codeList11Str = jsonObject.getString("codeList11");
						data.putStringArray("codeList11", gson.fromJson(codeList11Str, String[].class));
						msg.setData(data);
						// Hands the Bundle to the UI thread; views must not be changed from this
						// thread.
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
	
	/**
	 * 提交个人信息 request web services
	 */
	private class SubmitThread extends Thread{
		/**
		 * Checked only before each pass of the loop.
		 */
		private boolean stop = false;
		@Override
		public void run() {
			// The loop body always ends with close(), so each SubmitThread posts the form once.
			while (!stop) {
				System.out.println("请求提交");
				SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				String loginName = et_loginName.getText().toString();
				String tel = et_tel.getText().toString();
				String nickName = et_nickName.getText().toString();
				String label = et_label.getText().toString();
				String city = et_city.getText().toString();
				String age = et_age.getText().toString();
				String height = et_height.getText().toString();
				String weight = et_weight.getText().toString();
				// This thread reads the spinner selections directly and depends on infoSubmit
				// having already confirmed that none of them is null.
				String sex = sp_sex.getSelectedItem().toString();
				if (sex.equals("女")) {
					sex = "0";
				}else{
					sex = "1";
				}
				String birthday = sp_birthday.getSelectedItem().toString();
				String nation = sp_nation.getSelectedItem().toString();
				String education = sp_education.getSelectedItem().toString();
				String industry = sp_industry.getSelectedItem().toString();
				String occupation = sp_occupation.getSelectedItem().toString();
				String post = sp_post.getSelectedItem().toString();
				String income = sp_income.getSelectedItem().toString();
				String housing = sp_housing.getSelectedItem().toString();
				String car = sp_car.getSelectedItem().toString();
				String marriage = sp_marriage.getSelectedItem().toString();
				StringBuilder hobby = new StringBuilder();
				for (CheckBox checkbox : checkboxs) {
					if (checkbox.isChecked()) {
						hobby.append(checkbox.getText()+",");
					}
				}
				// The login name and phone are not sent; "id" repeats the stored user id next to
				// the token fields.
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", sp_user_id+"");
				params.put("token_id", sp_user_token_id+"");
				params.put("token_value", sp_user_token_value);
				params.put("id", sp_user_id+"");
				params.put("nickName", nickName);
				params.put("sex", sex);
				params.put("label", label);
				params.put("city", city);
				params.put("age", age);
				params.put("height", height);
				params.put("weight", weight);
				params.put("birthday", birthday);
				params.put("nation", nation);
				params.put("education", education);
				params.put("industry", industry);
				params.put("occupation", occupation);
				params.put("post", post);
				params.put("income", income);
				params.put("housing", housing);
				params.put("car", car);
				params.put("marriage", marriage);
				params.put("hobby", hobby.toString());
				// Posts the form as UTF-8 to the URL kept in the url_user_info string resource.
				String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_user_info), params, "utf-8");
				System.out.println("jsonData="+jsonData);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					// On "ok" the result screen is opened and this activity stays open; otherwise
					// the server's "msg" is shown.
					if (result.equals("ok")) {
						//跳转至资料提交成功页面
						Intent intent = new Intent(userInfoUpdate.this, userInfoResult.class);
						startActivity(intent);
					}else{
						final String msg = jsonObject.getString("msg");
						// The toast is posted to the UI thread, since Toast needs a thread with a
						// Looper.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(userInfoUpdate.this, msg, Toast.LENGTH_SHORT).show();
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
		 * Sets the stop flag so the loop exits after the current pass.
		 */
		public void close(){
			System.out.println("关闭线程"+"close()");
			stop = true;
		}
	}
}
