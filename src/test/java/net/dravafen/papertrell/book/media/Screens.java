/*
 * Acts as a user would on the book's screens: it finds views by exact text or by type with
 * depth-first searches of the window's view tree, clicks them, and follows the activity each click
 * asks to start. open begins every flow by starting the app, storing its home screen, clicking a
 * tile and returning the next activity. Services are driven by hand: each queued startService
 * intent is delivered to one kept instance per service class, which open clears. Every action ends
 * with a settle so that posted work runs before the next lookup.
 */
package net.dravafen.papertrell.book.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import net.dravafen.papertrell.AppStartTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the book's screens as a user would: finds a view by its text, clicks it, follows the screen it starts. */
final class Screens {
	private Screens() {}

	static View find(View v, String text) {
		return find(v, text, true);
	}

	static View find(View v, String text, boolean shownOnly) {
		// The text must match exactly. By default the view must be shown, meaning it and all its
		// ancestors are visible and it is attached. A null return means no match.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && (v.isShown() || !shownOnly)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text, shownOnly);
				if (found != null) return found;
			}
		}
		return null;
	}

	static <T extends View> T first(View v, Class<T> type) {
		// Pre-order search, so the root itself and then earlier children win.
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Clicks the shown view with this text (a list row through its list, else the first clickable view up the tree), paging a home pager until it shows. */
	static void click(Activity activity, String text) {
		// A one-slot array lets the polled lambda hand out the view it found.
		View[] v = new View[1];
		AppStartTest.waitFor("a view \"" + text + "\" on " + activity.getClass().getSimpleName(), () -> (v[0] = findPaged(activity, text)) != null);
		clickUp(v[0], text);
	}

	private static View findPaged(Activity activity, String text) {
		View root = activity.getWindow().getDecorView();
		View v = find(root, text);
		ViewPager pager = first(root, ViewPager.class);
		// Page 0 was already searched, so paging starts at 1 and stops at the first page that
		// shows the text. The pager is left on that page.
		for (int page = 1; v == null && pager != null && pager.getAdapter() != null && page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			// The new page's views need layout before they count as shown.
			AppStartTest.settle(300);
			v = find(root, text);
		}
		return v;
	}

	/** Clicks the view with this text in a window of its own (a pop-up). */
	static void click(View root, String text) {
		// Visibility is not checked here, only the text.
		clickUp(find(root, text, false), text);
	}

	private static void clickUp(View v, String text) {
		// At each level from the view upward, a row of an AdapterView is clicked through its list
		// before a click listener is looked for. A null view skips the loop and ends in the
		// AssertionError.
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				AppStartTest.settle(500);
				return;
			}
			if (c.hasOnClickListeners()) {
				c.performClick();
				AppStartTest.settle(500);
				return;
			}
		}
		throw new AssertionError("\"" + text + "\" is not clickable");
	}

	static void clickView(View v) {
		v.performClick();
		AppStartTest.settle(500);
	}

	/** Taps the row or cell at this position of the list or grid with this id. */
	static void clickRow(Activity activity, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		// Child indexes count only the rows on screen. For example, with the first visible row at
		// 3, position 5 is child 2; an off-screen position yields no row.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		AppStartTest.settle(500);
	}

	/**
	 * One controller per service class, so later intents reach the same instance, as they would on
	 * a device.
	 */
	static final java.util.Map<Class<?>, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();

	/** Hands each intent the app sent to startService (from any thread) to its service, as the system would. */
	static void runServices() {
		for (int round = 0; round < 5; round++) {
			AppStartTest.settle(300);
			// Intents sent from other threads are queued by then because of the settle above.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (intent == null) return;
			try {
				Class<? extends android.app.Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
				org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.get(cls);
				if (c == null) services.put(cls, c = Robolectric.buildService(cls, intent).create());
				c.withIntent(intent).startCommand(0, round);
				// A service that stopped itself is destroyed and dropped, so its next intent
				// creates a new instance.
				if (shadowOf(c.get()).isStoppedBySelf()) services.remove(cls).destroy();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			// Going back to 0 after each delivery means the loop only ends when a settle leaves no
			// queued intent.
			round = 0;
		}
	}

	/** Waits, then starts the next activity the app asked for (null if none). */
	static Activity next() {
		// Gives the clicked screen time to ask for its next activity before the queue is read.
		AppStartTest.settle(1500);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) return null;
		Activity a = AppStartTest.launch(intent).get();
		AppStartTest.settle(1000);
		return a;
	}

	/** The book's home screen, then the screen its tile with this caption opens. */
	static Activity home;

	static Activity open(String tile) {
		// Clears controllers kept from an earlier run so they receive no intents in this one.
		services.clear();
		Activity home = AppStartTest.start();
		// Kept so that a flow can return to the home screen and click another tile.
		Screens.home = home;
		click(home, tile);
		Activity a = next();
		if (a == null) throw new AssertionError("\"" + tile + "\" opened nothing");
		return a;
	}

	static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder out) {
		// A view that is not visible hides its whole subtree from the collected text.
		if (v.getVisibility() != View.VISIBLE) return;
		// One text per line; callers check with contains, which also matches parts of a line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}
}
