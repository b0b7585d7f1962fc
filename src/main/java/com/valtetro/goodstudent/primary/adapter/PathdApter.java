/*
 * Shows knowledge point names as item_hlv_text views, reusing the recycled TextView when there is
 * one. Each name gets the "> " prefix so the items read as a chain.
 */
package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;

import java.util.List;

/**
 * 学霸计划的知识点路径: the path below the top knowledge point, one "> name" item per level.
 */
public class PathdApter extends ArrayAdapter<String> {

	public PathdApter(Context context, List<String> pathNames) {
		super(context, 0, pathNames);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view itself is cast to TextView, so item_hlv_text's root must be a
		// TextView.
		TextView tv = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.item_hlv_text, parent, false));
		tv.setText("> " + getItem(position));
		return tv;
	}
}
