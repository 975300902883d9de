package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the QQ SDK's Tencent, which no registry serves: the members userLogin calls. QQ
 * sign-in is not rebuilt here: a login answers through the listener that it was cancelled.
 */
public class Tencent {

    private String accessToken;
    private String openId;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onCancel();
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
    }

    /** The session token that UserInfo is made with. */
    public Object getQQToken() {
        // This returns the token text, whereas Tencent's getQQToken returns a QQToken object.
        return accessToken;
    }

    /**
     * expiresIn is dropped, so a session never expires. Tencent's isSessionValid, by contrast,
     * also checks expiry.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** QQ's login screen never ran, so no answer came back from it: cancelled. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        listener.onCancel();
    }
}
