/*
 * Handles taps on a bookshelf title and picks the action from the title's download status and the
 * tapped part of the view: open a detail screen, buy or download, open the downloaded book, or
 * update it. The one-argument onClick reads the stored zip status and may ask for confirmation
 * first. It then calls the three-argument onClick, which sets the shared current-book checksum
 * before branching. A download either runs GetDownloadUrlAsynch to get a URL from the server, or
 * calls startDownload straight away; startDownload hands the title to DownloadService with a
 * result receiver. Opening runs RunApplicationAsynch, which loads the book's XML and starts its
 * home component. Per-title flags and statuses are kept in the activity's shared preferences and
 * copied into the books view model.
 */
package net.dravafen.papertrell.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.ShowAlert;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.purchase.PendingPurchases;
import net.dravafen.papertrell.purchase.PurchaseHandler;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.util.DownloadResultReceiver;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

/**
 * Each instance belongs to one title and one BookView. The context passed in must be a
 * PapyrusBaseLibraryActivity, because the constructor casts it and many methods use its
 * preferences and view model.
 */
public class AppClickListener implements View.OnClickListener {

	private static final String TAG = AppClickListener.class.getName();
	/**
	 * Only updateBook sets this, and it stays true for the life of the listener. While it is true,
	 * storePreDownloadData keeps the restore status at 4 and marks the title with status 5 instead
	 * of 1.
	 */
	private boolean isUpdate = false;
	/**
	 * The status to restore if the download URL lookup fails. It is -1 until a download starts,
	 * then 0 for a fresh download or 4 for an update, and it is saved under a per-title preference
	 * key.
	 */
	private int fileStatusBeforeAction = -1;
	private boolean isActivityActive;
	private TitleObject titleObject;
	private BookView bookView;
	/**
	 * showLoader creates this on first use and dismissLoader clears it, so the next open builds a
	 * new dialog.
	 */
	private ProgressDialog pdLoader;
	private Context mContext;
	private PapyrusBaseLibraryActivity papyrusBaseLibrary;
	private boolean isFromLibrary;
	private int btnType;
	private FrameLayout flCover;

	/**
	 * Compared with btnType only in the status-4 branch: a tap on the container opens the book and
	 * a tap on the button updates it.
	 */
	public final static int BTN_TYPE_CONTAINER = 0X00FF0000;
	public final static int BTN_TYPE_BUTTON = 0X00FF0001;

	private static int MAX_DOWNLOAD_PROCESS = 1;
	/**
	 * Saved by the last routed click so that installBook, which takes no argument, can pass it to
	 * startDownload.
	 */
	private Boolean isSample = false;
	/**
	 * True when this title's stored zip status is 1, the value insertOrUpdate writes for a sample
	 * row. It is passed on as isSample to the three-argument onClick.
	 */
	boolean isSampleclickExist = false;

	private static final int COLOR_DOWNLOAD_BTN_BG = Color.parseColor("#BBC3CD");
	private static final int COLOR_OPEN_BTN_ = Color.parseColor("#000000");
	private static final int COLOR_UPDATE_BTN_ = Color.parseColor("#FF6633");

	private String progressMsgPrefix = "";

	/**
	 * The base directory plus a separator. RunApplicationAsynch appends titleId/checksum/ and the
	 * XML file name to it.
	 */
	private String UNZIP_LOCATION;

	public AppClickListener(Context con, TitleObject livingObj, int _btnType,
			boolean fromLibrary, FrameLayout cover, BookView.BookViewListener listener) {
		this.UNZIP_LOCATION = PapyrusConst.PAPYRUS_BASE_DIRECTORY
				+ File.separator;
		this.titleObject = livingObj;
		Utils.Logv("APPCLICKCHECKSUM",
				"checksum" + livingObj.getSampleTitleChecksum());
		this.isFromLibrary = fromLibrary;
		this.mContext = con;
		papyrusBaseLibrary = (PapyrusBaseLibraryActivity) con;
		this.btnType = _btnType;
		this.flCover = cover;
		// This listener is later given to every DownloadResultReceiver that startDownload creates,
		// so download results reach the BookView.
		this.bookViewListener = listener;
	}

	/**
	 * Replacing the title does not repaint the button; the button changes only on a later status
	 * update.
	 */
	public void updateTitleObject(TitleObject object) {
		this.titleObject = object;
	}

	/**
	 * Must run before any click, because onClick, pushPeningPurchaseInfo and the button updates
	 * all use bookView. It also paints the button for the title's current status with
	 * initFirstTime set to true.
	 */
	public void initViews(View bookView, View pbDownloading) {
		this.bookView = (BookView) bookView;
		if (DownloadService.isPending(titleObject.getTitleID())) {
		}
		setButtonStatusUI(titleObject.getDownloadStatus(), true);
	}

	private BookView.BookViewListener bookViewListener;

	/**
	 * A null view does nothing. The layout refresh runs before routing, so the BookView is redrawn
	 * even when the confirmation dialog stops the click.
	 */
	@Override
	public void onClick(View v) {
		if (bookView != null) {
			bookView.invalidate();
			bookView.requestLayout();
		}
		if (v != null) {
			if (getZipstatus() == 1) {
				isSampleclickExist = true;
			} else {
				isSampleclickExist = false;
			}
			Utils.Logv("Check", "isSampleclickExist called -- " + v.getId());

			// All four conditions must hold: the global IS_FOR_ALL_TITLES flag is set, the title's
			// status is 2, the current book id is not empty, and that id differs from this title's
			// id (case ignored). Otherwise the click is routed at once.
			if (PapyrusConst.IS_FOR_ALL_TITLES
					&& titleObject.getDownloadStatus() == 2
					&& !PapyrusConst.CURRENT_BOOK_ID.equalsIgnoreCase("")
					&& !PapyrusConst.CURRENT_BOOK_ID
							.equalsIgnoreCase(titleObject.getTitleID())) {
				final View view = v;
				new ShowAlert(
						mContext,
						"You will be leaving the " + PapyrusConst.APP_NAME
								+ " App. Do you wish to continue?", "OK",
						"Cancel", "Open Book",
						new ShowAlert.ShowAlertListener() {

							@Override
							public void onPositiveBtnClicked() {
								PapyrusConst.GO_TO_HOME_ACTIVITY = true;
								// Setting this flag to false makes later clicks skip the
								// confirmation, because the condition above requires it to be
								// true.
								PapyrusConst.IS_FOR_ALL_TITLES = false;

								// btnType and isSampleclickExist are read when OK is pressed, not
								// when the dialog was built.
								AppClickListener.this.onClick(view, btnType, isSampleclickExist);
							}

							@Override
							public void onNegativeBtnClicked() {
								return;
							}
						});

				return;
			} else {
				onClick(v, btnType, isSampleclickExist);
			}

		}
	}

	/**
	 * Parses element 2 of the stored status array for this title. Returns -1 when the array is
	 * empty or that element is an empty string; for example, "1" gives 1, and onClick then treats
	 * the click as a sample.
	 */
	private int getZipstatus() {
		int Zipstatus = -1;
		String[] arrBookStatus = CustomBookShelfUtils
				.getDownloadedBooksStatus(
						(PapyrusBaseLibraryActivity) mContext,
						titleObject.getTitleID());
		if (arrBookStatus.length > 0) {
			if (!arrBookStatus[2].equals("")) {
				Zipstatus = Integer.parseInt(arrBookStatus[2]);
			}
		}

		return Zipstatus;

	}

	/**
	 * First saves the library tab state, 2 for a sample and 0 otherwise. It then sets
	 * CURRENT_BOOK_CHECKSUM, preferring the stored checksum at index 1 and falling back to the
	 * title's sample or full checksum. Only after that does it choose between the detail screen
	 * and the status branch, so readBook and RunApplicationAsynch see the checksum chosen here.
	 */
	@SuppressLint("NewApi")
	public void onClick(final View v, int btnType, boolean isSample) {
		Utils.Logv("Check", "sample called -- " + isSample);

		String[] arrBookStatus = CustomBookShelfUtils
				.getDownloadedBooksStatus(
						(PapyrusBaseLibraryActivity) mContext,
						titleObject.getTitleID());

		if (bookView != null) {
			bookView.invalidate();
			bookView.requestLayout();
		}

		if (isSample) {
			SharedPref.setValueBookShelf(mContext,
					SharedPref.BookShelfSharedPrefKeys.LIBRARY_TAB_STATE,
					String.valueOf(2));

			if (arrBookStatus.length > 1 && arrBookStatus[1] != null && !arrBookStatus[1].equals("")) {
				PapyrusConst.CURRENT_BOOK_CHECKSUM = arrBookStatus[1];
			} else {
				PapyrusConst.CURRENT_BOOK_CHECKSUM = titleObject
						.getSampleTitleChecksum();
			}
		} else {
			SharedPref.setValueBookShelf(mContext,
					SharedPref.BookShelfSharedPrefKeys.LIBRARY_TAB_STATE,
					String.valueOf(0));

			if (arrBookStatus.length > 1 && arrBookStatus[1] != null && !arrBookStatus[1].equals("")) {
				PapyrusConst.CURRENT_BOOK_CHECKSUM = arrBookStatus[1];
			} else {
				PapyrusConst.CURRENT_BOOK_CHECKSUM = titleObject
						.getBookChecksum();
			}
		}

		Utils.Logd(TAG, TAG + " clicked book status is:"
				+ titleObject.getDownloadStatus() + " & name :"
				+ titleObject.getTitleName());

		// The class-name check stops the detail screen from opening itself again when the click
		// comes from BookDetailActivity.
		if (BookShelfTheme.TITLE_CLICK_ACTION == BookShelfTheme.EnumClickAction.OPEN_DETAILS
				&& !mContext.getClass().getName()
						.equals(BookDetailActivity.class.getName())) {

			// Utils.doExecuteOnExecutor chooses between the thread-pool executor and plain
			// execute; readBook uses the same pattern.
			if (Utils.doExecuteOnExecutor()) {
				new OpenBookDetailAsync().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new OpenBookDetailAsync().execute();
			}
		} else {
			this.isSample = isSample;
			// A title whose download is still pending in DownloadService ignores clicks entirely.
			if (!DownloadService.isPending(titleObject.getTitleID())) {
				// A pending purchase comes first: whenever stored purchase data exists, the status
				// switch is skipped.
				if (!pushPeningPurchaseInfo()) {
					switch (titleObject.getDownloadStatus()) {
					case 0: {

						if (Utils.checkNetworkAndShowToast(mContext, true)) {
							if (CustomBookShelfUtils.doShowFoceLogin(mContext,
									EnumForceLogin.DOWNLOAD)
									&& !BookView.isBundledBook(titleObject,
											mContext)) {
								Bundle b = new Bundle();
								String Url = "papertrell://navigatetotitle/"
										+ titleObject.getTitleID();
								Uri mUri = Uri.parse(Url);
								b.putParcelable(
										PapyrusConst.NAVIGATION_URL,
										mUri);
								CustomBookShelfUtils.showLoginScreen(mContext,
										b);
							} else {

								try {
									buyBook(isSample);
								} catch (Exception e) {
									Utils.Loge("DOWNLOAD FAILED",
											"DOWNLOAD FAILED BECAUSE "
													+ e.getMessage());
									Utils.Loge("DOWNLOAD FAILED",
											"DOWNLOAD FAILED BECAUSE " + e);
								}

							}
						}
					}
						break;
					case 2: {
						// Opening needs login only when forced login applies to opening and the
						// title is not bundled; in that case the login screen gets no navigation
						// bundle.
						if (CustomBookShelfUtils.doShowFoceLogin(mContext,
								EnumForceLogin.OPENTITLE)
								&& !BookView.isBundledBook(titleObject,
										mContext)) {
							CustomBookShelfUtils.showLoginScreen(mContext, null);
						} else {
							readBook(isSample);
						}
					}
						break;
					case 4: {
						// Any other btnType does nothing. Statuses not listed here, such as 1 or
						// 5, fall to default and the click is ignored.
						if (btnType == BTN_TYPE_CONTAINER) {
							// open
							readBook(isSample);
						} else if (btnType == BTN_TYPE_BUTTON) {
							// update
							updateBook(isSample);
						}
					}
						break;
					default:
						break;
					}
				}
			}
		}

	}

	/**
	 * Returns true when stored purchase data for this title is a non-empty string. The BookView is
	 * then reset to status 0, and a PurchaseHandler sends the data unless a push is already
	 * running. It returns true even when a push was already running, so the click's normal action
	 * is still blocked.
	 */
	public boolean pushPeningPurchaseInfo() {
		String postData = PendingPurchases.getStoreData(mContext,
				titleObject.getTitleID());
		if (!postData.equals("")) {
			bookView.updateUI(0, isFromLibrary, true);
			if (!PendingPurchases.isPushingData(mContext,
					titleObject.getTitleID())) {
				new PurchaseHandler(papyrusBaseLibrary, bookView, null)
						.pushDataToServer(postData, false);
			}
			return true;
		}
		return false;
	}

	private void updateBook(boolean isSample) {
		// Needs the network and the same login check as a download. isUpdate and restore status 4
		// are set before downloadBook, so storePreDownloadData writes status 5. downloadBook with
		// a null URL looks the URL up in the background, so renameTitleIdDirectory runs before the
		// download itself starts.
		if (Utils.checkNetworkAndShowToast(mContext, true)) {
			if (CustomBookShelfUtils.doShowFoceLogin(mContext,
					EnumForceLogin.DOWNLOAD)
					&& !BookView.isBundledBook(titleObject, mContext)) {
				CustomBookShelfUtils.showLoginScreen(mContext, null);
			} else {

				isUpdate = true;
				fileStatusBeforeAction = 4;

				// Clear the web cache so updated web content is not served
				// from the old cache
				WebView tempwebview = new WebView(mContext);
				// The temporary WebView exists only to make this call; clearCache(true) clears the
				// WebView cache for the whole application, including files on disk.
				tempwebview.clearCache(true);
				downloadBook(null, isSample);
				renameTitleIdDirectory(isSample);

			}
		}
	}

	/**
	 * Static, so the last path worked out by any listener is seen by all of them.
	 */
	public static String dirpath = "";

	/**
	 * Takes the first entry listed under base/titleId as bookappdir. dirpath ends as that entry's
	 * path, or as an empty string when the listing is null or empty; new File("").exists() is
	 * false, so nothing is renamed in that case.
	 */
	public void renameTitleIdDirectory(boolean isSample) {
		dirpath = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator
				+ titleObject.getTitleID();
		String bookappdir = "";
		File[] list = Utils.getDirectoryList(dirpath);
		if (list != null && list.length > 0) {
			Utils.Logv("CACHE", "file name --> " + list[0]);
			bookappdir = list[0].toString();
		} else {
			Utils.Logv("CACHE", "file name --> " + "length is zero ");
		}
		Utils.isSampleChecksumfolder(
				(PapyrusBaseLibraryActivity) mContext,
				titleObject.getTitleID());
		Utils.Logv("CACHE", "bookappdir --> " + bookappdir);
		dirpath = bookappdir;
		File dir = new File(bookappdir);
		if (dir.exists()) {
			Utils.Logv("CACHE", "path --> " + dirpath);

			File file = new File(dirpath);
			dir.renameTo(file);
		}
	}

	/**
	 * Ignored while DownloadService already has this title pending. The pre-download state is
	 * saved first, so the UI and the database show the downloading status before any network work.
	 * A null URL means ask the server through GetDownloadUrlAsynch; a given URL is stored on the
	 * title and the download starts at once with action 100.
	 */
	public void downloadBook(String downloadUrl, boolean isSample) {
		Utils.Logv("MEMORY", "downloadUrl --> " + downloadUrl);
		if (!DownloadService.isPending(titleObject.getTitleID())) {
			if (downloadUrl != null)
				titleObject.setBookDownloadUrl(downloadUrl);

			storePreDownloadData(isSample);

			if (downloadUrl == null) {

				try {
					AsyncTaskExecutor.executeConcurrently(
							new GetDownloadUrlAsynch(isSample), titleObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {

					startDownload(titleObject, 100, isSample);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public void installBook() {
		if (!DownloadService.isPending(titleObject.getTitleID())) {
			storePreDownloadData(false);
			try {

				startDownload(titleObject, 101, isSample);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The order matters: the restore status is saved before the title's status changes, so
	 * rollBackDownloadFailure can return to it. A fresh download saves 0 and sets status 1; an
	 * update saves 4 and sets 5. The cancel flag is reset to false, then the row is written to the
	 * view model and the status copied into preferences.
	 */
	public void storePreDownloadData(boolean isSample) {
		if (!isUpdate) {
			fileStatusBeforeAction = 0;
		}
		setStatusBeforeDownload(fileStatusBeforeAction);
		setCancelDownload(false, titleObject.getTitleID());
		setCurrProgressType(0);
		if (isUpdate) {
			titleObject.setDownloadStatus(5);
			setButtonStatusUI(5, false);

		} else {
			titleObject.setDownloadStatus(1);
			setButtonStatusUI(1, false);

		}
		insertOrUpdate(titleObject, isSample);// for inserting row into db

		updateFileData(titleObject.getTitleID(), titleObject.getDownloadStatus());
	}

	@SuppressLint("NewApi")
	private void readBook(boolean isSample) {
		deletePreference(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_CANCELDOWNLOAD
				+ "." + titleObject.getTitleID());
		deletePreference(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_DOWNLOAD_STATUS
				+ "." + titleObject.getTitleID());

		PapyrusConst.CURRENT_BOOK_ID = titleObject.getTitleID();
		PapyrusConst.CURRENT_TITLE_TYPE = titleObject.getTitleType();
		PapyrusConst.APP_NAME = titleObject.getTitleName();
		PapyrusConst.CURRENT_BOOK_NAME = PapyrusConst.APP_NAME;

		System.gc();

		showLoader("", "Opening app...");
		CustomBookShelfUtils.trackBookShelfEvent(titleObject,
				"OpenTitle", mContext);
		PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM = PapyrusConst.CURRENT_BOOK_CHECKSUM;
		if (Utils.doExecuteOnExecutor()) {
			new RunApplicationAsynch(isSample)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new RunApplicationAsynch(isSample).execute();
		}

	}

	private void setCurrProgressType(int i) {
	}

	/**
	 * Reuses the existing dialog if there is one. If Utils returns null, nothing is shown.
	 */
	public void showLoader(String title, String msg) {
		if (pdLoader == null) {
			pdLoader = Utils.getNewProgressDialog(mContext, "", false, true);
		}
		if (pdLoader != null) {
			pdLoader.setTitle(title);
			pdLoader.setMessage(msg);
			pdLoader.show();
		}

	}

	private void hideLoader() {
		if (pdLoader != null) {
			pdLoader.dismiss();
		}
	}

	/**
	 * Unlike hideLoader, this also drops the reference, so the next showLoader creates a new
	 * dialog.
	 */
	private void dismissLoader() {
		if (pdLoader != null) {
			pdLoader.dismiss();
			pdLoader = null;
		}
	}

	private void setButtonStatusUI(int status, boolean initFirstTime) {
		setCustomShelfDownloadBtnStatusUI(status, initFirstTime);
	}

	private void buyBook(boolean isSample) {
		bookView.downloadOrBuyBook(isSample);
	}

	/**
	 * Always posts to the UI thread, so it can be called from any thread; the context must be an
	 * Activity for the cast.
	 */
	private void setCustomShelfDownloadBtnStatusUI(final int status,
			final boolean initfirsttime) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {

				Utils.Logd(TAG, " setting button status " + status
						+ " for book :" + titleObject.getTitleName());

				bookView.updateUI(status, isFromLibrary, initfirsttime);
			}

		});

	}

	@SuppressLint("NewApi")
	public void startDownload(TitleObject fileObject, int actionType,
			boolean isSamplecalled) throws Exception {
		Utils.Logd("download url",
				"download url:"
						+ fileObject.getBookDownloadUrl());
		if ((fileObject.getBookDownloadUrl() != null && !fileObject
				.getBookDownloadUrl().equals(""))
				|| actionType != 100) {

			if (!DownloadService.getDownloadingFiles().isEmpty()) {
				bookView.showWaitingScreen();
			}

			if (actionType != 101) {
				Intent downloadService = new Intent(mContext,
						DownloadService.class);
				downloadService.putExtra("titleObject", fileObject);
				downloadService.putExtra("actionType", actionType);
				DownloadResultReceiver resultReceiver = new DownloadResultReceiver(
						null, mContext.getApplicationContext(),
						fileObject.getTitleID());

				if (bookViewListener != null) {
					resultReceiver.setBookViewListener(bookViewListener);

				}
				receiverMap.put(fileObject.getTitleID(),
						resultReceiver);
				downloadService.putExtra("resultReceiver", resultReceiver);

				downloadService.putExtra("sampleExist", isSamplecalled);
				mContext.startService(downloadService);
			}

		}

	}

	/**
	 * Logs the TitleDetail-Open event off the main thread, then starts the detail activity on the
	 * main thread in onPostExecute, passing the cover view.
	 */
	private class OpenBookDetailAsync extends AsyncTask<Void, String, Void> {

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			CustomBookShelfUtils.trackBookShelfEvent(titleObject,
					"TitleDetail-Open", mContext);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			CustomBookShelfUtils.startDetailViewActivity(mContext,
					titleObject.getTitleID(), titleObject, flCover);
		}

	}

	/**
	 * Called from a background thread. It asks SocialLayer using the access token and the sample
	 * flag, then pulls the four named nodes out of the XML response. Callers read index 2 as the
	 * message and index 3 as the zip URL. Returns null when no stream comes back.
	 */
	private String[] getDownloadUrl(String titleId, boolean isSampleExist) {
		InputStream in = null;
		in = SocialLayer
				.getDownloadUrl(titleId, MBConst.ACCESS_TOKEN, isSampleExist);
		String downloadUrl = null;

		String[] arrResult = null;
		if (in != null) {
			arrResult = XMLUtils
					.getDocNodeValue(
							in,
							new String[] {
									"StatusCode",
									"Status",
									"Message",
									"TitleZipfile" },
							false);
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		Utils.Logd("download url", "download url : "
				+ downloadUrl);
		return arrResult;
	}

	public void deleteTitleIdDirectory() {
		Utils.Logv("XYZ", "deleteTitleIdDirectory --> ");
		String path = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator
				+ titleObject.getTitleID() + "old";
		File file = new File(path);
		if (file != null) {
			Utils.Logv("XYZ", "deleteTitleIdDirectory --> " + file.exists());
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * On success it calls startDownload with action 100 from onPostExecute; on any error it shows
	 * a toast and rolls the status back.
	 */
	private class GetDownloadUrlAsynch extends
			AsyncTask<TitleObject, String, TitleObject> {

		/**
		 * A non-null value marks failure. It holds the server's message, or fixed generic text
		 * when there is none.
		 */
		private String errorMessage = null;
		private boolean sampleExists;

		private GetDownloadUrlAsynch(boolean sampleexists) {
			this.sampleExists = sampleexists;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			Utils.showToast(mContext, values[0]);
		}

		@Override
		protected TitleObject doInBackground(TitleObject... titleObject) {
			String[] arrResult = getDownloadUrl(titleObject[0].getTitleID(),
					sampleExists);
			// With an empty URL and message "X", errorMessage becomes "X"; with both empty it
			// becomes the generic text. The URL is stored on the title even when it is empty.
			if (arrResult == null) {
				errorMessage = "Some Error occured!";
			} else {
				String downloadUrl = arrResult[3];
				if (downloadUrl.equals("")) {
					if (arrResult[2].equals("")) {
						errorMessage = "Some Error occured!";
					} else {
						errorMessage = arrResult[2];

					}
				}
				titleObject[0].setBookDownloadUrl(downloadUrl);
			}

			return titleObject[0];
		}

		@Override
		protected void onPostExecute(TitleObject result) {
			super.onPostExecute(result);
			if (errorMessage != null) {
				Utils.showToast(mContext, errorMessage);
				rollBackDownloadFailure(result);
			} else {
				try {
					startDownload(result, 100, sampleExists);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Reads the saved restore status back from preferences and puts it on this listener's title.
	 * Then it saves result's status to preferences and the view model and repaints the button.
	 */
	private void rollBackDownloadFailure(final TitleObject result) {
		titleObject.setDownloadStatus(getStatusBeforeDownload());
		updateFileData(result.getTitleID(), result.getDownloadStatus());
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				setButtonStatusUI(result.getDownloadStatus(), false);
			}
		});
	}

	/**
	 * Clears the openedBooks preferences, loads the book XML for the current checksum, sets the
	 * epub flag, saves the current book details and reads the home component properties.
	 * onPostExecute starts the home component when properties were found and always dismisses the
	 * loader.
	 */
	public class RunApplicationAsynch extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		boolean isSampleclicked = false;

		public RunApplicationAsynch(boolean isSample) {
			isSampleclicked = isSample;
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			SharedPreferences prefopenedBook = mContext.getSharedPreferences(
					"openedBooks", 0);
			SharedPreferences.Editor editoropenBook = prefopenedBook.edit();
			editoropenBook.clear();
			editoropenBook.commit();
			// For title T1 with checksum c9, the sample path is UNZIP_LOCATION +
			// "T1/c9/sampleapp.xml" and the full path ends in "T1/c9/app.xml"; the checksum is the
			// one onClick set.
			if (isSampleclicked) {
				PapyrusBaseLibraryActivity.CreateXMLDoc(UNZIP_LOCATION
						+ titleObject.getTitleID() + "/"
						+ PapyrusConst.CURRENT_BOOK_CHECKSUM + "/"
						+ "sampleapp.xml");
			} else {
				PapyrusBaseLibraryActivity.CreateXMLDoc(UNZIP_LOCATION
						+ titleObject.getTitleID() + "/"
						+ PapyrusConst.CURRENT_BOOK_CHECKSUM + "/"
						+ "app.xml");
			}
			try {
				String mainComponent = PapyrusBaseLibraryActivity
						.getStartingComponent(mContext);
				// IS_EPUB_BOOK is true only when the starting component equals the constant
				// checked here. A null, empty or different value, or an XPath error, leaves it
				// false.
				if (mainComponent != null && !mainComponent.equals("")
						&& mainComponent.equalsIgnoreCase("FF05")) {
					PapyrusConst.IS_EPUB_BOOK = true;
				} else {
					PapyrusConst.IS_EPUB_BOOK = false;
				}
			} catch (XPathExpressionException e1) {
				e1.printStackTrace();
				PapyrusConst.IS_EPUB_BOOK = false;
			}
			Utils.storeCurrBookDetails(mContext,
					PapyrusConst.CURRENT_BOOK_ID, PapyrusConst.APP_NAME,
					PapyrusConst.CURR_BOOK_XML_LOC, false);
			// Stays null if XPath fails; onPostExecute then skips the launch but still dismisses
			// the loader.
			ArrayList<HashMap<String, String>> componentProperties = null;
			try {
				componentProperties = PapyrusBaseLibraryActivity
						.getHomeComponentProperties(mContext);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
			return componentProperties;
		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, String>> componentProperties) {
			super.onPostExecute(componentProperties);
			if (componentProperties != null) {
				PapyrusBaseLibraryActivity.startHomeComponent(mContext,
						componentProperties);
			}
			dismissLoader();
		}
	}

	private void updateBooksInOtherViews(int status) {

		if (StoreListView.mapBookViews != null) {
			List<BookView> storeBookView = StoreListView.mapBookViews
					.get(titleObject.getTitleID());
			if (storeBookView != null) {

				for (int i = 0; i < storeBookView.size(); i++) {
					storeBookView.get(i).updateUI(status, false, true);
				}
			}
		}
		if (LibraryAdapter.mapBookViews != null) {
			BookView libraryBookView = LibraryAdapter.mapBookViews
					.get(titleObject.getTitleID());
			if (libraryBookView != null) {
				libraryBookView.updateUI(status, false, true);
			}
		}
	}

	/**
	 * Builds a Books row from the title. A sample that has a sample checksum is stored with zip
	 * status 1 and that checksum; anything else gets zip status 0 and the full checksum. Text
	 * fields that are null, or an empty CDN image, are filled with "NoUpdate", purchase status is
	 * -2, and insertBook is called with true.
	 */
	private void insertOrUpdate(TitleObject titleObject, boolean isSample) {
		int ZipStatus;
		String checksum;
		if (isSample && titleObject.getSampleTitleChecksum() != null) {
			ZipStatus = 1;
			checksum = titleObject.getSampleTitleChecksum();
			Utils.Logv("APPCLICKLIS", "ZIP_STATUS" + ZipStatus);
			Utils.Logv("APPCLICKLIS", "isSample" + isSample);
			Utils.Logv("APPCLICKLIS",
					"Checksum" + titleObject.getSampleTitleChecksum());
		} else {
			ZipStatus = 0;
			checksum = titleObject.getBookChecksum();
			Utils.Logv("APPCLICKLIS", "ZIP_STATUS" + ZipStatus);
			Utils.Logv("APPCLICKLIS", "isSample" + isSample);
			Utils.Logv("APPCLICKLIS",
					"Checksum" + titleObject.getSampleTitleChecksum());
		}

		Books book = new Books();

		if (titleObject.getTitleID() != null) {
			book.setBookID(titleObject.getTitleID());
		}
		if (titleObject.getTitleName() != null) {
			book.setBookName(Encoder.utf8Encode(titleObject.getTitleName()));
		} else {
			book.setBookName("NoUpdate");
		}

		if (titleObject.getTitleImage() != null) {
			book.setImgUrl(titleObject.getTitleImage());
		} else {
			book.setImgUrl("NoUpdate");
		}

		if (titleObject.getCdnTitleImage() != null
				&& !titleObject.getCdnTitleImage().equals("")) {
			book.setCdnUrl(titleObject.getCdnTitleImage());
		} else {
			book.setCdnUrl("NoUpdate");
		}

		if (titleObject.getBookDownloadUrl() != null) {
			book.setZipUrl(titleObject.getBookDownloadUrl());
		} else {
			book.setZipUrl("NoUpdate");
		}
		book.setZipStatus(ZipStatus);
		book.setDownloadStatus(titleObject.getDownloadStatus());

		if (checksum != null) {
			book.setDownloadedChecksum(checksum);
		} else {
			book.setDownloadedChecksum("NoUpdate");
		}
		book.setBookImageCheckSum(titleObject.getImageChecksum());
		book.setBookVersion("1.");
		book.setTitleType(titleObject.getTitleType());
		book.setDownloadedDateTime("NoUpdate");
		book.setTitlePrice("NoUpdate");
		book.setSplashImage("NoUpdate");
		book.setTitlePurchaseStatus(-2);

		papyrusBaseLibrary.booksViewModel.insertBook(book, true);

	}

	/**
	 * Writes the status to both preferences and the view model so the two stay equal.
	 */
	public void updateFileData(String titleID, int status) {
		Utils.Logd(TAG, " updaging book : id:" + titleID + " with status:"
				+ status);

		setFileDownloadStatus(titleID, status);
		papyrusBaseLibrary.booksViewModel.updateDownloadStatus(status, titleID);

	}

	/**
	 * Writes a full row with zip status -2 and "NoUpdate" for date, zip URL and splash image.
	 * insertOrUpdate, by contrast, sets zip status 0 or 1 from the sample flag.
	 */
	public void updateFileData(TitleObject titleObj) {

		Books book = new Books();
		book.setBookID(titleObj.getTitleID());
		book.setBookName(Encoder.utf8Encode(titleObj.getTitleName()));
		if (!TextUtils.isEmpty(titleObj.getCdnTitleImage())) {
			book.setCdnUrl(titleObj.getCdnTitleImage());
		} else {
			book.setCdnUrl("NoUpdate");
		}
		book.setImgUrl(titleObj.getTitleImage());
		book.setDownloadedChecksum(titleObj.getBookChecksum());
		book.setBookImageCheckSum(titleObj.getImageChecksum());

		book.setTitlePrice(titleObj.getPrice());
		book.setDownloadStatus(titleObj.getDownloadStatus());

		book.setDownloadedDateTime("NoUpdate");
		book.setZipUrl("NoUpdate");
		book.setSplashImage("NoUpdate");
		book.setZipStatus(-2);
		book.setTitlePurchaseStatus(-2);
		papyrusBaseLibrary.booksViewModel.insertBook(book, true);

	}

	public void setProgress(int progress) {
		bookView.setProgress(progress);
	}

	/**
	 * One global flag, not stored per title.
	 */
	public void setIsFileDownloading(boolean isDownloading) {
		SharedPreferences prefcancel = papyrusBaseLibrary.papyrusPrefs;
		SharedPreferences.Editor editorcncl = prefcancel.edit();
		editorcncl.putBoolean(
				PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_DOWNLOADING,
				isDownloading);
		editorcncl.commit();
	}

	public boolean getIsFileDownloading() {
		SharedPreferences prefcancel = papyrusBaseLibrary.papyrusPrefs;
		return prefcancel
				.getBoolean(
						PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_DOWNLOADING,
						false);
	}

	/**
	 * The key is the status prefix, a dot and the id. getFileDownloadStatus returns 0 when the key
	 * is absent.
	 */
	public void setFileDownloadStatus(String fileID, int status) {

		SharedPreferences prefcancel = papyrusBaseLibrary.papyrusPrefs;
		SharedPreferences.Editor editorcncl = prefcancel.edit();
		editorcncl
				.putInt(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_DOWNLOAD_STATUS
						+ "." + fileID, status);
		editorcncl.commit();
	}

	public int getFileDownloadStatus(String fileID) {
		SharedPreferences prefcancel = papyrusBaseLibrary.papyrusPrefs;
		return prefcancel
				.getInt(PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_DOWNLOAD_STATUS
						+ "." + fileID, 0);

	}

	/**
	 * Uses the same dot-separated per-title key. storePreDownloadData resets it to false, and
	 * readBook deletes it when the book opens.
	 */
	public void setCancelDownload(boolean isCancel, String fileID) {

		SharedPreferences prefcancel = papyrusBaseLibrary.papyrusPrefs;
		SharedPreferences.Editor editorcncl = prefcancel.edit();
		editorcncl
				.putBoolean(
						PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_CANCELDOWNLOAD
								+ "." + fileID, isCancel);
		editorcncl.commit();

	}

	public boolean getCancelDownload(String fileID) {

		SharedPreferences prefcancel = papyrusBaseLibrary.papyrusPrefs;
		return prefcancel
				.getBoolean(
						PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_CANCELDOWNLOAD
								+ "." + fileID, false);

	}

	/**
	 * Any exception during removal is swallowed, so deleting a missing key or a failed commit is
	 * silent.
	 */
	public void deletePreference(String preferenceElement) {
		try {
			SharedPreferences preferences = papyrusBaseLibrary.papyrusPrefs;
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(preferenceElement);
			editor.commit();
		} catch (Exception e) {

		}
	}

	public void setIsDownloadActivityActive(boolean value) {

		SharedPreferences prefdownloadactiviyActive = papyrusBaseLibrary.papyrusPrefs;
		SharedPreferences.Editor editordownloadactiviyActive = prefdownloadactiviyActive.edit();
		editordownloadactiviyActive
				.putBoolean(
						PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_DOWNLOADACTIVITY_ACTIVE,
						value);
		editordownloadactiviyActive.commit();

	}

	public boolean getIsDownloadActiviyActive() {
		SharedPreferences prefdownloadactiviyActive = papyrusBaseLibrary.papyrusPrefs;
		return prefdownloadactiviyActive
				.getBoolean(
						PapyrusBaseLibraryActivity.PAPYRUS_PREFERENCES_FILE_DOWNLOADACTIVITY_ACTIVE,
						false);
	}

	/**
	 * The key uses an underscore, not a dot, and takes the id from this listener's title rather
	 * than a parameter. getStatusBeforeDownload defaults to 0, so a rollback with no saved value
	 * sets status 0.
	 */
	public void setStatusBeforeDownload(int status) {

		SharedPreferences prefepredownloadstatus = papyrusBaseLibrary.papyrusPrefs;
		SharedPreferences.Editor editorepredownloadstatus = prefepredownloadstatus.edit();
		editorepredownloadstatus.putInt(
				"papyrus.preferences.file.predownloadstatus_"
						+ titleObject.getTitleID(), status);
		editorepredownloadstatus.commit();

	}

	public int getStatusBeforeDownload() {

		SharedPreferences prefepredownloadstatus = papyrusBaseLibrary.papyrusPrefs;
		return prefepredownloadstatus.getInt(
				"papyrus.preferences.file.predownloadstatus_"
						+ titleObject.getTitleID(), 0);
	}

	/**
	 * Static and shared by every listener. startDownload keeps one receiver per title id, and a
	 * later download of the same title replaces the earlier entry.
	 */
	public static HashMap<String, DownloadResultReceiver> receiverMap = new HashMap<String, DownloadResultReceiver>();

}
