package net.dravafen.papertrell.baselibrary;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

public class DatabaseHelper extends SQLiteOpenHelper
{

	private final Context myContext;

	private String DB_PATH;

	private boolean createDatabase = false;
	private String CURR_DB_NAME;
	private int CURR_DB_VERSION;

	public static final String PAPERTRELL_EXTRAS_DB_NAME = "PapertrellExtras.sqlite";
	public static final String PAPERTRELL_DB_NAME = "PapyrusDB.jpg";
	public static final String SAS_DB_NAME = "sasdb.jpg";
	public static final int PAPERTRELL_EXTRA_DB_VERSION = 4;
	public static final int PAPERTRELL_DB_VERSION = 13;
	public static final int SAS_DB_VERSION = 4;

	private SQLiteDatabase myDataBase;
	private boolean shouldCopyDBToSDCard = true;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context, int version)
	{
		// The helper is registered under PAPERTRELL_DB_NAME, while the file path comes from
		// getDatabasePath, so both refer to the app's default database folder.
		super(context, PAPERTRELL_DB_NAME, null, version);
		this.myContext = context;
		// shouldCopyDBToSDCard is true for the default main database.
		init(PAPERTRELL_DB_NAME, version, this.myContext.getDatabasePath(PAPERTRELL_DB_NAME).getAbsolutePath(), true);
	}

	public DatabaseHelper(Context context, String dbName, String dbPath, boolean shouldCopyDBToSDCard,
			int dbVersion)
	{
		super(context, dbName, null, dbVersion);
		this.myContext = context;
		init(dbName, dbVersion, dbPath, shouldCopyDBToSDCard);
	}

	private void init(String dbName, int dbVersion, String dbPath, boolean shouldCopyDBToSDCard)
	{

		Utils.Logd("databasehelper", "db details" + " dbname:" + dbName + " :dbVersion:" + dbVersion
				+ " :dbFullPath: " + dbPath + " :shouldCopyDBToSDCard:"+shouldCopyDBToSDCard);
		this.CURR_DB_NAME = dbName;
		this.shouldCopyDBToSDCard=shouldCopyDBToSDCard;
		this.DB_PATH = dbPath;
		this.CURR_DB_VERSION = dbVersion;

	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 */
	public void initializeDataBase() throws IOException
	{

		boolean dbexist = checkdatabase();
		if (dbexist)
		{
			Utils.Logv("DB-changes", "Database exists");
			System.out.println("Database exists");
		}
		else
		{
			System.out.println("Database doesn't exist");
			copyDataBase();
		}

	}

	/**
	 * Opens the database.
	 * 
	 * @return the database
	 * @throws SQLException
	 */
	public SQLiteDatabase openDataBase() throws SQLException
	{
		// Any handle from a previous open is closed first, so repeated calls never hold two open
		// connections to the same file.
		if (myDataBase != null)
		{
			if (myDataBase.isOpen() == true)
				myDataBase.close();
			myDataBase = null;
		}
		String myPath = DB_PATH;
		File myFile=new File(myPath);
		// openOrCreateDatabase works directly on DB_PATH rather than going through
		// getWritableDatabase, so onCreate/onUpgrade run only when the SQLiteOpenHelper path is
		// used elsewhere.
		myDataBase = SQLiteDatabase.openOrCreateDatabase(myFile, null);
		return myDataBase;
	}

	/**
	 * Check if the database exists in the data repository. This method does not
	 * create any database. It only checks the given database location whether
	 * the database exists or not.
	 * 
	 * @return true for the Database's availability, else false
	 */
	private boolean checkdatabase()
	{

		SQLiteDatabase checkdb = null;

		try
		{
			String myPath = DB_PATH;
			// OPEN_READWRITE without CREATE throws when the file is missing or cannot be opened,
			// which leaves checkdb null and reports "not found".
			checkdb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		}
		catch (Exception e)
		{
			// Means existing DB is not found, so the caller method will
			// recreate the DB by copy mechanism of location provided.
			e.printStackTrace();

		}
		// The probe handle is closed at once; only whether the open succeeded is kept, as the
		// result.
		if (checkdb != null)
		{
			checkdb.close();
		}
		// The backup runs on every existence check, whether or not the database opened.
		exportDatabse("");
		if (checkdb != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Routines to be used for database backup
	 * 
	 * @param databaseName
	 */
	public void exportDatabse(String databaseName)
	{
		try
		{
			File sd = Environment.getExternalStorageDirectory();
			Environment.getDataDirectory();
			FileChannel src;
			FileChannel dst;
			if (sd.canWrite())
			{
				Utils.Logv("Subscription_check", "Subscription_check_exportDatabse");

				String backupDBPath = "backupname.db";
				// The source is always the PapyrusDB.jpg path, whatever database this helper was
				// built for.
				File currentDB = new File(myContext.getDatabasePath("PapyrusDB.jpg").toString());
				File backupDB = new File(sd, backupDBPath);
				// The copy only runs when that source file does not exist.
				if (!currentDB.exists())
				{
				src = new FileInputStream(currentDB).getChannel();
				dst = new FileOutputStream(backupDB).getChannel();
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Utility method to save the database to SD Card
	 * 
	 * @param context
	 */
	public static void exportDbToPath(Context context)
	{
		try
		{
			FileChannel src;
			FileChannel dst;

			String backupDBPath = FileUtils.getSDCardPathWithoutChecksumOf("PapyrusDb_backup.db");

			File backupDB = new File(backupDBPath);
			File currentDB = new File(context.getDatabasePath("PapyrusDB.jpg").toString());
			
			// The backup is written only when the live database file exists; failures are logged
			// and not thrown.
			if (currentDB.exists())
			{
			src = new FileInputStream(currentDB).getChannel();
			dst = new FileOutputStream(backupDB).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring byte stream.
	 */
	private void copyDataBase() throws IOException
	{

		// Open your local database as the input stream
		InputStream myInput = myContext.getAssets().open(CURR_DB_NAME);
		String outFileName = DB_PATH;
		// checking to ensure parent dir exists ..,
		File parentDir = new File(outFileName);
		File parentDirectr = new File(parentDir.getParent());
		// The parent folder is created when missing, because FileOutputStream cannot create
		// directories and would fail.
		if (!parentDirectr.exists())
		{
			System.out.println("Path is created " + parentDirectr.mkdirs());

		}

		// Open the empty database as the output stream
		File file = new File(outFileName);
		// Opening the FileOutputStream truncates any existing file, so a partial or corrupt
		// database at DB_PATH is fully replaced.
		file.createNewFile();

		FileOutputStream myOutput = new FileOutputStream(file);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024 * 1024];
		int length;
		// read returns -1 only at end of stream; each chunk writes just the length bytes read, so
		// the last short chunk adds no stray data.
		while ((length = myInput.read(buffer)) != -1)
		{
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.close();
		myInput.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
			// Only sets a flag; the tables come from the copied asset, not from SQL run here.
			createDatabase = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Utils.Logd("dbUpdate", "dbUpdate" + " : oldversion : " + oldVersion + " :new version : " + newVersion);
		int i;
		Utils.Logv("DB Version", "oldVersion-->" + oldVersion);
		Utils.Logv("DB Version", "newVersion-->" + newVersion);
		// Only upgrades to the main catalogue database change the schema; a downgrade or the
		// extras database leaves the file untouched here.
		if (newVersion > oldVersion)
		{
			if (CURR_DB_NAME.equalsIgnoreCase(PAPERTRELL_DB_NAME))
			{
				// The loop starts at oldVersion, not oldVersion + 1, so the step for the installed
				// version is re-run; each step sits in its own try/catch so a "duplicate column"
				// or "table exists" error from re-running is logged and skipped.
				for (i = oldVersion; i <= newVersion; i++)
				{
					Utils.Logv("DBUPGRADE", "oldVersion : " + oldVersion + " newVersion : " + newVersion + " i : " + i);
					if (i == 3)
					{
						/*
						 * New column 'BookOrder' introduced to "Books" table for
						 * ordering Books displayed in the Shelf
						 */
						try
						{
							String ALTER_TBL = "ALTER TABLE 'Books' ADD COLUMN 'BookOrder' INTEGER NOT NULL  DEFAULT 0";

							Utils.Logv("DBUPGRADE", "Query  --> " + ALTER_TBL);
							db.execSQL(ALTER_TBL);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
					}
					if (i == 5)
					{
						/* storing flurry api key */
						try
						{
							String ALTER_FLURRY_ID = "ALTER TABLE 'Books' ADD COLUMN 'FlurryAPIKey' TEXT";

							Utils.Logv("DBUPGRADE", "Query  --> " + ALTER_FLURRY_ID);
							db.execSQL(ALTER_FLURRY_ID);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
						try
						{
							/*
							 * New Table 'BookShelf' introduced for storing Book
							 * Download checksum
							 */
							String ADD_TABLE_BOOKSHELF = "CREATE TABLE 'BookShelf' ('BookShelfId' TEXT PRIMARY KEY  NOT NULL  DEFAULT (null) ,'DownloadedChecksum' TEXT DEFAULT (null) ,'AccessToken' TEXT)";

							Utils.Logv("DBUPGRADE", "Query  --> " + ADD_TABLE_BOOKSHELF);
							db.execSQL(ADD_TABLE_BOOKSHELF);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
					}
					if (i == 6)
					{
						/*
						 * New Table 'PurchasedBooks' introduced for storing
						 * Purchased Title details locally
						 */
						try
						{
							String ADD_TABLE_PURCHASED_BOOKS = "CREATE TABLE 'PurchasedBooks' ('TitleId' TEXT, 'StoreResponse' TEXT, 'AccessToken' TEXT, 'PurchaseStatus' NUMERIC)";

							Utils.Logv("DBUPGRADE", "Query  --> " + ADD_TABLE_PURCHASED_BOOKS);
							db.execSQL(ADD_TABLE_PURCHASED_BOOKS);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
						/* New Column Titleprice added into Book table */
						try
						{
							String ALTER_TITLE_PRICE = "ALTER TABLE 'Books' ADD COLUMN 'TitlePrice' TEXT NOT NULL  DEFAULT 0";

							Utils.Logv("DBUPGRADE", "Query  --> " + ALTER_TITLE_PRICE);
							db.execSQL(ALTER_TITLE_PRICE);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
						try
						{
							/*
							 * New Column TitlePurchaseStatus added into Book
							 * table
							 */
							String ALTER_TITLE_PURCHASE_STATE = "ALTER TABLE 'Books' ADD COLUMN 'TitlePurchaseStatus' NUMERIC NOT NULL  DEFAULT 0";

							Utils.Logv("DBUPGRADE", "Query  --> " + ALTER_TITLE_PURCHASE_STATE);
							db.execSQL(ALTER_TITLE_PURCHASE_STATE);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}

					}
					if (i == 7)
					{
						/* New Column Size added into Book table */
						try
						{
							String ALTER_BOOK_SIZE = "ALTER TABLE 'Books' ADD COLUMN 'Size' TEXT NOT NULL DEFAULT 0";
							
							Utils.Logv("DBUPGRADE", "Query  --> " + ALTER_BOOK_SIZE);
							db.execSQL(ALTER_BOOK_SIZE);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
					}
					if (i == 10)
					{
						try
						{
							Utils.Logv("tester_dbHelper","tester_dbHelper_i=10");
							String ALTER_ZIP_STATUS = "ALTER TABLE 'Books' ADD COLUMN 'ZipStatus' NUMERIC NULL DEFAULT -1 ";
							db.execSQL(ALTER_ZIP_STATUS);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
					}
					if(i==11)
					{
						// The three subscription columns share one try block, so if the first
						// ALTER fails, the remaining two are not attempted for this upgrade.
						try
						{
							Utils.Logv("tester_dbHelper","tester_dbHelper_i=11");
							Utils.Logv("Subscription_check","Subscription_check_Databse_Helper");
							String ALTER_SUBSCRIPTION_STATUS="ALTER TABLE 'BookShelf' ADD COLUMN 'SubscriptionStatus' NUMERIC NULL DEFAULT -1";
							db.execSQL(ALTER_SUBSCRIPTION_STATUS);
							String ALTER_SUBSCRIPTION_EXPIRY="ALTER TABLE 'BookShelf' ADD COLUMN 'SubscriptionExpiryDate' DATETIME NULL DEFAULT -1";
							db.execSQL(ALTER_SUBSCRIPTION_EXPIRY);
							String ALTER_SUBSCRIPTION_START_DATE="ALTER TABLE 'BookShelf' ADD COLUMN 'SubscriptionStartDate' DATETIME NULL DEFAULT -1";
							db.execSQL(ALTER_SUBSCRIPTION_START_DATE);
						}
						catch(Exception e)
						{
							Utils.Logv("DBUPGRADE", "Error --> " + e.toString());
						}
					}
					if (i == 12) {
						try {
							String ALTER_TITLE_TYPE = "ALTER TABLE 'Books' ADD COLUMN 'TitleType' NUMERIC NULL DEFAULT 1";
							db.execSQL(ALTER_TITLE_TYPE);
						} catch (Exception e) {

						}
					}
				}
			}
			else if (CURR_DB_NAME.equalsIgnoreCase(PAPERTRELL_EXTRAS_DB_NAME))
			{
			}
		}

	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{

		super.onOpen(db);
	}

	@Override
	public synchronized void close()
	{
		// The handle from openDataBase is separate from the helper's own connection, so both are
		// closed.
		if(myDataBase!=null)
			this.myDataBase.close();
		super.close();
	}

}
