/*
 * Drives the Films screen from the list to playback and back. Screens opens the screen and clicks
 * a title; the test then finds the JZVideoPlayerStandard in the window and the VideoView inside
 * it, and checks the file and the playback state through Robolectric's ShadowVideoView.
 */
package net.dravafen.papertrell.book.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.VideoView;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.components.mediagallery.MG02;
import net.dravafen.papertrell.components.mediagallery.vidplayer.JZVideoPlayerStandard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The sample book's films: the list, then the chosen video plays in the player, which closes on back. */
@RunWith(RobolectricTestRunner.class)
public class VideoGalleryTest {

	@Test
	public void chosenVideoPlays() throws Exception {
		Activity films = Screens.open("Films");
		assertTrue(films instanceof MG02);
		assertTrue(Screens.texts(films).contains("Arriving at the light"));
		Screens.click(films, "The storm");

		JZVideoPlayerStandard player = Screens.first(films.getWindow().getDecorView(), JZVideoPlayerStandard.class);
		assertTrue(Screens.texts(films).contains("The storm"));
		VideoView video = Screens.first(player, VideoView.class);
		ShadowVideoView shadow = shadowOf(video);
		// The path is passed as the assertion message, so a failure shows the full path that was
		// actually set.
		assertTrue(shadow.getVideoPath(), shadow.getVideoPath().endsWith("/video/storm.mp4"));
		// Robolectric has no real media player to prepare the file, so the prepared callback is
		// fired by hand.
		shadow.getOnPreparedListener().onPrepared(null);     // the system player has the file ready
		// START is the state the shadow records once start() has been called, so this proves that
		// the prepared callback went on to start playback.
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

		films.onBackPressed();                               // back closes the player, not the list
		AppStartTest.settle(300);
		// With the player gone from the decor tree and the activity not finishing, back was used
		// by the player and did not reach the list.
		assertEquals(null, Screens.first(films.getWindow().getDecorView(), JZVideoPlayerStandard.class));
		assertTrue(!films.isFinishing());
	}
}
