/*
 * Plain holder with a getter and setter for each of its four String fields, all null until set. It
 * keeps the edition's code and its display name side by side.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 用户的教材配置：一个学年一个学科选定的教材版本（my/initinfo 上传与下载的数组元素，
 * 对应本地表 USERSELECTED 的 grade, subject, bookType, bookTypeName）
 */
public class ConfigBean {
	private String grade;
	private String subject;
	private String bookType;
	private String bookTypeName;

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public String getBookTypeName() {
		return bookTypeName;
	}

	public void setBookTypeName(String bookTypeName) {
		this.bookTypeName = bookTypeName;
	}
}
