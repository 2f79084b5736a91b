package net.dravafen.papertrell.book.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.R;
import net.dravafen.papertrell.components.mediagallery.service.AudioBrowserService;
import net.dravafen.papertrell.utils.DownloadHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** A track that is not in the book downloads from the server into the book's user data, the audio browser lists and plays it, and a swipe deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaPlayerShadow.class)
public class AudioDownloadTest {
	/**
	 * Stays null if start throws, which is why stop checks for null before stopping.
	 */
	private StandInServer server;

	/**
	 * Runs before every test, so each test gets a new server with its own fresh temporary
	 * directory.
	 */
	@Before
	public void server() throws Exception {
		// the sample book names this port in the track's download URL
		server = StandInServer.start(47189, new File("stubs/server/data"), Files.createTempDirectory("media-server").toFile());
	}

	/**
	 * Runs after every test so the fixed port is free again for the next test's server.
	 */
	@After
	public void stop() {
		if (server != null) server.stop();
	}

	/**
	 * Screens.find returns the view showing the caption, and the loop climbs its parents until the
	 * one whose parent is the RecyclerView, which is the whole list row holding the row's buttons.
	 */
	private static View row(Activity player, String caption) {
		View v = Screens.find(player.getWindow().getDecorView(), caption);
		while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
		return v;
	}

	/** A media client (a car's or watch's player) browses the app's audio: the book's title, its downloaded track, which plays. */
	private static void browseAndPlay(File track) throws Exception {
		// what the device's decoders would read from the WAV
		ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
		// Gives the shadow player a 500 ms duration for the same path, matching the retriever's
		// metadata, so the service's player can open the file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		Context app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName(app, AudioBrowserService.class);
		// Only create is run; the bind below hands the browser this instance's binder instead of
		// starting another service.
		AudioBrowserService service = Robolectric.buildService(AudioBrowserService.class).create().get();
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
		MediaBrowserCompat browser = new MediaBrowserCompat(app, name, new MediaBrowserCompat.ConnectionCallback(), null);
		// Connecting is asynchronous, so settle runs the looper before getRoot and subscribe are
		// used.
		browser.connect();
		AppStartTest.settle(500);
		List<String> seen = new ArrayList<>();
		// Every load adds to one list, so after the second subscription the list still holds the
		// root's ids ahead of the title's.
		MediaBrowserCompat.SubscriptionCallback list = new MediaBrowserCompat.SubscriptionCallback() {
			@Override
			public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
				for (MediaBrowserCompat.MediaItem item : children) seen.add(item.getMediaId());
			}
		};
		browser.subscribe(browser.getRoot(), list);
		AppStartTest.settle(500);
		// The root lists one child per title, with the title itself as its media id.
		assertEquals(Arrays.asList("The Lighthouse Keeper"), seen);
		// A title's children carry ids of the form title/file name, here the downloaded
		// track3.wav.
		browser.subscribe("The Lighthouse Keeper", list);
		AppStartTest.settle(500);
		assertEquals(Arrays.asList("The Lighthouse Keeper", "The Lighthouse Keeper/track3.wav"), seen);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records each shadow player as the service creates it, so the one opened by the play
		// below is players.get(0).
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// the client's play reaches the service's session callback (Robolectric's MediaController reaches no session)
		java.lang.reflect.Field session = AudioBrowserService.class.getDeclaredField("mCallback");
		session.setAccessible(true);
		((MediaSessionCompat.Callback) session.get(service)).onPlayFromMediaId("The Lighthouse Keeper/track3.wav", null);
		// The player must be reading the downloaded file and already started, not merely prepared.
		assertEquals(DataSource.toDataSource(track.getPath()), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		browser.disconnect();
	}

	/** Once the track is down, its download no longer counts as running, though its progress ticks reach the screen after the file is done. */
	@Test
	public void aFinishedDownloadIsNoLongerRunning() throws Exception {
		net.dravafen.papertrell.book.BookRun.freshLibrary();
		Activity player = Screens.open("Sounds");
		row(player, "Keeper's whistle").findViewById(R.id.btnDownloadAudio).performClick();
		// The screen's private downloadHandler is read by reflection to wait on the download the
		// click began.
		java.lang.reflect.Field download = player.getClass().getDeclaredField("downloadHandler");
		download.setAccessible(true);
		((DownloadHandler) download.get(player)).get(); // the file is done; the screen has not yet had its ticks
		AppStartTest.settle(500);
		assertFalse(DownloadHandler.isFileDownloading("http://127.0.0.1:47189/media/track3.wav".replace("/", "_")));
	}

	/** Puts a copy of the server's track in the book's user data as the title's chapter part1.wav, as the device's decoders would read it. */
	private static File chapter(String title) throws Exception {
		// The chapter lands at UserData/Media/<title>/part1.wav under the current book, the folder
		// the browser lists as a title.
		File chapter = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/UserData/Media/" + title + "/part1.wav");
		chapter.getParentFile().mkdirs();
		// Files.copy without a replace option throws if the target exists, so each title may be
		// made once per fresh library.
		Files.copy(new File("stubs/server/data/media/track3.wav").toPath(), chapter.toPath());
		// Same 500 ms duration for the retriever and the shadow player as browseAndPlay gives the
		// downloaded track.
		ShadowMediaMetadataRetriever.addMetadata(chapter.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chapter.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		return chapter;
	}

	/** Two titles each hold a chapter of the same file name: the browser lists each title's own chapter, which plays its own file. */
	@Test
	public void sameChapterNameInTwoTitlesPlaysEach() throws Exception {
		net.dravafen.papertrell.book.BookRun.freshLibrary();
		AppStartTest.start();
		File[] chapters = new File[2];
		// Both chapters share the name part1.wav and differ only in their title folder, Tides or
		// Winds.
		for (int i = 0; i < 2; i++) chapters[i] = chapter(i == 0 ? "Tides" : "Winds");
		AudioBrowserService service = Robolectric.buildService(AudioBrowserService.class).create().get();
		// The private musicLibrary field and its private getMediaItems, taking the title as parent
		// id, are reached by reflection.
		java.lang.reflect.Field field = AudioBrowserService.class.getDeclaredField("musicLibrary");
		field.setAccessible(true);
		Object library = field.get(service);
		java.lang.reflect.Method items = library.getClass().getDeclaredMethod("getMediaItems", String.class);
		items.setAccessible(true);
		// The same field variable is reused for the private mCallback session callback.
		field = AudioBrowserService.class.getDeclaredField("mCallback");
		field.setAccessible(true);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		for (File chapter : chapters) {
			List<?> listed = (List<?>) items.invoke(library, chapter.getParentFile().getName());
			// Each title must list exactly one item; the message names the chapter whose listing
			// failed.
			assertEquals(chapter.getPath(), 1, listed.size());
			((MediaSessionCompat.Callback) field.get(service)).onPlayFromMediaId(((MediaBrowserCompat.MediaItem) listed.get(0)).getMediaId(), null);
			// The newest recorded player is the one this play created, so its source must be this
			// title's own file, not the other title's.
			assertEquals(DataSource.toDataSource(chapter.getPath()), players.get(players.size() - 1).getDataSource());
		}
	}

	/** When the audio service stops, it lets go of the chapter's player. */
	@Test
	public void stoppedServiceReleasesItsPlayer() throws Exception {
		net.dravafen.papertrell.book.BookRun.freshLibrary();
		AppStartTest.start();
		chapter("Tides");
		// Only create runs now; destroy below runs onDestroy, the step under test.
		ServiceController<AudioBrowserService> controller = Robolectric.buildService(AudioBrowserService.class).create();
		java.lang.reflect.Field field = AudioBrowserService.class.getDeclaredField("mCallback");
		field.setAccessible(true);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		((MediaSessionCompat.Callback) field.get(controller.get())).onPlayFromMediaId("Tides/part1.wav", null);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		controller.destroy();
		// END is the shadow state after release, so it shows onDestroy released the player it had
		// started.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	/**
	 * Downloads the track from its row, checks the file and its playback through browseAndPlay,
	 * then swipes the row open and deletes the file.
	 */
	@Test
	public void trackDownloadsAndSwipeDeletesIt() throws Exception {
		Activity player = Screens.open("Sounds");
		View row = row(player, "Keeper's whistle");
		// Before downloading, the row offers its download button.
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnDownloadAudio).getVisibility());
		Screens.clickView(row.findViewById(R.id.btnDownloadAudio));
		File track = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/UserData/Media/The Lighthouse Keeper/track3.wav");
		// The equal length only shows the write reached full size; the byte comparison below
		// checks the content itself.
		AppStartTest.waitFor("the downloaded track", () -> track.length() == new File("stubs/server/data/media/track3.wav").length());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/track3.wav").toPath()), Files.readAllBytes(track.toPath()));
		browseAndPlay(track);
		// The row is looked up again so the downloaded icon is checked on the row now shown.
		row = row(player, "Keeper's whistle");
		assertEquals(View.VISIBLE, row.findViewById(R.id.iconDownloadedAudio).getVisibility());

		View swipe = row.findViewById(R.id.swipe_layout);           // a finger drags the row to the left
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the right edge at mid height; e.g. a 400 px wide row starts at x =
		// 390 and each move steps 39 px left.
		float y = swipe.getHeight() / 2f, x = swipe.getWidth() - 10;
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 10 ms apart end at x = 0, and the up follows at 120 ms, a full-width drag to
		// the left.
		for (int i = 1; i <= 10; i++) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 0, y, 0));
		// Settle lets the swipe layout finish opening before its delete layout is clicked.
		AppStartTest.settle(500);
		Screens.clickView(row.findViewById(R.id.delete_layout));
		assertFalse(track.exists());
		// With the file gone the row stays listed and offers its download button again.
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnDownloadAudio).getVisibility());
		assertTrue(Screens.texts(player).contains("Keeper's whistle"));
	}
}
