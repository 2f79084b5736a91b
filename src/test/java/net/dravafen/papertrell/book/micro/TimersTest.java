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
import android.content.Context;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** J41: MA10 reminders: an alarm set from the book fires, is set again after the device's boot, and lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimersTest {

	@Test
	public void anAlarmIsSetFiresAndIsSetAgainAfterBoot() throws Exception {
		Activity home = Micro.start();
		java.util.Calendar tomorrow = java.util.Calendar.getInstance();
		tomorrow.add(java.util.Calendar.DATE, 1);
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
		assertEquals("set again at boot", alarm.getTriggerAtMs() / 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);

		alarm.operation.send();
		AppStartTest.settle(1000);
		Activity ringing = Micro.follow(home);
		assertEquals("Ma10StopAlarmDialog", ringing.getClass().getSimpleName());
		ringing.finish();
		String listed = Micro.texts(Micro.tap(home, "Timers"));
		assertTrue("the list shows its header title and the alarm: " + listed, listed.contains("Watch Timers") && listed.contains("Light the lamp"));
	}
}
