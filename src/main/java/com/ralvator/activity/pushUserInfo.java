/*
 * Shows the profile of one user, picked by an integer id passed in the starting Intent. onCreate
 * binds the seventeen profile TextViews and, when the id is nonzero, starts InitThread. InitThread
 * sends the stored login credentials and the id in a GET request, parses the JSON reply and packs
 * the profile fields into a Bundle. That Bundle travels in a Message to handler, which writes each
 * field into its view on the main thread. onPause sets the thread's stop flag, and the back button
 * finishes the activity with a slide-out animation.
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
 * 被推送用户详细信息
 *
 */
public class pushUserInfo extends SwipeBackActivity implements View.OnClickListener
{
	// 头部栏
	private Button bakbtn;
	/**
	 * One view per profile field; handler fills each from the Bundle key of the same name, except
	 * tv_sex, which shows a label chosen from the raw value.
	 */
	private TextView tv_nickName, tv_sex, tv_city, tv_age, tv_height, tv_weight, tv_birthday,
			tv_nation, tv_education, tv_industry, tv_occupation, tv_post, tv_income, tv_housing,
			tv_car, tv_marriage, tv_hobby;

	private InitThread initThread;//初始化数据线程
	
	/**
	 * Stays null when the Intent is null; otherwise it is 0 when the "id" extra is absent, and 0
	 * suppresses the fetch.
	 */
	private Integer object_id;//详细显示用户的id

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_user_info);

		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_nation = (TextView) findViewById(R.id.tv_nation);
		tv_education = (TextView) findViewById(R.id.tv_education);
		tv_industry = (TextView) findViewById(R.id.tv_industry);
		tv_occupation = (TextView) findViewById(R.id.tv_occupation);
		tv_post = (TextView) findViewById(R.id.tv_post);
		tv_income = (TextView) findViewById(R.id.tv_income);
		tv_housing = (TextView) findViewById(R.id.tv_housing);
		tv_car = (TextView) findViewById(R.id.tv_car);
		tv_marriage = (TextView) findViewById(R.id.tv_marriage);
		tv_hobby = (TextView) findViewById(R.id.tv_hobby);
		
		bakbtn = (Button) findViewById(R.id.back_btn);// 头部栏返回按钮
		bakbtn.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null)
		{
			object_id = intent.getIntExtra("id", 0);
			System.out.println("object_id=" + object_id);
			// A zero id, whether sent or defaulted, starts no thread, so initThread stays null and
			// the views keep their layout text.
			if (!object_id.equals(0))
			{
				initThread = new InitThread();
				initThread.start();// 开启初始化数据线程
			}

		}
	}

	@Override
	protected void onResume()
	{
		System.out.println("userInfoActivity 初始化完毕");
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		System.out.println("userInfoActivity 结束 关闭线程");
		// 没有用户id时不会创建线程
		if (initThread != null)
		{
			// close only sets the flag checked before each loop pass; a request already running in
			// run() is not interrupted and may still post its Message.
			initThread.close();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_btn:// 头部栏返回按钮
			finish();
			// 动画
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;

		}
	}

	// 初始化数据线程
	private class InitThread extends Thread
	{
		/**
		 * Read by run() before each pass and set by close(), which may be called from the main
		 * thread through onPause.
		 */
		private boolean stop = false;

		@Override
		public void run()
		{
			super.run();
			// The body runs once: close() at its end sets stop, so the loop exits after a single
			// request whether it succeeded or failed.
			while (!stop)
			{

				// 获取sp-user对象
				SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
				// Missing preferences default to 0, 0 and an empty string, and those defaults are
				// sent unchanged.
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				System.out.println("sp_user_id=" + sp_user_id);
				System.out.println("sp_user_token_id=" + sp_user_token_id);

				// 构造Token对象
				Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);

				// 构造参数
				Map<String, Object> params = new HashMap<String, Object>();
				if (token != null)
				{
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// The id of the profile to fetch is sent alongside the viewer's credentials.
				params.put("id", object_id);

				// 获取远程数据
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_pushUserInfo),
						params);
				System.out.println("jsonData=" + jsonData);

				try
				{
					// 将数据转换成json格式
					JSONObject jsonObject = new JSONObject(jsonData);
					// Any reply whose result is not "ok" posts nothing, leaving the views
					// untouched.
					if (jsonObject.getString("result").equals("ok"))
					{
						Message msg = new Message();
						Bundle data = new Bundle();
						// The object field is read as a string and parsed a second time to reach
						// the profile fields.
						String loginUserStr = jsonObject.getString("object");
						JSONObject loginUserObject = new JSONObject(loginUserStr);
						data.putString("nickName", loginUserObject.getString("nickName"));
						data.putString("sex", loginUserObject.getString("sex"));
						data.putString("city", loginUserObject.getString("city"));
						// getInt throws when age, height or weight is missing or not numeric; like
						// any other missing key, this jumps to the catch, so the whole update is
						// dropped rather than partly shown.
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
						// handleMessage reads only the Bundle, so msg.what is left at its default.
						handler.sendMessage(msg);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// 结束线程
				close();

			}
		}

		// 关闭线程不关使用stop()
		public void close()
		{
			System.out.println("关闭线程 close()");
			stop = true;
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so this no-argument Handler is
	 * tied to the main looper, and handleMessage can touch the views that InitThread must not.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			System.out.println("主线程修改UI");
			Bundle bundle = msg.getData();
			tv_nickName.setText(bundle.getString("nickName"));
			String sex=bundle.getString("sex");
			// Only the exact string "1" shows 男; any other value, null or empty included, shows 女.
			if(StringUtil.isNotNull(sex)&&sex.equals("1")){
				tv_sex.setText("男");
			}else{
				tv_sex.setText("女");
			}
			
			tv_city.setText(bundle.getString("city"));
			// Integers are turned into text by concatenation, e.g. an age of 28 becomes "28";
			// setText(int) would instead treat the number as a resource id.
			tv_age.setText(bundle.getInt("age")+"");
			tv_height.setText(bundle.getInt("height")+"");
			tv_weight.setText(bundle.getInt("weight")+"");
			tv_birthday.setText(bundle.getString("birthday"));
			tv_nation.setText(bundle.getString("nation"));
			tv_education.setText(bundle.getString("education"));
			tv_industry.setText(bundle.getString("industry"));
			tv_occupation.setText(bundle.getString("occupation"));
			tv_post.setText(bundle.getString("post"));
			tv_income.setText(bundle.getString("income"));
			tv_housing.setText(bundle.getString("housing"));
			tv_car.setText(bundle.getString("car"));
			tv_marriage.setText(bundle.getString("marriage"));
			tv_hobby.setText(bundle.getString("hobby"));

		}

	};

}
