package net.dravafen.papertrell.components.microapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.microapp.common.MA07Utils;
import net.dravafen.papertrell.components.microapp.morsecode.MorseCodeList;
import net.dravafen.papertrell.components.microapp.morsecode.MorseCodeMessage;
import net.dravafen.papertrell.components.microapp.morsecode.MorseCodeReference;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.tree.DefaultElement;

/**
 * Home screen of the Morse code micro app. Three buttons open the reference, preset list and
 * message screens. On a fresh create it loads preset messages into a table for this instance when
 * the content version is newer than the one stored.
 */
public class MA07 extends Activity implements GlideListener
{
	private ImageButton btnReference;
	private Button btnPresets, btnTypeMessage;
	// --fetching Image URL from XML file
	public static String MA07_BACKGROUND_IMAGE;
	public static String MA07_HEADER_IMAGE;
	public static String MA07_TABLE_NAME, VERSION_KEY;
	
	public static int MA07_HEADER_TEXT_COLOR;
	public static String MA07_HEADER_TITLE;
	public static String MA07_SHOW_HEADER_TITLE;
	
	
	private ImageView ivBG, ivHeader;
	//adding header stub
	private FrameLayout flHeader;
	private PTextView tvHeaderTitle;
	private RelativeLayout rlInfoContainer;
	private static final int BTN_REFERENCE_ID = 1;
	private static final int BTN_PRESETS_ID = 2;
	private static final int BTN_TYPE_MESSAGE_ID = 3;
	private Context mContext;
	
	
	
	private String instanceId;
	

	private ComponentData componentData;
	
	private boolean isNewVersion=false;
	private float oldVersion=-1;
				
	private ArrayList<HashMap<String,String>> arrMorseCodeSavedMsgs=new ArrayList<HashMap<String,String>>();
	private ArrayList<HashMap<String,String>> arrMorseCodeItems = new ArrayList<HashMap<String,String>>();
	private String contentUrl;
	///Db Processor
	private DBProcessor dbProcessor;	
	private GlideLib glideLib;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		// A restored instance closes itself instead of rebuilding, because the static fields and
		// component data it relies on are set only during a fresh create.
		if (savedInstanceState != null)
			finish();
		else
		{
			
			setContentView(R.layout.ma07);
			
			DisplayUtils.setScreenConfiguration(this);
			Utils.setHardWareFlags(getWindow());

			mContext = this;

			// The order here is required. init looks up the views and reads instanceId, which
			// initListener, parseProperties and setUI then use. initDB needs instanceId. It also
			// sets dbProcessor and VERSION_KEY, and both must exist before bindMorseCodeDataItems
			// queries them.
			init();

			initListener();

			parseProperties();// Here we are fetching the values from XML
			setUI();// Here we are Implementing the values from XML to UI of
					// component
			configUI();
			//User options
			dbProcessor=initDB(mContext);
			
			
			
			bindMorseCodeDataItems();
			
		}

	}

	
	/*********
	 * LOADS THE MORSE CODE ITEMS INTO THE DB WHEN THE CONTENT VERSION IS NEWER
	 *********/
	private void  bindMorseCodeDataItems()
	{
		
		// Only the first content item's version and url are used. With no items, isNewVersion
		// stays false and nothing is parsed or stored.
		if(arrMorseCodeSavedMsgs!=null && arrMorseCodeSavedMsgs.size()>0)
			isNewVersion=isNewVersion(Float.parseFloat(arrMorseCodeSavedMsgs.get(0).get("version")));
					
		// Items are parsed and stored only when the content version is newer than the stored one,
		// or when no version has been stored yet.
		if(isNewVersion)
		{
			contentUrl=arrMorseCodeSavedMsgs.get(0).get("url");
			Utils.Logd("ma07Url", "ma07Url : "+contentUrl);
			arrMorseCodeItems=MA07Utils.parseMorseCodeXML(contentUrl);
			MA07Utils.storeData(arrMorseCodeItems,arrMorseCodeSavedMsgs.get(0).get("version"),dbProcessor);
		}	
		//Transferring data from SAS DB to current DB.
		 restoreSasDBToPapertrell(mContext);
	}
	
	
	
	/**
	 * Returns true when the settings table has no row for VERSION_KEY, which is the first run, or
	 * when currentVersion is greater than the stored value. For example, stored 1.0 with content
	 * 1.1 gives true, and stored 1.0 with content 1.0 gives false. A stored value that is not a
	 * number makes Float.parseFloat throw NumberFormatException.
	 */
	private boolean  isNewVersion(float currentVersion)
	{
		boolean isNew=true;
		
		String query="select value from 'settings' where key='" + VERSION_KEY + "';";
		Cursor cursor=dbProcessor.executeQuery(query);
		
		if (cursor != null && cursor.moveToFirst())
		{
			oldVersion=Float.parseFloat(cursor.getString(cursor.getColumnIndex("value")));
			cursor.close();
			
			if(currentVersion>oldVersion)
				isNew=true;
			else
				isNew=false;
		}
				
		return isNew;
	}
	
	
	
	private void init()
	{
		// Views are looked up only when component data is present. Every later setup step assumes
		// these fields were filled here.
		if (PapyrusConst.CURRENT_COMPONENT_DATA != null)
		{
			componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
			instanceId=componentData.getInstanceID();
			
			btnReference = (ImageButton) findViewById(R.id.btnmorsecodereference);
			btnPresets = (Button) findViewById(R.id.btnmorsecodepresets);
			btnTypeMessage = (Button) findViewById(R.id.btnmorsecodemessage);

			ivHeader = (ImageView) findViewById(R.id.ivheader);
			ivBG = (ImageView) findViewById(R.id.ivBG);
			
			tvHeaderTitle = (PTextView) findViewById(R.id.txtheader);
			flHeader = (FrameLayout) findViewById(R.id.layoutHeader);
			rlInfoContainer = (RelativeLayout) findViewById(R.id.rlinfocontainer);
			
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
		// The layout ids are replaced with the fixed ids 1 to 3 so the single shared click handler
		// can switch on the constants.
		btnReference.setId(BTN_REFERENCE_ID);
		btnPresets.setId(BTN_PRESETS_ID);
		btnTypeMessage.setId(BTN_TYPE_MESSAGE_ID);

		btnReference.setOnClickListener(onClick);
		btnPresets.setOnClickListener(onClick);
		btnTypeMessage.setOnClickListener(onClick);
	}
	private View.OnClickListener onClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case BTN_REFERENCE_ID:
					startActivity(new Intent(getApplicationContext(), MorseCodeReference.class));
					break;
					
				case BTN_PRESETS_ID:
					startActivity(new Intent(getApplicationContext(), MorseCodeList.class));
					break;
					
				case BTN_TYPE_MESSAGE_ID:
					startActivity(new Intent(getApplicationContext(), MorseCodeMessage.class));
					break;
					
				default:
					break;
			}
		}
	};

	
	/**
	 * <pre>
	 * Method is parsed for the xml file used to initialize the components. This method parses the property and set to the respective values.
	 *
	 * @return void.
	 * </pre>
	 **/
	private void parseProperties()
	{
		// Only the first properties map is used. Missing keys fall back to defaults: no title,
		// title hidden, and white for the header text colour and both images.
		ArrayList<HashMap<String, String>> propertymaplist = DataProcessor.parseProperties("/sections/section[@name='ComponentProperties']/properties", componentData);

		if (propertymaplist != null && propertymaplist.size() > 0)
		{

			HashMap<String, String> mapProperties = propertymaplist.get(0);

			MA07_HEADER_TITLE = Utils.getKeyValue(mapProperties, "HeaderText", "");
			MA07_SHOW_HEADER_TITLE = Utils.getKeyValue(mapProperties, "ShowHeaderText", "false");
			
			MA07_HEADER_TEXT_COLOR = TextUtils.parseStringToColor(Utils.getKeyValue(mapProperties,
					"HeaderTextColor", "#ffffff"),
					"#ffffff");

			MA07_HEADER_IMAGE = Utils.getKeyValue(mapProperties, "HeaderBackground", "#ffffff");
			MA07_BACKGROUND_IMAGE = Utils.getKeyValue(mapProperties, "BgImage", "#ffffff");
			
			// The ContentFile property names the node whose items list the message content. Each
			// item must carry a url attribute. The version attribute is optional and defaults to
			// "1.0".
			Node contentNode = DataProcessor.parseXMLNode("./" + mapProperties.get("ContentFile") + "/items", componentData.getXmlParser());
			
			
            
			if (contentNode != null)
			{
				List elements = ((Element) contentNode).elements();
				for (int i = 0; i < elements.size(); i++)
				{
					HashMap<String, String> map = new HashMap<String, String>();
					DefaultElement itemEle = (DefaultElement) elements.get(i);
					map.put("url", itemEle.attribute("url").getValue());
					String version = "1.0";
					if(itemEle.attribute("version")!= null)
					{
						version= itemEle.attribute("version").getValue();
					}
					
							
					map.put("version", version);
					
					arrMorseCodeSavedMsgs.add(map);
				}
			}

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
		// The background image may be decoded up to 50 pixels wider than the current display
		// width.
		budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH + 50);
		
		GlideUtils glideUtils = new GlideUtils();
		
		glideUtils.setBackgroundImage(mContext, MA07_BACKGROUND_IMAGE, ivBG, budnle);
			glideUtils.setHeaderImage(mContext, MA07_HEADER_IMAGE, ivHeader, null);

		 DisplayUtils.setCurrentScreenDimension(mContext);

		// The title is limited to the display width minus 150, the same limit reapplied after
		// rotation.
		TextUtils.setHeaderTextProperties(tvHeaderTitle, MA07_HEADER_TEXT_COLOR,MA07_HEADER_TITLE,DisplayUtils.CURRENT_DISPLAY_WIDTH - 150, MA07_SHOW_HEADER_TITLE);
	}

	private void configUI()
	{
		LinearLayout.LayoutParams layoutHeaderParam = (LinearLayout.LayoutParams) flHeader.getLayoutParams();
		// The header frame and its image both take the top bar height, so the image fills the
		// header.
		layoutHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		flHeader.setLayoutParams(layoutHeaderParam);
		
		FrameLayout.LayoutParams ivHeaderParam = (FrameLayout.LayoutParams) ivHeader.getLayoutParams();
		ivHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		ivHeader.setLayoutParams(ivHeaderParam);
		
		// On Kindle the fullscreen flag is cleared after layout setup.
		if(PapyrusConst.IS_KINDLE)
			((Activity)mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		

	}



	private  DBProcessor  initDB(Context context)
	{
		dbProcessor=new DBProcessor(context, 1);
		// The table name comes from the instance id with hyphens removed. For example, instance
		// "ab-12" gives table "MA07_ab12" and version key "MA07_ab12_version". A null id gives
		// "MA07_". These are static fields, so the most recently created instance sets them.
		MA07_TABLE_NAME="MA07_"+(instanceId!=null ? TextUtils.replaceWith(instanceId, "-", "") : "");
		VERSION_KEY=MA07_TABLE_NAME + "_version";
		Utils.Logd("ma07Table : ","ma07Table : "+MA07_TABLE_NAME);
		
		// The table is created only if absent, so rows from earlier runs are kept.
		String createTableQuery = "CREATE TABLE IF NOT EXISTS '"+MA07_TABLE_NAME+"'"+" ("
			   
				+"'pk' INTEGER PRIMARY KEY  AUTOINCREMENT," +
		        "'text' TEXT NOT NULL ," +
		        "'editable' BOOLEAN DEFAULT TRUE)";
		dbProcessor.executeDBManagement(createTableQuery);
		dbProcessor.executeDBManagement(Utils.getSettingsTableQuery());
		return dbProcessor;
	}
	
	
	
	/*************
	 * TO RESTORE THE DB FROM SAS TO PAPERTRELL
	 **************/
	private void restoreSasDBToPapertrell(Context _context) {
		// This copy runs only inside the package com.dravafen.sas, and only once, as recorded by
		// a shared preference. The flag is set even when the source database could not be opened
		// or holds no rows, so the copy is not retried.
		if (getApplicationContext().getPackageName()
				.equalsIgnoreCase("com.dravafen.sas")
				&& !getIsSasDBUpdated()) {
			
			DBProcessor sasDBProcessor = new DBProcessor(_context, 2);
			if (sasDBProcessor.myDb != null) {
				String query = "SELECT * FROM " + "MorseCodePresets";

				Cursor cursorSASGrp = sasDBProcessor.executeQuery(query);
				
				if (cursorSASGrp != null && cursorSASGrp.moveToFirst()) {
					do {
						
						cursorSASGrp.getString(cursorSASGrp.getColumnIndex("pk"));
						String text = cursorSASGrp.getString(cursorSASGrp.getColumnIndex("text"));
						String isEditable = cursorSASGrp.getString(cursorSASGrp.getColumnIndex("editable"));
						
						boolean editable = false;
						// Only rows whose editable column reads "1" are copied. They fill just the
						// text column and take the table's default for editable.
						if (isEditable.equalsIgnoreCase("1"))
							editable = true;
							
						// Save the row in PT
						if (editable == true) {
							// Escape quotes so the preset text stays a single SQL literal
							String escapedText = text != null ? text.replace("'", "''") : null;

							String insertQuery = "insert into '" + MA07_TABLE_NAME + "' " + 
											 "('text') " + 
											 "values" + " ('" + escapedText + "')";
							dbProcessor.executeDBManagement(insertQuery);
						}
					} while (cursorSASGrp.moveToNext());
					cursorSASGrp.close();
				}
			}
			setIsSasDBUpdated(true);
		}
	}

	/**
	 * <pre>
	 * Method is used to store the status whether sqlite db is populated.
	 *
	 * @param status
	 *            A boolean indicating the status whether the sqlite db is
	 *            populated.
	 */
	private void setIsSasDBUpdated(boolean status) {
		// commit writes the flag synchronously, so it is saved before the screen goes on.
		SharedPreferences.Editor editor = getSharedPreferences("com.sas.ma07", 0).edit();
		editor.putBoolean("isUpdated", status);
		editor.commit();
	}

	/**
	 * <pre>
	 * Method is used to get the status whether the sqlite db is populated or not.
	 *
	 * @return boolean.
	 */
	private boolean getIsSasDBUpdated() {
		// Defaults to false, so the copy runs on the first launch.
		return getSharedPreferences("com.sas.ma07", 0).getBoolean("isUpdated", false);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		/**<code>#<<<<<<<</code>
		*<code>                 C A S E<code>
		* If ALLOW_SCREEN_ROTATION Is set True in PapyrusConst CLASS 
		* Then Call The "DisplayUtils.setCurrentScreenDimension(mContext);" method
 		*		to reset the current screen dimension as per the orientation</p>
 		*<code>    The "DisplayUtils. CURRENT_DISPLAY_HEIGHT" and "DisplayUtils.CURRENT_DISPLAY_WIDTH" will be updated</code>
		*<code> #>>>>>>></code>
		*/ 
		if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
			// Screen dimensions and the title width are refreshed only when rotation is allowed.
			DisplayUtils.setCurrentScreenDimension(mContext);
			
			// The title is reset only when it is visible, using the same width limit as setUI.
			if(tvHeaderTitle.getVisibility()==View.VISIBLE)
				TextUtils.setTVValue(tvHeaderTitle,  MA07_HEADER_TITLE, DisplayUtils.CURRENT_DISPLAY_WIDTH - 150);
			
			
		}		
		
	}


	@Override
	public void onLoadingStarted() {
		
	}


	
	@Override
	public void onLoadingFailed(GlideException e, Object model, Target<Bitmap> target,
			boolean isFirstResource, ImageView imageView) {
		
	}


	@Override
	public void onLoadingComplete(Bitmap bitmap, int imageWidth, int imageHeight) {
		
	}
	}
