/*
 * Runs a meditation timer screen. The user sets meditation and interval minutes and preparation
 * seconds on three nested circular seek bars, and the values are saved in shared preferences and
 * restored on the next launch. Starting posts one runnable to a background handler thread. It
 * counts the preparation down once per second, then counts the session down every 100 ms, and
 * sends view updates back through runOnUiThread. The shared flag isPreparationCompleted picks
 * which countdown the runnable performs. startCountDown turns the remaining milliseconds into
 * on-screen minutes and seconds, plays a chime at interval boundaries and ends the session at
 * zero. Header text, colors and image come from component properties parsed on a background task.
 */
package net.dravafen.papertrell.components.microapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.transform.Result;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.CircleSeekBar;
import net.dravafen.papertrell.customviews.CircleSeekBar.OnSeekBarChangeListener;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class MA14 extends AppCompatActivity {

    /**
     * Preference keys under which the begin handler stores the last started meditation, interval
     * and preparation values, and from which resetValues reads them back.
     */
    private final String MEDITATION_KEY = "MEDITATION_TIME";
    private final String INTERVAL_KEY = "INTERVAL_TIME";
    private final String PREPARATION_KEY = "PREPARATION_TIME";

    /**
     * Small integer view ids that setId assigns to the seek bars and buttons in place of their
     * layout ids, so both listeners can switch on getId(); they run from 0 to 12 with no repeats,
     * so each case matches exactly one view.
     */
    private final int SEEKBAR_MEDITATION = 0;
    private final int SEEKBAR_INTERVAL = 1;
    private final int SEEKBAR_PREPARATION = 2;
    private final int SEEKBAR_MEDITATION_TIMER = 3;
    private final int SEEKBAR_INTERVAL_TIMER = 4;
    private final int BEGIN_TIMER = 5;
    private final int PAUSE = 6;
    private final int RESUME = 7;
    private final int CLOSE = 8;
    private final int BACK = 9;
    private final int PREPARATION_PAUSE = 10;
    private final int PREPARATION_RESUME = 11;
    private final int PREPARATION_CLOSE = 12;

    CoordinatorLayout rlParent;
    RelativeLayout layoutHeader;
    Context mContext;
    private ComponentData componentData;
    /**
     * count is the ring unit: the preparation ring is count wide, the interval ring twice that and
     * the meditation ring three times, so the three rings nest concentrically.
     */
    int SCREEN_WIDTH, count, btnTextColor;
    private CircleSeekBar seekbar_meditation, seekbar_interval, seekbar_preparation, seekbar_meditation_timer, seekbar_interval_timer;
    private PTextView mTextView, tv_meditation_time_value, tv_interval_time_value, tv_preparation_time_value, tv_preparation_time, tv_begin_timer, tvTimer, tvPause, tvResume, tvClose, tvPreparation_Pause, tvPreparation_Resume, tvPreparation_Close, tvTimer_Seconds;
    private PTextView tvPaused;
    private RelativeLayout rlTimer, rlMeditationTimer;
    private HashMap<String, String> mapProperties = new HashMap<String, String>();
    /**
     * meditationTime is in minutes; intervalCount is the minutes-remaining value at which the next
     * interval chime is due, first set in setValues as meditationTime minus intervalTime.
     */
    private int meditationTime, intervalCount;
    /**
     * Milliseconds left in the session and in the preparation; they are static, so onCreate resets
     * them for each new screen.
     */
    private static long timeMilliSeconds, preparationTime;
    RelativeSizeSpan smallSizeText;
    SpannableStringBuilder spannableStringBuilder;
    Handler handler;
    HandlerThread handlerThread;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Chooses the branch the runnable takes: false runs the one-second preparation countdown, true
     * the 100 ms session countdown. It is written by the click handler, the seek bar listener,
     * onClose, and the main thread when preparation reaches zero.
     */
    private static boolean isPreparationCompleted = false;
    /**
     * Seconds left in the session and in the current interval, kept as floats and stepped down by
     * 0.1 per tick so the two session rings move smoothly.
     */
    private static float remainingMeditationTime, remainingIntervalTime;
    Snackbar snackbar;
    private ImageButton ibbackbutton;
    private ImageView ivHeader;
    private PTextView tvHeaderTop;
    GlideUtils glideUtils;
    PowerManager.WakeLock wakeLock;
    Animation preparation_animation, timer_animation, meditation_animation;
    LinearLayout llPreparation;
    /**
     * Interval length in minutes; startCountDown may lower it for the final partial interval, and
     * setValues reloads it from the seek bar on each start.
     */
    private static int intervalTime;

    /**
     * Header settings filled by parseProperties on a background thread and read in onPostExecute
     * on the main thread.
     */
    static public String headerImage, headerTitle, showHeaderTitle, textAddrecords, backgroundImage;
    private static String buttonBackground;
    static public int headerTxtColor;

    /**
     * Player for the chime currently or last playing; null when none is held.
     */
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ma14);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Static fields outlive an activity instance, so they are reset here to keep a new screen
        // from picking up an earlier session's counters or preparation state.
        isPreparationCompleted = false;
        timeMilliSeconds = 0;
        preparationTime = 0;
        remainingMeditationTime = 0;
        remainingIntervalTime = 0;
        intervalTime = 0;

        mContext = this;
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // wakeLock is initialized in onCreate
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MEDITATION");
        // A partial wake lock keeps the CPU running while the screen is off, so the handler thread
        // keeps counting; it is held for the activity's whole life and released in onDestroy.
        wakeLock.acquire();

        // The countdown runnable runs on this thread's looper rather than the main thread, which
        // is why every view change it makes goes through runOnUiThread.
        handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // The shorter display side is used, so the ring sizes fit in portrait even when the
        // metrics report landscape values.
        SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        if (SCREEN_WIDTH > height)
            SCREEN_WIDTH = height;

        // Worked example: a 1080-pixel short side gives count (1080 - 100) / 3 = 326, so the rings
        // are 326, 652 and 978 pixels wide.
        count = (SCREEN_WIDTH - 100) / 3;
        pref = getSharedPreferences("Meditation", Context.MODE_PRIVATE);
        editor = pref.edit();

        // Span that shrinks the unit letter ("m" or "s") of displayed times to 70 percent, or to
        // 90 percent on tablets.
        smallSizeText = new RelativeSizeSpan(0.7f);
        if (PapyrusConst.IS_TABLET)
            smallSizeText = new RelativeSizeSpan(0.9f);

        // Order matters: init must find the views before setLayoutParams sizes them and setId
        // renumbers them, and pref must exist before resetValues restores the saved ring
        // positions.
        init();
        setLayoutParams();
        setId();
        AsyncTaskExecutor.executeConcurrently(new ParsepropertiesAsync());
        initListener();
        resetValues();

        initAnimation();

    }

    /**
     * Three fade-in animations, one each for the session timer, the preparation view and the setup
     * rings. Each listener makes its view visible as the fade starts, so callers start the
     * animation on a hidden view rather than setting its visibility themselves.
     */
    private void initAnimation() {
        timer_animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);
        preparation_animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);
        meditation_animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);

        timer_animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                rlTimer.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        preparation_animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                llPreparation.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        meditation_animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                rlMeditationTimer.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

    }

    private void init() {

        if (PapyrusConst.CURRENT_COMPONENT_DATA == null) {
        }
        // Component data comes from a global value; parseProperties later reads it on a background
        // thread.
        componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
        seekbar_meditation = (CircleSeekBar) findViewById(R.id.seekbar_meditation);
        seekbar_interval = (CircleSeekBar) findViewById(R.id.seekbar_interval);
        seekbar_preparation = (CircleSeekBar) findViewById(R.id.seekbar_preparation);
        mTextView = (PTextView) findViewById(R.id.textview);
        tv_meditation_time_value = (PTextView) findViewById(R.id.tv_meditation_time_value);
        tv_interval_time_value = (PTextView) findViewById(R.id.tv_interval_time_value);
        tv_preparation_time_value = (PTextView) findViewById(R.id.tv_preparation_time_value);
        tv_preparation_time = (PTextView) findViewById(R.id.tv_preparation_time);
        tv_begin_timer = (PTextView) findViewById(R.id.tv_begin_timer);
        rlTimer = (RelativeLayout) findViewById(R.id.rlTimer);
        rlMeditationTimer = (RelativeLayout) findViewById(R.id.rlMeditationTimer);
        tvTimer = (PTextView) findViewById(R.id.tvTimer);
        tvPause = (PTextView) findViewById(R.id.tvPause);
        tvResume = (PTextView) findViewById(R.id.tvResume);
        tvClose = (PTextView) findViewById(R.id.tvClose);
        seekbar_meditation_timer = (CircleSeekBar) findViewById(R.id.seekbar_meditation_timer);
        seekbar_interval_timer = (CircleSeekBar) findViewById(R.id.seekbar_interval_timer);

        rlParent = (CoordinatorLayout) findViewById(R.id.rlParent);
        ibbackbutton = (ImageButton) findViewById(R.id.ibbackbutton);
        ivHeader = (ImageView) findViewById(R.id.ivHeader);
        layoutHeader = (RelativeLayout) findViewById(R.id.layoutHeader);
        tvHeaderTop = (PTextView) findViewById(R.id.tvHeaderTop);
        tvPreparation_Close = (PTextView) findViewById(R.id.tvPreparation_Close);
        tvPreparation_Resume = (PTextView) findViewById(R.id.tvPreparation_Resume);
        tvPreparation_Pause = (PTextView) findViewById(R.id.tvPreparation_Pause);
        llPreparation = (LinearLayout) findViewById(R.id.llPreparation);
        tvTimer_Seconds = (PTextView) findViewById(R.id.tvTimer_Seconds);
        tvPaused = (PTextView) findViewById(R.id.tvPaused);
        tvPaused.setVisibility(View.GONE);
        // Timer digits use typeface index 7 of PTextView.
        tvTimer.setTypeFace(7);
        tvTimer_Seconds.setTypeFace(7);

        // The transparent fill, 1-pixel white border and 5-pixel corners give the begin button an
        // outlined look.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0x00000000); // Changes this drawbale to use a single color
        // instead
        // of a gradient
        gd.setCornerRadius(5);
        gd.setStroke(1, 0xFFFFFFFF);
        tv_begin_timer.setBackground(gd);

        // Tablets get extra padding inside the three setup rings.
        if (PapyrusConst.IS_TABLET) {
            seekbar_meditation.setPadding(18, 18, 18, 18);
            seekbar_interval.setPadding(18, 18, 18, 18);
            seekbar_preparation.setPadding(18, 18, 18, 18);
        }

    }

    /**
     * Overwrites the layout ids with the constants above; after this, findViewById with the layout
     * ids no longer finds these views, so init must run first.
     */
    private void setId() {
        seekbar_interval.setId(SEEKBAR_INTERVAL);
        seekbar_interval_timer.setId(SEEKBAR_INTERVAL_TIMER);
        seekbar_meditation.setId(SEEKBAR_MEDITATION);
        seekbar_meditation_timer.setId(SEEKBAR_MEDITATION_TIMER);
        seekbar_preparation.setId(SEEKBAR_PREPARATION);
        tv_begin_timer.setId(BEGIN_TIMER);
        tvClose.setId(CLOSE);
        tvPause.setId(PAUSE);
        tvResume.setId(RESUME);
        ibbackbutton.setId(BACK);
        tvPreparation_Close.setId(PREPARATION_CLOSE);
        tvPreparation_Pause.setId(PREPARATION_PAUSE);
        tvPreparation_Resume.setId(PREPARATION_RESUME);
    }

    private void setLayoutParams() {
        RelativeLayout.LayoutParams paramsMeditation = new RelativeLayout.LayoutParams(count * 3, count * 3);
        paramsMeditation.addRule(RelativeLayout.CENTER_IN_PARENT);
        seekbar_meditation.setLayoutParams(paramsMeditation);

        RelativeLayout.LayoutParams paramsinterval = new RelativeLayout.LayoutParams(count * 2, count * 2);
        paramsinterval.addRule(RelativeLayout.CENTER_IN_PARENT);
        seekbar_interval.setLayoutParams(paramsinterval);

        RelativeLayout.LayoutParams paramspreparation = new RelativeLayout.LayoutParams(count, count);
        paramspreparation.addRule(RelativeLayout.CENTER_IN_PARENT);
        seekbar_preparation.setLayoutParams(paramspreparation);

        // Worked example: a 1080-pixel short side gives value (1080 - 150) / 2 = 465, so the
        // session ring is 930 pixels wide and the interval ring inside it is 465.
        int value = (SCREEN_WIDTH - 150) / 2;

        RelativeLayout.LayoutParams paramsMeditationTimer = new RelativeLayout.LayoutParams(value * 2, value * 2);
        paramsMeditationTimer.addRule(RelativeLayout.CENTER_IN_PARENT);
        seekbar_meditation_timer.setLayoutParams(paramsMeditationTimer);

        RelativeLayout.LayoutParams paramsIntervalTimer = new RelativeLayout.LayoutParams(value, value);
        paramsIntervalTimer.addRule(RelativeLayout.CENTER_IN_PARENT);
        seekbar_interval_timer.setLayoutParams(paramsIntervalTimer);

        RelativeLayout.LayoutParams headerParam = (RelativeLayout.LayoutParams) layoutHeader.getLayoutParams();
        // The header height follows the app-wide top bar height when one has been set; otherwise
        // the layout height stays.
        if (PapyrusConst.layoutHeights != null) {
            headerParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
            layoutHeader.setLayoutParams(headerParam);
        }

    }

    /**
     * Only the three setup rings get change and touch listeners; the two session rings are
     * display-only and are driven from code.
     */
    private void initListener() {
        seekbar_preparation.setOnSeekBarChangeListener(seekBarChangeListener);
        seekbar_meditation.setOnSeekBarChangeListener(seekBarChangeListener);
        seekbar_interval.setOnSeekBarChangeListener(seekBarChangeListener);

        seekbar_preparation.setOnTouchListener(onTouchListener);
        seekbar_meditation.setOnTouchListener(onTouchListener);
        seekbar_interval.setOnTouchListener(onTouchListener);

        tv_begin_timer.setOnClickListener(onClickListener);
        tvResume.setOnClickListener(onClickListener);
        tvPause.setOnClickListener(onClickListener);
        tvClose.setOnClickListener(onClickListener);
        ibbackbutton.setOnClickListener(onClickListener);
        tvPreparation_Resume.setOnClickListener(onClickListener);
        tvPreparation_Pause.setOnClickListener(onClickListener);
        tvPreparation_Close.setOnClickListener(onClickListener);
    }

    /**
     * Hides the large center readout when the finger lifts from a setup ring; returning false
     * passes the event on to the ring, so dragging still works.
     */
    private OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                mTextView.setVisibility(View.GONE);
            }

            return false;
        }
    };

    /**
     * Gives live feedback while a setup ring is dragged: the center readout and the ring's own
     * label show the value in the ring's color, and the matching field is updated. Values are
     * truncated to whole minutes for meditation and interval and to whole seconds for preparation.
     */
    private OnSeekBarChangeListener seekBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onChanged(CircleSeekBar seekBar, float curValue) {

            switch (seekBar.getId()) {

                case SEEKBAR_MEDITATION:
                    String time = changeText((int) curValue, false);
                    mTextView.setVisibility(View.VISIBLE);
                    setSpannableText(mTextView, time, true);
                    mTextView.setTextColor(Color.parseColor("#ffeb00"));
                    setSpannableText(tv_meditation_time_value, time, true);
                    meditationTime = (int) curValue;

                    break;

                case SEEKBAR_INTERVAL:
                    String time1 = changeText((int) curValue, false);
                    mTextView.setVisibility(View.VISIBLE);
                    setSpannableText(mTextView, time1, true);
                    mTextView.setTextColor(Color.parseColor("#ee6ca8"));
                    setSpannableText(tv_interval_time_value, time1, true);
                    intervalTime = (int) curValue;

                    break;

                case SEEKBAR_PREPARATION:
                    String time2 = changeText((int) curValue, true);
                    setSpannableText(mTextView, time2, false);
                    mTextView.setVisibility(View.VISIBLE);
                    mTextView.setTextColor(Color.parseColor("#01aef0"));
                    setSpannableText(tv_preparation_time_value, time2, false);
                    // Preparation is kept in milliseconds; for example, a ring value of 5 gives
                    // 5000.
                    preparationTime = (long) (curValue * 1000);

                    // A zero preparation marks the preparation as already done, so the runnable
                    // goes straight to the session countdown.
                    if (curValue > 0)
                        isPreparationCompleted = false;
                    else
                        isPreparationCompleted = true;

                    break;
            }
        }
    };

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // Validates before starting: the meditation must be at least as long as the
                // interval (equal is accepted) and above zero. A failure shows a snackbar and
                // nothing starts.
                case BEGIN_TIMER:
                    if (seekbar_meditation.getCurProcess() < seekbar_interval.getCurProcess()) {
                        showError("Meditation time always more than interval time!");
                    } else if (seekbar_meditation.getCurProcess() == 0) {
                        showError("Meditation time always more than zero!");
                    } else {
                        mediaPlayer = null;
                        // setValues turns the ring values into countdown state before anything
                        // below reads remainingMeditationTime or preparationTime.
                        setValues();
                        tvPause.setVisibility(View.VISIBLE);
                        tvResume.setVisibility(View.GONE);

                        tvPreparation_Pause.setVisibility(View.VISIBLE);
                        tvPreparation_Resume.setVisibility(View.GONE);

                        // commit writes synchronously, so the values that resetValues restores
                        // next time are the ones this session started with.
                        editor.putInt(PREPARATION_KEY, (int) seekbar_preparation.getCurProcess());
                        editor.putInt(INTERVAL_KEY, (int) seekbar_interval.getCurProcess());
                        editor.putInt(MEDITATION_KEY, (int) seekbar_meditation.getCurProcess());
                        editor.commit();

                        // With no interval, the interval ring mirrors the whole session countdown
                        // and stays hidden; for example, 10 minutes sets both remaining values to
                        // 600.
                        if (intervalTime == 0) {

                            remainingIntervalTime = remainingMeditationTime;
                            seekbar_interval_timer.setMaxProcess((int) remainingIntervalTime);
                            seekbar_interval_timer.setVisibility(View.INVISIBLE);
                        } else {
                            seekbar_interval_timer.setVisibility(View.VISIBLE);
                        }

                        if (preparationTime > 0) {
                            isPreparationCompleted = false;
                        } else {
                            isPreparationCompleted = true;
                        }

                        // Removing pending callbacks first stops a repeated begin tap from leaving
                        // two copies of the runnable posted, which would run the countdown at
                        // double speed.
                        if (handler != null)
                            handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 0);

                    }
                    break;

                case CLOSE:
                    onBackPressed();
                    break;

                // Pausing only removes the pending tick; every counter keeps its value, so resume
                // carries on from the same point.
                case PAUSE:
                    tvPaused.setVisibility(View.VISIBLE);
                    tvResume.setVisibility(View.VISIBLE);
                    tvPause.setVisibility(View.GONE);
                    if (handler != null)
                        handler.removeCallbacks(runnable);

                    break;

                case RESUME:
                    tvPause.setVisibility(View.VISIBLE);
                    tvResume.setVisibility(View.GONE);
                    tvPaused.setVisibility(View.GONE);
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                        // Resumes only while session time is left; removing callbacks before
                        // posting keeps just one tick pending.
                        if (timeMilliSeconds > 0)
                            handler.postDelayed(runnable, 0);
                    }
                    break;

                case BACK:
                    onBackPressed();
                    break;

                case PREPARATION_PAUSE:
                    tvPreparation_Resume.setVisibility(View.VISIBLE);
                    tvPreparation_Pause.setVisibility(View.GONE);
                    // During preparation, pause removes the tick only while preparation time is
                    // left.
                    if (handler != null && preparationTime > 0)
                        handler.removeCallbacks(runnable);

                    break;

                case PREPARATION_RESUME:
                    tvPreparation_Pause.setVisibility(View.VISIBLE);
                    tvPreparation_Resume.setVisibility(View.GONE);
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                        if (preparationTime > 0)
                            handler.postDelayed(runnable, 0);
                    }
                    break;

                case PREPARATION_CLOSE:
                    onBackPressed();
                    break;
            }

        }
    };

    /**
     * Counts 100 ms session ticks; every tenth tick (one second) refreshes the minute and second
     * text through startCountDown.
     */
    int timeCount = 0;

    @Override
    public void onBackPressed() {
        // Stops the tick. startCountDown hides the setup rings once the preparation or timer view
        // is shown, so a GONE setup view means a session is on screen and back returns to setup
        // through onClose; otherwise the activity finishes.
        timeCount = 0;
        mediaPlayer = null;

        if (handler != null)
            handler.removeCallbacks(runnable);

        if (rlMeditationTimer.getVisibility() == View.GONE) {
            if (tv_preparation_time.getAnimation() != null)
                tv_preparation_time.clearAnimation();
            onClose();
        } else {
            finish();
        }
    }

    private void onClose() {
        // Returns to the setup screen: fades the rings in, hides both session views, reloads the
        // saved ring values and re-arms the preparation phase when the preparation ring is above
        // zero.
        if (rlMeditationTimer.getVisibility() == View.GONE) {
            rlMeditationTimer.startAnimation(meditation_animation);
        }
        llPreparation.setVisibility(View.GONE);
        rlTimer.setVisibility(View.GONE);

        resetValues();
        if (seekbar_preparation.getCurProcess() > 0)
            isPreparationCompleted = false;
    }

    private void resetValues() {

        // Each ring is restored only when its key has been saved; otherwise the ring keeps its
        // current value. The labels are then rebuilt in the same "Nm"/"Ns" form that the seek bar
        // listener writes.
        if (pref.contains(MEDITATION_KEY)) {
            seekbar_meditation.setCurProcess(pref.getInt(MEDITATION_KEY, 0));
        }

        if (pref.contains(INTERVAL_KEY)) {
            seekbar_interval.setCurProcess(pref.getInt(INTERVAL_KEY, 0));
        }

        if (pref.contains(PREPARATION_KEY)) {
            seekbar_preparation.setCurProcess(pref.getInt(PREPARATION_KEY, 0));
        }

        int value = (int) seekbar_interval.getCurProcess();
        setSpannableText(tv_interval_time_value, String.valueOf(value) + "m", true);

        value = (int) seekbar_preparation.getCurProcess();
        setSpannableText(tv_preparation_time_value, String.valueOf(value) + "s", false);

        value = (int) seekbar_meditation.getCurProcess();
        setSpannableText(tv_meditation_time_value, String.valueOf(value) + "m", true);

    }

    private void setValues() {

        // Worked example: meditation 10 and interval 3 give remainingMeditationTime 600 s,
        // timeMilliSeconds 600000, remainingIntervalTime 180 s, a session ring max of 600 and
        // intervalCount 7, meaning the first chime is due when 7 whole minutes remain.
        meditationTime = (int) seekbar_meditation.getCurProcess();
        remainingMeditationTime = meditationTime * 60;
        intervalTime = (int) seekbar_interval.getCurProcess();
        intervalCount = meditationTime - intervalTime;
        remainingIntervalTime = intervalTime * 60;

        preparationTime = (long) (seekbar_preparation.getCurProcess() * 1000);
        timeMilliSeconds = meditationTime * 60 * 1000;
        seekbar_meditation_timer.setMaxProcess(meditationTime * 60);

        seekbar_interval_timer.setMaxProcess((int) remainingIntervalTime);
        seekbar_interval_timer.setCurProcess(remainingIntervalTime);

        seekbar_meditation_timer.setCurProcess(remainingMeditationTime);

    }

    // m - minute
    // s - seconds
    private void setSpannableText(PTextView textView, String text, boolean isMinute) {
        // Shrinks the first "m" or "s" in text with the shared smallSizeText span; for "12m" the
        // span covers index 2 to 3. If the letter is absent, indexOf returns -1, setSpan throws,
        // and the catch shows the plain text instead.
        String formate = "s";

        if (isMinute) {
            formate = "m";
        }

        try {
            spannableStringBuilder = new SpannableStringBuilder(text);
            spannableStringBuilder.setSpan(smallSizeText, text.indexOf(formate),
                    text.indexOf(formate) + String.valueOf(formate).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableStringBuilder);

        } catch (Exception e) {
            textView.setText(text);
        }

    }

    private String changeText(int time, boolean isPreparationTime) {
        // Appends the unit letter that setSpannableText later shrinks: "s" for preparation
        // seconds, "m" for minutes.
        if (isPreparationTime) {
            return String.valueOf(time) + "s";
        } else {
            return String.valueOf(time) + "m";
        }

    }

    /**
     * One countdown tick, run on the handler thread. Each run posts the next one first, so ticks
     * repeat until pause, back, close or onDestroy removes them.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            if (isPreparationCompleted) {
                // Session phase: every 100 ms, 100 ms and 0.1 s come off the counters.
                handler.postDelayed(runnable, 100);

                DecimalFormat decimalFormat;

                timeMilliSeconds = timeMilliSeconds - 100;
                timeCount++;
                remainingMeditationTime = remainingMeditationTime - 0.1f;
                // Fixed symbols so the output always parses with Float.parseFloat
                decimalFormat = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
                // Snapping both values back to the nearest tenth after each step stops float error
                // from piling up over thousands of 0.1 subtractions, so the rings pass through
                // whole seconds.
                remainingMeditationTime = Float.parseFloat(decimalFormat.format(remainingMeditationTime));

                remainingIntervalTime = remainingIntervalTime - 0.1f;
                remainingIntervalTime = Float.parseFloat(decimalFormat.format(remainingIntervalTime));
                meditationTimer(timeMilliSeconds);
            } else {

                // Preparation phase: one step per second, each removing 1000 ms. Worked example: a
                // 5 s preparation shows 4 s as soon as begin is tapped, then 3, 2, 1 and 0 one
                // second apart; at 0 the chime plays and the next tick starts the session
                // countdown.
                handler.postDelayed(runnable, 1000);
                preparationTime = preparationTime - 1000;

                if (tv_preparation_time.getAnimation() != null) {
                    tv_preparation_time.clearAnimation();
                }

                startCountDown(preparationTime);

            }
        }

    };

    private void meditationTimer(long timeMilliSeconds) {

        // The rings are updated on the main thread because this method runs on the handler thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                seekbar_meditation_timer.setCurProcess(remainingMeditationTime);
                seekbar_interval_timer.setCurProcess(remainingIntervalTime);
            }
        });

        // After ten ticks, a full second, the text and chime logic run with the current remaining
        // time.
        if (timeCount == 10) {
            timeCount = 0;
            startCountDown(timeMilliSeconds);
        }

    }

    @Override
    protected void onDestroy() {

        // Releases the wake lock, stops the tick, lets the handler thread finish messages already
        // due and then stop, and releases any player still held.
        if (wakeLock != null)
            wakeLock.release();

        if (handler != null)
            handler.removeCallbacks(runnable);

        if (handlerThread != null) {
            handlerThread.quitSafely();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Converts the remaining milliseconds into display parts and applies them on the main thread;
     * the flag decides whether they are session or preparation values.
     */
    protected void startCountDown(final long milliseconds) {

        Utils.Logv("CountDown", "milliseconds:" + milliseconds);

        long milliSeconds = milliseconds;
        // Worked example: 125000 ms gives 0 days, 0 hours, 2 minutes and 5 seconds. minutes counts
        // only what is left after whole days and hours are taken out, so it lies in 0 to 59, and
        // milliseconds under a second are dropped.
        final long days = milliSeconds / (24 * 60 * 60 * 1000);
        milliSeconds -= days * (24 * 60 * 60 * 1000);
        final long hours = milliSeconds / (60 * 60 * 1000);
        milliSeconds -= hours * (60 * 60 * 1000);
        final long minutes = milliSeconds / (60 * 1000);
        milliSeconds -= minutes * (60 * 1000);
        final long seconds = milliSeconds / 1000;

        Utils.Logv("CountDown", "seconds:" + seconds);
        Utils.Logv("CountDown", "minutes:" + minutes);
        Utils.Logv("CountDown", "intervalCount:" + intervalCount);

        if (isPreparationCompleted) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Switches to the session view. The timer fades in only while it is still
                    // hidden, so the fade plays once rather than every second.
                    rlMeditationTimer.setVisibility(View.GONE);
                    llPreparation.setVisibility(View.GONE);
                    if (rlTimer.getVisibility() == View.GONE)
                        rlTimer.startAnimation(timer_animation);
                    // Zero minutes and seconds ends the session: the counters are zeroed, the
                    // chime plays, pause and resume are hidden, the tick is removed, and
                    // onBackPressed returns to setup because the setup view is now GONE.
                    if (minutes == 0 && seconds == 0) {
                        remainingMeditationTime = 0;
                        remainingIntervalTime = 0;
                        playMedia();
                        tvPause.setVisibility(View.GONE);
                        tvResume.setVisibility(View.GONE);
                        handler.removeCallbacks(runnable);
                        onBackPressed();

                    } else if (intervalTime > 0 && seconds == 0
                            && (minutes == intervalCount || minutes == 0)) {

                        if (minutes > intervalTime)
                            intervalCount = (int) (minutes - intervalTime);

                        // A new chime starts unless the previous one is still playing.
                        if (mediaPlayer == null) {
                            playMedia();
                        } else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                            playMedia();
                        }

                        if (minutes >= intervalTime) {
                            remainingIntervalTime = intervalTime * 60;
                        } else {
                            intervalTime = (int) minutes;
                            remainingIntervalTime = intervalTime * 60;
                        }

                        seekbar_interval_timer.setMaxProcess((int) remainingIntervalTime);
                        seekbar_interval_timer.setCurProcess(remainingIntervalTime);
                        if (remainingIntervalTime == 0)
                            remainingMeditationTime = 0;
                    }

                    // In the last minute the minute label is hidden, leaving only the seconds.
                    if (minutes <= 0) {
                        tvTimer.setVisibility(View.GONE);
                    } else {
                        tvTimer.setVisibility(View.VISIBLE);
                        setSpannableText(tvTimer, String.valueOf(minutes) + "m", true);
                    }

                    setSpannableText(tvTimer_Seconds, String.valueOf(seconds) + "s", false);
                }
            });

        } else {
            // Preparation view: the seconds label counts down. At zero the chime plays and the
            // flag flips, so the runnable's next tick takes the session branch.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setSpannableText(tv_preparation_time, String.valueOf(seconds) + "s", false);
                    if (seconds == 0) {
                        if (mediaPlayer == null) {
                            playMedia();
                        } else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                            playMedia();
                        }
                        if (tv_preparation_time.getAnimation() != null) {
                            tv_preparation_time.clearAnimation();
                        }
                        isPreparationCompleted = true;
                    }

                    // The fade plays only on the first preparation tick, while the view is still
                    // hidden.
                    if (llPreparation.getVisibility() == View.GONE)
                        llPreparation.startAnimation(preparation_animation);
                    rlMeditationTimer.setVisibility(View.GONE);
                    rlTimer.setVisibility(View.GONE);
                }
            });

        }

    }

    /**
     * A new player is created for each chime. The previous one is released first, and each player
     * releases itself when its chime completes. Failures are only printed, so a missing chime
     * never stops the timer.
     */
    private void playMedia() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.mindfulness_chime);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The field is cleared only if it still refers to this player, since a later
                    // chime may already have replaced it.
                    if (mediaPlayer == mp)
                        mediaPlayer = null;
                    mp.release();
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows msg in a custom layout inserted at index 0 of the snackbar's own view, yellow on
     * black, for 1200 ms; tapping its action text dismisses it.
     */
    private void showError(String msg) {

        snackbar = Snackbar.make(rlParent, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout view = (Snackbar.SnackbarLayout) snackbar.getView();
        View layout1 = LayoutInflater.from(mContext).inflate(R.layout.snak_bar_view, null);

        PTextView tvText = (PTextView) layout1.findViewById(R.id.tvSnakBar_text);
        PTextView tvAction = (PTextView) layout1.findViewById(R.id.tvSnakBar_Action);

        tvText.setText(msg);
        tvText.setTextColor(Color.YELLOW);
        tvAction.setTextColor(Color.RED);
        view.setBackgroundColor(Color.BLACK);

        view.addView(layout1, 0);

        snackbar.setDuration(1200);
        snackbar.show();
        tvAction.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }
        });

    }

    /**
     * Parses properties off the main thread, then applies the header on the main thread in
     * onPostExecute; the result is always null and carries nothing.
     */
    public class ParsepropertiesAsync extends AsyncTask<Void, Void, Result> {

        @Override
        protected Result doInBackground(Void... params) {
            parseProperties();
            return null;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The header text width is limited to the display width minus 150 pixels.
            TextUtils.setHeaderTextProperties(tvHeaderTop, headerTxtColor, headerTitle, (DisplayUtils.CURRENT_DISPLAY_WIDTH - 150), showHeaderTitle);
            Bundle budnle = new Bundle();
            budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH + 50);
            glideUtils = new GlideUtils();
            glideUtils.setHeaderImage(mContext, HomeComponentProperties.getInstance().getHeaderImagePath(), ivHeader, budnle);
            // Picks the back arrow by header text brightness: above 130 gives the white arrow,
            // otherwise the black one. The choice is stored in the shared BookShelfTheme field
            // before it is applied.
            if (ColorUtils.getBrightness(headerTxtColor) > 130) {
                BookShelfTheme.BTN_BACK = R.drawable.white_arrow;
            } else {
                BookShelfTheme.BTN_BACK = R.drawable.black_arrow;
            }
            ibbackbutton.setImageDrawable(getResources().getDrawable(
                    BookShelfTheme.BTN_BACK));
        }
    }

    private void parseProperties() {
        ArrayList<HashMap<String, String>> propertymaplist = DataProcessor.parseProperties("/sections/section[@name='ComponentProperties']/properties",
                componentData);

        // Only the first property map is used; a null or empty result leaves mapProperties and the
        // static header fields as they were.
        if (propertymaplist != null && propertymaplist.size() > 0) {
            mapProperties = propertymaplist.get(0);
            try {
                btnTextColor = TextUtils.parseStringToColor(propertymaplist.get(0).get("ButtonTextColor"), "#ffffff");
            } catch (Exception e) {
                // If parsing throws, btnTextColor falls back to 0x00ffffff, white with zero alpha.
                btnTextColor = 0x00ffffff;
            }

            // Missing keys take the defaults given; the header image and button background default
            // to the home component's values.
            headerTitle = Utils.getKeyValue(mapProperties, "HeaderText", "");
            showHeaderTitle = Utils.getKeyValue(mapProperties, "ShowHeaderText", "false");
            headerTxtColor = TextUtils.parseStringToColor(Utils.getKeyValue(mapProperties, "HeaderTextColor", "#ffffff"), "#ffffff");
            headerImage = Utils.getKeyValue(mapProperties, "HeaderBackground", HomeComponentProperties.getInstance().getHeaderImagePath());
            buttonBackground = Utils.getKeyValue(mapProperties, "ButtonBackground", HomeComponentProperties.getInstance().getMainSectionCaptionbackground());
            textAddrecords = Utils.getKeyValue(mapProperties, "TextAddRecords", "To add, tap on [+]");
            backgroundImage = Utils.getKeyValue(mapProperties, "BgImage", "#ffffff");
        }

    }

}
