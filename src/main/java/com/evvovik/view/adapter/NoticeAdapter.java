/*
 * Shows Notice items in notice_list_item rows, recycling views with a ViewHolder kept in each
 * row's tag. The list and inflater are protected so that NotifyAdapter can keep the count and item
 * logic and replace only the row view.
 */
package com.evvovik.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvovik.R;
import com.evvovik.been.Notice;

import java.util.ArrayList;

/**
 * School notices, one row each: title, issuer, time and content.
 */
public class NoticeAdapter extends BaseAdapter {
	/**
	 * Held as given, not copied; after the caller changes it, notifyDataSetChanged refreshes the
	 * rows.
	 */
	protected ArrayList<Notice> notices = null;
	protected LayoutInflater inflater;

	public NoticeAdapter(ArrayList<Notice> notices, Context context) {
		this.notices = notices;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.notice_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.notice_title);
			// The issuer goes in the view with id name.
			holder.issuer = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.notice_time);
			holder.content = (TextView) convertView.findViewById(R.id.notice_contents);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position comes from getCount, so the list must not shrink without a call to
		// notifyDataSetChanged.
		Notice notice = notices.get(position);
		holder.title.setText(notice.title);
		holder.issuer.setText(notice.issuer);
		holder.time.setText(notice.time);
		holder.content.setText(notice.content);
		return convertView;
	}

	private final class ViewHolder {
		TextView title;
		TextView issuer;
		TextView time;
		TextView content;
	}
}
