/*
 * Top-up record: the mode as text, the amount, a result code and the time, with getters only.
 */
package com.ralvator.model;

/*
 * 充值记录
 */
public class Recharge {
	private String mode;
	private Double money;
	private Integer result;
	private String addTime;

	public String getMode() {
		return mode;
	}

	public Double getMoney() {
		return money;
	}

	public Integer getResult() {
		return result;
	}

	public String getAddTime() {
		return addTime;
	}
}
