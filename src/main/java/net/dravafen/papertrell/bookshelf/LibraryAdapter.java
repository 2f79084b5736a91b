/*
 * Binds a list of TitleObject entries to a RecyclerView, wrapping each one in a new BookView that
 * is also stored in a static map keyed by title ID. A 500 ms Timer sends a message to a Handler,
 * which runs progRunnable on the UI thread to copy download progress from
 * NotificationHelper.mapProgress into the mapped BookViews. A scroll listener asks for more titles
 * when the last item comes into view, and the global PapyrusConst flags keep it from asking again
 * until setLoaded runs. onPause stops the timer. onResume refreshes the download status of books
 * that are downloading or were removed, then restarts the timer.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.util.DownloadFileAsync;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.util.NotificationHelper;
import net.dravafen.papertrell.utils.Utils;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.LibraryViewHolder> {

    /**
     * Static and shared by all adapters: constructors and onResume set it true, and onPause sets
     * it false.
     */
    public static boolean isActive = false;
    /**
     * Holds the last BookView bound for each title ID. Rebinding a title replaces its entry, so
     * progress updates go to the newest view.
     */
    public static HashMap<String, BookView> mapBookViews = new HashMap<String, BookView>();
    private PapyrusBaseLibraryActivity baseLibrary;
    private Context mContext;
    private ArrayList<TitleObject> arrTitles;
    private LayoutInflater inflator;
    private RecyclerView recyclerView;
    private boolean isFromLibrary;
    private boolean categoriesBook = false;
    private int padding = 0;
    private Timer timerProgress;
    private OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem, totalItemCount;
    private int lastPosition = -1;

    public LibraryAdapter(Context context, ArrayList<TitleObject> titles, boolean isFromLibrary, RecyclerView recyclerView, int padding) {
        isActive = true;
        this.recyclerView = recyclerView;
        this.padding = padding;
        mContext = context;
        this.isFromLibrary = isFromLibrary;
        // The context must be a PapyrusBaseLibraryActivity, or this cast throws
        // ClassCastException.
        baseLibrary = ((PapyrusBaseLibraryActivity) mContext);
        setArrTitles(titles);
        inflator = LayoutInflater.from(mContext);
        // The recyclerView is assigned earlier because onLoad reads its layout manager. The timer
        // starts ticking as soon as the adapter exists.
        startTimer();
        onLoad();
    }

    public LibraryAdapter(Context context, ArrayList<TitleObject> titles, boolean isFromLibrary, boolean categoriesBook, RecyclerView recyclerView, int padding) {
        this.recyclerView = recyclerView;
        isActive = true;
        mContext = context;
        this.isFromLibrary = isFromLibrary;
        this.categoriesBook = categoriesBook;
        this.padding = padding;
        baseLibrary = ((PapyrusBaseLibraryActivity) mContext);
        setArrTitles(titles);
        inflator = LayoutInflater.from(mContext);
        startTimer();
        onLoad();
    }

    public void updateView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager when the adapter is built, since
     * that manager is captured here and used on every scroll.
     */
    protected void onLoad() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // A value of 0 or less skips the check. That happens for -1 when nothing is
                // visible, and for 0 when only the first item is visible.
                if (lastVisibleItem > 0) {
                    if (PapyrusConst.IS_LOAD_MORE) {
                        // Example: with 20 items and position 19 visible, 20 == 19 + 1, so it
                        // fires. Clearing IS_LOAD_MORE stops further scrolls from firing again
                        // until setLoaded sets it back to true.
                        if (totalItemCount == lastVisibleItem + 1) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            PapyrusConst.IS_LOAD_MORE = false;
                            PapyrusConst.IS_ALL_TITLES_LOADING = true;
                        }
                    }
                }

            }
        });
    }

    @Override
    public LibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.library_adapter, parent, false);
        LibraryViewHolder vh = new LibraryViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(LibraryViewHolder holder, int position) {

        // This is a reference comparison with the tag stored below. A holder already showing this
        // same TitleObject keeps its BookView, and any other case builds a new one.
        if (holder.itemView.getTag() != arrTitles.get(position)) {
            TitleObject titleData = arrTitles.get(position);
            BookView bkView = new BookView(mContext, true);
            AnimationUtils.loadAnimation(mContext, R.anim.up_from_bottom);
            bkView.setImageBitmap(null);
            if (titleData != null) {
                mapBookViews.put(titleData.getTitleID(), bkView);
                bkView.setBookDetails(titleData, isFromLibrary);
                if (isFromLibrary) {
                    bkView.hidePriceLabel();
                    bkView.updateUI(titleData.getDownloadStatus(), true, true);
                } else {
                    bkView.updateUI(titleData.getDownloadStatus(), false, true);
                }
                bkView.setProgress(titleData.getProgress());
            }
            // The BookView built for this row replaces whatever the container held before.
            holder.rlLibraryAdapterMain.setPadding(0, 0, padding, 0);
            holder.rlLibraryAdapterMain.removeAllViews();
            holder.rlLibraryAdapterMain.addView(bkView);

            lastPosition = position;
        }
        holder.itemView.setTag(arrTitles.get(position));
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        PapyrusConst.IS_ALL_TITLES_LOADING = false;
        PapyrusConst.IS_LOAD_MORE = true;
    }

    /**
     * Each position is its own id and its own view type. RecyclerView pools holders by type, so a
     * holder is only reused for the same position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return arrTitles.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Removes any pending progress runnable and finishes the host activity. The list cleared here
     * is the one passed to setArrTitles, so the caller's list is emptied too.
     */
    public void onDestroy() {
        updateHandler.removeCallbacks(progRunnable);
        baseLibrary.finish();
        if (arrTitles != null) {
            arrTitles.clear();
        }
        mContext = null;
        if (mapBookViews != null) {
        }
    }


    /**
     * Stops progress polling and tells DownloadService the screen is no longer active. onResume
     * turns both back on.
     */
    public void onPause() {
        isActive = false;
        stopProgressTimer();
        DownloadService.setIsActivityActive(false);
    }

    /**
     * Sets the field to null after cancelling, so startTimer can always create a fresh Timer.
     */
    private void stopProgressTimer() {
        if (timerProgress != null) {
            timerProgress.cancel();
            timerProgress.purge();
            timerProgress = null;
        }
    }

    /**
     * Timer ticks run on a background thread, so each one posts here, and the handler runs
     * progRunnable on the UI thread.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            baseLibrary.runOnUiThread(progRunnable);
        }
    };

    // Refreshes download progress of the visible books every 500 ms
    private void startTimer() {
        // Stopping any existing timer first means at most one timer is polling progress at a time.
        stopProgressTimer();
        timerProgress = new Timer();
        timerProgress.schedule(new TimerTask() {
            @Override
            public void run() {
                updateHandler.sendEmptyMessage(0);
            }
        }, 0, 500);
    }

    Runnable progRunnable = new Runnable() {
        @Override
        public void run() {
            // A view is updated only when its title is downloading, has an entry in mapProgress,
            // and still has a BookView in mapBookViews.
            HashMap<String, DownloadFileAsync> mapDownloadingFiles = DownloadService.getDownloadingFiles();
            for (Map.Entry<String, DownloadFileAsync> elem : mapDownloadingFiles.entrySet()) {
                DownloadFileAsync downloadingFile = (DownloadFileAsync) elem.getValue();
                TitleObject titleObj = downloadingFile.getFileDownloadListener().getCurrentFileObject();
                if (NotificationHelper.mapProgress.containsKey(titleObj.getTitleID())) {
                    BookView bkView = mapBookViews.get(titleObj.getTitleID());
                    if (bkView != null) {
                        bkView.setProgress(NotificationHelper.mapProgress.get(titleObj.getTitleID()));
                    }
                }
            }

        }
    };

    public void onResume() {
        this.onResume(1);
    }

    /**
     * Re-reads each downloading title's status from CustomBookShelfUtils, taking the first element
     * of the returned array as an int. For removed books, a libraryTab other than 1 drops the
     * TitleObject from the list. Tab 1 keeps it, refreshes its status and clears it from
     * DownloadService's removed set.
     */
    public void onResume(int libraryTab) {
        isActive = true;
        DownloadService.setIsActivityActive(true);

        HashMap<String, DownloadFileAsync> mapDownloadingFiles = DownloadService.getDownloadingFiles();
        for (Map.Entry<String, DownloadFileAsync> elem : mapDownloadingFiles.entrySet()) {
            DownloadFileAsync downloadingFile = (DownloadFileAsync) elem.getValue();
            TitleObject titleObj = downloadingFile.getFileDownloadListener().getCurrentFileObject();
            if (NotificationHelper.mapProgress.containsKey(titleObj.getTitleID())) {
                BookView bkView = mapBookViews.get(titleObj.getTitleID());
                if (bkView != null) {
                    bkView.getTitleObject().setDownloadStatus(Integer.parseInt(CustomBookShelfUtils.getDownloadedBooksStatus((PapyrusBaseLibraryActivity) mContext, titleObj.getTitleID())[0]));
                    bkView.updateUI(true, true);
                }
            }

            this.arrTitles.indexOf(titleObj);

        }
        // Any exception while handling removed books is logged. notifyDataSetChanged and
        // startTimer still run after it.
        try {
            for (final String selRemoveObj : DownloadService.getRemovedBooks()) {
                BookView bkView = mapBookViews.get(selRemoveObj);
                if (bkView != null) {
                    if(libraryTab!=1) {
                        arrTitles.remove(bkView.getTitleObject());
                    }
                    else{
                        bkView.getTitleObject().setDownloadStatus(Integer.parseInt(CustomBookShelfUtils.getDownloadedBooksStatus((PapyrusBaseLibraryActivity) mContext, bkView.getTitleObject().getTitleID())[0]));
                        bkView.updateUI(true, true);
                        DownloadService.removeFromRemovedBooks(selRemoveObj);
                    }
                }
            }
        } catch (Exception e) {
            Utils.Loge("ALDERN", "ITERATOR LOG :- " + e.getMessage());
        }

        notifyDataSetChanged();
        startTimer();
    }

    /**
     * Stores the caller's list itself, so later changes to that list show after the next notify.
     */
    public void setArrTitles(ArrayList<TitleObject> arrTitles) {
        this.arrTitles = arrTitles;
        notifyDataSetChanged();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public class LibraryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlLibraryAdapterMain;

        public LibraryViewHolder(View itemView) {
            super(itemView);
            rlLibraryAdapterMain = (RelativeLayout) itemView.findViewById(R.id.rlLibraryAdapterMain);
        }
    }
}
