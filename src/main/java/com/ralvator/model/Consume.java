/*
 * Money record with a remark, a kind in stype, the amount and the time; stype is boxed and may be
 * null.
 */
package com.ralvator.model;

/*
 * 消费记录：stype 0 为消费，其他为充值
 */
public class Consume {
	private String remark;
	private Integer stype;
	private Double money;
	private String addTime;

	public String getRemark() {
		return remark;
	}

	public Integer getStype() {
		return stype;
	}

	public Double getMoney() {
		return money;
	}

	public String getAddTime() {
		return addTime;
	}
}
