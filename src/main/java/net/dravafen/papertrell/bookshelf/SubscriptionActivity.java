/*
 * Requires a logged-in user and otherwise hands over to the sign-in screen. It first shows the
 * subscription state stored for the current shelf. If the network is up, a background task asks
 * the server, saves the answer to the Room BookShelf row and to shared preferences, and then
 * redraws from the row. While the row is not active, plan buttons start PurchaseHandler, and
 * onActivityResult passes the purchase flow's results on to InAppPurchase.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.BookShelf;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.InAppProductIds;
import net.dravafen.papertrell.purchase.ProductPriceHandler;
import net.dravafen.papertrell.purchase.PurchaseHandler;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

/**
 * The shelf subscription: shows the stored state, checks it with the server, and offers the
 * subscription plans (assets inapp/Subscription.json) through the store purchase flow while no
 * subscription is active. A logged-in user is required.
 */
public class SubscriptionActivity extends PapyrusBaseLibraryActivity {

	/**
	 * Values of the shelf's SubscriptionStatus (Room BookShelf and SubscriptionSharedPref).
	 */
	public static final int SUBSCRIPTION_STATUS_ACTIVE = 1;
	public static final int SUBSCRIPTION_STATUS_INACTIVE = 0;

	private Context mContext;
	private TextView tvStatus, tvDates;
	private LinearLayout llPlans;
	private ProgressBar pbLoader;
	/**
	 * Set once in onCreate from whether the plans asset exists; it gates both the price setup and
	 * the plan buttons.
	 */
	private boolean hasPlans = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		if (!MBlurbUtils.mbIsUserLoggedIn(mContext)) {
			Bundle extras = new Bundle();
			// The sign-in screen is told to reopen this screen on success. finish() and return
			// stop setContentView and init from running for a logged-out user.
			extras.putString("startActivityOnSuccess", SubscriptionActivity.class.getCanonicalName());
			CustomBookShelfUtils.showLoginScreen(mContext, extras);
			finish();
			return;
		}

		setContentView(R.layout.bss_subscription);
		init();
		// Prices are set up only when the plans asset exists, before showSubscription builds any
		// buttons.
		hasPlans = FileUtils.fileExistsInAsset(mContext, "inapp", "Subscription.json");
		if (hasPlans) {
			ProductPriceHandler.initSubscriptionProductInfo(mContext);
		}
		// The stored state is drawn before the server check starts, so the screen is never blank
		// while the check runs.
		showSubscription();

		// Without a network the stored state stays on screen and no check is made.
		if (Utils.checkNetworkAndShowToast(mContext, false)) {
			pbLoader.setVisibility(View.VISIBLE);
			tvStatus.setText(R.string.bss_subscription_checking);
			// Running on the thread pool keeps the check from waiting behind other AsyncTasks on
			// the default serial executor.
			if (Utils.doExecuteOnExecutor()) {
				new VerifySubscriptionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new VerifySubscriptionAsync().execute();
			}
		}
	}

	private void init() {
		tvStatus = (TextView) findViewById(R.id.bssSubscriptionStatus);
		tvDates = (TextView) findViewById(R.id.bssSubscriptionDates);
		llPlans = (LinearLayout) findViewById(R.id.bssSubscriptionPlans);
		pbLoader = (ProgressBar) findViewById(R.id.bssSubscriptionProgress);

		// The top bar keeps its layout height until the shared heights have been computed.
		if (PapyrusConst.layoutHeights != null) {
			findViewById(R.id.bssSubscriptionTopBar).getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
		}
		BookShelfTheme.SetHeader((ImageView) findViewById(R.id.bssSubscriptionHeaderBg), null);
		((TextView) findViewById(R.id.bssSubscriptionHeaderText)).setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);
		((ImageButton) findViewById(R.id.bssSubscriptionBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Shows the state stored for this shelf; the plans are offered only while it is not active.
	 */
	private void showSubscription() {
		// No row for the shelf counts as inactive with no dates, so the plans are offered.
		int status = SUBSCRIPTION_STATUS_INACTIVE;
		String startDate = "", expiryDate = "";
		BookShelf bookShelf = bookShelfViewModel.getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
		if (bookShelf != null) {
			status = bookShelf.getSubscriptionStatus();
			startDate = bookShelf.getSubscriptionStartDate();
			expiryDate = bookShelf.getSubscriptionExpiryDate();
		}

		if (status == SUBSCRIPTION_STATUS_ACTIVE) {
			tvStatus.setText(R.string.bss_subscription_active);
			// The dates line shows when either date is set; an empty start with a set expiry still
			// shows, with the start blank.
			if (!TextUtils.isEmpty(startDate) || !TextUtils.isEmpty(expiryDate)) {
				tvDates.setText(getString(R.string.bss_subscription_dates, startDate, expiryDate));
				tvDates.setVisibility(View.VISIBLE);
			}
			// Removes plan buttons drawn before a check that found the subscription active.
			llPlans.removeAllViews();
		} else {
			tvStatus.setText(R.string.bss_subscription_inactive);
			tvDates.setVisibility(View.GONE);
			showPlans();
		}
	}

	/**
	 * One button per subscription plan, with the store price when it is known. Nothing is offered
	 * while the shelf turns in-app purchases off.
	 */
	private void showPlans() {
		// Cleared first because this runs again after the server check; otherwise the buttons
		// would appear twice.
		llPlans.removeAllViews();
		ArrayList<String> arrSubscriptionIds = new ArrayList<String>();
		if (hasPlans && BookShelfTheme.ENABLE_INAPPPURCHASE) {
			arrSubscriptionIds = InAppProductIds.getAllSubscriptionProductSkuIds(mContext);
		}
		// Without the asset, or with in-app purchases turned off, the list stays empty and only a
		// "no plans" text is shown.
		if (arrSubscriptionIds.isEmpty()) {
			TextView tvNoPlans = new TextView(mContext);
			tvNoPlans.setText(R.string.bss_subscription_no_plans);
			llPlans.addView(tvNoPlans);
			return;
		}
		for (final String subscriptionId : arrSubscriptionIds) {
			String period = InAppProductIds.getsubPricetype(subscriptionId);
			String price = ProductPriceHandler.getInAppSubscriptionproductPrice(mContext, subscriptionId);
			Button btnPlan = new Button(mContext);
			// An unknown price leaves only the period in the caption.
			btnPlan.setText(getString(R.string.bss_subscription_subscribe, period, price != null ? price : ""));
			btnPlan.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
			btnPlan.setTextColor(0xffffffff);
			// 12 dp, used both as inner padding and as the gap below each button; at density 3.0
			// this is 36 px.
			int padding = (int) (12 * PapyrusConst.DISPLAY_DENSITY);
			btnPlan.setPadding(padding, padding, padding, padding);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = padding;
			btnPlan.setLayoutParams(params);
			btnPlan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The network is checked again at click time; subscriptionId is final so this
					// listener can capture it.
					if (Utils.checkNetworkAndShowToast(mContext, true)) {
						new PurchaseHandler(SubscriptionActivity.this, subscriptionId).purchaseItem(true);
					}
				}
			});
			llPlans.addView(btnPlan);
		}
	}

	/**
	 * Asks the server for the shelf subscription and keeps the answer in the Room BookShelf row
	 * and in SubscriptionSharedPref: ACTIVE stores 1 with its dates, anything else 0.
	 */
	private class VerifySubscriptionAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			InputStream in = SocialLayer.verifySubscrition(MBConst.ACCESS_TOKEN);
			// With no answer the stored state is left unchanged, and onPostExecute redraws the
			// same state.
			if (in == null) {
				return false;
			}
			// Results come back in the order the names are asked for: [1] Status, [2] StartDate,
			// [3] ExpiryDate.
			String[] arrResult = XMLUtils.getDocNodeValue(in,
					new String[]{"StatusCode", "Status", "StartDate", "ExpiryDate", "Message"}, false);
			if (arrResult == null || TextUtils.isEmpty(arrResult[1])) {
				return false;
			}
			int status = SUBSCRIPTION_STATUS_INACTIVE;
			String startDate = "", expiryDate = "";
			// Matched case-insensitively. Any other status, such as "EXPIRED", stores 0 with empty
			// dates.
			if (arrResult[1].equalsIgnoreCase("ACTIVE")) {
				status = SUBSCRIPTION_STATUS_ACTIVE;
				startDate = arrResult[2];
				expiryDate = arrResult[3];
			}

			BookShelf bookShelf = bookShelfViewModel.getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
			// A shelf with no row yet is inserted; an existing row is updated.
			boolean isNewRow = (bookShelf == null);
			if (isNewRow) {
				bookShelf = new BookShelf();
				bookShelf.setBookShelfId(PapyrusConst.BOOK_SHELF_ID);
			}
			bookShelf.setSubscriptionStatus(status);
			bookShelf.setSubscriptionStartDate(startDate);
			bookShelf.setSubscriptionExpiryDate(expiryDate);
			if (isNewRow) {
				bookShelfViewModel.insertBookShelf(bookShelf);
			} else {
				bookShelfViewModel.updateBookShelf(bookShelf);
			}

			// The same three values go to shared preferences, so those copies match the Room row.
			SharedPref.saveSubscriptionStatusPref(mContext, status);
			SharedPref.saveSubscriptionStartDatePref(mContext, startDate);
			SharedPref.saveSubscriptionExpiryDatePref(mContext, expiryDate);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Redrawing is skipped if the screen is closing. Otherwise it redraws from the Room
			// row whether the check succeeded or not.
			if (isFinishing()) {
				return;
			}
			pbLoader.setVisibility(View.GONE);
			showSubscription();
		}
	}

	/**
	 * The store purchase flow reports back here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to the shared InAppPurchase instance after the base class has
		// handled it.
		InAppPurchase.getInstance().handleActivityResult(requestCode, resultCode, data);
	}
}
