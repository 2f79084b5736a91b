/*
 * Fetches the user's recent activity since the last saved server timestamp and hands the parsed
 * titles to a listener. On a background thread it reads the stored "LastTimestamp" and calls
 * SocialLayer with it and the access token. It parses titles against the downloaded-books status,
 * then saves the new server timestamp and shelf count. onPostExecute delivers the results on the
 * UI thread.
 */
package net.dravafen.papertrell.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelf.CustomBookShelfUtils;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.bookshelfparser.UserRecentActivityParser;
import net.dravafen.papertrell.interfaces.UserActivityListener;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;

public class GetUserRecentActivities extends AsyncTask<Void, Void, Void> {

	LinkedHashMap<String, TitleObject> mapTitles = new LinkedHashMap<String, TitleObject>();
	HashMap<String, String> titleList = new HashMap<String, String>();
	UserActivityListener userListener = null;
	String serverTimeStamp = "";
	PapyrusBaseLibraryActivity baseLibrary;
	private Context mContext;
	/**
	 * Null when the three-argument constructor is used; it is passed through to the listener
	 * unchanged.
	 */
	Boolean isSampleExist;
	/**
	 * Stays -1 when nothing was fetched; PapyrusConst.USER_SHELF_COUNT is updated only after a
	 * successful parse.
	 */
	int storeCount = -1;

	public GetUserRecentActivities(Context context,
			PapyrusBaseLibraryActivity baseActivity,
			UserActivityListener userListener) {
		this.mContext = context;
		this.baseLibrary = baseActivity;
		this.userListener = userListener;
	}

	public GetUserRecentActivities(Context context,
			PapyrusBaseLibraryActivity baseActivity,
			UserActivityListener userListener, Boolean isSampleExist) {
		this.mContext = context;
		this.baseLibrary = baseActivity;
		this.userListener = userListener;
		this.isSampleExist = isSampleExist;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		if (Utils.checkNetworkStatus(mContext)) {
			InputStream in = null;
			if (Utils.checkNetworkStatus(mContext)) {
				in = getRecentActivities();
			}
			
			if (in != null) {
				UserRecentActivityParser userRecentparser = new UserRecentActivityParser(
						in);
				mapTitles = userRecentparser
						.getTitles(CustomBookShelfUtils
								.getDownloadedBooksStatus(baseLibrary));
				serverTimeStamp = userRecentparser.getServerTimeStamp();
				// The returned timestamp replaces the stored one, so the next run passes it to
				// getUserRecentActivity.
				setServerTimeStamp(serverTimeStamp);
				storeCount = userRecentparser.getStoreCount();
				PapyrusConst.USER_SHELF_COUNT = storeCount;
				// A count of 0 or 1 leaves BookShelfTheme.MY_SHELF_EXISTS as it was; nothing here
				// sets it back to false.
				if (storeCount > 1) {
					BookShelfTheme.MY_SHELF_EXISTS = true;
				}

				// After a successful parse the listener receives null for titleList. Without a
				// fetch it receives the initial empty map, and mapTitles likewise stays empty.
				titleList = null;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (userListener != null)
			userListener.onUserActivitiesFetched(mapTitles, titleList,
					isSampleExist);
	}

	private InputStream getRecentActivities() {

		InputStream userRecentActivity;
		try {
			String lastServerTimeSTamp = "";
			lastServerTimeSTamp = getServerTimeStamp();
			userRecentActivity = SocialLayer.getUserRecentActivity(
					MBConst.ACCESS_TOKEN, lastServerTimeSTamp);
		} catch (Exception e) {
			e.printStackTrace();
			userRecentActivity = null;
		}

		return userRecentActivity;
	}

	private void setServerTimeStamp(String serverTimeStamp) {
		SharedPreferences.Editor mEditor = SharedPref.getBookShelfSharedPref(
				mContext).edit();
		mEditor.putString("LastTimestamp", serverTimeStamp);
		mEditor.commit();
	}

	/**
	 * Returns an empty string before any timestamp has been saved, which is what the first request
	 * sends.
	 */
	private String getServerTimeStamp() {
		return SharedPref.getBookShelfSharedPref(mContext).getString(
				"LastTimestamp", "");
	}

}
