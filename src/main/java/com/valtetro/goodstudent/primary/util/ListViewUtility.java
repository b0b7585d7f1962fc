/*
 * Delegates to MyListViewHeight and passes the list's own context, so callers need only the
 * ListView.
 */
package com.valtetro.goodstudent.primary.util;

import android.widget.ListView;

/**
 * 按子项高度设置 ListView 的高度（用在 ScrollView 中）
 */
public class ListViewUtility {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		MyListViewHeight.setListViewHeightBasedOnChildren(listView.getContext(), listView);
	}
}
