/*
 * Shows the more screen: entries for the settings, feedback and weibo screens, a recommended-app
 * banner and a pull-to-refresh list of apps from the server. onCreate sets up the views and sends
 * the app list request with a dialog. Pulling the list runs GetDataTask, which waits a second and
 * sends the same request without a dialog. Both requests report to appListListener, which on
 * success stores the recommended app, loads its image into the banner and replaces the list
 * adapter. showBackDialog asks before exiting the application.
 */
package com.evvovik.activity.more;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvovik.R;
import com.evvovik.activity.base.BaseActivity;
import com.evvovik.activity.base.LoginActivity;
import com.evvovik.been.App;
import com.evvovik.config.Config;
import com.evvovik.http.downlaod.image.DownImageListener;
import com.evvovik.http.downlaod.image.ImageShow;
import com.evvovik.http.protocol.Response;
import com.evvovik.http.protocol.request.ApplistRequest;
import com.evvovik.http.protocol.response.ApplistResp;
import com.evvovik.http.task.ITaskListener;
import com.evvovik.utils.ErrorStatus;
import com.evvovik.utils.FileUtils;
import com.evvovik.view.MyListView;
import com.evvovik.view.adapter.MoreAppAdapter;

/**
 * 更多界面
 */
@SuppressLint("NewApi")
public class MoreActivity extends BaseActivity implements OnClickListener {

	private MyListView appList = null;
	private MoreAppAdapter appAdater = null;
	private ImageView recommendImg = null;
	/**
	 * Recommended app from the last successful response; its url is opened when the banner is
	 * tapped.
	 */
	private App appRecommend = null;
	private Button back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_more);
		initView();
		getAppRequest();
	}

	@Override
	public void initView() {
		appList = (MyListView) findViewById(R.id.app_list);
		recommendImg = (ImageView) findViewById(R.id.app_recommend_img);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		// Each pull starts a new GetDataTask; appListListener ends the refresh state, not this
		// callback.
		appList.setonRefreshListener(new MyListView.OnRefreshListener() {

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
		default:
			break;
		}
	}

	/**
	 * Routes taps by view id; each of the three entries starts a new activity on top of this one
	 * without finishing it.
	 */
	public void moreBtOnclick(View view) {
		switch (view.getId()) {
		case R.id.more_set_bt:
			Intent intent = new Intent(this, SetingActivity.class);
			startActivity(intent);
			break;
		case R.id.more_feedback_bt:
			Intent intent2 = new Intent(this, FeedBackActivity.class);
			startActivity(intent2);
			break;
		case R.id.more_weibo_bt:
			Intent intent3 = new Intent(this, WeiboActivity.class);
			startActivity(intent3);
			break;
		// appRecommend is assigned only by a response with result code 0. Until then a tap opens
		// nothing.
		case R.id.app_recommend_img:
			if (appRecommend != null) {
			 Intent intent4 = new Intent(Intent.ACTION_VIEW, Uri.parse(appRecommend.url));
			 startActivity(intent4);
			}
			break;

		default:
			break;
		}
	}

	private void getAppRequest() {
		getDataFromNetwork(new ApplistRequest(mSchApp.mUser.userId,
				Config.SESSION_ID), new ApplistResp(), R.string.app_dialog,
				appListListener);
	}

	ITaskListener appListListener = new ITaskListener() {

		@Override
		public void onResponse(int status, Response resp) {
			ApplistResp applistResp = (ApplistResp) resp;
			// Called first, so the pull-to-refresh state ends on every reply, failures included.
			appList.onRefreshComplete();
			if (!ErrorStatus.checkStatus(MoreActivity.this, status)) {
				cancleDialog();
				return;
			}
			// Result codes are handled as on the feedback screen: 500 shows the server text, 100
			// resets loginstatus and opens LoginActivity, and 0 fills the screen.
			if (applistResp.nResultCode == 500) {
				String msg = getResources().getString(R.string.error);
				String desString = applistResp.strDesData;
				Toast.makeText(MoreActivity.this, msg + desString,
						Toast.LENGTH_LONG).show();
				logUtil.i("用户反馈提交获取响应  -" + msg + desString);
				cancleDialog();
				return;
			}
			if (applistResp.nResultCode == 100) {
				Config.loginstatus = 0;
				Toast.makeText(MoreActivity.this, R.string.session_time_out,
						Toast.LENGTH_LONG).show();
				cancleDialog();
				Intent intent = new Intent(MoreActivity.this,
						LoginActivity.class);
				startActivity(intent);
				return;
			}
			if (applistResp.nResultCode == 0) {

				appRecommend = applistResp.appRecommend;
				// The image is fetched through ImageShow with FileUtils.IMAGE_CACHE and arrives in
				// ShowImage; on failure the banner keeps its current background.
				ImageShow.getInstance().setImageUrl(
						applistResp.appRecommend.imageurl, FileUtils.IMAGE_CACHE,
						new DownImageListener() {
							public void ShowImage(boolean isSuccess, int method,
									Bitmap bitmap) {
								if (isSuccess) {
									BitmapDrawable drable = new BitmapDrawable(
											bitmap);
									// An OutOfMemoryError while setting the bitmap is caught and
									// printed, leaving the banner unchanged.
									try {
										recommendImg
												.setBackgroundDrawable(drable);
									} catch (OutOfMemoryError e) {
										e.printStackTrace();
									}

								}
							}
						});

				// Each successful response builds a new adapter, so a refresh replaces the whole
				// list.
				appAdater = new MoreAppAdapter(applistResp.apps,
						MoreActivity.this);
				appList.setAdapter(appAdater);
			}
			// Reached for code 0 and for any code that none of the branches above matched.
			cancleDialog();
		}

	};

	/**
	 * The positive button calls mSchApp.exit() before dismissing; the negative button only
	 * dismisses.
	 */
	public void showBackDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.reminder_title))
				.setMessage(getResources().getString(R.string.sure_quit))
				.setPositiveButton(R.string.commit_bt,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mSchApp.exit();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		AlertDialog ad = builder.create();
		ad.show();
	}

	boolean isExit = false;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * The delay runs off the main thread, and the request is sent from onPostExecute back on the
	 * main thread; the String[] result is always null.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Short pause before the list is requested again.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Same request and listener as getAppRequest but without a dialog, so a refresh
			// updates the banner and list the same way the first load does.
			getDataFromNetworkWithoutDialog(new ApplistRequest(mSchApp.mUser.userId,
					Config.SESSION_ID), new ApplistResp(), appListListener);
			super.onPostExecute(result);
		}
	}
}
