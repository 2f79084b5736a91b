/*
 * Callback contract between DownloadFileAsync and the screen that started it. The downloader reads
 * the title and the cancel flag, reports progress and the final outcome, and both sides can set
 * and read the active flag.
 */
package net.dravafen.papertrell.util;

import net.dravafen.papertrell.bookshelfparser.TitleObject;

/**
 * Told by DownloadFileAsync how the download of a title's zip goes.
 */
public interface OnFileDownloadListener {

    /**
     * The title being downloaded; its status is set and saved through updateFileData.
     */
    TitleObject getCurrentFileObject();

    void updateFileData();

    void updateProgress(int progress);

    boolean getIsDownloadCancelled();

    void setIsActivityActive(boolean isActive);

    boolean getIsActivityActive();

    void onFileDownload(String filePath, boolean isSuccess, boolean updateUI);

    /**
     * filePath is null when the download failed.
     */
    void onFileDownload(String filePath, boolean isSuccess, boolean updateUI, boolean isSample);
}
