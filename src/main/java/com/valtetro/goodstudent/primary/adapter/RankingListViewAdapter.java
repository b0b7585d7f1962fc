/*
 * Binds each ranking entry to an item_ranking row: rank, display name, score with "分" and head
 * image. The private isEmpty check decides both the name fallback and the default head picture.
 */
package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.WarCasperFriends;

import java.util.List;

/**
 * 排行榜: one row per entry with its rank, head image, nickname (user name when there is none)
 * and score.
 */
public class RankingListViewAdapter extends ArrayAdapter<WarCasperFriends> {

	public RankingListViewAdapter(Context context, List<WarCasperFriends> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_ranking, parent, false);
		}
		WarCasperFriends bean = getItem(position);
		// The nickname is tested with isEmpty, so "", null and "null" all fall back to
		// getFriendusername().
		String name = bean.getFriendnickname();
		((TextView) convertView.findViewById(R.id.tv_rank_top)).setText(String.valueOf(bean.getTop()));
		((TextView) convertView.findViewById(R.id.tv_rank_name)).setText(isEmpty(name) ? bean.getFriendusername() : name);
		((TextView) convertView.findViewById(R.id.tv_rank_score)).setText(bean.getScore() + "分");
		ImageView head = (ImageView) convertView.findViewById(R.id.iv_rank_head);
		// Each branch sets the image, so a recycled row never keeps the previous entry's head. A
		// missing image shows ic_head_default.
		if (isEmpty(bean.getFriendimg())) {
			head.setImageResource(R.drawable.ic_head_default);
		} else {
			ImageLoader.getInstance().displayImage(bean.getFriendimg(), head);
		}
		return convertView;
	}

	/** The server sends a missing value as "" or "null". */
	private static boolean isEmpty(String s) {
		// The null check runs first, so length() is never called on null. A value that is
		// literally "null" also counts as empty.
		return s == null || s.length() == 0 || "null".equals(s);
	}
}
