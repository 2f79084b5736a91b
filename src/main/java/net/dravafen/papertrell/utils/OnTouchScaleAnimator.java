/*
 * Gives a view a short pulse on touch: a 100 ms scale to 1.05 that then plays once in reverse back
 * to normal size. Every action returns false, so the view's own touch handling still runs.
 */
package net.dravafen.papertrell.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class OnTouchScaleAnimator implements OnTouchListener {

   
    private float fromX = 1.0f;
    private float fromY = 1.0f;
    
    private float toX = 1.05f;
    private float toY = 1.05f;
    
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {
        // DOWN falls through into MOVE's break, so it also returns false.
        case MotionEvent.ACTION_DOWN:
              setViewzoomAnimation(view, fromX, fromY, toX,
                        toY); 
            case MotionEvent.ACTION_MOVE:
            break;          
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_CANCEL:
        return false;
        }        
        return false;
    }

    private void setViewzoomAnimation(View view, float fromX2, float fromY2,float toX2, float toY2) {

       // pivot is an absolute point of 50px on both axes
       ScaleAnimation scaleAnimation  = new ScaleAnimation(fromX2, toX2,fromY2, toY2,
                50.0f, 50.0f);

        scaleAnimation.setDuration(100);
        // One reverse repeat brings the view back to 1.0, about 200 ms in all.
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        view.setAnimation(scaleAnimation);
        view.startAnimation(scaleAnimation);
    }
}
