/*
 * Downloads a list of URLs one after another on a background thread, each to the destination path
 * at the same index. A file that already has bytes on disk is resumed by asking for an HTTP byte
 * range that starts at its current length. The background loop reports through publishProgress
 * with a tag in the first value: a percentage tick, a finished URL index or a failed URL index.
 * onProgressUpdate turns these into listener calls, updates a static per-key progress map and,
 * when showNotification was called before execute, updates a progress notification. The expected
 * full length of a song is kept in the "AudioPref" preferences under songId plus "totalLength", so
 * a resumed download reports percentages against the full size.
 */
package net.dravafen.papertrell.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.R;

/**
 * Takes no parameters, publishes Integer pairs of tag and value, and returns nothing;
 * onTaskComplete is called once after every URL has been tried.
 */
public class DownloadHandler extends AsyncTask<Void, Integer, Void> {
    /**
     * Shared by every instance and read through the static getters; an entry is added on each
     * progress tick and removed after each URL finishes, whether it succeeded or failed, both on
     * the UI thread.
     */
    private static HashMap<String, Integer> mapProgress = new HashMap<String, Integer>();
    /**
     * Tags placed in the first element of each progress update so onProgressUpdate can tell a
     * percentage tick from a per-URL result; the second element is then a percentage or an index
     * into arrDownloadUrls.
     */
    private static final int PROGRESS_DOWNLOADING = 0xaaaaaa;// 11184810
    private static final int PROGRESS_COMPLETED_URL = 0xAAAAAB;// 11184811
    private static final int PROGRESS_FAILED_URL = 0xAAAAAC;// 11184812
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATUS_START_DOWNLOAD = 4;
    public static final int STATUS_WAITING_DOWNLOAD = 5;
    public static final String KEY_DOWNLOAD_STAUS = "downloadStatus";
    /**
     * Parallel arrays: destination path i receives URL i, so arrDestinationPath must be at least
     * as long as arrDownloadUrls.
     */
    private String[] arrDownloadUrls;
    private String[] arrDestinationPath;
    private DownloadFileListener fileDownloadListener;
    Context mContext;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private String caption;
    /**
     * showNotification stays false unless showNotification(...) runs before execute, since
     * onPreExecute reads it to build the notification that later callbacks update.
     */
    private boolean showNotification = false, shouldOpenActivity;
    /**
     * Last percentage computed on the background thread; the notification text reads this field
     * rather than the published value.
     */
    private int progress = 0;
    /**
     * Entry name in the static progress map, which lets other code poll this download through
     * getProgress and isFileDownloading.
     */
    private String key;
    private int NOTIFICATION_ID;
    private PendingIntent mContentIntent;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Set before execute: downloadFile builds its preferences keys from this value.
     */
    String songId;
    public DownloadHandler(final Context context, final String[] downloadUrls, final String[] destinationPath,
            final DownloadFileListener downloadListener, final String key)
    {
        this.mContext = context;
        this.arrDownloadUrls = downloadUrls;
        this.arrDestinationPath = destinationPath;
        this.fileDownloadListener = downloadListener;
        this.key = key;
    }
    
    /**
     * Later callbacks and the cancellation check in downloadFile use the new listener.
     */
    public void updateListener(DownloadFileListener listener)
    {
        fileDownloadListener = listener;
    }
    
    public void setSongID(String songId)
    {
        this.songId = songId;
    }
    
    /**
     * Must run before execute so onPreExecute posts the notification; the ID is a random whole
     * number from 0 to 999 and identifies the notification in later updates and in the final
     * cancel.
     */
    public void showNotification(final String caption, final boolean shouldOpenActivity) {
        this.showNotification = true;
        this.shouldOpenActivity = shouldOpenActivity;
        this.caption = caption;
        this.NOTIFICATION_ID = (int)((Math.random() * 1000));
    }
    
    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
        // Runs on the UI thread after every URL has been tried; the notification is then removed
        // rather than left at its last percentage.
        fileDownloadListener.onTaskComplete();
        if (showNotification) {
            mBuilder.setProgress(0, 0, false);
            mNotifyManager.cancel(NOTIFICATION_ID);
        }
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showNotification) {
            initNotifaction();
        }
    }
    
    /**
     * Posts the first notification with the current progress, which is 0 on a fresh task, and
     * picks the tap action: reopen the context's own class when shouldOpenActivity is set,
     * otherwise no intent on Ice Cream Sandwich and later, and a PendingIntent for an empty intent
     * on older releases.
     */
    private void initNotifaction() {
        mNotifyManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle(caption)
                .setContentText(mContext.getResources().getString(R.string.str_loader_downloading_msg)
                        + " " + progress + "%")
                .setSmallIcon(android.R.drawable.stat_sys_download);
        Intent notificationIntent;
        if (shouldOpenActivity) {
            notificationIntent = new Intent(mContext, mContext.getClass());
            mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mContentIntent = null;
            }
            else {
                notificationIntent = new Intent();
                mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
            }
        }
        mBuilder.setContentIntent(mContentIntent);
        mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
    
    @Override
    protected Void doInBackground(final Void... arg0) {
        // Opened here, before the loop, because downloadFile reads and writes the stored total
        // length through these fields.
        pref = mContext.getSharedPreferences("AudioPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        // A failure on one URL is logged and reported, and the loop moves on to the next; each
        // result is published after that URL's progress ticks, so listeners receive them in order.
        for (int i = 0; i < arrDownloadUrls.length; i++) {
            try {
                downloadFile(arrDownloadUrls[i], arrDestinationPath[i]);
                publishProgress(new Integer[] { PROGRESS_COMPLETED_URL, i });
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(new Integer[] { PROGRESS_FAILED_URL, i });
            }
        }
        return null;
    }
    
    /**
     * Writes one URL to destPath and resumes when the file already holds bytes. Example: with 400
     * bytes on disk the request carries Range bytes=400-, the response is appended, and total
     * starts at 400, so percentages count the earlier part.
     */
    private void downloadFile(final String urlToDownload, final String destPath) throws Exception {
        try {
            File dir = new File(FileUtils.getDirectoryName(destPath));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            final File f = new File(dir, FileUtils.getFileName(destPath));
            // Length cast to int; both the i > 0 test and the Range header use it.
            int i = (int) f.length();
            final URL url = new URL(urlToDownload);
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (i > 0) {
                Utils.Logv("DownloadHandler", "file size:" + i);
                // resume from the bytes already on disk
                conn.setRequestProperty("Range", "bytes=" + (int) f.length() + "-");
            }
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            conn.connect();
            // For a ranged request this is the length of the remaining part only, not of the whole
            // file.
            int lenghtOfFile = conn.getContentLength();
            Utils.Logv("DownloadHandler", "conn length:" + lenghtOfFile);
            // Only the first response for a song is stored, so a resumed request's shorter length
            // does not overwrite the full one; the next check replaces a stored value of 0 or
            // less, such as -1 when the server sent no length.
            if (!pref.contains(songId + "totalLength")) {
                editor.putInt(songId + "totalLength", lenghtOfFile);
                editor.commit();
            }
            
            if (pref.getInt(songId + "totalLength", 0) <= 0 && lenghtOfFile > 0) {
                editor.putInt(songId + "totalLength", lenghtOfFile);
                editor.commit();
            }
            InputStream is = conn.getInputStream();
            InputStream input = new BufferedInputStream(is);
            OutputStream output;
            // Truncates on a fresh file and appends otherwise, matching whether a Range header was
            // sent.
            if (f.length() == 0)
                output = new FileOutputStream(f);
            else
                output = new FileOutputStream(f, true);
            byte data[] = new byte[1024 * 50];
            long total = f.length();
            int count;
            // Each chunk checks the network first and the listener's cancel flag second; losing
            // the network throws, and the outer catch turns that into a failure for this URL.
            while ((count = input.read(data)) != -1) {
                if (Utils.checkNetworkStatus(mContext)) {
                    if (!fileDownloadListener.getIsDownloadCancelled()) {
                        total += count;
                        // Example: a total of 600 against a stored length of 1000 gives 60; using
                        // the stored full length keeps a resumed download on the same scale as its
                        // first run.
                        progress = (int) ((total * 100) / (double) pref.getInt(songId + "totalLength", 0));
                        publishProgress(new Integer[] { PROGRESS_DOWNLOADING, progress });
                        output.write(data, 0, count);
                        Utils.Logd("downloading file", "downloading file :progress :" + progress);
                    } else {
                        Utils.Logd("download cancelled", "download cancelled");
                        // On cancel the chunk is not written and the connection is disconnected.
                        conn.disconnect();
                    }
                }
                else {
                    throw new Exception();
                }
            }
            // The stored length is cleared only when the file on disk matches it exactly, so a
            // partial file keeps its reference total for the next resume.
            if (pref.contains(songId + "totalLength")) {
                int totalLength = pref.getInt(songId + "totalLength", 0);
                if (totalLength == f.length()) {
                    editor.remove(songId + "totalLength");
                    editor.commit();
                }
            }
            output.flush();
            output.close();
            input.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.Logv("TOBIAS", " fail to start");
            throw new Exception();
        }
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
        
    }
    
    @Override
    protected void onCancelled(Void result) {
        super.onCancelled(result);
        
    }
    
    @Override
    protected void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is one of the PROGRESS_ tags; values[1] is a percentage for
        // PROGRESS_DOWNLOADING and an array index for the other two tags.
        final int progressType = values[0];
        if (progressType == PROGRESS_DOWNLOADING) {
            mapProgress.put(key, values[1]);
            fileDownloadListener.onProgressDownloading(values[1]);
            if (showNotification) {
                mBuilder.setContentText(mContext.getResources().getString(R.string.str_loader_downloading_msg)
                        + " " + progress + "%");
                mBuilder.setProgress(100, progress, false);
                // Before API 21 every tick reposts the notification; from 21 on, only exact
                // multiples of 20 repost it, which limits how often it is rebuilt.
                if (Build.VERSION.SDK_INT < 21) {
                    mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
                }
                else if(progress % 20 == 0){
                    mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
                }
            }
        } else {
            // Removed on the UI thread after every URL, behind its progress ticks, so
            // isFileDownloading is true only between the first progress tick of a URL and its end.
            mapProgress.remove(key);
            if (progressType == PROGRESS_COMPLETED_URL) {
                // The index from doInBackground maps back to the URL string that the listener
                // receives.
                fileDownloadListener.onCompletedUrl(arrDownloadUrls[values[1]]);
            }
            else {
                if (progressType == PROGRESS_FAILED_URL) {
                    fileDownloadListener.onErrorDownloadingUrl(arrDownloadUrls[values[1]]);
                }
            }
        }
    }
    
    public DownloadFileListener getDownloadListener() {
        return fileDownloadListener;
    }
    
    /**
     * Returns 0 when the key has no entry, which covers both a download not yet started and one
     * already past its last URL.
     */
    public static int getProgress(final String key) {
        return mapProgress.containsKey(key) ? mapProgress.get(key) : 0;
    }
    
    public void setFileDownloadListener(DownloadFileListener downloadListener) {
        this.fileDownloadListener = downloadListener;
    }
    
    public static boolean isFileDownloading(final String key) {
        return mapProgress.containsKey(key);
    }
}
