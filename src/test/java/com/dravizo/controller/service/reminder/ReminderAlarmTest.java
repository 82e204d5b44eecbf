/*
 * Clears ReminderManager's static instance, creates the app's service, and signs in the seeded
 * user. It then creates an event 20 minutes ahead with a 15-minute reminder and waits until the
 * shadow alarm manager holds an alarm. It checks the alarm's type and trigger time, fires its
 * PendingIntent, and checks that exactly one notification is posted and names the event.
 */
package com.dravizo.controller.service.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.dravizo.controller.mainactivity.MainActivityLauncher;
import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.resource.User;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** An event created with a 15-minute reminder sets an alarm; when it rings, the reminder notification is posted. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {

	@Test
	public void reminderAlarmPostsItsNotification() throws Exception {
		// the process-wide ReminderManager of an earlier test would hold that test's AlarmManager
		Field instance = ReminderManager.class.getDeclaredField("currentInstance");
		// The field is private and static, so it is made accessible and set with a null target.
		instance.setAccessible(true);
		instance.set(null, null);
		Application application = RuntimeEnvironment.getApplication();
		OLLService service = Robolectric.buildService(OLLService.class).create().get();
		service.getSessionManager().setCurrentUser(new User(MainActivityLauncher.SIGNED_IN_USER));
		// Rounded down to whole seconds so the trigger time compares exactly: a clock of
		// 1,000,000,500 ms gives (1,000,000 + 1,200) s, which is 1,001,200,000 ms.
		long start = (System.currentTimeMillis() / 1000 + 20 * 60) * 1000; // events keep whole seconds

		// The end is one hour after the start, and the reminder offset of 15 minutes is given in
		// milliseconds.
		service.getScheduleManager().applyUserEventCreate(1, "Study group", "Biology review", false, start, start + 3600 * 1000, 15 * 60 * 1000, null, null, null, null, null);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
		// peek leaves the alarm in place while the loop waits for it to be scheduled.
		for (long end = System.currentTimeMillis() + 10000; alarms.peekNextScheduledAlarm() == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// With the example start, the trigger is 1,001,200,000 minus 900,000, which is
		// 1,000,300,000 ms.
		assertEquals(start - 15 * 60 * 1000, alarm.getTriggerAtMs());

		// the alarm rings: its broadcast reaches OnAlarmEventReceiver
		alarm.operation.send();
		// Idling lets the broadcast's receiver run and post the notification before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notificationManager).size());
		Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
		assertTrue(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Study group"));
	}
}
