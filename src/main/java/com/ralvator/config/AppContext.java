/*
 * Holds app-wide state in static fields: the WeChat API handle made when the Application starts,
 * the logged-in user, the location and the phone id, each read and written through plain static
 * accessors. It also reads the installed version name and opens the system share chooser with a
 * red-packet message. Because the fields are static, every screen sees the same values, and each
 * stays null until some caller sets it.
 */
package com.ralvator.config;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralvator.R;
import com.ralvator.model.User;

/*
 * 应用全局：微信 api、当前登录用户、定位（"省-市"）、手机编号、版本号与分享
 */
public class AppContext extends Application {

	// 微信开放平台 AppID（与 userLogin 的 QQ AppID 一样待填）
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	public static IWXAPI api;

	private static User loginUser;
	private static String location;
	private static String phoneid;

	@Override
	public void onCreate() {
		super.onCreate();
		// The handle is created and registered once per process, so api is null if it is read
		// before this runs.
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		api.registerApp(WX_APP_ID);
	}

	public static User getLoginUser() {
		return loginUser;
	}

	public static void setLoginUser(User user) {
		loginUser = user;
	}

	public static String getLocation() {
		return location;
	}

	public static void setLocation(String loc) {
		location = loc;
	}

	public static String getPhoneid() {
		return phoneid;
	}

	public static void setPhoneid(String id) {
		phoneid = id;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Callers get an empty string, never null, when the package lookup fails.
			return "";
		}
	}

	/**
	 * 分享红包：type 1 为自己发出的红包（name 为自己的昵称），type 2 为领到的红包（name 为发红包的人）
	 */
	public static void showShare(Context context, int type, String name, String redName) {
		String text;
		if (type == 1) {
			text = name + "在溦溦红包发了" + redName + "，快来领取！";
		} else {
			text = "我在溦溦红包领到了" + name + "的" + redName + "，快来看看！";
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// The message ends with a space and then the app's url string resource.
		send.putExtra(Intent.EXTRA_TEXT, text + " " + context.getString(R.string.url));
		context.startActivity(Intent.createChooser(send, "分享到"));
	}
}
