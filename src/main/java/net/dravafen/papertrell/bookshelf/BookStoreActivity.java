/*
 * onCreate first handles the extras, which may send the user to the splash screen instead.
 * initShelf then fixes the shelf id and theme, and init and configUI build the views. refreshPage
 * runs GetStoreDataAsync, which fetches store.xml or uses the cached copy kept per shelf id with
 * an expiry time. It then parses the file, and showStore publishes the static store data and
 * rebuilds the BookShelf adapter. The shelf settings and the user's recent activities load
 * alongside this. A link or shortcut saved from the extras is opened after each load.
 */
package net.dravafen.papertrell.bookshelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.xpath.XPathConstants;

import net.dravafen.papertrell.async.GetStoreShelfSettingsAsync;
import net.dravafen.papertrell.async.GetUserRecentActivities;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.XMLParser;
import net.dravafen.papertrell.bookshelfparser.CategoryData;
import net.dravafen.papertrell.bookshelfparser.GroupData;
import net.dravafen.papertrell.bookshelfparser.StoreXMLParser;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.interfaces.GetShelfSettingsListener;
import net.dravafen.papertrell.interfaces.UserActivityListener;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.ProductPriceHandler;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.MyShelfUtils;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;

import org.dom4j.Node;

/**
 * The store home. It sets up the shelf from the bundled BookShelf assets, loads the store (groups,
 * titles, categories and filter tags) from the server or from the cached copy and shows it as
 * shelf rows and banners, with the slide menu. The store data it holds is read by the other store
 * screens through the static fields.
 */
public class BookStoreActivity extends PapyrusBaseLibraryActivity {

	private static final String TAG = "BookStoreActivity";
	/**
	 * The cached store answer is kept in the shelf folder, so the store can still be shown
	 * offline.
	 */
	private static final String STORE_XML_FILE = "store.xml";
	/**
	 * The shelf id is appended to this key, so each shelf has its own expiry time in milliseconds.
	 */
	private static final String STORE_EXPIRY_KEY = "storeExpiryTime_";

	/**
	 * The titles of the loaded store by title id; null until a store has been loaded.
	 */
	public static LinkedHashMap<String, TitleObject> mapTitles = null;
	/**
	 * Replaced on every load that reaches showStore.
	 */
	public static ArrayList<String> arrFilterTags = null;
	/**
	 * The user's recent titles, fetched after the store starts; read by UserActivity.
	 */
	public static LinkedHashMap<String, TitleObject> mapUserTitles = null;
	/**
	 * Set from the same fetch as mapUserTitles.
	 */
	public static HashMap<String, String> userTitleList = null;
	/**
	 * One list for the whole process: ProductPriceHandler keeps it from class load on, so it is
	 * only ever refilled in place.
	 */
	private static final ArrayList<String> arrStoreTitleIDs = new ArrayList<String>();

	private Context mContext;
	private CustomSlidingPanel mSlidingLayout;
	private BookStoreSlideMenu slideMenu;
	private SlideMenuButton btnOpenSlideMenu;
	private RelativeLayout rlContainer;
	private FrameLayout flTopBar;
	private ImageView ivHeaderBG, ivHeaderInnerView, ivBackground;
	private ImageButton btsearch;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView rvBookShelf;
	private PullToRefreshScrollView svBookScrollerFullLength;
	private LinearLayout llTriggerScroll;
	private TextView tvEmpty;
	private ProgressBar pddialog;

	private BookShelf bookShelf;
	private GetStoreDataAsync getStoreDataAsync;
	/**
	 * A link the store was started with; it is opened once the store has been shown.
	 */
	private Uri navigationUri = null;
	/**
	 * Class name of a shortcut's screen. It is started after the store is shown and then cleared.
	 */
	private String targetClass = null;
	/**
	 * The link and shortcut class handed on through the splash screen to the store it starts.
	 */
	private static Uri pendingNavigationUri = null;
	private static String pendingTargetClass = null;
	/**
	 * The store showing now. A store replaced by a new one (CLEAR_TOP) is destroyed after the new
	 * one started, so only the current store may stop the shared shelf state.
	 */
	private static BookStoreActivity currentStore = null;

	/**
	 * The ids of the store's titles, the same list object on every call.
	 */
	public static ArrayList<String> getStoreTitleIDs() {
		return arrStoreTitleIDs;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// When the store closes for the splash screen, nothing else is set up and currentStore is
		// not claimed.
		if (readExtras(getIntent())) {
			return;
		}
		// The store claims currentStore before any other setup, so that an older store's onDestroy
		// leaves the shared shelf state alone.
		currentStore = this;
		// Runs before the layout is built, because configUI reads the theme it loads and the store
		// load uses the shelf id it sets.
		initShelf();
		Utils.setHardWareFlags(getWindow());
		DisplayUtils.setScreenConfiguration(this);

		if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// setStatusBarColor exists only from Lollipop on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
			}
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.bss_store_home);
		init();
		configUI();

		// Downloads left half done by an earlier run go back to their resting state.
		if (!anyBooksDownloading()) {
			DownloadService.cancelInterruptedDownloads(this);
		}
		ProductPriceHandler.init(this);

		// A start with extras (after a login, from a link or a notification) asks the server
		// again; purchase states depend on the user.
		refreshPage(false, true, getIntent().getBundleExtra("BundleExtra") != null);
		getShelfSettings();
		getUserRecentActivities();
	}

	/**
	 * The shelf id comes from the saved choice (after a shelf switch) or from the bundled
	 * BookShelf/BookShelf.xml; the bundled shelf files are copied into the shelf folder once and
	 * the shelf theme is read from its app.xml.
	 */
	private void initShelf() {
		XMLParser bookShelfXMLParser = null;
		try {
			// If the asset is missing, the parser stays null and both values come back as "".
			bookShelfXMLParser = new XMLParser(getAssets().open("BookShelf/BookShelf.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		String shelfId = getBookShelfValue(bookShelfXMLParser, "BookShelfId");
		String shelfName = getBookShelfValue(bookShelfXMLParser, "BookShelfName");

		BookShelfTheme.DEFAULT_BOOKSHELF_ID = shelfId;
		// A saved shelf id takes priority over the bundled one. An empty saved id falls back to
		// the bundled one.
		PapyrusConst.BOOK_SHELF_ID = SharedPref.getValueBookShelf(mContext,
				SharedPref.BookShelfSharedPrefKeys.BOOKSHELF_ID, shelfId);
		if (TextUtils.isEmpty(PapyrusConst.BOOK_SHELF_ID)) {
			PapyrusConst.BOOK_SHELF_ID = shelfId;
		}
		PapyrusConst.BOOK_SHELF_NAME = SharedPref.getValueBookShelf(mContext,
				SharedPref.BookShelfSharedPrefKeys.BOOKSHELF_NAME, shelfName);

		// The shelf folder is named after the shelf id, so the folders are set up again now that
		// the id is known.
		PapyrusBaseLibraryActivity.createBaseDirectory(mContext);
		File appXml = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY, "app.xml");
		// The copy runs when the extracted flag is unset or app.xml is gone.
		if (!SharedPref.getValueBookShelf(mContext, SharedPref.BookShelfSharedPrefKeys.BOOK_EXTRACTED_STATE, false)
				|| !appXml.exists()) {
			new MyShelfUtils().createBookShelfFolder(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY);
			copyAssetFolder("BookShelf", PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY);
			// copyAssetFolder only logs errors, so the flag is set even after a partial copy. A
			// missing app.xml still triggers another copy on the next start.
			SharedPref.setValueBookShelf(mContext, SharedPref.BookShelfSharedPrefKeys.BOOK_EXTRACTED_STATE, true);
		}
		// Without app.xml, the theme keeps its current values.
		if (appXml.exists()) {
			Utils.parseBookShelfAppXML(false, PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY, mContext, true);
		}
		MBlurbUtils.initSocialLayerValues(mContext);
	}

	/**
	 * The text of ./PapertrellApplication/&lt;name&gt; in BookShelf.xml, or "" when it is missing.
	 */
	private String getBookShelfValue(XMLParser bookShelfXMLParser, String name) {
		if (bookShelfXMLParser != null) {
			Node node = (Node) bookShelfXMLParser.parse("./PapertrellApplication/" + name, XPathConstants.NODE);
			if (node != null) {
				return node.getText().trim();
			}
		}
		return "";
	}

	private void copyAssetFolder(String assetPath, String targetPath) {
		try {
			// AssetManager.list returns an empty array for a plain file. That is how the loop
			// below tells files from folders.
			String[] names = getAssets().list(assetPath);
			if (names == null) {
				return;
			}
			new File(targetPath).mkdirs();
			for (String name : names) {
				String childAssetPath = assetPath + "/" + name;
				String childTargetPath = targetPath + File.separator + name;
				String[] children = getAssets().list(childAssetPath);
				// An asset with children is a folder and is copied recursively. Anything else is
				// streamed out as a file.
				if (children != null && children.length > 0) {
					copyAssetFolder(childAssetPath, childTargetPath);
				} else {
					InputStream in = getAssets().open(childAssetPath);
					FileUtils.writeToSDCard(in, childTargetPath);
					in.close();
				}
			}
		} catch (IOException e) {
			Utils.Loge(TAG, "copying the bundled shelf failed: " + e.getMessage());
		}
	}

	/**
	 * The store is started with: the link to open (PapyrusConst.NAVIGATION_URL, at the top or in
	 * "BundleExtra"), a shortcut's class to open ("targetClass"), whether the app bundles its own
	 * book ("IsBundleShelf", which makes it a standalone shelf) and whether to show the splash
	 * ("showSplashScreen": the splash screen is shown instead, and it starts the store again).
	 *
	 * @return true when this store closes for the splash screen
	 */
	private boolean readExtras(Intent intent) {
		navigationUri = intent.getParcelableExtra(PapyrusConst.NAVIGATION_URL);
		Bundle bundleExtras = intent.getBundleExtra("BundleExtra");
		// The top-level extra takes priority over the one inside the bundle.
		if (navigationUri == null && bundleExtras != null) {
			navigationUri = bundleExtras.getParcelable(PapyrusConst.NAVIGATION_URL);
		}
		targetClass = intent.getStringExtra("targetClass");
		// Changed only when the extra is present; otherwise the static keeps its earlier value.
		if (intent.hasExtra("IsBundleShelf")) {
			BookShelfTheme.IS_STANDALONE_SHELF = intent.getBooleanExtra("IsBundleShelf", true);
		}
		if (intent.getBooleanExtra(PapyrusConst.SHOW_SPLASH_SCREEN, false)) {
			// The values are stored statically because the splash screen starts the store again
			// without them.
			pendingNavigationUri = navigationUri;
			pendingTargetClass = targetClass;
			startActivity(new Intent(mContext, BookShelfSplashScreen.class));
			finish();
			return true;
		}
		// On that second start, the saved values fill in whatever the intent lacks.
		if (navigationUri == null) {
			navigationUri = pendingNavigationUri;
		}
		if (targetClass == null) {
			targetClass = pendingTargetClass;
		}
		// Cleared so that later starts of the store do not reuse them.
		pendingNavigationUri = null;
		pendingTargetClass = null;
		return false;
	}

	private void init() {
		rlContainer = (RelativeLayout) findViewById(R.id.bssStoreContainer);
		flTopBar = (FrameLayout) findViewById(R.id.bssStoreTopBar);
		ivHeaderBG = (ImageView) findViewById(R.id.bssStoreHeaderBg);
		ivHeaderInnerView = (ImageView) findViewById(R.id.bssStoreHeaderLogo);
		ivBackground = (ImageView) findViewById(R.id.bssStoreBackground);
		btsearch = (ImageButton) findViewById(R.id.bssStoreSearchButton);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.bssStoreRefresh);
		rvBookShelf = (RecyclerView) findViewById(R.id.bssStoreShelf);
		svBookScrollerFullLength = (PullToRefreshScrollView) findViewById(R.id.bssStoreFullLength);
		llTriggerScroll = (LinearLayout) findViewById(R.id.bssStoreTriggerScroll);
		tvEmpty = (TextView) findViewById(R.id.bssStoreEmpty);
		pddialog = (ProgressBar) findViewById(R.id.bssStoreProgress);
		btnOpenSlideMenu = (SlideMenuButton) findViewById(R.id.bssStoreMenuButton);
		slideMenu = (BookStoreSlideMenu) findViewById(R.id.bssStoreSlideMenu);
		mSlidingLayout = (CustomSlidingPanel) findViewById(R.id.bssStoreSlidingPanel);
		mSlidingLayout.setSliderFadeColor(Color.TRANSPARENT);

		rvBookShelf.setLayoutManager(new LinearLayoutManager(mContext));

		slideMenu.initBookStoreSlideMenu(mContext, this, null);
		btnOpenSlideMenu.initMenu(mSlidingLayout, slideMenu, rlContainer,
				MBlurbUtils.mbIsUserLoggedIn(mContext),
				new BookStoreSlideMenu.SlideViewListener() {
					@Override
					public void onPanelOpened() {
					}

					@Override
					public String[] onPanelClosed() {
						// The panel's closing callback and getImage both return a random book
						// image from CustomBookShelfUtils.
						return CustomBookShelfUtils.getRandomBookImage();
					}

					@Override
					public String[] getImage() {
						return CustomBookShelfUtils.getRandomBookImage();
					}
				});

		btsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlidingLayout.closePane();
				startActivity(new Intent(mContext, SearchTitleActivity.class));
			}
		});

		// A pull reloads the store from the server, but never while a title is downloading.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (Utils.checkNetworkAndShowToast(mContext, true) && !anyBooksDownloading()) {
					refreshPage(false, false, true);
				} else {
					// When the refresh is refused, the spinner must be stopped here, because no
					// load will stop it.
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		});
	}

	/**
	 * Applies the shelf theme: header size and images, button icons and the shelf background.
	 */
	private void configUI() {
		if (PapyrusConst.layoutHeights != null) {
			flTopBar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
		}
		BookShelfTheme.SetHeader(ivHeaderBG, ivHeaderInnerView);

		// Header text brighter than 130 on ColorUtils' scale selects the _selected icons; any
		// other value selects the normal ones.
		if (ColorUtils.getBrightness(BookShelfTheme.HEADER_TEXT_COLOR) > 130) {
			BookShelfTheme.NAV_MENU_BTN = R.drawable.navbutton_menu_selected;
			BookShelfTheme.SEARCH_BTN = R.drawable.search_btn_selected;
		} else {
			BookShelfTheme.SEARCH_BTN = R.drawable.search_btn_normal;
			BookShelfTheme.NAV_MENU_BTN = R.drawable.navbutton_menu;
		}
		btsearch.setImageDrawable(getResources().getDrawable(BookShelfTheme.SEARCH_BTN));
		btnOpenSlideMenu.setImageDrawable(getResources().getDrawable(BookShelfTheme.NAV_MENU_BTN));
		btsearch.setVisibility(BookShelfTheme.ENABLE_SEARCH ? View.VISIBLE : View.GONE);

		if (BookShelfTheme.SHELF_BACKGROUND != null) {
			// A value starting with "#" is a colour. Any other value is a file path relative to
			// the shelf folder.
			if (BookShelfTheme.SHELF_BACKGROUND.startsWith("#")) {
				ivBackground.setBackgroundColor(Color.parseColor(BookShelfTheme.SHELF_BACKGROUND));
			} else {
				File file = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator
						+ BookShelfTheme.SHELF_BACKGROUND);
				GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, null);
				glideLib.loadImageInto(ivBackground, new GlideListener() {
					@Override
					public void onLoadingStarted() {
					}

					@Override
					public void onLoadingFailed(GlideException e, Object model, Target target,
							boolean isFirstResource, ImageView imageView) {
					}

					@Override
					public void onLoadingComplete(Bitmap loadedImage, int width, int height) {
					}
				});
			}
		}
	}

	/**
	 * Loads the store again and redraws the shelf.
	 *
	 * @param fromCache    read the stored copy only, for example after the store prices arrived
	 * @param showLoader   show the loader in the middle of the screen while loading
	 * @param forceServer  ask the server even if the stored copy has not expired
	 */
	public void refreshPage(final boolean fromCache, final boolean showLoader, final boolean forceServer) {
		// Posted to the UI thread, so callers on other threads may use it too.
		runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				if (getStoreDataAsync != null) {
					// The earlier load is cancelled. A cancelled AsyncTask never reaches
					// onPostExecute, so only the newest load is shown.
					getStoreDataAsync.cancel(true);
				}
				getStoreDataAsync = new GetStoreDataAsync(fromCache, showLoader, forceServer);
				if (Utils.doExecuteOnExecutor()) {
					getStoreDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					getStoreDataAsync.execute();
				}
			}
		});
	}

	public boolean anyBooksDownloading() {
		// True when a download is queued or a file is being downloaded.
		return DownloadService.isAnyPendingDownloads() || !DownloadService.getDownloadingFiles().isEmpty();
	}

	/**
	 * False when the shelf turns Last Read off or no last-read book is stored.
	 */
	public boolean lastreadExist() {
		String lastReadbookId = Utils.getlastFFReadDetails(mContext, "bookId", null);
		return BookShelfTheme.ENABLE_LAST_READ && lastReadbookId != null && !lastReadbookId.equals("");
	}

	/**
	 * Opens the last-read book.
	 *
	 * @param fromMenu closes the slide menu first
	 */
	public void navigateToBook(boolean fromMenu) {
		if (fromMenu && mSlidingLayout != null) {
			mSlidingLayout.closePane();
		}
		String lastReadbookId = Utils.getlastFFReadDetails(mContext, "bookId", null);
		// A null or empty stored id opens nothing.
		if (lastReadbookId != null && !lastReadbookId.equals("")) {
			CustomWebClient.getInstance().processUrl(mContext, "papertrell://navigatetobook/" + lastReadbookId,
					null, null);
		}
	}

	private void getShelfSettings() {
		GetStoreShelfSettingsAsync shelfSettingsAsync = new GetStoreShelfSettingsAsync(mContext,
				new GetShelfSettingsListener() {
					@Override
					public void onShelfSettingsRetrieved(boolean isResponseValid) {
						// A valid answer may change the theme, so configUI runs again.
						if (isResponseValid && !isFinishing()) {
							configUI();
							slideMenu.invalidate();
						}
					}
				});
		if (Utils.doExecuteOnExecutor()) {
			shelfSettingsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			shelfSettingsAsync.execute();
		}
	}

	/**
	 * For a logged-in user: titles bought since the last check are shown in UserActivity, and the
	 * My Shelf menu appears when the user has more than one shelf.
	 */
	private void getUserRecentActivities() {
		if (MBlurbUtils.mbIsUserLoggedIn(mContext)) {
			GetUserRecentActivities recentActivities = new GetUserRecentActivities(mContext, this,
					new UserActivityListener() {
						@Override
						public void onUserActivitiesFetched(LinkedHashMap<String, TitleObject> mapTitles,
								HashMap<String, String> titleList, Boolean ifSampleExist) {
							// These are stored before the finishing check, so the fetched data is
							// kept even after this store has closed.
							mapUserTitles = mapTitles;
							userTitleList = titleList;
							if (isFinishing()) {
								return;
							}
							if (BookShelfTheme.MY_SHELF_EXISTS) {
								slideMenu.invalidate();
							}
							// UserActivity opens only when some recent titles came back.
							if (mapUserTitles != null && mapUserTitles.size() > 0) {
								startActivity(new Intent(mContext, UserActivity.class));
							}
						}
					});
			if (Utils.doExecuteOnExecutor()) {
				recentActivities.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				recentActivities.execute();
			}
		}
	}

	/**
	 * Opens the link or shortcut class the store was started with, once.
	 */
	private void openPendingNavigation() {
		if (navigationUri != null) {
			String url = navigationUri.toString();
			// Cleared before use, because this method runs after every load and would otherwise
			// open the link again.
			navigationUri = null;
			CustomWebClient.getInstance().processUrl(mContext, url, null, null);
		}
		if (!TextUtils.isEmpty(targetClass)) {
			String className = targetClass;
			targetClass = null;
			PapyrusBaseLibraryActivity.startActivityWithClassName(mContext, className, null);
		}
	}

	/**
	 * Makes the next store load ask the server, for example after the user changed.
	 */
	static void expireStoreData(Context context) {
		// With the key removed, isStoreExpired reads the default 0 and reports the copy as
		// expired.
		SharedPref.getBookShelfSharedPref(context).edit()
				.remove(STORE_EXPIRY_KEY + PapyrusConst.BOOK_SHELF_ID).commit();
	}

	private boolean isStoreExpired() {
		long expiryTime = SharedPref.getBookShelfSharedPref(mContext)
				.getLong(STORE_EXPIRY_KEY + PapyrusConst.BOOK_SHELF_ID, 0);
		// For example, a missing key gives 0, which is always in the past, so the copy counts as
		// expired.
		return System.currentTimeMillis() > expiryTime;
	}

	private void setStoreExpiry(long secondsToExpire) {
		SharedPref.getBookShelfSharedPref(mContext).edit()
				.putLong(STORE_EXPIRY_KEY + PapyrusConst.BOOK_SHELF_ID,
						System.currentTimeMillis() + secondsToExpire * 1000)
				.commit();
	}

	/**
	 * A missing or "-1" token is replaced by one from the social layer before the store is asked.
	 */
	private void checkAccessToken() {
		String token = MBConst.ACCESS_TOKEN;
		if (token == null || token.equals("") || token.equals("-1")) {
			// A null token is passed on as "".
			token = MBlurbUtils.getAccessTokenIfEmpty(token == null ? "" : token);
			// An empty result leaves the old token in place.
			if (!TextUtils.isEmpty(token)) {
				MBConst.ACCESS_TOKEN = token;
			}
		}
	}

	/**
	 * Shows a loaded store: the static store data is replaced and the shelf rebuilt.
	 */
	private void showStore(ArrayList<GroupData> groups, LinkedHashMap<String, TitleObject> titles,
			ArrayList<String> filterTags, LinkedHashMap<String, CategoryData> categories, boolean fromCache) {
		mapTitles = titles;
		arrFilterTags = filterTags;
		// Null categories keep the list that was loaded before.
		if (categories != null) {
			AllTitlesActivity.arrCategoryList = categories;
		}
		// The list is refilled in place rather than replaced, so every holder of it sees the new
		// ids.
		arrStoreTitleIDs.clear();
		arrStoreTitleIDs.addAll(titles.keySet());

		if (bookShelf != null) {
			// The old shelf is torn down before its replacement is built.
			bookShelf.onDestroy();
		}
		StoreListView.clearPreviousBooks(mContext);
		svBookScrollerFullLength.getRefreshableView().removeAllViews();
		swipeRefreshLayout.setEnabled(true);
		bookShelf = new BookShelf(mContext, groups, mapTitles, swipeRefreshLayout, llTriggerScroll,
				svBookScrollerFullLength, mSlidingLayout);
		rvBookShelf.setAdapter(bookShelf);
		bookShelf.onResume();
		// The empty message shows when the store has no groups.
		tvEmpty.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);

		// Store prices of the titles are asked for after a fresh load; when they arrive the store
		// is redrawn from the stored copy.
		if (!fromCache) {
			ProductPriceHandler.initNonConsumableBooks(mContext, bookShelf);
		}
		slideMenu.invalidate();
	}

	private class GetStoreDataAsync extends AsyncTask<Void, Void, Boolean> {

		private boolean fromCache, showLoader, forceServer;
		private ArrayList<GroupData> groups;
		private LinkedHashMap<String, TitleObject> titles;
		private ArrayList<String> filterTags;
		private LinkedHashMap<String, CategoryData> categories;

		GetStoreDataAsync(boolean fromCache, boolean showLoader, boolean forceServer) {
			this.fromCache = fromCache;
			this.showLoader = showLoader;
			this.forceServer = forceServer;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showLoader) {
				pddialog.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The server is asked when the stored copy is missing or expired (or when forced); a valid
		 * answer replaces the stored copy. The stored copy is then parsed, so the store also shows
		 * offline.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			File storeFile = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY, STORE_XML_FILE);
			boolean fromServer = false;
			// For example, if a cached copy exists, has not expired and no server load is forced,
			// the network is not used at all.
			if (!fromCache && Utils.checkNetworkStatus(mContext)
					&& (forceServer || !storeFile.exists() || isStoreExpired())) {
				checkAccessToken();
				InputStream in = SocialLayer.getStoreData(PapyrusConst.BOOK_SHELF_ID, MBConst.ACCESS_TOKEN);
				if (in != null) {
					String storeXML = Utils.convertStreamToString(in);
					// An invalid answer leaves the previous cached copy untouched.
					if (Utils.isValidXML(storeXML)) {
						storeFile.getParentFile().mkdirs();
						// fromServer becomes true only when the new copy was written.
						fromServer = FileUtils.writeToSDCard(new ByteArrayInputStream(storeXML.getBytes()),
								storeFile.getPath());
					}
				}
			}
			// A cancelled load, or one with no copy ever stored, reports failure.
			if (isCancelled() || !storeFile.exists()) {
				return false;
			}
			InputStream storeStream;
			try {
				storeStream = new FileInputStream(storeFile);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			StoreXMLParser storeXMLParser = new StoreXMLParser(storeStream);
			if (fromServer) {
				// The expiry is set only after a fresh server answer. Re-reading the cache keeps
				// the old expiry.
				setStoreExpiry(storeXMLParser.getExpiryDate());
			}
			groups = storeXMLParser.getGroups();
			// Each title takes its download status from the books stored on the device.
			titles = storeXMLParser.getTitles(CustomBookShelfUtils.getDownloadedBooksStatus(BookStoreActivity.this));
			filterTags = storeXMLParser.getFilterTags();
			categories = storeXMLParser.getCategories();
			// Only when both parts are missing does the load fail. A single missing part becomes
			// empty.
			if (groups == null && titles == null) {
				return false;
			}
			if (groups == null) {
				groups = new ArrayList<GroupData>();
			}
			if (titles == null) {
				titles = new LinkedHashMap<String, TitleObject>();
			}
			// A downloaded title whose zip changed (the parser's status 4) is stored as such, as the
			// library stores it, since the shelf and the details read the stored status.
			for (TitleObject title : titles.values()) {
				if (title.getDownloadStatus() == 4) {
					booksViewModel.updateDownloadStatus(4, title.getTitleID());
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			super.onPostExecute(loaded);
			if (isFinishing()) {
				return;
			}
			pddialog.setVisibility(View.GONE);
			swipeRefreshLayout.setRefreshing(false);
			if (loaded) {
				showStore(groups, titles, filterTags, categories, fromCache);
			} else if (bookShelf == null) {
				tvEmpty.setVisibility(View.VISIBLE);
			}
			// Runs whether the load succeeded or not, so a link is still opened when the store
			// could not load.
			openPendingNavigation();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the store as the current screen for code that reads
		// BookShelfTheme.CURRENT_CATEGORY.
		BookShelfTheme.CURRENT_CATEGORY = BookStoreActivity.class.getSimpleName();
		if (slideMenu != null) {
			slideMenu.invalidate();
			slideMenu.onResume();
		}
		if (bookShelf != null) {
			bookShelf.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (bookShelf != null) {
			bookShelf.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getStoreDataAsync != null) {
			getStoreDataAsync.cancel(true);
		}
		// Only the current store stops the shared shelf and the progress timer. A store replaced
		// by a newer one leaves them running.
		if (currentStore == this) {
			currentStore = null;
			if (bookShelf != null) {
				bookShelf.onDestroy();
			}
			StoreListView.stopProgressTimer();
		}
	}

	/**
	 * Store purchases started from this screen report back here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		InAppPurchase.getInstance().handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// With the slide menu open, Back closes the menu instead of leaving the store.
		if (mSlidingLayout.isOpen()) {
			mSlidingLayout.closePane();
		} else {
			super.onBackPressed();
		}
	}
}
