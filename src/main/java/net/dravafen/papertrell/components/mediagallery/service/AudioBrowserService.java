/*
 * Hosts the media browser and media session for locally stored audio. Clients browse a root list
 * of titles and then each title's chapters, and transport commands arrive through the session
 * callback. onCreate must run first, since it builds the library, the session and the playback
 * manager that every other method uses. Play, resume and skip requests all go through
 * onPlayFromMediaId, which loads the chapter's metadata, publishes it on the session and starts
 * playback; playback state flows back to the session through the callback registered in onCreate.
 */
package net.dravafen.papertrell.components.mediagallery.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.List;

/**
 * Media browser service exposing the locally stored audio titles and their
 * chapters to media clients, and driving playback through a media session.
 */
@SuppressLint("NewApi")
public class AudioBrowserService extends MediaBrowserServiceCompat {

    /**
     * Static, so every instance shares it; it holds the application context from the latest
     * onCreate.
     */
    private static Context mContext;

    private static String packageName;

    private MusicLibrary musicLibrary;

    private MediaSessionCompat mediaSession;

    private PlaybackManager playbackManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        packageName = getPackageName();
        musicLibrary = new MusicLibrary(mContext);
        mediaSession = new MediaSessionCompat(this, "MusicService");
        // mCallback is a field initializer, so it already exists when onCreate runs and can be
        // registered here.
        mediaSession.setCallback(mCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        setSessionToken(mediaSession.getSessionToken());
        playbackManager = new PlaybackManager(mContext, new PlaybackManager.Callback() {
            @Override
            public void onPlaybackStatusChanged(PlaybackStateCompat state) {
                mediaSession.setPlaybackState(state);
            }
        }, musicLibrary);
    }

    @Override
    public void onDestroy() {
        playbackManager.pause();
        playbackManager.release();
        mediaSession.release();
        super.onDestroy();
    }

    /**
     * Returns the static value set in onCreate, so it is null until some instance has been
     * created.
     */
    public String getAppPackageName() {
        return packageName;
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, whatever its package or uid, and no extras.
        return new BrowserRoot(musicLibrary.getRoot(), null);
    }

    @Override
    public void onLoadChildren(final String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(musicLibrary.getMediaItems(parentId));
    }

    final MediaSessionCompat.Callback mCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            mediaSession.setActive(true);
            MediaMetadataCompat metadata = musicLibrary.getMetadata(AudioBrowserService.this, mediaId);
            mediaSession.setMetadata(metadata);
            playbackManager.play(metadata);
        }

        @Override
        public void onPlay() {
            // Resuming replays the current chapter through onPlayFromMediaId, which reloads its
            // metadata; if nothing has been played yet, nothing happens.
            if (playbackManager.getCurrentMediaId() != null) {
                onPlayFromMediaId(playbackManager.getCurrentMediaId(), null);
            }
        }

        @Override
        public void onPause() {
            playbackManager.pause();
        }

        @Override
        public void onStop() {
            // Stopping the service leads to onDestroy, which pauses playback and then releases the
            // player and the session.
            stopSelf();
        }

        @Override
        public void onSkipToNext() {
            onPlayFromMediaId(musicLibrary.getNextSong(playbackManager.getCurrentMediaId()), null);
        }

        @Override
        public void onSkipToPrevious() {
            onPlayFromMediaId(musicLibrary.getPreviousSong(playbackManager.getCurrentMediaId()), null);
        }
    };

}
