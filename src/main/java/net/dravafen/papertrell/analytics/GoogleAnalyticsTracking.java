/*
 * Sends one Analytics event through a single tracker kept in the static
 * PapyrusConst.GOOGLE_TRACKER. The first instance created while that field is null, with a
 * non-null context, reads the user's Google tracking status and builds the tracker; later
 * instances reuse it. setAnalyticsParameters stores the screen name, category, action and user id.
 * When a tracker exists, sendUserEvents sets the screen, sends an event hit and then clears the
 * screen name again.
 */
package net.dravafen.papertrell.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.utils.Utils;

public class GoogleAnalyticsTracking {

	private Context mContext;
	private String analyticsCategory = "";
	private String analyticsScreenName = "";
	private String analyticsAction = "";
	private String userId;
	public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	public static int GENERAL_TRACKER = 0;

	/**
	 * mContext is set only on the instance that builds the shared tracker; instances created after
	 * that keep a null context.
	 */
	public GoogleAnalyticsTracking(Context context) {
		if (PapyrusConst.GOOGLE_TRACKER == null && context != null) {
			this.mContext = context;
			initGoogleAnalytics();
		}
	}

	private void initGoogleAnalytics() {
		setGoogleTrackingSharedPrefernce();
		PapyrusConst.GOOGLE_TRACKER = getTracker(TrackerName.APP_TRACKER);
	}

	private void setGoogleTrackingSharedPrefernce() {
		PapyrusConst.GOOGLE_SET_USER_TRACKING = Utils.getGoogleTrackingStatus(mContext);
	}
	
	public void setAnalyticsParameters(String screenName, String category, String action, String userId) {
		this.analyticsScreenName = screenName;
		this.analyticsCategory = category;
		this.analyticsAction = action;
		this.userId = userId;

		String strLog = "";
		if (MBConst.USER_ID == null || MBConst.USER_ID.equalsIgnoreCase("")) {
			strLog = MBConst.ACCESS_TOKEN;
		} else {
			strLog = MBConst.USER_ID;
		}

		if (PapyrusConst.GOOGLE_TRACKER != null) {
			sendUserEvents();
		}
	}

	private void sendUserEvents() {
		// set screen name.
		PapyrusConst.GOOGLE_TRACKER.setScreenName(analyticsScreenName);

		// send event.
		HitBuilders.EventBuilder eventBuilder;
		// The user id goes into custom dimension 1 only when the stored Google tracking status is
		// on; otherwise the hit carries just category and action.
		if (PapyrusConst.GOOGLE_SET_USER_TRACKING) {
			eventBuilder = new HitBuilders.EventBuilder().setCategory(analyticsCategory)
					.setAction(analyticsAction).setCustomDimension(1, userId);
		} else {
			eventBuilder = new HitBuilders.EventBuilder().setCategory(analyticsCategory)
					.setAction(analyticsAction);
		}

		if (PapyrusConst.GOOGLE_TRACKER != null) {
			PapyrusConst.GOOGLE_TRACKER.send(eventBuilder.build());
		}

		// Clear the screen name field when we’re done.
		PapyrusConst.GOOGLE_TRACKER.setScreenName(null);
		Utils.Logd("GoogleAnanytics", "ScreeName :-"
						+ analyticsScreenName + " UserAction :- " + analyticsAction + " Analytics Category :- "+ analyticsCategory);
	}

	/**
	 * Enum used to identify the tracker that needs to be used for tracking.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Trackers are cached per enum value in this instance's map, and all are created from the same
	 * google_analytics_key string resource. Each TrackerName therefore gets at most one Tracker
	 * per instance, and synchronized guards the check-then-put.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
			Tracker t = analytics.newTracker(mContext.getResources().getString(R.string.google_analytics_key));
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
}
