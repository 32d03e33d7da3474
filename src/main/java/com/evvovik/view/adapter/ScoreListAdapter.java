/*
 * Two parallel lists back an expandable list: adapterDate gives the group count and each group's
 * children, and courses gives the group row at the same index. Groups and children recycle their
 * views with holders. Group rows show an arrow that follows the expanded state, and both groups
 * and children alternate background colors.
 */
package com.evvovik.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evvovik.R;
import com.evvovik.been.Course;
import com.evvovik.been.OneCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * Scores: one group per course (name, teacher, final score) whose children are the score rows
 * SearchInfoAdapter built for it, at the same index of adapterDate.
 */
public class ScoreListAdapter extends BaseExpandableListAdapter {
	/**
	 * The group count comes from this list, so courses must have at least as many entries, in the
	 * same order, or getGroupView throws IndexOutOfBoundsException.
	 */
	private List<List<OneCourse>> adapterDate = null;
	private ArrayList<Course> courses = null;
	private Context context;
	private LayoutInflater inflater;

	public ScoreListAdapter(List<List<OneCourse>> adapterDate, ArrayList<Course> courses, Context context) {
		this.adapterDate = adapterDate;
		this.courses = courses;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		// Three inner lists give three groups even if courses holds more.
		return adapterDate.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return adapterDate.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return courses.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return adapterDate.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids count from 0 in every group; only the group position tells them apart.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.score_group_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.teacher = (TextView) convertView.findViewById(R.id.teacher);
			holder.finishScore = (TextView) convertView.findViewById(R.id.finish_score);
			holder.arrow = (Button) convertView.findViewById(R.id.list_arrow_bt);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		Course course = courses.get(groupPosition);
		holder.name.setText(course.name);
		holder.teacher.setText(course.teacher);
		holder.finishScore.setText(course.finish_score);
		// The arrow shows list_next_on when the group is open and list_on when it is closed, and
		// is refreshed on each redraw after a toggle.
		holder.arrow.setBackgroundResource(isExpanded ? R.drawable.list_next_on : R.drawable.list_on);
		// Even groups use score_group_color1 and odd ones score_group_color2, so groups 0 and 2
		// share a color.
		convertView.setBackgroundColor(context.getResources().getColor(
				groupPosition % 2 == 0 ? R.color.score_group_color1 : R.color.score_group_color2));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.score_group_child_item, null);
			holder.scoreName = (TextView) convertView.findViewById(R.id.score_name);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		OneCourse oneCourse = adapterDate.get(groupPosition).get(childPosition);
		// scroeName and scroe are shown as given, without formatting.
		holder.scoreName.setText(oneCourse.scroeName);
		holder.score.setText(oneCourse.scroe);
		// Child colors alternate by position within the group, so every group's first child uses
		// score_child_color1.
		convertView.setBackgroundColor(context.getResources().getColor(
				childPosition % 2 == 0 ? R.color.score_child_color1 : R.color.score_child_color2));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children take no clicks; only groups respond, by expanding.
		return false;
	}

	private final class GroupViewHolder {
		TextView name;
		TextView teacher;
		TextView finishScore;
		Button arrow;
	}

	private final class ChildViewHolder {
		TextView scoreName;
		TextView score;
	}
}
