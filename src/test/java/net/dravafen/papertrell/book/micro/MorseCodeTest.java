/*
 * Checks MA07 both through its screen, where a typed message shows as Morse, and directly through
 * MorseCode's letter table and its conversion to on/off units.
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

import net.dravafen.papertrell.components.microapp.morsecode.MorseCode;

/** MA07 Morse code: typed text turns into dots and dashes; the table and its units. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MorseCodeTest {

	@Test
	public void typedTextShowsAsDotsAndDashes() {
		Activity message = Micro.tapId(Micro.open("Morse"), 3); // the id MA07 gives its "type a message" button
		Micro.type(message, R.id.etMorseCodeMessage, "sos");
		// Letters come out separated by single spaces.
		assertEquals("... --- ...", ((TextView) message.findViewById(R.id.txtMessageMorseCode)).getText().toString());
	}

	@Test
	public void signsTurnIntoOnOffUnits() {
		assertEquals(".-", MorseCode.GetMorsecode('A'));
		assertEquals("-----", MorseCode.GetMorsecode('0'));
		// A dot is 1 and a dash is 111, with a 0 between signs, so ".-" is "1" + "0" + "111" =
		// "10111".
		assertEquals("10111", MorseCode.getMorseCodeUnits(".-"));
		// "-.." is "111" + "0" + "1" + "0" + "1" = "1110101".
		assertEquals("1110101", MorseCode.getMorseCodeUnits("-.."));
	}
}
