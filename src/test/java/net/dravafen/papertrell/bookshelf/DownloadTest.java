package net.dravafen.papertrell.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.homescreen.HS01;
import net.dravafen.papertrell.papertrellbookshelf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest extends StoreTestBase {

	/** J05 + J06: a tile opens the title's details; its button downloads and installs the book, then opens it. */
	@Test
	public void detailsDownloadInstallAndOpen() throws Exception {
		Activity store = AppStartTest.start();
		tile(store, "8110001").getIvbookicon().performClick();
		Activity details = follow();
		assertEquals(BookDetailActivity.class, details.getClass());
		text(details, "The Lighthouse Keeper");
		details.findViewById(R.id.bssDetailDownload).performClick();
		runServices(8000);
		String[] status = CustomBookShelfUtils.getDownloadedBooksStatus((PapyrusBaseLibraryActivity) details, "8110001");
		assertEquals("2", status[0]);
		assertTrue(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, "8110001/" + status[1] + "/app.xml").exists());
		text(details, "OPEN");
		details.findViewById(R.id.bssDetailDownload).performClick();
		assertEquals(HS01.class, follow().getClass());
	}
}
