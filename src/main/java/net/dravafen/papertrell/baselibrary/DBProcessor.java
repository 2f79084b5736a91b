/*
 * Opens one SQLite database through DatabaseHelper and runs statements against it. The
 * constructors pick a file name, path and schema version, either from a type constant or from
 * explicit arguments. initDB then builds the helper, initializes the database and takes a writable
 * handle. Each query method first reopens the handle if it was closed. Failures are mostly caught
 * and turned into return values: false, -1 or a null cursor.
 */
package net.dravafen.papertrell.baselibrary;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

public class DBProcessor {
	private String currDBName;
	private String dbFullPath;
	private Context mContext;
	
	public static final int DB_PAPERTRELL = 0;
	public static final int DB_PAPERTRELL_EXTRA = 1;
	public static final int DB_SAS = 2;
	
	private int currDBType;
	
	public DatabaseHelper myDbHelper;
	public SQLiteDatabase myDb = null;
	
	private boolean shouldCopyDBToSDCard = true;	
	
	public DBProcessor(Context context, int dbType) {
		mContext = context;
		// Version 13 applies only to DB_PAPERTRELL or an unlisted type. Those cases set no name or
		// path, and initDB creates no helper for them, so the resulting exception is caught and
		// myDb stays null.
		int DBVersion = 13;
		shouldCopyDBToSDCard = true;
		switch (dbType) {
		case DB_PAPERTRELL_EXTRA:
			currDBName = "PapertrellExtras.sqlite";
			dbFullPath = FileUtils.getSDCardPathWithoutChecksumOf(currDBName);
			DBVersion = 4;
			break;
		case DB_SAS:
			currDBName = "sasdb.jpg";
			dbFullPath = FileUtils.getSDCardPathOf(currDBName);
			DBVersion = 4;
			break;
		}
				
		initDB(dbType, DBVersion);
	}
	
	
	/**
	 * Opens any given database file with the extras settings: version 4 and the supplied name and
	 * path.
	 */
	public DBProcessor(Context mContext2, String dbName, String path) {
		mContext = mContext2;
		currDBName = dbName;
		dbFullPath = path;
		shouldCopyDBToSDCard = true;
		int dbType = DB_PAPERTRELL_EXTRA;
		int DBVersion = 4;
		initDB(dbType, DBVersion);
	}

	private void initDB(int dbType, int DBVersion) {
		if (myDbHelper != null) {
			myDbHelper.close();
			myDbHelper = null;
		}		
		Utils.Logd("db processer", "db processer: initializing db :" + currDBName
				+ " path:" + dbFullPath );
		if (dbType != DB_PAPERTRELL) {
			if (dbType == DB_SAS) {
				// For the SAS type the path comes from Context.getDatabasePath, not from the
				// dbFullPath set in the constructor.
				myDbHelper = new DatabaseHelper(mContext, currDBName,
						mContext.getDatabasePath("sasdb.jpg").getAbsolutePath(),
						shouldCopyDBToSDCard, DBVersion);
			} else {
				myDbHelper = new DatabaseHelper(mContext, currDBName, dbFullPath,
						shouldCopyDBToSDCard, DBVersion);
			}
		}
		
		try {
			// initializeDataBase runs before the writable handle is requested; a failure in either
			// leaves myDb as it was.
			myDbHelper.initializeDataBase();
			myDb = myDbHelper.getWritableDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void closeDB() {
		if (myDb != null && myDb.isOpen()) {
			myDb.close();
		}
	}

	public void openDbIfClosed() {
		try {
			// Errors while reopening are swallowed, so myDb may still be null or closed
			// afterwards, and the caller's next database call fails instead.
			if (myDb == null)
				myDb = myDbHelper.openDataBase();
			if (!myDb.isOpen()) {
				myDb = myDbHelper.openDataBase();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Call this method to execute statements like insert, delete etc..
	 */
	public boolean executeDBManagement(String query) {
		boolean result = true;
		try {
			openDbIfClosed();
			if (myDb == null)
				myDb = myDbHelper.getWritableDatabase();
			myDb.execSQL(query);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			Utils.Logv("sapna_ff05_test", "sapna_ff05_test "+e.getMessage());
		}
		return result;

	}

	/**
	 * Call it to execute statements like select query
	 */
	@SuppressLint("NewApi")
	public Cursor executeQuery(String query) {
		// The caller owns the returned cursor and must close it; null means the query failed.
		Cursor cResult = null;
		
		this.openDbIfClosed();
		try {
			cResult = myDb.rawQuery(query, null);
		} catch (Exception e) {
			
			Utils.Logv("sapna", "Alarm_receivercatch"+e);
			e.printStackTrace();
		} finally {
			Utils.Logv("sapna", "Alarm_receiverfinally");
			SQLiteDatabase.releaseMemory();
		}
		return cResult;
	}

	public SQLiteDatabase getDatabaseObject() {
		return myDb;
	}
	
	public Cursor getAllEntries(String tableName, String[] columns) {
		openDbIfClosed();
		Cursor c = myDb.query(tableName, columns, null, null, null, null, null);
		return c;
	}
	
	public long insert(String table, String nullColumnHack,ContentValues values) {
    	// Returns the new row id, or -1 when a constraint is violated (for example a duplicate
    	// unique key) or an IllegalStateException is thrown; other exceptions reach the caller.
    	long retvalue = -1;
    	try {
    		openDbIfClosed();
    		retvalue = myDb.insertOrThrow(table, nullColumnHack, values);
    	} catch (SQLiteConstraintException e) {
    	}
    	catch (IllegalStateException e) {
    	}
    	return retvalue;
    }
	
	public boolean delete(String tableName, String whereClause) {
		openDbIfClosed();
		// Returns true only if at least one row matched; a null whereClause deletes every row.
		return myDb.delete(tableName, whereClause, null) > 0;
	}
	
	public boolean update(String tableName, ContentValues values, String whereClause) {
		openDbIfClosed();
		return myDb.update(tableName, values, whereClause, null) > 0;
	}

}
