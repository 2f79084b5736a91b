/*
 * Color helpers that apply an alpha to a color and return it as an #aarrggbb hex string, compute
 * perceived brightness, and build a list selector drawable from a translucent color through
 * GlideUtils. The Paint and Bundle are static scratch objects reused by every caller.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import net.dravafen.papertrell.glide.GlideUtils;

public final class ColorUtils 
{
	private static Paint pOpacityPaint 	= null;
	private static Bundle selectorBundle = null;
	
	/**
	 * setColor sets all four channels and setAlpha then replaces the alpha; opacity 120 (0x78) on
	 * 0xFFFF0000 gives "#78ff0000". The Paint is reset so no state carries over to the next call.
	 */
	private static String getColourOpacity(int iOpacity, int strColor)
	{
		if(pOpacityPaint == null)
		{
			pOpacityPaint = new Paint();
		}
				
		pOpacityPaint.setColor(strColor);
		pOpacityPaint.setAlpha(iOpacity);
		
		// Padded to eight hex digits, so a color with alpha below 0x10 keeps its leading zeros.
		String result =  String.format("#%08x", pOpacityPaint.getColor());
		
		pOpacityPaint.reset();
		
		return result;
		
	}
	
	/**
	 * The square root of the weighted squared channels, whose weights sum to 1.0, so the result
	 * runs from 0 for black to 255 for white.
	 */
	public static int  getBrightness( int color)
	{
	    return (int) Math.sqrt(
	       Color.red(color) * Color.red(color) * .241 + 
	      Color.green(color) * Color.green(color) * .691 + 
	      Color.blue(color) * Color.blue(color) * .068);
	}
	
	public static String getColorWithOpacity(int iOpacity, String strColor)
	{
		// Color.parseColor throws IllegalArgumentException for strings it cannot parse.
		return getColourOpacity(iOpacity, Color.parseColor(strColor));
	}
	
	public static String getintColorWithOpacity(int iOpacity, int strColor)
	{
		return getColourOpacity(iOpacity, strColor);
	}
	
	/**
	 * Only strings beginning with "#" produce a drawable; null or other strings return null. The
	 * shared Bundle's "Color" key is overwritten on every call.
	 */
	public static Drawable getLVSelector(Context mContext, String strColor){
		if(selectorBundle == null)
		{
			selectorBundle = new Bundle();
		}
		
		BitmapDrawable selectedDrawable = null;
		
		if(strColor != null && strColor.startsWith("#"))
		{
			// An alpha of 120 out of 255 makes the selector color about 47% opaque.
			selectorBundle.putString("Color", ColorUtils.getColorWithOpacity(120, strColor));
			Bitmap bitmap = GlideUtils.getBitmap(mContext, "", false, selectorBundle);
			selectedDrawable = new BitmapDrawable(bitmap);
		}else{
			selectedDrawable = null;
		}
		
		return selectedDrawable;
	}
	
	

}
