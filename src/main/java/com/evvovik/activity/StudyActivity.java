/*
 * On creation asks the server for the user's subjects, passing the session id with "0" and "20".
 * studyListener then closes the progress dialog and acts on the result code: 500 shows the
 * server's description, 100 marks the user logged out and opens the login screen, and 0 fills the
 * list through a StudySubjectAdapter. Any other code changes nothing on screen.
 */
package com.evvovik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.evvovik.R;
import com.evvovik.activity.base.BaseActivity;
import com.evvovik.activity.base.LoginActivity;
import com.evvovik.config.Config;
import com.evvovik.http.protocol.Response;
import com.evvovik.http.protocol.request.StudyRequest;
import com.evvovik.http.protocol.response.StudyResp;
import com.evvovik.http.task.ITaskListener;
import com.evvovik.utils.ErrorStatus;
import com.evvovik.view.adapter.StudySubjectAdapter;

/**
 * 名师课堂: the user's subjects with their coursewares to download.
 */
public class StudyActivity extends BaseActivity implements View.OnClickListener {

	private Button back = null;
	/**
	 * Public because StudySubjectAdapter finds a row's open button in it by tag.
	 */
	public ListView studyList = null;
	private StudySubjectAdapter studyAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_study);
		initView();
		// Runs after initView because the listener sets its adapter on studyList.
		studyRequest();
	}

	@Override
	public void initView() {
		back = (Button) findViewById(R.id.back);
		studyList = (ListView) findViewById(R.id.study_list);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	private void studyRequest() {
		getDataFromNetwork(new StudyRequest(mSchApp.mUser.userId, Config.SESSION_ID, "0", "20"),
				new StudyResp(), R.string.getinfo_dialog, studyListener);
	}

	ITaskListener studyListener = new ITaskListener() {

		@Override
		public void onResponse(int status, Response resp) {
			StudyResp studyResp = (StudyResp) resp;
			// Closed before any check, so every outcome, including a failed status, removes the
			// dialog.
			cancleDialog();
			// When checkStatus rejects the status, the result codes are not read.
			if (!ErrorStatus.checkStatus(StudyActivity.this, status)) {
				return;
			}
			if (studyResp.nResultCode == 500) {
				String msg = getResources().getString(R.string.error);
				String desString = studyResp.strDesData;
				Toast.makeText(StudyActivity.this, msg + desString, Toast.LENGTH_LONG).show();
				logUtil.i("课件列表获取响应  -" + msg + desString);
			} else if (studyResp.nResultCode == 100) {
				// Other screens read loginstatus; this activity is not finished, so it stays under
				// the login screen.
				Config.loginstatus = 0;
				Toast.makeText(StudyActivity.this, R.string.session_time_out, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(StudyActivity.this, LoginActivity.class);
				startActivity(intent);
			} else if (studyResp.nResultCode == 0) {
				// With no subjects the list keeps whatever adapter it had and only a toast is
				// shown.
				if (studyResp.subjectList == null || studyResp.subjectList.size() == 0) {
					Toast.makeText(StudyActivity.this, R.string.resulet_null, Toast.LENGTH_LONG).show();
					return;
				}
				// The activity is passed twice: once as a context and once as the owner of
				// studyList.
				studyAdapter = new StudySubjectAdapter(studyResp.subjectList,
						studyResp.studyDetailsMap, StudyActivity.this, StudyActivity.this);
				studyList.setAdapter(studyAdapter);
			}
		}
	};
}
