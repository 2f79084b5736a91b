/*
 * Abstract home-screen activity that reads the current component's section data, builds the main
 * menu and app-bar item lists off the UI thread, and leaves building the views to subclasses.
 * onCreate reads the intent flags and the per-book first-time preference, then starts a worker
 * thread. That thread runs parseComponentProperties, createMainListItems, getBlurBmp and
 * createAppBarListItems in that order, and each create step posts its UI hook with runOnUiThread.
 * The thread then chooses one of three actions: the first-time popup, the startup component URL,
 * or reopening the last-read component. State is shared through menuList, appBarList and
 * mapComponentProperties, the HomeComponentProperties singleton, and PapyrusConst statics.
 */
package net.dravafen.papertrell.components.homescreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.NavigateToComponent;
import net.dravafen.papertrell.utils.Utils;

public abstract class HSBaseActivity extends PapyrusBaseLibraryActivity implements GlideListener {

	/**
	 * Set to the activity itself in onCreate; used as the context for the full-screen background
	 * load.
	 */
	protected Context thisContext;
	private static String FROM_LAST_READ = "FromLastRead";
	/**
	 * Read from the intent key "instnaceId" exactly as spelled; openComponent uses it as the key
	 * of the tracking event.
	 */
	protected String instanceId;
	/**
	 * Once true, gotoComponenet does nothing, so the last-read component is never reopened for
	 * this launch.
	 */
	private boolean disableLastRead = false;
	private ComponentData componentData;
	/**
	 * Starts true but is overwritten by readToSharedPreferences before the worker thread reads it.
	 */
	private boolean forFirstTime = true;
	private boolean sampling;
	/**
	 * Filled on the worker thread and then sorted by order; subclasses read it in
	 * createMainItemsUI.
	 */
	protected ArrayList<MenuList> menuList = new ArrayList<MenuList>(); 
	protected ArrayList<MenuList> appBarList = new ArrayList<MenuList>();
	private GlideUtils glideUtils;
	private GlideLib glideLib;
	/**
	 * Raw property maps of the MainSection and AppBar objects; each stays null when its section is
	 * not found.
	 */
	protected ArrayList<HashMap<String, String>> propertyMapMainItems = null;
	protected ArrayList<HashMap<String, String>> propertyMapAppBarItems = null;
	/**
	 * First map of the ComponentProperties section; stays null when that section is absent.
	 */
	protected HashMap<String, String> mapComponentProperties = null;

	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		this.thisContext = this;
		instanceId = getIntent().getStringExtra("instnaceId");
		if (getIntent().hasExtra("BundleExtra")){
		    Bundle extra = getIntent().getExtras().getBundle("BundleExtra");
		    if(extra!=null && extra.containsKey("hashMapExtra")) {
		    	HashMap<String, String> hash =  (HashMap<String, String>)extra.get("hashMapExtra");
		    	// Boolean.parseBoolean is true only for "true", ignoring case, so any other value
		    	// leaves last-read navigation on.
		    	if(hash !=null && hash.containsKey("clearallnavigation") && Boolean.parseBoolean(hash.get("clearallnavigation"))){
		    		disableLastRead = true;
		    	}
		    }
		}
		
		// An activity recreated from saved state is closed, not rebuilt, so the else branch only
		// ever runs with savedInstance null.
		if (savedInstance != null) {
			finish();
		} else {
			// Replaces the global layout heights with a fresh object for this home screen.
			PapyrusConst.layoutHeights = new LayoutHeights();
			restoreAppDetails(savedInstance, thisContext);
			Utils.setHardWareFlags(getWindow());
			DisplayUtils.setScreenConfiguration(this);
			// Captures the global component data once, and all section parsing below reads this
			// copy.
			componentData = PapyrusConst.CURRENT_COMPONENT_DATA;

			// Must run before the thread starts, because the thread branches on forFirstTime.
			readToSharedPreferences();

			// Runnables posted with runOnUiThread run in the order they were posted, so the UI
			// hooks run as component, then main items, then app bar.
			new Thread(new Runnable() {
				@Override
				public void run() {
					parseComponentProperties();
					createMainListItems();
					getBlurBmp();
					createAppBarListItems();
					// Read only after parseComponentProperties has filled the singleton.
					String startUpComponentUrl = HomeComponentProperties.getInstance().getStartUpComponentUrl();
					// Only one action runs: the first-time popup wins over a startup URL, and
					// resuming the last-read component runs only when neither applies.
					if (forFirstTime) {
						loadFirstTimePopup();
					} else if (!TextUtils.isEmpty(startUpComponentUrl)) {
						loadStartUpComponent(startUpComponentUrl);
					}else{
						navigateToComponent();
					}
				}
			}).start();


		}
	}

	@SuppressLint("NewApi")
	private void gotoComponenet(String contextKey) {
		
		if(!disableLastRead){
			Utils.Logv("GloballastRead", "GloballastRead_contextKey"+contextKey);
			if (contextKey != null && !contextKey.equals("")) {
				if (Utils.doExecuteOnExecutor()) {
					new GoToComponentAsync().execute(contextKey);
				}
			}	
		}
	}

	/**
	 * Runs the navigation in doInBackground and logs how long it took; the result is never used.
	 */
	private class GoToComponentAsync extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			long startTime = System.currentTimeMillis();
			new NavigateToComponent().navigateToComponent(
					mContext, params[0], false, null);
			Utils.Logd("time diff", "time diff  After navigating to component :" + (System.currentTimeMillis() - startTime));
			return null;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

		}
	}
	/**
	 * Copies the first ComponentProperties map into the field and the singleton; with no maps both
	 * stay as they were. createComponentUI is posted either way.
	 */
	private void parseComponentProperties() {
		ArrayList<HashMap<String, String>> propertymaplist = DataProcessor.parseProperties("/sections/section[@name='ComponentProperties']/properties", componentData);
		if (propertymaplist != null && propertymaplist.size() > 0) {
			mapComponentProperties = propertymaplist.get(0);
			HomeComponentProperties.getInstance().setHomeComponentProperties(mapComponentProperties);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				createComponentUI();
			}
		});
	}

	/**
	 * Finds the service class by name at runtime; if the class cannot be found, the exception is
	 * logged and nothing is stopped.
	 */
	private void finishSongService() {
		try {
	        Class<?> clazz = Class.forName("net.dravafen.papertrell.components.mediagallery.service.SongService");
	        Intent SongService= new Intent(mContext,clazz);
	        this.stopService(SongService);
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    }
		
	}
	

	/**
	 * The song service is stopped both on back and in onDestroy.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishSongService();
	}

	@Override
	protected void onDestroy() {
		finishSongService();
		super.onDestroy();
	}

	/**
	 * A book that is not found gives status 1, so its items follow the IncludeInSample rule.
	 */
	private int checkBookStatus() {
		int zipStatus = 1;
		Books book = booksViewModel.getBookById(PapyrusConst.CURRENT_BOOK_ID);
		if (book != null)
			zipStatus = book.getZipStatus();
		return zipStatus;
	}

	/**
	 * Parses MainSection objects into menuList, rewriting image names for the screen density and
	 * filtering by book status, then sorts by order and posts createMainItemsUI.
	 */
	private void createMainListItems() {

		propertyMapMainItems = DataProcessor.parseProperties("/sections/section[@name='MainSection']/objects", componentData);

		int bookZipStatus = checkBookStatus();

		if (propertyMapMainItems != null) {
			if (doParseMainItems()) {
				for (HashMap<String, String> propertymap : propertyMapMainItems) {
					// A missing, empty or non-numeric Order gives 0; a missing key throws inside
					// the try and is caught there.
					int order = 0;
					try{
						if(!propertymap.get("Order").equals(""))
							order = Integer.parseInt(propertymap.get("Order"));
					}catch(Exception e){
						e.printStackTrace();
						order = 0;
					}
					String actionParams = propertymap.get("ActionParameters");
					// Captions are shortened to 28 characters on tablets and 18 otherwise.
					String caption = net.dravafen.papertrell.utils.TextUtils.addDotOnLengthExceeds(propertymap.get("Caption"),PapyrusConst.IS_TABLET?28:18); 
					String bgImage = null;
					// BgImage wins over Source when both are present.
					if (propertymap.containsKey("BgImage")) {
						bgImage = propertymap.get("BgImage");
					}else if (propertymap.containsKey("Source")) {
						bgImage = propertymap.get("Source");
					}
					if(bgImage!= null && !bgImage.equalsIgnoreCase("") && bgImage.lastIndexOf('.') >= 0) {
						// Splits at the last dot, e.g. "menu/home.png" becomes "menu/home" and
						// ".png"; a name with no dot is used as it is.
						String[] albumImage = {bgImage.substring(0, bgImage.lastIndexOf('.')),bgImage.substring(bgImage.lastIndexOf('.'))};
                         // The display type is worked out once, on first need, and kept in
                         // PapyrusConst.
                         if (PapyrusConst.DEVICE_DISPLAY_TYPE == null || PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("")) {
							getDeviceDisplayType();
						}
                         if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("mdpi")){
                        	 bgImage = albumImage[0]+"@"+"ldpi"+ albumImage[1];
                         } else if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("xxhdpi")){
                        	 bgImage = albumImage[0]+"@"+"xhdpi"+ albumImage[1];
                         } else if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("xxxhdpi")){
		           	 	    String imageXXXHDPI = albumImage[0]+"@"+PapyrusConst.DEVICE_DISPLAY_TYPE+ albumImage[1];
		           	 	    if (new File(FileUtils.getSDCardPathOf(imageXXXHDPI)).exists()) {
		           	 	    	bgImage =  imageXXXHDPI;
		           	 	    } else {
		           	 	    	bgImage = albumImage[0]+"@"+"xhdpi"+ albumImage[1];
		           	 	    }
                         }  else {
                        	 bgImage = albumImage[0]+"@"+PapyrusConst.DEVICE_DISPLAY_TYPE+ albumImage[1];
                         }
						 
					}
					String overlayImage = null;
					if (propertymap.containsKey("Overlay")) {
						overlayImage = propertymap.get("Overlay");
						// Overlay names get the same density suffix rule as the background image.
						if(overlayImage!= null && overlayImage!= null && !overlayImage.equalsIgnoreCase("") && overlayImage.lastIndexOf('.') >= 0) {
							String[] albumImage = {overlayImage.substring(0, overlayImage.lastIndexOf('.')),overlayImage.substring(overlayImage.lastIndexOf('.'))};
                             if (PapyrusConst.DEVICE_DISPLAY_TYPE == null || PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("")) {
								getDeviceDisplayType();
							}
                             if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("mdpi")){
                            	 overlayImage = albumImage[0]+"@"+"ldpi"+ albumImage[1];
                             } else if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("xxhdpi")){
                            	 overlayImage = albumImage[0]+"@"+"xhdpi"+ albumImage[1];
                             } else if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("xxxhdpi")){

			           	 	    String imageXXXHDPI = albumImage[0]+"@"+PapyrusConst.DEVICE_DISPLAY_TYPE+ albumImage[1];
			           	 	    if (new File(FileUtils.getSDCardPathOf(imageXXXHDPI)).exists()) {
			           	 	    	overlayImage =  imageXXXHDPI;
			           	 	    } else {
			           	 	    	overlayImage = albumImage[0]+"@"+"xhdpi"+ albumImage[1];
			           	 	    }
                             }  else {
                            	 overlayImage = albumImage[0]+"@"+PapyrusConst.DEVICE_DISPLAY_TYPE+ albumImage[1];
                             }
						}
					}
					// Status 1 uses IncludeInSample and status 0 uses IncludeInFull, and a missing
					// key includes the item; any other status always includes it.
					Boolean includeInMenu=false;;
					if (bookZipStatus == 1) {
						if (propertymap.containsKey("IncludeInSample")) {
							includeInMenu = Boolean.parseBoolean(propertymap.get("IncludeInSample"))?true:false;	
						} else {
							includeInMenu = true;
						}

					} else if (bookZipStatus == 0) {
						if (propertymap.containsKey("IncludeInFull")) {
							includeInMenu = Boolean.parseBoolean(propertymap.get("IncludeInFull"))?true:false;	
						} else {
							includeInMenu = true;
						}

					}else{
						includeInMenu = true;
					}
					if(includeInMenu){
					menuList.add(new MenuList(
							order, caption, 
							bgImage, HomeComponentProperties.getInstance()
									.getMainSectionCaptionbackground(),
									HomeComponentProperties.getInstance()
									.getButtonTextColor(), propertymap
									.get("Action"), actionParams,propertymap.get("InternalLink"),propertymap.get("XmlFile"),overlayImage));
					}

				}
				// Collections.sort is stable, so items with equal order keep their section order.
				Collections.sort(menuList);
			}


			
			// Posted only when the MainSection was found; if doParseMainItems returned false, the
			// hook runs with menuList empty.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					createMainItemsUI();
				}
			});
		}
	}

	/**
	 * Maps density to a bucket: below 1 is ldpi, exactly 1 is mdpi, up to 1.5 is hdpi, up to 2 is
	 * xhdpi, up to 3 is xxhdpi, and above that xxxhdpi. For example 2.625 gives xxhdpi.
	 */
	private void getDeviceDisplayType() {
		String deviceResolutionKey;
	 if (PapyrusConst.IS_TABLET) {		 
		 	if (PapyrusConst.DISPLAY_DENSITY < 1.0){
				deviceResolutionKey = "ldpi-large";
			} else if (PapyrusConst.DISPLAY_DENSITY == 1.0) {
				deviceResolutionKey = "mdpi-large";
			} else if (PapyrusConst.DISPLAY_DENSITY <= 1.5) {
				deviceResolutionKey = "hdpi-large";
			} else if (PapyrusConst.DISPLAY_DENSITY <= 2.0) {
				deviceResolutionKey = "xhdpi-large";
			} else if (PapyrusConst.DISPLAY_DENSITY <= 3.0) {
				deviceResolutionKey = "xxhdpi-large";
			} else {
				deviceResolutionKey = "xxxhdpi-large";
			}
	 	} else {
				if (PapyrusConst.DISPLAY_DENSITY < 1.0) {
					deviceResolutionKey = "ldpi";
				} else if (PapyrusConst.DISPLAY_DENSITY == 1.0) {
					deviceResolutionKey = "mdpi";
				} else if (PapyrusConst.DISPLAY_DENSITY <= 1.5) {
					deviceResolutionKey = "hdpi";
				} else if (PapyrusConst.DISPLAY_DENSITY <= 2.0) {
					deviceResolutionKey = "xhdpi";
				} else if (PapyrusConst.DISPLAY_DENSITY <= 3.0) {
					deviceResolutionKey = "xxhdpi";
				} else {
					deviceResolutionKey = "xxxhdpi";
				}	
	 	}
				
	 // Removing "-large" makes tablets and phones end with the same bucket name.
	 PapyrusConst.DEVICE_DISPLAY_TYPE = deviceResolutionKey.replace("-large", "");
	}
	/**
	 * Does nothing when no first-time popup URL is configured.
	 */
	private void loadFirstTimePopup() {
		String componentUrl = HomeComponentProperties.getInstance()
				.getFirstTimePopup();
		if (!TextUtils.isEmpty(componentUrl)) {
			CustomWebClient.getInstance().processUrl(mContext, componentUrl,
					null, null);
		}
	}

	private void loadStartUpComponent(String componentUrl) {
		if (!TextUtils.isEmpty(componentUrl)) {
			CustomWebClient.getInstance().processUrl(mContext, componentUrl,
					null, null);
		}
	}

	/**
	 * The flag is stored per book id; the first read returns true and at once stores false, so the
	 * popup only shows on that book's first home-screen load.
	 */
	private void readToSharedPreferences() {
		SharedPreferences prefs = mContext.getSharedPreferences("FirstTime",
				Context.MODE_PRIVATE);
		forFirstTime = prefs.getBoolean("HS_LOADING_FOR_FIRST_TIME_"
				+ PapyrusConst.CURRENT_BOOK_ID, true);
		if (forFirstTime) {
			writeToSharedPreferences();
		}
	}

	/**
	 * commit writes synchronously; any exception is logged and the flag stays unsaved.
	 */
	private void writeToSharedPreferences() {
		SharedPreferences prefs = mContext.getSharedPreferences("FirstTime",
				Context.MODE_PRIVATE);
		try {
			prefs.edit()
					.putBoolean("HS_LOADING_FOR_FIRST_TIME_"
							+ PapyrusConst.CURRENT_BOOK_ID, false).commit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}
	
	/**
	 * Resumes only when the last-read book id matches the current one, ignoring case, and a
	 * non-empty context key is stored.
	 */
	private void navigateToComponent() {
		String bookId = Utils.getlastFFReadDetails(mContext, "bookId", null);
		if(bookId!=null){
			if (bookId.equalsIgnoreCase(PapyrusConst.CURRENT_BOOK_ID)){
				String componentInstanceId = Utils.getlastFFReadDetails(mContext, "contextkey", null);
				Utils.Logv("GloballastRead", "GloballastRead_componentInstanceId"+componentInstanceId);
				if (componentInstanceId != null && !componentInstanceId.equals("")) {
					gotoComponenet(componentInstanceId);
				}
			}
		}
	}
	/**
	 * Returning false leaves menuList empty, though createMainItemsUI still runs.
	 */
	protected abstract boolean doParseMainItems();

	/**
	 * Returning false leaves appBarList empty, though createAppBarItemsUI still runs.
	 */
	protected abstract boolean doParseAppBarItems();


	/**
	 * Called on the UI thread once menuList is ready.
	 */
	protected abstract void createMainItemsUI();

	protected abstract void createAppBarItemsUI();

	/**
	 * Called on the UI thread after the component properties are parsed.
	 */
	protected abstract void createComponentUI();

	/**
	 * App-bar items are numbered in section order from 0 and are not sorted. Their images get no
	 * density suffix, their captions are not shortened, and the UI hook is posted even when the
	 * section is missing.
	 */
	private void createAppBarListItems() {

		propertyMapAppBarItems = DataProcessor.parseProperties(
				"/sections/section[@name='AppBar']/objects", componentData);

		int order = 0;
		if (doParseAppBarItems()) {
			if (propertyMapAppBarItems != null) {
				String appBarCaptionBG = HomeComponentProperties.getInstance()
						.getAppBarCaptionBG();
				String btnTextColor = HomeComponentProperties.getInstance()
						.getButtonTextColor();
				for (HashMap<String, String> propertymap : propertyMapAppBarItems) {
					String actionParams = propertymap.get("ActionParameters");
					appBarList.add(new MenuList(
							order++,  propertymap.get("Caption"), propertymap.get("BgImage"),
							appBarCaptionBG, btnTextColor,
							 propertymap.get("Action"),
							 actionParams,propertymap.get("InternalLink"),propertymap.get("XmlFile")));
				
				}
			}
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				createAppBarItemsUI();
			}
		});
	}

	/**
	 * Loads the configured background image path into the given view through GlideUtils.
	 */
	@SuppressWarnings("deprecation")
	protected void setBackGroundImage(final ImageView ivBackground) {

		Bundle bundle  = new Bundle();
		bundle.putInt("maxWidth", PapyrusConst.SCREEN_WIDTH*2);
		bundle.putString("Color", "#999999");
		Utils.Logv("BACKGROUND", HomeComponentProperties.getInstance()
				.getBgImagePath());
		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setHomeScreenBG(thisContext,	HomeComponentProperties.getInstance().getBgImagePath(), ivBackground);
	}

     protected void setHSBackGroundImage(final ImageView ivBackground) {

    	Bundle bundle  = new Bundle();
		bundle.putInt("maxWidth", PapyrusConst.SCREEN_WIDTH*2);
		bundle.putString("Color", "#999999");
	}
	
	/**
	 * Loads the configured header image path into the given view.
	 */
	@SuppressWarnings("deprecation")
	protected void setHeaderBackgroundImage(final ImageView ivHeader) {
		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setHomeScreenHeader(mContext, HomeComponentProperties.getInstance().getHeaderImagePath(), ivHeader, null);
	}

	/**
	 * Runs on the worker thread and caches the header bitmap in BookShelfTheme when a header path
	 * is set.
	 */
	private void getBlurBmp()  {

		Bundle bundle  = new Bundle();
		if (HomeComponentProperties.getInstance().getHeaderImagePath() != null && !HomeComponentProperties.getInstance().getHeaderImagePath().equals("")) {
			BookShelfTheme.CURRENT_HEADER_FOREGROUND_IMAGE = null;
			BookShelfTheme.CURRENT_HEADER_FOREGROUND_IMAGE = GlideUtils.getBitmap(mContext, HomeComponentProperties.getInstance().getHeaderImagePath(), true, null);			
		}
		
		if (HomeComponentProperties.getInstance().getMainSectionCaptionbackground() != null && !HomeComponentProperties.getInstance().getMainSectionCaptionbackground().equals("")) {
		}
		
		if (HomeComponentProperties.getInstance().getBgImagePath() != null &&
				!HomeComponentProperties.getInstance().getBgImagePath().equals("")) {
		}
	}

	/**
	 * An app-bar value starting with '#' is parsed as a colour. Any other value is loaded as a
	 * file under the SD path, at screen width, with this activity as the listener.
	 */
	@SuppressWarnings("deprecation")
	protected void setFooterBackgroundImage(final ImageView ivFooter) {
		Bundle imageExtra = new Bundle();
		imageExtra.putString("Color", "#cccccc");
		if (HomeComponentProperties.getInstance().getAppbarPath() != null && HomeComponentProperties.getInstance().getAppbarPath()
				.startsWith("#")) {
			ivFooter.setBackgroundColor(Color.parseColor(HomeComponentProperties.getInstance().getAppbarPath()));
		} else {
			String sdCard = FileUtils.getSDCardPathOf(HomeComponentProperties.getInstance().getAppbarPath());
			File file = new File(sdCard);
			GlideLib glideLib = new GlideLib(mContext, file,PapyrusConst.SCREEN_WIDTH,imageExtra);
			glideLib.loadImageInto(ivFooter, this);
		}
	}
	
	
	
	/**
	 * Does nothing when component properties are missing. The button shows only when Info is
	 * "visible", ignoring case, and an InfoImage starting with '#' becomes its background colour.
	 */
	protected void setInfoVisiblity(ImageButton btn){
		if(mapComponentProperties!=null){
			String infoVisible = mapComponentProperties.get("Info");
			String infoImage = mapComponentProperties.get("InfoImage");
            // When mapComponentProperties exists but has no "Info" entry, infoVisible is null and
            // the button is hidden.
            int  visibility= "visible".equalsIgnoreCase(infoVisible)?View.VISIBLE:View.GONE;
            btn.setVisibility(visibility);
				if(visibility == View.VISIBLE && infoImage!=null && !infoImage.equals("") && infoImage.startsWith("#"))
					btn.setBackgroundColor(Color.parseColor(infoImage));
		}
		
	}
	
	/**
	 * Tracks an event that maps instanceId to the caption, then starts the action with its
	 * parameters, internal link and XML file in a bundle.
	 */
	protected void openComponent(Context mContext, String caption, String action,
			String actionparams, String internalLink,String xmlFile) {
		Map<String, String> args = new HashMap<String, String>();
		args.put(instanceId, caption);
		TrackEvent(args, mContext);
		Bundle bundle = new Bundle();
		bundle.putString("ActionParameters", actionparams);
		bundle.putString("InternalLink", internalLink);
		bundle.putString("XmlFile",xmlFile);
		startComponent(mContext, action, bundle, false);
		
	}
	

}
