/*
 * Measures every child to exactly the layout's own size and places them left to right, so screen n
 * starts at n times the width. snapToScreen starts a Scroller toward that offset. computeScroll
 * runs on each redraw and moves the scroll position along the Scroller until the animation ends.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, each one screen as wide as the layout, and shows one screen at
 * a time.
 */
public class ScrollLayout extends ViewGroup {
	private final Scroller scroller;
	private int curScreen = 0;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// EXACTLY forces each child to the full width and height, whatever it asks for.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are placed from x 0 in the layout's own coordinates, ignoring l and t;
			// scrolling, not placement, picks which one shows.
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	/** Slides to the given screen, kept within the children. */
	public void snapToScreen(int whichScreen) {
		// For example, with 3 children, -1 becomes 0 and 5 becomes 2. With no children, min gives
		// -1 and max lifts it to 0.
		curScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = curScreen * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels, so moving 720 px takes 720
		// ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Asks for another frame until computeScrollOffset reports that the scroll has
			// finished.
			postInvalidate();
		}
	}

	public int getCurScreen() {
		return curScreen;
	}
}
