/*
 * Runs a title search screen: a search field with a history dropdown kept per category, and a
 * result list filled page by page from the store or library service, or from the local book
 * database when there is no network. Pressing Enter or picking a history entry records the query,
 * then posts a delayed TRIGGER_SERACH message to handler. The handler starts a count task and a
 * page task on background threads; these fill searchTitlesCount and arrAllTitles. Their
 * onPostExecute methods update the count label and call bindBooksToList, which builds the
 * SearchAdapter on the first page and registers the load-more listener that fetches later pages.
 * The tasks and the UI thread share the fields searchString, arrAllTitles, pageNo, first and
 * searchTitlesCount, and history is saved in the "Search_History" preferences under the current
 * category key.
 */
package net.dravafen.papertrell.bookshelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.bookshelfparser.StoreXMLParser;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.customviews.CustomAutoCompleteTextView;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.helpers.FabricHandler;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * Implements the custom field's BackPressListener, through backButtonClickEvent and showHistory,
 * and GlideListener for the shelf background load; the Glide callbacks here are empty.
 */
public class SearchTitleActivity extends PapyrusBaseLibraryActivity implements CustomAutoCompleteTextView.BackPressListener, GlideListener {

    /**
     * Query read by the handler and by every task. It is static, so it outlives one instance;
     * onCreate resets it to empty and the Enter key or a suggestion pick sets it.
     */
    public static String searchString = "";
    /**
     * Replaced by each page that getSearchTitles parses, so it holds only the latest page, in the
     * parser's order.
     */
    public static LinkedHashMap<String, TitleObject> allTitlesSet = new LinkedHashMap<>();
    public static boolean titles_exisits = true;
    public GlideLib glideLib;
    /**
     * One preferences file holds both the search history, keyed by category, and the header values
     * that configUI caches; editor writes to both.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Button btnRetry;
    LinearLayout llLoad;
    HistoryAdapter historyAdapter;
    private ProgressBar pddialog;
    private CustomAutoCompleteTextView searchAutoCompleteTextView = null;
    private RecyclerView recyclerView;
    /**
     * Total result count as text, from the service XML or the database count. A null value is
     * turned into "0" before it is parsed with Integer.parseInt.
     */
    private String searchTitlesCount;
    private PTextView tvEmpty;
    private String selectedCategoryId = "";
    private String selectedCategoryName = "";
    private String selectedFilterCategory = "";
    /**
     * Size of the last page fetched online. Load-more asks for another page only when this is 20
     * or more.
     */
    private int arrSearchTitlesCount = 0;
    private FrameLayout fl_tv_layout;
    private PTextView tvSearchCategory;
    private RelativeLayout rlContainer;
    private FrameLayout fltopbar;
    private ImageView ivHeaderBG;
    private PTextView txtHeaderTitle;
    private String pagetypeDisplayText = "Search";
    private boolean isTitleAvailable = false;
    private boolean doScroll = false;
    private ImageButton action_btn_back, action_btn_clear;
    private View viewShadow;

    /**
     * Titles shown in the list. Online pages after the first are added to a new copy of this list,
     * not to the shown one; offline, searchBooks replaces it with the filtered list.
     */
    public ArrayList<TitleObject> arrAllTitles = new ArrayList<TitleObject>();
    public ArrayList<TitleObject> newArrTitles = new ArrayList<TitleObject>();
    /**
     * Set from the FROM_LIBRARY extra. It switches the page and count requests to the library
     * calls and the count label to "Library ( n )".
     */
    public boolean library_Search = false;

    /**
     * Message code for a pending search. Each new query removes any pending message before
     * posting, so queries sent within the delay collapse into one search.
     */
    private final int TRIGGER_SERACH = 1;
    /**
     * Delay used when the network is up; without network the message is posted with a delay of 0.
     */
    private final long SEARCH_TRIGGER_DELAY_IN_MS = 2000;


    SearchAdapter adapter;
    /**
     * History, newest first. It is restored in onCreate, edited by updateHistory, saved by
     * storeHistory and given to historyAdapter.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    ArrayList<String> lastFiveHistory = new ArrayList<String>();


    private Context mContext;
    /**
     * Set in onDestroy so the delayed dropdown runnable posted in init does not touch views after
     * the screen is gone.
     */
    boolean isActivityFinishing = false;
    /**
     * True until the first page of a search is bound. New searches and clearList set it back,
     * which makes bindBooksToList build a fresh adapter.
     */
    boolean first = true;
    private View footerView;
    private RelativeLayout rlSearchLayout;
    private ImageView ivBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity was recreated; it closes instead of restoring the
        // search.
        if (savedInstanceState != null) {
            finish();
        } else {
            searchString = "";
            // An empty category falls back to "All Category", which is also the key the history is
            // stored under.
            if (BookShelfTheme.CURRENT_CATEGORY == null
                    || (BookShelfTheme.CURRENT_CATEGORY.equalsIgnoreCase(""))) {
                BookShelfTheme.CURRENT_CATEGORY = "All Category";
            }
            overridePendingTransition(R.animator.next_activity_in_1, R.animator.current_activity_out_1);
            mContext = this;
            Utils.checkNetworkAndShowToast(mContext, true);
            parseIntent();
            Utils.setHardWareFlags(getWindow());
            DisplayUtils.setScreenConfiguration(this);

            // With the status bar shown, the bar takes the shelf theme colour on API 21 and above.
            if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= 21) {
                    Window window = getWindow();
                    window.setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
            setContentView(R.layout.search_title_activity);
            pref = getSharedPreferences("Search_History", 0); // 0 - for private
            editor = pref.edit();
            // Restores the history saved by storeHistory. For "b,a," split gives ["b","a"]; a line
            // break in an entry is a comma of the query. lastFiveHistory holds at most the first
            // five, which are the newest.
            if (pref.contains(BookShelfTheme.CURRENT_CATEGORY)) {

                String HistoryList = pref.getString(BookShelfTheme.CURRENT_CATEGORY, "");
                Utils.Logv("HistoryList", HistoryList);
                String[] items = HistoryList.split(",");
                if (arrayList.size() > 0)
                    arrayList.clear();
                for (int i = 0; i < items.length; i++) {
                    items[i] = items[i].replace("\n", ",");
                    arrayList.add(items[i]);
                    if (lastFiveHistory.size() < 5) {
                        lastFiveHistory.add(items[i]);
                    }
                }
            }
            init();
            configUI();
            // Offline shelves search in memory: the list is seeded from the store's title map,
            // which searchBooks then filters.
            if (!BookShelfTheme.IS_ONLINE) {
                arrAllTitles = new ArrayList<>(BookStoreActivity.mapTitles.values());
            }
        }
    }

    /**
     * Reads the category id and name, the filter category and the library flag from the launching
     * intent. The id and filter go into the service requests; the name is used only in the count
     * label and in analytics.
     */
    private void parseIntent() {

        Intent i = getIntent();
        if (i.hasExtra("SELECTED_CATEGORY_ID")) {
            selectedCategoryId = i.getStringExtra("SELECTED_CATEGORY_ID");
            selectedCategoryName = i.getStringExtra("SELECTED_CATEGORY");
        }
        // An absent or empty category name becomes "All Category".
        if (selectedCategoryName == null || selectedCategoryName.equalsIgnoreCase("")) {
            selectedCategoryName = "All Category";
        }
        if (i.hasExtra("selectedFilterCategory")) {
            selectedFilterCategory = i.getStringExtra("selectedFilterCategory");
        }

        if (selectedCategoryName == null || (selectedCategoryName.equalsIgnoreCase(""))) {
            selectedCategoryName = "All Items";
        }
        if (i.hasExtra("FROM_LIBRARY")) {
            library_Search = i.getBooleanExtra("FROM_LIBRARY", false);
        }
    }


    /**
     * Finds the views and wires every listener. It needs mContext set and arrayList filled first,
     * as onCreate does.
     */
    public void init() {
        // Global flag set while this screen is in front; onBackPressed and onDestroy clear it, and
        // onResume and onNewIntent set it again.
        PapyrusConst.IS_SEARCH_ACTIVITY = true;
        if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
            findViewById(R.id.llMainParent).setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
        }

        llLoad = (LinearLayout) findViewById(R.id.llLoad);
        llLoad.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        btnRetry = (Button) findViewById(R.id.btnRetry);
        tvEmpty = (PTextView) findViewById(R.id.tvEmpty);
        tvEmpty.setTypeFace(7);

        viewShadow = (View) findViewById(R.id.viewShadow);
        action_btn_clear = (ImageButton) findViewById(R.id.action_btn_clear);
        action_btn_back = (ImageButton) findViewById(R.id.action_btn_back);
        rlSearchLayout = (RelativeLayout) findViewById(R.id.rlSearchLayout);
        searchAutoCompleteTextView = (CustomAutoCompleteTextView) findViewById(R.id.etSearchText);

        // The hint changes when the current category key equals the simple name of
        // LibraryActivity.
        if (BookShelfTheme.CURRENT_CATEGORY.equalsIgnoreCase(LibraryActivity.class.getSimpleName())) {
            searchAutoCompleteTextView.setHint("Search in Library");
        }

        searchAutoCompleteTextView.setDropDownVerticalOffset(1);
        searchAutoCompleteTextView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        searchAutoCompleteTextView.setVerticalScrollBarEnabled(false);
        searchAutoCompleteTextView.setScroller(null);
        // A threshold of 1 lets the history dropdown filter from the first typed character.
        searchAutoCompleteTextView.setThreshold(1);
        searchAutoCompleteTextView.setListener(this);
        searchAutoCompleteTextView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        historyAdapter = new HistoryAdapter(mContext, arrayList, true);
        searchAutoCompleteTextView.setAdapter(historyAdapter);
        txtHeaderTitle = (PTextView) findViewById(R.id.txtHeaderTitle);

        tvSearchCategory = (PTextView) findViewById(R.id.tvSearchCategory);
        tvSearchCategory.setVisibility(View.INVISIBLE);

        rlContainer = (RelativeLayout) findViewById(R.id.rlcontainerview);

        fltopbar = (FrameLayout) findViewById(R.id.flTopBar);
        ivHeaderBG = (ImageView) findViewById(R.id.img_header_bg);
        pddialog = (ProgressBar) findViewById(R.id.pddialog);
        ivBackground = (ImageView) findViewById(R.id.ivBackground);

        // The keyboard is requested at once, and the dropdown is shown 500 ms later, once the
        // field is laid out. The runnable skips this if onDestroy has already run.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityFinishing) {
                    searchAutoCompleteTextView.showDropDown();
                    searchAutoCompleteTextView.requestFocus();
                }
            }
        }, 500);

        // Waits for a layout pass where the back button has a width, removes itself so it runs
        // only once, then pads the field from that width. Example: a width of 96 px gives padding
        // 96 on the left and 101 on the right.
        action_btn_back.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int imgWidth = action_btn_back.getMeasuredWidth();
                if (imgWidth > 0) {
                    action_btn_back.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    imgWidth = action_btn_back.getWidth();
                    searchAutoCompleteTextView.setPadding(imgWidth, 0, imgWidth + 5, 0);
                }
            }
        });

        action_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                onBackPressed();
            }
        });
        // Clear shows the full history again and brings the keyboard back if hideSoftKeyboard had
        // hidden the cursor. Emptying the text then makes afterTextChanged hide this button.
        action_btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyAdapter.update(arrayList, true);
                searchAutoCompleteTextView.showDropDown();
                if (!searchAutoCompleteTextView
                        .isCursorVisible()) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    searchAutoCompleteTextView.setCursorVisible(true);
                }
                viewShadow.animate().alpha(1);
                viewShadow.setVisibility(View.VISIBLE);
                searchAutoCompleteTextView.setText("");
            }
        });
        // Returns false so the field still handles the touch itself, for example to place the
        // cursor.
        searchAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                searchAutoCompleteTextView.showDropDown();
                searchAutoCompleteTextView.requestFocus();
                viewShadow.animate().alpha(1);
                searchAutoCompleteTextView.setCursorVisible(true);
                viewShadow.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Hides the keyboard when the results are touched; returning false leaves scrolling to the
        // RecyclerView.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                viewShadow.animate().alpha(1);
                viewShadow.setVisibility(View.VISIBLE);
                hideSoftKeyboard();
                return false;
            }
        });
        // Each dropdown row is read as a TextView; its text goes into the field and is searched at
        // once.
        searchAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text = ((TextView) view).getText().toString();
                searchAutoCompleteTextView.setText(text);
                searchAutoCompleteTextView.setSelection(text.length());
                onSuggestionSelected(searchAutoCompleteTextView.getText().toString());
                hideSoftKeyboard();
            }
        });


        // Retry does nothing while the network is still down; otherwise it hides the message and
        // searches the current text again.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.checkNetworkStatus(mContext)) {
                    tvEmpty.setVisibility(View.GONE);
                    btnRetry.setVisibility(View.GONE);
                    onSuggestionSelected(searchAutoCompleteTextView.getText().toString());
                    hideSoftKeyboard();
                }
            }
        });

        searchAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                // Filters the history on every change.
                if (historyAdapter != null) {
                    historyAdapter.getFilter().filter(searchAutoCompleteTextView.getText().toString());
                    historyAdapter.update(arrayList, false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (searchAutoCompleteTextView.getText().toString().length() > 0) {
                    action_btn_clear.setVisibility(View.VISIBLE);
                } else {
                    action_btn_clear.setVisibility(View.GONE);
                }
            }
        });
        // The search runs for every Enter key event, with no check of down or up. Because the
        // pending message is removed first, a second event only restarts the delay. Other keys
        // return true and are consumed here; Enter returns false so the field still handles it.
        searchAutoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The "enter" key starts the search
                boolean keyprocessed = true;
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    searchString = searchAutoCompleteTextView.getText()
                            .toString();
                    PapyrusConst.IS_SEARCH_ACTIVITY = true;

                    if (searchString.length() != 0) {
                        hideSoftKeyboard();
                        rlSearchLayout.setVisibility(View.VISIBLE);
                        tvEmpty.setVisibility(View.GONE);
                        btnRetry.setVisibility(View.GONE);

                        updateHistory(searchString);

                        handler.removeMessages(TRIGGER_SERACH);

                        // Child views mean results are on screen. The list is emptied and paging
                        // reset, so the next bind builds a new adapter from page 1.
                        if (recyclerView.getChildCount() > 0) {
                            arrAllTitles.clear();
                            tvSearchCategory.setText("");
                            if (adapter != null) {
                                adapter.setArrTitles(arrAllTitles);
                                adapter.notifyDataSetChanged();
                                adapter.setLoaded();
                            }
                            first = true;
                            pageNo = 1;
                        }
                        if (Utils.checkNetworkStatus(mContext)) {
                            handler.sendEmptyMessageDelayed(TRIGGER_SERACH, SEARCH_TRIGGER_DELAY_IN_MS);
                        } else {
                            handler.sendEmptyMessageDelayed(TRIGGER_SERACH, 0);
                        }

                    } else {

                        // An empty query hides the progress layout and empties the list, and
                        // starts no request.
                        rlSearchLayout.setVisibility(View.GONE);
                        arrAllTitles.clear();
                        tvSearchCategory.setText("");
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    keyprocessed = false;
                }
                return keyprocessed;
            }
        });
    }

    /**
     * Same steps as the Enter key for a chosen or retried query. Only non-empty text is recorded
     * and searched; empty text clears the result list.
     */
    private void onSuggestionSelected(String text) {
        searchString = text;
        PapyrusConst.IS_SEARCH_ACTIVITY = true;

        if (searchString.length() != 0) {
            updateHistory(searchString);
            if (recyclerView.getChildCount() > 0) {
                arrAllTitles.clear();
                tvSearchCategory.setText("");
                if (adapter != null) {
                    adapter.setArrTitles(arrAllTitles);
                    adapter.notifyItemInserted(arrAllTitles.size());
                    adapter.setLoaded();
                }
                first = true;
                pageNo = 1;
            }
            rlSearchLayout.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            btnRetry.setVisibility(View.GONE);
            handler.removeMessages(TRIGGER_SERACH);
            if (Utils.checkNetworkStatus(mContext)) {
                handler.sendEmptyMessageDelayed(TRIGGER_SERACH, SEARCH_TRIGGER_DELAY_IN_MS);
            } else {
                handler.sendEmptyMessageDelayed(TRIGGER_SERACH, 0);
            }

        } else {

            rlSearchLayout.setVisibility(View.GONE);
            arrAllTitles.clear();
            tvSearchCategory.setText("");
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Puts the query at the front of the history. Callers pass only non-empty queries, which
     * substring(0, 1) needs. A query already present, compared case-sensitively, is just moved to
     * the front.
     */
    private void updateHistory(final String searchString) {

        // The dropdown is closed first so the updated history does not pop up over the results.
        if (searchAutoCompleteTextView.isPopupShowing()) {
            searchAutoCompleteTextView.dismissDropDown();
        }
        ArrayList<String> sameInitial;
        if (arrayList.size() > 0) {
            if (!arrayList.contains(searchString)) {
                // A new query is inserted first. Then the entries with the same first letter,
                // ignoring case, are gathered from oldest to newest, and all but the newest two
                // are removed. Example: ["bee","ant","art"] plus "axe" becomes
                // ["axe","bee","ant","art"]; the matches are art, ant, axe, so "art" is removed,
                // leaving ["axe","bee","ant"].
                sameInitial = new ArrayList<String>();
                int indexValue;
                arrayList.add(0, searchString);
                String c = searchString.substring(0, 1);
                for (int i = arrayList.size() - 1; i >= 0; i--) {

                    String s = arrayList.get(i);
                    String c1 = s.substring(0, 1);
                    if (c.equalsIgnoreCase(c1)) {
                        sameInitial.add(arrayList.get(i));
                    }

                }
                // Keep only the two most recent entries sharing the same first letter
                if (sameInitial.size() >= 2) {
                    indexValue = sameInitial.size() - 2;
                    for (int k = 0; k < indexValue; k++) {
                        arrayList.remove(arrayList.indexOf(sameInitial.get(k)));
                    }
                }

            } else {
                int indexValue = arrayList.indexOf(searchString);
                arrayList.remove(indexValue);
                arrayList.add(0, searchString);
            }
            historyAdapter.update(arrayList, false);
        } else {
            arrayList.add(searchString);
            historyAdapter.update(arrayList, false);
        }

        // The history is saved after every change, not only when the screen is closed.
        storeHistory();
    }

    /**
     * Sizes the top bar and themes the shelf background and header. The top bar height comes from
     * the shared layout heights when they are set and is cached in the preferences with density
     * and header colour; otherwise the cached values are read back.
     */
    private void configUI() {
        int layoutHeight = 0;
        ImageView ivHeader;
        ivHeader = (ImageView) findViewById(R.id.ivHeaderInnerView);
        if (PapyrusConst.layoutHeights != null) {
            layoutHeight = PapyrusConst.layoutHeights.getTopBarHeight();
            editor.putInt("layout_height", layoutHeight);
            editor.putFloat("density", PapyrusConst.DISPLAY_DENSITY);
            editor.putString("color", BookShelfTheme.HEADER_BACKGROUND_IMAGE);
            editor.commit();
        } else if (pref.contains("layout_height")) {
            layoutHeight = pref.getInt("layout_height", 0);
            PapyrusConst.DISPLAY_DENSITY = pref.getFloat("density", 0);
            BookShelfTheme.HEADER_BACKGROUND_IMAGE = pref.getString("color", "");
        }
        FrameLayout.LayoutParams relLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (int) ((layoutHeight - (3 * PapyrusConst.DISPLAY_DENSITY))));
        // The top bar is the layout height plus 5 dp. Example: height 168 px at density 3 gives 15
        // + 168 = 183 px.
        fltopbar.getLayoutParams().height = ((int) (5.0f * PapyrusConst.DISPLAY_DENSITY)) + layoutHeight;

        if (BookShelfTheme.SHELF_BACKGROUND != null) {

            // A value starting with "#" is parsed as a colour, with white if parsing fails; any
            // other value is a file name in the bookshelf directory, loaded by Glide at screen
            // width.
            if (BookShelfTheme.SHELF_BACKGROUND.startsWith("#")) {
                try {
                    ivBackground.setBackgroundColor(Color
                            .parseColor(BookShelfTheme.SHELF_BACKGROUND));
                } catch (Exception e) {
                    ivBackground
                            .setBackgroundColor(Color.WHITE);
                }
            } else {
                File f = new File(
                        PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY
                                + File.separator
                                + BookShelfTheme.SHELF_BACKGROUND);
                GlideLib glideLib = new GlideLib(mContext, f, PapyrusConst.SCREEN_WIDTH, null);
                glideLib.loadImageInto(ivBackground, this);

            }
        }
        ivBackground.setBackgroundColor(Color.WHITE);
        BookShelfTheme
                .SetHeader(
                        ivHeaderBG, null);

        txtHeaderTitle.setText(pagetypeDisplayText);
        txtHeaderTitle.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);
        Drawable colorDrawable = ivHeaderBG.getBackground();
        // A colour header with brightness 130 or less is replaced by the papertrell theme colour.
        if (colorDrawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) colorDrawable).getColor();
            int brightness = ColorUtils.getBrightness(color);
            if (brightness <= 130) {
                try {
                    ivHeaderBG.setBackgroundColor(ContextCompat.getColor(mContext,
                            R.color.papertrell_theme));
                } catch (Exception e) {
                    ivHeaderBG.setBackgroundColor(Color.WHITE);
                }
            }
        }
        // Without a header bitmap, the header colour string is parsed: brightness 255 switches to
        // the theme colour, and a string that fails to parse gives a fixed green.
        if (BookShelfTheme.HEADER_BG_BITMAP == null) {
            try {
                int brightness = ColorUtils.getBrightness(Color.parseColor(BookShelfTheme.HEADER_BACKGROUND_IMAGE));
                if (brightness == 255) {
                    ivHeaderBG.setBackgroundColor(ContextCompat.getColor(mContext,
                            R.color.papertrell_theme));
                }
            } catch (Exception e) {
                ivHeaderBG.setBackgroundColor(Color.parseColor("#629649"));
            }
        } else {
            // The bitmap is replaced with a mutable ARGB_8888 copy before its pixels are read. If
            // the top-left pixel is white, the image is removed and the theme colour used.
            BookShelfTheme.HEADER_BG_BITMAP = BookShelfTheme.HEADER_BG_BITMAP.copy(Bitmap.Config.ARGB_8888, true);
            int[] allpixels = new int[BookShelfTheme.HEADER_BG_BITMAP.getWidth()
                    * BookShelfTheme.HEADER_BG_BITMAP.getHeight()];
            BookShelfTheme.HEADER_BG_BITMAP.getPixels(allpixels, 0, BookShelfTheme.HEADER_BG_BITMAP.getWidth(), 0, 0,
                    BookShelfTheme.HEADER_BG_BITMAP.getWidth(),
                    BookShelfTheme.HEADER_BG_BITMAP.getHeight());

            if (allpixels[0] == Color.WHITE) {
                ivHeaderBG.setImageBitmap(null);
                ivHeaderBG.setBackgroundColor(ContextCompat.getColor(mContext,
                        R.color.papertrell_theme));
            }
        }
    }

    /**
     * Runs on a background thread from DownloadDataAsyncTask. The query is URL-encoded as UTF-8
     * and the filter category with Uri.encode. The store or library call is chosen by
     * library_Search, and the page is parsed with the downloaded-book status map.
     */
    private void getSearchTitles(String searchString, int pageNo, int size) {
        InputStream titles = null;
        try {
            if (!library_Search) {

                titles = SocialLayer.getAllTitlesByPagination(MBConst.ACCESS_TOKEN, URLEncoder.encode(searchString, "UTF-8"), 0, selectedCategoryId, Uri.encode(selectedFilterCategory), pageNo, size, -1);
            } else {
                titles = SocialLayer.getLibraryDataByPagination(MBConst.ACCESS_TOKEN, URLEncoder.encode(searchString, "UTF-8"), 0, "", pageNo, size);
            }
            if (titles != null) {
                StoreXMLParser storeXMLParser = new StoreXMLParser(titles);
                // The map given to the parser lets each title carry its local download state.
                allTitlesSet = storeXMLParser.getTitles(CustomBookShelfUtils.getDownloadedBooksStatus(SearchTitleActivity.this));
                if (allTitlesSet != null) {
                    newArrTitles = new ArrayList<TitleObject>(allTitlesSet.values());
                    // Recorded so load-more can tell a full page from the last one.
                    arrSearchTitlesCount = newArrTitles.size();
                    // Page 1 starts a new list. Later pages are appended to a copy, since the
                    // adapter reads the shown list on the UI thread until bindBooksToList hands
                    // it the new one.
                    if (pageNo == 1) {
                        arrAllTitles = new ArrayList<TitleObject>();
                        arrAllTitles.addAll(newArrTitles);
                    } else {
                        arrAllTitles = new ArrayList<TitleObject>(arrAllTitles);
                        arrAllTitles.addAll(newArrTitles);
                    }
                } else {
                    // A null parse result clears paging state through clearList, run on the UI
                    // thread ahead of onPostExecute since it notifies the adapter. Any network or
                    // parse exception is swallowed, which leaves the current list as it was.
                    isTitleAvailable = true;
                    titles_exisits = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearList();
                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether the parse succeeded or threw.
            try {
                if (titles != null) {
                    titles.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a background thread and sets searchTitlesCount. Store searches send the category id
     * and encoded filter; library searches send only the query, which is passed unencoded in both
     * cases. Each kind is read with its own parser method, and any exception leaves the previous
     * value.
     */
    private void getCount(String searchString, String categoryId) {
        try {
            InputStream inS = null;
            if (!library_Search) {

                inS = SocialLayer.getSearchTitleCount(MBConst.ACCESS_TOKEN, categoryId, Uri.encode(selectedFilterCategory), searchString);
            } else {
                inS = SocialLayer.getLibraryTitleCount(MBConst.ACCESS_TOKEN, searchString);
            }

            if (inS != null) {

                StoreXMLParser xmlparser = new StoreXMLParser(inS);
                if (library_Search) {
                    searchTitlesCount = xmlparser.getLibraryTotalCount();
                } else {
                    searchTitlesCount = xmlparser.getTotalCount();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Database count for the fallback path. The query is URL-encoded, and getTitleObjects decodes
     * stored names, so the LIKE pattern is built in encoded form. Example: "war and" becomes
     * "%war+and%". A failed query counts as 0.
     */
    private void getCountFromDb(String searchString) {
        try {
            searchString = URLEncoder.encode(searchString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int titlesCount = 0;

        try {
            titlesCount = booksViewModel.getCountFromDB("%" + searchString + "%");
        } catch (Exception e) {
        }
        searchTitlesCount = String.valueOf(titlesCount);
    }

    /**
     * The first bind of a search destroys the previous adapter and creates a new one with the
     * total count parsed from searchTitlesCount. Later binds only swap in the list that has grown.
     */
    private void bindBooksToList() {
        tvSearchCategory.setVisibility(View.VISIBLE);
        if (first) {
            // Null becomes "0" so Integer.parseInt does not fail when the count task has not
            // finished or failed.
            if (searchTitlesCount == null) {
                searchTitlesCount = "0";
            }
            if (adapter != null) {
                // The old adapter is destroyed before a new one is made for the new search.
                adapter.onDestroy();
            }
            adapter = new SearchAdapter(mContext, arrAllTitles, Integer.parseInt(searchTitlesCount), recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.setLoaded();
            first = false;
        } else {

            // Later pages only hand the grown list to the adapter that is already there.
            adapter.setArrTitles(arrAllTitles);
            adapter.notifyItemInserted(arrAllTitles.size());
            adapter.setLoaded();
        }
        notifyDataSetChanged();
        rlSearchLayout.setVisibility(View.GONE);
        // Offline shelves have no count task, so the label and the empty or no-network messages
        // are set here from the list size.
        if (!BookShelfTheme.IS_ONLINE) {
            tvSearchCategory.setText("All Items ( " + arrAllTitles.size() + " )");
            if (arrAllTitles.size() <= 0) {
                tvEmpty.setVisibility(View.VISIBLE);
                if (Utils.checkNetworkStatus(mContext)) {
                    btnRetry.setVisibility(View.GONE);
                    tvEmpty.setText("No result found for\n\"" + searchAutoCompleteTextView.getText().toString() + "\"");
                } else {
                    tvEmpty.setText("No active internet connection");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                tvEmpty.setVisibility(View.GONE);
                btnRetry.setVisibility(View.GONE);
            }
        }
        // The load-more listener is registered again on every bind, which also covers a newly
        // built adapter.
        if (adapter != null) {
            onLoadMore();
        }

    }

    /**
     * Registers what the adapter calls at the end of the list. Online with network, a full
     * previous page moves pageNo on and downloads it; online without network, the database page
     * for the current pageNo is read. When the shelf is not online the listener does nothing.
     */
    protected void onLoadMore() {
        adapter.setOnLoadMoreListener(new SearchAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (BookShelfTheme.IS_ONLINE) {
                    if (Utils.checkNetworkAndShowToast(mContext, false)) {
                        // A full page (20 titles) means more results may follow
                        if (arrSearchTitlesCount >= 20) {
                            pageNo = pageNo + 1;
                            llLoad.setVisibility(View.VISIBLE);
                            if (Utils.doExecuteOnExecutor()) {
                                // The second value passes the total count; DownloadDataAsyncTask
                                // reads only the page number.
                                new DownloadDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{pageNo, Integer.parseInt(searchTitlesCount)});
                            } else {
                                new DownloadDataAsyncTask().execute(new Integer[]{pageNo, Integer.parseInt(searchTitlesCount)});
                            }

                            notifyDataSetChanged();
                        }

                    } else {
                        getBookListfromDB(pageNo);
                        notifyDataSetChanged();
                    }

                }
            }


        });
    }


    /**
     * Runs on the UI thread. It hands the current list to the adapter and, only if an adapter
     * exists, resets first and pageNo so the next bind starts a new search.
     */
    private void clearList() {
        if (adapter != null) {
            adapter.setArrTitles(arrAllTitles);
            adapter.notifyItemInserted(arrAllTitles.size());
            adapter.setLoaded();
            first = true;
            pageNo = 1;
        }
    }

    /**
     * The dim overlay is hidden whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        viewShadow.animate().alpha(0);
        viewShadow.setVisibility(View.GONE);
    }

    /**
     * Also hides the cursor, which the clear button and the touch handler use to tell whether to
     * bring the keyboard back.
     */
    private void hideSoftKeyboard() {
        viewShadow.setVisibility(View.GONE);
        searchAutoCompleteTextView.setCursorVisible(false);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchAutoCompleteTextView.getWindowToken(), 0);
    }

    private void notifyDataSetChanged() {

    }

    /**
     * Database path: starts the count task and the page task side by side. Both read searchString,
     * and the count task falls back to getCountFromDb when there is no network.
     */
    @SuppressLint("NewApi")
    private void getBookListfromDB(int pageNo) {
        if (Utils.doExecuteOnExecutor()) {
            new GetSearchCategoryTitlesCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{searchString, selectedCategoryId});
        } else {
            new GetSearchCategoryTitlesCount().execute(new String[]{searchString, selectedCategoryId});
        }
        if (Utils.doExecuteOnExecutor()) {
            new GetBooksFromDBAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{pageNo, 0});
        } else {
            new GetBooksFromDBAsync().execute(new Integer[]{pageNo, 0});
        }

    }


    /**
     * Only stores the new intent; its extras are not parsed again, so category and library mode
     * stay as they were.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        PapyrusConst.IS_SEARCH_ACTIVITY = true;
    }

    /**
     * With the dropdown open, Back only closes it and the keyboard; otherwise the screen finishes
     * with the reverse animation.
     */
    @Override
    public void onBackPressed() {
        PapyrusConst.IS_SEARCH_ACTIVITY = false;
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (searchAutoCompleteTextView.isPopupShowing()) {
            searchAutoCompleteTextView.dismissDropDown();
            hideSoftKeyboard();
        } else {
            finish();
            overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);
        }

    }


    /**
     * Clears the finishing flag and lets the adapter resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivityFinishing = false;
        if (adapter != null) {
            adapter.onResume();
        }
        PapyrusConst.IS_SEARCH_ACTIVITY = true;
    }

    /**
     * Writes the history under the current category, so each category keeps its own list. An empty
     * list writes nothing and leaves the stored value. Example: ["a,b","c"] is stored as
     * "a\nb,c,".
     */
    private void storeHistory() {
        if (arrayList.size() > 0) {
            StringBuilder x = new StringBuilder();
            for (int i = 0; i < arrayList.size(); i++) {
                // Each entry gets a trailing comma, and onCreate splits on commas. A comma of the
                // query itself is written as a line break, which the single-line search field
                // cannot hold, so the query comes back whole.
                x.append(arrayList.get(i).replace(",", "\n")).append(",");
            }
            editor.putString(BookShelfTheme.CURRENT_CATEGORY, x.toString());
            editor.commit();
        }
    }

    /**
     * Saves the history and releases the adapter. The flag is set so delayed runnables leave the
     * views alone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityFinishing = true;
        if (adapter != null) {
            adapter.onDestroy();
        }
        storeHistory();
        PapyrusConst.IS_SEARCH_ACTIVITY = false;
        finish();

    }

    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView fromMemoryCache) {

    }

    @Override
    public void onLoadingComplete(Bitmap loadedImage, int width, int height) {
    }


    /**
     * Called by the custom field's back-press hook; it behaves like the back arrow.
     */
    @Override
    public void backButtonClickEvent() {

        hideSoftKeyboard();
        onBackPressed();
    }

    /**
     * Resets the dropdown to the full history and shows it 100 ms later.
     */
    @Override
    public void showHistory() {
        historyAdapter.update(arrayList, true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchAutoCompleteTextView.showDropDown();
                searchAutoCompleteTextView.requestFocus();

            }
        }, 100);
    }


    @SuppressLint("DefaultLocale")
    private ArrayList<TitleObject> searchBooks(String tagName) {
        ArrayList<TitleObject> arrFilteredTags = new ArrayList<TitleObject>();
        for (int i = 0; i < arrAllTitles.size(); i++) {
            TitleObject titleObj = arrAllTitles.get(i);
            if (titleObj != null) {
                String title = titleObj.getTitleName();
                String author = titleObj.getTitleAuthorName();

                // Missing title or author is treated as empty text so the string tests cannot
                // throw.
                if (title == null) {
                    title = "";
                }
                if (author == null) {
                    author = "";
                }

                if (tagName.length() > 0) {

                    if (title.toUpperCase().startsWith(tagName.toUpperCase()))
                        arrFilteredTags.add(0, titleObj);
                    else if (title.toUpperCase().contains(
                            tagName.toUpperCase())
                            || author.toUpperCase().contains(
                            tagName.toUpperCase())) {
                        arrFilteredTags.add(titleObj);
                    }
                } else
                    arrFilteredTags.add(titleObj);

            }
        }
        // The filtered list replaces arrAllTitles, which bindBooksToList then shows.
        arrAllTitles = arrFilteredTags;

        return arrFilteredTags;
    }


    @SuppressLint("NewApi")
    private void getBooksFromDB(HashMap<String, String> sampleExistMap, int pageNo) throws UnsupportedEncodingException {

        List<Books> listBooks = null;

        try {
            listBooks = booksViewModel.getSearchedBooks("%" + URLEncoder.encode(searchString, "UTF-8") + "%", "BookOrder", 50, (pageNo - 1) * 50);
            Utils.Logv("SearchDebug", "c.getCount()--->" + listBooks.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listBooks != null) {

            // Page 1 starts a new list.
            if (pageNo == 1) {
                arrAllTitles = new ArrayList<>(getTitleObjects(listBooks,
                        sampleExistMap));
            } else {
                // Appended to a copy: the adapter still shows the old list on the UI thread.
                arrAllTitles = new ArrayList<>(arrAllTitles);
                arrAllTitles.addAll(getTitleObjects(listBooks,
                        sampleExistMap));
            }

        }

    }


    /**
     * Turns database rows into TitleObjects, with URL-decoded names. The sample flag comes from
     * the map when one is given; otherwise it is "true" when zipStatus is 1 and downloadStatus is
     * 2, and null when not. An exception stops the loop and returns the rows built so far.
     */
    private ArrayList<TitleObject> getTitleObjects(List<Books> listBooks,
                                                   HashMap<String, String> isSampleExist) {
        ArrayList<TitleObject> arrAllTitlesDB = new ArrayList<TitleObject>();
        try {
            if (listBooks != null) {
                for (Books book : listBooks) {
                    String isSampleTitleExist = null;

                    int rowid = book.getPk();
                    String bookId = book.getBookID();
                    String name = book.getBookName();

                    try {
                        name = URLDecoder.decode(name, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String imgurl = book.getImgUrl();
                    String cdnUrl = book.getCdnUrl();
                    String zipurl = book.getZipUrl();
                    String downloadedChecksum = book.getDownloadedChecksum();
                    String imageCheckSum = book.getBookImageCheckSum();
                    int downloadStatus = book.getDownloadStatus();
                    String titlePrice = book.getTitlePrice();

                    int zipStatus = book.getZipStatus();
                    int titlePurchaseState = book.getTitlePurchaseStatus();
                    int titleType = book.getTitleType();

                    if (isSampleExist != null) {
                        isSampleTitleExist = isSampleExist.get(book.getBookID());
                    }

                    if (isSampleTitleExist == null) {
                        if (zipStatus == 1
                                && downloadStatus == 2) {
                            isSampleTitleExist = "true";
                        }
                    }

                    TitleObject titleObject = new TitleObject(rowid, bookId, name, imgurl, null, downloadedChecksum,
                            imageCheckSum, null, zipurl, downloadStatus, titlePrice,
                            titlePurchaseState, isSampleTitleExist, cdnUrl);

                    titleObject.setTitleType(titleType);

                    titleObject.setZipStatus(zipStatus);

                    titleObject.setOrder(book.getBookOrder());
                    // Written for every row, so it ends up holding the last row's checksum.
                    PapyrusConst.CURRENT_BOOK_CHECKSUM = downloadedChecksum;

                    arrAllTitlesDB.add(titleObject);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrAllTitlesDB;
    }

    /**
     * Runs getBooksFromDB off the UI thread for the page in params[0], then binds the result, or
     * clears it if the query was emptied meanwhile.
     */
    private class GetBooksFromDBAsync extends AsyncTask<Integer, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                getBooksFromDB(null, params[0]);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (searchString.length() == 0) {
                clearList();
            } else {
                bindBooksToList();
            }

        }
    }


    /**
     * Fetches one page off the UI thread: online through getSearchTitles with 20 titles per page,
     * otherwise through searchBooks. It then binds the result or clears it and hides the load-more
     * indicator.
     */
    public class DownloadDataAsyncTask extends AsyncTask<Integer, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (doScroll) {
            }

            // Analytics record the query with its category name, or the all-category title when
            // there is none, and are skipped in debug builds.
            String searchCategory = PapyrusConst.ALL_CATEGORY_TITLE;
            if (selectedCategoryName != null
                    && !selectedCategoryName.equalsIgnoreCase("")) {
                searchCategory = selectedCategoryName;
            }

            boolean isDebugMode = getResources().getBoolean(R.bool.isDebugMode);
            if (!isDebugMode) {
                FabricHandler.setSearchAnswers(searchString, searchCategory);
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            if (BookShelfTheme.IS_ONLINE) {
                getSearchTitles(searchString, params[0], 20);
            } else {
                searchBooks(searchString);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (searchString.length() == 0) {
                clearList();
            } else {
                bindBooksToList();
            }
            llLoad.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the total count off the UI thread, then sets the label and the empty-result message.
     * The service is used only when there is network and the shelf is online; otherwise the count
     * comes from the database.
     */
    public class GetSearchCategoryTitlesCount extends AsyncTask<String, String, Void> {


        @Override
        protected Void doInBackground(String... params) {

            if (Utils.checkNetworkAndShowToast(mContext, false)) {
                if (BookShelfTheme.IS_ONLINE) {
                    getCount(params[0], params[1]);
                } else {
                    getCountFromDb(searchString);
                }
            } else {
                getCountFromDb(searchString);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (searchTitlesCount == null) {
                searchTitlesCount = "0";
            }

            // The label is "Library", the selected category when categories are enabled, "All
            // Items" when no filter is set, or else the filter name, each followed by the count.
            if (library_Search) {
                tvSearchCategory.setText("Library ( " + searchTitlesCount + " )");
            } else {
                if (BookShelfTheme.IS_CATEGORY_ENABLED) {
                    tvSearchCategory.setText(selectedCategoryName + " ( " + searchTitlesCount + " )");
                } else if (selectedFilterCategory.equals("")) {
                    tvSearchCategory.setText("All Items ( " + searchTitlesCount + " )");
                } else {
                    tvSearchCategory.setText(selectedFilterCategory + " ( " + searchTitlesCount + " )");
                }
            }


            // A zero count shows "no result" when online, or the no-connection text with Retry
            // when offline.
            if (searchTitlesCount.equalsIgnoreCase("0")) {
                tvEmpty.setVisibility(View.VISIBLE);
                if (Utils.checkNetworkStatus(mContext)) {
                    btnRetry.setVisibility(View.GONE);
                    tvEmpty.setText("No result found for\n\"" + searchAutoCompleteTextView.getText().toString() + "\"");
                } else {
                    tvEmpty.setText("No active itentnet connection");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                btnRetry.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.GONE);
            }

        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            if (Utils.checkNetworkAndShowToast(mContext, false)) {
                if (BookShelfTheme.IS_ONLINE) {
                    switch (msg.what) {
                        case TRIGGER_SERACH:
                            if (Utils.doExecuteOnExecutor()) {
                                new GetSearchCategoryTitlesCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{searchString, selectedCategoryId});
                            } else {
                                new GetSearchCategoryTitlesCount().execute(new String[]{searchString, selectedCategoryId});
                            }
                            if (Utils.doExecuteOnExecutor()) {
                                new DownloadDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1, 0});
                            } else {
                                new DownloadDataAsyncTask().execute(new Integer[]{1, 0});
                            }
                            break;

                        default:

                            break;
                    }

                } else {
                    arrAllTitles = new ArrayList<TitleObject>(BookStoreActivity.mapTitles.values());
                    if (Utils.doExecuteOnExecutor()) {
                        new DownloadDataAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1, 0});
                    } else {
                        new DownloadDataAsyncTask().execute(new Integer[]{1, 0});
                    }
                }

            } else {
                getBookListfromDB(1);
            }
        }
    };
    /**
     * Current result page, starting at 1. Load-more advances it, and each new search sets it back
     * to 1.
     */
    private int pageNo = 1;

}
