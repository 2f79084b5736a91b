/*
 * Shows a popup panel with the like, love and comment totals for one instance id, and icon buttons
 * to toggle a like or love, post a comment, or open the comment lists. onCreate builds the screen
 * in a set order: it resets the totals, runs init, configUI and initListener, draws the counts,
 * plays the opening animation, then fetches fresh counts in the background. A like or love tap
 * runs an AsyncTask that checks permission, toggles the action through SocialLayer, and then
 * chains into GetAllCounts. GetAllCounts closes the progress dialog and redraws from the MBConst
 * totals and flags. State is shared through static MBConst fields, the static SocialLayer and the
 * static MBControlData objects.
 */
package net.dravafen.papertrell.sociallayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

public class MBComponentDialog extends Activity{

	/**
	 * First set by initMBDialog to the caller's context, then replaced by the activity itself in
	 * onCreate, so the dialogs and intents created later are tied to the activity.
	 */
	private Context mContext;
	private Resources mResource;

	private ImageView ivLike;
	private ImageView ivLove;
	private ImageView ivComment;

	private FrameLayout fPanel;
	private LinearLayout llBtnContent;
	private PTextView btnShowall;
	private PTextView btnCancel;
	private ProgressDialog pdDialog = null;

	private LinearLayout llLikeCount;
	private LinearLayout llLoveCount;
	private LinearLayout llCommentCount;

	private PTextView tvLikeCount;
	private PTextView tvLoveCount;
	private PTextView tvCommentCount;

	private PTextView tvLikeText;
	private PTextView tvLoveText;
	private PTextView tvCommentText;

	/**
	 * Filled from the intent extras in init and forwarded to PostComment, CommentsHome and
	 * MBRegisterHome. Both start as empty strings, not null.
	 */
	private String instanceID="";
	private String contextName="";
	private static MBComponentDialog instance = null;

	/**
	 * Returns the static instance only when its instanceID equals the given id; any other id, or
	 * no stored instance, gives null.
	 */
	public static MBComponentDialog getCurrentInstance(String instnaceId){

		if(instance != null){

			if(instance.instanceID.equals(instnaceId)){
              return instance;
			}

		}

		return null;
	}

	/**
	 * Runtime view ids checked by onTextClicked. The three count rows (0–2) open comment lists,
	 * the icons (3–5) perform actions, and RL_BG and BTN_CANCEl close the panel.
	 */
	private static final int TV_LIKE_ID                 = 0;
	private static final int TV_LOVE_ID                 = 1;
	private static final int TV_COMMENT_ID              = 2;
	private static final int IV_LIKE_ID                 = 3;
	private static final int IV_LOVE_ID                 = 4;
	private static final int IV_COMMENT_ID              = 5;
	private static final int IV_SHOW_ALL                = 6;
	private static final int RL_BG                      = 7;
	private static final int BTN_CANCEl                 = 8;

	/**
	 * Request code for PostComment, matched again in onActivityResult.
	 */
	private static final int PAGE_POST_COMMENT          = 16724787;

	/**
	 * Static, so each is built once in initListener and reused by later instances. The first
	 * constructor argument is the controlType that setImageIcon switches on: 0 like, 1 love, 2
	 * comment.
	 */
	private static MBControlData controlDataComment = null;
	private static MBControlData controlDataove = null;
	private static MBControlData controlDataLike = null;

	/**
	 * Created lazily by initMBDialog or init, whichever runs first, and shared by every instance.
	 */
	private static SocialLayer socialLayer = null;

	/**
	 * Guards updateCommentsUI. It becomes true only on a fresh onCreate, so onResume after the
	 * restored-state finish() path skips touching views that were never looked up.
	 */
	private boolean isActivityOpened = false;

	/**
	 * Prepares an instance from outside the activity lifecycle: it stores the ids, makes a
	 * progress dialog on the given context and clears isActivityOpened.
	 */
	public void initMBDialog(Context context, String instnaceId, String contextName){

	  mContext = context;
	  instanceID = instnaceId;
	  this.contextName = contextName;
	  isActivityOpened = false;
	  initLoader();
	  if(socialLayer == null){
		  socialLayer = new SocialLayer();
	  }


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mbcomponenetdialog);


		// A restored activity closes at once instead of rebuilding the panel.
		if(savedInstanceState != null){
			finish();
		}else{
			Utils.setHardWareFlags(getWindow());
			DisplayUtils.setScreenConfiguration(this);
			mContext = this;

			isActivityOpened = true;
			// Zeroing the shared totals makes the panel show 0 until GetAllCounts returns.
			MBConst.tot_like_count = 0;
			MBConst.tot_love_count = 0;
			MBConst.tot_comments_count = 0;

			init();
			configUI();
			initListener();
			setUserActionCounts();
			setFontStyles();
			startAnimation();
			// With no network, no fetch is made and the counts stay at 0.
			if(Utils.checkNetworkStatus(mContext))
			executeGetAllCount();
		}
	}

	/**
	 * Makes a non-cancelable progress dialog without dimming the screen behind it. init calls it
	 * again after mContext is set to the activity, so the dialog in use belongs to this activity.
	 */
	private void initLoader(){

		pdDialog = new ProgressDialog(mContext);
		pdDialog.setCancelable(false);
		pdDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	}

	private void init(){

		// These extras overwrite anything initMBDialog stored. The key "instnaceId" must match the
		// key senders use.
		instanceID = getIntent().getStringExtra("instnaceId");
		contextName = getIntent().getStringExtra("contextName");

		if(socialLayer == null){
			socialLayer = new SocialLayer();
		}


		mResource = getResources();

		initLoader();

		ivLike	= (ImageView) findViewById(R.id.ivLike);
		ivLove	= (ImageView) findViewById(R.id.ivLove);
		ivComment  = (ImageView) findViewById(R.id.ivComment);
		fPanel = (FrameLayout) findViewById(R.id.fpanel);
		btnShowall = (PTextView) findViewById(R.id.btnShowall);
		btnCancel = (PTextView) findViewById(R.id.btnCancel);

		tvLikeCount  = (PTextView) findViewById(R.id.tvLikeCountDialog);
		tvLoveCount  = (PTextView) findViewById(R.id.tvLoveCountDialog);
		tvCommentCount = (PTextView) findViewById(R.id.tvCommentCountDialog);

		tvLikeText = (PTextView) findViewById(R.id.tvLikeText);
		tvLoveText = (PTextView) findViewById(R.id.tvLoveText);
		tvCommentText = (PTextView) findViewById(R.id.tvCommentText);
		llBtnContent = (LinearLayout) findViewById(R.id.llBtnContent);

		llLikeCount = (LinearLayout) findViewById(R.id.llLikeCount);
		llLoveCount = (LinearLayout) findViewById(R.id.llLoveCount);
		llCommentCount = (LinearLayout) findViewById(R.id.llCommentCount);

		// These stay hidden until the opening scale animation ends.
		llBtnContent.setVisibility(View.INVISIBLE);
		btnShowall.setVisibility(View.INVISIBLE);
		btnCancel.setVisibility(View.INVISIBLE);

		tvLikeText.setTypeFace(5);
		tvLoveText.setTypeFace(5);
		tvCommentText.setTypeFace(5);

		tvLikeCount.setTypeFace(14);
		tvLoveCount.setTypeFace(14);
		tvCommentCount.setTypeFace(14);

		btnShowall.setTypeFace(7);
		btnCancel.setTypeFace(7);

	}

	private void configUI(){

		// On tablets the button panel gets the full screen height and 60% of the width; for
		// example, a 1200-pixel-wide screen gives (int)(1200 * 0.6) = 720.
		if(PapyrusConst.IS_TABLET){

			FrameLayout.LayoutParams container = (FrameLayout.LayoutParams)llBtnContent.getLayoutParams();

			container.height = PapyrusConst.SCREEN_HEIGHT;
			container.width = (int) (PapyrusConst.SCREEN_WIDTH * 0.6);

		}
	}


	private void initListener(){

		// Views get fixed ids so the shared click listener can tell them apart
		llLikeCount.setId(TV_LIKE_ID);
		llLoveCount.setId(TV_LOVE_ID);
		llCommentCount.setId(TV_COMMENT_ID);
		ivLike.setId(IV_LIKE_ID);
		ivLove.setId(IV_LOVE_ID);
		ivComment.setId(IV_COMMENT_ID);

		llLikeCount.setOnClickListener(onTextClicked);
		llLoveCount.setOnClickListener(onTextClicked);
		llCommentCount.setOnClickListener(onTextClicked);

		ivLike.setOnClickListener(onTextClicked);
		ivLove.setOnClickListener(onTextClicked);
		ivComment.setOnClickListener(onTextClicked);

		// This is the same view cached as fPanel in init. init must run first, because after
		// setId(RL_BG) a lookup by R.id.fpanel would no longer find it. Tapping this background
		// closes the panel.
		FrameLayout flParent = (FrameLayout) findViewById(R.id.fpanel);
		flParent.setId(RL_BG);
		flParent.setOnClickListener(onTextClicked);

		if(controlDataComment == null){
			
			controlDataComment = new MBControlData(2,
					R.drawable.iconsocial_big_comment_normal, R.drawable.iconsocial_big_comment_on);
			
		}

		
		if(controlDataove == null){
			controlDataove = new MBControlData(1, R.drawable.iconsocial_big_love_normal,
										R.drawable.iconsocial_big_love_on);
		}

		
		if(controlDataLike == null){

			controlDataLike = new MBControlData(0,
					R.drawable.iconsocial_big_like_normal, R.drawable.iconsocial_big_like_on);
		}

		btnShowall.setId(IV_SHOW_ALL);
		btnShowall.setOnClickListener(onTextClicked);
		btnCancel.setId(BTN_CANCEl);
		btnCancel.setOnClickListener(onTextClicked);

		
	}

	@SuppressLint("NewApi")
	private View.OnClickListener onTextClicked = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Closing needs no network. Every other action first passes checkNetworkStatus, which
			// shows a toast and does nothing when offline.
			if(view.getId() == RL_BG){

				onBackPressed();
			}else if(view.getId() == BTN_CANCEl){
              onBackPressed();
			}else if(checkNetworkStatus()){

					switch(view.getId()){

					case IV_LIKE_ID:
						showDialog(mContext.getResources().getString(R.string.str_loader_processing_msg), "");
						createLike();
						break;

					case IV_LOVE_ID:
						showDialog(mContext.getResources().getString(R.string.str_loader_processing_msg), "");
						// From Honeycomb on, executeOnExecutor runs the task on the parallel
						// thread pool rather than the serial default; older versions fall back to
						// execute().
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new LoveCommentAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new LoveCommentAsynch().execute();
						}
						break;

					case IV_COMMENT_ID:

						// Opened for a result so that a successful post leads straight into the
						// comments list (screen type 3).
						Intent intent = new Intent(mContext,PostComment.class);
						intent.putExtra("instnaceId", instanceID);
						intent.putExtra("contextName", contextName);
						startActivityForResult(intent, PAGE_POST_COMMENT);
						break;

					// Show-all and the like count both open screen type 1; the love count opens 2
					// and the comment count opens 3.
					case IV_SHOW_ALL:
						startCommentsHome(1);
						break;

					case TV_LIKE_ID :
						startCommentsHome(1);
						break;

					case TV_LOVE_ID :
						startCommentsHome(2);
						break;

					case TV_COMMENT_ID :
						startCommentsHome(3);
						break;
					}
			}
		}
	};


	/**
	 * Opens the comments list with the given screen type; contextName is passed both as the
	 * context name and as the page title.
	 */
	private void startCommentsHome(int type){

		 Intent intent = new Intent(mContext, CommentsHome.class);
		 intent.putExtra("contextName", contextName);
		 intent.putExtra("pageTitle", contextName);
		
		 intent.putExtra("screenType", type);
		 intent.putExtra("instnaceId", instanceID);
		 startActivity(intent);

	}


	/**
	 * Redraws counts and icons each time the panel returns to the front, for example after
	 * CommentsHome or PostComment closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateCommentsUI();

	}


	/**
	 * Shows the processing dialog and toggles the like in the background. On success the dialog
	 * stays up until the chained GetAllCounts dismisses it.
	 */
	@SuppressLint("NewApi")
	public void createLike() {

		showDialog(mContext.getResources().getString(R.string.str_loader_processing_msg), "");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new LikeCommentAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new LikeCommentAsynch().execute();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return is handled; a cancelled PostComment leaves the panel as it is.
		if (resultCode == Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);

			// After posting a comment, show the comments list
			if(requestCode == PAGE_POST_COMMENT){
				startCommentsHome(3);
			}
		}
	}

	/**
	 * Fetches all counts off the UI thread through MBlurbUtils. onPostExecute then runs on the UI
	 * thread to finish the action that started it and to redraw from MBConst.
	 */
	private class GetAllCounts extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
		    
			MBlurbUtils.getAllCommentsCount(instanceID, MBConst.ACCESS_TOKEN,true);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			
			// reloadWebView is set only after a successful like or love, so the count fetch on
			// opening does not reload the MBComponent web view. The flag is cleared before
			// reloading, so each action reloads once.
			if(reloadWebView){
				reloadWebView = false;
				MBComponent.reloadWebView();
				
			}

			// This dismisses the dialog left open by a successful like or love task.
			hideDialog();
			
			updateCommentsUI();

		}

	}
	
	/**
	 * Toggles the current user's love: if MBConst marks it active it is deleted, otherwise the
	 * click is tracked and a love is created. The result is true whenever canDoAction(…, 1)
	 * allowed the attempt, whatever the server replied.
	 */
	private class LoveCommentAsynch extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean flag = false;

			if(MBlurbUtils.canDoAction(mContext, 1)){
				
				MBlurbUtils.setTotalLove(instanceID, MBConst.ACCESS_TOKEN);
			  
				if(MBConst.IS_LOVE_USER_ACTIVE){
					socialLayer.deleteLove(instanceID, MBConst.ACCESS_TOKEN, instanceID, PapyrusConst.CURRENT_BOOK_ID);
				}else{
					MBlurbUtils.TrackEvent(MBFlurryParams.DD_LOVE_CLICKED, instanceID, mContext);
					socialLayer.createLove(instanceID, MBConst.ACCESS_TOKEN, contextName, PapyrusConst.CURRENT_BOOK_ID);
				}

				flag = true;

			}

			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Success keeps the progress dialog up and refreshes the counts; refusal closes it and
			// may open registration with action 1.
			if(result){
				reloadWebView = true;
				executeGetAllCount();
			}else{
				hideDialog();
				
				// These two conditions overlap; when the user is not logged in with email both are
				// true, so only the first branch runs and the register screen starts once.
				if(PapyrusConst.IS_STANDALONE_APP || !MBlurbUtils.isLoggedInWithEmail(mContext)){
					startRegisterHome(1);
				}

				else if(!PapyrusConst.IS_STANDALONE_APP || !MBlurbUtils.isLoggedInWithEmail(mContext)){
					startRegisterHome(1);
				}
			}

		}
		
	}

	/**
	 * The like counterpart of LoveCommentAsynch, using action 0 and the IS_LIKE_USER_ACTIVE flag.
	 */
	private class LikeCommentAsynch extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean flag = false;

			if(MBlurbUtils.canDoAction(mContext, 0)){

				MBlurbUtils.setTotalLikes(instanceID, MBConst.ACCESS_TOKEN);
				InputStream inputStream = null;

				if(MBConst.IS_LIKE_USER_ACTIVE){
					inputStream = socialLayer.deleteLike(instanceID, MBConst.ACCESS_TOKEN, instanceID, PapyrusConst.CURRENT_BOOK_ID);
				}else{
					MBlurbUtils.TrackEvent(MBFlurryParams.DD_LIKE_CLICKED, instanceID, mContext);
					inputStream = socialLayer.createLike(instanceID, MBConst.ACCESS_TOKEN, contextName, PapyrusConst.CURRENT_BOOK_ID);
				}

				// The response body is not read here; the stream is only closed so the connection
				// is released.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				flag = true;

			}

			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(result){
				reloadWebView = true;
				executeGetAllCount();
			}else{

				hideDialog();

				if(PapyrusConst.IS_STANDALONE_APP || !MBlurbUtils.isLoggedInWithEmail(mContext)){
					startRegisterHome(0);
				}

				else if(!PapyrusConst.IS_STANDALONE_APP || !MBlurbUtils.isLoggedInWithEmail(mContext)){
					startRegisterHome(0);
				}
			}

		}	
	}

	/**
	 * Returns true when Utils reports a network; otherwise it shows the no-network toast and
	 * returns false.
	 */
	private boolean checkNetworkStatus(){

		boolean hasNetwork = false;

		if(Utils.checkNetworkStatus(mContext)){
			hasNetwork = true;
		}else{
			Utils.showToast(mContext, mContext.getResources().getString(R.string.str_no_network_msg));
		}

		return hasNetwork;
	}


	/**
	 * Grows the panel vertically from 7% to full height around its centre over 500 ms, keeping the
	 * end state. When that ends, the buttons become visible and the content fades in over 700 ms.
	 */
	private void startAnimation(){

		ScaleAnimation fade = new ScaleAnimation(1, 1,0.07f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		fade.setFillAfter(true);
		fade.setDuration(500);
		fade.setInterpolator(new AccelerateDecelerateInterpolator());
		fPanel.startAnimation(fade);


		fade.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				ScaleAnimation fade = new ScaleAnimation(1, 1,0.07f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

				llBtnContent.setVisibility(View.VISIBLE);
				btnShowall.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.VISIBLE);

				AlphaAnimation fadeFirstText = new AlphaAnimation( 0.0f, 1.0f );
				fadeFirstText.setFillAfter( true );
				fadeFirstText.setDuration( 700 );
				llBtnContent.startAnimation(fadeFirstText);

				fade.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						btnShowall.setVisibility(View.VISIBLE);
						llBtnContent.setVisibility(View.VISIBLE);
						btnCancel.setVisibility(View.VISIBLE);

						AlphaAnimation fadeFirstText = new AlphaAnimation( 0.0f, 1.0f );
						fadeFirstText.setFillAfter( true );
						fadeFirstText.setDuration( 700 );
						llBtnContent.startAnimation(fadeFirstText);
					}
				});

			}
		});



	}


	private void setUserActionCounts(){

		// Each total is turned into a string and passed through Html.fromHtml; a count of 12 shows
		// as "12".
		tvLikeCount.setText(Html.fromHtml(""+MBConst.tot_like_count));
		tvLoveCount.setText(Html.fromHtml(""+MBConst.tot_love_count));
		tvCommentCount.setText(Html.fromHtml(""+MBConst.tot_comments_count));

	}

	/**
	 * Set once and never cleared, so repeated back presses or taps during the closing animation do
	 * not start it again; finish() runs once.
	 */
	private boolean backPressed = false;

	@Override
	public void onBackPressed() {

		if(!backPressed){
			backPressed = true;

			// The content fades out while the buttons hide at once. The panel then collapses to
			// zero height around its centre over 500 ms, and finish() runs when that scale
			// animation ends.
			AlphaAnimation fadeFirstText = new AlphaAnimation( 1.0f, 0.0f );
			fadeFirstText.setFillAfter( true );
			fadeFirstText.setDuration( 700 );

			llBtnContent.startAnimation(fadeFirstText);
			btnShowall.setVisibility(View.INVISIBLE);

			llBtnContent.setVisibility(View.INVISIBLE);
			btnCancel.setVisibility(View.INVISIBLE);

			ScaleAnimation fade = new ScaleAnimation(1, 1,1,0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			fade.setFillAfter(true);
			fade.setDuration(500);
			fade.setInterpolator(new AccelerateDecelerateInterpolator());
			fPanel.startAnimation(fade);

			fade.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					finish();

				}
			});
		}

	}

	private void setFontStyles(){

		tvLikeCount.setTextSize(32);
		tvLoveCount.setTextSize(32);
		tvCommentCount.setTextSize(32);

		btnShowall.setTextSize(18);
		btnCancel.setTextSize(18);


	}

	/**
	 * Any exception from setting up or showing the dialog is printed and ignored, so the action
	 * that called it still goes ahead.
	 */
	private void showDialog(String msg, String title){

		try {

			pdDialog.setTitle(title);
			pdDialog.setMessage(msg);
			pdDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void hideDialog(){
		if(pdDialog != null)
			pdDialog.dismiss();
	}

	/**
	 * Set by a successful like or love and read and cleared by GetAllCounts.onPostExecute.
	 */
	private boolean reloadWebView = false;
	
	/**
	 * Runs GetAllCounts on the parallel pool where available, so the fetch does not wait behind
	 * other AsyncTasks.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void executeGetAllCount(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new GetAllCounts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new GetAllCounts().execute();
		}
	}

	/**
	 * Opens registration with the action to resume (0 like, 1 love) and the current ids, launched
	 * from mContext.
	 */
	private void startRegisterHome(int action){

		Intent intentExtras = new Intent(mContext,MBRegisterHome.class);
		intentExtras.putExtra("doAction", action);
		intentExtras.putExtra("instnaceId", instanceID);
		intentExtras.putExtra("contextName", contextName);

		mContext.startActivity(intentExtras);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		// The progress dialog is dismissed so it does not outlive the activity window.
		if(pdDialog != null){
			pdDialog.dismiss();
		}
	}


	/**
	 * controlType picks which MBConst flag selects the "on" drawable over the normal one. Type 3
	 * always shows the normal icon, and any other type leaves the image unchanged.
	 */
	private void setImageIcon(ImageView ivIcon, MBControlData controlData){

		switch(controlData.controlType){


		case 0:

			ivIcon.setImageDrawable(MBConst.IS_LIKE_USER_ACTIVE ? getDrawableForId(controlData.iconUserActiveDrawable) :
			                                                  getDrawableForId(controlData.iconDrawable));

			break;

		case 1:

			ivIcon.setImageDrawable(MBConst.IS_LOVE_USER_ACTIVE ? getDrawableForId(controlData.iconUserActiveDrawable) :
											              getDrawableForId(controlData.iconDrawable));

			break;
			
		case 2:

			ivIcon.setImageDrawable(MBConst.IS_COMMENT_USER_ACTIVE ? getDrawableForId(controlData.iconUserActiveDrawable) :
											              getDrawableForId(controlData.iconDrawable));

			break;

		case 3:

			ivIcon.setImageDrawable(getDrawableForId(controlData.iconDrawable));

			break;
		}

	}

	/**
	 * Depends on mResource, which init assigns, so it must not run before onCreate.
	 */
	private Drawable getDrawableForId(int iconId){

		return mResource.getDrawable(iconId);
	}

	/**
	 * Treats any positive count as active; 0 or a negative count gives false.
	 */
	private boolean showActiveIcon(int count){

		return  count > 0;
	}

	/**
	 * Redraws all three totals from MBConst and updates each icon to show whether the user's own
	 * like, love or comment is active.
	 */
	private void updateCommentsUI(){

		if(isActivityOpened){
			tvCommentCount.setText(Html.fromHtml(""+MBConst.tot_comments_count));
			tvLikeCount.setText(Html.fromHtml(""+MBConst.tot_like_count));
			tvLoveCount.setText(Html.fromHtml(""+MBConst.tot_love_count));
			setImageIcon(ivComment, controlDataComment);
			setImageIcon(ivLike, controlDataLike);
			setImageIcon(ivLove, controlDataove);
		}

	}

}
