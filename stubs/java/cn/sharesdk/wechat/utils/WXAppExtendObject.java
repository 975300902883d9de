package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK's WXAppExtendObject, which no registry serves: app data carried by a WeChat message. */
public class WXAppExtendObject {

    public String extInfo;
}
