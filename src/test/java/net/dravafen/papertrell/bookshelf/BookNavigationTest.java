/*
 * Installs and opens the sample book, then uses a navigatetobook link on one of its pages twice.
 * Before the linked title is installed, the link leads to that title's store details. Once it is
 * installed from there, the link opens the second book on top of the first. Pressing back then
 * finishes the second book and makes the first current again.
 */
package net.dravafen.papertrell.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.book.BookRun;
import net.dravafen.papertrell.papertrellbookshelf.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A book's link to another book (NavigateToBook) and the back stack over the books opened. */
@RunWith(RobolectricTestRunner.class)
public class BookNavigationTest extends StoreTestBase {

	/** A second free title with the sample book's zip, its id in the app's form (NavigateToBook adds "040" to others). */
	static final String SECOND = "8110006040";

	@Test
	public void linkToAnotherBookOpensItsDetailsThenTheBookAndBackReturnsToTheFirst() throws Exception {
		// The server gets the sample zip again under the second id, and editStore adds the title
		// to the store list ahead of its closing tag.
		Files.copy(new File(data, "books/8110001.zip").toPath(), new File(data, "books/" + SECOND + ".zip").toPath());
		editStore("</Titles>",
				"<Title id=\"" + SECOND + "\" name=\"The Keeper's Daughter\" author=\"Ada Marlow\" type=\"1\" price=\"0.00\" category=\"10\">Another keeper.</Title></Titles>");

		Activity shelf = AppStartTest.start();
		tile(shelf, "8110001").getIvbookicon().performClick();
		Activity details = follow();
		// The first click downloads. After runServices lets the download and install finish, the
		// same button opens the book.
		details.findViewById(R.id.bssDetailDownload).performClick();
		runServices(8000);
		details.findViewById(R.id.bssDetailDownload).performClick();
		Activity home = BookRun.follow(BookRun.next());
		Activity log = BookRun.follow(BookRun.tap(home, "Keeper's Log"));
		WebView page = find(log, WebView.class).get(0);
		String link = "papertrell://navigatetobook/" + SECOND;

		// not downloaded yet: the store's details of that title
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		Intent toDetails = BookRun.next();
		assertEquals("BookDetailActivity", BookRun.target(toDetails));
		Activity second = BookRun.follow(toDetails);
		second.findViewById(R.id.bssDetailDownload).performClick();
		runServices(8000);

		// downloaded: the link opens that book, on top of the first
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		Activity secondHome = BookRun.follow(BookRun.next());
		assertEquals("HS01", BookRun.name(secondHome));
		assertEquals(SECOND, PapyrusConst.CURRENT_BOOK_ID);

		secondHome.onBackPressed();
		assertTrue(secondHome.isFinishing());
		assertEquals("8110001", PapyrusConst.CURRENT_BOOK_ID);
		// The opened-books list in shared preferences is down to one entry after back.
		assertEquals(1, new JSONArray(RuntimeEnvironment.getApplication().getSharedPreferences("openedBooks", 0)
				.getString("booksJsonArray", "[]")).length());
	}
}
