/*
 * Shows an HTML fragment from the launching intent in a zoomable SwipeWebView, with an optional
 * caption bar that a single tap slides out and back in. init reads a serialized map from the
 * "BundleExtra" bundle, sets up the caption, and configures the WebView and its client;
 * loadContent then renders the map's zoom content. showCaption is fixed during init, while
 * isCaptionVisible changes with each tap. hideBar and showBar build their slide animations on
 * first use and reuse them afterwards.
 */
package net.dravafen.papertrell.components.commoncomponents.webbrowser;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.SwipeWebView;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.Utils;

public class ImageZoom extends Activity{

	/**
	 * Map key for the HTML string that loadContent renders.
	 */
	private static final String ZOOM_CONTENT_KEY = "zoomContent";
	private Context mContext ;
	private SwipeWebView  wvView ;
	private PTextView tvCaption ;
	private HashMap<String, Object> mapExtras = null;
	private boolean showCaption = false;
	/**
	 * Starts true because a non-empty caption is visible when the screen opens.
	 */
	private boolean isCaptionVisible = true;
	private TranslateAnimation taShowBar = null;
	private TranslateAnimation taHideBar = null;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom);
		DisplayUtils.setScreenConfiguration(this);
		Utils.setHardWareFlags(getWindow());

		mContext = this;

		init();
		loadContent();

	}

	private void init() {
		Bundle mBundle = getIntent().getBundleExtra("BundleExtra");
		if(mBundle!=null)
			mapExtras = (HashMap<String, Object>) mBundle.getSerializable("hashMapExtra");
		wvView			= (SwipeWebView) findViewById(R.id.wv);
		wvView.setListener(wvScrollListener);
		this.tvCaption = (PTextView) findViewById(R.id.tvCaption);
		tvCaption.setTypeFace(5);
		String caption = "";
		if(mapExtras != null && mapExtras.containsKey("Caption") && !mapExtras.get("Caption").toString().equals(""))
		{
			caption = mapExtras.get("Caption").toString();

		}

		// An empty caption hides the text view and sets showCaption false, so taps then never
		// toggle it.
		if(caption.equals(""))
		{
			tvCaption.setVisibility(View.GONE);
			showCaption = false;
		}
		else
		{
			tvCaption.setText(caption);
			showCaption = true;
		}

		setWebSettings();

		wvView.setWebViewClient(new CustomWebClient(mContext, Utils.canEnableHardwareFlag() ? false : true, null, new CustomWebClient.WebClientListener() {

			@Override
			public void onCustomPageFinished(WebView view, String url) {
			}

			@Override
			public boolean onCustomOverrideUrl(WebView view, String url) {
				// http and https links load in the same view and report that they were handled;
				// any other scheme returns false to CustomWebClient.
				if(url.startsWith("http") || url.startsWith("https")){
					openURL(url);
					return true;
				} else {
					return false;
				}
			}

			@Override
			public WebView getWebView() {
				return wvView;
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
	}

	private SwipeWebView.WebViewScrollListener wvScrollListener = new SwipeWebView.WebViewScrollListener() {
		@Override
		public void onScrollup() {
		}

		@Override
		public void onSingleTap() {

			if(showCaption)
			{
				// Toggles first and then animates to the new state; from the initial true, the
				// first tap gives false and calls hideBar.
				isCaptionVisible = !isCaptionVisible;
				if(isCaptionVisible)
					showBar();
				else
					hideBar();
			}
		}

	};

	/**
	 * Attached only to the hide animation: when it starts, the caption is made invisible and
	 * disabled.
	 */
	private class AnimListener implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			tvCaption.setVisibility(View.INVISIBLE);
			tvCaption.setEnabled(false);
		}

	}

	private void hideBar() {
		Utils.Logd("barHide", "barHide");
		isCaptionVisible = false;
		if(taHideBar == null)
		{
			// Created on first hide and then reused; setFillAfter keeps the caption at the
			// animation's end position after it finishes.
			taHideBar = GetAnimation.getTranslateAnim(0, 0, 0, 1.0f, 300, Animation.RELATIVE_TO_SELF);
			taHideBar.setFillAfter(true);
		}
		// A new listener replaces the previous one on every hide; the show animation never gets
		// one.
		taHideBar.setAnimationListener(new AnimListener());
		tvCaption.setAnimation(taHideBar);
		tvCaption.startAnimation(taHideBar);
		tvCaption.setEnabled(false);
		tvCaption.setClickable(false);
	}

	private void showBar() {
		Utils.Logd("barShow", "barShow");
		isCaptionVisible = true;
		// Made visible before animating, which reverses the INVISIBLE that AnimListener set during
		// the last hide.
		tvCaption.setVisibility(View.VISIBLE);
		if(taShowBar == null)
		{
			// Built like the hide animation but with the 0 and 1.0f values swapped, so it plays
			// the hide movement in reverse.
			taShowBar = GetAnimation.getTranslateAnim(0, 0, 1.0f, 0, 300, Animation.RELATIVE_TO_SELF);
			taShowBar.setFillAfter(true);
		}
		tvCaption.setAnimation(taShowBar);
		tvCaption.startAnimation(taShowBar);
		tvCaption.setEnabled(true);
		tvCaption.setClickable(true);
	}

	@SuppressWarnings("deprecation")
	private void setWebSettings() {
		WebSettings ws				= wvView.getSettings();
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

	private void openURL(String url){
		wvView.loadUrl(url);
	}

	private void loadContent() {
		if(mapExtras != null && mapExtras.containsKey(ZOOM_CONTENT_KEY))
		{
			Utils.Logd("imageZoomLoadUrl", "imageZoomLoadUrl : " + mapExtras.get(ZOOM_CONTENT_KEY));
			// Uses an empty base URL and history URL; a value under the key that is not a String
			// throws ClassCastException.
			wvView.loadDataWithBaseURL("", (String)mapExtras.get(ZOOM_CONTENT_KEY), "text/html", "utf-8", "");
		}
	}


}
