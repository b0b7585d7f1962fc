/*
 * Read-only question data from a paper. It adds knowledge and label lists to the stem, options and
 * answer.
 */
package com.valtetro.goodstudent.primary.bean;

import java.util.List;

/**
 * 试卷中的一道题。option 是 JSON 文本：[{optionKey, optionValue}]
 */
public class FightExerciseEntity {
	private String code;
	private String stem;
	private String option;
	private String answer;
	/**
	 * Both lists stay null when the data has none.
	 */
	private List<String> knowledges;
	private List<SelfLabelNode> selfLabelNodes;

	public String getCode() {
		return code;
	}

	public String getStem() {
		return stem;
	}

	public String getOption() {
		return option;
	}

	public String getAnswer() {
		return answer;
	}

	public List<String> getKnowledges() {
		return knowledges;
	}

	public List<SelfLabelNode> getSelfLabelNodes() {
		return selfLabelNodes;
	}
}
