/*
 * Shows a grid of book titles for one title type (ebook, audio or app), loaded either from the
 * online store 20 at a time or, offline, from an in-memory map or the local book database.
 * onCreate wires the views and then starts GetCategoriesAsyncTask and GetBookListAsync together.
 * Their onPostExecute methods call setFilterTags, which fills the category or tag drop-down, and
 * showBooks, which builds or refreshes the LibraryAdapter from arrAllTitles. Tab, category and
 * search changes reset the paging fields and start DownloadDataAsyncTask; its background
 * getallTitles replaces arrAllTitles on page 1 and appends on later pages. Background threads
 * write the list and map fields that UI-thread callbacks later read. The static maps and the
 * static categoryList breadcrumb are shared by every instance and outlive any single activity.
 */
package net.dravafen.papertrell.bookshelf;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.PapyrusConst.FetchType;
import net.dravafen.papertrell.baselibrary.PapyrusConst.TitleType;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.bookshelfparser.CategoryData;
import net.dravafen.papertrell.bookshelfparser.StoreXMLParser;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.interfaces.FetchNextCategory;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.Utils;

public class AllTitlesActivity extends PapyrusBaseLibraryActivity{

	/**
	 * Intent and bundle keys read in init: TAG_KEY gives the starting filter tag and ACTIVITY_TYPE
	 * chooses the mode.
	 */
	public static final String TAG_KEY = "tagKey";
	public static final String GROUP_INDEX_KEY = "groupIndexKey";
	public static final String ACTIVITY_TYPE = "activityType";
	/**
	 * The two mode values that activityType is compared against throughout; when no type is
	 * supplied, init falls back to the library value.
	 */
	public static final int ACTIVITY_TYPE_ALL_TITLES = 0xff0000; // Activity
																	// type for
																	// AllTitles
	public static final int ACTIVITY_TYPE_LIBRARY = 0xff0001; // Activity type for
															    // Library
	public static int activityType ;

	private Context mContext;
	private EditText searchEditText = null;
	private ImageButton searchBtnCancel = null;
	private ImageButton btsearch;
	/**
	 * Current search text; getallTitles sends it URL-encoded to the server, and showBooks also
	 * filters the loaded list locally with searchBooks whenever it is non-empty.
	 */
	private String searchString = "";


	private RelativeLayout rlContainer;
	private CustomSlidingPanel mSlidingLayout;
	private SlideMenuButton btnOpenSlideMenu;
	private BookStoreSlideMenu slideMenu;

	/**
	 * Values stored as view tags in initListener; the shared onClick listener reads a view's tag
	 * back to choose its switch case.
	 */
	private static final int BTN_TYPE_LIGHT_BOX = 0;
	private static final int BTN_TYPE_SUB_HEADER = 1;
	private static final int BTN_TYPE_BROWSE_TITLES = 3;
	private static final int BTN_TYPE_PREVIOUS_CATEGORY = 4;
	private static final int BTN_CHANGE_TITLE = 5;
	private static final int BTN_TYPE_EBOOK_TITLE = 5;
	private static final int BTN_TYPE_AUDIO_TITLE = 6;
	private static final int BTN_TYPE_APP_TITLE = 7;
	/**
	 * True while the category/tag drop-down (flgvlayout) is open; openTagsGrid sets it and
	 * closeTagsGrid clears it, and onBackPressed, showSearchBar and selectTitleType all decide
	 * their next step from it.
	 */
	private boolean isTitleBarShowing = false;

	private LinearLayout llSperator;
	private RelativeLayout llChangeTag;
	private boolean isSearchBarVisible = false;
	/**
	 * Caption of the chosen category or tag; setFilterTags shows it in the header and falls back
	 * to the all-titles caption when it is null or empty.
	 */
	private String selectedFilterTag = null;
	private String startFilterTag = "";
	/**
	 * The fields from here to the search-related maps are not read by any method in this class.
	 */
	private boolean gettingBooksFromResponse = false;
	private HashMap<String, String> mapComponentProperties = null;
	
	private LinearLayout llFooter;
	private ProgressBar _loader;
	private ListView gvTags;
	private TranslateAnimation taShowSearchBar = null;
	private TranslateAnimation taHideSearchBar = null;
	private TranslateAnimation taShowAlltitlesBar = null;
	private TranslateAnimation taHideAlltitlesBar = null;
	private TranslateAnimation taPushListview = null;
	private TranslateAnimation taPullListview = null;

	private static int padding = 0;
	
	/**
	 * Static so they survive across instances: allTitlesSet holds the last parsed page,
	 * arrCategoryList the top-level categories, arrChildCategoryList the children of the last
	 * category drilled into.
	 */
	public static LinkedHashMap<String, TitleObject> allTitlesSet = new LinkedHashMap<String, TitleObject>();
	public static LinkedHashMap<String, CategoryData> arrCategoryList = new LinkedHashMap<String,CategoryData>();
	public static LinkedHashMap<String, CategoryData> arrChildCategoryList = new LinkedHashMap<String,CategoryData>();
	/**
	 * Categories currently listed in the drop-down; onTagsItemClick indexes it by the ListView
	 * position, so it must stay in step with the adapter that setFilterTags installs.
	 */
	public ArrayList<CategoryData> parentCategoryList = new ArrayList<CategoryData>();
	/**
	 * Every title loaded so far for the current filter; page 1 replaces it and later pages are
	 * appended to it in getallTitles.
	 */
	public ArrayList<TitleObject> arrAllTitles = new ArrayList<TitleObject>();
	public ArrayList<TitleObject> newArrTitles = new ArrayList<TitleObject>();
	public ArrayList<TitleObject> mergedAllTitleList = new ArrayList<TitleObject>();

	/**
	 * Lookup by book id passed to getTitleObjects; an id missing from it falls back to that
	 * method's zip/download status rule.
	 */
	private HashMap<String, String> arrTitlesisSampleKey = new HashMap<String, String>();
	private HashMap<String, String> arrTitlesKey = new HashMap<String, String>();
	private Map<String,String> updatedChecksum = new HashMap<String, String>();
	private HashMap<String, Boolean> arrHashResponseBooks = new HashMap<String, Boolean>();


	private CategoriesAdapter tagsAdapter = null;
	private LibraryTagsAdapter tagsListAdapter = null;

	private boolean isTitleAvailable = false;
	/**
	 * Set false while the search text is non-empty and back to true when it is cleared or a
	 * download finishes.
	 */
	private boolean doGetTitles = true;
	/**
	 * When true, DownloadDataAsyncTask shows the footer loader before starting and shows a "no
	 * more titles" toast when a page comes back empty.
	 */
	private boolean doScroll = false;
	/**
	 * When true, setFilterTags lists arrChildCategoryList instead of the top-level categories; a
	 * drill-down and setBackClickEvent set it, and selectTitleType clears it.
	 */
	private boolean haschildren = false;
	/**
	 * Tag names shown in the drop-down when categories are disabled, copied from
	 * BookStoreActivity.arrFilterTags.
	 */
	public ArrayList<String> arrTagItems = new ArrayList<String>();
	/**
	 * Category id sent to the server; choosing the same id again in onTagsItemClick returns
	 * without reloading.
	 */
	private String selectedCategory = "";
	/**
	 * Id of the category whose children are currently listed; setBackClickEvent compares it with
	 * the top of categoryList to decide how far to pop.
	 */
	private String selectedCategoryInFilter = "";
	/**
	 * URI-encoded tag sent to the server; an empty string asks for all titles.
	 */
	private String selectedTag ="";
	private static final String ALL_TAGS_NAME = PapyrusConst.ALL_CATEGORY_TITLE;
	/**
	 * Static breadcrumb stack of {id, caption, child flag} arrays; addTagsToList pushes,
	 * setBackClickEvent pops, and selectTitleType clears it, so it otherwise survives from one
	 * instance to the next.
	 */
	private static List<String []> categoryList = new ArrayList<String []>(); 
	/**
	 * Size of the most recent page; onLoadMore asks for another page only when it is at least 20,
	 * so a short page ends the paging.
	 */
	private int arrAllTitlesCount = 0;
	FetchNextCategory fetchNextCategory = null;
	/**
	 * NEXT when moving into a category and PREVIOUS when going back; only chooses the slide
	 * direction of the drop-down animations.
	 */
	PapyrusConst.FetchType fetchType = PapyrusConst.FetchType.NEXT;

	PapyrusConst.TitleType titleType = PapyrusConst.TitleType.EBOOK;

	private ProgressBar pddialog;
	Animation animSlideLeft, animSlideRight;

	/**
	 * True until showBooks builds a new LibraryAdapter; tab and filter handlers set it back to
	 * true so the next showBooks builds a fresh adapter instead of updating the old one.
	 */
	boolean first = true;
	/**
	 * Together with arrAllTitlesCount, gates onLoadMore; every tab or filter change resets it to
	 * true.
	 */
	boolean loadMoreData = true;

	/**
	 * Page requested by the next load-more; reset to 1 on every tab or filter change and raised by
	 * one in onLoadMore.
	 */
	private int pageNo = 1;

	RecyclerView rvLibraryView;
	private LibraryAdapter myLibraryAdapter;

	private LinearLayout rlemptyviewlayout,rlnobooklayout;

	private PTextView tvnobooks;

	private LinearLayout llsearchlayout;

	private ImageButton btnArrow;

	private LinearLayout searchseperator;

	private ImageView imgArrows;

	private RelativeLayout.LayoutParams rlMainContentParam;

	private LinearLayout llTagCaption,llSelectedCat,llBackParent,lseperator;

	private PTextView tvTagCaption;

	private ProgressDialog pdLoader;

	private LinearLayout llAudioTab,llAppTab,llEbookTab;

	private FrameLayout flgvlayout,flLightBox,fltopbar;

	private ImageView imgshadowbottom,imgshadowtop;

	private AnimationSet openAnimset;

	private AnimationSet closeAnimset;

	private ImageView ivHeaderBG,ivBackground;

	private AlphaAnimation fadeIn;

	private AlphaAnimation fadeOut;

	private LinearLayout rlsubheaderlayout;

	private PTextView tvSelectedTagCaption;

	private LayoutInflater inflator;

	/**
	 * Measured height of the drop-down list, recorded by the layout listener that setFilterTags
	 * registers.
	 */
	private int gvTagHeight;

	private PTextView btnemptyview,tvEmpty;

	private PTextView tvemptyview,tvHeader;

	private PTextView ptEbookTab, ptAudioTab, ptAppTab;

	ImageButton igEbookTab, igAudioTab, igAppTab;

	private PTextView tvNoCat;
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// A restored instance (one that has a saved state) finishes at once instead of rebuilding,
		// so all the work below runs only on a fresh launch.
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null)
		{

			this.finish();
		}
		else
		{
			// Below API 21 the custom entry transition is applied here.
			if (android.os.Build.VERSION.SDK_INT<21) {
	
				overridePendingTransition(R.animator.next_activity_in_1, 
						R.animator.current_activity_out_1);
			}
			mContext=this;
			Utils.setHardWareFlags(getWindow());
			DisplayUtils.setScreenConfiguration(this);
	
			// With a visible status bar, fullscreen is cleared and the bar is tinted with the
			// theme colour on Lollipop and later, then made translucent.
			if(PapyrusConst.IS_STATUSBAR_VISIBLE){
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
			        getWindow().setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
				
				}
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		// The layout must be set before init, because init and every later step look up views;
		// setColumnNum also needs rvLibraryView from init.
		setContentView(R.layout.all_titles);
		init();
		initAnimations();
		setColumnNum();
		initListener();
		configUI();
		// The later assignment wins: with both audio and ebook enabled the type ends as EBOOK, and
		// with neither enabled it keeps its initial EBOOK value.
		if(BookShelfTheme.ENABLE_AUDIO_TITLE){
			titleType = TitleType.AUDIO;
		}
		
		if(BookShelfTheme.ENABLE_EBOOK){
			titleType = TitleType.EBOOK;
		}

		// Categories and the first page of titles are fetched at the same time; where the executor
		// is available both run on the thread pool, otherwise each goes through plain execute.
		if(Utils.checkNetworkAndShowToast(mContext, true)){
			tvEmpty.setVisibility(View.GONE);
			pddialog.setVisibility(View.VISIBLE);
			if(Utils.doExecuteOnExecutor())
			{
				new GetCategoriesAsyncTask(false).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, "");
				new GetBookListAsync().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{	
				new GetCategoriesAsyncTask(false).execute("");
				new GetBookListAsync().execute();
			}
		}
		else
		{
			// Without a network connection nothing is fetched and the spinner is hidden, leaving
			// the grid empty.
			pddialog.setVisibility(View.GONE);
		}
	}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's resources and restores the global load-more flag that the tab and
		// filter handlers also set to true.
		if(myLibraryAdapter!=null){
		myLibraryAdapter.onDestroy();
		}
		PapyrusConst.IS_LOAD_MORE = true;
	}

	private void init() {
		// Resolves the mode and the starting tag. A nested "BundleExtra" bundle takes precedence;
		// when it is absent, the plain int extra is used and the starting tag stays empty.
		activityType = getIntent().getIntExtra(ACTIVITY_TYPE, ACTIVITY_TYPE_LIBRARY);

		Bundle bundleExtras = getIntent().getExtras().getBundle("BundleExtra");
		
		if(bundleExtras!=null){
			
			String strActivityType = bundleExtras.getString(ACTIVITY_TYPE);
			if(strActivityType != null && !strActivityType.equalsIgnoreCase("") ){
			
				// "alltitles" also takes the starting tag from the bundle, and "library" only sets
				// the mode; any other non-empty string keeps the value read from the int extra.
				if(strActivityType.equals("alltitles")){
					activityType = ACTIVITY_TYPE_ALL_TITLES;

					startFilterTag = bundleExtras.getString(TAG_KEY);
				}else{
					if(strActivityType.equals("library")){

						activityType = ACTIVITY_TYPE_LIBRARY;
					}
				}
			}else{
				// An empty or missing type string in the bundle falls back to the plain intent
				// extras for both the mode and the tag.
				activityType = getIntent().getIntExtra(ACTIVITY_TYPE, ACTIVITY_TYPE_LIBRARY);
				startFilterTag = getIntent().getStringExtra(TAG_KEY);
			}
		}
		else{
			activityType = getIntent().getIntExtra(ACTIVITY_TYPE, ACTIVITY_TYPE_LIBRARY);
		}
		
		// getString and getStringExtra can return null, so both selection fields may start as
		// null; setFilterTags treats a null caption the same as an empty one.
		selectedFilterTag = startFilterTag ;
		selectedTag = startFilterTag ;		


		if(PapyrusConst.IS_STATUSBAR_VISIBLE)
			findViewById(R.id.llMainParent).setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);

		tvEmpty = (PTextView) findViewById(R.id.tvEmpty);
		searchEditText = (EditText) findViewById(R.id.searchInput);
		searchBtnCancel = (ImageButton) findViewById(R.id.searchBtnCancel);
		igAppTab = (ImageButton) findViewById(R.id.igAppTab);
		igAudioTab = (ImageButton) findViewById(R.id.igAudioTab);
		igEbookTab = (ImageButton) findViewById(R.id.igEbookTab);
		btnArrow = (ImageButton)findViewById(R.id.btnArrow);
		btsearch = (ImageButton) findViewById(R.id.btsearch);
		llFooter = (LinearLayout) findViewById(R.id.llFooter);
		_loader = (ProgressBar) findViewById(R.id.loader_view);
		gvTags = (ListView) findViewById(R.id.gvTags);

		rvLibraryView = (RecyclerView) findViewById(R.id.rvLibraryView);
		
		imgArrows = (ImageView) findViewById(R.id.img_arrows);
		imgArrows.setColorFilter(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		
		rlsubheaderlayout = (LinearLayout) findViewById(R.id.rlsubheaderlayout);
		searchseperator = (LinearLayout) findViewById(R.id.searchseperator);
		tvemptyview = (PTextView) findViewById(R.id.tvemptyview);
		tvemptyview.setTypeFace(5);
		tvnobooks = (PTextView) findViewById(R.id.tvnobooks);
		tvnobooks.setTypeFace(5);
		tvSelectedTagCaption = (PTextView) findViewById(R.id.tvSelectedTagCaption);
		btnemptyview = (PTextView) findViewById(R.id.btnemptyview);
		btnemptyview.setTypeFace(6);

		flgvlayout = (FrameLayout) findViewById(R.id.flgvlayout);
		tvNoCat = (PTextView) findViewById(R.id.tvNoCat);
		tvNoCat.setVisibility(View.GONE);
		
		rlContainer = (RelativeLayout) findViewById(R.id.rlcontainerview);
		
		rlemptyviewlayout = (LinearLayout) findViewById(R.id.rlemptyviewlayout);
		rlnobooklayout = (LinearLayout) findViewById(R.id.rlnobooklayout);
		llsearchlayout = (LinearLayout)findViewById(R.id.llsearchlayout);
		flLightBox = (FrameLayout)findViewById(R.id.flLightBox);
		fltopbar = (FrameLayout)findViewById(R.id.flTopBar);
		ivHeaderBG = (ImageView)findViewById(R.id.img_header_bg);
		ivBackground = (ImageView)findViewById(R.id.ivBackground);
		
		btnOpenSlideMenu = (SlideMenuButton) findViewById(R.id.btnopenslidemenu);
		slideMenu = (BookStoreSlideMenu) findViewById(R.id.slideMenu);
		mSlidingLayout = (CustomSlidingPanel) findViewById(R.id.sliding_pane_layout);
		mSlidingLayout.setSliderFadeColor(Color.TRANSPARENT);
		
		pddialog = (ProgressBar) findViewById(R.id.pddialog);
		tvHeader = (PTextView) findViewById(R.id.tvLibrary);
		
		ptEbookTab = 	(PTextView) findViewById(R.id.ptEbookTab);		
		ptAudioTab =	(PTextView) findViewById(R.id.ptAudioTab);
		ptAppTab = (PTextView) findViewById(R.id.ptAppTab);		
		
		llSperator = (LinearLayout) findViewById(R.id.seperator);
		
		llSelectedCat = (LinearLayout) findViewById(R.id.llSelectedCat);
		lseperator = (LinearLayout) findViewById(R.id.lseperator);
		llBackParent = (LinearLayout) findViewById(R.id.llBackParent);

		llAppTab = (LinearLayout) findViewById(R.id.llAppTab);	
		llAudioTab = (LinearLayout) findViewById(R.id.llAudioTab);
		llEbookTab = (LinearLayout) findViewById(R.id.llEbookTab);

		llTagCaption = (LinearLayout) findViewById(R.id.llTagCaption);

		lseperator.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		llSelectedCat.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		flgvlayout.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		
		// Must follow the tab lookups above, because it tints and hides those views.
		setTitleTypeFilter();

		if(BookShelfTheme.ENABLE_SEARCH)
			btsearch.setVisibility(View.VISIBLE);
		else
			btsearch.setVisibility(View.GONE);
		
		// Picks the selected or normal icon variants from the brightness of the header text
		// colour; the chosen ids are written back into the shared theme fields used just below.
		if(ColorUtils.getBrightness(BookShelfTheme.HEADER_TEXT_COLOR) > 130 ) {
			BookShelfTheme.NAV_MENU_BTN = R.drawable.navbutton_menu_selected;
			BookShelfTheme.SEARCH_BTN = R.drawable.search_btn_selected;
		} else {
			BookShelfTheme.SEARCH_BTN = R.drawable.search_btn_normal;
			BookShelfTheme.NAV_MENU_BTN = R.drawable.navbutton_menu;
		}
			
		
		btsearch.setImageDrawable(getResources().getDrawable(BookShelfTheme.SEARCH_BTN));
		btnOpenSlideMenu.setImageDrawable(getResources().getDrawable(BookShelfTheme.NAV_MENU_BTN));

		slideMenu.initBookStoreSlideMenu(mContext,null,null);
		// The slide menu's callbacks supply a random book image whenever the panel closes or asks
		// for an image.
		btnOpenSlideMenu.initMenu(mSlidingLayout, slideMenu,rlContainer,MBlurbUtils.mbIsUserLoggedIn(mContext), new net.dravafen.papertrell.bookshelf.BookStoreSlideMenu.SlideViewListener() {

			@Override
			public void onPanelOpened(){

			}

			@Override
			public String[] onPanelClosed() {
				return CustomBookShelfUtils.getRandomBookImage();
			}

			@Override
			public String[] getImage(){
				return CustomBookShelfUtils.getRandomBookImage();
			}
		});
		
		tvTagCaption = (PTextView) findViewById(R.id.tvTagCaption);
		llChangeTag = (RelativeLayout) findViewById(R.id.rlsubheader);
		rvLibraryView.setBackgroundColor(Color.TRANSPARENT);

	
		// Library mode hides the category sub-header entirely; all-titles mode shows the tag
		// caption only when the store activity has filter tags.
		if(activityType == ACTIVITY_TYPE_LIBRARY){
			rlsubheaderlayout.setVisibility(View.GONE);
			tvHeader.setText(getResources().getText(R.string.bs_library_header_text));
			tvHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);
			btnOpenSlideMenu.setVisibility(View.VISIBLE);
			btnOpenSlideMenu.setClickable(true);
		}
		if(activityType == ACTIVITY_TYPE_ALL_TITLES){
			
			if(BookStoreActivity.arrFilterTags!=null && BookStoreActivity.arrFilterTags.size()>0){
				llTagCaption.setVisibility(View.VISIBLE);
			}
			else
			{
				llTagCaption.setVisibility(View.GONE);
			}
			btnOpenSlideMenu.setVisibility(View.VISIBLE);
			btnOpenSlideMenu.setClickable(true);
		}
	}
	
	private void initAnimations() {
		// Slide animations that setTagsAnimation and setTagSelectedAnimation reuse for moving into
		// and out of categories.
		animSlideLeft = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
		animSlideRight = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
		gvTags.setAnimation(animSlideLeft);

	}
	
	/**
	 * Greys all three tabs, then tints only the one matching titleType, so calling it again after
	 * a type change moves the highlight.
	 */
	private void setTitleTypeFilter() {
		
		igEbookTab.setColorFilter(null);
		igAudioTab.setColorFilter(null);
		igAppTab.setColorFilter(null);
		
		ptEbookTab.setTextColor(Color.parseColor("#8f8f8f"));
		ptAudioTab.setTextColor(Color.parseColor("#8f8f8f"));
		ptAppTab.setTextColor(Color.parseColor("#8f8f8f"));
		
	   if(titleType == TitleType.EBOOK) {
		    igEbookTab.setColorFilter(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		   
		   
		    ptEbookTab.setTextColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		} else if(titleType == TitleType.AUDIO){
			igAudioTab.setColorFilter(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
			ptAudioTab.setTextColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		}else if(titleType == TitleType.APP){
			igAppTab.setColorFilter(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
			ptAppTab.setTextColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		}
		
		// Tabs for disabled title types are hidden; the ebook tab is hidden only through setTabs.
		if(!BookShelfTheme.ENABLE_AUDIO_TITLE)
		{
			llAudioTab.setVisibility(View.GONE);
		}
		
		if(!BookShelfTheme.ENABLE_INTERACTIVE_TITLE){
			llAppTab.setVisibility(View.GONE);
		}

		// True when exactly one of the three title types is enabled; with a single type, the tab
		// row serves no purpose and setTabs hides it.
		if((BookShelfTheme.ENABLE_EBOOK && !BookShelfTheme.ENABLE_INTERACTIVE_TITLE && !BookShelfTheme.ENABLE_AUDIO_TITLE) || 
			(!BookShelfTheme.ENABLE_EBOOK && BookShelfTheme.ENABLE_INTERACTIVE_TITLE && !BookShelfTheme.ENABLE_AUDIO_TITLE)||
					(!BookShelfTheme.ENABLE_EBOOK && !BookShelfTheme.ENABLE_INTERACTIVE_TITLE && BookShelfTheme.ENABLE_AUDIO_TITLE)){
			
			setTabs();
		}
	}
	
	/**
	 * Hides the tab rows and gives the tag caption full width with centred gravity.
	 */
	private void setTabs() {
		 llAudioTab.setVisibility(View.GONE);
		 llAudioTab.setVisibility(View.GONE);
		 llEbookTab.setVisibility(View.GONE);
		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		         LinearLayout.LayoutParams.MATCH_PARENT,
		         LinearLayout.LayoutParams.WRAP_CONTENT);
		     params.gravity = Gravity.CENTER;
		     llTagCaption.setLayoutParams(params);
	}
	/**
	 * Fits as many whole icon columns as the screen allows and spreads the leftover width as
	 * padding. Example: width 1080 and icon width 300 give 3.6, so 3 columns; the leftover 1080 -
	 * 900 = 180 is divided by 4 gaps to give a left padding of 45. GridLayoutManager rejects a
	 * span count below 1, so the screen must be at least one icon wide.
	 */
	private void setColumnNum() {
		DisplayUtils.setCurrentScreenDimension(getApplicationContext());
        float floatColumnNum = (float)
                (DisplayUtils.CURRENT_DISPLAY_WIDTH) / (BookView.getIconWidth());
        int columnNum = (int) Math.floor(floatColumnNum);
        float restColumnDifferent = floatColumnNum - columnNum;
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, columnNum);
        rvLibraryView.setLayoutManager(mLayoutManager);
		int remainingWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH - BookView.getIconWidth() * columnNum;
		// This static padding is also passed to each new LibraryAdapter in showBooks.
		padding = remainingWidth / (columnNum+1);
		rvLibraryView.setPadding(padding, 0, 0, 0);
        rvLibraryView.setItemAnimator(new DefaultItemAnimator());
		notifyDataSetChanged();
    }
	
	/**
	 * Each view that uses the shared onClick listener gets an Integer tag here first, because
	 * onClick unboxes the tag to choose its case.
	 */
	private void initListener() {
		
		flLightBox.setTag(BTN_TYPE_LIGHT_BOX);
		rlsubheaderlayout.setTag(BTN_TYPE_SUB_HEADER);
		flLightBox.setClickable(false);
		flLightBox.setOnClickListener(onClick);
		rlsubheaderlayout.setOnClickListener(onClick);
		
		gvTags.setOnItemClickListener(onTagsItemClick);
		btnemptyview.setOnClickListener(onClick);		
		btnemptyview.setTag(BTN_TYPE_BROWSE_TITLES);
		llBackParent.setOnClickListener(onClick);
		llBackParent.setTag(BTN_TYPE_PREVIOUS_CATEGORY);
		
		btnArrow.setOnClickListener(onClick);
		btnArrow.setTag(BTN_TYPE_PREVIOUS_CATEGORY);
		
		llEbookTab.setOnClickListener(onClick);
		llEbookTab.setTag(BTN_TYPE_EBOOK_TITLE);
		
		igEbookTab.setOnClickListener(onClick);
		igEbookTab.setTag(BTN_TYPE_EBOOK_TITLE);
		
		llAudioTab.setOnClickListener(onClick);
		llAudioTab.setTag(BTN_TYPE_AUDIO_TITLE);
		
		igAudioTab.setOnClickListener(onClick);
		igAudioTab.setTag(BTN_TYPE_AUDIO_TITLE);
		
		llAppTab.setOnClickListener(onClick);
		llAppTab.setTag(BTN_TYPE_APP_TITLE);
		
		igAppTab.setOnClickListener(onClick);
		igAppTab.setTag(BTN_TYPE_APP_TITLE);

		// Called when a category is picked for drill-down: it pushes the category onto the
		// breadcrumb, shows its caption and back arrow, and loads its children. It does not reload
		// the titles; that happens only when an item is clicked in the drop-down.
		fetchNextCategory = new FetchNextCategory() {

			@Override
			public void onCategorySelected(String catId,String catCaption,FetchType selectedTypes) {
				addTagsToList(catId,catCaption);
				tvSelectedTagCaption.setText(catCaption);
				setTagSelectedAnimation(catCaption);

				selectedCategoryInFilter = catId;
				haschildren = true;

				if(Utils.doExecuteOnExecutor())
				{
					new GetCategoriesAsyncTask(true).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, catId);
				}
				else
				{
					new GetCategoriesAsyncTask(true).execute(catId);
				}
			}
		};

		// Runs on every edit. Offline, the loaded list is filtered locally; online, page 1 is
		// requested again with the new text (only params[0] is read, and the page size is fixed at
		// 20 in doInBackground).
		searchEditText.addTextChangedListener(new TextWatcher() {

			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable s) {

				Utils.Logv("HARLOW", "IM IN TEXT CHANGED");
				searchString = s.toString();
				if(searchString.length() == 0){
					doGetTitles = true;
				} else {
					doGetTitles = false;
				}

				if(!BookShelfTheme.IS_ONLINE){
					showBooks();
				}
				else{
					if(Utils.doExecuteOnExecutor())
					{
						new DownloadDataAsyncTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, 1, 0);
					}
					else
					{
						new DownloadDataAsyncTask().execute(1, 0);
					}
				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { }
		});
		
		// The keyboard search action does the same reload as typing and then hides the keyboard;
		// any other action returns false so the default handling still applies.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@SuppressLint("NewApi")
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					searchString = searchEditText.getText().toString();
					if(searchString.length() == 0){
						doGetTitles = true;
					} else {
						doGetTitles = false;
					}

					if(!BookShelfTheme.IS_ONLINE){
						showBooks();
					}
					else{
						if(Utils.doExecuteOnExecutor())
						{
							new DownloadDataAsyncTask().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, 1, 0);
						}
						else
						{
							new DownloadDataAsyncTask().execute(1, 0);
						}
					}
					hideSoftKeyboard();
					handled = true;
				}
				return handled;
			}
		});


		// Closes the side pane and opens the separate search screen, passing along the current
		// category id and, when set, its caption.
		btsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSlidingLayout.closePane();
				Intent i = new Intent(mContext,SearchTitleActivity.class);
				i.putExtra("SELECTED_CATEGORY_ID", selectedCategory);
				if(selectedFilterTag!=null) i.putExtra("SELECTED_CATEGORY", selectedFilterTag);
				startActivity(i);
			}
		});


		// A first tap clears the text, which fires afterTextChanged and reloads; a tap on an
		// already empty field hides the search bar. In either case the caption resets to the first
		// listed category's name.
		searchBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(!searchEditText.getText().equals("") && searchEditText.getText().length() > 0){

					searchEditText.setText("");
				}
				else
				{
					hideSearchBar();
				}
				
				if (parentCategoryList!=null && parentCategoryList.size()>0)
				{
					String caption=parentCategoryList.get(0).getCategoryName();
					tvTagCaption.setText(caption);
				}
				
			}
		});

	}
	
	private void hideSoftKeyboard() {
		InputMethodManager inputsearchkeyaction = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputsearchkeyaction.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	/**
	 * Closes the drop-down if it is open, then slides the search bar in and the sub-header out.
	 * taHideAlltitlesBar is cleared first, so it is rebuilt on every call, while taShowSearchBar
	 * is built once and reused; fill-after keeps each view at its end position.
	 */
	private void showSearchBar() {
		isSearchBarVisible = true;
		
		taHideAlltitlesBar = null;
		if(isTitleBarShowing){
			closeTagsGrid();
		}
		
		llsearchlayout.setVisibility(View.VISIBLE);

		searchseperator.setVisibility(View.VISIBLE);
		
		btsearch.setImageDrawable(getResources().getDrawable(R.drawable.search_btn_selected));

		if(taShowSearchBar == null){
			taShowSearchBar = GetAnimation.getTranslateAnim(0f, 0f, -1f, 0f, 500,
				Animation.RELATIVE_TO_SELF);
			taShowSearchBar.setFillAfter(true);
		}
		
		if(taHideAlltitlesBar == null){
			taHideAlltitlesBar = GetAnimation.getTranslateAnim(0f, 0f, 0f, -1f, 500,
					Animation.RELATIVE_TO_SELF);
			taHideAlltitlesBar.setFillAfter(true);
			}

		rlsubheaderlayout.setAnimation(taHideAlltitlesBar);
		llSperator.setAnimation(taHideAlltitlesBar);

		searchseperator.setAnimation(taShowSearchBar);
		searchseperator.startAnimation(taShowSearchBar);
		llsearchlayout.setAnimation(taShowSearchBar);
		llsearchlayout.startAnimation(taShowSearchBar);

		rlsubheaderlayout.setVisibility(View.GONE);
		llsearchlayout.bringToFront();
		searchseperator.bringToFront();
	}

	
	/**
	 * Mirrors showSearchBar. In library mode the sub-header stays hidden even after the search bar
	 * closes, because that mode never shows it.
	 */
	private void hideSearchBar() {
		isSearchBarVisible = false;
		
		taShowAlltitlesBar =null;
		rlsubheaderlayout.setVisibility(View.VISIBLE);
		llsearchlayout.setVisibility(View.GONE);
		searchseperator.setVisibility(View.GONE);
		btsearch.setImageDrawable(getResources().getDrawable(R.drawable.search_btn_normal));

		if(taHideSearchBar == null){
			taHideSearchBar = GetAnimation.getTranslateAnim(0f, 0f, 0f, -1f, 500,
					Animation.RELATIVE_TO_SELF);
			taHideSearchBar.setFillAfter(true);
		}
		if(taShowAlltitlesBar == null){
			taShowAlltitlesBar = GetAnimation.getTranslateAnim(0f, 0f, -1f, 0f, 500,
				Animation.RELATIVE_TO_SELF);
			taShowAlltitlesBar.setFillAfter(true);

		}
		hideSoftKeyboard();
		if (activityType == ACTIVITY_TYPE_LIBRARY )
		{	
			Utils.Logv("PENDLE", "activity type library-->"+ activityType);
			rlsubheaderlayout.setVisibility(View.GONE);
			llsearchlayout.setVisibility(View.GONE);
			searchseperator.setVisibility(View.GONE);
			
		}
		rlsubheaderlayout.setAnimation(taShowAlltitlesBar);
		llSperator.setAnimation(taShowAlltitlesBar);

		searchseperator.setAnimation(taHideSearchBar);
		searchseperator.startAnimation(taHideSearchBar);
		llsearchlayout.setAnimation(taHideSearchBar);
		llsearchlayout.startAnimation(taHideSearchBar);

		rlsubheaderlayout.bringToFront();
		llSperator.bringToFront();

	}
	
	/**
	 * Pushes a breadcrumb entry. The third element "1" is later parsed as a child count by
	 * setBackClickEvent, so going back to this entry reloads its children.
	 */
	private void addTagsToList(String Pvalue, String Cvalue){
		String pVal = Pvalue;
		String cVal = Cvalue;
		String [] catVal = new String[]{pVal,cVal,"1"};
		  categoryList.add(catVal); 
	}

	private void setTagsAnimation() {
		   if(fetchType == PapyrusConst.FetchType.NEXT){
			   gvTags.startAnimation(animSlideLeft);
		   }else{
			   gvTags.startAnimation(animSlideRight);
		   }
	}
	
	/**
	 * An empty caption means the root level, where the back arrow is hidden.
	 */
	private void setTagSelectedAnimation(String parentCat) {
			if(parentCat.equalsIgnoreCase("")){
				btnArrow.setVisibility(View.GONE);
			}else{
				btnArrow.setVisibility(View.VISIBLE);
			}
		   if(fetchType == PapyrusConst.FetchType.NEXT){
			   llBackParent.startAnimation(animSlideLeft);		
		   }else{				
			   llBackParent.startAnimation(animSlideRight);	
			   }
	}
	
	/**
	 * Dispatches on the Integer tag given in initListener; a view registered here without a tag
	 * would fail at the unboxing cast.
	 */
	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			int tag = (Integer) v.getTag();
			switch (tag) {
			// The sub-header toggles the drop-down open or closed.
			case BTN_TYPE_SUB_HEADER	: if(!isTitleBarShowing){
											openTagsGrid();
										}else{
											closeTagsGrid();
										}
										break;
			case BTN_TYPE_BROWSE_TITLES : finish();
									      overridePendingTransition(R.animator.next_activity_in_2,R.animator.current_activity_out_2);
										  break;
			case BTN_TYPE_PREVIOUS_CATEGORY : setBackClickEvent();						   
										  break;
			// Each tab resets the paging state before switching type; if the type is already
			// selected, selectTitleType only hides the spinner shown here.
			case BTN_TYPE_EBOOK_TITLE	  :  
											tvEmpty.setVisibility(View.GONE);
											pddialog.setVisibility(View.VISIBLE);
											first = true;
											pageNo=1;
											PapyrusConst.IS_LOAD_MORE = true;
											loadMoreData = true;
											selectTitleType(TitleType.EBOOK);
										  break;
			case BTN_TYPE_APP_TITLE	  	  :
											first = true;
											pageNo=1;
											PapyrusConst.IS_LOAD_MORE = true;
											loadMoreData = true;
											selectTitleType(TitleType.APP);
										  break;	   
			case BTN_TYPE_AUDIO_TITLE	  :
											first = true;
											tvEmpty.setVisibility(View.GONE);
											pageNo=1;
											PapyrusConst.IS_LOAD_MORE = true;
											loadMoreData = true;
											pddialog.setVisibility(View.VISIBLE);
											selectTitleType(TitleType.AUDIO);
										  break;
			default						  : break;
			}
		}
	};

	/**
	 * Handles a drop-down pick. Offline without categories, the loaded titles are filtered locally
	 * by tag; otherwise the tag or category id is recorded, page 1 is requested, and the current
	 * list is filtered locally at once as a placeholder until the download replaces it.
	 */
	private AdapterView.OnItemClickListener onTagsItemClick = new AdapterView.OnItemClickListener(){


		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
			if(Utils.checkNetworkAndShowToast(mContext, true))
			{
				pageNo=1;
				first=true;
				loadMoreData = true;
				if (rvLibraryView!=null)
					rvLibraryView.removeAllViews();
				PapyrusConst.IS_LOAD_MORE = true;
				doGetTitles=false;
				// Created lazily and shared with showBooks.
				if(fadeInAnimation==null)
					fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
				
				tvEmpty.setVisibility(View.GONE);
				pddialog.setVisibility(View.VISIBLE);
				closeTagsGrid();
				// Offline tag mode needs no server call, so only the adapter's data is swapped.
				if (!BookShelfTheme.IS_ONLINE && !BookShelfTheme.IS_CATEGORY_ENABLED) 
				{
					final String caption = arrTagItems.get(position);
					Utils.Logv("CAPTION", "caption --> "+ caption);
					tvTagCaption.setText(caption);
					tvTagCaption.startAnimation(fadeInAnimation);
					
					ArrayList<TitleObject> arrFilteredBooks = getFilteredBooks(caption);
					if (myLibraryAdapter!=null ){
						myLibraryAdapter.setArrTitles(arrFilteredBooks);
						myLibraryAdapter.notifyItemInserted(arrFilteredBooks.size());
						myLibraryAdapter.setLoaded();
						notifyDataSetChanged();
						rvLibraryView.startAnimation(fadeInAnimation);
						pddialog.setVisibility(View.GONE);
					}
				} else
				
				{
					String caption="";
					if (!BookShelfTheme.IS_CATEGORY_ENABLED){
						caption = arrTagItems.get(position);
						
						// selectedTag is stored URI-encoded, so it is decoded before comparing;
						// for example, stored "Science%20Fiction" matches a caption of "Science
						// Fiction", and a second click on the same tag returns without reloading.
						if(caption.equalsIgnoreCase(Uri.decode(selectedTag)))
			        	{
			        		pddialog.setVisibility(View.INVISIBLE);
			        		return;
			        	}
			        	else
			        	{
			        		// Choosing the all-tags caption clears the tag, so the server returns
			        		// every title.
			        		if(caption.equalsIgnoreCase(ALL_TAGS_NAME)){
			        			selectedTag = "";
			        		}else{
			        			selectedTag = Uri.encode(caption);
			        		}
			        	}

					}else{
						caption = parentCategoryList.get(position).getCategoryName();
						selectedFilterTag = parentCategoryList.get(position).getCategoryName();

						  int childCount =0;
						  
						  // The child count is parsed only when it is all digits; null or other
						  // text leaves it at 0.
						  if(parentCategoryList.get(position).getChildCount()!=null && parentCategoryList.get(position).getChildCount().matches("[0-9]+")){
							  childCount =  Integer.parseInt(parentCategoryList.get(position).getChildCount());
						  }
				            String catId = "";
				            catId = parentCategoryList.get(position).getCategoryId();
				            // Choosing the category that is already selected hides the spinner and
				            // returns without a request.
				            if(selectedCategory.equals(catId))
				            {
				            	pddialog.setVisibility(View.INVISIBLE);
				            	return;
				            }
				            else
				            {
				            	selectedCategory = catId;
				            }				
							
					}
						// Starts the download after the selection fields are updated, because
						// getallTitles reads them on the background thread.
						if(Utils.doExecuteOnExecutor())
						{
							new DownloadDataAsyncTask().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, 1, 0);
						}
						else
						{
							new DownloadDataAsyncTask().execute(1, 0);
						}
					tvTagCaption.setText(caption);	
					tvTagCaption.startAnimation(fadeInAnimation);
					ArrayList<TitleObject> arrFilteredBooks = getFilteredBooks(caption);
					if (myLibraryAdapter!=null ){
						myLibraryAdapter.setArrTitles(arrFilteredBooks);
						myLibraryAdapter.notifyItemInserted(arrFilteredBooks.size());
						myLibraryAdapter.setLoaded();
						notifyDataSetChanged();
						rvLibraryView.startAnimation(fadeInAnimation);
					}
				}
			}		
		}
	
	};	
		
	
	private int startFilterPos = -1;
	private Animation fadeInAnimation = null;
	private int prevtag_selectedpos=-1;

	/**
	 * Sizes the header to the configured top-bar height. A shelf background starting with "#" is a
	 * colour; any other value is a file name under the bookshelf base directory, loaded at screen
	 * width.
	 */
	private void configUI() {
		ImageView ivHeaderInnerView = (ImageView) findViewById(R.id.ivHeaderInnerView);
		FrameLayout.LayoutParams headerParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				PapyrusConst.layoutHeights.getTopBarHeight());
		ivHeaderBG.setLayoutParams(headerParam);
		fltopbar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();

		if(BookShelfTheme.SHELF_BACKGROUND != null)
		{
			if(BookShelfTheme.SHELF_BACKGROUND.startsWith("#"))
			{
				ivBackground.setBackgroundColor(Color.parseColor(BookShelfTheme.SHELF_BACKGROUND));
			}
			else
			{
				File file = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator
						+ BookShelfTheme.SHELF_BACKGROUND);
				GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, null);
				glideLib.loadImageInto(ivBackground, new GlideListener() {

					@Override
					public void onLoadingStarted() {
					}

					@Override
					public void onLoadingFailed(GlideException e, Object o, Target target, boolean b,
							ImageView imageView) {
					}

					@Override
					public void onLoadingComplete(Bitmap bitmap, int width, int height) {
					}
				});
			}
		}

		rlMainContentParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// All-titles mode shows the inner header image; library mode hides it.
		if(activityType == ACTIVITY_TYPE_ALL_TITLES){
			BookShelfTheme.SetHeader(ivHeaderBG, ivHeaderInnerView);
		}
		if(activityType == ACTIVITY_TYPE_LIBRARY){
			BookShelfTheme.SetHeader(ivHeaderBG, null);
			ivHeaderInnerView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The all-tags name returns arrAllTitles itself rather than a new list; any other name keeps
	 * only the titles whose tag map has that exact key, and null entries are skipped.
	 */
	private ArrayList<TitleObject> getFilteredBooks(String tagName){
		
		ArrayList<TitleObject> arrFilteredTags = new ArrayList<TitleObject>();
		if(tagName.equalsIgnoreCase(ALL_TAGS_NAME)){
			arrFilteredTags =arrAllTitles;
		}else{
			for(int i=0; i<arrAllTitles.size(); i++){
				TitleObject titleObj = arrAllTitles.get(i);
				if(titleObj!=null){
				HashMap<String, Boolean> mapTags = titleObj.getMapTags();
					if(mapTags!=null && mapTags.containsKey(tagName)){
							arrFilteredTags.add(titleObj);
						}
					}
				}
			}
		return arrFilteredTags;
	}
	
	/**
	 * Matches are case-insensitive, using the default locale. Prefix matches on the title are
	 * inserted at the front and substring matches on title or author are appended. Example: for
	 * "sea" over [Seaside, Deep Sea, Sea Wolf], the result is [Sea Wolf, Seaside, Deep Sea]. An
	 * empty query keeps every title.
	 */
	@SuppressLint("DefaultLocale")
	private ArrayList<TitleObject> searchBooks(String tagName){
		
		ArrayList<TitleObject> arrFilteredTags = new ArrayList<TitleObject>();
		if(tagName.equalsIgnoreCase(ALL_TAGS_NAME)){
			arrFilteredTags =arrAllTitles;
		}else{
			arrFilteredTags.clear();
			for(int i=0; i<arrAllTitles.size(); i++){
				TitleObject titleObj = arrAllTitles.get(i);
				if(titleObj!=null){
					
				HashMap<String, Boolean> mapTags = titleObj.getMapTags();
				String title = titleObj.getTitleName();
				String author = titleObj.getTitleAuthorName();
				if(title ==null)
					title="";
				if(author==null)
					author="";
					if(tagName.length() > 0) {
						if(title.toUpperCase().startsWith(tagName.toUpperCase())){
							arrFilteredTags.add(0, titleObj);
						} else if((title.toUpperCase().contains(tagName.toUpperCase())) || author.toUpperCase().contains(tagName.toUpperCase())){
							arrFilteredTags.add(titleObj);
						}if((!title.toUpperCase().contains(tagName.toUpperCase())) && author.toUpperCase().contains(tagName.toUpperCase())){
							
						}
					}
				else{
					arrFilteredTags.add(titleObj);
				}
					
				}
			}
		}
		return arrFilteredTags;
	}
	

	/**
	 * Fills the list from the top-level categories if it is still empty, then opens the drop-down
	 * only when there are categories or tags to show; otherwise it does nothing and the flag stays
	 * false.
	 */
	@SuppressLint("ResourceType")
	private void openTagsGrid() {
		if(parentCategoryList!=null && arrCategoryList!=null)
		{
			if(parentCategoryList.size() == 0)
			{
				parentCategoryList = new ArrayList<CategoryData>(arrCategoryList.values());
			}
		}
		if (parentCategoryList.size() > 0 || arrTagItems.size() > 0){
			isTitleBarShowing = true;
			flgvlayout.setVisibility(View.VISIBLE);
			flLightBox.setVisibility(View.VISIBLE);
		if(openAnimset==null)
		{
			// Both animation sets are built once and cached; the light box fades in behind the
			// list so that a tap outside it can close it.
			TranslateAnimation openTagsAnim = GetAnimation.getTranslateAnim(0f, 0f, -1f, 0f, 500, Animation.RELATIVE_TO_SELF);
			AlphaAnimation openAlpha = GetAnimation.getAlphaAnimation(0.6f,1.0f,700);
			
			openAnimset= new AnimationSet(true);
			openAnimset.addAnimation(openTagsAnim);
			openAnimset.addAnimation(openAlpha);
			openTagsAnim.setFillAfter(false);
			openAlpha.setFillAfter(false);
		}
		if(fadeIn==null)
		{
			fadeIn = GetAnimation.getAlphaAnimation(0.0f, 1f, 400);
			fadeIn.setInterpolator(new DecelerateInterpolator());
		}

		
		imgArrows.startAnimation(AnimationUtils.loadAnimation(mContext, R.animator.rotate));
		flLightBox.setAnimation(fadeIn);
		flLightBox.startAnimation(fadeIn);
		flLightBox.setClickable(true);
		flgvlayout.setAnimation(openAnimset);
		flgvlayout.startAnimation(openAnimset);
		
	}
		
	}
	
	private void openTagSelector() {
		
		if (parentCategoryList.size() > 0 || arrTagItems.size() > 0){		
			isTitleBarShowing = true;
		}
		
	}
	
	/**
	 * The flag is cleared and the list made invisible before the close animation starts; the
	 * cached close set slides the list up while fading it.
	 */
	@SuppressLint("ResourceType")
	private void closeTagsGrid() {
		isTitleBarShowing = false;
		flgvlayout.setVisibility(View.INVISIBLE);
		rlMainContentParam.topMargin= 0;
		if(closeAnimset==null){
			AlphaAnimation closeAlpha = GetAnimation.getAlphaAnimation(1.0f,0.8f,400);
			TranslateAnimation closeTagsAnim = GetAnimation.getTranslateAnim(0f, 0f, 0f, -1f, 700, Animation.RELATIVE_TO_SELF);		
			closeAnimset= new AnimationSet(true);
			closeTagsAnim.setFillAfter(false);
			closeAlpha.setFillAfter(false);
			closeAnimset.addAnimation(closeTagsAnim);
			closeAnimset.addAnimation(closeAlpha);

		}
		
		if(fadeOut==null){
			fadeOut = GetAnimation.getAlphaAnimation(1.0f, 0.0f, 400);
			fadeOut.setInterpolator(new DecelerateInterpolator());			
		}
		
		imgArrows.startAnimation(AnimationUtils.loadAnimation(mContext, R.animator.rotate_inverse));
		flLightBox.setAnimation(fadeOut);
		flLightBox.startAnimation(fadeOut);
		flLightBox.setVisibility(View.INVISIBLE);
		flLightBox.setClickable(false);
		flgvlayout.setAnimation(closeAnimset);
		flgvlayout.startAnimation(closeAnimset);
	

	}
	
	/**
	 * Column count and padding are recomputed only when rotation is allowed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(PapyrusConst.ALLOW_SCREEN_ROTATION){
			setColumnNum();
		}
	
	}
	
	/**
	 * Every refresh is paired with the adapter's setLoaded; before the first adapter exists this
	 * does nothing.
	 */
	private void notifyDataSetChanged() {
		if(myLibraryAdapter!=null)
		{
			myLibraryAdapter.notifyDataSetChanged();
			myLibraryAdapter.setLoaded();
		}
		
	}
	
	/**
	 * Starts from all loaded titles and applies the local search when there is text; online, this
	 * second filter runs on top of the server's own search. On the first call it builds a new
	 * adapter and keeps the grid invisible until the fade-in ends; later calls swap the adapter's
	 * list. It then registers the load-more listener, so it must run after an adapter exists.
	 */
	private void showBooks(){
		ArrayList<TitleObject> arrFilteredBooks = getFilteredBooks(ALL_TAGS_NAME);
		searchString = searchEditText.getText().toString();
		if(searchString != null && ! searchString.equals("")){
			arrFilteredBooks =searchBooks(searchString);
		}
		// Library mode swaps in the empty-state layout when no title is left to show.
		if(activityType == ACTIVITY_TYPE_LIBRARY){
			if(arrFilteredBooks==null || arrFilteredBooks.isEmpty())
			{
				rvLibraryView.setVisibility(View.GONE);
				rlemptyviewlayout.setVisibility(View.VISIBLE);
			}
			else if(arrFilteredBooks.size()>0)
			{
				rvLibraryView.setVisibility(View.VISIBLE);
				rlemptyviewlayout.setVisibility(View.GONE);
			}
			
		}if (arrFilteredBooks!=null)
		{
			if (first)
			{
				rvLibraryView.setVisibility(View.INVISIBLE);
				myLibraryAdapter = new LibraryAdapter(	
						mContext,
						arrFilteredBooks,
						false,
						rvLibraryView,
						padding);
				rvLibraryView.setAdapter(myLibraryAdapter);
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
				rvLibraryView.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rvLibraryView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

					// Only the final check counts: the empty message is shown exactly when the
					// first build has no titles.
					if(arrFilteredBooks.size()<=0){
						tvEmpty.setVisibility(View.GONE);
					}
					first=false;
					if(arrFilteredBooks.size()<=0){
						tvEmpty.setVisibility(View.VISIBLE);
					}else {
						tvEmpty.setVisibility(View.GONE);
					}

			} else
			{

					// Later calls hand over the whole accumulated list, not just the new page.
					myLibraryAdapter.setArrTitles(arrFilteredBooks);
					myLibraryAdapter.notifyItemInserted(arrFilteredBooks.size());
					myLibraryAdapter.setLoaded();

				if(arrFilteredBooks.size()<=0){
					tvEmpty.setVisibility(View.GONE);
				}
			}
			if(fadeInAnimation==null)
				fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
			notifyDataSetChanged();
		}
		myLibraryAdapter.setOnLoadMoreListener(new LibraryAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Example: a full page of 20 lets a scroll to the end request page 2; a page of 13
				// sets arrAllTitlesCount to 13, and paging stops until a filter change resets the
				// state.
				if (loadMoreData && arrAllTitlesCount >= 20) {
					pageNo += 1;
					llFooter.setVisibility(View.VISIBLE);
					if (Utils.doExecuteOnExecutor()) {
						new DownloadDataAsyncTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, pageNo);
					} else {
						new DownloadDataAsyncTask().execute(pageNo);
					}
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Runs on a background thread. On success it replaces the static child map; when the stream is
	 * null or parsing fails, the previous map is kept. The stream is always closed in finally.
	 */
	private void getChildCategories(String categoryID){

		InputStream catStream = null;

		try {	
			catStream = SocialLayer.getChildCategoriesAPI(MBConst.ACCESS_TOKEN,categoryID,titleType.getValue());
			if(catStream!= null){
				StoreXMLParser storeXMLParser = new StoreXMLParser(catStream);
				arrChildCategoryList = storeXMLParser.getCategories();
				Utils.Logv("PENDLE", "Parsed  arrCategoryList--->"+ arrChildCategoryList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(catStream!=null)catStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Order matters: with nothing open the activity finishes; an open side pane is closed first,
	 * even if the drop-down is also open; with only the drop-down open, back moves up one category
	 * or closes it.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		if(!mSlidingLayout.isOpen() && !isTitleBarShowing){
			this.finish();
			overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);
		} else if(mSlidingLayout.isOpen() && isTitleBarShowing){
			mSlidingLayout.closePane();
		} else if(mSlidingLayout.isOpen()){
			mSlidingLayout.closePane();
		} else if (isTitleBarShowing){
			setBackClickEvent();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(myLibraryAdapter!=null)
		{
			myLibraryAdapter.onPause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The menu is refreshed on every return, and the adapter resumes whatever it paused in
		// onPause.
		if(slideMenu!=null)
		{
			slideMenu.invalidate();
		}
		
		slideMenu.onResume();
		
		if(myLibraryAdapter!=null)
		{
			myLibraryAdapter.onResume();
		}
	}
	
	
	/**
	 * Runs on GetBookListAsync's background thread. It uses the store activity's title map when
	 * one exists; otherwise it clears the list and starts a database read, whose own onPostExecute
	 * calls showBooks again. In that case the outer task's showBooks first runs on the empty list.
	 */
	@SuppressLint("NewApi")
	private void createAllTitleBooks()
	{
		if (BookStoreActivity.mapTitles != null){
			Utils.Logv("PENDLE", " arrAllTitles ----> "+ arrAllTitles);
			arrAllTitles = new ArrayList<TitleObject>(BookStoreActivity.mapTitles.values());
		}
		else{
			arrAllTitles.clear();
			if(Utils.doExecuteOnExecutor())
			{
				new GetBooksFromDBAsync().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				new GetBooksFromDBAsync().execute();
			}
		}
	}

	/**
	 * Background fetch of the top-level categories for the current title type; on failure the
	 * static map keeps its previous contents.
	 */
	private void getCategories(){

		InputStream catStream = null;

		try {	
			catStream = SocialLayer.getAllCategories(MBConst.ACCESS_TOKEN,titleType.getValue());
			if(catStream!= null){
				StoreXMLParser storeXMLParser = new StoreXMLParser(catStream);
				arrCategoryList = storeXMLParser.getCategories();
			}

		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(catStream!=null)catStream.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Only searchString is URL-encoded here, because selectedTag was already URI-encoded when it
	 * was chosen. Example: a page 1 of 20 followed by a page 2 of 7 gives 27 titles and a count of
	 * 7. A null title map sets isTitleAvailable to false; a null stream or an exception leaves it
	 * unchanged.
	 */
	private void getallTitles(int pageNo, int pageSize){

		InputStream titlesStream = null;

		try {	
			titlesStream = SocialLayer.getAllTitlesByPagination(MBConst.ACCESS_TOKEN,URLEncoder.encode(searchString, "UTF-8"),0,selectedCategory,selectedTag,pageNo,pageSize,titleType.getValue());
			if(titlesStream!= null){
				StoreXMLParser storeXMLParser = new StoreXMLParser(titlesStream);
				// download status of the books, from CustomBookShelfUtils, is used to mark downloaded titles
				allTitlesSet = storeXMLParser.getTitles(CustomBookShelfUtils.getDownloadedBooksStatus(this));

				if(allTitlesSet!=null){
					newArrTitles = new ArrayList<TitleObject>(allTitlesSet.values());
					arrAllTitlesCount = newArrTitles.size();
					if(pageNo ==1)
					{
						arrAllTitles = new ArrayList<TitleObject>();
						arrAllTitles.addAll(newArrTitles);
					}
					else
					{
						// Later pages are merged into a new list, and only the reference in
						// arrAllTitles changes.
						ArrayList<TitleObject> mergedTitles = new ArrayList<TitleObject>(arrAllTitles);
						mergedTitles.addAll(newArrTitles);
						arrAllTitles = mergedTitles;
					}
					isTitleAvailable = true;
				}
				else
					isTitleAvailable = false;
			}

		}catch (Exception e) {
			e.printStackTrace();
			Utils.Logv("AllTitles", e.getMessage());
		}finally{
			try {
				if(titlesStream!=null)titlesStream.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * In category mode, either the children of the drilled category or the top level are listed,
	 * and then categories whose title count is 0 or not numeric are dropped. Example: counts "12",
	 * "0" and "abc" keep only the first. In tag mode, the store activity's tags are listed
	 * instead.
	 */
	private void setFilterTags() {
			if (BookShelfTheme.IS_CATEGORY_ENABLED)
				{
					if(haschildren)
					{
						if(arrChildCategoryList!=null && arrChildCategoryList.size()>0)
						{
							tvNoCat.setVisibility(View.GONE);
							parentCategoryList = new ArrayList<CategoryData>(arrChildCategoryList.values());
						}
						else
						{
							// A drill-down that returned no children shows the no-category text
							// and empties the list.
							tvNoCat.setVisibility(View.VISIBLE);
							parentCategoryList.clear();
						}
					}
					else
					{
						if(arrCategoryList!=null)
						{
								tvNoCat.setVisibility(View.GONE);
								parentCategoryList = new ArrayList<CategoryData>(arrCategoryList.values());
								llTagCaption.setVisibility(View.VISIBLE);	
						}
					}
					
					ArrayList<CategoryData> unfilteredCatList = new ArrayList<CategoryData>();
					for(int i=0; i< parentCategoryList.size(); i++){
						 if(parentCategoryList.get(i).getTotalTitleCount()!=null && parentCategoryList.get(i).getTotalTitleCount().matches("[0-9]+")){
							if(Integer.parseInt(parentCategoryList.get(i).getTotalTitleCount())!=0)
								unfilteredCatList.add(parentCategoryList.get(i));
						 }
						
					}
					// The size check is made on the list before filtering, while the adapter
					// receives the filtered list, which can be empty.
					if(parentCategoryList!=null && parentCategoryList.size()>0)
					{
								parentCategoryList = unfilteredCatList;
								tagsAdapter = new CategoriesAdapter(mContext,R.layout.library_category_items, parentCategoryList);
								 tagsAdapter.setFetchNextCategoryListener(fetchNextCategory);
								 gvTags.setAdapter(tagsAdapter);
								 setTagsAnimation();
					}	
					else
					{
						gvTags.setAdapter(null);
						
					}
				}
			else
			{
				arrTagItems.clear();
				arrTagItems.addAll(BookStoreActivity.arrFilterTags);
				tagsListAdapter = new LibraryTagsAdapter(mContext,R.layout.library_tags_griditems, arrTagItems);
				gvTags.setAdapter(tagsListAdapter);
			}
			
			if(selectedFilterTag!=null && !selectedFilterTag.equalsIgnoreCase(""))
			{
				tvTagCaption.setText(selectedFilterTag);
			}
			else
			{
				tvTagCaption.setText(ALL_TAGS_NAME);
			}
			
			// A new layout listener is added on each call; every one of them records the list's
			// measured height.
			final ViewTreeObserver vtoGvTags = gvTags.getViewTreeObserver();
			vtoGvTags.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					gvTagHeight = gvTags.getMeasuredHeight();				
				}
			});
			
	}
	
	/**
	 * Rebuilds the top-level category list without the title-count filter that setFilterTags
	 * applies.
	 */
	public void setCategoryTag(){
		
			parentCategoryList = new ArrayList<CategoryData>(arrCategoryList.values());
					tagsAdapter = new CategoriesAdapter(mContext,R.layout.library_category_items, parentCategoryList);
					gvTags.setAdapter(tagsAdapter);
					tagsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Acts only on a real type change: it resets the tab highlight, every selection field and the
	 * breadcrumb, detaches the grid's adapter, and refetches categories and page 1. The callers
	 * set first to true beforehand, so showBooks builds a new adapter for the detached grid.
	 */
	private void selectTitleType(TitleType type) {
	if(titleType!=type){
			titleType = type;
			setTitleTypeFilter();
			
			if (isTitleBarShowing) {
				closeTagsGrid();
			}
			haschildren=false;
			selectedCategory = "";
			selectedTag="";
			selectedFilterTag="";
			tvSelectedTagCaption.setText("All Titles");
			btnArrow.setVisibility(View.GONE);

			tvTagCaption.setText(PapyrusConst.ALL_CATEGORY_TITLE);
			categoryList.clear();
			rvLibraryView.setAdapter(null);
			if(Utils.doExecuteOnExecutor()){
				new GetCategoriesAsyncTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}else{
				new GetCategoriesAsyncTask(false).execute("");
			}	
			if(Utils.doExecuteOnExecutor())
			{
			    new GetBookListAsync().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
                }
            else
            {
	            new GetBookListAsync().execute();
            }
		
		}else{
			pddialog.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Goes up one category level. Example: with the breadcrumb [{A, Fiction, 1}, {B, Crime, 1}]
	 * and B selected, B is popped, A becomes selected, "Fiction" is shown and A's children are
	 * reloaded. Emptying the stack pushes a root entry with an empty id, so the caption reads "All
	 * Titles" and the children of the empty id are requested. With no breadcrumb, it clears an
	 * active category or tag, reloads all titles, and closes the drop-down.
	 */
	private void setBackClickEvent() {
		if(categoryList.size() > 0 && !selectedCategoryInFilter.equals("")) {
			fetchType = PapyrusConst.FetchType.PREVIOUS;
			String[] previousCategory = categoryList.get(categoryList.size() - 1);
			if(previousCategory[0].equals(selectedCategoryInFilter)) {
				categoryList.remove(categoryList.size() - 1);	
				if(categoryList.size()==0)
				{
					categoryList.add(new String[]{"", PapyrusConst.ALL_CATEGORY_TITLE, "1"});
				}
				previousCategory = categoryList.get(categoryList.size() - 1);
			} else {
				// When the top entry is not the selected category, it is dropped and
				// previousCategory still refers to that dropped entry.
				categoryList.remove(categoryList.size() - 1);
			}

			if(categoryList.size()==0)
			{
				categoryList.add(new String[]{"", PapyrusConst.ALL_CATEGORY_TITLE, "1"});
			}
			int childCount =0;
			  
			  if(previousCategory[2]!=null && previousCategory[2].matches("[0-9]+")){
				  childCount =  Integer.parseInt(previousCategory[2]);
			  }
			  
			  selectedCategoryInFilter = previousCategory[0];
			  if(previousCategory[1].equalsIgnoreCase(PapyrusConst.ALL_CATEGORY_TITLE))
			  {
			  		tvSelectedTagCaption.setText("All Titles");
			  		setTagSelectedAnimation("");
			  }
			  else
			  {
				  	tvSelectedTagCaption.setText(previousCategory[1]);
				  	setTagSelectedAnimation(previousCategory[1]);
			  }

			  if(childCount > 0){
				  	haschildren = true;
				  		if(haschildren){
						  if(Utils.doExecuteOnExecutor())
							{
								  new GetCategoriesAsyncTask(true).executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR, previousCategory[0]);
							}
							else
							{	
								new GetCategoriesAsyncTask(true).execute(previousCategory[0]);
							}
							
							}
						}
	        }
		else
		{
			if (BookShelfTheme.IS_CATEGORY_ENABLED) {
	        	if(selectedFilterTag != null && !selectedFilterTag.equals(selectedCategoryInFilter))
	        	{
		        	// A category is cleared only when the drilled id is empty and the caption is
		        	// not; both fields then become empty and all titles are reloaded.
		        	if(selectedCategoryInFilter.equals("")){
		        		selectedFilterTag = selectedCategoryInFilter;
			            selectedCategory = selectedCategoryInFilter;
			            first=true;
			            if(Utils.doExecuteOnExecutor())
						{
			            	new GetBookListAsync().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else
						{	
							new GetBookListAsync().execute();
						}	
			            
		        	}
	        	}
	        }else{
	        	if (selectedTag != null && !selectedTag.equals(""))
	        	{
	        		selectedTag = "";
	        		if(Utils.doExecuteOnExecutor()){
	        			new GetBookListAsync().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					}else{
						new GetBookListAsync().execute();
			        	}
	        	}		
	        }

			if (isTitleBarShowing) {
				closeTagsGrid();
				}
			}
	}
	
	/**
	 * params[0] is the page number. Only all-titles mode fetches anything; in library mode,
	 * onPostExecute acts on whatever isTitleAvailable already holds.
	 */
	public class DownloadDataAsyncTask extends AsyncTask<Integer, String, Void> {
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			if (doScroll){
				startLoading();
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {

			if(activityType == ACTIVITY_TYPE_ALL_TITLES){
				getallTitles(params[0], 20);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			stopLoading();
			// A successful page is merged into the grid by showBooks; an empty result shows the
			// "no more titles" toast only while doScroll is set, and that toast also clears the
			// flag.
			if (isTitleAvailable) {
				tvEmpty.setVisibility(View.GONE);
				showBooks();
			} else {
				stopLoading();
				if(doScroll){
					doScroll = false;
					Toast.makeText(mContext, "No more Titles available", Toast.LENGTH_LONG).show();
				}
			}
			
			// Whatever the outcome, the search flag, the spinner and the footer are reset.
			doGetTitles = true;
			pddialog.setVisibility(View.GONE);
			llFooter.setVisibility(View.GONE);
			
			// The empty message appears only before any adapter has been built.
			if (first && !isTitleAvailable) {
				tvEmpty.setVisibility(View.VISIBLE);
			}	
		}
	}
	private class GetBooksFromDBAsync extends  AsyncTask<Void, String, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The database read happens on the background thread; onPostExecute then shows the
				// loaded titles on the UI thread.
				getBooksFromDB(arrTitlesisSampleKey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			showBooks();
		}

	}
	
	/**
	 * Reads the books ordered by their "BookOrder" column. An empty or null result leaves
	 * arrAllTitles as it was, and createAllTitleBooks has already cleared it on this path.
	 */
	private void getBooksFromDB(HashMap<String,String> issampleExist) throws UnsupportedEncodingException {

			List<Books> list = booksViewModel.getBooksByOrder("BookOrder", null,null);
			if(list!=null && !list.isEmpty()){
                arrAllTitles = new ArrayList<TitleObject>();
				arrAllTitles.addAll(getTitleObjects(list, issampleExist));
			}
	}

	/**
	 * Maps each database row to a TitleObject. A name that fails URL decoding keeps its raw value.
	 * The sample flag comes from the map first; when it is missing, it becomes "true" only for zip
	 * status 1 with download status 2, and otherwise stays null.
	 */
	private ArrayList<TitleObject> getTitleObjects(List<Books> listBooks,HashMap<String,String> isSampleExist){
		ArrayList<TitleObject> arrAllTitlesDB = new ArrayList<TitleObject>();
		for (Books book:listBooks){

			int rowid=book.getPk();
			String Id=book.getBookID();
			String name=book.getBookName();
			try {
				name = URLDecoder.decode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String imgurl = book.getImgUrl();
			String cdnImgUrl = book.getCdnUrl();
			String zipurl = book.getZipUrl();
            String MD5 =book.getDownloadedChecksum();
            String imageCheckSum =book.getBookImageCheckSum();
            int downloadStatus=book.getDownloadStatus();
            String titlePrice=book.getTitlePrice();
			int zipStatus=book.getZipStatus();
			int titlePurchaseState = book.getTitlePurchaseStatus();
            int titleType = book.getTitleType();
			String isSampleTitleExist =isSampleExist.get(book.getBookID());
			if(isSampleTitleExist==null) {
				if(zipStatus==1 && downloadStatus==2){
					isSampleTitleExist = "true";
				}
			}
			TitleObject titleObject = new TitleObject(
					rowid,
					Id,
					name,
					imgurl,
					null,
					MD5,
					imageCheckSum,
					null,
					zipurl,
					downloadStatus,
					titlePrice,
					titlePurchaseState, isSampleTitleExist,cdnImgUrl);

			titleObject.setTitleType(titleType);
			titleObject.setZipStatus(zipStatus);
			titleObject.setOrder(book.getBookOrder());
			// Overwritten on every row, so after the loop the global checksum holds the last
			// book's value.
			PapyrusConst.CURRENT_BOOK_CHECKSUM = MD5;

			arrAllTitlesDB.add(titleObject);
		}
		return arrAllTitlesDB;
	}

	/**
	 * Loads page 1 online, or the offline list, then rebuilds the drop-down and the grid. The
	 * header, light box and the ebook and audio tabs stay unclickable until it finishes, so those
	 * controls cannot start a second reload while it runs.
	 */
	private class GetBookListAsync extends AsyncTask<Void, String , Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// The first load online asks for 20 titles per page, the same size later pages use.
			if(BookShelfTheme.IS_ONLINE)
			{
				getallTitles(1,20);
			}
			else
			{
				createAllTitleBooks();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pddialog.setVisibility(View.VISIBLE);
			rlsubheaderlayout.setClickable(false);
			flLightBox.setClickable(false);
			llAudioTab.setClickable(false);
			igAudioTab.setClickable(false);
			llEbookTab.setClickable(false);
			igEbookTab.setClickable(false);

		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The drop-down must be refreshed before showBooks, because both rely on state that
			// the background work has just written.
			setFilterTags();
			showBooks();
			rlsubheaderlayout.setClickable(true);
			flLightBox.setClickable(true);
			llAudioTab.setClickable(true);
			igAudioTab.setClickable(true);
			llEbookTab.setClickable(true);
			igEbookTab.setClickable(true);

			if (first && !isTitleAvailable) {
				tvEmpty.setVisibility(View.VISIBLE);
			}
			pddialog.setVisibility(View.GONE);
			llFooter.setVisibility(View.GONE);			
		}
		
	}

	/**
	 * With categories disabled the background step does nothing, but onPostExecute still calls
	 * setFilterTags, which then lists tags instead. A true flag loads the children of params[0];
	 * false loads the top level.
	 */
	public class GetCategoriesAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog pdLoader = null;
		private boolean getChildCategory = false;

		public GetCategoriesAsyncTask(boolean getChild) {

			getChildCategory = getChild;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			if(BookShelfTheme.IS_CATEGORY_ENABLED)
			{
				if(getChildCategory)
				{
					getChildCategories(params[0]);
				}
				else
				{
					getCategories();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setFilterTags();
		}
	}
	
	/**
	 * Shows the footer progress bar that DownloadDataAsyncTask uses while doScroll is set;
	 * stopLoading below hides it again after each download.
	 */
	public void startLoading() {
	    if (_loader != null) _loader.setVisibility(View.VISIBLE);
    }

	public void stopLoading(){

		if(_loader != null) _loader.setVisibility(View.GONE);
	}
	

}
