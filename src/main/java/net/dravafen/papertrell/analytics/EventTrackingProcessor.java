/*
 * Turns a tracking URL into a Google Analytics event. The constructor parses the URL's query
 * string into a map and reads its "type" entry. process() acts only when that type is "google", in
 * any case, and starts a background task. The task reads the screen name, event key and event
 * value from the same map and hands them to GoogleAnalyticsTracking.
 */
package net.dravafen.papertrell.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.utils.MapUtils;
import net.dravafen.papertrell.utils.Utils;

public class EventTrackingProcessor {
	
    URI mUri;
    Context mContext;
    private String type;
  
	private Map mapExtras;
	private static final String TYPE = "type";
	private static final String SCREEN_NAME = "screenname";
	private static final String EVENT_KEY = "eventkey";
	private static final String EVENT_VALUE = "eventValue";
	private String screenname = "", eventkey = "", eventValue ="";

	/**
	 * If the URL fails to parse, mapExtras and type stay null, and process() then does nothing
	 * because type is null.
	 */
	public EventTrackingProcessor(Context context, String url) {
		mContext = context;
		try {
			mUri = new URI(url);
			mapExtras = MapUtils.convertToMap(mUri.getQuery());
			if (mapExtras.containsKey(TYPE)) {
				type = mapExtras.get(TYPE).toString();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
    @SuppressLint("NewApi")
	public void process(){
		if (type != null && type.equalsIgnoreCase("google")) {
			// Utils.doExecuteOnExecutor decides whether the task runs on the shared thread pool or
			// through plain execute().
			if (Utils.doExecuteOnExecutor()) {
				new SendGoogleAnalytics(mapExtras).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				new SendGoogleAnalytics(mapExtras).execute(new Void[0]);
			}
		}
	}

	private class SendGoogleAnalytics extends AsyncTask<Void, Void, Void> {

		private Map mapExtras;

		public SendGoogleAnalytics(Map mapExtra) {
			mapExtras = mapExtra;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The values are written into the outer processor's fields, so a key missing from the
			// query leaves that field at its previous value, which is an empty string on first
			// use.
			if (mapExtras.containsKey(SCREEN_NAME)) {
				screenname = mapExtras.get(SCREEN_NAME).toString();
			}
			if (mapExtras.containsKey(EVENT_KEY)) {
				eventkey = mapExtras.get(EVENT_KEY).toString();
			}
			if (mapExtras.containsKey(EVENT_VALUE)) {
				eventValue = mapExtras.get(EVENT_VALUE).toString();
			}
			
			// Argument order maps the query onto the hit: eventkey becomes the event category and
			// eventValue becomes the action.
			GoogleAnalyticsTracking gTracking = new GoogleAnalyticsTracking(mContext);
			// The user's id, not the access token, is passed as the user id. It is only attached
			// to the hit when user tracking is enabled.
			gTracking.setAnalyticsParameters(screenname, eventkey, eventValue, MBConst.USER_ID);
			return null;
		}
	}
}
