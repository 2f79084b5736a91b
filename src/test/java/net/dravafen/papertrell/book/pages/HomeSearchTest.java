/*
 * Opens the search screen straight from an intent and checks that typing filters the phrase list.
 * A tapped phrase opens either a list of its links or its single page.
 */
package net.dravafen.papertrell.book.pages;

import static net.dravafen.papertrell.book.pages.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import net.dravafen.papertrell.components.homescreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The book's search phrases, filtered as typed; a phrase opens its one link or the list of its links. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

	@Test
	public void typedFilterAndPhraseLinksOpenTheirPages() {
		Activity search = search();
		assertTrue(findRow(search.getWindow().getDecorView(), "Lamp") != null);
		((EditText) search.findViewById(R.id.etsearch)).setText(" TI");
		assertEquals(null, findRow(search.getWindow().getDecorView(), "Lamp"));
		Activity links = tap(search, "Tide");
		assertEquals("HomeSearchSubItems", links.getClass().getSimpleName());
		assertEquals("FF01", tap(links, "Reader").getClass().getSimpleName());

		((EditText) search.findViewById(R.id.etsearch)).setText("");
		assertEquals("FF04", tap(search, "Lamp").getClass().getSimpleName());
	}
}
