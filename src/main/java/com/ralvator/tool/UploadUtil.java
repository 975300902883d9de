package com.ralvator.tool;

/**
 * 上传工具：userPic、userReal 只读取上次上传的耗时（秒）显示在上传结果里
 */
public class UploadUtil {

	private static int requestTime = 0;// 上次上传耗时，单位秒

	public static int getRequestTime() {
		return requestTime;
	}
}
