package com.valtetro.goodstudent.primary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 学霸计划的日期文字 (fragment_casper 的 data1…data7).
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
