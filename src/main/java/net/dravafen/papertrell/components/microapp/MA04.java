/*
 * Shows one component instance's checklist groups in a list, backed by an SQLite table whose name
 * comes from the instance id. onCreate finds the views, creates the table and sizes the header.
 * ParsepropertiesAsync then reads the component's XML properties off the UI thread and renders
 * header and background through publishProgress. It imports checklist content when its version is
 * newer than the stored one, runs a one-time import from a second database, and finally binds the
 * groups. Adding, editing and deleting groups go through MA04AddNew results and a context menu
 * keyed by the last long-pressed row, while ExecuteInComponentAsync lets outside callers add
 * groups or items or set items checked in the same table; table name, version key and display
 * properties are static fields shared by every instance.
 */
package net.dravafen.papertrell.components.microapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.ShowAlert;
import net.dravafen.papertrell.components.microapp.common.MA04ExternalData;
import net.dravafen.papertrell.components.microapp.common.MA04Utils;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.tree.DefaultElement;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MA04 extends Activity {
	private Context mContext;
	/**
	 * Content entries from the properties XML, each a map with "url" and "version"; only the first
	 * entry is read when deciding whether to import.
	 */
	private ArrayList<HashMap<String, String>> arrContentItems = new ArrayList<HashMap<String, String>>();
	/**
	 * First property map parsed from the ComponentProperties section; stays empty when that
	 * section yields nothing, and Utils.getKeyValue then supplies each default.
	 */
	private HashMap<String, String> mapProperties = new HashMap<String, String>();
	int btnTextColor;
	private ListView lvListGroup;
	private ImageView ivHeader, ivBG, ivheaderShadow, addArrow;
	private PTextView tvHeaderTitle, tvaddrecords;
	private ImageButton btnAddNew;
	private String instanceId;
	private DBProcessor dbProcessor;
	/**
	 * Groups currently shown; the adapter holds this same list, so bindGroups refills it in place
	 * and notifyDataSetChanged redraws it.
	 */
	private ArrayList<CheckListData> arrCheckListDBData = new ArrayList<CheckListData>();
	/**
	 * Version last stored in the settings table; stays -1 until isNewVersion finds a stored row.
	 */
	private float oldVersion = -1f;
	private Bundle bundle;
	private ComponentData componentData;

	GlideUtils glideUtils;
	private CheckListGroupAdapter checkListGroupAdapter = null;
	/**
	 * Position of the row last long-pressed; the context menu, edit and delete handlers all read
	 * it rather than menuInfo.
	 */
	private int currLongPressPos;
	private static final int MENU_EDIT_ID = 4;
	private static final int MENU_DELETE_ID = 5;
	
	/**
	 * Static, so the last initDB call from any instance, including ExecuteInComponentAsync,
	 * decides which table every instance queries.
	 */
	public static String MA04_TABLE_NAME;
	public static String VERSION_KEY;
	private static final int ADD_NEW_ITEM = 1;	
	private static final int UPDATE_ITEM = 2;
	private LinearLayout lladdrecords;

	public static String headerImage;
	public static String headerTitle;
	private int textsize;

	// Panel attributes
	public static String showHeaderTitle;

	public static String backgroundImage;
	public static int headerTxtColor;
	private static String buttonBackground;

	public static String textAddrecords;

	private String contentUrl;

	private String methodName;
	private boolean sampling;

	/**
	 * Checklist entries parsed from XML or JSON and handed to MA04Utils.storeData; the add path of
	 * ExecuteInComponentAsync reuses whatever is here when parametertype is not json.
	 */
	private ArrayList<MA04ExternalData> arrCheckListXMLData = new ArrayList<MA04ExternalData>();

	/**
	 * Stays false when the properties list no content items, which skips the content import.
	 */
	private boolean isNewVersion = false;
	private int captionFontSize;
	/**
	 * Names of all bound groups, each followed by "~", rebuilt by bindGroups and passed to
	 * MA04AddNew as AddnewNames.
	 */
	private String nameS = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity closes itself instead of restoring its state.
		if (savedInstanceState != null) {
			finish();
		} else {
			setContentView(R.layout.ma04);
			mContext = this;
			Utils.setHardWareFlags(getWindow());
			DisplayUtils.setScreenConfiguration(this);
			   // init must run first because it reads instanceId, which initDB uses to name the
			   // table, and finds the views configUI resizes; dbProcessor must exist before the
			   // async task queries it in the background.
			   init();
				dbProcessor = initDB(mContext);
				configUI();
				AsyncTaskExecutor.executeConcurrently(new ParsepropertiesAsync());
				initListener();
		}
	}

	private void init() {
		// All view lookups depend on this; when no component data is set, every view field stays
		// null.
		if (PapyrusConst.CURRENT_COMPONENT_DATA != null) {
			componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
			tvHeaderTitle = (PTextView) findViewById(R.id.tvHeader);
			
			if (componentData != null) {
				instanceId = componentData.getInstanceID();
			}

			ivHeader = (ImageView) findViewById(R.id.ivHeader);
			lladdrecords = (LinearLayout)findViewById(R.id.lladdrecords);
			ivBG = (ImageView) findViewById(R.id.ivBG);
			btnAddNew = (ImageButton) findViewById(R.id.btnAddNew);
			ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
			lvListGroup = (ListView) findViewById(R.id.lvSavedTemplates);
			tvaddrecords = (PTextView)findViewById(R.id.tvemptyview);
			
			addArrow = (ImageView)findViewById(R.id.addarrow);
			
			// The empty-state hint stays hidden until bindGroups finds no groups.
			lladdrecords.setVisibility(View.INVISIBLE);
			glideUtils = new GlideUtils();
			glideUtils.setheadershadowImg(mContext, ivheaderShadow);

		}
	}

	private void setAddNewBtnBG() {
		// Brightness above 130 picks the hover drawable; headerTxtColor must already be parsed,
		// which is why this runs from onPostExecute.
		if (ColorUtils.getBrightness(headerTxtColor) > 130) {
			btnAddNew.setImageDrawable(getResources().getDrawable(
					R.drawable.add_new_flash_card_hover));
		} else {
			btnAddNew.setImageDrawable(getResources().getDrawable(
					R.drawable.add_new_flash_card));
		}
	}

	private DBProcessor initDB(Context context) {
		DBProcessor dbProcessor = new DBProcessor(context, 1);

		// Dashes are stripped from the instance id: "ab-cd-12" gives table MA04_abcd12 and version
		// key MA04_abcd12_version, while a null id gives plain MA04_.
		MA04_TABLE_NAME = "MA04_"
				+ (instanceId != null ? TextUtils.replaceWith(instanceId, "-", "")
						: "");
		
		VERSION_KEY = MA04_TABLE_NAME + "_version";

		Utils.Logd("ma04Table : ", "ma04Table : " + MA04_TABLE_NAME);

		// Groups and items share one table: groups have IsGroup true, and items point at their
		// group through GroupID.
		String ma04TableQuery = "CREATE TABLE  IF NOT EXISTS '"
				+ MA04_TABLE_NAME
				+ "' "
				+ "('UID' TEXT PRIMARY KEY  NOT NULL  UNIQUE , 'Name' TEXT NOT NULL ,"
				+ "'CanEdit' BOOL NOT NULL  DEFAULT TRUE,'CanDelete' BOOL NOT NULL  DEFAULT TRUE,"
				+ "'IsGroup' BOOL NOT NULL  DEFAULT FALSE,'GroupID' TEXT,'IsChecked' BOOL NOT NULL  DEFAULT FALSE)";
		dbProcessor.executeDBManagement(ma04TableQuery);
		// Also ensures the settings table in which isNewVersion looks up VERSION_KEY.
		dbProcessor.executeDBManagement(Utils.getSettingsTableQuery());
		return dbProcessor;
	}

	// Escapes single quotes for use inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Doubling quotes keeps a value such as it's inside the SQL quotes as it''s.
		return value == null ? null : value.replace("'", "''");
	}

	// One-time import of checklists from the legacy SAS database into this component's table
	private void restoreSasDBToPapertrell(Context context) {

		// Runs only for the package named here, and only until the preference flag has been set.
		if (getApplicationContext().getPackageName().equalsIgnoreCase(
				"com.dravafen.sas")
				&& !getIsSasDBUpdated()) {
			// Opens the second database through DBProcessor with argument 2; its Checklist rows
			// become groups and its ChecklistItem rows become items.
			DBProcessor sasDBProcessor = new DBProcessor(context, 2);
			if (sasDBProcessor.myDb != null) {
				HashMap<String, String> arrGrpData = new HashMap<String, String>();
				Cursor cursorSASGrp = sasDBProcessor
						.executeQuery("SELECT * FROM Checklist");
				arrGrpData.clear();
				String groupQuery = "";
				if (cursorSASGrp != null) {
					if (cursorSASGrp.moveToFirst()) {
						do {
							// Only rows whose editable column is "1" become groups; each old pk is
							// mapped to the new random UID so items can be re-parented below.
							if (cursorSASGrp.getString(
									cursorSASGrp.getColumnIndex("editable"))
									.equalsIgnoreCase("1")) {
								String uId = UUID.randomUUID().toString();
								String grpName = cursorSASGrp.getString(cursorSASGrp.getColumnIndex("text"));
								arrGrpData.put(cursorSASGrp.getString(cursorSASGrp.getColumnIndex("pk")), uId);
								groupQuery = "insert into '"
										+ MA04_TABLE_NAME
										+ "' ('UID','Name','Isgroup') values ('"
										+ uId + "','" + escapeSql(grpName) + "'," + "'"
										+ "true" + "')";
								dbProcessor.executeDBManagement(groupQuery);
							}
						} while (cursorSASGrp.moveToNext());
						cursorSASGrp.close();
					}
				}

				String editable = "";
				Cursor cursorSASItem = sasDBProcessor
						.executeQuery("SELECT  ChecklistItem.checklistPk as groupID, ChecklistItem.text,ChecklistItem.complete,ChecklistItem.editable FROM Checklist  inner join ChecklistItem on  Checklist.pk = ChecklistItem.checklistPk");
				if (cursorSASItem != null) {
					if (cursorSASItem.moveToFirst()) {
						do {
							editable = cursorSASItem.getString(cursorSASItem
									.getColumnIndex("editable"));
							String uId = UUID.randomUUID().toString();
							String itemName = cursorSASItem
									.getString(cursorSASItem
											.getColumnIndex("text"));
							String isChecked = cursorSASItem
									.getString(cursorSASItem
											.getColumnIndex("complete"));
							// complete values "0" and "1" become the text booleans this table
							// uses; any other value is stored unchanged.
							if (isChecked.equalsIgnoreCase("0")) {
								isChecked = "false";
							} else if (isChecked.equalsIgnoreCase("1")) {
								isChecked = "true";
							}
							String grpId= arrGrpData.get(cursorSASItem.getString(cursorSASItem.getColumnIndex("groupID")));
							String insertOrUpdateuery = "";
							// Editable items are inserted under their mapped group; for other
							// items only a completed state carries over, by setting IsChecked on
							// every row that already has the same Name.
							if (editable.equalsIgnoreCase("1")) {
								insertOrUpdateuery = "insert into '"
										+ MA04_TABLE_NAME
										+ "' ('UID','Name','GroupID','IsChecked') values ('"
										+ uId
										+ "','"
										+ escapeSql(itemName)
										+"','"
										+ grpId + "','" + isChecked + "')";

							} else {
								if (isChecked.equals("true")) {
									insertOrUpdateuery = "update '"
											+ MA04_TABLE_NAME
											+ "' set IsChecked='" + isChecked
											+ "' where Name='" + escapeSql(itemName) + "'";

								}

							}
							dbProcessor.executeDBManagement(insertOrUpdateuery);
						} while (cursorSASItem.moveToNext());
						cursorSASItem.close();
					}
				}
			}

			// Set after the attempt even when the second database did not open, so the import is
			// tried once per preference file.
			setIsSasDBUpdated(true);
		}
	}

	private void setIsSasDBUpdated(boolean status) {
		// Mode 0 is Context.MODE_PRIVATE; the same file and key are read by getIsSasDBUpdated.
		SharedPreferences settings = getSharedPreferences("com.sas.ma04", 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("isUpdated", status);
		editor.commit();
	}

	private boolean getIsSasDBUpdated() {
		SharedPreferences settings = getSharedPreferences("com.sas.ma04", 0);
		return settings.getBoolean("isUpdated", false);
	}

	/**
	 * Runs on the background thread of ParsepropertiesAsync and fills the static display fields
	 * and arrContentItems, which setUI, bindGroups and the version check read later.
	 */
	private void parseProperties() {

		ArrayList<HashMap<String, String>> propertymaplist = DataProcessor
				.parseProperties("/sections/section[@name='ComponentProperties']/properties", componentData);

		if (propertymaplist != null && propertymaplist.size() > 0) {
			mapProperties = propertymaplist.get(0);

			try {
				// A color that cannot be parsed falls back to 0xffffff.
				btnTextColor = TextUtils.parseStringToColor(propertymaplist.get(0).get("ButtonTextColor"), "#ffffff");
			} catch (Exception e) {
				btnTextColor = 0xffffff;
			}

			headerTitle = Utils.getKeyValue(mapProperties, "HeaderText", "");
			showHeaderTitle = Utils.getKeyValue(mapProperties, "ShowHeaderText", "false");
			headerTxtColor = TextUtils.parseStringToColor(Utils.getKeyValue(mapProperties, "HeaderTextColor", "#ffffff"),"#ffffff");
			// Header image and button background default to the home component's values when the
			// properties leave them out.
			headerImage = Utils.getKeyValue(mapProperties, "HeaderBackground", HomeComponentProperties.getInstance().getHeaderImagePath());
			buttonBackground = Utils.getKeyValue(mapProperties, "ButtonBackground", HomeComponentProperties.getInstance().getMainSectionCaptionbackground());
			textAddrecords = Utils.getKeyValue(mapProperties, "TextAddRecords", "To add, tap on [+]");
			backgroundImage = Utils.getKeyValue(mapProperties, "BgImage", "#ffffff");
			
			// The ContentFile property names the XML node; every child of its items node adds one
			// map, and an item with a url but no version attribute gets version "1.0".
			Node contentNode = DataProcessor.parseXMLNode("./"
					+ mapProperties.get("ContentFile") + "/items",
					componentData.getXmlParser());
			if (contentNode != null) {
				List<Element> elements = ((Element) contentNode).elements();
				for (int i = 0; i < elements.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					DefaultElement itemEle = (DefaultElement) elements.get(i);
					map.put("url", itemEle.attribute("url").getValue());
					String version = "1.0";
					if (itemEle.attribute("version") != null) {
						version = itemEle.attribute("version").getValue();
					}
					map.put("version", version);
					arrContentItems.add(map);
				}
			}
		}
	}

	
	
	/**
	 * Returns true when no version row exists yet, otherwise true only if the given version is
	 * strictly greater: stored 1.0 and current 1.5 give true, 1.5 and 1.5 give false. It also sets
	 * oldVersion from the stored value.
	 */
	private boolean isNewVersion(float currentVersion) {
		boolean isNew = true;
		Cursor cursor = dbProcessor.executeQuery("select value from 'settings'"
				+ " where key='" + VERSION_KEY + "';");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				oldVersion = Float.parseFloat(cursor.getString(cursor
						.getColumnIndex("value")));
				cursor.close();
				isNew = currentVersion > oldVersion ? true : false;
			}
		}
		return isNew;
	}
	
	private void initListener() {
		btnAddNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null name and UID with isUpdating false start MA04AddNew for a new group.
				addNewGroup(null,null,false);
			}
		});
		
		lvListGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intentHome = new Intent(mContext, MA04Items.class);
				
				// Extras for the item screen: the group's UID, the button text color as a decimal
				// int string, the group name as caption, and the button background.
				intentHome.putExtra("GroupID", arrCheckListDBData.get(position).UID);
				intentHome.putExtra("ButtonTextColor", String.valueOf(btnTextColor));
				intentHome.putExtra("Caption", arrCheckListDBData.get(position).name);
				intentHome.putExtra("ButtonBackground", buttonBackground);
				startActivity(intentHome);
			}
		});
		lvListGroup.setOnItemLongClickListener(onListViewLongPress);
	}
	private AdapterView.OnItemLongClickListener onListViewLongPress = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Stores the row for onCreateContextMenu and returns true to consume the press, so no
			// item click follows.
			currLongPressPos = position;
			lvListGroup.showContextMenu();
			return true;
		}
		
	};
	
	private void configUI() {
		
		FrameLayout.LayoutParams btnAddNewParam = (FrameLayout.LayoutParams) btnAddNew.getLayoutParams();
		// Header image and add button both take the shared top bar height.
		btnAddNewParam.height = PapyrusConst.layoutHeights.getTopBarHeight() ;
		btnAddNew.setLayoutParams(btnAddNewParam);
		FrameLayout.LayoutParams ivHeaderParam = (FrameLayout.LayoutParams) ivHeader
				.getLayoutParams();
		ivHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight() ;
		ivHeader.setLayoutParams(ivHeaderParam);
	}

	private void setUI() {
		Bundle budnle = new Bundle();
	    // Images are limited to 50 pixels wider than the current display width.
	    budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH+50);
		glideUtils = new GlideUtils();
		
		glideUtils.setBackgroundImage(mContext, backgroundImage, ivBG, budnle);
		glideUtils.setHeaderImage(mContext, headerImage, ivHeader, budnle);

		DisplayUtils.setCurrentScreenDimension(mContext);
		
		// The title gets the display width minus 150 pixels and is shown according to
		// showHeaderTitle.
		TextUtils.setHeaderTextProperties(tvHeaderTitle, headerTxtColor, headerTitle, DisplayUtils.CURRENT_DISPLAY_WIDTH - 150,showHeaderTitle);
		
		// 25 on medium-resolution tablets, 20 otherwise.
		textsize = (PapyrusConst.IS_MEDIUM_RESOLUTION && PapyrusConst.IS_TABLET)? 25:20;
		tvaddrecords.setTextSize(textsize);
		// The sizes depend on measured views, so they are applied after the first layout pass, and
		// the listener removes itself so it runs only once.
		tvaddrecords.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams)lladdrecords.getLayoutParams();
						// Height is two arrow heights plus half the text height; an arrow of 40
						// and text of 60 give 110.
						mParams.height = addArrow.getHeight()*2+tvaddrecords.getHeight()/2;
						mParams.width = FrameLayout.LayoutParams.FILL_PARENT;
						lladdrecords.setLayoutParams(mParams);
						tvaddrecords.setPadding(0, addArrow.getHeight()-addArrow.getTop(), 0, 0);
						tvaddrecords.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
		tvaddrecords.setText(textAddrecords);
	}

	private void bindGroups() {

		// COLLATE NOCASE also matches the lowercase 'true' written by the second-database import.
		Cursor cursor = dbProcessor.executeQuery("select * from '"	+ MA04_TABLE_NAME + "' where IsGroup = 'TRUE' COLLATE NOCASE");
		arrCheckListDBData.clear();
		nameS = "";
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String uid = cursor.getString(cursor .getColumnIndex("UID"));
					String name = cursor.getString(cursor .getColumnIndex("Name"));
					// Groups A and B give "A~B~".
					nameS +=name+"~";
					String CanEdit = cursor.getString(cursor.getColumnIndex("CanEdit"));
					String CanDelete = cursor.getString(cursor.getColumnIndex("CanDelete"));
					String IsGroup = cursor.getString(cursor.getColumnIndex("IsGroup"));
					String GroupID = cursor.getString(cursor.getColumnIndex("GroupID"));
					String IsChecked = cursor.getString(cursor.getColumnIndex("IsChecked"));

					CheckListData ckData = new CheckListData(uid, name, GroupID, IsChecked, CanEdit, CanDelete, IsGroup);

					arrCheckListDBData.add(ckData);

				} while (cursor.moveToNext());

				cursor.close();
			}

		}
		// Created once around arrCheckListDBData itself; later calls only refill that list, and
		// callers then call notifyDataSetChanged.
		if (checkListGroupAdapter == null) {
			checkListGroupAdapter = new CheckListGroupAdapter(
					mContext,
					R.layout.ma04_item_view,
					arrCheckListDBData);

			lvListGroup.setAdapter(checkListGroupAdapter);
			registerForContextMenu(lvListGroup);
		} 
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// With no groups the hint is shown and the arrow bounces forever between 10 pixels
				// down and its place, 200 ms each way.
				if(arrCheckListDBData == null || arrCheckListDBData.size() == 0){
					lladdrecords.setVisibility(View.VISIBLE);
					TranslateAnimation anim = new TranslateAnimation(0, 0, 10, 0);
					Interpolator interpolator = new AccelerateInterpolator();
					anim.setInterpolator(interpolator);
					anim.setRepeatMode(Animation.REVERSE);
					anim.setFillAfter(true);
					anim.setRepeatCount(Animation.INFINITE);
					anim.setDuration(200);
					addArrow.startAnimation(anim);
				}else{
					lladdrecords.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		
	}

	private class CheckListGroupAdapter extends ArrayAdapter<CheckListData> {

		private int resourceID;
		private LayoutInflater inflator;
		private ArrayList<CheckListData> arrDatas;
		/**
		 * Computed once in the constructor, so a later change to buttonBackground does not restyle
		 * rows.
		 */
		private int menuItembgColor = -1;
		private LinearLayout.LayoutParams mItemParam;

		public CheckListGroupAdapter(Context context, int textViewResourceId,
				List<CheckListData> objects) {
			super(context, textViewResourceId, objects);
			this.resourceID = textViewResourceId;
			this.arrDatas = (ArrayList<CheckListData>) objects;
			this.inflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mItemParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					PapyrusConst.layoutHeights.getMenuComponenentItemHeight());

			// A background starting with "#" gets opacity 200, falling back to #cccccc if it
			// cannot be parsed; any other value gives 0, a transparent row background.
			if (menuItembgColor == -1) {
				if (buttonBackground.startsWith("#")) {
					menuItembgColor = TextUtils.parseStringToColor(ColorUtils.getColorWithOpacity(200, buttonBackground),"#cccccc");
				} else {
					menuItembgColor = 0;
				}
			}
			// Sets the outer captionFontSize field, which getView applies to every row.
			captionFontSize = PapyrusConst.layoutHeights.getMenuFontSize();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Colors and height are set only when a row is inflated; recycled rows keep them and
			// only get text, typeface and size rebound.
			if (convertView == null) {
				convertView = inflator.inflate(resourceID, null);

				((ImageView) convertView.findViewById(R.id.ivBackground))
						.setBackgroundColor(menuItembgColor);
				((PTextView) convertView.findViewById(R.id.tvTitle))
						.setTextColor(btnTextColor);

				convertView.findViewById(R.id.flItemContainer)
						.setLayoutParams(mItemParam);
			}

			CheckListData ckData = arrDatas.get(position);
			((PTextView) convertView.findViewById(R.id.tvTitle))
					.setText(ckData.name);
			((PTextView) convertView.findViewById(R.id.tvTitle))
					.setTypeFace(5);
			((PTextView) convertView.findViewById(R.id.tvTitle))
					.setTextSize(captionFontSize);
			
			// Odd rows show the alternate-color overlay and even rows hide it, giving striped
			// rows.
			if (position % 2 == 0) {
				convertView.findViewById(R.id.falternateColors).setVisibility(
						View.GONE);

			} else {
				convertView.findViewById(R.id.falternateColors).setVisibility(
						View.VISIBLE);

			}

			return convertView;
		}
	}



	/**
	 * Returns at once; the work runs in ExecuteInComponentAsync on another thread.
	 */
	public void executeInComponent(Context contextToExecute, String instanceID, Bundle bundleExtras, WebView wv) {
		AsyncTaskExecutor.executeConcurrently(new ExecuteInComponentAsync(contextToExecute, instanceID, bundleExtras));
	}

	public class ExecuteInComponentAsync extends AsyncTask<Void, Void, Boolean> {
		private Context contextToExecute;
		private ProgressDialog pdDialog;
		private Bundle bundleExtras;

		public ExecuteInComponentAsync(Context contextToExecute,
				String instanceID, Bundle bundleExtras) {
			this.contextToExecute = contextToExecute;
			// Writes the outer instanceId before doInBackground calls initDB, so the table name
			// points at the instance given here.
			instanceId = instanceID;
			this.bundleExtras = bundleExtras;
			pdDialog = Utils.getNewProgressDialog(contextToExecute, "", false,
					true);

		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			pdDialog.dismiss();
			pdDialog = null;

			// Null, which every path but the add path returns, and true both show MA04Alert with
			// the method name; only false from storeData shows the toast.
			if (result == null) {
				showAlertMessage(contextToExecute, methodName);
			} else if ( result == true) {
				showAlertMessage(contextToExecute, methodName);
			} else {
				Utils.showToast(contextToExecute, "Already exists!");
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdDialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			Boolean result = null;
			long time = System.currentTimeMillis();
			
			try {
				// Opens its own DBProcessor for the target context, replacing the activity's
				// field.
				dbProcessor = initDB(contextToExecute);

				HashMap<String, Object> mapExtras = (HashMap<String, Object>) bundleExtras
						.get("hashMapExtra");

				// Also stored in the outer field that onPostExecute passes to showAlertMessage.
				methodName = mapExtras.get("method").toString();
				// checkItems and checkItem set TRUE; the uncheck methods keep FALSE.
				String itemIsChecked = "FALSE";
				if (methodName.equalsIgnoreCase("checkItems")
						|| methodName.equalsIgnoreCase("checkItem")) {
					itemIsChecked = "TRUE";
				}
				if (methodName.equalsIgnoreCase("addGroup")
						|| methodName.equalsIgnoreCase("addItem")) {
					if (mapExtras.get("parametertype").toString().equalsIgnoreCase("json")) {
						JSONObject jsonMain = new JSONObject(mapExtras
								.get("parameters").toString());
						arrCheckListXMLData = MA04Utils.parseCheckListJson(methodName, jsonMain);
					}

					// Data added this way is stored with version "0.0".
					return MA04Utils
							.storeData(arrCheckListXMLData, "0.0", dbProcessor);

				} else if (methodName.equalsIgnoreCase("checkItems")
						|| methodName.equalsIgnoreCase("uncheckItems")) {

					String[] arrItemIDs = getArrIDs(mapExtras.get("parameters").toString(),mapExtras.get("parametertype").toString());

					updateCheckListItem(arrItemIDs, itemIsChecked);
				} else if (methodName.equalsIgnoreCase("checkItem")
						|| methodName.equalsIgnoreCase("uncheckItem")) {
					// Single-item calls take the id from the UID extra instead of from parameters.
					String[] arrItemIDs = {mapExtras.get("UID").toString()};

					updateCheckListItem(arrItemIDs, itemIsChecked);
				}

			} catch (Exception e) {
				// Any failure, such as a missing extra or bad JSON, is only logged; the result
				// stays null, so onPostExecute still shows the alert.
				e.printStackTrace();
			}

			// Closes and drops the database used by this task, leaving the outer field null.
			if (dbProcessor != null) {
				dbProcessor.closeDB();
				dbProcessor = null;
			}

			Utils.Logd("Time", "Time" + (System.currentTimeMillis() - time));
			return result;
		}

	}

	private void updateCheckListItem(String[] arrItemIDs, String itemStatus) {
		
		// One UPDATE per id; an empty array changes nothing.
		for (int i = 0; i < arrItemIDs.length; i++) {
			String updateQuery = "update " + MA04_TABLE_NAME + " set ischecked = '"
					+ itemStatus + "' where UID = '" + escapeSql(arrItemIDs[i]) + "'";

			dbProcessor.executeDBManagement(updateQuery);
		}
	}

	/**
	 * For json, {"items":["a","b"]} gives ["a","b"]; any other dataType returns null, though
	 * jsonStr is still parsed as a JSON object first and a non-object string throws.
	 */
	private String[] getArrIDs(String jsonStr, String dataType)
			throws JSONException {

		JSONArray jsonArrItems;
		String[] arrItemIDS = null;
		JSONObject jsonData = new JSONObject(jsonStr);

		if (dataType.equalsIgnoreCase("json")) {

			jsonArrItems = jsonData.getJSONArray("items");

			arrItemIDS = new String[jsonArrItems.length()];
			for (int i = 0; i < jsonArrItems.length(); i++) {
				arrItemIDS[i] = jsonArrItems.getString(i);
			}
		}
		return arrItemIDS;
	}

	public class ParsepropertiesAsync extends
			AsyncTask<Void, Void, javax.xml.transform.Result> {
		private ProgressDialog pdDialog;

		@Override
		protected javax.xml.transform.Result doInBackground(Void... params) {

			long time = System.currentTimeMillis();

			parseProperties();

			Utils.Logd("Time", "Timepp" + (System.currentTimeMillis() - time));
			// Triggers onProgressUpdate, so header and background render on the UI thread while
			// the import continues here.
			publishProgress();
			if (arrContentItems != null && arrContentItems.size() > 0) {
				isNewVersion = isNewVersion(Float.parseFloat(arrContentItems
						.get(0).get("version")));
			}

			// Only the first content entry's URL is parsed and stored, tagged with that entry's
			// version.
			if (isNewVersion) {
				contentUrl = arrContentItems.get(0).get("url");
				Utils.Logd("ma04Url", "ma04Url : " + contentUrl);
				arrCheckListXMLData = MA04Utils.parseCheckListXML(contentUrl);
				MA04Utils.storeData(arrCheckListXMLData, arrContentItems.get(0)
						.get("version"), dbProcessor);

			}
			// Runs whether or not content was imported.
			restoreSasDBToPapertrell(mContext);
			return null;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			pdDialog = Utils.getNewProgressDialog(mContext, "", false, true);
			pdDialog.show();
		}

		@Override
		protected void onPostExecute(javax.xml.transform.Result result) {
			super.onPostExecute(result);
			// Runs after parseProperties has filled headerTxtColor and buttonBackground, which the
			// button drawable and the adapter need.
			setAddNewBtnBG();
			bindGroups();
			pdDialog.dismiss();
			pdDialog = null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			setUI();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// dbProcessor can be null here after an ExecuteInComponentAsync run has closed it.
		if (dbProcessor != null) {
			dbProcessor.closeDB();
		}
	}
	
	private void addNewGroup(String textToFill,String uid,boolean isUpdating){

		Intent intent = new Intent(mContext, MA04AddNew.class);

		// When editing, the existing name and UID are passed; the joined group names are passed in
		// every case.
		Map<String, String> mapExtras = new HashMap<String, String>();
		mapExtras.put("addGroup", "true");
		mapExtras.put("Name", textToFill);
		mapExtras.put("AddnewNames", nameS);
		
		if (uid != null) {
			mapExtras.put("UID", uid);
		}

		Bundle extras = new Bundle();
		extras.putSerializable("extraDatas", (Serializable) mapExtras);
		intent.putExtra("extras", extras);

		// The request code tells onActivityResult which alert to show.
		if (isUpdating) {
		startActivityForResult(intent, UPDATE_ITEM);
		}else {
			startActivityForResult(intent, ADD_NEW_ITEM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancel, changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ADD_NEW_ITEM) {
				showAlertMessage(mContext,"addGroup");
				bindGroups();
				checkListGroupAdapter.notifyDataSetChanged();
			}else if (requestCode == UPDATE_ITEM) {
				showAlertMessage(mContext,"updateGroup");
				bindGroups();
				checkListGroupAdapter.notifyDataSetChanged();
			} 
		}
	}
	
	private void showAlertMessage(Context mContext,String methodName) {
		Intent intent = new Intent(mContext, MA04Alert.class);
		Bundle bundle = new Bundle();
		bundle.putString("Alert_Message",methodName);
		intent.putExtra("BundleExtra", bundle);
		mContext.startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("");
		// Uses the stored long-press position, not menuInfo.
		CheckListData currentData = arrCheckListDBData.get(currLongPressPos);
		boolean editAdded = false;
		// Each option appears only when its flag reads "true"; Delete takes order 1 after Edit, or
		// 0 when Edit is absent.
		if (currentData.canEdit.equalsIgnoreCase("true")) {
			editAdded = true;
			menu.add(0, MENU_EDIT_ID, 0, "Edit");
		}
		if (currentData.canDelete.equalsIgnoreCase("true")) {
			menu.add(0, MENU_DELETE_ID, editAdded ? 1 : 0, "Delete");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		if (itemID == MENU_EDIT_ID) {
			CheckListData ckData = arrCheckListDBData.get(currLongPressPos);
			// Reopens MA04AddNew with the group's name and UID under UPDATE_ITEM.
			addNewGroup(ckData.name,ckData.UID,true);
		} else if (itemID == MENU_DELETE_ID) {
			showDeleteAlert();
		}

		return true;
	}
	
	private void showDeleteAlert() {
		new ShowAlert(mContext, "Do you want to delete '"
				+ arrCheckListDBData.get(currLongPressPos).name + "'?", "Yes",
				"No", "", new ShowAlert.ShowAlertListener() {

					@Override
					public void onPositiveBtnClicked() {
						// Removes the group row by UID, then rebinds the list.
						String deleteQuery = "delete from " + MA04_TABLE_NAME
								+ " where UID='"
								+ arrCheckListDBData.get(currLongPressPos).UID
								+ "'";
						dbProcessor.executeDBManagement(deleteQuery);
						bindGroups();
						checkListGroupAdapter.notifyDataSetChanged();
					}

					@Override
					public void onNegativeBtnClicked() {
					}
				});
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only when rotation is allowed: screen dimensions are recomputed and a visible title is
		// refitted to the new width minus 150.
		if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
			DisplayUtils.setCurrentScreenDimension(mContext);
			// Update title view
			if (tvHeaderTitle.getVisibility() == View.VISIBLE) {
				TextUtils.setTVValue(tvHeaderTitle,headerTitle,DisplayUtils.CURRENT_DISPLAY_WIDTH - 150);
			}
		}
	}
}
