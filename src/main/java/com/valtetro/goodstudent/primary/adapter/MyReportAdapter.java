package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.MyReportBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的报告: each row shows the report title with its grade and subject. In edit mode the screen
 * shows the check boxes; getIsSelected() keeps each position's state.
 */
public class MyReportAdapter extends BaseAdapter {
	private Context context;
	private List<MyReportBean> list;
	private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public MyReportAdapter(Context context, List<MyReportBean> list) {
		this.context = context;
		this.list = list;
		initDate();
	}

	/** 全部设为未选中 */
	public void initDate() {
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public Map<Integer, Boolean> getIsSelected() {
		return isSelected;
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

	public static class ViewHolder {
		public CheckBox cb_modules;
		public TextView tvTitle;
		public TextView tvInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_check_row, parent, false);
			holder = new ViewHolder();
			holder.cb_modules = (CheckBox) convertView.findViewById(R.id.cb_item);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_item_sub);
			// A row made while the shown rows have their boxes visible (edit mode) shows its box too.
			if (parent.getChildCount() > 0) {
				holder.cb_modules.setVisibility(parent.getChildAt(0).findViewById(R.id.cb_item).getVisibility());
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyReportBean bean = list.get(position);
		holder.tvTitle.setText(bean.getTitle());
		holder.tvInfo.setText(bean.getGrade() + "  " + bean.getSubject());
		holder.cb_modules.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}
}
