/*
 * Holds one row of the report list as a mutable bean: an int report id plus title, grade and
 * subject strings. Each field is set and read through its own setter and getter.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 我的报告列表的一行
 */
public class MyReportBean {
	private int reportId;
	private String title;
	private String grade;
	private String subject;

	public int getReportId() {
		return reportId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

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
}
