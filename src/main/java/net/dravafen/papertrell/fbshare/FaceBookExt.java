/*
 * Extends the SDK's Facebook client only to add onConfigChange, which does nothing.
 */
package net.dravafen.papertrell.fbshare;

import com.facebook.android.Facebook;

/**
 * The app's Facebook client.
 */
public class FaceBookExt extends Facebook {

	public FaceBookExt(String appId) {
		super(appId);
	}

	/**
	 * There is no sign-in dialog open to lay out again.
	 */
	public void onConfigChange(int orientation) {
	}
}
