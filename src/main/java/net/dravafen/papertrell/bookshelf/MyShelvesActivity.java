/*
 * Lists the shelves the signed-in account can use and switches the app to another shelf when one
 * is picked. On create, a RefreshMyShelfves task fetches the account's shelf XML, or reads the
 * copy kept in myshelves.xml when offline, parses each Shelf element into a string map, drops
 * repeated ShelfIds and binds the rows to a ListItemAdapter. Tapping a shelf other than the
 * current one leads to triggerAutoShelfSwitch, directly when SHELF_AUTO_SWITCH is set and
 * otherwise after a confirm dialog. On a worker thread it rewrites the app XML with the chosen
 * shelf's component ids and properties, starts DownloadFileFromURL tasks for properties that point
 * at URLs, waits on the downloadComplete flag those tasks restore through downloadCount, fetches a
 * token for the new shelf and restarts BookStoreActivity. selectedShelf and selectedShelfProperty,
 * filled by mapShelfXml, are shared state that updateAppXml and updatePropertyNode read, so
 * mapShelfXml must run for the tapped shelf before a switch.
 */
package net.dravafen.papertrell.bookshelf;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.XMLParser;
import net.dravafen.papertrell.customviews.CustomDialog;
import net.dravafen.papertrell.customviews.CustomLoaderView;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.TriangleBackgroundView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.MyShelfUtils;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.SharedPref.BookShelfSharedPrefKeys;
import net.dravafen.papertrell.utils.Utils;

import org.dom4j.Node;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Screen for choosing a shelf; it holds the parsed shelf rows, the selection used while rewriting
 * the app XML, and the counters that coordinate asset downloads with the switching thread.
 */
@SuppressLint("NewApi")
public class MyShelvesActivity extends PapyrusBaseLibraryActivity  {

    private ListView lvMyShelfs;
    private CustomSlidingPanel mSlidingLayout;
    private RelativeLayout rlContainer;
    private SlideMenuButton btnOpenSlideMenu;
    private BookStoreSlideMenu slideMenu;
    private FrameLayout fltopbar;
    private ImageView ivHeaderBG;
    private ProgressBar pddialog;
    private ImageView ivBackground;
    private PTextView tvRefreshMyShelf;
    private PTextView tvEmpty;
    private Context mContext;
    /**
     * Id of the shelf in use, read from preferences; a row whose ShelfId matches gets the check
     * mark, and a tap on that row returns to the store instead of switching.
     */
    private String currBookshelfId = "";
    /**
     * Starts true so a switch that needs no downloads passes the wait at once;
     * downloadAssetsForShelf sets it false and DownloadFileFromURL sets it true again when
     * downloadCount reaches zero.
     */
    private boolean downloadComplete = true;
    private PTextView txtPublisherName;
    private ListItemAdapter mListItemAdapter;
    /**
     * Outstanding asset downloads: updatePropertyNode adds one before each download and each
     * task's onPostExecute takes one away, never going below zero.
     */
    private int downloadCount = 0;
    /**
     * Row map of the current shelf, captured in getView when that row is drawn; TriggerItemClick
     * looks up its position to click the other row.
     */
    private HashMap<String, String> arrSelectedShelfData = new HashMap<String, String>();
    /**
     * Set from the FROM_LOGIN extra; while true, drawing the last row starts a TriggerItemClick
     * task.
     */
    boolean from_login;
    /**
     * Deduplicated shelf rows; removeDuplicateShelf clears and refills this same list and returns
     * it, so after a refresh the adapter's list and this field are one object, which mapShelfXml
     * and TriggerItemClick search.
     */
    ArrayList<HashMap<String, String>> arrMyShelves = new ArrayList<HashMap<String, String>>();
    /**
     * Row map for the ShelfId last passed to mapShelfXml, or null when no row matched;
     * updateAppXml copies its templateId, componentName and instanceId into the app XML.
     */
    HashMap<String, String> selectedShelf = new HashMap<String, String>();
    /**
     * Name to value pairs parsed from the selected row's PropertyXml; updatePropertyNode removes
     * each entry it applies, and updateAppXml appends whatever remains as new property nodes.
     */
    HashMap<String, String> selectedShelfProperty = new HashMap<String, String>();
    MyShelfUtils myshelfutils = new MyShelfUtils();
    /**
     * Shelf name, shelf id, forced-switch flag and redirect link below come from the BundleExtra
     * bundle read by initExtras; they keep these defaults when a key is absent.
     */
    String shelfName = "";
    String shelfId = "";
    Boolean forceShelfSwitch = false;
    String redirectUrl = "";
    /**
     * Full-screen loader for a switch; while it is non-null after a refresh, RefreshMyShelfves
     * clicks the row whose id equals shelfId, and the switch thread hides it before finishing.
     */
    CustomLoaderView custLoader = null;
    /**
     * Token and secret filled by parserAccessTokenXml; GetAcessToken.onPostExecute reads token to
     * replace the stored access token.
     */
    String token = "";
    String secret_token = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_shelves);
        DisplayUtils.setScreenConfiguration(this);
        overridePendingTransition(R.animator.next_activity_in_1,
                R.animator.current_activity_out_1);
        mContext = this;
        // An empty string means no shelf is stored yet, so no row gets the check mark.
        currBookshelfId = SharedPref.getValueBookShelf(mContext,
                BookShelfSharedPrefKeys.BOOKSHELF_ID, "");

        // With a visible status bar the window leaves full screen and, from Lollipop on, tints the
        // bar with the theme colour.
        if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);

            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // init must run before configUI because configUI sizes and fills the header views that
        // init looks up.
        init();
        initExtras();
        // A forced switch shows the loader at once; its non-null value later makes the refresh
        // click the row for shelfId, or finish when no row has that id.
        if (forceShelfSwitch) {
            custLoader = new CustomLoaderView(this, "", shelfName);
            custLoader.showPopup();
        }
        configUI();
        // Read before the refresh task starts, since getView checks this flag while drawing the
        // last row.
        if (getIntent().hasExtra("FROM_LOGIN")) {
            from_login = getIntent().getExtras().getBoolean("FROM_LOGIN");
        }

        // Online, the task downloads the account's shelves and saves them to myshelves.xml before
        // parsing.
        if (Utils.checkNetworkStatus(mContext)) {
            if (Utils.doExecuteOnExecutor()) {
                new RefreshMyShelfves(arrMyShelves)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new RefreshMyShelfves(arrMyShelves)
                        .execute();
            }
        } else {
            // The spinner shows in both offline branches; the else branch hides it again after
            // binding.
            pddialog.setVisibility(View.VISIBLE);
            tvRefreshMyShelf.setVisibility(View.INVISIBLE);

            // Offline, the list kept from the last visit (myshelves.xml) is read when there is one.
            if (arrMyShelves.isEmpty()
                    && new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY
                    + "/myshelves.xml").exists()) {
                if (Utils.doExecuteOnExecutor()) {
                    new RefreshMyShelfves(arrMyShelves)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new RefreshMyShelfves(arrMyShelves)
                            .execute();
                }
            } else {
                // With no saved file the adapter is bound to the empty list, so the empty label
                // shows and the list stays blank.
                mListItemAdapter = new ListItemAdapter(
                        mContext,
                        R.layout.my_shelves_item_view,
                        arrMyShelves);
                lvMyShelfs.setAdapter(mListItemAdapter);
                if (arrMyShelves.size() <= 0) {
                    tvEmpty.setVisibility(View.VISIBLE);

                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
                mListItemAdapter.notifyDataSetChanged();
                pddialog.setVisibility(View.GONE);
            }

        }
        // A tap either switches shelves or, for the current shelf, returns to the store.
        lvMyShelfs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // The adapter's getItem reads from its own list, so the position maps to the row
                // as drawn.
                final HashMap<String, String> arrMyShelvesData = mListItemAdapter
                        .getItem(position);
                final String currSelectedShelfId = arrMyShelvesData
                        .get("ShelfId");
                final String currSelectedShelfName = arrMyShelvesData
                        .get("ShelfName");
                // Must run before any switch: it sets selectedShelf and selectedShelfProperty to
                // the tapped row, which updateAppXml and updatePropertyNode read on the switch
                // thread.
                mapShelfXml(currSelectedShelfId);
                if (!currSelectedShelfId.equals(currBookshelfId)) {

                    // A switch needs the network for assets and the new token; offline, the tap
                    // only shows a message.
                    if (Utils.checkNetworkAndShowToast(mContext, true)) {
                        // The flag is set by the delayed clicks in RefreshMyShelfves and
                        // TriggerItemClick; it is cleared here so a later manual tap asks for
                        // confirmation again.
                        if (BookShelfTheme.SHELF_AUTO_SWITCH) {
                            BookShelfTheme.SHELF_AUTO_SWITCH = false;
                            SharedPref.setValueBookShelf(mContext,
                                    BookShelfSharedPrefKeys.BOOKSHELF_NAME, currSelectedShelfName);
                            triggerAutoShelfSwitch(currSelectedShelfId, currSelectedShelfName);
                        } else {

                            BookShelfTheme.SHELF_AUTO_SWITCH = false;

                            // Button 0 confirms and button 1 cancels; returning true from the
                            // listener lets the dialog close.
                            new CustomDialog(
                                    mContext,
                                    new String[]{
                                            getResources().
                                                    getString(R.string.bs_myshelves_ok),
                                            getResources().getString(R.string.bs_book_view_cancel)},
                                    "",
                                    getResources().
                                            getString(R.string.bs_myshelves_shelf_change),
                                    new CustomDialog.CustomDialogListener() {

                                        @Override
                                        public boolean onBtnClicked(int index) {

                                            if (index == 0) {
                                                // Clears the last-read title type, book id and
                                                // context key, since they belong to the shelf being
                                                // left.
                                                Utils.clearlastFFReadeType(mContext, "titleType");
                                                Utils.clearlastFFReadDetails(mContext, "bookId");
                                                Utils.clearlastFFReadDetails(mContext, "contextkey");
                                                SharedPref.setValueBookShelf(mContext,
                                                        BookShelfSharedPrefKeys.BOOKSHELF_NAME, currSelectedShelfName);
                                                triggerAutoShelfSwitch(currSelectedShelfId, currSelectedShelfName);
                                            } else if (index == 1) {
                                                Utils.Logv("MyShelvesActivity", "onCancle");
                                            }

                                            return true;
                                        }
                                    }).show();
                        }
                    }
                } else {
                    // CLEAR_TOP reuses an existing BookStoreActivity on the back stack rather than
                    // stacking a new one.
                    Intent intent = new Intent(mContext,
                            BookStoreActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    /**
     * Each extra is read only when its key is present; the shelf name is URL-decoded, so
     * "My%20Shelf" becomes "My Shelf".
     */
    private void initExtras() {
        if (getIntent().hasExtra("BundleExtra")) {
            Bundle extras = getIntent().getBundleExtra("BundleExtra");

            if (extras.containsKey("SHELF_NAME")) {
                shelfName = extras.getString("SHELF_NAME");
                shelfName = android.net.Uri.decode(shelfName);
            }

            if (extras.containsKey("SHELF_ID")) {
                shelfId = extras.getString("SHELF_ID");

            }

            if (extras.containsKey("IS_SHELF_SWITCH")) {
                forceShelfSwitch = extras.getBoolean("IS_SHELF_SWITCH");
            }

            if (extras.containsKey("REDIRECTURL")) {
                redirectUrl = extras.getString("REDIRECTURL");
            }
        }
    }

    /**
     * Keeps the first row for each ShelfId in input order, so ids [a, b, a] give [a, b]; it clears
     * and fills the arrMyShelves field and returns that field, not a new list.
     */
    private ArrayList<HashMap<String, String>> removeDuplicateShelf(ArrayList<HashMap<String, String>> array) {
        arrMyShelves.clear();
        for (HashMap<String, String> shelf : array) {
            String shelfId = shelf.get("ShelfId");
            if (arrMyShelves.size() > 0) {
                boolean isThere = false;
                for (HashMap<String, String> map : arrMyShelves) {
                    String arrShelfId = map.get("ShelfId");
                    if (arrShelfId.equals(shelfId)) {
                        isThere = true;
                        break;
                    }
                }

                if (!isThere) {
                    arrMyShelves.add(shelf);
                }

            } else {
                arrMyShelves.add(shelf);
            }
        }
        return arrMyShelves;
    }

    /**
     * Builds one string map per Shelf element with keys ShelfId, ShelfName, AvailableTitles,
     * PurchasedTitles, LastUpdated, ShelfImage, templateId, componentName, instanceId and
     * PropertyXml, then removes repeated ids.
     */
    @SuppressWarnings("deprecation")
    public ArrayList<HashMap<String, String>> parseShelfAccountDetails() {
        ArrayList<HashMap<String, String>> myShelvesarr = new ArrayList<HashMap<String, String>>();
        myShelvesarr.clear();
        final String KEY_SHELF_APP = "Shelf";
        final String KEY_SHELF_ID = "ShelfId";
        final String KEY_SHELF_NAME = "ShelfName";
        final String KEY_AVAILABLE_BOOKS = "AvailableTitles";
        final String KEY_PURCHASED_BOOKS = "PurchasedTitles";
        final String KEY_LASTUPDATED = "LastUpdated";
        final String KEY_SHELF_IMAGE = "ShelfImage";
        final String KEY_TEMPLATE_ID = "templateId";
        final String KEY_COMPONENT_NAME = "name";
        final String KEY_INSTANCE_ID = "instanceId";

        InputStream streamAccShelfResponse = null;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        BookShelfTheme.MY_SHELVES_PARSED = false;
        // Online, the response is first written to myshelves.xml and the file is reopened, so
        // parsing reads the same saved copy that the offline path uses later.
        if (Utils.checkNetworkStatus(mContext)) {

            streamAccShelfResponse = SocialLayer
                    .getAccountShelfDetails(MBConst.ACCESS_TOKEN);

            String shelfXMLPath = PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY
                    + "/myshelves.xml";
            try {
                // A null response skips the write, and the older saved file, if any, is parsed
                // instead.
                if (streamAccShelfResponse != null)
                    FileUtils.writeToSDCard(streamAccShelfResponse, shelfXMLPath);

                streamAccShelfResponse = new FileInputStream(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY
                        + "/myshelves.xml");
            } catch (FileNotFoundException e) {
                Utils.Loge("MyShelvesActivity", e.getMessage());
            }
        } else {
            try {
                streamAccShelfResponse = new FileInputStream(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY
                        + "/myshelves.xml");
            } catch (FileNotFoundException e) {
                Utils.Loge("MyShelvesActivity", e.getMessage());
            }
        }
        // When the file cannot be opened the stream stays null, the parse fails and the catch-all
        // returns an empty list.
        try {
            // Use the factory to create a documentbuilder
            DocumentBuilder db = dbf.newDocumentBuilder();

            // Create a new document from input source
            Document doc = db.parse(streamAccShelfResponse);

            //obtain the list of nodes that match the "shelf" tag
            NodeList nodeShelfList = doc.getElementsByTagName(KEY_SHELF_APP);

            //iterate through the elements returned for "shelf"
            for (int shelf = 0; shelf < nodeShelfList.getLength(); shelf++) {
                // Each Shelf element must contain every tag read below; if one is missing, the
                // exception lands in the catch-all and the rows parsed so far are returned without
                // the duplicate pass.
                HashMap<String, String> hash = new HashMap<String, String>();

                Element shelfNode = (Element) nodeShelfList.item(shelf);
                Element shelfId = (Element) shelfNode
                        .getElementsByTagName(KEY_SHELF_ID).item(0);
                // The id takes the first child node's value, while the other fields use the whole
                // text content of their element.
                String shelfIdValue = shelfId.getFirstChild().getNodeValue();
                hash.put(KEY_SHELF_ID, shelfIdValue);

                Element shelfName = (Element) shelfNode
                        .getElementsByTagName(KEY_SHELF_NAME).item(0);
                hash.put(KEY_SHELF_NAME, shelfName.getTextContent());


                Element availableBooks = (Element) shelfNode
                        .getElementsByTagName(KEY_AVAILABLE_BOOKS).item(0);
                hash.put(KEY_AVAILABLE_BOOKS, availableBooks.getTextContent());


                Element purchasedBooks = (Element) shelfNode
                        .getElementsByTagName(KEY_PURCHASED_BOOKS).item(0);
                hash.put(KEY_PURCHASED_BOOKS, purchasedBooks.getTextContent());


                Element lastUpdated = (Element) shelfNode
                        .getElementsByTagName(KEY_LASTUPDATED).item(0);
                hash.put(KEY_LASTUPDATED, lastUpdated.getTextContent());


                Element shelfImage = (Element) shelfNode
                        .getElementsByTagName(KEY_SHELF_IMAGE).item(0);
                hash.put(KEY_SHELF_IMAGE, shelfImage.getTextContent());
                // Shelf image links are handed to MyShelfUtils as they are parsed, before the list
                // is shown.
                MyShelfUtils.saveShelfImages(hash.get(KEY_SHELF_IMAGE));

                Element componentNode = (Element) shelfNode
                        .getElementsByTagName("component").item(0);

                // Only the first component element is read; a missing attribute gives an empty
                // string, as DOM getAttribute does.
                hash.put(KEY_TEMPLATE_ID, componentNode.getAttribute
                        (KEY_TEMPLATE_ID));
                hash.put("componentName", componentNode.getAttribute(KEY_COMPONENT_NAME));
                hash.put(KEY_INSTANCE_ID, componentNode.getAttribute(KEY_INSTANCE_ID));

                // The properties subtree is kept as XML text, so mapShelfXml can turn it into a
                // map only for the shelf that is tapped or drawn.
                NodeList nodeList = shelfNode.getElementsByTagName("properties");
                String propertyXml = myshelfutils.convertNodeListToString(nodeList);
                hash.put("PropertyXml", propertyXml);

                myShelvesarr.add(hash);
            }
            // removeDuplicateShelf returns the activity's arrMyShelves field, so from here on the
            // returned list and that field are the same object.
            myShelvesarr = removeDuplicateShelf(myShelvesarr);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return myShelvesarr;
    }

    /**
     * adapter class for my shelf page
     */
    class ListItemAdapter extends ArrayAdapter<HashMap<String, String>> {
        /**
         * Same list passed to the super constructor, so getItem and the base adapter's count read
         * the same rows.
         */
        private ArrayList<HashMap<String, String>> arrMyShelves;
        private LayoutInflater inflater;
        private int resourceid;
        Context context;

        /**
         * Reads this adapter's own list; TriggerItemClick's getPosition call relies on the base
         * adapter holding that same list.
         */
        @Override
        public HashMap<String, String> getItem(int position) {
            return arrMyShelves.get(position);
        }

        public ListItemAdapter(
                final Context context, final int textViewResourceId,
                ArrayList<HashMap<String, String>> arrShelfItems) {
            super(context, textViewResourceId, arrShelfItems);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            resourceid = textViewResourceId;
            arrMyShelves = arrShelfItems;
        }

        @Override
        @SuppressLint({"SimpleDateFormat", "NewApi"})
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            Viewholder viewholder;
            final HashMap<String, String> arrMyShelvesData = arrMyShelves
                    .get(position);
            // When ShelfImage is empty or not a valid URL, the shelf's ShelfMailLogo property is
            // used instead; that lookup calls mapShelfXml, so the shared selection then holds the
            // row drawn most recently until a tap sets it again.
            String imagepath = arrMyShelvesData.get("ShelfImage");
            if (imagepath.equalsIgnoreCase("") || !isValidUrl(imagepath)) {
                mapShelfXml(arrMyShelvesData.get("ShelfId"));
                imagepath = selectedShelfProperty
                        .get("ShelfMailLogo");
            }
            // Rows are recycled: a new view is inflated only when none is passed in, and the
            // holder kept in its tag saves repeated lookups.
            if (convertView == null) {
                convertView = inflater.inflate(resourceid, null);

                viewholder = new Viewholder(
                        (ImageView) convertView
                                .findViewById(R.id.shelfImage),
                        (PTextView) convertView
                                .findViewById(R.id.tvMyshelf),
                        (PTextView) convertView
                                .findViewById(R.id.tvAvailableTitles),
                        (TriangleBackgroundView) convertView.findViewById(R.id.ibCheckMark));
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            viewholder.ibCheckMark.setColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
            viewholder.tvShelftitle.setText(arrMyShelvesData
                    .get("ShelfName"));
            // Typeface 6 replaces the 5 that the holder constructor set on the title.
            viewholder.tvShelftitle.setTypeFace(6);

            // A new loader is built for each bind, and its listener callbacks do nothing, so a
            // failed image leaves the view as it was.
            GlideLib glideLib = new GlideLib(mContext);
            glideLib.setTitleImgUrl(imagepath);
            glideLib.loadImageInto(viewholder.shelfImage, new GlideListener() {

                @Override
                public void onLoadingStarted() {

                }

                @Override
                public void onLoadingFailed(
                        GlideException e,
                        Object model,
                        Target target,
                        boolean isFirstResource, ImageView imageView) {

                }

                @Override
                public void onLoadingComplete(
                        Bitmap bitmap,
                        int width, int height) {

                }
            });

            // The count label: the default shelf shows nothing, "3" gives "3  titles bought", "1"
            // gives "1 title bought", and "0" or unparsable text gives an empty label because
            // tryParse returns 0.
            if (arrMyShelvesData.get("ShelfId").equalsIgnoreCase(
                    BookShelfTheme.DEFAULT_BOOKSHELF_ID))
                viewholder.tvAvailabletitle.setText("");
            else if (tryParse(arrMyShelvesData
                    .get("PurchasedTitles")) > 1)
                viewholder
                        .tvAvailabletitle
                        .setText(tryParse(arrMyShelvesData
                                .get("PurchasedTitles")) + "  titles bought");
            else if (tryParse(arrMyShelvesData
                    .get("PurchasedTitles")) < 1)
                viewholder.tvAvailabletitle.setText("");
            else
                viewholder
                        .tvAvailabletitle
                        .setText(arrMyShelvesData
                                .get("PurchasedTitles")
                                + " title bought");
            // Set for every row before the check below, because a recycled view may carry another
            // row's visibility.
            viewholder.ibCheckMark.setVisibility(View.VISIBLE);
            if (arrMyShelvesData.get("ShelfId").equalsIgnoreCase(
                    currBookshelfId)) {
                viewholder.ibCheckMark.setVisibility(View.VISIBLE);
                // Drawing the current shelf's row records its map, which TriggerItemClick later
                // looks up.
                arrSelectedShelfData = arrMyShelvesData;
            } else {
                viewholder.ibCheckMark.setVisibility(View.INVISIBLE);
            }
            //trigger the item click when the it is coming from login page.
            if (arrMyShelves.size() == position + 1 && from_login) {

                // The last row can be drawn more than once, so a task starts on each such draw
                // while from_login stays true.
                if (Utils.doExecuteOnExecutor()) {
                    new TriggerItemClick().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TriggerItemClick().execute();
                }
            }

            return convertView;
        }

        /**
         * load the items to the views
         */
        class Viewholder {
            /**
             * Views of one row, filled once when the row is inflated and reused on every later
             * bind.
             */
            ImageView shelfImage;
            PTextView tvShelftitle;
            PTextView tvAvailabletitle;
            TriangleBackgroundView ibCheckMark;

            /**
             * Gives both text views typeface 5 in black; getView then sets the title to typeface 6
             * on each bind.
             */
            public Viewholder(ImageView shelfImage,
                              PTextView tvShelftitle,
                              PTextView tvAvailabletitle,
                              TriangleBackgroundView ibCheckMark) {
                this.shelfImage = shelfImage;
                this.tvShelftitle = tvShelftitle;
                this.tvAvailabletitle = tvAvailabletitle;
                this.ibCheckMark = ibCheckMark;
                formattextview(tvShelftitle);
                formattextview(tvAvailabletitle);
            }

            private void formattextview(PTextView tvtextview) {
                tvtextview
                        .setTypeFace(5);
                tvtextview.setTextColor(Color.BLACK);
            }
        }

    }

    /**
     * Runs the switch on a plain thread, because the steps block while assets download and the
     * token arrives; the resulting UI work is posted back with runOnUiThread.
     */
    private void triggerAutoShelfSwitch(final String currSelectedShelfId, final String currSelectedShelfName) {

        final ProgressDialog dialog = new ProgressDialog(this);
        // set progress style
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setMessage("Loading your new shelf. Please Wait!");

        // The loader is created only when none exists, so a forced switch keeps the one opened in
        // onCreate.
        if (custLoader == null) {
            custLoader = new CustomLoaderView(this, "", currSelectedShelfName);
            custLoader.showPopup();
        }

        final Thread shelfSwitchThread = new Thread(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                // The new shelf id is set before the app XML is rewritten.
                PapyrusConst.BOOK_SHELF_ID = currSelectedShelfId;
                // updateAppXml reads selectedShelf and selectedShelfProperty, and through
                // updatePropertyNode it starts the downloads that the following wait depends on.
                InputStream appXml = myshelfutils.readAppXml();
                updateAppXml(appXml);
                // wait until all shelf assets have been downloaded
                while (!downloadComplete) {
                }
                // The flag is cleared once the wait is over.
                downloadComplete = false;
                mSlidingLayout.closePane();
                // Waits for the new token, so it is stored before the store restarts.
                try {
                    if (Utils.doExecuteOnExecutor()) {
                        new GetAcessToken().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currSelectedShelfId).get();
                    } else {
                        new GetAcessToken().execute(currSelectedShelfId).get();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Activity start, preference writes and popup changes run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both header bitmaps are cleared, so none drawn for the old shelf is kept
                        // on the theme.
                        BookShelfTheme.HEADER_BG_BITMAP = null;
                        BookShelfTheme.HEADER_FG_BITMAP = null;
                        if (custLoader == null) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(mContext,
                                BookStoreActivity.class);
                        // A non-empty redirect link is passed as a Uri so the restarted store can
                        // open it.
                        if(redirectUrl != null && !redirectUrl.equalsIgnoreCase("")) {
                            Uri myURI = Uri.parse(redirectUrl);
                            intent.putExtra(PapyrusConst.NAVIGATION_URL, myURI);
                        }
                        // CLEAR_TOP with showSplashScreen restarts the store above any old
                        // instance, showing the splash while the new shelf loads.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("showSplashScreen", true);
                        // Only a switch the user chose, not a forced one, sets the logout restart
                        // flag.
                        if (!forceShelfSwitch)
                            LogoutActivity.RESTART_ACTIVITY = true;
                        startActivity(intent);
                        // The new id is saved to preferences before this screen finishes, so a
                        // later onCreate reads it as the current shelf.
                        SharedPref.setValueBookShelf(mContext,
                                BookShelfSharedPrefKeys.BOOKSHELF_ID, currSelectedShelfId);
                        if (custLoader != null)
                            custLoader.hidePopUp();
                        finish();
                    }
                });
            }
        });

        shelfSwitchThread.start();
    }

    /**
     * Deletes book records in each of the four listed download statuses through the inherited
     * booksViewModel.
     */
    private void deletePrevShelfDbEntries() {
        booksViewModel.deleteByDownloadStatus(0);
        booksViewModel.deleteByDownloadStatus(1);
        booksViewModel.deleteByDownloadStatus(5);
        booksViewModel.deleteByDownloadStatus(3);
    }

    /**
     * Linear search by ShelfId over arrMyShelves; with no match selectedShelf becomes null while
     * selectedShelfProperty keeps its earlier value.
     */
    private void mapShelfXml(String selectedShelfId) {
        selectedShelf = null;
        for (HashMap<String, String> shelf : arrMyShelves) {
            String shelfId = shelf.get("ShelfId");
            if (shelfId != null && selectedShelfId != null && shelfId.equals(selectedShelfId)) {
                selectedShelf = shelf;
                // The row's PropertyXml text is parsed afresh on every call, so entries that
                // updatePropertyNode removed earlier come back.
                selectedShelfProperty = parsePropertytag(myshelfutils.convertStringToInputStream(shelf.get("PropertyXml")));
                break;
            }
        }
    }

    /**
     * Maps each property element's name attribute to its value attribute, so name="HeaderColor"
     * value="#ffffff" becomes the entry HeaderColor to #ffffff; a repeated name keeps its last
     * value.
     */
    private HashMap<String, String> parsePropertytag(InputStream propertyStream) {
        HashMap<String, String> hash = new HashMap<String, String>();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(propertyStream);
            //obtain the list of nodes that match the "property" tag
            NodeList nodeList = doc.getElementsByTagName("property");
            //iterate through the elements returned for "property"
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element node = (Element) nodeList.item(i);
                hash.put(node.getAttribute("name"), node.getAttribute("value"));
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();

        } catch (SAXException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Throwable t) {
            t.printStackTrace();
        }
        // On a parse error the entries read before it are returned, possibly none.
        return hash;
    }

    /**
     * Rewrites the app XML for the selected shelf: the start attribute and first component's ids
     * come from selectedShelf, existing property values pass through updatePropertyNode, and the
     * result is written back via copyFileAsset.
     */
    private void updateAppXml(InputStream stream) {
        myshelfutils.checkBookShelfPath();
        myshelfutils.createBookShelfFolder(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        final String ATTRIBUTE_KEY_START = "start";
        final String ATTRIBUTE_KEY_TEMPLATE_ID = "templateId";
        final String ATTRIBUTE_KEY_COMPONENT_NAME = "name";
        final String ATTRIBUTE_KEY_INSTANCE_ID = "instanceId";


        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(stream);

            // update attribute
            Element element = (Element) doc.getElementsByTagName("app").item(0);

            // update attribute value
            element.removeAttribute(ATTRIBUTE_KEY_START);
            // Needs selectedShelf set by mapShelfXml; a null selection throws here, the catch-all
            // swallows it and nothing is written.
            element.setAttribute(ATTRIBUTE_KEY_START, selectedShelf.get(ATTRIBUTE_KEY_INSTANCE_ID));
            Element element_component = (Element) doc.getElementsByTagName("component").item(0);
            element_component.removeAttribute(ATTRIBUTE_KEY_TEMPLATE_ID);
            element_component.setAttribute(ATTRIBUTE_KEY_TEMPLATE_ID, selectedShelf.get(ATTRIBUTE_KEY_TEMPLATE_ID));
            element_component.removeAttribute(ATTRIBUTE_KEY_COMPONENT_NAME);
            element_component.setAttribute(ATTRIBUTE_KEY_COMPONENT_NAME, selectedShelf.get("componentName"));
            element_component.removeAttribute(ATTRIBUTE_KEY_INSTANCE_ID);
            element_component.setAttribute(ATTRIBUTE_KEY_INSTANCE_ID, selectedShelf.get(ATTRIBUTE_KEY_INSTANCE_ID));

            //obtain the list of nodes that match the "property" tag
            NodeList nodeList = doc.getElementsByTagName("property");
            //iterate through the elements returned for "property"
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element propertyNode = (Element) nodeList.item(i);
                String nodeName = propertyNode.getAttribute("name");
                String nodeValue = propertyNode.getAttribute("value");
                nodeValue = updatePropertyNode(nodeName, nodeValue);
                propertyNode.removeAttribute("name");
                propertyNode.removeAttribute("value");
                propertyNode.setAttribute("name", nodeName);
                propertyNode.setAttribute("value", nodeValue);
            }
            // The new nodes go under the first properties element, after the loop has finished, so
            // updatePropertyNode does not see them.
            Element rootProp = (Element) doc.getElementsByTagName("properties").item(0);
            for (Map.Entry<String, String> entry : selectedShelfProperty.entrySet()) {
                Element node = doc.createElement("property");
                node.setAttribute("name", entry.getKey());
                node.setAttribute("value", entry.getValue());
                rootProp.appendChild(node);
            }
            // Download tasks started during the loop may still be running when the XML is written;
            // the switch thread waits for them afterwards.
            String convertedStream = myshelfutils.ConvertToString(doc);
            myshelfutils.copyFileAsset(convertedStream);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();

        } catch (SAXException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns the value to store for one property, using the shelf's own entry when one exists and
     * removing that entry once applied; a property the shelf does not set keeps its value.
     */
    private String updatePropertyNode(String nodeName, String nodeValue) {
        String shelfProNode = selectedShelfProperty.get(nodeName);
        if (shelfProNode != null) {
            // An image value overridden by a URL keeps its local name, and the downloaded file is
            // saved under that name.
            if (myshelfutils.checkIfItsImage(nodeValue) && myshelfutils.checkIfUrl(shelfProNode)) {
                //download the image from server and store in local folder
                downloadCount++;
                downloadAssetsForShelf(nodeValue, shelfProNode);
                selectedShelfProperty.remove(nodeName);
            } else if (myshelfutils.checkIfValidColor(shelfProNode)) {
                selectedShelfProperty.remove(nodeName);
                nodeValue = shelfProNode;
            } else if (myshelfutils.checkIfValidColor(nodeValue) && myshelfutils.checkIfUrl(shelfProNode)) {
                //download the image from server and store in local folder
                downloadCount++;
                downloadAssetsForShelf(shelfProNode, shelfProNode);
                selectedShelfProperty.remove(nodeName);
                nodeValue = "Media/" + myshelfutils.returnImageName(shelfProNode);
            } else if (myshelfutils.checkIfUrl(shelfProNode)) {
                //download the image from server and store in local folder
                downloadCount++;
                downloadAssetsForShelf(shelfProNode, shelfProNode);
                selectedShelfProperty.remove(nodeName);
                nodeValue = "Media/" + myshelfutils.returnImageName(shelfProNode);
            } else if (myshelfutils.checkIfUrl(shelfProNode)) {
                //download the image from server and store in local folder
                downloadCount++;
                downloadAssetsForShelf(shelfProNode, shelfProNode);
                selectedShelfProperty.remove(nodeName);
                nodeValue = "Media/" + myshelfutils.returnImageName(shelfProNode);
            } else {
                selectedShelfProperty.remove(nodeName);
                nodeValue = shelfProNode;
            }
        }
        return nodeValue;
    }

    /**
     * Clears downloadComplete before starting the task so the switch thread waits; the file name
     * comes from nodeValue and the source URL from shelfProNode.
     */
    @SuppressLint("NewApi")
    private void downloadAssetsForShelf(String nodeValue, String shelfProNode) {
        downloadComplete = false;
        if (Utils.doExecuteOnExecutor()) {
            new DownloadFileFromURL(myshelfutils.returnImageName(nodeValue)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shelfProNode);
        } else {
            new DownloadFileFromURL(myshelfutils.returnImageName(nodeValue)).execute(shelfProNode);
        }
    }

    class DownloadFileFromURL extends
            AsyncTask<String, String, String> {
        /**
         * File name under the Media folder where this task writes its download.
         */
        String imgName = "";

        public DownloadFileFromURL(String imageName) {
            this.imgName = imageName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /*
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(
                String... f_url) {
            int count;
            try {
                File mediaDir = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY
                        + "/Media/");
                File outFile = new File(mediaDir, this.imgName);
                // A name such as ../app.xml resolves outside Media, fails this prefix check and
                // raises IOException, so no file is written.
                String mediaPath = mediaDir.getCanonicalPath() + File.separator;
                if (!outFile.getCanonicalPath().startsWith(mediaPath)) {
                    throw new IOException("Invalid image name: " + this.imgName);
                }
                URL url = new URL(f_url[0]);

                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                conection.getContentLength();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(
                        url.openStream(), 8192);
                // Output stream to write file
                OutputStream output = new FileOutputStream(
                        outFile, false);
                // The body is copied in 1024-byte chunks until read returns -1.
                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Utils.Loge("Error: ", e.getMessage());
            }

            return null;
        }

        /*
         * After completing the download, mark all downloads done once none remain
         */
        @Override
        protected void onPostExecute(String file_url) {
            if (downloadCount > 0)
                downloadCount--;
            if (downloadCount == 0)
                downloadComplete = true;
        }
    }

    /**
     * Looks up the views, tints the root with the theme colour when the status bar is visible, and
     * wires the slide menu to the sliding panel.
     */
    private void init() {

        if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
            findViewById(R.id.llMainParent)
                    .setBackgroundColor(
                            BookShelfTheme.BOOKSHELF_THEME_COLOUR);
        }
        lvMyShelfs = (ListView) findViewById(R.id.lvmyshelf);
        txtPublisherName = (PTextView) findViewById(R.id.txtPublisherName);
        mSlidingLayout = (CustomSlidingPanel) findViewById(R.id.sliding_pane_layout);
        mSlidingLayout.setSliderFadeColor(0);
        rlContainer = (RelativeLayout) findViewById(R.id.rlcontainerview);
        btnOpenSlideMenu = (SlideMenuButton) findViewById(R.id.btnOpenSlideMenu);
        slideMenu = (BookStoreSlideMenu) findViewById(R.id.slideMenu);
        fltopbar = (FrameLayout) findViewById(R.id.flTopBar);
        ivHeaderBG = (ImageView) findViewById(R.id.img_header_bg);

        pddialog = (ProgressBar) findViewById(R.id.pddialog);
        ivBackground = (ImageView) findViewById(R.id.ivBackground);

        tvRefreshMyShelf = (PTextView) findViewById(R.id.tvRefreshMyShelf);
        tvEmpty = (PTextView) findViewById(R.id.tvEmpty);
        tvEmpty.setTypeFace(5);
        // A zero theme value means no menu icon is configured, so the default drawable is used.
        if (BookShelfTheme.NAV_MENU_BTN == 0)
            BookShelfTheme.NAV_MENU_BTN = R.drawable.navbutton_menu;
        btnOpenSlideMenu.setImageDrawable(getResources().getDrawable(BookShelfTheme.NAV_MENU_BTN));
        slideMenu.initBookStoreSlideMenu(mContext, null, null);

        // The menu gets the login state at creation; on close and on request it returns random
        // book images.
        btnOpenSlideMenu.initMenu(
                mSlidingLayout,
                slideMenu,
                rlContainer,
                MBlurbUtils.mbIsUserLoggedIn(mContext),
                new BookStoreSlideMenu.SlideViewListener() {

                    @Override
                    public void onPanelOpened() {
                    }

                    @Override
                    public String[] onPanelClosed() {
                        return CustomBookShelfUtils
                                .getRandomBookImage();
                    }

                    @Override
                    public String[] getImage() {
                        return CustomBookShelfUtils
                                .getRandomBookImage();
                    }
                });
    }

    /**
     * Notifying the adapter to update views
     */
    private void notifyDataSetChanged() {
        // The adapter exists only after a refresh has bound the list, so a call made earlier does
        // nothing.
        if (mListItemAdapter != null)
            mListItemAdapter.notifyDataSetChanged();
    }

    /**
     * Header background height is the top bar height less three density units, so a 168-pixel bar
     * at density 3 gives 168 - 9 = 159 pixels.
     */
    private void configUI() {
        ImageView view = (ImageView) findViewById(R.id.ivHeaderInnerView);
        FrameLayout.LayoutParams headerParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (PapyrusConst.layoutHeights.getTopBarHeight() - 3 * PapyrusConst.DISPLAY_DENSITY));
        ivHeaderBG.setLayoutParams(headerParam);
        fltopbar.getLayoutParams().height = PapyrusConst.layoutHeights
                .getTopBarHeight();
        // Setting Bg of my shelves activity
        if (BookShelfTheme.SHELF_BACKGROUND != null) {
            if (BookShelfTheme.SHELF_BACKGROUND.startsWith("#")) {
                ivBackground.setBackgroundColor(Color
                        .parseColor(BookShelfTheme.SHELF_BACKGROUND));
            } else {
                String sdcard = PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY
                        + File.separator
                        + BookShelfTheme.SHELF_BACKGROUND;
                File file = new File(sdcard);

                GlideLib glideLib = new GlideLib(mContext,
                        file,
                        PapyrusConst.SCREEN_WIDTH, null);
                glideLib.loadImageInto(ivBackground, new GlideListener() {

                    @Override
                    public void onLoadingStarted() {
                    }

                    @Override
                    public void onLoadingFailed(
                            GlideException e,
                            Object model,
                            Target target,
                            boolean isFirstResource,
                            ImageView imageView) {
                    }

                    @Override
                    public void onLoadingComplete(
                            Bitmap bitmap,
                            int width,
                            int height) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                        }
                    }
                });
            }
        }
        ivBackground.setBackgroundColor(Color.WHITE); //TO FORCE WHITE BACKGROUND FOR ALL

        //Header text and colour
        BookShelfTheme.SetHeader(ivHeaderBG, null);
        txtPublisherName.setText(getResources().
                getString(R.string.bs_myshelves_my_shelves_text));
        txtPublisherName.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);

    }

    /**
     * Back first closes an open slide panel; otherwise it finishes with the reverse transition.
     */
    @Override
    public void onBackPressed() {
        if (mSlidingLayout.isOpen()) {
            if (mSlidingLayout.isOpen()) {
                mSlidingLayout.closePane();
            } else if (mSlidingLayout.isOpen()) {
                mSlidingLayout.closePane();
            }
        } else {

            finish();
            overridePendingTransition(R.animator.next_activity_in_2,
                    R.animator.current_activity_out_2);
        }

    }

    /**
     * True only when both URL parsing and the URI conversion succeed, so "" and "images/shelf.png"
     * (no protocol) both give false.
     */
    private boolean isValidUrl(String url) {
        boolean isValid = false;
        try {
            URL u = new URL(url);
            u.toURI();
            isValid = true;
        } catch (Exception e) {

        }
        return isValid;
    }

    /**
     * "12" gives 12, while "", "abc" and null give 0, since Integer.parseInt throws
     * NumberFormatException for each of them.
     */
    public static Integer tryParse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Parses the shelves off the main thread and rebinds the list on it; after a forced switch it
     * also clicks the requested shelf.
     */
    class RefreshMyShelfves extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> arrMyShelves = new ArrayList<HashMap<String, String>>();
        /**
         * Result of the parse; after a successful parse this is the same object as the activity's
         * arrMyShelves.
         */
        ArrayList<HashMap<String, String>> myShelfList = new ArrayList<HashMap<String, String>>();

        public RefreshMyShelfves(ArrayList<HashMap<String, String>> arrMyShelves) {
            this.arrMyShelves = arrMyShelves;
        }

        /*
         * Before starting background thread show the progress bar
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner and hides the refresh label on the main thread before the
            // background work starts.
            pddialog.setVisibility(View.VISIBLE);
            tvRefreshMyShelf.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Network fetch, file write and XML parse all happen here, off the main thread.
            myShelfList = parseShelfAccountDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            /**
             * Updating parsed XML data into ListView
             */

            mListItemAdapter = new ListItemAdapter(
                    mContext,
                    R.layout.my_shelves_item_view,
                    myShelfList);
            lvMyShelfs.setAdapter(mListItemAdapter);
            if (myShelfList.size() <= 0) {
                tvEmpty.setVisibility(View.VISIBLE);

            } else {
                tvEmpty.setVisibility(View.GONE);
            }
            mListItemAdapter.notifyDataSetChanged();
            tvRefreshMyShelf.setVisibility(View.INVISIBLE);
            pddialog.setVisibility(View.GONE);

            // A loader exists here only for a forced switch; after one second, with auto switch
            // set so no dialog appears, the row whose id equals the shelfId extra is clicked.
            if (custLoader != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BookShelfTheme.SHELF_AUTO_SWITCH = true;

                        // Ids [7, 42] with a shelfId extra of 42 give position 1; with no match
                        // the screen finishes instead of clicking.
                        int position = -1;
                        for (HashMap<String, String> i : myShelfList) {
                            if (!i.containsKey("ShelfId"))
                                continue;
                            String shelfID = i.get("ShelfId");
                            if (!TextUtils.isEmpty(shelfID) && !TextUtils.isEmpty(shelfId)) {
                                if (TextUtils.equals(shelfID, shelfId)) {
                                    position = myShelfList.indexOf(i);
                                    break;
                                }
                            }
                        }
                        if (position != -1)
                            lvMyShelfs.performItemClick(lvMyShelfs.getAdapter().getView(position, null, null), position, lvMyShelfs.getAdapter().getItemId(position));
                        else
                            finish();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Reads the new token and secret from a TokenResult response; a node the response lacks
     * leaves its value null.
     */
    private void parserAccessTokenXml(InputStream in) {
        // Token and secret are read by path from the TokenResult element of the response.
        XMLParser parser = new XMLParser(in);
        if (parser == null) {
            Utils.Logv("ABCD", "parser is null ---> ");
        } else {
            Node status = (Node) parser.parse("./TokenResult/Token", XPathConstants.NODE);
            token = status != null ? status.getText() : null;
            Utils.Logv("ABCD", "status ---> token received");

            Node statusCode = (Node) parser.parse("./TokenResult/Secret", XPathConstants.NODE);
            secret_token = statusCode != null ? statusCode.getText() : null;
            Utils.Logv("ABCD", "statusCode ---> secret received");
        }
    }

    /**
     * Requests a token for the chosen shelf using the current access token; the switch thread
     * blocks on get() until it completes.
     */
    private class GetAcessToken extends AsyncTask<String, String, Integer> {

        String curSelectedShelfId = null;

        @Override
        protected Integer doInBackground(String... params) {
            Utils.Logv("ABCD", "inside async");
            curSelectedShelfId = params[0];
            InputStream in = SocialLayer.getNewAccessTokenForShelf(MBConst.ACCESS_TOKEN, curSelectedShelfId);
            // A null response skips parsing, so token keeps its previous value.
            if (in != null)
                parserAccessTokenXml(in);
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Only a non-empty token replaces the stored one, updating preferences,
            // MBConst.ACCESS_TOKEN and MBlurbUtils in that order; otherwise the old token stays in
            // use.
            try {
                if (token != null && !token.equals("")) {
                    MBlurbUtils.updateAccessTokenInPref(mContext, token, true);
                    MBConst.ACCESS_TOKEN = token;
                    Utils.Logv("ABCD", "new accesstoken set");
                    MBlurbUtils.updateAccessToken();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After login, waits one second and then, for an account with exactly two shelves while the
     * default shelf is active, clicks the other shelf.
     */
    class TriggerItemClick extends AsyncTask<Void, Void, Void> {

        public TriggerItemClick() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The pause runs on a pool thread so the main thread stays free while the list
                // finishes drawing.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After the delay, auto-select the other shelf when only two are available
         **/
        @Override
        protected void onPostExecute(Void result) {
            // Clearing the extra and the flag here stops later draws of the last row from starting
            // this again, but only in the two-shelf case.
            if (arrMyShelves.size() == 2) {
                getIntent().removeExtra("FROM_LOGIN");
                from_login = false;
                if (BookShelfTheme.DEFAULT_BOOKSHELF_ID.equals(PapyrusConst.BOOK_SHELF_ID)) {
                    // The other row is chosen: current at 0 gives 1, otherwise 0; a map not in the
                    // list gives -1 and so also clicks 0.
                    int mActivePosition = mListItemAdapter
                            .getPosition(arrSelectedShelfData);
                    int position = 0;
                    if (mActivePosition == 0)
                        position = 1;
                    try {
                        // Auto switch is set so the click switches without the confirm dialog; a
                        // failure building the row view is logged and no switch happens.
                        BookShelfTheme.SHELF_AUTO_SWITCH = true;
                        lvMyShelfs.performItemClick(lvMyShelfs.getAdapter().getView(
                                position, null, null), position, lvMyShelfs.getAdapter()
                                .getItemId(position)
                        );
                    } catch (Exception e) {
                        Utils.Loge("TriggerItemClick", e.getMessage());
                    }
                }
            }
        }
    }

}
