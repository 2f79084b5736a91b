/*
 * Depends on any Snackbar layout in the same CoordinatorLayout and shifts the child on each of its
 * moves.
 */
package net.dravafen.papertrell.utils;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Inside a CoordinatorLayout, moves the view up while a Snackbar shows below it, so the Snackbar
 * does not cover it.
 */
public class SnakeBarBehavior extends CoordinatorLayout.Behavior<View> {

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Shown at translation 0 with height 48 gives -48; off screen at translation 48 gives 0;
        // min never lets the child move down.
        child.setTranslationY(Math.min(0, dependency.getTranslationY() - dependency.getHeight()));
        return true;
    }
}
