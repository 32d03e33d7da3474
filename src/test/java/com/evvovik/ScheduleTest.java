/*
 * Drives the timetable, lesson-detail, note and reminder screens under Robolectric as a logged-in
 * student, checking them against the fixed server timetable in LESSONS. Each test starts from
 * setUp, which logs in through the real login screen so the timetable is saved and one weekly
 * alarm per lesson is already scheduled. Helpers then click views, drain the main looper and read
 * back state from DBService, the shadow AlarmManager and the shadow NotificationManager. Notes are
 * keyed by lesson id plus a year-week-start string, and reminders are checked by firing
 * MessageService.AlertReceiver by hand with the alarm's saved intent.
 */
package com.evvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovik.activity.MainActivity;
import com.evvovik.activity.app.SchoolApp;
import com.evvovik.activity.base.LoadingActivity;
import com.evvovik.activity.base.LoginActivity;
import com.evvovik.activity.more.AlertTypeActivity;
import com.evvovik.activity.more.SetingActivity;
import com.evvovik.activity.schedule.ScheduleActivity;
import com.evvovik.activity.schedule.ScheduleContentActivity;
import com.evvovik.been.MarkInfo;
import com.evvovik.been.Schedule;
import com.evvovik.been.StudentInfo;
import com.evvovik.config.Config;
import com.evvovik.db.DBService;
import com.evvovik.service.MessageService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Timetable, lesson detail and notes, lesson reminders, as 2012001 of school demo. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	/** id, week, name, teacher, start, end, address, minutes: the server's timetable of 2012001. */
	private static final String[][] LESSONS = {
			{ "1001", "1", "高等数学", "赵敏", "0800", "0935", "教学楼A201", "10" },
			{ "1002", "1", "大学英语", "孙丽", "1005", "1140", "外语楼305", "10" },
			{ "1003", "2", "数据结构", "周涛", "0800", "0935", "实验楼B402", "10" },
			{ "1004", "2", "大学物理", "吴刚", "1400", "1535", "理科楼112", "15" },
			{ "1005", "3", "高等数学", "赵敏", "0800", "0935", "教学楼A201", "10" },
			{ "1006", "3", "思想道德修养", "郑红", "1005", "1140", "综合楼101", "10" },
			{ "1007", "4", "大学英语", "孙丽", "0800", "0935", "外语楼305", "10" },
			{ "1008", "4", "数据结构", "周涛", "1400", "1535", "实验楼B402", "15" },
			{ "1009", "5", "体育", "钱峰", "1005", "1140", "东区体育馆", "20" } };
	/**
	 * Header views for Monday through Sunday, in the order assertWeek checks them against the days
	 * from the week's Monday.
	 */
	private static final int[] DAYS = { R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7 };
	/**
	 * Repeat interval every lesson alarm must carry, and the furthest ahead a first trigger may
	 * lie.
	 */
	private static final long WEEK = 7 * AlarmManager.INTERVAL_DAY;
	private static final String USER = "2012001";

	/**
	 * Application object returned by Host.setUp; tests read the saved user and system services
	 * through it.
	 */
	private SchoolApp app;

	@Before
	public void setUp() throws Exception {
		// Every test needs a logged-in user, so login runs here: filling school, id and password
		// and clicking login must end in MainActivity being started, waited for because the login
		// reply arrives off the main thread.
		app = (SchoolApp) Host.setUp();
		app.saveUser();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_school_id)).setText("demo");
		((EditText) login.findViewById(R.id.login_edit_id)).setText(USER);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("123456");
		login.findViewById(R.id.login_bt).performClick();
		Intent[] next = new Intent[1];
		// Polls until an activity start is recorded, keeping the intent in a one-slot array
		// because the lambda cannot assign a local.
		Host.waitFor(() -> (next[0] = Host.nextStarted()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void timetableShowsEachLessonInItsWeekAndOpensIt() throws Exception {
		// A note stored beforehand for lesson 1003 in the week of 2012-10-10, so the box should
		// show a second child once that week is picked.
		new DBService(app).saveMarkinfo(mark("1003", "2012410800", "实验课"), USER);
		ScheduleActivity s = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		// h is the height of one hour in the grid and w the width of one day column, both read
		// from resources so the checks follow the layout.
		int h = (int) s.getResources().getDimension(R.dimen.schedule_leftlist_h);
		int w = (int) s.getResources().getDimension(R.dimen.schedule_list_w);
		for (String[] l : LESSONS) {
			RelativeLayout box = box(s, l[0]);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) box.getLayoutParams();
			// Columns are w wide with a 2-pixel gap, so a day-2 lesson such as 1003 sits at (w +
			// 2) * 1.
			assertEquals(l[0], (w + 2) * (Integer.parseInt(l[1]) - 1), p.leftMargin);
			// The grid starts at 07:00: an 08:00 start is 480 - 420 = 60 minutes in, so its top
			// margin is exactly h.
			assertEquals(l[0], h * (minutes(l[4]) - 7 * 60) / 60, p.topMargin);
			// Height follows the duration: 0800 to 0935 is 95 minutes, giving h * 95 / 60.
			assertEquals(l[0], h * (minutes(l[5]) - minutes(l[4])) / 60, p.height);
			// Only the lesson button; a second child appears only when a note exists for the week
			// shown.
			assertEquals(1, box.getChildCount());
			assertEquals(l[2], ((Button) box.getChildAt(0)).getText().toString());
		}
		Calendar monday = Calendar.getInstance();
		// Turns Calendar's Sunday = 1 numbering into a Monday = 0 index: Monday (2) gives 0,
		// Sunday (1) gives (1 + 5) % 7 = 6.
		int today = (monday.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		monday.add(Calendar.DATE, -today);
		// With no date picked, the header shows the current week with today's label in the
		// highlight colour.
		assertWeek(s, monday, today);

		// Robolectric does not lay out on its own, so a fixed 240 by 320 pass is needed before the
		// scroll views have a size to scroll.
		View root = s.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 240, 320);
		// Scrolling the day header must move the timetable body by the same amount.
		s.findViewById(R.id.h_scrollImageView).scrollTo(50, 0);
		assertEquals(50, s.findViewById(R.id.my_scrollview).getScrollX());

		// 2012-10-10 is a Wednesday, so the week shown starts Monday the 8th and index 2 is
		// highlighted.
		pick(s, 2012, Calendar.OCTOBER, 10);
		assertWeek(s, date(2012, Calendar.OCTOBER, 8), 2);
		// The stored note belongs to 1003 only, so 1005 on Wednesday of the same week keeps just
		// its button.
		assertEquals(2, box(s, "1003").getChildCount());
		assertEquals(1, box(s, "1005").getChildCount());
		s.findViewById(R.id.schedule_date).performClick();
		// Cancelling the date dialog must leave the picked date as it was.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2012, s.time.get(Calendar.YEAR));
		assertEquals(Calendar.OCTOBER, s.time.get(Calendar.MONTH));

		box(s, "1004").getChildAt(0).performClick();
		Intent open = Host.nextStarted();
		// position is the lesson's index in the timetable list: 1004 is the fourth entry, index 3.
		assertEquals(3, open.getIntExtra("position", -1));
		assertEquals("大学物理\n", rows(Host.open(open)).get(0));
	}

	@Test
	public void lessonDetailShowsTheLessonAndKeepsItsNoteForTheWeek() throws Exception {
		// Kept as a controller so openLesson can pause it and back can resume it, which is when
		// the boxes are rebuilt.
		ActivityController<ScheduleActivity> c = Robolectric.buildActivity(ScheduleActivity.class).setup();
		pick(c.get(), 2012, Calendar.OCTOBER, 10);
		Activity d = openLesson(c, "1003");
		// Six rows in order: name, teacher, time span, room, minutes, reminder; the time is
		// formatted from 0800 and 0935.
		assertEquals(Arrays.asList("数据结构\n", "周涛\n", "08:00-09:35\n", "实验楼B402\n", "10分\n", "课前提醒\n"), rows(d));
		for (int i = 0; i < 6; i++) {
			// Only the last row, the reminder, shows a switch.
			assertEquals(i == 5, row(d, i).findViewById(R.id.reminder_bt).getVisibility() == View.VISIBLE);
		}
		EditText note = d.findViewById(R.id.infoedit);
		note.setText("带实验报告");
		// The note is saved on each text change, with no save button, under the lesson id and the
		// key for week 41 at 08:00.
		assertEquals("{1003@2012410800=带实验报告}", notes().toString());
		note.setText("带实验报告和U盘");
		// Editing again replaces the note rather than adding a second row.
		assertEquals("{1003@2012410800=带实验报告和U盘}", notes().toString());

		d.findViewById(R.id.share_bt).performClick();
		Intent share = Host.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Sharing wraps a text intent in a chooser, and the text names the lesson.
		assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("数据结构"));

		back(c, d);
		assertEquals(2, box(c.get(), "1003").getChildCount());
		// 2012-10-17 falls in the next week, whose key differs, so the note marker is gone.
		pick(c.get(), 2012, Calendar.OCTOBER, 17);
		assertEquals(1, box(c.get(), "1003").getChildCount());
		// 2012-10-09 is back in the week of the note, so the detail screen reloads its text.
		pick(c.get(), 2012, Calendar.OCTOBER, 9);
		d = openLesson(c, "1003");
		note = d.findViewById(R.id.infoedit);
		assertEquals("带实验报告和U盘", note.getText().toString());
		// Clearing the text deletes the note row instead of saving an empty one.
		note.setText("");
		assertEquals("{}", notes().toString());
		back(c, d);
		assertEquals(1, box(c.get(), "1003").getChildCount());

		// With a blank user saved and no timetable in memory, the detail screen cannot show a
		// lesson and must restart the app through the loading screen.
		app.mUser = new StudentInfo();
		app.saveUser();
		app.schedules = null;
		d = Robolectric.buildActivity(ScheduleContentActivity.class).setup().get();
		assertTrue(d.isFinishing());
		assertEquals(LoadingActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void loginSetsAWeeklyReminderBeforeEachLesson() {
		Map<String, ScheduledAlarm> alarms = alarms();
		// Login schedules exactly one alarm per lesson, nine in all, each with the default
		// 10-minute lead.
		assertEquals(9, alarms.size());
		for (String[] l : LESSONS) {
			assertAlarm(alarms.get(l[0]), l, 10);
		}
	}

	@Test
	public void lessonSwitchCancelsAndSetsItsReminder() throws Exception {
		ActivityController<ScheduleActivity> c = Robolectric.buildActivity(ScheduleActivity.class).setup();
		Activity d = openLesson(c, "1004");
		// The first tap turns the lesson's reminder off: its alarm is cancelled and its stored
		// forward becomes -1.
		row(d, 5).findViewById(R.id.reminder_bt).performClick();
		assertFalse(alarms().containsKey("1004"));
		assertEquals(8, alarms().size());
		assertEquals(-1, saved("1004").forward);
		// The second tap turns it back on with the current 10-minute lead and stores forward as 1.
		row(d, 5).findViewById(R.id.reminder_bt).performClick();
		assertAlarm(alarms().get("1004"), LESSONS[3], 10);
		assertEquals(1, saved("1004").forward);
	}

	@Test
	public void leadTimeMovesEveryReminderAndIsKept() throws Exception {
		Activity s = open(SetingActivity.class);
		// Lead choices by list position, in minutes: choice 2 means 15 minutes.
		int[] lead = { 0, 10, 15, 30, 60 };
		for (int i = 0; i < 5; i++) {
			chooseLead(s, i);
			// Each choice reschedules the alarm at once; the Friday lesson 1009 stands in for all
			// of them here.
			assertAlarm(alarms().get("1009"), LESSONS[8], lead[i]);
		}
		chooseLead(s, 3);
		// The settings row shows the chosen lead as text.
		assertEquals("提前30分钟", ((TextView) row(s, 0).findViewById(R.id.box_bt)).getText().toString().trim());
		for (String[] l : LESSONS) {
			assertAlarm(alarms().get(l[0]), l, 30);
		}
		// Overwriting the in-memory lead and reloading must bring back 30, so the choice was
		// persisted.
		Config.ALART_TIME = 10;
		Config.init(app);
		assertEquals(30, Config.ALART_TIME);
	}

	@Test
	public void masterSwitchOffShowsNoReminderAndOnShowsThemAgain() throws Exception {
		Activity s = open(SetingActivity.class);
		// Row 1's switch is the master reminder switch, saved on the user at once.
		row(s, 1).findViewById(R.id.box_bt).performClick();
		assertFalse(app.getSavedUser().alert_switch);
		// With the master switch off, the alarm still exists, but firing it posts nothing.
		assertNull(fire("1001"));
		// Changing the lead while the switch is off, then turning it on, must still leave working
		// reminders.
		chooseLead(s, 2);
		row(s, 1).findViewById(R.id.box_bt).performClick();
		assertTrue(app.getSavedUser().alert_switch);
		assertNotNull(fire("1001"));
	}

	@Test
	public void alertTypeChoicesAreSavedAndUsedByTheNextReminder() throws Exception {
		Activity a = open(AlertTypeActivity.class);
		// Tapping the sound switch turns sound off while vibration stays on.
		a.findViewById(R.id.alert_sound_bt).performClick();
		a.findViewById(R.id.save_seting_bt).performClick();
		assertEquals("设置成功。", ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSavedUser().alert_sound);
		assertTrue(app.getSavedUser().alert_vibrate);
		// Forcing both Config flags back to true shows that the receiver goes by the saved
		// choices, since only vibration is used.
		Config.ALART_SOUND = Config.ALART_VIBRATE = true;
		// Only the DEFAULT_ALL bits are compared, so other defaults the notification carries do
		// not matter.
		assertEquals(Notification.DEFAULT_VIBRATE, fire("1001").defaults & Notification.DEFAULT_ALL);

		a = open(AlertTypeActivity.class);
		a.findViewById(R.id.alert_sound_bt).performClick();
		// Sound is turned back on through the button, while vibration is turned off through its
		// whole row.
		a.findViewById(R.id.alert_vibrate_lay).performClick();
		a.findViewById(R.id.save_seting_bt).performClick();
		assertTrue(app.getSavedUser().alert_sound);
		assertFalse(app.getSavedUser().alert_vibrate);
		assertEquals(Notification.DEFAULT_SOUND, fire("1001").defaults & Notification.DEFAULT_ALL);
	}

	@Test
	public void firedReminderNamesTheLessonAndOpensIt() throws Exception {
		Notification n = fire("1006");
		assertEquals("思想道德修养", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text is the start as HH:mm, two spaces, then the room.
		assertEquals("10:05  综合楼101", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		n.contentIntent.send();
		Intent tap = Host.nextStarted();
		assertEquals(ScheduleContentActivity.class.getName(), tap.getComponent().getClassName());
		// Tapping opens lesson 1006, the sixth entry (index 5), with isForward set.
		assertEquals(5, tap.getIntExtra("position", -1));
		assertTrue(tap.getBooleanExtra("isForward", false));
		assertEquals("思想道德修养\n", rows(Host.open(tap)).get(0));
	}

	@Test
	public void noteKeyIsYearWeekAndStartAndFindsOnlyItsOwnLessonAndWeek() throws Exception {
		ActivityController<ScheduleActivity> c = Robolectric.buildActivity(ScheduleActivity.class).setup();
		// 2012-10-14 is a Sunday; the week still starts on the 8th and index 6 is highlighted.
		pick(c.get(), 2012, Calendar.OCTOBER, 14);
		assertWeek(c.get(), date(2012, Calendar.OCTOBER, 8), 6);
		Activity d = openLesson(c, "1001");
		((EditText) d.findViewById(R.id.infoedit)).setText("交作业");
		// The note on Monday's lesson 1001 gets the same week-41 key as a note made midweek.
		assertEquals("{1001@2012410800=交作业}", notes().toString());
		back(c, d);
		pick(c.get(), 2012, Calendar.OCTOBER, 8);
		assertEquals(2, box(c.get(), "1001").getChildCount());
		pick(c.get(), 2012, Calendar.OCTOBER, 15);
		// The Monday of the following week has a different key, so no marker is shown.
		assertEquals(1, box(c.get(), "1001").getChildCount());

		DBService db = new DBService(app);
		// A note for the following week stays apart from the first one.
		db.saveMarkinfo(mark("1001", "2012420800", "下周"), USER);
		assertEquals("交作业", db.getMarkInfo(mark("1001", "2012410800", null), USER).info);
		// A lookup matches only when lesson id, class time and user all agree; changing any one of
		// them finds nothing.
		assertNull(db.getMarkInfo(mark("1005", "2012410800", null), USER));
		assertNull(db.getMarkInfo(mark("1001", "2012430800", null), USER));
		assertNull(db.getMarkInfo(mark("1001", "2012410800", null), "2012002"));
		db.upgradeInfo(mark("1001", "2012410800", "改"), USER);
		// Update and delete act on their own key only, so the week-41 note remains, changed.
		db.deleteMarkinfo(mark("1001", "2012420800", null), USER);
		assertEquals("{1001@2012410800=改}", notes().toString());
	}

	@Test
	public void nextAlertTimeIsTheComingLessonMinusTheLead() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Wednesday 2012-10-10 12:00; the day argument runs 1 = Monday through 7 = Sunday.
		long now = f.parse("2012-10-10 12:00").getTime();
		// Thursday is still ahead this week: 08:00 on the 11th minus 10 minutes.
		assertEquals("2012-10-11 07:50", f.format(MessageService.nextAlertTime(4, "0800", 10, now)));
		// Later the same day counts as still to come.
		assertEquals("2012-10-10 13:50", f.format(MessageService.nextAlertTime(3, "1400", 10, now)));
		assertEquals("2012-10-14 08:00", f.format(MessageService.nextAlertTime(7, "0800", 0, now)));
		// Wednesday 08:00 has already passed, so the alert moves to the next Wednesday.
		assertEquals("2012-10-17 07:50", f.format(MessageService.nextAlertTime(3, "0800", 10, now)));
		// 12:10 minus 10 is exactly now, which also counts as passed and moves a week on.
		assertEquals("2012-10-17 12:00", f.format(MessageService.nextAlertTime(3, "1210", 10, now)));
		assertEquals("2012-10-15 07:00", f.format(MessageService.nextAlertTime(1, "0800", 60, now)));
		// Subtracting the lead can cross midnight: Monday 00:05 minus 10 minutes is Sunday 23:55.
		assertEquals("2012-10-14 23:55", f.format(MessageService.nextAlertTime(1, "0005", 10, now)));
	}

	@Test
	public void noReminderForALessonSwitchedOffOrWhileTheMasterSwitchIsOff() throws Exception {
		// Stored forward -1 switches lesson 1002 off, so rebuilding all alerts skips it.
		new DBService(app).upgradeForword(-1, "1002");
		Host.service.initAlert();
		assertEquals(8, alarms().size());
		assertFalse(alarms().containsKey("1002"));
		// Passing false cancels a single lesson's alarm.
		Host.service.setListener(false, "1003", 2, null);
		assertFalse(alarms().containsKey("1003"));

		app.mUser = app.getSavedUser();
		app.mUser.alert_switch = false;
		app.saveUser();
		Host.service.initAlert();
		// While the master switch is off, alarms are still set, but firing posts no notification.
		Host.service.setListener(true, "1003", 2, null);
		assertNull(fire("1003"));
		assertNull(fire("1004"));
	}

	private static int minutes(String hhmm) {
		// "0935" gives 9 * 60 + 35 = 575.
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2));
	}

	/**
	 * Calendar.set leaves the current time of day in place; only the date is used.
	 */
	private static Calendar date(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.set(y, m, d);
		return c;
	}

	private static MarkInfo mark(String scheduleId, String classTime, String info) {
		MarkInfo m = new MarkInfo();
		m.schedduleId = scheduleId;
		m.classTime = classTime;
		m.info = info;
		return m;
	}

	/**
	 * Every note of the user, as "id@classTime" mapped to its text, sorted so toString can be
	 * compared.
	 */
	private Map<String, String> notes() {
		Map<String, String> notes = new TreeMap<>();
		for (MarkInfo m : new DBService(app).findMarkInfo(USER)) {
			notes.put(m.schedduleId + "@" + m.classTime, m.info);
		}
		return notes;
	}

	private Schedule saved(String id) {
		for (Schedule s : new DBService(app).findSchedule(USER)) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity open(Class<? extends Activity> cls) {
		Activity a = Robolectric.buildActivity(cls).setup().get();
		idle();
		return a;
	}

	/**
	 * Each lesson's box has the view id of its lesson id plus 2000, so 1003 is 3003.
	 */
	private static RelativeLayout box(Activity s, String id) {
		return s.findViewById(R.id.list_layout).findViewById(Integer.parseInt(id) + 2000);
	}

	private static void assertWeek(Activity s, Calendar monday, int marked) {
		Calendar day = (Calendar) monday.clone();
		int color = s.getResources().getColor(R.color.schedule_top_text_color);
		for (int i = 0; i < 7; i++) {
			TextView t = s.findViewById(DAYS[i]);
			// Labels read weekday, newline, day of month, starting from the given Monday.
			assertEquals("星期" + "一二三四五六日".charAt(i) + "\n" + day.get(Calendar.DATE), t.getText().toString());
			assertEquals("day " + i, i == marked, t.getCurrentTextColor() == color);
			day.add(Calendar.DATE, 1);
		}
	}

	/**
	 * Opens the date dialog, sets the date, confirms, then drains the looper so the rebuilt week
	 * is in place.
	 */
	private static void pick(Activity s, int y, int m, int d) {
		s.findViewById(R.id.schedule_date).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.DatePicker)).updateDate(y, m, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Pausing the timetable before opening the detail screen means resume in back rebuilds the
	 * boxes from the stored notes.
	 */
	private static Activity openLesson(ActivityController<ScheduleActivity> c, String id) throws Exception {
		box(c.get(), id).getChildAt(0).performClick();
		Intent intent = Host.nextStarted();
		c.pause();
		Activity d = Host.open(intent);
		idle();
		return d;
	}

	private static void back(ActivityController<ScheduleActivity> c, Activity d) {
		d.finish();
		c.resume();
		idle();
	}

	/**
	 * Robolectric does not fill a ListView by itself, so its items are populated before a child is
	 * fetched.
	 */
	private static View row(Activity a, int i) {
		idle();
		ListView list = a.findViewById(R.id.content_list);
		shadowOf(list).populateItems();
		return list.getChildAt(i);
	}

	private static List<String> rows(Activity a) {
		String[] rows = new String[6];
		for (int i = 0; i < 6; i++) {
			rows[i] = ((TextView) row(a, i).findViewById(R.id.listName)).getText().toString();
		}
		return Arrays.asList(rows);
	}

	/**
	 * Row 0 of the settings list opens the lead dialog; choice is the position in that list.
	 */
	private static void chooseLead(Activity s, int choice) {
		row(s, 0).findViewById(R.id.box_bt).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		idle();
	}

	private Map<String, ScheduledAlarm> alarms() {
		Map<String, ScheduledAlarm> alarms = new TreeMap<>();
		// Keyed by the schedule id in each alarm's intent; the put must return null, so any
		// duplicate alarm for one lesson fails.
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			assertEquals(MessageService.AlertReceiver.class.getName(), i.getComponent().getClassName());
			assertNull(alarms.put(i.getStringExtra(MessageService.EXTRA_SCHEDULE_ID), a));
		}
		return alarms;
	}

	private static void assertAlarm(ScheduledAlarm a, String[] lesson, int lead) {
		assertNotNull("no reminder for " + lesson[0], a);
		long now = System.currentTimeMillis();
		// The first trigger must lie within the next week, with a minute of slack for one that is
		// just now due.
		assertTrue(a.triggerAtTime > now - 60000 && a.triggerAtTime <= now + WEEK);
		assertEquals(WEEK, a.interval);
		Calendar start = Calendar.getInstance();
		// Adding the lead back must land on the lesson's weekday and start; weekday 1 maps to
		// Calendar.MONDAY = 2 and 7 to SUNDAY = 1.
		start.setTimeInMillis(a.triggerAtTime + lead * 60000L);
		assertEquals(Integer.parseInt(lesson[1]) % 7 + 1, start.get(Calendar.DAY_OF_WEEK));
		assertEquals(lesson[4], String.format("%02d%02d", start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)));
	}

	/** Fires the lesson's alarm as AlarmManager would; the reminder it posted, or null. */
	private Notification fire(String id) throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared first so the only notification left afterwards is the one this alarm posted.
		nm.cancelAll();
		ScheduledAlarm alarm = alarms().get(id);
		assertNotNull("no reminder for " + id, alarm);
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		// The broadcast must match exactly one declared receiver, so the alarm would reach it in
		// the real system.
		assertEquals(1, app.getPackageManager().queryBroadcastReceivers(broadcast, 0).size());
		new MessageService.AlertReceiver().onReceive(app, broadcast);
		idle();
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		return posted.isEmpty() ? null : posted.get(0);
	}
}
