/*
 * Checks that MA09's Continue reopens a recorded page, whether the page was recorded by a link
 * that names it or recorded itself from its own WebView.
 */
package net.dravafen.papertrell.book.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import java.util.ArrayList;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.components.microapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;

/** MA09 opens again the page a book's link recorded through executeInComponent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContinueReadingTest {

	/**
	 * A fresh library makes sure that Continue has only the page recorded in this test.
	 */
	@org.junit.Before
	public void freshLibrary() throws Exception {
		net.dravafen.papertrell.book.BookRun.freshLibrary();
	}

	@Test
	public void theRecordedPageOpensAgain() throws Exception {
		Activity home = AppStartTest.start();
		// With type=add, the contextkey names the page to record.
		Micro.link(home, "papertrell://executeInComponent/ma09?method=lastread&type=add&contextkey="
				+ java.net.URLEncoder.encode("papertrell://navigatetocomponent/ff02", "utf-8"));
		// Micro.tap follows into the Continue screen, and the second follow picks up the page that
		// screen starts in turn.
		Activity page = Micro.follow(Micro.tap(home, "Continue"));
		assertEquals("FF02", page.getClass().getSimpleName());
	}

	/** Chapter 2's page records itself (its script's storeLastRead link, through the page's client): Continue opens chapter 2. */
	@Test
	public void aChapterItsPageRecordedOpensAgain() throws Exception {
		Activity home = AppStartTest.start();
		Activity chapter = Micro.tap(Micro.tap(home, "Chapters"), "2. The Ship");
		WebView page = chapter.findViewById(net.dravafen.papertrell.components.freeflowcontent.R.id.wvFreeFlowContentView);
		// The page's link is fed to its WebViewClient directly, as WebView runs no script here;
		// with type=override it carries no contextkey, so the page currently shown is the one
		// recorded.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "papertrell://executeInComponent/ma09?method=lastread&type=override");
		AppStartTest.settle(3000);
		Activity again = Micro.follow(Micro.tap(home, "Continue"));
		WebView shown = again.findViewById(net.dravafen.papertrell.components.freeflowcontent.R.id.wvFreeFlowContentView);
		// The loaded URL is printed on failure; the check needs ch2.html followed by a query
		// string.
		assertTrue(shadowOf(shown).getLastLoadedUrl(), shadowOf(shown).getLastLoadedUrl().contains("content/ch2.html?"));
	}
}
