/*
 * Shows one piece of free-flow HTML content in a SwipeWebView, with a header above it and an
 * optional bottom settings bar that holds a bookmark button. onCreate runs only on a fresh launch.
 * It finds the views, wires the listeners, configures the WebView and starts LoadPropertiesAsynch.
 * In the background that task reads the intent bundle and the component's XML properties, then
 * works out the file to load, the instance id and the caption. Its onPostExecute, on the UI
 * thread, loads the file, fills the header and dismisses the progress dialog. The background steps
 * write fields that the UI steps read later. Taps and scrolls in the WebView show or hide the
 * settings bar, and the bookmark button sends a title the user enters to the page's JavaScript.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.EnumForcedOrientations;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.LayoutHeightRatio;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.AddNewView;
import net.dravafen.papertrell.customviews.SwipeWebView;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.AndroidBug5497Workaround;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.MapUtils;
import net.dravafen.papertrell.utils.StructureContentData;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.dom4j.Node;
import org.dom4j.tree.DefaultAttribute;

public class FF01 extends PapyrusBaseLibraryActivity implements FreeFlowClients.FreeFlowListener {

	/**
	 * Header, content and footer heights as ratios against a reference height of
	 * RATIO_CALCULATED_FOR (480); init passes them to LayoutHeightRatio along with
	 * PapyrusConst.SCREEN_HEIGHT.
	 */
	private final int HEADER_HEIGHT_RATIO = 44;
	private final int CONTENT_HEIGHT_RATIO = 320;
	private final int FOOTER_HEIGHT_RATIO = 0;
	private final int RATIO_CALCULATED_FOR = 480;

	/**
	 * Only contextName starts as an empty string; the rest start null. A null contentpath matters
	 * because setExtraParams and parseProperties fill it only while it is still null. So the
	 * ContentFile action parameter wins over the chapter built from the file path, which wins over
	 * the component's ContentFile property.
	 */
	private String componentInstanceID, headerImage, headerText,
			forcedOrientations,contentpath,fileToload,instanceId,xpath,structuredContentPath,structuredDataId,structureTemplatePath,contextName="";
	private SwipeWebView wvFreeFlowContentView;
	/**
	 * headerTextVisibility starts at 0, the value of View.VISIBLE, so header text counts as
	 * visible until parseProperties or HomeComponentProperties sets it.
	 */
	private int headerTextVisibility,headerTextColor = Color.parseColor("#ffffff");
	private Node contentNode;
	private ComponentData componentData;
	private ProgressDialog pdDialog;
	/**
	 * showSettingPanel stays false until parseProperties reads ShowSettingPanel, and the scroll
	 * listener only moves the bar while it is true. isSkip comes from the showSkip extra; it stops
	 * loadContent from storing last-read details and drives the header's skip button.
	 */
	private boolean showHeaderText,  showSettingPanel = false,isStructuredContent,isSkip=false;
	private FreeFlowHeader ffHeader;
	private FreeFlowHeader.FreeFlowHeaderListener fflistener;
	private EnumForcedOrientations fOrientations;
	/**
	 * initListener gives ibBookmark this id so the shared onClick switch can recognise it.
	 */
	private static final int BTN_BOOKMARK_ID = 1;

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case BTN_BOOKMARK_ID:
				addBookmark();
				break;
			}
		}
	};

	private ImageButton ibBookmark;
	private FrameLayout flSettings;
	private boolean isBottomBarVisible = true;
	private TranslateAnimation taShowBar = null, taHideBar = null;
	/**
	 * A single tap flips the bar between shown and hidden. Scrolling up only hides it, and only
	 * when it is visible. Both do nothing unless the settings panel is enabled.
	 */
	private SwipeWebView.WebViewScrollListener wvScrollListener = new SwipeWebView.WebViewScrollListener() {

		@Override
		public void onSingleTap() {
			if (showSettingPanel) {
				isBottomBarVisible = !isBottomBarVisible;
				if (isBottomBarVisible)
					showBar();
				else
					hideBar();
			}
		}

		@Override
		public void onScrollup() {
			if (showSettingPanel && isBottomBarVisible) {
				hideBar();
			}

		}

	};
	private ImageView ivheaderShadow;
	/**
	 * Set on the first finished page load that has a selector, so the jump to the selector happens
	 * once and not on every later page load.
	 */
	private boolean isPageScrolled;
	/**
	 * Comes from the bundle's hashMapExtra. setExtraParams may add a "selector" entry, and the map
	 * is passed to FFUtils.loadFileInWebView.
	 */
	private HashMap<String, Object> mapExtras=null;
 
	private void setWebSettings() {
		// fix for Jelly Bean WebView issues
		Utils.fixJellyBeanWebviewIssues(wvFreeFlowContentView);
		// JavaScript must be enabled for the javascript: calls in addBookmark and onBackPressed.
		// File access lets the WebView open local content paths.
		WebSettings setting = wvFreeFlowContentView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setAllowFileAccess(true);
		setting.setDomStorageEnabled(true);
	}
	
	private void setWebViewHeight(){
		// Runs only when the curr_app_store_type string resource matches app_store_type_kindle. It
		// then adds a bottom margin of getStatusBarHeight pixels to the WebView.
		if (getResources()
				.getString(R.string.curr_app_store_type).equals(
						getResources()
								.getString(
										R.string.app_store_type_kindle))) {
			
			int deviceNavBarheight = getStatusBarHeight();
			LinearLayout.LayoutParams wvParam=(LinearLayout.LayoutParams) wvFreeFlowContentView.getLayoutParams();
			wvParam.bottomMargin=deviceNavBarheight;
			wvFreeFlowContentView.setLayoutParams(wvParam);
		}
	}
	
	public int getStatusBarHeight() {
		// Returns 0 when hasOnScreenSystemBar reports on-screen bars. Otherwise it returns the
		// platform's status_bar_height dimension in pixels, or 0 when that resource is not found,
		// because getIdentifier returns 0.
		int statusBarheight = 0;
		if (hasOnScreenSystemBar()){
	        return statusBarheight;
		}
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	    	statusBarheight = getResources().getDimensionPixelSize(resourceId);
	    }
	    return statusBarheight;
	}

	// device which have on screen system bars or not
	private boolean hasOnScreenSystemBar() {
		// Compares the raw display height, read through reflection, with the height the app is
		// given. If the reflective call fails, the raw height stays 0 and the result is false. For
		// example, raw 1280 against 1184 gives 96 > 0, which is true.
		Display display = getWindowManager().getDefaultDisplay();
		int rawDisplayHeight = 0;
		try {
			Method getRawHeight = Display.class.getMethod("getRawHeight");
			rawDisplayHeight = (Integer) getRawHeight.invoke(display);
		} catch (Exception e) {
			// ignore
		}

		int UIRequestedHeight = display.getHeight();

		return rawDisplayHeight - UIRequestedHeight > 0;
	}
	
	
	/**
	 * When there is saved state, the activity finishes instead of rebuilding, so content only
	 * comes from a fresh launch. The order matters: the layout must be set before init looks up
	 * views, and init must run before initListener and setWebSettings use those views.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Utils.Logd("time onCreate", "time onCreate : " + System.currentTimeMillis());
		Utils.Logd("nook", "nook ff01 oncreate");
		if(paramBundle != null){
			Utils.Logd("nook", "nook ff01 oncreate finish");
			finish();
			
		}else{
		setContentView(R.layout.ff01);
		Utils.setHardWareFlags(getWindow());
		init();
		initListener();
		setWebSettings();
		setWebViewHeight();
		// On HONEYCOMB and later, the task runs on the thread pool executor, so it can run
		// alongside other AsyncTasks instead of waiting in the serial queue.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			new LoadPropertiesAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			new LoadPropertiesAsynch().execute();
		}
		}
		
	}

	private void setHeader() {
         ffHeader.setHeaderImage(headerImage);
         // The header gets an empty string unless headerTextVisibility is VISIBLE, so a hidden
         // header holds no stale text.
         ffHeader.setHeaderText(headerTextVisibility == View.VISIBLE ? headerText: "",headerTextColor ,headerTextVisibility);         
	}

	private void init() {
		// Reads shared global state. When it is null, componentInstanceID stays null, and
		// parseProperties and setPageDetails skip the component XML.
		componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
		mContext = this;
		if (null != componentData) {
			componentInstanceID = componentData.getInstanceID();
		}
		// This is only a starting value. setExtraParams, the chapter attributes or the first
		// object's properties in setPageDetails may replace it.
		instanceId = getIntent().getStringExtra("instnaceId");
		LayoutHeightRatio lHeightRatio = new LayoutHeightRatio(
				HEADER_HEIGHT_RATIO, CONTENT_HEIGHT_RATIO, FOOTER_HEIGHT_RATIO,
				PapyrusConst.SCREEN_HEIGHT, RATIO_CALCULATED_FOR);
		lHeightRatio.setTopBarHeight(PapyrusConst.layoutHeights
				.getTopBarHeight());

		wvFreeFlowContentView = (SwipeWebView) findViewById(R.id.wvFreeFlowContentView);
		ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
		wvFreeFlowContentView
				.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wvFreeFlowContentView.setListener(wvScrollListener);
		xpath = getIntent().getStringExtra("xpath");
		ffHeader = (FreeFlowHeader) findViewById(R.id.llHeader);
		flSettings = (FrameLayout) findViewById(R.id.flSettings);
		ibBookmark = (ImageButton) findViewById(R.id.ibbookmark);

		((LinearLayout) findViewById(R.id.llContent)).setPadding(0,
				PapyrusConst.layoutHeights.getTopBarHeight(), 0, 0);

		// The top padding on llContent above pushes the content below the top bar, and Glide then
		// loads the header shadow image.
		GlideUtils glideUtils=new GlideUtils();
		glideUtils.setheadershadowImg(mContext, ivheaderShadow);

		AndroidBug5497Workaround.assistActivity ( this ); 
		
	}

	private void initListener() {
		ibBookmark.setId(BTN_BOOKMARK_ID);
		ibBookmark.setOnClickListener(onClick);

		// Gives the header access to the WebView and a way to close this activity.
		fflistener = new FreeFlowHeader.FreeFlowHeaderListener() {

			@Override
			public WebView getWebView() {
				return wvFreeFlowContentView;
			}

			@Override
			public void finishActivity() {
				((Activity) mContext).finish();

			}
		};

		ffHeader.setHeaderListener(fflistener);

	}

	private void addBookmark() {
		// The dialog shows the header text only if the header itself shows it.
		boolean isHeaderTextVisible = (headerTextVisibility == View.VISIBLE ? true: false);
		new AddNewView(mContext, isHeaderTextVisible, headerText,
				mContext.getResources().getString(R.string.add_bookmark), "",
				headerImage, new AddNewView.AddNewListener() {

					@Override
					public boolean onBtnDoneClick(String txtEntered) {

						// Returns false for an empty title, after a toast, and true once the title
						// has been sent to the page.
						if (!txtEntered.equals("")) {
							try {
								// URL-encoding keeps the title from breaking the single-quoted
								// JavaScript string. For example, "Ann's notes" becomes
								// "Ann%27s+notes".
								Utils.callJavascript(wvFreeFlowContentView,
										"javascript:Pptrl_addBookMark('"
												+ URLEncoder.encode(txtEntered,"utf-8") + "')");
							} catch (UnsupportedEncodingException e) {

								e.printStackTrace();
							}

							return true;
						} else {
							Utils.showToast(
									mContext,
									mContext.getResources().getString(
											R.string.title_cannot_be_empty));
							return false;
						}
					}

					@Override
					public void onBtnCancelClick() {

					}
				}).show();

	}

	private void hideBar() {
		// Setting the flag here keeps it correct even when the scroll listener calls this without
		// toggling it.
		Utils.Logd("barHide", "barHide");
		isBottomBarVisible = false;
		// The hide animation is built once and reused. It lasts 300 ms, and setFillAfter keeps the
		// bar at its end position.
		if (taHideBar == null) {
			taHideBar = GetAnimation.getTranslateAnim(0, 0, 0, 1,
					300, Animation.RESTART);
			taHideBar.setFillAfter(true);
		}
		// The listener makes the frame invisible as soon as the animation starts.
		taHideBar.setAnimationListener(new AnimListener());
		flSettings.setAnimation(taHideBar);
		flSettings.startAnimation(taHideBar);
		// Disabling the bar and the bookmark button keeps a hidden bar from taking clicks.
		flSettings.setEnabled(false);
		flSettings.setClickable(false);
		ibBookmark.setEnabled(false);
		ibBookmark.setClickable(false);
	}

	private void showBar() {
		Utils.Logd("barShow", "barShow");
		isBottomBarVisible = true;
		// Visibility is restored first because hiding left the frame INVISIBLE.
		flSettings.setVisibility(View.VISIBLE);
		if (taShowBar == null) {
			taShowBar = GetAnimation.getTranslateAnim(0, 0, 1, 0,
					300, Animation.RESTART);
			taShowBar.setFillAfter(true);
		}
		flSettings.setAnimation(taShowBar);
		flSettings.startAnimation(taShowBar);
		flSettings.setEnabled(true);
		flSettings.setClickable(true);
		ibBookmark.setEnabled(true);
		ibBookmark.setClickable(true);
	}

	/**
	 * Attached only to the hide animation. Its start callback hides and disables the settings
	 * frame.
	 */
	private class AnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationStart(Animation arg0) {
			flSettings.setVisibility(View.INVISIBLE);
			flSettings.setEnabled(false);

		}

	}

	private void setExtraParams() {
		// Runs on the background thread. Nothing here happens without a BundleExtra, not even the
		// file-path fallback at the end.
		Bundle  mBundle=getIntent().getBundleExtra("BundleExtra");
		if(null != mBundle){
			mapExtras = (HashMap<String, Object>) mBundle.getSerializable("hashMapExtra");
			if(mapExtras != null && mapExtras.containsKey("showSkip")){
				// The value is converted with toString and then parsed, so "true" in any case sets
				// isSkip, and any other text clears it.
				isSkip= Boolean.parseBoolean(mapExtras.get("showSkip").toString());
			}
			if(mBundle.getSerializable("structureContentExtra") != null)
			{
				StructureContentData STDATA = (StructureContentData)mBundle
						.getSerializable("structureContentExtra");
				structuredContentPath=STDATA.dataSrc;
				structuredDataId=STDATA.dataID;
				structureTemplatePath=STDATA.templatePath;
				instanceId = STDATA.guId;
				headerText = STDATA.caption;
				// A missing guId or caption becomes "", and the caption also becomes the context
				// name.
				instanceId = (null == instanceId) ? "" : instanceId;
				headerText = (null == headerText) ? "" : headerText;
				contextName = headerText;
			}
			String strActionParameters = mBundle
					.getString("ActionParameters");
			if (strActionParameters != null) {
				HashMap<String, String> mapActionParams = (HashMap<String, String>) MapUtils.convertToMap(strActionParameters);
				// IsStructured defaults to "false" when the key is absent.
				isStructuredContent =TextUtils.parseStringToBoolean(Utils.getKeyValue(mapActionParams, "IsStructured", "false"));
				contentpath=mapActionParams.get("ContentFile");
				if (mapActionParams.containsKey("selector")) {
					// The selector is copied into mapExtras, creating the map if needed, so
					// onPageFinishLoading can scroll to it.
					if(mapExtras == null){
						mapExtras = new HashMap<String, Object>();
					}
					mapExtras.put("selector", mapActionParams.get("selector"));
				}
			}
			// A link of this page (getInternalLink) or the last read names its page by filePath:
			// the chapter holding that page is shown.
			String filePath = FFUtils.getExtraParams(getIntent()).getFilePath();
			// For example, filePath "intro.html" gives //chapter[pages/page/@url='intro.html'],
			// which selects the chapter that holds that page.
			if (contentpath == null && filePath != null) {
				contentpath = "//chapter[pages/page/@url='" + filePath + "']";
			}
		}
		
	}
	
	private void setInstanceId(){
		// Reads the instanceId attribute of the node at contentpath from the component XML.
		this.instanceId=(String) DataProcessor.parseXMLString(contentpath+ "/@instanceId", componentData.getXmlParser());
	}
	
	void loadStructureContent(){
		// Uses a local fileToload, so the field keeps its value. Nothing is loaded when the
		// resolved path is null.
		String fileToload = Utils.getStructureContentFile(structuredDataId, structuredContentPath, structureTemplatePath);
		if(fileToload != null){
			FFUtils.loadFileInWebView(wvFreeFlowContentView,fileToload , mapExtras);
		}
	}
		
	private void loadContent(){
		// Does nothing if no file was resolved. Otherwise it loads the file and, unless isSkip is
		// set, stores it as the last-read item under the current book.
		if(fileToload != null){
			FFUtils.loadFileInWebView(wvFreeFlowContentView,fileToload , mapExtras);
			Utils.Logv("GloballastRead", "GloballastRead_book Id : "+PapyrusConst.CURRENT_BOOK_ID +" instanceId : " + instanceId + " structuredDataId : "+structuredDataId);
			if(!isSkip){
				Utils.storelastFFReadDetails(mContext,PapyrusConst.CURRENT_BOOK_ID,PapyrusConst.CURRENT_BOOK_NAME,instanceId, true,"","");
			}
		}
	}
	
	private void setPageDetails() {
		
		// Structured content resolves its file from the data id, the source path and the template.
		// Everything else goes through the component XML at contentpath.
		if(structuredContentPath != null)
		{
			fileToload = Utils.getStructureContentFile(structuredDataId, structuredContentPath,structureTemplatePath);
			
		}else
		{
			if(componentData!=null){
				this.contentNode=DataProcessor.parseXMLNode(contentpath, componentData.getXmlParser()) ;
			}
			
			
			if(contentNode != null){
				if(contentNode.getName().equalsIgnoreCase("chapter")){
					// contentpath now names the page URL attribute, which getInternalLink falls
					// back to.
					contentpath=contentpath+"/pages/page/@url";
					Node instanceAttr = contentNode.selectSingleNode("@instanceId");
					if(instanceAttr != null)
						this.instanceId = ((DefaultAttribute) instanceAttr).getStringValue();
					// A first page's ObjInstanceId overrides the chapter's instanceId.
					Node objInstanceNode = contentNode.selectSingleNode("pages/page/@ObjInstanceId");
					if(objInstanceNode != null)
					{
						this.instanceId =  objInstanceNode.getStringValue();
					}
					contextName =headerText;
					try {
						String urlToLoad = contentNode.selectSingleNode("pages/page/@url")
								.getStringValue();
						// lower-case the first character to match the actual file path
						urlToLoad =  urlToLoad.substring(0, 1).toLowerCase()+urlToLoad.substring(1);
						fileToload = FileUtils.getContentPath(mContext,urlToLoad);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					// Any other node takes the caption, instance id and HTML path from its first
					// "object" entry. When there are none, fileToload stays null.
					ArrayList<HashMap<String, String>> itemsArr = DataProcessor.parsePropertiesFromNode(contentNode,"object");
					if(itemsArr != null && itemsArr.size() > 0){
						this.contextName = itemsArr.get(0).get("Caption");
						headerText=contextName;
						this.instanceId = itemsArr.get(0).get("ObjInstanceId");
						fileToload = FileUtils.getFFHtmlFilePath(mContext, itemsArr.get(0));
					}
				}
			}
		}
		
	}
	
	private void parseProperties(){
		if (null == componentData) {
			return;
		}
		// Only the first properties map of the content section is used, and every key falls back
		// to a default when it is missing.
		ArrayList<HashMap<String, String>> propertymaplist = DataProcessor
				.parseProperties("/sections/section[@name='content']/properties",
						componentData);

		if (propertymaplist != null && propertymaplist.size() > 0) {
			HashMap<String, String> mapPropertyList = propertymaplist.get(0);
			headerImage = Utils.getKeyValue(mapPropertyList,"HeaderBackground","");
			headerText = Utils.getKeyValue(mapPropertyList,"HeaderText","");
			headerTextColor=TextUtils.parseStringToColor(Utils.getKeyValue(mapPropertyList,"HeaderTextColor","#ffffff"),"#ffffff");
			forcedOrientations = Utils.getKeyValue(mapPropertyList,"ForcedOrientations","");
			// parseBoolean ignores case, so "True" gives true and the "False" default gives false.
			showHeaderText = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList,"ShowHeaderText","False"));
			showSettingPanel = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList,"ShowSettingPanel","False"));
			
			// Orientation and view changes must happen on the UI thread, while this method runs in
			// doInBackground. The Runnable is queued before onPostExecute, so setHeader sees the
			// updated headerTextVisibility.
			runOnUiThread (new Runnable() {
			@Override
			public void run()
			{
				if (!forcedOrientations.equals(null) && !forcedOrientations.equals(""))
				{
					fOrientations = EnumForcedOrientations.getEnum(forcedOrientations);
					DisplayUtils.setScreenForcedOrientations(fOrientations, (Activity)mContext);
				}
				else
				{
					DisplayUtils.setScreenConfiguration((Activity)mContext);
				}
				headerTextVisibility = showHeaderText ? View.VISIBLE : View.INVISIBLE;		
				if (showSettingPanel){
					flSettings.setVisibility(View.VISIBLE);
				}
			}});	
			

			if (!headerImage.equals("")) {
			}
			
			// The property's ContentFile is used only when the intent provided no path.
			if(contentpath == null && mapPropertyList.get("ContentFile") != null){
				contentpath = mapPropertyList.get("ContentFile");
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		// Before the references are dropped, audio is released and the WebView is given an empty
		// URL.
		super.onDestroy();
		Utils.Logd("nook", "nook ff01 ondestroy");
		CustomWebClient.releaseAudio();
		if (null != ffHeader) {
			ffHeader.onDestroy();
		}
		if (pdDialog != null) {
			pdDialog.dismiss();
		}
		if (wvFreeFlowContentView != null) {
			wvFreeFlowContentView.loadUrl("");
		}
		// release objects
		pdDialog = null;
		componentData = null;
		wvFreeFlowContentView = null;
		xpath = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// CustomWebClient gets the application context here on every resume.
		CustomWebClient.getInstance().setContext(getApplicationContext());
		if (null != ffHeader) {
			// Header onResume is posted 50 ms after this activity resumes.
			new Handler().postDelayed (new Runnable(){
				@Override
				public void run(){
					ffHeader.onResume();
				}
			}, 50);
			
		}
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, any audio stops and the page is asked to run
		// storeLastRead.
		super.onBackPressed();
		// for stopping audio on back button press
		CustomWebClient.releaseAudio();
		Utils.callJavascript(wvFreeFlowContentView,
				"javascript:storeLastRead()");
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The header is told about the change only when PapyrusConst allows screen rotation.
		if (PapyrusConst.ALLOW_SCREEN_ROTATION){
			ffHeader.onConfigurationChanged();
		}
	}
	
	@Override
	public void onOverrideUrl(String url) {
		// Opens the URL in the external browser activity, looked up by class name, under the
		// "browserUrl" key.
		Bundle extras = new Bundle();
		extras.putString("browserUrl",url);
		this.startActivityWithClassName(mContext,"net.dravafen.papertrell.components.commoncomponents.webbrowser.ExternalBrowser",extras);
	}

	@Override
	 public void onPageFinishLoading(WebView view, String url){
		// The null check covers callbacks that arrive after onDestroy has cleared the WebView.
		if(wvFreeFlowContentView!=null){
			if(mapExtras!=null && mapExtras.containsKey("selector") && !isPageScrolled){
				isPageScrolled=true;
				Utils.Logd("selector", "selector : "+mapExtras.get("selector").toString());
				FFUtils.scrollInWebView(wvFreeFlowContentView,mapExtras.get("selector").toString());
			}
			if (pdDialog!=null){
				pdDialog.cancel();
			}
		}
	}

	@Override
	public String getContextName() {
		return contextName;
	}
	
	@Override
	public String getInternalLink(FreeFlowClients.FreeFlowListener listener) {
		// For non-structured content, the link is built from the first page url of contentNode.
		// When contentNode is missing or has no page url, contentpath is used instead.
		Node pageUrlNode = (contentNode != null) ? contentNode.selectSingleNode("pages/page/@url") : null;
		// When contentNode has a page URL and the content is not structured, the link uses that
		// URL, e.g. "p1.html". Otherwise it uses contentpath, which may already end in
		// /pages/page/@url.
		return (isStructuredContent || pageUrlNode == null) ? FFUtils.getInternalLink(isStructuredContent,componentInstanceID,instanceId, contentpath) :
			FFUtils.getInternalLink(isStructuredContent,componentInstanceID,instanceId, pageUrlNode.getStringValue());
	}

	// loads the properties and page details in the background, then loads the content
	private class LoadPropertiesAsynch extends
			AsyncTask<Void, Void, Void> {
		/**
		 * Runs on the UI thread before the background work. The dialog cannot be dismissed by
		 * touching outside it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdDialog = new ProgressDialog(mContext);
			if (pdDialog != null) {
				pdDialog.setMessage(mContext.getResources().getString(
						R.string.loader_message_loading));
				pdDialog.setCanceledOnTouchOutside(false);
				pdDialog.show();
			}
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			setExtraParams();
			boolean isStructureContent=false;
			if(structuredContentPath != null)
			{
				headerTextVisibility=HomeComponentProperties.getInstance().getHeadertextVisibility();
				headerImage=HomeComponentProperties.getInstance().getHeaderImagePath();
				isStructureContent=true;
			}else{
				parseProperties();
			}
			setPageDetails();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			FreeFlowClients ffWebLoader = new FreeFlowClients(wvFreeFlowContentView,null,true,true,FF01.this,mContext,getWindow(),instanceId);
			loadContent();
			setHeader();
			ffHeader.initMblurb(instanceId, contextName);
			ffHeader.setSkipButton(isSkip);
			Utils.Logd("time afterload", "time afterload : " + System.currentTimeMillis());
			if(pdDialog!=null){
				pdDialog.cancel();
			}
		}
		
		/**
		 * Refreshes the header from the current header fields.
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			setHeader();		
		}
	}
}
