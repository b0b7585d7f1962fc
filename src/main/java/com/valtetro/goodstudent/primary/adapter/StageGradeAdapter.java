/*
 * Lists stages and grades in one column of item_check_row views with the subtitle hidden. Each
 * StageGradeBean's isGrade decides whether it is drawn as a grade row or as a stage header.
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
import com.valtetro.goodstudent.primary.bean.StageGradeBean;

import java.util.List;

/**
 * 修改学年: stage header rows (grey) with the grades of each stage below them.
 */
public class StageGradeAdapter extends ArrayAdapter<StageGradeBean> {

	public StageGradeAdapter(Context context, List<StageGradeBean> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_check_row, parent, false);
			// Hidden only at inflation; no bind shows it again, so recycled rows stay single-line.
			convertView.findViewById(R.id.tv_item_sub).setVisibility(View.GONE);
		}
		StageGradeBean bean = getItem(position);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_item_title);
		tv.setText(bean.getName());
		// Grade rows get #333333 text on a transparent background and header rows get #999999 text
		// on #F5F5F5. Both are set in every case, so a recycled row switches style cleanly.
		tv.setTextColor(bean.isGrade() ? Color.parseColor("#333333") : Color.parseColor("#999999"));
		convertView.setBackgroundColor(bean.isGrade() ? Color.TRANSPARENT : Color.parseColor("#F5F5F5"));
		return convertView;
	}
}
