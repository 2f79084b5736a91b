/*
 * Plays one video full-screen in its own Activity, taking the path from the "videopath" string
 * inside the "BundleExtra" bundle of the launching Intent. onCreate sizes the player to the
 * current screen, attaches a MediaController and starts playback. onConfigurationChanged measures
 * the player again after each rotation or other configuration change.
 */
package net.dravafen.papertrell.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;

public class VideoDialog extends Activity {
    private Context mContext;
    private MediaController mc;
    private String videoPath;
    private VideoView videoPlayer;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videodialog);
        this.videoPlayer = (VideoView) findViewById(R.id.vidPlayer);
        this.mContext = this;
        // Runs before the path is read, so the view is measured even when the activity then
        // finishes for a missing path.
        configUI();
        Bundle bundle = getIntent().getBundleExtra("BundleExtra");
        if (bundle != null) {
            this.videoPath = bundle.getString("videopath");
        }
        // Finishing here stops before any controller or playback setup.
        if (this.videoPath == null) {
            finish();
            return;
        }
        this.mc = new MediaController(this);
        this.videoPlayer.setMediaController(this.mc);
        this.videoPlayer.setFocusable(true);
        DisplayUtils.allowScreenRotation(this.mContext);
        if (PapyrusConst.IS_KINDLE) {
            this.mc.hide();
        } else {
            // A timeout of 0 keeps the controller visible until hide is called; Kindle devices
            // hide it instead.
            this.mc.show(0);
        }
        // Paths starting with "http", including "https", are streamed as a URI; anything else is
        // treated as a local file path.
        if (this.videoPath.startsWith("http")) {
            this.videoPlayer.setVideoURI(Uri.parse(this.videoPath));
        } else {
            this.videoPlayer.setVideoPath(this.videoPath);
        }
        this.videoPlayer.requestFocus();
        this.videoPlayer.start();
    }

    private void configUI() {
        DisplayUtils.setCurrentScreenDimension(this.mContext);
        this.videoPlayer.measure(DisplayUtils.CURRENT_DISPLAY_WIDTH, DisplayUtils.CURRENT_DISPLAY_HEIGHT);
    }

    private void init() {
        this.videoPlayer = (VideoView) findViewById(R.id.vidPlayer);
        MediaController mc = new MediaController(this.mContext);
        if (PapyrusConst.IS_KINDLE) {
            mc.hide();
        } else {
            mc.setAnchorView(this.videoPlayer);
            mc.setMediaPlayer(this.videoPlayer);
            this.videoPlayer.setMediaController(mc);
        }
        this.videoPlayer.setVideoPath(this.videoPath);
        this.videoPlayer.requestFocus();
        this.videoPlayer.start();
    }

    @Override // android.app.Activity
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configUI();
    }

    public interface VideoCancelListener {
        void onCancelVideo();
    }
}
