/*
 * Opens a book by its id. Standalone builds launch a separately installed per-book package or open
 * its store page. Other builds look the book up in LibraryDB on a background task, then either
 * open the downloaded copy or show the title description page through CustomWebClient. Opening the
 * downloaded copy sets shared PapyrusConst fields (current id, name, checksum, epub flag) that
 * PapyrusBaseLibraryActivity reads when it builds the XML document and starts the home component.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.xpath.XPathExpressionException;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;

public class NavigateToBook {
    private static final String PREFIXPACKAGENAME = "net.dravafen.papertrell.book";
    private Context mContext;
    private String packageName;
    private String Url;
    private String bookID;
    private String instanceID;
    private int downldStatus;
    /**
     * Set only when the per-book package is not installed.
     */
    private Intent goToMarket = null;
    private HashMap<String, Object> extras;

    public NavigateToBook(Context mContext, String bookID, String Url) {
        this.mContext = mContext;
        this.bookID = bookID;
        this.Url = Url;
        // The installable standalone package name is the prefix followed directly by the id, for
        // example "net.dravafen.papertrell.book" + "123" gives "...book123".
        packageName = PREFIXPACKAGENAME + this.bookID;
        if (extras == null) {
            this.extras = new HashMap<>();
        }
    }

    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = mContext.getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Returns true as soon as the id is non-empty, before the background lookup finishes, so the
     * result means the request was sent, not that the book exists. The converted id is used for
     * the lookup and the URL rewrite, but packageName was built in the constructor from the id as
     * first given.
     */
    public boolean goToBook() {
        boolean found = false;
        if (bookID != null && !bookID.equals("")) {
            bookID = Utils.getBookIDWithISBN(bookID);
            bookID = Utils.getISBNBookId(bookID);
            if (PapyrusConst.IS_STANDALONE_APP) {
                processStandAlone();
            } else {

                // The database read runs in doInBackground. onPostExecute runs on the main thread,
                // where the activities are started.
                new AsyncTask<Void, Void, Books>() {
                    String appName;
                    @Override
                    protected void onPostExecute(Books book) {
                        super.onPostExecute(book);
                        if (book != null) {
                            downldStatus = book.getDownloadStatus();
                            appName = book.getBookName();
                            // Only status 2 opens the book locally. Any other status, or a missing
                            // record, falls back to the title description page.
                            if (downldStatus == 2) {
                                processHolderApp(appName);
                            } else {
                                CustomWebClient.getInstance()
                                        .setContext(mContext)
                                        .gotoTitleDescription(bookID,
                                                "titledescription",Url);
                            }
                        } else {
                            CustomWebClient.getInstance()
                                    .setContext(mContext)
                                    .gotoTitleDescription(bookID,
                                            "titledescription",Url);
                        }

                    }

                    @Override
                    protected Books doInBackground(Void... voids) {
                        Books book = LibraryDB.getLibraryDB(mContext).getBooksDao().getBookById(bookID);
                        return book;
                    }
                }.execute();
            }

            found = true;
        }
        return found;
    }

    /**
     * The order matters: getDownloadedBooksZipStatus sets CURRENT_BOOK_CHECKSUM, which then goes
     * into the XML path. A zip status of "1" selects sampleapp.xml and anything else selects
     * app.xml; for example, id "123" with checksum "abc" gives base/123/abc/app.xml.
     */
    private void processHolderApp(String appName) {
        PapyrusConst.CURRENT_BOOK_ID = bookID;
        // The book name is stored URL-decoded, while APP_NAME keeps the raw value.
        PapyrusConst.CURRENT_BOOK_NAME = Uri.decode(appName);
        PapyrusConst.APP_NAME = appName;
        ArrayList<HashMap<String, String>> homeComponentProperties = null;
        String Zipstatus = getDownloadedBooksZipStatus(mContext, bookID);
        PapyrusBaseLibraryActivity.createBaseDirectory(mContext);
        if (Zipstatus.equals("1")) {
            PapyrusBaseLibraryActivity.CreateXMLDoc(PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator
                    + bookID + File.separator + PapyrusConst.CURRENT_BOOK_CHECKSUM + "/sampleapp.xml");
        } else {
            PapyrusBaseLibraryActivity.CreateXMLDoc(PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator
                    + bookID + File.separator + PapyrusConst.CURRENT_BOOK_CHECKSUM + "/app.xml");
        }
        PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM = PapyrusConst.CURRENT_BOOK_CHECKSUM;
        try {
            homeComponentProperties = PapyrusBaseLibraryActivity.getHomeComponentProperties(mContext);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        try {
            String mainComponent = PapyrusBaseLibraryActivity.getStartingComponent(mContext);

            // A starting component of "FF05", in any letter case, marks the book as EPUB; anything
            // else clears the flag.
            if (mainComponent != null && !mainComponent.equals("") && mainComponent.equalsIgnoreCase("FF05")) {
                PapyrusConst.IS_EPUB_BOOK = true;
            } else {
                PapyrusConst.IS_EPUB_BOOK = false;
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }


        if (Zipstatus.equals("1")) {
            PapyrusBaseLibraryActivity.CreateXMLDoc(PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator
                    + bookID + File.separator + PapyrusConst.CURRENT_BOOK_CHECKSUM + "/sampleapp.xml");
        } else {
            PapyrusBaseLibraryActivity.CreateXMLDoc(PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator
                    + bookID + File.separator + PapyrusConst.CURRENT_BOOK_CHECKSUM + "/app.xml");
        }
        PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM = PapyrusConst.CURRENT_BOOK_CHECKSUM;

        try {
            homeComponentProperties = PapyrusBaseLibraryActivity.getHomeComponentProperties(mContext);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        // homeComponentProperties is still null here if both XPath reads failed.
        PapyrusBaseLibraryActivity.startHomeComponent(mContext, homeComponentProperties);

    }

    /**
     * Returns "" when no record is found or the lookup throws. It sets CURRENT_BOOK_CHECKSUM only
     * when the book exists; otherwise the earlier checksum stays in place.
     */
    public static String getDownloadedBooksZipStatus(Context mContext, String stdisbn) {
        String arrResult = new String();
        try {
            Books book = LibraryDB.getLibraryDB(mContext).getBooksDao().getBookById(stdisbn);
            if (book != null) {
                arrResult = String.valueOf(book.getZipStatus());
                PapyrusConst.CURRENT_BOOK_CHECKSUM = book.getDownloadedChecksum();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrResult;
    }


    /**
     * Always returns true. When installed, the URL's "navigatetobook/<id>" part becomes
     * "navigatetocomponent" and is passed as the "appNavigationExtraDataKey" extra. Otherwise it
     * opens the store page, and a failure to start that intent is only logged.
     */
    private boolean processStandAlone() {
        boolean installed = appInstalledOrNot(packageName);
        if (installed) {
            Intent LaunchIntent = mContext.getPackageManager().getLaunchIntentForPackage(this.packageName);
            Url = Url.replace("navigatetobook/" + bookID, "navigatetocomponent");
            LaunchIntent.putExtra("appNavigationExtraDataKey", Url);
            mContext.startActivity(LaunchIntent);

        } else {
            try {
                goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.packageName));
                mContext.startActivity(goToMarket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }


}
