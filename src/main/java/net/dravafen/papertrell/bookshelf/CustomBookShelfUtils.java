/*
 * Static helpers that read title rows through the activity's booksViewModel, open the sign-in and
 * details screens by Intent, pick random covers from BookStoreActivity.mapTitles, and clear login,
 * token and subscription state on logout. They keep no state of their own. What they return
 * depends on the static fields of PapyrusConst, MBConst and BookStoreActivity that other screens
 * fill in, and logoutUser resets several of those fields for every caller.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.BookShelf;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;

/**
 * Static helpers shared by the store screens: the local download state of titles, the login
 * screen, the details screen and logout.
 */
public class CustomBookShelfUtils {

	private static final String TAG = "CustomBookShelfUtils";

	/**
	 * The stored state of one title: [0] download status, [1] downloaded checksum, [2] zip status.
	 * A title with no local row gives {"0", "", ""}.
	 */
	public static String[] getDownloadedBooksStatus(PapyrusBaseLibraryActivity baseLibrary, String titleId) {
		// Defaults returned unchanged when the title has no row: status "0", with empty checksum
		// and zip status.
		String[] arrStatus = new String[]{"0", "", ""};
		Books book = baseLibrary.booksViewModel.getBookById(titleId);
		if (book != null) {
			arrStatus[0] = String.valueOf(book.getDownloadStatus());
			// A null checksum becomes "", so callers can compare index 1 without a null check.
			arrStatus[1] = (book.getDownloadedChecksum() != null) ? book.getDownloadedChecksum() : "";
			arrStatus[2] = String.valueOf(book.getZipStatus());
		}
		return arrStatus;
	}

	/**
	 * The stored state of every local title, keyed "id" (download status), "id_checksum" and
	 * "id_zipstatus".
	 */
	public static HashMap<String, String> getDownloadedBooksStatus(PapyrusBaseLibraryActivity baseLibrary) {
		HashMap<String, String> mapStatus = new HashMap<String, String>();
		// A null result from loadAllBooks leaves the map empty rather than failing.
		List<Books> books = baseLibrary.booksViewModel.loadAllBooks();
		if (books != null) {
			for (Books book : books) {
				mapStatus.put(book.getBookID(), String.valueOf(book.getDownloadStatus()));
				// Unlike the single-title version, a null checksum is stored as null here. For a
				// book "B12" the three keys are "B12", "B12_checksum" and "B12_zipstatus", so a
				// lookup of "B12" alone gives its download status.
				mapStatus.put(book.getBookID() + "_checksum", book.getDownloadedChecksum());
				mapStatus.put(book.getBookID() + "_zipstatus", String.valueOf(book.getZipStatus()));
			}
		}
		return mapStatus;
	}

	/**
	 * Opens the sign-in screen; the extras are handed to it as its "BundleExtra".
	 */
	public static void showLoginScreen(Context context, Bundle extras) {
		// The disableSocialLogins resource switches between the two screens, which are started by
		// class-name string rather than by class reference.
		if (context.getResources().getBoolean(R.bool.disableSocialLogins)) {
			PapyrusBaseLibraryActivity.startActivityWithClassName(context,
					"net.dravafen.papertrell.sociallayer.BookShelfRegister", extras);
		} else {
			PapyrusBaseLibraryActivity.startActivityWithClassName(context,
					"net.dravafen.papertrell.sociallayer.LoginLandingPage", extras);
		}
	}

	/**
	 * True when the shelf puts this action behind a login (its ShowLogin setting) and no user is
	 * logged in.
	 */
	public static boolean doShowFoceLogin(Context context, EnumForceLogin forceLogin) {
		// Compares the shelf's single ShowLogin setting with this action's value. With
		// FORCE_LOGIN_TYPE 1, DOWNLOAD returns true for a logged-out user, while OPENTITLE (2)
		// returns false whatever the login state.
		return PapyrusConst.FORCE_LOGIN_TYPE == forceLogin.getValue()
				&& !MBlurbUtils.mbIsUserLoggedIn(context);
	}

	/**
	 * Opens the details of a title. The title, when known, goes along so the screen can show it
	 * before the details arrive. Safe to call from a background thread.
	 */
	public static void startDetailViewActivity(Context context, String bookId, TitleObject titleObject,
			FrameLayout flCover) {
		Bundle extras = new Bundle();
		// The bookId is always sent; the TitleObject is added only when it is non-null.
		extras.putString(BookDetailActivity.BOOK_TO_DISPLAY, bookId);
		if (titleObject != null) {
			extras.putSerializable(BookDetailActivity.TITLE_OBJECT, titleObject);
		}
		Intent intent = new Intent(context, BookDetailActivity.class);
		// The screen reads its arguments from this nested Bundle, not from top-level Intent
		// extras.
		intent.putExtra("BundleExtra", extras);
		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
		// context such as an Application or Service.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Two cover image URLs of random store titles for the slide menu background, or null when the
	 * store has fewer than two titles.
	 */
	public static String[] getRandomBookImage() {
		// At least two titles are needed so the two picks can differ.
		if (BookStoreActivity.mapTitles == null || BookStoreActivity.mapTitles.size() < 2) {
			return null;
		}
		ArrayList<TitleObject> titles = new ArrayList<TitleObject>(BookStoreActivity.mapTitles.values());
		Random random = new Random();
		int first = random.nextInt(titles.size());
		// Adding 1 plus a value in 0..size-2 before the modulo never lands back on first. With 5
		// titles and first 3, the offset 4..7 gives 4, 0, 1 or 2, never 3.
		int second = (first + 1 + random.nextInt(titles.size() - 1)) % titles.size();
		return new String[]{titles.get(first).getTitleImage(), titles.get(second).getTitleImage()};
	}

	/**
	 * Ends the user's session: login, social and profile data, token and subscription state.
	 */
	public static void logoutUser(Context context) {
		// The in-memory login state is cleared first, then the stored social and profile data,
		// then the token.
		PapyrusConst.CURRENT_BOOK_ID = "";
		MBConst.IS_LOGGED_IN = false;
		MBlurbUtils.clearSocialnetworkValus(context);
		MBlurbUtils.clearProfileSharedPref(context);
		MBConst.ACCESS_TOKEN = "-1";
		MBConst.IS_STATS_ACCESS_TOKEN = true;
		MBConst.MB_USERNAME_PASSWORD = "";
		MBlurbUtils.updateUserSharedpref(context, "");
		MBlurbUtils.updateAccessToken();

		SharedPref.clearSubscriptionInfo(context);
		// A failure writing the shelf row is printed and ignored, so the rest of the logout still
		// runs.
		try {
			BookShelf bookShelf = LibraryDB.getLibraryDB(context).getBookShelfDao().getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
			if (bookShelf != null) {
				bookShelf.setSubscriptionStatus(SubscriptionActivity.SUBSCRIPTION_STATUS_INACTIVE);
				LibraryDB.getLibraryDB(context).getBookShelfDao().update(bookShelf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Drops the cached titles of the logged-out user and asks BookStoreActivity to expire its
		// store data.
		BookStoreActivity.mapUserTitles = null;
		BookStoreActivity.userTitleList = null;
		BookStoreActivity.expireStoreData(context);
	}

	/**
	 * Reports a store action on a title (for example "OpenTitle", "TitleDetail-Open",
	 * "TitleDownload") to the analytics trackers.
	 */
	public static void trackBookShelfEvent(TitleObject titleObject, String event, Context context) {
		// Without a title or a context nothing is tracked and nothing is thrown.
		if (titleObject == null || context == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Event", event);
		params.put("TitleId", titleObject.getTitleID());
		params.put("TitleName", titleObject.getTitleName());
		params.put("ShelfId", PapyrusConst.BOOK_SHELF_ID);
		// A tracking failure is logged and swallowed, so the store action that triggered it
		// carries on.
		try {
			PapyrusBaseLibraryActivity.TrackEvent(params, context);
		} catch (Exception e) {
			Utils.Loge(TAG, "trackBookShelfEvent failed: " + e.getMessage());
		}
	}

	/**
	 * The path of a file of the current shelf.
	 */
	public static String getBookShelfFileUrl(String fileName) {
		// For "cover.png" this gives the base directory followed by "/cover.png", since
		// File.separator is "/" on Android.
		return PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + fileName;
	}
}
