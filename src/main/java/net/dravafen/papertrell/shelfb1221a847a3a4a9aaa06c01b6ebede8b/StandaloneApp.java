/*
 * Runs a single bundled book as an app of its own. A splash screen shows for at least two seconds
 * while a background task reads the Books/Book.xml asset, looks the book up in the local books
 * database and decides whether its content is already extracted. If it is not, the book zip is
 * copied from the assets or downloaded and then unzipped, while a timer feeds progress percentages
 * into a progress dialog at the bottom of the screen. runApplication goes ahead only after the
 * splash time has passed. It is called once the book is ready, or from the splash runnable if the
 * book was ready first, and it then launches the book's home component. Fields such as fileobject,
 * the two readiness flags and the timer are shared between the UI thread, the async tasks and the
 * timer thread.
 */
package net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.util.DownloadFileAsync;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.util.OnFileDownloadListener;
import net.dravafen.papertrell.util.UnZip;
import net.dravafen.papertrell.util.UnZipListener;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class StandaloneApp extends PapyrusBaseLibraryActivity implements UnZipListener {

	/**
	 * Results of initApplication. RenderBookAsynch.onPostExecute branches on these three values to
	 * choose between launching, copying or downloading, and unzipping.
	 */
	private static final int BOOK_EXTRACTED = 0;
	private static final int BOOK_NOT_EXTRACTED = 1;
	private static final int ERROR = -1;
	/**
	 * The book being opened. It is built in checkBookExtractedState and then read by the download
	 * listener, the unzip step and the launch task.
	 */
	private TitleObject fileobject = null;

	private Context mContext;
	/**
	 * Set once the content is extracted, either from the database state or after unzipping. The
	 * splash runnable checks it before launching.
	 */
	private boolean isbookReadyToRead = false;
	/**
	 * Set by the splash runnable after its two-second delay. runApplication does nothing until
	 * this is true.
	 */
	private boolean isSplashTimecomplete = false;
	private Resources mResources;

	private ImageView ivSplash;
	
	// Standalone app book XML location
	private final String BOOK_TAB_XML_PATH = "Books/Book.xml";
	private final String BOOK_NORMAL_XML_PATH = "Books/Book.xml";
	private String xml_asset_path;
	private ProgressDialog pdLoader;
	private String zipfileurl = "";
	/**
	 * Root folder for extracted books, set in onCreate to the base directory plus a separator.
	 * Each book unzips under <root><titleID>/<checksum>/.
	 */
	private static String UNZIP_LOCATION = "";
	private Handler mhandler = new Handler();

	/**
	 * Toggled in onResume and onPause. The timer only posts progress updates while the activity is
	 * resumed.
	 */
	private boolean isAcitivityActive = false;
	/**
	 * Picks the wording of the progress message: the downloading text while true, the installing
	 * text once unzipping starts.
	 */
	private boolean isDownloading = false;

	/**
	 * Progress poller. startTimer creates it only when null and cancelTimer nulls it, so at most
	 * one runs at a time.
	 */
	private Timer timerProcess = null;

	// Android handler to handle update of the progressbar
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Builds the message from the phase text and the title's progress. For
					// example, with isDownloading true and a progress of 42, it shows the
					// downloading text followed by "42%".
					final String msg = (new StringBuilder()
							.append(isDownloading ? mContext
									.getResources()
									.getString(
											R.string.loader_downloading__first_time_msg)
									: mContext.getResources().getString(
											R.string.installing_msg))
							.append(fileobject.getProgress()).append("%")
							.toString());
					showLoader(msg);
				}
			});
		}
	};

	/**
	 * Most callbacks are stubs. A successful download moves straight on to unzipping, and a
	 * failure stops the progress, shows a toast and offers a retry.
	 */
	private OnFileDownloadListener fileDownloadListener = new OnFileDownloadListener() {

		// updateProgress, setIsActivityActive and updateFileData are empty, so progress reaches
		// the dialog only through the timer polling fileobject.
		@Override
		public void updateProgress(final int plength) {
		}

		@Override
		public void setIsActivityActive(final boolean isactive) {

		}

		// A successful download goes straight into unzipBook. A failure stops the timer, drops
		// queued progress messages, closes the dialog and offers a retry through showAlert.
		@Override
		public void onFileDownload(final String path, final boolean result,
				final boolean updateTile) {
			if (result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoader(StandaloneApp.this.mContext.getResources()
								.getString(R.string.installing__app_msg));
					}
				});
				unzipBook();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelTimer();
						downloadHandler.removeMessages(0);
						pdLoader.dismiss();
						Utils.showToast(mContext, mContext.getResources()
								.getString(R.string.problem_downloading_message));
						showAlert();
					}
				});
			}
		}

		@Override
		public void updateFileData() {

		}

		@Override
		public boolean getIsDownloadCancelled() {
			return false;
		}

		// Returns false whatever the activity's real state is.
		@Override
		public boolean getIsActivityActive() {
			return false;
		}

		@Override
		public TitleObject getCurrentFileObject() {
			return fileobject;
		}

		// Same success path as the three-argument overload. On failure this one only shows a
		// toast, leaving the timer and dialog as they are.
		@Override
		public void onFileDownload(final String path, final boolean result,
				final boolean updateTile, boolean isSample) {
			if (result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoader(StandaloneApp.this.mContext.getResources()
								.getString(R.string.installing__app_msg));
					}
				});
				unzipBook();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showToast(mContext, mContext.getResources()
								.getString(R.string.problem_downloading_message));
					}
				});
			}
		}
	};

	/**
	 * Decides on a background thread whether the book must be prepared, then acts on the UI thread
	 * according to the status.
	 */
	private class RenderBookAsynch extends AsyncTask<Void, String, Integer> {
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Progress values are the texts passed to publishProgress, shown in the loader dialog
			// on the UI thread.
			showLoader(values[0]);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int renderstatus = ERROR;
			renderstatus = initApplication();
			if (renderstatus == BOOK_EXTRACTED) {
				// Book is already extracted, nothing to prepare
			} else if (renderstatus == BOOK_NOT_EXTRACTED) {
				// A zip shipped inside the APK takes priority over downloading. The result is kept
				// in a field so onPostExecute can choose between the unzip and download branches.
				bookExistsInAsset = FileUtils.fileExistsInAsset(mContext,
						"Books", "Book.zip");
				if (bookExistsInAsset) {
					publishProgress(mContext.getResources().getString(
							R.string.setting_up_for_the_first_time_msg));
					// Copies the bundled zip to the title's zip location before onPostExecute
					// calls unzipBook.
					DownloadService.copyBookZip(mContext, fileobject,
							"Books/Book.zip");
					publishProgress(mContext.getResources().getString(
							R.string.msg_installing));
				}
			} else {
				renderstatus = ERROR;
			}

			return renderstatus;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// ERROR, or a null result, matches no branch, so the splash screen stays without any
			// next step.
			if (result != null) {
				if (result == BOOK_EXTRACTED) {
					runApplication();
				} else if (result == BOOK_NOT_EXTRACTED && !bookExistsInAsset) {

					showStatusBar();
					if (Utils.checkNetworkStatus(mContext)) {
						// clearCache(true) also removes the WebView disk cache before the first
						// download starts.
						WebView webview = new WebView(mContext);
						webview.clearCache(true);

						downloadFile();
					} else {
						showAlert();
					}
				} else if (result == BOOK_NOT_EXTRACTED && bookExistsInAsset) {
					unzipBook();
				}
			}

		}
	}

	/**
	 * Publishes the current book's ID and checksum to PapyrusConst, builds the app XML document
	 * once, and reads the home component properties in the background before starting the home
	 * component.
	 */
	private class RunApplicationAsynch extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {

			PapyrusConst.CURRENT_BOOK_ID = fileobject.getTitleID();
			PapyrusConst.CURRENT_BOOK_CHECKSUM = fileobject.getBookChecksum();
			PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM = PapyrusConst.CURRENT_BOOK_CHECKSUM;

			// The flag is shared with saveSplashImage, so app.xml is parsed at most once per
			// activity instance.
			if (!isXMLDocGeneraged) {
				CreateXMLDoc(UNZIP_LOCATION + fileobject.getTitleID() + "/"
						+ fileobject.getBookChecksum() + "/app.xml");
				isXMLDocGeneraged = true;
			}

			Utils.storeCurrBookDetails(mContext, PapyrusConst.CURRENT_BOOK_ID,
					PapyrusConst.APP_NAME, PapyrusConst.CURR_BOOK_XML_LOC, true);
			selectedBookLocation = fileobject.getUnzipLocation();

			ArrayList<HashMap<String, String>> arrangedList = null;

			try {
				arrangedList = getHomeComponentProperties(mContext);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
			// Stays null if the XPath lookup fails, and onPostExecute then starts nothing.
			return arrangedList;
		}

		@Override
		protected void onPostExecute(
				ArrayList<HashMap<String, String>> arrangedList) {
			super.onPostExecute(arrangedList);

			if (!PapyrusConst.IS_BLACKBERRY) {
				finish();
			}

			// Removes any pending splash callback, so the runnable cannot call runApplication
			// again once launching has begun.
			mhandler.removeCallbacks(rPaperTrellSplash);

			StandaloneApp.this.overridePendingTransition(R.animator.fadein,
					R.animator.fadeout);

			if (arrangedList != null)
				startHomeComponent(mContext, arrangedList);
		}
	}

	/**
	 * Starts the zip download on a background executor where Utils allows it. It then switches the
	 * progress text to downloading and starts the 100 ms progress timer.
	 */
	@SuppressLint("NewApi")
	private void downloadFile() {

		showLoader(mContext.getResources().getString(
				R.string.loader_downloading_content_message));
		
		// Start the fileDownload as ASYNC TASK
		DownloadFileAsync filedownloadtask = new DownloadFileAsync(this,
				"bookzip", fileobject.getBookChecksum(), fileDownloadListener,
				false);

		if (Utils.doExecuteOnExecutor()) {
			filedownloadtask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, fileobject
					.getBookDownloadUrl());
		} else {
			filedownloadtask.execute(fileobject.getBookDownloadUrl());
		}

		isDownloading = true;
		startTimer();
	}

	private void startTimer() {
		// Timer
		if (timerProcess == null) {
			timerProcess = new Timer();
			// Fires immediately and then every 100 ms. Each tick posts an empty message that
			// downloadHandler turns into a loader update.
			timerProcess.schedule(new TimerTask() {
				@Override
				public void run() {
					if (isAcitivityActive) {
						downloadHandler.sendEmptyMessage(0);
					}
				}
			}, 0, 100);
		}
	}

	private boolean isXMLDocGeneraged = false;

	private boolean bookExistsInAsset = false;

	/**
	 * Posts the two-second splash runnable before any setup work, so the splash delay runs in
	 * parallel with preparing the book.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		DisplayUtils.setScreenConfiguration(this);

		PapyrusConst.IS_STANDALONE_APP = true;
		PapyrusConst.DEVICE_UNITQUE_ID = DisplayUtils.getDeviceUniqueId(mContext);

		// Start the splash timer
		mhandler.postDelayed(rPaperTrellSplash, 2000);

		setContentView(R.layout.splash);

		// Must be set before RenderBookAsynch runs, because the unzip and launch paths build their
		// folders from it.
		UNZIP_LOCATION = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator;
		// Default Image
		PapyrusConst.DEFAULT_IMAGE = getResources().getDrawable(
				R.drawable.defaultimg);

		// Extract the extra data from previous activity
		PapyrusConst.appNavExtradata = getIntent().getStringExtra(
				"appNavigationExtraDataKey");
		// init must run before configUI, because configUI uses mResources and ivSplash set there.
		setScreenDimensions();
		init();
		configUI();
		
		initMemory();

		if (Utils.doExecuteOnExecutor()) {
			new RenderBookAsynch().executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new RenderBookAsynch().execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		isAcitivityActive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		isAcitivityActive = true;
	}

	/**
	 * Creates the non-cancelable progress dialog anchored at the bottom with no dimming, picks the
	 * book XML asset path, and wipes the "openedBooks" preferences so no previously opened book is
	 * remembered.
	 */
	private void init() {

		mResources = getResources();

		// create progressdialog
		pdLoader = new ProgressDialog(this);
		pdLoader.setIndeterminate(false);
		pdLoader.setCancelable(false);

		pdLoader.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		pdLoader.getWindow().setGravity(Gravity.BOTTOM);

		// create Objects
		ivSplash = (ImageView) findViewById(R.id.ivSplash);

		// create book path according to tablet or phone
		if (PapyrusConst.IS_TABLET) {
			// Both constants hold the same path, so the tablet flag does not change which asset is
			// read.
			xml_asset_path = BOOK_TAB_XML_PATH;
		} else {
			xml_asset_path = BOOK_NORMAL_XML_PATH;
		}

		Utils.Logd("book path : " + xml_asset_path, "logstand");
		// Clear the current book opened
		final SharedPreferences.Editor prefopenedBook = mContext
				.getSharedPreferences("openedBooks",
						Context.MODE_PRIVATE).edit();
		prefopenedBook.clear();
		// commit writes synchronously, so the preferences are cleared before the background task
		// starts.
		prefopenedBook.commit();

	}

	private void configUI() {
		int orientation = mResources.getConfiguration().orientation;
		setWelcomeImg(orientation);
	}

	/**
	 * Portrait uses the portrait welcome image. Any other orientation value falls back to the
	 * landscape one.
	 */
	private void setWelcomeImg(int orientation) {
		ivSplash.setImageDrawable(orientation == Configuration.ORIENTATION_PORTRAIT ? mResources
				.getDrawable(PapyrusConst.WELCOME_PORTRAIT_IMG) : mResources
				.getDrawable(PapyrusConst.WELCOME_LANDSCAPE_IMG));
	}

	/**
	 * Empty, so the back key is ignored while this screen is showing.
	 */
	@Override
	public void onBackPressed() {
		// Back is disabled on the splash screen
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setWelcomeImg(newConfig.orientation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (pdLoader != null) {
			pdLoader.dismiss();
		}
	}

	/**
	 * Parses an XML string into a namespace-aware DOM. A parser configuration error is logged and
	 * returns null, while SAX and IO errors propagate to the caller.
	 */
	private Document getDomObject(String xml) throws SAXException, IOException {

		DocumentBuilderFactory builderFactory = null;
		DocumentBuilder builder = null;
		Document document = null;
		try {
			builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setNamespaceAware(true);
			builder = builderFactory.newDocumentBuilder();
			document = builder.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return document;
	}

	/**
	 * Marks the splash time as over and launches right away only if the book was already ready.
	 * Otherwise the unzip or render path calls runApplication later.
	 */
	private Runnable rPaperTrellSplash = new Runnable() {

		@Override
		public void run() {
			isSplashTimecomplete = true;
			if (isbookReadyToRead) {
				runApplication();
			}
		}
	};

	private String version = "1.0";

	/**
	 * Reads the whole book XML asset into a string with a single read and parses it. Any exception
	 * is logged and returns null, which makes initApplication return ERROR.
	 */
	private Document getBookXMLDoc() {
		Document doc = null;
		try {
			InputStream inputStream = getAssets().open(xml_asset_path);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			outputStream.write(buffer);

			outputStream.close();
			inputStream.close();

			String xmlStr = outputStream.toString();
			doc = getDomObject(xmlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Compares the checksum from the asset XML with the first stored book. A different checksum or
	 * download status 0 means the content must be fetched again, status 2 means it is ready, and
	 * any other status stays ERROR. With no stored book, a new row is inserted and the book counts
	 * as not extracted.
	 */
	private int checkBookExtractedState(String bookid, String name,
			String iconurl, String checksum, String version) {

		final List<Books> list = booksViewModel.loadAllBooks();
		int status = ERROR;

		PapyrusConst.APP_NAME = name;

		// A default title holding only the ID, name, checksum and zip URL. It is kept only when
		// the database has no rows.
		fileobject = new TitleObject(1, bookid, name, "", null, checksum, "",
				null, zipfileurl, 0, "0.0", 0, null, "");

		// Books are already present
		if (list != null && list.size() > 0) {
			final Books bookobj = list.get(0);
			fileobject = getTitleFromBookObject(bookobj);
			if (!bookobj.getDownloadedChecksum()
					.equalsIgnoreCase(checksum)) {
				// Carries the new checksum into the title, so the download and the unzip folder
				// use the current version rather than the stored one.
				fileobject.setBookChecksum(checksum);
				status = BOOK_NOT_EXTRACTED;
			} else if (fileobject.getDownloadStatus() == 2) {
				isbookReadyToRead = true;
				status = BOOK_EXTRACTED;
			} else if (fileobject.getDownloadStatus() == 0) {
				status = BOOK_NOT_EXTRACTED;
			}
		} else {
			PapyrusConst.CURRENT_BOOK_CHECKSUM = checksum;
			final Books book = getBookFromTitleObject(fileobject);
			booksViewModel.insertBook(book, true);
			status = BOOK_NOT_EXTRACTED;
		}

		return status;
	}

	/**
	 * Copies a TitleObject's fields into a new Books row, URL-decoding the name as UTF-8. A null
	 * title yields an empty Books.
	 */
	private Books getBookFromTitleObject(TitleObject titleObject) {

		final Books book = new Books();

		if (titleObject != null) {
			final int rowid = titleObject.getId();
			final String Id = titleObject.getTitleID();
			String name = titleObject.getTitleName();
			try {
				name = URLDecoder.decode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			final String imgurl = titleObject.getTitleImage();
			final String zipurl = titleObject.getBookDownloadUrl();
			final String MD5 = titleObject.getBookChecksum();
			final String imageCheckSum = titleObject.getImageChecksum();
			final int downloadStatus = titleObject.getDownloadStatus();
			final String titlePrice = titleObject.getPrice();
			final int zipStatus = titleObject.getZipStatus();
			final int titlePurchaseState = titleObject.getTitlePurchaseState()
					.getValue();
			final int titleType = titleObject.getTitleType();

			book.setPk(rowid);
			book.setBookID(Id);
			book.setBookName(name);
			book.setImgUrl(imgurl);
			book.setZipUrl(zipurl);
			book.setDownloadedChecksum(MD5);
			book.setBookImageCheckSum(imageCheckSum);
			book.setDownloadStatus(downloadStatus);
			book.setTitlePrice(titlePrice);
			book.setZipStatus(zipStatus);
			book.setTitlePurchaseStatus(titlePurchaseState);
			book.setTitleType(titleType);
		}

		return book;
	}

	/**
	 * Builds a TitleObject from a stored row, URL-decoding the name. It also publishes the stored
	 * checksum to CURRENT_BOOK_CHECKSUM as a side effect.
	 */
	private TitleObject getTitleFromBookObject(Books bookobject) {
		final int rowid = bookobject.getPk();
		final String Id = bookobject.getBookID();
		String name = bookobject.getBookName();
		try {
			name = URLDecoder.decode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String imgurl = bookobject.getImgUrl();
		final String cdnUrl = bookobject.getCdnUrl();
		final String zipurl = bookobject.getZipUrl();
		final String MD5 = bookobject.getDownloadedChecksum();
		final String imageCheckSum = bookobject.getBookImageCheckSum();
		final int downloadStatus = bookobject.getDownloadStatus();
		final String titlePrice = bookobject.getTitlePrice();
		final int zipStatus = bookobject.getZipStatus();
		final int titlePurchaseState = bookobject.getTitlePurchaseStatus();
		final int titleType = bookobject.getTitleType();

		final TitleObject titleObject = new TitleObject(rowid, Id, name,
				imgurl, null, MD5, imageCheckSum, null, zipurl, downloadStatus,
				titlePrice, titlePurchaseState, "", cdnUrl);

		titleObject.setTitleType(titleType);
		titleObject.setZipStatus(zipStatus);
		titleObject.setOrder(bookobject.getBookOrder());

		PapyrusConst.CURRENT_BOOK_CHECKSUM = MD5;

		return titleObject;
	}

	/**
	 * Reads the application ID, name, image, zip URL and checksum from the asset XML, then returns
	 * the extracted state of the matching book. A null document returns ERROR straight away.
	 */
	private int initApplication() {
		// Get the book xml document
		final Document bookdoc = getBookXMLDoc();

		// Required variables
		String bookid = "";
		String name = "";
		String iconurl = "";
		String checksum = "";
		int status = ERROR;

		if (bookdoc == null) {
			return status;
		}

		final XPath xpath = XPathFactory.newInstance().newXPath();

		try {
			Node node = (Node) xpath.evaluate(
					"/PapertrellApplication/ApplicationId", bookdoc,
					XPathConstants.NODE);

			final String appId = node.getTextContent();
			PapyrusConst.STANDALONE_APP_ID = appId;

			// The book ID is the application ID with "81" in front, so an ID of "1234" becomes
			// "811234".
			bookid = "81" + appId;

			node = (Node) xpath.evaluate(
					"/PapertrellApplication/ApplicationName", bookdoc,
					XPathConstants.NODE);
			name = node.getTextContent();

			node = (Node) xpath.evaluate(
					"/PapertrellApplication/ApplicationImage", bookdoc,
					XPathConstants.NODE);
			iconurl = node.getTextContent();

			node = (Node) xpath.evaluate(
					"/PapertrellApplication/ApplicationZipfile", bookdoc,
					XPathConstants.NODE);
			zipfileurl = node.getTextContent();

			node = (Node) xpath.evaluate(
					"/PapertrellApplication/Checksum", bookdoc,
					XPathConstants.NODE);
			checksum = node.getTextContent();

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		// Any exception while checking the database leaves the status at ERROR.
		try {
			Utils.Logd("Checksum", checksum);
			status = checkBookExtractedState(bookid, name, iconurl, checksum,
					version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Only proceeds after the splash delay. When called earlier, it does nothing and relies on the
	 * splash runnable to call it again.
	 */
	@SuppressLint("NewApi")
	private void runApplication() {

		if (isSplashTimecomplete) {

			// Cancel the timer
			cancelTimer();

			if (Utils.doExecuteOnExecutor()) {
				new RunApplicationAsynch()
						.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new RunApplicationAsynch().execute();
			}
		}
	}

	/**
	 * Stops and discards the progress timer so a later startTimer can create a fresh one. Calling
	 * it with no timer does nothing.
	 */
	private void cancelTimer() {
		// Cancel the timer
		if (timerProcess != null) {
			timerProcess.cancel();
			timerProcess.purge();
			timerProcess = null;
		}
	}

	/**
	 * Clears the generated content and unzips the book, showing progress via the timer.
	 */
	private void unzipBook() {
		// Removes the generated content folder for this title first. Any failure is logged and the
		// unzip still goes ahead.
		try {
			FileUtils.deleteFile(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY
					+ File.separator + fileobject.getTitleID() + File.separator
					+ "content" + File.separator + "generated"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String zipFile = fileobject.getZipFilePath();

		// The target folder is <root><titleID>/<checksum>/, so each checksum unzips into its own
		// folder.
		final String unZipLocation = UNZIP_LOCATION + fileobject.getTitleID()
				+ File.separator + fileobject.getBookChecksum()
				+ File.separator;
		fileobject.setDownloadStatus(3);

		Utils.Logd("zipFile :" + zipFile + ":", "log");
		Utils.Logd("File.separator :" + File.separator + ":", "log");
		Utils.Logd("unzipLocation :" + unZipLocation + ":", "log");

		UnZip unzip = new UnZip(fileobject, unZipLocation, mContext, true);
		unzip.setUnzipListener(StandaloneApp.this);
		unzip.unZip(false);

		// Setting isDownloading to false makes the progress text switch to the installing message.
		// startTimer has no effect if the download timer is still running.
		isDownloading = false;
		startTimer();
	}

	/**
	 * Marks the book as extracted, stores the unzip path and checksum, saves the splash image,
	 * closes the loader and tries to launch. The unzip path comes from the parameter, while the ID
	 * and checksum come from the field.
	 */
	@Override
	public void onUnZipComplete(TitleObject fileobject, boolean isSample) {

		this.fileobject.setDownloadStatus(2);

		cancelTimer();

		final Books bookObj = new Books();
		bookObj.setBookID(this.fileobject.getTitleID());
		bookObj.setUnzippath(fileobject.getUnzipLocation());
		bookObj.setDownloadedChecksum(this.fileobject.getBookChecksum());
		bookObj.setDownloadStatus(2);
		// Only the ID, unzip path, checksum and status 2 carry real data here. The other fields
		// get the same "NoUpdate" and -2 markers that saveSplashImage uses.
		bookObj.setBookImageCheckSum("NoUpdate");
		bookObj.setDownloadedDateTime("NoUpdate");
		bookObj.setTitlePrice("NoUpdate");
		bookObj.setImgUrl("NoUpdate");
		bookObj.setCdnUrl("NoUpdate");
		bookObj.setBookName("NoUpdate");
		bookObj.setZipUrl("NoUpdate");
		bookObj.setSplashImage("NoUpdate");
		bookObj.setZipStatus(-2);
		bookObj.setTitlePurchaseStatus(-2);

		booksViewModel.updateBook(bookObj);
		saveSplashImage(this.fileobject.getTitleID());

		isbookReadyToRead = true;

		try {
			if (pdLoader != null) {
				pdLoader.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		runApplication();

		hideStatusBar();
	}

	@Override
	public void onZipFileNotFound() {
		cancelTimer();
	}

	/**
	 * Ensures app.xml is parsed, reads the SplashImage property of the component properties, and
	 * stores it on the book row. Any exception is silently ignored.
	 */
	private void saveSplashImage(String bookId) {

		try {
			if (!isXMLDocGeneraged) {
				CreateXMLDoc(UNZIP_LOCATION + bookId + "/"
						+ fileobject.getBookChecksum() + "/app.xml");
				isXMLDocGeneraged = true;
			}

			String spalshImg = (String) PapyrusConst.APP_XML_PARSER
					.parse("/app/components/component/sections/section[@name='ComponentProperties']/properties/property[@name='SplashImage']/@value",
							XPathConstants.STRING);
			Books bookObj = new Books();
			bookObj.setBookID(bookId);
			bookObj.setSplashImage(spalshImg);

			bookObj.setBookImageCheckSum("NoUpdate");
			bookObj.setDownloadedChecksum("NoUpdate");
			bookObj.setDownloadedDateTime("NoUpdate");
			bookObj.setTitlePrice("NoUpdate");
			bookObj.setImgUrl("NoUpdate");
			bookObj.setCdnUrl("NoUpdate");
			bookObj.setBookName("NoUpdate");
			bookObj.setZipUrl("NoUpdate");
			bookObj.setDownloadStatus(-2);
			bookObj.setZipStatus(-2);
			bookObj.setTitlePurchaseStatus(-2);

			booksViewModel.updateBook(bookObj);

		} catch (Exception e) {

		}

	}
	
	/**
	 * Reuses the single dialog, replacing its message and showing it again. It is called from the
	 * UI thread, the render task's progress and the download handler.
	 */
	private void showLoader(String msg) {
		// Update the message
		pdLoader.setTitle("");
		pdLoader.setMessage(msg);

		// Show the dialog
		pdLoader.show();
	}

	private AlertDialog.Builder builder = null;

	/**
	 * The builder is created once with the title, icon and message. The buttons are set again on
	 * each call, so every retry shows a fresh dialog.
	 */
	private void showAlert() {
		if (builder == null) {
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mContext.getResources().getString(
					R.string.no_internet_condition_title));
			builder.setIcon(R.drawable.icon);
			builder.setMessage(mContext.getResources().getString(
					R.string.no_internet_condition_msg));
		}
		builder.setCancelable(false);
		builder.setPositiveButton(mContext.getResources().getString(
				R.string.alert_try_again), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Try again re-checks the network and either downloads again or shows this alert
				// once more.
				if (Utils.checkNetworkStatus(mContext)) {
					downloadFile();
				} else {
					showAlert();
				}
			}
		});

		builder.setNegativeButton(mContext.getResources().getString(
				R.string.alert_exit), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!PapyrusConst.IS_BLACKBERRY) {
					finish();
				}
			}
		});

		builder.show();
	}

}
