package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK's WXMediaMessage, which no registry serves: a message from WeChat. */
public class WXMediaMessage {

    public Object mediaObject;
}
