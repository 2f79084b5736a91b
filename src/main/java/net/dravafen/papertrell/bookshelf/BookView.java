/*
 * Renders one book cover tile for a shelf, a library or a search-result row, and drives that
 * tile's download and purchase states. Construction picks a layout and wires the child views.
 * setBookDetails binds a TitleObject, builds a sized image URL and loads it through GlideLib.
 * updateUI maps a numeric download status onto badges, overlay, loader ring and captions through
 * setVisibilities. Taps lead to the detail screen, to AppClickListener, or into downloadOrBuyBook,
 * which may verify the price on a background AsyncTask before offering a buy dialog. Image sizes
 * and the sample-badge flag are static, so every BookView in the process shares them.
 */
package net.dravafen.papertrell.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.customviews.CustomDialog;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.InAppProductIds;
import net.dravafen.papertrell.purchase.ProductPriceHandler;
import net.dravafen.papertrell.purchase.PurchaseHandler;
import net.dravafen.papertrell.purchase.PurchaseStates;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.util.NotificationHelper;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.LoaderView;
import net.dravafen.papertrell.utils.OnTouchScaleAnimator;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

/**
 * A RelativeLayout whose children come from an inflated layout. The isFromSearch flag, fixed at
 * construction, decides which layout is used and so which child views exist; cvContainer,
 * llContainer and rlparentlayout_search may each be null depending on the mode.
 */
public class BookView extends RelativeLayout {

    private static final int BOOK_IMAGE_GRID_TYPE_RECTANGLE = 0;
    private static final int BOOK_IMAGE_GRID_TYPE_SQUARE = 1;

    /*Bookview dimention identifications*/
    public static int BOOK_IMG_HEIGHT;
    /**
     * BOOK_IMG_WIDTH starts from the density table in initBookViewDimentions. onLoadingComplete
     * then overwrites it with each shelf cover's loaded width, so its value shifts as images
     * arrive and affects setViewSize and getIconWidth for every instance.
     */
    public static int BOOK_IMG_WIDTH;

    /**
     * Library sizes are set once from the density table and never reassigned in this class. The
     * URL helpers and the search placeholder sizes read them.
     */
    private static int LIB_BOOK_IMG_HEIGHT;
    private static int LIB_BOOK_IMG_WIDTH;
    /**
     * One-element array holding the initial BOOK_IMG_WIDTH.
     */
    private static int[] BITMAP_TARGET_WIDTH = null;

    /**
     * Cover height from the density table, kept apart from later changes; setImagePadding compares
     * against it to choose its padding path.
     */
    private static int bookViewOrigHeight;
    private static final String TAG = "book view";
    /**
     * Scale factor: 1.2 on tablets and 1 elsewhere.
     */
    private static final float multiplyFactor = PapyrusConst.IS_TABLET
            ? 1.2f : 1;

    /**
     * Shadow sizes are dp values converted to pixels; at density 2.0 the right shadow is 48 px and
     * the bottom shadow 20 px.
     */
    private final static int RIGHT_SHADOW_SIZE = (int) (24f * PapyrusConst.DISPLAY_DENSITY);
    private final static int BOTTOM_SHADOW_SIZE = (int) (10f * PapyrusConst.DISPLAY_DENSITY);

    /**
     * Static, so all instances share it. onDetailClickListener sets it to false for search and
     * library taps, and no code in this class sets it back to true.
     */
    static boolean groupTransition = true;

    public FrameLayout flCover;
    LinearLayout llContainer;
    RelativeLayout rlparentlayout_search;
    public RelativeLayout infoView = null;
    private ImageView ivpurchased_title;

    /**
     * Keys are density buckets, with a -large suffix on tablets. Values are "HEIGHTXWIDTH" pixel
     * strings that are split on the capital X.
     */
    private static HashMap<String, String> mapImageSizes;
    private static String deviceResolutionKey;

    /**
     * Created in setBookDetails when the view is clickable, or lazily by setAppClickListener.
     * Several handlers dereference it without a null check, so one of those two must run first.
     */
    private AppClickListener appClickListener = null;

    public ImageView ivbookicon;
    private ImageView ivOverLay;
    private ImageView ivBadge;
    private ImageView ivBadge_sample;
    private ImageView ivInfo;
    private ImageView ivBadge_audio;
    private ImageView ivBadge_ebook;

    private PTextView tvbooktitle;
    private PTextView tvhidtitle;
    private PTextView tvhidauthor;
    private PTextView tvAuthorName;
    private PTextView tvPrice;
    private PTextView tvListPrice;
    private PTextView tvBookInfo;
    private ImageView ivBGShadow;

    private Button btnCoverInfo;
    private LoaderView loaderView = null;
    private AlphaAnimation alphaFadeIn = null;

    /**
     * Only cleared by setOnUnzipComplete. While it is true, status 2 in updateUI shows the OPEN
     * button and the ADDED TO LIBRARY caption instead of the plain badge.
     */
    private transient boolean isBookDonwloadedFirstTime = false;
    private ScaleAnimation animShowInfo = null, animHideInfo = null;
    private AlphaAnimation animFadeIn = null, animFadeOut = null, animFadeInOverlay = null,
            animFadeOutOverlay = null;

    private BookViewListener bookViewListener = null;

    /**
     * isFromSearch chooses the layout and the sizing rules, so it must be set before init runs.
     * isFromLibrary is refreshed on each setBookDetails call.
     */
    private boolean isFromAdapterView = false;
    private boolean isFromSearch = false;
    private boolean isFromLibrary = false;

    private Drawable bookDefaultImage;

    /**
     * Status array from CustomBookShelfUtils.getDownloadedBooksStatus, re-read by each caller
     * before use. Index 0 is parsed as the download status and index 2 as the zip status; an empty
     * index 2 means no stored status.
     */
    public String[] arrBookStatus;

    /**
     * Static, so every BookView shares it. setZipstatus, setBookBadge and downloadOrBuyBook write
     * it, and setVisibilities reads it to show ivBadge_sample instead of ivBadge.
     */
    public static boolean isSamplebadge = false;
    private CardView cvContainer;
    private TitleObject titleObject;

    /**
     * Recorded by setBookDetails: true unless the title type is AUDIO.
     */
    private boolean hideAudioBadge;
    private Context mContext;

    private LinearLayout llhideBook;
    private ProgressBar progressBookLoader;
    /**
     * Set true by a successful Glide load and false on failure. While it is true, setBookDetails
     * skips reloading the cover for non-search views, so a failed load is retried on the next
     * bind.
     */
    private boolean titleImageLoaded = false;

    /**
     * Host callbacks: updateButtons on every updateUI call, onTitleImageLoaded after a cover
     * loads, onCancelPurchase when the buy dialog is dismissed, and onPriceUpdated when
     * verification returns a different price.
     */
    public interface BookViewListener {
        public void updateButtons(int status);

        public void onUpdateUI(int status);

        public void onUpdateProgress(int status);

        void onTitleImageLoaded(Bitmap bitmap, boolean isFromSearch);

        void onCancelPurchase();

        void onPriceUpdated();
    }

    /**
     * Every constructor runs init, setCoverInfoBtnUI and initAnimation in that order, because
     * setCoverInfoBtnUI needs the btnCoverInfo found by init. This constructor and the
     * single-argument one leave isFromSearch false, so they always inflate the shelf layout.
     */
    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
        setCoverInfoBtnUI();
        initAnimation();
    }

    public BookView(Context context, boolean isFromAdapterView) {
        super(context);
        this.mContext = context;
        this.isFromAdapterView = isFromAdapterView;
        init();
        setCoverInfoBtnUI();
        initAnimation();
    }

    public BookView(Context context) {
        super(context);
        this.mContext = context;
        init();
        setCoverInfoBtnUI();
        initAnimation();
    }

    /**
     * Both flags are assigned before init, because init reads isFromSearch to choose between the
     * search row and the shelf tile layout.
     */
    public BookView(Context context, boolean isFromAdapterView, boolean isFromSearch) {
        super(context);
        this.mContext = context;
        this.isFromAdapterView = isFromAdapterView;
        this.isFromSearch = isFromSearch;
        init();
        setCoverInfoBtnUI();
        initAnimation();
    }

    /**
     * Reduced search cover size. The two search URL helpers write it and onLoadingComplete reads
     * it later; being static, it holds whatever the last view computed.
     */
    static int img_height, img_width;

    public static String getTitleImageUrl(String url) {
        String urlWithDimension = "";
        if (url != null) {
            String queryString = (url.indexOf("?") > 0 ? "&" : "?") + "newdimension="
                    + LIB_BOOK_IMG_HEIGHT + "X" + LIB_BOOK_IMG_WIDTH;

            urlWithDimension = url + queryString;
        }
        return urlWithDimension;
    }

    /**
     * Works like getTitleImageUrl, but each side is reduced by a third with integer division. From
     * 390X260 that gives 390-130=260 and 260-86=174, so "newdimension=260X174". It also stores
     * those sizes in img_height and img_width.
     */
    private static String getSearchTitleImageUrl(String url) {
        String urlWithDimension = "";
        if (url != null) {
            String queryString = url.indexOf("?") > 0 ? "&" : "?";
            img_height = LIB_BOOK_IMG_HEIGHT - (LIB_BOOK_IMG_HEIGHT / 3);
            img_width = LIB_BOOK_IMG_WIDTH - (LIB_BOOK_IMG_WIDTH / 3);
            queryString = queryString + "newdimension="
                    + img_height + "X"
                    + img_width;

            urlWithDimension = url + queryString;
        }
        return urlWithDimension;
    }

    /**
     * Builds a CDN URL with the reduced search size embedded in the file name rather than in a
     * query string, and also updates img_height and img_width. Null gives an empty string; URLs
     * with no underscore and no "//cdn." pass through unchanged.
     */
    private static String getCdnSearchTitleImageUrl(String url) {
        String urlWithDimension = "";
        String cdnDimentions = "";
        if (url != null) {
            img_height = LIB_BOOK_IMG_HEIGHT - (LIB_BOOK_IMG_HEIGHT / 3);
            img_width = LIB_BOOK_IMG_WIDTH - (LIB_BOOK_IMG_WIDTH / 3);
            // With an underscore, only the text before the first underscore is kept. It gets "_",
            // height, "X", width, "FW" and the part of the second segment after that segment's
            // first dot. If that segment has no dot, the prefix alone is returned; anything after
            // a second underscore is dropped.
            if (url.contains("_")) {
                String[] splitUrl = url.split("_");
                if (splitUrl[1] != null && !splitUrl[1].equalsIgnoreCase("")
                        && splitUrl[1].contains(".")) {
                    String[] dimensionImgArray = splitUrl[1].split("\\.");
                    cdnDimentions = "_" + img_height + "X"
                            + img_width + "FW" + dimensionImgArray[1];
                }
                urlWithDimension = splitUrl[0] + cdnDimentions;
            } else {
                if (url.contains("//cdn.")) {
                    if (url.lastIndexOf(".") != -1) {
                        String startUrl = url.substring(0, url.lastIndexOf("."));
                        String endUrl = url.substring(url.lastIndexOf("."), url.length());
                        cdnDimentions = "_" + img_height + "X"
                                + img_width + "FW";
                        urlWithDimension = startUrl + cdnDimentions + endUrl;
                    } else {
                        urlWithDimension = url;
                    }
                } else {
                    urlWithDimension = url;
                }
            }

        }
        return urlWithDimension;
    }

    public static String getCdnTitleImageUrl(String url) {
        String urlWithDimension = "";
        String cdnDimentions = "";
        if (url != null) {
            if (url.contains("_")) {
                String[] splitUrl = url.split("_");
                if (splitUrl[1] != null && !splitUrl[1].equalsIgnoreCase("")) {
                    if (splitUrl[1].contains(".")) {
                        String[] dimensionImgArray = splitUrl[1].split("\\.");
                        cdnDimentions = "_" + LIB_BOOK_IMG_HEIGHT + "X" + LIB_BOOK_IMG_WIDTH + "FW"
                                + dimensionImgArray[1];
                    }
                }
                urlWithDimension = splitUrl[0] + cdnDimentions;
            } else {
                if (url.contains("//cdn.")) {
                    if (url.lastIndexOf(".") != -1) {
                        String startUrl = url.substring(0, url.lastIndexOf("."));
                        String endUrl = url.substring(url.lastIndexOf("."), url.length());
                        cdnDimentions = "_"
                                + LIB_BOOK_IMG_HEIGHT + "X" + LIB_BOOK_IMG_WIDTH + "FW";
                        urlWithDimension = startUrl + cdnDimentions + endUrl;
                    } else {
                        urlWithDimension = url;
                    }

                } else {
                    urlWithDimension = url;
                }
            }
        }

        return urlWithDimension;
    }

    /**
     * Sizes the cover frame to BOOK_IMG_WIDTH with wrapped height, and for shelf tiles also the
     * bottom-aligned text container. It acts only once the static width is positive.
     */
    protected void setViewSize() {
        if (BOOK_IMG_WIDTH > 0) {
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                    BOOK_IMG_WIDTH, LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
                    BOOK_IMG_WIDTH, LayoutParams.WRAP_CONTENT);
            if (!isFromSearch) {
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, llContainer.getId());
                llContainer.setLayoutParams(containerParams);
            }
            flCover.setLayoutParams(coverParams);
        }
    }

    /**
     * Picks a density bucket from PapyrusConst.DISPLAY_DENSITY and the tablet flag, looks up that
     * bucket's size string and fills the static image sizes. The static initializer runs it once,
     * so every instance shares the result.
     */
    private static void initBookViewDimentions() {
        {
            mapImageSizes = new HashMap<String, String>();
            mapImageSizes.put("ldpi", "150X100");
            mapImageSizes.put("mdpi", "210X140");
            mapImageSizes.put("hdpi", "300X200");
            mapImageSizes.put("xhdpi", "390X260");
            mapImageSizes.put("xxhdpi", "480X320");

            mapImageSizes.put("ldpi-large", "195X130");
            mapImageSizes.put("mdpi-large", "240X160");
            mapImageSizes.put("hdpi-large", "390X260");
            mapImageSizes.put("xhdpi-large", "480X320");
            mapImageSizes.put("xxhdpi-large", "540X360");

            // Fallback size, used when the bucket has no map entry. The xxxhdpi keys have none, so
            // density 3.5 ends up at height 540 and width 360.
            String[] arrSizes = new String[]{"540", "360"};

            if (PapyrusConst.IS_TABLET) {
                // Density buckets: below 1.0 is ldpi, exactly 1.0 is mdpi, up to 1.5 is hdpi, up
                // to 2.0 is xhdpi, up to 3.0 is xxhdpi, and anything above is xxxhdpi. A phone at
                // 2.625 lands in xxhdpi and gets 480X320.
                if (PapyrusConst.DISPLAY_DENSITY < 1.0f) {
                    deviceResolutionKey = "ldpi-large";
                } else if (PapyrusConst.DISPLAY_DENSITY == 1.0) {
                    deviceResolutionKey = "mdpi-large";
                } else if (PapyrusConst.DISPLAY_DENSITY <= 1.5) {
                    deviceResolutionKey = "hdpi-large";
                } else if (PapyrusConst.DISPLAY_DENSITY <= 2.0) {
                    deviceResolutionKey = "xhdpi-large";
                } else if (PapyrusConst.DISPLAY_DENSITY <= 3.0) {
                    deviceResolutionKey = "xxhdpi-large";
                } else {
                    deviceResolutionKey = "xxxhdpi-large";
                }
            } else {
                if (PapyrusConst.DISPLAY_DENSITY < 1.0f) {
                    deviceResolutionKey = "ldpi";
                } else if (PapyrusConst.DISPLAY_DENSITY == 1.0) {
                    deviceResolutionKey = "mdpi";
                } else if (PapyrusConst.DISPLAY_DENSITY <= 1.5) {
                    deviceResolutionKey = "hdpi";
                } else if (PapyrusConst.DISPLAY_DENSITY <= 2.0) {
                    deviceResolutionKey = "xhdpi";
                } else if (PapyrusConst.DISPLAY_DENSITY <= 3.0) {
                    deviceResolutionKey = "xxhdpi";
                } else {
                    deviceResolutionKey = "xxxhdpi";
                }
            }

            // The global display type drops the -large suffix, so tablets and phones of the same
            // density report the same bucket.
            PapyrusConst.DEVICE_DISPLAY_TYPE = deviceResolutionKey.replace("-large", "");

            if (mapImageSizes != null && mapImageSizes.size() > 0) {
                String value = mapImageSizes.get(deviceResolutionKey);
                if (!TextUtils.isEmpty(value)) {
                    arrSizes = value.split("X");
                }
            }

            // The first number is the height and the second the width; xhdpi "390X260" gives
            // height 390 and width 260.
            BOOK_IMG_HEIGHT = Integer.parseInt(arrSizes[0]);
            BOOK_IMG_WIDTH = Integer.parseInt(arrSizes[1]);

            LIB_BOOK_IMG_HEIGHT = Integer.parseInt(arrSizes[0]);
            LIB_BOOK_IMG_WIDTH = Integer.parseInt(arrSizes[1]);

            BITMAP_TARGET_WIDTH = new int[]{BOOK_IMG_WIDTH};
            bookViewOrigHeight = BOOK_IMG_HEIGHT;
        }

    }

    static {
        initBookViewDimentions();
    }

    /**
     * Inflates the layout for the current mode, looks up every child view, applies typefaces and
     * click listeners, hides the price and download controls, then sizes shelf tiles. Later
     * methods assume these lookups succeeded.
     */
    private void init() {
        if (mapImageSizes == null)
            ;
        Utils.Logd(TAG, "book view BOOK_IMG_HEIGHT:" + BOOK_IMG_HEIGHT);

        LayoutInflater inflator = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only the shelf layout provides cvContainer and llContainer, and only the search layout
        // provides rlparentlayout_search, so the other mode's fields stay null.
        if (isFromSearch) {
            inflator.inflate(R.layout.search_list_row_item, this);
        } else {
            inflator.inflate(R.layout.book_item_view, this);
        }

        if (!isFromSearch) {
            cvContainer = (CardView) findViewById(R.id.cvContainer);
            llContainer = (LinearLayout) findViewById(R.id.llContainer);
            // setElevation exists from API 21, so the card is lifted only on Lollipop and later,
            // and only on tablets.
            if (PapyrusConst.IS_TABLET && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cvContainer.setElevation(2.0f);
            }

        } else {
            rlparentlayout_search = (RelativeLayout) findViewById(R.id.rlparentlayout_search);
            rlparentlayout_search.setOnClickListener(onSearchClickListener);
        }
        flCover = (FrameLayout) findViewById(R.id.flCover);
        ivpurchased_title = (ImageView) findViewById(R.id.ivpurchased_title);
        progressBookLoader = (ProgressBar) findViewById(R.id.bookImgLoader);
        bookDefaultImage = getResources().getDrawable(R.drawable.no_image);
        ivbookicon = (ImageView) findViewById(R.id.ivbookicon);
        loaderContent = (LinearLayout) findViewById(R.id.loaderContent);
        ivOverLay = (ImageView) findViewById(R.id.ivOverLay);
        ivBadge = (ImageView) findViewById(R.id.ivBadge);
        ivBadge_sample = (ImageView) findViewById(R.id.ivBadge_sample);
        ivInfo = (ImageView) findViewById(R.id.ivInfo);
        ivBadge_audio = (ImageView) findViewById(R.id.ivBadge_audio);
        ivBadge_ebook = (ImageView) findViewById(R.id.ivBadge_ebook);
        ivBGShadow = (ImageView) findViewById(R.id.ivBGShadow);

        tvbooktitle = (PTextView) findViewById(R.id.tvbooktitle);
        tvhidtitle = (PTextView) findViewById(R.id.tvhidtitle);
        tvhidauthor = (PTextView) findViewById(R.id.tvhidauthor);
        tvAuthorName = (PTextView) findViewById(R.id.tvAuthorName);
        tvPrice = (PTextView) findViewById(R.id.tvPrice);
        tvListPrice = (PTextView) findViewById(R.id.tvListPrice);
        tvBookInfo = (PTextView) findViewById(R.id.tvBookInfo);
        ptDownloadButton = (PTextView) findViewById(R.id.ptDownloadButton);
        btnCoverInfo = (Button) findViewById(R.id.btnCoverInfo);

        llhideBook = (LinearLayout) findViewById(R.id.llhideBook);
        tvbooktitle.setTypeFace(7);
        tvAuthorName.setTypeFace(7);
        tvPrice.setTypeFace(5);
        tvListPrice.setTypeFace(5);
        tvBookInfo.setTypeFace(6);

        infoView = (RelativeLayout) findViewById(R.id.infoView);

        // The caption cancels a pending buy and the overlay starts a download or purchase. Their
        // clickability is switched later by updateUI, showWaitingScreen and
        // showDownloadOrBuyStatus.
        tvBookInfo.setOnClickListener(onCancelBuyClickListener);
        ivOverLay.setOnClickListener(onDownloadOrBuyClickListener);
        tvPrice.setVisibility(View.GONE);
        tvListPrice.setVisibility(View.GONE);
        ptDownloadButton.setVisibility(GONE);
        setLayoutSize();

    }

    /**
     * Gives the info button an oval background in the theme colour. API 15 and below need the
     * deprecated setBackgroundDrawable, because setBackground arrived in API 16.
     */
    @SuppressLint("NewApi")
    private void setCoverInfoBtnUI() {
        ShapeDrawable bgSelected = new ShapeDrawable(new OvalShape());
        bgSelected.getPaint().setColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            btnCoverInfo.setBackgroundDrawable(bgSelected);
        } else {
            btnCoverInfo.setBackground(bgSelected);
        }
    }

    private void setLayoutSize() {
        if (!isFromSearch)
            setViewSize();
    }

    /**
     * Shelf tiles pin the audio and ebook badges to the top-right corner. Search rows push them
     * down by BOOK_IMG_HEIGHT minus imgHeight: 390-300 gives a 90 px top margin, and passing the
     * full height gives zero. Icon padding is then reset to zero; alignImageTop keeps the
     * shorter-image branch from running.
     */
    private void setImagePadding(int imgHeight) {
        int diff;
        if (!isFromSearch) {
            FrameLayout.LayoutParams ivAudioParams = (FrameLayout.LayoutParams) ivBadge_audio.getLayoutParams();
            ivAudioParams.gravity = Gravity.TOP | Gravity.RIGHT;
            FrameLayout.LayoutParams ivEbookParams = (FrameLayout.LayoutParams) ivBadge_ebook.getLayoutParams();
            ivEbookParams.gravity = Gravity.TOP | Gravity.RIGHT;
        } else {
            FrameLayout.LayoutParams ivAudioParams = (FrameLayout.LayoutParams) ivBadge_audio.getLayoutParams();
            ivAudioParams.topMargin = (BOOK_IMG_HEIGHT - imgHeight);
            FrameLayout.LayoutParams ivEbookParams = (FrameLayout.LayoutParams) ivBadge_ebook.getLayoutParams();
            ivEbookParams.topMargin = (BOOK_IMG_HEIGHT - imgHeight);

        }


        if (imgHeight >= bookViewOrigHeight) {
            diff = (imgHeight - BOOK_IMG_HEIGHT);
            ivbookicon.setPadding(0, 0, 0, 0);
            ivBadge.setPadding(0, 0, 0, 0);
        } else if (imgHeight < bookViewOrigHeight && !alignImageTop) {
            diff = (BOOK_IMG_HEIGHT - imgHeight);
            ivbookicon.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Resets badge placement and padding as if the image had the full configured height.
     */
    private void resetBookIcon() {
        setImagePadding(BOOK_IMG_HEIGHT);
    }

    /**
     * Shows the bundled no_image drawable stretched to fill the icon.
     */
    private void setNoImage() {
        ivbookicon.setScaleType(ImageView.ScaleType.FIT_XY);
        ivbookicon.setImageDrawable(bookDefaultImage);
        setImagePadding(BOOK_IMG_HEIGHT);
    }

    /**
     * Builds reusable animations once per view. The info button grows from a thin horizontal line
     * to full size around its centre over 500 ms, and shrinks back the same way; at the end of the
     * shrink, animListenerHideInfo makes it invisible.
     */
    private void initAnimation() {
        {
            alphaFadeIn = GetAnimation.getAlphaAnimation(0, 1, 200);
            animShowInfo = new ScaleAnimation(0, 1, 0.07f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animShowInfo.setFillAfter(false);
            animShowInfo.setDuration(500);

            animHideInfo = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animHideInfo.setFillAfter(false);
            animHideInfo.setDuration(500);
            animHideInfo.setAnimationListener(animListenerHideInfo);

            animFadeIn = GetAnimation.getAlphaAnimation(0, 1, 500);
            animFadeOut = GetAnimation.getAlphaAnimation(1, 0, 500);
            animFadeInOverlay = GetAnimation.getAlphaAnimation(0, 1, 500);
            animFadeOutOverlay = GetAnimation.getAlphaAnimation(1, 0, 500);

            // The overlay fade listeners set the real visibility when each fade ends, so after
            // fading out the overlay is INVISIBLE rather than merely transparent.
            animFadeInOverlay.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivOverLay.setVisibility(View.VISIBLE);
                }
            });
            animFadeOutOverlay.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivOverLay.setVisibility(View.INVISIBLE);

                }
            });

            // fillAfter keeps the final alpha once these fades finish.
            animFadeIn.setFillAfter(true);
            animFadeOut.setFillAfter(true);
        }
    }


    /**
     * Drops the listeners and the bound title. Methods that read titleObject, such as setPrice or
     * the download and buy handlers, must not run after this.
     */
    public void onDestroy() {
        appClickListener = null;
        ivbookicon.setOnClickListener(null);
        setBookViewListener(null);
        titleObject = null;
        destroyDrawingCache();
    }

    /**
     * Binds a title. It resets the icon, stores the title, and sets title text, price, badges and
     * tags. It wires click handling when isClickable is true, then loads the cover. The title must
     * be stored before setPrice and the click listeners run, because they read titleObject.
     */
    public void setBookDetails(TitleObject titleObject, boolean isFromLibrary,
                               boolean isClickable) {

        this.isFromLibrary = isFromLibrary;
        resetBookIcon();
        setTitleObject(titleObject);
        setBookTitle(titleObject.getTitleName());

        // Prices show only when the theme enables the price section and the view is not in the
        // library.
        if (BookShelfTheme.PRICE_SECTION_VISIBILITY && !isFromLibrary) {
            tvPrice.setVisibility(View.VISIBLE);
            tvListPrice.setVisibility(View.VISIBLE);
            setPrice(titleObject.getPrice());
        } else {
            tvPrice.setVisibility(View.GONE);
            tvListPrice.setVisibility(View.GONE);
        }

        PapyrusConst.TitleType titletype = null;

        // Maps the numeric type to the enum. An unmatched type leaves titletype null, which hides
        // both the audio and the ebook badge.
        if (PapyrusConst.TitleType.AUDIO.getValue() == titleObject.getTitleType()) {
            titletype = PapyrusConst.TitleType.AUDIO;
        } else if (PapyrusConst.TitleType.APP.getValue() == titleObject.getTitleType()) {
            titletype = PapyrusConst.TitleType.APP;
        } else if (PapyrusConst.TitleType.EBOOK.getValue() == titleObject.getTitleType()) {
            titletype = PapyrusConst.TitleType.EBOOK;
        }

        if (titletype == PapyrusConst.TitleType.AUDIO) {
            ivBadge_audio.setVisibility(View.VISIBLE);
            hideAudioBadge = false;

        } else {
            ivBadge_audio.setVisibility(View.GONE);
            hideAudioBadge = true;
        }

        // The ebook badge is only ever hidden here, never shown. An EBOOK title therefore keeps
        // whatever visibility the layout or an earlier bind left.
        if (titletype != PapyrusConst.TitleType.EBOOK) {
            ivBadge_ebook.setVisibility(View.GONE);
        }
        // Search rows mark titles that were bought for a price; free titles never get the
        // purchased marker.
        if (isFromSearch) {
            if ((titleObject.getTitlePurchaseState() == PurchaseStates.PURCHASED)
                    && !titleObject.isFreeTitle()) {
                ivpurchased_title.setVisibility(View.VISIBLE);
            } else {
                ivpurchased_title.setVisibility(View.GONE);
            }
        }

        if (titleObject.getTitleAuthorName() != null) {
            setAuthorName(titleObject.getTitleAuthorName());
        }
        // The tag carries the title ID, which onDetailClickListener and onSearchClickListener read
        // back.
        infoView.setTag(titleObject.getTitleID());

        if (isFromSearch) {
            rlparentlayout_search.setTag(titleObject.getTitleID());
        }

        // Each clickable bind builds a fresh AppClickListener holding the current title and
        // listener, then hands it this view through initViews.
        if (isClickable) {
            infoView.setOnTouchListener(new OnTouchScaleAnimator());
            infoView.setOnClickListener(onDetailClickListener);
            appClickListener = new AppClickListener(mContext, titleObject, 16711680,
                    isFromLibrary, flCover, bookViewListener);
            appClickListener.initViews(this, null);
            // When the stored zip status is 1 and the download status is 2, the icon's view id is
            // replaced with 1. An empty zip status or an empty array leaves the id alone.
            arrBookStatus = CustomBookShelfUtils.getDownloadedBooksStatus(
                    (PapyrusBaseLibraryActivity) mContext, titleObject.getTitleID());
            if (arrBookStatus.length > 0) {
                if (!arrBookStatus[2].equals("")) {
                    int Zipstatus = Integer.parseInt(arrBookStatus[2]);
                    int downloadstatus = Integer.parseInt(arrBookStatus[0]);
                    if (Zipstatus == 1 && downloadstatus == 2) {
                        ivbookicon.setId(1);
                    }
                }
            }


            ivbookicon.setOnClickListener(appClickListener);
        }


        String imagePath = titleObject.getTitleImage();
        String cdnImagePath = titleObject.getCdnTitleImage();

        // Search rows request the reduced size; other views use the library size. The CDN path is
        // rewritten only when present, so a null or empty CDN path reaches setTitleImage
        // unchanged.
        if (isFromSearch) {
            imagePath = getSearchTitleImageUrl(imagePath);
            if (cdnImagePath != null && !cdnImagePath.equalsIgnoreCase("")) {
                cdnImagePath = getCdnSearchTitleImageUrl(cdnImagePath);
            }
        } else {
            imagePath = getTitleImageUrl(imagePath);
            if (cdnImagePath != null && !cdnImagePath.equalsIgnoreCase("")) {
                cdnImagePath = getCdnTitleImageUrl(cdnImagePath);
            }
        }
        Utils.Logd(TAG, "book view img url:" + imagePath);
        Utils.Logv("BookView", "url:" + imagePath);

        // Search rows reload on every bind; shelf tiles reload only until a load has succeeded.
        if (isFromSearch || !titleImageLoaded) {
            setTitleImage(imagePath, cdnImagePath, mContext);
        }
    }

    /**
     * Loads the cover through GlideLib with both the plain and the CDN URL. When loading starts,
     * the frame is sized to a placeholder. On failure, the fallback block is shown. On success,
     * everything is resized to the bitmap and bookViewListener is notified.
     */
    public void setTitleImage(String imagePath, String cdnImagePath, Context mContext) {
        Utils.Logv("BookView", imagePath);
        GlideLib glideLib = new GlideLib(mContext, imagePath, cdnImagePath);
        glideLib.loadImageInto(ivbookicon, new GlideListener() {

            @Override
            public void onLoadingStarted() {
                // Placeholder size: search rows use two thirds of the library size, 174 wide by
                // 260 high from 390X260. Shelf tiles keep BOOK_IMG_WIDTH and take 390 - 390/2.5 =
                // 234 px of height.
                int width;
                int height;
                if (isFromSearch) {
                    width = LIB_BOOK_IMG_WIDTH - (LIB_BOOK_IMG_WIDTH / 3);
                    height = LIB_BOOK_IMG_HEIGHT - (LIB_BOOK_IMG_HEIGHT / 3);
                } else {
                    width = BOOK_IMG_WIDTH;
                    height = (int) (BOOK_IMG_HEIGHT - (BOOK_IMG_HEIGHT / 2.5));
                }

                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                        width, LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
                        width, height);
                flCover.setLayoutParams(coverParams);
                if (!isFromSearch) {
                    containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, llContainer.getId());
                    llContainer.setLayoutParams(containerParams);
                } else {
                    findViewById(R.id.rlContainer).setLayoutParams(containerParams);
                }


                // A random colour from MBLURB_DEFAULT_COLORS fills the frame only when llhideBook
                // was not already visible, so a view whose fallback block is showing keeps its
                // colour.
                if (llhideBook.getVisibility() != View.VISIBLE) {
                    llhideBook.setVisibility(View.VISIBLE);
                    int color = Color.parseColor(PapyrusConst.MBLURB_DEFAULT_COLORS[new Random().nextInt(PapyrusConst.MBLURB_DEFAULT_COLORS.length)]);
                    flCover.setBackgroundColor(color);
                }


                progressBookLoader.setVisibility(GONE);
            }

            @Override
            public void onLoadingFailed(GlideException e, Object model, Target target, boolean
                    isFirstResource, ImageView imageView) {
                // Clearing the flag lets the next setBookDetails try the load again; meanwhile
                // llhideBook is shown in place of the cover.
                titleImageLoaded = false;
                Utils.Logd("BookView", "GlideException: " + e.getMessage());
                progressBookLoader.setVisibility(GONE);
                llhideBook.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(Bitmap bitmap, int width, int height) {
                // Success clears the placeholder colour. For shelf tiles, the loaded width is
                // written into the static BOOK_IMG_WIDTH, which changes the size that later
                // instances start from.
                flCover.setBackgroundColor(Color.TRANSPARENT);
                if (!isFromSearch) {
                    BOOK_IMG_WIDTH = width;
                }
                titleImageLoaded = true;
                // The overlay takes the bitmap's width and height so it covers exactly the drawn
                // cover.
                ivOverLay.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                Utils.Logv("BookViewLoad", "width==" + width);
                Utils.Logv("BookViewLoad", "height==" + height);
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                        width, LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
                        width, LayoutParams.WRAP_CONTENT);
                if (!isFromSearch) {
                    containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, llContainer.getId());
                    llContainer.setLayoutParams(containerParams);
                    flCover.setLayoutParams(coverParams);
                    // Measure, forceLayout, requestLayout and invalidate make the frame re-measure
                    // and redraw at the new size.
                    flCover.measure(width, height);
                    flCover.forceLayout();
                    flCover.requestLayout();
                    flCover.invalidate();
                } else if (isFromSearch) {
                    Utils.Logv("BookViewLoad", "height11==" + img_height);
                    Utils.Logv("BookViewLoad", "width11==" + width);
                    // Search covers are capped at img_width, the reduced width from the last
                    // search URL helper call; a 200 px bitmap is limited to 174 px. The row
                    // container keeps img_height.
                    if (width > img_width) {
                        width = img_width;
                    }
                    RelativeLayout.LayoutParams search_containerParams = new RelativeLayout.LayoutParams(width, img_height);
                    findViewById(R.id.rlContainer).setLayoutParams(search_containerParams);
                    RelativeLayout.LayoutParams search_coverParams = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
                    search_coverParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    flCover.setLayoutParams(search_coverParams);

                    ivbookicon.setMaxWidth(width);
                    ivbookicon.setMinimumWidth(width);

                }
                progressBookLoader.setVisibility(GONE);
                llhideBook.setVisibility(View.GONE);
                // The listener is skipped for recycled bitmaps and when none is set.
                if (bookViewListener != null && !bitmap.isRecycled()) {
                    bookViewListener.onTitleImageLoaded(bitmap, isFromSearch);
                }

            }
        });

    }

    /**
     * Writes the shared static flag: zip status 1 turns the sample badge on for every view, and
     * any other value turns it off.
     */
    public void setZipstatus(int zipstatus) {
        if (zipstatus == 1) {
            isSamplebadge = true;
        } else {
            isSamplebadge = false;
        }
    }

    /**
     * With show true, reveals the download button and labels it Open for statuses 2 and 4. Passing
     * false does nothing, so this method cannot hide the button again.
     */
    public void showDownloadButton(boolean show) {
        if (show) {
            ptDownloadButton.setVisibility(View.VISIBLE);
            if (titleObject.getDownloadStatus() == 2 || titleObject.getDownloadStatus() == 4) {
                ptDownloadButton.setText("Open");
            }
            ptDownloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An Open button proceeds without a network; otherwise the network check must
                    // pass. The last-read markers are cleared before navigating.
                    if (ptDownloadButton.getText().toString().equalsIgnoreCase("Open")
                            || Utils.checkNetworkAndShowToast(mContext, true)) {
                        Utils.clearlastFFReadeType(mContext, "titleType");
                        Utils.clearlastFFReadDetails(mContext, "bookId");
                        Utils.clearlastFFReadDetails(mContext, "contextkey");
                        String Url = "papertrell://navigatetotitle/" + titleObject.getTitleID();
                        if (!TextUtils.isEmpty(titleObject.getShelfId())) {
                            Url = Url + "?shelfId=" + titleObject.getShelfId();
                        }
                        if (!TextUtils.isEmpty(titleObject.getShelfName())) {
                            Url = Url + "&shelfname=" + Uri.encode(titleObject.getShelfName());
                        }
                        if (Url.contains("?")) {
                            Url = Url + "&startdownload=true";
                        } else {
                            Url = Url + "?startdownload=true";
                        }
                        // The host context must be an Activity, because it is finished right after
                        // the link is processed.
                        CustomWebClient.getInstance().processUrl(mContext, Url, null, null);
                        ((Activity) mContext).finish();
                    }
                }
            });
        }
    }

    /**
     * Overlay tap: a missing or empty status counts as 0. Zip status 1 with download status 2 goes
     * to downloadOrBuyBook(true). Everything else goes to appClickListener with a fixed action
     * code, which needs appClickListener to exist.
     */
    private View.OnClickListener onDownloadOrBuyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            arrBookStatus = CustomBookShelfUtils.getDownloadedBooksStatus(
                    (PapyrusBaseLibraryActivity) mContext, titleObject.getTitleID());

            boolean hasStatus = arrBookStatus.length > 0 && !arrBookStatus[2].equals("");
            int Zipstatus = hasStatus ? Integer.parseInt(arrBookStatus[2]) : 0;
            int downloadstatus = hasStatus ? Integer.parseInt(arrBookStatus[0]) : 0;
            if (Zipstatus == 1 && downloadstatus == 2) {
                downloadOrBuyBook(true);
            } else {
                getAppClickListener().onClick(null, 16711681, false);
            }
        }
    };

    /**
     * Created without a Looper, so it runs on the thread that constructed the view;
     * downloadOrInstallInBuiltBook posts to it from a worker thread. It dismisses pdDialog first,
     * so pdDialog must be set when a message arrives.
     */
    private Handler handlerDownloadOrInstall = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            pdDialog.dismiss();
            pdDialog = null;
            if (msg != null) {
                // arg1 1 means the bundled XML was read and obj holds its zip file entry. If
                // Books/<id>.zip is not among the assets, the book is downloaded from that entry;
                // otherwise the waiting screen shows and the asset is installed. arg1 0 only
                // dismisses the dialog.
                if (msg.arg1 == 1) {
                    if (!FileUtils.fileExistsInAsset(mContext, "Books", getInbuiltBookID(titleObject)
                            + ".zip")) {
                        String downloadUrl = msg.obj.toString();
                        Utils.Logd("MEMORY", "downloadUrl --> " + downloadUrl);
                        appClickListener.downloadBook(downloadUrl, false);
                    } else {
                        showWaitingScreen();
                        appClickListener.installBook();
                    }
                }
            }

        }
    };
    /**
     * Progress dialog shared by showLoader, the in-built book flow and the purchase check. It is
     * nulled whenever it is dismissed, so the next user builds a new one.
     */
    private ProgressDialog pdDialog = null;

    /**
     * The cancel caption calls updateUI with status 0 and the library flag true. That resets
     * clickability and hides the badge, the info button and the caption.
     */
    private OnClickListener onCancelBuyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            updateUI(0, true, false);
        }
    };



    /**
     * Opens the detail screen for the title ID stored in the tapped view's tag and passes flCover
     * along. Search and library taps first clear the static groupTransition flag.
     */
    private OnClickListener onDetailClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            String bookID = (String) view.getTag();
            if (isFromSearch || isFromLibrary) {
                groupTransition = false;
            }
            CustomBookShelfUtils.startDetailViewActivity(BookView.this.mContext,
                    bookID, titleObject, flCover);
        }
    };

    /**
     * A search-row tap opens the same detail screen without touching groupTransition.
     */
    private OnClickListener onSearchClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            String bookID = (String) view.getTag();
            CustomBookShelfUtils.startDetailViewActivity(BookView.this.mContext,
                    bookID, titleObject, flCover);

        }
    };
    /**
     * Container that hosts the loader ring created by addLoaderView.
     */
    private LinearLayout loaderContent;
    private PTextView ptDownloadButton;
    /**
     * Loader grow animation, created on first use by addLoaderView and reused afterwards.
     */
    private ScaleAnimation animShowLoader = null;
    private ScaleAnimation animHideLoader = null;
    /**
     * When true, setImagePadding skips its branch for images shorter than the original height.
     */
    private boolean alignImageTop = false;
    /**
     * Ends the hide animation by making the info button INVISIBLE. The animation has fillAfter
     * false, so without this the button would snap back to full size.
     */
    private Animation.AnimationListener animListenerHideInfo = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            btnCoverInfo.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Flattens the card by zeroing its elevation on API 21 and later. Search rows have no card, so
     * nothing happens there.
     */
    public void hideShadows() {
        if (cvContainer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cvContainer.setElevation(0);
    }

    public void setAlignImageToTop(boolean alignTop) {
        this.alignImageTop = alignTop;
    }


    public void setBookViewListener(BookViewListener bookViewListener) {
        this.bookViewListener = bookViewListener;
    }

    public BookViewListener getBookViewListener() {
        return this.bookViewListener;
    }

    /**
     * Hides the info panel and cancels any animation running on it.
     */
    public void hideInfo() {
        if (infoView != null) {
            infoView.setVisibility(View.GONE);
            infoView.clearAnimation();
        }
    }

    /**
     * Only turns a badge on; neither badge is hidden here.
     */
    public void setBadgeVisibility(boolean isSample) {
        if (isSample) {
            ivBadge_sample.setVisibility(View.VISIBLE);
        } else {
            ivBadge.setVisibility(View.VISIBLE);
        }

    }

    /**
     * INVISIBLE keeps the badge's space in the layout. Passing false leaves the badge as it is.
     */
    public void hideAudioBadge(boolean hideAudioBadge) {
        if (hideAudioBadge) {
            ivBadge_audio.setVisibility(View.INVISIBLE);
        }
    }

    public void setEbookBadgeVisibility(int visibility) {
    }

    private void setIconParam() {
    }

    /**
     * Returns the shared static sizes. The width reflects the most recently loaded shelf cover,
     * not necessarily the density table.
     */
    public static int getIconHeight() {
        return BOOK_IMG_HEIGHT;
    }

    public static int getIconWidth() {
        return BOOK_IMG_WIDTH;
    }

    public ImageView getIvbookicon() {
        return ivbookicon;
    }

    /**
     * Writes the title to both the visible label and tvhidtitle.
     */
    public void setBookTitle(String title) {
        tvbooktitle.setText(title);
        tvhidtitle.setText(title);
    }

    /**
     * A null or empty name hides both author labels, and a non-empty name does not make them
     * visible again. The text is set either way.
     */
    public void setAuthorName(String authorName) {
        if (authorName != null && !authorName.equals("") && authorName.length() >= 1) {
        } else {
            tvAuthorName.setVisibility(View.GONE);
            tvhidauthor.setVisibility(View.GONE);
        }
        tvAuthorName.setText(authorName);
        tvhidauthor.setText(authorName);
    }

    /**
     * Fills the price labels; it must run after setTitleObject because it reads titleObject. Free
     * titles show FREE with the list price struck through. Paid titles first try
     * ProductPriceHandler.getBookIDFromPlaystoreResponse for the title ID, then the price found
     * through the SKU for the title's price, then the price argument. Search rows hide both
     * labels. A free title takes the paid branch when PRICE_SECTION_VISIBILITY is false.
     */
    public void setPrice(String price) {

        String productListPrice = null;

        if (titleObject.isFreeTitle() && BookShelfTheme.PRICE_SECTION_VISIBILITY) {
            if (!isFromSearch) {
                tvPrice.setText("FREE");
                if (!TextUtils.isEmpty(titleObject.getListPrice())) {
                    // InAppProductIds.getSkuByPrice turns the list price into a key, which
                    // getInAppproductPrice looks up. If that yields nothing, the raw list price
                    // string is shown.
                    String listPriceKey = InAppProductIds.getSkuByPrice(mContext, titleObject
                            .getListPrice());
                    productListPrice = ProductPriceHandler.getInAppproductPrice(mContext,
                            listPriceKey, titleObject.getTitleID());
                    if (!TextUtils.isEmpty(productListPrice)) {
                        tvListPrice.setText(productListPrice);
                    } else {
                        tvListPrice.setText(titleObject.getListPrice());
                    }
                    tvListPrice.setVisibility(VISIBLE);
                    // ORing in the strike flag keeps the other paint flags, and repeating it on a
                    // rebind changes nothing.
                    tvListPrice.setPaintFlags(tvListPrice.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else {
                tvListPrice.setVisibility(GONE);
                tvPrice.setVisibility(GONE);
            }

        } else {
            if (!isFromSearch) {
                String productPrice = ProductPriceHandler.getBookIDFromPlaystoreResponse(mContext,
                        titleObject.getTitleID());
                if (!TextUtils.isEmpty(titleObject.getListPrice())) {
                    productListPrice = ProductPriceHandler.getBookIDFromPlaystoreResponse(mContext,
                            titleObject.getTitleID());
                }
                Utils.Logd("PRICE", "Book productPrice  --> " + productPrice);
                // The literal string "null" counts as missing, the same as a null value, before
                // the SKU lookups are tried.
                if (productPrice == null || "null".equals(productPrice)) {
                    String key = InAppProductIds.getSkuByPrice(mContext, titleObject.getPrice());
                    productPrice = ProductPriceHandler.getInAppproductPrice(mContext, key,
                            titleObject.getTitleID());

                    if (!TextUtils.isEmpty(titleObject.getListPrice())) {
                        String listPriceKey = InAppProductIds.getSkuByPrice(mContext,
                                titleObject.getListPrice());
                        productListPrice = ProductPriceHandler.getInAppproductPrice(mContext,
                                listPriceKey, titleObject.getTitleID());
                    }
                }
                if (productPrice != null && !productPrice.equals("")) {
                    Utils.Logd("PRICE", "text view set with --" + productPrice);
                    tvPrice.setText(productPrice);
                    if (!TextUtils.isEmpty(productListPrice)) {
                        tvPrice.setText(productPrice);
                        tvListPrice.setText(productListPrice);
                        tvListPrice.setVisibility(VISIBLE);
                        tvListPrice.setPaintFlags(tvListPrice.getPaintFlags()
                                | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else {
                    // With no store price at all, the caller's price is shown, and the raw list
                    // price is struck through when present.
                    tvPrice.setText(price);
                    if (!TextUtils.isEmpty(titleObject.getListPrice())) {
                        tvListPrice.setText(titleObject.getListPrice());
                        tvListPrice.setVisibility(VISIBLE);
                        tvListPrice.setPaintFlags(tvListPrice.getPaintFlags()
                                | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
            } else {
                tvListPrice.setVisibility(GONE);
                tvPrice.setVisibility(GONE);
            }
        }
    }

    public void hidePriceLabel() {
        tvPrice.setVisibility(View.GONE);
    }

    public TitleObject getTitleObject() {
        return titleObject;
    }

    public boolean isTitleImageLoaded() {
        return titleImageLoaded;
    }

    /**
     * Tags llContainer with the title's getId value, which is separate from the title ID used for
     * the info panel tag.
     */
    public void setTitleObject(TitleObject titleObject) {
        this.titleObject = titleObject;
        if (llContainer != null) {
            llContainer.setTag(titleObject.getId());
        }
    }

    /**
     * Convenience bind that tags the card and the container and always makes the tile clickable.
     */
    public void setBookDetails(TitleObject titleObject, boolean isFromLibrary) {
        if (cvContainer != null) {
            cvContainer.setTag(titleObject.getId());
        }
        if (llContainer != null) {
            llContainer.setTag(titleObject.getId());
        }
        setBookDetails(titleObject, isFromLibrary, true);
    }

    /**
     * Sets the shared sample flag from the stored status, and expects an array with at least three
     * entries. Zip "1" with download status 2 or 4 sets it true, and an empty zip status sets it
     * false. Any other combination leaves it unchanged.
     */
    private void setBookBadge(String bookID) {
        arrBookStatus = CustomBookShelfUtils.getDownloadedBooksStatus(
                (PapyrusBaseLibraryActivity) mContext, bookID);
        String ZipStatus = arrBookStatus[2];
        if (!ZipStatus.equalsIgnoreCase("")) {
            if (ZipStatus.equalsIgnoreCase("1")) {
                int downloadStatus = Integer.parseInt(arrBookStatus[0]);
                if (downloadStatus == 2 || downloadStatus == 4) {
                    isSamplebadge = true;
                }
            }
        } else {
            isSamplebadge = false;
        }
    }

    /**
     * Waiting look. Passing initFirstTime true with the library flag false makes setVisibilities
     * set the overlay and info button at once, without fades. The caption reads WAITING and cannot
     * be tapped; the overlay stays tappable, and any loader ring is removed.
     */
    public void showWaitingScreen() {
        setVisibilities(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, true, false);
        tvBookInfo.setClickable(false);
        tvBookInfo.setBackgroundResource(R.drawable.cancel_buy);
        tvBookInfo.setText("WAITING");
        ivOverLay.setClickable(true);
        if (loaderView != null && loaderView.getVisibility() == View.VISIBLE) {
            removeLoaderView();
        }
    }

    /**
     * Notifies bookViewListener, disables both tap targets, then maps the download status to the
     * tile's look. A title pending in DownloadService shows the waiting screen whatever its
     * status. With no title bound, only the notification and the reset happen.
     */
    public void updateUI(int downloadStatus, boolean isFromLibrary, boolean initFirstTime) {
        Utils.Logd(TAG, "book view updating ui with status:" + downloadStatus);
        if (bookViewListener != null) {
            bookViewListener.updateButtons(downloadStatus);
        }
        tvBookInfo.setClickable(false);
        ivOverLay.setClickable(false);
        tvBookInfo.setBackgroundResource(R.drawable.transparent);
        if (titleObject != null) {
            if (DownloadService.isPending(titleObject.getTitleID())) {
                showWaitingScreen();
            } else {
                switch (downloadStatus) {
                    // Status 0, idle: the button offers DOWNLOAD for free or purchased titles and
                    // BUY otherwise. The badge, info button and caption are hidden, and outside
                    // the library the overlay is hidden too.
                    case 0:
                        if (titleObject.isFreeTitle() ||
                                (titleObject.getTitlePurchaseState() ==
                                        PurchaseStates.PURCHASED)) {
                            btnCoverInfo.setText("DOWNLOAD");
                        } else {
                            btnCoverInfo.setText("BUY");
                        }

                        if (isFromLibrary) {
                            setVisibilities(View.INVISIBLE,
                                    View.INVISIBLE,
                                    View.INVISIBLE,
                                    View.INVISIBLE, initFirstTime, isFromLibrary);
                        } else {
                            setVisibilities(View.INVISIBLE,
                                    View.INVISIBLE,
                                    View.INVISIBLE,
                                    View.INVISIBLE, initFirstTime, false);
                        }

                        if (loaderView != null && loaderView.getVisibility() == View.VISIBLE) {
                            removeLoaderView();
                        }
                        break;

                    // Status 1: the overlay and caption show along with a loader ring, which
                    // animates in unless this is the first update.
                    case 1:
                        setVisibilities(View.INVISIBLE,
                                View.VISIBLE,
                                View.INVISIBLE,
                                View.VISIBLE, initFirstTime, false);
                        Utils.Logd(TAG,
                                "book view showing cancel download status for book :" +
                                        titleObject.getTitleName());

                        addLoaderView(initFirstTime ? false : true);

                        break;

                    // Status 2: the sample flag is refreshed before setVisibilities, which reads
                    // it to choose the badge. Library tiles swap the info icon for
                    // book_info_bottom.
                    case 2:
                        setBookBadge(titleObject.getTitleID());
                        Utils.Logd(TAG,
                                "book view showing read status for book :" +
                                        titleObject.getTitleName());
                        if (loaderView != null && loaderView.getVisibility() == View.VISIBLE) {
                            removeLoaderView();
                        }
                        if (isFromLibrary) {
                            ivInfo.setImageDrawable(mContext.getResources().getDrawable(
                                    R.drawable.book_info_bottom));
                        }
                        // Right after a first download, everything shows with OPEN and ADDED TO
                        // LIBRARY; otherwise only the badge shows.
                        if (isBookDonwloadedFirstTime) {
                            setVisibilities(View.VISIBLE,
                                    View.VISIBLE,
                                    View.VISIBLE,
                                    View.VISIBLE,
                                    initFirstTime, false);
                            btnCoverInfo.setText("OPEN");
                            tvBookInfo.setText("ADDED TO LIBRARY");
                        } else {
                            setVisibilities(View.VISIBLE,
                                    View.INVISIBLE,
                                    View.INVISIBLE,
                                    View.INVISIBLE, initFirstTime, false);
                        }
                        removeLoaderView();
                        break;

                    // Status 3: the overlay, info button and caption show INSTALLING.., and an
                    // existing loader is switched to progress type 3 before addLoaderView runs.
                    case 3:
                        tvBookInfo.setText("INSTALLING..");
                        // when unzip is started it will be shown on the bottom of the box
                        setVisibilities(View.INVISIBLE,
                                View.VISIBLE,
                                View.VISIBLE,
                                View.VISIBLE, initFirstTime, false);
                        setOnDownloadComplete();
                        addLoaderView(initFirstTime ? false : true);
                        break;

                    // Status 4 shows only the badge, like a plain status 2, but library tiles use
                    // the library_update_book info icon.
                    case 4:
                        setBookBadge(titleObject.getTitleID());
                        if (isFromLibrary) {
                            ivInfo.setImageDrawable(mContext.getResources().getDrawable(
                                    R.drawable.library_update_book));
                        }
                        setVisibilities(View.VISIBLE,
                                View.INVISIBLE,
                                View.INVISIBLE,
                                View.INVISIBLE, initFirstTime, false);
                        removeLoaderView();
                        break;

                    // Status 5 looks the same as status 1, with the sample flag refreshed first.
                    case 5:
                        setBookBadge(titleObject.getTitleID());
                        setVisibilities(View.INVISIBLE,
                                View.VISIBLE,
                                View.INVISIBLE,
                                View.VISIBLE, initFirstTime, false);
                        Utils.Logd(TAG,
                                "book view showing cancel download status for book :" +
                                        titleObject.getTitleName());
                        addLoaderView(initFirstTime ? false : true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Uses the bound title's stored status; does nothing when no title is bound.
     */
    public void updateUI(boolean isFromLibrary, boolean initFirstTime) {
        if (titleObject != null) {
            updateUI(titleObject.getDownloadStatus(), isFromLibrary, initFirstTime);
        }
    }

    /**
     * DOWNLOAD for free or purchased titles, BUY for unpurchased ones; any other purchase state
     * keeps the current text.
     */
    private void setDownloadOrBuyButtonState() {
        if (titleObject.isFreeTitle()) {
            btnCoverInfo.setText("DOWNLOAD");
        } else {
            if (titleObject.getTitlePurchaseState() == PurchaseStates.PURCHASED) {
                btnCoverInfo.setText("DOWNLOAD");
            } else if (titleObject.getTitlePurchaseState() == PurchaseStates.NOT_PURCHASED) {
                btnCoverInfo.setText("BUY");
            }
        }
    }

    /**
     * Clears the first-download flag so the next status 2 shows the plain badge.
     */
    public void setOnUnzipComplete() {
        isBookDonwloadedFirstTime = false;
    }

    public void setOnDownloadComplete() {
        if (loaderView != null) {
            loaderView.setCurrProgressType(3);
        }
    }

    /**
     * A title listed in NotificationHelper.mapProgress gets a loader ring, without animation, if
     * it lacks one; a view bound mid-download therefore starts showing progress. Search rows never
     * get a ring, so progress is dropped there.
     */
    public void setProgress(int progress) {
        if (titleObject != null &&
                NotificationHelper.mapProgress.containsKey(titleObject.getTitleID())) {
            if (loaderView == null) {
                addLoaderView(false);
            }
        }
        if (loaderView != null) {
            loaderView.setProgress(progress);
        }
    }

    /**
     * Confirmation state before a download or buy: the overlay, info button and CANCEL caption
     * show, and both overlay and caption are tappable. The button text comes from
     * setDownloadOrBuyButtonState.
     */
    public void showDownloadOrBuyStatus() {
        setVisibilities(View.INVISIBLE,
                View.VISIBLE,
                View.VISIBLE,
                View.VISIBLE, false, false);
        tvBookInfo.setClickable(true);
        tvBookInfo.setBackgroundResource(R.drawable.cancel_buy);
        tvBookInfo.setText("CANCEL");

        ivOverLay.setClickable(true);
        setDownloadOrBuyButtonState();
    }

    public AppClickListener getAppClickListener() {
        return appClickListener;
    }

    /**
     * Creates the listener only if none exists, keeping one already made by setBookDetails.
     */
    public void setAppClickListener(boolean isFromLibrary) {
        if (appClickListener == null) {
            appClickListener = new AppClickListener(mContext, titleObject, 16711680, isFromLibrary,
                    flCover, bookViewListener);
        }
    }

    /*-------------------------------------
     * 		Loader View Methods
     */

    private void addLoaderView(boolean enableAnimation) {
        // The ring is 80 dp across with a 10 dp stroke, so at density 2.0 that is 160 and 20 px
        // and the view is sized 180 px square. An existing ring is reused with its progress reset
        // to 0. Search rows get no ring.
        if (!isFromSearch) {
            int loaderDiameter = (int) (80 * PapyrusConst.DISPLAY_DENSITY);
            int strokeWidth = (int) (10 * PapyrusConst.DISPLAY_DENSITY);

            if (loaderView == null) {
                loaderView = new LoaderView(mContext,
                        strokeWidth,
                        loaderDiameter,
                        BookShelfTheme.BOOKSHELF_THEME_COLOUR,
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#ffffff"));

                loaderContent.addView(loaderView);
            }
            loaderView.setProgress(0);
            loaderContent.clearAnimation();

            if (animShowLoader == null) {

                animShowLoader = new ScaleAnimation(0, 1, 0.07f, 1, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                animShowLoader.setFillAfter(true);
                animShowLoader.setDuration(500);
            }

            loaderView.getLayoutParams().width = loaderDiameter + strokeWidth;
            loaderView.getLayoutParams().height = loaderDiameter + strokeWidth;
            if (enableAnimation) {
                loaderContent.setAnimation(animShowLoader);
                loaderContent.startAnimation(animShowLoader);
            }
        }


    }

    /**
     * Stops animations, detaches the ring and nulls the field so the next addLoaderView builds a
     * new one; a second call does nothing.
     */
    private void removeLoaderView() {
        if (loaderView != null) {
            loaderContent.clearAnimation();
            loaderView.clearAnimation();
            loaderContent.removeView(loaderView);
            loaderView = null;
        }
    }

    /**
     * The first four arguments are visibilities for the badge, overlay, info button and caption.
     * The badge and caption are set directly. The overlay and info button are set directly or
     * through fades, depending on initFirstTime, the library flag and the badge.
     */
    private void setVisibilities(int iconBadge,
                                 int overlay,
                                 int iconInfo,
                                 int textInfo,
                                 boolean initFirstTime,
                                 boolean isFromLibrary) {
        ivBadge.setVisibility(iconBadge);
        ivBadge_sample.setVisibility(View.GONE);

        // A visible badge becomes the sample badge whenever the shared isSamplebadge flag is set.
        if (iconBadge == View.VISIBLE) {
            if (isSamplebadge) {
                ivBadge.setVisibility(View.GONE);
                ivBadge_sample.setVisibility(View.VISIBLE);
            }
        }

        // A zero-length alpha animation from 1 to 1 with fillAfter restores the icon to full
        // opacity, undoing the 40% dim applied to library tiles.
        AlphaAnimation hideoverlay = new AlphaAnimation(1, 1);
        hideoverlay.setDuration(0);
        hideoverlay.setFillAfter(true);

        // Library tiles with the overlay shown and the badge hidden dim the cover to 40%.
        if (isFromLibrary) {
            if (overlay == View.VISIBLE) {
                if (iconBadge == View.INVISIBLE) {
                    AlphaAnimation alpha = new AlphaAnimation(0.4f, 0.4f);
                    alpha.setDuration(0);
                    alpha.setFillAfter(true);
                    ivbookicon.setAnimation(alpha);
                    ivbookicon.startAnimation(alpha);
                }
            }
            btnCoverInfo.setVisibility(iconInfo);
        }
        // The first matching branch wins. A first update outside the library sets the overlay and
        // button instantly. A visible badge restores opacity, and on a shelf also fades the
        // overlay out. A hidden badge on a shelf fades the overlay in or out to match the overlay
        // argument. showDownloadOrBuyStatus passes INVISIBLE, VISIBLE, VISIBLE, VISIBLE, false,
        // false and so takes the overlay fade-in path.
        if (initFirstTime && !isFromLibrary) {
            ivOverLay.setVisibility(overlay);
            btnCoverInfo.setVisibility(iconInfo);
            ivbookicon.setAnimation(hideoverlay);
            ivbookicon.startAnimation(hideoverlay);
        } else if (iconBadge == View.VISIBLE && isFromLibrary) {
            ivbookicon.setAnimation(hideoverlay);
            ivbookicon.startAnimation(hideoverlay);
            btnCoverInfo.setVisibility(iconInfo);

        } else if (iconBadge == View.VISIBLE && !isFromLibrary) {
            ivOverLay.setAnimation(animFadeOutOverlay);
            ivOverLay.startAnimation(animFadeOutOverlay);
            ivbookicon.setAnimation(hideoverlay);
            ivbookicon.startAnimation(hideoverlay);
            btnCoverInfo.setVisibility(iconInfo);
        } else if (iconBadge != View.VISIBLE && !isFromLibrary) {
            if (overlay == View.VISIBLE) {
                ivOverLay.setAnimation(animFadeInOverlay);
                ivOverLay.startAnimation(animFadeInOverlay);
            } else {
                ivOverLay.setAnimation(animFadeOutOverlay);
                ivOverLay.startAnimation(animFadeOutOverlay);
            }
            ivbookicon.setAnimation(hideoverlay);
            ivbookicon.startAnimation(hideoverlay);
            btnCoverInfo.setVisibility(iconInfo);
        } else if (!isFromLibrary) {
            btnCoverInfo.setVisibility(View.VISIBLE);
            if (iconInfo == View.VISIBLE) {
                btnCoverInfo.setAnimation(animShowInfo);
                btnCoverInfo.startAnimation(animShowInfo);
            } else {
                btnCoverInfo.setAnimation(animHideInfo);
                btnCoverInfo.startAnimation(animHideInfo);
            }


            if (overlay == View.VISIBLE) {
                ivOverLay.setAnimation(animFadeInOverlay);
                ivOverLay.startAnimation(animFadeInOverlay);
            } else {
                ivOverLay.setAnimation(animFadeOutOverlay);
                ivOverLay.startAnimation(animFadeOutOverlay);
                ivbookicon.setAnimation(hideoverlay);
                ivbookicon.startAnimation(hideoverlay);
            }

        }
        tvBookInfo.setVisibility(textInfo);
    }

    /**
     * Stores the sample choice in the shared flag, then downloads for free, purchased or sample
     * requests. For a full unpurchased book, it shows a purchases-disabled dialog when in-app
     * purchase is off. Otherwise, unless appClickListener reports a pending purchase, it checks
     * the network and starts VerifyAndPurchaseAsynch behind a loader. Other purchase states do
     * nothing.
     */
    public void downloadOrBuyBook(boolean isSample) {
        isSamplebadge = isSample;
        if (titleObject.isFreeTitle()) {
            appClickListener.downloadBook(null, isSample);
        } else {
            if (titleObject.getTitlePurchaseState() == PurchaseStates.PURCHASED) {
                Utils.Logd("inappdetails",
                        "inappdetails titleObject.getTitlePurchaseState() :"
                                + titleObject.getTitlePurchaseState());
                appClickListener.downloadBook(null, isSample);
            } else if (titleObject.getTitlePurchaseState() == PurchaseStates.NOT_PURCHASED) {

                if (isSample) {
                    appClickListener.downloadBook(null, isSample);
                } else {
                    if (!BookShelfTheme.ENABLE_INAPPPURCHASE) {
                        String shelfName = PapyrusConst.BOOK_SHELF_NAME;
                        // Two shelf names are shown as My Must Reads in the dialog's #SHELF_NAME#
                        // placeholder.
                        if (shelfName.equalsIgnoreCase("hummingbird")
                                || shelfName.equalsIgnoreCase("mymustreads")) {
                            shelfName = "My Must Reads";
                        }
                        new CustomDialog(mContext,
                                new String[]{
                                        getResources().getString(R.string.bs_myshelves_ok)
                                },
                                "",
                                getResources().getString(R.string.bs_purchase_disabled_msg).replace
                                        ("#SHELF_NAME#", shelfName),
                                null).show();
                    } else if (!getAppClickListener().pushPeningPurchaseInfo()) {
                        if (Utils.checkNetworkAndShowToast(mContext, true)) {
                            showLoader();
                            AsyncTaskExecutor
                                    .executeConcurrently(new VerifyAndPurchaseAsynch());
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the stored status equals the active constant. A missing shelf or a failed
     * lookup gives an empty string, and so false.
     */
    public boolean isSubscriptionActive(PapyrusBaseLibraryActivity mContext){
        boolean isActive=false;
        String subscriptionStatus = getSubscriptionStatus(mContext, PapyrusConst.BOOK_SHELF_ID);
        if(subscriptionStatus.equalsIgnoreCase(""+SubscriptionActivity.SUBSCRIPTION_STATUS_ACTIVE)){
            isActive=true;
        }else if(subscriptionStatus.equalsIgnoreCase(""+SubscriptionActivity.SUBSCRIPTION_STATUS_INACTIVE)){
            isActive=false;
        }
        return isActive;
    }

    /**
     * Reads the shelf's subscription status through the activity's view model. Any exception is
     * printed and an empty string is returned.
     */
    private String getSubscriptionStatus(PapyrusBaseLibraryActivity baseLibrary, String shelfId) {
        String subscriptionStatus = "";
        try {
            net.dravafen.papertrell.baselibrary.librarydb.BookShelf bookShelf =
                    baseLibrary.bookShelfViewModel.getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
            if (bookShelf != null) {
                subscriptionStatus = String.valueOf(bookShelf.getSubscriptionStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscriptionStatus;
    }

    /**
     * Checks the title's price and purchase state with the server off the UI thread. Back on the
     * UI thread, it either shows a server message, offers the buy dialog, starts the download, or
     * refreshes the title.
     */
    private class VerifyAndPurchaseAsynch extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            String[] arrResult = null;
            // Result indexes follow the key list: 0 title ID, 1 price, 2 purchase status, 3 Value,
            // 4 Message. A null stream returns null, which onPostExecute ignores after closing the
            // loader.
            InputStream in = SocialLayer.getPurchaseVerfication(
                    titleObject.getTitleID(), MBConst.ACCESS_TOKEN,
                    !MBlurbUtils.isLoggedInWithEmail(mContext));
            if (in != null) {
                arrResult = XMLUtils.getDocNodeValue(in, new String[]{
                                "TitleId",
                                "TitlePrice",
                                "TitlePurchaseStatus",
                                "Value",
                                "Message"
                        },
                        false);
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return arrResult;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            dismissLoader();
            if (result != null) {
                // A non-empty Value field means the server sent a message, which is toasted
                // instead of going on.
                if (!result[3].equals("")) {
                    Utils.showToast(mContext, result[4]);
                } else {
                    if (result != null) {
                        String s = result[0];
                        String price = result[1];

                        Utils.Logd("inappdetails", "inappdetails price:" + price);
                        Utils.Logd("inappdetails", "inappdetails result:" + result);
                        // -1 marks a missing price; with it, or with an empty purchase status,
                        // nothing further happens.
                        float priceFromVerefication = -1;
                        if (price != null && !price.equals("")) {
                            priceFromVerefication = Float.parseFloat(price);
                        }
                        if (!result[2].equals("") && priceFromVerefication != -1) {
                            int downloadState = Integer.parseInt(result[2]);
                            PurchaseStates purchaseState = PurchaseStates.getValue(downloadState);
                            Float prevPrice = titleObject.getPriceFloat();
                            Utils.Logd("alex_check_inapp", "alex_check_inapp_prevPrice" + prevPrice);
                            Utils.Logd("alex_check_inapp", "alex_check_inapp_priceFromVerification" + priceFromVerefication);
                            // The verified price replaces the stored one. The listener hears about
                            // it only if it differs from the previous value.
                            titleObject.setPrice(String.valueOf(priceFromVerefication));


                            if (bookViewListener != null) {
                                if (prevPrice != priceFromVerefication) {
                                    bookViewListener.onPriceUpdated();
                                }
                            }

                            Utils.Logd("inappdetails", "inappdetails purchaseState:"
                                    + purchaseState);
                            // With a matching price and NOT_PURCHASED, the buy dialog starts a
                            // purchase through PurchaseHandler on confirm. On dismiss it tells the
                            // listener, when one is set, and resets the tile with a first-time
                            // update. With a matching price and any other state the full book
                            // downloads; otherwise the title details are refreshed on a new
                            // thread.
                            if ((titleObject.getPriceFloat() == priceFromVerefication)
                                    && (purchaseState == PurchaseStates.NOT_PURCHASED)) {
                                Utils.Logd("inappdetails",
                                        "inappdetails purchaseState inside if condition:"
                                                + purchaseState);
                                BuyBookAlert alert = new BuyBookAlert(mContext, titleObject,
                                        new BuyBookAlert.OnBuyClickListner() {

                                            @Override
                                            public void OnBtnBuyClicked() {
                                                PurchaseHandler purchaseHandler = new PurchaseHandler(
                                                        (PapyrusBaseLibraryActivity) mContext,
                                                        BookView.this, bookViewListener);
                                                purchaseHandler.purchaseItem(false);
                                            }

                                            @Override
                                            public void onDismissbtnClicked() {
                                                if (bookViewListener != null) {
                                                    bookViewListener.onCancelPurchase();
                                                    updateUI(titleObject
                                                                    .getDownloadStatus(),
                                                            false,
                                                            true);
                                                }
                                            }
                                        });
                                alert.show();
                            } else if (titleObject.getPriceFloat() == priceFromVerefication) {
                                appClickListener.downloadBook(null, false);
                            } else {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateTitleObject();
                                    }
                                }).start();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when bundled apps are configured, the title maps to one of them, and Books/<id>.xml
     * exists in the assets. A leading "81" is stripped from the bundled ID before the lookup.
     */
    public static boolean isBundledBook(TitleObject titleObject, Context mContext) {
        boolean isBundledBook = false;
        if (BookShelfTheme.arrShelfBundleApps != null &&
                BookShelfTheme.arrShelfBundleApps.length > 0) {
            String inBuiltBookID = getInbuiltBookID(titleObject);
            if (inBuiltBookID != null) {

                if (inBuiltBookID.startsWith("81")) {
                    inBuiltBookID = inBuiltBookID.substring(2);
                }

                if (FileUtils.fileExistsInAsset(mContext,
                        "Books", inBuiltBookID + ".xml")) {
                    isBundledBook = true;
                }
            }
        }

        return isBundledBook;
    }

    private void showSubscriptionAlert(){
    }



    /**
     * Reads Books/<id>.xml on a worker thread, stores its checksum on the title and hands the zip
     * entry to handlerDownloadOrInstall. The dialog is created first so that the handler can
     * dismiss it. Titles with no bundled ID are skipped.
     */
    private void downloadOrInstallInBuiltBook() {
        final String inBuiltBookID = getInbuiltBookID(titleObject);
        if (inBuiltBookID != null) {
            if (pdDialog == null) {
                pdDialog = Utils.getNewProgressDialog(mContext, "", false, true);
            }

            new Thread(new Runnable() {
                public void run() {
                    Message msg = new Message();
                    InputStream in = null;
                    try {
                        in = mContext.getAssets().open("Books/" + inBuiltBookID + ".xml");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Values come back in key order, so index 3 is ApplicationZipfile and index 4
                    // is Checksum. A missing asset sends arg1 0.
                    if (in != null) {
                        String[] arrNodeKeys = new String[]{
                                "ApplicationId",
                                "ApplicationName",
                                "ApplicationImage",
                                "ApplicationZipfile",
                                "Checksum",
                                "ApplicationImageChecksum",
                                "FlurryAPIKey"
                        };
                        String[] arrNodeValues = XMLUtils.getDocNodeValue(in, arrNodeKeys, false);
                        String checkSum = arrNodeValues[4];
                        titleObject.setBookChecksum(checkSum);
                        msg.arg1 = 1;
                        msg.obj = arrNodeValues[3];
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        msg.arg1 = 0;
                    }
                    handlerDownloadOrInstall.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Strips the Android book or sample indicator from a 14-character ID, then returns the first
     * bundled entry whose getBookIDWithISBN value matches, ignoring case. The returned value is
     * the bundled entry, not the stripped ID; null means no match or no bundles.
     */
    public static String getInbuiltBookID(TitleObject titleObject) {
        String titleId = titleObject.getTitleID();
        if (titleId.length() == 14 &&
                titleId.endsWith(PapyrusConst.ANDROID_BOOK_ID_INDICATOR)) {
            titleId = titleId.replace(PapyrusConst.ANDROID_BOOK_ID_INDICATOR, "");
        } else if (titleId.length() == 14 &&
                titleId.endsWith(PapyrusConst.ANDROID_SAMPLE_BOOK_ID_INDICATOR)) {
            titleId = titleId.replace(PapyrusConst.ANDROID_SAMPLE_BOOK_ID_INDICATOR, "");
        }
        if (BookShelfTheme.arrShelfBundleApps != null &&
                BookShelfTheme.arrShelfBundleApps.length > 0) {

            for (int i = 0; i < BookShelfTheme.arrShelfBundleApps.length; i++) {
                if (Utils.getBookIDWithISBN(BookShelfTheme.arrShelfBundleApps[i])
                        .equalsIgnoreCase(titleId)) {
                    return BookShelfTheme.arrShelfBundleApps[i];
                }
            }

        }
        return null;

    }

    /**
     * Runs on the thread started by VerifyAndPurchaseAsynch. It fetches the title details and
     * copies name, image, both checksums, purchase state and price into titleObject, then passes
     * the title to appClickListener.updateFileData. An empty purchase status keeps the old state,
     * and a null stream changes nothing.
     */
    private void updateTitleObject() {
        Utils.Logd("Check_tile_purchase_State", "Check_tile_purchase_State_updateTitleObject");

        InputStream in = SocialLayer.getTitleDetails(titleObject.getTitleID(),
                MBConst.ACCESS_TOKEN);

        if (in != null) {
            String[] arrNodeKeys = new String[]{
                    "TitleName",
                    "TitleImage",
                    "Checksum",
                    "TitleImageChecksum",
                    "TitlePurchaseStatus",
                    "TitlePrice"
            };
            in = SocialLayer.getTitleDetails(titleObject.getTitleID(),
                    MBConst.ACCESS_TOKEN);
            String[] arrNodeValues = XMLUtils.getDocNodeValue(in, arrNodeKeys, false);
            for (int ctr = 0; ctr < arrNodeValues.length; ctr++) {
                Utils.Logd("PRICE", "Title Obj properties--> " + arrNodeValues[ctr]);
            }
            titleObject.setTitleName(arrNodeValues[0]);
            titleObject.setTitleImage(arrNodeValues[1]);
            titleObject.setBookChecksum(arrNodeValues[2]);
            titleObject.setImageChecksum(arrNodeValues[3]);
            if (!arrNodeValues[4].equals("")) {
                titleObject.setTitlePurchaseState(PurchaseStates.getValue(Integer.parseInt(
                        arrNodeValues[4])));
            }
            titleObject.setPrice(arrNodeValues[5]);
            getAppClickListener().updateFileData(titleObject);
        }
    }

    /**
     * Reuses an existing dialog or builds one reading Loading..., then shows it.
     */
    private void showLoader() {
        if (pdDialog == null) {
            pdDialog = Utils.getNewProgressDialog(mContext, "Loading...", false, false);
        }
        pdDialog.show();
    }

    /**
     * Dismisses and nulls the dialog so showLoader builds a fresh one next time; dismissLoader
     * does the same.
     */
    private void hideLoader() {
        if (pdDialog != null) {
            pdDialog.dismiss();
            pdDialog = null;
        }
    }

    private void dismissLoader() {
        if (pdDialog != null) {
            pdDialog.dismiss();
            pdDialog = null;
        }
    }

    /**
     * Null and recycled bitmaps are ignored, since drawing a recycled bitmap throws.
     */
    public void setImageBitmap(Bitmap bmp) {
        if (alignImageTop) {
        }

        if (bmp != null && !bmp.isRecycled()) {
            ivbookicon.setImageBitmap(bmp);
        }
    }

    /**
     * FIT_CENTER keeps the cover's aspect ratio, unlike the FIT_XY used for the placeholder image.
     */
    public void setTitleImageCenter() {
        ivbookicon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

}
