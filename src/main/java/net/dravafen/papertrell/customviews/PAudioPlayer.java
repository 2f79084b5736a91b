/*
 * Plays one audio file, named by a string Intent extra, in a small player panel with a play/pause
 * button, a seek bar and a close button. onCreate binds the views, then initViews starts playback
 * at once and schedules startPlayProgressUpdater, which re-posts itself through the handler every
 * second while the player runs. The MediaPlayer, the handler and the isPlaying flag are shared by
 * the button, seek-bar, completion and teardown paths, which release the player and drop the
 * pending progress callback before the activity goes away.
 */
package net.dravafen.papertrell.customviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

@SuppressLint("ClickableViewAccessibility")
public class PAudioPlayer extends Activity {

    private Context mContext;

    private ImageButton buttonPlayPause;
    private SeekBar seekBar;
    private boolean isPlaying = false;
    private MediaPlayer mediaPlayer;

    private String audioFile;
    /**
     * Intent extra key under which callers pass the path or URI string handed to
     * MediaPlayer.setDataSource.
     */
    public static final String AUDIO_FILE_NAME = "audioFileName";

    private LinearLayout llParent;
    private LinearLayout ll;
    private ImageButton buttonClose;

    /**
     * Runs the progress runnable on the main thread; the close and back paths null it after
     * removing its pending callback.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audioplayer);
        Utils.setHardWareFlags(getWindow());

        DisplayUtils.setScreenConfiguration( PAudioPlayer.this );
        // init must run before initViews, which uses the views it looks up.
        this.init();

        this.audioFile = this.getIntent().getStringExtra(AUDIO_FILE_NAME);


        this.initViews();

        // Setting even a null listener makes the inner panel clickable, so taps on the player
        // itself are consumed there and don't reach llParent's close handler below.
        ll.setOnClickListener(null);
        // Tapping the area around the panel closes the player the same way the close button does.
        llParent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;

                        PAudioPlayer.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The queued progress runnable must be removed, otherwise it would call into the
                // player that was just released and nulled.
                try {
                    if (handler != null) {
                        handler.removeCallbacks(notification);
                        handler = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;

                        PAudioPlayer.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (handler != null) {
                        handler.removeCallbacks(notification);
                        handler = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void init() {
        this.mContext = this;
        ll = (LinearLayout) this.findViewById(R.id.ll);
        llParent = (LinearLayout) findViewById(R.id.llParent);
        seekBar = (SeekBar) this.findViewById(R.id.seekBar);
        buttonPlayPause = (ImageButton) this.findViewById(R.id.btn_play_pause);
        buttonClose = (ImageButton) this.findViewById(R.id.btn_close);
    }

    private void initViews() {

        this.buttonPlayPause.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                PAudioPlayer.this.buttonClick();
            }
        });

        // setDataSource, prepare and start run synchronously here; if any of them throws, playback
        // never starts and the activity finishes.
        this.mediaPlayer = new MediaPlayer();
        try {
            this.mediaPlayer.setDataSource(this.audioFile);
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
            // Duration and positions are in milliseconds, so a 95-second file gives a bar max of
            // 95000, and the bar moves by about 1000 per update.
            this.seekBar.setMax(mediaPlayer.getDuration());
            this.startPlayProgressUpdater();
            this.isPlaying = true;
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }

        // Returning false lets the SeekBar still handle the touch and move its thumb; the player
        // only jumps while playing, and a paused player picks up the thumb position on the next
        // play through buttonClick.
        this.seekBar.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                PAudioPlayer.this.seekChange(v);
                return false;
            }
        });

        // At the end of the file the player is reset and prepared again from the same source
        // without starting, so the next play tap restarts from the bar's position; if re-preparing
        // throws, the player stays reset.
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                PAudioPlayer.this.mediaPlayer.reset();
                try {
                    PAudioPlayer.this.mediaPlayer.setDataSource(PAudioPlayer.this.audioFile);
                    PAudioPlayer.this.mediaPlayer.prepare();
                    PAudioPlayer.this.seekBar.setMax(mediaPlayer.getDuration());
                    PAudioPlayer.this.isPlaying = false;

                    PAudioPlayer.this.buttonPlayPause.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            PAudioPlayer.this.buttonClick();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirrors the player position into the seek bar and, while playing, re-posts itself after 1000
     * ms; once playback has stopped (paused or completed) the loop ends and the button shows the
     * play image until buttonClick starts it again.
     */
    public void startPlayProgressUpdater() {
        this.seekBar.setProgress(this.mediaPlayer.getCurrentPosition());

        if (this.mediaPlayer.isPlaying()) {
            this.handler.postDelayed(this.notification, 1000);
        } else {
            this.isPlaying = false;
            this.mediaPlayer.pause();
            this.buttonPlayPause.setBackgroundResource(R.drawable.button_grey_play);
        }
    }

    private Runnable notification = new Runnable() {

        public void run() {
            PAudioPlayer.this.startPlayProgressUpdater();
        }
    };

    /**
     * Called on every touch event on the bar, so a drag keeps seeking to the thumb's current
     * value.
     */
    private void seekChange(View v) {
        if (this.mediaPlayer.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            this.mediaPlayer.seekTo(sb.getProgress());
        }
    }

    /**
     * Last cleanup for exits that skip the close and back handlers; both null checks cover fields
     * those handlers may already have cleared.
     */
    @Override
    protected void onDestroy() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.notification);
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.handler != null) {
                this.handler.removeCallbacks(this.notification);
                this.handler = null;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Toggles the flag first, then acts on its new value; resuming seeks to the bar's progress so
     * a thumb moved while paused takes effect, and restarts the progress loop that ended when
     * playback paused.
     */
    private void buttonClick() {

        this.isPlaying = !this.isPlaying;

        if (this.isPlaying) {
            this.buttonPlayPause.setImageResource(R.drawable.button_grey_pause);
            this.mediaPlayer.seekTo(this.seekBar.getProgress());
            this.mediaPlayer.start();
            this.startPlayProgressUpdater();
        } else {
            this.buttonPlayPause.setImageResource(R.drawable.button_grey_play);
            this.mediaPlayer.pause();
        }
    }
}
