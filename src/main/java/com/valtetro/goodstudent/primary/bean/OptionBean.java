/*
 * Holds one option of a question as a key string and a value string, both null until their setters
 * are called.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 题目的一个选项
 */
public class OptionBean {
	private String optionKey;
	private String optionValue;

	public String getOptionKey() {
		return optionKey;
	}

	public void setOptionKey(String optionKey) {
		this.optionKey = optionKey;
	}

	public String getOptionValue() {
		return optionValue;
	}

	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}
}
