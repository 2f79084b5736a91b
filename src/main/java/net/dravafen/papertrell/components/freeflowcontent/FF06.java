/*
 * Opens a PDF chosen for the current component in the PDF viewer, then closes itself. onCreate
 * sets up the layout and starts LoadPropertiesAsynch. Its background step reads the launching
 * intent's bundle (setExtraParams), then the header source: the home component settings for
 * structured content, or the component's content properties otherwise (parseProperties). Back on
 * the UI thread, setHeader fills the header and loadContent resolves fileToLoad, either straight
 * from the extras or from the component XML, and hands it to startPDFViewer. The print, share and
 * dual mode flags read in parseProperties are passed on to the viewer.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pdfiumpdfviewer.PDFActivity;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.EnumForcedOrientations;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.AndroidBug5497Workaround;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.MapUtils;
import net.dravafen.papertrell.utils.StructureContentData;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.dom4j.Node;
import org.dom4j.tree.DefaultAttribute;

public class FF06 extends PapyrusBaseLibraryActivity
{
	/**
	 * Shared component data taken from PapyrusConst in init; when it is null, parseProperties and
	 * the XML lookup in loadContent have nothing to read.
	 */
	private ComponentData componentData;
	private String forcedOrientations;
	private String contentpath;
	private boolean showHeaderText;
	private boolean enablePrintMode;
	private boolean enableShareMode;
	private boolean enableDualMode;
	private String headerimage;
	private String headerText;
	private EnumForcedOrientations fOrientations;
	private ProgressDialog pdDialog;
	private ImageView ivheaderShadow;
	private FreeFlowHeader ffHeader;
	private String xpath;
	private final int HEADER_HEIGHT_RATIO = 44;
    private final int CONTENT_HEIGHT_RATIO = 320;
	private final int FOOTER_HEIGHT_RATIO = 0;
	private final int RATIO_CALCULATED_FOR = 480;
	/**
	 * Path of the PDF to open; once set, from extras or from XML, loadContent skips the lookup and
	 * launches the viewer, and while it stays null no viewer is started.
	 */
	private String fileToLoad;;
	@Override
	@SuppressLint("NewApi")
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A recreated instance is closed instead of being restored
		if( savedInstanceState != null )
		{
			finish();
		}
		else
		{
			setContentView(R.layout.ff06);
			DisplayUtils.setScreenConfiguration(FF06.this);
			Utils.setHardWareFlags(getWindow());
			init();
			// executeOnExecutor exists from API 11, where the task runs on the thread pool
			// executor; older versions fall back to execute.
			if(Build.VERSION.SDK_INT >= 11) {
				new LoadPropertiesAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
			}else {
				new LoadPropertiesAsynch().execute((Void[])null);
			}
		}

	}

	/**
	 * The header gets an empty string instead of headerText whenever headerTextVisibility is not
	 * View.VISIBLE.
	 */
	private void setHeader() {
		ffHeader.setHeaderImage(headerimage);
		ffHeader.setHeaderText( (headerTextVisibility == View.VISIBLE)? headerText:"", headerTextColor, headerTextVisibility);
	}

	private void init()
	{
		componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
		mContext = this;
		// instanceId may later be replaced by the structured content extra or by the content XML.
		instanceId = getIntent().getStringExtra("instnaceId");
		ivheaderShadow = (ImageView)findViewById(R.id.ivheaderShadow);
		xpath = getIntent().getStringExtra("xpath");
		ffHeader = (FreeFlowHeader) findViewById(R.id.llHeader);
		LinearLayout llContent = (LinearLayout) findViewById (R.id.llContent);
		// Top padding equal to the top bar height keeps the content below the header.
		llContent.setPadding(0, PapyrusConst.layoutHeights.getTopBarHeight(), 0, 0);
		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setheadershadowImg(mContext, ivheaderShadow);
		AndroidBug5497Workaround.assistActivity(this);
	}
	
	private class LoadPropertiesAsynch extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created on the UI thread before the background work starts and is
			// cancelled in onPostExecute.
			pdDialog = new ProgressDialog(mContext);
			pdDialog.setMessage(mContext.getResources().getString(R.string.loader_message_loading));
			pdDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params ) {
			// setExtraParams must run first, because structuredContentPath, which picks the header
			// source below, is set only there.
			setExtraParams();
			if(structuredContentPath != null)
			{
				// Structured content takes its header image and text visibility from the home
				// component settings, so parseProperties is skipped along with its content path,
				// orientation, print, share and dual mode values.
				headerTextVisibility = HomeComponentProperties.getInstance().getHeadertextVisibility();
				headerimage  = HomeComponentProperties.getInstance().getHeaderImagePath();
			}else
			{
				parseProperties();
			}	
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground; loadContent may start PDFActivity and
			// call finish, and the dialog is cancelled after that call either way.
			setHeader();
			loadContent();
			if( pdDialog != null )
				pdDialog.cancel();
		}
	}

	private String structuredContentPath = null; 
	private HashMap<String, Object> mapExtras = null;
	private boolean isStructuredContent = false;
	private String contextName="";
	private int headerTextVisibility;
	private String instanceId;
	/**
	 * White unless parseProperties reads a HeaderTextColor.
	 */
	private int headerTextColor = Color.parseColor("#ffffff");
	
	private void setExtraParams()
	{

		Bundle mBundle = getIntent().getBundleExtra("BundleExtra");
		if( mBundle != null)
		{
			// A filePath entry wins over filefullPath when both are present, and either one
			// returns early, so structured content data and ActionParameters in the same bundle
			// are then not read.
			mapExtras = (HashMap<String, Object>)mBundle.getSerializable("hashMapExtra");
			if(mapExtras != null)
			{
				if(mapExtras.containsKey("filePath"))
				{
					fileToLoad = mapExtras.get("filePath").toString();
					return;
				}else if(mapExtras.containsKey("filefullPath"))
				{
					fileToLoad = mapExtras.get("filefullPath").toString();
					return;
				}
			}

			if(  mBundle.getSerializable("structureContentExtra") != null)
			{
				StructureContentData stData	= (StructureContentData)mBundle.getSerializable("structureContentExtra");
				// A non-null dataSrc marks the launch as structured content, which doInBackground
				// checks to choose the header source.
				structuredContentPath = stData.dataSrc;
				instanceId = stData.guId;
				headerText = stData.caption;

				// A null guid or caption becomes an empty string, so later header and context code
				// gets a non-null value.
				instanceId = (instanceId == null)? "":instanceId;
				headerText = (headerText == null)? "":headerText;
				contextName = headerText;	

			}
			String actionParameters = mBundle.getString( "ActionParameters");
			if( actionParameters != null)
			{
				HashMap<String,String> mapActionParams = (HashMap<String,String>)MapUtils.convertToMap(actionParameters);
				isStructuredContent =TextUtils.parseStringToBoolean(Utils.getKeyValue(mapActionParams, "IsStructured", "false"));
				// This ContentFile is kept over the one in the component properties, because
				// parseProperties fills contentpath only while it is still null.
				contentpath = mapActionParams.get("ContentFile");
			}
		}
		
	}
	private void loadContent() {
		// The component XML is consulted only when no file came from the extras, using contentpath
		// as the XPath.
		if( fileToLoad == null)
		{
			Node contentNode = null;
			if( componentData != null )
				contentNode = DataProcessor.parseXMLNode( contentpath, componentData.getXmlParser() );
			if( contentNode == null )
				return;

			if( contentNode.getName().equalsIgnoreCase("chapter") )
			{
				// Example: a contentpath of /book/chapter[1] becomes
				// /book/chapter[1]/pages/page/@url.
				contentpath = contentpath + "/pages/page/@url";
				// A chapter without an instanceId attribute keeps the current instanceId.
				Node instanceAttr = contentNode.selectSingleNode( "@instanceId");
				if( instanceAttr != null )
					instanceId = ((DefaultAttribute)instanceAttr).getStringValue();
				contextName = headerText;
				try {

					String urlToLoad = contentNode.selectSingleNode( "pages/page/@url" ).getStringValue();
					// Only the first character is lowercased, so Pages/doc.pdf becomes
					// pages/doc.pdf; a missing url attribute or an empty value throws inside the
					// try, leaving fileToLoad null so no viewer starts.
					urlToLoad = urlToLoad.substring(0,1).toLowerCase() + urlToLoad.substring(1);
					fileToLoad = urlToLoad;
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			else
			{
				// Any other node is read as a list of object properties; only the first item
				// supplies caption, instance id and url, and an empty list leaves fileToLoad null.
				ArrayList<HashMap<String,String>> itemsArr = DataProcessor.parsePropertiesFromNode( contentNode, "object");	
				if( itemsArr != null && itemsArr.size() > 0 )
				{
					contextName =itemsArr.get(0).get("Caption");
					headerText =contextName;
					instanceId=itemsArr.get(0).get("ObjInstanceId");
					fileToLoad = itemsArr.get(0).get("url");

				}
			}
		}
		if( fileToLoad != null)
		{
			startPDFViewer();	
		}
	}
	
	
	private void startPDFViewer()
	{
		// The last-read details are stored before launching, using the instanceId resolved from
		// extras or XML.
		Utils.storelastFFReadDetails( mContext, PapyrusConst.CURRENT_BOOK_ID, PapyrusConst.CURRENT_BOOK_NAME, instanceId, false, "","");
		Uri uri = null;
		// A filefullPath value is parsed as it is, while other paths are first resolved through
		// FileUtils.getSDCardPathOf.
		if(mapExtras!= null && mapExtras.containsKey("filefullPath"))
		{
			uri = Uri.parse(fileToLoad);
		}else
		{
			String path = FileUtils.getSDCardPathOf( fileToLoad );

			uri = Uri.parse(path);
		}

		Intent intent = new Intent( this, PDFActivity.class);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setData(uri);
		intent.putExtra("EnablePrint", enablePrintMode);
		intent.putExtra("EnableShare",enableShareMode);
		intent.putExtra("EnableDualMode",enableDualMode);
		startActivity(intent);
		// Finishing here means returning from the viewer goes to the activity that launched this
		// one.
		finish();
	}
	
	private void parseProperties()
	{
		if( componentData == null )
			return;
		// Only the first properties map of the content section is used.
		ArrayList<HashMap<String,String>> propertymaplist = DataProcessor.parseProperties( "/sections/section[@name='content']/properties", componentData);
		if( propertymaplist == null  || propertymaplist.size() <= 0 )
			return;
		final HashMap<String,String> mapPropertyList = propertymaplist.get(0);
		headerimage = Utils.getKeyValue(mapPropertyList, "HeaderBackground", "");
		headerText  = Utils.getKeyValue(mapPropertyList, "HeaderText", "");
		headerTextColor = TextUtils.parseStringToColor(Utils.getKeyValue(mapPropertyList, "HeaderTextColor","#ffffff"),"#ffffff");
		forcedOrientations = Utils.getKeyValue(mapPropertyList, "ForcedOrientations", "");

		// Boolean.parseBoolean ignores case, so the True and False defaults parse as true and
		// false, and any other value reads as false.
		showHeaderText =  Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "ShowHeaderText","False"));
		enablePrintMode = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "EnablePrint","True"));
	    enableShareMode = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "EnableShare","True"));
	    enableDualMode = Boolean.parseBoolean(Utils.getKeyValue(mapPropertyList, "EnableDualMode","False"));
		// Orientation and header visibility are applied on the UI thread because this method runs
		// from doInBackground; an empty ForcedOrientations uses the default screen configuration.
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
			}
		});
		if(!headerimage.equals(""))
		{
		}
		
		if(contentpath == null)
		{
			if( mapPropertyList.get("ContentFile") != null )
			{
				contentpath = mapPropertyList.get("ContentFile");
			}
		}
	}

	@Override
	protected void onDestroy() 
	{
		// Releases web client audio, calls the header's onDestroy, dismisses the dialog, drops the
		// component data and requests garbage collection.
		super.onDestroy();
		Utils.Logd("nook", "nook ff01 ondestroy");
		CustomWebClient.releaseAudio();
		if( ffHeader != null )
		{
			ffHeader.onDestroy();
		}
		if( pdDialog != null)
			pdDialog.dismiss();
		pdDialog = null;
		componentData = null;
		xpath = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// Audio is released after the default back handling as well as in onDestroy.
		CustomWebClient.releaseAudio();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

}
