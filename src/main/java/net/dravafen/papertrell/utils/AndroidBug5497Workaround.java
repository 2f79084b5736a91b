/*
 * assistActivity attaches a global layout listener to the first child of the activity's content
 * frame. The instance then lives on through that listener and remembers the last visible height.
 * On each layout pass the visible window frame is measured. Only when its height has changed is
 * the child's layout height set and a new layout requested.
 */
package net.dravafen.papertrell.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Full-screen activities are not resized for the soft keyboard (Android issue 5497), so the
 * keyboard covers the focused field. This shrinks the activity's content to the part of the
 * window left visible while the keyboard is up, and gives it the full height back afterwards.
 * Call after setContentView.
 */
public class AndroidBug5497Workaround {

    private final View childOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // The caller does not keep the object; the listener registered in the constructor holds
        // the only reference to it.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        // Precondition: the content frame has a first child with FrameLayout params, hence the
        // call after setContentView. Otherwise getChildAt gives null or the cast fails.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        frameLayoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChildOfContent();
            }
        });
    }

    private void resizeChildOfContent() {
        Rect visible = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visible);
        int usableHeightNow = visible.bottom - visible.top;
        // The change check matters because requestLayout causes another global layout. Without it,
        // every pass would request the next one.
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = childOfContent.getRootView().getHeight();
            // Less than a quarter of the screen missing is taken as system bars, not a keyboard.
            if (fullHeight - usableHeightNow > fullHeight / 4) {
                frameLayoutParams.height = usableHeightNow;
            } else {
                frameLayoutParams.height = fullHeight;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
