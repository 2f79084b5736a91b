/*
 * Shows a grid of titles in a library mode with three tabs (0, 1, 2 for the download, all and
 * sample views) or in an all-titles mode filtered by store tags, picked from the intent. onCreate
 * binds views, then a simulated tab click runs setLibraryTab, which resets paging and starts
 * GetBookListAsync. That task copies the store's title map, or fetches and parses a feed page and
 * writes each title to the database, or hands off to GetBooksFromDBAsync for one page of rows.
 * Both end in showBooks, which filters or searches titles and feeds the adapter, whose load-more
 * callback advances pageNo and booksoffset and fetches again.
 */
package net.dravafen.papertrell.bookshelf;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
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

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.bookshelfparser.StoreXMLParser;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.PurchaseStates;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.MyShelfUtils;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;

public class LibraryActivity
        extends PapyrusBaseLibraryActivity {
    /**
     * Set in init() from intent extras and compared against ACTIVITY_TYPE_LIBRARY and
     * ACTIVITY_TYPE_ALL_TITLES to pick the views, loaders and filters used in every later step.
     */
    public int activityType;
    public static final int ACTIVITY_TYPE_LIBRARY = 0x00ff0001;
    public static final int ACTIVITY_TYPE_ALL_TITLES = 0x00ff0000;
    public static final String FROM_REDEEM = "FROM_REDEEM";
    /**
     * Caption of the first tag entry; getFilteredBooks and searchBooks treat it, compared
     * case-insensitively, as no filter and return arrAllTitles itself rather than a copy.
     */
    private static final String ALL_TAGS_NAME = "All Items";
    /**
     * View tags read by the onClick listener to route clicks; initListener gives one to each
     * clickable view that uses that listener.
     */
    private static final int BTN_TYPE_LIGHT_BOX = 0;
    private static final int BTN_TYPE_SUB_HEADER = 1;
    /**
     * Read from the external-link bundle in init(); static, so it outlives this instance.
     */
    private static String navigationType;
    private static final int BTN_TYPE_BROWSE_TITLES = 03;
    private static final int BTN_CHANGE_TITLE = 5;
    private static final int BTN_ALL_LIBRARY_TITLES = 4;
    private static final int BTN_DOWNLOADED_TITLES = 5;
    private static final int BTN_SAMPLE_DOWNLOADED_TITLES = 6;
    public static final String TAG_KEY = "tagKey";
    public static final String GROUP_INDEX_KEY = "groupIndexKey";
    public static final String ACTIVITY_TYPE = "activityType";
    /**
     * Left padding for the grid, computed in setColumnNum and passed to each new LibraryAdapter;
     * static, so it is shared by all instances.
     */
    private static int padding = 0;
    /**
     * Page size for database reads and the threshold for paging: onLoadMore fetches again only
     * when arrLibraryTitlesCount has reached this value.
     */
    private static int booksLimit = 20;
    RecyclerView rvLibraryView;
    private Context mContext;
    private LinearLayout llFooter;
    private EditText searchEditText = null;
    private FrameLayout fltopbar;
    private ImageButton btsearch;
    private ImageView imgshadowtop;
    private ImageView imgshadowbottom;
    private LinearLayout rlsubheaderlayout;
    private LinearLayout searchseperator;
    private PTextView tvemptyview, btnemptyview;
    private FrameLayout flgvlayout;
    private RelativeLayout rlContainer;
    private RelativeLayout.LayoutParams rlMainContentParam;
    private LinearLayout rlemptyviewlayout;
    private LinearLayout llSperator;
    private PTextView tvHeader;
    private CustomSlidingPanel mSlidingLayout;
    private BookStoreSlideMenu slideMenu;
    private SlideMenuButton btnOpenSlideMenu;
    private RelativeLayout llChangeTag;
    private LinearLayout llBooksTabs, llDownloadTab, llAllTab, llSampleTab;
    private View vSampleTab, vDownloadTab, vAllTab;
    private PTextView tvTagCaption;
    /**
     * Search term consumed once by showBooks, which resets it to an empty string after use; an
     * empty term shows every title.
     */
    private String searchString = "";
    private boolean fromRedeem = false;
    private ImageView imgArrows;
    private AnimationSet openAnimset, closeAnimset;
    private boolean isTitleBarShowing = false;
    private int gvTagHeight;
    private ListView gvTags;
    private AlphaAnimation fadeOut, fadeIn;
    private LayoutInflater inflator;
    private FrameLayout flLightBox;
    private String startFilterTag = null;
    private HashMap<String, String> mapComponentProperties = null;
    private boolean fromExternalLink = false;
    /**
     * 1-based page of the current tab; reset to 1 on every tab switch and passed to the remote
     * library feed.
     */
    private int pageNo = 1;
    /**
     * Running BookOrder handed to each feed title in InsertOrUpdate; it is only incremented, so
     * the order keeps growing across pages and tab switches.
     */
    private int insertOrderNo = 0;
    private boolean categoriesBook = false;
    /**
     * Row offset for database paging, advanced by booksLimit per load-more: 0, 20 and 40 for pages
     * 1, 2 and 3.
     */
    private int booksoffset = 0;
    int numColumns = 0;
    private LibraryTagsAdapter tagsAdapter = null;
    /**
     * Titles counted for the latest load; database reads set it to the page size returned, feed
     * parsing adds one per title. onLoadMore compares it with booksLimit.
     */
    private int arrLibraryTitlesCount = 0;
    /**
     * -1 until the first tab click, then 0, 1 or 2 for the download, all and sample tabs; a tap on
     * the tab already selected is ignored by comparing against this value.
     */
    private int selectedTabPosition = -1;
    private ProgressBar pddialog;
    private AnimationSet slideBookshelfUpAnim, slideBookshelfDownAnim;
    /**
     * Latest list task started by setLibraryTab, kept so the next tab switch can cancel it; tasks
     * started by onCreate or load-more are not stored here.
     */
    GetBookListAsync getBookListAsync;
    private LibraryAdapter myLibraryAdapter;
    private ProgressDialog pdLoader;
    private ImageView ivHeaderBG;
    private ImageView ivBackground;
    private String UNZIP_LOCATION;
    private ProgressBar _loader;
    /**
     * Tab to open at start: the saved tab index from shared preferences, possibly overridden in
     * initLibraryTabs and navigateToTab.
     */
    private int firstTimeClick;
    private Map<String, String> updatedChecksum = new HashMap<String, String>();
    /**
     * Ids seen by pKeyExists while gettingBooksFromResponse is set.
     */
    private HashMap<String, Boolean> arrHashResponseBooks = new HashMap<String, Boolean>();
    private boolean gettingBooksFromResponse = false;
    private boolean gotSampleBooks = false;
    /**
     * Feed title id to its sample flag, filled while parsing the feed and passed to
     * getTitleObjects so database rows carry the flag.
     */
    private HashMap<String, String> arrTitlesisSampleKey = new HashMap<String, String>();
    private HashMap<String, String> arrTitlesKey = new HashMap<String, String>();
    /**
     * True until showBooks has built an adapter for the current tab; tab clicks set it back so the
     * next showBooks creates a new adapter.
     */
    boolean first = true;
    /**
     * Cleared when a feed page returns no titles; onLoadMore does nothing while it is false.
     */
    boolean loadMoreData = true;
    private List<Books> listBooks1 = null;
    /**
     * Ids of titles to show alone, from the 'title_list' extra; when non-empty, the loaders narrow
     * the list to these through getReedemedBooks.
     */
    ArrayList<String> titlesList = new ArrayList<>();
    MyShelfUtils myshelfutils = new MyShelfUtils();
    private TranslateAnimation taShowSearchBar = null;
    private TranslateAnimation taHideSearchBar = null;
    private TranslateAnimation taShowAlltitlesBar = null;
    private TranslateAnimation taHideAlltitlesBar = null;
    private TranslateAnimation taPushListview = null;
    private TranslateAnimation taPullListview = null;
    private boolean isSearchBarVisible = false;
    private boolean doOnlineList;
    private boolean ifInternet = true;
    /**
     * Index of startFilterTag in arrTagItems, or -1 when absent or outside all-titles mode; a
     * found index implies startFilterTag is non-null, because equalsIgnoreCase(null) returns
     * false.
     */
    private int startFilterPos = -1;
    ArrayList<HashMap<String, String>> arrMyShelves = new ArrayList<HashMap<String, String>>();
    /**
     * Titles the grid is built from; rebuilt per tab and per page by the loaders and read by the
     * filter and search helpers.
     */
    public ArrayList<TitleObject> arrAllTitles = new ArrayList<TitleObject>();
    public ArrayList<TitleObject> arrAllTitlesDB = new ArrayList<TitleObject>();
    public ArrayList<TitleObject> arrAllSampleTitles = new ArrayList<TitleObject>();
    public ArrayList<String> arrTagItems = new ArrayList<String>();
    /**
     * Dispatches on the Integer tag set in initListener. The three tab cases share one reset:
     * clear the empty text, detach the adapter, set first and pageNo so showBooks builds a fresh
     * adapter from page 1, show the spinner and raise IS_LOAD_MORE, then move the underline and
     * call setLibraryTab with the tab index.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view without an Integer tag would throw here, so every view given this listener
            // has to be tagged first.
            int tag = (Integer) v.getTag();

            switch (tag) {
                case BTN_TYPE_LIGHT_BOX:
                    closeTagsGrid();
                    break;

                case BTN_TYPE_SUB_HEADER:
                    if (!isTitleBarShowing) {
                        openTagsGrid();
                    } else {
                        closeTagsGrid();
                    }
                    break;
                case BTN_TYPE_BROWSE_TITLES:
                    // Reached from the empty-view button: closes this screen with the reverse
                    // transition.
                    finish();
                    overridePendingTransition(
                            R.animator.next_activity_in_2,
                            R.animator.current_activity_out_2);

                    break;

                case BTN_ALL_LIBRARY_TITLES:
                    if (selectedTabPosition != 1) {
                        tvemptyview.setText("");
                        rvLibraryView.setAdapter(null);

                        first = true;
                        pageNo = 1;
                        pddialog.setVisibility(View.VISIBLE);
                        PapyrusConst.IS_LOAD_MORE = true;

                        if (myLibraryAdapter != null) {
                            loadMoreData = true;
                            // Only when an adapter already exists, the old tab's item views are
                            // removed from the grid before the new load runs.
                            rvLibraryView.removeAllViews();
                        }

                        vAllTab.setVisibility(View.VISIBLE);
                        vSampleTab.setVisibility(View.INVISIBLE);
                        vDownloadTab.setVisibility(View.INVISIBLE);
                        setLibraryTab(1);
                    }
                    break;

                case BTN_DOWNLOADED_TITLES:
                    if (selectedTabPosition != 0) {
                        tvemptyview.setText("");
                        rvLibraryView.setAdapter(null);

                        first = true;
                        pageNo = 1;
                        pddialog.setVisibility(View.VISIBLE);
                        PapyrusConst.IS_LOAD_MORE = true;

                        if (myLibraryAdapter != null) {
                            loadMoreData = true;
                            rvLibraryView.removeAllViews();
                        }

                        vDownloadTab.setVisibility(View.VISIBLE);
                        vSampleTab.setVisibility(View.INVISIBLE);
                        vAllTab.setVisibility(View.INVISIBLE);
                        setLibraryTab(0);
                    }
                    break;

                case BTN_SAMPLE_DOWNLOADED_TITLES:
                    if (selectedTabPosition != 2) {
                        tvemptyview.setText("");
                        rvLibraryView.setAdapter(null);

                        first = true;
                        pageNo = 1;
                        pddialog.setVisibility(View.VISIBLE);

                        PapyrusConst.IS_LOAD_MORE = true;

                        if (myLibraryAdapter != null) {
                            loadMoreData = true;
                            rvLibraryView.removeAllViews();
                        }

                        vDownloadTab.setVisibility(View.INVISIBLE);
                        vAllTab.setVisibility(View.INVISIBLE);
                        vSampleTab.setVisibility(View.VISIBLE);
                        setLibraryTab(2);
                    }
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paging flags and the global IS_LOAD_MORE are reset before any loader can start.
        loadMoreData = true;
        first = true;
        BookShelfTheme.CURRENT_CATEGORY = LibraryActivity.class.getSimpleName();
        PapyrusConst.IS_LOAD_MORE = true;

        if (savedInstanceState != null) {
            // recreated from a saved state: close instead of rebuilding the screen
            finish();
        } else {
            // Below API 21 the entry transition is applied here.
            if (Build.VERSION.SDK_INT < 21) {
                overridePendingTransition(R.animator.next_activity_in_1, R.animator.current_activity_out_1);
            }
            mContext = this;

            Utils.setHardWareFlags(getWindow());
            DisplayUtils.setScreenConfiguration(this);

            // With a visible status bar the window leaves fullscreen, takes the theme colour on
            // API 21 and up, and turns translucent so content draws beneath it.
            if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
                }

                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            setContentView(R.layout.library_activity);
            // Order matters: init sets activityType and binds views, initLibraryTabs picks
            // firstTimeClick, addTagItems finds startFilterPos, setColumnNum sets padding and the
            // layout manager before any adapter exists, and initListener tags the tabs so the
            // performClick in navigateToTab reaches onClick and setLibraryTab.
            init();
            initLibraryTabs();
            addTagItems();
            setColumnNum();
            initListener();
            navigateToTab();
            configUI();
            pddialog.setVisibility(View.VISIBLE);

            // Library mode shows the tab strip; all-titles mode hides it and starts a list task
            // here with the current doOnlineList and ifInternet fields, the network check only
            // raising a toast.
            if (activityType == ACTIVITY_TYPE_LIBRARY) {
                llBooksTabs.setVisibility(View.VISIBLE);
            } else if (activityType == ACTIVITY_TYPE_ALL_TITLES) {
                llBooksTabs.setVisibility(View.GONE);
                Utils.checkNetworkAndShowToast(mContext, false);
                if (Utils.doExecuteOnExecutor()) {
                    new GetBookListAsync(doOnlineList, ifInternet)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    new GetBookListAsync(doOnlineList, ifInternet).execute();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears titlesList, sets the global IS_LOAD_MORE back to true and gives the adapter its
        // own cleanup call.
        super.onDestroy();
        if (titlesList != null) {
            titlesList.clear();
        }

        PapyrusConst.IS_LOAD_MORE = true;

        if (myLibraryAdapter != null) {
            myLibraryAdapter.onDestroy();
        }
    }

    private void init() {
        // Base directory path with a trailing separator.
        UNZIP_LOCATION = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator;
        // activityType may be overwritten by the bundle branch below.
        activityType = getIntent().getIntExtra(ACTIVITY_TYPE, ACTIVITY_TYPE_LIBRARY);

        fromRedeem = getIntent().getBooleanExtra(FROM_REDEEM, false);

        // getExtras() is dereferenced directly, so the launching intent must carry extras; a
        // nested 'BundleExtra' bundle sets fromExternalLink.
        Bundle bundleExtras = getIntent().getExtras().getBundle("BundleExtra");

        if (bundleExtras != null) {
            fromExternalLink = true;
            String strActivityType = bundleExtras.getString("activityType");

            // Empty or missing activityType in the bundle: type and start tag come from the
            // top-level extras instead.
            if ((strActivityType == null || strActivityType.equalsIgnoreCase(""))) {
                activityType = getIntent().getIntExtra(ACTIVITY_TYPE,
                        ACTIVITY_TYPE_LIBRARY);

                startFilterTag = getIntent().getStringExtra(TAG_KEY);
            } else {

                navigationType = bundleExtras.getString(PapyrusConst.NAVIGATION_TYPE);

                // 'alltitles' switches to all-titles mode, takes the start tag from the bundle and
                // replaces titlesList with the 'title_list' extra, which may be null; clearing
                // fromExternalLink makes showBooks filter by tag only when the tag is found in
                // arrTagItems. Any other string keeps the type read from the intent.
                if (strActivityType.equals("alltitles")) {
                    activityType = ACTIVITY_TYPE_ALL_TITLES;
                    startFilterTag = bundleExtras.getString(TAG_KEY);

                    if (titlesList != null) {
                        titlesList.clear();
                    }

                    titlesList = getIntent().getStringArrayListExtra("title_list");

                    fromExternalLink = false;
                } else if (strActivityType.equals("library")) {
                    activityType = ACTIVITY_TYPE_LIBRARY;
                }
            }
        } else {
            activityType = getIntent().getIntExtra(ACTIVITY_TYPE,
                    ACTIVITY_TYPE_LIBRARY);
        }
        btsearch = (ImageButton) findViewById(R.id.btsearch);
        if (BookShelfTheme.ENABLE_SEARCH) {
            btsearch.setVisibility(View.VISIBLE);
        } else {
            btsearch.setVisibility(View.GONE);
        }
        // Closes the slide pane and opens SearchTitleActivity, adding FROM_LIBRARY when the shelf
        // is online.
        btsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingLayout.closePane();
                Intent i = new Intent(mContext, SearchTitleActivity.class);
                if (BookShelfTheme.IS_ONLINE) {
                    i.putExtra("FROM_LIBRARY", true);
                }

                startActivity(i);
            }
        });
        llFooter = (LinearLayout) findViewById(R.id.llFooter);
        _loader = (ProgressBar) findViewById(R.id.loader_view);
        btsearch = (ImageButton) findViewById(R.id.btsearch);
        gvTags = (ListView) findViewById(R.id.gvTags);
        rvLibraryView = (RecyclerView) findViewById(R.id.rvLibraryView);
        llBooksTabs = (LinearLayout) findViewById(R.id.llBooksTabs);
        llDownloadTab = (LinearLayout) findViewById(R.id.llDownloadTab);
        llAllTab = (LinearLayout) findViewById(R.id.llAllTab);
        llSampleTab = (LinearLayout) findViewById(R.id.llSampleTab);
        vSampleTab = (View) findViewById(R.id.vSampleTab);
        vAllTab = (View) findViewById(R.id.vAllTab);
        vDownloadTab = (View) findViewById(R.id.vDownloadTab);
        imgArrows = (ImageView) findViewById(R.id.img_arrows);
        imgArrows.setColorFilter(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
        rlsubheaderlayout = (LinearLayout) findViewById(R.id.rlsubheaderlayout);
        searchseperator = (LinearLayout) findViewById(R.id.searchseperator);
        tvemptyview = (PTextView) findViewById(R.id.tvemptyview);
        tvemptyview.setTypeFace(5);
        btnemptyview = (PTextView) findViewById(R.id.btnemptyview);
        btnemptyview.setTypeFace(6);
        flgvlayout = (FrameLayout) findViewById(R.id.flgvlayout);
        rlContainer = (RelativeLayout) findViewById(R.id.rlcontainerview);
        rlemptyviewlayout = (LinearLayout) findViewById(R.id.rlemptyviewlayout);
        flLightBox = (FrameLayout) findViewById(R.id.flLightBox);
        fltopbar = (FrameLayout) findViewById(R.id.flTopBar);
        ivHeaderBG = (ImageView) findViewById(R.id.img_header_bg);
        ivBackground = (ImageView) findViewById(R.id.ivBackground);
        btnOpenSlideMenu = (SlideMenuButton) findViewById(R.id.btnopenslidemenu);
        slideMenu = (BookStoreSlideMenu) findViewById(R.id.slideMenu);
        mSlidingLayout = (CustomSlidingPanel) findViewById(R.id.sliding_pane_layout);
        // A fade colour of 0 is transparent, so the content is not dimmed while the pane is open.
        mSlidingLayout.setSliderFadeColor(0);

        pddialog = (ProgressBar) findViewById(R.id.pddialog);

        llSperator = (LinearLayout) findViewById(R.id.seperator);
        tvHeader = (PTextView) findViewById(R.id.tvLibrary);

        if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
            findViewById(R.id.llMainParent).setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
        }

        // A header text brightness above 130 selects the selected-state menu and search drawables,
        // otherwise the normal ones; the choice is written into static fields of BookShelfTheme,
        // so it persists beyond this screen.
        if (ColorUtils
                .getBrightness(BookShelfTheme.HEADER_TEXT_COLOR) > 130) {

            BookShelfTheme.NAV_MENU_BTN = R.drawable.navbutton_menu_selected;
            BookShelfTheme.SEARCH_BTN = R.drawable.search_btn_selected;
        } else {
            BookShelfTheme.SEARCH_BTN = R.drawable.search_btn_normal;
            BookShelfTheme.NAV_MENU_BTN = R.drawable.navbutton_menu;
        }

        btsearch.setImageDrawable(getResources().getDrawable(BookShelfTheme.SEARCH_BTN));
        btnOpenSlideMenu.setImageDrawable(getResources().getDrawable(
                BookShelfTheme.NAV_MENU_BTN));

        // The slide menu receives this activity both as its context and as the LibraryActivity
        // instance.
        slideMenu.initBookStoreSlideMenu(mContext, null, (LibraryActivity) mContext);

        // The panel-closed and image callbacks each return a fresh random book image from
        // CustomBookShelfUtils; opening the panel does nothing.
        btnOpenSlideMenu.initMenu(mSlidingLayout, slideMenu, rlContainer,
                MBlurbUtils.mbIsUserLoggedIn(mContext),
                new BookStoreSlideMenu.SlideViewListener() {
                    @Override
                    public void onPanelOpened() {

                    }

                    @Override
                    public String[] onPanelClosed() {

                        return CustomBookShelfUtils.getRandomBookImage();
                    }

                    @Override
                    public String[] getImage() {
                        return CustomBookShelfUtils.getRandomBookImage();
                    }
                });

        tvTagCaption = (PTextView) findViewById(R.id.tvTagCaption);
        llChangeTag = (RelativeLayout) findViewById(R.id.rlsubheader);

        // Library mode hides the tag sub-header and separator and shows the library title in the
        // header text colour.
        if (activityType == ACTIVITY_TYPE_LIBRARY) {
            llSperator.setVisibility(View.GONE);
            rlsubheaderlayout.setVisibility(View.GONE);
            tvHeader.setText(getResources().getText(
                    R.string.bs_library_header_text));
            tvHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);
            btnOpenSlideMenu.setVisibility(View.VISIBLE);
            btnOpenSlideMenu.setClickable(true);
        }

        // All-titles mode shows the tag sub-header only when the store has at least one filter
        // tag.
        if (activityType == ACTIVITY_TYPE_ALL_TITLES) {
            llSperator.setVisibility(View.VISIBLE);
            if (BookStoreActivity.arrFilterTags != null && BookStoreActivity.arrFilterTags.size() > 0) {
                rlsubheaderlayout.setVisibility(View.VISIBLE);
            } else {
                rlsubheaderlayout.setVisibility(View.GONE);
            }

            btnOpenSlideMenu.setVisibility(View.VISIBLE);
            btnOpenSlideMenu.setClickable(true);
        }
    }

    /**
     * checking book exists in downloaded books
     */
    private boolean checkIfDownloadedBookExists(int zipStatus) {
        // Counts stored books with the given zip status; any exception is printed and reported as
        // false, the same result as a zero count.
        try {
            int count = booksViewModel.getCountDownloadedBookExists(zipStatus);
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initLibraryTabs() {
        // The sample tab is hidden when no stored book has zip status 1.
        if (!checkIfDownloadedBookExists(1)) {
            llSampleTab.setVisibility(View.GONE);
        }

        vAllTab.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
        vSampleTab.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
        vDownloadTab.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);

        // Saved tab index, stored by setLibraryTab as a decimal string; "0" when never saved.
        firstTimeClick = Integer.parseInt(SharedPref.getValueBookShelf(mContext, SharedPref.BookShelfSharedPrefKeys.LIBRARY_TAB_STATE, "0"));
        // A redeem launch, or a shelf with no stored book of zip status 0, opens the all tab (1)
        // instead.
        if (fromRedeem) {
            firstTimeClick = 1;
        } else if (!checkIfDownloadedBookExists(0)) {
            firstTimeClick = 1;
        }
    }

    private void navigateToTab() {
        // A saved sample tab (2) falls back to the all tab (1) when the sample tab is hidden.
        // performClick runs the onClick listener, so the chosen tab goes through the same reset
        // and setLibraryTab as a user tap; values outside 0 to 2 click nothing.
        if (llSampleTab.getVisibility() != View.VISIBLE) {
            if (firstTimeClick == 2) {
                firstTimeClick = 1;
            }
        }

        switch (firstTimeClick) {
            case 0:
                llDownloadTab.performClick();
                break;
            case 1:
                llAllTab.performClick();

                break;
            case 2:
                llSampleTab.performClick();

                break;

            default:
                break;
        }
    }

    private void setLibraryTab(int selectedTab) {
        // Persists the tab so the next launch reopens it, resets paging, and empties arrAllTitles
        // before any loader fills it.
        SharedPref.setValueBookShelf(mContext, SharedPref.BookShelfSharedPrefKeys.LIBRARY_TAB_STATE,
                String.valueOf(selectedTab));

        selectedTabPosition = selectedTab;
        booksoffset = 0;
        pageNo = 1;
        arrLibraryTitlesCount = 0;

        if (arrAllTitles != null) {
            arrAllTitles.clear();
        }

        // When a forced login applies, this screen closes and the login screen receives this
        // class's canonical name under 'startActivityOnSuccess'.
        if (CustomBookShelfUtils.doShowFoceLogin(mContext, EnumForceLogin.OPENTITLE)) {
            finish();
            Bundle extras = new Bundle();
            extras.putString("startActivityOnSuccess",
                    LibraryActivity.class.getCanonicalName());
            CustomBookShelfUtils.showLoginScreen(mContext, extras);
        } else {
            // Online listing needs both a connection and an online shelf; without a connection
            // both flags are false and the loaders read the database.
            if (Utils.checkNetworkAndShowToast(mContext, false)) {
                if (BookShelfTheme.IS_ONLINE) {
                    doOnlineList = true;
                } else {
                    doOnlineList = false;
                }
                ifInternet = true;
            } else {
                ifInternet = false;
                doOnlineList = false;
            }

            // Any previous list task is cancelled, with interruption allowed, and replaced by one
            // for this tab.
            if (getBookListAsync != null) {
                getBookListAsync.cancel(true);
            }

            getBookListAsync = new GetBookListAsync(doOnlineList, ifInternet);
            if (Utils.doExecuteOnExecutor()) {
                getBookListAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                getBookListAsync.execute();
            }
        }
    }

    public boolean lastreadExist() {
        // True only when a last-read book id is stored and non-empty.
        String lastReadbookId = Utils.getlastFFReadDetails(
                mContext, "bookId", null);

        if (lastReadbookId == null || lastReadbookId.equalsIgnoreCase("") || lastReadbookId.equalsIgnoreCase(null)) {

            return false;
        } else {
            return true;
        }
    }

    public void navigateToBook() {
        String lastReadbookId =
                Utils.getlastFFReadDetails(mContext, "bookId", null);

        Utils.Logv("GloballastRead", "GloballastRead" + lastReadbookId);

        if (lastReadbookId != null && !lastReadbookId.equals("")) {
            String url = "papertrell://navigatetobook/" + lastReadbookId;
            CustomWebClient.getInstance().processUrl(mContext, url, null, null);
        }
    }

    private void hideSoftKeyboard() {
        @SuppressWarnings("unused")
        InputMethodManager imm =
                (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void showSearchBar() {
        // Swaps the tag sub-header for the search bar: closes an open tag list, then animates the
        // search bar in and the sub-header and separator out. The hide animation is cleared on
        // entry, so it is rebuilt each call while the show animation is cached.
        isSearchBarVisible = true;
        taHideAlltitlesBar = null;

        if (isTitleBarShowing) {
            closeTagsGrid();
        }

        searchseperator.setVisibility(View.VISIBLE);
        btsearch.setImageDrawable(getResources().getDrawable(R.drawable.search_btn_selected));

        if (taShowSearchBar == null) {
            taShowSearchBar = GetAnimation.getTranslateAnim(0, 0, -1, 0, 500, Animation.RELATIVE_TO_SELF);
            taShowSearchBar.setFillAfter(true);
        }

        if (taHideAlltitlesBar == null) {
            taHideAlltitlesBar = GetAnimation.getTranslateAnim(0, 0, 0, -1, 500, Animation.RELATIVE_TO_SELF);
            taHideAlltitlesBar.setFillAfter(true);
        }

        rlsubheaderlayout.setAnimation(taHideAlltitlesBar);
        llSperator.setAnimation(taHideAlltitlesBar);
        searchseperator.setAnimation(taShowSearchBar);
        searchseperator.startAnimation(taShowSearchBar);
        rlsubheaderlayout.setVisibility(View.GONE);

        searchseperator.bringToFront();
    }

    private void hideSearchBar() {
        // Reverse of showSearchBar; in library mode both bars stay hidden, since that mode never
        // shows the tag sub-header.
        isSearchBarVisible = false;
        taShowAlltitlesBar = null;

        rlsubheaderlayout.setVisibility(View.VISIBLE);
        searchseperator.setVisibility(View.GONE);
        btsearch.setImageDrawable(getResources().getDrawable(R.drawable.search_btn_normal));

        if (taHideSearchBar == null) {
            taHideSearchBar = GetAnimation.getTranslateAnim(0, 0, 0, -1, 500, Animation.RELATIVE_TO_SELF);
            taHideSearchBar.setFillAfter(true);
        }

        if (taShowAlltitlesBar == null) {
            taShowAlltitlesBar = GetAnimation.getTranslateAnim(0, 0, -1, 0, 500, Animation.RELATIVE_TO_SELF);
            taShowAlltitlesBar.setFillAfter(true);
        }

        if (activityType == ACTIVITY_TYPE_LIBRARY) {
            rlsubheaderlayout.setVisibility(View.GONE);
            searchseperator.setVisibility(View.GONE);
        }

        rlsubheaderlayout.setAnimation(taShowAlltitlesBar);
        llSperator.setAnimation(taShowAlltitlesBar);
        searchseperator.setAnimation(taHideSearchBar);
        searchseperator.startAnimation(taHideSearchBar);

        rlsubheaderlayout.bringToFront();
        llSperator.bringToFront();
    }

    /**
     * event listener for buttons
     */
    private void initListener() {
        // Tags are set here before any performClick, because the onClick listener unboxes them.
        // The light box starts unclickable and only takes taps while the tag list is open.
        flLightBox.setTag(BTN_TYPE_LIGHT_BOX);
        rlsubheaderlayout.setTag(BTN_TYPE_SUB_HEADER);

        flLightBox.setClickable(false);

        flLightBox.setOnClickListener(onClick);
        rlsubheaderlayout.setOnClickListener(onClick);

        gvTags.setOnItemClickListener(onTagsItemClick);

        btnemptyview.setOnClickListener(onClick);
        btnemptyview.setTag(BTN_TYPE_BROWSE_TITLES);

        llDownloadTab.setOnClickListener(onClick);
        llDownloadTab.setTag(BTN_DOWNLOADED_TITLES);

        llAllTab.setOnClickListener(onClick);
        llAllTab.setTag(BTN_ALL_LIBRARY_TITLES);

        llSampleTab.setOnClickListener(onClick);
        llSampleTab.setTag(BTN_SAMPLE_DOWNLOADED_TITLES);

    }

    private void configUI() {
        // Sizes the header image and the top bar to the configured top-bar height.
        ImageView ivHeaderInnerView = (ImageView) findViewById(R.id.ivHeaderInnerView);

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                PapyrusConst.layoutHeights.getTopBarHeight());

        ivHeaderBG.setLayoutParams(param);
        fltopbar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
        if (BookShelfTheme.SHELF_BACKGROUND != null) {
            // A value starting with '#' is parsed as a colour, and Color.parseColor throws on a
            // malformed one; anything else is a file name under the bookshelf base directory,
            // loaded by Glide at screen width with no-op callbacks.
            if (BookShelfTheme.SHELF_BACKGROUND.startsWith("#")) {
                ivBackground.setBackgroundColor(Color.parseColor(BookShelfTheme.SHELF_BACKGROUND));
            } else {
                String sdcard = PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + BookShelfTheme.SHELF_BACKGROUND;
                File file = new File(sdcard);

                GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH,
                        null);
                glideLib.loadImageInto(ivBackground, new GlideListener() {
                    @Override
                    public void onLoadingStarted() {

                    }

                    @Override
                    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {

                    }

                    @Override
                    public void onLoadingComplete(Bitmap loadedImage, int width, int height) {

                    }
                });
            }

        }
        rlMainContentParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // All-titles mode draws the header with its inner view; library mode draws it without one
        // and hides the inner view.
        if (activityType == ACTIVITY_TYPE_ALL_TITLES) {
            BookShelfTheme.SetHeader(ivHeaderBG, ivHeaderInnerView);
        }

        if (activityType == ACTIVITY_TYPE_LIBRARY) {
            BookShelfTheme.SetHeader(ivHeaderBG, null);
            ivHeaderInnerView.setVisibility(View.GONE);
        }
    }

    /**
     * get categorized books
     */
    private ArrayList<TitleObject> getFilteredBooks(String tag) {
        // Returns arrAllTitles itself for the 'All Items' caption, so the caller shares that list;
        // otherwise a new list of titles whose tag map has the exact key, in arrAllTitles order,
        // skipping null titles and null maps. Example: tag 'Poetry' over titles tagged {Poetry},
        // {}, {Poetry, Drama} keeps the first and third. tag must be non-null.
        ArrayList<TitleObject> arrFilteredTags = new ArrayList<TitleObject>();
        if (tag.equalsIgnoreCase(ALL_TAGS_NAME)) {
            arrFilteredTags = arrAllTitles;
        } else {
            for (int i = 0; i < arrAllTitles.size(); i++) {
                TitleObject titleObj = (TitleObject) arrAllTitles.get(i);

                if (titleObj != null) {
                    HashMap<String, Boolean> mapTags = titleObj.getMapTags();

                    if (mapTags == null) {
                        continue;
                    }

                    if (mapTags.containsKey(tag)) {
                        arrFilteredTags.add(titleObj);
                    }
                }
            }
        }

        return arrFilteredTags;
    }

    private ArrayList<TitleObject> getReedemedBooks(ArrayList<String> list) {
        // Keeps titles whose id string equals an entry of list, in arrAllTitles order; an id
        // listed twice adds its title twice. Example: list ['7', '3'] over titles 3, 5, 7 gives 3
        // then 7.
        ArrayList<TitleObject> reedemedTitles = new ArrayList<TitleObject>();
        for (int i = 0; i < arrAllTitles.size(); i++) {
            TitleObject titleObj = arrAllTitles.get(i);

            String id = "" + titleObj.getTitleID();

            for (int ctr = 0; ctr < list.size(); ctr++) {
                if (id.equals(list.get(ctr))) {
                    reedemedTitles.add(titleObj);
                }
            }
        }
        return reedemedTitles;
    }

    private ArrayList<TitleObject> searchBooks(String searchTerm) {
        // Besides matching, each title's download and zip status is copied from its stored row,
        // one database lookup per title, so the grid reflects current states.
        ArrayList<TitleObject> arrFilteredTags = new ArrayList<TitleObject>();

        if (searchTerm.equalsIgnoreCase(ALL_TAGS_NAME)) {
            arrFilteredTags = arrAllTitles;
        } else {
            arrFilteredTags.clear();

            for (int i = 0; i < arrAllTitles.size(); i++) {
                TitleObject titleObj = arrAllTitles.get(i);

                if (titleObj != null) {
                    HashMap<String, Boolean> mapTags = titleObj.getMapTags();

                    String title = titleObj.getTitleName();
                    String author = titleObj.getTitleAuthorName();
                    String bookId = titleObj.getTitleID();

                    title = title == null ? "" : title;
                    author = author == null ? "" : author;

                    Books book = booksViewModel.getBookById(bookId);

                    if (book != null) {
                        if (book.getDownloadStatus() != titleObj.getDownloadStatus()) {
                            titleObj.setDownloadStatus(book.getDownloadStatus());
                        }

                        if (book.getZipStatus() != titleObj.getZipStatus()) {
                            titleObj.setZipStatus(book.getZipStatus());
                        }
                    }

                    // Matching ignores case on title and author. Prefix matches are inserted at
                    // index 0, so among themselves they end up in reverse scan order. Example with
                    // 'the' over Theory, Bathe, The End: Theory gives [Theory], Bathe contains it
                    // and gives [Theory, Bathe], The End gives [The End, Theory, Bathe].
                    if (searchTerm.length() > 0) {
                        // titles starting with the term go first
                        if (title.toUpperCase().startsWith(searchTerm.toUpperCase())) {
                            arrFilteredTags.add(0, titleObj);
                        } else if (title.toUpperCase().contains(searchTerm.toUpperCase())
                                || author.toUpperCase().contains(
                                searchTerm.toUpperCase())) {
                            arrFilteredTags.add(titleObj);
                        }

                        if (!title.toUpperCase().contains(
                                searchTerm.toUpperCase())
                                && author.toUpperCase().contains(
                                searchTerm.toUpperCase())) {
                        }
                    } else {
                        // An empty term keeps every title in list order.
                        arrFilteredTags.add(titleObj);
                    }
                }
            }
        }

        return arrFilteredTags;
    }

    /**
     * show categories on title bar
     */
    @SuppressLint("ResourceType")
    private void openTagsGrid() {
        // Does nothing when there are no tag items. Otherwise shows the tag list and light box,
        // builds the slide-and-fade set and the fade-in once and reuses them, rotates the arrow,
        // and makes the light box clickable so a tap outside the list closes it through
        // BTN_TYPE_LIGHT_BOX.
        if (arrTagItems.size() > 0) {
            isTitleBarShowing = true;

            flgvlayout.setVisibility(View.VISIBLE);

            flLightBox.setVisibility(View.VISIBLE);


            if (openAnimset == null) {
                TranslateAnimation openTagsAnim =
                        GetAnimation.getTranslateAnim(0, 0, -1, 0, 500,
                                Animation.RELATIVE_TO_SELF);

                AlphaAnimation openAlpha = GetAnimation.getAlphaAnimation(0.6f, 1.0f, 700);

                openAnimset = new AnimationSet(true);
                openAnimset.addAnimation(openTagsAnim);
                openAnimset.addAnimation(openAlpha);
                openTagsAnim.setFillAfter(false);
                openAlpha.setFillAfter(false);
            }

            if (fadeIn == null) {
                fadeIn = GetAnimation.getAlphaAnimation(0.0f, 1.0f, 400);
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

    /**
     * hides categories view
     */
    @SuppressLint("ResourceType")
    private void closeTagsGrid() {

        // Runs even when the list is already closed. The views are set GONE and unclickable at
        // once, and the close animations and reverse arrow rotation are started on them
        // afterwards; the main content top margin is zeroed as well.
        isTitleBarShowing = false;

        flgvlayout.setVisibility(View.GONE);

        rlMainContentParam.topMargin = 0;

        if (closeAnimset == null) {
            AlphaAnimation closeAlpha = GetAnimation.getAlphaAnimation(1.0f, 0.8f, 400);

            TranslateAnimation closeTagsAnim =
                    GetAnimation.getTranslateAnim(0, 0, 0, -1, 700,
                            Animation.RELATIVE_TO_SELF);

            closeAnimset = new AnimationSet(true);

            closeTagsAnim.setFillAfter(false);
            closeAlpha.setFillAfter(false);

            closeAnimset.addAnimation(closeTagsAnim);
            closeAnimset.addAnimation(closeAlpha);
        }

        if (fadeOut == null) {
            fadeOut = GetAnimation.getAlphaAnimation(1.0f, 0.0f, 400);
            fadeOut.setInterpolator(new DecelerateInterpolator());
        }

        imgArrows.startAnimation(AnimationUtils.loadAnimation(mContext, R.animator.rotate_inverse));

        flLightBox.setAnimation(fadeOut);
        flLightBox.startAnimation(fadeOut);
        flLightBox.setVisibility(View.GONE);
        flLightBox.setClickable(false);

        flgvlayout.setAnimation(closeAnimset);
        flgvlayout.startAnimation(closeAnimset);

    }

    /**
     * when categories is opened this field keeps track of the selected item
     * position.
     */
    private int prevtag_selectedpos = -1;
    /**
     * Method which implements the <code>OnItemClickListener</code> event
     */

    private AdapterView.OnItemClickListener onTagsItemClick = new AdapterView.OnItemClickListener() {
        // Always closes the list; a tap on the already selected position changes nothing else. A
        // new pick updates the caption with a fade-in, filters arrAllTitles by that tag and pushes
        // the result into the adapter when one exists.
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int pos, long arg3) {

            //animation on Category text on title bar when a category is selected
            if (fadeInAnimation == null) {
                fadeInAnimation = AnimationUtils.loadAnimation(mContext,
                        R.anim.fade_in);
            }

            closeTagsGrid();

            if (prevtag_selectedpos != pos) {
                prevtag_selectedpos = pos;

                String caption = arrTagItems.get(pos);

                Utils.Logv("CAPTION", "caption --> " + caption);

                tvTagCaption.setText(caption);

                tvTagCaption.startAnimation(fadeInAnimation);

                ArrayList<TitleObject> arrFilteredBooks = getFilteredBooks(caption);

                if (myLibraryAdapter != null) {
                    myLibraryAdapter.setArrTitles(arrFilteredBooks);
                    myLibraryAdapter.notifyItemInserted(arrFilteredBooks.size());
                    myLibraryAdapter.setLoaded();
                    notifyDataSetChanged();
                }
            }

        }
    };

    private Animation fadeInAnimation = null;

    /**
     * on screen rotation
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Column count and padding are recomputed only when rotation is allowed.
        super.onConfigurationChanged(newConfig);
        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
            setColumnNum();
        }
    }

    private void setColumnNum() {
        // Columns are the whole number of icon widths that fit the current display width, falling
        // back to 2 when none fit; the leftover width split into numColumns + 1 parts becomes the
        // left padding. Example: width 1080 and icon 300 give 3.6, so 3 columns, leftover 1080 −
        // 900 = 180 and padding 180 / 4 = 45.
        DisplayUtils.setCurrentScreenDimension(getApplicationContext());
        float columnWidth = ((float) DisplayUtils.CURRENT_DISPLAY_WIDTH
                / (float) BookView.getIconWidth());
        int floorValue = (int) Math.floor(columnWidth);
        float f = columnWidth - floorValue;
        numColumns = floorValue;

        if (numColumns <= 0) {
            numColumns = 2;
        }

        // A new GridLayoutManager replaces the old one, and an existing adapter is given the view
        // again before a full refresh.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, numColumns);
        rvLibraryView.setLayoutManager(mLayoutManager);

        int remainingWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH
                - (numColumns * BookView.getIconWidth());
        padding = remainingWidth / (numColumns + 1);

        rvLibraryView.setPadding(padding, 0, 0, 0);
        if (myLibraryAdapter != null) {
            myLibraryAdapter.updateView(rvLibraryView);
        }
        notifyDataSetChanged();
    }


    /**
     * Full refresh of the adapter, skipped while none exists.
     */
    private void notifyDataSetChanged() {
        if (myLibraryAdapter != null) {
            myLibraryAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Chooses the list to show: the starting tag filter in all-titles mode when startFilterPos was
     * found or the launch came from an external link, otherwise searchBooks with the one-shot
     * searchString. In library mode it also sets the empty view: the download and sample tabs (0,
     * 2) show their own text without the browse button, the all tab shows the button.
     */
    private void showBooks() {

        ArrayList<TitleObject> arrFilteredBooks = null;

        if (startFilterPos != -1 && activityType == ACTIVITY_TYPE_ALL_TITLES) {
            arrFilteredBooks = getFilteredBooks(startFilterTag);
        } else {
            if (fromExternalLink && activityType == ACTIVITY_TYPE_ALL_TITLES) {
                arrFilteredBooks = getFilteredBooks(startFilterTag);
            } else {
                if (activityType == ACTIVITY_TYPE_LIBRARY) {
                    arrFilteredBooks = searchBooks(searchString);
                    searchString = "";
                } else if (activityType == ACTIVITY_TYPE_ALL_TITLES) {
                    arrFilteredBooks = searchBooks(searchString);
                    searchString = "";
                }

                if (activityType == ACTIVITY_TYPE_LIBRARY) {
                    tvemptyview.setText(mContext.getString(R.string.bs_library_empty_text));
                    if (selectedTabPosition == 0 || selectedTabPosition == 2) {
                        if ((arrFilteredBooks == null || arrFilteredBooks.isEmpty())) {
                            rlemptyviewlayout.setVisibility(View.VISIBLE);
                            btnemptyview.setVisibility(View.GONE);

                            tvemptyview.setText(mContext.getString(R.string.bs_library_download_empty_text));
                        } else {
                            if (arrFilteredBooks.size() > 0) {
                                rlemptyviewlayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if ((arrFilteredBooks == null || arrFilteredBooks.isEmpty())) {
                            rlemptyviewlayout.setVisibility(View.VISIBLE);
                            btnemptyview.setVisibility(View.VISIBLE);
                        } else {
                            if (arrFilteredBooks.size() > 0) {
                                rlemptyviewlayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
        // The first call for a tab builds the adapter with the current padding, hides the grid and
        // reveals it when a fade-in ends; later calls swap in the new list. setLoaded is called on
        // both paths.
        if (arrFilteredBooks != null) {
            Utils.Logv("SEARCH", "BEFORE SETADAPTER" + arrFilteredBooks.size());
            if (first) {
                rvLibraryView.setVisibility(View.INVISIBLE);
                PapyrusConst.IS_ALL_TITLES_LOADING = false;
                myLibraryAdapter = new LibraryAdapter(mContext, arrFilteredBooks,
                        (activityType == ACTIVITY_TYPE_LIBRARY),
                        categoriesBook, rvLibraryView, padding);

                rvLibraryView.setAdapter(myLibraryAdapter);
                myLibraryAdapter.setLoaded();

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.fade_in);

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


                first = false;

            } else {
                myLibraryAdapter.setArrTitles(arrFilteredBooks);
                myLibraryAdapter.notifyItemInserted(arrFilteredBooks.size());
                myLibraryAdapter.setLoaded();
            }

            // A new load-more listener replaces the previous one on every call. It fetches another
            // page only while loadMoreData holds and the last count reached booksLimit. Example: a
            // 20-row database page leaves the count at 20, so pageNo goes 1 to 2 and booksoffset 0
            // to 20; a following 7-row page sets the count to 7 and paging stops.
            myLibraryAdapter.setOnLoadMoreListener(new LibraryAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (loadMoreData) {
                        if (arrLibraryTitlesCount >= booksLimit) {
                            pageNo = pageNo + 1;
                            if (pageNo > 1) {
                                booksoffset = booksoffset + booksLimit;
                            }
                            // The footer loader stays visible until the next list task's
                            // onPostExecute hides it.
                            llFooter.setVisibility(View.VISIBLE);
                            if (Utils.doExecuteOnExecutor()) {
                                new GetBookListAsync(doOnlineList, ifInternet)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                new GetBookListAsync(doOnlineList, ifInternet).execute();
                            }

                            notifyDataSetChanged();
                        }
                    }
                }
            });

            if (fadeInAnimation == null) {
                fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            }

        }
    }

    /**
     * this method is called on user's pressing back button
     */
    @Override
    public void onBackPressed() {
        // With no pane and no tag list open, back leaves the screen; if GO_TO_HOME_ACTIVITY is set
        // it is cleared, LogoutActivity.RESTART_ACTIVITY is reset and BookStoreActivity starts
        // with CLEAR_TOP first. An open pane is closed first, even when the tag list is also open,
        // which then closes on a later press.
        if (!mSlidingLayout.isOpen() && !isTitleBarShowing) {
            if (PapyrusConst.GO_TO_HOME_ACTIVITY) {
                PapyrusConst.GO_TO_HOME_ACTIVITY = false;
                Intent intent = new Intent(this, BookStoreActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LogoutActivity.RESTART_ACTIVITY = false;
                startActivity(intent);

                finish();
            } else {
                finish();
            }

            overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);
        } else if (mSlidingLayout.isOpen() && this.isTitleBarShowing) {
            mSlidingLayout.closePane();
        } else if (mSlidingLayout.isOpen()) {
            mSlidingLayout.closePane();

        } else if (isTitleBarShowing) {
            closeTagsGrid();
        }
    }

    @Override
    protected void onPause() {
        // Forwards the pause to the adapter when one exists.
        super.onPause();
        if (myLibraryAdapter != null) {
            myLibraryAdapter.onPause();
        }
    }

    @Override
    protected void onResume() {
        // Marks this class as the current category, refreshes the slide menu and lets the adapter
        // recheck the selected tab; an adapter left with no items shows the download-empty text.
        super.onResume();
        BookShelfTheme.CURRENT_CATEGORY = LibraryActivity.class.getSimpleName();

        if (slideMenu != null) {
            slideMenu.invalidate();
        }
        slideMenu.onResume();
        if (myLibraryAdapter != null) {
            myLibraryAdapter.onResume(selectedTabPosition);
            if (myLibraryAdapter.getItemCount() == 0) {
                tvemptyview.setText(mContext.getString(R.string.bs_library_download_empty_text));
                rlemptyviewlayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addTagItems() {
        // Only all-titles mode has tags: 'All Items' first, then the store's filter tags.
        // startFilterPos becomes the first case-insensitive match of startFilterTag. Example:
        // store tags [Fiction, History] with start tag 'history' give [All Items, Fiction,
        // History] and position 2.
        if (activityType == ACTIVITY_TYPE_ALL_TITLES) {

            arrTagItems.add(ALL_TAGS_NAME);
            if (BookStoreActivity.arrFilterTags != null) {
                arrTagItems.addAll(BookStoreActivity.arrFilterTags);
                for (int i = 0; i < arrTagItems.size(); i++) {
                    if (arrTagItems.get(i).equalsIgnoreCase(startFilterTag)) {
                        startFilterPos = i;
                        break;
                    }
                }
            }
        }
    }

    public void startLoading() {
        // Shows the loader view when it was found.
        if (_loader != null) {
            _loader.setVisibility(View.VISIBLE);
        }
    }

    public void stopLoading() {
        // Hides the loader view when it was found.
        if (_loader != null) {
            _loader.setVisibility(View.GONE);
        }
    }

    private void setFilterTags() {
        // Library mode only clears the caption. All-titles mode attaches the tag adapter, shows
        // the start tag or 'All Items', and stores the tag list's measured height in gvTagHeight
        // on every global layout, since the listener stays registered.
        if (activityType == ACTIVITY_TYPE_LIBRARY) {
            tvTagCaption.setText("");
        } else {
            tagsAdapter = new LibraryTagsAdapter(mContext, R.layout.library_tags_griditems, arrTagItems);
            gvTags.setAdapter(tagsAdapter);

            if (startFilterTag != null) {
                tvTagCaption.setText(startFilterTag);
            } else {
                tvTagCaption.setText(ALL_TAGS_NAME);
            }

            ViewTreeObserver vtoGvTags = gvTags.getViewTreeObserver();

            vtoGvTags.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    gvTagHeight = gvTags.getMeasuredHeight();
                }
            });
        }
    }

    private void createAllTitleBooks() {

        // Copies the store's title map values into a new arrAllTitles list; a null map leaves the
        // list as it is.
        if (BookStoreActivity.mapTitles != null) {
            Utils.Logv("DEVTAG", " arrAllTitles ----> " + arrAllTitles);
            arrAllTitles = new ArrayList<>(BookStoreActivity.mapTitles.values());
        }
    }

    @SuppressLint("NewApi")
    private void getSampleBooksFromDB(
            HashMap<String, String> issampleExist)
            throws UnsupportedEncodingException {

        // Reads stored books with zip status 1 ordered by DownloadedDateTime, limited to
        // numColumns rows from offset 0, and rebuilds arrAllTitlesDB and arrAllSampleTitles from
        // them.
        arrAllSampleTitles.clear();

        List<Books> listBooks = booksViewModel.getBooksSampleZipStatus(1, "DownloadedDateTime", numColumns, 0);
        if (listBooks != null) {
            arrAllTitlesDB = new ArrayList<>();
            arrAllTitlesDB.addAll(getTitleObjects(listBooks, issampleExist));
            arrAllSampleTitles.addAll(arrAllTitlesDB);
        }
    }

    @SuppressLint("NewApi")
    private void getBooksFromDB(
            HashMap<String, String> issampleExist)
            throws UnsupportedEncodingException {

        // Reads one page, booksLimit rows from booksoffset ordered by BookOrder, for the selected
        // tab: getBooksByStatus(2, 0) for tab 0, every book for tab 1, zip status 1 for tab 2. Any
        // other tab value keeps the previous listBooks1.
        switch (selectedTabPosition) {
            case 0:
                try {
                    listBooks1 = booksViewModel.getBooksByStatus(2, 0, "BookOrder", booksLimit, booksoffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                listBooks1 = booksViewModel.getBooksByOrder("BookOrder", booksLimit, booksoffset);
                break;
            case 2:
                listBooks1 = booksViewModel.getBooksSampleZipStatus(1, "BookOrder", booksLimit, booksoffset);
                break;
            default:
                break;
        }
        // Page 1 replaces arrAllTitles with a copy and later pages append; the page size becomes
        // arrLibraryTitlesCount for the next onLoadMore check.
        if (listBooks1 != null) {
            arrAllTitlesDB = new ArrayList<>();
            arrAllTitlesDB = getTitleObjects(listBooks1, issampleExist);
            arrLibraryTitlesCount = arrAllTitlesDB.size();
            if (pageNo == 1) {
                arrAllTitles = new ArrayList<>(arrAllTitlesDB);
            } else {
                arrAllTitles.addAll(arrAllTitlesDB);
            }

        }
    }

    private ArrayList<TitleObject> getTitleObjects(List<Books> listBooks, HashMap<String, String> sampleTitle) {
        // Converts rows into TitleObjects, URL-decoding each name as UTF-8 and keeping the raw
        // name if the charset is refused.
        ArrayList<TitleObject> arrAllTitlesDB = new ArrayList<>();

        for (Books book : listBooks) {
            String imgPath;
            int rowid = book.getPk();
            String Id = book.getBookID();
            String name = book.getBookName();
            try {
                name = URLDecoder.decode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            imgPath = book.getImgUrl();
            String cdnUrl = book.getCdnUrl();
            String zipurl = book.getZipUrl();
            String MD5 = book.getDownloadedChecksum();
            String imageCheckSum = book.getBookImageCheckSum();

            int downloadStatus = book.getDownloadStatus();
            String titlePrice = book.getTitlePrice();
            int zipStatus = book.getZipStatus();
            int titlePurchaseState = book.getTitlePurchaseStatus();
            int titleType = book.getTitleType();

            // The sample flag comes from the feed map; with no entry there, a row with zip status
            // 1 and download status 2 is marked "true".
            String isSampleTitleExist = sampleTitle.get(book.getBookID());
            if (isSampleTitleExist == null && zipStatus == 1 && downloadStatus == 2) {
                isSampleTitleExist = "true";
            }
            TitleObject titleObject = new TitleObject(rowid, Id, name, imgPath, null, MD5, imageCheckSum, null, zipurl, downloadStatus, titlePrice, titlePurchaseState, isSampleTitleExist, cdnUrl);
            titleObject.setTitleType(titleType);
            titleObject.setZipStatus(zipStatus);
            titleObject.setOrder(book.getBookOrder());
            // The global CURRENT_BOOK_CHECKSUM is overwritten per row, so after the loop it holds
            // the last row's checksum.
            PapyrusConst.CURRENT_BOOK_CHECKSUM = MD5;
            arrAllTitlesDB.add(titleObject);
        }
        return arrAllTitlesDB;
    }

    /**
     * Reads one database page off the main thread, then shows it and hides the footer, spinner and
     * loader. Sample flags come from arrTitlesisSampleKey as filled by the most recent feed parse,
     * if any.
     */
    private class GetBooksFromDBAsync
            extends
            AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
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

            llFooter.setVisibility(View.GONE);
            pddialog.setVisibility(View.GONE);
            stopLoading();
        }
    }

    /**
     * Captures the online and connection flags at creation, so a later network change only affects
     * the next task. All-titles mode copies the store map; library tab 1 with a connection parses
     * a feed page; tabs 0 and 2 and offline loads go through GetBooksFromDBAsync.
     */
    private class GetBookListAsync
            extends
            AsyncTask<Void, String, Void> {

        private int currParsingBookIndex = 0;

        boolean doOnline;
        boolean ifInternet;

        public GetBookListAsync(Boolean doOnline,
                                Boolean ifInternet) {

            // Clears the global IS_ALL_TITLES_LOADING flag when the task is created.
            PapyrusConst.IS_ALL_TITLES_LOADING = false;
            this.doOnline = doOnline;
            this.ifInternet = ifInternet;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With a title list from the intent the current titles are shown at once; offline
            // library loads start the database task here, before doInBackground runs.
            if (titlesList != null && titlesList.size() > 0) {
                showBooks();
            } else {
                if (activityType == ACTIVITY_TYPE_LIBRARY) {
                    if (!ifInternet) {
                        if (Utils.doExecuteOnExecutor()) {
                            new GetBooksFromDBAsync().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new GetBooksFromDBAsync().execute();
                        }
                    }
                } else if (activityType == ACTIVITY_TYPE_ALL_TITLES) {

                }
            }
        }

        @SuppressLint("NewApi")
        @Override
        protected Void doInBackground(Void... params) {
            if (activityType == ACTIVITY_TYPE_ALL_TITLES) {

                Utils.Logv("DEVTAG", " storeXMLPATH ----> " + activityType);

                createAllTitleBooks();
            } else if (activityType == ACTIVITY_TYPE_LIBRARY && ifInternet) {

                // Tabs 0 and 2 never call the feed; they only read stored rows.
                if (selectedTabPosition == 0 || selectedTabPosition == 2) {
                    // With the online mode off, onPostExecute starts the DB read instead.
                    if (doOnline) {
                        if (Utils.doExecuteOnExecutor()) {
                            new GetBooksFromDBAsync().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new GetBooksFromDBAsync().execute();
                        }
                    }
                } else {
                    // Tab 1 fetches page pageNo of the remote library; no connection or a failed
                    // request leaves in null and nothing is parsed.
                    InputStream in = null;

                    if (Utils.checkNetworkStatus(mContext)) {
                        in = getBookList();
                    }

                    if (in != null) {

                        gettingBooksFromResponse = true;

                        StoreXMLParser storeXMLParser = new StoreXMLParser(in);
                        LinkedHashMap<String, TitleObject> mapTitles = storeXMLParser
                                .getTitles(CustomBookShelfUtils.getDownloadedBooksStatus(LibraryActivity.this));
                        // The parsed filter tags replace arrTagItems.
                        arrTagItems = storeXMLParser.getFilterTags();

                        // An empty page ends paging for this screen and clears the global flag
                        // too.
                        if (mapTitles == null || mapTitles.size() == 0) {
                            loadMoreData = false;
                            PapyrusConst.IS_LOAD_MORE = false;
                        }

                        if (mapTitles != null) {
                            for (TitleObject titleObject : mapTitles
                                    .values()) {
                                arrTitlesisSampleKey.put(titleObject.getTitleID(), titleObject.getIsSampleTitleExist());

                                // Each feed title is written to the database with the next
                                // insertOrderNo, so feed order becomes BookOrder.
                                InsertOrUpdate(titleObject, insertOrderNo++);

                                // With the online mode off, the DB read fills the list from the
                                // stored rows.
                                if (doOnline || (titlesList != null && titlesList.size() > 0)) {
                                    arrAllTitles.add(titleObject);
                                }

                                // The count grows by one per title across pages, since only
                                // setLibraryTab resets it.
                                arrLibraryTitlesCount = arrLibraryTitlesCount + 1;
                            }
                        }
                    }
                }

                // A title list from the intent narrows arrAllTitles to those ids.
                if (titlesList != null && titlesList.size() > 0) {
                    arrAllTitles = getReedemedBooks(titlesList);
                }
            }

            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Void result) {
            // All-titles mode shows the titles and then builds the tag list. Library mode shows
            // intent-listed titles, shows feed titles directly when online, or starts the database
            // read when connected without online listing; with no connection nothing starts here,
            // because onPreExecute already did it.
            super.onPostExecute(result);

            stopLoading();

            if (activityType == ACTIVITY_TYPE_ALL_TITLES) {
                showBooks();

                setFilterTags();
            } else if (activityType == ACTIVITY_TYPE_LIBRARY) {
                if (titlesList != null && titlesList.size() > 0) {
                    showBooks();

                } else {
                    if (activityType == ACTIVITY_TYPE_LIBRARY && ifInternet && !doOnline) {

                        if (Utils.doExecuteOnExecutor()) {
                            new GetBooksFromDBAsync()
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new GetBooksFromDBAsync().execute();
                        }
                    } else if (ifInternet && doOnline) {
                        showBooks();
                    }
                }
            }

            // Footer and spinner are hidden on every path, even when a database task is still
            // running.
            llFooter.setVisibility(View.GONE);
            pddialog.setVisibility(View.GONE);
        }

        private boolean pKeyExists(String Id) {
            // Outside a feed parse it returns true. During one it returns whether Id is already in
            // arrHashResponseBooks, re-putting it as true when present.
            boolean z = true;
            if (gettingBooksFromResponse) {
                if (arrHashResponseBooks.containsKey(Id)) {
                    arrHashResponseBooks.remove(Id);
                    arrHashResponseBooks.put(Id, true);
                } else {
                    z = false;
                }
            }

            return z;
        }

        private void InsertOrUpdate(TitleObject titleObject, int order) {

            // Maps a feed title onto a Books row and hands it to insertBook with true. Any
            // exception is printed and swallowed, so one bad title does not stop the parse loop.
            try {
                String version = "1.0";
                // A non-empty third entry from getDownloadedBooksStatus makes its second entry the
                // checksum stored; otherwise the feed checksum is used.
                String[] arrZipStatus = CustomBookShelfUtils
                        .getDownloadedBooksStatus((PapyrusBaseLibraryActivity) mContext, titleObject
                                .getTitleID());
                String checksum = "";

                if (!arrZipStatus[2].equalsIgnoreCase("")) {
                    checksum = arrZipStatus[1];
                } else {
                    checksum = titleObject.getBookChecksum();
                }

                PurchaseStates purchaseState = titleObject.getTitlePurchaseState();
                String imgPath = titleObject.getTitleImage();
                String cdnImgPath = "";
                // The CDN image path is stored only when present, otherwise an empty string.
                if (titleObject.getCdnTitleImage() != null && !titleObject.getCdnTitleImage().equalsIgnoreCase("")) {
                    cdnImgPath = titleObject.getCdnTitleImage();
                }

                Books book = new Books();
                book.setBookID(titleObject.getTitleID());
                book.setBookName(Encoder.utf8Encode(titleObject.getTitleName()));
                book.setImgUrl(imgPath);
                book.setCdnUrl(cdnImgPath);
                book.setZipUrl("");
                book.setBookVersion(version);
                book.setTitlePurchaseStatus(purchaseState.getValue());
                book.setDownloadedChecksum(checksum);
                book.setBookImageCheckSum(titleObject.getImageChecksum());
                book.setBookOrder(order);
                book.setTitleType(titleObject.getTitleType());

                int downloadStatus = titleObject.getDownloadStatus();

                // a changed zip on a downloaded title is marked for update
                if (IsZipModified(titleObject.getTitleID(), titleObject.getBookChecksum()) && downloadStatus == 2) {
                    downloadStatus = 4;
                }

                book.setDownloadStatus(downloadStatus);
                // Date, price and splash get the "NoUpdate" string and zip status and stats token
                // get -2, the same for every feed title, as are the empty zip URL and version
                // "1.0".
                book.setDownloadedDateTime("NoUpdate");
                book.setTitlePrice("NoUpdate");
                book.setSplashImage("NoUpdate");
                book.setZipStatus(-2);
                book.setIsStatsAccessToken(-2);
                booksViewModel.insertBook(book, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private boolean IsZipModified(String ID, String newChecksum) {
            // False when no row exists for ID, when the stored zip status is 1, or when the
            // checksums match ignoring case and the stored status is not 4; true otherwise.
            // Example: stored zip status 0, checksum 'ab' and status 2 with new checksum 'cd' give
            // true. newChecksum must be non-null.
            boolean z = true;

            Books book = booksViewModel.getBookById(ID);

            if (book != null) {
                int zipStatus = book.getZipStatus();
                String checksum = book.getDownloadedChecksum();
                int bookStatus = book.getDownloadStatus();

                if (zipStatus == 1) {
                    z = false;
                } else {
                    if (newChecksum.equalsIgnoreCase(checksum) && bookStatus != 4) {
                        z = false;
                    }
                }
            } else {
                z = false;
            }
            return z;
        }

        private InputStream getBookList() {
            // Requests page pageNo of this shelf's library with the current access token; an
            // exception is printed and null is returned.
            InputStream in = null;
            try {
                in = SocialLayer.getLibraryData(PapyrusConst.BOOK_SHELF_ID, MBConst.ACCESS_TOKEN, pageNo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return in;
        }

        private void getBooksFromDBLazyLoading() throws UnsupportedEncodingException {
            // Reads 20 books ordered by BookOrder, skipping the first 20, and appends their title
            // objects to arrAllTitles.
            List<Books> books = booksViewModel.getBooksByOrder("BookOrder", 20, 20);
            if (books != null && !books.isEmpty()) {
                arrAllTitles.addAll(getTitleObjects(books, null));
            }
        }


    }

}
