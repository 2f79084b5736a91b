/*
 * Wraps Google Tag Manager for one context. pushEvent pushes an "event" map onto the data layer.
 * getTagManager lazily fetches and caches the TagManager with verbose logging on, and the
 * container holder is simply stored for later retrieval.
 */
package net.dravafen.papertrell.analytics;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

public class GoogleTagManager {

	private Context mContext;
	public TagManager mTagManager;
	public Tracker mTracker;
	public ContainerHolder mContainerHolder;

	public GoogleTagManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Fetches TagManager directly rather than through getTagManager, so pushing leaves the cached
	 * field and logging setting untouched.
	 */
	public void pushEvent(String event) {
		DataLayer dataLayer = TagManager.getInstance(mContext).getDataLayer();
		dataLayer.push(DataLayer.mapOf("event", event));
	}

	public TagManager getTagManager() {
		if (mTagManager == null) {
			mTagManager = TagManager.getInstance(mContext);
			mTagManager.setVerboseLoggingEnabled(true);
		}
		return mTagManager;
	}

	public void setContainerHolder(ContainerHolder containerHolder) {
		mContainerHolder = containerHolder;
	}

	public ContainerHolder getContainerHolder() {
		return mContainerHolder;
	}

}
