/*
 * Wraps a WebView so that each zoom call keeps its last result. When enabled, it treats any scroll
 * away from the top-left origin as zoomed in. Every touch goes first to an externally supplied
 * listener and then to a gesture detector before the WebView's own handling.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import net.dravafen.papertrell.utils.Utils;

public class FF05Webview extends WebView {

    private View.OnTouchListener mListener;

    private GestureDetector gestureDetector;

    /**
     * Each holds the return value of the latest zoom call; zoom-in starts true and zoom-out false.
     */
    private boolean lastZoomInResult = true;

    private boolean lastZoomOutResult = false;

    private int mMinDistance = 0;

    private boolean isZoomedIn = false;
    
    private boolean enableZoom = false;

    public FF05Webview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean zoomIn() {

        lastZoomInResult = super.zoomIn();
        return lastZoomInResult;

    }

    @Override
    public boolean zoomOut() {
        lastZoomOutResult = super.zoomOut();
        return lastZoomOutResult;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // content zoomed in
        if (enableZoom) {

            // Any horizontal or vertical offset marks the view as zoomed in, and a return to 0,0
            // clears it. With tracking off, isZoomedIn keeps its last value.
            if (computeHorizontalScrollOffset() == 0
                    && computeVerticalScrollOffset() == 0) {
                if (computeHorizontalScrollOffset() == 0
                        && computeVerticalScrollOffset() == 0) {
                    isZoomedIn = false;
                }

            } else {

                isZoomedIn = true;

            }

            Utils.Logd(
                    "onscroll change",
                    "onscroll change computeHorizontalScrollOffset():"
                            + computeHorizontalScrollOffset()
                            + "computeHorizontalScrollOffset():"
                            + computeHorizontalScrollOffset());
            Utils.Logd("onscroll change", "onscroll change isZoomedIn:"
                    + isZoomedIn);

        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    public void setEnableZoom(boolean enableZoom) {
        this.enableZoom = enableZoom;
    }

    public boolean isZoomedIn() {
        return isZoomedIn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // seOnTouchListener and setGestureDetector must both be called before touches arrive. The
        // listener's return value is ignored, and when the detector consumes the event the
        // WebView's own handling is skipped.
        mListener.onTouch(this, ev);

        return (gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev));

    }

    public void seOnTouchListener(View.OnTouchListener l) {
        mListener = l;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

}
