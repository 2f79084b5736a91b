/*
 * Walks the sample book from its home screen into three content pages and checks each one through
 * the views it builds. For the page it reads the URL its WebView last loaded and uses the bookmark
 * dialog. For the tabbed page it counts the tabs, and for the pager it reads the seek bar that
 * tracks the page.
 */
package net.dravafen.papertrell.book.pages;

import static net.dravafen.papertrell.book.pages.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.components.freeflowcontent.R;

import net.dravafen.papertrell.book.media.TabHostShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.widget.SeekBar;
import android.widget.TabHost;

/** An HTML page with its bookmark button (FF02), tabs (FF03) and a pager with seek bar (FF04). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabHostShadow.class)
public class ContentPagesTest {

	@Test
	public void pageAndPagerShowTheirContent() {
		Activity home = AppStartTest.start();
		Activity ff02 = tap(home, "Keeper's Log");
		assertTrue(loaded(ff02, R.id.wvFreeFlowContentView).endsWith("content/log.html"));
		ff02.findViewById(1).performClick();
		Dialog dialog = titleDialog();
		dialog.findViewById(1).performClick(); // Save (AddNewView gives it id 1)
		// Save is clicked with the title field untouched, so the dialog still showing is what
		// shows that the empty title was refused.
		assertTrue("an empty bookmark title keeps the dialog open", dialog.isShowing());

		// FF03: one tab per page of its content, the first one shown
		Activity ff03 = tap(home, "Tides");
		TabHost tabs = ff03.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertEquals(0, tabs.getCurrentTab());

		// Loop=False: the pager stops at its first and last page
		Activity ff04 = tap(home, "Lamp Room");
		SeekBar seek = ff04.findViewById(R.id.seekBar);
		// A maximum of 2 means three pages, at positions 0 to 2.
		assertEquals(2, seek.getMax());
		ff04.findViewById(1).performClick(); // previous (FF04 gives its buttons ids 1 and 0)
		assertEquals(0, seek.getProgress());
		// Four clicks from position 0 would go past the last page. The settle lets the pager
		// finish moving before the progress is read, and the progress must stay at 2.
		for (int i = 0; i < 4; i++) ff04.findViewById(0).performClick(); // next
		AppStartTest.settle(500);
		assertEquals(2, seek.getProgress());
	}
}
