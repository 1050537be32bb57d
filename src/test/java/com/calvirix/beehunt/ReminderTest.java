/*
 * Checks the daily reminder: App.firstRun() must schedule a repeating 17:00 alarm that starts
 * BeeHuntService, and each creation of that service must post that day's notification, pick where
 * a tap leads, advance day_counter and stop itself. The preferences alarm_set,
 * is_rate_us_popup_shown and day_counter persist between calls in one test, so later steps depend
 * on earlier ones.
 */
package com.calvirix.beehunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void splashSetsTheDailyAlarmOnAFirstRunAndWhereTheRateFlagIsMissing() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		App.firstRun();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which still fits in an int.
		assertEquals(24 * 60 * 60 * 1000, alarm.interval);
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(BeeHuntService.class.getName(), service.getComponent().getClassName());
		// A null result would mean the PendingIntent targets a service the manifest doesn't
		// declare, so the alarm could never start it.
		assertNotNull("the service is in the manifest", app.getPackageManager().resolveService(service, 0));
		assertTrue(App.prefs().getBoolean("alarm_set", false));

		App.firstRun();
		// getNextScheduledAlarm above took the first alarm off the shadow's list, so an empty list
		// here means the second run added none.
		assertTrue("a later start sets no new alarm", alarms.getScheduledAlarms().isEmpty());
		// Clearing the rate flag makes the next run set the alarm again.
		App.prefs().edit().remove("is_rate_us_popup_shown").commit();
		App.firstRun();
		assertNotNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void eachDayPostsItsMessageLeadsToItsPageAndAdvances() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int[] messages = { R.string.notifcationMessage1, R.string.notifcationMessage2, R.string.notifcationMessage3,
				R.string.notifcationMessage4, R.string.notifcationMessage5, R.string.notifcationMessage6 };
		for (int day = 1; day <= 6; day++) {
			// Each build and create() stands for one firing of the alarm; the notification is read
			// straight after, so it must be posted during creation.
			ServiceController<BeeHuntService> controller = Robolectric.buildService(BeeHuntService.class).create();
			Notification notification = shadowOf(manager).getNotification(970979);
			assertEquals(app.getString(messages[day - 1]), notification.tickerText.toString());
			Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
			// Days 1 and 3 open the home screen; the others open a store page through an implicit
			// ACTION_VIEW intent with no component.
			if (day == 1 || day == 3) {
				assertEquals(HomePageActivity.class.getName(), opens.getComponent().getClassName());
			} else {
				assertEquals(Intent.ACTION_VIEW, opens.getAction());
				assertTrue(opens.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
				assertNull(opens.getComponent());
			}
			// The stored counter goes 2, 3, 4, 5, 6 and then wraps: after day 6, 6 % 6 + 1 = 1.
			assertEquals(day % 6 + 1, App.prefs().getInt("day_counter", 0));
			assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		}
	}
}
