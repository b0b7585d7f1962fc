/*
 * Fills the grade grid from GradeEntity items, showing each item's gradeName. The item whose code
 * equals the stored default_grade_code preference gets btn_option_p and every other item gets
 * option_clicked.
 */
package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.GradeEntity;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.util.List;

/**
 * 选择年级对话框: one cell per grade, showing its name. The stored grade (default_grade_code)
 * is highlighted.
 */
public class GridView_GradeAdapter extends ArrayAdapter<GradeEntity> {

	public GridView_GradeAdapter(Context context, List<GradeEntity> grades) {
		super(context, 0, grades);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is cast directly to TextView, so item_grid_text's root must be a
		// TextView.
		TextView tv = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.item_grid_text, parent, false));
		GradeEntity grade = getItem(position);
		tv.setText(grade.getGradeName());
		// The preference is re-read on each bind, and the default "" highlights no grade with a
		// non-empty code. getCode() must not be null, because equals is called on it.
		tv.setBackgroundResource(grade.getCode().equals(PreferenceUtils.getPrefString(getContext(), "default_grade_code", ""))
				? R.drawable.btn_option_p : R.drawable.option_clicked);
		return tv;
	}
}
