/*
 * Holds what init supplies. On onBtnClick it tells the listener of the click and starts
 * facebook.authorize on the activity. A successful sign-in stores the access token and expiry
 * through SessionStore before success is reported. Errors and cancellation all go to
 * onFBLoginFailed with a message. onBtnClick needs init to have run first, since the client and
 * activity come only from it.
 */
package net.dravafen.papertrell.fbshare;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * The "sign in with Facebook" button. After init() a click (or onBtnClick() from a settings
 * toggle) starts the Facebook sign-in and reports the outcome to the FBLoginListener.
 */
public class LoginButton extends Button {

	public interface FBLoginListener {
		void onLoginSuccess(Facebook fb);

		void onFBLoginFailed(String error);

		void onFBLoginBtnClicked();
	}

	private Activity activity;
	private FaceBookExt facebook;
	private String[] permissions;
	private FBLoginListener listener;

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With handleClicks false the button does not react to clicks itself; the screen calls
	 * onBtnClick().
	 */
	public void init(Activity activity, FaceBookExt facebook, String[] permissions, FBLoginListener listener,
			boolean handleClicks) {
		this.activity = activity;
		this.facebook = facebook;
		this.permissions = permissions;
		this.listener = listener;
		if (handleClicks) {
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBtnClick();
				}
			});
		}
	}

	public void onBtnClick() {
		// The click is reported before authorize is called, so the listener runs ahead of any
		// sign-in dialog.
		if (listener != null) {
			listener.onFBLoginBtnClicked();
		}
		facebook.authorize(activity, permissions, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// Saved before the listener is told, so whatever it does next finds the session in
				// preferences.
				SessionStore.saveData(getContext(), "fb_access_token", facebook.getAccessToken());
				// The empty-string concatenation turns the long expiry value into its decimal text
				// for storage.
				SessionStore.saveData(getContext(), "fb_expires_in", "" + facebook.getAccessExpires());
				if (listener != null) {
					listener.onLoginSuccess(facebook);
				}
			}

			@Override
			public void onFacebookError(FacebookError e) {
				onFailed(e.getMessage());
			}

			@Override
			public void onError(DialogError e) {
				onFailed(e.getMessage());
			}

			@Override
			public void onCancel() {
				onFailed("Facebook sign-in cancelled");
			}
		});
	}

	/**
	 * Forgets the stored Facebook session.
	 */
	public void logout() {
		// Clears every key in the session preferences, the stored email included; the client
		// object is not touched here.
		SessionStore.clear(getContext());
	}

	/**
	 * Both SDK error kinds and cancellation end here, as text only.
	 */
	private void onFailed(String error) {
		if (listener != null) {
			listener.onFBLoginFailed(error);
		}
	}
}
