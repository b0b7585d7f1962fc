/*
 * Holds the report price in yuan as a string, with a getter only.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 分析报告的价格，单位元（report/getReportPrice）
 */
public class PriceBean {
	private String price;

	public String getPrice() {
		return price;
	}
}
