/*
 * Loads the user's push notifications into the same list layout that the notice screen uses, and
 * retitles it after the views are bound. The first load goes through the base class with a
 * progress dialog. Pulling the list reloads after a one-second background wait, without a dialog.
 * Both paths hand their PushNoticeResp to a single listener. That listener resets the refresh
 * header, then acts on the result code: it reports server errors, logs the user out to
 * LoginActivity on code 100, or installs a new NotifyAdapter built from the returned notices.
 */
package com.evvovik.activity.notice;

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
import com.evvovik.http.protocol.request.PushNoticeRequest;
import com.evvovik.http.protocol.response.PushNoticeResp;
import com.evvovik.http.task.ITaskListener;
import com.evvovik.utils.ErrorStatus;
import com.evvovik.view.MyListView;
import com.evvovik.view.adapter.NotifyAdapter;

import java.util.ArrayList;

public class NotifyActivity extends BaseActivity implements View.OnClickListener {
	
	private Button back = null;
	private Button moreBt;
	private MyListView noticeList=null;
	//适配器
	private NotifyAdapter noticeAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This reuses activity_notice, so the ids looked up in initView are the same ones
		// NoticeActivity uses.
		setContentView(R.layout.activity_notice);
		initView();//初始化界面
		notifyRequest();
	}

	@Override
	public void initView() {
		back = (Button) findViewById(R.id.back);
		moreBt = (Button) findViewById(R.id.more_bt);
		noticeList = (MyListView) findViewById(R.id.notice_list);
		back.setOnClickListener(this);
		moreBt.setOnClickListener(this);
		noticeList.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
		
		((TextView) findViewById(R.id.title_notice)).setText("我的通知");// 更改界面题目	
	}

	/*
	 * 请求结果监听
	 */	
	ITaskListener notifyListener = new ITaskListener() {

		@Override
		public void onResponse(int status, Response resp) {
			PushNoticeResp noticeResp = (PushNoticeResp) resp;
			// This runs for every response, including the first dialog-backed load, so the pull
			// header always returns to its idle state.
			noticeList.onRefreshComplete();
			 if(ErrorStatus.checkStatus(NotifyActivity.this,status))
		     {
		    	 if(noticeResp.nResultCode==500){
			        	String msg = getResources().getString(R.string.error);
			        	String desString = noticeResp.strDesData;
			        	Toast.makeText(NotifyActivity.this,msg+desString,Toast.LENGTH_LONG).show();
			        	logUtil.i("用户反馈提交获取响应  -"+msg+desString);
			        	cancleDialog();
			        }
			        else if(noticeResp.nResultCode==100){
			        	// Login state is cleared before LoginActivity starts; this activity is not
			        	// finished and remains below it.
			        	Config.loginstatus=0;
			        	Toast.makeText(NotifyActivity.this,R.string.session_time_out, Toast.LENGTH_LONG).show();
			        	cancleDialog();
			        	Intent intent  = new Intent(NotifyActivity.this,LoginActivity.class);
			        	startActivity(intent);
			        }else{
			        	// Result codes other than 0, 100 and 500 only dismiss the dialog.
			        	if(noticeResp.nResultCode==0){
			        		ArrayList<Notice> notices = noticeResp.notices;
			        		// A null or empty list keeps any adapter from an earlier load, so
			        		// previously shown notifications remain visible.
			        		if(notices==null||notices.size()==0){
			        			Toast.makeText(NotifyActivity.this,R.string.resulet_null, Toast.LENGTH_LONG).show();
			        			cancleDialog();
			        			return;
			        		}
			        		noticeAdapter = new NotifyAdapter(notices,NotifyActivity.this);
			        		noticeList.setAdapter(noticeAdapter);
			        }
			        	cancleDialog();
			        }
		     }else {
		    	 cancleDialog();
		     }
			}
		};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			
			finish();
			break;
		// Here the more button is wired through onClick, since initView registers this activity as
		// its listener.
		case R.id.more_bt:
			Intent intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	
	
	private void notifyRequest() {
		// A new PushNoticeResp is created per call, so each request fills its own response object
		// with the current user id and session id.
		getDataFromNetwork(new PushNoticeRequest(mSchApp.mUser.userId,
				Config.SESSION_ID), new PushNoticeResp(), R.string.getinfo_dialog,
				notifyListener);

	}
	/**
	 * doInBackground only sleeps 1000 ms off the UI thread. onPostExecute then starts the
	 * dialog-free request on the UI thread, relying on the pull header to show progress.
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
			getDataFromNetworkWithoutDialog(new PushNoticeRequest(mSchApp.mUser.userId,
					Config.SESSION_ID), new PushNoticeResp(), notifyListener);
			super.onPostExecute(result);
		}
	}
}
