/*
 * Runs a ViewPager with three pages, bound by position: scores at 0, leave records at 1 and
 * discipline records at 2. instantiateItem stores each page's widgets in fields and starts that
 * page's network request through the activity. The matching listener later reads those same fields
 * to fill the page, so a page must be instantiated before its response arrives. Every listener
 * handles result codes the same way: 500 shows an error toast, 100 clears the login status and
 * opens the login screen, and 0 builds a new list adapter. The score page first loads the term
 * list, and getTermListener then picks a term and requests its scores. Pull-to-refresh runs a
 * short AsyncTask that waits one second and then sends the page's request again.
 */
package com.evvovik.view.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvovik.R;
import com.evvovik.activity.SeachInfoActivity;
import com.evvovik.activity.base.LoginActivity;
import com.evvovik.been.Course;
import com.evvovik.been.Discipline;
import com.evvovik.been.Leave;
import com.evvovik.been.OneCourse;
import com.evvovik.been.Term;
import com.evvovik.config.Config;
import com.evvovik.http.protocol.Response;
import com.evvovik.http.protocol.request.DisciplineRequest;
import com.evvovik.http.protocol.request.GetTermRequest;
import com.evvovik.http.protocol.request.LeaveRequest;
import com.evvovik.http.protocol.request.ScoreRequest;
import com.evvovik.http.protocol.response.DisciplineResp;
import com.evvovik.http.protocol.response.GetTermResp;
import com.evvovik.http.protocol.response.LeaveResp;
import com.evvovik.http.protocol.response.ScoreResp;
import com.evvovik.http.task.ITaskListener;
import com.evvovik.utils.ErrorStatus;
import com.evvovik.utils.LogUtil;
import com.evvovik.view.MyExpandListView;
import com.evvovik.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class SearchInfoAdapter extends PagerAdapter implements View.OnTouchListener{
	/**
	 * Pages indexed by pager position; instantiateItem and destroyItem both use the same index
	 * into this list.
	 */
	private List<View> mListViews;
	private LogUtil logUtil = LogUtil.HLog();
	public EditText scoreYear = null;
	/**
	 * Term id sent in every score request as a decimal string; it stays 0 until getTermListener
	 * picks a term.
	 */
	public int yearId = 0;
	/**
	 * Set only by a term response with code 0 and at least one term.
	 */
	public ArrayList<Term> terms = null;
	public Button scoreYearBt = null;
	private Button searchBt = null;
	
	private ScoreListAdapter scoreAdapter = null;
	private LeaveListAdapter leaveAdapter = null;
	private DisciplineListAdapter disciplineAdapter = null;
	
	private MyListView leaveList = null;
	private ProgressBar leaveWait = null;
	private MyExpandListView scoreList = null;
	private MyExpandListView disciplineList = null;
	private ProgressBar disciplineWait = null;
	
	/**
	 * Owns the network calls, the progress dialog, toasts and the term picker's itemsYear array.
	 */
	private SeachInfoActivity acitivity = null;
	
	public SearchInfoAdapter(List<View> mListViews,SeachInfoActivity ac) {
		super();
		this.mListViews = mListViews;
		acitivity = ac;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Positions beyond the current list size are ignored rather than indexing past its end.
		if (getCount() > position) {
			((ViewPager)container).removeView(mListViews.get(position));
		}
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
		// pages are re-instantiated, which rebinds widgets and refetches their data.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// A null page list yields zero pages.
		return mListViews != null ? mListViews.size() : 0;

	}

	@Override
	@SuppressLint("NewApi")
	public Object instantiateItem(View container, int position) {
		View thisView = mListViews.get(position);
		((ViewPager)container).removeView(thisView);
		((ViewPager)container).addView(thisView);
		logUtil.i("加载第几个页面" + position);
		if (position == 0) {
			scoreYear = (EditText)thisView.findViewById(R.id.score_year_edit);
			scoreYearBt = (Button)thisView.findViewById(R.id.score_year_bt);
			searchBt = (Button)thisView.findViewById(R.id.score_search_bt);
			scoreList = (MyExpandListView)thisView.findViewById(R.id.score_list);
			// A null indicator removes the default group expand arrow.
			scoreList.setGroupIndicator(null);
			// Touching the term field opens the term picker dialog through onTouch.
			scoreYear.setOnTouchListener(this);
			
			scoreList.setonRefreshListener(new MyExpandListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// The refresh does not request directly; the task waits one second and then
					// re-requests on the UI thread.
					new GetDataTaskScore().execute();
				}
			});
			// Scores are not requested here; getTermListener sends the first score request once it
			// has chosen a term.
			getTermList();
			scoreYearBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					acitivity.showDialog(R.id.score_year_edit);
				}
			});
			searchBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// An empty field means no term has been chosen yet, so no request is sent.
					if (scoreYear.getText() == null ||
							scoreYear.getText().toString().equals("")) {
						acitivity.showToast("请选择学期。");
						return;
					}
					getScoreInfo();
				}
			});
			
		} else if (position == 1) {
			leaveList = (MyListView)thisView.findViewById(R.id.leave_list);
			leaveWait = (ProgressBar)thisView.findViewById(R.id.progressBar1);
			leaveList.setonRefreshListener(new MyListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new GetDataTaskLeave().execute();
				}
			});
			// The first load shows the spinner and hides the list until leaveListener answers.
			getLeaveInfo();
		} else if (position == 2) {
			disciplineList = (MyExpandListView)thisView.findViewById(R.id.discipline_list);
			disciplineWait = (ProgressBar)thisView.findViewById(R.id.progressBar1);
			disciplineList.setGroupIndicator(null);
			disciplineList.setonRefreshListener(new MyExpandListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new GetDataTask().execute();
				}
			});
			getDisciplineInfo();
		}
		return mListViews.get(position);
	}
	
	public void getTermList() {
		GetTermRequest getTermRe = new GetTermRequest(acitivity.mSchApp.mUser.userId, Config.SESSION_ID);
		// This request shows the blocking dialog, which the listener must cancel on every path.
		acitivity.getDataFromNetwork(getTermRe, new GetTermResp(), R.string.getinfo_dialog, getTermListener);
	}
	
	public void getDisciplineInfo() {
		disciplineWait.setVisibility(View.VISIBLE);
		// The list stays hidden until disciplineListener receives code 0.
		disciplineList.setVisibility(View.GONE);
		DisciplineRequest disciplineRe = new DisciplineRequest(acitivity.mSchApp.mUser.userId, Config.SESSION_ID);
		acitivity.getDataFromNetworkWithoutDialog(disciplineRe, new DisciplineResp(), disciplineListener);
	}
	
	public void getLeaveInfo() {
		leaveWait.setVisibility(View.VISIBLE);
		leaveList.setVisibility(View.GONE);
		LeaveRequest leaveRe = new LeaveRequest(acitivity.mSchApp.mUser.userId, Config.SESSION_ID);
		acitivity.getDataFromNetworkWithoutDialog(leaveRe, new LeaveResp(), leaveListener);
	}
	
	public void getScoreInfo() {
		String two = "";
		// The second request parameter is always an empty string here and in the refresh paths.
		ScoreRequest scoreRe = new ScoreRequest(acitivity.mSchApp.mUser.userId,""+yearId,two,Config.SESSION_ID);
		acitivity.getDataFromNetwork(scoreRe, new ScoreResp(), R.string.getinfo_dialog, scoreListener);
	}

	ITaskListener scoreListener = new ITaskListener() {
		@Override
		public void onResponse(int status, Response resp) {
			ScoreResp scoreResp = ((ScoreResp)resp);
			// The dialog is closed first, so the branches below can leave it open without harm.
			acitivity.cancleDialog();
			// The pull header is reset before the status check, so it clears on failures as well.
			scoreList.onRefreshComplete();
			if (!ErrorStatus.checkStatus(acitivity, status)) {
				acitivity.cancleDialog();
				return;
			}
			if (scoreResp.nResultCode == 500) {
				String msg = acitivity.getResources().getString(R.string.error);
				String desString = scoreResp.strDesData;
				Toast.makeText(acitivity,msg+desString, Toast.LENGTH_LONG).show();
				logUtil.i("成绩列表获取响应  -" + msg + desString);
				acitivity.cancleDialog();
			}else if(scoreResp.nResultCode == 100){
				Config.loginstatus=0;
				Toast.makeText(acitivity, R.string.session_time_out, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(acitivity, LoginActivity.class);
				acitivity.startActivity(intent);
			}else if (scoreResp.nResultCode == 0) {
				ArrayList<Course> courses = scoreResp.courses;
				List<List<OneCourse>> adapterDate = toAdapterList(courses);
				// An empty result still installs a new adapter, which clears earlier results, and
				// also shows the empty-result toast.
				if (courses == null || courses.size() == 0) {
					Toast.makeText(acitivity, R.string.resulet_null, Toast.LENGTH_LONG).show();
				}
				scoreAdapter = new ScoreListAdapter(adapterDate, courses, acitivity);
				scoreList.setAdapter(scoreAdapter);
				acitivity.cancleDialog();
			}
		}
		
		// Expands each course into one child row per score type
		private List<List<OneCourse>> toAdapterList(ArrayList<Course> courses) {
			// A null course list gives an empty outer list, so the adapter still gets a non-null
			// list.
			List<List<OneCourse>> adapterDate = new ArrayList<List<OneCourse>>();
			if (courses == null) {
				return adapterDate;
			}
			for (Course course : courses) {
				List<OneCourse> oneCourses = new ArrayList<OneCourse>();
				// Six children are made per course, in the order of the score fields mid, end,
				// normal, test, intern and final. Each child also copies the name, teacher and
				// final score. For example, 3 courses give 3 groups of 6 children.
				for (int i = 0; i < 6; i++) {
					OneCourse oneCourse = new OneCourse();
					oneCourse.name = course.name;
					oneCourse.teacher = course.teacher;
					oneCourse.finish_score = course.finish_score;
					switch (i) {
					case 0:
						oneCourse.scroeName = "期中";
						oneCourse.scroe = course.mid_score;
						break;
					case 1:
						oneCourse.scroeName = "期末";
						oneCourse.scroe = course.end_score;
						break;
					case 2:
						oneCourse.scroeName = "平时成绩";
						oneCourse.scroe = course.normal_score;
						break;
					case 3:
						oneCourse.scroeName = "实验成绩";
						oneCourse.scroe = course.test_score;
						break;
					case 4:
						oneCourse.scroeName = "实习成绩";
						oneCourse.scroe = course.intern_score;
						break;
					case 5:
						oneCourse.scroeName = "最终成绩";
						oneCourse.scroe = course.finish_score;
						break;
					default:
						break;
					}
					oneCourses.add(oneCourse);
				}
				adapterDate.add(oneCourses);
			}
			return adapterDate;
		}
	};

	public ITaskListener leaveListener = new ITaskListener() {
		@Override
		public void onResponse(int status, Response resp) {
			LeaveResp leaveResp = ((LeaveResp)resp);
			// The spinner is hidden before the status check, but the list becomes visible again
			// only in the code 0 branch.
			leaveWait.setVisibility(View.GONE);
			leaveList.onRefreshComplete();
			if (!ErrorStatus.checkStatus(acitivity, status)) {
				acitivity.cancleDialog();
				return;
			}
			if (leaveResp.nResultCode == 500) {
				String msg = acitivity.getResources().getString(R.string.error);
				String desString = leaveResp.strDesData;
				Toast.makeText(acitivity,msg+desString, Toast.LENGTH_LONG).show();
				logUtil.i("请假查询获取响应  -" + msg + desString);
				acitivity.cancleDialog();
			}else if(leaveResp.nResultCode == 100){
				Config.loginstatus=0;
				Toast.makeText(acitivity, R.string.session_time_out, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(acitivity, LoginActivity.class);
				acitivity.startActivity(intent);
			}else if (leaveResp.nResultCode == 0) {
				ArrayList<Leave> leaves = leaveResp.leaves;
				leaveAdapter = new LeaveListAdapter(leaves, acitivity);
				leaveList.setAdapter(leaveAdapter);
				leaveWait.setVisibility(View.GONE);
				leaveList.setVisibility(View.VISIBLE);
			}
		}
	};
	
	public ITaskListener disciplineListener = new ITaskListener() {
		@Override
		public void onResponse(int status, Response resp) {
			DisciplineResp disciplineResp = ((DisciplineResp)resp);
			disciplineWait.setVisibility(View.GONE);
			disciplineList.onRefreshComplete();
			if (!ErrorStatus.checkStatus(acitivity, status)) {
				acitivity.cancleDialog();
				return;
			}
			if (disciplineResp.nResultCode == 500) {
				String msg = acitivity.getResources().getString(R.string.error);
				String desString = disciplineResp.strDesData;
				Toast.makeText(acitivity,msg+desString, Toast.LENGTH_LONG).show();
				logUtil.i("违纪列表获取响应  -" + msg + desString);
				acitivity.cancleDialog();
			}else if(disciplineResp.nResultCode == 100){
				Config.loginstatus=0;
				Toast.makeText(acitivity, R.string.session_time_out, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(acitivity, LoginActivity.class);
				acitivity.startActivity(intent);
			}else if (disciplineResp.nResultCode == 0) {
				ArrayList<Discipline> disciplines = disciplineResp.disciplines;
				List<List<Discipline>> adapterDate = new ArrayList<List<Discipline>>();
				// Each discipline becomes its own group holding a one-item child list. For
				// example, 4 records give 4 groups of 1 child each, and the flat list is passed as
				// the group data.
				for (Discipline discipline : disciplines) {
					ArrayList<Discipline> childList = new ArrayList<Discipline>();
					childList.add(discipline);
					adapterDate.add(childList);
				}
				disciplineAdapter = new DisciplineListAdapter(adapterDate, disciplines, acitivity);
				disciplineList.setAdapter(disciplineAdapter);
				disciplineWait.setVisibility(View.GONE);
				disciplineList.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the key object and the view are
		// compared by identity.
		return view == object;
	}


	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// No state is saved, and restoreState ignores whatever it receives.
		return null;
	}
	

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Each id opens the dialog keyed by that same id, so the activity can tell which field the
        // picker fills.
        switch (v.getId()) {
        case R.id.score_year_edit:
        	acitivity.showDialog(R.id.score_year_edit);
			break;
        case R.id.score_two_edit:
        	acitivity.showDialog(R.id.score_two_edit);
			break;
		default:
			break;
		}
		// Returning false leaves the touch unconsumed, so the EditText still handles it.
		return false;
	}
	
	/**
	 * Sleeps one second off the UI thread and returns nothing; an interrupted sleep just ends the
	 * wait early.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
			protected void onPostExecute(String[] result) {
				// onPostExecute runs on the UI thread, so the refetch can show the spinner and
				// hide the list.
				getDisciplineInfo();
				super.onPostExecute(result);
			}
	}
	
	private class GetDataTaskLeave extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
			protected void onPostExecute(String[] result) {
        	getLeaveInfo();
				super.onPostExecute(result);
			}
	}
	
	private class GetDataTaskScore extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
			protected void onPostExecute(String[] result) {
        	// Re-requests scores for the current yearId without a dialog and reuses scoreListener.
        	ScoreRequest scoreRe = new ScoreRequest(acitivity.mSchApp.mUser.userId,""+yearId,"",Config.SESSION_ID);
			acitivity.getDataFromNetworkWithoutDialog(scoreRe, new ScoreResp(), scoreListener);
				super.onPostExecute(result);
			}
	}
	
	public ITaskListener getTermListener = new ITaskListener() {
		@Override
		public void onResponse(int status, Response resp) {
			GetTermResp getTermResp = (GetTermResp)resp;
			// The leave page's spinner field is touched here, so it depends on the leave page
			// having been bound.
			leaveWait.setVisibility(View.GONE);
			if (!ErrorStatus.checkStatus(acitivity, status)) {
				acitivity.cancleDialog();
				return;
			}
			if (getTermResp.nResultCode == 500) {
				String msg = acitivity.getResources().getString(R.string.error);
				String desString = getTermResp.strDesData;
				Toast.makeText(acitivity,msg+desString, Toast.LENGTH_LONG).show();
				logUtil.i("请假查询获取响应  -" + msg + desString);
				acitivity.cancleDialog();
			}else if(getTermResp.nResultCode == 100){
				Config.loginstatus=0;
				Toast.makeText(acitivity, R.string.session_time_out, Toast.LENGTH_LONG).show();
				// The dialog is closed before the login screen starts, because getTermList opened
				// it.
				acitivity.cancleDialog();
				Intent intent = new Intent(acitivity, LoginActivity.class);
				acitivity.startActivity(intent);
				
			}else {
				// An empty term list leaves the score page empty.
				if (getTermResp.nResultCode == 0 && getTermResp.terms.size() > 0) {
					terms = getTermResp.terms;
					acitivity.itemsYear = new String[terms.size()];
					int t = 0;
					// yearId and t start from the first term, and parseInt throws if an id is not
					// numeric.
					yearId = Integer.parseInt(terms.get(t).id);
					// Fills itemsYear with each term's year label and keeps the smallest numeric
					// id and its index t. For ids "12", "9" and "15", yearId becomes 9 and t
					// becomes 1, so the field shows the second term's label.
					for (int i = 0; i < terms.size(); i++) {
						acitivity.itemsYear[i] = terms.get(i).term_year;
						if (Integer.parseInt(terms.get(i).id) < yearId) {
							yearId = Integer.parseInt(terms.get(i).id);
							t = i;
						}
					}
					scoreYear.setText(terms.get(t).term_year);
					ScoreRequest scoreRe = new ScoreRequest(acitivity.mSchApp.mUser.userId,""+yearId,"",Config.SESSION_ID);
					// The first score request is sent automatically for the chosen term, with no
					// dialog.
					acitivity.getDataFromNetworkWithoutDialog(scoreRe, new ScoreResp(), scoreListener);
				}
				// Reached for every code other than 100 and 500, including a code 0 response with
				// an empty term list.
				acitivity.cancleDialog();
			}
		}
	};
}
