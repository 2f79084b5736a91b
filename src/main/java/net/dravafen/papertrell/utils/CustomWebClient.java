/*
 * Routes link taps and resource loads from the app's WebViews to native screens and system
 * intents. shouldOverrideUrlLoading gives the host listener the first chance at a link; otherwise
 * processUrl parses it with java.net.URI and branches on scheme. The papertrell schemes are then
 * branched on host in processNavigationUrl, whose helpers start activities by class-name string
 * with Bundle extras. Other branches hand http(s), mailto, skype, tel and intent links to system
 * intents, and use file links with a query verb for audio and video. When encryption and EPUB mode
 * are both on, shouldInterceptRequest serves decrypted page and image files. onPageFinished
 * injects script that turns media taps into those file links. State is shared through static
 * fields: the last constructed client, the audio player and cached intents.
 */
package net.dravafen.papertrell.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import net.dravafen.papertrell.analytics.EventTrackingProcessor;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.customviews.PAudioPlayer;
import net.dravafen.papertrell.glide.GlideUtils;

/**
 * WebViewClient whose instances all share the static audio player, the cached intents and the GPS
 * tracker, while each instance keeps its own context, listener and instance id.
 */
@SuppressLint({ "InlinedApi" })
public class CustomWebClient extends WebViewClient {

	// Callbacks the hosting screen supplies; every use in this class checks for a null listener
	// and falls back to defaults.
	public interface WebClientListener {
		/**
		 * Returning true means the host handled the link, so processUrl is skipped and
		 * shouldOverrideUrlLoading still reports it as consumed.
		 */
		boolean onCustomOverrideUrl(WebView view, String url);

		/**
		 * Called from onPageFinished after the media-tap script has been injected into the page.
		 */
		void onCustomPageFinished(WebView view, String url);

		/**
		 * Supplies the WebView whose user agent is extended in the constructor; it is also passed
		 * to the mblurb, bookmark and execute handlers.
		 */
		WebView getWebView();

		/**
		 * Used as the internalLink extra for component navigation, and as the fallback contextKey
		 * in processExecuteInComponent.
		 */
		String getInternalLink();

		/**
		 * Passed to the mblurb handler; PapyrusConst.APP_NAME is used instead when there is no
		 * listener.
		 */
		String getContextName();

	}


	// Only set when a non-null context is given, so an instance built by getInstance needs
	// setContext or processUrl before any helper calls mContext.get().
	private WeakReference<Context> mContext;
	// Static, so one player is shared by every client; the completion listener, the stopAudio verb
	// and releaseAudio set it back to null.
	private static MediaPlayer mAudioPlayer = null;
	// Built once and reused by openSkype and startCalling; only the data URI is replaced on each
	// call.
	private static Intent skype_intent = null,
			goToMarket = null, call_intent = null;

	
	// Query verbs matched case-insensitively against the whole query in processFileScheme; the
	// script from getJS appends playVideo and playAudio to media sources.
	private static final String play_video = "playVideo";
	private static final String play_audio = "playAudio";
	private static final String stop_audio = "stopAudio";
	private static final String pause_audio = "pauseAudio";

	// Appended to the user agent as "AppStore/<store name>" so pages can tell which store build is
	// running.
	private static final String APP_STORE_KEY = "AppStore";

	public static final String CLICK_TARGET_QUIZ = "quiz";

	// On completion the player is stopped, reset and dropped, so the next playback starts from a
	// fresh instance; errors are only printed.
	private static MediaPlayer.OnCompletionListener onAudioCompleteListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			try {
				mAudioPlayer.stop();
				mAudioPlayer.reset();
				mAudioPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	// Cleared by getInstance, so a reused singleton does not keep calling back into an earlier
	// host.
	private WebClientListener clientListener = null;

	// Holds the most recently constructed client, which getInstance hands out.
	private static CustomWebClient customClient = null;
	private ProgressDialog pd = null;
	// Created lazily from the first context passed in, then reused by every client.
	private static GPSTracker gpsTracker;
	// Default context key for bookmark and mblurb links; a contextkey query parameter overrides it
	// per link.
	private String instanceID;

	// The user agent is extended before any state is stored, and a failure there is only printed,
	// so construction always finishes. A null context leaves mContext unset.
	public CustomWebClient(Context mContext, boolean convertHtml5ToHref,
			String instanceID, WebClientListener clientListener) {
		// Registers this object as the instance getInstance returns, even if the rest of the setup
		// fails.
		customClient = this;
		try {
			if (clientListener != null) {
				if (clientListener.getWebView() != null) {
					// The current string gets " AppStore/" plus the store name appended; building
					// a second client on the same WebView appends the token again.
					clientListener
							.getWebView()
							.getSettings()
							.setUserAgentString(
									clientListener.getWebView().getSettings()
											.getUserAgentString()
											+ " "
											+ APP_STORE_KEY
											+ "/"
											+ PapyrusBaseLibraryActivity
													.getAppStoreName(mContext));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mContext != null) {
			this.mContext = new WeakReference<Context>(mContext);
		}
		this.clientListener = clientListener;
		this.instanceID = instanceID;
	}

	// Returns this so it can be chained, for example getInstance().setContext(ctx), before
	// navigation helpers run.
	public CustomWebClient setContext(Context mContext) {
		this.mContext = new WeakReference<Context>(mContext);
		return this;
	}

	// Only logs; the super call keeps the WebView's default error handling.
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Utils.Logd("error webview", "error webview : " + description);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
	
	// Older string-based overload, used on API levels below Lollipop. Requests pass through
	// untouched unless encryption and EPUB mode are both enabled.
	@SuppressLint("NewApi")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

		String editedUrl;
		EncryptDecryptUtils edutil;

		if (BookShelfTheme.ENABLE_ENCRYPTION && PapyrusConst.IS_EPUB_BOOK) {
			editedUrl = url;
			edutil = new EncryptDecryptUtils(mContext.get());
			// A plain substring test, so ".html", ".xhtml" and ".shtml" also match, and a matching
			// extension anywhere in the URL, query included, qualifies.
			if (editedUrl != null
					& (editedUrl.contains(".htm") || editedUrl.contains(".xht")
							|| editedUrl.contains(".jht")
							|| editedUrl.contains(".stm")
							|| editedUrl.contains(".shtm")
							|| editedUrl.contains(".jpg")
							|| editedUrl.contains(".png") || editedUrl
								.contains(".jpeg"))) {
				editedUrl = editedUrl.replace("file://", "");
				if (editedUrl.contains("?")) {
					editedUrl = editedUrl.split("\\?")[0];
				}
				if (editedUrl.contains("#")) {
					editedUrl = editedUrl.split("#")[0];
				}
				editedUrl = Uri.decode(editedUrl);
				WebResourceResponse response = edutil
						.concealDecryptData(new File(editedUrl));
				// With no decrypted response, the default loader reads the file as stored.
				if (response != null) {
					return response;
				} else {
					return super.shouldInterceptRequest(view, url);
				}
			}
		}
		 
		return super.shouldInterceptRequest(view, url);
	}

	// Request-based overload used from Lollipop on; the logic is the same as the string overload,
	// with the URL taken from the request.
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public WebResourceResponse shouldInterceptRequest(@NonNull WebView view,
			@NonNull WebResourceRequest request) {

		String editedUrl;
		EncryptDecryptUtils edutil;

		if (BookShelfTheme.ENABLE_ENCRYPTION && PapyrusConst.IS_EPUB_BOOK) {
			editedUrl = request.getUrl().toString();
			edutil = new EncryptDecryptUtils(mContext.get());
			if (editedUrl != null
					& (editedUrl.contains(".htm") || editedUrl.contains(".xht")
							|| editedUrl.contains(".jht")
							|| editedUrl.contains(".stm")
							|| editedUrl.contains(".shtm")
							|| editedUrl.contains(".jpg")
							|| editedUrl.contains(".png") || editedUrl
								.contains(".jpeg"))) {
				editedUrl = editedUrl.replace("file://", "");
				if (editedUrl.contains("?")) {
					editedUrl = editedUrl.split("\\?")[0];
				}
				if (editedUrl.contains("#")) {
					editedUrl = editedUrl.split("#")[0];
				}
				editedUrl = Uri.decode(editedUrl);
				WebResourceResponse response = edutil
						.concealDecryptData(new File(editedUrl));
				if (response != null) {
					return response;
				} else {
					return super.shouldInterceptRequest(view, request);
				}
			}
		}
		return super.shouldInterceptRequest(view, request);
	}

	// Sets IS_INTERNAL_LINK before processing; gotToShelf reads that flag for alltitles links.
	// Returning true stops the WebView from loading the URL itself.
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean flag = true;
		if (clientListener == null || !clientListener.onCustomOverrideUrl(view, url)) {
			PapyrusConst.IS_INTERNAL_LINK = true;
			flag = processUrl(mContext.get(), url, null, instanceID);
		}
		return flag;
	}

	// Public entry point, also called with an image URL. It replaces mContext with the given
	// context so later helpers use it. It returns false only when parsing fails or a file link has
	// no recognised verb, letting the WebView load it.
	public boolean processUrl(final Context mContext, String url,
			final String imageUrl, final String instanceID) {
		this.mContext = new WeakReference<Context>(mContext);
		Utils.Logd("url processUrl", "url processUrl" + url);
		URI mUri = null;
		String scheme = "", host = "";
		try {
			if (url != null
					&& url.toLowerCase().startsWith("www.")) {
				url = "http://" + url;
			}
			
			if (!TextUtils.isEmpty(url)) {
				// A '|' is illegal in java.net.URI, so it is encoded first; URI.getQuery decodes
				// it back, which lets processIsBookmarked split context keys on '|'.
				url = url.replace("|", "%7C");
			}
			
			if (url.length() > 0 && url != null) {
				// URI.create throws IllegalArgumentException on malformed input; the catch turns
				// that into a false result.
				mUri = URI.create(url);
				scheme = mUri.getScheme();
				host = mUri.getHost();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Utils.Logd("scheme ", "scheme " + scheme + ": host :" + host + "::url :"
				+ url);
		// Relative or scheme-less links are reported as consumed, so the WebView does nothing with
		// them.
		if (TextUtils.isEmpty(scheme)) {
			return true;
		}

		// Four custom schemes are accepted: "papertrell" alone, or followed by the hyphen-free
		// current book, shelf or default shelf id. For example, book id "ab-12" gives
		// "papertrellab12".
		if (scheme.equalsIgnoreCase("papertrell")) {
			return processNavigationUrl(mContext, url, host, mUri, imageUrl,
					instanceID);
		} else if (scheme.equalsIgnoreCase("papertrell"
				+ getIdWithoutHyphen(PapyrusConst.CURRENT_BOOK_ID))) {
			return processNavigationUrl(mContext, url, host, mUri, imageUrl,
					instanceID);
		} else if (scheme.equalsIgnoreCase("papertrell"
				+ getIdWithoutHyphen(PapyrusConst.BOOK_SHELF_ID))) {
			return processNavigationUrl(mContext, url, host, mUri, imageUrl,
					instanceID);
		} else if (scheme.equalsIgnoreCase("papertrell"
				+ getIdWithoutHyphen(BookShelfTheme.DEFAULT_BOOKSHELF_ID))) {
			return processNavigationUrl(mContext, url, host, mUri, imageUrl,
					instanceID);
		} else if (scheme.equalsIgnoreCase("http")
				|| scheme.equalsIgnoreCase("https")) {
			// Tested on the whole URL, so a query after ".mp4" sends the link to the browser
			// branch instead of the player.
			if (url.endsWith(".mp4")) {
				startVideoPlayer(url);
			} else if (isYoutubeUrl(url)) {
				// YouTube links go to a system ACTION_VIEW so a matching app or browser opens
				// them; other web links open in the in-app browser activity.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				mContext.startActivity(intent);
			} else {
				startExternalBrowser(url);
			}

		} else if (scheme.equalsIgnoreCase("file")) {
			// The only branch whose false result lets the WebView load the link itself.
			return processFileScheme(mUri);
		} else if (scheme.equalsIgnoreCase("mailto")) {
			processMailTo(url);
		} else if (scheme.equalsIgnoreCase("skype")) {
			openSkype(mUri);
		} else if (scheme.equalsIgnoreCase("tel")) {
			startCalling(mUri);
		} else if (scheme.equalsIgnoreCase("intent")) {
			// The parsed intent is narrowed: it gets the BROWSABLE category, and its explicit
			// component and selector are cleared so only a browsable implicit match can open it. A
			// parse error leaves it null, and nothing starts.
			Intent intent = null;
			try {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			
			if (intent != null && mContext != null) {
				// Started only when a default handler resolves, so an unhandled intent is skipped
				// rather than throwing ActivityNotFoundException.
				ResolveInfo info = mContext.getPackageManager()
						.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (info != null) {
					mContext.startActivity(intent);
				}
			}
		}

		// mailto, skype, tel, web and any unknown scheme all end here as consumed.
		return true;
	}

	// Without an action or instance id, the link is ignored unless its query carries a non-empty
	// type.
	private void processMblurbUrl(String action,
			HashMap<String, Object> mapQuery, String imageUrl,
			String instanceID) {
		if (action == null || instanceID == null) {
			if (mapQuery != null && mapQuery.containsKey("type")) {
				String type = mapQuery.get("type").toString();
				if (TextUtils.isEmpty(type)) {
					return;
				}
			} else {
				return;
			}
		}
		// A contextkey in the link overrides the instanceID passed in, for this call only.
		if (mapQuery != null && mapQuery.containsKey("contextkey")) {
			instanceID = (String) mapQuery.get("contextkey");
		}

		// The context name comes from the listener, or from APP_NAME when there is none, and is
		// replaced by "" when null so the handler never receives null.
		String s = "";
		if (clientListener == null) {
			s =PapyrusConst.APP_NAME;
		} else {
			s =  clientListener.getContextName();
		}

		if (s == null) {
			s = "";
		}
		WebView wv = null;
		if (clientListener != null) {
			wv = clientListener.getWebView();
		}
		MblurbInternalLinkHandler.getInstance().processMblurbInternalLink(
				mContext.get(), wv, action, mapQuery, imageUrl, instanceID, s);

	}

	// A case-sensitive prefix match on the listed host forms with http or https.
	public static boolean isYoutubeUrl(String url) {
		if (url != null) {
			return (url.startsWith("https://www.youtube.com")
					|| url.startsWith("https://m.youtube.com")
					|| url.startsWith("http://www.youtube.com")
					|| url.startsWith("http://m.youtube.com")
					|| url.startsWith("http://www.youtu.be") || url
						.startsWith("https://youtu.be"));
		}
		return false;
	}

	private static void getGPSCoordinates(Context mContext, String jsCallback) {
		String latitude,
		longitude;

		// Created once with the first context seen and then shared through the static field.
		if (gpsTracker == null) {
			gpsTracker = new GPSTracker(mContext);
		}
		latitude = gpsTracker.getLatitude() + "";
		longitude =  gpsTracker.getLongitude() + "";
	}

	// Receives the full link URL as its page name; both the GlobalVariables and globalfiles hosts
	// end up here.
	private void processGlobalVariables(String pageName) {
		WebView wv = null;
		if (clientListener != null) {
			wv = clientListener.getWebView();
		}
		new GlobalVariableProcessor(wv, mContext.get(), pageName).process();
	}

	/**
	 * Process the javascript url for tracking the events.
	 * 
	 * @param url
	 */
	private void processTrackingEvents(String url) {
		new EventTrackingProcessor(mContext.get(), url).process();
	}

	// Acts only when the query has a callback parameter; its value is passed on as the script
	// callback name.
	private void processGpsCoordinates(URI mUri) {
		HashMap<String, Object> mapQuery = getQryMap(mUri.getQuery());
		if (mapQuery != null) {
			if (mapQuery.containsKey("callback")) {
				getGPSCoordinates(mContext.get(), mapQuery.get("callback")
						.toString());
			}
		}
	}

	// With a '?', the query is cut from the raw URI text and stays percent-encoded, so getQryMap
	// decodes each value exactly once and an encoded '&' inside a value does not split it.
	private void processNavigateToComponent(URI mUri, String path) {
		String internalLink = "";
		if (clientListener != null) {
			internalLink = clientListener.getInternalLink();
		}

		String queryString = "";

		// Without a '?' in the text, getQuery returns null and the component gets a bundle whose
		// map is null.
		if (mUri.toString().contains("?")) {
			queryString = getQueryStringFromUri(mUri.toString());
			goToComponent(path, queryString, internalLink);
		} else {
			queryString = mUri.getQuery();
			goToComponent(path, queryString, internalLink);
		}
	}

	// Same query handling as processNavigateToComponent, but skipToComponent also marks the extras
	// with switchtocomponent.
	private void processSkipToComponent(URI mUri, String path) {
		String queryString = "";
		String internalLink = "";
		if (clientListener != null) {
			internalLink = clientListener.getInternalLink();
		}

		if (mUri.toString().contains("?")) {
			queryString = getQueryStringFromUri(mUri.toString());
			skipToComponent(path, queryString, internalLink);
		} else {
			queryString = mUri.getQuery();
			skipToComponent(path, queryString, internalLink);
		}
	}

	private void processNavigateToBook(URI mUri, String url) {
		String[] arrBookDetails = getBookDetails(mUri.getPath());
		goToBook(arrBookDetails[0], arrBookDetails[1], url);
	}

	private void processExecuteInComponent(URI mUri, String path) {
		// Extras come from the raw query, while the contextkey lookup uses the decoded query.
		// Without a contextkey the listener's internal link is used, or "" when there is no
		// listener.
		Bundle extras = getExtras(getQueryStringFromUri(mUri.toString()));
		HashMap<String, Object> mapKeyValPair = getQryMap(mUri.getQuery());

		String contextKey = "";
		if ((mapKeyValPair != null) && (mapKeyValPair.containsKey("contextkey"))) {
			contextKey = (String) mapKeyValPair.get("contextkey");
		} else {
			if (clientListener != null) {
				contextKey = clientListener.getInternalLink();
			}
		}

		extras.putString("contextKey", contextKey);
		
		WebView wv = null;
		if (clientListener != null) {
			wv = clientListener.getWebView();
		}
		
		PapyrusBaseLibraryActivity.executeInComponent(mContext.get(), path,
				extras, wv);

	}

	// The contextKey defaults to instanceID and can be overridden by the query; it is cut to its
	// first two '|' parts. For example, "b1|c2|p3" becomes "b1|c2".
	private void processIsBookmarked(URI mUri, String path) {
		WebView wv = null;
		if (clientListener != null) {
			wv = clientListener.getWebView();
		}
		Bundle extras = getExtras(mUri.getQuery());
		HashMap<String, Object> mapKeyValPair = getQryMap(mUri.getQuery());
		String contextKey = instanceID;
		
		if ((mapKeyValPair != null) && (mapKeyValPair.containsKey("contextkey"))) {
			contextKey = (String) mapKeyValPair.get("contextkey");
		}

		if (contextKey != null) {
			String[] arrSplitValues = contextKey.split("\\|");
			if (arrSplitValues.length > 1) {
				contextKey = arrSplitValues[0] + "|" + arrSplitValues[1];
			}
		}

		extras.putString("contextKey", contextKey);
		
		PapyrusBaseLibraryActivity
		.isBookmarked(mContext.get(), path, extras, wv);
	}

	// Only the "zoom" path is handled; its query map becomes the ImageZoom extras, and other
	// onClick paths are ignored.
	private void processOnClickLink(URI mUri, String path) {
		String queryString = "";
		if (path != null) {
			if (path.equalsIgnoreCase("zoom")) {
				queryString = mUri.getQuery();
				startImageZoom(getExtras(queryString));
			}
		}
	}

	/**
	 * Process the navigation url.
	 */
	public boolean processNavigationUrl(Context mContext, String url,
			String host, URI mUri, final String imageUrl,
			final String instanceID) {
		// startDownload defaults to "false", so every navigation link with a host resets
		// AUTO_START_DOWNLOAD unless it asks for a download. Here path is the first path segment.
		String startDownload = "false";
		String shelfName = "", shelfID = "";
		String path = getPath(mUri.getPath());
		if (host != null) {

			// shelfname is read only when shelfId is present. Boolean.valueOf yields true only for
			// "true" in any case.
			Map<String, String> map = MapUtils.convertToMapUriInString(mUri);
			if (map != null && map.size() > 0) {
				if (map.containsKey("shelfId")) {
					shelfID = map.get("shelfId");
					if (map.containsKey("shelfname")) {
						shelfName = map.get("shelfname");
					}
				}

				if (map.containsKey("startdownload")) {
					startDownload = map.get("startdownload").toString();
				}
			}

			PapyrusConst.AUTO_START_DOWNLOAD = Boolean.valueOf(startDownload);

			// A shelfId naming a shelf other than the current one takes precedence over the host.
			// On non-standalone builds the app switches shelves first and replays the link through
			// REDIRECTURL.
			if (!TextUtils.isEmpty(shelfID)
					&& !TextUtils.equals(shelfID, PapyrusConst.BOOK_SHELF_ID)
					&& mContext != null
					&& !BookShelfTheme.IS_STANDALONE_SHELF) {
				processNavigateToShelfSwitch(mUri, shelfID, shelfName,
						startDownload);
			}
			else if (host.equalsIgnoreCase("navigatetocomponent")) {
				processNavigateToComponent(mUri, path);
				
			}
			
			else if (host.equalsIgnoreCase("switchtocomponent")) {
				processSkipToComponent(mUri, path);
				
			} else if (host.equalsIgnoreCase("navigatetobook")) {
				// navigatetobook and navigatetotitle share one handler.
				processNavigateToBook(mUri, url);
	}

			else if (host.equalsIgnoreCase("navigatetoshelf")) {
				gotToShelf(mUri, "navigatetoshelf");
				
			} else if ((host.equalsIgnoreCase("skiptoshelf"))) {
				gotToShelf(mUri, "skiptoshelf");
				
			} else if (host.equalsIgnoreCase("navigatetotitle")) {
				processNavigateToBook(mUri, url);
			}
			else if (host.equalsIgnoreCase("onClick")) {
				processOnClickLink(mUri, path);
				
			} else if (host.equalsIgnoreCase("executeInComponent")) {
				processExecuteInComponent(mUri, path);
				
			} else
				if (host.equalsIgnoreCase("GlobalVariables")) {
				processGlobalVariables(url);
				
			} else if (host.equalsIgnoreCase("getCurrentGPSCoordinates")) {
				processGpsCoordinates(mUri);
				
			 } else if (host.equalsIgnoreCase("mblurb")) {
				 // The first path segment is the mblurb action, and the decoded query map goes
				 // with it.
				 processMblurbUrl(path, getQryMap(mUri.getQuery()), imageUrl,
				 instanceID);

			} else if (host.equalsIgnoreCase("isBookmarked")) {
				processIsBookmarked(mUri, path);
				
			} else if (host.equalsIgnoreCase("globalfiles")) {
				processGlobalVariables(url);
				
				//tracking event
			} else if (host.equalsIgnoreCase("trackevent")) {
				processTrackingEvents(url);
			}
		}
		// Always reports the link as handled, including unknown hosts and a null host.
		return true;
	}

	private void processNavigateToShelfSwitch(URI mUri, String shelfId,
			String shelfName, String StartDownload) {
		Bundle extra = new Bundle();
		String url = mUri.toString();
		url = url.replace("?" + mUri.getQuery(), "");
		// getQuery is decoded, so the replace misses when the raw query was encoded; cutting at
		// the first '?' still strips it.
		if (url.contains("?")) {
			url = url.split(Pattern.quote("?"))[0];
		}

		// processNavigationUrl always passes at least "false", so the parameter is always added
		// from that caller.
		if (!TextUtils.isEmpty(StartDownload)) {
			if (url.contains("?")) {
				url = url + "&startdownload=" + StartDownload;
			} else {
				url = url + "?startdownload=" + StartDownload;
			}
		}
		extra.putString("SHELF_NAME", shelfName);
		extra.putString("SHELF_ID", shelfId);
		extra.putString("REDIRECTURL", url);
		extra.putString(PapyrusConst.NAVIGATION_TYPE, "navigatetoshelf");
		extra.putBoolean("IS_SHELF_SWITCH", true);
		extra.putBoolean("CLEAR_ABOVE_ACTIVTY", true);
		
		// The target is named by a string, so renaming or moving that activity class breaks this
		// navigation without a compile error.
		PapyrusBaseLibraryActivity.startActivityWithClassName(mContext.get(), "net.dravafen.papertrell.bookshelf.MyShelvesActivity", extra);
	}

	// Path segments start with "" because of the leading slash. For example, "/alltitles/fiction"
	// gives ["", "alltitles", "fiction"], so the page is index 1 and its parameter index 2.
	private void gotToShelf(URI mUri, String navigationType) {
		String[] arrPageDetails = getPagename(mUri);
		String pageName = arrPageDetails.length > 1 ? arrPageDetails[1] : "";
		if (pageName.equalsIgnoreCase("home")) {
			gotoStore(true);
			
		} else if (pageName.equalsIgnoreCase("alltitles")) {
			// Consumes the flag set by shouldOverrideUrlLoading once, turning it into
			// IS_FOR_ALL_TITLES for the all-titles screen.
			if (PapyrusConst.IS_INTERNAL_LINK) {
				PapyrusConst.IS_INTERNAL_LINK = false;
				PapyrusConst.IS_FOR_ALL_TITLES = true;
			}
			String filterTag = "";
			if (arrPageDetails.length > 2) {
				filterTag = arrPageDetails[2];
			}
			gotoAlltitles(filterTag, navigationType);
			
		} else if (pageName.equalsIgnoreCase("library")) {
			gotoLibrary(navigationType);
			
		} else if (pageName.equalsIgnoreCase("titledescription")) {
			// Expects a title id segment after the page name. The id passes through both Utils
			// conversions before it is used as the book id.
			String titleId = arrPageDetails[2];
			titleId = Utils.getBookIDWithISBN(titleId);
			titleId = Utils.getISBNBookId(titleId);
			gotoTitleDescription(titleId, navigationType,"");
			
		} else if (pageName.equalsIgnoreCase("samplemoreoptions")) {
			// The theme toggle chooses the behaviour: "details" opens the current book's
			// description, and any other value shares it.
			if(BookShelfTheme.SAMPLE_MORE_OPTION_TOGGLE.equalsIgnoreCase("details")){
			gotoTitleDescription(PapyrusConst.CURRENT_BOOK_ID, navigationType,"");
			}else{
				startNativeShare();	
			}

		} else if (pageName.equalsIgnoreCase("redeem")) {
			String redeemCode = "";
			if (arrPageDetails.length > 2) {
				redeemCode = arrPageDetails[2];
			}
			gotoRedeem(redeemCode);
			
		} else if (pageName.equalsIgnoreCase("support")) {
			gotoSupport(mUri);
			
		} else if (pageName.equalsIgnoreCase("about")) {
			gotoAbout(mUri);
			
		} else if (pageName.equalsIgnoreCase("subscribe")) {
			gotoSubscription(mUri);
		}
	}

	// Support, subscription and about screens all receive the full link as NAVIGATION_URL, so they
	// can read its query themselves.
	private void gotoSupport(URI mUri) {
		Bundle extras = new Bundle();
		extras.putString("NAVIGATION_URL", mUri.toString());
		PapyrusBaseLibraryActivity.startActivityWithClassName(mContext.get(), "net.dravafen.papertrell.bookshelf.SupportActivity", extras);
	}

	private void gotoSubscription(URI mUri) {
		Bundle extras = new Bundle();
		extras.putString("NAVIGATION_URL", mUri.toString());
	    PapyrusBaseLibraryActivity.startActivityWithClassName(mContext.get(), "net.dravafen.papertrell.bookshelf.SubscriptionActivity", extras);
	}

	private void gotoAbout(URI mUri) {
		Bundle extras = new Bundle();
		extras.putString("NAVIGATION_URL", mUri.toString());
		PapyrusBaseLibraryActivity.startActivityWithClassName(mContext.get(), "net.dravafen.papertrell.sociallayer.AboutActivity", 
				extras);
	}

	// Clears the activities above the store, and VIA_LINK_NAVIGATION records that a link opened
	// it.
	private void gotoStore(boolean frmLink) {
		Bundle extras = new Bundle();
		extras.putString("home", "home");
		extras.putBoolean("CLEAR_ABOVE_ACTIVTY", true);
		extras.putBoolean("VIA_LINK_NAVIGATION", frmLink);
		PapyrusBaseLibraryActivity.startActivityWithClassName(mContext.get(), "net.dravafen.papertrell.bookshelf.BookStoreActivity", extras);
	}

	// The parameter holds the navigation type. Online builds open AllTitlesActivity, and offline
	// builds show the same list through LibraryActivity.
	private void gotoAlltitles(String filterTag, String isSkipToShelf) {
		Bundle extras = new Bundle();
		extras.putString(PapyrusConst.NAVIGATION_TYPE, isSkipToShelf);
		extras.putString("tagKey", filterTag);
		extras.putString("activityType", "alltitles");
		
		if(BookShelfTheme.IS_ONLINE){
		    PapyrusBaseLibraryActivity.startActivityWithClassName(mContext.get(), "net.dravafen.papertrell.bookshelf.AllTitlesActivity", extras);
		    
		} else {
		    PapyrusBaseLibraryActivity.startActivityWithClassName(mContext.get(), "net.dravafen.papertrell.bookshelf.LibraryActivity", extras);
		}
	}

	private void gotoLibrary(String navigationType) {
		Bundle extras = new Bundle();
		extras.putString(PapyrusConst.NAVIGATION_TYPE, navigationType);
		extras.putString("activityType", "library");
		PapyrusBaseLibraryActivity.startActivityWithClassName(mContext.get(), "net.dravafen.papertrell.bookshelf.LibraryActivity", extras);
	}

	// Keeps the activities above it (CLEAR_ABOVE_ACTIVTY false) and checks for a missing context
	// before starting the detail screen.
	public void gotoTitleDescription(String titleId, String navigationType, String Url) {
		Bundle extras = new Bundle();
		extras.putString(PapyrusConst.NAVIGATION_TYPE, navigationType);
		extras.putString("bookToDisplay", titleId);
		extras.putString("titledescription", "titledescription");
		extras.putString("REDIRECTURL", Url);
		extras.putBoolean("CLEAR_ABOVE_ACTIVTY", false);
		if (mContext.get() != null) {
		   PapyrusBaseLibraryActivity.startActivityWithClassName(mContext.get(), "net.dravafen.papertrell.bookshelf.BookDetailActivity", extras);
		}
	}

	public void gotoRedeem(String redeemCode) {
		Bundle extras = new Bundle();
		extras.putString("RedeemCode", redeemCode);
		PapyrusBaseLibraryActivity.startActivityWithClassName(mContext.get(), "net.dravafen.papertrell.bookshelf.RedeemCodeActivity", extras);
	}

	private void gotoSearch(String navigationType) {
	}

	// Returns every path segment as split, so callers check the array length before reading
	// indexes 1 and 2.
	private String[] getPagename(URI mUri) {
		String[] arrValue = mUri.getPath().split("/");
		String pageName = "";
		if (arrValue.length > 1) {
			pageName = arrValue[1];
		}

		String parameter = "";
		if (arrValue.length > 2) {
			parameter = arrValue[2];
		}

		return arrValue;
	}
	
	// Strips every hyphen; a null id is returned as is, and string concatenation then compares the
	// scheme against "papertrellnull".
	private String getIdWithoutHyphen(String Id){
		if(Id != null){
			return Id.replaceAll("[-]", "");
		}
		return Id;
	}

	// The recipient string from MailTo is wrapped in a one-element array for EXTRA_EMAIL. NEW_TASK
	// is set because the context may not be an activity, and launch failures are only printed.
	private final void processMailTo(String url) {
		MailTo mt = MailTo.parse(url);
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
		i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
		i.putExtra(Intent.EXTRA_CC, mt.getCc());
		i.putExtra(Intent.EXTRA_TEXT, mt.getBody());

		try {
			mContext.get().startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Tries the dedicated calling app first. If it cannot start, for example when it is not
	// installed, the store listing opens instead, and a second failure is silently ignored.
	private void openSkype(URI mUri) {
		try {
			if (null == skype_intent) {
				skype_intent = new Intent("android.intent.action.CALL_PRIVILEGED");
				skype_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				skype_intent.setClassName("com.skype.raider",
						"com.skype.raider.Main");
			}
			skype_intent.setData(Uri.parse(mUri.toString()));
			mContext.get().startActivity(skype_intent);
		} catch (Exception e) {
			try {
				if (null == goToMarket) {
					goToMarket = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.skype.raider"));
				}

				mContext.get().startActivity(goToMarket);
			} catch (Exception e1) {
			}
		}
	}

	// The cached intent's data is replaced on every call by the tapped tel: URI before it starts.
	// ACTION_CALL needs the CALL_PHONE permission, and a refusal lands in the catch.
	private void startCalling(URI mUri) {
		try {

			if (null == call_intent) {
				call_intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + "Your Phone_number"));
			}

			call_intent.setData(Uri.parse(mUri.toString()));
			mContext.get().startActivity(call_intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean processFileScheme(URI mUri) {
		String queryString = null;
		queryString = mUri.getQuery();
		if (queryString == null) {
			return false;
		}
		try {
			if (queryString.equalsIgnoreCase(pause_audio)) {
				mAudioPlayer.pause();
				return true;
			}

			if (queryString.equalsIgnoreCase(play_audio)) {
				// Playback is handed to the PAudioPlayer activity with the file path, not to the
				// static player.
				Intent i = new Intent(mContext.get(), PAudioPlayer.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("audioFileName", mUri.getPath());

				mContext.get().startActivity(i);
				return true;
			}

			if (queryString.equalsIgnoreCase(stop_audio)) {
				mAudioPlayer.stop();
				mAudioPlayer.reset();
				mAudioPlayer = null;
				return true;
			}

			if (queryString.equalsIgnoreCase(play_video)) {
				startVideoPlayer(mUri.getPath());
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// The path is wrapped in a nested bundle under "BundleExtra"/"videopath"; it is used both for
	// remote .mp4 URLs and for local file paths.
	private void startVideoPlayer(String mPath) {
		Intent i = new Intent(mContext.get(), VideoDialog.class);
		Bundle bundle = new Bundle();
		bundle.putString("videopath", mPath);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("BundleExtra", bundle);

		mContext.get().startActivity(i);
	}
	

	@SuppressLint("NewApi")
	private void startNativeShare(){
		// Shares the current book. A cover cached in the base folder is shared at once; otherwise
		// the cover is downloaded to APP_BASE_PATH first, and DownloadFileFromURL shares it when
		// done.
		String titleId = PapyrusConst.CURRENT_BOOK_ID;
		Title title = getTitleObject(titleId);
		String shareTitle = "";
		String bookImg = "";
		String bookImgCheckSum = "";
		
		if(title != null){
			shareTitle = title.getTitleName();
			bookImg = title.getTitleImgUrl();
			bookImgCheckSum = title.getTitleImgCheckSum();
		} 
		
		if (GlideUtils.isImageCachedInBaseFolder(titleId, bookImgCheckSum)) {
			bookImg = "file://"
					+ GlideUtils.getCachedUrlIfExistsFromBase(titleId,
							bookImgCheckSum);
			sendShare(shareTitle, bookImg);
		} else {
			try {
				// The id is URL-encoded so it stays one file name. For example, "a/b" with
				// checksum "c1" becomes "a%2Fbc1.png".
				String filePath = PapyrusConst.APP_BASE_PATH + File.separator
						+ URLEncoder.encode(titleId, "UTF-8") + bookImgCheckSum
						+ ".png";
				// When Utils allows it, the task runs on the thread pool instead of AsyncTask's
				// serial default.
				if (Utils.doExecuteOnExecutor()) {
					new DownloadFileFromURL(filePath, shareTitle)
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, bookImg);
				} else {
					new DownloadFileFromURL(filePath, shareTitle).execute(bookImg);

				}
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Background Async Task to download file
	 * */
	public class DownloadFileFromURL extends AsyncTask<String, String, String> {
		/**
		 * Built in the constructor from the outer client's current context, so the dialog belongs
		 * to the screen that started the share.
		 */
		ProgressDialog progressBar;
		String filePath = "";
		String titleName = "";

		public DownloadFileFromURL(String path, String shareTitle) {
			filePath = path;
			titleName = shareTitle;
			progressBar = new ProgressDialog(mContext.get());
		}
		
		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// A non-cancelable spinner keeps the screen blocked until onPostExecute dismisses it.
			super.onPreExecute();
			progressBar.setCancelable(false);
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressBar.setMessage("Please wait!");
			progressBar.show();
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			// Copies the URL's bytes into filePath in 1 KB chunks, overwriting any older file;
			// errors are logged, and every path returns null.
			int count;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				conection.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				// Output stream
				OutputStream output = new FileOutputStream(filePath,false);

				byte data[] = new byte[1024];

				// read returns -1 at end of stream; each pass writes exactly the count just read.
				while ((count = input.read(data)) != -1) {
					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				Utils.Loge("Error: ", e.getMessage());
				return null;
			}

			return null;
		}


		/**
		 * After completing background task
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after the file was downloaded
			progressBar.dismiss();
			// Runs on the UI thread after the background copy returns, and shares the downloaded
			// cover as a file URI.
			sendShare(titleName,"file:///" + filePath);
		}

	}
	
	// The share text comes from the theme template, with {{bookid}} replaced by the book id
	// stripped of ISBN and country code; with no template it is the title name. For example, "Read
	// {{bookid}}" and id "B1" give "Read B1".
	private void sendShare(String shareTitle, String filePath) {
		Intent shareIntent;
		String title = "";
		String titleId = PapyrusConst.CURRENT_BOOK_ID;
		String bookId = Utils
				.removeISBN_COUNTRYCODE(titleId);
		
		if(!BookShelfTheme.EBOOK_SHARE_TEXT.equalsIgnoreCase("")){
			title =BookShelfTheme.EBOOK_SHARE_TEXT.replace("{{bookid}}", bookId);
		} else {
			title = shareTitle;
		}
		
		shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TITLE, title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		
		// With a file path the cover goes as an image stream with read permission; otherwise only
		// text is shared.
		if(filePath != null && !filePath.equalsIgnoreCase("")){
			Uri pictureUri = Uri.parse(filePath);
			shareIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.setType("image/*");
		} else {
			shareIntent.setType("text/plain");
		}
		
		// A chooser makes the user pick a target app each time instead of reusing a default.
		mContext.get().startActivity(Intent.createChooser(shareIntent, "Share to.."));
	}
	
	// Holds a book's decoded name, cover URL and checksum for sharing; the "" defaults apply only
	// until the constructor stores its arguments.
	private static class Title{
		private String titleName = "", titleImgUrl = "", titleImgCheckSum = "";
		
		public Title(String name, String url, String imgCheckSum){
			this.titleName = name;
			this.titleImgUrl = url;
			this.titleImgCheckSum = imgCheckSum;
		}

		public String getTitleImgCheckSum() {
			return titleImgCheckSum;
		}

		public void setTitleImgCheckSum(String titleImgCheckSum) {
			this.titleImgCheckSum = titleImgCheckSum;
		}

		public String getTitleName() {
			return titleName;
		}

		public void setTitleName(String titleName) {
			this.titleName = titleName;
		}

		public String getTitleImgUrl() {
			return titleImgUrl;
		}

		public void setTitleImgUrl(String titleImgUrl) {
			this.titleImgUrl = titleImgUrl;
		}
		
	}
	
	// Returns null when the library database has no row for the id. The name is URL-decoded; if
	// decoding throws, the URL and checksum keep "" because they are read after it.
	private Title getTitleObject(String bookId){
		Books book = LibraryDB.getLibraryDB(mContext.get()).getBooksDao().getBookById(bookId);
		Title title = null;
		if(book != null) {
	   	   	String bookName = book.getBookName();
	    	 String bookUrl = "", checkSum = "";
	    	 try {
		    	bookName = URLDecoder.decode(bookName, "UTF-8");
		    	 bookUrl = book.getImgUrl();
		    	checkSum = book.getBookImageCheckSum();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	title = new Title(bookName, bookUrl, checkSum);

	    }
		return title;
		
	}
	  

	// Returns the trimmed first segment, for example "/Chapter1/x" becomes "Chapter1"; it returns
	// "" for null or a path with no segment.
	private static String getPath(String pathData) {
		String pageName = "";
		if (pathData == null) {
			return "";
		}
		String[] arrValues = pathData.split("/");

		if (arrValues.length > 1) {
			pageName = arrValues[1].trim();
		}
		return pageName;
	}

	// Returns the raw text after the first '?', up to any second '?', or null when there is none.
	// A fragment is kept, so "x?a=1#f" gives "a=1#f".
	private String getQueryStringFromUri(String uriPath) {
		String[] arrstAttributes = uriPath.split("\\?");
		return arrstAttributes.length > 1 ? arrstAttributes[1] : null;
	}

	// For example, "/b1/ch2.html" gives ["b1", "ch2.html"]; missing segments become "".
	private static String[] getBookDetails(String pathData) {
		String[] arrValues = pathData.split("/");
		String bookId = "";
		String filePath = "";
		if (arrValues.length >= 2) {
			bookId = arrValues[1];
		}
		if (arrValues.length >= 3) {
			filePath = arrValues[2];
		}
		return new String[] { bookId, filePath };
	}






	// The internal link is added only when both the query and the link are present; otherwise the
	// plain query map is sent.
	private void goToComponent(String selectedNavItem, String qryString, String internalLink) {
		Bundle componentDetails = new Bundle();
		if ((qryString == null) || (TextUtils.isEmpty(internalLink))) {
			componentDetails = getExtras(qryString);
		} else {
			componentDetails = getExtrasWithInternalLink(qryString,
					internalLink);
		}
		NavigateToComponent.getInstance().navigateToComponent(mContext.get(),
				selectedNavItem, true, componentDetails);
	}

	private void skipToComponent(String selectedNavItem, String qryString, String internalLink) {
		Bundle componentDetails = new Bundle();
		// Matches getExtras or getExtrasWithInternalLink to the case; the result is then tagged so
		// the navigator can tell a switch from a navigation.
		if ((qryString == null) || (internalLink.equalsIgnoreCase(""))
				|| (internalLink == null)) {
			componentDetails = getExtras(qryString);
		} else {
			componentDetails = getExtrasWithInternalLink(qryString,
					internalLink);
		}

		if (componentDetails == null) {
			HashMap<String, Object> mapKeyValPair = new HashMap<String, Object>();
			mapKeyValPair.put("switchtocomponent", true);
			componentDetails.putSerializable("hashMapExtra", mapKeyValPair);
		} else if (componentDetails.containsKey("hashMapExtra") == true) {
			HashMap<String, Object> mapKeyValPair = (HashMap<String, Object>) componentDetails
					.get("hashMapExtra");
			if (mapKeyValPair == null) {
				mapKeyValPair = new HashMap<String, Object>();
			}
			mapKeyValPair.put("switchtocomponent", true);
			// Re-stores the map so a newly created one replaces the null entry under the same key.
			componentDetails.remove("hashMapExtra");
			componentDetails.putSerializable("hashMapExtra", mapKeyValPair);
		} else {
			HashMap<String, Object> mapKeyValPair = new HashMap<String, Object>();
			mapKeyValPair.put("switchtocomponent", true);
			componentDetails.putSerializable("hashMapExtra", mapKeyValPair);
		}

		NavigateToComponent.getInstance().navigateToComponent(mContext.get(),
				selectedNavItem, true, componentDetails);
	}

	// Puts internalLink into the same decoded query map before wrapping it in the bundle.
	private static Bundle getExtrasWithInternalLink(String qryString,
			String internalLink) {
		HashMap<String, Object> mapKeyValPair = getQryMap(qryString);
		Bundle extras = new Bundle();
		mapKeyValPair.put("internalLink", internalLink);
		extras.putSerializable("hashMapExtra", mapKeyValPair);

		return extras;
	}

	// Wraps the decoded query map under hashMapExtra; an empty or null query stores a null map.
	private static Bundle getExtras(String qryString) {
		HashMap<String, Object> mapKeyValPair = getQryMap(qryString);
		Bundle extras = new Bundle();
		extras.putSerializable("hashMapExtra", mapKeyValPair);
		return extras;
	}

	// NavigateToBook receives the id and the full link; the file segment is not passed.
	private void goToBook(String bookId, String filePath, String url) {
		NavigateToBook nTo = new NavigateToBook(mContext.get(), bookId, url);
		nTo.goToBook();
	}


	private void startExternalBrowser(String url) {
		Bundle extras = new Bundle();
		extras.putString("browserUrl", url);
		PapyrusBaseLibraryActivity.startActivityWithClassName(mContext.get(), "net.dravafen.papertrell.components.commoncomponents.webbrowser.ExternalBrowser", extras);
	}

	private void startImageZoom(Bundle extra) {
		PapyrusBaseLibraryActivity.startActivityWithClassName(mContext.get(), "net.dravafen.papertrell.components.commoncomponents.webbrowser.ImageZoom", extra);
	}

	// Injects the media-tap script on every finished load, then notifies the host.
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Utils.callJavascript(view, getJS());
		if (clientListener != null) {
			clientListener.onCustomPageFinished(view, url);
		}
	}

	// Splits the query on '&' and each pair at its first '='; pairs without '=' are dropped. Keys
	// and values are trimmed, and later duplicates overwrite earlier ones. For example,
	// "a=1&b=x%20y&c" gives {a=1, b=x y}.
	private static HashMap<String, Object> getQryMap(String qryString) {
		HashMap<String, Object> mapKeyValue = null;
		String name = "", value = "";
		if (qryString != null && qryString.length() >= 1) {
			mapKeyValue = new HashMap<String, Object>();
			String[] params = qryString.split("&");
			for (String param : params) {
				boolean alreadyDecoded = false;
				int equalIndex = param.indexOf("=");
				if (equalIndex != -1) {
					name = param.substring(0, equalIndex);
					value = "";

					try {
						value = URLDecoder.decode(param.substring(equalIndex
								+ 1), "utf-8");
					} catch (Exception e) {
						alreadyDecoded = true;
						e.printStackTrace();
					}
					if (alreadyDecoded) {
						value = param.substring(equalIndex + 1);
					}
					mapKeyValue.put(name.trim(), value.trim());
				}
			}
		}
		return mapKeyValue;
	}

	private final String getJS() {
		String js;
		js = "javascript:function convertTag(tagToConvert," + "queryString)"
				+ "{" + "var arrTags=document."
				+ "getElementsByTagName(tagToConvert);"
				+ "for(var i=0;i<arrTags.length;i++){"
				+ "var currTag = arrTags[i];" + "currTag.onclick=function ()"
				+ "{var src = this.getAttribute('src');"
				+ "if (src == null) {src = this.getElementsByTagName"
				+ "('source')[0].getAttribute('src');"
				+ "}var targetUrl=src;"
				+ "if(!(src.indexOf('http') === 0)){"
				+ "targetUrl+='?'+queryString+'';}"
				+ "this.setAttribute('src',src);" + "window.location=targetUrl;"
				+ "return false;};}}"
				+ "convertTag('video','playVideo');"
				+ "convertTag('audio','playAudio');";
		return js;
	}

	// Frees the shared player's resources and clears the field, so later verbs never touch a
	// released player.
	public static void releaseAudio() {
		try {
			if (mAudioPlayer != null) {
				mAudioPlayer.release();
			}
			mAudioPlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Returns the last constructed client, or builds one without a context or listener. A reused
	// client has its listener removed, so call setContext before navigating.
	public static CustomWebClient getInstance() {
		if (customClient == null) {
			customClient = new CustomWebClient(null, false, null, null);
		} else {
			customClient.clientListener = null;
		}
		return customClient;
	}
}
