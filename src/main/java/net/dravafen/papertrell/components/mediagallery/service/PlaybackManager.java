package net.dravafen.papertrell.components.mediagallery.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Plays the chapters that AudioBrowserService's clients pick, one MediaPlayer at a time, and
 * reports each state change through the callback.
 */
public class PlaybackManager implements MediaPlayer.OnCompletionListener {

    public interface Callback {
        void onPlaybackStatusChanged(PlaybackStateCompat state);
    }

    private final Context mContext;
    private final Callback callback;
    private final MusicLibrary musicLibrary;
    private MediaPlayer mediaPlayer;
    private String currentMediaId;

    public PlaybackManager(Context mContext, Callback callback, MusicLibrary musicLibrary) {
        this.mContext = mContext;
        this.callback = callback;
        this.musicLibrary = musicLibrary;
    }

    public String getCurrentMediaId() {
        return currentMediaId;
    }

    /**
     * Starts the chapter of the metadata; the same chapter as the current one resumes where it
     * was paused.
     */
    public void play(MediaMetadataCompat metadata) {
        String mediaId = metadata.getDescription().getMediaId();
        if (mediaPlayer == null || !mediaId.equals(currentMediaId)) {
            release();
            currentMediaId = mediaId;
            // create() returns null when the file cannot be played.
            mediaPlayer = MediaPlayer.create(mContext, musicLibrary.getMusicUri(mediaId));
            if (mediaPlayer == null) {
                updateState(PlaybackStateCompat.STATE_ERROR);
                return;
            }
            mediaPlayer.setOnCompletionListener(this);
        }
        mediaPlayer.start();
        updateState(PlaybackStateCompat.STATE_PLAYING);
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        updateState(PlaybackStateCompat.STATE_PAUSED);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        updateState(PlaybackStateCompat.STATE_STOPPED);
    }

    /** Lets go of the player; the next play creates it again. */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void updateState(int state) {
        long position = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(state, position, 1.0f)
                .build();
        callback.onPlaybackStatusChanged(playbackState);
    }
}
