/*
 * Shows a WebView's full-screen video outside the page. When the custom view is a FrameLayout
 * focused on a VideoView, the video is moved into a window added through WindowManager and played.
 * It is torn down on completion, on error, on onHideCustomView, or through the static
 * hideVideoOnVisible. The video view, callback, window manager and visibility flag are static, so
 * the static method can close whichever video is showing. onShowCustomView must run before
 * removeVideoView or onCompletion, because both dereference those fields.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import net.dravafen.papertrell.baselibrary.R;

public class CustomWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/**
	 * True from the moment a video is added to the window until one of the hide paths clears it.
	 */
	public static boolean isVideoVisible = false;
	public static VideoView mVideoView;
	public static CustomViewCallback mCustomViewCallback;
	private FrameLayout mCustomViewContainer;
	private Bitmap mDefaultVideoPoster;
	private WebView webview;
	private static WindowManager mWindowManager = null;
	private static LayoutParams mWmlp;
	private Context mContext;
	FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER  = new FrameLayout.LayoutParams(
	        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
	        Gravity.CENTER);

	public CustomWebChromeClient(WebView webView, Context mContext) 
	{
		webview = webView;
		this.mContext = mContext;
	}

	/**
	 * The container and callback are stored for any FrameLayout, but only one whose focused child
	 * is a VideoView is shown and played; other views are ignored.
	 */
	public void onShowCustomView(View view, CustomViewCallback callback) 
	{
		if(view instanceof FrameLayout) 
		{
			mCustomViewContainer = (FrameLayout)view;
			mCustomViewCallback = callback;

			if(mCustomViewContainer.getFocusedChild() instanceof VideoView)
			{
				mVideoView = (VideoView)mCustomViewContainer.getFocusedChild();
				isVideoVisible = true;
				// A view can have only one parent, so it must leave the container before
				// WindowManager.addView, which would otherwise throw IllegalStateException.
				mCustomViewContainer.removeView(mVideoView);
				// Sets mWindowManager and mWmlp, which the next line needs.
				getWManager();
				mWindowManager.addView(mVideoView, mWmlp);
				mCustomViewContainer.setVisibility(View.VISIBLE);
				mVideoView.setOnCompletionListener(this);
				mVideoView.setOnErrorListener(this);
				mVideoView.start();
			}
		}
	}

	/**
	 * Decoded once on the first call and cached for later calls.
	 */
	public Bitmap getDefaultVideoPoster()
	{
		Utils.Logd("getDefaultVideoPoster", "logss");
		if(mDefaultVideoPoster == null) 
		{
			mDefaultVideoPoster = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_poster);
		}
		return mDefaultVideoPoster;
	}

	public boolean onJsAlert(WebView view, String url, String message, JsResult result) 
	{
		return super.onJsAlert(view, url, message, result);
	}

	public void onPrepared(MediaPlayer mp) 
	{
		mCustomViewCallback.onCustomViewHidden();
	}

	/**
	 * Requires a video shown through onShowCustomView; playback stops before the window is removed
	 * in onHideCustomView.
	 */
	public void removeVideoView() 
	{
		mCustomViewCallback.onCustomViewHidden();
		mVideoView.stopPlayback();
		onHideCustomView();
	}

	@Override
	public void onHideCustomView() 
	{
		try
		{
			// The null check makes repeated hides do nothing after the first, and any exception
			// during teardown is only logged.
			if(mVideoView != null)
			{
				Utils.Logd("hiding custom view", "hiding custom view");
				isVideoVisible = false;
				mVideoView.setVisibility(View.GONE);
				// The view is removed from the window before the static reference is cleared, so
				// the window can still be found.
				mWindowManager.removeView(mVideoView);
				mVideoView = null;
				mCustomViewCallback.onCustomViewHidden();
				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		// Stops playback and hides the container before the shared teardown in onHideCustomView.
		mVideoView.stopPlayback();
		mCustomViewCallback.onCustomViewHidden();
		mCustomViewContainer.setVisibility(View.GONE);
		onHideCustomView();
	}

	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) 
	{
		if(mVideoView != null)
		{
			mVideoView.stopPlayback();
		}
		onHideCustomView();
		// Returning true reports the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
	
	/**
	 * Builds full-screen overlay parameters. FLAG_NOT_FOCUSABLE sends key input to the window
	 * underneath, and the TYPE_SYSTEM_ALERT window type requires the overlay (SYSTEM_ALERT_WINDOW)
	 * permission.
	 */
	private void getWManager()
	{
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		((android.view.WindowManager) mWindowManager).getDefaultDisplay().getMetrics(outMetrics);
		mWmlp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mWmlp.alpha = (float) 1;
		mWmlp.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		mWmlp.flags |= LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		mWmlp.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		mWmlp.type = LayoutParams.TYPE_SYSTEM_ALERT;
		mWmlp.gravity = 2;
		mWmlp.format = PixelFormat.TRANSLUCENT;
		mWmlp.token = null;
		mWmlp.x   = 0;
		mWmlp.y   = 200;
		mWmlp.height = LayoutParams.FILL_PARENT;
		mWmlp.width = LayoutParams.FILL_PARENT;
	}
	
	/**
	 * Returns true whenever a video was marked visible, even if the teardown then threw and was
	 * only logged; when none is visible, it returns false without touching any field.
	 */
	public static boolean hideVideoOnVisible() 
	{
		Utils.Logd("hiding isVideoVisible ", "hiding isVideoVisible" +isVideoVisible);
		boolean result = false;
		if(isVideoVisible)
		{
			result = true;
			try
			{
				mVideoView.stopPlayback();
				mCustomViewCallback.onCustomViewHidden();
					isVideoVisible = false;
					mVideoView.setVisibility(View.GONE);
					mWindowManager.removeView(mVideoView);
					mVideoView = null;
					mCustomViewCallback.onCustomViewHidden();
					result = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
}
