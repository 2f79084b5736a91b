/*
 * Supplies a book view for each position of a book list and keeps those views showing live
 * download progress. getView builds a BookView per call and records it by title ID in a static
 * map. A Timer started by the constructor posts a message every 100 ms, and the handler then
 * copies each downloading title's progress from NotificationHelper into its recorded view on the
 * UI thread. The context, view map, timer and width ratio are static, so all instances share them,
 * and onPause and onResume stop and restart the timer.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.util.DownloadFileAsync;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.util.NotificationHelper;
import net.dravafen.papertrell.utils.Utils;

/**
 * This is used to define the adapter for the gallery list of the books
 */
public class BookListAdapter extends BaseAdapter {

	private static final String TAG = "book shelf adapter";
	private static Context mContext;

	// ratio of the book icon width to the screen width, at most 1
	private static float pageWidth;
	/**
	 * Keyed by title ID, so a later getView for the same title replaces the earlier view; entries
	 * remain until clearPreviousBooks.
	 */
	private static HashMap<String,BookView> mapBookViews=new HashMap<String,BookView>();
	private static Timer timerProgress;

	// list of hashmaps, each containing the data of a book
	private ArrayList<HashMap<String, String>> arrBooks;

	// pushes the current download progress into the visible book views
	private static Handler updateHandler = new Handler() {

		public void handleMessage(Message m) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					HashMap<String, DownloadFileAsync> mapDownloadingFiles = DownloadService.getDownloadingFiles();
					for (Map.Entry<String, DownloadFileAsync> elem  : mapDownloadingFiles.entrySet()) {
						DownloadFileAsync downloadingFile = elem.getValue();
						TitleObject titleObj = downloadingFile.getFileDownloadListener().getCurrentFileObject();
						// Titles without a progress entry, or without a recorded view, are
						// skipped.
						if(NotificationHelper.mapProgress.containsKey(titleObj.getTitleID())){
							BookView bookView = mapBookViews.get(titleObj.getTitleID());
							if(bookView != null){
								bookView.setProgress(NotificationHelper.mapProgress.get(titleObj.getTitleID()));
							}
						}
					}
				}
			});
            
        }
    };

	public BookListAdapter(Context c, List<HashMap<String, String>> items) {
		mContext = c;
		// The cast requires an ArrayList; any other List type throws ClassCastException here.
		arrBooks = (ArrayList<HashMap<String, String>>) items;
		calculatePageWidth();
		startProgressTimer();
	}

	/**
	 * Calculate the ratio of the book icon width to the screen width,
	 * limited to 1
	 */
	private static void calculatePageWidth() {
		pageWidth = BookView.getIconWidth();
		// For example, an icon width of 300 on a 480-wide screen gives 0.625, while icons wider
		// than the screen clamp to 1.
		pageWidth /= PapyrusConst.SCREEN_WIDTH;
		if(pageWidth>1)
			pageWidth=1.0F;
		Utils.Logd(TAG,TAG+"page width :"+pageWidth);
		
	}
	public static void onConfigurationChanged(){
		calculatePageWidth();
	}

	public int getCount() {
		return arrBooks.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> mapBookData = arrBooks.get(position);
		// A new view is built on each call and convertView is not reused.
		BookView holder = new BookView(mContext, true);
		// The item's "TitleId" must be a key of BookStoreActivity.mapTitles, or titleObject is
		// null and the next line throws.
		TitleObject titleObject = BookStoreActivity.mapTitles.get(mapBookData.get("TitleId"));
		mapBookViews.put(titleObject.getTitleID(), holder);
		holder.setTitleObject(titleObject);
		holder.setBookDetails(titleObject, false);
		holder.setPadding(5, 0, 5, 0);
		// Each item is 240 wide and fills the gallery's height.
		holder.setLayoutParams(new Gallery.LayoutParams(240, Gallery.LayoutParams.FILL_PARENT));
		return holder;
	}
	public static void stopProgressTimer(){
		// The null check makes repeated calls harmless.
		if(timerProgress != null){
			timerProgress.cancel();
			timerProgress.purge();
			timerProgress=null;
		}		
	}
	private static void startProgressTimer(){
		// Cancelling any running timer first means repeated construction or onResume leaves only
		// one timer ticking.
		stopProgressTimer();
		timerProgress=new Timer();
		timerProgress.schedule(new TimerTask() {
			@Override
			public void run() {
				updateHandler.sendEmptyMessage(0);
			}
		}, 0, 100);
	}
	public static void clearPreviousBooks(){
		mapBookViews.clear();
	}
	
	public static void onPause(){
		Utils.Logd(TAG,TAG+"on pause");
		DownloadService.setIsActivityActive(false);
		stopProgressTimer();
	}
	
	public static void onResume(){
		Utils.Logd(TAG,TAG+"on resume books length :"+mapBookViews.size());
		DownloadService.setIsActivityActive(true);
		// All recorded views are refreshed before progress ticks resume.
		for(Map.Entry<String, BookView> entry:mapBookViews.entrySet()){
			entry.getValue().updateUI(false, true);
		}
		startProgressTimer();
	}

}
