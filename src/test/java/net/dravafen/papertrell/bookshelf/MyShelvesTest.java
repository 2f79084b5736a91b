package net.dravafen.papertrell.bookshelf;

import static net.dravafen.papertrell.login.Steps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.TextView;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.login.Steps;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** My Shelves lists the signed-in user's shelves; picking one switches the store to its titles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyShelvesTest extends StoreTestBase {

	/** The shelf prefs live in one object for the whole JVM: the next test starts on the app's own shelf again. */
	@After
	public void forgetTheShelf() {
		SharedPref.getBookShelfSharedPref(RuntimeEnvironment.getApplication()).edit().clear().commit();
	}

	/** Signs in from the store's menu as the demo user; returns the store started again. */
	static Activity signIn(Activity store) {
		Activity landing = menu(store, "Sign up / Sign in");
		click(landing, "Sign In");
		Activity register = follow();
		((TextView) Steps.find(register, "E-mail")).setText("demo@example.com");
		((TextView) Steps.find(register, "Password")).setText("demo1234");
		click(register, "Log in");
		return follow();
	}

	/** In My Shelves, taps the shelf and confirms the switch; returns the store the splash screen starts. */
	static Activity switchTo(Activity store, String shelf) {
		Activity shelves = menu(store, "My Shelf");
		assertEquals(MyShelvesActivity.class, shelves.getClass());
		click(shelves, shelf);
		Dialog confirm = ShadowDialog.getLatestDialog();
		Steps.find(confirm.getWindow().getDecorView(), "OK").performClick();
		AppStartTest.waitFor("the shelf switch", shelves::isFinishing);
		Activity restarted = follow();
		assertTrue(restarted.isFinishing()); // the store closes for the splash screen
		Activity splash = follow();
		assertEquals(BookShelfSplashScreen.class, splash.getClass());
		return follow();
	}

	@Test
	public void switchingShelfShowsTheOtherShelfsTitlesAndBack() throws Exception {
		Activity store = signIn(AppStartTest.start());
		Activity shelves = menu(store, "My Shelf");
		String shown = texts(shelves);
		assertTrue(shown, shown.contains("Papertrell Demo Shelf") && shown.contains("River Press Shelf"));
		shelves.finish();

		Activity river = switchTo(store, "River Press Shelf");
		shown = texts(river);
		assertTrue(shown, shown.contains("Down the Long River"));
		assertFalse(shown, shown.contains("The Lighthouse Keeper"));
		assertEquals(Color.parseColor("#2A6F97"), BookShelfTheme.BOOKSHELF_THEME_COLOUR); // the shelf's own settings

		Activity demo = switchTo(river, "Papertrell Demo Shelf");
		shown = texts(demo);
		assertTrue(shown, shown.contains("The Lighthouse Keeper"));
		assertFalse(shown, shown.contains("Down the Long River"));
		assertEquals(Color.parseColor("#E35656"), BookShelfTheme.BOOKSHELF_THEME_COLOUR);
	}

	/** From the store, switches to the River Press shelf while the server gives the token request this answer after the delay; returns the app's crashes. */
	private static List<Throwable> switchWithTokenAnswer(Activity store, String answer, long delay) throws Exception {
		Activity shelves = menu(store, "My Shelf");
		click(shelves, "River Press Shelf");
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			withWebServiceAnswer(answer, delay, () -> {
				Steps.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
				AppStartTest.waitFor("the shelf switch", shelves::isFinishing);
			});
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		return crashes;
	}

	/** A slow token answer is stored before the store starts again for the new shelf. */
	@Test
	public void slowTokenIsInBeforeTheStoreRestarts() throws Exception {
		switchWithTokenAnswer(signIn(AppStartTest.start()), "<TokenResult><Token>river-token</Token><Secret>s</Secret></TokenResult>", 1000);
		assertEquals("river-token", MBConst.ACCESS_TOKEN);
	}

	/** A token answer without a token (the server's error) keeps the token the app had, and the switch goes on. */
	@Test
	public void tokenErrorKeepsTheTokenAndSwitches() throws Exception {
		Activity store = signIn(AppStartTest.start());
		String token = MBConst.ACCESS_TOKEN;
		assertEquals(new ArrayList<Throwable>(), switchWithTokenAnswer(store, "<Result><Status>0</Status><Message>Session expired</Message></Result>", 0));
		assertEquals(token, MBConst.ACCESS_TOKEN);
	}

	/** A link to another shelf's title switches to that shelf without asking, then opens the title there. */
	@Test
	public void linkToAnotherShelfsTitleSwitchesAndOpensIt() throws Exception {
		Activity store = signIn(AppStartTest.start());
		CustomWebClient.getInstance().processUrl(store, "papertrell://navigatetotitle/8120001?shelfId=5f0c2d1e-3b4a-4c6d-8e9f-a1b2c3d4e5f6"
				+ "&shelfname=River%20Press%20Shelf", null, null);
		Activity shelves = follow();
		assertEquals(MyShelvesActivity.class, shelves.getClass());
		AppStartTest.waitFor("the shelf switch", shelves::isFinishing);
		follow(); // the store closes for the splash screen
		follow();
		Activity river = follow();
		assertTrue(texts(river).contains("Down the Long River"));
		Activity details = follow();
		assertEquals(BookDetailActivity.class, details.getClass());
		text(details, "Down the Long River");
	}

	/** Offline, My Shelves lists the shelves kept from the last visit. */
	@Test
	public void offlineMyShelvesListsTheKeptShelves() throws Exception {
		Activity store = signIn(AppStartTest.start());
		menu(store, "My Shelf").finish();
		shadowOf((ConnectivityManager) store.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String shown = texts(menu(store, "My Shelf"));
		assertTrue(shown, shown.contains("Papertrell Demo Shelf") && shown.contains("River Press Shelf"));
	}
}
