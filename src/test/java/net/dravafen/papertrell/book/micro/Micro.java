/*
 * Shared steps for the micro app tests: open the book from its launcher, find a view by its exact
 * visible text (paging through the home ViewPager if needed), click it the way a user's tap would
 * land, and follow whatever activity that started. follow reads the application's next started
 * intent, and launches and returns that activity. The tree walkers all go depth first in child
 * order, so "first" always means first in that order.
 */
package net.dravafen.papertrell.book.micro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import net.dravafen.papertrell.AppStartTest;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the micro app tests: start the bundled book, tap a home tile, follow started screens. */
class Micro {

	/** Starts the app from its launcher, taps the home screen's tile with this caption and returns the screen it opens. */
	static Activity open(String caption) {
		// Every call starts the app again, so each test begins at the home screen.
		Activity home = AppStartTest.start();
		return tap(home, caption);
	}

	/** Clicks the view showing this text (or its nearest clickable parent / list row) and follows the started activity. */
	static Activity tap(Activity activity, String text) {
		// The lambda cannot assign a local variable, so the view it finds is written into a
		// one-element array.
		View[] v = new View[1];
		AppStartTest.waitFor("a view showing " + text + " on " + activity.getClass().getSimpleName(), () -> (v[0] = findPaged(activity, text)) != null);
		click(v[0]);
		return follow(activity);
	}

	/** The view showing this text; a tile on a later page of the home screen: swipe on. */
	private static View findPaged(Activity activity, String text) {
		// The current page is searched first, so a tile that is already visible is never swiped
		// past.
		View v = find(activity.getWindow().getDecorView(), text);
		for (ViewPager pager = pager(activity.getWindow().getDecorView()); v == null && pager != null
				&& pager.getCurrentItem() + 1 < pager.getAdapter().getCount(); ) {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			AppStartTest.settle(500);
			v = find(activity.getWindow().getDecorView(), text);
		}
		return v;
	}

	/** Clicks a list's row and follows the started activity. */
	static Activity tapRow(Activity activity, AdapterView<?> list, int pos) {
		// getChildAt counts only the rows on screen, so pos is shifted by the first visible
		// position; with pos 5 and first visible 3, it takes child 2.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		return follow(activity);
	}

	static void click(View v) {
		// Walks upward from the view. The first ancestor whose parent is an AdapterView gets an
		// item click as that row; otherwise the first clickable ancestor, or the first with a
		// click listener, gets performClick.
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (c.isClickable() || c.hasOnClickListeners()) { c.performClick(); return; }
		}
		// When neither is found, the click goes to the view itself as a last resort.
		v.performClick();
	}

	/** Runs the looper and starts the next activity started, if any; else returns the given one. */
	static Activity follow(Activity from) {
		Intent next = null;
		// Tries up to ten times with 1500 ms each, so a screen that starts nothing costs 15 s
		// before the method gives up.
		for (int i = 0; i < 10 && next == null; i++) {
			AppStartTest.settle(1500);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// When nothing was started, the same activity is returned, so callers can chain taps on
		// the same screen.
		if (next == null) return from;
		Activity a = AppStartTest.launch(next).get();
		AppStartTest.settle(1500);
		return a;
	}

	static void type(Activity a, int id, String text) {
		((android.widget.EditText) a.findViewById(id)).setText(text);
		AppStartTest.settle(500);
	}

	/** Follows a link of the book as a page's WebView hands it on. */
	static void link(Activity a, String url) {
		// Hands the URL to CustomWebClient's singleton, just as a page's WebView would, with null
		// in its last two arguments.
		net.dravafen.papertrell.utils.CustomWebClient.getInstance().processUrl(a, url, null, null);
		// The long settle leaves time for the component that the link names to do its work before
		// the caller checks it.
		AppStartTest.settle(5000);
	}

	/** Taps the add screen's Save (enabled, as a user's tap needs) and hands its result to the list. */
	static void save(Activity list, Activity add) {
		// performClick works even on a disabled view, so this assertion is what enforces that a
		// user could really tap Save.
		org.junit.Assert.assertTrue("Save can be tapped", Micro.find(add.getWindow().getDecorView(), "Save").isEnabled());
		Micro.tap(add, "Save");
		// The list's pending intent for result is matched with the add screen's result code.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(), null);
		AppStartTest.settle(1500);
	}

	/** Clicks the view of this id and follows the started activity. */
	static Activity tapId(Activity a, int id) {
		a.findViewById(id).performClick();
		return follow(a);
	}

	static ViewPager pager(View v) {
		// Returns the first ViewPager in depth-first order, or null if there is none.
		if (v instanceof ViewPager) return (ViewPager) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			ViewPager p = pager(((ViewGroup) v).getChildAt(i));
			if (p != null) return p;
		}
		return null;
	}

	static View find(View v, String text) {
		// A view that is INVISIBLE or GONE hides its whole subtree from the search.
		if (v.getVisibility() != View.VISIBLE) return null;
		// contentEquals compares the whole text exactly, so a label only holding the text, or
		// differing in case, does not match.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		// Each visible, non-empty TextView adds its text and a newline, in tree order; tests rely
		// on this when they check for "A\nB".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}
}
