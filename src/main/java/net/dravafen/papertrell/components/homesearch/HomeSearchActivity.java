/*
 * Builds a searchable list of phrases from an XML file in the current book's folder. When a phrase
 * is tapped, it either opens the single component it links to or lists its links in
 * HomeSearchSubItems. onCreate looks up the views, sizes and styles the header, attaches the
 * listeners, and fills searchList before the first adapter is set. Typing in the search box
 * replaces the adapter with a filtered copy. Phrase links reach the sub-item screen only through
 * the static currentSearchList, which is set on every tap. The background and header each take
 * either a '#' colour string or an image file loaded through GlideLib.
 */
package net.dravafen.papertrell.components.homesearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.homescreen.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

import org.w3c.dom.Document;

public class HomeSearchActivity extends PapyrusBaseLibraryActivity implements GlideListener {

    private ListView lvitems;
    private EditText etsearch;
    private ImageView ivBG, ivHeaderBG;
    /**
     * Starts as an empty list, so the screen still shows an empty list if bindListView fails
     * before it assigns a parsed result.
     */
    private ArrayList<SearchList> searchList = new ArrayList<>();
    /**
     * Reused on every keystroke that leaves non-blank text, rather than being reallocated.
     */
    private ArrayList<SearchList> filteredList = new ArrayList<>();
    private PTextView tvCaption;
    private Context mContext;
    private ListItemAdapter listITemAdapter;
    /**
     * Static hand-off to HomeSearchSubItems, which reads it in its own onCreate; it holds the
     * links of the most recently tapped phrase.
     */
    public static ArrayList<SearchLinkItem> currentSearchList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.homesearchlayout);
        DisplayUtils.setScreenConfiguration(this);

        // The views must be looked up first, because configUI and initListener use them right
        // away.
        init();
        initLayourParams();
        configUI();
        initListener();
        // Parsing must finish before the adapter is set, since setListViewAdapter wraps whatever
        // searchList holds at that moment.
        bindListView();
        // bindListView may replace the list with whatever the helper returns, so it is checked
        // again here.
        if (searchList != null) {
            setListViewAdapter(searchList);
        }
    }

    private void init() {
        mContext = this;
        lvitems = (ListView) findViewById(R.id.lvIndexitems);
        etsearch = (EditText) findViewById(R.id.etsearch);
        ivBG = (ImageView) findViewById(R.id.ivBG);
        ivHeaderBG = (ImageView) findViewById(R.id.ivHeaderBG);
        tvCaption = (PTextView) findViewById(R.id.tvCaption);
    }

    /**
     * Sets header's layout height
     */
    private void initLayourParams() {
        FrameLayout flHeaderContent = (FrameLayout) findViewById(R.id.flHeaderContent);
        LinearLayout.LayoutParams headerParam = (android.widget.LinearLayout.LayoutParams) flHeaderContent
                .getLayoutParams();
        // Overrides the height from the XML layout, so the header matches the top-bar height
        // shared across the app.
        headerParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        flHeaderContent.setLayoutParams(headerParam);
    }

    private void configUI() {
        GlideLib glideLib;
        // A value starting with '#' is treated as a colour string for Color.parseColor, for
        // example "#336699"; any other value is a path resolved by FileUtils.getSDCardPathOf and
        // loaded by Glide at screen width.
        if (HomeComponentProperties.getInstance().getBgImagePath().startsWith("#")) {
            ivBG.setBackgroundColor(Color.parseColor(HomeComponentProperties.getInstance().getBgImagePath()));
        } else {
            File ivBgfile = new File(FileUtils.getSDCardPathOf(HomeComponentProperties.getInstance().getBgImagePath()));
            glideLib = new GlideLib(mContext, ivBgfile, PapyrusConst.SCREEN_WIDTH, null);
            glideLib.loadImageInto(ivBG, this);
        }

        if (HomeComponentProperties.getInstance().getHeaderImagePath().startsWith("#")) {
            ivHeaderBG.setBackgroundColor(Color.parseColor(HomeComponentProperties.getInstance().getHeaderImagePath()));
        } else {
            File ivBgfile = new File(FileUtils.getSDCardPathOf(HomeComponentProperties.getInstance().getHeaderImagePath()));
            glideLib = new GlideLib(mContext, ivBgfile, PapyrusConst.SCREEN_WIDTH, null);
            glideLib.loadImageInto(ivHeaderBG, this);

        }

        // The title is set only when one is configured; otherwise the layout's own text remains.
        if (HomeComponentProperties.getInstance().getHeaderTitle() != null) {
            tvCaption.setText(HomeComponentProperties.getInstance().getHeaderTitle().toString());
        }
        tvCaption.setTextSize(PapyrusConst.layoutHeights.getBookNameFontSize());
        tvCaption.setTextColor(HomeComponentProperties.getInstance().getHeaderTextColor());
    }

    private void initListener() {
        etsearch.addTextChangedListener(textWatcher);
        lvitems.setOnItemClickListener(onMainListItemClickListener);
    }

    private void setListViewAdapter(ArrayList<SearchList> mSearchList) {
        // Builds a fresh adapter each time, so switching between the full and filtered lists never
        // mutates the list the old adapter held.
        listITemAdapter = new ListItemAdapter(mContext, R.layout.homesearchlistitem, mSearchList);
        lvitems.setAdapter(listITemAdapter);
    }

    private AdapterView.OnItemClickListener onMainListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            // The item comes from the adapter in use, so pos refers to the filtered list while a
            // filter is active.
            currentSearchList = ((SearchList) parent.getAdapter().getItem(pos)).searchLinks;
            SearchList currentList = (SearchList) parent.getAdapter().getItem(pos);
            // Template names are looked up once per phrase; the flag stays on the SearchList
            // object and persists across taps and filter changes.
            if (!currentList.searchLinkItemsAdded) {
                loadTemplateNames(currentList.searchLinks);
                currentList.searchLinkItemsAdded = true;
            }

            // One link opens its component directly with the selector passed as "queryString".
            // More than one opens the sub-item screen. Zero links do nothing.
            if (currentSearchList.size() == 1) {
                SearchLinkItem linkItem = currentSearchList.get(0);
                Bundle extras = new Bundle();
                Utils.Logd("logsearch", "logsearch ::selector :: " + linkItem.selector + " :componenetId:" + linkItem.componenetId);
                extras.putString("queryString", linkItem.selector);
                PapyrusBaseLibraryActivity.startComponenetWithInstanceID(mContext, linkItem.componenetId, extras);
            } else if (currentSearchList.size() > 1) {
                startActivity(new Intent(mContext, HomeSearchSubItems.class));
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is trimmed and lowercased, and each phrase name is lowercased too, so the
            // match is a case-insensitive substring test. For example, " Tax " becomes "tax" and
            // matches "Income TAX".
            String inputText = etsearch.getText().toString().trim();
            inputText = inputText.toLowerCase();
            int textlength = inputText.length();
            if (textlength > 0) {
                // filteredList is reused, and an adapter built on it earlier is replaced right
                // after, so clearing it is harmless. A phrase with no name attribute has a null
                // phraseName and is skipped.
                filteredList.clear();
                for (int i = 0; i < searchList.size(); i++) {
                    String phraseName = searchList.get(i).phraseName;
                    if (phraseName != null && phraseName.toLowerCase().contains(inputText)) {

                        filteredList.add(searchList.get(i));
                    }
                }
                setListViewAdapter(filteredList);
            } else {
                // Blank or whitespace-only input restores the full list.
                setListViewAdapter(searchList);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Serialises the parsed DOM back to bytes with a default Transformer, then wraps the bytes in
     * a stream for SearchContentHelper. The whole document is held in memory twice, once as the
     * DOM and once as the byte array.
     */
    private InputStream nodeToInputStream(Document doc) throws TransformerException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Source xmlSource = new DOMSource(doc);
        Result outputTarget = new StreamResult(outputStream);
        TransformerFactory.newInstance().newTransformer().transform(xmlSource, outputTarget);
        InputStream is = new ByteArrayInputStream(outputStream.toByteArray());
        return is;
    }

    /**
     * bind listitems to List view
     */
    private void bindListView() {
        try {
            // The "xpath" extra is a path relative to PAPYRUS_BASE_DIRECTORY/CURRENT_BOOK_ID.
            String glossaryXmlPath = getIntent().getStringExtra("xpath").toString();
            File file = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + PapyrusConst.CURRENT_BOOK_ID + File.separator + glossaryXmlPath);
            Document glossaryXMLDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            InputStream is = nodeToInputStream(glossaryXMLDoc);
            SearchContentHelper helper = new SearchContentHelper();
            // If anything earlier throws, this assignment never happens and searchList keeps its
            // previous value; the exception is only printed.
            searchList = helper.parseContent(is);
            is.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {

    }

    @Override
    public void onLoadingComplete(Bitmap bitmap, int width, int height) {

    }

    /**
     * Shows each phrase's name in one row; rows are recycled through convertView.
     */
    class ListItemAdapter extends ArrayAdapter<SearchList> {
        private List<SearchList> mSearchList = new ArrayList<>();
        private LayoutInflater mInflator;
        private int resourceid;

        public ListItemAdapter(Context context, int resourceID, List<SearchList> searchList) {
            super(context, resourceID, searchList);
            mInflator = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resourceid = resourceID;
            mSearchList = searchList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SearchList currentList = mSearchList.get(position);
            if (convertView == null) {
                Utils.Logd("loading template ", "logsearch");
                // The view is inflated without a parent, so layout attributes on the item's root
                // that depend on a parent are not applied.
                convertView = (LinearLayout) mInflator.inflate(resourceid, null);
            }
            PTextView tvCaption = (PTextView) convertView.findViewById(R.id.tvCaptioin);
            tvCaption.setText(currentList.phraseName);

            return convertView;
        }
    }

    /**
     * Fills componentName for each link from its componenetId through getTemplateName; these names
     * are the row labels in HomeSearchSubItems.
     */
    private void loadTemplateNames(ArrayList<SearchLinkItem> searchLinkItem) {
        for (int i = 0; i < searchLinkItem.size(); i++) {
            searchLinkItem.get(i).componentName = getTemplateName(searchLinkItem.get(i).componenetId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
