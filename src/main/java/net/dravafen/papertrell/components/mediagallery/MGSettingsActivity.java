/*
 * Settings screen for the media player: a sleep timer changed in 15-minute steps up to three
 * hours, a playback speed picked on a rotating wheel, and a delete-all action for the book's
 * downloaded media. All player state lives in static PlayerConstants fields; after each change the
 * screen tells SongServiceManager so the running service picks it up, and speed is also saved to
 * the database. A Handler runnable re-posts itself every second to show the time left on the sleep
 * timer until the timer reaches zero or the screen is left. Delete-all stops playback, removes
 * files and database rows in the background, then clears the audio preferences.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.service.SongServiceManager;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.horizontalwheelview.HorizontalWheelView;

public class MGSettingsActivity extends PapyrusBaseLibraryActivity implements View.OnClickListener {

    private Context mContext;

    FrameLayout flHeaderContent;
    PTextView txtHeader;
    LinearLayout llSleepTimer;
    PTextView tvTimerRemainig;
    Button btnTimerMinus, btnTimerPlus;
    PTextView tvTimerOptions;
    LinearLayout llPlaybackSpeed;
    PTextView tvPlaybackSpeedValue;
    HorizontalWheelView hwvSpeedControl;
    LinearLayout llDeleteAll;
    /**
     * These values match the ids assigned in init, which is how onClick tells the views apart.
     */
    private final int ID_SLEEP_TIMER_LESS = 0, ID_SLEEP_TIMER_MORE = 1, ID_PLAYBACK_SPEED = 2, ID_DELETE_ALL = 3;

    private int currSleepHour = 0, currSleepMin = 0;
    private String instanceId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_mgsettings);
        init();
        setTopBar();
        setSpeedValue();
        instanceId = getIntent().getStringExtra("instnaceId");

        // Starts the countdown display only when a timer is already set.
        if (PlayerConstants.SLEEP_TIMER_TIME > 0)
            setRemainingTimer();
    }


    private void init() {
        flHeaderContent = (FrameLayout) findViewById(R.id.flHeaderContent);
        txtHeader = (PTextView) findViewById(R.id.txtHeader);
        llSleepTimer = (LinearLayout) findViewById(R.id.llSleepTimer);
        tvTimerRemainig = (PTextView) findViewById(R.id.tvTimerRemainig);
        btnTimerPlus = (Button) findViewById(R.id.btnTimerPlus);
        btnTimerMinus = (Button) findViewById(R.id.btnTimerMinus);
        tvTimerOptions = (PTextView) findViewById(R.id.tvTimerOptions);
        // Layout ids are replaced by the small constants so the onClick switch can match them;
        // anything else looking these views up by their layout ids afterwards will not find them.
        btnTimerPlus.setId(1);
        btnTimerMinus.setId(0);
        llPlaybackSpeed = (LinearLayout) findViewById(R.id.llplaybackspeed);
        llPlaybackSpeed.setId(2);
        tvPlaybackSpeedValue = (PTextView) findViewById(R.id.tvPlaybackspeedValue);
        hwvSpeedControl = (HorizontalWheelView) findViewById(R.id.hwvSpeedControl);
        llDeleteAll = (LinearLayout) findViewById(R.id.llDeleteAll);
        llDeleteAll.setId(3);
        hwvSpeedControl.setListener(new HorizontalWheelView.Listener() {
            @Override
            public void onRotationChanged(double radians) {

                // Every wheel movement is converted to a speed; most small movements are ignored
                // by calculateSpeedFromDegree.
                changePlaybackSpeed();
            }
        });

        btnTimerPlus.setOnClickListener(this);
        btnTimerMinus.setOnClickListener(this);
        llDeleteAll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case ID_SLEEP_TIMER_MORE:
                // Adds 15 minutes (900000 ms) only while below 3 hours (10800000 ms); starting
                // from 0 the steps stop exactly at 3 hours.
                if (PlayerConstants.SLEEP_TIMER_TIME < 10800000L) {
                    PlayerConstants.SLEEP_TIMER_TIME += 900000L;
                    SongServiceManager.setSleepTimer();
                    setRemainingTimer();
                }
                break;
            case ID_SLEEP_TIMER_LESS:
                // Subtracts 15 minutes while the timer is positive; after each change the service
                // is re-armed and the display refreshed.
                if (PlayerConstants.SLEEP_TIMER_TIME > 0) {
                    PlayerConstants.SLEEP_TIMER_TIME -= 900000L;
                    SongServiceManager.setSleepTimer();
                    setRemainingTimer();
                }
                break;
            case ID_PLAYBACK_SPEED:
                changePlaybackSpeed();
                break;
            case ID_DELETE_ALL:
                showConfirmationDialog();
                break;
        }
    }


    private void setTopBar() {
        flHeaderContent.setBackgroundColor(Color.WHITE);
        flHeaderContent.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
        txtHeader.setTextSize(PapyrusConst.layoutHeights.getBookNameFontSize());
        txtHeader.setTextColor(Color.BLACK);
    }


    /**
     * A stored 0.99f is shown as 1x, and the wheel is turned to match, e.g. 1.5x gives 180
     * degrees.
     */
    private void setSpeedValue() {
        float speed;
        if (PlayerConstants.CURRENT_PLAYBACK_SPEED == 0.99f)
            speed = 1;
        else
            speed = PlayerConstants.CURRENT_PLAYBACK_SPEED;

        tvPlaybackSpeedValue.setText(mContext.getString(R.string.playback_speed) + " " + speed + "x");
        hwvSpeedControl.setDegreesAngle(calculateDegreeFromSpeed(speed));
    }


    /**
     * Formats the set duration, e.g. 5400000 ms gives 5400 s, 90 min, shown as "1H 30M", while 45
     * minutes shows as "45M"; it then runs the countdown runnable, which keeps re-posting itself.
     */
    private void setRemainingTimer() {

        long sec = PlayerConstants.SLEEP_TIMER_TIME / 1000;

        int min = (int) (sec / 60) % 60;
        int hour = (int) (sec / 60) / 60;

        String s;
        if (hour != 0)
            s = String.format("%dH %02dM", hour, min);
        else
            s = min + "M";

        tvTimerOptions.setText(s);
        runOnUiThread(runnable);
    }

    private void changePlaybackSpeed() {
        int degree = (int) hwvSpeedControl.getDegreesAngle();

        float speed = calculateSpeedFromDegree(degree);
        // Speeds of 0.2 or below and unchanged speeds are ignored, so the service and database are
        // touched only on a real change.
        if (speed > 0.2 && speed != PlayerConstants.CURRENT_PLAYBACK_SPEED) {

            // 1x is stored as 0.99f, the value setSpeedValue shows as 1 again.
            if (speed == 1f)
                PlayerConstants.CURRENT_PLAYBACK_SPEED = 0.99f;
            else
                PlayerConstants.CURRENT_PLAYBACK_SPEED = speed;

            tvPlaybackSpeedValue.setText(mContext.getString(R.string.playback_speed) + " " + Float.toString(speed) + "x");
            SongServiceManager.changePlaybackSpeed();
            updatePlayBackSpeed();
        }
    }

    /**
     * The UPDATE has no WHERE clause, so every row of the MG03 table gets the new speed; errors
     * are ignored and the in-memory speed still applies.
     */
    private void updatePlayBackSpeed() {
        try {
            DBProcessor dbProcessor = new DBProcessor(mContext, 1);

            String query = "UPDATE " + MG03.MG03_TABLE_NAME + " SET PlaybackSpeed=" + PlayerConstants.CURRENT_PLAYBACK_SPEED;
            dbProcessor.executeDBManagement(query);
        } catch (Exception ex) {
        }
    }

    private void showConfirmationDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle("Confirm delete?").setMessage(getString(R.string.delete_all_dialog_msg))
                .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Nothing is deleted unless the media directory is set and exists as a
                        // directory; the dialog is dismissed either way.
                        if (!TextUtils.isEmpty(PlayerConstants.BOOK_MEDIA_DIR)) {
                            final File dir = new File(PlayerConstants.BOOK_MEDIA_DIR);
                            if (dir.exists() && dir.isDirectory()) {
                                new AsyncTask<Void, Void, Void>() {

                                    @Override
                                    protected void onPreExecute() {

                                        // Runs on the UI thread before any file is removed: clears
                                        // the current song and stops the service if it is running.
                                        if (PlayerConstants.SERVICE_RUNNING) {
                                            PlayerConstants.CURRENT_SONG = null;
                                            SongServiceManager.stopService();
                                        }
                                        super.onPreExecute();
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {

                                        // Files are removed first, then the last-played rows and
                                        // the sleep timer.
                                        deleteRecursive(dir);
                                        clearDB();
                                        return null;
                                    }


                                    @Override
                                    protected void onPostExecute(Void aVoid) {

                                        // Clears every key in the AudioPref preferences after the
                                        // background work has finished.
                                        SharedPreferences pref = mContext.getSharedPreferences("AudioPref", MODE_PRIVATE);
                                        pref.edit().clear().commit();
                                        super.onPostExecute(aVoid);
                                    }
                                }.execute();
                            }
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete does not
     * remove a directory that still has entries.
     */
    private void deleteRecursive(final File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    private void clearDB() {
        DBProcessor dbProcessor = new DBProcessor(mContext, 1);
        // quotes doubled so the id stays a single SQL literal
        String safeId = instanceId == null ? null : instanceId.replace("'", "''");
        String where = "AlbumId = '" + safeId + "'";
        dbProcessor.delete(PlayerConstants.MG03_LAST_PLAYED, where);
        // Resetting the timer to zero makes the countdown runnable stop at its next tick.
        PlayerConstants.SLEEP_TIMER_TIME = 0l;
    }

    /**
     * Snaps the wheel angle to a tenth of a speed step: 1 + degrees/360, times ten; e.g. 36
     * degrees gives 11.0, so 1.1x, and 72 degrees gives about 12.0, so 1.2x. A tenths value is
     * used only when its fractional part is under 0.2 or at least 0.9; between those, e.g. 54
     * degrees giving 11.5, the current speed is kept.
     */
    private float calculateSpeedFromDegree(float degreesAngle) {
        float speed = 1 + degreesAngle / 360;
        float intoTen = speed * 10;
        int decimalValue = (int) ((intoTen - (int) intoTen) * 10);
        if (decimalValue <= 8 && decimalValue >= 2)
            speed = PlayerConstants.CURRENT_PLAYBACK_SPEED;
        else {
            speed = Math.round(intoTen) / 10f;
        }

        return speed;
    }

    /**
     * Inverse of the linear part of calculateSpeedFromDegree: one full turn changes the speed by
     * 1x.
     */
    private double calculateDegreeFromSpeed(float speed) {
        return (speed - 1) * 360;
    }


    @Override
    public void onBackPressed() {
        // Stops the once-per-second countdown before leaving, so it does not keep updating this
        // screen's views.
        handler.removeCallbacks(runnable);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }


    private final long timerMaxValue = 10800000L, timerMinValue = 0;

    boolean isPM = false;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (PlayerConstants.SLEEP_TIMER_TIME > 0) {
                // Time left is duration plus start minus now, e.g. a 30-minute timer started 10
                // minutes ago shows "0:20 remaining"; once this reaches zero the text is left as
                // is, but polling continues while the timer value is still positive.
                long remainngMillis = PlayerConstants.SLEEP_TIMER_TIME + PlayerConstants.SLEEP_TIMER_START_TIME - System.currentTimeMillis();
                if (remainngMillis > 0) {
                    long remainingSec = remainngMillis / 1000;
                    int min = (int) (remainingSec / 60) % 60;
                    int hour = (int) (remainingSec / 60) / 60;
                    tvTimerRemainig.setText(String.format("%d:%02d", hour, min) + " remaining");

                }
                // Re-posts itself every second as long as a timer is set.
                handler.postDelayed(runnable, 1000);
            } else {
                // With no timer set, polling stops and the display is reset to the no-timer
                // message and "0M".
                handler.removeCallbacks(runnable);
                tvTimerRemainig.setText(R.string.sleep_timer_msg);
                tvTimerOptions.setText("0M");
            }
        }
    };
}
