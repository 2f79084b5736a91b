/*
 * An activity that shows the user's recent titles in a UserActionsView. When it is recreated from
 * saved state it closes at once. Otherwise it looks up its views, creates its two listeners and
 * loads data. The data comes from the static fields of BookStoreActivity; when both are empty, a
 * GetUserRecentActivities task fetches it and hands the result back through the listener.
 * setScrollView either shows the view or closes the activity as cancelled, and the footer's skip
 * closes it with RESULT_OK.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

import net.dravafen.papertrell.async.GetUserRecentActivities;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.interfaces.UserActivityEventListener;
import net.dravafen.papertrell.interfaces.UserActivityListener;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.Utils;

public class UserActivity extends PapyrusBaseLibraryActivity {
	
	LinearLayout lltypelistcoverflowholder;
	private UserActionsView customBookShelf;
	private Context mContext;
	RelativeLayout rlParent;

	UserActivityListener listener = null;
	UserActivityEventListener eventlistener = null;
	HashMap<String, String> userTitleList;
	private LinkedHashMap<String, TitleObject> mapUserTitles = new LinkedHashMap<String, TitleObject>();
	private AlphaAnimation fadeIn = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		// A restored instance closes instead of rebuilding its content.
		if (savedInstanceState != null) {
			this.finish();
		} else{
			mContext = this;
			init();
			setAnim();
			createListener();
			getData();
		}
	}

	private void init(){
		lltypelistcoverflowholder = (LinearLayout) findViewById(R.id.lltypelistcoverflowholder);
		rlParent = (RelativeLayout) findViewById(R.id.rlParent);
		// Kept hidden until setScrollView has content to add.
		rlParent.setVisibility(View.GONE);
	}

	private void setAnim(){
		fadeIn = GetAnimation.getAlphaAnimation(0,1,800);
		fadeIn.setInterpolator(new DecelerateInterpolator());
	}

	private void createListener(){

		// Called with the fetched title map and title list; these replace the current fields, and
		// the screen is then built.
		listener =  new UserActivityListener(){

			@Override
			public void onUserActivitiesFetched(
					LinkedHashMap<String, TitleObject> mapTitles,
					HashMap<String, String> titleList, Boolean ifSampleExist) {
				mapUserTitles = mapTitles;
				userTitleList = titleList;
				setScrollView();
			}
		};

		// The skip action hands an empty result intent back as RESULT_OK.
		eventlistener = new UserActivityEventListener(){
			
			@Override
			public void finishActivity() {
				Intent intent = new Intent();
		        setResult(Activity.RESULT_OK, intent);
		        finish();
			}
		};
	}

	private void setScrollView(){

		// Only the user-title map is shown; the last-read map is always passed as null.
		if(mapUserTitles != null && mapUserTitles.size()>0){
			customBookShelf = new UserActionsView(mContext, mapUserTitles, null, eventlistener);
		}

		// customBookShelf is still null when the title map has no entries, and the activity then
		// closes as cancelled.
		if (customBookShelf != null){
			lltypelistcoverflowholder.addView(customBookShelf);
			rlParent.setVisibility(View.VISIBLE);
		}else{
			Intent intent = new Intent();
	        setResult(Activity.RESULT_CANCELED, intent);
	        finish();
		}
	}

	/**
	 * The listeners must exist before this call, because the fetch task receives listener.
	 */
	private void getData(){
		mapUserTitles = BookStoreActivity.mapUserTitles;
		userTitleList = BookStoreActivity.userTitleList;
		
		// If only userTitleList has entries, setScrollView still runs, finds the title map empty
		// and closes the activity as cancelled.
		if((mapUserTitles != null && mapUserTitles.size()>0) ||
				(userTitleList != null && userTitleList.size() > 0)){
			setScrollView();
		}else{
			// fetch data
			if(Utils.doExecuteOnExecutor())
				new GetUserRecentActivities(mContext, this, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
			else
				new GetUserRecentActivities(mContext, this, listener).execute();
		}
	}

}
