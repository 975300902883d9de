/*
 * One home-list row that any red-packet table can fill, with type naming the source table; fields
 * a given table does not use stay null. The row merges the cash and money amounts, the number and
 * sum counts, the product name, model and brand, keywords, a nickname, three image fields and the
 * start time.
 */
package com.ralvator.model;

/*
 * 首页红包列表的一条：type 为红包所在的表，如 sy_red_cash
 */
public class RedModelAnd {
	private Integer id;
	private String type;
	private Integer result;
	private Double cash;
	private Double money;
	private Integer number;
	private Integer sum;
	private String name;
	private String model;
	private String brand;
	private String keywords;
	private String nickName;
	private String img;
	private String img2;
	private String img3;
	private String startTime;

	public Integer getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public Integer getResult() {
		return result;
	}

	public Double getCash() {
		return cash;
	}

	public Double getMoney() {
		return money;
	}

	public Integer getNumber() {
		return number;
	}

	public Integer getSum() {
		return sum;
	}

	public String getName() {
		return name;
	}

	public String getModel() {
		return model;
	}

	public String getBrand() {
		return brand;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getNickName() {
		return nickName;
	}

	public String getImg() {
		return img;
	}

	public String getImg2() {
		return img2;
	}

	public String getImg3() {
		return img3;
	}

	public String getStartTime() {
		return startTime;
	}
}
