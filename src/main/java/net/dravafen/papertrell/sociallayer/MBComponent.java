/*
 * A toolbar button that shows the user's profile picture, with a small badge for whichever of
 * likes, loves or comments has the highest count. It also launches the social, sharing and sign-in
 * screens. Construction resets the shared MBConst counters, inflates and sizes the views, and
 * registers the instance as the static current one. It then starts an access-token task whose
 * completion fetches counts. The counts task may call a JavaScript callback once in the web view
 * held by the static MBParams, then refreshes the badge. Sharing builds a list of allowed apps and
 * either shows a bottom sheet or the system chooser. Hosting code should forward onResume and
 * onDestroy so count refreshes, the shared instance and the newsletter alert stay consistent.
 */
package net.dravafen.papertrell.sociallayer;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.baselibrary.ShowAlert;
import net.dravafen.papertrell.customviews.RoundedImageView;
import net.dravafen.papertrell.customviews.ShareHorizontalScroolView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Implements GlideListener only so it can be handed to GlideLib.loadImageInto; its three callbacks
 * leave all state unchanged.
 */
public class MBComponent extends LinearLayout implements GlideListener {

	/**
	 * Set in init only when the context is a PapyrusBaseLibraryActivity; otherwise it keeps
	 * whatever an earlier instance stored.
	 */
	public static PapyrusBaseLibraryActivity baseLibraryActivity;

	/**
	 * Static and shared by every instance: replaced by initMBComponent and by a matching
	 * getCurrentInstance call, and read by GetAllCounts and reloadWebView.
	 */
	private static MBParams mbParams = null;
	/**
	 * One client shared by the like, love and newsletter tasks of all instances.
	 */
	private static SocialLayer socialLayer = new SocialLayer();
	/**
	 * The most recently initialised component; onDestroy sets it back to null.
	 */
	private static MBComponent mbSingleInstance = null;
	/**
	 * Accepts plain or dotted script identifiers such as "onStats", "$cb" or "app.onStats" and
	 * rejects text like "f()" or "a;b", so only a bare name is pasted into a javascript: URL.
	 */
	private static final Pattern JS_CALLBACK_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
	private GlideLib glideLib;
	private LinearLayout llParent;
	private RelativeLayout rlBtnContainer;
	private ImageView ivActionSmallBG;
	private RoundedImageView ivIcon;
	private ImageView ivActionSmall; // Like,Love orComment
	private String instanceId;// For Like/Love/Comment etc
	private boolean commentListOpened = false;
	private final int ANIM_DURATION = 500;
	private Context mContext;
	private AnimationSet setSlideDown, setSlideUp;
	/**
	 * Tells slideUpOrDown which of the two animation sets to play next.
	 */
	private boolean slidedDown = false;
	private Bundle profileImgExtra = new Bundle();
	private String contextName = "";
	/**
	 * Index 0 is like, 1 is love, 2 is comments, matching the order of arrCounts in
	 * getActionIconDrawable.
	 */
	private Drawable[] userActionSmallIcons = new Drawable[3];
	private ProgressDialog pdDialog;
	private Resources mResources;
	/**
	 * Limits the JavaScript stats callback to the first completed counts fetch after each
	 * initMBComponent call.
	 */
	private boolean callBackExucted = false;
	/**
	 * Parallel to resInfosNew: the same index describes the same app, and the "More" entry is
	 * paired with a null ResolveInfo. Both lists live across calls, so createShareChooser adds to
	 * what earlier calls found.
	 */
	List<String> packages = new ArrayList<String>();
	List<ResolveInfo> resInfosNew = new ArrayList<>();
	/**
	 * Gates the newsletter confirmation alert; onDestroy turns it off and onResume turns it back
	 * on.
	 */
	private boolean showAlert = true;

	/**
	 * Order matters here. mContext must be set before init builds the dialog and inflates the
	 * layout. init resets the MBConst state before initMBComponent starts the token task.
	 * setProfileImage needs ivIcon from init, and the click listener is attached last to the
	 * inflated container.
	 */
	@SuppressLint("NewApi")
	public MBComponent(Context context, String instanceId, String pageTitle, MBParams mbParams) {

		super(context);
		mContext = context;

		init();
		initMBComponent(mContext, instanceId, pageTitle, mbParams);
		setProfileImage();
		initAnim();

		updateProfileImage("fbImageUpdated");
		updateProfileImage("tImageUpdated");

		initListener();

	}


	/**
	 * Returns the shared instance only when its id equals instanceID, and only then replaces the
	 * static MBParams. A null stored id, a null argument or a different id returns null and leaves
	 * the parameters untouched.
	 */
	public static MBComponent getCurrentInstance(String instanceID, MBParams mbParams) {
		if (mbSingleInstance != null) {
			if (mbSingleInstance.getInstaceID() != null) {
				if (mbSingleInstance.getInstaceID().equals(instanceID) ) {
					MBComponent.mbParams = mbParams;
					return mbSingleInstance;
				}
			}
		}
		return null;
	}

	/**
	 * With null MBParams, GetAllCounts finds no callback and calls no JavaScript.
	 */
	@SuppressLint("NewApi")
	public MBComponent(Context context, String instanceId, String pageTitle) {
		this(context, instanceId, pageTitle, null);
	}

	/**
	 * Replaces mContext so the confirmation alert opens in the caller's context. The token is read
	 * now and captured by the task, so later token changes don't affect this request.
	 */
	public void startNewsLetterSignUp(Context context, String type) {
		mContext = context;
		if (Build.VERSION.SDK_INT >= 11)
			new NewsLetterAsync(type, MBConst.ACCESS_TOKEN).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new NewsLetterAsync(type, MBConst.ACCESS_TOKEN).execute();
	}

	/**
	 * Clearing callBackExucted lets the next counts fetch fire the JavaScript callback again.
	 * Without an instance id, no social values are loaded and no token or counts task runs.
	 */
	@SuppressLint("NewApi")
	public void initMBComponent(Context context, String instanceId, String pageTitle, MBParams mbParams) {
		callBackExucted = false;
		setPageDetails(instanceId, pageTitle);
		MBComponent.mbParams = mbParams;
		mbSingleInstance = this;
		if (instanceId != null) {
			MBlurbUtils.initSocialLayerValues(mContext);
			MBlurbUtils.mbIsUserLoggedIn(mContext);
			// On API 11 and above the task runs on the thread pool, so it is not queued behind
			// other AsyncTasks on the serial executor.
			if (Build.VERSION.SDK_INT >= 11)
				new GetAccessToken().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new GetAccessToken().execute();
		}
	}

	/**
	 * Reloads the web view that the static parameters refer to; does nothing when either is
	 * absent.
	 */
	public static void reloadWebView(){
		if (mbParams != null) {
			if (mbParams.getWVCaller() != null) {
				mbParams.getWVCaller().reload();
			}
		}
	}


	private static boolean isCallbackName(String name) {
		return name != null && JS_CALLBACK_NAME.matcher(name).matches();
	}

	@TargetApi(11)
	private void executeGetAllCommentsCount() {
		if (Build.VERSION.SDK_INT >= 11)
			new GetAllCounts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new GetAllCounts().execute();
	}

	@Override
	public void onLoadingStarted() {

	}

	@Override
	public void onLoadingFailed(GlideException e, Object o, Target target, boolean b, ImageView imageView) {

	}

	@Override
	public void onLoadingComplete(Bitmap bitmap, int width, int height) {
	}

	/**
	 * Fetches counts in the background, then on the main thread reads the MBConst totals and
	 * user-active flags to drive the callback and the badge.
	 */
	private class GetAllCounts extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			MBlurbUtils.getAllCommentsCount(instanceId, MBConst.ACCESS_TOKEN, true);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses the progress dialog whether or not a like or love task showed it.
			hideDialog();
			// The callback runs only when the action type, function name, web view and user action
			// are all set, the type is "stats" in any case, and the name passes isCallbackName.
			// For example, user action "Loves" with tot_love_count 7, IS_LOVE_USER_ACTIVE true and
			// function "onStats" builds "javascript:onStats(true,7);". An unrecognised user action
			// sends false and 0.
			if (!callBackExucted) {
				if (mbParams != null) {
					if (mbParams.getCallBackActionType() != null) {
						if (mbParams.getCallBackFunction() != null) {
							if (mbParams.getWVCaller() != null) {
								if (mbParams.getCallBackUserAction() != null) {
									String javascriptToCall = null;
									if (mbParams.getCallBackActionType().equalsIgnoreCase("stats")
											&& isCallbackName(mbParams.getCallBackFunction())) {
										int count = 0;
										boolean isUserActive = false;
										if (mbParams.getCallBackUserAction().equalsIgnoreCase("likes")){
											count = MBConst.tot_like_count;
											isUserActive =  MBConst.IS_LIKE_USER_ACTIVE;
										} else if (mbParams.getCallBackUserAction().equalsIgnoreCase("loves")){
											count = MBConst.tot_love_count;
											isUserActive =  MBConst.IS_LOVE_USER_ACTIVE;
										} else if (mbParams.getCallBackUserAction().equalsIgnoreCase("comments")){
											count = MBConst.tot_comments_count;
											isUserActive =  MBConst.IS_COMMENT_USER_ACTIVE;
										}
										javascriptToCall = "javascript:"+mbParams.getCallBackFunction()+"("+isUserActive+","+count+");";
									}
									if (javascriptToCall != null){
										Utils.callJavascript(mbParams.getWVCaller(), javascriptToCall);
									}
								}
							}
						}
					}
				}
			}
			// Set even when no script ran, so later refreshes (after a like, love or onResume)
			// never call the callback for this page.
			callBackExucted = true;
			ivActionSmall.setImageDrawable(getActionIconDrawable());
		}
	}

	public void updateAccessToken() {
		MBlurbUtils.updateAccessToken();
	}

	/**
	 * The second value serves as contextName, as the pageTitle extra in startMBHomeScreen, and as
	 * the label passed to createLike and createLove.
	 */
	public void setPageDetails(String instanceID, String contextName) {
		instanceId = instanceID;
		this.contextName = contextName;
	}

	public String getInstaceID() {
		return instanceId;
	}

	/**
	 * Resets the static MBConst credentials, counts and active flags so values from a previous
	 * page don't carry over. Because they are static, building a second component also clears what
	 * an existing one displays.
	 */
	private void init() {
		MBConst.MB_USERNAME_PASSWORD = "";
		MBConst.IS_LIKE_USER_ACTIVE = false;
		MBConst.IS_LOVE_USER_ACTIVE = false;
		MBConst.IS_COMMENT_USER_ACTIVE = false;
		CommentsHome.SCREEN_ACTIVE = false;

		commentListOpened = false;

		MBConst.tot_comments_count = 0;
		MBConst.tot_like_count = 0;
		MBConst.tot_love_count = 0;

		pdDialog = new ProgressDialog(mContext);
		pdDialog.setCancelable(false);
		// Clearing FLAG_DIM_BEHIND keeps the page behind the progress dialog from being darkened.
		pdDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		if (mContext instanceof PapyrusBaseLibraryActivity) {
			baseLibraryActivity = (PapyrusBaseLibraryActivity) mContext;
		}
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent; it becomes this layout's only child in the addView call at
		// the end.
		llParent = (LinearLayout) mInflater.inflate(R.layout.mblurbmain, null);
		rlBtnContainer = (RelativeLayout) llParent.findViewById(R.id.rlBtnContainer);
		ivIcon = (RoundedImageView) llParent.findViewById(R.id.ivIcon);
		ivActionSmallBG = (ImageView) llParent.findViewById(R.id.ivActionSmallBG);
		ivActionSmall = (ImageView) llParent.findViewById(R.id.ivActionSmall);

		// The container is the top bar height minus 8 dp, the icon is 2 dp smaller, the badge
		// background is half the icon and the badge a third. For example, a 112 px bar at density
		// 2 gives a 96 px container, a 92 px icon, a 46 px background and a 30 px badge (integer
		// division).
		int containerHeightWidth = (int) (PapyrusConst.layoutHeights.getTopBarHeight() - (8 * PapyrusConst.DISPLAY_DENSITY));
		int ivIconHeightWidth = (int) (containerHeightWidth - (2 * PapyrusConst.DISPLAY_DENSITY));
		int ivActionSmallBGHeightWidth = ivIconHeightWidth / 2;
		int ivActionSmallHeightWidth = ivIconHeightWidth / 3;

		rlBtnContainer.getLayoutParams().height = containerHeightWidth;
		rlBtnContainer.getLayoutParams().width = containerHeightWidth;

		ivIcon.getLayoutParams().height = ivIconHeightWidth;
		ivIcon.getLayoutParams().width = ivIconHeightWidth;

		ivActionSmallBG.getLayoutParams().height = ivActionSmallBGHeightWidth;
		ivActionSmallBG.getLayoutParams().width = ivActionSmallBGHeightWidth;

		ivActionSmall.getLayoutParams().height = ivActionSmallHeightWidth;
		ivActionSmall.getLayoutParams().width = ivActionSmallHeightWidth;

		mResources = mContext.getResources();
		// A header text brightness above 130 selects the white circle with the "normal" icons;
		// anything else selects the black circle with the "active" icons.
		if (ColorUtils.getBrightness(HomeComponentProperties.getInstance().getHeaderTextColor()) > 130) {
			ivActionSmallBG.setImageDrawable(mResources.getDrawable(R.drawable.white_circle));
			userActionSmallIcons[0] = mResources.getDrawable(R.drawable.icon_cmt_tab_likenormal);
			userActionSmallIcons[1] = mResources.getDrawable(R.drawable.icon_cmt_tab_lovenormal);
			userActionSmallIcons[2] = mResources.getDrawable(R.drawable.icon_cmt_tab_cmtnormal);
		} else {
			ivActionSmallBG.setImageDrawable(mResources.getDrawable(R.drawable.black_circle));
			userActionSmallIcons[0] = mResources.getDrawable(R.drawable.icon_cmt_tab_likeactive);
			userActionSmallIcons[1] = mResources.getDrawable(R.drawable.icon_cmt_tab_loveactive);
			userActionSmallIcons[2] = mResources.getDrawable(R.drawable.icon_cmt_tab_cmtactive);
		}
		addView(llParent);

	}

	/**
	 * A stored time of -1 means nothing is recorded for this provider, so there is nothing to
	 * refresh. Otherwise, when online and the stored image is old enough, the provider's image URL
	 * is rebuilt from its user id and stored, unless that id is "-1".
	 */
	@SuppressLint("NewApi")
	private void updateProfileImage(String what) {

		long profileUpdatedTime = MBlurbUtils.getProfileImgUpdatedTime(what, mContext);

		if (profileUpdatedTime == -1)
			return;

		long imageUpdateDifference = System.currentTimeMillis() - profileUpdatedTime;
		// Any key other than "fbImageUpdated" is treated as the Twitter entry.
		boolean isFacebook = what.equals("fbImageUpdated") ? true : false;

		// Refresh the stored profile image once it is older than a week
		if (Utils.checkNetworkStatus(mContext) && imageUpdateDifference > 604800000) {
			if (!(isFacebook ? MBConst.FB_USER_ID : MBConst.T_USER_ID).equals("-1")) {

				String profileImageUrl = null;

				profileImageUrl = (isFacebook ? MBlurbUtils.getFacebookProfileImageUrl(MBConst.FB_USER_ID)
						: MBlurbUtils.getTwitterProfileImageUrl(MBConst.T_USER_ID));

				MBlurbUtils.storeProfileImagePath(mContext, profileImageUrl, true);
			}

		}

	}

	/**
	 * Reads the profile details through SocialLayer and takes the image URL from getDocNodeValue.
	 * The URL's host picks the provider flag for storage. The remote image is loaded only when the
	 * URL is non-empty, not "-1" and the device is online; otherwise the stored local file is
	 * loaded if it exists.
	 */
	@SuppressLint("NewApi")
	private void setProfileImage() {
		String profileImageUrl = getDocNodeValue(SocialLayer.getProfileDetails(TextUtils
				.getUserNameOrPassWord(MBConst.MB_USERNAME_PASSWORD, 0)));
		// Storing happens before the network check, so the URL is recorded even when offline.
		if (profileImageUrl != null) {
			if (profileImageUrl.contains("graph.facebook"))
				MBlurbUtils.storeProfileImagePath(mContext, profileImageUrl, true);
			else if (profileImageUrl.contains("api.twitter"))
				MBlurbUtils.storeProfileImagePath(mContext, profileImageUrl, false);
		}

		if (profileImageUrl != null && !profileImageUrl.equalsIgnoreCase("") && Utils.checkNetworkStatus(mContext)
								&& !profileImageUrl.equalsIgnoreCase("-1")) {
			GlideLib glideLib = new GlideLib(mContext);
			glideLib.setTitleImgUrl(profileImageUrl);
			glideLib.loadImageInto(ivIcon, this);
		} else {
			String localImagePath = null;
			localImagePath = MBlurbUtils.getProfilePicturePath(mContext,
									MBlurbUtils.getStoredProfilePath(mContext));
			File profileImg = new File(localImagePath);
			if (profileImg.exists()) {
				GlideLib glideLib = new GlideLib(mContext);
				glideLib.setTitleImgUrl(localImagePath);
				glideLib.loadImageInto(ivIcon, this);
			}
		}
	}


	/**
	 * Parses the first UserValues element, whose children hold key nodes each followed by a value
	 * node. A node whose text is "ProfileImageUrl" makes the next node's text the result. An
	 * "Entityname" node whose text is "DisplayName" makes the next node's text MB_DISPLAY_NAME. It
	 * returns "" for a null stream, a missing element or no match; parse errors are printed and
	 * the value found so far is returned.
	 */
	public final static String getDocNodeValue(InputStream in) {

		String profileImageUrl = "";
		if (in != null) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Entity references stay as reference nodes instead of being replaced by their
				// content.
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(in);
				if (doc.getElementsByTagName("UserValues").item(0) == null)
					return "";

				NodeList items = doc.getElementsByTagName("UserValues")
						.item(0).getChildNodes();
				int nItems = items.getLength();
				for (int i = 0; i < nItems; i++) {
					NodeList keyValues = items.item(i).getChildNodes();
					// Each key node is followed by its value node
					for (int j = 0; j < keyValues.getLength(); j++) {
						String key = keyValues.item(j).getNodeName();
						String nodeValue = keyValues.item(j).getTextContent();
						if (nodeValue != null) {
							if (nodeValue.equalsIgnoreCase("ProfileImageUrl")) {
								// The pre-increment consumes the value node so the loop does not
								// test it as a key. A key that is the last node makes item return
								// null, and the resulting exception ends parsing through the
								// catch.
								profileImageUrl = keyValues.item(++j)
										.getTextContent();
							}
						}
						if (key.equalsIgnoreCase("Entityname")){
							if (nodeValue.equalsIgnoreCase("DisplayName")) {
								MBConst.MB_DISPLAY_NAME = keyValues.item(++j)
										.getTextContent();
							}
						}
					}
				}
				String val = doc.getElementsByTagName("UserValues").item(0)
						.getChildNodes().item(1).getChildNodes().item(1)
						.getTextContent();
				in.close();
				in = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return profileImageUrl;
	}

	private void hideDialog() {
		pdDialog.dismiss();
	}

	/**
	 * Slide-down fades in while moving from one own height above into place; slide-up reverses
	 * both. Each part lasts ANIM_DURATION ms, and the sets share one interpolator.
	 */
	private void initAnim() {

		setSlideDown = new AnimationSet(true);
		setSlideDown.addAnimation(getAlphaAnim(0, 1));
		setSlideDown.addAnimation(getTranslateAnim(-1, 0));

		setSlideUp = new AnimationSet(true);
		setSlideUp.addAnimation(getAlphaAnim(1, 0));
		setSlideUp.addAnimation(getTranslateAnim(0, -1));

		setSlideUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

	}

	private AlphaAnimation getAlphaAnim(float start, float end) {
		AlphaAnimation animation = new AlphaAnimation(start, end);
		animation.setDuration(ANIM_DURATION);
		return animation;
	}

	/**
	 * Start and end are fractions of the view's own height, so -1 means one full height above its
	 * position and 0 means in place.
	 */
	private TranslateAnimation getTranslateAnim(float start, float end) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, // fromXDelta
				Animation.RELATIVE_TO_SELF, 0f, // toXDelta
				Animation.RELATIVE_TO_SELF, start, // fromYDelta
				Animation.RELATIVE_TO_SELF, end);
		animation.setDuration(ANIM_DURATION);

		return animation;

	}

	/**
	 * A tap opens MBComponentDialog with the page id and context name. The extra key is spelled
	 * "instnaceId" here and in startMBHomeScreen, so keep both in step with whatever reads them.
	 */
	private void initListener() {

		rlBtnContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				intentMBDialog = new Intent(mContext,MBComponentDialog.class);
				intentMBDialog.putExtra("instnaceId", instanceId);
				intentMBDialog.putExtra("contextName", contextName);

				mContext.startActivity(intentMBDialog);

			}
		});
	}

	/**
	 * Plays the opposite animation of the last one and flips the flag; the first call slides down.
	 */
	private void slideUpOrDown() {
		if (slidedDown) {
			slideUp();
		} else {
			slideDown();
		}
		slidedDown = !slidedDown;
	}

	/**
	 * The tracking event is recorded before the animation starts, for both directions.
	 */
	private void slideDown() {
		MBlurbUtils.TrackEvent(MBFlurryParams.DD_CLICKED, instanceId, mContext);
		setSlideDown.start();
	}

	private void slideUp() {
		MBlurbUtils.TrackEvent(MBFlurryParams.DD_CLOSE_CLICKED, instanceId, mContext);
		setSlideUp.start();
	}

	/**
	 * Offline, nothing is fetched, so the badge and the callback keep their previous state.
	 */
	private void updateCounts() {
		if (Utils.checkNetworkStatus(mContext))
			executeGetAllCommentsCount();
	}

	/**
	 * Counts are refetched only when the comments screen is no longer active and a comment list
	 * had been opened. The flag is cleared first so this happens once per opening.
	 */
	public void onResume() {
		showAlert = true;
		if (!CommentsHome.SCREEN_ACTIVE) {
			if (commentListOpened) {
				commentListOpened = false;
				updateCounts();
			}
		}
	}

	/**
	 * Clearing the shared instance makes getCurrentInstance return null. Turning showAlert off
	 * stops a newsletter task that finishes later from showing its alert.
	 */
	public void onDestroy() {
		mbSingleInstance = null;
		pdDialog.dismiss();
		showAlert = false;
	}

	private void showToast(String msgString) {
		Toast.makeText(mContext, msgString, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the no-network toast as a side effect when offline, so callers need not report it.
	 */
	private boolean checkNetworkStatus() {

		boolean isNetworkAvailable;

		if (Utils.checkNetworkStatus(mContext)) {
			isNetworkAvailable = true;
		} else {
			showToast(mContext.getResources().getString(
					R.string.str_no_network_msg));
			isNetworkAvailable = false;
		}
		return isNetworkAvailable;
	}

	public void startMBHomeScreen(int screenType,String userActionText) {
		Intent intentExtras = new Intent(mContext, CommentsHome.class);
		intentExtras.putExtra("instnaceId", instanceId);
		intentExtras.putExtra("contextName", contextName);
		intentExtras.putExtra("pageTitle", contextName);
		intentExtras.putExtra("userActionText", userActionText);
		intentExtras.putExtra("screenType", screenType);

		mContext.startActivity(intentExtras);
	}

	/**
	 * The map must contain "type"; a missing key makes toString fail. An image path containing
	 * "userdata" in any case is resolved against the SD card after "../" is stripped. Any other
	 * path that is not an existing file is swapped for a cached copy when GlideUtils has one. The
	 * stream and image type are set only if the final path exists; otherwise the share is plain
	 * text.
	 */
	public void startNativeShare(HashMap<String,Object> mapQuery){
		String shareType = mapQuery.get("type").toString();
		String userActionText = "";
		String imageurl = "";
		String shareurl = "";


		if (mapQuery.containsKey("text")) {
			userActionText = mapQuery.get("text").toString();
		}
		if (mapQuery.containsKey("imageurl")) {
			imageurl = mapQuery.get("imageurl").toString();
			if (imageurl.toLowerCase().contains("userdata"))
				imageurl = FileUtils.getSDCardPathWithoutChecksumOf(imageurl.replace("../",""));
			else {
				if (!new File(imageurl).exists()) {
					imageurl = GlideUtils.getCachedUrlIfExists(imageurl,"");
				}
			}
		}
		if (mapQuery.containsKey("shareurl")) {
			shareurl = mapQuery.get("shareurl").toString();
		}


		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		if(new File(imageurl).exists()) {
			shareIntent.setType("image/*");
			Uri sendUri = Uri.fromFile(new File(imageurl));
			shareIntent.putExtra(Intent.EXTRA_STREAM, sendUri);
			// Lets the receiving app read the attached file URI.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else{
			shareIntent.setType("text/plain");
		}

		shareIntent.putExtra(Intent.EXTRA_TITLE, userActionText);
		// The text is the action text, a newline, then the share URL; for example "Read this" and
		// "u" give "Read this\nu".
		shareIntent.putExtra(Intent.EXTRA_TEXT, userActionText+"\n"+shareurl);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, userActionText);

		Intent chooser = Intent.createChooser(shareIntent, "Share to..");
		mContext.startActivity(chooser);
	}

	/**
	 * An empty imageurl is replaced by imageLink and written back into the map so the bottom sheet
	 * sees it. More than one entry, meaning at least one allowed app plus "More", shows the custom
	 * sheet. Otherwise the system chooser opens and onSuccess runs right after it starts, not
	 * after the user finishes sharing.
	 */
	public void showCustomShareSelector(HashMap<String,Object> mapQuery,String imageLink,WebView webView){
		String imageurl = "";
		String onSuccess = "";


		if (mapQuery.containsKey("imageurl")) {
			imageurl = mapQuery.get("imageurl").toString();
			if(android.text.TextUtils.isEmpty(imageurl) && !android.text.TextUtils.isEmpty(imageLink)) {
				imageurl = imageLink;
				mapQuery.put("imageurl", imageurl);
			}
		}

		if (mapQuery.containsKey("onSuccess")) {
			onSuccess = mapQuery.get("onSuccess").toString();
		}

		// A null result, when no activity handles the share intent, takes the native-share branch.
		packages = createShareChooser(imageurl);
		if(packages != null && packages.size() > 1){
			openShareBottomSheet(mapQuery,webView);
		}
		else {
			startNativeShare(mapQuery);
			if(webView != null) {
				if (isCallbackName(onSuccess))
					Utils.callJavascript(webView, "javascript:" + onSuccess + "();");
			}
		}
	}

	/**
	 * mContext must be an Activity for the layout inflater cast. An empty imageurl is removed so
	 * the share row treats the item as text only.
	 */
	private void openShareBottomSheet(HashMap<String,Object> mapQuery, WebView WV){
		//creating view based on our layout
		View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.bottom_sheet,null);
		HorizontalScrollView horizontalShareScroll = (HorizontalScrollView) view.findViewById(R.id.horizontalShareScroll);

		if(mapQuery.containsKey("imageurl")){
			if(android.text.TextUtils.isEmpty((String) mapQuery.get("imageurl")))
				mapQuery.remove("imageurl");
		}

		LinearLayout llChild = new ShareHorizontalScroolView(mContext, packages,resInfosNew, mapQuery,WV);
		horizontalShareScroll.addView(llChild);
		ObjectAnimator anim = ObjectAnimator.ofInt(horizontalShareScroll, "scrollX", 0);

		// After 300 ms the row scrolls from 100 px back to 0 over one second.
		ObjectAnimator anim1 = ObjectAnimator.ofInt(horizontalShareScroll, "scrollX",100,0);

		anim1.setStartDelay(300);
		anim1.setDuration(1000);
		anim1.start();

		//creating our dialog
		final Dialog mBottomSheetDialog = new Dialog(mContext,R.style.MaterialDialogSheet);
		mBottomSheetDialog.setContentView(view);
		mBottomSheetDialog.setCancelable(true);
		mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
		mBottomSheetDialog.show();
	}

	/**
	 * Queries apps for ACTION_SEND with an image type when an image URL is given, otherwise text.
	 * It keeps only packages listed in SHARE_CONTENT_TO, skips duplicates, and appends "More" with
	 * a null ResolveInfo if it is not present yet. Because the lists persist, an app found on a
	 * later call lands after "More".
	 */
	private List<String> createShareChooser(String imageurl) {

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		if(!android.text.TextUtils.isEmpty(imageurl)) {
			shareIntent.setType("image/*");
		}
		else{
			shareIntent.setType("text/plain");
		}

		PackageManager packageManager = mContext.getPackageManager();

		List<ResolveInfo> resInfos = packageManager.queryIntentActivities(shareIntent, 0);
		if(!resInfos.isEmpty()){
			for(ResolveInfo resInfo : resInfos){
				String packageName = resInfo.activityInfo.packageName;

				if (PapyrusConst.SHARE_CONTENT_TO.contains(packageName)) {
					if (!packages.contains(packageName)) {
						resInfosNew.add(resInfo);
						packages.add(packageName);
					}
				}
			}
			if(!packages.contains("More")){
				resInfosNew.add(null);
				packages.add("More");
				return packages;
			}
			return packages;
		}
		return null;
	}

	/**
	 * A book-shelf app opens BookShelfRegister when social logins are disabled and
	 * LoginLandingPage otherwise; other app types open MBRegisterHome. SET_NEWSLETTER becomes true
	 * only for a "type" of newslettersignup in any case, and is left unchanged when the type is
	 * empty or mbParams is null.
	 */
	public void startSignInScreen(MBParams mbParams) {
		Intent intentExtras;
		if(mContext.getResources().getString(R.string.curr_app_type)
				.equalsIgnoreCase(getResources().getString(R.string.app_type_book_shelf))) {
			if (mContext.getResources().getBoolean(R.bool.disableSocialLogins)) {
				intentExtras = new Intent(mContext, BookShelfRegister.class);
			} else {
				intentExtras = new Intent(mContext, LoginLandingPage.class);
			}
		}
		else
			intentExtras = new Intent(mContext, MBRegisterHome.class);
		if (mbParams != null) {
			if(!android.text.TextUtils.isEmpty(mbParams.getValue("type"))) {
				intentExtras.putExtra("", mbParams.getValue("type"));
				if(mbParams.getValue("type").equalsIgnoreCase("newslettersignup"))
					PapyrusConst.SET_NEWSLETTER = true;
				else
					PapyrusConst.SET_NEWSLETTER = false;
			}
			intentExtras.putExtra("", mbParams.getHideSkip());
		}
		mContext.startActivity(intentExtras);
	}

	/**
	 * Offline shows a toast; with no instance id nothing opens. Otherwise the comments screen
	 * opens with screen type 1.
	 */
	public void startMBHomeScreen() {
		if (checkNetworkStatus()) {
			if(instanceId!=null)
				startMBHomeScreen(1,null);
		}
	}

	/**
	 * doAction is 0 when reached from the like task and 1 from the love task.
	 */
	private void startRegisterHome(int doAction){
		Intent intentExtras = new Intent(mContext, MBRegisterHome.class);
		intentExtras.putExtra("doAction", doAction);
		mContext.startActivity(intentExtras);
	}


	/**
	 * Picks the index of the strictly largest count, so ties keep the earlier icon and all zeros
	 * give the like icon. For example, likes 3, loves 5 and comments 5 select the love icon.
	 */
	private Drawable getActionIconDrawable() {
		Drawable drawable = null;
		int[] arrCounts = { MBConst.tot_like_count, MBConst.tot_love_count,
				MBConst.tot_comments_count };
		int largeIndex = 0;
		int maxValue = 0;
		for (int i = 0; i < arrCounts.length; i++) {
			if (arrCounts[i] > maxValue) {
				maxValue = arrCounts[i];
				largeIndex = i;
			}
		}
		drawable = userActionSmallIcons[largeIndex];
		return drawable;
	}

	/**
	 * If canDoAction allows action 0, it refreshes the like total and then removes the user's like
	 * when active or creates one otherwise. Success refetches all counts; refusal hides the dialog
	 * and opens registration.
	 */
	private class LikeCommentAsynch extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean status = true;
			if (MBlurbUtils.canDoAction(mContext, 0)) {
				MBlurbUtils.setTotalLikes(instanceId, MBConst.ACCESS_TOKEN);
				if (MBConst.IS_LIKE_USER_ACTIVE) {
					socialLayer
							.deleteLike(instanceId, MBConst.ACCESS_TOKEN,instanceId,PapyrusConst.CURRENT_BOOK_ID);
				} else {
					// MB-FLURRY
					MBlurbUtils.TrackEvent(MBFlurryParams.DD_LIKE_CLICKED, instanceId, mContext);
					socialLayer.createLike(instanceId, MBConst.ACCESS_TOKEN,
							contextName, PapyrusConst.CURRENT_BOOK_ID);
				}
			} else {
				status = false;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				executeGetAllCommentsCount();
			} else {
				hideDialog();
				startRegisterHome(0);
			}
		}

	}

	/**
	 * Unlike the like task, the love total is refreshed before the permission check, so it runs
	 * even when the action is refused.
	 */
	private class LoveCommentAsynch extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean status = true;
			MBlurbUtils.setTotalLove(instanceId, MBConst.ACCESS_TOKEN);
			if (MBlurbUtils.canDoAction(mContext, 1)) {
				if (MBConst.IS_LOVE_USER_ACTIVE) {
					socialLayer.deleteLove(instanceId, MBConst.ACCESS_TOKEN,instanceId,PapyrusConst.CURRENT_BOOK_ID);
				} else {
					// MB-FLURRY
					MBlurbUtils.TrackEvent(MBFlurryParams.DD_LOVE_CLICKED,
							instanceId, mContext);
					socialLayer.createLove(instanceId, MBConst.ACCESS_TOKEN,
							contextName, PapyrusConst.CURRENT_BOOK_ID);
				}
			} else {
				status = false;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				executeGetAllCommentsCount();
			} else {
				hideDialog();
				startRegisterHome(1);
			}
		}

	}

	/**
	 * Completion starts a counts fetch when the device is online, so counts are requested only
	 * after the token has been set.
	 */
	public class GetAccessToken extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			MBlurbUtils.setAccessToken(false);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			updateCounts();
			super.onPostExecute(result);
		}
	}

	/**
	 * The newsletter type and token are captured at construction and sent on a background thread.
	 * The confirmation alert appears only while showAlert is set.
	 */
	private class NewsLetterAsync extends AsyncTask<Void, Void, Void> {

		String newsLettertype;

		String accessToken;
		public NewsLetterAsync(String type, String accessToken) {

			newsLettertype = type;
			this.accessToken = accessToken;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			MBlurbUtils.TrackEvent(MBFlurryParams.NEWSLETTER_SIGNUP, null, mContext);
			socialLayer.setNewsLetterSignUp(newsLettertype, accessToken);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			if(showAlert){
				new ShowAlert(mContext, mContext
						.getResources().getString(
								R.string.str_u_r_signed_up_msg), mContext
						.getResources().getString(R.string.str_btn_Ok), "", "",
						null);
			}

		}// onPostExecute

	}// NewsLetterAsync


	/**
	 * Rebuilt on every tap in initListener, so it only holds the last dialog intent.
	 */
	private Intent intentMBDialog = null;

}
