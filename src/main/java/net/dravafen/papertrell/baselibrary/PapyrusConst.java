package net.dravafen.papertrell.baselibrary;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.WindowManager;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ALL")
public class PapyrusConst {
    public static boolean IS_BLACKBERRY = false;
    public static boolean IS_DEBUG_MODE = true;
    public static final String AMAZON_DEVICE = "Amazon";
    public static String FLURRY_KEY;
    public static final String COMPONENT_PACKAGE_NAME = "net.dravafen.papertrell.components";
    public static final String BOOKSHELF_PACKAGE_NAME = "net.dravafen.papertrell.bookshelf";
    public static final String[] HOME_COMPONENT_NAMES = new String[]{"HS01", "HS02", "HS03", "HS05"};
    public static final int HARDWARE_ACCELERATED_FLAGS = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

    public static String APP_BASE_PATH;
    /**
     * Flag to determine if the app is running in a mobile device or a Tablet.
     */
    public static boolean IS_TABLET = false;
    public static boolean IS_PHONE = false;
    /**
     * Hash map containing parameters to be sent just before execute() is called when a component is navigated to
     */
    public static HashMap<String, String> HASH_MAP_EXTRA_EXECUTE = new HashMap<>();
    /**
     * Flag to determine if user logged in during server sync data check status
     */
    public static boolean IS_LOGIN_SKIPPED = false;
    /**
     * Key for the app navigation extra data
     */
    public static final String APP_NAVIGATION_EXTRA_DATA_KEY = "appNavigationExtraDataKey";
    /**
     * Value for appNavigationExtraDataKey
     */
    public static String appNavExtradata;
    /**
     * Global variable to hold id of the current fragment's child component
     */
    public static String currentPageInstanceId;
    public static boolean GOOGLE_SET_USER_TRACKING = false;
    public static int SCREEN_DENSITY;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static int SCREEN_DENSITY_RATIO;
    public static float DISPLAY_DENSITY;
    public static String DEVICE_DISPLAY_TYPE;
    public static String DEVICE_UNITQUE_ID = "";
    public static int DEVICE_API_LEVEL;
    public static int CURRENT_TITLE_TYPE;
    public static boolean IS_HIGH_RESOLUTION = false;

    public static boolean IS_MEDIUM_RESOLUTION = false;
    public static boolean IS_LOW_RESOLUTION = false;
    public static boolean IS_DEFAULT_RESOLUTION = false;
    public static boolean IS_EXTRA_HIGH_RESOLUTION = false;
    public static boolean ENABLE_GOOGLE_ANALYTICS = true;

    public static int FORCE_LOGIN_TYPE;
    public static int BOOKSHELF_HOMESCREEN;
    public static int WELCOME_LANDSCAPE_IMG;
    public static int WELCOME_PORTRAIT_IMG;
    public static final String LIVE_URL = "http://api.publisher.example/Applications/";
    public static final String DEV_URL = "http://192.168.2.35/Applications/";
    public static final String BOOK_SHELF_DEV_URL = "http://192.168.2.35:83/";
    public static final String STAGING_URL = "http://stagingapi.publisher.example/Applications/";
    /**
     * Empty string. Building a URL from this constant yields a bare relative path.
     */
    public static final String BOOK_SHELF_LIVE_URL = "";
    public static boolean IS_KINDLE = false;
    public static boolean IS_NOOK = false;
    public static Tracker GOOGLE_TRACKER;
    public static String BOOK_SHELF_ID;
    public static String BOOK_SHELF_NAME;
    public static int BOOK_IMG_WIDTH;
    public static int BOOK_IMG_HEIGHT;
    public static String SUPPORT_EMAILS = "";
    public static String STANDALONE_APP_ID;
    public static String BOOKSHELF_RCS_VERSION;

    public static int KINDLE_INAPP_MAX_SKU_COUNT = 100;
    public static XMLParser APP_XML_PARSER;
    public static String NAVIGATION_URL = "";
    /**
     * Flag to determine whether screen rotation is allowed
     */
    public static boolean ALLOW_SCREEN_ROTATION = false;
    /**
     * Request code for permission request for open camera
     */
    public static final int REQUEST_PERMISSION_CAMERA = 100;
    /**
     * Request code for permission request for save
     */
    public static final int REQUEST_PERMISSION_STORAGE = 200;
    /**
     * key to hold all image suffixes for all density types.
     */
    public static final SparseArray<String> ARR_IMAGE_SUFFIXES = getMapSuffixes();

    public static final String IMAGE_ZOOM_CLASS = "net.dravafen.papertrell.components.commoncomponents.webbrowser.ImageZoom";
    /**
     * Holds the current image suffix based on users device's density
     */
    public static String CURR_IMAGE_SUFFIX = "";
    public static String APP_NAME = "";
    public static final String APP_STORE_URL = "https://play.google.com/store/apps/details?id=";
    public static final int PERMISSION_REQUEST_CODE_STORAGE = 101;
    public static String APP_PACKAGE_NAME = null;
    /**
     * Value of a book for android specific app id
     */
    public static String ANDROID_BOOK_ID_INDICATOR = "040";
    /**
     * Value of a book for android specific sample book app id
     */
    public static String ANDROID_SAMPLE_BOOK_ID_INDICATOR = "042";

    /**
     * Value of a book for android specific DEVELOPER TEST app id
     */
    public static String ANDROID_DEVELOPMENT_BOOK_ID_INDICATOR = "049";
    /**
     * Base directory used for saving files
     */
    public static String PAPYRUS_BASE_DIRECTORY;
    /**
     * System directory to direct bookshelf folder location
     */
    public static String PAPYRUS_BOOKSHELF_BASE_DIRECTORY;
    public static String CURRENT_BOOK_ID = "";
    public static String CURRENT_BOOK_NAME = "";
    public static String CURRENT_BOOK_CHECKSUM = "";
    public static String CURRENT_OPEN_BOOK_CHECKSUM = "";

    public static String USERNAMEPASSWORD = "";
    public static String APP_VERSION = "";
    public static boolean IS_STANDALONE_APP = false;
    public static boolean IS_INTERNAL_LINK = false;
    public static boolean IS_FOR_ALL_TITLES = false;
    public static String GLOBAL_VARIABLE_KEY_NAME = null;
    public static boolean IS_EPUB_BOOK = false;

    public static boolean CANCEL_TRACK_DOWNLOAD = false;


    /**
     * Same value as SCHEME_PAPER_TRELL, so a check against either constant matches the same links.
     */
    public static final String SCHEME_PAPER_TRELL_EXTERNAL = "papertrell";
    /**
     * Format template with two %s slots, filled in order with the share text and the share URL.
     * The image URL is left empty, and values should be URL-encoded before formatting.
     */
    public static final String PAPERTRELL_SHARE_INTERNAL_LINK = "papertrell://mblurb/create?type=share&text=%s&shareurl=%s&imageurl=";


    public static int USER_SHELF_COUNT = 0;


    /**
     * Key for all book titles string
     */
    public static final String ALL_TITLES = "alltitles";


    /**
     * Key used for book view list position in Home Screen
     */
    public static final String BOOK_TO_DISPLAY = "bookToDisplay";
    public static final String SCHEME_PAPER_TRELL = "papertrell";
    /**
     * xml Attribute- Book image checksum
     */
    public static final String X_BOOK_IMG_CHECKSUM = "ApplicationImageChecksum";
    /**
     * xml Attribute- Name of the book image
     */
    public static final String X_APPLICATIONIMAGE = "ApplicationImage";
    public static final String X_PATH = "xpath";
    /**
     * xml Attribute- Book Checksum value
     */
    public static final String X_CHECKSUM = "Checksum";
    /**
     * xml Attribute- name of the zip file
     */
    public static final String X_APPLICATIONZIPFILE = "ApplicationZipfile";
    /**
     * xml Attribute - name of the book
     */
    public static final String X_APPLICATIONNAME = "ApplicationName";
    /**
     * xml attribute - Id for each book
     */
    public static final String X_APPLICATIONID = "ApplicationId";
    public static final String X_VERSION = "version";
    public static final String PROCESS_GLOBAL_VARIABLES = "GlobalVariables";
    public static final String PROCESS_GLOBAL_FILES = "globalfiles";


    /**
     * Location of the current book's xml
     */
    public static String CURR_BOOK_XML_LOC = "";

    public static final String VISIBLE = "visible";
    public static final String HIDDEN = "hidden";
    public static final String READ_ONLY = "readonly";
    public static final String READ_WRITE = "readwrite";

    public static String X_BOOKLIST = "/PapertrellApplicationCollection/Items/PapertrellApplication";

    /**
     * Get Book list web service method
     */
    public static String GETBOOKLIST_METHODNAME = "GetByDeviceId/";

    /**
     * Key for boolean value. If TRUE activity navigates to Home Screen
     */
    public static boolean GO_TO_HOME_ACTIVITY = false;


    public static String CACHE_IMAGE_DIR;
    public static final String NAVIGATE_TO_COMPONENT = "navigatetocomponent";
    public static final String NAVIGATE_TO_BOOK = "navigatetobook";
    public static final String NAVIGATE_TO_SHELF = "navigatetoshelf";
    public static final String NAVIGATE_TO_TITLE = "navigatetotitle";

    /**
     * Flag to save if statusbar is currently visible or not
     */
    public static boolean IS_STATUSBAR_VISIBLE = false;
    /**
     * Html.fromHtml turns the entity into a Spanned holding the single right-angle-quote
     * character. This runs during class initialization, so first use of the class needs the
     * Android framework to be present.
     */
    public static final Spanned INSTANCE_ID_SPLIT_CHAR = Html.fromHtml("&#187;");
    public static final String INSTANCE_ID_SPLIT_CHAR_PIPE = "|";

    public static final String ACTIONPARAMETERS = "ActionParameters";
    /**
     * The stored key is spelled "instnaceId". Bundles written and read under this constant must
     * keep that exact spelling to match.
     */
    public static final String INSTANCE_ID = "instnaceId";
    public static final String COMPONENT_DATA_KEY = "net.dravafen.papertrell.baselibrary.ComponentData";
    public static final String TEMPLATE_ID = "templateId";
    public static final String INSTANCE_PARENT_ID = "instanceParentId";
    public static final String CAPTION_KEY = "Caption";
    public static final String HIGHLIGHT_KEY = "Highlight";

    public static final String FILE_SAVE_KEY = "filesavekey";
    public static final String XML_FILE_KEY = "XmlFile";

    public static final String IS_SHELF_SWITCH = "IS_SHELF_SWITCH";
    public static final String SHELF_ID = "SHELF_ID";
    public static final String SHELF_NAME = "SHELF_NAME";
    public static final String NAVIGATE_TO_TITLES = "navigatetotitles";
    public static final String FLURRY_INFO_ACTION = "info";
    public static final String FLURRY_GLOSSARY_ACTION = "glossary";

    public static final String EXTERNAL_BROWSER_CLASS = "net.dravafen.papertrell.components.commoncomponents.webbrowser.ExternalBrowser";
    public static final String EXTERNAL_BROWSER_URL_KEY = "browserUrl";

    public static final String ISBN_COUNTRYCODE = "81";
    public static final String IP_LOCATION = "http://ip-api.com/json";

    public static final String LIBRARY = "library";
    /**
     * The book version.
     */
    public static final String BOOK_VERSION = "1.0";
    /**
     * The papyrus build version.
     */
    public static final String BUILD_VERSION = "2.1";
    public static final String SHOW_SPLASH_SCREEN = "showSplashScreen";

    /**
     * Messages that will be sent to background handler thread
     */
    public static final String START_DOWNLOAD = "START_DOWNLOAD";
    /**
     * Save the Current Action flag for enabling and disabling menu buttons in Book shelf when book download, update progress is running
     */

    public static final int ACTION_FILE_DOWNLOAD = 0;
    public static final int ACTION_FILE_CANCELDOWNLOAD = 1;
    public static final int ACTION_FILE_READ = 2;
    public static final int ACTION_FILE_UNZIPPING = 3;
    public static final int ACTION_FILE_UPDATE = 4;
    public static final int ACTION_FILE_CANCELUPDATE = 5;
    public static final String FLURRY_LOAD_ACTION = "Load";
    /**
     * Image Device ranges ie. resolution range
     */
    public static final int IMAGE_DEVICE_RANGE_MDPI = 0;
    public static final int IMAGE_DEVICE_RANGE_LDPI = 1;
    public static final int IMAGE_DEVICE_RANGE_HDPI = 2;
    public static final int IMAGE_DEVICE_RANGE_XHDPI = 3;
    public static final int IMAGE_DEVICE_RANGE_XXHDPI = 4;
    public static final String IS_BOOKMARKED_KEY = "IsBookmarked";
    public static final String IS_BOOKMARKED_METHOD_NAME = "isBookmarked";
    public static final String EXECUTE_IN_COMPONENT = "executeInComponent";
    public static final String EXECUTE_IN_COMPONENT_METHOD_NAME = "executeInComponent";
    /*
     Key for zoom selected image in Home screen
     */
    public static final String IMAGE_ZOOM = "zoom";
    /**
     * Shared preference name
     */
    public static final String SHARED_PREF_KEY = "SharedPreference";
    /**
     * Current componentData
     */
    public static ComponentData CURRENT_COMPONENT_DATA;
    public static boolean IS_SMALL_SCREEN;
    public static final String INCLUDE_IN_FULL = "IncludeInFull";
    public static final String INCLUDE_IN_SAMPLE = "IncludeInSample";
    public static final String SHARED_ENCRYPTED_STATUS_KEY = "encryptionStatus";
    public static boolean IS_ALL_TITLES_LOADING = false;
    public static LayoutHeights layoutHeights;
    public static AssetManager assetManager;
    public static final String INTERNALLINK = "InternalLink";
    /**
     * Data Strings for specific components
     */
    public static final String STRUCTURE_CONTEXT_KEY_PREFIX = "_sc_";
    public static final String STRUCTURE_HTML_FILE_DIR = "generated";
    public static final String STRUCTURE_CONTENT_EXTRA_SER = "structureContentExtra";
    /**
     * Keys to identify shared components.
     */
    public static final String FC_ITEM = "FCItem";
    public static final String SC_ITEM = "SCItem";
    /**
     * Audio status broadcaster keys
     */
    public static final String HTML_AUDIO_ID = "currentAudioId";

    public static final String BASE_SOCIAL_PACKAGE_NAME = "net.dravafen.papertrell.sociallayer";
    /**
     * Constants for comment component
     */
    public static final String COMMENT_ID = "commentId";
    public static final int DOWNLOADED_BOOKS_TAB = 0;
    public static final int ALL_BOOKS_TAB = 1;
    public static final int SAMPLE_BOOKS_TAB = 2;

    public static final String FF_SELECTOR_ID = "selector";
    public static final String FF_QUERY_STRING_KEY = "queryString";
    public static final String CONTENT_FOLDER_NAME = "content";
    public static final String TITLE_FOLDER_NAME = "titledetail";

    public static final String REDIRECTURL = "REDIRECTURL";

    public static final String ON_CLICK_LINK = "onClick";
    public static boolean IS_SEARCH_ACTIVITY = false;
    /**
     * Stays 0 until a toast is first shown, so the first elapsed-time check always passes.
     */
    public static long CHECK_INTERNET_TOAST_LAST_SEEN_TIME = 0;
    // Navigation keys
    public static final String HOME = "home";
    public static final String SUPPORT = "support";
    public static final String ABOUT = "about";
    public static final String REDEEM = "redeem";
    public static final String SEARCH = "search";
    public static final String OPEN_FULL = "openfull";
    public static final String SAMPLE_MORE_OPTIONS = "samplemoreoptions";
    public static final String SAMPLE_MORE_OPTION_DETAIL = "details";
    public static final String SAMPLE_MORE_OPTION_SHARE = "share";
    public static final String SWITCH_TO_COMPONENT = "switchtocomponent";
    public static final String TRACK_EVENT = "trackevent";
    /**
     * Local variable for comman string that need to be added while forming webservices URL
     */
    public static final String PARAMS = "params";
    /**
     * These mutable defaults point at the same hosts as BOOK_SHELF_DEV_URL and DEV_URL. They stay
     * on those hosts until something assigns LIVE_URL or STAGING_URL to them.
     */
    public static String BOOK_SHELF_WEBSERVICE_URL = "http://192.168.2.35:83/";
    public static String WEBSERVICE_URL = "http://192.168.2.35/Applications/";
    public static MediaPlayer HTML_AUDIO_PLAYER;
    public static final String SUBSCRIBE = "subscribe";
    public static final String TAG_KEY = "tagKey";
    public static final String BUNDLE_EXTRAS = "BundleExtra";
    public static final String TITLE_DESCRIPTION = "titledescription";
    /**
     * Flag to identify if the HTML media audio service is running for the current HTML book.
     */
    public static boolean HTML_SONG_SERVICE_RUNNING = false;
    /**
     * Flag to identify if the HTML media audio service is paused for the current HTML book.
     */
    public static boolean HTML_SONG_PAUSED = false;

    public static final String SKIP_TO_SHELF = "skiptoshelf";
    /**
     * Refers to SKIP_TO_SHELF, which is declared on the line above, so the default is the
     * "skiptoshelf" string rather than null.
     */
    public static String NAVIGATION_TYPE = PapyrusConst.SKIP_TO_SHELF;
    public static final int ACTIVITY_RESULT_USERACTIVITY_SKIP = 850;
    public static final String BUNDLE_HASHMAP_EXTRA = "hashMapExtra";
    public static Boolean AUTO_START_DOWNLOAD = false;
    public static Uri URL_TO_REDIRECT = null;
    public static Boolean USER_ACTIVITY_SHOWN = false;
    /**
     * Global variable to keep info about if new letter subscription needs sent or not.
     */
    public static Boolean SET_NEWSLETTER = false;

    // component data keys
    public static final String ACTIVITY_TYPE = "activityType";
    /**
     * List of app packages which supports share action
     */
    public static final List<String> SHARE_CONTENT_TO = Arrays.asList("com.facebook.katana",
            "com.facebook.lite", "com.facebook.orca", "com.twitter.android",
            "com.instagram.android", "com.whatsapp");

    public static Drawable DEFAULT_BOOKICON = null;
    public static Drawable DEFAULT_IMAGE = null;


    public static String ALL_CATEGORY_TITLE = "Select Category";
    public static final int FULL_VERSION_ZIP_STATUS = 0;
    public static final int SAMPLE_VERSION_ZIP_STATUS = 1;
    public static final String ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";
    /**
     * Code that checks title ids can compare against this length. An id of another length does not
     * match the 14-character form.
     */
    public static final int TITLE_ID_MAX_LENGTH = 14; // title id has a length of 14 for all type of books

    public static String[] MBLURB_DEFAULT_COLORS = new String[]{"#ec3838",
            "#de327f", "#ab32de", "#5f32de", "#3267de", "#32abde",
            "#1bc2b8", "#1bc24e", "#81c21b", "#c4b219", "#a45f4a",
            "#db762b", "#5c769a", "#e67777"};
    /**
     * Initialized through an anonymous ArrayList subclass. The list order is the order of the
     * values, not a sorted sequence: the normal speed 1.0 comes first, then the faster speeds, and
     * the slower speeds 0.5 and 0.75 come last. Any code that steps through speeds by index
     * depends on this order. The list stays mutable even though the field is final.
     */
    public static final ArrayList<Float> arrPlayBackSpeed = new ArrayList<Float>() {
        {
            add(1.0f);
            add(1.25f);
            add(1.5f);
            add(1.75f);
            add(2.0f);
            add(0.5f);
            add(0.75f);
        }
    };

    public static boolean IS_LOAD_MORE = true;

    /**
     * The width, weight and italic defaults lie inside their own MIN to MAX ranges. Callers can
     * clamp against these fields, which are mutable and not final.
     */
    public static int WIDTH_DEFAULT = 100;
    public static int WIDTH_MAX = 1000;
    public static int WIDTH_MIN = 0;

    public static int WEIGHT_DEFAULT = 400;
    public static int WEIGHT_MAX = 1000;
    public static int WEIGHT_MIN = 0;

    public static float ITALIC_DEFAULT = 0f;
    public static float ITALIC_MAX = 1.0f;
    public static float ITALIC_MIN = 0f;

    public static String PUSH_NOTIF_CHANNEL_ID = "PushNotification";
    public static String MEDIA_GALLERY_CHANNEL_ID = "MediaGallery";
    public static String MISCELLANEOUS_CHANNEL_ID = "Miscellaneous";
    public static final String GOOGLE_ANALYTICS_ENABLE_USER_TRACKING = "google_enable_user_tracking";


    /**
     * Create a new SparseArray<String> to hold all suffixes used for various densities
     * @return a key:value set of various densities to suffixes (SparseArray version of HashMap)
     */
    private static SparseArray<String> getMapSuffixes() {
        // Keys are the IMAGE_DEVICE_RANGE_* codes 0 to 4, so a density range maps to the suffix
        // added to image file names. MDPI maps to the empty suffix, so its images use the bare
        // name. Adding a new range code needs an entry here, because SparseArray.get returns null
        // for a key that was never put.
        SparseArray<String> mapSuffixes = new SparseArray<String>();
        mapSuffixes.put(IMAGE_DEVICE_RANGE_MDPI, "");
        mapSuffixes.put(IMAGE_DEVICE_RANGE_LDPI, "@ldpi");
        mapSuffixes.put(IMAGE_DEVICE_RANGE_HDPI, "@hdpi");
        mapSuffixes.put(IMAGE_DEVICE_RANGE_XHDPI, "@xhdpi");
        mapSuffixes.put(IMAGE_DEVICE_RANGE_XXHDPI, "@xxhdpi");
        return mapSuffixes;
    }

    public enum TitleType {
        /**
         * The int given to each constant is the stored value. ordinal() would give 0-based numbers
         * instead, so mapping back to a constant has to go through getValue.
         */
        EBOOK(1), AUDIO(2), APP(3);
        private final int value;

        TitleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FetchType {
        NEXT, PREVIOUS
    }
}
