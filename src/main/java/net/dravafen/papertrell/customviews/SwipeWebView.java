/*
 * A JavaScript-enabled WebView that passes touches through a GestureDetector and reports single
 * taps and vertical drags to a WebViewScrollListener. The detector's down, scroll and fling
 * callbacks return false, so these events still reach the WebView's own scrolling.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import net.dravafen.papertrell.utils.Utils;

public class SwipeWebView extends WebView {

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 10;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	Context mContext;
	/**
	 * Must be set through setListener before the user touches the view, since the gesture
	 * callbacks call it without a null check.
	 */
	WebViewScrollListener webListener=null;
	GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
	public SwipeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		getSettings().setJavaScriptEnabled(true);
	}
	public SwipeWebView(Context context) {
		super(context);
		mContext=context;
		getSettings().setJavaScriptEnabled(true);
	}
	public void setListener(WebViewScrollListener aWebListener) {
		this.webListener=aWebListener;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// On each down event the view scrolls one pixel down and straight back, leaving the
			// final position unchanged.
			int temp_ScrollY = this.getScrollY();
			scrollTo(this.getScrollX(), this.getScrollY() + 1);
			scrollTo(this.getScrollX(), temp_ScrollY);

		}
		if (gestureDetector.onTouchEvent(event))		     
			return true;
		else		  
			return super.onTouchEvent(event);		
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if(e1!=null&&e2!=null){
				// Compares against the gesture's first event, not the last step, and takes the
				// absolute value, so a drag of more than 10 px up or down fires onScrollup, again
				// on each further scroll event.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {	
					webListener.onScrollup();
				}
			}
			return false;

		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Utils.Logd("swipe onSingleTapConfirmed", "swipe onSingleTapConfirmed");
			webListener.onSingleTap();
			return super.onSingleTapConfirmed(e);
		}
		

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			return false;
		}

	}

	public interface WebViewScrollListener{
		void onSingleTap();
		void onScrollup();
	}

}
