/*
 * Sets up process-wide services when the application starts. It initialises FabricHandler, asks
 * Firebase for the instance ID token and, once the token arrives, hands it to push registration
 * and Flurry. It turns on WebView remote debugging for debuggable builds and creates the three
 * notification channels for media, push and miscellaneous notifications.
 */
package net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b.application;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.webkit.WebView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.helpers.FabricHandler;
import net.dravafen.papertrell.helpers.FlurryHandler;
import net.dravafen.papertrell.pushnotification.RegisterPushNotification;
import net.dravafen.papertrell.utils.Utils;

public class PapertrellApp extends MultiDexApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        FabricHandler.initFabric(this);

        // The token request completes asynchronously, after onCreate has returned; on failure it
        // is only logged, so push registration and Flurry are not initialised for that launch.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task)
                    {
                        if (!task.isSuccessful())
                        {
                            Utils.Logd("PapertrellApp", "getInstanceId failed", task.getException());
                        }else
                        {
                            // Get new Instance ID token
                            String newToken = task.getResult().getToken();
                            // Registration runs as a background task on the concurrent executor,
                            // with the token as its single argument.
                            AsyncTaskExecutor.executeConcurrently(new RegisterPushNotification(getApplicationContext()), new String[]{newToken});
                            // Init Flurry
                            FlurryHandler.getInstance().initFlurry(getApplicationContext(), newToken);

                        }


                    }
                });


        // Remote WebView debugging needs KitKat or later and is enabled only when the installed
        // build carries the debuggable flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)))
        {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        HashMap<String, String> notifChannelMap = new HashMap<>();
        notifChannelMap.put(PapyrusConst.MEDIA_GALLERY_CHANNEL_ID, "Media Notifications");
        notifChannelMap.put(PapyrusConst.PUSH_NOTIF_CHANNEL_ID, "Push Notifications");
        notifChannelMap.put(PapyrusConst.MISCELLANEOUS_CHANNEL_ID, "Miscellaneous");

        createNotificationChannel(notifChannelMap);
    }

    /**
     * Creating Notification Channel
     */
    private void createNotificationChannel(HashMap<String, String> channelMap)
    {
        // Notification channels exist only on Android O and later; on older versions this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            for (String channelId : channelMap.keySet())
            {
                NotificationChannel mChannel = new NotificationChannel(
                        channelId,              // id
                        channelMap.get(channelId),            // name
                        NotificationManager.IMPORTANCE_DEFAULT);// importance
                // Each channel shows full notification content on the lock screen and has its
                // sound cleared, so notifications posted to it are silent.
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.setSound(null, null);
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                // Creating a channel whose id already exists does not reset settings the user has
                // changed, so this can run on every start.
                notificationManager.createNotificationChannel(mChannel);
            }

        }
    }

}
