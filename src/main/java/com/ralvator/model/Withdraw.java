/*
 * Withdrawal record with getters only: the trade number, user, amount and poundage, the payout
 * kind in stype, the account fields zfb, bank, number and name, an examineStatus code, and the add
 * and handle times.
 */
package com.ralvator.model;

/*
 * 提现记录：stype 1 为支付宝，2 为银行卡
 */
public class Withdraw {
	private Integer id;
	private String tradeNo;
	private String userName;
	private Double money;
	private Double poundage;
	private Integer stype;
	/**
	 * Whether zfb or the bank fields hold the account depends on stype.
	 */
	private String zfb;
	private String bank;
	private String number;
	private String name;
	private Integer examineStatus;
	private String addTime;
	private String handleTime;

	public Integer getId() {
		return id;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public String getUserName() {
		return userName;
	}

	public Double getMoney() {
		return money;
	}

	public Double getPoundage() {
		return poundage;
	}

	public Integer getStype() {
		return stype;
	}

	public String getZfb() {
		return zfb;
	}

	public String getBank() {
		return bank;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public Integer getExamineStatus() {
		return examineStatus;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getHandleTime() {
		return handleTime;
	}
}
