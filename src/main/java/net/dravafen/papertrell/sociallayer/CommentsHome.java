/*
 * Shows the likes, loves and comments for one item, or for every item when no item id arrives in
 * the launching intent, as three tabs with an Everyone/You filter. onCreate reads the intent in
 * init, sets a global page size from a measured sample row and selects the first tab through
 * onClick(int), which restyles the tabs and calls loadScreenData. loadScreenData reuses a cached
 * list or starts a background task (GetUserActionList for likes and loves, BindCommentList for
 * comments), whose onPostExecute calls showScreen to hand the list to MBUserActionView or
 * CommentsAdapter. A null cached list means "not fetched"; refreshes null a list and load again.
 * Totals come from MBlurbUtils.getAllCommentsCount into MBConst statics, and the static
 * SCREEN_ACTIVE flag decides whether finished tasks may touch the views.
 */
package net.dravafen.papertrell.sociallayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.PopUpButton;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.NavigateToComponent;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * Also receives MBUserActionView's callbacks (like or love finished, row tapped, sign-in needed,
 * refresh requested), each of which drops cached data or opens another screen; the GlideListener
 * methods do nothing.
 */
public class CommentsHome extends Activity implements MBUserActionView.MBActionViewListener, GlideListener {

    /**
     * Intent extra holding one of the SCREEN_* values; init falls back to SCREEN_LIKE when it is
     * absent.
     */
    public static final String SCREEN_TYPE_KEY = "screenType";

    /**
     * Multipliers for the page size computed in onCreate: screen height times this value, divided
     * by the measured height of one comment row.
     */
    public static final int PAGESIZE_CONSTANT_TABLET = 2;
    public static final int PAGESIZE_CONSTANT_MOBILE = 3;

    private final static int ACTION_ID_REFRESH = 5;
    private Context mContext;

    /**
     * Static, so it is shared by every instance: set true in onCreate and onResume, false in
     * onPause and onDestroy, and checked by the tasks' onPostExecute before they update views.
     */
    public static boolean SCREEN_ACTIVE = false;

    /**
     * Rebuilt in every init call; each one ties a tab index to its icon drawables and icon view,
     * and onClick keeps the last selected one in mbPrevControlData so its icon can be reset later.
     */
    private static MBControlData likeMBControlData, loveMBControlData, commentsMBControlData;
    /**
     * Set as the back button's view id in init so onBtnClickListener can match it in its switch.
     */
    public static final int BTN_BACK = 6;

    /* UI elements */
    private ImageView ivEmptyView;
    private TextView tvEmptyView;
    private RelativeLayout rlEmptyView;
    private ImageView ivLikeIcon, ivLoveIcon, ivCommentIcon;
    private LinearLayout llTabBtnContent, llBottomContent;
    private RelativeLayout llLike, llLove, llComment;
    private LinearLayout llLikeSeperator, llLoveSeperator, llCommentSeperator;
    private PTextView tvLikeCount, tvLoveCount, tvCommentCount;
    private EditText etComment;
    private PTextView tvSignIn;
    private PTextView btnEveryone, btnYou;
    ImageButton btnBack;

    private FrameLayout flTopBar;

    private PopUpButton btnAction;

    private PullToRefreshListView lvComments;


    private PTextView tvTitle;
    private ImageView ivHeaderBG;
    private RelativeLayout blurbg;
    private Bitmap headerbmp;

    private GlideLib glideLib;

    /* Connectivity */
    private SocialLayer socialLayer;

    /**
     * onClick(int) gets these filter values as button tags and the plain indexes 0 to 2 for the
     * tabs, so values that differ from 0 to 2 let it tell a filter change from a tab change; the
     * text-box and sign-in values replace those views' ids for onBtnClickListener.
     */
    private final int EVERYONE_ID = 65348;
    private final int YOU_ID = 65365;
    private final int ENTER_TEXT_ID = 16771583;
    private final int SETTINGS_ID = 16771376;
    private final int SIGN_IN_ID = 16771380;

    /**
     * Decides which cache loadScreenData checks, which list onRefresh drops and which branch
     * showScreen takes; onLikeClicked, onLoveClicked and the comment tab in onClick change it.
     */
    private int currentScreenType;


    /**
     * Not cancelable, so the user waits until hideDialog runs, either from showScreen or from a
     * task's onPostExecute.
     */
    private ProgressDialog pdDialog;

    /**
     * True only when the intent carries no item id; when false the filter bar is hidden and each
     * request passes true for the filter through the recurring "isAllComments ? isEveryOne : true"
     * expression.
     */
    private boolean isAllComments = false;

    private final static int REGISTER_ACTIVITY_RESULT = 65332;
    private final static int SETTINGS_ACTIVITY_RESULT = 65333;
    public static final int COMMENT_ACTIVITY_RESULT = 65331;

    /**
     * Comment caches for each filter; null means not yet fetched, which makes loadScreenData start
     * a fetch instead of showing what is stored.
     */
    private ArrayList<CommentListData> arrCommentsListEveryOne = null;
    private ArrayList<CommentListData> arrCommentsListYou = null;

    /**
     * Built once by setAdapter while null; resetComments clears it so the next bind creates an
     * adapter over the freshly fetched list.
     */
    private CommentsAdapter commentAdapter;

    /**
     * Current filter. For a single item init sets it to false, so bindComments and setAdapter keep
     * that item's comments under the "You" list even though the request itself passes true.
     */
    private boolean isEveryOne = true;

    /**
     * Besides parsing streams into lists, it keeps the server time of its last parse, read back
     * through getServerGMT and getUserActionServerGMT.
     */
    private MBContentHelper parser;

    public static final int SCREEN_LIKE = 1;
    public static final int SCREEN_LOVE = 2;
    public static final int SCREEN_COMMENT = 3;

    /**
     * Opens PostComment straight from onCreate; onActivityResult then closes this screen whatever
     * the result.
     */
    public static final int SCREEN_COMMENT_POST = 4;
    public static final int SIGN_IN_SCREEN = 5;

    private String pageTitle;
    private Resources mResources;

    /**
     * Server time from the most recent comment parse, handed to CommentsAdapter when it is built.
     */
    private String serverGMT;

    /**
     * The empty string marks the all-items mode; init turns a missing extra into "" so the equals
     * checks elsewhere never meet null.
     */
    private String instanceID;
    private String contextName;
    /**
     * The two text colors mark the active and the inactive filter button; the background colors
     * mark the selected tab, the unselected tabs, and the comment tab, which also uses NORMAL_BG
     * when a previous tab is reset.
     */
    private int TEXT_COLOR_NORMAL = Color.parseColor("#666666");
    private int TEXT_COLOR_ACTIVE = Color.parseColor("#000000");
    private static final int NORMAL_BG = Color.parseColor("#f2ffffff");
    private static final int TAB_ACTIVE_BG = Color.parseColor("#e5ffffff");
    private static final int TAB_INACTIVE_BG = Color.parseColor("#ccffffff");

    private RelativeLayout rlActionView = null;

    private MBUserActionView mbUserActionView;

    /**
     * Attached by initListener only in all-items mode, so a tap opens the item a comment belongs
     * to.
     */
    private AdapterView.OnItemClickListener onCommentsItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int pIndex, long id) {
            MBlurbUtils.TrackEvent(MBFlurryParams.COMMENT_PG_LIST_ITEM, instanceID, mContext);
            // The row is read through the AdapterView's own adapter, so the tapped position
            // resolves the same way the list laid out its rows.
            CommentListData commentlistdata = (CommentListData) l.getAdapter().getItem(pIndex);
            gotoComponenet(commentlistdata.getContextKey());
        }
    };


    private int pageno;
    /**
     * Loaded once in init and placed in the empty view whenever setAdapter finds no comments.
     */
    private Drawable commentEmptyDrawable;

    /**
     * Created only in the stand-alone app type when the header path is not a color value;
     * otherwise it stays null and no header image is requested.
     */
    public GlideUtils glideUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any restore from saved state closes the screen at once; none of the caches or tab state
        // are saved, so nothing would be there to rebuild from.
        if (savedInstanceState != null) {
            finish();
        } else {
            Utils.setHardWareFlags(getWindow());
            DisplayUtils.setScreenConfiguration(this);
            // Set before any task starts so their onPostExecute callbacks are allowed to update
            // the views.
            SCREEN_ACTIVE = true;
            mContext = this;
            DisplayUtils.setCurrentScreenDimension(mContext);
            // Must come before init, which looks up every view with findViewById.
            setContentView(R.layout.commentscreen);

            // With a visible status bar the fullscreen flag is dropped; the status bar takes the
            // theme color on API 21 and above, and is made translucent on every version.
            if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //show the status bar
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
                }
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // Reads the intent and binds the views; configUI, resizeIconSize, initListener and the
            // tab selection below all rely on the fields it sets.
            init();

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A sample comment row is inflated and measured only to learn its height for the
            // page-size calculation.
            View v = inflater.inflate(R.layout.comment_item_view, null);
            v.measure(PapyrusConst.SCREEN_WIDTH, PapyrusConst.SCREEN_WIDTH);
            int height = v.getMeasuredHeight();
            // The first height value is replaced in both branches; on a phone with SCREEN_HEIGHT
            // 1920 and a measured row of 240 the result is 1920 * 3 / 240 = 24, with integer
            // division dropping any remainder.
            if (PapyrusConst.IS_TABLET)
                height = (PapyrusConst.SCREEN_HEIGHT * PAGESIZE_CONSTANT_TABLET) / v.getMeasuredHeight();
            else
                height = (PapyrusConst.SCREEN_HEIGHT * PAGESIZE_CONSTANT_MOBILE) / v.getMeasuredHeight();
            // A static value, so it affects every later comment request that reads
            // MBConst.COMMENTS_PAGE_SIZE, not just this screen.
            MBConst.COMMENTS_PAGE_SIZE = height;

            configUI();
            resizeIconSize();
            initListener();
            setFontStyles();
            // Shows the totals already held in MBConst; GetAllCommentsCount fetches fresh ones
            // after onResume.
            setTVCounts();

            // In post mode the comment editor opens straight away with any text passed by the
            // caller, and no tab is selected here.
            if (currentScreenType == SCREEN_COMMENT_POST) {
                String actionString = getIntent().getStringExtra("userActionText");
                startPostComment(actionString);
            } else {
                // tabs: 0 = like, 1 = love, 2 = comment
                onClick(currentScreenType == SCREEN_LIKE ? 0 : currentScreenType == SCREEN_LOVE ? 1 : 2);
            }

            // The menu index passed to onMenuClick follows this array order: 0 refreshes, 1 opens
            // settings.
            String[] arrmenulist = {"Refresh", "Settings"};

            btnAction.setMenuOffSet(0, 22);
            btnAction.addMenuItems(new PopUpButton.MenuClickListener() {
                @Override
                public void onMenuClick(int index) {
                    if (index == 0) {
                        // Refreshes only the current tab under the current filter, using the same
                        // filter rule as the requests.
                        onRefresh(isAllComments ? isEveryOne : true);
                    } else if (index == 1) {
                        // Settings need an e-mail login; otherwise a resource flag picks the
                        // register screen or the login landing screen, both started by class name.
                        if (MBlurbUtils.isLoggedInWithEmail(mContext)) {
                            startActivityForResult(new Intent(mContext, BookShelfSocialNetworkSettings.class), SETTINGS_ACTIVITY_RESULT);
                        } else {
                            Bundle data = new Bundle();
                            data.putBoolean("", true);
                            if (mContext.getResources().getBoolean(R.bool.disableSocialLogins))
                                PapyrusBaseLibraryActivity.startActivityWithClassName(mContext, "net.dravafen.papertrell.sociallayer.BookShelfRegister", data);
                            else
                                PapyrusBaseLibraryActivity.startActivityWithClassName(mContext, "net.dravafen.papertrell.sociallayer.LoginLandingPage", data);
                        }
                    }
                }
            }, arrmenulist);
        }
    }

    @SuppressLint("NewApi")
    private void executeGetUserActionList(boolean isEveryOne) {
        // Utils.doExecuteOnExecutor picks the shared thread pool; otherwise execute() is used. The
        // two other launchers below follow the same pattern.
        if (Utils.doExecuteOnExecutor()) {
            new GetUserActionList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{isEveryOne});
        } else {
            new GetUserActionList().execute(new Boolean[]{isEveryOne});
        }
    }

    @SuppressLint("NewApi")
    private void executeGetAllCommentsCount() {
        if (Utils.doExecuteOnExecutor()) {
            new GetAllCommentsCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            new GetAllCommentsCount().execute((Void[]) null);
        }
    }

    @SuppressLint("NewApi")
    private void executeBindCommentList() {
        if (Utils.doExecuteOnExecutor()) {
            new BindCommentList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            new BindCommentList().execute((Void[]) null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
            DisplayUtils.setCurrentScreenDimension(mContext);
            btnAction.hidePopupMenu();
        }
    }

    private void setListViewAnimation() {
        AnimationSet set = new AnimationSet(true);

        set.addAnimation(GetAnimation.getAlphaAnimation(0.0f, 1.0f, 250));
        set.addAnimation(GetAnimation.getTranslateAnim(0.0f, 0.0f, -1.0f, 0.0f, 250, Animation.RELATIVE_TO_SELF));

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.4f);
        set.setInterpolator(new LinearInterpolator());
        lvComments.setLayoutAnimation(controller);

    }

    private void init() {

        Intent intent = getIntent();


        currentScreenType = intent.getIntExtra(SCREEN_TYPE_KEY, SCREEN_LIKE);

        flTopBar = (FrameLayout) findViewById(R.id.flTopBar);
        ivHeaderBG = (ImageView) findViewById(R.id.img_header_bg);
        llLike = (RelativeLayout) findViewById(R.id.llLike);
        llLove = (RelativeLayout) findViewById(R.id.llLove);
        llComment = (RelativeLayout) findViewById(R.id.llComment);
        llLikeSeperator = (LinearLayout) findViewById(R.id.lllikeseperator);
        llLoveSeperator = (LinearLayout) findViewById(R.id.llloveseperator);
        llCommentSeperator = (LinearLayout) findViewById(R.id.llcommentseperator);
        blurbg = (RelativeLayout) findViewById(R.id.blurbg);
        btnBack = (ImageButton) findViewById(R.id.btnBack);


        if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
            findViewById(R.id.llMain).setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
        }


        // "instnaceId" is the key used here and by startRegisterHome and startPostComment, so
        // senders and readers must use this exact string.
        instanceID = intent.getStringExtra("instnaceId");
        // No item id means the Everyone filter starts active; with an item id the You flag is set,
        // although the filter bar is hidden.
        isEveryOne = instanceID == null || instanceID.equals("");
        prevSelectedTabId = isEveryOne ? EVERYONE_ID : YOU_ID;

        pageTitle = intent.getStringExtra("pageTitle");
        contextName = intent.getStringExtra("contextName");

        // Null extras become a space title and an empty context name, so setPageTitle and the
        // extras passed on to PostComment never get null.
        if (pageTitle == null) {
            pageTitle = " ";
        }

        if (contextName == null) {
            contextName = "";
        }


        if (instanceID == null) {
            instanceID = "";
        }

        // Decided only after the null id has been turned into "", so a missing and an empty id
        // both mean all-items mode.
        if (instanceID.equals("")) {
            isAllComments = true;
        } else {
            isAllComments = false;
        }

        // The action view gets the same mode, id and context name, and this activity as its
        // listener for like, love, tap and sign-in events.
        mbUserActionView = (MBUserActionView) findViewById(R.id.mbUserActionView);
        mbUserActionView.setListener(this);
        mbUserActionView.setIsAllComments(isAllComments);
        mbUserActionView.setInstanceID(instanceID);
        mbUserActionView.setContextName(contextName);

        rlActionView = mbUserActionView.getActionView();


        pdDialog = new ProgressDialog(mContext);
        pdDialog.setCancelable(false);
        // The loading dialog leaves the screen behind it undimmed.
        pdDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        mResources = mContext.getResources();
        commentEmptyDrawable = mResources.getDrawable(R.drawable.comment_bethefirst);


        socialLayer = new SocialLayer();
        parser = new MBContentHelper();

        tvTitle = (PTextView) findViewById(R.id.txtTitle);
        tvLikeCount = (PTextView) findViewById(R.id.tvLikeCount);
        tvLoveCount = (PTextView) findViewById(R.id.tvLoveCount);
        tvCommentCount = (PTextView) findViewById(R.id.tvCommentCount);
        btnAction = (PopUpButton) findViewById(R.id.btnAction);

        etComment = (EditText) findViewById(R.id.etcomment);

        lvComments = (PullToRefreshListView) findViewById(R.id.lvComments);
        ivEmptyView = (ImageView) findViewById(R.id.ivComments);
        tvEmptyView = (TextView) findViewById(R.id.tvView);
        rlEmptyView = (RelativeLayout) findViewById(R.id.rlView);
        ivEmptyView.setVisibility(View.INVISIBLE);

        ivLikeIcon = (ImageView) findViewById(R.id.ivLikeIcon);
        ivLoveIcon = (ImageView) findViewById(R.id.ivLoveIcon);
        ivCommentIcon = (ImageView) findViewById(R.id.ivCommentIcon);
        tvSignIn = (PTextView) findViewById(R.id.tvSignIn);


        llBottomContent = (LinearLayout) findViewById(R.id.llBottomContent);
        llTabBtnContent = (LinearLayout) findViewById(R.id.llTabBtnContent);


        tvLikeCount.setTypeFace(5);
        tvLoveCount.setTypeFace(5);
        tvCommentCount.setTypeFace(5);

        btnEveryone = (PTextView) findViewById(R.id.btnEveryOne);
        btnYou = (PTextView) findViewById(R.id.btnYou);

        btnEveryone.setTextSize(18.0f);
        btnYou.setTextSize(18.0f);

        // onControlsClicked reads these tags back and passes them to onClick(int).
        btnEveryone.setTag(EVERYONE_ID);
        btnYou.setTag(YOU_ID);

        // The starting style of the filter buttons matches isEveryOne; onClick applies the same
        // styles when the filter changes.
        if (isEveryOne) {
            btnEveryone.setTextColor(TEXT_COLOR_ACTIVE);
            btnEveryone.setTypeFace(10);

            btnYou.setTextColor(TEXT_COLOR_NORMAL);
            btnYou.setTypeFace(5);
        } else {
            btnEveryone.setTextColor(TEXT_COLOR_NORMAL);
            btnEveryone.setTypeFace(5);

            btnYou.setTextColor(TEXT_COLOR_ACTIVE);
            btnYou.setTypeFace(10);
        }


        // A single item has no Everyone/You choice, so the filter bar is removed from the layout.
        if (!isAllComments) {
            llTabBtnContent.setVisibility(View.GONE);
        }
        ivEmptyView.setVisibility(View.INVISIBLE);

        // Both drawable ids are the same resource in each entry, so the selected tab is told apart
        // by setAlphaState dimming and background colors, not by a different icon.
        likeMBControlData = new MBControlData(0, R.drawable.icon_cmt_tab_likenormal, R.drawable.icon_cmt_tab_likenormal, ivLikeIcon);
        loveMBControlData = new MBControlData(1, R.drawable.icon_cmt_tab_lovenormal, R.drawable.icon_cmt_tab_lovenormal, ivLoveIcon);
        commentsMBControlData = new MBControlData(2, R.drawable.icon_cmt_tab_cmtnormal, R.drawable.icon_cmt_tab_cmtnormal, ivCommentIcon);

        // The tab indexes 0, 1 and 2 are what onClick(int) switches on.
        llLike.setTag(0);
        llLove.setTag(1);
        llComment.setTag(2);
        // setId replaces the layout ids, so from here on these views are matched by the constants
        // in onBtnClickListener rather than by their R.id values.
        etComment.setId(ENTER_TEXT_ID);
        tvSignIn.setId(SIGN_IN_ID);
        btnBack.setId(BTN_BACK);

    }

    @SuppressLint("NewApi")
    private void configUI() {
        // Copies the theme's header bitmaps into the shared "current" slots before this screen
        // reads them.
        BookShelfTheme.CURRENT_HEADER_IMAGE = BookShelfTheme.HEADER_BG_BITMAP;
        BookShelfTheme.CURRENT_HEADER_FOREGROUND_IMAGE = BookShelfTheme.HEADER_FG_BITMAP;
        flTopBar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();


        if (getResources().getString(R.string.curr_app_type).equals(getResources().getString(R.string.app_type_book_shelf))) {
            ImageView ivInnerView = (ImageView) findViewById(R.id.ivHeaderInnerView);
            FrameLayout.LayoutParams headerParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, PapyrusConst.layoutHeights.getTopBarHeight());
            ivHeaderBG.setLayoutParams(headerParam);
            ivInnerView.setLayoutParams(headerParam);
            // A recycled bitmap is skipped because drawing it would throw.
            if (BookShelfTheme.CURRENT_HEADER_IMAGE != null && !BookShelfTheme.CURRENT_HEADER_IMAGE.isRecycled()) {
                ivHeaderBG.setImageBitmap(BookShelfTheme.CURRENT_HEADER_IMAGE);
            }

            // The page title is only set in this branch, when the theme has a foreground header
            // image.
            if (BookShelfTheme.CURRENT_HEADER_FOREGROUND_IMAGE != null) {
                setPageTitle();
                // When the header text color measures brighter than 130 by
                // ColorUtils.getBrightness, the sign-in label and settings icon use their white
                // forms; otherwise black.
                if (ColorUtils.getBrightness(BookShelfTheme.HEADER_TEXT_COLOR) > 130) {
                    tvSignIn.setTextColor(Color.WHITE);
                    btnAction.setImageDrawable(getResources().getDrawable(R.drawable.settingsserver_white));
                } else {
                    tvSignIn.setTextColor(Color.BLACK);
                    btnAction.setImageDrawable(getResources().getDrawable(R.drawable.settingsserver));
                }

            } else if (ColorUtils.getBrightness(HomeComponentProperties.getInstance().getHeaderTextColor()) > 130) {
                tvSignIn.setTextColor(Color.WHITE);
                btnAction.setImageDrawable(getResources().getDrawable(R.drawable.settingsserver_white));
            } else {
                tvSignIn.setTextColor(Color.BLACK);
                btnAction.setImageDrawable(getResources().getDrawable(R.drawable.settingsserver));
            }
        } else if (getResources().getString(R.string.curr_app_type).equals(getResources().getString(R.string.app_type_stand_alone))) {
            // A header path starting with "#" is treated as a color and painted directly; anything
            // else is loaded as an image through GlideUtils.
            if (HomeComponentProperties.getInstance().getHeaderImagePath().startsWith("#")) {
                ivHeaderBG.setBackgroundColor(Color.parseColor(HomeComponentProperties.getInstance().getHeaderImagePath()));
            } else {
                glideUtils = new GlideUtils();
            }

            if (glideUtils != null)
                glideUtils.setHomeScreenHeader(mContext, HomeComponentProperties.getInstance().getHeaderImagePath(), ivHeaderBG, null);

            if (ColorUtils.getBrightness(HomeComponentProperties.getInstance().getHeaderTextColor()) > 130) {
                tvSignIn.setTextColor(Color.WHITE);
                btnAction.setImageDrawable(getResources().getDrawable(R.drawable.settingsserver_white));
            } else {
                tvSignIn.setTextColor(Color.BLACK);
                btnAction.setImageDrawable(getResources().getDrawable(R.drawable.settingsserver));
            }
        }
    }

    /**
     * Called from setAdapter when there are no comments: the image shows for both filters, but the
     * invitation text only under Everyone, since the You list is about the user's own comments.
     */
    private void setEmptyViewImage(int totSize) {
        if (totSize <= 0) {
            ivEmptyView.setVisibility(View.VISIBLE);
            if (isEveryOne) {
                tvEmptyView.setText("Be the first to comment on this ");
                tvEmptyView.setVisibility(View.VISIBLE);
            } else {
                tvEmptyView.setVisibility(View.INVISIBLE);
                tvEmptyView.setText("");
            }
        } else {

            ivEmptyView.setVisibility(View.INVISIBLE);
            tvEmptyView.setVisibility(View.INVISIBLE);
            tvEmptyView.setText("");

        }

    }


    /**
     * The title gets the current display width less 200 pixels on tablets or 140 on phones; a
     * 1080-wide phone gives 940.
     */
    private void setPageTitle() {
        tvTitle.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);
        int tvTitleWidth;
        if (PapyrusConst.IS_TABLET) {
            tvTitleWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH - 200;
        } else {
            tvTitleWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH - 140;
        }
        TextUtils.setTVValue(tvTitle, pageTitle, tvTitleWidth);
    }

    /**
     * Dismisses the loading dialog, then shows either the user action view for likes and loves or
     * the comment list and input bar for comments, using cached data only.
     */
    private void showScreen(boolean isEveryOne) {
        hideDialog();
        switch (currentScreenType) {
            case SCREEN_LIKE:
                rlEmptyView.setVisibility(View.INVISIBLE);
                ivEmptyView.setVisibility(View.INVISIBLE);
                tvEmptyView.setVisibility(View.INVISIBLE);
                lvComments.setVisibility(View.INVISIBLE);

                // The comment input bar is hidden on the like and love tabs.
                if (llBottomContent.getVisibility() == View.VISIBLE) {
                    llBottomContent.setVisibility(View.GONE);
                }
                if (isEveryOne) {
                    // userActionServerGMT is the server time from the last getUserList parse.
                    mbUserActionView.showLikeScreen(arrLikeEveryOne, isEveryOne, userActionServerGMT);
                } else {
                    mbUserActionView.showLikeScreen(arrLikeYou, isEveryOne, userActionServerGMT);
                }
                mbUserActionView.setVisibility(View.VISIBLE);
                break;
            case SCREEN_LOVE:
                rlEmptyView.setVisibility(View.INVISIBLE);
                lvComments.setVisibility(View.INVISIBLE);
                ivEmptyView.setVisibility(View.INVISIBLE);
                tvEmptyView.setVisibility(View.INVISIBLE);
                if (llBottomContent.getVisibility() == View.VISIBLE) {
                    llBottomContent.setVisibility(View.GONE);
                }
                if (isEveryOne) {
                    mbUserActionView.showLoveScreen(arrLoveEveryOne, isEveryOne, userActionServerGMT);
                } else {
                    mbUserActionView.showLoveScreen(arrLoveYou, isEveryOne, userActionServerGMT);
                }
                mbUserActionView.setVisibility(View.VISIBLE);
                break;
            case SCREEN_COMMENT:
                rlEmptyView.setVisibility(View.VISIBLE);
                ivEmptyView.setVisibility(View.INVISIBLE);
                llBottomContent.setVisibility(View.VISIBLE);
                mbUserActionView.setVisibility(View.INVISIBLE);
                tvEmptyView.setVisibility(View.VISIBLE);
                lvComments.setVisibility(View.VISIBLE);
                // setAdapter decides between the list and the empty view.
                setAdapter();
                break;
        }
    }

    /**
     * Offline, nothing happens and no dialog appears. Online, the dialog shows, then a cached list
     * is shown right away or a fetch starts, and showScreen or the task dismisses the dialog.
     */
    private void loadScreenData(boolean isEveryOne) {
        boolean doAction = false;
        if (Utils.checkNetworkStatus(mContext)) {
            showDialog("Loading", "");
            switch (currentScreenType) {
                case SCREEN_LIKE:
                    if (isEveryOne) {
                        doAction = arrLikeEveryOne == null;
                    } else {
                        doAction = arrLikeYou == null;
                    }
                    if (doAction) {
                        executeGetUserActionList(isEveryOne);
                    } else {
                        showScreen(isEveryOne);
                    }
                    break;
                case SCREEN_LOVE:
                    if (isEveryOne) {
                        doAction = arrLoveEveryOne == null;
                    } else {
                        doAction = arrLoveYou == null;
                    }
                    if (doAction) {
                        executeGetUserActionList(isEveryOne);
                    } else {
                        showScreen(isEveryOne);
                    }
                    break;
                case SCREEN_COMMENT:
                    if (isEveryOne) {
                        doAction = arrCommentsListEveryOne == null;
                    } else {
                        doAction = arrCommentsListYou == null;
                    }
                    if (doAction) {
                        // For comments the fetch goes through resetComments, which also drops the
                        // other filter's cache and the adapter.
                        resetComments();
                    } else {
                        showScreen(isEveryOne);
                    }
                    break;
            }
        }
    }

    private void showDialog(String msg, String title) {
        // Any exception from show(), for example when the window can no longer host a dialog, is
        // printed and ignored.
        try {
            pdDialog.setTitle(title);
            pdDialog.setMessage(msg);
            pdDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void hideDialog() {
        if (pdDialog != null) {
            pdDialog.dismiss();
        }
    }

    private void resizeIconSize() {
        // Tablets keep the layout sizes. Phones get icon padding, and small phones also get
        // 42-pixel icons and a 20-pixel comment box with 10 sp text.
        if (!PapyrusConst.IS_TABLET) {
            if (!PapyrusConst.IS_SMALL_SCREEN) {
                setIVPadding();
            } else {
                ivLikeIcon.getLayoutParams().height = 42;
                ivLoveIcon.getLayoutParams().height = 42;
                ivCommentIcon.getLayoutParams().height = 42;
                setIVPadding();
                etComment.setTextSize(10.0f);
                etComment.getLayoutParams().height = 20;
            }
        }
    }

    private void setIVPadding() {
        ivLikeIcon.setPadding(4, 6, 0, 6);
        ivLoveIcon.setPadding(4, 6, 0, 6);
        ivCommentIcon.setPadding(4, 6, 0, 6);
    }

    private ImageView getEmptyView() {
        ImageView ivEmptyView = new ImageView(mContext);
        ivEmptyView.setImageDrawable(mResources.getDrawable(R.drawable.comment_bethefirst));
        ivEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) lvComments.getParent()).addView(ivEmptyView);
        return ivEmptyView;
    }

    private void initListener() {
        // Tabs and filter buttons go through onControlsClicked, which reads the view tag; the text
        // box, sign-in label and back button go through onBtnClickListener, which reads the view
        // id.
        llLike.setOnClickListener(onControlsClicked);
        llLove.setOnClickListener(onControlsClicked);
        llComment.setOnClickListener(onControlsClicked);

        etComment.setOnClickListener(onBtnClickListener);
        tvSignIn.setOnClickListener(onBtnClickListener);
        btnBack.setOnClickListener(onBtnClickListener);
        btnEveryone.setOnClickListener(onControlsClicked);
        btnYou.setOnClickListener(onControlsClicked);


        // A pull reloads the current tab; BindCommentList and GetUserActionList end the pull
        // animation with onRefreshComplete.
        lvComments.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                CommentsHome.this.onRefresh(isAllComments ? isEveryOne : true);
            }
        });

        if (isAllComments) {
            lvComments.setOnItemClickListener(onCommentsItemClicked);
        }
    }

    @SuppressLint("NewApi")
    private void gotoComponenet(String contextKey) {
        if (instanceID.equals("") && !(contextKey == null || contextKey.equals(""))) {
            // The dialog stays up until GoToComponentAsync finishes and hides it.
            showDialog("Loading..", "");
            if (Utils.doExecuteOnExecutor()) {
                new GoToComponentAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{contextKey});
            } else {
                new GoToComponentAsync().execute(new String[]{contextKey});
            }
        }
    }

    /**
     * Glide loading events need no action on this screen, so these three callbacks are empty.
     */
    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {
    }

    @Override
    public void onLoadingComplete(Bitmap resource, int width, int height) {
    }

    /**
     * Opens the component for the given context key on a background thread, logs how many
     * milliseconds that took and returns null; onPostExecute only removes the dialog.
     */
    private class GoToComponentAsync extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            long startTime = System.currentTimeMillis();
            NavigateToComponent.getInstance().navigateToComponent(mContext, params[0], false, null);
            Utils.Logd("time diff", "time diff  After navigating to component :" + (System.currentTimeMillis() - startTime));
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideDialog();
        }
    }

    private void startRegisterHome() {
        // A RESULT_OK from this screen makes onActivityResult drop every cached list, since the
        // signed-in user may have changed.
        Intent intent = new Intent(mContext, MBRegisterHome.class);
        intent.putExtra("instnaceId", instanceID);
        startActivityForResult(intent, REGISTER_ACTIVITY_RESULT);
    }


    /**
     * Index of the selected tab, 0 to 2, or -1 before any selection so the first call always goes
     * through; it never holds a filter value, so filter clicks are never skipped.
     */
    private int prevSelectedTab = -1;

    private View.OnClickListener onControlsClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offline, the toast appears and the click is ignored.
            if (checkNetworkStatus()) {
                Integer tag = (Integer) v.getTag();
                CommentsHome.this.onClick(tag);
            }
        }
    };


    private View.OnClickListener onBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Because the network check wraps the whole switch, the back button also only shows
            // the no-network toast while offline.
            if (checkNetworkStatus()) {
                switch (view.getId()) {
                    case ENTER_TEXT_ID:
                        // null means the editor opens without prefilled text.
                        startPostComment(null);
                        MBlurbUtils.TrackEvent(MBFlurryParams.COMMENT_PG_COMMENT_TXTBOX, instanceID, mContext);
                        break;
                    case SIGN_IN_ID:
                        startRegisterHome();
                        break;
                    case BTN_BACK:
                        onBackPressed();
                        break;
                }
            }
        }
    };


    private int prevSelectedTabId = -1;
    /**
     * The previously selected tab's layout and control data, kept so the next tab change can reset
     * its background and icon.
     */
    private RelativeLayout llPrevView = null;
    private MBControlData mbPrevControlData = null;
    private int prevClickedTabID = -1;

    /**
     * Filter values change isEveryOne and reload the counts and the current tab's data; tab
     * indexes restyle the tabs and load that tab. A repeat of the selected tab is ignored.
     */
    private void onClick(int tabID) {
        if (prevSelectedTab != tabID) {
            // The previous tab is only reset on a tab change; a filter change leaves the selected
            // tab's look in place.
            if (!(tabID == EVERYONE_ID || tabID == YOU_ID)) {
                if (llPrevView != null) {
                    llPrevView.setBackgroundColor(NORMAL_BG);
                }
                if (mbPrevControlData != null) {
                    mbPrevControlData.ivHolder.setImageDrawable(mResources.getDrawable(mbPrevControlData.iconDrawable));
                }
            }

            switch (tabID) {
                case EVERYONE_ID:
                    prevSelectedTabId = tabID;
                    isEveryOne = true;
                    loadScreenData(isEveryOne);
                    executeGetAllCommentsCount();
                    btnEveryone.setTextColor(TEXT_COLOR_ACTIVE);
                    btnEveryone.setTypeFace(10);
                    btnYou.setTypeFace(5);

                    btnYou.setTextColor(TEXT_COLOR_NORMAL);

                    break;
                case YOU_ID:
                    prevSelectedTabId = tabID;
                    isEveryOne = false;
                    executeGetAllCommentsCount();
                    loadScreenData(isEveryOne);
                    btnEveryone.setTextColor(TEXT_COLOR_NORMAL);
                    btnEveryone.setTypeFace(5);
                    btnYou.setTextColor(TEXT_COLOR_ACTIVE);
                    btnYou.setTypeFace(10);
                    break;
                case 0: {
                    // Once any tab has been selected, each later GetAllCommentsCount completion
                    // also calls MBComponent.reloadWebView; nothing here sets it back to false.
                    reloadWebView = true;
                    llPrevView = llLike;
                    prevSelectedTab = tabID;
                    mbPrevControlData = likeMBControlData;

                    llLoveSeperator.setBackgroundColor(Color.TRANSPARENT);
                    llLikeSeperator.setBackgroundColor(TAB_ACTIVE_BG);
                    llCommentSeperator.setBackgroundColor(Color.TRANSPARENT);
                    llLike.setBackgroundColor(TAB_ACTIVE_BG);
                    llComment.setBackgroundColor(TAB_INACTIVE_BG);
                    llLove.setBackgroundColor(TAB_INACTIVE_BG);
                    setAlphaState(ivLoveIcon, false);
                    setAlphaState(ivCommentIcon, false);
                    setAlphaState(ivLikeIcon, true);

                    ivLikeIcon.setImageDrawable(mResources.getDrawable(likeMBControlData.iconUserActiveDrawable));

                    // onLikeClicked checks the network again, sets currentScreenType and loads;
                    // the love tab does the same through onLoveClicked.
                    onLikeClicked();
                    break;
                }
                case 1: {
                    reloadWebView = true;
                    llPrevView = llLove;
                    prevSelectedTab = tabID;
                    mbPrevControlData = loveMBControlData;
                    llLoveSeperator.setBackgroundColor(TAB_ACTIVE_BG);
                    llLikeSeperator.setBackgroundColor(Color.TRANSPARENT);
                    llCommentSeperator.setBackgroundColor(Color.TRANSPARENT);
                    llLike.setBackgroundColor(TAB_INACTIVE_BG);
                    llComment.setBackgroundColor(TAB_INACTIVE_BG);
                    llLove.setBackgroundColor(TAB_ACTIVE_BG);
                    setAlphaState(ivLikeIcon, false);
                    setAlphaState(ivCommentIcon, false);
                    setAlphaState(ivLoveIcon, true);
                    ivLoveIcon.setImageDrawable(mResources.getDrawable(loveMBControlData.iconUserActiveDrawable));

                    onLoveClicked();
                    break;
                }
                case 2: {
                    reloadWebView = true;
                    llPrevView = llComment;
                    prevSelectedTab = tabID;
                    // The comment tab sets the screen type itself and loads straight away, hiding
                    // the user action view first.
                    currentScreenType = SCREEN_COMMENT;

                    mbPrevControlData = commentsMBControlData;
                    llLoveSeperator.setBackgroundColor(Color.TRANSPARENT);
                    llLikeSeperator.setBackgroundColor(Color.TRANSPARENT);
                    llCommentSeperator.setBackgroundColor(NORMAL_BG);
                    llLike.setBackgroundColor(TAB_INACTIVE_BG);
                    llComment.setBackgroundColor(NORMAL_BG);
                    llLove.setBackgroundColor(TAB_INACTIVE_BG);

                    mbUserActionView.setVisibility(View.INVISIBLE);
                    setAlphaState(ivLikeIcon, false);
                    setAlphaState(ivLoveIcon, false);
                    setAlphaState(ivCommentIcon, true);

                    ivCommentIcon.setImageDrawable(mResources.getDrawable(commentsMBControlData.iconUserActiveDrawable));

                    rlEmptyView.setVisibility(View.VISIBLE);
                    loadScreenData(isAllComments ? isEveryOne : true);
                    break;
                }
            }
        }
    }

    /**
     * A zero-length AlphaAnimation with fillAfter holds the icon at its end alpha: 1 when
     * selected, 0.5 otherwise, without changing the view's own alpha. The first value is always
     * replaced.
     */
    private void setAlphaState(ImageView iv, boolean isselected) {

        AlphaAnimation alpha = new AlphaAnimation(1, 1);
        if (isselected) {
            alpha = new AlphaAnimation(1, 1);
        } else {
            alpha = new AlphaAnimation(1, 0.5f);
        }
        alpha.setDuration(0);
        alpha.setFillAfter(true);
        iv.startAnimation(alpha);
    }

    /**
     * Returns whether the network is up and shows the no-network toast when it is not.
     */
    private boolean checkNetworkStatus() {
        if (Utils.checkNetworkStatus(mContext)) {
            return true;
        } else {
            showToast(mContext.getResources().getString(R.string.str_no_network_msg));
            return false;
        }
    }

    /**
     * A RESULT_OK from PostComment makes onActivityResult reload the comments.
     */
    private void startPostComment(String userActionText) {
        if (checkNetworkStatus()) {
            Intent intent = new Intent(mContext, PostComment.class);
            intent.putExtra("instnaceId", instanceID);
            intent.putExtra("contextName", contextName);
            intent.putExtra("userActionText", userActionText);

            startActivityForResult(intent, COMMENT_ACTIVITY_RESULT);
        }
    }


    private void onLikeClicked() {
        if (checkNetworkStatus()) {
            currentScreenType = SCREEN_LIKE;
            loadScreenData(isAllComments ? isEveryOne : true);
        }
    }

    private void onLoveClicked() {
        if (checkNetworkStatus()) {
            currentScreenType = SCREEN_LOVE;
            loadScreenData(isAllComments ? isEveryOne : true);
        }

    }

    /**
     * Drops only the current tab's cache for the given filter and then calls loadScreenData, which
     * finds it null and fetches again; for comments that path goes through resetComments and
     * clears both comment caches.
     */
    private void onRefresh(boolean isEveryOne) {

        switch (currentScreenType) {
            case SCREEN_LIKE:
                if (isEveryOne) {
                    arrLikeEveryOne = null;
                } else {
                    arrLikeYou = null;
                }
                // The action view is told to refresh its own state for the same filter before the
                // new fetch starts.
                mbUserActionView.onRefreshLike(isEveryOne);
                loadScreenData(isEveryOne);
                break;
            case SCREEN_LOVE:
                if (isEveryOne) {
                    arrLoveEveryOne = null;
                } else {
                    arrLoveYou = null;
                }
                mbUserActionView.onRefreshLove(isEveryOne);
                loadScreenData(isEveryOne);
                break;
            case SCREEN_COMMENT:
                if (isEveryOne) {
                    arrCommentsListEveryOne = null;
                } else {
                    arrCommentsListYou = null;
                }
                loadScreenData(isEveryOne);
                break;
        }

    }

    /**
     * An empty token or "-1" counts as missing, and MBlurbUtils.setAccessToken(true) supplies the
     * value returned instead.
     */
    private static String getAccessTokenIfEmpty(String accesstoken) {
        if (accesstoken.equals("") || accesstoken.equals("-1")) {
            return MBlurbUtils.setAccessToken(true);
        }
        return accesstoken;
    }

    /**
     * Runs on BindCommentList's background thread. Any exception is printed and the list stays as
     * it was, which after resetComments is null, so setAdapter later shows the empty view.
     */
    private void bindComments() {
        if (instanceID != null) {
            try {
                InputStream is = null;
                getAccessTokenIfEmpty(MBConst.ACCESS_TOKEN);
                is = socialLayer.getComments(instanceID, MBConst.ACCESS_TOKEN, isAllComments ? isEveryOne : true, PapyrusConst.CURRENT_BOOK_ID);

                if (isEveryOne) {
                    if (arrCommentsListEveryOne != null) {
                        arrCommentsListEveryOne.clear();
                    }
                    arrCommentsListEveryOne = parser.parseContent(is);
                } else {
                    if (arrCommentsListYou != null) {
                        arrCommentsListYou.clear();
                    }
                    arrCommentsListYou = parser.parseContent(is);
                }
                // Read after the parse so it holds the time from this response.
                serverGMT = parser.getServerGMT();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The counts are shared statics filled in by MBlurbUtils.getAllCommentsCount.
     */
    private void setTVCounts() {
        tvCommentCount.setText("" + MBConst.tot_comments_count);
        tvLikeCount.setText("" + MBConst.tot_like_count);
        tvLoveCount.setText("" + MBConst.tot_love_count);
    }

    /**
     * Picks the list for the current filter, treating null as empty. No comments on the comment
     * tab brings up the empty view; otherwise the list shows, and an adapter is built only when
     * none exists, as after resetComments.
     */
    private void setAdapter() {
        ArrayList<CommentListData> arrListData;

        if (isEveryOne) {
            arrListData = arrCommentsListEveryOne;
        } else {
            arrListData = arrCommentsListYou;
        }

        // A failed or skipped fetch leaves null here, which is handled as zero comments.
        if (arrListData == null) {
            arrListData = new ArrayList<CommentListData>();
        }

        try {
            if (arrListData.size() <= 0 && currentScreenType == SCREEN_COMMENT) {

                setEmptyViewImage(arrListData.size());
                ivEmptyView.setImageDrawable(commentEmptyDrawable);
                ivEmptyView.setVisibility(View.VISIBLE);
                tvEmptyView.setVisibility(View.VISIBLE);
                rlEmptyView.setVisibility(View.VISIBLE);

                lvComments.setVisibility(View.INVISIBLE);

            } else {
                ivEmptyView.setVisibility(View.INVISIBLE);
                tvEmptyView.setVisibility(View.INVISIBLE);
                lvComments.setVisibility(View.VISIBLE);

                Utils.Logd("total", "total " + arrListData.size());

                if (commentAdapter == null) {
                    commentAdapter = new CommentsAdapter(mContext, R.layout.comment_item_view, arrListData, serverGMT, isAllComments, instanceID);
                    lvComments.setAdapter(commentAdapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void setFontStyles() {
        tvTitle.setTypeFace(7);


        // setBackground only exists from API 16, so API 15 and below use setBackgroundDrawable; a
        // recycled blur bitmap is skipped either way.
        if (Build.VERSION.SDK_INT <= 15) {
            if (BookShelfTheme.BLURR_BITMAP != null && !BookShelfTheme.BLURR_BITMAP.isRecycled()) {
                blurbg.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), BookShelfTheme.BLURR_BITMAP));
            }
        } else if (BookShelfTheme.BLURR_BITMAP != null && !BookShelfTheme.BLURR_BITMAP.isRecycled()) {

            blurbg.setBackground(new BitmapDrawable(mContext.getResources(), BookShelfTheme.BLURR_BITMAP));
        }

    }

    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Drops both comment caches and the adapter, then fetches in the background;
     * BindCommentList.onPostExecute builds the new adapter through showScreen.
     */
    private void resetComments() {
        commentAdapter = null;
        arrCommentsListEveryOne = null;
        arrCommentsListYou = null;
        executeBindCommentList();
    }

    @Override
    protected void onActivityResult(int reqeustCode, int resultCode, Intent data) {
        // In post mode this screen only hosted the editor, so it closes whatever the editor
        // returned.
        if (currentScreenType == SCREEN_COMMENT_POST) {
            finish();
        }
        // Only a RESULT_OK reloads anything: a new comment reloads the comment lists, while
        // register or settings drop every cached list.
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(reqeustCode, resultCode, data);
            if (reqeustCode == COMMENT_ACTIVITY_RESULT) {
                resetComments();
            } else if (reqeustCode == REGISTER_ACTIVITY_RESULT) {
                resetAllListView();
            } else if (reqeustCode == SETTINGS_ACTIVITY_RESULT) {
                resetAllListView();
            }
        }
    }

    /**
     * Clears all six caches and the action view's like and love state for both filters, reloads
     * the current tab and fetches fresh counts.
     */
    private void resetAllListView() {
        arrLikeEveryOne = null;
        arrLikeYou = null;
        arrLoveEveryOne = null;
        arrLoveYou = null;

        arrCommentsListEveryOne = null;
        arrCommentsListYou = null;

        mbUserActionView.onRefreshLike(true);
        mbUserActionView.onRefreshLike(false);
        mbUserActionView.onRefreshLove(false);
        mbUserActionView.onRefreshLove(true);

        onRefresh(isAllComments ? isEveryOne : true);
        executeGetAllCommentsCount();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared first so any task that finishes later leaves the views alone.
        SCREEN_ACTIVE = false;
        // Exceptions from closing the dialog or the action view are ignored during teardown.
        try {
            pdDialog.dismiss();
            mbUserActionView.onDestroy();
        } catch (Exception e) {
        }
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A task that finishes while the screen is paused skips showScreen and the count update
        // because SCREEN_ACTIVE is false.
        hideDialog();
        SCREEN_ACTIVE = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SCREEN_ACTIVE = true;

        // The stored user name counts as logged out when it is empty or equals the device's unique
        // id.
        String username = TextUtils.getUserNameOrPassWord(MBConst.MB_USERNAME_PASSWORD, 0);
        if (username.equals("") || username.equals(PapyrusConst.DEVICE_UNITQUE_ID)) {
            showHeaderBtn(false);
        } else {
            showHeaderBtn(true);
        }

        // An app that is not stand-alone and whose login was not skipped always gets the logged-in
        // header.
        if (!PapyrusConst.IS_STANDALONE_APP && !PapyrusConst.IS_LOGIN_SKIPPED) {
            showHeaderBtn(true);
        }

        // Fetches the counts with plain execute() each time the screen comes back into view.
        new GetAllCommentsCount().execute((Void[]) null);
    }


    /**
     * In the bookshelf app the sign-in label is always hidden and the settings button follows
     * MBlurbUtils.mbIsUserLoggedIn, not islogged; other app types follow islogged.
     */
    private void showHeaderBtn(boolean islogged) {

        String currApp = mContext.getResources().getString(R.string.curr_app_type);
        if (currApp.equals(mContext.getResources().getString(R.string.app_type_book_shelf))) {
            tvSignIn.setVisibility(View.INVISIBLE);
            if (MBlurbUtils.mbIsUserLoggedIn(mContext)) {
                btnAction.setVisibility(View.VISIBLE);
            } else {
                btnAction.setVisibility(View.INVISIBLE);
            }
        } else {
            if (islogged) {
                tvSignIn.setVisibility(View.INVISIBLE);
                btnAction.setVisibility(View.VISIBLE);
            } else {
                tvSignIn.setVisibility(View.VISIBLE);
                btnAction.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean reloadWebView = false;

    /**
     * Fetches the totals in the background (skipped offline), then dismisses the dialog, may
     * reload the web view, and updates the counts and the action view icons when the screen is
     * active.
     */
    private class GetAllCommentsCount extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (Utils.checkNetworkStatus(mContext)) {
                MBlurbUtils.getAllCommentsCount(instanceID, MBConst.ACCESS_TOKEN, isAllComments ? isEveryOne : true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideDialog();
            if (reloadWebView) {
                MBComponent.reloadWebView();
            }
            if (CommentsHome.SCREEN_ACTIVE) {
                setTVCounts();
                mbUserActionView.changeIconUI();
            }
        }
    }

    /**
     * Fetches the comments and the totals in the background; afterwards it ends the pull animation
     * and, when active, shows the screen and the new counts.
     */
    private class BindCommentList extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            bindComments();
            MBlurbUtils.getAllCommentsCount(instanceID, MBConst.ACCESS_TOKEN, isAllComments ? isEveryOne : true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideDialog();
            lvComments.onRefreshComplete();
            if (CommentsHome.SCREEN_ACTIVE) {
                showScreen(isEveryOne);
                setTVCounts();
            }
        }
    }

    private class DoLoveCommentAsynch extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (MBlurbUtils.canDoAction(mContext, 1)) {
                MBlurbUtils.getAllCommentsCount(instanceID, MBConst.ACCESS_TOKEN, isAllComments ? isEveryOne : true);
                if (MBConst.IS_LOVE_USER_ACTIVE) {
                    socialLayer.deleteLove(MBlurbUtils.getInstaceId(instanceID), MBConst.ACCESS_TOKEN, instanceID, PapyrusConst.CURRENT_BOOK_ID);
                } else {
                    MBlurbUtils.TrackEvent(MBFlurryParams.COMMENT_PG_LOVE, instanceID, mContext);
                    socialLayer.createLove(MBlurbUtils.getInstaceId(instanceID), MBConst.ACCESS_TOKEN, contextName, PapyrusConst.CURRENT_BOOK_ID);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (CommentsHome.SCREEN_ACTIVE)
                executeGetAllCommentsCount();
        }
    }

    /**
     * listType picks likes or loves. When the stream is null an empty list is returned and
     * userActionServerGMT keeps its previous value; otherwise the stream is parsed, the server
     * time stored and the stream closed.
     */
    private ArrayList<UserActionData> getUserList(int listType, boolean isEveryOne) {
        ArrayList<UserActionData> userList = new ArrayList<UserActionData>();
        InputStream in = null;
        String accesstoken = MBlurbUtils.getAccessTokenIfEmpty(MBConst.ACCESS_TOKEN);
        in = socialLayer.getUserActionList(instanceID, accesstoken, listType, isEveryOne, PapyrusConst.CURRENT_BOOK_ID);

        if (in != null) {
            userList = parser.parseUserActionContent(in);
            userActionServerGMT = parser.getUserActionServerGMT();
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return userList;
    }

    /**
     * User action caches per filter; null means not fetched, as with the comment caches.
     */
    private ArrayList<UserActionData> arrLoveEveryOne = null;
    private ArrayList<UserActionData> arrLoveYou = null;
    private ArrayList<UserActionData> arrLikeEveryOne = null;
    private ArrayList<UserActionData> arrLikeYou = null;
    private String userActionServerGMT = "";

    /**
     * params[0] chooses which cache gets the result, while the request uses the isAllComments
     * filter expression; on the comment screen nothing is fetched and the flag is still passed on.
     */
    private class GetUserActionList extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... params) {
            // list type: 0 = likes, 1 = loves
            switch (currentScreenType) {
                case SCREEN_LIKE:
                    if (params[0])
                        arrLikeEveryOne = getUserList(0, isAllComments ? isEveryOne : true);
                    else
                        arrLikeYou = getUserList(0, isAllComments ? isEveryOne : true);
                    break;
                case SCREEN_LOVE:
                    if (params[0])
                        arrLoveEveryOne = getUserList(1, isAllComments ? isEveryOne : true);
                    else
                        arrLoveYou = getUserList(1, isAllComments ? isEveryOne : true);
                    break;
            }
            // Passed on unchanged so onPostExecute shows the list for the same filter that was
            // fetched.
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Ends the dialog, the pull animation and the action view's refresh state before
            // showing the result.
            hideDialog();
            lvComments.onRefreshComplete();
            mbUserActionView.refreshComplete();
            if (CommentsHome.SCREEN_ACTIVE) {
                showScreen(result);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the analytics session for this screen; onStop closes it, so the two always come as
        // a pair.
        PapyrusBaseLibraryActivity.startFlurrySession(this, PapyrusConst.FLURRY_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PapyrusBaseLibraryActivity.endFlurrySession(this);
    }

    @Override
    public void onLikeComplete() {
        arrLikeEveryOne = null;
        arrLikeYou = null;
        mbUserActionView.onRefreshLike(true);
        mbUserActionView.onRefreshLike(false);
        onRefresh(isAllComments ? isEveryOne : true);
        executeGetAllCommentsCount();
    }

    @Override
    public void onLoveComplete() {
        arrLoveEveryOne = null;
        arrLoveYou = null;
        mbUserActionView.onRefreshLove(true);
        mbUserActionView.onRefreshLove(false);
        onRefresh(isAllComments ? isEveryOne : true);
        executeGetAllCommentsCount();
    }

    @Override
    public void onItemClicked(UserActionData data) {
        gotoComponenet(data.contextKey);
    }

    @Override
    public void startRegisterHome(int doActionId, String instanceID, String contextName, boolean isEveryOne) {
        Intent intent = new Intent(mContext, MBRegisterHome.class);
        intent.putExtra("doAction", doActionId);
        intent.putExtra("instnaceId", instanceID);
        intent.putExtra("contextName", contextName);
        intent.putExtra("isEveryOne", isEveryOne);

        startActivityForResult(intent, REGISTER_ACTIVITY_RESULT);
    }

    @Override
    public void refreshUserActionList() {
        onRefresh(isAllComments ? isEveryOne : true);
    }
}
