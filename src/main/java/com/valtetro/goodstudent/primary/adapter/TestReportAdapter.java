package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.ErrorFrequencyBean;

import java.util.ArrayList;

/**
 * 测试报告的易错点: one row per knowledge point with how often it was answered wrong.
 */
public class TestReportAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ErrorFrequencyBean> list;

	public TestReportAdapter(Context context, ArrayList<ErrorFrequencyBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_check_row, parent, false);
		}
		ErrorFrequencyBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText(bean.getKey());
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText("错误 " + bean.getValue() + " 次");
		return convertView;
	}
}
