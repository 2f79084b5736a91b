/*
 * A RecyclerView adapter that binds a list of book data maps to BookView items, finding each
 * book's TitleObject in BookStoreActivity.mapTitles by its "TitleId" value. Every bound view is
 * recorded in the static mapBookViews registry under its title ID. While a screen is resumed, a
 * static timer posts to updateHandler every 500 ms, and the handler copies each entry of
 * NotificationHelper.mapProgress onto the registered views on the UI thread. onResume and onPause
 * are static: they start and stop that timer, tell DownloadService whether the activity is active,
 * and act on every adapter instance through shared state.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.util.NotificationHelper;
import net.dravafen.papertrell.utils.Utils;

public class StoreListView extends RecyclerView.Adapter<StoreListView.StoreViewHolder> {

    private static final String TAG = "book shelf adapter";

    /**
     * Set true by the list constructor and onResume, and false by onPause.
     */
    public static boolean isActive = false;
    private ArrayList<HashMap<String,String>> arrBooks;
    /**
     * Static and shared by every adapter: maps a title ID to the BookViews currently showing that
     * title, and get returns them as a list.
     */
    public static MultiMap<String, BookView> mapBookViews = new MultiMap<String, BookView>();
    LinkedHashMap<String,TitleObject>  mapTitles = new LinkedHashMap<String,TitleObject>();
    private boolean isRecentView = false;
    private static Timer timerProgress;
    /**
     * Replaced by each constructor; the weak reference keeps these static fields from holding the
     * Context alive.
     */
    private static WeakReference<Context> staticContext;
    /**
     * Five density-independent units in pixels, truncated by the cast; a density of 2.0 gives 10
     * px, and 1.5 gives 7 px.
     */
    private static final int BOOKVIEW_LEFT_SPACE = (int)( 5 * PapyrusConst.DISPLAY_DENSITY);
    private String groupName,newGroupName;
    private Context mContext;

    /**
     * Receives the empty messages sent from the timer thread and moves the update onto the UI
     * thread, which requires the stored Context to be an Activity.
     */
    private static Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            // If the Context is gone or was never set, the tick is dropped.
            if (staticContext != null && staticContext.get() != null) {
                ((Activity) staticContext.get()).runOnUiThread(new Runnable() {
                    public void run() {

                        List<BookView> listClicks = null;

                        // Each title with a progress value pushes it to every view registered for
                        // that title; titles that have no registered view are skipped.
                        for (Map.Entry<String, Integer> entryProgress : NotificationHelper.mapProgress.entrySet()) {
                            listClicks = mapBookViews.get(entryProgress.getKey());
                            if (listClicks != null) {
                                for (BookView bookView : listClicks) {
                                    if (bookView != null) {
                                        bookView.setProgress(entryProgress.getValue());
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * The list is cast, not copied, so callers must pass an ArrayList, and the adapter keeps and
     * later clears that same list.
     */
    public StoreListView(Context context, List<HashMap<String, String>> objects, String groupname) {
        staticContext = new WeakReference<Context>(context);

        mContext = context;
        groupName = groupname;
        this.arrBooks = (ArrayList<HashMap<String,String>>) objects;
        StoreListView.isActive = true;

    }

    /**
     * This variant never sets arrBooks, so getItemCount returns 0 for it.
     */
    public StoreListView(Context context, Boolean isRecentView, LinkedHashMap<String, TitleObject> mapUserTitles) {
        staticContext = new WeakReference<Context>(context);

        mContext = context;
        mapTitles = mapUserTitles;
        this.isRecentView = isRecentView;
        loadRecentItemsView();

    }

    /**
     * Only swaps the data and stores the group name that loadRecentItemsView compares; the
     * RecyclerView is not notified here.
     */
    public void refreshStoreList(List<HashMap<String,String>> arrNewData,String newGroupName) {

        this.arrBooks = (ArrayList<HashMap<String,String>>) arrNewData;
        this.newGroupName = newGroupName;
    }

    /**
     * Creates no views. For each title it reuses a view that is already registered under that
     * title ID, and only when newGroupName is set and equal to groupName.
     */
    private void loadRecentItemsView() {
        BookView convertView;

        for (Map.Entry<String, TitleObject> entry : mapTitles.entrySet()) {
            convertView = null;
            TitleObject titleObject = entry.getValue();
            if(titleObject !=null){
                List<BookView> listBookViews = mapBookViews.get(titleObject.getTitleID());
                if(listBookViews!=null && newGroupName!=null && newGroupName.equals(groupName)){
                    for (int bookViewIndex = 0; bookViewIndex < listBookViews.size(); bookViewIndex++) {
                        if (listBookViews.get(bookViewIndex).getTitleObject().getTitleID().equals(titleObject.getTitleID())) {
                            convertView = listBookViews.get(bookViewIndex);
                            break;
                        }
                    }
                }
                // With no reusable view the title is left out entirely.
                if (convertView == null) {
                    continue;
                }
                if(titleObject!=null){
                    mapBookViews.put(titleObject.getTitleID(), convertView);
                    convertView.setTitleObject(titleObject);
                    convertView.setBookDetails(titleObject, false);
                    convertView.updateUI(titleObject.getDownloadStatus(), false, true);
                    convertView.setPadding(BOOKVIEW_LEFT_SPACE, 0, 0, 0);
                }
                // Requests a fresh layout and redraw after the padding and details have changed.
                convertView.requestLayout();
                convertView.invalidate();
            }
        }
    }

    /**
     * If the title ID is not found in BookStoreActivity.mapTitles, or that map is null, the holder
     * keeps whatever it showed before.
     */
    private void loadItems(StoreViewHolder storeViewHolder,int position) {
        HashMap<String , String> mapBookData;
        BookView convertView  = null;
        TitleObject object ;
        mapBookData =arrBooks.get(position);
        object= (BookStoreActivity.mapTitles==null) ? null : BookStoreActivity.mapTitles.get(mapBookData.get("TitleId"));

        if(object !=null){
            convertView = storeViewHolder.getBookView();

            if(object!=null){
                TitleObject oldObject = convertView.getTitleObject();
                // A recycled view is still registered under its previous title; removing it stops
                // progress ticks for that title from reaching this view.
                List<BookView> oldViews = (oldObject == null) ? null : mapBookViews.get(oldObject.getTitleID());
                if (oldViews != null) {
                    oldViews.remove(convertView);
                }
                mapBookViews.put(object.getTitleID(), convertView);
                convertView.setTitleObject(object);
                convertView.setBookDetails(object, false);
                convertView.updateUI(object.getDownloadStatus(), false, true);
                convertView.setPadding(BOOKVIEW_LEFT_SPACE, 0, 0, 0);
            }
        }
    }

    /**
     * After this call the field is null, so a second call does nothing.
     */
    public static void stopProgressTimer() {
        if(timerProgress != null){
            timerProgress.cancel();
            timerProgress.purge();
            timerProgress = null;
        }
    }

    /**
     * Stopping first ensures only one timer exists; with no delay and a 500 ms period, views
     * update twice a second.
     */
    private static void startProgressTimer() {
        StoreListView.stopProgressTimer();
        StoreListView.timerProgress = new Timer();
        StoreListView.timerProgress.schedule(new TimerTask() {
            @Override
            public void run() {
                updateHandler.sendEmptyMessage(0);
            }
        }, 0, 500);
    }

    /**
     * Empties the registry for every adapter, because the map is static.
     */
    public static void clearPreviousBooks(Context context) {
        if (mapBookViews != null) {
            mapBookViews.clear();
        }
    }

    public static void onPause() {
        isActive = false;
        Utils.Logd(TAG, "book shelf adapteron pause");
        DownloadService.setIsActivityActive(false);
        StoreListView.stopProgressTimer();
    }


    /**
     * Re-reads each registered view's download status, parsing the first element of the returned
     * array as an int, which throws if that element is not numeric. It then restarts the progress
     * timer.
     */
    public static void onResume() {
        isActive = true;
        Utils.Logd(TAG, "book shelf adapteron resume books length :" + mapBookViews.size());
        DownloadService.setIsActivityActive(true);
        for (BookView bookView : mapBookViews.values()) {
            bookView.getTitleObject().setDownloadStatus(Integer.parseInt(CustomBookShelfUtils.getDownloadedBooksStatus((PapyrusBaseLibraryActivity) staticContext.get(), bookView.getTitleObject().getTitleID())[0]));
            bookView.updateUI(false, true);
        }
        startProgressTimer();
    }

    /**
     * Clears the shared static registry and the list the caller passed in, because arrBooks is
     * that same object.
     */
    public void onDestroy() {
        if (mapBookViews != null) {
            mapBookViews.clear();
        }
        if(arrBooks !=null ){
            arrBooks.clear();
        }
    }


    /**
     * The item view must itself be a BookView, since the constructor casts it.
     */
    class StoreViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rlParent;
        private LinearLayout storeLayout;
        private BookView bookView;


        public StoreViewHolder(View itemView) {
            super(itemView);
            this.bookView = (BookView)itemView;
        }

        public BookView getBookView() {
            return this.bookView;

        }
    }

    /** Class override methods*/
    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets a new BookView that wraps its content in width and fills the parent in
        // height.
        View view = new BookView(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        view.setLayoutParams(params);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        // The tag holds the data map last bound to this view. The reference comparison skips
        // rebinding when the same map object comes back.
        if(holder.itemView.getTag() != arrBooks.get(position)){
            loadItems(holder,position);
            holder.itemView.setTag(arrBooks.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return ((arrBooks != null) ? arrBooks.size() : 0);
    }

    /**
     * Every position has its own view type, and RecyclerView only reuses a holder for the same
     * type, so holders are never shared between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
