package com.ralvator.model;

/*
 * 公告
 */
public class InfoAnd {
	private Integer id;
	private String title;

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
