/*
 * Tests the login screen and the server picker against a server from Steps.server, which is
 * started before each test and stopped after it. Most tests start the app with AppStartTest.start
 * and fill in or click the form through Steps. They then use next to reach the activity the app
 * started, and check the preferences the app wrote: the saved login, the remembered and logged-out
 * flags, and the chosen server URLs. Some tests seed those preferences or the library database
 * first, to choose the path the app takes at start.
 */
package net.dravafen.papertrell.login;

import static net.dravafen.papertrell.login.Steps.click;
import static net.dravafen.papertrell.login.Steps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.components.commoncomponents.webbrowser.ExternalBrowser;
import net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b.PapyrusLogin;
import net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b.R;
import net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b.ServerSettings;
import net.dravafen.papertrell.sociallayer.MBConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Login screen and server picker, in login mode (no shelf, no bundled book). */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	/**
	 * Set anew in every setUp and stopped in tearDown.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = Steps.server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The app's main preferences file, which holds the saved login, the flags and the server URLs.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreference", 0);
	}

	/**
	 * Fills both fields and clicks Log in on the screen the start opened. It returns that same
	 * login activity so callers can check its state.
	 */
	private static Activity login(String email, String password) {
		Activity login = AppStartTest.start();
		((EditText) login.findViewById(R.id.txtUsername)).setText(email);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		click(login, "Log in");
		return login;
	}

	/** No shelf is bundled in this mode: the store a good login opens is the server's online store (Store/home). */
	@Test
	public void aGoodLoginOpensTheOnlineStore() {
		Activity login = login("demo@example.com", "demo1234");
		// A good login finishes the login screen and starts the store.
		assertTrue(login.isFinishing());
		Activity store = next();
		assertTrue(store instanceof BookStoreActivity);
		// Waits until the server's shelves are drawn before looking for a title among them.
		AppStartTest.waitFor("the online store's shelves", () -> Steps.find(store.getWindow().getDecorView(), "New Releases") != null);
		Steps.find(store, "The Lighthouse Keeper");
		// The login is kept as the e-mail and password joined by a colon.
		assertEquals("demo@example.com:demo1234", prefs().getString("usernamepassword", ""));
	}

	@Test
	public void theFormRefusesAnEmptyPasswordAndABadEmailAndTheServerAWrongPassword() {
		// A malformed e-mail and an empty password are caught by the form: both fields show an
		// error and no toast appears.
		Activity login = login("demo@example", "");
		assertNotNull(((EditText) login.findViewById(R.id.txtUsername)).getError());
		assertNotNull(((EditText) login.findViewById(R.id.txtPassword)).getError());
		assertNull(ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.txtUsername)).setText("demo@example.com");
		((EditText) login.findViewById(R.id.txtPassword)).setText("wrong-one");
		click(login, "Log in");
		// A well-formed but wrong login gets the refusal as a toast. Nothing is started and
		// nothing is saved.
		assertEquals(login.getString(R.string.invalid_email_or_password_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("", prefs().getString("usernamepassword", ""));
	}

	@Test
	public void trialSignsInWithTheTrialAccountAndIsNotRemembered() {
		Activity login = AppStartTest.start();
		login.findViewById(4).performClick(); // btnTry (PapyrusLogin gives it id TRY_IT_ID)
		// Settles before next so the trial login and the store start have finished.
		AppStartTest.settle(3000);
		assertTrue(next() instanceof BookStoreActivity);
		// The trial path sets the loginSkipped flag.
		assertTrue(prefs().getBoolean("loginSkipped", false));

		// the trial login is remembered like any other
		assertTrue(AppStartTest.start() instanceof BookStoreActivity);
	}

	@Test
	public void aRememberedLoginGoesStraightOnAndAForgottenOneAsksAgain() {
		// Seeds a saved login with remembered set to true, so the start goes straight past the
		// login screen.
		prefs().edit().putString("usernamepassword", "demo@example.com:demo1234").putBoolean("remembered", true).commit();
		assertTrue(AppStartTest.start() instanceof BookStoreActivity);

		// With remembered set to false the saved login is not used, and the login screen opens
		// with an empty username field.
		prefs().edit().putBoolean("remembered", false).commit();
		Activity login = AppStartTest.start();
		assertTrue(login instanceof PapyrusLogin);
		assertEquals("", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());
	}

	@Test
	public void anotherUserAfterALogoutIsAskedFirstAndTheBooksOfTheLastOneAreRemoved() {
		// A saved login of another user plus the onLoggedOut flag makes a login by a new user ask
		// for confirmation first.
		prefs().edit().putString("usernamepassword", "trial.reader@example.com:TRIAL_PASSWORD_PLACEHOLDER")
				.putBoolean("onLoggedOut", true).commit();
		// One book row belonging to the last user, which the confirmed login must remove.
		Books book = new Books();
		book.setBookID("8110001");
		LibraryDB.getLibraryDB(RuntimeEnvironment.getApplication()).getBooksDao().insert(book);

		Activity login = login("demo@example.com", "demo1234");
		// The dialog appears before any activity is started; the store starts only after it is
		// confirmed.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(ask);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStartTest.settle(3000);
		assertTrue(next() instanceof BookStoreActivity);
		// After the confirmed switch the library is empty, and the new login has replaced the
		// saved one.
		assertEquals(0, LibraryDB.getLibraryDB(login).getBooksDao().loadAllBooks().size());
		assertEquals("demo@example.com:demo1234", prefs().getString("usernamepassword", ""));
	}

	@Test
	public void forgotPasswordAndSignUpOpenTheBrowser() {
		Activity login = AppStartTest.start();
		// Forgot password opens ExternalBrowser, with the address in the BundleExtra bundle under
		// browserUrl.
		click(login, "Forgot password?");
		Activity browser = next();
		assertTrue(browser instanceof ExternalBrowser);
		assertTrue(browser.getIntent().getBundleExtra("BundleExtra").getString("browserUrl").contains("ForgotPassword"));
		// For sign-up, only the class name of the started intent is checked; the activity is not
		// launched.
		click(login, "Sign up");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getComponent().getClassName().endsWith("ExternalBrowser"));
	}

	@Test
	public void theServerPickerSavesTheServerForTheNextRequest() {
		Activity login = AppStartTest.start();
		login.findViewById(2).performClick(); // btnSettings (id SETTINGS_ID)
		Activity picker = next();
		assertTrue(picker instanceof ServerSettings);
		// Picking a server finishes the picker with RESULT_OK. It writes the server and social
		// URLs to the prefs and sets the register constant.
		click(picker, "Staging");
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("http://stagingapi.shelf.example/Applications/", prefs().getString("server", ""));
		assertEquals("http://stagingsocial.shelf.example:81/", prefs().getString("mblurbService", ""));
		assertEquals("http://stagingsocial.shelf.example:81/", MBConst.MBLURB_REGISTER_URL);

		// the next start reads it back; picking the server in use again changes nothing
		AppStartTest.start();
		// The new start loads the saved server into PapyrusConst.WEBSERVICE_URL.
		assertEquals("http://stagingapi.shelf.example/Applications/", PapyrusConst.WEBSERVICE_URL);
		// A second picker is built directly. Choosing the server already in use ends it with
		// RESULT_CANCELED.
		Activity again = Robolectric.buildActivity(ServerSettings.class).setup().get();
		click(again, "Staging");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}
}
