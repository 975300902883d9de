/*
 * Brand red-packet record with getters only, so every field is boxed or a string and stays null
 * until it is filled from outside. Besides the issuer and brand text and up to three images, it
 * pairs each total with a remainder: cash with cash_remain, number with number_remain, score with
 * score_remain, and score_number with score_number_remain.
 */
package com.ralvator.model;

/*
 * 品牌红包
 */
public class Cash {
	private Integer id;
	private String userName;
	private String company;
	private String brand;
	private String brandInfo;
	private String keywords;
	private String img1;
	private String img2;
	private String img3;
	private Double cash;
	/**
	 * Kept beside cash so that what is left can be compared with the total.
	 */
	private Double cash_remain;
	private Integer number;
	private Integer number_remain;
	private Integer score;
	private Integer score_remain;
	private Integer score_number;
	private Integer score_number_remain;
	private String address;
	private String startTime;
	private String addTime;
	/**
	 * Boxed Integer, so unboxing it throws a NullPointerException when it was never set.
	 */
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

	public String getImg1() {
		return img1;
	}

	public String getImg2() {
		return img2;
	}

	public String getImg3() {
		return img3;
	}

	public Double getCash() {
		return cash;
	}

	public Double getCash_remain() {
		return cash_remain;
	}

	public Integer getNumber() {
		return number;
	}

	public Integer getNumber_remain() {
		return number_remain;
	}

	public Integer getScore() {
		return score;
	}

	public Integer getScore_remain() {
		return score_remain;
	}

	public Integer getScore_number() {
		return score_number;
	}

	public Integer getScore_number_remain() {
		return score_number_remain;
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
