/*
 * Maps the Books table to and from Books objects for the BooksDao interface, using one
 * RoomDatabase handle shared by every method. Writes go through reusable statements held in final
 * fields. Entity adapters bind all 25 columns of a Books object in a fixed positional order, and
 * shared single-statement objects run narrow updates and deletes keyed by BookID or
 * DownloadStatus. Every write runs in its own transaction that is marked successful only after the
 * statement returns, so a thrown exception rolls it back. Reads acquire a pooled query and bind
 * its arguments. They then walk the cursor to build Books objects, counts or ID strings, and close
 * the cursor and release the query in a finally block.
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

/**
 * The adapter fields below are declared with raw types but built as generic anonymous classes, so
 * passing Books arrays to them is an unchecked call. This annotation silences those warnings for
 * the whole class.
 */
@SuppressWarnings("unchecked")
public class BooksDao_Impl implements BooksDao {
  /**
   * Database handle received by the constructor. Every transaction, query and shared statement in
   * this class is created from it, so an instance is tied to exactly one database for its
   * lifetime.
   */
  private final RoomDatabase __db;

  /**
   * Backs insert(Books...). Its INSERT OR ABORT fails the statement when a row breaks a
   * constraint. Because insert wraps the whole array in one transaction, a failure on one element
   * also undoes the elements already inserted by that call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBooks;

  /**
   * Backs insertOrReplace. It has the same column list and binding order as the field above, but
   * INSERT OR REPLACE lets SQLite delete any row that collides on a unique or primary-key
   * constraint before writing the new one, so a collision overwrites instead of raising an error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBooksReplace;

  /**
   * Backs delete(Books...). Rows are matched on pk alone, so every other field of the passed
   * object is ignored, and an object whose pk is not in the table deletes nothing.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBooks;

  /**
   * Backs update(Books...). It rewrites all 25 columns of the row whose pk equals the object's pk,
   * so fields left null or 0 in the object overwrite the stored values rather than being skipped.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBooks;

  /**
   * Each shared statement is acquired at the start of its owning method and released in that
   * method's finally block. One compiled statement is therefore reused across calls instead of
   * being compiled every time.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateZipStatus;

  /**
   * Sets the token and its flag in a single UPDATE, so both columns change together or, if the
   * statement fails, neither does.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAccessToken;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadStatus;

  /**
   * Moves every row from one DownloadStatus value to another in one statement, unlike the field
   * above which targets a single BookID.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadStatusByStatus;

  /**
   * Removes rows by BookID rather than by pk, so it needs no Books object and affects every row
   * that carries that BookID.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Bulk delete filtered only on DownloadStatus; it touches no other column.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDownloadStatus;

  /**
   * Builds every adapter and shared statement once, here. Each object keeps its createQuery SQL
   * text and compiles it when it is first used, so constructing the DAO runs no SQL.
   */
  public BooksDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Anonymous subclass that supplies the SQL and the mapping from Books fields to placeholders.
    // The library asks for createQuery to compile the statement and calls bind once per entity.
    this.__insertionAdapterOfBooks = new EntityInsertionAdapter<Books>(__db) {
      @Override
      public String createQuery() {
        // Columns and placeholders are positional: the Nth backtick name receives the value bound
        // at index N in bind below. Adding, removing or reordering a column therefore means
        // editing this list, every bind method and every cursor read together. nullif(?, 0) turns
        // a pk of 0 into SQL NULL, so a Books with pk 0 is written with a NULL key, while pk 42 is
        // written as 42.
        return "INSERT OR ABORT INTO `Books`(`pk`,`BookID`,`BookRootPath`,`BookName`,`BookVersion`,`ApplicationType`,`DownloadStatus`,`DownloadedChecksum`,`DownloadedDateTime`,`Purchased`,`ImgUrl`,`CdnUrl`,`ZipUrl`,`Unzippath`,`SplashImage`,`accessToken`,`isStatsAccessToken`,`BookImageCheckSum`,`BookOrder`,`FlurryAPIKey`,`TitlePrice`,`TitlePurchaseStatus`,`Size`,`ZipStatus`,`TitleType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Indexes are 1-based and run 1 to 25 in the same order as the column list; a gap or a
      // shifted index would store a value in the wrong column without any error.
      @Override
      public void bind(SupportSQLiteStatement stmt, Books value) {
        // pk is bound even when it is 0; the nullif in the SQL, not this line, decides whether 0
        // becomes NULL.
        stmt.bindLong(1, value.getPk());

        // Reference-typed getters are null-checked so a missing value is stored as SQL NULL. The
        // Android SQLite bindings reject a null argument to bindString, so skipping this check
        // would throw for any null field.
        if (value.getBookID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBookID());
        }

        if (value.getBookRootPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBookRootPath());
        }

        if (value.getBookName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBookName());
        }

        if (value.getBookVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBookVersion());
        }

        // ApplicationType is bound with bindLong only when present, so null is kept as NULL.
        // isStatsAccessToken gets the same treatment, and both are read back through isNull, so a
        // null survives the round trip.
        if (value.getApplicationType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getApplicationType());
        }

        // DownloadStatus is bound without a null check, as are Purchased, BookOrder,
        // TitlePurchaseStatus, ZipStatus and TitleType. Each inserted row therefore always
        // receives a number in these six columns.
        stmt.bindLong(7, value.getDownloadStatus());

        if (value.getDownloadedChecksum() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDownloadedChecksum());
        }

        if (value.getDownloadedDateTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDownloadedDateTime());
        }

        stmt.bindLong(10, value.getPurchased());

        if (value.getImgUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImgUrl());
        }

        if (value.getCdnUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCdnUrl());
        }

        if (value.getZipUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getZipUrl());
        }

        if (value.getUnzippath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUnzippath());
        }

        if (value.getSplashImage() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSplashImage());
        }

        if (value.getAccessToken() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAccessToken());
        }

        // The flag is bound as a number, matching updateAccessToken, which writes it as 1 or 0.
        if (value.getIsStatsAccessToken() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getIsStatsAccessToken());
        }

        if (value.getBookImageCheckSum() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getBookImageCheckSum());
        }

        stmt.bindLong(19, value.getBookOrder());

        if (value.getFlurryAPIKey() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getFlurryAPIKey());
        }

        if (value.getTitlePrice() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getTitlePrice());
        }

        stmt.bindLong(22, value.getTitlePurchaseStatus());

        if (value.getSize() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSize());
        }

        stmt.bindLong(24, value.getZipStatus());

        // TitleType fills the 25th and last placeholder; the number of binds here must equal the
        // 25 placeholders in createQuery.
        stmt.bindLong(25, value.getTitleType());
      }
    };
    // Binds exactly like the ABORT adapter above. It is a separate object because each adapter
    // compiles one SQL string, and the conflict clause is part of that string.
    this.__insertionAdapterOfBooksReplace = new EntityInsertionAdapter<Books>(__db) {
      @Override
      public String createQuery() {
        // Only the conflict clause differs from the ABORT insert. Because pk 0 is sent as NULL,
        // only a nonzero pk can collide with an existing key; for example, writing a Books with pk
        // 7 replaces whatever row already has pk 7.
        return "INSERT OR REPLACE INTO `Books`(`pk`,`BookID`,`BookRootPath`,`BookName`,`BookVersion`,`ApplicationType`,`DownloadStatus`,`DownloadedChecksum`,`DownloadedDateTime`,`Purchased`,`ImgUrl`,`CdnUrl`,`ZipUrl`,`Unzippath`,`SplashImage`,`accessToken`,`isStatsAccessToken`,`BookImageCheckSum`,`BookOrder`,`FlurryAPIKey`,`TitlePrice`,`TitlePurchaseStatus`,`Size`,`ZipStatus`,`TitleType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Books value) {
        // The binding order from here on mirrors the ABORT adapter index for index; keep the two
        // in step whenever the table changes.
        stmt.bindLong(1, value.getPk());

        if (value.getBookID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBookID());
        }

        if (value.getBookRootPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBookRootPath());
        }

        if (value.getBookName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBookName());
        }

        if (value.getBookVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBookVersion());
        }

        if (value.getApplicationType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getApplicationType());
        }

        stmt.bindLong(7, value.getDownloadStatus());

        if (value.getDownloadedChecksum() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDownloadedChecksum());
        }

        if (value.getDownloadedDateTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDownloadedDateTime());
        }

        stmt.bindLong(10, value.getPurchased());

        if (value.getImgUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImgUrl());
        }

        if (value.getCdnUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCdnUrl());
        }

        if (value.getZipUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getZipUrl());
        }

        if (value.getUnzippath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUnzippath());
        }

        if (value.getSplashImage() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSplashImage());
        }

        if (value.getAccessToken() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAccessToken());
        }

        if (value.getIsStatsAccessToken() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getIsStatsAccessToken());
        }

        if (value.getBookImageCheckSum() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getBookImageCheckSum());
        }

        stmt.bindLong(19, value.getBookOrder());

        if (value.getFlurryAPIKey() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getFlurryAPIKey());
        }

        if (value.getTitlePrice() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getTitlePrice());
        }

        stmt.bindLong(22, value.getTitlePurchaseStatus());

        if (value.getSize() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSize());
        }

        stmt.bindLong(24, value.getZipStatus());

        stmt.bindLong(25, value.getTitleType());
      }
    };
    // Deletion needs only the key, so this adapter's bind writes a single value.
    this.__deletionAdapterOfBooks = new EntityDeletionOrUpdateAdapter<Books>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Books` WHERE `pk` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Books value) {
        // Only pk is read from the object. Two objects with the same pk in one call target the
        // same row, and the second finds nothing left to delete.
        stmt.bindLong(1, value.getPk());
      }
    };
    // The SET list binds indexes 1 to 25 in the same order as the inserts, and index 26 carries
    // the WHERE key.
    this.__updateAdapterOfBooks = new EntityDeletionOrUpdateAdapter<Books>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement on a constraint conflict. pk is reassigned too, but
        // to the same value it is matched on, so the key of the row does not move.
        return "UPDATE OR ABORT `Books` SET `pk` = ?,`BookID` = ?,`BookRootPath` = ?,`BookName` = ?,`BookVersion` = ?,`ApplicationType` = ?,`DownloadStatus` = ?,`DownloadedChecksum` = ?,`DownloadedDateTime` = ?,`Purchased` = ?,`ImgUrl` = ?,`CdnUrl` = ?,`ZipUrl` = ?,`Unzippath` = ?,`SplashImage` = ?,`accessToken` = ?,`isStatsAccessToken` = ?,`BookImageCheckSum` = ?,`BookOrder` = ?,`FlurryAPIKey` = ?,`TitlePrice` = ?,`TitlePurchaseStatus` = ?,`Size` = ?,`ZipStatus` = ?,`TitleType` = ? WHERE `pk` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Books value) {
        // Index 1 sets pk to the object's own pk; the match key is bound again at 26.
        stmt.bindLong(1, value.getPk());

        if (value.getBookID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBookID());
        }

        if (value.getBookRootPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBookRootPath());
        }

        if (value.getBookName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBookName());
        }

        if (value.getBookVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBookVersion());
        }

        if (value.getApplicationType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getApplicationType());
        }

        stmt.bindLong(7, value.getDownloadStatus());

        if (value.getDownloadedChecksum() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDownloadedChecksum());
        }

        if (value.getDownloadedDateTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDownloadedDateTime());
        }

        stmt.bindLong(10, value.getPurchased());

        if (value.getImgUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImgUrl());
        }

        if (value.getCdnUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCdnUrl());
        }

        if (value.getZipUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getZipUrl());
        }

        if (value.getUnzippath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUnzippath());
        }

        if (value.getSplashImage() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSplashImage());
        }

        if (value.getAccessToken() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAccessToken());
        }

        if (value.getIsStatsAccessToken() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getIsStatsAccessToken());
        }

        if (value.getBookImageCheckSum() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getBookImageCheckSum());
        }

        stmt.bindLong(19, value.getBookOrder());

        if (value.getFlurryAPIKey() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getFlurryAPIKey());
        }

        if (value.getTitlePrice() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getTitlePrice());
        }

        stmt.bindLong(22, value.getTitlePurchaseStatus());

        if (value.getSize() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSize());
        }

        stmt.bindLong(24, value.getZipStatus());

        stmt.bindLong(25, value.getTitleType());

        // The WHERE clause needs the key a second time because SQL placeholders are positional and
        // cannot refer back to index 1.
        stmt.bindLong(26, value.getPk());
      }
    };
    // Single-purpose statements: createQuery returns fixed SQL that has value placeholders only,
    // and each owning method binds them in placeholder order.
    this.__preparedStmtOfUpdateZipStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new ZipStatus and placeholder 2 the BookID, matching the binding
        // order in updateZipStatus.
        String _query = "UPDATE Books SET ZipStatus = ? WHERE BookID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAccessToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause spells the column as bookid while other statements use BookID. SQLite
        // matches identifiers without regard to case, so both name the same column.
        String _query = "UPDATE Books SET accessToken = ?, isStatsAccessToken = ? WHERE bookid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE Books SET DownloadStatus = ? WHERE BookID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadStatusByStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The same column appears in SET and in WHERE. SET takes placeholder 1 and WHERE takes
        // placeholder 2, which is why the owning method binds the new status before the current
        // one.
        String _query = "UPDATE Books SET DownloadStatus = ? WHERE DownloadStatus = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row with the bound BookID, however many there are.
        String _query = "DELETE FROM Books WHERE BookID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There are no placeholders, so deleteAll binds nothing before executing.
        String _query = "DELETE FROM Books";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDownloadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder takes the DownloadStatus whose rows are removed.
        String _query = "DELETE FROM Books WHERE DownloadStatus = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts each Books in array order inside one transaction and returns one row ID per argument
   * in the same order, so result[i] belongs to book[i]. An empty argument list runs an empty
   * transaction.
   */
  @Override
  public long[] insert(Books... book) {
    // The transaction makes the batch all-or-nothing. setTransactionSuccessful is reached only if
    // every insert returned, and endTransaction in the finally block then commits or rolls back.
    __db.beginTransaction();
    try {
      // insertAndReturnIdsArray binds and executes the compiled INSERT once per element, reusing
      // one statement for the whole array.
      long[] _result = __insertionAdapterOfBooks.insertAndReturnIdsArray(book);
      // Marking success does not commit by itself; the commit happens in endTransaction. If this
      // runs inside a caller's transaction, that outer transaction decides the final outcome.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on the exception path too, so the transaction begun above is always closed before the
      // method exits.
      __db.endTransaction();
    }
  }

  /**
   * Writes one Books with replace-on-conflict semantics and returns the row ID of the row now
   * holding it. When a conflicting row existed, it is deleted first and the ID returned is the new
   * row's.
   */
  @Override
  public long insertOrReplace(Books book) {
    __db.beginTransaction();
    try {
      // insertAndReturnId binds the 25 columns through the REPLACE adapter and executes once.
      long _result = __insertionAdapterOfBooksReplace.insertAndReturnId(book);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each object's row by pk in one transaction. handleMultiple's count of deleted rows is
   * not passed back, so callers cannot tell from this call whether any row matched.
   */
  @Override
  public void delete(Books... book) {
    __db.beginTransaction();
    try {
      // handleMultiple binds and executes the DELETE once per element, reusing one compiled
      // statement.
      __deletionAdapterOfBooks.handleMultiple(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the total number of rows changed across all objects. For example, updating three Books
   * with pks 1, 2 and 99 when only 1 and 2 exist returns 2. A constraint conflict on any of them
   * throws and rolls back all three.
   */
  @Override
  public int update(Books... book) {
    __db.beginTransaction();
    try {
      // The total starts at 0, so an empty argument list returns 0 after committing an empty
      // transaction.
      int _total = 0;
      // handleMultiple sums the affected-row counts of each executed UPDATE.
      _total += __updateAdapterOfBooks.handleMultiple(book);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets ZipStatus on the rows that have the given BookID. The affected-row count is not returned,
   * so a BookID with no row is a silent no-op.
   */
  @Override
  public void updateZipStatus(final int zipStatus, final String bookID) {
    // The shared statement is taken before beginTransaction and handed back in finally after
    // endTransaction, so it is returned for reuse even when execution throws. After release this
    // method must not touch _stmt again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateZipStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, zipStatus);
      _argIndex = 2;
      // A null bookID is bound as SQL NULL. NULL never compares equal under =, so such a call
      // updates no rows.
      if (bookID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, bookID);
      }
      // executeUpdateDelete runs the UPDATE; the row count it reports is dropped here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateZipStatus.release(_stmt);
    }
  }

  /**
   * Writes the token and its boolean flag for the rows that have the given BookID. A null
   * accessToken stores NULL, clearing the token while still setting the flag.
   */
  @Override
  public void updateAccessToken(final String accessToken, final boolean isStatsAccessToken,
      final String bookID) {
    // Acquired outside the try block and released in finally, following the same pattern as
    // updateZipStatus.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAccessToken.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (accessToken == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, accessToken);
      }
      _argIndex = 2;
      // The flag column is numeric, so true is stored as 1 and false as 0. Readers get it back as
      // the Integer isStatsAccessToken; for example, a call with true later reads as 1.
      final int _tmp = isStatsAccessToken ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 3;
      // As in updateZipStatus, a null bookID binds NULL and matches nothing.
      if (bookID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, bookID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAccessToken.release(_stmt);
    }
  }

  /**
   * This overload is keyed by BookID. A call whose second argument is a String binds here, and one
   * whose second argument is an int binds to the bulk overload below.
   */
  @Override
  public void updateDownloadStatus(final int downloadStatus, final String bookID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // DownloadStatus goes to placeholder 1 because SET comes before WHERE in the SQL.
      _stmt.bindLong(_argIndex, downloadStatus);
      _argIndex = 2;
      // A null bookID changes no rows, since the WHERE clause uses = against NULL.
      if (bookID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, bookID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadStatus.release(_stmt);
    }
  }

  /**
   * Bulk transition: every row whose DownloadStatus equals currentStatus gets newStatus. For
   * example, (1, 3) turns all rows at 1 into 3 and leaves rows at other values alone. Equal
   * arguments rewrite the matching rows to the value they already hold.
   */
  @Override
  public void updateDownloadStatus(final int currentStatus, final int newStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadStatusByStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // newStatus is bound first because the SET placeholder precedes the WHERE placeholder.
      // Swapping these two binds would instead move rows at newStatus over to currentStatus.
      _stmt.bindLong(_argIndex, newStatus);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, currentStatus);
      // All matching rows change in one statement, so a concurrent reader sees either none or all
      // of them moved once the transaction commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadStatusByStatus.release(_stmt);
    }
  }

  /**
   * Removes all rows with this BookID in one transaction. A null argument deletes nothing, since
   * NULL never matches under =.
   */
  @Override
  public void deleteByID(final String bookID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (bookID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, bookID);
      }
      // The delete count is dropped, so callers learn nothing about how many rows went.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  /**
   * Empties the Books table with one unconditional DELETE inside a transaction. Nothing is bound,
   * so the shared statement runs exactly as compiled.
   */
  @Override
  public void deleteAll() {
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

  /**
   * Deletes every row whose DownloadStatus equals the given value, in one transaction; rows at any
   * other value are untouched.
   */
  @Override
  public void deleteByDownloadStatus(final int downloadStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDownloadStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The status is the only bound value; because it is a primitive int, a NULL is never bound
      // here.
      _stmt.bindLong(_argIndex, downloadStatus);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByDownloadStatus.release(_stmt);
    }
  }

  /**
   * Returns every row as a new Books, in whatever order SQLite yields them, since the SQL has no
   * ORDER BY. An empty table gives an empty list, never null. Unlike the writes, this read runs
   * without an explicit transaction.
   */
  @Override
  public List<Books> loadAllBooks() {
    final String _sql = "SELECT * FROM Books";
    // acquire takes a pooled query object sized for 0 arguments. release in the finally block
    // returns it to the pool after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs the SELECT and returns a cursor positioned before the first row; nothing is read until
    // moveToNext.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once, before the loop, so each row read is a plain
      // index lookup. getColumnIndexOrThrow throws IllegalArgumentException if the result lacks
      // any of these 25 columns.
      final int _cursorIndexOfPk = _cursor.getColumnIndexOrThrow("pk");
      final int _cursorIndexOfBookID = _cursor.getColumnIndexOrThrow("BookID");
      final int _cursorIndexOfBookRootPath = _cursor.getColumnIndexOrThrow("BookRootPath");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("BookName");
      final int _cursorIndexOfBookVersion = _cursor.getColumnIndexOrThrow("BookVersion");
      final int _cursorIndexOfApplicationType = _cursor.getColumnIndexOrThrow("ApplicationType");
      final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("DownloadStatus");
      final int _cursorIndexOfDownloadedChecksum = _cursor.getColumnIndexOrThrow("DownloadedChecksum");
      final int _cursorIndexOfDownloadedDateTime = _cursor.getColumnIndexOrThrow("DownloadedDateTime");
      final int _cursorIndexOfPurchased = _cursor.getColumnIndexOrThrow("Purchased");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("ImgUrl");
      final int _cursorIndexOfCdnUrl = _cursor.getColumnIndexOrThrow("CdnUrl");
      final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("ZipUrl");
      final int _cursorIndexOfUnzippath = _cursor.getColumnIndexOrThrow("Unzippath");
      final int _cursorIndexOfSplashImage = _cursor.getColumnIndexOrThrow("SplashImage");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
      final int _cursorIndexOfIsStatsAccessToken = _cursor.getColumnIndexOrThrow("isStatsAccessToken");
      final int _cursorIndexOfBookImageCheckSum = _cursor.getColumnIndexOrThrow("BookImageCheckSum");
      final int _cursorIndexOfBookOrder = _cursor.getColumnIndexOrThrow("BookOrder");
      final int _cursorIndexOfFlurryAPIKey = _cursor.getColumnIndexOrThrow("FlurryAPIKey");
      final int _cursorIndexOfTitlePrice = _cursor.getColumnIndexOrThrow("TitlePrice");
      final int _cursorIndexOfTitlePurchaseStatus = _cursor.getColumnIndexOrThrow("TitlePurchaseStatus");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("Size");
      final int _cursorIndexOfZipStatus = _cursor.getColumnIndexOrThrow("ZipStatus");
      final int _cursorIndexOfTitleType = _cursor.getColumnIndexOrThrow("TitleType");
      // The list is presized to the cursor's row count, so an empty result allocates a
      // zero-capacity list and a full one never regrows.
      final List<Books> _result = new ArrayList<Books>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row 0 and the
      // loop ends when it returns false.
      while(_cursor.moveToNext()) {
        final Books _item;
        _item = new Books();
        final int _tmpPk;
        _tmpPk = _cursor.getInt(_cursorIndexOfPk);
        _item.setPk(_tmpPk);
        final String _tmpBookID;
        // getString returns null for a NULL column, so String fields keep null without an explicit
        // isNull check.
        _tmpBookID = _cursor.getString(_cursorIndexOfBookID);
        _item.setBookID(_tmpBookID);
        final String _tmpBookRootPath;
        _tmpBookRootPath = _cursor.getString(_cursorIndexOfBookRootPath);
        _item.setBookRootPath(_tmpBookRootPath);
        final String _tmpBookName;
        _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
        _item.setBookName(_tmpBookName);
        final String _tmpBookVersion;
        _tmpBookVersion = _cursor.getString(_cursorIndexOfBookVersion);
        _item.setBookVersion(_tmpBookVersion);
        final Integer _tmpApplicationType;
        // Nullable Integer columns are checked with isNull first. getInt alone cannot express NULL
        // and would hand back a number instead.
        if (_cursor.isNull(_cursorIndexOfApplicationType)) {
          _tmpApplicationType = null;
        } else {
          _tmpApplicationType = _cursor.getInt(_cursorIndexOfApplicationType);
        }
        _item.setApplicationType(_tmpApplicationType);
        final int _tmpDownloadStatus;
        // Primitive int columns such as DownloadStatus are read with getInt directly, with no
        // isNull check, matching the unconditional bindLong on insert.
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        final String _tmpDownloadedChecksum;
        _tmpDownloadedChecksum = _cursor.getString(_cursorIndexOfDownloadedChecksum);
        _item.setDownloadedChecksum(_tmpDownloadedChecksum);
        final String _tmpDownloadedDateTime;
        _tmpDownloadedDateTime = _cursor.getString(_cursorIndexOfDownloadedDateTime);
        _item.setDownloadedDateTime(_tmpDownloadedDateTime);
        final int _tmpPurchased;
        _tmpPurchased = _cursor.getInt(_cursorIndexOfPurchased);
        _item.setPurchased(_tmpPurchased);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _item.setImgUrl(_tmpImgUrl);
        final String _tmpCdnUrl;
        _tmpCdnUrl = _cursor.getString(_cursorIndexOfCdnUrl);
        _item.setCdnUrl(_tmpCdnUrl);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _item.setZipUrl(_tmpZipUrl);
        final String _tmpUnzippath;
        _tmpUnzippath = _cursor.getString(_cursorIndexOfUnzippath);
        _item.setUnzippath(_tmpUnzippath);
        final String _tmpSplashImage;
        _tmpSplashImage = _cursor.getString(_cursorIndexOfSplashImage);
        _item.setSplashImage(_tmpSplashImage);
        final String _tmpAccessToken;
        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _item.setAccessToken(_tmpAccessToken);
        final Integer _tmpIsStatsAccessToken;
        if (_cursor.isNull(_cursorIndexOfIsStatsAccessToken)) {
          _tmpIsStatsAccessToken = null;
        } else {
          _tmpIsStatsAccessToken = _cursor.getInt(_cursorIndexOfIsStatsAccessToken);
        }
        _item.setIsStatsAccessToken(_tmpIsStatsAccessToken);
        final String _tmpBookImageCheckSum;
        _tmpBookImageCheckSum = _cursor.getString(_cursorIndexOfBookImageCheckSum);
        _item.setBookImageCheckSum(_tmpBookImageCheckSum);
        final int _tmpBookOrder;
        _tmpBookOrder = _cursor.getInt(_cursorIndexOfBookOrder);
        _item.setBookOrder(_tmpBookOrder);
        final String _tmpFlurryAPIKey;
        _tmpFlurryAPIKey = _cursor.getString(_cursorIndexOfFlurryAPIKey);
        _item.setFlurryAPIKey(_tmpFlurryAPIKey);
        final String _tmpTitlePrice;
        _tmpTitlePrice = _cursor.getString(_cursorIndexOfTitlePrice);
        _item.setTitlePrice(_tmpTitlePrice);
        final int _tmpTitlePurchaseStatus;
        _tmpTitlePurchaseStatus = _cursor.getInt(_cursorIndexOfTitlePurchaseStatus);
        _item.setTitlePurchaseStatus(_tmpTitlePurchaseStatus);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpZipStatus;
        _tmpZipStatus = _cursor.getInt(_cursorIndexOfZipStatus);
        _item.setZipStatus(_tmpZipStatus);
        final int _tmpTitleType;
        _tmpTitleType = _cursor.getInt(_cursorIndexOfTitleType);
        _item.setTitleType(_tmpTitleType);
        // Each Books is fully populated before it is added, so the list never holds a half-filled
        // object if a later read throws.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, on normal return and on
      // exception alike.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose BookID matches, or null when none does. If several rows share the
   * BookID, which one comes first is up to SQLite, because the query has no ORDER BY.
   */
  @Override
  public Books getBookById(final String bookID) {
    final String _sql = "SELECT * FROM Books WHERE BookID = ?";
    // The 1 is the number of placeholders in the SQL; binding index 1 below fills the only one.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Null is bound as SQL NULL, so getBookById(null) finds no row and returns null.
    if (bookID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookID);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPk = _cursor.getColumnIndexOrThrow("pk");
      final int _cursorIndexOfBookID = _cursor.getColumnIndexOrThrow("BookID");
      final int _cursorIndexOfBookRootPath = _cursor.getColumnIndexOrThrow("BookRootPath");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("BookName");
      final int _cursorIndexOfBookVersion = _cursor.getColumnIndexOrThrow("BookVersion");
      final int _cursorIndexOfApplicationType = _cursor.getColumnIndexOrThrow("ApplicationType");
      final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("DownloadStatus");
      final int _cursorIndexOfDownloadedChecksum = _cursor.getColumnIndexOrThrow("DownloadedChecksum");
      final int _cursorIndexOfDownloadedDateTime = _cursor.getColumnIndexOrThrow("DownloadedDateTime");
      final int _cursorIndexOfPurchased = _cursor.getColumnIndexOrThrow("Purchased");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("ImgUrl");
      final int _cursorIndexOfCdnUrl = _cursor.getColumnIndexOrThrow("CdnUrl");
      final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("ZipUrl");
      final int _cursorIndexOfUnzippath = _cursor.getColumnIndexOrThrow("Unzippath");
      final int _cursorIndexOfSplashImage = _cursor.getColumnIndexOrThrow("SplashImage");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
      final int _cursorIndexOfIsStatsAccessToken = _cursor.getColumnIndexOrThrow("isStatsAccessToken");
      final int _cursorIndexOfBookImageCheckSum = _cursor.getColumnIndexOrThrow("BookImageCheckSum");
      final int _cursorIndexOfBookOrder = _cursor.getColumnIndexOrThrow("BookOrder");
      final int _cursorIndexOfFlurryAPIKey = _cursor.getColumnIndexOrThrow("FlurryAPIKey");
      final int _cursorIndexOfTitlePrice = _cursor.getColumnIndexOrThrow("TitlePrice");
      final int _cursorIndexOfTitlePurchaseStatus = _cursor.getColumnIndexOrThrow("TitlePurchaseStatus");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("Size");
      final int _cursorIndexOfZipStatus = _cursor.getColumnIndexOrThrow("ZipStatus");
      final int _cursorIndexOfTitleType = _cursor.getColumnIndexOrThrow("TitleType");
      final Books _result;
      // moveToFirst is false on an empty cursor, which leads to the null result below; only the
      // first row is ever read.
      if(_cursor.moveToFirst()) {
        _result = new Books();
        final int _tmpPk;
        _tmpPk = _cursor.getInt(_cursorIndexOfPk);
        _result.setPk(_tmpPk);
        final String _tmpBookID;
        _tmpBookID = _cursor.getString(_cursorIndexOfBookID);
        _result.setBookID(_tmpBookID);
        final String _tmpBookRootPath;
        _tmpBookRootPath = _cursor.getString(_cursorIndexOfBookRootPath);
        _result.setBookRootPath(_tmpBookRootPath);
        final String _tmpBookName;
        _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
        _result.setBookName(_tmpBookName);
        final String _tmpBookVersion;
        _tmpBookVersion = _cursor.getString(_cursorIndexOfBookVersion);
        _result.setBookVersion(_tmpBookVersion);
        final Integer _tmpApplicationType;
        // ApplicationType is kept as null when the stored value is NULL, as in loadAllBooks.
        if (_cursor.isNull(_cursorIndexOfApplicationType)) {
          _tmpApplicationType = null;
        } else {
          _tmpApplicationType = _cursor.getInt(_cursorIndexOfApplicationType);
        }
        _result.setApplicationType(_tmpApplicationType);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _result.setDownloadStatus(_tmpDownloadStatus);
        final String _tmpDownloadedChecksum;
        _tmpDownloadedChecksum = _cursor.getString(_cursorIndexOfDownloadedChecksum);
        _result.setDownloadedChecksum(_tmpDownloadedChecksum);
        final String _tmpDownloadedDateTime;
        _tmpDownloadedDateTime = _cursor.getString(_cursorIndexOfDownloadedDateTime);
        _result.setDownloadedDateTime(_tmpDownloadedDateTime);
        final int _tmpPurchased;
        _tmpPurchased = _cursor.getInt(_cursorIndexOfPurchased);
        _result.setPurchased(_tmpPurchased);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _result.setImgUrl(_tmpImgUrl);
        final String _tmpCdnUrl;
        _tmpCdnUrl = _cursor.getString(_cursorIndexOfCdnUrl);
        _result.setCdnUrl(_tmpCdnUrl);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _result.setZipUrl(_tmpZipUrl);
        final String _tmpUnzippath;
        _tmpUnzippath = _cursor.getString(_cursorIndexOfUnzippath);
        _result.setUnzippath(_tmpUnzippath);
        final String _tmpSplashImage;
        _tmpSplashImage = _cursor.getString(_cursorIndexOfSplashImage);
        _result.setSplashImage(_tmpSplashImage);
        final String _tmpAccessToken;
        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _result.setAccessToken(_tmpAccessToken);
        final Integer _tmpIsStatsAccessToken;
        if (_cursor.isNull(_cursorIndexOfIsStatsAccessToken)) {
          _tmpIsStatsAccessToken = null;
        } else {
          _tmpIsStatsAccessToken = _cursor.getInt(_cursorIndexOfIsStatsAccessToken);
        }
        _result.setIsStatsAccessToken(_tmpIsStatsAccessToken);
        final String _tmpBookImageCheckSum;
        _tmpBookImageCheckSum = _cursor.getString(_cursorIndexOfBookImageCheckSum);
        _result.setBookImageCheckSum(_tmpBookImageCheckSum);
        final int _tmpBookOrder;
        _tmpBookOrder = _cursor.getInt(_cursorIndexOfBookOrder);
        _result.setBookOrder(_tmpBookOrder);
        final String _tmpFlurryAPIKey;
        _tmpFlurryAPIKey = _cursor.getString(_cursorIndexOfFlurryAPIKey);
        _result.setFlurryAPIKey(_tmpFlurryAPIKey);
        final String _tmpTitlePrice;
        _tmpTitlePrice = _cursor.getString(_cursorIndexOfTitlePrice);
        _result.setTitlePrice(_tmpTitlePrice);
        final int _tmpTitlePurchaseStatus;
        _tmpTitlePurchaseStatus = _cursor.getInt(_cursorIndexOfTitlePurchaseStatus);
        _result.setTitlePurchaseStatus(_tmpTitlePurchaseStatus);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
        final int _tmpZipStatus;
        _tmpZipStatus = _cursor.getInt(_cursorIndexOfZipStatus);
        _result.setZipStatus(_tmpZipStatus);
        final int _tmpTitleType;
        _tmpTitleType = _cursor.getInt(_cursorIndexOfTitleType);
        _result.setTitleType(_tmpTitleType);
      } else {
        // No matching row yields null rather than an empty Books, so callers must check before
        // use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one page of rows: OFFSET skips rows first and LIMIT caps how many follow. For example,
   * limit 10 with offset 20 gives the 21st to 30th rows of the result. orderBy is bound as a text
   * value in the ORDER BY position rather than spliced into the SQL string.
   */
  @Override
  public List<Books> getBooksByOrder(final String orderBy, final Integer limit,
      final Integer offset) {
    final String _sql = "SELECT * FROM Books order by ? LIMIT ? OFFSET ?";
    // Three placeholders in SQL order: the order value, LIMIT, then OFFSET.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (orderBy == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderBy);
    }
    _argIndex = 2;
    // limit and offset are boxed Integers here, so each is checked and a null is bound as SQL NULL
    // instead of being unboxed.
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    _argIndex = 3;
    if (offset == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, offset);
    }
    // The query runs outside any transaction; the cursor is read and closed within this call.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPk = _cursor.getColumnIndexOrThrow("pk");
      final int _cursorIndexOfBookID = _cursor.getColumnIndexOrThrow("BookID");
      final int _cursorIndexOfBookRootPath = _cursor.getColumnIndexOrThrow("BookRootPath");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("BookName");
      final int _cursorIndexOfBookVersion = _cursor.getColumnIndexOrThrow("BookVersion");
      final int _cursorIndexOfApplicationType = _cursor.getColumnIndexOrThrow("ApplicationType");
      final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("DownloadStatus");
      final int _cursorIndexOfDownloadedChecksum = _cursor.getColumnIndexOrThrow("DownloadedChecksum");
      final int _cursorIndexOfDownloadedDateTime = _cursor.getColumnIndexOrThrow("DownloadedDateTime");
      final int _cursorIndexOfPurchased = _cursor.getColumnIndexOrThrow("Purchased");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("ImgUrl");
      final int _cursorIndexOfCdnUrl = _cursor.getColumnIndexOrThrow("CdnUrl");
      final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("ZipUrl");
      final int _cursorIndexOfUnzippath = _cursor.getColumnIndexOrThrow("Unzippath");
      final int _cursorIndexOfSplashImage = _cursor.getColumnIndexOrThrow("SplashImage");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
      final int _cursorIndexOfIsStatsAccessToken = _cursor.getColumnIndexOrThrow("isStatsAccessToken");
      final int _cursorIndexOfBookImageCheckSum = _cursor.getColumnIndexOrThrow("BookImageCheckSum");
      final int _cursorIndexOfBookOrder = _cursor.getColumnIndexOrThrow("BookOrder");
      final int _cursorIndexOfFlurryAPIKey = _cursor.getColumnIndexOrThrow("FlurryAPIKey");
      final int _cursorIndexOfTitlePrice = _cursor.getColumnIndexOrThrow("TitlePrice");
      final int _cursorIndexOfTitlePurchaseStatus = _cursor.getColumnIndexOrThrow("TitlePurchaseStatus");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("Size");
      final int _cursorIndexOfZipStatus = _cursor.getColumnIndexOrThrow("ZipStatus");
      final int _cursorIndexOfTitleType = _cursor.getColumnIndexOrThrow("TitleType");
      // Same row mapping as loadAllBooks; every column is copied into a fresh Books per row.
      final List<Books> _result = new ArrayList<Books>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Books _item;
        _item = new Books();
        final int _tmpPk;
        _tmpPk = _cursor.getInt(_cursorIndexOfPk);
        _item.setPk(_tmpPk);
        final String _tmpBookID;
        _tmpBookID = _cursor.getString(_cursorIndexOfBookID);
        _item.setBookID(_tmpBookID);
        final String _tmpBookRootPath;
        _tmpBookRootPath = _cursor.getString(_cursorIndexOfBookRootPath);
        _item.setBookRootPath(_tmpBookRootPath);
        final String _tmpBookName;
        _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
        _item.setBookName(_tmpBookName);
        final String _tmpBookVersion;
        _tmpBookVersion = _cursor.getString(_cursorIndexOfBookVersion);
        _item.setBookVersion(_tmpBookVersion);
        final Integer _tmpApplicationType;
        // ApplicationType goes through isNull, so a NULL stays distinct from 0.
        if (_cursor.isNull(_cursorIndexOfApplicationType)) {
          _tmpApplicationType = null;
        } else {
          _tmpApplicationType = _cursor.getInt(_cursorIndexOfApplicationType);
        }
        _item.setApplicationType(_tmpApplicationType);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        final String _tmpDownloadedChecksum;
        _tmpDownloadedChecksum = _cursor.getString(_cursorIndexOfDownloadedChecksum);
        _item.setDownloadedChecksum(_tmpDownloadedChecksum);
        final String _tmpDownloadedDateTime;
        _tmpDownloadedDateTime = _cursor.getString(_cursorIndexOfDownloadedDateTime);
        _item.setDownloadedDateTime(_tmpDownloadedDateTime);
        final int _tmpPurchased;
        _tmpPurchased = _cursor.getInt(_cursorIndexOfPurchased);
        _item.setPurchased(_tmpPurchased);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _item.setImgUrl(_tmpImgUrl);
        final String _tmpCdnUrl;
        _tmpCdnUrl = _cursor.getString(_cursorIndexOfCdnUrl);
        _item.setCdnUrl(_tmpCdnUrl);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _item.setZipUrl(_tmpZipUrl);
        final String _tmpUnzippath;
        _tmpUnzippath = _cursor.getString(_cursorIndexOfUnzippath);
        _item.setUnzippath(_tmpUnzippath);
        final String _tmpSplashImage;
        _tmpSplashImage = _cursor.getString(_cursorIndexOfSplashImage);
        _item.setSplashImage(_tmpSplashImage);
        final String _tmpAccessToken;
        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _item.setAccessToken(_tmpAccessToken);
        final Integer _tmpIsStatsAccessToken;
        if (_cursor.isNull(_cursorIndexOfIsStatsAccessToken)) {
          _tmpIsStatsAccessToken = null;
        } else {
          _tmpIsStatsAccessToken = _cursor.getInt(_cursorIndexOfIsStatsAccessToken);
        }
        _item.setIsStatsAccessToken(_tmpIsStatsAccessToken);
        final String _tmpBookImageCheckSum;
        _tmpBookImageCheckSum = _cursor.getString(_cursorIndexOfBookImageCheckSum);
        _item.setBookImageCheckSum(_tmpBookImageCheckSum);
        final int _tmpBookOrder;
        _tmpBookOrder = _cursor.getInt(_cursorIndexOfBookOrder);
        _item.setBookOrder(_tmpBookOrder);
        final String _tmpFlurryAPIKey;
        _tmpFlurryAPIKey = _cursor.getString(_cursorIndexOfFlurryAPIKey);
        _item.setFlurryAPIKey(_tmpFlurryAPIKey);
        final String _tmpTitlePrice;
        _tmpTitlePrice = _cursor.getString(_cursorIndexOfTitlePrice);
        _item.setTitlePrice(_tmpTitlePrice);
        final int _tmpTitlePurchaseStatus;
        _tmpTitlePurchaseStatus = _cursor.getInt(_cursorIndexOfTitlePurchaseStatus);
        _item.setTitlePurchaseStatus(_tmpTitlePurchaseStatus);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpZipStatus;
        _tmpZipStatus = _cursor.getInt(_cursorIndexOfZipStatus);
        _item.setZipStatus(_tmpZipStatus);
        final int _tmpTitleType;
        _tmpTitleType = _cursor.getInt(_cursorIndexOfTitleType);
        _item.setTitleType(_tmpTitleType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor first, then the pooled query; reversing the order would return the query to the
      // pool while its cursor is still open.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same SQL, argument binding and row mapping as getBooksByOrder, so both build their
   * lists the same way from the same arguments.
   */
  @Override
  public List<Books> getBooksListByOrder(final String orderBy, final Integer limit,
      final Integer offset) {
    final String _sql = "SELECT * FROM Books order by ? LIMIT ? OFFSET ?";
    // Placeholder count of 3 must match the order, LIMIT and OFFSET markers in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (orderBy == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderBy);
    }
    _argIndex = 2;
    // A null limit binds NULL rather than being unboxed.
    if (limit == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, limit);
    }
    _argIndex = 3;
    if (offset == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, offset);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPk = _cursor.getColumnIndexOrThrow("pk");
      final int _cursorIndexOfBookID = _cursor.getColumnIndexOrThrow("BookID");
      final int _cursorIndexOfBookRootPath = _cursor.getColumnIndexOrThrow("BookRootPath");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("BookName");
      final int _cursorIndexOfBookVersion = _cursor.getColumnIndexOrThrow("BookVersion");
      final int _cursorIndexOfApplicationType = _cursor.getColumnIndexOrThrow("ApplicationType");
      final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("DownloadStatus");
      final int _cursorIndexOfDownloadedChecksum = _cursor.getColumnIndexOrThrow("DownloadedChecksum");
      final int _cursorIndexOfDownloadedDateTime = _cursor.getColumnIndexOrThrow("DownloadedDateTime");
      final int _cursorIndexOfPurchased = _cursor.getColumnIndexOrThrow("Purchased");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("ImgUrl");
      final int _cursorIndexOfCdnUrl = _cursor.getColumnIndexOrThrow("CdnUrl");
      final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("ZipUrl");
      final int _cursorIndexOfUnzippath = _cursor.getColumnIndexOrThrow("Unzippath");
      final int _cursorIndexOfSplashImage = _cursor.getColumnIndexOrThrow("SplashImage");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
      final int _cursorIndexOfIsStatsAccessToken = _cursor.getColumnIndexOrThrow("isStatsAccessToken");
      final int _cursorIndexOfBookImageCheckSum = _cursor.getColumnIndexOrThrow("BookImageCheckSum");
      final int _cursorIndexOfBookOrder = _cursor.getColumnIndexOrThrow("BookOrder");
      final int _cursorIndexOfFlurryAPIKey = _cursor.getColumnIndexOrThrow("FlurryAPIKey");
      final int _cursorIndexOfTitlePrice = _cursor.getColumnIndexOrThrow("TitlePrice");
      final int _cursorIndexOfTitlePurchaseStatus = _cursor.getColumnIndexOrThrow("TitlePurchaseStatus");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("Size");
      final int _cursorIndexOfZipStatus = _cursor.getColumnIndexOrThrow("ZipStatus");
      final int _cursorIndexOfTitleType = _cursor.getColumnIndexOrThrow("TitleType");
      // The list is sized from the cursor, as in getBooksByOrder.
      final List<Books> _result = new ArrayList<Books>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Books _item;
        _item = new Books();
        final int _tmpPk;
        _tmpPk = _cursor.getInt(_cursorIndexOfPk);
        _item.setPk(_tmpPk);
        final String _tmpBookID;
        _tmpBookID = _cursor.getString(_cursorIndexOfBookID);
        _item.setBookID(_tmpBookID);
        final String _tmpBookRootPath;
        _tmpBookRootPath = _cursor.getString(_cursorIndexOfBookRootPath);
        _item.setBookRootPath(_tmpBookRootPath);
        final String _tmpBookName;
        _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
        _item.setBookName(_tmpBookName);
        final String _tmpBookVersion;
        _tmpBookVersion = _cursor.getString(_cursorIndexOfBookVersion);
        _item.setBookVersion(_tmpBookVersion);
        final Integer _tmpApplicationType;
        // Nullable Integer read: NULL becomes null, anything else its int value.
        if (_cursor.isNull(_cursorIndexOfApplicationType)) {
          _tmpApplicationType = null;
        } else {
          _tmpApplicationType = _cursor.getInt(_cursorIndexOfApplicationType);
        }
        _item.setApplicationType(_tmpApplicationType);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        final String _tmpDownloadedChecksum;
        _tmpDownloadedChecksum = _cursor.getString(_cursorIndexOfDownloadedChecksum);
        _item.setDownloadedChecksum(_tmpDownloadedChecksum);
        final String _tmpDownloadedDateTime;
        _tmpDownloadedDateTime = _cursor.getString(_cursorIndexOfDownloadedDateTime);
        _item.setDownloadedDateTime(_tmpDownloadedDateTime);
        final int _tmpPurchased;
        _tmpPurchased = _cursor.getInt(_cursorIndexOfPurchased);
        _item.setPurchased(_tmpPurchased);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _item.setImgUrl(_tmpImgUrl);
        final String _tmpCdnUrl;
        _tmpCdnUrl = _cursor.getString(_cursorIndexOfCdnUrl);
        _item.setCdnUrl(_tmpCdnUrl);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _item.setZipUrl(_tmpZipUrl);
        final String _tmpUnzippath;
        _tmpUnzippath = _cursor.getString(_cursorIndexOfUnzippath);
        _item.setUnzippath(_tmpUnzippath);
        final String _tmpSplashImage;
        _tmpSplashImage = _cursor.getString(_cursorIndexOfSplashImage);
        _item.setSplashImage(_tmpSplashImage);
        final String _tmpAccessToken;
        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _item.setAccessToken(_tmpAccessToken);
        final Integer _tmpIsStatsAccessToken;
        // isStatsAccessToken is checked the same way, so a row never written by updateAccessToken
        // keeps a null flag when the inserted object had none.
        if (_cursor.isNull(_cursorIndexOfIsStatsAccessToken)) {
          _tmpIsStatsAccessToken = null;
        } else {
          _tmpIsStatsAccessToken = _cursor.getInt(_cursorIndexOfIsStatsAccessToken);
        }
        _item.setIsStatsAccessToken(_tmpIsStatsAccessToken);
        final String _tmpBookImageCheckSum;
        _tmpBookImageCheckSum = _cursor.getString(_cursorIndexOfBookImageCheckSum);
        _item.setBookImageCheckSum(_tmpBookImageCheckSum);
        final int _tmpBookOrder;
        _tmpBookOrder = _cursor.getInt(_cursorIndexOfBookOrder);
        _item.setBookOrder(_tmpBookOrder);
        final String _tmpFlurryAPIKey;
        _tmpFlurryAPIKey = _cursor.getString(_cursorIndexOfFlurryAPIKey);
        _item.setFlurryAPIKey(_tmpFlurryAPIKey);
        final String _tmpTitlePrice;
        _tmpTitlePrice = _cursor.getString(_cursorIndexOfTitlePrice);
        _item.setTitlePrice(_tmpTitlePrice);
        final int _tmpTitlePurchaseStatus;
        _tmpTitlePurchaseStatus = _cursor.getInt(_cursorIndexOfTitlePurchaseStatus);
        _item.setTitlePurchaseStatus(_tmpTitlePurchaseStatus);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpZipStatus;
        _tmpZipStatus = _cursor.getInt(_cursorIndexOfZipStatus);
        _item.setZipStatus(_tmpZipStatus);
        final int _tmpTitleType;
        _tmpTitleType = _cursor.getInt(_cursorIndexOfTitleType);
        _item.setTitleType(_tmpTitleType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released only after the cursor is closed, as in the other reads.
      _statement.release();
    }
  }

  /**
   * Filters on DownloadStatus and ZipStatus together, then pages with LIMIT and OFFSET. limit and
   * offset are primitive ints here, so they are always bound as numbers. For example,
   * (downloadStatus 2, zipStatus 1, limit 5, offset 0) returns at most five rows that have both
   * values.
   */
  @Override
  public List<Books> getBooksByStatus(final int downloadStatus, final int zipStatus,
      final String orderBy, final int limit, final int offset) {
    // Five placeholders, in order: DownloadStatus, ZipStatus, the order value, LIMIT, OFFSET. The
    // acquire count of 5 and the bind indexes below follow that same order.
    final String _sql = "SELECT * FROM Books WHERE DownloadStatus = ? and ZipStatus = ?  Order by ? LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadStatus);
    _argIndex = 2;
    _statement.bindLong(_argIndex, zipStatus);
    _argIndex = 3;
    // Only orderBy can be null among these arguments; it is bound as NULL in that case.
    if (orderBy == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderBy);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    // The cursor holds only rows matching both status values, within the requested page.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPk = _cursor.getColumnIndexOrThrow("pk");
      final int _cursorIndexOfBookID = _cursor.getColumnIndexOrThrow("BookID");
      final int _cursorIndexOfBookRootPath = _cursor.getColumnIndexOrThrow("BookRootPath");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("BookName");
      final int _cursorIndexOfBookVersion = _cursor.getColumnIndexOrThrow("BookVersion");
      final int _cursorIndexOfApplicationType = _cursor.getColumnIndexOrThrow("ApplicationType");
      final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("DownloadStatus");
      final int _cursorIndexOfDownloadedChecksum = _cursor.getColumnIndexOrThrow("DownloadedChecksum");
      final int _cursorIndexOfDownloadedDateTime = _cursor.getColumnIndexOrThrow("DownloadedDateTime");
      final int _cursorIndexOfPurchased = _cursor.getColumnIndexOrThrow("Purchased");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("ImgUrl");
      final int _cursorIndexOfCdnUrl = _cursor.getColumnIndexOrThrow("CdnUrl");
      final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("ZipUrl");
      final int _cursorIndexOfUnzippath = _cursor.getColumnIndexOrThrow("Unzippath");
      final int _cursorIndexOfSplashImage = _cursor.getColumnIndexOrThrow("SplashImage");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
      final int _cursorIndexOfIsStatsAccessToken = _cursor.getColumnIndexOrThrow("isStatsAccessToken");
      final int _cursorIndexOfBookImageCheckSum = _cursor.getColumnIndexOrThrow("BookImageCheckSum");
      final int _cursorIndexOfBookOrder = _cursor.getColumnIndexOrThrow("BookOrder");
      final int _cursorIndexOfFlurryAPIKey = _cursor.getColumnIndexOrThrow("FlurryAPIKey");
      final int _cursorIndexOfTitlePrice = _cursor.getColumnIndexOrThrow("TitlePrice");
      final int _cursorIndexOfTitlePurchaseStatus = _cursor.getColumnIndexOrThrow("TitlePurchaseStatus");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("Size");
      final int _cursorIndexOfZipStatus = _cursor.getColumnIndexOrThrow("ZipStatus");
      final int _cursorIndexOfTitleType = _cursor.getColumnIndexOrThrow("TitleType");
      final List<Books> _result = new ArrayList<Books>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Books _item;
        _item = new Books();
        final int _tmpPk;
        _tmpPk = _cursor.getInt(_cursorIndexOfPk);
        _item.setPk(_tmpPk);
        final String _tmpBookID;
        _tmpBookID = _cursor.getString(_cursorIndexOfBookID);
        _item.setBookID(_tmpBookID);
        final String _tmpBookRootPath;
        _tmpBookRootPath = _cursor.getString(_cursorIndexOfBookRootPath);
        _item.setBookRootPath(_tmpBookRootPath);
        final String _tmpBookName;
        _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
        _item.setBookName(_tmpBookName);
        final String _tmpBookVersion;
        _tmpBookVersion = _cursor.getString(_cursorIndexOfBookVersion);
        _item.setBookVersion(_tmpBookVersion);
        final Integer _tmpApplicationType;
        // ApplicationType read with an isNull guard, as in the other mappings.
        if (_cursor.isNull(_cursorIndexOfApplicationType)) {
          _tmpApplicationType = null;
        } else {
          _tmpApplicationType = _cursor.getInt(_cursorIndexOfApplicationType);
        }
        _item.setApplicationType(_tmpApplicationType);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        final String _tmpDownloadedChecksum;
        _tmpDownloadedChecksum = _cursor.getString(_cursorIndexOfDownloadedChecksum);
        _item.setDownloadedChecksum(_tmpDownloadedChecksum);
        final String _tmpDownloadedDateTime;
        _tmpDownloadedDateTime = _cursor.getString(_cursorIndexOfDownloadedDateTime);
        _item.setDownloadedDateTime(_tmpDownloadedDateTime);
        final int _tmpPurchased;
        _tmpPurchased = _cursor.getInt(_cursorIndexOfPurchased);
        _item.setPurchased(_tmpPurchased);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _item.setImgUrl(_tmpImgUrl);
        final String _tmpCdnUrl;
        _tmpCdnUrl = _cursor.getString(_cursorIndexOfCdnUrl);
        _item.setCdnUrl(_tmpCdnUrl);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _item.setZipUrl(_tmpZipUrl);
        final String _tmpUnzippath;
        _tmpUnzippath = _cursor.getString(_cursorIndexOfUnzippath);
        _item.setUnzippath(_tmpUnzippath);
        final String _tmpSplashImage;
        _tmpSplashImage = _cursor.getString(_cursorIndexOfSplashImage);
        _item.setSplashImage(_tmpSplashImage);
        final String _tmpAccessToken;
        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _item.setAccessToken(_tmpAccessToken);
        final Integer _tmpIsStatsAccessToken;
        if (_cursor.isNull(_cursorIndexOfIsStatsAccessToken)) {
          _tmpIsStatsAccessToken = null;
        } else {
          _tmpIsStatsAccessToken = _cursor.getInt(_cursorIndexOfIsStatsAccessToken);
        }
        _item.setIsStatsAccessToken(_tmpIsStatsAccessToken);
        final String _tmpBookImageCheckSum;
        _tmpBookImageCheckSum = _cursor.getString(_cursorIndexOfBookImageCheckSum);
        _item.setBookImageCheckSum(_tmpBookImageCheckSum);
        final int _tmpBookOrder;
        _tmpBookOrder = _cursor.getInt(_cursorIndexOfBookOrder);
        _item.setBookOrder(_tmpBookOrder);
        final String _tmpFlurryAPIKey;
        _tmpFlurryAPIKey = _cursor.getString(_cursorIndexOfFlurryAPIKey);
        _item.setFlurryAPIKey(_tmpFlurryAPIKey);
        final String _tmpTitlePrice;
        _tmpTitlePrice = _cursor.getString(_cursorIndexOfTitlePrice);
        _item.setTitlePrice(_tmpTitlePrice);
        final int _tmpTitlePurchaseStatus;
        _tmpTitlePurchaseStatus = _cursor.getInt(_cursorIndexOfTitlePurchaseStatus);
        _item.setTitlePurchaseStatus(_tmpTitlePurchaseStatus);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpZipStatus;
        _tmpZipStatus = _cursor.getInt(_cursorIndexOfZipStatus);
        _item.setZipStatus(_tmpZipStatus);
        final int _tmpTitleType;
        _tmpTitleType = _cursor.getInt(_cursorIndexOfTitleType);
        _item.setTitleType(_tmpTitleType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Cleanup runs even if a column lookup throws because the schema differs from the names
      // above.
      _statement.release();
    }
  }

  /**
   * Pages through rows that have one ZipStatus; booksLimit and booksoffset fill LIMIT and OFFSET.
   * For example, ZipStatus 1 with limit 20 and offset 40 gives the third page of 20 such rows.
   */
  @Override
  public List<Books> getBooksSampleZipStatus(final int sampleZipStatus, final String orderBy,
      final int booksLimit, final int booksoffset) {
    // Placeholders: ZipStatus at 1, the order value at 2, LIMIT at 3 and OFFSET at 4.
    final String _sql = "SELECT * FROM Books Where ZipStatus = ? Order by ? LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // Filter value first, because WHERE precedes ORDER BY and LIMIT in the SQL.
    _statement.bindLong(_argIndex, sampleZipStatus);
    _argIndex = 2;
    if (orderBy == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderBy);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, booksLimit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, booksoffset);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPk = _cursor.getColumnIndexOrThrow("pk");
      final int _cursorIndexOfBookID = _cursor.getColumnIndexOrThrow("BookID");
      final int _cursorIndexOfBookRootPath = _cursor.getColumnIndexOrThrow("BookRootPath");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("BookName");
      final int _cursorIndexOfBookVersion = _cursor.getColumnIndexOrThrow("BookVersion");
      final int _cursorIndexOfApplicationType = _cursor.getColumnIndexOrThrow("ApplicationType");
      final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("DownloadStatus");
      final int _cursorIndexOfDownloadedChecksum = _cursor.getColumnIndexOrThrow("DownloadedChecksum");
      final int _cursorIndexOfDownloadedDateTime = _cursor.getColumnIndexOrThrow("DownloadedDateTime");
      final int _cursorIndexOfPurchased = _cursor.getColumnIndexOrThrow("Purchased");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("ImgUrl");
      final int _cursorIndexOfCdnUrl = _cursor.getColumnIndexOrThrow("CdnUrl");
      final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("ZipUrl");
      final int _cursorIndexOfUnzippath = _cursor.getColumnIndexOrThrow("Unzippath");
      final int _cursorIndexOfSplashImage = _cursor.getColumnIndexOrThrow("SplashImage");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
      final int _cursorIndexOfIsStatsAccessToken = _cursor.getColumnIndexOrThrow("isStatsAccessToken");
      final int _cursorIndexOfBookImageCheckSum = _cursor.getColumnIndexOrThrow("BookImageCheckSum");
      final int _cursorIndexOfBookOrder = _cursor.getColumnIndexOrThrow("BookOrder");
      final int _cursorIndexOfFlurryAPIKey = _cursor.getColumnIndexOrThrow("FlurryAPIKey");
      final int _cursorIndexOfTitlePrice = _cursor.getColumnIndexOrThrow("TitlePrice");
      final int _cursorIndexOfTitlePurchaseStatus = _cursor.getColumnIndexOrThrow("TitlePurchaseStatus");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("Size");
      final int _cursorIndexOfZipStatus = _cursor.getColumnIndexOrThrow("ZipStatus");
      final int _cursorIndexOfTitleType = _cursor.getColumnIndexOrThrow("TitleType");
      // The capacity comes from the page's row count, which LIMIT already bounds.
      final List<Books> _result = new ArrayList<Books>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Books _item;
        _item = new Books();
        final int _tmpPk;
        _tmpPk = _cursor.getInt(_cursorIndexOfPk);
        _item.setPk(_tmpPk);
        final String _tmpBookID;
        _tmpBookID = _cursor.getString(_cursorIndexOfBookID);
        _item.setBookID(_tmpBookID);
        final String _tmpBookRootPath;
        _tmpBookRootPath = _cursor.getString(_cursorIndexOfBookRootPath);
        _item.setBookRootPath(_tmpBookRootPath);
        final String _tmpBookName;
        _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
        _item.setBookName(_tmpBookName);
        final String _tmpBookVersion;
        _tmpBookVersion = _cursor.getString(_cursorIndexOfBookVersion);
        _item.setBookVersion(_tmpBookVersion);
        final Integer _tmpApplicationType;
        // NULL ApplicationType is kept as null.
        if (_cursor.isNull(_cursorIndexOfApplicationType)) {
          _tmpApplicationType = null;
        } else {
          _tmpApplicationType = _cursor.getInt(_cursorIndexOfApplicationType);
        }
        _item.setApplicationType(_tmpApplicationType);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        final String _tmpDownloadedChecksum;
        _tmpDownloadedChecksum = _cursor.getString(_cursorIndexOfDownloadedChecksum);
        _item.setDownloadedChecksum(_tmpDownloadedChecksum);
        final String _tmpDownloadedDateTime;
        _tmpDownloadedDateTime = _cursor.getString(_cursorIndexOfDownloadedDateTime);
        _item.setDownloadedDateTime(_tmpDownloadedDateTime);
        final int _tmpPurchased;
        _tmpPurchased = _cursor.getInt(_cursorIndexOfPurchased);
        _item.setPurchased(_tmpPurchased);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _item.setImgUrl(_tmpImgUrl);
        final String _tmpCdnUrl;
        _tmpCdnUrl = _cursor.getString(_cursorIndexOfCdnUrl);
        _item.setCdnUrl(_tmpCdnUrl);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _item.setZipUrl(_tmpZipUrl);
        final String _tmpUnzippath;
        _tmpUnzippath = _cursor.getString(_cursorIndexOfUnzippath);
        _item.setUnzippath(_tmpUnzippath);
        final String _tmpSplashImage;
        _tmpSplashImage = _cursor.getString(_cursorIndexOfSplashImage);
        _item.setSplashImage(_tmpSplashImage);
        final String _tmpAccessToken;
        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _item.setAccessToken(_tmpAccessToken);
        final Integer _tmpIsStatsAccessToken;
        if (_cursor.isNull(_cursorIndexOfIsStatsAccessToken)) {
          _tmpIsStatsAccessToken = null;
        } else {
          _tmpIsStatsAccessToken = _cursor.getInt(_cursorIndexOfIsStatsAccessToken);
        }
        _item.setIsStatsAccessToken(_tmpIsStatsAccessToken);
        final String _tmpBookImageCheckSum;
        _tmpBookImageCheckSum = _cursor.getString(_cursorIndexOfBookImageCheckSum);
        _item.setBookImageCheckSum(_tmpBookImageCheckSum);
        final int _tmpBookOrder;
        _tmpBookOrder = _cursor.getInt(_cursorIndexOfBookOrder);
        _item.setBookOrder(_tmpBookOrder);
        final String _tmpFlurryAPIKey;
        _tmpFlurryAPIKey = _cursor.getString(_cursorIndexOfFlurryAPIKey);
        _item.setFlurryAPIKey(_tmpFlurryAPIKey);
        final String _tmpTitlePrice;
        _tmpTitlePrice = _cursor.getString(_cursorIndexOfTitlePrice);
        _item.setTitlePrice(_tmpTitlePrice);
        final int _tmpTitlePurchaseStatus;
        _tmpTitlePurchaseStatus = _cursor.getInt(_cursorIndexOfTitlePurchaseStatus);
        _item.setTitlePurchaseStatus(_tmpTitlePurchaseStatus);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpZipStatus;
        _tmpZipStatus = _cursor.getInt(_cursorIndexOfZipStatus);
        _item.setZipStatus(_tmpZipStatus);
        final int _tmpTitleType;
        _tmpTitleType = _cursor.getInt(_cursorIndexOfTitleType);
        _item.setTitleType(_tmpTitleType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Cursor closed first, then the query returned to the pool.
      _statement.release();
    }
  }

  /**
   * Counts rows whose Bookname matches searchString as a LIKE pattern. No wildcards are added, so
   * a caller wanting a substring match passes something like %word%, while a bare word must match
   * the whole name. SQLite's LIKE ignores case for ASCII letters by default.
   */
  @Override
  public int getCountFromDB(final String searchString) {
    // count(pk) counts rows with a non-null pk. The booksCount alias has no effect here because
    // the result is read by position 0.
    final String _sql = "SELECT count(pk) AS booksCount FROM Books WHERE Bookname LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pattern is bound as NULL. LIKE NULL yields NULL rather than true, so the count comes
    // out 0.
    if (searchString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchString);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An aggregate without GROUP BY yields one row, so with no matches that row holds 0 and the
      // count read here is 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Applies the same LIKE filter as getCountFromDB, with paging. Together they let a caller show
   * one page of matches plus the total; for example, a count of 45 with limit 20 gives pages at
   * offsets 0, 20 and 40.
   */
  @Override
  public List<Books> getSearchedBooks(final String searchString, final String orderBy,
      final int limit, final int offset) {
    // books and Bookname are written in a different case from the table and column elsewhere.
    // SQLite resolves identifiers without regard to case, so they name Books and BookName.
    final String _sql = "select * From books Where Bookname Like ? Order by ? LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null search string binds NULL, and the LIKE test then matches no row, so the list is
    // empty.
    if (searchString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchString);
    }
    _argIndex = 2;
    if (orderBy == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderBy);
    }
    _argIndex = 3;
    // limit and offset are primitive ints here, bound unconditionally after the two text
    // arguments.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPk = _cursor.getColumnIndexOrThrow("pk");
      final int _cursorIndexOfBookID = _cursor.getColumnIndexOrThrow("BookID");
      final int _cursorIndexOfBookRootPath = _cursor.getColumnIndexOrThrow("BookRootPath");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("BookName");
      final int _cursorIndexOfBookVersion = _cursor.getColumnIndexOrThrow("BookVersion");
      final int _cursorIndexOfApplicationType = _cursor.getColumnIndexOrThrow("ApplicationType");
      final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("DownloadStatus");
      final int _cursorIndexOfDownloadedChecksum = _cursor.getColumnIndexOrThrow("DownloadedChecksum");
      final int _cursorIndexOfDownloadedDateTime = _cursor.getColumnIndexOrThrow("DownloadedDateTime");
      final int _cursorIndexOfPurchased = _cursor.getColumnIndexOrThrow("Purchased");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("ImgUrl");
      final int _cursorIndexOfCdnUrl = _cursor.getColumnIndexOrThrow("CdnUrl");
      final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("ZipUrl");
      final int _cursorIndexOfUnzippath = _cursor.getColumnIndexOrThrow("Unzippath");
      final int _cursorIndexOfSplashImage = _cursor.getColumnIndexOrThrow("SplashImage");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
      final int _cursorIndexOfIsStatsAccessToken = _cursor.getColumnIndexOrThrow("isStatsAccessToken");
      final int _cursorIndexOfBookImageCheckSum = _cursor.getColumnIndexOrThrow("BookImageCheckSum");
      final int _cursorIndexOfBookOrder = _cursor.getColumnIndexOrThrow("BookOrder");
      final int _cursorIndexOfFlurryAPIKey = _cursor.getColumnIndexOrThrow("FlurryAPIKey");
      final int _cursorIndexOfTitlePrice = _cursor.getColumnIndexOrThrow("TitlePrice");
      final int _cursorIndexOfTitlePurchaseStatus = _cursor.getColumnIndexOrThrow("TitlePurchaseStatus");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("Size");
      final int _cursorIndexOfZipStatus = _cursor.getColumnIndexOrThrow("ZipStatus");
      final int _cursorIndexOfTitleType = _cursor.getColumnIndexOrThrow("TitleType");
      // One Books per matching row on this page, built as in loadAllBooks.
      final List<Books> _result = new ArrayList<Books>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Books _item;
        _item = new Books();
        final int _tmpPk;
        _tmpPk = _cursor.getInt(_cursorIndexOfPk);
        _item.setPk(_tmpPk);
        final String _tmpBookID;
        _tmpBookID = _cursor.getString(_cursorIndexOfBookID);
        _item.setBookID(_tmpBookID);
        final String _tmpBookRootPath;
        _tmpBookRootPath = _cursor.getString(_cursorIndexOfBookRootPath);
        _item.setBookRootPath(_tmpBookRootPath);
        final String _tmpBookName;
        _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
        _item.setBookName(_tmpBookName);
        final String _tmpBookVersion;
        _tmpBookVersion = _cursor.getString(_cursorIndexOfBookVersion);
        _item.setBookVersion(_tmpBookVersion);
        final Integer _tmpApplicationType;
        // NULL ApplicationType stays null.
        if (_cursor.isNull(_cursorIndexOfApplicationType)) {
          _tmpApplicationType = null;
        } else {
          _tmpApplicationType = _cursor.getInt(_cursorIndexOfApplicationType);
        }
        _item.setApplicationType(_tmpApplicationType);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        final String _tmpDownloadedChecksum;
        _tmpDownloadedChecksum = _cursor.getString(_cursorIndexOfDownloadedChecksum);
        _item.setDownloadedChecksum(_tmpDownloadedChecksum);
        final String _tmpDownloadedDateTime;
        _tmpDownloadedDateTime = _cursor.getString(_cursorIndexOfDownloadedDateTime);
        _item.setDownloadedDateTime(_tmpDownloadedDateTime);
        final int _tmpPurchased;
        _tmpPurchased = _cursor.getInt(_cursorIndexOfPurchased);
        _item.setPurchased(_tmpPurchased);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _item.setImgUrl(_tmpImgUrl);
        final String _tmpCdnUrl;
        _tmpCdnUrl = _cursor.getString(_cursorIndexOfCdnUrl);
        _item.setCdnUrl(_tmpCdnUrl);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _item.setZipUrl(_tmpZipUrl);
        final String _tmpUnzippath;
        _tmpUnzippath = _cursor.getString(_cursorIndexOfUnzippath);
        _item.setUnzippath(_tmpUnzippath);
        final String _tmpSplashImage;
        _tmpSplashImage = _cursor.getString(_cursorIndexOfSplashImage);
        _item.setSplashImage(_tmpSplashImage);
        final String _tmpAccessToken;
        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _item.setAccessToken(_tmpAccessToken);
        final Integer _tmpIsStatsAccessToken;
        if (_cursor.isNull(_cursorIndexOfIsStatsAccessToken)) {
          _tmpIsStatsAccessToken = null;
        } else {
          _tmpIsStatsAccessToken = _cursor.getInt(_cursorIndexOfIsStatsAccessToken);
        }
        _item.setIsStatsAccessToken(_tmpIsStatsAccessToken);
        final String _tmpBookImageCheckSum;
        _tmpBookImageCheckSum = _cursor.getString(_cursorIndexOfBookImageCheckSum);
        _item.setBookImageCheckSum(_tmpBookImageCheckSum);
        final int _tmpBookOrder;
        _tmpBookOrder = _cursor.getInt(_cursorIndexOfBookOrder);
        _item.setBookOrder(_tmpBookOrder);
        final String _tmpFlurryAPIKey;
        _tmpFlurryAPIKey = _cursor.getString(_cursorIndexOfFlurryAPIKey);
        _item.setFlurryAPIKey(_tmpFlurryAPIKey);
        final String _tmpTitlePrice;
        _tmpTitlePrice = _cursor.getString(_cursorIndexOfTitlePrice);
        _item.setTitlePrice(_tmpTitlePrice);
        final int _tmpTitlePurchaseStatus;
        _tmpTitlePurchaseStatus = _cursor.getInt(_cursorIndexOfTitlePurchaseStatus);
        _item.setTitlePurchaseStatus(_tmpTitlePurchaseStatus);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpZipStatus;
        _tmpZipStatus = _cursor.getInt(_cursorIndexOfZipStatus);
        _item.setZipStatus(_tmpZipStatus);
        final int _tmpTitleType;
        _tmpTitleType = _cursor.getInt(_cursorIndexOfTitleType);
        _item.setTitleType(_tmpTitleType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Same cleanup order as every other read.
      _statement.release();
    }
  }

  /**
   * Returns the number of rows with exactly this ZipStatus, or 0 when none have it. The count is
   * read by position, so the totalSampleCount alias has no effect.
   */
  @Override
  public int getCountDownloadedBookExists(final int zipStatus) {
    final String _sql = "SELECT count(pk) AS totalSampleCount FROM Books WHERE ZipStatus = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // ZipStatus is a primitive int, so it is always bound as a number.
    _statement.bindLong(_argIndex, zipStatus);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns only the BookID values of rows at the given DownloadStatus, one entry per row. A NULL
   * BookID appears as a null element, and duplicates are kept because the query has no DISTINCT.
   */
  @Override
  public List<String> getBookIdByStatus(final int downloadStatus) {
    final String _sql = "select BookID from books where DownloadStatus = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadStatus);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is sized from the row count, so an unmatched status gives an empty list.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is BookID, the only column selected.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all rows whose ZipStatus differs from the argument, with no LIMIT, so the list can
   * hold the whole table minus that status. The order value is bound at placeholder 2.
   */
  @Override
  public List<Books> getWhereZipNotEquals(final int zipStatus, final String order) {
    // Placeholder 1 is the excluded ZipStatus and placeholder 2 the order value, matching the
    // acquire count of 2.
    final String _sql = "SELECT * FROM books WHERE zipstatus != ? Order by ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, zipStatus);
    _argIndex = 2;
    // A null order value is bound as NULL instead of being passed to bindString.
    if (order == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, order);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPk = _cursor.getColumnIndexOrThrow("pk");
      final int _cursorIndexOfBookID = _cursor.getColumnIndexOrThrow("BookID");
      final int _cursorIndexOfBookRootPath = _cursor.getColumnIndexOrThrow("BookRootPath");
      final int _cursorIndexOfBookName = _cursor.getColumnIndexOrThrow("BookName");
      final int _cursorIndexOfBookVersion = _cursor.getColumnIndexOrThrow("BookVersion");
      final int _cursorIndexOfApplicationType = _cursor.getColumnIndexOrThrow("ApplicationType");
      final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("DownloadStatus");
      final int _cursorIndexOfDownloadedChecksum = _cursor.getColumnIndexOrThrow("DownloadedChecksum");
      final int _cursorIndexOfDownloadedDateTime = _cursor.getColumnIndexOrThrow("DownloadedDateTime");
      final int _cursorIndexOfPurchased = _cursor.getColumnIndexOrThrow("Purchased");
      final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("ImgUrl");
      final int _cursorIndexOfCdnUrl = _cursor.getColumnIndexOrThrow("CdnUrl");
      final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("ZipUrl");
      final int _cursorIndexOfUnzippath = _cursor.getColumnIndexOrThrow("Unzippath");
      final int _cursorIndexOfSplashImage = _cursor.getColumnIndexOrThrow("SplashImage");
      final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
      final int _cursorIndexOfIsStatsAccessToken = _cursor.getColumnIndexOrThrow("isStatsAccessToken");
      final int _cursorIndexOfBookImageCheckSum = _cursor.getColumnIndexOrThrow("BookImageCheckSum");
      final int _cursorIndexOfBookOrder = _cursor.getColumnIndexOrThrow("BookOrder");
      final int _cursorIndexOfFlurryAPIKey = _cursor.getColumnIndexOrThrow("FlurryAPIKey");
      final int _cursorIndexOfTitlePrice = _cursor.getColumnIndexOrThrow("TitlePrice");
      final int _cursorIndexOfTitlePurchaseStatus = _cursor.getColumnIndexOrThrow("TitlePurchaseStatus");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("Size");
      final int _cursorIndexOfZipStatus = _cursor.getColumnIndexOrThrow("ZipStatus");
      final int _cursorIndexOfTitleType = _cursor.getColumnIndexOrThrow("TitleType");
      // Capacity equals the number of rows whose ZipStatus differs from the argument.
      final List<Books> _result = new ArrayList<Books>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Books _item;
        _item = new Books();
        final int _tmpPk;
        _tmpPk = _cursor.getInt(_cursorIndexOfPk);
        _item.setPk(_tmpPk);
        final String _tmpBookID;
        _tmpBookID = _cursor.getString(_cursorIndexOfBookID);
        _item.setBookID(_tmpBookID);
        final String _tmpBookRootPath;
        _tmpBookRootPath = _cursor.getString(_cursorIndexOfBookRootPath);
        _item.setBookRootPath(_tmpBookRootPath);
        final String _tmpBookName;
        _tmpBookName = _cursor.getString(_cursorIndexOfBookName);
        _item.setBookName(_tmpBookName);
        final String _tmpBookVersion;
        _tmpBookVersion = _cursor.getString(_cursorIndexOfBookVersion);
        _item.setBookVersion(_tmpBookVersion);
        final Integer _tmpApplicationType;
        // ApplicationType keeps NULL as null, as in every other mapping here.
        if (_cursor.isNull(_cursorIndexOfApplicationType)) {
          _tmpApplicationType = null;
        } else {
          _tmpApplicationType = _cursor.getInt(_cursorIndexOfApplicationType);
        }
        _item.setApplicationType(_tmpApplicationType);
        final int _tmpDownloadStatus;
        _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        _item.setDownloadStatus(_tmpDownloadStatus);
        final String _tmpDownloadedChecksum;
        _tmpDownloadedChecksum = _cursor.getString(_cursorIndexOfDownloadedChecksum);
        _item.setDownloadedChecksum(_tmpDownloadedChecksum);
        final String _tmpDownloadedDateTime;
        _tmpDownloadedDateTime = _cursor.getString(_cursorIndexOfDownloadedDateTime);
        _item.setDownloadedDateTime(_tmpDownloadedDateTime);
        final int _tmpPurchased;
        _tmpPurchased = _cursor.getInt(_cursorIndexOfPurchased);
        _item.setPurchased(_tmpPurchased);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        _item.setImgUrl(_tmpImgUrl);
        final String _tmpCdnUrl;
        _tmpCdnUrl = _cursor.getString(_cursorIndexOfCdnUrl);
        _item.setCdnUrl(_tmpCdnUrl);
        final String _tmpZipUrl;
        _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
        _item.setZipUrl(_tmpZipUrl);
        final String _tmpUnzippath;
        _tmpUnzippath = _cursor.getString(_cursorIndexOfUnzippath);
        _item.setUnzippath(_tmpUnzippath);
        final String _tmpSplashImage;
        _tmpSplashImage = _cursor.getString(_cursorIndexOfSplashImage);
        _item.setSplashImage(_tmpSplashImage);
        final String _tmpAccessToken;
        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        _item.setAccessToken(_tmpAccessToken);
        final Integer _tmpIsStatsAccessToken;
        // The flag keeps NULL as null, as elsewhere.
        if (_cursor.isNull(_cursorIndexOfIsStatsAccessToken)) {
          _tmpIsStatsAccessToken = null;
        } else {
          _tmpIsStatsAccessToken = _cursor.getInt(_cursorIndexOfIsStatsAccessToken);
        }
        _item.setIsStatsAccessToken(_tmpIsStatsAccessToken);
        final String _tmpBookImageCheckSum;
        _tmpBookImageCheckSum = _cursor.getString(_cursorIndexOfBookImageCheckSum);
        _item.setBookImageCheckSum(_tmpBookImageCheckSum);
        final int _tmpBookOrder;
        _tmpBookOrder = _cursor.getInt(_cursorIndexOfBookOrder);
        _item.setBookOrder(_tmpBookOrder);
        final String _tmpFlurryAPIKey;
        _tmpFlurryAPIKey = _cursor.getString(_cursorIndexOfFlurryAPIKey);
        _item.setFlurryAPIKey(_tmpFlurryAPIKey);
        final String _tmpTitlePrice;
        _tmpTitlePrice = _cursor.getString(_cursorIndexOfTitlePrice);
        _item.setTitlePrice(_tmpTitlePrice);
        final int _tmpTitlePurchaseStatus;
        _tmpTitlePurchaseStatus = _cursor.getInt(_cursorIndexOfTitlePurchaseStatus);
        _item.setTitlePurchaseStatus(_tmpTitlePurchaseStatus);
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpZipStatus;
        _tmpZipStatus = _cursor.getInt(_cursorIndexOfZipStatus);
        _item.setZipStatus(_tmpZipStatus);
        final int _tmpTitleType;
        _tmpTitleType = _cursor.getInt(_cursorIndexOfTitleType);
        _item.setTitleType(_tmpTitleType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is returned only after the cursor is closed.
      _statement.release();
    }
  }
}
