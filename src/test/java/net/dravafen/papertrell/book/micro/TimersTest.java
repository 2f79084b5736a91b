/*
 * Checks MA10 timers and alarms, both as added on the add screen and as set from a book link. The
 * scheduled trigger is read from ShadowAlarmManager; the test then cancels the alarm and sends a
 * boot broadcast to check that it is set again, and fires the alarm's PendingIntent by hand to
 * check the notification and the ringing dialog.
 */
package net.dravafen.papertrell.book.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.components.microapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** MA10 reminders: an alarm set from the book fires, is set again after the device's boot, and lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimersTest {

	/**
	 * A fresh library keeps reminders saved by one test out of the lists and alarms of the next.
	 */
	@org.junit.Before
	public void freshLibrary() throws Exception {
		net.dravafen.papertrell.book.BookRun.freshLibrary();
	}

	/** Taps a number picker below its value, as a user does for the next one, and lets it scroll there. */
	static void pickNext(View picker) {
		long t = android.os.SystemClock.uptimeMillis();
		// The touch lands at five sixths of the picker's height, below its selected value, where a
		// tap moves to the next value.
		float x = picker.getWidth() / 2f, y = picker.getHeight() * 5 / 6f;
		// Down and up share the same point and come 50 ms apart, so the picker sees a tap rather
		// than a drag.
		picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		AppStartTest.settle(1000);
		// computeScroll is called after the settle so the picker finishes the scroll that the tap
		// began.
		picker.computeScroll();
	}

	/** A timer and an alarm added on the add screen (its pickers and date and time dialogs) are listed; the alarm is set. */
	@Test
	public void aTimerAndAnAlarmAddedOnTheirScreenAreListed() {
		Activity ma10 = Micro.tap(AppStartTest.start(), "Timers");
		Activity add = Micro.tapId(ma10, R.id.btnAddNew);
		Micro.type(add, R.id.labelinput, "Steep the tea");
		pickNext(add.findViewById(R.id.minute));
		// Minute and seconds each move one step up, and the hours are left alone, so the timer
		// reads 00:01:01.
		pickNext(add.findViewById(R.id.seconds));
		Micro.save(ma10, add);
		assertTrue(Micro.texts(ma10), Micro.texts(ma10).contains("Steep the tea\n00:01:01"));

		// The alarm tab's button is found by the id MA10 gives it.
		ma10.findViewById(net.dravafen.papertrell.components.microapp.MA10.BTN_ALARM_ID).performClick(); // the Alarms tab
		AppStartTest.settle(1000);
		Activity alarm = Micro.tapId(ma10, R.id.btnAddNew);
		Micro.type(alarm, R.id.labelinput, "Wake the keeper");
		java.util.Calendar tomorrow = java.util.Calendar.getInstance();
		// Tomorrow's date keeps 06:30 in the future whatever time the test runs.
		tomorrow.add(java.util.Calendar.DATE, 1);
		alarm.findViewById(R.id.tvDateView).performClick();
		AppStartTest.settle(500);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(tomorrow.get(java.util.Calendar.YEAR), tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DATE));
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		alarm.findViewById(R.id.llTimeLayout).performClick();
		AppStartTest.settle(500);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(6, 30);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		Micro.save(ma10, alarm);
		assertTrue(Micro.texts(ma10), Micro.texts(ma10).contains("Wake the keeper\n06:30"));
		tomorrow.set(java.util.Calendar.HOUR_OF_DAY, 6);
		tomorrow.set(java.util.Calendar.MINUTE, 30);
		tomorrow.set(java.util.Calendar.SECOND, 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// The expected value has its seconds set to zero, and both sides are compared in whole
		// seconds so leftover milliseconds don't matter.
		assertEquals(tomorrow.getTimeInMillis() / 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);
	}

	@Test
	public void anAlarmIsSetFiresAndIsSetAgainAfterBoot() throws Exception {
		Activity home = AppStartTest.start();
		java.util.Calendar tomorrow = java.util.Calendar.getInstance();
		tomorrow.add(java.util.Calendar.DATE, 1);
		// The link gives its date as dd/MM/yyyy, and the time as HH:mm:ss.
		String date = new java.text.SimpleDateFormat("dd/MM/yyyy").format(tomorrow.getTime());
		Micro.link(home, "papertrell://executeInComponent/ma10?method=addreminder&parameters=" + java.net.URLEncoder.encode(
				"[{\"id\":\"a1\",\"papertrellInternalLink\":\"papertrell://navigatetocomponent/ff02\",\"time\":\"06:30:00\","
				+ "\"title\":\"Light the lamp\",\"type\":\"alarm\",\"date\":\"" + date + "\",\"startNow\":\"false\"}]", "utf-8"));
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull("the alarm is set", alarm);
		tomorrow.set(java.util.Calendar.HOUR_OF_DAY, 6);
		tomorrow.set(java.util.Calendar.MINUTE, 30);
		tomorrow.set(java.util.Calendar.SECOND, 0);
		assertEquals(tomorrow.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);

		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppStartTest.settle(1000);
		// The new alarm must fire at the same second as the original one.
		assertEquals("set again at boot", alarm.getTriggerAtMs() / 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);

		// Sending the PendingIntent by hand stands in for AlarmManager firing it.
		alarm.operation.send();
		AppStartTest.settle(1000);
		android.app.Notification posted = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Light the lamp", posted.extras.getString(android.app.Notification.EXTRA_TEXT));
		// Firing the alarm also starts an activity, which follow picks up.
		Activity ringing = Micro.follow(home);
		assertEquals("Ma10StopAlarmDialog", ringing.getClass().getSimpleName());
		ringing.finish();
		String listed = Micro.texts(Micro.tap(home, "Timers"));
		// The message gives the whole text of the list if either part is missing.
		assertTrue("the list shows its header title and the alarm: " + listed, listed.contains("Watch Timers") && listed.contains("Light the lamp"));
	}
}
