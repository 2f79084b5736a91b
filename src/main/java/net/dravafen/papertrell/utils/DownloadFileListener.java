/*
 * Callback contract for a multi-URL download: int progress, a report per finished or failed URL, a
 * final call, and two stored boolean flags.
 */
package net.dravafen.papertrell.utils;

/**
 * Told by DownloadHandler how a download of one or more URLs goes.
 */
public interface DownloadFileListener {

    boolean getIsDownloadCancelled();

    void onProgressDownloading(int progress);

    void onCompletedUrl(String url);

    void onErrorDownloadingUrl(String url);

    /**
     * Called once all URLs are done.
     */
    void onTaskComplete();

    void setIsActivityActive(boolean isActive);

    boolean getIsActivityActive();
}
