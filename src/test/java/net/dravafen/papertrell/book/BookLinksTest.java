/*
 * Robolectric tests of what links in the book's pages start. A chapter or the log page is opened
 * from the home screen, its WebView is found by walking the decor view, and click hands a URL
 * straight to the client set on that WebView, as the view does on a tap. Each test then reads the
 * next started intent through BookRun.next and checks its target, extras, action or data, or else
 * the dialog or file the link produced. BookRun.freshLibrary runs first, so each test begins with
 * an empty database and fresh home properties.
 */
package net.dravafen.papertrell.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.PapyrusConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Links in a book's pages (CustomWebClient) and NavigateToComponent. */
@RunWith(RobolectricTestRunner.class)
public class BookLinksTest {

	/**
	 * Set by openChapterOne or by the test itself, and read by click, so a page must be opened
	 * before any click.
	 */
	WebView page;

	/** Opens chapter 1 from the home's Chapters menu, as a reader would. */
	Activity openChapterOne() {
		// Chapters is on the screen AppStartTest.start opens. follow ends on the chapter menu,
		// whose first entry must open FF01.
		Activity menu = BookRun.follow(BookRun.tap(AppStartTest.start(), "Chapters"));
		Activity chapter = BookRun.follow(BookRun.tap(menu, "1. The Storm"));
		assertEquals("FF01", BookRun.name(chapter));
		page = webView(chapter.getWindow().getDecorView());
		return chapter;
	}

	/** Taps a link in the page: the WebView hands it to the page's client. */
	Intent click(String url) {
		// The return value is ignored. Only what the client started is checked, and next reads
		// that.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		return BookRun.next();
	}

	/**
	 * Depth-first search that returns the first WebView in the tree, or null when there is none.
	 */
	static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		return null;
	}

	@Before
	public void freshLibrary() throws Exception {
		BookRun.freshLibrary();
	}

	@Test
	public void linkInAPageOpensItsComponent() {
		openChapterOne();
		// The link names the component in lower case, and the activity that opens is FF03.
		assertEquals("FF03", BookRun.target(click("papertrell://navigatetocomponent/ff03")));
	}

	/** The log page (FF02) hands its links on too: the link of the page itself comes from its content's page. */
	@Test
	public void linkInTheLogPageOpensItsComponent() {
		Activity log = BookRun.follow(BookRun.tap(AppStartTest.start(), "Keeper's Log"));
		assertEquals("FF02", BookRun.name(log));
		page = webView(log.getWindow().getDecorView());
		assertEquals("FF03", BookRun.target(click("papertrell://navigatetocomponent/ff03")));
	}

	@Test
	public void eachLinkKindOpensItsScreen() {
		openChapterOne();
		// The zoom content and the caption are URL-encoded query values. The caption is checked in
		// its decoded form, inside the serializable map in the bundle.
		Intent zoom = click("papertrell://onClick/zoom?zoomContent=%3Ch2%3EOne%20white%20flash%3C%2Fh2%3E&Caption=The%20light");
		assertEquals("ImageZoom", BookRun.target(zoom));
		assertEquals("The light", ((java.util.Map<?, ?>) zoom.getBundleExtra("BundleExtra").getSerializable("hashMapExtra")).get("Caption"));

		Intent web = click("https://example.org/tides");
		assertEquals("ExternalBrowser", BookRun.target(web));
		assertEquals("https://example.org/tides", web.getBundleExtra("BundleExtra").getString("browserUrl"));
		// This .mp4 link opens VideoDialog, while the plain page link above opened
		// ExternalBrowser.
		assertEquals("VideoDialog", BookRun.target(click("https://example.org/storm.mp4")));

		Intent audio = click("file:///book/audio/track1.wav?playAudio");
		assertEquals("PAudioPlayer", BookRun.target(audio));
		assertEquals("/book/audio/track1.wav", audio.getStringExtra("audioFileName"));

		Intent mail = click("mailto:keeper@example.org?subject=Lamp");
		// mailto gives a send intent with the address in EXTRA_EMAIL. tel gives ACTION_CALL with
		// the whole link kept as its data.
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "keeper@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent call = click("tel:0123456");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0123456", call.getDataString());

		// executeInComponent starts no activity here; it shows a dialog, so the dialog's title is
		// what gets checked.
		click("papertrell://executeInComponent/ma11?contextkey=ff01");
		assertEquals("Select Photo", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		assertEquals("BookStoreActivity", BookRun.target(click("papertrell://navigatetoshelf/home")));
		// a bundled book's link to another book: that book's own app is not installed, so its store page
		Intent book = click("papertrell://navigatetobook/8110006");
		// The store URL joins the book package prefix with the id taken from the link, here
		// 8110006.
		assertEquals("market://details?id=net.dravafen.papertrell.book8110006", book.getDataString());
		Intent sw = click("papertrell://switchtocomponent/ff04");
		assertEquals("FF04", BookRun.target(sw));
		// With CLEAR_TOP, Android finishes the activities above an FF04 already in the task
		// instead of stacking another one.
		assertTrue((sw.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void componentKeptInAnotherFileIsFoundThroughIndexJson() {
		openChapterOne();
		// appendix is not looked up as an activity id. The intent opens FF01 and carries the other
		// XML file's path in XmlFile.
		Intent appendix = click("papertrell://navigatetocomponent/appendix");
		assertEquals("FF01", BookRun.target(appendix));
		assertEquals("xml/appendix.xml", appendix.getBundleExtra("BundleExtra").getString("XmlFile"));
	}

	@Test
	public void reopeningTheBookResumesTheLastReadPage() {
		openChapterOne();
		// Starting the app again goes straight to FF01 with the last page's file, not to the home
		// screen.
		Activity resumed = AppStartTest.start();
		assertEquals("FF01", BookRun.name(resumed));
		assertEquals("content/ch1.html", resumed.getIntent().getBundleExtra("BundleExtra").getString("filePath"));
	}

	@Test
	public void savefileLinkSavesThePagesFile() throws Exception {
		openChapterOne();
		// The base64 payload of the data URI is stored under the book's Userdata folder as
		// log.pdf, and the file must hold the decoded bytes.
		click("papertrell://GlobalVariables/savefile?filename=log&data=data:application/pdf;base64,JVBERi0x");
		File saved = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, StandaloneAppTest.BOOK + "/Userdata/log.pdf");
		assertEquals("%PDF-1", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
	}
}
