/*
 * Routes playback commands from the UI to SongService by sending Intent actions (PLAY, PAUSE,
 * SEEK_TO, PLAYBACK_SPEED, STOP), and keeps shared player state in PlayerConstants static fields
 * such as CURRENT_SONG, SONG_NUMBER and MANUALLY_PAUSED. All state here is static, so the
 * singleton from getInstance serves mainly to record the latest Context, which every static method
 * reads; getInstance has to run first. The goAhead flag gates seeks and track changes: it is
 * cleared when a request starts, and within this class it is set again only by getAbsolutePath on
 * a missing file, by the end-of-list branches of playNext and playPrev, and by onServiceDestroyed.
 * A registered UiUpdateListener is told about track, seek and play/pause changes.
 */
package net.dravafen.papertrell.components.mediagallery.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.MG03;
import net.dravafen.papertrell.components.mediagallery.R;
import net.dravafen.papertrell.components.mediagallery.receiver.NotificationHandler;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;
import net.dravafen.papertrell.utils.Utils;

public class SongServiceManager {

    private static SongServiceManager songServiceManager = null;
    /**
     * Replaced on every getInstance call, so the most recent caller's Context is the one all
     * static methods use.
     */
    private static Context mContext;
    private static UiUpdateListener uiUpdateListener;
    static NotificationHandler notifHandler;
    public static boolean goAhead = true;

    private SongServiceManager(Context mContext) {
        SongServiceManager.mContext = mContext;
    }

    /**
     * The first call constructs the instance; later calls only swap the stored Context and return
     * the same object.
     */
    public static SongServiceManager getInstance(Context mContext) {
        if (songServiceManager != null) {
            SongServiceManager.mContext = mContext;
        } else {
            songServiceManager = new SongServiceManager(mContext);

        }
        return songServiceManager;
    }

    public void setUiUpdateListener(UiUpdateListener uiUpdateListener) {
        SongServiceManager.uiUpdateListener = uiUpdateListener;
    }

    /**
     * Pause path: if either headphone or isPlaying is true, PAUSE is sent only when the service is
     * marked running and a Context exists, the UI is set to paused, and the result is false.
     * Resume path: with a current song, seekProgress -1 restarts it through playSong at
     * SONG_NUMBER, and any other value seeks there. For example, (false, false, true, 30000) sends
     * SEEK_TO at 30000 with resume true. The result is true whenever a current song exists, even
     * when seekTo does nothing because goAhead is false.
     */
    public static boolean playPauseEvent(boolean headphone, boolean isPlaying, boolean isResume, int seekProgress) {

        boolean successFlag = false;
        if ((headphone) || (isPlaying)) {
            if (PlayerConstants.SERVICE_RUNNING) {
                if (mContext != null) {
                    // From Android 8 (API 26) a service started from the background must be
                    // started with startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mContext.startForegroundService(new Intent(mContext, SongService.class).setAction("PAUSE"));
                    } else
                        mContext.startService(new Intent(mContext, SongService.class).setAction("PAUSE"));
                }
            }
            if (uiUpdateListener != null)
                uiUpdateListener.setPlayPauseState(false);
        } else {
            if (PlayerConstants.CURRENT_SONG != null) {
                if (seekProgress != -1) {
                    seekTo(seekProgress, isResume, PlayerConstants.CURRENT_SONG);
                } else
                    playSong(PlayerConstants.CURRENT_SONG, PlayerConstants.SONG_NUMBER);
                successFlag = true;
            }
        }
        return successFlag;
    }

    /**
     * Clears goAhead first, then resolves the local file. On success it records the index and
     * song, clears MANUALLY_PAUSED and sends PLAY with the path, artist and caption. With no
     * downloaded file, clearNotification pauses playback and tears down the notification. In both
     * cases the listener receives the content, provided content and Context are non-null.
     */
    public static void playSong(ContentData content, int songnumber) {
        goAhead = false;
        if (content != null && mContext != null) {
            final String path = getAbsolutePath(content);
            if (!TextUtils.isEmpty(path)) {
                PlayerConstants.SONG_NUMBER = songnumber;
                PlayerConstants.CURRENT_SONG = content;
                PlayerConstants.MANUALLY_PAUSED = false;
                // The Intent is built and sent from a new worker thread, so the service may
                // receive it after this method has returned.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, SongService.class);
                        intent.setAction("PLAY");
                        intent.putExtra("songPath", path);
                        intent.putExtra("artistName", content.artistname);
                        intent.putExtra("chapter", content.caption);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mContext.startForegroundService(intent);
                        } else
                            mContext.startService(intent);
                    }
                }).start();
            }else{
                clearNotification();
            }
            if (uiUpdateListener != null)
                uiUpdateListener.updateUiData(content);
        }
    }

    /**
     * Runs only while goAhead is true and clears it at once, so a second seek or track change is
     * ignored until goAhead is reset. The PROGRESS extra carries the target position and the
     * resume extra carries isResume.
     */
    private static void seekTo(int progress, boolean isResume, ContentData content) {
        if (goAhead) {
            goAhead = false;
            if (content != null && mContext != null) {
                final String mPath = getAbsolutePath(content);
                // getAbsolutePath returns null when neither copy of the file is usable; it has
                // already shown a toast and reopened goAhead by then.
                if (mPath != null) {
                    PlayerConstants.CURRENT_SONG = content;
                    PlayerConstants.MANUALLY_PAUSED = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intentsongservice = new Intent(mContext,
                                    SongService.class);
                            intentsongservice.setAction("SEEK_TO");
                            intentsongservice.putExtra("songPath", mPath);
                            intentsongservice.putExtra("artistName", content.artistname);
                            intentsongservice.putExtra("chapter", content.caption);
                            intentsongservice.putExtra("PROGRESS", progress);
                            if (isResume)
                                intentsongservice.putExtra("resume", true);
                            else
                                intentsongservice.putExtra("resume", false);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                mContext.startForegroundService(
                                        intentsongservice);
                            else
                                mContext.startService(
                                        intentsongservice);
                        }
                    }).start();
                    if (uiUpdateListener != null)
                        uiUpdateListener.updateUiData(content);
                }else{
                    clearNotification();
                }
            }
        }
    }

    /**
     * Takes the item after SONG_NUMBER from SONGS_ALBUM_LIST. For example, with SONG_NUMBER 4 and
     * five items, temp is 5 and out of range, so goAhead is reopened and playPauseEvent with
     * isPlaying true pauses playback.
     */
    public static void playNext() {
        if (goAhead) {
            goAhead = false;
            int temp = PlayerConstants.SONG_NUMBER + 1;
            if (temp > -1 && temp < PlayerConstants.SONGS_ALBUM_LIST.size()) {
                ContentData content = PlayerConstants.SONGS_ALBUM_LIST.get(temp);
                playSong(content, temp);
            } else {
                goAhead = true;
                playPauseEvent(false, true, false, -1);
            }
        }
    }

    public static void playPrev() {
        if (goAhead) {
            goAhead = false;
            // At SONG_NUMBER 0, temp becomes -1, which the lower-bound check turns into the pause
            // branch.
            int temp = PlayerConstants.SONG_NUMBER - 1;
            if (temp > -1 && temp < PlayerConstants.SONGS_ALBUM_LIST.size()) {
                ContentData content = PlayerConstants.SONGS_ALBUM_LIST.get(temp);
                playSong(content, temp);
            } else {
                goAhead = true;
                playPauseEvent(false, true, false, -1);
            }
        }
    }

    /**
     * Acts only above API 22 and only while the service reports playing; the Intent carries no
     * speed value.
     */
    public static void changePlaybackSpeed() {
        if (PapyrusConst.DEVICE_API_LEVEL > 22 && SongService.isPlaying()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mContext.startForegroundService(new Intent(mContext, SongService.class).setAction("PLAYBACK_SPEED"));
            else
                mContext.startService(new Intent(mContext, SongService.class).setAction("PLAYBACK_SPEED"));
        }
    }

    /**
     * from is compared case-insensitively with the localized forward and rewind strings, and any
     * other text seeks to the current position. Forward is applied only if it stays within the
     * duration, and rewind only if the result stays above zero. For example, at 3000 ms with a
     * backwardTime of 10000, 3000 - 10000 is not above zero, so the seek targets 3000. The seek
     * still depends on goAhead.
     */
    public static void forwardBackward(String from) {
        int startTime = SongService.getCurrPos();
        if (from.equalsIgnoreCase(mContext.getResources().getString(R.string.forward))) {
            // forward song
            if (startTime + PlayerConstants.forwardTime <= SongService.getDur()) {
                startTime = startTime + PlayerConstants.forwardTime;
            }
        } else if (from.equalsIgnoreCase(mContext.getResources().getString(R.string.rewind))) {
            // backward song
            if (startTime - PlayerConstants.backwardTime > 0) {
                startTime = startTime - PlayerConstants.backwardTime;
            }
        }
        seekTo(startTime, false, PlayerConstants.CURRENT_SONG);
    }

    /**
     * Stores the service's notification handler for clearNotification, then marks the song as
     * playing and pushes position and duration only if the player has actually started.
     */
    public static void mediaPlayerStarted(MediaPlayer mediaPlayer, NotificationHandler mNotifHandler) {
        notifHandler = mNotifHandler;
        if (mediaPlayer.isPlaying()) {
            PlayerConstants.SONG_PLAYING = true;
            if (uiUpdateListener != null)
                uiUpdateListener.setSeekData(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
        }
    }

    /**
     * Sends STOP through startService on every API level, then shows the paused state.
     */
    public static void stopService() {
        if (mContext != null)
            mContext.startService(new Intent(mContext, SongService.class).setAction("STOP"));
        if (uiUpdateListener != null)
            uiUpdateListener.setPlayPauseState(false);
    }

    //method to stop the service from outside the activity
    public static void stopService(Context context) {
        if (context != null)
            context.startService(new Intent(context, SongService.class).setAction("STOP"));
        if (uiUpdateListener != null)
            uiUpdateListener.setPlayPauseState(false);
    }

    /**
     * Resets the gate and playback flags so that the next seek or track change is accepted after
     * the service ends.
     */
    public static void onServiceDestroyed() {
        goAhead = true;
        MG03.BOOK_TITLE = "";
        PlayerConstants.SERVICE_RUNNING = false;
        PlayerConstants.SONG_PLAYING = false;
        PlayerConstants.MANUALLY_PAUSED = false;
    }

    /**
     * Prefers SDCARDPathUser + url, then SDCARDPath + url. Each candidate needs both an existing
     * file and downloadingStatus equal to DOWNLOAD_COMPLETED. Otherwise it shows a toast, reopens
     * goAhead and returns null.
     */
    private static String getAbsolutePath(ContentData mcontent) {
        String mPath;
        if (new File(PlayerConstants.SDCARDPathUser + mcontent.url).exists() && mcontent.downloadingStatus == ContentData.DOWNLOAD_COMPLETED) {
            mPath = PlayerConstants.SDCARDPathUser + mcontent.url;
        } else if (new File(PlayerConstants.SDCARDPath + mcontent.url).exists() && mcontent.downloadingStatus == ContentData.DOWNLOAD_COMPLETED) {
            mPath = PlayerConstants.SDCARDPath + mcontent.url;
        } else {
            Utils.showToast(mContext, "The chapter needs to be downloaded");
            goAhead = true;
            mPath = null;
        }
        return mPath;
    }

    /**
     * A positive SLEEP_TIMER_TIME stamps the start time as now and asks SleepTimerService to set
     * the timer. Zero or a negative value cancels it instead.
     */
    public static void setSleepTimer() {
        if (PlayerConstants.SLEEP_TIMER_TIME > 0) {
            PlayerConstants.SLEEP_TIMER_START_TIME = System.currentTimeMillis();
            Intent intent = new Intent(mContext, SleepTimerService.class);
            intent.putExtra("SET_TIMER", true);
            intent.putExtra("REQ_CODE", 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mContext.startForegroundService(intent);
            else
                mContext.startService(intent);
        } else {
            cancelSleepTimer();
        }
    }

    private static void cancelSleepTimer() {
        Intent intent = new Intent(mContext, SleepTimerService.class);
        intent.putExtra("SET_TIMER", false);
        intent.putExtra("REQ_CODE", 0);
        mContext.startService(intent);
    }

    /**
     * Pauses through the isPlaying branch of playPauseEvent, then lets the handler recorded by
     * mediaPlayerStarted tear down its notification, if one was recorded.
     */
    private static void clearNotification() {
        playPauseEvent(false, true, false, -1);
        if(notifHandler!=null){
            notifHandler.onServiceDestroy();
        }
    }

    public interface UiUpdateListener {
        void setSeekData(int progress, int duration);

        void updateUiData(ContentData content);

        void setPlayPauseState(boolean playSong);

        void finishActivity();
    }
}
