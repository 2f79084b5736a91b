/*
 * Runs MA14's timer by the ids it gives its views at run time: the test sets the dials, begins a
 * session, and reads the seconds label while the timer runs, is paused and is resumed.
 */
package net.dravafen.papertrell.book.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.components.microapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import net.dravafen.papertrell.customviews.CircleSeekBar;

/** MA14 meditation timer: a session begins, counts down, pauses and resumes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeditationTest {

	/**
	 * The seconds label as shown, for example "57s".
	 */
	static String seconds(Activity a) {
		return ((TextView) a.findViewById(R.id.tvTimer_Seconds)).getText().toString();
	}

	/** The ids MA14 gives its views at run time. */
	static final int MEDITATION = 0, INTERVAL = 1, PREPARATION = 2, BEGIN = 5, PAUSE = 6, RESUME = 7;

	@Test
	public void aSessionCountsDownPausesAndResumes() throws Exception {
		Activity ma14 = Micro.open("Meditation");
		((CircleSeekBar) ma14.findViewById(MEDITATION)).setCurProcess(1);
		((CircleSeekBar) ma14.findViewById(INTERVAL)).setCurProcess(0);
		((CircleSeekBar) ma14.findViewById(PREPARATION)).setCurProcess(0);
		ma14.findViewById(BEGIN).performClick();
		AppStartTest.settle(3000);
		assertEquals(View.VISIBLE, ma14.findViewById(R.id.rlTimer).getVisibility());
		String running = seconds(ma14);
		// After the settle, the label must read from 50s to 59s.
		assertTrue(running, running.matches("5\\ds"));
		ma14.findViewById(PAUSE).performClick();
		AppStartTest.settle(500);
		String paused = seconds(ma14);
		AppStartTest.settle(2000);
		// A label that stays the same over two more seconds shows that the pause stopped the
		// countdown.
		assertEquals(paused, seconds(ma14));
		ma14.findViewById(RESUME).performClick();
		AppStartTest.settle(2000);
		// Comparing the strings gives the numeric order here, because both hold two digits and the
		// same "s", for example "55s" < "57s".
		assertTrue(seconds(ma14).compareTo(paused) < 0);
	}
}
