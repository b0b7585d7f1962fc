package com.valtetro.goodstudent.primary.bean;

/**
 * 学科（本地表 SUBJECT_GRADE 的一行）
 */
public class SubjeEntity {
	private String code;
	private String subjectName;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
}
