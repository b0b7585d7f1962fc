/*
 * Describes one row of the grade-change list; Stage_Grade_Service.getGradeWithStage builds a stage
 * header with only name set, followed by grade rows that also carry gradeCode.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 修改学年列表的一行：学段标题行（grade 为 false）或学年行（grade 为 true）
 */
public class StageGradeBean {
	/**
	 * Null on header rows.
	 */
	private String gradeCode;
	private String name;
	private boolean grade;

	public String getGradeCode() {
		return gradeCode;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	/** 学段名或学年名 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isGrade() {
		return grade;
	}

	public void setGrade(boolean grade) {
		this.grade = grade;
	}
}
