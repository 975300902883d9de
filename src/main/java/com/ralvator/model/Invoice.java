/*
 * Invoice record with getters only: the month and amount it covers, a status code, the header,
 * kind, content and remark, and the contact name, phone, address and zipcode.
 */
package com.ralvator.model;

/*
 * 发票
 */
public class Invoice {
	private Integer id;
	private String month;
	private Double money;
	private Integer status;
	private String header;
	/**
	 * Here stype is a String, unlike the Integer stype used in the other records.
	 */
	private String stype;
	private String content;
	private String remark;
	private String contacts;
	private String tel;
	private String address;
	private String zipcode;

	public Integer getId() {
		return id;
	}

	public String getMonth() {
		return month;
	}

	public Double getMoney() {
		return money;
	}

	public Integer getStatus() {
		return status;
	}

	public String getHeader() {
		return header;
	}

	public String getStype() {
		return stype;
	}

	public String getContent() {
		return content;
	}

	public String getRemark() {
		return remark;
	}

	public String getContacts() {
		return contacts;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public String getZipcode() {
		return zipcode;
	}
}
