/*
 * Static helpers that turn player commands into messages on shared handlers kept in
 * PlayerConstants, or into changes to its shared song index and paused flag. Play, pause, forward
 * and rewind look up a string resource and pass it to sendMessage, which picks a handler by
 * comparing the text case-insensitively. Next and previous change SONG_NUMBER and signal
 * SONG_CHANGE_HANDLER. Those two, like forward and rewind, act only while SongService is reported
 * running, while play and pause skip that check.
 */
package net.dravafen.papertrell.components.mediagallery.controls;

import android.content.Context;

import net.dravafen.papertrell.components.mediagallery.R;
import net.dravafen.papertrell.components.mediagallery.service.SongService;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;
import net.dravafen.papertrell.components.mediagallery.util.UtilFunctions;

public class Controls {
	static String LOG_CLASS = "Controls";

	Context mContext;

	/**
	 * Send message to the handler for play
	 * @param mContext
	 */
	public static void playControl(Context mContext) {
		sendMessage(mContext.getResources().getString(R.string.play));
	}

	/**
	 * Send message to the handler for pause
	 * @param mContext
	 */
	public static void pauseControl(Context mContext) {
		sendMessage(mContext.getResources().getString(R.string.pause));
	}

	/**
	 * Block to get the next song, or mark playback as paused if 
	 * there is no next song to play 
	 * @param mContext
	 */
	public static void nextControl(Context mContext) {

		boolean mServiceRunning1 = UtilFunctions.isServiceRunning(SongService.class.getName(),
				mContext);
		if (mServiceRunning1) {
			if (PlayerConstants.SONGS_LIST.size() > 0) {
				// Advances only when a later song exists: with 5 songs, index 3 moves to 4, but at
				// index 4 nothing moves and playback is marked paused.
				if (PlayerConstants.SONG_NUMBER < (PlayerConstants.SONGS_LIST.size() - 1)) {
					// With continuous play off, next never advances; it sends the pause command
					// instead.
					if (PlayerConstants.CONTINUOUS_PLAY) {
						PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER + 1;
						PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
						PlayerConstants.SONG_PAUSED = false;
					} else {
						PlayerConstants.SONG_PAUSED = true;
						sendMessage(mContext.getResources().getString(R.string.pause));
					}
				} else {
					PlayerConstants.SONG_PAUSED = true;
				}
			} else {
				PlayerConstants.SONG_PAUSED = true;
			}

		}
	}
	
	/**
	 * Block to get the previous song, wrapping around to the last song
	 * when the first one is playing
	 * @param mContext
	 */
	public static void previousControl(Context mContext){
		boolean mServiceRunning1 = UtilFunctions.isServiceRunning(SongService.class.getName(),
				mContext);

		if(mServiceRunning1){
			if(PlayerConstants.SONGS_LIST.size()>0){
			// Wraps around at the start: with 5 songs, index 2 becomes 1, while index 0 jumps to
			// 4.
			if(PlayerConstants.SONG_NUMBER>0){
				PlayerConstants.SONG_NUMBER = PlayerConstants.SONG_NUMBER - 1;
				PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
			}
			else{
				PlayerConstants.SONG_NUMBER = PlayerConstants.SONGS_LIST.size() - 1;
				PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
			}
			}
			// This runs even when the list is empty, so the paused flag is cleared without any
			// song change.
			PlayerConstants.SONG_PAUSED = false;
		}
	}
	public static void forwardControl(Context mContext) {
		boolean mServiceRunning1 = UtilFunctions.isServiceRunning(SongService.class.getName(),
				mContext);
		if (mServiceRunning1) {
			sendMessage(mContext.getResources().getString(R.string.forward));
		}
	}

	public static void backwardControl(Context mContext) {
		boolean mServiceRunning1 = UtilFunctions.isServiceRunning(SongService.class.getName(),
				mContext);
		if (mServiceRunning1) {
			sendMessage(mContext.getResources().getString(R.string.rewind));
		}
	}

	// Only checks the service state; no playback speed message is sent.
	public static void changePlayBackSpeed(Context mContext) {
		UtilFunctions.isServiceRunning(SongService.class.getName(),
				mContext);
	}

	private static void sendMessage(String Message) {
		try {
			// The resource text must read forward or rewind, in any letter case, to reach
			// FORWARD_BACKWARD_HANDLER. Each message carries what 0 and the command text as its
			// object.
			if (Message.equalsIgnoreCase("forward")) {
				PlayerConstants.FORWARD_BACKWARD_HANDLER.sendMessage(PlayerConstants.FORWARD_BACKWARD_HANDLER.obtainMessage(0,
						Message));
			} else if (Message.equalsIgnoreCase("rewind")) {
				PlayerConstants.FORWARD_BACKWARD_HANDLER.sendMessage(PlayerConstants.FORWARD_BACKWARD_HANDLER.obtainMessage(0,
						Message));
			} else if (Message.equalsIgnoreCase("playbackspeed")) {
				PlayerConstants.PLAYBACK_SPEED_HANDLER.sendMessage(PlayerConstants.PLAYBACK_SPEED_HANDLER.obtainMessage(0,
						Message));
			} else {
				// Any other text, including the play and pause resources, goes to the play/pause
				// handler, which must tell them apart by the object.
				PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0,
						Message));
			}
		} catch (Exception e) {
			// Any exception is dropped, so the caller gets no sign that the command was lost.
			return;
		}

	}

}
