/*
 * AndroidViewModel that wraps each BookShelfDao call. Every method first fetches the database
 * again through LibraryDB.getLibraryDB if the held instance is closed, then runs the DAO call and
 * prints any exception instead of throwing it. Failures therefore show up as fallback values: null
 * for reads, -1 for insert, 0 for update and nothing at all for the deletes.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import java.util.List;

public class BookShelfViewModel extends AndroidViewModel {

	private Application context;
	private LibraryDB libDB;

	public BookShelfViewModel(Application context) {
		super(context);
		this.context = context;
		libDB = LibraryDB.getLibraryDB(context);
	}

	private void initDB() {
		this.libDB = LibraryDB.getLibraryDB(context);
	}

	public List<BookShelf> loadAllBookShelf() {
		List<BookShelf> listBookshelf = null;
		if (!libDB.isOpen())
			initDB();
		try {
			listBookshelf = libDB.getBookShelfDao().loadAllBookShelf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listBookshelf;
	}
	
	public BookShelf getBookShelfByID(String bookShelfId) {
		BookShelf bookShelf = null;
		if (!libDB.isOpen())
			initDB();
		try {
			bookShelf = libDB.getBookShelfDao().getBookShelfByID(bookShelfId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookShelf;
	}

	public long insertBookShelf(BookShelf bookShelf) {
		// Stays -1 if the insert throws, for example on a duplicate BookShelfId.
		long count = -1;
		if (!libDB.isOpen())
			initDB();
		try {
			count = libDB.getBookShelfDao().insert(bookShelf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public int updateBookShelf(BookShelf bookShelf) {
		int count = 0;
		if (!libDB.isOpen())
			initDB();
		try {
			count = libDB.getBookShelfDao().update(bookShelf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public void deleteBookShelf(BookShelf bookShelf) {
		if (!libDB.isOpen())
			initDB();
		try {
			libDB.getBookShelfDao().delete(bookShelf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteAll() {
		if (!libDB.isOpen())
			initDB();
		try {
			libDB.getBookShelfDao().deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After closeDB, the next call to any method reopens the database through initDB.
	 */
	public void closeDB() {

		if (libDB.isOpen())
			libDB.close();

	}

}
