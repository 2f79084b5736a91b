/*
 * Starts the app against the server from StandInServer, with the launcher's book not yet
 * installed, and checks the download path. When the zip is served, the book is written to the
 * library database and opens at HS01. Without network the launcher asks to retry, and a retry
 * against a server with no zip ends in an error toast. The library is reset before each test and
 * the server is stopped after it, whatever the outcome.
 */
package net.dravafen.papertrell.bookdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.io.File;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.book.BookRun;
import net.dravafen.papertrell.bookshelf.StoreTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** With Books/Book.xml alone in the assets, the launcher downloads the zip Book.xml names, installs and opens it. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	StandInServer server;

	@Before
	public void freshLibrary() throws Exception {
		BookRun.freshLibrary();
	}

	/** Starts the stand-in server, with the sample book's zip or without, on the port the assets' Book.xml names (scripts/aapt.sh). */
	void serve(boolean withZip) throws Exception {
		server = StandInServer.start(47189, StoreTestBase.serverData(tmp, withZip), tmp.newFolder("runtime"));
	}

	@After
	public void stop() {
		// server stays null if serve was never reached, hence the check.
		if (server != null) server.stop();
	}

	@Test
	public void bookXmlAloneDownloadsInstallsAndOpensTheBook() throws Exception {
		serve(true);
		assertEquals("HS01", BookRun.name(AppStartTest.start()));
		Books book = LibraryDB.getLibraryDB(RuntimeEnvironment.getApplication()).getBooksDao().getBookById("8110001");
		// 2 is the download status the test expects once the book is installed. The app.xml check
		// below finds the install folder through the checksum stored with it.
		assertEquals(2, book.getDownloadStatus());
		assertTrue(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, "8110001/" + book.getDownloadedChecksum() + "/app.xml").isFile());
	}

	@Test
	public void offlineAsksToTryAgainAndAFailedDownloadSaysSo() throws Exception {
		serve(false);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The network info is kept so it can be restored before the retry.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("StandaloneApp", BookRun.name(AppStartTest.start()));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No internet connection", shadowOf(alert).getTitle());

		shadowOf(cm).setActiveNetworkInfo(online);
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStartTest.settle(3000);
		assertEquals("There was a problem downloading the content. Please try again.",
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		// The failed download leaves the launcher where it is, so no intent was recorded.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
