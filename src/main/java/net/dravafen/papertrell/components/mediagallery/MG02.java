/*
 * Shows a gallery of video and audio items parsed from the current component's XML, and either
 * opens one item straight in the fullscreen player or lists all of them. A fresh launch binds the
 * views in onCreate. When setComponentUI runs, it draws the header and background and then starts
 * CreateFolderAsynch. That task parses the groups into folderList and the flat contentList on a
 * background thread, resolves a starting item from the intent, and then either plays currentList
 * or fills a list on the UI thread. The showMedia flag, the static currentList and lvAdapter are
 * shared between these steps, the click callback and the lifecycle methods, which also pass pause,
 * resume and back events on to the player.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.baselibrary.ContentParser;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.MenuItem;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.vidplayer.JZVideoPlayer;
import net.dravafen.papertrell.components.mediagallery.vidplayer.JZVideoPlayerStandard;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.MapUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.w3c.dom.NodeList;

public class MG02 extends MGBaseActivity implements GlideListener,MGBaseActivity.MGInterface 
{

	/**
	 * The same two keys are read both from the serialized extras map and from the ActionParameters
	 * string.
	 */
	private static final String MG02_GROUP_INDEX = "groupIndex";
	private static final String MG02_ITEM_INDEX = "itemIndex";

	private ListView lvContent;
	private RecyclerView rlContent;
	private ImageView ivBackgroud,ivHeaderBG,ivheaderShadow;
	private ImageButton ibBack;
	private PTextView txtHeader;
	
	private Bundle extra;
	/**
	 * Set to true once a single item has been chosen to open directly; onPostExecute and
	 * onBackPressed both read it.
	 */
	private Boolean showMedia = false;
	NodeList groups = null;
	private ArrayList<ContentData> contentList = new ArrayList<ContentData>();
	private AudioVideoListAdapter lvAdapter; 
	private ProgressDialog pdLoader;
	
	/**
	 * -1 means no selection; an index is only used after it passes the bounds test in
	 * createFolders.
	 */
	private int groupIndex = -1, itemIndex = -1;
	private ArrayList<MenuItem> folderList = new ArrayList<MenuItem>();
	private ContentParser contentParser;
	/**
	 * Static, so the last item that was chosen or opened stays visible outside this instance.
	 */
	public static ContentData currentList = null;
	private String headerTextColor;
	GlideUtils glideUtils;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		// A non-null saved state means the system is recreating the activity; it finishes instead
		// of rebuilding, so the gallery is only built on a fresh launch.
		if(savedInstanceState != null)
			finish();
		else
		{
			setContentView(R.layout.mg02);			
			init();
			setLayoutParams();
			setListViewAnimation();
		}	
		
	}

	private void init()
	{
		componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
		// The extra is read under this exact key spelling, so the sender must use the same
		// spelling.
		instanceId = getIntent().getStringExtra("instnaceId");
		Utils.storelastFFReadDetails(mContext, PapyrusConst.CURRENT_BOOK_ID, PapyrusConst.CURRENT_BOOK_NAME, instanceId,false,"","");
		lvContent = (ListView)findViewById(R.id.lvContent);	
		rlContent = (RecyclerView)findViewById(R.id.rlContent);	
		lvContent.setDividerHeight(0);
		lvContent.setVerticalScrollBarEnabled(false);
		rlContent.setVerticalScrollBarEnabled(false);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// The RecyclerView cannot lay out adapter rows until it has a layout manager.
		rlContent.setLayoutManager(linearLayoutManager);

		ivBackgroud = (ImageView)findViewById(R.id.ivBG);	
		ivHeaderBG = (ImageView)findViewById(R.id.ivHeaderBG);
		ivheaderShadow=(ImageView)findViewById(R.id.ivheaderShadow);

		txtHeader = (PTextView)findViewById(R.id.txtHeader);
		ibBack = (ImageButton)findViewById(R.id.ibBack);

		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setheadershadowImg(mContext, ivheaderShadow);

		contentParser=new ContentParser();

		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});    	    
	}

	private void setListViewAnimation()
	{
		AnimationSet set = new AnimationSet(true);

		// Each row fades from 0 to 1 while it translates into place, both over 250 ms.
		Animation animation = GetAnimation.getAlphaAnimation(0.0f, 1.0f, 250);
		set.addAnimation(animation);

		animation = GetAnimation.getTranslateAnim(0.0f, 0.0f, -1.0f, 0.0f , 250, 1);
		set.addAnimation(animation);

		// The 0.4 delay is a fraction of the animation's duration, so each row starts 0.4 × 250 =
		// 100 ms after the one before it.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.4f);
		set.setInterpolator(new LinearInterpolator());	

		lvContent.setLayoutAnimation(controller);
	}

	private void setLayoutParams()
	{
		// Header height and font size come from the shared layout metrics, so the header matches
		// other components.
		ivHeaderBG.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
		txtHeader.setTextSize(PapyrusConst.layoutHeights.getBookNameFontSize());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The player is told the activity is inactive before it pauses playback.
		JZVideoPlayerStandard.setActivityStatus(false);
		JZVideoPlayerStandard.goOnPlayOnPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		JZVideoPlayerStandard.setActivityStatus(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Rows are rebound so that any item state changed while the activity was paused shows
		// again.
		if(lvAdapter!=null)
			lvAdapter.notifyDataSetChanged();
		JZVideoPlayerStandard.goOnPlayOnResume();
	}

	@Override
	public void onBackPressed() 
	{
		// When the player reports that it handled the back press, all videos are released and the
		// rows are refreshed. The activity itself closes only when it was opened straight into one
		// item.
		if (JZVideoPlayer.backPress()) 
		{
			JZVideoPlayer.releaseAllVideos();
			if(lvAdapter!=null)
				lvAdapter.notifyDataSetChanged();
			if(showMedia)
				super.onBackPressed();
			return;
		}
		super.onBackPressed();
	}


	/**
	 * These GlideListener callbacks are empty; the interface only has to be satisfied.
	 */
	@Override
	public void onLoadingStarted()
	{	}
	@Override
	public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imgview)
	{
	}
	@Override
	public void onLoadingComplete(Bitmap bitmap,int gifPlayCount,int gifImgCount)
	{
	}


	private void renderBackground()
	{
		// The list gets its selector before any adapter is attached.
		if(lvContent != null) lvContent.setSelector(getSelectedItemDrawable());

		if(galleryBackground.startsWith("#"))
			ivBackgroud.setBackgroundColor(Color.parseColor(galleryBackground));

		String sdcard= FileUtils.getSDCardPathOf(galleryBackground);
		File file=new File(sdcard);

		// The background file is resolved to an SD card path and loaded at the full screen width,
		// through a listener with no actions.
		GlideLib glideLib=new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, null);
		glideLib.loadImageInto(ivBackgroud, new GlideListener() {
			@Override
			public void onLoadingStarted() {

			}
			@Override
			public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource,ImageView imgview) {

			}
			@Override
			public void onLoadingComplete(Bitmap bitmap, int gifPlayCount, int gifImgCount) {

			}
		});

		txtHeader.setText(showHeaderText ? headerText : "");
		DisplayUtils.setCurrentScreenDimension(mContext);
		int displayWidth=DisplayUtils.CURRENT_DISPLAY_WIDTH;
		// Header text is fitted to the display width minus 150 px; for example, 1080 leaves 930.
		final int tvWidth=displayWidth-150;
		txtHeader.setVisibility(showHeaderText ? View.VISIBLE : View.INVISIBLE);
		if (showHeaderText){
			TextUtils.setTVValue(txtHeader, headerText, tvWidth);
		txtHeader.setTextColor(TextUtils.parseStringToColor(headerTextColor, "#ffffff"));}
		else
			txtHeader.setVisibility(View.INVISIBLE);

		if(headerTextColor==null || !headerTextColor.isEmpty())
			headerTextColor="#ffffff";

		// A header colour brighter than 130 picks the white back arrow, otherwise the black one.
		// The choice is written to the static BookShelfTheme.BTN_BACK before it is applied.
		if(ColorUtils.getBrightness(Color.parseColor(headerTextColor))>130)
			BookShelfTheme.BTN_BACK = R.drawable.white_arrow;
		else
			BookShelfTheme.BTN_BACK =R.drawable.black_arrow;

		ibBack.setImageDrawable(getResources().getDrawable(BookShelfTheme.BTN_BACK));
	}

	private void renderHeader(){
		// A header image is only loaded when headerBG is non-null and non-empty.
		if(headerBG != null && !headerBG.equals(""))
		{
			GlideUtils glideUtils=new GlideUtils();
			glideUtils.setHeaderImage(mContext,headerBG,ivHeaderBG,null);
		}
	}

	// One-time move of videos already downloaded by the SAS app into this book's directory
	private void restoreSasDBToPapertrell(Context mContext) 
	{
		// Runs only under that package name, and only until the preference flag has been set.
		if(getApplicationContext().getPackageName().equalsIgnoreCase("com.dravafen.sas") && !getIsSasDBUpdated() )
		{
			DBProcessor sasDBProcessor = new DBProcessor(mContext, 2);
			if(sasDBProcessor.myDb !=null)
			{
				HashMap<String, String> arrGrpData = new HashMap<String, String>();
				Cursor cursorSASGrp = sasDBProcessor.executeQuery("SELECT videoFileName,videoFileUri FROM VideoFiles where videoDownloadStatus=1");
				arrGrpData.clear();
				if(cursorSASGrp != null && cursorSASGrp.moveToFirst())
				{
					HashMap<String,String> mapPapertrellVideoLocalUrl = new HashMap<String,String>();
					// Each content URL is keyed by its last path segment, for example ".../v1.mp4"
					// becomes "v1.mp4"; a later duplicate name replaces an earlier one.
					// contentList must already be parsed, which is why doInBackground calls
					// createFolders first.
					for(ContentData contentData : contentList)
					{
						String url = contentData.url;
						mapPapertrellVideoLocalUrl.put(url.substring(url.lastIndexOf("/")+1), url);
					}
					do
					{   
						// For each downloaded row, the stored content URI is resolved through the
						// MediaStore DATA column to a file path. An existing file whose name
						// matches a content item is renamed into the current book's directory
						// under that item's URL.
						String videoFileName  =  cursorSASGrp.getString(cursorSASGrp.getColumnIndex("videoFileName"));
						String videoFilePath =  cursorSASGrp.getString(cursorSASGrp.getColumnIndex("videoFileUri"));					
						Uri videoFileUri = Uri.parse(videoFilePath);

						// Get the cursor
						Cursor cursor = mContext.getContentResolver().query(videoFileUri,
								null, null, null, null);

						if (cursor != null && cursor.moveToFirst()) {
						    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
						    Uri localVideoFileUri = Uri.parse(cursor.getString(column_index));
						    
						    File videoLocalFile = new File(localVideoFileUri.toString());
						    if(videoLocalFile.exists())				
							{
						    	String localVideoFileName = videoFileName.substring(videoFileName.lastIndexOf("/")+1);
						    	if(mapPapertrellVideoLocalUrl.containsKey(localVideoFileName))
						    		videoLocalFile.renameTo(new File( PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/" + mapPapertrellVideoLocalUrl.get(localVideoFileName)));
							}
						}
					}while(cursorSASGrp.moveToNext());
					cursorSASGrp.close();
				}

				// The flag is set even when the query returned no rows, so the move is not
				// attempted again.
				setIsSasDBUpdated(true);
			}
		}
	}	
	private void setIsSasDBUpdated(boolean status)
	{
		// The setter and getter must share this preferences name and the "isUpdated" key.
		SharedPreferences prefs = getSharedPreferences("com.sas.mg02",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("isUpdated", status);
		edit.commit();
	}
	private boolean getIsSasDBUpdated()
	{
		SharedPreferences getPrefs = getSharedPreferences("com.sas.mg02",Context.MODE_PRIVATE);
		return getPrefs.getBoolean("isUpdated",false);		
	}

	private void trackEvent(String instancename) 
	{
		Map<String, String> kmap = new HashMap<String, String>();
		// The event map uses the instance id as its key and the caption as its value.
		kmap.put(instanceId, instancename);
		Utils.Logv(instanceId, "Tracking-MG02 - instanceid");
		TrackEvent(kmap,mContext);
	}

	private class CreateFolderAsynch extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// An existing dialog is reused; onPostExecute clears it so that the next run creates a
			// new one.
			if(pdLoader==null)
				pdLoader = Utils.getNewProgressDialog(mContext,"",false,true);

			pdLoader.show();
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Order matters: restoreSasDBToPapertrell reads the contentList that createFolders
			// fills.
			createFolders();
			restoreSasDBToPapertrell(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			pdLoader.cancel();
			pdLoader=null;
			// With a chosen item, it opens fullscreen and the activity finishes with the player.
			// Otherwise, if the RecyclerView was not shown, the ListView gets the "no video" empty
			// view.
			if(showMedia)
				startVideoActivity(currentList, false,true);
			else if (rlContent.getVisibility()!=View.VISIBLE)
				lvContent.setEmptyView(setEmptyView(lvContent,getResources().getString(R.string.no_video_message)));        	
		}
	}	    	

	private void createFolders()
	{
		// Both lists are parsed from the same groups path. folderList gives the item count of each
		// group, which maps group and item indices onto the flat contentList.
		folderList = contentParser.parseImageGallery(exp + "/groups", componentData.getXmlParser());
		contentList=contentParser.parseContent(exp + "/groups", componentData.getXmlParser());

		if (contentList != null && contentList.size() != 0) {

			// Sorting happens before the index mapping, and that mapping depends on the sorted
			// order following group order.
			Collections.sort(contentList);
			//check for BundleExtra
			Bundle mBundle = getIntent().getBundleExtra("BundleExtra");

			if (mBundle != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> mapExtras = (HashMap<String, Object>) mBundle.getSerializable("hashMapExtra");

				if (mapExtras != null) {
					if (mapExtras.containsKey(MG02_GROUP_INDEX))
						groupIndex = Integer.valueOf(mapExtras.get(MG02_GROUP_INDEX).toString());

					if (mapExtras.containsKey(MG02_ITEM_INDEX))
						itemIndex = Integer.valueOf(mapExtras.get(MG02_ITEM_INDEX).toString());

					// Flattens (group, item) into an index into the sorted contentList by summing
					// the sizes of all earlier groups, e.g. groups of sizes 3 and 4 with
					// groupIndex 1, itemIndex 2 give 3 + 2 = 5. Both lower and upper bounds are
					// checked here, so a negative index from the extras is rejected by this test.
					if (groupIndex >= 0 && itemIndex >= 0 && groupIndex < folderList.size() && itemIndex < folderList.get(groupIndex).contentlist.size()) {

						int position=0;
						for (int i = 0; i <groupIndex; i++) {
							position += folderList.get(i).contentlist.size();

						}
						position+=itemIndex;
						currentList = contentList.get(position);
						showMedia = true;
					}
				}

				// ActionParameters, when present, override any indices taken from the extras. A
				// missing key yields -1, and a non-numeric value makes Integer.valueOf throw
				// NumberFormatException.
				String actionParameters = mBundle.getString("ActionParameters");
				if (actionParameters != null) {
					HashMap<String, String> mapActionParams = (HashMap<String, String>) MapUtils
							.convertToMap(actionParameters);

					groupIndex = Integer.valueOf(Utils.getKeyValue(mapActionParams, MG02_GROUP_INDEX, "-1"));
					itemIndex = Integer.valueOf(Utils.getKeyValue(mapActionParams, MG02_ITEM_INDEX, "-1"));

					// This path adds one more to the flattened position; with group sizes 3 and 4,
					// group 1 and item 2 give 3 + 2 + 1 = 6.
					if (groupIndex >= 0 && itemIndex >= 0 && groupIndex < folderList.size() && itemIndex < folderList.get(groupIndex).contentlist.size()) {

						int position=0;
						for (int i = 0; i <groupIndex; i++) {
							position += folderList.get(i).contentlist.size();

						}
						position+=itemIndex;
						position+=1;
						currentList = contentList.get(position);
						showMedia = true;
					}
				}
			}

			// With no valid selection, the layout decides: a single group holding one item opens
			// that item, a single empty group shows the ListView with an empty adapter, a single
			// content entry opens it, and anything else lists every item in the RecyclerView.
			if (!showMedia) {
				if (folderList.size() == 1 && folderList.get(0).contentlist.size() == 1) {
					showMedia = true;
					currentList = contentList.get(0);
				} else if (folderList.size() == 1 && folderList.get(0).contentlist.size() == 0) {
					currentList = contentList.get(1);

					// View changes are posted with runOnUiThread because createFolders runs inside
					// doInBackground.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							lvContent.setVisibility(View.VISIBLE);
							rlContent.setVisibility(View.GONE);
							lvContent.setAdapter(new MG01ListAdapter(mContext, R.layout.mg01listitem, new ArrayList<MenuItem>()));
						}
					});
				} else if (contentList.size() == 1) {
					showMedia = true;
					currentList = contentList.get(0);
				} else {
					runOnUiThread(new Runnable() {


						@Override
						public void run() {
							if(contentList!=null&&!contentList.isEmpty()) {
								lvContent.setVisibility(View.GONE);
								rlContent.setVisibility(View.VISIBLE);
							}
							// MG02.this is passed as the callback, so row clicks arrive at
							// onItemClicked.
							lvAdapter=new AudioVideoListAdapter(mContext, R.layout.audiovideogallerylistitem, contentList, captionForeColor,buttonBackground,enableSwipe,MG02.this);
							rlContent.setAdapter(lvAdapter);
						}
					});
				}

			}
		}
	}

	private void startVideoActivity(ContentData contentData, boolean isMp3,boolean isFinishActivity)
	{
		// The mp3 path passes only the download URL and caption, while the video path passes the
		// whole ContentData.
		if(!isMp3)
			JZVideoPlayerStandard.startFullscreen(MG02.this, JZVideoPlayerStandard.class, contentData,isFinishActivity);
		else
			JZVideoPlayerStandard.startFullscreen(MG02.this,JZVideoPlayerStandard.class,contentData.downloadUrl,isFinishActivity,contentData.caption);
		currentList = contentData;
	}

	@Override
	public void onItemClicked(View v,final ContentData contentData,boolean isMp3)
	{
		// Group header rows do nothing. Item rows are tracked and then played without finishing
		// the activity, so back returns to the list.
		if (!contentData.isGroup) {
			trackEvent(contentData.caption);
			startVideoActivity(contentData,isMp3,false);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void setComponentUI()
	{
		renderHeader();
		renderBackground();
		// Header and background are drawn first, then parsing runs on the concurrent executor.
		AsyncTaskExecutor.executeConcurrently(new CreateFolderAsynch(), new Void[0]);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The menu text width is only recomputed when screen rotation is allowed.
		if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
			setMenuTVWidth();
		}
	}

	public class MG01ListAdapter extends ArrayAdapter<MenuItem>{
		private Context mContext;
		private int resourceid;
		private List<MenuItem> folderList;
		private LayoutInflater inflater;
		private AbsListView.LayoutParams mItemParam;
		private int fontSize;

		public MG01ListAdapter(Context context, int resourceID, List<MenuItem> folder) {
			super(context,resourceID, folder);
			resourceid = resourceID;
			folderList = folder;
			mContext = context;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// setMenuTVWidth sets menuTextWidth, which getView uses to fit each caption.
			setMenuTVWidth();
			fontSize = PapyrusConst.layoutHeights.getMenuFontSize();
			mItemParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, PapyrusConst.layoutHeights.getMenuComponenentItemHeight());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View folderView = null;
			// A new row is inflated only when the ListView supplies no recycled view.
			if (convertView == null){
				folderView = (LinearLayout) inflater.inflate(resourceid, null);
			} else folderView = convertView;


			synchronized (folderView) {

				MenuItem currFolder = folderList.get(position);
				PTextView tvCaption = (PTextView) folderView.findViewById(R.id.tvCaption);

				// Group rows are yellow with 10 px padding; item rows are white and indented to 30
				// px on the left.
				if(currFolder.isGroup == true)
				{
					TextUtils.setTVValue(tvCaption, currFolder.groupName, menuTextWidth);
					tvCaption.setPadding(10, 10, 10, 10);
					tvCaption.setTextColor(Color.YELLOW);	
					tvCaption.setTextSize(fontSize);
				}
				else
				{
					TextUtils.setTVValue(tvCaption, currFolder.folderName, menuTextWidth);
					tvCaption.setPadding(30, 10, 10, 10);
					tvCaption.setTextColor(Color.WHITE);	
					tvCaption.setTextSize(fontSize);
				}			

				// Every row gets the fixed menu item height.
				folderView.setLayoutParams(mItemParam);

				return folderView;
			}
		}    		
	}			
}
