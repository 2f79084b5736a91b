/*
 * Background task that sends a push token to the server through SocialLayer and reads StatusCode,
 * Status, Value and Message from the XML reply. A Status of success, in any letter case, stores a
 * flag in the bookshelf shared preferences, and isPnsRegisteredToServer reads that flag back with
 * a default of false.
 */
package net.dravafen.papertrell.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.InputStream;

import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.XMLUtils;

public class RegisterPushNotification extends AsyncTask<String, Void, String[]> {

    Context mContext;

    public RegisterPushNotification(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected String[] doInBackground(String... params) {
        // params[0] is the token; an empty params array throws ArrayIndexOutOfBoundsException.
        InputStream is = SocialLayer.registerPushNotification(params[0], MBConst.ACCESS_TOKEN);
        String[] arrNodeValues = new String[]{"StatusCode", "Status", "Value", "Message"};
        // Index 1 is read as the Status value, matching its position in arrNodeValues.
        String[] arrResult = XMLUtils.getDocNodeValue(is, arrNodeValues, false);
        // Set the boolean to true if Push Notification token is updated in the service.
        if (arrResult != null && arrResult.length > 1 && arrResult[1] != null && arrResult[1].equalsIgnoreCase("success")){
            boolean isPnsUpdated =  true;
            storePnsUpdateValue(isPnsUpdated);
        }

        return arrResult;
    }

    @Override
    protected void onPostExecute(String[] result) {
        // Repeats the success test on the main thread; the preference is already written in
        // doInBackground.
        if (result != null && result.length > 1 && result[1] != null && result[1].equalsIgnoreCase("success")) {
            // Nothing to store as of now.
        }
        super.onPostExecute(result);
    }

    private void storePnsUpdateValue(boolean isPnsUpdated) {
        SharedPreferences mPrefs = SharedPref.getBookShelfSharedPref(mContext);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean("storePnsUpdateValue", isPnsUpdated);
        // commit writes synchronously, here on the task's background thread.
        mEditor.commit();
    }

    private boolean isPnsRegisteredToServer() {
        return SharedPref.getBookShelfSharedPref(mContext).getBoolean("storePnsUpdateValue", false);
    }

}
