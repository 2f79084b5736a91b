/*
 * Binds a list of MenuList items to grid cells, each an icon image with a caption.
 * setViewParamHeight derives cell and icon sizes from the screen height, orientation, content
 * height and page type. onConfigurationChanged recalculates those sizes and then redraws the grid.
 * getView reuses inflated cells through a HolderItemViews tag, resets caption styling for each
 * item and loads the icon from an SD card path with GlideLib.
 */
package net.dravafen.papertrell.components.homescreen.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.dravafen.papertrell.baselibrary.HolderItemViews;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.homescreen.MenuList;
import net.dravafen.papertrell.components.homescreen.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.MathUtils;
import net.dravafen.papertrell.utils.OnTouchAnimator;
import net.dravafen.papertrell.utils.TextUtils;

public class MenuGridAdapter extends BaseAdapter {

	private int screenHeight;
	private int resourceid;
	private int pageType;
	private boolean isLandscape;
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams textviewParam;
	private List<MenuList> menuItem;
	/**
	 * Static and created only once, so every adapter passes the same Bundle of image options to
	 * GlideLib.
	 */
	private static Bundle extraImage;
	private AbsListView.LayoutParams gvParam;
	private LinearLayout.LayoutParams viewParam;
	/**
	 * hs01RowHeight is set only for HS01 pages and otherwise keeps its previous value, initially
	 * 0.
	 */
	private int hs01RowHeight, viewPadding;
	private ArrayList<Bitmap> imageCache = new ArrayList<Bitmap>();
	private int captionVisiblity;
	/**
	 * Captured from the first inflated caption, so a recycled cell can be set back to the layout's
	 * own colours and background.
	 */
	private ColorStateList defaultCaptionColors;
	private Drawable.ConstantState defaultCaptionBackground;
	private GlideLib glideLib;
	private int contentHeight;

	public MenuGridAdapter(Context ctx, int viewResourceId,
			List<MenuList> temp, int screenHeight, boolean isLandscape,
			int pageType, int captionVisiblity, int contentHeight) {
		context = ctx;
		menuItem = temp;
		this.screenHeight = screenHeight;
		this.isLandscape = isLandscape;
		this.pageType = pageType;
		this.captionVisiblity = captionVisiblity;
		this.contentHeight = contentHeight;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resourceid = viewResourceId;
		this.textviewParam = new LinearLayout.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		if (PapyrusConst.IS_TABLET) {

		}
		if (extraImage == null) {
			extraImage = new Bundle();
		}

		// Sizes must be computed here because getView uses viewParam and gvParam directly.
		setViewParamHeight();
	}

	private void setViewParamHeight() {

		this.viewPadding = (PapyrusConst.ALLOW_SCREEN_ROTATION && isLandscape) ? 5
				: 15;
		int iconHeight = 0;

		// Any page type other than these two leaves iconHeight at 0.
		if (pageType == MenuPagerAdapter.PAGE_TYPE_HS01) {

			iconHeight = MathUtils.getRatioOf(screenHeight, 104, 800);
			// HS01 rows split the content height into three: a contentHeight of 900 gives rows of
			// 300.
			hs01RowHeight = contentHeight / 3;

		} else if (pageType == MenuPagerAdapter.PAGE_TYPE_HS03) {
			// Landscape HS03 scales by DisplayUtils.CURRENT_DISPLAY_WIDTH rather than by
			// screenHeight.
			if (isLandscape) {
				iconHeight = MathUtils.getRatioOf(
						DisplayUtils.CURRENT_DISPLAY_WIDTH, 400, 1920);
			} else {
				iconHeight = MathUtils.getRatioOf(screenHeight, 208, 850);
			}
		}
		gvParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				hs01RowHeight);

		// Putting the same key again replaces the earlier value, so repeated calls leave a single
		// maxWidth entry of 501.
		extraImage.putInt("maxWidth", 501);

		// Icons are square, and the caption gets the icon's width, so it is exactly as wide as the
		// icon.
		viewParam = new LinearLayout.LayoutParams(iconHeight, iconHeight);
		textviewParam.width = viewParam.width;
	}

	public void onConfigurationChanged(int screenHeight, boolean isLandscape,
			int contentHeight) {

		this.screenHeight = screenHeight;
		this.isLandscape = isLandscape;
		this.contentHeight = contentHeight;
		setViewParamHeight();
		// notifyDataSetChanged makes the grid rebind its cells with the new size parameters.
		notifyDataSetChanged();

	}

	public int getCount() {
		return menuItem.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imgBg;
		PTextView tvCaption;

		MenuList item = menuItem.get(position);
		View view = convertView;

		// Caption size is set only on first inflation; caption visibility and colours are set on
		// every bind so a recycled view matches its current item.
		if (view == null) { // if it's not recycled, initialize some attributes
			view = inflater.inflate(resourceid, null);
			HolderItemViews holder = new HolderItemViews(
					(ImageView) view.findViewById(R.id.mnuImage),
					(PTextView) view.findViewById(R.id.txtCaption));
			view.setTag(holder);
			imgBg = holder.getIvOne();
			imgBg.setOnTouchListener(new OnTouchAnimator());
			tvCaption = holder.gettvCaption();
			if (defaultCaptionColors == null) {
				defaultCaptionColors = tvCaption.getTextColors();
				Drawable captionBg = tvCaption.getBackground();
				defaultCaptionBackground = captionBg != null ? captionBg.getConstantState() : null;
			}

			// Screens smaller than 480 by 320 get single-line captions.
			if (PapyrusConst.SCREEN_HEIGHT < 480
					&& PapyrusConst.SCREEN_WIDTH < 320) {
				tvCaption.setLines(1);
				tvCaption.setMaxLines(1);

			}
			if (PapyrusConst.IS_TABLET) {
				tvCaption.setTextSize(20);
			}
			tvCaption.setLayoutParams(textviewParam);

		} else { // recycle the already inflated view
			HolderItemViews holder = (HolderItemViews) view.getTag();
			imgBg = holder.getIvOne();
			tvCaption = holder.gettvCaption();
		}

		// A caption shows only when captionVisiblity is 0 and its text is not blank; INVISIBLE
		// rather than GONE keeps the cell layout the same either way.
		if (captionVisiblity == 0 && !item.caption.trim().equals("")) {
			tvCaption.setVisibility(View.VISIBLE);

		} else {
			tvCaption.setVisibility(View.INVISIBLE);
		}

		if (item.textColor != null && !item.textColor.equals("")) {
			tvCaption.setTextColor(TextUtils.parseStringToColor(
					item.textColor, "#000000"));
		} else {
			tvCaption.setTextColor(defaultCaptionColors);
		}

		// Only values beginning with "#" go to Color.parseColor. Otherwise the default background
		// is restored through newDrawable, so each cell gets its own drawable instance.
		if (item.captionBackground != null
				&& !item.captionBackground.equals("")
				&& item.captionBackground.startsWith("#")) {
			tvCaption.setBackgroundColor(Color
					.parseColor(item.captionBackground));
		} else {
			tvCaption.setBackgroundDrawable(defaultCaptionBackground != null
					? defaultCaptionBackground.newDrawable() : null);
		}

		// A fresh GlideLib is built on every bind, sized by the icon width; its listener callbacks
		// do nothing.
		GlideLib glideLib = new GlideLib(context, new File(FileUtils.getSDCardPathOf(item.bgImage)), viewParam.width, extraImage);
		glideLib.loadImageInto(imgBg, new GlideListener() {
			@Override
			public void onLoadingStarted() {

			}

			@Override
			public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {

			}

			@Override
			public void onLoadingComplete(Bitmap bitmap, int width, int height) {

			}

		});

		// Only HS01 cells get the fixed row height; HS03 cells keep the height from their inflated
		// layout.
		if (pageType == MenuPagerAdapter.PAGE_TYPE_HS01) {
			view.setLayoutParams(gvParam);
		}
		imgBg.setLayoutParams(viewParam);
		tvCaption.setText(item.caption);
		// Padding is cleared on every bind, for new and recycled cells alike.
		view.setPadding(0, 0, 0, 0);
		return view;
	}

}
