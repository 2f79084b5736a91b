/*
 * Runs book downloads as a started service. Each start intent carries a title, an action type and
 * a ResultReceiver, and the request either starts at once or waits in a queue behind the running
 * download. Running tasks sit in a static map keyed by title ID and waiting requests in a static
 * FIFO queue; the static helpers that other screens call to cancel, query or clear downloads read
 * both. A DownloadFileListener for each request stores the status in shared preferences and the
 * Books table, reports back through the receiver, and refreshes book views on the main thread.
 * When a download ends, the listener unzips and post-processes the book on success or restores the
 * earlier status on failure, then starts the next queued request, and the service stops itself
 * once the queue and the map are both empty.
 */
package net.dravafen.papertrell.util;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.xml.xpath.XPathExpressionException;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.bookshelf.AppClickListener;
import net.dravafen.papertrell.bookshelf.BookView;
import net.dravafen.papertrell.bookshelf.CustomBookShelfUtils;
import net.dravafen.papertrell.bookshelf.LibraryAdapter;
import net.dravafen.papertrell.bookshelf.SearchAdapter;
import net.dravafen.papertrell.bookshelf.StoreListView;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.apache.commons.codec.binary.Hex;

public class DownloadService extends Service {
    private static final String TAG = "download service";
    /**
     * Set in onCreate and used by the static helpers and the listeners, so cancelAllDownloads and
     * the database calls rely on the service having been created at least once.
     */
    private static Context mContext;
    /**
     * onStartCommand queues a request once the running map holds this many entries. The completion
     * paths start the next queued request without checking this limit.
     */
    private static final int MAX_DOWNLOADS = 1;
    public static final String EXTRA_RESULT_RECEIVER = "resultReceiver";
    public static final String EXTRA_TITLE_OBJECT = "titleObject";
    public static final String EXTRA_DOWNLOAD_PROGRESS = "downloadProgress";
    public static final String EXTRA_DOWNLOAD_STATUS = "downloadStatus";
    public static final String EXTRA_IS_DOWNLOAD_SUCCESS = "downloadSuccess";
    /**
     * Result codes sent through the ResultReceiver. UPDATE_PROGRESS carries
     * EXTRA_DOWNLOAD_PROGRESS, UPDATE_UI carries EXTRA_DOWNLOAD_STATUS, and DOWNLOAD_COMPLETE
     * carries both the status and EXTRA_IS_DOWNLOAD_SUCCESS.
     */
    public static final int RESULT_UPDATE_PROGRESS = 194;
    public static final int RESULT_UPDATE_UI = 198;
    public static final int RESULT_DOWNLOAD_COMPLETE = 190;
    public static final String EXTRA_ACTION_TYPE = "actionType";
    public static final String EXTRA_TITLE_PRE_DOWNLOAD_STATUS = "titlePreDownloadStatus";
    /**
     * With ACTION_TYPE_INSTALL the completion handler copies the zip from the app assets and
     * unzips it, whatever result the download task reports.
     */
    public static final int ACTION_TYPE_DOWNLOAD = 100, ACTION_TYPE_INSTALL = 101;
    /**
     * Keyed by title ID. startDownload adds an entry, and unzipfile or the failure path removes
     * it. The map is static, so every service instance and the static helpers share it.
     */
    private static HashMap<String, DownloadFileAsync> mapDownloadingBooks = new HashMap<>();
    /**
     * A list of title IDs that only the static add, remove and get methods below maintain; it
     * never holds duplicates.
     */
    private static ArrayList<String> removeBooks = new ArrayList<>();
    /**
     * FIFO of waiting requests. The failure path and onUnZipComplete each take the head and pass
     * it to startDownload.
     */
    private static Queue<PendingRequests> pendingDownloads = new LinkedList<>();
    private Handler handler;
    private SharedPreferences papyrusPrefs;
    private DBProcessor dbProcessor;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which runs on the main thread, so runnables posted through
        // runOnUiThread run there; runOnUiThread must not be called before onCreate.
        handler = new Handler();
        // Holds the per-title download status and pre-download status keys written by the
        // listener.
        papyrusPrefs = getSharedPreferences(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES, MODE_PRIVATE);
        Utils.Logd(TAG, "download service on service create");
        mContext = getApplicationContext();
    }

    private void initDB(Context context) {
        dbProcessor = new DBProcessor(context, MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts a sticky service, and then nothing is
        // started.
        if (intent != null) {
            final TitleObject titleObject = (TitleObject) intent.getSerializableExtra(EXTRA_TITLE_OBJECT);
            final int actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, ACTION_TYPE_DOWNLOAD);
            boolean sample = intent.getBooleanExtra("sampleExist", false);
            Utils.Logd("Check", " action type ONSTARTCOMMAND 1 -- >");
            int downloadStatusBeforeDownload = 0;
            // A title whose download is already running is ignored. This check looks only at the
            // running map, not at the queue.
            if (mapDownloadingBooks.containsKey(titleObject.getTitleID()))
                return super.onStartCommand(intent, flags, startId);
            else {
                // The fallback pre-download status is 4 when the title's status is 5 and 0
                // otherwise, the same defaults getStatusBeforeDownload uses.
                if (titleObject.getDownloadStatus( ) == 5) {
                    downloadStatusBeforeDownload = intent.getIntExtra(EXTRA_TITLE_PRE_DOWNLOAD_STATUS, 4);
                } else {
                    downloadStatusBeforeDownload = intent.getIntExtra(EXTRA_TITLE_PRE_DOWNLOAD_STATUS, 0);
                }
            }
            ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
            Utils.Logd("ABCD", " action type ONSTARTCOMMAND 2 -- >" + sample);
            final PendingRequests pendingReq = new PendingRequests(titleObject, downloadStatusBeforeDownload, resultReceiver, actionType, sample);
            Utils.Logd("ABCD", " action type ONSTARTCOMMAND 2 -- >" + pendingReq.isSampleClicked);
            // Queue branch. Building the listener here already runs its constructor, which stores
            // the pre-download status and writes the Books row. The listener itself is used only
            // to refresh the views.
            if (mapDownloadingBooks.size() >= MAX_DOWNLOADS) {
                Utils.Logd(TAG, "download service putting into queue: total size:" + pendingDownloads.size());
                pendingDownloads.add(pendingReq);
                final DownloadFileListener downloadListener = new DownloadFileListener(pendingReq, sample);
                // Views keep showing status 5 for a title already in that state; any other title
                // is shown as status 1 while it waits.
                if (titleObject.getDownloadStatus( ) == 5) {
                    runOnUiThread(new Runnable( ) {
                        public void run() {
                            Utils.Logd("Check", " action type PapyrusConst.ACTION_FILE_CANCELDOWNLOAD -- >");
                            downloadListener.updateBooksInOtherViews(5);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable( ) {
                        public void run() {
                            Utils.Logd("Check", " action type PapyrusConst.ACTION_FILE_CANCELDOWNLOAD -- >");
                            downloadListener.updateBooksInOtherViews(1);
                        }
                    });
                }
            } else {
                startDownload(pendingReq);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    @SuppressLint("NewApi")
    public void startDownload(PendingRequests pendingReq) {
        Utils.Logd(TAG, "download service starting download: total size:" + pendingDownloads.size());
        final DownloadFileListener downloadListener = new DownloadFileListener(pendingReq, pendingReq.isSampleClicked);
        /*
         * start the download process
		 */
        Utils.Logd("Check", "Check -- 1 ");
        DownloadFileAsync filedownloadtask;
        // A sample request passes the sample checksum to the task, and a full request passes the
        // book checksum. The same flag later selects the folder that is unzipped into and rolled
        // back.
        if (pendingReq.isSampleClicked) {
            Utils.Logd("Check", "check_checksum ->" + pendingReq.isSampleClicked);
            Utils.Logd("Check", "check_checksum ->" + pendingReq.titleObject.getSampleTitleChecksum());
            Utils.Logd("Check", "Check -- 2 ");
            filedownloadtask = new DownloadFileAsync(DownloadService.this.getApplicationContext( ), "bookzip", pendingReq.titleObject.getSampleTitleChecksum( ),
                    downloadListener, pendingReq.isSampleClicked);

        } else {
            Utils.Logd("Check", "Check -- 3 ");
            filedownloadtask = new DownloadFileAsync(DownloadService.this.getApplicationContext( ), "bookzip", pendingReq.titleObject.getBookChecksum( ),
                    downloadListener, pendingReq.isSampleClicked);
            Utils.Logd("Check", "check_checksum_normal ->" + pendingReq.isSampleClicked);
            Utils.Logd("Check", "check_checksum_normal ->" + pendingReq.titleObject.getBookChecksum( ));
        }
        // The task is registered before it runs, so setCancelDownload and getDownloadStatus can
        // find it right away.
        mapDownloadingBooks.put(pendingReq.titleObject.getTitleID( ), filedownloadtask);
        // From API 11 executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run in parallel
        // rather than on the serial default executor that execute uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            filedownloadtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pendingReq.titleObject.getBookDownloadUrl( ));
        } else
            filedownloadtask.execute(pendingReq.titleObject.getBookDownloadUrl( ));
		/*
		 * update the ui
		 */
        if (pendingReq.titleObject.getDownloadStatus( ) == 5) {
            runOnUiThread(new Runnable( ) {
                public void run() {
                    downloadListener.updateBooksInOtherViews(5);
                }
            });
        } else {
            runOnUiThread(new Runnable( ) {
                public void run() {
                    downloadListener.updateBooksInOtherViews(1);
                }
            });
        }
    }

    /**
     * Delegates entirely to the activity's view model.
     */
    public static void cancelInterruptedDownloads(PapyrusBaseLibraryActivity baseLibrary) {
        Utils.Logd("DownloadService", "cancelInterruptedDownloads");
        baseLibrary.booksViewModel.cancelInterruptedDownloads( );
    }

    /**
     * Only sets the cancel flag on the running task's listener; nothing here stops the task
     * directly. A title that is only queued is not affected.
     */
    public static void setCancelDownload(String titleID) {
        Utils.Logd("Check", "Check -- 4 ");
        DownloadFileAsync downloadAsynch = mapDownloadingBooks.get(titleID);
        if (downloadAsynch != null) {
            ((DownloadFileListener) downloadAsynch.getFileDownloadListener( )).setIsDownloadCancelled(true);
        }
    }

    /**
     * Passes the activity state to the listener of every running download.
     */
    public static void setIsActivityActive(boolean isActivie) {
        for (Map.Entry<String, DownloadFileAsync> elem : mapDownloadingBooks.entrySet( )) {
            DownloadFileAsync downloadAsynch = elem.getValue( );
            ((DownloadFileListener) downloadAsynch.getFileDownloadListener( )).setIsActivityActive(isActivie);
        }
    }

    /**
     * Flags every running download as cancelled except bundled books, which BookView.isBundledBook
     * identifies through the static context.
     */
    public static void cancelAllDownloads() {
        Utils.Logd("DownloadService", "cancelAllDownloads");
        for (Map.Entry<String, DownloadFileAsync> elem : mapDownloadingBooks.entrySet( )) {
            DownloadFileAsync downloadAsynch = elem.getValue( );
            if (!BookView.isBundledBook(((DownloadFileListener) downloadAsynch.getFileDownloadListener( )).getCurrentFileObject( ), mContext)) {
                ((DownloadFileListener) downloadAsynch.getFileDownloadListener( )).setIsDownloadCancelled(true);
            }
        }
    }

    /**
     * The parameter shadows the static mContext. Removing through the iterator avoids a
     * ConcurrentModificationException, and bundled books stay queued.
     */
    public static void clearDownloadQueue(Context mContext) {
        Iterator<PendingRequests> iterator = pendingDownloads.iterator( );
        while (iterator.hasNext( )) {
            PendingRequests request = iterator.next( );
            if (!BookView.isBundledBook(request.titleObject, mContext)) {
                iterator.remove( );
            }
        }
    }

    /**
     * Scans only the queue, so a title whose download is running returns false.
     */
    public static boolean isPending(String titleID) {
        boolean isPending = false;
        for (PendingRequests request : pendingDownloads) {
            if (request.titleObject.getTitleID( ).equals(titleID)) {
                isPending = true;
                break;
            }
        }
        return isPending;
    }

    public static boolean isAnyPendingDownloads() {
        if (pendingDownloads.size( ) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the live static map, so callers see and can change the service's running state.
     */
    public static HashMap<String, DownloadFileAsync> getDownloadingFiles() {
        return mapDownloadingBooks;
    }

    public static ArrayList<String> getRemovedBooks() {
        return removeBooks;
    }

    /**
     * Adds the ID only if it is absent, so the list holds each title at most once.
     */
    public static void setRemovedBooks(String titlId) {
        if (!removeBooks.contains(titlId)) {
            removeBooks.add(titlId);
        }
    }

    public static void removeFromRemovedBooks(String titlId) {
        if (removeBooks.contains(titlId)) {
            removeBooks.remove(titlId);
        }
    }

    /**
     * Returns 0 for a title with no running task; otherwise returns the status on the listener's
     * TitleObject.
     */
    public static int getDownloadStatus(String titleID) {
        int downloadStatus = 0;
        DownloadFileAsync downloadAsynch = mapDownloadingBooks.get(titleID);
        if (downloadAsynch != null) {
            downloadStatus = ((DownloadFileListener) downloadAsynch.getFileDownloadListener( )).getDownloadStatus( );
        }
        return downloadStatus;
    }

    /**
     * Holds everything taken from a start intent, so a queued request can start later with the
     * same title, receiver and sample flag.
     */
    private class PendingRequests {
        public TitleObject titleObject;
        public int titlePreDownloadStatus;
        public ResultReceiver resultReceiver;
        public int actionType;
        public boolean isSampleClicked;

        public PendingRequests(TitleObject titleObject, int titlePreDownloadStatus, ResultReceiver resultReceiver, int actionType, boolean isSampleClicked) {
            this.titleObject = titleObject;
            this.titlePreDownloadStatus = titlePreDownloadStatus;
            this.resultReceiver = resultReceiver;
            this.actionType = actionType;
            this.isSampleClicked = isSampleClicked;
        }
    }

    /**
     * Tracks one request from start to finish. It mirrors the title's status into preferences and
     * the database, answers the task's cancel and activity queries, handles the download result,
     * and drives unzipping and the post-unzip work.
     */
    private class DownloadFileListener implements OnFileDownloadListener {
        /**
         * Set by setCancelDownload or cancelAllDownloads and returned by getIsDownloadCancelled.
         */
        private boolean isCancelled = false;
        private boolean isActivityActive = true;
        private ResultReceiver resultReceiver = null;
        private TitleObject titleObject;
        /**
         * Set in unzipfile and read again in onUnZipComplete to locate monocore.js.
         */
        String unZipLocation;
        private PendingRequests pendingReq;
        private boolean isSample = false;

        /**
         * Order matters: the pre-download status is stored first, then the Books row is inserted
         * or updated, then the current status is written to preferences and the database.
         */
        public DownloadFileListener(PendingRequests pendingReq, boolean sample) {
            titleObject = pendingReq.titleObject;
            resultReceiver = pendingReq.resultReceiver;
            this.pendingReq = pendingReq;
            setStatusBeforeDownload(pendingReq.titlePreDownloadStatus);
            isSample = sample;
            insertOrUpdate(titleObject, isSample);
            updateFileData( );
        }

        public void setIsDownloadCancelled(boolean isCancelled) {
            this.isCancelled = isCancelled;
        }

        @Override
        public TitleObject getCurrentFileObject() {
            return titleObject;
        }

        public int getDownloadStatus() {
            return titleObject.getDownloadStatus( );
        }

        @Override
        public boolean getIsDownloadCancelled() {
            return isCancelled;
        }

        /**
         * Handles a finished download in one of three ways: the install path copies from assets
         * and unzips, a successful download unzips, and a failure rolls back and starts the next
         * queued request.
         */
        @Override
        public void onFileDownload(String filePath, boolean status, boolean updateUI, boolean sample) {
            if (pendingReq.actionType == ACTION_TYPE_INSTALL) {
                Utils.Logd("Check", " action type ACTION_TYPE_INSTALL -- >");
                // The asset path is "Books/" + checksum + inbuilt ID + ".zip"; with checksum c1
                // and ID 7 this gives Books/c17.zip.
                if (sample) {
                    copyBookZip(DownloadService.this.getApplicationContext( ), titleObject, "Books" + File.separator + titleObject.getSampleTitleChecksum( ) + BookView.getInbuiltBookID(titleObject) + ".zip");
                } else {
                    copyBookZip(DownloadService.this.getApplicationContext( ), titleObject, "Books" + File.separator + titleObject.getBookChecksum( ) + BookView.getInbuiltBookID(titleObject) + ".zip");
                }
                setFileDownloadStatus(titleObject.getTitleID( ), 3);
                unzipfile(titleObject, unzipListener);
                Utils.Logd("Test", "Test_ACTION_TYPE_INSTALL");
            } else if (status) {
                Utils.Logd("Check", " action type ACTION_FILE_UNZIPPING -- >");
                setFileDownloadStatus(titleObject.getTitleID( ), 3);
                // The completion result carries the status the title holds after unzipfile
                // returns, which unzipfile sets to 3.
                unzipfile(titleObject, unzipListener);
                sendActionCompletedResult(titleObject.getDownloadStatus( ), true);
                CustomBookShelfUtils.trackBookShelfEvent(titleObject, "TitleDownload", DownloadService.mContext);
                Utils.Logd("Test", "Test_ACTION_FILE_UNZIPPING");
            } else

            {
                Utils.Logd("Check", " action type show failure message -- >");
                if (getIsActivityActive( )) {
                }
				/*
				 * update the title object
				 */
                mapDownloadingBooks.remove(titleObject.getTitleID( ));
                // Writes back the value just read, including its default, so the preference key
                // holds a value, for example 4 when the status is 5.
                setStatusBeforeDownload(getStatusBeforeDownload( ));
                sendActionCompletedResult(titleObject.getDownloadStatus( ), false);
				/*
				 * update the ui
				 */
                rollBackDownloadFailure( );
                // Keeps the queue moving after a failure; startDownload adds a new entry to the
                // running map.
                if (pendingDownloads.size( ) > 0) {
                    startDownload(pendingDownloads.remove( ));
                } else {
                    pendingDownloads.clear( );
                }
                runOnUiThread(new Runnable( ) {
                    public void run() {
                        updateBooksInOtherViews(titleObject.getDownloadStatus( ));
                    }
                });
                // The service stops only when nothing is left queued and no download is running.
                if (pendingDownloads.size( ) <= 0 && mapDownloadingBooks.isEmpty( )) {
                    stopSelf( );
                }
            }
        }

        @Override
        public void onFileDownload(String filePath, boolean status, boolean updateUI) {
        }

        @Override
        public void updateProgress(int progress) {
            sendUpdateProgressResult(progress);
        }

        /**
         * Restores the pre-download status, mirrors it to preferences and the database, tells the
         * receiver, and then resets the stored checksum.
         */
        private void rollBackDownloadFailure() {
            titleObject.setDownloadStatus(getStatusBeforeDownload( ));
            updateFileData( );
            sendUpdateUIResult(titleObject.getDownloadStatus( ));
            Utils.Logd("TRELL", "Roll Back Directory--> ");
            rollBackTitleIdDirectory( );
        }

        @SuppressLint("NewApi")
        private void rollBackTitleIdDirectory() {
            String bookappdir = null;
            String checksum;
            if (isSample) {
                checksum = titleObject.getSampleTitleChecksum( );
            } else {
                checksum = titleObject.getBookChecksum( );
            }
            bookappdir = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + titleObject.getTitleID( ) + File.separator + checksum;
            File dir = new File(bookappdir);
            if (dir.exists( )) {
                File[] list = Utils.getDirectoryList(PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + titleObject.getTitleID( ));
                if (list != null) {
                    for (File file : list) {
                        if (file.isDirectory( ) && !checksum.equalsIgnoreCase(file.getName( ))) {
                            Utils.Logd("CACHE", "file name --> " + file);
                            checksum = file.getName( );
                            break;
                        }
                    }
                } else {
                    Utils.Logd("DownloadService", "file name --> length is zero ");
                }
                Utils.Logd("CACHE", "rollback from dir --> " + checksum);
                if (isSample) {
                    titleObject.setSampleTitleChecksum(checksum);
                } else {
                    titleObject.setBookChecksum(checksum);
                }
                insertOrUpdate(titleObject, isSample);
            }
        }

        /**
         * Deletes children depth first because File.delete removes only empty folders. Returns the
         * result of deleting the path itself, which is false when it did not exist.
         */
        public boolean deleteDirectory(File path) {
            if (path.exists( )) {
                File[] fileList = path.listFiles( );
                if (fileList != null) {
                    for (File file : fileList) {
                        if (file.isDirectory( )) {
                            deleteDirectory(file);
                        } else {
                            file.delete( );
                        }
                    }
                }
            }
            return (path.delete( ));
        }

        /**
         * commit writes synchronously, so the status is on disk before the next step reads it.
         */
        public void setFileDownloadStatus(String itemid, int status) {
            SharedPreferences.Editor editor = papyrusPrefs.edit( );
            editor.putInt(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_DOWNLOAD_STATUS + "." + itemid, status);
            editor.commit( );
        }

        @Override
        public void setIsActivityActive(boolean status) {
            isActivityActive = status;
        }

        @Override
        public boolean getIsActivityActive() {
            return isActivityActive;
        }

        @Override
        public void updateFileData() {
            Utils.Logd("Downloadcheck", "Downloadcheck+getCurrentFileObject().getTitleID()" + getCurrentFileObject( ).getTitleID( ) + ":" + getCurrentFileObject( ).getDownloadStatus( ));
            setFileDownloadStatus(getCurrentFileObject( ).getTitleID( ), getCurrentFileObject( ).getDownloadStatus( ));
            LibraryDB.getLibraryDB(DownloadService.mContext).getBooksDao( )
                    .updateDownloadStatus(getCurrentFileObject( ).getDownloadStatus( ), getCurrentFileObject( ).getTitleID( ));
        }

        /**
         * Drops the title from the running map, moves it to status 3, notifies the receiver and
         * the views, computes the checksum folder, clears the folder AppClickListener.dirpath
         * names, and hands extraction to UnZip with this listener's unzipListener.
         */
        public void unzipfile(TitleObject fileobject, UnZipListener unZipListener) {
            // Once removed, a new start request that arrives during extraction begins at once
            // instead of being queued.
            mapDownloadingBooks.remove(titleObject.getTitleID( ));
            fileobject.setProgress(0);
            fileobject.setDownloadStatus(3);
            sendUpdateUIResult(3);
            runOnUiThread(new Runnable( ) {
                public void run() {
                    updateBooksInOtherViews(3);
                }
            });
            // On the install path this is the file path copyBookZip set on the title.
            String zipFile = fileobject.getZipFilePath( );
            CustomLog.writeCustomLog("unzipfile, zipFile --> " + zipFile);
            if (!isSample) {
                // Target is base/titleID/checksum/, for example base/42/c1/ for title 42 with book
                // checksum c1.
                unZipLocation = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + fileobject.getTitleID( ) + File.separator + fileobject.getBookChecksum( ) + File.separator;
            } else {
                unZipLocation = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + fileobject.getTitleID( ) + File.separator + fileobject.getSampleTitleChecksum( ) + File.separator;
            }
            CustomLog.writeCustomLog("unzipfile, unZipLocation --> " + unZipLocation);
            fileobject.setDownloadStatus(3);
            Utils.Logd("zipFile :" + zipFile + ":", "log");
            Utils.Logd("File.separator :" + File.separator + ":", "log");
            Utils.Logd("unzipLocation :" + unZipLocation + ":", "log");
            // Removes the folder named by the static AppClickListener.dirpath, not a path built
            // from this listener's title.
            deleteTitleIdDirectory( );
            UnZip unzip = new UnZip(fileobject, unZipLocation, DownloadService.this.getApplicationContext( ), true);
            unzip.setUnzipListener(unZipListener);
            unzip.unZip(isSample);
            Utils.Logd("CACHE", "Unziped Successfully--> ");

        }

        public void deleteTitleIdDirectory() {
            Utils.Logd("CACHE", "deleteTitleIdDirectory, bookappdir --> " + AppClickListener.dirpath);
            File dir = new File(AppClickListener.dirpath);
            if (dir.exists( )) {
                deleteDirectory(dir);
            }
        }

        /**
         * The three senders below depend on resultReceiver being set, since each one calls send on
         * it directly.
         */
        private void sendUpdateProgressResult(int progress) {
            Bundle resultData = new Bundle( );
            resultData.putInt(EXTRA_DOWNLOAD_PROGRESS, progress);
            resultReceiver.send(RESULT_UPDATE_PROGRESS, resultData);
        }

        private void sendUpdateUIResult(int status) {
            Bundle resultData = new Bundle( );
            resultData.putInt(EXTRA_DOWNLOAD_STATUS, status);
            resultReceiver.send(RESULT_UPDATE_UI, resultData);
        }

        private void sendActionCompletedResult(int status, boolean isSuccess) {
            Bundle resultData = new Bundle( );
            resultData.putInt(EXTRA_DOWNLOAD_STATUS, status);
            resultData.putBoolean(EXTRA_IS_DOWNLOAD_SUCCESS, isSuccess);
            resultReceiver.send(RESULT_DOWNLOAD_COMPLETE, resultData);
        }

        /**
         * Stored per title under a prefix joined to the title ID with an underscore.
         */
        public void setStatusBeforeDownload(int status) {
            SharedPreferences.Editor editor = papyrusPrefs.edit( );
            editor.putInt("papyrus.preferences.file.predownloadstatus_" + titleObject.getTitleID( ), status);
            editor.commit( );
        }

        /**
         * Defaults to 4 when the current status is 5 and to 0 otherwise, matching onStartCommand.
         */
        public int getStatusBeforeDownload() {
            int status = 0;
            if (titleObject.getDownloadStatus( ) == 5) {
                status = papyrusPrefs.getInt("papyrus.preferences.file.predownloadstatus_" + titleObject.getTitleID( ), 4);
            } else {
                status = papyrusPrefs.getInt("papyrus.preferences.file.predownloadstatus_" + titleObject.getTitleID( ), 0);
            }
            return status;
        }

        /**
         * Sets the status on every view showing this title. Store views are redrawn only while
         * StoreListView.isActive; library and search views are always redrawn. It touches views,
         * so it is posted to the main thread.
         */
        public void updateBooksInOtherViews(int status) {
            if (StoreListView.mapBookViews != null) {
                List<BookView> storeBookView = StoreListView.mapBookViews.get(titleObject.getTitleID( ));
                if (storeBookView != null) {
                    for (int i = 0; i < storeBookView.size( ); i++) {
                        storeBookView.get(i).getTitleObject( ).setDownloadStatus(status);
                        if (StoreListView.isActive) {
                            storeBookView.get(i).updateUI(status, false, true);
                        }
                    }
                }
            }
            if (LibraryAdapter.mapBookViews != null) {
                BookView libraryBookView = LibraryAdapter.mapBookViews.get(titleObject.getTitleID( ));
                if (libraryBookView != null) {
                    libraryBookView.getTitleObject( ).setDownloadStatus(status);
                    libraryBookView.updateUI(status, false, true);
                }
            }
            if (SearchAdapter.mapBookViews != null) {
                BookView searchBookView = SearchAdapter.mapBookViews.get(titleObject.getTitleID( ));
                if (searchBookView != null) {
                    searchBookView.getTitleObject( ).setDownloadStatus(status);
                    searchBookView.updateUI(status, false, true);
                }
            }
        }

        /**
         * Stores the current access token values from MBConst on the book's row.
         */
        private void updateAccessToken(String bookID) {
            LibraryDB.getLibraryDB(DownloadService.mContext).getBooksDao( )
                    .updateAccessToken(MBConst.ACCESS_TOKEN, MBConst.IS_STATS_ACCESS_TOKEN, bookID);
        }

        /**
         * Writes the title's Books row. It tries an insert first and falls back to an update by
         * BookId when a constraint exception shows the row exists; any other exception is printed
         * and swallowed.
         */
        private void insertOrUpdate(TitleObject titleObject, boolean isSample) {

            int zipStatus;

            String checksum;

            // zipStatus is 1 only for a sample that has a sample checksum. A sample without one
            // falls back to the book checksum and zipStatus 0.
            if (isSample && titleObject.getSampleTitleChecksum( ) != null) {
                zipStatus = 1;
                checksum = titleObject.getSampleTitleChecksum( );
                titleObject.setSampleTitleChecksum(checksum);

            } else {
                zipStatus = 0;
                checksum = titleObject.getBookChecksum( );
                titleObject.setBookChecksum(checksum);
            }
            Utils.Logv("DOWNLOADSERVICE", "ZIP_STATUS" + zipStatus);

            Utils.Logv("DOWNLOADSERVICE", "isSample " + isSample);

            Utils.Logv("DOWNLOADSERVICE", "Checksum " + checksum);

            titleObject.setZipStatus(zipStatus);

            ContentValues values = new ContentValues( );

            values.put("BookID", titleObject.getTitleID( ));

            values.put("BookName", Encoder.utf8Encode(titleObject.getTitleName( )));

            values.put("ImgUrl", titleObject.getTitleImage( ));

            values.put("CdnUrl", titleObject.getCdnTitleImage( ));

            values.put("ZipUrl", "");

            Utils.Logd("MEMORY", "Zip Download URL --> " + titleObject.getBookDownloadUrl( ));

            values.put("BookVersion", "1.0");          //default 1.0

            values.put("ZipStatus", zipStatus);

            if (checksum != null) {
                values.put("DownloadedChecksum", checksum);
            }

            values.put("BookImageCheckSum", titleObject.getImageChecksum( ));

            values.put("DownloadStatus", titleObject.getDownloadStatus( ));

            // ContentValues keys are unique, so this replaces the earlier 1.0 value.
            values.put("BookVersion", titleObject.getBookVersion( ));

            values.put("DownloadedDateTime", titleObject.getBookDownloadedDate( ));

            values.put("Size", titleObject.getBookSize( ));

            values.put("TitlePurchaseStatus", titleObject.getTitlePurchaseState( ).getValue( ));

            values.put("Purchased", 0);

            values.put("BookOrder", titleObject.getOrder( ));

            values.put("TitleType", titleObject.getTitleType( ));

            long rowID = -1;
            try {
                LibraryDB.getLibraryDB(DownloadService.mContext).getOpenHelper( ).getWritableDatabase( )
                        .insert("Books", 0, values);

            } catch (SQLiteConstraintException e) {
                LibraryDB.getLibraryDB(DownloadService.mContext).getOpenHelper( ).getWritableDatabase( )
                        .update("Books", 0, values, "BookId = ?", new String[]{titleObject.getTitleID( )});

                Utils.Logd("DSErvice", "updated " + rowID + " rows for titleName: " + titleObject.getTitleName( ) + " and zipStatus: " + zipStatus);

            } catch (Exception e) {
                e.printStackTrace( );

            }
        }

        /**
         * Reports the title through SocialLayer.saveTitle off the main thread, then stops the
         * service if no work remains.
         */
        private class SaveTitleAsynch extends AsyncTask<TitleObject, Void, Void> {

            private boolean isSample;

            public SaveTitleAsynch(boolean isSample) {
                this.isSample = isSample;
            }

            @Override
            protected Void doInBackground(TitleObject... params) {
                TitleObject titleObj = params[0];
                // Sends the stored pre-download status along with the title. Only the returned
                // stream is closed; its content is not read.
                InputStream in = SocialLayer.saveTitle(titleObj.getTitleID( ), MBConst.ACCESS_TOKEN, getStatusBeforeDownload( ), titleObj.getTitleName( ), isSample);
                if (in != null) {
                    try {
                        in.close( );
                    } catch (IOException e) {
                        e.printStackTrace( );
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The service stops only after the save call finishes, the queue is empty and no
                // download is running; a queued or running request keeps it alive.
                if (pendingDownloads.size( ) <= 0 && mapDownloadingBooks.isEmpty( )) {
                    stopSelf( );
                }
            }
        }

        /**
         * Runs after extraction and finishes the request: it starts the next queued request, saves
         * the title, builds the app XML, performs post-processing for each component, marks status
         * 2 in every store, refreshes the views and drops the title's receiver entry.
         */
        private UnZipListener unzipListener = new UnZipListener( ) {

            @Override
            @SuppressLint("NewApi")
            public void onUnZipComplete(TitleObject fileobject, boolean sample) {

                // The next download starts before this title's post-processing, so the two may
                // overlap.
                if (pendingDownloads.size( ) > 0) {
                    startDownload(pendingDownloads.remove( ));
                } else {
                    pendingDownloads.clear( );
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new SaveTitleAsynch(sample).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, titleObject);
                } else {
                    new SaveTitleAsynch(sample).execute(titleObject);
                }
                // A sample reads sampleapp.xml under the sample checksum folder, and a full book
                // reads app.xml under the book checksum folder. The same call is made again after
                // the component-specific work.
                if (sample) {
                    PapyrusBaseLibraryActivity.CreateXMLDoc(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + titleObject.getTitleID( ) + "/" + titleObject.getSampleTitleChecksum( ) + "/sampleapp.xml");
                } else {
                    PapyrusBaseLibraryActivity.CreateXMLDoc(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + titleObject.getTitleID( ) + "/" + titleObject.getBookChecksum( ) + "/app.xml");
                }
                try {
                    String mainComponent = PapyrusBaseLibraryActivity.getStartingComponent(mContext);
                    EncryptDecryptUtils edutil = new EncryptDecryptUtils(mContext);

                    // Runs only when the starting component equals the first code, ignoring case.
                    // The null and empty checks come first, so equals is never called on null.
                    if (mainComponent != null && !(mainComponent.equals("")) && (mainComponent.equalsIgnoreCase("FF05"))) {
                        if (BookShelfTheme.ENABLE_ENCRYPTION) {
                            // File syncing runs only when BookShelfTheme.ENABLE_ENCRYPTION is set.
                            edutil.syncFilesToOldFolder(new File(titleObject.getUnzipLocation( )), titleObject.getTitleID( ), false);
                        }
                        if (unZipLocation != null) {
                            File monocore = new File(unZipLocation + "content/thirdparty/monocore.js");
                            if (monocore.exists( )) {
                                try {
                                    // The lazy pattern matches from "function locusToOffset" to
                                    // the nearest closing brace, so only a function body without
                                    // nested braces is swapped whole. In the replacement, \$
                                    // yields a literal dollar sign rather than a group reference.
                                    // An IOException leaves the file as it was.
                                    FileUtils.writeTextToFile(TextUtils.getStringData(monocore.getAbsolutePath( )).replaceAll("function\\slocusToOffset[\\s\\S]+?\\}", ("function locusToOffset(locus) {\n        return pageDimensionsFix().width * (locus.page - 1);\n    }\n    " +
                                            "/**\n     * Fix for Text-Cropping Issue On Android Webview\n     * The Width Of Iframe And It's Content Is Different By A Small Fraction.\n     * Which Causes This Issue For Chapters With Large No Of Pages.\n     * */\n    " +
                                            "function pageDimensionsFix(){\n        body = \\$(\"iframe\")[0].contentDocument.body;\n        w = body.clientWidth;\n        if(body.getBoundingClientRect){\n            w = body.getBoundingClientRect().width;\n        }\n        return { col: w, width: w + k.GAP, height: body.clientHeight }\n    }")), monocore);
                                } catch (IOException e) {
                                    e.printStackTrace( );
                                }
                            }
                        }
                    }

                    // The image step always uses the book checksum's Media folder, even for a
                    // sample.
                    if (mainComponent != null && !(mainComponent.equals("")) && (mainComponent.equalsIgnoreCase("MG03"))) {
                        edutil.getImageFiles(mContext, new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + titleObject.getTitleID( ) + "/" + titleObject.getBookChecksum( ) + "/Media" + "/"), titleObject.getTitleID( ));
                    }

                } catch (XPathExpressionException e) {
                    e.printStackTrace( );
                }
                if (sample) {
                    PapyrusBaseLibraryActivity.CreateXMLDoc(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + titleObject.getTitleID( ) + "/" + titleObject.getSampleTitleChecksum( ) + "/sampleapp.xml");
                } else {
                    PapyrusBaseLibraryActivity.CreateXMLDoc(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + titleObject.getTitleID( ) + "/" + titleObject.getBookChecksum( ) + "/app.xml");
                }

                // Status 2 is written to preferences, the TitleObject, the status columns and the
                // full Books row, so every store agrees before the views are refreshed.
                setFileDownloadStatus(titleObject.getTitleID( ), 2);
                CustomLog.writeCustomLog("onUnZipComplete, getUnzipLocation --> " + titleObject.getUnzipLocation( ));
                titleObject.setUnzipLocation(titleObject.getUnzipLocation( ));
                titleObject.setDownloadStatus(2);
                updateFileData( );
                insertOrUpdate(titleObject, sample);
                updateAccessToken(titleObject.getTitleID( ));
                DownloadService.this.runOnUiThread(new Runnable( ) {
                    public void run() {
                        sendUpdateUIResult(2);
                        updateBooksInOtherViews(2);
                    }
                });
                // Drops the title's entry from AppClickListener's static receiver map once the
                // book is ready.
                AppClickListener.receiverMap.remove(titleObject.getTitleID( ));
                CustomLog.writeCustomLog("onUnZipComplete, *** UnZip completed ***");
                CustomLog.writeCustomLog("*****Listing files after unzip ******");
                CustomLog.startListingFiles(mContext);
            }

            @Override
            public void onZipFileNotFound() {

            }

        };
    }

    /**
     * Copies a zip from the app assets into a file named after the title ID inside base/titleID,
     * computing an MD5 along the way. It marks the title as status 1 and records the file path
     * before the asset is opened.
     */
    public static void copyBookZip(Context mContext, TitleObject fileobject, String zipUrl) {

        String titleDirPath = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + fileobject.getTitleID( );
        File dir = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, fileobject.getTitleID( ));
        String bookappdir;
        if (dir.exists( )) {
            bookappdir = dir.getAbsolutePath( );
        } else {
            // mkdir creates only the title folder, so the base directory must already exist.
            dir.mkdir( );
            bookappdir = dir.getAbsolutePath( );
        }
        File f = new File(bookappdir, fileobject.getTitleID( ));
        String filePath = f.getAbsolutePath( );
        try {
            OutputStream output = new FileOutputStream(f);
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte data[] = new byte[8192];
            long total = 0;
            int count;
            fileobject.setDownloadStatus(1);
            fileobject.setZipFilePath(filePath);
            InputStream is = mContext.getAssets( ).open(zipUrl);
            InputStream input = new BufferedInputStream(is);
            // Reads in 8192-byte chunks, and each chunk goes to both the file and the digest.
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
                md.update(data, 0, count);
            }
            // Hex.encodeHex turns the 16-byte digest into 32 lowercase hex characters, which are
            // only printed.
            byte[] md5sum = md.digest( );
            String md5String = new String(Hex.encodeHex(md5sum));
            System.out.println("MD5      : " + md5String);
            output.flush( );
            output.close( );
            input.close( );
        } catch (FileNotFoundException e) {
            e.printStackTrace( );
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace( );
        } catch (IOException e) {
            e.printStackTrace( );
        }
    }
}
