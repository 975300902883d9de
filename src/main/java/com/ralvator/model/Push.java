/*
 * Targeted-push red packet: the sender's username, image, keywords, money, count, status code and
 * add time, with getters only. Unlike the other packet records, it has no remaining amounts.
 */
package com.ralvator.model;

/*
 * 精准推送红包
 */
public class Push {
	private Integer id;
	private String username;
	private String img;
	private String keywords;
	private Double money;
	private Integer number;
	private Integer status;
	private String addtime;

	public Integer getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getImg() {
		return img;
	}

	public String getKeywords() {
		return keywords;
	}

	public Double getMoney() {
		return money;
	}

	public Integer getNumber() {
		return number;
	}

	public Integer getStatus() {
		return status;
	}

	public String getAddtime() {
		return addtime;
	}
}
