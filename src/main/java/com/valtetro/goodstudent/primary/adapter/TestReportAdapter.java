/*
 * Lists the error-prone knowledge points in item_check_row views. The title is each bean's key and
 * the subtitle wraps its value in "错误 … 次".
 */
package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.ErrorFrequencyBean;

import java.util.ArrayList;

/**
 * 测试报告的易错点: one row per knowledge point with how often it was answered wrong.
 */
public class TestReportAdapter extends ArrayAdapter<ErrorFrequencyBean> {

	public TestReportAdapter(Context context, ArrayList<ErrorFrequencyBean> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_check_row, parent, false);
		}
		// getValue is a boxed Integer joined into the text, so a count of 3 reads "错误 3 次" and a
		// null count reads "错误 null 次".
		ErrorFrequencyBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(bean.getKey());
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText("错误 " + bean.getValue() + " 次");
		return convertView;
	}
}
