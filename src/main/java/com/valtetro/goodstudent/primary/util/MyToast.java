/*
 * Thin wrappers that build a Toast and show it at once; the short and long variants only fix the
 * duration.
 */
package com.valtetro.goodstudent.primary.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class MyToast {

	public static void show(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showShort(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_LONG);
	}
}
