/*
 * Clients bind to the service and call initAlert to rebuild every reminder or setListener to
 * switch one. Alarms fire into the static AlertReceiver even when the service is not running.
 * nextAlertTime is static and depends only on its arguments, so the trigger time can be worked out
 * without the service. At fire time showAlert rereads the lessons from the database, so the
 * position it sends to ScheduleContentActivity follows the order of findSchedule. Request codes
 * and notification ids are the lesson id, so each lesson has at most one alarm and one shown
 * reminder.
 */
package com.evvovik.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.evvovik.R;
import com.evvovik.activity.app.SchoolApp;
import com.evvovik.activity.schedule.ScheduleContentActivity;
import com.evvovik.been.Schedule;
import com.evvovik.been.StudentInfo;
import com.evvovik.config.Config;
import com.evvovik.db.DBService;
import com.evvovik.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lesson reminders. Each lesson whose forward is 1 gets a weekly alarm, Config.ALART_TIME minutes
 * before its start, broadcasting ACTION_ALERT with the lesson id to AlertReceiver, which posts the
 * reminder while the saved user's alert_switch is on. An alarm's request code is the lesson id;
 * the ids of the alarms set are kept in the preference file "alertIds".
 */
public class MessageService extends Service {
	public static final String ACTION_ALERT = "com.evvovik.service.ALERT";
	public static final String EXTRA_SCHEDULE_ID = "scheduleId";
	private static final String CHANNEL_ID = "schedule_alert";

	/**
	 * Returned by onBind so that clients in this process can reach the service object.
	 */
	private final MyBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public MessageService getService() {
			return MessageService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public static class AlertReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with any other action are ignored.
			if (ACTION_ALERT.equals(intent.getAction())) {
				showAlert(context, intent.getStringExtra(EXTRA_SCHEDULE_ID));
			}
		}
	}

	/**
	 * Cancels every reminder, then sets one for each saved lesson of the saved user whose forward
	 * is 1. The master switch (alert_switch) is checked when a reminder fires, since SetingActivity
	 * sets no alarms when it is turned back on.
	 */
	public void initAlert() {
		SharedPreferences ids = getSharedPreferences("alertIds", Context.MODE_PRIVATE);
		// The ids come from preferences rather than the database, so alarms for lessons that have
		// since been deleted are cancelled too.
		for (String id : ids.getAll().keySet()) {
			cancelAlert(id);
		}
		StudentInfo user = SchoolApp.getInstance().getSavedUser();
		// Without a saved user every alarm stays cancelled.
		if (user == null || user.userId == null) {
			return;
		}
		for (Schedule schedule : new DBService(this).findSchedule(user.userId)) {
			if (schedule.forward == 1) {
				setAlert(schedule);
			}
		}
	}

	/**
	 * Sets (forward) or cancels the reminder of one lesson, the one at position in
	 * SchoolApp.schedules.
	 */
	public void setListener(boolean forward, String scheduleId, int position, Object obj) {
		if (forward) {
			// When setting, the lesson comes from position in SchoolApp.schedules and scheduleId
			// is not read; when cancelling, only scheduleId is used.
			setAlert(SchoolApp.getInstance().schedules.get(position));
		} else {
			cancelAlert(scheduleId);
		}
	}

	/**
	 * The first time after now that is alertMinutes before startTime ("HHmm") on week's day
	 * (1 Monday ... 7 Sunday).
	 */
	public static long nextAlertTime(int week, String startTime, int alertMinutes, long now) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(now);
		// Maps week 1..7 onto Calendar's Sunday=1 numbering: Monday gives 1 % 7 + 1 = 2 and Sunday
		// gives 7 % 7 + 1 = 1. If today is Wednesday (4), then Monday is (2 - 4 + 7) % 7 = 5 days
		// ahead.
		int days = (week % 7 + 1 - time.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		// For example, "0830" with 10 minutes gives 510 - 10 = 500, which is 08:20.
		int minutes = CommonUtils.stringDeteTomm(startTime) - alertMinutes;
		// An alert that falls before midnight moves to the day before: "0005" with 10 minutes
		// gives -5, which becomes 1435 (23:55) one day earlier. If that lands on today minus one
		// day, the check below moves it 7 days on.
		if (minutes < 0) {
			minutes += 24 * 60;
			days--;
		}
		time.add(Calendar.DAY_OF_MONTH, days);
		time.set(Calendar.HOUR_OF_DAY, minutes / 60);
		time.set(Calendar.MINUTE, minutes % 60);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		// A time already passed, or equal to now, moves to the same moment next week.
		if (time.getTimeInMillis() <= now) {
			time.add(Calendar.DAY_OF_MONTH, 7);
		}
		return time.getTimeInMillis();
	}

	private PendingIntent alertIntent(String scheduleId) {
		Intent intent = new Intent(this, AlertReceiver.class);
		intent.setAction(ACTION_ALERT);
		intent.putExtra(EXTRA_SCHEDULE_ID, scheduleId);
		// Request codes are ints, so lesson ids must be whole numbers or this throws.
		// FLAG_UPDATE_CURRENT puts the current extra into an existing PendingIntent with the same
		// code.
		return PendingIntent.getBroadcast(this, Integer.parseInt(scheduleId), intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void setAlert(Schedule schedule) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		long trigger = nextAlertTime(Integer.parseInt(schedule.week), schedule.start_time,
				Config.ALART_TIME, System.currentTimeMillis());
		// The alarm repeats every 7 days from the first trigger; from API 19 the system may
		// deliver repeating alarms late.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, AlarmManager.INTERVAL_DAY * 7,
				alertIntent(schedule.id));
		// The id is recorded so initAlert can cancel this alarm even after the lesson leaves the
		// database.
		getSharedPreferences("alertIds", Context.MODE_PRIVATE).edit().putBoolean(schedule.id, true).commit();
	}

	private void cancelAlert(String scheduleId) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The alarm is found through an equal PendingIntent: the same request code, action and
		// receiver.
		alarmManager.cancel(alertIntent(scheduleId));
		getSharedPreferences("alertIds", Context.MODE_PRIVATE).edit().remove(scheduleId).commit();
	}

	/**
	 * Posts the reminder of the lesson with scheduleId; tapping it opens the lesson's detail.
	 */
	private static void showAlert(Context context, String scheduleId) {
		StudentInfo user = SchoolApp.getInstance().getSavedUser();
		// The master switch is read only here; while it is off, alarms stay set and fire without
		// posting anything.
		if (user == null || user.userId == null || !user.alert_switch) {
			return;
		}
		// The index i in this list is the position that ScheduleContentActivity receives.
		ArrayList<Schedule> schedules = new DBService(context).findSchedule(user.userId);
		for (int i = 0; i < schedules.size(); i++) {
			Schedule schedule = schedules.get(i);
			// A lesson no longer in the database gets no reminder.
			if (schedule.id.equals(scheduleId)) {
				Intent intent = new Intent(context, ScheduleContentActivity.class);
				intent.putExtra("position", i);
				intent.putExtra("isForward", true);
				// Required because the activity is started from a receiver context rather than
				// from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(scheduleId), intent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification.Builder builder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// A channel's sound and vibration cannot be changed once it is created, so
					// each combination of the two gets its own id, for example
					// "schedule_alert_s_v".
					String channelId = CHANNEL_ID + (user.alert_sound ? "_s" : "") + (user.alert_vibrate ? "_v" : "");
					NotificationChannel channel = new NotificationChannel(channelId, "课程提醒",
							NotificationManager.IMPORTANCE_DEFAULT);
					if (!user.alert_sound) {
						channel.setSound(null, null);
					}
					channel.enableVibration(user.alert_vibrate);
					manager.createNotificationChannel(channel);
					builder = new Notification.Builder(context, channelId);
				} else {
					builder = new Notification.Builder(context);
				}
				// These defaults act before API 26; from then on the channel set above decides.
				int defaults = 0;
				if (user.alert_sound) {
					defaults |= Notification.DEFAULT_SOUND;
				}
				if (user.alert_vibrate) {
					defaults |= Notification.DEFAULT_VIBRATE;
				}
				builder.setSmallIcon(R.drawable.ic_launcher)
						.setTicker(schedule.name)
						.setContentTitle(schedule.name)
						.setContentText(CommonUtils.stringToTime(schedule.start_time) + "  " + schedule.address)
						.setDefaults(defaults)
						.setAutoCancel(true)
						.setContentIntent(contentIntent);
				// Using the lesson id as the notification id replaces any earlier reminder of the
				// same lesson still on screen.
				manager.notify(Integer.parseInt(scheduleId), builder.build());
				return;
			}
		}
	}

}
