/*
 * Handles an alarm broadcast for a timer row, or a device boot. On boot it hands off to
 * MA10.onDeviceReboot and stops. Otherwise it copies book settings from MA10's stored preferences
 * into the static PapyrusConst fields and reads the row for the intent's Id from a table named
 * after the instance. A row with Status 1 is marked finished unless Ma10IntentService still tracks
 * a running timer for that Id. It then posts a notification, broadcasts event type 6 with the Id,
 * and opens Ma10StopAlarmDialog.
 */
package net.dravafen.papertrell.components.microapp;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.io.File;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AlarmReceiver extends BroadcastReceiver
{
    public static final String EXTRA_EVENT_FROM_ALARM_RECEIVER = "alarmreceiver";
    public static final int EVENT_TYPE_ON_ALARM_FINISH            = 15;
    private String MA10_TABLE_NAME;
    private String instanceId;
    private static int MY_NOTIFICATION_ID = 1;

    Notification myNotification;
    NotificationManager notificationManager;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            new MA10().onDeviceReboot(context, false);
            return;
        }
        String description = intent.getExtras().getString("description");
        String interval = intent.getExtras().getString("interval");
        String Id = intent.getExtras().getString("Id");
        String type  = intent.getExtras().getString("type");
        long millis = intent.getExtras().getLong("millis");
        String Status = "";
        String PapertrellInternalLink= "";
        // Defaults to 0. Only the value 1 changes the outcome, by choosing the notification tone
        // over the alarm tone further down.
        int isElapsed = 0;
        try
        {
            if (intent.hasExtra("isElapsed"))
			{
				isElapsed = intent.getExtras().getInt("isElapsed");
			}
        }
        catch(Exception e)
        {
            CustomLog.writeCustomLog("Alarm Receiver ERROR:- "+e.getMessage());
            Utils.Loge("Alarm Receiver","Alarm Receiver Error:-"+e.getLocalizedMessage());
        }



        // These PapyrusConst fields are static and shared across the process, so this receiver
        // overwrites whatever book values were set before. The "+" replacement turns a stored name
        // like "My+Book" into "My Book".
        instanceId=	MA10.getInstanceId(context);
        PapyrusConst.CURRENT_BOOK_ID= MA10.getBookId(context);
        PapyrusConst.PAPYRUS_BASE_DIRECTORY= MA10.getFromStoredBaseDirPref(context);
        PapyrusConst.APP_NAME = MA10.getBookName(context).replace("+", " ");
        DBProcessor dbProcessor = new DBProcessor(context,1);
        Utils.Logv("instanceId", "instanceId_onreboot : "+instanceId);
        File dbfile = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY+"/"+PapyrusConst.CURRENT_BOOK_ID + "/PapertrellExtras.sqlite");
        Utils.Logv("dbfilepath", "dbfilepath " + dbfile);
        Utils.Logv("Alarm_receiver", "Alarm_receiver : dbfile" + dbfile);
        // Hyphens are stripped from the instance id, so "ab-12" gives table "MA10_ab12". A null
        // instance id gives just "MA10_".
        MA10_TABLE_NAME="MA10_"+(instanceId!=null? TextUtils.replaceWith(instanceId,"-",""):"");
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it.
        // String.valueOf turns a missing Id into the text "null", which is then matched as the
        // literal 'null'.
        String idLiteral = DatabaseUtils.sqlEscapeString(String.valueOf(Id));
        String sqlQuery = "select * from '"+MA10_TABLE_NAME+"' where Id= "+idLiteral;
        Utils.Logv("Alarm_receiver", "Alarm_receiver "+sqlQuery);
        Cursor c =dbProcessor.executeQuery(sqlQuery);
        // Only the first matching row is read. With no row, Status stays empty so no update runs,
        // and the notification uses the intent's own description with no link.
        if(c!=null && c.moveToFirst())
        {
            Utils.Logv("Alarm_receiver", "Alarm_receiver_status "+c.getCount());
            c.getString(c.getColumnIndex("Type"));
            Status = c.getString(c.getColumnIndex("Status"));
            PapertrellInternalLink = c.getString(c.getColumnIndex("PapertrellInternalLink"));
            // The stored Title is URL-decoded and replaces the description that came with the
            // intent.
            description = Uri.decode(c.getString(c.getColumnIndex("Title")));
    		PapertrellInternalLink=Uri.decode(PapertrellInternalLink);
        }
        if(c!=null)
            c.close();
        Utils.Logv("Alarm_receiver ", "INTERNAL LINK IS :- > " + PapertrellInternalLink);
        // The parse below runs only when a non-empty Status was read from the cursor.
        if(!android.text.TextUtils.isEmpty(Status))
		{
			// Integer.parseInt throws on a non-numeric stored Status, which is not caught
			// here.
			if(Integer.parseInt(Status) == 1)
			{
               // The row is closed out only when no live timer for this Id is held in the
               // service's map. The update sets Status to 2 and TimeRemaining to '0' for the
               // escaped Id.
               if(!Ma10IntentService.mapRunningTimer.containsKey(Id))
                {
                   sqlQuery =  "update "+MA10_TABLE_NAME + " set " +
                           "Status"+"=2,"+
                           "TimeRemaining"+"='"+0+"'"
                           + " WHERE "+ "Id" + "=" + idLiteral;
                   dbProcessor.executeDBManagement(sqlQuery);
                }
           }
        }

        KeyguardManager kgMgr =
           (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
           // Only a locked screen gives the notification a sound. When unlocked, it just vibrates,
           // since the dialog started below is shown instead.
           boolean isScreenLocked = kgMgr.inKeyguardRestrictedInputMode();
           Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
           if(isElapsed == 1)
           {
        	   notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
           }
           if (isScreenLocked)
           {
               myNotification= new NotificationCompat.Builder(context)
            .setContentTitle(PapyrusConst.APP_NAME)
               .setContentText(description)
               .setWhen(System.currentTimeMillis())
               .setDefaults(Notification.DEFAULT_VIBRATE)
               .setAutoCancel(true)
               .setSmallIcon(R.drawable.icon_launcher)
               .setSound(notificationSound).build();
           }
           else
           {
              myNotification= new NotificationCompat.Builder(context)
              .setContentTitle(PapyrusConst.APP_NAME)
              .setContentText(description)
              .setWhen(System.currentTimeMillis())
              .setDefaults(Notification.DEFAULT_VIBRATE)
              .setAutoCancel(true)
              .setSmallIcon(R.drawable.icon_launcher).build();
           }

          Class cls;
          Intent notificationIntent = new Intent();
          try
          {
              // The activity class is looked up by name at run time. If the lookup fails, the
              // exception is caught and notificationIntent stays an empty Intent with no link.
              cls = Class.forName("net.dravafen.papertrell.bookshelf.BookStoreActivity");
   		      notificationIntent= new Intent(context, cls);
              if (!android.text.TextUtils.isEmpty(PapertrellInternalLink))
              {
            	 // The link is parsed into a Uri and stored under NAVIGATION_URL inside a Bundle,
            	 // which travels as the "BundleExtra" extra.
            	 Bundle mBundle = new Bundle();
            	 Uri myuri = Uri.parse(PapertrellInternalLink);
            	 mBundle.putParcelable(PapyrusConst.NAVIGATION_URL, myuri);
            	 notificationIntent.putExtra("BundleExtra", mBundle);
 			  }
          }
          catch(Exception e)
          {
              e.printStackTrace();
          }

          // Each alarm uses its notification id as request code, and the extras of a reused
          // PendingIntent are replaced with the current ones.
          PendingIntent contentIntent =
             PendingIntent.getActivity(context, MY_NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

          myNotification.contentIntent = contentIntent;
          notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
          // The post-increment posts under the current id and then advances the static counter. A
          // later alarm in the same process therefore gets a new id and does not replace this
          // notification. The counter starts again at 1 whenever the class is loaded afresh.
          notificationManager.notify(MY_NOTIFICATION_ID++, myNotification);
          /**
           * send broadcast to ma10 activity to change the status to stop...
           */
          Intent i = new Intent("net.dravafen.papertrell.timer.receiver");
          i.putExtra("eventtype", 6);
          i.putExtra("id", Id);
          context.sendBroadcast(i);

          // The dialog gets the original interval, type and millis extras plus the possibly
          // decoded description. FLAG_ACTIVITY_NEW_TASK is required because a receiver's context
          // is not an activity.
          Intent myIntent = new Intent(context, Ma10StopAlarmDialog.class);
          myIntent.putExtra("description", description);
          myIntent.putExtra("interval", interval);
          myIntent.putExtra("type", type);
          myIntent.putExtra("millis", millis);
          myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(myIntent);
    }
}
