package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valtetro.goodstudent.primary.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of item_check_row whose check boxes the screen shows in edit mode; getIsSelected() keeps
 * each position's state.
 */
public abstract class CheckListAdapter<T> extends ArrayAdapter<T> {
	private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public CheckListAdapter(Context context, List<T> list) {
		super(context, 0, list);
		initDate();
	}

	/** 全部设为未选中 */
	public void initDate() {
		for (int i = 0; i < getCount(); i++) {
			isSelected.put(i, false);
		}
	}

	/** 全部设为选中 */
	public void initDate_selectAll() {
		for (int i = 0; i < getCount(); i++) {
			isSelected.put(i, true);
		}
	}

	public Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	protected boolean isChecked(int position) {
		return Boolean.TRUE.equals(isSelected.get(position));
	}

	/** A new row; made while the shown rows have their boxes visible (edit mode), it shows its box too. */
	protected View newRow(ViewGroup parent) {
		View row = LayoutInflater.from(getContext()).inflate(R.layout.item_check_row, parent, false);
		if (parent.getChildCount() > 0) {
			row.findViewById(R.id.cb_item).setVisibility(
					parent.getChildAt(0).findViewById(R.id.cb_item).getVisibility());
		}
		return row;
	}
}
