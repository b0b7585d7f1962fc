/*
 * A data change sets mDataChanged and requests a layout. onMeasure then rebuilds every child from
 * the adapter and measures it, and onLayout places the children side by side from the left
 * padding. Scrolling moves the view's own scroll position, kept in range by clamp: drags move it
 * directly, and flings move it through mScroller in computeScroll.
 */
package com.valtetro.goodstudent.primary.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表: one child per adapter item, laid out left to right. A drag or fling scrolls it and a
 * tap on a child reports an item click. The lists it shows are short, so views are not recycled.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Starts true so the first measure builds the children; the observer sets it again on each
	 * change.
	 */
	private boolean mDataChanged = true;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Keeps an enclosing scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				// dx is the distance since the last event, positive when the finger moves left,
				// which raises the scroll position and moves the content left.
				scrollTo(clamp(getScrollX() + (int) dx), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// The fling starts at the current position with the reversed horizontal velocity,
				// bounded between 0 and the largest valid position that clamp gives.
				mScroller.fling(getScrollX(), 0, (int) -vx, 0, 0, clamp(Integer.MAX_VALUE), 0, 0);
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Converts the tap to content coordinates; child i is adapter item i because
				// children are built in adapter order.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						return performItemClick(child, i, mAdapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	/** Keeps a scroll position between the first and the last child. */
	private int clamp(int x) {
		int n = getChildCount();
		// Example: with the last child ending at 300, right padding 10 and a width of 200, the
		// largest position is 110. When the content is narrower than the view, max is negative and
		// the result is 0.
		int max = n == 0 ? 0 : getChildAt(n - 1).getRight() + getPaddingRight() - getWidth();
		return Math.max(0, Math.min(x, max));
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts at the left edge and gets its children rebuilt on the next measure.
		scrollTo(0, 0);
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children only display; every touch goes to the gesture detector.
		return mGesture.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While a fling runs, each frame takes the scroller's next x, clamps it and asks for
		// another frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			// All children are dropped and made again, with no view passed in for reuse.
			removeAllViewsInLayout();
			for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				// Children without layout params get wrap-content width and match-parent height.
				addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			}
		}
		int h = 0, pad = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed width is measured exactly; any other width is left unbounded so the child
			// takes its own width. The height follows the parent's spec less the vertical padding.
			child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), getChildMeasureSpec(heightMeasureSpec, pad, lp.height));
			h = Math.max(h, child.getMeasuredHeight());
		}
		// Height is the tallest child plus vertical padding, within the parent's limits.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h + pad, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Re-clamps after layout so shrunken content does not leave the view scrolled past its
		// end.
		scrollTo(clamp(getScrollX()), 0);
	}
}
