/*
 * Checks a bundled book's screens under Robolectric: the launcher goes through the splash to the
 * HS01 home, each home kind (HS02, HS03, HS05) leads to the component of the tapped item, and the
 * back button asks to exit. Other tests check that carousel captions sit above the app bar, that
 * grid items follow the book's zip status, that the first-time popup opens once, that property
 * text is read whole and that the info screen shows its content. The tests tap an item by its text
 * to get the intent it starts, build that intent into the next screen, and compare the screen an
 * intent leads to with the expected component name.
 */
package net.dravafen.papertrell.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.ExitAlertDIalog;
import net.dravafen.papertrell.components.homescreen.info.HS01_Info;
import net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b.PapyrusLogin;
import net.dravafen.papertrell.utils.DataProcessor;

import org.dom4j.DocumentHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The book's splash and home screens (HS01, HS02, HS03, HS05) show its items and open the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class BookHomeTest {

	@Before
	public void freshLibrary() throws Exception {
		// Each test starts from a fresh library, since tests change the zip status and the
		// first-time preferences.
		BookRun.freshLibrary();
	}

	@Test
	public void splashThenHomeOpensTheTappedTile() {
		Intent launcher = new Intent(RuntimeEnvironment.getApplication(), PapyrusLogin.class)
				.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity home = BookRun.follow(launcher);
		// The list of activities passed through is the failure message, so a missed splash shows
		// what ran instead.
		assertTrue(BookRun.seen.toString(), BookRun.seen.contains("PapyrusBookSplash"));
		assertEquals("HS01", BookRun.name(home));
		assertEquals("FF02", BookRun.target(BookRun.tap(home, "Keeper's Log")));
	}

	@Test
	public void eachHomeKindOpensItsTappedItem() {
		Activity home = AppStartTest.start();
		Activity carousel = BookRun.follow(BookRun.tap(home, "Carousel"));
		assertEquals("HS02", BookRun.name(carousel));
		assertEquals("MG01", BookRun.target(BookRun.tap(carousel, "Photos")));

		Activity grid = BookRun.follow(BookRun.tap(home, "Grid"));
		assertEquals("HS03", BookRun.name(grid));
		assertEquals("MN01", BookRun.target(BookRun.tap(grid, "Chapters")));

		Activity list = BookRun.follow(BookRun.tap(home, "List"));
		assertEquals("HS05", BookRun.name(list));
		assertTrue(BookRun.shows(list, "Ada Marlow"));
		assertEquals("QZ01", BookRun.target(BookRun.tap(list, "Quiz")));

		// Back is pressed on the first home screen, after the other homes were opened from it.
		home.onBackPressed();
		assertTrue("back on a bundled book's home asks to exit", ShadowDialog.getLatestDialog() instanceof ExitAlertDIalog);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void carouselCaptionsStandAboveItsAppBar() {
		Activity carousel = BookRun.follow(BookRun.tap(AppStartTest.start(), "Carousel"));
		View chapters = BookRun.find(BookRun.laidOut(carousel), "Chapters");
		// getLocationInWindow fills x at index 0 and y at index 1, so index 1 is the top edge.
		int[] caption = new int[2], bar = new int[2];
		chapters.getLocationInWindow(caption);
		carousel.findViewById(net.dravafen.papertrell.components.homescreen.R.id.llBottomBar).getLocationInWindow(bar);
		// The caption's bottom is its top plus its height: a caption at 1600 that is 80 high ends
		// at 1680 and passes only if the bar starts at 1680 or lower.
		assertTrue("a caption under the app bar: " + caption[1] + "+" + chapters.getHeight() + " > " + bar[1], caption[1] + chapters.getHeight() <= bar[1]);
	}

	@Test
	public void sampleAndFullOnlyItemsFollowTheZipStatus() {
		Activity home = AppStartTest.start();
		// With zip status 1 the grid shows the preview item and hides the full one; status 0 below
		// gives the reverse.
		StandaloneAppTest.books().updateZipStatus(1, StandaloneAppTest.BOOK);
		Activity grid = BookRun.follow(BookRun.tap(home, "Grid"));
		assertTrue(BookRun.shows(grid, "Free Preview"));
		assertFalse(BookRun.shows(grid, "Full Story"));

		StandaloneAppTest.books().updateZipStatus(0, StandaloneAppTest.BOOK);
		grid = BookRun.follow(BookRun.tap(home, "Grid"));
		assertTrue(BookRun.shows(grid, "Full Story"));
		assertFalse(BookRun.shows(grid, "Free Preview"));
	}

	@Test
	public void firstTimePopupOpensOnlyOnTheFirstVisit() {
		Activity home = AppStartTest.start();
		// a reader whose first home screen of this book is the grid
		RuntimeEnvironment.getApplication().getSharedPreferences("FirstTime", Context.MODE_PRIVATE).edit().clear().commit();
		Intent grid = BookRun.tap(home, "Grid");
		// HS03 is built directly so that the next started intent is what HS03 itself started: the
		// FF02 popup on the first visit and nothing on the second.
		org.robolectric.Robolectric.buildActivity(net.dravafen.papertrell.components.homescreen.HS03.class, grid).setup();
		assertEquals("FF02", BookRun.target(BookRun.next()));

		grid = BookRun.tap(home, "Grid");
		org.robolectric.Robolectric.buildActivity(net.dravafen.papertrell.components.homescreen.HS03.class, grid).setup();
		assertNull(BookRun.next());
	}

	/** A property whose value is its element's text keeps all of it, also where the parser splits the text. */
	@Test
	public void propertyTextValueIsReadWhole() throws Exception {
		// The escaped ampersand comes back as a plain one, and the value must hold the whole text.
		assertEquals("Tides & Lights", DataProcessor.parsePropertiesFromNode(DocumentHelper.parseText(
				"<properties><property name=\"Caption\">Tides &amp; Lights</property></properties>").getRootElement()).get(0).get("Caption"));
	}

	/** The book's info screen opens on the app.xml node that its xpath names. */
	@Test
	public void infoScreenOpensOnItsNode() {
		// The app is started before the info screen is launched with its xpath extra.
		AppStartTest.start();
		Activity info = AppStartTest.launch(new Intent(RuntimeEnvironment.getApplication(), HS01_Info.class)
				.putExtra("xpath", "/app/components/component[@instanceId='hs01']")).get();
		assertTrue(info.findViewById(net.dravafen.papertrell.components.homescreen.R.id.wvInfoContent).isShown());
	}
}
