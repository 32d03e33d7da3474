/*
 * Handles sign-in: the form is prefilled from the saved user, the login button sends a
 * UserLoginRequest, and loginListener copies the returned student info into mSchApp.mUser, saves
 * it and stores the session id. When the saved schedule version differs from the server's, a
 * ScheduleRequest follows. scheduleListener then writes the schedules to memory and the database
 * and asks the bound MessageService to set up course alarms before opening MainActivity. The
 * service is bound in onCreate and unbound in onDestroy.
 */
package com.evvovik.activity.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evvovik.R;
import com.evvovik.activity.MainActivity;
import com.evvovik.config.Config;
import com.evvovik.db.DBService;
import com.evvovik.http.protocol.Response;
import com.evvovik.http.protocol.request.ScheduleRequest;
import com.evvovik.http.protocol.request.UserLoginRequest;
import com.evvovik.http.protocol.response.ScheduleResp;
import com.evvovik.http.protocol.response.UserLoginResp;
import com.evvovik.http.task.ITaskListener;
import com.evvovik.service.MessageService;
import com.evvovik.utils.ErrorStatus;
import com.evvovik.utils.FileUtils;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText SchoolIdE = null; // 学校标识
	private EditText userIdE = null; // 学号输入框EditText
	private EditText userPwdE = null; // 密码输入框EditText
	private Button autoLoginBt = null; // 自动登录
	private Button LoginBt = null; // 登录
	private View autoLayout = null; // 自动登录和文字
	private boolean autologin = false; // 自动登录标志
	private String schoolId = null; // 学校标识内容
	private String userId = null; // id内容
	private String userPwd = null; // 密码内容
	/**
	 * Kept after login because scheduleListener reads the new schedule_ver from it, so a schedule
	 * reply is only handled after loginListener has set this field.
	 */
	private UserLoginResp loginResp = null;
	private boolean isFromMain;
	/**
	 * Assigned in onServiceConnected and cleared in onServiceDisconnected; it stays null until the
	 * bind started in onCreate completes.
	 */
	private MessageService mService; // 闹钟服务
	private ITaskListener loginListener = new ITaskListener() {
		@Override
		public void onResponse(int action, Response resp) {
			// The progress dialog is dismissed first so it closes on every outcome, including a
			// rejected status or an unhandled result code, both of which leave the user on this
			// screen.
			cancleDialog();
			loginResp = (UserLoginResp) resp;
			if (ErrorStatus.checkStatus(LoginActivity.this, action)) {
				// Result code 500 is a server-side error: its description is appended to the
				// localized error text in a long toast, and nothing is saved.
				if (loginResp.nResultCode == 500) {
					String msg = getResources().getString(R.string.error);
					String desString = loginResp.strDesData;
					Toast.makeText(LoginActivity.this,
							(msg + desString), Toast.LENGTH_LONG).show();
					logUtil.i("登录议获取响应  -" + msg + desString);
				} else if (loginResp.nResultCode == 0) {
					// Result code 0 is success: the server's student record overwrites the
					// in-memory user field by field.
					mSchApp.mUser.id = loginResp.studentInfo.id;
					mSchApp.mUser.name = loginResp.studentInfo.name;
					mSchApp.mUser.sex = loginResp.studentInfo.sex;
					mSchApp.mUser.university_id = loginResp.studentInfo.university_id;
					mSchApp.mUser.university_name = loginResp.studentInfo.university_name;
					mSchApp.mUser.college_id = loginResp.studentInfo.college_id;
					mSchApp.mUser.college_name = loginResp.studentInfo.college_name;
					mSchApp.mUser.major_id = loginResp.studentInfo.major_id;
					mSchApp.mUser.major_name = loginResp.studentInfo.major_name;
					mSchApp.mUser.enter_year = loginResp.studentInfo.enter_year;
					mSchApp.mUser.className = loginResp.studentInfo.className;
					// The credentials and autologin choice come from this screen, not from the
					// reply, so the saved user can prefill the form next time.
					mSchApp.mUser.schoolId = schoolId;
					mSchApp.mUser.userId = userId;
					mSchApp.mUser.userPwd = userPwd;
					mSchApp.mUser.isAutologin = autologin;
					mSchApp.saveUser();
					// 保存session
					Config.SESSION_ID = loginResp.sid;

					Config.loginstatus = 1;

					logUtil.i("课程表旧版本" + mSchApp.mUser.schedule_ver + "新版本："
							+ loginResp.studentInfo.schedule_ver);
					// An unchanged schedule version skips the download, and a null saved version,
					// as on first login, always forces it. Example: saved "3" and server "3" go
					// straight to MainActivity; saved "3" and server "4" fetch the schedule.
					if (mSchApp.mUser.schedule_ver != null
							&& mSchApp.mUser.schedule_ver
									.equals(loginResp.studentInfo.schedule_ver)) {
						// 直接去主界面
						Intent mainIntent = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(mainIntent);
						finish();
					} else {
						// 获取课程表请求
						getDataFromNetwork(
								new ScheduleRequest(mSchApp.mUser.userId,
										Config.SESSION_ID), new ScheduleResp(),
								R.string.schedule_dialog, scheduleListener);
					}
				}
			}
		}
	};
	ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((MessageService.MyBinder) service).getService();
			// 返回一个MessageService对象
			logUtil.d("connect service");
		}
	};
	private ITaskListener scheduleListener = new ITaskListener() {
		@Override
		public void onResponse(int action, Response resp) {
			ScheduleResp scheduleResp = (ScheduleResp) resp;
			// When ErrorStatus.checkStatus rejects the action, the login has already succeeded, so
			// the user still reaches MainActivity with the previously stored schedule.
			if (!ErrorStatus.checkStatus(LoginActivity.this, action)) {
				cancleDialog();
				// 直接去主界面
				Intent mainIntent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(mainIntent);
				finish();
			} else {
				if (scheduleResp.nResultCode == 500) {
					String msg = getResources().getString(R.string.error);
					String desString = scheduleResp.strDesData;
					Toast.makeText(LoginActivity.this,
							(msg + desString), Toast.LENGTH_LONG).show();
					logUtil.i("课程表获取响应  -" + msg + desString);
					cancleDialog();
				} else if (scheduleResp.nResultCode == 100) {
					// Result code 100 marks an expired session: login status is reset and a fresh
					// LoginActivity replaces this one.
					Config.loginstatus = 0;
					Toast.makeText(LoginActivity.this, R.string.session_time_out,
							Toast.LENGTH_LONG).show();
					// 跳到登录界面
					cancleDialog();
					Intent intent = new Intent(LoginActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					if (scheduleResp.nResultCode == 0) {
						// The version is saved only once the schedule for it has arrived, so a
						// failed download is retried on the next login.
						mSchApp.mUser.schedule_ver = loginResp.studentInfo.schedule_ver;
						mSchApp.saveUser();
						mSchApp.schedules = scheduleResp.schedules; // 获取到课程表后保存内存
						DBService dbService = new DBService(LoginActivity.this);
						if (mSchApp.schedules != null
								&& mSchApp.schedules.size() != 0) {
							// Old rows for this user are deleted before the new ones are written;
							// an empty or null list leaves the database and alarms untouched.
							dbService.deleteOldSchedule(mSchApp.schedules, userId); // 删除原有的
							dbService.saveSchedule(mSchApp.schedules, userId); // 保存
							mService.initAlert(); // 初始化课程表闹钟
						}
						// 直接去主界面
						Intent mainIntent = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(mainIntent);
						finish();

					}
					cancleDialog();
				}
			}

		}
	};

	/**
	 * Binds MessageService with BIND_AUTO_CREATE so it is created if not already running, then
	 * builds the form and initialises FileUtils.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// 启动服务
		bindService(new Intent(this, MessageService.class), connection, BIND_AUTO_CREATE);

		initView();
		FileUtils.init();
		isFromMain = getIntent().getBooleanExtra("fromMain", false);

	}

	@SuppressLint("NewApi")
	@Override
	public void initView() {
		SchoolIdE = (EditText) findViewById(R.id.login_school_id);
		userIdE = (EditText) findViewById(R.id.login_edit_id);
		userPwdE = (EditText) findViewById(R.id.login_edit_pwd);
		LoginBt = (Button) findViewById(R.id.login_bt);
		autoLoginBt = (Button) findViewById(R.id.auto_login_bt);
		autoLayout = findViewById(R.id.login_auto_layout);

		LoginBt.setOnClickListener(this);
		autoLoginBt.setOnClickListener(this);
		autoLayout.setOnClickListener(this);

		// Loads the stored user into the application object, so the form and loginListener work on
		// the same instance.
		mSchApp.mUser = mSchApp.getSavedUser();
		autologin = mSchApp.mUser.isAutologin;
		schoolId = mSchApp.mUser.schoolId;
		userId = mSchApp.mUser.userId;
		userPwd = mSchApp.mUser.userPwd;
		if (userId != null) {
			SchoolIdE.setText(schoolId);
			userIdE.setText(userId);// 赋值学号
		}
		// There are three cases for the toggle. A saved autologin refills the password and shows
		// the toggle on. No saved user id, as on first launch, defaults it on. A saved user who
		// turned it off sees it off and must type the password.
		if (mSchApp.mUser.isAutologin) { // 如果是true 表示此前以前是自动登录,把密码设置进去
			logUtil.i("自动登录");
			userPwdE.setText(userPwd);
			autoLoginBt.setBackgroundResource(R.drawable.input_on);
		} else if (mSchApp.mUser.userId == null) {
			autoLoginBt.setBackgroundResource(R.drawable.input_on);
			autologin = true;
		} else {
			autoLoginBt.setBackgroundResource(R.drawable.input_off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_bt:
			schoolId = SchoolIdE.getText().toString();
			userId = userIdE.getText().toString();
			userPwd = userPwdE.getText().toString();
			// The base URL is set from the school id before the fields are checked, so it follows
			// the typed school even when no request is sent.
			Config.initUrl(schoolId);
			// Only space characters are stripped before the emptiness check, so "   " is rejected
			// as empty.
			if (userId.replaceAll(" ", "").equals("")) {
				showToast(getResources().getString(R.string.username_not_empty));
			} else if (userPwd.replaceAll(" ", "").equals("")) {
				showToast(getResources().getString(R.string.userpwd_not_empty));
			} else {
				getDataFromNetwork(new UserLoginRequest(schoolId, userId,
						userPwd), new UserLoginResp(), R.string.login_dialog,
						loginListener);

			}
			break;
		// The button and its surrounding layout both flip the same flag and button image; nothing
		// is saved until a login succeeds.
		case R.id.auto_login_bt:
		case R.id.login_auto_layout:
			if (autologin) {
				autoLoginBt.setBackgroundResource(R.drawable.input_off);
				autologin = false;
			} else {
				autoLoginBt.setBackgroundResource(R.drawable.input_on);
				autologin = true;
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs two presses within two seconds to exit. The first press sets isExit and
		// schedules mHandler to clear it after 2000 ms. The second press finishes the activity and
		// calls mSchApp.exit().
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				finish();
				mSchApp.exit();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the back key, so the default handling does not close the
		// activity.
		return true;

	}

	/**
	 * Shows a non-cancelable confirmation dialog whose positive button exits the application and
	 * whose negative button only dismisses it.
	 */
	private void exitApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.warm_hint);
		builder.setMessage(getResources().getString(R.string.sure_quit))
				.setCancelable(false)
				.setPositiveButton(R.string.commit_bt,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								mSchApp.exit();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	boolean isExit = false;

	/**
	 * Any message clears isExit, which ends the two-second window for the second back press.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	// 销毁服务
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(connection);
	}

}
