/*
 * Eager singleton that routes a page link's action to social components. "open" shows a screen,
 * "stats" prepares a component, and "create" performs a user action. Each valid call overwrites
 * the stored context, WebView, parameters, instance id, title and image URL, and the private
 * helpers read those fields. So every request replaces the state of the one before it.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.HashMap;

import net.dravafen.papertrell.sociallayer.MBComponent;
import net.dravafen.papertrell.sociallayer.MBComponentDialog;
import net.dravafen.papertrell.sociallayer.MBParams;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;

public class MblurbInternalLinkHandler {

	private static final String TAG = "mb internal link";
	private static MblurbInternalLinkHandler instance = new MblurbInternalLinkHandler();

	private String instanceID;
	private HashMap<String, Object> mapQuery;
	private Context mContext;
	private WebView webView;
	private MBParams mbParams = null;
	private String imageUrl = "";
	private String title;

	private MblurbInternalLinkHandler() {

	}

	public static MblurbInternalLinkHandler getInstance() {
		return instance;
	}

	/*
	 * Process Mblurb Internal Link
	 * Input: action, query, wv
	 */
	public void processMblurbInternalLink(Context context, WebView wv, String action, HashMap<String, Object> mapQuery, String imageUrl, String instanceID, String title) {
		// action must be non-null in every case. When instanceID is null, a non-empty "type" is
		// also required; otherwise the call returns without changing any state.
		boolean isValid = true;
		if (action == null || instanceID == null) {
			if (mapQuery == null || !mapQuery.containsKey("type")) {
				isValid = false;
			} else {
				String type = mapQuery.get("type").toString();
				if (TextUtils.isEmpty(type)) {
					isValid = false;
				}
			}
		}
		if (isValid == false || action == null) {
			return;
		}

		// The parameters are built and the fields stored before dispatch, because every helper
		// reads them.
		mbParams = MBParams.getInstance(mapQuery, wv, action);
		this.mContext = context;
		this.webView = wv;
		this.instanceID = instanceID;
		this.title = title;
		this.mapQuery = mapQuery;
		this.imageUrl = imageUrl;
		if (action.equalsIgnoreCase("open")) {
			if (mapQuery != null && mapQuery.containsKey("type")) {
				String screenType = mapQuery.get("type").toString();
				openMBDialog(screenType);
			}
		} else if (action.equalsIgnoreCase("stats")) {
			getMblurbStats();
		} else if (action.equalsIgnoreCase("create")) {
			if (mapQuery != null && mapQuery.containsKey("type")) {
				String userActionType = mapQuery.get("type").toString();
				String userActionText = "";
				if (mapQuery.containsKey("text")) {
					userActionText = mapQuery.get("text").toString();
				}
				doMblurbAction(userActionType, userActionText);
			}
		}

	}

	/**
	 * Needs both "type" and "onSuccess"; it only fetches or creates the component and returns
	 * true.
	 */
	private boolean getMblurbStats() {
		boolean ret = false;
		if (mapQuery != null) {
			String type = null;
			String callBack = null;
			if (mapQuery.containsKey("type")) {
				type = mapQuery.get("type").toString();
			}

			if (mapQuery.containsKey("onSuccess")) {
				callBack = mapQuery.get("onSuccess").toString();
			}

			if (type != null && callBack != null) {
				getMBComponent();
				ret = true;
			}
		}

		return ret;
	}

	private boolean openMBDialog(String screenType) {
		boolean dialogOpened = false;
		// Screen types map to home screen codes: likes 1, loves 2, comments 3, commentpost 4.
		// Unknown types open nothing and return false.
		if (screenType.equalsIgnoreCase("likes")) {
			dialogOpened = true;
			getMBComponent().startMBHomeScreen(1, null);
		} else if (screenType.equalsIgnoreCase("loves")) {
			dialogOpened = true;
			getMBComponent().startMBHomeScreen(2, null);
		} else if (screenType.equalsIgnoreCase("comments")) {
			dialogOpened = true;
			getMBComponent().startMBHomeScreen(3, null);
		} else if (screenType.equalsIgnoreCase("commentpost")) {
			dialogOpened = true;
			getMBComponent().startMBHomeScreen(4, null);
		} else if (screenType.equalsIgnoreCase("newslettersignup")) {
			dialogOpened = true;

			// A user signed in with email goes straight to newsletter signup; anyone else is sent
			// to the sign-in screen.
			if(MBlurbUtils.isLoggedInWithEmail(mContext) == true) {
				getMBComponent().startNewsLetterSignUp(mContext, "");
			} else {
				getMBComponent().startSignInScreen(mbParams);
			}
		}

		return dialogOpened;
	}

	/**
	 * likes calls createLike, and loves returns true without any call. comments or comment opens
	 * home screen code 4 with the text. share shows the share selector with the query, image URL
	 * and WebView. Any other type returns false.
	 */
	private boolean doMblurbAction(String userActionType, String userActionText) {
		boolean actionDone = false;
		// The dialog is fetched and initialised for every type, even those that do not use it.
		MBComponentDialog mbComponent = getMBDialog();

		if (userActionType.equalsIgnoreCase("likes")) {
			actionDone = true;
			mbComponent.createLike();
		} else if (userActionType.equalsIgnoreCase("loves")) {
			actionDone = true;
		} else if (userActionType.equalsIgnoreCase("comments")||userActionType.equalsIgnoreCase("comment")) {
			actionDone = true;

			getMBComponent().startMBHomeScreen(4, userActionText);
		} else if (userActionType.equalsIgnoreCase("share")||userActionType.equalsIgnoreCase("share")) {
			actionDone = true;
			getMBComponent().showCustomShareSelector(mapQuery, imageUrl, webView);
		}

		return actionDone;
	}


	/**
	 * Reuses the component registered for this instance id and re-initialises it, or creates a new
	 * one; either way it reflects the latest fields.
	 */
	private MBComponent getMBComponent() {
		MBComponent mbComponent = MBComponent.getCurrentInstance(instanceID, mbParams);

		if (mbComponent == null) {
			Utils.Logd(TAG, "mb internal link create new mbdialog");
			mbComponent = new MBComponent(mContext, instanceID,title, mbParams);
		} else {
			mbComponent.initMBComponent(mContext, instanceID, title, mbParams);
		}

		return mbComponent;
	}

	/**
	 * The dialog is re-initialised whether it was reused or newly created.
	 */
	private MBComponentDialog getMBDialog() {
		MBComponentDialog mbComponentDialog = MBComponentDialog.getCurrentInstance(instanceID);

		if(mbComponentDialog == null) {
			mbComponentDialog = new MBComponentDialog();
		}

		mbComponentDialog.initMBDialog(mContext, instanceID, title);

		return mbComponentDialog;
	}
}
