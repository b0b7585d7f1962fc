/*
 * Holds a test analysis report as two read-only maps with string keys and integer values, one for
 * grasp rates and one for error counts.
 */
package com.valtetro.goodstudent.primary.bean;

import java.util.Map;

/**
 * 测试分析报告：各知识点掌握率（0-100）与错误次数
 */
public class TestReportBean {
	private Map<String, Integer> graspRate;
	private Map<String, Integer> errorFrequency;

	public Map<String, Integer> getGraspRate() {
		return graspRate;
	}

	public Map<String, Integer> getErrorFrequency() {
		return errorFrequency;
	}
}
