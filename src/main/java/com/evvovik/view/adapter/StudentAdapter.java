/*
 * Shows Student rows in nearby_mate_list_item, recycling views with a ViewHolder kept in each
 * row's tag. The list can be swapped with setStudentlist, and the new list is held as given.
 */
package com.evvovik.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvovik.R;
import com.evvovik.been.Student;

import java.util.ArrayList;

/**
 * Nearby classmates, one row each: name and sex, distance, time and address. setStudentlist
 * swaps the rows; the caller then calls notifyDataSetChanged.
 */
public class StudentAdapter extends BaseAdapter {
	private ArrayList<Student> studentlist = null;
	private LayoutInflater inflater;

	public StudentAdapter(Context context, ArrayList<Student> studentlist) {
		this.studentlist = studentlist;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only the reference changes; rows update once notifyDataSetChanged is called. A null list
	 * makes getCount throw NullPointerException.
	 */
	public void setStudentlist(ArrayList<Student> studentlist) {
		this.studentlist = studentlist;
	}

	@Override
	public int getCount() {
		return studentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return studentlist.get(position);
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
			convertView = inflater.inflate(R.layout.nearby_mate_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Student student = studentlist.get(position);
		// sex is "1" for 男 and "2" for 女, as in StudentInfo; distance is in metres.
		holder.name.setText(student.name + "  " + ("1".equals(student.sex) ? "男" : "2".equals(student.sex) ? "女" : ""));
		// The distance is shown as stored with the metre unit appended, so 350 gives "350米".
		holder.distance.setText(student.distance + "米");
		holder.time.setText(student.time);
		// The address goes in the view with id location.
		holder.location.setText(student.addr);
		return convertView;
	}

	private final class ViewHolder {
		TextView name;
		TextView distance;
		TextView time;
		TextView location;
	}
}
