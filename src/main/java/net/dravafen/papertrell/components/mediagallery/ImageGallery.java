/*
 * Shows the images of a shared menu item as full swipeable pages, with a "current/total" counter,
 * previous and next arrows, and a popup that opens a thumbnail screen. onCreate reads the start
 * index and the item list in init, sizes the pager from a height ratio, then attaches an adapter
 * that builds each page on demand and loads its file from the open book's folder. The field
 * position is the shared cursor: swipes, arrow clicks and the thumbnail result all move it, and
 * the counter and arrow icons follow it. After an OK thumbnail result, the static index field is
 * read as the page to jump to.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.Collections;

import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.baselibrary.LayoutHeightRatio;
import net.dravafen.papertrell.baselibrary.MenuItem;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.PopUpButton;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.OnTouchAnimator;
import net.dravafen.papertrell.utils.Utils;

public class ImageGallery extends Activity {
	private final int GO_RIGHT = 0;
	private final int GO_LEFT = 1;
	private static final int BTN_ACTION = 2;
	private static final int ACTION_SHOW_THUMBNAILS = 3;
	private static final String STATE_POSITION = "STATE_POSITION";

	/**
	 * Zero-based index of the shown page; it starts at 0 unless the launching intent carries an
	 * itemIndex other than -1.
	 */
	int position = 0;
	private int THUMB_NAIL_ACTIVITY = 1;
	private ImageButton btnNext;
	private ImageButton btnPrev;
	private ImageView ivHeaderBG;
	private String headerBG = "";
	private String bgImage = "";
	private int itemIndex = -1;
	private ProgressDialog pdLoader;
	/**
	 * Read when the thumbnail screen returns RESULT_OK; a negative value leaves the pager where it
	 * is.
	 */
	public static int index = 0;
	ViewPager pager;

	private PTextView txtImageIndex;
	public ImagePagerAdapter imagePagerAdapter;
	private LinearLayout llFooterContent;
	private Context mContext;
	private LayoutHeightRatio heightRatio;
	RelativeLayout.LayoutParams contentParam;
	private PopUpButton btnShowThumbnails;
	/**
	 * Item count of the shared list, set once in init; it stays 0 when that list or its contents
	 * are null, which skips creating the adapter.
	 */
	private int TOTAL_IMAGES_SIZE;
	private LinearLayout llShowThumbnails;
	private MenuItem mgItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance is closed instead of being rebuilt
		if (savedInstanceState != null) {
			finish();
		} else {
			setContentView(R.layout.ac_image_pager);
			DisplayUtils.setScreenConfiguration(this);
			Utils.setHardWareFlags(this.getWindow());	
			mContext = this;
			init();
			setLayoutParams();
			initListener();
			// The counter is one-based, so an itemIndex of 2 with 12 images shows "3/12".
			if(TOTAL_IMAGES_SIZE >0){		
				imagePagerAdapter = new ImagePagerAdapter();
				pager.setAdapter(imagePagerAdapter);
				setImageIndexText(position+1);
			}
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int pos) {
								position = pos; 
								Utils.Logd("pos on click "+position, "loggal");
								setImageIndexText(pos+1);
								btnPrev.setImageDrawable(getResources().getDrawable(R.drawable.prev_btn_inactive));
								btnNext.setImageDrawable(getResources().getDrawable(R.drawable.next_btn));
								if(pos > 0){
									btnPrev.setImageDrawable(getResources().getDrawable(R.drawable.prev_btn));
								}
								if(pos == TOTAL_IMAGES_SIZE-1){
									btnNext.setImageDrawable(getResources().getDrawable(R.drawable.next_btn_inactive));
								}
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
				@Override
				public void onPageScrolled(int pos, float arg1, int arg2) {
					Utils.Logd("pos on click "+position, "loggal");
				}
				
			});

			// Runs after the adapter is attached, so the pager can move to the page chosen from
			// the intent.
			pager.setCurrentItem(position);

			String[] arrmenulist = { "Show Thumbnails"};
			// The popup has a single entry; index 0 opens the thumbnail screen under request code
			// THUMB_NAIL_ACTIVITY, and onActivityResult handles what it returns.
			btnShowThumbnails.addMenuItems(new PopUpButton.MenuClickListener() {
				@Override
				public void onMenuClick(int index) {
					if (index == 0) {
						Intent i = new Intent(getApplicationContext(), GalleryThumbnails.class);
						startActivityForResult(i, THUMB_NAIL_ACTIVITY);
					}
				}
			}, arrmenulist);
		}
	}

	private void initListener() {
		llShowThumbnails.setId(BTN_ACTION);
		llShowThumbnails.setOnClickListener(onBtnClicked);
	}

	/**
	 * Formats a one-based page number against the total, e.g. 3 of 12 gives "3/12".
	 */
	private void setImageIndexText(int currIndex) {
		txtImageIndex.setText(currIndex + "/" + TOTAL_IMAGES_SIZE);
	}

	private void setLayoutParams() {
	

		// The cast needs the pager to sit in a RelativeLayout, otherwise a ClassCastException is
		// thrown; the params are kept in contentParam for later resizing.
		contentParam = (RelativeLayout.LayoutParams) pager.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llFooterContent
				.getLayoutParams();

		contentParam.height = heightRatio.getContentHeight();
		contentParam.height = PapyrusConst.SCREEN_HEIGHT;
		setGalleryLayoutParams();
	}
	/**
	 * Needs contentParam set by setLayoutParams first. It rebuilds heightRatio from the current
	 * display height and applies the resulting content height to the pager, so a rotation, when
	 * allowed, resizes the pager.
	 */
	private void setGalleryLayoutParams() {
		DisplayUtils.setCurrentScreenDimension(this.mContext);
		heightRatio = new LayoutHeightRatio(40, 380, 50, DisplayUtils.CURRENT_DISPLAY_HEIGHT,
				490);
		contentParam.height = heightRatio.getContentHeight();
		pager.setLayoutParams(contentParam);
	}

	/**
	 * Must run after setContentView, since it looks views up by id.
	 */
	private void init() {
		pdLoader = new ProgressDialog(this);
		pdLoader.setTitle("");
		if (mContext != null) {
			pdLoader.setMessage(mContext.getResources().getString(R.string.loader_images_loading));
		}
		pdLoader.setIndeterminate(true);
		pdLoader.setCancelable(false);
		headerBG = getIntent().getStringExtra("headerBG");
		bgImage = getIntent().getStringExtra("bgImage");
		itemIndex = getIntent().getIntExtra("itemIndex", -1);
		if (itemIndex != -1) {
			this.position = itemIndex;
		}
		// Missing extras become empty strings, so these fields are never null.
		if (headerBG == null) {
			headerBG = "";
		}
		if (bgImage == null) {
			bgImage = "";
		}

		mgItem = MG01.currentList;
		if (mgItem != null && mgItem.contentlist !=null) {
			// Sorts the shared list in place by the natural order of its elements; page indices,
			// the counter and the zoom lookup all follow this order.
			Collections.sort(mgItem.contentlist);
			TOTAL_IMAGES_SIZE = mgItem.contentlist.size();
		}
		
		heightRatio = new LayoutHeightRatio(40, 380, 50, PapyrusConst.SCREEN_HEIGHT,
				490);
		pager = (ViewPager) findViewById(R.id.pager);
		ivHeaderBG = (ImageView)findViewById(R.id.ivHeaderBG);
		llFooterContent = (LinearLayout)findViewById(R.id.llFooterContent);
		btnNext = (ImageButton)findViewById(R.id.imgbtn_next);
		btnPrev = (ImageButton)findViewById(R.id.imgbtn_prev);
		// Sets the starting arrow icons the same way onPageSelected does for later pages.
		if(position > 0){
			btnPrev.setImageDrawable(getResources().getDrawable(R.drawable.prev_btn));
		}
		if(position == TOTAL_IMAGES_SIZE-1){
			btnNext.setImageDrawable(getResources().getDrawable(R.drawable.next_btn_inactive));
		}
		txtImageIndex = (PTextView) findViewById(R.id.tvImageIndex);
		btnShowThumbnails = (PopUpButton) findViewById(R.id.btnShowThumbnails);
		llShowThumbnails = (LinearLayout)findViewById(R.id.llShowThumbnails);
		// A single image is both the first and the last page, so next is greyed.
		if(TOTAL_IMAGES_SIZE == 1){
			btnNext.setImageDrawable(getResources().getDrawable(R.drawable.next_btn_inactive));
		}
		// Arrow handlers are attached only for two or more images; with zero or one the arrows do
		// nothing. The ids GO_RIGHT and GO_LEFT route clicks in onBtnClicked.
		if(TOTAL_IMAGES_SIZE > 1){
			btnNext.setId(GO_RIGHT);
			btnPrev.setId(GO_LEFT);		
			btnNext.setOnClickListener(onBtnClicked);
			btnPrev.setOnClickListener(onBtnClicked);
			btnNext.setOnTouchListener(new OnTouchAnimator());
			btnPrev.setOnTouchListener(new OnTouchAnimator());
		}
	}

	/**
	 * Builds each page from mgItem.contentlist as the pager asks for it, and saves no state of its
	 * own.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		GlideLib glideLib;
		public ImagePagerAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mgItem.contentlist.size();
		}
		@Override
		public void startUpdate(View container) {

		}
		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.imagegalleryitem,
					view, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.ivImage);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			PTextView tvcaption = (PTextView) imageLayout
					.findViewById(R.id.tvcaption);
			ContentData contentData = mgItem.contentlist.get(position);
			// INVISIBLE rather than GONE keeps the caption's space, so pages with and without
			// captions lay out the same.
			if (contentData.caption != null && !contentData.caption.equals("")) {
				tvcaption.setVisibility(View.VISIBLE);
				tvcaption.setText(contentData.caption);
			} else {
				tvcaption.setVisibility(View.INVISIBLE);
			}
			imageView.setImageBitmap(null);
			imageView.setBackground(null);
			// The path is base folder, book id, checksum, then the item's url; a url of
			// "img/a.jpg" resolves to base/id/checksum/img/a.jpg.
			File file = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY+File.separator,PapyrusConst.CURRENT_BOOK_ID + File.separator
                    + PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM + File.separator +contentData.url);
			GlideLib glideLib = new GlideLib(mContext, file, 0, null);
			// The spinner shows while the load runs and hides on both success and failure.
			glideLib.loadImageInto(imageView,new GlideListener() {
				@Override
				public void onLoadingStarted() {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(GlideException e, Object imageUri,
						Target target, boolean isFirstResource, ImageView view) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(Bitmap loadedImage, int width, int height) {
					spinner.setVisibility(View.GONE);
				}

			});
		
			// Uses the page's own position parameter, not the activity field, and passes only the
			// item's relative url to ZoomActivity.
			imageLayout.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					Utils.Logd("pos on click "+position, "loggal");
					Intent intent = new Intent(mContext,ZoomActivity.class);
					intent.putExtra("url", mgItem.contentlist.get(position).url);
					startActivity(intent);
					
				}});
				
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own view, which instantiateItem returns.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		public void destroy() {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// onCreate finishes any instance that has a saved bundle, so this value is not read back
		// there.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with a non-negative index moves the pager; the animated change then
		// fires onPageSelected, which updates the counter and arrows.
		if (requestCode == THUMB_NAIL_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				if (index >= 0) {
					position = index;
					pager.setCurrentItem(position, true);
				}
			}
		}
	}

	/**
	 * "right" moves forward and any other string moves back, clamped to 0 through
	 * TOTAL_IMAGES_SIZE-1; with 5 images at position 4, "right" gives 5, which clamps back to 4.
	 */
	private void goToItem(String _direction) {
		if (_direction.equals("right")) {
			position++;
			if (position >= TOTAL_IMAGES_SIZE) {
				position = TOTAL_IMAGES_SIZE - 1;
			}
			if(position == TOTAL_IMAGES_SIZE-1){
				btnNext.setImageDrawable(getResources().getDrawable(R.drawable.next_btn_inactive));
			}
			btnPrev.setImageDrawable(getResources().getDrawable(R.drawable.prev_btn));
			// Changing the page also fires onPageSelected, which sets the arrow icons again from
			// the new position.
			pager.setCurrentItem(position, true);
		} else {
			position--;
			if (position < 0) {
				position = 0;
			}
			if(position == 0){
				btnPrev.setImageDrawable(getResources().getDrawable(R.drawable.prev_btn_inactive));
			}
			btnNext.setImageDrawable(getResources().getDrawable(R.drawable.next_btn));
			pager.setCurrentItem(position, true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Closes the popup menu before any resizing happens.
		btnShowThumbnails.hidePopupMenu();
		// Without rotation allowed, the pager keeps the height computed in onCreate.
		if(PapyrusConst.ALLOW_SCREEN_ROTATION) {
            setGalleryLayoutParams();
        }
	}

	private View.OnClickListener onBtnClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ids other than the two arrow ids fall through to the empty default and do nothing.
			switch (v.getId()) {
			case GO_RIGHT:
				goToItem("right");
				break;
			case GO_LEFT:
				goToItem("prev");
				break;
			default:
			}
		}
	};
	@Override
	public void onBackPressed() {
		// An exception from the back press is printed and not rethrown.
		try{
			super.onBackPressed();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
