/*
 * Holds a knowledge point's code, name and parent code. Serializable, so it can travel in an
 * Intent extra. KnowledgeAdapter shows its name.
 */
package com.valtetro.goodstudent.primary.bean;

import java.io.Serializable;

/**
 * 知识点（在 Intent 中以 "Knowledge" 传递）
 */
public class KnowledgeEntity implements Serializable {
	private String code;
	private String name;
	/**
	 * Has a setter but no getter.
	 */
	private String parentCode;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}
}
