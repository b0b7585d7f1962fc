/*
 * Holds a user's profile in public fields, of which only code and userName have getters. Being
 * Serializable, it can travel as an Intent or Bundle extra.
 */
package com.valtetro.goodstudent.primary.bean;

import java.io.Serializable;

/**
 * 用户信息（userinfo/get/{code}、PK 对手）。code 是用户唯一编号，userName 是手机号
 */
public class UserBean implements Serializable {
	public String code;
	public String userName;
	public String mobile;
	public String nickName;
	public String imagePath;
	public String gradeCode;

	public String getCode() {
		return code;
	}

	public String getUserName() {
		return userName;
	}
}
