/*
 * Redemption record: the item name, a flag code and the time, with getters only.
 */
package com.ralvator.model;

/*
 * 兑换记录
 */
public class Convert {
	private String name;
	private Integer flag;
	private String addTime;

	public String getName() {
		return name;
	}

	public Integer getFlag() {
		return flag;
	}

	public String getAddTime() {
		return addTime;
	}
}
