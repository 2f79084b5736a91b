/*
 * Defines the Room database that holds the BookShelf and Books tables at schema version 15, hands
 * out one shared instance, and carries the steps that bring version 13 and 14 files forward.
 * getLibraryDB builds the instance with both migrations registered, so a file at version 13 runs
 * MIGRATION_13_14 and then MIGRATION_14_15 the first time it is opened. Each migration checks that
 * the connection is open before running its statements, and each finishes by setting the schema
 * version itself.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

@Database(entities = {BookShelf.class, Books.class}, version = 15, exportSchema = false)
public abstract class LibraryDB extends RoomDatabase {
    // Name of the database file that is passed to Room's builder; changing it opens a different,
    // empty database.
    private static final String DB_NAME = "PapyrusDB.jpg";
    // Cached instance that getLibraryDB reuses until the instance is closed.
    private static LibraryDB libraryDB;

    public abstract BookShelfDao getBookShelfDao();
    public abstract BooksDao getBooksDao();

    public static LibraryDB getLibraryDB(Context context) {
        // A closed instance is rebuilt rather than returned, so callers that closed the database
        // still get a usable one; allowMainThreadQueries lets DAO calls run on the UI thread.
        if (libraryDB == null || !libraryDB.isOpen()) {
            libraryDB = Room.databaseBuilder(context, LibraryDB.class, DB_NAME).addMigrations(MIGRATION_13_14, MIGRATION_14_15).allowMainThreadQueries().build();

        }
        return libraryDB;
    }

    static final Migration MIGRATION_13_14 = new Migration(13, 14) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

            if(database.isOpen()) {
                //book table migration query begin
                database.execSQL("ALTER TABLE 'Books' RENAME TO 'books_old';");
                database.execSQL("CREATE TABLE 'Books' ( 'pk' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'BookID' TEXT UNIQUE, "
                        + "'BookRootPath' TEXT, 'BookName' TEXT, 'BookVersion' TEXT, 'ApplicationType' INTEGER, 'DownloadStatus' INTEGER "
                        + "NOT NULL DEFAULT (0), 'DownloadedChecksum' TEXT, 'DownloadedDateTime' TEXT DEFAULT (datetime()), 'Purchased' INTEGER NOT NULL DEFAULT (0), "
                        + "'ImgUrl' TEXT, 'ZipUrl' TEXT, 'Unzippath' TEXT, 'SplashImage' TEXT, 'accessToken' TEXT DEFAULT (-1), 'isStatsAccessToken' INTEGER DEFAULT 1,"
                        + " 'BookImageCheckSum' TEXT, 'BookOrder' INTEGER NOT NULL DEFAULT 0, 'FlurryAPIKey' TEXT, 'TitlePrice' TEXT DEFAULT 0,"
                        + " 'TitlePurchaseStatus' INTEGER NOT NULL DEFAULT 0, 'Size' TEXT, 'ZipStatus' INTEGER NOT NULL DEFAULT -1, "
                        + "'TitleType' INTEGER NOT NULL DEFAULT 1);");

                //book shelf table migration query begin
                database.execSQL("ALTER TABLE 'BookShelf' RENAME TO 'bookshelf_old';");
                database.execSQL("CREATE TABLE 'BookShelf' ('BookShelfId' TEXT PRIMARY KEY NOT NULL DEFAULT (null) ,"
                        + "'DownloadedChecksum' TEXT DEFAULT (null) ,'AccessToken' TEXT, 'SubscriptionStatus' "
                        + "INTEGER NOT NULL DEFAULT -1, 'SubscriptionExpiryDate' TEXT DEFAULT -1, "
                        + "'SubscriptionStartDate' TEXT DEFAULT -1);");

                // Rows are copied by position with SELECT *, so each old table must have the same
                // number and order of columns as its new table, and the copy must finish before
                // the _old tables are dropped.
                database.execSQL("Insert INto books select * from books_old;");
                database.execSQL("Insert INto bookshelf select * from bookshelf_old;");
                database.execSQL("Drop Table books_old;");
                database.execSQL("drop table bookshelf_old;");

                // The name and columns of this index must match the unique index_Books_BookID that
                // the schema check expects on Books.
                database.execSQL("CREATE UNIQUE INDEX index_Books_BookID ON Books (BookID);");
                database.setVersion(14);
            }
        }
    };

    static final Migration MIGRATION_14_15 = new Migration(14,15) {

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            //Books migration for cdn_url
            String cdnUrl;
            String imgUrl;
            if(database.isOpen()) {
                database.execSQL("ALTER TABLE Books ADD COLUMN CdnUrl TEXT;");

                Cursor cursor = database.query("SELECT BookID, ImgUrl FROM Books;");
                if(cursor != null) {
                    while (cursor.moveToNext()) {

                        String bookId = cursor.getString(0);
                        imgUrl = cursor.getString(1);
                        // Rows without the marker keep ImgUrl unchanged and get an empty CdnUrl.
                        cdnUrl = "";

                        // ImgUrl may hold the CDN url and the image url joined by "|*|"
                        if(imgUrl != null && imgUrl.contains("|*|")) {
                            // The pattern escapes | and *, which are regex metacharacters, and
                            // limit -1 keeps empty pieces; "cdn|*|img" gives CdnUrl "cdn" and
                            // ImgUrl "img", while "a|*|b|*|c" gives "a" and "b" and drops "c".
                            String[] urls = imgUrl.split("\\|\\*\\|", -1);
                            cdnUrl = urls[0];
                            imgUrl = urls[1];
                        }

                        // Each row is rewritten by its BookID, and the values are bound as
                        // arguments rather than joined into the SQL text.
                        database.execSQL("UPDATE Books SET CdnUrl = ?, imgUrl = ? WHERE BOOKID = ?;",
                                new Object[]{cdnUrl, imgUrl, bookId});
                    }

                    cursor.close();
                }

                database.setVersion(15);
            }
        }
    };

}
