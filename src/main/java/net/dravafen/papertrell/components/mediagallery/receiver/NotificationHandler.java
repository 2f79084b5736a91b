/*
 * Builds and posts the player notification and turns its button presses back into player commands.
 * showNotif is called with the current track and playing state, and each call replaces the same
 * notification. The buttons fire broadcasts to NotificationReceiver, which reads the shared
 * PlayerConstants flags and calls SongServiceManager. onServiceDestroy removes the notification
 * when the service ends.
 */
package net.dravafen.papertrell.components.mediagallery.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.MG03;
import net.dravafen.papertrell.components.mediagallery.service.SongService;
import net.dravafen.papertrell.components.mediagallery.service.SongServiceManager;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;

/**
 * The player notification of SongService: track name, book title and chapter, with previous,
 * play/pause, next and close buttons. The buttons and the headset plug reach NotificationReceiver,
 * which passes them to SongServiceManager.
 */
public class NotificationHandler {

    /**
     * These action strings are what let NotificationReceiver tell the four buttons apart.
     */
    public static final String ACTION_PLAY_PAUSE = "net.dravafen.papertrell.mediagallery.PLAY_PAUSE";
    public static final String ACTION_NEXT = "net.dravafen.papertrell.mediagallery.NEXT";
    public static final String ACTION_PREVIOUS = "net.dravafen.papertrell.mediagallery.PREVIOUS";
    public static final String ACTION_CLOSE = "net.dravafen.papertrell.mediagallery.CLOSE";

    /**
     * A fixed id makes every showNotif replace the previous notification and lets onServiceDestroy
     * cancel it.
     */
    private static final int NOTIFICATION_ID = 3003;

    private static NotificationHandler notificationHandler = null;
    private Context mContext;
    private NotificationManager notificationManager;

    private NotificationHandler(Context mContext) {
        this.mContext = mContext;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Later calls return the same object, built with the context of the first call.
     */
    public static NotificationHandler getInstance(Context mContext) {
        if (notificationHandler == null) {
            notificationHandler = new NotificationHandler(mContext);
        }
        return notificationHandler;
    }

    /**
     * Posts or replaces the notification; while playing it cannot be swiped away and its middle
     * button pauses, otherwise it plays.
     */
    public void showNotif(String title, String artist, String chapter, boolean playing) {
        Intent openPlayer = new Intent(mContext, MG03.class);
        // Tells MG03, when it is opened from the notification, whether the track was playing.
        openPlayer.putExtra("SongState", playing);
        openPlayer.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused and its
        // extras are refreshed on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, openPlayer,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, PapyrusConst.MEDIA_GALLERY_CHANNEL_ID)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(chapter)
                .setContentText(title)
                .setSubText(artist)
                .setContentIntent(contentIntent)
                .setOngoing(playing)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(android.R.drawable.ic_media_previous, "Previous", actionIntent(ACTION_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play", actionIntent(ACTION_PLAY_PAUSE))
                .addAction(android.R.drawable.ic_media_next, "Next", actionIntent(ACTION_NEXT))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", actionIntent(ACTION_CLOSE));
        // Because notify uses NOTIFICATION_ID, posting again updates the notification rather than
        // adding a second one.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void onServiceDestroy() {
        // Removes the notification posted under the same id, if one is showing.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private PendingIntent actionIntent(String action) {
        // The explicit receiver class sends the broadcast only to NotificationReceiver; the action
        // tells it which button was pressed.
        Intent intent = new Intent(mContext, NotificationReceiver.class).setAction(action);
        // Intents that differ only in action are distinct PendingIntents, so the four buttons
        // don't overwrite each other despite sharing request code 0.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Takes the notification buttons (declared in the manifest) and, registered by SongService,
     * the headset plug: pulling the headset out pauses.
     */
    public static class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The headset broadcast arrives only while SongService keeps this receiver registered.
            // The button actions come through the manifest declaration.
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The sticky broadcast delivered on registering only tells the current state.
                if (!isInitialStickyBroadcast() && intent.getIntExtra("state", 0) == 0) {
                    SongServiceManager.playPauseEvent(true, false, false, -1);
                }
            } else if (ACTION_PLAY_PAUSE.equals(action)) {
                // The button toggles according to the shared SONG_PLAYING flag, not according to
                // the notification's last label.
                if (PlayerConstants.SONG_PLAYING) {
                    // Only a button pause sets MANUALLY_PAUSED; a headset pause leaves it as it
                    // was.
                    PlayerConstants.MANUALLY_PAUSED = true;
                    SongServiceManager.playPauseEvent(false, true, false, -1);
                } else {
                    // Resumes from the position SongService reports, so playback continues where
                    // it paused.
                    SongServiceManager.playPauseEvent(false, false, true, SongService.getCurrPos());
                }
            } else if (ACTION_NEXT.equals(action)) {
                SongServiceManager.playNext();
            } else if (ACTION_PREVIOUS.equals(action)) {
                SongServiceManager.playPrev();
            } else if (ACTION_CLOSE.equals(action)) {
                SongServiceManager.stopService(context);
            }
        }
    }
}
