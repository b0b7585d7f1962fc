/*
 * Plain holder of three String fields with getters and setters, all null until set.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 学年（grade/all 的数组元素，本地表 GRADE）
 */
public class GradeEntity {
	/**
	 * GridView_GradeAdapter compares this with the default_grade_code preference.
	 */
	private String code;
	private String gradeName;
	private String stageCode;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getStageCode() {
		return stageCode;
	}

	public void setStageCode(String stageCode) {
		this.stageCode = stageCode;
	}
}
