/*
 * Builds the pages of a swipeable promotional banner from a list of string maps, one map per page,
 * and turns a tap on a page into navigation. For each page, instantiateItem reads the image URLs
 * and a fallback colour, asks getImageHeight for a target pixel height, appends that height with
 * getBannerImageUrl and hands the URL to GlideLib, which reports back through the listener
 * callbacks here. bannerType, set in the constructor or in setBannerType, decides both the
 * requested image height and the view heights. A tap runs onItemClick, which parses the page's
 * PromotionUrl and opens a browser, a tag list, a title or a detail screen. Opening a title or a
 * detail screen goes through an AsyncTask that shows and hides one shared ProgressDialog.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

public class BannerPagerAdapter extends PagerAdapter implements GlideListener {

	private Context mContext;
	
	private LayoutInflater inflator;
	
	/**
	 * Page data, indexed by page position; each map may hold BackgroundImage, ForegroundImage,
	 * Background (a colour string) and PromotionUrl.
	 */
	private ArrayList<HashMap<String,String>> arrBooks;
	
	/**
	 * Looked up by book id when a detail screen is opened; when it is null, no title object is
	 * passed on.
	 */
	private HashMap<String, TitleObject> mapTitles;
	
	/**
	 * Created on the first showLoader call and reused for every later load; both AsyncTasks share
	 * it.
	 */
	private ProgressDialog pdDialog = null;
	
	/**
	 * Matched case-insensitively against divider and fulllengthbanner; when null or empty,
	 * getImageHeight falls back to the processparams ratio, and any other value gives height 0.
	 */
	private String bannerType = null;
	
	private final String TAG = "BannerPagerAdapter";
	
	public BannerPagerAdapter(Context mContext, ArrayList<HashMap<String,String>> arrBooks, HashMap<String, TitleObject> mapTitles){
		this.mContext = mContext;
		this.arrBooks = arrBooks;
		this.mapTitles = mapTitles;
		this.inflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	public BannerPagerAdapter(Context mContext, ArrayList<HashMap<String,String>> arrBooks, HashMap<String, TitleObject> mapTitles, String bannerType){
		this.mContext = mContext;
		this.arrBooks = arrBooks;
		this.mapTitles = mapTitles;
		this.inflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		this.bannerType = bannerType;
	}	
	
	/**
	 * Swaps the list reference; because getItemPosition returns POSITION_NONE, this rebuilds every
	 * page.
	 */
	public void notifyDataSetChanged(ArrayList<HashMap<String,String>> arrBooks) {
		this.arrBooks = arrBooks;
		notifyDataSetChanged();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		FrameLayout convertView = (FrameLayout)inflator.inflate(R.layout.banner_item_view, null);
		
		ImageView ivBackGround = (ImageView) convertView.findViewById(R.id.ivBackGround);
		ImageView ivForeGround = (ImageView) convertView.findViewById(R.id.ivForeGround);
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
		
		String bgImage = "";
		String foreGroundImage = "";
		String bgColor = null;
		
		// A missing key leaves that image URL empty and the colour null.
		HashMap<String, String> mapBookData = arrBooks.get(position);
		if(mapBookData.get("BackgroundImage")!=null)
			bgImage = mapBookData.get("BackgroundImage");
		
		if(mapBookData.get("ForegroundImage")!=null)
			foreGroundImage = mapBookData.get("ForegroundImage");
		
		if(mapBookData.containsKey("Background")){
			bgColor = mapBookData.get("Background");
		}
			
		// A result of -1 means the URL carries scaleimage and is loaded unchanged; any other
		// value, including 0, is appended as newdimension.
		if(!bgImage.equals(""))
		{
			int resBannerBgHeight = getImageHeight(bgImage);
			if(resBannerBgHeight != -1)
			{
				Utils.Logd("bannerImage", "bannerImage_bgImage_before :" + bgImage);
				bgImage = getBannerImageUrl(bgImage, resBannerBgHeight);
			}
			Utils.Logd("bannerImage_residzed", "bannerImage_residzed_resBannerBgHeight :" + resBannerBgHeight);
			Utils.Logd("bannerImage_residzed", "bannerImage_residzed :" + bgImage);
		}
		
		if(!foreGroundImage.equals(""))
		{
			int resBannerFgHeight = getImageHeight(foreGroundImage);
			if(resBannerFgHeight != -1)
			{
				foreGroundImage = getBannerImageUrl(foreGroundImage, resBannerFgHeight);
			}
			Utils.Logd("bannerImage", "bannerImage_resBannerFgHeight :" + resBannerFgHeight);
			Utils.Logd("bannerImage", "bannerImage_foreGroundImage :" + foreGroundImage);
		}
		
		// Without a background image, the page shows the Background colour and hides the spinner,
		// since no background load is started.
		if (!TextUtils.isEmpty(bgImage)) {
			GlideLib glideLib = new GlideLib(mContext);
			glideLib.setTitleImgUrl(bgImage);
			glideLib.setProgressBar(progressBar);
			glideLib.loadImageInto(ivBackGround, this);
		} else {
			ivBackGround.setBackgroundColor(Color.parseColor(Utils.validateColor(bgColor)));
			progressBar.setVisibility(View.GONE);
		}
		
		// Divider pages are sized to the top bar height and full-length pages to the full display
		// height; other types keep the layout's heights.
		if(!TextUtils.isEmpty(bannerType)){
			if(bannerType.equalsIgnoreCase("divider")){
				ivBackGround.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
				ivBackGround.requestLayout();
				ivForeGround.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
				ivForeGround.requestLayout();
			}else if(bannerType.equalsIgnoreCase("fulllengthbanner")){
				ivBackGround.getLayoutParams().height = DisplayUtils.CURRENT_DISPLAY_HEIGHT;
				ivBackGround.requestLayout();
				ivForeGround.getLayoutParams().height = DisplayUtils.CURRENT_DISPLAY_HEIGHT;
				ivForeGround.requestLayout();
			}
		}
		
		// The foreground load shares the same progress bar as the background load.
		if (!TextUtils.isEmpty(foreGroundImage)) {
			GlideLib glideLib = new GlideLib(mContext);
			glideLib.setTitleImgUrl(foreGroundImage);
			glideLib.setProgressBar(progressBar);
			glideLib.loadImageInto(ivForeGround, this);
		}
		
		// The position is captured when the page is built, so a click reads arrBooks at that
		// index; notifyDataSetChanged rebuilds every page, so the index matches the current list.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onItemClick(position);
			}
		});
		
		// ViewPager expects instantiateItem to add the page itself; the returned view is also the
		// key that isViewFromObject compares.
		container.addView(convertView);
		
		return convertView;
	}

	/**
	 * Returns -1 when the query string has scaleimage; otherwise a height from bannerType when it
	 * is set, else one from the processparams ratio scaled to screen width, else 0.
	 */
	private int getImageHeight(String url){
	
		int calBannerImgHeight = 0;
		Utils.Logd("bannerImage", "bannerImage_url " + url);
		
		String bgImageQryStrng = Utils.getQueryStringFromImageUri(url);
		Utils.Logd("bannerImage", "bannerImage_bgImageQryStrng " +bgImageQryStrng);
		
		HashMap<String, Object> hMapBannerImage =  Utils.getQueryStringMap(bgImageQryStrng);
		if(!hMapBannerImage.containsKey("scaleimage")){
			if(!TextUtils.isEmpty(bannerType)){
				if(bannerType.equalsIgnoreCase("divider")){
					calBannerImgHeight = PapyrusConst.layoutHeights.getTopBarHeight();
				}else if(bannerType.equalsIgnoreCase("fulllengthbanner")){
					// Full-length banners request the display height minus the top bar, while
					// instantiateItem sizes the views to the whole display; for example, a 1920
					// display with a 168 top bar requests 1752.
					calBannerImgHeight = DisplayUtils.CURRENT_DISPLAY_HEIGHT - PapyrusConst.layoutHeights.getTopBarHeight();
				}
			}else if(hMapBannerImage.containsKey("processparams"))
			{
				// processparams holds height, X, then width; for example, 300X1080 on a 720-wide
				// screen gives 720*300/1080 = 200. Non-digits are stripped only from the width
				// part.
				String bannerImageRatio = hMapBannerImage.get("processparams").toString();
				String bannerImageHeight = bannerImageRatio.substring(0, bannerImageRatio.indexOf("X"));
				String bannerImageWidth = bannerImageRatio.substring(bannerImageRatio.indexOf("X")+1).replaceAll("[^0-9]", "");
				
				int intBannerImageWidth = Integer.parseInt(bannerImageWidth);
				int intBannerImageHeight = Integer.parseInt(bannerImageHeight);
							
				calBannerImgHeight = (PapyrusConst.SCREEN_WIDTH * intBannerImageHeight)/intBannerImageWidth;
				
				Utils.Logd("bannerImage", "bannerImage_bgImageQryStrng " +bgImageQryStrng);
				Utils.Logd("bannerImage", "bannerImage_hMapBannerImage " +hMapBannerImage);
				Utils.Logd("bannerImage", "bannerImage_bannerImageRatio :" + bannerImageRatio);
				Utils.Logd("bannerImage", "bannerImage_bannerImageHeight :" + bannerImageHeight+"bannerImageWidth :" + bannerImageWidth );			
				Utils.Logd("bannerImage", "bannerImage_calBannerImgHeight :" + calBannerImgHeight);
			}
		}
		else{
			calBannerImgHeight = -1;
		}
		
		return calBannerImgHeight;
	}
	
	/**
	 * Uses & when a ? appears after the first character and ? otherwise; for example, a.jpg with
	 * height 200 on a 720-wide screen becomes a.jpg?newdimension=200X720.
	 */
	private String getBannerImageUrl(String url, int newHeight)
	{
		String queryString;
		if(url.indexOf("?")>0){
			queryString = "&";
		}else{
			queryString = "?";
		}
		queryString = queryString + "newdimension" + "=" + newHeight + "X"+ PapyrusConst.SCREEN_WIDTH;  
		url = url + queryString;
		return url;
	}
	
	
	private void showLoader(){
		Utils.Logd("ZEST", "showLoader");
		
		// mContext must be an Activity for this cast; no dialog is shown while the activity is
		// finishing.
		if(!((Activity)mContext).isFinishing()){
		if(pdDialog == null)
			pdDialog = Utils.getNewProgressDialog(mContext, "Loading...", false, false);
		pdDialog.show();
		}
	}
	
	private void hideLoader(){
		Utils.Logd("ZEST", "hideLoader");
		if(pdDialog != null)
			pdDialog.cancel();
	}
	
	/**
	 * Dispatches on scheme and host: http and https open the external browser, papertrell with
	 * navigatetotitle opens a book, navigatetotitles opens a tag list, and other papertrell hosts
	 * go to CustomWebClient. Any other scheme, or a missing or unparsable URL, does nothing.
	 */
	private void onItemClick(int pos) {
		
		HashMap<String, String> mapData = arrBooks.get(pos);
		
		String promotionUrl = null;
		if(mapData!=null){

			promotionUrl = mapData.get("PromotionUrl");

			if (promotionUrl != null) {
				promotionUrl = promotionUrl.replaceAll(" ", "+");

				if (promotionUrl != null
						&& promotionUrl.toLowerCase().startsWith("www.")) {
					promotionUrl = "http://" + promotionUrl;
				}

				URI mUri = null;
				Uri uri = null;
				
				// A syntax error leaves mUri null, so the method returns below; a URL with no
				// scheme also stops there.
				try {
					mUri = new URI(promotionUrl);
					uri = Uri.parse(promotionUrl);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
				if (mUri == null || mUri.getScheme() == null) {
					return;
				}
				
				String scheme = mUri.getScheme();
				String host = mUri.getHost();
				
				if (scheme.equalsIgnoreCase("papertrell")) {
					// The first path segment is taken as the book identifier; for example,
					// /123/more gives 123.
					String path = getPath(mUri.getPath());
					// If custom url for an item is launched
					if (host != null
							&& host.equalsIgnoreCase("navigatetotitle")) {
						String queryValue = uri.getQueryParameter("openfull");
						Boolean openFull = false;
						// openFull is parsed from a non-empty value and stays false otherwise.
						if (queryValue != null && !queryValue.equalsIgnoreCase("")){
							openFull = Boolean.parseBoolean(queryValue);
						}							
						String bookId = Utils.getBookIDWithISBN(path);
						bookId = Utils.getISBNBookId(bookId);
						
						// OPEN_TITLE opens the book directly only when no forced login is needed
						// and the first download status field equals 2. Every other case,
						// including the other click actions, opens the detail screen.
						if(BookShelfTheme.BANNER_CLICK_ACTION == BookShelfTheme.EnumClickAction.OPEN_DETAILS){
							new startDetailViewActivityAsync(bookId, openFull).execute();
						}
						else if(BookShelfTheme.BANNER_CLICK_ACTION == BookShelfTheme.EnumClickAction.OPEN_TITLE){
							if(!CustomBookShelfUtils.doShowFoceLogin(mContext,EnumForceLogin.OPENTITLE)){
								if (Integer.parseInt(CustomBookShelfUtils.getDownloadedBooksStatus((PapyrusBaseLibraryActivity)mContext, bookId)[0]) == 2) {
									String url = "papertrell://navigatetobook/" + bookId;
									PapyrusConst.CURRENT_BOOK_ID = "";
									new openTitleAsync(url).execute();
								} else {
									new startDetailViewActivityAsync(bookId, openFull).execute();
								}									
							}else{
								new startDetailViewActivityAsync(bookId, openFull).execute();
							}
						}else{
							new startDetailViewActivityAsync(bookId, openFull).execute();
						}									
					} else if (host != null
							&& host.equalsIgnoreCase("navigatetotitles")) // If custom url for a tag is launched
					{
						String tagtitle = "";
						try {
							// The tag is the URL-decoded text after the last slash; if decoding
							// throws, it stays empty.
							tagtitle = URLDecoder.decode(
									promotionUrl.substring(promotionUrl
											.lastIndexOf("/") + 1), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Bundle extras = new Bundle();
						extras.putString("tagKey", tagtitle);
						extras.putString("activityType", "alltitles");
						Intent intent;
						
						// In online mode the tag's titles open in AllTitlesActivity; offline,
						// LibraryActivity gets the same extras.
						if (BookShelfTheme.IS_ONLINE)
							intent = new Intent(mContext, AllTitlesActivity.class);
						else
							intent = new Intent(mContext, LibraryActivity.class);
						intent.putExtra("BundleExtra", extras);
						mContext.startActivity(intent);

					} else {
						CustomWebClient.getInstance().processUrl(mContext,promotionUrl, null,null);
					}

				}
				
				// Checked after the papertrell block, but the schemes exclude each other, so at
				// most one branch acts.
				if (scheme.equalsIgnoreCase("http")
						|| scheme.equalsIgnoreCase("https")) {
					startExternalBrowser(promotionUrl);
				}
			}
		}	
	}
	
	/**
	 * Starts the browser by class name through the base activity helper, passing the URL under
	 * browserUrl.
	 */
	private void startExternalBrowser(String url) {
		Bundle extras = new Bundle();
		extras.putString("browserUrl", url);
		 PapyrusBaseLibraryActivity.startActivityWithClassName(mContext, "net.dravafen.papertrell.components.commoncomponents.webbrowser.ExternalBrowser", extras);
	}
	
	/**
	 * Returns the segment after the leading slash, or an empty string for null or a path with no
	 * such segment; for example, /abc/def splits into "", "abc", "def" and gives abc.
	 */
	private String getPath(String path) {

		String s;

		if (path == null) {
			s = "";
		} else {
			String arrValues[] = path.split("/");
			s = (arrValues.length > 1) ? arrValues[1].trim() : "";
		}

		return s;
	}
	
	/**
	 * Shows the shared loader on the UI thread, opens the detail screen for bookId from the
	 * background thread, then hides the loader. The one-argument constructor leaves openFull
	 * false.
	 */
	class startDetailViewActivityAsync extends AsyncTask<String, Integer, Boolean> {
		
		String bookId = "";
		Boolean openFull = false;
		
		
		
		public startDetailViewActivityAsync(String bookId) {
			this.bookId = bookId;			
		}
		
		public startDetailViewActivityAsync(String bookId, Boolean openFull) {
			this.bookId = bookId;	
			this.openFull = openFull;
		}
		
		@Override
		protected void onPreExecute() {
			showLoader();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			hideLoader();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// mapTitles.get returns null for an id it lacks, and that null is passed on as is.
			if(mapTitles!=null) {
				CustomBookShelfUtils.startDetailViewActivity(mContext, bookId, mapTitles.get(bookId), null);
			}else {
				CustomBookShelfUtils.startDetailViewActivity(mContext, bookId, null, null);
			}
			
			
			return true;
		}
	}

	/**
	 * Uses the same loader pattern as the detail task and hands a papertrell navigatetobook URL to
	 * CustomWebClient off the UI thread.
	 */
	class openTitleAsync extends AsyncTask<String, Integer, Boolean> {
		
		String url = "";
		public openTitleAsync(String mUrl) {
			this.url = mUrl;
		}
		
		@Override
		protected void onPreExecute() {
			showLoader();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			hideLoader();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			CustomWebClient.getInstance().processUrl(mContext,url, null,null);
			return true;
		}
	}
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public int getCount() {
		return arrBooks.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * POSITION_NONE makes ViewPager drop and recreate every page on each data change, so the pages
	 * and their captured click positions follow the new list.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	/**
	 * No adapter state is kept; pages are always rebuilt from arrBooks.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * The image load callbacks only log; none of them changes a view here.
	 */
	@Override
	public void onLoadingStarted() {
		Utils.Logd(TAG, "onLoadingStarted");
		
	}

	@Override
	public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {
		Utils.Logd(TAG, "onLoadingFailed");
	}

	@Override
	public void onLoadingComplete(Bitmap bitmap, int width, int height) {
		Utils.Logd(TAG, "onLoadingComplete");
	}
		
	/**
	 * Affects only pages built afterwards; existing pages keep their heights until they are
	 * rebuilt.
	 */
	public void setBannerType(String bannerType){
		this.bannerType = bannerType;
	}
}
