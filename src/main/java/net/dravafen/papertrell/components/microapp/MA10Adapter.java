/*
 * Binds a list of timer and alarm records to rows of a ListView and keeps each visible row in step
 * with its record's state and type. getView rebuilds a row from scratch, picking which buttons,
 * labels and separators to show from the record's status (0 idle or paused, 1 running, 2 finished)
 * and its type ("timer" or "alarm"), and routes every button press to the MA10 host through
 * buttonClicked with one of the BTN_ or TOGGLE_ codes. The updateOn… methods are the other
 * direction. They find a record by id, change its status, paused flag, remaining time or alarm,
 * and patch the matching on-screen row in place without a full rebind. The records list is shared
 * by all of these, and getCount and getView read it, so replacing it through notifyDatasetChanged
 * changes what is drawn.
 */
package net.dravafen.papertrell.components.microapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * Each row is laid out from resourceid and must contain every id looked up in getView, because
 * lookups are cast and used without null checks.
 */
public class MA10Adapter extends ArrayAdapter<TimerRemiderData> {

	private Context mContext;
	private int resourceid;

	/**
	 * Action codes passed as the second argument of ma10.buttonClicked so the host can tell which
	 * control in a row was pressed.
	 */
	public static final int BTN_START = 1;
	public static final int BTN_RESUME = 2;
	public static final int BTN_PAUSE = 3;
	public static final int BTN_RESET = 4;
	public static final int BTN_DELETE = 5;
	public static final int TOGGLE_ON = 6;
	public static final int TOGGLE_OFF = 7;
	public static final int BTN_LIST_VIEW = 8;

	private MA10 ma10;

	/**
	 * Used to map an adapter position to a live child row: getChildAt takes the index relative to
	 * the first visible position, so rows scrolled off-screen yield null and are skipped by the
	 * update methods.
	 */
	private ListView lv;

	private RelativeLayout.LayoutParams menuItemParam;
	/**
	 * Row background color, resolved once in the constructor from the background string and
	 * applied to every row's background image.
	 */
	private int menuItembgColor = Color.WHITE;
	private int captionFontSize;
	private int subCaptionFontSize;
	private LayoutInflater inflater;

	/**
	 * Stores the host and list references and the initial records; the caption size of 20 is
	 * reused as 18 for the alarm date line.
	 */
	public MA10Adapter(Context context, int viewResourceId,
			ArrayList<TimerRemiderData> arrTimerReminderDBData,
			int captionTextColor, String background, MA10 ma10, ListView lv) {
		super(context, viewResourceId, arrTimerReminderDBData);
		this.arrTimerReminderDBData = arrTimerReminderDBData;
		mContext = context;
		resourceid = viewResourceId;
		this.ma10 = ma10;
		this.lv = lv;
		captionFontSize = 20;
		subCaptionFontSize = 50;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (menuItembgColor == Color.WHITE) {

			// A background of the form "#rrggbb" is given an opacity of 200 through ColorUtils and
			// parsed with "#cccccc" as the fallback; any other background string yields 0, a fully
			// transparent color.
			if (background.startsWith("#")) {
				menuItembgColor = TextUtils.parseStringToColor(
						ColorUtils.getColorWithOpacity(200, background),
						"#cccccc");
			} else {
				menuItembgColor = 0;
			}
		}
	}

	/**
	 * Swaps in a new records list and triggers a redraw; getCount and getView read this field, so
	 * the new list is what gets shown.
	 */
	public void notifyDatasetChanged(
			ArrayList<TimerRemiderData> arrTimerReminderDBData) {
		this.arrTimerReminderDBData = arrTimerReminderDBData;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrTimerReminderDBData.size();
	}

	public ArrayList<TimerRemiderData> arrTimerReminderDBData;

	/**
	 * Formats a count of seconds as HH:MM:SS, zero-padding each part below 10. For example, 3725
	 * gives 1 hour, 2 minutes and 5 seconds, so "01:02:05". Hours are not capped, so 360000
	 * seconds gives "100:00:00".
	 */
	public static String getCountdownStringValues(long totalSeconds) {
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;

		String timeString, strHour, strMin, strSec;
		strHour = (hours < 10 ? "0" : "") + hours;
		strMin = (minutes < 10 ? "0" : "") + minutes;
		strSec = (seconds < 10 ? "0" : "") + seconds;
		timeString = strHour + ":" + strMin + ":" + strSec;

		return timeString;
	}

	/**
	 * Linear search for the first record whose id equals the given id; returns -1 when none
	 * matches, which every caller checks before touching the list.
	 */
	public int getPositionById(String id) {
		int position = -1;
		for (int i = 0; i < arrTimerReminderDBData.size(); i++) {
			TimerRemiderData currData = arrTimerReminderDBData.get(i);
			if (currData.getId().equals(id)) {
				position = i;
				break;
			}
		}
		return position;

	}

	/**
	 * Sets the reset button's apparent opacity with a zero-duration animation: onTimer true keeps
	 * it fully opaque (enabled look), false dims it to half. isTimer controls fillAfter, so only
	 * when it is true does the end alpha stay applied after the instant animation ends.
	 */
	public void setButtonResetApha(View v, boolean onTimer, boolean isTimer) {

		AlphaAnimation fad = new AlphaAnimation(1.0f, 1.0f);

		if (onTimer) {
			fad = new AlphaAnimation(1.0f, 1.0f);
		} else {
			fad = new AlphaAnimation(1.0f, 0.5f);
		}

		fad.setDuration(0);
		fad.setFillAfter(isTimer);

		v.startAnimation(fad);

	}

	/**
	 * Called when a timer starts. The record is only updated when its row is on screen. A paused
	 * record is rescheduled with its stored remaining time, while a fresh one has its remaining
	 * time cleared and is scheduled for the full interval, converted to milliseconds by the host.
	 * endTime is shown as a count of seconds.
	 */
	public void updateOnTimerStart(String id, long endTime) {
		int atPosition = getPositionById(id);
		if (atPosition != -1) {
			View v = lv.getChildAt(atPosition - lv.getFirstVisiblePosition());
			if (v != null) {
				TimerRemiderData currPos = arrTimerReminderDBData
						.get(atPosition);
				if (currPos != null) {
					currPos.setStatus(1);
					if (currPos.isPaused()) {
						currPos.setTimerAlarm(false, id,
								currPos.getTimeRemaining(), mContext,
								currPos.getTimerReminderTitle(),
								currPos.getTimerReminderInterval(),
								currPos.getType());
					} else {
						currPos.setTimeRemaining(0);
						long endTimeMilli = ma10
								.convertTimeformatToMillis(currPos.getTimerReminderInterval());
						currPos.setTimerAlarm(false, id, endTimeMilli, mContext,
								currPos.getTimerReminderTitle(),
								currPos.getTimerReminderInterval(),
								currPos.getType());
					}
				}

				Utils.Logv("textcolour", "textcolour_white_onTimer_start");
				((TextView) v.findViewById(R.id.tvSubCaption))
						.setTextColor(Color.parseColor("#ffffff"));
				((TextView) v.findViewById(R.id.tvSubCaption))
						.setText(getCountdownStringValues(endTime));
				Utils.Logv("HEllo", "HEllo 1");
				// Only timer rows get a pause button. Start and resume are hidden, and reset is
				// disabled and dimmed while the timer runs.
				if (arrTimerReminderDBData.get(atPosition).getType()
						.equalsIgnoreCase("timer"))
					v.findViewById(R.id.btnPause).setVisibility(View.VISIBLE);
				v.findViewById(R.id.btnStart).setVisibility(View.GONE);
				v.findViewById(R.id.btnResume).setVisibility(View.GONE);
				v.findViewById(R.id.btnReset).setClickable(false);
				setButtonResetApha(v.findViewById(R.id.btnReset), false, true);

			}
		}
	}

	/**
	 * Marks a visible alarm record as finished (status 2), shows the elapsed label and hides the
	 * stop toggle and the reset button.
	 */
	public void updateOnAlarmComplete(String id) {
		Utils.Logv("updateAlarmOnComplete", "updateAlarmOnComplete " + id);
		int atPosition = getPositionById(id);
		if (atPosition != -1) {

			View v = lv.getChildAt(atPosition - lv.getFirstVisiblePosition());
			if (v != null) {
				arrTimerReminderDBData.get(atPosition).setStatus(2);
				((TextView) v.findViewById(R.id.tvElapsed))
						.setVisibility(View.VISIBLE);
				((Button) v.findViewById(R.id.btnStop)).setVisibility(View.GONE);
				v.findViewById(R.id.btnStart).setVisibility(View.GONE);
				v.findViewById(R.id.btnResume).setVisibility(View.GONE);
				v.findViewById(R.id.btnReset).setVisibility(View.GONE);
				v.findViewById(R.id.btnReset).setClickable(false);
				setButtonResetApha(v.findViewById(R.id.btnReset), false, false);

			}
		}

	}

	/**
	 * Finishes a visible timer: clears the paused flag and remaining time and sets status 2, so a
	 * later rebind takes the finished-timer branch of getView. The row shows a red 00:00:00 with
	 * reset enabled, and notifyDataSetChanged redraws it through getView.
	 */
	public void updateOnTimerFinish(String id) {
		int atPosition = getPositionById(id);

		if (atPosition != -1) {
			View v = lv.getChildAt(atPosition - lv.getFirstVisiblePosition());
			if (v != null) {
				TimerRemiderData currPos = arrTimerReminderDBData
						.get(atPosition);
				if (currPos != null) {
					currPos.setPaused(false);
					currPos.setStatus(2);
					currPos.setTimeRemaining(0);
				}

				TextView tv = (TextView) v.findViewById(R.id.tvSubCaption);
				Utils.Logv("textcolour", "textcolour_red_onTimer_finish");
				tv.setTextColor(Color.parseColor("#ff0000"));
				tv.setText(getCountdownStringValues(0));
				Utils.Logv("HEllo", "HEllo 2");
				v.findViewById(R.id.btnPause).setVisibility(View.GONE);
				v.findViewById(R.id.btnReset).setClickable(true);
				setButtonResetApha(v.findViewById(R.id.btnReset), true, true);
				v.findViewById(R.id.btnStart).setVisibility(View.GONE);

				this.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Returns a visible timer to idle (status 0, not paused). The full interval text is shown as
	 * stored, without the URL decoding that getView applies, and only start is left visible, with
	 * reset dimmed and disabled.
	 */
	public void updateonTimerReset(String id) {
		int atPosition = getPositionById(id);

		if (atPosition != -1) {

			View v = lv.getChildAt(atPosition - lv.getFirstVisiblePosition());
			if (v != null) {

				TimerRemiderData currPos = arrTimerReminderDBData
						.get(atPosition);
				if (currPos != null) {
					currPos.setPaused(false);
					currPos.setStatus(0);
				}

				((TextView) v.findViewById(R.id.tvSubCaption))
						.setText(arrTimerReminderDBData.get(atPosition)
								.getTimerReminderInterval());
				Utils.Logv("textcolour", "textcolour_white_onTimerReset");
				((TextView) v.findViewById(R.id.tvSubCaption))
						.setTextColor(Color.parseColor("#ffffff"));
				Utils.Logv("HEllo", "HEllo 3");
				v.findViewById(R.id.btnPause).setVisibility(View.GONE);
				v.findViewById(R.id.btnStart).setVisibility(View.VISIBLE);
				v.findViewById(R.id.btnResume).setVisibility(View.GONE);
				v.findViewById(R.id.btnStop).setVisibility(View.GONE);
				setButtonResetApha(v.findViewById(R.id.btnReset), false, true);
				v.findViewById(R.id.btnReset).setClickable(false);

				Utils.Logv("timer_inside_getview_reset",
						"timer_inside_getview :"
								+ arrTimerReminderDBData.get(atPosition)
										.getTimerReminderInterval() + ":: Id "
								+ arrTimerReminderDBData.get(atPosition)
										.getId());

			}
		}
	}

	/**
	 * endTime must be a decimal number: it is parsed with Long.parseLong to reschedule the alarm,
	 * which throws NumberFormatException otherwise, and the same raw string is also written into
	 * the sub-caption.
	 */
	public void updateOnTimerResume(String id, String endTime) {
		int atPosition = getPositionById(id);

		if (atPosition != -1) {
			View v = lv.getChildAt(atPosition - lv.getFirstVisiblePosition());
			if (v != null) {

				TimerRemiderData currPos = arrTimerReminderDBData
						.get(atPosition);
				if (currPos != null) {

					currPos.setPaused(false);
					currPos.setStatus(1);
					currPos.setTimerAlarm(false, id,
							Long.parseLong(endTime), mContext,
							currPos.getTimerReminderTitle(),
							currPos.getTimerReminderInterval(),
							currPos.getType());
				}

				((TextView) v.findViewById(R.id.tvSubCaption))
						.setText(endTime);
				Utils.Logv("textcolour", "textcolour_white_onTimerResume");
				((TextView) v.findViewById(R.id.tvSubCaption))
						.setTextColor(Color.parseColor("#ffffff"));
				Utils.Logv("timer_inside_getview", "timer_inside_getview :"
						+ endTime);
				v.findViewById(R.id.btnReset).setClickable(false);
				setButtonResetApha(v.findViewById(R.id.btnReset), false, true);

			}
		}

	}

	/**
	 * Unlike start, pause updates the record even when its row is off-screen. It sets status 0
	 * with the paused flag and the remaining time, and stops the pending alarm. getView later
	 * treats status 0 with a non-zero remaining time as paused and offers resume.
	 */
	public void updateOnTimerPause(String id, long pausedTime) {
		int atPosition = getPositionById(id);

		if (atPosition != -1) {

			View v = lv.getChildAt(atPosition - lv.getFirstVisiblePosition());
			TimerRemiderData currPos = arrTimerReminderDBData.get(atPosition);
			if (currPos != null) {
				currPos.setPaused(true);
				currPos.setStatus(0);
				currPos.setTimeRemaining(pausedTime);
				currPos.stopTimerAlarm(id, mContext);
			}
			if (v != null) {

				setButtonResetApha(v.findViewById(R.id.btnReset), true, true);
				v.findViewById(R.id.btnReset).setClickable(true);
				v.findViewById(R.id.btnReset).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.tvSubCaption))
						.setTextColor(Color.parseColor("#ffffff"));
			}

		}

	}

	private void getAlarmView(View v, boolean snooze) {

	}


	/**
	 * Drops the last three characters, so "08:30:00" becomes "08:30". Empty strings and strings
	 * shorter than three characters are returned as they are; a string of exactly three gives "".
	 */
	public String removeLastChar(String time) {
		if (time.equalsIgnoreCase("") || time.equalsIgnoreCase(null)
				|| time.length() < 3)
			return time;

		return time.substring(0, time.length() - 3);

	}

	/**
	 * Marks the record as running and, if its row is visible, shows currValue as HH:MM:SS.
	 * currValue must parse as an int count of seconds; Integer.parseInt throws otherwise.
	 */
	public void updateTimerCount(String id, String currValue) {

		int position = getPositionById(id);
		if (position != -1) {
			View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
			TimerRemiderData currData = arrTimerReminderDBData.get(position);
			if (currData != null) {
				currData.setStatus(1);
			}

			if (v != null) {
				TextView tv0 = (TextView) v.findViewById(R.id.tvSubCaption);
				tv0.setText(getCountdownStringValues(Integer.parseInt(currValue)));

			}
		}
	}

	/**
	 * Fills an alarm row's two labels: tv gets the interval without its last three characters, and
	 * tv2 gets the end date reformatted to "EEE, MMM dd yyyy". endTime is read as milliseconds,
	 * turned into text by Ma10IntentService.getDateFromMillis and parsed back as dd/MM/yyyy, so
	 * the text must match that pattern.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getAlarmText(int position, PTextView tv, PTextView tv2) {
		String test = arrTimerReminderDBData.get(position)
				.getEndTime();
		long secs = Long.parseLong(test);
		String text = Ma10IntentService.getDateFromMillis(secs);
		String tvDate2 = arrTimerReminderDBData.get(position)
				.getTimerReminderInterval();
		tvDate2 = removeLastChar(tvDate2);
		tv.setText("" + tvDate2);
		try {

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy");
			Date date = outFormat.parse(text);
			cal.setTime(date);

			SimpleDateFormat dateformat = new SimpleDateFormat(
					"EEE, MMM dd yyyy");
			System.out.println(dateformat.format(cal.getTime()));
			tv2.setText("" + dateformat.format(cal.getTime()));
			tv2.setTextSize(captionFontSize - 2);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds or recycles a row. Every visibility, click state and listener is set again on each
	 * call, because a recycled view still holds the previous row's state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		Utils.Logv("HEllo", "HEllo");
		if (convertView == null) {
			convertView = (RelativeLayout) this.inflater
					.inflate(resourceid, null);
		}

		final PTextView btnStartNow = (PTextView) convertView
				.findViewById(R.id.btnStart);
		final PTextView btnResume = (PTextView) convertView
				.findViewById(R.id.btnResume);
		Utils.Logv("HEllo", "HEllo 5");
		final PTextView btnPause = (PTextView) convertView.findViewById(R.id.btnPause);
		final ImageButton btnReset = (ImageButton) convertView
				.findViewById(R.id.btnReset);
		ImageButton btnDelete = (ImageButton) convertView
				.findViewById(R.id.btnDelete);
		final Button toggleBtnStop = (Button) convertView
				.findViewById(R.id.btnStop);
		PTextView tvElapsed = (PTextView) convertView
				.findViewById(R.id.tvElapsed);
		RelativeLayout rlItemContainer = (RelativeLayout) convertView
				.findViewById(R.id.rlItemContainer);

		tvElapsed.setTypeFace(6);

		final TimerRemiderData item = arrTimerReminderDBData.get(position);
		// The index stored in the tags comes from an id lookup, so it matches position unless an
		// earlier record shares the same id. The tagged views are the ones passed to
		// ma10.buttonClicked.
		int pos = getPositionById(item.getId());

		btnStartNow.setTag(pos);
		btnPause.setTag(pos);
		btnResume.setTag(pos);
		rlItemContainer.setTag(pos);
		btnDelete.setTag(pos);
		btnReset.setTag(pos);
		toggleBtnStop.setTag(pos);
		Utils.Logv("TIMER", "Position --> " + pos);

		ImageView ivBg = (ImageView) convertView.findViewById(R.id.ivBackground);
		// The background image's layout params are reused for the alternate-color overlay, so both
		// cover the same area.
		menuItemParam = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
		ivBg.setLayoutParams(menuItemParam);
		ivBg.setBackgroundColor(menuItembgColor);

		convertView.findViewById(R.id.falternateColors).setLayoutParams(
				menuItemParam);

		PTextView tvCaption = (PTextView) convertView
				.findViewById(R.id.tvCaption);
		TextView tvSubCaption = (TextView) convertView
				.findViewById(R.id.tvSubCaption);
		Utils.Logv("textcolour", "textcolour_white_getview_beforecase");
		tvSubCaption.setTextColor(Color.parseColor("#ffffff"));
		LinearLayout line1 = (LinearLayout) convertView
				.findViewById(R.id.tvCaptionSeparator1);
		LinearLayout line2 = (LinearLayout) convertView
				.findViewById(R.id.tvCaptionSeparator2);
		LinearLayout line3 = (LinearLayout) convertView
				.findViewById(R.id.tvCaptionSeparatorAlarm);
		RelativeLayout rlAlarm = (RelativeLayout) convertView
				.findViewById(R.id.rlAlarmLayout);
		PTextView tvDateAlarm = (PTextView) convertView
				.findViewById(R.id.tvDateAlarm);
		tvDateAlarm.setTypeFace(5);
		PTextView tvSubCaptionAlarm = (PTextView) convertView
				.findViewById(R.id.tvSubCaptionAlarm);
		tvSubCaptionAlarm.setTypeFace(11);

		getAlarmView(convertView, true);

		tvSubCaption.setTypeface(Typeface.MONOSPACE);
		tvSubCaption.setTextSize(30);
		convertView.findViewById(R.id.llview).setBackgroundColor(
				Color.parseColor("#99000000"));
		// A row whose id cannot be found is returned after only the common setup, with no
		// status-specific layout or listeners.
		if (pos >= arrTimerReminderDBData.size() || pos == -1)
			return convertView;

		int lastPosition = 0;

		// Since lastPosition is 0, every row after the first animates in with up_from_bottom and
		// the first row uses down_from_top.
		Animation animation = AnimationUtils.loadAnimation(mContext,
				pos > lastPosition ? R.anim.up_from_bottom
						: R.anim.down_from_top);
		convertView.startAnimation(animation);

		btnStartNow.setTypeFace(10);
		btnPause.setTypeFace(10);
		btnResume.setTypeFace(10);

		Utils.Logv(
				"timer_inside_getview",
				"timer_inside_getview+position :" + pos
						+ "timer_inside_getview_status :"
						+ arrTimerReminderDBData.get(pos).getStatus());
		// Each status and type pair fixes the full set of visible controls. Status 0 is idle or
		// paused, 1 is running and 2 is finished, matching the values set by the update methods.
		switch (arrTimerReminderDBData.get(pos).getStatus()) {

		case 0:
			if (arrTimerReminderDBData.get(pos).getType()
					.equalsIgnoreCase("timer")) {

				String time = getCountdownStringValues(
						arrTimerReminderDBData.get(pos).getTimeRemaining());

				btnReset.setVisibility(View.VISIBLE);
				btnReset.setClickable(true);
				// A non-zero remaining time means the timer was paused: resume replaces start and
				// reset is enabled.
				if (arrTimerReminderDBData.get(pos).getTimeRemaining() != 0) {

					btnStartNow.setVisibility(View.GONE);
					btnResume.setVisibility(View.VISIBLE);
					btnReset.setClickable(true);
					setButtonResetApha(btnReset, true, true);

					// remaining time is kept in milliseconds
					long milli = arrTimerReminderDBData.get(pos)
							.getTimeRemaining();

					// Converts stored milliseconds to seconds before formatting; for example,
					// 90500 ms becomes 90.5, truncated to 90, which shows as "00:01:30".
					double seconds = (double) milli * 0.001;

					String strT = getCountdownStringValues((long) seconds);
					tvSubCaption.setText(strT);
					Utils.Logv("textcolour",
							"textcolour_white_getView_status_stop");
					tvSubCaption.setTextColor(Color.parseColor("#ffffff"));
					Utils.Logv("timer_inside_getview",
							"timer_inside_getview_status_Stop_Timer :" + time);

				} else {

					// A timer that was never started shows its URL-decoded interval and the start
					// button, with reset dimmed.
					try {
						tvSubCaption.setText(URLDecoder.decode(
								arrTimerReminderDBData.get(pos)
										.getTimerReminderInterval(), "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					btnStartNow.setVisibility(View.VISIBLE);
					btnResume.setVisibility(View.GONE);
					btnReset.setClickable(false);
					setButtonResetApha(btnReset, false, true);

				}
				// Regardless of the branch above, reset ends up visible and clickable for every
				// idle timer.
				btnReset.setVisibility(View.VISIBLE);
				btnReset.setClickable(true);

				tvSubCaption.setVisibility(View.VISIBLE);

				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);

				toggleBtnStop.setVisibility(View.GONE);

				btnPause.setVisibility(View.GONE);

				rlAlarm.setVisibility(View.GONE);
				tvDateAlarm.setVisibility(View.GONE);
				tvElapsed.setVisibility(View.GONE);
				tvSubCaptionAlarm.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);

			} else if (arrTimerReminderDBData.get(pos).getType()
					.equalsIgnoreCase("alarm")) {

				getAlarmText(pos, tvSubCaptionAlarm, tvDateAlarm);
				String test = arrTimerReminderDBData.get(pos)
						.getEndTime();

					long secs = Long.parseLong(test);

					Utils.Logv(
							"timer_inside_getview",
							"timer_inside_getview_status_Stop_Alarm ::: Id "
									+ arrTimerReminderDBData.get(pos).getId());

					setButtonResetApha(btnReset, false, false);
					btnReset.setVisibility(View.GONE);
					btnReset.setClickable(false);

					btnStartNow.setVisibility(View.GONE);
					btnPause.setVisibility(View.GONE);
					btnResume.setVisibility(View.GONE);

					line1.setVisibility(View.GONE);
					line2.setVisibility(View.GONE);

					line3.setVisibility(View.VISIBLE);

					toggleBtnStop.setVisibility(View.VISIBLE);
					tvSubCaption.setVisibility(View.GONE);
					rlAlarm.setVisibility(View.VISIBLE);

					tvDateAlarm.setVisibility(View.VISIBLE);
					tvSubCaptionAlarm.setVisibility(View.VISIBLE);

					toggleBtnStop.setText("OFF");

					if (secs < System.currentTimeMillis()) {
						tvElapsed.setVisibility(View.VISIBLE);
						toggleBtnStop.setVisibility(View.GONE);
					} else {
						toggleBtnStop.setVisibility(View.VISIBLE);
						tvElapsed.setVisibility(View.GONE);
					}

			}
			break;

		case 1:

			if (arrTimerReminderDBData.get(pos).getType()
					.equalsIgnoreCase("timer")) {

				Utils.Logv(
						"timer_inside_getview",
						"timer_inside_getview_status_Running_Timer");

				// A running timer's display comes from the service's current count for this id, in
				// milliseconds, converted to whole seconds the same way as a paused timer.
				double secs = (double) Ma10IntentService.getCountOf(arrTimerReminderDBData
						.get(pos).getId()) * 0.001;

				String strSecs = getCountdownStringValues((long) secs);

				tvSubCaption.setText(strSecs);

				btnStartNow.setVisibility(View.GONE);
				btnPause.setVisibility(View.VISIBLE);
				btnResume.setVisibility(View.GONE);

				toggleBtnStop.setVisibility(View.GONE);
				btnReset.setVisibility(View.VISIBLE);
				btnReset.setClickable(true);

				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				line3.setVisibility(View.GONE);

				tvSubCaption.setVisibility(View.VISIBLE);

				rlAlarm.setVisibility(View.GONE);
				tvElapsed.setVisibility(View.GONE);
				tvDateAlarm.setVisibility(View.GONE);
				tvSubCaptionAlarm.setVisibility(View.GONE);
				Utils.Logv("textcolour",
						"textcolour_white_getview_status_running");
				tvSubCaption.setTextColor(Color.parseColor("#ffffff"));

				// This overrides the clickable(true) set a few lines above, so a running timer's
				// reset is dimmed and disabled.
				btnReset.setClickable(false);
				setButtonResetApha(btnReset, false, true);

			} else if (arrTimerReminderDBData.get(pos).getType()
					.equalsIgnoreCase("alarm")) {

				String test = arrTimerReminderDBData.get(pos)
						.getEndTime();
				long secs = Long.parseLong(test);
				getAlarmText(pos, tvSubCaptionAlarm, tvDateAlarm);

				Utils.Logv(
						"timer_inside_getview",
						"timer_inside_getview_status_Running_Alarm:: Id "
								+ arrTimerReminderDBData.get(pos).getId());
				btnStartNow.setVisibility(View.GONE);
				tvSubCaptionAlarm.setVisibility(View.VISIBLE);
				btnPause.setVisibility(View.GONE);
				btnResume.setVisibility(View.GONE);

				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				line3.setVisibility(View.VISIBLE);

				tvSubCaption.setVisibility(View.GONE);

				rlAlarm.setVisibility(View.VISIBLE);

				tvDateAlarm.setVisibility(View.VISIBLE);

				setButtonResetApha(btnReset, false, false);

				btnReset.setVisibility(View.GONE);
				btnReset.setClickable(false);
				
				btnReset.invalidate();
				toggleBtnStop.setText("ON");

				Utils.Logv("TIMER", "" + secs + " : "
						+ System.currentTimeMillis());
				if (secs < System.currentTimeMillis()) {

					tvElapsed.setVisibility(View.VISIBLE);
					toggleBtnStop.setVisibility(View.GONE);

				} else {
					toggleBtnStop.setVisibility(View.VISIBLE);
					tvElapsed.setVisibility(View.GONE);

				}
			}
			break;
		case 2:
			// Finished timer: fixed red 00:00:00, with only reset left active.
			if (arrTimerReminderDBData.get(pos).getType()
					.equalsIgnoreCase("timer")) {
				Utils.Logv(
						"timer_inside_getview",
						"timer_inside_getview_status_Completed_Timer:: Id "
								+ arrTimerReminderDBData.get(pos).getId());
				String str = "00:00:00";

					tvSubCaption.setText(str);
					btnStartNow.setVisibility(View.GONE);
					btnPause.setVisibility(View.GONE);

					btnResume.setVisibility(View.GONE);

					btnReset.setVisibility(View.VISIBLE);
					btnReset.setClickable(true);
					line1.setVisibility(View.VISIBLE);
					line2.setVisibility(View.VISIBLE);

					toggleBtnStop.setVisibility(View.GONE);
					line3.setVisibility(View.GONE);

					tvSubCaption.setVisibility(View.VISIBLE);

					rlAlarm.setVisibility(View.GONE);
					tvDateAlarm.setVisibility(View.GONE);
					tvSubCaptionAlarm.setVisibility(View.GONE);
					tvElapsed.setVisibility(View.GONE);

					tvSubCaption.setTextColor(Color.parseColor("#ff0000"));

					setButtonResetApha(btnReset, true, true);
					btnReset.setClickable(true);

			} else if (arrTimerReminderDBData.get(pos).getType()
					.equalsIgnoreCase("alarm")) {

				String test = arrTimerReminderDBData.get(pos)
						.getEndTime();
				
					long secs = Long.parseLong(test);
					if (secs < System.currentTimeMillis()) {

						tvElapsed.setVisibility(View.VISIBLE);
						toggleBtnStop.setVisibility(View.GONE);

					} else {
						toggleBtnStop.setVisibility(View.VISIBLE);
						tvElapsed.setVisibility(View.GONE);

					}
					getAlarmText(pos, tvSubCaptionAlarm, tvDateAlarm);
					Utils.Logv(
							"timer_inside_getview",
							"timer_inside_getview_status_Completed_Alarm:: Id "
									+ arrTimerReminderDBData.get(pos).getId());

					btnStartNow.setVisibility(View.GONE);
					btnPause.setVisibility(View.GONE);
					btnResume.setVisibility(View.GONE);

					setButtonResetApha(btnReset, false, false);
					
					btnReset.setVisibility(View.GONE);
					btnReset.setClickable(false);

					if(line1.getVisibility()==View.VISIBLE)
						line1.setVisibility(View.GONE);
					line2.setVisibility(View.GONE);

					tvSubCaption.setTextColor(Color.parseColor("#ffffff"));

					line3.setVisibility(View.VISIBLE);

					toggleBtnStop.setVisibility(View.GONE);

					tvSubCaption.setVisibility(View.GONE);
					rlAlarm.setVisibility(View.VISIBLE);
					tvDateAlarm.setVisibility(View.VISIBLE);
					tvSubCaptionAlarm.setVisibility(View.VISIBLE);

					tvElapsed.setVisibility(View.VISIBLE);

			}

			break;
		}

		// Start, pause, resume and reset listeners are attached only to timer rows. Each one first
		// switches the row's buttons locally so the change shows at once, then reports to the
		// host.
		if (arrTimerReminderDBData.get(pos).getType()
				.equalsIgnoreCase("timer")) {

			btnPause.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Utils.Logv("TIMER", "id --> " + item.getId());
					Utils.Logv("TIMER",
							"pause position --> "
									+ getPositionById(item.getId()));

					btnStartNow.setVisibility(View.GONE);
					btnResume.setVisibility(View.VISIBLE);
					btnPause.setVisibility(View.GONE);
					setButtonResetApha(btnReset, true, true);
					btnReset.setClickable(true);

					ma10.buttonClicked(v, BTN_PAUSE);

				}
			});

			btnReset.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					 btnStartNow.setVisibility(View.VISIBLE);
					 btnResume.setVisibility(View.GONE);
					 btnPause.setVisibility(View.GONE);

					ma10.buttonClicked(v, BTN_RESET);

				}
			});

			btnResume.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Utils.Logv("TIMER", "id --> " + item.getId());
					Utils.Logv("TIMER",
							"resume position --> "
									+ getPositionById(item.getId()));

					btnStartNow.setVisibility(View.GONE);
					btnResume.setVisibility(View.GONE);
					btnPause.setVisibility(View.VISIBLE);
					setButtonResetApha(btnReset, false, true);
					btnReset.setClickable(false);
					ma10.buttonClicked(v, BTN_RESUME);

				}
			});

			btnStartNow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Utils.Logv("TIMER", "id --> " + item.getId());
					Utils.Logv("TIMER",
							"start position --> "
									+ getPositionById(item.getId()));

					btnStartNow.setVisibility(View.GONE);
					btnResume.setVisibility(View.GONE);
					btnPause.setVisibility(View.VISIBLE);
					setButtonResetApha(btnReset, false, true);
					btnReset.setClickable(false);
					ma10.buttonClicked(v, BTN_START);

				}
			});

		}

		// Delete, the on/off toggle and the row container are wired for every type.
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ma10.buttonClicked(v, BTN_DELETE);
			}
		});

		// The toggle starts selected only for running records. Each tap flips the selection,
		// updates the label to match and reports TOGGLE_ON or TOGGLE_OFF.
		toggleBtnStop.setSelected(arrTimerReminderDBData.get(pos).getStatus() == 1);
		toggleBtnStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.setSelected(!v.isSelected());
				if (v.isSelected()) {
					toggleBtnStop.setText("ON");
					ma10.buttonClicked(v, TOGGLE_ON);
				} else {
					toggleBtnStop.setText("OFF");
					ma10.buttonClicked(v, TOGGLE_OFF);
				}

			}
		});

		rlItemContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ma10.buttonClicked(v, BTN_LIST_VIEW);

			}
		});

		// Titles are stored URL-encoded and decoded with UTF-8 here. The sub-caption size of 50
		// set here replaces the 30 set earlier in this method.
		try {
			tvCaption.setText(""
					+ URLDecoder.decode(arrTimerReminderDBData.get(pos)
							.getTimerReminderTitle(), "utf-8"));
			tvCaption.setTextSize(captionFontSize);
			tvCaption.setTypeFace(6);
			tvCaption.setTextColor(Color.parseColor("#A2989A"));
			tvSubCaption.setTextSize(subCaptionFontSize);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (arrTimerReminderDBData.get(pos).getType().equalsIgnoreCase(null)
				|| arrTimerReminderDBData.get(pos).getType().equals("")) {

			if (arrTimerReminderDBData.get(pos).getType()
					.equalsIgnoreCase("alarm"))
				tvSubCaption.setVisibility(View.GONE);

		} else {

			if (arrTimerReminderDBData.get(pos).getType()
					.equalsIgnoreCase("timer"))
				tvSubCaption.setVisibility(View.VISIBLE);

		}

		// Uses the adapter position rather than the looked-up index: odd rows show the
		// alternate-color overlay and even rows hide it, giving a striped list.
		convertView
				.findViewById(R.id.falternateColors)
				.setVisibility(
						(position % 2 == 0) ? View.GONE : View.VISIBLE);

		return convertView;

	}

}
