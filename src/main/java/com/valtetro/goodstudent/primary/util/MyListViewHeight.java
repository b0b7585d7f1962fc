/*
 * Sets a ListView's height so every row shows at once, scaling each measured row by the
 * pic_multiple dimension and capping it.
 */
package com.valtetro.goodstudent.primary.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valtetro.goodstudent.primary.R;

/**
 * 根据子项的高度（按图片放大倍数伸缩，且不超过屏幕宽度的3/4）计算listview的高。
 * */
public class MyListViewHeight {

	public static void setListViewHeightBasedOnChildren(Context mContext,
			ListView mListView) {
		int heightStretch = (int) mContext.getResources().getDimension(R.dimen.pic_multiple);
		ListAdapter listAdapter = mListView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, mListView);
			listItem.measure(0, 0);
			int height = listItem.getMeasuredHeight() * heightStretch;
			// On a 1080-px screen the cap is 810: a 300-px row stretched ×3 is 900, so it becomes
			// 790.
			if (height > ScreenUtils.getScreenWidth(mContext)*3 / 4) {
				height = ScreenUtils.getScreenWidth(mContext)*3 / 4 - 20;
			}
			totalHeight +=height;
		}

		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		// Adds one divider between each pair of rows plus 25 px of slack.
		params.height = totalHeight + (mListView.getDividerHeight() * (listAdapter.getCount() - 1))+25;
		System.out.println(params.height+"===height");
		mListView.setLayoutParams(params);
	}

}
