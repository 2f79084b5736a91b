/*
 * A RecyclerView adapter that shows ContentData rows either as group headers with a shorter height
 * or as media items with thumbnail, caption and a background that is a hex color or an image file.
 * Each bind reads the item's download status from a per-file SharedPreferences store, falling back
 * to 4 when the file is absent, and unlocks swipe-to-reveal only when swiping is enabled and the
 * status is 2. Row clicks go to the MGInterface callback when one was given, thumbnails load
 * through GlideLib into a position-indexed bitmap list, and ViewBinderHelper keeps swipe state
 * keyed by item UID.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.swipeLayoutView.SwipeRevealLayout;
import net.dravafen.papertrell.customviews.swipeLayoutView.ViewBinderHelper;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.FileUtils;

public class AudioVideoListAdapter extends RecyclerView.Adapter<AudioVideoListAdapter.HolderView> {
    private int resourceid ;
    private List<ContentData> folderList;
    private ArrayList<Bitmap> cachThumbList = new ArrayList<Bitmap>();
    private LayoutInflater inflater;
    private Context mContext;
    private int menuHeight,groupViewHeight;
    private MGBaseActivity.MGInterface mgInterface;
    private Bundle imgExtra = null;
    private int captionForeColor;
    private int fontSize;
    private LinearLayout.LayoutParams iconParams;
    private GlideLib glideLib;
    boolean enableSwipe;
    private boolean sampling;
    private Drawable menuitemDrawable;
    private String menuItemBg;
    private ViewBinderHelper viewBinderHelper;

    public AudioVideoListAdapter(Context context, int resourceID, List<ContentData> folder, int captionForeColor,
                                 String menuItemBackground){
        this.resourceid=resourceID;
        this.folderList=folder;
        this.mContext = context;
        this.captionForeColor=captionForeColor;
        this.menuHeight = PapyrusConst.layoutHeights.getMenuComponenentItemHeight();
        // Group header rows are two thirds of a menu item's height; for example, a menu height of
        // 90 gives 60.
        this.groupViewHeight=(int) (menuHeight/1.5);
        this.menuItemBg=menuItemBackground;
        // Thumbnails are square, with each side equal to the menu item height.
        int iconDimention = (int) ((menuHeight) * 1.0f);
        iconParams = new LinearLayout.LayoutParams(iconDimention ,iconDimention);
        imgExtra = new Bundle();
        // Every GlideLib request from this adapter receives this bundle with a maxWidth of 300.
        imgExtra.putInt("maxWidth", 300);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Tablets get 18 on extra-high-resolution screens and 25 otherwise, and phones get 15.
        if(PapyrusConst.IS_TABLET){
            fontSize=(PapyrusConst.IS_EXTRA_HIGH_RESOLUTION) ? 18:25;
        }else{
            fontSize=15;
        }
        if (!menuItemBackground.startsWith("#")){
        	
        }
        viewBinderHelper = new ViewBinderHelper();
        
    	
    }
    
    /**
     * Builds a SharedPreferences name from the path with slashes turned into underscores; for
     * example, "media/a.mp3" reads the store named with suffix "media_a.mp3". The stored
     * "downloadStatus" is used only when the file exists under the SD card path, and 4 is returned
     * when the file is missing or the key is unset.
     */
    private int getDownloadStatus(String filePath){
    	String fullFilePath = "";
    	String filePathKey = "";
    	if(filePath != null) {
    		fullFilePath = FileUtils.getSDCardPathOf(filePath);
    		filePathKey = filePath.replace("/", "_");
    	}
    		SharedPreferences sharedPref = mContext.getSharedPreferences(
    			    "net.dravafen.papertrell.videoplayer_status_" + filePathKey, Context.MODE_PRIVATE);
    			int downloadStatus;
    			File file2 = new File(fullFilePath);
    			if(file2.exists()) {
          		 downloadStatus = sharedPref.getInt("downloadStatus", 4);
    			} else {
    				 downloadStatus = 4;
    			}
          	return downloadStatus;
    }
    
    
    /**
     * Does the same setup as the first constructor and also stores the swipe flag and click
     * callback; the first constructor leaves these at false and null, so its rows never unlock
     * swipe and clicks do nothing.
     */
    public AudioVideoListAdapter(Context context, int resourceID, List<ContentData> folder, int captionForeColor,
                                 String menuItemBackground, boolean enableSwipe, MGBaseActivity.MGInterface mgInterface){
        this.resourceid=resourceID;
        this.folderList=folder;
        this.mContext = context;
        this.captionForeColor=captionForeColor;
        this.menuHeight = PapyrusConst.layoutHeights.getMenuComponenentItemHeight();
        this.groupViewHeight=(int) (menuHeight/1.5);
        this.menuItemBg=menuItemBackground;
        int iconDimention = (int) ((menuHeight) * 1.0f);
        iconParams = new LinearLayout.LayoutParams(iconDimention ,iconDimention);
        imgExtra = new Bundle();
        imgExtra.putInt("maxWidth", 300);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(PapyrusConst.IS_TABLET){
            fontSize=(PapyrusConst.IS_EXTRA_HIGH_RESOLUTION) ? 18:25;
        }else{
            fontSize=15;
        }
        if (!menuItemBackground.startsWith("#")){
        	
        }
        this.enableSwipe = enableSwipe;
        this.mgInterface = mgInterface;
        viewBinderHelper = new ViewBinderHelper();
    }
	
	@Override
	public HolderView onCreateViewHolder(ViewGroup parent, int arg1) {
		// The view is not attached here, because RecyclerView adds it to the parent itself.
		View view = LayoutInflater.from(mContext).inflate(resourceid, parent, false);
		HolderView holderView = new HolderView(view);
        return holderView;
        
	}
	
	@Override
	public void onBindViewHolder(final HolderView holderView, int position) {
		final ContentData currContent= folderList.get(position);
        holderView.itemView.setTag(holderView);
        // isGroup is a Boolean that is unboxed later in the if (currContent.isGroup) test, so a
        // null value would throw there; it is defaulted to false first.
        if (currContent.isGroup==null)
        	currContent.isGroup=false;
        holderView.llContentView.setOnClickListener(new View.OnClickListener() {
			
			  // The listener holds the item bound at this moment, so a click reports the row's
			  // content as of its last bind.
			  public final ContentData contentData = currContent;  
			  @Override
			  public void onClick(View v) {
			    	if(mgInterface!=null) {
			    		mgInterface.onItemClicked(v, contentData, false);
			    	}
			    }
			});
	        			        
		   if (currContent.isGroup==null)
		        	currContent.isGroup=false;
		   
		  // Every branch below casts itemView to SwipeRevealLayout, so the row layout's root must
		  // be one, or binding throws ClassCastException.
		  int downloadStatus=getDownloadStatus(currContent.url);
		   	
		   	// Swiping is only unlocked for downloaded items
		   	if(enableSwipe) {
		   		if(downloadStatus==2) {
		   			((SwipeRevealLayout) holderView.itemView).setLockDrag(false);
		   		
		   		} else {
		   			((SwipeRevealLayout) holderView.itemView).setLockDrag(true);
		   			
		   		}
		   	} else {
		   		((SwipeRevealLayout) holderView.itemView).setLockDrag(true);
		   	}
		   	
        final PTextView tvCaption=holderView.tvCaption;
        final ImageView ivThumb = holderView.ivThumb;
        // Group rows hide the thumbnail and show groupName; item rows show caption beside an icon
        // sized by iconParams.
        if(currContent.isGroup) {
            holderView.backGround.getLayoutParams().height = groupViewHeight;
            
            tvCaption.setText(currContent.groupName);
            tvCaption.setTextSize(fontSize);
            tvCaption.setPadding(10,10,10,10);
            ivThumb.setVisibility(View.GONE);
            // A group row has no thumbnail, so it appends one null when its position is not yet
            // covered by the list.
            if (position>=cachThumbList.size()) {
            	cachThumbList.add(null);
            }
        }else {
            holderView.backGround.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            tvCaption.setText(currContent.caption);
            tvCaption.setPadding(30,10,10,10);
            tvCaption.setTextColor(Color.WHITE);
            tvCaption.setTextSize(fontSize);
            
			ivThumb.setVisibility(View.VISIBLE);
            ivThumb.setLayoutParams(iconParams);
			File file = new File(FileUtils.getSDCardPathOf(currContent.thumbnail));
			GlideLib glideLib = new GlideLib(mContext, file, 0, imgExtra);
			// The load finishes asynchronously, so the row's position is captured for the callback
			// to store the bitmap under.
			final int thumbPos = position;
			glideLib.loadImageInto(ivThumb, new GlideListener() {
                @Override
                public void onLoadingStarted() {
                }

                @Override
                public void onLoadingFailed(GlideException exception, Object model, Target target, boolean isFirstResource, ImageView imageView) {

                }

                @Override
                public void onLoadingComplete(Bitmap resource, int originalWidth, int originalHeight ) {
                    // Bitmaps are stored by position, so a rebind replaces the earlier entry.
                    while (cachThumbList.size() <= thumbPos) {
                        cachThumbList.add(null);
                    }
                    // The padding loop makes index thumbPos valid; for example, with size 2 and
                    // thumbPos 4 it adds three nulls to reach size 5, and then slot 4 is set.
                    cachThumbList.set(thumbPos, resource);
                }
            });
        }
        // The overlay shows only on odd rows, so row 0 hides it and row 1 shows it.
        holderView.falternateColor.setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);

        holderView.ivBg.getLayoutParams().height = menuHeight;
        holderView.ivBg.getLayoutParams().height=menuHeight;
        // The shared default color is applied first; a value starting with "#" is parsed as a
        // color and overrides it, and Color.parseColor throws on a malformed value. Any other
        // value is treated as an image path and loaded into the background.
        holderView.ivBg.setBackgroundColor(MGBaseActivity.menuItembgColor);
        if (menuItemBg.startsWith("#")){
        	holderView.ivBg.setBackgroundColor(Color.parseColor(menuItemBg));
        }
        else{
        	File file = new File(FileUtils.getSDCardPathOf(menuItemBg));
			GlideLib glideLib = new GlideLib(mContext, file, 0, imgExtra);
			
			 glideLib.loadImageInto(holderView.ivBg, new GlideListener() {
	                @Override
	                public void onLoadingStarted() {
	                }

	                @Override
	                public void onLoadingFailed(GlideException exception, Object model, Target target, boolean isFirstResource, ImageView imageView) {
	                    
	                }

	                @Override
	                public void onLoadingComplete(Bitmap resource, int originalWidth, int originalHeight) {
	                	
	                }
	            });
        }
        // This runs after both branches, so the configured caption color replaces the white set
        // for item rows.
        tvCaption.setTextColor(captionForeColor);
        
        // Binding by UID lets the helper restore each row's open or closed swipe state when
        // holders are recycled; rows without a UID are not bound.
        if (currContent!=null && currContent.UID!=null)
			viewBinderHelper.bind(holderView.swipeLayout, currContent.UID);
        holderView.itemView.invalidate();
	}

	@Override
	public int getItemCount() {
		// The list is kept by reference, so the count follows whatever list the caller passed in.
		return folderList.size();
	}
	
	
	  /**
	   * Looks up every child view once per created row, so binds reuse these references instead of
	   * searching the tree again.
	   */
	  public class HolderView extends RecyclerView.ViewHolder {
	        public ImageView ivBg, ivThumb;
	        public PTextView tvCaption;
	        public FrameLayout backGround;
	        public FrameLayout falternateColor;
	        public LinearLayout llContentView;
	        public SwipeRevealLayout swipeLayout;
	        public FrameLayout deleteView;

	        public HolderView(View v) {
	            super(v);
	            ivBg=(ImageView) v.findViewById(R.id.ivBackground);
	            ivThumb=(ImageView)v.findViewById(R.id.ivThumb);
	            tvCaption=(PTextView) v.findViewById(R.id.tvCaption);
	            backGround=(FrameLayout) v.findViewById(R.id.flItemContainer);
	            falternateColor=(FrameLayout) v.findViewById(R.id.falternateColors);
	            llContentView = (LinearLayout) v.findViewById(R.id.llContentView);
	            swipeLayout=(SwipeRevealLayout) v.findViewById(R.id.swipe_layout);
	            deleteView=(FrameLayout) v.findViewById(R.id.delete_layout);
	            
	        }

	    }


	
	
	
	
}
