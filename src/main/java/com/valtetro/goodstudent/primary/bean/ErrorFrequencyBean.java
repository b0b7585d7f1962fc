/*
 * Pairs a knowledge point name with its error count.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 报告中一个知识点的错误次数
 */
public class ErrorFrequencyBean {
	private String key;
	/**
	 * Boxed Integer, so it is null when unset.
	 */
	private Integer value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}
}
