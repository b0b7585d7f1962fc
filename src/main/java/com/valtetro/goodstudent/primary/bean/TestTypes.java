/*
 * Wraps the list of test types returned by the test type query, read-only here.
 */
package com.valtetro.goodstudent.primary.bean;

import java.util.List;

/**
 * 测试类型列表（test/getTestType）
 */
public class TestTypes {
	private List<TestTypeEntity> testTypes;

	public List<TestTypeEntity> getTestTypes() {
		return testTypes;
	}
}
