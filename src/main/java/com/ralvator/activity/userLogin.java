/*
 * Runs a login screen with phone-and-password, Alipay, WeChat and QQ sign-in, and the server
 * logins end in the same session setup. Taps go to onClick, which starts a worker thread for each
 * network login; QQ and Alipay SDK callbacks reach the main-thread handler by message code, and
 * the handler then starts the next thread. Steps hand data on through fields: the typed
 * credentials, the device id, the Alipay auth code and user id, and static QQ profile fields that
 * callbacks write and QQLoginThread reads. Each successful server login saves the returned token
 * in the "user" preferences, sets AppContext's login user and opens HomeActivity.
 */
package com.ralvator.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.User;
import com.ralvator.test.userAcountActivity;
import com.ralvator.tool.AppManager;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.zfb.AuthResult;
import com.ralvator.ui.BaseActivity;
import com.ralvator.ui.HomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own OnClickListener, so every view registered in onCreate is handled by the
 * one switch in onClick.
 */
public class userLogin extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so its value is shared by every instance; onClickLogin uses it to choose between a
     * fresh login and a profile refresh, and BaseUiListener.onCancel resets it to false.
     */
    private static boolean isServerSideLogin = false;// 是否是服务端登陆

    /**
     * Message codes for the handler; they must differ from SDK_AUTH_FLAG (2) and from 0, the what
     * value that is left when profile parsing throws.
     */
    public static final int QQ_LOGIN_OK = 10;// QQ登录正确
    public static final int QQ_LOGIN_NO = 11;// QQ登录失败
    private EditText et_loginName;
    private EditText et_passWord;
    private ImageView iv_logo;
    private Button bt_zhLogin;// 注册登陆
    private Button bt_zfbLogin;// 支付宝登陆
    private Button bt_wxLogin;// 微信登陆
    private Button bt_forgotpwd;// 忘记密码
    private QQLoginThread qqLoginThread;
    private Button closLogin;// 关闭登录窗口
    private ZhLoginThread zhLoginThread;
    private Button bt_register;// 注册按钮
    /**
     * Set on every click in onClick before the switch runs and read later by ZhLoginThread and
     * ZfbLoginThread; QQLoginThread resolves its own local copy instead.
     */
    private String phoneid;

    /**
     * Both values are read from the text fields on the UI thread before ZhLoginThread starts, so
     * the worker thread never touches views.
     */
    private String loginName;// 登录名称
    private String passWord;// 登录密码

    // QQ 参数
    private static String qq_openid;
    /**
     * Filled by the user-info callback in updateUserInfo and read by QQLoginThread; qq_openid is
     * set instead from the token response in loginListener.
     */
    private static String qq_nickName;
    private static String qq_sex;
    private static String qq_idUrl;
    /**
     * Assigned in onCreate, and each onCreate replaces it; onClickLogin dereferences it without a
     * null check.
     */
    private static Tencent qqTencent;
    private static UserInfo qqInfo;
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Tags the result map of the Alipay authV2 call when it is sent to the handler.
     */
    private static final int SDK_AUTH_FLAG = 2;


    // zfb
    private String zfb_user_id;// 支付宝登录id
    /**
     * Both are parsed from the Alipay result in the handler and must be set before ZfbLoginThread
     * starts, because that thread posts them with phoneid.
     */
    private String zfb_auth_code;// 支付宝授权码
    private ZfbLoginSelectThread zfbLoginSelectThread;// 支付宝对象
    private ZfbLoginThread zfbLoginThread;// 登录对象

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, or findViewById returns null and the
        // listener calls that follow would fail.
        setContentView(R.layout.user_login);

        et_loginName = (EditText) findViewById(R.id.loginName);
        et_passWord = (EditText) findViewById(R.id.passWord);

        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_logo.setOnClickListener(this);

        bt_zhLogin = (Button) findViewById(R.id.bt_zhLogin);
        bt_zhLogin.setOnClickListener(this);

        bt_zfbLogin = (Button) findViewById(R.id.bt_zfbLogin);
        bt_zfbLogin.setOnClickListener(this);

        bt_wxLogin = (Button) findViewById(R.id.bt_wxLogin);
        bt_wxLogin.setOnClickListener(this);

        closLogin = (Button) findViewById(R.id.closLogin);
        closLogin.setOnClickListener(this);

        bt_register = (Button) findViewById(R.id.bt_register);
        bt_register.setOnClickListener(this);

        bt_forgotpwd = (Button) findViewById(R.id.bt_forgotpwd);
        bt_forgotpwd.setOnClickListener(this);

        // Built from the application context; updateUserInfo later reads its session and token.
        qqTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
    }

    /**
     * Left empty because view lookup and listener wiring happen directly in onCreate.
     */
    @Override
    protected void findViewById() {
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onClick(View v) {

        // The device id is resolved on every click, even for buttons that only open another
        // screen, so phoneid is current whenever a login thread reads it.
        TelephonyManager TelephonyMgr = (TelephonyManager) this
                .getSystemService(TELEPHONY_SERVICE);
        try {
            phoneid = TelephonyMgr.getDeviceId();
        } catch (SecurityException e) {
            // getDeviceId throws SecurityException when the phone-state permission is not granted;
            // ANDROID_ID is used then, so phoneid still gets a value.
            phoneid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        switch (v.getId()) {
            case R.id.iv_logo:
                // Opens the home screen without logging in, and this screen stays on the back
                // stack.
                Intent intent_iv_logo = new Intent(this, HomeActivity.class);
                this.startActivity(intent_iv_logo);

                break;

            case R.id.bt_zhLogin:// 用户普通登录
                loginName = et_loginName.getText().toString();
                passWord = et_passWord.getText().toString();
                // Both fields must pass StringUtil.isNotNull; otherwise only a toast is shown and
                // no request is made.
                if (StringUtil.isNotNull(loginName)
                        && StringUtil.isNotNull(passWord)) {
                    // Each tap creates and starts a fresh thread; the field holds only the most
                    // recent one.
                    zhLoginThread = new ZhLoginThread();
                    zhLoginThread.start();
                } else {
                    Toast.makeText(this, "请输入手机号码和密码", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.bt_zfbLogin:// 支付宝登录

                Toast.makeText(this, "支付宝登录中...", Toast.LENGTH_SHORT).show();
                // Starts the Alipay chain: the server supplies authInfo, authV2 runs off the main
                // thread, the handler gets SDK_AUTH_FLAG and parses the result, then
                // ZfbLoginThread sends it to the server.
                zfbLoginSelectThread = new ZfbLoginSelectThread();
                zfbLoginSelectThread.start();

                break;
            case R.id.bt_forgotpwd:
                Intent intent_bt_forgotpwd = new Intent(this, userForgotpwd.class);
                this.startActivity(intent_bt_forgotpwd);
                break;
            case R.id.bt_wxLogin:// 微信登录
                Toast.makeText(this, "微信登录中...", Toast.LENGTH_SHORT).show();

                SendAuth.Req req = new SendAuth.Req();
                // The scope asks for user-info authorization, and state is returned with the reply
                // so the reply can be matched to this request.
                req.scope = "snsapi_userinfo";
                req.state = "login_state";
                // sendReq only sends the request through the shared AppContext.api; nothing in
                // this class waits for the reply.
                AppContext.api.sendReq(req);
                break;

            case R.id.closLogin:// 关闭登录窗口
                this.finish();
                // Called right after finish so that this screen leaves with the right-slide
                // animation; the 0 means the screen underneath gets no entry animation.
                overridePendingTransition(
                        0,
                        R.anim.base_slide_right_out);
                break;

            case R.id.bt_register:// 进入注册页面
                Intent intent_bt_register = new Intent(this, userRegister.class);
                this.startActivity(intent_bt_register);

                break;

            default:
                break;
        }
    }

    // 登陆按钮方法
    private void onClickLogin() {
        // Three cases: with no valid session it logs in; with a server-side session it logs out
        // and logs in again; otherwise it logs out and then asks for the profile.
        if (!qqTencent.isSessionValid()) {
            qqTencent.login(this, "all", loginListener);
            isServerSideLogin = false;
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        } else {
            if (isServerSideLogin) {
                qqTencent.logout(this);
                qqTencent.login(this, "all", loginListener);
                isServerSideLogin = false;
                Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
            } else {
                qqTencent.logout(this);
                updateUserInfo();
            }
        }
    }

    private void updateUserInfo() {
        // The profile is requested only with a valid session; otherwise the method does nothing
        // and no message reaches the handler.
        if (qqTencent != null && qqTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    Toast.makeText(userLogin.this, "onError: " + e.errorDetail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(final Object response) {
                    // what stays 0 unless a branch below sets it, and the handler's switch ignores
                    // 0.
                    Message msg = new Message();
                    System.out.println("VV红包QQ登录------response=" + response);
                    JSONObject json = (JSONObject) response;
                    try {
                        Integer ret = json.getInt("ret");
                        // A ret of 0 means success and the profile fields are stored; any other
                        // value sends QQ_LOGIN_NO.
                        if (ret.equals(0)) {
                            qq_nickName = json.getString("nickname");
                            qq_sex = json.getString("gender");
                            qq_idUrl = json.getString("figureurl_qq_2");
                            System.out.println("qq_nickName=" + qq_nickName);
                            System.out.println("qq_sex=" + qq_sex);
                            System.out.println("qq_idUrl=" + qq_idUrl);
                            msg.what = QQ_LOGIN_OK;
                        } else {
                            msg.what = QQ_LOGIN_NO;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Sent from inside the SDK callback so that the toasts and the thread start
                    // happen in handleMessage; if a JSONException was thrown, the message goes out
                    // with what 0 and the handler does nothing with it.
                    handler.sendMessage(msg);
                }

                @Override
                public void onCancel() {
                }
            };

            // UserInfo is built from the token that loginListener stored, and getUserInfo delivers
            // its result later to the listener above.
            qqInfo = new UserInfo(this, qqTencent.getQQToken());
            qqInfo.getUserInfo(listener);
        }
    }

    /**
     * Get app Info 获取APP信息
     *
     * @return pkName
     */
    private String getAppInfo() {
        // Returns the package name, or null if the package lookup throws.
        String pkName;
        try {
            pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
            int versionCode = this.getPackageManager()
                    .getPackageInfo(pkName, 0).versionCode;

            System.out.println("pkName=" + pkName);
            return pkName;
        } catch (Exception e) {
            pkName = null;
        }
        return pkName;
    }

    /**
     * Public, with a single View parameter, which is the signature a layout's android:onClick
     * attribute needs.
     */
    public void registerGo(View v) {
        Intent intent = new Intent(this, userRegister.class);
        startActivity(intent);
    }

    public void test(View v) {
        Intent intent = new Intent(this, userAcountActivity.class);
        startActivity(intent);
    }

    // 登录回调处理
    Handler handler = new Handler() {
        // The Handler was created with no arguments while the activity was constructed on the main
        // thread, so this runs on the main thread, where toasts and thread starts are made.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QQ_LOGIN_OK:
                    System.out.println("QQ回调成功：开始处理登录跳转");
                    // QQ_LOGIN_OK alone is not enough; the openid that loginListener stored must
                    // also be present before the server login starts.
                    if (StringUtil.isNotNull(qq_openid)) {
                        Toast.makeText(userLogin.this, "QQ登录中....", Toast.LENGTH_SHORT).show();
                        // 保存返回过来的用户QQ基本信息数据数据然后登陆
                        qqLoginThread = new QQLoginThread();
                        qqLoginThread.start();
                    } else {
                        Toast.makeText(userLogin.this, "QQ登录失败:用户编号有误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case QQ_LOGIN_NO:
                    System.out.println("QQ回调失败！");
                    Toast.makeText(userLogin.this, "QQ登录失败", Toast.LENGTH_SHORT).show();
                    break;
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        System.out.println("authResult.getAlipayOpenId()=" + authResult.getAlipayOpenId());

                        //  支付宝登录
                        zfb_auth_code = authResult.getAuthCode();// 获取授权码
                        if (StringUtil.isNotNull(authResult.getResult())) {
                            // The result string is split on "&" and the first part that starts
                            // with user_id is used; for "a=1&user_id=\"123\"" the second part
                            // gives "\"123\"" after the "=", and removing the quotes leaves 123.
                            String[] result = authResult.getResult().split("&");
                            if (result != null && result.length > 0) {
                                for (int i = 0; i < result.length; i++)
                                    if (result[i].startsWith("user_id")) {
                                        zfb_user_id = result[i].split("=")[1].replace("\"", "");
                                        break;
                                    }
                            }
                        }
                        System.out.println("zfb_user_id=" + zfb_user_id);
                        // 登录验证中
                        zfbLoginThread = new ZfbLoginThread();
                        // zfb_user_id is not checked here; if no part matched, the thread posts
                        // whatever value the field already holds.
                        zfbLoginThread.start();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(userLogin.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
            // Called after the switch for every code, including the ones handled above.
            super.handleMessage(msg);
        }
    };
    /**
     * loginListener overrides only doComplete, so the null and empty checks in
     * BaseUiListener.onComplete run first.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            try {
                // getString throws if a key is missing; the empty catch swallows it, and
                // updateUserInfo still runs, where the session check decides whether anything
                // happens.
                String token = values.getString("access_token");
                String expires = values.getString("expires_in");
                qq_openid = values.getString("openid");
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(qq_openid)) {
                    // Storing the token and openid is what makes isSessionValid true for the
                    // updateUserInfo call below.
                    qqTencent.setAccessToken(token, expires);
                    qqTencent.setOpenId(qq_openid);
                }
            } catch (Exception e) {
            }
            updateUserInfo();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("----------------------QQ登录回调：onActivityResult------------------------------");
        // Only these two request codes are passed on to the Tencent SDK; other results go only to
        // the superclass.
        if (requestCode == 11101
                || requestCode == 10102
                ) {
 			// Gives the login result to loginListener, which is how the QQ chain continues after
 			// the SDK's own screen returns.
 			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		}

        System.out.println("requestCode=" + requestCode);
        System.out.println("resultCode=" + resultCode);
        System.out.println("data=" + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * activity 销毁
     */
    @Override
    protected void onDestroy() {
        // Only logs; worker threads are not stopped here, since each one sets its own stop flag
        // after one pass.
        System.out.println("activity 销毁时  关闭线程");
        super.onDestroy();
    }

    // 使用ShareSDK实现QQ登录
    private void authPlatform_QQ() {

        // This path uses ShareSDK's QQ platform rather than the Tencent instance, and it shares no
        // fields with the QQ login chain above.
        final Platform qq = ShareSDK.getPlatform(QQ.NAME);
        System.out.println(" Testint qq.isClientValid() = " + qq.isClientValid());

        // The listener must be set before showUser below, because the result of that request is
        // delivered to it.
        qq.setPlatformActionListener(new PlatformActionListener() {
            public void onCancel(Platform platform, int action) {
                // On cancel the stored account is removed, so the next call starts authorization
                // again.
                qq.removeAccount(true);
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> res) {


                System.out.println(" _QQ: -->> onComplete: Platform:" + platform.toString());

                System.out.println(" _QQ: -->> onComplete: hashMap:" + res);
                System.out.println(" _QQ: -->> onComplete: token:" + platform.getDb().getToken());

                // 转到ui线程处理用户信息
                final HashMap<String, Object> hashMap = res;
                // The SDK callback may not run on the main thread, so showUser_QQ is posted to the
                // UI thread.
                userLogin.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showUser_QQ(hashMap);
                    }
                });

                qq.getDb().getUserId();

            }

            public void onError(Platform platform, int action, Throwable t) {
                System.out.println(" _QQ: -->> onError:  " + t.toString());

                t.printStackTrace();
            }

        });

        // Starts the profile request; the result arrives later in the listener set above.
        qq.showUser(null);


    }

    // 打印返回的QQ用户信息
    private void showUser_QQ(HashMap<String, Object> hashMap) {

        // The casts throw ClassCastException if the map holds values that are not strings under
        // these keys.
        String name = (String) hashMap.get("nickname");
        System.out.println("name=" + name);
        String url = (String) hashMap.get("figureurl_qq_1");
        System.out.println("url=" + url);

    }

    /**
     * Shared QQ callback: it checks for a null or empty response and then calls doComplete, which
     * subclasses override.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            System.out.println("----------------------QQ登录回调： onComplete------------------------------");
            if (null == response) {
                Toast.makeText(userLogin.this, "登录失败:返回为空", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty JSON object counts as a failure in the same way as null, so doComplete
            // always gets at least one key.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Toast.makeText(userLogin.this, "登录失败:返回为空", Toast.LENGTH_SHORT).show();
                return;
            }
            System.out.println("登录成功");
            doComplete((JSONObject) response);
        }

        /**
         * Does nothing by default; loginListener's override stores the token and starts the
         * profile request.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(userLogin.this, "onError: " + e.errorDetail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(userLogin.this, "onCancel: ", Toast.LENGTH_SHORT).show();
            // A cancel drops any server-side mode, so the next onClickLogin takes the plain login
            // path.
            if (isServerSideLogin) {
                isServerSideLogin = false;
            }
        }
    }

    // QQ登陆线程
    private class QQLoginThread extends Thread {
        /**
         * The loop below calls close() at the end of its body, so each start runs the login
         * exactly once.
         */
        private boolean stop = false;

        public void run() {
            super.run();
            while (!stop) {
                System.out.println("子线程去执行登录操作");

                Map<String, Object> params = new HashMap<String, Object>();
                // The phone id is taken from AppContext first, and the device lookup is used only
                // when that is empty.
                String phoneid = AppContext.getPhoneid();
                if (StringUtil.isNull(phoneid)) {
                    TelephonyManager TelephonyMgr = (TelephonyManager) userLogin.this.getSystemService(TELEPHONY_SERVICE);
                    try {
                        phoneid = TelephonyMgr.getDeviceId();
                    } catch (SecurityException e) {
                        phoneid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }

                params.put("phoneid", phoneid);
                // The values come from static fields filled by loginListener and the profile
                // callback; the thread is started only after QQ_LOGIN_OK, so they are set by then.
                params.put("openid", qq_openid);
                params.put("nickName", qq_nickName);
                params.put("sex", qq_sex);
                params.put("idUrl", qq_idUrl);

                String url = getResources().getString(R.string.url_user_qqLogin);
                // This is a blocking GET on this worker thread, and the QQ path is the only one
                // that uses GET.
                String jsonData = HttpUtils.submitGet(url, params);

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String result = jsonObject.getString("result");
                    if (result.equals("ok")) {// 如果返回ok 展示数据信息
                        // 用户信息
                        String tokenStr = jsonObject.getString("token");
                        // The token field holds JSON text inside the JSON response, so it is
                        // parsed a second time to get userid, id and token.
                        JSONObject tokenObject = new JSONObject(tokenStr);
                        SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = userSP.edit();
                        editor.putInt("user_id", tokenObject.getInt("userid"));
                        editor.putInt("user_token_id", tokenObject.getInt("id"));
                        editor.putString("user_token_value", tokenObject.getString("token"));
                        // commit writes to storage synchronously, which is acceptable here because
                        // this runs off the main thread.
                        editor.commit();
                        /**
                         * 记录当前用户到内存
                         */
                        Gson gson = new Gson();
                        String loginUser_Str = jsonObject.getString("loginUser");
                        User loginUser = gson.fromJson(loginUser_Str, User.class);

                        // The login user is replaced only when the parsed user has an id, so an
                        // incomplete payload keeps the previous user.
                        if (loginUser != null
                                && StringUtil.isNotNull(loginUser.getId())) {
                            AppContext.setLoginUser(loginUser);
                        }
                        Intent intent = new Intent(userLogin.this, HomeActivity.class);
                        // The QQ path opens home without the tabmark extra and without clearing
                        // other activities or finishing this one.
                        userLogin.this.startActivity(intent);
                    } else {// 否则显示失败信息

                        final String msg = jsonObject.getString("msg");
                        // The server's msg is shown through runOnUiThread because Toast needs the
                        // main thread.
                        userLogin.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(userLogin.this, msg, Toast.LENGTH_SHORT).show();

                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSONException skips both branches and still reaches close(), so a bad response
                // ends the thread silently.
                close();
            }
        }

        public void close() {
            System.out.println("关闭线程close()");
            stop = true;
        }
    }

    // 支付宝登录选择器线程
    private class ZfbLoginSelectThread extends Thread {
        /**
         * Same one-pass stop pattern: close() at the end of the loop body ends it after the first
         * request.
         */
        private boolean stop = false;

        public void run() {
            while (!stop) {
                String url = getResources().getString(R.string.url_user_zfbLoginSelect);
                // The POST is sent without parameters; the server answers with the authInfo string
                // that authV2 needs.
                String jsonData = HttpUtils.submitPost(url, null, "utf-8");
                System.out.println("jsonData=" + jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String result = jsonObject.getString("result");
                    // If the result is not ok, nothing is shown and the thread ends.
                    if (result.equals("ok")) {// 如果返回成功则展示信息
                        final String authInfo = jsonObject.getString("authInfo");

                        // authV2 blocks while the Alipay screen is open, so it runs on its own
                        // thread and passes its map to the handler under SDK_AUTH_FLAG.
                        Runnable authRunnable = new Runnable() {
                            public void run() { //对返回的结果进行处理
                                //构造AuthTask 对象
                                AuthTask authTask = new AuthTask(userLogin.this);
                                //调用授权接口，获取授权结果
                                Map<String, String> result = authTask.authV2(authInfo, true);

                                Message msg = new Message();
                                msg.what = SDK_AUTH_FLAG;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        // 必须异步调用
                        Thread authThread = new Thread(authRunnable);
                        // The authorization thread is started and then this thread calls close()
                        // without waiting, so it ends while authorization goes on.
                        authThread.start();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                close();
            }
        }

        public void close() {
            System.out.println("关闭线程close()");
            stop = true;
        }
    }

    // zfb_login 登录线程
    private class ZfbLoginThread extends Thread {
        private boolean stop = false;

        public void run() {
            super.run();
            while (!stop) {
                System.out.println("子线程去执行登录操作");
                String url = getResources().getString(R.string.url_user_zfbLogin);

                Map<String, String> params = new HashMap<String, String>();
                // phoneid was set by onClick on the tap that started the chain; auth_code and
                // user_id were set by the handler just before this thread started.
                params.put("phoneid", phoneid);
                params.put("auth_code", zfb_auth_code);
                params.put("user_id", zfb_user_id);

                String jsonData = HttpUtils.submitPost(url, params, "utf-8");
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String result = jsonObject.getString("result");
                    if (result.equals("ok")) {// 如果返回ok 展示数据信息
                        /**
                         * 记录当前用户到内存
                         */
                        Gson gson = new Gson();

                        String loginUser_Str = jsonObject.getString("loginUser");
                        User loginUser = gson.fromJson(loginUser_Str, User.class);

                        if (loginUser != null
                                && StringUtil.isNotNull(loginUser.getId())) {
                            // Here the login user is set before the token is saved, the reverse of
                            // QQLoginThread; both finish before the home screen opens.
                            AppContext.setLoginUser(loginUser);
                        }

                        //获取token 加入SharedPreferences
                        String tokenStr = jsonObject.getString("token");
                        JSONObject tokenObject = new JSONObject(tokenStr);
                        SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = userSP.edit();
                        editor.putInt("user_id", tokenObject.getInt("userid"));
                        editor.putInt("user_token_id", tokenObject.getInt("id"));
                        editor.putString("user_token_value", tokenObject.getString("token"));
                        editor.commit();

                        Intent intent = new Intent(userLogin.this, HomeActivity.class);
                        // The tabmark extra tells HomeActivity to show tab_index.
                        intent.putExtra("tabmark", "tab_index");
                        // 删除所有的已开启的活动「当做程序回到了第一次开启状态」
                        AppManager.getInstance().killAllActivity();
                        // Activities are cleared first and home is started next; unlike
                        // ZhLoginThread, this path does not call finish() on this activity.
                        userLogin.this.startActivity(intent);

                    } else {// 否则显示失败信息

                        final String msg = jsonObject.getString("msg");
                        userLogin.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(userLogin.this, msg, Toast.LENGTH_SHORT).show();

                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                close();
            }
        }

        public void close() {
            System.out.println("关闭线程close()");
            stop = true;
        }
    }

    // 登录线程
    private class ZhLoginThread extends Thread {
        /**
         * The stop flag is set at the end of the first pass, so each tap produces one POST.
         */
        private boolean stop = false;

        public void run() {
            super.run();
            while (!stop) {
                System.out.println("子线程去执行登录操作");
                String url = getResources().getString(R.string.url_user_login);

                Map<String, String> params = new HashMap<String, String>();
                // phoneid, loginName and passWord were all set by onClick before this thread
                // started, so the worker reads them without touching views.
                params.put("phoneid", phoneid);
                params.put("loginName", loginName);
                params.put("passWord", passWord);

                // Blocking POST; on a thrown JSONException no toast appears and the thread ends.
                String jsonData = HttpUtils.submitPost(url, params, "utf-8");
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String result = jsonObject.getString("result");
                    if (result.equals("ok")) {// 如果返回ok 展示数据信息
                        /**
                         * 记录当前用户到内存
                         */
                        Gson gson = new Gson();

                        String loginUser_Str = jsonObject.getString("loginUser");
                        User loginUser = gson.fromJson(loginUser_Str, User.class);

                        if (loginUser != null
                                && StringUtil.isNotNull(loginUser.getId())) {
                            AppContext.setLoginUser(loginUser);
                        }

                        //获取token 加入SharedPreferences
                        String tokenStr = jsonObject.getString("token");
                        JSONObject tokenObject = new JSONObject(tokenStr);
                        SharedPreferences userSP = getSharedPreferences("user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = userSP.edit();
                        editor.putInt("user_id", tokenObject.getInt("userid"));
                        editor.putInt("user_token_id", tokenObject.getInt("id"));
                        editor.putString("user_token_value", tokenObject.getString("token"));
                        editor.commit();

                        Intent intent = new Intent(userLogin.this, HomeActivity.class);
                        intent.putExtra("tabmark", "tab_index");
                        // 删除所有的已开启的活动「当做程序回到了第一次开启状态」
                        AppManager.getInstance().killAllActivity();
                        // After the activities are cleared and home is started, finish() below
                        // also closes this screen explicitly.
                        userLogin.this.startActivity(intent);
                        // 关闭当前登录主页
                        userLogin.this.finish();

                    } else {// 否则显示失败信息

                        final String msg = jsonObject.getString("msg");
                        userLogin.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(userLogin.this, msg, Toast.LENGTH_SHORT).show();

                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Ends the loop after one pass whether the login succeeded, failed or threw.
                close();
            }
        }

        public void close() {
            System.out.println("关闭线程close()");
            stop = true;
        }
    }
}
