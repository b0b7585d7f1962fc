/*
 * Shows report rows on CheckListAdapter, binding the title and a grade-and-subject line through a
 * cached ViewHolder. The check box state comes from the shared selection map by position, and rows
 * come from newRow so the box follows edit mode.
 */
package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.MyReportBean;

import java.util.List;

/**
 * 我的报告: each row shows the report title with its grade and subject.
 */
public class MyReportAdapter extends CheckListAdapter<MyReportBean> {

	public MyReportAdapter(Context context, List<MyReportBean> list) {
		super(context, list);
	}

	/**
	 * Saved as the row tag so recycled rows need no further lookups.
	 */
	public static class ViewHolder {
		public CheckBox cb_modules;
		public TextView tvTitle;
		public TextView tvInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = newRow(parent);
			holder = new ViewHolder();
			holder.cb_modules = (CheckBox) convertView.findViewById(R.id.cb_item);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_item_sub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyReportBean bean = getItem(position);
		holder.tvTitle.setText(bean.getTitle());
		// Grade and subject are joined by two spaces; a null value shows as "null" through string
		// concatenation.
		holder.tvInfo.setText(bean.getGrade() + "  " + bean.getSubject());
		// Set on each bind so a recycled row never keeps another position's check state.
		holder.cb_modules.setChecked(isChecked(position));
		return convertView;
	}
}
