/*
 * Login token whose four fields are all set once by the constructor and then only read, because
 * the class has no setters.
 */
package com.ralvator.model;

/*
 * 登录令牌：id 为令牌索引，userid 为用户 id，token 为令牌值
 */
public class Token {
	private Integer id;
	private Integer userid;
	private String addTime;
	private String token;

	public Token(Integer id, Integer userid, String addTime, String token) {
		this.id = id;
		this.userid = userid;
		this.addTime = addTime;
		this.token = token;
	}

	public Integer getId() {
		return id;
	}

	public Integer getUserid() {
		return userid;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getToken() {
		return token;
	}
}
