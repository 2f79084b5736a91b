/*
 * Pages through a shelf of books, building a BookView for each page from the title that
 * BookStoreActivity.mapTitles holds under the entry's "TitleId", and feeds download progress into
 * those views. The context, page width, timer and title-ID-to-BookView map are static, so the most
 * recently constructed adapter's context is the one used. A Timer fires every 100 ms and, through
 * updateHandler on the UI thread, copies each NotificationHelper.mapProgress value into the
 * matching BookView. onPause stops the timer; onResume refreshes every stored view and restarts
 * it.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.util.NotificationHelper;
import net.dravafen.papertrell.utils.Utils;

public class CustomBookShelfAdapter extends PagerAdapter {

	private static final String TAG = "book shelf adapter";

	private static Context mContext;

	private ArrayList<HashMap<String, String>> arrBooks;

	private static Timer timerProgress;

	private static float pageWidth;
	
	private static HashMap<String,BookView> mapBookViews=new HashMap<String, BookView>();
	
	public CustomBookShelfAdapter(Context context,
			List<HashMap<String, String>> books) {
		mContext = context;
		arrBooks = (ArrayList<HashMap<String, String>>) books;
		calculatePageWidth();
		startProgressTimer();
	}
	
	/**
	 * Each page takes the icon width as a fraction of the screen, capped at 1: a 300 px icon on a
	 * 1080 px screen gives about 0.28, so about 3.6 books are visible at once.
	 */
	private static void calculatePageWidth(){
		pageWidth=(float)BookView.getIconWidth() / (float) PapyrusConst.SCREEN_WIDTH;
		if(pageWidth>1)
			pageWidth=1;
		
		Utils.Logd(TAG, TAG+"page width :"+pageWidth);
	}
	
	/**
	 * Recomputes the width from the current icon and screen sizes; pages already laid out keep
	 * their old width until the pager lays them out again.
	 */
	public static void onConfigurationChanged(){
		calculatePageWidth();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		HashMap<String, String> bookData = arrBooks.get(position);

		BookView bookView = new BookView(mContext,true);

		// The title must be in mapTitles; a missing one leaves title null, and the next line
		// throws.
		TitleObject title = BookStoreActivity.mapTitles.get(bookData
				.get("TitleId"));
		// Entries are keyed by title ID and stay after destroyItem removes the page, until
		// clearPreviousBooks is called.
		mapBookViews.put(title.getTitleID(), bookView);
		
		bookView.setTitleObject(title);
		bookView.setBookDetails(title, false);

		container.addView(bookView);

		bookView.setPadding(5, 0, 5, 0);

		return bookView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return arrBooks.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the BookView itself.
		return view == object;
	}

	@Override
	public float getPageWidth(int position) {
		return pageWidth;
	}

	/**
	 * A cancelled Timer cannot be rescheduled, so the field is nulled and startProgressTimer
	 * creates a new one.
	 */
	public static void stopProgressTimer() {
		if (timerProgress != null) {
			timerProgress.cancel();
			timerProgress.purge();
			timerProgress = null;
		}
	}

	private static void startProgressTimer() {
		// Stopping first guarantees that only one progress timer runs, even after repeated
		// construction or resume.
		stopProgressTimer();

		timerProgress = new Timer();
		timerProgress.schedule(new TimerTask() {

			@Override
			public void run() {
				// The timer thread only posts a message; the views are touched later on the UI
				// thread.
				updateHandler.sendEmptyMessage(0);
			}
		}, 0, 100);
	}

	private static Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					for (Map.Entry<String, Integer> entryProgress : NotificationHelper.mapProgress
							.entrySet()) {
						// Progress for titles without a stored BookView is skipped.
						BookView bookView = mapBookViews.get(entryProgress
								.getKey());
						if (bookView != null)
							bookView.setProgress(entryProgress.getValue());
					}
				}
			});
		}
	};
	
	public static void clearPreviousBooks(){
		mapBookViews.clear();
	}
	
	public static void onPause(){
		Utils.Logd(TAG, TAG+"on pause");
		DownloadService.setIsActivityActive(false);
		stopProgressTimer();
	}
	
	public static void onResume(){
		Utils.Logd(TAG, TAG+"on resume books length :"+mapBookViews.size());
		DownloadService.setIsActivityActive(true);
		for(Map.Entry<String,BookView> entry : mapBookViews.entrySet()){
			entry.getValue().updateUI(false, true);
		}
		startProgressTimer();
	}
}
