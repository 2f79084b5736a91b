/*
 * Adds MA06 bookmarks through the same executeInComponent link a book page sends, then checks the
 * list for deduplication, renaming, opening, long-press deletion and titles that URL encoding
 * changes.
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
/** MA06 bookmarks: a page bookmarked through executeInComponent is listed, opens again and can be deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarksTest {

	/**
	 * Each test starts from an empty library, so bookmarks saved by one test never show up in
	 * another.
	 */
	@org.junit.Before
	public void freshLibrary() throws Exception {
		net.dravafen.papertrell.book.BookRun.freshLibrary();
	}

	/**
	 * Both the nested contextkey link and the JSON are URL-encoded, so their own ':', '/', '&',
	 * '=' and quotes cannot split the outer query; the title is placed into the JSON text as
	 * given.
	 */
	static void bookmark(Activity page, String title) throws Exception {
		Micro.link(page, "papertrell://executeInComponent/ma06?method=addBookmark&contextkey="
				+ java.net.URLEncoder.encode("papertrell://navigatetocomponent/ff02", "utf-8") + "&parameters="
				+ java.net.URLEncoder.encode("{\"BookmarkTitle\":\"" + title + "\",\"BookmarkSubTitle\":\"Wind north-east\",\"CanDelete\":\"true\"}", "utf-8"));
	}

	@Test
	public void aBookmarkedPageIsListedAndOpens() throws Exception {
		Activity home = AppStartTest.start();
		bookmark(home, "Keeper's log");
		// Bookmarking the same page with the same title twice tests the single-entry rule checked
		// below.
		bookmark(home, "Keeper's log");
		Activity ma06 = Micro.tap(home, "Bookmarks");
		assertTrue(Micro.texts(ma06), Micro.texts(ma06).contains("Keeper's log"));
		assertEquals("the header shows the book's HeaderBackground", 0xff2a9d8f,
				((android.graphics.drawable.ColorDrawable) ma06.findViewById(R.id.ivHeaderBG).getBackground()).getColor());
		ListView list = ma06.findViewById(R.id.lvContent);
		assertEquals("the same page and title is kept once", 1, list.getAdapter().getCount());
		// The list is finished so that the next tap builds a new one that reads the renamed
		// bookmark.
		ma06.finish();
		bookmark(home, "The log");
		ma06 = Micro.tap(home, "Bookmarks");
		assertTrue("another title for the same page renames it: " + Micro.texts(ma06), Micro.texts(ma06).contains("The log") && !Micro.texts(ma06).contains("Keeper's log"));
		Activity page = Micro.tapRow(ma06, (ListView) ma06.findViewById(R.id.lvContent), 0);
		assertEquals("FF02", page.getClass().getSimpleName());
		ListView rows = ma06.findViewById(R.id.lvContent);
		// The long-press listener is called directly with row 0, which stands in for a user's long
		// press on the first row.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		AppStartTest.settle(500);
		android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue("a long press offers Delete", menu != null && menu.isShowing());
		// Item 0 of the dialog's list is Delete.
		menu.getListView().performItemClick(null, 0, 0);
		AppStartTest.settle(1500);
		assertEquals("Delete removes the bookmark", 0, rows.getAdapter().getCount());
	}

	@Test
	public void aTitleWithPercentAndPlusSignsIsListedAsGiven() throws Exception {
		Activity home = AppStartTest.start();
		// URLEncoder turns "Tide 50% + wind" into "Tide+50%25+%2B+wind", so the title is shown as
		// given only if the link is decoded exactly once.
		bookmark(home, "Tide 50% + wind");
		Activity ma06 = Micro.tap(home, "Bookmarks");
		assertTrue(Micro.texts(ma06), Micro.texts(ma06).contains("Tide 50% + wind"));
	}
}
