/*
 * Holds one subject by code alone, as Stage_Grade_Service.getAllSubject reads it from
 * SUBJECT_GRADE.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 学科（本地表 SUBJECT_GRADE 的一行）
 */
public class SubjeEntity {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
