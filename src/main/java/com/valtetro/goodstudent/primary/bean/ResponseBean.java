package com.valtetro.goodstudent.primary.bean;

/**
 * 通用应答：code 含 "success" 或 "error"，error 是错误说明
 */
public class ResponseBean {
	private String code;
	private String error;

	public String getCode() {
		return code;
	}

	public String getError() {
		return error;
	}
}
