/*
 * Static helpers for the media player. They check whether a service class is among the running
 * services, load embedded or default album art, format millisecond durations in two styles,
 * compare PapyrusConst.DEVICE_API_LEVEL with fixed API levels, and produce a blurred cover
 * thumbnail. getAlbumart reads PlayerConstants.SONGS_LIST at SONG_NUMBER, so it depends on
 * current-track state that is set elsewhere.
 */
package net.dravafen.papertrell.components.mediagallery.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.File;

import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.R;
import net.dravafen.papertrell.utils.BlurBitmap;

public class UtilFunctions {
    static String LOG_CLASS = "UtilFunctions";

    /**
     * Compares serviceName with each running service's fully qualified class name and stops at the
     * first match; passing Integer.MAX_VALUE asks for every running service.
     */
    public static boolean isServiceRunning(String serviceName, Context context) {
        boolean serviceRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }
        return serviceRunning;
    }

    @SuppressLint("NewApi")
    public static Bitmap getAlbumart(String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        ContentData audio = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
        String imgPath;
        if(audio.downloadUrl!=null && !audio.downloadUrl.equalsIgnoreCase("") && new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY
                + "/" + PapyrusConst.CURRENT_BOOK_ID + "/" + "UserData" + "/" + audio.url).exists())
            imgPath = PapyrusConst.PAPYRUS_BASE_DIRECTORY
                    + "/" + PapyrusConst.CURRENT_BOOK_ID + "/" + "UserData" + "/" + audio.url;
        else
            imgPath = path + audio.url;
        mmr.setDataSource(imgPath);
        byte[] data = mmr.getEmbeddedPicture();
        if (data != null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }

    /**
     * Catching Error as well as Exception also covers failures such as OutOfMemoryError while
     * decoding; in any such case the result is null.
     */
    public static Bitmap getDefaultAlbumArt(Context context) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart_default, options);
        } catch (Error | Exception ee) {
        }
        return bm;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, padding minutes and seconds to two
     * digits. For example, 3725000 gives sec 5, min 2 and hour 1, which is "1:02:05". For 125000
     * the hour is 0, so only "02:05" is returned.
     */
    public static String getDuration(long milliseconds) {

        long sec = (milliseconds / 1000) % 60;
        long min = (milliseconds / (60 * 1000)) % 60;
        long hour = milliseconds / (60 * 60 * 1000);

        String secondsString = "";
        String minutesString = "";
        String hourString = "";

        if (sec < 10) {
            secondsString = "0" + sec;
        } else {
            secondsString = "" + sec;
        }
        if (min < 10) {
            minutesString = "0" + min;
        } else {
            minutesString = "" + min;
        }
        hourString = "" + hour;

        String time = "";
        if (hour > 0) {
            time = hourString + ":" + minutesString + ":" + secondsString;
        } else {
            time = minutesString + ":" + secondsString;
        }

        return time;
    }

    /**
     * Same breakdown as getDuration, but with unit letters. For example, 3725000 gives "1 H 02 M
     * 05 S" and 125000 gives "02 M 05 S".
     */
    public static String getDurationinFormat(long milliseconds) {

        long sec = (milliseconds / 1000) % 60;
        long min = (milliseconds / (60 * 1000)) % 60;
        long hour = milliseconds / (60 * 60 * 1000);

        String secondsString = "";
        String minutesString = "";
        String hourString = "";

        if (sec < 10) {
            secondsString = "0" + sec;
        } else {
            secondsString = "" + sec;
        }
        if (min < 10) {
            minutesString = "0" + min;
        } else {
            minutesString = "" + min;
        }
        hourString = "" + hour;

        String time = "";
        if (hour > 0) {
            time = hourString + " H " + minutesString + " M " + secondsString + " S";
        } else {
            time = minutesString + " M " + secondsString + " S";
        }

        return time;
    }

    /**
     * True from API 16 (JELLY_BEAN) upward.
     */
    public static boolean currentVersionSupportBigNotification() {
        if (PapyrusConst.DEVICE_API_LEVEL >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }

    /**
     * True from API 14 (ICE_CREAM_SANDWICH) upward.
     */
    public static boolean currentVersionSupportLockScreenControls() {
        if (PapyrusConst.DEVICE_API_LEVEL >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }

    /**
     * Decodes the cover at SDCARDPath + coverImg and blurs it with BlurBitmap.fastblur at a fixed
     * radius of 8.
     */
    public static Bitmap getBlurThumbNail(String coverImg, Context mContext) {
        Bitmap blurBitmap = null;
        Bitmap bitmap = BitmapFactory.decodeFile(PlayerConstants.SDCARDPath + coverImg);
        int blurRadius = 8;
        blurBitmap = BlurBitmap.fastblur(bitmap, blurRadius, mContext);
        return blurBitmap;
    }
}
