package com.valtetro.goodstudent.primary.ui.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The list inside a PullToRefreshLayout. It says when the layout may take a pull: down when the
 * list shows its top, up when it shows its end. An empty list allows both.
 */
public class PullableListView extends ListView {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canPullDown() {
		View first = getChildAt(0);
		return getCount() == 0 || getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	public boolean canPullUp() {
		View last = getChildAt(getChildCount() - 1);
		return getCount() == 0 || getLastVisiblePosition() == getCount() - 1 && last != null && last.getBottom() <= getHeight();
	}
}
