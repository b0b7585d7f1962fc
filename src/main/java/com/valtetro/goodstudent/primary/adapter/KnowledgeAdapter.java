package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.KnowledgeEntity;

import java.util.List;

/**
 * 今日知识点: one row per knowledge point, showing its name.
 */
public class KnowledgeAdapter extends BaseAdapter {
	private Context context;
	private List<KnowledgeEntity> list;

	public KnowledgeAdapter(Context context, List<KnowledgeEntity> list) {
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
			convertView.findViewById(R.id.tv_item_sub).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText((position + 1) + ". " + list.get(position).getName());
		return convertView;
	}
}
