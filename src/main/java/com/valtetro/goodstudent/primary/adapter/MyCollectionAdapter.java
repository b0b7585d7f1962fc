/*
 * Shows collected questions as check rows on CheckListAdapter, caching the views in a ViewHolder
 * tag. The stem is rendered as HTML, the collect time is shown under it, and the check box follows
 * the selection map by position.
 */
package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.CollectionBean;

import java.util.List;

/**
 * 我的收藏: each row shows the collected question's stem and when it was collected.
 */
public class MyCollectionAdapter extends CheckListAdapter<CollectionBean> {

	public MyCollectionAdapter(Context context, List<CollectionBean> list) {
		super(context, list);
	}

	/**
	 * Kept in the row's tag so a recycled row reuses these three views.
	 */
	public static class ViewHolder {
		public CheckBox cb;
		public TextView tvStem;
		public TextView tvTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = newRow(parent);
			holder = new ViewHolder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_item);
			holder.tvStem = (TextView) convertView.findViewById(R.id.tv_item_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_sub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CollectionBean bean = getItem(position);
		// String.valueOf turns a null stem into the text "null" before Html.fromHtml parses it, so
		// markup in the stem is rendered, not shown raw.
		holder.tvStem.setText(Html.fromHtml(String.valueOf(bean.getStem())));
		// createAt is shown exactly as stored, with no date formatting.
		holder.tvTime.setText("收藏于 " + bean.getCreateAt());
		// Reset on every bind since rows are recycled; positions absent from the map show
		// unchecked.
		holder.cb.setChecked(isChecked(position));
		return convertView;
	}
}
