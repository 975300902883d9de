/*
 * Advert record with no setters or constructor, so its fields stay null unless they are filled
 * from outside. The money and days fields are boxed, so a missing value reads as null and unboxing
 * it throws.
 */
package com.ralvator.model;

/*
 * 广告
 */
public class Advert {
	private Integer id;
	private String name;
	private String city;
	private Double money;
	private Integer days;
	private Integer status;
	private String img1;
	private String starttime;
	private String endtime;
	private String addtime;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

	public Double getMoney() {
		return money;
	}

	public Integer getDays() {
		return days;
	}

	public Integer getStatus() {
		return status;
	}

	public String getImg1() {
		return img1;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getAddtime() {
		return addtime;
	}
}
