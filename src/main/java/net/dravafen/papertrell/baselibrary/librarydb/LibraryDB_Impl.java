/*
 * Concrete Room database behind LibraryDB: it builds the SQLite open helper, supplies the version
 * 15 table definitions, checks the schema after migrations and lazily creates the two DAO objects.
 * Room calls createOpenHelper when the database is built. The RoomOpenHelper delegate then creates
 * the tables in a fresh file, or runs the registered migrations on an older one and afterwards
 * calls validateMigration. On open it stores the connection and starts the invalidation tracker,
 * which watches BookShelf and Books. clearAllTables empties both tables in one transaction, and
 * each DAO getter keeps a single instance per database.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class LibraryDB_Impl extends LibraryDB {
  // Set once under the database's lock in getBookShelfDao; volatile so that other threads see the
  // finished object without taking the lock.
  private volatile BookShelfDao _bookShelfDao;

  private volatile BooksDao _booksDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 15 must equal the @Database version; the two strings after the delegate are
    // the identity hash written to room_master_table and a second hash, and RoomOpenHelper
    // compares these with the value stored in the file to catch a schema change made without a
    // version bump.
    SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(15) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a new file; these columns mirror what validateMigration expects, so a
        // column added here must also be added there and in a migration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BookShelf` (`BookShelfId` TEXT NOT NULL, `DownloadedChecksum` TEXT, `AccessToken` TEXT, `SubscriptionStatus` INTEGER NOT NULL, `SubscriptionExpiryDate` TEXT, `SubscriptionStartDate` TEXT, PRIMARY KEY(`BookShelfId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Books` (`pk` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `BookID` TEXT, `BookRootPath` TEXT, `BookName` TEXT, `BookVersion` TEXT, `ApplicationType` INTEGER, `DownloadStatus` INTEGER NOT NULL, `DownloadedChecksum` TEXT, `DownloadedDateTime` TEXT, `Purchased` INTEGER NOT NULL, `ImgUrl` TEXT, `CdnUrl` TEXT, `ZipUrl` TEXT, `Unzippath` TEXT, `SplashImage` TEXT, `accessToken` TEXT, `isStatsAccessToken` INTEGER, `BookImageCheckSum` TEXT, `BookOrder` INTEGER NOT NULL, `FlurryAPIKey` TEXT, `TitlePrice` TEXT, `TitlePurchaseStatus` INTEGER NOT NULL, `Size` TEXT, `ZipStatus` INTEGER NOT NULL, `TitleType` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_Books_BookID` ON `Books` (`BookID`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash, which is read back on later opens to confirm that the
        // file's schema matches this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"613fcf3395018d9b857004a3d86d1408\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays, and its row is replaced
        // by the INSERT OR REPLACE in createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `BookShelf`");
        _db.execSQL("DROP TABLE IF EXISTS `Books`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation to any callbacks registered on the builder, in registration order; a
        // null list is skipped, and getLibraryDB registers none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the invalidation tracker initialised before user callbacks
        // run, so queries made from those callbacks go through a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected column gives its name, type, not-null flag and primary-key position (1 for
        // the key, 0 otherwise); no default values are listed, so the DEFAULT clauses in
        // MIGRATION_13_14 are not part of this comparison.
        final HashMap<String, TableInfo.Column> _columnsBookShelf = new HashMap<String, TableInfo.Column>(6);
        _columnsBookShelf.put("BookShelfId", new TableInfo.Column("BookShelfId", "TEXT", true, 1));
        _columnsBookShelf.put("DownloadedChecksum", new TableInfo.Column("DownloadedChecksum", "TEXT", false, 0));
        _columnsBookShelf.put("AccessToken", new TableInfo.Column("AccessToken", "TEXT", false, 0));
        _columnsBookShelf.put("SubscriptionStatus", new TableInfo.Column("SubscriptionStatus", "INTEGER", true, 0));
        _columnsBookShelf.put("SubscriptionExpiryDate", new TableInfo.Column("SubscriptionExpiryDate", "TEXT", false, 0));
        _columnsBookShelf.put("SubscriptionStartDate", new TableInfo.Column("SubscriptionStartDate", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookShelf = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookShelf = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookShelf = new TableInfo("BookShelf", _columnsBookShelf, _foreignKeysBookShelf, _indicesBookShelf);
        // TableInfo.read takes the actual table definition from the file; any difference from the
        // expected definition stops the open, and the message shows both the expected and the
        // found definitions.
        final TableInfo _existingBookShelf = TableInfo.read(_db, "BookShelf");
        if (! _infoBookShelf.equals(_existingBookShelf)) {
          throw new IllegalStateException("Migration didn't properly handle BookShelf(net.dravafen.papertrell.baselibrary.librarydb.BookShelf).\n"
                  + " Expected:\n" + _infoBookShelf + "\n"
                  + " Found:\n" + _existingBookShelf);
        }
        // Books expects 25 columns, including CdnUrl, which only MIGRATION_14_15 adds to older
        // files.
        final HashMap<String, TableInfo.Column> _columnsBooks = new HashMap<String, TableInfo.Column>(25);
        _columnsBooks.put("pk", new TableInfo.Column("pk", "INTEGER", true, 1));
        _columnsBooks.put("BookID", new TableInfo.Column("BookID", "TEXT", false, 0));
        _columnsBooks.put("BookRootPath", new TableInfo.Column("BookRootPath", "TEXT", false, 0));
        _columnsBooks.put("BookName", new TableInfo.Column("BookName", "TEXT", false, 0));
        _columnsBooks.put("BookVersion", new TableInfo.Column("BookVersion", "TEXT", false, 0));
        _columnsBooks.put("ApplicationType", new TableInfo.Column("ApplicationType", "INTEGER", false, 0));
        _columnsBooks.put("DownloadStatus", new TableInfo.Column("DownloadStatus", "INTEGER", true, 0));
        _columnsBooks.put("DownloadedChecksum", new TableInfo.Column("DownloadedChecksum", "TEXT", false, 0));
        _columnsBooks.put("DownloadedDateTime", new TableInfo.Column("DownloadedDateTime", "TEXT", false, 0));
        _columnsBooks.put("Purchased", new TableInfo.Column("Purchased", "INTEGER", true, 0));
        _columnsBooks.put("ImgUrl", new TableInfo.Column("ImgUrl", "TEXT", false, 0));
        _columnsBooks.put("CdnUrl", new TableInfo.Column("CdnUrl", "TEXT", false, 0));
        _columnsBooks.put("ZipUrl", new TableInfo.Column("ZipUrl", "TEXT", false, 0));
        _columnsBooks.put("Unzippath", new TableInfo.Column("Unzippath", "TEXT", false, 0));
        _columnsBooks.put("SplashImage", new TableInfo.Column("SplashImage", "TEXT", false, 0));
        _columnsBooks.put("accessToken", new TableInfo.Column("accessToken", "TEXT", false, 0));
        _columnsBooks.put("isStatsAccessToken", new TableInfo.Column("isStatsAccessToken", "INTEGER", false, 0));
        _columnsBooks.put("BookImageCheckSum", new TableInfo.Column("BookImageCheckSum", "TEXT", false, 0));
        _columnsBooks.put("BookOrder", new TableInfo.Column("BookOrder", "INTEGER", true, 0));
        _columnsBooks.put("FlurryAPIKey", new TableInfo.Column("FlurryAPIKey", "TEXT", false, 0));
        _columnsBooks.put("TitlePrice", new TableInfo.Column("TitlePrice", "TEXT", false, 0));
        _columnsBooks.put("TitlePurchaseStatus", new TableInfo.Column("TitlePurchaseStatus", "INTEGER", true, 0));
        _columnsBooks.put("Size", new TableInfo.Column("Size", "TEXT", false, 0));
        _columnsBooks.put("ZipStatus", new TableInfo.Column("ZipStatus", "INTEGER", true, 0));
        _columnsBooks.put("TitleType", new TableInfo.Column("TitleType", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBooks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBooks = new HashSet<TableInfo.Index>(1);
        // The index must be unique on BookID alone and named index_Books_BookID, matching both
        // createAllTables and MIGRATION_13_14.
        _indicesBooks.add(new TableInfo.Index("index_Books_BookID", true, Arrays.asList("BookID")));
        final TableInfo _infoBooks = new TableInfo("Books", _columnsBooks, _foreignKeysBooks, _indicesBooks);
        final TableInfo _existingBooks = TableInfo.read(_db, "Books");
        if (! _infoBooks.equals(_existingBooks)) {
          throw new IllegalStateException("Migration didn't properly handle Books(net.dravafen.papertrell.baselibrary.librarydb.Books).\n"
                  + " Expected:\n" + _infoBooks + "\n"
                  + " Found:\n" + _existingBooks);
        }
      }
    }, "613fcf3395018d9b857004a3d86d1408", "caba598381df2312381dfdb2497ab86e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory taken from the configuration decides what kind of helper is built; the name is
    // the file name given to Room's builder.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these two tables are observed; a table added to the entities must also be listed here
    // for its changes to reach observers.
    return new InvalidationTracker(this, "BookShelf", "Books");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so if either statement throws, neither table is
      // emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BookShelf`");
      _db.execSQL("DELETE FROM `Books`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM come after endTransaction because SQLite refuses VACUUM inside a
      // transaction; the inTransaction check skips VACUUM while an outer transaction is still
      // open, and because both sit in finally they also run after a failed delete.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BookShelfDao getBookShelfDao() {
    // Double-checked creation: the unlocked read covers the common case, and the second check
    // inside the lock stops two threads from each building a DAO.
    if (_bookShelfDao != null) {
      return _bookShelfDao;
    } else {
      synchronized(this) {
        if(_bookShelfDao == null) {
          _bookShelfDao = new BookShelfDao_Impl(this);
        }
        return _bookShelfDao;
      }
    }
  }

  @Override
  public BooksDao getBooksDao() {
    // Uses the same lazy, locked creation as getBookShelfDao, with its own field but the same lock
    // object.
    if (_booksDao != null) {
      return _booksDao;
    } else {
      synchronized(this) {
        if(_booksDao == null) {
          _booksDao = new BooksDao_Impl(this);
        }
        return _booksDao;
      }
    }
  }
}
