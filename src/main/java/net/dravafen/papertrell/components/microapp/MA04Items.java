/*
 * Shows the checklist items of one group as a list and lets the user tick, add, edit or delete
 * them. The items are the rows of the MA04 table whose GroupID matches the value from the
 * launching intent. onCreate reads the intent extras, binds the views, opens a DBProcessor and
 * styles the screen from static values on MA04, then loads the rows 50 ms later through bindItems.
 * bindItems refills arrCheckListDBData in place, and ItemsAdapter wraps that same list, so each
 * reload is followed by notifyDataSetChanged. A long press stores the row index in
 * currLongPressPos, which the context menu, edit and delete handlers read afterwards, and add or
 * edit opens MA04AddNew for a result.
 */
package net.dravafen.papertrell.components.microapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.ShowAlert;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class MA04Items extends Activity implements GlideListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to
     * choose which alert message to show.
     */
    private static final int ADD_NEW_ITEM = 1;
    private static final int UPDATE_ITEM = 2;

    /**
     * Item ids for the context menu entries, compared in onContextItemSelected.
     */
    private static final int MENU_EDIT_ID = 4;
    private static final int MENU_DELETE_ID = 5;

    private ListView lvListItems;
    private ItemsAdapter itemAdapter = null;

    private ImageView ivHeader;
    private ImageView ivBG;
    private ImageButton btnAddNew;

    /**
     * These static fields are overwritten from the intent extras on each onCreate, and the adapter
     * reads buttonBackground and btnTextColor when it builds rows.
     */
    private static String headerTitle;
    private static String buttonBackground;
    private static String btnTextColor;
    /**
     * Filters the rows in bindItems and is passed on to MA04AddNew under the key "GroupID".
     */
    private String GroupID;

    /**
     * Every item name of the current group, each followed by "~": rows "Milk" and "Eggs" give
     * "Milk~Eggs~". It is rebuilt by each bindItems call and sent to MA04AddNew as AddnewNames.
     */
    private String nameS = "";

    private Context mContext;

    /**
     * Index into arrCheckListDBData of the last long-pressed row. It is set before showContextMenu
     * so that menu creation and the item handlers all read the same row.
     */
    private int currLongPressPos;
    private int captionFontSize;

    private DBProcessor dbProcessor;
    /**
     * Backing list of ItemsAdapter, cleared and refilled in place by bindItems rather than
     * replaced, so the adapter keeps seeing the current rows.
     */
    private ArrayList<CheckListData> arrCheckListDBData;

    private PTextView tvHeaderTitle;

    private ImageView ivheaderShadow;

    private LinearLayout lladdrecords;
    private PTextView tvaddrecords;
    private ImageView addArrow;
    private int textsize;

    /**
     * Stores the pressed position, then opens the list's context menu; returning true consumes the
     * long press.
     */
    private AdapterView.OnItemLongClickListener onListViewLongPress = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
            currLongPressPos = pos;
            lvListItems.showContextMenu();
            return true;
        }
    };

    /**
     * Creating the list here, before onCreate, means bindItems and onCreateContextMenu always find
     * a non-null list.
     */
    public MA04Items() {
        itemAdapter = null;
        arrCheckListDBData = new ArrayList<CheckListData>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the activity is restored from saved state it finishes at once, so on that path no
        // views, database or static fields are set up.
        if (savedInstanceState != null) {
            finish();

        } else {
            // Slide-in transition; onBackPressed plays the reverse pair.
            overridePendingTransition(R.animator.slide_x_one_to_zero, R.animator.slide_x_zero_to_minus);
            GroupID = getIntent().getStringExtra("GroupID");
            btnTextColor = getIntent().getStringExtra("ButtonTextColor");
            buttonBackground = getIntent().getStringExtra("ButtonBackground");
            headerTitle = getIntent().getStringExtra("Caption");


            setContentView(R.layout.ma04);

            mContext = this;
            Utils.setHardWareFlags(getWindow());

            DisplayUtils.setScreenConfiguration(this);

            // init must come first because configUI and initListener use the views it looks up,
            // and initDB must run before the delayed bindItems queries the database.
            init();
            initDB();

            configUI();

            // A header text color brighter than 130 selects the hover variant of the add button
            // image; any other color selects the default image.
            if (ColorUtils.getBrightness(MA04.headerTxtColor) > 130) {
                btnAddNew.setImageDrawable(getResources().getDrawable(R.drawable.add_new_flash_card_hover));
            } else {
                btnAddNew.setImageDrawable(getResources().getDrawable(R.drawable.add_new_flash_card));
            }


            initListener();

            final Handler handler = new Handler();

            // The first query runs 50 ms after onCreate, through a Handler on the main thread,
            // rather than inside onCreate itself.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindItems();
                }
            }, 50);

        }

    }

    /**
     * Looks up the views. The empty-state hint starts invisible until bindItems knows whether the
     * group has any rows.
     */
    private void init() {
        ivHeader = (ImageView) findViewById(R.id.ivHeader);
        ivBG = (ImageView) findViewById(R.id.ivBG);
        btnAddNew = (ImageButton) findViewById(R.id.btnAddNew);
        lvListItems = (ListView) findViewById(R.id.lvSavedTemplates);
        tvHeaderTitle = (PTextView) findViewById(R.id.tvHeader);
        ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);

        lladdrecords = (LinearLayout) findViewById(R.id.lladdrecords);
        tvaddrecords = (PTextView) findViewById(R.id.tvemptyview);
        addArrow = (ImageView) findViewById(R.id.addarrow);

        lladdrecords.setVisibility(View.INVISIBLE);
        GlideUtils glideUtils = new GlideUtils();
        glideUtils.setheadershadowImg(mContext, ivheaderShadow);
    }

    private void initDB() {
        dbProcessor = new DBProcessor(mContext, 1);
    }

    /**
     * Gives the add button and the header the top bar height and loads the background and header
     * images with a maxWidth 50 px wider than the display. The header title gets the display width
     * minus 150.
     */
    private void configUI() {

        FrameLayout.LayoutParams btnAddNewParam = (FrameLayout.LayoutParams) btnAddNew.getLayoutParams();
        btnAddNewParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        btnAddNew.setLayoutParams(btnAddNewParam);

        FrameLayout.LayoutParams ivHeaderParam = (FrameLayout.LayoutParams) ivHeader.getLayoutParams();
        ivHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        ivHeader.setLayoutParams(ivHeaderParam);

        Bundle budnle = new Bundle();
        budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH + 50);

        GlideUtils glideUtils = new GlideUtils();
        glideUtils.setBackgroundImage(mContext, MA04.backgroundImage, ivBG, budnle);
        glideUtils.setHeaderImage(mContext, MA04.headerImage, ivHeader, budnle);

        TextUtils.setHeaderTextProperties(tvHeaderTitle, MA04.headerTxtColor, headerTitle, DisplayUtils.CURRENT_DISPLAY_WIDTH - 150, MA04.showHeaderTitle);

        // 25 on medium-resolution tablets, 20 on everything else.
        textsize = PapyrusConst.IS_MEDIUM_RESOLUTION && PapyrusConst.IS_TABLET ? 25 : 20;
        tvaddrecords.setTextSize(textsize);
        // Runs after a layout pass, once the arrow and the hint text have measured heights to size
        // against.
        tvaddrecords.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) lladdrecords.getLayoutParams();
                // The arrow height is doubled and half the text height is added: an arrow of 40 px
                // and text of 60 px give 40*2 + 60/2 = 110 px.
                mParams.height = (addArrow.getHeight() * 2) + ((tvaddrecords.getHeight()) / 2);
                mParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                lladdrecords.setLayoutParams(mParams);
                // The top padding is the arrow height minus the arrow's top offset, so a 40 px
                // arrow at top 10 gives 30 px.
                tvaddrecords.setPadding(0, addArrow.getHeight() - addArrow.getTop(), 0, 0);

                // Removing itself keeps this sizing from running again on the relayout that
                // setLayoutParams above triggers.
                tvaddrecords.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        tvaddrecords.setText(MA04.textAddrecords);

    }

    private void initListener() {

        btnAddNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Null name and uid leave the UID extra out, and false selects the ADD_NEW_ITEM
                // request code.
                addNewItem(null, null, false);
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.animator.slide_x_minus_to_zero, R.animator.slide_x_zero_to_one);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("");
        CheckListData currentData = arrCheckListDBData.get(currLongPressPos);
        boolean editAdded = false;

        // The flags are compared to "true" ignoring case, and any other value leaves the entry out
        // of the menu.
        if (currentData.canEdit.equalsIgnoreCase("true")) {
            editAdded = true;
            menu.add(0, MENU_EDIT_ID, 0, "Edit");
        }

        if (currentData.canDelete.equalsIgnoreCase("true")) {
            // Delete gets order 1 when Edit was added, so it sorts below Edit, and 0 otherwise.
            menu.add(0, MENU_DELETE_ID, (editAdded) ? 1 : 0, "Delete");
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int itemID = item.getItemId();

        // Both branches use currLongPressPos to find the row.
        if (itemID == MENU_EDIT_ID) {
            CheckListData ckData = arrCheckListDBData.get(currLongPressPos);
            addNewItem(ckData.name, ckData.UID, true);

        } else if (itemID == MENU_DELETE_ID) {
            showDeleteAlert();
        }

        return true;
    }

    /**
     * On "Yes", deletes the row whose UID matches the pressed item, with the UID escaped as an SQL
     * string literal, then reloads and refreshes the list. "No" changes nothing.
     */
    private void showDeleteAlert() {
        new ShowAlert(mContext, "Do you want to delete '" + arrCheckListDBData.get(currLongPressPos).name + "'?", "Yes", "No", "", new ShowAlert.ShowAlertListener() {

            @Override
            public void onPositiveBtnClicked() {
                dbProcessor.executeDBManagement("delete from " + MA04.MA04_TABLE_NAME + " where UID=" + DatabaseUtils.sqlEscapeString(String.valueOf(arrCheckListDBData.get(currLongPressPos).UID)));
                bindItems();
                itemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNegativeBtnClicked() {

            }
        });
    }

    /**
     * Queries every column of the rows in the current group and rebuilds arrCheckListDBData and
     * nameS from them. It creates and attaches the adapter only on its first call, then shows or
     * hides the empty-state hint.
     */
    private void bindItems() {

        // String.valueOf turns a null GroupID into the text "null" before escaping, so the query
        // still runs and matches only rows holding that text.
        Cursor c = dbProcessor.executeQuery("select * from '" + MA04.MA04_TABLE_NAME + "' where GroupID  = " + DatabaseUtils.sqlEscapeString(String.valueOf(GroupID)));

        arrCheckListDBData.clear();

        nameS = "";
        // A null cursor or an empty result leaves the list empty, which shows the empty-state hint
        // below.
        if (c != null && c.moveToFirst()) {
            do {
                String uid = c.getString(c.getColumnIndex("UID"));
                String name = c.getString(c.getColumnIndex("Name"));
                nameS += name + "~";

                String CanEdit = c.getString(c.getColumnIndex("CanEdit"));
                String CanDelete = c.getString(c.getColumnIndex("CanDelete"));
                String IsGroup = c.getString(c.getColumnIndex("IsGroup"));
                // This local value shadows the field, so each item keeps the GroupID stored in its
                // own row.
                String GroupID = c.getString(c.getColumnIndex("GroupID"));
                String IsChecked = c.getString(c.getColumnIndex("IsChecked"));

                CheckListData ckData = new CheckListData(uid, name, GroupID, IsChecked, CanEdit, CanDelete, IsGroup);

                arrCheckListDBData.add(ckData);

            } while (c.moveToNext());
        }

        if (c != null) {
            c.close();
        }

        // Adapter creation and context menu registration happen once. Later calls are followed by
        // the caller's notifyDataSetChanged, because the list is refilled in place.
        if (itemAdapter == null) {
            itemAdapter = new ItemsAdapter(mContext, R.layout.ma04_selector_item_view, arrCheckListDBData);
            lvListItems.setAdapter(itemAdapter);
            registerForContextMenu(lvListItems);
        }

        // runOnUiThread runs the block at once when bindItems is already on the UI thread and
        // posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (arrCheckListDBData == null || arrCheckListDBData.size() == 0) {

                    lladdrecords.setVisibility(View.VISIBLE);

                    // The arrow moves from 10 px below up to its place in 200 ms, then back,
                    // repeating for as long as it stays shown.
                    TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 10, 0.0f);
                    Interpolator interpolator = new AccelerateInterpolator();
                    anim.setInterpolator(interpolator);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setFillAfter(true);//to keep the state after the animation is done
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setDuration(200);
                    addArrow.startAnimation(anim);
                } else {
                    lladdrecords.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Packs the extras into a HashMap stored as a Serializable inside a Bundle under "extras".
     * addGroup is always "false" here, and isUpdating chooses the request code.
     */
    private void addNewItem(String textToFill, String uid, boolean isUpdating) {
        Intent intent = new Intent(mContext, MA04AddNew.class);

        Map<String, String> mapExtras = new HashMap<String, String>();

        mapExtras.put("addGroup", "false");
        mapExtras.put("Name", textToFill);
        mapExtras.put("AddnewNames", nameS);
        // MA04AddNew receives a UID only when an existing item is being edited.
        if (uid != null) {
            mapExtras.put("UID", uid);
        }
        mapExtras.put("GroupID", GroupID);

        Bundle extras = new Bundle();
        extras.putSerializable("extraDatas", (Serializable) mapExtras);
        intent.putExtra("extras", extras);

        if (isUpdating) {
            startActivityForResult(intent, UPDATE_ITEM);	// The request code is 2 - UPDATE.
        } else {
            startActivityForResult(intent, ADD_NEW_ITEM);
        }
    }



    /**
     * Adapter over the activity's item list. It reuses row views and writes each check change
     * straight to the database.
     */
    private class ItemsAdapter extends ArrayAdapter<CheckListData> {

        private ArrayList<CheckListData> arrDatas;
        private LayoutInflater inflator;
        private int resourceID;
        /**
         * -1 marks the color as not yet computed.
         */
        private int menuItembgColor = -1;
        private LinearLayout.LayoutParams mItemParam;

        public ItemsAdapter(Context context, int textViewResourceId, List<CheckListData> objects) {
            super(context, textViewResourceId, objects);
            resourceID = textViewResourceId;
            arrDatas = (ArrayList<CheckListData>) objects;
            inflator = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            mItemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PapyrusConst.layoutHeights.getMenuComponenentItemHeight());

            // A background given as a "#..." string becomes that color at opacity 200, with
            // "#cccccc" passed to the parser alongside it. Any other value gives 0, a fully
            // transparent color.
            if (menuItembgColor == -1) {
                if (buttonBackground.startsWith("#")) {
                    menuItembgColor = TextUtils.parseStringToColor(ColorUtils.getColorWithOpacity(200,
                        buttonBackground), "#cccccc");
                } else {
                    menuItembgColor = 0;
                }
            }

            // Sets the activity's captionFontSize field, which getView reads for every row title.
            captionFontSize = PapyrusConst.layoutHeights.getMenuFontSize();
        }

        /**
         * Only new rows get the background color and item height. The long-press listener, check
         * button, title and stripe are set on every call, because a reused row may show another
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflator.inflate(resourceID, null);

                ImageView ivBackground = (ImageView) convertView.findViewById(R.id.ivBackground);
                ivBackground.setBackgroundColor(menuItembgColor);


                convertView.findViewById(R.id.rlItemContainer).setLayoutParams(mItemParam);

            }

            // The listener captures position, so it is replaced on each bind and a recycled row
            // reports its current index.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    currLongPressPos = position;
                    lvListItems.showContextMenu();
                    return true;
                }
            });

            CheckListData ckData = arrDatas.get(position);

            MA04CheckButton toggleBtn = (MA04CheckButton) convertView.findViewById(R.id.btnToggle);
            // Hands the item and the shared listener to the button, which passes the same
            // CheckListData back on click.
            toggleBtn.init(ckData, checkBtnListener);

            ((PTextView)convertView.findViewById(R.id.tvTitle)).setText(ckData.name);
            ((PTextView)convertView.findViewById(R.id.tvTitle)).setTextColor(Integer.valueOf(btnTextColor));


            ((PTextView) convertView.findViewById(R.id.tvTitle)).setTypeFace(5);
            ((PTextView)convertView.findViewById(R.id.tvTitle)).setTextSize(captionFontSize);

            // Odd positions show the falternateColors overlay and even positions hide it, which
            // gives striped rows.
            if (position % 2 == 0) {
                convertView.findViewById(R.id.falternateColors).setVisibility(View.GONE);

            } else {
                convertView.findViewById(R.id.falternateColors).setVisibility(View.VISIBLE);

            }

            return convertView;
        }

        /**
         * Sets "TRUE" or "FALSE" on the in-memory item and writes the same text to IsChecked for
         * its UID, so the list and the table agree without a reload.
         */
        private MA04CheckButton.MA04CheckButtonListener checkBtnListener = new MA04CheckButton.MA04CheckButtonListener() {

            @Override
            public void onButtonClicked(boolean isChecked, MA04CheckButton checkButton, CheckListData ckData) {

                String s = "";
                if (isChecked) {
                    s = "TRUE";
                } else {
                    s = "FALSE";
                }

                ckData.isChecked = s;

                dbProcessor.executeDBManagement("UPDATE " + MA04.MA04_TABLE_NAME + " SET " + "IsChecked" + "= '" + s + "' WHERE " + "UID" + "= " + DatabaseUtils.sqlEscapeString(String.valueOf(ckData.UID)));
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dbProcessor is still null when onCreate finished early on a restore, so it is only
        // closed if it was opened.
        if (dbProcessor != null)
            dbProcessor.closeDB();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK leave the list unchanged and show no alert.
        if (resultCode == RESULT_OK) {

            if (requestCode == ADD_NEW_ITEM) {
                showAlertMessage(mContext, "addItem");
                bindItems();
                itemAdapter.notifyDataSetChanged();

            } else if (requestCode == UPDATE_ITEM) {
                showAlertMessage(mContext, "updateItem");
                bindItems();
                itemAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends methodName as the Alert_Message value inside the BundleExtra bundle and starts
     * MA04Alert without waiting for a result.
     */
    private void showAlertMessage(Context mContext, String methodName) {
        Intent intent = new Intent(mContext, MA04Alert.class);

        Bundle bundle = new Bundle();
        bundle.putString("Alert_Message", methodName);
        intent.putExtra("BundleExtra", bundle);
        mContext.startActivity(intent);

    }

    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFailed(GlideException e, Object model, Target target,
                                boolean isFirstResource, ImageView targetView) {

    }

    @Override
    public void onLoadingComplete(Bitmap loadedImage, int compressWidth, int compressHeight) {

    }
}
