/*
 * Reads the paths of the device's images from the media store through one shared instance.
 * getHelper returns the lazily created instance, init stores a content resolver, and getImagesList
 * queries through that resolver, so init must have run before any query.
 */
package com.valtetro.goodstudent.primary.main;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.valtetro.goodstudent.primary.bean.ImageItem;

import java.util.ArrayList;

/**
 * 相册帮助类：从 MediaStore 读取设备上的图片。
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private ContentResolver cr;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Only the first resolver is kept; later calls with other contexts change nothing.
	 */
	public void init(Context context) {
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * The device's images, newest first. The list is an ArrayList, so it can go into an Intent
	 * extra as it is.
	 */
	public ArrayList<ImageItem> getImagesList() {
		ArrayList<ImageItem> list = new ArrayList<ImageItem>();
		String[] columns = { MediaStore.Images.Media.DATA };
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor yields an empty list rather than an error.
		if (cursor == null) {
			return list;
		}
		int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imagePath = cursor.getString(dataColumn);
			list.add(item);
		}
		cursor.close();
		return list;
	}
}
