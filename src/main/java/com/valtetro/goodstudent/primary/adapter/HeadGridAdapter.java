package com.valtetro.goodstudent.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.ImageItem;

import java.util.List;

/**
 * 选择头像: the album images as a grid; one can be picked at a time. selPath holds the picked
 * image's file path, "" while none is picked.
 */
public class HeadGridAdapter extends ArrayAdapter<ImageItem> {
	private int selected = -1;
	public String selPath = "";

	public HeadGridAdapter(Context context, List<ImageItem> list) {
		super(context, 0, list);
	}

	/** Picks the image at position, or drops the pick when it is already picked. */
	public void changeState(int position) {
		selected = selected == position ? -1 : position;
		selPath = selected < 0 ? "" : getItem(selected).imagePath;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_head_image, parent, false);
		}
		ImageLoader.getInstance().displayImage("file://" + getItem(position).imagePath,
				(ImageView) convertView.findViewById(R.id.iv_head_image));
		((CheckBox) convertView.findViewById(R.id.cb_head)).setChecked(position == selected);
		return convertView;
	}
}
