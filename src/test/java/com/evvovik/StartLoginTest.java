/*
 * Runs the app from its loading screen under Robolectric through the upgrade check, first-run
 * help, login, auto-login and the main menu. Each test starts from a fresh Host.setUp; start()
 * creates LoadingActivity and advances the main looper three seconds so its delayed work runs.
 * Screen changes are followed by polling Host for the next started intent, kept in started so
 * helpers can open it, while upgrade choices are made through the latest AlertDialog. Saved user,
 * timetable and alarm count are then read back to confirm what login stored.
 */
package com.evvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ProgressBar;

import com.evvovik.activity.MainActivity;
import com.evvovik.activity.NearbyStudentActivity;
import com.evvovik.activity.SeachInfoActivity;
import com.evvovik.activity.StudyActivity;
import com.evvovik.activity.app.SchoolApp;
import com.evvovik.activity.base.LoadingActivity;
import com.evvovik.activity.base.LoginActivity;
import com.evvovik.activity.base.StartHelpActivity;
import com.evvovik.activity.more.MoreActivity;
import com.evvovik.activity.notice.NoticeActivity;
import com.evvovik.activity.notice.NotifyActivity;
import com.evvovik.activity.schedule.ScheduleActivity;
import com.evvovik.been.StudentInfo;
import com.evvovik.config.Config;
import com.evvovik.db.DBService;
import com.evvovik.http.downlaod.apk.ApkDownload;
import com.evvovik.utils.CommonUtils;
import com.evvovik.utils.ErrorStatus;
import com.evvovik.utils.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start and upgrade, first-run help, login, auto-login, main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
	private SchoolApp app;
	/**
	 * Last intent taken by next(); loginScreen reads it after comparing.
	 */
	private Intent started;

	@Before
	public void setUp() throws Exception {
		app = (SchoolApp) Host.setUp();
	}

	private Activity start() {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Three seconds of main-looper time let the loading screen's delayed steps run before
		// anything is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return loading;
	}

	private Intent next() {
		Host.waitFor(() -> (started = Host.nextStarted()) != null);
		return started;
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private AlertDialog upgradeDialog() {
		// The check runs off the main thread, so the dialog is polled for.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示,发现新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("1. 课程表支持上课提醒\n2. 新增附近同学\n3. 修复已知问题", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Page 2 of the help gallery carries the button that leaves the help screen.
	 */
	private Intent helpButton(Activity help) {
		Gallery gallery = (Gallery) help.findViewById(R.id.start_help_gallery);
		gallery.getAdapter().getView(2, null, gallery).findViewById(R.id.help_bt).performClick();
		return next();
	}

	/** Starts the app and follows it to the login screen (through the help screen on a first launch). */
	private LoginActivity loginScreen() throws Exception {
		start();
		// On a first launch the help screen comes before login; later launches go straight there.
		if (screen(next()).equals(StartHelpActivity.class.getName())) {
			helpButton(Host.open(started));
		}
		return (LoginActivity) Host.open(started);
	}

	/** Types demo / userId / password, toggles auto-login when asked, logs in. */
	private LoginActivity login(String userId, String password, boolean toggleAuto) throws Exception {
		LoginActivity login = loginScreen();
		type(login, R.id.login_school_id, "demo");
		type(login, R.id.login_edit_id, userId);
		type(login, R.id.login_edit_pwd, password);
		if (toggleAuto) {
			login.findViewById(R.id.auto_login_bt).performClick();
		}
		login.findViewById(R.id.login_bt).performClick();
		return login;
	}

	private int alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
	}

	@Test
	public void startGoesOnAndShowsHelpOnlyOnce() throws Exception {
		start();
		assertEquals(StartHelpActivity.class.getName(), screen(next()));
		// Recorded once help has been shown, which is what stops it appearing a second time.
		assertEquals("1", app.mPrefere.getString("isStartHelp", null));
		Activity help = Host.open(started);
		assertEquals(LoginActivity.class.getName(), screen(helpButton(help)));
		Gallery gallery = (Gallery) help.findViewById(R.id.start_help_gallery);
		// Building page 3 must not start anything.
		gallery.getAdapter().getView(3, null, gallery);
		assertNull(Host.nextStarted());

		start();
		assertEquals(LoginActivity.class.getName(), screen(next()));
	}

	@Test
	public void startGoesOnWhenUpgradeCheckOrAutoLoginFails() throws Exception {
		// Sets http.proxyPort to 1 so the upgrade check fails; starting must still go on to the
		// help screen.
		System.setProperty("http.proxyPort", "1");
		start();
		assertEquals(StartHelpActivity.class.getName(), screen(next()));

		Host.setUp();
		// A version that is not a number must not stop the start either.
		app.version = "x";
		start();
		assertEquals(LoginActivity.class.getName(), screen(next()));

		app.version = "1.0";
		// Without the toggle, auto-login stays on, so the next start tries it.
		login("2012001", "123456", false);
		assertEquals(MainActivity.class.getName(), screen(next()));
		System.setProperty("http.proxyPort", "1");
		// Failed auto-login falls back to the login screen rather than stalling.
		start();
		assertEquals(LoginActivity.class.getName(), screen(next()));
	}

	@Test
	public void olderVersionDownloadsAndInstallsApk() throws Exception {
		// Older than the server's version, so an upgrade is offered.
		app.version = "0.9";
		start();
		click(upgradeDialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar progress = (ProgressBar) download.findViewById(R.id.progress);

		Intent install = next();
		// The package is moved from the download temp folder to the app folder, keeping its name,
		// and installed from there.
		String apk = FileUtils.APP + "evvovik-1.0.apk";
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk, install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(8192, new File(apk).length());
		assertFalse(new File(FileUtils.DOWNLOAD_TEMP_PATH + "evvovik-1.0.apk").exists());
		// Progress ends at the full 8192 bytes and the dialog closes.
		assertEquals(8192, progress.getMax());
		assertEquals(8192, progress.getProgress());
		assertTrue(shadowOf(download).hasBeenDismissed());
		// Waits until no thread is still running download code, so it cannot spill into the next
		// test.
		Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(f -> f.getClassName().startsWith(ApkDownload.class.getName()))));
	}

	@Test
	public void upgradeCodes_optionalMayBeCancelled_forcedOffersOnlyConfirmOrExit() throws Exception {
		app.version = "0.9";
		start();
		AlertDialog optional = upgradeDialog();
		assertEquals("取消", optional.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(optional, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(StartHelpActivity.class.getName(), screen(next()));

		// A much older version makes the upgrade forced: the dialog offers only confirm and exit.
		app.version = "0.4";
		Activity loading = start();
		// The earlier dialog is still the latest until the new check answers.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != optional);
		AlertDialog forced = upgradeDialog();
		assertEquals("确定", forced.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("退出", forced.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(forced, AlertDialog.BUTTON_NEGATIVE);
		// Exit finishes the loading screen and starts nothing.
		assertTrue(loading.isFinishing());
		assertNull(Host.nextStarted());
	}

	@Test
	public void noSdCardWarnsAndExits() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity loading = start();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有检测到SD卡，请插入SD卡后再使用。", shadowOf(warning).getMessage().toString());
		click(warning, AlertDialog.BUTTON_POSITIVE);
		assertTrue(loading.isFinishing());
		assertNull(Host.nextStarted());
	}

	@Test
	public void loginRefusesEmptyAndWrong_savesUserTimetableAndReminders_fetchesTimetableOnlyWhenNew() throws Exception {
		LoginActivity empty = login("", "123456", false);
		assertEquals("学号不能为空", ShadowToast.getTextOfLatestToast());
		type(empty, R.id.login_edit_id, "2012001");
		// A password of one space counts as empty.
		type(empty, R.id.login_edit_pwd, " ");
		empty.findViewById(R.id.login_bt).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// Neither refusal opened a progress dialog.
		assertNull(empty.mPdDialog);

		login("2012001", "654321", false);
		Host.waitFor(() -> "出错了：学号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Host.nextStarted());

		// Alarms may already exist, so only the nine added by this login are counted.
		int alarmsBefore = alarms();
		login("2012001", "123456", true);
		assertEquals(MainActivity.class.getName(), screen(next()));
		StudentInfo user = app.getSavedUser();
		assertEquals("2012001", user.userId);
		assertEquals("123456", user.userPwd);
		// Toggling turned auto-login off, which shows it starts on.
		assertFalse(user.isAutologin);
		// The timetable version from the server is saved with the user.
		assertEquals("3", user.schedule_ver);
		assertEquals(9, new DBService(app).findSchedule("2012001").size());
		assertEquals(alarmsBefore + 9, alarms());

		// A new login screen is filled in with the saved school.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("demo", ((EditText) again.findViewById(R.id.login_school_id)).getText().toString());

		// Same user and timetable version as saved: login must not fetch the timetable again, so
		// it stays null.
		app.schedules = null;
		login("2012001", "123456", false);
		assertEquals(MainActivity.class.getName(), screen(next()));
		assertNull(app.schedules);
	}

	@Test
	public void autoLoginAtStartSkipsLoginScreen_fetchesTimetableWhenNew() throws Exception {
		login("2012001", "123456", false);
		assertEquals(MainActivity.class.getName(), screen(next()));
		assertTrue(app.getSavedUser().isAutologin);
		String sid = Config.SESSION_ID;

		start();
		assertEquals(MainActivity.class.getName(), screen(next()));
		// Auto-login at start opens a new session.
		assertNotEquals(sid, Config.SESSION_ID);

		// An older saved version with the timetable deleted makes auto-login fetch it again.
		app.mUser.schedule_ver = "2";
		app.saveUser();
		new DBService(app).deleteOldSchedule(null, "2012001");
		start();
		assertEquals(MainActivity.class.getName(), screen(next()));
		assertEquals("3", app.getSavedUser().schedule_ver);
		assertEquals(9, new DBService(app).findSchedule("2012001").size());

		// With auto-login saved, the help screen's button leads to the main menu instead of login.
		Activity help = Robolectric.buildActivity(StartHelpActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), screen(helpButton(help)));
	}

	@Test
	public void mainMenuOpensEachScreen_backTwiceExits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Buttons and the screens they start are matched by index.
		int[] buttons = { R.id.schedule_btn, R.id.nearby_mate_bt, R.id.teachers_bt, R.id.notice_bt,
				R.id.notification_bt, R.id.info_query_bt, R.id.more_bt, R.id.bt_denglu };
		Class<?>[] screens = { ScheduleActivity.class, NearbyStudentActivity.class, StudyActivity.class,
				NoticeActivity.class, NotifyActivity.class, SeachInfoActivity.class, MoreActivity.class,
				LoginActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), screen(Host.nextStarted()));
		}

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		// The first back only warns, and the second within the allowed time finishes.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void errorStatuses() {
		assertTrue(ErrorStatus.checkStatus(app, 200));
		// Each failing status shows its own message; 404 shares the network-failure text.
		int[] statuses = { 4097, 4098, 4099, 404 };
		String[] messages = { "网络连接失败，请检查网络设置", "数据解析失败", "数据编码失败", "网络连接失败，请检查网络设置" };
		for (int i = 0; i < statuses.length; i++) {
			assertFalse(ErrorStatus.checkStatus(app, statuses[i]));
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void timeConversions() {
		// Hours and minutes to a count of minutes: 8 * 60 + 30 = 510.
		assertEquals(510, CommonUtils.stringDeteTomm("0830"));
		assertEquals(1439, CommonUtils.stringDeteTomm("2359"));
		assertEquals("08:30", CommonUtils.stringToTime("0830"));
	}
}
