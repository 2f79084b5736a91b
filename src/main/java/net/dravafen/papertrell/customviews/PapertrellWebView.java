/*
 * WebView that prefers cached content, plugs in a CustomWebClient whose listener answers every
 * callback with false or null and does nothing when a page finishes, and keeps touch gestures from
 * being taken by parent views.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.CustomWebClient;

public class PapertrellWebView extends WebView {
	float initialX = 0.0f;
	float initialY = 0.0f;
	Context mContext;

	public PapertrellWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public PapertrellWebView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public PapertrellWebView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		mContext = context;
		init();
	}

	private void init() {

		// Cached copies are used whenever present, even if expired; the network is used only when
		// nothing is cached.
		this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		this.setWebViewClient(new CustomWebClient(mContext,
				PapyrusConst.DEVICE_API_LEVEL < 11, null,
				new CustomWebClient.WebClientListener() {
					@Override
					public boolean onCustomOverrideUrl(WebView webView,
							String url) {

						return false;
					}

					@Override
					public WebView getWebView() {

						return null;
					}

					@Override
					public void onCustomPageFinished(WebView webView, String url) {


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

	public boolean onTouchEvent(MotionEvent event) {

		// Asked on every event so an enclosing scrolling view can't intercept the gesture, leaving
		// scrolling to the page.
		requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(event);

	}

}
