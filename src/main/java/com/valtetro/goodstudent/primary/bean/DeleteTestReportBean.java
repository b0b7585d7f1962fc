/*
 * Holds only the server's message text from a delete request.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 删除报告的结果（report/deleteReport）
 */
public class DeleteTestReportBean {
	private String message;

	public String getMessage() {
		return message;
	}
}
