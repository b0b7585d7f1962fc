package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 做题历史: one row per answer record of the server's "content" array, showing the question's
 * stem (its code when the record has no stem) and the option the user chose.
 */
public class HistoryExerciseAdapter extends BaseAdapter {
	private Context context;
	private JSONArray array;

	public HistoryExerciseAdapter(Context context, JSONArray array) {
		this.context = context;
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		return array.opt(position);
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
		JSONObject obj = array.optJSONObject(position);
		String stem = obj.optString("stem", "");
		((TextView) convertView.findViewById(R.id.tv_item_title))
				.setText(stem.length() > 0 ? Html.fromHtml(stem) : obj.optString("questionCode"));
		((TextView) convertView.findViewById(R.id.tv_item_sub)).setText("我的答案: " + obj.optString("answer"));
		return convertView;
	}
}
