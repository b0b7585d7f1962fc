package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;

import java.util.List;

/**
 * 学霸计划的知识点路径: the path below the top knowledge point, one "> name" item per level.
 */
public class PathdApter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public PathdApter(Context context, List<String> pathNames) {
		this.context = context;
		this.list = pathNames;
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
		TextView tv = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_hlv_text, parent, false));
		tv.setText("> " + list.get(position));
		return tv;
	}
}
