/*
 * Covers the More screen, settings, alert-type, feedback and Weibo screens, always as the same
 * logged-in student. setUp stores the SchoolApp returned by Host.setUp, saves a user, logs in
 * through LoginActivity and asserts that MainActivity started. Each test then checks both the
 * views and the state that persists: the "alertSet" shared preferences, static Config fields,
 * flags on the saved user, Weibo token storage and the feedback texts recorded by Host.server.
 * assertStarted, row and resId read the next started intent, a laid-out list child and a view's
 * background drawable id.
 */
package com.evvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvovik.activity.MainActivity;
import com.evvovik.activity.app.SchoolApp;
import com.evvovik.activity.base.LoginActivity;
import com.evvovik.activity.more.AboutActivity;
import com.evvovik.activity.more.AlertTypeActivity;
import com.evvovik.activity.more.AppWebActivity;
import com.evvovik.activity.more.FeedBackActivity;
import com.evvovik.activity.more.MoreActivity;
import com.evvovik.activity.more.SetingActivity;
import com.evvovik.activity.more.WeiboActivity;
import com.evvovik.config.Config;
import com.weibo.sdk.android.api.AccessTokenKeeper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private SchoolApp app;

	@Before
	public void setUp() throws Exception {
		app = (SchoolApp) Host.setUp();
		app.saveUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_school_id)).setText("demo");
		((EditText) login.findViewById(R.id.login_edit_id)).setText("2012001");
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText("123456");
		login.findViewById(R.id.login_bt).performClick();
		Host.waitFor(login::isFinishing);
		assertStarted(MainActivity.class);
	}

	/**
	 * Removes the next started intent and checks its target class. If nothing was started, next is
	 * null and the test fails on getComponent.
	 */
	private static Intent assertStarted(Class<? extends Activity> cls) {
		Intent next = Host.nextStarted();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Idling the main looper first runs pending layout work, so the list has children. getChildAt
	 * indexes visible children only, which equals the data position for these short lists.
	 */
	private static View row(ListView list, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i);
	}

	private static Button rowButton(ListView list, int i) {
		return (Button) row(list, i).findViewById(R.id.box_bt);
	}

	/**
	 * Reports which drawable resource a view's background was created from, so toggles can be
	 * checked by drawable id.
	 */
	private static int resId(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void moreShowsAppsAndOpensScreens() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		ListView list = (ListView) more.findViewById(R.id.app_list);
		View image = more.findViewById(R.id.app_recommend_img);
		// The list adapter and the downloaded recommendation image arrive separately, so the test
		// waits for both. The image is expected to be a bitmap 240 px wide.
		Host.waitFor(() -> list.getAdapter() != null && image.getBackground() instanceof BitmapDrawable);
		assertEquals(240, ((BitmapDrawable) image.getBackground()).getBitmap().getWidth());
		// The list wraps its adapter in a HeaderViewListAdapter, so unwrapping it counts only the
		// three app entries.
		Adapter apps = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(3, apps.getCount());
		View first = apps.getView(0, null, list);
		assertEquals("课表助手", ((TextView) first.findViewById(R.id.app_title)).getText().toString());

		// Tapping the image opens an ACTION_VIEW intent for the recommendation link from the app
		// list response.
		image.performClick();
		Intent view = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.campus-app.example/apps/recommend.html", view.getDataString());

		// Host.open builds the started AppWebActivity from its intent, so the WebView's last
		// loaded URL can be checked.
		first.performClick();
		Intent web = assertStarted(AppWebActivity.class);
		WebView page = (WebView) Host.open(web).findViewById(R.id.app_webview);
		assertEquals("http://app.campus-app.example/apps/app1.html", shadowOf(page).getLastLoadedUrl());

		more.findViewById(R.id.more_set_bt).performClick();
		assertStarted(SetingActivity.class);
		more.findViewById(R.id.more_feedback_bt).performClick();
		assertStarted(FeedBackActivity.class);
		more.findViewById(R.id.more_weibo_bt).performClick();
		assertStarted(WeiboActivity.class);

		// The http.proxyPort system property is changed before a second More screen loads. The
		// test then waits for the progress dialog to clear and expects a tap on the image to start
		// nothing.
		System.setProperty("http.proxyPort", "1");
		MoreActivity failed = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Host.waitFor(() -> failed.mPdDialog == null);
		failed.findViewById(R.id.app_recommend_img).performClick();
		assertEquals(null, Host.nextStarted());
	}

	@Test
	public void settingsKeepChoicesBindWeiboAndLogOut() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		SetingActivity set = Robolectric.buildActivity(SetingActivity.class).setup().get();
		ListView rows = (ListView) set.findViewById(R.id.content_list);

		rowButton(rows, 0).performClick();
		// Item 3 of the lead-time list is 30 minutes. The choice is shown with two trailing
		// spaces, stored under alertTime and mirrored in Config.ALART_TIME.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("提前30分钟  ", rowButton(rows, 0).getText().toString());
		assertEquals(30, app.getSharedPreferences("alertSet", Context.MODE_PRIVATE).getInt("alertTime", -1));
		assertEquals(30, Config.ALART_TIME);

		assertEquals(R.drawable.off, resId(rowButton(rows, 1)));
		rowButton(rows, 1).performClick();
		assertEquals(R.drawable.on, resId(rowButton(rows, 1)));
		assertFalse(app.getSavedUser().alert_switch);

		// Tapping the binding row binds Weibo in place: the label changes and the stored access
		// token becomes valid.
		assertEquals("未绑定", rowButton(rows, 2).getText().toString());
		rowButton(rows, 2).performClick();
		assertEquals("已绑定", rowButton(rows, 2).getText().toString());
		assertTrue(AccessTokenKeeper.readAccessToken(app).isSessionValid());

		row(rows, 3).performClick();
		Host.open(assertStarted(AlertTypeActivity.class));
		row(rows, 4).performClick();
		Activity about = Host.open(assertStarted(AboutActivity.class));

		// Logging out clears isAutologin and finishes every open screen, including MoreActivity
		// and AboutActivity, before starting LoginActivity.
		assertTrue(app.getSavedUser().isAutologin);
		set.findViewById(R.id.out_bt).performClick();
		assertFalse(app.getSavedUser().isAutologin);
		assertTrue(set.isFinishing() && more.isFinishing() && about.isFinishing());
		assertStarted(LoginActivity.class);
	}

	@Test
	public void alertTypeTogglesAndSaves() {
		AlertTypeActivity type = Robolectric.buildActivity(AlertTypeActivity.class).setup().get();
		Button sound = (Button) type.findViewById(R.id.alert_sound_bt);
		Button vibrate = (Button) type.findViewById(R.id.alert_vibrate_bt);
		// Both the row layout and the button toggle the sound setting, so sound goes on, off, on.
		// Vibrate is toggled three times from on and ends off.
		assertEquals(R.drawable.input_on, resId(sound));
		type.findViewById(R.id.alert_sound_lay).performClick();
		assertEquals(R.drawable.input_off, resId(sound));
		sound.performClick();
		vibrate.performClick();
		type.findViewById(R.id.alert_vibrate_lay).performClick();
		vibrate.performClick();
		assertEquals(R.drawable.input_on, resId(sound));
		assertEquals(R.drawable.input_off, resId(vibrate));
		// Toggles change only the screen; the saved user still has vibrate on until the save
		// button is pressed.
		assertTrue(app.getSavedUser().alert_vibrate);

		type.findViewById(R.id.save_seting_bt).performClick();
		assertTrue(app.getSavedUser().alert_sound);
		assertFalse(app.getSavedUser().alert_vibrate);
		assertTrue(Config.ALART_SOUND);
		assertFalse(Config.ALART_VIBRATE);
		assertEquals("设置成功。", ShadowToast.getTextOfLatestToast());
		assertTrue(type.isFinishing());
	}

	private FeedBackActivity feedback;

	private String submit(String text) {
		((EditText) feedback.findViewById(R.id.feedback_edit)).setText(text);
		feedback.findViewById(R.id.submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Counts the feedback texts the server holds, submits, waits until the count grows and returns
	 * the newest text, that is, what actually reached the server.
	 */
	private String submitted(String text) {
		int before = Host.server.feedbacks().size();
		submit(text);
		Host.waitFor(() -> Host.server.feedbacks().size() > before);
		List<String> all = Host.server.feedbacks();
		return all.get(all.size() - 1);
	}

	@Test
	public void feedbackRefusesEmptyOrLongAndSends() {
		feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		int before = Host.server.feedbacks().size();
		// Empty, blank and 501-character texts are refused locally. After an idle looper the
		// server count is unchanged, proving no request was sent.
		assertEquals("请输入反馈内容", submit(""));
		ShadowToast.reset();
		assertEquals("请输入反馈内容", submit("   "));
		assertEquals("反馈内容不能超过500字", submit("好".repeat(501)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, Host.server.feedbacks().size());

		// The nanoTime suffix makes the text unique, so the stored entry can only come from this
		// submission.
		String text = "希望增加考试安排查询" + System.nanoTime();
		assertEquals(text, submitted(text));
		assertEquals("提交成功，谢谢您的反馈！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedbackCountsTextWithoutSpacesOrNewlines() {
		feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Spaces and newlines are removed before both the emptiness check and the length check: "
		// \n \n" counts as empty, and 250 a's, " \n", 250 b's and "\n" count as exactly 500
		// characters and are sent without the removed characters.
		assertEquals("请输入反馈内容", submit(" \n \n"));
		String text = "a".repeat(250) + " \n" + "b".repeat(250) + "\n";
		assertEquals("a".repeat(250) + "b".repeat(250), submitted(text));
	}

	@Test
	public void weiboBindsThenFollowsTicked() {
		WeiboActivity weibo = Robolectric.buildActivity(WeiboActivity.class).setup().get();
		ListView rows = (ListView) weibo.findViewById(R.id.content_list);
		View follow = weibo.findViewById(R.id.guanzhu_bt);
		// Without a token, the first follow tap only binds the account; no success toast appears.
		assertFalse(AccessTokenKeeper.readAccessToken(weibo).isSessionValid());
		follow.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AccessTokenKeeper.readAccessToken(weibo).isSessionValid());
		assertFalse(ShadowToast.showedToast("关注成功。"));

		// With row 1 unticked and only row 0 still ticked, one follow tap shows exactly one toast,
		// the success message.
		rowButton(rows, 1).performClick();
		assertEquals(R.drawable.input_off, resId(rowButton(rows, 1)));
		int shown = ShadowToast.shownToastCount();
		follow.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals("关注成功。", ShadowToast.getTextOfLatestToast());

		// Unticking row 0 as well leaves nothing to follow, so the screen asks the user to choose.
		rowButton(rows, 0).performClick();
		follow.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请选择要关注的微博", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leadTimeChoicesGiveMinutes() {
		SetingActivity set = Robolectric.buildActivity(SetingActivity.class).setup().get();
		ListView rows = (ListView) set.findViewById(R.id.content_list);
		// The choices are walked from last to first, so each pick differs from the one before.
		// Dialog item i must show label i and store minutes[i], for example item 2 gives 15.
		int[] minutes = { 0, 10, 15, 30, 60 };
		String[] labels = set.getResources().getStringArray(R.array.forward_time);
		for (int i = minutes.length - 1; i >= 0; i--) {
			rowButton(rows, 0).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(labels[i], shadowOf(dialog).getItems()[i].toString());
			shadowOf(dialog).clickOnItem(i);
			assertEquals(minutes[i], Config.ALART_TIME);
			assertEquals(minutes[i], set.getSharedPreferences("alertSet", Context.MODE_PRIVATE).getInt("alertTime", -1));
			assertEquals(labels[i] + "  ", rowButton(rows, 0).getText().toString());
		}
	}
}
