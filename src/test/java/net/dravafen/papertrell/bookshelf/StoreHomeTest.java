/*
 * Checks the store home that the launcher reaches, against the server that StoreTestBase sets up.
 * It covers the rows and titles, the fallback cover for a title without an image, and the kept
 * copy shown when the server is down.
 */
package net.dravafen.papertrell.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.papertrellbookshelf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreHomeTest extends StoreTestBase {

	/** The launcher reaches the store home, which shows the server's shelf rows. */
	@Test
	public void launcherShowsTheStoreFromTheServer() throws Exception {
		Activity store = AppStartTest.start();
		assertEquals(BookStoreActivity.class, store.getClass());
		String shown = texts(store);
		assertTrue(shown, shown.contains("New Releases") && shown.contains("The Lighthouse Keeper") && shown.contains("Garden Notes"));
	}

	/** A title whose cover the server doesn't have shows the default cover, a coloured block with its name and author. */
	@Test
	public void titleWithoutCoverImageShowsDefaultCover() throws Exception {
		// The tile is looked up by title id. flCover is the area of the tile that holds the cover.
		View cover = tile(AppStartTest.start(), "8110003").findViewById(R.id.flCover);
		// A fully opaque ColorDrawable background marks the default cover rather than a loaded
		// image.
		assertTrue(cover.getBackground() instanceof ColorDrawable && ((ColorDrawable) cover.getBackground()).getAlpha() == 255);
		// These are the cover's texts, each ended by a newline as texts(View) builds them: the
		// title's name, then its author.
		assertEquals("Birdsong Walks\nCora Lind\n", texts(cover));
	}

	/** With the server gone, a later start shows the store copy kept from the last load. */
	@Test
	public void storeShowsKeptCopyWhenServerIsDown() throws Exception {
		Activity store = AppStartTest.start();
		store.finish();
		server.stop();
		// Setting server to null keeps stopServer in StoreTestBase from stopping it a second time.
		server = null;
		// Nothing answers now, so this second start can only get the store from what the first
		// load kept.
		Activity again = AppStartTest.start();
		String shown = texts(again);
		assertTrue(shown, shown.contains("Night Trains"));
	}
}
