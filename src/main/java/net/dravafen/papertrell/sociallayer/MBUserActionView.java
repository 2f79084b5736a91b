/*
 * Shows the users who liked or loved an item, with a round toggle that lets the current user like,
 * unlike, love or unlove it. showLikeScreen and showLoveScreen record the screen in currentScreen,
 * set the toggle from MBConst flags, show a placeholder for an empty list and attach one of four
 * cached adapters. A toggle click shows a dialog and runs a background task that checks whether
 * the action is allowed, then creates or deletes through a shared SocialLayer and reports to the
 * listener. onRefreshLike and onRefreshLove clear cached adapters so new data can be shown.
 */
package net.dravafen.papertrell.sociallayer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.Utils;

public class MBUserActionView extends LinearLayout{


    /**
     * Static, so every instance shares it. It starts at 60 dp, and each init overwrites it with 50
     * dp before sizing the toggle button and its overlay.
     */
    public static int toggleBtnDim = (int) (60 * PapyrusConst.DISPLAY_DENSITY);
    private Context mContext;
    /**
     * The effective everyone mode, recomputed by each show method through getIsEveryOne. It is
     * false whenever isAllComments is false.
     */
    private  boolean isEveryOne;

    private ImageView ivActionEmptyView;
    private TextView tvEmptyView;
    private PTextView switcher;

    /**
     * Four adapters, cached by like or love and by everyone or you. Each is built once and reused
     * by later show calls until the matching onRefresh method clears it.
     */
    private MBUserActionAdapter loveAdapterYou;
    private MBUserActionAdapter loveAdapterEveryOne;
    private MBUserActionAdapter likeadapterYou;
    private MBUserActionAdapter likeadapterEveryOne;

    /**
     * 0 for the like screen, 1 for love, and -1 until a show method runs. The toggle click and
     * changeIconUI branch on it.
     */
    private int currentScreen;
    private PullToRefreshListView lvItems;

    private Drawable drawableLoveOff;
    private Drawable drawableLoveOn;
    private Drawable drawableLikeOff;
    private Drawable drawableLikeOn;
    
    private Drawable likeEmptyDrawable;
    private Drawable loveEmptyDrawable;

    private ImageView ivToggle;
    private ProgressDialog pdDialog ;

    /**
     * Static, so all instances share one SocialLayer, which the background tasks use.
     */
    private static net.dravafen.papertrell.sociallayer.SocialLayer socialLayer = new SocialLayer();
    private String instanceID = "";

    private RelativeLayout rlActionEmptyView;
    @SuppressLint("NewApi")
	private MBActionViewListener listener = null;

    private int desTextSize;

    private boolean isAllComments = false;
    private String contextName = "";

    public MBUserActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        currentScreen = -1;
        isAllComments = false;
        init();
    }

	@SuppressLint("NewApi")
	private void init() {

		// The dialog cannot be cancelled and does not dim the screen behind it. Each toggle click
		// shows it, and the task's onPostExecute or the default branch dismisses it.
		pdDialog = new ProgressDialog(mContext);
		pdDialog.setCancelable(false);
		pdDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		Resources mResources = getResources();

		likeEmptyDrawable = mResources.getDrawable(R.drawable.like_bethefirst);
		loveEmptyDrawable = mResources.getDrawable(R.drawable.love_bethefirst);

		drawableLikeOn = mResources.getDrawable(R.drawable.iconsocial_med_like_normal);
		drawableLikeOff = mResources.getDrawable(R.drawable.iconsocial_med_like_on);

		drawableLoveOff = mResources.getDrawable(R.drawable.iconsocial_med_love_on);
		drawableLoveOn = mResources.getDrawable(R.drawable.iconsocial_med_love_normal);

		LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.mb_user_action_view, this);

		lvItems = (PullToRefreshListView) findViewById(R.id.lvUserList);
		ivToggle = (ImageView) findViewById(R.id.ivtoggle);

		toggleBtnDim = (int) (50 * PapyrusConst.DISPLAY_DENSITY);
		RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) (findViewById(R.id.rel).getLayoutParams());
		mParams.width = toggleBtnDim;
		mParams.height = toggleBtnDim;

		findViewById(R.id.rel).setLayoutParams(mParams);

		FrameLayout.LayoutParams nParams = (FrameLayout.LayoutParams) (findViewById(R.id.overlay).getLayoutParams());
		nParams.width = toggleBtnDim;
		nParams.height = toggleBtnDim;

		findViewById(R.id.overlay).setLayoutParams(nParams);

		// Toggle colour comes from the bookshelf theme colour when a header foreground image is
		// set, otherwise from the parsed caption background string, otherwise black. parseColor
		// throws on a string it cannot parse. setIconsUI later repaints the toggle with the theme
		// colour on every show.
		if (BookShelfTheme.CURRENT_HEADER_FOREGROUND_IMAGE != null) {
			createToggleBG(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		} else if (HomeComponentProperties.getInstance().getMainSectionCaptionbackground() != null
				&& !HomeComponentProperties.getInstance().getMainSectionCaptionbackground().equals("")) {
			createToggleBG(Color.parseColor(HomeComponentProperties.getInstance().getMainSectionCaptionbackground()));
		} else {
			createToggleBG(Color.BLACK);
		}

		ivActionEmptyView = (ImageView) findViewById(R.id.ivEmptyView);
		rlActionEmptyView = (RelativeLayout) findViewById(R.id.rlEmptyView);
		tvEmptyView = (TextView) findViewById(R.id.tvEmptyView);
		ivActionEmptyView.setVisibility(View.INVISIBLE);
		tvEmptyView.setVisibility(View.INVISIBLE);
		switcher = (PTextView) findViewById(R.id.tvSwitcher);
		switcher.setTypeFace(6);


		desTextSize = (PapyrusConst.IS_EXTRA_HIGH_RESOLUTION ? 20 : 28);


		Animation in = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
		switcher.setAnimation(in);
		switcher.startAnimation(in);

		ivToggle.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The toast does not stop the click; the dialog and the task below still run.
				if (!Utils.checkNetworkStatus(mContext)) {
					Utils.showToast(mContext,mContext.getResources().getString(R.string.str_no_network_msg));
				}

				showDialog("Loading..");
				// Before either show method has run, currentScreen is -1. The click then closes
				// the dialog again and runs no task.
				switch (currentScreen) {
					case 0:
						// From Honeycomb on, plain execute() runs tasks one at a time on a shared
						// serial executor. The thread pool lets this task start without waiting
						// behind others.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new LikeCommentAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new LikeCommentAsynch().execute();
						}
						break;
					case 1:
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							new LoveCommentAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new LoveCommentAsynch().execute();
						}
						break;
					default:
						hideDialog();
						break;
				}

			}
		});

		// Item clicks and pull-to-refresh call listener without a null check, so setListener must
		// be called before the list is usable.
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

				UserActionData useractionData = (UserActionData) listView.getAdapter().getItem(position);
				listener.onItemClicked(useractionData);

			}
		});
			lvItems.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					listener.refreshUserActionList();
				}
			});
	}

    /**
     * A zero-length animation with fillAfter holds its end alpha. That is 0.5 when selected and 1
     * otherwise, so an active like or love shows the toggle at half opacity.
     */
    private void setAlphaState(ImageView iv, boolean isSelected) {
        AlphaAnimation sbmAlphaAnimation = new AlphaAnimation(1, 1);
        if (isSelected) {
            sbmAlphaAnimation = new AlphaAnimation(1, 0.5f);
        } else {
            sbmAlphaAnimation = new AlphaAnimation(1, 1);
        }
        sbmAlphaAnimation.setDuration(0);
        sbmAlphaAnimation.setFillAfter(true);
        iv.startAnimation(sbmAlphaAnimation);
    }

  
	@SuppressLint("NewApi")
	private void createToggleBG(int colour) {
		ShapeDrawable btnbg = new ShapeDrawable(new OvalShape());
		ShapeDrawable shape = new ShapeDrawable(new OvalShape());

		btnbg.getPaint().setColor(colour);
		shape.getPaint().setColor(Color.parseColor("#66000000"));

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			findViewById(R.id.rel).setBackgroundDrawable(btnbg);
			findViewById(R.id.overlay).setBackgroundDrawable(shape);
		} else {
			findViewById(R.id.rel).setBackground(btnbg);
			findViewById(R.id.overlay).setBackground(shape);
		}
	}

    public void setListener(MBActionViewListener listener) {
        this.listener = listener;
    }
    
    /**
     * getIsEveryOne, getDescText, the tasks and new adapters all read this flag, so set it before
     * calling a show method.
     */
    public void setIsAllComments(boolean isAllComments) {
        this.isAllComments = isAllComments;
    }

    public void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

	public RelativeLayout getActionView() {
		RelativeLayout rlActionView = (RelativeLayout) this.findViewById(R.id.rlActionView);
		return rlActionView;
	}

    /**
     * A size of zero or less shows the like or love placeholder image. The prompt text appears
     * only in everyone mode and is cleared otherwise.
     */
    private void setEmptyViewImage(boolean isLove, int totSize) {

        if (totSize <= 0) {
            ivActionEmptyView.setVisibility(View.VISIBLE);
            ivActionEmptyView.setImageDrawable(isLove ? loveEmptyDrawable : likeEmptyDrawable);

            if(isEveryOne) {
                tvEmptyView.setVisibility(View.VISIBLE);
                
            if (!isLove)
                tvEmptyView.setText(mContext.getResources().getString(R.string.str_be_the_first) + mContext.getResources().getString(R.string.str_to_like_this));
            else
                tvEmptyView.setText( mContext.getResources().getString(R.string.str_be_the_first) + mContext.getResources().getString(R.string.str_to_love_this));
            
                }else{
                    tvEmptyView.setVisibility(View.INVISIBLE);
                    tvEmptyView.setText("");
                }

        } else {
            ivActionEmptyView.setVisibility(View.INVISIBLE);
            tvEmptyView.setVisibility(View.INVISIBLE);
        }
    }


	@SuppressLint("NewApi")
    private void setIconsUI(boolean isLove) {
        if (isLove) {
        	switcher.setText(MBConst.IS_LOVE_USER_ACTIVE ?  mContext.getResources().getString(R.string.str_unlove_this) :  mContext.getResources().getString(R.string.str_love_this));
        	createToggleBG(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
            setAlphaState(ivToggle, MBConst.IS_LOVE_USER_ACTIVE);
            ivToggle.setImageDrawable(drawableLoveOff);
        } else {
        	createToggleBG(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
            switcher.setText(MBConst.IS_LIKE_USER_ACTIVE ?  mContext.getResources().getString(R.string.str_unlike_this) :  mContext.getResources().getString(R.string.str_like_this));
        	setAlphaState(ivToggle, MBConst.IS_LIKE_USER_ACTIVE);
            ivToggle.setImageDrawable(drawableLikeOff);
        }
    }

    /**
     * With isAllComments false, the text depends only on isUserActive. With it true, everyone mode
     * gives the same texts and you mode gives an empty string. For example, isUserActive true with
     * "love" gives "You and others who love this".
     */
    private final String getDescText(boolean isUserActive , String likeOrLoveTxt) {

        String txtDesc = "";
        if(isAllComments) {
            if(isEveryOne) {
                if(isUserActive)
                    txtDesc = "You and others who " +likeOrLoveTxt+ " this";
                else
                    txtDesc = "Others who " +likeOrLoveTxt+ " this";
            }else{
                txtDesc = "";
            }
        }else{
        if(isUserActive)
            txtDesc = "You and others who " +likeOrLoveTxt+ " this";
        else
            txtDesc = "Others who " +likeOrLoveTxt+ " this";
        }
        return txtDesc;
    }

    public void showLoveScreen(ArrayList<UserActionData> arrLoveList, boolean isEveryOne, String serverGMT) {

    	// Returns early if the context or the switcher is missing, leaving currentScreen and the
    	// list unchanged.
    	if(mContext == null || switcher == null)
    		return;
        this.currentScreen = 1;
        this.isEveryOne = getIsEveryOne(isEveryOne);
        setIconsUI(true);

        // A null list is treated as empty, which shows the placeholder and gives an adapter with
        // no rows.
        if(arrLoveList == null)
            arrLoveList = new ArrayList<UserActionData>();

        setEmptyViewImage(true, arrLoveList.size());

        // The isEveryOne argument picks the cache slot, while the adapter gets the effective flag
        // from getIsEveryOne. If an adapter already exists, it is reused and the passed list goes
        // unused. A new list appears only after onRefreshLove has cleared that slot.
        if(isEveryOne) {
                if (loveAdapterEveryOne == null)
                    loveAdapterEveryOne = new MBUserActionAdapter(mContext, R.layout.mb_user_action_view, arrLoveList, true, serverGMT, this.isEveryOne, isAllComments);
        }else{
            if(loveAdapterYou == null)
                loveAdapterYou = new MBUserActionAdapter(mContext, R.layout.mb_user_action_view, arrLoveList, true, serverGMT, this.isEveryOne, isAllComments);
        }
        lvItems.setAdapter(isEveryOne ? loveAdapterEveryOne : loveAdapterYou);
    }
    
    private boolean getIsEveryOne(boolean isEveryOne) {
    	// Everyone mode applies only when isAllComments is set. When it is false, this returns
    	// false whatever is passed.
    	return !isAllComments ? false : isEveryOne;
    }

    public void showLikeScreen(ArrayList<UserActionData> arrLikeList, boolean isEveryOne, String serverGMT) {
    	if(mContext == null || switcher == null)
    		return;
        this.currentScreen = 0;
        this.isEveryOne = getIsEveryOne(isEveryOne);
        setIconsUI(false);
        if(arrLikeList == null)
            arrLikeList = new ArrayList<UserActionData>();

        setEmptyViewImage(false, arrLikeList.size());

        if(isEveryOne) {
            if (likeadapterEveryOne == null)
                likeadapterEveryOne = new MBUserActionAdapter(mContext, R.layout.mb_user_action_view, arrLikeList, false, serverGMT, this.isEveryOne, isAllComments);
        }else{
            if(likeadapterYou == null)
                likeadapterYou = new MBUserActionAdapter(mContext, R.layout.mb_user_action_view, arrLikeList, false, serverGMT, this.isEveryOne, isAllComments);
        }
        lvItems.setAdapter(isEveryOne ? likeadapterEveryOne : likeadapterYou);
    }

    /**
     * Only clears the cached adapter. The list keeps showing the old one until the next
     * showLoveScreen builds a new adapter from its list.
     */
    public void onRefreshLove(boolean isEveryone){
        if(isEveryone)
            loveAdapterEveryOne = null;
        else
            loveAdapterYou = null;
    }

    public void onRefreshLike(boolean isEveryone){
        if(isEveryone)
            likeadapterEveryOne = null;
        else
            likeadapterYou = null;
    }

    public void changeIconUI(){
        // Repaints the toggle text and alpha for the current screen. With currentScreen at -1,
        // this shows the like state.
        setIconsUI(currentScreen == 1 ? true : false);
    }

    private class LikeCommentAsynch extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // canDoAction with action type 0 gates the like. When it returns false, nothing is
            // sent, and onPostExecute may start registration with the same type 0.
            if(MBlurbUtils.canDoAction(mContext, 0)) {
                // The comment count is fetched before the change. Everyone mode is forced to true
                // unless isAllComments is set.
                MBlurbUtils.getAllCommentsCount(instanceID, MBConst.ACCESS_TOKEN, isAllComments ? isEveryOne : true);

                // The flag picks the direction. If the item is already liked, the like is deleted
                // using instanceID. Otherwise the click is tracked and a like is created using
                // contextName.
                if (MBConst.IS_LIKE_USER_ACTIVE)
                    socialLayer.deleteLike(MBlurbUtils.getInstaceId(instanceID), MBConst.ACCESS_TOKEN, instanceID, PapyrusConst.CURRENT_BOOK_ID);
                else {
                    MBlurbUtils.TrackEvent(MBFlurryParams.DD_LIKE_CLICKED, instanceID , mContext);
                    socialLayer.createLike(MBlurbUtils.getInstaceId(instanceID), MBConst.ACCESS_TOKEN, contextName, PapyrusConst.CURRENT_BOOK_ID);
                }
            }else{
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so the dialog is closed here whatever the
            // result.
            hideDialog();
            if(result) {
                if (listener != null)
                    listener.onLikeComplete();
            }else{
                // A blocked action leads to registration only in a standalone app or after a
                // skipped login. Otherwise the click ends with no further step.
                if(PapyrusConst.IS_STANDALONE_APP || PapyrusConst.IS_LOGIN_SKIPPED)
                    startRegisterHome(0);
            }
        }
    }

    /**
     * Same flow as LikeCommentAsynch, but with action type 1, the love flag and the love calls.
     */
    private class LoveCommentAsynch extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            if(MBlurbUtils.canDoAction(mContext, 1)) {
                MBlurbUtils.getAllCommentsCount(instanceID, MBConst.ACCESS_TOKEN, isAllComments ? isEveryOne : true);

                if (MBConst.IS_LOVE_USER_ACTIVE)
                    socialLayer.deleteLove(MBlurbUtils.getInstaceId(instanceID), MBConst.ACCESS_TOKEN, instanceID, PapyrusConst.CURRENT_BOOK_ID);
                else {
                    MBlurbUtils.TrackEvent(MBFlurryParams.DD_LOVE_CLICKED, instanceID, mContext);
                    socialLayer.createLove(MBlurbUtils.getInstaceId(instanceID), MBConst.ACCESS_TOKEN, contextName, PapyrusConst.CURRENT_BOOK_ID);
                }

            }else{
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideDialog();
            if(result) {
                if (listener != null)
                    listener.onLoveComplete();
            }else{
                if(PapyrusConst.IS_STANDALONE_APP || PapyrusConst.IS_LOGIN_SKIPPED) {
                    startRegisterHome(1);
                }
            }
        }
    }
    

    /**
     * Dismisses the dialog so it does not outlive its host window. The host calls this when it is
     * torn down.
     */
    public void onDestroy(){
        pdDialog.dismiss();
    }

    private void showDialog(String msg) {

		// show() can throw when the context's window is no longer valid. The exception is printed
		// and the click goes on to start its task.
		try {
			pdDialog.setMessage(msg);
			pdDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideDialog() {
		pdDialog.dismiss();
	}


    /**
     * Passes contextName as the listener's instanceAsset argument, together with the current
     * effective everyone flag.
     */
    private void startRegisterHome(int actionType){
        if(listener != null)
            listener.startRegisterHome(actionType , instanceID , contextName , isEveryOne);
    }

    /**
     * Ends the pull-to-refresh spinner that onRefresh started. Call it once refreshUserActionList
     * has finished.
     */
    public void refreshComplete(){
        lvItems.onRefreshComplete();
    }

    /**
     * Callbacks to the host: like or love completion, registration when an action is not allowed,
     * pull-to-refresh and row taps.
     */
    interface MBActionViewListener {
        void onLikeComplete();
        void onLoveComplete();
        void startRegisterHome(int actionType, String instanceID, String instanceAsset, boolean isEveryone);
        void refreshUserActionList();
        void onItemClicked(UserActionData useractionData);
    }
}
