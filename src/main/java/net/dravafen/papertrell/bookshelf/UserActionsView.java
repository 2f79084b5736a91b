/*
 * A vertical LinearLayout that builds up to two horizontal book rows from two title maps and adds
 * a footer. A "Recently bought" section is added when the user-title map has entries, and a
 * "LastRead" section when the last-read map has entries. The footer is added when either map is
 * non-empty. Each section inflates the same layout, puts a HorizontalBookSlideView in its scroller
 * and fades the scroller in. The footer's skip text reports to the event listener, which decides
 * what happens next. The constructor has to run init before configUI, because every section
 * inflates through the inflater that init obtains.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.LinkedHashMap;

import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.interfaces.SetWidthListener;
import net.dravafen.papertrell.interfaces.UserActivityEventListener;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;

public class UserActionsView extends LinearLayout {

    private LayoutInflater inflator;
    /**
     * Replaced by the constructor argument, which may be null; configUI checks for null before
     * use.
     */
    LinkedHashMap<String,TitleObject>  mapUserTitles = new LinkedHashMap<String,TitleObject>();
    LinkedHashMap<String,TitleObject>  mapLastReadTitles = new LinkedHashMap<String,TitleObject>();
    Context mContext;
    private AlphaAnimation fadeIn=null;
    /**
     * Created by addRecentPurchase and handed to that section's slide view, which reports its
     * dimensions through it.
     */
    SetWidthListener setWidthListener = null;
    UserActivityEventListener eventListener;

    public UserActionsView(Context mContext,
                           LinkedHashMap<String, TitleObject> mapUserTitles,
                           LinkedHashMap<String, TitleObject> mapLastReadTitles,
                           UserActivityEventListener eventListener) {
        super(mContext);
        this.mContext = mContext;
        this.mapLastReadTitles = mapLastReadTitles;
        this.mapUserTitles = mapUserTitles;
        this.eventListener = eventListener;
        // Order matters: init sets the orientation and the inflater, and configUI depends on both.
        init();
        initListener();
        configUI();
    }

    public void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void initListener(){

    }

    private void configUI(){
        if(mapUserTitles != null && mapUserTitles.size()>0){
            addRecentPurchase();
        }

        if(mapLastReadTitles != null && mapLastReadTitles.size()>0){
            addLastReadView();
        }

        // The footer appears only when at least one section was added above it.
        if((mapUserTitles != null && mapUserTitles.size()>0) ||
                (mapLastReadTitles != null && mapLastReadTitles.size()>0))
        addFooter();
    }

    private void addRecentPurchase(){
        // Inflated with no parent, so the layout params come from addView's defaults rather than
        // the root of the XML.
        final LinearLayout parentLayout = (LinearLayout) inflator.inflate(R.layout.custom_recent_type_list , null);
        PTextView tvTitle = (PTextView) parentLayout.findViewById(R.id.tvTitle);
        final HorizontalScrollView booksScroller = (HorizontalScrollView) parentLayout.findViewById(R.id.booksScroller);
        addView(parentLayout);
        tvTitle.setText("Recently bought");
        setWidthListener = new SetWidthListener() {

            @Override
            public void setDimensions(int newWidth, int newHeight) {
                // Narrows the scroller only when the content is narrower than the display. With a
                // display 1080 wide and content 600 wide, the scroller becomes 600 wide and
                // centred. Content 1200 wide leaves it unchanged and scrollable.
                if(DisplayUtils.CURRENT_DISPLAY_WIDTH > newWidth){
                    LayoutParams params = new LayoutParams(newWidth, newHeight);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    booksScroller.setLayoutParams(params);

                }
            }
        };
        HorizontalBookSlideView recentListView = new HorizontalBookSlideView(mContext, mapUserTitles,setWidthListener);
        booksScroller.addView(recentListView);
        booksScroller.setVisibility(View.VISIBLE);
        // A decelerating fade from alpha 0 to 1, with 800 as the duration argument.
        fadeIn = GetAnimation.getAlphaAnimation(0,1,800);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        booksScroller.setAnimation(fadeIn);
        booksScroller.startAnimation(fadeIn);

    }

    private void addLastReadView(){
        final LinearLayout parentLayout = (LinearLayout) inflator.inflate(R.layout.custom_recent_type_list , null);
        PTextView tvTitle = (PTextView) parentLayout.findViewById(R.id.tvTitle);
        final HorizontalScrollView booksScroller = (HorizontalScrollView) parentLayout.findViewById(R.id.booksScroller);
        addView(parentLayout);
        tvTitle.setText("LastRead");

        // Passing a null width listener means this row never resizes its scroller.
        HorizontalBookSlideView recentListView = new HorizontalBookSlideView(mContext, mapUserTitles,null);
        booksScroller.addView(recentListView);
        booksScroller.setVisibility(View.VISIBLE);
        fadeIn = GetAnimation.getAlphaAnimation(0,1,800);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        booksScroller.setAnimation(fadeIn);
        booksScroller.startAnimation(fadeIn);
    }
    
    /**
     * A single listener shared by the footer. Nothing happens on a click if no event listener was
     * given.
     */
    private OnClickListener onClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(eventListener != null){
				eventListener.finishActivity();
			}
		}
	};

    private void addFooter(){
        final RelativeLayout parentLayout = (RelativeLayout) inflator.inflate(R.layout.recent_activity_footer , null);
        PTextView ptSkip = (PTextView) parentLayout.findViewById(R.id.ptSkip);
        ptSkip.setOnClickListener(onClick);
        addView(parentLayout);
    }

}
