/*
 * Follows the journal reader from its first chapter into its table of contents and picks a chapter
 * there. It then saves a bookmark and checks that the same contents screen lists it.
 */
package net.dravafen.papertrell.book.pages;

import static net.dravafen.papertrell.book.pages.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import net.dravafen.papertrell.components.freeflowcontent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EPUB reader FF05 shows the chapters, jumps through its table of contents and keeps bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderTest {

	@Test
	public void contentsJumpToAChapterAndABookmarkIsListed() {
		Activity ff05 = journal();
		assertEquals("FF05", ff05.getClass().getSimpleName());
		assertTrue(loaded(ff05, R.id.wvFF05Content).endsWith("content/journal/day1.html"));
		ff05.findViewById(1).performClick();
		// The contents screen is started for a result, so pick has to hand its result back to ff05
		// before the chosen chapter loads.
		Activity toc = follow();
		assertEquals("FF05TableContent", toc.getClass().getSimpleName());
		pick(toc, "Relief", ff05);
		assertTrue(loaded(ff05, R.id.wvFF05Content).endsWith("content/journal/day3.html"));

		ff05.findViewById(2).performClick();
		Dialog dialog = titleDialog();
		((EditText) dialog.findViewById(net.dravafen.papertrell.baselibrary.R.id.etAddNew)).setText("Boat & bread");
		dialog.findViewById(1).performClick(); // Save (AddNewView gives it id 1)
		ff05.findViewById(1).performClick();
		toc = follow();
		// The control with id 2 on the contents screen brings up the rows where the bookmark is
		// looked for. The assertion message prints all of that screen's text.
		toc.findViewById(2).performClick();
		assertTrue(texts(toc.getWindow().getDecorView()), findRow(toc.getWindow().getDecorView(), "Boat & bread") != null);
	}
}
