/*
 * Splits a flat list of menu items into pages of noImagesPerPage items and shows each page as a
 * GridView inside a ViewPager. The constructor picks column and page sizes from the page type,
 * computes the page count and builds one MenuGridAdapter per page up front. instantiateItem later
 * inflates a GridView for a page and binds it to that page's adapter. A click on a cell is mapped
 * back to an index in the full list and reported through GridItemClickListener, and
 * onConfigurationChanged passes new dimensions to every page adapter.
 */
package net.dravafen.papertrell.components.homescreen.utils;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.homescreen.MenuList;
import net.dravafen.papertrell.components.homescreen.R;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.Utils;

public class MenuPagerAdapter extends PagerAdapter {

	/**
	 * Upper limit on columns for landscape HS03 pages.
	 */
	private final int MAX_HS03_LANDSCAPE_ICONS = 4;
	public static final int PAGE_TYPE_HS01 = 0;
	public static final int PAGE_TYPE_HS03 = 1;
	/**
	 * Subtracted from the incoming content height, both in the constructor and in
	 * onConfigurationChanged, before the height reaches the grid adapters.
	 */
	private static final int HS01_VERTICAL_EXTRA_SPACE = 24;
	private Context mContext;
	private int currPageType;
	private boolean isLandscape;
	private int screenHeight;
	private int currcaptionVisiblity;

	// Pages whose layout animation has already been set
	private ArrayList<Boolean> arrViewedGridList = new ArrayList<Boolean>();
	// XML items list
	private ArrayList<MenuList> menuItemList = new ArrayList<MenuList>();
	private int contentHeight;

	public MenuPagerAdapter(Context mContext, ArrayList<MenuList> imagesuris,
			GridItemClickListener listener, int screenHeight,
			boolean isLandscape, int pageType, int captionVisiblity,
			int contentHeight) {
		this.mContext = mContext;
		menuItemList = imagesuris;
		gridItemListener = listener;
		this.screenHeight = screenHeight;
		this.isLandscape = isLandscape;
		this.currPageType = pageType;
		this.currcaptionVisiblity = captionVisiblity;
		this.contentHeight = contentHeight - HS01_VERTICAL_EXTRA_SPACE;
		size = menuItemList.size();
		DisplayUtils.setCurrentScreenDimension(mContext);
		// init must run before the page count below, because it sets noImagesPerPage and
		// COLUMN_COUNT from the page type.
		init();

		// The page count is the ceiling of size / noImagesPerPage. For 20 items at 9 per page, 20
		// % 9 = 2, so there are 20 / 9 + 1 = 3 pages; an empty list gives 0 pages and empty
		// arrays.
		int check = size % noImagesPerPage;

		if (check == 0) {
			NUM_OF_VIEWS = (size / noImagesPerPage);
		} else {
			NUM_OF_VIEWS = (size / noImagesPerPage + 1);
		}
		grid = new GridView[NUM_OF_VIEWS];
		mImageGridAdapter = new MenuGridAdapter[NUM_OF_VIEWS];

		createGrids();

	}

	/**
	 * Starting values, kept only when the page type matches neither case in init.
	 */
	private int noImagesPerPage = 12;
	private int NUM_OF_VIEWS;
	private MenuGridAdapter mImageGridAdapter[];
	private int FirstIndex, LastIndex;
	private int size;
	private GridItemClickListener gridItemListener;
	private int COLUMN_COUNT = 3;

	private void init() {
		switch (currPageType) {
		case PAGE_TYPE_HS01:
			COLUMN_COUNT = 3;
			// HS01 fits 6 items on screens at most 300 high, otherwise 9, three rows of three.
			noImagesPerPage = (PapyrusConst.SCREEN_HEIGHT <= 300) ? 6 : 9;
			break;
		case PAGE_TYPE_HS03:
			COLUMN_COUNT = 2;
			noImagesPerPage = (PapyrusConst.IS_PHONE) ? 4 : 4;
			break;

		default:
			break;
		}
	}

	private void createGrids() {

		for (int j = 0; j < NUM_OF_VIEWS; j++) {

			// Page j takes indices from j * n up to but not including (j + 1) * n, cut off at
			// size: with n of 9 and 20 items, page 2 holds indices 18 and 19.
			FirstIndex = j * noImagesPerPage;
			LastIndex = (j + 1) * noImagesPerPage;
			ArrayList<MenuList> temp = new ArrayList<MenuList>();
			for (int i = FirstIndex; i < LastIndex && i < size; i++) {
				temp.add(menuItemList.get(i));
			}
			mImageGridAdapter[j] = new MenuGridAdapter(mContext,
					R.layout.homescreen01_menu_item, temp, screenHeight,
					isLandscape, currPageType, currcaptionVisiblity,
					contentHeight);
		}

	}

	@Override
	public int getCount() {

		return NUM_OF_VIEWS;
	}

	public GridView[] grid;

	@Override
	public Object instantiateItem(final View collection, final int pos) {
		try {

			// Inflate a new layout from our resources

			LayoutInflater inflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			grid[pos] = (GridView) inflator.inflate(R.layout.grid, null);

			grid[pos].setSelector(mContext.getResources().getDrawable(
					R.drawable.full_transparent));
			// Adds one entry, and sets the layout animation, only when pos is past the list's end,
			// so a page inflated again after being destroyed does not animate again.
			if (pos > arrViewedGridList.size() - 1) {
				arrViewedGridList.add(true);

				// On HS01 pages the cells fade and slide in, each child starting half an animation
				// duration after the previous one; HS03 pages use the scalefade resource.
				LayoutAnimationController controller = (currPageType == PAGE_TYPE_HS01) ? new LayoutAnimationController(
						getGridLayoutAnimation(), 0.5f) : new LayoutAnimationController(
						AnimationUtils.loadAnimation(mContext,
								R.anim.scalefade));
				grid[pos].setLayoutAnimation(controller);
			}
			if (currPageType == PAGE_TYPE_HS03) {
				setHS03Columns(grid[pos], mImageGridAdapter[pos].getCount());
			} else {
				grid[pos].setNumColumns(COLUMN_COUNT);
			}

			grid[pos].setAdapter(mImageGridAdapter[pos]);
			grid[pos].setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The global index is the item count of page 0 times the page number, plus the
					// position within the page. With 9 per page, position 2 on page 1 maps to 11.
					// This relies on grid[0] having been inflated.
					onClickChapter((MenuPagerAdapter.this.grid[0].getCount()
							* pos + position));
				}
			});

			((ViewPager) collection).addView(grid[pos], 0);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Utils.Logi("Image Pager Adapter:Out Of Memory Error", e.getMessage());
		}

		// The page's GridView itself serves as the page key, which isViewFromObject compares
		// against.
		return grid[pos];
	}

	private void setHS03Columns(GridView grid, int iconCount) {

		// Portrait always uses 2 columns; landscape uses one column per icon up to 4, so 3 icons
		// give 3 columns and 6 icons give 4.
		int columns = 2;
		if (isLandscape) {
			// Landscape: restrict to a maximum of MAX_HS03_LANDSCAPE_ICONS icons
			columns = (iconCount >= MAX_HS03_LANDSCAPE_ICONS) ? MAX_HS03_LANDSCAPE_ICONS
					: iconCount;
		}
		grid.setNumColumns(columns);
	}

	private AnimationSet getGridLayoutAnimation() {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(GetAnimation.getAlphaAnimation(0, 1, 300));
		Animation anim = GetAnimation.getTranslateAnim(0, 0, -0.5f, 0, 300,
				Animation.RELATIVE_TO_SELF);
		set.addAnimation(anim);

		return set;
	}

	/**
	 * Forwards the item's action, caption, action params, internal link and XML file; _position
	 * must be a valid index into menuItemList.
	 */
	private void onClickChapter(int _position) {
		if (gridItemListener != null) {
			Utils.Logv("MenuPagerAdapter", "gridItemListener ");
			gridItemListener.onGridItemClicked(menuItemList.get(_position).action,
					menuItemList.get(_position).caption,
					menuItemList.get(_position).actionParams,
					menuItemList.get(_position).internalLink,
					menuItemList.get(_position).xmlFile);
		} else {
			Utils.Logv("MenuPagerAdapter", "gridItemListener null");
		}
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		try {
			((ViewPager) arg0).removeView((GridView) arg2);

			System.gc();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == ((GridView) arg1);
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the ViewPager keeps no saved adapter state.
		return null;
	}

	public void onConfigurationChanged(int screenHeight, boolean isLandscape,
			int contentHeight) {
		this.screenHeight = screenHeight;
		this.isLandscape = isLandscape;
		this.contentHeight = contentHeight - HS01_VERTICAL_EXTRA_SPACE;
		for (int i = 0; i < mImageGridAdapter.length; i++) {
			// Column counts are redone only for pages whose GridView has been inflated, but every
			// page adapter still gets the new sizes.
			if (currPageType == PAGE_TYPE_HS03&&grid[i]!=null) {
				setHS03Columns(grid[i], mImageGridAdapter[i].getCount());
			}
			mImageGridAdapter[i].onConfigurationChanged(screenHeight,
					isLandscape, this.contentHeight);
		}
	}

	public void setNumOfImageForPage(int count) {
		// Changes only the field; the pages already split by the constructor are not rebuilt.
		noImagesPerPage = count;
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public void startUpdate(View container) {

	}

	/**
	 * Receives the five string fields of the clicked menu item.
	 */
	public static interface GridItemClickListener {
		public void onGridItemClicked(String action, String title,
				String actionParam, String internalLink, String xmlFile);
	}

}
