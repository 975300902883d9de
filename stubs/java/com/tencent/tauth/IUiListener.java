package com.tencent.tauth;

/** Stand-in for the QQ SDK's IUiListener, which no registry serves: how QQ answers a call. */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
