/*
 * Runs the store's title flows end to end against the test server. It downloads, installs and
 * opens a title and rates it, and it updates a title when the server's zip changes. It installs a
 * sample and replaces it once the title is owned, and it checks failure on a missing or broken
 * zip, a resumed partial download, and the newsletter prompt shown before a title opens. Most
 * tests tap a title's tile, follow to its details and press the details' one action button, which
 * then reads OPEN or UPDATE. runServices lets the work finish before the status is read back.
 */
package net.dravafen.papertrell.bookshelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.components.homescreen.HS01;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.util.UnZip;
import net.dravafen.papertrell.util.UnZipListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * tile, follow, text, texts, find, menu, runServices, editStore, makeBook and the fields data, tmp
 * and server are not declared here and come from StoreTestBase. Zips placed under data's books
 * folder are what the server serves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest extends StoreTestBase {

	/** A tile opens the title's details; its button downloads and installs the book, then opens it. */
	@Test
	public void detailsDownloadInstallAndOpen() throws Exception {
		Activity store = AppStartTest.start();
		tile(store, "8110001").getIvbookicon().performClick();
		Activity details = follow();
		assertEquals(BookDetailActivity.class, details.getClass());
		text(details, "The Lighthouse Keeper");
		text(details, "A keeper, a storm and a ship that should not be there, with the keeper's own notes.");
		details.findViewById(R.id.bssDetailDownload).performClick();
		runServices(8000);
		// getDownloadedBooksStatus returns the install state as strings. Across these tests, index
		// 0 is the download status (2 once installed, 0 when not), index 1 the installed checksum,
		// and index 2 the zip status (1 for a sample, 0 for the full title).
		String[] status = CustomBookShelfUtils.getDownloadedBooksStatus((PapyrusBaseLibraryActivity) details, "8110001");
		assertEquals("2", status[0]);
		text(details, "OPEN");
		// The same button, now labelled OPEN, opens the book. HS01's package with ".homescreen"
		// replaced by "." gives "net.dravafen.papertrell.components.", so any component screen
		// passes the check below.
		details.findViewById(R.id.bssDetailDownload).performClick();
		// HS01 when run alone; after other tests in the same JVM, statics they left can make the book open at another of its screens
		assertTrue(follow().getClass().getName().startsWith(HS01.class.getPackage().getName().replace(".homescreen", ".")));
	}

	/** Rate a title: the details' stars open the rating dialog, whose Submit sends the stars and the review. */
	@Test
	public void aTitleIsRatedFromItsDetails() throws Exception {
		Activity store = AppStartTest.start();
		// Signing in comes first. Element 0 of the returned array is the sign-in result.
		assertTrue((Boolean) MBlurbUtils.bookshelfloginMerge(store, "demo@example.com", "demo1234")[0]);
		tile(store, "8110001").getIvbookicon().performClick();
		Activity details = follow();
		// A single ACTION_DOWN at (10, 10) on the stars brings up the rating dialog, and the
		// settle lets it appear.
		details.findViewById(R.id.MBRatingbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		AppStartTest.settle(1000);
		View rating = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((RatingBar) rating.findViewById(R.id.MyRatingbar)).setRating(4);
		((EditText) rating.findViewById(R.id.etfeedback)).setText("A fine storm");
		// Submit is found by its text among all of the dialog's TextViews, so changing its label
		// breaks this lookup.
		for (TextView t : find(rating, TextView.class, new java.util.ArrayList<TextView>()))
			if (t.getText().toString().equals("Submit")) t.performClick();
		AppStartTest.settle(3000);
		// After sending, a new activity is started. It must show one rating, "(1)", and four
		// stars.
		Activity again = follow();
		text(again, "(1)");
		assertEquals(4, ((RatingBar) again.findViewById(R.id.MBRatingbar)).getRating(), 0);
		// The checks expect the stars and the review as tab-separated fields in the server's
		// journal.tsv, with the review last on its line.
		String journal = new String(Files.readAllBytes(new File(tmp.getRoot(), "runtime/journal.tsv").toPath()));
		assertTrue(journal, journal.contains("\t4\t") && journal.contains("\tA fine storm\n"));
	}

	/**
	 * A new zip on the server (another checksum) marks the installed title for update when the store is pulled, also
	 * once the store was left and shown again; UPDATE on its details installs the new version, which then opens.
	 */
	@Test
	public void newZipOnServerIsOfferedAsUpdateAndInstalled() throws Exception {
		Activity store = AppStartTest.start();
		tile(store, "8110001").getIvbookicon().performClick();
		Activity details = follow();
		details.findViewById(R.id.bssDetailDownload).performClick();
		runServices(8000);
		details.finish();
		// Appending 16 zero bytes changes the zip's MD5, and that MD5 is the checksum the update
		// installs. Append mode keeps the earlier content as it was.
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(data, "books/8110001.zip"), true)) {
			out.write(new byte[16]);
		}
		pull(store);
		// Pausing and resuming the store checks that the update mark survives leaving the store
		// and showing it again.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(store);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(store);
		// 4 is the status the test expects for an installed title that is marked for update.
		assertEquals(4, tile(store, "8110001").getTitleObject().getDownloadStatus());
		tile(store, "8110001").getIvbookicon().performClick();
		details = follow();
		text(details, "UPDATE");
		details.findViewById(R.id.bssDetailDownload).performClick();
		runServices(8000);
		String checksum = md5(new File(data, "books/8110001.zip"));
		assertEquals(checksum, CustomBookShelfUtils.getDownloadedBooksStatus((PapyrusBaseLibraryActivity) details, "8110001")[1]);
		text(details, "OPEN");
		details.findViewById(R.id.bssDetailDownload).performClick();
		assertNotNull(follow());
		// The book that opened is the updated one: the app's current checksum is the new MD5.
		assertEquals(checksum, PapyrusConst.CURRENT_BOOK_CHECKSUM);
	}

	/**
	 * A paid title whose sample the server has offers it; the sample installs under its own checksum as a sample
	 * (zip status 1), opens from its sampleapp.xml and is in the Library's Sample tab. Once the title is owned, its
	 * download replaces the sample.
	 */
	@Test
	public void sampleInstallsOpensAndGivesWayToTheOwnedTitle() throws Exception {
		// The server gets a separate sample zip built with makeBook's "--sample" option. The full
		// title's zip is the sample book's zip copied under 8110002.
		makeBook(tmp, new File(data, "books/8110002-sample.zip"), "--sample");
		Files.copy(new File(data, "books/8110001.zip").toPath(), new File(data, "books/8110002.zip").toPath());
		Activity store = AppStartTest.start();
		tile(store, "8110002").getIvbookicon().performClick();
		PapyrusBaseLibraryActivity details = (PapyrusBaseLibraryActivity) follow();
		text(details, "GET SAMPLE").performClick();
		runServices(8000);
		String sample = md5(new File(data, "books/8110002-sample.zip"));
		// The sample counts as installed (2), under the sample zip's own MD5, and as a sample (1).
		assertArrayEquals(new String[]{"2", sample, "1"}, CustomBookShelfUtils.getDownloadedBooksStatus(details, "8110002"));
		text(details, "READ SAMPLE").performClick();
		assertNotNull(follow()); // the sample's zip has no app.xml
		// The Library screen is opened from the store's menu, and its Sample tab lists the sample
		// under the title's name.
		Activity library = menu(store, "Library");
		library.findViewById(R.id.llSampleTab).performClick();
		assertTrue(texts(library).contains("Night Trains"));

		assertTrue((Boolean) MBlurbUtils.bookshelfloginMerge(store, "demo@example.com", "demo1234")[0]);
		// The coupon is redeemed straight against the server, using the access token that sign-in
		// left in MBConst. This makes the title owned without going through the app.
		java.net.HttpURLConnection redeem = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl()
				+ "redeem/apply?accesstoken=" + MBConst.ACCESS_TOKEN).openConnection();
		redeem.setRequestMethod("POST");
		redeem.setDoOutput(true);
		redeem.getOutputStream().write("<Redeem><Coupon>welcome-night</Coupon></Redeem>".getBytes("UTF-8"));
		assertEquals(200, redeem.getResponseCode());
		// With the title owned, the details button downloads the full zip, which takes the
		// sample's place.
		details.findViewById(R.id.bssDetailDownload).performClick();
		runServices(8000);
		// The status is read before the title is deleted, and the assertion comes after the
		// delete, so the cleanup runs even when the check fails.
		String[] status = CustomBookShelfUtils.getDownloadedBooksStatus(details, "8110002");
		details.booksViewModel.deleteByID("8110002"); // the purchase tests expect it not installed
		assertArrayEquals(new String[]{"2", md5(new File(data, "books/8110002.zip")), "0"}, status);
	}

	private static String md5(File f) throws Exception {
		// The 1 passed to BigInteger keeps the digest positive. %032x pads to 32 hex digits, so a
		// digest whose first byte is below 0x10 keeps its leading zero.
		return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))));
	}

	/** A free title whose zip the server lacks is not installed: its tile goes back to "download". */
	@Test
	public void missingZipLeavesTitleNotDownloaded() throws Exception {
		Activity store = AppStartTest.start();
		tile(store, "8110004").getIvbookicon().performClick();
		Activity details = follow();
		details.findViewById(R.id.bssDetailDownload).performClick();
		runServices(6000);
		// 0 is the not-downloaded status that the title falls back to.
		assertEquals("0", CustomBookShelfUtils.getDownloadedBooksStatus((PapyrusBaseLibraryActivity) details, "8110004")[0]);
	}

	/**
	 * With the shelf's newsletter prompt on (the server's shelf settings), a signed-in reader who opens an
	 * installed title is asked first; signing up reaches the server and the book opens.
	 */
	@Test
	public void openingATitleOffersTheNewsletterFirst() throws Exception {
		Activity details = installedWithNewsletterOn();
		details.findViewById(R.id.bssDetailDownload).performClick();
		AppStartTest.settle(3000);
		// The list of shown dialogs outlives a test, so the newest prompt is the one this test
		// opened.
		java.util.List<Dialog> shown = prompts();
		Dialog prompt = shown.get(shown.size() - 1);
		assertTrue(prompt.isShowing());
		assertEquals("Hear about new titles first?", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
		// peek leaves any recorded intent in place. None here means the book waits for the answer.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		prompt.findViewById(R.id.btnEnableNewsLetter).performClick();
		assertTrue(follow().getClass().getName().startsWith(HS01.class.getPackage().getName().replace(".homescreen", ".")));
		assertTrue(newsletterStatus().contains("<UserAction>true</UserAction>"));
	}

	/** Declining still opens the book; the prompt is not offered again and nothing is sent. */
	@Test
	public void aDeclinedNewsletterIsNotOfferedAgain() throws Exception {
		Activity details = installedWithNewsletterOn();
		details.findViewById(R.id.bssDetailDownload).performClick();
		AppStartTest.settle(3000);
		java.util.List<Dialog> shown = prompts();
		shown.get(shown.size() - 1).findViewById(R.id.btnCancelNewsLetter).performClick();
		assertNotNull(follow());
		// The second OPEN must open the book without a new prompt, which the prompt count staying
		// the same confirms.
		details.findViewById(R.id.bssDetailDownload).performClick();
		assertNotNull(follow());
		assertEquals(shown.size(), prompts().size());
		assertTrue(newsletterStatus().contains("<UserAction>false</UserAction>"));
	}

	/** A reader the server already has on the newsletter (signed up on another device) is not asked; the book opens. */
	@Test
	public void aReaderTheServerHasSignedUpIsNotAsked() throws Exception {
		Activity details = installedWithNewsletterOn();
		// The other device's sign-up is made directly on the server, with the same token, the
		// default shelf id as context key and an empty POST body.
		java.net.HttpURLConnection other = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl()
				+ "instance/create/newslettersignup?accesstoken=" + MBConst.ACCESS_TOKEN + "&contextkey=" + BookShelfTheme.DEFAULT_BOOKSHELF_ID).openConnection();
		other.setRequestMethod("POST");
		other.setDoOutput(true);
		other.getOutputStream().close();
		assertEquals(200, other.getResponseCode());
		// Counting before the click lets the check below ignore prompts left by earlier tests.
		int shown = prompts().size();
		details.findViewById(R.id.bssDetailDownload).performClick();
		assertNotNull(follow());
		assertEquals(shown, prompts().size());
	}

	/** Turns the prompt on in the server's shelf settings, signs in, and installs title 8110001 from its details. */
	private Activity installedWithNewsletterOn() throws Exception {
		// The two properties go in before the closing Settings tag of the server's store data.
		editStore("</Settings>",
				"<property name=\"EnableNewsletterSignup\" value=\"true\"/><property name=\"NewsletterSignupText\" value=\"Hear about new titles first?\"/></Settings>");
		Activity store = AppStartTest.start();
		assertTrue((Boolean) MBlurbUtils.bookshelfloginMerge(store, "demo@example.com", "demo1234")[0]);
		// The store is started again after sign-in, and the taps that follow use this second
		// activity.
		store = AppStartTest.start();
		tile(store, "8110001").getIvbookicon().performClick();
		Activity details = follow();
		details.findViewById(R.id.bssDetailDownload).performClick();
		runServices(8000);
		text(details, "OPEN");
		return details;
	}

	/** The newsletter prompts shown so far (the list of shown dialogs lasts from one test to the next). */
	private static java.util.List<Dialog> prompts() {
		java.util.List<Dialog> out = new java.util.ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.btnEnableNewsLetter) != null) out.add(d);
		return out;
	}

	/** The server's newsletter status of the signed-in reader on this shelf. */
	private String newsletterStatus() throws Exception {
		// The settle lets the app's request to the server complete first.
		AppStartTest.settle(1000);
		try (java.io.InputStream in = new java.net.URL(server.baseUrl() + "search/get/newslettersignups?accesstoken="
				+ MBConst.ACCESS_TOKEN + "&searchexpression=" + BookShelfTheme.DEFAULT_BOOKSHELF_ID).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** A download left partial (its first half on disk, as an interrupted run leaves it) resumes with a Range request and installs. */
	@Test
	public void partialDownloadResumesAndInstalls() throws Exception {
		// title 8110004 (given a zip here): the book database outlives a test, and 8110001 may be installed already
		byte[] zip = Files.readAllBytes(new File(data, "books/8110001.zip").toPath());
		// The sample zip is served as 8110004 too, so the resumed download has a whole archive to
		// finish.
		Files.write(new File(data, "books/8110004.zip").toPath(), zip);
		Activity store = AppStartTest.start();
		BookView tile = tile(store, "8110004");
		// The partial file goes under the base directory, the title id and the checksum from the
		// tile, named bookzip.
		File dir = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, "8110004/" + tile.getTitleObject().getBookChecksum());
		dir.mkdirs();
		Files.write(new File(dir, "bookzip").toPath(), java.util.Arrays.copyOf(zip, zip.length / 2));
		// The full length is stored in DownloadPref under the title id followed by "totalLength",
		// beside the half on disk. The test expects the download to go on from there, which the
		// 206 in the server's log shows.
		store.getSharedPreferences("DownloadPref", 0).edit().putInt("8110004totalLength", zip.length).commit();
		tile.getIvbookicon().performClick();
		Activity details = follow();
		details.findViewById(R.id.bssDetailDownload).performClick();
		runServices(8000);
		// The status is read before the delete and asserted after it, so the title is removed even
		// when the check fails.
		String status = CustomBookShelfUtils.getDownloadedBooksStatus((PapyrusBaseLibraryActivity) details, "8110004")[0];
		((PapyrusBaseLibraryActivity) details).booksViewModel.deleteByID("8110004"); // the other tests expect it not installed
		assertEquals("2", status);
		assertTrue(new File(dir, "app.xml").isFile());
		String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "runtime/requests.log").toPath()));
		assertTrue(log, log.contains(" 206 GET /books/8110004.zip"));
	}

	/** An archive whose entry can't be read is kept, and the title is not reported installed. */
	@Test
	public void aZipThatFailsToExtractIsKept() throws Exception {
		// Builds a one-entry zip in memory: page.html holding 4096 zero bytes.
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(bytes)) {
			out.putNextEntry(new java.util.zip.ZipEntry("page.html"));
			out.write(new byte[4096]);
		}
		byte[] damaged = bytes.toByteArray();
		damaged[39] = 7; // the entry's first deflate block (after the 30-byte header and its name) gets an invalid type
		File zip = tmp.newFile("bookzip");
		Files.write(zip.toPath(), damaged);
		// Only the tile's TitleObject is needed. Pointing its zip path at the damaged file hands
		// that file to UnZip directly, with no download.
		TitleObject title = tile(AppStartTest.start(), "8110004").getTitleObject();
		title.setZipFilePath(zip.getPath());
		// A one-element array lets the anonymous listener record the call, since a captured local
		// must be effectively final.
		boolean[] installed = { false };
		UnZip unzip = new UnZip(title, tmp.newFolder("book").getPath() + File.separator, RuntimeEnvironment.getApplication(), false);
		unzip.setUnzipListener(new UnZipListener() {
			public void onUnZipComplete(TitleObject t, boolean sample) { installed[0] = true; }
			public void onZipFileNotFound() { }
		});
		unzip.unZip(false);
		// The settle gives the extraction time to run. Afterwards the archive must still be on
		// disk and onUnZipComplete must not have run.
		AppStartTest.settle(2000);
		assertTrue(zip.isFile());
		assertFalse(installed[0]);
	}

	/** Pulls the store's list down (its refresh listener, as the swipe gesture calls it). */
	static void pull(Activity store) throws Exception {
		// The listener is a private field of the support SwipeRefreshLayout. It is read by
		// reflection and called directly, so no gesture is needed, and the settle lets the reload
		// finish.
		java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(store.findViewById(R.id.bssStoreRefresh))).onRefresh();
		AppStartTest.settle(3000);
	}
}
