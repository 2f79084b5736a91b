/*
 * A RelativeLayout whose only addition is the annotation that makes a parent CoordinatorLayout
 * attach SnakeBarBehavior to it by default; the constructors only pass through.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import net.dravafen.papertrell.utils.SnakeBarBehavior;

@CoordinatorLayout.DefaultBehavior(SnakeBarBehavior.class)
public class CustomMoveUpLayout extends RelativeLayout {

	public CustomMoveUpLayout(Context context) {
		super(context);
	}

	public CustomMoveUpLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomMoveUpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
