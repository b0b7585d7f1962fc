/*
 * Wraps one page of the test paper list as a list of PaperDatas, which has no setter here.
 */
package com.valtetro.goodstudent.primary.bean;

import com.valtetro.goodstudent.primary.ui.PaperDatas;

import java.util.ArrayList;

/**
 * 试卷列表的一页（test/getTestList）
 */
public class TestPagerEntity {
	private ArrayList<PaperDatas> paperDatas;

	public ArrayList<PaperDatas> getPaperDatas() {
		return paperDatas;
	}
}
