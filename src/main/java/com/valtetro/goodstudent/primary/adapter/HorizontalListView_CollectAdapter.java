/*
 * Shows subject codes as a horizontal strip of item_hlv_text views, naming each code through
 * Stage_Grade_Service. The position held in selectItem decides which item gets the highlight text
 * colour and white background.
 */
package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;

import java.util.List;

/**
 * 我的收藏的学科条: one item per subject code showing the subject name; the selected one
 * (setSelectItem, the first at start) is highlighted.
 */
public class HorizontalListView_CollectAdapter extends ArrayAdapter<String> {
	private int selectItem = 0;

	public HorizontalListView_CollectAdapter(Context context, List<String> subjectCodes) {
		super(context, 0, subjectCodes);
	}

	/**
	 * Only stores the position. Items already on screen keep their look until the list redraws
	 * them, for example after notifyDataSetChanged.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.item_hlv_text, parent, false));
		tv.setText(Stage_Grade_Service.getInstance().getSubjectName(getItem(position)));
		// Text colour and background are both set in either branch, so a recycled view that was
		// highlighted is reset when it shows another position.
		tv.setTextColor(position == selectItem ? Color.parseColor("#00BCD4") : Color.parseColor("#666666"));
		tv.setBackgroundColor(position == selectItem ? Color.WHITE : Color.TRANSPARENT);
		return tv;
	}
}
