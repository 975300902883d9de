/*
 * One questionnaire answer: who gave it, the answer text and the time, all strings with getters
 * only.
 */
package com.ralvator.model;

/*
 * 问卷的一条回答
 */
public class Answer {
	private String userName;
	private String answer;
	private String addTime;

	public String getUserName() {
		return userName;
	}

	public String getAnswer() {
		return answer;
	}

	public String getAddTime() {
		return addTime;
	}
}
