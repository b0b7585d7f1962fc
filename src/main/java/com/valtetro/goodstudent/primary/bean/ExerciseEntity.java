/*
 * Read-only question data. Serializable, so it can be put into an Intent extra or a Bundle.
 */
package com.valtetro.goodstudent.primary.bean;

import java.io.Serializable;

/**
 * 一道题。option 是 JSON 文本：[{optionKey, optionValue}]，answer 是正确的 optionKey
 */
public class ExerciseEntity implements Serializable {
	private String code;
	private String stem;
	private String star;
	private String option;
	/**
	 * GridView_CompareResultAdapter compares this with the chosen option key using equals.
	 */
	private String answer;
	private String audio;
	private String analyzeToString;

	public String getCode() {
		return code;
	}

	public String getStem() {
		return stem;
	}

	public String getStar() {
		return star;
	}

	public String getOption() {
		return option;
	}

	public String getAnswer() {
		return answer;
	}

	public String getAudio() {
		return audio;
	}

	public String getAnalyzeToString() {
		return analyzeToString;
	}

}
