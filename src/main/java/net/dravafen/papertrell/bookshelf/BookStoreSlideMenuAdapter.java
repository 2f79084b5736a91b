/*
 * Builds the slide-menu rows. Each row is a PTextView that shows the item's caption, gets
 * theme-based state colors from CustomSelector, and draws the item's icon on its left, sized to
 * half the top bar height. The adapter reads items from its own list reference instead of the base
 * ArrayAdapter storage. notifyDataSetChanged(List) swaps that reference before refreshing, so
 * getItem, getCount and getView follow the new list.
 */
package net.dravafen.papertrell.bookshelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.CustomSelector;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.papertrellbookshelf.R;

public class BookStoreSlideMenuAdapter extends ArrayAdapter<SlideMenuItem> {
	private Context mContext;
	private LayoutInflater inflater;
	private List<SlideMenuItem> arrMenuData;
	private int resourceid;

	/**
	 * These overrides read arrMenuData, so they stay in step with the list given to the
	 * notifyDataSetChanged overload rather than with the list passed to super.
	 */
	@Override
	public SlideMenuItem getItem(int position) {
		return arrMenuData.get(position);
	}

	@Override
	public int getCount() {
		return arrMenuData.size();
	}

	BookStoreSlideMenuAdapter(Context context, int viewResourceId,
							  List<SlideMenuItem> arrMenuData) {
		super(context, viewResourceId, arrMenuData);
		resourceid = viewResourceId;
		mContext = context;
		this.arrMenuData = arrMenuData;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Stores the given list reference itself and then triggers the base refresh so the list view
	 * asks for rows again.
	 */
	public void notifyDataSetChanged(List<SlideMenuItem> arrMenuData){
		this.arrMenuData = arrMenuData;
		this.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlideMenuItem currData = arrMenuData.get(position);

		// The inflated root is cast to PTextView, so the row layout's root view must be a
		// PTextView.
		if (convertView == null)
			convertView = (PTextView) inflater.inflate(resourceid, null);

		PTextView tvCaption = (PTextView) convertView
				.findViewById(R.id.tvCaption);

		// Integer division: a top bar height of 96 gives a 48 by 48 icon, and 97 also gives 48.
		int iconHeight = PapyrusConst.layoutHeights.getTopBarHeight() / 2;

		tvCaption.setTypeFace(5);
		tvCaption.setText(currData.getCaption());


		// Applies state-dependent background and text colors, using the theme colour from
		// BookShelfTheme for the background.
		CustomSelector.setSelector(tvCaption, 0,
				BookShelfTheme.BOOKSHELF_THEME_COLOUR, 0);
		CustomSelector.setTextColor(tvCaption, Color.WHITE, Color.BLACK);

		Drawable iconImage = this.getContext().getResources()
				.getDrawable(currData.getIcon());
		// setCompoundDrawables draws the drawable at its current bounds, so the bounds must be set
		// first or the icon would not be sized to iconHeight.
		iconImage.setBounds(0, 0,	iconHeight,	iconHeight);
		tvCaption.setCompoundDrawables(iconImage,	null, null, null);

		return convertView;
	}
}
