/*
 * Shows and updates an ongoing download-progress notification for one TitleObject per instance.
 * createNotification must run first, since it sets the builder, manager and book ID that
 * progressUpdate and completed use. The static mapProgress is shared by all instances and holds
 * the current percentage of each active download, keyed by title ID, until completed removes it.
 */
package net.dravafen.papertrell.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;

public class NotificationHelper {

	private NotificationCompat.Builder mBuilder;
	/**
	 * Replaced in the constructor by a random value from 0 to 100, so separate helpers usually
	 * post separate notifications; two helpers drawing the same number share one notification
	 * slot.
	 */
	private int NOTIFICATION_ID = 1;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private PendingIntent mContentIntent;
	private CharSequence mContentTitle;
	private Context mContext;
	private TitleObject downloadingFileObj;
	private String bookID;
	public static final Map<String, Integer> mapProgress = new HashMap<String, Integer>();
	private String channelId = PapyrusConst.MISCELLANEOUS_CHANNEL_ID;

	public NotificationHelper(Context context) {
		this.mContext = context;
		this.NOTIFICATION_ID = (int) Math.round(Math.random() * 100);
	}

	public void createNotification(TitleObject fileObject) {
		this.downloadingFileObj = fileObject;
		int downloaditemid = fileObject.getId();
		String downloaditemname = downloadingFileObj.getTitleName();
		bookID = fileObject.getTitleID();
		mapProgress.put(bookID, 0);
		String ns = Context.NOTIFICATION_SERVICE;

		mNotificationManager = (NotificationManager) mContext.getSystemService(ns);
		downloadingFileObj.setProgress(0);
		int icon = android.R.drawable.stat_sys_download;
		CharSequence tickerText = mContext.getResources().getString(R.string.bs_util_downloading);
		long when = System.currentTimeMillis();

		mNotification = new Notification(icon, tickerText, when);

		mContentTitle = mContext.getResources().getString(R.string.bs_util_downloading) + " "
				+ downloaditemname;
		CharSequence contentText = mContext.getResources().getString(
				R.string.bs_util_zero_percent_complete);

		Intent notificationIntent = new Intent();

		notificationIntent.setClass(mContext, mContext.getClass());
		notificationIntent.putExtra("source", "Notification");
		notificationIntent.putExtra("SelectedFileId", downloaditemid);
		// Only below API 14 is an empty-intent PendingIntent created; on newer versions
		// mContentIntent stays null and the builder gets no content intent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mContentIntent = PendingIntent
					.getActivity(mContext, 0, new Intent(), 0);
		}

		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		// Ongoing keeps it from being swiped away, alert-once stops each update from sounding
		// again, and the channel ID is needed from Android 8.
		mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
				icon).setContentTitle(mContentTitle).setOngoing(true)
				.setOnlyAlertOnce(true).setContentIntent(mContentIntent)
				.setContentText(contentText).setChannelId(channelId);

		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	public void progressUpdate(int percentageComplete) {
		mapProgress.put(bookID, percentageComplete);
		CharSequence contentText = percentageComplete
				+ mContext.getResources().getString(
						R.string.bs_util_percent_complete);

		mBuilder.setContentText(contentText);

		// Reposts only on multiples of 5 to limit notification updates: 37 changes only the
		// builder text, while 40 posts "40" followed by the percent-complete string.
		if (percentageComplete % 5 == 0) {
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}

		downloadingFileObj.setProgress(percentageComplete);
	}

	public void completed() {
		mapProgress.remove(bookID);
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * Gets the manager itself, so it works without createNotification, and cancels every
	 * notification of the app, including other helpers'.
	 */
	public void clearAllNotifications() {
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
}
