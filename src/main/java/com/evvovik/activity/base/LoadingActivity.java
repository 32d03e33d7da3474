/*
 * Runs the splash screen and routes the user onward. If external storage is missing, it shows a
 * dialog that exits the app. Otherwise it loads the saved user, binds MessageService, and fades in
 * the logo. When the fade ends it asks the server for an upgrade. The upgrade, login and schedule
 * listeners then hand control on in that order, each ending by starting LoginActivity,
 * StartHelpActivity or MainActivity and finishing this one.
 */
package com.evvovik.activity.base;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvovik.R;
import com.evvovik.activity.MainActivity;
import com.evvovik.config.Config;
import com.evvovik.db.DBService;
import com.evvovik.http.downlaod.apk.ApkDownload;
import com.evvovik.http.downlaod.apk.DownloadListener;
import com.evvovik.http.protocol.Response;
import com.evvovik.http.protocol.request.ScheduleRequest;
import com.evvovik.http.protocol.request.UpgradeRequest;
import com.evvovik.http.protocol.request.UserLoginRequest;
import com.evvovik.http.protocol.response.ScheduleResp;
import com.evvovik.http.protocol.response.UpgradeResp;
import com.evvovik.http.protocol.response.UserLoginResp;
import com.evvovik.http.task.ITaskListener;
import com.evvovik.http.task.Task;
import com.evvovik.http.task.TaskThreadPool;
import com.evvovik.service.MessageService;
import com.evvovik.utils.BaiduLocationUtils;
import com.evvovik.utils.CommonUtils;
import com.evvovik.utils.ErrorStatus;
import com.evvovik.utils.FileUtils;

public class LoadingActivity extends BaseActivity implements View.OnClickListener{
	private ImageView loadImage;
	private BaiduLocationUtils bdUtil;
	private MessageService mService;
	/**
	 * Set only by gotoYxt on the auto-login path, before the login request is sent;
	 * scheduleListener later uses userId as the owner key for stored schedules.
	 */
	private String schoolId=null;
	private String userId=null;
	private String userPwd=null;
	/**
	 * Kept after login because scheduleListener reads the server's schedule version from it once
	 * the schedule download succeeds.
	 */
	private UserLoginResp loginResp=null;
	/**
	 * Built from the same FileUtils.APP directory that upgradVersion downloads into, so
	 * downloadComplete can install the file without being given its path.
	 */
	private String apkPath=null;
	/**
	 * Holds the result of bindService so onDestroy unbinds only a connection that was made; it
	 * stays false when the storage check fails and no bind is attempted.
	 */
	private boolean bound=false;
	private ITaskListener loginListener = new ITaskListener() {
		public void onResponse(int responseCode, Response response) {
			cancleDialog();
			loginResp = (UserLoginResp)response;
			// When checkStatus rejects the response code, the user is sent to manual login
			// instead.
			if (ErrorStatus.checkStatus(LoadingActivity.this, responseCode)) {
				if(loginResp.nResultCode!=0){
					String msg=getResources().getString(R.string.error);
					String desString=loginResp.strDesData;
					Toast.makeText(
							LoadingActivity.this,
							msg+desString, Toast.LENGTH_LONG
							).show();
					Intent intent = new Intent(LoadingActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
					logUtil.i("登录议获取响应  -"+msg+desString);
				}else if(loginResp.nResultCode==0){
					mSchApp.mUser.id=loginResp.studentInfo.id;
					mSchApp.mUser.name = loginResp.studentInfo.name;
					mSchApp.mUser.sex=loginResp.studentInfo.sex;
					mSchApp.mUser.university_id=loginResp.studentInfo.university_id;
					mSchApp.mUser.university_name = loginResp.studentInfo.university_name;
					mSchApp.mUser.college_id=loginResp.studentInfo.college_id;
					mSchApp.mUser.college_name = loginResp.studentInfo.college_name;
					mSchApp.mUser.major_id=loginResp.studentInfo.major_id;
					mSchApp.mUser.major_name = loginResp.studentInfo.major_name;
					mSchApp.mUser.enter_year=loginResp.studentInfo.enter_year;
					mSchApp.mUser.className=loginResp.studentInfo.className;
					
					Config.SESSION_ID=loginResp.sid;
					Config.loginstatus=1;
					logUtil.i("课程表旧版本"+mSchApp.mUser.schedule_ver+"新版本："+loginResp.studentInfo.schedule_ver);
					// Schedules are downloaded only when the saved version is null or differs from
					// the server's. For example, saved null or "3" against server "4" triggers a
					// download, while "4" against "4" goes straight to MainActivity.
					if((mSchApp.mUser.schedule_ver==null)||(!(mSchApp.mUser.schedule_ver.equals(loginResp.studentInfo.schedule_ver)))){
						getDataFromNetwork(new ScheduleRequest(
								mSchApp.mUser.userId,Config.SESSION_ID),
								new ScheduleResp(), R.string.schedule_dialog,scheduleListener);
					}else {
						Intent intent = new Intent(LoadingActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}else{
				startActivity(new Intent(LoadingActivity.this,LoginActivity.class));
				finish();
			}
		}
	};
    private ITaskListener scheduleListener = new ITaskListener() {
		public void onResponse(int responseCode, Response response) {
			ScheduleResp schResp = (ScheduleResp)response;
			if(ErrorStatus.checkStatus(LoadingActivity.this, responseCode)){
				// Any result other than 0 or 100 still continues to MainActivity after a toast, so
				// a schedule error never blocks entry.
				if(schResp.nResultCode!=0&&schResp.nResultCode!=100){
					String msg=getResources().getString(R.string.error);
					String desString=schResp.strDesData;
					Toast.makeText(
							LoadingActivity.this,
							msg+desString, Toast.LENGTH_LONG
							).show();
					logUtil.i("课程表获取响应  -"+msg+desString);
					cancleDialog();
					startActivity(new Intent(LoadingActivity.this,MainActivity.class));
					finish();
				}else if(schResp.nResultCode==100){
					Config.loginstatus=0;
					Toast.makeText(
							LoadingActivity.this,
							R.string.session_time_out, Toast.LENGTH_LONG
							).show();
					cancleDialog();
					Intent intent = new Intent(LoadingActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}else{
					if(schResp.nResultCode==0){
						// The new version is saved only after a successful download, so after a
						// failure the old version stays stored and the next launch compares and
						// downloads again.
						mSchApp.mUser.schedule_ver=loginResp.studentInfo.schedule_ver;
						mSchApp.saveUser();
						mSchApp.schedules = schResp.schedules;
						DBService dbService = new DBService(LoadingActivity.this);
						// Old schedules are replaced and alerts re-initialised only when the list
						// is non-empty; an empty or null list leaves stored rows untouched.
						if (mSchApp.schedules != null && mSchApp.schedules.size() != 0) {
							dbService.deleteOldSchedule(mSchApp.schedules,userId);
							dbService.saveSchedule(mSchApp.schedules,userId);
							mService.initAlert();
						}
						// the help screen is shown only on the first start
						String isStartHelp = mSchApp.mPrefere.getString("isStartHelp", null);
						// Any non-null value of the flag counts as already shown; the flag is
						// written before the help screen opens.
						if(isStartHelp==null){
							mSchApp.mPrefere.edit().putString("isStartHelp", "1").commit();
							Intent intent = new Intent(LoadingActivity.this,StartHelpActivity.class);
							startActivity(intent);
							finish();
							cancleDialog();
							return;
						}
						Intent intent = new Intent(LoadingActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
					}
					cancleDialog();
				}
			}else{
				cancleDialog();
				mSchApp.saveUser();
				String isStartHelp = mSchApp.mPrefere.getString("isStartHelp", null);
				if(isStartHelp==null){
					mSchApp.mPrefere.edit().putString("isStartHelp", "1").commit();
					Intent intent = new Intent(LoadingActivity.this,StartHelpActivity.class);
					startActivity(intent);
					finish();
				}else{
					Intent intent = new Intent(LoadingActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	};
	
	/**
	 * mService is set when the bind completes and cleared on disconnect; scheduleListener calls
	 * initAlert on it after saving schedules.
	 */
	ServiceConnection connection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((MessageService.MyBinder)service).getService();
			logUtil.d("connect service");
		}
	};
	
	ITaskListener upgradeListener = new ITaskListener() {
		public void onResponse(int responseCode, Response response) {
			UpgradeResp upgradeResp = (UpgradeResp) response;
			// Toasts and dialogs here use the last entry of activityList rather than this
			// activity.
			if(ErrorStatus.checkStatus(mSchApp.activityList.getLast(), responseCode)){
				String downloadUrl = null;
				String message = null;
				// Result 500 shows the server's description and then continues as if no upgrade
				// were needed.
				if(upgradeResp.nResultCode==500){
					String msg=getResources().getString(R.string.error);
					String desString=upgradeResp.strDesData;
					Toast.makeText(
							mSchApp.activityList.getLast(),
							msg+desString, Toast.LENGTH_LONG
							).show();
					gotoYxt();
				}else{
					// 0 means no upgrade, 1 offers an optional one, and 2 requires one; any other
					// code falls through to gotoYxt.
					switch (upgradeResp.nResultCode) {
					case 0:
						gotoYxt();
						break;
					case 1:
						downloadUrl = upgradeResp.upgradeInfo.url;
						message = upgradeResp.upgradeInfo.des;
						// apkPath must be set before the dialog, because the download listener
						// reads it when the download completes.
						apkPath=FileUtils.APP+FileUtils.getName(downloadUrl);
						downloadTip(message, downloadUrl);
						break;
					case 2:
						downloadUrl = upgradeResp.upgradeInfo.url;
						message = upgradeResp.upgradeInfo.des;
						apkPath=FileUtils.APP+FileUtils.getName(downloadUrl);
						forcedDownloadTip(message, downloadUrl);
						break;
					default:
						gotoYxt();
					}
				}
			
			}else{
				gotoYxt();
			}
		}
	};
	   /**
	    * Completion installs the file at apkPath, and failure only shows a toast, leaving the
	    * current dialog flow where it is.
	    */
	   DownloadListener downlaodListener=new DownloadListener() {
		    
		    @Override
		    public void downloadFaild() {
			Toast.makeText(mSchApp.activityList.getLast(), R.string.down_file, Toast.LENGTH_LONG).show();
		    }
		    
		    @Override
		    public void downloadComplete() {
			CommonUtils.Install(mSchApp.activityList.getLast(), apkPath);
		    }
		};
		
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.loading);
    	// Nothing else is started when storage is missing; the dialog's only button exits the app.
    	if(!CommonUtils.checkSDcard()){
    		sdCardDialog();
    	}else{
    		initDate();
        	// Bound with BIND_AUTO_CREATE so the service is created if it is not already running.
        	bound=bindService(new Intent(LoadingActivity.this, MessageService.class), connection, BIND_AUTO_CREATE);
        	initView();
    	}
    }
    
    private void initDate(){
    	// On first run there is no saved user, so one is saved first; getSavedUser then always
    	// returns an object for the lines below.
    	if(mSchApp.getSavedUser()==null){
    		mSchApp.saveUser();
    	}
 		mSchApp.mUser=mSchApp.getSavedUser();
 		Log.e("err", ""+mSchApp.mUser);
 		// Alert sound and vibration settings are copied into Config once at startup from the saved
 		// user.
 		Config.ALART_SOUND=mSchApp.mUser.alert_sound;
 		Config.ALART_VIBRATE=mSchApp.mUser.alert_vibrate;
 		bdUtil = new BaiduLocationUtils(LoadingActivity.this);
 			bdUtil.startLocation();
 	  		
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bound){
			unbindService(connection);
		}
	}
    @Override
    public void initView() {
    	loadImage = (ImageView) findViewById(R.id.loadingView);
    	// Fades from 10% to full opacity over 2000 ms; the upgrade check starts only when this
    	// animation ends.
    	AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
    	loadImage.setAnimation(alphaAnimation);
    	alphaAnimation.setDuration(2000);
    	loadImage.startAnimation(alphaAnimation);
    	alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				upgradeRequest();
			}
		});
    }
   
  
	
	
	/**
	 * Starts location in the background and returns no result.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			bdUtil = new BaiduLocationUtils(LoadingActivity.this);
			bdUtil.startLocation();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {}
		
	}

	/**
	 * Continues after the upgrade check. With auto-login it sets the server URL for the saved
	 * school and logs in again with the saved credentials. Without it, the first launch opens the
	 * help screen and later launches open manual login.
	 */
	private void gotoYxt(){
		if(mSchApp.mUser.isAutologin){
			logUtil.i("自动登录");
			schoolId=mSchApp.mUser.schoolId;
			userId=mSchApp.mUser.userId;
			userPwd=mSchApp.mUser.userPwd;
			// Must run before the login request is built, so the request goes to the chosen
			// school's server.
			Config.initUrl(schoolId);
			getDataFromNetwork(new UserLoginRequest(
					schoolId, userId, userPwd), new UserLoginResp(),R.string.login_dialog,loginListener);
		}else{
			String isStartHelp = mSchApp.mPrefere.getString("isStartHelp", null);
			if(isStartHelp==null){
				mSchApp.mPrefere.edit().putString("isStartHelp", "1").commit();
				Intent intent = new Intent(LoadingActivity.this,StartHelpActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(LoadingActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
	/**
	 * Not cancelable, so the user can only confirm, which exits the app.
	 */
	private void sdCardDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.warm_hint);
		String msg = getResources().getString(R.string.insert_sdcard_tip);
		builder.setMessage(msg).setCancelable(false).setPositiveButton(
				R.string.commit_bt, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mSchApp.exit();
					}
				});
		builder.create().show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	/**
	 * Sends the installed version number through the shared task pool. Unlike the login and
	 * schedule requests, it passes no dialog text, and upgradeListener receives the reply.
	 */
	public void upgradeRequest(){
		
		UpgradeRequest upgradeReq = new UpgradeRequest(mSchApp.version);
		Task mTask = new Task(upgradeReq, new UpgradeResp(), upgradeListener,
				this);
		TaskThreadPool.getInstance().addTask(mTask);
	}
	
	/**
	 * Offers only download or exit, so the app cannot be entered without upgrading.
	 */
	private void forcedDownloadTip(String message, final String url) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mSchApp.activityList.getLast());
		builder.setTitle("温馨提示,发现新版本");
		builder.setMessage(message).setCancelable(false).setPositiveButton(
				R.string.commit_bt, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						upgradVersion(url, FileUtils.APP);
					}
				});
		builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mSchApp.exit();
			}
		});
		builder.create().show();
	}
	/**
	 * Cancelling skips the upgrade and continues with gotoYxt.
	 */
	private void downloadTip(String message, final String url) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mSchApp.activityList.getLast());
		builder.setTitle("温馨提示,发现新版本");
		builder.setMessage(message).setCancelable(false).setPositiveButton(
				R.string.commit_bt, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						upgradVersion(url, FileUtils.APP);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						gotoYxt();
					}
				});
		builder.create().show();
	}
	public void upgradVersion(String url, String downloadPath) {
		
		// FileUtils.init runs before the download is created, which writes into the directory
		// given by downloadPath.
		FileUtils.init();
		ApkDownload apkDownload = new ApkDownload(url, downloadPath,mSchApp.activityList.getLast(),
				downlaodListener);
		apkDownload.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn;
		// The back key is consumed, returning true so the default handling never runs; the app
		// closes only after the user confirms in exitApp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			rtn = true;
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}
	
	/**
	 * Confirming exits the whole app through mSchApp.exit, and cancelling just closes the dialog
	 * and stays on this screen.
	 */
	private void exitApp() {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(R.string.warm_hint);
						String msg = getResources().getString(R.string.sure_quit);
						builder.setMessage(msg).setCancelable(false).setPositiveButton(
								R.string.commit_bt, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										mSchApp.exit();
									}
								}).setNegativeButton(
										R.string.cancel, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
						builder.create().show();
	}
   
}
