/*
 * Feeds a ListView with one row per Leave record from the list passed in, which is kept as the
 * same reference. Rows reuse recycled views through a ViewHolder stored as the view's tag. Each
 * row is numbered from 01 and alternates between two backgrounds. Its number badge cycles through
 * the same four colours as the discipline badges, and the row then shows the record's status,
 * type, t_star and content.
 */
package com.evvovik.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovik.R;
import com.evvovik.been.Leave;

import java.util.ArrayList;

public class LeaveListAdapter extends BaseAdapter {
	private ArrayList<Leave> leavelist = null;
	/**
	 * Reassigned on every getView call, so it only refers to the holder of the row being bound at
	 * that moment.
	 */
	private ViewHolder holder = null;
	private LayoutInflater inflater;
	private Context context;

	public LeaveListAdapter(ArrayList<Leave> leavelist, Context context) {
		this.leavelist = leavelist;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return leavelist.size();
	}

	@Override
	public Object getItem(int position) {
		return leavelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Leave leave = leavelist.get(position);
		// A new row is inflated once and its views are cached in the holder; a recycled row
		// returns its holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.leave_list_item, null);
			holder.listLay = (RelativeLayout) convertView
					.findViewById(R.id.leave_list_lay);
			holder.leaveNumber = (TextView) convertView
					.findViewById(R.id.leave_number);
			holder.leaveState = (TextView) convertView
					.findViewById(R.id.leave_state);
			holder.leaveStyle = (TextView) convertView
					.findViewById(R.id.leave_style);
			holder.leaveTime = (TextView) convertView
					.findViewById(R.id.leave_time);
			holder.leaveContent = (TextView) convertView
					.findViewById(R.id.leave_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// two-digit item number, zero-padded below 10
		if (position < 9)
			holder.leaveNumber.setText("0" + (position + 1));
		else
			holder.leaveNumber.setText(""+(position+1));

		// Row backgrounds alternate by parity: positions 0, 2 and 4 take the first colour, and 1,
		// 3 and 5 take the second.
		if (position % 2 == 0) {
			holder.listLay.setBackgroundColor(context.getResources().getColor(
					R.color.leave_content_color1));
		} else if (position % 2 == 1) {
			holder.listLay.setBackgroundColor(context.getResources().getColor(
					R.color.leave_content_color2));
		}
		
		// Badge colour follows position % 4; for example position 5 gives 1, the second colour.
		if (position % 4 == 0) {
			holder.leaveNumber.setBackgroundColor(context.getResources().getColor(R.color.leave_left_color1));
		} else if (position % 4 == 1) {
			holder.leaveNumber.setBackgroundColor(context.getResources().getColor(R.color.leave_left_color2));
		} else if (position % 4 == 2) {
			holder.leaveNumber.setBackgroundColor(context.getResources().getColor(R.color.leave_left_color3));
		} else if (position % 4 == 3) {
			holder.leaveNumber.setBackgroundColor(context.getResources().getColor(R.color.leave_left_color4));
		}
		

		holder.leaveState.setText(leave.status);
		holder.leaveStyle.setText(leave.type);
		// The time column shows only t_star.
		holder.leaveTime.setText(leave.t_star);
		holder.leaveContent.setText(leave.content);

		return convertView;
	}

	/**
	 * Holds one row's views so binding needs no repeated findViewById.
	 */
	public final class ViewHolder {
		RelativeLayout listLay;
		TextView leaveNumber;
		TextView leaveState;
		TextView leaveStyle;
		TextView leaveTime;
		TextView leaveContent;
	}

}
