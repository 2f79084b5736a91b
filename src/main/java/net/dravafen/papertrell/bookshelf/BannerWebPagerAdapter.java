/*
 * Builds banner pages that each show web content in a PapertrellWebView, one page per map in the
 * list. instantiateItem enables JavaScript, sets UTF-8 as the default text encoding and loads the
 * map's PromotionUrl when it is non-empty. Each page view is also the key that isViewFromObject
 * compares.
 */
package net.dravafen.papertrell.bookshelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.customviews.PapertrellWebView;
import net.dravafen.papertrell.papertrellbookshelf.R;

public class BannerWebPagerAdapter extends PagerAdapter {

	Context mContext;
	LayoutInflater inflator;

	/**
	 * Replaced wholesale by the constructor and by notifyDataSetChanged(list); getCount reads its
	 * size.
	 */
	ArrayList<HashMap<String, String>> arrBannerContent = new ArrayList<HashMap<String, String>>();
	String bannerType = null;
	
	PullToRefreshScrollView svBookScroller;
	
	public BannerWebPagerAdapter(Context mContext, ArrayList<HashMap<String, String>> arrBooks) {
		this.mContext = mContext;
		this.arrBannerContent = arrBooks;

		this.inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void notifyDataSetChanged(ArrayList<HashMap<String, String>> arrBooks) {
		this.arrBannerContent = arrBooks;
		notifyDataSetChanged();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrameLayout convertView = (FrameLayout) inflator.inflate(R.layout.banner_web_item_view, null);
		PapertrellWebView webView = (PapertrellWebView) convertView.findViewById(R.id.wvBanner);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		webView.setVerticalScrollBarEnabled(true);

		// Plugin state is set only below API 18, where WebSettings still offers it.
		if (Build.VERSION.SDK_INT < 18) {
			settings.setPluginState(WebSettings.PluginState.ON);
		}

		HashMap<String, String> mapBookData = arrBannerContent.get(position);

		String webCData = null;
		String webUrl = null;

		if (mapBookData.get("EmbeddedString") != null)
			webCData = mapBookData.get("EmbeddedString");

		if (mapBookData.get("PromotionUrl") != null)
			webUrl = mapBookData.get("PromotionUrl");

		if (!TextUtils.isEmpty(webUrl)) {
			webView.loadUrl(webUrl);
		} else if (!TextUtils.isEmpty(webCData)) {
		}

		// The page must be added to the container here and returned as its own key.
		container.addView(convertView);

		return convertView;
	}

	/**
	 * Removes the view that instantiateItem added for this page.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public int getCount() {
		return arrBannerContent.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * No adapter state is saved; pages are rebuilt from arrBannerContent.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	public void setBannerType(String bannerType) {
		this.bannerType = bannerType;
	}
	
	public void setScrollView(PullToRefreshScrollView svBookScroller) {
		this.svBookScroller = svBookScroller;
	}
	

}
