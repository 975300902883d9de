/*
 * Logged-in user with getters only, filled from outside and held app-wide through AppContext.
 * Besides its identity and contact fields, it carries an examineStatus code, a grade, a money
 * balance, a score and vipTime. The numeric fields are boxed and may be null, so callers must
 * check them before unboxing.
 */
package com.ralvator.model;

/*
 * 登录用户，由后台的 loginUser 填充
 */
public class User {
	private Integer id;
	private String loginName;
	private String tel;
	private String nickName;
	private String idUrl;
	private String email;
	private String relName;
	private String code;
	private String codeImg1;
	private String codeImg2;
	private Integer examineStatus;
	private Integer grade;
	private Double money;
	private Integer score;
	private String vipTime;

	public Integer getId() {
		return id;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getTel() {
		return tel;
	}

	public String getNickName() {
		return nickName;
	}

	public String getIdUrl() {
		return idUrl;
	}

	public String getEmail() {
		return email;
	}

	public String getRelName() {
		return relName;
	}

	public String getCode() {
		return code;
	}

	public String getCodeImg1() {
		return codeImg1;
	}

	public String getCodeImg2() {
		return codeImg2;
	}

	public Integer getExamineStatus() {
		return examineStatus;
	}

	public Integer getGrade() {
		return grade;
	}

	public Double getMoney() {
		return money;
	}

	public Integer getScore() {
		return score;
	}

	public String getVipTime() {
		return vipTime;
	}
}
