/*
 * Drives the notice, notification, nearby-classmate and info-query screens through Robolectric
 * against the server Host sets up, and checks what their lists render. Every test first logs in
 * through the real LoginActivity using login, then opens a screen with open. Loads finish
 * asynchronously, so the tests pass a condition to Host.waitFor: either that an adapter has
 * appeared, or that the adapter instance has changed after a refresh. The row and rows helpers
 * skip the header views MyListView adds, and pull builds a synthetic downward drag. The last test
 * checks MyListView's pull-to-refresh threshold on its own.
 */
package com.evvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvovik.activity.MainActivity;
import com.evvovik.activity.NearbyStudentActivity;
import com.evvovik.activity.SeachInfoActivity;
import com.evvovik.activity.app.SchoolApp;
import com.evvovik.activity.base.LoginActivity;
import com.evvovik.activity.more.MoreActivity;
import com.evvovik.activity.notice.NoticeActivity;
import com.evvovik.activity.notice.NotifyActivity;
import com.evvovik.been.Term;
import com.evvovik.config.Config;
import com.evvovik.http.protocol.response.GetTermResp;
import com.evvovik.view.MyListView;
import com.evvovik.view.adapter.SearchInfoAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Notices, notifications, nearby classmates and the info query, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/**
	 * Saves a user only when none is saved yet, so a second call in the same test keeps the
	 * existing saved user. It then types the school id, user id and password into a fresh
	 * LoginActivity and clicks login. It waits for that screen to finish and asserts that the next
	 * started intent targets MainActivity, so a rejected login fails the calling test here rather
	 * than later.
	 */
	static void login(String userId, String pwd) {
		SchoolApp app = (SchoolApp) RuntimeEnvironment.getApplication();
		if (app.getSavedUser() == null) {
			app.saveUser();
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_school_id)).setText("demo");
		((EditText) login.findViewById(R.id.login_edit_id)).setText(userId);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(pwd);
		login.findViewById(R.id.login_bt).performClick();
		// The login result arrives asynchronously, so finishing the login screen is the signal
		// that the response has been handled.
		Host.waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views and any loads it
	 * starts in those callbacks are already in place when it is returned.
	 */
	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Adapter positions count header views first, so visible row i is adapter position i plus the
	 * header count. With one header, row(list, 0) asks for position 1. Passing a null convertView
	 * always builds a fresh row view.
	 */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/**
	 * Excludes headers from the count: an adapter reporting 4 with one header gives 3 data rows.
	 */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/**
	 * Sends down at y=5, two moves and an up, each event 10 ms after the previous one; with dy=100
	 * the finger goes 5, 55, 105. Dispatching through dispatchTouchEvent lets MyListView's own
	 * touch handling see the whole gesture.
	 */
	static void pull(View list, int dy) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 5 + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 5 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 5 + dy, 0));
	}

	/**
	 * Returns null when no further activity was started, so a test can assert that nothing opened.
	 */
	static String started() {
		Intent next = Host.nextStarted();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void schoolNotices() {
		login("2012001", "123456");
		NoticeActivity screen = open(NoticeActivity.class);
		MyListView list = screen.findViewById(R.id.notice_list);
		Host.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, rows(list));
		View first = row(list, 0);
		assertEquals("国庆节放假通知", text(first, R.id.notice_title));
		assertEquals("校长办公室", text(first, R.id.name));
		assertEquals("2012-09-28 10:00:00", text(first, R.id.notice_time));
		assertEquals("10月1日至7日放假，10月8日（星期一）正常上课。请同学们注意出行安全。", text(first, R.id.notice_contents));
		assertEquals("英语四级考试报名", text(row(list, 2), R.id.notice_title));

		// Each reload installs a new adapter, so comparing instances tells the button refresh and
		// the later pull refresh apart. The pull travels four header heights, well past the
		// two-header threshold checked in pullToRefresh.
		ListAdapter before = list.getAdapter();
		screen.findViewById(R.id.refresh_bt).performClick();
		Host.waitFor(() -> list.getAdapter() != before);
		ListAdapter refreshed = list.getAdapter();
		pull(list, 4 * screen.getResources().getDimensionPixelSize(R.dimen.title_bar_h));
		Host.waitFor(() -> list.getAdapter() != refreshed);
		assertEquals(3, rows(list));

		screen.findViewById(R.id.more_bt).performClick();
		assertEquals(MoreActivity.class.getName(), started());

		// A second login gets a new session. Putting the old SESSION_ID back makes the next
		// refresh use a session the server no longer accepts; ProtocolTest shows such a request
		// gets result code 100. The screen must then reset loginstatus to 0, show the expiry toast
		// and start LoginActivity.
		String stale = Config.SESSION_ID;
		login("2012001", "123456");
		Config.SESSION_ID = stale;
		screen.findViewById(R.id.refresh_bt).performClick();
		Host.waitFor(() -> Config.loginstatus == 0);
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), started());
	}

	@Test
	public void myNotifications() {
		login("2012001", "123456");
		NotifyActivity screen = open(NotifyActivity.class);
		MyListView list = screen.findViewById(R.id.notice_list);
		Host.waitFor(() -> list.getAdapter() != null);
		assertEquals("我的通知", text(screen.getWindow().getDecorView(), R.id.title_notice));
		assertEquals(2, rows(list));
		View first = row(list, 0);
		assertEquals("课程调整提醒", text(first, R.id.name_title));
		assertEquals("2012-10-09 18:00:00", text(first, R.id.notice_time));
		assertEquals("本周四下午的数据结构改到实验楼B405上课。", text(first, R.id.notify_content));
		assertEquals("成绩已发布", text(row(list, 1), R.id.name_title));

		// The second account has no notifications, so the screen shows the no-data toast, never
		// sets an adapter and clears its progress dialog field.
		login("2012002", "654321");
		NotifyActivity empty = open(NotifyActivity.class);
		Host.waitFor(() -> "没有查询到数据".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) empty.findViewById(R.id.notice_list)).getAdapter());
		assertNull(empty.mPdDialog);
	}

	@Test
	public void nearbyClassmates() {
		login("2012001", "123456");
		NearbyStudentActivity screen = open(NearbyStudentActivity.class);
		MyListView list = screen.findViewById(R.id.nearby_list);
		Host.waitFor(() -> list.getAdapter() != null);
		assertEquals(4, rows(list));
		View first = row(list, 0);
		assertEquals("李娜  女", text(first, R.id.name));
		assertEquals("302米", text(first, R.id.distance));
		assertEquals("深圳市福田区市民中心", text(first, R.id.location));
		assertEquals("刘洋  女", text(row(list, 3), R.id.name));
		assertEquals("12729米", text(row(list, 3), R.id.distance));

		// The name filter applies as soon as setText runs, with no wait, and matches on a part of
		// the name. Clearing the text brings all four rows back.
		EditText search = screen.findViewById(R.id.nearby_search);
		search.setText("王");
		assertEquals(1, rows(list));
		assertEquals("王强  男", text(row(list, 0), R.id.name));
		search.setText("");
		assertEquals(4, rows(list));

		ListAdapter before = list.getAdapter();
		screen.findViewById(R.id.refresh_bt).performClick();
		Host.waitFor(() -> list.getAdapter() != before);
		assertEquals(4, rows(list));
	}

	@Test
	public void nearbyWithoutPosition() {
		login("2012001", "123456");
		// With both the GPS and network providers disabled, the screen gives up as soon as the
		// main looper is idle: it finishes and shows the position-failure toast.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		NearbyStudentActivity off = open(NearbyStudentActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(off.isFinishing());
		assertEquals("获取您的位置失败，请重试。", ShadowToast.getTextOfLatestToast());

		// The toast is reset so the later check can only pass if the timeout path shows the toast
		// again.
		ShadowToast.reset();
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		NearbyStudentActivity noFix = open(NearbyStudentActivity.class);
		// With GPS enabled but no last-known fix, the screen is still open after 10 seconds and
		// finishing after 21 seconds in total, so its give-up delay lies between those two bounds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(!noFix.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(noFix.isFinishing());
		assertEquals("获取您的位置失败，请重试。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nearbyNameFilter() {
		login("2012001", "123456");
		NearbyStudentActivity screen = open(NearbyStudentActivity.class);
		MyListView list = screen.findViewById(R.id.nearby_list);
		Host.waitFor(() -> list.getAdapter() != null);
		EditText search = screen.findViewById(R.id.nearby_search);
		// One character is enough to match, and a character no name contains leaves zero rows
		// rather than falling back to the full list.
		search.setText("娜");
		assertEquals(1, rows(list));
		search.setText("强");
		assertEquals("王强  男", text(row(list, 0), R.id.name));
		search.setText("赵");
		assertEquals(0, rows(list));
	}

	@Test
	public void infoQuery() {
		login("2012001", "123456");
		SeachInfoActivity screen = open(SeachInfoActivity.class);
		ExpandableListView scores = screen.findViewById(R.id.score_list);
		// On open, the term field is filled from the term list and the scores for that term are
		// loaded without any click.
		Host.waitFor(() -> scores.getExpandableListAdapter() != null);
		EditText term = screen.findViewById(R.id.score_year_edit);
		assertEquals("2012-2013学年第一学期", term.getText().toString());
		assertCourses(scores, "高等数学", "大学英语", "计算机导论");
		ExpandableListAdapter adapter = scores.getExpandableListAdapter();
		View group = adapter.getGroupView(0, false, null, scores);
		assertEquals("赵敏", text(group, R.id.teacher));
		assertEquals("88", text(group, R.id.finish_score));
		// Each course has these six child rows in this order. The values are those of the first
		// course; the test expects the lab and internship rows to show 0.
		String[] names = { "期中", "期末", "平时成绩", "实验成绩", "实习成绩", "最终成绩" };
		String[] values = { "85", "88", "90", "0", "0", "88" };
		for (int g = 0; g < 3; g++) {
			assertEquals(6, adapter.getChildrenCount(g));
		}
		for (int c = 0; c < 6; c++) {
			// isLastChild is true only for the sixth child, the way the list itself would call
			// getChildView.
			View child = adapter.getChildView(0, c, c == 5, null, scores);
			assertEquals(names[c], text(child, R.id.score_name));
			assertEquals(values[c], text(child, R.id.score));
		}

		// Choosing dialog item 1 writes the second term's label into the field, and only the
		// search button then triggers a new load.
		screen.findViewById(R.id.score_year_bt).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("2012-2013学年第二学期", term.getText().toString());
		screen.findViewById(R.id.score_search_bt).performClick();
		Host.waitFor(() -> scores.getExpandableListAdapter() != adapter);
		assertCourses(scores, "数据结构", "大学物理");
		assertEquals("76", text(scores.getExpandableListAdapter().getChildView(1, 5, true, null, scores), R.id.score));

		ExpandableListAdapter chosen = scores.getExpandableListAdapter();
		// An empty term is refused before any request is sent: the toast appears, and after the
		// looper is idle the very same adapter instance is still installed.
		term.setText("");
		screen.findViewById(R.id.score_search_bt).performClick();
		assertEquals("请选择学期。", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(chosen, scores.getExpandableListAdapter());

		// The tab strip's child 1 opens the leave list and child 2 the discipline records, each
		// loading on first display.
		LinearLayout tabs = screen.findViewById(R.id.ll_tab);
		tabs.getChildAt(1).performClick();
		ListView leaves = screen.findViewById(R.id.leave_list);
		Host.waitFor(() -> leaves.getAdapter() != null);
		assertEquals(3, rows(leaves));
		View leave = row(leaves, 0);
		assertEquals("01", text(leave, R.id.leave_number));
		assertEquals("已批准", text(leave, R.id.leave_state));
		assertEquals("病假", text(leave, R.id.leave_style));
		assertEquals("2012-09-17 08:00", text(leave, R.id.leave_time));
		assertEquals("感冒发烧，到校医院就诊。", text(leave, R.id.leave_content));
		assertEquals("02", text(row(leaves, 1), R.id.leave_number));
		assertEquals("03", text(row(leaves, 2), R.id.leave_number));
		assertEquals("待审批", text(row(leaves, 2), R.id.leave_state));

		tabs.getChildAt(2).performClick();
		ExpandableListView records = screen.findViewById(R.id.discipline_list);
		Host.waitFor(() -> records.getExpandableListAdapter() != null);
		ExpandableListAdapter discipline = records.getExpandableListAdapter();
		assertEquals(2, discipline.getGroupCount());
		View g0 = discipline.getGroupView(0, false, null, records);
		assertEquals("01", text(g0, R.id.discipline_number));
		assertEquals("晚归", text(g0, R.id.discipline_tilte));
		assertEquals("02", text(discipline.getGroupView(1, false, null, records), R.id.discipline_number));
		// expandGroup returns true only when the group was collapsed before, which proves both
		// groups start collapsed.
		assertTrue(records.expandGroup(0));
		assertTrue(records.expandGroup(1));
		View c0 = discipline.getChildView(0, 0, true, null, records);
		assertEquals("9月26日晚23:40返回宿舍，超过规定时间，予以通报提醒。", text(c0, R.id.discipline_content));
		assertEquals("学生宿舍管理中心", text(c0, R.id.discipline_issuer));
		assertEquals("2012-09-26 23:40", text(c0, R.id.discipline_time));
		assertEquals("教务处", text(discipline.getChildView(1, 0, true, null, records), R.id.discipline_issuer));
	}

	/**
	 * Reads the name text from each group view in adapter order and compares it with the expected
	 * names as lists, so both the count and the order must match.
	 */
	static void assertCourses(ExpandableListView list, String... names) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		String[] shown = new String[adapter.getGroupCount()];
		for (int g = 0; g < shown.length; g++) {
			shown[g] = text(adapter.getGroupView(g, false, null, list), R.id.name);
		}
		assertEquals(Arrays.asList(names), Arrays.asList(shown));
	}

	@Test
	public void termChoiceAndYearId() {
		login("2012001", "123456");
		SeachInfoActivity screen = open(SeachInfoActivity.class);
		ExpandableListView scores = screen.findViewById(R.id.score_list);
		Host.waitFor(() -> scores.getExpandableListAdapter() != null);
		SearchInfoAdapter pages = (SearchInfoAdapter) ((ViewPager) screen.findViewById(R.id.vPager)).getAdapter();
		ExpandableListAdapter first = scores.getExpandableListAdapter();

		// Builds a term response by hand and feeds it straight to the pager adapter's listener,
		// bypassing the server. The ids are deliberately out of order.
		GetTermResp resp = new GetTermResp();
		resp.nResultCode = 0;
		resp.terms = new ArrayList<Term>();
		for (String[] t : new String[][] { { "20122", "第二学期" }, { "20121", "第一学期" }, { "20130", "第三学期" } }) {
			Term term = new Term();
			term.id = t[0];
			term.term_year = t[1];
			resp.terms.add(term);
		}
		pages.getTermListener.onResponse(200, resp);
		// Labels are copied in response order, yet the chosen yearId is 20121, the smallest of the
		// three ids rather than the first in the list. Choosing it also starts a fresh score load.
		assertEquals(Arrays.asList("第二学期", "第一学期", "第三学期"), Arrays.asList(screen.itemsYear));
		assertEquals(20121, pages.yearId);
		assertEquals("第一学期", pages.scoreYear.getText().toString());
		Host.waitFor(() -> scores.getExpandableListAdapter() != first);
		assertCourses(scores, "高等数学", "大学英语", "计算机导论");

		screen.findViewById(R.id.score_year_bt).performClick();
		// Dialog item i selects the term at index i of the response: item 0 gives 20122 and item 2
		// gives 20130.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(20122, pages.yearId);
		assertEquals("第二学期", pages.scoreYear.getText().toString());
		screen.findViewById(R.id.score_year_bt).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(20130, pages.yearId);
		ExpandableListAdapter before = scores.getExpandableListAdapter();
		// The server has no courses for 20130, so the search installs a new adapter with zero
		// groups and shows the no-data toast.
		screen.findViewById(R.id.score_search_bt).performClick();
		Host.waitFor(() -> scores.getExpandableListAdapter() != before);
		assertEquals(0, scores.getExpandableListAdapter().getGroupCount());
		assertEquals("没有查询到数据", ShadowToast.getTextOfLatestToast());

		// For the account without terms, the test waits for the progress dialog field to be
		// cleared and expects the term field to stay empty.
		login("2012002", "654321");
		SeachInfoActivity none = open(SeachInfoActivity.class);
		Host.waitFor(() -> none.mPdDialog == null);
		assertEquals("", ((EditText) none.findViewById(R.id.score_year_edit)).getText().toString());
	}

	@Test
	public void pullToRefresh() {
		// A standalone MyListView with three plain items. It is measured and laid out at 480x800
		// so that child 0, the pull header, exists.
		Context screen = RuntimeEnvironment.getApplication();
		MyListView list = new MyListView(screen);
		list.setAdapter(new ArrayAdapter<String>(screen, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		int[] refreshes = { 0 };
		list.setonRefreshListener(() -> refreshes[0]++);
		int header = screen.getResources().getDimensionPixelSize(R.dimen.title_bar_h);
		View head = list.getChildAt(0);
		// The header starts hidden: its top padding is minus its own height, title_bar_h.
		assertEquals(-header, head.getPaddingTop());

		// The refresh fires only once the drag travel reaches twice the header height. For a
		// header 50 px tall, a 98 px drag does nothing and leaves the padding at -50, while a 100
		// px drag fires once and shows the header at padding 0.
		pull(list, 2 * header - 2);
		assertEquals(0, refreshes[0]);
		assertEquals(-header, head.getPaddingTop());
		pull(list, 2 * header);
		assertEquals(1, refreshes[0]);
		assertEquals(0, head.getPaddingTop());
		// While a refresh is pending, further pulls are ignored. onRefreshComplete hides the
		// header again and re-arms the gesture, so the next pull counts as the second refresh.
		pull(list, 4 * header);
		assertEquals(1, refreshes[0]);
		list.onRefreshComplete();
		assertEquals(-header, head.getPaddingTop());
		pull(list, 4 * header);
		assertEquals(2, refreshes[0]);
	}
}
