/*
 * Shows a list of timer and alarm reminders kept in one SQLite table per component instance, and
 * lets the user add, start, pause, resume, reset, switch on or off, delete and open them. onCreate
 * registers a broadcast receiver, binds views, and has initDB build the table name from the
 * instance id and store the ids in preferences. parseExtraData then applies any add or clear
 * command from the launching bundle, and ParsepropertiesAsync reads the component properties,
 * fills the shared static list through bindList and builds the adapter through setAdapter. Timer
 * work goes to Ma10IntentService through intents, and its broadcasts update the list and the
 * Status column. onDeviceReboot rebuilds the table name from stored preferences and schedules the
 * stored reminders again.
 */
package net.dravafen.papertrell.components.microapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.ShowAlert;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.NavigateToComponent;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timer and alarm reminders micro app
 */

@SuppressLint("DefaultLocale")
public class MA10 extends Activity
{

    // image and its properties
    private ImageView ivHeaderBG;

    // buttons
    private ImageButton btnTimer, btnAlarm, btnAddNew;

    // header title
    private PTextView tvHeaderTitle;

    // background imageView
    private ImageView ivBG;

    /**
     * Static handle on the "ma10InstanceId" preferences file. The store* methods write through it
     * without opening it, so init, initDB or onDeviceReboot must assign it before any of them
     * runs.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * Opened by initDB after the instance table has been created. Every list query, insert, update
     * and delete in the activity, the receiver and the async tasks runs through this one
     * processor.
     */
    private DBProcessor dbProcessor;

    /**
     * "MA10_" followed by the instance id with its hyphens removed. For example, id "ab-12-cd"
     * gives "MA10_ab12cd". The field is static, so initDB, resetAlarmOnReboot and
     * ExecuteInComponentAsync all overwrite the one value in use. It is also sent to the timer
     * service as the "tableName" extra.
     */
    public static String MA10_TABLE_NAME;

    /**
     * Static list of the rows loaded by the last bindList call. It is cleared and refilled in
     * place, and the adapter is built on the same list, so positions taken from the adapter index
     * straight into it.
     */
    private static ArrayList<TimerRemiderData> arrTimerReminderDBData = new ArrayList<TimerRemiderData>();

    /**
     * Created once by setAdapter, and later refreshed through notifyDatasetChanged.
     */
    private MA10Adapter ma10AdapterItems;

    private ListView lvContent;
    /**
     * Maps the id of each timer inserted with startNow "true" to its position. On the first bind,
     * bindList remaps each id to its index in the bound list, or drops it when the stored Status
     * is not 0. setAdapter then starts each remaining timer once.
     */
    private HashMap<String, Integer> hmapStartNowIds = new HashMap<String, Integer>();
    /**
     * Id of the last reminder that the add branch of parseJson handled. setAdapter scrolls the
     * list to that row when it first builds the adapter.
     */
    private String IdFromInternalLink = "";
    /**
     * Request codes for MA10AddNew. onActivityResult uses them to tell an added item from an
     * edited one.
     */
    private static final int ADD_NEW_ITEM = 1, UPDATE_ITEM = 2;
    /**
     * Assigned as the tab buttons' view ids in init, so the tab listener can switch on v.getId().
     * The selected value is also sent to MA10AddNew as "selectedTabValue".
     */
    public static final int BTN_TIMER_ID = 1, BTN_ALARM_ID = 2;

    private GlideLib glideLib;

    /**
     * Bundle "method" values, compared without regard to case. Only these two values lead to any
     * database change in parseJson.
     */
    public static final String METHOD_ADD_REMINDER = "addreminder";
    public static final String METHOD_CLEAR_REMINDER = "cleardata";
    /**
     * Reminder kinds, compared without regard to case against the bundle, the properties and each
     * row's Type column.
     */
    public static final String TYPE_TIMER = "timer";
    public static final String TYPE_ALARM = "alarm";
    /**
     * method comes from the bundle. reminderType is the kind currently listed: parseProperties,
     * bindList and onActivityResult set it, and ParsepropertiesAsync defaults it to timer when it
     * is empty.
     */
    private String method, reminderType, internalLink;
    /**
     * Kind requested by the bundle's "remindertype". When it is set, it takes precedence over the
     * ReminderType property for the first bind and for which tab is highlighted.
     */
    private String reminderTypeInternallink;
    private String instanceId;

    private int selectedTabID = BTN_TIMER_ID;
    private LinearLayout llbtnlayout;
    SQLiteDatabase myDataBaseReboot = null;

    /**
     * Stays true until setAdapter builds the adapter for the first time. It gates the startNow
     * remapping in bindList and the one-time pass that starts, resumes and reschedules items.
     */
    private boolean isBindingFirstTime = true;
    private ProgressDialog pdDialog;
    private PTextView tvaddrecords;
    /**
     * Static text that setUI puts into the empty-list view.
     */
    public static String textAddrecords;

    private Drawable drSelector;
    private String headerTitle;
    /**
     * Static image paths filled by parseProperties and read back by setUI.
     */
    public static String backgroundImage, headerImage;
    private ImageView ivheaderShadow;
    /**
     * Public static kind of the selected tab. The tab listener updates it.
     */
    public static String SELECTED_TYPE = TYPE_TIMER;
    // to hold XML data
    private ComponentData componentData;
    /**
     * Parsed in parseProperties. The brightness of headerTxtColor chooses the add-button image,
     * and btnTextColor is passed to the adapter.
     */
    private int headerTxtColor, btnTextColor;
    private HashMap<String, Object> mapExtras = new HashMap<String, Object>();
    private HashMap<String, String> mapProperties = new HashMap<String, String>();
    private boolean isListItemClicked = false;
    private Context mContext;
    private String showHeaderTitle;
    /**
     * Set only when onCreate actually registers the receiver, so onDestroy does not unregister a
     * receiver that was never registered when a restored instance finishes early.
     */
    private boolean isReceiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A restored instance is closed right away, so the screen is always built from a fresh
        // launch intent and never from saved state.
        if (savedInstanceState != null)
        {
            finish();
        } else
        {
            setContentView(R.layout.ma10);
            mContext= this;
            Utils.Logv("firstTime", "firstTime_onCreate");
            // Receiver
            IntentFilter filter = new IntentFilter("net.dravafen.papertrell.timer.receiver");
            registerReceiver(timerreceiver, filter);
            isReceiverRegistered = true;

            Utils.setHardWareFlags(getWindow());
            DisplayUtils.setScreenConfiguration(MA10.this);
            Bundle mBundle = getIntent().getBundleExtra("BundleExtra");

            // The order matters. init sets componentData and instanceId, configUI needs the views,
            // initDB needs instanceId, and parseExtraData needs dbProcessor and MA10_TABLE_NAME
            // before it inserts or deletes rows.
            init();
            configUI();

            // create db
            dbProcessor = initDB(mContext,false);
            // Runs on the main thread before the async task starts, so any rows it inserts are
            // already present when bindList queries the table.
            parseExtraData(mBundle);
            // Parses the properties and binds the list off the main thread, then builds the
            // adapter in onPostExecute.
            AsyncTaskExecutor.executeConcurrently(new ParsepropertiesAsync(), new Void[0]);
           initListener();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (isReceiverRegistered)
        {
            unregisterReceiver(timerreceiver);
        }
    }

    /**
     * Parse Extra data
     * @param mBundle
     */
    @SuppressWarnings({ "unchecked" })
    private void parseExtraData(Bundle mBundle)
    {
        // A null bundle leaves every default in place. Otherwise "contextKey" gives the fallback
        // link, "remindertype" picks the tab, and "method" with "param" or "parameters" gives the
        // JSON commands.
        if(mBundle!=null)
        {
        // An absent "hashMapExtra" entry gives null, which the next check skips.
        mapExtras = ((HashMap<String, Object>) (mBundle.getSerializable("hashMapExtra")));

        if (mapExtras != null)
        {
            if (mapExtras.containsKey("contextKey"))
            {
                internalLink = mapExtras.get("contextKey").toString();
            }

            Object objMethod = mapExtras.get("method");
            Object objReminderType = mapExtras.get("remindertype");

            // Only "timer" or "alarm", in any case, change selectedTabID. Any other value still
            // becomes reminderTypeInternallink, while the tab stays at its BTN_TIMER_ID default.
            if (objReminderType != null)
            {
                reminderTypeInternallink = (String) mapExtras.get("remindertype");

                if (reminderTypeInternallink.equalsIgnoreCase(TYPE_TIMER))
                {
                    selectedTabID = BTN_TIMER_ID;
                } else if (reminderTypeInternallink.equalsIgnoreCase(TYPE_ALARM))
                {
                    selectedTabID = BTN_ALARM_ID;
                }
            }

            if (objMethod != null)
            {
                // method
                method = (String) mapExtras.get("method");

                try
                {
                    // A clear that carries "param" deletes only the listed ids. A clear without it
                    // drops the whole instance table.
                    if (method.equalsIgnoreCase(METHOD_CLEAR_REMINDER))
                    {
                        // Clear the listed reminders
                        if (mapExtras.containsKey("param"))
                        {
                            JSONArray arrParam = new JSONArray(mapExtras.get("param").toString());
                            parseJson(arrParam);
                        }

                        // Direct DB Clear
                        else
                        {
                            // get DBProcessor
                            DBProcessor dbProcessor = new DBProcessor(mContext, 1);
                            // Builds the same name that initDB uses. For example, instance id
                            // "ab-12" gives "DROP TABLE IF EXISTS MA10_ab12".
                            String dropTableQuery = "DROP TABLE IF EXISTS" + " MA10_" + instanceId.replace("-", "");
                            dbProcessor.executeDBManagement(dropTableQuery);
                            dbProcessor.closeDB();
                        }
                    }

                    // Insertion query
                    else
                    {
                        // Every method other than a clear reads "parameters". parseJson only acts
                        // on addreminder and cleardata, so any other method changes nothing.
                        JSONArray arrParam = new JSONArray(mapExtras.get("parameters").toString());
                        parseJson(arrParam);
                    }
                } catch (JSONException e)
                {
                    // Only a malformed array string reaches this catch, because parseJson catches
                    // errors for each item itself. No row has been touched at that point.
                    CustomLog.writeCustomLog("MA10 parseExtraData :- "+e);
                    e.printStackTrace();
                }

            }
        } 
        }
    }

    /** convertTimeformatToMillis()
     * 
     * @param time
     * @return long value
     */
    public long convertTimeformatToMillis(String time)
    {
        // Accepts digits:digits:digits for the whole string, with no range check on the parts. For
        // example, "01:30:05" gives 3600000 + 1800000 + 5000 = 5405000 ms, and "0:90:00" gives
        // 5400000. A string that does not match shows a toast and returns 0.
        long ms = 0;

        // Matching ##:##:##
        Pattern p = Pattern.compile("(\\d+):(\\d+):(\\d+)");
        Matcher m = p.matcher(time);

        if (m.matches())
        {
            int hrs = Integer.parseInt(m.group(1));
            int min = Integer.parseInt(m.group(2));
            int secs = Integer.parseInt(m.group(3));
            ms = hrs * 60L * 60L * 1000L + min * 60 * 1000 + secs * 1000;
            System.out.println("hrs=" + hrs + " min=" + min + " ms=" + ms);
        }

        else
        {
            Utils.showToast(mContext, "Bad Time Format");
        }

        return ms;
    }

    private void startTimerService(Intent i)
    {
        try
        {
            // pass current instance table name
            i.putExtra("tableName", MA10_TABLE_NAME);

            startService(i);
        }

        catch (Exception e)
        {
            // Any failure to start the service is logged and swallowed, so the row updates made by
            // the caller stay in place.
            CustomLog.writeCustomLog("MA10 Start Timer Service:- "+e.getMessage());
        }
    }

    /**
     * The date is read as day/month/year and the time as hours:minutes:seconds, both in the
     * device's default time zone. A part that does not match leaves its fields at 0 and only
     * prints a message.
     */
    public long convertDateTimeFormatToMillis(String date, String time)
    {
        int mDay = 0, mMonth = 0, mYear = 0;
        int mHour = 0, mMin = 0, mSecs = 0;

        Pattern pD = Pattern.compile("(\\d+)/(\\d+)/(\\d+)");
        Pattern pT = Pattern.compile("(\\d+):(\\d+):(\\d+)");

        Matcher mD = pD.matcher(date);
        Matcher mT = pT.matcher(time);

        if (mD.matches())
        {
            mDay = Integer.parseInt(mD.group(1));
            mMonth = Integer.parseInt(mD.group(2));
            mYear = Integer.parseInt(mD.group(3));
        } else
        {
            System.out.println("Bad Date Format");
        }

        if (mT.matches())
        {
            mHour = Integer.parseInt(mT.group(1));
            mMin = Integer.parseInt(mT.group(2));
            mSecs = Integer.parseInt(mT.group(3));
        } else
        {
            System.out.println("Bad Time Format");
        }

        Calendar timeInMillisalarm = Calendar.getInstance();
        // Calendar months count from zero, so a parsed month of 3 becomes index 2. set() does not
        // touch the MILLISECOND field, so the result keeps the current sub-second part of the
        // clock.
        timeInMillisalarm.set(mYear, mMonth - 1, mDay, mHour, mMin, mSecs);

        return timeInMillisalarm.getTimeInMillis();
    }

    /** parseJson for timer and alarm
     * 
     * @param arrJson
     */
    private void parseJson(JSONArray arrJson)
    {

        // Add Information
        if (method.equalsIgnoreCase(METHOD_ADD_REMINDER))
        {
            // Parse Json
            for (int i = 0; i < arrJson.length(); i++)
            {
                try
                {
                    // Input data
                    JSONObject jObjParam = arrJson.getJSONObject(i);
                    String id = jObjParam.getString("id");

                    // if papertrellInternalLink is empty, set context internalLink
                    String papertrellInternalLink = jObjParam.getString("papertrellInternalLink");
                    // An empty link falls back to the bundle's contextKey, so a reminder still
                    // opens the page it was created from.
                    if ((papertrellInternalLink == null || papertrellInternalLink.equalsIgnoreCase("")) && internalLink != null)
                    {
                        papertrellInternalLink = internalLink;
                    }

                    // Stored encoded. bindList and resetAlarmOnReboot decode it with URLDecoder
                    // when they read it back.
                    papertrellInternalLink = Encoder.utf8Encode(papertrellInternalLink);

                    String time = jObjParam.getString("time");
                    String title = jObjParam.getString("title");
                    String type = jObjParam.getString("type");
                    String date = jObjParam.getString("date");
                    String startNow = jObjParam.getString("startNow");

                    // Intialize
                    int statusTimer = 0;
                    int statusAlarm = 1;

                    long startTime = 0, endTime = 0, timemillis = 0;
                    // Overwritten for each item, so after a batch the list scrolls to the last
                    // item that was parsed.
                    IdFromInternalLink = id;

                    // Sqlite Insertion table
                    String query = "";

                    if (type.equalsIgnoreCase(TYPE_TIMER))
                    {
                        // Start Now option
                        if (startNow.equalsIgnoreCase("true"))
                        {
                            startTime = System.currentTimeMillis();
                            long timeInMillis = convertTimeformatToMillis(time);
                            endTime = startTime + timeInMillis;

                            // store id and index
                            hmapStartNowIds.put(id, i);

                            Utils.Logd("endTime", "endTime" + endTime + ":timeInMillis" + timeInMillis + ":startTime" + startTime);
                        }

                        else if (startNow.equalsIgnoreCase("false"))
                        {
                            startTime = 0;
                            endTime = 0;
                        }

                        // Text values are quoted and escaped with sqlEscapeString, the times are
                        // written as quoted digits, and EventIdentifier and TimeRemaining are
                        // empty. Because Id is the primary key, inserting an existing id adds no
                        // second row.
                        query = "INSERT INTO '" + MA10_TABLE_NAME + "' ('Id','Title','Interval','StartTime','EndTime','Type','PapertrellInternalLink','EventIdentifier','Status','TimeRemaining') VALUES (" + String.format("%s,%s,%s,'%s','%s',%s,%s,'%s',%d,'%s'", DatabaseUtils.sqlEscapeString(id), DatabaseUtils.sqlEscapeString(title), DatabaseUtils.sqlEscapeString(time), String.valueOf(startTime), String.valueOf(endTime), DatabaseUtils.sqlEscapeString(type), DatabaseUtils.sqlEscapeString(papertrellInternalLink), "", statusTimer, "") + ")";
                    }

                    else if (type.equalsIgnoreCase(TYPE_ALARM))
                    {
                        // ALARM : EndTime holds the alarm time in millis
                        timemillis=convertDateTimeFormatToMillis(date, time);
                      
                        query = "INSERT INTO '" + MA10_TABLE_NAME + "' ('Id','Title','Interval','StartTime','EndTime','Type','PapertrellInternalLink','EventIdentifier','Status','TimeRemaining') VALUES (" + String.format("%s,%s,%s,'%s','%s',%s,%s,'%s',%d,'%s'", DatabaseUtils.sqlEscapeString(id), DatabaseUtils.sqlEscapeString(title), DatabaseUtils.sqlEscapeString(time), String.valueOf(startTime), timemillis, DatabaseUtils.sqlEscapeString(type), DatabaseUtils.sqlEscapeString(papertrellInternalLink), "", statusAlarm, "") + ")";
                    }

                    // If the type is neither timer nor alarm, query is still the empty string when
                    // it is executed.
                    dbProcessor.executeDBManagement(query);

                    // Alarm call
                    MA10AddNew.setOrStopAlarm(false, mContext, id, timemillis, "", time, type,false);

                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                    CustomLog.writeCustomLog("MA10 parseJson:- "+e.getMessage());
                }
            }
        }

        // Clear Information
        else if (method.equalsIgnoreCase(METHOD_CLEAR_REMINDER))
        {
            long startTime = 0;
            // Parse Json
            for (int i = 0; i < arrJson.length(); i++)
            {
                try
                {
                    // Input data
                    JSONObject jObjParam = arrJson.getJSONObject(i);
                    String id = jObjParam.getString("id");

                    String query = "DELETE FROM " + MA10_TABLE_NAME + " WHERE Id =" + DatabaseUtils.sqlEscapeString(id);
                    Utils.Logd("PARSEJSON QUERY DELETE", "PARSEJSON QUERY DELETE " + query);
                    dbProcessor.executeDBManagement(query);

                    MA10AddNew.setOrStopAlarm(false, mContext, id, startTime, "", "", "",true);
                    
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                    CustomLog.writeCustomLog("MA10 parseJson METHOD_CLEAR_REMINDER:- "+e.getMessage());
                }
            }
        }
    }

    /**
     * Initialize Views and variables
     * 
     */
    private void init()
    {
        // Reads the global current component. Its instance id decides which table this screen
        // uses, so init must run before initDB.
        componentData = PapyrusConst.CURRENT_COMPONENT_DATA;

        pdDialog = Utils.getNewProgressDialog(mContext, "", false, true);
        
        tvHeaderTitle = (PTextView) findViewById(R.id.tvTitle);
        instanceId = componentData.getInstanceID();
        // setup the components in the page
        ivHeaderBG = (ImageView) findViewById(R.id.ivHeaderBG);

        btnTimer = (ImageButton) findViewById(R.id.btnTimer);
        btnAlarm = (ImageButton) findViewById(R.id.btnAlarm);
        llbtnlayout = (LinearLayout) findViewById(R.id.llbtnlayout);
        // A translucent black bar (alpha 0x99) behind the tab buttons.
        llbtnlayout.setBackgroundColor(Color.parseColor("#99000000"));
        ivBG = (ImageView) findViewById(R.id.ivBG);

        lvContent = (ListView) findViewById(R.id.lvContent);
        btnAddNew = (ImageButton) findViewById(R.id.btnAddNew);
        
        ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);

        tvaddrecords = (PTextView) findViewById(R.id.tvemptyview);

        // listener's
        btnTimer.setOnClickListener(onClick);
        btnAlarm.setOnClickListener(onClick);

        // id set for button
        btnTimer.setId(BTN_TIMER_ID);
        btnAlarm.setId(BTN_ALARM_ID);
        // Opens the same preferences file that initDB and the store* methods use.
        mSharedPreferences = mContext.getSharedPreferences("ma10InstanceId", 0);
    }

    // listener to tabs
    private View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Remembered so that onActivityResult and addNewTimerAlarm know which kind to reload.
            selectedTabID = v.getId();
            
            switch (v.getId())
            {
                case BTN_TIMER_ID:
                	Utils.Logv("firstTime", "firstTime_onTimerButton");
                    try
                    {
                    	// bindList runs on the main thread here. runOnUiThread called from the UI
                    	// thread runs its Runnable at once, so the adapter sees the new rows right
                    	// away.
                    	SELECTED_TYPE=TYPE_TIMER;
                        bindList(SELECTED_TYPE);
                        runOnUiThread(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                // Builds the adapter on the first call. Later calls only pass the
                                // refreshed list to the existing adapter.
                                setAdapter();
                                lvContent.invalidate();
                                ma10AdapterItems.notifyDatasetChanged(arrTimerReminderDBData);
                                setButtonStatus(TYPE_TIMER);

                            }
                        });
                    }

                    catch (UnsupportedEncodingException e)
                    {
                        CustomLog.writeCustomLog("MA10 onTimerCatch:- "+e);
                        e.printStackTrace();
                    }
                    break;

                case BTN_ALARM_ID:
                	Utils.Logv("firstTime", "firstTime_onAlarmButton");
                    try
                    {
                        SELECTED_TYPE = TYPE_ALARM;
                        bindList(SELECTED_TYPE);
                        runOnUiThread(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                setAdapter();
                                lvContent.invalidate();
                                ma10AdapterItems.notifyDatasetChanged(arrTimerReminderDBData);
                                setButtonStatus(TYPE_ALARM);
                            }
                        });
                        
                    }

                    catch (UnsupportedEncodingException e)
                    {
                        Utils.Loge("onTimerCatch", "onTimerCatch " + e);
                        CustomLog.writeCustomLog("MA10 onTimerCatch:- "+e);
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * set Add New button image according to header text colour
     */
    private void setAddNewBtnBG()
    {
        // A header text brightness above 130 chooses the hover variant of the add image. Lower
        // values choose the plain one.
        if (ColorUtils.getBrightness(headerTxtColor) > 130)
        {
            btnAddNew.setImageDrawable(getResources().getDrawable(R.drawable.add_new_flash_card_hover));
        } else
        {
            btnAddNew.setImageDrawable(getResources().getDrawable(R.drawable.add_new_flash_card));
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * setButtonApha()
     * 
     * @param v
     * @param isSelected
     */
    public void setButtonApha(View v, boolean isSelected)
    {
        // A zero-length AlphaAnimation with fillAfter holds the view at its end alpha. The
        // selected tab stays at 1.0 and the other drops to 0.5.
        AlphaAnimation alpha = new AlphaAnimation(1F, 1F);
        if (isSelected)
        {
            alpha = new AlphaAnimation(1F, 1F);
        } else
        {
            alpha = new AlphaAnimation(1F, 0.5F);
        }

        // duration is zero - animation is executed immediately
        alpha.setDuration(0);
        // finish all previous animation on this view
        v.clearAnimation();
        // keep the final alpha after the animation
        alpha.setFillAfter(true);
        // start new animation on this view
        v.startAnimation(alpha);
    }

    private void initListener()
    {
        btnAddNew.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens MA10AddNew in add mode, with no id and no prefill.
                addNewTimerAlarm(null, null,false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK reloads the list, so a cancelled add or edit leaves the current rows as
        // they are.
        if (resultCode == Activity.RESULT_OK)
        {
            // The kind to reload comes from the selected tab, not from the kind last bound.
            if (selectedTabID == BTN_TIMER_ID)
            {
                reminderType = TYPE_TIMER;
            } else if (selectedTabID == BTN_ALARM_ID)
            {
                reminderType = TYPE_ALARM;
            }

            if (requestCode == ADD_NEW_ITEM)
            {
                try
                {
                    bindList(reminderType);
                    // The adapter is only built when the reloaded kind has rows. The following
                    // notifyDataSetChanged relies on an adapter created earlier.
                    if(arrTimerReminderDBData!=null && arrTimerReminderDBData.size()>0){
                    setAdapter();
                    }
                } catch (UnsupportedEncodingException e)
                {
                    CustomLog.writeCustomLog("MA10 onActivityResult :- "+e);
                    e.printStackTrace();
                }
                ma10AdapterItems.notifyDataSetChanged();
            }

            else if (requestCode == UPDATE_ITEM)
            {
                try
                {
                    // Rows are edited in place, so reloading the list and notifying the existing
                    // adapter is enough.
                    bindList(reminderType);
                } catch (UnsupportedEncodingException e)
                {
                    CustomLog.writeCustomLog("MA10 UnsupportedEncodingException :- "+e);
                    e.printStackTrace();
                }
                ma10AdapterItems.notifyDataSetChanged();
            }
        }
    }

    /**
     * AddNewTimerAlarm()
     * @param textToFill
     * @param id
     * @param isUpdating
     */
    private void addNewTimerAlarm(String textToFill, String id, boolean isUpdating)
    {
        Intent intent = new Intent(mContext, MA10AddNew.class);
        // Any reminderType other than "timer" opens the editor on the alarm tab.
        // ParsepropertiesAsync.onPostExecute defaults reminderType to timer, so the value is set
        // before the add button is used.
        if(reminderType.equalsIgnoreCase("timer")){
            selectedTabID = BTN_TIMER_ID;}
            else{
                selectedTabID = BTN_ALARM_ID;
            }
        intent.putExtra("selectedTabValue", selectedTabID);

        if (id != null)
        {
            intent.putExtra("Id", id);
        }

        if (isUpdating)
        {
            // The request code here decides which branch of onActivityResult refreshes the list.
            startActivityForResult(intent, UPDATE_ITEM);
        }

        else
        {
            startActivityForResult(intent, ADD_NEW_ITEM);
        }
    }

    /**
     * For a normal launch, stores the instance id, base directory, book id, book name and database
     * path so a later reboot can rebuild them. In the reboot case, reads them back into the global
     * constants. In both cases it then creates the instance table and the settings table.
     */
    private DBProcessor initDB(Context context, boolean fromDeviceReboot)
    {
        mSharedPreferences = mContext.getSharedPreferences("ma10InstanceId", 0);
        if (!fromDeviceReboot)
        {
            storeInstanceId(mContext, instanceId);
            storeBaseDirectory(mContext, PapyrusConst.PAPYRUS_BASE_DIRECTORY);
            storeBookId(mContext, PapyrusConst.CURRENT_BOOK_ID);
            storeBookName(mContext, PapyrusConst.APP_NAME);
            storeBookDbPath(mContext);
        }else
        {
            instanceId = getInstanceId(context);
            PapyrusConst.CURRENT_BOOK_ID = getBookId(mContext);
            // In the reboot case the stored base directory gets the book id appended.
            // onDeviceReboot restores the base directory without it.
            PapyrusConst.PAPYRUS_BASE_DIRECTORY = getFromStoredBaseDirPref(mContext)+"/"+PapyrusConst.CURRENT_BOOK_ID;
            
        }
        DBProcessor dbProcessor = new DBProcessor(context, 1);
        // A null instance id gives the bare name "MA10_".
        MA10_TABLE_NAME = "MA10_" + (instanceId != null ? TextUtils.replaceWith(instanceId, "-", "") : "");

        Utils.Logd("ma10Table : ", "ma10Table : " + MA10_TABLE_NAME);

        // MA10 table query
        String createTableQuery = "CREATE TABLE IF NOT EXISTS '" + MA10_TABLE_NAME + "'('Id' TEXT PRIMARY KEY NOT NULL UNIQUE,'Title' TEXT ,'Interval' TEXT,'StartTime' DATETIME,'EndTime' DATETIME,'Type' TEXT,'PapertrellInternalLink' TEXT,'EventIdentifier' TEXT,'Status' INTEGER DEFAULT 0,'TimeRemaining' TEXT)";

        Boolean.valueOf(dbProcessor.executeDBManagement(createTableQuery));
        dbProcessor.executeDBManagement(Utils.getSettingsTableQuery());

        return dbProcessor;
    }

    /**
     * set the add new button and header heights to the top bar height.
     */
    private void configUI()
    {

        FrameLayout.LayoutParams btnAddNewParam = (FrameLayout.LayoutParams) btnAddNew.getLayoutParams();
        // Gives the add button and the header image the app's top bar height, so this header lines
        // up with other screens.
        btnAddNewParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        btnAddNew.setLayoutParams(btnAddNewParam);

        FrameLayout.LayoutParams ivHeaderParam = (FrameLayout.LayoutParams) ivHeaderBG.getLayoutParams();
        ivHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        ivHeaderBG.setLayoutParams(ivHeaderParam);
    }

    /**
     * set the images and header text of the screen
     */
    private void setUI()
    {

        // Refreshes the display size first, because the image width limit and the title width
        // below are derived from it.
        DisplayUtils.setCurrentScreenDimension(mContext);

        Bundle budnle = new Bundle();
        // Images may be 50 px wider than the screen. The title is given the screen width minus 150
        // px, leaving room for the header buttons.
        budnle.putInt("maxWidth", (DisplayUtils.CURRENT_DISPLAY_WIDTH + 50));
        GlideUtils glideUtils = new GlideUtils();
        glideUtils.setBackgroundImage(mContext, MA10.backgroundImage, ivBG, budnle);
        glideUtils.setHeaderImage(mContext, MA10.headerImage, ivHeaderBG, budnle);

        TextUtils.setHeaderTextProperties(tvHeaderTitle, headerTxtColor, headerTitle, (DisplayUtils.CURRENT_DISPLAY_WIDTH - 150), showHeaderTitle);
        tvaddrecords.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
        	
            @Override
            public void onGlobalLayout()
            {
            }
        });

        tvaddrecords.setText(textAddrecords);

    }

    @SuppressLint("NewApi")
    private void setButtonStatus(String reminderType)
    {
        // Any kind other than timer or alarm leaves both buttons' opacity unchanged.
        if (reminderType.equalsIgnoreCase(TYPE_TIMER))
        {
            setButtonApha(btnTimer, true);
            setButtonApha(btnAlarm, false);

        } else if (reminderType.equalsIgnoreCase(TYPE_ALARM))
        {
            setButtonApha(btnAlarm, true);
            setButtonApha(btnTimer, false);
        }
    }

    /**
     * The row is deleted first. A running timer is then stopped through the service and the
     * adapter item, or an alarm is cancelled through setOrStopAlarm, and the list is rebound.
     */
    private void showDeleteAlert(final String timerID, String title, final String type, final String interval)
    {
        // Delete Alert Box
        new ShowAlert(mContext, "Do you want to delete '" + title + "'?", "Yes", "No", "", new ShowAlert.ShowAlertListener()
        {
            @Override
            public void onPositiveBtnClicked()
            {
                // Delete
                dbProcessor.executeDBManagement("delete from " + MA10_TABLE_NAME + " where Id=" + DatabaseUtils.sqlEscapeString(timerID));

                try
                {
                    // For Timer
                    if (type.equalsIgnoreCase(TYPE_TIMER))
                    {
                        // if timer running, stop it
                        if (Ma10IntentService.mapRunningTimer.containsKey(timerID))
                        {
                            stopTimer(timerID);
                            
                            // Uses the adapter's position for this id because the tapped position
                            // may not match once the list has been rebound.
                            arrTimerReminderDBData.get(ma10AdapterItems.getPositionById(timerID)).stopTimerAlarm(timerID, mContext);
                        }
                    }

                    // For Alarm
                    else if (type.equalsIgnoreCase(TYPE_ALARM))
                    {
                    	Utils.Logv("firstTime", "firstTime_setOrStopAlarm_onShowDeleteAlert");
                        MA10AddNew.setOrStopAlarm(false, mContext, timerID, 0, "", interval, type,true);
                    }

                    // Rebinds the current kind so the deleted row leaves the shared list before
                    // the adapter is notified.
                    bindList(reminderType);
                } catch (UnsupportedEncodingException e)
                {
                    CustomLog.writeCustomLog("MA10 showDeleteAlert :- "+e);
                    e.printStackTrace();
                }
                ma10AdapterItems.notifyDatasetChanged(arrTimerReminderDBData);
            }

            @Override
            public void onNegativeBtnClicked()
            {

            }
        });
    }

    /**
     * stopTimer()
     * @param id
     */
    private void stopTimer(String id)
    {
        // The forceStopOnly extra asks the service to stop this id without starting it again.
        Intent i = new Intent(mContext, Ma10IntentService.class);
        i.putExtra("id", id);
        i.putExtra("forceStopOnly", true);
        startTimerService(i);
    }

    /**
     * @param id - unique timer id
     * @param interval - timer interval set by User
     * @param isReset - whether the timer is being reset
     */
    private void startTimer(String id, String interval, boolean isReset)
    {
        // Sets StartTime to now and EndTime to now plus the interval. For example, "00:00:30" at
        // time T gives EndTime T + 30000.
        long startTime = System.currentTimeMillis();
        long timeInMillis = convertTimeformatToMillis(interval);
        long endTime = startTime + timeInMillis;

        // Sqlite updation table
        String query;
        
            // A reset also clears Status to 0 and TimeRemaining to 0. A plain start sets Status to
            // 1 so that setAdapter and reboot handling treat the timer as running.
            if (isReset)
            {
                // Reset : update time intervals, status and time remaining
                query = "update " + MA10_TABLE_NAME + " set StartTime='" + startTime + "',"
                        + "EndTime='" + endTime + "',Status='0',"
                        + "TimeRemaining='0' WHERE Id=" + DatabaseUtils.sqlEscapeString(id);
            }else{
            // Timer Start : update time intervals and status
            query = "update " + MA10_TABLE_NAME + " set StartTime='" + startTime + "',EndTime='" + endTime + "',"
                    + "Status='1' WHERE Id=" + DatabaseUtils.sqlEscapeString(id);
        }
        // execute table query
        try
        {
            dbProcessor.executeDBManagement(query);
        }

        catch (Exception e)
        {
        	CustomLog.writeCustomLog("MA10 startTimer :- "+e);
            myDataBaseReboot.rawQuery(query, null);
        }

        // The service gets the interval in milliseconds and the reset flag. The database already
        // holds the matching times at this point.
        Intent i = new Intent(mContext, Ma10IntentService.class);
        i.putExtra("id", id);
        i.putExtra("isReset", isReset);
        i.putExtra("interval", timeInMillis);

        startTimerService(i);
    }

    /**
     * resumeTimer()
     * @param id
     * @param interval
     */
    private void resumeTimer(String id, long interval)
    {
        // interval is the remaining time in milliseconds, not the original length. For example,
        // 45000 ms left gives EndTime now + 45000 and Status 1.
        long startTime = System.currentTimeMillis();
        long endTime = startTime + interval;

        String query = "update " + MA10_TABLE_NAME + " set StartTime='" + startTime + "',EndTime='" + endTime + "',"
                + "Status='1' WHERE Id=" + DatabaseUtils.sqlEscapeString(id);

        // execute table query
        try
        {
            dbProcessor.executeDBManagement(query);
        }

        catch (Exception e)
        {
        	CustomLog.writeCustomLog("MA10 resumeTimer :- "+e);
            myDataBaseReboot.rawQuery(query, null);
        }

        // No isReset extra is sent, so the intent carries only the id and the remaining
        // milliseconds.
        Intent i = new Intent(mContext, Ma10IntentService.class);
        i.putExtra("id", id);
        i.putExtra("interval", interval);

        startTimerService(i);
    }

    /**
     * PauseTimer()
     * @param id
     */
    private void pauseTimer(String id)
    {
        // Sends only the id, without the forceStopOnly flag or an interval. The paused remaining
        // time comes back through event 4 of timerreceiver.
        Intent i = new Intent(mContext, Ma10IntentService.class);
        i.putExtra("id", id);
        startTimerService(i);
    }

    /** buttonClicked()
     * @param v
     * @param buttonID
     */
    @SuppressLint("NewApi")
    public void buttonClicked(View v, int buttonID)
    {
        // Current TimerID clicked
        final int position = (Integer) v.getTag();
        final String timerID = arrTimerReminderDBData.get(position).getId();
        final int positionByID = ma10AdapterItems.getPositionById(timerID);
        final String remainingInterval = arrTimerReminderDBData.get(positionByID).getTimerReminderInterval();
        final long timeRemaining = arrTimerReminderDBData.get(positionByID).getTimeRemaining();

        Utils.Logv("TIMER", "START   ");
        Utils.Logv("TIMER", "Position : " + position);
        Utils.Logv("TIMER", "Timer ID : " + timerID);
        Utils.Logv("TIMER", "Position by Timer ID : " + positionByID);
        Utils.Logv("TIMER", "Remaining Interval : " + remainingInterval);
        Utils.Logv("TIMER", "Time Remaining : " + timeRemaining);
        Utils.Logv("TIMER", "END");

        switch (buttonID)
        {
        // Start Timer button
            case 1:
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Each timer action checks the row's Type, so timer buttons on an alarm
                        // row do nothing.
                        if (arrTimerReminderDBData.get(positionByID).getType().equalsIgnoreCase(TYPE_TIMER))
                        {
                            startTimer(timerID, remainingInterval, false);
                        }
                    }
                });

                break;

                // Resume Timer OR Completed Timer Start button :
            case 2:
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (arrTimerReminderDBData.get(positionByID).getType().equalsIgnoreCase(TYPE_TIMER))
                        {
                            resumeTimer(timerID, timeRemaining);
                        }
                    }
                });

                break;

                // Pause Timer button:
            case 3:
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (arrTimerReminderDBData.get(positionByID).getType().equalsIgnoreCase(TYPE_TIMER))
                        {
                            pauseTimer(timerID);
                        }
                    }
                });
                break;

                // Start NOW Timer button :
            case 4:
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (arrTimerReminderDBData.get(positionByID).getType().equalsIgnoreCase(TYPE_TIMER))
                        {
                            // Clears the in-memory status and remaining time first, so the row
                            // shows a fresh timer before the service reports back.
                            arrTimerReminderDBData.get(position).setStatus(0);
                            arrTimerReminderDBData.get(position).setTimeRemaining(0);
                            startTimer(timerID, remainingInterval, true);
                        }
                    }
                });
                break;

                // Delete Timer button :
            case 5:
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        showDeleteAlert(timerID, arrTimerReminderDBData.get(position).getTimerReminderTitle(), arrTimerReminderDBData.get(position).getType(), arrTimerReminderDBData.get(position).getTimerReminderInterval());
                    }
                });
                break;

                // Alarm ON button :
            case 6:
                long l = (long) (Long.parseLong(arrTimerReminderDBData.get(positionByID).getEndTime()) * 0.001);
                if (arrTimerReminderDBData.get(positionByID).getType().equalsIgnoreCase(TYPE_ALARM))
                {
                    // Switching an alarm on stores Status 1 even if its time has passed. It is
                    // only scheduled when EndTime is now or later. For example, an EndTime one
                    // minute ago leaves the alarm on but not scheduled.
                    String query = "update " + MA10_TABLE_NAME + " set Status='1',TimeRemaining='0' WHERE Id="
                            + DatabaseUtils.sqlEscapeString(arrTimerReminderDBData.get(positionByID).getId());

                    dbProcessor.executeDBManagement(query);

                    // Store Updated Value
                    arrTimerReminderDBData.get(positionByID).setStatus(1);
                  
                    Utils.Logv("firstTime", "firstTime_setOrStopAlarm_onToggleON");
                    if(Long.parseLong(arrTimerReminderDBData.get(positionByID).getEndTime())>=System.currentTimeMillis()){
                    	
                    MA10AddNew.setOrStopAlarm(false, mContext, timerID, Long.parseLong(arrTimerReminderDBData.get(positionByID).getEndTime()), arrTimerReminderDBData.get(positionByID).getTimerReminderTitle(), arrTimerReminderDBData.get(positionByID).getTimerReminderInterval(), arrTimerReminderDBData.get(positionByID).getType(),false);
                    }
                }
                break;

                // Alarm OFF
            case 7:
             
                if (arrTimerReminderDBData.get(positionByID).getType().equalsIgnoreCase(TYPE_ALARM))
                {
                	
                    // Switching off stores Status 0 and calls setOrStopAlarm with time 0 and the
                    // final flag true, as the delete path does.
                    String query = "update " + MA10_TABLE_NAME + " set Status='0',TimeRemaining='0'"
                            + " WHERE Id=" + DatabaseUtils.sqlEscapeString(arrTimerReminderDBData.get(positionByID).getId());

                   
                    dbProcessor.executeDBManagement(query);

                    // Store Updated Value
                    arrTimerReminderDBData.get(position).setStatus(0);

                    // Cancel Alarm Manager
                  Utils.Logv("OFF", "OFF_insideToggle_OFF");
                    MA10AddNew.setOrStopAlarm(false, mContext, timerID, 0, arrTimerReminderDBData.get(positionByID).getTimerReminderTitle(), arrTimerReminderDBData.get(positionByID).getTimerReminderInterval(), arrTimerReminderDBData.get(positionByID).getType(),true);
                }
                break;

                // Setting the List item click
            case 8:
                isListItemClicked = true;
                final TimerRemiderData currItem = arrTimerReminderDBData.get(position);
                String internalLink = currItem.getPapertrellInternalLink();

                // A null link does nothing. Links with the prefix checked here go to
                // CustomWebClient, and all others are resolved by NavigateToComponentAsynch in the
                // background while the progress dialog shows.
                if (internalLink != null)
                {
                        if(internalLink.startsWith("papertrell")){
                            CustomWebClient.getInstance().processUrl(mContext, internalLink, null, null);
                        }else{
                        // When Utils.doExecuteOnExecutor() is true, the task runs on the shared
                        // thread pool. Otherwise it uses plain execute.
                        if (Utils.doExecuteOnExecutor())
                        {
                            new NavigateToComponentAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, internalLink);
                        } else
                        {
                            new NavigateToComponentAsynch().execute(internalLink);
                        }
                        }

                }

                break;

            default:
                break;
        }
    }

    /**
     * setAdapter()
     */
    private void setAdapter()
    {
    	Utils.Logv("firstTime", "firstTime_onsetadapter");
        // The first call builds the adapter and, while isBindingFirstTime is set, runs a one-time
        // pass that starts the startNow timers, reschedules alarms on the alarm tab and resumes
        // running items. Later calls only notify the adapter.
        if (ma10AdapterItems == null)
        {
          

            if (isBindingFirstTime)
            {
                // These positions were remapped by bindList during this first bind, so they index
                // the current list.
                for (Map.Entry<String, Integer> elem : hmapStartNowIds.entrySet())
                {
                    // get position
                    int pos = elem.getValue();
                    // startTimer
                    startTimer(arrTimerReminderDBData.get(pos).getId(), arrTimerReminderDBData.get(pos).getTimerReminderInterval(), false);
                }
            
            // On the alarm tab, every listed alarm that is on and not yet past is scheduled again at its stored EndTime.
            if (reminderType.equalsIgnoreCase(TYPE_ALARM))
            {
            	Utils.Logv("arraySize", "arraySize "+arrTimerReminderDBData.size());
               if(arrTimerReminderDBData.size()>0){
               TimerRemiderData data = arrTimerReminderDBData.get(arrTimerReminderDBData.size() - 1);
                Utils.Logv("firstTime", "firstTime_onbindingfirst_setadapter_onSetOrStopAlarm");
                for (TimerRemiderData iterable_element : arrTimerReminderDBData)
                {
                // Only alarms that are on and not yet past are scheduled. For example, Status 1
                // with EndTime now + 60000 is scheduled at that absolute time, while Status 0 is
                // skipped.
                if (iterable_element.getStatus() == 1 && Long.parseLong(iterable_element.getEndTime()) >= System.currentTimeMillis())
                MA10AddNew.setOrStopAlarm(false, mContext, iterable_element.getId(), Long.parseLong(iterable_element.getEndTime()), iterable_element.getTimerReminderTitle(), iterable_element.getTimerReminderInterval(), iterable_element.getType(),false);
            }}}
            // Timer - Resume Case and Alarm
            for (TimerRemiderData iterable_element : arrTimerReminderDBData)
            {
                // resume running items whose end time is still ahead and that are not running yet
                if (iterable_element.getStatus() == 1 && Long.parseLong(iterable_element.getEndTime()) > System.currentTimeMillis())
                {
                    if (!Ma10IntentService.mapRunningTimer.containsKey(iterable_element.getId()))
                    {
                        // Resumes with what is left. For example, EndTime now + 90000 gives
                        // resumeTimer(id, 90000).
                        resumeTimer(iterable_element.getId(), (Long.parseLong(iterable_element.getEndTime()) - System.currentTimeMillis()));
                    }
                }
            }
                // Cleared so the start, reschedule and resume pass runs only once per activity
                // instance.
                isBindingFirstTime = false;
            }

            // The adapter is given this activity, the list view and the shared list, so later
            // bindList calls change the data it shows.
            ma10AdapterItems = new MA10Adapter(mContext, R.layout.ma10_table_item, arrTimerReminderDBData, btnTextColor, "#ffffff", this, lvContent);
            
            lvContent.setAdapter(ma10AdapterItems);
           

            // Set Position  
            if (IdFromInternalLink != null)
            {
                // Scrolls to the row of the last reminder added from the bundle, using the
                // position the adapter reports for that id.
                lvContent.setSelection(ma10AdapterItems.getPositionById(IdFromInternalLink));
                Utils.Logv("posFromInternalLink", "posFromInternalLink " + IdFromInternalLink+" : "+ma10AdapterItems.getPositionById(IdFromInternalLink));
            }
        } else
        {
        	Utils.Logv("firstTime", "firstTime_onsetadapter_else");
            ma10AdapterItems.notifyDatasetChanged(arrTimerReminderDBData);
        }


        // An empty list shows the placeholder. Any rows make both tab buttons visible, even after
        // onPostExecute has hidden them.
        if (arrTimerReminderDBData != null && arrTimerReminderDBData.size() < 1)
        {          
            tvaddrecords.setText("Nothing here yet... Add new!");
            tvaddrecords.setVisibility(View.VISIBLE);
        
        }

        else
        {
        	 btnAlarm.setVisibility(View.VISIBLE);
             btnTimer.setVisibility(View.VISIBLE);
            tvaddrecords.setVisibility(View.GONE);
        }
       
        
    }

    /**
     * bindList()
     * @param type
     * @throws UnsupportedEncodingException 
     */
    @SuppressLint("DefaultLocale")
    private void bindList(String type) throws UnsupportedEncodingException
    {
    	 Utils.Logv("firstTime", "firstTime_onBindList");
        String query;

        // A null or empty kind loads every row. Otherwise the Type column is compared with the
        // lowercased kind.
        if (type == null || type.equals(""))
        {
            // Default Query
            query = "select * from '" + MA10_TABLE_NAME + "'";
        }

        else
        {
            // Based on type
            query = "select * from '" + MA10_TABLE_NAME + "' where Type= '" + (type.toLowerCase()) + "'";
        }

        // Records the kind just bound, null included, so later refreshes reload the same kind.
        reminderType = type;
        Cursor c = dbProcessor.executeQuery(query);

        // Cleared in place rather than replaced, because the adapter holds this same list object.
        arrTimerReminderDBData.clear();

        
        if (c != null && c.moveToFirst())
        {
        	
            do
            {
                String Id = c.getString(c.getColumnIndex("Id"));
                String timerReminderTitle = c.getString(c.getColumnIndex("Title"));
                // Titles are stored URL-encoded. Decoding also turns '+' into a space.
                timerReminderTitle = URLDecoder.decode(timerReminderTitle, "utf-8");
                String timerReminderInterval = c.getString(c.getColumnIndex("Interval"));
                String timerReminderStartTime = c.getString(c.getColumnIndex("StartTime"));
                String timerReminderEndTime = c.getString(c.getColumnIndex("EndTime"));
                String timerReminderType = c.getString(c.getColumnIndex("Type"));
                String timerReminderEventIdentifier = c.getString(c.getColumnIndex("EventIdentifier"));
                String papertrellInternalLink = c.getString(c.getColumnIndex("PapertrellInternalLink"));

                int status = c.getInt(c.getColumnIndex("Status"));

                // Timer start now status
                if (isBindingFirstTime && hmapStartNowIds.containsKey(Id))
                {
                    // if status > 0, remove
                    if (status != 0)
                    {
                        hmapStartNowIds.remove(Id);
                    }
                    // else change index of Id
                    else
                    {
                        hmapStartNowIds.put(Id, arrTimerReminderDBData.size());
                    }
                }

                // Rows inserted by parseJson hold an empty TimeRemaining. The parse then fails, is
                // logged, and leaves 0.
                String timeRemainingStr = c.getString(c.getColumnIndex("TimeRemaining"));
                long timeRemaining = 0;

                // To handle empty string
                try
                {
                    timeRemaining = Long.parseLong(timeRemainingStr);
                } catch (Exception e)
                {
                	CustomLog.writeCustomLog("MA10 bindList :- "+e);
                }

                if (papertrellInternalLink != null)
                {
                    try
                    {
                        papertrellInternalLink = URLDecoder.decode(papertrellInternalLink, "utf-8");
                    } catch (UnsupportedEncodingException e)
                    {
                    	CustomLog.writeCustomLog("MA10 bindList :- "+e);
                        e.printStackTrace();
                    }
                }

                TimerRemiderData timerReminderData = new TimerRemiderData(Id, timerReminderTitle, timerReminderInterval, timerReminderStartTime, timerReminderEndTime, timerReminderType, papertrellInternalLink, timerReminderEventIdentifier, status, timeRemaining);
                arrTimerReminderDBData.add(timerReminderData);
            }
            while (c.moveToNext());
            c.close();
        }
        

    }

    /**
     * read the component properties
     */
    private void parseProperties()
    {

        // Reads the component's property section and uses only its first property map. With none,
        // every property field keeps its current value.
        ArrayList<HashMap<String, String>> propertymaplist = DataProcessor.parseProperties("/sections/section[@name='ComponentProperties']/properties", componentData);

        if (propertymaplist != null && propertymaplist.size() > 0)
        {
            mapProperties = propertymaplist.get(0);
            try
            {
                btnTextColor = TextUtils.parseStringToColor(mapProperties.get("ButtonTextColor"), "#ffffff");
            } catch (Exception e)
            {
                // A parse failure falls back to 16777215, which is 0x00FFFFFF, a colour whose
                // alpha byte is zero.
                btnTextColor = 16777215;
            }

            headerTitle = Utils.getKeyValue(mapProperties, "HeaderText", "");
            showHeaderTitle = Utils.getKeyValue(mapProperties, "ShowHeaderText", "false");
            headerTxtColor = TextUtils.parseStringToColor(Utils.getKeyValue(mapProperties, "HeaderTextColor", "#ffffff"), "#ffffff");

            headerImage = Utils.getKeyValue(mapProperties, "HeaderBackground", HomeComponentProperties.getInstance().getHeaderImagePath());
            backgroundImage = Utils.getKeyValue(mapProperties, "BgImage", "#ffffff");
            // A non-empty ReminderType fixes the screen to one kind. Empty leaves both tabs
            // available and defaults to timer in onPostExecute.
            reminderType = Utils.getKeyValue(mapProperties, "ReminderType", "");

            // The selector is only applied to the list in onPostExecute, and only when it is
            // non-null.
            drSelector = ColorUtils.getLVSelector(mContext, Utils.getKeyValue(mapProperties, "SelectedItemColor", "#44bbbbbb"));
        }

    }

    /**
     * commit() writes synchronously, so the values are on disk before the screen goes on. The
     * method uses the static mSharedPreferences, which must already be assigned.
     */
    public void storeInstanceId(Context mContext, String  instanceId)
    {
       
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("instanceId",  instanceId);
        editor.commit();
    }
public void storeBaseDirectory(Context mContext,String baseDirectory)
    {
        
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("baseDirectory", baseDirectory);
        editor.commit();
    }
public void storeBookId(Context mContext,String BookId)
{
    SharedPreferences.Editor editor = mSharedPreferences.edit();
    editor.putString("bookId", BookId);
    editor.commit();
}

private void storeBookName(Context mContext, String BookName){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("bookName", BookName);
        editor.commit();
    }

/**
 * A second preferences file maps the absolute path of the book's extras database under base
 * directory/book id to the instance id. onDeviceReboot goes through every entry. Each new instance
 * adds its own key, and a repeated path overwrites its entry.
 */
private void storeBookDbPath(Context mContext){
    SharedPreferences mSharedPreferenceDBPath = mContext.getSharedPreferences("ma10DbPath", 0);
    SharedPreferences.Editor editor = mSharedPreferenceDBPath.edit();
    editor.putString(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/"+ PapyrusConst.CURRENT_BOOK_ID + "/PapertrellExtras.sqlite").getAbsolutePath(),  instanceId);
    editor.commit();
}

/**
 * Each getter opens the preferences file itself, so it works from static code, and returns "" for
 * a value that was never stored.
 */
public static String getBookId(Context mContext){
    SharedPreferences mSharedPreferences = mContext.getSharedPreferences("ma10InstanceId", 0);
    return mSharedPreferences.getString("bookId", "");
}

public static String getBookName(Context mContext){
    SharedPreferences mSharedPreferences = mContext.getSharedPreferences("ma10InstanceId", 0);
    // Uri.decode turns percent escapes in the stored name back into characters.
    return Uri.decode((mSharedPreferences.getString("bookName", "")));
}

public static String getFromStoredBaseDirPref(Context mContext)
    {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("ma10InstanceId", 0);
        return mSharedPreferences.getString("baseDirectory", "");
    }


    public static String getInstanceId(Context mContext)
    {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("ma10InstanceId", 0);
        return mSharedPreferences.getString("instanceId", "");
    }

    /**
     * Restores the global book id, base directory and app name from preferences. Then, for each
     * stored database path, it switches instanceId and reschedules that instance's reminders.
     */
    public void onDeviceReboot(Context context,boolean isFromOnStart)
    {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences("ma10InstanceId", 0);
        Utils.Logv("devicereboot", "devicereboot_beforeinitDB");

        SharedPreferences mSharedPreferenceDBPath = mContext.getSharedPreferences("ma10DbPath", 0);

        instanceId = getInstanceId(context);
        PapyrusConst.CURRENT_BOOK_ID = getBookId(context);
        // Restored without the book id suffix that initDB adds in its reboot branch.
        PapyrusConst.PAPYRUS_BASE_DIRECTORY = getFromStoredBaseDirPref(context);
        PapyrusConst.APP_NAME = getBookName(mContext);
        Map<String, ?> keys = mSharedPreferenceDBPath.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet())
        {
            Utils.Logd("map values", entry.getKey() + ": " + entry.getValue().toString());
            // Each value is cast to String, matching what storeBookDbPath writes.
            instanceId = (String) entry.getValue();
            resetAlarmOnReboot(entry.getKey(),(String)entry.getValue(), context);

        }
    }

    private void resetAlarmOnReboot(String dbPath, String instanceId, Context context)
    {
    	
    	  Utils.Logv("devicereboot", "devicereboot_afterinitDB");
    	  Utils.Logv("dbfile", "dbfile"+dbPath);
        // open database
        DBProcessor dbProcessor = new DBProcessor(context, 1);
        // Points the shared static table name at this entry's instance, so later code that uses
        // MA10_TABLE_NAME sees the last instance handled. The dbPath argument is only logged.
        MA10_TABLE_NAME = "MA10_" + (instanceId != null ? TextUtils.replaceWith(instanceId, "-", "") : "");

        // fetch all TimerReminders data code
        String query = "select * from '" + MA10_TABLE_NAME + "'";

        try
        {
            int tableCount = 0;
            Cursor c = dbProcessor.executeQuery(query);
            if (c != null)
            {
                tableCount = c.getCount();
            }
            // An empty or missing result does nothing. A missing table raises SQLiteException,
            // which is caught at the end.
            if (tableCount > 0)
            {
            	Utils.Logv("devicereboot", "devicereboot_afterCursor");
                long rightnow = System.currentTimeMillis();
                if (c != null && c.moveToFirst())
                {

                    do
                    {
                        String Id = c.getString(c.getColumnIndex("Id"));
                        String timerReminderTitle = "";
                        try
                        {
                            timerReminderTitle = c.getString(c.getColumnIndex("Title"));
                                timerReminderTitle = URLDecoder.decode(timerReminderTitle, "utf-8");
                       }catch (UnsupportedEncodingException e)
                       {
                           e.printStackTrace();
                       }
                        String timerReminderInterval = c.getString(c.getColumnIndex("Interval"));
                        String timerReminderStartTime = c.getString(c.getColumnIndex("StartTime"));
                        String timerReminderEndTime = c.getString(c.getColumnIndex("EndTime"));
                        String timerReminderType = c.getString(c.getColumnIndex("Type"));
                        String timerReminderEventIdentifier = c.getString(c.getColumnIndex("EventIdentifier"));
                        String papertrellInternalLink = c.getString(c.getColumnIndex("PapertrellInternalLink"));
                        int status = c.getInt(c.getColumnIndex("Status"));
                        String timeRemainingStr = c.getString(c.getColumnIndex("TimeRemaining"));

                        if (papertrellInternalLink != null)
                        {
                            try
                            {
                                papertrellInternalLink = URLDecoder.decode(papertrellInternalLink, "utf-8");
                            } catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        Utils.Logv("DEVICE REBOOTED", "     ");
                        Utils.Logv("DEVICE REBOOTED", " *** START ***");
                        Utils.Logv("DEVICE REBOOTED", "Id --> " + Id);
                        Utils.Logv("DEVICE REBOOTED", "timerReminderTitle --> " + timerReminderTitle);
                        Utils.Logv("DEVICE REBOOTED", "timerReminderInterval --> " + timerReminderInterval);
                        Utils.Logv("DEVICE REBOOTED", "timerReminderStartTime --> " + timerReminderStartTime);
                        Utils.Logv("DEVICE REBOOTED", "timerReminderEndTime --> " + timerReminderEndTime);
                        Utils.Logv("DEVICE REBOOTED", "timerReminderType --> " + timerReminderType);
                        Utils.Logv("DEVICE REBOOTED", "timerReminderEventIdentifier --> " + timerReminderEventIdentifier);
                        Utils.Logv("DEVICE REBOOTED", "papertrellInternalLink --> " + papertrellInternalLink);
                        Utils.Logv("DEVICE REBOOTED", "status --> " + status);
                        Utils.Logv("DEVICE REBOOTED", "timeRemainingStr --> " + timeRemainingStr);
                        Utils.Logv("DEVICE REBOOTED", "rightnow -->  " + rightnow);

                        long time = 0;
                        // parse long value
                        try
                        {
                            // Time left is EndTime minus now. An unparsable EndTime leaves 0,
                            // which the code below treats as expired.
                            time = Long.parseLong(timerReminderEndTime) - rightnow;

                        } catch (Exception e)
                        {
                        }

                        Utils.Logv("DEVICE REBOOTED", "time -->  " + time);

                        Utils.Logv("DEVICE REBOOTED", "**** END **** ");

                        long timeRemaining = 0;

                        // To handle empty string
                        try
                        {
                            timeRemaining = Long.parseLong(timeRemainingStr);
                        } catch (Exception e)
                        {
                        }

                        // Initialize values to object
                        TimerRemiderData timerReminderData = new TimerRemiderData(Id, timerReminderTitle, timerReminderInterval, timerReminderStartTime, timerReminderEndTime, timerReminderType, papertrellInternalLink, timerReminderEventIdentifier, status, timeRemaining);

                        // Set/ Stop Reminder based on type
                        if (timerReminderType.equals(TYPE_TIMER))
                        {
                            // Check whether timeRemaining exists
                            if (time > 0)
                            {
                                if (status == 1)
                                {
                                	
                                    // set Alarm
                                    timerReminderData.setTimerAlarm(false, Id, time, context, timerReminderTitle, timerReminderInterval, timerReminderType);
                                }
                            }

                            // else Set status to done
                            else
                            {
                                // A running timer whose end passed while the device was off is
                                // stored as finished: Status 2 with 0 remaining.
                                if (status == 1)
                                {
                                    query = "update " + MA10_TABLE_NAME + " set Status='" + 2 + "',TimeRemaining='" + 0 + "' WHERE Id="
                                            + DatabaseUtils.sqlEscapeString(Id);

                                    Utils.Logv("update querydevicereboot", "update querydevicereboot " + query + ", type : " + timerReminderType + ", status :" + status);

                                    dbProcessor.executeDBManagement(query);
                                }
                            }
                        }

                        else if (timerReminderType.equals(TYPE_ALARM))
                        {
                            // Alarm Call
                            if (time > 0)
                            {
                            	Utils.Logv("firstTime", "firstTime_setOrStopAlarm_onDeviceReboot");
                            	MA10AddNew.setOrStopAlarm(false, mContext, Id, Long.parseLong(timerReminderEndTime), timerReminderTitle, timerReminderInterval, timerReminderType,false);
                            }
                        }
                    }
                    while (c.moveToNext());
                   c.close();

                }

            }
        } catch (SQLiteException e)
        {
            e.printStackTrace();
        }

    }

    // Receiver to get running timer id
    private BroadcastReceiver timerreceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
        	 // Events 1 to 6 are timer started, running tick, finished, paused, reset and alarm
        	 // finished. Only ids present in the adapter are handled, and any exception is logged
        	 // and dropped.
        	 Utils.Logv("onALarmFinished", "onALarmFinished_Ma10_firstLine");
            try
            {
                // Get Timer ID
                String id = intent.getStringExtra("id");
                int eventType = intent.getIntExtra("eventtype", 0);
                if(ma10AdapterItems.getPositionById(id)>-1)
                {
                // The row's alarm date and time are refreshed from MA10AddNew's static values
                // before each event is applied.
                arrTimerReminderDBData.get(ma10AdapterItems.getPositionById(id)).setAlarmDate(MA10AddNew.getAlarmDate());	
                arrTimerReminderDBData.get(ma10AdapterItems.getPositionById(id)).setAlarmTime(MA10AddNew.getAlarmTime());
               
                switch (eventType)
                {
                    // timer started
                    case 1:
                        long endTime = intent.getLongExtra("endTimeValue", 0);
                        if (ma10AdapterItems != null)
                        {
                            ma10AdapterItems.updateOnTimerStart(id, endTime);
                        }
                        break;

                    // timer running
                    case 2:
                        String count = intent.getStringExtra("count");
                        Utils.Logd("on timer received", "on timer received" + id + ":count:" + count);
                        if (ma10AdapterItems != null)
                        {
                            ma10AdapterItems.updateTimerCount(id, count);
                        }
                        break;

                    // timer finished
                    case 3:
                        if (ma10AdapterItems != null)
                        {
                            ma10AdapterItems.updateOnTimerFinish(id);
                        }

                        // A finished timer is stored as Status 2 with 0 remaining, which is what
                        // resetAlarmOnReboot and setAdapter read later.
                        String query = "update " + MA10_TABLE_NAME + " set Status='2',TimeRemaining='0' WHERE Id=" + DatabaseUtils.sqlEscapeString(id);
                        dbProcessor.executeDBManagement(query);
                        break;

                    // timer paused
                    case 4:
                        long timeRemaining = intent.getLongExtra("timeRemainingForResume", 0);
                        Utils.Logv("on timer paused in Ma10", "on timer paused in Ma10: " + timeRemaining);
                        // The remaining time is stored in memory, in the adapter and in the table.
                        // For example, a pause with 42000 ms left stores '42000', and the resume
                        // button later passes 42000 to resumeTimer.
                        arrTimerReminderDBData.get(ma10AdapterItems.getPositionById(id)).setTimeRemaining(timeRemaining);
                        if (ma10AdapterItems != null)
                        {
                            ma10AdapterItems.updateOnTimerPause(id, timeRemaining);
                        }

                        String query1 = "update " + MA10_TABLE_NAME + " set Status='0',TimeRemaining='" + timeRemaining + "' WHERE Id=" + DatabaseUtils.sqlEscapeString(id);
                        dbProcessor.executeDBManagement(query1);
                        break;

                    // timer reset
                    case 5:
                        if (ma10AdapterItems != null)
                        {
                            // Only the adapter is updated. startTimer has already written the
                            // reset times and Status 0.
                            ma10AdapterItems.updateonTimerReset(id);
                        }
                        break;
                    // alarm finished
                    case 6:
                    	Utils.Logv("onALarmFinished", "onALarmFinished_Ma10");
                        if (ma10AdapterItems != null)
                        {
                        	Utils.Logv("onALarmFinished111", "onALarmFinished_Ma10_inside");
                            // Only alarm rows react, so a stray event 6 for a timer id is ignored.
                            if (arrTimerReminderDBData.get(ma10AdapterItems.getPositionById(id)).getType().equalsIgnoreCase(TYPE_ALARM))
                            {
                                ma10AdapterItems.updateOnAlarmComplete(id);
                            }

                            
                        }
                        break;

                    default:
                        break;
                }
                }

            } catch (Exception e)
            {
            	CustomLog.writeCustomLog("MA10 timerreceiver BroadCast:- "+e.getMessage());
            }
        }
    };
    
    /**
     * Shares the activity's progress dialog. Navigation runs off the main thread between show and
     * dismiss.
     */
    private class NavigateToComponentAsynch extends AsyncTask<String, Void, Void>
    {

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            pdDialog.dismiss();
        }

        @Override
        protected Void doInBackground(String... param)
        {
            NavigateToComponent.getInstance().navigateToComponent(mContext, param[0], false, null);
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pdDialog.show();
        }

    }

    @SuppressLint("NewApi")
    public void executeInComponent(Context contextToExecute, String instanceID, Bundle bundleExtras, WebView wv)
    {

        // Lets another component run an add or clear command on this class without opening its
        // screen. The bundle is handled in the background by ExecuteInComponentAsync.
        AsyncTaskExecutor.executeConcurrently(new ExecuteInComponentAsync(contextToExecute, instanceID, bundleExtras), new Void[0]);

    }

    public interface AlarmReceiverCallback
    {
        void onAlarmReceived(Intent intent);
    }

    /**
     * ExecuteInComponentAsync - to execute the methods/parameters on component
     * 
     */
    public class ExecuteInComponentAsync extends AsyncTask<Void, Void, Boolean>
    {
        private ProgressDialog pdDialog;
        private Bundle mBundle;

        /**
         * ExecuteInComponentAsync constructor
         * 
         * @param contextToExecute
         * @param instanceID
         * @param bundleExtras
         */
        public ExecuteInComponentAsync(Context contextToExecute, String instanceID, Bundle bundleExtras)
        {
            // The constructor switches this object's instanceId, context and processor to the
            // target instance on the calling thread. initDB also stores that instance's
            // preferences before parseExtraData runs in the background.
            instanceId = instanceID;
            mContext = contextToExecute;
            pdDialog = Utils.getNewProgressDialog(contextToExecute, "", false, true);
            mBundle = bundleExtras;

            // create db
            dbProcessor = initDB(contextToExecute, false);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pdDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // parse external data
            parseExtraData(mBundle);
            // The Boolean result is always null, and onPostExecute only closes the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            pdDialog.dismiss();
            pdDialog = null;
        }
    }

    /**
     * ParsepropertiesAsync - AsyncTask to Parse Properties, DataBinding
     * 
     */
    @SuppressLint("DefaultLocale")
    public class ParsepropertiesAsync extends AsyncTask<Void, Void, javax.xml.transform.Result>
    {
        private ProgressDialog pdDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pdDialog = Utils.getNewProgressDialog(mContext, "", false, true);
            pdDialog.show();

            setAddNewBtnBG();
            
        }

        @SuppressLint("DefaultLocale")
		@Override
        protected javax.xml.transform.Result doInBackground(Void... params)
        {
            // set Properties and values
            parseProperties();
            Bundle bundle = Utils.getBundleImageExtra();
            bundle.putInt("maxWidth", PapyrusConst.SCREEN_WIDTH * 2);
            bundle.putString("Color", "#999999");
            
            // Properties are parsed before this point, so setUI can draw the images and title on
            // the main thread while bindList still queries the table.
            publishProgress();

            // Internal Link
            if (reminderTypeInternallink != null && !reminderTypeInternallink.equals(""))
            {
                try
                {
                    bindList(reminderTypeInternallink.toLowerCase());
                } catch (UnsupportedEncodingException e)
                {
                    CustomLog.writeCustomLog("MA10 UnsupportedEncodingException :- "+e);
                    e.printStackTrace();
                }
            }

            // Normal
            else
            {
                try
                {
                    bindList(reminderType);
                } catch (UnsupportedEncodingException e)
                {
                	CustomLog.writeCustomLog("MA10 UnsupportedEncodingException :- "+e);
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
            setUI();            
        }
        @SuppressLint("DefaultLocale")
		@Override
        protected void onPostExecute(javax.xml.transform.Result result)
        {
            super.onPostExecute(result);
            pdDialog.dismiss();
            pdDialog = null;
            
            // A property or bundle that fixes the kind to timer or alarm hides both tab buttons.
            // setAdapter shows them again if the list has rows.
            if (reminderType != null)
            {
                // Timer
                if (reminderType.equalsIgnoreCase(TYPE_TIMER))
                {
                    btnAlarm.setVisibility(View.GONE);
                    btnTimer.setVisibility(View.GONE);
                }

                // Alarm
                if (reminderType.equalsIgnoreCase(TYPE_ALARM))
                {
                    btnAlarm.setVisibility(View.GONE);
                    btnTimer.setVisibility(View.GONE);
                }
            }
      // With no kind given, both tabs are offered and the screen starts on timers.
      if (reminderType == null || reminderType.equals(""))
                {
                    btnAlarm.setVisibility(View.VISIBLE);
                    btnTimer.setVisibility(View.VISIBLE);
                    reminderType=TYPE_TIMER;
                }
            
    if(drSelector!=null)
            {
                lvContent.setSelector(drSelector);
            }

            // The shared list is created with the class, so this check always passes and the
            // adapter is always built here.
            if (arrTimerReminderDBData != null)
            {
                setAdapter();
                // Set Button Status
                if (reminderTypeInternallink != null)
                {
                    setButtonStatus(reminderTypeInternallink.toLowerCase());
                }
                else
                {
                    setButtonStatus(reminderType);
                }
            }
        }
    }
}
