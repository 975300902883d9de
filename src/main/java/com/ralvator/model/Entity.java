/*
 * Product red-packet record with getters only; every field is boxed or a string and stays null
 * until it is filled from outside. Besides the issuer and brand text, it holds the product name,
 * model and price, four image fields, a count with its remainder, and an odds range made of
 * odds_min, odds_max and odds_value.
 */
package com.ralvator.model;

/*
 * 产品红包
 */
public class Entity {
	private Integer id;
	private String userName;
	private String company;
	private String brand;
	private String brandInfo;
	private String keywords;
	private String img;
	private String img1;
	private String img2;
	private String img3;
	private String name;
	private String model;
	private Double price;
	private Integer number;
	private Integer number_remain;
	/**
	 * The three odds fields are stored as given; nothing here keeps odds_value between the minimum
	 * and the maximum.
	 */
	private Integer odds_min;
	private Integer odds_max;
	private Integer odds_value;
	private String address;
	private String startTime;
	private String addTime;
	private Integer result;

	public Integer getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getCompany() {
		return company;
	}

	public String getBrand() {
		return brand;
	}

	public String getBrandInfo() {
		return brandInfo;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getImg() {
		return img;
	}

	public String getImg1() {
		return img1;
	}

	public String getImg2() {
		return img2;
	}

	public String getImg3() {
		return img3;
	}

	public String getName() {
		return name;
	}

	public String getModel() {
		return model;
	}

	public Double getPrice() {
		return price;
	}

	public Integer getNumber() {
		return number;
	}

	public Integer getNumber_remain() {
		return number_remain;
	}

	public Integer getOdds_min() {
		return odds_min;
	}

	public Integer getOdds_max() {
		return odds_max;
	}

	public Integer getOdds_value() {
		return odds_value;
	}

	public String getAddress() {
		return address;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getAddTime() {
		return addTime;
	}

	public Integer getResult() {
		return result;
	}
}
