/*
 * Lists the morse code presets stored in the MA07 table. Tapping a row opens MorseCodeMessage with
 * that preset, the add button opens it empty, and a long press offers Delete for user-made rows.
 * onCreate finds the views, styles and sizes the header, opens a DBProcessor and loads the rows.
 * populateMorseCodeList empties and refills the shared morseCodeItemList and then binds a new
 * adapter over it. It runs again on every resume and after each delete, and click and context menu
 * positions index straight into that same list.
 */
package net.dravafen.papertrell.components.microapp.morsecode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.microapp.MA07;
import net.dravafen.papertrell.components.microapp.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * @see MA07
 * @Description This class will display the list of morse code presets added by
 *              the user.
 * */

public class MorseCodeList extends PapyrusBaseLibraryActivity implements
        GlideListener {

    private ImageButton btnAddNew;
    private ListView lvMorseCodePresets;

    private PTextView tvHeaderTitle;

    private ImageView ivHeader, ivBG;
    private FrameLayout flHeader;
    private Context mContext;

    private DBProcessor dbProcessor;
    /**
     * Backing list for every adapter this class builds; it is cleared and refilled in place, so
     * row positions and list indexes always match.
     */
    private ArrayList<MorseCodeItem> morseCodeItemList = new ArrayList<MorseCodeItem>();
    private MorseCodePresetsAdapter morseCodePresetsAdapter;

    private GlideUtils glideUtils;

    /**
     * Menu ids for the context menu; onContextItemSelected acts only on CONTEXTMENU_DELETE.
     */
    public static final int CONTEXTMENU_EDIT = Menu.FIRST;
    public static final int CONTEXTMENU_DELETE = Menu.FIRST + 1;

    /**
     * @see #init()
     * @see #initListener()
     * @see #initDB(Context)
     * @see #populateMorseCodeList()
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated with saved state, it closes instead of rebuilding its
        // views and data.
        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.morsecodelist);
            DisplayUtils.setScreenConfiguration(this);
            Utils.setHardWareFlags(getWindow());
            mContext = this;
            // init must run first, because the calls after it use the view fields it sets;
            // dbProcessor must be assigned before populateMorseCodeList, which queries it.
            init();
            setAddNewBtnBG();
            initListener();
            setUI();
            configUI();
            dbProcessor = initDB(mContext);
            registerForContextMenu(lvMorseCodePresets);
            populateMorseCodeList();
        }

    }

    private void init() {
        lvMorseCodePresets = (ListView) findViewById(R.id.lvMorseCodePresets);

        flHeader = (FrameLayout) findViewById(R.id.layoutheader);
        ivHeader = (ImageView) findViewById(R.id.ivheader);
        ivBG = (ImageView) findViewById(R.id.ivBG);
        tvHeaderTitle = (PTextView) findViewById(R.id.txtheader);
        btnAddNew = (ImageButton) findViewById(R.id.btnAddNew);

    }

    private void setAddNewBtnBG() {
        // A brightness above 130 picks the hover drawable; 130 or below picks the plain one.
        if (ColorUtils.getBrightness(MA07.MA07_HEADER_TEXT_COLOR) > 130) {
            btnAddNew.setImageDrawable(getResources().getDrawable(
                    R.drawable.add_new_flash_card_hover));
        } else {
            btnAddNew.setImageDrawable(getResources().getDrawable(
                    R.drawable.add_new_flash_card));
        }
    }

    private void initListener() {

        lvMorseCodePresets.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position maps directly to morseCodeItemList because the adapter is backed by
                // that list and the ListView has no header rows.
                MorseCodeItem contextmenuitem = morseCodeItemList.get(position);
                Intent intent = new Intent(mContext, MorseCodeMessage.class);
                // The add button starts the same screen without these three extras.
                intent.putExtra("MessageToEdit", contextmenuitem.getCodeText());
                intent.putExtra("IsEditable", contextmenuitem.isEditable);
                intent.putExtra("MorseCodeMsgId", contextmenuitem.getId());
                startActivity(intent);

            }
        });

        btnAddNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, MorseCodeMessage.class));
            }
        });

    }

    private void setUI() {
        Bundle budnle = new Bundle();
        // The background image is given a width limit slightly larger than the screen, e.g. a 720
        // px width gives 770.
        budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH + 50);

        glideUtils = new GlideUtils();
        glideUtils.setBackgroundImage(mContext, MA07.MA07_BACKGROUND_IMAGE, ivBG,
                budnle);
        // This reads CURRENT_DISPLAY_WIDTH before setCurrentScreenDimension runs below, so it uses
        // whatever width was stored earlier in onCreate.
        glideUtils.setHeaderImage(mContext, MA07.MA07_HEADER_IMAGE, ivHeader, null);

        DisplayUtils.setCurrentScreenDimension(mContext);
        // The title gets the screen width less 150, e.g. 720 px leaves 570 for the text.
        TextUtils.setHeaderTextProperties(tvHeaderTitle,
                MA07.MA07_HEADER_TEXT_COLOR, MA07.MA07_HEADER_TITLE,
                DisplayUtils.CURRENT_DISPLAY_WIDTH - 150, MA07.MA07_SHOW_HEADER_TITLE);
    }

    /**
     * @param context
     *            context used to open the database
     * @return a new DBProcessor for the given context.
     * */
    private DBProcessor initDB(Context context) {

        // The field is set here and also returned, so onCreate's assignment stores the same
        // object.
        dbProcessor = new DBProcessor(context, 1);
        Utils.Logd("ma07Table : ", "ma07Table : " + MA07.MA07_TABLE_NAME);
        return dbProcessor;

    }

    /**
     * This call will allocate height to different UI elements
     */
    private void configUI() {
        // Each cast must match the parent layout type in the XML, or it throws ClassCastException;
        // all three views get the top bar height so the button, header frame and header image line
        // up.
        FrameLayout.LayoutParams btnAddNewParam = (FrameLayout.LayoutParams) btnAddNew
                .getLayoutParams();
        btnAddNewParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        btnAddNew.setLayoutParams(btnAddNewParam);
        LinearLayout.LayoutParams layoutHeaderParam = (LinearLayout.LayoutParams) flHeader
                .getLayoutParams();
        layoutHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        flHeader.setLayoutParams(layoutHeaderParam);
        FrameLayout.LayoutParams ivHeaderParam = (FrameLayout.LayoutParams) ivHeader
                .getLayoutParams();
        ivHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        ivHeader.setLayoutParams(ivHeaderParam);

        // On Kindle the fullscreen flag is cleared so the system bars stay visible.
        if (PapyrusConst.IS_KINDLE) {
            ((Activity) mContext).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        MorseCodeItem contextmenuitem = morseCodeItemList.get(info.position);

        // Only editable rows get a Delete item; for default rows a toast is shown and the menu is
        // left with no items.
        if (contextmenuitem.isEditable) {
            menu.add(0, CONTEXTMENU_DELETE, 1, "Delete");
        } else {
            Utils.showToast(mContext, "Default items cannot be deleted");
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemid = item.getItemId();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        MorseCodeItem contextmenuitem = morseCodeItemList.get(info.position);

        switch (itemid) {
            case CONTEXTMENU_DELETE:
                // The id is an int from the table's pk column, concatenated into the where clause.
                String where = "pk = " + contextmenuitem.getId();
                dbProcessor.delete(MA07.MA07_TABLE_NAME, where);
                // Reload so the deleted row disappears and positions stay aligned with the list.
                populateMorseCodeList();
                break;
        }

        // The super result is returned whether or not a delete happened.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Reloading here picks up presets added or changed in MorseCodeMessage; on first start it
        // also runs right after onCreate's own load, so the table is read twice.
        populateMorseCodeList();
        super.onResume();
    }

    /**
     * @see {@link #bindMorseCodeList()} This function will perform select on
     *      MA07_TABLE_NAME. If the cursor returned by above statement has
     *      resultSet. it iterates while populating the ArrayList.
     * @see MorseCodeItem#MorseCodeItem(int, String, boolean)
     * */
    public void populateMorseCodeList() {

        Cursor c = dbProcessor.getAllEntries(MA07.MA07_TABLE_NAME, null);
        // Cleared before reading so repeated calls do not duplicate rows.
        morseCodeItemList.clear();
        // For an empty table moveToFirst is false; the list stays empty and an empty adapter is
        // still bound.
        if (c.moveToFirst()) {
            int Id;
            String codeText;
            boolean editable;
            do {
                Id = c.getInt(c.getColumnIndex("pk"));
                codeText = c.getString(c.getColumnIndex("text"));
                // The flag is stored as text; parseBoolean gives true only for "true" in any case,
                // and false for anything else, including null.
                editable = Boolean.parseBoolean(c.getString(c
                        .getColumnIndex("editable")));
                morseCodeItemList.add(new MorseCodeItem(Id, codeText, editable));
            } while (c.moveToNext());
        }
        // The cursor is closed after the loop, once every row has been copied into MorseCodeItem
        // objects.
        c.close();

        bindMorseCodeList();

    }

    /**
     * @see MorseCodePresetsAdapter#MorseCodePresetsAdapter(Context, int, List)
     * @see #morseCodePresetsAdapter
     * */
    public void bindMorseCodeList() {
        // A fresh adapter is created on each reload instead of notifying the old one; both wrap
        // the same morseCodeItemList.
        morseCodePresetsAdapter = new MorseCodePresetsAdapter(mContext,
                R.layout.morsecodelistitem, morseCodeItemList);
        lvMorseCodePresets.setAdapter(morseCodePresetsAdapter);
    }

    /**
     * This Inner class represents and Android ArrayAdapter, where Items from
     * the list is populated in the ListView
     * 
     * @see {@link #morseCodePresetsAdapter}
     * 
     * */

    class MorseCodePresetsAdapter extends ArrayAdapter<MorseCodeItem> {

        LayoutInflater inflater;
        private RelativeLayout.LayoutParams ivBGParam;
        int resourceId;

        public MorseCodePresetsAdapter(Context context, int viewResourceId,
                                       List<MorseCodeItem> objects) {
            super(context, viewResourceId, objects);
            // Uses the enclosing activity's getSystemService to get the inflater.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resourceId = viewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // Only newly inflated rows have their background height set; recycled rows keep the
            // height they were given then.
            if (convertView == null) {
                view = inflater.inflate(resourceId, null);

                ImageView ivBg = (ImageView) view
                        .findViewById(R.id.ivBackground);
                // This field holds only the most recently inflated row's params; it is not read
                // anywhere else.
                ivBGParam = (RelativeLayout.LayoutParams) ivBg
                        .getLayoutParams();
                ivBGParam.height = PapyrusConst.layoutHeights.getMenuComponenentItemHeight();
                ivBg.setLayoutParams(ivBGParam);
            }

            synchronized (view) {
                // Text and colour are set on every call, recycled or not, so reused rows never
                // show a previous item.
                MorseCodeItem item = getItem(position);
                PTextView txtItem = (PTextView) view
                        .findViewById(R.id.txtItem);
                txtItem.setText(item.getCodeText());
                txtItem.setTypeFace(5);

                // White marks user-made rows and grey marks default rows, matching which rows can
                // be deleted.
                if (item.isEditable)
                    txtItem.setTextColor(Color.parseColor("#ffffff"));
                else
                    txtItem.setTextColor(Color.parseColor("#cccccc"));
            }

            return view;
        }
    }

    /**
     * 
     * This Inner class represents a primary MA07 record with Id, codetext and
     * editable fields.
     * 
     * @see {@link #morseCodeItemList}
     * 
     * */
    class MorseCodeItem {

        /**
         * Leaves id 0, text null and editable false until the setters are called.
         */
        public MorseCodeItem() {

        }

        /**
         * Used by populateMorseCodeList, one per table row.
         */
        public MorseCodeItem(int id, String codetext, boolean iseditable) {
            setId(id);
            setCodeText(codetext);
            isEditable = iseditable;

        }

        public void setId(int id) {
            Id = id;
        }

        public int getId() {
            return Id;
        }

        public void setCodeText(String codetext) {
            CodeText = codetext;
        }

        public String getCodeText() {
            return CodeText;
        }

        public void setEditable(boolean iseditable) {
            isEditable = iseditable;
        }

        public boolean getEditable() {
            return isEditable;
        }

        /**
         * These fields are package-private; the activity reads isEditable directly rather than
         * through getEditable.
         */
        int Id;
        String CodeText;
        boolean isEditable;
    }

    /**
     * The GlideListener callbacks have empty bodies, so image load events cause no action here.
     */
    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFailed(GlideException e, Object model, Target target,
                                boolean isFirstResource, ImageView view) {

    }

    @Override
    public void onLoadingComplete(Bitmap bitmap, int imageWidth,
                                  int imageHeight) {

    }

}
