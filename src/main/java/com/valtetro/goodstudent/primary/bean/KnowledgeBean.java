/*
 * Holds eight String fields, all null until set. name, code and chk have getters and setters;
 * isleaf, parentCode, gradeCode, subjectCode and booktype only have setters.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 本地表 KNOWLEDGE 的一行（知识点树的一个节点，见 KnowledgeDB_Service）
 */
public class KnowledgeBean {
	private String name;
	private String code;
	/**
	 * isleaf and chk are kept as Strings, not booleans.
	 */
	private String isleaf;
	private String parentCode;
	private String chk;
	private String gradeCode;
	private String subjectCode;
	private String booktype;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setIsleaf(String isleaf) {
		this.isleaf = isleaf;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getChk() {
		return chk;
	}

	public void setChk(String chk) {
		this.chk = chk;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public void setBooktype(String booktype) {
		this.booktype = booktype;
	}
}
