package net.dravafen.papertrell.baselibrary.librarydb;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * The unique BookID index is what raises SQLiteConstraintException in BooksViewModel.insertBook
 * when a book is inserted twice, and it keeps getBookById to at most one row.
 */
@Entity(indices = {@Index(value = {"BookID"}, unique = true)})
public class Books {

    // Room treats a value of 0 as unset and assigns the next row id on insert, so an instance
    // built with new Books() becomes a new row unless pk is copied from the stored one.
    @PrimaryKey(autoGenerate = true)
    @NonNull
    private int pk;

    private String BookID;
    private String BookRootPath;
    private String BookName;
    private String BookVersion;
    // ApplicationType and isStatsAccessToken are boxed so they can hold null, unlike the int
    // fields, which start at 0 on a new instance.
    private Integer ApplicationType;
    // DownloadStatus and ZipStatus are matched exactly by the DAO queries and moved in bulk by
    // BooksViewModel.cancelInterruptedDownloads; -2 in either tells BooksViewModel.updateBook to
    // leave that column alone.
    private int DownloadStatus;
    private String DownloadedChecksum;
    private String DownloadedDateTime;
    private int Purchased;
    private String ImgUrl;
    private String CdnUrl;
    private String ZipUrl;
    private String Unzippath;
    private String SplashImage;
    private String accessToken;
    private Integer isStatsAccessToken;
    private String BookImageCheckSum;
    private int BookOrder;
    private String FlurryAPIKey;
    private String TitlePrice;
    private int TitlePurchaseStatus;
    private String Size;
    private int ZipStatus;
    private int TitleType;

    public Books() {
    }

    public int getPk() {
        return pk;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public String getBookID() {
        return BookID;
    }

    public void setBookID(String bookID) {
        BookID = bookID;
    }

    public String getBookRootPath() {
        return BookRootPath;
    }

    public void setBookRootPath(String bookRootPath) {
        BookRootPath = bookRootPath;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String bookName) {
        BookName = bookName;
    }

    public String getBookVersion() {
        return BookVersion;
    }

    public void setBookVersion(String bookVersion) {
        BookVersion = bookVersion;
    }

    public Integer getApplicationType() {
        return ApplicationType;
    }

    public void setApplicationType(Integer applicationType) {
        ApplicationType = applicationType;
    }

    public int getDownloadStatus() {
        return DownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        DownloadStatus = downloadStatus;
    }

    public String getDownloadedChecksum() {
        return DownloadedChecksum;
    }

    public void setDownloadedChecksum(String downloadedChecksum) {
        DownloadedChecksum = downloadedChecksum;
    }

    public String getDownloadedDateTime() {
        return DownloadedDateTime;
    }

    public void setDownloadedDateTime(String downloadedDateTime) {
        DownloadedDateTime = downloadedDateTime;
    }

    public int getPurchased() {
        return Purchased;
    }

    public void setPurchased(int purchased) {
        Purchased = purchased;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public String getCdnUrl() {
        return CdnUrl;
    }

    public void setCdnUrl(String cdnURL) {
        CdnUrl = cdnURL;
    }

    public String getZipUrl() {
        return ZipUrl;
    }

    public void setZipUrl(String zipUrl) {
        ZipUrl = zipUrl;
    }

    public String getUnzippath() {
        return Unzippath;
    }

    public void setUnzippath(String unzippath) {
        Unzippath = unzippath;
    }

    public String getSplashImage() {
        return SplashImage;
    }

    public void setSplashImage(String splashImage) {
        SplashImage = splashImage;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getIsStatsAccessToken() {
        return isStatsAccessToken;
    }

    public void setIsStatsAccessToken(Integer statsAccessToken) {
        isStatsAccessToken = statsAccessToken;
    }

    public String getBookImageCheckSum() {
        return BookImageCheckSum;
    }

    public void setBookImageCheckSum(String bookImageCheckSum) {
        BookImageCheckSum = bookImageCheckSum;
    }

    public int getBookOrder() {
        return BookOrder;
    }

    public void setBookOrder(int bookOrder) {
        BookOrder = bookOrder;
    }

    public String getFlurryAPIKey() {
        return FlurryAPIKey;
    }

    public void setFlurryAPIKey(String flurryAPIKey) {
        FlurryAPIKey = flurryAPIKey;
    }

    public String getTitlePrice() {
        return TitlePrice;
    }

    public void setTitlePrice(String titlePrice) {
        TitlePrice = titlePrice;
    }

    public int getTitlePurchaseStatus() {
        return TitlePurchaseStatus;
    }

    public void setTitlePurchaseStatus(int titlePurchaseStatus) {
        TitlePurchaseStatus = titlePurchaseStatus;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public int getZipStatus() {
        return ZipStatus;
    }

    public void setZipStatus(int zipStatus) {
        ZipStatus = zipStatus;
    }

    public int getTitleType() {
        return TitleType;
    }

    public void setTitleType(int titleType) {
        TitleType = titleType;
    }

    // Looks up the stored row with this BookID, copies in what this instance lacks, and returns
    // this same object. Nothing changes when BookID is null or empty or no row matches. pk is
    // always taken from the row, so a later Room update, delete or replace targets it. The five
    // string fields are filled only when null or empty here: with CdnUrl empty here and set in the
    // row, the row's value is used; with CdnUrl set here, it stays. The int statuses have no empty
    // value, so the flags decide whether the stored ones replace them.
    public Books updateDataFromDb(Context context, boolean dbDownloadStatus, boolean dbZipStatus) {
        if (!TextUtils.isEmpty(getBookID())) {
            Books bookFromDb = LibraryDB.getLibraryDB(context).getBooksDao().getBookById(getBookID());
            if (bookFromDb != null) {
                setPk(bookFromDb.getPk());
                if (TextUtils.isEmpty(getCdnUrl()))
                    setCdnUrl(bookFromDb.getCdnUrl());
                if (TextUtils.isEmpty(getImgUrl()))
                    setImgUrl(bookFromDb.getImgUrl());
                if (TextUtils.isEmpty(getBookImageCheckSum()))
                    setBookImageCheckSum(bookFromDb.getBookImageCheckSum());
                if (TextUtils.isEmpty(getDownloadedChecksum()))
                    setDownloadedChecksum(bookFromDb.getDownloadedChecksum());
                if (TextUtils.isEmpty(getTitlePrice()))
                    setTitlePrice(bookFromDb.getTitlePrice());
                if (dbDownloadStatus)
                    setDownloadStatus(bookFromDb.getDownloadStatus());
                if (dbZipStatus)
                    setZipStatus(bookFromDb.getZipStatus());
            }
        }
        return this;
    }
}
