/*
 * Runs a compass screen. On a fresh start, onCreate binds the views from the current component
 * data and wires their clicks. It then computes the bar heights, reads the header properties,
 * loads the images and sizes the layout. Tapping the top bar opens CompassInfo, and tapping a
 * hemisphere image opens Navigation with the extra "SelectedHemisphere" set to "North" or "South".
 * The parsed properties and bar heights live in static fields, so setMA08TopbarBottomBarHeight
 * must run before configUI, which reads them. Every step after init needs the views that init
 * binds only when PapyrusConst.CURRENT_COMPONENT_DATA is set.
 */
package net.dravafen.papertrell.components.microapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.microapp.compass.CompassInfo;
import net.dravafen.papertrell.components.microapp.compass.Navigation;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class MA08 extends Activity
{
     
    private LinearLayout llTopBar,llBottomBar;
    private PTextView tvNorthernHemisphere, tvSouthernHemisphere;
    private FrameLayout flHeader;
	private PTextView tvHeaderTitle;
    private ImageView ivNorth, ivSouth, ivHeader, ivBG;
    /**
     * These numbers are stored as view tags, not view ids, and onClick maps a tag back to one of
     * the three actions.
     */
    private static final int BTN_INFO_ID = 1;
    private static final int BTN_NORTH_ID = 2;
    private static final int BTN_SOUTH_ID = 3;
    private String instanceId;
    private ComponentData componentData;
    
	public static String MA08_BACKGROUND_IMAGE;
	public static String MA08_HEADER_IMAGE;
	public static String MA08_SHOW_HEADER_TITLE;
	
	public static int MA08_HEADER_TEXT_COLOR;
	public static String MA08_HEADER_TITLE;
	private Context mContext;
    /**
     * These heights are in pixels and are filled by setMA08TopbarBottomBarHeight from the scale
     * and the display density.
     */
    public static int MA08_TOPBAR_HEIGHT,MA08_BOTTOMBAR_HEIGHT;
	private GlideLib glideLib;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// A restored instance finishes at once instead of rebuilding, so the screen is only ever
		// set up from a fresh start.
		if (savedInstanceState != null)
			finish();
        else
        {
            setContentView(R.layout.ma08);
            
           	DisplayUtils.setScreenConfiguration(this); 
			Utils.setHardWareFlags(getWindow());

			mContext = this;

			// Passing zero for both animations makes the screen appear without a transition.
			overridePendingTransition(0, 0);
            init();
            initListener();
            
            // This must come before configUI, which copies these static heights into the bar
            // layout params.
            setMA08TopbarBottomBarHeight();
            
            parseProperties();
            setUI();
            
            configUI();
            
        }
        
    }
    
	private void init()
	{
		if (PapyrusConst.CURRENT_COMPONENT_DATA != null)
		{
			componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
			instanceId = componentData.getInstanceID();
			
			ivNorth = (ImageView) findViewById(R.id.north_hemis);
	        ivSouth = (ImageView) findViewById(R.id.south_hemis);
	        flHeader = (FrameLayout) findViewById(R.id.layoutheader);
	        tvHeaderTitle = (PTextView) findViewById(R.id.txtheader);
			ivHeader = (ImageView) findViewById(R.id.ivheader);
			ivBG = (ImageView) findViewById(R.id.ivBG);
			llTopBar = (LinearLayout) findViewById(R.id.llTopBar);
			llBottomBar = (LinearLayout) findViewById(R.id.llBottomBar);
			
			tvNorthernHemisphere = (PTextView)findViewById(R.id.tvNorthernHemisphere);
			tvSouthernHemisphere = (PTextView)findViewById(R.id.tvSouthernHemisphere);
			
		}
	}
	
	/**
	 * <pre>
	 * Method is used to create the on click listener for all the clickable view.
	 *
	 * @return void.
	 * </pre>
	 **/
	private void initListener()
	{
		// Each clickable view gets an Integer tag here, and onClick later parses that tag to pick
		// the screen to open.
		llTopBar.setTag(BTN_INFO_ID);
		ivNorth.setTag(BTN_NORTH_ID);
		ivSouth.setTag(BTN_SOUTH_ID);
		
		llTopBar.setOnClickListener(onClick);
		ivNorth.setOnClickListener(onClick);
		ivSouth.setOnClickListener(onClick);
	}
	
	private View.OnClickListener onClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The tag is turned back into an int through toString and parseInt, so each view that
			// registers this listener needs a numeric tag from initListener.
			int btnId = Integer.parseInt(v.getTag().toString());
			switch (btnId)
			{
				case BTN_INFO_ID:
					startActivity(new Intent(MA08.this, CompassInfo.class));
					break;
					
				case BTN_NORTH_ID:
					Intent northNavigationIntent = new Intent(MA08.this, Navigation.class);
					northNavigationIntent.putExtra("SelectedHemisphere", "North");
					startActivity(northNavigationIntent);
					break;
					
				case BTN_SOUTH_ID:
					Intent southNavigationIntent = new Intent(getApplicationContext(), Navigation.class);
					southNavigationIntent.putExtra("SelectedHemisphere", "South");
					startActivity(southNavigationIntent);
					break;
					
				default:
					break;
			}
		}
	};
	/**
	 * The tablet scale is 1.3 and the phone scale is 1.0; both are multiplied by the display
	 * density. For example, a phone at density 1.5 gets a top bar of (int)(100*1.0*1.5) = 150 and
	 * a bottom bar of (int)(120*1.0*1.5) = 180.
	 */
	private void setMA08TopbarBottomBarHeight()
	{
		float scale;

		if (PapyrusConst.IS_TABLET)
			scale = 1.3f;
		else
			scale = 1.0f;
		 
		 // The int cast drops any fraction, so the heights round down.
		 MA08_TOPBAR_HEIGHT=(int)((100*scale)* PapyrusConst.DISPLAY_DENSITY);
		 MA08_BOTTOMBAR_HEIGHT=(int)((120*scale)* PapyrusConst.DISPLAY_DENSITY);
	}
	
	private void parseProperties()
	{
		ArrayList<HashMap<String, String>> propertymaplist = DataProcessor.parseProperties("/sections/section[@name='ComponentProperties']/properties", componentData);

		if (propertymaplist != null && propertymaplist.size() > 0)
		{
			HashMap<String, String> mapProperties = propertymaplist.get(0);

			MA08_HEADER_TITLE = Utils.getKeyValue(mapProperties, "HeaderText", "");
			MA08_SHOW_HEADER_TITLE = Utils.getKeyValue(mapProperties, "ShowHeaderText", "false");			

			MA08_HEADER_TEXT_COLOR = TextUtils.parseStringToColor(Utils.getKeyValue(mapProperties,
					"HeaderTextColor", "#ffffff"),
					"#fffffff");

			MA08_HEADER_IMAGE = Utils.getKeyValue(mapProperties, "HeaderBackground",
					"#ffffff");
			MA08_BACKGROUND_IMAGE = Utils.getKeyValue(mapProperties, "BgImage",
					"#ffffff");
			
		}
		
	}
	
	/**
	 * <pre>
	 * Method is used to setting image from server,set image through XML,setting text sizes and text colors.
	 *
	 * @return void.
	 * </pre>
	 **/
	private void setUI()
	{
		Bundle budnle = new Bundle();
		budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH + 50);
		GlideUtils glideUtils = new GlideUtils();
		
		glideUtils.setBackgroundImage(mContext, MA08_BACKGROUND_IMAGE, ivBG, budnle);
			glideUtils.setHeaderImage(mContext, MA08_HEADER_IMAGE, ivHeader, null);

			
			
		// The title is fitted to the display width less 150 pixels, the same width used again
		// after rotation.
		TextUtils.setHeaderTextProperties(tvHeaderTitle, MA08_HEADER_TEXT_COLOR,MA08_HEADER_TITLE,DisplayUtils.CURRENT_DISPLAY_WIDTH - 150, MA08_SHOW_HEADER_TITLE);
		
	}
	
	private void configUI()
	{
		// This refreshes the stored display size first, because the measure calls below take
		// CURRENT_DISPLAY_WIDTH and CURRENT_DISPLAY_HEIGHT as their specs.
		DisplayUtils.setCurrentScreenDimension(mContext);
		// The casts assume the header's parent is a LinearLayout and the header image's parent is
		// a FrameLayout, as in the ma08 layout.
		LinearLayout.LayoutParams layoutHeaderParam = (LinearLayout.LayoutParams) flHeader.getLayoutParams();
		layoutHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		flHeader.setLayoutParams(layoutHeaderParam);
		
		FrameLayout.LayoutParams ivHeaderParam = (FrameLayout.LayoutParams) ivHeader.getLayoutParams();
		ivHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		ivHeader.setLayoutParams(ivHeaderParam);
		
		// Screens denser than 1.0, or any tablet, get both computed bar heights. Otherwise only
		// the bottom bar is resized, to 20 pixels under its computed height: at density 1.0 that
		// is 120 - 20 = 100. The top bar keeps its height from the layout.
		if ((PapyrusConst.DISPLAY_DENSITY > 1.0f) || PapyrusConst.IS_TABLET)
		{			
			RelativeLayout.LayoutParams topBarParam = (android.widget.RelativeLayout.LayoutParams) llTopBar.getLayoutParams();
			topBarParam.height = MA08_TOPBAR_HEIGHT;
			llTopBar.setLayoutParams(topBarParam);
			
			RelativeLayout.LayoutParams bottomBarParam = (android.widget.RelativeLayout.LayoutParams) llBottomBar.getLayoutParams();
			bottomBarParam.height = MA08_BOTTOMBAR_HEIGHT;
			llBottomBar.setLayoutParams(bottomBarParam);					
		}
		else 
		{
			RelativeLayout.LayoutParams bottomBarParam = (android.widget.RelativeLayout.LayoutParams) llBottomBar.getLayoutParams();
			bottomBarParam.height = MA08_BOTTOMBAR_HEIGHT-20;
			llBottomBar.setLayoutParams(bottomBarParam);	
		}
		
		// Measure the hemisphere image and labels to center the labels against the image
		ivNorth.measure(DisplayUtils.CURRENT_DISPLAY_WIDTH, DisplayUtils.CURRENT_DISPLAY_HEIGHT);
		tvNorthernHemisphere.measure(DisplayUtils.CURRENT_DISPLAY_WIDTH, DisplayUtils.CURRENT_DISPLAY_HEIGHT);
		tvSouthernHemisphere.measure(DisplayUtils.CURRENT_DISPLAY_WIDTH, DisplayUtils.CURRENT_DISPLAY_HEIGHT);
		
		// These raw sizes carry no mode bits, so they act as unspecified measure specs and each
		// view reports its natural height.
		int imgHeight = ivNorth.getMeasuredHeight();
		
		int tvNorthernHemisphereHeight = tvNorthernHemisphere.getMeasuredHeight();
		
		int tvSouthernHemisphereHeight = tvSouthernHemisphere.getMeasuredHeight();
		
		// Half the gap between image and label becomes padding: a 200-pixel image and a 40-pixel
		// label give 80. The north label is padded at the bottom and the south label at the top.
		tvNorthernHemisphere.setPadding(0, 0, 0, (imgHeight-tvNorthernHemisphereHeight)/2);
		tvSouthernHemisphere.setPadding(0, (imgHeight-tvSouthernHemisphereHeight)/2, 0, 0);
		
		// On Kindle the fullscreen flag set earlier is cleared again.
		if(PapyrusConst.IS_KINDLE)
			((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The title is refitted to the new width only when rotation is allowed and the title is
		// showing.
		if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
			DisplayUtils.setCurrentScreenDimension(mContext);
			if(tvHeaderTitle.getVisibility()==View.VISIBLE)
				TextUtils.setTVValue(tvHeaderTitle,  MA08_HEADER_TITLE, DisplayUtils.CURRENT_DISPLAY_WIDTH - 150);
			
		}
	}	
}
