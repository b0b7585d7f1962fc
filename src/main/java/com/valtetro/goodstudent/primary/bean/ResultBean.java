package com.valtetro.goodstudent.primary.bean;

/**
 * 电视扫码登录的应答，成功时 code 为 "Success"
 */
public class ResultBean {
	public String code;
}
