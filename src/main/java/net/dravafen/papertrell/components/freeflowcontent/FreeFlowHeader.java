/*
 * Header bar above the reader WebView, holding a background image, a title, a Skip button and an
 * MBlurb social component. Tapping the header scrolls the WebView to the top, and Skip asks the
 * listener to finish the activity. Both actions depend on a FreeFlowHeaderListener set through
 * setHeaderListener. The MBlurb component is created only by initMblurb and then updated through
 * setMblurbDetails. The host must forward onResume and onDestroy to it.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.sociallayer.MBComponent;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.MathUtils;
import net.dravafen.papertrell.utils.TextUtils;

public class FreeFlowHeader extends FrameLayout {

    private Context mContext;
    private FrameLayout flMain;
    private ImageView ivBg;
    private Drawable drawableRead,drawableStop;
    private FreeFlowHeaderListener headerListener;
    private PTextView tvHeader;
    private PTextView txtSkip;
    private MBComponent mblurbComponent = null;
    private String pageTitle = "";
    /**
     * Holds -1 until setHeaderText runs, so onConfigurationChanged does nothing before then.
     */
    private int headerTextVisiblity=-1;
    private String headerText;
    private boolean showSkip;
    private String instanceId; 
    /**
     * Static, so it is shared by every header, and each inflation of a header resets it to false.
     */
    public static boolean isReading = false;
    
    public interface FreeFlowHeaderListener{
        public WebView getWebView();
        public void finishActivity();
    }
    private static final int BTN_READ = 1;

    public void setHeaderListener(FreeFlowHeaderListener headerListener){
        this.headerListener = headerListener;
    }

/**
 * The Skip button is shown when value is true and removed from layout (GONE) when false.
 */
public void setSkipButton(boolean value) {
	showSkip = value;
	if(showSkip)
	txtSkip.setVisibility(View.VISIBLE);
	else
	txtSkip.setVisibility(View.GONE);
	
}

    public FreeFlowHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        if (isInEditMode());
        init();
        this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(headerListener != null) {
					// Scrolls to the top of the listener's WebView.
					WebView wv = headerListener.getWebView();
					wv.scrollTo(0, 0);
				}
				
			}
		});
        
    }
    
    private void init(){
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
            flMain = (FrameLayout) inflater.inflate(R.layout.freeflowheader, this);
            ivBg = (ImageView)flMain.findViewById(R.id.img_header_bg);
            tvHeader = (PTextView) flMain.findViewById(R.id.txtHeader);
            txtSkip = (PTextView) flMain.findViewById(R.id.txtSkip);
            txtSkip.setOnClickListener(new OnClickListener() {
      			
      			@Override
      			public void onClick(View view) {
      				if(headerListener!=null){
      					headerListener.finishActivity();
      				}
      			}
      		});
    	    
    	isReading = false;
    }

    public void setHeaderText(String text, int textColor,int visible){
        headerTextVisiblity=visible;
        tvHeader.setVisibility(visible);
    	headerText=text;
    	if (headerTextVisiblity==View.VISIBLE){
        	tvHeader.setTextColor(textColor);
    		DisplayUtils.setCurrentScreenDimension(mContext);
        	int configuredReadControlSize = MathUtils.getRatioOf(DisplayUtils.CURRENT_DISPLAY_WIDTH,150,740);
        	// The title width is the display width minus twice a control size. That size comes
        	// from MathUtils.getRatioOf on the current display width with 150 and 740.
        	TextUtils.setTVValue(tvHeader, text, DisplayUtils.CURRENT_DISPLAY_WIDTH-(2*configuredReadControlSize));
        }
        // The Skip text takes the same color even when the title is hidden.
        txtSkip.setTextColor(textColor);
        
     }

    public void onConfigurationChanged(){
    	// Refits the title to the new display width, but only when a non-empty title is visible.
    	if (headerText != null && !headerText.equals("") && headerTextVisiblity==View.VISIBLE){
    		DisplayUtils.setCurrentScreenDimension(mContext);
        	int configuredReadControlSize = MathUtils.getRatioOf(DisplayUtils.CURRENT_DISPLAY_WIDTH,150,740);
        	TextUtils.setTVValue(tvHeader, headerText, DisplayUtils.CURRENT_DISPLAY_WIDTH-(2*configuredReadControlSize));
        }
    	
    }
      
    public void setHeaderImage(String headerImagePath){
        final Bundle imageExtra = new Bundle();
        imageExtra.putString("Color", "#cccccc");
        GlideUtils glideUtils = new GlideUtils();
        glideUtils.setHeaderImage(mContext, headerImagePath, ivBg, imageExtra);
        // Sets the background height to the top bar height.
        ivBg.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
    }
    
    /**
	 * Stores the page details and adds the MBlurb component
	 */
	public void initMblurb(String instanceId, String pageTitle){
		this.pageTitle = pageTitle;
		this.instanceId = instanceId;
		// Each call creates and adds a new component.
		addMBlurbControl();
    }
	
	/**
	 * If initMblurb has not created a component, the values are only stored and nothing is shown.
	 */
	public void setMblurbDetails(String instanceId,String pageTitle) {
		this.pageTitle = pageTitle;
		this.instanceId = instanceId;
		if(mblurbComponent != null){
			mblurbComponent.setPageDetails(instanceId, pageTitle);
		}
	}
	
	private void addMBlurbControl(){
		
		// Builds no component when the instance id or title is null.
		if(mContext == null || instanceId == null || pageTitle == null) return; 
		
		mblurbComponent = new MBComponent(mContext, instanceId, pageTitle);
		
		if(mblurbComponent != null && flMain != null){
			
		    ((LinearLayout)flMain.findViewById(R.id.llMBContainer)).addView(mblurbComponent);
		    
			// The component is always added to the container. BookShelfTheme.ENABLE_MBLURB only
			// controls whether the container is shown.
			if(!BookShelfTheme.ENABLE_MBLURB){
				((LinearLayout)flMain.findViewById(R.id.llMBContainer)).setVisibility(View.GONE);
			} else {
				((LinearLayout)flMain.findViewById(R.id.llMBContainer)).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Calls onResume of the MBlurb component
	 */
	public void onResume(){
		
		if(mblurbComponent != null){
			mblurbComponent.onResume();
		}
	}
	/**
	 * Calls onDestroy of the MBlurb component
	 */
	public void onDestroy(){
		
		if(mblurbComponent != null){
			mblurbComponent.onDestroy();
		}
	}
}
