/*
 * Implements the SDK's request callbacks. A successful answer is parsed as JSON, its fields are
 * stored in static MBConst fields and the email also in SessionStore, and then the listener is
 * told of completion. Every failure callback, like a parse failure, reports only an error, so the
 * listener never learns the cause.
 */
package net.dravafen.papertrell.fbshare;

import android.content.Context;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

import net.dravafen.papertrell.sociallayer.MBConst;

/**
 * Reads the Graph "me" answer (id, name, email) into MBConst and reports to the listener; runs on
 * the request's thread.
 */
public class IDRequestListener implements AsyncFacebookRunner.RequestListener {

	private Context mContext;
	private FacebookListener listener;

	public IDRequestListener(Context context, FacebookListener listener) {
		this.mContext = context;
		this.listener = listener;
	}

	@Override
	public void onComplete(String response, Object state) {
		try {
			JSONObject user = new JSONObject(response);
			// getString throws when "id" is absent, so an answer without an id counts as an error;
			// name and email only fall back to a default.
			MBConst.FB_USER_ID = user.getString("id");
			MBConst.FB_USER_NAME = user.optString("name", "-1");
			// "-1" means Facebook gave no e-mail
			MBConst.FB_EMAIL_ID = user.optString("email", "-1");
			// The email is saved even when it is the "-1" fallback.
			SessionStore.saveData(mContext, "fb_email_id", MBConst.FB_EMAIL_ID);
			// MBConst is written before this call, so the listener can read the new values.
			listener.onFBIDRequestComplete();
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onFBIDRequestError();
		}
	}

	@Override
	public void onIOException(IOException e, Object state) {
		listener.onFBIDRequestError();
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		listener.onFBIDRequestError();
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		listener.onFBIDRequestError();
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		listener.onFBIDRequestError();
	}
}
