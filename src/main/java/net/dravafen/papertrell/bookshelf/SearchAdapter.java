/*
 * Shows search result titles in a RecyclerView, one newly built BookView per bound title, and
 * keeps those views' download progress and status current. A Timer thread sends an empty message
 * every 500 ms. The handler then reads DownloadService's active downloads and
 * NotificationHelper.mapProgress, and pushes each title's progress into the BookView registered in
 * mapBookViews. Scrolling to the last loaded item asks the OnLoadMoreListener for more and clears
 * PapyrusConst.IS_LOAD_MORE, which setLoaded restores. onResume re-reads download status and
 * restarts the timer; onDestroy has to be called to stop it.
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
import android.view.animation.Animation;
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

/**
 * RecyclerView adapter for search results. Constructing it marks the adapter active, starts a 500
 * ms progress timer and attaches a load-more scroll listener to the given RecyclerView; onDestroy
 * stops the timer.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.LibraryViewHolder> {
    public static boolean isActive = false;
    /**
     * Total number of results available; the scroll listener stops asking for more once the loaded
     * item count reaches it.
     */
    final int totalCount;
    /**
     * Shared across instances and keyed by title ID; each bind replaces the entry, so the progress
     * timer and onResume only reach the most recently built BookView for a title. onDestroy
     * empties it.
     */
    public static HashMap<String, BookView> mapBookViews = new HashMap<String, BookView>();

    private Context mContext;

    private RecyclerView recyclerView;

    private Timer timerProgress;
    /**
     * Both are recomputed from the LinearLayoutManager on every scroll event.
     */
    private int lastVisibleItem;
    private int totalItemCount;

    private LayoutInflater inflator;
    /**
     * The activity whose UI thread the handler posts to.
     */
    private PapyrusBaseLibraryActivity baseLibrary;

    /**
     * Backing list for adapter positions; it is replaced through setArrTitles, which also triggers
     * a full rebind.
     */
    private ArrayList<TitleObject> arrTitles;

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Receives the timer's empty messages. For each active download whose title ID has an entry in
     * NotificationHelper.mapProgress, it copies that progress into the BookView registered under
     * the ID. Titles with no registered view are skipped.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // runOnUiThread keeps the setProgress calls on the activity's UI thread rather than
            // the thread that delivered the message.
            baseLibrary.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, DownloadFileAsync> mapDownloadingFiles = DownloadService.getDownloadingFiles();
                    for (Map.Entry<String, DownloadFileAsync> elem : mapDownloadingFiles.entrySet()) {
                        DownloadFileAsync downloadingFile = elem.getValue();
                        TitleObject titleObj = downloadingFile.getFileDownloadListener().getCurrentFileObject();
                        if (NotificationHelper.mapProgress.containsKey(titleObj.getTitleID())) {
                            BookView bookView = mapBookViews.get(titleObj.getTitleID());
                            if (bookView != null) {
                                bookView.setProgress(NotificationHelper.mapProgress.get(titleObj.getTitleID()));
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * The context must be a PapyrusBaseLibraryActivity, because it is cast for the handler. The
     * recyclerView must already have a LinearLayoutManager set, because onLoad casts its layout
     * manager.
     */
    public SearchAdapter(Context mContext, ArrayList<TitleObject> arrTitles, int totalCount,
                         RecyclerView recyclerView) {
        isActive = true;
        this.mContext = mContext;
        baseLibrary = (PapyrusBaseLibraryActivity) mContext;
        this.recyclerView = recyclerView;
        this.totalCount = totalCount;
        setArrTitles(arrTitles);
        inflator = (LayoutInflater.from(mContext));
        startTimer();
        onLoad();
    }

    /**
     * Adds the load-more scroll listener; each call adds another listener.
     */
    protected void onLoad() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager
                                .findLastVisibleItemPosition();
                        // Checks only while fewer items are loaded than totalCount and the last
                        // visible position is past the first. Example: with totalCount 50, 20
                        // items loaded and last visible position 19, 20 == 19 + 1 holds, so the
                        // request fires.
                        if (totalItemCount < totalCount && lastVisibleItem > 0) {

                            if (PapyrusConst.IS_LOAD_MORE && totalItemCount == (lastVisibleItem + 1)) {
                                if (onLoadMoreListener != null)
                                    onLoadMoreListener.onLoadMore();
                                // The flags are flipped even when no listener is set, so further
                                // scrolls fire nothing until setLoaded re-arms IS_LOAD_MORE.
                                PapyrusConst.IS_LOAD_MORE = false;
                                PapyrusConst.IS_ALL_TITLES_LOADING = true;
                            }
                        }
                    }
                });
    }

    @Override
    public LibraryViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.library_adapter, parent, false);
        LibraryViewHolder viewHolder = new LibraryViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final LibraryViewHolder holder, final int position) {
        // Rebuild the book view only when the holder is bound to a different title
        if (holder.itemView.getTag() != arrTitles.get(position)) {
            TitleObject titleObj = arrTitles.get(position);
            BookView bookView = new BookView(mContext, true, true);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.up_from_bottom);
            bookView.startAnimation(animation);
            bookView.setImageBitmap(null);
            // A null entry still gets an empty, animated BookView placed in the holder, but it is
            // not registered for progress updates.
            if (titleObj != null) {
                mapBookViews.put(titleObj.getTitleID(), bookView);
                bookView.setTitleObject(titleObj);
                bookView.setBookDetails(titleObj, false);
                bookView.updateUI(titleObj.getDownloadStatus(), false, true);
                bookView.setProgress(titleObj.getProgress());
            }
            holder.rlLibraryAdapterMain.removeAllViews();
            holder.rlLibraryAdapterMain.addView(bookView);

            // Padding and margins are zeroed on each rebuild; the margin step is skipped while the
            // item has no layout params yet.
            holder.rlLibraryAdapterMain.setPadding(0, 0, 0, 0);
            if (holder.rlLibraryAdapterMain.getLayoutParams() != null) {
                RecyclerView.LayoutParams paramsText = (RecyclerView.LayoutParams) holder.rlLibraryAdapterMain
                        .getLayoutParams();
                paramsText.setMargins(0, 0, 0, 0);
            }
        }

        // The tag check above compares references. Rebinding the same TitleObject instance keeps
        // the current view, while a list from setArrTitles holding new objects forces a rebuild.
        holder.itemView.setTag(arrTitles.get(position));
    }

    public static interface OnLoadMoreListener {
        public void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Call this once a load-more request has delivered its titles. It re-arms the scroll trigger
     * and clears the loading flag that the scroll listener set.
     */
    public void setLoaded() {
        PapyrusConst.IS_ALL_TITLES_LOADING = false;
        PapyrusConst.IS_LOAD_MORE = true;
    }

    public class LibraryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlLibraryAdapterMain;

        public LibraryViewHolder(View itemView) {
            super(itemView);
            rlLibraryAdapterMain = (RelativeLayout) itemView.findViewById(R.id.rlLibraryAdapterMain);
        }
    }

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
        // Returning the position gives each position its own view type, so RecyclerView reuses a
        // holder only for the position it was created for; this keeps the tag check in
        // onBindViewHolder meaningful.
        return position;
    }

    /**
     * Cancels, purges and drops the timer; it does nothing when no timer is running.
     */
    private void stopProgressTimer() {
        if (timerProgress != null) {
            timerProgress.cancel();
            timerProgress.purge();
            timerProgress = null;
        }
    }

    /**
     * Stops the progress timer and lets go of the built BookViews, so neither keeps the activity
     * once this adapter is replaced or the activity is destroyed.
     */
    public void onDestroy() {
        stopProgressTimer();
        mapBookViews.clear();
    }

    private void startTimer() {
        // Stopping first means repeated starts, as from onResume, leave only one timer ticking.
        stopProgressTimer();

        timerProgress = new Timer();

        // Refresh download progress every 500 ms
        timerProgress.schedule(new TimerTask() {
            @Override
            public void run() {
                updateHandler.sendEmptyMessage(0);
            }
        }, 0, 500);
    }

    /**
     * Brings the views back in line with downloads that progressed or were removed while the
     * screen was away. Each matching BookView gets its status re-read from CustomBookShelfUtils,
     * whose first returned element is parsed as the integer status, and updateUI then redraws it.
     */
    public void onResume() {
        isActive = true;
        DownloadService.setIsActivityActive(true);
        HashMap<String, DownloadFileAsync> mapDownloadingFiles = DownloadService.getDownloadingFiles();
        for (Map.Entry<String, DownloadFileAsync> elem : mapDownloadingFiles.entrySet()) {
            DownloadFileAsync downloadingFile = elem.getValue();
            TitleObject titleObj = downloadingFile.getFileDownloadListener().getCurrentFileObject();
            if (NotificationHelper.mapProgress.containsKey(titleObj.getTitleID())) {
                BookView bookView = mapBookViews.get(titleObj.getTitleID());
                if (bookView != null) {
                    int status = Integer.parseInt(CustomBookShelfUtils.getDownloadedBooksStatus((PapyrusBaseLibraryActivity) mContext,
                            bookView.getTitleObject().getTitleID())[0]);
                    bookView.getTitleObject().setDownloadStatus(status);
                    bookView.updateUI(true, true);
                }
            }
        }
        // A removed ID is dropped from DownloadService only when a BookView is mapped for it. Any
        // exception in this loop is logged and ends the loop, but the rebind and timer restart
        // below still run.
        try {
            for (String titleId : DownloadService.getRemovedBooks()) {
                BookView bookView = mapBookViews.get(titleId);
                if (bookView != null) {
                    int status = Integer.parseInt(CustomBookShelfUtils.getDownloadedBooksStatus((PapyrusBaseLibraryActivity) mContext,
                            bookView.getTitleObject().getTitleID())[0]);
                    bookView.getTitleObject().setDownloadStatus(status);
                    bookView.updateUI(true, true);
                    DownloadService.removeFromRemovedBooks(titleId);
                }
            }
        } catch (Exception e) {
            Utils.Loge("BOOKSHELF", "ITERATOR LOG :- " + e.getMessage());
        }
        notifyDataSetChanged();
        startTimer();
    }

    /**
     * Replaces the list reference and rebinds everything; the constructor also goes through here.
     */
    public void setArrTitles(ArrayList<TitleObject> arr) {
        this.arrTitles = arr;
        notifyDataSetChanged();
    }
}
