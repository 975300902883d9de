/*
 * Payment screen for a recharge amount received as the "money" extra. Tapping bt_zfb starts
 * ZfbThread, which posts the stored credentials and the amount to the server. It receives an order
 * string, runs PayTask with it and posts the resulting Map to handler. handler, on the main
 * thread, checks the status and on success opens rechargeResult with the same amount. The amount
 * lives in a static field, so it is shared by every instance and overwritten by each onCreate.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralvator.R;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.tool.zfb.AuthResult;
import com.ralvator.tool.zfb.PayResult;
import com.ralvator.ui.HomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户充值
 * 
 */

@SuppressLint("NewApi")
public class rechargeMode extends SwipeBackActivity implements View.OnClickListener
{
	private Button bakbtn; // 返回

	private static String money;
	private TextView tv_money;

	private View bt_zfb, bt_wx, bt_yl;

	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		setContentView(R.layout.recharge_mode);
		tv_money = (TextView) findViewById(R.id.tv_money);

		bt_zfb = findViewById(R.id.bt_zfb);
		bt_zfb.setOnClickListener(this);
		bt_wx = findViewById(R.id.bt_wx);
		bt_wx.setVisibility(View.GONE);
		bt_wx.setOnClickListener(this);
		bt_yl = findViewById(R.id.bt_yl);
		bt_yl.setOnClickListener(this);

		bakbtn = (Button) findViewById(R.id.bak_btn);// 头部栏返回按钮
		bakbtn.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null)
		{
			// A missing extra leaves money null; the label then reads "null元", and bt_zfb's check
			// turns the tap into an error toast.
			money = intent.getStringExtra("money");
			tv_money.setText(money + "元");

		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
		case R.id.bak_btn:// 头部栏返回按钮
			finish();
			// 动画
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.bt_zfb:
			if (StringUtil.isNotNull(money))
			{
				// Each tap starts a new thread and replaces the reference, so repeated taps each
				// send their own order request.
				zfbThread=new ZfbThread();
				zfbThread.start();
			}
			else
			{
				Toast.makeText(this, "支付金额有误！", Toast.LENGTH_SHORT).show();
			}
			break;
		// Reached only if bt_wx is made visible, since onCreate hides it; it opens HomeActivity on
		// the personal tab rather than a payment flow.
		case R.id.bt_wx:
			intent = new Intent(this, HomeActivity.class);
			intent.putExtra("tabmark", "tab_personal");
			startActivity(intent);
			break;
		case R.id.bt_yl:
			Toast.makeText(this, "暂未开通网银支付", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private ZfbThread zfbThread; // 支付宝支付线程
	/**
	 * Message what codes that let handleMessage tell a payment result from an authorization
	 * result.
	 */
	private static final int SDK_PAY_FLAG = 61;
	private static final int SDK_AUTH_FLAG = 62;

	private class ZfbThread extends Thread
	{
		private boolean stop = false;

		@Override
		public void run()
		{
			// The loop runs one pass: the order request, payment and reply each happen once before
			// close() at the end stops it.
			while (!stop)
			{

				System.out.println("请求提交");
				// 获取sp-user对象
				SharedPreferences userSP = getSharedPreferences("user", MODE_PRIVATE);
				Integer sp_user_id = userSP.getInt("user_id", 0);
				Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
				String sp_user_token_value = userSP.getString("user_token_value", "");
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", sp_user_id + "");
				params.put("token_id", sp_user_token_id + "");
				params.put("token_value", sp_user_token_value);
				params.put("money", money);

				// Posted as form data in UTF-8; every value must be a String, so the integer ids
				// are turned into text first.
				String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_zfbAndSelect), params, "utf-8");
				System.out.println("jsonData=" + jsonData);

				try
				{
					// 将数据转换成json格式
					JSONObject jsonObject = new JSONObject(jsonData);
					if (jsonObject.getString("result").equals("ok"))
					{
						String orderInfo = jsonObject.getString("orderInfo");
						System.out.println("支付宝支付：orderInfo=" + orderInfo);

						PayTask payTast = new PayTask(rechargeMode.this);
						// payV2 returns only when the payment flow finishes, which is why it runs
						// on this worker thread; its Map goes to handler for any UI work.
						Map<String, String> result = payTast.payV2(orderInfo, true);
						Log.i("msp", result.toString());

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						handler.sendMessage(msg);

					}
					else
					{
						// 提示服务端返回的信息
						final String msg = jsonObject.getString("msg");
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(rechargeMode.this, msg, Toast.LENGTH_SHORT).show();
							}
						});

					}
				}
				catch (JSONException e)
				{
					// Only JSONException is caught; a missing result, orderInfo or msg key ends
					// here with no toast.
					e.printStackTrace();
				}

				close();
			}
		}

		// 关闭线程不关使用stop()
		public void close()
		{
			System.out.println("关闭线程close()");
			stop = true;
		}
	}

	/**
	 * Built on the main thread during construction, so handleMessage runs there and may show
	 * toasts and start activities.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case SDK_AUTH_FLAG:
			{
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();
				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200"))
				{
					// Both outcomes show the auth code, inserted with %s, so a null code appears
					// as "null".
					Toast.makeText(rechargeMode.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// 其他状态值则为授权失败
					Toast.makeText(rechargeMode.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

				}
				break;
			}
			case SDK_PAY_FLAG:
			{
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000"))
				{
					Toast.makeText(rechargeMode.this, "支付成功", Toast.LENGTH_SHORT).show();
					// The amount sent on is the static money as it stands when the result arrives,
					// so a later onCreate of this screen would change it.
					Intent intent = new Intent(rechargeMode.this, rechargeResult.class);
					intent.putExtra("money", money+"");
					startActivity(intent);
				}
				else
				{
					Toast.makeText(rechargeMode.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};

}
