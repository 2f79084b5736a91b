/*
 * Displays a Morse code reference image from the app assets in a WebView, framed by the same MA07
 * background, header image and title as the message screen. onCreate runs a fixed order of steps.
 * It finds the views and sets the WebView background, loads the header and background, sizes the
 * header and pads the WebView to the screen width, then applies the WebView settings before
 * loading the asset. Like the message screen, a recreated instance finishes immediately instead of
 * rebuilding.
 */
package net.dravafen.papertrell.components.microapp.morsecode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.microapp.MA07;
import net.dravafen.papertrell.components.microapp.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class MorseCodeReference extends Activity {

    private WebView     wvReference;

    private ImageView ivHeader;
    private ImageView ivBG;
    private Context mContext;

    private PTextView tvHeaderTitle;

    private GlideUtils glideUtils;
    private GlideLib glideLib;
    
    private FrameLayout flHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.morsecodereference);

            DisplayUtils.setScreenConfiguration(this);
            Utils.setHardWareFlags(getWindow());

            mContext = this;
            init();
            setUI();
            configUI();
            setWebSettings();

            wvReference.loadUrl("file:///android_asset/MorseCode_Info/morsecode_info_tab.png");
        }
    }

    private void init() {
        flHeader = (FrameLayout) findViewById(R.id.layoutHeader);
    	ivHeader = (ImageView) findViewById(R.id.ivheader);
    	ivBG = (ImageView) findViewById(R.id.ivBG);
        tvHeaderTitle = (PTextView) findViewById(R.id.txtheader);
        wvReference = (WebView) findViewById(R.id.wvReference);
        
        // A background value starting with "#" is treated as a colour and parsed for the WebView.
        // Otherwise the WebView is made transparent so the image loaded into ivBG shows through.
        if( MA07.MA07_BACKGROUND_IMAGE.startsWith("#")) {
        	wvReference.setBackgroundColor(Color.parseColor(MA07.MA07_BACKGROUND_IMAGE));
        } else {
        	wvReference.setBackgroundColor(0);
        }
    }

    private void setWebSettings() {

        Utils.fixJellyBeanWebviewIssues(wvReference);

        WebSettings ws = wvReference.getSettings();
        // Overview mode with a wide viewport scales the loaded image to the view's width.
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        // Lets the WebView load file: URLs such as the asset path used in onCreate.
        ws.setAllowFileAccess (true);
    }

    private void setUI(){
        Bundle budnle = new Bundle();
        // The background loader receives a maximum width 50 px wider than the display; the header
        // title below gets the width minus 150 px.
        budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH+50);

        glideUtils = new GlideUtils();
        glideUtils.setBackgroundImage(mContext, MA07.MA07_BACKGROUND_IMAGE, ivBG, budnle);
        glideUtils.setHeaderImage(mContext, MA07.MA07_HEADER_IMAGE, ivHeader, null);
        DisplayUtils.setCurrentScreenDimension(mContext);
        TextUtils.setHeaderTextProperties(tvHeaderTitle, MA07.MA07_HEADER_TEXT_COLOR, MA07.MA07_HEADER_TITLE, (DisplayUtils.CURRENT_DISPLAY_WIDTH - 150), MA07.MA07_SHOW_HEADER_TITLE);
    	
    }
    
    private void configUI(){
        LinearLayout.LayoutParams layoutHeaderParam = (LinearLayout.LayoutParams)flHeader.getLayoutParams();
        // The header frame and image take the shared top-bar height. The casts assume their
        // parents are a LinearLayout and a FrameLayout.
        layoutHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        flHeader.setLayoutParams(layoutHeaderParam);

    	FrameLayout.LayoutParams ivHeaderParam = (FrameLayout.LayoutParams)ivHeader.getLayoutParams();
    	ivHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
    	ivHeader.setLayoutParams(ivHeaderParam);

   		if (PapyrusConst.IS_KINDLE) {
			((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
   		
   		// Screen dimensions are refreshed so the padding below uses the current width.
   		DisplayUtils.setCurrentScreenDimension(mContext);
   		int width = DisplayUtils.CURRENT_DISPLAY_WIDTH;
   		
   		// Tablets pad a fifth of the width on each side, phones a twentieth. At width 1000 that
   		// leaves 600 px on a tablet (200 per side) and 900 px on a phone (50 per side).
   		if(PapyrusConst.IS_TABLET) {
   			wvReference.setPadding(width/5, 0, width/5, 0);
   		} else {
   			wvReference.setPadding(width/20, 0, width/20, 0);
   		}
   		
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
}
