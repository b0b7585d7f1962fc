package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.InfoListBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表: each row shows a message's title and content. In edit mode the screen shows the
 * check boxes; getIsSelected() keeps each position's state.
 */
public class InfoListViewAdapter extends BaseAdapter {
	private Context context;
	private List<InfoListBean> list;
	private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public InfoListViewAdapter(Context context, List<InfoListBean> list) {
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

	/** 全部设为选中 */
	public void initDate_selectAll() {
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, true);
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
		public CheckBox cb_item_info;
		public TextView tvTitle;
		public TextView tvContent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_check_row, parent, false);
			holder = new ViewHolder();
			holder.cb_item_info = (CheckBox) convertView.findViewById(R.id.cb_item);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_item_sub);
			// A row made while the shown rows have their boxes visible (edit mode) shows its box too.
			if (parent.getChildCount() > 0) {
				holder.cb_item_info.setVisibility(parent.getChildAt(0).findViewById(R.id.cb_item).getVisibility());
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InfoListBean bean = list.get(position);
		holder.tvTitle.setText(bean.getTitle());
		holder.tvContent.setText(bean.getContent());
		holder.cb_item_info.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}
}
