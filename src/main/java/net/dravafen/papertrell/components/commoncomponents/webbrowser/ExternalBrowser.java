/*
 * Shows one web page inside the app under a themed header bar, with a progress bar that follows
 * the page load. onCreate runs a fixed sequence: init finds the views and attaches the web and
 * chrome clients, setBrowserUrl reads the address, setLayoutParams and configUI size and style the
 * header, setWebSettings configures the WebView, and then the page loads. Link clicks go through
 * the CustomWebClient listener, which loads http(s) links other than YouTube links in the same
 * WebView. The chrome client hides the progress bar once loading reaches 100.
 */
package net.dravafen.papertrell.components.commoncomponents.webbrowser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

public class ExternalBrowser extends Activity {
	private Context mContext;
	private WebView webView;
	private ProgressBar progressBar;
	private String browseUrl;
	private ImageView ivHeader;
	private TextView tvHeader;
	private String instanceId;
	/**
	 * Static, so one Bundle is created lazily in configUI and then shared by every instance as the
	 * GlideLib extra.
	 */
	private static Bundle imageExtra = null;

	private final int Btn_back = 0;
	private final int Btn_forward = 1;
	private final int Btn_go = 2;
	private final int Btn_close = 3;

	private final int Btn_reload = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// init must run before setLayoutParams and configUI, because both use ivHeader and
		// tvHeader, which init assigns.
		DisplayUtils.setScreenConfiguration(this);
		Utils.setHardWareFlags(getWindow());
		Bundle extras = new Bundle();
		extras = getIntent().getExtras();
		mContext = this;
		init();
		setBrowserUrl();
		setLayoutParams();
		configUI();
		setWebSettings();
		Utils.Logd("logbrowser " + browseUrl, "logbrowser url");
		// browseUrl is never null here because setBrowserUrl turns null into ""; an empty address
		// loads nothing and leaves the progress bar as the layout set it.
		if (!browseUrl.equals("")) {
			progressBar.setVisibility(View.VISIBLE);
			webView.loadUrl(browseUrl);
		}
	}

	private void init() {
		instanceId = getIntent().getStringExtra("instnaceId");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webviewcompontent);
		FrameLayout flTopBar = (FrameLayout) findViewById(R.id.flTopBar);
		// The top bar height comes from LayoutHeights rather than the layout XML; setLayoutParams
		// gives the header image the same height.
		flTopBar.getLayoutParams().height = new LayoutHeights().getTopBarHeight();

		ivHeader = (ImageView) findViewById(R.id.img_header_bg);
		tvHeader = (TextView) findViewById(R.id.txtHeader);

		// The second argument is the negation of Utils.canEnableHardwareFlag(), so it is true only
		// when that check fails.
		webView.setWebViewClient(new CustomWebClient(mContext, Utils.canEnableHardwareFlag() ? false : true, null, new CustomWebClient.WebClientListener() {

			@Override
			public void onCustomPageFinished(WebView view, String url) {
			}

			@Override
			public boolean onCustomOverrideUrl(WebView view, String url) {
				if ((!url.startsWith("http") && !url.startsWith("https")) || CustomWebClient.isYoutubeUrl(url)) {
					return false;
				} else {
					openURL(url);
					return true;
				}

			}

			@Override
			public WebView getWebView() {
				return webView;
			}

			@Override
			public String getInternalLink() {
				return null;
			}

			@Override
			public String getContextName() {
				return null;
			}
		}));

		// chromeClient is a field initializer, so it already exists when init runs during
		// onCreate.
		webView.setWebChromeClient(chromeClient);
	}

	/**
	 * Reads "browserUrl" from the nested "BundleExtra" bundle; a missing bundle or key both end as
	 * "".
	 */
	private void setBrowserUrl() {
		Bundle mBundle = getIntent().getBundleExtra("BundleExtra");
		if (mBundle != null)
			browseUrl = mBundle.getString("browserUrl");
		browseUrl = (browseUrl == null) ? "" : browseUrl;
	}

	private void configUI() {
		ImageView ivHeaderInnerView = (ImageView) findViewById(R.id.ivHeaderInnerView);
		if (imageExtra == null) {
			imageExtra = new Bundle();
		}

		// Styles the header only when curr_app_type matches the book shelf or stand-alone type;
		// any other value leaves the layout's header unchanged.
		if (getResources().getString(R.string.curr_app_type).equals(getResources().getString(R.string.app_type_book_shelf))) {
			BookShelfTheme.SetHeader(ivHeader, ivHeaderInnerView);
		} else if (getResources().getString(R.string.curr_app_type).equals(getResources().getString(R.string.app_type_stand_alone))) {
			// A header path starting with '#' is used as a colour, so "#FF0000" gives a red
			// background; any other value is treated as an image path under the SD card and loaded
			// through Glide.
			if (HomeComponentProperties.getInstance().getHeaderImagePath().startsWith("#"))
				ivHeader.setBackgroundColor(Color.parseColor(HomeComponentProperties.getInstance().getHeaderImagePath()));
			else {
				String sdcard = FileUtils.getSDCardPathOf(HomeComponentProperties.getInstance().getHeaderImagePath());
				File file = new File(sdcard);
				GlideLib glideLib = new GlideLib(mContext, file, 0, imageExtra);
				// All three callbacks are empty, so a failed load leaves the header without this
				// image and reports nothing.
				glideLib.loadImageInto(ivHeader, new GlideListener() {

					@Override
					public void onLoadingStarted() {
					}

					@Override
					public void onLoadingFailed(GlideException failedReason, Object source, Target target, boolean isFirstResource, ImageView iView) {
					}

					@Override
					public void onLoadingComplete(Bitmap resource, int width, int height) {
					}
				});
			}

			// Title text and visibility are applied only in the stand-alone branch.
			tvHeader.setText(HomeComponentProperties.getInstance().getHeaderTitle());
			tvHeader.setVisibility(HomeComponentProperties.getInstance().getHeadertextVisibility());
		}
	}

	private void setLayoutParams() {
		FrameLayout.LayoutParams headerImageParam = (FrameLayout.LayoutParams) ivHeader.getLayoutParams();
		headerImageParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		ivHeader.setLayoutParams(headerImageParam);

	}

	@SuppressWarnings("deprecation")
	private void setWebSettings() {
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		ws.setDomStorageEnabled(true);
		ws.setAppCacheEnabled(true);
		ws.setDatabaseEnabled(true);
		ws.setGeolocationEnabled(true);

	}

	/**
	 * newProgress runs from 0 to 100; the bar follows each update and is hidden once it reaches
	 * 100.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			progressBar.setProgress(newProgress);
			if (newProgress >= 100) {
				progressBar.setVisibility(View.GONE);
			}
		}
	};

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Loads the address into the same WebView, so it becomes part of that view's back/forward
	 * history.
	 */
	private void openURL(String url) {
		webView.loadUrl(url);
	}

	private View.OnClickListener onNavButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int Btnid = v.getId();

			switch (Btnid) {
				case Btn_back:
					webView.goBack();
					break;
				case Btn_forward:
					webView.goForward();
					break;
				case Btn_go:
					openURL(browseUrl);
					break;
				case Btn_close:
					finish();
					break;
				case Btn_reload:
					webView.reload();
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
