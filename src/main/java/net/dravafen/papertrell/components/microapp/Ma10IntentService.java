/*
 * A started service that runs countdown timers keyed by id and reports them by broadcasting
 * INTENT_COUNT_DOWN with an event type. Each onStartCommand toggles: an id not in mapRunningTimer
 * starts a timer for the "interval" extra, while an id already running is cancelled, its remaining
 * time broadcast as a pause, and the row is stored with Status '0'. "isReset" and "forceStopOnly"
 * cancel without restarting, and a reset also broadcasts a reset event. The static map lives
 * across commands, getCountOf reads it, and the service stops itself when the map empties.
 */
package net.dravafen.papertrell.components.microapp;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

@SuppressLint("DefaultLocale")
public class Ma10IntentService extends Service {

	/**
	 * Broadcast action on which every timer event here is sent; EXTRA_EVENT_TYPE says which event
	 * it is.
	 */
	public static final String INTENT_COUNT_DOWN = "net.dravafen.papertrell.timer.receiver";
	public static final String EXTRA_END_TIME_VALUE = "endTimeValue";
	public static final String EXTRA_TIME_REMAINING = "timeRemaining";
	public static final String EXTRA_TIME_RESUME = "timeRemainingForResume";
	public static final String EXTRA_TIMER_ID = "id";
	public static final String EXTRA_TIMER_COUNT = "count";
	public static final String EXTRA_EVENT_TYPE = "eventtype";
	public static final int EVENT_TYPE_ON_START = 1;
	public static final int EVENT_TYPE_ON_TICK = 2;
	public static final int EVENT_TYPE_ON_FINISH = 3;
	public static final int EVENT_TYPE_ON_PAUSE = 4;
	public static final int EVENT_TYPE_ON_RESET = 5;
	public static final int EVENT_TYPE_ALARM = 6;
	private DBProcessor dbProcessor;
	private static final String TAG = "MA10IntentService";
	
	private String ma10Tablename;
	/**
	 * Static, so running timers and their ticks stay readable through getCountOf between start
	 * commands.
	 */
	public static HashMap<String, CustomCountDownTimer> mapRunningTimer = new HashMap<String, CustomCountDownTimer>();
	public static boolean isCounting = false;
	/**
	 * Holds the value returned by cancel() for the last paused timer; it is broadcast as
	 * EXTRA_TIME_RESUME and stored as TimeRemaining.
	 */
	private long timeElapsed = 0;
	private String MA10_TABLE_NAME;
	private String instanceId;

	@Override
	public IBinder onBind(Intent arg0) {
		// Only started, never bound, so no binder is returned.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			dbProcessor = initDB(getApplicationContext());

		} catch (Exception e) {
			// When opening the database fails, the PapyrusConst globals are restored from the
			// values MA10 stored, and the database file is opened at base directory/book
			// id/PapertrellExtras.sqlite.
			String query = "";
			instanceId = MA10.getInstanceId(getApplicationContext());
			PapyrusConst.CURRENT_BOOK_ID =MA10.getBookId(getApplicationContext());
			PapyrusConst.PAPYRUS_BASE_DIRECTORY = MA10.getFromStoredBaseDirPref(getApplicationContext());
			PapyrusConst.APP_NAME = MA10.getBookName(getApplicationContext());
			Utils.Logv("instanceId","instanceId_onreboot : " + instanceId);
			File dbfile = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/"
					+ PapyrusConst.CURRENT_BOOK_ID
					+ "/PapertrellExtras.sqlite");
			
			Utils.Logv("Alarm_receiver","Alarm_receiver : dbfile" + dbfile);

			SQLiteDatabase myDataBase = SQLiteDatabase.openOrCreateDatabase(
					dbfile, null);

			MA10_TABLE_NAME = "MA10_"
					+ (instanceId != null ? TextUtils.replaceWith(instanceId,
							"-", "") : "");
			
			Utils.Logv("Alarm_receiver","Alarm_receiver "
					+ query);
			myDataBase.rawQuery(query, null);
		}
	}

	private DBProcessor initDB(Context context) {
		DBProcessor dbProcessor = new DBProcessor(context, 1);

		return dbProcessor;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		CustomCountDownTimer timer = null;
		String id;
		try {

			 // An intent without extras throws here; the exception is swallowed below, and the
			 // command returns without touching any timer.
			 id = intent.getExtras().getString(EXTRA_TIMER_ID);
			// The table name comes from the first intent that carries it and is kept for the life
			// of the service.
			if (ma10Tablename == null) {
				ma10Tablename = intent.getExtras().getString("tableName");
			}

			Utils.Logv(TAG, "TEST 111");

			boolean isAlarmTriggered = intent.getBooleanExtra(
					"forceStopOnly", false);
			boolean isReset = intent.getBooleanExtra("isReset", false);

			// a reset or a forced stop cancels the running timer first
			if ((isReset || isAlarmTriggered) && mapRunningTimer.containsKey(id)) {
				timer = mapRunningTimer.get(id);
				timer.cancel();
				mapRunningTimer.remove(id);
			}
			// A reset also counts as a forced stop, so after the reset broadcast it returns
			// without starting a timer.
			if (isReset) {
				isAlarmTriggered = true;
				Intent i = new Intent(INTENT_COUNT_DOWN);
				i.putExtra(EXTRA_TIMER_ID, id);
				i.putExtra(EXTRA_EVENT_TYPE, EVENT_TYPE_ON_RESET);
				sendBroadcast(i);
			}
			if (isAlarmTriggered) {
				if (mapRunningTimer.size() <= 0) {

					stopSelf();
				}

				return super.onStartCommand(intent, flags, startId);
			}

			// The same id arriving again while running means pause rather than a second start.
			if (mapRunningTimer.containsKey(id)) {
				timer = mapRunningTimer.get(id);

				Utils.Logv(TAG, "TEST 222");
				if (timer != null) {
					Utils.Logv(TAG, "timeElapsed --> " + timeElapsed);
					timeElapsed = timer.cancel(); // Clock has
													// stopped
				}

				Utils.Logv(TAG, "TEST 333");

				Intent i = new Intent(INTENT_COUNT_DOWN);
				i.putExtra(EXTRA_TIMER_ID, id);
				i.putExtra(EXTRA_EVENT_TYPE, EVENT_TYPE_ON_PAUSE);
				i.putExtra(EXTRA_TIME_RESUME, timeElapsed);

				sendBroadcast(i);

				// Status '0' marks a paused row; the id is quoted as a literal and the table name
				// as an identifier, so quote characters in either keep the SQL intact.
				String query = "update " + quoteIdentifier(ma10Tablename)
						+ " set Status='0',TimeRemaining='" + timeElapsed
						+ "' WHERE Id=" + quoteLiteral(id);

				if (dbProcessor != null) {
					dbProcessor.executeDBManagement(query);
				}

				mapRunningTimer.remove(id);
				if (mapRunningTimer.size() <= 0) {

					stopSelf();
				}

			} else {
				
				// Timer length in milliseconds; getLong returns 0 when the extra is missing.
				final long interval = intent.getExtras().getLong("interval");

				Intent i = new Intent(INTENT_COUNT_DOWN);
				i.putExtra(EXTRA_TIMER_ID, id);
				i.putExtra(EXTRA_EVENT_TYPE, EVENT_TYPE_ON_START);
				i.putExtra(EXTRA_END_TIME_VALUE, interval);
				sendBroadcast(i);

				// Ticks every 1000 ms, and each tick broadcasts the whole seconds left.
				timer = new CustomCountDownTimer(interval, 1000L, id) {

					@Override
					public void onTick(long millisUntilFinished, String id) {

						isCounting = true;
						Utils.Logd(TAG, "on timer tick");
						// Rounds down to whole seconds, e.g. 4500 ms gives 4.5 and then 4.
						double milli = 0.001 * millisUntilFinished;
						int countInSecs = (int) Math.floor(milli);
						Utils.Logd("timer in secs", "timer in secs"
								+ countInSecs + "millis" + milli);

						Intent i = new Intent(INTENT_COUNT_DOWN);
						i.putExtra(EXTRA_TIMER_COUNT, String.valueOf(countInSecs));
						i.putExtra(EXTRA_TIMER_ID, id);
						i.putExtra(EXTRA_EVENT_TYPE, EVENT_TYPE_ON_TICK);

						Ma10IntentService.this.sendBroadcast(i);

					}

					@Override
					public void onFinish(String id) {
						Utils.Logd(TAG, "on timer finish");
						// Removal and the empty check are locked on the map so a finish and a
						// start do not interleave on it.
						synchronized (mapRunningTimer) {
							mapRunningTimer.remove(id);
							if (mapRunningTimer.size() <= 0) {
								Ma10IntentService.this.stopSelf();
							}
						}

						Intent i = new Intent(INTENT_COUNT_DOWN);
						i.putExtra(EXTRA_TIMER_ID, id);
						i.putExtra(EXTRA_EVENT_TYPE, EVENT_TYPE_ON_FINISH);

						Ma10IntentService.this.sendBroadcast(i);

						// Status '2' with TimeRemaining '0' marks a finished timer.
						String query = "update " + quoteIdentifier(ma10Tablename)
								+ " set Status='2',TimeRemaining='0' WHERE Id="
								+ quoteLiteral(id);

						if (dbProcessor != null) {
							dbProcessor.executeDBManagement(query);
						}
					}
				};

				// The timer is registered before start() so a later command for the same id finds
				// it and pauses it.
				synchronized (mapRunningTimer) {
					mapRunningTimer.put(id, timer);
				}
				timer.start();
			}

		} catch (Exception e) {

		}
		// Every path that does not return early, including a swallowed exception, returns the base
		// class result.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Doubles single quotes and wraps the value, e.g. O'Neil becomes 'O''Neil'; a null becomes
	 * 'null'.
	 */
	private static String quoteLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Doubles double quotes inside the name and wraps it in double quotes; a null name becomes
	 * "null".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	/**
	 * Returns 0 for an id with no running timer; otherwise the timer's current tick.
	 */
	public static long getCountOf(String id) {
		long countInSecs = 0;
		if (mapRunningTimer.containsKey(id)) {
			CustomCountDownTimer runningTimer = mapRunningTimer.get(id);
			countInSecs = runningTimer.getCurrentTick();
		}

		return countInSecs;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDateFromMillis(long millis) {
		
		
		// Formats as day/month/year in the device's default time zone.
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date(millis);

		return formatter.format(date);

	}
	
	@SuppressLint("DefaultLocale") 
	public static String getTimeFromMillis(long millis) {
		
		 // Hours are not wrapped at 24: 3,725,000 ms gives 1 h, 62-60=2 min and 3725-3720=5 s, so
		 // "01:02:05", and 90,000,000 ms gives "25:00:00".
		 String hms=String.format("%02d:%02d:%02d", 
				    TimeUnit.MILLISECONDS.toHours(millis),
				    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
				    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
		 
		return hms;
	}
}
