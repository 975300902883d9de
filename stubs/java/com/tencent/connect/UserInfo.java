package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Stand-in for the QQ SDK's UserInfo, which no registry serves: no QQ account is reachable, so it answers not authorised. */
public class UserInfo {

    public UserInfo(Context context, Object token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError("未授权"));
    }
}
