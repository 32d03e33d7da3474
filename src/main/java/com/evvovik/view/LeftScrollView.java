/*
 * Mirrors its vertical scroll onto the body's MyScrollView, and the body mirrors back. The
 * exchange ends because scrolling to the current position raises no further onScrollChanged.
 */
package com.evvovik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The timetable's hour column; scrolling it moves the timetable body with it.
 */
public class LeftScrollView extends ScrollView {
	private MyScrollView mItemScrollView;

	public LeftScrollView(Context context) {
		super(context);
	}

	public LeftScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stays null until the caller links the body; while null, scrolling moves this column alone.
	 */
	public void setmItemScrollView(MyScrollView mItemScrollView) {
		this.mItemScrollView = mItemScrollView;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mItemScrollView != null) {
			mItemScrollView.scrollTo(0, t);
		}
	}
}
