/*
 * Returns a fixed upload time of zero seconds for the screens that display it.
 */
package com.ralvator.tool;

/**
 * 上传工具：userPic、userReal 只读取上次上传的耗时（秒）显示在上传结果里
 */
public class UploadUtil {

	// 上次上传耗时，单位秒：本类不做上传，所以为0
	public static int getRequestTime() {
		return 0;
	}
}
