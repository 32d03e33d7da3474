/*
 * Mirrors the body's vertical scroll onto the hour column. The column's link back is set
 * separately, through its setmItemScrollView, and unRegediterBroadcastReceiver undoes both links.
 */
package com.evvovik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * The timetable body's vertical scroll; the hour column set by initListView follows it.
 */
public class MyScrollView extends ScrollView {
	private LeftScrollView mLeftScrollView;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * leftParent is not used; only the column's scroll view is kept.
	 */
	public void initListView(View leftParent, LeftScrollView leftScrollView) {
		mLeftScrollView = leftScrollView;
	}

	public void unRegediterBroadcastReceiver() {
		if (mLeftScrollView != null) {
			mLeftScrollView.setmItemScrollView(null);
		}
		mLeftScrollView = null;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mLeftScrollView != null) {
			// Only the vertical offset is shared.
			mLeftScrollView.scrollTo(0, t);
		}
	}
}
