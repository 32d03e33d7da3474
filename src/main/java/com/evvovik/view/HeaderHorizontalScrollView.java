/*
 * Mirrors its horizontal scroll onto the body scroll view, and the body mirrors back. The exchange
 * stops because scrolling to the current position raises no further onScrollChanged.
 */
package com.evvovik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The timetable's day header; scrolling it moves the timetable body with it.
 */
public class HeaderHorizontalScrollView extends HorizontalScrollView {
	private MyHorizontalScrollview mItemScrollView;

	public HeaderHorizontalScrollView(Context context) {
		super(context);
	}

	public HeaderHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set by the caller; the body's unRegediterBroadcastReceiver clears it with null.
	 */
	public void setmItemScrollView(MyHorizontalScrollview mItemScrollView) {
		this.mItemScrollView = mItemScrollView;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mItemScrollView != null) {
			// Only the horizontal offset is shared.
			mItemScrollView.scrollTo(l, 0);
		}
	}
}
