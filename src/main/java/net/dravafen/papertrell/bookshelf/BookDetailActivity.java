/*
 * onCreate runs init and then loadTitle. loadTitle works out which title to show, binds it at once
 * when it is already known, and always starts GetTitleDetailsAsync. onPostExecute then adds the
 * description, the rating and the sample checksum, and may start an automatic download.
 * titleObject is the shared state: the cover's listener callbacks and both click handlers all read
 * and change it on the UI thread. The static pair lastTitleId and lastTitleObject outlives the
 * activity.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.DetailsXMLParser;
import net.dravafen.papertrell.bookshelfparser.TitleDetailData;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.PurchaseStates;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.util.DownloadService;
import net.dravafen.papertrell.util.NewsLetterSignUp;
import net.dravafen.papertrell.utils.Utils;

/**
 * The details of one title: cover, name, author, rating and description, with the buttons to
 * download, buy, open, update or cancel, and to get or read its sample. Downloads, purchases and
 * opening go through the title's BookView and its AppClickListener.
 *
 * Started with "BundleExtra" holding BOOK_TO_DISPLAY (the title id) and, when known, TITLE_OBJECT;
 * after a rating ("fromRating") the last shown title is loaded again.
 */
public class BookDetailActivity extends PapyrusBaseLibraryActivity {

	public static final String BOOK_TO_DISPLAY = "bookToDisplay";
	public static final String TITLE_OBJECT = "titleObject";

	/**
	 * The title shown last, so the screen can be reopened after a rating without extras.
	 */
	private static String lastTitleId = null;
	/**
	 * This pair is overwritten on every load, and also when fetched details build a new title.
	 */
	private static TitleObject lastTitleObject = null;

	private Context mContext;
	/**
	 * Normalised by Utils.getBookIDWithISBN before it is used. A null value closes the screen in
	 * loadTitle.
	 */
	private String titleId;
	/**
	 * Null until the extras, the store map or the fetched details supply it. Every handler checks
	 * it, because the details may still be loading.
	 */
	private TitleObject titleObject;

	private LinearLayout llContent;
	private BookView bookView;
	private TextView tvTitleName, tvAuthor, tvDescription, tvSample, tvError;
	private MBRatingbar ratingBar;
	private BookDetailDownloadButton btnDownload;
	private ProgressBar pbLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.bss_title_details);
		// init must run first, because loadTitle and showTitle write to the views it looks up.
		init();
		loadTitle(getIntent());
	}

	/**
	 * Started again on top of itself (after a rating): the title is loaded again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, a later getIntent would still return the first intent.
		setIntent(intent);
		loadTitle(intent);
	}

	private void init() {
		llContent = (LinearLayout) findViewById(R.id.bssDetailContent);
		bookView = (BookView) findViewById(R.id.bssDetailCover);
		tvTitleName = (TextView) findViewById(R.id.bssDetailTitleName);
		tvAuthor = (TextView) findViewById(R.id.bssDetailAuthor);
		tvDescription = (TextView) findViewById(R.id.bssDetailDescription);
		tvSample = (TextView) findViewById(R.id.bssDetailSample);
		tvError = (TextView) findViewById(R.id.bssDetailError);
		ratingBar = (MBRatingbar) findViewById(R.id.bssDetailRating);
		btnDownload = (BookDetailDownloadButton) findViewById(R.id.bssDetailDownload);
		pbLoader = (ProgressBar) findViewById(R.id.bssDetailProgress);

		if (PapyrusConst.layoutHeights != null) {
			findViewById(R.id.bssDetailTopBar).getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
		}
		BookShelfTheme.SetHeader((ImageView) findViewById(R.id.bssDetailHeaderBg), null);
		((TextView) findViewById(R.id.bssDetailHeaderText)).setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);

		((ImageButton) findViewById(R.id.bssDetailBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnDownload.setOnClickListener(onDownloadClick);
		tvSample.setOnClickListener(onSampleClick);
	}

	private void loadTitle(Intent intent) {
		Bundle extras = intent.getBundleExtra("BundleExtra");
		// Both are reset so that a new intent never keeps the values of the title shown before it.
		titleId = null;
		titleObject = null;
		if (extras != null) {
			titleId = extras.getString(BOOK_TO_DISPLAY);
			titleObject = (TitleObject) extras.getSerializable(TITLE_OBJECT);
		}
		// The flag can arrive as an intent extra or as a saved value. It is cleared at once, so it
		// takes effect only once.
		if (intent.getBooleanExtra("fromRating", false)
				|| Utils.getlastMbratingbarvalue(mContext, "fromRating", false)) {
			Utils.clearlastMbratingbarvalue(mContext, "fromRating");
			// The last title comes back only when the new intent names none.
			if (titleId == null) {
				titleId = lastTitleId;
				titleObject = lastTitleObject;
			}
		}
		// When only the object came in the extras, its id is used.
		if (titleId == null && titleObject != null) {
			titleId = titleObject.getTitleID();
		}
		// With no title to show, the screen closes.
		if (titleId == null) {
			finish();
			return;
		}
		titleId = Utils.getBookIDWithISBN(titleId);
		// The store's own copy of the title is used, so a download started here shows on the
		// shelf too.
		if (BookStoreActivity.mapTitles != null && BookStoreActivity.mapTitles.get(titleId) != null) {
			titleObject = BookStoreActivity.mapTitles.get(titleId);
		}
		lastTitleId = titleId;
		lastTitleObject = titleObject;

		// A known title is drawn at once. The details request below still runs, to fill in the
		// description, rating and sample checksum.
		if (titleObject != null) {
			showTitle();
		}
		tvError.setVisibility(View.GONE);
		pbLoader.setVisibility(View.VISIBLE);
		// Utils.doExecuteOnExecutor decides whether the task runs on the shared pool or through
		// plain execute.
		if (Utils.doExecuteOnExecutor()) {
			new GetTitleDetailsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, titleId);
		} else {
			new GetTitleDetailsAsync().execute(titleId);
		}
	}

	/**
	 * Binds the title to the cover and the buttons, using its stored download state.
	 */
	private void showTitle() {
		// Index 0 holds the stored download status and index 2 the zip status. For example, {"2",
		// _, "1"} gives status 2 with zip status 1.
		String[] arrBookStatus = CustomBookShelfUtils.getDownloadedBooksStatus(this, titleObject.getTitleID());
		titleObject.setDownloadStatus(Integer.parseInt(arrBookStatus[0]));
		// An empty zip entry leaves the title's current zip status as it is.
		if (!arrBookStatus[2].equals("")) {
			titleObject.setZipStatus(Integer.parseInt(arrBookStatus[2]));
		}

		bookView.setBookViewListener(bookViewListener);
		bookView.setBookDetails(titleObject, false, true);
		bookView.hideInfo();
		bookView.updateUI(titleObject.getDownloadStatus(), false, true);

		tvTitleName.setText(titleObject.getTitleName());
		tvAuthor.setText(titleObject.getTitleAuthorName());
		updateButtons(titleObject.getDownloadStatus());
		llContent.setVisibility(View.VISIBLE);
	}

	/**
	 * The download button shows the title's state: download or buy (with its price), cancel while
	 * it downloads, open when it is installed and update when a newer version is out. The sample
	 * button shows for a paid title that is not bought and has a sample.
	 */
	private void updateButtons(int downloadStatus) {
		// A zip status of 1 means the copy on the device is the sample only.
		boolean isSampleOnly = titleObject.getZipStatus() == 1;
		// States 1, 3 and 5 are the ones the click handler treats as a running download, so the
		// button offers cancel.
		if (downloadStatus == 1 || downloadStatus == 3 || downloadStatus == 5) {
			btnDownload.setToCancel();
		} else if (downloadStatus == 2 && !isSampleOnly) {
			btnDownload.setToCancel();
			btnDownload.setPriceText(getString(R.string.bss_detail_open));
		} else if (downloadStatus == 4 && !isSampleOnly) {
			btnDownload.setToCancel();
			btnDownload.setPriceText(getString(R.string.bss_detail_update));
		} else {
			// Every other case, such as state 0, shows download or buy with the price.
			btnDownload.init(titleObject);
		}

		// The sample can be fetched only once its checksum is known from the title details.
		boolean hasSample = "true".equalsIgnoreCase(titleObject.getIsSampleTitleExist())
				&& titleObject.getSampleTitleChecksum() != null
				&& !titleObject.isFreeTitle()
				&& titleObject.getTitlePurchaseState() != PurchaseStates.PURCHASED;
		// For example, a paid title that is not bought, has a sample and a known checksum, and is
		// at state 0, shows "get sample". A sample-only copy at state 2 shows "read sample".
		if (hasSample && (downloadStatus == 0 || isSampleOnly)) {
			tvSample.setVisibility(View.VISIBLE);
			tvSample.setText((isSampleOnly && downloadStatus == 2)
					? R.string.bss_detail_read_sample : R.string.bss_detail_get_sample);
		} else {
			tvSample.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener onDownloadClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks are ignored until a title is bound and the cover has a click listener.
			if (titleObject == null || bookView.getAppClickListener() == null) {
				return;
			}
			int downloadStatus = titleObject.getDownloadStatus();
			if (downloadStatus == 1 || downloadStatus == 3 || downloadStatus == 5) {
				DownloadService.setCancelDownload(titleObject.getTitleID());
			} else if (titleObject.getZipStatus() == 1 && downloadStatus == 2) {
				// Only the sample is here, so the button buys or downloads the full title.
				bookView.downloadOrBuyBook(false);
			} else if (downloadStatus == 2) {
				// Open: the newsletter prompt may come first; it then opens the book through the cover.
				NewsLetterSignUp.launchNewsLetter(mContext, bookView);
			} else {
				// All remaining states, such as 0 and 4, go to the cover's listener as a plain
				// button press.
				bookView.getAppClickListener().onClick(v, AppClickListener.BTN_TYPE_BUTTON, false);
			}
		}
	};

	private View.OnClickListener onSampleClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (titleObject != null && bookView.getAppClickListener() != null) {
				// The container type and true are passed here, where the download button passes
				// the button type and false.
				bookView.getAppClickListener().onClick(v, AppClickListener.BTN_TYPE_CONTAINER, true);
			}
		}
	};

	/**
	 * Download states come from the download service (possibly off the main thread) and from the
	 * cover's own click handling.
	 */
	private BookView.BookViewListener bookViewListener = new BookView.BookViewListener() {
		@Override
		public void updateButtons(final int status) {
			// Each callback is posted to the UI thread because it touches views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (titleObject != null) {
						BookDetailActivity.this.updateButtons(status);
					}
				}
			});
		}

		@Override
		public void onUpdateUI(final int status) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (titleObject != null) {
						titleObject.setDownloadStatus(status);
						// The zip status is read again at states 2 and 4, because the copy on the
						// device may have changed between sample and full.
						if (status == 2 || status == 4) {
							titleObject.setZipStatus(Integer.parseInt(CustomBookShelfUtils.getDownloadedBooksStatus(
									BookDetailActivity.this, titleObject.getTitleID())[2]));
						}
						// Only the cover is redrawn here. The buttons change through the separate
						// updateButtons callback.
						bookView.updateUI(status, false, false);
					}
				}
			});
		}

		@Override
		public void onUpdateProgress(final int progress) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bookView.setProgress(progress);
				}
			});
		}

		@Override
		public void onTitleImageLoaded(Bitmap bitmap, boolean isFromSearch) {
		}

		@Override
		public void onCancelPurchase() {
			// Sets the buttons back to match the title's current download state.
			updateButtons(titleObject.getDownloadStatus());
		}

		@Override
		public void onPriceUpdated() {
			updateButtons(titleObject.getDownloadStatus());
		}
	};

	/**
	 * Fetches the title details. A title not known yet is built from them.
	 */
	private class GetTitleDetailsAsync extends AsyncTask<String, Void, TitleDetailData> {

		@Override
		protected TitleDetailData doInBackground(String... params) {
			TitleDetailData titleDetailData = null;
			// When offline, the task returns null, and onPostExecute shows the error only if no
			// title is on screen.
			if (Utils.checkNetworkStatus(mContext)) {
				InputStream in = SocialLayer.getTitleDetails(params[0], MBConst.ACCESS_TOKEN);
				if (in != null) {
					titleDetailData = new DetailsXMLParser().getTitleDetails(Utils.convertStreamToString(in));
				}
			}
			return titleDetailData;
		}

		@Override
		protected void onPostExecute(TitleDetailData details) {
			super.onPostExecute(details);
			// Views are not touched once the activity is finishing.
			if (isFinishing()) {
				return;
			}
			pbLoader.setVisibility(View.GONE);
			// Details without a TitleId count as a failed fetch.
			if (details != null && !TextUtils.isEmpty(details.getDetail("TitleId"))) {
				// An existing object, such as the store's copy, is kept, and only the sample
				// checksum is added to it.
				if (titleObject == null) {
					titleObject = createTitleObject(details);
					// Stored so that reopening the screen after a rating finds the title built
					// here.
					lastTitleObject = titleObject;
				}
				if (!TextUtils.isEmpty(details.getDetail("SampleTitleChecksum"))) {
					titleObject.setSampleTitleChecksum(details.getDetail("SampleTitleChecksum"));
				}
				// showTitle runs again so that the sample button can appear now that the checksum
				// is known.
				showTitle();
				tvDescription.setText(Html.fromHtml(details.getDetail("TitleDescription")));
				showRating(details);
				// A link with startdownload=true asked for the title to be fetched right away.
				if (PapyrusConst.AUTO_START_DOWNLOAD) {
					// The flag is cleared before acting, so the automatic download starts at most
					// once.
					PapyrusConst.AUTO_START_DOWNLOAD = false;
					if (titleObject.getDownloadStatus() == 0) {
						onDownloadClick.onClick(btnDownload);
					}
				}
			} else if (titleObject == null) {
				tvError.setVisibility(View.VISIBLE);
			}
		}
	}

	private TitleObject createTitleObject(TitleDetailData details) {
		// The nulls fill fields the details do not carry. The purchase status defaults to 0 and
		// the title type to 1.
		TitleObject title = new TitleObject(details.getDetail("TitleId"),
				details.getDetail("TitleName"),
				details.getDetail("TitleImage"),
				details.getDetail("TitleSubHeading"),
				details.getDetail("ProductIdentifier"),
				details.getDetail("Checksum"),
				details.getDetail("TitleImageChecksum"),
				null,
				details.getDetail("TitlePrice"),
				parseInt(details.getDetail("TitlePurchaseStatus"), 0),
				null, null, null,
				details.getDetail("SampleTitleExists"),
				null,
				details.getDetail("TitleSubscribedPrice"),
				parseInt(details.getDetail("PurchasedUnderSubscription"), 0),
				details.getDetail("TitleImageCDN"),
				details.getDetail("ShelfId"),
				parseInt(details.getDetail("TitleType"), 1),
				details.getDetail("ShelfName"));
		title.setListPrice(details.getDetail("ListPrice"));
		return title;
	}

	private static int parseInt(String value, int defaultValue) {
		try {
			// A null value throws on trim, and the catch returns the default. For example, " 3 "
			// gives 3, while "abc" or null gives defaultValue.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * The rating bar shows the title's "Rating" activity: [0] average, [1] count, [2] the user's
	 * own rating. A user who has rated before updates the rating; others create one.
	 */
	private void showRating(TitleDetailData details) {
		String[] rating = details.getTitleActivity("Rating");
		// With mBlurb turned off, the rating bar is hidden and the parsed activity is not used.
		if (!BookShelfTheme.ENABLE_MBLURB) {
			ratingBar.setVisibility(View.GONE);
			return;
		}
		int averageRating = 0, userRating = 0;
		String count = "0";
		if (rating != null) {
			try {
				// The average is rounded, so "3.6" becomes 4. An unparsable value gives 0.
				averageRating = Math.round(Float.parseFloat(rating[0]));
			} catch (Exception e) {
				averageRating = 0;
			}
			count = TextUtils.isEmpty(rating[1]) ? "0" : rating[1];
			userRating = parseInt(rating[2], 0);
		}
		ratingBar.initRating(averageRating, count, userRating, userRating > 0 ? "Update" : "Create",
				titleObject.getTitleID(), titleObject.getTitleName());
		ratingBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Store purchases started from this screen report back here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		InAppPurchase.getInstance().handleActivityResult(requestCode, resultCode, data);
	}
}
