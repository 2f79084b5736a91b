package net.dravafen.papertrell.components.microapp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;

import java.io.IOException;

import net.dravafen.papertrell.utils.Utils;

/**
 * 
 * @class TimerRemiderData
 * 
 * @description Holds all the details of a timer or reminder.
 *
 */
public class TimerRemiderData {
	private String Id, timerReminderTitle, timerReminderInterval;
	/**
	 * type is expected to be "timer" or a reminder value; other classes compare it
	 * case-insensitively against "timer".
	 */
	private String startTime, endTime, type;
	private String papertrellInternalLink,eventIdentifier;
	private int status;
	private long timeRemaining;
	private AlarmManager alarmMgr;
	/**
	 * These placeholders hold until setAlarmDate or setAlarmTime is called.
	 */
	private String alarmDate = "00/00/00";
	private String alarmTime = "00:00:00";
	private boolean isPaused = false;

	/**
	 * Status values run from STATUS_STOP (0) through STATUS_RUNNING (1) to STATUS_COMPLETED (2).
	 */
	public static final int STATUS_COMPLETED = 2;
	public static final int STATUS_STOP = 0;
	public static final int STATUS_RUNNING = 1;

	/**
	 * Must be set through setContext before startAlarm, otherwise startAlarm does nothing.
	 */
	Context mContext;
	AudioManager mAudioManager;
	MediaPlayer mMediaPlayer;
	private Vibrator vibrator;
	PowerManager.WakeLock mWakeLock;
	PowerManager mPowerManager;

	/**
	 * 
	 * @function TimerRemiderData
	 * @param Id - The identifier for the TimerReminder DataRow
	 * @param timerReminderTitle - The timerReminder Title
	 * @param timerReminderInterval - The timerReminder
	 * @param startTime - The time when the timerReminder started
	 * @param endTime - The time when the timerReminder end
	 * @param type - The type of interval
	 * @param papertrellInternalLink - The papertrellInternalLink of the timerReminder
	 * @param eventIdentifier - The eventIdentifier
	 * @param status - The status of the timerReminder
	 * @param timeRemaining - The timeRemaining for timer Reminder
	 */
	public TimerRemiderData(String Id, String timerReminderTitle, String timerReminderInterval, String startTime, 
			String endTime, String type, String papertrellInternalLink, String eventIdentifier, 
			int status, long timeRemaining){

		this.Id = Id;
		this.timerReminderTitle = timerReminderTitle;
		this.timerReminderInterval = timerReminderInterval;
		this.startTime = startTime;
		this.endTime = endTime;
		this.type = type;
		this.papertrellInternalLink = papertrellInternalLink;
		this.eventIdentifier = eventIdentifier;
		this.status = status;
		this.timeRemaining = timeRemaining;
	}

	/**
	 * 
	 * @function getId
	 * @return The Identifier for the TimerReminder DataRow
	 */
	public String getId() {
		return Id;
	}

	/**
	 * 
	 * @function setEndTime
	 * @description : Sets the timerReminder endTime 
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * 
	 * @function getTimerReminderTitle
	 * @return The timerReminderTitle
	 */
	public String getTimerReminderTitle() {
		return timerReminderTitle;
	}

	/**
	 * 
	 * @function getTimerReminderInterval
	 * @return The timerReminderInterval
	 */
	public String getTimerReminderInterval() {
		return timerReminderInterval;
	}

	/**
	 * 
	 * @function getStartTime
	 * @return The timerReminder StartTime
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * 
	 * @function getEndTime
	 * @return The timerReminder EndTime
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * 
	 * @function getType
	 * @return Either Reminder or Timer, whichever is available
	 */
	public String getType() {
		return type;
	}

	/**
	 * 
	 * @function getPapertrellInternalLink
	 * @return The papertrellInternalLink of the timerReminder
	 */
	public String getPapertrellInternalLink() {
		return papertrellInternalLink;
	}

	/**
	 * 
	 * @function getEventIdentifier
	 * @return The eventIdentifier of the timerReminder
	 */
	public String getEventIdentifier() {
		return eventIdentifier;
	}

	/**
	 * 
	 * @function getStatus
	 * @return The current Status of the timerReminder
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 
	 * @function setStatus
	 * @param status - The Status of the timerReminder
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 
	 * @function setTimerReminderInterval
	 * @description : Sets the timerReminder Interval
	 */
	public void setTimerReminderInterval(String timerReminderInterval) {
		this.timerReminderInterval = timerReminderInterval;
	}

	/**
	 * 
	 * @function getTimeRemaining
	 * @return The timeRemaining for the timerReminder
	 */
	public long getTimeRemaining() {
		return timeRemaining;
	}

	/**
	 * 
	 * @function setTimeRemaining
	 * @description : Sets the timeRemaining for the timerReminder
	 */

	public void setTimeRemaining(long timeRemaining) {
		this.timeRemaining = timeRemaining;
	}
	/**
	 * 
	 * @function setAlarmDate
	 * @param alarmDate - The current alarmDate
	 */
	public void setAlarmDate(String alarmDate) {
		this.alarmDate = alarmDate;
	}

	public String getAlarmDate() {
		return alarmDate;
	}
	/**
	 * 
	 * @function setAlarmTime
	 * @param alarmTime - The current alarmTime
	 */

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setPaused(boolean isPaused) {
		this.isPaused = isPaused;
	}

	public boolean isPaused() {
		return isPaused;
	}
	/**
	 * 
	 * @function stopAlarm
	 * @description When triggered stop the Alarm
	 */
	public void stopAlarm() {
		// Safe to call before startAlarm: both the player and the wake lock are null-checked, and
		// the lock is released only if it is still held.
		if(mMediaPlayer!=null){
			mMediaPlayer.stop();
		}
		if(mWakeLock!=null){
			if(mWakeLock.isHeld()){
				mWakeLock.release();
			}
		}
	}
	/**
	 * 
	 * @function startAlarm
	 * @description When triggered start the Alarm
	 */
	public void startAlarm(final String mTimerId) {
		if(mContext!=null){
			mPowerManager = (PowerManager) mContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			// Builds a new full wake lock on each call, turning the screen on and keeping it lit
			// for a moment after release; a lock from an earlier call is replaced without being
			// released.
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
					"Time is up");
			if(!mWakeLock.isHeld()){
				mWakeLock.acquire();
			}

			showAlarmFinishedNotification();

			Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			// Falls back from the alarm tone to the notification tone and then the ringtone when a
			// device has no default set.
			if(alertSound==null){
				alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				if(alertSound==null){
					alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				}
			}

			mMediaPlayer = new MediaPlayer();
			try{
				mMediaPlayer.setDataSource(mContext.getApplicationContext(), alertSound);				
			} catch (IllegalArgumentException e){
			} catch (SecurityException e){
			} catch (IllegalStateException e){
			} catch (IOException e){
			}

			mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			// When the alarm stream volume is 0 the sound is skipped entirely, and only the
			// vibration and the broadcast remain.
			if (mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0){
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				// Loops until stopAlarm is called.
				mMediaPlayer.setLooping(true);
				try{
					mMediaPlayer.prepare();					
				} catch (IllegalStateException e){
				} catch (IOException e){
				}
				mMediaPlayer.start();
			}
			try{
				// vibrator is never assigned in this class, so the resulting exception is
				// swallowed and no vibration occurs. Repeat index 0 would restart the pattern
				// endlessly.
				vibrator.vibrate(vibratorPattern, 0);
			} catch(Exception e){}

			// Tells listeners that the timer with this id has finished.
			Intent i = new Intent("net.dravafen.papertrell.timer.receiver");
			i.putExtra("id", mTimerId);
			i.putExtra("eventtype","eventfinish");
			mContext.sendBroadcast(i);
		}
	}

	/**
	 * 
	 * @function showAlarmFinishedNotification
	 * @description When triggered show the Notification with the details of the Notification Title and
	 * then add the Notification on the Statusbar
	 */
	private void showAlarmFinishedNotification() {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed notification id 1 means each finished alarm replaces the previous
		// notification. mainActivityIntent is attached to it as the content intent.
		Notification notification = new Notification(R.drawable.icon,
				"Recipe Book - " + getTimerReminderTitle(),
				System.currentTimeMillis());
		Intent mainActivityIntent = new Intent(mContext, MA10.class);
		mainActivityIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, mainActivityIntent, 0);
		notification.setLatestEventInfo(mContext, "Recipe Book", getTimerReminderTitle(), contentIntent);
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.FLAG_AUTO_CANCEL;
		nm.notify(1, notification);
	}
	/**
	 * Alternates off and on durations in ms: wait 0, vibrate 200, pause 500.
	 */
	private final long[] vibratorPattern = {
			0, 200, 500
	};
	/**
	 * 
	 * @function setTimerAlarm
	 * @description When triggered with all the information of the TimerReminder
	 * and set the setTimerAlarm .
	 * @param isElapsed - alarm reminder time is elapsed or not
	 * @param alarmId - The alarm Identifier
	 * @param startTime the startTime of the timerReminder
	 * @param context the Context of the view
	 * @param interval the interval of timerReminder
	 * @param desc the desc of the timerReminder
	 * @param type the type of the timerReminder
	 */
	public void setTimerAlarm(boolean isElapsed, String alarmId, long startTime, Context context, String desc,
			String interval, String type){
		Utils.Logv("firstTime", "firstTime_setAlarmm");
		alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);


		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("description", desc);
		intent.putExtra("Id", alarmId);
		intent.putExtra("interval", interval);
		intent.putExtra("type", type);
		// An int 0 is put here, so getLongExtra("millis", 0) on the receiving side finds no long
		// and returns its default of 0.
		intent.putExtra("millis", 0);
		intent.putExtra("isElapsed", isElapsed ? 1 : 0);
		// A unique data URI per alarmId keeps each PendingIntent distinct, because
		// Intent.filterEquals ignores extras. stopTimerAlarm must rebuild the identical URI in
		// order to cancel it.
		intent.setData(Uri.parse("myalarms://"+alarmId));
		// Flag 0 reuses an existing PendingIntent for the same id, keeping its first extras. The
		// new trigger time still replaces the old one in AlarmManager.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		// startTime is a delay in ms relative to boot-elapsed time, not a wall-clock time; for
		// example, 60000 fires one minute from now, even while the device is asleep.
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + startTime,
				alarmIntent);
	}
	/**
	 * 
	 * @function stopTimerAlarm
	 * @param alarmId - The alarm Identifier
	 * @param context the Context of the view
	 * @description : Cancels the alarm set for the given alarmId.
	 */
	public void stopTimerAlarm(String alarmId, Context context){
		alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setData(Uri.parse("myalarms://"+alarmId));
		// Must match the set intent's component, data and request code 0 exactly; the extras may
		// differ.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmMgr.cancel(alarmIntent);
	}
	/**
	 * 
	 * @description : Sets the current Context
	 * @param context : The current Context
	 */
	public void setContext(Context context){
		this.mContext = context;
	}


}
