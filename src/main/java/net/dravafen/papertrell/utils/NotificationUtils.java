/*
 * Posts push notifications whose tap opens the bookshelf activity through an implicit action
 * intent. It also hands notification data, with the same intent, to the NotificationsManager
 * library, and tells whether the app is in the foreground. The constructor fills
 * PapyrusConst.BOOK_SHELF_ID when it is empty. Both posting methods do nothing while that ID is
 * still empty.
 */
package net.dravafen.papertrell.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.facebook.notifications.NotificationsManager;

import java.io.IOException;
import java.util.List;

import javax.xml.xpath.XPathConstants;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.PushNotificationObject;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.baselibrary.XMLParser;

import org.dom4j.Node;

public class NotificationUtils {
    
	private String TAG = NotificationUtils.class.getSimpleName();

    private Context mContext;
	public static final int NOTIFICATION_ID = 100;
	NotificationManager notificationManager = null;
	 /**
	  * Read once at construction; a later change to PUSH_NOTIF_CHANNEL_ID does not reach this
	  * instance.
	  */
	 String channelId = PapyrusConst.PUSH_NOTIF_CHANNEL_ID;
    /**
     * If BookShelf/BookShelf.xml cannot be opened, the error is printed and the shelf ID is left
     * as it was. Otherwise an empty ID is read from shared preferences, passing the BookShelfId
     * text from that XML.
     */
    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
        
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
        XMLParser bookShelfXMLParser = null;
		try {
			bookShelfXMLParser = new XMLParser(mContext.getAssets().open("BookShelf/BookShelf.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		}


		if (bookShelfXMLParser != null && (PapyrusConst.BOOK_SHELF_ID == null || PapyrusConst.BOOK_SHELF_ID.equals("")))
		{
			PapyrusConst.BOOK_SHELF_ID = SharedPref.getValueBookShelf(mContext,
																		SharedPref.BookShelfSharedPrefKeys.BOOKSHELF_ID,
																					((Node)bookShelfXMLParser.parse("./PapertrellApplication/BookShelfId",
																											XPathConstants.NODE)).getText());
		}
    }

     
    /**
     * Needs a non-empty title and shelf ID; a null or empty message becomes "". Any exception is
     * written to CustomLog instead of being thrown.
     */
    public void showNotificationMessage(PushNotificationObject pnObject)
    {


    Uri audioFile = null;
    audioFile = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    try {
			
		if (pnObject != null)
		{

			if (pnObject.getMessage() == null || pnObject.getMessage().equalsIgnoreCase(""))
				pnObject.setMessage("");

			if (pnObject.getTitle() != null && !pnObject.getTitle().equalsIgnoreCase("") && (PapyrusConst.BOOK_SHELF_ID != null && !PapyrusConst.BOOK_SHELF_ID.equals("")))
			{
				Intent intent;
				
				
				// The action is fixed for one package name. Otherwise it is built from the shelf
				// ID with hyphens removed, e.g. "ab-12" gives "app.intent.action.shelfab12".
				if (mContext.getPackageName().equalsIgnoreCase("net.dravafen.papertrell"))
				{
					intent = new Intent("app.intent.action."+"shelf00000000000000000000000000000001");
				}
				else
					
					intent = new Intent("app.intent.action."+"shelf" + PapyrusConst.BOOK_SHELF_ID.replace("-", ""));
			    
				intent.putExtra("showSplashScreen", true);

				// SINGLE_TOP reuses a shelf activity already at the top, and NEW_TASK is needed
				// when starting from a non-activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);

				if (pnObject.getNavigate_url() != null && !pnObject.getNavigate_url().equalsIgnoreCase(""))
				{
					Uri mUri = Uri.parse(pnObject.getNavigate_url());

					Utils.Logi("NUTILS", "setting Nintent nUrl " + mUri);
					Bundle extras = new Bundle();
					extras.putParcelable(PapyrusConst.NAVIGATION_URL, mUri);
					intent.putExtras(extras);
				}

				

				if (pnObject.getSoundFile() != null && !pnObject.getSoundFile().equalsIgnoreCase(""))
				{
				}

				int icon = R.drawable.icon_launcher;


				// Every notification uses id 100, so a new one replaces the one still shown.
				int mNotificationId = NOTIFICATION_ID;

				// FLAG_CANCEL_CURRENT drops the earlier PendingIntent for request code 0, so a tap
				// delivers this intent's extras, including the navigation URL.
				PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

				

				Utils.Logi("NUTILS", "Notification Builder");
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

				Notification notification =
				mBuilder.setSmallIcon(icon)
						.setTicker(pnObject.getTitle())
						.setWhen(0)
						.setAutoCancel(true)
						.setContentTitle(pnObject.getTitle())
						.setStyle(new NotificationCompat.BigTextStyle().bigText(pnObject.getMessage()))
						.setContentIntent(resultPendingIntent)
						.setSound(audioFile)
						.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
						.setContentText(pnObject.getMessage())
						.setColor(mContext.getResources().getColor(R.color.papertrell_theme))
						.setChannelId(channelId)
				.build();

				notificationManager.notify(mNotificationId, notification);
           
			}
		}
    } catch (Exception e) {
	    	CustomLog.writeCustomLog(TAG+"PUSH NOTIFICATION function showNotificationMessage NOTIFICATION CREATOR");
	        CustomLog.writeCustomLog(TAG+" "+e.getMessage());
}
		}
    
    
    /**
     * Shows notification data through NotificationsManager with the same shelf intent; nothing
     * happens without a shelf ID.
     */
    public void presentNotification(Bundle data)
    {

		if (PapyrusConst.BOOK_SHELF_ID != null && !PapyrusConst.BOOK_SHELF_ID.equals(""))
		{
			Utils.Logi("NUTILS", "present Notification: " + PapyrusConst.BOOK_SHELF_ID);

			Intent intent;

			if (mContext.getPackageName().equalsIgnoreCase("net.dravafen.papertrell"))
			{
				intent = new Intent("app.intent.action."+"shelf00000000000000000000000000000001");
			}
			else
				intent = new Intent("app.intent.action."+"shelf" + PapyrusConst.BOOK_SHELF_ID.replace("-", ""));

			intent.putExtra("showSplashScreen", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
	        NotificationsManager.presentNotification(mContext, data,intent);
        
		}
    }
    
    
	
	/**
	 * Starts as background and clears that once the package is found. From API 21 it looks in any
	 * foreground process's package list; before that it checks the top activity of the top running
	 * task.
	 */
	public static boolean isAppIsInBackground(Context context) 
	{
	    boolean isInBackground = true;
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    
	    if(Build.VERSION.SDK_INT > 20) 
	    {
	        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
	        for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) 
	        {
	            if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 
	            {
	                for(String activeProcess : processInfo.pkgList) 
	                {
	                    if(activeProcess.equals(context.getPackageName())) 
	                    {
	                        isInBackground=false;
	                    }
	                }
	            }
	        }
	    } 
	    else 
	    {
	        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
	        ComponentName componentInfo = taskInfo.get(0).topActivity;
	        if(componentInfo.getPackageName().equals(context.getPackageName())) 
	        {
	            isInBackground = false;
	        }
	    }

	    return isInBackground;
	}


}
