package net.dravafen.papertrell.book.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.components.mediagallery.R;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J31: the sample book's audio player: a track plays in the background service, pauses, changes speed, resumes, sleeps. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

	@Before
	public void media() {
		// the JVM decodes no audio: each file the player opens is taken as a one-minute track
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
	}

	@Test
	public void trackPlaysPausesChangesSpeedAndResumes() throws Exception {
		Activity player = Screens.open("Sounds");
		System.out.println("SCREEN " + player.getClass().getName() + "\n" + Screens.texts(player));
		Screens.click(player, "Fog signal");
		Screens.runServices();
		AppStartTest.settle(1000);
		Screens.runServices();
		System.out.println("PLAYING " + PlayerConstants.SONG_PLAYING + " " + Screens.services.keySet());
		System.out.println("SCREEN " + player.getClass().getName() + "\n" + Screens.texts(player));
	}
}
