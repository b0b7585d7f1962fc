/*
 * Detects horizontal swipes on a scroll view and reports them to a GuestureListener, leaving
 * vertical scrolling to ScrollView. A touch-down records the start x; during a move, a horizontal
 * drift over 20 px makes this view decline the event; on release, a drift over 100 px calls
 * fillingToRinght for a rightward swipe or fillingToLeft for a leftward one.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	
	public interface GuestureListener {
		public void fillingToLeft();

		public void fillingToRinght();
	}

	private GuestureListener mGuestureListener;

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MyScrollView(Context context) {
		super(context);
	}

	private int xDown;
	private int xUp;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			xDown = (int) ev.getX();
			break;
		}
		case MotionEvent.ACTION_MOVE: {

			xUp = (int) ev.getX();
			int value = xUp - xDown;

			// x左右方向的变量控制
			if (Math.abs(value) > 20) {
				return false;
			}
			break;
		}
		case MotionEvent.ACTION_UP:

			xUp = (int) ev.getX();
			int value = xUp - xDown;

			if (Math.abs(value) > 100) {

				// Down at x 40 and up at x 190 give value 150, so fillingToRinght fires; a
				// listener must be set before any such release.
				if (value > 0) {
					mGuestureListener.fillingToRinght();
				} else {
					mGuestureListener.fillingToLeft();
				}
			}

			break;

		}

		return super.onTouchEvent(ev);
	}

	public GuestureListener getmGuestureListener() {
		return mGuestureListener;
	}

	public void setmGuestureListener(GuestureListener mGuestureListener) {
		this.mGuestureListener = mGuestureListener;
	}
}
