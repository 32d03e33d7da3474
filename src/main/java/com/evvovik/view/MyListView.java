/*
 * ListView whose touch events go first to a RefreshHeader. The header tracks the pull, moves
 * itself by its top padding and reports a completed pull, and the list then calls the listener.
 * The header stays open in its refreshing state until onRefreshComplete, and MyExpandListView uses
 * the same header in the same way.
 */
package com.evvovik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvovik.R;

/**
 * ListView with pull-to-refresh: the header (layout head) sits hidden above the first row; pulled
 * down past its own height and let go, it stays open and onRefresh is called.
 */
public class MyListView extends ListView {
	private RefreshHeader header;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = new RefreshHeader(context);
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
		return super.onTouchEvent(ev);
	}

	/**
	 * The header and its pull state, shared with MyExpandListView.
	 */
	static class RefreshHeader {
		/**
		 * Finger travel is halved, so the header opens at half the finger's speed.
		 */
		private static final int RATIO = 2;
		final View view;
		private final View arrow;
		private final View progress;
		private final TextView tips;
		/**
		 * Measured once, before layout; hiding and opening the header use it as the top-padding
		 * offset.
		 */
		private final int height;
		/**
		 * True while the current gesture counts as a pull, that is once the list has been at its
		 * top.
		 */
		private boolean recording = false;
		/**
		 * True from a successful release until done(); while it is set, moves leave the header
		 * alone and releases do not close it.
		 */
		private boolean refreshing = false;
		private int startY;
		private int pulled;

		RefreshHeader(Context context) {
			view = LayoutInflater.from(context).inflate(R.layout.head, null);
			arrow = view.findViewById(R.id.head_arrowImageView);
			progress = view.findViewById(R.id.head_progressBar);
			tips = (TextView) view.findViewById(R.id.head_tipsTextView);
			// UNSPECIFIED lets the header take its natural height before it is attached to the
			// list.
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
			done();
		}

		/**
		 * Follows the finger while the list is at its top; true when a release past the header's
		 * height starts a refresh.
		 */
		boolean onTouch(MotionEvent ev, boolean atTop) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A gesture that starts below the top is not counted until the list reaches the
				// top.
				recording = atTop;
				startY = y;
				pulled = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!recording && atTop) {
					recording = true;
					// Counting restarts from the finger's position when the top is reached, so
					// earlier travel does not count.
					startY = y;
				}
				if (recording && !refreshing) {
					// With height 60, a 100-pixel pull gives 50 and padding -10, leaving 10 pixels
					// hidden; 120 pixels gives 60, which reaches height and shows the release tip.
					// Upward moves give 0, which keeps the header hidden.
					pulled = Math.max(0, (y - startY) / RATIO);
					view.setPadding(0, pulled - height, 0, 0);
					tips.setText(pulled >= height ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Decided before recording and pulled are reset; a cancel never starts a refresh.
				boolean release = recording && !refreshing && pulled >= height
						&& ev.getAction() == MotionEvent.ACTION_UP;
				recording = false;
				pulled = 0;
				if (release) {
					refreshing = true;
					view.setPadding(0, 0, 0, 0);
					arrow.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					tips.setText("正在刷新...");
					return true;
				}
				// A refresh that is already running keeps the header open.
				if (!refreshing) {
					done();
				}
				break;
			}
			return false;
		}

		void done() {
			refreshing = false;
			// A top padding of minus the header's height hides the header entirely above the list.
			view.setPadding(0, -height, 0, 0);
			arrow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			tips.setText("下拉刷新");
		}
	}
}
