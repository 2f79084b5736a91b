/*
 * Hosts the quiz result screens as tabs: QuizResult always, and QuizReview as a second tab only
 * when showCorrectAnswer is set. Both tabs get the "TotalTaken" time from this activity's intent.
 * Each tab is the display width divided by the tab count. An arrow image is moved under the
 * selected tab, and the selected tab gets a lighter background. The order in onCreate matters:
 * noOfTabs is set before setTabWidth divides by it, init finds the views before configUI and
 * configTabs use them, and configTabs reads the arrow's layout params before its first
 * setSelectedTab call.
 */
package net.dravafen.papertrell.components.quiz;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class QuizResultMain extends TabActivity
{
    /**
     * Left margin in pixels given to each tab indicator.
     */
    private final int TABS_MARGIN = 1;
    private GlideUtils glideUtils;
    
    private Context mContext;
    private TabHost.OnTabChangeListener onTabChabnge;
    	
    private UserSelectedData selecteddata;
    private QuizProperties quizProperties;
    private ImageView ivBG;
    private ImageView ivHeaderBG;
    private ImageView ivheaderShadow;
    private PTextView txtHeader;
    private LinearLayout llTabBar;
    private ImageView ivArrow;
    private RelativeLayout.LayoutParams arrowParams;
    private TabWidget tabWidget;
    private ArrayList<UserSelectedData> userSelectedDataList;
    
    private int noOfTabs = 0;
    String TotTimeTaken ;
    private int displayWidth;
    private int displayHeight;
    /**
     * Index of the tab whose background is highlighted; -1 before the first selection.
     */
    private int prevSelectedIndex = -1;
    private int TAB_WIDTH = 150;
    /**
     * Black at a low alpha, so the selected tab looks lighter than normal tabs at alpha #44.
     */
    private String TAB_SELECTED_COLOR = "#11000000";
    private String TAB_NORMAL_COLOR = "#44000000";
    private int TAB_BACKGROUND = Color.parseColor("#44000000");
    /**
     * Tab the arrow points at; -1 until a tab is selected, so a rotation before then skips moving
     * the arrow.
     */
    private int currentTabIndex = -1;
    TabHost tabHost;
    private Intent intent;
    TabHost.TabSpec spec;
    public QuizResultMain() 
    {
    	// The listener reads tabHost, which exists only after init, so it is registered only in
    	// configTabs after the tabs are added.
    	onTabChabnge = new TabHost.OnTabChangeListener() 
    	{
    		public void onTabChanged(String tabId) 
    		{
    			int index = tabHost.getCurrentTab();
    			setSelectedTab(index);
    		}
    	};
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {

        super.onCreate(savedInstanceState);
        // Recreated with saved state, the activity closes instead of rebuilding its tabs.
        if (savedInstanceState != null) 
		{
			finish();
		} 
		else 
		{
			setContentView(R.layout.quizresulttab);	        	
	        DisplayUtils.setScreenConfiguration(this);
	        mContext              = this;
	        TotTimeTaken          = getIntent().getExtras().getString("TotalTaken");
	        quizProperties = (QuizProperties)QuizConst.quizCommonProperties;
	        userSelectedDataList = QZ01.userSelectedList;
	        if(quizProperties.showCorrectAnswer)
	        {
	        	noOfTabs = 2;
	        }
	        else
	        {
	        	noOfTabs = 1;
	        }
	        setCurrentScreenDimensions();
	        init();        
	        configUI();
	        setTabWidth();
	        setLayoutParams();
	        configTabs();
   		}
	}
    
    private void init() 
    {
		
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		ivBG = (ImageView) findViewById(R.id.ivBG);
		ivHeaderBG = (ImageView) findViewById(R.id.ivHeaderBG);
		ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
		ivArrow = (ImageView) findViewById(R.id.ivArrow);
		llTabBar = (LinearLayout) findViewById(R.id.llTabBar);
		txtHeader = (PTextView) findViewById(R.id.txtHeader);
		glideUtils = new GlideUtils();
		glideUtils.setheadershadowImg(mContext, ivheaderShadow);
		
	}
    
	private void configTabs() 
    {    
        ////////Quiz Result Tab////////
        this.intent = new Intent().setClass(getApplicationContext(), QuizResult.class);
        intent.putExtra("TotalTaken", TotTimeTaken);
        addTab("Quiz Result", intent,0);
        ///////Quiz Answers ///////
        if(quizProperties.showCorrectAnswer)
        {
	        this.intent = new Intent().setClass(this, QuizReview.class);
	        intent.putExtra("TotalTaken", TotTimeTaken);
	        addTab("Quiz Answers", intent,1);
        }
        // Runs after the tabs are added, so every indicator gets TAB_WIDTH.
        setTabSpace();
        tabHost.setOnTabChangedListener(onTabChabnge);
        arrowParams = (RelativeLayout.LayoutParams) ivArrow
		.getLayoutParams();
        Drawable dd = getResources().getDrawable(R.drawable.tab_arrow);
    	RelativeLayout.LayoutParams tabBarParam = (RelativeLayout.LayoutParams) llTabBar
    			.getLayoutParams();
    	// Offsets the tab bar from its top by the arrow drawable's height minus 5 px.
    	tabBarParam.setMargins(0, dd.getIntrinsicHeight() - 5, 0, 0);
    	llTabBar.setLayoutParams(tabBarParam);
       // The first tab is highlighted and the arrow placed by hand, because the change listener
       // was attached after tab 0 became current and does not fire for it.
       setSelectedTab(0);
       
    }
	private void setTabWidth() 
    {
    	// noOfTabs is 1 or 2 after onCreate, so the division is never by zero; e.g. a 1080 px
    	// display with two tabs gives 540 px each.
    	TAB_WIDTH = displayWidth / noOfTabs;
	}
	private void setCurrentScreenDimensions() 
    {
		// Refreshes the shared DisplayUtils values first, then copies the width and height.
		DisplayUtils.setCurrentScreenDimension(mContext);
		displayWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH;
		displayHeight = DisplayUtils.CURRENT_DISPLAY_HEIGHT;
		
	}
	private void setSelectedTab(int index) 
    {
		// Tab indicators are children of the widget in the order they were added, so the tab index
		// is also the child position.
		View view = tabHost.getTabWidget().getChildAt(index);
		view.setBackgroundColor(Color.parseColor(TAB_SELECTED_COLOR));
		if (prevSelectedIndex >= 0) 
		{
			tabHost.getTabWidget().getChildAt(prevSelectedIndex)
			.setBackgroundColor(Color.parseColor(TAB_NORMAL_COLOR));
		}
		prevSelectedIndex = index;	
		setArrowLeft(index);
		currentTabIndex = index;
	}
	private void setArrowLeft(int index) 
    {
		// Puts the arrow's left edge at the centre of the tab: width 540 and index 1 give 540 +
		// 270 = 810.
		int arrowLeft = TAB_WIDTH * index + (TAB_WIDTH / 2);
		arrowParams.leftMargin = arrowLeft;
		Utils.Logd("arrowParams.leftMargin "
				+ arrowParams.leftMargin, "logquiztab");
		ivArrow.setLayoutParams(arrowParams);
	}
	private void setLayoutParams() 
    {
		FrameLayout.LayoutParams mParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, PapyrusConst.layoutHeights.getTopBarHeight());
		mParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		ivHeaderBG.setLayoutParams(mParam);	
	}
	private void setTabSpace() 
    {
		int tabChildrenCount = tabWidget.getChildCount();
		for (int i = 0; i < tabChildrenCount; i++) 
		{
			View currentView = tabWidget.getChildAt(i);
			// The cast holds because TabWidget is a LinearLayout and gives its added children
			// LinearLayout params; requestLayout below applies the new widths.
			LinearLayout.LayoutParams currentLayout = (LinearLayout.LayoutParams) currentView
			.getLayoutParams();
			currentLayout.width = TAB_WIDTH;
			currentLayout.setMargins(TABS_MARGIN, 0, 0, 0);
		}
		
		tabWidget.requestLayout();
	}
	private void addTab(String title, Intent intent,int tabIndex)
    {
		LayoutInflater inflator = LayoutInflater.from(getApplicationContext());
		// Inflated with no parent; the tab widget supplies layout params when the indicator is
		// added.
		View tabIndicator = inflator.inflate(R.layout.quiztab, null);

		tabIndicator.setBackgroundColor(Color.parseColor(TAB_NORMAL_COLOR));
		PTextView tv = (PTextView) tabIndicator.findViewById(R.id.tvTabTitle);
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setText(title);
		// Every tab gets the tag taken from tabIndex.
		TabHost.TabSpec spec= tabHost.newTabSpec("" + tabIndex)
				.setIndicator(tabIndicator)
				.setContent(intent);
		tabHost.addTab(spec);
		
	}
	private void configUI() 
    {	
		// Nothing is styled when no quiz properties are shared; the header colour is set even when
		// the header text is hidden.
		if(quizProperties!=null)
		{
			Bundle imageExtra = new Bundle();
			// Size hint for the image loads: the screen width plus 50 px.
			imageExtra.putInt("maxWidth", PapyrusConst.SCREEN_WIDTH+50);
			glideUtils = new GlideUtils();
			glideUtils.setBackgroundImage(mContext, quizProperties.bgImage, ivBG,imageExtra);  //bg image
			glideUtils.setHeaderImage(mContext, quizProperties.headerBackground, ivHeaderBG,imageExtra);
			if(quizProperties.showHeaderText)
			{
				txtHeader.setText(quizProperties.headerText);
			}
			txtHeader.setTextColor(quizProperties.headerTextColor);
		} 
		
	}
	@Override
	protected void onDestroy() 
    {
		super.onDestroy();
	}
    @Override
	public void onConfigurationChanged(Configuration newConfig) 
    {
		super.onConfigurationChanged(newConfig);
		// Only when rotation is allowed: recompute sizes, move the arrow under the current tab and
		// refit the header text to the display width less 150 px.
		if(PapyrusConst.ALLOW_SCREEN_ROTATION)
		{
			setCurrentScreenDimensions();
			setTabWidth();
			if(currentTabIndex!=-1)
				setArrowLeft(currentTabIndex);
			if(quizProperties.showHeaderText)				
				TextUtils.setTVValue(txtHeader, quizProperties.headerText,(DisplayUtils.CURRENT_DISPLAY_WIDTH-150)); 
		}
    }
}
