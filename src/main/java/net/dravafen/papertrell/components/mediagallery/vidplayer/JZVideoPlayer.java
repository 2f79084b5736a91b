/*
 * Shows one video player at a time over the activity's content view. startFullscreen builds a
 * player subclass by reflection, adds it on top and starts loading the path, and onPrepared starts
 * playback. The activity forwards its pause and resume to goOnPlayOnPause and goOnPlayOnResume.
 * Closing, by completion, back press or a button, removes the player and may finish the activity.
 * The three static fields hold the state that these static calls share.
 */
package net.dravafen.papertrell.components.mediagallery.vidplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import net.dravafen.papertrell.utils.Utils;

/**
 * A full-screen video player laid over the activity's content: a VideoView with the system
 * MediaController. Only one player is shown at a time; the static calls act on it.
 */
public class JZVideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * The player on screen, or null; releaseAllVideos is the only place that clears it.
     */
    protected static JZVideoPlayer currentPlayer = null;
    private static boolean activityActive = true;
    /**
     * True when playback is held back because the activity left the foreground; goOnPlayOnResume
     * then restarts it.
     */
    private static boolean pausedByActivity = false;

    protected VideoView videoView;
    protected boolean finishActivity;

    public JZVideoPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // Being clickable keeps touches from reaching the views underneath the player.
        setClickable(true);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        MediaController mediaController = new MediaController(context);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
    }

    /**
     * Opens a player of class cls over the activity that context is, plays path (a file path or
     * URL) and, when finishActivity is true, closes the activity too when the video ends or the
     * player is closed.
     */
    public static void startFullscreen(Context context, Class<? extends JZVideoPlayer> cls, String path, boolean finishActivity, String title) {
        // Any player already on screen is stopped and removed before the new one is added.
        releaseAllVideos();
        try {
            // The class must have a public constructor that takes only a Context. On any failure
            // the error is logged and no player is shown.
            JZVideoPlayer player = cls.getConstructor(Context.class).newInstance(context);
            player.finishActivity = finishActivity;
            player.setTitle(title);
            // context must be an Activity, or the cast throws and is logged the same way.
            ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            content.addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            currentPlayer = player;
            activityActive = true;
            // Setting the path starts preparing the video; onPrepared then starts it.
            player.videoView.setVideoPath(path);
            player.videoView.requestFocus();
        } catch (Exception e) {
            Utils.Loge("JZVideoPlayer", e.toString());
        }
    }

    /**
     * Shows the caption of the video; the plain player has none.
     */
    protected void setTitle(String title) {
    }

    /**
     * Closes the player if one is showing; true means the back press was used for that.
     */
    public static boolean backPress() {
        if (currentPlayer == null) {
            return false;
        }
        currentPlayer.close();
        return true;
    }

    public static void releaseAllVideos() {
        if (currentPlayer != null) {
            currentPlayer.videoView.stopPlayback();
            ((ViewGroup) currentPlayer.getParent()).removeView(currentPlayer);
            currentPlayer = null;
        }
        // Cleared so a later resume does not start a player that was never paused.
        pausedByActivity = false;
    }

    /**
     * False while the activity is not in the foreground: a video that gets ready then waits.
     */
    public static void setActivityStatus(boolean active) {
        // This does not pause anything itself; goOnPlayOnPause does that.
        activityActive = active;
    }

    public static void goOnPlayOnPause() {
        // Only a video that is actually playing is marked, so a video the user had paused stays
        // paused on resume.
        if (currentPlayer != null && currentPlayer.videoView.isPlaying()) {
            currentPlayer.videoView.pause();
            pausedByActivity = true;
        }
    }

    public static void goOnPlayOnResume() {
        activityActive = true;
        if (currentPlayer != null && pausedByActivity) {
            currentPlayer.videoView.start();
            pausedByActivity = false;
        }
    }

    /**
     * Closes this player, and its activity when it was opened to show only this video.
     */
    protected void close() {
        // The player still holds its context after being removed, so finishing uses the activity
        // that hosted it.
        boolean finish = finishActivity;
        releaseAllVideos();
        if (finish) {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A video that becomes ready while the activity is away is only marked, and starts on the
        // next goOnPlayOnResume.
        if (activityActive) {
            videoView.start();
        } else {
            pausedByActivity = true;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The end of the video closes the player, and the activity too if finishActivity was set.
        close();
    }
}
