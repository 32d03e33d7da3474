/*
 * Loads the school notice list for the signed-in user and shows it in a pull-to-refresh list.
 * Startup and the refresh button send a NoticeRequest through the base class with a progress
 * dialog. Pulling the list instead waits one second off the UI thread and then sends the same
 * request without a dialog. Both paths deliver to one shared listener. That listener resets the
 * list header and dismisses the dialog, then acts on the result code: it shows an error, sends the
 * user to login after a session timeout, or replaces the adapter with the returned notices.
 */
package com.evvovik.activity.notice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovik.R;
import com.evvovik.activity.base.BaseActivity;
import com.evvovik.activity.base.LoginActivity;
import com.evvovik.activity.more.MoreActivity;
import com.evvovik.been.Notice;
import com.evvovik.config.Config;
import com.evvovik.http.protocol.Response;
import com.evvovik.http.protocol.request.NoticeRequest;
import com.evvovik.http.protocol.response.NoticeResp;
import com.evvovik.http.task.ITaskListener;
import com.evvovik.utils.ErrorStatus;
import com.evvovik.view.MyListView;
import com.evvovik.view.adapter.NoticeAdapter;

import java.util.ArrayList;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {
	private Button back = null;
	private Button refreshBt;
	private MyListView noticeList = null;
	private TextView title;
	// 适配器
	private NoticeAdapter noticeAdapter = null;

	/*
	 * 菜单点击事件
	 */

	public void mainBtClick(View view) {

		// Only the more button is handled here; any other view id passed in does nothing.
		switch (view.getId()) {

		case R.id.more_bt:
			Intent intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
			break;
		}
	}

	/*
	 * 请求结果监听
	 */
	ITaskListener noticeListener = new ITaskListener() {

		// This listener serves both the dialog request and the pull-to-refresh request, so it ends
		// the refresh header and dismisses the dialog first, whichever path started it.
		@Override
		public void onResponse(int status, Response resp) {
			NoticeResp noticeResp = (NoticeResp) resp;
			noticeList.onRefreshComplete();
			cancleDialog();
			// Result codes are examined only when checkStatus accepts the status; otherwise the
			// dialog is dismissed and nothing else changes.
			if (ErrorStatus.checkStatus(NoticeActivity.this, status)) {
				if (noticeResp.nResultCode == 500) {
					String msg = getResources().getString(R.string.error);
					String desString = noticeResp.strDesData;
					Toast.makeText(NoticeActivity.this, msg + desString,
							Toast.LENGTH_LONG).show();
					logUtil.i("用户反馈提交获取响应  -" + msg + desString);
					cancleDialog();
				} else if (noticeResp.nResultCode == 100) {
					// Clearing loginstatus marks the user as logged out before LoginActivity
					// opens; this activity is not finished and stays beneath it.
					Config.loginstatus = 0;
					Toast.makeText(NoticeActivity.this,
							R.string.session_time_out, Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent(NoticeActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					// Result codes other than 0, 100 and 500 produce no visible change beyond
					// closing the dialog.
					if (noticeResp.nResultCode == 0) {
						ArrayList<Notice> notices = noticeResp.notices;
						// A null or empty list returns early and keeps the previous adapter, so
						// notices from an earlier load stay on screen.
						if (notices == null || notices.size() == 0) {
							Toast.makeText(NoticeActivity.this,
									R.string.resulet_null, Toast.LENGTH_LONG)
									.show();
							return;
						}
						// A fresh adapter is built for each successful response, so every refresh
						// replaces the whole list rather than appending.
						noticeAdapter = new NoticeAdapter(notices,
								NoticeActivity.this);
						noticeList.setAdapter(noticeAdapter);
					}
					cancleDialog();
				}
			} else {
				cancleDialog();
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_notice);
		initView();// 初始化界面
		// The first load must come after initView, because the listener calls into noticeList,
		// which has to be bound by then.
		noticeRequest();
	}

	@Override
	public void initView() {
		back = (Button) findViewById(R.id.back);
		refreshBt = (Button) findViewById(R.id.refresh_bt);
		noticeList = (MyListView) findViewById(R.id.notice_list);
		title = (TextView) findViewById(R.id.title_notice);
		title.setText("校内公告");
		back.setOnClickListener(this);
		refreshBt.setOnClickListener(this);
		noticeList.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:

			finish();
			break;
		case R.id.refresh_bt:
			noticeRequest();
			break;

		default:
			break;
		}

	}

	/*
	 * 请求服务器数据
	 */
	private void noticeRequest() {
		// The session id is read from Config at call time, so a session obtained after a new login
		// is used on the next request.
		getDataFromNetwork(new NoticeRequest(mSchApp.mUser.userId,
				Config.SESSION_ID), new NoticeResp(), R.string.getinfo_dialog,
				noticeListener);

	}

	/**
	 * doInBackground only sleeps 1000 ms and returns null. The actual request starts in
	 * onPostExecute on the UI thread, without a dialog, because the pull header already shows
	 * progress.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Short delay before reloading.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			getDataFromNetworkWithoutDialog(new NoticeRequest(mSchApp.mUser.userId,
					Config.SESSION_ID), new NoticeResp(), noticeListener);
			super.onPostExecute(result);
		}
	}

	/**
	 * Asks for confirmation before exiting: the positive button calls mSchApp.exit() and the
	 * negative button just closes the dialog.
	 */
	public void showBackDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(NoticeActivity.this);
		builder.setTitle(getResources().getString(R.string.reminder_title)).setMessage(getResources().getString(R.string.sure_quit)).setPositiveButton(R.string.commit_bt,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,int which) {
				mSchApp.exit();
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
}
