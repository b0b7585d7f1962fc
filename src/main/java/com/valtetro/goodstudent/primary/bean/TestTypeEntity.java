/*
 * Holds one test type by its display name, with a getter only.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 一种测试类型，如“单元测试”
 */
public class TestTypeEntity {
	private String typeName;

	public String getTypeName() {
		return typeName;
	}
}
