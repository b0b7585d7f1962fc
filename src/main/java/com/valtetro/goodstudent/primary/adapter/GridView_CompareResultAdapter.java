/*
 * Draws the numbered answer grid by pairing each question with the chosen option at the same index
 * of a parallel answers list. getView compares the two for each cell.
 */
package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.ExerciseEntity;

import java.util.ArrayList;

/**
 * PK 答题情况: one numbered cell per question, green when the chosen option (answers, in question
 * order) is the question's answer, red otherwise.
 */
public class GridView_CompareResultAdapter extends ArrayAdapter<ExerciseEntity> {
	/**
	 * Indexed like the question list, so it needs an entry for every question position shown.
	 */
	private ArrayList<String> answers;

	public GridView_CompareResultAdapter(Context context, ArrayList<ExerciseEntity> tests, ArrayList<String> answers) {
		super(context, 0, tests);
		this.answers = answers;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_options, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.textView_options);
		// Numbers are 1-based: position 0 shows "1".
		tv.setText(String.valueOf(position + 1));
		// equals is called on the chosen answer, so no entry may be null. For example,
		// answers.get(2) "B" against getAnswer() "B" gives cell "3" the ic_result_right
		// background; "C" would give ic_result_red.
		boolean right = answers.get(position).equals(getItem(position).getAnswer());
		tv.setBackgroundResource(right ? R.drawable.ic_result_right : R.drawable.ic_result_red);
		return convertView;
	}
}
