/*
 * Adds a caption bar with a close button on top of the base player and plays gallery items. Its
 * startFullscreen chooses a local file or the download URL and passes the caption to the base,
 * which sets it through setTitle.
 */
package net.dravafen.papertrell.components.mediagallery.vidplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.utils.FileUtils;

/**
 * The player with a top bar: a close button and the caption of the video.
 */
public class JZVideoPlayerStandard extends JZVideoPlayer {

    private TextView tvTitle;

    public JZVideoPlayerStandard(Context context) {
        super(context);
        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        // 0x80000000 is half-transparent black, so the video stays visible behind the bar.
        topBar.setBackgroundColor(0x80000000);
        ImageButton btnClose = new ImageButton(context);
        btnClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        btnClose.setBackgroundColor(Color.TRANSPARENT);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setSingleLine(true);
        topBar.addView(btnClose);
        topBar.addView(tvTitle);
        // Added after the video view, so the bar is drawn over the top of the video.
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * Plays the video of a gallery item: the copy in the book when it is there, else its
     * download URL.
     */
    public static void startFullscreen(Context context, Class<? extends JZVideoPlayer> cls, ContentData contentData, boolean finishActivity) {
        // Looks for the item's file under the book storage path and falls back to the download URL
        // when no file is there.
        String path = FileUtils.getSDCardPathOf(contentData.url);
        if (!new File(path).exists()) {
            path = contentData.downloadUrl;
        }
        // The base call sets finishActivity and the title, then plays the chosen path.
        startFullscreen(context, cls, path, finishActivity, contentData.caption);
    }

    @Override
    protected void setTitle(String title) {
        // tvTitle is created in the constructor, which runs before the base startFullscreen calls
        // this.
        tvTitle.setText(title);
    }
}
