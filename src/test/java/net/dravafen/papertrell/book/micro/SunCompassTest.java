/*
 * Goes from MA08's hemisphere choice to its Compass screen and checks, by reading the private
 * currentDegree field through reflection, that the needle's angle matches the time of day.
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

/** MA08 sun compass: the hemisphere chosen and the clock's time set the needle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SunCompassTest {

	@Test
	public void theNeedleFollowsTheClockForTheChosenHemisphere() throws Exception {
		Activity navigation = Micro.tapId(Micro.open("Sun Compass"), R.id.north_hemis);
		Activity directions = Micro.tapId(navigation, R.id.btnnext);
		// The time is taken before the compass opens, and the 0.5 tolerance covers the short gap
		// between the two.
		java.util.Date now = new java.util.Date();
		Activity compass = Micro.tapId(directions, R.id.btnshowdirection);
		assertEquals("Compass", compass.getClass().getSimpleName());
		java.lang.reflect.Field f = compass.getClass().getDeclaredField("currentDegree");
		f.setAccessible(true);
		// At 15:20 this gives (3 * 60 + 20) / 2 / 2 - 180 = 200 / 4 - 180 = -130; at noon it gives
		// -180.
		float expected = ((now.getHours() - 12) * 60 + now.getMinutes()) / 2f / 2 - 180;
		assertEquals(expected, f.getFloat(compass), 0.5f);
	}
}
