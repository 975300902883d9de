/*
 * One receiver of a targeted push: a user id, a username and a result code.
 */
package com.ralvator.model;

/*
 * 精准推送红包的接收用户
 */
public class PushUser {
	private Integer userId;
	private String username;
	private Integer result;

	public Integer getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public Integer getResult() {
		return result;
	}
}
