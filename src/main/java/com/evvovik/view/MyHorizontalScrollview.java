/*
 * Mirrors the body's horizontal scroll onto the day header. The header's own link back is set
 * separately, through its setmItemScrollView.
 */
package com.evvovik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * The timetable body's horizontal scroll; the day header set by initListView follows it.
 */
public class MyHorizontalScrollview extends HorizontalScrollView {
	private HeaderHorizontalScrollView mHeaderScrollView;

	public MyHorizontalScrollview(Context context) {
		super(context);
	}

	public MyHorizontalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * headerParent is not used; only the header scroll view is kept.
	 */
	public void initListView(View headerParent, HeaderHorizontalScrollView headerScrollView) {
		mHeaderScrollView = headerScrollView;
	}

	/**
	 * Unlinks both ways: the header stops driving this view and this view stops driving the
	 * header.
	 */
	public void unRegediterBroadcastReceiver() {
		if (mHeaderScrollView != null) {
			mHeaderScrollView.setmItemScrollView(null);
		}
		mHeaderScrollView = null;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mHeaderScrollView != null) {
			mHeaderScrollView.scrollTo(l, 0);
		}
	}
}
