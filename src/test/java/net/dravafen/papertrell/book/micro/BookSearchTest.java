/*
 * Checks that MA03 rejects a too-short query, lists the index hits for a whole word, and opens the
 * page behind a hit.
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

/** MA03 searches the book's index; a result opens its page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookSearchTest {

	@Test
	public void aWordFindsItsPagesAndAResultOpensItsLink() {
		Activity ma03 = Micro.open("Search");
		Micro.type(ma03, R.id.etSearch, "ke");
		ma03.findViewById(R.id.btnSearch).performClick();
		AppStartTest.settle(1500);
		// The adapter stays null because nothing was ever searched, so an empty result list cannot
		// pass this check by mistake.
		assertNull("a two-letter word is not searched", ((ListView) ma03.findViewById(R.id.lvFiltered)).getAdapter());
		Micro.type(ma03, R.id.etSearch, "keeper");
		ma03.findViewById(R.id.btnSearch).performClick();
		AppStartTest.settle(1500);
		ListView list = ma03.findViewById(R.id.lvFiltered);
		// The sample book's index gives "keeper" three hits, and row 1 below is the second of
		// them.
		assertEquals(3, list.getAdapter().getCount());
		Activity page = Micro.tapRow(ma03, list, 1);
		assertEquals("FF02", page.getClass().getSimpleName());
	}
}
