/*
 * Shows one child at a time by setting the horizontal scroll to mCurScreen times the view's width,
 * with the children laid side by side in a row. snapToScreen animates there through the Scroller,
 * and computeScroll advances that animation frame by frame. setToScreen stops any animation and
 * jumps straight there.
 */
package com.dradetor.mobile.hospital.soong;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children out side by side, one screen wide each, and shows one of them at a time.
 * snapToScreen scrolls there smoothly, setToScreen jumps there.
 */
public class ScrollLayout extends ViewGroup {

	private final Scroller mScroller;
	private int mCurScreen;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Re-applies the current screen at the new width.
		scrollTo(mCurScreen * w, 0);
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public void snapToScreen(int whichScreen) {
		// Clamped to 0..childCount-1; with no children, max(0, min(n, -1)) gives 0.
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = mCurScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration in milliseconds equals the pixel distance, so 720 px takes 720 ms;
			// invalidate starts the computeScroll cycle.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
			invalidate();
		}
	}

	public void setToScreen(int whichScreen) {
		mScroller.forceFinished(true);
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
	}

	@Override
	public void computeScroll() {
		// Each frame scrolls and posts another redraw until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
