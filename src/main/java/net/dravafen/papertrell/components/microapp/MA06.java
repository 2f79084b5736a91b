/*
 * Lists the bookmarks kept in a SQLite table for one component instance, and also acts as a helper
 * that other screens call to add, remove or look up bookmarks. onCreate finds views and wires
 * listeners, then ParsePropertiesAsynch parses the component properties on a worker thread. It
 * publishes progress so setUI styles the header on the UI thread, creates the table, runs a
 * one-time import from a second database, and fills the list through bindList; onPostExecute sets
 * the background and the adapter. executeInComponent and isBookmarked pick the table from an
 * instance ID they are given and share the dbProcessor, instanceId and status-flag fields with the
 * screen code. Titles, subtitles and links are stored URL-encoded.
 */
package net.dravafen.papertrell.components.microapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.NavigateToComponent;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONObject;

/**
 * Implements GlideListener only so setUI can pass this activity as the header image callback; the
 * three callback methods at the end do nothing.
 */
public class MA06 extends Activity implements GlideListener {

    /**
     * Alert keys handed to MA04Alert under "Alert_Message" by showAlertMessage.
     */
    public static final String ALERT_BOOKMARK_REMOVED = "bookmarkRemoved";
    public static final String ALERT_BOOKMARK_ADDED = "bookmarkAdded";
    /**
     * Method names that ExecuteInComponentAsync compares, ignoring case, with the "method" entry
     * of the request map.
     */
    public static final String METHOD_ADD_BOOKMARK = "addBookmark";
    public static final String METHOD_REMOVE_BOOKMARK = "removeBookmark";
    /**
     * Set by initDB to "MA06_" plus the instance ID without hyphens, for example "ab-cd-1" gives
     * "MA06_abcd1", and a null ID gives "MA06_". Because the field is static, every MA06 object
     * shares it, and the most recent initDB call decides which table all queries use.
     */
    private static String MA06_TABLE_NAME;
    private Bitmap bmpBackground;
    private Resources mResouce;
    private ImageView ivHeaderBG, ivBG, ivheaderShadow;
    private ListView lvContent;
    private ComponentData componentData;
    /**
     * Row index saved on a long press so onContextItemSelected knows which bookmark to delete.
     */
    private int currLongPressPos;
    /**
     * Set by the add path of ExecuteInComponentAsync and by isBookmarked; onPostExecute reads it
     * to decide whether to show the added alert.
     */
    private boolean isAlreadyBookMarked;
    private PTextView tvEmptyView, tvTitle;
    /**
     * Backing list of the adapter. bindList clears and refills it, and list positions from the
     * click listeners index straight into it.
     */
    private ArrayList<BookmarkData> arrBookmarkDBData = new ArrayList<BookmarkData>();
    private DBProcessor dbProcessor;
    private MA06Adapter ma06AdapterItems;
    private HashMap<String, String> mapProperties = new HashMap<String, String>();
    private int btnTextColor, headerTxtColor;
    private String btnBackground, headerTitle, showHeaderTitle, backgroundImage, headerImage;
    private ProgressDialog pdDialog;
    private Context mContext;
    private Bundle bundleExtras;
    /**
     * Becomes true after the first row tap, so that onResume reloads the list from the database
     * from then on.
     */
    private boolean isListItemClicked = false;
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @SuppressLint("NewApi")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {

            // Set before the link is opened, so the list is re-read when the user returns from the
            // opened screen.
            isListItemClicked = true;

            BookmarkData currItem = arrBookmarkDBData.get(pos);
            String internalLink = currItem.papertrellInternalLink;
            if (internalLink != null) {
                try {
                    // Decodes the link held in the item before choosing how to open it.
                    internalLink = URLDecoder.decode(internalLink, "utf-8");
                    // Links with the internal scheme prefix go to CustomWebClient on the UI
                    // thread, and any other link is passed to a background navigation task.
                    if (internalLink.startsWith("papertrell")) {
                        CustomWebClient.getInstance().processUrl(mContext, internalLink, null, null);
                    } else {

                        // Utils.doExecuteOnExecutor chooses between the thread pool executor and
                        // plain execute; every task in this class is started the same way.
                        if (Utils.doExecuteOnExecutor()) {
                            new NavigateToComponentAsynch().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR, internalLink);
                        } else {
                            new NavigateToComponentAsynch().execute(internalLink);
                        }

                    }
                } catch (UnsupportedEncodingException e) {
                    // On a decoding failure the error is only logged and nothing opens, but
                    // isListItemClicked stays true.
                    e.printStackTrace();
                }
            }

        }
    };
    /**
     * Only rows whose canDelete text equals "true", ignoring case, open the delete menu. Returning
     * true consumes the long press in every case, so a long press never also counts as a tap.
     */
    private AdapterView.OnItemLongClickListener onLongItemClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int pos, long id) {
            if ((arrBookmarkDBData.get(pos).canDelete).equalsIgnoreCase("true")) {
                currLongPressPos = pos;
                // Opens the menu that onCreateContextMenu builds; this works only because onCreate
                // registers lvContent for context menus.
                lvContent.showContextMenu();
            }

            return true;
        }
    };
    private String instanceId;
    private boolean isBookmarkAdding = false;
    private boolean isUpdate = false;
    private boolean isTitleNameAlreadyExists = false;

    // Doubles single quotes so a value can sit inside a SQL string literal.
    private static String sqlEscape(String value) {
        // Example: "it's" becomes "it''s", so the quote does not end the SQL literal early.
        return value == null ? null : value.replace("'", "''");
    }

    // URL-encodes a value in utf-8; a null value stays null.
    private static String urlEncode(String value) {
        return value == null ? null : TextUtils.utf8Encode(value);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the system recreates this activity from saved state, it closes at once and is not
        // rebuilt.
        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.ma06);

            Utils.setHardWareFlags(getWindow());
            DisplayUtils.setScreenConfiguration(this);
            mContext = this;

            // init assigns the views only when PapyrusConst.CURRENT_COMPONENT_DATA is set, and the
            // calls that follow use those views, so that field must be set before this screen
            // starts. The order matters: the listeners and the context menu registration need
            // lvContent, and configUI needs ivHeaderBG.
            init();
            initListener();
            registerForContextMenu(lvContent);
            configUI();

            // Property parsing, table setup, the import and the first list load all run off the UI
            // thread; the first onResume skips reloading because isListItemClicked is still false.
            if (Utils.doExecuteOnExecutor()) {
                new ParsePropertiesAsynch().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new ParsePropertiesAsynch().execute();
            }

        }
    }

    /**
     * Reads the component shared through PapyrusConst.CURRENT_COMPONENT_DATA, creates the progress
     * dialog that ParsePropertiesAsynch and NavigateToComponentAsynch both show, and takes
     * instanceId from the component for initDB.
     */
    private void init() {

        if (PapyrusConst.CURRENT_COMPONENT_DATA != null) {

            this.pdDialog = Utils.getNewProgressDialog(this, "", false, true);
            this.componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
            this.mResouce = this.getResources();
            this.lvContent = (ListView) findViewById(R.id.lvContent);
            this.ivHeaderBG = (ImageView) findViewById(R.id.ivHeaderBG);
            ivBG = (ImageView) findViewById(R.id.ivBG);
            ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
            tvTitle = (PTextView) findViewById(R.id.tvTitle);
            tvEmptyView = (PTextView) findViewById(R.id.tvemptyview);

            GlideUtils mGlideUtils = new GlideUtils();
            // Applies the header shadow image through GlideUtils before any properties are parsed.
            mGlideUtils.setheadershadowImg(mContext, ivheaderShadow);
            instanceId = componentData.getInstanceID();

        }

    }

    private void initListener() {

        lvContent.setOnItemClickListener(onItemClick);
        lvContent.setOnItemLongClickListener(onLongItemClick);

    }

    /**
     * Shows the empty-state text when the list has no rows and hides it otherwise; callers run it
     * after every change to the list.
     */
    private void setemptybookmarkviewstatus(ArrayList<BookmarkData> array) {

        if (array.isEmpty()) {
            tvEmptyView.setVisibility(View.VISIBLE);
        } else {
            tvEmptyView.setVisibility(View.GONE);
        }

    }


    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the table and swaps in a new adapter, so the list matches the database when the
        // user comes back from an opened bookmark.
        if (isListItemClicked) {
            try {
                bindList();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (arrBookmarkDBData != null) {
                // The new adapter reuses the same list with the button text color and background
                // that parseProperties found.
                ma06AdapterItems = new MA06Adapter(mContext,
                        R.layout.ma06_table_item, arrBookmarkDBData,
                        btnTextColor, btnBackground);
                lvContent.setAdapter(ma06AdapterItems);
                setemptybookmarkviewstatus(arrBookmarkDBData);
            }
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Builds the menu with an empty header, item ID 1 for delete and item ID 2 for cancel;
        // onContextItemSelected branches on these IDs.
        menu.setHeaderTitle("");
        menu.add(0, 1, 0, "DELETE");
        menu.add(0, 2, 1, "CANCEL");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {

            // Deletes the row by its UID, escaped for the SQL literal. Only when the database
            // reports success is the item dropped from the list, the removed alert shown, and the
            // adapter and empty view refreshed.
            boolean resultdb = dbProcessor.executeDBManagement("DELETE FROM "
                    + MA06_TABLE_NAME + " WHERE UID = '"
                    + sqlEscape(arrBookmarkDBData.get(currLongPressPos).uID) + "'");
            if (resultdb) {
                arrBookmarkDBData.remove(currLongPressPos);
                showAlertMessage(mContext, ALERT_BOOKMARK_REMOVED);
                ma06AdapterItems.notifyDataSetChanged();
                setemptybookmarkviewstatus(arrBookmarkDBData);
            }

        } else if (item.getItemId() == 2) {
            // Cancel sets the activity result code to 0 and changes nothing else.
            setResult(0);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Starts MA04Alert with a nested bundle under "BundleExtra" that holds the alert key as
     * "Alert_Message". The context comes from the caller, so ExecuteInComponentAsync can start it
     * from the screen that asked for the change.
     */
    private void showAlertMessage(Context mContext2, String methodName) {
        Intent I = new Intent(mContext2, MA04Alert.class);
        Bundle bundle = new Bundle();
        bundle.putString("Alert_Message", methodName);
        I.putExtra("BundleExtra", bundle);
        mContext2.startActivity(I);
    }

    /**
     * Runs on the ParsePropertiesAsynch worker thread and keeps only the first property map. When
     * the result is null or empty, every field keeps its default: null strings and 0 colors.
     */
    private void parseProperties() {

        ArrayList<HashMap<String, String>> propertymaplist = DataProcessor
                .parseProperties("/sections/section[@name='ComponentProperties']/properties",
                        componentData);

        if (propertymaplist != null) {
            if (propertymaplist.size() > 0) {
                mapProperties = propertymaplist.get(0);

                try {
                    // Any exception while parsing ButtonTextColor makes the field fall back to the
                    // int 0xFFFFFF.
                    btnTextColor = TextUtils.parseStringToColor(
                            mapProperties.get("ButtonTextColor"), "#ffffff");
                } catch (Exception e) {
                    btnTextColor = 0xFFFFFF;
                }
                headerTitle = Utils.getKeyValue(mapProperties, "HeaderText", "");
                showHeaderTitle = Utils.getKeyValue(mapProperties,
                        "ShowHeaderText", "false");
                headerTxtColor = TextUtils.parseStringToColor(Utils
                        .getKeyValue(mapProperties, "HeaderTextColor",
                                "#ffffff"), "#ffffff");

                // A missing HeaderBackground falls back to the home component's header image path,
                // and a missing ButtonBackground falls back to its main section caption
                // background.
                headerImage = Utils.getKeyValue(mapProperties,
                        "HeaderBackground",
                        HomeComponentProperties.getInstance().getHeaderImagePath());

                btnBackground = Utils.getKeyValue(mapProperties,
                        "ButtonBackground",
                        HomeComponentProperties.getInstance().getMainSectionCaptionbackground());

                // BgImage holds either a "#" color or an image path; onPostExecute tells the two
                // apart by the leading "#".
                backgroundImage = Utils.getKeyValue(mapProperties, "BgImage",
                        "#ffffff");

                // A list selector drawable is built from SelectedItemColor, defaulting to
                // "#44bbbbbb", and is applied only when ColorUtils returns one.
                Drawable drSelector = ColorUtils.getLVSelector(mContext, Utils
                        .getKeyValue(mapProperties, "SelectedItemColor",
                                "#44bbbbbb"));
                if (drSelector != null)
                    lvContent.setSelector(drSelector);

            }

        }

    }

    /**
     * Sets the header image height to the shared top bar height; it runs in onCreate before any
     * properties exist.
     */
    private void configUI() {
        FrameLayout.LayoutParams headerParam = (FrameLayout.LayoutParams) ivHeaderBG
                .getLayoutParams();

        headerParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        ivHeaderBG.setLayoutParams(headerParam);

    }

    private void setUI() {

        // A header value starting with "#" is used as a color. Any other non-null value is read as
        // a path, resolved through FileUtils and loaded with Glide at the display width plus 50.
        // When the value is null, the header is left as is.
        if (headerImage != null && headerImage.startsWith("#")) {
            ivHeaderBG.setBackgroundColor(Color.parseColor(headerImage));

        } else if (headerImage != null) {

            String sdcard = FileUtils.getSDCardPathOf(headerImage);

            File file = new File(sdcard);
            GlideLib mGlideLib = new GlideLib(mContext, file, DisplayUtils.CURRENT_DISPLAY_WIDTH + 50, null);
            mGlideLib.loadImageInto(ivHeaderBG, MA06.this);

        }

        // Refreshes the stored screen dimensions, then limits the title to the display width minus
        // 150, for example 930 on a 1080-wide display.
        DisplayUtils.setCurrentScreenDimension(mContext);
        TextUtils.setHeaderTextProperties(tvTitle, headerTxtColor, headerTitle,
                DisplayUtils.CURRENT_DISPLAY_WIDTH-150, showHeaderTitle);

    }

    /**
     * Returns a new DBProcessor on each call, and the caller stores it in dbProcessor. The method
     * also sets the static table name, saves the instance ID in shared preferences under
     * "MA06_INSTANCE_ID", and creates this table and the settings table when they are absent.
     */
    private DBProcessor initDB(Context mcontext) {

        DBProcessor dbProcessor = new DBProcessor(mcontext, 1);

        MA06_TABLE_NAME = "MA06_"
                + ((instanceId != null) ? TextUtils.replaceWith(instanceId, "-", "")
                : "");

        SharedPref.setValuePapertrell(mcontext, "MA06_INSTANCE_ID", instanceId);

        // Each bookmark is keyed by UID and must have a ComponentID and a link. IsGroup, CanDelete
        // and CanEdit get defaults when an insert leaves them out, as the import below does.
        String createQuery = "CREATE TABLE  IF NOT EXISTS  '"
                + MA06_TABLE_NAME
                + "'('UID' TEXT PRIMARY KEY NOT NULL UNIQUE,'ComponentID' TEXT NOT NULL,"
                + "'BookmarkTitle' TEXT,"
                + "'BookmarkSubTitle' TEXT,"
                + "'PapertrellInternalLink' TEXT NOT NULL,"
                + "'IsGroup' BOOL NOT NULL DEFAULT FALSE,"
                + "'GroupID' TEXT,"
                + "'CanDelete' BOOL NOT NULL DEFAULT TRUE,"
                + "'CanEdit' BOOL NOT NULL DEFAULT TRUE, 'BookmarkDateTime' DATETIME)";

        dbProcessor.executeDBManagement(createQuery);
        dbProcessor.executeDBManagement(Utils.getSettingsTableQuery());
        return dbProcessor;
    }

    /**
     * One-time import from the second database. It runs only when the application package name
     * matches the fixed name checked here and the preferences flag is not yet set.
     */
    private void restoreSasDBToPapertrell(Context context) {

        if (getApplicationContext().getPackageName().equalsIgnoreCase(
                "com.dravafen.sas") && !getIsSasDBUpdated()) {

            // Fixed lookup from chapter numbers 1 to 9 to component instance IDs; a row with any
            // other ChapterID is imported with an empty link.
            HashMap<Integer, String> mapChapterInstanceID = new HashMap<Integer, String>();

            // SAS Papertrell Conversion
            mapChapterInstanceID.put(1, "0447dd89-c84d-49b3-8cf0-e01451e9c56f");
            mapChapterInstanceID.put(2, "e99924f2-747d-4b0d-b272-cafede422225");
            mapChapterInstanceID.put(3, "589ebfc5-ca1a-4426-affb-6fcefe526b3e");
            mapChapterInstanceID.put(4, "17891b6a-1165-4068-8155-05434ee70045");
            mapChapterInstanceID.put(5, "edc6ab9d-3bc9-4220-80cc-fd279980f80c");
            mapChapterInstanceID.put(6, "1e8b51a3-ffd5-4408-a514-2a6980d1c50d");
            mapChapterInstanceID.put(7, "e3cc266c-5b9d-49ee-b7f7-d3dfefeb4c19");
            mapChapterInstanceID.put(8, "6184ec1b-4451-4b15-8a7f-d43f381de2e8");
            mapChapterInstanceID.put(9, "62b35a77-29d3-48b6-b04d-fab429fca824");

            // The old bookmarks are read from the Bookmark table of the database that DBProcessor
            // opens for the argument 2; when that database is missing, nothing is imported.
            DBProcessor sasDBProcessor = new DBProcessor(context, 2);
            if (sasDBProcessor.myDb != null) {
                String queryToExecute = null;
                String selectSASGrpQuery = "SELECT * FROM Bookmark";
                Cursor cursorSASGrp = null;
                HashMap<String, String> arrGrpData = new HashMap<String, String>();

                cursorSASGrp = sasDBProcessor.executeQuery(selectSASGrpQuery);

                arrGrpData.clear();
                if (cursorSASGrp != null) {
                    if (cursorSASGrp.moveToFirst()) {

                        String UID = "", ComponentID = "", BookmarkTitle = "", BookmarkSubTitle = "", PapertrellInternalLink = "", BookmarkDateTime = "";

                        do {

                            // Every imported row gets a fresh random UID and an empty ComponentID,
                            // whatever it had before.
                            UID = UUID.randomUUID().toString();
                            ComponentID = "";

                            PapertrellInternalLink = "";
                            cursorSASGrp.getInt(cursorSASGrp
                                    .getColumnIndex("MarkID"));

                            BookmarkTitle = cursorSASGrp
                                    .getString(cursorSASGrp
                                            .getColumnIndex("Heading"));
                            BookmarkSubTitle = cursorSASGrp
                                    .getString(cursorSASGrp
                                            .getColumnIndex("Description"));

                            int chapterID = cursorSASGrp.getInt(cursorSASGrp
                                    .getColumnIndex("ChapterID"));

                            String selector = cursorSASGrp
                                    .getString(cursorSASGrp
                                            .getColumnIndex("PositionIndex"));

                            cursorSASGrp.getString(cursorSASGrp
                                    .getColumnIndex("CreatedOn"));

                            // Builds the navigate-to-component link from the mapped instance ID
                            // with the row's PositionIndex as the selector query value; for
                            // example, chapter 3 with position "p12" ends in "?selector=p12".
                            if (mapChapterInstanceID
                                    .containsKey(chapterID)) {
                                String chapterInstanceID = mapChapterInstanceID
                                        .get(chapterID);
                                PapertrellInternalLink = "papertrell://navigatetocomponent/"
                                        + chapterInstanceID
                                        + "?"
                                        + "selector"
                                        + "=" + selector;
                            }

                            // Title and subtitle are URL-encoded and then quote-escaped, matching
                            // how bindList and the adapter read them. The chapter number is stored
                            // as GroupID, and BookmarkDateTime is left empty.
                            queryToExecute = "INSERT INTO '"
                                    + MA06_TABLE_NAME
                                    + "'(UID,ComponentID,BookmarkTitle,BookmarkSubTitle,PapertrellInternalLink,GroupID,BookmarkDateTime) VALUES('"
                                    + UID + "','" + ComponentID + "','"
                                    + sqlEscape(urlEncode(BookmarkTitle)) + "','" + sqlEscape(urlEncode(BookmarkSubTitle))
                                    + "','" + sqlEscape(PapertrellInternalLink) + "','"
                                    + chapterID + "','" + BookmarkDateTime
                                    + "')";

                            // Inserts go through the activity's dbProcessor into MA06_TABLE_NAME,
                            // so initDB must have run before this method.
                            dbProcessor.executeDBManagement(queryToExecute);

                        } while (cursorSASGrp.moveToNext());
                        cursorSASGrp.close();
                    }
                }

            }
            // The flag is set even when no rows were read, so the import is tried only once per
            // install.
            setIsSasDBUpdated(true);

        }

    }

    /**
     * Both preference helpers use the same private preferences file and the "isUpdated" key;
     * commit writes synchronously before the method returns.
     */
    private void setIsSasDBUpdated(boolean status) {

        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.sas.ma06", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences
                .edit();
        sharedPreferencesEditor.putBoolean("isUpdated", status);
        sharedPreferencesEditor.commit();

    }

    private boolean getIsSasDBUpdated() {

        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.sas.ma06", Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean("isUpdated", false);

    }

    /**
     * Rebuilds arrBookmarkDBData from the table. The list is cleared first, so an empty table or a
     * null cursor leaves it empty.
     */
    private void bindList() throws UnsupportedEncodingException {
        // Reads every column of every row in the table's default order; each row becomes one
        // BookmarkData in the same order the adapter shows.
        String query = "select * from '" + MA06_TABLE_NAME + "'";
        Cursor c = dbProcessor.executeQuery(query);

        arrBookmarkDBData.clear();
        if (c != null)
            if (c.moveToFirst()) {

                String UID = "";
                String ComponentID = "";
                String BookmarkTitle = "";
                String PapertrellInternalLink = "";
                String IsGroup = "";
                String CanDelete = "";
                String CanEdit = "";
                String BookmarkSubTitle = "";
                String GroupID = "";
                String BookmarkDateTime = "";

                do {
                    UID = c.getString(c.getColumnIndex("UID"));
                    ComponentID = c.getString(c.getColumnIndex("ComponentID"));
                    // Title and subtitle stay URL-encoded; MA06Adapter decodes them for display.
                    BookmarkTitle = c.getString(c.getColumnIndex("BookmarkTitle"));
                    BookmarkSubTitle = c.getString(c.getColumnIndex("BookmarkSubTitle"));
                    PapertrellInternalLink = c
                            .getString(c
                                    .getColumnIndex("PapertrellInternalLink"));
                    // Only the link is decoded here, and only when it is not null.
                    if (PapertrellInternalLink != null)
                        PapertrellInternalLink = URLDecoder.decode(
                                PapertrellInternalLink, "utf-8");
                    IsGroup = c.getString(c.getColumnIndex("IsGroup"));
                    GroupID = c.getString(c.getColumnIndex("GroupID"));
                    CanDelete = c.getString(c.getColumnIndex("CanDelete"));
                    CanEdit = c.getString(c.getColumnIndex("CanEdit"));
                    BookmarkDateTime = c.getString(c
                            .getColumnIndex("BookmarkDateTime"));

                    // Every column, including the boolean flags, is kept as the text the cursor
                    // returns; the long-press check compares canDelete as text.
                    BookmarkData bookmarkData = new BookmarkData(UID,
                            ComponentID, BookmarkTitle, BookmarkSubTitle,
                            PapertrellInternalLink, IsGroup, GroupID,
                            CanDelete, CanEdit, BookmarkDateTime);

                    arrBookmarkDBData.add(bookmarkData);

                } while (c.moveToNext());
                c.close();
            }

    }

    @Override
    protected void onDestroy() {
        // Closes the database and clears pdDialog; ParsePropertiesAsynch checks that null to skip
        // UI work when it finishes after the screen is gone.
        super.onDestroy();
        if (dbProcessor != null) {
            dbProcessor.closeDB();
        }
        pdDialog = null;
    }

    /**
     * Keeps the dialog up while properties, table setup, the import and the list load run on a
     * worker thread.
     */
    private class ParsePropertiesAsynch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            parseProperties();
            // Triggers onProgressUpdate, so setUI styles the header on the UI thread as soon as
            // the properties are known, before the slower database work.
            publishProgress();
            // Must come before the import and bindList, which both rely on dbProcessor and the
            // table name that initDB sets.
            dbProcessor = initDB(mContext);

            try {
                restoreSasDBToPapertrell(mContext);
                bindList();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            setUI();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Returns early when onDestroy has already run, so no views are touched.
            if (pdDialog == null) {
                return;
            }
            Bundle bundle = Utils.getBundleImageExtra();
            bundle.putInt("maxWidth", PapyrusConst.SCREEN_WIDTH * 2);
            bundle.putString("Color", "#999999");


            // Handles BgImage like the header: a "#" value is used as a color, and a path is
            // loaded with Glide through a listener whose methods do nothing.
            if (backgroundImage != null && backgroundImage.startsWith("#")) {
                ivBG.setBackgroundColor(Color.parseColor(backgroundImage));

            } else if (backgroundImage != null) {

                String sdcard = FileUtils.getSDCardPathOf(backgroundImage);

                File file = new File(sdcard);
                GlideLib mGlideLib = new GlideLib(mContext, file, DisplayUtils.CURRENT_DISPLAY_WIDTH + 50, null);
                mGlideLib.loadImageInto(ivBG, new GlideListener() {
                    @Override
                    public void onLoadingStarted() {

                    }

                    @Override
                    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView errimageView) {

                    }

                    @Override
                    public void onLoadingComplete(Bitmap bitmap, int width, int height) {

                    }
                });


            }

            // The adapter is created only after the worker has filled arrBookmarkDBData, so the
            // first list shows the loaded rows.
            pdDialog.dismiss();
            if (arrBookmarkDBData != null) {
                ma06AdapterItems = new MA06Adapter(mContext,
                        R.layout.ma06_table_item, arrBookmarkDBData,
                        btnTextColor, btnBackground);
                lvContent.setAdapter(ma06AdapterItems);
                setemptybookmarkviewstatus(arrBookmarkDBData);

            }
        }

    }

    /**
     * Entry point for other screens: starts ExecuteInComponentAsync with the caller's context,
     * instance ID and extras. The WebView argument is not used here.
     */
    @SuppressLint("NewApi")
    public void executeInComponent(Context context, String instanceId,
                                   Bundle mBundleExtras, WebView wv) {

        if (Utils.doExecuteOnExecutor()) {
            new ExecuteInComponentAsync(context, instanceId, mBundleExtras)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ExecuteInComponentAsync(context, instanceId, mBundleExtras)
                    .execute();

        }

    }


    /**
     * Adds or removes one bookmark for a given instance. The constructor writes the instance ID
     * into the outer object so that initDB picks that instance's table. The context must be an
     * Activity, because the toasts are posted through runOnUiThread on it.
     */
    public class ExecuteInComponentAsync extends AsyncTask<Void, Void, Boolean> {
        private Context contextToExecute;
        private ProgressDialog pdDialog;
        private Bundle bundleExtras;

        public ExecuteInComponentAsync(Context context, String instanceId,
                                       Bundle bundleExtras) {
            this.contextToExecute = context;
            MA06.this.instanceId = instanceId;
            this.bundleExtras = bundleExtras;
            this.pdDialog = Utils.getNewProgressDialog(context, "", false,
                    true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                // Opens the table for the requested instance before any query runs.
                dbProcessor = initDB(contextToExecute);

                // Expects "hashMapExtra" to be a map with "method" and a JSON string under
                // "parameters", and the extras to hold "contextKey". A missing entry throws, the
                // catch below logs it, and the task returns null, which onPostExecute reports as a
                // failure.
                HashMap<String, Object> mapExtras = (HashMap<String, Object>) bundleExtras
                        .get("hashMapExtra");

                String method = mapExtras.get("method").toString();

                JSONObject jsonBookMarkData = new JSONObject(
                        mapExtras
                                .get("parameters")
                                .toString());

                String UID = "", ComponentID = "", BookmarkTitle = "", PapertrellInternalLink = "", BookmarkSubTitle = "", IsGroup = "", CanEdit = "", CanDelete = "", GroupID = "", BookmarkDateTime = "", selector = "";

                // contextKey is encoded once here; the link derived from it is encoded again
                // below. For example, "a b" becomes "a+b" here and "a%2Bb" as a link.
                String contextKey = java.net.URLEncoder.encode(
                        bundleExtras.getString("contextKey"), "utf-8");

                // A missing or empty UID is replaced by a random UUID.
                if (jsonBookMarkData.has("UID")) {
                    UID = jsonBookMarkData.get("UID").toString();
                    if ((UID == null || UID.equals("")))
                        UID = UUID.randomUUID().toString();
                } else {
                    UID = UUID.randomUUID().toString();
                }

                if (jsonBookMarkData.has("selector")) {
                    selector = jsonBookMarkData.get("selector").toString();
                }

                if (jsonBookMarkData.has("ComponentID")) {
                    ComponentID = jsonBookMarkData.get("ComponentID")
                            .toString();
                }

                // Title and subtitle are trimmed, then encoded, so " My note " is stored as
                // "My+note".
                if (jsonBookMarkData.has("BookmarkTitle")) {
                    BookmarkTitle = URLEncoder.encode(jsonBookMarkData.get(
                            "BookmarkTitle").toString().trim(), "utf-8");
                }

                if (jsonBookMarkData.has("BookmarkSubTitle")) {
                    BookmarkSubTitle = URLEncoder.encode(jsonBookMarkData.get(
                            "BookmarkSubTitle").toString().trim(), "utf-8");
                }

                // Takes the link from the JSON value, encoded; when that is absent or empty,
                // builds it from contextKey.
                if (jsonBookMarkData.has("PapertrellInternalLink")) {
                    PapertrellInternalLink = URLEncoder
                            .encode(jsonBookMarkData.get(
                                            "PapertrellInternalLink")
                                    .toString(), "utf-8");
                    // URLEncoder never returns null, so this branch runs only when the JSON link
                    // is an empty string.
                    if ((PapertrellInternalLink == null || PapertrellInternalLink
                            .equals(""))) {
                        // For a contextKey with the internal scheme prefix and a selector,
                        // "&selector=" plus the selector is appended before encoding; for example,
                        // selector "s2" adds "&selector=s2". Any other contextKey is encoded as it
                        // is.
                        if (contextKey
                                .startsWith("papertrell")
                                && ((selector != null) && (selector != ""))) {
                            PapertrellInternalLink = URLEncoder.encode(
                                    contextKey
                                            + "&"
                                            + "selector"
                                            + "=" + selector, "utf-8");
                        } else {
                            PapertrellInternalLink = URLEncoder.encode(
                                    contextKey, "utf-8");
                        }
                    }
                } else {
                    if (contextKey
                            .startsWith("papertrell")
                            && ((selector != null) && (selector != ""))) {
                        PapertrellInternalLink = URLEncoder.encode(contextKey
                                + "&"
                                + "selector" + "="
                                + selector, "utf-8");
                    } else {
                        PapertrellInternalLink = URLEncoder.encode(contextKey,
                                "utf-8");
                    }
                }

                // These optional fields stay as empty strings when the JSON does not have them.
                if (jsonBookMarkData.has("IsGroup")) {
                    IsGroup = jsonBookMarkData.get("IsGroup").toString();
                }

                if (jsonBookMarkData.has("GroupID")) {
                    GroupID = jsonBookMarkData.get("GroupID").toString();
                }

                if (jsonBookMarkData.has("CanEdit")) {
                    CanEdit = jsonBookMarkData.get("CanEdit").toString();
                }

                if (jsonBookMarkData.has("CanDelete")) {
                    CanDelete = jsonBookMarkData.get("CanDelete").toString();

                }

                if (jsonBookMarkData.has("BookmarkDateTime")) {
                    BookmarkDateTime = jsonBookMarkData.get("BookmarkDateTime").toString();

                }

                String existingBookmarkTitle = "";
                String PapertrellINLinkTmp = "";

                // Adding has three outcomes: a duplicate title shows a toast and stops, an
                // existing link with a new title renames that row, and otherwise a new row is
                // inserted.
                if (method.equalsIgnoreCase(METHOD_ADD_BOOKMARK)) {
                    isBookmarkAdding = true;

                    // The title is compared in its encoded form, with COLLATE NOCASE making the
                    // check case-insensitive.
                    String isbookmarkTitleExists = "select * from '" + MA06_TABLE_NAME + "' where BookmarkTitle = '" + BookmarkTitle + "' COLLATE NOCASE";
                    Cursor iscursor = dbProcessor.executeQuery(isbookmarkTitleExists);

                    if (iscursor != null) {

                        if (iscursor.moveToFirst()) {
                            isTitleNameAlreadyExists = true;
                            iscursor.close();
                            ((Activity) contextToExecute).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showToast(contextToExecute, "Already exists!");
                                }
                            });

                        }
                    }


                    if (!isTitleNameAlreadyExists) {
                        // Looks for a row whose stored link equals the newly built encoded link;
                        // only the first match is read.
                        String query = "select UID,BookmarkTitle,PapertrellInternalLink from '"
                                + MA06_TABLE_NAME
                                + "' where PapertrellInternalLink = '"
                                + PapertrellInternalLink + "'";

                        Cursor c = dbProcessor.executeQuery(query);
                        if (c != null && c.moveToFirst()) {
                            existingBookmarkTitle = c.getString(c
                                    .getColumnIndex("BookmarkTitle"));
                            PapertrellINLinkTmp = c.getString(c
                                    .getColumnIndex("PapertrellInternalLink"));

                            // Matching titles, ignoring case, leave the row alone and give
                            // "Already Bookmarked."; a different title sets isUpdate so the row is
                            // renamed. For example, existing "Intro" and new "Intro+2" lead to an
                            // update.
                            if (existingBookmarkTitle.equalsIgnoreCase(BookmarkTitle))
                                isUpdate = false;
                            else
                                isUpdate = true;
                            isAlreadyBookMarked = true;
                            c.close();
                        } else {
                            isAlreadyBookMarked = false;
                        }
                        if (!isAlreadyBookMarked) {
                            String queryToExecute = "INSERT INTO '"
                                    + MA06_TABLE_NAME
                                    + "'(UID,ComponentID,BookmarkTitle,BookmarkSubTitle,PapertrellInternalLink,IsGroup,GroupID,CanDelete,CanEdit,BookmarkDateTime) VALUES('"
                                    + sqlEscape(UID) + "','" + sqlEscape(ComponentID) + "','"
                                    + BookmarkTitle + "','" + BookmarkSubTitle
                                    + "','" + PapertrellInternalLink + "','"
                                    + sqlEscape(IsGroup) + "','" + sqlEscape(GroupID) + "','"
                                    + sqlEscape(CanDelete) + "','" + sqlEscape(CanEdit) + "','"
                                    + sqlEscape(BookmarkDateTime) + "')";
                            // The insert result goes to onPostExecute, which shows the added alert
                            // or "Unable to Add!".
                            return dbProcessor.executeDBManagement(queryToExecute);

                        } else {


                            // The rename targets the row by the link read from the database, not
                            // by UID.
                            if (isUpdate) {
                                String UpdateToExecute = "UPDATE '" + MA06_TABLE_NAME +
                                        "' SET BookmarkTitle='" + BookmarkTitle + "' WHERE PapertrellInternalLink='" + PapertrellINLinkTmp
                                        + "'";
                                boolean executeResult = dbProcessor.executeDBManagement(UpdateToExecute);

                                if (executeResult) {
                                    ((Activity) contextToExecute).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utils.showToast(contextToExecute, "Bookmark Title Updated");
                                        }
                                    });
                                }

                                // For a rename, onPostExecute shows nothing more, because
                                // isAlreadyBookMarked is true; the toast above is the only
                                // feedback.
                                return executeResult;
                            } else {
                                ((Activity) contextToExecute).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.showToast(contextToExecute, "Already Bookmarked.");
                                    }
                                });

                            }

                        }
                    }


                } else if (method.equalsIgnoreCase(METHOD_REMOVE_BOOKMARK)) {
                    // Removal deletes every row whose stored link exactly equals the encoded link.
                    isBookmarkAdding = false;
                    String queryToExecute = "DELETE FROM '" + MA06_TABLE_NAME
                            + "' WHERE PapertrellInternalLink = '"
                            + PapertrellInternalLink + "'";
                    return dbProcessor.executeDBManagement(queryToExecute);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when no return above ran, for example on a duplicate title, an
            // unchanged bookmark, an unknown method or an exception. The database is closed and
            // the null result counts as failure.
            if (dbProcessor != null) {
                dbProcessor.closeDB();
                dbProcessor = null;
            }
            return null;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pdDialog.dismiss();

            // While adding, alerts appear only when neither a duplicate title nor an existing link
            // was found, because those cases already showed a toast. Any other method is reported
            // as a removal.
            if (isBookmarkAdding) {
                if (!isAlreadyBookMarked) {
                    if (!isTitleNameAlreadyExists) {
                        if (result != null && result) {
                            showAlertMessage(contextToExecute,
                                    ALERT_BOOKMARK_ADDED);
                        } else {
                            Utils.showToast(contextToExecute, "Unable to Add!");
                        }
                    }
                }
            } else {
                if (result != null && result) {
                    showAlertMessage(contextToExecute,
                            ALERT_BOOKMARK_REMOVED);
                } else {
                    Utils.showToast(contextToExecute, "Unable to Remove!");
                }

            }

        }
    }

    /**
     * Runs synchronously on the caller's thread. It points the object at the given instance's
     * table, stores the extras, and searches for the link built from contextKey. The result is
     * returned and, when a WebView is given, passed to the page's JavaScript callback.
     */
    public boolean isBookmarked(Context context, String instanceId,
                                Bundle mBundleExtras, Object objfileToLoad) {

        this.instanceId = instanceId;
        dbProcessor = initDB(context);
        this.bundleExtras = mBundleExtras;

        String methodName = null;
        String PapertrellInternalLink = "";
        HashMap<String, Object> mapExtras = (HashMap<String, Object>) bundleExtras
                .get("hashMapExtra");

        // The callback name comes from "onSuccess" in the request map; without it, methodName
        // stays null.
        if (mapExtras != null && mapExtras.containsKey("onSuccess")) {
            methodName = mapExtras.get("onSuccess").toString();
        }
        try {
            // contextKey is encoded twice, for example "a b" to "a+b" to "a%2Bb", and the query
            // matches any stored link that contains that text.
            PapertrellInternalLink = URLEncoder.encode(URLEncoder.encode(
                    bundleExtras.getString("contextKey"), "utf-8"), "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        String query = "select UID from '" + MA06_TABLE_NAME
                + "' where PapertrellInternalLink  like  '%"
                + PapertrellInternalLink + "%'";

        Cursor c = dbProcessor.executeQuery(query);
        if (c != null && c.moveToFirst()) {
            isAlreadyBookMarked = true;
            c.close();
        } else {
            isAlreadyBookMarked = false;
        }

        // A non-null objfileToLoad must be a WebView. The page gets a call such as
        // "javascript:cb(true)" when the callback is named cb.
        if (objfileToLoad != null) {
            //webview
            Utils.callJavascript(((WebView) objfileToLoad), "javascript:"+methodName +"("+isAlreadyBookMarked+")");
        }

        return isAlreadyBookMarked;

    }

    /**
     * Navigates to a bookmark's link on a worker thread while the screen's progress dialog is
     * shown; the link is URL-decoded once more before navigateToComponent gets it.
     */
    private class NavigateToComponentAsynch extends
            AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                NavigateToComponent.getInstance().navigateToComponent(
                        mContext, URLDecoder.decode(params[0], "utf-8"), false,
                        null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pdDialog.dismiss();
        }

    }

    /**
     * The header image load callbacks need no action on this screen.
     */
    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView errimageView) {

    }

    @Override
    public void onLoadingComplete(Bitmap bitmap, int width, int height) {

    }


}
