package net.dravafen.papertrell.customviews;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Every method body is empty, so calls have no effect on colours or backgrounds.
 */
public class CustomSelector {

	@SuppressLint("NewApi")
	public static void setSelector(final View view,final int normal,final int pressed,final int cornerRadius) {
	}

	public static void setTextColor(final TextView txtview, final int normal, final int pressed) {
	}

	public static void setTextColor(final Button btn, final int normal, final int pressed) {
	}

}
