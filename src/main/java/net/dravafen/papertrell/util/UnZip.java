/*
 * The constructor reads the archive path, title ID and name from the TitleObject and creates the
 * target directory at once. unZip first checks that the archive exists, then opens it once to
 * count its entries, and starts UnZipHandler on a background thread. For each entry, the handler
 * publishes a percentage into the shared NotificationHelper.mapProgress map (keyed by book ID),
 * into the title object and, when enabled, into the notification. On success it records the unzip
 * location and calls the listener. Register the listener with setUnzipListener before calling
 * unZip, or the outcome is reported to no one.
 */
package net.dravafen.papertrell.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * Extracts a title's zip archive into a target directory on a background task, reports progress
 * through an optional notification and listener, then deletes the archive once extraction
 * succeeds.
 */
@SuppressLint("NewApi")
public class UnZip
{

    /**
     * Used both as the read chunk size and as the BufferedOutputStream buffer size, so each write
     * to the file moves up to 50 KiB.
     */
    private static final int BUFFER = 50 * 1024;

    /**
     * Receives onZipFileNotFound when the archive is missing and onUnZipComplete on success; while
     * null, both outcomes go unreported.
     */
    private UnZipListener unZipListener = null;

    private String          zipFile;
    private String          location;
    private Context mContext = null;
    private ProgressDialog pdLoader;
    /**
     * Zero-based index of the entry being reported, sent as the second progress value and used as
     * the numerator of the percentage.
     */
    private int filesCount = 0;

    private NotificationManager mNotificationManager;
    /**
     * Taken from the title's id, so each title has its own notification slot; notify and cancel
     * must use the same value.
     */
    private int NOTIFICATION_ID;
    private Notification mNotification;
    private String bookID;
    private PendingIntent mContentIntent;
    private String fileName;
    private TitleObject titleObject;
    /**
     * Divisor of the progress percentage; set to 1 when the archive cannot be opened for counting,
     * so the division never divides by zero.
     */
    private int totZipEntries;


	/**
	 * With usenotification false, mNotificationManager stays null, and every notification step
	 * below checks for that; dirChecker("") creates the location directory itself.
	 */
	public UnZip(TitleObject titleObject, String unzipLocation, Context contex, boolean usenotification)
    {
		this.titleObject  = titleObject;
        this.zipFile      = titleObject.getZipFilePath();
        this.location     = unzipLocation;
        this.mContext     = contex;
        this.bookID		  = this.titleObject.getTitleID();
        this.fileName	  = this.titleObject.getTitleName();

        if(usenotification){
        	initNotification();
        }
        dirChecker("");
    }

	/**
	 * Needs mContext and titleObject to be set first, which is why the constructor calls it after
	 * assigning them.
	 */
	private void initNotification()
	{
		mNotificationManager    = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		NOTIFICATION_ID         = titleObject.getId();

        // what icon to show for the notification
        int icon = android.R.drawable.ic_menu_save;
        // the text to display in the ticker
        CharSequence tickerText = mContext.getResources().getString(R.string.bs_util_installing_with_dot);
        Utils.Logv("notification tickerText", "" + tickerText);
        long when = System.currentTimeMillis();

        mNotification = new Notification(icon, tickerText, when);
        mNotification.tickerText = tickerText;
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(mContext, mContext.getClass());
        notificationIntent.putExtra("source", "Notification");
        notificationIntent.putExtra("SelectedFileId", bookID);

        if (Build.VERSION.SDK_INT < 14) {
            mContentIntent  = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(android.R.drawable.ic_menu_save)
        .setContentIntent(mContentIntent)
        .setContentText(mContext.getResources().getString(R.string.bs_util_installing_with_space) + fileName)
        .setContentTitle(mContext.getResources().getString(R.string.bs_util_installing_with_dot));

		mNotification.flags                 = Notification.FLAG_ONGOING_EVENT;
        mNotification = builder.build();
	}

    /**
     * A missing archive triggers only onZipFileNotFound; otherwise the entry count is read before
     * the task starts, because onProgressUpdate divides by it.
     */
    @SuppressLint("NewApi") public void unZip(final boolean isSampleExist)
    {
        if(!zipSourceExists()){
            if(unZipListener != null){
                unZipListener.onZipFileNotFound();
            }
        }else {
            try  {
                ZipFile zip = new ZipFile(zipFile);
                totZipEntries = zip.size();
            }catch (IOException e){
                totZipEntries = 1;
                e.printStackTrace();
            }
            // From Honeycomb on, the thread-pool executor lets several titles extract in parallel
            // instead of queuing on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new UnZipHandler(isSampleExist).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                new UnZipHandler(isSampleExist).execute("");
            }

            // Posted after the task starts; each progress update replaces it under the same
            // NOTIFICATION_ID.
            if(mNotificationManager != null)
            	mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
    }

    private boolean zipSourceExists() {
        File f = new File(zipFile);
        Utils.Logd("f.exists() " + f.exists(), "log");
        return f.exists();
    }

    private void deleteZipFile()
    {
        File zipFile = new File(this.zipFile);
        zipFile.delete();
    }

    public void setUnzipListener(UnZipListener listener){
        this.unZipListener = listener;
    }

    /**
     * dir is appended to location by plain string concatenation, so a non-empty dir relies on
     * location ending with a separator; for example, "/books/" + "img/" gives "/books/img/".
     */
    private void dirChecker(String dir)
    {
        File f = new File(location + dir);

        if(!f.isDirectory()){
            f.mkdirs();
        }
    }

    /**
     * A non-static inner class, so it reads and updates the enclosing UnZip's fields (filesCount,
     * totZipEntries, notification state) directly.
     */
    class UnZipHandler extends AsyncTask<String, String, Integer>
    {
        boolean isSampleExists = false;

        public UnZipHandler(boolean isSampleExists){

            this.isSampleExists = isSampleExists;
        }

        /**
         * Runs off the UI thread. I/O errors are logged and make the result 0, so onPostExecute
         * keeps the zip and reports completion only when every entry was extracted.
         */
        @Override
        protected Integer doInBackground(String... args)
        {
        	Enumeration enu;
        	int result = 1;
            try
            {
            	// Seeds the shared map with 0 before the first entry, so readers see the title as
            	// in progress right away.
            	NotificationHelper.mapProgress.put(bookID, 0);
                ZipFile zipfile = new ZipFile(zipFile);
                enu             = zipfile.entries();
                while (enu.hasMoreElements())
                {
                    ZipEntry entry  = (ZipEntry) enu.nextElement();
                    // Sends the entry name, its zero-based index and its uncompressed size (-1
                    // when the archive does not record it); progress is reported before the entry
                    // is written.
                    publishProgress(entry.getName(),  "" + filesCount, "" + entry.getSize());
                    filesCount++;
                    File file = new File(location, entry.getName());
                    // Entries whose canonical path resolves outside location, such as "../x", are
                    // skipped but still counted in the progress.
                    if (!isInsideLocation(file)) {
                        continue;
                    }
                    // A write failure surfaces here as a RuntimeException, which stops the loop
                    // and makes the result 0, leaving the remaining entries unextracted.
                    writeZipEntry(file, entry ,zipfile);
                }
                zipfile.close();
            }
            catch (FileNotFoundException e)
            {
                result = 0;
                e.printStackTrace();
            }
            catch (IOException e)
            {
                result = 0;
                e.printStackTrace();
            }
            catch (RuntimeException e)
            {
                result = 0;
                e.printStackTrace();
            }
            // Cancelled here on the background thread as well as in onPostExecute;
            // onProgressUpdate calls that are still queued may post it again before onPostExecute
            // runs.
            if(mNotificationManager != null)
            	mNotificationManager.cancel(NOTIFICATION_ID);

            return result;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            super.onProgressUpdate(values);

            // Integer division happens before the +1; with 4 entries, index 0 gives 0*100/4+1 = 1
            // and index 3 gives 300/4+1 = 76.
            int percentage = (Integer.parseInt(values[1]) * 100) / totZipEntries + 1;
            NotificationHelper.mapProgress.put(bookID, percentage);
            titleObject.setProgress(percentage);
            if(mNotificationManager != null){
            	NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
            	.setSmallIcon(android.R.drawable.ic_menu_save)
                .setContentIntent(mContentIntent)
                .setContentText(percentage + mContext.getResources().getString(R.string.bs_util_percent_complete))
                .setContentTitle(mContext.getResources().getString(R.string.bs_util_installing_with_dot)  + fileName);
            	mNotification   = builder.build();
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                Utils.Logd("Extracting.. " + values[1] + "/" + totZipEntries  + "  Size :: " + values[2] + " percentage :: " + percentage, "log");
            }
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            Utils.Logd("Unzip completed ","log");
            if(mNotificationManager != null){
            	mNotificationManager.cancel(NOTIFICATION_ID);
            }
            // Removed on both success and failure, so a missing map entry does not by itself mean
            // the extraction succeeded.
            NotificationHelper.mapProgress.remove(bookID);
            if(result == null || result != 1){
                return;
            }
            // Runs on the UI thread after doInBackground returns, only when extraction
            // succeeded.
            FileUtils.deleteFile(new File(zipFile));// deleting zip file once done with extraction
            // Set before the listener is called, so onUnZipComplete sees the title's new unzip
            // location.
            titleObject.setUnzipLocation(location);
            if(UnZip.this.unZipListener != null){
                UnZip.this.unZipListener.onUnZipComplete(titleObject,isSampleExists);
            }
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. The separator suffix
     * keeps a sibling such as "/books2/a" from matching base "/books", while "/books/a" matches.
     */
    private boolean isInsideLocation(File target) throws IOException
    {
        String base = new File(location).getCanonicalPath();
        String path = target.getCanonicalPath();
        return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Parent directories are created first. A directory entry creates its directory and an empty
     * .nomedia file in the parent of the entry's path, for example the location itself for "img/".
     * File entries are streamed in BUFFER-sized chunks.
     */
    private void writeZipEntry(File entryFile, ZipEntry ze, ZipFile zipFile)
    {
        if(!new File(entryFile.getParent()).exists()){
            new File(entryFile.getParent()).mkdirs();
        }

        if(ze.isDirectory()){
            dirChecker(ze.getName());
            File noMdiaFile = new File(entryFile.getParent()+File.separator+".nomedia");
            try {
				noMdiaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        else
        {
            try
            {
                BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(ze));
                byte[] b = new byte[BUFFER];
                // The output path is location concatenated with the entry name, so it relies on
                // location ending with a separator, just as dirChecker does.
                FileOutputStream fout           = new FileOutputStream(location + ze.getName());
                BufferedOutputStream bufferOut  = new BufferedOutputStream(fout, BUFFER);
                int count;
                while ((count = is.read(b, 0, BUFFER)) != -1)
                {
                	bufferOut.write(b,0,count);
                }

                bufferOut.flush();
                bufferOut.close();
                fout.flush();
                fout.close();

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Rethrown unchecked so that doInBackground's RuntimeException handler records the
                // failure as result 0.
                throw new RuntimeException(e);
            }
        }
    }
}
