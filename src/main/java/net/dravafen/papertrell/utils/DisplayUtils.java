/*
 * Static display helpers: orientation requests driven by PapyrusConst flags or an enum, tablet
 * detection, device identifiers, caching of the current screen size in static fields, and
 * conversions between px, dp and sp using the context's display metrics.
 */
package net.dravafen.papertrell.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import net.dravafen.papertrell.baselibrary.EnumForcedOrientations;
import net.dravafen.papertrell.baselibrary.PapyrusConst;

public final class DisplayUtils {
	
    /**
     * Zero until setCurrentScreenDimension runs, and not updated by anything else here.
     */
    public static int CURRENT_DISPLAY_HEIGHT;
	public static int CURRENT_DISPLAY_WIDTH;

	/**
	 * Casts the context to Activity, so passing any other kind of context throws
	 * ClassCastException.
	 */
	@SuppressWarnings("deprecation")
	public static void allowScreenRotation(Context context){
		((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	/**
	 * A LARGE screen layout counts as a tablet only at the listed densities, so LARGE at xxhigh
	 * returns false. Any other layout, XLARGE included, is judged by SCREEN_WIDTH / density >=
	 * 600; for example, 1200 at density 2.0 gives 600 and returns true.
	 */
	public static boolean isTabletDevice(Context activityContext) 
	{
		boolean device_large = ((activityContext.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_LARGE) ;


		DisplayMetrics metrics = activityContext.getResources().getDisplayMetrics();
		
		if (device_large)
		{
			if ((metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT) 
				|| (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
				|| (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
				|| (metrics.densityDpi == DisplayMetrics.DENSITY_TV)
				|| (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
			) 
			{
				return true;
			}
		}else
		{
			float inches = PapyrusConst.SCREEN_WIDTH/metrics.density;
			if(inches >= 600)
			{
				return true;
			}			
		}
			
		return false;
	}

	/**
	 * Returns the constant "4" whatever context is passed.
	 */
	public static String getDeviceId(Context context){
		return "4";
	}
	
	/**
	 * Reads Settings.Secure.ANDROID_ID from the context's content resolver.
	 */
	public static String getDeviceUniqueId(Context knContext)
	{
		String udid = Settings.Secure.getString(knContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

		return udid;
	}
	
	/**
	 * Requests user-controlled rotation when ALLOW_SCREEN_ROTATION is set, and portrait otherwise.
	 */
	public static void setScreenConfiguration(Activity mContext)
	{
		if(PapyrusConst.ALLOW_SCREEN_ROTATION)
		{
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
		else
		{
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// On Kindle the fullscreen flag is cleared, so the status bar stays visible.
		if(PapyrusConst.IS_KINDLE)
		{
			mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	// Forces the screen orientation given by enumValue.

	@SuppressLint("InlinedApi")
	public static void setScreenForcedOrientations(EnumForcedOrientations enumValue, Activity mContext)
	{
		// Enum values other than P, L and A leave the orientation unchanged; a null enumValue
		// throws NullPointerException at the switch.
		switch(enumValue)
		{
		  case P:
			  mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			  break;
		  case L:
			  mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			  break;
		  case A:
			  mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			  break;
		}
	}
	
	/**
	 * With rotation allowed, the live metrics give the size for the current orientation; otherwise
	 * the fixed PapyrusConst size is used.
	 */
	public static void setCurrentScreenDimension(Context mContext)
	{
		if(PapyrusConst.ALLOW_SCREEN_ROTATION)
		{		
			CURRENT_DISPLAY_HEIGHT = mContext.getResources().getDisplayMetrics().heightPixels;
			CURRENT_DISPLAY_WIDTH = mContext.getResources().getDisplayMetrics().widthPixels;
		}
		else
		{
			CURRENT_DISPLAY_HEIGHT = PapyrusConst.SCREEN_HEIGHT;
			CURRENT_DISPLAY_WIDTH = PapyrusConst.SCREEN_WIDTH;
		}
	}
	
	/**
	 * Divides by scaledDensity, which includes the user's font scale; 30 px at a scaledDensity of
	 * 1.5 gives 20 sp.
	 */
	public static float pixelsToSp(Context context, float px)
	{
	    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    return px/scaledDensity;	
	}
	
	public static float spToPixels(Context context, float sp)
	{
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    return sp * scaledDensity;
	}

	/**
	 * Adding 0.5 before truncation rounds to the nearest pixel; 3 dp at density 1.5 gives 4.5 +
	 * 0.5 = 5 px.
	 */
	public static int dpToPx(Context mContext, int dp)
	{
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		return (int) ((dp * displayMetrics.density) + 0.5);
	}
	
	public static int pxToDp(Context mContext, int px)
	{
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		return (int) ((px / displayMetrics.density) + 0.5);
	}

	 /**
	  * Scales by densityDpi / 160 with no rounding and returns a float; 10 dp at 240 dpi gives
	  * 15.0 px.
	  */
	 public static float convertDpToPixel(float dp,Context context){
		    Resources resources = context.getResources();
		    DisplayMetrics metrics = resources.getDisplayMetrics();
		    float px = dp * (metrics.densityDpi / 160f);
		    return px;
		}
}
