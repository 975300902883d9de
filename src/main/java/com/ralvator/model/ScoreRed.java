/*
 * Score red-packet fields: keywords, content and start time, with getters only.
 */
package com.ralvator.model;

/*
 * 积分红包
 */
public class ScoreRed {
	private String keywords;
	private String content;
	private String startTime;

	public String getKeywords() {
		return keywords;
	}

	public String getContent() {
		return content;
	}

	public String getStartTime() {
		return startTime;
	}
}
