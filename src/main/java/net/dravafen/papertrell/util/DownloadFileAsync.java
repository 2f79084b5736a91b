/*
 * Downloads one title's file over HTTP on a background thread into a folder named from the title
 * ID and either the book or the sample checksum under PAPYRUS_BASE_DIRECTORY. If a partial file is
 * already on disk, the download resumes from its end with a Range header. The expected total
 * length and final path are stored in the "DownloadPref" preferences under keys prefixed by the
 * title ID, so they survive between runs. doInBackground reports progress through publishProgress
 * to onProgressUpdate, which drives the notification and the listener; -1, -2 and values above 100
 * are failure signals rather than percentages. When the file size matches the stored total, the
 * title is marked status 3, the path goes to onFileDownload and the stored keys are cleared.
 */
package net.dravafen.papertrell.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.Utils;

public class DownloadFileAsync extends AsyncTask<String, Integer, String> {
    private Context context;
    private OnFileDownloadListener fileDownloadListener;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Content length of the current response; when the server honours the Range header this is
     * only the remaining part, not the whole file.
     */
    int length = 0;
    private String fileName;
    private String fileHash;
    /**
     * Bytes on disk so far, counting the part already there before this run plus every chunk read.
     */
    int downloaded = 0;
    private NotificationHelper mNotificationHelper;
    private boolean isSample;

    /**
     * Leaves context, listener and notification helper null, so a task built this way cannot get
     * past onPreExecute.
     */
    public DownloadFileAsync() {

    }

    public DownloadFileAsync(Context activity, String fileName, String fileHash, OnFileDownloadListener listener,
            boolean isSample) {
        this.context = activity;
        this.fileName = fileName;
        this.fileHash = fileHash;
        this.fileDownloadListener = listener;
        mNotificationHelper = new NotificationHelper(context);
        this.isSample = isSample;
    }

    public OnFileDownloadListener getFileDownloadListener() {
        return fileDownloadListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The listener's current file object must already be set here; doInBackground reads the
        // same object for the title ID and checksums.
        mNotificationHelper.createNotification(fileDownloadListener.getCurrentFileObject());
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
    }

    @SuppressLint("NewApi")
    @Override
    protected String doInBackground(String... aurl) {
        try {
            pref = context
                    .getSharedPreferences("DownloadPref", Context.MODE_PRIVATE);
            editor = pref.edit();
            String titleID = fileDownloadListener.getCurrentFileObject().getTitleID();
            URL url = new URL(aurl[0]);
            CustomLog.writeCustomLog("OnFileDownloadListener," + " url --> " + url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            File dir;
            // Books and samples of one title share the title folder but sit in separate checksum
            // subfolders, so a sample never appends to a partial full book.
            if (!this.isSample) {
                dir = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, fileDownloadListener
                        .getCurrentFileObject().getTitleID()
                        + File.separator
                        + fileDownloadListener.getCurrentFileObject().getBookChecksum());
            } else {
                dir = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY, fileDownloadListener
                        .getCurrentFileObject().getTitleID()
                        + File.separator
                        + fileDownloadListener.getCurrentFileObject().getSampleTitleChecksum());
            }

            String bookappdir;
            if (dir.exists()) {
                bookappdir = dir.getAbsolutePath();
            } else {
                dir.mkdirs();
                bookappdir = dir.getAbsolutePath();
            }
            File f = new File(dir, fileName);
            String path = f.getAbsolutePath();
            // The path is saved before connecting so the completion check and onFileDownload read
            // it back from preferences rather than from a local.
            editor.putString(titleID + "finalPath", path);
            editor.commit();
            // resume from the bytes already on disk
            conn.setRequestProperty("Range", "bytes=" + (int) (f.length()) + "-");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            int lenghtOfFile = conn.getContentLength();
            // -1 means the server gave no length; the partial file is then deleted and -2 is
            // published, which only shows a toast.
            if (lenghtOfFile != -1) {
                // Only the first run stores the total, so it stays the whole-file size: a
                // 1,000,000 byte file resumed after 400,000 bytes gets a 600,000 response, but
                // 1,000,000 is kept.
                if (!pref.contains(titleID + "totalLength")) {
                    editor.putInt(titleID + "totalLength", lenghtOfFile);
                    editor.commit();
                }
                this.length = lenghtOfFile;
                InputStream is = conn.getInputStream();

                BufferedInputStream input = new BufferedInputStream(is);
                CustomLog.writeCustomLog("OnFileDownloadListener," + " bookappdir --> "
                        + bookappdir);
                OutputStream output;
                // Append when bytes already exist so the ranged response continues the file
                // instead of overwriting it.
                if (f.length() == 0) {
                    output = new FileOutputStream(f);
                } else {
                    output = new FileOutputStream(f, true);
                }

                Utils.Logv("Check", "Check -- 10 ");
                byte data[] = new byte[1024 * 50];
                int count;
                // Status 1 and the zip path are set and pushed through updateFileData before any
                // byte is read.
                this.fileDownloadListener.getCurrentFileObject().setDownloadStatus(1);
                this.fileDownloadListener.getCurrentFileObject()
                        .setZipFilePath(pref.getString(titleID + "finalPath", ""));
                this.fileDownloadListener.updateFileData();
                Integer progress = 0;
                downloaded = (int) (f.length());

                while ((count = input.read(data)) != -1) {
                    if (!this.fileDownloadListener.getIsDownloadCancelled()) {
                        // A lost connection throws into the catch, which publishes -1 so the
                        // listener is told the download failed.
                        if (!Utils.checkNetworkStatus(this.context)) {
                            throw new Exception("Network state changed");
                        }
                        downloaded += count;
                        // Percentage against the stored whole-file total: 400,000 already on disk
                        // plus a 51,200 byte chunk over 1,000,000 gives 45.
                        progress = (int) (downloaded * 100.0 / pref.getInt(titleID + "totalLength", 0));
                        publishProgress(progress);

                        output.write(data, 0, count);
                        // Above 100 means more bytes arrived than the stored total allows; the
                        // chunk is still written, then the loop stops and the file is deleted
                        // below.
                        if (progress > 100)
                            break;// current file is deleted after this loop ends

                    } else {
                        conn.disconnect();
                    }
                }
                Utils.Logv("MD5", "fileHash " + fileHash);
                System.out.println("MD5 in DB: " + fileHash);

                output.flush();
                output.close();
                input.close();
                is.close();
                if (progress > 100) {
                    f.delete();
                }
            } else {
                f.delete();
                publishProgress(-2);
            }

            // The file's real size decides success, not the loop's counter.
            int totalLength = (int) f.length();

            // A missing file with a matching size can only happen when the stored total is 0, and
            // it publishes -1.
            if (totalLength == pref.getInt(titleID + "totalLength", 0)) {
                if (f.exists()) {
                    this.fileDownloadListener.getCurrentFileObject().setDownloadStatus(3);
                    this.fileDownloadListener.updateFileData();
                    Utils.Logv("DownloadFile", "" + isSample);
                    Utils.Logv("DownloadFile", titleID);

                    this.fileDownloadListener.onFileDownload(
                            pref.getString(titleID + "finalPath", ""), true,
                            this.fileDownloadListener.getIsActivityActive(), this.isSample);

                } else {
                    publishProgress(-1);
                }
                // Keys are cleared only on a size match; on a mismatch they stay, so the next run
                // resumes with the same total and path.
                editor.remove(titleID + "totalLength");
                editor.remove(titleID + "finalPath");
                editor.commit();
            } else {
                this.fileDownloadListener.onFileDownload(null, false,
                        this.fileDownloadListener.getIsActivityActive(), this.isSample);
            }

        } catch (Exception e) {
            // Any failure, including the network check above, ends here and reaches the listener
            // as -1 on the UI thread.
            Utils.Logv("Check", "Check -- 11 " + e.getMessage());
            e.printStackTrace();
            publishProgress(-1);

        }
        return null;
    }

    private void showToast() {
        Toast.makeText(this.context, "Please Check network connectivity", Toast.LENGTH_SHORT)
                .show();

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        Utils.Logd("ANDRO_ASYNC", "ANDRO_ASYNC progress:" + progress[0]);
        if (progress[0] == -1) {
            this.fileDownloadListener.onFileDownload(null, false,
                    this.fileDownloadListener.getIsActivityActive(), this.isSample);

        } else if (progress[0] == -2) {
            Toast.makeText(this.context, "connection fails,please try again", Toast.LENGTH_SHORT)
                    .show();

        } else if (progress[0] > 100) {
            Toast.makeText(this.context, "Could not resume, please try again", Toast.LENGTH_SHORT)
                    .show();

        } else {
            // Values reaching here are at most 100 and neither -1 nor -2; other negatives skip the
            // notification but still reach the listener.
            if (progress[0] >= 0) {
                mNotificationHelper.progressUpdate(progress[0]);
            }
            this.fileDownloadListener.updateProgress(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(String unused) {
        cancel(true);
        // Closes the notification opened in onPreExecute, whatever the outcome.
        mNotificationHelper.completed();

    }

}
