/*
 * Receives result codes and forwards them to the UI. Code 190 with downloadSuccess false shows a
 * "download failed" toast through a static handler. Code 198 passes downloadStatus to the book
 * view listener's onUpdateUI, and code 194 passes downloadProgress to onUpdateProgress. Every
 * result, before these checks, also sends message 1 to the handler given to the constructor.
 */
package net.dravafen.papertrell.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;

import net.dravafen.papertrell.bookshelf.BookView;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.utils.Utils;

public class DownloadResultReceiver extends ResultReceiver {
    private static final int SHOW_DOWNLOAD_FAILED = 1;
    private Handler handler;
    private String titleID;
    /**
     * Static, so every new receiver replaces the context used by all instances; only a weak
     * reference is held, so the toast is skipped once that context is collected.
     */
    private static WeakReference<Context> mContext;
    private WeakReference<BookView.BookViewListener> bookViewListener;
    /**
     * Built with the no-argument Handler, so it is bound to the looper of the thread that first
     * loads this class.
     */
    private static Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHOW_DOWNLOAD_FAILED && mContext.get() != null) {
                String message = mContext.get().getResources()
                        .getString(R.string.bs_util_download_failed);
                Utils.showToast(mContext.get(), message);
            }
        }
    };

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        if (handler != null) {
            // Sent for every result code, including ones handled nowhere below.
            handler.sendEmptyMessage(1);
        }
        if (resultCode == 190) {
            // This checks the reference, not its target; updateHandler checks the target again
            // before showing the toast.
            if (resultData != null && mContext != null) {
                boolean isSuccess = resultData.getBoolean("downloadSuccess");
                if (!isSuccess) {
                    updateHandler.sendEmptyMessage(SHOW_DOWNLOAD_FAILED);
                }
            }
        } else if (resultCode == 198) {
            // The listener is only held weakly and is null until setBookViewListener runs, so
            // updates are dropped or only logged in either case.
            if (resultData != null && bookViewListener != null && bookViewListener.get() != null) {
                bookViewListener.get().onUpdateUI(resultData.getInt("downloadStatus"));
            } else {
                Utils.Logd("DownloadResultReceiver",
                        "updateUI failed: dStatus: "
                                + (resultData != null ? resultData.getInt("downloadStatus") : null));
            }
        } else if (resultCode == 194) {// progress update
            if (resultData != null && bookViewListener != null && bookViewListener.get() != null) {
                bookViewListener.get().onUpdateProgress(resultData.getInt("downloadProgress"));

            }
        }
    }

    public DownloadResultReceiver(Handler handler, Context mContext, String titleID) {
        super(handler);
        this.handler = handler;
        this.titleID = titleID;
        DownloadResultReceiver.mContext = new WeakReference<Context>(mContext);
    }

    public void setBookViewListener(BookView.BookViewListener bookViewListener) {
        this.bookViewListener = new WeakReference<BookView.BookViewListener>(bookViewListener);
    }

    /**
     * Requires setBookViewListener to have been called first, and returns null once the listener
     * has been collected.
     */
    public BookView.BookViewListener getBookViewListener() {
        return bookViewListener.get();
    }
}
