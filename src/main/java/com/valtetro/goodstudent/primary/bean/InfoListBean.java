/*
 * Read-only title and content, shown by InfoListViewAdapter.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 消息列表的一条消息
 */
public class InfoListBean {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
