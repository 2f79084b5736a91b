/*
 * Shows an infographic: a decoded image with tappable points in a zoomable view, above either an
 * HTML description in a WebView or a table in a ListView. onCreate reads the component properties
 * to find a JSON content file. It decodes the image that file names, maps each link to its points,
 * and builds either the HTML page or the sorted table rows. It then registers the points and
 * styles the header. Taps work both ways: a point tap scrolls and highlights the matching row or
 * calls page script, and a row tap or an infograph link in the page zooms the image to that link's
 * points. Three buttons set the image area to 45, 50 or 65 percent of the space below the top bar.
 */
package net.dravafen.papertrell.components.microapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.dravafen.papertrell.R;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.microapp.infographic.ImageViewTouch;
import net.dravafen.papertrell.components.microapp.infographic.PointData;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.MathUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MA05 extends Activity
{

	public static Matrix matrix=new Matrix();
	private static final String TYPE_HTML = "html";
	private static final String TYPE_TABLE = "Table";
	/**
	 * Percentages of contentHeight given to the image area by the up, split and down buttons. For
	 * example, with 1800 px of content, 45 gives 810 px and 65 gives 1170 px.
	 */
	private static final int ZOOM_LEVEL_MINIMIZE = 45;
	private static final int ZOOM_LEVEL_HALF = 50;
	private static final int ZOOM_LEVEL_MAXIMIZE = 65;
	/**
	 * initListener assigns these ids to the three buttons, replacing their layout ids, so the
	 * shared click listener can switch on them.
	 */
	private static final int UP_BTN_ID = 1;
	private static final int SPLIT_BTN_ID = 2;
	private static final int DOWN_BTN_ID = 3;
	/**
	 * Table rows parsed from the JSON desc object and sorted by key. The adapter and both tap
	 * handlers index this same list by position.
	 */
	private ArrayList<TableData> arrTabledata = new ArrayList<TableData>();
	/**
	 * Pixel size of the image before sampling, read by the bounds-only decode. Point coordinates
	 * are built from this together with bmpwidth and bmpheight, the sampled size.
	 */
	private float ORIGINAL_BMPWIDTH;
	private float ORIGINAL_BMPHEIGHT;
	private PointF end;
	private Context mContext;
	private ComponentData componentData;
	private ImageViewTouch mapview;
	private int screenwidth, screenheight;
	private RelativeLayout rllayout,rlsplit_bar;
	private RelativeLayout llayout;
	private ImageView upbutton;
	private ImageView downbutton,splitbutton;
	private Resources mResouce;
	private WebView wvContent;
	private String contentfilePath;
	ImageView ivBG;
	FrameLayout falternateColors;

	private String headerTitle, showHeaderTitle;
	private int headerTxtColor, dividerColour;
	private PTextView tvHeaderTitle;
	private String instanceId;
	private String headerImage = "";
	private ImageView ivHeader;
	private String backgroundImage;
	private ImageView ivheaderShadow;
	private HashMap<String, String> mapProperties = new HashMap<String, String>();
	private TranslateAnimation taanimation;
	private String buttonbackground,buttontextColor;
	/**
	 * Size of the decoded, sampled bitmap. It stays 0 when no image was decoded, and scrollToPoint
	 * divides by it only after checking that the bitmap exists.
	 */
	private int bmpheight;
	private int bmpwidth;
	private TableListAdapter listAdapter;
	/**
	 * Row index that the table adapter draws in highlight colours; -1 means no row is highlighted.
	 */
	private int highLightPosition=-1;
	ListView lvjsoncontent;
	public static Point ivViewPoint;
	/**
	 * Space below the top bar, set in setViewsDimension. setIVParams takes percentages of
	 * contentHeight, and decodeBitmap initialises the map view with both values.
	 */
	private int contentHeight;
	private int contentWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// A restored instance is closed instead of rebuilt, so the screen is built only on a fresh
		// launch.
		if (savedInstanceState != null)
		{
			finish();

		}
		else
		{
			setContentView(R.layout.ma05);
			mContext = this;			

			Utils.setHardWareFlags(getWindow());
			DisplayUtils.setScreenConfiguration(this);

			// The order matters. parseProperties yields the content path that parseJsonfile reads,
			// and parseJsonfile decodes the image and sets type, which displaydata and addPoints
			// depend on. A failure inside parseJsonfile is only logged, and the later steps run
			// with whatever it had set by then.
			init();
			configUI();
			initListener();
			parseProperties();
			try
			{
				parseJsonfile();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			displaydata();
			addPoints();
			setUI();
		}

	}

	private void init()
	{
		mResouce = getResources();
		mapview = (ImageViewTouch) findViewById(R.id.mayfair);
		rllayout = (RelativeLayout) findViewById(R.id.rllayout);
		rlsplit_bar = (RelativeLayout) findViewById(R.id.ivsplit_bar);
		upbutton = (ImageView) findViewById(R.id.ivup_button);
		downbutton = (ImageView) findViewById(R.id.ivdown_button);
		splitbutton = (ImageView) findViewById(R.id.ivsplit_button);
		llayout = (RelativeLayout) findViewById(R.id.llayout);
		// The component comes from a shared static rather than the intent, so it must be set
		// before this activity starts; parseProperties reads it.
		componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
		tvHeaderTitle = (PTextView) findViewById(R.id.tvHeader);
		instanceId = getIntent().getStringExtra("instnaceId");

		ivHeader = (ImageView) findViewById(R.id.ivHeader);
		ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setheadershadowImg(mContext,ivheaderShadow);	
		
		wvContent = (WebView) findViewById(R.id.wvjsoncontent);
		lvjsoncontent = (ListView) findViewById(R.id.lvjsoncontent);
		ivBG = (ImageView) findViewById(R.id.ivBG);
		falternateColors = (FrameLayout) findViewById(R.id.falternateColors);
		
		// JavaScript must stay enabled, because point taps and infograph links drive the page
		// through Utils.callJavascript.
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wvContent.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		wvContent.getSettings().setLightTouchEnabled(true);
		wvContent.setVerticalScrollBarEnabled(false);

		// Needs rllayout and splitbutton looked up first, since it sizes the image area and
		// disables the split button.
		setViewsDimension();
		setWebViewClient();
		
		
	}

	private void displaydata(){
		// When type is null or matches neither value, no content is loaded and both panes keep
		// their layout visibility.
		if(type!=null){
			if(type.equalsIgnoreCase(TYPE_HTML)){
				loadData();
				lvjsoncontent.setVisibility(View.GONE);
			}else if(type.equalsIgnoreCase(TYPE_TABLE)){
				listAdapter = new TableListAdapter(mContext,R.layout.ma05_table_item,arrTabledata);
				lvjsoncontent.setAdapter(listAdapter);
				wvContent.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * With several points for the key, it zooms to 1.5, centres the image, then highlights each
	 * point. Earlier highlights are cleared only for the first point, so all of the key's points
	 * stay lit together. A single point goes through scrollToPoint instead. An unknown key or a
	 * missing bitmap does nothing.
	 */
	private void ZoomOnClick(String key)
	{
		
		if(bmpInfoGraphic!=null){
			ArrayList<PointData>arrPoints = mapPointsData.get(key);
			
				if(arrPoints!=null && arrPoints.size()>1){
					zoomMultiplePts();
					
					for(int i=0;i<arrPoints.size();i++){
						
						mapview.highlightpoint(arrPoints.get(i), i == 0);
					
					}
					
				}else if(arrPoints!=null && !arrPoints.isEmpty()){
					// An empty list has no point to zoom to and skips this branch.
					scrollToPoint(arrPoints.get(0), true);
				
				}
			
		}
		
	}

	private void setWebViewClient()
	{
		wvContent.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result)
			{

				return super.onJsAlert(view, url, message, result);
			}

		});

		wvContent
				.setWebViewClient(new CustomWebClient(mContext, false, null,
						new CustomWebClient.WebClientListener()
						{
							@Override
							public void onCustomPageFinished(WebView view,
									String url)
							{

							}

							@Override
							public boolean onCustomOverrideUrl(WebView view,
									String url)
							{
								boolean isOnclick = false;

								try
								{
									URI mUri = new URI(url);
									if (mUri.getScheme() != null
											&& mUri.getScheme()
													.equalsIgnoreCase(
															"infograph"))
									{
										String link = mUri.getHost();
										if(link!=null){
											ZoomOnClick(link);
											String jsResetHighlightTo = "resetPreviousHighlight()";
											Utils.callJavascript(wvContent,
													"javascript:"
															+ jsResetHighlightTo);
											isOnclick = true;
										}
									}
								}
								catch (URISyntaxException e)
								{
									e.printStackTrace();
								}

								return isOnclick;
							}

							@Override
							public String getContextName()
							{
								return null;
							}

							@Override
							public WebView getWebView()
							{
								return wvContent;
							}

							@Override
							public String getInternalLink()
							{
								return null;
							}
						}));
	}

	/**
	 * Recomputes the content area from the current display and returns the layout to the split
	 * state: the image area at 50 percent and the split button disabled. Also runs on rotation.
	 */
	private void setViewsDimension()
	{
		DisplayUtils.setCurrentScreenDimension(mContext);
		screenwidth = DisplayUtils.CURRENT_DISPLAY_WIDTH;
		screenheight = DisplayUtils.CURRENT_DISPLAY_HEIGHT;
		contentWidth=screenwidth;
		contentHeight=screenheight- PapyrusConst.layoutHeights.getTopBarHeight();
		setIVParams(ZOOM_LEVEL_HALF);
		splitbutton.setImageDrawable(mResouce.getDrawable(R.drawable.split_button_disable));
		splitbutton.setEnabled(false);
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Only when rotation is allowed are the views resized and the zoom reset to the whole
		// image.
		if (PapyrusConst.ALLOW_SCREEN_ROTATION)
		{
			setViewsDimension();		
			showFullView();
		}
	}

	/**
	 * Highlights one point and zooms around it. The point's bitmap position is scaled to the
	 * on-screen size and shifted 60 px toward its nearer edge. For example, bmpwidth 1000 at scale
	 * 0.5 is 500 px wide, so x 800 maps to 400, plus 60 because x lies in the right half, and the
	 * zoom centres at the translation plus 460. The view is then panned by the circle's negated
	 * left plus 150 and its negated top plus 120.
	 */
	private void scrollToPoint(PointData pointData, boolean resetPrevPoint)
	{
		// Without a bitmap, bmpwidth and bmpheight are 0, so returning here also avoids dividing
		// by them below.
		if (bmpInfoGraphic == null)
		{
			Utils.Logd("Image", "Absent" + bmpInfoGraphic);
			return;
		}
		mapview.highlightpoint(pointData, resetPrevPoint);
		int x = (int) pointData.xPos;
		int y = (int) pointData.yPos;
		
		// MTRANS gives the image's current offset on screen and MSCALE its current scale; together
		// they map bitmap pixels to screen pixels.
		float[] values = new float[9];
        mapview.getImageViewMatrix().getValues(values);

       float globalX= values[Matrix.MTRANS_X];
       float globalY= values[Matrix.MTRANS_Y];
       
       int width=(int) (bmpwidth*values[Matrix.MSCALE_X]);
       int height=(int) (bmpheight*values[Matrix.MSCALE_Y]);
		
		// Integer arithmetic: the product is divided by bmpwidth before it becomes a float, so the
		// fraction is dropped.
		float newXpos=width *x/bmpwidth;
		float newYpos=height * y/bmpheight;

		int xtoInc ;
		if (x > (bmpwidth / 2))
		{
			xtoInc = 60;
		}
		else
		{
			xtoInc = -60;
		}

		int i = y > (bmpheight / 2) ? 60:-60;
		
		newXpos+=xtoInc;
		newYpos+=i;
	    
		// Only left and top are used below; they hold the negated corner of the point's circle for
		// panBy.
		RectF srect = new RectF(-pointData.rectCircle.left, -pointData.rectCircle.top,
                0, 0);
       		
		mapview.zoomTo(pointData.zoomfactor,globalX + newXpos, globalY + newYpos);
		DisplayUtils.setCurrentScreenDimension(mContext);
		mapview.panBy(srect.left + 150, srect.top + 150 - 30);
		
		
	}

	


	/**
	 * Resets the image to scale 1, centred on both axes. All three divider buttons and rotation
	 * call this so the image refits its resized area.
	 */
	private void showFullView()
	{
		mapview.zoomTo((float) 1.0);
		mapview.center(true, true);
	}

	
	private void zoomMultiplePts()
	{
		mapview.zoomTo((float) 1.5);
		mapview.center(true, true);
	}

	private void configUI()
	{
		FrameLayout.LayoutParams headerParam = (FrameLayout.LayoutParams) ivHeader.getLayoutParams();
		headerParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		ivHeader.setLayoutParams(headerParam);
	}
	private Bitmap bmpInfoGraphic;
	/**
	 * For example, a 4000x3000 image with a 1000x1000 request gives a height ratio of 3 and a
	 * width ratio of 4, so 3 is returned. An image within the request returns 1. Rounding can
	 * return 0 when one side is far below its request, so callers clamp the result.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
				if (height > reqHeight || width > reqWidth) {
		
					// Calculate ratios of height and width to requested height and
					// width
					final int heightRatio = Math.round((float) height / (float) reqHeight);
					final int widthRatio = Math.round((float) width / (float) reqWidth);
		
					// Choose the smallest ratio as inSampleSize value, this will guarantee
					// a final image with both dimensions larger than or equal to the
					// requested height and width.
					inSampleSize =( heightRatio < widthRatio) ? heightRatio : widthRatio;
				}
		
				return inSampleSize;
	}
	
	/**
	 * Decodes the image twice from storage: first bounds only, to record the original size, then
	 * with sampling. The bitmap sizes and the map view's setup depend on the second decode
	 * succeeding, and a null imgPath leaves all of them unset.
	 */
	private void decodeBitmap(){
		try
		{
			if(imgPath==null)return;
			//Decode image size
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			bmpInfoGraphic = BitmapFactory.decodeStream(new FileInputStream(FileUtils.getSDCardPathOf(imgPath)),null, options);

			ORIGINAL_BMPWIDTH = options.outWidth; 
			ORIGINAL_BMPHEIGHT = options.outHeight;

			options.inJustDecodeBounds = false;
			// The requested height is multiplied by zero, so the height ratio rounds from infinity
			// to Integer.MAX_VALUE and the width ratio decides. A 2160 px wide image on a 1080 px
			// screen samples by 2, while a 500 px one rounds to 0 and is raised to 1 below.
			int insampleSizeValue = calculateInSampleSize(options, PapyrusConst.SCREEN_WIDTH, (PapyrusConst.SCREEN_HEIGHT - PapyrusConst.layoutHeights.getTopBarHeight()) * 0);
			
			if(insampleSizeValue<1)insampleSizeValue=1;
			options.inSampleSize =insampleSizeValue;
			Utils.Logd("InSampleSize", "InSampleSize " + insampleSizeValue);

			bmpInfoGraphic = BitmapFactory.decodeStream(new FileInputStream(FileUtils.getSDCardPathOf(imgPath)),null, options);
			
			if (bmpInfoGraphic != null && !bmpInfoGraphic.isRecycled())
			{
				mapview.setImageBitmapReset(bmpInfoGraphic, 0, true);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// These sizes are read from the decoded bitmap, so they are the sampled dimensions, not
		// ORIGINAL_BMPWIDTH and ORIGINAL_BMPHEIGHT.
		if (bmpInfoGraphic != null)
		{
			bmpheight = bmpInfoGraphic.getHeight();
			bmpwidth = bmpInfoGraphic.getWidth();
			mapview.initialize(bmpwidth, bmpheight,contentWidth,contentHeight);
			
		}
	}
	/**
	 * The content file's path is the base URL, so relative references in the HTML resolve against
	 * it. Nothing loads until both the page and the path exist.
	 */
	private void loadData(){
		if(htmlToLoad!=null && contentfilePath!=null){
			
		wvContent.loadDataWithBaseURL(FileUtils.getContentPath(mContext, contentfilePath), htmlToLoad,"text/html", "utf-8", null);
		}
		}
	
	

	/**
	 * Hands every parsed point to the map view. This is skipped when no bitmap was decoded, so a
	 * missing image leaves no tappable points.
	 */
	private void addPoints()
	{
		
		if(bmpInfoGraphic!=null){

			for(Map.Entry<String, ArrayList<PointData>> entry : mapPointsData.entrySet()) {
				for (int i = 0; i < entry.getValue().size(); i++)
				{
	
					mapview.addPoint(entry.getValue().get(i));
	
				}
			}
			
		}
		
		
	}

	/**
	 * Sets the image area's height to a percentage of contentHeight; for example, 50 of 1800 px
	 * gives 900 px.
	 */
	private void setIVParams(int imageviewsize){
		
		RelativeLayout.LayoutParams mParam = (RelativeLayout.LayoutParams) rllayout.getLayoutParams();
		mParam.height =(contentHeight*imageviewsize)/100;
		rllayout.setLayoutParams(mParam);
		
		

	}

	private void initListener()
	{

		upbutton.setId(UP_BTN_ID);
		splitbutton.setId(SPLIT_BTN_ID);
		downbutton.setId(DOWN_BTN_ID);
		upbutton.setOnClickListener(onClickListener);
		splitbutton.setOnClickListener(onClickListener);
		downbutton.setOnClickListener(onClickListener);

		wvContent.setBackgroundColor(Color.TRANSPARENT);
		// A row tap zooms to that row's points, then redraws the list so the tapped row takes the
		// highlight colours.
		lvjsoncontent.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				
				ZoomOnClick(arrTabledata.get(position).key);
				highLightPosition=position;
				
				
				if(listAdapter!=null){
					listAdapter.notifyDataSetChanged();
					
					
				}
				
			}
		});
		
		// For HTML, a point tap sends the point's link and its two highlight colours at full
		// opacity to the page's scrollAndHighlight script. For a table, the first row whose key
		// equals the link is scrolled to and highlighted; nothing changes when no row matches.
		mapview.setListener(new ImageViewTouch.ImageViewTouchListener()
		{

			@Override
			public void onClick(PointData pointData)
			{
				if(type.equalsIgnoreCase(TYPE_HTML)){
					String jsScrollTo= "scrollAndHighlight('"+ pointData.link+"','"+ColorUtils.getintColorWithOpacity(255,pointData.highlightedCirclecolour)+"','"+ColorUtils.getintColorWithOpacity(255,pointData.highlightedTextcolor)+"')";
					Utils.callJavascript(wvContent, "javascript:"+jsScrollTo);
				}else if(type.equalsIgnoreCase(TYPE_TABLE)){
					for(int i=0;i<arrTabledata.size();i++){
						
						TableData tableData=arrTabledata.get(i);
						String key=tableData.key;
						if(key.equals(pointData.link)){
							lvjsoncontent.smoothScrollToPosition(i);
							highLightPosition=i;
							if(listAdapter!=null){
								listAdapter.notifyDataSetChanged();
								}
							break;
						
						}
					}
				}

			}
		});
		
		
	}

	private void parseProperties()
	{
		// The XPath joins the ComponentProperties and content sections, and only the first map
		// returned is used. When there is none, every property field keeps its Java default of
		// null or zero.
		ArrayList<HashMap<String, String>> propertymaplist = DataProcessor.parseProperties("/sections/section[@name='ComponentProperties']/properties|.//sections/section[@name='content']/properties", componentData);

		if (propertymaplist != null && propertymaplist.size() > 0)
		{		
			mapProperties = propertymaplist.get(0);

			headerTitle = Utils.getKeyValue(mapProperties, "HeaderText", "");
			
			showHeaderTitle=Utils.getKeyValue(mapProperties, "ShowHeaderText", "false");		
			
			headerTxtColor = TextUtils.parseStringToColor(Utils.getKeyValue(mapProperties, "HeaderTextColor",	"#ffffff"), 
					"#ffffff");
			
			dividerColour =TextUtils.parseStringToColor(Utils.getKeyValue(mapProperties,"DividerColor","#DF0101"),"#df0101");
			
			headerImage=Utils.getKeyValue(mapProperties,"HeaderBackground",HomeComponentProperties.getInstance().getHeaderImagePath());
			
			backgroundImage = Utils.getKeyValue(mapProperties, "BgImage",
					HomeComponentProperties.getInstance().getBgImagePath());

			
			buttontextColor = Utils.getKeyValue(mapProperties, "ButtonTextColor", "#ffffff");
			buttonbackground = Utils.getKeyValue(mapProperties, "ButtonBackground", HomeComponentProperties.getInstance().getMainSectionCaptionbackground());

			// ContentFile holds an XPath, not a path; the item url found under it is the content
			// path. Any failure sets that path to null, which makes parseJsonfile skip all
			// content.
			String contentXPath = Utils.getKeyValue(mapProperties, "ContentFile", "");

			try
			{
				contentfilePath = DataProcessor.parseXMLNode(contentXPath + "/items/item/@url", componentData.getXmlParser()).getText();
			}
			catch (Exception e)
			{
				contentfilePath = null;
				e.printStackTrace();
			}

		}
	}
	private void countloop(){
		 int count = 5;
		  for(int i =0;i<count;i++)
		  {

		  }
	}
	private String type;
	private String imgPath;
	/**
	 * Reads desc according to type, so type must be set first. For Table, desc is an object whose
	 * keys become row keys and whose values become row text. For html, desc is an array whose
	 * entries are joined in order into the body of a page that loads the infographic script,
	 * jQuery and two stylesheets.
	 */
	private void parseDescription(JSONObject jsonInfo) throws JSONException{
		
		if(type.equalsIgnoreCase(TYPE_TABLE)){
		JSONObject jsondesc = jsonInfo.getJSONObject("desc");
		Iterator<String> iter = jsondesc.keys();
		while (iter.hasNext()) {
		    String key = iter.next();
		    String data = jsondesc.getString(key);
	
		    arrTabledata.add(new TableData(key,data));
		    
		}
		// Uses TableData.compareTo, so numeric keys sort in number order: 2 comes before 10.
		Collections.sort(arrTabledata);
		}else if(type.equalsIgnoreCase(TYPE_HTML)){
			JSONArray jsondesc = jsonInfo.getJSONArray("desc");
			String data="";
			for(int i=0;i<jsondesc.length();i++){
				data+=jsondesc.get(i);
			}
			htmlToLoad ="<html><head><meta name=\"Viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\"><script type='text/javascript' src='file:///android_asset/infographic/infographic.js'></script><script type='text/javascript'src = 'file:///android_asset/jquery.min.js'></script><link href=\"../papertrell/CustomFonts.css\" id=\"PapertrellStyleSetDefault\" rel=\"stylesheet\" type=\"text/css\"><link rel='stylesheet' type='text/css' href='file:///android_asset/infographic/infoGraph.css'/></head><body>"+data+"</body></html>";
		}
		
		
	}
	
	/**
	 * Colours that cannot be parsed fall back to red.
	 */
	private int parseColor(String color){
	
		return TextUtils.parseStringToColor(color, "#ff0000");
	}
	private String htmlToLoad=null;
	/**
	 * Maps each link to its points. parseJsonfile fills it, and ZoomOnClick, addPoints and the
	 * table adapter read it.
	 */
	private HashMap<String, ArrayList<PointData>> mapPointsData=new HashMap<String, ArrayList<PointData>>();
	/**
	 * Expects an infographic object holding imgPath, type, a position array and desc. Each
	 * position entry is an object of named points, and each point's origins become PointData
	 * entries stored under its link, which defaults to the point's name. A missing required field
	 * throws, and onCreate logs the exception.
	 */
	private void parseJsonfile()  throws Exception
	{
		
		if(contentfilePath!=null&&!contentfilePath.equals("")){
			String data = TextUtils.getStringData(FileUtils.getSDCardPathOf(contentfilePath));
			
			JSONObject jsonInfo = new JSONObject(data).getJSONObject("infographic");
			imgPath = jsonInfo.getString("imgPath");
			// Must run before the point loop, because the coordinates below are scaled with
			// bmpwidth, bmpheight and the original size set here.
			decodeBitmap();
			type=jsonInfo.getString("type");
			JSONArray jsonPosition = jsonInfo.getJSONArray("position");
			parseDescription(jsonInfo);

			for (int i = 0; i < jsonPosition.length(); i++)
			{
				JSONObject itemobj = jsonPosition.getJSONObject(i);

				Iterator<String> iter = itemobj.keys();
				while (iter.hasNext())
				{

					String key = iter.next();
					
					JSONObject value = itemobj.getJSONObject(key);
					
					
					String link;
					if (value.has("link"))
					{
						link = value.getString("link");
					}
					else
					{
						link = key;
					}
					
					
					
					
					
					int normalCirclecolour =parseColor(value.has("normalCirclecolour")?value.getString("normalCirclecolour"):"#EC1E00");
					int highlightedCirclecolour =parseColor(value.has("highlightedCirclecolour")?value.getString("highlightedCirclecolour"):"#FFFF00");
					int normalTextcolour =parseColor(value.has("normalTextcolour")?value.getString("normalTextcolour"):"#ffffff");
					int highlightedTextcolour = parseColor(value.has("highlightedTextcolour")?value.getString("highlightedTextcolour"):"#000000");
					
					
					String size = value.has("size") ? (String)value.get("size"):"10" ;
					// Non-digits are stripped, so 12px becomes 12. An empty result fails to parse
					// and keeps the default size of 10.
					size = size.replaceAll("[^\\d]", "");
					
					 String animation = value.has("animation") ? (String)value.get("animation") :"zoomhighlight";
					 String zoomfactor = value.has("zoomfactor") ? value.getString("zoomfactor"):"3";
					
					
					// Unlike size, a zoomfactor that is not a number throws NumberFormatException
					// here, which ends the parse.
					float zoom= Float.parseFloat(zoomfactor);
					
					float pointSize=10;
					try{
						 pointSize =Float.parseFloat(size);
						 }catch(NumberFormatException e){
							 
						 }
					
								
					JSONArray jsonOrigin = value.getJSONArray("origins");
					
					ArrayList<PointData>arrPoints = new ArrayList<PointData>();
					// A later point with the same link replaces the earlier list in the map.
					mapPointsData.put(link, arrPoints);
					for (int j = 0; j < jsonOrigin.length(); j++)
					{

						JSONObject itemorig = jsonOrigin.getJSONObject(j);

						// Coordinates may be decimal strings but are truncated; for example, 12.7
						// becomes 12.
						int xPos = (int) Float.parseFloat(itemorig.getString("x"));
						int yPos = (int) Float.parseFloat(itemorig.getString("y"));
						
						
					arrPoints.add(new PointData(link,normalCirclecolour,highlightedCirclecolour,normalTextcolour,highlightedTextcolour,pointSize,animation,zoom,MathUtils.getRatioOf(xPos,bmpwidth,(int) ORIGINAL_BMPWIDTH),MathUtils.getRatioOf(yPos,bmpheight,(int) ORIGINAL_BMPHEIGHT),key));
						
					}

				}

			}
			
		
		}
		
	}
	/**
	 * Styles the header, divider and background from the parsed properties. The header text is
	 * given the display width minus 150 px.
	 */
	private void setUI(){
		Bundle bundle=new Bundle();
		bundle.putInt("maxWidth", (PapyrusConst.SCREEN_WIDTH*2)+50);
		bundle.putString("Color", "#999999");
		GlideUtils glideUtils=new GlideUtils();
		glideUtils.setHeaderImage(mContext,headerImage, ivHeader,bundle);
		rlsplit_bar.setBackgroundColor(dividerColour);

		DisplayUtils.setCurrentScreenDimension(mContext);

		TextUtils.setHeaderTextProperties(tvHeaderTitle, headerTxtColor,headerTitle, DisplayUtils.CURRENT_DISPLAY_WIDTH-150, showHeaderTitle);
		
		if(backgroundImage!=null){
			glideUtils.setBackgroundImage(mContext,backgroundImage, ivBG,bundle);
		}
	}
	
	
	/**
	 * Draws rows from arrTabledata and takes each row's highlight colours from the first point
	 * under its key. A row with no points returns a freshly inflated row with no text set.
	 */
	private class TableListAdapter extends ArrayAdapter
	{
		private LayoutInflater inflater;
		private int resourceid;
		private ArrayList<TableData> tableData;
		private int menuItembgColor;

		public TableListAdapter(Context context, int textViewResourceId, final ArrayList<TableData> tableDatas)
		{
			super(context, textViewResourceId, tableDatas);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			resourceid = textViewResourceId;
			tableData = tableDatas;
			
			// With no ButtonBackground property, rows fall back to black, applied at opacity 200.
			if(buttonbackground==null||buttonbackground.equals("")){
				buttonbackground = "#000000";
			}
			
			menuItembgColor = Color.parseColor(ColorUtils.getColorWithOpacity(200,buttonbackground));
		
		
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			if (view == null)
			{
			// The row layout's root must be a LinearLayout, because both inflations cast to it.
			view = (LinearLayout) inflater.inflate(resourceid, null);
			}
			
			final TableData tableDataValue = tableData.get(position);

			ArrayList<PointData> arrPtData =mapPointsData.get(tableDataValue.key);
			
			if(arrPtData==null||arrPtData.isEmpty()){
				view = (LinearLayout) inflater.inflate(resourceid, null);
			}
			else{
				
				PointData ptData = arrPtData.get(0);
				
				TextView tvrowdata = (TextView) view.findViewById(R.id.tvlvcontent);
				tvrowdata.setText(tableDataValue.data);
				
				
				// Even rows show the stripe overlay and odd rows hide it, which alternates the row
				// colours.
				view.findViewById(R.id.falternateColors).setVisibility(position%2!=0?View.INVISIBLE:View.VISIBLE);
				
				if (highLightPosition == position)
				{
					
					if(arrPtData!=null){
						// The highlighted row uses its point's highlight circle colour at opacity
						// 200, or yellow when that cannot be parsed, along with the point's
						// highlight text colour.
						view.setBackgroundColor(TextUtils.parseStringToColor(ColorUtils.getintColorWithOpacity(200,ptData.highlightedCirclecolour),"#ffff00"));
						tvrowdata.setTextColor(ptData.highlightedTextcolor);
						
					}
			
				}
				else
				{
				
					view.setBackgroundColor(menuItembgColor);
					
					tvrowdata.setTextColor(parseColor(buttontextColor));	
					
				}

			
				
			}
			
		
			return view;
		}

	}
	
	/**
	 * Key and text of one table row. The key also links the row to its points in mapPointsData.
	 */
	private class TableData implements Comparable<TableData>{
		
		private String key,data;

		private TableData( String key, String data)
		{
			this.key = key;
			this.data = data;
		}

		public String getKey()
		{
			return key;
		}

		public String getData()
		{
			return data;
		}

		/**
		 * Orders rows by integer key; for example, 2 against 10 returns -8. If either key is not
		 * an integer, the two compare as equal.
		 */
		@Override
		public int compareTo(TableData s)
		{
			try{
				int intKey = Integer.parseInt(this.key);
				int itableKey = Integer.parseInt(s.key);



				return intKey - itableKey;
			}catch(Exception c){
				
			}
			
			return 0;
		}

}
	
	/**
	 * Shared by the three divider buttons. Each case resizes the image area, refits the image,
	 * disables the pressed button and enables the other two. Up shrinks the image area to 45
	 * percent, split returns it to 50 and down grows it to 65.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			int buttonid = v.getId();

			switch (buttonid)
			{

			case UP_BTN_ID:
						
				setIVParams(ZOOM_LEVEL_MINIMIZE);
				showFullView();

				upbutton.setImageDrawable(mResouce.getDrawable(R.drawable.up_button_disable));
				downbutton.setImageDrawable(mResouce.getDrawable(R.drawable.down_button));
				splitbutton.setImageDrawable(mResouce.getDrawable(R.drawable.split_button));

				upbutton.setEnabled(false);
				downbutton.setEnabled(true);
				splitbutton.setEnabled(true);

				break;

			case SPLIT_BTN_ID:
				
				setIVParams(ZOOM_LEVEL_HALF);
				showFullView();

				upbutton.setImageDrawable(mResouce.getDrawable(R.drawable.up_button));
				downbutton.setImageDrawable(mResouce.getDrawable(R.drawable.down_button));
				splitbutton.setImageDrawable(mResouce.getDrawable(R.drawable.split_button_disable));
				
				upbutton.setEnabled(true);
				downbutton.setEnabled(true);
				splitbutton.setEnabled(false);
				break;

			case DOWN_BTN_ID:
			
				setIVParams(ZOOM_LEVEL_MAXIMIZE);
				showFullView();

				upbutton.setImageDrawable(mResouce.getDrawable(R.drawable.up_button));
				downbutton.setImageDrawable(mResouce.getDrawable(R.drawable.down_button_disable));
				splitbutton.setImageDrawable(mResouce.getDrawable(R.drawable.split_button));

				upbutton.setEnabled(true);
				downbutton.setEnabled(false);
				splitbutton.setEnabled(true);
				
				break;

			}

		}
	};



}
