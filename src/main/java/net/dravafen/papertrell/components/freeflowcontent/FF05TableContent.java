/*
 * Shows a book's table of contents and its saved bookmarks in one ListView, with two tab buttons
 * that swap between two adapters over the activity's own lists. The contents come from a JSON
 * array string in the launching intent. Bookmarks are read from FF05.dbProcessor's FF05 table.
 * Tapping a row puts that row's target in the RESULT_OK extras and closes the screen. A long press
 * on a bookmark offers deletion from both the database and the list. Window brightness is taken
 * from the intent. On tablets the panel sits at the right over a fading overlay, and closing waits
 * 300 ms.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.xmltojson.JSONArray;
import net.dravafen.papertrell.xmltojson.JSONException;
import net.dravafen.papertrell.xmltojson.JSONObject;

public class FF05TableContent extends Activity {

    /**
     * Text size for the two tab buttons, set in init: 18 on extra-high-resolution tablets, 25 on
     * other tablets, 15 on phones.
     */
    private int fontSize;

    private boolean isTablet = PapyrusConst.IS_TABLET;

    private ListView lvtablecontent;

    /**
     * These two lists are the same objects the adapters wrap, so changing them and then calling
     * notifyDataSetChanged updates the visible rows.
     */
    private ArrayList<TableContentData> arrTableContents = new ArrayList<TableContentData>();

    private ArrayList<TableContentData> arrBooksMarks = new ArrayList<TableContentData>();

    private ListItemAdapter tocadapter;

    private ListItemAdapter bookmarkadapter;

    private LinearLayout llMain;

    /**
     * True while the bookmark adapter is shown; onCreateContextMenu adds items only when it is
     * set.
     */
    private boolean isbookmarktab = false;

    private RelativeLayout llParentMain;

    private WindowManager.LayoutParams layoutpars;

    /**
     * Brightness on a 0 to MAX_BRIGHTNESS_VALUE scale, read from the intent and divided down to
     * the window's 0 to 1 range.
     */
    private float curBrightnessValue;

    private static final int MAX_BRIGHTNESS_VALUE = 255;

    private ImageView ivbackgroundoverlay;

    private Button tvtoctitle;

    private Button tvbookmarktitle;

    /**
     * init assigns these as the view ids of the two tab buttons, and onClickListener switches on
     * them.
     */
    private static final int BTN_TOC = 1;

    private static final int BTN_BOOKMARKS = 2;

    /**
     * Each tab keeps its first visible row, so switching back restores where the user was.
     */
    private int tocscrollviewPos = 0;

    private PTextView tvemptyview;

    private int bookmarkscrollviewPos = 0;

    private LinearLayout lltableheader;

    /**
     * Index into arrBooksMarks of the last long-pressed row, read when DELETE is chosen.
     */
    private int currLongPressPos;

    private int menuTextWidth;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ff05_tablecontent);

        Utils.setHardWareFlags(getWindow());

        DisplayUtils.setScreenConfiguration(FF05TableContent.this);

        // Tablets slide the panel in horizontally with no exit animation for the caller; phones
        // slide up in and down out.
        if (isTablet) {
            overridePendingTransition(R.animator.slide_x_one_to_zero, 0);
        } else {
            overridePendingTransition(R.animator.slide_up,
                    R.animator.slide_down);
        }

        Intent intent = getIntent();
        String contentjsonmessage = intent
                .getStringExtra("contentjsonmessage");
        // With the default of 22 the window brightness becomes 22 / 255, about 0.086; the division
        // is in float because curBrightnessValue is a float.
        curBrightnessValue = intent.getFloatExtra("curBrightnessValue", 22);
        layoutpars = getWindow().getAttributes();
        layoutpars.screenBrightness = curBrightnessValue / MAX_BRIGHTNESS_VALUE;
        getWindow().setAttributes(layoutpars);
        // init must run first: it finds lvtablecontent and the buttons used by the next two calls,
        // and it loads arrBooksMarks before the adapters below wrap it.
        init();
        registerForContextMenu(lvtablecontent);
        initListener();
        // A parse failure is only logged; entries added before the failing one stay in
        // arrTableContents and are still shown.
        try {
            parseTableContents(contentjsonmessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tocadapter = new ListItemAdapter(FF05TableContent.this,
                R.layout.ff05_tablecontent_row, arrTableContents,
                ListItemAdapter.ADATPER_TYPE_TOC);

        bookmarkadapter = new ListItemAdapter(FF05TableContent.this,
                R.layout.ff05_bookmarkcontent_row, arrBooksMarks,
                ListItemAdapter.ADATPER_TYPE_BOOKMARK);

        // The contents tab is the one shown first, and its button is drawn highlighted.
        lvtablecontent.setAdapter(tocadapter);
        setbuttonstate(tvtoctitle, true);
        setbuttonstate(tvbookmarktitle, false);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case BTN_TOC:
                isbookmarktab = false;
                // The outgoing tab's position is saved before its adapter is replaced, because
                // setAdapter resets the list's scroll.
                bookmarkscrollviewPos = lvtablecontent.getFirstVisiblePosition();
                // The empty-list message belongs only to the bookmark tab, so it is hidden here
                // whatever the bookmark count.
                tvemptyview.setVisibility(View.GONE);
                lvtablecontent.setAdapter(tocadapter);
                lvtablecontent.setSelection(tocscrollviewPos);
                setbuttonstate(tvtoctitle, true);
                setbuttonstate(tvbookmarktitle, false);
                break;
            case BTN_BOOKMARKS:
                isbookmarktab = true;
                tocscrollviewPos = lvtablecontent.getFirstVisiblePosition();
                // The empty message is shown or hidden from the current bookmark count before that
                // adapter is attached.
                setemptybookmarkviewstatus(arrBooksMarks);
                lvtablecontent.setAdapter(bookmarkadapter);
                lvtablecontent.setSelection(bookmarkscrollviewPos);
                setbuttonstate(tvtoctitle, false);
                setbuttonstate(tvbookmarktitle, true);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Rebuilds arrBooksMarks from every row of the FF05 table. It clears the list first so a
     * reload does not duplicate rows. Rows keep the order the query returns, since the SQL has no
     * ORDER BY. A null or empty cursor leaves the list empty.
     */
    private void setbookmarkdata() {
        arrBooksMarks.clear();
        Cursor c = FF05.dbProcessor
                .executeQuery("SELECT Location,ChapterTitle,BookmarkText,ComponentId,Percent,DateTime FROM "
                        + FF05.FF05_TABLE_NAME);

        if (c != null && c.moveToFirst()) {
            do {
                String chaptertitle = c.getString(c
                        .getColumnIndex("ChapterTitle"));

                String bookmarktext = c.getString(c
                        .getColumnIndex("BookmarkText"));

                Double bookmarkdatetime = c.getDouble(c
                        .getColumnIndex("DateTime"));

                String bookmarkLocation = c.getString(c
                        .getColumnIndex("Location"));
                String bookmarkcomponentId = c.getString(c
                        .getColumnIndex("ComponentId"));
                Float bookmarkpercent = c.getFloat(c
                        .getColumnIndex("Percent"));
                // The relative age is worked out once at load, so it does not change while the
                // screen stays open.
                String bookmarktimems = getDisplayTime(bookmarkdatetime);

                arrBooksMarks.add(new TableContentData(chaptertitle,
                        bookmarktext, bookmarktimems, bookmarkLocation,
                        bookmarkcomponentId, bookmarkpercent));
            } while (c.moveToNext());
        }
    }

    // Id = 1:toc , 2 = bookmarks
    class ListItemAdapter extends ArrayAdapter<TableContentData> {
        private LayoutInflater inflater;

        private int resourceid;

        Context context;

        private ArrayList<TableContentData> arrtablecontentData;

        private AbsListView.LayoutParams mItemParam;

        /**
         * ADATPER_TYPE_TOC or ADATPER_TYPE_BOOKMARK; it picks the holder shape and row layout
         * height in getView.
         */
        public int adaptertype;

        private int fontSize;

        public static final int ADATPER_TYPE_TOC = 1;

        public static final int ADATPER_TYPE_BOOKMARK = 2;

        public ListItemAdapter(
                Context context,
                int textViewResourceId,
                ArrayList<TableContentData> arrtablecontentData, int adaptertype) {
            // getView is overridden and inflates resourceid, so the layout given to super is not
            // the one used for rows.
            super(context, R.layout.ff05_tablecontent, arrtablecontentData);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.adaptertype = adaptertype;
            this.context = context;
            this.arrtablecontentData = arrtablecontentData;
            this.resourceid = textViewResourceId;

            // 19 on extra-high-resolution tablets, 25 on other tablets, 15 on phones; the bookmark
            // subtitle and time lines are sized relative to it.
            fontSize = PapyrusConst.IS_TABLET ? PapyrusConst.IS_EXTRA_HIGH_RESOLUTION ? 19
                    : 25
                    : 15;

            int menuComponenentItemHeight = PapyrusConst.layoutHeights
                    .getMenuComponenentItemHeight();
            // Contents rows get the fixed menu item height, while bookmark rows wrap their three
            // lines of text.
            int itemHeight = (adaptertype != ADATPER_TYPE_TOC) ? AbsListView.LayoutParams.WRAP_CONTENT
                    : menuComponenentItemHeight;
            mItemParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    itemHeight);
            setMenuTVWidth();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder = null;

            TableContentData tableContentData = arrtablecontentData
                    .get(position);

            // A new row is inflated and its holder stored as the tag; a recycled row reuses the
            // holder made when it was inflated.
            if (convertView == null) {
                convertView = inflater.inflate(resourceid, null);
                if (adaptertype == ADATPER_TYPE_TOC) {
                    viewholder = new Viewholder(
                            (PTextView) convertView
                                    .findViewById(R.id.tvtablecontentrow));
                } else if (adaptertype == ADATPER_TYPE_BOOKMARK) {
                    viewholder = new Viewholder(
                            (PTextView) convertView
                                    .findViewById(R.id.tvbookmarktitlecontentrow),
                            (PTextView) convertView
                                    .findViewById(R.id.tvbookmarksubtitlecontentrow),
                            (PTextView) convertView
                                    .findViewById(R.id.tvbookmarktimecontentrow));
                }
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            if (adaptertype == ADATPER_TYPE_TOC) {
                viewholder.tvtitle.setText(tableContentData.title);
            } else if (adaptertype == ADATPER_TYPE_BOOKMARK) {

                viewholder.tvtitle.setText(tableContentData.bookmarktitle);
                // Bookmark text is stored as HTML and rendered through Html.fromHtml, so its
                // markup is shown as formatting.
                viewholder.tvsubtitle.setText(Html
                        .fromHtml(tableContentData.bookmarktext));
                viewholder.tvtitle.setTypeFace(3);
                viewholder.tvtitle.setPadding(20, 20, 00, 20);

                // On a phone (fontSize 15) the title stays 15, the subtitle becomes 13 and the
                // time 9.
                viewholder.tvsubtitle.setTextSize(fontSize - 2);
                viewholder.tvsubtitle.setPadding(20, 20, 00, 8);

                viewholder.tvtime
                        .setText(tableContentData.bookmarktime);
                viewholder.tvtime.setTextSize(fontSize - 6);
                viewholder.tvtime.setPadding(20, 00, 00, 20);
                viewholder.tvtime.setTextColor(Color.parseColor("#666666"));

            }

            // The shared layout params are applied on every call, so recycled rows also get this
            // adapter's row height.
            convertView.setLayoutParams(mItemParam);
            return convertView;
        }

        /**
         * The one-view form serves contents rows and the three-view form bookmark rows; both give
         * each view the same base typeface, size and black colour.
         */
        class Viewholder {
            PTextView tvtitle;

            PTextView tvsubtitle;

            PTextView tvtime;

            public Viewholder(PTextView tvtitle) {
                this.tvtitle = tvtitle;
                formattextview(tvtitle);
            }

            public Viewholder(PTextView tvtitle, PTextView tvsubtitle,
                    PTextView tvtime) {
                this.tvtitle = tvtitle;
                this.tvsubtitle = tvsubtitle;
                this.tvtime = tvtime;
                formattextview(tvtitle);
                formattextview(tvsubtitle);
                formattextview(tvtime);
            }

            private void formattextview(PTextView tvtextview) {
                tvtextview.setTypeFace(4);
                tvtextview.setTextSize(fontSize);
                tvtextview.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Turns a stored time in epoch milliseconds into a relative phrase naming only the largest
     * nonzero unit. Months count as 30 days and years as 12 such months, 360 days. For example, a
     * difference of 90,061,000 ms is 90,061 s, giving sec 1, then 1,501 min giving min 1, then 25
     * h giving hrs 1, then 1 day, so the result is "1 day ago".
     */
    public static String getDisplayTime(Double dbbookmarkedtime) {
        long diff = (long) (System.currentTimeMillis() - dbbookmarkedtime);
        StringBuffer sb = new StringBuffer();

        long diffInSeconds = (long) (diff / 1000);
        // For a non-negative value, x >= n ? x % n : x equals x % n. Each step keeps the remainder
        // for its own unit and passes the quotient to the next larger unit.
        long sec = diffInSeconds >= 60 ? diffInSeconds % 60 : diffInSeconds;
        diffInSeconds = (long) (diffInSeconds / 60);
        long min = diffInSeconds >= 60 ? diffInSeconds % 60 : diffInSeconds;
        diffInSeconds = (long) (diffInSeconds / 60);
        long hrs = diffInSeconds >= 24 ? diffInSeconds % 24 : diffInSeconds;
        diffInSeconds = (long) (diffInSeconds / 24);
        long days = diffInSeconds >= 30 ? diffInSeconds % 30 : diffInSeconds;
        diffInSeconds = (long) (diffInSeconds / 30);
        long months = diffInSeconds >= 12 ? diffInSeconds % 12 : diffInSeconds;
        diffInSeconds = (long) (diffInSeconds / 12);
        long years = diffInSeconds;

        // Years are checked first, and each unit is reported only when all larger units are zero;
        // "over" is added only to years.
        if (years > 0) {
            sb.append((years == 1) ? "over 1 year" : "over " + years
                    + " years");
        } else if (months > 0) {
            sb.append((months == 1) ? "1 month" : months + " months");
        } else if (days > 0) {
            sb.append((days == 1) ? "1 day" : days + " days");
        } else if (hrs > 0) {
            sb.append((hrs == 1) ? "1 hour" : hrs + " hours");
        } else if (min > 0) {
            sb.append((min == 1) ? "1 minute" : min + " minutes");
        } else {
            // A difference of 0 or 1 second reads "about a second ago", and so does a negative
            // difference, such as a time later than now.
            sb.append((!(sec > 1)) ? "about a second" : sec + " seconds");
        }

        sb.append(" ago");
        return sb.toString();
    }

    /**
     * Binds the views and sizes the panel and tab buttons. It loads bookmarks and wires the close,
     * row tap and long-press listeners. It runs before the adapters exist, so it must not touch
     * tocadapter or bookmarkadapter.
     */
    private void init() {
        lvtablecontent = (ListView) findViewById(R.id.lvtablecontent);
        tvtoctitle = (Button) findViewById(R.id.tvtablecontenttitle);
        tvbookmarktitle = (Button) findViewById(R.id.tvbookmarkcontenttitle);
        // Replacing the layout ids with 1 and 2 lets onClickListener tell the tabs apart by getId.
        tvtoctitle.setId(BTN_TOC);
        tvbookmarktitle.setId(BTN_BOOKMARKS);
        ivbackgroundoverlay = (ImageView) findViewById(R.id.ivbackgroundoverlay);
        llParentMain = (RelativeLayout) findViewById(R.id.llParentMain);
        llMain = (LinearLayout) findViewById(R.id.llMain);
        tvemptyview = (PTextView) findViewById(R.id.tvemptyview);
        tvemptyview.setTypeFace(9);
        lltableheader = (LinearLayout) findViewById(R.id.lltableheader);

        // The header takes the app's shared top bar height.
        lltableheader.getLayoutParams().height = PapyrusConst.layoutHeights
                .getTopBarHeight();
        try {
            Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        layoutpars = getWindow().getAttributes();
        layoutpars.screenBrightness = curBrightnessValue / MAX_BRIGHTNESS_VALUE;
        getWindow().setAttributes(layoutpars);

        if (isTablet) {
            // Multiplying before dividing keeps integer precision: a 1280-pixel screen gives 60 *
            // 1280 / 100 = 768, whereas 60 / 100 first would be 0.
            llMain.getLayoutParams().width = (60 * PapyrusConst.SCREEN_WIDTH) / 100;

            RelativeLayout.LayoutParams mparams = (RelativeLayout.LayoutParams) llMain
                    .getLayoutParams();
            mparams.width = (60 * PapyrusConst.SCREEN_WIDTH) / 100;
            mparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            llMain.setGravity(Gravity.RIGHT);
            llMain.setBackgroundColor(Color.parseColor("#DFE6EB"));

            // The dimming overlay fades in 300 ms after creation, once the slide-in has begun.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivbackgroundoverlay.setVisibility(View.VISIBLE);
                    ivbackgroundoverlay.startAnimation(AnimationUtils
                            .loadAnimation(getApplicationContext(),
                                    R.anim.fade_in));
                }
            }, 300);

        }

        fontSize = PapyrusConst.IS_TABLET ? PapyrusConst.IS_EXTRA_HIGH_RESOLUTION ? 18
                : 25
                : 15;

        
        tvtoctitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Aleo-Bold.otf"));
        
        // Each tab button takes half the screen width.
        tvtoctitle.getLayoutParams().width = PapyrusConst.SCREEN_WIDTH / 2;
          
        tvbookmarktitle.getLayoutParams().width = PapyrusConst.SCREEN_WIDTH / 2;
        tvtoctitle.setTextSize(fontSize);
        tvbookmarktitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Aleo-Bold.otf"));
        tvbookmarktitle.setTextSize(fontSize);
        // Bookmarks are loaded here, before onCreate builds bookmarkadapter around arrBooksMarks.
        setbookmarkdata();
        // Clicks that reach the root layout close the screen. On tablets the overlay fades out and
        // finish runs 300 ms later; on phones it closes at once.
        llParentMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTablet) {
                    ivbackgroundoverlay.startAnimation(AnimationUtils
                            .loadAnimation(getApplicationContext(),
                                    R.anim.fade_out));
                    ivbackgroundoverlay.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            overridePendingTransition(0,
                                    R.animator.slide_x_zero_to_one);
                        }
                    }, 300);
                } else {
                    finish();
                    overridePendingTransition(R.anim.slide_up_in,
                            R.anim.slide_down_out);
                }
            }
        });

        // The same four extras are put for either tab. A contents row is built from title and src,
        // and a bookmark row from the six database values.
        lvtablecontent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent returnIntent = new Intent();
                TableContentData data = (TableContentData) parent
                        .getAdapter().getItem(position);
                returnIntent.putExtra("src", data.src);
                returnIntent.putExtra("bookmarkcomponentId",
                        data.bookmarkcomponentId);
                returnIntent.putExtra("bookmarkpercent", data.bookmarkpercent);
                returnIntent.putExtra("bookmarktext", data.bookmarktext);
                setResult(RESULT_OK, returnIntent);
                finishActivity();

            }
        });
        // The position is recorded before the menu opens because onContextItemSelected reads it to
        // choose the bookmark; returning true consumes the long press.
        lvtablecontent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int pos, long id) {
                currLongPressPos = pos;
                lvtablecontent.showContextMenu();
                return true;
            }
        });
        // Rows use a white selector drawable from ColorUtils.
        Drawable drSelector = ColorUtils.getLVSelector(getApplicationContext(),
                "#ffffff");
        lvtablecontent.setSelector(drSelector);

    }

    /**
     * The menu gets items only on the bookmark tab; item id 1 is DELETE and 2 is CANCEL.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle("");
        if (isbookmarktab) {
            menu.add(0, 1, 0, "DELETE");
            menu.add(0, 2, 1, "CANCEL");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Deletes every database row whose Location matches the pressed bookmark.
        if (item.getItemId() == 1) {

            String location = arrBooksMarks.get(currLongPressPos).bookmarklocation;
            // quotes are doubled so the location stays a single SQL literal
            boolean resultdb = FF05.dbProcessor
                    .executeDBManagement("DELETE FROM "
                            + FF05.FF05_TABLE_NAME
                            + " WHERE Location = '"
                            + (location == null ? null : location.replace("'", "''"))
                            + "'");
            // The toast is shown before the result is checked; the list and empty message change
            // only when the database call reports success.
            Utils.showToast(
                    getApplicationContext(),
                    getApplicationContext().getResources().getString(
                            R.string.toast_bookmark_deleted));
            if (resultdb) {
                arrBooksMarks.remove(currLongPressPos);
                setemptybookmarkviewstatus(arrBooksMarks);
                bookmarkadapter.notifyDataSetChanged();

            }
        } else if (item.getItemId() == 2) {
            // CANCEL sets a cancelled result but leaves the screen open.
            setResult(RESULT_CANCELED);
        }
        return super.onContextItemSelected(item);
    }

    private void setemptybookmarkviewstatus(
            ArrayList<TableContentData> array) {
        if (array.isEmpty()) {
            tvemptyview.setVisibility(View.VISIBLE);
        } else {
            tvemptyview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and finishActivity then applies the exit
        // transition, after 300 ms on tablets.
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    private void initListener() {
        tvtoctitle.setOnClickListener(onClickListener);
        tvbookmarktitle.setOnClickListener(onClickListener);
    }

    /**
     * setBackground exists only from API level 16, so level 15 and below use
     * setBackgroundDrawable.
     */
    @SuppressLint("NewApi")
    private void setbuttonstate(View v, boolean isselected) {
        int drawableId = isselected ? R.drawable.ff05_highlight_buttonbg
                : R.drawable.ff05_buttonbg;
        if (Build.VERSION.SDK_INT <= 15) {
            v.setBackgroundDrawable(getResources().getDrawable(drawableId));
        } else {
            v.setBackground(getResources().getDrawable(drawableId));
        }
    }

    /**
     * Tablets wait 300 ms, hide the overlay, then finish with the horizontal slide-out; phones
     * finish at once with the vertical slide.
     */
    private void finishActivity(){
        if (isTablet) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivbackgroundoverlay.setVisibility(View.INVISIBLE);
                    finish();
                    overridePendingTransition(0, R.animator.slide_x_zero_to_one);
                }
            }, 300);

        } else {
            finish();
            overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
        }
    }

    
    /**
     * Each array element must be an object with "title" and "src"; getString throws on a missing
     * key, which ends the loop.
     */
    private void parseTableContents(String contentjsonmessage)
            throws JSONException {
        JSONArray jsonarrcontentents = new JSONArray(contentjsonmessage);
        for (int i = 0; i < jsonarrcontentents.length(); i++) {
            JSONObject jsonobjcontents = jsonarrcontentents.getJSONObject(i);
            String title = jsonobjcontents.getString("title");
            String src = jsonobjcontents.getString("src");
            arrTableContents.add(new TableContentData(title, src));
        }
    }

    /**
     * The 0.4 delay starts each list child 0.4 of the animation's duration after the one before.
     */
    private void setListViewAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(GetAnimation.getAlphaAnimation(0.0f, 1.0f, 500));
        LayoutAnimationController controller = new LayoutAnimationController(
                set, .4f);
        set.setInterpolator(new LinearInterpolator());
        lvtablecontent.setLayoutAnimation(controller);
    }

    /**
     * Display width minus the menu item height and 100 more pixels; for example 1080 - (120 + 100)
     * = 860. It runs from each adapter constructor and writes the activity's field.
     */
    private void setMenuTVWidth() {
        menuTextWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH
                - (PapyrusConst.layoutHeights.getMenuComponenentItemHeight() + 100);
       
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
