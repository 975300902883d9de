/*
 * Help entry: an id and a title, with getters only; InfoAnd extends it unchanged.
 */
package com.ralvator.model;

/*
 * 帮助信息
 */
public class Info {
	private Integer id;
	private String title;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
