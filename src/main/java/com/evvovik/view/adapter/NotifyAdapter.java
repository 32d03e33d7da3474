/*
 * Reuses NoticeAdapter's list, count and ids, and draws each Notice in a notify_list_item row
 * without an issuer.
 */
package com.evvovik.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvovik.R;
import com.evvovik.been.Notice;

import java.util.ArrayList;

/**
 * The user's notifications, one row each: title, time and content.
 */
public class NotifyAdapter extends NoticeAdapter {

	public NotifyAdapter(ArrayList<Notice> notices, Context context) {
		super(notices, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row this adapter makes has that layout, so a recycled row always holds the three
		// views. They are looked up on each bind because no holder is kept.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notify_list_item, null);
		}
		Notice notice = notices.get(position);
		((TextView) convertView.findViewById(R.id.name_title)).setText(notice.title);
		((TextView) convertView.findViewById(R.id.notice_time)).setText(notice.time);
		((TextView) convertView.findViewById(R.id.notify_content)).setText(notice.content);
		return convertView;
	}
}
