/*
 * Holds one unit of the unit test list as its knowledge_name, ctb_code and booktype_code strings,
 * all with getters only.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 单元测试列表的一个单元（test/getKnowledgeName）
 */
public class UnitEntity {
	private String knowledge_name;
	private String ctb_code;
	private String booktype_code;

	public String getKnowledge_name() {
		return knowledge_name;
	}

	public String getCtb_code() {
		return ctb_code;
	}

	public String getBooktype_code() {
		return booktype_code;
	}
}
