/*
 * Carries the submit result's reportId and rankingNumber as int getters; both stay 0 when unset.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 交卷结果（report/submit）
 */
public class CommitResultEntity {
	private int reportId;
	private int rankingNumber;

	public int getReportId() {
		return reportId;
	}

	public int getRankingNumber() {
		return rankingNumber;
	}
}
