/*
 * Drives the sign-in tests' screens: server() starts a StandInServer and points the app's shared
 * preferences at it, find() searches the visible view tree by text or hint, click() taps the match
 * (as an item click inside an AdapterView) and next() builds the activity the app queued. click()
 * and next() then settle for 3000 ms, so callers can assert straight after them.
 */
package net.dravafen.papertrell.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import net.dravafen.papertrell.AppStartTest;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServer;

/** Shared steps of the sign-in tests: the stand-in server, pointing the app at it, finding and following screens. */
public class Steps {

	/** Starts the stand-in server with a fresh state and points the app's prefs at it. */
	public static StandInServer server() throws Exception {
		// Each call gets a new temporary directory, so no test sees what another one wrote there.
		StandInServer server = StandInServer.start(0, new File("stubs/server/data"),
				Files.createTempDirectory("standin").toFile());
		// commit() writes at once, before the app reads the preferences; one base URL serves the
		// app server under Applications/ and both mblurb keys.
		RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreference", 0).edit()
				.putString("server", server.baseUrl() + "Applications/")
				.putString("mblurbService", server.baseUrl())
				.putString("mblurbRegister", server.baseUrl()).commit();
		return server;
	}

	/** The visible view showing the text (or hint), or null. */
	public static View find(View v, String text) {
		// A hidden view hides its whole subtree, so text under it never matches.
		if (v.getVisibility() != View.VISIBLE) return null;
		// contentEquals compares the characters, so styled text matches too; the hint is tried
		// only when one is set.
		if (v instanceof TextView && (text.contentEquals(((TextView) v).getText())
				|| (((TextView) v).getHint() != null && text.contentEquals(((TextView) v).getHint())))) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static View find(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) throw new AssertionError("no view \"" + text + "\" on " + activity.getClass().getSimpleName());
		return view;
	}

	/** Clicks the view showing the text; a row of a list is clicked as a list item. */
	public static void click(Activity activity, String text) {
		View view = find(activity, text);
		// Climbs from the match towards the root; for example, a TextView inside a ListView row
		// stops at that row, whose position and id are then used for the item click.
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				AppStartTest.settle(3000);
				return;
			}
		}
		view.performClick();
		AppStartTest.settle(3000);
	}

	/** The activity the app started next (built and shown), or null. */
	public static Activity next() {
		// Reading the intent removes it from Robolectric's queue, so each call gets the next one.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) return null;
		Activity activity = AppStartTest.launch(next).get();
		AppStartTest.settle(3000);
		return activity;
	}
}
