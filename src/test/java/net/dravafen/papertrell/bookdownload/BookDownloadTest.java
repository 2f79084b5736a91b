package net.dravafen.papertrell.bookdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** J20: with Books/Book.xml alone in the assets, the launcher downloads the zip Book.xml names, installs and opens it. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bookXmlAloneDownloadsInstallsAndOpensTheBook() throws Exception {
		File data = tmp.newFolder("data");
		Files.copy(new File("stubs/server/data/store.xml").toPath(), new File(data, "store.xml").toPath());
		Files.copy(new File("stubs/server/data/accounts.properties").toPath(), new File(data, "accounts.properties").toPath());
		Process p = new ProcessBuilder("python3", "stubs/book/make-book.py", new File(tmp.newFolder("book"), "Book.zip").getPath(),
				new File(data, "books/8110001.zip").getPath()).inheritIO().start();
		if (p.waitFor() != 0) throw new AssertionError("make-book.py failed");
		// the port the assets' Book.xml names (scripts/aapt.sh)
		StandInServer server = StandInServer.start(47189, data, tmp.newFolder("runtime"));
		try {
			assertEquals("HS01", AppStartTest.start().getClass().getSimpleName());
			Books book = LibraryDB.getLibraryDB(RuntimeEnvironment.getApplication()).getBooksDao().getBookById("8110001");
			assertEquals(2, book.getDownloadStatus());
			assertTrue(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, "8110001/" + book.getDownloadedChecksum() + "/app.xml").isFile());
		} finally {
			server.stop();
		}
	}
}
