/*
 * Binds a question's answer options to rows, each showing a key and its text, and colours the keys
 * to show the result. setRightOption stores the chosen key and the correct key and redraws;
 * getView then marks the correct key as right, a chosen wrong key as wrong and the rest as normal.
 * Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.OptionBean;
import com.valtetro.goodstudent.primary.util.StringUtil;
import com.valtetro.goodstudent.primary.util.TextViewUtil;

import java.util.List;

 class OptionAdapter extends BaseAdapter {
	ViewHolder viewHolder = null;
	private List<OptionBean> options;
	private LayoutInflater mInflater;
	private Context ctx;
	/**
	 * Starts as null while mRightOption starts as "", so before setRightOption is called every
	 * non-empty key gets the normal style.
	 */
	private String mSelectedOption = null;
	private String mRightOption = "";

	public OptionAdapter(Context context, List<OptionBean> options) {
		ctx = context;
		this.options = options;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setRightOption(String selectOption, String answer) {
		mSelectedOption = selectOption;
		mRightOption = answer;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public TextView tvOptionKey;
		public TextView tvOptionValue;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionBean entity = options.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_option, null);
			viewHolder = new ViewHolder();
			viewHolder.tvOptionValue = (TextView) convertView
					.findViewById(R.id.tv_option);
			viewHolder.tvOptionKey = (TextView) convertView
					.findViewById(R.id.btn_option);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvOptionKey.setText(entity.getOptionKey());
		// The option text goes through StringUtil.trim and TextViewUtil, while the key is set as
		// plain text.
		new TextViewUtil(ctx, viewHolder.tvOptionValue,
				StringUtil.trim(entity.getOptionValue())).initData();
		// The correct key takes precedence even when it is also the chosen one: after
		// setRightOption("B", "A"), key A is right, B is wrong and the other keys are normal,
		// while setRightOption("A", "A") marks only A. An empty-string selection skips the wrong
		// and normal branch, so those keys keep whatever styling the view already had.
		if (entity.getOptionKey().equals(mRightOption)) {
			viewHolder.tvOptionKey
					.setBackgroundResource(R.drawable.ic_option_right);
			viewHolder.tvOptionKey.setTextColor(ctx.getResources().getColor(
					R.color.white));
		} else if (!"".equals(mSelectedOption)) {
			if (entity.getOptionKey().equals(mSelectedOption)) {
				viewHolder.tvOptionKey
						.setBackgroundResource(R.drawable.ic_option_wrong);
				viewHolder.tvOptionKey.setTextColor(ctx.getResources().getColor(
						R.color.white));
			} else {
				viewHolder.tvOptionKey
						.setBackgroundResource(R.drawable.ic_option_normal);
				viewHolder.tvOptionKey.setTextColor(ctx.getResources().getColor(
						R.color.tv_hasAccount));
			}
		}
		return convertView;
	}

}
