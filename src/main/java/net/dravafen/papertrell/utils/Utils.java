/*
 * Collects static helpers shared across the reader app: memory and storage reporting, query-string
 * and key/value parsing, preference-backed persistence of the current book, last-read title and
 * assorted flags, debug-gated logging, book ID prefix and suffix handling, and parsing of the
 * shelf configuration XML into global theme settings. Nearly all state lives outside this class,
 * in PapyrusConst and BookShelfTheme statics and in named SharedPreferences files. Several methods
 * therefore depend on call order. The per-book preference helpers read and write the file named by
 * PapyrusConst.CURRENT_BOOK_ID, which must be set first, and parseBookShelfAppXML fills
 * BookShelfTheme fields that later screens read. Failures are mostly caught and turned into null,
 * empty or default results rather than thrown.
 */
package net.dravafen.papertrell.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.baselibrary.XMLParser;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.baselibrary.librarydb.LibraryDB;
import net.dravafen.papertrell.customviews.CustomToast;
import net.dravafen.papertrell.mustache.Mustache;
import net.dravafen.papertrell.mustache.Template;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.json.JSONObject;

public final class Utils {
    public static final int GET_USERNAME = 0;
    public static final int GET_PASSWORD = 1;
    /**
     * Set by setMemoryDetails to the process's private dirty memory in bytes; it stays 0 until
     * that method runs.
     */
    public static long HEAP_SIZE = 0;
    /**
     * Built once at class load by createComponentMapp and wrapped as unmodifiable, so
     * getPackageName lookups always see the same six entries.
     */
    private static final Map<String, String> COMPONENT_MAP = createComponentMapp();
    /**
     * A single Bundle shared by every caller of getBundleImageExtra; no new instance is ever
     * created.
     */
    private static Bundle imageBundleExtra = new Bundle();

    /**
     * Clears and then returns the shared bundle, so anything an earlier caller put into it is
     * discarded, and two callers holding it at once see each other's writes.
     */
    public static Bundle getBundleImageExtra() {
        imageBundleExtra.clear();
        return imageBundleExtra;
    }

    /**
     * Samples process memory through Debug.MemoryInfo, logs the figures both in MB and raw, and
     * records private dirty memory in HEAP_SIZE.
     */
    public static void setMemoryDetails() {
        String memMessage = null;

        final Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // The MemoryInfo totals are in kilobytes, so dividing by 1024.0 gives MB; for example, a
        // Pss of 51200 prints as 50.00 MB.
        memMessage = String.format(
                "Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
                memoryInfo.getTotalPss() / 1024.0,
                memoryInfo.getTotalPrivateDirty() / 1024.0,
                memoryInfo.getTotalSharedDirty() / 1024.0);

        Logd("private mem " + memoryInfo.getTotalPrivateDirty(), "logmem");

        Logd("logmemmsg " + memMessage, "logmemmsg");

        // Converts the kilobyte total to bytes; for example, 20480 KB becomes 20971520.
        HEAP_SIZE = memoryInfo.getTotalPrivateDirty() * 1024;

        Logd("Total Memory :: " + Runtime.getRuntime().totalMemory(), "logmem");
        Logd("freeMemory :: " + Runtime.getRuntime().freeMemory(), "logmem");
        Logv("maxMemory :: " + Runtime.getRuntime().maxMemory(), "logmem");
        Logv("heap free :: " + Debug.getNativeHeapFreeSize(), "logmem");

        Logd("Heap size    :: " + HEAP_SIZE, "logmem");
    }

    /**
     * Logs the max, used and available memory.
     */
    public static void getMemoryDetails() {

        // Requests a collection first so that freeMemory reflects live objects rather than garbage
        // still awaiting collection.
        Runtime.getRuntime().gc();

        long maxMemory = Runtime.getRuntime().maxMemory();
        long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        // This is headroom up to the heap ceiling: maxMemory minus what is in use, not just the
        // free part of the heap currently reserved.
        long availableMemory = Runtime.getRuntime().maxMemory() - usedMemory;

        Logv("MEMORY", "START*****");
        Logv("MEMORY", "maxMemory --> " + formatFileSize(maxMemory));
        Logv("MEMORY", "usedMemory --> " + formatFileSize(usedMemory));
        Logv("MEMORY", "availableMemory --> " + formatFileSize(availableMemory));

    }


    /**
     * Picks the largest binary unit whose value exceeds 1 and formats it with two decimals; for
     * example, 1572864 bytes gives 1.50 MB.
     */
    public static String formatFileSize(long inputBytes) {
        double bytes = inputBytes;
        double kb = (inputBytes / 1024.0);
        double mb = ((inputBytes / 1024.0) / 1024.0);
        double gb = (((inputBytes / 1024.0) / 1024.0) / 1024.0);
        double tb = ((((inputBytes / 1024.0) / 1024.0) / 1024.0) / 1024.0);

        DecimalFormat dec = new DecimalFormat("0.00");
        String hrSize;
        // The comparisons are strict, so a value of exactly one unit falls to the next smaller
        // unit: 1024 bytes formats as 1024.00 Bytes, not 1.00 KB.
        if (tb > 1) {
            hrSize = dec.format(tb).concat(" TB");
        } else if (gb > 1) {
            hrSize = dec.format(gb).concat(" GB");
        } else if (mb > 1) {
            hrSize = dec.format(mb).concat(" MB");
        } else if (kb > 1) {
            hrSize = dec.format(kb).concat(" KB");
        } else {
            hrSize = dec.format(bytes).concat(" Bytes");
        }

        return hrSize;
    }


    /**
     * Looks up key and returns defaultValue only when the map has no entry (get returns null); a
     * stored empty string is returned as is.
     */
    public static final String getKeyValue(HashMap<String, String> mapPropertyList, String key, String defaultValue) {
        String value = "";
        // With a null map or a null key, value stays the empty string rather than null, so the
        // result is "" and defaultValue is not used.
        if (mapPropertyList != null && key != null) {
            value = mapPropertyList.get(key);
        }
        return (value != null ? value : defaultValue);
    }

    /**
     * Unlike the three-argument overload, this one dereferences mapPropertyList directly, so it
     * needs a non-null map.
     */
    public static final String getKeyValue(HashMap<String, String> mapPropertyList, String key, String defaultValue, boolean returnDefaultIfEmpty) {
        String value = mapPropertyList.get(key);
        // When returnDefaultIfEmpty is true, both a missing and an empty value yield defaultValue;
        // when it is false, only a missing value does.
        return ((returnDefaultIfEmpty && (value == null || value.equals("")) ? defaultValue : (value != null ? value : defaultValue)));
    }

    /**
     * Null-coalescing only; an empty string is returned unchanged.
     */
    public static final String getValue(String value, String defaultValue) {
        return (value != null ? value : defaultValue);
    }

    /**
     * Loads the font from the app's assets on every call; fontPath is relative to the assets
     * folder, and the asset must exist.
     */
    public static void setTypeFace(TextView tv, Context mContext, String fontPath) {
        tv.setTypeface(Typeface.createFromAsset(mContext.getAssets(), fontPath));

    }

    /**
     * Same asset lookup as the TextView overload, applied to a Button.
     */
    public static void setTypeFace(Button btn, Context mContext, String fontPath) {
        btn.setTypeface(Typeface.createFromAsset(mContext.getAssets(), fontPath));

    }


    public static void onHSDestroy() {

    }

    /**
     * Parses qryString into a map, adds imageLink under the literal key "processimage=" (equals
     * sign included) and stores the map as a Serializable under "hashMapExtra".
     */
    public static Bundle getHashMapWithQueryString(String qryString, String imageLink) {
        // getQueryStringMap returns null for a null or empty qryString, so callers must pass a
        // non-empty query for the put below to succeed.
        HashMap<String, Object> mapKeyValPair = getQueryStringMap(qryString);
        Bundle extras = new Bundle();

        mapKeyValPair.put("processimage=", imageLink);

        extras.putSerializable("hashMapExtra", mapKeyValPair);

        return extras;
    }

    /**
     * Splits on '&' and then at the first '=' of each pair, URL-decoding the value as UTF-8. For
     * example, "a=1&b=x%20y&c" gives {a=1, b=x y}, and c is dropped for lacking '='. Returns null
     * for null or empty input.
     */
    public static HashMap<String, Object> getQueryStringMap(String qryString) {
        HashMap<String, Object> mapKeyValue;
        if (qryString != null && qryString.length() >= 1) {
            mapKeyValue = new HashMap<String, Object>();
            String[] params = qryString.split("&");

            for (String param : params) {
                // Only the first '=' separates key from value, so "k=a=b" maps k to "a=b".
                int equalIndex = param.indexOf("=");
                if (equalIndex != -1) {
                    boolean isAlreadyDecoded = false;
                    String key = param.substring(0, equalIndex);
                    String value = "";
                    try {
                        // URLDecoder throws on malformed escapes such as a lone '%'; the catch
                        // then falls back to the raw, undecoded text.
                        value = URLDecoder.decode(param.substring(equalIndex + 1), "utf-8");
                    } catch (Exception e) {
                        isAlreadyDecoded = true; // means already its decoded,so sending decoded text
                        e.printStackTrace();
                    }

                    if (isAlreadyDecoded) {
                        value = param.substring(equalIndex + 1);
                    }
                    // Keys and values are trimmed, and a repeated key keeps the last value seen.
                    mapKeyValue.put(key.trim(), value.trim());

                }
            }
        } else
            mapKeyValue = null;
        return mapKeyValue;
    }


    /**
     * Returns the text after the first '?', so "img.png?w=10" gives "w=10", and without a '?' the
     * whole string comes back. With several '?' only the segment between the first and second is
     * returned.
     */
    public static String getQueryStringFromImageUri(String uriPath) {
        Logv("bannerImage", "bannerImage_uriPath " + uriPath);
        String[] params = uriPath.split("\\?");
        Logv("bannerImage", "bannerImage_params " + params[0]);
        if (params.length > 1) {
            return params[1];
        }
        return params[0];
    }


    /**
     * Null-tolerant close; an IOException is logged and swallowed, so cleanup never throws.
     */
    public static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Both calls only request a collection, and the VM may ignore them.
     */
    public static void GarbageCollect() {
        System.gc();
        Runtime.getRuntime().gc();
    }


    /**
     * Hands the pending navigation data in PapyrusConst.appNavExtradata to CustomWebClient, then
     * clears it so the same request is not processed twice.
     */
    public static void startStandaloneComponent(Context mContext) {

        CustomWebClient.getInstance().processUrl(mContext, PapyrusConst.appNavExtradata, null, null);
        PapyrusConst.appNavExtradata = null;
    }


    /**
     * Maps two-letter component codes to their names; for example, "QZ" maps to "quiz".
     */
    private static Map<String, String> createComponentMapp() {
        Map<String, String> result = new HashMap<String, String>();
        result.put("HS", "homescreen");
        result.put("FF", "freeflowcontent");
        result.put("MN", "menu");
        result.put("MG", "mediagallery");
        result.put("QZ", "quiz");
        result.put("MA", "microapp");

        return Collections.unmodifiableMap(result);
    }

    /**
     * Returns null for any code that is not in COMPONENT_MAP.
     */
    public static String getPackageName(String componentname) {
        return COMPONENT_MAP.get(componentname);
    }

    /**
     * Reports true whenever the system has an active network entry; it does not check
     * NetworkInfo.isConnected.
     */
    public static boolean checkNetworkStatus(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return (info != null);
    }

    /**
     * Returns the network state. When offline and forceShowToast is true, it shows the
     * disconnected message and records the time in
     * PapyrusConst.CHECK_INTERNET_TOAST_LAST_SEEN_TIME.
     */
    public static boolean checkNetworkAndShowToast(Context mContext, boolean forceShowToast) {
        boolean status = false;
        if (Utils.checkNetworkStatus(mContext)) {
            status = true;
        } else {
            if (forceShowToast) {
                PapyrusConst.CHECK_INTERNET_TOAST_LAST_SEEN_TIME = System.currentTimeMillis();
                Utils.showToast(mContext, mContext.getResources().getString(R.string.str_wifi_disconnected_msg));
            } else {
                // 1 * 60 * 1000 * 15 is 900000 ms, a 15-minute window; this path only refreshes
                // the stored time and shows no toast.
                if (System.currentTimeMillis() > (PapyrusConst.CHECK_INTERNET_TOAST_LAST_SEEN_TIME + (1 * 60 * 1000 * 15))) {
                    PapyrusConst.CHECK_INTERNET_TOAST_LAST_SEEN_TIME = System.currentTimeMillis();
                }
            }
        }

        return status;
    }

    public static void showToast(Context mContext, String msg) {
        // Every toast goes through CustomToast so it shares the app's styling, and it is shown
        // immediately.
        android.widget.Toast toast = CustomToast.makeText(mContext, msg, 1);
        toast.show();
    }

    public static void showSuccessToast(Context mContext, String msg) {
        // Same as showToast but with the green success colour; parseColor of this fixed literal
        // cannot fail.
        android.widget.Toast toast = CustomToast.makeText(mContext, msg, 1, Color.parseColor("#00A988"));
        toast.show();
    }


    /**
     * Builds the dialog but does not show it; it returns null if construction throws, so callers
     * must check for null before calling show().
     */
    public static ProgressDialog getNewProgressDialog(Context mContext, String msg, boolean cancellable, boolean showTransparentDialog) {
        ProgressDialog dialog = null;
        try {
            dialog = new ProgressDialog(mContext);
            dialog.setCancelable(cancellable);
            // The concatenation turns a null msg into the text "null" instead of throwing.
            dialog.setMessage("" + msg);

            if (showTransparentDialog) {
                // Removing FLAG_DIM_BEHIND leaves the content behind the dialog undimmed.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    /**
     * Stores a string in the general "SharedPreference" file that getDetails reads.
     */
    public static void saveDetails(Context mcontext, String key, String value) {
        SharedPreferences mySharedPreferences = null;

        // Mode 0 is Context.MODE_PRIVATE.
        int mode = 0;
        mySharedPreferences = mcontext.getSharedPreferences("SharedPreference", mode);

        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, value);

        // commit writes synchronously and blocks until the file is written, unlike apply.
        editor.commit(); //writing back to sharedPreference
    }


    /**
     * Targets "prodInfoSharedPreference", the same file getProductJsonInfo reads.
     */
    public static void saveProductJsonInfo(Context mcontext, String key, String skudetails) {
        SharedPreferences ProdInfoSharedPreferences = null;

        int mode = 0;
        ProdInfoSharedPreferences = mcontext.getSharedPreferences("prodInfoSharedPreference", mode);

        SharedPreferences.Editor editor = ProdInfoSharedPreferences.edit();
        editor.putString(key, skudetails);
    }

    /**
     * Returns defaulVal when key is absent, and throws ClassCastException if the stored value is
     * not a string.
     */
    public static String getProductJsonInfo(Context mcontext, String key, String defaulVal) {
        SharedPreferences mSharedPreferences = null;
        mSharedPreferences = mcontext.getSharedPreferences("prodInfoSharedPreference", 0);

        return mSharedPreferences.getString(key, defaulVal);
    }


    /**
     * Reads the string written by saveDetails, or returns defaulVal when it is absent.
     */
    public static String getDetails(Context mcontext, String key, String defaulVal) {
        SharedPreferences mSharedPreferences = null;
        mSharedPreferences = mcontext.getSharedPreferences("SharedPreference", 0);

        return mSharedPreferences.getString(key, defaulVal);
    }

    /**
     * Enables window hardware acceleration when PapyrusConst.DEVICE_API_LEVEL is 11 or higher; it
     * returns true only if the flag was set without an exception.
     */
    public static boolean setHardWareFlags(Window window) {

        if (PapyrusConst.DEVICE_API_LEVEL >= 11) {
            Logd("setting hardware accelerated ", "logversion");
            try {
                // Passing the flag as both value and mask sets just that bit and leaves the other
                // window flags alone.
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    @SuppressLint("NewApi")
    public static void fixJellyBeanWebviewIssues(WebView wv) {
        try {
            // Greater than ICE_CREAM_SANDWICH_MR1 (15) means API 16 or newer.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // Jelly Bean
                wv.getSettings().setAllowFileAccessFromFileURLs(true);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        } catch (NoSuchMethodError errMethod) {
            errMethod.printStackTrace();
        }
    }

    /**
     * True when the live Build.VERSION.SDK_INT is at least 11, whereas canEnableHardwareFlag uses
     * the cached PapyrusConst.DEVICE_API_LEVEL.
     */
    public static boolean doExecuteOnExecutor() {
        if (Build.VERSION.SDK_INT >= 11) {
            return true;
        }
        return false;
    }


    /**
     * Same API 11 threshold as setHardWareFlags, without touching a window.
     */
    public static boolean canEnableHardwareFlag() {
        return (PapyrusConst.DEVICE_API_LEVEL >= 11);
    }

    /**
     * Reads the whole stream line by line and appends "\n" after each line, so line endings come
     * out as LF and non-empty output always ends with a newline.
     */
    public static String convertStreamToString(InputStream is) {
        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // On a read error, the text gathered so far is still returned.
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in every case, so callers must not reuse it.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    /**
     * Gives the current local time in yyyy-MM-dd'T'HH:mm:ss form with no zone offset, so the value
     * only has meaning in the device's time zone.
     */
    public static final String getDateNow() {
        Date date = new Date();
        CharSequence dateformat = DateFormat.format("yyyy-MM-dd'T'HH:mm:ss", date);
        return dateformat.toString();
    }

    /**
     * Returns an error message for an empty or malformed email, or an empty string when userName
     * passes; a null userName throws at trim.
     */
    public static final String loginValidation(String userName) {
        String emailstring = userName.trim();
        String error = "";
		/* email regex validation */
        Pattern patrn = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

        // The check runs after trimming, so whitespace-only input counts as empty.
        if (emailstring.equals("")) {
            error = "Email cannot be empty";
        } else {
            Matcher emailmatch = patrn.matcher(emailstring);
            if (!emailmatch.matches()) {
                error = "Email is invalid";
            }
        }
        return error;
    }

    /*
     * stores the current selection
     */
    public static final void storeCurrBookDetails(Context mContext, String bookId, String bookName, String appXMLLoc, boolean isStandAlone) {
        // Each book gets its own preference file named bookId + "_currentBookShared", the same
        // name the other per-book helpers build from PapyrusConst.CURRENT_BOOK_ID.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(bookId + "_currentBookShared", 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("bookID", bookId);
        editor.putString("bookName", bookName);
        editor.putString("appXMLLoc", appXMLLoc);
        // These four keys, plus isSkipped below, are what setCurrBookDetails restores into
        // PapyrusConst.
        editor.putBoolean("isStandAloneApp", isStandAlone);

        //storing login type
        editor.putBoolean("isSkipped", PapyrusConst.IS_LOGIN_SKIPPED);
        editor.commit();

    }

    /**
     * Writes into the file of PapyrusConst.CURRENT_BOOK_ID, so that ID must already be set;
     * setCurrBookDetails returns this value.
     */
    public static final void storeBookStartID(Context mContext, String startID) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(PapyrusConst.CURRENT_BOOK_ID + "_currentBookShared", 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("startID", startID);
        editor.commit();

    }


    /*
     * restores the stored selection of the current book and returns its start id
     */
    public static final String setCurrBookDetails(Context mContext) {
        // The file is chosen from the current PapyrusConst.CURRENT_BOOK_ID, so that ID must be set
        // before the call. The next line then overwrites it with the stored ID, or with "" if the
        // file has none.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(PapyrusConst.CURRENT_BOOK_ID + "_currentBookShared", 0);
        PapyrusConst.CURRENT_BOOK_ID = mSharedPreferences.getString("bookID", "");
        PapyrusConst.APP_NAME = mSharedPreferences.getString("bookName", "");
        PapyrusConst.CURR_BOOK_XML_LOC = mSharedPreferences.getString("appXMLLoc", "");

        PapyrusConst.FLURRY_KEY = mSharedPreferences.getString("flurryKey", "");
        // Defaults to true when the key was never written.
        PapyrusConst.IS_STANDALONE_APP = mSharedPreferences.getBoolean("isStandAloneApp", true);
        //restoring login type
        PapyrusConst.IS_LOGIN_SKIPPED = mSharedPreferences.getBoolean("isSkipped", false);
        // Caches the AssetManager globally for later asset reads.
        PapyrusConst.assetManager = mContext.getAssets();
        // Returns "" when storeBookStartID has not run for this book.
        return mSharedPreferences.getString("startID", "");
    }

    /**
     * Writes into the per-book file of PapyrusConst.CURRENT_BOOK_ID, which setCurrBookDetails
     * reads back, and returns its argument unchanged.
     */
    public static String storeFlurryKey(Context mContext, String flurryKey) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(PapyrusConst.CURRENT_BOOK_ID + "_currentBookShared", 0);
        mSharedPreferences.edit();

        SharedPreferences.Editor editor1 = mSharedPreferences.edit();
        editor1.putString("flurryKey", flurryKey);
        editor1.commit();
        return flurryKey;

    }


    /**
     * Send a debug message to the log.
     */
    public static void Logd(String tag, String msg) {
        // Output happens only in debug mode. Each message is also written through CustomLog, which
        // receives the message but not the tag.
        if (PapyrusConst.IS_DEBUG_MODE) {
            CustomLog.writeCustomLog(msg);
            Log.d(tag, msg);
        }
    }

    /**
     * Send a debug message w/ exception to the log.
     */
    public static void Logd(String tag, String msg, Throwable t) {
        // Same gate; the throwable reaches only Logcat, and CustomLog gets just msg.
        if (PapyrusConst.IS_DEBUG_MODE) {
            CustomLog.writeCustomLog(msg);
            Log.d(tag, msg, t);
        }
    }

    /**
     * Send a verbose message to the log.
     */
    public static void Logv(String tag, String msg) {
        // Same debug gate and CustomLog copy as Logd, at verbose level.
        if (PapyrusConst.IS_DEBUG_MODE) {
            CustomLog.writeCustomLog(msg);
            Log.v(tag, msg);
        }
    }

    /**
     * Info messages are not logged.
     */
    public static void Logi(String tag, String msg) {
    }

    /**
     * Send an error message to the log.
     */
    public static void Loge(String tag, String msg) {
        // Same debug gate, so errors are suppressed entirely outside debug mode.
        if (PapyrusConst.IS_DEBUG_MODE) {
            CustomLog.writeCustomLog(msg);
            Log.e(tag, msg);
        }
    }

    /**
     * Send an error message w/ exception to the log
     */
    public static void Loge(String tag, String msg, Throwable tr) {
        if (PapyrusConst.IS_DEBUG_MODE) {
            CustomLog.writeCustomLog(msg);
            Log.e(tag, msg, tr);
        }
    }

    /**
     * IF NOT EXISTS lets the statement run on every open without failing once the table exists.
     */
    public static final String getSettingsTableQuery() {
        return "CREATE  TABLE  IF NOT EXISTS  'settings' ('key' TEXT NOT NULL , 'value' TEXT)";
    }


    /*
     * Returns the url of the generated html file if it already exists; otherwise generates it from the template with the matching data and returns its url.
     */

    public static String getStructureContentFile(String dataID, String dataSrc, String templatepath) {
        String fileUrl = null;
        // Generated pages are cached under base/bookId/checksum/content/generated, so a new book
        // checksum gives a fresh cache folder.
        final String htmlFolderParentDir = (PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator) + PapyrusConst.CURRENT_BOOK_ID + File.separator + PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM + File.separator + "content";
        String templatename = getTemplateFileName(templatepath);
        // For example, templatepath "tpl/page.html" with dataID "7" yields generated/page_7.html.
        String htmlFullPath = htmlFolderParentDir + File.separator + "generated" + File.separator + templatename + "_" + dataID + ".html";

        File htmlFile = new File(htmlFullPath);

        // An existing file is reused as is, so edits to the template or data are not picked up
        // until the cached file is removed.
        if (htmlFile.exists()) {
            fileUrl = "file://" + htmlFullPath;
        } else {
            String htmlData = TextUtils.getStringData(FileUtils.getSDCardPathOf(templatepath));

            if (htmlData != null) {
                // HTML escaping is off, so data values are inserted into the page verbatim.
                Template template = Mustache.compiler().escapeHTML(false).compile(htmlData);
                Map<String, Object> mapKeyValue = new HashMap<String, Object>();
                try {
                    // Flattens the JSON data file into mapKeyValue for the Mustache context; a
                    // data file that is not valid JSON throws into the catch and leaves fileUrl
                    // null.
                    MapUtils.toJavaMap(new JSONObject(TextUtils.getStringData(FileUtils.getSDCardPathOf(dataSrc))), mapKeyValue);

                    File htmlDir = new File(htmlFolderParentDir + File.separator + "generated" + File.separator);
                    if (!htmlDir.exists()) {
                        // mkdir creates only the last level, so the content directory must already
                        // exist.
                        htmlDir.mkdir();
                    }
                    FileUtils.writeTextToFile(template.execute(mapKeyValue), htmlFile);
                    fileUrl = "file://" + htmlFullPath;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fileUrl;
    }


    /**
     * Strips the folder and the last ".html", so "a/b/page.html" gives "page"; a path without
     * ".html" keeps its whole last segment.
     */
    private static String getTemplateFileName(String templatePath) {
        int htmlLastIndex = templatePath.lastIndexOf(".html");
        String filename = null;
        if (htmlLastIndex != -1)
            filename = templatePath.substring(templatePath.lastIndexOf("/") + 1, htmlLastIndex);
        else
            filename = templatePath.substring(templatePath.lastIndexOf("/") + 1);
        return filename;
    }


    /**
     * Deletes library rows and book folders except the bundled titles. With none bundled, it
     * deletes all books plus the last-read bookId and contextkey. In both cases it then clears the
     * shelf table and marks the shelf as not extracted.
     */
    public static void clearPrevUserData(String[] arrBundledApps, PapyrusBaseLibraryActivity baseLibrary) {
        String excludeBooksFolders = null;
        if (arrBundledApps != null && arrBundledApps.length > 0) {
            String bookIDs = "";
            excludeBooksFolders = "";
            int arrLength = arrBundledApps.length;
            for (int i = 0; i < arrLength; i++) {
                // Rewrites the caller's array in place with the "81"-prefixed IDs.
                arrBundledApps[i] = getBookIDWithISBN(arrBundledApps[i]);
                // For example, {"A","B"} builds "BookID != '81A' AND BookID != '81B'" for
                // deleteByID, and "81A:81B:" as the folders to keep.
                bookIDs += "BookID != '" + arrBundledApps[i] + "'";
                excludeBooksFolders += arrBundledApps[i] + ":";
                if (i != arrLength - 1) {
                    bookIDs += " AND ";
                }
            }
            baseLibrary.booksViewModel.deleteByID(bookIDs);
        } else {
            baseLibrary.booksViewModel.deleteAll();
            Utils.clearlastFFReadDetails(baseLibrary, "bookId");
            Utils.clearlastFFReadDetails(baseLibrary, "contextkey");
        }
        Logv("Check_skip_user", "Check_skip_user_clearPrevUserData");
        // excludeBooksFolders stays null when nothing is bundled.
        PapyrusBaseLibraryActivity.deleteBaseDirectory(excludeBooksFolders, null, null);

        baseLibrary.bookShelfViewModel.deleteAll();
        SharedPref.setValueBookShelf(baseLibrary, SharedPref.BookShelfSharedPrefKeys.BOOK_EXTRACTED_STATE, false);
    }

    /**
     * Adds the "81" prefix unless it is already present, so "12345" becomes "8112345" and
     * "8112345" stays as it is.
     */
    public static final String getBookIDWithISBN(String bookId) {
        if (!bookId.startsWith("81")) {
            return "81" + bookId;
        }
        return bookId;
    }

    /**
     * Reverses getBookIDWithISBN and also strips one trailing platform indicator, tested in the
     * order shown, so at most one suffix is removed.
     */
    public static final String removeISBN_COUNTRYCODE(String bookId) {

        if (bookId.startsWith("81") && ((bookId.indexOf("81") == 0))) {
            // Only the first two characters are removed, so "818123" becomes "8123".
            bookId = bookId.substring("81".length(), bookId.length());
        }

        if (bookId.endsWith(PapyrusConst.ANDROID_BOOK_ID_INDICATOR)) {
            bookId = bookId.substring(0, bookId.lastIndexOf(PapyrusConst.ANDROID_BOOK_ID_INDICATOR));
        } else if (bookId.endsWith(PapyrusConst.ANDROID_SAMPLE_BOOK_ID_INDICATOR)) {
            bookId = bookId.substring(0, bookId.lastIndexOf(PapyrusConst.ANDROID_SAMPLE_BOOK_ID_INDICATOR));
        } else if (bookId.endsWith(PapyrusConst.ANDROID_DEVELOPMENT_BOOK_ID_INDICATOR)) {
            bookId = bookId.substring(0, bookId.lastIndexOf(PapyrusConst.ANDROID_DEVELOPMENT_BOOK_ID_INDICATOR));
        }

        return bookId;
    }

    /**
     * Appends ANDROID_BOOK_ID_INDICATOR unless the last three characters already equal one of the
     * three indicators; bookID needs at least three characters or substring throws.
     */
    public static String getISBNBookId(String bookID) {
        if (bookID.substring(bookID.length() - 3).equals(PapyrusConst.ANDROID_BOOK_ID_INDICATOR) || bookID.substring(bookID.length() - 3).equals(PapyrusConst.ANDROID_SAMPLE_BOOK_ID_INDICATOR) || bookID.substring(bookID.length() - 3).equals(PapyrusConst.ANDROID_DEVELOPMENT_BOOK_ID_INDICATOR))
            return bookID;
        else
            return bookID + PapyrusConst.ANDROID_BOOK_ID_INDICATOR;
    }

    /*
     * to store the hide always action
     */
    public static void storehideAlertvalue(Context mContext, String hidealert) {
        // Stores under the fixed key "hideAlert", so getalertAction must be called with that key
        // to read it back.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("hide_alert", 0);
        mSharedPreferences.edit();
        SharedPreferences.Editor hideeditor = mSharedPreferences.edit();
        hideeditor.putString("hideAlert", hidealert);
        hideeditor.commit();
    }

    /*
     * to get the stored hide alert action
     */
    public static String getalertAction(Context mContext, String key, String defaulVal) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("hide_alert", 0);
        String hide = mSharedPreferences.getString(key, defaulVal);
        return hide;
    }


    /*
     * stores the details of the last read title
     */
    public static void storelastFFReadDetails(Context mContext, String bookId, String bookName, String contextkey, boolean isEpub, String location, String percent) {
        // Location and percent are written only for EPUB titles. When a non-EPUB title is stored,
        // earlier location and percent values stay in the file, so readers should check isEpub
        // first.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("Global_LastRead_values", 0);
        mSharedPreferences.edit();

        SharedPreferences.Editor editor1 = mSharedPreferences.edit();
        editor1.putString("bookId", bookId);
        editor1.putString("bookName", bookName);
        editor1.putBoolean("isEpub", isEpub);
        editor1.putString("contextkey", contextkey);
        // Captures the global PapyrusConst.CURRENT_TITLE_TYPE as an int in this file.
        editor1.putInt("titleType", PapyrusConst.CURRENT_TITLE_TYPE);

        if (isEpub) {
            editor1.putString("location", location);
            editor1.putString("percent", percent);
        }
        editor1.commit();
    }

    public static void storeMbratingbarvalue(Context mContext, boolean fromratingbar) {
        // Keeps one boolean under "fromRating" in its own file, which getlastMbratingbarvalue and
        // clearlastMbratingbarvalue also use.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("from_ratingBar", 0);
        mSharedPreferences.edit();
        SharedPreferences.Editor editor1 = mSharedPreferences.edit();
        editor1.putBoolean("fromRating", fromratingbar);
        editor1.commit();
    }

    public static boolean getlastMbratingbarvalue(Context mContext, String key, boolean defaulVal) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("from_ratingBar", 0);
        boolean fromRatingbar = mSharedPreferences.getBoolean(key, defaulVal);
        return fromRatingbar;
    }

    public static void clearlastMbratingbarvalue(Context mContext, String Key) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("from_ratingBar", 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(Key);
        editor.commit();
    }


    /*
     * will be useful to get persisted values
     */
    public static String getlastFFReadDetails(Context mContext, String key, String defaulVal) {
        // Reads with getString, so only string keys such as bookId, bookName, contextkey, location
        // or percent may be requested; isEpub and titleType would throw ClassCastException.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("Global_LastRead_values", 0);
        String value = mSharedPreferences.getString(key, defaulVal);
        return value;
    }

    /*
     * will be useful to get persisted values
     */
    public static int getlastFFReadTitleType(Context mContext, String key) {
        // Reads the separate "Global_LastRead_Type" file and returns 0 when the key is absent.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("Global_LastRead_Type", 0);
        int valueTitleType = mSharedPreferences.getInt(key, 0);
        return valueTitleType;
    }

    public static void clearlastFFReadeType(Context mContext, String key) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("Global_LastRead_Type", 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Commits only when the key exists, so no write happens otherwise.
        if (mSharedPreferences.contains(key)) {
            editor.remove(key);
            editor.commit();
        }
    }


    public static void clearlastFFReadDetails(Context mContext, String Key) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("Global_LastRead_values", 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Logv("GloballastRead", "GloballastRead_clear");
        if (mSharedPreferences.contains(Key)) {
            editor.remove(Key);
            editor.commit();
        }
    }


    /**
     * Returns the downloaded checksum only when the book's zip status is "1"; a missing book
     * leaves the status as "" and gives null.
     */
    public static String isSampleChecksumfolder(Context mContext, String bookID) {

        String[] value = getDownloadedBooksZipStatus(mContext, bookID);
        if (value[0].equals("1")) {
            return value[1];
        }
        return null;
    }


    /**
     * Always returns a two-element array {zipStatus, checksum}, with both set to "" when the book
     * is not in LibraryDB or the lookup throws.
     */
    public static String[] getDownloadedBooksZipStatus(Context mContext, String bookID) {
        String[] arrResult = {"", ""};
        Cursor c = null;
        try {
            Books book = LibraryDB.getLibraryDB(mContext).getBooksDao().getBookById(bookID);
            if (book != null) {
                arrResult[0] = String.valueOf(book.getZipStatus());
                arrResult[1] = book.getDownloadedChecksum();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return arrResult;
    }


    /**
     * File.listFiles returns null when path is not a directory or cannot be read, so callers must
     * handle null.
     */
    public static File[] getDirectoryList(String path) {
        File f = new File(path);
        File[] files = f.listFiles();
        return files;
    }

    /**
     * Normalises colour strings for Color.parseColor. Null becomes the default "#E35656", URLs and
     * values already starting with '#' pass through, and bare hex gets a '#' prefix.
     */
    public static String validateColor(String color) {
        if (color != null) {
            if (!color.startsWith("http") && !color.startsWith("#")) {
                try {
                    // The parse is only a test: "ff0000" parses as "#ff0000" and is prefixed,
                    // while "red" fails here and is returned unchanged, which Color.parseColor
                    // accepts as a named colour.
                    Color.parseColor("#" + color);
                    color = "#" + color;
                } catch (Exception e) {
                    // An empty string fails as "#" and is replaced by the default.
                    if (android.text.TextUtils.isEmpty(color)) {
                        color = "#E35656";
                    }
                }
            }
        } else {
            color = "#E35656";
        }

        return color;
    }

    /**
     * True only when storeXML parses and its root element is not Error; any parse failure,
     * including null input, gives false.
     */
    public static boolean isValidXML(String storeXML) {
        boolean valid = false;

        try
        {
            // getBytes uses the platform default charset.
            InputStream streamStoreXML = new ByteArrayInputStream(storeXML.getBytes());
            SAXReader xmlReader = new SAXReader();
            // do not resolve external entities
            try {
                // Turning off external general and parameter entities stops the parser from
                // fetching or expanding them. If the parser rejects a feature, the error is logged
                // and parsing still proceeds.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception featureException) {
                featureException.printStackTrace();
            }
            Document doc = xmlReader.read(streamStoreXML);
            // The absolute path /Error matches only a root element named Error.
            Node errorNode = doc.selectSingleNode("/Error");
            if(errorNode == null)
            {
                valid= true;
            }
            else
            {
                valid= false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            valid= false;
        }
        return valid;
    }

    /**
     * Reads the start component's ComponentProperties from the shelf or app XML and returns them;
     * when readProperties is true, it also copies them into PapyrusConst and BookShelfTheme
     * globals. Returns null if no component or properties are found.
     */
    public static HashMap<String, String> parseBookShelfAppXML(boolean isSampleExist, String shelfSettingXmlLocation, Context mContext, Boolean readProperties) {
        XMLParser appXMLParser = null;
        HashMap<String, String> mapComponentProperties = null;

        // A path containing ".xml" is used as the file itself; otherwise it is a folder holding
        // app.xml, or sampleapp.xml when isSampleExist is true.
        if (shelfSettingXmlLocation.contains(".xml")) {
            appXMLParser = new XMLParser(shelfSettingXmlLocation);
        } else if (!isSampleExist) {
            appXMLParser = new XMLParser(shelfSettingXmlLocation + "/app.xml");
        } else {
            appXMLParser = new XMLParser(shelfSettingXmlLocation + "/sampleapp.xml");
        }

        // The start ID comes from the app root's start attribute, falling back to the shelf
        // layout's app name.
        String startId = (String) appXMLParser.parse("/app/@start", XPathConstants.STRING);
        if (android.text.TextUtils.isEmpty(startId))
            startId = (String) appXMLParser.parse("/Shelf/ShelfXml/app/@name", XPathConstants.STRING);

        Node componentNode;
        try {
            // The same two roots are tried for the component: the plain app first, then the shelf
            // wrapper.
            componentNode = DataProcessor.parseXMLNode("/app/components/component[@instanceId='" + startId + "']", appXMLParser);
            if (componentNode == null)
                componentNode = DataProcessor.parseXMLNode("/Shelf/ShelfXml/app/components/component[@instanceId='" + startId + "']", appXMLParser);
            if (componentNode != null) {
                ArrayList<HashMap<String, String>> arrComponentProperties = DataProcessor.parseProperties(componentNode, "ComponentProperties", "/sections/section[@name='ComponentProperties']/properties");
                HashMap<String, String> mapProperties = null;
                if (arrComponentProperties != null && arrComponentProperties.size() > 0) {
                    // Only the first set of properties is used.
                    mapProperties = arrComponentProperties.get(0);
                    mapComponentProperties = mapProperties;
                    if (readProperties) {

                        // Numeric settings accept only digit strings, and anything else, including
                        // an empty value, falls back to the literal default; for example,
                        // ShowLogin "abc" gives 10.
                        if (Utils.getKeyValue(mapProperties, "ShowLogin", "10").matches("[0-9]+")) {
                            PapyrusConst.FORCE_LOGIN_TYPE = Integer.parseInt(Utils.getKeyValue(mapProperties, "ShowLogin", "10"));
                        } else {
                            PapyrusConst.FORCE_LOGIN_TYPE = 10;
                        }

                        PapyrusConst.SUPPORT_EMAILS = Utils.getKeyValue(mapProperties, "SupportEmails", "support@books.example");

                        if (Utils.getKeyValue(mapProperties, "HomeScreen", "10").matches("[0-9]+")) {
                            PapyrusConst.BOOKSHELF_HOMESCREEN = Integer.parseInt(Utils.getKeyValue(mapProperties, "HomeScreen", "10"));
                        } else {
                            PapyrusConst.BOOKSHELF_HOMESCREEN = 10;
                        }

                        if (Utils.getKeyValue(mapProperties, "BookImageGridType", "0").matches("[0-9]+")) {
                            BookShelfTheme.BOOK_IMAGE_GRID_TYPE = Integer.parseInt(Utils.getKeyValue(mapProperties, "BookImageGridType", "0"));
                        } else {
                            BookShelfTheme.BOOK_IMAGE_GRID_TYPE = 0;
                        }


                        BookShelfTheme.SHOW_SIGNUP = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "ShowSignUp", "false"));
                        BookShelfTheme.HEADER_BACKGROUND_IMAGE = Utils.getKeyValue(mapProperties, "AppNavBarLandscapeBackground", "");
                        BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE = Utils.getKeyValue(mapProperties, "LoginScreenBackground", "#ffffff");

                        String headerTextColor = Utils.getKeyValue(mapProperties, "ShelfHeaderTextColor", "#000000");
                        // An explicitly empty value is replaced here too, because getKeyValue
                        // returns "" rather than the default for an empty entry.
                        if (headerTextColor.equalsIgnoreCase("")) {
                            headerTextColor = "#000000";
                        }
                        // validateColor adds '#' to bare hex before parsing, so "333333" becomes
                        // #333333.
                        BookShelfTheme.HEADER_TEXT_COLOR = Color.parseColor(validateColor(headerTextColor));
                        BookShelfTheme.SHELF_BACKGROUND = Utils.getKeyValue(mapProperties, "ShelfBackground", "#ffffff");
                        BookShelfTheme.BOOKSHELF_THEME_COLOUR = Color.parseColor(validateColor(Utils.getKeyValue(mapProperties, "ShelfColor", "#E35656")));

                        BookShelfTheme.SHOW_BG_IMAGE = Utils.getKeyValue(mapProperties, "ShowBgImage", "true");
                        BookShelfTheme.SHOW_PAPERTRELL_BRAND = Utils.getKeyValue(mapProperties, "ShowPapertrellBrand", "true");
                        BookShelfTheme.LANGUAGE_CODE = Utils.getKeyValue(mapProperties, "LanguageCode", "en-es");

                        String bundledBooks = Utils.getKeyValue(mapProperties, "ShelfBundleApps", "");

                        if (!bundledBooks.equals("")) {
                            // The list is split on commas without trimming, so "a, b" yields " b"
                            // as the second entry.
                            BookShelfTheme.arrShelfBundleApps = bundledBooks.split(",");
                        } else {
                            BookShelfTheme.arrShelfBundleApps = null;
                        }

                        if (Utils.getKeyValue(mapProperties, "TitleClick", "2").matches("[0-9]+")) {
                            BookShelfTheme.TITLE_CLICK_ACTION = BookShelfTheme.EnumClickAction.getValue(Integer.parseInt(Utils.getKeyValue(mapProperties, "TitleClick", "2")));
                        } else {
                            BookShelfTheme.TITLE_CLICK_ACTION = BookShelfTheme.EnumClickAction.getValue(2);
                        }
                        BookShelfTheme.TITLE_CLICK_ACTION = BookShelfTheme.EnumClickAction.getValue(2);

                        if (Utils.getKeyValue(mapProperties, "BannerClick", "1").matches("[0-9]+")) {
                            BookShelfTheme.BANNER_CLICK_ACTION = BookShelfTheme.EnumClickAction.getValue(Integer.parseInt(Utils.getKeyValue(mapProperties, "BannerClick", "1")));
                        } else {
                            BookShelfTheme.BANNER_CLICK_ACTION = BookShelfTheme.EnumClickAction.getValue(1);
                        }

                        BookShelfTheme.ABOUT_CONTENT_URL = Utils.getKeyValue(mapProperties, "AboutContent", "");

                        BookShelfTheme.PRICE_SECTION_VISIBILITY = Utils.getKeyValue(mapProperties, "VisiblePriceSection", "false").equalsIgnoreCase("true");
                        BookShelfTheme.SHOW_LIBRARY = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "ShowLibrary", "true"));
                        BookShelfTheme.ENABLE_LAST_READ = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "EnableLastRead", "true"));
                        BookShelfTheme.SHOW_ALL_TITLES = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "ShowAllTitles", "true"));
                        BookShelfTheme.ENABLE_INAPPPURCHASE = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "EnableInAppPurchase", "true"));
                        final String currStoreType = mContext.getResources().getString(R.string.curr_app_store_type);

                        // On the configured side-loaded store build, in-app purchase is turned off
                        // regardless of the XML.
                        if(currStoreType.equals(mContext.getResources().getString(R.string.app_store_type_kindle)) && mContext.getResources().getBoolean(R.bool.kindle_side_load)){
                            BookShelfTheme.ENABLE_INAPPPURCHASE = false;
                        }

                        BookShelfTheme.ENABLE_SUBSCRIPTION = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "EnableSubscription", "false"));
                        boolean shelfOnline = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "EnabledShelfOnline", "false"));
                        boolean enableShelfOnline = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "ShelfOnlineMode", "false"));
                        // Either property switches IS_ONLINE on, and nothing here sets it back to
                        // false.
                        if (shelfOnline || enableShelfOnline) {
                            BookShelfTheme.IS_ONLINE = true;
                        }
                        BookShelfTheme.IS_CATEGORY_ENABLED = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "EnableCategory", "false"));
                        BookShelfTheme.AUTO_SHELF_SWITCH = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "AutoShelfSwitch", "false"));

                        BookShelfTheme.SAMPLE_MORE_OPTION_TOGGLE = Utils.getKeyValue(mapProperties, "SampleMoreOption", "details").toString();
                        BookShelfTheme.EBOOK_SHARE_TEXT = Utils.getKeyValue(mapProperties, "eBookShareText", "").toString();
                        BookShelfTheme.START_UP_TITLE = Utils.getKeyValue(mapProperties, "StartUpTitle", "").toString();

                        BookShelfTheme.ENABLE_EBOOK = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "EnableEbook", "true"));
                        BookShelfTheme.ENABLE_AUDIO_TITLE = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "EnableAudioTitle", "false"));
                        BookShelfTheme.ENABLE_INTERACTIVE_TITLE = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "EnableInteractiveTitle", "false"));

                        BookShelfTheme.ENABLE_SEARCH = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "EnableSearch", "true"));

                        BookShelfTheme.ENABLE_MBLURB = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "EnableMBlurb", "true"));

                        BookShelfTheme.SKIP_TITLE_HOME_SCREEN = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "SkipHomeScreen", "false"));

                        BookShelfTheme.HEADER_FOREGROUND_IMAGE = Utils.getKeyValue(mapProperties, "AppNavBarLogo", "");

                        BookShelfTheme.ENABLE_REDEEM = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "EnableRedeem", "false"));

                        BookShelfTheme.ENABLE_NEWSLETTER_SIGNUP = Boolean.parseBoolean(Utils.getKeyValue(mapProperties, "EnableNewsletterSignup", "false"));

                        // Country gating runs only when the user's country is known.
                        if (!android.text.TextUtils.isEmpty(BookShelfTheme.USER_COUNTRY)) {
                            String availableCountries = Utils.getKeyValue(mapProperties, "PurchaseCountries", "");
                            // Matching is case-insensitive because both sides are lowercased. For
                            // example, the list "us,gb" with country "GB" keeps purchase on, while
                            // "FR" turns it off.
                            availableCountries = availableCountries.toLowerCase();
                            // An empty PurchaseCountries list leaves purchase as it was set above.
                            if (!android.text.TextUtils.isEmpty(availableCountries)) {

                                // Debug builds always add the "in" code to the list.
                                if (PapyrusConst.IS_DEBUG_MODE)
                                    availableCountries = availableCountries + ",in";

                                // Without a comma, the list is a single code compared directly.
                                if (availableCountries.contains(",")) {
                                    String[] availableCountryArray = availableCountries.split("\\,");
                                    ArrayList<String> countryList = new ArrayList<String>(Arrays.asList(availableCountryArray));
                                    if (!countryList.contains(BookShelfTheme.USER_COUNTRY.toLowerCase())) {
                                        BookShelfTheme.ENABLE_INAPPPURCHASE = false;
                                    }
                                } else {
                                    if (!availableCountries.equals(BookShelfTheme.USER_COUNTRY.toLowerCase())) {
                                        BookShelfTheme.ENABLE_INAPPPURCHASE = false;
                                    }
                                }
                            }
                        }
                        // The signup text is read only when the feature is enabled; otherwise it
                        // keeps any earlier value.
                        if (BookShelfTheme.ENABLE_NEWSLETTER_SIGNUP) {
                            BookShelfTheme.NEWSLETTER_SIGNUP_TEXT = Utils.getKeyValue(mapProperties, "NewsletterSignupText", "");
                        }
                    }


                }
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return mapComponentProperties;
    }

    /**
     * The first call seeds the stored flag from PapyrusConst.GOOGLE_SET_USER_TRACKING. After that
     * the stored value wins even if the constant changes, until setGoogleTrackingStatusPreferences
     * copies it again.
     */
    public static boolean getGoogleTrackingStatus(Context mContext) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("google_enable_user_tracking", 0);
        if (!mSharedPreferences.contains("google_enable_user_tracking")) {
            mSharedPreferences.edit();
            SharedPreferences.Editor editor1 = mSharedPreferences.edit();
            editor1.putBoolean("google_enable_user_tracking", PapyrusConst.GOOGLE_SET_USER_TRACKING);
            editor1.commit();
        }
        return mSharedPreferences.getBoolean("google_enable_user_tracking", PapyrusConst.GOOGLE_SET_USER_TRACKING);
    }

    /**
     * Overwrites the stored flag with the current value of the constant.
     */
    public static void setGoogleTrackingStatusPreferences(Context mContext) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("google_enable_user_tracking", 0);
        mSharedPreferences.edit();
        SharedPreferences.Editor editor1 = mSharedPreferences.edit();
        editor1.putBoolean("google_enable_user_tracking", PapyrusConst.GOOGLE_SET_USER_TRACKING);
        editor1.commit();
    }

    /**
     * An API level above 22, that is 23 and up, where permissions are granted at runtime.
     */
    public static boolean checkIfPermissionCheckNeeded() {
        //check if phone is running in marshmallow +

        return Build.VERSION.SDK_INT > 22;
    }

    /**
     * Uses evaluateJavascript from API 19, while older releases receive the same string through
     * loadUrl; a null WebView is ignored.
     */
    @SuppressLint("NewApi")
    public static void callJavascript(WebView wv, String function) {

        if (wv != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wv.evaluateJavascript(function, null);
            } else {
                wv.loadUrl(function);
            }
        }
    }

    /**
     * mContext must be an Activity, or the cast throws; the photo result comes back to
     * onActivityResult with REQUEST_CAMERA.
     */
    public static void startCamera(Context mContext) {
        Utils.Logd("asdasdas", "asdasdasdasd INSIDE START CAMERA");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ((Activity) mContext).startActivityForResult(intent, PapyrusBaseLibraryActivity.REQUEST_CAMERA);
    }


    /**
     * Picks from external image media through a chooser titled "Select File"; the result arrives
     * with SELECT_FILE, and mContext must be an Activity.
     */
    public static void startGallery(Context mContext) {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ((Activity) mContext).startActivityForResult(Intent.createChooser(intent, "Select File"), PapyrusBaseLibraryActivity.SELECT_FILE);
    }

    /*
    * This function will return the formatted information of the RAM for Jellybean+ devices
    */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String getTotalRam(Context mContext) {
        String st = "";
        // ActivityManager.MemoryInfo.totalMem exists only from API 16, hence the check against
        // PapyrusConst.DEVICE_API_LEVEL. The result is the formatted size, the exception message,
        // or a fixed notice.
        if (PapyrusConst.DEVICE_API_LEVEL >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                ActivityManager actManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                long totalMemory = memInfo.totalMem;
                // formatSize stops at MB, so 3221225472 bytes prints as "3,072MB".
                st = formatSize(totalMemory);
            } catch (Exception e) {
                st = e.getMessage();
                Logd("TOTAL RAM", e.getMessage());
            }

        } else {
            st = "Couldnt retreive the ram metrics";
            Logd("API LEVEL", "Current Api level is := " + PapyrusConst.DEVICE_API_LEVEL);
        }
        return st;
    }


    /**
     * True only when external storage is mounted read-write; any exception is treated as
     * unavailable.
     */
    public static boolean externalMemoryAvailable() {
        boolean available = false;
        try {
            available = android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
        }
        return available;
    }

    public static String getAvailableInternalMemorySize() {
        // Environment.getDataDirectory is the internal data partition.
        File path = Environment.getDataDirectory();
        return getAvailableMemoryResult(path);
    }

    public static String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        return getTotalMemoryResult(path);
    }

    public static String getAvailableExternalMemorySize() {

        String availableMemoryResult;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            availableMemoryResult = getAvailableMemoryResult(path);
        } else {
            // Callers get this fixed text instead of a size when storage is not mounted, so the
            // result is not always numeric.
            availableMemoryResult = "External Not Available";
        }
        return availableMemoryResult;
    }

    public static String getTotalExternalMemorySize() {

        String totalMemoryResult;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            totalMemoryResult = getTotalMemoryResult(path);
        } else {
            totalMemoryResult = "External Not Available";
        }
        return totalMemoryResult;
    }

    /**
     * Total bytes are the block count times the block size, formatted by formatSize.
     */
    public static String getTotalMemoryResult(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return formatSize(totalBlocks * blockSize);
    }

    /**
     * Counts only the blocks available to apps, not the raw free count.
     */
    public static String getAvailableMemoryResult(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return formatSize(availableBlocks * blockSize);
    }

    /**
     * Divides by 1024 at most twice, truncating each time, and then inserts thousands separators.
     * For example, 1500000 becomes 1464 KB and then "1MB", 5000 becomes "4KB", and values under
     * 1024 get no suffix at all.
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Inserts a comma every three digits from the right: "1234567" gets commas at offsets 4
        // and then 1, giving "1,234,567".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null)
            resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Wall-clock milliseconds since the epoch.
     */
    public static long getCurrentTiem() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the file text with each line followed by "\n", or null if reading fails.
     */
    public static String getContentFromFile(File file) {
        String content = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            reader.close();
            content = sb.toString();
        } catch (Exception e) {
            Utils.Logd("UTILS getContentFromFile", "getContentFromFile :- " + e.getMessage());
        }
        return content;
    }

    public static Uri getFileUri(Context mContext, String filePath) {
        Uri uri = null;
        try {
            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared in the manifest. Any failure, such as a file outside its configured paths,
            // returns null.
            uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", new File(filePath));
        } catch (Exception e) {

        }
        return uri;
    }

    public static void logData(String tag, String msg, String type) {
        if (!android.text.TextUtils.isEmpty(msg)) {
        }
    }

    /**
     * Pairs a Bitmap with the name of the class that holds it, using plain public fields and no
     * behaviour.
     */
    public static class RecyleItems {
        public Bitmap mBitmap;
        public String mClassName;


        public RecyleItems(String className, Bitmap bitmap) {
            this.mBitmap = bitmap;
            this.mClassName = className;
        }
    }

    /**
     * Builds the app-specific folder path under external storage from the package name; the folder
     * is not created here.
     */
    public static String getAppDataPath(Context mContext) {
        String path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + mContext.getPackageName();
        return path;
    }


    /**
     * Appends text to .logs/<filename>.txt under getAppDataPath, creating the folder and file as
     * needed, with a timestamp header line before each entry.
     */
    public static void appendLog(String text, String filename, Context mContext) {
        String path = getAppDataPath(mContext);
        String dateTime = returnDateTimeString();
        path = path + "/.logs/" + filename + ".txt";
        File logFile = new File(path);
        File parentFile = logFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        logFile = new File(path);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // The true flag opens the file in append mode, so earlier entries are kept.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append("---------------LOG TIME :- " + dateTime + "---------------");
            buf.newLine();
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String returnDateTimeString() {
        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();
        // The pattern has day and month but no year, with 24-hour hours followed by an AM/PM
        // marker.
        java.text.DateFormat date = new SimpleDateFormat("dd-MM HH:mm:ss a");
        String localTime = date.format(currentLocalTime);
        return localTime;

    }

    /**
     * True only when Play services report SUCCESS and the client library's version constant is at
     * least versionCode.
     */
    public static boolean checkGooglePlayServiceAvailability(Context context, int versionCode) {
        boolean isGoogleServiceAvailabel = false;
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // GOOGLE_PLAY_SERVICES_VERSION_CODE is the linked library's constant, not the version of
        // the installed services.
        if (statusCode == ConnectionResult.SUCCESS && GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE >= versionCode) {
            isGoogleServiceAvailabel = true;
        }
        return isGoogleServiceAvailabel;
    }

}
