/*
 * Runs audio playback in the background on a single static MediaPlayer, driven by action intents
 * that arrive through onStartCommand. Play, seek and speed changes reset the player and load a
 * path with prepareAsync, and onPrepared then applies the speed, starts playback and seeks to any
 * pending position. Audio focus changes, call state changes and media button events go through
 * SongServiceManager.playPauseEvent instead of touching the player directly. Pausing and
 * destroying the service save the position to a last-played table. The isMediaPlayerReset flag
 * stops a reload from being taken as the end of a track.
 */
package net.dravafen.papertrell.components.mediagallery.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.AndroidEncryptedMP3LocalHTTPServer;
import net.dravafen.papertrell.components.mediagallery.MG03;
import net.dravafen.papertrell.components.mediagallery.R;
import net.dravafen.papertrell.components.mediagallery.receiver.NotificationHandler;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;
import net.dravafen.papertrell.components.mediagallery.util.UtilFunctions;
import net.dravafen.papertrell.utils.Utils;

public class SongService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Static so that getCurrPos, getDur and isPlaying work without an instance; it is created in
	 * onCreate and set to null in onDestroy, so after that those getters return -1, -1 and false.
	 */
	private static MediaPlayer mp;
	AudioManager audioManager;
	Intent buttonIntent;
	private BroadcastReceiver receiver;

	String LOG_CLASS = "SongService";
	String path = "";
	String title = "";
	String artist = "";
	String chapter = "";

	private DBProcessor dbProcessor;

	/**
	 * Built once, when the service object is constructed, from the PapyrusConst values current at
	 * that moment; UpdateMetadata reads album art from it.
	 */
	public String SDCARDPath = PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/" + PapyrusConst.CURRENT_BOOK_CHECKSUM + "/";

	@SuppressWarnings("deprecation") EncryptDecryptUtils edutil = new EncryptDecryptUtils();
	AndroidEncryptedMP3LocalHTTPServer server = null;
	/**
	 * The action strings that performAction switches on; an intent with any other action matches
	 * no case and is ignored.
	 */
	public static final String ACTION_PLAY = "PLAY";

	public static final String ACTION_RESUME = "RESUME";

	public static final String ACTION_PAUSE = "PAUSE";

	public static final String ACTION_SEEK = "SEEK_TO";

	public static final String ACTION_STOP = "STOP";

	public static final String ACTION_SPEED = "PLAYBACK_SPEED";

	/**
	 * Position in milliseconds to seek to once the player next starts, with -1 meaning none; the
	 * SEEK and SPEED actions set it and onPrepared or the SEEK branch clears it.
	 */
	int previousProgress = -1;

	private ComponentName remoteComponentName;

	private RemoteControlClient remoteControlClient;

	/**
	 * Records whether audio was playing when a call began, so that the idle state only resumes
	 * playback that the call interrupted.
	 */
	private static boolean isAudioPlaying;

	private Context mContext;

	private NotificationHandler notificationHandler;

	/**
	 * True while a new source is loading; onCompletion uses up one callback while it is set and
	 * clears it, so a reload does not advance to the next track.
	 */
	private boolean isMediaPlayerReset = false;

	/**
	 * Returning null means clients cannot bind; they control playback only through intents passed
	 * to startService.
	 */
	@Override public IBinder onBind(Intent intent) {
		return null;
	}

	MediaSession mediaSession;

	@Override public void onCreate() {
		super.onCreate();

		// Gives an id from 0 to 9999 from the clock; for example, a time ending in ...123456 ms
		// gives 3456.
		int NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000);

		// From Android O a started service has to go to the foreground; this posts an empty
		// notification on the media gallery channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { startForeground(NOTIFICATION_ID, new Notification.Builder(this).setChannelId(PapyrusConst.MEDIA_GALLERY_CHANNEL_ID).build()); }

		this.mContext = getApplicationContext();
		PlayerConstants.SERVICE_RUNNING = true;
		mp = new MediaPlayer();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		notificationHandler = NotificationHandler.getInstance(mContext);
		// The listeners are attached before any data source is set, so the first prepareAsync
		// already reports back to this service.
		mp.setOnCompletionListener(this);
		mp.setOnPreparedListener(this);
		mp.setOnErrorListener(this);

		// Telephony and headset registration share one try block; if it throws, the error is
		// logged, receiver may stay null, and onDestroy checks for that.
		try {
			TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (mgr != null) {
				mContext.getSystemService(Context.TELEPHONY_SERVICE);
				mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}

			IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			receiver = new NotificationHandler.NotificationReceiver();
			registerReceiver(receiver, receiverFilter);
		}
		catch (Exception e) {
			Utils.Loge("tmessages", e.toString());
		}
		initMediaSession();
	}

	/**
	 * On API 21 and later, creates a media session that handles media buttons, lists play, pause
	 * and play/pause as its actions, and starts in the playing state at position 0 at the current
	 * speed.
	 */
	private void initMediaSession() {
		// Media Session
		if (Build.VERSION.SDK_INT >= 21) {
			MediaSession.Callback callback = null;
			callback = new MediaSession.Callback() {

				// Does not read its argument; it sends the player's current playing flag and
				// position to playPauseEvent, which decides whether to play or pause.
				private void notify(Intent playbackSpeed) {
					if (mp != null) { SongServiceManager.playPauseEvent(false, mp.isPlaying(), true, mp.getCurrentPosition()); }
				}

				@Override public void onPlay() {
				}

				@Override public boolean onMediaButtonEvent(@NonNull Intent mediaButtonIntent) {
					notify(mediaButtonIntent);
					return super.onMediaButtonEvent(mediaButtonIntent);
				}

			};

			//	Initialize the Media Session
			mediaSession = new MediaSession(mContext, "SongService");
			mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
			mediaSession.setCallback(callback);
			PlaybackState.Builder stateBuilder = new PlaybackState.Builder().setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE);
			stateBuilder.setState(PlaybackState.STATE_PLAYING, 0, PlayerConstants.CURRENT_PLAYBACK_SPEED);
			mediaSession.setPlaybackState(stateBuilder.build());
			mediaSession.setActive(true);
		}
	}

	/**
	 * Opens the database at version 1 and creates the last-played table if it is missing. TrackId
	 * is UNIQUE, so the INSERT OR REPLACE in updateSongProgress keeps one row per track.
	 */
	private void initLastPlayedDB() {

		// Create Table - Last Played
		dbProcessor = new DBProcessor(getApplicationContext(), 1);
		String createTableQuery = "CREATE TABLE IF NOT EXISTS '" + PlayerConstants.MG03_LAST_PLAYED + "'('ID' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + "'AlbumId' TEXT NOT NULL," + "'TrackId' TEXT NOT NULL UNIQUE," + "'Progress' TEXT)";
		dbProcessor.executeDBManagement(createTableQuery);
	}

	/**
	 * START_STICKY lets the system restart the service after killing it; the restart can deliver a
	 * null intent, which performAction skips.
	 */
	@SuppressLint("NewApi") @Override public int onStartCommand(Intent intent, int flags, int startId) {
		performAction(intent);
		return START_STICKY;
	}

	/**
	 * Every branch except STOP sets SongServiceManager.goAhead to true, which onCompletion
	 * requires before it moves to the next track.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M) private void performAction(Intent intent) {
		if (intent != null) {

			if (notificationHandler == null) { notificationHandler = NotificationHandler.getInstance(mContext); }

			String action = intent.getAction();
			switch (action) {
				case ACTION_PLAY:
					// store path and song name as global values for later use
					path = intent.getStringExtra("songPath");
					title = MG03.BOOK_TITLE;
					artist = intent.getStringExtra("artistName");
					chapter = intent.getStringExtra("chapter");

					// Set before reset and cleared if loading throws, so a failed load does not
					// leave onCompletion swallowing the next real end of a track.
					isMediaPlayerReset = true;
					try {
						mp.reset();
						// initialize song
						mp.setDataSource(path);

						// start playback
						int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
						// Preparation starts only if focus is granted; otherwise the source stays
						// loaded but nothing plays.
						if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

							mp.prepareAsync();
						}
					}
					catch (Exception e) {
						isMediaPlayerReset = false;
						e.printStackTrace();
					}
					SongServiceManager.goAhead = true;
					break;
				case ACTION_PAUSE:
					if (mp.isPlaying()) {
						mp.pause();

						// Saves the position only after pausing, so the stored progress matches
						// where playback stopped.
						updateSongProgress(mp.getCurrentPosition());
					}
					notificationHandler.showNotif(title, artist, chapter, false);
					PlayerConstants.SONG_PLAYING = false;
					SongServiceManager.goAhead = true;
					break;
				case ACTION_RESUME:
					if (mp != null) {
						int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
						if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
							mp.start();
							notificationHandler.showNotif(title, artist, chapter, true);
							SongServiceManager.mediaPlayerStarted(mp, notificationHandler);
						}
					}
					SongServiceManager.goAhead = true;
					break;
				case ACTION_STOP:
					stopForeground(true);
					// stopSelf leads to onDestroy, which saves progress and releases the player.
					stopSelf();
					break;

				case ACTION_SEEK:

					previousProgress = intent.getIntExtra("PROGRESS", -1);
					path = intent.getStringExtra("songPath");
					title = MG03.BOOK_TITLE;
					artist = intent.getStringExtra("artistName");
					chapter = intent.getStringExtra("chapter");
					boolean initialResume = intent.getBooleanExtra("resume", false);
					if (mp != null) {
						try {
							isMediaPlayerReset = true;
							int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
							if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
								// With resume set and a path, the source is reloaded and
								// onPrepared seeks; otherwise a PROGRESS value restarts the
								// current source there (PROGRESS=90000 gives start and then
								// seekTo(90000)); with neither, playback just starts.
								if (!TextUtils.isEmpty(path) && initialResume) {
									mp.reset();
									// initialize song
									mp.setDataSource(path);
									// start playback
									mp.prepareAsync();
								}
								else if (previousProgress != -1) {
									mp.start();
									mp.seekTo(previousProgress);
									previousProgress = -1;
									isMediaPlayerReset = false;
									SongServiceManager.mediaPlayerStarted(mp, notificationHandler);
								}
								else {

									mp.start();
									notificationHandler.showNotif(title, artist, chapter, true);
									isMediaPlayerReset = false;
									SongServiceManager.mediaPlayerStarted(mp, notificationHandler);

								}
							}
						}
						catch (Exception e) {
							isMediaPlayerReset = false;
							e.printStackTrace();
						}

					}
					SongServiceManager.goAhead = true;
					break;
				// Changes speed only while playing: it saves the position, reloads the same path,
				// and onPrepared applies CURRENT_PLAYBACK_SPEED and seeks back; while paused the
				// new speed takes effect at the next prepare.
				case ACTION_SPEED: // change speed
					if (mp.isPlaying()) {
						mp.pause();
						previousProgress = mp.getCurrentPosition();
						isMediaPlayerReset = true;
						mp.reset();
						// initialize song
						try {
							if (path != null) {
								mp.setDataSource(path);
								mp.prepareAsync();
							}
						}
						catch (Exception e) {
							isMediaPlayerReset = false;
							e.printStackTrace();
						}
					}
					SongServiceManager.goAhead = true;
					break;
			}
		}
	}

	/**
	 * Removing the app's task from recents also stops playback and the service.
	 */
	@Override public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		stopForeground(true);
		stopSelf();
	}

	/**
	 * Gaining focus restores full volume and resumes only if nothing is playing and the user did
	 * not pause by hand; both kinds of loss pause active playback; ducking lowers the volume to
	 * 20%.
	 */
	private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {

			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					// resume playback
					if (mp != null) {
						mp.setVolume(1.0f, 1.0f);
						if (!PlayerConstants.SONG_PLAYING && !PlayerConstants.MANUALLY_PAUSED) {

							SongServiceManager.playPauseEvent(false, false, true, mp.getCurrentPosition());
						}

					}
					break;

				case AudioManager.AUDIOFOCUS_LOSS:
					if (mp != null && mp.isPlaying()) {

						SongServiceManager.playPauseEvent(false, true, false, -1);
					}
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// Lost focus for a short time, but we have to stop
					// playback. We don't release the media player because playback
					// is likely to resume
					if (mp != null && mp.isPlaying()) {

						SongServiceManager.playPauseEvent(false, true, false, -1);
					}
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					// Lost focus for a short time, but it's ok to keep playing
					// at an attenuated level
					if (mp != null) { mp.setVolume(0.2f, 0.2f); }
					break;
			}
		}
	};

	@Override public void onDestroy() {

		// Progress is read and saved before stop and release, because a released player can no
		// longer report its position.
		if (mp != null) {

			updateSongProgress(mp.getCurrentPosition());
			mp.stop();
			mp.release();
			mp = null;
		}

		if (Build.VERSION.SDK_INT >= 21) {
			if (mediaSession != null) {
				mediaSession.setActive(false);
				mediaSession.release();
			}
		}

		if (receiver != null) unregisterReceiver(receiver);
		audioManager.abandonAudioFocus(focusChangeListener);
		stopForeground(true);
		if (notificationHandler != null) notificationHandler.onServiceDestroy();
		super.onDestroy();

		// Tells the manager last, after the player, session, receiver, focus and notification have
		// all been released.
		SongServiceManager.onServiceDestroyed();
	}

	/**
	 * Does nothing while remoteControlClient is null; otherwise it sets the title from the caption
	 * and the artwork from SDCARDPath, falling back to the default drawable, and requests focus
	 * again.
	 */
	@SuppressLint("NewApi") private void UpdateMetadata(ContentData song) {
		if (remoteControlClient == null) return;

		RemoteControlClient.MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);
		metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.caption);
		mDummyAlbumArt = UtilFunctions.getAlbumart(SDCARDPath);

		if (mDummyAlbumArt == null) mDummyAlbumArt = BitmapFactory.decodeResource(getResources(), R.drawable.albumart_default);

		metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, mDummyAlbumArt);
		metadataEditor.apply();
		audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	Bitmap mDummyAlbumArt;

	/**
	 * Does nothing when no current song is set. Otherwise it saves the position in milliseconds
	 * under the song's instanceId and UID, then clears IsLastPlayed on every row before setting it
	 * on rows whose Id matches the UID, so only that track stays flagged.
	 */
	private void updateSongProgress(int progress) {
		net.dravafen.papertrell.baselibrary.ContentData data = PlayerConstants.CURRENT_SONG;
		if (data != null) {
			initLastPlayedDB();
			String insertQuery = "INSERT OR REPLACE INTO " + PlayerConstants.MG03_LAST_PLAYED + "('AlbumId','TrackId','Progress')" + " VALUES " + "('" + data.instanceId + "' , '" + data.UID + "' , '" + progress + "')";
			dbProcessor.executeDBManagement(insertQuery);
			// clear last played status
			String isLastPlayedQuery = "UPDATE " + MG03.MG03_TABLE_NAME + " SET IsLastPlayed = 0;";
			dbProcessor.executeDBManagement(isLastPlayedQuery);
			isLastPlayedQuery = "UPDATE " + MG03.MG03_TABLE_NAME + " SET IsLastPlayed = 1 WHERE Id = '" + data.UID + "'";
			dbProcessor.executeDBManagement(isLastPlayedQuery);
		}
	}

	/**
	 * Ringing and off-hook both record the playing state and request a pause; idle resumes only
	 * when SONG_PAUSED is true and audio was playing when the call started.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (mp != null) {
					isAudioPlaying = mp.isPlaying();
					SongServiceManager.playPauseEvent(false, true, false, -1);
				}
			}
			else if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (PlayerConstants.SONG_PAUSED != false && mp != null && isAudioPlaying) {
					SongServiceManager.playPauseEvent(false, false, true, mp.getCurrentPosition());
					isAudioPlaying = mp.isPlaying();
					PlayerConstants.SONG_PAUSED = true;
				}
			}
			else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (mp != null) {
					isAudioPlaying = mp.isPlaying();
					SongServiceManager.playPauseEvent(false, true, false, -1);
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * Returns -1 when there is no player, so callers can tell a stopped service apart from
	 * position 0.
	 */
	public static int getCurrPos() {
		return mp != null ? mp.getCurrentPosition() : -1;
	}

	public static int getDur() {
		return mp != null ? mp.getDuration() : -1;
	}

	public static boolean isPlaying() {
		return mp != null && mp.isPlaying();
	}

	/**
	 * The parameter hides the static field but refers to the same player. On API 23 and later the
	 * stored speed is applied before start, and any pending seek runs right after start.
	 */
	@Override public void onPrepared(MediaPlayer mp) {

		isMediaPlayerReset = true;

		if (mp != null) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(PlayerConstants.CURRENT_PLAYBACK_SPEED)); }
			mp.start();
			if (previousProgress != -1) {
				mp.seekTo(previousProgress);
				previousProgress = -1;
			}
			PlayerConstants.SONG_PLAYING = true;
			SongServiceManager.goAhead = true;
			notificationHandler.showNotif(title, artist, chapter, true);
			SongServiceManager.mediaPlayerStarted(mp, notificationHandler);
		}

		isMediaPlayerReset = false;

	}

	/**
	 * The first completion after a reload is used up by the flag. Otherwise a stopped player with
	 * goAhead set moves to the next track, and any other case only reports the current state.
	 */
	@Override public void onCompletion(MediaPlayer mp) {
		if (isMediaPlayerReset) {
			isMediaPlayerReset = false;
			return;
		}
		if (mp != null && !mp.isPlaying() && SongServiceManager.goAhead) {
			PlayerConstants.SONG_PLAYING = false;
			SongServiceManager.playNext();
		}
		else {
			SongServiceManager.playPauseEvent(false, false, true, mp.getCurrentPosition());
		}
	}

	@Override public boolean onError(MediaPlayer mp, int what, int extra) {

		SongServiceManager.playPauseEvent(false, false, true, mp.getCurrentPosition());
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion and skip to the next track.
		return true;
	}

}
