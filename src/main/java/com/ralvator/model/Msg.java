/*
 * Message red-packet record with getters only: the sender's user_id and nickname, an image,
 * keywords, total money and number with their remain_money and remain_number, an address, start
 * and add times, and a result code.
 */
package com.ralvator.model;

/*
 * 信息红包
 */
public class Msg {
	private Integer id;
	private Integer user_id;
	private String nickName;
	private String img;
	private String keywords;
	private Double money;
	private Double remain_money;
	private Integer number;
	private Integer remain_number;
	private String address;
	private String startTime;
	private String addTime;
	/**
	 * All numbers are boxed, so a missing value reads as null, not zero.
	 */
	private Integer result;

	public Integer getId() {
		return id;
	}

	public Integer getUser_id() {
		return user_id;
	}

	public String getNickName() {
		return nickName;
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

	public Double getRemain_money() {
		return remain_money;
	}

	public Integer getNumber() {
		return number;
	}

	public Integer getRemain_number() {
		return remain_number;
	}

	public String getAddress() {
		return address;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getAddTime() {
		return addTime;
	}

	public Integer getResult() {
		return result;
	}
}
