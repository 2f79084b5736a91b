/*
 * Static helpers for app file storage. They build paths inside the current book's directory from
 * PapyrusConst values, choose and remember whether book data lives on external or internal
 * storage, and measure free space. Other helpers write, check and recursively delete files and
 * folders. The storage choice is shared through the "bookStorageLocation" saved detail:
 * createDirectory and getBooksThumbLocation both read it and fall back to external when media is
 * mounted, and createDirectory saves the result back. The path helpers split on the last "/" and
 * join with File.separator.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

public final class FileUtils {
    /**
     * Mounted media counts for any mode; a read-only mount counts only when mode is not
     * "readwrite", so any other mode accepts both states.
     */
    public static boolean getExternalStorageState(String mode) {
        boolean mExternalStorageAvailable = false;
        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) && !"readwrite".equals(mode)) {
            // We can only read the media
            mExternalStorageAvailable = true;
        }
        return mExternalStorageAvailable;
    }

    public static String getSDCardPathOf(final String filename) {
        // The result is base directory, book id, checksum, then filename;
        // getSDCardPathWithoutChecksumOf leaves out the checksum level.
        return PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + PapyrusConst.CURRENT_BOOK_ID + File.separator + PapyrusConst.CURRENT_BOOK_CHECKSUM + File.separator + filename;
    }

    public static String getSDCardPathWithoutChecksumOf(final String filename) {
        if (filename.equalsIgnoreCase("")) {
            return PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + PapyrusConst.CURRENT_BOOK_ID + File.separator;
        } else {
            return PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + PapyrusConst.CURRENT_BOOK_ID + File.separator + filename;
        }
    }

    public static String getDirectoryName(String fileName) {
        // Everything before the last slash, so "a/b/c.mp3" gives "a/b"; for a path with no slash,
        // lastIndexOf returns -1 and substring throws.
        return fileName.substring(0, fileName.lastIndexOf("/"));
    }

    public static String getBaseSdCardPath(final String foldername, final String filename) {
        return PapyrusConst.APP_BASE_PATH + File.separator + foldername + File.separator + filename;
    }

    /**
     * Return file name from the input file path.
     * 
     * @param fileName
     * @return
     */
    public static String getFileName(String fileName) {
        // Example: "a/b/c.mp3" gives "c.mp3"; with no slash the whole string is returned, since -1
        // + 1 is 0.
        return fileName.substring(fileName.lastIndexOf("/") + 1);
    }

    /**
     * Writes the given text to a destination file.
     * 
     * @param textData
     * @param destinationFile
     * @throws IOException
     */
    public static void writeTextToFile(String textData, File destinationFile) throws IOException {
        // createNewFile does nothing if the file already exists, and the FileOutputStream then
        // truncates it, so earlier contents are replaced; a newline follows the text.
        destinationFile.createNewFile();
        BufferedWriter buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destinationFile), "UTF-8"));
        buf.append(textData);
        buf.newLine();
        buf.close();
    }

    /**
     * Copies the stream to outFile in 1 KB chunks; returns true only when the whole copy finished,
     * and false after any exception, which is printed. The input stream is not closed here.
     */
    public static boolean writeToSDCard(final InputStream mInputStream, final String outFile) {
        boolean isSuccess = false;
        try {

                final OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));

                final byte[] buf = new byte[1024];
                int len;
                while ((len = mInputStream.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                if (out != null)
                    out.close();
                isSuccess = true;

            
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Creates the directory under the saved book storage location and returns its absolute path.
     */
    public static final String createDirectory(Context mContext, String folerType, String subFolder) {
        // The default depends on whether external media is mounted, but a previously saved choice
        // takes precedence, so the first decision holds across calls.
        String bookLoc = "";
        if (isSdPresent())
            bookLoc = "external";
        else
            bookLoc = "internal";
        bookLoc = Utils.getDetails(mContext, "bookStorageLocation", bookLoc);
        Utils.Logd("storage location", "storage :" + bookLoc);
        Utils.Logd("storage", "storage external:" + mContext.getExternalFilesDir(folerType));
        Utils.Logd("storage", "storage internal:" + mContext.getFilesDir());

        // Outside debug mode a non-empty subfolder gets a leading dot, so "books" becomes
        // ".books", a hidden folder name.
        if (!PapyrusConst.IS_DEBUG_MODE) {
            if (!subFolder.equalsIgnoreCase(""))
                subFolder = "." + subFolder;
        }
        File basedirectory;

        // Any saved value other than "external" selects internal app storage.
        if (bookLoc.equals("external")) {

            basedirectory = new File(mContext.getExternalFilesDir(folerType), subFolder);

        } else {
            basedirectory = new File(mContext.getFilesDir(), subFolder);
        }
        Utils.Logd("storage", "storage basedirectory:" + basedirectory);
        // Saving keeps the default chosen on this call in force for later calls.
        Utils.saveDetails(mContext, "bookStorageLocation", bookLoc);

        if (!basedirectory.exists()) {

            basedirectory.mkdirs();

        }

        return basedirectory.getAbsolutePath();
    }

    /**
     * Picks external only when it is mounted and has at least as much free space as internal; the
     * comparison uses the numbers formatSize produces for each.
     */
    public static final String getStorageLocation() {

        String location;
        if (!externalMemoryAvailable()) {
            location = "internal";
        } else {
            int exmemSize = Integer.valueOf(getAvailableExternalMemorySize());
            int inmemsize = Integer.valueOf(getAvailableInternalMemorySize());
            if (exmemSize >= inmemsize) {
                location = "external";
            } else {
                location = "internal";

            }
        }
        return location;

    }

    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Divides by 1024 at most twice and adds no unit: 5000 gives "4" (KB), 3,000,000 gives "2"
     * (2929 KB, then 2 MB), and anything of 1 GB or more stays in MB.
     */
    public static String formatSize(long size) {
        if (size >= 1024) {
            size /= 1024;
            if (size >= 1024) {
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        return resultBuffer.toString();
    }

    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Free bytes are available blocks times block size, multiplied as long before formatting.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return formatSize(availableBlocks * blockSize);
    }

    public static String getAvailableExternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return formatSize(availableBlocks * blockSize);

    }


    /**
     * Uses the same saved storage choice and the same mounted-media default as createDirectory,
     * but does not save it; the result ends with a separator and sits under DCIM on external
     * storage.
     */
    public static final String getBooksThumbLocation(Context mContext) {
        String bookImgLocation;
        String bookLoc = "";
        if (isSdPresent())
            bookLoc = "external";
        else
            bookLoc = "internal";
        bookLoc = Utils.getDetails(mContext, "bookStorageLocation", bookLoc);
        if (bookLoc.equals("external")) {
            bookImgLocation = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + "books" + File.separator + "bookimg" + File.separator;

        } else {
            bookImgLocation = mContext.getFilesDir().getAbsolutePath() + File.separator + "books" + File.separator + "bookimg" + File.separator;
            
        }
        return bookImgLocation;

    }


    public static boolean isSdPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static void deleteFile(File f) {

        // Depth-first, so children are removed before their directory, because a non-empty
        // directory cannot be deleted; the delete result is only logged.
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                deleteFile(c);
            }
        }
        boolean result = f.delete();
        Utils.Logd("deleteresult", "deleteresult" + result + " :" + f.getAbsolutePath());
    }

    /**
     * Delete the dir and its subdirectories, skipping the parent folder and any folder whose name is in the
     * excludeFolder parameter.
     * 
     * @param folderToDelete
     * @param excludeFolder
     * @param parentFolder
     */
    public static void deleteDir(File folderToDelete, File parentFolder, String excludeFolder) {
        if (folderToDelete != null) {

            // Recurses only into directories whose name is not excluded and whose length() is
            // positive; parentFolder itself is emptied but kept, and an excluded folder survives
            // with everything under it.
            if (folderToDelete.isDirectory() && !isExcludedFolder(folderToDelete.getName(), excludeFolder) && folderToDelete.length() > 0) {
                for (File c : folderToDelete.listFiles()) {

                    deleteDir(c, parentFolder, excludeFolder);
                }
            }

            if (!folderToDelete.getAbsolutePath().equalsIgnoreCase(parentFolder.getAbsolutePath()) && !isExcludedFolder(folderToDelete.getName(), excludeFolder)) {
                folderToDelete.delete();
            }
        }
    }

    public static void deleteTitleDir(File folderToDelete, File parentFolder) {

        // Works like deleteDir without exclusions: everything below parentFolder is removed and
        // parentFolder itself stays.
        if (folderToDelete.isDirectory()) {

            for (File c : folderToDelete.listFiles()) {

                deleteTitleDir(c, parentFolder);
            }

        }
        if (!folderToDelete.getAbsolutePath().equalsIgnoreCase(parentFolder.getAbsolutePath())) {
            folderToDelete.delete();

        }

    }

    private static boolean isExcludedFolder(String fileName, String excludeFolder) {
        // Matching is substring containment on excludeFolder, so one string can list several
        // names; null excludes nothing.
        if (excludeFolder != null && excludeFolder.contains(fileName)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the file:// path of the requested file inside the current book's directory
     * 
     * @param path
     * @return
     */
    public static String getContentPath(Context mcontext, String path) {
        CustomLog.writeCustomLog("getContentPath, " + "file://" + new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator, PapyrusConst.CURRENT_BOOK_ID + File.separator + PapyrusConst.CURRENT_BOOK_CHECKSUM + File.separator + path)
                .getAbsolutePath());
        return "file://" + new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator, PapyrusConst.CURRENT_BOOK_ID + File.separator + PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM + File.separator + path)
                .getAbsolutePath();
    }

    /**
     * check the requested directory exists or not. If not existed create it.
     * 
     * @param dirPath
     */
    public static void dirChecker(String dirPath) {
        File f = new File(dirPath);

        // mkdirs also creates missing parents; nothing happens when the directory already exists.
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    public static boolean fileExistsInAsset(Context mContext, String dirName, String filename) {
        boolean exists = false;
        try {
            // Lists only the direct entries of dirName in the app assets, so filename must be a
            // bare name; a listing error leaves the result false.
            String[] files = mContext.getResources().getAssets().list(dirName);
            exists = Arrays.asList(files).contains(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return exists;
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static final String getFFHtmlFilePath(Context mContext, HashMap<String, String> mapPageDetails) {
        String htmlFullPath = "";
        // Pages with no type read the lowercase "url" key, FCItem pages read "Url", and SCItem
        // pages are resolved by Utils from their data id, source and template; any other type, or
        // a null map, returns the empty string.
        if (mapPageDetails != null) {
            String strType = mapPageDetails.get("type");
            if (strType == null) {
                htmlFullPath = getContentPath(mContext, mapPageDetails.get("url"));
            } else if (strType.equalsIgnoreCase("FCItem")) {
                htmlFullPath = getContentPath(mContext, mapPageDetails.get("Url"));
            } else if (strType.equalsIgnoreCase("SCItem")) {
                htmlFullPath = Utils.getStructureContentFile(mapPageDetails.get("DataID"), mapPageDetails.get("DataSrc"), mapPageDetails.get("Template"));
            }
        }
        CustomLog.writeCustomLog("HTML Path --> " + htmlFullPath);
        return htmlFullPath;
    }

}
