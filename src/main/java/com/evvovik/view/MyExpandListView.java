/*
 * Expandable list that uses MyListView.RefreshHeader for pull-to-refresh. Each touch goes to the
 * header first, and a release past the header's height calls the listener. The header stays open,
 * ignoring further pulls, until onRefreshComplete hides it.
 */
package com.evvovik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with the same pull-to-refresh header as MyListView.
 */
public class MyExpandListView extends ExpandableListView {
	private MyListView.RefreshHeader header;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyExpandListView(Context context) {
		super(context);
		init(context);
	}

	public MyExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = new MyListView.RefreshHeader(context);
		// Added as a non-selectable first row, so it is position 0; "at top" therefore means it is
		// the first visible position.
		addHeaderView(header.view, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		header.done();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header.onTouch(ev, getFirstVisiblePosition() == 0) && refreshListener != null) {
			refreshListener.onRefresh();
		}
		// The event is always passed on, so the list still scrolls and expands.
		return super.onTouchEvent(ev);
	}
}
