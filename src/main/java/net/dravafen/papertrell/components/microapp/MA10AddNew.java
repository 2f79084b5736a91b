/*
 * Collects a title plus either a countdown duration (timer) or a future date and time (alarm),
 * stores it as a new row in the MA10 table through DBProcessor, and for alarms also schedules a
 * broadcast to AlarmReceiver through AlarmManager. onCreate reads the tab extra, wires the views
 * in init, styles them in setUI and seeds yr/mon/day/hr/min from the clock. Picker dialogs and
 * number pickers write back into those shared fields and call updateButtonStatus, which enables
 * the add button only for a usable value. onSaveClicked then reads the same fields, inserts the
 * row, returns RESULT_OK and closes.
 */
package net.dravafen.papertrell.components.microapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class MA10AddNew extends Activity {

    private ImageView ivHeader, ivBG, ivheaderShadow;
    private PTextView btnCancel, btnAdd, tvDateView, tvHourview, tvMinView;
    private EditText labelinput;
    private RelativeLayout timerPickerView;
    private LinearLayout llTimeLayout, datePickerView;
    // Static, so it keeps the last saved trimmed title after this screen closes; onSaveClicked
    // overwrites it on every save attempt.
    static String itemText = "";
    private Context mContext;
    private int selectedTabId;
    // Static, so they are shared by every instance and the last writer wins; alarmTime is
    // "HH:MM:SS" and alarmDate uses the sdf pattern, and both are read through getAlarmTime and
    // getAlarmDate.
    private static String alarmTime = "", alarmDate = "";
    // Pads each picker value to two digits, so 7 shows as "07" and 23 stays "23"; shared by the
    // hour, minute and seconds pickers.
    @SuppressLint("NewApi")
    public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format("%02d", value);
        }
    };
    private PTextView tvTitle;
    private GlideUtils glideUtils;
    private NumberPicker hourPicker = null;
    private NumberPicker minPicker = null;
    private NumberPicker secsPicker = null;
    // Captured once when the activity is built; updateButtonStatus compares against this snapshot,
    // not the live clock.
    private Calendar now = Calendar.getInstance();
    private TimePicker timerTpBelow11;
    // Lowercased into the Type column on save; onCreate sets "alarm" for tab 2 and leaves "timer"
    // otherwise.
    private String reminderType = "timer";
    // Month abbreviation, two-digit day and four-digit year, with the month name in the default
    // locale.
    private SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");
    private LinearLayout llTimeLayoutbelow11;
    // hr, min, yr, mon and day describe the alarm moment (mon is zero-based, as Calendar expects);
    // the three mCurrent fields hold the timer duration.
    private int hr = 0, min = 0, mCurrentHour = 0, mCurrentMinute = 0, mCurrentSeconds = 0, yr = 0, mon = 0, day = 0;
    private DatePickerDialog datePickerDialog = null;
    private TimePickerDialog timePickerDialog = null;
    // Listener handed to the time dialog built by TimePickerFragment; it stores the picked time
    // with zero seconds, pads the labels and rechecks the add button.
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            hr = hourOfDay;
            min = minute;
            alarmTime = getTimeinHHMMSSFormat("" + hr, "" + min, "" + 0);
            tvHourview.setText("" + hr);
            if (hr < 10)
                tvHourview.setText("0" + hr);
            else
                tvHourview.setText("" + hr);

            if (min < 10)
                tvMinView.setText("0" + min);
            else
                tvMinView.setText("" + min);

            updateButtonStatus();
        }
    };
    // Listener handed to the date dialog built by DatePickerFragment; only the date part of obj is
    // formatted, so the time-of-day left in it by getInstance has no effect on the label.
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
            yr = selectedYear;
            mon = selectedMonth;
            day = selectedDay;
            Calendar obj = Calendar.getInstance();
            obj.set(selectedYear, selectedMonth, selectedDay);
            alarmDate = "" + sdf.format(obj.getTime());
            tvDateView.setText(alarmDate);
            updateButtonStatus();
        }
    };
    @SuppressLint("DefaultLocale")
    private DBProcessor dbProcessor = null;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored, since the screen closes right away on recreation.
        super.onCreate(null);
        // A recreated instance closes at once instead of rebuilding its state.
        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.add_new_timer_alarm);
            Utils.setHardWareFlags(getWindow());
            DisplayUtils.setScreenConfiguration(this);
            mContext = this;
            // Defaults to 1, so a missing extra opens timer mode; any value other than 1 or 2
            // matches neither branch below and leaves the title text and reminderType unchanged.
            selectedTabId = getIntent().getIntExtra("selectedTabValue", 1);
            init();
            setUI();
            // Seeds the alarm fields from the now snapshot, so an untouched alarm points at the
            // minute the screen opened.
            yr = now.get(Calendar.YEAR);
            mon = now.get(Calendar.MONTH);
            day = now.get(Calendar.DAY_OF_MONTH);
            hr = now.get(Calendar.HOUR_OF_DAY);
            min = now.get(Calendar.MINUTE);
            alarmTime = getTimeinHHMMSSFormat("" + hr, "" + min, "" + now.get(Calendar.SECOND));
            alarmDate = "" + sdf.format(now.getTime());


            // Recomputes alarmDate from the seeded fields, which gives the same text as the line
            // above.
            Calendar obj = Calendar.getInstance();
            obj.set(yr, mon, day);
            alarmDate = "" + sdf.format(obj.getTime());
            tvDateView.setText(alarmDate);

            if (selectedTabId == 1) {
                reminderType = "timer";
                datePickerView.setVisibility(View.GONE);
                tvTitle.setText("NEW TIMER");
                // Below API 11 the TimePicker layout stands in for the three number pickers.
                if (Build.VERSION.SDK_INT < 11) {
                    llTimeLayoutbelow11.setVisibility(View.VISIBLE);
                    timerPickerView.setVisibility(View.GONE);
                } else {
                    llTimeLayoutbelow11.setVisibility(View.GONE);
                    timerPickerView.setVisibility(View.VISIBLE);
                }
            } else if (selectedTabId == 2) {
                reminderType = "alarm";
                tvTitle.setText("NEW ALARM");
                datePickerView.setVisibility(View.VISIBLE);
                timerPickerView.setVisibility(View.GONE);
            }

            btnAdd.setTypeFace(10);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSaveClicked();
                }
            });

            btnCancel.setTypeFace(5);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // The number pickers are configured only above API 11, so API 11 itself skips this
            // block; each listener rechecks the button before storing newVal, which works because
            // on these versions updateButtonStatus reads the pickers directly rather than the
            // mCurrent fields.
            if (Build.VERSION.SDK_INT > 11) {
                hourPicker.setMinValue(0);
                hourPicker.setMaxValue(23);
                hourPicker.setFormatter(TWO_DIGIT_FORMATTER);
                mCurrentHour = hourPicker.getValue();
                hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        updateButtonStatus();
                        mCurrentHour = newVal;
                        if (mCurrentHour < 10) {
                        }
                    }
                });
                minPicker.setMinValue(0);
                minPicker.setMaxValue(59);
                minPicker.setFormatter(TWO_DIGIT_FORMATTER);
                mCurrentMinute = minPicker.getValue();
                minPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {
                        updateButtonStatus();
                        mCurrentMinute = newVal;
                    }
                });

                secsPicker.setMinValue(0);
                secsPicker.setMaxValue(59);
                secsPicker.setFormatter(TWO_DIGIT_FORMATTER);
                mCurrentSeconds = secsPicker.getValue();
                secsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        updateButtonStatus();
                        mCurrentSeconds = newVal;
                    }
                });
                // Labels pad single digits, so hour 9 and minute 5 show as "09" and "05".
                if (hr < 10)
                    tvHourview.setText("0" + hr);
                else
                    tvHourview.setText("" + hr);

                if (min < 10)
                    tvMinView.setText("0" + min);
                else
                    tvMinView.setText("" + min);
            }
        }
    }

    // Timer mode requires a nonzero duration, so 00:00:00 disables the add button; alarm mode
    // requires the picked moment to be no earlier than the now snapshot. cal.set leaves seconds
    // and milliseconds from the current clock, so picking the same minute the screen opened gives
    // a cal that is not earlier than now and the button stays enabled. Below API 12 timer mode
    // reads the mCurrent fields instead of the pickers.
    @SuppressLint("NewApi")
    private void updateButtonStatus() {
        if (selectedTabId == 1) {
            if (Build.VERSION.SDK_INT > 11) {
                if ((hourPicker.getValue() <= 0) && (minPicker.getValue() <= 0) && (secsPicker.getValue() <= 0)) {
                    btnAdd.setEnabled(false);
                    setButtonAphaNew(btnAdd, false);
                } else {
                    btnAdd.setEnabled(true);
                    setButtonAphaNew(btnAdd, true);
                }
            } else {
                if ((mCurrentHour <= 0) && (mCurrentMinute <= 0) && (mCurrentSeconds <= 0)) {
                    btnAdd.setEnabled(false);
                    setButtonAphaNew(btnAdd, false);
                } else {
                    btnAdd.setEnabled(true);
                    setButtonAphaNew(btnAdd, true);
                }
            }
        } else if (selectedTabId == 2) {
            if (Build.VERSION.SDK_INT > 11) {
                Calendar cal = Calendar.getInstance();
                cal.set(yr, mon, day, hr, min);
                Utils.Logv("TEST", "now.getTimeInMillis() --> " + now.getTimeInMillis());
                Utils.Logv("TEST", "cal.getTimeInMillis() --> " + cal.getTimeInMillis());
                if (now.getTimeInMillis() > cal.getTimeInMillis()) {
                    Utils.Logv("TEST", "Less than current time");
                    btnAdd.setEnabled(false);
                    setButtonApha(btnAdd, false);
                } else {
                    Utils.Logv("TEST", "Greater than current time");
                    btnAdd.setEnabled(true);
                    setButtonApha(btnAdd, true);
                }
            } else {
                Calendar cal = Calendar.getInstance();
                Utils.Logv("TEST", "Year --> " + yr + " Month --> " + mon + " Date --> " + day + " Hour --> " + hr + " Minute --> " + min);
                cal.set(yr, mon, day, hr, min);
                Utils.Logv("TEST", "now.getTimeInMillis() --> " + now.getTimeInMillis());
                Utils.Logv("TEST", "cal.getTimeInMillis() --> " + cal.getTimeInMillis());
                if (now.getTimeInMillis() > cal.getTimeInMillis()) {
                    Utils.Logv("TEST", "Less than current time");
                    btnAdd.setEnabled(false);
                    setButtonApha(btnAdd, false);
                } else {
                    Utils.Logv("TEST", "Greater than current time");
                    btnAdd.setEnabled(true);
                    setButtonApha(btnAdd, true);
                }
            }
        }

    }

    // A zero-duration AlphaAnimation with fillAfter holds the view at its end alpha, 1.0 when
    // enabled and 0.5 when disabled; clearing first stops any earlier alpha animation on the view.
    public void setButtonApha(View v, boolean isSelected) {
        AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
        if (isSelected) {
            alpha = new AlphaAnimation(1F, 1F);
        } else {
            alpha = new AlphaAnimation(1F, 0.5F);
        }
        alpha.setDuration(0);
        v.clearAnimation();
        alpha.setFillAfter(true);
        v.startAnimation(alpha);
    }

    // Same effect as setButtonApha but without clearing an animation already running on the view;
    // used for the timer checks.
    public void setButtonAphaNew(View v, boolean isSelected) {
        AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
        if (isSelected) {
            alpha = new AlphaAnimation(1F, 1F);
        } else {
            alpha = new AlphaAnimation(1F, 0.5F);
        }
        alpha.setDuration(0);
        alpha.setFillAfter(true);
        v.startAnimation(alpha);
    }

    // Looks up every view and stores it in fields that later methods use without null checks, so
    // it must run after setContentView and before setUI.
    private void init() {
        ivHeader = (ImageView) findViewById(R.id.ivHeader);
        ivBG = (ImageView) findViewById(R.id.ivBG);
        ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
        btnCancel = (PTextView) findViewById(R.id.btnCancel);
        btnAdd = (PTextView) findViewById(R.id.btnAdd);
        tvDateView = (PTextView) findViewById(R.id.tvDateView);
        labelinput = (EditText) findViewById(R.id.labelinput);
        rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
        timerPickerView = (RelativeLayout) findViewById(R.id.timerPickerView);
        datePickerView = (LinearLayout) findViewById(R.id.datepickerview);
        llTimeLayout = (LinearLayout) findViewById(R.id.llTimeLayout);
        tvHourview = (PTextView) findViewById(R.id.tvHourview);
        tvHourview.setTypeFace(11);
        tvTitle = (PTextView) findViewById(R.id.tvTitle);
        tvMinView = (PTextView) findViewById(R.id.tvMinview);
        tvMinView.setTypeFace(11);
        hourPicker = (NumberPicker) findViewById(R.id.hour);
        minPicker = (NumberPicker) findViewById(R.id.minute);
        secsPicker = (NumberPicker) findViewById(R.id.seconds);

        llTimeLayoutbelow11 = (LinearLayout) findViewById(R.id.llTimeLayoutbelow11);

        // The TimePicker exists only in the pre-API 11 layout path; it starts at 00:00 in 24-hour
        // mode, and each change copies hours and minutes into the mCurrent fields with seconds
        // fixed at 0.
        if (Build.VERSION.SDK_INT < 11) {
            timerTpBelow11 = (TimePicker) findViewById(R.id.timerTp);
            timerTpBelow11.setIs24HourView(true);
            timerTpBelow11.setCurrentHour(0);
            timerTpBelow11.setCurrentMinute(0);
            timerTpBelow11.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    if (Build.VERSION.SDK_INT < 11) {
                        mCurrentHour = timerTpBelow11.getCurrentHour();
                        mCurrentMinute = timerTpBelow11.getCurrentMinute();
                        mCurrentSeconds = 0;
                    }
                    updateButtonStatus();
                }
            });
        }
        // Runs before onCreate seeds the date and time fields, so in alarm mode they are still
        // zero, the composed moment lies before now and the add button starts disabled until a
        // date or time is picked.
        updateButtonStatus();

        // Tapping the time row opens the time picker and tapping the date text opens the date
        // picker.
        llTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(v);
            }
        });
        tvDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });
    }

    // Below API 11 a plain dialog opens on the current yr/mon/day and reports to PickDate;
    // otherwise DatePickerFragment opens on today's date and reports to dateSetListener.
    @SuppressLint("NewApi")
    public void showDatePickerDialog(View v) {
        if (Build.VERSION.SDK_INT < 11) {
            datePickerDialog = new DatePickerDialog(v.getContext(), new PickDate(), yr, mon, day);
            datePickerDialog.show();
        } else {
            DialogFragment dateFragment = new DatePickerFragment();
            dateFragment.show(((Activity) mContext).getFragmentManager(), "datePicker");
        }
    }

    // Below API 11 a plain dialog opens on the current hr/min and reports to PickTime; otherwise
    // TimePickerFragment opens on the current clock time and reports to timeSetListener.
    @SuppressLint("NewApi")
    public void showTimePickerDialog(View v) {
        if (Build.VERSION.SDK_INT < 11) {
            timePickerDialog = new TimePickerDialog(mContext, new PickTime(), hr, min, true);
            timePickerDialog.show();
        } else {
            DialogFragment timeFragment = new TimePickerFragment();
            timeFragment.show(((Activity) mContext).getFragmentManager(), "timePicker");
        }
    }

    // A header value starting with "#" is parsed as a colour; anything else is taken as a file
    // under storage and loaded by Glide at screen width, with empty callbacks. On tablets the
    // container is 70 percent of the screen width, so a 1200 pixel screen gives 840.
    private void setUI() {
        if (MA10.headerImage.startsWith("#")) {
            ivHeader.setBackgroundColor(Color.parseColor(MA10.headerImage));
        } else {
            File file = new File(FileUtils.getSDCardPathOf(MA10.headerImage));
            GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, null);
            glideLib.loadImageInto(ivHeader, new GlideListener() {
                @Override
                public void onLoadingStarted() {

                }

                @Override
                public void onLoadingFailed(GlideException failReason, Object o, Target<Bitmap> target, boolean b, ImageView ivItem) {

                }

                @Override
                public void onLoadingComplete(Bitmap loadedBitmap, int scaleWidth, int scaleHeight) {

                }
            });
        }

        glideUtils = new GlideUtils();
        glideUtils.setBackgroundImage(mContext, MA10.backgroundImage, ivBG, null);

        FrameLayout.LayoutParams FLheaderParam = (FrameLayout.LayoutParams) ivHeader.getLayoutParams();
        FLheaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();

        glideUtils.setheadershadowImg(mContext, ivheaderShadow);

        RelativeLayout.LayoutParams AddContainer = (RelativeLayout.LayoutParams) rlContainer.getLayoutParams();
        AddContainer.width = (int) (PapyrusConst.IS_TABLET ? (PapyrusConst.SCREEN_WIDTH * 0.7) : PapyrusConst.SCREEN_WIDTH);
        rlContainer.setLayoutParams(AddContainer);

    }

    // Zero-pads each part to at least two digits, so ("7", "5", "0") gives "07:05:00"; larger
    // values are kept whole, and a non-numeric argument makes Integer.parseInt throw
    // NumberFormatException.
    public static String getTimeinHHMMSSFormat(String mHour, String mMin, String mSec) {
        String strTime = "";
        int hour = Integer.parseInt(mHour);
        int min = Integer.parseInt(mMin);
        int sec = Integer.parseInt(mSec);
        if (hour < 10) {
            strTime += "0" + hour + ":";
        } else
            strTime += hour + ":";

        if (min < 10) {
            strTime += "0" + min + ":";
        } else
            strTime += min + ":";

        if (sec < 10) {
            strTime += "0" + sec;
        } else
            strTime += sec;

        return strTime;
    }

    private Animation shake = null;

    // The shake animation is loaded on first use and the same instance is reused.
    private void shakeView(EditText viewToShake) {
        if (shake == null) {
            shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        }
        viewToShake.startAnimation(shake);
    }

    // An empty or blank title shows a toast, shakes the field and saves nothing. Alarms store
    // status 1, EndTime as epoch milliseconds and Interval as the clock time, so 18:30 becomes
    // "18:30:00", and are scheduled before the insert. Timers store status 0, an empty EndTime and
    // the duration as Interval. On success the row is written, RESULT_OK is set and the screen
    // closes.
    @SuppressLint("DefaultLocale")
    private void onSaveClicked() {
        String timeInterval = "";
        String endTime = "";
        int status = 0;
        itemText = labelinput.getText().toString().trim();
        if (itemText.equals("")) {
            Utils.showToast(mContext, "Add a title");
            shakeView(labelinput);
        } else {
            // The database helper is created on the first save and kept for later saves.
            if (dbProcessor == null) {
                dbProcessor = new DBProcessor(mContext, 1);
            }
            String id = "" + UUID.randomUUID().toString();
            if (selectedTabId == 2) {
                String type = "reminder";
                Calendar cal = Calendar.getInstance();
                status = 1;
                // Seconds are zeroed here, while milliseconds stay as getInstance left them.
                cal.set(yr, mon, day, hr, min, 0);
                endTime = "" + cal.getTimeInMillis();
                timeInterval = getTimeinHHMMSSFormat("" + hr, "" + min, "" + 00);
                Utils.Logv("TIMER", "yr : " + yr + " Month : " + mon + " Day : " + day + " Hour :" + hr + " Min : " + min);
                Utils.Logv("TIMER", "timeInterval : " + timeInterval);
                Utils.Logv("TIMER", "alarmDate : " + alarmDate);
                Utils.Logv("TIMER", "alarmTime : " + alarmTime);
                Utils.Logv("STOPALARM", "Start id -->  : " + id);
                Utils.Logv("firstTime", "firstTime_setOrStopAlarm_onSaveClicked");
                setOrStopAlarm(false, mContext, id, cal.getTimeInMillis(), itemText, timeInterval, type, false);
            } else if (selectedTabId == 1) {
                // Below API 11 the duration is read from the TimePicker at save time, with seconds
                // always 0.
                if (Build.VERSION.SDK_INT < 11) {
                    mCurrentHour = timerTpBelow11.getCurrentHour();
                    mCurrentMinute = timerTpBelow11.getCurrentMinute();
                    mCurrentSeconds = 0;
                }
                endTime = "";
                status = 0;
                timeInterval = getTimeinHHMMSSFormat("" + mCurrentHour, "" + mCurrentMinute, "" + mCurrentSeconds);
            }

            String query = "";

            if (id != null) {
                // quotes in the title are doubled so they stay inside the SQL literal
                query = "insert into '" + MA10.MA10_TABLE_NAME
                        + "' ('Id','Title','Interval','StartTime','EndTime','Type','PapertrellInternalLink','EventIdentifier','Status','TimeRemaining') VALUES("
                        + String.format("'%s','%s','%s','%s','%s','%s','%s','%s',%d,'%s'", id, itemText.replace("'", "''"), timeInterval, "", endTime, reminderType.toLowerCase(), "", "", status, "")
                        + ")";
                Utils.Logv("ADDNEW", "Query --> " + query);
            }
            // Runs the insert synchronously before the result is set and the activity finishes.
            dbProcessor.executeDBManagement(query);
            setResult(RESULT_OK);
            finish();
        }
    }

    // Builds a broadcast to AlarmReceiver that carries the alarm details as extras. The request
    // code is always 1, so the alarm id in the data URI is what keeps one alarm's PendingIntent
    // apart from another's, because Intent matching compares data. The trigger time is rebuilt
    // from millis with seconds set to 0, so a millis at 18:30:42 fires at 18:30:00. fromToggle
    // true cancels the matching PendingIntent instead of setting it.
    @SuppressLint("ShowToast")
    static void setOrStopAlarm(boolean isElapsed, Context context, String alarmId, long millis, String description, String interval, String type, boolean fromToggle) {
        Utils.Logv("OFF", "OFF_insideToggle_OFF_setOrStop_before");
        Utils.Logv("OFF", "OFF_insideToggle_OFF_setOrStop_after");
        Utils.Logv("firstTime", "firstTime_setOrStopAlarm");
        Utils.Logv("firstTime", "firstTime_setOrStopAlarm_millis :" + millis);
        Intent in = new Intent(context, AlarmReceiver.class);

        in.putExtra("description", description);
        in.putExtra("interval", interval);
        in.putExtra("millis", millis);
        in.putExtra("type", type);
        in.putExtra("Id", alarmId);
        // isElapsed travels as an int extra, 1 for true and 0 for false.
        in.putExtra("isElapsed", isElapsed ? 1 : 0);

        in.setData(Uri.parse("myalarms://" + alarmId));
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 1, in, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        Utils.Logv("firstTime", "firstTime_setOrStopAlarm_millis :" + millis);
        int date = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int mins = cal.get(Calendar.MINUTE);
        int sec = 0;
        Calendar time = Calendar.getInstance();
        time.set(year, month, date, hours, mins, sec);
        long timeValue = time.getTimeInMillis();
        if (!fromToggle)
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeValue, pIntent);
        else {
            pIntent.cancel();
            alarmManager.cancel(pIntent);
        }
    }

    public static String getAlarmTime() {
        return alarmTime;
    }

    public static String getAlarmDate() {
        return alarmDate;
    }

    private RelativeLayout rlContainer;

    // Handles the pre-API 11 time dialog; it does the same work as timeSetListener.
    private class PickTime implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            hr = hourOfDay;
            min = minute;
            alarmTime = getTimeinHHMMSSFormat("" + hr, "" + min, "" + 0);
            tvHourview.setText("" + hr);
            if (hr < 10)
                tvHourview.setText("0" + hr);
            else
                tvHourview.setText("" + hr);

            if (min < 10)
                tvMinView.setText("0" + min);
            else
                tvMinView.setText("" + min);

            updateButtonStatus();
        }
    }

    // Handles the pre-API 11 date dialog; it also dismisses datePickerDialog, which
    // showDatePickerDialog sets before showing it on that path.
    private class PickDate implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            yr = selectedYear;
            mon = selectedMonth;
            day = selectedDay;
            Calendar obj = Calendar.getInstance();
            obj.set(selectedYear, selectedMonth, selectedDay);
            alarmDate = "" + sdf.format(obj.getTime());
            tvDateView.setText(alarmDate);
            updateButtonStatus();
            datePickerDialog.dismiss();
        }
    }

    // An inner class, so it can reach the activity's fields and listener; the dialog reports to
    // the activity's timeSetListener, so this class's own onTimeSet is never the callback for that
    // dialog.
    @SuppressLint({"ValidFragment", "NewApi"})
    public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            if (android.os.Build.VERSION.SDK_INT < 11) {
                return new TimePickerDialog(mContext, timeSetListener, hour, minute, true);
            } else {
                return new TimePickerDialog(mContext, android.R.style.Theme_Holo_Dialog, timeSetListener, hour, minute, true);
            }
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        }
    }

    // Like TimePickerFragment, its dialog reports to the activity's dateSetListener, and its own
    // onDateSet is not the callback; the dialog opens on today's date whatever date was picked
    // before.
    @SuppressLint({"ValidFragment", "NewApi"})
    class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            if (android.os.Build.VERSION.SDK_INT < 11) {
                return new DatePickerDialog(mContext, dateSetListener, year, month, day);
            } else {
                return new DatePickerDialog(mContext, android.R.style.Theme_Holo_Dialog, dateSetListener, year, month, day);
            }
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

        }
    }
}
