package com.valtetro.goodstudent.primary.main;

/**
 * 头像上传结果。
 */
public class Bimp {

	/** 上传成功后的头像地址 */
	public static String resultHeadUrl;
}
