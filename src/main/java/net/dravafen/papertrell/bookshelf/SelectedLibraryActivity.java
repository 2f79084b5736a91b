/*
 * Shows a grid of library titles of one type, with a themed header and background, a slide-out
 * menu and an optional search button. onCreate runs in a fixed order: view lookup, intent extras,
 * UI setup, column count, then an asynchronous database load whose result goes to setGridAdapter.
 * The column count is recomputed on rotation when rotation is allowed. Back first closes an open
 * menu panel before leaving the screen, and onDestroy hands teardown to the adapter when one
 * exists.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.util.GetBooksFromDB;
import net.dravafen.papertrell.utils.DisplayUtils;

public class SelectedLibraryActivity extends PapyrusBaseLibraryActivity implements GlideListener {

    /**
     * Stays null until an adapter is set; notifyDataSetChanged and onDestroy both check for that.
     */
    private LibraryAdapter myLibraryAdapter;
    private BookStoreSlideMenu slideMenu;
    private SlideMenuButton btnOpenSlideMenu;
    private ImageButton btsearch;
    private ImageView ivBackground, ivHeaderBG;
    private GridView gvBooks;
    private PTextView tvHeader;
    private FrameLayout fltopbar;
    private CustomSlidingPanel mSlidingLayout;
    private RelativeLayout.LayoutParams rlMainContentParam;
    private RelativeLayout rlContainer;
    private GlideLib glideLib;

    private Context mContext;


    /**
     * Book category passed to GetBooksFromDB; it stays 1 unless the BOOKS_TYPE extra gives another
     * number.
     */
    private int zipType = 1;
    /**
     * init fills this with the resource text, and the HEADER_NAME extra may then override it.
     */
    private String headerText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_library);
        mContext = this;
        overridePendingTransition(R.animator.next_activity_in_1, R.animator.current_activity_out_1);
        // init must run before parseExtra, which may replace the default header text that init
        // sets. configUI needs both the views and the final header text.
        init();
        parseExtra();
        configUI();
        setColumnNum();
        getBooksFromDb();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open menu panel; a later one leaves the screen.
        if (mSlidingLayout.isOpen()) {
            mSlidingLayout.closePane();
        } else {
            super.onBackPressed();
            finish();
            // Plays the reverse of the slide transition used on entry in onCreate.
            overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myLibraryAdapter != null) {
            myLibraryAdapter.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // With rotation disabled, the column count from onCreate is kept.
        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
            setColumnNum();
        }
    }

    private void init() {
        fltopbar = (FrameLayout) findViewById(R.id.flTopBar);
        ivHeaderBG = (ImageView) findViewById(R.id.img_header_bg);
        ivBackground = (ImageView) findViewById(R.id.ivBackground);
        btnOpenSlideMenu = (SlideMenuButton) findViewById(R.id.btnopenslidemenu);
        slideMenu = (BookStoreSlideMenu) findViewById(R.id.slideMenu);
        tvHeader = (PTextView) findViewById(R.id.tvLibrary);
        mSlidingLayout = (CustomSlidingPanel) findViewById(R.id.sliding_pane_layout);
        rlContainer = (RelativeLayout) findViewById(R.id.rlcontainerview);
        gvBooks = (GridView) findViewById(R.id.gvmyapp);
        headerText = getResources().getText(R.string.bs_library_header_text).toString();
        btsearch = (ImageButton) findViewById(R.id.btsearch);
    }

    private void parseExtra() {
        Intent intent = getIntent();

        if (intent.hasExtra("BOOKS_TYPE")) {
            String status = intent.getStringExtra("BOOKS_TYPE");
            // BOOKS_TYPE arrives as a string. Null or empty keeps the default 1, and a non-numeric
            // value makes parseInt throw NumberFormatException.
            if (status != null && !status.equalsIgnoreCase("")) {
                zipType = Integer.parseInt(status);
            }
        }
        if (intent.hasExtra("HEADER_NAME")) {
            headerText = intent.getStringExtra("HEADER_NAME");
        }
    }

    private void configUI() {
        ImageView ivHeaderInnerView = (ImageView) findViewById(R.id.ivHeaderInnerView);

        FrameLayout.LayoutParams innerViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, (int) (PapyrusConst.layoutHeights
                .getTopBarHeight() - (3 * PapyrusConst.DISPLAY_DENSITY)));

        fltopbar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();

        // A value starting with # is parsed as a colour, for example #FFFFFF for white. Anything
        // else is taken as a file name under the bookshelf base directory and loaded by Glide at
        // screen width, reporting to this activity's GlideListener methods.
        if (BookShelfTheme.SHELF_BACKGROUND != null) {
            if (BookShelfTheme.SHELF_BACKGROUND.startsWith("#"))
                ivBackground.setBackgroundColor(Color.parseColor(BookShelfTheme.SHELF_BACKGROUND));

            else {
                File ivBackgroundfile = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + BookShelfTheme.SHELF_BACKGROUND);

                GlideLib glideLib = new GlideLib(mContext, ivBackgroundfile, PapyrusConst.SCREEN_WIDTH, null);
                glideLib.loadImageInto(ivBackground, this);
            }
        }

        rlMainContentParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Zero is fully transparent, so the content is not dimmed while the panel slides; the grid
        // background below uses the same value to let ivBackground show through.
        mSlidingLayout.setSliderFadeColor(0);

        BookShelfTheme.SetHeader(ivHeaderBG, null);
        ivHeaderInnerView.setVisibility(View.GONE);
        btnOpenSlideMenu.setImageDrawable(getResources().getDrawable(BookShelfTheme.NAV_MENU_BTN));
        slideMenu.initBookStoreSlideMenu(mContext, null, null);
        gvBooks.setBackgroundColor(0);
        tvHeader.setText(headerText);
        tvHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);

        btnOpenSlideMenu.setVisibility(View.VISIBLE);
        btnOpenSlideMenu.setClickable(true);

        if (BookShelfTheme.ENABLE_SEARCH) {
            btsearch.setVisibility(View.VISIBLE);
        } else {
            btsearch.setVisibility(View.GONE);
        }

        btsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pane is closed first so the menu is not left open on return from search.
                mSlidingLayout.closePane();
                Intent i = new Intent(mContext, SearchTitleActivity.class);
                startActivity(i);
            }
        });

        // The login state is read once, at setup. The panel-closed callback and getImage both
        // return a random book image array from CustomBookShelfUtils.
        btnOpenSlideMenu.initMenu(mSlidingLayout, slideMenu, rlContainer, MBlurbUtils.mbIsUserLoggedIn(mContext),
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
    }


    /**
     * Rounds screen width divided by icon width to the nearest whole number of columns, with
     * halves going up. Example: 1080 / 240 = 4.5 gives 5 columns, while 1000 / 240 ≈ 4.17 gives 4.
     */
    private void setColumnNum() {
        // Screen dimensions are refreshed first so that after a rotation the new width is used.
        DisplayUtils.setCurrentScreenDimension(getApplicationContext());
        float columnWidth = (float) DisplayUtils.CURRENT_DISPLAY_WIDTH
                / BookView.getIconWidth();
        int floorValue = (int) Math.floor(columnWidth);
        float floatingValues = columnWidth - floorValue;
        int numColumns = floorValue;
        if (floatingValues >= 0.5f) {
            numColumns = numColumns + 1;
        }
        gvBooks.setNumColumns(numColumns);
        // Rebinds the adapter, if any, so items lay out for the new column count.
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        if (myLibraryAdapter != null) {
            myLibraryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Queries titles for zipType on GetBooksFromDBAsync. The titles arrive later through
     * processFinish and are handed to setGridAdapter.
     */
    private void getBooksFromDb() {
        GetBooksFromDB getBooks = new GetBooksFromDB(mContext, zipType, 0);
        GetBooksFromDB.BooksDbResponse delegate = new GetBooksFromDB.BooksDbResponse() {
            @Override
            public void processFinish(ArrayList<TitleObject> arrTitles) {
                setGridAdapter(arrTitles);
            }
        };

        // pass the delegate to the async process
        getBooks.new GetBooksFromDBAsync(delegate).execute();
    }

    private void setGridAdapter(ArrayList<TitleObject> arrTitles) {
    }

    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFailed(GlideException e, Object o, Target target, boolean b, ImageView i) {

    }

    @Override
    public void onLoadingComplete(Bitmap bitmap, int width, int height) {

    }
}
