/*
 * Builds and drives the left-side navigation menu that a store or library screen hosts in a
 * sliding pane. initBookStoreSlideMenu inflates the layout, sizes the panel and fills two item
 * lists, one for signed-in and one for signed-out users; setAdapter shows whichever list matches
 * the current login state. setContainerLayout must follow, because it supplies the sliding panel,
 * the dimming overlay and a listener that the pane callbacks and animations use. A tap on an item
 * is routed by the item's id, not its row position, to start, finish or refresh activities, open a
 * login screen first where required, or just close the pane. openSlideMenu and closeSlideMenu
 * offer a separate animated path that moves the container by changing its left margin.
 */
package net.dravafen.papertrell.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.AboutActivity;
import net.dravafen.papertrell.sociallayer.BookShelfSocialNetworkSettings;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

@SuppressLint("NewApi")
public class BookStoreSlideMenu extends FrameLayout
{
    /**
     * Item ids matched by the click switch. Lists differ by login state and theme flags, so the
     * same id can sit at different rows; ids 1 and 2 get no item in initMenus and no action in the
     * switch.
     */
    private static final int MENU_HOME_ID = 0;
    private static final int MENU_MY_APPS_ID = 1;
    private static final int MENU_MY_PROFILE_ID = 2;
    private static final int MENU_SETTINGS_ID = 3;
    private static final int MENU_ABOUT_ID = 4;
    private static final int MENU_LOGOUT_ID = 5;
    private static final int MENU_ALL_TITLES_ID = 6;
    private static final int MENU_LIBRARY_ID = 7;
    private static final int MENU_MY_SHELF = 8;
    private static final int MENU_LAST_READ = 9;
    private static final int MENU_REDEEM_CODE = 10;
    private static final int MENU_SUBSCRIPTION = 11;
    private static final int MENU_HELP_ID = 12;

    private ListView lvSlideMenu;
    private FrameLayout rlSlideMenu;

    /**
     * Guards openSlideMenu and closeSlideMenu so a repeated call does not restart their
     * animations. It is true only between an openSlideMenu and the next closeSlideMenu.
     */
    boolean isSlideMenuShowing = false;
    /**
     * Login state captured each time the pane opens; onResume compares it with the live state to
     * decide whether the list must be rebuilt.
     */
    public boolean isUserloggedIn = false;

    private Context mContext;
    private TranslateAnimation slideBookshelfRightAnim,
            openSlideMenuAnim, slideBookshelfLeftAnim, closeSlideMenuAnim;
    private AlphaAnimation fadeIn;
    private AlphaAnimation fadeOut;

    /**
     * Slide distance for the container animations, set in setSlideMenuParam to four fifths of the
     * screen width.
     */
    private int rlSlideMenuWidth;
    /**
     * Captured from containerView in openSlideMenu and reused by closeSlideMenu. Only an open sets
     * isSlideMenuShowing, so closeSlideMenu never reaches this field before it is assigned.
     */
    private MarginLayoutParams rlContainerParam;

    private RelativeLayout containerView;
    private FrameLayout lightBox;
    private ImageView ivBackground;

    /**
     * Both lists are built only by initMenus, which appends, so they must be empty before it runs;
     * invalidate clears them first through onDestroy.
     */
    private ArrayList<SlideMenuItem> arrLoggedInMenus = new ArrayList<SlideMenuItem>();
    private ArrayList<SlideMenuItem> arrLoggedOutMenus = new ArrayList<SlideMenuItem>();

    private SlideViewListener slideViewListener = null;
    private CustomSlidingPanel mSlidingLayout;


    /**
     * Registered on the sliding panel in setContainerLayout; it keeps the dimming overlay, the
     * panel's scroll permission and the background image in step with the pane's state.
     */
    private SlidingPaneLayout.PanelSlideListener panelSlideListener = new SlidingPaneLayout.PanelSlideListener()
    {

        @Override
        public void onPanelSlide(View arg0, float arg1)
        {
            // The overlay becomes visible and clickable as soon as a drag starts, so taps during
            // the slide land on it and not on the screen underneath.
            lightBox.setVisibility(View.VISIBLE);
            lightBox.setClickable(true);
        }

        @Override
        public void onPanelOpened(View arg0)
        {
            if (slideViewListener != null)
            {
                slideViewListener.onPanelOpened();
                // A background is requested here only when none is ready yet; otherwise the image
                // prepared at the last close is reused.
                if (bmpNextBG == null)
                    prepareNextBg(slideViewListener.getImage());
            }
            // Scrolling is allowed only while the pane is open and turned off again in
            // onPanelClosed.
            mSlidingLayout.setCanScroll(true);

            lightBox.setVisibility(View.VISIBLE);
            lightBox.setClickable(true);

            // Refreshed on every open so onResume can later detect a login or logout that happened
            // while the menu was showing.
            isUserloggedIn = MBlurbUtils.mbIsUserLoggedIn(mContext);
        }

        @Override
        public void onPanelClosed(View arg0)
        {
            // The listener hands back the image paths for the next background when the pane
            // closes, so the next image can be prepared while the menu is hidden.
            if (slideViewListener != null)
                prepareNextBg(slideViewListener.onPanelClosed());
            mSlidingLayout.setCanScroll(false);
            // Hiding the overlay and making it unclickable lets touches reach the content again
            // once the pane is shut.
            lightBox.setVisibility(View.INVISIBLE);
            lightBox.setClickable(false);
        }
    };

    /**
     * Bitmap shown behind the menu; prepareNextBg reads it, and ProcessNextBGAsynch passes it to
     * setBackground when it finishes.
     */
    private Bitmap bmpNextBG = null;
    /**
     * Checked by prepareNextBg before it starts a ProcessNextBGAsynch; onPostExecute sets it back
     * to false.
     */
    private boolean isImageProcessing = false;
    private boolean isBGSet = false;

    /**
     * Adapter to Store's Slide Menu
     */
    private BookStoreSlideMenuAdapter slideMenuAdapter = null;

    /**
     * Set on the dimming overlay in setContainerLayout, so tapping the dimmed content closes the
     * pane.
     */
    private OnClickListener onClick = new OnClickListener()
    {

        @Override
        public void onClick(View paramView)
        {
            if (mSlidingLayout != null)
                mSlidingLayout.closePane();
        }
    };
    /**
     * Kept as fields so addMyShelf and getlastreadvalue can test whether the same item objects are
     * already in the signed-in list.
     */
    private SlideMenuItem menuMyShelf = null;
    private SlideMenuItem menulastread = null;
    /**
     * Id of the last item tapped, updated on every click before the switch runs.
     */
    private int prevId = -1;

    private AdapterView.OnItemClickListener onSlideMenuItemClick = new AdapterView.OnItemClickListener()
    {

        @SuppressLint({"InlinedApi", "NewApi"})
        @Override
        public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
                                int position, long paramLong)
        {
            // The id is read from the adapter's item rather than derived from the position,
            // because rows shift with theme flags and login state.
            int currentId = ((SlideMenuItem) paramAdapterView.getAdapter()
                    .getItem(position)).getId();
            if (prevId == currentId)
            {
            }
            prevId = currentId;
            // Taps are acted on only while the pane is fully open; a tap during a slide or after
            // close does nothing.
            if (mSlidingLayout.isOpen())
            {
                switch (currentId)
                {
                    case MENU_HOME_ID:
                        {
                            // Hosting activities are recognised by comparing canonical class
                            // names, and several branches cast mContext to Activity or
                            // LibraryActivity, so the context passed to initBookStoreSlideMenu
                            // must be the hosting activity.
                            if (mContext.getClass().getCanonicalName()
                                    .equalsIgnoreCase(
                                            BookStoreActivity.class
                                                    .getCanonicalName()))
                            {
                                if (mSlidingLayout != null)
                                    mSlidingLayout.closePane();
                                // When the store itself hosts the menu, Home only closes the pane
                                // and refreshes the page, and the refresh is skipped without a
                                // network or while any book is downloading.
                                if (storeActivity != null
                                        && Utils.checkNetworkAndShowToast(
                                        mContext, false)
                                        && !storeActivity
                                        .anyBooksDownloading())
                                    storeActivity.refreshPage(false,
                                            false, true);
                            } else if (PapyrusConst.BOOKSHELF_HOMESCREEN == 20)
                            {
                                if (mContext
                                        .getClass()
                                        .getCanonicalName()
                                        .equalsIgnoreCase(
                                                LibraryActivity.class
                                                        .getCanonicalName()))
                                {
                                    // If the hosting library shows type 16711680 it is finished
                                    // and a new one opened with 16711681; if it already shows
                                    // 16711681 the pane is just closed. The two checks are
                                    // separate ifs, but the first leaves activityType unchanged,
                                    // so at most one of them matches.
                                    if (((LibraryActivity) mContext).activityType == 16711680)
                                    {
                                        ((Activity) mContext).finish();
                                        openLibrary();
                                    }
                                    if (((LibraryActivity) mContext).activityType == 16711681
                                            && mSlidingLayout != null)
                                    {
                                        mSlidingLayout.closePane();
                                    }
                                } else
                                    openLibrary();
                            } else
                            {
                                ((Activity) mContext).finish();
                                Intent intent = new Intent(
                                        mContext,
                                        net.dravafen.papertrell.bookshelf.BookStoreActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra(
                                        "showSplashScreen",
                                        true);
                                mContext.startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(
                                        R.animator.next_activity_in_2,
                                        R.animator.current_activity_out_2);
                            }
                            break;
                        }
                    case MENU_MY_APPS_ID:
                        break;
                    case MENU_MY_PROFILE_ID:
                        break;
                    case MENU_SETTINGS_ID:

                        // With no network the pane simply closes. Otherwise a user who is not
                        // logged in, or is logged in but not with email, gets the login screen,
                        // which is told to open the store on success; only an email login opens
                        // the settings screen.
                        if (Utils.checkNetworkAndShowToast(mContext, false))
                        {
                            if (!MBlurbUtils.mbIsUserLoggedIn(mContext))
                            {
                                Utils.Logv("SkipUser",
                                        "SkipUser_inside_if_condition : startActivityOnSuccess");
                                Bundle extras = new Bundle();
                                extras.putString(
                                        "startActivityOnSuccess",
                                        BookStoreActivity.class
                                                .getCanonicalName());
                                extras.putBoolean(
                                        "FROM_MENU_SETTINGS",
                                        true);
                                extras.putBoolean("", true);
                                CustomBookShelfUtils.showLoginScreen(mContext,
                                        extras);
                            } else
                            {

                                // Check If user is loggedin in email Id
                                if (!MBlurbUtils.isLoggedInWithEmail(mContext))
                                {
                                    Utils.Logv("SkipUser",
                                            "SkipUser_inside_else_condition");
                                    Bundle extras = new Bundle();
                                    extras.putString(
                                            "startActivityOnSuccess",
                                            BookStoreActivity.class
                                                    .getCanonicalName());
                                    extras.putBoolean(
                                            "FROM_MENU_SETTINGS",
                                            true);
                                    extras.putBoolean("", true);
                                    CustomBookShelfUtils.showLoginScreen(
                                            mContext, extras);
                                } else
                                {
                                    Utils.Logv("SkipUser",
                                            "SkipUser_inside_else_else_condition");
                                    Intent intentSettings = new Intent(
                                            mContext,
                                            BookShelfSocialNetworkSettings.class);
                                    mContext.startActivity(intentSettings);
                                }
                            }
                        } else
                        {
                            if (mSlidingLayout != null)
                                mSlidingLayout.closePane();
                        }
                        break;
                    case MENU_ABOUT_ID:
                        mContext.startActivity(new Intent(mContext,
                                AboutActivity.class));
                        break;
                    case MENU_HELP_ID:
                        // If help is already the hosting screen, the pane closes instead of
                        // stacking a second copy.
                        if (mContext
                                .getClass()
                                .getCanonicalName()
                                .equalsIgnoreCase(
                                        SupportActivity.class
                                                .getCanonicalName()))
                        {
                            if (mSlidingLayout != null)
                                mSlidingLayout.closePane();
                        } else
                        {
                            mContext.startActivity(new Intent(mContext,
                                    SupportActivity.class));
                            ((Activity) mContext).overridePendingTransition(
                                    R.animator.next_activity_in_2,
                                    R.animator.current_activity_out_2);
                        }
                        break;
                    case MENU_LOGOUT_ID:

                        mContext.startActivity(new Intent(mContext,
                                LogoutActivity.class));
                        break;
                    case MENU_ALL_TITLES_ID:
                        // In online mode the decision reads the static
                        // AllTitlesActivity.activityType; otherwise it checks whether the host is
                        // a LibraryActivity. In both cases a host showing 16711681 is finished and
                        // replaced by the 16711680 view, a host already showing 16711680 just
                        // closes the pane, and any other host opens the all-titles screen.
                        if (BookShelfTheme.IS_ONLINE)
                        {
                            if (mContext
                                    .getClass()
                                    .getCanonicalName()
                                    .equalsIgnoreCase(
                                            AllTitlesActivity.class.getCanonicalName()))
                            {
                                if (AllTitlesActivity.activityType == 16711681)
                                {
                                    ((Activity) mContext).finish();
                                    openAllTitlesWithInfiniteScroll();
                                }
                                if (AllTitlesActivity.activityType == 16711680
                                        && mSlidingLayout != null)
                                {
                                    mSlidingLayout.closePane();
                                }
                            } else
                                openAllTitlesWithInfiniteScroll();
                        } else if (mContext
                                .getClass()
                                .getCanonicalName()
                                .equalsIgnoreCase(
                                        LibraryActivity.class.getCanonicalName()))
                        {
                            if (((LibraryActivity) mContext).activityType == 16711681)
                            {
                                ((Activity) mContext).finish();
                                openAllTitlesWithInfiniteScroll();
                            }
                            if (((LibraryActivity) mContext).activityType == 16711680
                                    && mSlidingLayout != null)
                            {
                                mSlidingLayout.closePane();
                            }
                        } else openAllTitlesWithInfiniteScroll();
                        break;
                    case MENU_LIBRARY_ID:
                        navigateTOLibrary();
                        break;
                    case MENU_MY_SHELF:
                        // Same pattern as help: close the pane if the shelves screen is already
                        // showing, otherwise open it with the slide transition.
                        if (mContext.getClass().getCanonicalName()
                                .equalsIgnoreCase(MyShelvesActivity.class.getCanonicalName())){
                            if(mSlidingLayout != null)
                                mSlidingLayout.closePane();
                        }
                        else {
                            mContext.startActivity(new Intent(mContext,
                                    MyShelvesActivity.class));
                            ((Activity) mContext).overridePendingTransition(
                                    R.animator.next_activity_in_2,
                                    R.animator.current_activity_out_2);
                        }
                        break;
                    case MENU_LAST_READ:
                        // The store host is preferred when both hosts are set; if neither was
                        // passed in, the tap does nothing.
                        if (storeActivity != null)
                            storeActivity.navigateToBook(true);
                        else if (libraryActivity != null)
                            libraryActivity.navigateToBook();
                        break;
                    case MENU_REDEEM_CODE:
                        // Redeem needs an email login. Both the not-logged-in and the non-email
                        // cases open the login screen with the redeem screen as its success target
                        // and the fromRedeem flag set.
                        if(!MBlurbUtils.mbIsUserLoggedIn(mContext))
                        {
                            Bundle extras = new Bundle();
                            extras.putString(
                                "startActivityOnSuccess",
                                RedeemCodeActivity.class.getCanonicalName());
                            extras.putBoolean("fromRedeem", true);
                            CustomBookShelfUtils.showLoginScreen(mContext,
                                extras);
                        }
                        else {
                            if (!MBlurbUtils.isLoggedInWithEmail(mContext)) {
                                Bundle extras = new Bundle();
                                extras.putString(
                                        "startActivityOnSuccess",
                                        RedeemCodeActivity.class.getCanonicalName());
                                extras.putBoolean("fromRedeem", true);
                                CustomBookShelfUtils.showLoginScreen(mContext,
                                        extras);
                            } else {
                                mContext.startActivity(new Intent(mContext,
                                        RedeemCodeActivity.class));
                            }

                        }
                        break;
                    case MENU_SUBSCRIPTION:
                        // Unlike redeem, subscription checks only for a login, not an email login,
                        // and adds no extra flag.
                        if(!MBlurbUtils.mbIsUserLoggedIn(mContext))
                        {
                            Bundle extras = new Bundle();
                            extras.putString(
                                    "startActivityOnSuccess",
                                    SubscriptionActivity.class.getCanonicalName());
                            CustomBookShelfUtils.showLoginScreen(mContext,
                                    extras);
                        }
                        else {
                            mContext.startActivity(new Intent(mContext,
                                    SubscriptionActivity.class));
                        }
                        break;
                }
            }
        }
    };

    /**
     * Called from ProcessNextBGAsynch.onPostExecute; whatever bitmap is passed, it sets the
     * background view to a solid black background colour.
     */
    private void setBackground(Bitmap bgImage)
    {
        ivBackground.setBackgroundColor(Color.BLACK);
    }

    /**
     * Must run before setContainerLayout and before any click. The order matters: init needs
     * mContext to inflate, initListener and setSlideMenuParam need the views that init finds, and
     * initMenus fills the lists last. Because setAdapter runs inside init, the adapter is created
     * while both lists are still empty; initMenus then fills those same list objects and notifies
     * the adapter.
     */
    public void initBookStoreSlideMenu(Context context,
                                       BookStoreActivity mStoreActivity, LibraryActivity libraryActivity)
    {
        this.mContext = context;
        this.storeActivity = mStoreActivity;
        this.libraryActivity = libraryActivity;
        // Stored statically so other screens can reach the menu through getSlideMenuInstance; each
        // call replaces the previous menu.
        BookStoreSlideMenu.instance = this;
        init();
        initListener();
        setSlideMenuParam();
        initMenus();

    }

    static BookStoreSlideMenu instance;

    /**
     * Returns the menu from the most recent initBookStoreSlideMenu call, or null if none has run
     * yet.
     */
    public static BookStoreSlideMenu getSlideMenuInstance()
    {
        return BookStoreSlideMenu.instance;
    }

    /**
     * Casts mContext to Activity, so it needs the menu to have been initialised with an activity
     * context.
     */
    public void closeActivity()
    {
        Utils.Logv("TEST", "Close Activity ******");
        ((Activity) mContext).finish();
    }

    /**
     * Must be called after initBookStoreSlideMenu and before the pane is used: the pane callbacks,
     * the overlay click handler and the open and close animations all read the views and listener
     * stored here. Registering panelSlideListener here means no pane callback can arrive before
     * these fields are set.
     */
    public void setContainerLayout(CustomSlidingPanel mSlidingPanel, RelativeLayout containerView, FrameLayout lightBox,
                                   boolean isSignedIn, SlideViewListener slideViewListener)
    {
        this.containerView = containerView;
        this.lightBox = lightBox;
        this.isSignedIn = isSignedIn;
        this.mSlidingLayout = mSlidingPanel;
        this.slideViewListener = slideViewListener;

        mSlidingLayout.setPanelSlideListener(panelSlideListener);

        lightBox.setOnClickListener(onClick);
        // Asks for a first background right away instead of waiting for the first open or close.
        if (slideViewListener != null)
            prepareNextBg(slideViewListener.getImage());
    }

    /**
     * Expects a null array or one with at least two paths, because index 0 and 1 are passed to the
     * task. A null array skips everything. Any ready bitmap is shown at once, and a new task
     * starts only when none is marked as running.
     */
    private void prepareNextBg(String imgPath[])
    {
        if (imgPath != null)
        {
            isBGSet = (bmpNextBG != null);
            if (bmpNextBG != null && bmpNextBG != null && !bmpNextBG.isRecycled())
                ivBackground.setImageBitmap(bmpNextBG);


            if (!isImageProcessing)
            {
                new ProcessNextBGAsynch().execute(imgPath[0], imgPath[1]);
            }
        }

    }

    /**
     * Its background step does no work; onPostExecute runs on the UI thread, applies bmpNextBG
     * through setBackground and clears isImageProcessing.
     */
    private class ProcessNextBGAsynch extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            setBackground(bmpNextBG);
            isImageProcessing = false;
        }
    }

    /**
     * Constructor used when the view is inflated from XML; nothing is built until
     * initBookStoreSlideMenu is called.
     */
    public BookStoreSlideMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void init()
    {
        LayoutInflater inflator = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the menu layout directly to this FrameLayout,
        // so both lookups below find the same views.
        FrameLayout rlParent = (FrameLayout) inflator.inflate(
                R.layout.book_store_slide_menu, this);
        rlSlideMenu = (FrameLayout) rlParent.findViewById(R.id.rlSlideMenu);
        ivBackground = (ImageView) findViewById(R.id.ivSlideMenuBackground);
        lvSlideMenu = (ListView) rlParent.findViewById(R.id.lvSlideMenu);
        setAdapter();

    }

    /**
     * Chooses the signed-in or signed-out list from the live login state. The first call creates
     * the adapter over the chosen list; later calls hand the newly chosen list to the adapter's
     * notifyDataSetChanged(ArrayList) overload and then refresh. Before init has run, mContext is
     * null and no adapter is made.
     */
    public void setAdapter()
    {
        ArrayList<SlideMenuItem> arrMenus;
        if (MBlurbUtils.mbIsUserLoggedIn(mContext))
        {
            // Runs before the list is chosen, so a Last read entry found here shows up in this
            // same refresh.
            getlastreadvalue();
            arrMenus = arrLoggedInMenus;
        } else
        {
            arrMenus = arrLoggedOutMenus;
        }
        if (slideMenuAdapter == null)
        {
            if (mContext != null)
            {
                slideMenuAdapter = new BookStoreSlideMenuAdapter(mContext,
                        R.layout.book_store_slide_menu_item, arrMenus);
                lvSlideMenu.setAdapter(slideMenuAdapter);
            }
        } else
        {
            slideMenuAdapter.notifyDataSetChanged(arrMenus);
            slideMenuAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Inserts a Last read item at index 3 of the signed-in list when the host has a last-read book
     * and the current item is not already there. The list must be non-empty. With five items
     * present, for example, Last read becomes the fourth row and the others shift down. The store
     * host is checked before the library host.
     */
    private void getlastreadvalue()
    {
        if (storeActivity != null && storeActivity.lastreadExist() && !arrLoggedInMenus.contains(menulastread)
                && !arrLoggedInMenus.isEmpty())
        {
            menulastread = new SlideMenuItem(MENU_LAST_READ,
                    TextUtils.getStringFromRes(mContext, R.string.bs_slide_menu_item_Last_read),
                    R.drawable.store_menuicon_lastread);
            arrLoggedInMenus.add(3, menulastread);
        }
        else if (libraryActivity != null
                && libraryActivity.lastreadExist() && !arrLoggedInMenus.contains(menulastread)
                && !arrLoggedInMenus.isEmpty())
        {
            menulastread = new SlideMenuItem(
                    MENU_LAST_READ,
                    TextUtils.getStringFromRes(mContext, R.string.bs_slide_menu_item_Last_read),
                    R.drawable.store_menuicon_lastread);
            arrLoggedInMenus.add(3, menulastread);
        }
    }

    private void initListener()
    {
        lvSlideMenu.setOnItemClickListener(onSlideMenuItemClick);
    }

    private int currentDisplayWidth;
    private int slideMenuWidth;

    /**
     * Computes two widths. rlSlideMenuWidth is four fifths of the screen and drives the container
     * animations, so a 1080-pixel screen gives 864. slideMenuWidth is the measured width of one
     * item row and sets the panel width; on tablets it is doubled, so a 300-pixel row gives a
     * 600-pixel panel.
     */
    private void setSlideMenuParam()
    {
        currentDisplayWidth = PapyrusConst.SCREEN_WIDTH;
        rlSlideMenuWidth = currentDisplayWidth * 4 / 5;

        LayoutParams slideMenuParam = (LayoutParams) rlSlideMenu.getLayoutParams();
        LayoutInflater layoutinflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The item layout's root must be a PTextView for this cast to succeed; the view is
        // inflated only to be measured and is never attached.
        View menuView = (PTextView) layoutinflater.inflate(R.layout.book_store_slide_menu_item, null);

        menuView.measure(PapyrusConst.SCREEN_WIDTH, PapyrusConst.SCREEN_HEIGHT);

        slideMenuWidth = menuView.getMeasuredWidth();

        if (DisplayUtils.isTabletDevice(mContext))
        {
            slideMenuWidth = slideMenuWidth * 2;

        }

        slideMenuParam.width = slideMenuWidth;
        rlSlideMenu.setLayoutParams(slideMenuParam);
        rlSlideMenu.setVisibility(View.VISIBLE);

    }

    /**
     * Appends items in a fixed order, so each list's row order comes from the order of the add
     * calls and the theme flags. The signed-in list gets Last read when the store host has one,
     * and ends with sign-out. The signed-out list places redeem and subscription before help and
     * has no sign-out. Settings and About are the same objects in both lists.
     */
    private void initMenus()
    {
        SlideMenuItem menuHome = new SlideMenuItem(MENU_HOME_ID,
                TextUtils.getStringFromRes(mContext, R.string.bs_slide_menu_item_home),
                R.drawable.store_menuicon_home);
        SlideMenuItem menuAllTitles = new SlideMenuItem(MENU_ALL_TITLES_ID,
                TextUtils.getStringFromRes(mContext, R.string.bs_slide_menu_item_all_titles),
                R.drawable.store_menuicon_alltitles);
        SlideMenuItem menuLibrary = new SlideMenuItem(
                MENU_LIBRARY_ID,
                TextUtils.getStringFromRes(mContext, R.string.bs_slide_menu_item_library),
                R.drawable.store_menu_myapps);
        SlideMenuItem menuHelp = new SlideMenuItem(MENU_HELP_ID,
                TextUtils.getStringFromRes(mContext, R.string.bs_slide_menu_item_help),
                R.drawable.store_menu_help);

        // menulastread is set here only for a store host; a library host gets its Last read item
        // later, from getlastreadvalue.
        if (storeActivity != null && storeActivity.lastreadExist())
                menulastread = new SlideMenuItem(
                        MENU_LAST_READ,
                        TextUtils.getStringFromRes(mContext, R.string.bs_slide_menu_item_Last_read),
                        R.drawable.store_menuicon_lastread);

        SlideMenuItem menuSettings;
        // Whether the user is logged in with email is read once, so the settings row shows either
        // the settings label or the sign-up/sign-in label until the lists are rebuilt.
        if (MBlurbUtils.isLoggedInWithEmail(mContext))
            menuSettings = new SlideMenuItem(MENU_SETTINGS_ID,
                    TextUtils.getStringFromRes(mContext, R.string.bs_slide_menu_item_settings),
                    R.drawable.store_menu_settings);
        else
            menuSettings = new SlideMenuItem(
                    MENU_SETTINGS_ID,
                    TextUtils.getStringFromRes(mContext, R.string.bs_slide_menu_item_signupsigin),
                    R.drawable.menuicon_signin);

        menuMyShelf = new SlideMenuItem(
                MENU_MY_SHELF,
                TextUtils.getStringFromRes(mContext, R.string.bs_slide_menu_item_My_Shelf),
                R.drawable.menuicon_myshelf);
        SlideMenuItem menuAbout = new SlideMenuItem(MENU_ABOUT_ID,
                TextUtils.getStringFromRes(mContext, R.string.bs_slide_menu_item_About),
                R.drawable.store_menu_about);
        SlideMenuItem menuRedeemCode = new SlideMenuItem(MENU_REDEEM_CODE,
                TextUtils.getStringFromRes(mContext, R.string.bs_slide_menu_item_Redeem_Code),
                R.drawable.menuicon_redeem);
        SlideMenuItem menuSubscription = new SlideMenuItem(MENU_SUBSCRIPTION,
                TextUtils.getStringFromRes(mContext, R.string.bs_slide_menu_item_Subscription),
                R.drawable.menuicon_redeem);
        SlideMenuItem menuSignout = new SlideMenuItem(MENU_LOGOUT_ID,
                TextUtils.getStringFromRes(mContext, R.string.bs_slide_menu_item_logout),
                R.drawable.store_menu_logout);
        arrLoggedInMenus.add(menuHome);
        if (BookShelfTheme.SHOW_ALL_TITLES)
        {
            arrLoggedInMenus.add(menuAllTitles);
        }

        if (BookShelfTheme.SHOW_LIBRARY)
        {
            arrLoggedInMenus.add(menuLibrary);
        }

        if (storeActivity != null && storeActivity.lastreadExist())
            arrLoggedInMenus.add(menulastread);

        if (BookShelfTheme.ENABLE_REDEEM) arrLoggedInMenus.add(menuRedeemCode);
        arrLoggedInMenus.add(menuHelp);
        arrLoggedInMenus.add(menuSettings);
        if (BookShelfTheme.ENABLE_SUBSCRIPTION) arrLoggedInMenus.add(menuSubscription);
        arrLoggedInMenus.add(menuAbout);

        arrLoggedInMenus.add(menuSignout);

        arrLoggedOutMenus.add(menuHome);
        if (BookShelfTheme.SHOW_ALL_TITLES)
        {
            arrLoggedOutMenus.add(menuAllTitles);
        }
        if (BookShelfTheme.SHOW_LIBRARY)
        {
            arrLoggedOutMenus.add(menuLibrary);
        }
        if (BookShelfTheme.ENABLE_REDEEM) arrLoggedOutMenus.add(menuRedeemCode);
        if (BookShelfTheme.ENABLE_SUBSCRIPTION)
            arrLoggedOutMenus.add(menuSubscription);

        arrLoggedOutMenus.add(menuHelp);
        arrLoggedOutMenus.add(menuSettings);
        arrLoggedOutMenus.add(menuAbout);
        // My shelf goes only into the signed-in list, despite the call's placement after the
        // signed-out list, and only when the theme has a shelf and is not a standalone one.
        if (!BookShelfTheme.IS_STANDALONE_SHELF
                && BookShelfTheme.MY_SHELF_EXISTS)
            addMyShelf(true);

        if (slideMenuAdapter != null)
            slideMenuAdapter.notifyDataSetChanged();
    }

    /**
     * With true, My shelf is inserted at index 3 of the signed-in list only when the list already
     * has more than three items; a shorter list is left unchanged. Nothing happens at all if the
     * item is already present, and setAdapter then refreshes the visible list.
     */
    public void addMyShelf(boolean addMyShelf)
    {

        if (!arrLoggedInMenus.contains(menuMyShelf))
        {
            if (addMyShelf)
            {
                if (arrLoggedInMenus.size() > 3)
                    arrLoggedInMenus.add(3, menuMyShelf);

            } else
                arrLoggedInMenus.remove(menuMyShelf);

            setAdapter();

        }

    }

    /**
     * Overrides View.invalidate so any call rebuilds both lists from scratch. It does so only
     * after init has set a context and created the adapter; otherwise the call is ignored.
     */
    @Override
    public void invalidate()
    {
        if (mContext != null && slideMenuAdapter != null)
        {
            // Clearing first is required because initMenus appends; without it every item would
            // appear twice.
            onDestroy();
            slideMenuAdapter.notifyDataSetChanged();
            initMenus();
        }
    }

    public void onResume()
    {
        // The list is rebuilt only if the login state changed since the pane last opened and the
        // pane is still open; a closed pane is refreshed the next time it opens.
        if (isUserloggedIn != MBlurbUtils.mbIsUserLoggedIn(getContext())
                && mSlidingLayout != null && mSlidingLayout.isOpen())
        {
            setAdapter();
        }
    }

    /**
     * Empties both lists but keeps the adapter, so a later initMenus can refill them.
     */
    public void onDestroy()
    {
        if (arrLoggedInMenus != null)
            arrLoggedInMenus.clear();
        if (arrLoggedOutMenus != null)
            arrLoggedOutMenus.clear();
    }

    /**
     * setAdapter runs on every call so the list reflects the current login state, even when the
     * menu is already showing and no animation starts.
     */
    public void openSlideMenu()
    {
        setAdapter();

        if (!isSlideMenuShowing)
        {
            isSlideMenuShowing = true;
            // These params are kept for the margin change at the end of the animation and for
            // closeSlideMenu.
            rlContainerParam = (MarginLayoutParams) containerView.getLayoutParams();
            rlSlideMenu.setVisibility(View.VISIBLE);
            // Slides the panel in from one full panel width to the left over 400 ms.
            openSlideMenuAnim = GetAnimation.getTranslateAnim(-1.0f, 0.0f,
                    0.0f, 0.0f, 400, TranslateAnimation.RELATIVE_TO_SELF);
            openSlideMenuAnim.setFillAfter(false);

            // Moves the container right by rlSlideMenuWidth on a fixed one-pixel vertical offset.
            // Fill-after is off, so the listener below makes the shift lasting.
            slideBookshelfRightAnim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                    rlSlideMenuWidth, Animation.ABSOLUTE, 1.0f,
                    Animation.ABSOLUTE, 1.0f);
            slideBookshelfRightAnim.setDuration(400);
            slideBookshelfRightAnim.setFillAfter(false);
            lightBox.setVisibility(View.VISIBLE);
            fadeIn = GetAnimation.getAlphaAnimation(0.0f, 1.0f, 400);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            lightBox.setAnimation(fadeIn);
            lightBox.startAnimation(fadeIn);
            lightBox.setClickable(true);

            slideBookshelfRightAnim
                    .setAnimationListener(new Animation.AnimationListener()
                    {

                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // Sets the left margin to the slide distance, 864 on a 1080-pixel
                            // screen, and clears the animation, so the container stays shifted
                            // through layout instead of snapping back.
                            rlContainerParam.leftMargin = rlSlideMenuWidth;
                            containerView.clearAnimation();
                            containerView
                                    .setLayoutParams(rlContainerParam);
                            containerView.requestLayout();
                        }
                    });
            containerView.setAnimation(slideBookshelfRightAnim);
            containerView.startAnimation(slideBookshelfRightAnim);

            rlSlideMenu.setAnimation(openSlideMenuAnim);
            rlSlideMenu.startAnimation(openSlideMenuAnim);

        }
    }

    /**
     * Does nothing unless openSlideMenu ran first, which also ensures rlContainerParam is set.
     * Without animation, the margin and visibility are simply reset at once.
     */
    public void closeSlideMenu(boolean isAnimated)
    {
        if (isSlideMenuShowing)
        {
            isSlideMenuShowing = false;
            if (isAnimated)
            {
                rlSlideMenu.setVisibility(View.INVISIBLE);
                fadeOut = GetAnimation.getAlphaAnimation(1.0f, 0.0f, 400);
                fadeOut.setInterpolator(new DecelerateInterpolator());

                lightBox.setAnimation(fadeOut);
                lightBox.startAnimation(fadeOut);
                lightBox.setVisibility(View.INVISIBLE);
                lightBox.setClickable(false);

                closeSlideMenuAnim = GetAnimation.getTranslateAnim(0.0f, -1.0f,
                        0.0f, 0.0f, 400, TranslateAnimation.RELATIVE_TO_SELF);
                closeSlideMenuAnim.setFillAfter(false);

                // The margin goes back to 0 before the animation starts, so the container is
                // already laid out in its home position while the animation draws it from the
                // slide distance back to zero.
                rlContainerParam.leftMargin = 0;
                containerView.setLayoutParams(rlContainerParam);
                containerView.requestLayout();
                slideBookshelfLeftAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, rlSlideMenuWidth,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 2.0f,
                        Animation.ABSOLUTE, 2.0f);
                slideBookshelfLeftAnim.setDuration(400);
                slideBookshelfLeftAnim.setFillAfter(false);

                slideBookshelfLeftAnim
                        .setAnimationListener(new Animation.AnimationListener()
                        {

                            @Override
                            public void onAnimationStart(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                containerView.clearAnimation();
                            }
                        });

                containerView.setAnimation(slideBookshelfLeftAnim);
                containerView.startAnimation(slideBookshelfLeftAnim);
                rlSlideMenu.setAnimation(closeSlideMenuAnim);
                rlSlideMenu.startAnimation(closeSlideMenuAnim);
            } else
            {
                rlSlideMenu.setVisibility(View.INVISIBLE);
                rlContainerParam.leftMargin = 0;
                containerView.setLayoutParams(rlContainerParam);
                containerView.requestLayout();
                lightBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean isSignedIn = false;

    /**
     * Builds a file URL from the path that CustomBookShelfUtils.getBookShelfFileUrl returns and
     * starts the browser activity by its class name.
     */
    private void startExternalBrowser(String strUrl)
    {
        Bundle extras = new Bundle();
        extras.putString(
                "browserUrl",
                "file://" + CustomBookShelfUtils.getBookShelfFileUrl(strUrl));
        PapyrusBaseLibraryActivity
                .startActivityWithClassName(
                        mContext,
                        "net.dravafen.papertrell.components.commoncomponents.webbrowser.ExternalBrowser",
                        extras);
    }

    /**
     * A forced login for opening the library takes priority and goes to the login screen, which
     * opens the library on success. A library host of type 16711680 is finished and replaced by
     * the 16711681 view. A host already of type 16711681 only closes the pane, and any other host
     * opens the library.
     */
    public void navigateTOLibrary()
    {
        if (CustomBookShelfUtils.doShowFoceLogin(mContext,
                EnumForceLogin.OPENLIBRARY))
        {
            Bundle extras = new Bundle();
            extras.putString(
                    "startActivityOnSuccess",
                    LibraryActivity.class.getCanonicalName());
            CustomBookShelfUtils.showLoginScreen(mContext, extras);
        } else if (mContext
                .getClass()
                .getCanonicalName()
                .equalsIgnoreCase(LibraryActivity.class.getCanonicalName()))
        {
            if (((LibraryActivity) mContext).activityType == 16711680)
            {
                ((Activity) mContext).finish();
                openLibrary();
            }
            if (((LibraryActivity) mContext).activityType == 16711681
                    && mSlidingLayout != null)
            {
                mSlidingLayout.closePane();
            }
        } else
            openLibrary();
    }

    // activityType 16711681 opens the library view, 16711680 the all titles view
    private void openLibrary()
    {
        Intent intentLibrary = new Intent(mContext,
                LibraryActivity.class);
        intentLibrary.putExtra("activityType",
                16711681);
        mContext.startActivity(intentLibrary);
    }

    /**
     * Pairs with openLibrary: both launch LibraryActivity and differ only in the activityType
     * extra.
     */
    private void openAllTitles()
    {
        Intent intentLibrary = new Intent(mContext,
                LibraryActivity.class);
        intentLibrary.putExtra("activityType",
                16711680);
        mContext.startActivity(intentLibrary);
    }

    /**
     * Counterparts of openLibrary and openAllTitles that launch AllTitlesActivity with the same
     * two activityType values.
     */
    private void openLibraryWithInfiniteScroll()
    {
        Intent intentTitles= new Intent(mContext,
                AllTitlesActivity.class);
        intentTitles.putExtra("activityType",
                16711681);
        mContext.startActivity(intentTitles);
    }

    private void openAllTitlesWithInfiniteScroll()
    {
        Intent intentTitles= new Intent(mContext,
                AllTitlesActivity.class);
        intentTitles.putExtra("activityType",
                16711680);
        mContext.startActivity(intentTitles);
    }

    /**
     * Implemented by the hosting screen. The String arrays returned by onPanelClosed and getImage
     * go to prepareNextBg, which reads index 0 and index 1.
     */
    public static interface SlideViewListener
    {
        public void onPanelOpened();

        public String[] onPanelClosed();

        public String[] getImage();
    }

    private LibraryActivity libraryActivity;
    private BookStoreActivity storeActivity;

    /**
     * Adds nothing to the inherited handling; panel widths are not recalculated here.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

}
