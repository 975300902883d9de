/*
 * Score record: a remark, a score amount and the time, with getters only.
 */
package com.ralvator.model;

/*
 * 积分记录
 */
public class Score {
	private String remark;
	private Integer score;
	private String addTime;

	public String getRemark() {
		return remark;
	}

	public Integer getScore() {
		return score;
	}

	public String getAddTime() {
		return addTime;
	}
}
