/*
 * Plays one local audio file named by the launching intent, shows its track name, elapsed and
 * total time and a seek bar, and loads a thumbnail into the album art and the dimmed background.
 * onCreate reads the extras, builds the views and a new MediaPlayer, starts playback through
 * playSong, then wires the controls and paints the UI. A Handler reposts a Runnable every 100 ms
 * to copy the player position into the elapsed label and seek bar until onDestroy removes it. The
 * MediaPlayer and the Context are static, so they are shared across instances of this activity.
 * The skip buttons move playback by fixed millisecond steps, and the playlist button opens MG03.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

@SuppressLint("NewApi")
public class Player extends Activity implements MediaPlayer.OnCompletionListener, GlideListener {

	private	ImageButton 		imgBtnBackward, imgBtnForward,  imgBtnPlayOrPause, imgBtnTOC;

	private	ImageView 			ivAlbumArt, ivBackground;

	/**
	 * Static, so init in a new instance can reach and release a player that an earlier instance
	 * left playing.
	 */
	private	static MediaPlayer 	mediaPlayer;

	private PTextView			tvTrackName, tvArtistName, tvStartTime, tvEndTime;

	private	SeekBar 			seekbar;

	private	String 				trackName, thumbnailbg, audioFile, bgImage;

	private	boolean 			isTablet;

    /**
     * Set to the current activity in onCreate and handed to the Glide helpers.
     */
    private	static Context		mContext;

    private	int 				fontSize;

    /**
     * Track index from the "currentPosition" extra, or 0 when that extra is absent; playPrevious
     * lowers it by one.
     */
    private	int 				currentPosition = 0;

    private	PTextView 			tvheaderText;

    private TextView			tvNext, tvPrev;

	private GlideUtils 			glideUtils;

	private GlideLib 			glideLib;

	/**
	 * Opened by playSong on each call; its file descriptor is what the player reads from.
	 */
	FileInputStream 			fileInputStream;

	@Override
	protected 	void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A non-null bundle means the system is recreating this activity, so it is closed at once
		// instead of rebuilding the player.
		if (savedInstanceState != null) {
			finish();
		}else{
			mContext = Player.this;
			Utils.setHardWareFlags(getWindow());

			DisplayUtils.setScreenConfiguration(this);

			setContentView(R.layout.player);

			// Records the screen size that setBackGroundUI later reads through
			// DisplayUtils.CURRENT_DISPLAY_WIDTH.
			DisplayUtils.setCurrentScreenDimension(mContext);

			// Must run before playSong, which opens the audioFile set here.
			processIntentData();

			init();

			// This must run after init(), which creates the views and the player, and before
			// setBackGroundUI(), which uses the glideUtils that playSong assigns or makes its own.
			playSong(currentPosition);

			initListeners();

			configUI();

			setUI();

			setBackGroundUI();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Without setIntent, getIntent would still return the old intent. Only the fields are
		// refreshed; the new audioFile is not played until playSong runs again.
		setIntent(intent);

		processIntentData();
	}

	@Override
	protected void onDestroy() {
		// The Runnable reposts itself, so removing it here is the only thing that ends the loop.
		myHandler.removeCallbacks(UpdateSongTime);
		super.onDestroy();
	}

	/**
	 * Every value comes from getExtras(), which returns null when the intent has no extras, so the
	 * launching intent must carry them.
	 */
	private void processIntentData() {

		bgImage		  = getIntent().getExtras().getString("background");

		thumbnailbg   = getIntent().getExtras().getString("thumbnail");

		trackName	  = getIntent().getExtras().getString("trackName");

		audioFile 	  = FileUtils.getSDCardPathOf(getIntent().getExtras().getString("url"));

		currentPosition  = getIntent().getExtras().getInt("currentPosition");

	}

	@SuppressLint("NewApi")
	private void init(){

		// The old player is released only while it is still playing, just before the static field
		// is replaced.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			Utils.Logv("DEVLOG","media is playing.");
			mediaPlayer.release();
		}

		mediaPlayer    		= new MediaPlayer();

		tvheaderText		= (PTextView) findViewById(R.id.txtHeader);

		tvTrackName			= (PTextView) findViewById(R.id.txttrackName);

		tvArtistName		= (PTextView) findViewById(R.id.txtartistName);

		ivAlbumArt			= (ImageView) findViewById(R.id.ivAudioArt);

		ivBackground 		= (ImageView) findViewById(R.id.ivPlayerBG);

		imgBtnTOC			= (ImageButton) findViewById(R.id.btnPlaylist);

		imgBtnBackward 	    = (ImageButton) findViewById(R.id.btnBackward);

		imgBtnForward       = (ImageButton) findViewById(R.id.btnForward);

		imgBtnPlayOrPause   = (ImageButton) findViewById(R.id.btnPlay);

		tvStartTime	 		= (PTextView) findViewById(R.id.tvStartTime);

		tvEndTime	 		= (PTextView) findViewById(R.id.tvEndTime);

		seekbar	 			= (SeekBar) findViewById(R.id.seekBar);

		tvNext		 		= (TextView) findViewById(R.id.btnNext);

		tvPrev		 		= (TextView) findViewById(R.id.btnPrevious);

		// The playlist button is wired here, while the other controls are wired in initListeners.
		imgBtnTOC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startPlayListActivity(true);
				
			}
		});

	}

	private void initListeners() {

		imgBtnForward.setOnClickListener(forwardBtnClick);

		imgBtnBackward.setOnClickListener(backwardBtnClick);

		imgBtnPlayOrPause.setOnClickListener(playBtnClick);

		seekbar.setOnSeekBarChangeListener(seekbarclickListener);

		tvNext.setOnClickListener(nextClick);

		tvPrev.setOnClickListener(prevClick);

	}

	private void initPlayer(){

	}

	private void configUI() {

		imgBtnBackward.setImageResource(R.drawable.btn_backward);

        imgBtnForward.setImageResource(R.drawable.btn_forward);

        // Right after a successful playSong the player is running, so the pause icon is normally
        // chosen.
        if (isPlaying()) {
        	imgBtnPlayOrPause.setImageResource(R.drawable.pause);
		}else{
			imgBtnPlayOrPause.setImageResource(R.drawable.btn_play);
		}

	}

	private void setUI() {

		tvheaderText.setText(trackName);

		tvheaderText.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);

		tvTrackName.setText(trackName);

		tvTrackName.setTextColor(Color.WHITE);

	}

	private void setBackGroundUI() {

		DisplayUtils.setScreenConfiguration(this);

		Bundle budnle = new Bundle();

		// The current display width is passed as the maximum width to every image load below.
		budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH);

		String sdcard = FileUtils.getSDCardPathOf(thumbnailbg);

		File file = new File(sdcard);

		// This local hides the glideLib field. It loads the thumbnail file into ivBackground, and
		// its callbacks do nothing.
		GlideLib glideLib = new GlideLib(mContext, file, DisplayUtils.CURRENT_DISPLAY_WIDTH, budnle);

		glideLib.loadImageInto(ivBackground, new GlideListener() {
			@Override
			public void onLoadingStarted() {

			}

			@Override
			public void onLoadingFailed(GlideException failReason, Object model, Target target, boolean isFirstResource, ImageView imageView) {

			}

			@Override
			public void onLoadingComplete(Bitmap loadedImage, int width, int height) {

			}
		});

		Drawable blurBackground = ivBackground.getBackground();

		// The animation starts and ends at 0.3 with zero duration, and fillAfter keeps that value,
		// so the background stays at 30% opacity.
		AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);

		alpha.setDuration(0);

		alpha.setFillAfter(true);

		ivBackground.startAnimation(alpha);

		if (glideUtils == null) {
			glideUtils = new GlideUtils();
		}

		// These loads pass the thumbnail and run after playSong's loads, which pass an empty path.
		glideUtils.setBackgroundImage(mContext, thumbnailbg, ivBackground, budnle);

		glideUtils.setBackgroundImage(mContext, thumbnailbg,  ivAlbumArt, budnle);

	}

	/**
	 * Step sizes in milliseconds: 5000 means each press moves playback five seconds.
	 */
	private int forwardTime     = 5000;
	private int backwardTime    = 5000;
	/**
	 * Both hold milliseconds. startTime is refreshed by the update loop, and finalTime is set once
	 * per playSong.
	 */
	private double startTime    = 0;
	private double finalTime    = 0;

	/**
	 * Built while the activity is constructed on the main thread, so the posted updates run there
	 * and may touch views.
	 */
	private Handler myHandler   = new Handler();

	private void backwardmusic(){

		int temp = (int) startTime;

		// Example: at 12000 ms the player seeks to 7000. At 5000 or less the difference is not
		// above zero, so nothing moves and the refusal toast shows.
		if ((temp - backwardTime) > 0) {

			startTime = startTime - backwardTime;

			mediaPlayer.seekTo((int) startTime);

			Toast.makeText(getApplicationContext(),"You have Jumped backward 30 seconds", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), "Cannot jump backward 30 seconds", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The caller passes the current playing state, so true means playback is running and is paused
	 * here.
	 */
	private void playorpauseMusic(boolean ispause){

		if (ispause) {
			imgBtnPlayOrPause.setImageResource(R.drawable.btn_play);
			mediaPlayer.pause();
		}else{
			imgBtnPlayOrPause.setImageResource(R.drawable.pause);
			mediaPlayer.start();
		}

	}

	private void forwardmusic(){

		int temp = (int) startTime;

		 // Example with finalTime 180000: from 175000 the target 180000 is allowed, but from
		 // 176000 the target 181000 is refused.
		 if ((temp + forwardTime) <= finalTime) {

			startTime = startTime + forwardTime;

			mediaPlayer.seekTo((int) startTime);

			Toast.makeText(getApplicationContext(),"You have Jumped forward 30 seconds", Toast.LENGTH_SHORT).show();

		} else {

			Toast.makeText(getApplicationContext(), "Cannot jump forward 30 seconds", Toast.LENGTH_SHORT).show();

		}

	}

	private void playNext() {

	}

	private void playPrevious() {

		// The index never drops below zero, and it is lowered only after playSong returns.
		if (currentPosition > 0) {
			playSong(currentPosition - 1);
			currentPosition = currentPosition - 1;
		}

	}

	private void playSong(int playPosition) {
		try {

			Bundle  bundle = new Bundle();

			// reset puts the player back in the idle state, which setDataSource requires when the
			// same instance is reused.
			mediaPlayer.reset();
			
			Uri audio_url = Uri.parse(audioFile);

			// getPath removes any URI scheme, leaving a plain filesystem path for the stream.
			fileInputStream = new FileInputStream(audio_url.getPath());
	        
	        mediaPlayer.setDataSource(fileInputStream.getFD());
	        
	        // prepare is synchronous and blocks until the file is ready; start and getDuration
	        // depend on it.
	        mediaPlayer.prepare();

	        mediaPlayer.start();

	        String trackName = "";

	        tvTrackName.setText(trackName);
	        tvTrackName.setTextColor(Color.WHITE);

			String albumArt = "";

	        // This is where glideUtils is first assigned; setBackGroundUI makes one if the file fails to open.
	        glideUtils= new GlideUtils();

	        glideUtils.setBackgroundImage(mContext, albumArt, ivAlbumArt, bundle);

			glideUtils.setBackgroundImage(mContext, albumArt, ivBackground, bundle);

	        imgBtnPlayOrPause.setImageResource(R.drawable.pause);

			Utils.Logv("DEVLOG","mediaPlayer.getTrackInfo()--->"+mediaPlayer.getTrackInfo());
	        
	        startTime = mediaPlayer.getCurrentPosition();

	        finalTime = mediaPlayer.getDuration();

	        seekbar.setMax((int) finalTime);

			// Example: finalTime 185000 gives 3 minutes and 185 − 180 = 5 seconds, shown as
			// "03:05".
			tvEndTime.setText(String.format("%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
					TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
							.toMinutes((long) finalTime)))

			);
			
			tvStartTime.setText(String.format("%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes((long) startTime),
					TimeUnit.MILLISECONDS.toSeconds((long) startTime)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
							.toMinutes((long) startTime)))

			);
	        
	        seekbar.setProgress((int)startTime);

	        // The first refresh comes after 100 ms, and from then on the Runnable schedules
	        // itself.
	        myHandler.postDelayed(UpdateSongTime,100);
	        
		} catch (IOException e) {
			// Only I/O failures are caught. The activity closes, so the UI steps that follow in
			// onCreate run on views without loaded audio.
			Utils.Loge("ABCD", "Could not open file " + audioFile + " for playback.", e);
			finish();
		}
	}

	private boolean isPlaying(){

		// Checks for null first, so this works after stopPlaying has cleared the field.
		return (mediaPlayer != null && mediaPlayer.isPlaying()) ? true : false;

	}

	private void stopPlaying() {

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// Nulling the field lets isPlaying and the seek listener see that no player exists
			// instead of calling into a released one.
			mediaPlayer = null;
		}
	}

	private SeekBar.OnSeekBarChangeListener seekbarclickListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {	}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			// The fromUser check ignores the setProgress calls made every 100 ms by the update
			// loop, so only drags by the user seek the player.
			if (mediaPlayer != null && fromUser) {
				mediaPlayer.seekTo(progress);
			}

		}
	};

	private MediaPlayer.OnCompletionListener oncompleteListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {

			mp.stop();

			mp.release();

			playSong(currentPosition+1);

		}
	};

	private View.OnClickListener forwardBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			forwardmusic();

		}
	};

	private View.OnClickListener backwardBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			backwardmusic();

		}
    };

	public boolean isPlaying = true;

	public boolean isPaused = false;

	private View.OnClickListener playBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Passing the live state makes the one button act as a toggle: when playing it pauses,
			// otherwise it starts.
			playorpauseMusic(isPlaying());

		}
	};

	private View.OnClickListener nextClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			
			playNext();
			
		}
	};

	private View.OnClickListener prevClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			
			playPrevious();
			
		}
	};

	// Refreshes the elapsed time and seek bar every 100 ms while playing
	@SuppressLint("NewApi")
	private Runnable UpdateSongTime = new Runnable() {

		@SuppressLint("NewApi")
		public void run() {

			// Reads the static player on every tick, even while paused, so the labels stay equal
			// to the player position.
			startTime = mediaPlayer.getCurrentPosition();

			tvStartTime.setText(String.format(
					"%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes((long) startTime),
					TimeUnit.MILLISECONDS.toSeconds((long) startTime)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes((long) startTime)))

			);

			seekbar.setProgress((int) startTime);

			// Reposting keeps the loop alive until onDestroy removes it.
			myHandler.postDelayed(this, 100);

		}
	};


	private void startPlayListActivity(boolean playerComponent) {

		Intent mg03_intent = new Intent(getApplicationContext(), MG03.class);

		// Tells MG03 that it was opened from the audio player.
		mg03_intent.putExtra("AUDIO_PLAYER", playerComponent);

		startActivity(mg03_intent);

		// The same slide-from-top animation is used for both the incoming and the outgoing
		// activity.
		overridePendingTransition(R.animator.slide_in_from_top, R.animator.slide_in_from_top);

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		mp.release();
		mp.setLooping(true);
	}

	@Override
	public void onLoadingStarted() {

	}

	@Override
	public void onLoadingFailed(GlideException failReason, Object model, Target target, boolean isFirstResource, ImageView imageView) {

	}

	@Override
	public void onLoadingComplete(Bitmap loadedImage, int width, int height) {

	}
}
