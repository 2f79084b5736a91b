package net.dravafen.papertrell.sociallayer;

import static net.dravafen.papertrell.login.Steps.click;
import static net.dravafen.papertrell.login.Steps.find;
import static net.dravafen.papertrell.login.Steps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.bookshelf.CustomSlidingPanel;
import net.dravafen.papertrell.login.Steps;
import net.dravafen.papertrell.papertrellbookshelf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Sign in and register, account settings, about, from the store's slide menu (store mode). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class SignInTest {

	/**
	 * Set in setUp and stopped in tearDown, so every test talks to a fresh server.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = Steps.server();
		// the shelf's ShowSignUp setting (the server's Shelf/ShelfSettings says true); the store's settings
		// sync cannot apply it yet (no shelf app.xml in the assets)
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the app to the store and picks the slide menu item. */
	static Activity menu(Activity store, String item) {
		store.findViewById(R.id.bssStoreMenuButton).performClick();
		// The pane slides open over several frames, so a click on an item right after the button
		// press could miss it.
		CustomSlidingPanel pane = (CustomSlidingPanel) store.findViewById(R.id.bssStoreSlidingPanel);
		// The canvas matches the 480 by 1400 size in the class's Config qualifiers, so each drawn
		// frame covers the whole layout.
		Canvas frame = new Canvas(Bitmap.createBitmap(480, 1400, Bitmap.Config.ARGB_8888));
		// Stops after 40 frames of 50 ms (about 2000 ms of settling), so a pane that never opens
		// cannot hang the test; the click below runs either way.
		for (int i = 0; i < 40 && !pane.isOpen(); i++) { // frames run the pane's slide
			store.getWindow().getDecorView().draw(frame);
			AppStartTest.settle(50);
		}
		click(store, item);
		return next();
	}

	/**
	 * Finds the view by the given text and casts it to EditText, so a match that is not an
	 * EditText throws ClassCastException.
	 */
	static void type(Activity activity, String hint, String text) {
		((EditText) find(activity, hint)).setText(text);
	}

	/** From the store: menu, sign-in landing page, sign in with e-mail. */
	static Activity signIn(Activity store, String email, String password) {
		Activity landing = menu(store, "Sign up / Sign in");
		assertTrue(landing instanceof LoginLandingPage);
		click(landing, "Sign In");
		Activity register = next();
		assertTrue(register instanceof BookShelfRegister);
		type(register, "E-mail", email);
		type(register, "Password", password);
		click(register, "Log in");
		// Returns the register screen itself, not the next one: callers check isFinishing for an
		// accepted login, or read the latest alert dialog for a refusal.
		return register;
	}

	/** From the store's menu: Sign Up, fills the register form and taps Register. */
	static Activity register(Activity store, String name, String email, String password) {
		click(menu(store, "Sign up / Sign in"), "Sign Up");
		Activity register = next();
		type(register, "Display name", name);
		type(register, "E-mail", email);
		type(register, "Password", password);
		type(register, "Confirm password", password);
		click(register, "Register");
		return register;
	}

	@Test
	public void aNewUserRegistersAndIsSignedIn() {
		Activity store = AppStartTest.start();
		Activity register = register(store, "Nora Page", "nora@example.com", "paper123");

		assertTrue(register.isFinishing());
		assertTrue(next() instanceof BookStoreActivity);
		assertTrue(MBlurbUtils.isLoggedInWithEmail(store));
		// A successful registration must leave a real access token in place of "-1".
		assertFalse(MBConst.ACCESS_TOKEN.equals("-1"));
	}

	/** The register screen opened to sign up a Twitter user (login type 3) shows the profile picture's view. */
	@Test
	public void aSignUpFromTwitterShowsThePicture() {
		AppStartTest.start();
		Bundle extras = new Bundle();
		extras.putBoolean("showScreen", true);
		// Login type 3 goes in a Bundle nested under "bundleExtras", with showScreen set to true.
		extras.putInt(BookShelfRegister.SIGN_UP_TYPE_KEY, 3);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookShelfRegister.class).putExtra("bundleExtras", extras);
		// Built directly rather than reached through the menu, so the sign-up type can be forced;
		// setup runs the activity through create, start and resume.
		Activity register = Robolectric.buildActivity(BookShelfRegister.class, intent).setup().get();
		assertEquals(View.VISIBLE, register.findViewById(R.id.ivImage).getVisibility());
	}

	@Test
	public void signInRefusesAWrongPasswordAndTakesTheRightOne() {
		Activity store = AppStartTest.start();
		Activity register = signIn(store, "demo@example.com", "not-it");
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(refused);
		assertFalse(register.isFinishing());
		assertFalse(MBlurbUtils.mbIsUserLoggedIn(store));

		// The same register screen is reused, so the refusal dialog is dismissed before the right
		// password is typed.
		refused.dismiss();
		type(register, "Password", "demo1234");
		click(register, "Log in");
		assertTrue(register.isFinishing());
		assertTrue(next() instanceof BookStoreActivity);
		assertEquals("demo@example.com", MBConst.MB_EMAIL_ID);
	}

	@Test
	public void facebookAndTwitterSignInAreRefused() {
		Activity store = AppStartTest.start();
		Activity landing = menu(store, "Sign up / Sign in");
		click(landing, "Sign in with Twitter");
		// The Twitter attempt must show a toast with this text.
		assertNotNull(find(ShadowToast.getLatestToast().getView(), "Twitter sign in failed"));
		click(landing, "Sign in with Facebook");
		assertFalse(landing.isFinishing());
		// A null next started activity means the Facebook tap opened nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(MBlurbUtils.mbIsUserLoggedIn(store));
	}

	@Test
	public void registeringATakenEmailOffersToSignIn() {
		Activity store = AppStartTest.start();
		Activity register = register(store, "Someone", "demo@example.com", "another1");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button accepts the offer to sign in, and the form keeps the e-mail already
		// typed.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStartTest.settle(500);
		assertEquals("demo@example.com", ((EditText) find(register, "E-mail")).getText().toString());
		assertFalse(MBlurbUtils.mbIsUserLoggedIn(store));
	}

	@Test
	public void aSignedInUserChangesTheDisplayNameInSettings() {
		Activity register = signIn(AppStartTest.start(), "demo@example.com", "demo1234");
		assertTrue(register.isFinishing());
		Activity store = next();
		Activity settings = menu(store, "Settings");
		assertTrue(settings instanceof BookShelfSocialNetworkSettings);
		// The signed-in user's display name is shown as tappable text, and tapping it opens the
		// edit dialog.
		click(settings, "Demo Reader");
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.etDisplayName)).setText("Demo Two");
		find(edit.getWindow().getDecorView(), "Done").performClick();
		// Leaves time for the update to reach the server before the screen is checked.
		AppStartTest.settle(3000);
		assertNotNull(find(settings, "Demo Two"));

		// the server keeps it: settings opened again read it back
		Activity again = menu(store, "Settings");
		// A second Settings screen reads the name back from the server, so this proves the server
		// stored it.
		assertNotNull(find(again, "Demo Two"));
	}

	private static String page(Activity about) {
		assertTrue(about instanceof AboutActivity);
		// The about screen loads its text as data into the WebView, so the last loaded data is
		// URL-decoded before the test searches it.
		return android.net.Uri.decode(shadowOf((WebView) about.findViewById(R.id.wvcontent)).getLastLoadData().data);
	}

	@Test
	public void aboutTermsAndPrivacyShowTheShelfTextsFromTheServer() {
		Activity store = AppStartTest.start();
		assertTrue(page(menu(store, "About")).contains("Papertrell Demo Shelf"));
		Activity landing = menu(store, "Sign up / Sign in");
		// The landing screen stays open, so both links are tapped on it; each opens a new about
		// screen, which next returns.
		click(landing, "Terms & Conditions");
		assertTrue(page(next()).contains("Demo content only"));
		click(landing, "Privacy Policy");
		assertTrue(page(next()).contains("runtime folder"));
	}
}
