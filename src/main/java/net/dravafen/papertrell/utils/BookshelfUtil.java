/*
 * Picks a cover image size string from the tablet flag and the display density, and appends it to
 * a title image URL as a "newdimension" query parameter; the last size computed also stays in a
 * public static field.
 */
package net.dravafen.papertrell.utils;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

public class BookshelfUtil {

	public static String bookviewImageHeightWidth;

	/**
	 * Density tiers are <=1, <1.5, <2, <3 and >=3, each mapped separately for tablets and phones.
	 * For example, a phone at 2.0 falls into the <3.0 tier and gets "390X260", as does a tablet at
	 * 1.5.
	 */
	public static String getBookViewImageSize() {

		if (PapyrusConst.IS_TABLET) {
			if (PapyrusConst.DISPLAY_DENSITY <= 1) {
				bookviewImageHeightWidth = "195X130";
			} else if (PapyrusConst.DISPLAY_DENSITY < 1.5) {
				bookviewImageHeightWidth = "240X160";
			} else if (PapyrusConst.DISPLAY_DENSITY < 2.0) {
				bookviewImageHeightWidth = "390X260";
			} else if (PapyrusConst.DISPLAY_DENSITY < 3.0) {
				bookviewImageHeightWidth = "480X320";
			} else {
				bookviewImageHeightWidth = "540X360";

			}
		}
		else
		{
			if (PapyrusConst.DISPLAY_DENSITY <= 1) {
				bookviewImageHeightWidth = "150X100";
			} else if (PapyrusConst.DISPLAY_DENSITY < 1.5) {
				bookviewImageHeightWidth = "195X130";
			} else if (PapyrusConst.DISPLAY_DENSITY < 2.0) {
				bookviewImageHeightWidth = "285X190";
			} 
			else if (PapyrusConst.DISPLAY_DENSITY < 3.0) 
			{
			bookviewImageHeightWidth = "390X260";
			} else 
			{
			bookviewImageHeightWidth = "540X360";

			}		
		}

		return bookviewImageHeightWidth;
	}
	
	public static String getTitleImageUrl(String url)
	{
	   // Uses "&" only when a "?" appears after the first character. "a.png" becomes
	   // "a.png?newdimension=…" and "a.png?id=7" becomes "a.png?id=7&newdimension=…". A null url
	   // throws NullPointerException.
	   String dimension =  (url.indexOf("?") > 0  ?  "&" : "?");
	   dimension += "newdimension=" + getBookViewImageSize();
	   
	   url += dimension;
	  
	   return url;

	}

}
