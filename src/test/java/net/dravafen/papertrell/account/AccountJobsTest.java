/*
 * Drives the account screens reached from the bookstore's slide menu under Robolectric: redeeming
 * codes, the support form, logout for signed-in and skip users, and the recent-activity screen.
 * Helpers sign in, open the menu, tap an item by its label, and build whichever activity the app
 * started last from the application's started-activity queue. Reading that queue removes the
 * intent it returns, so each test reads it once per activity the app starts, in order. Tests wait
 * on asynchronous work with settle or waitFor, or hold it back with an overridden executor to
 * choose when a server answer arrives, and they check what the server received in files under
 * runtime.
 */
package net.dravafen.papertrell.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.ServerTest;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.bookshelf.BookStoreSlideMenu;
import net.dravafen.papertrell.bookshelf.LibraryActivity;
import net.dravafen.papertrell.bookshelf.LogoutActivity;
import net.dravafen.papertrell.bookshelf.RedeemCodeActivity;
import net.dravafen.papertrell.bookshelf.SupportActivity;
import net.dravafen.papertrell.bookshelf.UserActivity;
import net.dravafen.papertrell.login.Steps;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.BookShelfRegister;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


/** Redeem, support, logout, recent activity: from the store's slide menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ServerTest {

	/** Starts the store, signs in as the sign-in screen does, and starts the store again for the signed-in menu. */
	static Activity signedInStore(String email, String pwd) {
		Activity store = AppStartTest.start();
		// Element 0 of the returned array must be true, so a failed sign-in stops the test here
		// and not at a later menu check.
		assertTrue((Boolean) MBlurbUtils.bookshelfloginMerge(store, email, pwd)[0]);
		return AppStartTest.start();
	}

	/** Taps the slide-menu item with this label and returns the activity it starts. */
	static Activity menu(Activity store, String label) {
		tap(store, label);
		return follow();
	}

	/**
	 * Opens the menu, lays the window out if it has no size, draws until the pane reports open,
	 * then clicks the first adapter item whose text contains the label, or throws AssertionError
	 * when none does.
	 */
	static void tap(Activity store, String label) {
		store.findViewById(R.id.bssStoreMenuButton).performClick();
		SlidingPaneLayout pane = (SlidingPaneLayout) store.findViewById(R.id.bssStoreSlidingPanel);
		View root = store.getWindow().getDecorView();
		// An unmeasured window has width 0, which would make the drawing bitmap below impossible
		// to create, so the window is measured and laid out at 1080x1920 to give the pane room to
		// slide.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
		}
		// the pane slides open frame by frame, as drawing moves it
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// At most 40 frames with 50 ms between them, about two seconds of simulated time; if the
		// pane never opens the loop just ends and the item click below is still tried.
		for (int i = 0; i < 40 && !pane.isOpen(); i++) {
			root.draw(canvas);
			AppStartTest.settle(50);
		}
		ListView list = (ListView) find(store.findViewById(R.id.bssStoreSlideMenu), ListView.class);
		ListAdapter adapter = list.getAdapter();
		// Each row comes fresh from the adapter with no view to reuse, so matching does not depend
		// on which rows the ListView has laid out; the first row whose text contains the label
		// wins.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, list);
			if (text(item).contains(label)) {
				list.performItemClick(item, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	/** Builds the activity started last, as Android would. */
	static Activity follow() {
		// The wait lets the click's work start the activity before the queue is read, so the
		// assertNotNull below does not fail on a slow start.
		AppStartTest.settle(1000);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		return AppStartTest.launch(next).get();
	}

	/**
	 * Depth-first and pre-order: the view itself if it matches, else the first match found among
	 * its children in order, else null.
	 */
	static View find(View v, Class<?> type) {
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), type);
			if (f != null) return f;
		}
		return null;
	}

	/**
	 * A TextView gives its text; a group gives its descendants' texts, each followed by a newline,
	 * so a row holding "Redeem" and "Code" reads "Redeem\nCode\n"; any other view gives an empty
	 * string.
	 */
	static String text(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i))).append('\n');
		return b.toString();
	}

	/**
	 * Returns the intent the submit started, or null when the code was refused and nothing
	 * started; two seconds let the server check finish.
	 */
	static Intent redeem(Activity screen, String code) {
		((EditText) screen.findViewById(R.id.qreditCode)).setText(code);
		screen.findViewById(R.id.qrBtnSubmit).performClick();
		AppStartTest.settle(2000);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Null when no alert dialog has been shown yet; otherwise the newest one, so each check after
	 * a redeem reads that redeem's message.
	 */
	static String alertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void redeemCodeOpensLibraryWithItsTitle() {
		Activity screen = menu(signedInStore("demo@example.com", "demo1234"), "Redeem Code");
		assertTrue(screen instanceof RedeemCodeActivity);
		Intent library = redeem(screen, "Welcome-Night");
		assertEquals(LibraryActivity.class.getName(), library.getComponent().getClassName());
		assertTrue(library.getStringArrayListExtra("title_list").get(0).endsWith("8110002"));
		assertTrue(library.getBooleanExtra("FROM_REDEEM", false));
	}

	@Test
	public void redeemRefusesUnknownEmptyAndUsedCodesAndAsksDeviceUsersToSignIn() {
		Activity store = signedInStore("demo@example.com", "demo1234");
		Activity screen = menu(store, "Redeem Code");
		// A refused code starts nothing, so the next started intent is null.
		assertEquals(null, redeem(screen, "no-such-code"));
		assertEquals("This code is not valid.", alertMessage());
		redeem(screen, "");
		assertEquals("This code is not valid.", alertMessage());
		// The first use of this code starts something; the second use of the same code is refused,
		// so the server keeps redeemed codes between requests.
		assertNotNull(redeem(screen, "birdsong-gift"));
		redeem(screen, "birdsong-gift");
		assertEquals("You have already redeemed this code.", alertMessage());
		// a session without a password (skip user) is sent to sign in
		MBlurbUtils.updateUserSharedpref(store, "someone@example.com::");
		// tap and not menu, since the screen started here is only checked by class name and never
		// built.
		tap(store, "Redeem Code");
		assertEquals("net.dravafen.papertrell.sociallayer.LoginLandingPage",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The redeem screen as a controller, to take it through the steps that leaving it would. */
	static ActivityController<? extends Activity> redeemScreen() {
		// Like menu, but returns the controller so a test can take the screen through pause, stop
		// and destroy itself.
		tap(signedInStore("demo@example.com", "demo1234"), "Redeem Code");
		AppStartTest.settle(1000);
		return AppStartTest.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Leaving the app while a code is checked closes the screen; the answer that comes after is dropped with its dialog. */
	@Test
	public void redeemAnswerAfterLeavingTheAppIsDropped() {
		ActivityController<? extends Activity> screen = redeemScreen();
		List<Runnable> held = new ArrayList<>();
		// The AsyncTask's runnable is stored instead of run, so the request starts but gets no
		// answer; the finally block sets the executor back to null so later tasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		try {
			((EditText) screen.get().findViewById(R.id.qreditCode)).setText("welcome-night");
			screen.get().findViewById(R.id.qrBtnSubmit).performClick();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		// The screen is destroyed before the held request runs, so the answer arrives after the
		// screen is gone and must start nothing.
		screen.pause().stop().destroy();
		held.get(0).run(); // the request ends only now
		AppStartTest.settle(1000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The scanner covers the screen; its code comes back to the same screen and fills the field. */
	@Test
	public void scannedCodeFillsTheField() {
		ActivityController<? extends Activity> screen = redeemScreen();
		screen.get().findViewById(R.id.qrTxtView).performClick();
		// A result-seeking start is read from the screen's own shadow, not from the application's
		// queue.
		Intent scan = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// Pause and stop without destroy, as when another activity covers the screen; the result
		// is then delivered and the screen restarted and resumed before the field is read.
		screen.pause().stop();
		assertFalse("the screen closed under the scanner", screen.get().isFinishing());
		shadowOf(screen.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "welcome-night"));
		screen.restart().resume();
		assertEquals("welcome-night", ((EditText) screen.get().findViewById(R.id.qreditCode)).getText().toString());
	}

	@Test
	public void supportFormIsCheckedThenSentWithTheLogZip() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity screen = menu(signedInStore("demo@example.com", "demo1234"), "Help");
		assertTrue(screen instanceof SupportActivity);
		// The first Send, with empty fields, must leave no support folder at the server, so the
		// form is refused before any request.
		screen.findViewById(1).performClick();   // the Send button (its id is set to 1)
		AppStartTest.settle(1000);
		assertFalse(new File(runtime, "support").exists());
		((EditText) screen.findViewById(R.id.etComments)).setText("The audio title stops after a minute");
		((EditText) screen.findViewById(R.id.etRecentChanges)).setText("Updated the app");
		screen.findViewById(1).performClick();
		// The upload ends asynchronously, so the check polls until the first folder holds
		// UserTextJson.txt.
		AppStartTest.waitFor("the support mail at the server", () -> {
			File[] mails = new File(runtime, "support").listFiles();
			return mails != null && mails.length > 0 && new File(mails[0], "UserTextJson.txt").isFile();
		});
		File[] sent = new File(runtime, "support").listFiles();
		assertEquals(1, sent.length);
		String json = new String(Files.readAllBytes(new File(sent[0], "UserTextJson.txt").toPath()));
		// The comment reaches the server percent-encoded, each space as %20.
		assertTrue(json, json.contains("\"Comments\":\"The%20audio%20title%20stops%20after%20a%20minute\""));
		assertTrue(new File(sent[0], "TrellLog.zip").length() > 0);
		assertTrue(new String(Files.readAllBytes(new File(sent[0], "request.txt").toPath())).contains("demo@example.com"));
	}

	@Test
	public void logoutClearsTheUserAndReturnsToTheStore() {
		Activity screen = menu(signedInStore("demo@example.com", "demo1234"), "Logout");
		assertTrue(screen instanceof LogoutActivity);
		screen.findViewById(0).performClick();   // Sign out (its id is set to 0)
		// The user is signed out at once and the screen is finishing, with the store as the next
		// started activity.
		assertFalse(MBlurbUtils.mbIsUserLoggedIn(screen));
		assertTrue(screen.isFinishing());
		assertEquals(BookStoreActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void skipUserLogoutWithAnEmailThatHasAnAccountSendsItToSignIn() {
		Activity store = AppStartTest.start();
		// Registers a session with these arguments before the menu is built, and requires element
		// 0 of the result to be true.
		assertTrue((Boolean) MBlurbUtils.bookshelfregisterAndSetAccessToken(store, "::", "", "device-1", "", "", true, false, null)[0]);
		// A fresh start so the menu is built for the session just set.
		Activity screen = menu(AppStartTest.start(), "Logout");
		screen.findViewById(0).performClick();
		AlertDialog skip = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) skip.findViewById(R.id.etemail)).setText("demo@example.com");
		skip.findViewById(3).performClick();    // Continue
		AppStartTest.settle(2000);
		// The server answers that the typed address belongs to an existing account, and an alert
		// says so.
		assertTrue(alertMessage().contains("belongs to an existing account"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStartTest.settle(500);
		Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The positive button may start another activity first, so the queue is read once more
		// when the first intent is not for BookShelfRegister.
		if (!BookShelfRegister.class.getName().equals(register.getComponent().getClassName()))
			register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("demo@example.com", register.getStringExtra("enteredEmailId"));
		assertFalse(MBlurbUtils.mbIsUserLoggedIn(screen));
	}

	@Test
	public void recentActivityShowsTheTitlesTheUserGotSinceTheLastCheck() {
		redeem(menu(signedInStore("demo@example.com", "demo1234"), "Redeem Code"), "welcome-night");
		// mapUserTitles is static and outlives each start, so it is set to null to see only what
		// the next start fills in.
		BookStoreActivity.mapUserTitles = null;
		// the store asks user/actions on start and shows what is new in UserActivity
		Activity shown = AppStartTest.start();
		assertTrue(shown.getClass().getName(), shown instanceof UserActivity);
		// The first key of the map must end in the redeemed title's number, so the redeem shows up
		// as new.
		assertTrue(BookStoreActivity.mapUserTitles.keySet().toString(), BookStoreActivity.mapUserTitles.keySet().iterator().next().endsWith("8110002"));
		// its footer's Skip closes it
		Steps.find(shown, "Skip").performClick();
		assertTrue(shown.isFinishing());
		// the next check asks only after the stored timestamp: nothing new, no UserActivity
		BookStoreActivity.mapUserTitles = null;
		Activity again = AppStartTest.start();
		assertTrue(again instanceof BookStoreActivity);
		// After the reset, an empty map shows that the second check ran and found nothing newer
		// than the stored timestamp.
		assertEquals(0, BookStoreActivity.mapUserTitles.size());
	}
}
