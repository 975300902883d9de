/*
 * Questionnaire red-packet record with getters only: the issuer's nickname, a name and content,
 * one image, a question field, total money and count with their remainders, start and add times,
 * and a result code.
 */
package com.ralvator.model;

/*
 * 问卷红包
 */
public class Question {
	private Integer id;
	private String nickName;
	private String name;
	private String content;
	private String img1;
	/**
	 * Stored as an Integer, so it holds a number and not question text.
	 */
	private Integer question;
	private Double money;
	private Double money_remain;
	private Integer number;
	private Integer number_remain;
	private String startTime;
	private String addTime;
	private Integer result;

	public Integer getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getImg1() {
		return img1;
	}

	public Integer getQuestion() {
		return question;
	}

	public Double getMoney() {
		return money;
	}

	public Double getMoney_remain() {
		return money_remain;
	}

	public Integer getNumber() {
		return number;
	}

	public Integer getNumber_remain() {
		return number_remain;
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
