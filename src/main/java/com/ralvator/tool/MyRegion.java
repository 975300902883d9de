/*
 * Holds an id and a name that are set once in the constructor and only read after that.
 */
package com.ralvator.tool;

/*
 * 一个地区（省、市），CityUtils 从 assets/regions.txt 读出
 */
public class MyRegion {

	private String id;
	private String name;

	public MyRegion(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
