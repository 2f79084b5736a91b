/*
 * Wraps Android runtime permission requests. It checks a permission, shows an optional rationale
 * snackbar, requests the permission, and checks the results the activity receives. Every helper
 * casts the context to Activity, so callers must pass one.
 */
package net.dravafen.papertrell.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

public abstract class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    /**
     * Returns true when the permission is missing and a request or rationale was started, so the
     * caller should wait for the result. Returns false when the permission is already granted, or
     * on API 22 and below.
     */
    public static boolean askForPermissionIfNeeded(final Context context,

    						final String permission, String message, final int REQUEST_CODE) {

        boolean permissionCheckNeeded = false;

        if (checkIfPermissionCheckNeeded() && ActivityCompat.checkSelfPermission(context, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)  && message != null) {
                Utils.Logi(TAG, "Displaying permission rationale to provide additional context.");
                showSnackBar(context, permission, message, REQUEST_CODE);
            } else {
                askPermission(context, permission, REQUEST_CODE);
            }

            permissionCheckNeeded = true;
        }

        return permissionCheckNeeded;
    }

    public static void showSnackBar(final Context context, final String permission,
    							String message, final int REQUEST_CODE) {

        // The snackbar stays until Ok is tapped, which then sends the request.
        Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content),
                message, Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                askPermission(context, permission, REQUEST_CODE);
            }
        }).show();
    }

    private static void askPermission(final Context context,
    							final String permission, final int REQUEST_CODE) {

        // The outcome arrives in the activity's onRequestPermissionsResult with this request code.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{permission},
                REQUEST_CODE);
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean checkIfPermissionCheckNeeded() {

        // Runtime permission checks apply only above LOLLIPOP_MR1, i.e. from API 23.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            return true;
        else
            return false;
    }
   
}
