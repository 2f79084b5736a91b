/*
 * Drives screens the way a user would. tap finds a row by its caption in any adapter view of an
 * activity, clicks it and hands over to follow, which takes the next intent the application
 * recorded and builds that activity. Settling before and after each step lets posted work and page
 * loads finish. findRow, rowOf and texts match captions by substring against the text of every
 * TextView in a view tree.
 */
package net.dravafen.papertrell.book.pages;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.homesearch.HomeSearchActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Taps through the sample book's screens as a user would; shared by the page tests of this package. */
final class Pages {

	/** Settles, then builds the next activity the app started (null if none). */
	static Activity follow() {
		// The first settle lets the click's posted work run so the intent gets recorded.
		// getNextStartedActivity removes the intent, so each one is followed only once.
		AppStartTest.settle(1500);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) return null;
		Activity a = AppStartTest.launch(next).get();
		AppStartTest.settle(1500);
		return a;
	}

	/** Taps the list/grid/gallery row showing caption, then follows the activity it starts. */
	static Activity tap(Activity screen, String caption) {
		// Rows may be filled after the screen is up, so waitFor retries the search until a row
		// matches. The list is looked up again below because the lambda's result is not kept.
		AppStartTest.waitFor("a row '" + caption + "' on " + screen.getClass().getSimpleName(),
				() -> findRow(screen.getWindow().getDecorView(), caption) != null);
		AdapterView<?> list = findRow(screen.getWindow().getDecorView(), caption);
		int pos = rowOf(list, caption);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		return follow();
	}

	static AdapterView<?> findRow(View v, String caption) {
		// An adapter view is checked before its children, and the first match in depth-first order
		// wins.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null && rowOf((AdapterView<?>) v, caption) >= 0) return (AdapterView<?>) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			AdapterView<?> found = findRow(((ViewGroup) v).getChildAt(i), caption);
			if (found != null) return found;
		}
		return null;
	}

	static int rowOf(AdapterView<?> list, String caption) {
		Adapter adapter = list.getAdapter();
		// Matching is by substring, so "Lamp" also finds a row reading "Lamp Room". The first
		// matching row is returned, or -1 if none matches.
		for (int i = 0; i < adapter.getCount(); i++) if (texts(adapter.getView(i, null, list)).contains(caption)) return i;
		return -1;
	}

	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		// Buttons and EditTexts are TextViews too, so their text is collected as well. Each text
		// is followed by a newline.
		if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	static String loaded(Activity page, int webViewId) {
		return shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** Taps a row of a screen started for a result and hands the result back to its caller. */
	static void pick(Activity list, String caption, Activity caller) {
		AdapterView<?> rows = findRow(list.getWindow().getDecorView(), caption);
		int pos = rowOf(rows, caption);
		rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, rows.getAdapter().getItemId(pos));
		AppStartTest.settle(500);
		// The result is handed over by hand: the list's result code and data go to the caller,
		// with the list's own intent as the request.
		shadowOf(caller).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		AppStartTest.settle(500);
	}

	static Activity menu() {
		return tap(AppStartTest.start(), "Chapters");
	}

	/** The last bookmark-title dialog shown. */
	static Dialog titleDialog() {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof net.dravafen.papertrell.customviews.AddNewView) found = d;
		assertNotNull("no title dialog", found);
		return found;
	}

	static Activity journal() {
		return tap(tap(menu(), "More Pages"), "The Keeper's Journal");
	}

	static Activity search() {
		AppStartTest.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSearchActivity.class)
				.putExtra("xpath", PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM + "/search/phrases.xml");
		return Robolectric.buildActivity(HomeSearchActivity.class, intent).setup().get();
	}
}
