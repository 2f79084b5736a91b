/*
 * Starts the app on an emptied library and checks that the bundled book is recorded, unpacked and
 * opened on its home screen. Each book's files are unpacked under the base directory into a folder
 * named by the book's downloaded checksum. The helpers read the book's record from the app's
 * database and build paths into that folder. The second test deletes one unpacked file so that its
 * return shows whether a later start unpacked the book again.
 */
package net.dravafen.papertrell.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.baselibrary.librarydb.BooksDao;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher installs the bundled Books/Book.zip, records it and opens its home. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneAppTest {

	/**
	 * The id the book is recorded under, which is also the name of its folder under the base
	 * directory.
	 */
	static final String BOOK = "8110001";

	static BooksDao books() {
		return LibraryDB.getLibraryDB(RuntimeEnvironment.getApplication()).getBooksDao();
	}

	static File unpacked(Books book, String file) {
		// Path layout: base directory, then the book id, then the recorded checksum, then the file
		// inside the zip.
		return new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, BOOK + "/" + book.getDownloadedChecksum() + "/" + file);
	}

	@Before
	public void freshLibrary() throws Exception {
		// Runs before every test, so each first start finds no recorded book and has to install
		// it.
		BookRun.freshLibrary();
	}

	@Test
	public void bundledBookInstallsAndOpensItsHome() {
		assertEquals("HS01", BookRun.name(AppStartTest.start()));
		Books book = books().getBookById(BOOK);
		assertEquals(2, book.getDownloadStatus());
		assertTrue(unpacked(book, "app.xml").isFile());
	}

	@Test
	public void installsAgainOnlyWhenTheChecksumChanged() {
		AppStartTest.start();
		Books book = books().getBookById(BOOK);
		String checksum = book.getDownloadedChecksum();
		File cover = unpacked(book, "images/cover.png");
		// The cover comes back only if the zip is unpacked again, so it marks whether a start
		// reinstalled the book.
		assertTrue(cover.delete());

		assertEquals("HS01", BookRun.name(AppStartTest.start()));
		assertFalse("the second start unpacked the book again", cover.exists());

		// A recorded checksum that differs from the bundled one makes the next start reinstall.
		// Afterwards the record holds the bundled checksum again, so the cover reappears in the
		// original folder that the file handle still points at.
		book.setDownloadedChecksum("0ld");
		books().update(book);
		assertEquals("HS01", BookRun.name(AppStartTest.start()));
		assertEquals(checksum, books().getBookById(BOOK).getDownloadedChecksum());
		assertTrue("a changed checksum must install the book again", cover.exists());
	}
}
