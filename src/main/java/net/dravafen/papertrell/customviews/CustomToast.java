/*
 * Builds toasts whose view is white 18-size text with 10 px padding on a coloured background,
 * either a fixed default or a caller-supplied colour. Both makeText variants cancel the toast from
 * the previous call before creating a new one, so at most one toast made here is live. The toast
 * is returned unshown, and the caller must call show.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast extends Toast {

	/**
	 * Shared by both makeText overloads across all callers; it holds the most recently created
	 * toast so the next call can cancel it.
	 */
	private static Toast prevToast;
	private static final int TOAST_BG = Color.parseColor("#A92500");

	public CustomToast(Context context) {
		super(context);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		
		if (prevToast != null) {
			prevToast.cancel();
			prevToast = null;
		}
		Toast result = new Toast(context);
		prevToast = result;
		TextView tv = new TextView(context);
		tv.setText(text);
		result.setView(tv);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(10, 10, 10, 10);
		tv.setTextSize(18);
		tv.setBackgroundColor(TOAST_BG);
		result.setDuration(duration);
		return result;
	}
	
	/**
	 * Same as the three-argument form, except that the colour int TOASTBG replaces the default
	 * background.
	 */
	public static Toast makeText(Context context, CharSequence text, int duration,int TOASTBG) {
		
		if (prevToast != null) {
			prevToast.cancel();
			prevToast = null;
		}
		Toast result = new Toast(context);
		prevToast = result;
		TextView tv = new TextView(context);
		tv.setText(text);
		result.setView(tv);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(10, 10, 10, 10);
		tv.setTextSize(18);
		tv.setBackgroundColor(TOASTBG);
		result.setDuration(duration);
		return result;
	}

}
