/*
 * Sends each protocol request end to end through TaskThreadPool and Task to the Host server, with
 * no screens involved, and checks the parsed response fields. call queues a Task whose listener
 * records the status, waits for that status and requires 200. send additionally requires result
 * code 0. Config.initUrl("demo") must run before logging in, and the session id from the login
 * response is passed to every later request. The second test covers failing addresses, a wrong
 * password and a session made stale by logging in again.
 */
package com.evvovik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evvovik.config.Config;
import com.evvovik.http.protocol.Request;
import com.evvovik.http.protocol.request.ApplistRequest;
import com.evvovik.http.protocol.request.DisciplineRequest;
import com.evvovik.http.protocol.request.FeedBackRequest;
import com.evvovik.http.protocol.request.GetTermRequest;
import com.evvovik.http.protocol.request.LeaveRequest;
import com.evvovik.http.protocol.request.LocationUploadRequest;
import com.evvovik.http.protocol.request.ModifyHeadImgRequest;
import com.evvovik.http.protocol.request.NoticeRequest;
import com.evvovik.http.protocol.request.PushNoticeRequest;
import com.evvovik.http.protocol.request.ScheduleRequest;
import com.evvovik.http.protocol.request.ScoreRequest;
import com.evvovik.http.protocol.request.StudentRequest;
import com.evvovik.http.protocol.request.StudyRequest;
import com.evvovik.http.protocol.request.UpgradeRequest;
import com.evvovik.http.protocol.request.UserLoginRequest;
import com.evvovik.http.protocol.response.ApplistResp;
import com.evvovik.http.protocol.response.DisciplineResp;
import com.evvovik.http.protocol.response.FeedBackResp;
import com.evvovik.http.protocol.response.GetTermResp;
import com.evvovik.http.protocol.response.LeaveResp;
import com.evvovik.http.protocol.response.LocationUploadResp;
import com.evvovik.http.protocol.response.ModifyHeadImgResp;
import com.evvovik.http.protocol.response.NoticeResp;
import com.evvovik.http.protocol.response.PushNoticeResp;
import com.evvovik.http.protocol.response.ScheduleResp;
import com.evvovik.http.protocol.response.ScoreResp;
import com.evvovik.http.protocol.response.StudentResp;
import com.evvovik.http.protocol.response.StudyResp;
import com.evvovik.http.protocol.response.UpgradeResp;
import com.evvovik.http.protocol.response.UserLoginResp;
import com.evvovik.http.protocol.response.XmlResp;
import com.evvovik.http.task.Task;
import com.evvovik.http.task.TaskThreadPool;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	private static final String ID = "2012001";
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Host.setUp();
	}

	/**
	 * The one-element array lets the listener lambda write the status. 0 means no answer yet, so
	 * the wait ends only once a nonzero status arrives.
	 */
	private <T extends XmlResp> T call(Request req, T resp) {
		int[] status = { 0 };
		TaskThreadPool.getInstance().addTask(new Task(req, resp, (s, r) -> status[0] = s, app));
		Host.waitFor(() -> status[0] != 0);
		assertEquals(200, status[0]);
		return resp;
	}

	private <T extends XmlResp> T send(Request req, T resp) {
		assertEquals(0, call(req, resp).nResultCode);
		return resp;
	}

	@Test
	public void everyRequestIsAnsweredAndParsed() throws Exception {
		// The upgrade check runs before initUrl is called for the school.
		assertEquals("http://demo.campus-app.example/download/evvovik-1.0.apk",
				send(new UpgradeRequest("1.0"), new UpgradeResp()).upgradeInfo.url);

		Config.initUrl("demo");
		UserLoginResp login = send(new UserLoginRequest("demo", ID, "123456"), new UserLoginResp());
		assertEquals("张伟", login.studentInfo.name);
		assertEquals("软件1201", login.studentInfo.className);
		String sid = login.sid;
		// The session id is expected to be 32 lowercase hexadecimal characters.
		assertTrue(sid.matches("[0-9a-f]{32}"));

		ScheduleResp schedule = send(new ScheduleRequest(ID, sid), new ScheduleResp());
		assertEquals(9, schedule.schedules.size());
		assertEquals(5, schedule.scheduleWeeks.size());
		assertEquals("教学楼A201", schedule.schedules.get(0).address);

		assertEquals("国庆节放假通知", send(new NoticeRequest(ID, sid), new NoticeResp()).notices.get(0).title);
		PushNoticeResp push = send(new PushNoticeRequest(ID, sid), new PushNoticeResp());
		assertEquals(2, push.notices.size());
		assertEquals("本周四下午的数据结构改到实验楼B405上课。", push.notices.get(0).content);

		GetTermResp terms = send(new GetTermRequest(ID, sid), new GetTermResp());
		assertEquals("2012-2013学年第一学期", terms.terms.get(0).term_year);
		// The score query uses the id of the first term returned above.
		ScoreResp scores = send(new ScoreRequest(ID, terms.terms.get(0).id, "", sid), new ScoreResp());
		assertEquals(3, scores.courses.size());
		assertEquals("88", scores.courses.get(0).finish_score);

		LeaveResp leaves = send(new LeaveRequest(ID, sid), new LeaveResp());
		assertEquals(3, leaves.leaves.size());
		assertEquals("病假", leaves.leaves.get(0).type);
		assertEquals("晚归", send(new DisciplineRequest(ID, sid), new DisciplineResp()).disciplines.get(0).title);

		ApplistResp apps = send(new ApplistRequest(ID, sid), new ApplistResp());
		assertEquals("http://app.campus-app.example/apps/recommend.html", apps.appRecommend.url);
		assertEquals("图书馆", apps.apps.get(1).name);

		StudyResp study = send(new StudyRequest(ID, sid, "0", ""), new StudyResp());
		assertEquals("大学英语", study.subjectList.get(1).name);
		assertEquals("http://demo.campus-app.example/courseware/cw101.mp3", study.studyDetailsMap.get(0).get(0).downurl);

		StudentResp mates = send(new StudentRequest(ID, sid, "22.5431", "114.0579"), new StudentResp());
		assertEquals("李娜", mates.nearbyMates.get(0).name);
		assertEquals("302", mates.nearbyMates.get(0).distance);

		int feedbacks = Host.server.feedbacks().size();
		// The text holds <, & and the CDATA end marker ]]>, and the server must record exactly the
		// same string.
		send(new FeedBackRequest(ID, sid, "<希望&更多>]]>"), new FeedBackResp());
		assertEquals(feedbacks + 1, Host.server.feedbacks().size());
		assertEquals("<希望&更多>]]>", Host.server.feedbacks().get(feedbacks));

		// Takes the image bytes from test resources, writes them to the cache directory and
		// uploads them by file path. The server must then hold the identical bytes.
		byte[] png;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("schoolserver/files/head1.png")) {
			png = in.readAllBytes();
		}
		File head = new File(app.getCacheDir(), "head.png");
		Files.write(head.toPath(), png);
		assertEquals("0", send(new ModifyHeadImgRequest(ID, sid, head.getPath()), new ModifyHeadImgResp()).rc);
		assertArrayEquals(png, Host.server.headImage(ID));

		send(new LocationUploadRequest(ID, sid, "22.55", "114.06", "深圳市福田区"), new LocationUploadResp());
		// A delta of 0 requires the stored coordinates to equal the sent strings parsed exactly.
		// The second upload moves the position to the coordinates the StudentRequest above used.
		assertArrayEquals(new double[] { 22.55, 114.06 }, Host.server.position(ID), 0);
		send(new LocationUploadRequest(ID, sid, "22.5431", "114.0579", "深圳市福田区福中三路"), new LocationUploadResp());
	}

	@Test
	public void errorAnswersCarryTheirMessage() {
		// With a space in the school id, the task reports status 4097 on every one of three
		// attempts instead of an HTTP status, so the failure repeats the same way.
		Config.initUrl("de mo");
		for (int i = 0; i < 3; i++) {
			int[] status = { 0 };
			TaskThreadPool.getInstance().addTask(new Task(new UserLoginRequest("de mo", ID, "123456"),
					new UserLoginResp(), (s, r) -> status[0] = s, app));
			Host.waitFor(() -> status[0] != 0);
			assertEquals(4097, status[0]);
		}
		Config.initUrl("demo");
		// A wrong password still gets HTTP 200, but with result code 500, the error text in
		// strDesData and no student info.
		UserLoginResp wrong = call(new UserLoginRequest("demo", ID, "654321"), new UserLoginResp());
		assertEquals(500, wrong.nResultCode);
		assertEquals("学号或密码错误", wrong.strDesData);
		assertNull(wrong.studentInfo);

		// Logging in again invalidates the earlier session id, so a notice request made with it
		// gets result code 100.
		String old = send(new UserLoginRequest("demo", ID, "123456"), new UserLoginResp()).sid;
		send(new UserLoginRequest("demo", ID, "123456"), new UserLoginResp());
		assertEquals(100, call(new NoticeRequest(ID, old), new NoticeResp()).nResultCode);
	}
}
