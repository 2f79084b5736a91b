/*
 * Room implementation of BookShelfDao. The constructor builds one insertion adapter, one deletion
 * adapter, one update adapter and one shared delete-all statement, each holding its SQL and
 * binding BookShelf getters to the placeholders in column order. Each write runs inside a
 * transaction that is marked successful only after the statement returns, so an exception rolls
 * the change back when endTransaction runs in finally. The two reads bind their argument to a
 * pooled RoomSQLiteQuery, map cursor columns onto BookShelf setters by name, and close the cursor
 * and release the query in finally.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class BookShelfDao_Impl implements BookShelfDao {
  private final RoomDatabase __db;

  /**
   * These four members are built once in the constructor and reused by every matching DAO call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBookShelf;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBookShelf;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBookShelf;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BookShelfDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookShelf = new EntityInsertionAdapter<BookShelf>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a row with an existing BookShelfId fail with a constraint error, which
        // propagates out of insert.
        return "INSERT OR ABORT INTO `BookShelf`(`BookShelfId`,`DownloadedChecksum`,`AccessToken`,`SubscriptionStatus`,`SubscriptionExpiryDate`,`SubscriptionStartDate`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookShelf value) {
        // Null strings are bound as SQL NULL; placeholders 1 to 6 follow the column list above, so
        // the binding order must match it.
        if (value.getBookShelfId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBookShelfId());
        }
        if (value.getDownloadedChecksum() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDownloadedChecksum());
        }
        if (value.getAccessToken() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccessToken());
        }
        // SubscriptionStatus is a primitive int, so it is never null and is bound as a long.
        stmt.bindLong(4, value.getSubscriptionStatus());
        if (value.getSubscriptionExpiryDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSubscriptionExpiryDate());
        }
        if (value.getSubscriptionStartDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubscriptionStartDate());
        }
      }
    };
    this.__deletionAdapterOfBookShelf = new EntityDeletionOrUpdateAdapter<BookShelf>(__db) {
      @Override
      public String createQuery() {
        // Only the key selects the row to delete; the other fields of the passed object are
        // ignored.
        return "DELETE FROM `BookShelf` WHERE `BookShelfId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookShelf value) {
        if (value.getBookShelfId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBookShelfId());
        }
      }
    };
    this.__updateAdapterOfBookShelf = new EntityDeletionOrUpdateAdapter<BookShelf>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, and placeholder 7 in the WHERE clause selects the row by its
        // key. Because the same id is bound to 1 and 7, the key keeps its value.
        return "UPDATE OR ABORT `BookShelf` SET `BookShelfId` = ?,`DownloadedChecksum` = ?,`AccessToken` = ?,`SubscriptionStatus` = ?,`SubscriptionExpiryDate` = ?,`SubscriptionStartDate` = ? WHERE `BookShelfId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookShelf value) {
        if (value.getBookShelfId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getBookShelfId());
        }
        if (value.getDownloadedChecksum() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDownloadedChecksum());
        }
        if (value.getAccessToken() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccessToken());
        }
        stmt.bindLong(4, value.getSubscriptionStatus());
        if (value.getSubscriptionExpiryDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSubscriptionExpiryDate());
        }
        if (value.getSubscriptionStartDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubscriptionStartDate());
        }
        // The key is bound a second time for the WHERE placeholder.
        if (value.getBookShelfId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBookShelfId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Bookshelf";
        return _query;
      }
    };
  }

  @Override
  public long insert(BookShelf bookshelf) {
    // The order is begin, act, mark successful, then end in finally: if the insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the SQLite row id of the new row, not the BookShelfId text key.
      long _result = __insertionAdapterOfBookShelf.insertAndReturnId(bookshelf);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(BookShelf bookshelf) {
    __db.beginTransaction();
    try {
      // A shelf whose id matches no row deletes nothing and raises no error.
      __deletionAdapterOfBookShelf.handle(bookshelf);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(BookShelf bookshelf) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the count of changed rows: 1 when the key exists and 0 when it does not,
      // since the key is unique.
      _total += __updateAdapterOfBookShelf.handle(bookshelf);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction and released in finally only after
    // endTransaction, so it can be handed to the next delete-all call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public BookShelf getBookShelfByID(String shelfID) {
    final String _sql = "select * from BookShelf where BookShelfId = ?";
    // Pooled query sized for one argument; it is released in finally once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL, and = NULL matches no row in SQL, so the method then returns null.
    if (shelfID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shelfID);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing from the result.
      final int _cursorIndexOfBookShelfId = _cursor.getColumnIndexOrThrow("BookShelfId");
      final int _cursorIndexOfDownloadedChecksum = _cursor.getColumnIndexOrThrow("DownloadedChecksum");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("AccessToken");
      final int _cursorIndexOfSubscriptionStatus = _cursor.getColumnIndexOrThrow("SubscriptionStatus");
      final int _cursorIndexOfSubscriptionExpiryDate = _cursor.getColumnIndexOrThrow("SubscriptionExpiryDate");
      final int _cursorIndexOfSubscriptionStartDate = _cursor.getColumnIndexOrThrow("SubscriptionStartDate");
      final BookShelf _result;
      // Only the first row is read; with BookShelfId as the primary key there is at most one.
      if(_cursor.moveToFirst()) {
        _result = new BookShelf();
        final String _tmpBookShelfId;
        _tmpBookShelfId = _cursor.getString(_cursorIndexOfBookShelfId);
        _result.setBookShelfId(_tmpBookShelfId);
        final String _tmpDownloadedChecksum;
        _tmpDownloadedChecksum = _cursor.getString(_cursorIndexOfDownloadedChecksum);
        _result.setDownloadedChecksum(_tmpDownloadedChecksum);
        final String _tmpAccessToken;
        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _result.setAccessToken(_tmpAccessToken);
        final int _tmpSubscriptionStatus;
        _tmpSubscriptionStatus = _cursor.getInt(_cursorIndexOfSubscriptionStatus);
        _result.setSubscriptionStatus(_tmpSubscriptionStatus);
        final String _tmpSubscriptionExpiryDate;
        _tmpSubscriptionExpiryDate = _cursor.getString(_cursorIndexOfSubscriptionExpiryDate);
        _result.setSubscriptionExpiryDate(_tmpSubscriptionExpiryDate);
        final String _tmpSubscriptionStartDate;
        _tmpSubscriptionStartDate = _cursor.getString(_cursorIndexOfSubscriptionStartDate);
        _result.setSubscriptionStartDate(_tmpSubscriptionStartDate);
      } else {
        // No matching row gives null rather than an empty object.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BookShelf> loadAllBookShelf() {
    final String _sql = "SELECT * FROM Bookshelf";
    // The statement has no placeholders, hence zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfBookShelfId = _cursor.getColumnIndexOrThrow("BookShelfId");
      final int _cursorIndexOfDownloadedChecksum = _cursor.getColumnIndexOrThrow("DownloadedChecksum");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("AccessToken");
      final int _cursorIndexOfSubscriptionStatus = _cursor.getColumnIndexOrThrow("SubscriptionStatus");
      final int _cursorIndexOfSubscriptionExpiryDate = _cursor.getColumnIndexOrThrow("SubscriptionExpiryDate");
      final int _cursorIndexOfSubscriptionStartDate = _cursor.getColumnIndexOrThrow("SubscriptionStartDate");
      // The list is presized to the row count, so adding items does not grow it.
      final List<BookShelf> _result = new ArrayList<BookShelf>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row; an empty table
      // yields an empty list, never null.
      while(_cursor.moveToNext()) {
        final BookShelf _item;
        _item = new BookShelf();
        final String _tmpBookShelfId;
        _tmpBookShelfId = _cursor.getString(_cursorIndexOfBookShelfId);
        _item.setBookShelfId(_tmpBookShelfId);
        final String _tmpDownloadedChecksum;
        _tmpDownloadedChecksum = _cursor.getString(_cursorIndexOfDownloadedChecksum);
        _item.setDownloadedChecksum(_tmpDownloadedChecksum);
        final String _tmpAccessToken;
        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _item.setAccessToken(_tmpAccessToken);
        final int _tmpSubscriptionStatus;
        _tmpSubscriptionStatus = _cursor.getInt(_cursorIndexOfSubscriptionStatus);
        _item.setSubscriptionStatus(_tmpSubscriptionStatus);
        final String _tmpSubscriptionExpiryDate;
        _tmpSubscriptionExpiryDate = _cursor.getString(_cursorIndexOfSubscriptionExpiryDate);
        _item.setSubscriptionExpiryDate(_tmpSubscriptionExpiryDate);
        final String _tmpSubscriptionStartDate;
        _tmpSubscriptionStartDate = _cursor.getString(_cursorIndexOfSubscriptionStartDate);
        _item.setSubscriptionStartDate(_tmpSubscriptionStartDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and query are freed even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
