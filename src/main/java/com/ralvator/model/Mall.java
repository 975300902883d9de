/*
 * Mall item: id, name, image, score and remaining count; score and remain_number are boxed and may
 * be null.
 */
package com.ralvator.model;

/*
 * 商城商品
 */
public class Mall {
	private Integer id;
	private String name;
	private String img;
	private Integer score;
	private Integer remain_number;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public Integer getScore() {
		return score;
	}

	public Integer getRemain_number() {
		return remain_number;
	}
}
