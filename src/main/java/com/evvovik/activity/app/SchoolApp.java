/*
 * Process-wide application object: onCreate sets up config, logging, files, the message service,
 * the download manager, preferences and the map SDK, then exposes itself through a static getter.
 * Activities register in a shared list so exit can finish them together. Session state such as the
 * current user, schedules and marks lives in public fields. The user is persisted by
 * Java-serializing it, Base64-encoding the bytes and storing the text in preferences.
 */
package com.evvovik.activity.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.SDKInitializer;
import com.evvovik.been.MarkInfo;
import com.evvovik.been.RespObject;
import com.evvovik.been.Schedule;
import com.evvovik.been.StudentInfo;
import com.evvovik.config.Config;
import com.evvovik.exception.CustomException;
import com.evvovik.http.task.DownLoadManager;
import com.evvovik.http.task.DownloadListener;
import com.evvovik.service.MessageService;
import com.evvovik.utils.FileUtils;
import com.evvovik.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class SchoolApp extends Application {

	private CustomException mCustomException;

	public DownLoadManager dlm;
	private static SchoolApp instance;

	public SharedPreferences mPrefere = null;
	public StudentInfo mUser = null;
	public LinkedList<Activity> activityList = new LinkedList<Activity>();
	public LogUtil logUtil = LogUtil.HLog();
	public ArrayList<Schedule> schedules = null;
	public ArrayList<MarkInfo> markInfos = null;
	public Calendar mTime =  Calendar.getInstance();
	
	public String version = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Config.init(this);
		LogUtil.initAppLogger();
		// getInstance returns null until this line runs, so code reached from the three init calls
		// above would see null if it used it.
		instance = this;
		FileUtils.init();
		
		startMessageService();
		
		dlm = DownLoadManager.getInstance(this);
		
		// saveUser and getSavedUser read this field, so they depend on onCreate having run first.
		mPrefere = this.getSharedPreferences("userInfo",MODE_PRIVATE);
		
		getVersion();
		
		SDKInitializer.initialize(this);
	}

	public static SchoolApp getInstance() {
		return instance;
	}
	
	/**
	 * version stays null if no package named "com.evvovik" is installed.
	 */
	private void getVersion() {
		PackageManager packageManager = getPackageManager();  
		PackageInfo packInfo;  
		try {  
		    packInfo = packageManager.getPackageInfo("com.evvovik",0);  
		    version=packInfo.versionName;  
		} catch (PackageManager.NameNotFoundException e) {  
		    e.printStackTrace();  
		}  
	}

	/**
	 * Wraps the listener so responses for this download id reach it through a Handler bound to the
	 * calling thread's looper; call it from a thread that has a looper, such as the main thread.
	 */
	public void resetCallback(String id, DownloadListener listener) {
		dlm.setCallback(id, getListener(listener));
	}
	
	/** Delivers download responses to the wrapped listener on the main thread. */
	private class ListenerTransport implements DownloadListener {
		public DownloadListener mListener;
		private final Handler listenerHandler;

		public ListenerTransport(DownloadListener listener) {
			mListener = listener;
			listenerHandler = new Handler() {
				public void handleMessage(Message msg) {
					RespObject object = (RespObject) msg.obj;
					mListener.onResponse(object);
				}
			};
		}

		@Override
		public void onResponse(RespObject object) {
			// Message.obtain takes a message from the shared pool; the response travels in obj and
			// is cast back in handleMessage.
			Message msg = Message.obtain();
			msg.obj = object;
			listenerHandler.sendMessage(msg);
		}
	}

		private ListenerTransport getListener(DownloadListener listener) {
			return new ListenerTransport(listener);
		}
		
		private void startMessageService() {
			ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Looks at up to 60 running services and compares class names exactly, so the service
			// is started only when no returned entry matches.
			List<ActivityManager.RunningServiceInfo> ServiceList = myManager.getRunningServices(60);
			boolean isMainServiceStart = false;
			
			for (int i = 0; i < ServiceList.size(); i++) {
				if ("com.evvovik.service.MessageService".equals(ServiceList.get(i).service.getClassName())) {
					logUtil.i("SignService is running");
					isMainServiceStart = true;
				}
			}
			if (!isMainServiceStart) {
				logUtil.i("SignService start");
				Intent stintent = new Intent(this,MessageService.class);
				startService(stintent);
			}
		}
	
	
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every registered activity; each one's onDestroy in BaseActivity later calls
	 * removeActivity. Any exception thrown in the loop is swallowed, and the remaining activities
	 * are not finished.
	 */
	public void exit() {
		try {
			for (Activity activity : activityList) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {

		}
	}
	
	public void saveUser() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {

			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// A null user is replaced by an empty StudentInfo, so after saveUser mUser is never
			// null and an empty record is what gets stored.
			if (mUser == null) {
				mUser = new StudentInfo();
			}
			oos.writeObject(mUser);

			String object64 = new String(Base64.encodeBase64(baos
					.toByteArray()));
			// commit writes synchronously; its boolean result is ignored.
			mPrefere.edit().putString("user", object64)
					.commit();
		} catch (IOException e) {
			logUtil.i(e.toString());
			e.printStackTrace();
		}

	}

	public StudentInfo getSavedUser() {
		StudentInfo user = null;

		try {
			// Reverses saveUser: stored text to Base64 bytes to object. Any exception while
			// decoding or deserializing is logged and null is returned, so callers must handle
			// null.
			String object64 = mPrefere.getString("user", "");
			byte[] buff = Base64.decodeBase64(object64.getBytes());
			ByteArrayInputStream bais = new ByteArrayInputStream(buff);
			ObjectInputStream ois = new ObjectInputStream(bais);
			user = (StudentInfo) ois.readObject();
		} catch (Exception e) {
			logUtil.i(e.toString());
			e.printStackTrace();
		}

		return user;
	}
	
}
