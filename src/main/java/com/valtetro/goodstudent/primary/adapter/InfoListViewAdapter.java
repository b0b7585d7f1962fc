/*
 * Builds message rows on CheckListAdapter. Rows come from newRow, so their check box follows the
 * current edit mode. A ViewHolder caches the box and two text views in the row tag. Each box is
 * set from the shared selection map by position.
 */
package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.InfoListBean;

import java.util.List;

/**
 * 消息列表: each row shows a message's title and content.
 */
public class InfoListViewAdapter extends CheckListAdapter<InfoListBean> {

	public InfoListViewAdapter(Context context, List<InfoListBean> list) {
		super(context, list);
	}

	/**
	 * Stored as the row's tag so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		public CheckBox cb_item_info;
		public TextView tvTitle;
		public TextView tvContent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = newRow(parent);
			holder = new ViewHolder();
			holder.cb_item_info = (CheckBox) convertView.findViewById(R.id.cb_item);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_item_sub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InfoListBean bean = getItem(position);
		holder.tvTitle.setText(bean.getTitle());
		holder.tvContent.setText(bean.getContent());
		// Set on every bind because rows are recycled. isChecked treats a position missing from
		// the map as unchecked.
		holder.cb_item_info.setChecked(isChecked(position));
		return convertView;
	}
}
