package net.dravafen.papertrell.book.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.components.mediagallery.MG03;
import net.dravafen.papertrell.components.mediagallery.MGSettingsActivity;
import net.dravafen.papertrell.components.mediagallery.Player;
import net.dravafen.papertrell.components.mediagallery.service.SongService;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;
import net.dravafen.papertrell.customviews.PlayPauseView;
import net.dravafen.papertrell.fragments.QuickControlsFragment;
import net.dravafen.papertrell.customviews.horizontalwheelview.HorizontalWheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The sample book's audio: a track plays in the background service, changes speed, pauses, resumes where it stopped, and the sleep timer stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaPlayerShadow.class)
public class AudioPlayerTest {

	@Before
	public void media() {
		// the JVM decodes no audio: each file the player opens is taken as a one-minute track
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
	}

	/** Turns the speed wheel by a finger drag to the left of this many degrees. */
	private static void turnWheel(HorizontalWheelView wheel, double degrees) {
		float dx = (float) (Math.toRadians(degrees) * wheel.getWidth() / 2);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500 - dx, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 500 - dx, 10, 0));
		Screens.runServices();
	}

	@Test
	public void trackPlaysChangesSpeedPausesResumesAndSleeps() throws Exception {
		Activity player = Screens.open("Sounds");
		assertTrue(player instanceof MG03);
		assertTrue(Screens.texts(player).contains("Bell buoy"));
		Screens.click(player, "Fog signal");
		Screens.runServices();
		assertTrue(SongService.isPlaying());

		HorizontalWheelView wheel = Screens.first(player.getWindow().getDecorView(), HorizontalWheelView.class);
		turnWheel(wheel, 180);
		assertEquals(1.5f, MediaPlayerShadow.speed, 0.001f);
		assertTrue(SongService.isPlaying());

		AppStartTest.settle(3000);                          // three seconds of the track
		Screens.clickView(Screens.first(player.getWindow().getDecorView(), PlayPauseView.class));
		Screens.runServices();
		assertFalse(SongService.isPlaying());
		int stoppedAt = SongService.getCurrPos();
		assertTrue("" + stoppedAt, stoppedAt >= 2000);

		player.onBackPressed();                             // leave, come back: the track resumes where it stopped
		Screens.click(Screens.home, "Sounds");
		player = Screens.next();
		Screens.runServices();
		assertTrue(SongService.isPlaying());
		assertTrue(SongService.getCurrPos() + " from " + stoppedAt, SongService.getCurrPos() >= stoppedAt);
		assertEquals(1.5f, MediaPlayerShadow.speed, 0.001f);                 // the speed stays with the track

		player.findViewById(6).performClick();              // MG03 numbers its buttons: 6 is settings (the code hides it)
		Activity settings = Screens.next();
		assertTrue(settings instanceof MGSettingsActivity);
		Screens.clickView(settings.findViewById(1));        // MGSettingsActivity numbers them too: 1 is "+15 min"
		Screens.runServices();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(15 * 60_000L, alarm.triggerAtTime - PlayerConstants.SLEEP_TIMER_START_TIME);
		alarm.operation.send();                             // fifteen minutes later
		Screens.runServices();
		assertFalse(SongService.isPlaying());
		assertFalse(PlayerConstants.SERVICE_RUNNING);
	}

	/** The player screen given a track file that won't open closes, rather than stay on a player with nothing loaded. */
	@Test
	public void trackThatWontOpenClosesThePlayer() throws Exception {
		net.dravafen.papertrell.book.BookRun.freshLibrary();
		AppStartTest.start();
		Activity player = AppStartTest.launch(new Intent(RuntimeEnvironment.getApplication(), Player.class)
				.putExtra("url", "audio/missing.wav").putExtra("trackName", "Missing").putExtra("thumbnail", "images/bg.png")).get();
		assertTrue(player.isFinishing());
	}

	/** The quick controls of a track's detail, recreated after a rotation, still open the chapter list. */
	@Test
	public void recreatedQuickControlsStillOpenTheChapters() {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QuickControlsFragment("Detail"), "controls").commitNow();
		host.recreate();
		Fragment controls = host.get().getSupportFragmentManager().findFragmentByTag("controls");
		controls.getView().findViewById(net.dravafen.papertrell.components.mediagallery.R.id.chapters).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MG03.class.getName(), next == null ? null : next.getComponent().getClassName());
	}
}
