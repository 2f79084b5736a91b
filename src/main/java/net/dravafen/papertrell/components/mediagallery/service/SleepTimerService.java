/*
 * Arms or cancels a one-shot wall-clock alarm that stops audio playback, depending on the extras
 * of each start command, and records the armed interval in shared preferences. setAlarm and
 * cancelAlarm both build a PendingIntent for SleepTimerReceiver with the caller's request code,
 * which lets a cancel match the alarm that was set. When the alarm fires, the receiver stops the
 * song service if it is playing.
 */
package net.dravafen.papertrell.components.mediagallery.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.MG03;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;

public class SleepTimerService extends Service {

    SleepTimerReceiver alarm;

    @Override
    public void onCreate() {
        super.onCreate();

        //Notification creation
        int NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000);
        // On Android O and later, the service runs in the foreground with an empty notification on
        // the miscellaneous channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, new Notification.Builder(this,
                    PapyrusConst.MISCELLANEOUS_CHANNEL_ID)
                    .build());
        }
        alarm = new SleepTimerReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any start without SET_TIMER true cancels, including the null intent a START_STICKY
        // restart can deliver, which then uses request code 0.
        if (intent != null && intent.getBooleanExtra("SET_TIMER", false)) {
            int reqCode = intent.getIntExtra("REQ_CODE", 0);
            setAlarm(SleepTimerService.this, reqCode);
        } else {
            int reqCode = intent != null ? intent.getIntExtra("REQ_CODE", 0) : 0;
            cancelAlarm(SleepTimerService.this, reqCode);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void setAlarm(Context context, int broadcastReqCode) {
        long interval = PlayerConstants.SLEEP_TIMER_TIME;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SleepTimerReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, broadcastReqCode, intent, 0);
        // RTC_WAKEUP reads the trigger as wall-clock milliseconds and wakes the device; with start
        // 1,000,000 and interval 900,000 it fires at 1,900,000. Both static values are read at
        // call time, and an alarm already set for an equal PendingIntent is replaced.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                (PlayerConstants.SLEEP_TIMER_START_TIME + interval),
                pIntent);

        SharedPreferences sharedPref = getSharedPreferences(MG03.TIMER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(MG03.TIMER_PREF, interval);
        editor.commit();
    }

    public void cancelAlarm(Context context, int broadcastReqCode) {
        Intent intent = new Intent(context, SleepTimerReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, broadcastReqCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);

        SharedPreferences sharedPref = getSharedPreferences(MG03.TIMER_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // clear empties the whole preference file, not only the timer key.
        editor.clear();
        editor.commit();
    }

    public static class SleepTimerReceiver extends WakefulBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "");
            // The partial wake lock keeps the CPU running until the check and the stop below are
            // done.
            wl.acquire();
            if (SongService.isPlaying()) {
                SongServiceManager.stopService();
                Toast.makeText(context, "Audio stopped!!!", Toast.LENGTH_SHORT)
                        .show();
            }
            wl.release();
        }
    }
}
