/*
 * Holds one row of the plan chart: a knowledge point's name and code, its light colour and a time
 * string, plus a shortened name for the Y axis.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 学霸计划图表的一行：知识点与它的灯色（green / yellow / 其他为红），time 为毫秒
 */
public class XBaBean {
	private String getcolor;
	private String knowledge;
	private String knowledgeCode;
	private String time;

	public String getGetcolor() {
		return getcolor;
	}

	public void setGetcolor(String getcolor) {
		this.getcolor = getcolor;
	}

	public String getKnowledge() {
		return knowledge;
	}

	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}

	/**
	 * Y 轴上显示的知识点名：超过 4 个字时取前 4 个字加 "..."
	 */
	public String getKnowledge_Y() {
		if (knowledge == null || knowledge.length() <= 4) {
			return knowledge;
		}
		// Example: a six-character name keeps its first four characters plus "...". substring
		// counts UTF-16 units, so each Chinese character counts as one.
		return knowledge.substring(0, 4) + "...";
	}

	public String getKnowledgeCode() {
		return knowledgeCode;
	}

	public void setKnowledgeCode(String knowledgeCode) {
		this.knowledgeCode = knowledgeCode;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
