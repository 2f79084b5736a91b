/*
 * Shows one album of audio tracks read from the component's XML, keeps each track's download
 * state, duration and checksum in a per-instance SQLite table, downloads missing tracks one at a
 * time, and drives playback through SongServiceManager and SongService. onCreate binds views and
 * listeners and creates the tables. The overridden setComponentUI hook draws the header and starts
 * SetMediaPlayerUi. That task builds contentList in the background through createFolders, then
 * builds the RecyclerView adapter on the UI thread and resumes the last played track. A download
 * starts at once in downloadAudio, or waits in pendingDownloads while another runs;
 * DownloadClickListener callbacks clear the maps and start the next one from onTaskComplete. The
 * track list, the download maps and mapHolderViews are static, and together with the
 * PlayerConstants fields they hold the state shared with the service; a 500 ms timer in the
 * adapter repaints the loader of the running download.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.baselibrary.ContentParser;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;
import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.MG03.AudioVideoListAdapter.HolderView;
import net.dravafen.papertrell.components.mediagallery.service.SongService;
import net.dravafen.papertrell.components.mediagallery.service.SongServiceManager;
import net.dravafen.papertrell.components.mediagallery.service.SongServiceManager.UiUpdateListener;
import net.dravafen.papertrell.components.mediagallery.util.BitmapPalette;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;
import net.dravafen.papertrell.components.mediagallery.util.UtilFunctions;
import net.dravafen.papertrell.customviews.EqualizerView;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.PlayPauseView;
import net.dravafen.papertrell.customviews.horizontalwheelview.HorizontalWheelView;
import net.dravafen.papertrell.customviews.slidinguppanelhelper.SlidingUpPanelLayout;
import net.dravafen.papertrell.customviews.slidinguppanelhelper.SlidingUpPanelLayout.PanelSlideListener;
import net.dravafen.papertrell.customviews.slidinguppanelhelper.SlidingUpPanelLayout.PanelState;
import net.dravafen.papertrell.customviews.swipeLayoutView.SwipeRevealLayout;
import net.dravafen.papertrell.customviews.swipeLayoutView.ViewBinderHelper;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.BlurBuilder;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.DownloadFileListener;
import net.dravafen.papertrell.utils.DownloadHandler;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.GlobalVariableProcessor;
import net.dravafen.papertrell.utils.LoaderView;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

// This is a common audio player.
public class MG03 extends MGBaseActivity implements OnClickListener, OnSeekBarChangeListener, GlideListener {

    public static final String SONG_TITLE = "songTitle";
    public static final String ARTIST_NAME = "artistName";
    public static final String CHAPTER = "chapter";
    public static final String SONG_PATH = "songPath";
    public static final String PROGRESS = "PROGRESS";

    /**
     * Set from headerText in onCreate; onDestroy resets it to an empty string when no song service
     * is running.
     */
    public static String BOOK_TITLE = "";

    /**
     * Built in initDB as "MG03_" plus the instance id with every hyphen removed, so instance
     * "ab-12-cd" uses table MG03_ab12cd. It is static so the download listeners and the speed
     * update can reach it, and every per-track query in this class is built from it.
     */
    public static String MG03_TABLE_NAME = null;

    /**
     * The album's tracks, rebuilt by createFolders and then published as
     * PlayerConstants.SONGS_ALBUM_LIST in onPostExecute. Because it is static it outlives the
     * activity, and updateUI takes SONG_NUMBER from its indexOf.
     */
    private static ArrayList<ContentData> contentList = new ArrayList<ContentData>();

    private static boolean allSongsDownloadClicked = false;
    private static DownloadClickListener downloadClickListener = null;

    /**
     * Running downloads, keyed by download URL with every "/" replaced by "_", so "audio/t1.mp3"
     * becomes "audio_t1.mp3". A non-empty map means a download is active, and initializeDownload
     * uses its size to choose between starting a download now and queueing it.
     */
    private static HashMap<String, DownloadClickListener> mapDownloadClickListener = new HashMap<String, DownloadClickListener>();
    /**
     * Songs in the order they were handed to downloadAudio; element 0 is the one the progress
     * timer and removeLoaderView treat as the download now running.
     */
    private static LinkedList<ContentData> mapDownloadObject = new LinkedList<ContentData>();
    /**
     * Queued songs keyed by UID; createFolders marks any track found here DOWNLOAD_STARTED so a
     * rebuilt list shows its loader again.
     */
    private static HashMap<String, ContentData> mapPendingDownloadObject = new HashMap<String, ContentData>();

    /**
     * FIFO of downloads waiting for the running one; onTaskComplete polls one entry each time a
     * download ends, so downloads run one after another.
     */
    private static Queue<PendingDownload> pendingDownloads = new LinkedList<PendingDownload>();
    /**
     * Every track createFolders found not downloaded, kept unique by UID in removeDuplicates. The
     * download-all button walks this list, and each completed download removes its head.
     */
    private static LinkedList<PendingDownload> pendingAllDownloads = new LinkedList<PendingDownload>();
    /**
     * UID to the holder most recently bound for that track. onBindViewHolder overwrites the entry
     * on every bind, so the progress timer always finds the row now on screen.
     */
    public static HashMap<String, HolderView> mapHolderViews = new HashMap<String, HolderView>();

    private DBProcessor dbProcessor;

    private Button btnDownloadAllAudio;
    private PTextView txtHeader;
    private RecyclerView rlContent;
    private ImageButton btnBack;
    private ImageView ivBackgroud;
    private ImageView ivheaderShadow;
    private ImageView ivthumbnail;
    private FrameLayout flHeaderContent;
    private RelativeLayout rlTopRippon;
    private ImageView ivHeaderBG;
    private Bundle extra;
    private ContentParser contentParser;
    private Boolean showMedia = false;
    private boolean isExpand = false;
    EncryptDecryptUtils edutil = new EncryptDecryptUtils();
    private AudioVideoListAdapter audioAdapter = null;
    private LinearLayout linearLayoutLinstview;
    private EqualizerView lvEqualizerView;

    private boolean sampling;

    /**
     * Square layout params sized to the menu item height (0 by 0 when layoutHeights is null),
     * applied to each row's equalizer view.
     */
    private RelativeLayout.LayoutParams iconParams;
    /**
     * Read by setDownloadButton to choose whether the download-all button is shown; createFolders
     * sets it to false whenever a track is not downloaded.
     */
    private boolean allSongsDownloaded = false;
    /**
     * Sum of every track's dbDuration in milliseconds, added up in createFolders; onPostExecute
     * shows it as the album length.
     */
    private Long total_tracks_duration = 0l;
    private ProgressBar mProgressBar;
    private SlidingUpPanelLayout mLayout;
    private ImageView ivSongAlbumArt;
    private ImageView ivSongAlbumArtBG;
    private ImageView img_bottom_slideone;
    private ImageView img_bottom_slidetwo;
    private ImageView ivMGSettings;
    private RelativeLayout slidepanelchildtwo_topviewone;
    private RelativeLayout slidepanelchildtwo_topviewtwo;
    private LinearLayout llBottomLayout;
    private PTextView txtPlaySongName;
    private PTextView txtSongArtistName;
    private PTextView txtPlaySongName_slideTopTwo;
    private PTextView txtSongArtistName_slideTopTwo;
    private PlayPauseView playPauseButton;
    private PlayPauseView playPauseButton_Panel;
    private SeekBar seekBar;
    private PTextView tvProgress;
    private PTextView tvEndTime;
    private PTextView tvTotalDuration;
    private ImageButton btnNext;
    private ImageButton btnPrevious;
    private ImageButton btnForward;
    private ImageButton btnBackward;
    private PTextView tvBtnSpeed;
    private HorizontalWheelView hwvSpeedControl;
    private PTextView txtAlbumTitle;
    private PTextView txtTotalTracks;
    private PTextView txtDuration;
    /**
     * Index of the row last treated as the current track, kept in step with
     * PlayerConstants.SONG_NUMBER by the binder and the seek callbacks.
     */
    private int currentPosition = 0;
    private String caption = "";
    List<Integer> arr_total_duration = new ArrayList<Integer>();
    ArrayList<Integer> positionArr = new ArrayList<Integer>();
    private GlideLib glideLib;
    public GlideUtils glideUtils;
    static boolean shouldExecuteOnResume;
    private SongServiceManager songServiceManager;
    AudioManager manager;

    /**
     * Created with the activity on the UI thread; it reposts the seek-bar ticker every second.
     */
    private Handler seekBarhandler = new Handler();
    private SetMediaPlayerUi setPlayerUIAsync;

    private int tracks_count;

    /**
     * Ids given to the player buttons in init through setId, in place of their layout ids, so
     * onClick can switch on these small constants.
     */
    private static final int BTN_PLAY_PANEL = 0;
    private static final int BTN_PREV = 1;
    private static final int BTN_SEEKBACKWARD = 2;
    private static final int BTN_PLAY = 3;
    private static final int BTN_SEEKFORWARD = 4;
    private static final int BTN_NEXT = 5;
    private static final int BTN_MG_SETTINGS = 6;

    /*
     * File to which sleep timer is stored
     */
    public static String TIMER_PREF = "SleepTime";
    private SharedPreferences sharedPref;
    /**
     * Starts true; only onBindViewHolder can set it to false.
     */
    private boolean loadingForFirstTime = true;
    /**
     * Owned by the adapter's startTimer and stopProgressTimer; kept on the activity so onPause can
     * cancel it through the adapter.
     */
    private Timer timerProgress;

    /**
     * Read from the AUDIO_PLAYER intent extra; when true, setListViewAnimation leaves the list
     * without its entry animation.
     */
    private boolean is_audio_player;

    /**
     * Static total album duration kept across activity instances; onPostExecute falls back to it
     * when this run summed zero.
     */
    private static long duration = 0;
    boolean isSongPlaying;

    /**
     * The order of calls matters: init binds every view before initListeners attaches listeners to
     * them, and initDB must create the tables before SetMediaPlayerUi later queries
     * MG03_TABLE_NAME.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist);
        // Assigned before init because init and the helpers it calls pass mContext on.
        mContext = this;

        songServiceManager = SongServiceManager.getInstance(getApplicationContext());

        shouldExecuteOnResume = false;
        // Both extras are read before init and setListViewAnimation, which depend on
        // is_audio_player.
        if (getIntent().hasExtra("AUDIO_PLAYER")) {
            is_audio_player = getIntent().getExtras().getBoolean("AUDIO_PLAYER");
        }
        if (getIntent().hasExtra("SongState")) {
            isSongPlaying = getIntent().getExtras().getBoolean("SongState");
        }
        BOOK_TITLE = headerText;
        init();
        initListeners();
        initDB(this.mContext);
        setLayoutParams();
        setListViewAnimation();
        changeButton();
        setListeners();
    }

    /**
     * Static entry used from web content. It reads the hashMapExtra map for filePath, action,
     * audioid, method and callback. "play" stores audioid under the global variable
     * currentAudioId, "pause" clears it, and "get" reports the state of
     * PapyrusConst.HTML_AUDIO_PLAYER to a JavaScript callback. A bundle without hashMapExtra does
     * nothing.
     */
    @SuppressLint("NewApi")
    public static void executeInComponent(Context contextToExecute, String instanceID, Bundle bundleExtras, WebView webView) {
        if (bundleExtras.containsKey("hashMapExtra")) {
            HashMap<String, String> hashMapExtra = (HashMap<String, String>) bundleExtras.getSerializable("hashMapExtra");
            String filePath = "";
            String action = "";
            String audioid = "";
            String method = "";
            if (hashMapExtra.containsKey("filePath")) {
                filePath = hashMapExtra.get("filePath").toString();
                if (filePath != null && filePath.length() > 0) {
                    filePath = FileUtils.getSDCardPathOf(filePath);
                    if (!filePath.startsWith("file://"))
                        filePath = "file://" + filePath;
                }
            }
            if (hashMapExtra.containsKey("action")) {
                action = hashMapExtra.get("action").toString();
            }
            if (hashMapExtra.containsKey("audioid")) {
                audioid = hashMapExtra.get("audioid").toString();
            }

            if (hashMapExtra.containsKey("method")) {
                method = hashMapExtra.get("method").toString();
            }
            // Built for every action, with an empty audio id when the map has no audioid key.
            GlobalVariableProcessor globalVariable = new GlobalVariableProcessor(contextToExecute, "currentAudioId", audioid);
            if (action != null && action.equals("play")) {
                globalVariable.setKeyValue();
            } else if (action != null && action.equals("get")) {
                String callback = null;
                if (hashMapExtra.containsKey("callback")) {
                    callback = hashMapExtra.get("callback").toString();
                }
                // totalduration,duration,status
                String response = "{\"totalduration\":\"TOTAL_DURATION\",\"duration\":\"CURRENT_DURATION\",\"status\":\"CURRENT_STATUS\"}";
                // A reply is sent only when the HTML player exists and is playing; in any other
                // state the callback is not called at all.
                if (PapyrusConst.HTML_AUDIO_PLAYER != null && PapyrusConst.HTML_AUDIO_PLAYER.isPlaying()) {
                    String duration = String.valueOf(PapyrusConst.HTML_AUDIO_PLAYER.getCurrentPosition());
                    String totalDuration = String.valueOf(PapyrusConst.HTML_AUDIO_PLAYER.getDuration());
                    String status = "pause";
                    if (PapyrusConst.HTML_AUDIO_PLAYER.isPlaying()) {
                        status = "playing";
                    }
                    response = response.replace("TOTAL_DURATION", totalDuration).replace("CURRENT_DURATION", duration).replace("CURRENT_STATUS", status);
                    // The response goes into single quotes as the callback's one string argument,
                    // so the JSON itself must not contain a single quote.
                    if (callback != null && !callback.equalsIgnoreCase("")) {
                        Utils.callJavascript(webView, "javascript:" + callback + "('" + response + "')");
                    }
                }
            } else if (action != null && action.equals("pause")) {
                globalVariable.clearVariable();
            }
        }
    }

    /**
     * Binds the layout's views, sets the book paths and the starting player state. It has to run
     * before initListeners and setLayoutParams, which use the fields it fills.
     */
    private void init() {

        // The same extra key is passed on to MGSettingsActivity in onClick, so both sides must use
        // this exact spelling.
        instanceId = getIntent().getStringExtra("instnaceId");
        Utils.storelastFFReadDetails(mContext, PapyrusConst.CURRENT_BOOK_ID, PapyrusConst.CURRENT_BOOK_NAME, instanceId, false, "", "");
        // Bundled content lives under base/bookId/checksum/ and downloaded tracks under
        // base/bookId/UserData/; both end in "/" so later code appends relative track URLs
        // directly.
        PlayerConstants.SDCARDPath = PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/" + PapyrusConst.CURRENT_BOOK_CHECKSUM + "/";
        PlayerConstants.SDCARDPathUser = PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/UserData/";
        mProgressBar = (ProgressBar) findViewById(R.id.pddialog);
        componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
        linearLayoutLinstview = (LinearLayout) findViewById(R.id.linearLayoutLinstview);
        rlTopRippon = (RelativeLayout) findViewById(R.id.rlTopRippon);
        ivMGSettings = (ImageView) findViewById(R.id.ivMGSettings);
        manager = (AudioManager) getSystemService(AUDIO_SERVICE);
        rlContent = (RecyclerView) findViewById(R.id.lvContent);
        rlContent.setVerticalScrollBarEnabled(false);
        rlContent.setBackgroundColor(Color.TRANSPARENT);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rlContent.setLayoutManager(linearLayoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        rlContent.addItemDecoration(decoration);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        ivBackgroud = (ImageView) findViewById(R.id.ivBG);
        ivHeaderBG = (ImageView) findViewById(R.id.ivHeaderBG);
        ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
        ivthumbnail = (ImageView) findViewById(R.id.thumbnail);

        flHeaderContent = (FrameLayout) findViewById(R.id.flHeaderContent);
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        ivSongAlbumArt = (ImageView) findViewById(R.id.image_songAlbumbg_mid);
        ivSongAlbumArtBG = (ImageView) findViewById(R.id.image_songAlbumbg);
        img_bottom_slideone = (ImageView) findViewById(R.id.img_bottom_slideone);
        img_bottom_slidetwo = (ImageView) findViewById(R.id.img_bottom_slidetwo);
        slidepanelchildtwo_topviewone = (RelativeLayout) findViewById(R.id.slidepanelchildtwo_topviewone);
        slidepanelchildtwo_topviewtwo = (RelativeLayout) findViewById(R.id.slidepanelchildtwo_topviewtwo);

        llBottomLayout = (LinearLayout) findViewById(R.id.ll_bottomLayout);
        txtPlaySongName = (PTextView) findViewById(R.id.txt_playsongname);
        txtPlaySongName.setSelected(true);
        txtSongArtistName = (PTextView) findViewById(R.id.txt_songartistname);
        txtPlaySongName_slideTopTwo = (PTextView) findViewById(R.id.txt_playesongname_slidetoptwo);
        txtSongArtistName_slideTopTwo = (PTextView) findViewById(R.id.txt_songartistname_slidetoptwo);

        playPauseButton_Panel = (PlayPauseView) findViewById(R.id.bottombar_play);
        playPauseButton = (PlayPauseView) findViewById(R.id.btn_play);
        seekBar = (SeekBar) findViewById(R.id.seekBar_slidepanel);
        tvProgress = (PTextView) findViewById(R.id.tvProgress);
        tvEndTime = (PTextView) findViewById(R.id.tvEndTime);
        tvTotalDuration = (PTextView) findViewById(R.id.tvTotalDuration);
        btnNext = (ImageButton) findViewById(R.id.btn_next);
        btnPrevious = (ImageButton) findViewById(R.id.btn_prev);
        btnForward = (ImageButton) findViewById(R.id.btn_seekForward);
        btnBackward = (ImageButton) findViewById(R.id.btn_seekBackward);
        tvBtnSpeed = (PTextView) findViewById(R.id.tv_speed);
        hwvSpeedControl = (HorizontalWheelView) findViewById(R.id.hwvSpeedControl);
        // Below API 23 the speed wheel and its label are hidden, so updateSpeed can never be
        // triggered there.
        if (PapyrusConst.DEVICE_API_LEVEL < 23) {
            hwvSpeedControl.setVisibility(View.GONE);
            tvBtnSpeed.setVisibility(View.INVISIBLE);
        }

        // The setId calls replace the layout ids, which is what the switch in onClick matches
        // against.
        ivMGSettings.setId(BTN_MG_SETTINGS);
        playPauseButton.setId(BTN_PLAY);
        playPauseButton_Panel.setId(BTN_PLAY_PANEL);
        btnNext.setId(BTN_NEXT);
        btnPrevious.setId(BTN_PREV);
        btnForward.setId(BTN_SEEKFORWARD);
        btnBackward.setId(BTN_SEEKBACKWARD);

        // Dragging stays off until SetMediaPlayerUi.onPostExecute turns it on, so the player panel
        // cannot be pulled up before the track list exists.
        mLayout.setTouchEnabled(false);
        // Both play/pause views start in the paused shape; setPlayPauseView is the only place that
        // switches them afterwards.
        playPauseButton_Panel.Pause();
        playPauseButton.Pause();

        // Collapsed-panel header shown first; the slide listener swaps the two headers as the
        // panel moves.
        slidepanelchildtwo_topviewone.setVisibility(View.VISIBLE);
        slidepanelchildtwo_topviewtwo.setVisibility(View.INVISIBLE);

        ivMGSettings.setVisibility(View.GONE);

        btnDownloadAllAudio = (Button) findViewById(R.id.btnDownloadAllAudio);
        txtHeader = (PTextView) findViewById(R.id.txtHeader);
        txtAlbumTitle = (PTextView) findViewById(R.id.album_title);
        txtTotalTracks = (PTextView) findViewById(R.id.tv_tracks);
        txtDuration = (PTextView) findViewById(R.id.tv_total_duration);

        // A local instance used only for the header shadow; it hides the glideUtils field, which
        // stays null here.
        GlideUtils glideUtils = new GlideUtils();
        glideUtils.setheadershadowImg(mContext, ivheaderShadow);

        extra = new Bundle();
        contentParser = new ContentParser();

        // Without layoutHeights the height stays 0, so the equalizer icons get a 0 by 0 size.
        int itemHeight = 0;
        if (PapyrusConst.layoutHeights != null) {
            itemHeight = PapyrusConst.layoutHeights.getMenuComponenentItemHeight();
        }
        iconParams = new RelativeLayout.LayoutParams(itemHeight, itemHeight);

        btnDownloadAllAudio.setOnClickListener(downLoadAllSongs);
    }

    private void initListeners() {
        slidepanelchildtwo_topviewone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(PanelState.EXPANDED);
            }
        });
        slidepanelchildtwo_topviewtwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(PanelState.COLLAPSED);
            }
        });
        // Offset 0 means collapsed and 1 means expanded. While a drag is in progress, the header
        // for the opposite end from where the drag began is shown, based on isExpand, which is set
        // only at the two ends and in the expand and collapse callbacks.
        mLayout.setPanelSlideListener(new PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (slideOffset == 0.0f) {
                    isExpand = false;
                    slidepanelchildtwo_topviewone.setVisibility(View.VISIBLE);
                    slidepanelchildtwo_topviewtwo.setVisibility(View.INVISIBLE);
                } else if (slideOffset > 0.0f && slideOffset < 1.0f) {
                    if (isExpand) {
                        slidepanelchildtwo_topviewone.setVisibility(View.VISIBLE);
                        slidepanelchildtwo_topviewtwo.setVisibility(View.INVISIBLE);
                    } else {
                        slidepanelchildtwo_topviewone.setVisibility(View.INVISIBLE);
                        slidepanelchildtwo_topviewtwo.setVisibility(View.VISIBLE);
                    }
                } else {
                    isExpand = true;
                    slidepanelchildtwo_topviewone.setVisibility(View.INVISIBLE);
                    slidepanelchildtwo_topviewtwo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                isExpand = true;
            }

            @Override
            public void onPanelCollapsed(View panel) {
                isExpand = false;
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });


        // playback speed wheel listener
        hwvSpeedControl.setListener(new HorizontalWheelView.Listener() {
            @Override
            public void onRotationChanged(double radians) {
                updateSpeed();

            }
        });

        seekBar.setOnSeekBarChangeListener(this);
        ivMGSettings.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        playPauseButton_Panel.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnBackward.setOnClickListener(this);
        tvBtnSpeed.setOnClickListener(this);

        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The service manager reports back through this listener: track changes go to updateUI,
        // play state to setPlayPauseView, position to setSeekProgress, and finishActivity closes
        // the screen.
        songServiceManager.setUiUpdateListener(new UiUpdateListener() {

            @Override
            public void updateUiData(ContentData contentData) {
                updateUI(contentData);
            }

            @Override
            public void setPlayPauseState(boolean isPlaying) {
                setPlayPauseView(isPlaying);
            }

            @Override
            public void setSeekData(int mpCurrPos, int mpDur) {
                setSeekProgress(mpCurrPos, mpDur);
            }

            @Override
            public void finishActivity() {
                finish();
            }

        });
    }

    /**
     * Dispatches on the constant ids set in init; views that keep other ids, such as the speed
     * label, fall through to default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case BTN_MG_SETTINGS:
                Intent sleepMode = new Intent(mContext, MGSettingsActivity.class);
                sleepMode.putExtra("instnaceId", instanceId);
                startActivity(sleepMode);
                break;

            case BTN_PLAY_PANEL:
                // SONG_PLAYING is set to false here before the pause request goes out, and
                // MANUALLY_PAUSED records that the user paused. Resuming passes the seek bar's
                // current value as the start position, so a position dragged while paused is
                // honoured.
                if (PlayerConstants.SONG_PLAYING) {
                    PlayerConstants.SONG_PLAYING = false;
                    SongServiceManager.playPauseEvent(false, true, false, -1);
                    PlayerConstants.MANUALLY_PAUSED = true;
                } else {
                    SongServiceManager.playPauseEvent(false, false, true, seekBar.getProgress());
                }
                break;

            case BTN_PREV:
                // The outgoing track's position is saved to the last-played table first, then the
                // bar and label reset to 0 and "0:00" before the service moves to the previous
                // track.
                if (PlayerConstants.CURRENT_SONG != null) {
                    updateSongProgress(PlayerConstants.CURRENT_SONG.instanceId, PlayerConstants.CURRENT_SONG.UID, seekBar.getProgress());
                }
                seekBar.setProgress(0);
                tvProgress.setText(calculateDuration(0));
                SongServiceManager.playPrev();
                break;

            case BTN_SEEKBACKWARD:
                // The direction goes to the service manager as the text of a string resource, so
                // that text must match what SongServiceManager compares it with.
                SongServiceManager.forwardBackward(mContext.getResources().getString(R.string.rewind));
                break;

            case BTN_PLAY:
                // Same play/pause toggle as the panel button, so both buttons act alike.
                if (PlayerConstants.SONG_PLAYING) {
                    PlayerConstants.SONG_PLAYING = false;
                    SongServiceManager.playPauseEvent(false, true, false, -1);
                    PlayerConstants.MANUALLY_PAUSED = true;
                } else {
                    SongServiceManager.playPauseEvent(false, false, true, seekBar.getProgress());
                }
                break;

            case BTN_SEEKFORWARD:
                SongServiceManager.forwardBackward(mContext.getResources().getString(R.string.forward));
                break;

            case BTN_NEXT:
                // Same as previous: save the current position, reset the bar, then move to the
                // next track.
                if (PlayerConstants.CURRENT_SONG != null) {
                    updateSongProgress(PlayerConstants.CURRENT_SONG.instanceId, PlayerConstants.CURRENT_SONG.UID, seekBar.getProgress());
                }
                seekBar.setProgress(0);
                tvProgress.setText(calculateDuration(0));
                SongServiceManager.playNext();
                break;

            default:
                break;
        }
    }

    /**
     * Called with the player's position and duration in milliseconds. It first removes any pending
     * ticker so only one one-second chain runs. When the duration differs from the bar's max, the
     * bar adopts it, and if CURRENT_SONG's stored duration string differs, the new value goes into
     * both duration fields and the DB: stored "0" and real 183000 save Duration '183000'.
     * CURRENT_SONG must be set whenever the max changes.
     */
    public void setSeekProgress(final int progress, final int max) {
        seekBarhandler.removeCallbacks(runnable);
        if (seekBar.getMax() != max) {
            seekBar.setMax(max);
            if (!PlayerConstants.CURRENT_SONG.duration.equals("" + max)) {
                PlayerConstants.CURRENT_SONG.dbDuration = PlayerConstants.CURRENT_SONG.duration = "" + max;
                updateSongData(PlayerConstants.CURRENT_SONG, true);
            }
        }
        seekBar.setProgress(progress);
        // Restarts the ticker, which keeps reposting itself only while SONG_PLAYING is true.
        runOnUiThread(runnable);
        // While the service plays, the total label and currentPosition follow it. If the button
        // still shows paused it is switched to play; otherwise the list is refreshed and, when a
        // row click asked for it, a collapsed panel is expanded once.
        if (SongService.isPlaying()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tvTotalDuration.setText(calculateDuration(max));
                    currentPosition = PlayerConstants.SONG_NUMBER;
                    if (!playPauseButton.isPlay()) {
                        setPlayPauseView(true);
                    } else {
                        notifyDataSetHasChanged();
                        if (pullUpSlidingPanel) {
                            pullUpSlidingPanel = false;
                            if (mLayout.getPanelState() == PanelState.COLLAPSED) {
                                mLayout.setPanelState(PanelState.EXPANDED);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * One-second UI tick. A position past the bar's max is shown as 0: a stale 200000 against a
     * max of 183000 displays 0:00. The chain stops by not reposting once SONG_PLAYING is false.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            int currSeekPos = SongService.getCurrPos();
            int max = seekBar.getMax();
            if (currSeekPos > max) {
                currSeekPos = 0;
            }
            if (PlayerConstants.SONG_PLAYING) {
                seekBar.setProgress(currSeekPos);
                tvProgress.setText(calculateDuration(currSeekPos));
                tvTotalDuration.setText(calculateDuration(max));
                seekBarhandler.postDelayed(runnable, 1000);
            }
        }
    };

    /**
     * Formats milliseconds as m:ss. Integer division drops the remainder, so 125999 ms is 125 s
     * and gives "2:05", anything under 1000 ms gives "0:00", and minutes do not roll into hours:
     * 3725000 gives "62:05".
     */
    private String calculateDuration(int millisec) {
        long sec = millisec / 1000;
        String timeString = "0:00";
        if (sec != 0) {
            timeString = String.format("%d:%02d", sec / 60, sec % 60);
        }
        return timeString;
    }

    //func for speed update
    private void updateSpeed() {
        // The wheel angle is truncated to whole degrees before it is mapped to a speed.
        int degree = (int) hwvSpeedControl.getDegreesAngle();
        float speed = calculateSpeed(degree);
        // A speed is applied only when it is above 0.2 and differs from the current one. 1.0 is
        // stored as 0.99f, which the display code in this class maps back to 1.0, while the label
        // here shows the unmapped value. The service is told to apply the speed, and the value is
        // then saved.
        if (speed > 0.2 && speed != PlayerConstants.CURRENT_PLAYBACK_SPEED) {
            if (speed == 1) {
                PlayerConstants.CURRENT_PLAYBACK_SPEED = 0.99f;
            } else {
                PlayerConstants.CURRENT_PLAYBACK_SPEED = speed;
            }
            tvBtnSpeed.setText(mContext.getString(R.string.playback_speed) + " " + Float.toString(speed) + "x");
            SongServiceManager.changePlaybackSpeed();
            updatePlayBackSpeed();
        }
    }

    /**
     * The UPDATE has no WHERE clause, so every row of the instance table gets the same speed, and
     * setPlaybackSpeed can read it back from any single row. Any exception is swallowed, leaving
     * the speed unsaved.
     */
    private void updatePlayBackSpeed() {
        try {
            String query = "UPDATE " + MG03_TABLE_NAME + " SET PlaybackSpeed=" + PlayerConstants.CURRENT_PLAYBACK_SPEED;
            dbProcessor.executeDBManagement(query);
        } catch (Exception e) {

        }
    }

    /**
     * Maps degrees to a speed: 1 + degrees/360, times 10, then the first decimal digit is checked.
     * Near a tenth (digit above 8 or below 2) the speed rounds to that tenth; otherwise the
     * current speed is kept. 36 degrees gives 11.0, digit 0, so 1.1. 54 degrees gives 11.5, digit
     * 5, so no change. -72 degrees may compute as 7.999, digit 9, so it rounds to 0.8. -360
     * degrees gives 0.0, which updateSpeed rejects.
     */
    private float calculateSpeed(float degreesAngle) {
        float speed = PlayerConstants.CURRENT_PLAYBACK_SPEED;
        speed = 1.0f + degreesAngle / 360;
        speed = speed * 10;
        int decimalValue = (int) ((speed - (int) speed) * 10);
        if (decimalValue > 8 || decimalValue < 2) {
            speed = Math.round(speed) / 10f;
        } else {
            speed = PlayerConstants.CURRENT_PLAYBACK_SPEED;
        }
        return speed;
    }


    /**
     * Inverse of calculateSpeed, used to put the wheel back at the stored speed: 1.5 gives 180
     * degrees and 0.5 gives -180 degrees.
     */
    private double calculateDegreeAngle(float speed) {
        double degreesAngle = 0;
        degreesAngle = (speed - 1.0) * 360.0;
        return degreesAngle;
    }


    /**
     * Falls back to the instance id stored in the "ma10InstanceId" preferences when the intent
     * gave none, then opens the DB and creates the per-instance track table and the shared
     * last-played table.
     */
    private void initDB(Context context) {
        if (instanceId == null || instanceId.equalsIgnoreCase("")) {
            instanceId = getInstanceId(context);
        }
        dbProcessor = new DBProcessor(context, 1);
        // With an empty or null instance id the name is just "MG03_".
        MG03_TABLE_NAME = "MG03_" + (instanceId != null ? TextUtils.replaceWith(instanceId, "-", "") : "");
        Utils.Logd("MG03_Table : ", "MG03_Table : " + MG03_TABLE_NAME);
        String createTableQuery = null;
        createTableQuery = "CREATE TABLE IF NOT EXISTS '" + MG03_TABLE_NAME + "'('Id' TEXT PRIMARY KEY NOT NULL UNIQUE,'Caption' TEXT ," + "'MediaPath' TEXT,'CheckSum' TEXT,'DownloadStatus' INTEGER,'Duration' TEXT,'AlbumId' TEXT,'PlaybackSpeed' REAL,'IsLastPlayed' INTEGER DEFAULT 0);";
        dbProcessor.executeDBManagement(createTableQuery);

        // The column check sits inside moveToFirst, so it runs only when the table already has a
        // row. A table lacking PlaybackSpeed or IsLastPlayed then gets the missing column through
        // ALTER TABLE.
        Cursor c = dbProcessor.executeQuery("SELECT * FROM " + MG03_TABLE_NAME + " LIMIT 1");
        if (c != null && c.moveToFirst()) {
            int deleteStateColumnIndex = c.getColumnIndex("PlaybackSpeed");
            if (deleteStateColumnIndex < 0) {
                dbProcessor.executeDBManagement("ALTER TABLE " + MG03_TABLE_NAME + " ADD COLUMN PlaybackSpeed REAL null;");
            }
            if (c.getColumnIndex("IsLastPlayed") < 0) {
                dbProcessor.executeDBManagement("ALTER TABLE " + MG03_TABLE_NAME + " ADD COLUMN IsLastPlayed INTEGER DEFAULT 0;");
            }
        }

        if (c != null) {
            c.close();
        }

        // One table for all instances, named by PlayerConstants. TrackId is UNIQUE, so the INSERT
        // OR REPLACE in updateSongProgress keeps a single progress row per track.
        createTableQuery = "CREATE TABLE IF NOT EXISTS '" + PlayerConstants.MG03_LAST_PLAYED + "'(" + "'ID' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'AlbumId' TEXT NOT NULL,'TrackId' TEXT NOT NULL UNIQUE," + "'Progress' TEXT" + ")";
        dbProcessor.executeDBManagement(createTableQuery);
    }

    /**
     * Each of these three helpers reads one key from the "ma10InstanceId" preferences and returns
     * an empty string when the key is missing.
     */
    public static String getBookId(Context mContext) {
        SharedPreferences shPObjNew = mContext.getSharedPreferences("ma10InstanceId", Context.MODE_PRIVATE);
        return shPObjNew.getString("bookId", "");
    }

    public static String getFromStoredBaseDirPref(Context mContext) {
        SharedPreferences shPObjNew = mContext.getSharedPreferences("ma10InstanceId", Context.MODE_PRIVATE);
        return shPObjNew.getString("baseDirectory", "");
    }

    public static String getInstanceId(Context mContext) {

        SharedPreferences shPObjNew = mContext.getSharedPreferences("ma10InstanceId", Context.MODE_PRIVATE);
        return shPObjNew.getString("instanceId", "");
    }

    /**
     * Full reset after a download cancel: clears the cancel flag and every static list and map,
     * empties the shared album list, stops SongService if it runs, and finishes the activity.
     */
    private void clearData() {
        PapyrusConst.CANCEL_TRACK_DOWNLOAD = false;
        contentList.clear();
        mapDownloadClickListener.clear();
        mapDownloadObject.clear();
        mapPendingDownloadObject.clear();
        pendingDownloads.clear();
        Utils.Logv("Poll_list", "clear");
        PlayerConstants.SONGS_ALBUM_LIST.clear();
        pendingAllDownloads.clear();
        mapHolderViews.clear();
        boolean isServiceRunning = UtilFunctions.isServiceRunning(SongService.class.getName(), mContext);
        if (isServiceRunning) {
            stopService(new Intent(mContext, SongService.class));
        }
        finish();
    }

    /**
     * Rows fade in while sliding down from one row height above, over 250 ms, each starting 40% of
     * that duration after the previous row. The animation is skipped when the screen was opened as
     * the audio player.
     */
    private void setListViewAnimation() {

        AnimationSet set = new AnimationSet(true);

        Animation animation = GetAnimation.getAlphaAnimation(0.0f, 1.0f, 250);
        set.addAnimation(animation);

        animation = GetAnimation.getTranslateAnim(0.0f, 0.0f, -1.0f, 0.0f, 250, 1);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.4f);
        set.setInterpolator(new LinearInterpolator());
        if (!is_audio_player) {
            rlContent.setLayoutAnimation(controller);
        }
    }

    @Override
    protected void onResume() {
        Utils.Logv("Mg03Activity", "onResume");
        if (audioAdapter != null) {
            audioAdapter.onResume();
        }
        super.onResume();

        float speed = PlayerConstants.CURRENT_PLAYBACK_SPEED;
        if (speed == 0.99f) {
            speed = 1.0f;
        }
        tvBtnSpeed.setText(mContext.getString(R.string.playback_speed) + " " + speed + "x");
        hwvSpeedControl.setDegreesAngle(calculateDegreeAngle(speed));
    }

    @Override
    protected void onPause() {
        Utils.Logv("Mg03Activity", "onPause");
        if (audioAdapter != null) {
            audioAdapter.onPause();
        }
        super.onPause();
    }


    @SuppressLint("NewApi")
    private void setLayoutParams() {
        int screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        int headerHeight = 0;
        if (PapyrusConst.layoutHeights != null) {
            headerHeight = PapyrusConst.layoutHeights.getTopBarHeight();
            flHeaderContent.getLayoutParams().height = headerHeight;
            txtHeader.setTextSize(PapyrusConst.layoutHeights.getBookNameFontSize());
            txtAlbumTitle.setTextSize(PapyrusConst.layoutHeights.getBookNameFontSize());
        }
        int ripponHeight = (screenHeight * 14) / 100;
        rlTopRippon.getLayoutParams().height = ripponHeight;
    }

    private void setListHeight() {
        // The list area is set to 60% of screen height, so 1920 px gives 1152 px.
        int screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        int listHeight = (screenHeight * 60) / 100;
        linearLayoutLinstview.getLayoutParams().height = listHeight;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
            setMenuTVWidth();
        }
    }


    private void renderHeader() {
        flHeaderContent.setBackgroundColor(Color.WHITE);
        if (strAlbumBg != null) {
            String[] albumImage = strAlbumBg.split("\\.");
            String imgName = strAlbumBg;
            if (PapyrusConst.DEVICE_DISPLAY_TYPE != null) {
                if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("mdpi")) {
                    imgName = albumImage[0] + "@ldpi." + albumImage[1];
                } else if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("xxhdpi")) {
                    imgName = albumImage[0] + "@xhdpi." + albumImage[1];
                } else {
                    imgName = albumImage[0] + "@" + PapyrusConst.DEVICE_DISPLAY_TYPE + "." + albumImage[1];
                }
            }

            String sdcard = PlayerConstants.SDCARDPath + imgName;
            File file = new File(sdcard);
            GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, null);
            glideLib.loadImageInto(ivthumbnail, new GlideListener() {
                @Override
                public void onLoadingStarted() {
                }

                @Override
                public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {

                }

                // The palette colours are taken from the loaded bitmap, and a blurred copy becomes
                // the page background and the panel background.
                @Override
                public void onLoadingComplete(Bitmap bitmapImage, int width, int height) {
                    BitmapPalette.getColorsFromBitmap(mContext, bitmapImage);
                    Bitmap blurBitmap = BlurBuilder.blur(mContext, bitmapImage);
                    if (blurBitmap != null && !blurBitmap.isRecycled()) {
                        ivBackgroud.setImageBitmap(blurBitmap);
                        ivSongAlbumArtBG.setImageBitmap(blurBitmap);
                    }
                }
            });
        }
    }

    private void setDownloadButton() {
        if (allSongsDownloaded) {
            btnDownloadAllAudio.setVisibility(View.GONE);
        } else {
            btnDownloadAllAudio.setVisibility(View.VISIBLE);
        }
    }

    private void setPlayListBackground(ContentData content) {

        if (content == null && PlayerConstants.SONGS_ALBUM_LIST != null && PlayerConstants.SONGS_ALBUM_LIST.size() > 0) {
            content = PlayerConstants.SONGS_ALBUM_LIST.get(0);
        }

        if (content != null ) {
            String thumbnail = content.thumbnail;
            if (!android.text.TextUtils.isEmpty(PapyrusConst.DEVICE_DISPLAY_TYPE) && thumbnail != null && thumbnail.contains(".")) {
                String[] thumbnailImage = thumbnail.split("\\.");
                if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("xxhdpi")) {
                    thumbnail = thumbnailImage[0] + "_300X300RS@xxhdpi." + thumbnailImage[1];
                } else if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("xhdpi")) {
                    thumbnail = thumbnailImage[0] + "_300X300RS@xhdpi." + thumbnailImage[1];
                }
                else if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("hdpi")) {
                    thumbnail = thumbnailImage[0] + "_300X300RS@hdpi." + thumbnailImage[1];
                }else if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("mdpi")) {
                    thumbnail = thumbnailImage[0] + "_300X300RS@ldpi." + thumbnailImage[1];
                }else if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("ldpi")) {
                    thumbnail = thumbnailImage[0] + "_300X300RS@lhdpi." + thumbnailImage[1];
                }else {
                    thumbnail = thumbnailImage[0] + "_300X300RS@xhdpi." + thumbnailImage[1];
                }
            }
            File bmpThumbnailFile = new File(PlayerConstants.SDCARDPath + thumbnail);
            // When the sized variant is not on disk, the plain thumbnail path is loaded instead.
            // Both branches extract the palette and set the blurred backgrounds the same way.
            if (bmpThumbnailFile == null || !bmpThumbnailFile.exists()) {
                bmpThumbnailFile = new File(PlayerConstants.SDCARDPath + content.thumbnail);
                GlideLib glideLib = new GlideLib(mContext, bmpThumbnailFile, PapyrusConst.SCREEN_WIDTH, null);
                glideLib.loadImageInto(ivSongAlbumArt, new GlideListener() {
                    @Override
                    public void onLoadingStarted() {

                    }

                    @Override
                    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {

                    }

                    @Override
                    public void onLoadingComplete(Bitmap bitmapImage, int width, int height) {
                        if (bitmapImage != null) {
                            BitmapPalette.getColorsFromBitmap(mContext, bitmapImage);
                            Bitmap blurBitmap = BlurBuilder.blur(mContext, bitmapImage);
                            ivBackgroud.setImageBitmap(blurBitmap);
                            ivSongAlbumArtBG.setImageBitmap(blurBitmap);
                        }
                    }
                });


            } else {
                GlideLib glideLib = new GlideLib(mContext, bmpThumbnailFile, PapyrusConst.SCREEN_WIDTH, null);
                glideLib.loadImageInto(ivSongAlbumArt, new GlideListener() {
                    @Override
                    public void onLoadingStarted() {
                    }

                    @Override
                    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {

                    }

                    @Override
                    public void onLoadingComplete(Bitmap bitmapImage, int width, int height) {
                        if (bitmapImage != null) {
                            BitmapPalette.getColorsFromBitmap(mContext, bitmapImage);
                            Bitmap blurBitmap = BlurBuilder.blur(mContext, bitmapImage);
                            if (!blurBitmap.isRecycled()) {
                                ivBackgroud.setImageBitmap(blurBitmap);
                                ivSongAlbumArtBG.setImageBitmap(blurBitmap);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Called by the service listener and by onPostExecute, falling back to the first album track
     * when content is null. dbDuration must be a numeric millisecond string for parseInt.
     * SONG_NUMBER comes from indexOf, which gives -1 when the object is not in contentList.
     */
    public void updateUI(ContentData content) {
        if (mContext != null) {
            if (content == null && PlayerConstants.SONGS_ALBUM_LIST != null && PlayerConstants.SONGS_ALBUM_LIST.size() > 0) {
                content = PlayerConstants.SONGS_ALBUM_LIST.get(0);
            }
            if (content != null) {
                seekBar.setProgress(0);
                tvProgress.setText(calculateDuration(0));
                int max = Integer.parseInt(content.dbDuration);
                tvTotalDuration.setText(calculateDuration(max));

                String songName = content.caption;
                String artistName = content.artistname;
                txtPlaySongName.setText(songName);
                txtPlaySongName_slideTopTwo.setText(songName);
                txtSongArtistName.setText(artistName);
                txtSongArtistName_slideTopTwo.setText(artistName);
                PlayerConstants.CURRENT_SONG = content;
                if (contentList != null) {
                    PlayerConstants.SONG_NUMBER = contentList.indexOf(content);
                }
            }
        }
    }

    /**
     * method to set play or pause view
     *
     * @param playing
     */
    public void setPlayPauseView(boolean playing) {
        AnimatorListener listener = null;
        if (pullUpSlidingPanel) {
            pullUpSlidingPanel = false;
            listener = playPauseAnimEndListener;
        }
        if (playPauseButton != null) {
            if (playing) {
                playPauseButton.Play(listener);
                playPauseButton_Panel.Play(listener);
                PlayerConstants.SONG_PLAYING = true;
            } else {
                playPauseButton.Pause();
                playPauseButton_Panel.Pause();
                PlayerConstants.SONG_PLAYING = false;
            }
        }
        notifyDataSetHasChanged();
    }

    /**
     * Text fields get the display width minus 150 px. The album title is always drawn in white;
     * the header title is black and stays invisible when showHeaderText is false.
     */
    private void renderBackground() {

        DisplayUtils.setCurrentScreenDimension(mContext);
        int displayWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH;
        int tvWidth = displayWidth - 150;
        txtHeader.setVisibility(showHeaderText ? View.VISIBLE : View.INVISIBLE);

        TextUtils.setTVValue(txtAlbumTitle, headerText, tvWidth);
        txtAlbumTitle.setTextColor(Color.WHITE);

        TextUtils.setTVValue(txtHeader, headerText, tvWidth);
        txtHeader.setTextColor(Color.BLACK);
        if (showHeaderText) {
            TextUtils.setTVValue(txtHeader, headerText, tvWidth);
            txtHeader.setTextColor(Color.BLACK);
        } else {
            txtHeader.setVisibility(View.INVISIBLE);
        }
    }

    public static void changeButton() {
    }

    private void setListeners() {
    }

    /**
     * Runs on SetMediaPlayerUi's background thread. It parses the "groups" nodes under exp into
     * contentList and, for each track, merges the stored DB row with the XML data: checksum
     * change, duration, download state, default caption and blurred-thumbnail name. It inserts new
     * rows, queues undownloaded tracks for download-all, and sets each track's status from the
     * running and queued download maps. With no component data the activity finishes instead.
     */
    @SuppressLint("NewApi")
    private void createFolders() {
        if (componentData != null && componentData.getXmlParser() != null) {
            if (contentList != null) {
                // The old list object is cleared before it is replaced, and
                // PlayerConstants.SONGS_ALBUM_LIST may still point at that same object from an
                // earlier onPostExecute.
                contentList.clear();
            }
            contentList = contentParser.parseContent(exp + "/groups", componentData.getXmlParser());
            if (contentList != null && contentList.size() >= 1) {
                createNoMediaFile();
                for (int i = 0; i < contentList.size(); i++) {
                    // Null when the track has no DB row yet; the helpers below then return their
                    // defaults.
                    Cursor c = getSongDataFromDb(contentList.get(i));
                    // Each track carries the DB handle and table name so updateSongData can run
                    // from a download listener without the activity's fields.
                    contentList.get(i).dbProcessor = dbProcessor;
                    contentList.get(i).tableName = MG03_TABLE_NAME;
                    contentList.get(i).updateExists = checkForUpdate(contentList.get(i), c);
                    contentList.get(i).dbDuration = returnDuration(c);
                    contentList.get(i).instanceId = instanceId;
                    if (contentList.get(i).caption == null || contentList.get(i).caption.equalsIgnoreCase("")) {
                        // Tracks without a caption are numbered from 1, so the third such track is
                        // "Track 3".
                        contentList.get(i).caption = "Track " + (i + 1);
                    }

                    String duration;
                    // A duration stored in the DB is used when the XML gives none.
                    if (contentList.get(i).dbDuration != null && contentList.get(i).duration == null) {
                        contentList.get(i).duration = contentList.get(i).dbDuration;
                    }
                    if (contentList.get(i).duration != null && !contentList.get(i).duration.equalsIgnoreCase("")) {
                        // A track counts as downloaded when its file is in the bundled checksum
                        // folder, or, for tracks with a download URL, in the UserData folder.
                        if (new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/" + PapyrusConst.CURRENT_BOOK_CHECKSUM + "/" + contentList.get(i).url).exists()) {
                            contentList.get(i).downloaded = 1;
                        } else if ((contentList.get(i).downloadUrl != null && !contentList.get(i).downloadUrl.equalsIgnoreCase("") && new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/UserData/" + contentList.get(i).url).exists())) {
                            contentList.get(i).downloaded = 1;
                        } else {
                            contentList.get(i).downloaded = 0;
                            // When the file is missing, DownloadStatus 0 is written so the DB does
                            // not keep claiming an old download.
                            updateSongData(contentList.get(i), false);
                        }
                        duration = contentList.get(i).duration;
                    } else {
                        // With no known duration, it is read from the file's metadata; getDuration
                        // deletes a file it cannot read and reports "0".
                        if (new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/" + PapyrusConst.CURRENT_BOOK_CHECKSUM + "/" + contentList.get(i).url).exists()) {
                            duration = getDuration(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/" + PapyrusConst.CURRENT_BOOK_CHECKSUM + "/" + contentList.get(i).url, contentList.get(i));
                            contentList.get(i).downloaded = 1;
                        } else if (contentList.get(i).downloadUrl != null && !contentList.get(i).downloadUrl.equalsIgnoreCase("") && new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/" + "UserData/" + contentList.get(i).url).exists()) {
                            duration = getDuration(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/" + "UserData/" + contentList.get(i).url, contentList.get(i));
                            contentList.get(i).downloaded = 1;
                        } else {
                            duration = "0";
                            contentList.get(i).downloaded = 0;
                        }
                    }
                    // The blurred thumbnail name adds a prefix to the last path part:
                    // "img/cover.jpg" becomes "img/blurrImage_cover.jpg". thumbnail must not be
                    // null.
                    String[] fileArray = contentList.get(i).thumbnail.split("/");
                    String fileName = fileArray[fileArray.length - 1];
                    String newfileName = "blurrImage_" + fileName;
                    contentList.get(i).blurred_thumbnail = contentList.get(i).thumbnail.replace(fileName, newfileName);
                    contentList.get(i).artistname = "";
                    contentList.get(i).duration = duration;
                    if (contentList.get(i).dbDuration == null) {
                        contentList.get(i).dbDuration = duration;
                    }
                    // dbDuration must be a numeric string here, since Long.parseLong throws on
                    // anything else.
                    total_tracks_duration = total_tracks_duration + Long.parseLong(contentList.get(i).dbDuration);
                    // INSERT OR IGNORE adds only new tracks; an existing row keeps its values.
                    // That row's DownloadStatus, read back next, then decides the download state.
                    insertToDb(contentList.get(i));
                    c = getSongDataFromDb(contentList.get(i));
                    if (returnDownloadStatus(c) == 1) {
                        contentList.get(i).downloadingStatus = ContentData.DOWNLOAD_COMPLETED;
                        contentList.get(i).downloaded = 1;
                    } else {
                        contentList.get(i).downloadingStatus = ContentData.DOWNLOAD_NOT_STARTED;
                        contentList.get(i).downloaded = 0;
                    }

                    // Undownloaded tracks go into pendingAllDownloads for the download-all button,
                    // once per UID.
                    if (contentList.get(i).downloaded == 0) {
                        PendingDownload pending = new PendingDownload(contentList.get(i), null);
                        removeDuplicates(pending);
                    }

                    if (contentList.get(i).downloadUrl != null) {
                        // A track whose URL key has a running listener is shown as in progress; a
                        // track with no download URL is bundled and always complete.
                        if (mapDownloadClickListener.containsKey(contentList.get(i).downloadUrl.replace("/", "_"))) {
                            contentList.get(i).downloadingStatus = ContentData.DOWNLOAD_INPROGRESS;
                        }
                    } else {
                        contentList.get(i).downloadingStatus = ContentData.DOWNLOAD_COMPLETED;
                    }

                    // A track still waiting in the queue is shown as started, so its row gets a
                    // loader.
                    if (mapPendingDownloadObject.containsKey(contentList.get(i).UID)) {
                        contentList.get(i).downloadingStatus = ContentData.DOWNLOAD_STARTED;
                    }

                    if (contentList.get(i).downloaded == 0) {
                        allSongsDownloaded = false;
                    }
                    contentList.get(i).bookPath = FileUtils.getSDCardPathWithoutChecksumOf("");
                    contentList.get(i).bookId = PapyrusConst.CURRENT_BOOK_ID;
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Sets BOOK_MEDIA_DIR to the UserData folder of the first track's URL, so "media/audio/t1.mp3"
     * gives SDCARDPathUser + "media/audio/". If that folder exists, an empty ".nomedia" file is
     * created there, which Android's media scanner treats as a sign to skip the folder.
     */
    private void createNoMediaFile() {
        String[] path = contentList.get(0).url.split("/");
        String mediaDirPath = "";
        for (int i = 0; i < path.length - 1; i++) {
            mediaDirPath = mediaDirPath + path[i] + "/";
        }

        PlayerConstants.BOOK_MEDIA_DIR = PlayerConstants.SDCARDPathUser + mediaDirPath;

        File mediaDir = new File(PlayerConstants.BOOK_MEDIA_DIR);
        if (mediaDir.exists() && mediaDir.isDirectory()) {
            mediaDirPath = PlayerConstants.BOOK_MEDIA_DIR + ".nomedia";
            File noMediaFile = new File(mediaDirPath);
            if (!noMediaFile.exists()) {
                try {
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the saved position in milliseconds for trackID from the last-played table, or 0 when
     * none is stored.
     */
    private int getProgress(String trackID) {
        int progress = 0;
        String query = "SELECT Progress FROM " + PlayerConstants.MG03_LAST_PLAYED + " WHERE TrackId='" + trackID + "'";
        Cursor progressCursor = dbProcessor.executeQuery(query);
        if (progressCursor != null && progressCursor.moveToFirst()) {
            progress = progressCursor.getInt(progressCursor.getColumnIndex("Progress"));
        }
        if (progressCursor != null) {
            progressCursor.close();
        }
        return progress;
    }

    /**
     * Finds the track flagged IsLastPlayed = 1 in this instance's table, reads its saved position,
     * and starts it through startAudioActivty. Nothing happens when no track is flagged.
     */
    private void checkIfLastPlayedExists() {
        String query = "SELECT * FROM " + MG03_TABLE_NAME + " WHERE IsLastPlayed = 1;";
        String lastPlayedId = null;
        Cursor lastPlayedCursor = dbProcessor.executeQuery(query);
        int progress = 0;
        if (lastPlayedCursor != null && lastPlayedCursor.moveToFirst()) {
            lastPlayedId = lastPlayedCursor.getString(lastPlayedCursor.getColumnIndex("Id"));
            if (!android.text.TextUtils.isEmpty(lastPlayedId)) {
                query = "SELECT Progress FROM " + PlayerConstants.MG03_LAST_PLAYED + " WHERE TrackId = '" + lastPlayedId + "';";
                lastPlayedCursor = dbProcessor.executeQuery(query);
                if (lastPlayedCursor != null && lastPlayedCursor.moveToFirst()) {
                    progress = lastPlayedCursor.getInt(lastPlayedCursor.getColumnIndex("Progress"));
                }
            }
        }
        if (lastPlayedCursor != null) {
            lastPlayedCursor.close();
        }

        if (lastPlayedId != null) {
            startAudioActivty(lastPlayedId, progress);
        }
    }

    /**
     * Looks up the track index by UID, ignoring case, and uses index 0 when it is not found. The
     * panel is expanded. Playback starts at the saved position only when another track is selected
     * or nothing is playing, and the speed display is then restored.
     */
    private void startAudioActivty(String lastPlayedSongId, int progress) {
        int i = 0;
        int pos = 0;
        for (ContentData song : PlayerConstants.SONGS_ALBUM_LIST) {
            if (lastPlayedSongId.equalsIgnoreCase(song.UID)) {
                pos = i;
                break;
            }
            i++;
        }
        PlayerConstants.SONGS_LIST = PlayerConstants.SONGS_ALBUM_LIST;
        if (mLayout.getPanelState() != PanelState.EXPANDED) {
            mLayout.setPanelState(PanelState.EXPANDED);
        }

        PlayerConstants.CURRENT_SONG = PlayerConstants.SONGS_ALBUM_LIST.get(pos);
        if (PlayerConstants.SONG_NUMBER != pos || !PlayerConstants.SONG_PLAYING) {
            PlayerConstants.SONG_NUMBER = pos;
            SongServiceManager.playPauseEvent(false, false, true, progress);
            float speed = PlayerConstants.CURRENT_PLAYBACK_SPEED;
            if (speed == 0.99f) {
                speed = 1.0f;
            }
            tvBtnSpeed.setText(mContext.getString(R.string.playback_speed) + " " + speed + "x");
            hwvSpeedControl.setDegreesAngle(calculateDegreeAngle(speed));
        }
    }

    /**
     * Matches on UID, ignoring case. An existing entry without a view takes the view of the new
     * one; otherwise the new entry is appended.
     */
    private void removeDuplicates(PendingDownload pending) {
        Boolean exists = false;
        if (pendingAllDownloads != null) {
            for (PendingDownload e : pendingAllDownloads) {
                if (e != null && e.audio != null) {
                    if (e.audio.UID != null && e.audio.UID.equalsIgnoreCase(pending.audio.UID)) {
                        exists = true;
                        if (e.view == null) {
                            e.view = pending.view;
                        }
                        break;
                    } else {
                        exists = false;
                    }
                }
            }
        }
        if (!exists) {
            pendingAllDownloads.add(pending);
        }
    }

    /**
     * INSERT OR IGNORE leaves an existing row untouched. Caption and URL pass through
     * Encoder.utf8Encode, and PlaybackSpeed and IsLastPlayed get their column defaults.
     */
    private void insertToDb(ContentData song) {
        String query = "Insert or Ignore into " + MG03_TABLE_NAME + " (Id,Caption,MediaPath,CheckSum,DownloadStatus,Duration,AlbumId) " + " Values ('" + song.UID + "','" + Encoder.utf8Encode(song.caption) + "','" + Encoder.utf8Encode(song.url) + "','" + song.checksum + "','" + song.downloaded + "','" + song.duration + "','" + song.instanceId + "')";
        dbProcessor.executeDBManagement(query);
    }

    /**
     * Uses the table name and DB handle stored on the song by createFolders and does nothing when
     * dbProcessor is null. With false only DownloadStatus is written; with true CheckSum and
     * Duration are written as well.
     */
    private void updateSongData(ContentData song, boolean updateCheckSum) {
        String query;
        if (!updateCheckSum) {
            query = "Update " + song.tableName + " Set DownloadStatus = '" + song.downloaded + "' Where Id='" + song.UID + "'";
        } else {
            query = "Update " + song.tableName + " Set DownloadStatus = '" + song.downloaded + "',CheckSum = '" + song.checksum + "',Duration = '" + song.duration + "' Where Id='" + song.UID + "'";
        }
        if (song.dbProcessor != null) {
            song.dbProcessor.executeDBManagement(query);
        }
    }

    /**
     * Returns the cursor already moved to its row, or null when the track has no row; the caller
     * closes it.
     */
    private Cursor getSongDataFromDb(ContentData song) {
        String query = "Select CheckSum,Duration,DownloadStatus from " + MG03_TABLE_NAME + " Where Id='" + song.UID + "'";
        Cursor c = dbProcessor.executeQuery(query);
        if (c != null) {
            if ((!c.moveToFirst())) {
                c = null;
            }
        }
        return c;
    }

    /**
     * True only when the table has at least one row and none has DownloadStatus '0'; an empty
     * table gives false. It runs two queries on every row bind.
     */
    private boolean checkIfAllSongsDownloaded() {
        String query = "Select COUNT(Id) AS totalSongs from " + MG03_TABLE_NAME;
        Cursor c = dbProcessor.executeQuery(query);
        int totalCount = 0;
        int dwnloadPendingCount = 0;

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    totalCount = c.getInt(c.getColumnIndex("totalSongs"));
                    if (totalCount > 0) {
                        query = "Select COUNT(Id) AS dwnloadPendingCount from " + MG03_TABLE_NAME + " Where DownloadStatus='0'";
                        Cursor cursor = dbProcessor.executeQuery(query);
                        if (cursor != null && cursor.moveToFirst()) {
                            dwnloadPendingCount = cursor.getInt(cursor.getColumnIndex("dwnloadPendingCount"));
                        }
                        cursor.close();
                        if (dwnloadPendingCount > 0) {
                            return false;
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (c != null) {
            c.close();
        }

        return false;
    }

    /**
     * True when the XML checksum is non-null and differs, ignoring case, from the stored one. A
     * track without a DB row never counts as updated.
     */
    private boolean checkForUpdate(ContentData song, Cursor c) {
        boolean state = false;
        if (c != null && c.moveToFirst()) {
            String checkSum = c.getString(c.getColumnIndex("CheckSum"));
            state = checkSongCheckSum(song.checksum, checkSum);
        }
        return state;
    }

    /**
     * The stored Duration string, or null when the track has no row.
     */
    private String returnDuration(Cursor c) {
        if (c != null && c.moveToFirst()) {
            return c.getString(c.getColumnIndex("Duration"));
        }
        return null;
    }

    /**
     * The stored DownloadStatus, or 0 when the track has no row.
     */
    private int returnDownloadStatus(Cursor c) {
        if (c != null && c.moveToFirst()) {
            return c.getInt(c.getColumnIndex("DownloadStatus"));
        }
        return 0;
    }

    /**
     * A null new checksum never counts as a change, while a new "a1" against a stored null does,
     * because equalsIgnoreCase(null) is false.
     */
    private boolean checkSongCheckSum(String newCheckSum, String oldCheckSum) {
        if (newCheckSum != null && !newCheckSum.equalsIgnoreCase(oldCheckSum)) {
            return true;
        } else {
            return false;
        }
    }

    @SuppressLint("NewApi")
    private String getDuration(String path, ContentData data) {
        String s = "0";


        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            data.downloaded = 1;
            s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        } catch (Exception e) {
            data.downloaded = 0;
            new File(path).delete();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MG03.this, "The Audio File is corrupt redownload", Toast.LENGTH_LONG).show();
                }
            });
            updateSongData(data, false);

        }

        return s;
    }

    /**
     * The event map has one entry, with the instance id as key and the action as value.
     */
    private void trackEvent(String action) {
        Map<String, String> args = new HashMap<String, String>();
        args.put(instanceId, action);
        Utils.Logd(instanceId, "Tracking-MG03 - instanceid");
        TrackEvent(args, mContext);
    }

    public void bringListToTop() {
    }

    /**
     * Applies the colours that BitmapPalette.getColorsFromBitmap stored after an album image
     * loaded; the equalizer is included only when a row has been bound.
     */
    public void updateUIColors() {
        slidepanelchildtwo_topviewone.setBackgroundColor(BitmapPalette.dominantRGBColor);
        slidepanelchildtwo_topviewtwo.setBackgroundColor(BitmapPalette.dominantRGBColor);
        txtPlaySongName.setTextColor(BitmapPalette.dominantTitleTextColor);
        txtPlaySongName_slideTopTwo.setTextColor(BitmapPalette.dominantTitleTextColor);
        txtSongArtistName.setTextColor(BitmapPalette.dominantBodyTextColor);
        txtSongArtistName_slideTopTwo.setTextColor(BitmapPalette.dominantBodyTextColor);
        if (lvEqualizerView != null) {
            lvEqualizerView.setForegroundColor(BitmapPalette.dominantRGBColor);
        }
        playPauseButton_Panel.setBtnColor(BitmapPalette.dominantTitleTextColor);
    }


    /**
     * Binds each ContentData to a playlist row, records the holder in mapHolderViews by UID, and
     * runs a 500 ms timer that repaints the loader of the download at the head of
     * mapDownloadObject.
     */
    public class AudioVideoListAdapter extends RecyclerView.Adapter<AudioVideoListAdapter.HolderView> {

        public class HolderView extends RecyclerView.ViewHolder {

            public SwipeRevealLayout swipeLayout;
            View deleteView;
            public EqualizerView equalizerView;
            public PTextView tvCaption;
            public PTextView tvartist;
            public PTextView tv_track_duration;
            public Button btnDownloadAudio;
            public ImageView iconDownloadedAudio;
            public LinearLayout loaderContent;
            private LoaderView loaderView = null;

            public HolderView(View itemView) {

                super(itemView);
                swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
                deleteView = itemView.findViewById(R.id.delete_layout);
                equalizerView = (EqualizerView) itemView.findViewById(R.id.equalizer_view);
                tvCaption = (PTextView) itemView.findViewById(R.id.tv_track_title);
                tvartist = (PTextView) itemView.findViewById(R.id.artist);
                tv_track_duration = (PTextView) itemView.findViewById(R.id.duration);
                btnDownloadAudio = (Button) itemView.findViewById(R.id.btnDownloadAudio);
                iconDownloadedAudio = (ImageView) itemView.findViewById(R.id.iconDownloadedAudio);
                loaderContent = (LinearLayout) itemView.findViewById(R.id.loaderContent);

            }

            /**
             * The loader is 50 dp across, so a density of 2 gives 100 px and a 110 px box with the
             * 10 px stroke. It is created once per holder and reused, while the download button is
             * hidden and progress restarts at 0.
             */
            private void addLoaderView() {
                int loaderDiameter = (int) (50 * PapyrusConst.DISPLAY_DENSITY);
                int strokeWidth = 10;
                if (loaderView == null) {
                    loaderView = new LoaderView(mContext, strokeWidth, loaderDiameter, BookShelfTheme.BOOKSHELF_THEME_COLOUR, Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
                    loaderContent.addView(loaderView);
                }
                btnDownloadAudio.setVisibility(View.INVISIBLE);
                loaderView.setProgress(0);
                loaderContent.clearAnimation();
                loaderView.getLayoutParams().width = loaderDiameter + strokeWidth;
                loaderView.getLayoutParams().height = loaderDiameter + strokeWidth;
            }

            /**
             * Does nothing until addLoaderView has created the loader.
             */
            private void setProgress(int progress) {
                if (loaderView != null) {
                    loaderView.setProgress(progress);
                }
            }

            private void updateUI(ContentData audio) {
                if (audio != null) {
                    addLoaderView();
                }
            }

            /**
             * Only acts when a loader exists. hide = true follows a finished download and shows
             * the downloaded icon; false restores the download button.
             */
            private void removeLoaderView(boolean hide) {
                if (loaderView != null) {
                    loaderContent.clearAnimation();
                    loaderView.clearAnimation();
                    loaderContent.removeView(loaderView);
                    loaderView = null;
                    if (hide) {
                        btnDownloadAudio.setVisibility(android.view.View.GONE);
                        iconDownloadedAudio.setVisibility(View.VISIBLE);
                    } else {
                        btnDownloadAudio.setVisibility(android.view.View.VISIBLE);
                        iconDownloadedAudio.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Gets one null slot per group row position; the shown code only adds to it.
         */
        private ArrayList<Bitmap> cachThumbList = new ArrayList<Bitmap>();
        private Bundle imgExtra = null;
        private Context mContext;
        private List<ContentData> folderList;
        private Drawable menuItemDrawable;
        private final ViewBinderHelper binderHelper;
        private int captionForeColor;
        private int fontSize;
        private int artist_fontSize;

        /**
         * Makes sure layoutHeights exists, measures the text width, and picks font sizes: tablets
         * use 18 when extra high resolution and 25 otherwise, phones use 15, with artist text at
         * 14, 20 or 12. The progress timer starts at once.
         */
        public AudioVideoListAdapter(Context context, List<ContentData> folder, int captionForeColor) {
            this.mContext = context;
            this.folderList = folder;
            this.captionForeColor = captionForeColor;

            binderHelper = new ViewBinderHelper();
            this.captionForeColor = captionForeColor;
            if (PapyrusConst.layoutHeights == null) {
                PapyrusConst.layoutHeights = new LayoutHeights();
            }

            imgExtra = new Bundle();
            setMenuTVWidth();
            imgExtra.putInt("maxWidth", 300);
            fontSize = PapyrusConst.IS_TABLET ? (PapyrusConst.IS_EXTRA_HIGH_RESOLUTION ? 18 : 25) : 15;
            artist_fontSize = PapyrusConst.IS_TABLET ? (PapyrusConst.IS_EXTRA_HIGH_RESOLUTION ? 14 : 20) : 12;

            if (buttonBackground != null && !buttonBackground.startsWith("#")) {
            }
            startTimer();
        }

        public void onPause() {
            stopProgressTimer();
        }

        /**
         * After a pause the row of the running download gets its loader back, the list is redrawn
         * and the timer starts again.
         */
        public void onResume() {
            if (mapDownloadClickListener.size() > 0) {
                ContentData album = mapDownloadObject.get(0);
                if (album != null && mapHolderViews.containsKey(album.UID)) {
                    HolderView holderView = mapHolderViews.get(album.UID);
                    holderView.updateUI(album);
                }
            }

            notifyDataSetHasChanged();
            startTimer();
        }

        /**
         * cancel plus purge drops any scheduled task, and clearing the field lets startTimer make
         * a new Timer.
         */
        private void stopProgressTimer() {
            if (timerProgress != null) {
                timerProgress.cancel();
                timerProgress.purge();
                timerProgress = null;
            }
        }

        /**
         * Any old timer is stopped first so only one runs. The task fires at once and then every
         * 500 ms on the Timer's own thread, so it only sends a message.
         */
        private void startTimer() {
            stopProgressTimer();
            timerProgress = new Timer();
            timerProgress.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateHandler.sendEmptyMessage(0);
                }
            }, 0, 500);
        }

        /**
         * Created with the adapter on the UI thread, so messages arrive on the main looper and the
         * runnable then runs there too.
         */
        private Handler updateHandler = new Handler() {
            public void handleMessage(Message msg) {
                runOnUiThread(progUpdate);
            }
        };

        // Refreshes the loader of the track currently being downloaded
        private Runnable progUpdate = new Runnable() {
            // Only the download at the head of mapDownloadObject is tracked. If its row has no
            // loader (for example after rebinding), one is added and the list refreshed; then the
            // stored progress is drawn.
            public void run() {
                if (mapDownloadClickListener.size() > 0) {
                    ContentData album = mapDownloadObject.get(0);
                    if (album != null && mapHolderViews.containsKey(album.UID)) {
                        HolderView holderView = mapHolderViews.get(album.UID);
                        if (holderView.loaderView == null) {
                            holderView.addLoaderView();
                            mapHolderViews.remove(album.UID);
                            mapHolderViews.put(album.UID, holderView);
                            notifyDataSetHasChanged();
                        }
                        holderView.setProgress(album.progress);
                    }
                }
            }
        };

        /**
         * Only the runnable is removed from the handler here; the Timer is stopped by onPause.
         */
        public void onDestroy() {
            updateHandler.removeCallbacks(progUpdate);
        }

        /**
         * Only a file that exists is deleted; its row then shows the download button and the track
         * is marked not started and not downloaded. The swipe layout is closed and locked in every
         * case.
         */
        private void deleteAudio(ContentData contentData, View view, File file) {
            if ((file.exists()) && (file.isFile())) {
                file.delete();
                view.findViewById(R.id.equalizer_view).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.iconDownloadedAudio).setVisibility(View.GONE);
                view.findViewById(R.id.btnDownloadAudio).setVisibility(View.VISIBLE);
                contentData.downloadingStatus = ContentData.DOWNLOAD_NOT_STARTED;
                contentData.downloaded = 0;
                insertToDb(contentData);
            }
            final SwipeRevealLayout swipeLayout = (SwipeRevealLayout) view.findViewById(R.id.swipe_layout);
            swipeLayout.close(true);
            swipeLayout.setLockDrag(true);
        }

        @Override
        public MG03.AudioVideoListAdapter.HolderView onCreateViewHolder(ViewGroup viewGroup, int i) {
            HolderView holderView = new HolderView(LayoutInflater.from(mContext).inflate(R.layout.playlist_item, viewGroup, false));
            return holderView;
        }

        @Override
        public void onBindViewHolder(HolderView holderView, final int pos) {

            final ContentData currContent = folderList.get(pos);
            holderView.itemView.setTag(holderView);
            // Overwrites the UID entry, so the map always names the holder now showing that track.
            mapHolderViews.put(currContent.UID, holderView);
            if (currContent.isGroup == null) {
                currContent.isGroup = false;
            }

            // The field ends up pointing at the equalizer of the last bound row; updateUIColors
            // and onDestroy use it.
            lvEqualizerView = null;
            lvEqualizerView = holderView.equalizerView;

            String url = "";
            if (currContent.downloadUrl != null) {
                url = currContent.downloadUrl;
            } else if (currContent.url != null) {
                url = currContent.url;
            }
            // This key matches the one downloadAudio stores, built from the download URL, or from
            // the plain URL when there is none.
            String filePathKey = url.replace("/", "_");

            if (mapDownloadClickListener != null) {
                // When this row's track is downloading, a new listener bound to the recycled row
                // replaces the old one in DownloadHandler so progress reaches the visible view.
                // The button's grandparent is used as the row view, and DownloadClickListener
                // reads its tag as the HolderView, so the layout must keep the button two levels
                // below itemView.
                if (mapDownloadClickListener.containsKey(filePathKey)) {
                    DownloadClickListener downloadClickListener = new DownloadClickListener(currContent, (View) holderView.btnDownloadAudio.getParent().getParent());
                    if (downloadHandler != null) {
                        downloadHandler.updateListener(downloadClickListener);
                        mapDownloadClickListener.put(filePathKey, downloadClickListener);
                    }
                }
            }

            // Group rows show the group name over the caption and never show the equalizer.
            if (currContent.isGroup) {
                TextUtils.setTVValue(holderView.tvCaption, currContent.groupName, menuTextWidth);
                TextUtils.setTVValue(holderView.tvartist, currContent.caption, menuTextWidth);
                holderView.tvCaption.setPadding(10, 10, 10, 10);
                holderView.tvCaption.setTextSize(fontSize);
                holderView.tvartist.setPadding(10, 10, 10, 10);
                holderView.tvartist.setTextSize(artist_fontSize);

                lvEqualizerView.setVisibility(View.INVISIBLE);

                if (pos >= cachThumbList.size()) {
                    cachThumbList.add(null);
                }
            } else {
                String artisName = currContent.artistname;
                TextUtils.setTVValue(holderView.tvCaption, currContent.caption, menuTextWidth);
                if (artisName != "" || artisName != null) {
                    TextUtils.setTVValue(holderView.tvartist, artisName, menuTextWidth);
                }
                holderView.tvCaption.setPadding(10, 5, 10, 5);
                holderView.tvCaption.setTextColor(Color.WHITE);
                holderView.tvCaption.setTextSize(fontSize);
                holderView.tvartist.setPadding(10, 5, 10, 10);
                holderView.tvartist.setTextSize(artist_fontSize);
                holderView.tvartist.setTextColor(Color.WHITE);

                // dbDuration must be a numeric millisecond string here.
                holderView.tv_track_duration.setText(UtilFunctions.getDuration(Long.parseLong(currContent.dbDuration)));
                holderView.tv_track_duration.setTextColor(Color.WHITE);
                holderView.tv_track_duration.setTextSize(artist_fontSize);

                lvEqualizerView.setLayoutParams(iconParams);

                // Started and in-progress downloads show a loader; any other status removes a
                // visible loader and brings the download button back.
                if (currContent.downloadingStatus == ContentData.DOWNLOAD_INPROGRESS || currContent.downloadingStatus == ContentData.DOWNLOAD_STARTED) {
                    holderView.addLoaderView();
                } else {
                    if (holderView.loaderView != null && holderView.loaderView.getVisibility() == View.VISIBLE) {
                        holderView.removeLoaderView(false);
                    }
                }
                holderView.setProgress(currContent.progress);

                // Two COUNT queries run on each bind to decide whether the download-all button is
                // shown.
                if (!checkIfAllSongsDownloaded()) {
                    btnDownloadAllAudio.setVisibility(View.VISIBLE);
                } else {
                    btnDownloadAllAudio.setVisibility(View.INVISIBLE);
                }

                holderView.btnDownloadAudio.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.checkNetworkAndShowToast(mContext, true)) {
                            initializeDownload(currContent, (View) v.getParent().getParent());
                        }
                    }
                });

                if (currContent.caption.equalsIgnoreCase("Track 1")) {
                    holderView.btnDownloadAudio.setVisibility(View.GONE);
                    holderView.iconDownloadedAudio.setVisibility(View.VISIBLE);
                    holderView.swipeLayout.setLockDrag(false);
                }

                // A downloaded track without a checksum change shows the downloaded icon and can
                // be swiped to delete; any other track shows the download button with swiping
                // locked.
                if ((currContent.downloaded == 1 && !currContent.updateExists)) {
                    holderView.btnDownloadAudio.setVisibility(View.GONE);
                    holderView.iconDownloadedAudio.setVisibility(View.VISIBLE);
                    holderView.swipeLayout.setLockDrag(false);
                } else {
                    holderView.btnDownloadAudio.setVisibility(View.VISIBLE);

                    holderView.iconDownloadedAudio.setVisibility(View.GONE);
                    holderView.swipeLayout.setLockDrag(true);
                }

                // The equalizer is drawn only when no book is playing or the playing book is this
                // one. The current track animates while playing and shows still bars while paused
                // with the service running; every other row hides it. Both cases also require
                // DOWNLOAD_COMPLETED.
                if (PlayerConstants.CURRENTLY_PLAYING_BOOK_ID.equalsIgnoreCase("") || PlayerConstants.CURRENTLY_PLAYING_BOOK_ID.equalsIgnoreCase(PapyrusConst.CURRENT_BOOK_ID)) {
                    if (pos == PlayerConstants.SONG_NUMBER && PlayerConstants.SONG_PLAYING && currContent.downloadingStatus == ContentData.DOWNLOAD_COMPLETED) {
                        currentPosition = pos;
                        lvEqualizerView.animateBars();
                        lvEqualizerView.setVisibility(View.VISIBLE);
                        lvEqualizerView.setForegroundColor(BitmapPalette.dominantRGBColor);
                        holderView.iconDownloadedAudio.setVisibility(View.GONE);
                    } else if (pos == PlayerConstants.SONG_NUMBER && !PlayerConstants.SONG_PLAYING && PlayerConstants.SERVICE_RUNNING && currContent.downloadingStatus == ContentData.DOWNLOAD_COMPLETED) {
                        currentPosition = pos;
                        lvEqualizerView.stopBars();
                        lvEqualizerView.setVisibility(View.VISIBLE);
                        lvEqualizerView.setForegroundColor(BitmapPalette.dominantRGBColor);
                        holderView.iconDownloadedAudio.setVisibility(View.GONE);
                    } else {
                        lvEqualizerView.stopBars();
                        lvEqualizerView.setVisibility(View.INVISIBLE);
                    }
                }
                if (pos == folderList.size()) {
                    loadingForFirstTime = false;
                }
            }

            holderView.tvCaption.setTextColor(Color.WHITE);

            final View finalConvertView = holderView.itemView;
            // The position captured at bind time is passed to onItemClicked along with the row
            // view.
            holderView.itemView.findViewById(R.id.rlContentView).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(pos, finalConvertView, folderList.get(pos));
                }
            });

            final ContentData item = folderList.get(pos);

            if (item != null) {
                // Binds the swipe layout to the item's UID in ViewBinderHelper.
                binderHelper.bind(holderView.swipeLayout, item.UID);

                holderView.deleteView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting the track that is playing first moves playback to the next
                        // track. The file is looked up under the UserData folder only.
                        if (PlayerConstants.SONG_PLAYING && PlayerConstants.CURRENT_SONG.url.equalsIgnoreCase(item.url)) {
                            SongServiceManager.playNext();
                        }
                        String path = PlayerConstants.SDCARDPathUser + item.url;
                        File file = new File(path);
                        deleteAudio(item, finalConvertView, file);
                    }
                });
            }

            holderView.itemView.invalidate();
        }

        @Override
        public int getItemCount() {
            return folderList.size();
        }
    }


    /**
     * Saves the current track's position first. A track with a download URL and no file in
     * UserData starts downloading. A completed track becomes the album queue: another track plays
     * from its saved position, or from the start through playSong when none is saved; the same
     * paused track resumes at its saved position; the same playing track only expands the panel.
     */
    private void onItemClicked(int pos, View view, ContentData data) {
        Utils.Logd("Mg03Click", "activity item click");

        long timeMillis = System.currentTimeMillis();
        long timeSeconds = TimeUnit.MILLISECONDS.toSeconds(timeMillis);
        Utils.Logd("LOG", "TIME IN SECONDS SONG STARTS CLICK :- " + timeSeconds);

        if (PlayerConstants.CURRENT_SONG != null) {
            updateSongProgress(PlayerConstants.CURRENT_SONG.instanceId, PlayerConstants.CURRENT_SONG.UID, seekBar.getProgress());
        }
        if (!data.isGroup) {
            if ((data.downloadUrl != null && !data.downloadUrl.equalsIgnoreCase("")) && !new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + "/" + PapyrusConst.CURRENT_BOOK_ID + "/UserData/" + data.url).exists()) {
                if (Utils.checkNetworkAndShowToast(mContext, true)) {
                    initializeDownload(data, view);
                }
            } else if (data.downloadingStatus == ContentData.DOWNLOAD_COMPLETED) {
                PlayerConstants.SONGS_LIST = PlayerConstants.SONGS_ALBUM_LIST;
                currentPosition = pos;
                // Read later by setPlayPauseView or setSeekProgress to expand the panel once
                // playback begins.
                pullUpSlidingPanel = true;

                int lastSeekPosition = getProgress(data.UID);
                if (PlayerConstants.SONG_NUMBER != pos) {
                    PlayerConstants.SONG_NUMBER = pos;
                    PlayerConstants.CURRENT_SONG = data;
                    if (lastSeekPosition != 0) {
                        SongServiceManager.playPauseEvent(false, false, true, lastSeekPosition);
                    } else {
                        SongServiceManager.playSong(data, pos);
                    }

                } else if (!PlayerConstants.SONG_PLAYING) {
                    PlayerConstants.CURRENT_SONG = data;
                    SongServiceManager.playPauseEvent(false, false, true, lastSeekPosition);
                } else {
                    if (mLayout.getPanelState() == PanelState.COLLAPSED) {
                        pullUpSlidingPanel = false;
                        mLayout.setPanelState(PanelState.EXPANDED);
                    }
                }
            }
        }
    }

    /**
     * Skipped for a negative position or a null id. The upsert keeps one progress row per track.
     * IsLastPlayed is then cleared on every row and set on this UID, so at most one row carries
     * the flag.
     */
    private void updateSongProgress(String instanceId, String uid, int progress) {
        if (progress >= 0 && uid != null && instanceId != null) {
            String query = "INSERT OR REPLACE INTO " + PlayerConstants.MG03_LAST_PLAYED + "('AlbumId','TrackId','Progress') VALUES" + " ('" + instanceId + "' , '" + uid + "' , '" + progress + "')";
            dbProcessor.executeDBManagement(query);

            //update db for last played track & progress
            query = "UPDATE " + MG03_TABLE_NAME + " SET IsLastPlayed = 0;";
            dbProcessor.executeDBManagement(query);
            query = "UPDATE " + MG03_TABLE_NAME + " SET IsLastPlayed = 1 WHERE Id = '" + uid + "';";
            dbProcessor.executeDBManagement(query);
        }
    }

    /**
     * Goes through the pending list by index over its starting size. The first call to
     * initializeDownload starts a download and later ones queue behind it. A set cancel flag
     * clears everything and stops the loop. The button is disabled afterwards.
     */
    private OnClickListener downLoadAllSongs = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Utils.checkNetworkAndShowToast(mContext, true)) {
                allSongsDownloadClicked = true;
                if (pendingAllDownloads.size() > 0) {
                    int totalDownloads = pendingAllDownloads.size();
                    for (int i = 0; i < totalDownloads; i++) {
                        if (PapyrusConst.CANCEL_TRACK_DOWNLOAD) {
                            Utils.Logv("MG03", "for loop");
                            clearData();
                            break;
                        }
                        PendingDownload pending = pendingAllDownloads.get(i);
                        initializeDownload(pending.audio, pending.view);
                        notifyDataSetHasChanged();
                    }
                }
                btnDownloadAllAudio.setEnabled(false);
            }
        }
    };


    /**
     * A queued download; view is null for entries made by createFolders, and then the loader
     * helpers skip the row.
     */
    private class PendingDownload {
        private ContentData audio;
        private View view;

        public PendingDownload(ContentData audio, View view) {
            this.audio = audio;
            this.view = view;
        }
    }

    /**
     * Receives DownloadHandler callbacks for one track. It keeps the row view whose tag holds the
     * HolderView, pushes progress to it, and on completion or error updates the download maps, the
     * shared album list and the DB.
     */
    private class DownloadClickListener implements DownloadFileListener {
        ContentData data;
        View view;
        HolderView holder;
        LinearLayout loaderContent;
        LoaderView loader = null;

        public DownloadClickListener(ContentData songData, View view) {
            data = songData;
            this.view = view;
            loader = getLoader();
            if (view != null) {
                this.holder = (HolderView) view.getTag();
            }
        }

        /**
         * Takes the first child of the row's loader container, or null when there is none;
         * exceptions are ignored.
         */
        private LoaderView getLoader() {
            LoaderView loader = null;
            if (view != null) {
                loaderContent = (LinearLayout) view.findViewById(R.id.loaderContent);
                try {
                    loader = (LoaderView) loaderContent.getChildAt(0);
                } catch (Exception e) {
                    // ignore
                }
            }
            return loader;
        }

        /**
         * Acts on the head of mapDownloadObject rather than on this listener's track, so callers
         * must call it before removing their song from that list.
         */
        private void removeLoaderView(boolean hide) {
            if (mapDownloadClickListener.size() > 0) {
                ContentData album = mapDownloadObject.get(0);
                if (album != null && mapHolderViews.containsKey(album.UID)) {
                    HolderView holderView = mapHolderViews.get(album.UID);
                    holderView.removeLoaderView(hide);
                }
            }
        }

        @Override
        public boolean getIsDownloadCancelled() {
            return false;
        }

        @Override
        public void onProgressDownloading(int progress) {
            // Progress is stored on the track as well, so the adapter's timer can redraw it on a
            // rebuilt row.
            data.progress = progress;
            if (view != null) {
                holder = (HolderView) view.getTag();
                holder.setProgress(progress);
            }
        }

        @Override
        public void onCompletedUrl(String url) {
            Utils.Logd("Mg03Download", "DOWNLOAD COMPLETED " + url);
            Utils.Logv("OnCompleMG03", "" + currentPosition);
            String filePathKey = url.replace("/", "_");
            removeLoaderView(true);
            mapDownloadClickListener.remove(filePathKey);
            mapDownloadObject.remove(data);
            mapPendingDownloadObject.remove(data.UID);

            data = getSongFromList(data, true);
            data.downloaded = 1;
            updateSongData(data, true);
            data.updateExists = false;
            data.dbDuration = data.duration;
            data.downloadingStatus = ContentData.DOWNLOAD_COMPLETED;
            Utils.showSuccessToast(mContext, data.caption + " download completed");
            Utils.Logv("Poll_list", "List");
            pendingAllDownloads.poll();
            notifyDataSetHasChanged();
        }

        @Override
        public void onErrorDownloadingUrl(String url) {
            String filePathKey = url.replace("/", "_");
            removeLoaderView(false);
            mapDownloadObject.remove(data);
            mapPendingDownloadObject.remove(data.UID);
            mapDownloadClickListener.remove(filePathKey);

            data.downloadingStatus = ContentData.DOWNLOAD_NOT_STARTED;
            data = getSongFromList(data, false);
            Utils.showToast(mContext, data.caption + " download failed");
            notifyDataSetHasChanged();
        }

        @Override
        public void setIsActivityActive(boolean status) {
        }

        @Override
        public boolean getIsActivityActive() {
            return false;
        }

        /**
         * Finds the album-list entry with the same UID, ignoring case, and copies the result onto
         * both objects. On success that means downloaded, no pending update and dbDuration set
         * from the album entry's duration. The argument object is returned either way.
         */
        private ContentData getSongFromList(ContentData song, Boolean success) {
            for (ContentData album : PlayerConstants.SONGS_ALBUM_LIST) {
                if (album.UID != null && album.UID.equalsIgnoreCase(song.UID)) {
                    if (success) {
                        album.downloaded = 1;
                        song.downloaded = 1;
                        album.updateExists = false;
                        song.updateExists = false;
                        album.dbDuration = album.duration;
                        song.dbDuration = album.duration;
                        album.downloadingStatus = ContentData.DOWNLOAD_COMPLETED;
                        song.downloadingStatus = ContentData.DOWNLOAD_COMPLETED;
                    } else {
                        album.downloadingStatus = ContentData.DOWNLOAD_NOT_STARTED;
                        song.downloadingStatus = ContentData.DOWNLOAD_NOT_STARTED;
                    }
                    break;
                }
            }
            return song;
        }


        @Override
        public void onTaskComplete() {
            if (pendingDownloads.size() > 0) {
                PendingDownload pending = pendingDownloads.poll();
                if (pending != null) {
                    if (!PapyrusConst.CANCEL_TRACK_DOWNLOAD) {
                        downloadAudio(pending.audio, pending.view);
                        notifyDataSetHasChanged();
                    } else {
                        Utils.Logv("MG03", "pending Task");
                        clearData();
                    }
                }
            }
            notifyDataSetHasChanged();
        }
    }

    /**
     * Holds only the most recently started handler; onBindViewHolder rebinds listeners through it.
     */
    DownloadHandler downloadHandler;

    @SuppressLint("NewApi")
    private void downloadAudio(ContentData albumSong, View view) {
        Utils.Logv("MG03", "downloadAudio");
        albumSong.downloadingStatus = ContentData.DOWNLOAD_INPROGRESS;
        String downloadLocalPath = albumSong.bookPath + "/";
        downloadLocalPath = downloadLocalPath + "UserData" + File.separator + albumSong.url;
        DownloadClickListener downloadListner = new DownloadClickListener(albumSong, view);
        String filePathKey = albumSong.downloadUrl.replace("/", "_");
        mapDownloadClickListener.put(filePathKey, downloadListner);
        mapDownloadObject.add(albumSong);
        downloadHandler = new DownloadHandler(mContext, new String[]{albumSong.downloadUrl}, new String[]{downloadLocalPath}, downloadListner, filePathKey);
        downloadHandler.setSongID(albumSong.UID);
        downloadHandler.showNotification(albumSong.caption, true);

        try {
            if (Build.VERSION.SDK_INT >= 11) {
                downloadHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            } else {
                downloadHandler.execute(new Void[]{});
            }
        } catch (IllegalStateException e) {
            //ignore
        } catch (Exception e) {
        }
    }

    /**
     * The same URL is never started twice. The row gets a loader and the track is marked started.
     * If another download is running, the track joins the queue unless its UID is already waiting;
     * otherwise it starts at once.
     */
    private void initializeDownload(ContentData albumSong, View view) {
        if (Utils.checkNetworkAndShowToast(mContext, true)) {
            if (!mapDownloadClickListener.containsKey(albumSong.downloadUrl.replace("/", "_"))) {
                addLoaderView(albumSong, view);
                albumSong.downloadingStatus = ContentData.DOWNLOAD_STARTED;
                if (mapDownloadClickListener.size() > 0) {
                    if (!checkIfInDownload(albumSong)) {
                        PendingDownload pending = new PendingDownload(albumSong, view);
                        pendingDownloads.add(pending);
                        mapPendingDownloadObject.put(pending.audio.UID, pending.audio);
                    } else {
                        Toast.makeText(mContext, "Download in progress", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    downloadAudio(albumSong, view);
                }
            } else {
                Toast.makeText(mContext, "Download in progress", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks only at the waiting queue, matching UID while ignoring case; the running download is
     * not part of this check.
     */
    private boolean checkIfInDownload(ContentData album) {
        boolean exists = false;
        for (PendingDownload pending : pendingDownloads) {
            if (pending.audio.UID != null && pending.audio.UID.equalsIgnoreCase(album.UID)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Adds a loader only when the row has none, then shows the track's last known progress; a null
     * view or a view without a holder tag is skipped.
     */
    private void addLoaderView(ContentData album, View view) {
        if (view != null) {
            HolderView holder = (HolderView) view.getTag();
            if (holder != null) {
                if (holder.loaderView == null) {
                    holder.addLoaderView();
                }
                holder.setProgress(album.progress);
            }
        }
    }

    /**
     * Shows the progress bar while loading. In the background it reads the saved speed and
     * rebuilds the track list only when the song service is not running; otherwise the static list
     * from an earlier run is kept. onPostExecute then fills the header counts, the adapter and the
     * player state.
     */
    private class SetMediaPlayerUi extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!PlayerConstants.SERVICE_RUNNING) {
                setPlaybackSpeed();
                createFolders();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A zero sum falls back to the static duration of an earlier run; a non-zero sum
            // replaces it.
            if (total_tracks_duration == 0) {
                total_tracks_duration = duration;
            } else {
                duration = total_tracks_duration;
            }
            txtDuration.setText(UtilFunctions.getDurationinFormat(total_tracks_duration));
            // The shared album list becomes the same object as contentList, and the adapter is
            // given that list.
            PlayerConstants.SONGS_ALBUM_LIST = contentList;
            if (contentList != null) {
                tracks_count = contentList.size();
            }
            txtTotalTracks.setText(tracks_count + " tracks");
            mLayout.setTouchEnabled(true);
            if (contentList != null && contentList.size() == 1) {
                audioAdapter = new AudioVideoListAdapter(mContext, PlayerConstants.SONGS_ALBUM_LIST, captionForeColor);
                rlContent.setAdapter(audioAdapter);
            } else if (contentList != null && contentList.size() > 0) {
                audioAdapter = new AudioVideoListAdapter(mContext, PlayerConstants.SONGS_ALBUM_LIST, captionForeColor);
                rlContent.setAdapter(audioAdapter);
            } else if (contentList != null && contentList.size() >= 0) {
                audioAdapter = new AudioVideoListAdapter(mContext, new ArrayList<ContentData>(), captionForeColor);
                rlContent.setAdapter(audioAdapter);
            }
            setDownloadButton();
            mProgressBar.setVisibility(View.GONE);
            // When something is playing, the buttons, seek bar and speed display follow the
            // service. Otherwise the last played track is started again, if any.
            if (SongService.isPlaying()) {
                setPlayPauseView(true);
                setSeekProgress(SongService.getCurrPos(), SongService.getDur());
                float speed = PlayerConstants.CURRENT_PLAYBACK_SPEED;
                if (speed == 0.99f) {
                    speed = 1.0f;
                }
                tvBtnSpeed.setText(mContext.getString(R.string.playback_speed) + " " + speed + "x");
                hwvSpeedControl.setDegreesAngle(calculateDegreeAngle(speed));
            } else if (contentList != null && contentList.size() > 0) {
                checkIfLastPlayedExists();
            }
            updateUI(PlayerConstants.CURRENT_SONG);
            setPlayListBackground(PlayerConstants.CURRENT_SONG);
        }
    }

    /**
     * Reads the speed from the table's first row. A NULL or 0 value, or any exception, gives
     * 0.99f, the value this class uses for normal speed.
     */
    private void setPlaybackSpeed() {
        try {
            Cursor c = dbProcessor.executeQuery("SELECT PlaybackSpeed FROM " + MG03_TABLE_NAME + " LIMIT 1");
            if (c != null && c.moveToFirst()) {
                PlayerConstants.CURRENT_PLAYBACK_SPEED = c.getFloat(c.getColumnIndex("PlaybackSpeed"));
                if (PlayerConstants.CURRENT_PLAYBACK_SPEED == 0) {
                    PlayerConstants.CURRENT_PLAYBACK_SPEED = 0.99f;
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            PlayerConstants.CURRENT_PLAYBACK_SPEED = 0.99f;
        }
    }

    /**
     * The sleep time is stored as a long under key TIMER_PREF in the preferences file of the same
     * name, defaulting to 0, and is handed to the service manager.
     */
    private void setSleepTimer() {

        //Get sleep timer time stored in the file
        SharedPreferences sharedPref = this.getSharedPreferences(this.TIMER_PREF, Context.MODE_PRIVATE);
        PlayerConstants.SLEEP_TIMER_TIME = sharedPref.getLong(TIMER_PREF, 0);

        SongServiceManager.setSleepTimer();
    }


    /**
     * Attached by setPlayPauseView after a row click, so the panel expands once the play animation
     * ends.
     */
    private AnimatorListener playPauseAnimEndListener = new AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mLayout.getPanelState() == PanelState.COLLAPSED) {
                mLayout.setPanelState(PanelState.EXPANDED);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Posts the refresh to the UI thread, so the Timer and download callbacks can call it; it does
     * nothing before the adapter exists.
     */
    private void notifyDataSetHasChanged() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (audioAdapter != null) {
                    audioAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            seekBar.setProgress(progress);
            tvProgress.setText(calculateDuration(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (PlayerConstants.SONG_PLAYING) {
            SongServiceManager.playPauseEvent(false, false, false, seekBar.getProgress());
        }
    }

    /**
     * Set by a row click and cleared by whichever of setPlayPauseView or setSeekProgress uses it
     * first.
     */
    private boolean pullUpSlidingPanel = false;

    @Override
    public void onBackPressed() {
        if (mLayout.getPanelState() == PanelState.EXPANDED) {
            mLayout.setPanelState(PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
            if (setPlayerUIAsync != null) {
                setPlayerUIAsync.cancel(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Utils.Logv("Mg03Activity", "onDestroy");
        if (audioAdapter != null) {
            audioAdapter.onDestroy();
        }
        if (setPlayerUIAsync != null) {
            setPlayerUIAsync.cancel(true);
        }
        if (!PlayerConstants.SERVICE_RUNNING) {
            PlayerConstants.CURRENT_SONG = null;
            mapHolderViews.clear();
            BOOK_TITLE = "";
            if (audioAdapter != null) {
            }
        }
        if (lvEqualizerView != null) {
            lvEqualizerView.stopBars().clearAnimation();
            lvEqualizerView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void setComponentUI() {
        renderBackground();
        renderHeader();
        setPlayerUIAsync = new SetMediaPlayerUi();
        AsyncTaskExecutor.executeConcurrently(setPlayerUIAsync);
    }


    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {

    }

    @Override
    public void onLoadingComplete(Bitmap bitmapImage, int width, int height) {

    }

}
