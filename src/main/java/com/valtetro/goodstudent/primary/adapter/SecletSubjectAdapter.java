package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.SubjeEntity;
import com.valtetro.goodstudent.primary.db.Stage_Grade_Service;

import java.util.List;

/**
 * 选择教材版本: one row per subject of the grade, showing the subject name and the textbook
 * edition chosen for it (USERSELECTED), or a prompt when none is chosen yet.
 */
public class SecletSubjectAdapter extends ArrayAdapter<SubjeEntity> {
	private String gradeCode;

	public SecletSubjectAdapter(Context context, List<SubjeEntity> list, String gradeCode) {
		super(context, 0, list);
		this.gradeCode = gradeCode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_check_row, parent, false);
		}
		String code = getItem(position).getCode();
		String bookType = Stage_Grade_Service.getInstance().getBookTypeNameWithConfig(gradeCode, code);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(Stage_Grade_Service.getInstance().getSubjectName(code));
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText(bookType == null ? "请选择教材版本" : bookType);
		return convertView;
	}
}
