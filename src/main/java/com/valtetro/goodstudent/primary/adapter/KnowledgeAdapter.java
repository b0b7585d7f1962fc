/*
 * Lists knowledge points in item_check_row with the subtitle hidden. Each title is the 1-based
 * number, ". " and the name; for example, position 0 named "Fractions" reads "1. Fractions".
 */
package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.KnowledgeEntity;

import java.util.List;

/**
 * 今日知识点: one row per knowledge point, showing its name.
 */
public class KnowledgeAdapter extends ArrayAdapter<KnowledgeEntity> {

	public KnowledgeAdapter(Context context, List<KnowledgeEntity> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_check_row, parent, false);
			// Hidden once at inflation; recycled rows stay hidden because this adapter never shows
			// the subtitle again.
			convertView.findViewById(R.id.tv_item_sub).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tv_item_title)).setText((position + 1) + ". " + getItem(position).getName());
		return convertView;
	}
}
