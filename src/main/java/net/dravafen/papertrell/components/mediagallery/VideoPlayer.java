/*
 * Plays a video from local storage, and when the file is absent, offers to download it first with
 * a progress loader. onCreate runs init, which reads the intent extras and derives filePathKey and
 * a per-file SharedPreferences. It then runs preConfigUI, which chooses between playing at once
 * and showing the download panel, based on the stored download status and whether the file exists.
 * The inner DownloadClickListener starts or cancels a DownloadHandler and receives its callbacks,
 * while a Timer posts to the static updateHandler every 100 ms to redraw progress. Download
 * status, the cancel flag and an activity-visible flag live in the preferences, so they outlast
 * any single instance.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.ShowAlert;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.DownloadFileListener;
import net.dravafen.papertrell.utils.DownloadHandler;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.LoaderView;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class VideoPlayer extends Activity implements GlideListener{

	/**
	 * These fields are static, so each new player overwrites the key, context and listener that
	 * updateHandler uses, and the handler reports progress for the most recently created player.
	 */
	private static  String 				filePathKey;
	private static  Context 		  	mContext;
	private VideoView 					vidPlayer;
	private boolean 					shouldDownloadVideo 		= false;
	private boolean 					downloadCompleted										= false;
	private ImageView 					ivDownloadBG ;
	private String 						caption;
	private String 						headerTitle,downloadURL ,ivimage;

	private SharedPreferences 			sharedPref;
	private Button 						btnDownloadVideo;
	
	private MediaController 			mc;

	private String 						headerTextColor ;
	private boolean 					showHeaderText;
	private static DownloadClickListener downloadClickListener = null;
	private ImageView 					ivPlayerBG;
	private boolean 					isActivityActive;

	private Timer         				timerProgressUpdate;
	/**
	 * Per-file listeners are added and removed here; on completion the entry is read back to close
	 * the newest player for that file. An entry lives until its download completes or fails.
	 */
	private static HashMap<String, DownloadClickListener> 	mapDownloadClickListener = new HashMap<String,DownloadClickListener>();

	/**
	 * Each message from the progress timer hops to the UI thread of the current mContext and
	 * pushes DownloadHandler's progress for filePathKey into the current listener. The message
	 * contents are ignored.
	 */
	private static Handler 				updateHandler = new Handler() {

		public void handleMessage(Message msg) {
			((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				downloadClickListener.setProgress(DownloadHandler.getProgress(filePathKey));
			}
			});
		}
	};
	private RelativeLayout 				rlForDownload;
	private ImageView 					ivHeader;
	private String 						videoLocalPath;
	private GlideLib 					glideLib;
	private ImageView 					ivPoster;
	private PTextView 					tvCaption;
	private PTextView 					tvHeaderTitle;
	private LoaderView loader;
	private LinearLayout llLoaderHolder;
	private AnimationSet animSetShowLoader = null;
	private AnimationSet animSetHideLoader = null;
	private String 						thumbnailPoster;
	private ShowAlert 					alertDialog = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance finishes at once instead of rebuilding, so the player is only set up
		// from a fresh intent.
		if(savedInstanceState !=null){
			finish();
		}else{
			setContentView(R.layout.videoplayer);
			DisplayUtils.setScreenConfiguration(VideoPlayer.this);
			mContext = this;

			// init must run first, because initListener and preConfigUI use the views, filePathKey
			// and preferences it sets up.
			init();
			initListener();
			preConfigUI();	
			
		}
	}

	private void initListener()
	{
		this.btnDownloadVideo.setClickable(false);
		this.ivDownloadBG.setClickable(true);
	}

	private void init()
	{
		this.ivimage= (String) getIntent().getExtras().getString("background");
		vidPlayer= (VideoView)this.findViewById(R.id.vidPlayer);
		ivPlayerBG = (ImageView) this.findViewById(R.id.ivPlayerBG);
		rlForDownload = (RelativeLayout) this.findViewById(R.id.rlForDownload);
		ivHeader = (ImageView) this.findViewById(R.id.ivHeader);
		ivDownloadBG =(ImageView) this.findViewById(R.id.ivDownloadBG);
		btnDownloadVideo = (Button) this.findViewById(R.id.btnDownloadVideo);
		ivPoster = (ImageView) this.findViewById(R.id.ivPoster);
		tvCaption=(PTextView) this.findViewById(R.id.tvCaption);
		tvHeaderTitle=(PTextView) this.findViewById(R.id.txtHeader);
		llLoaderHolder = (LinearLayout) this.findViewById(R.id.llLoaderHolder);
		Bundle extras = getIntent().getExtras();
		String filePath = extras.getString("url");
		// Slashes become underscores, so "videos/intro.mp4" gives the key "videos_intro.mp4". The
		// key names the preferences file, is passed to DownloadHandler and keys the listener map.
		if(filePath != null)
			filePathKey = filePath.replace("/", "_");
		// There is one preferences file per video, so status, cancel and visibility values never
		// mix between videos.
		sharedPref = this.getSharedPreferences("net.dravafen.papertrell.videoplayer_status_" + filePathKey, MODE_PRIVATE);
 		videoLocalPath= FileUtils.getSDCardPathOf(filePath);
 		downloadURL=extras.getString("downloadurl");
 		thumbnailPoster=extras.getString("thumbnailPoster");
 		caption=extras.getString("caption");
 		headerTitle=extras.getString("HeaderTitle");
 		headerTextColor=extras.getString("headerTextColor");
 		showHeaderText = extras.getBoolean("ShowHeaderText");
 		
 		if(showHeaderText){ 
 			// The title is fitted to the screen width less 150 px, and "#ffffff" is passed as the
 			// colour fallback.
 			TextUtils.setTVValue(tvHeaderTitle, headerTitle, DisplayUtils.CURRENT_DISPLAY_WIDTH - 150);
 			tvHeaderTitle.setTextColor(TextUtils.parseStringToColor(headerTextColor, "#ffffff"));
 		}else{
 			tvHeaderTitle.setVisibility(View.INVISIBLE);
 		}
	}

	// Download status values: 4 = not downloaded, 1 = downloading, 2 = downloaded
	private void preConfigUI() 
	{
		// The listener is cleared first, so the timer and handler address no listener until this
		// call sets up a new one.
		downloadClickListener = null;
		boolean fileExist = FileUtils.fileExists(videoLocalPath);
		
		int downloadStatus = getDownloadStatus();
		
		// With no file on disk, the stored status is reset to 4 and the file is flagged as fetched
		// from a URL. The local downloadStatus keeps the value read above.
		if(!fileExist)
		{
			setDownloadStatus(4);
			setDownloadingFromURL();
		}
		else{			
			// A file that is present but was never flagged as downloaded by this player counts as
			// complete.
			if(!downloadingFromURL())
				downloadStatus = 2;
			
			//file exists but is neither complete nor actually downloading: discard it and reset status to not downloaded
			if(!DownloadHandler.isFileDownloading(filePathKey) && downloadStatus != 2 && downloadingFromURL())
			{
				stopTimer();
				setDownloadStatus(4);
				FileUtils.deleteFile(new File(videoLocalPath));
				// The recursive call sees the file gone and takes the missing-file path.
				preConfigUI();
			}
		}
		
		if((downloadStatus == 4) && !fileExist)
				shouldDownloadVideo = true;
			
		// Only a finished file plays straight away: status 2 with the file present skips the
		// download panel.
		if(!shouldDownloadVideo && downloadStatus == 2 && fileExist)
		{
			downloadCompleted = true;
			initAndPlayVideo();
		}
		
		// The download panel is shown while a download runs (status 1) or whenever the file is
		// missing. A running download also gets its loader back.
		if(downloadStatus == 1 || !fileExist)
		{
			setPosterImage();
			setHeaderAndBackground();
			vidPlayer.setVisibility(View.GONE);
			changeUI();	
			downloadCompleted=false;
			if(downloadStatus == 1)
				initLoader();
			
			downloadClickListener = new DownloadClickListener();
			// The listener is registered by file key so that onCompletedUrl can find and close the
			// newest player for the same video.
			mapDownloadClickListener.put(filePathKey,downloadClickListener);
			downloadClickListener.setUI(mContext,findViewById(R.id.ivDownloadBG));
			ivDownloadBG.setOnClickListener(downloadClickListener);
		}
	}

	private void initLoader()
	{
		if(loader == null)
		{
			// The loader's diameter is half the download background's intrinsic width, and the
			// track margin is added on top. A 200 px background gives a 100 px loader in a 120x120
			// box, or 116x116 at medium resolution.
			int downloadBGWidth = getResources().getDrawable(R.drawable.download_bg).getIntrinsicWidth();
			int downloadLoaderWidth = (int) (downloadBGWidth / 2.0f);
			int downloadLoaderTrackMargin = 20;

			if (PapyrusConst.IS_MEDIUM_RESOLUTION)
				downloadLoaderTrackMargin = 16;

			LayoutParams loaderParam = new LayoutParams(downloadLoaderWidth + downloadLoaderTrackMargin,downloadLoaderWidth + downloadLoaderTrackMargin);
			loaderParam.gravity = Gravity.CENTER;
			loader = new LoaderView(mContext, downloadLoaderTrackMargin, downloadLoaderWidth);
			llLoaderHolder.addView(loader, loaderParam);
		}
		else
		{
			loader.setVisibility(View.VISIBLE);
		}

		btnDownloadVideo.setVisibility(View.GONE);

		if(animSetShowLoader == null)
			animSetShowLoader = getAnimSet(0.0f,1.0f);
		
		int status = getDownloadStatus();
		
		// The loader redraws at the running download's progress, or at zero for a fresh start.
		if(status == 1)
			loader.invalidate(DownloadHandler.getProgress(filePathKey));
		else if(status == 4)
			loader.invalidate(0);

		animSetShowLoader.setFillAfter(true);
		llLoaderHolder.setAnimation(animSetShowLoader);
		llLoaderHolder.startAnimation(animSetShowLoader);
	}
	
	public void removeLoader()	{

		if(loader != null)
		{
			if(animSetHideLoader == null){
				animSetHideLoader = getAnimSet(1.0f,0.0f);
			}
			
			// The end listener hides the loader and brings back the download button once the
			// shrink-out has played.
			animSetHideLoader.setAnimationListener(loaderHideListener);
			llLoaderHolder.setAnimation(animSetHideLoader);
			llLoaderHolder.startAnimation(animSetHideLoader);
		}
	}
	
	private Animation.AnimationListener loaderHideListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			loader.setVisibility(View.GONE);
			btnDownloadVideo.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Builds a 500 ms scale-and-fade from fromValue to toValue, pivoting on the view's centre:
	 * (0,1) grows the loader in and (1,0) shrinks it out. AnimationSet(true) makes both parts
	 * share one interpolator.
	 */
	private AnimationSet getAnimSet(float fromValue, float toValue) {
		int animDuration = 500;

		AnimationSet animSet = new AnimationSet(true);
        ScaleAnimation scaleAnim = GetAnimation.getScaleAnim(fromValue, toValue, fromValue, toValue, Animation.RELATIVE_TO_SELF, (float)0.5, Animation.RELATIVE_TO_SELF, (float)0.5, animDuration);
        AlphaAnimation alphaanim = GetAnimation.getAlphaAnimation(fromValue, toValue, animDuration);

        animSet.addAnimation(alphaanim);
        animSet.addAnimation(scaleAnim);
        animSet.setDuration(animDuration);
        
        return animSet;
	}
	
	
	private void setHeaderAndBackground() 
	{
		ivHeader.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
		
		GlideUtils glideUtils=new GlideUtils();
		glideUtils.setHeaderImage(mContext, HomeComponentProperties.getInstance().getHeaderImagePath(), ivHeader, null);
		renderBackgroud();
	}
	
	/**
	 * Loads the image named by the "background" extra behind the download panel.
	 */
	private void renderBackgroud(){
		Bundle budnle=new Bundle();
	 	budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH);	
	 	GlideUtils glideUtils=new GlideUtils();
	 	
	 	glideUtils.setBackgroundImage(mContext, ivimage, ivPlayerBG,null);
	}

	private void setPosterImage() {
		glideLib = new GlideLib(mContext);
		glideLib.setTitleImgUrl(thumbnailPoster);
		glideLib.loadImageInto(ivPoster,this);
		tvCaption.setText(caption);

	}
	private void initAndPlayVideo() 
	{
		if(alertDialog != null)
			alertDialog.dismissDialog();
		
		// The background is cleared to black and the download panel hidden before playback takes
		// the screen.
		ivPlayerBG.setImageBitmap(null);
		ivPlayerBG.setBackgroundColor(Color.BLACK);
		rlForDownload.setVisibility(View.INVISIBLE);
		
		initMediaPlayer();
		Utils.Logd("playing video", "playing video"+" :"+videoLocalPath);			
		playVideo(Uri.parse(videoLocalPath));
	}

	private void initMediaPlayer() 
	{
		vidPlayer.setVisibility(View.VISIBLE);

		mc = new MediaController(this);
		vidPlayer.setMediaController(mc);
		vidPlayer.setFocusable(true);
		mc.setMediaPlayer(vidPlayer);

		DisplayUtils.allowScreenRotation(mContext);

		// show(0) keeps the controls up until they are hidden. On Kindle they start hidden.
		if(PapyrusConst.IS_KINDLE)
			mc.hide();
		else
			mc.show(0);
		
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// A muted music stream only triggers a toast; playback still starts.
		if(volume <= 0)
			Utils.showToast(mContext, getResources().getString(R.string.volume_set_to_mute));
	}
	
	private int getDownloadStatus()
	{
		// The default of 4 means a video with no stored status is treated as not downloaded.
		return sharedPref.getInt("downloadStatus", 4);
	}

	private void setDownloadStatus(int downloadStatus)
	{
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("downloadStatus", downloadStatus);
		editor.commit();
	}

	private void setDownloadingFromURL() {
		SharedPreferences.Editor editor = sharedPref.edit();
		// Marks the local file as one this player downloads, so preConfigUI can later tell a
		// leftover partial file from one that was already present.
		editor.putBoolean("downloadExternalFile", true);
		editor.commit();
	}

	private boolean downloadingFromURL() 
	{
		return sharedPref.getBoolean("downloadExternalFile", false);
	}
	
	private void setActivityStatus(boolean status)
	{
		if(downloadClickListener != null )
			downloadClickListener.setIsActivityActive(status);
	}
	
	private void startTimer()
	{
		Utils.Logd("download start timer", "download start timer");
		timerProgressUpdate = new Timer();
		// Runs every 100 ms from time 0 on the Timer's own thread, so UI work goes through
		// updateHandler. Once downloadCompleted is set, the timer cancels itself.
		timerProgressUpdate.schedule(new  TimerTask() {

			@Override
			public void run() {
				if(downloadCompleted)
					stopTimer();
				else if(downloadClickListener != null && downloadClickListener.getIsActivityActive())
					updateHandler.sendEmptyMessage(0);

			}
		},0,100);
	}
	
	private void stopTimer()
	{
		try
		{
			// Nulling the field lets later calls see that no timer is running.
			if(timerProgressUpdate != null)
			{
				Utils.Logd("download stop timer", "download stop timer");
				timerProgressUpdate.cancel();
				timerProgressUpdate.purge();
				timerProgressUpdate = null;
			}
		}
		catch(Exception ex){}
	}

	public void onControllerHide() {
		mc.hide();
	}

	public void playVideo(Uri uri) 
	{
		try
		{			
			vidPlayer.setVideoURI(uri);
			vidPlayer.requestFocus();
			vidPlayer.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
	}
	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
		setActivityStatus(false);
		// Pausing stops progress updates and clears the shared visible flag, so a download that
		// completes in the background finishes the player without relaunching it.
		if(vidPlayer!=null && vidPlayer.isPlaying())
			vidPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();	
		int downloadStatus = getDownloadStatus();

		// A download that is still running gets its progress timer back, since onPause stopped it.
		if(downloadStatus == 1)
			startTimer();

		// Status 4 here means the download was cancelled or failed while the player was away, so
		// the alert and loader are cleared and the button is shown again.
		if(downloadStatus == 4)
		{
			if(alertDialog != null)
				alertDialog.hide();
			
			if(loader != null)
				loader.setVisibility(View.INVISIBLE);
			
			changeUI();
		}

		setActivityStatus(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(alertDialog != null)
			alertDialog.dismissDialog();
	}
	
	private void changeUI() 
	{
		// Status 2 changes nothing here; playback handles that case.
		int status = getStatus();
		if( status == 4)	
		{
			btnDownloadVideo.setVisibility(View.VISIBLE);
			llLoaderHolder.setVisibility(View.INVISIBLE);
		}			
		else if(status == 1)
		{
			btnDownloadVideo.setVisibility(View.GONE);
			llLoaderHolder.setVisibility(View.VISIBLE);
		}
	}
	
	private int getStatus()
	{
		return sharedPref.getInt("downloadStatus", 4);
	}

	public void setCancelDownload(boolean value, String itemID)
	{
		SharedPreferences.Editor editor = sharedPref.edit();
		// The flag is keyed by item and read back through getIsDownloadCancelled.
		editor.putBoolean("is_cancelled_" + itemID, value);
		editor.commit();
	}

	public boolean getCancelDownload(String itemID) 
	{
		return sharedPref.getBoolean("is_cancelled_" + itemID, false);
	}

	/**
	 * This inner class uses the enclosing player's preferences, loader, alert and timer. It serves
	 * both as the download button's click handler and as the DownloadHandler's callback.
	 */
	private class DownloadClickListener implements View.OnClickListener,DownloadFileListener{

		private Context mContext;
		private View view;

		public DownloadClickListener() 
		{

		}

		public void setUI(Context mContext,View view)
		{
			this.mContext = mContext;
			this.view = view;
			changeUI();
		}

		
		private void setDownloadStatus(int downloadStatus)
		{
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("downloadStatus", downloadStatus);
			editor.commit();
		}

		@Override
		public void onClick(View v) 
		{
			int status = getStatus();

			// From status 4, a click starts a download if there is a network connection. From
			// status 1, it asks whether to cancel. Other statuses ignore the click.
			if(status == 4)	
			{
				if(Utils.checkNetworkAndShowToast(mContext, true))
				{
					setCancelDownload(false, filePathKey);
					
					// The status goes to 1 before initLoader so the loader reads the running state
					// and draws current progress.
					setDownloadStatus(1);
					initLoader();	
					downloadVideo();
					changeUI();
				}
			}			
			else if( status == 1)
			{
				showAlert();
			}
		}
		
		private void showAlert() {
			// The alert is built once and shown again on later clicks. Confirming stops the timer,
			// sets the cancel flag, returns the status to 4 and shrinks the loader away.
			if(alertDialog == null)
			{
				alertDialog = new ShowAlert(mContext,
						VideoPlayer.mContext.getResources().getString(R.string.alert_message),
						VideoPlayer.mContext.getResources().getString(R.string.alert_yes),
						VideoPlayer.mContext.getResources().getString(R.string.alert_no),"",
						new ShowAlert.ShowAlertListener() {

					@Override
					public void onPositiveBtnClicked() 
					{
						stopTimer();
						setCancelDownload(true, filePathKey);
						setDownloadStatus(4);
						removeLoader();
					}

					@Override
					public void onNegativeBtnClicked() {}
				});
			}
			else
			{
				alertDialog.show();
			}
		}

		@SuppressLint("NewApi")
		private void downloadVideo() 
		{
			downloadCompleted=false;
			// One URL and one target path, tagged with filePathKey.
			DownloadHandler downloadHandler = new DownloadHandler(mContext, new String[]{downloadURL},new String[]{videoLocalPath}, this, filePathKey);
			downloadHandler.showNotification(caption, false);
			setDownloadStatus(1);
			// Stopping before starting leaves only one progress timer running.
			stopTimer();
			startTimer();
			
			try
			{
			 // From Honeycomb on, AsyncTask.execute runs tasks one at a time; the thread pool
			 // executor lets this download run alongside other tasks.
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		                downloadHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		          else
		                downloadHandler.execute();
			}
			catch(IllegalStateException ex){}
			catch(Exception e){}
			
		}

		public void setProgress(int progress)
		{
			// Progress is drawn only while the shared visible flag is set.
			if(getIsActivityActive())
				loader.invalidate(progress);
		}

		private void finishPlayer()
		{
			VideoPlayer.this.finish();
		}
		
		@Override
		public void onProgressDownloading(int progress) 
		{
			setProgress(progress);
		}
		@Override
		public void onCompletedUrl(String currentURL) 
		{
			downloadCompleted = true;
			// Removing the entry returns the newest listener for this file, which may belong to
			// another player, and both players are finished. If this player was visible, its
			// intent is relaunched, finds status 2 and plays the file.
			DownloadClickListener current = mapDownloadClickListener.remove(filePathKey);
			stopTimer();
			setDownloadStatus(2);
			Utils.Logd("download complete", "download complete isActive:"+getIsActivityActive());

			if(alertDialog != null)
				alertDialog.hide();
			
			finish();
			if(current != null && current != this)
				current.finishPlayer();
			if(getIsActivityActive())
			{
				Intent intent = getIntent();
				startActivity(intent);
			}
		}
		
		@Override
		public void onErrorDownloadingUrl(String currentURL) 
		{
			// Setting downloadCompleted ends the timer loop. The partial file is deleted and the
			// status reset to 4, so a later click starts over.
			downloadCompleted=true;
			mapDownloadClickListener.remove(filePathKey);
			stopTimer();
			setDownloadStatus(4);
			FileUtils.deleteFile(new File(videoLocalPath));

			// The UI is reset only while the player is visible; otherwise onResume does it from
			// status 4.
			if(getIsActivityActive())
			{				
				if(alertDialog != null)
					alertDialog.hide();
				
				if(loader != null)
					loader.setVisibility(View.INVISIBLE);
				
				changeUI();
			}
		}

		@Override
		public void onTaskComplete() {

		}

		@Override
		public boolean getIsDownloadCancelled() 
		{
			return getCancelDownload(filePathKey);
		}

		@Override
		public boolean getIsActivityActive() 
		{
			return getIsActivityVisible();
		}

		@Override
		public void setIsActivityActive(boolean val) 
		{
			setIsActivityVisible(val);
		}
	}

	public boolean getIsActivityVisible() 
	{
		// The flag is kept in preferences rather than a field, so it is shared by every player of
		// the same video and outlasts this instance.
		return sharedPref.getBoolean("isActivityActive", false);
	}
	
	public void setIsActivityVisible(boolean value) 
	{
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("isActivityActive", value);
		editor.commit();
	}


	@Override
	public void onLoadingStarted() {

	}

	@Override
	public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource,ImageView imgView) {

	}

	@Override
	public void onLoadingComplete(Bitmap bmp, int rWidth, int rHeight) {
	}
}
