/*
 * A user offered for targeted push: an id and a nickname, with getters only.
 */
package com.ralvator.model;

/*
 * 精准推送可选的用户
 */
public class AndroidUser {
	private Integer id;
	private String nickName;

	public Integer getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}
}
