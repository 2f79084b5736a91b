/*
 * Opens the Chapters menu and checks three kinds of row: a plain chapter that opens FF01 on its
 * HTML file, a generated item whose rendered HTML is read back from disk, and an MN04 group header
 * that starts nothing.
 */
package net.dravafen.papertrell.book.pages;

import static net.dravafen.papertrell.book.pages.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.dravafen.papertrell.components.freeflowcontent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The book's menus (MN01, MN04) show their items and open the tapped one; a generated item renders in FF01. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

	@Test
	public void menuShowsItsItemsAndOpensTheTappedOne() throws Exception {
		Activity mn01 = menu();
		assertEquals("MN01", mn01.getClass().getSimpleName());
		Activity ff01 = tap(mn01, "2. The Ship");
		assertEquals("FF01", ff01.getClass().getSimpleName());
		assertTrue(loaded(ff01, R.id.wvFreeFlowContentView).endsWith("content/ch2.html"));

		// IsGenerated: the Mustache template filled with the item's JSON data, opened in FF01
		String url = loaded(tap(mn01, "Keeper's Supper"), R.id.wvFreeFlowContentView);
		assertTrue(url, url.endsWith("content/generated/supper_supper.html"));
		String html = new String(java.nio.file.Files.readAllBytes(new java.io.File(url.substring("file://".length())).toPath()), "UTF-8");
		assertTrue(html, html.contains("<title>The Keeper's Supper</title>") && html.contains("<li>Eat it by the lamp, with bread.</li>"));

		// MN04: a group header (Level 0) opens nothing, an item under it opens its component
		Activity mn04 = tap(mn01, "More Pages");
		assertEquals("MN04", mn04.getClass().getSimpleName());
		// tap returns null when follow finds no started activity, so null here means the header
		// opened nothing.
		assertEquals(null, tap(mn04, "Readers"));
		assertEquals("MN02", tap(mn04, "Chapters as text").getClass().getSimpleName());
	}
}
