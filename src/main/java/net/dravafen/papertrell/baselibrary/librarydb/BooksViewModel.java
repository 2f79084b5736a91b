/*
 * Wraps BooksDao calls on the database from LibraryDB.getLibraryDB. Each database method first
 * checks that libDB is open and fetches it again if it was closed. Most calls catch any exception,
 * print it and return null, 0 or nothing. A null list therefore means the query failed, while an
 * empty list means no rows matched. Writes come in two forms: Room inserts, replaces and deletes
 * keyed by the whole row, and updateBook, which writes only the columns that createQuery lets past
 * the "do not update" sentinels.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.Utils;

public class BooksViewModel extends AndroidViewModel {

    private final String TAG = "BooksViewModel";
    /**
     * Sentinels read by createQuery: a string field equal to "NoUpdate" or an int field equal to
     * -2 keeps that column's stored value in updateBook.
     */
    public static final String DO_NOT_UPDATE_STRING = "NoUpdate";
    public static final int DO_NOT_UPDATE_INT = -2;
    private Application context;
    private LibraryDB libDB = null;

    public BooksViewModel(Application app) {
        super(app);
        context = app;
        libDB = LibraryDB.getLibraryDB(context);
    }

    /**
     * Fetches the database again after it was closed; each method calls this before touching
     * libDB.
     */
    private void initDB() {
        libDB = LibraryDB.getLibraryDB(context);
    }

    @Nullable
    public List<Books> loadAllBooks() {
        List<Books> listBooks = null;
        if (!libDB.isOpen()) {
            initDB();
        }

        try {
            listBooks = libDB.getBooksDao().loadAllBooks();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listBooks;
    }


    /**
     * Unlike the other methods, these updates are not wrapped in try/catch, so a database error
     * reaches the caller. The calls run in this order; for example, the first changes every row at
     * status 1 to status 0.
     */
    public void cancelInterruptedDownloads() {
        if (!libDB.isOpen()) {
            initDB();
        }

        // move books left in an in-progress state back to a resting state
        libDB.getBooksDao().updateDownloadStatus(1, 0);
        libDB.getBooksDao().updateDownloadStatus(5, 4);
        libDB.getBooksDao().updateDownloadStatus(3, 0);
    }

    /**
     * Sets one book's DownloadStatus by BookID. There is no try/catch, so database errors reach
     * the caller, and an unknown BookID changes nothing.
     */
    public void updateDownloadStatus(int downloadStatus, String bookID) {
        if (!libDB.isOpen()) {
            initDB();
        }
        libDB.getBooksDao().updateDownloadStatus(downloadStatus, bookID);
    }

    @Nullable
    public List<Books> getBooksByOrder(String orderBy, Integer limit, Integer offset) {

        if (!libDB.isOpen()) {
            initDB();
        }
        List<Books> listBooks = null;

        try {
            if (PapyrusConst.BOOK_SHELF_ID.equals("00000000-0000-0000-0000-000000000001")) {
                listBooks = libDB.getBooksDao().getBooksByOrder(orderBy, limit, offset);

            } else {
                listBooks = libDB.getBooksDao().getBooksByOrder(orderBy, limit, offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listBooks;
    }

    @Nullable
    public List<Books> getBooksListByOrder(String orderBy, Integer limit, Integer offset) {

        if (!libDB.isOpen()) {
            initDB();
        }
        List<Books> listBooks = null;

        try {
            listBooks = libDB.getBooksDao().getBooksListByOrder(orderBy, limit, offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listBooks;
    }

    @Nullable
    public List<Books> getBooksByStatus(int downloadStatus, int zipStatus, String orderBy, int limit, int offSet) {

        List<Books> listBooks = null;

        if (!libDB.isOpen()) {
            initDB();
        }

        try {
            listBooks = libDB.getBooksDao().getBooksByStatus(downloadStatus, zipStatus, orderBy, limit, offSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listBooks;
    }

    @Nullable
    public List<Books> getBooksSampleZipStatus(int sampleZipStatus,String orderBy, int booksLimit, int booksoffset) {

        List<Books> listBooks = null;

        if (!libDB.isOpen()) {
            initDB();
        }

        try {
            listBooks = libDB.getBooksDao().getBooksSampleZipStatus(sampleZipStatus,orderBy, booksLimit, booksoffset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listBooks;
    }

    /**
     * Returns null both when no row has this BookID and when the query throws.
     */
    @Nullable
    public Books getBookById(String bookID) {

        Books book = null;

        if (!libDB.isOpen()) {
            initDB();
        }

        try {
            book = libDB.getBooksDao().getBookById(bookID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return book;
    }


    /* counts the books with the given zip status */
    public int getCountDownloadedBookExists(int zipStatus) {

        // 0 comes back on failure as well as when no book has that zip status, so callers cannot
        // tell the two apart.
        int count = 0;

        if (!libDB.isOpen()) {
            initDB();
        }

        try {
            count = libDB.getBooksDao().getCountDownloadedBookExists(zipStatus);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }


    /**
     * searchString reaches the LIKE clause unchanged, so the caller adds the wildcards; the count
     * pairs with getSearchedBooks for paging.
     */
    public int getCountFromDB(String searchString) {
        int count = 0;
        if (!libDB.isOpen()) {
            initDB();
        }
        try {
            count = libDB.getBooksDao().getCountFromDB(searchString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    @Nullable
    public List<Books> getSearchedBooks(String searchString, String orderBy, int limit, int offset) {
        List<Books> list = null;
        if (!libDB.isOpen()) {
            initDB();
        }

        try {
            list = libDB.getBooksDao().getSearchedBooks(searchString, orderBy, limit, offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Nullable
    public List<String> getBookIdByStatus(int downloadStatus) {
        List<String> list = null;
        if (!libDB.isOpen()) {
            initDB();
        }

        try {
            list = libDB.getBooksDao().getBookIdByStatus(downloadStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the books whose ZipStatus differs from zipNot.
     */
    @Nullable
    public List<Books> getZipNotBookID(int zipNot, String orderBy) {
        List<Books> list = null;
        if (!libDB.isOpen()) {
            initDB();
        }

        try {
            list = libDB.getBooksDao().getWhereZipNotEquals(zipNot, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Tries a plain insert first. A duplicate BookID breaks the unique index and throws
     * SQLiteConstraintException. Only then, and only when updateOnConflict is true, the book goes
     * through updateBook, which writes just its non-sentinel columns onto the stored row. Any
     * other exception is logged and dropped, and the new row id is not returned.
     */
    public void insertBook(Books book, boolean updateOnConflict) {
        if (!libDB.isOpen()) {
            initDB();
        }

        try {
            libDB.getBooksDao().insert(book);
        } catch (SQLiteConstraintException se) {
            Utils.Loge(TAG, "SQLiteConstraintException: " + se.getLocalizedMessage());
            if (updateOnConflict) {
                updateBook(book);
            }
        } catch (Exception e) {
            Utils.Loge(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes the columns chosen by createQuery to the row whose bookID matches, without Room's pk
     * matching, so a book built without a pk still reaches its stored row. Returns the number of
     * rows changed: 0 for an unknown BookID or when the write throws.
     */
    public int updateBook(Books book) {
        int result = 0;
        ContentValues contentValues = createQuery(book);

        if (!libDB.isOpen()) {
            initDB();
        }

        try {
            // Conflict algorithm 0 is SQLiteDatabase.CONFLICT_NONE; the BookID is bound as the
            // single ? argument.
            result = libDB.getOpenHelper().getWritableDatabase().update("Books", 0,
                    contentValues, "bookID = ?", new Object[]{book.getBookID()});
            Utils.Logi(TAG, "updated " + result + " rows in books for " + book.getBookName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the inserted row id, or 0 if the write threw.
     */
    public long insertOrReplace(Books book) {
        long result = 0L;

        if (!libDB.isOpen()) {
            initDB();
        }

        try {
            result = libDB.getBooksDao().insertOrReplace(book);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Room deletes by pk, so the book must carry the stored pk; deleteByID works from BookID
     * alone.
     */
    public void deleteBook(Books book) {
        if (!libDB.isOpen()) {
            initDB();
        }
        try {
            libDB.getBooksDao().delete(book);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteByID(String titleId) {
        if (!libDB.isOpen()) {
            initDB();
        }
        try {
            libDB.getBooksDao().deleteByID(titleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteByDownloadStatus(int downloadStatus) {
        if (!libDB.isOpen()) {
            initDB();
        }
        try {
            libDB.getBooksDao().deleteByDownloadStatus(downloadStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        if (!libDB.isOpen()) {
            initDB();
        }
        try {
            libDB.getBooksDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the values for updateBook, or returns null when BookID is null or empty. Int fields
     * are included unless they equal -2; string and boxed fields are included unless null or
     * "NoUpdate". For example, a book with DownloadStatus -2, ZipStatus 3, TitlePurchaseStatus -2
     * and every covered string and boxed field null yields only ZipStatus=3. A default-built Books
     * has 0 in its int fields, so those write 0 unless set to -2.
     */
    @Nullable
    private ContentValues createQuery(Books book) {

        ContentValues contentValues = null;

        if (!TextUtils.isEmpty(book.getBookID())) {

            contentValues = new ContentValues();

            if (book.getDownloadStatus() != DO_NOT_UPDATE_INT)
                contentValues.put("DownloadStatus", book.getDownloadStatus());

            if (book.getZipStatus() != DO_NOT_UPDATE_INT)
                contentValues.put("ZipStatus", book.getZipStatus());

            if (book.getTitlePurchaseStatus() != DO_NOT_UPDATE_INT)
                contentValues.put("TitlePurchaseStatus", book.getTitlePurchaseStatus());

            if (book.getBookName() != null && !book.getBookName().equals(DO_NOT_UPDATE_STRING))
                contentValues.put("BookName", book.getBookName());

            if (book.getDownloadedChecksum() != null && !book.getDownloadedChecksum().equals(DO_NOT_UPDATE_STRING))
                contentValues.put("DownloadedChecksum", book.getDownloadedChecksum());

            if (book.getBookImageCheckSum() != null && !book.getBookImageCheckSum().equals(DO_NOT_UPDATE_STRING))
                contentValues.put("BookImageCheckSum", book.getBookImageCheckSum());

            // SQLite column names are case-insensitive, so AccessToken and UnzipPath address the
            // accessToken and Unzippath columns.
            if (book.getAccessToken() != null && !book.getAccessToken().equals(DO_NOT_UPDATE_STRING))
                contentValues.put("AccessToken", book.getAccessToken());

            if (book.getIsStatsAccessToken() != null && book.getIsStatsAccessToken() != DO_NOT_UPDATE_INT)
                contentValues.put("isStatsAccessToken", book.getIsStatsAccessToken());

            if (book.getUnzippath() != null && !book.getUnzippath().equals(DO_NOT_UPDATE_STRING))
                contentValues.put("UnzipPath", book.getUnzippath());

            if (book.getDownloadedDateTime() != null && !book.getDownloadedDateTime().equals(DO_NOT_UPDATE_STRING))
                contentValues.put("DownloadedDateTime", book.getDownloadedDateTime());

            if (book.getSize() != null && !book.getSize().equals(DO_NOT_UPDATE_STRING))
                contentValues.put("Size", book.getSize());

            if (book.getSplashImage() != null && !book.getSplashImage().equals(DO_NOT_UPDATE_STRING))
                contentValues.put("SplashImage", book.getSplashImage());

            if (book.getImgUrl() != null && !book.getImgUrl().equals(DO_NOT_UPDATE_STRING))
                contentValues.put("ImgUrl", book.getImgUrl());

            if (book.getCdnUrl() != null && !book.getCdnUrl().equals(DO_NOT_UPDATE_STRING))
                contentValues.put("CdnUrl", book.getCdnUrl());

        }
        // Fields not handled above, such as BookRootPath, BookVersion, TitlePrice, ZipUrl,
        // BookOrder and TitleType, are never changed by updateBook.
        return contentValues;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Utils.Logd(TAG, "on cleared called");
    }

    /**
     * Closes libDB if it is open; the next database call on this view model fetches it again
     * through initDB.
     */
    public void closeDB() {
        if (libDB.isOpen()) {
            libDB.close();
        }
    }

}
