/*
 * Robolectric tests of the study screen against the school server's data. Each test logs in as
 * user 2012001 of school demo, opens StudyActivity, waits for its subject list, and then drives
 * rows by clicking views found by tag. The tests check list rows, the per-user download records,
 * the files written under FileUtils.AUDIO and the intents that are started. A tag is a courseware
 * or subject id, "@" and a number: the tests click @3 to start a download, @5 to pause, @4 to
 * continue and @6 to open, and they read progress text from @1. Some tests point http.proxyPort
 * elsewhere so that downloads fail or hang.
 */
package com.evvovik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvovik.activity.MainActivity;
import com.evvovik.activity.StudyActivity;
import com.evvovik.activity.app.SchoolApp;
import com.evvovik.activity.base.LoginActivity;
import com.evvovik.utils.DBUtils;
import com.evvovik.utils.FileUtils;
import com.evvovik.view.AlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Coursewares: subjects, download with progress, pause and resume, records, Wi-Fi question. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {
	private SchoolApp app;

	@Before
	public void setUp() throws Exception {
		app = (SchoolApp) Host.setUp();
		if (app.getSavedUser() == null) {
			app.saveUser();
		}
		// Logs in through the login screen with school demo, user 2012001 and password 123456,
		// then expects MainActivity to be the next activity started, so every test begins signed
		// in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_school_id)).setText("demo");
		((EditText) login.findViewById(R.id.login_edit_id)).setText("2012001");
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("123456");
		login.findViewById(R.id.login_bt).performClick();
		Host.waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/**
	 * The subjects show up after setup has returned, so this waits for at least one child row;
	 * otherwise a test could inspect an empty list.
	 */
	private StudyActivity open() {
		StudyActivity screen = Robolectric.buildActivity(StudyActivity.class).setup().get();
		Host.waitFor(() -> screen.studyList.getChildCount() > 0);
		return screen;
	}

	/**
	 * findViewWithTag searches only the rows the list has built, so this gives null for a
	 * courseware whose row is not there yet, such as 103@3 before 801@2 has been clicked.
	 */
	private static View tag(StudyActivity screen, String tag) {
		return screen.studyList.findViewWithTag(tag);
	}

	/**
	 * A missing view counts as not shown, the same as one that exists but is hidden.
	 */
	private static boolean shown(StudyActivity screen, String tag) {
		View v = tag(screen, tag);
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Status of the download record kept for user 2012001 under that file name. The tests expect 1
	 * right after a start, 3 after a pause, 4 after a failure and 5 once the file is complete.
	 */
	private int recorded(String name) {
		return DBUtils.getAudioInDB(app, "2012001", name).status;
	}

	/**
	 * Runs one main-looper task per round instead of draining the queue, so a state that passes
	 * quickly, such as a progress of 1% to 99%, can be caught before the download ends. When the
	 * looper is idle it sleeps 5 ms so the download thread can post more work. The test fails
	 * after 15 s.
	 */
	private static void stepUntil(BooleanSupplier condition) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (main.isIdle()) {
				Thread.sleep(5);
			} else {
				main.runOneTask();
			}
		}
	}

	/**
	 * Expected contents come from /schoolserver/files/, the same resource folder SchoolServer
	 * reads the files it serves from.
	 */
	private static byte[] served(String file) throws Exception {
		try (InputStream in = StudyTest.class.getResourceAsStream("/schoolserver/files/" + file)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void subjectsAndCoursewares() {
		StudyActivity screen = open();
		assertEquals(2, screen.studyList.getAdapter().getCount());
		View subject = screen.studyList.getChildAt(0);
		assertEquals("高等数学", text(subject, R.id.studysubject_title));
		assertEquals("3", text(subject, R.id.studysubject_num));
		assertEquals("更新时间      2012-10-08", text(subject, R.id.study_time));
		ListView details = subject.findViewById(R.id.study_detail_list);
		assertEquals(2, details.getAdapter().getCount());
		assertEquals("函数与极限.mp3", text(details.getAdapter().getView(0, null, details), R.id.studyDetail_title));
		// Clicking 801@2 makes the first subject list all three of its coursewares instead of two;
		// clicking the subject header at 119 shrinks the list back to two.
		tag(screen, "801@2").performClick();
		assertEquals(3, details.getAdapter().getCount());
		assertEquals("不定积分.flv", text(details.getAdapter().getView(2, null, details), R.id.studyDetail_title));
		subject.findViewById(R.id.studysubject_lay).performClick();
		assertEquals(2, details.getAdapter().getCount());
		View english = screen.studyList.getAdapter().getView(1, null, screen.studyList);
		assertEquals("大学英语", text(english, R.id.studysubject_title));
		assertEquals("更新时间      2012-10-09", text(english, R.id.study_time));
		// The English row is passed back in as the recycled view for row 0, so the GONE check
		// shows that the first subject's row does not keep the English row's bottom area.
		View first = screen.studyList.getAdapter().getView(0, english, screen.studyList);
		assertEquals(View.GONE, first.findViewById(R.id.bottom_lay).getVisibility());
		View icon = subject.findViewById(R.id.studysubject_icon);
		// The subject icon arrives after the row is built, so the test waits for its background to
		// turn into a bitmap.
		Host.waitFor(() -> icon.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void downloadOpensWhenComplete() throws Exception {
		StudyActivity screen = open();
		tag(screen, "101@3").performClick();
		// The regex accepts one- and two-digit percentages that don't start with 0: "42%" matches,
		// while "0%" and "100%" don't. So this stops while a download is really under way with the
		// pause button showing.
		stepUntil(() -> shown(screen, "101@5") && ((TextView) tag(screen, "101@1")).getText().toString().matches("[1-9][0-9]?%"));
		Host.waitFor(() -> shown(screen, "101@6"));
		assertFalse(shown(screen, "101@1"));
		assertEquals("函数与极限.mp3下载已完成!", ShadowToast.getTextOfLatestToast());
		File file = new File(FileUtils.AUDIO + "函数与极限.mp3");
		assertArrayEquals(served("cw101.mp3"), Files.readAllBytes(file.toPath()));
		assertEquals(5, recorded("函数与极限.mp3"));

		// A fresh screen shows open (@6) instead of download (@3), so the finished state comes
		// from the stored record and the file, not from the first screen.
		StudyActivity again = open();
		assertTrue(shown(again, "101@6"));
		assertFalse(shown(again, "101@3"));
		tag(again, "101@6").performClick();
		Intent view = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + file.getPath(), view.getDataString());
		assertEquals("audio/*", view.getType());
	}

	@Test
	public void pauseAndContinue() throws Exception {
		StudyActivity screen = open();
		File file = new File(FileUtils.AUDIO + "函数与极限.mp3");
		tag(screen, "101@3").performClick();
		stepUntil(() -> shown(screen, "101@5") && ((TextView) tag(screen, "101@1")).getText().toString().matches("[1-9][0-9]?%"));
		tag(screen, "101@5").performClick();
		// Pausing must show continue (@4) and set status 3. The two length samples 300 ms apart
		// must agree, which proves nothing writes to the file after the pause.
		Host.waitFor(() -> shown(screen, "101@4") && recorded("函数与极限.mp3") == 3);
		Thread.sleep(300);
		long kept = file.length();
		Thread.sleep(300);
		assertEquals(kept, file.length());
		// At least 4096 bytes and under 64 KiB: the part already fetched is kept, and the file is
		// neither deleted nor complete.
		assertTrue(kept >= 4096 && kept < 65536);
		assertTrue(shown(screen, "101@1"));

		tag(screen, "101@4").performClick();
		Host.waitFor(() -> shown(screen, "101@6"));
		// After continuing, the whole file must equal the served one, so the resumed part has to
		// join the kept part exactly.
		assertArrayEquals(served("cw101.mp3"), Files.readAllBytes(file.toPath()));
		assertEquals(5, recorded("函数与极限.mp3"));
	}

	@Test
	public void sixthDownloadWaitsAndStartsWhenOneOfFiveIsPaused() throws Exception {
		StudyActivity screen = open();
		// Both subjects are expanded so that all six download buttons, up to 203@3, exist.
		tag(screen, "801@2").performClick();
		tag(screen, "802@2").performClick();
		Host.waitFor(() -> tag(screen, "203@3") != null);
		String[] ids = { "101", "102", "103", "201", "202", "203" };
		// The proxy is pointed at a local socket that never accepts, so the six downloads connect
		// and get no answer and stay active; the backlog of 50 lets their connections queue.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			for (String id : ids) {
				tag(screen, id + "@3").performClick();
			}
			// With five downloads active, the sixth (203) gets status 6; pausing 101 moves 101 to
			// 3 and starts 203, which then shows 1.
			assertEquals(6, app.dlm.getStatus("203"));
			tag(screen, "101@5").performClick();
			assertEquals(3, app.dlm.getStatus("101"));
			assertEquals(1, app.dlm.getStatus("203"));
			// The downloads are cancelled inside the try, before the silent socket closes.
			for (String id : ids) {
				app.dlm.cancel(id, null);
			}
		}
	}

	@Test
	public void withoutWifiAskFirst() throws Exception {
		// With Wi-Fi off, a download first asks in an AlertDialog.
		Host.wifi(false);
		StudyActivity screen = open();
		tag(screen, "102@3").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
		((AlertDialog) dialog).getCancelButton().performClick();
		assertFalse(dialog.isShowing());
		// The pause gives any work started in error time to leave a trace before the checks below
		// assert that none exists.
		Thread.sleep(200);
		Host.waitFor(() -> true);
		assertFalse(DBUtils.isAudioInDB(app, "2012001", 102));
		assertEquals(-1, app.dlm.getStatus("102"));
		assertFalse(new File(FileUtils.AUDIO + "导数的应用.pdf").exists());
		// After cancelling, no record, no download state (-1), no file, and the download button
		// still shows.
		assertTrue(shown(screen, "102@3"));

		tag(screen, "102@3").performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getConfirmButton().performClick();
		Host.waitFor(() -> shown(screen, "102@6"));
		assertArrayEquals(served("cw102.pdf"), Files.readAllBytes(new File(FileUtils.AUDIO + "导数的应用.pdf").toPath()));
	}

	@Test
	public void downloadStatusesAndRecords() throws Exception {
		StudyActivity screen = open();
		tag(screen, "801@2").performClick();
		Host.waitFor(() -> tag(screen, "103@3") != null);
		// Proxy port 1 makes this download fail; the finally block restores the old port so that
		// the retry at 236 reaches the server again.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			tag(screen, "103@3").performClick();
			// The record exists with status 1 as soon as the click returns, before the failure is
			// reported.
			assertEquals(1, recorded("不定积分.flv"));
			Host.waitFor(() -> shown(screen, "103@4"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("0% 失败", ((TextView) tag(screen, "103@1")).getText().toString());
		assertEquals("不定积分.flv下载失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(4, recorded("不定积分.flv"));

		tag(screen, "103@4").performClick();
		Host.waitFor(() -> shown(screen, "103@6"));
		assertEquals(5, recorded("不定积分.flv"));
		assertArrayEquals(served("cw103.flv"), Files.readAllBytes(new File(FileUtils.AUDIO + "不定积分.flv").toPath()));
		// Records are kept per user, so user 2012002 has no record of courseware 103.
		assertFalse(DBUtils.isAudioInDB(app, "2012002", 103));
		tag(screen, "103@6").performClick();
		assertEquals("file", Host.nextStarted().getData().getScheme());
	}
}
