/*
 * Shows a list of study subjects, each row with an icon, a title, a count of its details, the
 * latest update time and a nested list of those details. The constructor cuts each subject's
 * details down to a two-item slice and marks every position as closed. getView inflates or reuses
 * a row, loads the icon through a callback, builds a nested detail adapter and feeds it either the
 * full list or the slice, depending on the stored open state. Clicking the row layout or its
 * button flips that state for the position, swaps the button background and reloads the nested
 * adapter's data.
 */
package com.evvovik.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovik.R;
import com.evvovik.activity.StudyActivity;
import com.evvovik.been.StudyDetail;
import com.evvovik.been.StudySubject;
import com.evvovik.http.downlaod.image.DownImageListener;
import com.evvovik.http.downlaod.image.ImageShow;
import com.evvovik.utils.FileUtils;
import com.evvovik.utils.LogUtil;
import com.evvovik.view.ListViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StudySubjectAdapter extends BaseAdapter {
	public LogUtil  logUtil = LogUtil.HLog();
	private LayoutInflater inflater;
	private ArrayList<StudySubject> subjectList = null;
	private Context context;
	/**
	 * Reassigned on every getView call, so it only describes the row being bound right now; the
	 * callbacks below use captured locals or a tag lookup instead.
	 */
	private ViewHolder holder = null;
	private String bigImage="http://g.hiphotos.baidu.com/album/w%3D2048/sign=582b36009f510fb378197097ed0bca95/b21bb051f8198618889c973d4bed2e738ad4e6b4.jpg";

	
	/**
	 * Keyed by the subject's index in subjectList, so it needs an entry for every index, and each
	 * list must be non-empty because getView reads its last element.
	 */
	private Map<Integer ,ArrayList<StudyDetail>> studyDetails = null;
	// first two details of each subject, shown while the subject is collapsed
	private Map<Integer ,ArrayList<StudyDetail>> towStudyDetails = new HashMap<Integer,ArrayList<StudyDetail>>();
	/**
	 * Open state is kept per position here, not in the row view, so a recycled row is redrawn with
	 * the right state.
	 */
	private Map<Integer ,Boolean> isOpen=new HashMap<Integer,Boolean>(); 
	private StudyActivity activity;
	
	public StudySubjectAdapter(ArrayList<StudySubject> subjectList,Map<Integer,ArrayList<StudyDetail>> studyDetails,Context context,StudyActivity activity)
	{
		super();
		this.subjectList = subjectList;
		this.context = context;
		this.studyDetails = studyDetails;
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		initDate();
	}
	
	/**
	 * Keeps at most two details per subject: five details give a list of the first two, and one
	 * detail gives just that one.
	 */
	private void initDate() {
		logUtil.i("studyDetails:"+studyDetails.size());
		for (int i = 0; i < subjectList.size(); i++) {
			ArrayList<StudyDetail> thisStudyDetails = studyDetails.get(i);
			ArrayList<StudyDetail> newStudyDetails = new ArrayList<StudyDetail>();
			for (int j = 0; j < thisStudyDetails.size(); j++) {
				StudyDetail thisStudyDetail = thisStudyDetails.get(j);
				if (j<2) {
					newStudyDetails.add(thisStudyDetail);
				}
			}
			towStudyDetails.put(i, newStudyDetails);
		}
		
		for(int i = 0;i<=subjectList.size();i++) {  
			isOpen.put(i,false);  
		}  
	}

	@Override
	public int getCount() {
		return subjectList.size();
	}

	@Override
	public Object getItem(int item) {
		return subjectList.get(item);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		StudySubject studySubject = subjectList.get(position);
		// The tag is the subject id plus "@2", and findViewWithTag returns the first match, so
		// subject ids must differ between rows.
		String openTag = studySubject.id+"@2";
		// Only new rows are inflated and have their children looked up; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.studysubject_list_item,
					null);

			holder.studysubjectIcon = (ImageView) convertView
					.findViewById(R.id.studysubject_icon);
			holder.studysubjectTitle = (TextView) convertView
					.findViewById(R.id.studysubject_title);
			holder.studysubjectNum = (TextView) convertView.findViewById(R.id.studysubject_num);
			holder.sharestudysubject = (Button) convertView.findViewById(R.id.studysubject_open_bt);
			holder.studyTime = (TextView) convertView.findViewById(R.id.study_time);
			holder.subjectLay = (RelativeLayout) convertView.findViewById(R.id.studysubject_lay);
			holder.bottom_lay = (TextView) convertView.findViewById(R.id.bottom_lay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The else branch matters because a recycled view that was once the last row would
		// otherwise keep its bottom view visible.
		if (position == subjectList.size()-1) {
			holder.bottom_lay.setVisibility(View.VISIBLE);
		} else {
			holder.bottom_lay.setVisibility(View.GONE);
		}
		holder.sharestudysubject.setTag(openTag);
		final ListViewEx sutdylist = (ListViewEx) convertView
				.findViewById(R.id.study_detail_list);
		ListViewEx studyList = (ListViewEx) convertView.findViewById(R.id.study_sub_list);
		// The icon arrives later through the callback, so the view is captured in a final local;
		// by then holder may point at another row.
		final ImageView icon = holder.studysubjectIcon;
		ImageShow.getInstance().setImageUrl(studySubject.imgeurl,
				FileUtils.IMAGE_CACHE, new DownImageListener() {

					@Override
					public void ShowImage(boolean isSucess, int flag, Bitmap bitmap) {
						if (isSucess) {
							BitmapDrawable drable = new BitmapDrawable(bitmap);
							// If setting the background runs out of memory, the error is printed
							// and the icon keeps its old look.
							try {
								icon.setBackgroundDrawable(drable);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
						}
					}
				});
		holder.studysubjectTitle.setText(studySubject.name);
		holder.studysubjectNum.setText(studyDetails.get(position).size()+"");
		// The shown time is the date of the last detail in the subject's list.
		holder.studyTime.setText("更新时间      "+studyDetails.get(position).get(studyDetails.get(position).size()-1).date);
		// A new nested adapter is made on every bind, and the click listener below works on this
		// instance.
		final StudyDetailAdapter studyDetailAdapter = new StudyDetailAdapter(studyDetails.get(position), context, sutdylist);
		sutdylist.setAdapter(studyDetailAdapter);
		
		if (isOpen.get(position)) {
			holder.sharestudysubject.setBackgroundResource(R.drawable.list_next_on);
			studyDetailAdapter.setStudyDetails(studyDetails.get(position));
			studyDetailAdapter.notifyDataSetChanged();
		} else {
			holder.sharestudysubject.setBackgroundResource(R.drawable.list_on);
			studyDetailAdapter.setStudyDetails(towStudyDetails.get(position));
			studyDetailAdapter.notifyDataSetChanged();
		}
		
		View.OnClickListener onclicklis = new View.OnClickListener() {
		    private void getStudyDetails() {
			}

			@Override
		    public void onClick(View v) {
		    	// Finds the button by its tag inside the activity's list, since the holder field
		    	// may already belong to a different row.
		    	Button openBt = (Button) activity.studyList.findViewWithTag(openTag);
			       // An open subject closes to its two-item slice, and a closed subject opens to
			       // all of its details, with the background changed to match.
			       if (isOpen.get(position)) {
			    	   isOpen.put(position, false);
			    	   openBt.setBackgroundResource(R.drawable.list_on);
			    	   studyDetailAdapter.setStudyDetails(towStudyDetails.get(position));
			    	   studyDetailAdapter.notifyDataSetChanged();
			    	   logUtil.i("收起学科");
					} else {
						isOpen.put(position, true);
				    	openBt.setBackgroundResource(R.drawable.list_next_on);
				    	studyDetailAdapter.setStudyDetails(studyDetails.get(position));
				    	studyDetailAdapter.notifyDataSetChanged();
					}
		    }
		};
		// The layout and the button share one listener, so both toggle the same position.
		holder.subjectLay.setOnClickListener(onclicklis);
		holder.sharestudysubject.setOnClickListener(onclicklis);
	
		return convertView;
	}

	public final class ViewHolder {
		ImageView studysubjectIcon;
		TextView studysubjectTitle;
		TextView studysubjectNum;
		Button sharestudysubject;
		TextView studyTime;
		RelativeLayout subjectLay;
		TextView bottom_lay;
	}

}
