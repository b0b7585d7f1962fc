/*
 * Wraps the report list, whose elements are ReportBean items.
 */
package com.valtetro.goodstudent.primary.bean;

import java.util.List;

/**
 * 我的报告列表（report/getReportList）
 */
public class GetTestReportBean {
	private List<ReportBean> reports;

	public List<ReportBean> getReports() {
		return reports;
	}

	/**
	 * A static nested class, so each report can be built without an outer GetTestReportBean
	 * instance.
	 */
	public static class ReportBean {
		private int reportId;
		private String title;
		private String gradeName;
		private String subjectName;

		public int getReportId() {
			return reportId;
		}

		public String getTitle() {
			return title;
		}

		public String getGradeName() {
			return gradeName;
		}

		public String getSubjectName() {
			return subjectName;
		}
	}
}
