package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's BaseReq, which no registry serves: a request to WeChat. */
public abstract class BaseReq {
}
