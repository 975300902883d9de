/*
 * Receives WeChat SDK callbacks: each incoming intent goes to AppContext.api, which calls back
 * onReq or onResp on this activity. A successful authorization stores the returned code in a
 * static field and starts a background thread. That thread sends the code, the fixed state string,
 * a phone id and any saved token to the WeChat-login URL. On an "ok" reply it saves the new token
 * to the "user" preferences, sets the login user and opens HomeActivity; otherwise it toasts the
 * server message on the UI thread. The activity finishes itself at the end of onResp, so the
 * thread continues after it closes.
 */
package com.ralvator.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.Token;
import com.ralvator.model.User;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.ui.HomeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
    private static String state = "ralvator0916";
    /**
     * Static so that onResp on the main thread can hand the auth code to the login thread; it
     * holds the latest code.
     */
    private static String code = "";
    private Context context = this;
    private WxLoginThread wxLoginThread;

    private void handleIntent(Intent paramIntent) {
        AppContext.api.handleIntent(paramIntent, this);
    }

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        handleIntent(getIntent());
    }

    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        // setIntent keeps getIntent in step with the newest intent before it is parsed.
        setIntent(paramIntent);
        handleIntent(paramIntent);
    }

    /**
     * Requests from WeChat are not handled; the screen just closes.
     */
    public void onReq(BaseReq arg0) {
        finish();
        return;
    }


    public void onResp(BaseResp resp) {
        // Error codes other than these three only reach the finish call below.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(context, "用户拒绝授权", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(context, "用户取消", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The cast holds only if the successful response came from a SendAuth login
                // request.
                SendAuth.Resp newResp = (SendAuth.Resp) resp;
                code = newResp.code;
                System.out.println("用户同意！");
                wxLoginThread = new WxLoginThread();
                wxLoginThread.start();
                break;
        }
        // Runs for every response. The login thread started above keeps working after this and
        // still uses this activity for preferences, resources and startActivity.
        finish();
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null) {
            // Opening the app's own launch intent brings the app forward when WeChat sends it a
            // message.
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only app-extension messages are handled; their extInfo text is shown as a toast.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs one login round. The loop body ends with close(), which sets stop, so the while loop
     * exits after a single pass whether the reply was ok, an error message or unparsable JSON.
     */
    private class WxLoginThread extends Thread {

        private boolean stop = false;

        @Override
        public void run() {
            super.run();
            while (!stop) {
                System.out.println("子线程去执行登录操作");
                SharedPreferences userSP = getSharedPreferences("user",
                        Context.MODE_PRIVATE);
                // The defaults 0 and "" apply when no earlier login saved a token, and those
                // values are sent as they are.
                Integer sp_user_id = userSP.getInt("user_id", 0);
                Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                String sp_user_token_value = userSP.getString(
                        "user_token_value", "");
                System.out.println("sp_user_id=" + sp_user_id);
                System.out.println("sp_user_token_id=" + sp_user_token_id);
                Token token = new Token(sp_user_token_id, sp_user_id, null,
                        sp_user_token_value);
                Map<String, Object> params = new HashMap<String, Object>();
                if (token != null) {
                    params.put("user_id", token.getUserid());
                    params.put("token_id", token.getId());
                    params.put("token_value", token.getToken());
                }

                String phoneid = AppContext.getPhoneid();
                // Falls back to the TelephonyManager device id when AppContext has none. That call
                // needs the phone-state permission, else the Android id stands in.
                if (StringUtil.isNull(phoneid)) {
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    try {
                        phoneid = tm.getDeviceId();
                    } catch (SecurityException e) {
                        phoneid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }
                params.put("phoneid", phoneid);
                params.put("state", state);
                params.put("code", code);
                // Blocking network call, which is why it runs on this thread rather than on the UI
                // thread.
                String jsonData = HttpUtils.submitGet(getResources().getString(
                        R.string.url_user_wxLogin), params);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String result = jsonObject.getString("result");
                    if (result.equals("ok")) {
                        // The token arrives as a nested JSON string and is parsed again. Its
                        // fields are saved under the same keys read at the start, so the next
                        // login sends this token.
                        String tokenStr = jsonObject.getString("token");
                        JSONObject tokenObject = new JSONObject(tokenStr);
                        SharedPreferences.Editor editor = userSP.edit();
                        editor.putInt("user_id", tokenObject.getInt("userid"));
                        editor.putInt("user_token_id", tokenObject.getInt("id"));
                        editor.putString("user_token_value",
                                tokenObject.getString("token"));
                        editor.commit();
                        Gson gson = new Gson();
                        String loginUser_Str = jsonObject
                                .getString("loginUser");
                        User loginUser = gson.fromJson(loginUser_Str,
                                User.class);
                        // The login user is set only when it parses and StringUtil.isNotNull
                        // accepts its id.
                        if (loginUser != null) {
                            if (StringUtil.isNotNull(loginUser.getId())) {
                                AppContext.setLoginUser(loginUser);
                            }
                        }
                        Intent intent = new Intent(WXEntryActivity.this,
                                HomeActivity.class);
                        startActivity(intent);
                    } else {

                        // Final so the Runnable can capture it; a Toast must be shown from the UI
                        // thread, hence runOnUiThread.
                        final String msg = jsonObject.getString("msg");
                        WXEntryActivity.this.runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(WXEntryActivity.this, msg,
                                        Toast.LENGTH_SHORT).show();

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
            this.stop = true;
        }
    }

}
