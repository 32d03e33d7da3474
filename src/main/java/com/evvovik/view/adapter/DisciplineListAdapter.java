/*
 * Feeds an ExpandableListView with disciplinary records. Group rows come from the flat disciplines
 * list, and the children of group i come from the i-th inner list of adapterDate. Both lists are
 * kept as the references passed in, so the caller must keep them aligned index for index: the
 * group count follows disciplines while the child count follows adapterDate. Rows reuse recycled
 * views through holder objects stored as view tags. Group rows alternate two backgrounds, and
 * their number badges cycle through four colours.
 */
package com.evvovik.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evvovik.R;
import com.evvovik.been.Discipline;
import com.evvovik.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DisciplineListAdapter extends BaseExpandableListAdapter {
	/**
	 * Source of group titles; its size sets the group count, so adapterDate needs at least this
	 * many inner lists.
	 */
	private ArrayList<Discipline> disciplines = null;
	/**
	 * Child records indexed as [group][child]; getChild, getChildrenCount and getChildView all
	 * read from here.
	 */
	private List<List<Discipline>> adapterDate = null;
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Two background resources picked by group parity in getGroupView.
	 */
	private int[] groupListColor = { R.color.discipline_group_color1,
			R.color.discipline_group_color2 };
	String strx = null;

	public LogUtil logUtil = LogUtil.HLog();

	public DisciplineListAdapter(List<List<Discipline>> adapterDate,
			ArrayList<Discipline> disciplines, Context context) {
		this.adapterDate = adapterDate;
		this.disciplines = disciplines;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return adapterDate.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position within its group, so the first child of every group has id
		// 0.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		inflater = LayoutInflater.from(this.context);
		ChildrenViewHolder childHolder = null;
		List<Discipline> currentGroupDiscipline = adapterDate
				.get(groupPosition);
		// With no recycled row, inflate the child layout once and cache its three TextViews in a
		// holder kept as the view's tag; a recycled row hands back that holder instead.
		if (convertView == null) {
			childHolder = new ChildrenViewHolder();
			convertView = inflater.inflate(R.layout.discipline_group_child_item,
					null);
			childHolder.disciplineContent = (TextView) convertView
					.findViewById(R.id.discipline_content);
			childHolder.disciplineIssuer = (TextView) convertView
					.findViewById(R.id.discipline_issuer);
			childHolder.disciplineTime = (TextView) convertView
					.findViewById(R.id.discipline_time);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildrenViewHolder) convertView.getTag();
		}
		// Content is parsed as HTML so its markup renders as styled text, while issuer and time
		// are set as plain strings.
		Spanned disciplineContent = Html
				.fromHtml(currentGroupDiscipline.get(childPosition).content);
		childHolder.disciplineContent.setText(disciplineContent);
		childHolder.disciplineIssuer.setText(currentGroupDiscipline
				.get(childPosition).issuer);
		childHolder.disciplineTime.setText(currentGroupDiscipline
				.get(childPosition).time);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Logs the child count on every call before returning it.
		logUtil.i("子列表熟" + adapterDate.get(groupPosition).size());
		return adapterDate.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The group object is the Integer position rather than the Discipline; callers needing the
		// record must index disciplines themselves.
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return disciplines.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder groupHolder = null;
		Discipline currentGroupDiscipline = disciplines.get(groupPosition);

		if (convertView == null) {
			groupHolder = new GroupViewHolder();

			convertView = inflater.inflate(R.layout.discipline_group_item, null);

			groupHolder.number = (TextView) convertView
					.findViewById(R.id.discipline_number);
			groupHolder.title = (TextView) convertView
					.findViewById(R.id.discipline_tilte);

			groupHolder.arrow = (Button) convertView
					.findViewById(R.id.list_arrow_bt);

			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}

		// Even groups take the first colour and odd groups the second; for example group 3 gives 3
		// % 2 = 1, the second colour.
		convertView.setBackgroundResource(groupListColor[groupPosition % 2]);

		// Numbers are 1-based and padded to two digits: position 4 shows "05", while position 9
		// shows "10" with no padding.
		if (groupPosition < 9)
			groupHolder.number.setText("0" + (groupPosition + 1));
		else
			groupHolder.number.setText("" + (groupPosition + 1));

		groupHolder.title.setText(currentGroupDiscipline.title);
		
		// The arrow is set on every call because a recycled view may still show the opposite
		// expanded state.
		if (isExpanded)
			groupHolder.arrow.setBackgroundResource(R.drawable.list_next_on);
		else 
			groupHolder.arrow.setBackgroundResource(R.drawable.list_on);

		// The badge colour cycles by position; for example group 6 gives 6 % 4 = 2, the third
		// colour. Non-negative positions always match one branch.
		if (groupPosition % 4 == 0) {
			groupHolder.number.setBackgroundColor(context.getResources()
					.getColor(R.color.leave_left_color1));
		} else if (groupPosition % 4 == 1) {
			groupHolder.number.setBackgroundColor(context.getResources()
					.getColor(R.color.leave_left_color2));
		} else if (groupPosition % 4 == 2) {
			groupHolder.number.setBackgroundColor(context.getResources()
					.getColor(R.color.leave_left_color3));
		} else if (groupPosition % 4 == 3) {
			groupHolder.number.setBackgroundColor(context.getResources()
					.getColor(R.color.leave_left_color4));
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches a group row's views so a recycled row needs no new lookups.
	 */
	private final class GroupViewHolder {
		TextView number;
		TextView title;
		Button arrow;
	}

	private final class ChildrenViewHolder {
		TextView disciplineContent;
		TextView disciplineIssuer;
		TextView disciplineTime;
	}

}
