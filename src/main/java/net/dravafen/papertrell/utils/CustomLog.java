/*
 * Logging is switched by the file's presence: the write and listing methods first check that
 * TrellLog.txt exists and return when it does not. Each write appends one timestamped line under a
 * class-wide lock. Listing walks the app's internal and external folders recursively into the same
 * log. deleteLogFiles removes the report leftovers but not the log itself.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Debug log written to TrellLog.txt at the root of the external storage, the file that the
 * settings and support screens attach to reports. Logging is on while that file exists:
 * createCustomLogFile switches it on and deleteCustomLogFile switches it off.
 */
public class CustomLog {

    private static final String LOG_FILE_NAME = "TrellLog.txt";
    private static final String LOG_ZIP_NAME = "TrellLog.zip";
    private static final String DB_BACKUP_NAME = "PapyrusDb_backup.db";

    private static File getLogFile() {
        return new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME);
    }

    /**
     * Appends the message with the time; does nothing while logging is off.
     */
    public static synchronized void writeCustomLog(String msg) {
        // Synchronized on the class, so lines from different threads are never interleaved inside
        // one another.
        File logFile = getLogFile();
        if (!logFile.exists()) {
            return;
        }
        try {
            // Opened in append mode and closed after each message, so every line is on disk once
            // the call returns.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(Utils.returnDateTimeString()).append(" : ").append(msg);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void createCustomLogFile() {
        File logFile = getLogFile();
        try {
            // An existing log is kept, so switching logging on twice loses no lines.
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteCustomLogFile() {
        getLogFile().delete();
    }

    /**
     * Deletes what a report leaves behind: the zip sent with it and the database backup put in it.
     */
    public static void deleteLogFiles() {
        new File(Environment.getExternalStorageDirectory(), LOG_ZIP_NAME).delete();
        // The backup's location comes from FileUtils, not from the storage root used for the zip.
        new File(FileUtils.getSDCardPathWithoutChecksumOf(DB_BACKUP_NAME)).delete();
    }

    /**
     * Writes the path and size of every file the app keeps in its internal and external storage
     * into the log, so a report shows what is installed. Does nothing while logging is off.
     */
    public static void startListingFiles(Context mContext) {
        // Checked once here, so no folder is walked while logging is off, even though
        // writeCustomLog would skip each line anyway.
        if (!getLogFile().exists()) {
            return;
        }
        listFiles(mContext.getFilesDir());
        // getExternalFilesDir may give null when external storage is unavailable, and listFiles
        // then returns at once.
        listFiles(mContext.getExternalFilesDir(null));
    }

    private static void listFiles(File dir) {
        // listFiles gives null for a missing folder or an I/O error, so both null checks are
        // needed.
        File[] files = (dir != null) ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Recursion follows every subfolder, so the depth matches the app's folder tree.
                listFiles(file);
            } else {
                // Each file costs one open and close of the log through writeCustomLog.
                writeCustomLog(file.getAbsolutePath() + " (" + file.length() + " bytes)");
            }
        }
    }
}
