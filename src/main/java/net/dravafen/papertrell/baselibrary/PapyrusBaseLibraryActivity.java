/*
 * Base activity for the screens of a reader app that builds each book from an XML description. It
 * finds component nodes by XPath, turns their template id into a class name, and then either
 * starts that class as an Activity or calls methods on it by reflection. Most state is held in
 * static fields of PapyrusConst and of this class, so call order matters. CreateXMLDoc installs
 * APP_XML_PARSER, getHomeComponentProperties sets CURRENT_COMPONENT_DATA, and only then does
 * startHomeComponent push the book onto the "openedBooks" stack and open the first screen.
 * onBackPressed pops that stack, and restoreAppDetails rebuilds the static state from it after the
 * activity is recreated.
 */
package net.dravafen.papertrell.baselibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import net.dravafen.papertrell.analytics.ContainerHolderSingleton;
import net.dravafen.papertrell.analytics.GoogleAnalyticsTracking;
import net.dravafen.papertrell.analytics.GoogleTagManager;
import net.dravafen.papertrell.baselibrary.librarydb.BookShelfViewModel;
import net.dravafen.papertrell.baselibrary.librarydb.BooksViewModel;
import net.dravafen.papertrell.customviews.ImageCropView;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.GPSTracker;
import net.dravafen.papertrell.utils.MyShelfUtils;
import net.dravafen.papertrell.utils.Utils;

import org.dom4j.Element;
import org.dom4j.Node;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses inherit its lifecycle hooks (analytics setup, Flurry sessions, image picking, back
 * handling) and use its static helpers to move between book components.
 */
public class PapyrusBaseLibraryActivity extends FragmentActivity {
    /**
     * Set to this in onCreate; setScreenDimensions, restoreAppDetails and the other instance
     * helpers read it, so they must run after onCreate.
     */
    protected Context mContext;
    public static final int PERMISSION_REQUEST_CODE = 101;
    /**
     * Name of the private preferences file opened into papyrusPrefs in onCreate.
     */
    public static String PAPYRUS_PREFERENCES = "papyrus.preferences";
    public static String PAPYRUS_PREFERENCES_FILE_DOWNLOADING = "papyrus.preferences.file.downloading";
    public static String PAPYRUS_PREFERENCES_FILE_CANCELDOWNLOAD = "papyrus.preferences.file.canceldownload";
    public static String PAPYRUS_PREFERENCES_FILE_DOWNLOADACTIVITY_ACTIVE = "papyrus.preferences.file.downloadactivity";
    public static String PAPYRUS_PREFERENCES_FILE_DOWNLOAD_STATUS = "papyrus.preferences.file.downloadstatus";

    public SharedPreferences papyrusPrefs;
    public static GPSTracker gpsTracker = null;
    public static String selectedBookLocation = null;
    /**
     * Request codes matched in onActivityResult; they are separate from the permission codes 100
     * and 200 handled in onRequestPermissionsResult.
     */
    public static int REQUEST_CAMERA = 10, SELECT_FILE = 20;
    /**
     * Static, so all instances share it; it holds the WebView most recently passed to
     * executeInComponent.
     */
    private static WebView webView = null;
    /**
     * Static result flag of the latest startActivityWithClassName call; it is reset to false at
     * the start of every call.
     */
    private static boolean isActivityStarted = false;
    /**
     * Static cache of parsed XML nodes used by getComponentData. Besides node entries it holds one
     * marker entry per book id, mapped to null.
     */
    private static HashMap<String, Node> mapComponentData = new HashMap<String, Node>();
    private HashMap<String, String> mapProperties = new HashMap<String, String>();


    /**
     * Both view models come from ViewModelProviders scoped to this activity in onCreate.
     */
    public BooksViewModel booksViewModel;
    public BookShelfViewModel bookShelfViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext must be assigned before setUpGoogleAnalytics, which reads a boolean resource
        // through it.
        mContext = this;
        booksViewModel = ViewModelProviders.of(this).get(BooksViewModel.class);
        bookShelfViewModel = ViewModelProviders.of(this).get(BookShelfViewModel.class);
        super.onCreate(savedInstanceState);
        // Runs on every onCreate of every subclass, so setUpGoogleTagManager pushes its screen
        // events each time an activity is created.
        setUpGoogleAnalytics();
        setUpGoogleTagManager();
        // papyrusPrefs is assigned last, so it is still null during the setup calls above.
        papyrusPrefs = getSharedPreferences(PAPYRUS_PREFERENCES, Activity.MODE_PRIVATE);
    }

    private void setUpGoogleAnalytics() {
        // TrackEvent also reads this PapyrusConst flag, so it must be set from the resource before
        // any tracking call.
        PapyrusConst.ENABLE_GOOGLE_ANALYTICS = mContext.getResources().getBoolean(R.bool.enableGoogleAnalytics);
        if (PapyrusConst.ENABLE_GOOGLE_ANALYTICS)
            new GoogleAnalyticsTracking(mContext);

    }

    private void setUpGoogleTagManager() {
        TagManager tagManager = TagManager.getInstance(this);

        // Modify the log level of the logger to print out not only
        // warning and error messages, but also verbose, debug, info messages.
        tagManager.setVerboseLoggingEnabled(true);

        // Loads the container named by the string resource and prefers a non-default container;
        // the raw gtm_default resource is the fallback content.
        PendingResult<ContainerHolder> pending =
                tagManager.loadContainerPreferNonDefault(getResources().getString(R.string.google_tag_mager_key),
                        R.raw.gtm_default);
        // The callback waits at most 2 seconds for the container to load.
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // The holder is stored in the singleton even when loading failed, so later readers
                // may get a holder whose status is unsuccessful.
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                containerHolder.getContainer();
                if (!containerHolder.getStatus().isSuccess()) {
                    Utils.Loge("GoogleTagManager", "failure loading container");
                }
            }
        }, 2, TimeUnit.SECONDS);

        // Two pushes follow: the first sends a screenVisible event carrying the screen name, the
        // second only sets screenName in the data layer.
        DataLayer dataLayer = TagManager.getInstance(mContext).getDataLayer();

        dataLayer.push(DataLayer.mapOf("event", "screenVisible", "screenName", "BASE LIBRARY"));
        dataLayer.push(DataLayer.mapOf("screenName","BASE LIBRARY" ));
    }

    TagManager mTagManager;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; cancelled camera or gallery results do nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The bitmap comes from the "data" extra of the result intent and goes straight
                // into the crop view.
                Bitmap bp = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bp.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                showCropView(bp);
            } else if (requestCode == SELECT_FILE) {
                // A gallery pick arrives as a content Uri and is resolved to a file path through
                // the MediaStore DATA column. loadInBackground is called directly here, so the
                // query runs on the calling thread.
                Uri selectedImageUri = data.getData();
                String[] projection = {MediaStore.MediaColumns.DATA};
                CursorLoader cursorLoader = new CursorLoader(this, selectedImageUri, projection, null, null, null);
                Cursor cursor = cursorLoader.loadInBackground();
                String selectedImagePath = null;
                // If the DATA column is missing, the exception is printed and the path stays null,
                // so no image is decoded. The cursor is closed in either case.
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    cursor.moveToFirst();
                    selectedImagePath = cursor.getString(column_index);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
                if (selectedImagePath != null) {
                    decodeSelectedImage(selectedImagePath);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        Utils.Logd("asdasdas", "asdasdasdasd" + permsRequestCode);


        // Each case reads grantResults[0]; an empty result array throws, and the catch below logs
        // it.
        try {
            switch (permsRequestCode) {
                case 100://CAMERA REQUEST CODE
                    // A granted camera permission opens the camera through Utils.startCamera; a
                    // denial shows a short toast.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Utils.startCamera(mContext);

                    } else {
                        Toast.makeText(mContext, "Permision Denied by user", Toast.LENGTH_SHORT).show();

                    }
                    break;

                case 200://READ GALLERY CODE
                    // A granted gallery permission opens the picker through Utils.startGallery; a
                    // denial shows the same toast.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Utils.startGallery(mContext);

                    } else {
                        Toast.makeText(mContext, "Permision Denied by user", Toast.LENGTH_SHORT).show();

                    }
                    break;
            }
        } catch (Exception ex){Utils.Logd("asdasdas", "asdasdasdasd" + ex.getLocalizedMessage());}

    }

    /**
     * Decodes in two passes. The first reads only the image size; the second decodes with a
     * power-of-two inSampleSize that doubles while another halving keeps both sides at least 200.
     * For 1600x1200, scale goes to 2 (800, 600), then 4 (400, 300), and stops because 1200/4/2 is
     * 150, giving about 400x300.
     */
    private void decodeSelectedImage(String selectedImagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath, options);
        final int REQUIRED_SIZE = 200;
        int scale = 1;
        while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                && options.outHeight / scale / 2 >= REQUIRED_SIZE) scale *= 2;
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(selectedImagePath, options);
        showCropView(bm);
    }

    /**
     * Hands the bitmap to ImageCropView, whose showCropView opens the crop dialog.
     */
    private void showCropView(Bitmap bitMap) {
        //creating dialog for crop.
        ImageCropView imgCrop = new ImageCropView(mContext, bitMap);
        imgCrop.showCropView();
    }

    /**
     * Fills four static directory paths in PapyrusConst through FileUtils.createDirectory; the
     * empty name gives APP_BASE_PATH. The delete helpers and onBackPressed build book paths from
     * PAPYRUS_BASE_DIRECTORY, so this must run before them.
     */
    public static void createBaseDirectory(Context mContext) {
        Utils.Logv("Subscription_check", "Subscription_check_createBaseDirectory");
        PapyrusConst.PAPYRUS_BASE_DIRECTORY = FileUtils.createDirectory(mContext,
                null, "Books");

        PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY = FileUtils.createDirectory(mContext,
                null, "BookShelf");

        PapyrusConst.CACHE_IMAGE_DIR = FileUtils.createDirectory(mContext,
                null, "cacheImageDir");

        PapyrusConst.APP_BASE_PATH = FileUtils.createDirectory(mContext,
                null, "");

        MyShelfUtils myshelfutils = new MyShelfUtils();

        // Runs MyShelfUtils.checkBookShelfPath once the directory paths are set.
        myshelfutils.checkBookShelfPath();
    }

    /**
     * Calls FileUtils.deleteDir with PAPYRUS_BASE_DIRECTORY as both File arguments, together with
     * excludeBooksFolders.
     */
    public static void deleteBaseDirectory(String excludeBooksFolders,
                                           String excludeBookShelfFolder, String excludeCacheFolder) {

        FileUtils.deleteDir(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY), new File(
                PapyrusConst.PAPYRUS_BASE_DIRECTORY), excludeBooksFolders);
    }

    /**
     * A non-empty checksum targets only <base>/bookId/checksum; an empty checksum targets the
     * whole <base>/bookId folder. titleChecksum must be non-null. The base directory is passed as
     * the second argument.
     */
    public static void deleteTitleDirectory(String bookId, String titleChecksum) {
        if (!titleChecksum.equalsIgnoreCase("")) {
            FileUtils.deleteTitleDir(
                    new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + bookId
                            + "/" + titleChecksum), new File(
                            PapyrusConst.PAPYRUS_BASE_DIRECTORY));
        } else {
            FileUtils.deleteTitleDir(
                    new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + bookId),
                    new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY));
        }
    }

    /**
     * Works under the app's internal files directory instead and does nothing when
     * <files>/bookId/checksum does not exist; the bookId folder is passed as the second argument.
     */
    public static void deleteTitleDirectory(String bookId, String titleChecksum, Context context) {
        String baseFolder = context.getFilesDir().getAbsolutePath();
        File internalPath = new File(baseFolder + File.separator + bookId + File.separator + titleChecksum);
        if (internalPath.exists()) {
            FileUtils.deleteTitleDir(internalPath, new File(baseFolder + File.separator + bookId + File.separator));
        }

    }

    public void setCurrentBuildVersion() {
        PapyrusConst.DEVICE_API_LEVEL = Build.VERSION.SDK_INT;

    }

    /**
     * Stores the login activity name in the "appConfig" preferences; commit writes synchronously,
     * so getLoginClassName sees the value right away.
     */
    public void setConfigProperties(Context mContext,
                                    String loginActivityName) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                "appConfig", 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("loginActivityName", loginActivityName);
        editor.commit();
    }

    public static String getAppStoreName(Context mContext) {
        return mContext.getResources().getString(R.string.curr_app_store_type);
    }

    /**
     * Returns "" when setConfigProperties has never been called.
     */
    public static String getLoginClassName(Context mContext) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                "appConfig", 0);
        return mSharedPreferences.getString("loginActivityName", "");
    }

    /**
     * Only logs native heap size, free native heap and a Debug.MemoryInfo summary; it changes no
     * state.
     */
    public void initMemory() {
        Utils.Logd("::::getNativeHeapSize :: " + Debug.getNativeHeapSize(),
                "logmemory");
        Utils.Logd("::::getNativeHeapFreeSize :: " + Debug.getNativeHeapFreeSize(),
                "logmemory");
        final Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        String memMessage = String.format("Memory: Pss=%.2f KB, Private=%.2f KB, Shared=%.2f KB", memoryInfo.getTotalPss() / 1024.0,
                memoryInfo.getTotalPrivateDirty() / 1024.0,
                memoryInfo.getTotalSharedDirty() / 1024.0);
        Utils.Logd("::::logmemmsg::::: " + memMessage, "logmemmsg");

    }

    public void showMessage(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Back behaviour differs only on home screens (see standAloneConfirmExit). Any exception falls
     * back to the default back action.
     */
    @Override
    public void onBackPressed() {
        JSONArray json_arr_openedBooks, jsonArrOpenedBooks;
        JSONObject jsonObjectOpenedBooks;
        try {
            if (this.standAloneConfirmExit()) {

                // Clears the app font path before leaving a home screen, in both modes.
                GlobalProperties.getInstane().setAppFontPath("");
                // In standalone mode the exit dialog is shown and the press is not passed to
                // super, so the activity stays until the dialog acts.
                if (PapyrusConst.IS_STANDALONE_APP) {
                    final ExitAlertDIalog Exitdialog = new ExitAlertDIalog(mContext);
                    Exitdialog.show();

                } else {

                    // "openedBooks" holds a JSON array used as a stack of opened books, pushed by
                    // startHomeComponent; "[]" is the default when nothing is stored.
                    final SharedPreferences openedBooks = mContext.getSharedPreferences("openedBooks", 0);
                    final String prefopenedBook = this.mContext.getSharedPreferences("openedBooks", 0).getString(
                            "booksJsonArray", "[]");

                    jsonArrOpenedBooks = new JSONArray(prefopenedBook);
                    // With zero or one entry there is no previous book, so the activity simply
                    // goes back.
                    if (jsonArrOpenedBooks == null || jsonArrOpenedBooks.length() <= 1) {
                        super.onBackPressed();
                    } else if (jsonArrOpenedBooks.length() == 1) {
                        super.onBackPressed();
                    } else {

                        // Copies all entries but the last, which pops the current book. For [A, B,
                        // C] the saved array becomes [A, B] and B becomes current.
                        json_arr_openedBooks = new JSONArray();
                        for (int i = 0; i < jsonArrOpenedBooks.length() - 1; i++) {
                            json_arr_openedBooks.put(jsonArrOpenedBooks
                                    .getJSONObject(i));
                        }

                        final SharedPreferences.Editor editor = openedBooks.edit();
                        String NewOpnedBooks = json_arr_openedBooks.toString();

                        editor.putString("booksJsonArray",
                                NewOpnedBooks);
                        // commit writes the shortened stack to disk before the current-book
                        // constants are switched.
                        editor.commit();

                        // The new top entry's BookId, Bookname and DownloadedChecksum become the
                        // current book in PapyrusConst. A missing key throws JSONException, and
                        // the catch still goes back.
                        jsonObjectOpenedBooks = new JSONObject();
                        jsonObjectOpenedBooks = json_arr_openedBooks
                                .getJSONObject(json_arr_openedBooks
                                        .length() - 1);

                        String currentBookid = jsonObjectOpenedBooks
                                .getString("BookId");
                        PapyrusConst.CURRENT_BOOK_ID = currentBookid;

                        String currentBookname = jsonObjectOpenedBooks
                                .getString("Bookname");
                        PapyrusConst.APP_NAME = currentBookname;
                        PapyrusConst.CURRENT_BOOK_NAME = currentBookname;

                        String CurrentBooksDownloadChecksum = jsonObjectOpenedBooks.
                                getString("DownloadedChecksum");
                        PapyrusConst.CURRENT_BOOK_CHECKSUM = CurrentBooksDownloadChecksum;
                        PapyrusConst.CURRENT_BOOK_CHECKSUM = CurrentBooksDownloadChecksum;
                        // Directories are recreated first. Then the previous book's
                        // <base>/<bookId>/<checksum>/app.xml is loaded into APP_XML_PARSER, so the
                        // screen below reads that book's XML.
                        PapyrusBaseLibraryActivity.createBaseDirectory(mContext);
                        PapyrusBaseLibraryActivity.CreateXMLDoc(PapyrusConst.PAPYRUS_BASE_DIRECTORY
                                + File.separator
                                + currentBookid + File.separator + CurrentBooksDownloadChecksum
                                + "/app.xml");
                        super.onBackPressed();
                    }
                }

            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            super.onBackPressed();
        }

    }

    /**
     * Returns true only when this activity's simple class name matches one of
     * PapyrusConst.HOME_COMPONENT_NAMES, ignoring case. If reading the array throws, the result is
     * false.
     */
    private boolean standAloneConfirmExit() {
        boolean ishomeComponent = false;
        try {

            for (int i = 0; i < PapyrusConst.HOME_COMPONENT_NAMES.length; i++) {
                if ((mContext.getClass().getSimpleName())
                        .equalsIgnoreCase(PapyrusConst.HOME_COMPONENT_NAMES[i])) {
                    ishomeComponent = true;
                    break;
                }
            }

        } catch (Exception e) {
            ishomeComponent = false;
            e.printStackTrace();

        }
        return ishomeComponent;
    }

    /**
     * Finds the component class from instanceID, creates it with its no-argument constructor, and
     * calls its public executeInComponent(Context, String, Bundle, WebView) by reflection. Any
     * failure, including an unknown class or a missing method, is only printed.
     */
    public static void executeInComponent(Context contextToExecute,
                                          String instanceID, Bundle extras, WebView webview) {
        try {

            // Get the class to execute
            Class cls = getClassWithInstanceID(instanceID, getXMLFilePath(extras));
            Utils.Logd("openingclass ", "openingclass :" + cls.getName());
            // Instance on which the component's executeInComponent is invoked
            Object obj = cls.newInstance();
            // A "hashMapExtra" entry is copied into PapyrusConst.HASH_MAP_EXTRA_EXECUTE before the
            // call so the component can read it. extras must be non-null to get this far.
            if (extras.containsKey("hashMapExtra"))
                PapyrusConst.HASH_MAP_EXTRA_EXECUTE = (HashMap) extras
                        .get("hashMapExtra");
            Class[] types = new Class[]{Context.class, String.class,
                    Bundle.class, WebView.class};
            Method method = cls.getMethod("executeInComponent", types);
            Object[] args = new Object[]{contextToExecute, instanceID, extras, webview};
            // The WebView is stored in the static field before the method is invoked.
            webView = webview;
            method.invoke(obj, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same reflective steps as executeInComponent but calls isBookmarked(Context, String,
     * Bundle, Object) and returns its result. On any failure it returns a new plain Object rather
     * than null.
     */
    public static Object isBookmarked(Context contextToExecute,
                                      String instanceID, Bundle extras, Object Objparams) {
        Object value = new Object();
        try {

            // Get the class to execute
            Class cls = getClassWithInstanceID(instanceID, getXMLFilePath(extras));
            Utils.Logd("openingclass ", "openingclass :" + cls.getName());

            // Instance on which the component's isBookmarked is invoked
            Object obj = cls.newInstance();

            Class[] types = new Class[]{Context.class, String.class,
                    Bundle.class, Object.class};
            Method method = cls.getMethod("isBookmarked", types);
            Object[] args = new Object[]{contextToExecute, instanceID, extras, Objparams};
            value = (Object) method.invoke(obj, args); // here the actual method
            // is called
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    // Get ComponentData based on the XPath provided
    private static ComponentData getComponentData(String XPath, String xmlPath) {

        // Use a parser for the given XML file, otherwise the app XML parser
        XMLParser parserToUse = PapyrusConst.APP_XML_PARSER;
        // A non-null xmlPath builds a new XMLParser for that file through
        // FileUtils.getSDCardPathOf on every call, even when the node then comes from the cache.
        if (xmlPath != null) {
            parserToUse = new XMLParser(FileUtils.getSDCardPathOf(xmlPath));
        }
        Node component;
        // The cache key combines the current book id, the xmlPath and the XPath, so nodes from
        // another book or XML file are not reused; the map is cleared in startHomeComponent.
        String cacheKey = PapyrusConst.CURRENT_BOOK_ID + "|" + xmlPath + "|" + XPath;
        // A cached node is used only when both its key and a marker entry for the current book id
        // are present. If CURRENT_BOOK_ID is empty or null, no marker is stored and every lookup
        // parses again.
        if (mapComponentData.containsKey(cacheKey) && mapComponentData.containsKey(PapyrusConst.CURRENT_BOOK_ID)) {
            component = mapComponentData.get(cacheKey);
        } else {
            // A node that is not found is cached as null as well, so later lookups with the same
            // key also get null.
            component = (Node) parserToUse.parse(XPath, XPathConstants.NODE);
            mapComponentData.put(cacheKey, component);
            if (!TextUtils.isEmpty(PapyrusConst.CURRENT_BOOK_ID)) {
                mapComponentData.put(PapyrusConst.CURRENT_BOOK_ID, null);
            }
        }
        long time = System.currentTimeMillis();

        // The node is cast to a dom4j Element; a node of another kind would throw
        // ClassCastException here.
        Element attrElem = (Element) component;
        if (attrElem != null) {

            // Any missing attribute leaves its value as "".
            String templateId = "";
            String instanceId = "";
            String compName = "";

            // Get the TemplateID
            if (attrElem.attribute("templateId") != null) {
                templateId = attrElem.attribute("templateId").getValue();
            }

            // Get the instanceID
            if (attrElem.attribute("instanceId") != null) {
                instanceId = attrElem.attribute("instanceId").getValue();
            }
            if (attrElem.attribute("name") != null) {
                compName = attrElem.attribute("name").getValue();
            }

            Utils.Logd("time getComponentData diff", "time getComponentData diff : " + (System.currentTimeMillis() - time));
            // Updates the shared ComponentData singleton in place, so every caller holding that
            // instance sees the new component.
            if (component != null && (templateId != null) && instanceId != null && compName != null && parserToUse != null) {
                // Save the the componentData
                ComponentData.getInstance().setComponentData(component, templateId, instanceId, compName, parserToUse);
            }
        }
        // When no node was found, the singleton comes back untouched and still holds whatever the
        // previous lookup stored.
        return ComponentData.getInstance();
    }

    /**
     * Null extras give a null xmlPath, which makes getComponentData use
     * PapyrusConst.APP_XML_PARSER.
     */
    private final static String getXMLFilePath(Bundle extras) {
        return extras == null ? null : extras.getString("XmlFile");
    }

    /**
     * Resolves the node, sets CURRENT_COMPONENT_DATA, turns the template id into a class through
     * getClassName, logs a "Load" event, and builds an explicit intent. Returns null if any step
     * throws, such as an unknown class name.
     */
    public static Intent initIntent(Context context, String XPath, Bundle extras) {

        Intent intent = null;

        try {

            ComponentData componentData = getComponentData(XPath, getXMLFilePath(extras));
            Utils.Logd("_BaseActivity", "initIntent " +  XPath + " : " + getXMLFilePath(extras));
            PapyrusConst.CURRENT_COMPONENT_DATA = componentData;
            // Get the class to execute
            Class cls = Class.forName(getClassName(componentData.getTemplateID()));

            Map<String, String> trackArgs = new HashMap<String, String>();
            // The tracked value is templateId-instanceId-name, for example "T1-I2-Home".
            trackArgs.put("Load", componentData.getTemplateID() + "-" + componentData.getInstanceID() + "-" + componentData.getComponentName());
            TrackEvent(trackArgs, context);
            Utils.Logd("openingclass ", "openingclass :" + cls);

            // Build the intent object for the execution
            intent = new Intent(context, cls);
            // The started component receives the XPath, the instance id under "instnaceId", and
            // the caller's Bundle under "BundleExtra".
            intent.putExtra("xpath", XPath);
            intent.putExtra("instnaceId", componentData.getInstanceID());
            intent.putExtra("BundleExtra", extras);
        } catch (Exception e) {
            // Show the exception trace
            e.printStackTrace();
        }

        return intent;
    }

    public static void TrackCoBubEvent(Context context, String event_id) {


    }


    /**
     * Sends params to up to three trackers: a Flurry event named CURRENT_BOOK_ID + "-1.0", Google
     * Analytics when ENABLE_GOOGLE_ANALYTICS is set, and a tag manager event string. For book "B7"
     * and {Load=T1-I2-Home}, the tag manager event is "B7-1.0 - [T1-I2-Home]".
     */
    public static void TrackEvent(Map<String, String> params,
                                  Context mContext) {
        FlurryAgent.logEvent(PapyrusConst.CURRENT_BOOK_ID + "-1.0", params);
        // A new GoogleTagManager wrapper is created on every call.
        GoogleTagManager tagManager = new GoogleTagManager(mContext);
        if (PapyrusConst.ENABLE_GOOGLE_ANALYTICS) {
            GoogleAnalyticsTracking gTracking = new GoogleAnalyticsTracking(mContext);
            gTracking.setAnalyticsParameters((PapyrusConst.CURRENT_BOOK_ID + "-1.0"), "USER_TRACKING", params.toString(), MBConst.USER_ID);

        }
        if (params != null) {
            tagManager.pushEvent(PapyrusConst.CURRENT_BOOK_ID + "-1.0 - " + params.values().toString());
        }
        Utils.Logv("" + params, "Tracking");
    }

    /**
     * Starts a Flurry session with the key from the flurry_id string resource; failures are only
     * printed.
     */
    public static void startFlurrySession(Context mContext, String inFlurryKey) {
        try {
            String flurry_key = mContext.getResources().getString(R.string.flurry_id);
            FlurryAgent.onStartSession(mContext, flurry_key);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void endFlurrySession(Context mContext) {
        try {
            FlurryAgent.onEndSession(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop pair the session start and end for each activity while it is visible.
        startFlurrySession(PapyrusBaseLibraryActivity.this, PapyrusConst.FLURRY_KEY);

    }

    @Override
    protected void onStop() {
        super.onStop();
        endFlurrySession(this);
    }

    /**
     * A non-empty "InternalLink" in extras takes precedence: it is UTF-8 decoded by Encoder and
     * handed to CustomWebClient.processUrl, and XPath is ignored. Otherwise the intent is built
     * either on the calling thread or in StartComponentAsynch.
     */
    @SuppressLint("NewApi")
    public static void startComponent(final Context context, final String XPath, final Bundle extras, final boolean runInUIThread) {

        String internallink = null;
        if (extras != null) {
            internallink = extras
                    .getString("InternalLink");
            // An empty link counts as no link.
            if (internallink != null && internallink.equals("")) {
                internallink = null;
            }
        }
        if (internallink == null) {
            // On the UI-thread path, initIntent returns null on failure and then nothing is
            // started.
            if (runInUIThread) {
                Intent intent = initIntent(context, XPath, extras);
                if (intent != null) {
                    context.startActivity(intent);
                }
            } else {
                // On this path initIntent runs in doInBackground and the activity starts in
                // onPostExecute. Utils.doExecuteOnExecutor decides between the thread-pool
                // executor and plain execute.
                if (Utils.doExecuteOnExecutor()) {
                    new StartComponentAsynch(context, XPath, extras).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else
                    new StartComponentAsynch(context, XPath, extras).execute(new Void[0]);

            }

        } else {

            CustomWebClient.getInstance().processUrl(context,
                    Encoder.utf8Decode(internallink), null, null);
        }

    }

    /**
     * Same as the four-argument overload, with no extra string values.
     */
    public static boolean startActivityWithClassName(Context context, String className, Bundle extras) {
        return startActivityWithClassName(context, className, extras, null);
    }

    /**
     * Starts the named class with the Bundle under "BundleExtra" and each intentExtras pair as a
     * string extra. Returns true once startActivity returns. A missing class is printed and gives
     * false; other exceptions from startActivity propagate, because the outer try has only an
     * empty finally.
     */
    public static boolean startActivityWithClassName(Context context, String className, Bundle extras, HashMap<String, String> intentExtras) {
        isActivityStarted = false;

        try {
            Class cls = null;
            try {
                cls = Class.forName(className);
                Intent intent = new Intent(context, cls);
                intent.putExtra("BundleExtra", extras);
                // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent != null) {
                    if (intentExtras != null) {
                        // These string extras are added after "BundleExtra", so an intentExtras
                        // key named "BundleExtra" would replace the Bundle.
                        for (Map.Entry<String, String> iterable_element : intentExtras.entrySet()) {
                            intent.putExtra(iterable_element.getKey(), iterable_element.getValue());
                        }
                    }
                    // When CLEAR_ABOVE_ACTIVTY is true, the flags become NEW_TASK|CLEAR_TASK,
                    // which clears the existing task, and a calling Activity is finished after the
                    // start. False or absent starts normally.
                    if (extras != null && extras.containsKey("CLEAR_ABOVE_ACTIVTY")) {
                        if (extras.getBoolean("CLEAR_ABOVE_ACTIVTY")) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        } else {
                            context.startActivity(intent);
                        }
                    } else {
                        context.startActivity(intent);
                    }

                    isActivityStarted = true;

                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } finally {
        }

        return isActivityStarted;
    }

    /**
     * Finds the class from instanceID and starts it with the XPath and Bundle. Returns false if
     * anything throws, including null extras or an unknown class.
     */
    public static boolean startComponenetWithInstanceID(Context context,
                                                        String instanceID, Bundle extras) {
        boolean z;
        try {

            String XPath = "/app/components/component[@instanceId='"
                    + instanceID + "']";
            Boolean switchtocomponent = false;

            Class cls = getClassWithInstanceID(instanceID, getXMLFilePath(extras));

            // Build the intent object for the execution
            Intent intent = new Intent(context, cls);
            intent.putExtra("xpath", XPath);
            intent.putExtra("BundleExtra", extras);
            // switchtocomponent counts as true when the value's toString parses as "true",
            // ignoring case. True selects CLEAR_TOP and finishes the calling context, which must
            // then be an Activity or the cast throws and false is returned; otherwise NEW_TASK is
            // used.
            if (extras.containsKey("hashMapExtra")) {
                HashMap<String, Object> hash = (HashMap<String, Object>) extras
                        .get("hashMapExtra");

                if (hash != null
                        && hash.containsKey("switchtocomponent")
                        && Boolean
                        .parseBoolean(hash
                                .get("switchtocomponent")
                                .toString())) {
                    switchtocomponent = true;

                }
            }
            if (switchtocomponent) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((Activity) context).finish();
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
            z = true;
        } catch (Exception e) {

            e.printStackTrace();
            z = false;
        }
        return z;
    }

    private static Class getClassWithInstanceID(final String instanceID, final String xmlPath) throws ClassNotFoundException {
        String XPath = "/app/components/component[@instanceId='" + instanceID + "']";

        ComponentData componentData = getComponentData(XPath, xmlPath);
        Utils.Logd("_BaseActivity", "getClassWithInstanceID " + XPath + " : " + xmlPath);
        PapyrusConst.CURRENT_COMPONENT_DATA = componentData;
        // Get the class to execute
        Class cls = Class.forName(getClassName(componentData.getTemplateID()));
        return cls;

    }

    /**
     * Builds the component class name from the template id; the first two characters choose the
     * subpackage via Utils.getPackageName. For "AB123" this gives
     * "net.dravafen.papertrell.components." + getPackageName("AB") + ".AB123". Ids shorter than
     * two characters throw.
     */
    public static String getClassName(final String templateID) {
        return (new StringBuffer()).append("net.dravafen.papertrell.components.").append(Utils.getPackageName(templateID.substring(0, 2))).append(".").append(templateID).toString();
    }

    /**
     * Reads the name attribute straight from APP_XML_PARSER, bypassing the node cache. The
     * component must exist and carry a name attribute, or a NullPointerException is thrown.
     */
    public String getTemplateName(String instanceID) {

        String XPath = "/app/components/component[@instanceId='"
                + instanceID + "']";
        // Get the TemplateName of the comp and return the same.
        Node component = (Node) PapyrusConst.APP_XML_PARSER.parse(XPath,
                XPathConstants.NODE);
        String templateName = ((Element) component).attribute("name")
                .getValue();
        return templateName;
    }

    /**
     * To get the properties for Home component
     *
     * @return
     * @throws XPathExpressionException
     */
    public static ArrayList<HashMap<String, String>> getHomeComponentProperties(Context context)
            throws XPathExpressionException {

        // /app/@start holds the instance id of the starting component, which is also stored
        // through Utils.storeBookStartID.
        String startId = (String) PapyrusConst.APP_XML_PARSER.parse("/app/@start",
                XPathConstants.STRING);
        Utils.storeBookStartID(context, startId);
        // parse Global Properties
        parseGlobalProperties();


        // Sets CURRENT_COMPONENT_DATA, which startHomeComponent and parseHomeScreenButtons read
        // later, so this method must run before them.
        PapyrusConst.CURRENT_COMPONENT_DATA = getComponentData("/app/components/component[@instanceId='" + startId + "']", null);
        Utils.Logd("_BaseActivity", "getHomeComponentProperties " +  "/app/components/component[@instanceId='" + startId + "']"  + " : " + null);
        // Returns the ComponentProperties section of the start node; startHomeComponent reads
        // "SplashScreen" from the first map.
        return DataProcessor.parseProperties(PapyrusConst.CURRENT_COMPONENT_DATA.getComponentNode(),
                "ComponentProperties",
                "/sections/section[@name='ComponentProperties']/properties");

    }

    /**
     * To get the starting componentID
     *
     * @return
     * @throws XPathExpressionException
     */
    public static String getStartingComponent(Context context)
            throws XPathExpressionException {

        String startId = (String) PapyrusConst.APP_XML_PARSER.parse("/app/@start",
                XPathConstants.STRING);
        // Stays "" unless the start component's MainSection has at least one object. In that case
        // the first object's "Action" value is used as an XPath, and that component's template id
        // is returned.
        String templateID = "";
        if (startId != null) {
            ArrayList<HashMap<String, String>> propertyMapMainItems = DataProcessor
                    .parseProperties(
                            "/sections/section[@name='MainSection']/objects",
                            getComponentData("/app/components/component[@instanceId='" + startId + "']", null)
                    );
            Utils.Logd("_BaseActivity", "getStartingComponent " +  "/app/components/component[@instanceId='" + startId + "']"  + " : " + null);
            if (propertyMapMainItems != null && propertyMapMainItems.size() > 0
                    && propertyMapMainItems.get(0) != null) {
                // This lookup overwrites the shared ComponentData singleton, so the start
                // component's data is replaced by the action target's data.
                ComponentData componentData = getComponentData(propertyMapMainItems
                        .get(0).get("Action"), null);
                Utils.Logd("_BaseActivity", "getStartingComponent " +  propertyMapMainItems
                        .get(0).get("Action")  + " : " + null);
                templateID = componentData.getTemplateID();
            }
        }
        return templateID;

    }

    private static void parseGlobalProperties() {

        String XPath = "/app/sections/section[@name= 'GlobalProperties']";
        Node globalPropertiesNode = (Node) PapyrusConst.APP_XML_PARSER.parse(XPath,
                XPathConstants.NODE);

        ArrayList<HashMap<String, String>> arrGlobalProperties = DataProcessor
                .parsePropertiesFromNode(globalPropertiesNode);

        // reset the global properties
        GlobalProperties.getInstane().resetGlobalProperties();

        // Only the first parsed map is applied. With no maps, the global properties stay in their
        // reset state, so values from an earlier book do not carry over.
        if (arrGlobalProperties != null && arrGlobalProperties.size() > 0) {
            // get the first item from the array as the global properties
            HashMap<String, String> mapGlobalProperties = arrGlobalProperties.get(0);

            GlobalProperties.getInstane().setGlobalProperties(
                    mapGlobalProperties);

        }
    }


    /**
     * Starts the first component of the book: the splash screen if the
     * SplashScreen property is "visible", otherwise the auto-click item or
     * the home component itself.
     *
     * @param context
     */
    public static void startHomeComponent(Context context, ArrayList<HashMap<String, String>> homeComponentProperties) {
        try {
            // Clearing the node cache means the new book's nodes are parsed fresh.
            mapComponentData.clear();
            // An empty property list throws here, and because of the catch nothing is started.
            String splash = homeComponentProperties.get(0).get("SplashScreen");

            HashMap<String, String> mapBookDetails = new HashMap<String, String>();
            mapBookDetails.put("bookId", PapyrusConst.CURRENT_BOOK_ID);
            mapBookDetails.put("bookName", PapyrusConst.APP_NAME);


            // Pushes the current book onto the "openedBooks" stack that onBackPressed pops. It is
            // appended even if the same book is already on top, so opening one book twice leaves
            // two entries.
            final String prefopenedBook = context.getSharedPreferences("openedBooks", Activity.MODE_PRIVATE)
                    .getString("booksJsonArray", "[]");

            final JSONArray jsonArrOpenedBooks = new JSONArray(prefopenedBook);


            final JSONObject jsonObjOpenedBooks = new JSONObject();
            jsonObjOpenedBooks.put("BookId",
                    PapyrusConst.CURRENT_BOOK_ID);
            jsonObjOpenedBooks.put("Bookname",
                    PapyrusConst.APP_NAME);
            jsonObjOpenedBooks.put("DownloadedChecksum", PapyrusConst.CURRENT_BOOK_CHECKSUM);
            jsonArrOpenedBooks.put(jsonObjOpenedBooks);

            String newOpnedBooks = jsonArrOpenedBooks.toString();
            final SharedPreferences.Editor edit = context
                    .getSharedPreferences("openedBooks", Activity.MODE_PRIVATE)
                    .edit();
            edit.putString("booksJsonArray", newOpnedBooks);
            edit.commit();

            // XPath of the home component, built from CURRENT_COMPONENT_DATA as set by
            // getHomeComponentProperties.
            String xpath = "/app/components/component[@instanceId='"
                    + PapyrusConst.CURRENT_COMPONENT_DATA.getInstanceID() + "']";

            // Case is ignored through toLowerCase, so "Visible" also shows the splash; the splash
            // activity gets only the "xpath" extra.
            if (splash != null && splash.toLowerCase().equals("visible")) {
                // Get the class to execute
                Class cls = Class
                        .forName("net.dravafen.papertrell.components.homescreen.PapyrusBookSplash");

                // Build the intent object for the execution
                Intent intent = new Intent(context, cls);
                intent.putExtra("xpath", xpath);

                // Start the home Activity
                context.startActivity(intent);
            } else {
                // Without a splash, an AutoClick item is opened directly. If there is none, the
                // home component itself starts on the background path.
                HashMap<String, String> propertyMap = parseHomeScreenButtons();
                if (propertyMap != null) {
                    String actionParams = propertyMap.get("ActionParameters");
                    String internalLink = propertyMap
                            .get("InternalLink");
                    String action = propertyMap.get("Action");
                    // The caption is passed with a length limit of 18 on phones and 28 on tablets.
                    String caption = !PapyrusConst.IS_TABLET ? net.dravafen.papertrell.utils.TextUtils.addDotOnLengthExceeds(propertyMap.get("Caption"), 18)
                            : net.dravafen.papertrell.utils.TextUtils.addDotOnLengthExceeds(propertyMap.get("Caption"), 28);
                    String xmlFile = propertyMap.get("XmlFile");
                    openNewComponent(context, caption, action, actionParams,
                            internalLink, xmlFile);
                } else {
                    // Start the home Activity
                    startComponent(context, xpath, null, false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Logs an event keyed by the current instance id with the caption as its value. It then starts
     * the action XPath with a Bundle carrying ActionParameters, InternalLink and XmlFile; a
     * non-empty InternalLink makes startComponent follow the link instead.
     */
    protected static void openNewComponent(Context mContext, String caption,
                                           String action, String actionparams, String internalLink,
                                           String xmlFile) {

        Map<String, String> args = new HashMap<String, String>();
        args.put(PapyrusConst.CURRENT_COMPONENT_DATA.getInstanceID(), caption);
        TrackEvent(args, mContext);

        Bundle bundle = new Bundle();
        bundle.putString("ActionParameters", actionparams);
        bundle.putString("InternalLink", internalLink);
        bundle.putString("XmlFile", xmlFile);
        startComponent(mContext, action, bundle, false);
    }

    /**
     * Returns the first object whose AutoClick parses as true, searching MainSection first and
     * AppBar only if MainSection had no match. Returns null when there is no match or
     * CURRENT_COMPONENT_DATA is null. Boolean.parseBoolean treats null, or anything but "true"
     * ignoring case, as false.
     */
    public static HashMap<String, String> parseHomeScreenButtons() {
        Boolean autoClick = false;
        ArrayList<HashMap<String, String>> propertyMapItems;
        HashMap<String, String> autoClickMap = null;
        if (PapyrusConst.CURRENT_COMPONENT_DATA != null) {
            propertyMapItems = DataProcessor
                    .parseProperties(
                            "/sections/section[@name='MainSection']/objects",
                            PapyrusConst.CURRENT_COMPONENT_DATA);
            if (propertyMapItems != null) {
                for (HashMap<String, String> propertyMap : propertyMapItems) {
                    autoClick = Boolean.parseBoolean(propertyMap
                            .get("AutoClick"));
                    if (autoClick) {
                        autoClickMap = propertyMap;
                        break;

                    }
                }

            }

            if (!autoClick) {
                propertyMapItems = DataProcessor
                        .parseProperties(
                                "/sections/section[@name='AppBar']/objects",
                                PapyrusConst.CURRENT_COMPONENT_DATA);

                if (propertyMapItems != null) {
                    for (HashMap<String, String> propertyMap : propertyMapItems) {
                        autoClick = Boolean.parseBoolean(propertyMap.get("AutoClick"));
                        if (autoClick) {
                            autoClickMap = propertyMap;
                            break;
                        }
                    }
                }
            }
        }
        return autoClickMap;

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the FLAG_FULLSCREEN bit in the window attributes. It is skipped when
     * PapyrusConst.IS_KINDLE is set, and setScreenDimensions sets that flag, so it should run
     * first.
     */
    public void hideStatusBar() {

        if (!PapyrusConst.IS_KINDLE) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(attrs);

        }
    }

    public void showStatusBar() {
        if (!PapyrusConst.IS_KINDLE) {
            WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
            // Clears only the FLAG_FULLSCREEN bit and leaves the other window flags as they are.
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(attrs);
        }
    }

    /**
     * This creates XML objects from the XML file
     */
    public static void CreateXMLDoc(String xmlpath) {

        try {
            Utils.Logd("_BaseActivity", xmlpath);
            // The location is stored before the parser is built. If XMLParser throws,
            // CURR_BOOK_XML_LOC names the new file while APP_XML_PARSER still holds the previous
            // parser.
            PapyrusConst.CURR_BOOK_XML_LOC = xmlpath;
            PapyrusConst.APP_XML_PARSER = new XMLParser(xmlpath);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void setAppPackageName(Context mContext) {

        PapyrusConst.APP_PACKAGE_NAME = mContext.getApplicationContext()
                .getPackageName();
    }

    public void setDefaultImages(Context mContext) {
        // The default drawables are loaded into static fields shared by all screens.
        PapyrusConst.DEFAULT_BOOKICON = ContextCompat.getDrawable(mContext, R.drawable.bookshelf_defaultbook);
        PapyrusConst.DEFAULT_IMAGE = ContextCompat.getDrawable(mContext, R.drawable.defaultimg);

    }

    /**
     * Fills the screen-related statics in PapyrusConst from the default display metrics. It reads
     * mContext, so it must run after onCreate.
     */
    public void setScreenDimensions() {
        // get the display object.
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Each density sets one IS_*_RESOLUTION flag and a SCREEN_DENSITY_RATIO: low 3, medium 4,
        // and high, xhigh or anything else 6. These flags are only ever set true here, never
        // reset.
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                PapyrusConst.IS_LOW_RESOLUTION = true;
                PapyrusConst.SCREEN_DENSITY_RATIO = 3;

                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                PapyrusConst.IS_MEDIUM_RESOLUTION = true;
                PapyrusConst.SCREEN_DENSITY_RATIO = 4;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                PapyrusConst.IS_HIGH_RESOLUTION = true;
                PapyrusConst.SCREEN_DENSITY_RATIO = 6;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                PapyrusConst.IS_EXTRA_HIGH_RESOLUTION = true;
                PapyrusConst.SCREEN_DENSITY_RATIO = 6;
                break;
            default:
                PapyrusConst.IS_DEFAULT_RESOLUTION = true;
                PapyrusConst.SCREEN_DENSITY_RATIO = 6;
                break;
        }
        PapyrusConst.SCREEN_DENSITY = dm.densityDpi;
        PapyrusConst.DISPLAY_DENSITY = dm.density;

        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // SCREEN_WIDTH is always the shorter side, so the values do not depend on orientation. A
        // 1920x1080 landscape display gives SCREEN_WIDTH 1080 and SCREEN_HEIGHT 1920.
        if (width > height) {
            PapyrusConst.SCREEN_WIDTH = height;
            PapyrusConst.SCREEN_HEIGHT = width;
        } else {
            PapyrusConst.SCREEN_WIDTH = width;
            PapyrusConst.SCREEN_HEIGHT = height;
        }
        PapyrusConst.IS_TABLET = DisplayUtils.isTabletDevice(mContext);
        PapyrusConst.IS_PHONE = !PapyrusConst.IS_TABLET;

        Utils.Logd("screen dimension",
                "screen MANUFACTURER :: " + Build.MANUFACTURER);
        Utils.Logd("screen dimension", "screen MODEL :: " + Build.MODEL);
        Utils.Logd("screen dimension", "screen SCREEN_DENSITY :: "
                + PapyrusConst.SCREEN_DENSITY);
        Utils.Logd("screen dimension", "screen DISPLAY_DENSITY :: "
                + PapyrusConst.DISPLAY_DENSITY);
        String appStoreName = getAppStoreName(mContext);
        // IS_KINDLE is true only when Build.MANUFACTURER matches a fixed manufacturer string,
        // ignoring case. IS_NOOK is true only when the store type resource matches a fixed name.
        if (Build.MANUFACTURER.toString().equalsIgnoreCase("Amazon")) {
            PapyrusConst.IS_KINDLE = true;
        } else {
            PapyrusConst.IS_KINDLE = false;
        }
        if (appStoreName.equalsIgnoreCase("nook")) {
            PapyrusConst.IS_NOOK = true;
        } else {
            PapyrusConst.IS_NOOK = false;
        }
        Utils.Logd("screen dimension is kindle? " + PapyrusConst.IS_KINDLE,
                "screen dimension is kindle");
        // The book image size follows the short side: under 300 gives 87x97, under 480 gives
        // 117x130, otherwise 163x181. The 1080-wide example gets 163x181.
        if (PapyrusConst.SCREEN_WIDTH < 300) {
            PapyrusConst.BOOK_IMG_WIDTH = 87;
            PapyrusConst.BOOK_IMG_HEIGHT = 97;
        } else if (PapyrusConst.SCREEN_WIDTH < 480) {
            PapyrusConst.BOOK_IMG_WIDTH = 117;
            PapyrusConst.BOOK_IMG_HEIGHT = 130;

        } else {
            PapyrusConst.BOOK_IMG_WIDTH = 163;
            PapyrusConst.BOOK_IMG_HEIGHT = 181;
        }

        // IS_SMALL_SCREEN uses the long side: 320x480 counts as small, 480x800 does not.
        PapyrusConst.IS_SMALL_SCREEN = PapyrusConst.SCREEN_HEIGHT <= 500;
        Utils.Logd("screen dimension original width"
                + PapyrusConst.SCREEN_WIDTH, "screen dimension");
        Utils.Logd("screen dimension original height"
                + PapyrusConst.SCREEN_HEIGHT, "screen dimension");
        // Rotation is allowed only on tablets whose short side is at least 650 pixels. It is
        // switched off again below when the current store type equals the specific store type
        // resource that also sets the platform flag after it.
        if (DisplayUtils.isTabletDevice(mContext)) {
            PapyrusConst.ALLOW_SCREEN_ROTATION = true;

            if (PapyrusConst.SCREEN_WIDTH < 650) {
                PapyrusConst.ALLOW_SCREEN_ROTATION = false;
            }
        } else {
            PapyrusConst.ALLOW_SCREEN_ROTATION = false;
        }

        if (getResources()
                .getString(R.string.curr_app_store_type)
                .equals(getResources().getString(
                        R.string.app_store_type_blackberry))) {

            PapyrusConst.ALLOW_SCREEN_ROTATION = false;
        }

        PapyrusConst.IS_DEBUG_MODE = getResources().getBoolean(
                R.bool.isDebugMode);

        PapyrusConst.IS_BLACKBERRY = getResources()
                .getString(R.string.curr_app_store_type)
                .equals(getResources().getString(
                        R.string.app_store_type_blackberry));
        // Picks the ARR_IMAGE_SUFFIXES index by density: low 1, medium and high 0, xhigh 2,
        // anything higher 3. The list must hold at least four entries.
        if (PapyrusConst.SCREEN_DENSITY <= DisplayMetrics.DENSITY_LOW) {
            PapyrusConst.CURR_IMAGE_SUFFIX = PapyrusConst.ARR_IMAGE_SUFFIXES
                    .get(1);

        } else if (PapyrusConst.SCREEN_DENSITY <= DisplayMetrics.DENSITY_MEDIUM) {

            PapyrusConst.CURR_IMAGE_SUFFIX = PapyrusConst.ARR_IMAGE_SUFFIXES
                    .get(0);

        } else if (PapyrusConst.SCREEN_DENSITY <= DisplayMetrics.DENSITY_HIGH) {
            PapyrusConst.CURR_IMAGE_SUFFIX = PapyrusConst.ARR_IMAGE_SUFFIXES
                    .get(0);

        } else if (PapyrusConst.SCREEN_DENSITY <= DisplayMetrics.DENSITY_XHIGH) {
            PapyrusConst.CURR_IMAGE_SUFFIX = PapyrusConst.ARR_IMAGE_SUFFIXES
                    .get(2);
        } else {
            PapyrusConst.CURR_IMAGE_SUFFIX = PapyrusConst.ARR_IMAGE_SUFFIXES
                    .get(3);

        }

        Utils.Logd("screen dimension", "screen dimension current image suffix :"
                + PapyrusConst.CURR_IMAGE_SUFFIX);
        // LayoutHeights is created last, after all the dimensions above are set.
        PapyrusConst.layoutHeights = new LayoutHeights();
    }

    /**
     * Does anything only when saved state is present, that is, after recreation. It rebuilds the
     * static state from the top of the "openedBooks" stack. An empty stack returns early and skips
     * everything else; a JSONException skips only the book fields.
     */
    protected void restoreAppDetails(Bundle savedInstance, Context context) {


        if (savedInstance != null) {
            try {
                Utils.Logd("restore", "restoring app details");

                String prefopenedBook = mContext.getSharedPreferences("openedBooks", 0)
                        .getString("booksJsonArray", "[]");

                JSONArray jsonArrOpenedBooks = new JSONArray(prefopenedBook);
                if (jsonArrOpenedBooks == null || jsonArrOpenedBooks.length() < 1)
                    return;

                JSONObject jsonObjectOpenedBooks = jsonArrOpenedBooks.getJSONObject(jsonArrOpenedBooks
                        .length() - 1);

                String currentBookid = jsonObjectOpenedBooks
                        .getString("BookId");
                PapyrusConst.CURRENT_BOOK_ID = currentBookid;

                String currentBookname = jsonObjectOpenedBooks
                        .getString("Bookname");
                PapyrusConst.APP_NAME = currentBookname;
                PapyrusConst.CURRENT_BOOK_NAME = currentBookname;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PapyrusConst.DEVICE_UNITQUE_ID = DisplayUtils
                    .getDeviceUniqueId(mContext);

            setWebserviceURL(context);


            // Utils.setCurrBookDetails returns the start instance id; CreateXMLDoc then reloads
            // the parser from whatever CURR_BOOK_XML_LOC holds at this point.
            String startId = Utils.setCurrBookDetails(context);

            CreateXMLDoc(PapyrusConst.CURR_BOOK_XML_LOC);


            PapyrusConst.USERNAMEPASSWORD = getSharedPreferences(
                    "SharedPreference", 0).getString(
                    "usernamepassword", "");
            // Screen metrics, default images and the API level are restored before the
            // directories, which the lookup below depends on.
            setScreenDimensions();
            setDefaultImages(context);
            setCurrentBuildVersion();

            createBaseDirectory(mContext);
            PapyrusConst.layoutHeights = new LayoutHeights();
            // The start component is looked up again so CURRENT_COMPONENT_DATA is set for the
            // restored book.
            PapyrusConst.CURRENT_COMPONENT_DATA = getComponentData("/app/components/component[@instanceId='" + startId + "']", null);
            Utils.Logd("_BaseActivity", "restoreAppDetails " +  "/app/components/component[@instanceId='" + startId + "']"  + " : " + null);
        }
    }

    /**
     * Picks default service URLs by build type. A debug build of staging or dev type uses those
     * defaults, and any non-debug or live build uses the production defaults. A debug build of any
     * other non-live type stores nothing, so the URL constants keep their values.
     */
    public void setWebserviceURL(Context mContext) {
        String holderDefaultWebServiceUrl;
        String mblurbDefaultServiceUrl;
        String mblurbDefaultRegisterUrl;
        int mode = 0;
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(
                "SharedPreference", mode);

        Resources mResource = getResources();
        String buildType = mResource.getString(R.string.build_type);
        boolean isDebugMode = mResource.getBoolean(R.bool.isDebugMode);
        if (isDebugMode
                && !buildType.equals(mResource
                .getString(R.string.build_type_live))) {
            if (buildType.equals(mResource
                    .getString(R.string.build_type_staging))) {
                holderDefaultWebServiceUrl = "http://stagingapi.bookvendor.example/Applications/";
                mblurbDefaultServiceUrl = "http://stagingsocial.bookvendor.example:81/";
                mblurbDefaultRegisterUrl = "http://stagingsocial.bookvendor.example:81/";
                storeWebServiceUrl(mySharedPreferences,
                        holderDefaultWebServiceUrl, mblurbDefaultServiceUrl,
                        mblurbDefaultRegisterUrl);

            } else if (buildType.equals(mResource
                    .getString(R.string.build_type_dev))) {
                holderDefaultWebServiceUrl = "http://192.168.2.35/Applications/";
                mblurbDefaultServiceUrl = "http://203.0.113.10:81/";
                mblurbDefaultRegisterUrl = "http://203.0.113.10:81/";
                storeWebServiceUrl(mySharedPreferences,
                        holderDefaultWebServiceUrl, mblurbDefaultServiceUrl,
                        mblurbDefaultRegisterUrl);

            }

        } else {
            holderDefaultWebServiceUrl = "https://api.bookvendor.example/Applications/";
            mblurbDefaultServiceUrl = "https://api.bookvendor.example/";
            mblurbDefaultRegisterUrl = "https://api.bookvendor.example/";
            storeWebServiceUrl(mySharedPreferences, holderDefaultWebServiceUrl,
                    mblurbDefaultServiceUrl, mblurbDefaultRegisterUrl);


        }
    }

    /**
     * Values saved under "server", "mblurbService" and "mblurbRegister" in the "SharedPreference"
     * file override the defaults passed in.
     */
    private void storeWebServiceUrl(SharedPreferences mySharedPreferences, String holderDefaultWebServiceUrl, String mblurbDefaultServiceUrl, String mblurbDefaultRegisterUrl) {
        PapyrusConst.WEBSERVICE_URL = mySharedPreferences.getString(
                "server", holderDefaultWebServiceUrl);


        MBConst.MBLURB_WEBSERVICE_URL = mySharedPreferences.getString(
                "mblurbService", mblurbDefaultServiceUrl);
        MBConst.MBLURB_REGISTER_URL = mySharedPreferences.getString(
                "mblurbRegister", mblurbDefaultRegisterUrl);

    }

    /**
     * Builds the component intent in doInBackground on a worker thread, which covers the XML
     * lookup and tracking, and starts it on the main thread in onPostExecute.
     */
    private static class StartComponentAsynch extends
            AsyncTask<Void, Void, Intent> {
        private ProgressDialog pdDialog = null;
        private Context context;
        private String XPath;
        private Bundle extras;

        public StartComponentAsynch(final Context context, final String XPath,
                                    final Bundle extras) {
            this.context = context;
            this.XPath = XPath;
            this.extras = extras;
        }

        @Override
        protected void onPostExecute(Intent result) {
            super.onPostExecute(result);

            // A null intent means initIntent failed, and then nothing is started.
            if (result != null) {
                context.startActivity(result);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Intent doInBackground(Void... params) {
            // Build the intent object for the execution
            Intent intent = (Intent) initIntent(context, XPath, extras);
            return intent;
        }
    }
}
