package net.dravafen.papertrell.customviews;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Gives a view a background, or a text view its text colour, that shows the pressed colour while
 * the view is pressed and the normal colour otherwise.
 */
public class CustomSelector {

	private static final int[][] STATES = {{android.R.attr.state_pressed}, {}};

	@SuppressLint("NewApi")
	public static void setSelector(final View view,final int normal,final int pressed,final int cornerRadius) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(STATES[0], shape(pressed, cornerRadius));
		selector.addState(STATES[1], shape(normal, cornerRadius));
		view.setBackground(selector);
	}

	private static GradientDrawable shape(int color, int cornerRadius) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(cornerRadius);
		return shape;
	}

	public static void setTextColor(final TextView txtview, final int normal, final int pressed) {
		txtview.setTextColor(new ColorStateList(STATES, new int[]{pressed, normal}));
	}

	public static void setTextColor(final Button btn, final int normal, final int pressed) {
		btn.setTextColor(new ColorStateList(STATES, new int[]{pressed, normal}));
	}

}
