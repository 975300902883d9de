package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's BaseResp, which no registry serves: WeChat's answer and its error codes. */
public abstract class BaseResp {

    public int errCode;

    /**
     * WeChat's ErrCode also holds ERR_COMM, ERR_SENT_FAILED and ERR_UNSUPPORT.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
