/*
 * Shows a component's HTML content in a Cordova web view below a free-flow header. onCreate sets
 * up the window, Cordova and the views, then starts LoadPropertiesAsynch. In the background it
 * reads the intent's bundle (setExtraParams) and takes header settings from the home component for
 * structured content or from the component's properties otherwise (parseProperties). It then
 * resolves the page file (setPageDetails). On the UI thread the task loads that file into the web
 * view, fills the header and passes instanceId and contextName to the header; page links are
 * routed through CustomWebClient instead of being loaded by the web view.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.EnumForcedOrientations;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.LayoutHeightRatio;
import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.MapUtils;
import net.dravafen.papertrell.utils.StructureContentData;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.dom4j.Node;
import org.dom4j.tree.DefaultAttribute;

public class FF07 extends CordovaActivity {

	private ComponentData componentData;
	private String forcedOrientations;
	private String contentpath;
	private boolean showHeaderText;
	private String headerImage;
	private String headerText;
	private EnumForcedOrientations fOrientations;
	private FreeFlowHeader ffHeader;
	private final int HEADER_HEIGHT_RATIO = 44;
	private final int CONTENT_HEIGHT_RATIO = 320;
	private final int FOOTER_HEIGHT_RATIO = 0;
	private final int RATIO_CALCULATED_FOR = 480;
	private String structuredContentPath = null; 
	private String structuredDataId = null;
	private String structureTemplatePath = null;
	/**
	 * Extras from the launching bundle; setExtraParams adds the selector action parameter here,
	 * creating the map when the bundle had none.
	 */
	private HashMap<String, Object> mapExtras = null;
	private boolean isStructuredContent = false;
	private String contextName="";
	private int headerTextVisibility;
	private String instanceId;
	private int headerTextColor = Color.parseColor("#ffffff");
	private String componentInstanceID;
	Context mContext;
	/**
	 * Read from ShowSettingPanel; when true, the settings frame is made visible on the UI thread.
	 */
	private boolean showSettingPanel = false;
	private FrameLayout flSettings;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes before
		// the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The mask covers both flags and only FLAG_FULLSCREEN is in the value, so fullscreen is
		// set and FLAG_FORCE_NOT_FULLSCREEN is cleared.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN|WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		setContentView(R.layout.ff07);
		
		// Cordova's init builds appView through makeWebView, which looks up R.id.cordovaWebView,
		// so the layout must already be set.
		super.init();  //cordova init
		
		initFF07();
		launchUrl = "file:///android_asset/www/index.html";
		
		if(Build.VERSION.SDK_INT >= 11) {
			new LoadPropertiesAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		}else {
			new LoadPropertiesAsynch().execute((Void[])null);
		}
		
		// Links clicked in the page are handled by the app instead of the web view
		SystemWebViewClient systemWebViewClient = new SystemWebViewClient((SystemWebViewEngine) appView.getEngine()) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView not to load the url itself, so the result of
				// processUrl decides whether the page navigates.
				return CustomWebClient.getInstance().processUrl(mContext, url.toString(),null,null);
			}
		};
		
		WebView webView = ((WebView)appView.getEngine().getView());
		// Replaces the client installed by Cordova's engine, so this must come after init.
		webView.setWebViewClient(systemWebViewClient);
	
		
		
	}
	

	
	@Override
	protected CordovaWebView makeWebView() {
		// Binds Cordova to the SystemWebView declared in the ff07 layout instead of creating a new
		// one.
		SystemWebView webView = (SystemWebView) findViewById(R.id.cordovaWebView);
		return new CordovaWebViewImpl(new SystemWebViewEngine(webView));
	}
	
	@Override
	protected void createViews() {
		if (preferences.contains("BackgroundColor")) {
			int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
		}
		// Gives the web view touch focus once Cordova has built the views.
		appView.getView().requestFocusFromTouch();
	}
	

	private void initFF07() {
		// A fresh LayoutHeights replaces the shared one, so the top bar height read below comes
		// from this new object.
		PapyrusConst.layoutHeights = new LayoutHeights();
		componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
		mContext = this;
		if(componentData != null)
			componentInstanceID = componentData.getInstanceID();

		ffHeader = (FreeFlowHeader) findViewById(R.id.llHeader);
		flSettings = (FrameLayout) findViewById(R.id.flSettings);
		instanceId = getIntent().getStringExtra("instnaceId");
		// Built from header 44, content 320 and footer 0 units against a 480 reference and the
		// screen height.
		LayoutHeightRatio lHeightRatio = new LayoutHeightRatio(HEADER_HEIGHT_RATIO,CONTENT_HEIGHT_RATIO,FOOTER_HEIGHT_RATIO,PapyrusConst.SCREEN_HEIGHT, RATIO_CALCULATED_FOR);
		lHeightRatio.setTopBarHeight(PapyrusConst.layoutHeights.getTopBarHeight());


	}

	private class LoadPropertiesAsynch extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params ) {

			// setExtraParams must run first: it sets structuredContentPath, which picks both the
			// header source here and the file lookup in setPageDetails.
			setExtraParams();
			boolean headerSet = false;
			if( structuredContentPath != null)
			{
				// Structured content uses the home component's header image and text visibility,
				// so parseProperties, with its orientation and settings panel handling, is
				// skipped.
				headerTextVisibility = HomeComponentProperties.getInstance().getHeadertextVisibility();
				headerImage  = HomeComponentProperties.getInstance().getHeaderImagePath();
				headerSet = true;
			}else
			{
				parseProperties();
			}
			
			
			setPageDetails();
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			setHeader();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread: the page is loaded before the header is filled, and
			// initMblurb gets the instanceId and contextName resolved in the background.
			loadContent();
			setHeader();
			ffHeader.initMblurb(instanceId, contextName);
			Utils.Logd("time afterload", "time afterload : "+System.currentTimeMillis());
		}
	
	};
	
	
	private Node contentNode = null;
	private String fileToload = null;
	private  void setPageDetails()
	{
		if( structuredContentPath != null)
		{
			// Structured content ignores contentpath; the file comes from the data id, source and
			// template of the structured content extra.
			fileToload = Utils.getStructureContentFile(structuredDataId,structuredContentPath, structureTemplatePath);
		}else
		{
			if( componentData != null )
				contentNode = DataProcessor.parseXMLNode( contentpath, componentData.getXmlParser() );
			if( contentNode != null )
			{
				
				if( contentNode.getName().equalsIgnoreCase("chapter") )
				{
					contentpath = contentpath + "/pages/page/@url";
					Node instanceIdNode = contentNode.selectSingleNode( "@instanceId");
					if( instanceIdNode != null )
						instanceId = ((DefaultAttribute)instanceIdNode).getStringValue();
					// A page-level ObjInstanceId overrides the chapter's instanceId when both
					// exist.
					Node objInstanceNode = contentNode.selectSingleNode( "pages/page/@ObjInstanceId" );
					if( objInstanceNode != null )
					{
						instanceId = objInstanceNode.getStringValue();
					}
					contextName = headerText;
					try {
						
						String urlToLoad = contentNode.selectSingleNode( "pages/page/@url" ).getStringValue();
						// Only the first character is lowercased, so Pages/index.html becomes
						// pages/index.html before FileUtils.getContentPath resolves it; a missing
						// url or an empty value throws inside the try and leaves fileToload null.
						urlToLoad = urlToLoad.substring(0,1).toLowerCase() + urlToLoad.substring(1);
						fileToload = FileUtils.getContentPath(mContext, urlToLoad);
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
				else
				{
					// Non-chapter nodes use only the first object's properties, and that whole map
					// goes to FileUtils.getFFHtmlFilePath to build the path.
					ArrayList<HashMap<String,String>> itemsArr = DataProcessor.parsePropertiesFromNode( contentNode, "object");	
					if( itemsArr != null && itemsArr.size() > 0 )
					{
						contextName =itemsArr.get(0).get("Caption");
						headerText =contextName;
						instanceId=itemsArr.get(0).get("ObjInstanceId");
						fileToload = FileUtils.getFFHtmlFilePath(mContext, itemsArr.get(0));
					}
				}
			}
		}
		
	}
	
	private void loadContent() {
		if( fileToload != null)
		{
			if(!fileToload.startsWith("file://")){
				fileToload = "file://" + fileToload;
			}
			loadUrl(fileToload);
		}
	}

	private void setExtraParams()
	{

		Bundle mBundle = getIntent().getBundleExtra("BundleExtra");
		if( mBundle != null)
		{
			mapExtras = (HashMap<String, Object>)mBundle.getSerializable("hashMapExtra");
			// Unlike FF06, no extras key returns early here, so structured content data and
			// ActionParameters are both read.
			if(  mBundle.getSerializable("structureContentExtra") != null)
			{
				StructureContentData stData	= (StructureContentData)mBundle.getSerializable("structureContentExtra");
				structuredContentPath = stData.dataSrc;
				structuredDataId = stData.dataID;
				structureTemplatePath = stData.templatePath;
				instanceId = stData.guId;
				headerText = stData.caption;

				instanceId = (instanceId == null)? "":instanceId;
				headerText = (headerText == null)? "":headerText;
				contextName = headerText;	

			}
			String actionParameters = mBundle.getString( "ActionParameters");
			if( actionParameters != null)
			{
				HashMap<String,String> mapActionParams = (HashMap<String,String>)MapUtils.convertToMap(actionParameters);
				isStructuredContent =TextUtils.parseStringToBoolean(Utils.getKeyValue(mapActionParams, "IsStructured", "false"));
				// This ContentFile takes precedence, since parseProperties fills contentpath only
				// while it is null.
				contentpath = mapActionParams.get("ContentFile");
				if(mapActionParams.containsKey("selector"))
				{
					// A selector is kept even when the bundle carried no hashMapExtra, by creating
					// the map.
					if( mapExtras == null)
						mapExtras = new HashMap<String, Object>();
					mapExtras.put("selector", mapActionParams.get("selector"));
				}
			}
		}

	}

	private void setHeader() {
		ffHeader.setHeaderImage(headerImage);
		// The header gets an empty string instead of headerText unless headerTextVisibility is
		// View.VISIBLE.
		ffHeader.setHeaderText( (headerTextVisibility == View.VISIBLE)? headerText:"", headerTextColor,headerTextVisibility);
	}
	
	private void parseProperties()
	{
		if( componentData == null )
			return;
		ArrayList<HashMap<String,String>> propertymaplist = DataProcessor.parseProperties( "/sections/section[@name='content']/properties", componentData);
		if( propertymaplist == null  || propertymaplist.size() <= 0 )
			return;
		HashMap<String,String> mapPropertyList = propertymaplist.get(0);
		headerImage = Utils.getKeyValue(mapPropertyList, "HeaderBackground", "");
		headerText  = Utils.getKeyValue(mapPropertyList, "HeaderText", "");
		headerTextColor = TextUtils.parseStringToColor(Utils.getKeyValue(mapPropertyList, "HeaderTextColor","#ffffff"),"#ffffff");
		forcedOrientations = Utils.getKeyValue(mapPropertyList, "ForcedOrientations", "");
		
		showHeaderText =  Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "ShowHeaderText","False"));
		// Boolean.parseBoolean ignores case, so True or true shows the panel and any other value
		// hides it.
		showSettingPanel =  Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "ShowSettingPanel","False"));
		
		// Runs on the UI thread because this method is called from doInBackground; an empty
		// ForcedOrientations uses the default screen configuration, and the settings frame is only
		// ever shown here, never hidden.
		runOnUiThread(new Runnable() {
			public void run() {
				if( forcedOrientations.equals(null) || forcedOrientations.equals("") ) 
				{
					DisplayUtils.setScreenConfiguration((Activity)mContext);
				}
				else
				{
					fOrientations = EnumForcedOrientations.getEnum(forcedOrientations);
					DisplayUtils.setScreenForcedOrientations( fOrientations, (Activity)mContext  );
				}
				headerTextVisibility = (showHeaderText == true)?View.VISIBLE : View.INVISIBLE;
				if( showSettingPanel )
					flSettings.setVisibility(View.VISIBLE);
					
				
			}
		});


		// The properties' ContentFile is used only when the action parameters gave none.
		if(contentpath == null)
		{
			if( mapPropertyList.get("ContentFile") != null )
			{
				contentpath = mapPropertyList.get("ContentFile");
			}
		}
	}

}
