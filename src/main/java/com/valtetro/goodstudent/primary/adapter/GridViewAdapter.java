/*
 * Fills the subject-switch grid from a list of subject codes. Each cell reuses the recycled
 * TextView or inflates item_grid_text. It looks up the display name through the
 * Stage_Grade_Service singleton. It picks the background by comparing the cell's code with the
 * stored default_subject_code preference.
 */
package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.util.List;

/**
 * 切换学科对话框: one cell per subject code, showing the subject name. The current subject
 * (default_subject_code) is highlighted.
 */
public class GridViewAdapter extends ArrayAdapter<String> {

	public GridViewAdapter(Context context, List<String> subjectCodes) {
		super(context, 0, subjectCodes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is cast straight to TextView, so the root of item_grid_text must be a
		// TextView.
		TextView tv = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.item_grid_text, parent, false));
		String code = getItem(position);
		tv.setText(Stage_Grade_Service.getInstance().getSubjectName(code));
		// The preference is read on every bind, so notifyDataSetChanged after a stored change
		// moves the highlight. When nothing is stored, "" is compared, so no non-empty code is
		// highlighted. equals is called on code, so a code must not be null.
		tv.setBackgroundResource(code.equals(PreferenceUtils.getPrefString(getContext(), "default_subject_code", ""))
				? R.drawable.btn_option_p : R.drawable.option_clicked);
		return tv;
	}
}
