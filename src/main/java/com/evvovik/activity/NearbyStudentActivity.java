/*
 * Finds the device's position, asks the server for students near it, and lists them with
 * pull-to-refresh and a filter by name. initView shows a progress dialog and starts locating.
 * Success sends the request; failure shows a toast and closes the screen. The first request, the
 * refresh button and pull-to-refresh all send their replies to nearbyMateListener, which handles
 * errors, an expired session and new data. The search watcher then swaps the adapter's list
 * between the full result and a filtered copy.
 */
package com.evvovik.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evvovik.R;
import com.evvovik.activity.base.BaseActivity;
import com.evvovik.activity.base.LoginActivity;
import com.evvovik.been.Student;
import com.evvovik.config.Config;
import com.evvovik.http.protocol.Response;
import com.evvovik.http.protocol.request.StudentRequest;
import com.evvovik.http.protocol.response.StudentResp;
import com.evvovik.http.task.ITaskListener;
import com.evvovik.utils.BaiduLocationUtils;
import com.evvovik.utils.ErrorStatus;
import com.evvovik.view.MyListView;
import com.evvovik.view.adapter.StudentAdapter;

import java.util.ArrayList;

/**
 * 附近同学
 */
public class NearbyStudentActivity extends BaseActivity implements View.OnClickListener {

	private Button back = null;
	private Button refreshBt;
	private MyListView nearbyList = null;
	private EditText mSearch = null;
	/**
	 * students is the list shown while filtering and allStudents keeps the full result. After a
	 * response both point to the same list; getSearchUser builds a new list for students, so
	 * allStudents stays unfiltered.
	 */
	private ArrayList<Student> students = new ArrayList<Student>();
	private ArrayList<Student> allStudents = new ArrayList<Student>();
	private BaiduLocationUtils baidu;
	/**
	 * Stays null until the first non-empty successful response, and the search watcher relies on
	 * that.
	 */
	private StudentAdapter studentAdapter;

	@Override
	public void initView() {

		back = (Button) findViewById(R.id.back);
		refreshBt = (Button) findViewById(R.id.refresh_bt);
		nearbyList = (MyListView) findViewById(R.id.nearby_list);
		mSearch = (EditText) findViewById(R.id.nearby_search);
		back.setOnClickListener(this);
		refreshBt.setOnClickListener(this);
		// Pull-to-refresh waits about one second in GetDataTask and then sends the request without
		// a dialog.
		nearbyList.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
		
		// 百度定位
		baidu = new BaiduLocationUtils(this);
		baidu.setLocationListener(new BaiduLocationUtils.OnLocationListener() {

			@Override
			public void onLocation(double longitude, double latitude, String addrStr) {
				// The callback's coordinates are not passed on; studentRequest reads the position
				// from the location helper's static getters.
				cancleDialog();
				studentRequest();
			}

			@Override
			public void onfialed() {
				showToast("获取您的位置失败，请重试。");
				finish();
			}
		});
		// The dialog is opened before locating starts. Success closes it, and failure finishes the
		// screen instead.
		showDialog("正在定位，请稍后");
		baidu.startLocation();
		mSearch.addTextChangedListener(watcher);
	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// 数据尚未加载时无列表可过滤
			if (studentAdapter == null) {
				return;
			}
			// Empty text shows the full list again. For names "Li Ming" and "Wang Li", typing "Li"
			// keeps both and "Ming" keeps only the first.
			if (s.toString().equals("")){
				studentAdapter.setStudentlist(allStudents);
			}
			else{
				getSearchUser(s.toString());
				studentAdapter.setStudentlist(students);
			}
			studentAdapter.notifyDataSetChanged();
			nearbyList.invalidate();
			
		}
	};
	
	/**
	 * 根据姓名读取通讯录
	 * 
	 * @param condition 搜索姓名
	 */
	private void getSearchUser(String condition) {
		// A new list is built on every change, so allStudents is never filtered. Matching is a
		// case-sensitive substring test.
		students = new ArrayList<Student>();
		for (Student student : allStudents) {
			Log.e("conditiong", condition);
			if (student.name.contains(condition)) {
				students.add(student);
			}
		}

	}

	private void studentRequest(){
		// Sends the logged-in user's id, the stored session id, and latitude followed by
		// longitude.
		getDataFromNetwork(new StudentRequest(mSchApp.mUser.userId, Config.SESSION_ID, BaiduLocationUtils.getUserLat(), BaiduLocationUtils.getUserLong()), 
				new StudentResp(), R.string.getinfo_dialog, nearbyMateListener);
	}
	
	ITaskListener nearbyMateListener = new ITaskListener() {
		@Override
		public void onResponse(int status, Response resp) {
			StudentResp studentResp = (StudentResp) resp;

			// The pull-to-refresh header is reset first, so it closes even when the response is an
			// error.
			nearbyList.onRefreshComplete();
			cancleDialog();
			// The transport status is checked before the result code. Code 500 shows the server's
			// description, 100 means the session expired, and 0 means success. Any other code only
			// closes the dialog and leaves the list unchanged.
			if (!ErrorStatus.checkStatus(NearbyStudentActivity.this, status)) {
				cancleDialog();
				return;
			} else if (studentResp.nResultCode == 500) {
				String msg = NearbyStudentActivity.this.getResources().getString(R.string.error);
				String desString = studentResp.strDesData;
				Toast.makeText(NearbyStudentActivity.this, msg + desString,
						Toast.LENGTH_LONG).show();
				logUtil.i("获取响应  -" + msg + desString);
				cancleDialog();
				return;
			} else if (studentResp.nResultCode == 100) {
				// Marks the user as logged out before opening the login screen.
				Config.loginstatus = 0;
				Toast.makeText(NearbyStudentActivity.this, R.string.session_time_out, Toast.LENGTH_LONG)
						.show();

				Intent intent = new Intent(NearbyStudentActivity.this, LoginActivity.class);
				startActivity(intent);
				return;
			} else if (studentResp.nResultCode == 0) {
				// On a null or empty result the old lists and adapter stay; if nothing was loaded
				// before, studentAdapter stays null and typing in the search box does nothing.
				if (studentResp.nearbyMates == null || studentResp.nearbyMates.size() == 0) {
					Toast.makeText(NearbyStudentActivity.this, R.string.resulet_null, Toast.LENGTH_LONG).show();
					return;
				}
				// Both fields now point to the same new list, and the adapter is replaced rather
				// than updated.
				students = studentResp.nearbyMates;
				allStudents = studentResp.nearbyMates;
				studentAdapter = new StudentAdapter(
						NearbyStudentActivity.this, students);
				nearbyList.setAdapter(studentAdapter);
			}
			cancleDialog();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_mate);
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.refresh_bt:
			studentRequest();
			break;
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The one-second wait gives the refresh animation time to show; an interruption
				// just ends the wait early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// This runs on the UI thread after the wait and sends the same request as
			// studentRequest, without a dialog.
			getDataFromNetworkWithoutDialog(new StudentRequest(mSchApp.mUser.userId, Config.SESSION_ID, BaiduLocationUtils.getUserLat(), BaiduLocationUtils.getUserLong()), 
					new StudentResp(), nearbyMateListener);
			super.onPostExecute(result);
		}
	}

}
