package com.valtetro.goodstudent.primary.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 战果页的圆形头像, drawn like RoundImageView.
 */
public class RoundedView extends RoundImageView {

	public RoundedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
