package net.dravafen.papertrell.book.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

/** J31: a track that is not in the book downloads from the server into the book's user data, and a swipe deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaPlayerShadow.class)
public class AudioDownloadTest {
	private StandInServer server;

	@Before
	public void server() throws Exception {
		// the sample book names this port in the track's download URL
		server = StandInServer.start(47189, new File("stubs/server/data"), Files.createTempDirectory("media-server").toFile());
	}

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	private static View row(Activity player, String caption) {
		View v = Screens.find(player.getWindow().getDecorView(), caption);
		while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
		return v;
	}

	@Test
	public void trackDownloadsAndSwipeDeletesIt() throws Exception {
		Activity player = Screens.open("Sounds");
		View row = row(player, "Keeper's whistle");
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnDownloadAudio).getVisibility());
		Screens.clickView(row.findViewById(R.id.btnDownloadAudio));
		File track = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/UserData/audio/track3.wav");
		AppStartTest.waitFor("the downloaded track", () -> track.length() == new File("stubs/server/data/media/track3.wav").length());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/track3.wav").toPath()), Files.readAllBytes(track.toPath()));
		row = row(player, "Keeper's whistle");
		assertEquals(View.VISIBLE, row.findViewById(R.id.iconDownloadedAudio).getVisibility());

		View swipe = row.findViewById(R.id.swipe_layout);           // a finger drags the row to the left
		long t = SystemClock.uptimeMillis();
		float y = swipe.getHeight() / 2f, x = swipe.getWidth() - 10;
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 0, y, 0));
		AppStartTest.settle(500);
		Screens.clickView(row.findViewById(R.id.delete_layout));
		assertFalse(track.exists());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnDownloadAudio).getVisibility());
		assertTrue(Screens.texts(player).contains("Keeper's whistle"));
	}
}
