/*
 * Binds each UserBean to an item_match_user view, setting the name text and the head image. The
 * image is loaded through ImageLoader, or taken from a local drawable when the user has no image
 * path.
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
import com.valtetro.goodstudent.primary.bean.UserBean;

import java.util.List;

/**
 * 匹配到的对手: one item per user with the head image and the nickname (user name when there
 * is none).
 */
public class HorizontalListView_MatchAdapter extends ArrayAdapter<UserBean> {

	public HorizontalListView_MatchAdapter(Context context, List<UserBean> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_match_user, parent, false);
		}
		UserBean user = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_match_name)).setText(user.nickName == null ? user.userName : user.nickName);
		ImageView head = (ImageView) convertView.findViewById(R.id.iv_match_head);
		// A null or empty imagePath shows default_other_head. Both branches set the image, so a
		// recycled view never keeps the previous user's head.
		if (user.imagePath == null || "".equals(user.imagePath)) {
			head.setImageResource(R.drawable.default_other_head);
		} else {
			ImageLoader.getInstance().displayImage(user.imagePath, head);
		}
		return convertView;
	}
}
