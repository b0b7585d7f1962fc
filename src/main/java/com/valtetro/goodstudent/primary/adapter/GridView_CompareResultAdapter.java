package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.ExerciseEntity;

import java.util.ArrayList;

/**
 * PK 答题情况: one numbered cell per question, green when the chosen option (answers, in question
 * order) is the question's answer, red otherwise.
 */
public class GridView_CompareResultAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ExerciseEntity> tests;
	private ArrayList<String> answers;

	public GridView_CompareResultAdapter(Context context, ArrayList<ExerciseEntity> tests, ArrayList<String> answers) {
		this.context = context;
		this.tests = tests;
		this.answers = answers;
	}

	@Override
	public int getCount() {
		return tests == null ? 0 : tests.size();
	}

	@Override
	public Object getItem(int position) {
		return tests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_options, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.textView_options);
		tv.setText(String.valueOf(position + 1));
		boolean right = answers != null && position < answers.size()
				&& String.valueOf(tests.get(position).getAnswer()).equals(answers.get(position));
		tv.setBackgroundResource(right ? R.drawable.ic_result_right : R.drawable.ic_result_red);
		return convertView;
	}
}
