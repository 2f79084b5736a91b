/*
 * Room data-access interface for BookShelf rows, implemented by BookShelfDao_Impl.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface BookShelfDao {

	@Query("SELECT * FROM Bookshelf")
	List<BookShelf> loadAllBookShelf();

	/**
	 * Returns null when no row has the given id.
	 */
	@Query("select * from BookShelf where BookShelfId = :shelfID")
	BookShelf getBookShelfByID(String shelfID);
	
	@Insert
	long insert(BookShelf bookshelf);
	
	@Delete
	void delete(BookShelf bookshelf);

	@Update
	int update(BookShelf bookshelf);
	
	/**
	 * Removes every row; SQLite ignores case in table names, so Bookshelf and BookShelf name the
	 * same table.
	 */
	@Query("DELETE FROM Bookshelf")
    void deleteAll();
}
