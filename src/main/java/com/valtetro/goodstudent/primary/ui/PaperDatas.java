package com.valtetro.goodstudent.primary.ui;

/**
 * 试卷列表的一张试卷。id 作为 "testCode" 传给 SelfTestActivity
 */
public class PaperDatas {
	private String id;
	private String paperName;

	public String getId() {
		return id;
	}

	public String getPaperName() {
		return paperName;
	}
}
