/*
 * Shows an HTML form template inside a WebView and stores what the user submits in the MA02 table.
 * onCreate reads the launch bundle, init binds the views and installs the web clients, configUI
 * sizes and fills the header and background images, and loadTemplate loads the page. After the
 * first page load finishes, a record with a nonzero id has its stored data and title pushed into
 * the page through setFormValues. Navigation URLs that carry an action query parameter are
 * intercepted: save inserts or updates the row, and cancel closes the screen.
 */
package net.dravafen.papertrell.components.microapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.net.URI;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.AndroidBug5497Workaround;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.MapUtils;
import net.dravafen.papertrell.utils.MathUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class MA02TemplateView extends Activity{

	public static final String KEY_TEMPLATE_ID = "templateID";
	public static final String KEY_TEMPLATE_PATH = "templatePath";
	public static final String KEY_TEMPLATE_DATA = "templateData";
	public static final String KEY_TEMPLATE_TITLE = "templateTitle";
	public static final String KEY_TEMPLATE_TITLE_COLOR = "templateTitleColor";
	public static final String KEY_TEMPLATE_HEADER_IMAGE = "headerimage";
	public static final String KEY_TEMPLATE_SHOW_HEADER_TITLE = "showHeaderTitle";

	/**
	 * Row id of the record being edited. On save, a value of 0 or below inserts a new row.
	 * loadFormValues only prefills the form when the id is nonzero.
	 */
	private int currTemplateID = 0;
	/**
	 * Makes setFormValues run only after the first finished page load, not after later navigations
	 * inside the WebView.
	 */
	private boolean firstTimeLoading = true;
	private WebView webView;
	private String templatePath, templateData, templateTitle, splitTemplateTitle, showHeaderTitle,
			headerImage, templateTitleColor;
	private Context mContext;
	private ProgressBar progressBar;
	private DBProcessor dbProcessor;
	private WebView wvTemplate;
	private PTextView tvHeader;
	private ImageView ivHeader,ivBG,ivheaderShadow;
	private GlideLib glideLib;
	private GlideUtils glideUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated from saved state, it closes at once instead of rebuilding
		// from the intent.
		if(savedInstanceState != null){
			finish();
		}else{

			setContentView(R.layout.ma02_template_view);
			// All values come from a nested bundle stored under "BundleExtra", so the launching
			// intent must carry that bundle.
			Bundle bundle = getIntent().getBundleExtra("BundleExtra");
			currTemplateID = bundle.getInt(KEY_TEMPLATE_ID);
			templatePath = bundle.getString(KEY_TEMPLATE_PATH);
			templateData = bundle.getString(KEY_TEMPLATE_DATA);
			templateTitle = bundle.getString(KEY_TEMPLATE_TITLE);
			templateTitleColor = bundle.getString(KEY_TEMPLATE_TITLE_COLOR);
			headerImage = bundle.getString(KEY_TEMPLATE_HEADER_IMAGE);
			showHeaderTitle = bundle.getString(KEY_TEMPLATE_SHOW_HEADER_TITLE);

			mContext = this;
			DisplayUtils.setScreenConfiguration(this);
			Utils.setHardWareFlags(getWindow());
			// Order matters because init binds the views that configUI and loadTemplate then use.
			init();
			configUI();
			loadTemplate();
		}

	}

	private void init() {

		dbProcessor = new DBProcessor(mContext, 1);

		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		ivHeader = (ImageView) findViewById(R.id.ivHeader);
		ivBG = (ImageView) findViewById(R.id.ivBG);
		wvTemplate = (WebView) findViewById(R.id.wvTemplate);
		tvHeader = (PTextView) findViewById(R.id.tvHeader);
		ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);

		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setheadershadowImg(mContext,ivheaderShadow);

		AndroidBug5497Workaround.assistActivity(this);
		if(templateTitle != null && templateTitle.length() >0){
			// Only the text before the first '#' is shown in the header, so "Invoice#3" shows
			// "Invoice". The full title still goes to setFormValues.
			splitTemplateTitle = templateTitle.split("#")[0];
			// The title color string is parsed with Integer.valueOf, so it must be a decimal
			// integer.
			TextUtils.setHeaderTextProperties(tvHeader, 
					Integer.valueOf(templateTitleColor), splitTemplateTitle, 
					DisplayUtils.CURRENT_DISPLAY_WIDTH - 150, showHeaderTitle);
		}

		wvTemplate.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		setClients();
	}

	/**
	 * Runs from init and again on every onResume, so both clients are replaced each time the
	 * activity resumes.
	 */
	private void setClients(){
		WebSettings webSettings = wvTemplate.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wvTemplate.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				if (newProgress >= 100)
					progressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Shows page alerts in a dialog that cannot be cancelled. result.confirm is only
				// called from the OK button, so the page's alert call completes only when the user
				// taps OK.
				new AlertDialog.Builder(MA02TemplateView.this).setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setCancelable(false)
				.create()
				.show();
				return true;
			}


		});
		wvTemplate.setWebViewClient(new CustomWebClient(mContext, !Utils.canEnableHardwareFlag(), null,new CustomWebClient.WebClientListener() {

			@Override
			public void onCustomPageFinished(WebView web, String url) {
				if(firstTimeLoading){
					loadFormValues();
					firstTimeLoading = false;
				}
			}

			@Override
			public boolean onCustomOverrideUrl(WebView view, String url) {
				return processQuery(url);
			}

			@Override
			public WebView getWebView() {
				return wvTemplate;
			}

			@Override
			public String getContextName() {
				return null;
			}

			@Override
			public String getInternalLink() {
				return null;
			}
		}));

	}

	private void loadFormValues(){
		if(currTemplateID != 0){
			// The call runs 200 ms after the page-finished callback, on the main thread's looper.
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					// templateData is spliced in as JavaScript source, so it must be a valid
					// expression such as an object literal. The title is escaped into a
					// single-quoted string.
					Utils.callJavascript(wvTemplate, "javascript:setFormValues(" + templateData + ",'" + escapeJsString(templateTitle) +"');");
				}
			}, 200);
		}
	}

	// Escapes a value placed inside a single-quoted JavaScript string literal.
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so that the backslashes added before quotes are not
		// doubled again; for example, it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dbProcessor != null){
			dbProcessor.closeDB();
		}
	}

	/**
	 * Returns true only for the save and cancel actions. URLs that cannot be parsed and any other
	 * action return false.
	 */
	private boolean processQuery(String url) {
		boolean success = false;
		URI uri = null;
		try {
			uri = URI.create(url);
		} catch (Exception e) {
			e.printStackTrace();
			return success;
		}
		// Action names are compared case-insensitively, so "SAVE" and "save" behave the same.
		Map<String, String> queryValues = MapUtils.convertToMapUriInString(uri);
		String action = queryValues.get("action");
		if (action != null) {
			if (action.equalsIgnoreCase("save")) {
				insertFormToDB(queryValues);
				success = true;
			}else if(action.equalsIgnoreCase("cancel")){
				finish();
				success = true;
			}
		}
		return success;
	}

	// Escapes a value placed inside a single-quoted SQL string literal.
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Doubles single quotes for SQL, so O'Brien becomes O''Brien.
		return value.replace("'", "''");
	}

	private void insertFormToDB(Map<String, String> queryValues) {
		String title = queryValues.get("title");
		// A missing or empty title is replaced with "Item" followed by
		// MathUtils.getRandomNumber(10000).
		if(title == null || title.equals("")){
			title = "Item" + MathUtils.getRandomNumber(10000);
		}
		// New records go through ContentValues. Existing records are updated by id with a raw
		// statement.
		if (currTemplateID <= 0) {
			ContentValues cv = new ContentValues();
			cv.put("Data", queryValues.get("formData"));
			cv.put("Title", title);
			dbProcessor.insert(MA02.MA02_TABLE_NAME, null, cv);
			finishActivity();
			Utils.showToast(mContext, "Saved successfully");
		}else{
			// Only the string values are escaped. The id is an int and is appended without quotes.
			dbProcessor.executeDBManagement("update '"+MA02.MA02_TABLE_NAME+"' SET "
					+ "Data='"+escapeSql(queryValues.get("formData"))+"'" 
					+ ",Title='"+escapeSql(title)+"' where Id="+currTemplateID+";");
			finishActivity();
			Utils.showToast(mContext, "Saved successfully");
		}
	}

	private void configUI(){

		FrameLayout.LayoutParams headerParam = (FrameLayout.LayoutParams)ivHeader.getLayoutParams();
		headerParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		ivHeader.setLayoutParams(headerParam);

		Bundle budnle = new Bundle();
		// The Glide maxWidth option is the display width plus 50; for example, 1080 becomes 1130.
		int displayWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH +50;
		budnle.putInt("maxWidth", displayWidth);
		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setBackgroundImage(mContext, HomeComponentProperties.getInstance().getBgImagePath(), ivBG, budnle);
		glideUtils.setHeaderImage(mContext, headerImage, ivHeader, budnle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// wvTemplate stays null when onCreate finished early because of saved state, so the
		// clients are only reset after init has run.
		if(wvTemplate != null){
			setClients();
		}
	}

	private void finishActivity() {
		// Back presses and saves return RESULT_OK. The cancel action calls finish directly without
		// setting a result.
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void loadTemplate() {
		// templatePath is passed to loadUrl exactly as it was received in the bundle.
		wvTemplate.loadUrl(templatePath);
	}
}
