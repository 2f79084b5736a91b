/*
 * Shows one free-flow HTML page in a swipe-aware WebView, with a header bar above it and a bottom
 * settings bar that holds a bookmark button. If a saved state exists, onCreate finishes at once.
 * Otherwise it wires the views and starts an AsyncTask. On a worker thread, the task reads the
 * intent extras and loads header settings, either from HomeComponentProperties for structured
 * content or from the component's XML properties. It then resolves the file to load. Back on the
 * UI thread, it loads that file and fills the header. Fields such as instanceId, headerText,
 * contentpath and fileToload are written by the worker thread and then read by onPostExecute and
 * the FreeFlowListener callbacks.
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
import android.widget.RelativeLayout;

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
import net.dravafen.papertrell.utils.CustomLog;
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

/**
 * Acts as the FreeFlowListener given to FreeFlowClients, so link overrides, page-finish events and
 * context or link queries from the web client arrive here.
 */
public class FF02 extends PapyrusBaseLibraryActivity implements
       FreeFlowClients.FreeFlowListener {

	/** The wv free flow content view. */
	private SwipeWebView wvFreeFlowContentView;

	/** The pd dialog. */
	private ProgressDialog pdDialog;

	/**
	 * Header, content and footer height units, passed with the screen height and the 480 reference
	 * value to LayoutHeightRatio in init.
	 */
	private final int HEADER_HEIGHT_RATIO = 44;
	private final int CONTENT_HEIGHT_RATIO = 320;
	private final int FOOTER_HEIGHT_RATIO = 0;
	private final int RATIO_CALCULATED_FOR = 480;
	private ComponentData componentData;
	private String xpath;
	private FreeFlowHeader ffHeader;

	private String headerImage = null;

	private String headerText;


	/**
	 * Holds View.VISIBLE or View.INVISIBLE. The int default is 0, which is View.VISIBLE, so the
	 * header counts as visible until parseProperties or HomeComponentProperties sets it.
	 */
	private int headerTextVisibility;

	private String forcedOrientations;
	private boolean showHeaderText;

	private EnumForcedOrientations fOrientations;

	private FrameLayout flSettings;
	private ImageButton ibBookmark;

	/**
	 * Taken from the "showSkip" extra. When true, loadContent does not store last-read details and
	 * the header shows its skip button.
	 */
	private boolean isSkip = false;

	private String componentInstanceID;
	/**
	 * Page-level id, overwritten in turn by the "instnaceId" intent extra, the structured-content
	 * guId, the chapter attributes or the object's ObjInstanceId. By onPostExecute it holds the
	 * value that FreeFlowClients and the header receive.
	 */
	private String instanceId;
	
	private String contentpath;
	/** The Constant BTN_BOOKMARK_ID. */
	private static final int BTN_BOOKMARK_ID = 1;
	private ImageView ivheaderShadow;

	/** The on click. */
	private View.OnClickListener onClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case BTN_BOOKMARK_ID:
				addBookmark();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Starts true, so the first single tap flips it to false and hides the bar.
	 */
	private boolean isBottomBarVisible = true;
	private TranslateAnimation taShowBar = null;
	private TranslateAnimation taHideBar = null;

	/** The wv scroll listener. */
	private SwipeWebView.WebViewScrollListener wvScrollListener = new SwipeWebView.WebViewScrollListener() {

		@Override
		public void onSingleTap() {
			isBottomBarVisible = !isBottomBarVisible;
			if (isBottomBarVisible) {
				showBar();
			} else {
				hideBar();
			}
		}

		@Override
		public void onScrollup() {
			// Scrolling up only ever hides the bar; only a single tap brings it back.
			if (isBottomBarVisible) {
				hideBar();
			}
		}
	};
	/**
	 * Set only when the bundle carries "structureContentExtra". A non-null structuredContentPath
	 * routes both doInBackground and setPageDetails down the structured branch.
	 */
	private String structuredContentPath = null, structuredDataId = null,
			structureTemplatePath = null;
	/**
	 * Filled from "hashMapExtra", plus a "selector" entry copied from the action parameters. It is
	 * handed to the page loader and checked in onPageFinishLoading.
	 */
	private HashMap<String, Object> mapExtras = null;
	private boolean isStructuredContent = false;
	private Boolean isBookmarked = null;

	private String contextName = "";
	/**
	 * Resolved by setPageDetails; while it stays null, loadContent loads nothing.
	 */
	private String fileToload = null;
	/**
	 * Parsed from contentpath in setPageDetails and kept so getInternalLink can read the page url.
	 * It stays null for structured content.
	 */
	private Node contentNode = null;
	
	private int  headerTextColor = Color.parseColor("#ffffff");
	/**
	 * Ensures the scroll to the selector happens only on the first page-finish event, even if the
	 * page finishes loading again.
	 */
	private boolean isPageScrolled = false;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity#
	 * onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.Logd("time onCreate","time onCreate : " + System.currentTimeMillis());
		Utils.Logd("nook", "nook ff01 oncreate");
		// A recreated instance closes itself instead of rebuilding, so the loading sequence below
		// only ever runs on a fresh start.
		if (savedInstanceState != null) {
			Utils.Logd("nook", "nook ff01 oncreate finish");
			finish();
		} else {
			setContentView(R.layout.ff02);
			DisplayUtils.setScreenConfiguration(FF02.this);
			Utils.setHardWareFlags(getWindow());

			// init finds the views only when PapyrusConst.CURRENT_COMPONENT_DATA is set, and the
			// three calls after it use those views, so it must run first.
			init();
			initListener();
			setWebSettings();
			setWebViewHeight();

			// From API 11, the thread-pool executor lets this task run alongside other AsyncTasks
			// instead of queuing on the default serial executor.
			if (Build.VERSION.SDK_INT >= 11) {
			    LoadPropertiesAsynch loadPropertiesAsynch = new LoadPropertiesAsynch();
			    loadPropertiesAsynch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
			    new LoadPropertiesAsynch().execute(new Void[0]);
			}
		}
	}

	/**
	 * Sets the web settings.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebSettings() {
		Utils.fixJellyBeanWebviewIssues(wvFreeFlowContentView);
		WebSettings ws = wvFreeFlowContentView.getSettings();
		// JavaScript is required because the bookmark and back-press handlers call page functions
		// through Utils.callJavascript. File access lets local content files load.
		ws.setJavaScriptEnabled(true);

		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setAllowFileAccess(true);

		ws.setDomStorageEnabled(true);
	}
	
	private void setHeader() {
		ffHeader.setHeaderImage(headerImage);
		// When the header text is not VISIBLE, an empty string is passed along with the
		// visibility.
		ffHeader.setHeaderText((headerTextVisibility == View.VISIBLE ? headerText
				: ""), headerTextColor, headerTextVisibility);
	}

	private void init() {

		if (PapyrusConst.CURRENT_COMPONENT_DATA != null) {
			
			componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
			mContext = this;
			
			componentInstanceID = componentData.getInstanceID();
			// Initial page id from the intent. setExtraParams and setPageDetails may replace it
			// later.
			instanceId = getIntent().getStringExtra("instnaceId");

			LayoutHeightRatio lHeightRatio = new LayoutHeightRatio(
					HEADER_HEIGHT_RATIO, CONTENT_HEIGHT_RATIO,
					FOOTER_HEIGHT_RATIO, PapyrusConst.SCREEN_HEIGHT,
					RATIO_CALCULATED_FOR);

			lHeightRatio
					.setTopBarHeight(PapyrusConst.layoutHeights.getTopBarHeight());

			wvFreeFlowContentView = (SwipeWebView) findViewById(R.id.wvFreeFlowContentView);
			ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
			wvFreeFlowContentView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			wvFreeFlowContentView.setListener(wvScrollListener);

			xpath = getIntent().getStringExtra("xpath");

			ffHeader = (FreeFlowHeader) findViewById(R.id.llHeader);
			flSettings = (FrameLayout) findViewById(R.id.flSettings);
			ibBookmark = (ImageButton) findViewById(R.id.ibbookmark);

			AndroidBug5497Workaround.assistActivity(this);

			LinearLayout llContent = (LinearLayout) findViewById(R.id.llContent);
			llContent.setPadding(0, PapyrusConst.layoutHeights.getTopBarHeight(), 0, 0);
				
			GlideUtils glideUtils = new GlideUtils();
			glideUtils.setheadershadowImg(mContext, ivheaderShadow);
		}
	}

	/**
	 * Inits the listener.
	 */
	private void initListener() {
		ibBookmark.setId(BTN_BOOKMARK_ID);
		ibBookmark.setOnClickListener(onClick);
		// Gives the header access to the content WebView and a way to close this activity.
		ffHeader.setHeaderListener(new FreeFlowHeader.FreeFlowHeaderListener() {
			@Override
			public WebView getWebView() {
				return wvFreeFlowContentView;
			}

			@Override
			public void finishActivity() {
				((Activity) mContext).finish();
			}
		});
	}

	private void addBookmark() {
		// The dialog shows the header text as its title only when that text is visible.
		boolean showTitle = headerTextVisibility == View.VISIBLE;
		AddNewView dialog = new AddNewView(mContext, showTitle,
				headerText, mContext.getResources().getString(
						R.string.add_bookmark), "", headerImage,
				new AddNewView.AddNewListener() {

					@Override
					public boolean onBtnDoneClick(String strTypedText) {
						// An empty title shows a toast and returns false. Otherwise the text is
						// URL-encoded so that it cannot break the single-quoted JavaScript
						// argument; for example, "it's mine" becomes "it%27s+mine".
						if (!strTypedText.equals("")) {
							try {
								Utils.callJavascript(wvFreeFlowContentView, "javascript:Pptrl_addBookMark('"+URLEncoder.encode(strTypedText, "utf-8")+"')");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							return true;
						} else {
							Utils.showToast(mContext, "Title Cann't be empty.");
							return false;
						}
					}

					@Override
					public void onBtnCancelClick() {
					}
				});
		dialog.show();
	}

	private void hideBar() {
		Utils.Logd("barHide", "barHide");
		isBottomBarVisible = false;
		// The hide animation is built once and reused. Fill-after keeps the bar at the animation's
		// end position.
		if (taHideBar == null) {
			taHideBar = GetAnimation.getTranslateAnim(0f, 0f, 0f, 1f, 300, 1);
			taHideBar.setFillAfter(true);
		}
		// A fresh AnimListener is attached on each hide; its start hook marks the bar INVISIBLE.
		taHideBar.setAnimationListener(new AnimListener());
		flSettings.setAnimation(taHideBar);
		flSettings.startAnimation(taHideBar);

		// The bar and the bookmark button are disabled as well, so the hidden bar takes no clicks.
		flSettings.setEnabled(false);
		flSettings.setClickable(false);

		ibBookmark.setEnabled(false);
        ibBookmark.setClickable(false);
	}

	private void showBar() {
		Utils.Logd("barShow", "barShow");
		isBottomBarVisible = true;
		// Visibility is restored before animating, undoing the INVISIBLE state that AnimListener
		// set during the last hide.
		flSettings.setVisibility(View.VISIBLE);
		if (taShowBar == null) {
			taShowBar = GetAnimation.getTranslateAnim(0f, 0f, 1f, 0f, 300, 1);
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
	 * Only the start hook acts; it hides and disables the settings bar as the hide animation
	 * begins.
	 */
	private class AnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			flSettings.setVisibility(View.INVISIBLE);
			flSettings.setEnabled(false);
		}
	}

	/**
	 * Reads the extras passed in the intent.
	 */
	private void setExtraParams() {
		// Runs on the AsyncTask worker thread. If the bundle is absent, every field keeps its
		// default.
		Bundle mBundle = getIntent().getBundleExtra("BundleExtra");
		if (mBundle != null) {
			mapExtras = (HashMap<String, Object>) mBundle
					.getSerializable("hashMapExtra");
			
			if(mapExtras != null && mapExtras.containsKey("showSkip"))
			 isSkip = Boolean.parseBoolean(mapExtras.get("showSkip").toString());
			
			if(mBundle.getSerializable("structureContentExtra") != null){
				StructureContentData stData = (StructureContentData) mBundle
						.getSerializable("structureContentExtra");
				structuredContentPath = stData.dataSrc;
				structuredDataId = stData.dataID;
				structureTemplatePath = stData.templatePath;
				instanceId = stData.guId;
				headerText = stData.caption;
				// Null guId or caption values become "", and the caption also becomes the context
				// name.
				instanceId = instanceId == null ? "" : instanceId;
				headerText = headerText == null ? "" : headerText;
				contextName = headerText;
			}
			
			String actionParameters = mBundle.getString("ActionParameters");
			if (actionParameters != null) {
				HashMap<String, String> mapActionParams = (HashMap<String, String>) MapUtils
						.convertToMap(actionParameters);
				// IsStructured defaults to "false". ContentFile becomes contentpath and may be
				// null if the key is missing, in which case parseProperties may fill it later.
				isStructuredContent = TextUtils.parseStringToBoolean(Utils.getKeyValue(
						mapActionParams, "IsStructured", "false"));
				contentpath = mapActionParams.get("ContentFile"); 
				if(mapActionParams.containsKey("selector")){
					// Creates the map when no "hashMapExtra" came in, so the selector still
					// reaches onPageFinishLoading.
					if(mapExtras == null){
						mapExtras = new HashMap<String, Object>();
					}
					mapExtras.put("selector", mapActionParams.get("selector"));
				}
			}
		}
	}

	/**
	 * Sets the instance id from the content path.
	 */
	private void setInstanceId() {
		// Appends an attribute step to the XPath; for example, "/book/chapter[2]" becomes
		// "/book/chapter[2]/@instanceId".
		String nodePath = contentpath + "/@instanceId";
		instanceId = (String) DataProcessor.parseXMLString(nodePath,
				componentData.getXmlParser());
	}

	/** Loads content for structure content */
	void loadStructureContent() {
		// This local variable shadows the fileToload field. The file loads directly and no
		// last-read details are stored.
		String fileToload = Utils.getStructureContentFile(structuredDataId,
				structuredContentPath, structureTemplatePath);
		if (fileToload != null) {
			FFUtils.loadFileInWebView(wvFreeFlowContentView, fileToload,
					mapExtras);
		}
	}

	/**
	 * Load content.
	 */
	private void loadContent() {
		if (fileToload != null) {
			FFUtils.loadFileInWebView(wvFreeFlowContentView, fileToload,
					mapExtras);

			Utils.Logv("GloballastRead",  "GloballastRead_book Id : " + PapyrusConst.CURRENT_BOOK_ID + " instanceId : " + instanceId + " structuredDataId : " + structuredDataId);
			// Records this page as last read for the current book unless the skip flag was passed
			// in.
			if (!isSkip) {
				Utils.storelastFFReadDetails(mContext,
						PapyrusConst.CURRENT_BOOK_ID, PapyrusConst.CURRENT_BOOK_NAME, instanceId, false, "", "");
			}
		}
	}

	/**
	 * Sets the page details.
	 */
	private void setPageDetails() {
		if (structuredContentPath != null) {
			// Structured content returns here, leaving contentNode null and contextName as the
			// caption.
			fileToload = Utils.getStructureContentFile(structuredDataId,
					structuredContentPath, structureTemplatePath);
			return;
		}
		if (componentData != null) {
			// Other content: parses the node at contentpath and picks one of two branches by its
			// element name.
			contentNode = DataProcessor.parseXMLNode(contentpath,
					componentData.getXmlParser());
		}
		if (contentNode != null) {
			if (contentNode.getName().equalsIgnoreCase("chapter")) {
				contentpath += "/pages/page/@url";
				// The chapter's own instanceId is applied first, then replaced by the first page's
				// ObjInstanceId when that attribute exists.
				Node instanceAttr = contentNode.selectSingleNode("@instanceId");
				if (instanceAttr != null) {
					instanceId = ((DefaultAttribute) instanceAttr).getStringValue();
				}
				Node objInstanceNode = contentNode
						.selectSingleNode("pages/page/@ObjInstanceId");
				if (objInstanceNode != null) {
					instanceId = objInstanceNode.getStringValue();
				}
				
				contextName = headerText;
				String urlToLoad;

				try {
					urlToLoad = contentNode
							.selectSingleNode("pages/page/@url")
							.getStringValue();
					// Lowercases only the first character; for example, "Pages/p1.html" becomes
					// "pages/p1.html". A missing url attribute or an empty url throws, the catch
					// below swallows it, and fileToload stays null.
					urlToLoad = urlToLoad.substring(0, 1).toLowerCase()
							+ urlToLoad.substring(1);
					CustomLog
							.writeCustomLog("setPageDetails, urlToLoad --> " + urlToLoad);
					fileToload = FileUtils
							.getContentPath(mContext, urlToLoad);
					CustomLog
							.writeCustomLog("setPageDetails, fileToload --> " + fileToload);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				String nodeName = "object";
				// For non-chapter nodes, the first "object" entry supplies the caption (used as
				// both context and header text), the page id and the HTML file path.
				ArrayList<HashMap<String, String>> itemsArr = DataProcessor
						.parsePropertiesFromNode(contentNode, nodeName);
				if (itemsArr != null && itemsArr.size() > 0) {
					contextName = itemsArr.get(0).get("Caption");
					headerText = contextName;
					instanceId = itemsArr.get(0).get("ObjInstanceId");
					fileToload = FileUtils.getFFHtmlFilePath(mContext,
							itemsArr.get(0));
				}
			}
		}
	}

	/**
	 * Parses the properties.
	 */
	private void parseProperties() {
		// Runs on the worker thread and reads the first properties map of the content section,
		// falling back to "", white (#ffffff) or False where a key is missing.
		if (componentData != null) {
			String propertyPath = "/sections/section[@name='content']/properties";
			ArrayList<HashMap<String, String>> propertymaplist = DataProcessor
					.parseProperties(propertyPath, componentData);
			if (propertymaplist != null && propertymaplist.size() > 0) {
				HashMap<String, String> mapPropertyList = propertymaplist.get(0);
				headerImage = Utils.getKeyValue(mapPropertyList, "HeaderBackground", "");
				headerText = Utils.getKeyValue(mapPropertyList, "HeaderText", "");
				headerTextColor = TextUtils.parseStringToColor(
								Utils.getKeyValue(mapPropertyList, "HeaderTextColor",
												"#ffffff"), "#ffffff");
				forcedOrientations = Utils.getKeyValue(mapPropertyList, "ForcedOrientations","");
				showHeaderText = Boolean.parseBoolean(Utils.getKeyValue(
						mapPropertyList, "ShowHeaderText", "False"));

				// Orientation changes must be made on the UI thread, so they are posted there
				// along with the header visibility.
				runOnUiThread(new Runnable() {
					public void run() {
						if (!forcedOrientations.equals(null)
								&& !forcedOrientations.equals("")) {
							fOrientations = EnumForcedOrientations
									.getEnum(forcedOrientations);
							DisplayUtils.setScreenForcedOrientations(
									fOrientations, (Activity) FF02.this.mContext);
						} else {
							DisplayUtils
									.setScreenConfiguration((Activity) FF02.this.mContext);
						}
						headerTextVisibility = showHeaderText ? View.VISIBLE
								: View.INVISIBLE;
					}
				});

				if (!headerImage.equals("")) {
				}

				// A ContentFile property is used only when the action parameters supplied none.
				if (contentpath == null
						&& mapPropertyList.get("ContentFile") != null) {
					contentpath = mapPropertyList.get("ContentFile");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.Logd("nook", "nook ff01 ondestroy");

		// Stops audio started by the web client, tears down the header, closes any open loading
		// dialog and clears this activity's references.
		CustomWebClient.releaseAudio();

		if (ffHeader != null) {
			ffHeader.onDestroy();
		}

		if (pdDialog != null) {
			pdDialog.dismiss();
		}
		if (wvFreeFlowContentView != null) {
			wvFreeFlowContentView.loadUrl("");
		}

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
		// Gives the shared web client the application context, which outlives this activity.
		CustomWebClient.getInstance().setContext(this.getApplicationContext());
		
		if (ffHeader != null) {
			// A Handler created here runs on the main looper; the header resumes 50 ms after this
			// callback.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					ffHeader.onResume();
				}
			}, 50);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The base call finishes the activity first; audio is then released and the page's
		// storeLastRead function is called.
		super.onBackPressed();
		CustomWebClient.releaseAudio();
		Utils.callJavascript(wvFreeFlowContentView, "javascript:storeLastRead()");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The header is told about configuration changes only when screen rotation is allowed.
		if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
			ffHeader.onConfigurationChanged();
		}
	}

	/**
	 * This is the free flow asynch to load the file
	 */
	private class LoadPropertiesAsynch extends AsyncTask<Void, Void, Void> {

		/**
		 * Shows the loading dialog.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread. The dialog ignores outside touches and is closed by
			// onPostExecute or onPageFinishLoading, whichever comes first.
			pdDialog = new ProgressDialog(mContext);
			if (pdDialog != null) {
				pdDialog.setMessage(mContext.getResources().getString(
						R.string.loader_message_loading));
				pdDialog.setCanceledOnTouchOutside(false);
				pdDialog.show();

			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Extras go first because they decide the structured branch and may set contentpath.
			// parseProperties may also set contentpath, and setPageDetails needs it.
			setExtraParams();
			boolean headerSet = false;
			if (structuredContentPath != null) {
				headerTextVisibility = HomeComponentProperties.getInstance()
						.getHeadertextVisibility();
				headerImage = HomeComponentProperties.getInstance().getHeaderImagePath();
				headerSet = true;
			} else {
				parseProperties();
			}

			setPageDetails();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The clients object is created with this activity as listener before the page loads,
			// so load callbacks are delivered here.
			new FreeFlowClients(wvFreeFlowContentView, null, true, true,
					FF02.this, FF02.this.mContext, FF02.this.getWindow(),instanceId);
			loadContent();
			
			setHeader();
			// Passes the page id and context name resolved on the worker thread.
			ffHeader.initMblurb(instanceId, contextName);
			ffHeader.setSkipButton(isSkip);
			
			Utils.Logd("time afterload","time afterload : " + System.currentTimeMillis());
			if (pdDialog != null) {
				pdDialog.cancel();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			setHeader();
		}
	}

	private void setWebViewHeight() {
		String storeType = getResources().getString(R.string.curr_app_store_type);
		// Only for one configured store type, the WebView gets a bottom margin equal to
		// getStatusBarHeight.
		if (storeType.equals(getResources().getString(R.string.app_store_type_kindle))) {
			int deviceNavBarheight = getStatusBarHeight();
			RelativeLayout.LayoutParams wvParam = (RelativeLayout.LayoutParams) wvFreeFlowContentView.getLayoutParams();
			wvParam.bottomMargin = deviceNavBarheight;
			wvFreeFlowContentView.setLayoutParams(wvParam);
		}		
	}
	
	/**
	 * Get the status bar Height
	 * 
	 * @return The status bar Height
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		// When hasOnScreenSystemBar reports an on-screen bar, the height stays 0.
		boolean NavBarVisibility = hasOnScreenSystemBar();  // check navigation bar visibility
    	if (!NavBarVisibility) {
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			// getIdentifier returns 0 when the dimension does not exist, which also leaves 0.
			if (resourceId > 0) {
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
    	}
    	return statusBarHeight;
	}
	
	/**
	 * Used to detect the device which have permanent menu button
	 * Or not.
	 * 
	 * @return Permanent menu key is available, return false; or
	 *         return true.
	 */
	private boolean hasOnScreenSystemBar(){
		// Compares the raw display height, read by reflection, with the app's usable height. For
		// example, raw 1280 and usable 1184 give 96 > 0, so the result is true. If reflection
		// fails, raw stays 0 and the result is false.
		Display display = getWindowManager().getDefaultDisplay();
		int rawDisplayHeight = 0;
		try {
			Method getRawHeight = Display.class.getMethod("getRawHeight");
			rawDisplayHeight = (Integer) getRawHeight.invoke(display);
		} catch (Exception ignored) { 
		}
		int UIRequestedHeight = display.getHeight();
		boolean NavDisplay = rawDisplayHeight - UIRequestedHeight > 0;
		return NavDisplay;
	}

	@Override
	public void onOverrideUrl(String url) {
		Bundle extras = new Bundle();
		extras.putString("browserUrl", url);
		// Opens the external browser activity by class name, passing the url under "browserUrl".
		startActivityWithClassName(mContext, "net.dravafen.papertrell.components.commoncomponents.webbrowser.ExternalBrowser", extras);
	}

	@Override
	public void onPageFinishLoading(WebView view, String url) {
		if (wvFreeFlowContentView != null) {
			// Scrolls to the selector from the action parameters once, after the first load
			// completes.
			if(mapExtras != null && mapExtras.containsKey("selector") && !isPageScrolled){
				isPageScrolled = true;
				Utils.Logd("selector", "selector : " + mapExtras.get("selector").toString());
				FFUtils.scrollInWebView(wvFreeFlowContentView, mapExtras.get("selector").toString());
			}
			pdDialog.cancel();
		}
	}

	@Override
	public String getContextName() {
		// Starts as "" and later holds the structured caption, the chapter's header text or the
		// object's caption.
		return contextName;
	}

	@Override
	public String getInternalLink(FreeFlowClients.FreeFlowListener freeFlowListener) {
		// Structured content builds the link from contentpath; other content uses the page url of
		// contentNode, or contentpath when that node or its page url is missing.
		if(isStructuredContent){
			return FFUtils.getInternalLink(isStructuredContent , componentInstanceID, instanceId, contentpath);
		}else{
			Node urlNode = contentNode != null ? contentNode.selectSingleNode("pages/page/@url") : null;
			return FFUtils.getInternalLink(isStructuredContent , componentInstanceID, instanceId, urlNode != null ? urlNode.getStringValue() : contentpath);	
		}
	}
}
