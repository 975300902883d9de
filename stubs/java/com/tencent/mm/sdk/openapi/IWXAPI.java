package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's IWXAPI, which no registry serves: the members the app calls.
 * WXAPIFactory makes the object; its sendReq keeps the request, and WeChat's answer, an Intent
 * delivered to WXEntryActivity, is read by handleIntent.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
