/*
 * Read-only holder of the last chosen path with its grade, subject and parent knowledge point.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 学霸计划上次选定的知识点路径（xbplan/myxbplan/getknowledgepath.json）。
 * knowledgePath 形如 "顶层@中间@叶子"
 */
public class KnowledgePathBean {
	/**
	 * Splitting on "@" gives the levels from top to leaf; for example, "A@B@C" yields A, B, C.
	 */
	private String knowledgePath;
	private String grade;
	private String subject;
	private String parentKnowledge;
	private String parentKnowledgeCode;

	public String getKnowledgePath() {
		return knowledgePath;
	}

	public String getGrade() {
		return grade;
	}

	public String getSubject() {
		return subject;
	}

	public String getParentKnowledge() {
		return parentKnowledge;
	}

	public String getParentKnowledgeCode() {
		return parentKnowledgeCode;
	}
}
