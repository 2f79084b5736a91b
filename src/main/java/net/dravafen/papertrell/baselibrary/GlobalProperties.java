/*
 * Holds app-wide display settings in one eagerly created instance: a header-shadow flag, a shadow
 * image value, a custom font path and a cached shadow bitmap. setGlobalProperties fills them from
 * a string map with defaults for missing keys, resetGlobalProperties clears them, and other code
 * reads them through the getters.
 */
package net.dravafen.papertrell.baselibrary;

import android.graphics.Bitmap;

import java.io.File;
import java.util.HashMap;

import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

public class GlobalProperties
{
	
	/**
	 * Created when the class loads, so getInstane always returns the same object and its state is
	 * shared app-wide.
	 */
	private static GlobalProperties instance = new GlobalProperties();
	
	private boolean doShowHeaderShadow;
	private String 	shadowImage;	
	private String  appFont		  	= null;

	private Bitmap bmpheaderShadow;

	private GlobalProperties()
	{
	
	}
	
	//Singleton pattern
	public static GlobalProperties getInstane()
	{	
		return instance;
	}
	
	public void resetGlobalProperties()
	{
		shadowImage=null;
		appFont = null;
		doShowHeaderShadow=false;
		if(bmpheaderShadow!=null)
			bmpheaderShadow=null;
	}
	
	public void setGlobalProperties(HashMap<String, String> mapGlobalProperties)
	{
		// Missing keys fall back to false for HeaderShadow and the fixed string for ShadowImage;
		// Boolean.parseBoolean turns anything but a case-insensitive "true" into false.
		doShowHeaderShadow = Boolean.parseBoolean(Utils.getKeyValue(mapGlobalProperties, "HeaderShadow", "False"));
		shadowImage = Utils.getKeyValue(mapGlobalProperties, "ShadowImage", "#30000000");
		String CustomFontPath = Utils.getKeyValue(mapGlobalProperties, "CustomFontPath", "");
		
		setAppFontPath(CustomFontPath);
	}
	
	public void setAppFontPath(String CustomFontPath)
	{
		// appFont gets FileUtils.getSDCardPathOf's path only when the argument is non-null,
		// non-empty and that resolved file exists; otherwise it is null, so getCustomFontPath
		// callers must handle null.
		appFont = CustomFontPath != null ?  (!CustomFontPath.equals("")? new File(FileUtils.getSDCardPathOf(CustomFontPath)).exists() ? FileUtils.getSDCardPathOf(CustomFontPath) : null : null): null;
	}
	
	/**
	 * @return the shadowImage
	 */
	public String getShadowImagePath()
	{
		return shadowImage;
	}
	
	/**
	 * @return the doShowHeaderShadow
	 */
	public boolean doShowHeaderShadow()
	{
		return doShowHeaderShadow;
	}
	
	public String getCustomFontPath()
	{
		return appFont;
	}

	/**
	 * @return the bmpheaderShadow
	 */
	public Bitmap getBmpheaderShadow()
	{
		return bmpheaderShadow;
	}

	/**
	 * @param bmpheaderShadow the bmpheaderShadow to set
	 */
	public void setBmpheaderShadow(Bitmap bmpheaderShadow)
	{
		this.bmpheaderShadow = bmpheaderShadow;
	}

	public void setShowHeaderShadow(boolean bool)
	{
		doShowHeaderShadow = bool;
	}
}
