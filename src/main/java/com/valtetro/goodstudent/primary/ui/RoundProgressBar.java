package com.valtetro.goodstudent.primary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 得分圆环: a grey track with an arc from 12 o'clock covering progress / 100 (a full score) of
 * the circle.
 */
public class RoundProgressBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight()), stroke = size / 12f, r = (size - stroke) / 2f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(0xFFE5E5E5);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(0xFF00BCD4);
		if (mProgress > 0)
			canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
	}
}
