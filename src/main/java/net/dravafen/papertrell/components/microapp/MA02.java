/*
 * Lists the saved form records of one component instance and lets the user open, add or delete
 * them. Records live in an SQLite table whose name comes from the instance ID, and are loaded into
 * a static list that the list adapter also renders. A tap opens MA02TemplateView with the record,
 * the add button opens it with ID 0, and a successful return reloads the list. executeInComponent
 * reads the same table on a background task and passes every row as a JSON array to a JavaScript
 * callback in a WebView. Header values and the table name are static, so they are shared by every
 * instance.
 */
package net.dravafen.papertrell.components.microapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.baselibrary.ContentParser;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.ShowAlert;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.AndroidBug5497Workaround;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MA02 extends Activity {
	/**
	 * Static header settings that parseProperties fills and setUI, startTemplateView and the
	 * adapter read later.
	 */
	private static String headerTitle;
	private static String showHeaderTitle;
	private static int headerTxtColor;
	private static String textAddrecords;
	private static String buttonBackground;
	private static final int TEMPLATE_VIEW_ACTIVITY = 1;
	public static final String TITLE_SPLITCHARACTER = "#";
	/**
	 * Assigned by initDB and read by every query and delete, so initDB must run before any of
	 * them.
	 */
	public static String MA02_TABLE_NAME;
	public static final String METHOD_GET_FORM_DATA = "getformdata";
	int btnTextColor;
	
	private SavedTemplateAdapter templateADapter = null;
	
	private ComponentData componentData ;
	private ImageButton btnAddNew;
	private DBProcessor dbProcessor;
	private String instanceId;
	private GlideUtils glideUtils;
	private ListView lvSavedTemplates;
	private Context mContext;
	/**
	 * Static and passed by reference to the adapter, so clearing and refilling it, then calling
	 * notifyDataSetChanged, is how the list refreshes.
	 */
	private static ArrayList<TemplateData> arrSavedDataList = new ArrayList<TemplateData>();
	private ArrayList<ContentData> pageList = new ArrayList<ContentData>();
	private ImageView addArrow;
	private ImageView ivheaderShadow;
	private ImageView ivBG;
	private ImageView ivHeader;
	private LinearLayout lladdrecords;
	private PTextView tvaddrecords;
	private PTextView tvHeaderTitle;
	private String menuItembackground;
	private int textsize;

	String headerImage;
	String backgroundImage;

	/**
	 * A long press asks for confirmation and, on "Yes", deletes the row for that position.
	 */
	private AdapterView.OnItemLongClickListener onListViewLongPress = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int pos, long id) {
			// Separators in the title become spaces, so a title "Name#Age" gives the prompt "Do
			// you want to delete 'Name Age?".
			final String msg = arrSavedDataList.get(pos).title.replace(
					TITLE_SPLITCHARACTER, " ")
					+ "?";
			new ShowAlert(mContext, "Do you want to delete '" + msg, "Yes",
					"No", "", new ShowAlert.ShowAlertListener() {

						@Override
						public void onPositiveBtnClicked() {
							// Deletes by the row's Id column, then reloads all rows, so positions
							// in the list match the table again.
							dbProcessor.executeDBManagement("delete from "
									+ MA02_TABLE_NAME + " where Id="
									+ arrSavedDataList.get(pos).id);
							bindSavedTemplates();

							templateADapter.notifyDataSetChanged();

						}

						@Override
						public void onNegativeBtnClicked() {

						}
					});

			// Returning true marks the long press as handled.
			return true;
		}
	};
	private boolean sampling;
/*
 * Sets up the views, the database and the listeners, then loads the
 * saved records shortly after layout.
 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated activity closes itself instead of rebuilding its views.
		if (savedInstanceState != null) {

			finish();

		} else {
			setContentView(R.layout.ma02);
			// The list is static, so rows from an earlier instance are cleared before this one
			// loads its own.
			arrSavedDataList.clear();

			mContext = this;

			Utils.setHardWareFlags(getWindow());

			DisplayUtils.setScreenConfiguration(this);

			// init looks up the views, so it must run before the steps below that use btnAddNew,
			// ivHeader and lvSavedTemplates.
			init();
			setAddNewBtnBG();
			// initDB builds the table name from instanceId, which init sets.
			dbProcessor = initDB(mContext);

			configUI();
			initListener();

			// Must run before setUI, which uses the title, colours and images read here.
			parseProperties();

			setUI();
			Handler handle = new Handler();

			// Rows are loaded and the adapter attached 50 ms later on the main thread, so the list
			// stays empty until then.
			handle.postDelayed(new Runnable() {

				@Override
				public void run() {
					DisplayUtils.setCurrentScreenDimension(mContext);

					bindSavedTemplates();

					lvSavedTemplates.setVisibility(View.VISIBLE);

					templateADapter = new SavedTemplateAdapter(mContext,
							R.layout.ma02_item_view, arrSavedDataList);

					lvSavedTemplates.setAdapter(templateADapter);

				}
			}, 50);

		}
	}
/*
 * Looks up the views when the current component data is available.
 */
	private void init() {
		// The views and instanceId are only assigned when current component data is present.
		if (PapyrusConst.CURRENT_COMPONENT_DATA != null) {
			this.componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
            this.tvHeaderTitle = (PTextView) findViewById(R.id.tvHeader);
			addArrow = (ImageView) findViewById(R.id.addarrow);

			dbProcessor = new DBProcessor(mContext,1);
			// The instance ID decides which table this screen reads and writes.
			instanceId = componentData.getInstanceID();

			lladdrecords = (LinearLayout) findViewById(R.id.lladdrecords);
			ivHeader = (ImageView) findViewById(R.id.ivHeader);
			ivBG = (ImageView) findViewById(R.id.ivBG);
			ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
			btnAddNew = (ImageButton) findViewById(R.id.btnAddNew);
			lvSavedTemplates = (ListView) findViewById(R.id.lvSavedTemplates);

			tvaddrecords = (PTextView) findViewById(R.id.tvemptyview);

			// The empty-list hint stays hidden until bindSavedTemplates finds no rows.
			lladdrecords.setVisibility(View.INVISIBLE);

			Bundle headerValues = new Bundle();

			GlideUtils glideUtils = new GlideUtils();
			glideUtils.setheadershadowImg(mContext, ivheaderShadow);

			AndroidBug5497Workaround.assistActivity(this);
		}
	}

/*
 * Picks the add button image depending on the header text brightness.
 */
	private void setAddNewBtnBG(){
		// Brightness above 130 picks the hover image; white header text, for example, selects it.
		if (ColorUtils.getBrightness(headerTxtColor) > 130) {
			btnAddNew.setImageDrawable(getResources()
					.getDrawable(R.drawable.add_new_flash_card_hover));


		} else {
			btnAddNew.setImageDrawable(getResources()
					.getDrawable(R.drawable.add_new_flash_card));

		}
	}
	
	/**
	 * Init DB method. Table is created if not available
	 * 
	 * @param context
	 *            Context
	 * @return DBProcessor object.
	 */
	private DBProcessor initDB(Context context) {
		DBProcessor dbProcessor = new DBProcessor(context,1);

		// Dashes are removed from the instance ID, so "ab-12" gives the table "MA02_ab12"; a null
		// ID gives just "MA02_".
		MA02_TABLE_NAME = "MA02_"
				+ (instanceId != null ? TextUtils.replaceWith(
						instanceId, "-", "") : "");

		Utils.Logd("ma02Table : ", "ma02Table : " + MA02_TABLE_NAME);
		// IF NOT EXISTS lets this run on every start without touching existing rows; Title
		// defaults to Item when not given.
		String createTableQuery = "CREATE TABLE  IF NOT EXISTS '"
				+ MA02_TABLE_NAME + "' "
				+ "('Id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , "
				+ "'Data' TEXT NOT NULL , " + "'Title' TEXT DEFAULT Item, "
				+ "'TitleImagePath' TEXT)";
		dbProcessor.executeDBManagement(createTableQuery);

		return dbProcessor;
	}

	/**
	 * Fetches the saved form data and passes it to a JavaScript callback.
	 * 
	 * @param contextToExecute
	 *            Context
	 * @param instanceID
	 *            Instance ID
	 * @param bundleExtras
	 *            Extras
	 * @param webView
	 *            WebView
	 */
	@SuppressLint("NewApi")
	public void executeInComponent(Context contextToExecute, String instanceID, Bundle bundleExtras, WebView webView) {
		// Runs the task through AsyncTaskExecutor with no parameters; all input comes through the
		// constructor.
		AsyncTaskExecutor.executeConcurrently(new ExecuteInComponentAsync(contextToExecute, instanceID, bundleExtras, webView), new Void[0]);
	}

	/**
	 * AsyncTask class to fetch form data.
	 *
	 */
	public class ExecuteInComponentAsync extends AsyncTask<Void, Void, Boolean>{
		private Context contextToExecute;
		private Bundle bundleExtras;
		private boolean isFormDataAvailable = false;
		private WebView webView;
		/**
		 * Gets one object per table row; it stays empty when the table has no rows.
		 */
		private JSONArray jsonFormArray = new JSONArray();
		private String callBackFunction = null;
		private ProgressDialog pdDialog;

		/**
		 * Constructor
		 * 
		 * @param contextToExecute
		 *            Context
		 * @param instanceID
		 *            Instance ID
		 * @param bundleExtras
		 *            Extras
		 * @param webView
		 *            WebView
		 */
		public ExecuteInComponentAsync(Context contextToExecute,
				String instanceID, Bundle bundleExtras, WebView webView) {
			this.contextToExecute = contextToExecute;
			// Sets the outer activity's instanceId so that initDB in doInBackground builds this
			// instance's table name.
			instanceId = instanceID;
			this.bundleExtras = bundleExtras;
			this.webView = webView;

			// Created here, shown in onPreExecute and dismissed in onPostExecute.
			pdDialog = Utils
					.getNewProgressDialog(contextToExecute, "", false, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdDialog.show();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = null;
			try {
				dbProcessor = initDB(contextToExecute);

				// The extras are expected as a HashMap under "hashMapExtra", with a "method" key
				// and an optional "callback" key.
				HashMap<String, Object> mapExtras = (HashMap<String, Object>) bundleExtras
						.get("hashMapExtra");

				// Only the method "getformdata" is handled, in any letter case; other methods fall
				// through and return null.
				if (mapExtras != null && mapExtras.get("method").toString().equalsIgnoreCase(METHOD_GET_FORM_DATA)) {

					if (mapExtras.containsKey("callback")) {
						callBackFunction = mapExtras.get("callback").toString();
					}

					if (callBackFunction != null) {
						Cursor c = dbProcessor.executeQuery("select * from '"
								+ MA02_TABLE_NAME + "'");

						// Without a callback name nothing is read; with one, every row is added to
						// jsonFormArray.
						if (c != null && c.moveToFirst()) {

							do {

								String formID = String.valueOf(c.getInt(c
										.getColumnIndex("Id")));

								String formData = c.getString(c
										.getColumnIndex("Data"));
								// The Data column must hold JSON array text; any parse error jumps
								// to the catch block and the result is null.
								JSONArray jArrFormData = new JSONArray(formData);

								String formTitle = c.getString(c
										.getColumnIndex("Title"));
								String formTitleImagePath = c.getString(c
										.getColumnIndex("TitleImagePath"));
								// A missing image path becomes an empty string, so every object
								// carries the titleImagePath key.
								if (formTitleImagePath == null) {
									formTitleImagePath = "";
								}

								JSONObject jsonObject = new JSONObject();
								jsonObject.put("id", formID);
								jsonObject.put("data", jArrFormData);
								jsonObject.put("title", formTitle);
								jsonObject.put("titleImagePath",
										formTitleImagePath);

								jsonFormArray.put(jsonObject);

							} while (c.moveToNext());

							c.close();

							isFormDataAvailable = true;
						}

						// Returns true when at least one row was read and false for an empty
						// table.
						return isFormDataAvailable;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached only when no callback was read, the method did not match or an exception
			// occurred.
			if (dbProcessor != null) {
				dbProcessor.closeDB();
				dbProcessor = null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			pdDialog.dismiss();
			pdDialog = null;

			// True means rows were read; false or null means none were.
			if (isFormDataAvailable) {
				if (result != null && result) {
					if (webView != null) {
						// Pass the data as a JSON array literal
						Utils.callJavascript(webView, "javascript:"
								+ callBackFunction + "(" + jsonFormArray + ")");
					}
				} else {
					Utils.showToast(contextToExecute,
							"Unable to get form data.");
				}
			} else {
				// With no rows the callback is still called, here with an empty array "[]".
				Utils.callJavascript(webView, "javascript:" + callBackFunction
						+ "(" + jsonFormArray + ")");
			}
		}

	}
	
	/**
	 * Reads the component properties and the content file.
	 */
	private void parseProperties() {
		// Only the first properties map is used.
		ArrayList<HashMap<String, String>> propertymaplist = DataProcessor
				.parseProperties(
						"/sections/section[@name='ComponentProperties']/properties",
						componentData);

		if (propertymaplist != null && propertymaplist.size() > 0) {
			HashMap<String, String> mapProperties = propertymaplist.get(0);

			try {
				 // ButtonTextColor defaults to "#ffffff" and colours the titles in every list row.
				 btnTextColor = TextUtils.parseStringToColor(propertymaplist
						.get(0).get("ButtonTextColor"), "#ffffff");
			} catch (Exception e) {
				 btnTextColor = 0xffffff;
			}

			headerTitle = Utils.getKeyValue(mapProperties, "MicroAppTitle",
					"");

			showHeaderTitle = Utils.getKeyValue(mapProperties,
					"ShowHeaderText", "false");

			headerTxtColor = TextUtils.parseStringToColor(Utils.getKeyValue(
					mapProperties, "HeaderTextColor", "#ffffff"), "#ffffff");

			// These values can be a colour or an image, and setUI passes them to GlideUtils.
			headerImage = Utils.getKeyValue(mapProperties,
					"HeaderBackground", "#ffffff");

			backgroundImage = Utils.getKeyValue(mapProperties, "BgImage",
					"#ffffff");

			// Falls back to the home screen's caption background when the component sets none.
			buttonBackground = Utils.getKeyValue(mapProperties,
					"ButtonBackground", HomeComponentProperties.getInstance().getMainSectionCaptionbackground());

			textAddrecords = Utils.getKeyValue(mapProperties,
					"TextAddRecords", "To add records tap on [+]");

			// The selected row uses SelectedItemColor, default "#44bbbbbb".
			lvSavedTemplates.setSelector(
					ColorUtils.getLVSelector(mContext,
								Utils.getKeyValue(mapProperties, "SelectedItemColor",
										"#44bbbbbb")));

			ContentParser cParser = new ContentParser();
			// Only the first page's URL is used later; an empty list makes startTemplateView do
			// nothing.
			pageList = cParser.parseContent(mapProperties.get("ContentFile"),
					componentData.getXmlParser());

			if (pageList == null) {
				pageList = new ArrayList<ContentData>();
			}
		}
	}

	/**
	 * Init listeners method.
	 */
	private void initListener() {
		btnAddNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ID 0 with null data and title opens an empty record.
				startTemplateView(0, null, null);
			}
		});

		lvSavedTemplates.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes the same static list the adapter shows.
				TemplateData currData = arrSavedDataList.get(position);
				startTemplateView(currData.id, currData.data, currData.title);

			}
		});

		lvSavedTemplates.setOnItemLongClickListener(onListViewLongPress);
	}

	/**
	 * Sets the add button and the header to the top bar height.
	 */
	private void configUI() {

		// Both the add button and the header image take the top bar height, so they line up.
		FrameLayout.LayoutParams btnAddNewParam = (FrameLayout.LayoutParams) btnAddNew
				.getLayoutParams();
		btnAddNewParam.height = PapyrusConst.layoutHeights
				.getTopBarHeight();
		btnAddNew.setLayoutParams(btnAddNewParam);

		FrameLayout.LayoutParams ivHeaderParam = (FrameLayout.LayoutParams) ivHeader
				.getLayoutParams();
		ivHeaderParam.height = PapyrusConst.layoutHeights
				.getTopBarHeight();
		ivHeader.setLayoutParams(ivHeaderParam);

	}

	/**
	 * Loads the background and header images and sets up the header and
	 * the empty list hint.
	 */
	private void setUI() {
		// Load background image
		Bundle budnle = new Bundle();
		budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH + 50);
		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setBackgroundImage(mContext, backgroundImage, ivBG, null);
		// The header image or colour fills ivHeader, which configUI sized.
		glideUtils.setHeaderImage(mContext, headerImage, ivHeader, null);

		DisplayUtils.setCurrentScreenDimension(mContext);
		// The title gets the screen width minus 150 pixels.
		TextUtils.setHeaderTextProperties(tvHeaderTitle, headerTxtColor,
				headerTitle, DisplayUtils.CURRENT_DISPLAY_WIDTH - 150,
				showHeaderTitle);
		// Medium-resolution tablets get size 25 for the hint; all other devices get 20.
		textsize = (PapyrusConst.IS_MEDIUM_RESOLUTION && PapyrusConst.IS_TABLET) ? 25
				: 20;
		tvaddrecords.setTextSize(textsize);
		// Runs once after layout, when the arrow and hint heights are known, then removes itself.
		tvaddrecords.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						ViewGroup.LayoutParams mParams = (android.widget.FrameLayout.LayoutParams) lladdrecords
								.getLayoutParams();

						// Height is twice the arrow plus half the hint, e.g. arrow 40 and text 60
						// give 40*2 + 30 = 110.
						mParams.height = (addArrow.getHeight() * 2)
								+ (tvaddrecords.getHeight() / 2);
						mParams.width = ViewGroup.LayoutParams.FILL_PARENT;
						lladdrecords.setLayoutParams(mParams);

						tvaddrecords
								.setPadding(
										0,
										addArrow.getHeight()
												- addArrow.getTop(), 0, 0);

						tvaddrecords.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		tvaddrecords.setText(textAddrecords);
		
	}

	/**
	 * Method to bind saved records.
	 */
	private void bindSavedTemplates() {

		// All rows are read again on every call, so the list always mirrors the table.
		arrSavedDataList.clear();

		Cursor c = dbProcessor.executeQuery("select * from '"
				+ MA02_TABLE_NAME + "'");

		if (c != null && c.moveToFirst()) {

			do {

				int id = c.getInt(c.getColumnIndex("Id"));
				String data = c.getString(c.getColumnIndex("Data"));
				String title = c.getString(c.getColumnIndex("Title"));
				String titleImagePath = c.getString(c
						.getColumnIndex("TitleImagePath"));

				arrSavedDataList.add(new TemplateData(id, data, title,
						titleImagePath));

			} while (c.moveToNext());

			c.close();
		}

		// The visibility change and animation are posted to the main thread, since this method
		// also runs from the delayed Runnable and the result callbacks.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// With no rows the hint appears and the arrow moves 10 pixels up and down every
				// 200 ms without stopping.
				if (arrSavedDataList == null || arrSavedDataList.size() == 0) {
					lladdrecords.setVisibility(View.VISIBLE);
					// Bounce the arrow pointing at the add button
					TranslateAnimation anim = new TranslateAnimation(0, 0, 10,
							0);
					Interpolator interpolator = new AccelerateInterpolator();
					anim.setInterpolator(interpolator);
					anim.setRepeatMode(Animation.REVERSE);
					anim.setFillAfter(true);
					anim.setRepeatCount(Animation.INFINITE);
					anim.setDuration(200);
					addArrow.startAnimation(anim);
				} else {
					lladdrecords.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Class to represent saved data
	 * 
	 */
	private class TemplateData {
		/**
		 * Holds one table row; title can hold several columns split by the "#" separator.
		 */
		public int id;
		public String data;
		public String title;
		public String titleImagePath;

		public TemplateData(int id, String data, String title,
				String titleImagePath) {
			this.id = id;
			this.data = data;
			this.title = title;
			this.titleImagePath = titleImagePath;
		}
	}

	/**
	 * Adapter class for listview of saved records.
	 * 
	 */
	private class SavedTemplateAdapter extends ArrayAdapter<TemplateData>
			implements GlideListener {
		private LayoutInflater inflator;
		private int resourceID;
		private ArrayList<TemplateData> arrDatas;
		private int fontSize;
		private LinearLayout.LayoutParams mItemParam;
		/**
		 * Starts white, so the check in the constructor always runs its branch.
		 */
		private int menuItembgColor = Color.WHITE;
		private Drawable menuItembgDrawable;

		/**
		 * Constructor
		 * 
		 * @param context
		 *            Context
		 * @param textViewResourceId
		 *            Text view resource id
		 * @param objects
		 *            List objects
		 */
		public SavedTemplateAdapter(Context context, int textViewResourceId,
				List<TemplateData> objects) {
			super(context, textViewResourceId, objects);

			resourceID = textViewResourceId;
			arrDatas = (ArrayList<TemplateData>) objects;

			inflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mItemParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					PapyrusConst.layoutHeights
							.getMenuComponenentItemHeight());

			fontSize = PapyrusConst.layoutHeights.getMenuFontSize();

			if (menuItembgColor == Color.WHITE) {
				// A value starting with "#" is a colour at opacity 200; any other value is
				// resolved as an image file path.
				if (buttonBackground.startsWith("#")) {
					menuItembgColor=TextUtils.parseStringToColor(ColorUtils.getColorWithOpacity(200, buttonBackground), "#ffffff");
				} else {
					Bundle configData = new Bundle();

					configData.putString("Color", "#999999");

					menuItembackground = FileUtils
							.getSDCardPathOf(buttonBackground);
				}
			}
		}

		/**
		 * Populate each row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Background and row height are set only when a row is first inflated; reused rows
			// keep them.
			if (convertView == null) {
				convertView = inflator.inflate(resourceID, null);

				((ImageView) convertView.findViewById(R.id.ivBackground))
						.setBackgroundColor(menuItembgColor);

				if (menuItembackground != null) {
					ImageView imageView = (ImageView) convertView
							.findViewById(R.id.ivBackground);
					File menuItemfile = new File(menuItembackground);
					GlideLib glideLib = new GlideLib(mContext, menuItemfile, 0,
							null);
					glideLib.loadImageInto(imageView, this);
				}

				convertView.findViewById(R.id.flItemContainer)
						.setLayoutParams(mItemParam);
			}

			String[] arraysplitListData = null;
			// A title "Name#Age#City" gives three columns, each 1080 / 3 = 360 pixels wide on a
			// 1080-pixel display.
			arraysplitListData = arrDatas.get(position).title
					.split(TITLE_SPLITCHARACTER);

			int textviewWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH
					/ arraysplitListData.length;

			TextView tv;
			LinearLayout lvTitle = (LinearLayout) convertView
					.findViewById(R.id.lvTitle);
			// Recycled rows may hold columns from another title, so they are removed before
			// rebuilding.
			lvTitle.removeAllViews();

			for (int i = 0; i < arraysplitListData.length; i++) {
				tv = new TextView(mContext);
				tv.setText(arraysplitListData[i]);
				tv.setWidth(textviewWidth);
				tv.setGravity(Gravity.LEFT);
				tv.setPadding(10, 0, 0, 0);
				tv.setTextColor(btnTextColor);
				tv.setTextSize(fontSize);
				lvTitle.addView(tv);
			  ( (LinearLayout.LayoutParams) tv.getLayoutParams()).gravity =  Gravity.CENTER_VERTICAL;
			}
			// Even positions hide the overlay and odd ones show it, which alternates the row look.
			if (position % 2 == 0) {
				convertView.findViewById(R.id.falternateColors).setVisibility(
						View.GONE);

			} else {
				convertView.findViewById(R.id.falternateColors).setVisibility(
						View.VISIBLE);
			}
			return convertView;

		}

		/**
		 * Image loading events need no handling; the image is loaded straight into the row.
		 */
		@Override
		public void onLoadingComplete(Bitmap bitmap, int width, int height) {
		}

		@Override
		public void onLoadingFailed(GlideException e, Object model,
				Target target, boolean isFirstResource, ImageView imageView) {
		}

		@Override
		public void onLoadingStarted() {
		}

	}
	
	/**
	 * Refreshes the list and the header title after a rotation when
	 * rotation is allowed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Nothing is refreshed unless rotation is allowed.
		if (PapyrusConst.ALLOW_SCREEN_ROTATION) {

			DisplayUtils.setCurrentScreenDimension(mContext);

			if (templateADapter != null) {
				// Refreshing rebuilds the rows with the new display width.
				templateADapter.notifyDataSetChanged();
			}
			if (tvHeaderTitle.getVisibility() == View.VISIBLE) {
				TextUtils.setTVValue(tvHeaderTitle, headerTitle,
						DisplayUtils.CURRENT_DISPLAY_WIDTH - 150);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dbProcessor != null) {
			dbProcessor.closeDB();
		}
	}

	/**
	 * Start record view.
	 * 
	 * @param templateID
	 *            Template ID
	 * @param data
	 *            Data
	 * @param title
	 *            Title
	 */
	private void startTemplateView(int templateID, String data, String title) {
		// Does nothing when the content file gave no pages.
		if (pageList.size() > 0) {

			Intent intent = new Intent(mContext, MA02TemplateView.class);

			Bundle extras = new Bundle();
			extras.putInt("templateID", templateID);
			extras.putString("templateData", data);
			extras.putString("templateTitle", title);
			extras.putString("templateTitleColor", String.valueOf(headerTxtColor));
			extras.putString("headerimage", headerImage);
			extras.putString("showHeaderTitle", showHeaderTitle);
			String urlToLoad = pageList.get(0).url;
			// Only the first letter is lowercased, so "Form.html" becomes "form.html".
			urlToLoad = urlToLoad.substring(0, 1).toLowerCase()
					+ urlToLoad.substring(1);
			extras.putString("templatePath",
					FileUtils.getContentPath(mContext, urlToLoad));

			intent.putExtra("BundleExtra", extras);
			// The result returns through onActivityResult with request code 1.
			startActivityForResult(intent, TEMPLATE_VIEW_ACTIVITY);

		}

	}
	/*
	 * Reloads the saved records when the template view returns successfully.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the template view reloads the rows; a cancelled one leaves the
		// list as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == TEMPLATE_VIEW_ACTIVITY) {
				bindSavedTemplates();

				templateADapter.notifyDataSetChanged();

			}
		}
	}
}
