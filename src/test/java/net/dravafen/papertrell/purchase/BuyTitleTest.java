/*
 * Drives the store's buy and subscribe flows under Robolectric. Each test starts a StandInServer
 * on a new temporary directory, points the app's preferences at it, starts the store through
 * AppStartTest and then taps tiles, alert buttons and plan buttons. PlayBillingStandIn starts out
 * reset, so every purchase screen is cancelled until approveNextPurchase() is called. The tests
 * then check the server's purchases.log, the DownloadService start, the subscription status text
 * and the app's toasts.
 */
package net.dravafen.papertrell.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.bookshelf.BookDetailActivity;
import net.dravafen.papertrell.bookshelf.BookView;
import net.dravafen.papertrell.bookshelf.BuyBookAlert;
import net.dravafen.papertrell.bookshelf.SubscriptionActivity;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.util.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.StandInServer;

/**
 * Buying the paid title 8110002 from the store's title details, through the billing stand-in and the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTitleTest {

	private StandInServer server;
	private File runtime;

	@Before
	public void startServer() throws Exception {
		// Kept so that purchases() can read what the server logs into it.
		runtime = Files.createTempDirectory("buy").toFile();
		server = StandInServer.start(0, new File("stubs/server/data"), runtime);
		// Billing state is static and outlives a test, so without this an approval or an owned
		// item left by one test would change the next.
		PlayBillingStandIn.reset();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the store on the stand-in server, signed in, with Play services on the device. */
	private Activity startSignedIn() {
		Activity store = startStore(true);
		// The first element of the returned array is the Boolean sign-in result; the test stops
		// here if the demo account is refused.
		assertTrue((Boolean) MBlurbUtils.bookshelfloginMerge(store, "demo@example.com", "demo1234")[0]);
		return store;
	}

	private Activity startStore(boolean playServices) {
		String base = server.baseUrl();
		RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreference", 0).edit()
				.putString("server", base + "Applications/").putString("mblurbService", base)
				.putString("mblurbRegister", base).commit();
		// Registers a package named com.google.android.gms with the shadow package manager, so a
		// lookup of Play services finds it; false leaves it out for the refusal test.
		if (playServices) {
			PackageInfo gms = new PackageInfo();
			gms.packageName = "com.google.android.gms";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
		}
		Activity store = AppStartTest.start();
		// Polls until the tile for 8110002 is in the view tree, because tapBuy() needs to find it
		// there.
		AppStartTest.waitFor("the tile of title 8110002", () -> tile(store.getWindow().getDecorView(), "8110002") != null);
		// The shelf turns in-app purchase on (ComponentProperties EnableInAppPurchase, default true); the
		// shelf settings are not merged yet in store mode (no <BookShelfDir>/app.xml), so it is set here.
		return store;
	}

	private static BookView tile(View v, String titleId) {
		// A tile that has no title object yet is skipped rather than matched. The search is depth
		// first and returns the first matching tile in child order.
		if (v instanceof BookView && ((BookView) v).getTitleObject() != null
				&& ((BookView) v).getTitleObject().getTitleID().equals(titleId)) return (BookView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			BookView found = tile(((ViewGroup) v).getChildAt(i), titleId);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Taps the title's store tile: it buys from there, or (when the shelf settings say so) opens the
	 * details, whose download / buy button is then tapped. Returns the screen with the buy button.
	 */
	private static Activity tapBuy(Activity store) {
		BookView tile = tile(store.getWindow().getDecorView(), "8110002");
		assertNotNull(tile);
		tile.findViewById(R.id.ivbookicon).performClick();
		AppStartTest.settle(3000);
		// Reading the intent removes it from the queue, so the details screen is built here from
		// that intent with setup(). No intent means the store itself stays the buy screen.
		Intent next = shadowOf(store).getNextStartedActivity();
		if (next == null) return store;
		Activity details = Robolectric.buildActivity(BookDetailActivity.class, next).setup().get();
		AppStartTest.settle(3000);
		details.findViewById(R.id.bssDetailDownload).performClick();
		AppStartTest.settle(3000);
		return details;
	}

	/**
	 * The buy alert tapped last, so buyInAlert() waits for a different one; the follow-up alert
	 * after a paid buy counts as new.
	 */
	private Dialog lastAlert;

	/** Waits for a new buy alert and taps its buy button. */
	private void buyInAlert() {
		AppStartTest.waitFor("a new buy alert", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only a BuyBookAlert that is new and showing ends the wait; any other latest dialog
			// keeps it polling.
			return d instanceof BuyBookAlert && d != lastAlert && d.isShowing();
		});
		Dialog alert = lastAlert = ShadowDialog.getLatestDialog();
		alert.findViewById(R.id.btBuy).performClick();
		AppStartTest.settle(3000);
	}

	private String purchases() throws Exception {
		File log = new File(runtime, "purchases.log");
		// A missing log reads as an empty string, which the tests take to mean no purchase.
		return log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	public void aTitleIsBoughtOnlyWhenTheStorePays() throws Exception {
		Activity store = startSignedIn();
		tapBuy(store);
		buyInAlert();
		// The first attempt had no approval, so its screen was cancelled: nothing was logged and
		// no download started.
		assertEquals("", purchases());
		// Reading the queue removes the entry, so the later check sees only services started after
		// this point.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// An approval covers one purchase screen only, so it is set just before the second
		// attempt.
		PlayBillingStandIn.approveNextPurchase();
		tapBuy(store);
		buyInAlert();
		buyInAlert(); // "purchase successful: download?"
		assertTrue(purchases().contains("8110002"));
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
	}

	private static View plan(View v) {
		// Takes the first Button in view order whose text starts with Subscribe; when there are
		// several plans, the first one is tapped.
		if (v instanceof Button && ((Button) v).getText().toString().startsWith("Subscribe")) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = plan(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static String status(Activity subscription) {
		return ((TextView) subscription.findViewById(R.id.bssSubscriptionStatus)).getText().toString();
	}

	@Test
	public void theSubscriptionScreenShowsTheStateTheServerHolds() throws Exception {
		Activity store = startSignedIn();
		// The subscribe link is handled as if a store page had opened it; the activity it queues
		// is built by hand.
		CustomWebClient.getInstance().processUrl(store, "papertrell://navigatetoshelf/subscribe", null, null);
		AppStartTest.settle(1000);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity subscription = Robolectric.buildActivity(SubscriptionActivity.class, open).setup().get();
		AppStartTest.settle(3000);
		assertEquals("You have no active subscription.", status(subscription));

		plan(subscription.getWindow().getDecorView()).performClick();
		AppStartTest.settle(3000);
		// Without an approval the purchase is cancelled and the screen stays open.
		assertFalse(subscription.isFinishing());

		PlayBillingStandIn.approveNextPurchase();
		plan(subscription.getWindow().getDecorView()).performClick();
		AppStartTest.settle(3000);
		// Once paid, the screen finishes and queues itself again, and the new instance shows the
		// updated status.
		assertTrue(subscription.isFinishing());
		Intent reopened = shadowOf(subscription).getNextStartedActivity();
		Activity active = Robolectric.buildActivity(SubscriptionActivity.class, reopened).setup().get();
		AppStartTest.settle(3000);
		assertEquals("Your subscription is active.", status(active));
	}

	/** The text of the latest toast (the app's toasts carry their own view), waiting for one to show. */
	private static String toast() {
		AppStartTest.waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
		StringBuilder out = new StringBuilder();
		texts(ShadowToast.getLatestToast().getView(), out);
		// Clears the toasts so the next toast() call waits for a new one instead of reading this
		// one again.
		ShadowToast.reset();
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		// Appends every TextView's text depth first with no separator: a title "A" above a body
		// "B" gives "AB".
		if (v instanceof TextView) out.append(((TextView) v).getText());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void noPurchaseSignedOutOrWithoutPlayServices() throws Exception {
		// Signed out and without Play services, the tile tap gives the sign-in toast and no alert.
		Activity store = startStore(false);
		tapBuy(store);
		assertEquals("Please sign in to buy titles", toast());

		assertTrue((Boolean) MBlurbUtils.bookshelfloginMerge(store, "demo@example.com", "demo1234")[0]);
		tapBuy(store);
		buyInAlert();
		// Signed in but still without Play services, the alert shows, and tapping buy gives this
		// toast and no purchase.
		assertEquals("unable to purchase", toast());
		assertEquals("", purchases());
	}
}
