/*
 * Runs a search screen over a SQLite index file for one app component. onCreate reads component
 * properties, styles the header and background, and opens the database. Each search of three or
 * more characters runs a LIKE query in an AsyncTask. Each hit becomes a SearchData, whose text is
 * cut to a short snippet around the match with the match in bold and underline. The hits go into
 * arrSearchData, the list the ListView adapter reads, and tapping a row opens its internal link
 * with the search text added as a Highlight parameter. initDB needs SearchDBPath and configUI
 * needs the image paths, so parseProperties must run before both.
 */
package net.dravafen.papertrell.components.microapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class MA03 extends Activity implements GlideListener{

	private Context mContext;

	private EditText etSearch;
	private Button btnSearch;
	private PTextView tvHeaderTitle; 

	private ImageView ivBG,ivHeader,ivheaderShadow;
	private ListView lvFiltered;
	private SearchTemplateAdapter searchADapter=null;;
	private ComponentData componentData;
	private BindItemsAsynch binditemasync;
	/**
	 * Filled by BindItemsAsynch.onPostExecute and passed by reference to SearchTemplateAdapter, so
	 * refilling it and calling notifyDataSetChanged refreshes the list.
	 */
	private ArrayList<SearchData> arrSearchData = new ArrayList<SearchData>();
	private DBProcessor dbProcessor;
	private boolean dbExists = false;
	private ProgressDialog pdLoader;
	private String strToSearch;
	/**
	 * Set by initDB and read by the background query; public and static, so every instance shares
	 * one value.
	 */
	public static String MA03_TABLE_NAME;
	/**
	 * These static values are set in parseProperties and read by the adapter, so each new activity
	 * instance overwrites them.
	 */
	private static String showHeaderTitle;
	private static String headerTitle;
	private static int headerTxtColor;
	private String bgImagePath,headerImagePath,SearchDBPath;
	private static String btTextColour,buttonBackground;
	private String IndexDirectoryPath;
	private GlideLib glideLib;
	private String instanceId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance finishes at once, without rebuilding its views or reading the
		// properties again.
		if (savedInstanceState != null) {
			finish();
		} else {

			Utils.setHardWareFlags(getWindow());
			DisplayUtils.setScreenConfiguration(this);
			DisplayUtils.setCurrentScreenDimension(this);
			setContentView(R.layout.ma03);
			mContext=this;
			init();
			initListener();
			parseProperties();
			configUI();
			initDB();
		}
	}

	private void init() {
		// Views and component data are assigned only when the shared component data is set and the
		// intent carries the "instnaceId" extra.
		if(PapyrusConst.CURRENT_COMPONENT_DATA != null && getIntent().getStringExtra("instnaceId")!=null){
			instanceId=getIntent().getStringExtra("instnaceId");
			componentData=PapyrusConst.CURRENT_COMPONENT_DATA;

			etSearch		= (EditText)findViewById(R.id.etSearch);
			btnSearch		= (Button)findViewById(R.id.btnSearch);
			tvHeaderTitle	= (PTextView)findViewById(R.id.tvHeader);
			instanceId = getIntent().getStringExtra("instnaceId");
			ivHeader		= (ImageView)findViewById(R.id.ivHeader);
			ivBG 			= (ImageView)findViewById(R.id.ivBG);
			ivheaderShadow	= (ImageView)findViewById(R.id.ivheaderShadow);
			lvFiltered 		= (ListView)findViewById(R.id.lvFiltered);

			GlideUtils glideUtils = new GlideUtils();
			glideUtils.setheadershadowImg(mContext, ivheaderShadow);

		}
	}



	private void initDB() {
		if(SearchDBPath!=null && SearchDBPath.length()>0){
			if(SearchDBPath!=null && SearchDBPath.length()>0){
				// Lowercases only the first character and then resolves the path with FileUtils,
				// so "Data/search.db" becomes "data/search.db" before lookup. The length check
				// above keeps substring(0, 1) from failing on an empty path.
				SearchDBPath=SearchDBPath.substring(0, 1).toLowerCase()+SearchDBPath.substring(1);
				SearchDBPath=FileUtils.getSDCardPathOf(SearchDBPath);
				File fileDb=new File(SearchDBPath);
				// dbProcessor is created only when the file exists, and doInBackground checks the
				// same flag, so no query runs against a missing file.
				dbExists=fileDb.exists();
				if(dbExists){
					dbProcessor=new DBProcessor(mContext, SearchDBPath, SearchDBPath);
				}
				// The table name is "MA03_" plus the instance id with its hyphens removed, so
				// "ab-12-cd" gives "MA03_ab12cd". It is set even when the file does not exist.
				MA03_TABLE_NAME = "MA03_"+ (instanceId != null ? TextUtils.replaceWith(instanceId,"-","") : "");
				Utils.Logd("ma03Table : ", "ma03Table : "+MA03_TABLE_NAME);
			}
		}

	}

	private void parseProperties() {
		ArrayList<HashMap<String, String>> propertymaplist = DataProcessor.parseProperties(
				"/sections/section[@name='ComponentProperties']/properties", componentData);
		// Only the first property map is used. When there is none, every field stays null, and the
		// adapter's calls on buttonBackground depend on it being set.
		if(propertymaplist!=null && propertymaplist.size()>0){
			HashMap<String, String> mapProperties  = propertymaplist.get(0);
			headerTitle 	= Utils.getKeyValue(mapProperties, "Caption", "");
			showHeaderTitle = Utils.getKeyValue(mapProperties, "ShowHeaderText", "false");
			// A colour that cannot be parsed falls back to white.
			headerTxtColor 	= TextUtils.parseStringToColor(Utils.getKeyValue(mapProperties, "HeaderTextColor", "#ffffff"), "#ffffff");

			IndexDirectoryPath		=Utils.getKeyValue(mapProperties, "IndexDirectoryPath", "");
			// Header, background and button values fall back to the app-wide
			// HomeComponentProperties when the component leaves them out.
			headerImagePath 	= Utils.getKeyValue(mapProperties, "HeaderBackground",HomeComponentProperties.getInstance().getHeaderImagePath());
			bgImagePath 	= Utils.getKeyValue(mapProperties, "BgImage",HomeComponentProperties.getInstance().getBgImagePath());
			SearchDBPath	=Utils.getKeyValue(mapProperties, "SearchDBPath", "");

			buttonBackground 	 = Utils.getKeyValue(mapProperties, "ButtonBackground", HomeComponentProperties.getInstance().getMainSectionCaptionbackground());
			btTextColour 	 = Utils.getKeyValue(mapProperties, "ButtonTextColor", HomeComponentProperties.getInstance().getButtonTextColor());

			// The row highlight defaults to "#44bbbbbb", and the selector is applied only when
			// ColorUtils returns one.
			Drawable drSelector  = ColorUtils.getLVSelector(mContext, Utils.getKeyValue(mapProperties, "SelectedItemColor","#44bbbbbb"));
			if(drSelector!=null)
				lvFiltered.setSelector(drSelector);
		}
	}

	private void initListener() {
		etSearch.setOnEditorActionListener(onSearchClicked);

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindSearchItems();
			}
		});

		lvFiltered.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				try {
					// Builds the link from the row's percent-escaped InternalLink plus
					// "&Highlight=" and the URL-encoded strToSearch, so "tax law" is sent as
					// "tax+law". strToSearch is whatever bindSearchItems last read from the field.
					CustomWebClient.getInstance().processUrl(mContext, 
							TextUtils.stringByAddingPercentEscapesUsingEncoding(arrSearchData.get(pos).InternalLink,"UTF-8")+"&Highlight="+URLEncoder.encode(strToSearch,"utf-8"), null, null);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void configUI() {
		FrameLayout.LayoutParams headerParam =(FrameLayout.LayoutParams)ivHeader.getLayoutParams();
		// The header image height matches the shared top bar height.
		headerParam.height	= PapyrusConst.layoutHeights.getTopBarHeight() ;
		ivHeader.setLayoutParams(headerParam);
		Bundle budnle = new Bundle();
		// Both images get a max width of twice the screen height.
		budnle.putInt("maxWidth", PapyrusConst.SCREEN_HEIGHT*2);
		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setBackgroundImage(mContext, bgImagePath,ivBG, budnle);
		glideUtils.setHeaderImage(mContext, headerImagePath,ivHeader,budnle);

		// The title width is limited to the display width minus 150 pixels. showHeaderTitle holds
		// the text "true" or "false" from the properties.
		TextUtils.setHeaderTextProperties(tvHeaderTitle, headerTxtColor, headerTitle, DisplayUtils.CURRENT_DISPLAY_WIDTH-150, showHeaderTitle);
	}

	private TextView.OnEditorActionListener onSearchClicked= new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action starts a search. Returning false leaves the event
			// unconsumed, so default editor handling still runs.
			if(actionId == EditorInfo.IME_ACTION_SEARCH){
				bindSearchItems();
			}
			return false;
		}
	};

	/**
	 * Holds the last text that started a query, so the same text is not searched twice in a row.
	 */
	private String prev_strsearch = "";

	@SuppressLint("NewApi")
	private void bindSearchItems() {

		// The progress dialog is created once and reused for every later search.
		if(pdLoader == null){
			pdLoader=Utils.getNewProgressDialog(mContext, "Searching....", true, true);
		}

		strToSearch = etSearch.getText().toString().trim();
		// For example, "ta" is ignored, "tax" runs, and running "tax" again does nothing.
		// prev_strsearch is updated before the query runs, so even an empty result is not retried
		// for the same text.
		if(!strToSearch.equals("") && strToSearch.length() >=3 && !(strToSearch.equals(prev_strsearch))){
			prev_strsearch = strToSearch;
			// Cancelling a running task means its onPostExecute does not run, so stale results
			// cannot overwrite newer ones.
			if(binditemasync != null){ binditemasync.cancel(true); }
			binditemasync=new BindItemsAsynch();	
			// Utils.doExecuteOnExecutor decides between the shared thread pool and the plain
			// execute call.
			if(Utils.doExecuteOnExecutor())
				binditemasync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				binditemasync.execute();
		}
	}	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only when rotation is allowed: recompute the screen size and refit a visible title to
		// the new width.
		if(PapyrusConst.ALLOW_SCREEN_ROTATION){
			DisplayUtils.setCurrentScreenDimension(mContext);

			if(tvHeaderTitle.getVisibility() == View.VISIBLE)
				TextUtils.setTVValue(tvHeaderTitle,headerTitle,DisplayUtils.CURRENT_DISPLAY_WIDTH-150);
		}

	}

	/**
	 * The activity implements GlideListener but does nothing with any of its callbacks.
	 */
	@Override
	public void onLoadingStarted() {

	}

	@Override
	public void onLoadingFailed(GlideException e, Object data, Target target, boolean isFirstResource, ImageView obj) {

	}

	@Override
	public void onLoadingComplete(Bitmap loadedImage, int width, int ht) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending search, closes the database and removes the dialog, so none outlives
		// the activity.
		if(binditemasync != null){ binditemasync.cancel(true); };
		if(dbProcessor != null){dbProcessor.closeDB();}
		if(pdLoader != null) {pdLoader.dismiss();}
	}

	/**
	 * Builds the rows for arrSearchData. Each row's background is either a hex colour or an image
	 * file on the SD card. An extra colour layer shows on even rows only, giving alternating
	 * stripes.
	 */
	private class SearchTemplateAdapter extends ArrayAdapter<SearchData> {

		private LayoutInflater inflator;
		private int resourceID;
		private int menuItembgColor = -1;
		private int fontSize;
		private ArrayList<SearchData> arrDatas;
		private RelativeLayout.LayoutParams ivBGParam;
		private Drawable itemBgDrawable;
		private int itemHeight;
		private int tabArrowImageHeight, mobArrowImageHeight;

		public SearchTemplateAdapter(Context context, int textViewResourceId,
				List<SearchData> objects) {
			super(context, textViewResourceId, objects);

			this.resourceID = textViewResourceId;
			this.arrDatas = (ArrayList<SearchData>) objects;
			inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// menuItembgColor starts at -1, so this branch always runs here. A hex value is
			// parsed, and anything else gives transparent.
			if(menuItembgColor == -1)
				if(buttonBackground.startsWith("#"))
					menuItembgColor= Color.parseColor(buttonBackground);
				else {
					menuItembgColor= Color.TRANSPARENT;
				}
			
			if(!buttonBackground.startsWith("#") && !buttonBackground.equals("")){
				
			}

			// Font size, row height and arrow sizes come from the shared layoutHeights and density
			// once per adapter.
			fontSize = PapyrusConst.layoutHeights.getMenuFontSize();
			initValues();
		}

		private void initValues() {
			itemHeight = PapyrusConst.layoutHeights.getMenuComponenentItemHeight();
			// The arrow is square: 20 dp on tablets and 15 dp on phones, so at density 2.0 that is
			// 40 or 30 pixels.
			tabArrowImageHeight = (int) (20 * PapyrusConst.DISPLAY_DENSITY);
			mobArrowImageHeight = (int) (15 * PapyrusConst.DISPLAY_DENSITY);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PTextView tvCaption;
			// Sizing, colours and fonts are set only when a row is first inflated. Recycled rows
			// keep them and only get new text.
			if(convertView == null){
				convertView = inflator.inflate(resourceID, null);
				ImageView ivBg = (ImageView)convertView.findViewById(R.id.ivBackground);
				
				ivBGParam = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
				ivBGParam.height = itemHeight;
				ivBg.setLayoutParams(ivBGParam);
				// The alternate-colour layer gets the same layout params, so it matches the row
				// height.
				convertView.findViewById(R.id.falternateColors).setLayoutParams(ivBGParam);
				if(PapyrusConst.IS_TABLET){
					((ImageView)convertView.findViewById(R.id.ivArrow)).getLayoutParams().height = tabArrowImageHeight;
					((ImageView)convertView.findViewById(R.id.ivArrow)).getLayoutParams().width = tabArrowImageHeight;
				}
				else{
					((ImageView)convertView.findViewById(R.id.ivArrow)).getLayoutParams().height = mobArrowImageHeight;
					((ImageView)convertView.findViewById(R.id.ivArrow)).getLayoutParams().width = mobArrowImageHeight;
				}
				ivBg.setBackgroundColor(menuItembgColor);
				// A hex value is applied directly. Otherwise buttonBackground is taken as a file
				// path on the SD card and loaded with GlideLib.
				if(buttonBackground.startsWith("#")){
					ivBg.setBackgroundColor(Color.parseColor(buttonBackground));
				}
				else{
					File file = new File(FileUtils.getSDCardPathOf(buttonBackground));
					GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, null);
					glideLib.loadImageInto(ivBg, new GlideListener() {
						
						@Override
						public void onLoadingStarted() {
							
						}
						
						@Override
						public void onLoadingFailed(GlideException failReason, Object data, Target target,
								boolean isFirstResource, ImageView holder) {
							
						}
						
						@Override
						public void onLoadingComplete(Bitmap loadedImage, int width, int ht) {
							
						}
					});
				}

				tvCaption	= (PTextView)convertView.findViewById(R.id.tvCaption);
				// Caption text colour falls back to white when btTextColour cannot be parsed.
				tvCaption.setTextColor(TextUtils.parseStringToColor(btTextColour, "#ffffff"));
				tvCaption.setTextSize(fontSize);
				tvCaption.setTypeFace(5);

			}else{
				tvCaption 	= (PTextView)convertView.findViewById(R.id.tvCaption);
			}
			// Data already holds the <b><u> markup from SearchData, so fromHtml renders the match
			// styled. The stripe layer is then shown for positions 0, 2, 4 and so on.
			tvCaption.setText(Html.fromHtml(arrDatas.get(position).Data));

			((View)convertView.findViewById(R.id.falternateColors)).setVisibility(position%2 == 0 ? View.VISIBLE : View.GONE);

			return convertView;
		}

	}

	private class BindItemsAsynch extends AsyncTask<Void, Void, Cursor>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the query, so the shared dialog is visible while the
			// background work runs.
			pdLoader.show();
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			// The adapter holds this same list, so clearing and refilling it in onPostExecute plus
			// notifyDataSetChanged is enough to refresh the view.
			Cursor c = null;
			if(dbExists) {
					// Doubling single quotes keeps the text inside the SQL literal, so "o'neil"
					// becomes '%o''neil%'. With no database file the result is null, which leaves
					// the list empty.
					c = dbProcessor.executeQuery("SELECT IndexID,InternalLink,Data FROM "+MA03_TABLE_NAME+ " WHERE Data like '%"+strToSearch.replace("'", "''")+"%'");
			}
			return c;
		}

		@Override
		protected void onPostExecute(Cursor c) {
			super.onPostExecute(c);
			// Clearing the reference stops a later search or onDestroy from cancelling a task that
			// has already finished.
			binditemasync = null;
			String data;
			int IndexID;
			String InternalLink;

			// The list is emptied before refilling, so a null or empty cursor leaves no old rows.
			arrSearchData.clear();
			if(c!=null && c.moveToFirst()){
				do {
					data	= c.getString(c.getColumnIndex("Data"));
					IndexID	= c.getInt(c.getColumnIndex("IndexID"));
					InternalLink= c.getString(c.getColumnIndex("InternalLink"));
					arrSearchData.add(new SearchData(IndexID, InternalLink, data,strToSearch));
				} while (c.moveToNext());
					c.close();
			} 
			pdLoader.cancel();

			// The first finished search only creates and attaches the adapter, even when it found
			// nothing. So the "No results found" toast can only appear from the second finished
			// search on.
			if(searchADapter==null){
				searchADapter = new SearchTemplateAdapter(mContext, R.layout.ma03_item_view, arrSearchData);
				lvFiltered.setAdapter(searchADapter);
			}else if(arrSearchData==null || arrSearchData.size()==0){
				Utils.showToast(mContext, "No results found");
				searchADapter.notifyDataSetChanged();
			}else{
				searchADapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Holds one hit. The constructor cuts Data to a snippet first and then styles the snippet, so
	 * the bold markup never affects the cut positions.
	 */
	private class SearchData{
		public String Data,InternalLink;
		public int IndexID;

		public SearchData(int indexID, String InternalLink, String Data, String searchText){
			this.IndexID = indexID;
			this.InternalLink = InternalLink; 
			this.Data		= Data;
			setSearchData(searchText);
			setStyledData(searchText,this.Data);
		}

		// Trims the text to the match plus about 50 characters on either side, cut at spaces
		private void setSearchData(String strToSearch) { 
			int datalength = this.Data.length();
			int searchTextLength = strToSearch.length();
			Matcher searchMatcher = Pattern.compile(Pattern.quote(strToSearch), Pattern.CASE_INSENSITIVE).matcher(this.Data);
			// With no case-insensitive match the index is -1. The snippet then starts at 0 and
			// runs to the first space at or after index length+49.
			int searchTextStartIndex = searchMatcher.find() ? searchMatcher.start() : -1;
			int startindex = 0;
			// For example, with a match at 120 and a 3-character term, the start is the last space
			// at or before 70 and the end is the first space at or after 173. A match at 50 or
			// earlier keeps the start at 0.
			if(searchTextStartIndex > 50){
				startindex = this.Data.lastIndexOf(" ", searchTextStartIndex - 50);
			}
			if(startindex == -1){
				startindex = 0;
			}
			// With no space after that point, the snippet runs to the end of the text.
			int endindex = this.Data.indexOf(" ",searchTextStartIndex+searchTextLength+50);
			if(endindex == -1 || endindex > datalength){
				endindex = datalength;
			}
			this.Data = this.Data.substring(startindex, endindex).trim();
			// Positions are measured on the stored text before unescaping, so the visible snippet
			// can be shorter than the counts suggest.
			this.Data = TextUtils.unescape(this.Data);
		}

		private void setStyledData(String forWhich,String originalString){
			String regex = Pattern.quote(forWhich);
			// The term is quoted, so characters such as "." or "*" match literally.
			Pattern p = Pattern.compile(regex,Pattern.MULTILINE|Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(originalString);
			StringBuffer sb = new StringBuffer();
			int searchStrLenght = forWhich.length();
			while(m.find()){
				String group = m.group();
				// Keeps the matched text's own case inside the tags, so "tax" in "Tax rules"
				// becomes "<b><u>Tax</u></b> rules".
				String searchedString =	group.substring(0, searchStrLenght);
				String remainigString = group.substring(searchStrLenght);
				// quoteReplacement stops "$" or "\" in the data from being read as group
				// references by appendReplacement.
				String quoteReplace = Matcher.quoteReplacement("<b><u>" + searchedString + "</u></b>" + remainigString);
				m.appendReplacement(sb, quoteReplace);
			}
			// Copies the text after the last match, so the rest of the snippet is kept.
			m.appendTail(sb);
			this.Data = sb.toString().trim();
		}

	}

}
