/*
 * Loads titles from LibraryDB on a background thread and passes them to a BooksDbResponse
 * callback. A book type of 1 loads sample titles in download-date order, 0 loads the other titles
 * in BookOrder order, and any other value gives an empty list. Each Books row becomes a
 * TitleObject with a URL-decoded name and a sample flag. The inner task reads the outer book_type
 * and fills the outer lists, so one outer instance serves one load at a time.
 */
package net.dravafen.papertrell.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.bookshelfparser.TitleObject;

public class GetBooksFromDB {
    /**
     * 1 selects sample titles and 0 selects full titles; GetBooksFromDBAsync ignores every other
     * value.
     */
    private int book_type = 0;

    private Context mContext;
    private int titleCount = 0;
    /**
     * Both lists are replaced with new lists on every load, so callers never see rows from an
     * earlier run.
     */
    private ArrayList<TitleObject> arrAllTitles = new ArrayList<>();
    private ArrayList<TitleObject> arrAllSampleTitles = new ArrayList<>();
    private DBProcessor dbProcessor = null;

    public GetBooksFromDB(Context mContext, int bookType, int count) {
        this.mContext = mContext;
        this.book_type = bookType;
        this.titleCount = count;
    }

    private void initDB() {
        this.dbProcessor = new DBProcessor(mContext, 0);
    }

    @SuppressLint("NewApi")
    private void getSampleBooksFromDB(HashMap<String, String> issampleExist)
            throws UnsupportedEncodingException {
        arrAllSampleTitles.clear();
        // Sample rows whose zip status is 1, oldest download first.
        List<Books> books = LibraryDB.getLibraryDB(mContext).getBooksDao()
                .getBooksSampleZipStatus(1,
                        "DownloadedDateTime ASC", Integer.MAX_VALUE, 0);
        if (books != null) {
            arrAllSampleTitles = new ArrayList<>(getTitleObjects(books, issampleExist));
        }
    }

    @SuppressLint("NewApi")
    private void getBooksFromDB(HashMap<String, String> issampleExist)
            throws UnsupportedEncodingException {
        // The query for rows not matching zip status 1, going by the DAO method, ordered by
        // BookOrder.
        List<Books> books = LibraryDB.getLibraryDB(mContext).getBooksDao()
                .getWhereZipNotEquals(1, "BookOrder");
        if (books != null) {
            arrAllTitles = new ArrayList<>(getTitleObjects(books, issampleExist));
        }
    }

    /**
     * Converts the rows one by one in query order; an empty list gives an empty result.
     */
    private ArrayList<TitleObject> getTitleObjects(List<Books> listBooks,
            HashMap<String, String> isSampleExist) {
        ArrayList<TitleObject> arrAllTitlesDB = new ArrayList<>();
        for (Books book : listBooks) {
            int rowid = book.getPk();
            String Id = book.getBookID();
            String name = book.getBookName();
            try {
                // Undoes URL encoding of the stored name, so "A%20Tale" and "A+Tale" both become
                // "A Tale".
                name = java.net.URLDecoder.decode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String imgurl = book.getImgUrl();
            String cdnUrl = book.getCdnUrl();
            String zipurl = book.getZipUrl();
            String MD5 = book.getDownloadedChecksum();
            String imageCheckSum = book.getBookImageCheckSum();
            int downloadstatus = book.getDownloadStatus();
            String titlePrice = book.getTitlePrice();
            int ZipStatus = book.getZipStatus();
            int titlePurchaseState = book.getTitlePurchaseStatus();
            int TitleType = book.getTitleType();
            // The map passed in by GetBooksFromDBAsync is never filled, so this lookup gives null
            // and the flag comes only from the rule below.
            String isSampletitleExist = isSampleExist.get(book.getBookID());
            // A row with ZipStatus 1 and DownloadStatus 2 counts as having a sample; every other
            // row keeps a null flag.
            if (isSampletitleExist == null && ZipStatus == 1
                    && downloadstatus == 2) {

                isSampletitleExist = "true";
            }
            TitleObject title = new TitleObject(rowid, Id, name, imgurl, null, MD5, imageCheckSum,
                    null, zipurl, downloadstatus, titlePrice, titlePurchaseState,
                    isSampletitleExist, cdnUrl);
            title.setTitleType(TitleType);
            title.setZipStatus(ZipStatus);
            title.setOrder(book.getBookOrder());
            // This global is overwritten on every row, so after the loop it holds the last row's
            // checksum.
            PapyrusConst.CURRENT_BOOK_CHECKSUM = MD5;
            arrAllTitlesDB.add(title);

        }
        return arrAllTitlesDB;

    }

    /**
     * The do-while reads before moving, so the cursor must already sit on a valid row; this path
     * passes an empty cdnUrl and sets no order.
     */
    private ArrayList<TitleObject> parseDbCursor(Cursor c, HashMap<String, String> issampleExist) {
        ArrayList<TitleObject> arrAllTitlesDB = new ArrayList<>();
        do {
            int rowid = c.getInt(c.getColumnIndex("pk"));
            String Id = c.getString(c.getColumnIndex("BookID"));
            String name = c.getString(c.getColumnIndex("BookName"));
            try {
                name = java.net.URLDecoder.decode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String imgurl = c.getString(c.getColumnIndex("ImgUrl"));
            String zipurl = c.getString(c.getColumnIndex("ZipUrl"));
            String MD5 = c.getString(c.getColumnIndex("DownloadedChecksum"));
            String imageCheckSum = c.getString(c.getColumnIndex("BookImageCheckSum"));
            int downloadstatus = c.getInt(c.getColumnIndex("DownloadStatus"));
            String titlePrice = c.getString(c.getColumnIndex("TitlePrice"));
            int titlePurchaseState = c.getInt(c.getColumnIndex("TitlePurchaseStatus"));
            int ZipStatus = c.getInt(c.getColumnIndex("ZipStatus"));
            String isSampletitleExist = issampleExist.get(Id);
            if (isSampletitleExist == null && ZipStatus == 1
                    && downloadstatus == 2) {

                isSampletitleExist = "true";
            }
            int TitleType = c.getInt(c.getColumnIndex("TitleType"));
            TitleObject title = new TitleObject(rowid, Id, name, imgurl, null, MD5, imageCheckSum,
                    null, zipurl, downloadstatus, titlePrice, titlePurchaseState,
                    isSampletitleExist, "");
            title.setTitleType(TitleType);
            title.setZipStatus(ZipStatus);
            PapyrusConst.CURRENT_BOOK_CHECKSUM = MD5;
            arrAllTitlesDB.add(title);
        } while (c.moveToNext());
        return arrAllTitlesDB;

    }

    public interface BooksDbResponse {
        void processFinish(ArrayList<TitleObject> title);
    }

    /**
     * Non-static, so it reads book_type and calls the outer loaders on the outer instance.
     */
    public class GetBooksFromDBAsync extends AsyncTask<Void, String, Void> {
        /**
         * Must be non-null, because onPostExecute calls it without a check.
         */
        public BooksDbResponse delegate = null;
        public ArrayList<TitleObject> arrTitles = new ArrayList<TitleObject>();
        private HashMap<String, String> issampleExist = new HashMap<String, String>();

        public GetBooksFromDBAsync(BooksDbResponse delegate) {
            this.delegate = delegate;
        }

        @Override
        protected Void doInBackground(Void... params) {
            arrTitles.clear();
            arrTitles = new ArrayList<TitleObject>();
            if (book_type == 1) {// if sample titles

                try {
                    getSampleBooksFromDB(issampleExist);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                arrTitles.addAll(arrAllSampleTitles);// add sample
            } else if (book_type == 0) {
                try {
                    getBooksFromDB(issampleExist);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                arrTitles.addAll(arrAllTitles);// add actual titles
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread and hands over the list filled in doInBackground.
            delegate.processFinish(arrTitles);
        }

    }

}
