/*
 * A RecyclerView adapter that draws a storefront bookshelf with one adapter row per GroupData. On
 * bind, addRow picks a builder by the group's type string and appends that group's views into the
 * row's llMain container. Banner groups become ViewPagers collected in arrviewpager, and
 * mStatusChecker, posted on mHandler every mInterval ms, advances them all together. Touches on a
 * pager and the host's onPause/onResume calls turn that loop off and on through isViewActive.
 * Full-length content is placed in an external scroll sheet that llTriggerScroll slides in and
 * out, with swipe refresh disabled while the sheet is shown.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.GroupData;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.customviews.CirclePageIndicator;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.MathUtils;
import net.dravafen.papertrell.utils.OnTouchScaleAnimator;
import net.dravafen.papertrell.utils.Utils;

/**
 * Each adapter position is its own view type (see getItemViewType), so a holder is only ever
 * reused for the row it was first built for.
 */
public class BookShelf extends RecyclerView.Adapter<BookShelf.BookShelfViewHolder>{

    /**
     * Group type values are matched case-insensitively against GroupData.getGroupType in addRow;
     * the small banner type's value is "divider".
     */
    public final static String GROUP_TYPE_LIST = "list";
    public final static String GROUP_TYPE_BANNER = "banner";
    public final static String GROUP_TYPE_EMBEDDED_BANNER = "embeddedbanner";
    public final static String GROUP_TYPE_SMALL_BANNER = "divider";
    public final static String GROUP_TYPE_EMBEDDED_VIDEO = "embeddedvideo";
    public final static String GROUP_TYPE_FULL_LENGTH_BANNER = "fulllengthbanner";
    public final static String GROUP_TYPE_FULL_LENGTH_CONTENT = "fulllengthcontent";

    private LayoutInflater inflator;
    private StoreListView storeListView = null;
    private ImageLoader imageLoader;
    /**
     * Gates the auto-advance tick together with isViewActive; each builder sets it to true when
     * its group has more than one item.
     */
    private boolean shouldBannerScoll = true;
    /**
     * False while the adapter is paused or while a finger is down or moving on a banner pager;
     * mStatusChecker stops rescheduling itself while it is false.
     */
    private boolean isViewActive = false;

    private ArrayList<GroupData> arrGroups = null;
    private HashMap<String, TitleObject> mapTitles = null;
    private Handler mHandler;
    /**
     * Delay in milliseconds between auto-advance ticks, also used when the loop restarts after a
     * touch or onResume.
     */
    private int mInterval = 6000;
    View secondItem = null;
    private Context mContext;

    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout llTriggerScroll;
    PullToRefreshScrollView svBookScrollerFullLength;
    private CustomSlidingPanel mSlidingLayout;

    /**
     * Every banner pager that is given a new adapter is appended here so that the tick can page
     * through it; onDestroy empties the list.
     */
    private ArrayList<ViewPager> arrviewpager = new ArrayList<ViewPager>();
    private ArrayList<StoreListView> arrStoreListViews = new  ArrayList<StoreListView>();
    /**
     * Records which way the last toggle went, so the animation listener knows whether to act at
     * the start (showing) or at the end (hiding).
     */
    private boolean webContentHidden = false;
    /**
     * Type of the group that addRow handled last, in binding order rather than strictly the row
     * above; it decides whether a divider is drawn.
     */
    private String prevItem = "";

    /**
     * Without the external sheet views, init returns right after creating the inflater, image
     * loader and handler, so no sheet toggle is wired.
     */
    public BookShelf(Context c,ArrayList<GroupData> arrGroups,HashMap<String, TitleObject> mapTitles) {
        this.mContext = c;
        this.arrGroups = arrGroups;
        this.mapTitles = mapTitles;
        init();
        isViewActive = true;
    }

    public BookShelf(Context c,ArrayList<GroupData> arrGroups,HashMap<String, TitleObject> mapTitles, SwipeRefreshLayout swipeLayout, LinearLayout llTriggerScroll,PullToRefreshScrollView svBookScrollerFullLength, CustomSlidingPanel mSlidingLayout) {
        this.mContext = c;
        this.arrGroups = arrGroups;
        this.mapTitles = mapTitles;
        this.swipeRefreshLayout = swipeLayout;
        this.llTriggerScroll = llTriggerScroll;
        this.svBookScrollerFullLength = svBookScrollerFullLength;
        this.mSlidingLayout = mSlidingLayout;
        init();
        isViewActive = true;
    }

    /**
     * The Handler is created on the calling thread's Looper, and mStatusChecker runs on it. The
     * shared ImageLoader instance is initialized with a default configuration built from the
     * context.
     */
    public void init(){
        inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        mHandler = new Handler();
        // The sheet toggle needs both external views; with either one missing, the rest of the
        // setup is skipped.
        if (llTriggerScroll == null || svBookScrollerFullLength == null) return;

        llTriggerScroll.setVisibility(View.GONE);
        svBookScrollerFullLength.setVisibility(View.GONE);

        // Tapping the trigger flips the sheet. The hide path starts the slide-down animation
        // before setting GONE. The show path sets VISIBLE first so the slide-up animation has a
        // visible view to animate.
        llTriggerScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if(svBookScrollerFullLength.getVisibility()==View.VISIBLE) {
                    webContentHidden = true;
                    svBookScrollerFullLength.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_down_out));
                    svBookScrollerFullLength.setVisibility(View.GONE);
                }else{
                    webContentHidden = false;
                    svBookScrollerFullLength.setVisibility(View.VISIBLE);
                    svBookScrollerFullLength.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.slide_up_in));
                }

                // The listener is attached after startAnimation, so getAnimation returns the
                // animation that was just started. Swipe refresh is turned off when a show begins
                // and turned back on only when a hide ends, so it stays off for as long as the
                // sheet is up.
                svBookScrollerFullLength.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation paramAnimation) {
                        if(!webContentHidden){
                            swipeRefreshLayout.setEnabled(false);
                            svBookScrollerFullLength.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation paramAnimation) {}

                    @Override
                    public void onAnimationEnd(Animation paramAnimation) {
                        if(webContentHidden){
                            swipeRefreshLayout.setEnabled(true);
                            svBookScrollerFullLength.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the references are swapped here and nothing is notified. Rows rebuild only after the
     * caller notifies the adapter, and only where the GroupData object at a position differs from
     * the one stored in that holder's tag.
     */
    public void refreshBookShelf(ArrayList<GroupData> arrGroups,HashMap<String, TitleObject> mapTitles) {
        this.arrGroups = arrGroups;
        this.mapTitles = mapTitles;
    }

    /**
     * Unrecognised types add nothing but still update prevItem. Example: banner then divider draws
     * the divider; list, divider, divider skips the second divider because prevItem is "divider"
     * by then.
     */
    private void addRow(BookShelfViewHolder holder,int position) {
        final GroupData groupData = arrGroups.get(position);
        final String groupType = groupData.getGroupType();
        final ArrayList<HashMap<String, String>> arrBooksForGroup = groupData.getArrGroupItems();
        if (groupType.equalsIgnoreCase(GROUP_TYPE_BANNER)) {
            addGroupBanner(arrBooksForGroup,groupData.getGroupName(),GROUP_TYPE_BANNER,holder);
        } else if(groupType.equalsIgnoreCase(GROUP_TYPE_LIST)){
            addGroupList(arrBooksForGroup,groupData.getDisplayText(),position,groupData.getGroupName(),holder);
        }else if(groupType.equalsIgnoreCase(GROUP_TYPE_EMBEDDED_VIDEO)){
            addGroupEmbedded(arrBooksForGroup,groupData.getGroupName(),holder);
        }else if(groupType.equalsIgnoreCase(GROUP_TYPE_EMBEDDED_BANNER)){
            addGroupEmbedded(arrBooksForGroup,groupData.getGroupName(),holder);
        }else if(groupType.equalsIgnoreCase(GROUP_TYPE_SMALL_BANNER)){
            // A divider is drawn only directly after a banner or a list group.
            if(!prevItem.equals("")&&(prevItem.equalsIgnoreCase(GROUP_TYPE_BANNER) || prevItem.equalsIgnoreCase(GROUP_TYPE_LIST))){
                addGroupBanner(arrBooksForGroup, groupData.getGroupName(), GROUP_TYPE_SMALL_BANNER,holder);
            }
        }else if(groupType.equalsIgnoreCase(GROUP_TYPE_FULL_LENGTH_CONTENT)){
            addGroupWebContent(arrBooksForGroup,groupData.getGroupName(),GROUP_TYPE_FULL_LENGTH_CONTENT,holder);
        }else if(groupType.equalsIgnoreCase(GROUP_TYPE_FULL_LENGTH_BANNER)){
            addGroupBanner(arrBooksForGroup,groupData.getGroupName(),GROUP_TYPE_FULL_LENGTH_BANNER,holder);
        }
        // Updated even when nothing was drawn, so a skipped divider still counts as the previous
        // item.
        prevItem = groupType;
    }
    /**
     * The banner layout goes into the external full-length sheet rather than into the row, and
     * both sheet views are made visible with swipe refresh disabled. Any exception is swallowed
     * silently.
     */
    private void addGroupWebContent(ArrayList<HashMap<String, String>> arrBooksForGroup, String groupName, String groupType,BookShelfViewHolder holder) {
        try {
            svBookScrollerFullLength.setVisibility(View.VISIBLE);
            llTriggerScroll.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(false);

            View parentLayout = inflator.inflate(R.layout.custom_bookshelf_type_banner, null, false);
            parentLayout.setTag(groupName);
            svBookScrollerFullLength.addView(parentLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            if(arrBooksForGroup.size()>1){
                shouldBannerScoll = true;
            }
            final ViewPager viewPager = (ViewPager) parentLayout.findViewById(R.id.viewPager);
            // This ratio height is the default; the full-length branch below replaces the layout
            // params with the full display height.
            viewPager.getLayoutParams().height = MathUtils.getRatioOf(PapyrusConst.SCREEN_HEIGHT, 300, 900);
            CirclePageIndicator indicator = (CirclePageIndicator) parentLayout.findViewById(R.id.indicator);
            indicator.showIndexNo(false);
            // A freshly inflated pager has no adapter, so the first branch builds one. The else
            // branch casts an existing adapter to BannerWebPagerAdapter and passes it the new
            // items.
            BannerWebPagerAdapter pagerAdapter = (BannerWebPagerAdapter) viewPager.getAdapter();

            if (pagerAdapter == null) {
                pagerAdapter = new BannerWebPagerAdapter(mContext,arrBooksForGroup);
                if (groupType.equalsIgnoreCase(GROUP_TYPE_SMALL_BANNER)) {
                    pagerAdapter.setBannerType(groupType);
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(DisplayUtils.CURRENT_DISPLAY_WIDTH, DisplayUtils.CURRENT_DISPLAY_HEIGHT);
                    param.height = DisplayUtils.dpToPx(mContext,30);
                    viewPager.setLayoutParams(param);
                }else if (groupType.equalsIgnoreCase(GROUP_TYPE_FULL_LENGTH_CONTENT)) {
                    pagerAdapter.setBannerType(groupType);
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(DisplayUtils.CURRENT_DISPLAY_WIDTH, DisplayUtils.CURRENT_DISPLAY_HEIGHT);
                    param.height = DisplayUtils.CURRENT_DISPLAY_HEIGHT;
                    viewPager.setLayoutParams(param);
                }
                // Adding the pager to arrviewpager enrols it in the auto-advance tick, and the
                // shared touch listener pauses the tick while the user drags it.
                arrviewpager.add(viewPager);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOnTouchListener(pagerTouchListener);
            }else{
                pagerAdapter.notifyDataSetChanged(arrBooksForGroup);
            }
            // The dot indicator appears only for two or more pages; with one page it is GONE and
            // the tick also skips this pager.
            if(pagerAdapter.getCount()>1){
                indicator.setVisibility(View.VISIBLE);
                indicator.setViewPager(viewPager);
            }else{
                indicator.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Both embedded group types share this builder. It adds the banner layout to the row without
     * an adapter or registration, so the auto-advance tick never sees this pager.
     */
    private void addGroupEmbedded(ArrayList<HashMap<String, String>> arrBooksForGroup,String groupName,BookShelfViewHolder holder) {
        try {
            View parentLayout = inflator.inflate(R.layout.custom_bookshelf_type_banner, null);
            parentLayout.setTag(groupName);
            holder.llMain.addView(parentLayout);
            if(arrBooksForGroup.size()>1){
                shouldBannerScoll = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as addGroupWebContent, but the layout goes into the row and the adapter also gets
     * mapTitles. A divider is sized to the top bar height, a full-length banner to the display
     * height, and a plain banner keeps the ratio height.
     */
    private void addGroupBanner(ArrayList<HashMap<String, String>> arrBooksForGroup, String groupName, String groupType, BookShelfViewHolder holder) {
        try {
            View parentLayout = inflator.inflate(R.layout.custom_bookshelf_type_banner, null, false);
            parentLayout.setTag(groupName);
            holder.llMain.addView(parentLayout);
            if(arrBooksForGroup.size()>1){
                shouldBannerScoll = true;
            }
            final ViewPager viewPager = (ViewPager) parentLayout.findViewById(R.id.viewPager);
            viewPager.getLayoutParams().height = MathUtils.getRatioOf(PapyrusConst.SCREEN_HEIGHT, 300, 900);
            CirclePageIndicator indicator = (CirclePageIndicator) parentLayout.findViewById(R.id.indicator);
            indicator.showIndexNo(false);
            BannerPagerAdapter pagerAdapter = (BannerPagerAdapter) viewPager.getAdapter();

            if (pagerAdapter == null) {
                pagerAdapter = new BannerPagerAdapter(mContext,arrBooksForGroup,mapTitles);
                if (groupType.equalsIgnoreCase(GROUP_TYPE_SMALL_BANNER)) {
                    pagerAdapter.setBannerType(groupType);
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(DisplayUtils.CURRENT_DISPLAY_WIDTH, DisplayUtils.CURRENT_DISPLAY_HEIGHT);
                    param.height = PapyrusConst.layoutHeights.getTopBarHeight();
                    viewPager.setLayoutParams(param);
                }else if (groupType.equalsIgnoreCase(GROUP_TYPE_FULL_LENGTH_BANNER)) {
                    pagerAdapter.setBannerType(groupType);
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(DisplayUtils.CURRENT_DISPLAY_WIDTH, DisplayUtils.CURRENT_DISPLAY_HEIGHT);
                    param.height = DisplayUtils.CURRENT_DISPLAY_HEIGHT;
                    viewPager.setLayoutParams(param);
                }
                arrviewpager.add(viewPager);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOnTouchListener(pagerTouchListener);
            }else{
                pagerAdapter.notifyDataSetChanged(arrBooksForGroup);
            }
            if(pagerAdapter.getCount()>1){
                indicator.setVisibility(View.VISIBLE);
                indicator.setViewPager(viewPager);
            }else{
                indicator.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a titled horizontal book strip. StartSnapHelper snaps items while scrolling. A
     * StoreListView adapter is created per group, and the strip fades in over 800 ms. The see-all
     * button is hidden but still wired to open LibraryActivity.
     */
    private void addGroupList(ArrayList<HashMap<String, String>> arrBooksForGroup, String groupTitle, int index,String groupName,BookShelfViewHolder holder) {
        View parentLayout = inflator.inflate(R.layout.custom_bookshelf_type_list, null, false);
        // List containers are tagged with a "parent_" prefix, while banner containers carry the
        // bare group name.
        parentLayout.setTag("parent_"+groupName);
        PTextView tvTitle = (PTextView) parentLayout.findViewById(R.id.tvTitle);
        Button btnSeeAll = (Button) parentLayout.findViewById(R.id.btnseeall);
        final RecyclerView booksScroller = (RecyclerView) parentLayout.findViewById(R.id.booksScroller);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        booksScroller.setLayoutManager(layoutManager);
        booksScroller.setNestedScrollingEnabled(true);
        booksScroller.setHasFixedSize(true);
        SnapHelper startSnapHelper = new StartSnapHelper();
        startSnapHelper.attachToRecyclerView(booksScroller);
        holder.llMain.addView(parentLayout);

        // Returns false, so the strip's own scrolling still receives every event; the listener
        // only logs the scroll offset.
        booksScroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int xPosition = booksScroller.getScrollX();
                Utils.Logv("xposition",xPosition+"");
                layoutManager.findFirstVisibleItemPosition();
                return false;
            }
        });

        tvTitle.setTypeFace(6);
        tvTitle.setText(groupTitle);
        // The row index is stored as the tag so that the click handler can read it back with
        // parseInt.
        btnSeeAll.setTag(index);
        btnSeeAll.setOnTouchListener(new OnTouchScaleAnimator());
        btnSeeAll.setVisibility(View.GONE);

        booksScroller.setVisibility(View.INVISIBLE);
        // Each new list group overwrites this field, so onDestroy only reaches the most recent
        // StoreListView; every one is also kept in arrStoreListViews.
        storeListView = (StoreListView) booksScroller.getAdapter();
        if (storeListView == null) {
            storeListView = new StoreListView(mContext,arrBooksForGroup,groupName);
            arrStoreListViews.add(storeListView);
            booksScroller.setAdapter(storeListView);
        } else {
           storeListView.notifyItemInserted(arrBooksForGroup.size());
        }

        booksScroller.setVisibility(View.VISIBLE);

        // The field is shared and replaced by each list group; only its local use on this strip
        // matters.
        fadeIn = GetAnimation.getAlphaAnimation(0f, 1f, 800);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        booksScroller.startAnimation(fadeIn);
        btnSeeAll.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Raleway-Medium.otf"));
        btnSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt(v.getTag().toString());
                Intent intentExplorer = new Intent(mContext, LibraryActivity.class);
                intentExplorer.putExtra("groupIndexKey", index);
                intentExplorer.putExtra("activityType", 16711680);
                mContext.startActivity(intentExplorer);
            }
        });
    }

    public void onConfigurationChanged() {}

    /**
     * Any tick already posted still fires once, sees isViewActive false, and then does not
     * reschedule.
     */
    public void onPause() {
        StoreListView.onPause();
        isViewActive = false;
    }

    /**
     * The pending tick is removed before posting, so repeated resumes leave a single loop that
     * first fires after one full interval.
     */
    public void onResume() {
        StoreListView.onResume();
        if(mHandler!=null && mStatusChecker!=null) {
            mHandler.removeCallbacks(mStatusChecker);
            isViewActive = true;
            mHandler.postDelayed(mStatusChecker, mInterval);
        }
    }

    /**
     * Stops the tick and empties both registries, so a tick still in flight iterates over no
     * pagers.
     */
    public void onDestroy() {
        if(storeListView != null){
            storeListView.onDestroy();
        }
        if(mHandler != null && mStatusChecker != null){
            mHandler.removeCallbacks(mStatusChecker);
        }
        if(arrviewpager!=null){ arrviewpager.clear();}
        if(arrStoreListViews!=null){arrStoreListViews.clear();}
    }

    /**
     * Each tick moves every multi-page pager forward by one page, wrapping from the last page to
     * the first. Example: with 3 pages, a pager on page 2 goes to 0 and one on page 0 goes to 1.
     * The tag is set to 1 and read back as the step. The tick reschedules itself only while both
     * flags hold; otherwise the loop stays stopped until onResume, a touch-up or the next bind
     * restarts it.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            if(shouldBannerScoll && isViewActive){
                for(int count=0;count<arrviewpager.size();count++){
                    ViewPager vpPager = arrviewpager.get(count);
                    if(vpPager.getAdapter().getCount()>1){
                        if(vpPager.getCurrentItem()==(vpPager.getAdapter().getCount()-1)){
                            vpPager.setCurrentItem(0, true);
                        }else{
                            vpPager.setTag(1);
                            int pagerPosition = vpPager.getCurrentItem();
                            vpPager.setCurrentItem(pagerPosition +(Integer) vpPager.getTag(),true);
                        }
                    }
                }
                mHandler.postDelayed(mStatusChecker,mInterval);
            }
        }
    };

    private AlphaAnimation fadeIn = null;
    /**
     * Shared by all registered banner pagers. It asks the parents not to intercept the gesture so
     * that horizontal drags reach the pager, and it returns false so the pager still pages itself.
     */
    private View.OnTouchListener pagerTouchListener = new View.OnTouchListener() {
        private int dragthreshold = 30;
        private int downX, downY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Pausing only clears the flag, so the next pending tick does nothing and lets
                    // the loop die.
                    isViewActive = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Releasing the finger restarts a single loop whose next page turn comes a
                    // full interval later.
                    mHandler.removeCallbacks(mStatusChecker);
                    isViewActive = true;
                    mHandler.postDelayed(mStatusChecker,mInterval);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    isViewActive = false;
                    break;
                }
            }
            return false;
        }
    };

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        onDestroy();
    }

    @Override
    public BookShelfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.book_shelf, parent, false);
        BookShelfViewHolder viewHolder = new BookShelfViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final BookShelfViewHolder holder, int position) {
        // Compares references: if the holder's tag already holds this exact GroupData, nothing is
        // added again. addRow appends to llMain without clearing it.
        if (arrGroups != null && holder.itemView.getTag() != arrGroups.get(position)) {
            addRow(holder, position);
            holder.itemView.setTag(arrGroups.get(position));
            StoreListView.onResume();
            // Runs one tick at once on the UI thread and, if the conditions hold, schedules the
            // next. Any pending callback is removed first, so only one loop runs at a time.
            mHandler.removeCallbacks(mStatusChecker);
            // Runs one tick immediately on the UI thread; if the flags hold, that tick also
            // schedules the next one.
            mStatusChecker.run();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Gives every position its own view type, and so its own holder pool, which keeps a
        // holder's accumulated group views tied to one row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null group list counts as an empty shelf.
        return arrGroups != null ? arrGroups.size() : 0;
    }

    /**
     * Holds the llMain container that the addRow builders append each group's views into.
     */
    public class BookShelfViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llMain;
        public BookShelfViewHolder(View itemView) {
            super(itemView);
            llMain = (LinearLayout) itemView.findViewById(R.id.llMain);
        }
    }
}
