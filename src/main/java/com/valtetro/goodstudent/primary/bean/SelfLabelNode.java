/*
 * Holds one ability label of a question by its type name, read-only here.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 试题的能力标签
 */
public class SelfLabelNode {
	private String typeName;

	public String getTypeName() {
		return typeName;
	}
}
