/*
 * Press and release run opposite 100 ms alpha animations between 0.7 and 1.0. DOWN and UP return
 * false, so the view still handles them, for example as a click.
 */
package net.dravafen.papertrell.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;

/** 
 * Touch listener that fades a view to a lower alpha while it is pressed and
 * fades it back to full opacity when the touch ends. Attach it with
 * <code>setOnTouchListener(new OnTouchAnimator())</code>.
 */
public class OnTouchAnimator implements OnTouchListener
{

    private float minAlpha = 0.7f;
    private float maxAlpha = 1.0f;

    public boolean onTouch(View view, MotionEvent event) 
    {
        int action = event.getAction();
        switch(action) 
        {
            case  MotionEvent.ACTION_DOWN:
            {
                setViewAnimation(view, maxAlpha, minAlpha);
                break;
            }
            case  MotionEvent.ACTION_UP:
            {
                setViewAnimation(view, minAlpha, maxAlpha);
                break;
            }
            // Moves are consumed without restarting the fade.
            case  MotionEvent.ACTION_MOVE:
            {
               return true;
            }
            case  MotionEvent.ACTION_CANCEL:
            {
                setViewAnimation(view, minAlpha, maxAlpha);
                return true;
            }
            case  MotionEvent.ACTION_OUTSIDE:
            {
                setViewAnimation(view, minAlpha, maxAlpha);
                return true;
            }
            // Any other action fades back up and is consumed; this includes multi-touch pointer
            // actions, since getAction keeps the pointer index bits.
            default:
            {
                setViewAnimation(view, minAlpha, maxAlpha);
                return true;
            }
        }

        return false;
    }

    /**
     * Each call replaces any animation already running on the view.
     */
    private void setViewAnimation(View view, float minAlpha2, float maxAlpha2) 
    {
        AlphaAnimation animationObj  = new AlphaAnimation(minAlpha2,  maxAlpha2);
        animationObj.setDuration(100);
        view.setAnimation(animationObj);
        view.startAnimation(animationObj);
    }
}
