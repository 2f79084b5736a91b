/*
 * Checks MA05: the harbour map's descriptions are listed, its hotspots are drawn, and tapping a
 * description zooms the map.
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
import static org.junit.Assert.assertNotNull;

import net.dravafen.papertrell.components.microapp.MA05;
import net.dravafen.papertrell.components.microapp.infographic.ImageViewTouch;

/** MA05 infographic: the map draws its numbered hotspots; a description zooms to its hotspot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfographicTest {

	@Test
	public void theHotspotsDrawAndADescriptionZoomsToItsHotspot() {
		Activity ma05 = Micro.open("Harbour Map");
		assertTrue(Micro.texts(ma05).contains("The harbour, where the supply boat comes in."));
		// MA05.ivViewPoint is a static field, so after the screen opens a non-null value shows
		// that the hotspots were drawn.
		assertNotNull("the hotspots are drawn", MA05.ivViewPoint);
		ImageViewTouch map = ma05.findViewById(R.id.mayfair);
		// The scale before the tap is kept, because the check only needs it to grow and not to
		// reach any set value.
		float before = map.getScale();
		ListView descriptions = ma05.findViewById(R.id.lvjsoncontent);
		// Position 1 is the second description, and it is passed both as the position and as the
		// id.
		descriptions.performItemClick(descriptions.getChildAt(1), 1, 1);
		AppStartTest.settle(2000);
		// The message gives both scales if the zoom did not happen.
		assertTrue(map.getScale() + " after " + before, map.getScale() > before);
	}
}
