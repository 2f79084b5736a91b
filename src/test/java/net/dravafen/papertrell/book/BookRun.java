/*
 * Test helper that drives the bundled book's screens through Robolectric. tap finds a view by its
 * text in a laid-out decor view, clicks it or its adapter item, and returns the intent the app
 * started. follow launches that intent and then whatever each new screen starts, up to six hops.
 * target and name reduce intents and activities to simple class names for assertions. The static
 * seen list is rewritten by every follow, and freshLibrary must run before each test to reset the
 * static singletons.
 */
package net.dravafen.papertrell.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;

import org.robolectric.RuntimeEnvironment;

/** Drives the bundled book's screens as a user would: tap a caption, see what the app starts. */
public final class BookRun {

	/** The activities the last follow() opened, in order. */
	static final java.util.List<String> seen = new java.util.ArrayList<>();

	/**
	 * Each test is a fresh start of the app with a new data folder, but the Room LibraryDB singleton (a static) would keep
	 * the previous test's database open; it is closed and opened again on this test's application
	 * (the app may otherwise reopen it through a context kept from the previous test).
	 */
	public static void freshLibrary() throws Exception {
		LibraryDB.getLibraryDB(RuntimeEnvironment.getApplication()).close();
		// The query makes the database open on this test's application now, not at the app's first
		// use.
		LibraryDB.getLibraryDB(RuntimeEnvironment.getApplication()).getBooksDao().loadAllBooks();
		// so is the home screens' properties singleton, which keeps a FirstTimePopup it once read
		java.lang.reflect.Field instance = HomeComponentProperties.class.getDeclaredField("instance");
		java.lang.reflect.Constructor<HomeComponentProperties> fresh = HomeComponentProperties.class.getDeclaredConstructor();
		instance.setAccessible(true);
		fresh.setAccessible(true);
		instance.set(null, fresh.newInstance());
	}

	/** Lets the app work, then returns the next activity it started (null when none). */
	public static Intent next() {
		// settle lets the app's queued work run first. getNextStartedActivity takes the intent off
		// Robolectric's queue, so each start is returned only once.
		AppStartTest.settle(3000);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the started activity and follows the ones it starts in turn; returns the last. */
	public static Activity follow(Intent intent) {
		Activity activity = null;
		seen.clear();
		// The six-hop cap stops screens that keep starting each other. When the cap is reached,
		// the last intent has been read but not launched, and the last built activity is returned.
		for (int hop = 0; intent != null && hop < 6; hop++) {
			seen.add(target(intent));
			activity = AppStartTest.launch(intent).get();
			intent = next();
		}
		// Null when the given intent was already null.
		return activity;
	}

	/** Taps the view showing the text (a grid/list item or a clickable view holding it). */
	public static Intent tap(Activity activity, String text) {
		View v = find(laidOut(activity), text);
		if (v == null) throw new AssertionError("no view shows " + text);
		// Walks up from the text view to the first ancestor that is an adapter item or has a click
		// listener, so tapping a caption inside a tile clicks the tile.
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			// A list or grid item is clicked through its adapter view, with the item's position
			// and id, since the item view itself may have no listener.
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				return next();
			}
			if (c.hasOnClickListeners()) {
				c.performClick();
				return next();
			}
		}
		// Reached when no ancestor up to the root can be clicked.
		throw new AssertionError(text + " is not clickable");
	}

	static View find(View v, String text) {
		// contentEquals compares the CharSequence directly, so styled text matches by its
		// characters alone.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** The simple class name of the activity an intent starts (null for none). */
	public static String target(Intent intent) {
		if (intent == null || intent.getComponent() == null) return null;
		String cls = intent.getComponent().getClassName();
		// lastIndexOf returns -1 when there is no dot, which keeps the whole name. For a.b.FF03 it
		// gives FF03.
		return cls.substring(cls.lastIndexOf('.') + 1);
	}

	public static String name(Activity activity) {
		return activity == null ? null : activity.getClass().getSimpleName();
	}

	static boolean shows(Activity activity, String text) {
		return find(laidOut(activity), text) != null;
	}

	/** Lays the screen out on a phone-sized window, so lists and galleries make their item views. */
	static View laidOut(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Adapter views make their item views only during layout, so the tree is measured exactly
		// and laid out before any search.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		return root;
	}
}
