/*
 * Sign-in red-packet settings: keywords and content, with getters only.
 */
package com.ralvator.model;

/*
 * 签到红包配置
 */
public class SignConfig {
	private String keywords;
	private String content;

	public String getKeywords() {
		return keywords;
	}

	public String getContent() {
		return content;
	}
}
