/*
 * Claim record with getters only: tableName and object_id locate the claimed packet. It also holds
 * the title, a userName, an rtype code, the money, score or entity text received, and the time.
 */
package com.ralvator.model;

/*
 * 领取红包记录：tableName 为红包所在的表，object_id 为红包 id
 */
public class Remove {
	private String tableName;
	private Integer object_id;
	private String title;
	private String userName;
	private Integer rtype;
	private Double money;
	private Integer score;
	private String entity;
	private String addTime;

	public String getTableName() {
		return tableName;
	}

	public Integer getObject_id() {
		return object_id;
	}

	public String getTitle() {
		return title;
	}

	public String getUserName() {
		return userName;
	}

	public Integer getRtype() {
		return rtype;
	}

	public Double getMoney() {
		return money;
	}

	public Integer getScore() {
		return score;
	}

	public String getEntity() {
		return entity;
	}

	public String getAddTime() {
		return addTime;
	}
}
