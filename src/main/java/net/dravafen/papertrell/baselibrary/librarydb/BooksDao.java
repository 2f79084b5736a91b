/*
 * Declares the Room queries over the Books table: whole-row reads filtered by BookID, download
 * status, zip status or a LIKE pattern on the book name, matching counts, single-row and bulk
 * status updates, and inserts, updates and deletes. BooksViewModel wraps most of them.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface BooksDao {

    @Query("SELECT * FROM Books")
    List<Books> loadAllBooks();

    @Query("SELECT * FROM Books WHERE BookID = :bookID")
    Books getBookById(String bookID);

    @Query("SELECT * FROM Books WHERE DownloadStatus = :downloadStatus and ZipStatus = :zipStatus  Order by :orderBy LIMIT :limit OFFSET :offset")
    List<Books> getBooksByStatus(int downloadStatus, int zipStatus, String orderBy, int limit, int offset);


    /**
     * searchString reaches LIKE unchanged, so the caller supplies any % or _ wildcards; for
     * example "%sea%" matches any name containing sea, and SQLite's LIKE ignores ASCII case.
     */
    @Query("select * From books Where Bookname Like :searchString Order by :orderBy LIMIT :limit OFFSET :offset")
    List<Books> getSearchedBooks(String searchString,String orderBy, int limit, int offset);

    /**
     * Uses the same LIKE match as getSearchedBooks, so for the same searchString it counts the
     * rows that query pages through.
     */
    @Query("SELECT count(pk) AS booksCount FROM Books WHERE Bookname LIKE :searchString")
    int getCountFromDB(String searchString);

    @Query("select BookID from books where DownloadStatus = :downloadStatus")
    List<String> getBookIdByStatus(int downloadStatus);

    @Query("SELECT * FROM Books Where ZipStatus = :sampleZipStatus Order by :orderBy LIMIT :booksLimit OFFSET :booksoffset")
    List<Books> getBooksSampleZipStatus(int sampleZipStatus,String orderBy, int booksLimit, int booksoffset);

    @Query("SELECT count(pk) AS totalSampleCount FROM Books WHERE ZipStatus = :zipStatus")
    int getCountDownloadedBookExists(int zipStatus);

    @Query("SELECT * FROM Books order by :orderBy LIMIT :limit OFFSET :offset")
    List<Books> getBooksByOrder(String orderBy, Integer limit, Integer offset);

    @Query("SELECT * FROM Books order by :orderBy LIMIT :limit OFFSET :offset")
    List<Books> getBooksListByOrder(String orderBy, Integer limit, Integer offset);

    @Query("SELECT * FROM books WHERE zipstatus != :zipStatus Order by :order")
    List<Books> getWhereZipNotEquals(int zipStatus, String order);

    /**
     * Room binds the boolean as 1 or 0 in the integer column.
     */
    @Query("UPDATE Books SET accessToken = :accessToken, isStatsAccessToken = :isStatsAccessToken WHERE bookid = :bookID")
    void updateAccessToken(String accessToken, boolean isStatsAccessToken, String bookID);

    /**
     * Bulk move. The argument order is current status first, then new status, so every row at
     * currentStatus ends up at newStatus.
     */
    @Query("UPDATE Books SET DownloadStatus = :newStatus WHERE DownloadStatus = :currentStatus")
    void updateDownloadStatus(int currentStatus, int newStatus);

    @Query("UPDATE Books SET DownloadStatus = :downloadStatus WHERE BookID = :bookID")
    void updateDownloadStatus(int downloadStatus, String bookID);

    @Query("UPDATE Books SET ZipStatus = :zipStatus WHERE BookID = :bookID")
    void updateZipStatus(int zipStatus, String bookID);


    /**
     * Aborts with SQLiteConstraintException on a duplicate BookID; otherwise returns the new row
     * ids in argument order.
     */
    @Insert
    long[] insert(Books... books);

    /**
     * REPLACE deletes any row that clashes on pk or on the unique BookID and then inserts this
     * one. A book with pk 0 therefore replaces the stored row for its BookID under a new pk.
     * Returns the inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrReplace(Books book);

    /**
     * Update and delete match rows by pk only, so the instances need the stored pk, for example
     * from Books.updateDataFromDb; update returns how many rows changed.
     */
    @Update
    int update(Books... books);

    @Delete
    void delete(Books... books);

    @Query("DELETE FROM Books WHERE BookID = :bookID")
    void deleteByID(String bookID);

    @Query("DELETE FROM Books WHERE DownloadStatus = :downloadStatus")
    void deleteByDownloadStatus(int downloadStatus);

    @Query("DELETE FROM Books")
    void deleteAll();

}
