/*
 * Holds the bookshelf's look and feature settings as public static fields that any class can read
 * or change, plus cached header bitmaps shared across screens. SetHeader applies the header
 * background and foreground values to two ImageViews. A value beginning with "#" is used as a
 * colour; any other value is a file name under PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY. The
 * background image is decoded once and kept in HEADER_BG_BITMAP, while the foreground is loaded
 * through GlideLib and stored in CURRENT_HEADER_FOREGROUND_IMAGE when it arrives. EnumClickAction
 * maps stored numeric codes to click actions.
 */
package net.dravafen.papertrell.baselibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.Utils;

public class BookShelfTheme {
	public static boolean IS_ONLINE=false;
	/**
	 * Color.parseColor turns the hex string into a packed ARGB int when the class loads.
	 */
	public static int BOOKSHELF_THEME_COLOUR = Color.parseColor("#E35656");
	public static boolean ALL_TITLES_LOADED=false;
	public static boolean SHELVES_LOADED=false;
	public static boolean AUTO_SHELF_SWITCH = false;
	public static boolean ENABLE_EBOOK = false;
	public static boolean SHOW_ALL_TITLES = false;
	public static boolean ENABLE_INTERACTIVE_TITLE = false;
	public static boolean ENABLE_AUDIO_TITLE = false;
	public static boolean ENABLE_SEARCH = false;
	public static boolean ENABLE_SUBSCRIPTION = false;
	public static boolean ENABLE_ENCRYPTION = false;
	public static boolean ENABLE_INAPPPURCHASE = false;
	public static boolean ENABLE_LAST_READ = false;
	public static boolean SHELF_AUTO_SWITCH = false;
	public static String ABOUT_CONTENT_URL = null;
	public static String HEADER_FOREGROUND_IMAGE = null;
	public static String HEADER_BACKGROUND_IMAGE = null;
	public static String LIBRARY_ACTIVITY_TYPE = null;
	public static String[] arrShelfBundleApps = null;
	public static EnumClickAction BANNER_CLICK_ACTION;
	public static EnumClickAction TITLE_CLICK_ACTION;
	public static String SHELF_BACKGROUND = null;
	public static int HEADER_TEXT_COLOR;
	public static int NAV_MENU_BTN;
	public static int BTN_BACK;
    public static int SEARCH_BTN;
	public static Bitmap CURRENT_HEADER_IMAGE = null;
	public static Bitmap CURRENT_HEADER_FOREGROUND_IMAGE = null;
	public static String LOGIN_SCREEN_BACKGROUND_iMAGE = null;
	public static String DEFAULT_BOOKSHELF_ID = null;
	public static String SHOW_PAPERTRELL_BRAND = null;
	public static String LANGUAGE_CODE = null;
	public static String SHOW_BG_IMAGE =null;
	public static String CURRENT_CATEGORY = null;
	public static boolean IS_CATEGORY_ENABLED = false;
	public static int BOOKSHELF_LOGIN_BG_COLOUR;
	public static boolean IS_STANDALONE_SHELF = true;
	public static boolean ENABLE_MBLURB = true;
	public static boolean SKIP_TITLE_HOME_SCREEN = false;
	public static Bitmap BLURR_BITMAP = null;
	public static boolean SHOW_LIBRARY=false;
	public static boolean PRICE_SECTION_VISIBILITY = false;
	public static boolean ENABLE_REDEEM = true;
	public static boolean SHOW_SIGNUP = false;

	public static boolean ENABLE_NEWSLETTER_SIGNUP = true;
	public static String NEWSLETTER_SIGNUP_TEXT = null;
	public static String USER_COUNTRY = null;
	
	public static int BOOK_IMAGE_GRID_TYPE = 0;
	public static boolean MY_SHELVES_PARSED = true;
	public static Bitmap HEADER_BG_BITMAP = null;
	public static Bitmap HEADER_FG_BITMAP = null;
	public static boolean MY_SHELF_EXISTS = false;
	public static String SAMPLE_MORE_OPTION_TOGGLE = "details";
	public static String START_UP_TITLE = null;
	public static String EBOOK_SHARE_TEXT = "";

	/**
	 * Either view may be null, and each step that touches a view checks it first. Any exception,
	 * such as Color.parseColor rejecting a malformed "#" value, is swallowed by the outer catch,
	 * which also skips every later step, so a bad background colour leaves the foreground unset.
	 */
	public static void SetHeader(ImageView ivHeaderBG, ImageView ivHeaderForeground)
	{
		try{
			if(BookShelfTheme.HEADER_BACKGROUND_IMAGE != null){
				
				if(HEADER_BACKGROUND_IMAGE.startsWith("#")){
					if(ivHeaderBG!=null)
					{
						ivHeaderBG.setBackgroundColor(Color.parseColor(HEADER_BACKGROUND_IMAGE));
					}
				}else{
					Bundle bundleImgExtras = Utils.getBundleImageExtra();
					bundleImgExtras.putString("Color", "#cccccc");

					// Decoding happens only while the cache is empty, so later calls reuse the
					// first bitmap even if HEADER_BACKGROUND_IMAGE has since changed; with a null
					// view nothing is decoded.
					if(HEADER_BG_BITMAP == null){
						if(ivHeaderBG!=null)
						{
							Bitmap bmpBackGround = GlideUtils.getBitmap(ivHeaderBG.getContext(), PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + HEADER_BACKGROUND_IMAGE, true, bundleImgExtras);
							if(bmpBackGround != null){
								// A mutable copy in the same config goes into the static cache,
								// not the bitmap returned by GlideUtils.
								HEADER_BG_BITMAP = bmpBackGround.copy(bmpBackGround.getConfig(), true);
							}
						}
					}
					// Skipping a recycled bitmap matters because drawing one makes Android throw.
					if(HEADER_BG_BITMAP != null && !HEADER_BG_BITMAP.isRecycled()){
						if(ivHeaderBG!=null)
						{
							ivHeaderBG.setImageBitmap(HEADER_BG_BITMAP);
						}
					}
				}
				
			}
			
			if(HEADER_FOREGROUND_IMAGE != null){

				if(ivHeaderForeground!=null){
					if(HEADER_FOREGROUND_IMAGE.startsWith("#")){
						ivHeaderForeground.setBackgroundColor(Color.parseColor(HEADER_FOREGROUND_IMAGE));
					}else{
						Bundle bundleImgExtras = Utils.getBundleImageExtra();
						bundleImgExtras.putString("Color", "#cccccc");

						if(HEADER_FG_BITMAP == null){
							if(PapyrusConst.SCREEN_DENSITY > 300 && HEADER_FOREGROUND_IMAGE.contains("."))
							{
								String[] hg = HEADER_FOREGROUND_IMAGE.split("\\.");
								if(hg.length > 1){
									if(new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + hg[0] + "@2x." + hg[1]).exists()){
										HEADER_FOREGROUND_IMAGE = hg[0] + "@2x." + hg[1];
									}else if(new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + hg[0] + "@xhdpi." + hg[1]).exists()){
										HEADER_FOREGROUND_IMAGE = hg[0] + "@xhdpi." + hg[1];
									}
								}
							}

							File file = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + HEADER_FOREGROUND_IMAGE);

							GlideLib glideLib = new GlideLib(ivHeaderForeground.getContext(), file, 0, null);
							glideLib.disableCache(true);
							// The view receives the image through GlideLib; the listener only
							// records the finished bitmap and ignores failures.
							glideLib.loadImageInto(ivHeaderForeground, new GlideListener() {
								@Override
								public void onLoadingStarted() {
								}
								@Override
								public void onLoadingFailed(GlideException e,Object model,Target target,boolean isFirstResource,ImageView ivTarget) {
								}
								@Override
								public void onLoadingComplete(Bitmap bitmap, int bitmapWidth, int bitmapHeight) {
									// Only a live bitmap replaces CURRENT_HEADER_FOREGROUND_IMAGE;
									// a null or recycled one keeps the old value.
									if (bitmap != null && !bitmap.isRecycled()) {
										CURRENT_HEADER_FOREGROUND_IMAGE = bitmap;
									}
								}
							});
						}
					}
				}
			}
		}catch(Exception ex){
		}
	}
	
	/**
	 * Each constant carries the numeric code it is stored as: 1 opens the title, 2 opens its
	 * details.
	 */
	public enum EnumClickAction
	{
		OPEN_TITLE(1),
		OPEN_DETAILS(2);
		
		public int clickAction;
		
		EnumClickAction(int intClickAction) {
			this.clickAction = intClickAction;
		}
		
		/**
		 * Scans the constants in order and returns the first with a matching code; any other
		 * number, for example 0 or 3, gives null.
		 */
		public static EnumClickAction getValue(int index)
		{
			for (EnumClickAction c : EnumClickAction.values()) 
			{
				if (c.clickAction == index)
					return c;
			}
			return null;
		}
	}
}
