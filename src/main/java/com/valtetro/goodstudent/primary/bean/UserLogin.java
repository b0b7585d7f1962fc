/*
 * Holds the login reply: a log code, a login status flag and the signed-in user's UserBean, all
 * read-only here.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 登录结果（userinfo/login）。logCode 非空且 loginStatus 为 true 即已登录
 */
public class UserLogin {
	private String logCode;
	private boolean loginStatus;
	private UserBean userInfo;

	public String getLogCode() {
		return logCode;
	}

	public boolean getLoginStatus() {
		return loginStatus;
	}

	public UserBean getUserInfo() {
		return userInfo;
	}
}
