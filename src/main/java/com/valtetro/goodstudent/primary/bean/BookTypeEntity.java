/*
 * Holds one edition's code and name, exposed only through getters.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 教材版本（booktype/get/by/subject/grade 的数组元素）
 */
public class BookTypeEntity {
	private String code;
	private String bookType;

	public String getCode() {
		return code;
	}

	public String getBookType() {
		return bookType;
	}
}
