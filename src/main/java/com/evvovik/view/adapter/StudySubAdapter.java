/*
 * Shows sub-study entries as rows with a title, a type icon and a term number. getView reuses a
 * recycled row when one is given, keeping its widgets in a ViewHolder stored as the row's tag.
 */
package com.evvovik.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvovik.R;
import com.evvovik.been.SubStudyDetail;

import java.util.ArrayList;

public class StudySubAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SubStudyDetail> studySubDetails = null;
	private LayoutInflater inflater;
	private ViewHolder holder = null;

	public StudySubAdapter(ArrayList<SubStudyDetail> studySubDetails,
			Context context) {
		this.studySubDetails = studySubDetails;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return studySubDetails.size();
	}

	public Object getItem(int position) {

		return studySubDetails.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		SubStudyDetail studyDetail = studySubDetails.get(position);

		// A row is inflated only when the ListView has none to recycle; otherwise the widgets come
		// from the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.study_sub_list_item, null);
			holder.studyDetailIcon = (ImageView) convertView
					.findViewById(R.id.studyDetail_icon);
			holder.studyDetailTitle = (TextView) convertView
					.findViewById(R.id.studyDetail_title);
			holder.subStudyNum = (TextView) convertView
					.findViewById(R.id.sub_num_tx);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.studyDetailTitle.setText(studyDetail.title);
		// Type 1 shows the pdf icon and type 2 the flv icon. Other types show no icon.
		switch (studyDetail.type) {
		case 1:
			holder.studyDetailIcon.setBackgroundResource(R.drawable.pdf);
			break;
		case 2:
			holder.studyDetailIcon.setBackgroundResource(R.drawable.flv);
			break;

		default:
			// Clearing the background matters because a recycled row may still show the previous
			// item's icon.
			holder.studyDetailIcon.setBackgroundResource(0);
			break;
		}

		// Concatenating with an empty string passes text, so a numeric termNum is not treated by
		// setText as a string resource id.
		holder.subStudyNum.setText(studyDetail.termNum + "");

		return convertView;
	}

	public final class ViewHolder {
		ImageView studyDetailIcon;
		TextView studyDetailTitle;
		TextView subStudyNum;
	}

}
