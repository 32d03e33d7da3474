/*
 * Base for screens: creation hides the title bar and registers the activity with SchoolApp, and
 * destruction unregisters it. Resume reloads the saved user when none is in memory. Network
 * requests are wrapped in Tasks and queued on the TaskManager, optionally behind a progress dialog
 * that the default onResponse dismisses, so subclasses overriding onResponse should call super to
 * clear it.
 */
package com.evvovik.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.evvovik.activity.app.SchoolApp;
import com.evvovik.http.protocol.Request;
import com.evvovik.http.protocol.Response;
import com.evvovik.http.task.ITaskListener;
import com.evvovik.http.task.Task;
import com.evvovik.http.task.TaskManager;
import com.evvovik.utils.LogUtil;

public abstract class BaseActivity extends Activity implements ITaskListener {
	public ProgressDialog mPdDialog;
	public SchoolApp mSchApp;
	public LogUtil logUtil = LogUtil.HLog();
	public Toast mToast = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before content is set, so subclasses should call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSchApp = (SchoolApp)getApplication();
		mSchApp.addActivity(this);
	}
	
	
	@Override
	protected void onResume() {
			super.onResume();
		if (mSchApp.mUser == null) {
			// getSavedUser may return null, so mUser can still be null after resume.
			mSchApp.mUser = mSchApp.getSavedUser();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSchApp.removeActivity(this);
	}


	public abstract void initView();

	public void showToast(String msg) {
		// One Toast is reused, so a new message replaces the visible text instead of queuing
		// another toast.
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}else {
			mToast.setText(msg);
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
		
	}

	public void cancleDialog() {
		if (mPdDialog != null) {
			if (mPdDialog.isShowing())
				mPdDialog.dismiss();
			// Clearing the field makes a later onResponse skip the dismiss.
			mPdDialog = null;
		}
	}

	public void getDataFromNetwork(Request req, Response resp,int resourceid,
			ITaskListener listener) {
		logUtil.d("getDataFromNetwork");
		Task task = null;
		if (listener == null) {
			// With no listener given, the activity itself receives the response, so its onResponse
			// closes the dialog shown below.
			task = new Task(req, resp, this, this);
		} else {
			task = new Task(req, resp, listener, this);
		}
		TaskManager.getInstance().addTask(task);
		mPdDialog = ProgressDialog.show(this, null,
				getResources().getString(resourceid));
	}
	
	public void showDialog(String content){
		mPdDialog = ProgressDialog.show(this, null, content);
	}
	
	public void goMore(){
		
	}
	
	public void getDataFromNetworkWithoutDialog(Request req, Response resp,
			ITaskListener listener) {
		logUtil.d("getDataFromNetwork");
		Task task = null;
		if (listener == null) {
			task = new Task(req, resp, this, this);
		} else {
			task = new Task(req, resp, listener, this);
		}
		TaskManager.getInstance().addTask(task);
	}
	

	@Override
	public void onResponse(int status, Response resp) {
		if (mPdDialog != null) {
			if (mPdDialog.isShowing())
				mPdDialog.dismiss();
			mPdDialog = null;
		}
	}

}
