/*
 * Plays an audio URI through a MediaPlayer held in the shared static
 * PapyrusConst.HTML_AUDIO_PLAYER, so other code sees and drives the same player. onCreate requests
 * audio focus and creates the player, and each start command carrying AUDIO_URI resets the player
 * to the new source and plays it. Audio focus changes and phone call states pause, duck or restart
 * that player, while completion or teardown clears the currentAudioId global variable. onStop,
 * onPause and onDestroy all stop and release the player, and a released player cannot be reused
 * until onCreate makes a new one.
 */
package net.dravafen.papertrell.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.GlobalVariableProcessor;
import net.dravafen.papertrell.utils.Utils;

public class ExecuteSongService extends Service {

    private static final String LOGCAT = null;

    AudioManager audioManager;

    /**
     * Shared by every requestAudioFocus and abandonAudioFocus call, because abandoning focus
     * matches the listener instance that made the request.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume playback
                    if (PapyrusConst.HTML_AUDIO_PLAYER != null && PapyrusConst.HTML_SONG_PAUSED) {
                        // Restores full volume in case an earlier duck lowered it to 0.2.
                        PapyrusConst.HTML_AUDIO_PLAYER.setVolume(1.0f, 1.0f);
                        PapyrusConst.HTML_AUDIO_PLAYER.start();
                        PapyrusConst.HTML_SONG_PAUSED = true;
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lost focus for an unbounded amount of time:
                    // pause playback
                    if (PapyrusConst.HTML_AUDIO_PLAYER != null) PapyrusConst.HTML_AUDIO_PLAYER.pause();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Lost focus for a short time, but we have to stop
                    // playback. We don't release the media player because
                    // playback is likely to resume
                    if (PapyrusConst.HTML_AUDIO_PLAYER != null) {
                        PapyrusConst.HTML_AUDIO_PLAYER.pause();
                        PapyrusConst.HTML_SONG_PAUSED = true;
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Lost focus for a short time, but it's ok to keep playing
                    // at an attenuated level
                    if (PapyrusConst.HTML_AUDIO_PLAYER != null) PapyrusConst.HTML_AUDIO_PLAYER.setVolume(0.2f, 0.2f);
                    break;

                default:
                    break;
            }
        }
    };

    //create phone listener
    PhoneStateListener phoneStateListener = new PhoneStateListener(){
        // Ringing and off-hook both pause; idle restarts playback only when HTML_SONG_PAUSED is
        // set.
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            //check active call for phone call
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //incoming call ringing; pause player
                if (PapyrusConst.HTML_AUDIO_PLAYER != null) PapyrusConst.HTML_AUDIO_PLAYER.pause();

            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                //incoming call ends; resume player
                if (PapyrusConst.HTML_SONG_PAUSED && PapyrusConst.HTML_AUDIO_PLAYER != null)
                {
                    PapyrusConst.HTML_AUDIO_PLAYER.start();
                    PapyrusConst.HTML_SONG_PAUSED = true;
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                //call active; pause player
                if (PapyrusConst.HTML_AUDIO_PLAYER != null) PapyrusConst.HTML_AUDIO_PLAYER.pause();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested before the player exists; the listener checks for a null player, so
        // an early focus callback does nothing.
        audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        Utils.Logd(LOGCAT, "Service Started!");
        // The shared field now points at a new idle player, whose completion listener clears
        // currentAudioId when a track ends.
        PapyrusConst.HTML_AUDIO_PLAYER = new MediaPlayer();
        PapyrusConst.HTML_AUDIO_PLAYER.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Runs when playback ends on its own, so currentAudioId is cleared just as it is
                // when the service stops.
                GlobalVariableProcessor globalVariable = new GlobalVariableProcessor(getApplicationContext(), "currentAudioId", "");
                globalVariable.clearVariable();
            }
        });

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; playback is driven only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Uri soundUri;

        // A null intent, as delivered on a START_STICKY restart, or an intent without AUDIO_URI
        // changes nothing and still keeps the service sticky.
        if ( intent != null && intent.hasExtra("AUDIO_URI")) {

            soundUri = Uri.parse(intent.getStringExtra("AUDIO_URI"));

            // Set before the try, so it stays true even if loading the URI fails.
            PapyrusConst.HTML_SONG_SERVICE_RUNNING = true;
            try {
                // Stops a playing track, then resets in any state so setDataSource can take the
                // new URI.
                if (PapyrusConst.HTML_AUDIO_PLAYER.isPlaying()) {

                    PapyrusConst.HTML_AUDIO_PLAYER.stop();
                }
                PapyrusConst.HTML_AUDIO_PLAYER.reset();
                // Focus is requested again for each track, because the stop paths abandon it.
                audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                PapyrusConst.HTML_AUDIO_PLAYER.setDataSource(this, soundUri);
                // prepare is synchronous, so a slow or remote URI blocks onStartCommand, which
                // runs on the main thread.
                PapyrusConst.HTML_AUDIO_PLAYER.prepare();
                PapyrusConst.HTML_AUDIO_PLAYER.start();
                PapyrusConst.HTML_SONG_PAUSED = true;

            } catch (Exception e) {
                // Any failure from reset through start is printed and swallowed, leaving the
                // player in whatever state the failing call left it.
                e.printStackTrace();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent.
        return START_STICKY;
    }

    /**
     * Not a Service lifecycle callback, so it runs only where called explicitly; after it the
     * shared player is released.
     */
    public void onStop() {
        PapyrusConst.HTML_SONG_SERVICE_RUNNING = false;
        GlobalVariableProcessor globalVariable = new GlobalVariableProcessor(getApplicationContext(), "currentAudioId", "");
        PapyrusConst.HTML_SONG_PAUSED = true;
        audioManager.abandonAudioFocus(focusChangeListener);
        globalVariable.clearVariable();
        PapyrusConst.HTML_AUDIO_PLAYER.stop();
        PapyrusConst.HTML_AUDIO_PLAYER.release();
    }

    /**
     * Unlike onStop, this leaves the running flag, the paused flag and currentAudioId untouched.
     */
    public void onPause() {
        PapyrusConst.HTML_AUDIO_PLAYER.stop();
        PapyrusConst.HTML_AUDIO_PLAYER.release();
        audioManager.abandonAudioFocus(focusChangeListener);
    }

    @Override
    public void onDestroy() {
        // The running flag and currentAudioId are cleared before the player is released, so both
        // read as stopped even if stop or release throws.
        PapyrusConst.HTML_SONG_SERVICE_RUNNING = false;
        GlobalVariableProcessor globalVariable = new GlobalVariableProcessor(getApplicationContext(), "currentAudioId", "");
        globalVariable.clearVariable();
        audioManager.abandonAudioFocus(focusChangeListener);
        PapyrusConst.HTML_AUDIO_PLAYER.stop();
        PapyrusConst.HTML_AUDIO_PLAYER.release();
    }


}
