/*
 * Holds one school stage as a code and a name; Stage_Grade_Service.getAllStage fills both from the
 * STAGE columns code and stageName.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 学段（stage/all 的数组元素，本地表 STAGE）
 */
public class StageEntity {
	private String code;
	private String stageName;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStageName() {
		return stageName;
	}

	public void setStageName(String stageName) {
		this.stageName = stageName;
	}
}
