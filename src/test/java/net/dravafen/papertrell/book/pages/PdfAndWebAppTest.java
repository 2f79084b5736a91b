/*
 * Opens two rows of MN04. The PDF row starts FF06, which in turn starts the PDF viewer on the
 * manual's path. The web-app row starts FF07, whose Cordova view loads a local page.
 */
package net.dravafen.papertrell.book.pages;

import static net.dravafen.papertrell.book.pages.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.dravafen.papertrell.components.freeflowcontent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FF06 hands its PDF to the viewer; FF07 loads its page in the Cordova host. */
@RunWith(RobolectricTestRunner.class)
public class PdfAndWebAppTest {

	@Test
	public void pdfGoesToTheViewerAndWebPageToCordova() {
		Activity mn04 = tap(menu(), "More Pages");
		assertEquals("FF06", tap(mn04, "Lamp Manual (PDF)").getClass().getSimpleName());
		// A second follow picks up the viewer that FF06 started once it was built.
		Activity viewer = follow();
		assertEquals("PDFActivity", viewer.getClass().getSimpleName());
		assertTrue(viewer.getIntent().getData().getPath().endsWith("docs/manual.pdf"));

		Activity ff07 = tap(mn04, "Tide Calculator");
		assertEquals("FF07", ff07.getClass().getSimpleName());
		assertTrue(loaded(ff07, R.id.cordovaWebView), loaded(ff07, R.id.cordovaWebView).endsWith("content/tidecalc.html"));
	}
}
