/*
 * Received packet task: the sender's username, keywords and the time, plus tableName and
 * object_id, which together locate the packet; getters only.
 */
package com.ralvator.model;

/*
 * 收到的红包任务：tableName 为红包所在的表，object_id 为红包 id
 */
public class redTask {
	private String username;
	private String keywords;
	private String tableName;
	private Integer object_id;
	private String addTime;

	public String getUsername() {
		return username;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getTableName() {
		return tableName;
	}

	public Integer getObject_id() {
		return object_id;
	}

	public String getAddTime() {
		return addTime;
	}
}
