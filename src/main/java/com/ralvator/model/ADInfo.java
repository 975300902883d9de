/*
 * One carousel image: its address and its caption, both filled through setters.
 */
package com.ralvator.model;

/*
 * 轮播图的一张：url 为图片地址，content 为说明
 */
public class ADInfo {
	private String url;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
