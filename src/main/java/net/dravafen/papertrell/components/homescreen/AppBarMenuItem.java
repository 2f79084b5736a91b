/*
 * Builds a row of app-bar menu items, one inflated view per MenuList entry, and adds them to a
 * container passed in rather than to itself. The constructor first sizes the columns from the
 * screen width and item count. loadMenus then inflates each item, sets its optional caption, loads
 * its icon file from SD-card storage through GlideLib and wires its click to the MenuItemListener.
 * getItemViewWidth reports the resulting total row width.
 */
package net.dravafen.papertrell.components.homescreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

import net.dravafen.papertrell.R;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.OnTouchAnimator;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class AppBarMenuItem extends LinearLayout {

	private ArrayList<MenuList> mList;
	private Context mContext;
	private MenuItemListener mListener;
	private int bottomHeight;
	private LinearLayout parentLayout;
	private LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	public static final int APP_MENU_EXTRA_SPACE = 30;
	private int columnWidth;
	private LinearLayout.LayoutParams tvParams;
	private int tvHeight = LayoutParams.MATCH_PARENT;
	private boolean showCaption;

	public AppBarMenuItem(final Context context,
			final LinearLayout mBottomContainer,
			final ArrayList<MenuList> mList, MenuItemListener mListener,
			final int bottomHeight, boolean showCaption) {
		super(context);
		this.showCaption = showCaption;
		this.bottomHeight = bottomHeight;
		mParam.height = bottomHeight;
		mParam.leftMargin = 10;
		mParam.gravity = Gravity.TOP;

		float multiplyFactor;

		if (PapyrusConst.IS_TABLET) {
			multiplyFactor = (float) 1.3;
		} else {
			multiplyFactor = 1;
		}

		// The base column is 70 density-independent units, 30 percent wider on tablets, so at
		// density 3 a phone column is 210 pixels.
		columnWidth = (int) (multiplyFactor * 70 * PapyrusConst.DISPLAY_DENSITY);

		int currWidth = PapyrusConst.SCREEN_WIDTH;
		int currNoOfitemsShownInHomeScreen = (int) (currWidth / columnWidth);

		// Counts how many columns fit, rounding up when the leftover exceeds half a column: 1080 /
		// 210 is 5 with 30 left over, so 5 fit.
		if (currWidth % columnWidth > columnWidth / 2) {
			currNoOfitemsShownInHomeScreen = currNoOfitemsShownInHomeScreen + 1;
		}

		// With exactly that many items the columns stretch to fill the width (1080 / 5 = 216).
		// With more items the width is divided by 4.5, giving 240, so the fifth visible column is
		// cut in half. With fewer items the base width stays.
		if (mList.size() == currNoOfitemsShownInHomeScreen) {
			columnWidth = (int) (currWidth / currNoOfitemsShownInHomeScreen);
		} else if (mList.size() > currNoOfitemsShownInHomeScreen) {
			columnWidth = (int) (currWidth / (currNoOfitemsShownInHomeScreen - 0.5));

		}

		this.mListener = mListener;

		Utils.Logd("column width " + columnWidth, "logwi");

		mContext = context;

		parentLayout = mBottomContainer;

		this.mList = mList;

		if (this.mList.size() > 0) {
		} else if (this.mListener != null) {
		}

		loadMenus();

	}

	private void loadMenus() {

		int iconsize = PapyrusConst.layoutHeights.getAppBarIconSize();
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				iconsize, iconsize);
		imgParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int count = 1;

		for (final MenuList menuItem : mList) {

			View view = inflater.inflate(
					R.layout.homescreen01_appbar_item, null);

			view.setLayoutParams(mParam);

			PTextView tv = (PTextView) view.findViewById(R.id.txtCaption);

			// The caption is shown only when captions are on and the text is non-blank; colours
			// apply only when given as strings starting with '#'.
			if (showCaption && menuItem.caption != null
					&& !menuItem.caption.trim().equals("")) {

				tv.setTypeFace(5);

				tv.setText(menuItem.caption);

				if (menuItem.textColor != null
						&& menuItem.textColor.startsWith("#")) {
					tv.setTextColor(TextUtils.parseStringToColor(
							menuItem.textColor, "#000000"));
				}

				if (menuItem.captionBackground != null
						&& menuItem.captionBackground.startsWith("#")) {
					tv.setBackgroundColor(Color
							.parseColor(menuItem.captionBackground));
				}

			} else {

				tv.setVisibility(View.GONE);

			}

			// Caption views get the ids 1, 2, 3 and so on in list order.
			tv.setId(count++);

			final ImageView imgBg = (ImageView) view
					.findViewById(R.id.mnuImage);

			imgBg.setLayoutParams(imgParams);

			String sdcard = FileUtils.getSDCardPathOf(menuItem.bgImage);

			File file = new File(sdcard);

			// The icon file is loaded through GlideLib, and the bitmap is set only if the
			// completion callback delivers one that is not recycled.
			GlideLib glideLib = new GlideLib(mContext, file, 100, null);
			glideLib.loadImageInto(imgBg, new GlideListener() {
				@Override
				public void onLoadingStarted() {

				}

				@Override
				public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {

				}

				@Override
				public void onLoadingComplete(Bitmap bitmap, int width, int height) {
					if (bitmap != null && !bitmap.isRecycled()) {
						imgBg.setImageBitmap(bitmap);
					}
				}
			});

			// Each item gets a fixed slot of columnWidth by bottomHeight in the container; these
			// params replace the mParam set on the inflated view.
			parentLayout.addView(view, new LinearLayout.LayoutParams(
					columnWidth, bottomHeight));

			view.setClickable(true);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The click passes the item's own fields, captured in each loop iteration, to
					// the listener.
					if (AppBarMenuItem.this.mListener != null) {
						AppBarMenuItem.this.mListener.onItemClicked(
								menuItem.action, menuItem.caption,
								menuItem.actionParams, menuItem.internalLink,
								menuItem.xmlFile);
					}

				}
			});

			view.setOnTouchListener(new OnTouchAnimator());

		}

	}

	public int getItemViewWidth() {
		// Total row width, for example 6 items at 240 pixels gives 1440.
		return columnWidth * (mList.size());
	}
}
