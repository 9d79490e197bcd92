package ixnolix.app;

import app.channels.ChannelAdapter;
import app.channels.ChannelListAdapter;
import channels.EpgAdapter;
import app.channels.GroupListAdapter;
import app.channels.MenuAdapter;

import app.util.ErrorLog;
import util.RemoteController;

import player.PlayerHelper;

import tracks.TrackChooser;
import tracks.TrackMapper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.hardware.display.DisplayManager;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.CaptioningManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.i_2;
import androidx.media3.ui.PlayerView;

import com.google.android.flexbox.FlexboxLayout;
import events.ChannelEvent;

import epg.EpgCache;
import loader.DataLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ixnolix.app.common.App;
import analytics.AnalyticsTracker;

public class FullscreenActivity extends Activity implements View.OnClickListener {
    private static int launchCount;
    /**
     * The receiver is static, so it outlives any single activity instance. Registering and
     * unregistering it must stay paired across instances.
     */
    private static BroadcastReceiver receiver;
    private static DataLoader.Factory arcEpgCache;
    private static i_2 mediaSource;
    /**
     * Static fields are shared by every instance in the process and survive when the activity is
     * recreated. They are not reset by this constructor.
     */
    public static JSONArray channelsArray = new JSONArray();
    public static String audioSetting = null;
    public static String channelKey = null;
    public static boolean extraEpgLoaded = false;
    public static String epgSource = "";
    public static String epgPrefix = "";
    public static String currentGroup = "";
    public static String currentGroup2 = "";
    private static String referer = "";
    private static String userAgent = "";
    private static String extraHeaders = "";
    private ImageView channelLogo;
    private int audioTrackCount;
    private LinearLayout rowPanelA;
    private Display defaultDisplay;
    private LinearLayout infoPanel;
    private int videoTrackCount;
    private TextView channelNameText;
    private String streamType;
    private DisplayManager displayManager;
    private ImageView channelIcon;
    private TextView currentTimeText1;
    private TextView currentTimeText2;
    private int archiveDays;
    private CaptioningManager captioningManager;
    private TextView descriptionText;
    private TextView totalTimeText2;
    private ProgressBar progressBar;
    private int durationMs;
    private Display.Mode[] displayModes;
    private TextView bannerText;
    private View dividerA;
    private LinearLayout epgPanel;
    private String channelUrl;
    private String epgId;
    private RelativeLayout infoOverlay;
    private View dividerB;
    private Map channelMap;
    private ImageView agreeButton;
    private String channelTitle;
    private int retryCount;
    private Display.Mode currentMode;
    private RelativeLayout centerPanel;
    private TextView nowPlayingInfo;
    private LinearLayout epgPanel2;
    private String channelName;
    private int archiveOffset;
    private LinearLayout controlsLayout;
    private TextView statusText;
    private ProgressBar progressBar2;
    private String channelCode;
    private int pendingIndex;
    private Display.Mode currentMode2;
    private ScrollView descriptionScroll;
    private LinearLayout searchBar;
    private TextView epgTitleText;
    private String currentName;
    private TextView textTitle;
    private LinearLayout codeInputBar;
    private TextView epgTimeInfo;
    private String chNameCache;
    private TextView infoText;
    private EditText inputField;
    private TextView nextEpgTitle;
    private String agent;
    private int preferredModeIndex;
    private TextView infoText2;
    private TextWatcher inputWatcher;
    private JSONObject currentChannel;
    private TextView nextEpgTime;
    private String referer2;
    private int currentModeIndex;
    private ProgressBar loadingSpinner;
    private RelativeLayout parentalLayout;
    private TextView epgDurationView;
    private String drm;
    private LinearLayout bottomBar;
    private LinearLayout parentalPanel;
    private JSONObject currentGroupObject;
    private ScrollView epgScroll;
    private String drmKey;
    private ViewGroup.LayoutParams playerLayoutParams;
    private TextView parentalMessage;
    private RelativeLayout epgTopBar;
    private String streamUrl;
    private TextView aboutButton;
    private EditText parentalInput;
    private TextView endTimeText;
    private String macAddress;
    private LinearLayout bottomBar2;
    private TextWatcher codeWatcher;
    private LinearLayout epgRowA;
    private String chCategory;
    private TextView descriptionView;
    private AsyncTask loadTask;
    private LinearLayout epgRowB;
    private String epgStopLabel;
    private TextView titleText;
    private LinearLayout epgRowC;
    private String selectedMode;
    private Toast toast;
    private TextView mainTitle;
    private LinearLayout epgRowD;
    private String lastUrl;
    private Handler playerHandler;
    private TextView subtitleText;
    private TextView hintText;
    private String channelTitle2;
    private AnalyticsTracker analyticsTracker;
    private PlayerView playerView;
    private TextView subtitleLabel;
    private Uri streamUri;
    private TextView playingText;
    private String sourceUrl;
    private AccessibilityManager accessibilityManager;
    private ExoPlayer player;
    private TextView errorCounterText;
    private ListView channelListView;
    private LinearLayout buttonsLayout;
    private String pendingCategory;
    private RemoteController remoteController;
    private TrackChooser trackChooser;
    private TextView codecText;
    private boolean isKeyHeld;
    private ChannelAdapter channelAdapter;
    private LinearLayout updateSection;
    private String pendingStatus;
    private boolean wifiOnly;
    private ImageView decorView;
    private boolean hasExitRequest;
    private ListView groupListView;
    private LinearLayout aboutSection;
    private String pendingToast;
    private TextView mainText;
    private ChannelListAdapter channelListAdapter;
    private LinearLayout layoutAbout;
    private String localeCode;
    private RelativeLayout aboutLayout;
    private ListView categoryListView;
    private TextView timeText2;
    private String cacheKey;
    private RelativeLayout epgBottomBar;
    private GroupListAdapter groupListAdapter;
    private String audioKey;
    private boolean isSeeking;
    private RelativeLayout controlsLayout3;
    private LinearLayout searchPanel;
    private String currentLanguage;
    private Runnable progressTask;
    private int seekOffset;
    private LinearLayout catchupPanel;
    private EditText searchInput;
    private String subtitleLanguage;
    private long seekStartTime;
    private LinearLayout controlsLayout2;
    private TextView itemsCount;
    private int progressMax;
    private boolean hasSubtitles;
    private ImageButton playButton;
    private ListView epgList;
    private ImageButton playButton2;
    private EpgAdapter epgAdapter;
    private int bufferedPosition;
    private ImageButton prevButton;
    private ListView menuListView;
    private int audioIndex;
    private JSONObject epgParams;
    private ImageButton nextButton;
    private MenuAdapter menuAdapter;
    private ImageButton continuousPlayIcon;
    private ListView favoritesListView;
    private String epgUrl;
    private String currentProgramTitle;
    private Integer selectedChannelNumber;
    private FlexboxLayout keyboardLayout;
    private int lastKeyCode;
    private SeekBar seekBar;
    private int epgStop;
    private int lastPlayerState;
    private SeekBar volumeBar;
    private TextClock clockView2;
    private LinearLayout channelListContainer;
    private TextView counterText;
    private ListView audioListView;
    private int lastGroupIndex;
    private TrackMapper.TrackInfo playbackSource;
    private int gridRows;
    private int currentIndex;
    private int gridColumns;
    private String portalUrl;
    private TextView bitrateText;
    private int visibleRows;
    private PlayerHelper videoHelper;
    private String playlistName;
    private TextView bufferText;
    private ProgressBar epgProgressBar;
    private String channelId;
    private PlayerHelper audioHelper;
    private String deviceId;
    private TextView elapsedView;
    private FrameLayout controlsFrame;
    private String channelNumber;
    private PlayerHelper subtitleHelper;
    private String deviceKey;
    private TextView endTimeText2;
    private View dimView;
    private String channelGroup;
    private String streamFormat;
    private ChannelEvent channelEvent;
    private FrameLayout contentFrame;
    private TextView totalTimeText;
    private View overlayView;
    private String logoUrl;
    private long lastUpdateTime;
    private MediaSession mediaSession;
    private RelativeLayout toolbar;
    private TextView volumeText;
    private View focusView;
    private String archiveUrl;
    private FrameLayout webFrame;
    private LinearLayout contentSection;
    private TextView settingsButton;
    private LinearLayout versionContainer;
    private String programStart;
    private TextView aboutMessage;
    private TextView statusLabel;
    private LinearLayout aboutPanelTop;
    private String programEnd;
    private WebView webView;
    private boolean isStarted = false;
    private boolean isResumed = false;
    /**
     * These three values are final and set once in the constructor: idle 0, active 1, and a page
     * limit of 1001.
     */
    private final int stateIdle;
    private final int stateActive;
    private final int maxPages;
    private boolean keyboardVisible;
    private int keyRepeatInterval;
    private int keyHoldThreshold;
    private boolean forceNext;
    private boolean isPreparing;
    private AsyncTask infoTask;
    private AsyncTask timeCheckTask;
    private AsyncTask channelRefreshTask;
    private AsyncTask channelLoadTask;
    private AsyncTask epgTask;
    private boolean channelsChanged;
    private boolean channelLoaded;
    private boolean editing;
    private int longPressDelay;
    private int refreshDelay;
    private boolean isLoading;
    private boolean hasAudioTracks;
    private boolean needsLayout;
    private int scrollDelay;
    private boolean overlayVisible;
    private boolean autoHide;
    private boolean channelsVisible;
    private boolean controlsVisible;
    private boolean isEpgVisible;
    private boolean confirmPending;
    private boolean epgLoaded;
    private boolean isPaused;
    private boolean showClock;
    private boolean hasChannels;
    private List channelItems;
    private List favourites;
    private List groupItems;
    private JSONObject epgData;
    private JSONObject configJson;
    private JSONObject settingsJson;
    private JSONObject favoritesJson;
    private boolean categoryOpen;
    private boolean epgEmpty;
    private boolean favoritesOpen;
    private boolean inFavEdit;
    private boolean favEditing;
    private boolean needsRefresh;
    private boolean fromCache;
    private List categoryItems;
    private Map groupMap;
    private JSONObject epgData2;
    private boolean isEpgLoaded;
    private List channelList;
    private List audioList;
    private List epgEntries;
    private String activeSourceKey;
    private String channelFilter;
    private int currentGroupIndex2;
    private int maxIndex2;
    private int currentVideoIndex2;
    private int bufferedSeconds;
    private int audioIndex2;
    private String selectedGroup;
    private boolean archiveOpen;
    private boolean autoPlay;
    private int columnCount;
    private int titleTextSize;
    private int infoTextSize;
    private int currentChannel2;
    private int refreshFlag;
    private int activeIndex;
    private int dayShift;
    private boolean archiveMode;
    private String epgTitle;
    private String epgDescription;
    private String epgStartText;
    private String epgEndText;
    private int dayOffset;
    private int seekStepSeconds;
    private boolean epgLoaded2;
    private final String appVersionTag;
    private int speedStep;
    private int seekSteps;
    private int levelIndex;
    private int volumeLevel;
    private int pendingRow;
    private int playbackRate;
    private String startTimestamp;
    private String stopTimestamp;
    private long savedPositionMs;
    private long currentTime;
    private long dayStartTime;
    private long cacheExpireTime;
    private long elapsedSeconds;
    private int retryAttempts;
    private int chunkCount;
    private double bufferRatio;
    private int bufferTarget;
    private int reconnectTimeoutMs;
    private long lastReconnectTime;
    private int reconnectCount;
    private int retryDelayMs;
    private boolean hidden;
    private boolean overlayHidden;
    private boolean showToasts;
    private Handler uiHandler;
    private Handler hideHandler;
    private Runnable levelRunnable;
    private Runnable showMenuRunnable;
    private final Handler mainHandler;
    private Runnable marqueeTitleRunnable;
    private Runnable marqueeClockRunnable;
    private Runnable marqueeNowPlayingRunnable;
    private Runnable keyBackRunnable;
    private Runnable unfocusRowsRunnable;
    private Runnable hideSearchPanelRunnable;
    private Runnable clearSearchFocusRunnable;
    private Runnable hideTimeBarRunnable;
    private Runnable hideOffsetRunnable;
    private Runnable stepSeekRunnable;
    private Runnable reconnectCheckRunnable;
    private Runnable epgRefreshRunnable;
    private Runnable favoritesUpdateRunnable;
    private Runnable advanceRunnable;
    private Runnable resetSeekRunnable;
    private Runnable settingsRunnable;
    private final Runnable updateTimeRunnable;
    private Runnable counterRunnable;
    private Runnable refreshPlayerRunnable;
    private Runnable channelListRunnable;
    private Runnable refreshStateRunnable;
    private Runnable preferExtensionsRunnable;
    private Runnable tunnelingRunnable;
    private List categories;
    private int modeSwitchCount;
    private int playerRetries;
    private int pendingRowIndex;
    private boolean allowModeSwitch;
    private boolean restoreMode;
    private boolean lastLoadFailed;
    private int failureCount;
    private int stallCount;
    private boolean isReconnecting;
    private Runnable reconnectTask;
    private boolean preferExtensions;
    private boolean isSwitching;
    int[] groupIndexes;
    private boolean isChannelListOpen;
    private boolean webReady;
    private boolean catchupMode;
    private String errorMessage;
    private String errorCode;
    private final int minBufferMs;
    private final int maxBufferMs;
    private int chunkIndex;
    private boolean fullscreen;
    private List channelEntries;
    private List pendingChannels;
    private boolean dirty;
    private float touchStartX;
    private float touchStartY;
    private float lastScale;
    private boolean isInitialized;
    private boolean defaultLocale;
    private boolean isTouching;
    private String lastError;
    private final DisplayManager.DisplayListener displayListener;

    /**
     * The constructor runs before onCreate, so no view exists yet. It only sets defaults and
     * builds runnables and tasks. The runnables read view fields, so none of them may be posted
     * until those views are assigned.
     */
    public FullscreenActivity() {
        this.stateIdle = 0;
        this.stateActive = 1;
        this.maxPages = 1001;
        this.keyboardVisible = false;
        this.keyRepeatInterval = 200;
        this.keyHoldThreshold = 1;
        this.forceNext = false;
        this.isPreparing = false;
        // Each AsyncTask instance may be executed only once. A second execute on the same object
        // throws IllegalStateException, so a rerun needs a new instance in this field.
        this.infoTask = new EpgSingleTask("infobar");
        this.timeCheckTask = new TimeCheckTask();
        this.channelRefreshTask = new ChannelRefreshTask();
        this.channelLoadTask = new ChannelLoadTask();
        this.epgTask = new MacLockTask();
        this.channelsChanged = false;
        this.channelLoaded = false;
        this.editing = false;
        // These delays are stored as plain ints. Values here: long press 500, refresh 300, scroll
        // 350, key repeat 200.
        this.longPressDelay = 500;
        this.refreshDelay = 300;
        this.isLoading = false;
        this.hasAudioTracks = false;
        this.needsLayout = false;
        this.scrollDelay = 350;
        this.overlayVisible = false;
        this.autoHide = true;
        this.channelsVisible = false;
        this.controlsVisible = false;
        this.isEpgVisible = false;
        this.confirmPending = false;
        this.epgLoaded = false;
        this.isPaused = false;
        this.showClock = true;
        this.hasChannels = false;
        this.channelItems = new ArrayList<>();
        this.favourites = new ArrayList<>();
        this.groupItems = new ArrayList<>();
        this.epgData = new JSONObject();
        this.configJson = new JSONObject();
        this.settingsJson = new JSONObject();
        this.favoritesJson = new JSONObject();
        this.categoryOpen = false;
        this.epgEmpty = true;
        this.favoritesOpen = false;
        this.inFavEdit = false;
        this.favEditing = false;
        this.needsRefresh = false;
        this.fromCache = false;
        this.categoryItems = new ArrayList<>();
        // LinkedHashMap keeps groups in insertion order, so iterating over it returns them in the
        // order they were added.
        this.groupMap = new LinkedHashMap<>();
        this.epgData2 = new JSONObject();
        this.isEpgLoaded = false;
        this.channelList = new ArrayList<>();
        this.audioList = new ArrayList<>();
        this.epgEntries = new ArrayList<>();
        this.activeSourceKey = "";
        this.channelFilter = "";
        // These indexes start at -1 rather than 0, so the value 0 is left for an actual first
        // entry.
        this.currentGroupIndex2 = -1;
        this.maxIndex2 = -1;
        this.currentVideoIndex2 = -1;
        this.bufferedSeconds = -1;
        // audioIndex2 and currentChannel2 start at 1, not 0.
        this.audioIndex2 = 1;
        this.selectedGroup = null;
        this.archiveOpen = false;
        this.autoPlay = true;
        this.columnCount = 4;
        this.titleTextSize = 15;
        this.infoTextSize = 13;
        this.currentChannel2 = 1;
        this.refreshFlag = 1;
        this.activeIndex = 0;
        this.dayShift = 0;
        this.archiveMode = false;
        this.epgTitle = "";
        this.epgDescription = "";
        this.epgStartText = "";
        this.epgEndText = "";
        this.dayOffset = 0;
        // Each seek step is 15 seconds; seekSteps counts how many steps are queued.
        this.seekStepSeconds = 15;
        this.epgLoaded2 = false;
        // The version tag is a fixed four-character string.
        this.appVersionTag = "0000";
        this.speedStep = 0;
        this.seekSteps = 0;
        this.levelIndex = 0;
        // The volume starts at 100 and the playback rate at 1.
        this.volumeLevel = 100;
        this.pendingRow = 0;
        this.playbackRate = 1;
        // These timestamps are strings that start as "0", not empty, so parsing them as numbers
        // gives 0.
        this.startTimestamp = "0";
        this.stopTimestamp = "0";
        // The saved position starts at -1 rather than 0, which keeps it apart from a real position
        // at the start of a stream.
        this.savedPositionMs = -1L;
        this.currentTime = 0L;
        this.dayStartTime = 0L;
        this.cacheExpireTime = 0L;
        this.elapsedSeconds = 0L;
        this.retryAttempts = 0;
        this.chunkCount = 0;
        // 0.4 is the starting buffer ratio. The buffer target starts at 0 on the next line.
        this.bufferRatio = 0.4;
        this.bufferTarget = 0;
        // 180000 ms is three minutes.
        this.reconnectTimeoutMs = 180000;
        this.lastReconnectTime = 0L;
        this.reconnectCount = 0;
        this.retryDelayMs = 1000;
        this.hidden = false;
        this.overlayHidden = false;
        this.showToasts = true;
        // The no-argument Handler binds to the Looper of the thread that runs this constructor. If
        // that thread has no Looper, the constructor throws. The hide handler below relies on the
        // same rule.
        this.uiHandler = new Handler();
        this.hideHandler = new Handler();
        this.levelRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity activity = FullscreenActivity.this;
                FullscreenActivity.callSetLevel(activity, FullscreenActivity.getSelectedPos(activity));
            }
        };
        this.showMenuRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.setTimerRunning(FullscreenActivity.this, true);
                // The left menu buttons are shown only when the menu is not already visible. The
                // category must also differ from "1", unless App.forceMenu overrides that. The
                // timer flag is set to true even when the buttons stay hidden.
                if (!FullscreenActivity.isMenuVisible(FullscreenActivity.this)
                        && (!FullscreenActivity.getChCategory(FullscreenActivity.this).equals("1") || App.forceMenu)) {
                    FullscreenActivity.getMenuLeftButtons(FullscreenActivity.this).setVisibility(0);
                }
            }
        };
        // This handler is bound explicitly to the main Looper, so its posts reach the UI thread
        // whichever thread creates the activity.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.marqueeTitleRunnable = new Runnable() {
            @Override
            public void run() {
                // A marquee repeat limit of -1 makes the text scroll with no end. The ellipsize
                // mode must be MARQUEE for the limit to apply.
                FullscreenActivity.getNowPlayingText(FullscreenActivity.this).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                FullscreenActivity.getNowPlayingText(FullscreenActivity.this).setMarqueeRepeatLimit(-1);
            }
        };
        this.marqueeClockRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.getClockView(FullscreenActivity.this).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                FullscreenActivity.getClockView(FullscreenActivity.this).setMarqueeRepeatLimit(-1);
            }
        };
        this.marqueeNowPlayingRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.getNowPlayingView(FullscreenActivity.this).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                FullscreenActivity.getNowPlayingView(FullscreenActivity.this).setMarqueeRepeatLimit(-1);
            }
        };
        this.keyBackRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.handleKeyBack(FullscreenActivity.this);
            }
        };
        this.unfocusRowsRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.setRowsFocused(FullscreenActivity.this, false);
            }
        };
        this.hideSearchPanelRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.getSearchPanel(FullscreenActivity.this).setVisibility(8);
            }
        };
        this.clearSearchFocusRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.getSearchPanel(FullscreenActivity.this).clearFocus();
            }
        };
        this.hideTimeBarRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.getTimeText(FullscreenActivity.this).setVisibility(8);
                // The center frame is hidden only if it is currently VISIBLE (0), so a frame that
                // is INVISIBLE keeps its state. The time text is set to GONE (8) without that
                // check.
                if (FullscreenActivity.getCenterFrame(FullscreenActivity.this).getVisibility() == 0) {
                    FullscreenActivity.getCenterFrame(FullscreenActivity.this).setVisibility(8);
                }
            }
        };
        this.hideOffsetRunnable = new Runnable() {
            @Override
            public void run() {
                // confirmPending is cleared before the offset text is hidden, so the pending state
                // never outlives the visible prompt.
                FullscreenActivity.setConfirmPending(FullscreenActivity.this, false);
                FullscreenActivity.getOffsetText(FullscreenActivity.this).setVisibility(8);
            }
        };
        this.stepSeekRunnable = new Runnable() {
            @Override
            public void run() {
                // Any pending hide is cancelled before the step seek, so the controls stay up
                // while the seek is applied.
                FullscreenActivity.cancelHide(FullscreenActivity.this);
                FullscreenActivity activity = FullscreenActivity.this;
                FullscreenActivity.callStepSeek(activity, FullscreenActivity.getStepSize(activity));
            }
        };
        // The null check on the player comes before the call to L(), so no reconnect is scheduled
        // while no player exists. When the player is present and L() returns false, the overlay is
        // shown again before scheduleReconnect is called.
        this.reconnectCheckRunnable = new Runnable() {
            @Override
            public void run() {
                if (FullscreenActivity.getPlayer(FullscreenActivity.this) != null
                        && !FullscreenActivity.getPlayer(FullscreenActivity.this).L()) {
                    FullscreenActivity.setOverlayHidden(FullscreenActivity.this, false);
                    FullscreenActivity.this.scheduleReconnect();
                }
            }
        };
        this.epgRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                // This runnable re-posts itself on the overlay handler every 60000 ms (one
                // minute). Once started, it keeps running until it is removed from that handler
                // with removeCallbacks. Posting it a second time without removing it first gives
                // two independent minute loops.
                EpgCache.refresh();
                FullscreenActivity.getOverlayHandler(FullscreenActivity.this).postDelayed(this, 60000L);
            }
        };
        this.favoritesUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // The branch depends on the static getChannelIndex(), not on this instance. Every
                // live instance of the activity sees the same value.
                if (FullscreenActivity.getChannelIndex() == 1) {
                    FullscreenActivity.updateFavoritesList(FullscreenActivity.this);
                } else {
                    FullscreenActivity.refreshDirtyState(FullscreenActivity.this);
                }
                // This re-post runs on both branches. Whichever branch ran, the runnable fires
                // again 60 s later and keeps repeating until it is removed from the handler.
                FullscreenActivity.getOverlayHandler(FullscreenActivity.this).postDelayed(this, 60000L);
            }
        };
        // This loop checks getChannelIndex() for the values 1 and 2 only. Any other value skips
        // the advance step, but the seek offset and last time are still reset and the loop still
        // re-posts.
        this.advanceRunnable = new Runnable() {
            @Override
            public void run() {
                if (FullscreenActivity.getChannelIndex() == 1) {
                    FullscreenActivity.advanceChannel(FullscreenActivity.this);
                } else if (FullscreenActivity.getChannelIndex() == 2) {
                    FullscreenActivity.advanceTime(FullscreenActivity.this);
                }
                // The seek offset and last-time value are cleared after every tick, so each tick
                // starts from zero rather than adding to the previous one.
                FullscreenActivity.setSeekOffsetMs(FullscreenActivity.this, 0);
                FullscreenActivity.setLastTime(FullscreenActivity.this, 0L);
                // The repeat delay comes from getVisibleRows() at the moment of each tick.
                // Changing that value changes the interval from the next tick on. A value of 0
                // re-posts with no delay, so the main thread is kept busy by this loop.
                FullscreenActivity.getOverlayHandler(FullscreenActivity.this)
                        .postDelayed(this, FullscreenActivity.getVisibleRows(FullscreenActivity.this));
            }
        };
        this.resetSeekRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.resetSeekStep(FullscreenActivity.this);
            }
        };
        this.settingsRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.refreshSettings(FullscreenActivity.this);
            }
        };
        this.updateTimeRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity activity = FullscreenActivity.this;
                FullscreenActivity.updateTimeDisplay(activity, FullscreenActivity.getLastUpdate(activity));
            }
        };
        // This runs once per second while posted. Each tick stores the selected index plus one, so
        // selected index 4 is stored as 5.
        this.counterRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity activity = FullscreenActivity.this;
                FullscreenActivity.setLastPosition(activity, FullscreenActivity.getSelectedIndex(activity) + 1);
                FullscreenActivity.getOverlayHandler(FullscreenActivity.this).postDelayed(this, 1000L);
            }
        };
        // This calls refreshPlayer once per second until it is removed from the overlay handler.
        // Removing it is the only way this loop ends.
        this.refreshPlayerRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.refreshPlayer(FullscreenActivity.this);
                FullscreenActivity.getOverlayHandler(FullscreenActivity.this).postDelayed(this, 1000L);
            }
        };
        this.channelListRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.refreshChannelList(FullscreenActivity.this);
            }
        };
        this.refreshStateRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.callRefreshState(FullscreenActivity.this);
            }
        };
        this.preferExtensionsRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.this.setPreferExtensions();
            }
        };
        this.tunnelingRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.this.setTunnelingMode();
            }
        };
        this.categories = new ArrayList<>();
        this.modeSwitchCount = 0;
        this.playerRetries = 0;
        this.pendingRowIndex = -1;
        this.allowModeSwitch = true;
        this.restoreMode = true;
        this.lastLoadFailed = false;
        this.failureCount = 0;
        this.stallCount = 0;
        this.isReconnecting = false;
        this.reconnectTask = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.this.retryStream();
            }
        };
        this.preferExtensions = false;
        this.isSwitching = false;
        // These five values are a fixed ordering read by index elsewhere. Keep exactly five
        // distinct entries in this order. The field is package-private, so code outside this class
        // can reach it.
        this.groupIndexes = new int[]{4, 2, 0, 1, 3};
        this.isChannelListOpen = false;
        this.webReady = false;
        this.catchupMode = false;
        this.errorMessage = "0";
        this.errorCode = "0";
        // The minimum and maximum buffer are both 50000 ms (50 s), so the buffer target has no
        // range between them.
        this.minBufferMs = 50000;
        this.maxBufferMs = 50000;
        this.chunkIndex = 0;
        this.fullscreen = false;
        this.channelEntries = new ArrayList<>();
        this.pendingChannels = new ArrayList<>();
        this.dirty = false;
        this.touchStartX = 0.0F;
        this.touchStartY = 0.0F;
        this.lastScale = -1.0F;
        this.isInitialized = false;
        this.defaultLocale = false;
        this.isTouching = false;
        this.lastError = "";
        // Only display add and remove events are logged. Changes to an existing display are
        // received and ignored.
        this.displayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
                ErrorLog.logMessage("onDisplayAdded");
            }

            @Override
            public void onDisplayChanged(int displayId) {
            }

            @Override
            public void onDisplayRemoved(int displayId) {
                ErrorLog.logMessage("onDisplayRemoved");
            }
        };
    }

    /**
     * Static accessors let code outside the instance read these private fields through an explicit
     * activity reference.
     */
    static int getRetryCount(FullscreenActivity activity) {
        return activity.retryCount;
    }

    static AsyncTask getEpgTask(FullscreenActivity activity) {
        return activity.epgTask;
    }
}
