/*
 * Shows a full-screen translucent dialog that either offers a book for purchase or, once it is
 * bought, offers it for download. onCreate runs init, initShapeDrawables, setUI and
 * openDialogAnimation in that order. init inflates the layout and finds every view, so the later
 * steps depend on it running first. The buy button reports to the OnBuyClickListner and dismisses
 * at once. Cancel, back and touches go through closeDialogAnimation, which sets isClosingDialog
 * and dismisses only when its fade-out ends. The TitleObject and listener come from the three- and
 * four-argument constructors and must be set before the dialog is shown, since init reads the
 * title straight away.
 */
package net.dravafen.papertrell.bookshelf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.util.Random;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.ProductPriceHandler;
import net.dravafen.papertrell.utils.Utils;

public class BuyBookAlert extends AlertDialog {
    private PTextView btnBuy;

    private PTextView tvCancel;

    private Context mContext;

    private ShapeDrawable btnbg;

    private TitleObject titleobject;

    private PTextView tvBookTitleCredits;

    private PTextView tvBookTitle;

    private PTextView tvBookAuthor;

    /**
     * Receives the buy and dismiss callbacks from the buy and cancel buttons, back press and
     * touches on the dialog.
     */
    private OnBuyClickListner buyClickListener;

    /**
     * Loaded in init from R.anim.fade_in and played once on the whole layout as the dialog opens.
     */
    private Animation fadeInAnimation = null;

    private LinearLayout llparentbtncontainer;

    /**
     * True shows the purchase offer; false makes setUI show the already-purchased download prompt
     * with ivIcon visible.
     */
    private boolean isBuyBook = true;

    private ImageView ivIcon;

    private PTextView tvpurchaseMsg;

    private RelativeLayout rlContentLayout;

    /**
     * Set as soon as closeDialogAnimation starts; cancel and back check it so a second press
     * neither repeats the dismiss callback nor restarts the close animation.
     */
    private boolean isClosingDialog = false;

    private RelativeLayout rlMainLayout;

    /**
     * Banner area that fades in with the opening scale and fades out with the closing one.
     */
    private RelativeLayout rlBannerContent;

    /**
     * 
     * To communicate between Activity and AlertDialog
     * 
     */
    public interface OnBuyClickListner {
        /**
         * Called, when buy button is pressed.
         */
        public void OnBtnBuyClicked();

        /**
         * Called when cancel or back is pressed.
         */
        public void onDismissbtnClicked();

    }

    /**
     * Default Constructor
     * 
     */
    public BuyBookAlert(Context context) {
        super(context);
    }

    /**
     * Constructor
     * 
     * @param context
     * @param theme
     */
    protected BuyBookAlert(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Leaves isBuyBook at its default of true, so this constructor always builds the purchase
     * variant.
     */
    protected BuyBookAlert(Context context, TitleObject titleobj,
            OnBuyClickListner buyListener) {
        // On Kindle builds the dialog uses the plain translucent theme; elsewhere it also drops
        // the title bar and goes fullscreen.
        this(context, PapyrusConst.IS_KINDLE ? android.R.style.Theme_Translucent
                : android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        titleobject = titleobj;
        buyClickListener = buyListener;

    }

    public BuyBookAlert(Context context, TitleObject titleobj,
            OnBuyClickListner buyListener, boolean isBuyBook) {
        this(context, PapyrusConst.IS_KINDLE ? android.R.style.Theme_Translucent
                : android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        titleobject = titleobj;
        buyClickListener = buyListener;
        // Chooses which of the two layouts setUI fills in.
        this.isBuyBook = isBuyBook;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: initShapeDrawables, setUI and openDialogAnimation all use views that
        // init looks up.
        init();
        initShapeDrawables();
        setUI();
        openDialogAnimation();

    }

    private void init() {
        setContentView(R.layout.book_buy_alert);

        // Assigned before setTitleImage because the Glide callbacks resize and colour this view.
        ivTitleicon = (ImageView) findViewById(R.id.ivTitleicon);
        String imagePath = titleobject.getTitleImage();
        String cdnImagePath = titleobject.getCdnTitleImage();
        // The local path is always converted to a URL; the CDN path is converted only when it is
        // non-null and non-empty, otherwise it reaches GlideLib unchanged.
        imagePath = BookView.getTitleImageUrl(imagePath);
        if (null != cdnImagePath && !cdnImagePath.equalsIgnoreCase("")) {

            cdnImagePath = BookView.getCdnTitleImageUrl(cdnImagePath);

        }
        setTitleImage(imagePath, cdnImagePath);

        /* initialize the dialogue `s ui components. */
        tvBookTitle = (PTextView) findViewById(R.id.tvbooktitledetail);
        tvBookTitleCredits = (PTextView) findViewById(R.id.tvbooktitlecredit);
        rlContentLayout = (RelativeLayout) findViewById(R.id.rlContentLayout);
        rlMainLayout = (RelativeLayout) findViewById(R.id.rlMainLayout);
        tvBookAuthor = (PTextView) findViewById(R.id.tvbookauthor);
        rlBannerContent = (RelativeLayout) findViewById(R.id.rlbannercontent);
        fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        // The whole layout fades in while openDialogAnimation separately scales the content.
        rlMainLayout.startAnimation(fadeInAnimation);

        tvBookAuthor.setTypeFace(5);
        tvpurchaseMsg = (PTextView) findViewById(R.id.tvpurchaseMsg);
        tvpurchaseMsg.setTypeFace(5);

        llparentbtncontainer = (LinearLayout) findViewById(R.id.llparentbtncontainer);
        btnBuy = (PTextView) findViewById(R.id.btBuy);
        tvCancel = (PTextView) findViewById(R.id.tvCancel);
        ivIcon = (ImageView) findViewById(R.id.ivicon);

        btnBuy.setTypeFace(10);
        tvCancel.setTypeFace(6);

        /* set the alert window param */
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        // Copying the current attributes means only width and height change; the fullscreen flag
        // hides the status bar behind the dialog.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(lp);

        /* close the alert when the outer layout is touched. */
        rlMainLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch on the outer layout starts the close without calling
                // onDismissbtnClicked. Returning false leaves the event to other handlers, and
                // closeDialogAnimation removes this listener so it fires only once.
                closeDialogAnimation();
                return false;
            }
        });

        /* set the onClick listener for all the buttons */
        btnBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The purchase is handed to the listener only when Google Play Services is
                // available; otherwise a toast is shown instead.
                if (Utils.checkGooglePlayServiceAvailability(mContext, -1))
                    buyClickListener.OnBtnBuyClicked();
                else
                    Utils.showToast(mContext, "unable to purchase");
                // Buying dismisses immediately in both branches and skips the closing animation.
                dismiss();

            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores presses once a close is already under way.
                if (!isClosingDialog) {
                    if (buyClickListener != null)
                        buyClickListener.onDismissbtnClicked();
                    closeDialogAnimation();
                }

            }
        });
    }

    /**
     * Loads the cover through GlideLib from the local and CDN URLs. While loading, the view shows
     * a placeholder colour; on success, the view is resized to the image and the colour is
     * cleared.
     */
    public void setTitleImage(String imagePath, String cdnImagePath) {

        GlideLib glideLib=new GlideLib(mContext,imagePath,cdnImagePath);
        glideLib.loadImageInto(ivTitleicon, new GlideListener() {
            @Override
            public void onLoadingStarted() {
                // Generate the random colour for the default background .
                int color = Color
                        .parseColor(PapyrusConst.MBLURB_DEFAULT_COLORS[new Random()
                                .nextInt(PapyrusConst.MBLURB_DEFAULT_COLORS.length)]);
                // During loading the cover gets a fixed book-sized box, so the random colour
                // picked from MBLURB_DEFAULT_COLORS fills a book-shaped area rather than an empty
                // view.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        BookView.BOOK_IMG_WIDTH, BookView.BOOK_IMG_HEIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                ivTitleicon.setLayoutParams(params);
                ivTitleicon.setBackgroundColor(color);
            }

            // Failure leaves the loading-state box and placeholder colour as they are.
            @Override
            public void onLoadingFailed(GlideException e, Object o, Target target, boolean b, ImageView imageView) {

            }

            @Override
            public void onLoadingComplete(Bitmap bitmap, int width, int height) {

                // On success the width follows the decoded image, the height wraps it, and the
                // background becomes transparent so the placeholder no longer shows around the
                // cover.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                ivTitleicon.setLayoutParams(params);
                ivTitleicon.setBackgroundColor(Color.TRANSPARENT);
                        }

        });



    }

    public static void setParams(int width, int height) {

    }

    /**
     * Fills the texts for one of three cases: a credit-based purchase, a priced purchase, or an
     * already-purchased download.
     */
    @SuppressLint("NewApi")
    private void setUI() {
        Utils.Logv("PRICE", "ID --> " + titleobject.getId() + " Title ID --> "
                + titleobject.getTitleID() + " Price --> "
                + titleobject.getPrice() + " Author Name --> "
                + titleobject.getTitleAuthorName());

        tvBookTitle.setText(titleobject.getTitleName());
        tvBookAuthor.setText(titleobject.getTitleAuthorName());
        String id = titleobject.getTitleID().toString();
        id.length();
        if (isBuyBook) {
            // A consumable title is paid for in credits; the required count is then parsed as an
            // integer, so non-numeric text from getCreditsRequired would throw
            // NumberFormatException here.
            if (ProductPriceHandler.isBookConsumable(mContext, id,
                    titleobject.getPrice())) {

                int credits = Integer.parseInt(ProductPriceHandler
                        .getCreditsRequired());
                // Picks plural or singular wording: with 3 credits the button reads the buy label,
                // " 3" and the plural credits string; with 1 or fewer the singular strings are
                // used.
                if (credits > 1) {
                    btnBuy.setText(mContext.getResources().getString(
                            R.string.bs_buy_book_alert_buy)
                            + " "
                            + credits
                            + mContext.getResources().getString(
                                    R.string.bs_buy_book_alert_credits));
                    // The message is assembled as: you-need text, the count, a space, the
                    // application name, the credit word, the product price, then the to-download
                    // text.
                    tvBookTitleCredits
                            .setText(mContext
                                    .getResources()
                                    .getString(
                                            R.string.bs_buy_book_alert_you_need)
                                    + credits
                                    + " "
                                    + ProductPriceHandler
                                            .getApplicationName(mContext)
                                    + mContext
                                            .getResources()
                                            .getString(
                                                    R.string.bs_detail_credits)
                                    + ProductPriceHandler
                                            .getProductPrice(mContext, id,
                                                    titleobject.getPrice())
                                    + mContext
                                            .getResources()
                                            .getString(
                                                    R.string.bs_buy_book_alert_to_download_title));

                } else {
                    btnBuy.setText(mContext.getResources().getString(
                            R.string.bs_buy_book_alert_buy)
                            + " "
                            + credits
                            + mContext.getResources().getString(
                                    R.string.bs_buy_book_alert_credit));
                    tvBookTitleCredits
                            .setText(mContext
                                    .getResources()
                                    .getString(
                                            R.string.bs_buy_book_alert_you_need)
                                    + credits
                                    + " "
                                    + ProductPriceHandler
                                            .getApplicationName(mContext)
                                    + mContext
                                            .getResources()
                                            .getString(
                                                    R.string.bs_detail_credit)
                                    + ProductPriceHandler
                                            .getProductPrice(mContext, id,
                                                    titleobject.getPrice())
                                    + mContext
                                            .getResources()
                                            .getString(
                                                    R.string.bs_buy_book_alert_to_download_title));

                }

                ivIcon.setVisibility(View.GONE);
            } else {
                // Non-credit purchase: the button shows only the buy label and the detail line
                // shows just the product price, with "" + forcing the price into a String.
                btnBuy.setText(mContext.getResources().getString(
                        R.string.bs_buy_book_alert_buy));
                tvBookTitleCredits
                        .setText(""
                                + ProductPriceHandler
                                        .getProductPrice(mContext, id,
                                                titleobject.getPrice()));
                ivIcon.setVisibility(View.GONE);
            }
        } else {
            // Purchased case: the button becomes a download action, cancel becomes "later", and
            // the success message and icon are shown.
            btnBuy.setText(mContext.getResources().getString(
                    R.string.bs_book_item_view_download));
            tvBookTitleCredits
                    .setText(mContext
                            .getResources()
                            .getString(
                                    R.string.bs_buy_book_alert_purchase_successful_can_download));
            tvCancel.setText(mContext
                    .getString(R.string.bs_buy_book_alert_later));
            tvpurchaseMsg
                    .setText(mContext.getResources().getString(
                            R.string.bs_buy_book_alert_purchase_successful));
            ivIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the buy button background as a rectangle with a 1 px white border filled with the
     * bookshelf theme colour.
     */
    @SuppressLint("NewApi")
    private void initShapeDrawables() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(1, Color.WHITE);
        drawable.setColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);

        // setBackground exists only from API 16, so API 15 and below use the older
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            btnBuy.setBackgroundDrawable(drawable);
        else
            btnBuy.setBackground(drawable);
    }

    /**
     * Declared here but assigned in init; the Glide callbacks in setTitleImage write to it.
     */
    private ImageView ivTitleicon;

    private void openDialogAnimation() {

        // Grows the content vertically from 7% to full height around its centre over 500 ms,
        // keeping the width. fillAfter holds the final full size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 0.07f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(500);
        scaleAnimation
                .setInterpolator(new AccelerateDecelerateInterpolator());
        rlContentLayout.startAnimation(scaleAnimation);
        rlBannerContent.setVisibility(View.VISIBLE);
        rlBannerContent.setVisibility(View.VISIBLE);

        // The banner fades from transparent to opaque over the same 500 ms, running alongside the
        // scale.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(500);
        rlBannerContent.startAnimation(alphaAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives touches that no view inside the dialog consumed. A press notifies the listener
        // and starts the close, and is consumed; every other action goes to the default handling.
        int eventaction = event.getAction();

        switch (eventaction) {
        case MotionEvent.ACTION_DOWN:
            if (buyClickListener != null)
                buyClickListener.onDismissbtnClicked();
            closeDialogAnimation();
            return true;

        default:
            return super.onTouchEvent(event);
        }

    }

    @Override
    public void onBackPressed() {
        // Back press behaves like cancel: notify once, then animate out rather than dismissing at
        // once.
        if (!isClosingDialog) {
            if (buyClickListener != null)
                buyClickListener.onDismissbtnClicked();
            closeDialogAnimation();
        }

    }

    private void closeDialogAnimation() {
        // Set before anything else so cancel and back ignore further presses during the 500 ms
        // close. Removing the touch listener stops outer touches from restarting the animation.
        isClosingDialog = true;
        rlMainLayout.setOnTouchListener(null);

        // Collapses the content height from full to zero around its centre over 500 ms, the
        // reverse of the opening scale.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(500);
        scaleAnimation
                .setInterpolator(new AccelerateDecelerateInterpolator());
        rlContentLayout.startAnimation(scaleAnimation);
        rlBannerContent.setVisibility(View.VISIBLE);
        rlBannerContent.setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        // A separate fade instance for rlMainLayout carries the listener that dismisses the
        // dialog, apart from the one running on the banner.
        AlphaAnimation alphaAnimationRl = new AlphaAnimation(1, 0);
        alphaAnimationRl.setFillAfter(true);
        alphaAnimationRl.setDuration(500);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(500);
        rlBannerContent.startAnimation(alphaAnimation);
        rlMainLayout.startAnimation(alphaAnimationRl);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {
            }

            // When the collapse finishes, the message, banner and separator are hidden so nothing
            // reappears after fillAfter ends.
            public void onAnimationEnd(Animation animation) {
                tvpurchaseMsg.setVisibility(View.GONE);
                rlBannerContent.setVisibility(View.GONE);
                findViewById(R.id.seperator).setVisibility(View.GONE);

            }
        });
        alphaAnimationRl.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dialog is dismissed only when the main layout's fade-out ends, so it stays
                // on screen for the full 500 ms close.
                dismiss();

            }
        });
    }
}
