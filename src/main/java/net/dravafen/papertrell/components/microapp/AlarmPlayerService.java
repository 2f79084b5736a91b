/*
 * Plays the device's default alarm sound on the alarm stream, on a loop, from the first start
 * command until the service is destroyed.
 */
package net.dravafen.papertrell.components.microapp;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;

/**
 * Rings the device's alarm sound in a loop while Ma10StopAlarmDialog is shown; the dialog stops
 * the service, which stops the sound.
 */
public class AlarmPlayerService extends Service {

	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second alarm while one is ringing keeps the sound already playing.
		if (player == null) {
			player = new MediaPlayer();
			try {
				player.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
				player.setAudioStreamType(AudioManager.STREAM_ALARM);
				player.setLooping(true);
				// prepare() is synchronous, so start() runs on a loaded source.
				player.prepare();
				player.start();
			} catch (Exception e) {
				// After a failure, player stays non-null, so later start commands don't retry
				// until the service is destroyed.
				e.printStackTrace();
			}
		}
		// The system does not restart the service if it kills it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
