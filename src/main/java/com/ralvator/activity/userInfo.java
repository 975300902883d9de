/*
 * Shows the signed-in user's profile. onCreate binds the text views and starts a background
 * thread. That thread reads the user id and token from the "user" preferences, requests the
 * profile with them as GET parameters, and copies the returned loginUser fields into a Bundle. The
 * Bundle goes to a Handler that fills the views on the main thread, masking the login name and
 * phone. The update link opens userInfoUpdate, the back button finishes with a slide-out
 * animation, and onPause keeps the thread from starting another pass.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvator.R;
import com.ralvator.model.Token;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *  用户资料
 */
public class userInfo extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Public view fields are filled in onCreate and read by the handler on the main thread; they
	 * stay null until setContentView and findViewById have run.
	 */
	public TextView tv_loginName;
	public TextView tv_tel;//手机
	public TextView tv_nickName;
	public TextView tv_label;
	public TextView tv_city;//城市
	public TextView tv_age;
	public TextView tv_height;
	public TextView tv_weight;
	public TextView tv_sex;//性别
	public TextView tv_birthday;
	public TextView tv_nation;
	public TextView tv_education;
	public TextView tv_industry;//行业
	public TextView tv_occupation;
	public TextView tv_post;
	public TextView tv_income;
	public TextView tv_housing;//住房
	public TextView tv_car;
	public TextView tv_marriage;
	public TextView tv_hobby;//兴趣
	
	/**
	 * Clickable text that opens the profile edit screen.
	 */
	public TextView tv_info_update;
	
	/**
	 * Fetch thread created and started once per onCreate; onPause closes it.
	 */
	private InitThread initThread;
	
	private Button bakbtn;// 返回按钮
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		
		tv_loginName = (TextView)findViewById(R.id.tv_loginName);
		tv_tel = (TextView)findViewById(R.id.tv_tel);
		tv_nickName = (TextView)findViewById(R.id.tv_nickName);
		tv_label = (TextView)findViewById(R.id.tv_label);
		tv_city = (TextView)findViewById(R.id.tv_city);
		tv_age = (TextView)findViewById(R.id.tv_age);
		tv_height = (TextView)findViewById(R.id.tv_height);
		tv_weight = (TextView)findViewById(R.id.tv_weight);
		tv_sex = (TextView)findViewById(R.id.tv_sex);
		tv_birthday = (TextView)findViewById(R.id.tv_birthday);
		tv_nation = (TextView)findViewById(R.id.tv_nation);
		tv_education = (TextView)findViewById(R.id.tv_education);
		tv_industry = (TextView)findViewById(R.id.tv_industry);
		tv_occupation = (TextView)findViewById(R.id.tv_occupation);
		tv_post = (TextView)findViewById(R.id.tv_post);
		tv_income = (TextView)findViewById(R.id.tv_income);
		tv_housing = (TextView)findViewById(R.id.tv_housing);
		tv_car = (TextView)findViewById(R.id.tv_car);
		tv_marriage = (TextView)findViewById(R.id.tv_marriage);
		tv_hobby = (TextView)findViewById(R.id.tv_hobby);
		
		
		// Clicks on this view and on the back button both go to onClick, which dispatches by view
		// id.
		tv_info_update = (TextView)findViewById(R.id.tv_info_update);
		tv_info_update.setOnClickListener(this);
		
		bakbtn = (Button)findViewById(R.id.back_btn);
		bakbtn.setOnClickListener(this);
		
		// Started only after every view is bound, so even a fast reply cannot reach the handler
		// before the views it writes exist.
		initThread = new InitThread();
		initThread.start();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				// Zero means no enter animation, while this screen slides out to the right as it
				// closes.
				overridePendingTransition(0, R.anim.base_slide_right_out);
				break;
			case R.id.tv_info_update:
				// The profile is fetched only in onCreate, so coming back from the edit screen
				// does not reload these fields unless the activity is recreated.
				Intent intent = new Intent(this,userInfoUpdate.class);
				startActivity(intent);
				break;
			default:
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
		// Only sets the stop flag; a request already in progress still completes and may still
		// post its result.
		initThread.close();
	}
	
	
	/**
	 * Performs one profile request per pass of its loop and hands the result to the handler.
	 */
	private class InitThread extends Thread{
		/**
		 * Loop flag, set by close() at the end of a pass or from onPause.
		 */
		private boolean stop = false;
		@Override
		public void run() {
			super.run();
			while (!stop) {
				// Mode 0 is MODE_PRIVATE; missing keys give id 0 and an empty token value, and
				// these are sent as they are.
				SharedPreferences userSP = userInfo.this.getSharedPreferences("user", 0);
				Integer sp_user_id = userSP.getInt("user_id",0);
				Integer sp_user_token_id = userSP.getInt("user_token_id",0);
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
				// The URL comes from the url_user_infoSelect string resource, and the ids and
				// token value go as the user_id, token_id and token_value parameters.
				String jsonData = HttpUtils.submitGet(userInfo.this.getResources().getString(R.string.url_user_infoSelect), params);
				System.out.println("jsonData="+jsonData);
				try {
					// A reply that is not JSON, a missing field or a result other than ok ends in
					// the catch or skips the message, so the views keep their layout text.
					JSONObject jsonObject = new JSONObject(jsonData);
					String result = jsonObject.getString("result");
					if(result.equals("ok")){
						Message msg = new Message();
						Bundle data = new Bundle();
						// loginUser is read as a string and parsed again, so it works whether the
						// reply nests it as an object or as JSON text.
						String loginUserStr = jsonObject.getString("loginUser");
						JSONObject loginUserObject = new JSONObject(loginUserStr);
						data.putString("loginName", loginUserObject.getString("loginName"));
						data.putString("nickName", loginUserObject.getString("nickName"));
						data.putString("tel", loginUserObject.getString("tel"));
						data.putString("sex", loginUserObject.getString("sex"));
						data.putString("label", loginUserObject.getString("label"));
						data.putString("city", loginUserObject.getString("city"));
						// age, height and weight must convert to int, or getInt throws and the
						// whole update is dropped.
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
						msg.setData(data);
						// The message carries no what code; the handler treats every message it
						// gets as a profile.
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Ends the loop after a single pass, whether the request succeeded or failed.
				close();
			}
		}
		
		/**
		 * Does not interrupt a pending request; it only stops the loop from running again.
		 */
		public void close(){
			System.out.println("关闭线程 close()");
			stop = true;
		}

	}

	// 在主线程中把查询到的资料显示到界面上
	Handler handler = new Handler(){
	
		// Runs on the main thread because the Handler is created while the activity is
		// constructed; every key read here must have been put by InitThread.
		@Override
		public void handleMessage(Message msg) {
			System.out.println("主线程修改UI");
			Bundle bundle = msg.getData();
			System.out.println("loginName="+bundle.getString("loginName"));
			String loginName = bundle.getString("loginName");
			String tel = bundle.getString("tel");
			// Names containing vv, or shorter than 11 characters, are shown in full. Any other name
			// is masked. For example, abcdefghijk shows as ab*******jk.
			if(loginName.contains("vv") || loginName.length() < 11){
				tv_loginName.setText(loginName);
			}else{
				tv_loginName.setText(loginName.substring(0, 2) + "*******" + loginName.substring(9, 11));
			}
			// The phone keeps its first two characters and characters 9 and 10, so 12345678901
			// shows as 12*******01.
			if(StringUtil.isNotNull(tel))
			tv_tel.setText(tel.substring(0, 2) + "*******" + tel.substring(9, 11));
			
			tv_nickName.setText(bundle.getString("nickName"));;
			tv_label.setText(bundle.getString("label"));;
			tv_city.setText(bundle.getString("city"));
			// Units are appended to the integers, so an age of 25 shows as "25 岁".
			tv_age.setText(bundle.getInt("age")+" 岁");
			tv_height.setText(bundle.getInt("height")+" cm");
			tv_weight.setText(bundle.getInt("weight")+" kg");
			// A sex of "0" shows 女, and any other value, including "1", shows 男.
			if(bundle.getString("sex").equals("0")){
				tv_sex.setText("女" );
			}else{
				tv_sex.setText("男" );
			}
			// Concatenating "" passes the text null rather than a null reference to setText.
			tv_birthday.setText(bundle.getString("birthday")+"");
			tv_nation.setText(bundle.getString("nation")+"");
			tv_education.setText(bundle.getString("education")+"");
			tv_industry.setText(bundle.getString("industry")+"");
			tv_occupation.setText(bundle.getString("occupation")+"");
			tv_post.setText(bundle.getString("post")+"");
			tv_income.setText(bundle.getString("income")+"");
			tv_housing.setText(bundle.getString("housing")+"");
			tv_car.setText(bundle.getString("car")+"");
			tv_marriage.setText(bundle.getString("marriage")+"");
			tv_hobby.setText(bundle.getString("hobby")+"");
			
		}
	};

		
}
