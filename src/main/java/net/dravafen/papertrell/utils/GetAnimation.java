/*
 * Static helpers that build a view animation from their arguments and set only its duration in
 * milliseconds; interpolator, fill and repeat keep their defaults.
 */
package net.dravafen.papertrell.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class GetAnimation {

    public static AlphaAnimation getAlphaAnimation(float fromAlpha, float toAlpha, long duration) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * All four values are read with the same type, e.g. Animation.RELATIVE_TO_SELF (fractions of
     * the view's size) or Animation.ABSOLUTE (pixels).
     */
    public static TranslateAnimation getTranslateAnim(float fromX, float toX, float fromY, float toY, long duration, int type) {
        // One type for all four values, so X and Y cannot mix relative and absolute units.
        TranslateAnimation animation = new TranslateAnimation(type, fromX, type, toX, type, fromY, type, toY);
        animation.setDuration(duration);
        return animation;
    }

    public static ScaleAnimation getScaleAnim(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotX,
                                              int pivotYType, float pivotY, long duration) {
        // With Animation.RELATIVE_TO_SELF as both pivot types, 0.5f and 0.5f scale around the
        // view's centre.
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotX, pivotYType, pivotY);
        animation.setDuration(duration);
        return animation;
    }
}
