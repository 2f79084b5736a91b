/*
 * Shows a "Select Photo" dialog on the given context and, based on the choice, opens the camera or
 * the gallery through Utils. When Utils.checkIfPermissionCheckNeeded() is true and the permission
 * is not held, it requests CAMERA with code 100 or READ_EXTERNAL_STORAGE with code 200 instead.
 * onRequestPermissionsResult maps those codes back, starting the camera or gallery on a grant and
 * showing a toast on a denial. The permission requests cast the context to Activity, and
 * ActivityCompat delivers results to that activity, so this handler runs only when that activity
 * is this MA11.
 */
package net.dravafen.papertrell.components.microapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.webkit.WebView;
import android.widget.Toast;

import net.dravafen.papertrell.utils.Utils;

public class MA11 extends Activity {
    
    Context mContext;
    /**
     * Holds the most recently built dialog; each call to showImageSelectOptions replaces it.
     */
    AlertDialog dialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ma11);
        mContext = this;
    }
    
    /**
     * Only the context is used; the instance ID, extras and WebView are ignored.
     */
    @SuppressLint("NewApi")
    public void executeInComponent(Context contextToExecute,
            String instanceID, Bundle bundleExtras, WebView wv) {
        showImageSelectOptions(contextToExecute);
    }
    
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        Utils.Logd("asdasdas","asdasdasdasd");
        try {
            switch (permsRequestCode) {
            
                case 100:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Starts with the application context, not the activity, once permission
                        // is granted.
                        Utils.startCamera(getApplicationContext());
                    } else {
                        Toast.makeText(getApplicationContext(), "Permision Denied by user", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 200:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Utils.startGallery(getApplicationContext());
                    } else {
                        Toast.makeText(getApplicationContext(), "Permision Denied by user", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } catch (Exception e) {
            Utils.Logd("asdasdas",e.getLocalizedMessage());
        }
        
    }
    
    /**
     * Choices are matched by their label text, so renaming an item here requires the same change
     * in the equals checks below.
     */
    private void showImageSelectOptions(final Context contextToExecute) {
        
        final CharSequence[] items = { "Take Photo",
                "Choose from Gallery", "Cancel"};
        
        AlertDialog.Builder builder = new AlertDialog.Builder(
                contextToExecute);
        builder.setTitle("Select Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    
                    // On systems without runtime permission checks, the camera starts directly
                    // with no check.
                    if(Utils.checkIfPermissionCheckNeeded()) {
                        
                        // Check if we have camera permission
                        if (ActivityCompat.checkSelfPermission(contextToExecute, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestCameraPermission(contextToExecute);
                        } else {
                            Utils.startCamera(contextToExecute);
                            
                        }
                        
                    } else {
                        Utils.startCamera(contextToExecute);
                    }
                    
                } else if (items[item].equals("Choose from Gallery")) {
    
                    // Same flow as the camera branch, but with READ_EXTERNAL_STORAGE and request
                    // code 200.
                    if(Utils.checkIfPermissionCheckNeeded()) {
                        if (ActivityCompat.checkSelfPermission(contextToExecute, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestReadStoragePermission(contextToExecute);
                        } else {
                            Utils.startGallery(contextToExecute);
                        }
                    }else {
                        Utils.startGallery(contextToExecute);
                    }
                    
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        
        dialog = builder.create();
        // The animation style is set on the window before show() so it applies when the dialog
        // appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }
    
    /**
     * Both branches send the same request, so the rationale check does not change what happens. A
     * context that is not an Activity throws ClassCastException here.
     */
    private void requestCameraPermission(Context mContext) {
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA},100);
        } else {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA},100);
        }
    }
    
    /**
     * READ_EXTERNAL_STORAGE was added in API 16, so this is marked for that level.
     */
    @TargetApi(16)
    private void requestReadStoragePermission(Context mContext) {
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        } else {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        }
    }
}
