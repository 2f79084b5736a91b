/*
 * Decides whether to show a newsletter sign-up prompt before continuing with a simulated click on
 * the book view's icon. launchNewsLetter reads two flags from the app's ".newsletter" preferences.
 * It asks the server only when the feature is on and neither flag is set. The GET task may record
 * a sign-up found on the server, and its onPostExecute re-checks the flags through
 * validateNewsLetterSignedUp. That step either clicks the icon or, one second later, shows the
 * dialog, whose choices are saved by rateApp and may trigger the POST task.
 */
package net.dravafen.papertrell.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.bookshelf.BookView;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBFlurryParams;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewsLetterSignUp {

	/**
	 * Preference keys: "shown" is set once the user has answered the prompt or the server reports
	 * a sign-up; "signed up" records whether they agreed.
	 */
	final static String PREF_NEWS_LETTER_SHOWN = "ALREADY_SHOWN_NEWSLETTER";
	final static String PREF_NEWS_LETTER_SIGNEDUP = "News_Letter_SignedUp";

	/**
	 * Selects what NewsLetterAsync does; GET also shows a loader and continues the flow when it
	 * finishes.
	 */
	final static int REQUEST_POST = 0;
	final static int REQUEST_GET = 1;

	/**
	 * Static copies of the two preference flags, overwritten from preferences each time the flow
	 * runs.
	 */
	static boolean newsLetterTriggered = false;
    static boolean alreadySignedUp = false;
	
	/**
	 * Any one of feature disabled, prompt already shown, or already signed up goes straight to the
	 * icon click; only when none holds is the server consulted, and the click then happens later
	 * from that path.
	 */
	public static void launchNewsLetter(final Context mContext, BookView bookView) {

		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName()
						+ ".newsletter", 0);

		newsLetterTriggered = prefs.getBoolean(PREF_NEWS_LETTER_SHOWN, false);
		alreadySignedUp = prefs.getBoolean(PREF_NEWS_LETTER_SIGNEDUP, false);
		if (!BookShelfTheme.ENABLE_NEWSLETTER_SIGNUP) {
			bookView.ivbookicon.performClick();
		} else {
			if (newsLetterTriggered) {
				bookView.ivbookicon.performClick();
			} else {
				if (alreadySignedUp) {
					bookView.ivbookicon.performClick();
				} else {
					// ask the server whether the user has already signed up
					getNewsLetterStatus(mContext, bookView);
				}
			}
		}
	}

	/**
	 * Re-reads preferences rather than using the static fields, because the GET task may have just
	 * committed both flags; an empty NEWSLETTER_SIGNUP_TEXT also skips the dialog.
	 */
	private static void validateNewsLetterSignedUp(final SharedPreferences prefs, final Context mContext, final BookView bookView) {

		SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName()
				+ ".newsletter", 0);

		newsLetterTriggered = sharedPreferences.getBoolean(PREF_NEWS_LETTER_SHOWN, false);
		alreadySignedUp = sharedPreferences.getBoolean(PREF_NEWS_LETTER_SIGNEDUP, false);
		if (!newsLetterTriggered && !TextUtils.isEmpty(BookShelfTheme.NEWSLETTER_SIGNUP_TEXT)) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			
			// The Handler binds to the calling thread, the main thread when called from
			// onPostExecute; mContext must be an Activity for the cast, and a finishing Activity
			// gets no dialog.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (this != null && !((Activity) mContext).isFinishing()) {
						showNewsLetterDialog(mContext, editor, bookView);
					}
				}
			}, 1000);

		} else {
			bookView.ivbookicon.performClick();
		}
	}

	private static void showNewsLetterDialog(final Context mContext, 
											final SharedPreferences.Editor editor, 
											final BookView bookView) {

		String appName = mContext.getString(R.string.app_name);
		final Dialog dialog = new Dialog(mContext);

		// for handling the devices without title
		if (Build.VERSION.RELEASE.startsWith("1.") || 
				Build.VERSION.RELEASE.startsWith("2.0") || 
				Build.VERSION.RELEASE.startsWith("2.1")) {
			
			// Release strings starting "1.", "2.0" or "2.1" always get a dialog without a title.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			
			// Low and medium density screens drop the title only when rotated 90 or 270 degrees
			// (landscape); all other cases show the app name as title.
			if (mContext.getResources().getDisplayMetrics().densityDpi==DisplayMetrics.DENSITY_MEDIUM ||
					mContext.getResources().getDisplayMetrics().densityDpi== DisplayMetrics.DENSITY_LOW) {
				
				// In 7inch tablets in landscape mode,
				// titlebar was set and it makes the dailog box to a device
				// resolution, when the dailog box has more contents for fit in
				// that portion.

				// to Resolve this issue below code is used
				Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				int rotation = display.getRotation();
				if (rotation == Surface.ROTATION_90 
						|| rotation == Surface.ROTATION_270) {
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
				} else {
					dialog.setTitle(appName);
				}
			} else {
				dialog.setTitle(appName);
			}       
		}

		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.news_letter_sign_up, null);

		TextView tv = (TextView) layout.findViewById(R.id.message);
        tv.setText(BookShelfTheme.NEWSLETTER_SIGNUP_TEXT);
		
		// With a network, the sign-up is posted in the background and saved as signed up; without
		// one, only the click happens and no flag is written, so the prompt can appear again on a
		// later launch.
		Button rateButton = (Button) layout.findViewById(R.id.btnEnableNewsLetter);
		rateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Utils.checkNetworkAndShowToast(mContext, false)) {
					createNewsLetterSignup(mContext);
					rateApp(mContext, editor, true, bookView);
				} else {
					bookView.ivbookicon.performClick();
				}
				dialog.dismiss();
			}
		});
		
		// Declining saves signed-up false and shown true, so launchNewsLetter skips the prompt
		// from then on.
		Button rateLaterButton = (Button) layout.findViewById(R.id.btnCancelNewsLetter);
		rateLaterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rateApp(mContext, editor, false, bookView);
				dialog.dismiss();
			}
		});

		// Backing out of the dialog writes no flags, so the prompt may be shown again next time.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				bookView.ivbookicon.performClick();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}
	
	
	/**
	 * Writes both flags with commit (synchronous) before clicking, so a following launchNewsLetter
	 * already sees them; a null editor skips only the saving.
	 */
	private static void rateApp(Context mContext, 
			SharedPreferences.Editor editor, boolean signedUp, BookView bookView) {

		if (editor != null) {
			editor.putBoolean(PREF_NEWS_LETTER_SIGNEDUP, signedUp);
			editor.putBoolean(PREF_NEWS_LETTER_SHOWN, true);
			editor.commit();
		}

		bookView.ivbookicon.performClick();
	}

	
	private static void createNewsLetterSignup(Context mContext) {
		
		// executeOnExecutor exists only from API 11, so older versions fall back to execute().
		if (Build.VERSION.SDK_INT >= 11) {
			new NewsLetterAsync("", mContext, REQUEST_POST).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new NewsLetterAsync("", mContext, REQUEST_POST).execute();
		}
	}
	
	private static void getNewsLetterStatus(final Context mContext, final BookView bookView) {
		
		// Offline, the server check is skipped and the icon is clicked at once, leaving flags
		// unchanged.
		if (Utils.checkNetworkAndShowToast(mContext, false)) {
			if (Build.VERSION.SDK_INT >= 11) {
				new NewsLetterAsync("", mContext, REQUEST_GET, bookView).
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new NewsLetterAsync("", mContext, REQUEST_GET, bookView).execute();
			}
		} else {
			bookView.ivbookicon.performClick();
		}
	}

	
	/**
	 * One task class serves both request types; only the GET constructor supplies bookView, which
	 * onPostExecute needs to continue the flow.
	 */
	private static class NewsLetterAsync extends AsyncTask<Void, Void, Void> {

		String newsLettertype;
		Context mContext;
		BookView bookView;
		SocialLayer socialLayer = new SocialLayer();
		int requestType = -1;
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		private ProgressDialog pdLoader;
		Document doc = null;
		
		public NewsLetterAsync(String type, Context mContext, int requestType) {
			this.newsLettertype = type;
			this.mContext = mContext;
			this.requestType = requestType;
			init();
		}

		public NewsLetterAsync(String type, Context mContext, int requestType, BookView bookView) {
			this.newsLettertype = type;
			this.mContext = mContext;
			this.requestType = requestType;
			this.bookView = bookView;
			init();
		}
		
		/**
		 * Creates the progress dialog lazily and reuses it; if Utils returns null, nothing is
		 * shown.
		 */
		public void showLoader(String title, String message) {

			if (pdLoader == null)
				pdLoader = Utils.getNewProgressDialog(mContext, "", false, true);

			if (pdLoader != null) {
				pdLoader.setTitle(title);
				pdLoader.setMessage(message);
				pdLoader.show();
			}
		}

		/**
		 * Clearing the reference makes the next showLoader build a fresh dialog.
		 */
		private void hideLoader() {
			if (pdLoader != null) {
				pdLoader.dismiss();
				pdLoader = null;
			}
		}

		private void init() {

			prefs = mContext.getSharedPreferences(mContext.getPackageName()
					+ ".newsletter", 0);
			editor = prefs.edit();
			socialLayer = new SocialLayer();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only GET shows a loader, since the flow waits on its result; POST runs unseen after
			// the dialog closes.
			if (requestType == REQUEST_GET) {
				showLoader("", "");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			if (requestType == REQUEST_POST) {
				MBlurbUtils.TrackEvent(MBFlurryParams.NEWSLETTER_SIGNUP,null, mContext);
				socialLayer.setNewsLetterSignUp(newsLettertype, MBConst.ACCESS_TOKEN);
			} else if (requestType == REQUEST_GET) {
				InputStream inputStream = socialLayer
						.getNewsLetterSignUp(MBConst.ACCESS_TOKEN);

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// refuse DTDs so the server response cannot pull in external entities
				try {
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
					// parser does not support the feature
				}
				dbf.setExpandEntityReferences(false);
				// A null stream writes nothing, yet onPostExecute still runs
				// validateNewsLetterSignedUp, so the prompt can still be shown.
				if (inputStream != null) {
					try {
						doc = dbf.newDocumentBuilder().parse(inputStream);
						// Reads the text of the first UserAction under the first
						// RegexFunctionSearch element; Boolean.parseBoolean gives true only for
						// "true" in any case, so "TRUE" sets both flags while "yes" or "false"
						// leaves preferences unchanged.
						NodeList newsLetterList = doc.getElementsByTagName("RegexFunctionSearch");
						
						if (newsLetterList != null && newsLetterList.getLength() > 0) {
							Element newsLetterSignupEle = (Element) newsLetterList.item(0);
							Element userActionEle = (Element) newsLetterSignupEle.
									getElementsByTagName("UserAction").item(0);
							Boolean userAction = Boolean.parseBoolean((userActionEle.getFirstChild().getNodeValue()));
							if (userAction) {
								editor.putBoolean(PREF_NEWS_LETTER_SIGNEDUP, true);
								editor.putBoolean(PREF_NEWS_LETTER_SHOWN, true);
								editor.commit();
							}
						}
					} catch (Exception e) {
						// A missing UserAction element or child text throws inside the try and
						// lands here, so the flow continues as if the user had not signed up.
						Utils.Logd("NEWS LETTER SIGNUP", "NEWS LETTER SIGNUP ITEMCOUNT :- "
										+ e.getMessage());
					}
				}	
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs on the main thread after doInBackground; POST tasks end here with nothing
			// further to do.
			if (requestType == REQUEST_GET) {
				hideLoader();
				if (bookView != null) {
					validateNewsLetterSignedUp(prefs, mContext, bookView);
				}
			}
		}
	}
}
