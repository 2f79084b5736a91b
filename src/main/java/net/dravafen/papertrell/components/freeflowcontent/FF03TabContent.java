/*
 * Shows one tab of free-flow content in a WebView and answers the listener calls for it. onCreate
 * reads intent extras, binds the layout views, and registers the WebView in a static map under its
 * page index. It then lowercases the first letter of the page url, resolves an HTML path from the
 * page details, enables JavaScript and loads the file. loadContent hands this activity, as
 * FreeFlowListener, to a new FreeFlowClients; the listener methods open external links, scroll
 * once to a selector and build internal links. The parent activity must be a
 * PapyrusBaseLibraryActivity, because onCreate casts getParent() to it.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

public class FF03TabContent extends Activity implements
		FreeFlowClients.FreeFlowListener {

	WebView wvTabContent;

	
	FrameLayout flSettings;
	private ProgressBar progressBar;
	WebSettings ws;
	String htmlPath;

	private String contentFile;
	private String componentInstanceID;
	private String instanceID;

	boolean showBar = true;

	private int pageIndex;

	private HashMap<String, String> mapPageDetails = new HashMap<String, String>();

	private PapyrusBaseLibraryActivity baseLibrary;

	/**
	 * Shared by all tab instances and keyed by page index, so a later tab with the same index
	 * replaces the earlier entry. A missing pageIndex extra files the WebView under -1.
	 */
	public static HashMap<Integer, WebView> mapWebviews = new HashMap<Integer, WebView>();

	private HashMap<String, Object> mapExtras = null;
	private String contextName;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ff03tabcontent);
		this.baseLibrary = (PapyrusBaseLibraryActivity) this.getParent();

		contentFile = getIntent().getStringExtra("contentFile");
		componentInstanceID = getIntent().getStringExtra("componentInstanceID");
		instanceID = getIntent().getStringExtra("instanceID");
		Utils.Logv("GloballastRead","GloballastRead_componentInstanceID"+componentInstanceID);

		// init must run first because it assigns wvTabContent. setExtraParams must run before
		// pageIndex and mapPageDetails are read below.
		init();
		setExtraParams();

		mapWebviews.put(pageIndex, wvTabContent);

		String urlToLoad = mapPageDetails.get("url");

		if (urlToLoad != null) {
			// For example, "Chapter1.html" becomes "chapter1.html"; the map is updated so the path
			// lookup and getInternalLink see the lowercased url.
			urlToLoad = urlToLoad.substring(0, 1).toLowerCase()
					+ urlToLoad.substring(1);
			mapPageDetails.put("url", urlToLoad);
		}

		htmlPath = FileUtils.getFFHtmlFilePath(this, mapPageDetails);

		setWebSettings();

		loadContent();
	}

	private void init() {

		wvTabContent = (WebView) findViewById(R.id.wvTabContent);
		flSettings = (FrameLayout) findViewById(R.id.flSettings);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		wvTabContent.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	private void setExtraParams() {
		Bundle mBundle = getIntent().getBundleExtra("BundleExtra");

		mapPageDetails = (HashMap<String, String>) getIntent()
				.getSerializableExtra("content");
		pageIndex = getIntent().getIntExtra("pageIndex", -1);

		if (mBundle != null) {
			mapExtras = (HashMap<String, Object>) mBundle
					.getSerializable("hashMapExtra");

			try {
				// Without a "type" key the name comes from "name", otherwise from "TabName". A
				// failed cast is only printed and leaves contextName null.
				if (mapExtras.get("type") == null) {
					contextName = (String) mapExtras.get("name");
				} else {
					contextName = (String) mapExtras.get("TabName");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns null when no tab has registered under this index.
	 */
	public static WebView getWebview(int index) {
		WebView webview;

		webview = mapWebviews.get(index);
		return webview;
	}

	private void loadContent() {
		// The file is loaded only for a non-empty path, but the FreeFlowClients is created either
		// way.
		if (htmlPath != null && !htmlPath.equals(""))
			FFUtils.loadFileInWebView(wvTabContent, htmlPath, mapExtras);
		
		new FreeFlowClients(wvTabContent, progressBar, true, true, this,
				FF03.mContext, getWindow(),instanceID);

	}

	public WebView getWebView() {

		return wvTabContent;
	}

	private String getHtmlData(String filepath) {
		String text = null;
		Utils.Logd("htmlPath", "htmlPath " + filepath);
		try {
			InputStream is = new FileInputStream(filepath);
			// Reads the whole file in one call sized by available() and decodes it with the
			// platform default charset. Any exception yields null.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			text = new String(buffer);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return text;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebSettings() {

		Utils.fixJellyBeanWebviewIssues(wvTabContent);

		ws = wvTabContent.getSettings();
		// JavaScript is turned on only after the Jelly Bean helper has adjusted the view.
		ws.setJavaScriptEnabled(true);

	}

	protected void onDestroy() {

		super.onDestroy();
		// Loads an empty url so the page stops showing its content once the activity is torn down.
		wvTabContent.loadUrl("");

		System.gc();
	}

	public FF03TabContent() {
		Utils.Logd("create tab", "create tab");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back releases audio, blanks the page and finishes this tab. Returning true keeps the
			// key from reaching the default handling.
			CustomWebClient.releaseAudio();
			if (wvTabContent != null)
				wvTabContent.loadUrl("");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onOverrideUrl(String url) {

		Bundle extras = new Bundle();
		// The parent base library starts the browser activity by class name and passes the url
		// under "browserUrl".
		extras.putString("browserUrl", url);
		PapyrusBaseLibraryActivity.startActivityWithClassName(baseLibrary,
				"net.dravafen.papertrell.components.commoncomponents.webbrowser.ExternalBrowser", extras);
	}

	@Override
	public void onPageFinishLoading(WebView view, String url) {

		// The static FF03.pageScrolled flag limits the scroll to a single time, and only on the
		// tab whose index equals FF03.firstPageIndex. Without a "selector" extra the flag stays
		// false.
		if (FF03.pageScrolled == false && mapExtras != null && pageIndex == FF03.firstPageIndex) {
			if (mapExtras.containsKey("selector")) {
				FFUtils.scrollInWebView(view, mapExtras.get("selector")
						.toString());
				FF03.pageScrolled = true;
			}

		}
	}

	@Override
	public String getContextName() {
		return contextName;
	}

	@Override
	public String getInternalLink(FreeFlowClients.FreeFlowListener freeFlowListener) {

		boolean isStructuredContent=false;
		if (mapExtras!=null)
		{
			if (mapExtras.containsKey("IsStructured"))
			{
				// The value is parsed from its string form, so "TRUE" gives true and any other
				// text gives false.
				isStructuredContent = Boolean.parseBoolean(mapExtras.get("IsStructured").toString());
			}
		}

		// Structured content builds the link from contentFile, other content from the page url
		// lowercased in onCreate.
		return ((isStructuredContent)?
				FFUtils.getInternalLink(isStructuredContent, componentInstanceID, mapPageDetails.get("ObjInstanceId")
						.toString(), contentFile)
				:FFUtils.getInternalLink(isStructuredContent, componentInstanceID, mapPageDetails.get("ObjInstanceId")
		.toString(), mapPageDetails.get("url")));
	}

}
