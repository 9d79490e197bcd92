package ixnolix.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.hardware.display.DisplayManager;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.CaptioningManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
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
import androidx.core.content.FileProvider;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Timeline;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.LocalMediaDrmCallback;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.extractor.DefaultExtractorsFactory;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.source.BehindLiveWindowException;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import app.channels.ChannelAdapter;
import app.channels.ChannelListAdapter;
import app.channels.EpgAdapter;
import app.channels.GroupListAdapter;
import app.channels.MapEntryAdapter;
import app.channels.MenuAdapter;
import app.channels.TrackSelectionAdapter;
import app.epg.EpgCache;
import app.util.ChannelItem;
import app.util.DeviceInfo;
import app.util.ErrorLog;
import app.util.FavouritesMerger;
import app.util.FileStore;
import app.util.HttpClient;
import app.util.NetworkMonitor;
import app.util.VkVideoHelper;
import com.bumptech.glide.Glide;
import display.DisplayModeHelper;
import com.google.android.flexbox.FlexboxLayout;
import ixnolix.app.common.App;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullscreenActivity extends Activity implements View.OnClickListener {
    private static int launchCount;
    /**
     * The receiver is static, so it outlives any single activity instance. Registering and
     * unregistering it must stay paired across instances.
     */
    private static BroadcastReceiver receiver;
    private static OkHttpDataSource.Factory arcEpgCache;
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
    private String referer;
    private String userAgent;
    private static String extraHeaders = "";
    private ImageView channelLogo;
    private int audioTrackCount;
    private LinearLayout rowPanelA;
    private Display defaultDisplay;
    private LinearLayout infoPanel;
    private int videoTrackCount;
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
    private RelativeLayout controlsLayout;
    private TextView statusText;
    private ProgressBar progressBar2;
    private String channelCode;
    private int pendingIndex = 1;
    private Display.Mode currentMode2;
    private ScrollView descriptionScroll;
    private LinearLayout searchBar;
    private TextView epgTitleText;
    private String currentName;
    private TextView textTitle;
    private LinearLayout codeInputBar;
    private TextView epgTimeInfo;
    private TextView infoText;
    private EditText inputField;
    private TextView nextEpgTitle;
    private int preferredModeIndex;
    private TextView infoText2;
    private TextWatcher inputWatcher;
    private int currentChannel;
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
    private String chCategory = "0";
    private TextView descriptionView;
    private AsyncTask loadTask;
    private LinearLayout epgRowB;
    private TextView epgStopLabel;
    private TextView titleText;
    private LinearLayout epgRowC;
    private String selectedMode;
    private Toast toast;
    private TextView mainTitle;
    private LinearLayout epgRowD;
    private String lastUrl;
    private Handler playerHandler = new Handler(Looper.getMainLooper());
    private TextView subtitleText;
    private TextView hintText;
    private String channelTitle2;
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
    private TextView codecText;
    private boolean isKeyHeld;
    private ChannelListAdapter channelAdapter;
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
    private LinearLayout controlsLayout3;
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
    private int gridRows;
    private int currentIndex;
    private int gridColumns;
    private String portalUrl;
    private TextView bitrateText;
    private int visibleRows;
    private String playlistName;
    private TextView bufferText;
    private ProgressBar epgProgressBar;
    private String channelId;
    private String deviceId;
    private TextView elapsedView;
    private FrameLayout controlsFrame;
    private String deviceKey;
    private TextView endTimeText2;
    private View dimView;
    private String channelGroup;
    private String streamFormat;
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
    private long programStart;
    private TextView aboutMessage;
    private TextView statusLabel;
    private LinearLayout aboutPanelTop;
    private long programEnd;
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
    private boolean overlayVisible = false;
    private boolean autoHide;
    private boolean channelsVisible;
    private boolean controlsVisible;
    private boolean isEpgVisible;
    private boolean confirmPending;
    private boolean epgLoaded;
    private boolean isPaused = false;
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
    private ListView channelList;
    private List epgEntries;
    private String activeSourceKey;
    private String channelFilter;
    private int currentGroupIndex2;
    private int maxIndex2;
    private int currentVideoIndex2;
    private int bufferedSeconds;
    private int audioIndex2;
    private Integer selectedGroup;
    private boolean archiveOpen;
    private boolean autoPlay;
    private int columnCount;
    private int titleTextSize;
    private int infoTextSize;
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
    private int minBufferMs;
    private int maxBufferMs;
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
    private static int playbackMode;
    private int rowHeight;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private int itemHeight;
    private TextView clockText;
    private TextView channelNumberText;
    private int screenWidth;
    private TextView programTitleText;
    private TextView programTimeText;
    private ProgressBar loadingProgress;
    private int screenHeight;
    private TextView programDescText;
    private LinearLayout infoBar;
    private String groupName;
    private Map currentChannelInfo;
    private int baseShift;
    private JSONObject currentProgram;
    private RelativeLayout pinOverlay;
    private TextView pinPrompt;
    private EditText pinInput;
    private TextWatcher pinWatcher;
    private boolean continuousSeek;
    private boolean playbackRequested;
    private TextView positionText;
    private RelativeLayout mainLayout;
    private LinearLayout bottomPanel;
    private LinearLayout topPanel;
    private int previousChannel;
    private ListView settingsList;
    private String firstPin;
    private SeekBar overlaySeekBar;
    private TextView timerNotice;
    private ListView categoryList;
    private TextView durationText;
    private TextView nextProgramText;
    private long nowSeconds;
    private String durationLabel;
    private FrameLayout webContainer;
    private TextView errorText;
    private int durationSeconds;
    private AsyncTask reloadTask;
    private boolean menuOpen;
    private boolean groupsOpen;
    private int seekDelay;
    private int editMode;
    private boolean favoritesMode;
    private boolean infoShown = false;
    private boolean loading;
    private boolean searchMode;
    private List allChannels;
    private boolean groupChanged;
    private JSONObject allTimers;
    private List groups;
    private List favorites;
    private int trackType;
    private boolean menuVisible;
    private boolean firstStart;
    private int groupPosition;
    private int selectedDay;
    private int pinAttempts;
    private boolean macLockChanged;
    private String serverTime;
    private String lastChannelKey;
    private int channelCount;
    private int newGroupPosition;
    private int groupPositionAtLoad;
    private int shiftSeconds;
    private double shiftMultiplier;
    private int shiftSteps;
    private int rewindLimitMs;
    private long positionSeconds;
    private int timeshiftOffset;
    private boolean updatesPaused;
    private boolean seeking;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Handler seekHandler = new Handler(Looper.getMainLooper());
    private Runnable hideInfoRunnable;
    private Runnable hideMenuRunnable;
    private Runnable applySeekRunnable;
    private Runnable reloadRunnable;
    private Runnable statusRunnable;
    private Runnable tickRunnable;
    private Runnable seekRepeatRunnable;
    private Runnable timerSwitchRunnable;
    private boolean webPlayback;
    private float brightness;
    private boolean touchMoved;
    private boolean volumeGesture;
    private boolean brightnessGesture;
    private String pendingAction;
    private static int viewMode;
    public static String currentPlaylist = "";
    private int lastPosition;
    private TextView epgTopLabel;
    private View anchorView;
    private String lastCategoryKey;
    private LinearLayout bottomBar3;
    private String selectedDate;
    private String archiveSignature;
    private JSONObject cachedChannelInfo;
    private LinearLayout optionsLayout;
    private LinearLayout aboutPanelBottom;
    private String channelKey2;
    private String channelName3;
    private LinearLayout pagePanel;
    private String channelPos;
    private LinearLayout rowPanelB;
    private String currentStreamName;
    private String fallbackIconUrl;
    private String iconUrl;
    private EditText searchField;
    private String archiveSetting;
    private TextView searchHint;
    private boolean canNavigate;
    private ListView groupList;
    private ListView favoritesList;
    private String requestKey2;
    private String currentCategory;
    private String streamTitle;
    private FrameLayout videoFrame;
    private RelativeLayout channelsLayout;
    private View dividerView;
    private LinearLayout epgLayout;
    private boolean hidden2 = false;
    private int episodesPerPage;
    private AsyncTask loadTask2;
    private int channelIndex;
    private boolean hasExitRequest2;
    private boolean hideControls2;
    private JSONObject epChannels;
    private boolean favMode;
    private boolean epgShown;
    private Map cache;
    private boolean lowEndDevice;
    private long selectedStart;
    private int favLimit;
    private double videoRatio;
    private Handler uiHandler2 = new Handler(Looper.getMainLooper());
    private Runnable uiRunnable;
    private float textScale;
    public static String selectedAudioTrack = null;
    public static String logoChannels = "";
    public static String hiResLogoChannels = "";
    private LinearLayout muteLayout;
    private ProgressBar volumeProgress;
    private View contentView;
    private Map extraData;
    private ImageView previewImage;
    private String smallLogoUrl;
    private int pendingState;
    private Display.Mode displayMode;
    private String channelArchive;
    private String pendingText;
    private TextView groupText;
    private LinearLayout favoriteLayout;
    private TextView messageText;
    private int modeIndex;
    private LinearLayout trackMenuLayout;
    private ListView trackList;
    private int groupIndex;
    private String channelPosition;
    private String favoritePosition;
    private RelativeLayout channelInfoLayout;
    private LinearLayout volumeLayout;
    private LinearLayout volumeBarLayout;
    private String channelParams;
    private boolean infoVisible;
    private boolean updateSelectorOnLoad;
    private boolean resumePending;
    private List audioTracks;
    private List subtitleTracks;
    private int selectedAudioIndex;
    private int savedAudioIndex;
    private int selectedSubtitleIndex;
    private int savedSubtitleIndex;
    private int playbackState;
    private int volume;
    private String statusMessage;
    private int startPosition;
    private int seekStep;
    private int selectedOption;
    private Runnable hideVolumeRunnable;
    private Runnable hideMuteRunnable;
    private Runnable refreshRunnable;
    private boolean restartPending;
    private boolean zoomEnabled;
    public static boolean initialized = false;
    public static String lastMessage = "";
    private ImageView favIcon;
    private TextView epgTimeText;
    private int savedIndex;
    private TextView nowText;
    private View shadeView;
    private int listOffset;
    private TextView programText;
    private String programTitle;
    private String playlistUrl;
    private LinearLayout sidePanel;
    private ViewGroup.LayoutParams layoutParams;
    private String serverUrl;
    private TextView favButton;
    private TextView epgLabel;
    private TextView timeText;
    private GroupListAdapter groupAdapter;
    private String epgText;
    private int channelAtOpen;
    private ListView menuList;
    private Integer lockValue;
    private TextView clockView;
    private int aspectIndex;
    private String channelLogoUrl;
    private TextView detailText;
    private String serverName;
    private TextView categoryName;
    private TextView focusedText;
    private LinearLayout headerBar;
    private String epgDate;
    private boolean paused = false;
    private boolean epgVisible;
    private int pageNumber;
    private boolean searching;
    private boolean seekable;
    private JSONObject settings;
    private JSONObject currentEpg;
    private boolean epgUpdated;
    private boolean editableGroup;
    private List searchResults;
    private int listTop;
    private int listHeight;
    private int selectedPosition;
    private String lastChannelNumber;
    private boolean timerRunning;
    private int groupCount;
    private boolean editAllowed;
    private int codeAttempts;
    private boolean externalPlayer = false;
    private Handler infoHandler = new Handler(Looper.getMainLooper());
    private Runnable clockRunnable;
    private Runnable hideRunnable;
    private Runnable infoRunnable;
    private float scaleFactor;
    private TextView nowTitleText;
    private LinearLayout progressLayout;
    private TextView nextTitleText;
    private ProgressBar epgProgress;
    private ScrollView channelScroll;
    private LinearLayout infoLayout;
    private TextView channelNameView;
    private LinearLayout detailsLayout;
    private TextView nowPlayingText;
    private LinearLayout aboutContainer;
    private TextView settingsValue;
    private ChannelAdapter channelAdapter2;
    private ListView categoryList2;
    private ListView bottomList;
    private int retryCount2;
    private int lastComputedPos;
    private int dayRef;
    private boolean keyFirstPress;
    private boolean channelChanged;
    private boolean settingsOpen;
    private int channelOffset;
    private long lastTick;
    private int bufferSizeMs;
    private int seekStep2;
    private Runnable loadRunnable;
    private Runnable seekTask;
    private int modeCount;
    private int epgRemaining;
    private boolean playerReady;
    private boolean playerStarted;
    private String groupTitle;
    public static String startChannel = "";
    public static String startGroup = "";
    public static String startPlaylist = "";
    private String sourceName;
    private static String sourceTitle = "";
    private int focusedRow;
    private TextView channelText;
    private TextWatcher searchTextWatcher;
    private TextView castView;
    private TextView channelName2;
    private TextView aspectText;
    private TextView epgIdText;
    private TextView epgInfoText;
    private TextView offsetView;
    private Runnable bufferingCheckTask;
    private int selectedIndex2;
    private int startOffset;
    private int speedPosition;
    private RelativeLayout menuLayout;
    private boolean preparing;
    private boolean favoritesOnly;
    private boolean epgLoaded3;
    private boolean isFavorite;
    private JSONObject epgEntry;
    private Tracks epgCache;
    private String currentTitle;
    private int bufferedOffset;
    private String pinCode;
    private double speedFactor;
    private Runnable timerRunnable;
    private Runnable preferRunnable;
    private Runnable retryTask2;
    private boolean nativeReady;
    private boolean focusWindow;
    private static BroadcastReceiver batteryReceiver;
    private TextView titleView;
    private View lastView;
    private LinearLayout epgInfoBar;
    private View currentView;
    private int zoomMode;
    private String channelLogo2;
    private String channelLogoSmall;
    private TextView groupNameView;
    private EditText filterInput;
    private TextView aboutText;
    private String archiveFlag;
    private LinearLayout menuButtons;
    private TextWatcher filterWatcher;
    private LinearLayout menuLeftButtons;
    private LinearLayout menuRightButtons;
    private String categoryTitle;
    private boolean isBuffering;
    private String currentEpgTitle;
    private FlexboxLayout tagLayout;
    private boolean isFullscreen;
    private AsyncTask refreshTask;
    private boolean needsRefresh2;
    private boolean isPrepared;
    private boolean listLoaded;
    private boolean epgUpdating;
    private boolean epgRequested;
    private int playDelay;
    private boolean epgPending;
    private boolean overlayShown;
    private int seekPosition;
    private boolean exitRequested;
    private boolean videoReady;
    private static int switchCount;
    private static DefaultMediaSourceFactory dataSourceFactory;
    public static JSONArray channelRules = new JSONArray();
    public static String subtitleSetting = null;
    public static boolean playbackFlag = false;
    public static String pendingUrl = "";
    private static String lastSourceUrl = "";
    private static String lastSourceName = "";
    private static String lastSourceId = "";
    private Map channelInfo;
    private String unlockCode;
    private ScrollView scrollView;
    private String streamGroup;
    private Handler clockHandler = new Handler(Looper.getMainLooper());
    private String streamLogo;
    private String streamEpgId;
    private String streamArchive;
    private boolean controlsLocked;
    private LinearLayout buttonRow;
    private JSONObject channelJson;
    private SeekBar topSeekBar;
    private int selectedIndex;
    private LinearLayout groupPanel;
    private int sortType;
    private int scrollOffset;
    private String channelFilepath;
    private String channelGuid;
    private boolean keyHeld;
    private AsyncTask playlistTask;
    private AsyncTask archiveTask;
    private AsyncTask logoTask;
    private AsyncTask updateTask;
    private int errorCount;
    private boolean isEditing;
    private boolean isSearching;
    private boolean shouldFinish;
    private boolean originalOrderSaved;
    private boolean listReady;
    private boolean noResultsVisible;
    private String filterText;
    private int selectedAudio;
    private int selectedSubtitle;
    private int visibleCount;
    private String sourceId;
    private Handler channelHandler = new Handler(Looper.getMainLooper());
    private Runnable hideStatusRunnable;
    private Runnable countdownRunnable;
    private Runnable pauseRunnable;
    private boolean listChanged;
    private boolean autoCaptions;
    private int textSize;
    private List audioGroups;
    private List textGroups;
    private boolean youtubeEnabled;
    private boolean youtubeActive;
    private String lastVideoId;
    public static String launchUrl = null;
    public static boolean launchPending = false;
    private TextView titleLabel;
    private TextView epgDescriptionText;
    private int lastFrameCount;
    private int refreshCheckCount;
    private TextView nextTimeText;
    private LinearLayout channelListHeader;
    private TextView nextInfoText;
    private LinearLayout categoryHeader;
    private DefaultTrackSelector trackSelector;
    private TextView nextDescriptionText;
    private ListView searchResultList;
    private TextView searchTitle;
    private String savedText;
    private String savedLabel;
    private RelativeLayout archivePanel;
    private LinearLayout searchLayout;
    private String savedCode;
    private Runnable statusTask;
    private LinearLayout channelList3;
    private String savedValue;
    private long lastActivityTime;
    private int playingIndex;
    private boolean searchOpen;
    private ListView favouriteList;
    private int swipeCount;
    private LinearLayout channelListFooter;
    private boolean switchPending;
    private int menuPosition;
    private boolean epgEnabled;
    private boolean searchActive;
    private boolean errorShown;
    private boolean keysLocked;
    private boolean favoritesChanged;
    private List recentChannels;
    private boolean subtitleSelected;
    private boolean autoTracks;
    private int firstVisibleRow;
    private int digitCount;
    private boolean digitEntry;
    private long archiveStart;
    private long archiveEnd;
    private boolean retrying;
    private Handler refreshHandler = new Handler(Looper.getMainLooper());
    private Runnable clockTask;
    private Runnable channelSwitchTask;
    private Runnable digitTask;
    private Runnable menuHideTask;
    private Runnable listHideTask;
    private Runnable infoHideTask;
    private Runnable playbackCheckTask;
    private Runnable refreshRateTask;
    private Runnable focusTask;
    private int targetModeIndex;
    private int appliedModeIndex;
    private boolean forceReplay;
    private boolean trackListReady;
    int[] modeOrder;
    private boolean touchActive;
    private boolean swipeHorizontal;
    private boolean swipeVertical;
    private int touchSlop;
    /**
     * Position of the web player, in seconds.
     */
    private float playbackSpeed;
    /**
     * Duration of the web player, in seconds.
     */
    private float brightnessLevel;
    private String cacheKey2;
    private TextView nowPlayingView;
    private Tracker analytics;
    private boolean needsStart;
    private boolean channelListShown;
    private LinearLayout channelRow;
    private JSONObject archiveJson;
    private String retryUrl;
    private FlexboxLayout buttonBar;
    private long archiveNow;
    private boolean activityReady = false;
    private boolean needRestart;
    private int currentGroupIndex;
    private int maxIndex;
    private int currentVideoIndex;
    private boolean finished;
    private boolean channelsShown;
    private int favPosition;
    private boolean selectAllText;
    private Runnable hideRunnable2;
    private Runnable hideTask;
    private Runnable hideTaskHolder;
    private Runnable seekTaskHolder;
    private Runnable retryTask;
    private boolean needsStart2;
    private int displayAreaWidth;
    private int displayAreaHeight;
    private static String id = "";
    private ImageView logoView;
    private ImageView iconView;
    private RelativeLayout fullscrLayout;
    private RelativeLayout topLayout;
    private ViewGroup.LayoutParams savedLayoutParams;
    private TextView groupNameText;
    private LinearLayout controlGroup3;
    private TextView resolutionText;
    private TextView audioInfoText;
    private TextView videoInfoText;
    private ImageView statusIcon;
    private RelativeLayout bottomLayout;
    private boolean seekPending;
    private RelativeLayout playerContainer;
    private LinearLayout settingsLayout;
    private ImageButton menuButton;
    private FlexboxLayout tags;
    private SeekBar seekTbarDgtl;
    private SeekBar seekTbar;
    private TextView speedText;
    private FrameLayout overlayFrame;
    private TextView dateText;
    private TextView headerText;
    private LinearLayout messageLayout;
    private boolean menuShown = false;
    private int infoTimeout;
    private int menuTimeout;
    private int hintTimeout;
    private boolean searchShown;
    private boolean settingsShown;
    private int focusedIndex;
    private boolean isMuted;
    private boolean isLocked;
    private boolean numberInput;
    private boolean flgSettings;
    private int lastChannelIndex;
    private boolean msgr;
    private boolean resetOnSwitch;
    private boolean isAbr;
    private int maxChunks;
    private boolean useLowLatency;
    private TextView infoTextView;
    private String channelParental;
    private String channelUdpUrl;
    private String channelAgent;
    private String channelReferer;
    private String drmType;
    private String currentGroupTitle;
    private int lastGroupIndex2;
    private int lastGroupIndex3;
    private TextClock textClock;
    private int lastGroupIndex4;
    private int groupBackupIndex;
    private TextView chapterText;
    private int maxChannels;
    private int maxProgress;
    private AsyncTask loadTask3;
    private boolean favouritesEnabled;
    private boolean favouritesShown;
    private boolean epgReady;
    private boolean hasArchive;
    private int continuousPlayMode;
    private int lastErrorCode;
    private Runnable idleTask;
    private Runnable seekRunnable;
    private int menuBackupIndex;
    int[] indexArray;
    private boolean favoriteBackupFlag;
    private List recentItems;
    private String recentName;
    private static int playerMode;
    public static JSONArray playlistData = new JSONArray();
    public static String lastSource = null;
    public static String lastPlaylist = null;
    public static String extraInfo = "";
    private String programmeName;
    private int programmeStart;
    private TextView subHeaderText;
    private int programmeStop;
    private String programmeDescription;
    private int programmeMinutes;
    private RelativeLayout controlsInner;
    private int remainingMinutes;
    private TextView overlayText;
    private TextView programmeTitle;
    private TextView timeInfoText;
    private TextView categorySubLabel;
    private TextView titleInfoText;
    private TextView remainingText;
    private TextView extraInfoText;
    private boolean overlayActive;
    private RelativeLayout seekControls;
    private int seekCount;
    private long lastSeekTime;
    private GroupListAdapter channelAdapter2a;
    private String lastQuery;
    private int menuIndex;
    private int dialogState;
    private int savedOffset;
    private int savedTop;
    private int baseWidth;
    private int baseHeight;
    private boolean keyLocked;
    private boolean longPressed;
    private AsyncTask backgroundTask;
    private boolean autoStarted;
    private List groupNames;
    private List groupUrls;
    private List groupIds;
    private int focusIndex;
    private int maxDaysBack;
    private boolean wasPlaying;
    private int listBottom;
    private int listCount;
    private long startTime;
    private int savedCount;
    private long lastEventTime;
    private int programmeElapsed;
    private Runnable zapTask;
    private boolean favouritesChanged;
    private boolean resumed;
    private boolean youtubeMode;
    private List trackNames;
    private String channelTvg;
    private TextView infoView;
    private RelativeLayout overlay;
    private Map currentGroupChannels;
    private String nowPlaying;
    private int seekMs;
    private Uri archiveUri;
    private ListView lv2;
    private String lastChannelPos;
    private String favPos;
    private TextView tvHint;
    private String curCategory;
    private String fallLogo;
    private String fallLogoSmall;
    private String curProgTitle;
    private boolean isList;
    private ListView lv3;
    private int lastId;
    private JSONObject archiveEpg;
    private MenuAdapter mAdapter2;
    private ListView lv;
    private Integer selectedId;
    private TextView tvIndicator;
    private int dayId;
    private String userId;
    private int listPosClickId;
    private String privateList;
    private String host1;
    private String epgIdentifier;
    private TextView tvSubinfo;
    private FrameLayout overlay2;
    private String audioCh;
    private String secret;
    private TextView tvProgram;
    private View arrowView;
    private String tdList;
    private Tracks events;
    private FrameLayout frameLayout;
    private TextView text2;
    private View epgBtn;
    private String channelSet;
    private long currentUtc;
    private String chName;
    private String liveUrl;
    private TextView tcView;
    private LinearLayout lvLayout;
    private boolean isExtPlayer;
    private boolean isArcPlayer;
    private boolean isF4;
    private boolean allowBackPress;
    private boolean focusLock;
    private List archiveList;
    private String tcText;
    private int selectedPos;
    private int oldPos;
    private int cols;
    private int pos;
    private boolean fromLive;
    private String session;
    private long loadedUtc;
    private long lStart;
    private long timeOffset;
    private double seekSpeed;
    private int seekAmount;
    private int maxSeekMs;
    private long seekTotal;
    private int browseOffset;
    private Runnable audioHideTask;
    private Runnable hideLogoTask;
    private Runnable resumeTask;
    private Runnable idleTask2;
    private Runnable favoriteRunnable;
    private Runnable tcTask;
    private Runnable posSaveTask;
    private Runnable fpsTask;
    private int lastSelection;
    private boolean epgUpdate;
    private float webPosition;
    private float webDuration;
    private boolean mStartTrack;
    private boolean prepared;
    private String lastCommand;
    private int seekBase;
    private TextView epgDateText;
    private ListView channelList2;
    private JSONObject currentGroupObject2;
    private boolean epgEmpty3;
    private int lastDay;
    private int modeSwitchDelay;
    private long archiveStartUtc;
    private Runnable nextDayRunnable;
    private Runnable bannerTask;
    private Runnable modeTask;
    private Runnable uiTimer;
    private int activeModeIndex;
    private boolean resuming;
    private String fileExtension;
    private LinearLayout epgTopBar2;
    private TextView epgTitleText2;
    private ProgressBar hintText2;
    private LinearLayout passwordPanel;
    private TextView epgNextView;
    private LinearLayout footerBar;
    private NetworkMonitor networkMonitor;
    private ImageView channelIcon2;
    private boolean initialLaunch;
    private LinearLayout listContainer;
    private LinearLayout controlsLayout4;
    private boolean loadingDone;
    private boolean parentalUnlocked;
    private String timeshiftMode = "0";
    private int lastModeIndex;
    private Runnable poolingTask;
    private int connectionFailures;
    private Runnable focusRunnable;
    private int maxRetries;
    private ImageView expiryNotice;
    private LinearLayout footerView;
    private TextView macAddressView;
    private ImageView channelIconView;
    private TextView channelDurationText;
    private TextView footerLeft;
    private String calBtnText;
    private ImageView channelImage;
    private RelativeLayout channelArea;
    private int lastActiveIndex;
    private LinearLayout expiryBanner;
    private ProgressBar progressBarBottom;
    private ScrollView channelListArea;
    private TextView footerRight;
    private TextView playDurationText;
    private String panelHeader;
    private TextView groupHint;
    private TextView recentChannelLogoText;
    private TextView recentChannelView;
    private ViewGroup.LayoutParams contentParams;
    private TextView recentChannelText;
    private String nextChannelList;
    private String playlistMenu;
    private TextView recentControlTip;
    private String mediaUrl;
    private String userName;
    private TextView protocolText;
    private PlayerView mediaPlayerView;
    private TextView controlHintText;
    private Uri playUri;
    private AccessibilityManager accessManager;
    private String settingsMenu;
    private ImageView channelBack;
    private String userPassword;
    private TextView currentTitleText;
    private RelativeLayout playArea;
    private ListView epgProgramList;
    private String currentChannelData;
    private LinearLayout transparentLayout;
    private String nextChannelData;
    private LinearLayout playbackBar;
    private TextView currentTimeText;
    private ImageButton playPauseButton;
    private ImageButton searchButton;
    private SeekBar playProgress;
    private SeekBar volumeSeekBar;
    private LinearLayout menuTitleLayout;
    private String channelGroupName;
    private TextView lastProgramText;
    private String playbackUrl;
    private ProgressBar bufferingProgress;
    private String epgLink;
    private FrameLayout playbackFrame;
    private LinearLayout controlBar;
    private LinearLayout recentChannelLayout;
    private boolean isSetting = false;
    private int vodSupport;
    private int totalChannelGroup;
    private boolean isHistorySelected;
    private int currentState;
    private boolean hasError;
    private boolean isFirstReceived;
    private boolean vodFlag;
    private boolean hasEnd;
    private boolean fromAdapter;
    private boolean isFullScreen;
    private boolean hasFirst;
    private boolean epgLoadState;
    private boolean epgChecked;
    private boolean locked;
    private boolean isPause;
    private List favouriteItems;
    private boolean hasSeek;
    private String deviceNameData;
    private boolean isLocal;
    private long runningTime;
    private long lastCheckTime;
    private long totalDuration;
    private Handler positionHandler = new Handler(Looper.getMainLooper());
    private Runnable durationTask;
    private Runnable infoHiddenTask;
    private Runnable controlHiddenTask;

    // Fields read through the static accessors further down.
    private String lastUrlId;
    private boolean fullscreen2;
    private boolean favouriteSelected;
    private List categories2 = new ArrayList();
    private JSONObject epgSchedule;
    private int hideDelay;
    private long lastUpdate;
    private int listMode;
    private Runnable overlayRunnable;
    private String pageKeyMode;
    private Runnable pollRunnable;
    private int previousGroup;
    private int rowOffset;
    private int searchDelay;
    private Handler searchHandler = new Handler(Looper.getMainLooper());
    private Runnable searchRunnable;
    private int slotMinutes;
    private long startTime2;
    private int stepSize;
    private int zoomLevel;
    private int pendingAudioIndex;
    private boolean hasEpg;
    private boolean hasEpgDetails;
    private boolean archiveAvailable;
    private boolean blinkEnabled;
    private boolean channelSwitching;
    private boolean compact;
    private boolean instantSearch;
    private boolean playbackActive;
    private boolean ready;
    private boolean sessionActive;
    private int bufferState;
    private int channelFromTop;
    private String currentMenu;
    private TextView ellipsizedView;
    private TextView epgTitleView;
    private boolean interacting;
    private long lastTime;
    private boolean muted;
    private boolean networkAvailable;
    private boolean retryAllowed;
    private boolean retryPending;
    private boolean rowsFocused;
    private String selectedChannel;
    private boolean showing;
    private boolean updating;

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
        // The recent-channels menu fills this map and lists it in that order.
        this.cache = this.groupMap;
        this.epgData2 = new JSONObject();
        // Favourites can be changed except while sortChannelsByPosition reorders the list.
        this.favMode = true;
        // The list's now/next data in the form EpgCache gives it, empty until a guide is loaded.
        this.currentEpg = EpgCache.getMulti(null);
        this.isEpgLoaded = false;
        this.audioTracks = new ArrayList<>();
        this.subtitleTracks = new ArrayList<>();
        this.epgEntries = new ArrayList<>();
        this.activeSourceKey = "";
        this.channelFilter = "";
        // These indexes start at -1 rather than 0, so the value 0 is left for an actual first
        // entry.
        this.currentGroupIndex2 = -1;
        this.maxIndex2 = -1;
        this.currentVideoIndex2 = -1;
        this.bufferedSeconds = -1;
        // audioIndex2 and currentChannel start at 1, not 0.
        this.audioIndex2 = 1;
        this.selectedGroup = null;
        this.archiveOpen = false;
        this.autoPlay = true;
        this.columnCount = 4;
        this.titleTextSize = 15;
        this.infoTextSize = 13;
        this.currentChannel = 1;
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
        this.maxSeekMs = 180000;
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
                    FullscreenActivity.getMenuLeftButtons(FullscreenActivity.this).setVisibility(View.VISIBLE);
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
        // The volume panel hides 1.5 s after the last change, as Back hides it.
        this.hideVolumeRunnable = () -> controlsLayout3.setVisibility(View.GONE);
        this.hideMuteRunnable = this.hideVolumeRunnable;
        this.unfocusRowsRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.setRowsFocused(FullscreenActivity.this, false);
            }
        };
        this.hideSearchPanelRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.getSearchPanel(FullscreenActivity.this).setVisibility(View.GONE);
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
                FullscreenActivity.getTimeText(FullscreenActivity.this).setVisibility(View.GONE);
                // The center frame is hidden only if it is currently VISIBLE (0), so a frame that
                // is INVISIBLE keeps its state. The time text is set to GONE (8) without that
                // check.
                if (FullscreenActivity.getCenterFrame(FullscreenActivity.this).getVisibility() == View.VISIBLE) {
                    FullscreenActivity.getCenterFrame(FullscreenActivity.this).setVisibility(View.GONE);
                }
            }
        };
        this.hideOffsetRunnable = new Runnable() {
            @Override
            public void run() {
                // confirmPending is cleared before the offset text is hidden, so the pending state
                // never outlives the visible prompt.
                FullscreenActivity.setConfirmPending(FullscreenActivity.this, false);
                FullscreenActivity.getOffsetText(FullscreenActivity.this).setVisibility(View.GONE);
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
                        && !FullscreenActivity.getPlayer(FullscreenActivity.this).isPlaying()) {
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
                EpgCache.generateMulti();
                FullscreenActivity.getOverlayHandler(FullscreenActivity.this).postDelayed(this, 60000L);
            }
        };
        this.favoritesUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // The branch depends on the static getChannelIndex(), not on this instance. Every
                // live instance of the activity sees the same value.
                if (FullscreenActivity.getViewMode() == 1) {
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
                if (FullscreenActivity.getViewMode() == 1) {
                    FullscreenActivity.advanceChannel(FullscreenActivity.this);
                } else if (FullscreenActivity.getViewMode() == 2) {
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
        // A file's position and bars, once per second while a file plays.
        this.progressTask = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.this.updateProgressDisplay();
                FullscreenActivity.getOverlayHandler(FullscreenActivity.this).postDelayed(this, 1000L);
            }
        };
        // An archive seek past what the player holds plays the archive from the new offset.
        this.nextDayRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.this.showLoading2();
            }
        };
        // An archive seek that reaches now plays the live stream again.
        this.bannerTask = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.runRestartPlayback(FullscreenActivity.this);
            }
        };
        this.channelListRunnable = new Runnable() {
            @Override
            public void run() {
                FullscreenActivity.refreshChannelList(FullscreenActivity.this);
            }
        };
        this.refreshRateTask = new Runnable() {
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
        // The recent-channels menu closes 3 s after it opens; a live seek preview is applied
        // 500 ms after the last press; the status line goes 2 s after "Resumed"; the display mode
        // chosen in the settings is applied 1.2 s after the last change.
        this.retryTask = () -> FullscreenActivity.cancelHide(FullscreenActivity.this);
        this.idleTask = () -> seekBy(seekPosition);
        this.hideStatusRunnable = () -> hideTransientViews();
        // "Off", the first value, is kept as no file.
        this.modeTask = () -> applyDisplayMode(FileStore.fileExists("frameRate") ? Integer.parseInt(FileStore.readFile("frameRate")) : 0, false);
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

    static void setMenuOpen(FullscreenActivity activity, boolean menuOpen) {
        activity.menuOpen = menuOpen;
    }

    static void runFetchEpgArchive(FullscreenActivity activity) {
        activity.fetchEpgArchive();
    }

    static void runOpenAccessScreen(FullscreenActivity activity) {
        activity.openAccessScreen();
    }

    private void advanceChannel() {
        timeshiftOffset++;
        // The offset still advances while updates are paused, but the stream URI is rebuilt only
        // when they are not.
        if (!updatesPaused) {
            buildStreamUri();
        }
    }

    private void loadAudioSetting() {
        resolveSourceType();
        // The audio choice is saved per channel; with no saved entry the track is reset to null so
        // the previous channel's choice is not carried over.
        if (FileStore.fileExists("audio-" + activeSourceKey)) {
            audioSetting = FileStore.readFile("audio-" + activeSourceKey);
            return;
        }
        audioSetting = null;
    }

    private void showMacLockPin() {
        analytics.send(new HitBuilders.EventBuilder().setCategory("Launch").setAction("Lock MAC").build());
        pinOverlay.setVisibility(View.VISIBLE);
        int promptRes;
        if (FileStore.fileExists("uuid")) {
            promptRes = R.string.lock_id_prompt;
        } else {
            promptRes = R.string.lock_mac_prompt;
        }
        pinPrompt.setText(promptRes);
        ViewGroup.LayoutParams layoutParams = pinOverlay.getLayoutParams();
        // The overlay is sized to cover the settings list exactly.
        layoutParams.height = epgList.getHeight();
        layoutParams.width = epgList.getWidth();
        pinOverlay.setLayoutParams(layoutParams);
        pinInput.requestFocus();
        pinInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // On key-up, Back, B, the gamepad B button and Escape submit the PIN; on key-down
                // only the left key is handled, deleting one digit.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    if (keyCode != 4 && keyCode != 30 && keyCode != 97 && keyCode != 111) {
                        return false;
                    }
                    FullscreenActivity.submitPin(FullscreenActivity.this);
                    return true;
                }
                if (keyCode != 21) {
                    return false;
                }
                // Left key deletes the last digit
                int length = FullscreenActivity.getPinInput(FullscreenActivity.this).getText().length();
                if (length > 0) {
                    FullscreenActivity.getPinInput(FullscreenActivity.this).getText().delete(length - 1, length);
                }
                return true;
            }
        });
        int initialPrompt = promptRes;
        TextWatcher watcher = (pinWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Acts only once exactly four digits are entered; each completed entry bumps the
                // step counter.
                if (!FullscreenActivity.getPinInput(FullscreenActivity.this).getText().toString().isEmpty()
                        && FullscreenActivity.getPinInput(FullscreenActivity.this).getText().length() == 4) {
                    FullscreenActivity activity = FullscreenActivity.this;
                    FullscreenActivity.setPinAttempts(activity, FullscreenActivity.getPinAttempts(activity) + 1);
                    // Step 1 stores the first PIN and asks for confirmation; step 2 with a
                    // mismatching PIN shows an error and returns to step 0. "0000", or a matching
                    // step-2 entry, goes on to verification.
                    if (!FullscreenActivity.getPinInput(FullscreenActivity.this).getText().toString().equals("0000")
                            && (FullscreenActivity.getPinAttempts(FullscreenActivity.this) != 2
                            || !FullscreenActivity.getPinInput(FullscreenActivity.this).getText().toString()
                            .equals(FullscreenActivity.getFirstPin(FullscreenActivity.this)))) {
                        if (FullscreenActivity.getPinAttempts(FullscreenActivity.this) == 1) {
                            FullscreenActivity current = FullscreenActivity.this;
                            FullscreenActivity.setFirstPin(current, FullscreenActivity.getPinInput(current).getText().toString());
                            FullscreenActivity.getPinPrompt(FullscreenActivity.this).setText("Please confirm PIN:");
                            FullscreenActivity.getPinInput(FullscreenActivity.this).setText("");
                            return;
                        }
                        if (FullscreenActivity.getPinAttempts(FullscreenActivity.this) == 2) {
                            FullscreenActivity.getPinPrompt(FullscreenActivity.this).setText("PIN Error!");
                            FullscreenActivity.getPinPrompt(FullscreenActivity.this).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Restores the original prompt 1.5 s after the error message
                                    // appears.
                                    FullscreenActivity.getPinPrompt(FullscreenActivity.this).setText(initialPrompt);
                                }
                            }, 1500L);
                            FullscreenActivity.getPinInput(FullscreenActivity.this).setText("");
                            FullscreenActivity.setPinAttempts(FullscreenActivity.this, 0);
                            return;
                        }
                    } else {
                        // "0000" switches the MAC lock off
                        if (FullscreenActivity.getPinInput(FullscreenActivity.this).getText().toString().equals("0000")) {
                            FullscreenActivity.setFirstPin(FullscreenActivity.this, "0000");
                            FileStore.deleteFile("macLock");
                        }
                        // Any verification still running is cancelled so only one task updates the
                        // lock state.
                        if (FullscreenActivity.getLoadTask(FullscreenActivity.this) != null) {
                            FullscreenActivity.getLoadTask(FullscreenActivity.this).cancel(true);
                        }
                        FullscreenActivity.setLoadTask(FullscreenActivity.this, new MacLockTask().execute(new Void[0]));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        pinInput.addTextChangedListener(watcher);
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Action id 7 is EditorInfo.IME_ACTION_PREVIOUS.
                if (actionId == 7) {
                    FullscreenActivity.submitPin(FullscreenActivity.this);
                }
                return false;
            }
        });
    }

    private void selectSubtitleTrack(String track, Integer position) {
        // "3-off" disables the text track type; 3 is C.TRACK_TYPE_TEXT.
        if (track.equals("3-off")) {
            Player currentPlayer = player;
            if (currentPlayer != null) {
                currentPlayer.setTrackSelectionParameters(currentPlayer.getTrackSelectionParameters().buildUpon()
                        .setTrackTypeDisabled(3, true).build());
            }
        } else {
            VkVideoHelper.parseSegment1(track);
            Integer groupIndex = VkVideoHelper.parseSegment2(track);
            Integer trackIndex = VkVideoHelper.parseSegment3(track);
            Player currentPlayer = player;
            if (currentPlayer != null) {
                // The group index refers to textGroups, so that list must match the player's
                // current tracks.
                currentPlayer.setTrackSelectionParameters(currentPlayer.getTrackSelectionParameters().buildUpon()
                        .setOverrideForType(new TrackSelectionOverride(((Tracks.Group) textGroups.get(groupIndex.intValue())).getMediaTrackGroup(), trackIndex.intValue()))
                        .setTrackTypeDisabled(3, false).build());
            }
        }
        trackType = 3;
        subtitleSetting = track;
        selectedSubtitleIndex = position;
        saveSubtitles(track);
    }

    static TextView getClockText(FullscreenActivity activity) {
        return activity.clockText;
    }

    static TextView getPinPrompt(FullscreenActivity activity) {
        return activity.pinPrompt;
    }

    static TextView getNextProgramText(FullscreenActivity activity) {
        return activity.nextProgramText;
    }

    static void setGroupsOpen(FullscreenActivity activity, boolean groupsOpen) {
        activity.groupsOpen = groupsOpen;
    }

    static String selectedStartTimeOf(FullscreenActivity activity) {
        return activity.getSelectedStartTime();
    }

    static void runRestartPlayback(FullscreenActivity activity) {
        activity.restartPlayback();
    }

    private void startSeek() {
        seeking = true;
        // Live mode with timeshift support recomputes the offset from the program start, while
        // mode 1 seeks within the current stream.
        if (viewMode == 0 && isTimeshiftAvailable()) {
            nowSeconds = System.currentTimeMillis() / 1000L;
            currentGroupChannels = channelAt(currentChannel);
            JSONObject program = epgData;
            if (program != null) {
                // start1 is read as whole seconds so it can be compared with nowSeconds; with no
                // current program the start is taken as zero.
                currentTime = program.optInt("start1");
            } else {
                currentTime = 0L;
            }
            // Each repeat of a held key adds one scaled step; a first press posts the repeating
            // runnable instead.
            if (!isSeeking) {
                shiftSeconds = (int) (shiftSeconds + seekStep * playbackRate);
            } else {
                seekHandler.post(seekRepeatRunnable);
            }
            long shift = seekStepSeconds + shiftSeconds;
            // The offset is the distance from now back to the program start, less the accumulated
            // shift; with now = 1000, start1 = 400 and shift 100 the offset is 500. A negative
            // result is clamped to zero.
            if ((archiveOffset = (int) (nowSeconds - currentTime - shift)) < 0) {
                archiveOffset = 0;
            }
            selectGroup(archiveOffset);
            return;
        }
        if (viewMode == 1) {
            if (!isSeeking) {
                shiftSeconds = (int) (shiftSeconds + seekStep * playbackRate);
            } else {
                seekHandler.post(seekRepeatRunnable);
            }
            long shift = seekStepSeconds + shiftSeconds;
            int limitMs = maxSeekMs;
            // Clamps the backward shift to the rewind limit, converted from milliseconds to
            // seconds; with maxSeekMs = 60000 a shift below -60 becomes -60.
            if (shift < limitMs * -1 / 1000) {
                shift = limitMs * -1 / 1000;
            }
            // elapsedSeconds moves opposite to the shift, so a positive shift steps the shown
            // position back; the label is formatted from milliseconds.
            long positionMs = (elapsedSeconds -= shift) * 1000L;
            String time = Util.getStringForTime(new StringBuilder(), new Formatter(), positionMs);
            statusText.setText(time);
            // The seek target is the player's value minus the shift in milliseconds; a shift of 30
            // moves the target 30000 ms earlier.
            long target = player.getCurrentPosition() - 1000L * shift;
            player.getBufferedPosition();
            // When the target can be sought in the loaded media the player seeks in place;
            // otherwise the stream is reloaded after seekDelay with one extra second of offset.
            if (canSeekTo(target)) {
                player.seekTo(Math.max(0L, target));
                // archiveOffset never goes below zero, so seeking back stops at the programme's
                // start.
                if ((archiveOffset = (int) (archiveOffset - shift)) < 0) {
                    archiveOffset = 0;
                }
            } else {
                if ((archiveOffset = (int) (archiveOffset - (shift + 1L))) < 0) {
                    archiveOffset = 0;
                }
                handler.removeCallbacks(nextDayRunnable);
                handler.postDelayed(nextDayRunnable, seekDelay);
            }
            // Reposting replaces any pending apply, so rapid key presses collapse into one apply
            // seekDelay after the last press.
            seekHandler.removeCallbacks(applySeekRunnable);
            seekHandler.postDelayed(applySeekRunnable, seekDelay);
            showOverlayPanel();
        }
    }

    private String categoryNameAt(Integer index) {
        return ((ChannelItem) categoryList.getAdapter().getItem(index)).getName();
    }

    private void closeMacLockPin() {
        // Resets the PIN state so the next opening starts again at the first entry.
        pinAttempts = 0;
        firstPin = "";
        pinPrompt.setText(R.string.lock_mac_prompt);
        pinInput.setText("");
        pinOverlay.setVisibility(View.GONE);
        epgList.requestFocus();
        try {
            TextView view = (TextView) epgList.getSelectedView().findViewById(R.id.textViewHtml);
            if (FileStore.fileExists("macLock")) {
                view.setText("On");
            } else {
                view.setText("Off");
            }
        } catch (NullPointerException e) {
            ErrorLog.logException(e);
        }
        macLockChanged = true;
        // The watcher is removed so a later opening does not register a second listener on the
        // same field.
        pinInput.removeTextChangedListener(pinWatcher);
        hideKeyboard(getApplicationContext(), pinInput);
        hideSystemUi();
    }

    // Adds the timer, or removes it if already set; returns true when it was added
        private boolean toggleTimer(String channel, Long time) {
        JSONArray array = new JSONArray();
        Boolean added = Boolean.FALSE;
        if (allTimers.length() != 0 && allTimers.optJSONArray(channel) != null) {
            array = allTimers.optJSONArray(channel);
        }
        // The first check is a substring match on the serialized array; the loop then removes only
        // an exact string match.
        if (array.toString().contains(Long.toString(time.longValue()))) {
            for (int index = 0; index < array.length(); index++) {
                if (array.optString(index).equals(Long.toString(time.longValue()))) {
                    array.remove(index);
                    break;
                }
            }
        } else {
            try {
                // put stores the same array back under the channel, so a channel seen for the
                // first time gets a new entry.
                allTimers.put(channel, array.put(time));
                added = Boolean.TRUE;
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }
        }
        BaseAdapter adapter = channelAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Both adding and removing persist the whole timer map, so stored state always matches
        // memory.
        FileStore.writeFile("allTimers", allTimers.toString());
        return added;
    }

    static List getGroups(FullscreenActivity activity) {
        return activity.groups;
    }

    static int getLastKeyCode(FullscreenActivity activity) {
        return activity.lastKeyCode;
    }

    static RelativeLayout getMainLayout(FullscreenActivity activity) {
        return activity.mainLayout;
    }

    static void setPlaybackRequested(FullscreenActivity activity, boolean requested) {
        activity.playbackRequested = requested;
    }

    static String categoryNameOf(FullscreenActivity activity, Integer index) {
        return activity.categoryNameAt(index);
    }

    static void runScrollToBottom(FullscreenActivity activity, ListView view) {
        activity.scrollToBottom(view);
    }

    /**
     * Resets the accumulated shift so the next seek starts from zero, and stops any repeating
     * seek.
     */
        private void stopSeek() {
        seekHandler.removeCallbacks(seekRepeatRunnable);
        shiftSeconds = 0;
        shiftSteps = 0;
        seeking = false;
    }

    private boolean toBoolean(String value) {
        return Boolean.valueOf(value);
    }

    private void swapSelectedRow(ListView view, Boolean show) {
        if (show) {
            View selectedView = view.getSelectedView();
            if (selectedView != null) {
                TextView label = (TextView) selectedView.findViewById(R.id.settings_txt);
                View replacement = selectedView.findViewById(R.id.settings_placeholder);
                replacement.setLayoutParams(new LinearLayout.LayoutParams(label.getWidth(), label.getHeight()));
                label.setVisibility(View.GONE);
                replacement.setVisibility(View.VISIBLE);
            }
        }
    }

    // Drops expired timers and switches to the channel whose timer is due now
        private void checkTimers() {
        if (allTimers.length() != 0) {
            long now = System.currentTimeMillis() / 1000L;
            Iterator<String> iterator = allTimers.keys();
            String emptyKey = "";
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    // Each entry is parsed into a copy of the array, so removals take effect only
                    // once it is put back under its key.
                    JSONArray array = new JSONArray(allTimers.get(key).toString());
                    if (array.length() == 0) {
                        emptyKey = key;
                    }
                    for (int index = 0; index < array.length(); index++) {
                        // Timers earlier than now are dropped; the index is stepped back so the
                        // element shifted into this slot is still checked.
                        if (Long.parseLong(array.optString(index)) < now) {
                            if (array.remove(index) != null) {
                                index--;
                            }
                            try {
                                allTimers.put(key, array);
                            } catch (JSONException e) {
                                ErrorLog.logException(e);
                            }
                            FileStore.writeFile("allTimers", allTimers.toString());
                        } else if (Long.parseLong(array.optString(index)) == now) {
                            previousChannel = currentChannel;
                            // Timer keys are channel indexes stored as strings; a key that is not
                            // numeric throws NumberFormatException here.
                            currentChannel = Integer.parseInt(key);
                            handler.removeCallbacks(hideMenuRunnable);
                            handler.removeCallbacks(hideInfoRunnable);
                            epgNextView.setVisibility(View.GONE);
                            hideChannelMenu();
                            loadCurrentChannel();
                            infoShown = false;
                            restoreLayout();
                            updateCurrentGroup();
                            FileStore.writeFile("currentChannel", Integer.toString(currentChannel));
                            handler.removeCallbacks(channelListRunnable);
                            handler.postDelayed(channelListRunnable, 1000L);
                        }
                    }
                } catch (JSONException e) {
                    ErrorLog.logException(e);
                }
            }
            // Only the last key found with an empty array is removed on each pass; others are
            // removed on later passes.
            if (!emptyKey.isEmpty()) {
                allTimers.remove(emptyKey);
                FileStore.writeFile("allTimers", allTimers.toString());
            }
        }
    }

    static ListView getCategoryList(FullscreenActivity activity) {
        return activity.categoryList;
    }

    static String getPortalUrl(FullscreenActivity activity) {
        return activity.portalUrl;
    }

    static LinearLayout getTopPanel(FullscreenActivity activity) {
        return activity.topPanel;
    }

    static void setSearchMode(FullscreenActivity activity, boolean searchMode) {
        activity.searchMode = searchMode;
    }

    static void runLoadInfoBar(FullscreenActivity activity) {
        activity.loadInfoBar();
    }

    static void runScrollToTop(FullscreenActivity activity, ListView view) {
        activity.scrollToTop(view);
    }

    private void moveSelection(ListView view, int step) {
        // Stepping past the end selects the last row, and the hint follows the visibility of the
        // last row's marker.
        if (view.getSelectedItemPosition() + step >= view.getAdapter().getCount()) {
            view.setSelection(view.getAdapter().getCount() - 1);
            if (view.getSelectedView().findViewById(R.id.favouriteMark).getVisibility() == View.VISIBLE) {
                hintText.setText(getText(R.string.favourite_added));
                return;
            }
            hintText.setText(getText(R.string.favourite_removed));
            return;
        }
        if (view.getSelectedItemPosition() + step < 0) {
            view.setSelection(0);
            return;
        }
        // Near the bottom of the visible rows the selection is pinned one row height above the
        // bottom edge; otherwise it is placed at its row slot from the top.
        if (view.getSelectedItemPosition() - view.getFirstVisiblePosition() > visibleRows - 2) {
            view.setSelectionFromTop(view.getSelectedItemPosition() + step, view.getHeight() - view.getHeight() / visibleRows);
            return;
        }
        view.setSelectionFromTop(view.getSelectedItemPosition() + step,
                view.getHeight() / visibleRows * (view.getSelectedItemPosition() - view.getFirstVisiblePosition() + 1));
    }

    private List channelRange(int from, int to) {
        try {
            // subList throws IndexOutOfBoundsException for out-of-range bounds; only
            // IllegalArgumentException, thrown when from is greater than to, becomes null here.
            return channelItems.subList(from, to);
        } catch (IllegalArgumentException e) {
            ErrorLog.logException(e);
            return null;
        }
    }

    private void reloadChannels() {
        // Marks a group change so the reload can tell it apart from a refresh of the same group.
        if (newGroupPosition != groupPositionAtLoad) {
            groupChanged = true;
        }
        // The previous reload is cancelled so that a slower, older result cannot overwrite a newer
        // one.
        AsyncTask task = reloadTask;
        if (task != null) {
            task.cancel(true);
        }
        reloadTask = new AsyncTaskClass().execute(new Void[0]);
    }

    private void updateDurationViews() {
        durationText.setText(durationLabel);
        seekBar.setMax(durationSeconds);
        overlaySeekBar.setMax(durationSeconds);
    }

    static ImageButton getPlayButton(FullscreenActivity activity) {
        return activity.playButton;
    }

    static String getMacAddress(FullscreenActivity activity) {
        return activity.macAddress;
    }

    static LinearLayout getBottomPanel(FullscreenActivity activity) {
        return activity.bottomPanel;
    }

    static void setSelectedDay(FullscreenActivity activity, int selectedDay) {
        activity.selectedDay = selectedDay;
    }

    static void runLoadChannelData(FullscreenActivity activity) {
        activity.loadChannelData();
    }

    static void runCloseFavorites(FullscreenActivity activity) {
        activity.closeFavorites();
    }

    // Shows the EPG list of the current channel and wires its key and item listeners.
        private void showEpgPanel() {
            epgTopLabel = null;
            anchorView = null;
            toast.cancel();
            // The whole panel is built only for channels whose id is none of "ext", "avi" or
            // "live"; for those three ids this method shows nothing and wires no listeners.
            if ((!channelId.equals("ext")) && (!channelId.equals("avi")) && (!channelId.equals("live"))) {
            long nowSec = System.currentTimeMillis() / 1000;
            // Pending auto-hide callbacks are removed first, so a timer already queued cannot hide
            // the panel this method is about to show.
            uiHandler2.removeCallbacks(keyBackRunnable);
            handler.removeCallbacks(showMenuRunnable);
            // viewMode 2 uses the EPG top and bottom bars as its controls; every other mode uses
            // controlsLayout and bottomBar3. Only the set in use is hidden.
            if (viewMode == 2) {
                epgTopBar.setVisibility(View.GONE);
                epgBottomBar.setVisibility(View.GONE);
            } else {
                controlsLayout.setVisibility(View.GONE);
                bottomBar3.setVisibility(View.GONE);
            }

            if (volumeLevel > 0) {
                controlsLayout3.setVisibility(View.GONE);
            }

            if (fromCache) {
                searchField.setVisibility(View.GONE);
                searchHint.setVisibility(View.GONE);
            }

            channelsLayout.setVisibility(View.VISIBLE);
            epgLayout.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.VISIBLE);

            // The key is wrapped in quotes before the substring test, so key "12" does not match
            // an entry "123". The playlist check runs first and wins over the group check, and the
            // key "ext" never takes either icon source.
            if (currentPlaylist.contains("\""+channelKey2+"\"")&&(!channelKey2.equals("ext"))) {
                channelIcon.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(App.context).load("https://img.channelicons.example/icons_hi/small_hi/"+channelKey2+".png").into(channelIcon);
            } else if (currentGroup.contains("\""+channelKey2+"\"")&&(!channelKey2.equals("ext"))) {
                channelIcon.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(App.context).load("https://img.channelicons.example/icons/small/"+channelKey2+".png").into(channelIcon);
            } else {
                // If neither list names the key, the channel's own icon URL is tried first, then
                // the fallback URL. Both use the empty_logo drawable as the placeholder; with no
                // usable URL the icon is hidden instead of showing a stale image.
                if (iconUrl!=null && !iconUrl.isEmpty()) {
                    channelIcon.setVisibility(View.VISIBLE);
                    com.bumptech.glide.RequestBuilder requestBuilder2 = com.bumptech.glide.Glide.with(App.context)
                            .load(iconUrl);
                    requestBuilder2 = (com.bumptech.glide.RequestBuilder) requestBuilder2.placeholder(R.drawable.empty_logo);
                    requestBuilder2.into(channelIcon);
                } else if (fallbackIconUrl!=null && !fallbackIconUrl.isEmpty()) {
                    channelIcon.setVisibility(View.VISIBLE);
                    com.bumptech.glide.RequestBuilder requestBuilder2 = com.bumptech.glide.Glide.with(App.context)
                            .load(fallbackIconUrl);
                    requestBuilder2 = (com.bumptech.glide.RequestBuilder) requestBuilder2.placeholder(R.drawable.empty_logo);
                    requestBuilder2.into(channelIcon);
                } else {
                    channelIcon.setVisibility(View.GONE);
                }
            }

            timeText2.setText(channelName3 + " " + "EPG");
            channelList.setVisibility(View.GONE);
            categoryList.setVisibility(View.VISIBLE);
            categoryList.announceForAccessibility("Program");
            epgAdapter = new EpgAdapter(this, cachedChannelInfo, channelsArray, channelKey2, currentStreamName,
                    Boolean.TRUE, channelPos, allTimers, archiveSetting, currentTime, viewMode);

            categoryList.setAdapter(epgAdapter);

            // Padding and the scroll bar appear only when there are more programmes than
            // visibleRows can show; a short list keeps its full width.
            if (categoryList.getCount() <= visibleRows) {
                categoryList.setPadding(0, 0, 0, 0);
                categoryList.setScrollBarSize(0);
            } else {
                float density = getResources().getDisplayMetrics().density;
                categoryList.setPadding(0, 0, 12, 0);
                categoryList.setScrollBarSize(8);
            }

            // A non-empty archiveSetting allows catchup navigation regardless of the items.
            // Otherwise the first item's "arc" flag decides. A null met along the way is logged
            // and turns navigation off instead of ending the method.
            try {
                Map firstItem = (Map) categoryList.getAdapter().getItem(0);
                if (archiveSetting != null && !archiveSetting.isEmpty()) {
                    canNavigate = true;
                } else {
                    canNavigate = parseBoolean((String) firstItem.get("arc"));
                }
            } catch (NullPointerException e) {
                ErrorLog.logException(e);
                canNavigate = false;
            }

            // The catchup and row panels are shown only when navigation is allowed.
            // aboutPanelBottom is hidden in both branches.
            if (canNavigate) {
                aboutPanelTop.setVisibility(View.VISIBLE);
                aboutPanelBottom.setVisibility(View.GONE);
                catchupPanel.setVisibility(View.VISIBLE);
                rowPanelB.setVisibility(View.VISIBLE);
            } else {
                catchupPanel.setVisibility(View.GONE);
                rowPanelB.setVisibility(View.GONE);
                aboutPanelBottom.setVisibility(View.GONE);
            }

            epgPanel2.setVisibility(View.VISIBLE);

            if (accessibilityManager.isEnabled()) {
                // With accessibility on, the current programme is placed at the very top, so focus
                // and announcements start on it rather than on a row above it.
                categoryList.setSelectionFromTop(findCurrentEpgIndex(epgAdapter, nowSec), 0);
            } else {
                categoryList.setSelectionFromTop(findCurrentEpgIndex(epgAdapter, nowSec),
                        categoryList.getHeight() / visibleRows * (visibleRows / 2));
            }

            categoryList.requestFocus();
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning false for these keys leaves them to the ListView and the system:
                    // up and down move the selection, Enter and centre raise the item click, and
                    // the volume keys keep working.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_X:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_ESCAPE:
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        case KeyEvent.KEYCODE_VOLUME_MUTE:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_VOLUME_UP:
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            return false;
                    }

                    // Key release
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                            case KeyEvent.KEYCODE_B:
                            case KeyEvent.KEYCODE_E:
                            case KeyEvent.KEYCODE_G:
                            case KeyEvent.KEYCODE_DEL:
                            case KeyEvent.KEYCODE_SEARCH:
                            case KeyEvent.KEYCODE_BUTTON_B:
                            case KeyEvent.KEYCODE_BUTTON_X:
                            case KeyEvent.KEYCODE_GUIDE:
                            case KeyEvent.KEYCODE_PROG_GREEN:
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                // Right on release turns search on. The press of the same key is
                                // handled in the press switch further down.
                                setSearchActive(FullscreenActivity.this, true);
                                return true;
                            case KeyEvent.KEYCODE_L:
                            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            case KeyEvent.KEYCODE_PAGE_DOWN:
                            case KeyEvent.KEYCODE_BUTTON_R1:
                            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                            case KeyEvent.KEYCODE_PROG_BLUE:
                                // Paging forward goes to the next group only while playback is
                                // paused and the day offset is not zero. The two R1 branches below
                                // are reached only when that condition fails.
                                if (isPlaybackPaused(FullscreenActivity.this) && getDayOffset(FullscreenActivity.this) != 0) {
                                    refreshGroupList(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this));
                                } else if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
                                    updateFavoritesView(FullscreenActivity.this);
                                } else if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
                                    updateFavoritesView(FullscreenActivity.this);
                                }
                                return true;
                            case KeyEvent.KEYCODE_M:
                            case KeyEvent.KEYCODE_MENU:
                                if (!App.menuIsBack)  {
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_P:
                            case KeyEvent.KEYCODE_U:
                            case KeyEvent.KEYCODE_SPACE:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            case KeyEvent.KEYCODE_BUTTON_L2:
                            case KeyEvent.KEYCODE_BUTTON_START:
                            case KeyEvent.KEYCODE_MEDIA_PLAY: {
                                long nowSec = System.currentTimeMillis() / 1000;
                                // getCurrentAudioKey must hold a number of epoch seconds; any
                                // other text makes Long.parseLong throw NumberFormatException
                                // here.
                                long timestamp = Long.parseLong(getCurrentAudioKey(FullscreenActivity.this));
                                // The external player is chosen before the time test, so the
                                // choice stays set even when nothing is then played.
                                setExternalPlayer(FullscreenActivity.this, true);
                                getInfoText(FullscreenActivity.this).setText("External player");
                                // Only a programme that has already started can be played, and
                                // only while playback is paused.
                                if (nowSec > timestamp && isPlaybackPaused(FullscreenActivity.this)) {
                                    // This path needs channel switching on, a non-empty group
                                    // title and no stored "parentCode" file. It allows fewer than
                                    // 3 code attempts; the third failure shows "Channel locked!"
                                    // instead of loading.
                                    if (isChannelSwitching(FullscreenActivity.this) && getCurrentGroupTitle(FullscreenActivity.this) != null && !getCurrentGroupTitle(FullscreenActivity.this).isEmpty() && !FileStore.fileExists("parentCode")) {
                                        if (getCodeAttempts(FullscreenActivity.this) < 3) {
                                            // Integer.parseInt throws NumberFormatException if the
                                            // category key is not a decimal integer.
                                            loadChannel(FullscreenActivity.this, getCurrentGroupTitle(FullscreenActivity.this), Integer.parseInt(getCurrentCategoryKey(FullscreenActivity.this)));
                                        } else {
                                            showStatus(FullscreenActivity.this, "Channel locked!");
                                        }
                                    } else {
                                        playFromTimestamp(FullscreenActivity.this, getCurrentCategoryKey(FullscreenActivity.this), timestamp);
                                    }
                                }
                                return true;
                            }
                            case KeyEvent.KEYCODE_Y:
                            case KeyEvent.KEYCODE_MEDIA_REWIND:
                            case KeyEvent.KEYCODE_PAGE_UP:
                            case KeyEvent.KEYCODE_BUTTON_L1:
                            case KeyEvent.KEYCODE_CHANNEL_UP:
                            case KeyEvent.KEYCODE_PROG_YELLOW:
                                if (isPlaybackPaused(FullscreenActivity.this)) {
                                    refreshPageList(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this));
                                }
                                // The page button use is stored only once. App.pageButtonUsed keeps later
                                // presses from writing the file again.
                                if (!App.pageButtonUsed) {
                                    App.pageButtonUsed = true;
                                    FileStore.writeFile("pageButton", "1");
                                }
                                return true;
                            case KeyEvent.KEYCODE_BUTTON_A:
                            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                            case KeyEvent.KEYCODE_BUTTON_THUMBR: {
                                long nowSec2 = System.currentTimeMillis() / 1000;
                                long timestamp2 = Long.parseLong(getCurrentAudioKey(FullscreenActivity.this));
                                // Same time and lock rules as play, but this path stays in the
                                // app: the timestamp is stored and fullscreen is left before the
                                // view refreshes.
                                if (nowSec2 > timestamp2 && isPlaybackPaused(FullscreenActivity.this)) {
                                    if (isChannelSwitching(FullscreenActivity.this) && getCurrentGroupTitle(FullscreenActivity.this) != null && !getCurrentGroupTitle(FullscreenActivity.this).isEmpty() && !FileStore.fileExists("parentCode")) {
                                        if (getCodeAttempts(FullscreenActivity.this) < 3) {
                                            loadChannel(FullscreenActivity.this, getCurrentGroupTitle(FullscreenActivity.this), Integer.parseInt(getCurrentCategoryKey(FullscreenActivity.this)));
                                        } else {
                                            showStatus(FullscreenActivity.this, "Channel locked!");
                                        }
                                    } else {
                                        setLastTimestamp(FullscreenActivity.this, timestamp2);
                                        setFullscreen(FullscreenActivity.this, false);
                                        updateFavoritesView(FullscreenActivity.this);
                                        setChannelFromTop(FullscreenActivity.this, 0);
                                    }
                                }
                                return true;
                            }
                            default:
                                return true;
                        }
                        updateFavoritesView(FullscreenActivity.this);
                        return true;
                    }

                    // Key press
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // startTracking lets the system report a long press for this key. A
                            // repeat count of 0 marks the first press, so held keys that repeat
                            // pass false.
                            event.startTracking();
                            setFavoritesShown(FullscreenActivity.this, event.getRepeatCount() == 0);
                            // The step size is negated to scroll backwards. The right key scrolls
                            // forward only when canScrollChannels allows it.
                            scrollByStep(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this), getStepSize(FullscreenActivity.this) * -1);
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            event.startTracking();
                            setFavoritesShown(FullscreenActivity.this, event.getRepeatCount() == 0);
                            if (canScrollChannels(FullscreenActivity.this)) {
                                scrollByStep(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this), getStepSize(FullscreenActivity.this));
                            }
                            return true;
                        case KeyEvent.KEYCODE_F:
                            getPlaylistView(FullscreenActivity.this).setSelection(getPlaylistView(FullscreenActivity.this).getAdapter().getCount() - 1);
                            return true;
                        case KeyEvent.KEYCODE_R:
                        case KeyEvent.KEYCODE_SEARCH:
                        case KeyEvent.KEYCODE_PROG_RED:
                            // Red, R and search act only on rows that hold a programme. The info
                            // button shows only when checkChannelKey accepts the channel key and
                            // start time, and then the selection moves down one row.
                            if (getEpgAdapter(FullscreenActivity.this).isUpcoming(getPlaylistView(FullscreenActivity.this).getSelectedItemPosition())) {
                                Map itemMap = (Map) getPlaylistView(FullscreenActivity.this).getAdapter().getItem(getPlaylistView(FullscreenActivity.this).getSelectedItemPosition());
                                long timestamp = parseStartTime(FullscreenActivity.this, (String) itemMap.get("start"));
                                if(getPlaylistView(FullscreenActivity.this).getSelectedView() != null) {
                                    View infoButton = getPlaylistView(FullscreenActivity.this).getSelectedView().findViewById(R.id.infoButton);
                                    if (infoButton != null) {
                                        if (checkChannelKey(FullscreenActivity.this, getCurrentCategoryKey(FullscreenActivity.this), timestamp)) {
                                            infoButton.setVisibility(View.VISIBLE);
                                        } else {
                                            infoButton.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                moveSelectionBy(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this), 1);
                            }
                            return true;
                        case KeyEvent.KEYCODE_W:
                            getPlaylistView(FullscreenActivity.this).setSelection(0);
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            getPlaylistView(FullscreenActivity.this).setSelection(getPlaylistView(FullscreenActivity.this).getAdapter().getCount() - 1);
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            getPlaylistView(FullscreenActivity.this).setSelection(0);
                            return true;
                    }
                    // Every other key that is pressed is consumed, so the list never handles it.
                    return true;
                }
            });
        // A click on a started programme while paused plays it in the app under the same lock
        // rules as the keys. With channel switching on, the item comes from the selected channel;
        // otherwise it is looked up by the original position parsed from the category key.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                long nowSec = System.currentTimeMillis() / 1000;
                Map itemMap = (Map) parentView.getAdapter().getItem(position);
                long timestamp = parseStartTime(FullscreenActivity.this, (String) itemMap.get("start"));
                if (nowSec > timestamp && isPlaybackPaused(FullscreenActivity.this)) {
                    if (isChannelSwitching(FullscreenActivity.this) && getCurrentGroupTitle(FullscreenActivity.this) != null && !getCurrentGroupTitle(FullscreenActivity.this).isEmpty() && !FileStore.fileExists("parentCode")) {
                        if (getCodeAttempts(FullscreenActivity.this) < 3) {
                            loadChannel(FullscreenActivity.this, getCurrentGroupTitle(FullscreenActivity.this), Integer.parseInt(getCurrentCategoryKey(FullscreenActivity.this)));
                        } else {
                            showStatus(FullscreenActivity.this, "Channel locked!");
                        }
                    } else {
                        if (isChannelSwitching(FullscreenActivity.this)) {
                            setItemMap(FullscreenActivity.this, (Map) getChannelList2(FullscreenActivity.this).getSelectedItem());
                        } else {
                            setItemMap(FullscreenActivity.this, getChannelAt(FullscreenActivity.this, parseOrigPos(FullscreenActivity.this, getCurrentCategoryKey(FullscreenActivity.this))));
                        }
                        setLastTimestamp(FullscreenActivity.this, timestamp);
                        setFullscreen(FullscreenActivity.this, false);
                        updateFavoritesView(FullscreenActivity.this);
                        setChannelFromTop(FullscreenActivity.this, 0);
                    }
                }

                // The info button and the move down one row are handled even when the time test
                // above did not pass.
                if (getEpgAdapter(FullscreenActivity.this).isUpcoming(position)) {
                    if(view != null) {
                        View infoButton = view.findViewById(R.id.infoButton);
                        if(infoButton != null) {
                            if (checkChannelKey(FullscreenActivity.this, getCurrentCategoryKey(FullscreenActivity.this), timestamp)) {
                                infoButton.setVisibility(View.VISIBLE);
                            } else {
                                infoButton.setVisibility(View.GONE);
                            }
                        }
                    }
                    moveSelectionBy(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this), 1);
                }
            }
        });
        // A long click always switches to the external player before the time test, then follows
        // the same lock rules as a click. Returning true keeps the normal click from firing as
        // well.
        categoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parentView, View v, int position, long id) {
                long nowSec = System.currentTimeMillis() / 1000;
                Map itemMap = (Map) parentView.getAdapter().getItem(position);
                long timestamp = parseStartTime(FullscreenActivity.this, (String) itemMap.get("start"));
                setExternalPlayer(FullscreenActivity.this, true);
                getInfoText(FullscreenActivity.this).setText("External player");
                if (nowSec > timestamp && isPlaybackPaused(FullscreenActivity.this)) {
                    if (isChannelSwitching(FullscreenActivity.this) && getCurrentGroupTitle(FullscreenActivity.this) != null && !getCurrentGroupTitle(FullscreenActivity.this).isEmpty() && !FileStore.fileExists("parentCode")) {
                        if (getCodeAttempts(FullscreenActivity.this) < 3) {
                            loadChannel(FullscreenActivity.this, getCurrentGroupTitle(FullscreenActivity.this), Integer.parseInt(getCurrentCategoryKey(FullscreenActivity.this)));
                        } else {
                            showStatus(FullscreenActivity.this, "Channel locked!");
                        }
                    } else {
                        playFromTimestamp(FullscreenActivity.this, getCurrentCategoryKey(FullscreenActivity.this), timestamp);
                    }
                }

                if (getEpgAdapter(FullscreenActivity.this).isUpcoming(position)) {
                    if(v != null) {
                        View infoButton = v.findViewById(R.id.infoButton);
                        if(infoButton != null) {
                            if (checkChannelKey(FullscreenActivity.this, getCurrentCategoryKey(FullscreenActivity.this), timestamp)) {
                                infoButton.setVisibility(View.VISIBLE);
                            } else {
                                infoButton.setVisibility(View.GONE);
                            }
                        }
                    }
                    moveSelectionBy(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this), 1);
                }
                return true;
            }
        });
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
                if (getInfoView(FullscreenActivity.this) != null) {
                    getInfoView(FullscreenActivity.this).setEllipsize(TextUtils.TruncateAt.END);
                }
                if(getInfoView2(FullscreenActivity.this) != null) {
                     getInfoView2(FullscreenActivity.this).setVisibility(View.GONE);
                }
                if(selectedView != null) {
                    setEpgTitleView(FullscreenActivity.this, (TextView) selectedView.findViewById(R.id.infoProgramme));
                    setLastFocusView(FullscreenActivity.this, selectedView.findViewById(R.id.infoDescription));
                    // Any queued seek runnable is removed before a new one may be posted. Quick
                    // moves through the list therefore never stack several delayed runs.
                    getHideHandler(FullscreenActivity.this).removeCallbacks(getSeekRunnable(FullscreenActivity.this));
                    // The delayed run, 600 ms later, is scheduled only when line 1 of the clock
                    // view is ellipsized; text that fits needs no scrolling.
                    if (getClockView(FullscreenActivity.this) != null && getClockView(FullscreenActivity.this).getLayout() != null && getClockView(FullscreenActivity.this).getLayout().getEllipsisCount(1) > 0) {
                            getHideHandler(FullscreenActivity.this).postDelayed(getSeekRunnable(FullscreenActivity.this), 600);
                    }
                    // The overlay is shown only for rows that hold a programme. It is stored as
                    // the anchor whether or not it was made visible.
                    if(getOverlayView(FullscreenActivity.this) != null && getEpgAdapter(FullscreenActivity.this).isUpcoming(position)) {
                        getOverlayView(FullscreenActivity.this).setVisibility(View.VISIBLE);
                    }
                    setEpgTimeView(FullscreenActivity.this, getClockView(FullscreenActivity.this));
                    setAnchorView(FullscreenActivity.this, getOverlayView(FullscreenActivity.this));
                    // A visible info button marks the programme as missed, and the title text
                    // follows it. A row layout without infoButton would throw here.
                    if (selectedView.findViewById(R.id.infoButton).getVisibility() == View.VISIBLE) {
                        getTitleView(FullscreenActivity.this).setText(getText(R.string.epg_program_missed));
                    } else {
                        getTitleView(FullscreenActivity.this).setText(getText(R.string.epg_program));
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing is reset when the selection clears; the event is only logged.
                ErrorLog.logMessage("onNothingSelected");
            }
        });
    }
    }

    private void loadInfoBar() {
        channelScroll.scrollTo(0, 0);
        String channelId = this.channelId;
        // "ext" and "avi" channels have no EPG entry, so the info bar shows the empty state.
        if (channelId != null && !channelId.equals("ext") && !this.channelId.equals("avi")) {
            JSONObject cache = EpgCache.multi;
            // A cache hit fills the info bar at once. Only a miss starts a background fetch.
            if (cache != null && cache.has(this.channelId)) {
                epgData = EpgCache.getSingle(this.channelId);
                updateEpgInfo();
                return;
            }
            // Any earlier fetch is cancelled first, so a slow reply for a previous channel cannot
            // overwrite this one.
            AsyncTask task = infoTask;
            if (task != null) {
                task.cancel(true);
            }
            infoTask = new EpgSingleTask("infobar").execute(new Void[0]);
            return;
        }
        epgData = null;
        clearEpgInfo();
    }

    private void readCurrentChannel() {
        // wrap around to the first channel after the last one
        if (currentChannel > channelCount) {
            currentChannel = 1;
        }
        // The info overlay is hidden so it does not show stale details while the fields change.
        channelInfoLayout.setVisibility(View.GONE);
        channelId = (String) channelAt(currentChannel).get("chNr");
        channelUrl = (String) channelAt(currentChannel).get("chUrl");
        channelName = (String) channelAt(currentChannel).get("chName");
        channelPosition = (String) channelAt(currentChannel).get("pos");
        channelArchive = (String) channelAt(currentChannel).get("chArc");
    }

    private void adjustVolume(Integer diff) {
        // Volume is kept within 0 to 100 and sent to the player as 0.0 to 1.0. For example, 35
        // becomes 0.35.
        volumeLevel += diff.intValue();
        if (volumeLevel < 0) {
            volumeLevel = 0;
        }
        if (volumeLevel > 100) {
            volumeLevel = 100;
        }
        if (controlsLayout3.getVisibility() == View.GONE) {
            controlsLayout3.setVisibility(View.VISIBLE);
        }
        // At zero the mute indicator replaces the volume bar. Any non-zero value switches back.
        if (volumeLevel == 0) {
            if (epgTopBar2.getVisibility() == View.GONE) {
                epgTopBar2.setVisibility(View.VISIBLE);
                controlsLayout4.setVisibility(View.GONE);
            }
            // Both hide timers are removed before one is posted again, so exactly one hide is
            // pending. Repeated presses keep pushing it 1.5 s later.
            handler.removeCallbacks(hideVolumeRunnable);
            handler.removeCallbacks(hideMuteRunnable);
            handler.postDelayed(hideMuteRunnable, 1500L);
        } else {
            if (epgTopBar2.getVisibility() == View.VISIBLE) {
                epgTopBar2.setVisibility(View.GONE);
                controlsLayout4.setVisibility(View.VISIBLE);
            }
            handler.removeCallbacks(hideVolumeRunnable);
            handler.removeCallbacks(hideMuteRunnable);
            handler.postDelayed(hideVolumeRunnable, 1500L);
        }
        controlsLayout3.requestFocus();
        // The listener is set again on every change, and the newest one replaces the earlier one.
        controlsLayout3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Key-up of a back-style key closes the volume overlay. Key-up of up or down is
                // consumed so the list behind does not move.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_B
                            && keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_BUTTON_B
                            && keyCode != KeyEvent.KEYCODE_ESCAPE) {
                        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
                    }
                    FullscreenActivity.getVolumeLayout(FullscreenActivity.this).setVisibility(View.GONE);
                    return true;
                }
                if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_B
                        && keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_BUTTON_B
                        && keyCode != KeyEvent.KEYCODE_ESCAPE) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        // Down and rewind lower the volume by 5. Up and fast-forward fall through
                        // and raise it by 5. Other keys are left unhandled.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                            FullscreenActivity.changeVolume(FullscreenActivity.this, -5);
                            return true;
                        }
                        if (keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                            return false;
                        }
                    }
                    FullscreenActivity.changeVolume(FullscreenActivity.this, 5);
                }
                return true;
            }
        });
        hintText2.setProgress(volumeLevel);
        Player volumePlayer = player;
        if (volumePlayer != null) {
            volumePlayer.setVolume(volumeLevel / 100.0F);
        }
        if (isPlaying()) {
            syncVolumeBar(volumeLevel);
        }
        // The level is written on every step so it survives a restart.
        FileStore.writeFile("currentVolume", Integer.toString(volumeLevel));
    }

    static TextView getMessageText(FullscreenActivity activity) {
        return activity.messageText;
    }

    static String getPendingText(FullscreenActivity activity) {
        return activity.pendingText;
    }

    static SeekBar getSeekBar(FullscreenActivity activity) {
        return activity.seekBar;
    }

    static void setSelectedOption(FullscreenActivity activity, int option) {
        activity.selectedOption = option;
    }

    static Map getChannelAt(FullscreenActivity activity, Integer integer) {
        return activity.channelAt(integer);
    }

    static void startSearchMode(FullscreenActivity activity) {
        activity.enterSearchMode();
    }

    private void showTrackMenu() {
        // The menu is never shown without at least one audio track.
        if (audioTracks.size() == 0) {
            return;
        }
        hideHint();
        trackMenuLayout.setVisibility(View.VISIBLE);
        trackMenuLayout.announceForAccessibility("Audio");
        TrackSelectionAdapter adapter = new TrackSelectionAdapter(audioTracks, subtitleTracks);
        trackList.setAdapter(adapter);
        // With one audio track and no subtitles there is nothing to choose, so an empty drawable
        // hides the selection highlight.
        if (audioTracks.size() <= 1 && subtitleTracks.size() < 1) {
            trackList.setSelector(new StateListDrawable());
        } else {
            updateAudioTracks();
            resolveSourceType();
            trackList.setSelector(R.drawable.white_rectangle);
            // A track chosen by id takes priority over the saved index. A saved index of -1 means
            // none was saved, and it is ignored when it no longer fits the current track count.
            if (audioSetting != null) {
                for (int i = 0; i < audioTracks.size(); i++) {
                    if (audioSetting.equals(((ChannelItem) audioTracks.get(i)).getKey())) {
                        selectedAudioIndex = i;
                    }
                }
            } else {
                int savedAudioIndex = this.savedAudioIndex;
                if (savedAudioIndex != -1 && savedAudioIndex < audioTracks.size()) {
                    selectedAudioIndex = this.savedAudioIndex;
                }
            }
            if (subtitleSetting != null) {
                for (int i = 0; i < subtitleTracks.size(); i++) {
                    // The loop keeps overwriting, so "off" ends up one past the last subtitle.
                    // With 2 audio and 3 subtitle tracks the index is 5, shown at row 7, right
                    // after the subtitle rows 4 to 6.
                    if (subtitleSetting.contains("off")) {
                        selectedSubtitleIndex = audioTracks.size() + i + 1;
                    } else if (subtitleSetting.equals(((ChannelItem) subtitleTracks.get(i)).getKey())) {
                        selectedSubtitleIndex = audioTracks.size() + i;
                    }
                }
            } else {
                int savedSubtitleIndex = this.savedSubtitleIndex;
                if (savedSubtitleIndex != -1 && savedSubtitleIndex < subtitleTracks.size()) {
                    selectedSubtitleIndex = this.savedSubtitleIndex;
                }
            }
            // list positions are shifted by the header rows above each section
            if (trackType != 1) {
                trackList.setSelection(selectedSubtitleIndex + 2);
            } else {
                trackList.setSelection(selectedAudioIndex + 1);
            }
        }
        trackList.requestFocus();
        trackList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Navigation and confirm keys return false so the ListView handles them itself.
                // Enter and centre reach the item click listener below.
                if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                        && keyCode != KeyEvent.KEYCODE_X && keyCode != KeyEvent.KEYCODE_ENTER
                        && keyCode != KeyEvent.KEYCODE_ESCAPE && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER
                        && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_VOLUME_UP:
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            break;
                        default:
                            {
                                // Key-up events handle confirm, close and toggle keys. Key-down
                                // events only handle left/right paging and the close shortcuts
                                // further down.
                                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_B
                                            && keyCode != KeyEvent.KEYCODE_DEL) {
                                        if (keyCode != KeyEvent.KEYCODE_BUTTON_A) {
                                            if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                                                FullscreenActivity.closeTrackMenu(FullscreenActivity.this);
                                                return true;
                                            }
                                            if (keyCode != KeyEvent.KEYCODE_BUTTON_THUMBL
                                                    && keyCode != KeyEvent.KEYCODE_BUTTON_THUMBR) {
                                                return true;
                                            }
                                        }
                                        FullscreenActivity activity = FullscreenActivity.this;
                                        // The row's label type decides the action: 1 is an audio
                                        // row and 3 is a subtitle row. Any other type is stored as
                                        // the track type and closes the menu.
                                        int type = VkVideoHelper.parseSegment0(FullscreenActivity.getTrackLabel(activity,
                                                FullscreenActivity.getTrackList(activity).getSelectedItemPosition()));
                                        if (type == 1
                                                && FullscreenActivity.getTrackList(FullscreenActivity.this).getCount() > 2
                                                && FullscreenActivity.getTrackList(FullscreenActivity.this)
                                                .getSelectedItemPosition()
                                                != FullscreenActivity.getSelectedAudioIndex(FullscreenActivity.this) + 1) {
                                            FullscreenActivity activity1 = FullscreenActivity.this;
                                            FullscreenActivity.selectAudioTrack(activity1,
                                                    FullscreenActivity.getTrackLabel(activity1,
                                                    FullscreenActivity.getTrackList(activity1).getSelectedItemPosition()),
                                                    FullscreenActivity.getTrackList(FullscreenActivity.this)
                                                    .getSelectedItemPosition() - 1);
                                            adapter.notifyDataSetChanged();
                                        } else if (type == 3 && FullscreenActivity.getTrackList(FullscreenActivity.this)
                                                .getSelectedItemPosition()
                                                != FullscreenActivity.getSelectedSubtitleIndex(FullscreenActivity.this) + 2) {
                                            FullscreenActivity activity1 = FullscreenActivity.this;
                                            FullscreenActivity.selectSubtitleTrack(activity1,
                                                    FullscreenActivity.getTrackLabel(activity1,
                                                    FullscreenActivity.getTrackList(activity1).getSelectedItemPosition()),
                                                    FullscreenActivity.getTrackList(FullscreenActivity.this)
                                                    .getSelectedItemPosition() - 2);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            FullscreenActivity.setTrackType(FullscreenActivity.this, type);
                                            FullscreenActivity.closeTrackMenu(FullscreenActivity.this);
                                        }
                                        return true;
                                    }
                                    FullscreenActivity.closeTrackMenu(FullscreenActivity.this);
                                    return true;
                                }
                                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                                    if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                                        // These shortcut keys open the menu elsewhere, so pressing
                                        // one again here closes it. Every other key-down is
                                        // consumed so it does not reach the player.
                                        if (keyCode != KeyEvent.KEYCODE_R && keyCode != KeyEvent.KEYCODE_SEARCH
                                                && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND
                                                && keyCode != KeyEvent.KEYCODE_BUTTON_L1
                                                && keyCode != KeyEvent.KEYCODE_CAPTIONS
                                                && keyCode != KeyEvent.KEYCODE_PROG_RED
                                                && keyCode != KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK
                                                && keyCode != 999999999) {
                                            return true;
                                        }
                                        FullscreenActivity.closeTrackMenu(FullscreenActivity.this);
                                        return true;
                                    }
                                    FullscreenActivity activity = FullscreenActivity.this;
                                    // Left and right move by the full row count, negated for left,
                                    // so one press jumps to the other end of the list.
                                    FullscreenActivity.moveSelection(activity, FullscreenActivity.getTrackList(activity),
                                            FullscreenActivity.getTrackList(FullscreenActivity.this).getCount());
                                    return true;
                                }
                                FullscreenActivity activity = FullscreenActivity.this;
                                FullscreenActivity.moveSelection(activity, FullscreenActivity.getTrackList(activity),
                                        FullscreenActivity.getTrackList(FullscreenActivity.this).getCount() * -1);
                                return true;
                            }
                    }
                }
                return false;
            }
        });
        trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int type = VkVideoHelper.parseSegment0(FullscreenActivity.getTrackLabel(FullscreenActivity.this, position));
                // Audio is only switched when the list holds more than the header plus one row.
                // Position minus one maps the row back to the index in audioTracks.
                if (type == 1 && FullscreenActivity.getTrackList(FullscreenActivity.this).getCount() > 2
                        && position != FullscreenActivity.getSelectedAudioIndex(FullscreenActivity.this) + 1) {
                    FullscreenActivity activity = FullscreenActivity.this;
                    FullscreenActivity.selectAudioTrack(activity, FullscreenActivity.getTrackLabel(activity, position),
                            position - 1);
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Subtitle rows sit two below their index, one row for each section header, so
                // position minus two is the stored subtitle index.
                if (type == 3 && position != FullscreenActivity.getSelectedSubtitleIndex(FullscreenActivity.this) + 2) {
                    FullscreenActivity activity = FullscreenActivity.this;
                    FullscreenActivity.selectSubtitleTrack(activity, FullscreenActivity.getTrackLabel(activity, position),
                            position - 2);
                    adapter.notifyDataSetChanged();
                    return;
                }
                FullscreenActivity.setTrackType(FullscreenActivity.this, type);
                FullscreenActivity.closeTrackMenu(FullscreenActivity.this);
            }
        });
    }

    private void loadCurrentChannel() {
        Map map = channelAt(currentChannel);
        // The category list is rebuilt before the map fields are read, so the list matches the
        // current category.
        groupItems = getCategoryList();
        // Channels with no group, or an empty one, are shown under "All".
        String group = "All";
        if (map != null) {
            String mapGroup = (String) map.get("gr");
            if (mapGroup != null && !mapGroup.isEmpty()) {
                group = mapGroup;
            }
            channelPosition = (String) map.get("pos");
            this.favoritePosition = (String) map.get("favPos");
            String name = (String) map.get("chName");
            channelName = name;
            // Missing name, URL or number get placeholder values. "ext" also marks the channel as
            // having no EPG or remote logo.
            if (name == null || name.isEmpty()) {
                channelName = "No name";
            }
            String url = (String) map.get("chUrl");
            channelUrl = url;
            if (url == null || url.isEmpty()) {
                channelUrl = "Empty_URL";
            }
            String number = (String) map.get("chNr");
            channelId = number;
            if (number == null || number.isEmpty()) {
                channelId = "ext";
            }
            channelParams = (String) map.get("par");
            userAgent = (String) map.get("agent");
            referer = (String) map.get("referer");
            drm = (String) map.get("drm");
            drmKey = (String) map.get("drmKey");
            logoUrl = (String) map.get("logo");
            smallLogoUrl = (String) map.get("logoSmall");
            channelArchive = (String) map.get("chArc");
        } else {
            channelPosition = "0";
            this.favoritePosition = null;
            channelName = "No name";
            channelUrl = "Empty_URL";
            channelId = "ext";
            channelParams = "";
            userAgent = "";
            referer = "";
            drm = "";
            drmKey = "";
            logoUrl = "";
            smallLogoUrl = "";
            channelArchive = "";
        }
        // A missing archive value leaves archiveDays unchanged. A non-numeric value resets it to
        // 15.
        try {
            String archive = channelArchive;
            if (archive != null) {
                archiveDays = Integer.parseInt(archive);
            }
        } catch (NumberFormatException e) {
            archiveDays = 15;
        }
        // Mode 2 only refreshes the playback controls and skips the channel info bar.
        if (viewMode == 2) {
            updateContinuousPlayIcon();
            updateProgressDisplay();
        } else {
            String favoritePosition = this.favoritePosition;
            // A favourite position, when present, is shown instead of the list position and
            // reveals the favourite marker.
            if (favoritePosition != null) {
                channelNumberText.setText(favoritePosition);
                favoriteLayout.setVisibility(View.VISIBLE);
            } else {
                channelNumberText.setText(channelPosition);
                favoriteLayout.setVisibility(View.GONE);
            }
            headerText.setText(channelName);
            // The number is matched with its quotes, so "12" does not match "123". The
            // high-resolution set is checked before the normal one.
            if (hiResLogoChannels.contains("\"" + channelId + "\"") && !channelId.equals("ext")) {
                Glide.with(App.context).load("https://img.channel-logos.example/icons_hi/" + channelId + ".png")
                        .into(channelIcon2);
            } else if (logoChannels.contains("\"" + channelId + "\"") && !channelId.equals("ext")) {
                Glide.with(App.context).load("https://img.channel-logos.example/icons/" + channelId + ".png")
                        .into(channelIcon2);
            } else {
                // Without a listed logo, the channel's own logo URL is used. A blank URL uses the
                // bundled placeholder image.
                String logo = logoUrl;
                if (logo != null && !logo.trim().isEmpty()) {
                    Glide.with(App.context).load(logoUrl).into(channelIcon2);
                } else {
                    Glide.with(App.context).load(R.drawable.empty_logo).into(channelIcon2);
                }
            }
            groupText.setText(group + " - " + channelUrl);
        }
        // When the flag is set, the selector state is rebuilt after every channel load.
        if (updateSelectorOnLoad) {
            applyListMode(this);
        }
    }

    /**
     * Opens the channel list overlay: hides the playback bars, binds the adapter once, applies
     * pending EPG or list changes, sets the group header, positions the selection on the current
     * channel and installs the list listeners. A list with one entry or none is treated as having
     * no playlist, so the activity hands over to NoListActivity and finishes instead of showing an
     * empty overlay.
     */
        private void showChannelList() {
        if (this.channelItems == null || this.channelItems.size() <= 1) {
            this.startActivity(new Intent(this, NoListActivity.class).putExtra("nolist", true));
            this.finish();
            return;
        }
        // Cleared so the first selection event does not reset the ellipsize mode on a row view
        // that belonged to an earlier showing of the list.
        this.focusedText = null;
        // Pending hide and info callbacks are cancelled first, so a timer started during playback
        // cannot close the list or redraw the info bar just after the list opens.
        this.toast.cancel();
        this.hideHandler.removeCallbacks(this.hideRunnable);
        this.infoHandler.removeCallbacks(this.infoRunnable);
        // View mode 2 uses the EPG top and bottom bars instead of the regular control bars, so
        // only the bars of the active mode are hidden. The value 8 is View.GONE and 0 is
        // View.VISIBLE throughout.
        if (viewMode == 2) {
            this.epgTopBar.setVisibility(View.GONE);
            this.epgBottomBar.setVisibility(View.GONE);
        } else {
            this.controlsLayout.setVisibility(View.GONE);
            this.bottomBar3.setVisibility(View.GONE);
        }
        // The volume row is only hidden when a volume level has been shown, which is when
        // volumeLevel is above zero.
        if (this.volumeLevel > 0) {
            this.controlsLayout3.setVisibility(View.GONE);
        }
        this.hideHint();
        // Remembers which channel was playing when the list opened, so later code can compare it
        // with the channel the user ends up on.
        this.channelAtOpen = this.currentChannel;
        // The group shown is the one the group keys and menu last switched to.
        this.groupIndex = this.channelOffset;
        // The adapter is created once and then reused. Later changes reach it only through
        // setEpgData and updateItems below, not by building a new adapter.
        if (this.channelAdapter == null) {
            this.channelAdapter = new ChannelListAdapter(this, this.channelItems, this.groupItems, currentGroup, currentPlaylist, this.currentEpg, this.groupIndex, channelsArray, this.favourites, this.allTimers);
        }
        if (this.channelList.getAdapter() == null) {
            this.channelList.setAdapter(this.channelAdapter);
        }
        // Cached refreshes skip rebuilding the items, and needsRefresh stays true until a
        // non-cached call does the update. notifyDataSetChanged still runs so that new EPG data is
        // redrawn.
        if (this.epgUpdated || this.needsRefresh) {
            if (this.epgUpdated) {
                this.channelAdapter.setEpgData(this.currentEpg);
            }
            if (this.needsRefresh && !this.fromCache) {
                this.channelAdapter.updateItems(this.channelItems, this.groupItems, this.groupIndex, this.favourites);
                this.needsRefresh = false;
            }
            this.channelAdapter.notifyDataSetChanged();
        }
        // groupIndex 0 is the "All channels" view. Any other value points at groupIndex - 1 in the
        // group data, so the "new" flag is only read for real groups.
        if (this.groupIndex != 0) {
            this.editableGroup = this.parseBoolean(this.groupField(this.groupIndex - 1, "new"));
        }
        // When fromCache is set, the header text, the icon and the scroll position are all left as
        // they were at the last showing.
        if (!this.fromCache) {
            if (this.groupIndex == 0) {
                this.favIcon.setBackgroundResource(R.drawable.simultaneously_btn);
                this.categoryName.setText("All channels");
            } else {
                this.categoryName.setText(this.groupField(this.groupIndex - 1, "name"));
                if (this.editableGroup) {
                    this.favIcon.setBackgroundResource(R.drawable.search_button);
                    this.favButton.setText("Edit");
                } else {
                    this.favIcon.setBackgroundResource(R.drawable.simultaneously_btn);
                    this.favButton.setText("Favourite");
                }
            }
        }
        // The visibility changes run before the selection is placed and focus is requested,
        // because a list that is GONE cannot take focus.
        this.bottomBar2.setVisibility(View.GONE);
        this.epgLayout.setVisibility(View.VISIBLE);
        this.categoryList.setVisibility(View.GONE);
        this.channelList.setVisibility(View.VISIBLE);
        this.channelsLayout.setVisibility(View.VISIBLE);
        this.channelsLayout.announceForAccessibility("Channels");
        this.aboutPanelTop.setVisibility(View.VISIBLE);
        this.aboutPanelBottom.setVisibility(View.VISIBLE);
        if (!this.fromCache) {
            // Row of the current channel inside the shown group
            int size;
            // In "All channels" the row is currentChannel - 1, because channel numbers start at 1.
            // Inside a group the group's "pos" offset is subtracted as well: with pos 40 and
            // current channel 45 the row is 4.
            if (this.groupIndex == 0) {
                size = this.currentChannel - 1;
            } else if (this.groupItems != null) {
                int offset = this.toNumber(this.groupField(this.groupIndex - 1, "pos"));
                size = this.currentChannel - 1 - offset;
            } else {
                size = 0;
            }
            // The right padding and the scrollbar are only added when the rows do not all fit.
            // Note that the density value read here is never used.
            if (this.channelList.getCount() <= this.visibleRows) {
                this.channelList.setPadding(0, 0, 0, 0);
                this.channelList.setScrollBarSize(0);
            } else {
                float density = this.getResources().getDisplayMetrics().density;
                this.channelList.setPadding(0, 0, 12, 0);
                this.channelList.setScrollBarSize(8);
            }
            // With accessibility on, a plain setSelection is used so the screen reader follows the
            // selected row. Otherwise the row is centred: a height of 900 with 9 visible rows
            // gives 100 × 4 = 400 pixels from the top. Both values are integer divisions.
            if (this.accessibilityManager.isEnabled()) {
                this.channelList.setSelection(size);
            } else {
                // Keep the selected row in the middle of the visible rows
                this.channelList.setSelectionFromTop(size, this.channelList.getHeight() / this.visibleRows * (this.visibleRows / 2));
            }
        }
        // A new key listener is installed on every call and replaces the previous one. The
        // listeners call the activity's static helpers with the instance as an argument.
        this.channelList.requestFocus();
        this.channelList.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int key, KeyEvent event) {
                // Key codes in this listener are raw KeyEvent codes. For example, 19 and 20 are
                // DPAD_UP and DPAD_DOWN, and 21 and 22 are DPAD_LEFT and DPAD_RIGHT.
                int selectedItemPosition = FullscreenActivity.getChannelListView(FullscreenActivity.this).getSelectedItemPosition();
                boolean pressed = false;
                navigationKeys: {
                    // Only the listed navigation and confirm keys pass through this block. Every
                    // other key jumps straight to the action handling below.
                    if (key != 19 && key != 20 && key != 66 && key != 111 && key != 160 && key != 164) {
                        switch (key) {
                            case 23:
                            case 24:
                            case 25:
                                break;
                            default:
                                break navigationKeys;
                        }
                    }
                    // Up on the first row during a search falls through to the focus move into the
                    // search field. Any other up or down press is checked against the list edges.
                    if (key != 19 || !FullscreenActivity.isSearchOpen(FullscreenActivity.this) || selectedItemPosition != 0
                            || event.getAction() != KeyEvent.ACTION_DOWN) {
                        if (key == 19) {
                            FullscreenActivity activity = FullscreenActivity.this;
                            // Pressing up on the top row wraps to the bottom and down on the
                            // bottom row wraps to the top. This happens only on key down, so one
                            // press wraps the list once and not twice.
                            if (FullscreenActivity.isAtTop(activity, FullscreenActivity.getChannelListView(activity))
                                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                                FullscreenActivity activity1 = FullscreenActivity.this;
                                FullscreenActivity.wrapToBottom(activity1, FullscreenActivity.getChannelListView(activity1));
                                return true;
                            }
                        }
                        if (key == 20) {
                            FullscreenActivity activity = FullscreenActivity.this;
                            if (FullscreenActivity.isAtBottom(activity, FullscreenActivity.getChannelListView(activity))
                                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                                FullscreenActivity activity1 = FullscreenActivity.this;
                                FullscreenActivity.wrapToTop(activity1, FullscreenActivity.getChannelListView(activity1));
                                return true;
                            }
                        }
                        // Returning false lets the ListView move the selection by itself for keys
                        // that are not at an edge.
                        return false;
                    }
                    // Up on the first row while searching moves focus to the search field
                    FullscreenActivity.getSearchInput(FullscreenActivity.this).requestFocus();
                }
                // Everything except key down is handled here, so these actions fire when the key
                // is released. Long-press tracking below relies on the down events being handled
                // separately.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    switch (key) {
                        // Back-style keys leave the innermost open state first: edit mode, then
                        // the search, and only then the channel list, which returns to the
                        // previous group.
                        case 4:
                        case 30:
                        case 36:
                        case 67:
                        case 97:
                            if (FullscreenActivity.isEditing(FullscreenActivity.this)) {
                                FullscreenActivity.setEditing(FullscreenActivity.this, false);
                                FullscreenActivity.refreshEditMode(FullscreenActivity.this);
                            } else if (FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                                if (FullscreenActivity.getSearchInput(FullscreenActivity.this).isFocused()) {
                                    FullscreenActivity.closeSearch(FullscreenActivity.this);
                                } else {
                                    FullscreenActivity.getSearchInput(FullscreenActivity.this).requestFocus();
                                }
                            } else {
                                FullscreenActivity activity = FullscreenActivity.this;
                                FullscreenActivity.setSelectedGroup(activity, FullscreenActivity.getPreviousGroup(activity));
                                FullscreenActivity.applySelectedGroup(FullscreenActivity.this);
                                FullscreenActivity.hideChannelList(FullscreenActivity.this);
                            }
                            return true;
                        // These keys leave the switch and share the code after it, which shows EPG
                        // details when the EPG is open and otherwise shows the channel info.
                        case 33:
                        case 35:
                        case 103:
                        case 172:
                        case 184:
                            break;
                        case 37:
                        case 102:
                        case 165:
                            FullscreenActivity.showInfo(FullscreenActivity.this);
                            return true;
                        case 40:
                        case 99:
                        case 186:
                            FullscreenActivity.showEpg(FullscreenActivity.this);
                            return true;
                        case 41:
                        case 82:
                            // While App.menuIsBack is false the menu keys are consumed and do
                            // nothing. When it is true they share the details/info action after
                            // the switch.
                            if (!App.menuIsBack) {
                                return true;
                            }
                            break;
                        case 49:
                        case 62:
                        case 85:
                        // The value 999999999 is not a real key code, so it appears to be an
                        // unused placeholder label in this case.
                        case 999999999:
                            if (FullscreenActivity.isEpgVisible(FullscreenActivity.this)) {
                                FullscreenActivity.showEpg(FullscreenActivity.this);
                            } else if (FullscreenActivity.hasCurrentChannel(FullscreenActivity.this)) {
                                // A channel with a non-empty lock needs the parental code, unless
                                // a "parentCode" file exists. After three failed attempts the
                                // press is silently ignored.
                                if (FullscreenActivity.getCurrentLock(FullscreenActivity.this) != null
                                        && !FullscreenActivity.getCurrentLock(FullscreenActivity.this).isEmpty()
                                        && !FileStore.fileExists("parentCode")) {
                                    if (FullscreenActivity.getCodeAttempts(FullscreenActivity.this) < 3) {
                                        FullscreenActivity activity = FullscreenActivity.this;
                                        FullscreenActivity.askParentCode(activity, FullscreenActivity.getCurrentLock(activity),
                                                Integer.parseInt(FullscreenActivity.getCurrentPos(FullscreenActivity.this)));
                                    }
                                } else {
                                    FullscreenActivity.setExternalPlayer(FullscreenActivity.this, true);
                                    FullscreenActivity.getStatusLabel(FullscreenActivity.this).setText("External player");
                                    FullscreenActivity activity = FullscreenActivity.this;
                                    FullscreenActivity.playExternal(activity, FullscreenActivity.getCurrentPos(activity));
                                }
                            }
                            return true;
                        case 52:
                            FullscreenActivity.showExtraMenu(FullscreenActivity.this);
                            return true;
                        // With the EPG open, confirm plays the EPG's channel. Entries numbered
                        // "avi" go to the external player, and any other entry closes the list and
                        // plays the channel by its position.
                        case 96:
                        case 106:
                        case 107:
                            if (FullscreenActivity.isEpgVisible(FullscreenActivity.this)) {
                                if (FullscreenActivity.hasEpgChannel(FullscreenActivity.this)) {
                                    if (FullscreenActivity.getEpgChannelLock(FullscreenActivity.this) != null
                                            && !FullscreenActivity.getEpgChannelLock(FullscreenActivity.this).isEmpty()
                                            && !FileStore.fileExists("parentCode")) {
                                        if (FullscreenActivity.getCodeAttempts(FullscreenActivity.this) < 3) {
                                            FullscreenActivity activity = FullscreenActivity.this;
                                            FullscreenActivity.askParentCode(activity, FullscreenActivity.getEpgChannelLock(activity),
                                                    Integer.parseInt(FullscreenActivity.getEpgChannelPos(FullscreenActivity.this)));
                                        }
                                    } else if (FullscreenActivity.getEpgChannelNumber(FullscreenActivity.this).equals("avi")) {
                                        FullscreenActivity activity = FullscreenActivity.this;
                                        FullscreenActivity.playExternal(activity, FullscreenActivity.getEpgChannelPos(activity));
                                    } else {
                                        FullscreenActivity.hideChannelList(FullscreenActivity.this);
                                        FullscreenActivity activity = FullscreenActivity.this;
                                        FullscreenActivity.playChannel(activity,
                                                Integer.parseInt(FullscreenActivity.getEpgChannelPos(activity)));
                                    }
                                }
                            } else {
                                FullscreenActivity.setChannelLoaded(FullscreenActivity.this, true);
                                // If neither marker layout of the selected row is visible, the
                                // item menu opens in its FALSE variant, and otherwise in its TRUE
                                // variant. getSelectedView can be null here, and unlike in the
                                // long-click handler this call is not guarded.
                                if (FullscreenActivity.getChannelListView(FullscreenActivity.this).getSelectedView()
                                        .findViewById(R.id.relativeLayout4).getVisibility() != View.VISIBLE
                                        && FullscreenActivity.getChannelListView(FullscreenActivity.this).getSelectedView()
                                        .findViewById(R.id.relativeLayout5).getVisibility() != View.VISIBLE) {
                                    FullscreenActivity.showItemMenu(FullscreenActivity.this, Boolean.FALSE);
                                } else {
                                    FullscreenActivity.showItemMenu(FullscreenActivity.this, Boolean.TRUE);
                                }
                            }
                            return true;
                        // Any other key release is consumed so the list does not act on it.
                        default:
                            return true;
                    }
                    if (FullscreenActivity.isEpgVisible(FullscreenActivity.this)) {
                        if (FullscreenActivity.hasEpgDetails(FullscreenActivity.this)) {
                            FullscreenActivity.showEpgDetails(FullscreenActivity.this);
                        }
                    } else {
                        FullscreenActivity.showInfo(FullscreenActivity.this);
                    }
                    return true;
                }
                // From here on the code handles key down and repeat events.
                switch (key) {
                    case 21:
                        // On the top row the hide timer is restarted, so the list auto-hides only
                        // while the selection stays on row 0.
                        if (selectedItemPosition == 0) {
                            FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                    .removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                            FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                    .postDelayed(FullscreenActivity.getHideRunnable(FullscreenActivity.this),
                                    FullscreenActivity.getHideDelay(FullscreenActivity.this));
                        }
                        // Page-key mode "1" makes left and right switch groups. When the group
                        // number is 1 it is first set to 0, so subtracting 1 moves to the "All
                        // channels" view.
                        if (FullscreenActivity.getPageKeyMode(FullscreenActivity.this).equals("1")
                                && !FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                            if (FullscreenActivity.getGroupNumber(FullscreenActivity.this) == 1) {
                                FullscreenActivity.setGroupNumber(FullscreenActivity.this, 0);
                            }
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.showGroup(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getChannelAdapter(FullscreenActivity.this),
                                    FullscreenActivity.getGroupNumber(FullscreenActivity.this) - 1, false);
                        } else if (FullscreenActivity.canOpenSearch(FullscreenActivity.this)) {
                            if (!FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                                FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                        .removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                                FullscreenActivity.openSearch(FullscreenActivity.this);
                            }
                        } else {
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.scrollPage(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getPageSize(FullscreenActivity.this) * -1);
                        }
                        return true;
                    case 22:
                        if (FullscreenActivity.getPageKeyMode(FullscreenActivity.this).equals("1")
                                && !FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.showGroup(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getChannelAdapter(FullscreenActivity.this),
                                    FullscreenActivity.getGroupNumber(FullscreenActivity.this) + 1, false);
                        } else {
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.scrollPage(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getPageSize(FullscreenActivity.this));
                        }
                        return true;
                    case 33:
                    case 35:
                    case 49:
                    case 62:
                    case 85:
                    case 96:
                    case 99:
                    case 106:
                    case 107:
                    case 172:
                    case 184:
                        break;
                    case 34:
                    case 87:
                        // Jumps to the last row, which is count - 1.
                        FullscreenActivity.getChannelListView(FullscreenActivity.this)
                                .setSelection(FullscreenActivity.getChannelListView(FullscreenActivity.this).getAdapter().getCount()
                                - 1);
                        return true;
                    case 41:
                    case 82:
                        if (!App.menuIsBack) {
                            return true;
                        }
                        break;
                    case 44:
                    case 108:
                    case 126:
                        if (FullscreenActivity.hasCurrentChannel(FullscreenActivity.this)) {
                            if (FullscreenActivity.getCurrentLock(FullscreenActivity.this) != null
                                    && !FullscreenActivity.getCurrentLock(FullscreenActivity.this).isEmpty()
                                    && !FileStore.fileExists("parentCode")) {
                                if (FullscreenActivity.getCodeAttempts(FullscreenActivity.this) < 3) {
                                    FullscreenActivity activity = FullscreenActivity.this;
                                    FullscreenActivity.askParentCode(activity, FullscreenActivity.getCurrentLock(activity),
                                            Integer.parseInt(FullscreenActivity.getCurrentPos(FullscreenActivity.this)));
                                }
                            } else {
                                FullscreenActivity.setExternalPlayer(FullscreenActivity.this, true);
                                FullscreenActivity.getStatusLabel(FullscreenActivity.this).setText("External player");
                                FullscreenActivity activity = FullscreenActivity.this;
                                FullscreenActivity.playExternal(activity, FullscreenActivity.getCurrentPos(activity));
                            }
                        }
                        return true;
                    case 46:
                    case 84:
                    case 183:
                        // When editing is allowed and no search is open, this key toggles edit
                        // mode, and leaving edit mode commits the changes. Otherwise it toggles
                        // the favourite flag of the selected row and moves the selection down one
                        // row.
                        if (FullscreenActivity.isEditAllowed(FullscreenActivity.this)
                                && !FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                            if (FullscreenActivity.isEditing(FullscreenActivity.this)) {
                                FullscreenActivity.finishEditing(FullscreenActivity.this, Boolean.TRUE);
                            } else {
                                FullscreenActivity.setEditing(FullscreenActivity.this, true);
                                FullscreenActivity.refreshEditMode(FullscreenActivity.this);
                            }
                        } else {
                            if (FullscreenActivity.isFavouriteSelected(FullscreenActivity.this)) {
                                FullscreenActivity activity = FullscreenActivity.this;
                                FullscreenActivity.toggleFavourite(activity, FullscreenActivity.getChannelListView(activity), Boolean.TRUE);
                            } else {
                                FullscreenActivity activity = FullscreenActivity.this;
                                FullscreenActivity.toggleFavourite(activity, FullscreenActivity.getChannelListView(activity), Boolean.FALSE);
                            }
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.moveSelection(activity, FullscreenActivity.getChannelListView(activity), 1);
                        }
                        return true;
                    case 47:
                        FullscreenActivity.openSearch(FullscreenActivity.this);
                        return true;
                    case 51:
                    case 88:
                        FullscreenActivity.getChannelListView(FullscreenActivity.this).setSelection(0);
                        return true;
                    case 53:
                    case 100:
                    case 185:
                        if (!FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.setListMode(activity, FullscreenActivity.getListMode(activity) + 1);
                            FullscreenActivity.applyListMode(FullscreenActivity.this);
                        }
                        return true;
                    case 69:
                    case 89:
                    case 92:
                    case 104:
                    case 166:
                        // The first use of a page button is saved to storage once, so
                        // App.pageButtonUsed is still set after a restart.
                        if (!App.pageButtonUsed) {
                            App.pageButtonUsed = true;
                            FileStore.writeFile("pageButton", "1");
                        }
                        if (selectedItemPosition == 0) {
                            FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                    .removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                            FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                    .postDelayed(FullscreenActivity.getHideRunnable(FullscreenActivity.this),
                                    FullscreenActivity.getHideDelay(FullscreenActivity.this));
                        }
                        // The mode test is the reverse of the one for left and right. When
                        // page-key mode is not "1", the page buttons switch groups and the arrow
                        // keys scroll pages.
                        if (!FullscreenActivity.getPageKeyMode(FullscreenActivity.this).equals("1")
                                && !FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                            if (FullscreenActivity.getGroupNumber(FullscreenActivity.this) == 1) {
                                FullscreenActivity.setGroupNumber(FullscreenActivity.this, 0);
                            }
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.showGroup(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getChannelAdapter(FullscreenActivity.this),
                                    FullscreenActivity.getGroupNumber(FullscreenActivity.this) - 1, false);
                        } else {
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.scrollPage(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getPageSize(FullscreenActivity.this) * -1);
                            if (FullscreenActivity.canOpenSearch(FullscreenActivity.this)) {
                                ErrorLog.logMessage("Search!");
                                if (!FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                                    FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                            .removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                                    FullscreenActivity.openSearch(FullscreenActivity.this);
                                }
                            }
                        }
                        return true;
                    case 70:
                    case 90:
                    case 93:
                    case 105:
                    case 167:
                        if (!FullscreenActivity.getPageKeyMode(FullscreenActivity.this).equals("1")
                                && !FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.showGroup(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getChannelAdapter(FullscreenActivity.this),
                                    FullscreenActivity.getGroupNumber(FullscreenActivity.this) + 1, false);
                        } else {
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.scrollPage(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getPageSize(FullscreenActivity.this));
                        }
                        return true;
                    default:
                        return true;
                }
                // Only keys that broke out of the switch reach this point. Tracking the event lets
                // a later long press be detected, and setFirstPress records whether this is the
                // first press and not a repeat.
                event.startTracking();
                FullscreenActivity.setFirstPress(FullscreenActivity.this, event.getRepeatCount() == 0 ? true : pressed);
                return true;
            }
        });
        this.channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are separators and cannot be activated.
                Map item = (Map) parent.getAdapter().getItem(position);
                if ("true".equals(FullscreenActivity.getChannelAdapter(FullscreenActivity.this).getItem(position).get("isHeader"))) {
                    return;
                }
                String number = (String) item.get("chNr");
                String pos = (String) item.get("pos");
                String lock = (String) item.get("par");
                FullscreenActivity.setSelectedChannel(FullscreenActivity.this, number);
                // A locked channel asks for the code while fewer than three attempts have been
                // used. After that the channel only shows "Channel locked!".
                if (lock != null && !lock.isEmpty() && !FileStore.fileExists("parentCode")) {
                    if (FullscreenActivity.getCodeAttempts(FullscreenActivity.this) < 3) {
                        FullscreenActivity activity = FullscreenActivity.this;
                        FullscreenActivity.askParentCode(activity, lock, FullscreenActivity.parseOrigPos(activity, pos));
                        return;
                    }
                    FullscreenActivity.showStatus(FullscreenActivity.this, "Channel locked!");
                    return;
                }
                if (!FullscreenActivity.isEditing(FullscreenActivity.this)) {
                    // "avi" entries go to the external player only when the archive is available.
                    // Without it they fall through and play in the app.
                    if (number != null && number.equals("avi") && FullscreenActivity.isArchiveAvailable(FullscreenActivity.this)) {
                        FullscreenActivity.playExternal(FullscreenActivity.this, pos);
                        return;
                    }
                    FullscreenActivity.hideChannelList(FullscreenActivity.this);
                    FullscreenActivity activity = FullscreenActivity.this;
                    FullscreenActivity.playChannel(activity, FullscreenActivity.parseOrigPos(activity, pos));
                    return;
                }
                // In edit mode a click toggles blinking for the row. If the list mode is not 0, it
                // is switched to mode 3 and reapplied, which redraws the list, so the extra notify
                // is skipped.
                boolean refresh;
                if (FullscreenActivity.getListMode(FullscreenActivity.this) != 0) {
                    FullscreenActivity.setListMode(FullscreenActivity.this, 3);
                    FullscreenActivity.applyListMode(FullscreenActivity.this);
                    refresh = false;
                } else {
                    refresh = true;
                }
                if (!FullscreenActivity.isBlinkEnabled(FullscreenActivity.this)) {
                    FullscreenActivity.setBlinkEnabled(FullscreenActivity.this, true);
                } else {
                    FullscreenActivity.setBlinkEnabled(FullscreenActivity.this, false);
                }
                if (FullscreenActivity.getChannelAdapter(FullscreenActivity.this) != null) {
                    FullscreenActivity.getChannelAdapter(FullscreenActivity.this)
                            .setBlink(FullscreenActivity.isBlinkEnabled(FullscreenActivity.this));
                    if (refresh) {
                        FullscreenActivity.getChannelAdapter(FullscreenActivity.this).notifyDataSetChanged();
                    }
                }
            }
        });
        this.channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FullscreenActivity.setChannelLoaded(FullscreenActivity.this, true);
                // getSelectedView can be null in touch mode, which would throw a
                // NullPointerException. That case is logged and falls back to the FALSE menu.
                try {
                    if (FullscreenActivity.getChannelListView(FullscreenActivity.this).getSelectedView().findViewById(R.id.relativeLayout4).getVisibility() == View.VISIBLE || FullscreenActivity.getChannelListView(FullscreenActivity.this).getSelectedView().findViewById(R.id.relativeLayout5).getVisibility() == View.VISIBLE) {
                        FullscreenActivity.showItemMenu(FullscreenActivity.this, Boolean.TRUE);
                    } else {
                        FullscreenActivity.showItemMenu(FullscreenActivity.this, Boolean.FALSE);
                    }
                }
                catch (NullPointerException e) {
                    ErrorLog.logException(e);
                    FullscreenActivity.showItemMenu(FullscreenActivity.this, Boolean.FALSE);
                }
                return true;
            }
        });
        this.channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The hide timer runs only while row 0 is selected. Moving to any other row stops
                // it and hides the left menu buttons.
                FullscreenActivity.getHideHandler(FullscreenActivity.this).removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                if (position == 0) {
                    FullscreenActivity.getHideHandler(FullscreenActivity.this).postDelayed(FullscreenActivity.getHideRunnable(FullscreenActivity.this), FullscreenActivity.getHideDelay(FullscreenActivity.this));
                } else {
                    FullscreenActivity.setTimerRunning(FullscreenActivity.this, false);
                    if (FullscreenActivity.getMenuLeftButtons(FullscreenActivity.this).getVisibility() != View.GONE) {
                        FullscreenActivity.getMenuLeftButtons(FullscreenActivity.this).setVisibility(View.GONE);
                    }
                }
                FullscreenActivity.setSelectedPosition(FullscreenActivity.this, position);
                FullscreenActivity.getChannelAdapter(FullscreenActivity.this).setBlinkPosition(position);
                // The previous row's title goes back to ellipsizing at the end, before the newly
                // selected row's title is stored.
                if (FullscreenActivity.getFocusedTitle(FullscreenActivity.this) != null) {
                    FullscreenActivity.getFocusedTitle(FullscreenActivity.this).setEllipsize(TextUtils.TruncateAt.END);
                }
                if (view != null) {
                    FullscreenActivity.setFocusedTitle(FullscreenActivity.this, (TextView) view.findViewById(R.id.channelNameText));
                    FullscreenActivity.getHideHandler(FullscreenActivity.this).removeCallbacks(FullscreenActivity.getEllipsisRunnable(FullscreenActivity.this));
                    // If the title is cut off on its second line (index 1), the ellipsis runnable
                    // is posted after 600 ms so the full text can be shown. It is first removed,
                    // so quick scrolling leaves only one pending post.
                    if (FullscreenActivity.getTitleText(FullscreenActivity.this) != null && FullscreenActivity.getTitleText(FullscreenActivity.this).getLayout() != null && FullscreenActivity.getTitleText(FullscreenActivity.this).getLayout().getEllipsisCount(1) > 0) {
                        FullscreenActivity.getHideHandler(FullscreenActivity.this).postDelayed(FullscreenActivity.getEllipsisRunnable(FullscreenActivity.this), 600L);
                    }
                    if (FullscreenActivity.isBlinkEnabled(FullscreenActivity.this)) {
                        FullscreenActivity activity = FullscreenActivity.this;
                        FullscreenActivity.scrollToRow(activity, FullscreenActivity.getRowOffset(activity), FullscreenActivity.getChannelIndex(FullscreenActivity.this));
                    }
                    FullscreenActivity activity = FullscreenActivity.this;
                    FullscreenActivity.setLastTitleText(activity, FullscreenActivity.getTitleText(activity));
                    FullscreenActivity activity1 = FullscreenActivity.this;
                    FullscreenActivity.setLastChannelIndex(activity1, FullscreenActivity.getChannelIndex(activity1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.channelList.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The white selector is only shown while the list has focus, and it becomes
                    // transparent when focus leaves. Losing focus also stops every hide timer.
                    FullscreenActivity.getChannelListView(FullscreenActivity.this).setSelector(R.drawable.white_rectangle);
                    FullscreenActivity.getHideHandler(FullscreenActivity.this).removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                    FullscreenActivity activity = FullscreenActivity.this;
                    if (FullscreenActivity.isAtTop(activity, FullscreenActivity.getChannelListView(activity))) {
                        FullscreenActivity.getHideHandler(FullscreenActivity.this).postDelayed(FullscreenActivity.getHideRunnable(FullscreenActivity.this), FullscreenActivity.getHideDelay(FullscreenActivity.this));
                        return;
                    }
                } else {
                    FullscreenActivity.getChannelListView(FullscreenActivity.this).setSelector(android.R.color.transparent);
                    FullscreenActivity.getHideHandler(FullscreenActivity.this).removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                    FullscreenActivity.setTimerRunning(FullscreenActivity.this, false);
                    if (FullscreenActivity.getMenuLeftButtons(FullscreenActivity.this).getVisibility() != View.GONE) {
                        FullscreenActivity.getMenuLeftButtons(FullscreenActivity.this).setVisibility(View.GONE);
                    }
                    if (FullscreenActivity.getTitleText(FullscreenActivity.this) != null) {
                        FullscreenActivity.getTitleText(FullscreenActivity.this).setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }
        });
        this.channelList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        // The observer is registered every time the list opens, on an adapter that is reused, so
        // each data change runs one copy of this callback per earlier opening. Each copy re-arms
        // the hide timer when the list is at the top.
        this.channelAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                FullscreenActivity.getHideHandler(FullscreenActivity.this).removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                FullscreenActivity activity = FullscreenActivity.this;
                if (FullscreenActivity.isAtTop(activity, FullscreenActivity.getChannelListView(activity))) {
                    FullscreenActivity.getHideHandler(FullscreenActivity.this).postDelayed(FullscreenActivity.getHideRunnable(FullscreenActivity.this), FullscreenActivity.getHideDelay(FullscreenActivity.this));
                }
            }
        });
    }

    /**
     * editMode 0, or two or fewer items, shows the saved sort state; otherwise the label shows the
     * sort the next step applies. Values of editMode other than 0 to 2 leave the label unchanged.
     */
        private void updateSortLabel() {
        if (editMode == 0 || channelItems.size() <= 2) {
            if (FileStore.fileExists("chSortType")) {
                settingsValue.setText("A-Z");
            }
            else {
                settingsValue.setText("Sort");
            }
            return;
        }
        if (editMode == 1) {
            settingsValue.setText("Z-A");
        }
        else if (editMode == 2) {
            settingsValue.setText("Unsort");
        }
    }

    static Runnable getSeekTask(FullscreenActivity activity) {
        return activity.seekTask;
    }

    static TextView getStatusText(FullscreenActivity activity) {
        return activity.statusText;
    }

    static Runnable getRefreshRunnable(FullscreenActivity activity) {
        return activity.refreshRunnable;
    }

    static void setPlayerStarted(FullscreenActivity activity, boolean started) {
        activity.playerStarted = started;
    }

    static Integer callGetItemId(FullscreenActivity activity, Integer index) {
        return activity.getItemId2(index);
    }

    static void callUpdateChannelInfo(FullscreenActivity activity) {
        activity.updateChannelInfo();
    }

    void hideContainer() {
        trackMenuLayout.setVisibility(View.GONE);
        focusControls();
    }

    /**
     * Returns null, rather than throwing, for an index at or past the end of channelItems. A
     * negative index is not checked.
     */
        private Map channelAt(Integer at) {
        Map map;
        if (at < channelItems.size()) {
            map = (Map) channelItems.get(at);
        } else {
            map = null;
        }
        return map;
    }

    /**
     * Rebuilds the menu adapter from the current favourites, edit and cache flags each time the
     * menu opens, then restores the stored selection.
     */
        private void setMenuVisible(Boolean isVisible) {
        aboutContainer.setVisibility(View.VISIBLE);
        Integer menuIndex = 0;
        menuAdapter = new MenuAdapter(favoritesOpen, isVisible, inFavEdit, fromCache);
        categoryList2.setAdapter(menuAdapter);
        if (FileStore.fileExists("menuToolsItem")) {
            try {
                // A stored value that is not a number is logged and the selection falls back to
                // row 0.
                menuIndex = Integer.parseInt(FileStore.readFile("menuToolsItem"));
            } catch (NumberFormatException e) {
                ErrorLog.logException(e);
            }
        }
        categoryList2.setSelection(menuIndex);
        categoryList2.requestFocus();
        categoryList2.setOnItemClickListener(new MenuItemClickListener(this));
        // Up and down act on ACTION_DOWN so the list moves while a key is held. All other keys act
        // only on ACTION_UP; returning false on their down events leaves them to the list.
        categoryList2.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                        && canMoveUp(FullscreenActivity.this, FullscreenActivity.this.categoryList2)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    updateChannelView(FullscreenActivity.this, FullscreenActivity.this.categoryList2);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        && canMoveDown(FullscreenActivity.this, FullscreenActivity.this.categoryList2)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    updateTimerView(FullscreenActivity.this, FullscreenActivity.this.categoryList2);
                    return true;
                }
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_B
                    || keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_BUTTON_B
                    || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                closeMenu(FullscreenActivity.this);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right and left pass plus or minus the row count, which moves by one whole page
                // of the list.
                callRefreshChannelView(FullscreenActivity.this, FullscreenActivity.this.categoryList2,
                        FullscreenActivity.this.categoryList2.getCount());
                return true;
            } else if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) return false;
            callRefreshChannelView(FullscreenActivity.this, FullscreenActivity.this.categoryList2,
                    FullscreenActivity.this.categoryList2.getCount() * -1);
            return true;
        });
    }

    /**
     * Runs only while the embedded web player exists; the script checks that player and setVolume
     * are defined, so a page without them ignores the call. A volume of 0 also mutes, and any
     * other value unmutes.
     */
        private void setPlayerVolume(int volume) {
        if (webView == null) return;
        // Locale.US keeps %d as ASCII digits whatever the device locale.
        String jsCommand = String.format(Locale.US,
                "javascript:if(typeof player !== 'undefined' && player.setVolume) { " +
                        "  player.setVolume(%d); " +
                        "  if(%d === 0) { player.mute(); } else { player.unMute(); } " +
                        "}", volume, volume);
        webView.evaluateJavascript(jsCommand, null);
    }

    static List getChannelItems(FullscreenActivity activity) {
        return activity.channelItems;
    }

    static LinearLayout getControlsLayout3(FullscreenActivity activity) {
        return activity.controlsLayout3;
    }

    static void setPlayerReady(FullscreenActivity activity, boolean ready) {
        activity.playerReady = ready;
    }

    static int callIndexOfGroupPosition(FullscreenActivity activity, String pos) {
        return activity.indexOfGroupPosition(pos);
    }

    static void callUpdateEpgInfo(FullscreenActivity activity) {
        activity.updateEpgInfo();
    }

    /**
     * Clamps a move that would pass either end of the list: past the last row selects the last
     * row, at or before the first selects row 0. A move that stays inside the list changes nothing
     * here.
     */
        private void selectRow(ListView list, int direction) {
        if (list.getSelectedItemPosition() + direction >= list.getAdapter().getCount()) {
            list.setSelection(list.getAdapter().getCount() - 1);
        } else if (list.getSelectedItemPosition() + direction <= 0) list.setSelection(0);
    }

    /**
     * Returns the first programme whose "stop" value is later than the reference time, i.e. the
     * one currently airing. When viewMode is 1 the reference is cacheExpireTime instead of
     * timeNow. A row whose "stop" does not parse is logged and skipped; if nothing matches, 0 is
     * returned.
     */
        private int findCurrentEpgIndex(EpgAdapter adapter, long timeNow) {
        for (int i = 0; i < adapter.getCount(); i++) {
            try {
                if (viewMode == 1) {
                    if (adapter.getItem(i) != null) {
                        // requireNonNull throws NullPointerException on a missing "stop" key,
                        // which this loop does not catch.
                        if (cacheExpireTime < Long.parseLong(Objects.requireNonNull((String) adapter.getItem(i).get("stop")))) {
                            return i;
                        }
                    }
                }
                if (viewMode != 1) {
                    if (adapter.getItem(i) != null) {
                        if (timeNow < Long.parseLong(Objects.requireNonNull((String) adapter.getItem(i).get("stop")))) {
                            return i;
                        }
                    }
                }
            } catch (NumberFormatException nfe) {
                ErrorLog.logException(nfe);
            }
        }
        return 0;
    }

    private void hideOverlay() {
        aboutContainer.setVisibility(View.GONE);
        focusChannelList();
    }

    /**
     * Cancels pending auto-hide callbacks and the toast before the settings panel opens, so none
     * of them hide it or draw over it.
     */
        private void hideHeader() {
        toast.cancel();
        uiHandler2.removeCallbacks(keyBackRunnable);
        handler.removeCallbacks(showMenuRunnable);
        if (viewMode == 2) {
            epgTopBar.setVisibility(View.GONE);
        } else {
            controlsLayout.setVisibility(View.GONE);
            bottomBar3.setVisibility(View.GONE);
        }
        // controlsLayout3 is hidden only when volumeLevel is above zero.
        if (volumeLevel > 0) controlsLayout3.setVisibility(View.GONE);
        hideHint();
        aboutLayout.setVisibility(View.VISIBLE);
        epgList.announceForAccessibility("Settings");
        // The settings adapter is reused unless it does not exist yet or either flag marks it as
        // needing a rebuild; both flags are cleared once it is rebuilt.
        if (channelAdapter2 == null || hasSubtitles || isEpgLoaded) {
            channelAdapter2 = new ChannelAdapter(displayModes, categories);
            hasSubtitles = false;
            isEpgLoaded = false;
        }
        epgList.setAdapter(channelAdapter2);
        epgList.requestFocus();
        epgList.setOnItemClickListener((parent, view, position, id) -> {
            switch (channelAdapter2.getKey(position)) {
                case "appRestart":
                    FileStore.writeFile("plistUpdate", "1");
                    restartPlayback(FullscreenActivity.this);
                    break;
                case "infoMenu":
                    showInfoMenu(FullscreenActivity.this);
                    break;
                case "macLock":
                    startMacLock(FullscreenActivity.this);
                    break;
                case "newVersion":
                    checkNewVersion(FullscreenActivity.this, false);
                    break;
                case "privacyPolicy":
                    refreshEpg(FullscreenActivity.this);
                    break;
                default:
                    scrollListBy(FullscreenActivity.this, getEpgList(FullscreenActivity.this), 1);
                    break;
            }
        });
        // Down events are tracked and recorded with setFavoritesShown so that repeats can be told
        // apart. Closing keys are consumed on the down event but only close settings on the up
        // event, so the release does not reach whatever gets focus next.
        epgList.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                event.startTracking();
                setFavoritesShown(FullscreenActivity.this, event.getRepeatCount() == 0);
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_B || keyCode == KeyEvent.KEYCODE_DEL) {
                    return true;
                }
                if (keyCode != KeyEvent.KEYCODE_MENU) {
                    if (keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_BUTTON_X
                            || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_PROG_BLUE
                            || keyCode == KeyEvent.KEYCODE_L) {
                        return true;
                    }
                    if (keyCode != KeyEvent.KEYCODE_M) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_UP:
                                if (canMoveUp(FullscreenActivity.this, getEpgList(FullscreenActivity.this))
                                        && isFirstPress(FullscreenActivity.this)) {
                                    updateChannelView(FullscreenActivity.this, getEpgList(FullscreenActivity.this));
                                    return true;
                                }
                                return false;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                if (canMoveDown(FullscreenActivity.this, getEpgList(FullscreenActivity.this))
                                        && isFirstPress(FullscreenActivity.this)) {
                                    updateTimerView(FullscreenActivity.this, getEpgList(FullscreenActivity.this));
                                    return true;
                                }
                                return false;
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                scrollListBy(FullscreenActivity.this, getEpgList(FullscreenActivity.this), -1);
                                return true;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                scrollListBy(FullscreenActivity.this, getEpgList(FullscreenActivity.this), 1);
                                return true;
                            default:
                                return false;
                        }
                    }
                }
                // Menu and M keys are consumed only when enabled for this device
                return App.menuIsBack;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_B || keyCode == KeyEvent.KEYCODE_DEL) {
                closeSettings(FullscreenActivity.this);
                return true;
            }
            if (keyCode != KeyEvent.KEYCODE_MENU) {
                if (keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_BUTTON_X
                        || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_PROG_BLUE
                        || keyCode == KeyEvent.KEYCODE_L) {
                    closeSettings(FullscreenActivity.this);
                    return true;
                }
                if (keyCode != KeyEvent.KEYCODE_M) {
                    return false;
                }
            }
            if (App.menuIsBack) {
                if (isFirstPress(FullscreenActivity.this)) {
                    closeSettings(FullscreenActivity.this);
                }
                return true;
            }
            return false;
        });
        epgList.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View view, AccessibilityEvent event) {
                // The selection follows accessibility focus so that moving with a screen reader
                // also changes the selected row.
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    // Select the row that gained accessibility focus, or -1 if it is not a child
                    int innerIndex = 0;
                    while (innerIndex < host.getChildCount()) {
                        if (host.getChildAt(innerIndex) == view) {
                            break;
                        }
                        innerIndex++;
                    }
                    if (innerIndex >= host.getChildCount()) {
                        innerIndex = -1;
                    } else {
                        innerIndex += getEpgList(FullscreenActivity.this).getFirstVisiblePosition();
                    }
                    getEpgList(FullscreenActivity.this).setSelection(innerIndex);
                }
                return super.onRequestSendAccessibilityEvent(host, view, event);
            }
        });
    }

    static String getStreamUrl(FullscreenActivity activity) {
        return activity.channelUrl;
    }

    static Runnable getLoadRunnable(FullscreenActivity activity) {
        return activity.loadRunnable;
    }

    static WebView getWebView(FullscreenActivity activity) {
        return activity.webView;
    }

    static void setChannelChanged(FullscreenActivity activity, boolean changed) {
        activity.channelChanged = changed;
    }

    static long callParseTime(FullscreenActivity activity, String value) {
        return activity.parseTime(value);
    }

    static void callSelectChannel(FullscreenActivity activity, String name, Integer pos) {
        activity.selectAudioTrack(name, pos);
    }

    /**
     * Sets favoritesOpen from the "new" flag of the channel just before channelOffset, then
     * derives the group range lastComputedPos..dayRef. When channelOffset equals minBufferMs,
     * bufferedPosition is used as the end instead of reading the entry at channelOffset.
     */
        private void resetChannelIndex() {
        if (channelOffset > 0) {
            favoritesOpen = parseBoolean(channelField(channelOffset - 1, "new"));
        } else {
            favoritesOpen = false;
        }

        if (channelOffset > 0) {
            lastComputedPos = indexOfGroupPosition(channelField(channelOffset - 1, "pos"));
            if (channelOffset == minBufferMs) {
                dayRef = bufferedPosition;
            } else {
                dayRef = indexOfGroupPosition(channelField(channelOffset, "pos"));
            }
        }
        else if (favoritesOpen) {
            lastComputedPos = indexOfGroupPosition(channelField(channelOffset - 1, "pos"));
            dayRef = channelOffset == minBufferMs ?
                    bufferedPosition : indexOfGroupPosition(channelField(channelOffset, "pos"));
        }
        else {
            // With no offset, the range starts at 0 and ends at the position of the first entry
            // flagged "new" among the first minBufferMs entries, or at bufferedPosition if none is
            // flagged.
            lastComputedPos = 0;
            dayRef = bufferedPosition;
            for (int i = 0; i < minBufferMs; i++) {
                if (parseBoolean(channelField(i, "new"))) {
                    dayRef = indexOfGroupPosition(channelField(i, "pos"));
                    break;
                }
            }
        }
    }

    /**
     * Formats a day label such as "Mon 03/14" in the device time zone; only the date is shown, not
     * the time.
     */
        private String formatTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        String date = DateFormat.format("EEE MM/dd", calendar).toString();
        return date;
    }

    /**
     * Same clamping as selectRow: only a move past either end changes the selection.
     */

    /**
     * Applies the volume, tunneling, clock and continuous-play settings after the settings panel
     * closes.
     */
        void hideOverlayPanel() {
        aboutLayout.setVisibility(View.GONE);
        applyVolume();
        applyTunneling();
        applyFullscreenClock();
        applyContinuousPlay();
    }

    static String getChannelPosition(FullscreenActivity activity) {
        return activity.channelPosition;
    }

    static int getCurrentIndex(FullscreenActivity activity) {
        return activity.currentChannel;
    }

    static void setChannelOffset(FullscreenActivity activity, int offset) {
        activity.channelOffset = offset;
    }

    static void setEpgParams(FullscreenActivity activity, JSONObject params) {
        activity.epgParams = params;
    }

    static boolean callHasArchive(FullscreenActivity activity) {
        return activity.hasArchive();
    }

    static void callSelectArchiveChannel(FullscreenActivity activity, String name, Integer pos) {
        activity.selectArchiveChannel(name, pos);
    }

    /**
     * True when ms is at or past the duration of the current window of the player's timeline.
     * Negative values and an empty timeline both give false.
     */
        private boolean isBeyondDuration(long ms) {
        if (ms < 0L) return false;

        Timeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty()) {
            return false;
        }
        Timeline.Window window = new Timeline.Window();
        // Fills window with the timeline window at the player's current index before its duration
        // is read.
        timeline.getWindow(player.getCurrentMediaItemIndex(), window);

        return ms >= window.getDurationMs();
    }

    private Map getFavouriteItem(Integer index) {
        return (Map) favourites.get(index);
    }

    private void appendPinDigit(int digit) {
        hintText.append(Integer.toString(digit));
        CharSequence currentText = hintText.getText();
        int pinInt;
        // At most five digits are kept; a sixth press starts a new entry from that digit alone, so
        // the parsed value stays within int range.
        if (currentText.length() > 5) {
            hintText.setText(Integer.toString(digit));
            pinInt = digit;
        } else {
            pinInt = Integer.parseInt(currentText.toString());
        }
        // retryCount2 always holds the numeric value of the digits shown, e.g. presses 4, 0, 7
        // give 407; leading zeros are lost in the number but kept in the text.
        retryCount2 = pinInt;
        uiHandler2.removeCallbacks(levelRunnable);
        // Each digit restarts the 1.5 second timer, so hideRunnable only runs once input has
        // paused for that long.
        uiHandler2.postDelayed(levelRunnable, 1500);
    }

    private void adjustSettingValue(final ListView listView, int direction) {
        int selectedPosition = listView.getSelectedItemPosition();
        if (selectedPosition != -1) {
            TextView textView;
            // A count of zero means the row has no selectable values, so left and right presses do
            // nothing on it.
            Integer maxIndex = channelAdapter2.getCount(selectedPosition);
            if (maxIndex != 0) {
                textView = (TextView) listView.getSelectedView().findViewById(R.id.textViewHtml);
                Integer newIndex = channelAdapter2.getValue(selectedPosition) + direction;
                // On API 29 and later, autoStart needs the "display over other apps" permission.
                // Until that is granted, a key press opens the system settings screen instead of
                // changing the value, and the value stays the same.
                if (channelAdapter2.getKey(selectedPosition).equals("autoStart") && App.sdkVersion >= 29 && !Settings.canDrawOverlays(this)) {
                    Intent serviceIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    serviceIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    try {
                        // Request code 1 is how the result of this settings screen is told apart
                        // from other results when it returns.
                        startActivityForResult(serviceIntent, 1);
                        return;
                    } catch (ActivityNotFoundException e) {
                        ErrorLog.logException(e);
                        showToast2("Go to device Settings -> Apps/Privacy -> Special app access -> Display over other apps -> Allow for Smart IPTV and try again");
                        return;
                    }
                }
                if (channelAdapter2.getKey(selectedPosition).equals("bufferSize")) {
                    isChannelListOpen = true;
                    // When accessibility is on, bufferSize wraps around like the other settings.
                    // Otherwise it stops at both ends and ignores presses that would go past them.
                    if (accessibilityManager.isEnabled()) {
                        if (newIndex < 0) {
                            newIndex = maxIndex - 1;
                        }
                        if (newIndex > maxIndex - 1) {
                            newIndex = 0;
                        }
                    } else {
                        if (newIndex < 0 || newIndex > maxIndex - 1) {
                            return;
                        }
                    }
                } else if (channelAdapter2.getKey(selectedPosition).equals("newVersion") || channelAdapter2.getKey(selectedPosition).equals("appRestart")) {
                    return;
                } else {
                    // For ordinary settings the index wraps around. Going below 0 moves to the
                    // last value, and going past the end moves to 0.
                    if (newIndex < 0) {
                        newIndex = maxIndex - 1;
                    }
                    if (newIndex > maxIndex - 1) {
                        newIndex = 0;
                    }
                    if (channelAdapter2.getKey(selectedPosition).equals("zapType")) {
                        isChannelListOpen = true;
                    }
                    if (channelAdapter2.getKey(selectedPosition).equals("preferExtensions")) {
                        // Removing the pending callback before posting it again means a quick run
                        // of presses triggers one delayed run, 300 ms after the last press.
                        uiHandler2.removeCallbacks(preferExtensionsRunnable);
                        uiHandler2.postDelayed(preferExtensionsRunnable, 300L);
                    }
                    if (channelAdapter2.getKey(selectedPosition).equals("tunnelingMode")) {
                        uiHandler2.removeCallbacks(tunnelingRunnable);
                        uiHandler2.postDelayed(tunnelingRunnable, 300L);
                    }
                }
                channelAdapter2.setValue(selectedPosition, newIndex);
                if (channelAdapter2.getKey(selectedPosition).equals("autoStart")) {
                    if (newIndex == 0) {
                        AutostartService.stopIfRunning(this);
                    } else {
                        AutostartService.startIfNeeded(this);
                    }
                }
                String newValue = channelAdapter2.getLabel(selectedPosition, newIndex);
                if (channelAdapter2.getKey(selectedPosition).equals("frameRate")) {
                    // frameRate changes take effect at once instead of waiting for the settings to
                    // be saved.
                    applyDisplayMode(newIndex, true);
                }
                textView.setText(newValue);
                listView.announceForAccessibility(newValue);
            }
        }
    }

    static String getChannelName(FullscreenActivity host) {
        return host.channelName;
    }

    static int getFocusedRow(FullscreenActivity host) {
        return host.focusedRow;
    }

    static void setCache(FullscreenActivity host, Map map) {
        host.cache = map;
    }

    static void setFavoritesOnly(FullscreenActivity host, boolean value) {
        host.favoritesOnly = value;
    }

    static void dispatchEvent(FullscreenActivity host, Tracks event) {
        host.loadTracks(event);
    }

    static boolean toggleTimer(FullscreenActivity host, String key, Long timestamp) {
        return host.toggleTimerEntry(key, timestamp);
    }

    private void clearInfoPanel() {
        channelNameView.setText("");
        nextEpgTitle.setText("");
        castView.setText("");
        epgTimeInfo.setText("");
        nextEpgTime.setText("");
        epgProgress.setProgress(0);
        epgProgress.setVisibility(View.GONE);
        channelLogo.setBackgroundColor(0);
    }

    private String favoriteField(Integer value, String key) {
        return (String) ((Map) favourites.get(value)).get(key);
    }

    private void setupOverlayKeyListener() {
        hideHint();
        hintText.setVisibility(View.VISIBLE);
        hintText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // This branch handles key-up events. Digit keys are
                // consumed here because they were already handled when the key went down.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    if (keyCode >= 7 && keyCode <= 16) {
                        return true;
                    }
                    // Only the confirm keys (DPAD_CENTER, ENTER and NUMPAD_ENTER) commit the
                    // entry. Before committing, the pending hide and load callback is cancelled.
                    if (keyCode != 23 && keyCode != 66 && keyCode != 160) {
                        return false;
                    }
                    getHideHandler(FullscreenActivity.this).removeCallbacks(getLoadRunnable(FullscreenActivity.this));
                    callSetLevel(FullscreenActivity.this, getSelectedPos(FullscreenActivity.this));
                    return true;
                } else if (keyCode >= 7 && keyCode <= 16) {
                    // Digit keys 0-9
                    FullscreenActivity.this.appendPinDigit(keyCode - 7);
                    return true;
                }
                return false;
            }
        });
    }

    private void setupWebView() {
        resetWebState();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // JavaScript can use DOM storage and local files, but file URLs are not allowed to reach
        // other origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Autoplay without a tap is needed because embedded video is started from the remote
        // control, not from a touch.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setUserAgentString(VkVideoHelper.userAgent);
        // Third-party cookies are accepted so that embedded players served from other domains can
        // keep their sessions.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.addJavascriptInterface(new YouTubeBridge(), "Android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                return null;
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                // A 1x1 black bitmap replaces the default grey play-button poster that is shown
                // before a video starts.
                Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(View.MEASURED_STATE_MASK);
                return bitmap;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only DRM media identification is granted. Every other resource request,
                // including a request with no resources at all, is denied.
                if (request.getResources() != null) {
                    for (String permission : request.getResources()) {
                        if (permission.equals("android.webkit.resource.PROTECTED_MEDIA_ID")) {
                            request.grant(new String[]{"android.webkit.resource.PROTECTED_MEDIA_ID"});
                            return;
                        }
                    }
                }
                request.deny();
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Route the page's postMessage calls to the JavaScript bridge
                if (progress > 10 && progress < 90) {
                    getWebView(FullscreenActivity.this).evaluateJavascript("javascript:if(!window.__parentMocked){window.parent={postMessage:function(m,t){if(m&&m.type==='youtube')Android.receiveMessage(JSON.stringify(m));}};window.__parentMocked=true;}", null);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                ErrorLog.logMessage("[WebView JS] " + consoleMessage.message() + " -- Line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient());
    }

    static String getEpgSource(FullscreenActivity host) {
        return host.epgSource;
    }

    static boolean isLockDeviceEnabled(FullscreenActivity host) {
        return host.channelLoaded;
    }

    static void setCacheValid(FullscreenActivity host, String listCacheKey) {
        host.channelKey2 = listCacheKey;
    }

    static void setCacheEmpty(FullscreenActivity host, boolean value) {
        host.epgLoaded3 = value;
    }

    static boolean checkNetworkConnection(FullscreenActivity host) {
        return host.readSelectedChannel();
    }

    static void resetHandler(FullscreenActivity host) {
        host.checkExpiredTimers();
    }

    private void hideInfoPanel() {
        aboutSection.setVisibility(View.GONE);
        focusChannelList();
        overlayVisible = false;
        clearInfoPanel();
    }

    private List getCategoryList() {
        return (List) channelItems.get(0);
    }

    private void selectChannel(int direction) {
        int resolvedPosition;
        int targetPosition;
        hintText.setVisibility(View.GONE);
        hintText.setText("");
        // Entry bufferedOffset - 1 of the category list is the current group. Its "new" flag
        // decides whether direction is taken relative to that group's first position.
        if (bufferedOffset > 0) {
            favoritesOpen = parseBoolean(channelField(Integer.valueOf(bufferedOffset - 1), "new"));
        } else {
            favoritesOpen = false;
        }
        int listSize = bufferedPosition;
        // A target past the end of the list goes to the last channel. When the last channel is a
        // favourite and the group is not relative, it goes instead to the last category entry's
        // position.
        if (direction > listSize) {
            if (channelAt(Integer.valueOf(bufferedPosition)).get("favPos") != null && !favoritesOpen) {
                resolvedPosition = indexOfGroupPosition(channelField(Integer.valueOf(getCategoryList().size() - 1), "pos"));
            } else {
                resolvedPosition = bufferedPosition;
            }
        } else if (direction == 0) {
            if (favoritesOpen) {
                targetPosition = indexOfGroupPosition(channelField(Integer.valueOf(bufferedOffset - 1), "pos"));
                resolvedPosition = targetPosition + 1;
                lastComputedPos = targetPosition;
            } else {
                resolvedPosition = 1;
            }
        } else if (favoritesOpen) {
            int baseIndex = indexOfGroupPosition(channelField(Integer.valueOf(bufferedOffset - 1), "pos"));
            resolvedPosition = baseIndex + direction;
            lastComputedPos = baseIndex;
            // Relative targets are clamped to bufferedPosition, which is the last valid position.
            if (resolvedPosition > bufferedPosition) {
                resolvedPosition = bufferedPosition;
            }
        } else {
            resolvedPosition = direction;
        }
        Map channelInfo = channelAt(Integer.valueOf(resolvedPosition));
        String parentalCode = "";
        if (channelInfo != null) {
            parentalCode = (String) channelInfo.get("par");
        }
        // Locked channels ask for the parental code first
        if (parentalCode != null && !parentalCode.isEmpty() && !FileStore.fileExists("parentCode")) {
            if (codeAttempts < 3) {
                showCodeInput(parentalCode, resolvedPosition);
            }
            return;
        }
        // The previous channel is kept before moving, so a zap back can return to it. Positions
        // are 1-based, so anything below 1 becomes 1.
        selectedIndex2 = currentChannel;
        currentChannel = resolvedPosition;
        if (resolvedPosition < 1) {
            currentChannel = 1;
        }
        showCurrentChannel();
    }

    private void showStatus(String message) {
        // Any visible toast is cancelled first, so quick messages replace each other instead of
        // queuing up.
        toast.cancel();
        toast = Toast.makeText(FullscreenActivity.this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    static int getPageSize(FullscreenActivity host) {
        return host.visibleRows;
    }

    static int getFocusIndex(FullscreenActivity host) {
        return host.currentChannel;
    }

    static void setCacheTimeView(FullscreenActivity host, TextView timeView) {
        host.epgLabel = timeView;
    }

    static void setProgressBar(FullscreenActivity host, int value) {
        host.lastPlayerState = value;
    }

    static void clearList(FullscreenActivity host) {
        host.updateCurrentGroup();
    }

    static void setSpeedValues(FullscreenActivity host, Integer position) {
        host.adjustVolume(position);
    }

    private void showInfoPanel() {
        aboutSection.setVisibility(View.VISIBLE);
        overlayVisible = true;
        descriptionScroll.requestFocus();
        descriptionScroll.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // This branch handles key-up events. Back-like keys close the panel. The keys that
                // break out of the switch close the panel, turn on favourite editing and, while a
                // session is active, update the favourites.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case 4:
                        case 30:
                        case 37:
                        case 67:
                        case 97:
                        case 102:
                        case 111:
                        case 165:
                            closeInfoPanel(FullscreenActivity.this);
                            return true;
                        case 22:
                        case 33:
                        case 35:
                        case 103:
                        case 172:
                        case 184:
                            break;
                        case 23:
                        case 66:
                        case 160:
                            FullscreenActivity.setChannelLoaded(FullscreenActivity.this, false);
                            if (!FullscreenActivity.isFullscreen2(FullscreenActivity.this)) {
                                closeInfoPanel(FullscreenActivity.this);
                                FullscreenActivity.setFavEditing(FullscreenActivity.this, true);
                                if (FullscreenActivity.isSessionActive(FullscreenActivity.this)) {
                                    FullscreenActivity.updateFavorites(FullscreenActivity.this);
                                }
                            }
                            return true;
                        case 41:
                        case 82:
                            // Keys 41 and 82 (M and MENU) only close the panel when App.menuIsBack is
                            // set. Otherwise they are passed on.
                            if (!App.menuIsBack) {
                                return false;
                            }
                            break;
                        default:
                            return false;
                    }
                    closeInfoPanel(FullscreenActivity.this);
                    FullscreenActivity.setFavEditing(FullscreenActivity.this, true);
                    if (FullscreenActivity.isSessionActive(FullscreenActivity.this)) {
                        FullscreenActivity.updateFavorites(FullscreenActivity.this);
                    }
                    return true;
                }
                // Key-down events: up and down scroll the description, and the confirm keys start
                // long-press tracking. When the lock is off, only the first press (repeat 0)
                // counts as showing the favourites.
                switch (keyCode) {
                    case 4:
                        return true;
                    case 23:
                    case 66:
                    case 160:
                        break;
                    case 30:
                    case 97:
                    case 111:
                        return true;
                    default:
                        switch (keyCode) {
                            case 19:
                                FullscreenActivity.getDescriptionScroll(FullscreenActivity.this).arrowScroll(View.FOCUS_UP);
                                return true;
                            case 20:
                                FullscreenActivity.getDescriptionScroll(FullscreenActivity.this).arrowScroll(View.FOCUS_DOWN);
                                return true;
                            default:
                                return keyCode == 67;
                        }
                }
                event.startTracking();
                if (!FullscreenActivity.isLockDeviceEnabled(FullscreenActivity.this)) {
                    FullscreenActivity.setFavoritesShown(FullscreenActivity.this, event.getRepeatCount() == 0);
                } else {
                    FullscreenActivity.setFavoritesShown(FullscreenActivity.this, true);
                }
                return true;
            }
        });
    }

    private String channelField(Integer value, String key) {
        return (String) ((Map) getCategoryList().get(value)).get(key);
    }

    private void scrollListBy(ListView listView, int offset) {
        // The target is clamped to the list bounds. Inside the bounds it is placed near the middle
        // of the visible rows. For example, a height of 600 with 5 rows gives 120 * 2 = 240 px
        // from the top.
        if (listView.getSelectedItemPosition() + offset >= listView.getAdapter().getCount()) {
            listView.setSelection(listView.getAdapter().getCount() - 1);
        } else if (listView.getSelectedItemPosition() + offset < 0) {
            listView.setSelection(0);
        } else {
            int targetPosition = listView.getSelectedItemPosition() + offset;
            int centerOffset = (listView.getHeight() / visibleRows) * (visibleRows / 2);
            listView.setSelectionFromTop(targetPosition, centerOffset);
        }
    }

    private void updateEpgInfo() {
        // Without EPG data, or when the current programme title is empty, the panel is cleared
        // instead of keeping stale values.
        if (epgData == null || epgData.length() == 0) {
            clearEpgInfo();
            return;
        }
        // The layout params are applied again because clearEpgInfo may have collapsed the panel.
        epgPanel.setLayoutParams(layoutParams);
        long nowSeconds = System.currentTimeMillis() / 1000;
        String channelName = epgData.optString("epg1");
        String epgText = epgData.optString("epg2");
        String epgDesc = epgData.optString("description").replaceAll("<br />", "\n");
        if (channelName.isEmpty()) {
            clearEpgInfo();
            return;
        }
        int startNow = epgData.optInt("start1");
        int startNext = epgData.optInt("start2");
        // The same "start2" value is read into both startNext and startNext2, so the "now"
        // programme spans start1 to start2 and the "next" one spans start2 to stop2.
        int startNext2 = epgData.optInt("start2");
        int stopNext = epgData.optInt("stop2");
        // The length of the current programme in whole minutes, e.g. start1 = 3600 and start2 =
        // 7200 give 60. When start1 equals start2 this is zero.
        int durationNowMin = (startNext - startNow) / 60;
        // The minutes left until the next programme, rounded up so that a partial minute still
        // counts. With start2 = 7200 and a current time of 6630 this gives ceil(9.5) = 10.
        int minutesLeft = (int) Math.ceil((startNext2 - nowSeconds) / 60.0f);
        int minutesLeftStop = (int) Math.ceil((stopNext - startNext) / 60.0f);
        // The progress bar is only updated while the current programme is still running. Once
        // start2 has passed, the bar keeps its earlier visibility and value.
        if (minutesLeft > 0) {
            progressBar.setVisibility(View.VISIBLE);
            // The percentage of the programme already watched. With 60 minutes in total and 10
            // left, this gives round(50 / 60 * 100) = 83.
            int progressPercent = Math.round((float) (durationNowMin - minutesLeft) / durationNowMin * 100.0f);
            progressBar.setProgress(progressPercent);
        }
        // This clamps the next programme's length so it never shows as negative when stop2 comes
        // before start2.
        if (minutesLeftStop < 0) {
            minutesLeftStop = 0;
        }
        // The EPG times are in epoch seconds, so they are scaled to milliseconds for Date. The
        // times are formatted in the device's default time zone.
        String startNowText = new SimpleDateFormat("HH:mm").format(new Date(startNow * 1000L));
        String startNextText = new SimpleDateFormat("HH:mm").format(new Date(startNext2 * 1000L));
        String startStopText = new SimpleDateFormat("HH:mm").format(new Date(startNext * 1000L));
        String stopStopText = new SimpleDateFormat("HH:mm").format(new Date(stopNext * 1000L));
        channelName2.setText(startNowText + " - " + startNextText);
        aspectText.setText(startStopText + " - " + stopStopText);
        epgIdText.setText(channelName);
        epgIdText.announceForAccessibility(channelName);
        elapsedView.setText(epgText);
        channelText.setText(channelName);
        if (!epgDesc.isEmpty()) {
            descriptionView.setText(epgDesc);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setText("");
            descriptionView.setVisibility(View.GONE);
        }
        // The "+" prefix is added by hand. A programme that is already over therefore shows as
        // "+0" or as a negative number such as "+-3".
        offsetView.setText("+" + Integer.toString(minutesLeft));
        bufferText.setText("+" + Integer.toString(minutesLeftStop));
    }

    static String getName(FullscreenActivity host) {
        return host.channelUrl;
    }

    static boolean isOverlayVisible(FullscreenActivity host) {
        return host.editing;
    }

    static void setTitle(FullscreenActivity host, TextView titleView) {
        host.titleText = titleView;
    }

    static void setRunnable(FullscreenActivity host, Runnable runnable) {
        host.bufferingCheckTask = runnable;
    }

    static void initOverlay2(FullscreenActivity host, ListView listView, int position) {
        host.scrollListBy2(listView, position);
    }

    static void resetHotkeys(FullscreenActivity host) {
        host.resetChannelList();
    }

    private void loadMenu() {
        if (!loadSelectedChannel()) {
            return;
        }
        // For "ext" channels there is no EPG lookup, and the panel is just cleared.
        if (channelId != null && channelId.equals("ext")) {
            clearInfoPanel();
            return;
        }
        descriptionScroll.scrollTo(0, 0);
        // A cached EPG entry is used right away. Otherwise any running lookup is cancelled, so an
        // older result cannot overwrite the one for the newly selected channel.
        if (EpgCache.multi != null && EpgCache.multi.has(channelId)) {
            epgData = EpgCache.getSingle(channelId);
            fillInfoPanel();
            return;
        }
        if (infoTask != null) {
            infoTask.cancel(true);
        }
        infoTask = new EpgSingleTask("menu").execute(new Void[0]);
    }

    private Integer getItemId2(Integer index) {
        return (int) bottomList.getAdapter().getItemId(index);
    }

    /**
     * Shows the code prompt for a locked entry. The title and lock value are kept so a matching
     * code can act on them once unlocked.
     */
        private void showCodeInput(String str, Integer num) {
        this.currentEpgTitle = str;
        this.lockValue = num;
        this.progressBar2.setVisibility(View.GONE);
        // The prompt only gets its own background when the channel list is showing. Over plain
        // video it has none.
        if (this.channelsLayout.getVisibility() == View.VISIBLE) {
            this.codeInputBar.setBackground(getResources().getDrawable(R.drawable.code_input_background));
        } else {
            this.codeInputBar.setBackground(null);
        }
        this.codeInputBar.setVisibility(View.VISIBLE);
        this.searchInput.requestFocus();
        this.searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Down events for UP and LEFT are consumed, and
                // everything else passes through to the field.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // DPAD_UP is swallowed so focus cannot leave the prompt while a code is being
                    // typed.
                    if (i == 19) {
                        return true;
                    }
                    // DPAD_LEFT works as backspace and removes the last character. On an empty
                    // field it does nothing but is still consumed.
                    if (i == 21) {
                        int length = FullscreenActivity.this.searchInput.getText().length();
                        if (length > 0) {
                            FullscreenActivity.this.searchInput.getText().delete(length - 1, length);
                        }
                        return true;
                    }
                    return false;
                }
                // On key up, BACK, the B key, BUTTON_B and ESCAPE cancel the prompt. Any other key
                // up is not handled here.
                if (i != 4 && i != 30 && i != 97 && i != 111) {
                    return false;
                }
                FullscreenActivity.setOverlayVisible(FullscreenActivity.this, true);
                FullscreenActivity.applyCodeEntry(FullscreenActivity.this);
                return true;
            }
        });
        // A matching code unlocks; after three wrong four-digit entries the prompt closes.
        TextWatcher codeTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is skipped, so clearing the text after a wrong entry does not
                // count as another attempt.
                if (FullscreenActivity.getCodeInput(FullscreenActivity.this).getText().toString().isEmpty()) {
                    return;
                }
                // The code is compared on every change, so a match can succeed before four digits
                // are typed.
                if (FullscreenActivity.getCodeInput(FullscreenActivity.this).getText().toString().equals(FullscreenActivity.getLastTitle2(FullscreenActivity.this))) {
                    // The unlocked state is persisted under "parentCode" before the prompt closes.
                    FileStore.writeFile("parentCode", "on");
                    FullscreenActivity.setOverlayVisible(FullscreenActivity.this, false);
                    FullscreenActivity.applyCodeEntry(FullscreenActivity.this);
                    if (FullscreenActivity.getChannelsLayout(FullscreenActivity.this).getVisibility() == View.VISIBLE) {
                        // With the list open, an "avi" stream with an archive plays by number.
                        // Other channels are played at the unlocked position.
                        if (FullscreenActivity.getStreamType(FullscreenActivity.this).equals("avi") && FullscreenActivity.isArchiveAvailable(FullscreenActivity.this)) {
                            FullscreenActivity.playChannelByNumber(FullscreenActivity.this, Integer.toString(FullscreenActivity.getLockValue(FullscreenActivity.this).intValue()));
                            return;
                        } else {
                            FullscreenActivity.resetChannelFocus(FullscreenActivity.this);
                            FullscreenActivity.playChannel(FullscreenActivity.this, FullscreenActivity.getLockValue(FullscreenActivity.this));
                            return;
                        }
                    }
                    FullscreenActivity.showChannelNumber(FullscreenActivity.this, FullscreenActivity.getLockValue(FullscreenActivity.this));
                    FullscreenActivity.refreshChannelList(FullscreenActivity.this);
                    return;
                }
                // Only a complete four-character entry counts as an attempt. Shorter wrong input
                // just stays in the field.
                if (FullscreenActivity.getCodeInput(FullscreenActivity.this).getText().length() == 4) {
                    FullscreenActivity.setCodeAttempts(FullscreenActivity.this, FullscreenActivity.getCodeAttempts(FullscreenActivity.this) + 1);
                    if (FullscreenActivity.getCodeAttempts(FullscreenActivity.this) >= 3) {
                        FullscreenActivity.setOverlayVisible(FullscreenActivity.this, true);
                        FullscreenActivity.applyCodeEntry(FullscreenActivity.this);
                        return;
                    }
                    // After a wrong attempt below the limit, the field is cleared for a new try.
                    // The empty-text check above makes this clear a no-op for the counter.
                    FullscreenActivity.getCodeInput(FullscreenActivity.this).setText("");
                }
            }
        };
        // The watcher is stored so clearCodeInput can remove it. Otherwise a later prompt would
        // stack a second watcher on the same field.
        this.codeWatcher = codeTextWatcher;
        this.searchInput.addTextChangedListener(codeTextWatcher);
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Editor action 7 (IME_ACTION_PREVIOUS) cancels the prompt. The method returns
                // false in every case, so the IME still handles the action.
                if (i == 7) {
                    FullscreenActivity.setOverlayVisible(FullscreenActivity.this, true);
                    FullscreenActivity.applyCodeEntry(FullscreenActivity.this);
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * With no channel text, the controls are hidden and their pending auto-hide is dropped.
     */
        private void showSearchResults() {
        this.handler.removeCallbacks(this.keyBackRunnable);
        // The primary auto-hide is cancelled first, so this panel is not hidden under the user.
        if (this.channelText.getText().toString().isEmpty()) {
            this.controlsLayout.setVisibility(View.GONE);
            this.uiHandler2.removeCallbacks(this.showMenuRunnable);
            return;
        }
        this.bottomBar3.setVisibility(View.VISIBLE);
        this.channelScroll.requestFocus();
        this.channelScroll.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Key down for the close keys, plus SPACE and DEL, is consumed here so that
                    // only the matching key-up closes the panel.
                    if (i != 4 && i != 30 && i != 62 && i != 67 && i != 97 && i != 111) {
                        if (i == 19) {
                            // UP and DOWN scroll the text by focus steps (33 = FOCUS_UP, 130 =
                            // FOCUS_DOWN) instead of moving focus out.
                            FullscreenActivity.getSearchScroll(FullscreenActivity.this).arrowScroll(View.FOCUS_UP);
                            return true;
                        } else if (i != 20) {
                            return false;
                        } else {
                            FullscreenActivity.getSearchScroll(FullscreenActivity.this).arrowScroll(View.FOCUS_DOWN);
                            return true;
                        }
                    }
                    return true;
                } else if (i == 4 || i == 30 || i == 37 || i == 67 || i == 97 || i == 100 || i == 111 || i == 165) {
                    FullscreenActivity.getInfoBar(FullscreenActivity.this).setVisibility(View.GONE);
                    FullscreenActivity.getEpgPanel(FullscreenActivity.this).setVisibility(View.GONE);
                    FullscreenActivity.getOverlayHandler(FullscreenActivity.this).removeCallbacks(FullscreenActivity.getPauseRunnable(FullscreenActivity.this));
                    return true;
                } else {
                    // Up and down key-up events are consumed so they do not reach other views
                    // after scrolling.
                    return i == 19 || i == 20;
                }
            }
        });
    }

    static ChannelListAdapter getChannelAdapter(FullscreenActivity activity) {
        return activity.channelAdapter;
    }

    static void setCurrentView(FullscreenActivity activity, View view) {
        activity.currentView = view;
    }

    static void callShowChannelInfo(FullscreenActivity activity) {
        activity.showChannelInfo();
    }

    private void fillInfoPanel() {
        long currentTimeMillis = System.currentTimeMillis() / 1000L;
        // Without EPG data only the panel is cleared. The logo is left untouched in that case.
        if (this.epgData == null) {
            clearInfoPanel();
            return;
        }
        // Logo source priority is: playlist id list, group id list, the small logo URL, then the
        // plain logo. If none of these apply, the logo is hidden. Channel "ext" never uses the
        // id-based icons.
        if (currentPlaylist.contains("\"" + this.channelId + "\"") && !this.channelId.equals("ext")) {
            this.channelLogo.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(App.context).load("https://img.iconhost.example/icons_hi/small_hi/" + this.channelId + ".png").into(this.channelLogo);
        } else if (currentGroup.contains("\"" + this.channelId + "\"") && !this.channelId.equals("ext")) {
            this.channelLogo.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(App.context).load("https://img.iconhost.example/icons/small/" + this.channelId + ".png").into(this.channelLogo);
        } else if (this.channelLogoSmall != null && !this.channelLogoSmall.isEmpty()) {
            this.channelLogo.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(App.context).load(this.channelLogoSmall).into(this.channelLogo);
        } else if (this.channelLogo2 != null && !this.channelLogo2.isEmpty()) {
            this.channelLogo.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(App.context).load(this.channelLogo2).into(this.channelLogo);
        } else {
            this.channelLogo.setVisibility(View.GONE);
        }
        String title = this.epgData.optString("epg1");
        String nextTitle = this.epgData.optString("epg2");
        // HTML line breaks in the description become newlines for the TextView.
        String description = this.epgData.optString("description").replaceAll("<br />", "\n");
        // With no current title the panel is cleared, even if other fields are present.
        if (title.isEmpty()) {
            clearInfoPanel();
            return;
        }
        int startNow = this.epgData.optInt("start1");
        int startNext = this.epgData.optInt("start2");
        int startNext2 = this.epgData.optInt("start2");
        int stopNext = this.epgData.optInt("stop2");
        int durationNowMin = (startNext2 - startNow) / 60;
        long currentEnd = startNext2;
        // These are minutes left in the current programme, rounded up. For example, 90 s left
        // gives 2.
        int minutesLeft = (int) Math.ceil((currentEnd - currentTimeMillis) / 60.0f);
        int minutesLeftStop = (int) Math.ceil((stopNext - startNext) / 60.0f);
        // Progress is only shown while the programme is still running. For example, a 60 min slot
        // with 15 min left gives 75 (%).
        if (minutesLeft > 0) {
            this.epgProgress.setVisibility(View.VISIBLE);
            this.epgProgress.setProgress(Math.round((float) (durationNowMin - minutesLeft) / durationNowMin * 100.0f));
        } else {
            this.epgProgress.setVisibility(View.GONE);
        }
        // A negative next-programme length is shown as 0.
        int nextMinutes = minutesLeftStop >= 0 ? minutesLeftStop : 0;
        // Times are in epoch seconds, so they are scaled to milliseconds and formatted in the
        // device's time zone.
        String startNowText = new SimpleDateFormat("HH:mm").format(new Date(startNow * 1000L));
        String startNextText = new SimpleDateFormat("HH:mm").format(new Date(currentEnd * 1000L));
        String startStopText = new SimpleDateFormat("HH:mm").format(new Date(startNext * 1000L));
        String stopStopText = new SimpleDateFormat("HH:mm").format(new Date(stopNext * 1000L));
        this.epgTimeInfo.setText(startNowText + " - " + startNextText + " / " + durationNowMin + " min / +" + Integer.toString(minutesLeft));
        this.nextEpgTime.setText(startStopText + " - " + stopStopText + " / " + nextMinutes + " min");
        this.epgLabel.setText(title);
        this.nextEpgTitle.setText(nextTitle);
        if (!description.isEmpty()) {
            this.castView.setText(description);
        } else {
            this.castView.setText("");
        }
        showInfoPanel();
    }

    private int indexOfGroupPosition(String str) {
        return Integer.parseInt(str);
    }

    /**
     * The field is emptied before the watcher is removed, so the clear still runs through the code
     * watcher. Its empty check makes that a no-op.
     */
        private void clearCodeInput() {
        this.searchInput.setText("");
        this.codeInputBar.setVisibility(View.GONE);
        this.isSeeking = false;
        // Focus returns to the channel list if it is open. Otherwise the list is opened when there
        // is no recent history.
        if (this.channelsLayout.getVisibility() == View.VISIBLE) {
            focusChannelList();
        } else {
            showChannelsIfEmpty();
        }
        this.searchInput.removeTextChangedListener(this.codeWatcher);
        hideKeyboard(getApplicationContext(), this.searchInput);
        hideSystemUi();
    }

    private void showOverlayPanel() {
        this.handler.removeCallbacks(this.keyBackRunnable);
        this.uiHandler2.removeCallbacks(this.showMenuRunnable);
        // The controls only appear when neither the about panel nor the channel list covers the
        // screen. The key listener is attached either way.
        if (this.aboutLayout.getVisibility() != View.VISIBLE && this.channelsLayout.getVisibility() != View.VISIBLE) {
            if (this.epgTopBar.getVisibility() == View.VISIBLE) {
                this.epgTopBar.setVisibility(View.GONE);
            }
            if (this.epgBottomBar.getVisibility() == View.VISIBLE) {
                this.epgBottomBar.setVisibility(View.GONE);
            }
            this.controlsLayout.setVisibility(View.VISIBLE);
            this.menuLayout.requestFocus();
            // The second handler's auto-hide is posted right away, so the hide cycle restarts each
            // time the panel is shown.
            this.uiHandler2.post(this.showMenuRunnable);
        }
        this.menuLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Close-key downs are consumed so that only their key-up acts. This keeps one
                    // press from firing twice.
                    return i == 4 || i == 30 || i == 67 || i == 97 || i == 111;
                } else if (i != 4) {
                    if (i != 19) {
                        if (i == 30) {
                            FullscreenActivity.handleKeyBack(FullscreenActivity.this);
                            return true;
                        } else if (i != 37) {
                            if (i != 67 && i != 97) {
                                if (i != 100) {
                                    if (i != 111) {
                                        if (i != 165) {
                                            return false;
                                        }
                                    } else {
                                        FullscreenActivity.handleKeyBack(FullscreenActivity.this);
                                        return true;
                                    }
                                }
                            } else {
                                FullscreenActivity.handleKeyBack(FullscreenActivity.this);
                                return true;
                            }
                        }
                    }
                    if (FullscreenActivity.isFullscreen2(FullscreenActivity.this) || !FullscreenActivity.isFullscreen2(FullscreenActivity.this) && i == 100) {
                        FullscreenActivity.toggleOverlay(FullscreenActivity.this);
                    }
                    return true;
                } else {
                    FullscreenActivity.handleKeyBack(FullscreenActivity.this);
                    return true;
                }
            }
        });
    }

    static ListView getCategoryListView(FullscreenActivity activity) {
        return activity.categoryListView;
    }

    static void setLastView(FullscreenActivity activity, View view) {
        activity.lastView = view;
    }

    static void setVideoReady(FullscreenActivity activity, boolean value) {
        activity.videoReady = value;
    }

    // Keeps the most recent channels, newest first, at most 12.
        private void updateRecentChannels() {
        // A repeat channel is removed first, so the list holds no duplicates and the channel moves
        // to the front.
        int indexOf = this.categoryItems.indexOf(Integer.valueOf(this.currentChannel));
        if (indexOf != -1) {
            this.categoryItems.remove(indexOf);
        }
        this.categoryItems.add(0, Integer.valueOf(this.currentChannel));
        if (this.categoryItems.size() > 12) {
            List list = this.categoryItems;
            list.remove(list.size() - 1);
        }
    }

    private long parseLongValue(String str) {
        return Long.parseLong(str);
    }

    private void showChannelsIfEmpty() {
        // This only runs with no history, the list closed and channels present. It starts at
        // channel 1 with no offset.
        if (this.categoryItems.size() == 0 && this.channelsLayout.getVisibility() != View.VISIBLE && this.hasChannels) {
            this.currentChannel = 1;
            this.channelOffset = 0;
            hideMenuViews();
        }
    }

    private void showToastResource(int i) {
        showToast(getString(i));
    }

    static ListView getChannelList(FullscreenActivity activity) {
        return activity.channelList;
    }

    static ScrollView getDescriptionScroll(FullscreenActivity activity) {
        return activity.descriptionScroll;
    }

    static void setListLoaded(FullscreenActivity activity, boolean value) {
        activity.listLoaded = value;
    }

    static void callShowStreamInfo(FullscreenActivity activity, float f1, float f2, String s1, int i1, String s2, String s3) {
        activity.showStreamInfo(f1, f2, s1, i1, s2, s3);
    }

    private void scrollToPosition(ListView listView, int i) {
        // The step size is the grid column count for cached data and the visible row count
        // otherwise. It also sets the row height as height / rows.
        int i2 = this.fromCache ? this.gridColumns : this.visibleRows;
        // Moves past either end clamp to the first or last item.
        if (listView.getSelectedItemPosition() + i >= listView.getAdapter().getCount()) {
            listView.setSelection(listView.getAdapter().getCount() - 1);
        } else if (listView.getSelectedItemPosition() + i < 0) {
            listView.setSelection(0);
        } else if (listView.getSelectedItemPosition() - listView.getFirstVisiblePosition() > i2 - 2) {
            listView.setSelectionFromTop(listView.getSelectedItemPosition() + i, listView.getHeight() - (listView.getHeight() / i2));
        } else {
            // Otherwise the new selection keeps its on-screen row, one row below the old one's
            // index from the top.
            listView.setSelectionFromTop(listView.getSelectedItemPosition() + i, (listView.getHeight() / i2) * ((listView.getSelectedItemPosition() - listView.getFirstVisiblePosition()) + 1));
        }
    }

    /**
     * This reads the selected row's map into the channel fields. The number doubles as the icon
     * id. Any failure, such as no selection, is logged and returns false.
     */
        private boolean loadSelectedChannel() {
        try {
            Map map = (Map) this.channelList.getSelectedItem();
            String str = (String) map.get("chNr");
            this.channelId = str;
            this.channelId = str;
            this.channelUrl = (String) map.get("chUrl");
            this.channelName = (String) map.get("chName");
            this.channelPosition = (String) map.get("pos");
            this.pinCode = (String) map.get("par");
            this.channelLogo2 = (String) map.get("logo");
            this.channelLogoSmall = (String) map.get("logoSmall");
            this.archiveFlag = (String) map.get("chArc");
            return true;
        } catch (Throwable th) {
            ErrorLog.logException(th);
            return false;
        }
    }

    private void pausePlayback() {
        Player activePlayer = this.player;
        // This only acts while the player reports playing. The status overlay is shown only if the
        // controls are hidden.
        if (activePlayer != null && activePlayer.getPlayWhenReady()) {
            this.player.setPlayWhenReady(false);
            this.statusText.setText("Paused");
            if (this.controlsLayout.getVisibility() == View.GONE) {
                showStatus("Paused");
            }
            this.handler.removeCallbacks(this.keyBackRunnable);
            // The 2 s auto-hide is armed only in view mode 0.
            if (viewMode == 0) {
                this.handler.postDelayed(this.keyBackRunnable, 2000L);
            }
        }
    }

    private void showToast(String str) {
        // Toast length 1 is LENGTH_LONG.
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
    }

    static RelativeLayout getChannelsLayout(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.channelsLayout;
    }

    /**
     * This returns currentName, not a separate PIN field.
     */
        static String getParentalPin(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.currentName;
    }

    static void setLastTimestamp(FullscreenActivity fullscreenActivity, long currentTime) {
        fullscreenActivity.currentTime = currentTime;
    }

    static void setEpgRequested(FullscreenActivity fullscreenActivity, boolean value) {
        fullscreenActivity.epgRequested = value;
    }

    static void clearLists(FullscreenActivity fullscreenActivity) {
        fullscreenActivity.refreshEpg2();
    }

    static void callShowStatus(FullscreenActivity fullscreenActivity, String str) {
        fullscreenActivity.showStatus(str);
    }

    private void startPlayback() {
        this.epgPending = true;
        this.needsRefresh2 = true;
        // The channel number is saved before loading, so it is restored on the next start even if
        // loading fails.
        FileStore.writeFile("currentChannel", Integer.toString(this.currentChannel));
        loadInfoBar();
        // The spinner is shown only when the controls are hidden, so the two do not overlap.
        if (this.controlsLayout.getVisibility() == View.GONE && this.progressBar2.getVisibility() == View.GONE) {
            this.progressBar2.setVisibility(View.VISIBLE);
        }
        clearPendingState();
        showFavoriteList();
    }

    // Start of the day containing the given time, in seconds.
        private long startOfDay(long timeMillis) {
        // The input is in milliseconds; the time of day is cleared in local time.
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeMillis);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance.getTimeInMillis() / 1000L;
    }

    private void bindControlListeners() {
        uiHandler.removeCallbacks(hideStatusRunnable);
        if (epgBottomBar.getVisibility() == View.VISIBLE) {
            epgBottomBar.setVisibility(View.GONE);
        }
        // The top bar is shown only when neither channel list is open. The controls layout is
        // hidden first so the two never overlap.
        if (bottomList.getVisibility() != View.VISIBLE && channelsLayout.getVisibility() != View.VISIBLE) {
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                controlsLayout.setVisibility(View.GONE);
            }
            epgTopBar.setVisibility(View.VISIBLE);
            centerPanel.requestFocus();
            topSeekBar.setSelected(true);
        }

        centerPanel.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Any key other than DPAD_DOWN cancels the pending retry runnable. DPAD_DOWN from
                // the button row re-arms it.
                if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                    FullscreenActivity.getRetryHandler(FullscreenActivity.this)
                            .removeCallbacks(FullscreenActivity.getRetryRunnable(FullscreenActivity.this));
                }
                // On key release, back-style keys hide the top bar. The I, BUTTON_Y and INFO keys
                // are consumed without doing anything else.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_B) {
                        if (keyCode == KeyEvent.KEYCODE_I) {
                            return true;
                        }
                        if (keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_BUTTON_B) {
                            if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
                                return true;
                            }
                            if (keyCode != KeyEvent.KEYCODE_ESCAPE) {
                                return keyCode == KeyEvent.KEYCODE_INFO;
                            }
                        }
                    }
                    FullscreenActivity.callHideTopBar(FullscreenActivity.this);
                    return true;
                }
                // On key press, DPAD_UP moves focus to the button row and deselects the top seek
                // bar. Back-style keys are consumed here so their release can hide the bar.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        if (keyCode != KeyEvent.KEYCODE_B && keyCode != KeyEvent.KEYCODE_DEL
                                && keyCode != KeyEvent.KEYCODE_BUTTON_B && keyCode != KeyEvent.KEYCODE_ESCAPE) {
                            return false;
                        }
                    } else {
                        FullscreenActivity.getButtonRow(FullscreenActivity.this).requestFocus();
                        FullscreenActivity.getTopSeekBar(FullscreenActivity.this).setSelected(false);
                    }
                }
                return true;
            }
        });

        centerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullscreenActivity.onCenterPanelClick(FullscreenActivity.this);
            }
        });

        centerPanel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                FullscreenActivity.setFavoritesShown(FullscreenActivity.this, false);
                FullscreenActivity.refreshControls(FullscreenActivity.this);
                return true;
            }
        });

        buttonRow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                FullscreenActivity.setInteracting(FullscreenActivity.this, true);
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                            return false;
                        }
                        FullscreenActivity.getCenterPanel(FullscreenActivity.this).requestFocus();
                        FullscreenActivity.getTopSeekBar(FullscreenActivity.this).setSelected(true);
                        // Returning focus to the centre panel re-arms the retry runnable to run
                        // after 4 seconds.
                        FullscreenActivity.getRetryHandler(FullscreenActivity.this)
                                .postDelayed(FullscreenActivity.getRetryRunnable(FullscreenActivity.this), 4000L);
                        return true;
                    }
                    FullscreenActivity.getMenuButton(FullscreenActivity.this).requestFocus();
                    return true;
                }
                // Presses of navigation and back-style keys are consumed so default focus handling
                // does not move focus first. The real focus change happens on release above.
                return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_B
                        || keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_BUTTON_B
                        || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
            }
        });
    }

    static RelativeLayout getMenuLayout(FullscreenActivity activity) {
        return activity.menuLayout;
    }

    static int getSelectedIndex(FullscreenActivity activity) {
        return activity.selectedIndex;
    }

    static void setSearching(FullscreenActivity activity, boolean isSearching) {
        activity.isSearching = isSearching;
    }

    static void setBuffering(FullscreenActivity activity, boolean isBuffering) {
        activity.isBuffering = isBuffering;
    }

    static void callOpenItem(FullscreenActivity activity, int position, String value) {
        activity.openItem(position, value);
    }

    static void callUpdateClock(FullscreenActivity activity) {
        activity.updateClock();
    }

    private void resetCurrentIndex(int position) {
        // The switch counter is reset and any pending progress task is cancelled before the new
        // channel is shown. This stops a stale task from acting on the old selection.
        switchCount = 0;
        channelHandler.removeCallbacks(progressTask);
        currentChannel = position;
        showCurrentChannel();
    }

    private String formatPosition(int position) {
        return String.valueOf(position);
    }

    private void togglePlayback() {
        Player currentPlayer = player;
        if (currentPlayer != null) {
            if (currentPlayer.getPlayWhenReady()) {
                pausePlayback();
                return;
            }
            resumePlayback();
        }
    }

    private void showBottomBar() {
        // The bottom bar is never shown while the top bar is visible. It also stays hidden when
        // either channel list is open.
        if (epgTopBar.getVisibility() != View.VISIBLE) {
            uiHandler.removeCallbacks(hideStatusRunnable);
            if (bottomList.getVisibility() != View.VISIBLE && channelsLayout.getVisibility() != View.VISIBLE) {
                if (controlsLayout.getVisibility() == View.VISIBLE) {
                    controlsLayout.setVisibility(View.GONE);
                }
                epgBottomBar.setVisibility(View.VISIBLE);
                seekBar.setSelected(true);
            }
        }
    }

    static ScrollView getScrollView(FullscreenActivity activity) {
        return activity.scrollView;
    }

    static Runnable getClockRunnable(FullscreenActivity activity) {
        return activity.clockRunnable;
    }

    static void setSortType(FullscreenActivity activity, int sortType) {
        activity.sortType = sortType;
    }

    static void callUpdateLayoutMode(FullscreenActivity activity, Boolean mode) {
        activity.updateLayoutMode(mode);
    }

    static void callHideTopBar(FullscreenActivity activity) {
        activity.hideTopBar();
    }

    static void callUpdateInfo(FullscreenActivity activity) {
        activity.updateInfo();
    }

    // A channel is navigable when an unlock code is set or a rule matches both the stream and the channel
        private boolean updateCanNavigate() {
        String code = unlockCode;
        if (code == null || code.isEmpty()) {
            // The labelled break ends both loops at the first rule that matches. A check that does
            // not match sets canNavigate to false. With no rules, or only empty "check" arrays,
            // the method returns whatever value canNavigate already had.
            search: for (int i = 0; i < channelRules.length(); i++) {
                JSONArray checks = channelRules.optJSONObject(i).optJSONArray("check");
                String channels = channelRules.optJSONObject(i).optString("channels");
                for (int j = 0; j < checks.length(); j++) {
                    String url = streamUrl;
                    // The guid is wrapped in quotes before the search. So guid 12 matches "\"12\""
                    // inside the channels string, but not "\"123\"".
                    if (url != null && url.contains(checks.optString(j)) && channels.contains("\"" + channelGuid + "\"")) {
                        canNavigate = true;
                        break search;
                    }
                    canNavigate = false;
                }
            }
        } else {
            canNavigate = true;
        }
        return canNavigate;
    }

    private void resolveChannelFilter() {
        String guid = channelGuid;
        if (guid != null) {
            // Channels with guid "ext" keep their per-channel settings under the file path instead
            // of the guid. A null guid leaves filterText as it was.
            if (guid.equals("ext")) {
                filterText = channelFilepath;
                return;
            }
            filterText = channelGuid;
        }
    }

    private void sortChannelList() {
        List list = channelItems;
        // Index 0 is never sorted, and every loop below starts at 1. So there must be more than
        // two items, which leaves at least two sortable entries.
        if (list != null && list.size() > 1 && sortType != 0 && channelItems.size() > 2) {
            boolean triedAddPos = false;
            listReady = false;
            // Each item's original index is stored as "origPos" only before the first sort. This
            // lets sort type 0 restore the original order after later sorts.
            if (!originalOrderSaved) {
                for (int i = 1; i < channelItems.size(); i++) {
                    getChannel(i).put("origPos", formatPosition(i));
                }
            }
            // sortType cycles through 0 to 2, and anything above 2 wraps to 0. The value is
            // persisted under "chSortType" before any reordering.
            if (sortType > 2) {
                sortType = 0;
            }
            FileStore.writeFile("chSortType", Integer.toString(sortType));
            listChanged = true;
            if (sortType == 0) {
                sortChannelsByPosition();
                return;
            }
            // There is one entry per category after the first: the list index where that
            // category's "pos" starts. The last entry is the final item index, so the last group
            // is closed at the end of the list.
            List groupStarts = new ArrayList<>();
            for (int p = 1; p <= getCategoryList().size(); p++) {
                if (p == getCategoryList().size()) {
                    groupStarts.add(Integer.valueOf(channelItems.size() - 1));
                } else {
                    groupStarts.add(Integer.valueOf(indexOfGroupPosition(channelField(Integer.valueOf(p), "pos"))));
                }
            }
            int k = 0;
            // When item j reaches the next group boundary, the items between the current group's
            // start and j are sorted and renumbered from the index after that start. k then moves
            // to the next boundary.
            for (int j = 1; j < channelItems.size(); j++) {
                if (visibleRows > 1 && k < groupStarts.size()
                        && indexOfGroupPosition((String) getChannel(Integer.valueOf(j)).get("pos")) == ((Integer) groupStarts.get(k)).intValue()) {
                    List itemsSublist = buildChannelRange(indexOfGroupPosition(channelField(k, "pos")) + 1, j + 1);
                    if (itemsSublist != null && channelOffset != 0) {
                        assignPositions(itemsSublist, indexOfGroupPosition(channelField(k, "pos")) + 1);
                        triedAddPos = true;
                    }
                    k++;
                }
            }
            // If no per-group sort ran, the whole list from index 1 onward is sorted as one range.
            if (!triedAddPos) {
                List itemsSublist = buildChannelRange(1, channelItems.size());
                if (itemsSublist != null) {
                    assignPositions(itemsSublist, 1);
                }
            }
            // listReady stays false while the list is being reordered and is set back to true only
            // at the end. originalOrderSaved is set here so origPos is not overwritten on the next
            // sort.
            originalOrderSaved = true;
            listReady = true;
        }
    }

    static String getEpgId(FullscreenActivity activity) {
        return activity.epgIdentifier;
    }

    static int getVisibleCount(FullscreenActivity activity) {
        return activity.visibleCount;
    }

    static void setSelectedFile(FullscreenActivity activity, int currentChannel) {
        activity.currentChannel = currentChannel;
    }

    static void callLoadPlaylist(FullscreenActivity activity) {
        activity.loadPlaylist();
    }

    static void callRefreshList(FullscreenActivity activity) {
        activity.refreshList();
    }

    static void callUpdateOverlay(FullscreenActivity activity) {
        activity.updateOverlay();
    }

    private void loadSubtitleSetting() {
        resolveSourceType();
        // Subtitle choices are stored per channel under "subs-" plus the source key. When no file
        // exists, the setting is cleared so the previous channel's choice does not carry over.
        if (FileStore.fileExists("subs-" + activeSourceKey)) {
            subtitleSetting = FileStore.readFile("subs-" + activeSourceKey);
            return;
        }
        subtitleSetting = null;
    }

    private void resumePlayback() {
        Player currentPlayer = player;
        if (currentPlayer != null && !currentPlayer.getPlayWhenReady()) {
            player.setPlayWhenReady(true);
            Player resumedPlayer = player;
            if (resumedPlayer != null && resumedPlayer.getPlayWhenReady()) {
                statusText.setText("Resumed");
                if (controlsLayout.getVisibility() == View.GONE) {
                    showStatus("Resumed");
                }
                uiHandler.removeCallbacks(hideStatusRunnable);
                // Any earlier hide is cancelled first, so the "Resumed" status always stays
                // visible for a full 2 seconds.
                uiHandler.postDelayed(hideStatusRunnable, 2000L);
            }
        }
    }

    /**
     * The sort runs off the UI thread. The adapter update and view refresh are posted back with
     * runOnUiThread, because views may only be changed on that thread.
     */
        private void hideControlsLater() {
        FullscreenActivity activity = this;
        new Thread(() -> {
            activity.sortChannelList();
            activity.runOnUiThread(() -> {
                activity.channelAdapter.updateItems(activity.channelItems, activity.groupItems, activity.channelOffset, activity.favourites);
                activity.channelAdapter.notifyDataSetChanged();
                activity.refreshChannelView();
            });
        }).start();
    }

    static Runnable getPauseRunnable(FullscreenActivity activity) {
        return activity.pauseRunnable;
    }

    static EditText getCodeInput(FullscreenActivity activity) {
        return activity.searchInput;
    }

    static void setEditing(FullscreenActivity activity, boolean isEditing) {
        activity.inFavEdit = isEditing;
    }

    static void callReloadPlaylist(FullscreenActivity activity) {
        activity.reloadPlaylist();
    }

    static void callScrollList(FullscreenActivity activity, ListView view, int position) {
        activity.scrollList(view, position);
    }

    static void callSelectChannel(FullscreenActivity activity, int position) {
        activity.selectChannel(position);
    }

    /**
     * A null source name or id clears sourceId. An empty id clears lastSourceId. A non-empty id is
     * remembered as lastSourceId.
     */
        private void updateSourceName() {
        if (sourceName != null) {
            String id = sourceId;
            if (id != null) {
                if (!id.isEmpty()) {
                    if (!sourceId.equals(lastSourceId)) {
                        lastSourceId = sourceId;
                    }
                    return;
                }
                lastSourceId = "";
                return;
            }
        }
        sourceId = "";
    }

    private void loadTracks(Tracks tracks) {
        Integer textTrackType = 3;
        // Tracks are read only while both lists are empty. A repeated tracks callback therefore
        // does not add duplicate entries.
        if (!tracks.isEmpty() && audioTracks.isEmpty() && subtitleTracks.isEmpty()) {
            audioGroups = new ArrayList<>();
            textGroups = new ArrayList<>();
            Iterator iterator = tracks.getGroups().iterator();
            int audioGroupIndex = 0;
            int textGroupIndex = 0;
            while (iterator.hasNext()) {
                Tracks.Group group = (Tracks.Group) iterator.next();
                int type = group.getType();
                group.isSupported();
                group.isSelected();
                for (int i = 0; i < group.length; i++) {
                    group.isTrackSupported(i);
                    boolean chosen = group.isTrackSelected(i);
                    Format format = group.getTrackFormat(i);
                    // audio track
                    if (type == 1) {
                        String language = format.language;
                        // MIME prefixes are stripped to get a short codec label, for example
                        // "audio/vnd.dts" becomes "dts".
                        String codec = format.sampleMimeType.replace("audio/", "").replace("vnd.", "");
                        int channelCount = format.channelCount;
                        String trackName;
                        // Language codes that are "und", "Non", empty, or contain "?" or "`" are
                        // treated as unusable. Tracks with more than two channels get the codec
                        // appended, for example "eng" with codec "ac3" shows as "ENG AC3".
                        if (language != null && !language.equals("und") && !language.equals("Non") && !language.equals("")
                                && !language.contains("?") && !language.contains("`")) {
                            if (channelCount > 2) {
                                language = language + " " + codec;
                            }
                            trackName = language.toUpperCase();
                        } else {
                            // The fallback number adds the group index, the track index and 1. For
                            // example, group 0 track 1 shows as "Audio 2".
                            trackName = channelCount > 2 ? codec.toUpperCase() : "Audio " + (audioGroupIndex + i + 1);
                        }
                        if (chosen) {
                            selectedAudio = audioGroupIndex;
                        }
                        // The key holds the group index and the track index as its last two
                        // fields. Saved settings of this shape are parsed back further below to
                        // restore the choice.
                        audioTracks.add(new ChannelItem(trackName, "1-" + type + "-" + audioGroupIndex + "-" + i));
                    }
                    // text track
                    if (type == 3) {
                        String language = format.language;
                        String trackName = format.label;
                        String codec = format.sampleMimeType.replace("application/", "");
                        // Keys for text tracks have the same shape as audio keys, starting with
                        // "3-3-". This lets a saved subtitleSetting be compared directly against
                        // them.
                        String trackKey = "3-" + type + "-" + textGroupIndex + "-" + i;
                        // closed captions follow the auto-captions setting
                        if (codec.contains("cea-")) {
                            if (autoCaptions) {
                                if (subtitleSetting == null) {
                                    subtitleSetting = trackKey;
                                }
                            } else {
                                String current = subtitleSetting;
                                if (current != null && current.equals(trackKey)) {
                                    subtitleSetting = null;
                                }
                            }
                        }
                        // A text track with no language is listed only when autoCaptions is on.
                        if (language != null || autoCaptions) {
                            if (trackName == null) {
                                if (language != null) {
                                    trackName = language.toUpperCase();
                                } else if (!codec.contains("cea-")) {
                                    trackName = codec.toUpperCase();
                                } else if (codec.contains("cea-")) {
                                    trackName = "[CC]";
                                } else {
                                    trackName = "";
                                }
                            }
                            // Empty names, or names containing "?" or "`", become numbered labels,
                            // for example group 1 track 0 shows as "Subs 2".
                            if (trackName.equals("") || trackName.contains("?") || trackName.contains("`")) {
                                trackName = "Subs " + (textGroupIndex + i + 1);
                            }
                            if (chosen) {
                                selectedSubtitle = textGroupIndex;
                            }
                            subtitleTracks.add(new ChannelItem(trackName, "3-" + type + "-" + textGroupIndex + "-" + i));
                        }
                    }
                }
                if (type == 1) {
                    audioGroups.add(group);
                    audioGroupIndex++;
                } else if (type == 3) {
                    textGroups.add(group);
                    textGroupIndex++;
                }
            }
            String audio = audioSetting;
            if (audio != null) {
                Integer groupIndex = VkVideoHelper.parseSegment2(audio);
                Integer trackIndex = VkVideoHelper.parseSegment3(audioSetting);
                // The saved audio choice is applied only when its group index exists in the
                // current stream. A track index that is out of range is caught and logged instead
                // of stopping playback.
                if (player != null && groupIndex.intValue() < audioGroups.size()) {
                    try {
                        Player currentPlayer = player;
                        currentPlayer.setTrackSelectionParameters(currentPlayer.getTrackSelectionParameters().buildUpon().setOverrideForType(new TrackSelectionOverride(((Tracks.Group) audioGroups.get(groupIndex.intValue())).getMediaTrackGroup(), trackIndex.intValue()))
                                .build());
                    } catch (IndexOutOfBoundsException exception) {
                        ErrorLog.logException(exception);
                    }
                }
            }
            String subtitle = subtitleSetting;
            // A subtitle setting containing "off" means subtitles are disabled. Type 3 is then
            // turned off in the else branch.
            if (subtitle != null && !subtitle.contains("off")) {
                Integer groupIndex = VkVideoHelper.parseSegment2(subtitleSetting);
                Integer trackIndex = VkVideoHelper.parseSegment3(subtitleSetting);
                if (player != null && groupIndex.intValue() < textGroups.size()) {
                    try {
                        Player currentPlayer = player;
                        currentPlayer.setTrackSelectionParameters(currentPlayer.getTrackSelectionParameters().buildUpon().setOverrideForType(new TrackSelectionOverride(((Tracks.Group) textGroups.get(groupIndex.intValue())).getMediaTrackGroup(), trackIndex.intValue()))
                                .setTrackTypeDisabled(3, false).build());
                    } catch (IndexOutOfBoundsException exception) {
                        ErrorLog.logException(exception);
                    }
                } else {
                    Player currentPlayer = player;
                    // Parameters are rebuilt only when type 3 is not already present. This avoids
                    // reapplying an identical setting.
                    if (currentPlayer != null && !currentPlayer.getTrackSelectionParameters().disabledTrackTypes.contains(textTrackType)) {
                        Player disablingPlayer = player;
                        disablingPlayer.setTrackSelectionParameters(disablingPlayer.getTrackSelectionParameters().buildUpon().setTrackTypeDisabled(3, true).build());
                    }
                    subtitleSetting = null;
                }
            } else {
                Player currentPlayer = player;
                if (currentPlayer != null && !currentPlayer.getTrackSelectionParameters().disabledTrackTypes.contains(textTrackType)) {
                    Player disablingPlayer = player;
                    disablingPlayer.setTrackSelectionParameters(disablingPlayer.getTrackSelectionParameters().buildUpon().setTrackTypeDisabled(3, true).build());
                }
            }
        }
    }

    private void loadYoutubeVideo(String videoUrl) {
        if (!fullscreen) {
            return;
        }
        // The player is stopped and its view hidden, so the stream and the web player never play
        // at the same time.
        Player currentPlayer = player;
        if (currentPlayer != null) {
            currentPlayer.stop();
        }
        PlayerView view = playerView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        String youtubeVideoId = extractYoutubeId(videoUrl);
        // The web view is configured only once. Later calls just reset it before the new page
        // loads.
        if (!webReady) {
            setupWebView();
            webReady = true;
        } else {
            resetWebView();
        }
        youtubeActive = true;
        String html = fillVideoId(readAsset("yt_player.html"), youtubeVideoId);
        // The page is given the youtube-nocookie.com origin as its base URL, so the embedded
        // player loads as if served from there.
        webView.loadDataWithBaseURL("https://www.youtube-nocookie.com", html, "text/html", "UTF-8", null);
        webContainer.setVisibility(View.VISIBLE);
    }

    // Sorts by channel name for sort types 1 (ascending) and 2 (descending), then renumbers the items
        private void assignPositions(List list, int startIndex) {
        // A missing "chName" makes the comparator log the error and treat the pair as equal. The
        // sort still completes.
        if (sortType == 1) {
            Collections.sort(list, new Comparator() {
                public int compareNames(Map first, Map second) {
                    try {
                        return ((String) first.get("chName")).compareToIgnoreCase((String) second.get("chName"));
                    } catch (NullPointerException exception) {
                        ErrorLog.logException(exception);
                        return 0;
                    }
                }

                @Override
                public int compare(Object first, Object second) {
                    return compareNames((Map) first, (Map) second);
                }
            });
        }
        if (sortType == 2) {
            Collections.sort(list, new Comparator() {
                public int compareNames(Map first, Map second) {
                    try {
                        return ((String) second.get("chName")).compareToIgnoreCase((String) first.get("chName"));
                    } catch (NullPointerException exception) {
                        ErrorLog.logException(exception);
                        return 0;
                    }
                }

                @Override
                public int compare(Object first, Object second) {
                    return compareNames((Map) first, (Map) second);
                }
            });
        }
        // "pos" is renumbered from startIndex, for example startIndex 5 with three items gives 5,
        // 6 and 7. "favPos" is renumbered from 1 within this range, and only on items that already
        // have one.
        for (int i = 0; i < list.size(); i++) {
            Map map = (Map) list.get(i);
            map.put("pos", formatPosition(i + startIndex));
            if (map.get("favPos") != null) {
                map.put("favPos", formatPosition(i + 1));
            }
        }
    }

    static TextView getSubtitleText(FullscreenActivity activity) {
        return activity.subtitleText;
    }

    static int getActiveIndex(FullscreenActivity activity) {
        return activity.activeIndex;
    }

    static void setEpgData(FullscreenActivity activity, JSONObject jSONObject) {
        activity.epgData = jSONObject;
    }

    static void callPreviousDay(FullscreenActivity activity, ListView view) {
        activity.previousDay(view);
    }

    static void callNextDay(FullscreenActivity activity) {
        activity.nextDay();
    }

    static void callSortChannels(FullscreenActivity activity) {
        activity.sortChannelList();
    }

    private void showChannelGroup(final ListView listView, final ChannelListAdapter adapter, int position, final boolean silent) {
        if (groupItems == null) {
            return;
        }
        if (inFavEdit) {
            inFavEdit = false;
            closeGroups();
        }
        if (favoritesChanged) {
            closeFavorites();
        }
        channelOffset = position;
        new Thread(new Runnable() {
            public void run() {

                // A non-zero offset rebuilds channel data only while the saved group is "0";
                // offset 0 (all channels) always rebuilds it.
                if (FullscreenActivity.this.channelOffset != 0) {
                    if (FileStore.readFile("currentGroup").equals("0")) {
                        if (isPaused) sortChannelsByPosition();
                        prepareChannelData();
                    }
                } else {
                    prepareChannelData();
                }

                FullscreenActivity.this.runOnUiThread(new Runnable() {
                    public void run() {

                        if (FullscreenActivity.this.channelOffset != 0) {
                            // Wrap the group index around the group count
                            if (FullscreenActivity.this.channelOffset > minBufferMs) {
                                FullscreenActivity.this.channelOffset = 1;
                            }
                            if (FullscreenActivity.this.channelOffset < 1) {
                                FullscreenActivity.this.channelOffset = minBufferMs;
                            }
                            // Group fields are read at offset - 1 because channelField indexes
                            // groups from 0.
                            String groupName = channelField(FullscreenActivity.this.channelOffset - 1, "name");
                            FullscreenActivity.this.favoritesOpen = FullscreenActivity.this.parseBoolean(channelField(FullscreenActivity.this.channelOffset - 1, "new"));
                            FullscreenActivity.this.categoryName.setText(groupName);

                            if (FullscreenActivity.this.favoritesOpen) {
                                FullscreenActivity.this.favIcon.setBackgroundResource(R.drawable.search_button);
                                FullscreenActivity.this.favButton.setText("Edit");
                            } else {
                                FullscreenActivity.this.favIcon.setBackgroundResource(R.drawable.simultaneously_btn);
                                FullscreenActivity.this.favButton.setText("Favourite");
                            }
                        } else {
                            FullscreenActivity.this.favIcon.setBackgroundResource(R.drawable.simultaneously_btn);
                            FullscreenActivity.this.categoryName.setText("All channels");
                        }

                        listView.setSelection(0);

                        adapter.updateItems(FullscreenActivity.this.channelItems, FullscreenActivity.this.groupItems, FullscreenActivity.this.channelOffset, FullscreenActivity.this.favourites);

                        adapter.notifyDataSetChanged();

                        // With no more rows than fit on screen, the scrollbar and its right
                        // padding are removed so the list uses the full width.
                        if (listView.getCount() <= visibleRows) {
                            listView.setPadding(0, 0, 0, 0);
                            listView.setScrollBarSize(0);
                        } else {
                            float density = FullscreenActivity.this.getResources().getDisplayMetrics().density;
                            listView.setPadding(0, 0, 12, 0);
                            listView.setScrollBarSize(8);
                        }

                        // Saving the group here is what the background step compares with "0" on
                        // the next call.
                        FileStore.writeFile("currentGroup", Integer.toString(FullscreenActivity.this.channelOffset));

                        // When set, the category view is replaced by the channel list, which takes
                        // focus.
                        if (silent) {
                            FullscreenActivity.this.clearChannelList();
                        }

                    }
                });
            }
        }
        ).start();
    }

    private void matchRefreshRate() {
        // Display mode switching is attempted only on API 23+ or on the Amazon TV build.
        if (App.sdkVersion >= 23 || App.AMAZON_TV) {
            ExoPlayer currentPlayer = player;
            if (currentPlayer != null) {
                int frameDelta = 0;
                try {
                    // Counts below 24 are reset to 0, so the first reading after a reset becomes
                    // the full count rather than a small difference.
                    if (this.lastFrameCount < 24) {
                        this.lastFrameCount = 0;
                    }
                    // The rate is the frame counter's growth between calls that run about a second
                    // apart, e.g. 1250 then 1275 gives 25.
                    frameDelta = currentPlayer.getVideoDecoderCounters().renderedOutputBufferCount - this.lastFrameCount;
                    this.lastFrameCount = player.getVideoDecoderCounters().renderedOutputBufferCount;
                } catch (NullPointerException e) {
                    ErrorLog.logException(e);
                    this.lastFrameCount = 0;
                }

                // Deltas under 24 are treated as no measurement, so no display mode can match
                // them.
                if (frameDelta < 24) {
                    frameDelta = 0;
                }

                Integer refreshSetting;
                try {
                    // A missing or non-numeric setting falls back to 0, which neither auto-matches
                    // nor picks a fixed mode.
                    refreshSetting = Integer.valueOf(FileStore.readFile("frameRate"));
                } catch (NumberFormatException e) {
                    ErrorLog.logException(e);
                    refreshSetting = 0;
                }

                // Setting 1 means match the display mode to the measured frame rate
                boolean autoMatch = refreshSetting.intValue() == 1;

                // Matching is tried only on checks 3 to 10, skipping the first samples; if no mode
                // matches, the check runs again after one second.
                if (autoMatch && this.refreshCheckCount > 2 && this.refreshCheckCount <= 10 && this.displayModes != null) {
                    boolean matched = false;
                    for (int modeIndex = 0; modeIndex < this.displayModes.length; ++modeIndex) {
                        // Refresh rates are rounded, so a 23.976 Hz mode matches a delta of 24;
                        // when several modes match, the last one wins.
                        if (frameDelta == Math.round(this.displayModes[modeIndex].getRefreshRate())
                                && this.categories.contains(this.displayModes[modeIndex].getModeId())) {
                            targetModeIndex = this.categories.indexOf(this.displayModes[modeIndex].getModeId());
                            matched = true;
                        }
                    }
                    if (!matched) {
                        refreshHandler.removeCallbacks(refreshRateTask);
                        refreshHandler.postDelayed(refreshRateTask, 1000L);
                    }
                } else if (!autoMatch && this.refreshCheckCount == 1) {
                    if (refreshSetting.intValue() - 2 < this.categories.size()) {
                        targetModeIndex = refreshSetting.intValue() - 2;
                    }
                } else if (this.refreshCheckCount > 10) {
                    appliedModeIndex = -1;
                } else {
                    refreshHandler.removeCallbacks(refreshRateTask);
                    refreshHandler.postDelayed(refreshRateTask, 1000L);
                }
                ++this.refreshCheckCount;
                // A switch restarts the check count at 0, so matching starts again under the new
                // mode; the mode index is passed back as a setting by adding 2.
                if (appliedModeIndex != -1) {
                    if (appliedModeIndex != targetModeIndex) {
                        applyDisplayMode(targetModeIndex + 2, Boolean.FALSE);
                        refreshCheckCount = 0;
                    }
                }
                // Recording the target even without a switch stops the same mode being applied
                // again on the next check.
                appliedModeIndex = targetModeIndex;
            }
        }
    }

    private void clearChannelList() {
        categoryList.setVisibility(View.GONE);
        channelListFooter.setVisibility(View.VISIBLE);
        categoryHeader.setVisibility(View.GONE);
        channelListHeader.setVisibility(View.VISIBLE);
        channelList.setVisibility(View.VISIBLE);
        channelList.announceForAccessibility("Channels");
        channelList.requestFocus();
    }

    private void resolveStream() {

        // YouTube links are played directly; the "avi" branch below does the same. maxRes is
        // parsed but not used.
        if ((channelUrl.contains("youtube.com") || channelUrl.contains("youtu.be")) && !channelId.equals("avi")) {

            if (channelUrl.contains("res=")) {
                String maxRes = channelUrl.split("res=")[1].split("&")[0];
            }

            playUrl(channelUrl);

        } else if ((channelUrl.contains("youtube.com") || channelUrl.contains("youtu.be")) && channelId.equals("avi")) {

            if (channelUrl.contains("res=")) {
                String maxRes = channelUrl.split("res=")[1].split("&")[0];
            }
            playUrl(channelUrl);

        } else if (channelUrl.contains("video.streamhost.example/li") || channelUrl.contains("video.streamhub.example/li")) {
            // Links on these hosts must carry urlid=; without it split(...)[1] throws
            // ArrayIndexOutOfBoundsException.
            String videoId = channelUrl.split("urlid=")[1].split("&")[0];

            if (channelUrl.contains("res=")) {
                String maxRes = channelUrl.split("res=")[1].split("&")[0];
            }
            playUrl("https://youtube.com?v=" + videoId);

        } else if (channelUrl.contains("video.streamhub.example")) {

            if (channelUrl.contains("res=")) {
                String maxRes = channelUrl.split("res=")[1].split("&")[0];
            }
            playUrl("https://youtube.com?v=" + Uri.parse(channelUrl).getQueryParameter("v"));

        } else if (channelUrl.contains("vk.com") || channelUrl.contains("vkontakte.com")) {
            hideWebView();
            if (!channelId.equals("avi")) {
                // fetchVideo returns the title at index 0 and the stream URL at index 1; only
                // archive ("avi") playback shows the title.
                streamUri = Uri.parse(VkVideoHelper.fetchVideo(channelUrl, "live")[1]);
                userAgent = VkVideoHelper.userAgent;
            } else {
                String[] result = VkVideoHelper.fetchVideo(channelUrl, "avi");
                String title = Html.fromHtml(result[0], Html.FROM_HTML_MODE_LEGACY).toString().trim();
                String videoUrl = result[1];
                if (!title.isEmpty()) {
                    counterText.setText(title);
                }
                streamUri = Uri.parse(videoUrl);

                // The helper's user userAgent is set only for remote URLs; a localhost URL keeps
                // whatever userAgent is already set.
                if (!videoUrl.contains("localhost")) {
                    userAgent = VkVideoHelper.userAgent;
                }
            }

        } else {

            hideWebView();
            streamUri = Uri.parse(channelUrl);
        }

    }

    private void cycleAspect(String loadSource) {
        if (loadSource.equals("manual")) {
            hideHint();
            uiHandler2.removeCallbacks(hideTimeBarRunnable);
            timeText.setVisibility(View.VISIBLE);
            uiHandler2.postDelayed(hideTimeBarRunnable, 1200L);

            // Each manual press advances the mode. Mode 1 is the default, so its stored file is
            // deleted rather than written.
            if (++playDelay == 1) {
                FileStore.deleteFile("ar-" + channelId);
            } else {
                FileStore.writeFile("ar-" + channelId, Integer.toString(playDelay));
            }
        } else if (FileStore.fileExists("ar-" + channelId)) {
            // A stored value that cannot be parsed falls back to mode 1 (Letterbox).
            try {
                playDelay = Integer.parseInt(FileStore.readFile("ar-" + channelId));
            } catch (NumberFormatException e) {
                playDelay = 1;
                ErrorLog.logException(e);
            }
        } else {
            playDelay = 1;
        }

        switch (playDelay) {
            case 1:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                timeText.setText("Letterbox");
                break;
            case 2:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                timeText.setText("Fullscreen");
                break;
            case 3:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                timeText.setText("Zoom");
                // Resetting to 0 makes the next manual press return to 1, so presses cycle 1, 2,
                // 3, 1. A stored value outside 1 to 3 changes no resize mode.
                playDelay = 0;
                break;

        }

    }

    /**
     * Updates the banner with the playback position, codec and track info.
     */
        private void showBannerInfo(float currentPosition, float totalDuration, String codecName, int eventProcessingDelay, String subtitleLang, String audioLang) {

        runOnUiThread(() -> {
            // Position and duration are taken only before initialization completes; a zero
            // duration leaves them unchanged.
            if (totalDuration > 0) {
                if (!isInitialized) {
                    playbackSpeed = currentPosition;
                    brightnessLevel = totalDuration;
                    updateProgressDisplay();
                }
            }

            // The codec label is kept when the new name is null, empty or "unknown".
            if (codecName != null && !codecName.isEmpty() && !codecName.equals("unknown")) {
                statusText.setText(codecName.toUpperCase());
                codecText.setText(codecName.toUpperCase());
                if (codecText.getVisibility() == View.GONE) codecText.setVisibility(View.VISIBLE);
            }

            // audioLang must not be null. With audio "en" and subtitles "de" the label reads "de /
            // en"; the view updates only when the text changes.
            String cacheKey3 = subtitleLang + (!audioLang.isEmpty() ? " / " + audioLang : "");

            if (!cacheKey3.equals(cacheKey2)) {
                counterText.setText(cacheKey3);
                cacheKey2 = cacheKey3;
            }

        });
    }

    private String readAsset(String fileName) {
        try {
            InputStream input = getAssets().open(fileName);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The asset is read in 16 KB chunks until read() returns -1, then decoded as UTF-8.
            byte[] buffer = new byte[16384];
            while (true) {
                int read = input.read(buffer, 0, 16384);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            input.close();
            return output.toString("UTF-8");
        } catch (IOException e) {
            ErrorLog.logException(e);
            // A failed read is logged and returns an empty string, so callers get no exception.
            return "";
        }
    }

    // Empties the programme info panel and resets its layout
        private void clearEpgInfo() {
        // The old margins are read before the layout params are replaced so they can be copied
        // onto the new params.
        ViewGroup.MarginLayoutParams oldParams = (ViewGroup.MarginLayoutParams) epgPanel.getLayoutParams();
        epgTimeText.setText("");
        epgIdText.setText("");
        epgInfoText.setText("");
        epgDescriptionText.setText("");
        epgDescriptionText.setVisibility(View.GONE);
        bottomBar3.setVisibility(View.GONE);
        nextTimeText.setText("");
        nextTitleText.setText("");
        nextInfoText.setText("");
        nextDescriptionText.setText("");
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        epgPanel.setLayoutParams(params);
        params.setMargins(oldParams.leftMargin, oldParams.topMargin, oldParams.rightMargin,
                oldParams.bottomMargin);
    }

    // Sets banner info when starting to watch live
        private void showLive() {

        runOnUiThread(() -> {
            progressBar2.setVisibility(View.GONE);
            statusText.setText("Live");
            // The extra channel list is shown only in archive view (viewMode 2).
            if (viewMode == 2) channelList3.setVisibility(View.VISIBLE);
            setPlayerVolume(volumeLevel);

            seekToSaved();
            sendAction("getInfo");
        });
    }

    private void updateGroupCounts() {
        if (channelItems != null) {
            // Counts update only when there are at least two items; bufferedPosition is then the
            // last item index and minBufferMs the group count.
            if (channelItems.size() > 1) {
                bufferedPosition = channelItems.size() - 1;
                groupItems = getCategoryList();
                minBufferMs = groupItems.size();
            }
        }
    }

    /**
     * Resets the saved playback position and time marks.
     */
        private void resetPlaybackMarks() {
        lastPosition = -1;
        // This is -(2^63 - 1), Long.MIN_VALUE + 1, used as a "no time" mark.
        lastActivityTime = -9223372036854775807L;
    }

    private void onPlayerState(int state, String errorMsg) {
        runOnUiThread(() -> {

            // State 1 marks the player dirty and restarts the four-second auto-hide of the
            // controls.
            dirty = state == 1;

            if (state == 1) {

                isInitialized = false;

                uiHandler2.removeCallbacks(keyBackRunnable);
                uiHandler2.postDelayed(keyBackRunnable, 4000L);
                nextButton.setImageResource(R.drawable.btn_play);

            } else if (state == 2) {
                nextButton.setImageResource(R.drawable.btn_pause);

            } else if (state == 0) {
                refreshStatus();
            }
        });
    }

    private void showCurrentChannel() {
        // All per-channel playback state is reset before the new channel is looked up, so nothing
        // carries over from the previous one.
        archiveStart = 0L;
        archiveEnd = 0L;
        dirty = false;
        brightnessLevel = 0.0f;
        playbackSpeed = 0.0f;
        errorShown = false;
        videoReady = false;
        subtitleSelected = false;
        selectedAudioTrack = null;
        autoTracks = true;
        retrying = false;
        switchPending = false;
        resetRetry();
        uiHandler2.removeCallbacks(playbackCheckTask);
        refreshHandler.removeCallbacks(refreshRateTask);
        hideHint();
        toast.cancel();
        String par, chNr;
        // When no channel exists at currentChannel, empty values are used, which means live view
        // with no lock.
        Map buf = channelAt(currentChannel);
        if (buf != null) {
            par = (String) buf.get("par");
            chNr = (String) buf.get("chNr");
        } else {
            par = "";
            chNr = "";
        }

        if (chNr != null && chNr.equals("avi")) {
            viewMode = 2;
        } else {
            viewMode = 0;
        }

        // A locked channel asks for the code unless the "parentCode" file exists; after three
        // attempts it shows a message and moves to channel 1 in the all-channels group.
        if (par != null && !par.isEmpty()) {
            if (!FileStore.fileExists("parentCode")) {
                if (codeAttempts < 3) {
                    showCodeInput(par, currentChannel);
                    return;
                } else {
                    showStatus("Channel locked!");
                    currentChannel = 1;
                    channelOffset = 0;
                    return;
                }
            }
        }

        updateCurrentGroup();
        updateRecentChannels();

        if (viewMode == 2) {
            showArchiveControls();
        } else {
            showOverlayPanel();
        }

        // Playback restarts only for a different channel or when forceReplay is set; otherwise
        // just the auto-hide timer is rearmed. forceReplay is cleared either way.
        if (currentChannel != playingIndex || forceReplay) {
            if (viewMode == 2) hideOverlays();
            startPlayback();
        } else {
            uiHandler2.postDelayed(keyBackRunnable, 4000L);
        }
        forceReplay = false;
    }

    private void sendAction(String action) {
        // The action is inserted without escaping, so it must hold no quote or backslash.
        String message = "{\"action\":\"" + action + "\"}";
        postToYoutube(message);
    }

    private void savePendingState() {
        if (player != null) {
            // Subtitle cues are cleared before release so no stale text stays on screen.
            playerView.getSubtitleView().setCues(null);
            isFullscreen = true;
            resetPlaybackMarks();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    private void sendActionWith(String action, String extra) {
        // extra must already be valid JSON members, for example "\"t\":5"; it is spliced in as
        // given.
        String message = "{\"action\":\"" + action + "\"," + extra + "}";
        postToYoutube(message);
    }

    private void clearWebData() {
        try {
            File webViewDir = new File(getApplicationInfo().dataDir, "app_webview");
            // Errors are logged but never thrown, so a failed cleanup does not stop the caller.
            if (webViewDir.exists()) deleteRecursively(webViewDir);
            WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
            ErrorLog.logMessage("Error clearing quality settings: " + e.getMessage());
        }
    }

    private void hideTransientViews() {
        if (viewMode == 2) {
            if (epgTopBar.getVisibility() == View.VISIBLE) {
                epgTopBar.setVisibility(View.GONE);
                channelList3.setVisibility(View.GONE);
            }
            if (epgBottomBar.getVisibility() == View.VISIBLE) epgBottomBar.setVisibility(View.GONE);
        } else {
            // The first press hides only the expanded info bar and moves focus to the menu; a
            // second press hides the controls.
            if (controlsLayout.getVisibility() == View.VISIBLE && bottomBar3.getVisibility() == View.VISIBLE) {
                bottomBar3.setVisibility(View.GONE);
                menuLayout.requestFocus();
            } else if (controlsLayout.getVisibility() == View.VISIBLE) {
                controlsLayout.setVisibility(View.GONE);
            }
            refreshHandler.removeCallbacks(infoHideTask);
        }
        uiHandler2.removeCallbacks(keyBackRunnable);
        overlayVisible = false;
    }

    private void focusChannelList() {
        if (this.fromCache) {
            if (this.searchHint.getVisibility() == View.VISIBLE) {
                closeFavorites();
                return;
            } else {
                this.channelList.requestFocus();
                return;
            }
        }
        this.channelsLayout.requestFocus();
    }

    private void updateEpgCountdown() {
        if (this.archiveJson == null) {
            return;
        }
        // retryCount is used as the programme length in minutes. With retryCount 30 and
        // archiveOffset 600 seconds, remaining is 1800 - 600 = 1200 seconds, so epgRemaining is
        // 20.
        double totalDuration = this.retryCount * 60;
        double remainingSeconds = totalDuration - this.archiveOffset;
        // Rounding up keeps a partial minute counted, so 59 seconds left still shows +1 and only a
        // full run-out reaches zero.
        this.epgRemaining = (int) Math.ceil(remainingSeconds / 60.0d);
        // When the programme has run out, the archive window moves forward by one programme length
        // and the offset moves back by the same amount, so currentTime + archiveOffset stays where
        // playback actually is.
        if (this.epgRemaining <= 0) {
            this.currentTime += this.retryCount * 60L;
            // This is the new start minus one programme length, computed before archiveOffset is
            // reduced on the next line; swapping the two lines would shift it by another programme
            // length.
            this.cacheExpireTime = (this.currentTime + this.archiveOffset) - (this.retryCount * 60L);
            this.archiveOffset -= this.retryCount * 60;
            // A cached EPG for the channel is shown at once; otherwise an async fetch is started
            // and the countdown text below still shows the value just computed.
            if (EpgCache.archive != null && EpgCache.archive.has(this.channelId)) {
                this.archiveJson = EpgCache.getArchive(this.channelId);
                showArcEpg();
            } else {
                new AsyncTaskClass2().execute(new Void[0]);
            }
        } else if (this.epgRemaining > 0) {
            this.progressBar.setVisibility(View.VISIBLE);
            // Fraction of the programme already played. The cast to float happens before the
            // division; integer division would give 0 for every value short of the end. With
            // retryCount 30 and 20 minutes left, this is 10/30, so the progress is 33.
            float elapsedFraction = (float) (this.retryCount - this.epgRemaining) / this.retryCount;
            int progress = (int) Math.floor(elapsedFraction * 100.0F);
            this.progressBar.setProgress(progress);
        }
        this.offsetView.setText("+" + Integer.toString(this.epgRemaining));
    }

    static TextView getNowPlayingView(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.nowPlayingView;
    }

    static Handler getMainHandler(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.mainHandler;
    }

    static void setKeyHeld(FullscreenActivity fullscreenActivity, boolean value) {
        fullscreenActivity.isKeyHeld = value;
    }

    static void callShowTrackSelector(FullscreenActivity fullscreenActivity) {
        fullscreenActivity.showTrackSelector();
    }

    static void callApplyListState(FullscreenActivity fullscreenActivity, ListView listView, Boolean value) {
        fullscreenActivity.applyListState(listView, value);
    }

    static void callShowTitle(FullscreenActivity fullscreenActivity, String string) {
        fullscreenActivity.showTitle(string);
    }

    private void hideWebView() {
        if (this.webContainer != null && this.webContainer.getVisibility() == View.VISIBLE) {
            this.webView.setBackgroundColor(Color.BLACK);
            this.webView.loadUrl("about:blank");
            this.webContainer.setVisibility(View.GONE);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void sortChannelsByPosition() {
        // favMode is false while the list is being reordered and turns true again once this method
        // is done.
        this.favMode = false;
        // Positions are 1-based, so the range runs from 1 to the end of the channel list.
        List<Map<String, String>> allChannels = this.buildChannelRange(1, this.channelItems.size());
        // A null range still restores favMode, so the flag is never left false after this method
        // returns.
        if (allChannels == null) {
            this.favMode = true;
        } else {
            Collections.sort(allChannels, new Comparator() {

                // The comparison is by numeric origPos. If a value cannot be parsed, the error is
                // logged and the pair counts as equal, so the sort still finishes.
                public int compareMaps(Map leftChannel, Map rightChannel) {
                    try {
                        int leftOrigPos = FullscreenActivity.parsePosition(FullscreenActivity.this, (String) leftChannel.get("origPos"));
                        int rightOrigPos = FullscreenActivity.parsePosition(FullscreenActivity.this, (String) rightChannel.get("origPos"));
                        // Subtraction is used as the comparison result, which assumes positions
                        // are small enough not to overflow an int.
                        return leftOrigPos - rightOrigPos;
                    } catch (IllegalArgumentException ex) {
                        ErrorLog.logException(ex);
                    }
                    return 0;
                }

                @Override
                public int compare(Object leftChannel, Object rightChannel) {
                    return compareMaps((Map) leftChannel, (Map) rightChannel);
                }

            });

            // After sorting, each channel's pos is reset to its original position. Favourites are
            // renumbered 1, 2, 3… in sorted order, with no gaps left by non-favourites.
            int favPosition = 0;
            for (int i = 0; i < allChannels.size(); i++) {
                ((Map<String, String>) allChannels.get(i)).put("pos", ((Map<String, String>) allChannels.get(i)).get("origPos"));
                if (((Map) allChannels.get(i)).get("favPos") != null) {
                    favPosition++;
                    ((Map<String, String>) allChannels.get(i)).put("favPos", this.formatPosition(favPosition));
                }
            }
            this.favMode = true;
        }
    }

    private void updateArcEpg(ListView listView) {

        ErrorLog.logMessage("updateArcEPG");

        if (this.archiveJson == null) {
            return;
        }

        // Epoch seconds, used to pick the programme airing now.
        long currentTimestamp = System.currentTimeMillis() / 1000L;
        clockView.setText(formatTime(this.dayStartTime * 1000L));

        this.epgAdapter = new EpgAdapter(this, this.archiveJson, channelsArray,
                this.channelKey2, this.currentStreamName, Boolean.FALSE, this.channelPos, this.allTimers, this.archiveSetting, this.cacheExpireTime, viewMode);
        listView.setAdapter(this.epgAdapter);

        // When every row fits on screen, the scrollbar and its right padding are removed.
        // Otherwise 12 px of padding leaves room for an 8 px bar.
        if (listView.getCount() <= this.visibleRows) {
            listView.setPadding(0, 0, 0, 0);
            listView.setScrollBarSize(0);
        } else {
            float density = this.getResources().getDisplayMetrics().density;
            listView.setPadding(0, 0, 12, 0);
            listView.setScrollBarSize(8);
        }

        // With visibleRows 7 and a list 700 px high, the current programme is placed 100 * 3 = 300
        // px from the top, which is the middle row. The integer division keeps this value a whole
        // number of rows.
        int currentIndex = findCurrentEpgIndex(this.epgAdapter, currentTimestamp);
        // keep the current programme in the middle of the visible rows
        listView.setSelectionFromTop(currentIndex,
                listView.getHeight() / this.visibleRows * (this.visibleRows / 2));
        listView.requestFocus();
    }

    static Runnable getHideRunnable2(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.marqueeNowPlayingRunnable;
    }

    static boolean isMenuVisible(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.fromCache;
    }

    static void setChannelListShown(FullscreenActivity fullscreenActivity, boolean value) {
        fullscreenActivity.channelListShown = value;
    }

    static void callRefreshEpg(FullscreenActivity fullscreenActivity) {
        fullscreenActivity.refreshEpg();
    }

    static void callHideMenuViews(FullscreenActivity fullscreenActivity) {
        fullscreenActivity.hideMenuViews();
    }

    static void callSeekBy(FullscreenActivity fullscreenActivity, long l) {
        fullscreenActivity.seekBy(l);
    }

    private void toggleClock() {
        if (this.clockView2.getVisibility() == View.VISIBLE) {
            this.clockView2.setVisibility(View.GONE);
            FileStore.writeFile("fsClock", "off");
        } else {
            this.clockView2.setVisibility(View.VISIBLE);
            FileStore.writeFile("fsClock", "on");
            this.clockView2.announceForAccessibility(this.clockView2.getText());
        }
    }

    private void showChannelMenu() {
        this.hideHint();
        this.selectedIndex2 = this.currentChannel;
        // The menu map is rebuilt from the category items each time it opens. Index 0 is skipped,
        // and channels that cannot be resolved are left out.
        this.cache.clear();

        for (int i = 1; i < this.categoryItems.size(); ++i) {
            if (this.channelAt((Integer) this.categoryItems.get(i)) != null) {
                this.cache.put((Integer) this.categoryItems.get(i), ((String) this.channelAt((Integer) this.categoryItems.get(i)).get("chName")));
            }
        }

        this.bottomList.setVisibility(View.VISIBLE);
        MapEntryAdapter adapter = new MapEntryAdapter(this.cache);
        this.bottomList.setAdapter(adapter);
        this.bottomList.setSelection(0);
        this.bottomList.requestFocus();
        // refreshFlag takes the id of the first row, since the selection was just reset to 0.
        this.refreshFlag = this.getItemId2(this.bottomList.getSelectedItemPosition());
        this.bottomList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // navigation and volume keys are left to the list itself
                if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                        && keyCode != KeyEvent.KEYCODE_X && keyCode != KeyEvent.KEYCODE_ENTER
                        && keyCode != KeyEvent.KEYCODE_ESCAPE && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER
                        && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE) {
                    // Centre and volume keys fall through to the list. Other keys are handled
                    // here: the action (key up or down) decides between the menu commands and
                    // paging.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_VOLUME_UP:
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            break;
                        default:
                            // Key-up events: left marks the channel list as shown, A, thumb and
                            // list buttons switch to the selected channel, and back, B or delete
                            // close the menu.
                            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                if (keyCode != KeyEvent.KEYCODE_BACK) {
                                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                        FullscreenActivity.setChannelListShown(FullscreenActivity.this, true);
                                        return true;
                                    }
                                    if (keyCode != KeyEvent.KEYCODE_B && keyCode != KeyEvent.KEYCODE_DEL) {
                                        FullscreenActivity activity;
                                        if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                                            FullscreenActivity.cancelHide(FullscreenActivity.this);
                                            activity = FullscreenActivity.this;
                                            FullscreenActivity.stepChannels(activity,
                                                    FullscreenActivity.resolveChannelNumber(activity,
                                                    FullscreenActivity.getChannelMenuListView(activity).getSelectedItemPosition()));
                                            return true;
                                        }
                                        if (keyCode != KeyEvent.KEYCODE_BUTTON_B) {
                                            if (keyCode != KeyEvent.KEYCODE_BUTTON_THUMBL && keyCode != KeyEvent.KEYCODE_BUTTON_THUMBR) {
                                                return true;
                                            }
                                            FullscreenActivity.cancelHide(FullscreenActivity.this);
                                            activity = FullscreenActivity.this;
                                            FullscreenActivity.stepChannels(activity,
                                                    FullscreenActivity.resolveChannelNumber(activity,
                                                    FullscreenActivity.getChannelMenuListView(activity).getSelectedItemPosition()));
                                            return true;
                                        }
                                    }
                                }
                                FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                        .removeCallbacks(FullscreenActivity.getRetryTask(FullscreenActivity.this));
                                FullscreenActivity.cancelHide(FullscreenActivity.this);
                                return true;
                            }
                            // Key-down events: right pages down by the full item count, which
                            // scrollSelection clamps to the last row. Left pages up only when
                            // canPageUp allows it.
                            if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                                if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                                    return true;
                                }
                                FullscreenActivity activity = FullscreenActivity.this;
                                FullscreenActivity.scrollChannelList(activity, FullscreenActivity.getChannelMenuListView(activity),
                                        FullscreenActivity.getChannelMenuListView(FullscreenActivity.this).getCount());
                                FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                        .removeCallbacks(FullscreenActivity.getRetryTask(FullscreenActivity.this));
                                return true;
                            }
                            if (FullscreenActivity.canPageUp(FullscreenActivity.this)) {
                                FullscreenActivity activity = FullscreenActivity.this;
                                FullscreenActivity.scrollChannelList(activity, FullscreenActivity.getChannelMenuListView(activity),
                                        FullscreenActivity.getChannelMenuListView(FullscreenActivity.this).getCount() * -1);
                                FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                        .removeCallbacks(FullscreenActivity.getRetryTask(FullscreenActivity.this));
                            }
                            return true;
                    }
                }
                // Keys passed to the list still cancel the pending retry, so browsing the menu
                // never lets that task fire.
                FullscreenActivity.getHideHandler(FullscreenActivity.this)
                        .removeCallbacks(FullscreenActivity.getRetryTask(FullscreenActivity.this));
                return false;
            }
        });
        this.bottomList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (FullscreenActivity.getEllipsizedView(FullscreenActivity.this) != null) {
                    FullscreenActivity.getEllipsizedView(FullscreenActivity.this).setEllipsize(TextUtils.TruncateAt.END);
                }

                // The ellipsis on the previously focused row is restored first. When the newly
                // focused title is cut off, hideRunnable2 is scheduled after 600 ms.
                if (view != null) {
                    FullscreenActivity.setFocusedChannelView(FullscreenActivity.this, (TextView) view.findViewById(R.id.textView2));
                    FullscreenActivity.getHideHandler(FullscreenActivity.this).removeCallbacks(FullscreenActivity.getHideRunnable2(FullscreenActivity.this));
                    if (FullscreenActivity.getNowPlayingView(FullscreenActivity.this) != null
                            && FullscreenActivity.getNowPlayingView(FullscreenActivity.this).getLayout() != null
                            && FullscreenActivity.getNowPlayingView(FullscreenActivity.this).getLayout().getEllipsisCount(1) > 0) {
                        FullscreenActivity.getHideHandler(FullscreenActivity.this).postDelayed(FullscreenActivity.getHideRunnable2(FullscreenActivity.this), 600L);
                    }
                    FullscreenActivity activity = FullscreenActivity.this;
                    FullscreenActivity.setEllipsizedView(activity, FullscreenActivity.getNowPlayingView(activity));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.bottomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FullscreenActivity.cancelHide(FullscreenActivity.this);
                FullscreenActivity activity = FullscreenActivity.this;
                FullscreenActivity.stepChannels(activity, FullscreenActivity.resolveChannelNumber(activity, position));
            }
        });
    }

    private void resetPlaybackState() {
        this.epgLoaded3 = false;
        // Track and audio choices are static, so they must be cleared here or they would carry
        // over to the next activity instance.
        audioSetting = null;
        this.currentGroupIndex = -1;
        this.maxIndex = -1;
        subtitleSetting = null;
        this.currentVideoIndex = -1;
        this.bufferedSeconds = -1;
        // audioIndex resets to 1, while the other indices reset to -1 to mean nothing selected.
        this.audioIndex = 1;
        this.audioTracks.clear();
        this.subtitleTracks.clear();
    }

    // archive stream address: start time and current time as utc/lutc parameters
        private void buildStreamUri() {
        this.archiveNow = System.currentTimeMillis() / 1000L;
        // The archive start is currentTime + archiveOffset, in epoch seconds. For example, 1000000
        // + 600 gives utc=1000600.
        this.cacheExpireTime = this.currentTime + this.archiveOffset;
        if (this.currentStreamName.contains("?")) {
            this.archiveUrl = this.currentStreamName + "&utc=" + this.cacheExpireTime + "&lutc=" + this.archiveNow;
        } else {
            this.archiveUrl = this.currentStreamName + "?utc=" + this.cacheExpireTime + "&lutc=" + this.archiveNow;
        }

        this.streamUri = Uri.parse(this.archiveUrl);
    }

    static ListView getChannelMenuListView(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.bottomList;
    }

    static TextView getMenuHintView(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.searchHint;
    }

    static void setFinished(FullscreenActivity fullscreenActivity, boolean value) {
        fullscreenActivity.finished = value;
    }

    static void callSelectRow(FullscreenActivity fullscreenActivity, ListView listView, int n) {
        fullscreenActivity.selectRow(listView, n);
    }

    static void callLoadCurrentChannel(FullscreenActivity fullscreenActivity) {
        fullscreenActivity.loadCurrentChannel();
    }

    static void callRefreshStatus(FullscreenActivity fullscreenActivity) {
        fullscreenActivity.refreshStatus();
    }

    private int daysSince(long l) {
        // Whole days since a millisecond timestamp, rounded toward zero. A future timestamp gives
        // zero or a negative value.
        return (int) ((System.currentTimeMillis() - l) / 86400000L);
    }

    private void hideChannelMenu() {
        this.bottomList.setVisibility(View.GONE);
        this.focusControls();
    }

    private void openAccessScreen() {
        this.startActivity(new Intent(this, AccessActivity.class));
        this.finish();
    }

    private void loadBufferSettings() {
        if (FileStore.fileExists("bufferSize")) {
            try {
                this.bufferSizeMs = Integer.parseInt((String) FileStore.readFile("bufferSize"));
                // A negative setting is treated as 0, so the next step leaves it at 0 and the max
                // buffer falls back to 1000 ms.
                if (this.bufferSizeMs < 0) {
                    this.bufferSizeMs = 0;
                }

                // small values are taken as multiples of 500 ms
                if (this.bufferSizeMs < 500) {
                    this.bufferSizeMs *= 500;
                }
            } catch (NumberFormatException exception) {
                ErrorLog.logException(exception);
                this.bufferSizeMs = 1000;
            }
        } else {
            this.bufferSizeMs = 1000;
        }

        int bufferSizeMs = this.bufferSizeMs;
        // The max buffer is twice the buffer size, for example 1500 gives 3000.
        if (bufferSizeMs == 0) {
            this.maxBufferMs = 1000;
        } else {
            this.maxBufferMs = bufferSizeMs * 2;
        }

        // Over the 50000 ms cap, the max is clamped and the buffer is halved from the unclamped
        // value. For example, 30000 gives a max of 50000 and a buffer of 15000.
        if (this.maxBufferMs > 50000) {
            this.maxBufferMs = 50000;
            this.bufferSizeMs = bufferSizeMs / 2;
        }

        // The buffer size is capped separately, since halving a very large value can still exceed
        // 50000.
        if (this.bufferSizeMs > 50000) {
            this.bufferSizeMs = 50000;
        }
    }

    static int getChannelOffset(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.channelOffset;
    }

    static Runnable getRetryTask(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.retryTask;
    }

    static Runnable getBufferingCheckTask(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.bufferingCheckTask;
    }

    static void setSeeking(FullscreenActivity fullscreenActivity, boolean value) {
        fullscreenActivity.isSeeking = value;
    }

    static void callHideInfoPanel(FullscreenActivity fullscreenActivity) {
        fullscreenActivity.hideInfoPanel();
    }

    static void callPauseStream(FullscreenActivity fullscreenActivity) {
        fullscreenActivity.pauseStream();
    }

    static int getViewMode() {
        return viewMode;
    }

    private boolean deleteRecursively(File file) {
        // Directories are emptied depth-first and deletion stops at the first failure. A null path
        // or a path that does not exist returns false.
        if (file != null && file.isDirectory()) {
            String[] files = file.list();
            if (files != null) {
                for (String child : files) {
                    if (!deleteRecursively(new File(file, child))) {
                        return false;
                    }
                }
            }
            return file.delete();
        } else if (file != null && file.isFile()) {
            return file.delete();
        } else {
            return false;
        }
    }

    private void scrollSelection(ListView listView, int delta) {
        int target = listView.getSelectedItemPosition() + delta;
        // Only out-of-range targets move the selection, to the last or first row. An in-range
        // delta leaves the selection unchanged.
        if (target >= listView.getAdapter().getCount()) {
            listView.setSelection(listView.getAdapter().getCount() - 1);
        } else if (listView.getSelectedItemPosition() + delta <= 0) {
            listView.setSelection(0);
        }
    }

    private void restartPlayback() {
        // Nothing is done while the player is already playing.
        if (this.isPlaying()) {
            return;
        }

        // The status message appears only when the overlay is fully hidden, or as plain text in
        // view mode 0.
        if (!this.epgLoaded3) {
            if (this.controlsLayout.getVisibility() == View.GONE &&
                    this.channelsLayout.getVisibility() == View.GONE &&
                    this.overlayHidden) {
                showStatus("Restarting");
            } else if (viewMode == 0) {
                this.statusText.setText("Restarting...");
            }

            this.overlayHidden = true;
            this.archiveOpen = false;
            this.epgPending = true;
            this.isPrepared = true;
        }

        this.clearPendingState();
        this.showFavoriteList();
        this.handler.removeCallbacks(this.seekTask);
        this.seekStep2 = 0;
        this.speedStep = 0;
        this.isBuffering = false;
    }

    private void loadFfRwButtonsSetting() {
        if (FileStore.fileExists("ffrwButtonsInMenu")) {
            this.timeshiftMode = FileStore.readFile("ffrwButtonsInMenu");
        }
    }

    static boolean isActivityReady(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.activityReady;
    }

    static Runnable getAutoHideRunnable(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.keyBackRunnable;
    }

    static LinearLayout getMenuLeftButtons(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.channelRow;
    }

    static void setElapsedSeconds(FullscreenActivity fullscreenActivity, long l) {
        fullscreenActivity.elapsedSeconds = l;
    }

    static void callLoadMenu(FullscreenActivity fullscreenActivity) {
        fullscreenActivity.loadMenu();
    }

    static void callSetMenuVisible(FullscreenActivity fullscreenActivity, Boolean value) {
        fullscreenActivity.setMenuVisible(value);
    }

    static void setViewMode(int n) {
        viewMode = n;
    }

    private void confirmExit() {
        // The first press shows the prompt for 3 seconds. A second press within that time, while
        // confirmPending is still set, finishes the activity. confirmPending is cleared only
        // outside this method.
        this.uiHandler2.removeCallbacks(this.hideOffsetRunnable);
        this.subtitleText.setVisibility(View.VISIBLE);
        this.uiHandler2.postDelayed(this.hideOffsetRunnable, 3000L);

        if (this.confirmPending) {
            this.uiHandler2.removeCallbacks(this.hideOffsetRunnable);
            this.finish();
        } else {
            this.subtitleText.announceForAccessibility("Confirm Exit");
        }

        this.confirmPending = true;
    }

    private void openSettings() {
        this.analytics.send(new HitBuilders.EventBuilder().setCategory("Launch").setAction("Settings").build());
        Intent intent = new Intent(this, NoListActivity.class);
        startActivity(intent);
    }

    private void loadLrButtonsSetting() {
        if (FileStore.fileExists("lrButtonsInMenu")) {
            this.chCategory = FileStore.readFile("lrButtonsInMenu");
        } else {
            // With no stored setting, chCategory stays as it was. The check below needs it to be
            // non-null.
            this.channelRow = (LinearLayout) this.findViewById(R.id.ll36);
        }

        // "0" selects the ll36 row and any other value selects ll46, overriding the assignment
        // above.
        if (this.chCategory.equals("0")) {
            this.channelRow = (LinearLayout) this.findViewById(R.id.ll36);
        } else {
            this.channelRow = (LinearLayout) this.findViewById(R.id.ll46);
        }
    }

    static boolean isNavigationAllowed(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.canNavigate;
    }

    static RelativeLayout getControlsLayout(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.controlsLayout;
    }

    static EditText getSearchEditText(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.searchField;
    }

    static void setSpeedStep(FullscreenActivity fullscreenActivity, int n) {
        fullscreenActivity.speedStep = n;
    }

    static void callHideMenu(FullscreenActivity fullscreenActivity) {
        fullscreenActivity.fillInfoPanel();
    }

    static void callShowHintOverlay(FullscreenActivity fullscreenActivity) {
        fullscreenActivity.showHintOverlay();
    }

    static boolean isPlaybackFatal(PlaybackException e) {
        return isFatalError(e);
    }

    private void hideHint() {
        uiHandler2.removeCallbacks(hideOffsetRunnable);
        subtitleText.setVisibility(View.GONE);
        confirmPending = false;
    }

    private void showFavoriteList() {
        resetOverlays();

        // When the web view is up in fullscreen, only the overlays are reset; the player is left
        // alone and no last channel, category or URL is saved.
        if (fullscreen && webContainer != null && webContainer.getVisibility() == View.VISIBLE) {
            return;
        }

        if (playerView != null && playerView.getVisibility() != View.VISIBLE) {
            playerView.setVisibility(View.VISIBLE);
        }

        loadAudioTab();
        loadVideoTab();
        saveLastCategory();
        saveLastChannel();
        saveLastUrl();

        byte[] clearKeyResponse = null;
        // The player and its track selector, load control and segment listener are built once and
        // reused; later calls only swap the media item.
        if (player == null) {

            dataSourceFactory = new DefaultMediaSourceFactory(this, new DefaultExtractorsFactory());
            // 2 = prefer extension renderers, 1 = extension renderers on
            int rendererMode = preferExtensions ? 2 : 1;
            DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(FullscreenActivity.this).setExtensionRendererMode(rendererMode);

            trackSelector = new DefaultTrackSelector(this);
            if (isAbr) {
                DefaultTrackSelector.Parameters.Builder parametersBuilder = new DefaultTrackSelector.Parameters.Builder(this);
                parametersBuilder.setAllowVideoNonSeamlessAdaptiveness(true);
                trackSelector.setParameters(parametersBuilder);
            }

            // The buffer settings are passed through unchanged, so a zero bufferSizeMs or maxBufferMs
            // reaches the builder as 0.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 65536))
                .setBufferDurationsMs(50_000, 50_000, ((bufferSizeMs != 0) ? bufferSizeMs : 0), ((maxBufferMs != 0) ? maxBufferMs : 0))
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true)
                .setBackBuffer(maxChunks, useLowLatency)
                .build();

            ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(FullscreenActivity.this);
            playerBuilder.setRenderersFactory(rendererFactory);
            playerBuilder.setLoadControl(loadControl);
            playerBuilder.setTrackSelector(trackSelector);
            player = playerBuilder.build();
            player.addListener(new PlayListenerUni());

            // Segment requests are tracked for every channel type except "avi".
            if (!channelId.equals("avi")) {
                player.addAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onLoadStarted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int retryCount) {

                        Uri uri = loadEventInfo.dataSpec.uri;
                        String p = uri.getPath();
                        String host = uri.getHost();

                        if (p == null) return;

                        // For "/live/ch1/seg5.ts" the directory is "/live/ch1"; for "/seg5.ts" the
                        // slash sits at index 0, so the whole path is kept.
                        int lastSlash = p.lastIndexOf('/');

                        String directoryPath = p;
                        if (lastSlash > 0) {
                            directoryPath = p.substring(0, lastSlash);
                        }

                        // Playlists and key files are not media segments
                        String extrsn = p.substring(lastSlash + 1).toLowerCase();
                        if (p.contains(".m3u8") || extrsn.contains(".m3u8") || extrsn.contains(".key")) return;

                        // When segments start coming from another directory than the one stored,
                        // archive mode is flagged; the new directory is then stored either way.
                        if (FullscreenActivity.getLastUrlId(FullscreenActivity.this) != null &&
                            !FullscreenActivity.getLastUrlId(FullscreenActivity.this).equals(directoryPath)) {
                            FullscreenActivity.setArchiveOpen(FullscreenActivity.this, true);
                        }
                        FullscreenActivity.setCurrentGroupName(FullscreenActivity.this, directoryPath);
                    }
                });
            }

            playerView.setPlayer(player);
        }

        // 0 selects DASH, 1 Smooth Streaming and 2 HLS; any other value sets no MIME type, so the
        // format is taken from the URL.
        int mediaType = lastChannelIndex;
        // A URL containing "m3u8" is always treated as HLS, whatever the group settings say.
        if (streamUri.toString().contains("m3u8")) {
            mediaType = 2;
        } else if (!flgSettings) {
            // pendingIndex is 1-based here, so try 1 reads groupIndexes[0]; each parse error moves
            // to the next type, and the chosen type is remembered in lastChannelIndex for the
            // next call.
            mediaType = groupIndexes[pendingIndex - 1];
            lastChannelIndex = mediaType;
        }

        UUID drmType = C.UUID_NIL;
        // DRM is set up only when drm is set and drmKey is not empty; otherwise items get the
        // no-DRM manager.
        if (drm != null && !drmKey.isEmpty()) {

            String license = drmKey;
            String encKey = "";
            if (drm.contains("clearkey")) {
                if (!App.isEmpty(license)) {
                    // Build a ClearKey JSON response from "kid:key" pairs
                    String[] pairs = license.split(",");
                    StringBuilder sb = new StringBuilder();

                    sb.append("{\"keys\":[");
                    for (int i = 0; i < pairs.length; i++) {
                        // Each comma-separated entry is split at its first colon into a kid and a
                        // key; entries without a colon are dropped.
                        String[] keyValue = pairs[i].trim().split(":", 2);
                        if (keyValue.length == 2) {
                            String hexKid = keyValue[0];
                            String hexKey = keyValue[1];

                            // Hex pairs are converted to base64, and pairs that are not both hex
                            // are copied as they are.
                            if (App.isHex(hexKid) && App.isHex(hexKey)) {
                                hexKid = App.toBase64(hexKid);
                                hexKey = App.toBase64(hexKey);
                            }

                            if (sb.charAt(sb.length() - 1) != '[') sb.append(",");
                            sb.append("{\"kty\":\"oct\",\"kid\":\"").append(hexKid).append("\",\"k\":\"").append(hexKey).append("\"}");
                        }
                    }
                    // Clearing license makes encKey empty, so the ClearKey branch below serves
                    // this built JSON locally instead of calling a license server.
                    clearKeyResponse = sb.append("],\"type\":\"temporary\"}").toString().getBytes(StandardCharsets.UTF_8);
                    license = "";
                }
                drmType = C.CLEARKEY_UUID;
                encKey = license;
            } else if (drm.contains("widevine")) {
                drmType = C.WIDEVINE_UUID;
            } else if (drm.contains("playready")) {
                drmType = C.PLAYREADY_UUID;
            }
            UUID clearKeyUuid = C.CLEARKEY_UUID;
            DrmSessionManager drmSessionManager;
            // A ClearKey drmKey that is empty after trimming leaves encKey empty and also takes the
            // local response path; every other case sends license requests to drmKey as a URL.
            if (drmType.equals(clearKeyUuid) && encKey.isEmpty()) {

                drmSessionManager = new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(clearKeyUuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .build(new LocalMediaDrmCallback(clearKeyResponse));
            } else {

                drmSessionManager = (new DefaultDrmSessionManager.Builder())
                    .setUuidAndExoMediaDrmProvider(drmType, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .build(new HttpMediaDrmCallback(drmKey, new DefaultHttpDataSource.Factory()));

            }
            // The DRM manager is captured by the factory, so it applies to every media item
            // created after this call.
            dataSourceFactory.setDrmSessionManagerProvider(item -> drmSessionManager);
        } else {
            dataSourceFactory.setDrmSessionManagerProvider(item -> DrmSessionManager.DRM_UNSUPPORTED);
        }

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(streamUri);
        if (mediaType == 2) mediaItemBuilder.setMimeType("application/x-mpegURL");
        else if (mediaType == 0) mediaItemBuilder.setMimeType("application/dash+xml");
        else if (mediaType == 1) mediaItemBuilder.setMimeType("application/vnd.ms-sstr+xml");
        MediaItem mediaItem = mediaItemBuilder.build();

        if (player != null) {
            // A msg of "0" outside mode 1, or a reset on switch while msgr is set, stops the
            // player and blanks the view; otherwise the last frame stays visible until the new
            // stream starts.
            if ((errorMessage.equals("0") && viewMode != 1) || (resetOnSwitch && msgr)) {
                playerView.setKeepContentOnPlayerReset(false);
                player.stop();
            } else {
                playerView.setKeepContentOnPlayerReset(true);
            }

            // The channel's own user agent and referer go with every request for its stream.
            Map<String, String> headers = new HashMap<>();
            if (referer != null && !referer.isEmpty()) headers.put("Referer", referer);
            arcEpgCache.setUserAgent(userAgent != null && !userAgent.isEmpty() ? userAgent : null).setDefaultRequestProperties(headers);
            player.setMediaSource(dataSourceFactory.setDataSourceFactory(arcEpgCache).createMediaSource(mediaItem));
            player.prepare();
            // Volume is stored as a percentage; 75 becomes 0.75.
            player.setVolume(volumeLevel / 100f);
            setAspectMode("auto");

            // In mode 2 the saved position is restored before playWhenReady starts playback.
            if (viewMode == 2) seekToSaved();
            player.setPlayWhenReady(true);
        }
    }

    static String getCurrentGroupKey(FullscreenActivity a) {
        return a.channelKey2;
    }

    static Handler getOverlayHandler(FullscreenActivity a) {
        return a.handler;
    }

    static boolean callIsFullscreen(FullscreenActivity a) {
        return a.isFullscreen();
    }

    static String getCurrentCategoryKey(FullscreenActivity a) {
        return a.channelPos;
    }

    /**
     * Shows a seek preview for the web player without seeking it. The target is its current
     * position plus offsetSeconds, kept within 0 and the duration.
     */
        private void updateWebSeekDisplay(long offsetSeconds) {
        // brightnessLevel and playbackSpeed hold the web player's duration and position in
        // seconds, so both are scaled to milliseconds.
        long duration = (long) (brightnessLevel * 1000.0F);
        long position = (long) (playbackSpeed * 1000.0F) + 1000L * offsetSeconds;
        if (position < 0L) {
            position = 0L;
        }
        if (position > duration) {
            position = duration;
        }
        // For example, a position of 40500 ms in a 3600000 ms video with maxProgress 1000 gives
        // floor(0.01125 * 1000) = 11.
        int progress = (int) Math.floor((float) position / duration * maxProgress);
        // The text has the form H:MM:SS, and a zero hour is dropped. So 40500 ms shows as "00:40",
        // and 3723000 ms shows as "1:02:03".
        String elapsed = String.format("%1d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(position),
                TimeUnit.MILLISECONDS.toMinutes(position)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(position)),
                TimeUnit.MILLISECONDS.toSeconds(position)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(position))).replaceAll("^0:", "");
        long remaining = duration - position;
        if (remaining < 0L) {
            remaining = 0L;
        }
        String remainingText = String.format("%1d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(remaining),
                TimeUnit.MILLISECONDS.toMinutes(remaining)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remaining)),
                TimeUnit.MILLISECONDS.toSeconds(remaining)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(remaining))).replaceAll("^0:", "");
        clockView.setText(elapsed);
        clockView2.setText(elapsed);
        chapterText.setText(remainingText);
        infoText2.setText(remainingText);
        // The animated setProgress overload exists only from API 24 (N), so older devices jump
        // straight to the value.
        if (App.sdkVersion >= Build.VERSION_CODES.N) {
            volumeBar.setProgress(progress, true);
            seekBar.setProgress(progress, true);
            return;
        }
        volumeBar.setProgress(progress);
        seekBar.setProgress(progress);
    }

    /**
     * Refreshes the time labels and seek bars once a second, and stores the position so playback
     * can resume. While isInitialized is set (a live seek preview is running), it does nothing and
     * does not reschedule itself.
     */
        private void updateProgressDisplay() {
        long duration;
        long position;

        if (isInitialized) {
            return;
        }
        // The web player's values are used only while its container is visible. Otherwise the
        // ExoPlayer is used, and an unknown or zero duration ends the update without rescheduling.
        if (webContainer == null || webContainer.getVisibility() != View.VISIBLE) {
            if (player == null) {
                return;
            }
            duration = player.getDuration();
            position = player.getCurrentPosition();
            if (duration <= 0) {
                return;
            }
        } else {
            duration = (long) (brightnessLevel * 1000);
            position = (long) (playbackSpeed * 1000);
        }
        long remaining = duration - position;
        if (position < 0) {
            position = 0;
        }
        if (remaining < 0) {
            remaining = 0;
        }
        String elapsed = String.format("%1d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(position),
                TimeUnit.MILLISECONDS.toMinutes(position)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(position)),
                TimeUnit.MILLISECONDS.toSeconds(position)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(position))).replaceAll("^0:", "");
        String remainingText = String.format("%1d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(remaining),
                TimeUnit.MILLISECONDS.toMinutes(remaining)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remaining)),
                TimeUnit.MILLISECONDS.toSeconds(remaining)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(remaining))).replaceAll("^0:", "");
        if (tagLayout.getVisibility() != View.VISIBLE) {
            tagLayout.setVisibility(View.VISIBLE);
        }
        // duration minus remaining is the position before clamping. For example, 90000 of 360000
        // ms with maxProgress 1000 gives a progress of 250.
        int progress = (int) Math.floor((float) (duration - remaining) / duration * maxProgress);
        if (App.sdkVersion >= android.os.Build.VERSION_CODES.N) {
            volumeBar.setProgress(progress, true);  // true = animate smoothly
            seekBar.setProgress(progress, true);
        } else {
            volumeBar.setProgress(progress);
            seekBar.setProgress(progress);
        }

        clockView.setText(elapsed);
        clockView2.setText(elapsed);
        chapterText.setText(remainingText);
        infoText2.setText(remainingText);

        // A finished item is saved with position 0, so the next open starts from the beginning.
        if (position >= duration) {
            position = 0;
        }
        // Remember the playback position, for live streams only once dirty
        if (!isLiveStream() || (isLiveStream() && dirty) ) {
            try {
                FileStore.writeFile(URLEncoder.encode(channelUrl, "UTF-8"), "{\"title\":\"" + channelName + "\",\"saved\":" + (position) + ",\"total\":" + duration + "}");
            } catch (UnsupportedEncodingException e) {
                ErrorLog.logException(e);
            }
        }

        // The callback is removed before posting, so only one pending tick exists at a time.
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, 1000);
    }

    static int getCurrentGroupIndex(FullscreenActivity a) {
        return a.currentGroupIndex;
    }

    static boolean isSeekable(FullscreenActivity a) {
        return a.favoritesOpen;
    }

    static boolean canScrollChannels(FullscreenActivity a) {
        return a.channelListShown;
    }

    private void scrollToBottom(ListView lv) {
        lv.setSelection(lv.getCount() - 1);
    }

    static int getCurrentVideoIndex(FullscreenActivity a) {
        return a.currentVideoIndex;
    }

    private void scrollToTop(ListView lv) {
        lv.setSelection(0);
    }

    static void callRefreshGroupView(FullscreenActivity a, ListView lv, int pos) {
        a.scrollToPosition(lv, pos);
    }

    static String getCurrentGroupTitle(FullscreenActivity a) {
        return a.currentGroupTitle;
    }

    static void callSelectEntry(FullscreenActivity a, int value) {
        a.selectEntry(value);
    }

    static boolean isFavouriteMode(FullscreenActivity a) {
        return a.epgEmpty;
    }

    static TextView getInfoTextView(FullscreenActivity a) {
        return a.clockView;
    }

    static void callRefreshChannelView(FullscreenActivity a, ListView lv, int pos) {
        a.refreshChannelView(lv, pos);
    }

    static void setSourceSelector(FullscreenActivity a, Tracks ac) {
        a.epgCache = ac;
    }

    static boolean getHasExitRequest(FullscreenActivity a) {
        return a.hasExitRequest;
    }

    static void callRefreshState(FullscreenActivity a) {
        a.refreshState();
    }

    static void setSelectedIndex(FullscreenActivity a, int value) {
        a.audioIndex = value;
    }

    static void setSeekOffsetMs(FullscreenActivity a, int value) {
        a.seekPosition = value;
    }

    static void setSavedPositionMs(FullscreenActivity a, long value) {
        a.savedPositionMs = value;
    }

    static void callStepSeek(FullscreenActivity a, int direction) {
        a.stepSeek(direction);
    }

    static String getCurrentPlaylistUrl(FullscreenActivity a) {
        return a.currentCategory;
    }

    /**
     * Loads the EPG for the current channel, either from the in-memory cache or by starting a
     * background task. The visible channel fields are copied first, unless the channel list is
     * showing or viewMode is 1.
     */
        private void loadChannelData()
    {
        if (!channelsVisible && viewMode != 1) {
            channelKey2 = channelId;
            channelName3 = channelName;
            currentStreamName = channelUrl;
            channelPos = channelPosition;
            fallbackIconUrl = logoUrl;
            iconUrl = smallLogoUrl;
            archiveSetting = channelArchive;
        }

        if (EpgCache.archive != null && EpgCache.archive.has(channelKey2)) {
            cachedChannelInfo = EpgCache.getSchedule(channelKey2);
            // The EPG panel appears only when the cached entry is non-empty.
            if (cachedChannelInfo.length() != 0) {
                showEpgPanel();
            }
        } else {
            // When the cached day lies before today, the refresh task loads from that day.
            // dayOffset is then the negative number of days back.
            if (currentTime != 0 &&
                    startOfDay(cacheExpireTime * 1000L) < startOfDay(System.currentTimeMillis())) {
                dayStartTime = startOfDay(cacheExpireTime * 1000L);
                dayOffset = daysSince(dayStartTime * 1000L) * -1;
                // Any running task of the same kind is cancelled first, so only one load of each
                // kind is in flight.
                if (loadTask3 != null) {
                    loadTask3.cancel(true);
                }
                loadTask3 = new ChannelRefreshTask().execute(new Void[0]);
            } else {
                if (epgTask != null) {
                    epgTask.cancel(true);
                }
                epgTask = new ChannelLoadTask().execute(new Void[0]);
            }
        }
    }

    public class ChannelSources {
        public Uri[] uris;
        public String[] names;
    }

    /**
     * Adds the selected channel to the favourites and returns true only when a new entry was
     * appended. It returns false when favourites are disabled or nothing usable is selected.
     */
        private boolean addToFavourites() {
        boolean enabled = this.favMode;
        boolean added = false;
        if (!enabled) {
            return false;
        }
        Map selectedItem;
        try {
            selectedItem = (Map) channelList.getSelectedItem();
            channelPosition = (String) selectedItem.get("pos");
            channelId = (String) selectedItem.get("chNr");
            channelName = (String) selectedItem.get("chName");
            channelUrl = (String) selectedItem.get("chUrl");
            channelUdpUrl = (String) selectedItem.get("chUdp");
            channelParental = (String) selectedItem.get("par");
            logoUrl = (String) selectedItem.get("logo");
            channelLogoSmall = (String) selectedItem.get("logoSmall");
            archiveFlag = (String) selectedItem.get("chArc");
            channelAgent = (String) selectedItem.get("agent");
            channelReferer = (String) selectedItem.get("referer");
            drmType = (String) selectedItem.get("drm");
            drmKey = (String) selectedItem.get("drmKey");
        } catch (Throwable e) {
            ErrorLog.logException(e);
            return false;
        }
        Map favouritesEntry = new ArrayMap<>();
        // Element 0 of channelItems holds the category list, and channels start at index 1. A
        // missing list is created with the entries "Channels" and "Favourites".
        if (getCategoryList() == null) {
            List categoryEntries = new ArrayList<>();
            Map channelsEntry = new ArrayMap<>();
            channelsEntry.put("name", "Channels");
            channelsEntry.put("pos", "0");
            favouritesEntry.put("name", "Favourites");
            favouritesEntry.put("pos", asString(channelItems.size() - 1));
            favouritesEntry.put("new", "true");
            categoryEntries.add(0, channelsEntry);
            categoryEntries.add(1, favouritesEntry);
            channelItems.set(0, categoryEntries);
        }
        // The "Favourites" category is appended only if the last category is not already it.
        if (!categoryField(getCategoryList().size() - 1, "name").contains("Favourites")) {
            List categoryEntries = getCategoryList();
            favouritesEntry.put("name", "Favourites");
            favouritesEntry.put("pos", asString(channelItems.size() - 1));
            favouritesEntry.put("new", "true");
            categoryEntries.add(categoryEntries.size(), favouritesEntry);
            channelItems.set(0, categoryEntries);
        }
        int index = 0;
        while (true) {
            if (index >= favourites.size()) {
                // Not yet a favourite: append a copy of the selected channel
                Map favourite = new ArrayMap<>();
                favourite.putAll(selectedItem);
                favourite.put("gr", "Favourites");
                // pos and origPos equal the index the entry takes in channelItems. favPos is
                // 1-based.
                favourite.put("pos", asString(channelItems.size()));
                favourite.put("origPos", asString(channelItems.size()));
                favourite.put("favPos", asString(favourites.size() + 1));
                favourites.add(favourite);
                channelItems.add(favourite);
                refreshFavourites();
                added = true;
                break;
            }
            if (channelUrl == null || !favoriteField(index, "chUrl").equals(channelUrl)
                    || !favoriteField(index, "chNr").equals(channelId)) {
                index++;
                continue;
            }
            // For an existing favourite, updateFavourite(false) runs only while the favourites
            // list is not being shown.
            if (!favouritesShown) {
                updateFavourite(Boolean.FALSE);
            }
            break;
        }
        // The favourites list is saved in every case that reaches this point, including when the
        // channel was already present.
        FileStore.writeFile("favList", new JSONArray(favourites).toString());
        return added;
    }

    /**
     * Only error code 1002 counts, and only when a BehindLiveWindowException appears somewhere in
     * its cause chain. Every other error returns false.
     */
        private static boolean isFatalError(PlaybackException ex) {
        if (ex.errorCode != 1002) {
            return false;
        }
        Throwable cause = ex.getCause();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Steps the position forward by seekStep plus the accumulated seekStep2 seconds. Live streams
     * only move a preview that is committed later by idleTask. Other streams seek directly.
     */
        private void seekForward() {
        boolean liveStream = isLiveStream();
        // A live stream that has not yet been marked dirty is first told to play through
        // sendCommand.
        if (!liveStream || dirty) {
            if (!liveStream && player != null) {
                // A non-live stream at or past its end does not seek further.
                if (player.getCurrentPosition() >= player.getDuration()) {
                    return;
                }
                if (!player.isPlaying()) {
                    player.prepare();
                    player.setPlayWhenReady(true);
                }
            } else if (!liveStream) {
                return;
            }
        } else {
            sendCommand("play");
        }
        if (liveStream) {
            // For live streams this flag holds off the one-second progress loop, so the preview is
            // not overwritten.
            isInitialized = true;
        }
        // Without continuous seek, each press grows the extra step by speedStep * speedFactor
        // seconds. With continuous seek, the repeating runnable takes over instead.
        if (!continuousSeek) {
            seekStep2 = (int) (seekStep2 + speedStep * speedFactor);
        } else {
            handler.post(seekRunnable);
        }
        long previousOffset = seekPosition;
        int step = seekStep;
        int extraStep = seekStep2;
        // For example, an offset of 5000 ms with seekStep 10 and seekStep2 5 gives 20000 ms. The
        // result is capped at maxSeekMs.
        int target = seekPosition = (int) (previousOffset + (step + extraStep) * 1000L);
        int limit = maxSeekMs;
        if (target > limit) {
            seekPosition = limit;
        }
        long stepSeconds = step + extraStep;
        // The preview step is capped at maxSeekMs in seconds. For example, a limit of 30000 ms
        // caps a 45 second step to 30.
        long appliedSeconds = stepSeconds > limit / 1000 ? limit / 1000 : stepSeconds;
        elapsedSeconds += appliedSeconds;
        if (liveStream) {
            // idleTask is re-posted on every press. It therefore runs only after 500 ms without
            // further seeks.
            uiHandler.removeCallbacks(idleTask);
            updateWebSeekDisplay(elapsedSeconds);
            uiHandler.postDelayed(idleTask, 500L);
        } else {
            seekBy(seekPosition);
        }
        // The progress loop stays stopped while seeking.
        handler.removeCallbacks(progressTask);
    }

    /**
     * Downloads the release APK through DownloadManager, then opens the package installer and
     * closes this activity. A false argument skips the download and ends the update check with 0.
     */
        private void downloadAppUpdate(Boolean enabled) {
        ErrorLog.logMessage("appUpdate");

        if (!enabled) {
            finishUpdateCheck(0);
            return;
        }

        showStatus("Downloading Update");

        final String urlString = "https://downloads.example/howto/android/files/app-store-release"
                + (App.sdkVersion < android.os.Build.VERSION_CODES.M ? "-21" : "") + ".apk";
        final String storage = FullscreenActivity.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/";
        final String fileName = "SmartIPTV.apk";
        final String destination = storage + fileName;
        final Uri uri = Uri.parse("file://" + destination);
        File apkFile = new File(destination);
        // Delete update file if exists
        if (apkFile.exists()) {
            apkFile.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlString));

        request.setDescription("Description");
        request.setTitle("Title");
        request.setDestinationUri(uri);

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        final long downloadId = downloadManager.enqueue(request);

        final File finalDestination = apkFile;
        // Installs the downloaded APK and closes the activity
        final BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                // The completion broadcast fires for every download, so others are ignored.
                if (completedId != downloadId) {
                    return;
                }
                // The content URI uses the authority "<package>.provider". It must match the
                // FileProvider declared for this app.
                Uri contentUri = FileProvider.getUriForFile(ctxt,
                        ctxt.getApplicationContext().getPackageName() + ".provider",
                        finalDestination);
                Intent install = new Intent(Intent.ACTION_VIEW, contentUri);
                install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                if (App.sdkVersion < Build.VERSION_CODES.N) {
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                }
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    ctxt.startActivity(install);
                } catch (ActivityNotFoundException e) {
                    ErrorLog.logException(e);
                    FullscreenActivity.showStatusMessage(FullscreenActivity.this, "Update failed!");
                }

                // The receiver handles only one completion. It then unregisters, and the activity
                // finishes even if starting the installer failed.
                FullscreenActivity.this.unregisterReceiver(this);
                FullscreenActivity.this.finish();
            }
        };
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns a bare video id from a youtube.com "v" parameter or a youtu.be path. Null, empty, an
     * 11-character id, and any other input are returned unchanged.
     */
        private String extractYoutubeId(String url) {
        if (url != null && !url.isEmpty()) {
            // Anything but a bare 11 character id is parsed as a link
            if (!url.matches("^[a-zA-Z0-9_-]{11}$")) {
                try {
                    Uri parsed = Uri.parse(url);
                    String host = parsed.getHost();
                    if (host != null && host.contains("youtube.com")) {
                        String videoId = parsed.getQueryParameter("v");
                        if (videoId != null) {
                            return videoId;
                        }
                    }
                    if (host != null && host.contains("youtu.be")) {
                        String path = parsed.getPath();
                        if (path != null && path.length() > 1) {
                            // The leading slash of the youtu.be path is dropped. For example,
                            // "/abc" becomes "abc".
                            url = path.substring(1);
                        }
                    }
                } catch (Exception e) {
                    ErrorLog.logException(e);
                    return url;
                }
            }
            return url;
        }
        return url;
    }

    private String withVideoId(String template, String videoId) {
        return template.replace("{{VIDEO_ID}}", videoId);
    }

    private void goHome() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
    }

    /**
     * Adds a full-size WebView to the webView container. It sets fullscreen only if that succeeds.
     */
        private void setupWebView2() {
        try {
            // On API 26 and later, a missing WebView provider means no WebView can be created, so
            // this setup is skipped.
            if (Build.VERSION.SDK_INT >= 26 &&
                    WebView.getCurrentWebViewPackage() == null) {
                fullscreen = false;
                return;
            }

            webContainer = (FrameLayout) findViewById(R.id.webView);

            webView = new WebView(this);
            webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            webContainer.addView(webView);

            setupWebView();
            fullscreen = true;
        } catch (Exception e) {
            webView = null;
            fullscreen = false;
        }
    }

    /**
     * Collects the playable local videos of the group of channelAt(currentGroup). These are items
     * whose chNr is "avi" and whose URL is not a YouTube or VK link.
     */
        private ChannelSources buildChannelSources(int currentGroup) {
        List<String> videoUrls = new ArrayList<String>();
        List<String> videoNames = new ArrayList<String>();
        Map<String, ?> obj;
        String url;
        String gr, chNameLast, n;
        // The loop starts at 1 because element 0 of channelItems is the category list.
        for (int x = 1; x < channelItems.size(); x++) {
            obj = channelAt(x);
            gr = (String) obj.get("gr");
            chNameLast = (String) obj.get("chNr");
            url = (String) channelAt(x).get("chUrl");
            n = (String) channelAt(currentGroup).get("gr");
            if (chNameLast != null && chNameLast.equals("avi") &&
                    (url != null && !(url.contains("youtube.com") ||
                            url.contains("youtu.be") || url.contains("vk.com") ||
                            url.contains("vkontakte.com")))) {
                // When the current item has no group, only items that also have a null group are
                // taken. An empty-string group matches nothing.
                if (n == null || n.isEmpty()) {
                    if (n == null && gr == null) {
                        videoUrls.add((String) obj.get("chUrl"));
                        videoNames.add((String) obj.get("chName"));
                    }
                } else if (gr != null && !gr.isEmpty()) {
                    if (gr.equals(n)) {
                        videoUrls.add((String) obj.get("chUrl"));
                        videoNames.add((String) obj.get("chName"));
                    }
                }
            }
        }
        // The uris and names arrays are parallel, and the same index describes the same video.
        Uri[] allMediaUris = new Uri[videoUrls.size()];
        String[] allMediaNames = new String[videoUrls.size()];
        for (int x = 0; x < videoUrls.size(); x++) {
            allMediaUris[x] = (Uri.parse(videoUrls.get(x)));
            allMediaNames[x] = videoNames.get(x);
        }
        ChannelSources selection = new ChannelSources();
        selection.uris = allMediaUris;
        selection.names = allMediaNames;
        return selection;
    }

    static void callScrollListBy(FullscreenActivity activity, ListView view, int delta) {
		activity.scrollListBy(view, delta);
	}

    private void showLoading() {
		clearPendingState();
		showFavoriteList();

		// The spinner is shown only while the controls are hidden.
		if (controlsLayout.getVisibility() == View.GONE &&
				progressBar2.getVisibility() == View.GONE) {
			progressBar2.setVisibility(View.VISIBLE);
		}
		statusText.setText(getResources().getText(R.string.loading));
	}

	// Toggle between editing and browsing the favourites list
	    private void closeGroups() {
		boolean topMessage = false;
		if (!inFavEdit) {
			favEditing = false;
			favButton.setText("Edit");
			channelList.setSelector(R.drawable.white_rectangle);
			// Leaving edit mode writes the favourites to "favList" and flags the change.
			FileStore.writeFile("favList", new JSONArray(favourites).toString());
			favouritesChanged = true;
			topMessage = true;
		}
		else {
			// Switch to edit mode
			favEditing = true;
			favButton.setText("Remove");
			channelList.setSelector(R.drawable.red_rectangle);

			// In dialog state, entering edit mode switches to state 3 and schedules hiding the
			// controls. The adapter is then not refreshed here.
			if (dialogState != 0) {
				dialogState = 3;
				hideControlsLater();
			}
			else {
				topMessage = true;
			}
		}
		if (channelAdapter != null) {
			channelAdapter.setBlink(favEditing);
			if (topMessage) {
				channelAdapter.notifyDataSetChanged();
			}
		}
	}

    private boolean isPlaying() {
		return ((webContainer != null) && (webContainer.getVisibility() == View.VISIBLE));
	}

	// Leave search mode and restore the list header
	    private void closeFavorites() {
		editing = false;
		fromCache = false;
		searchField.setText("");
		searchField.setVisibility(View.GONE);
		searchHint.setVisibility(View.GONE);
		if (favoritesOpen) {
			favIcon.setBackgroundResource(R.drawable.search_button);
			favButton.setText("Edit");
		}
		else {
			favIcon.setBackgroundResource(R.drawable.simultaneously_btn);
			favButton.setText("Favourite");
		}
		buttonsLayout.setVisibility(View.VISIBLE);
		needsRefresh = true;
		pauseStream();
	}

    private void pausePlayback2() {
		if (isPlaying()) {
			postPlayerCommand("pause");
		}
		else {
			Player basePlayer = player;
			if (basePlayer == null) {
				return;
			}
			basePlayer.pause();
		}
		if (epgTopBar.getVisibility() != View.VISIBLE) {
			if (!hidden2) {
				refreshEpgPanel();
			}
		}
		handler.removeCallbacks(progressTask);
		uiHandler2.removeCallbacks(keyBackRunnable);
		nextButton.setImageResource(R.drawable.btn_pause);
	}

    static int getDayOffset(FullscreenActivity activity) {
		return activity.dayOffset;
	}

    static boolean isOverlayActive(FullscreenActivity activity) {
		return activity.overlayActive;
	}

    static Handler getUiHandler2(FullscreenActivity activity) {
		return activity.uiHandler2;
	}

    static void setSelectedGroup(FullscreenActivity activity, Integer group) {
		activity.selectedGroup = group;
	}

    static void callRefreshEpgState(FullscreenActivity activity) {
		activity.refreshEpgState();
	}

    static void callShowCodeInput(FullscreenActivity activity, String code, Integer attempts) {
		activity.showCodeInput(code, attempts);
	}

	// Step the programme guide one day back, no further than the archive allows
	    private void showPreviousDay(ListView listView) {
		JSONObject epgData = EpgCache.archive;
		// Channels that already have guide data in EpgCache are not paged by day.
		if (epgData != null && epgData.has(channelKey2)) {
			return;
		}
		if (dayOffset == 0) {
			dayStartTime = startOfDay(System.currentTimeMillis());
		}
		int offset = --dayOffset;
		int maxDays = archiveDays;
		// archiveDays caps the guide. For example, with archiveDays = 7 the offset is held at -7,
		// and a further press does nothing.
		if (offset < maxDays * -1) {
			dayOffset = maxDays * -1;
			return;
		}
		// dayStartTime is stepped by 86400 each day, so this counts in seconds, unlike the
		// millisecond clock that is passed to startOfDay.
		dayStartTime -= 86400L;

		// Cancel pending EPG tasks
		if (epgTask != null) {
			epgTask.cancel(true);
		}
		if (loadTask3 != null) {
			loadTask3.cancel(true);
		}
		// The running guide loads are cancelled first so that a late result from the previous day
		// cannot overwrite the new one.
		loadTask3 = new ChannelRefreshTask().execute(new Void[0]);
	}

    private void moveFavourite(int from, int to) {
		if (favMode) {
			Map<String, String> channelFrom;
			Map<String, String> channelTo;
			try {
				// Get channels from favorites
				channelFrom = (Map) channelList.getItemAtPosition(from);
				channelTo = (Map) channelList.getItemAtPosition(to);
				// Throws if either is null
				if (channelFrom == null || channelTo == null) {
					throw new NullPointerException("One of the channel objects is null");
				}
			} catch (Throwable t) {
				ErrorLog.logException(t);
				return;
			}

			try {
				int indexA = indexOfGroupPosition(channelFrom.get("favPos"));
				int indexB = indexOfGroupPosition(channelTo.get("favPos"));

				// Reorder favourites
				favourites.remove(indexA - 1);  // Remove moved favorite
				favourites.add(indexB - 1, channelFrom);  // Add in new position
			} catch (NumberFormatException error) {
				ErrorLog.logException(error);
				return;
			}

			// Ignore if favorites list is empty
			if (!favourites.isEmpty()) {
				for (int i = 0; i < favourites.size(); i++) {   // Cycle favorites list
					channelFrom = channelItemAt(i);
					// Favourites sit at the end of channelItems. For example, with 50 items and 3
					// favourites, favourite i is stored at index 47 + i, and both pos and origPos
					// are rewritten to match.
					channelFrom.put("pos", formatPosition(channelItems.size() - favourites.size() + i));      // Update position number
					channelFrom.put("origPos", formatPosition(channelItems.size() - favourites.size() + i));
					channelFrom.put("favPos", formatPosition(i + 1));              // Also update favorite position
					// Puts the renumbered favourite back in its slot in the tail of channelItems,
					// so pos and favPos stay in step with list order.
					channelItems.set(i + channelItems.size() - favourites.size(), channelFrom);   // Update list
				}
				persistFavourites();

				// Refresh adapters
				channelAdapter.updateItems(channelItems, groupItems, channelOffset, favourites);
				channelAdapter.notifyDataSetChanged();
			}
		}

	}

    private boolean canMoveUp(ListView list) {
		boolean atFirst = false;
		// True when the last item is selected, despite the method name.
		if (list.getSelectedItemPosition() == list.getCount() - 1) { // if the last item is selected
			atFirst = true;
		}
		return atFirst;
	}

    private void showStatus2(String message) {
		toast.cancel();
		toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		// Replaces any toast still showing, so fast repeated messages don't queue up.
		toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 252, 153);
		toast.show();
	}

    private void enterSearchMode() {
		fromCache = true;
		channelRow.setVisibility(View.GONE);
		searchField.setVisibility(View.VISIBLE);
		channelsLayout.announceForAccessibility("Search");
		buttonsLayout.setVisibility(View.GONE);
		favIcon.setBackgroundResource(R.drawable.search_mode_icon);
		categoryName.setText("Search");
		favButton.setText("Favourite");
		searchField.requestFocus();
		searchField.addTextChangedListener(new SearchTextWatcher(this));
		// Search keys act on key-up only. Back, B and Escape all leave the search, and Down moves
		// focus into the channel list.
		searchField.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_UP)
				{
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							FullscreenActivity.resumeChannel(FullscreenActivity.this);
							return true;
						}
						if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							FullscreenActivity.getChannelList2(FullscreenActivity.this).requestFocus();
							return true;
						}
						if (keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_ESCAPE) {
							FullscreenActivity.resumeChannel(FullscreenActivity.this);
							return true;
						}
				}
				// Swallow media, paging and channel keys while typing
				return keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_PAGE_DOWN || keyCode == KeyEvent.KEYCODE_BUTTON_L2 || keyCode == KeyEvent.KEYCODE_BUTTON_R2 || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN;
			}
		});
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the previous and the search IME actions submit. Every editor action is
				// consumed.
				if (actionId == EditorInfo.IME_ACTION_PREVIOUS || actionId == EditorInfo.IME_ACTION_SEARCH) {
					FullscreenActivity.updateStatus(FullscreenActivity.this);
				}
				return true;
			}
		});
	}

    private void resumePlayback3() {
		if (isPlaying()) {
			postPlayerCommand("play");
		}
		else {
			Player basePlayer = player;
			// Play is refused once the position has reached the duration, so a finished stream is
			// not restarted.
			if (basePlayer == null || (basePlayer.getCurrentPosition() >= player.getDuration())) {
				return;
			}
			player.play();
		}
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
		uiHandler2.removeCallbacks(keyBackRunnable);
		// The controls auto-hide 4 seconds after playback resumes. pausePlayback2 cancels this, so
		// a paused screen stays visible.
		uiHandler2.postDelayed(keyBackRunnable, 4000L);
		nextButton.setImageResource(R.drawable.btn_play);
	}

    static TextView getSubHeaderText(FullscreenActivity activity) {
		return activity.subHeaderText;
	}

    static long getLastEventTime(FullscreenActivity activity) {
		return activity.lastEventTime;
	}

    static GroupListAdapter getChannelAdapter2a(FullscreenActivity activity) {
		return activity.channelAdapter2a;
	}

    static void setPendingIndex(FullscreenActivity activity, int pendingIndex) {
		activity.pendingIndex = pendingIndex;
	}

    static void callToggleClock(FullscreenActivity activity) {
		activity.toggleClock();
	}

    static void callClearCodeInput(FullscreenActivity activity) {
		activity.clearCodeInput();
	}

	// Step the programme guide one day forward, back to today at most
	    private void focusList(ListView listView) {
		if (EpgCache.archive != null) {
			if (EpgCache.archive.has(channelKey2)) {
				return;
			}
		}

		// Forward paging stops at today. Reaching offset 0 reloads the live guide instead of a
		// dated day.
		if (++dayOffset >= 0)
			dayOffset = 0;

		if (dayOffset == 0) {
			// Zero marks the live day. showPreviousDay re-derives the start of the day from the
			// clock when it leaves offset 0.
			dayStartTime = 0L;
			clockView.setVisibility(View.GONE);

			// Cancel pending EPG tasks
			if (epgTask != null) {
				epgTask.cancel(true);
			}
			if (loadTask3 != null) {
				loadTask3.cancel(true);
			}

			epgTask = new ChannelLoadTask().execute(new Void[0]);
			return;
		}

		dayStartTime = dayStartTime + 86400L;

		// Cancel pending EPG tasks
		if (epgTask != null) {
			epgTask.cancel(true);
		}
		if (loadTask3 != null) {
			loadTask3.cancel(true);
		}

		loadTask3 = new ChannelRefreshTask().execute(new Void[0]);
	}

    private void removeFavourite(Boolean isLocalFileUri) {
		// Favorites only
		if (favMode) {
			Map<String, String> clickedItem;
			try {
				clickedItem = (Map) channelList.getSelectedItem();
			} catch (Throwable t) {
				ErrorLog.logException(t);
				return;
			}
			// Remove favorite based on view position or channel
			boolean updateFlag = false;
			int originalPosition = 0;
			String channelUrl, channelId, originalPos, favoritePos;
			if (!isLocalFileUri) {
				channelId = clickedItem.get("chNr");
				channelUrl = clickedItem.get("chUrl");
				for (int i = 0; i < favourites.size(); i++) {
					if ((favoriteField(i, "chUrl").equals(channelUrl)) && (favoriteField(i, "chNr").equals(channelId))) {
						originalPos = favoriteField(i, "pos");
						originalPosition = indexOfGroupPosition(originalPos);
						favourites.remove(i);               // Remove from favorites
						updateFlag = true;                  // Something was removed
						break;                              // Stop searching
					}
				}
			} else {
				for (int i = 0; i < favourites.size(); i++) {
					favoritePos = clickedItem.get("pos");
					originalPosition = indexOfGroupPosition(favoritePos);
					if (favoriteField(i, "pos").equals(formatPosition(originalPosition))) {
						favourites.remove(i);               // Remove from favorites
						updateFlag = true;                  // Something was removed
						break;                              // Stop searching
					}
				}
			}
			// Save updated favorites
			FileStore.writeFile("favList", new JSONArray(favourites).toString());

			if (updateFlag) {
				// Remove from channel list
				channelItems.remove(originalPosition);
			}
			// Update remaining channels accordingly
			if (!favourites.isEmpty()) {
				for (int i = 0; i < favourites.size(); i++) {    // Cycle favorites list
					clickedItem = channelItemAt(i);
					// Same renumbering as after a move: the favourite tail of channelItems is
					// rebuilt so that pos and favPos stay contiguous after the removal.
					clickedItem.put("pos", formatPosition(channelItems.size() - favourites.size() + i));      // Put position number
					clickedItem.put("origPos", formatPosition(channelItems.size() - favourites.size() + i));
					clickedItem.put("favPos", formatPosition(i + 1));              // Favorite pos.
					channelItems.set(channelItems.size() - favourites.size() + i, clickedItem);   // Update list
				}
				persistFavourites();

				// Refresh adapters
				channelAdapter.updateItems(channelItems, groupItems, channelOffset, favourites);
				channelAdapter.notifyDataSetChanged();
			}
			else {
				// With no favourites left, the last category entry is dropped.
				getCategoryList().remove(getCategoryList().size() - 1);
				persistFavourites();
				// Refresh adapter
				if (isLocalFileUri) {
					// Refresh channel list
					refreshListView(channelList, channelAdapter, 1, false);
				} else {
					channelAdapter.updateItems(channelItems, groupItems, channelOffset, favourites);
					channelAdapter.notifyDataSetChanged();
				}
			}
			for (int k = 0; k < categoryItems.size(); k++) {
				// Drops category entries that equal the removed position or that lie past
				// bufferedPosition. k is stepped back after each removal so the shifted next entry
				// is not skipped.
				if ((((Integer) categoryItems.get(k)).equals(originalPosition)) || (((Integer) categoryItems.get(k)).intValue() > bufferedPosition)) {
					categoryItems.remove(k);
					k--;
				}
			}
		}
	}

    private boolean isFirstSelected(ListView list) {
		boolean atLast = false;
		// True when the first item is selected, despite the local name.
		if (list.getSelectedItemPosition() == 0) { // if the first item is selected
			atLast = true;
		}
		return atLast;
	}

    private void postToYoutube(String command) {
		if (webView != null && webContainer.getVisibility() == View.VISIBLE) {
			// The command is inserted into the script unquoted, so callers must pass a valid
			// JavaScript expression.
			String js = "javascript:window.postMessage(" + command + ", '*');";
			webView.evaluateJavascript(js, null);
			return;
		}
		ErrorLog.logMessage("WARNING: youtubePlayerView is null or not visible");
	}

    private void togglePlayPause() {
		if (isPlaying()) {
			// For the web player, dirty decides whether the press pauses or resumes. Otherwise the
			// player's own state chooses.
			if (dirty) {
				pausePlayback2();
				return;
			}
			resumePlayback3();
			return;
		}
		Player basePlayer = player;
		if (basePlayer != null) {
			if (basePlayer.isPlaying()) {
				pausePlayback2();
				return;
			}
			resumePlayback3();
		}
	}

    static TextView getHeaderText(FullscreenActivity activity) {
		return activity.headerText;
	}

    static int getSavedCount(FullscreenActivity activity) {
		return activity.savedCount;
	}

    static ListView getEpgList(FullscreenActivity activity) {
		return activity.epgList;
	}

    static void setLastQuery(FullscreenActivity activity, String lastQuery) {
		activity.lastQuery = lastQuery;
	}

    static void callGoHome(FullscreenActivity activity) {
		activity.goHome();
	}

    static void callResetSelection(FullscreenActivity activity) {
		activity.resetSelection();
	}

	// Hide the info panels and return to the channel list or to playback
	    private void restoreLayout() {
		bottomBar2.setVisibility(View.GONE);
		clockView.setVisibility(View.GONE);
		epgPanel2.setVisibility(View.GONE);
		if (!channelsVisible) {
			channelsLayout.setVisibility(View.GONE);
		} else {
			categoryList.setVisibility(View.GONE);
			epgLayout.setVisibility(View.VISIBLE);
			aboutPanelTop.setVisibility(View.VISIBLE);
			aboutPanelBottom.setVisibility(View.VISIBLE);
			channelList.setVisibility(View.VISIBLE);
			channelList.announceForAccessibility("Channels");
			channelList.requestFocus();
			loadChannelFromMap();
		}
		// Show search field again if searching
		if (fromCache) {
			searchField.setVisibility(View.VISIBLE);
		}
		if (overlayVisible) {
			loadMenu();
		}
		// Cleared after restoring, so a second call only hides the panels.
		channelsVisible = false;
	}

	// Move focus to the visible controls panel
	    private void focusControls() {
		// In mode 2 focus goes to the seek bar, and the controls hide after 4 seconds. Other modes
		// focus the inner controls.
		if (playerMode == 2) {
			if (epgTopBar.getVisibility() == View.VISIBLE) {
				seekControls.requestFocus();
				seekBar.setSelected(true);
				uiHandler2.postDelayed(keyBackRunnable, 4000L);
				return;
			}
		} else if (controlsLayout.getVisibility() == View.VISIBLE) {
			menuLayout.requestFocus();
		}
	}

	// Show details of the programme that starts at the selected time
	    private void playCurrentEpg() {
		channelScroll.scrollTo(0, 0);
		System.currentTimeMillis();

		if ((archiveJson != null) && (archiveJson.length() != 0)) {
			for (int i = 0; i < archiveJson.optJSONArray("epg").length(); i++) {
				// start values are parsed as longs, so a non-numeric entry throws
				// NumberFormatException out of this method.
				if (currentTime == Long.parseLong(archiveJson.optJSONArray("start").optString(i))) {
					programmeName = archiveJson.optJSONArray("epg").optString(i);
					// Description comes either as an array or as an object keyed by index
					try {
						if (archiveJson.optJSONArray("desc") == null) {
							programmeDescription = archiveJson.optJSONObject("desc").optString(String.valueOf(i)).replaceAll("<br />", "\n");
						} else {
							programmeDescription = archiveJson.optJSONArray("desc").optString(i).replaceAll("<br />", "\n");
						}
					} catch (NullPointerException e) {
						programmeDescription = "";
					}
					programmeStart = archiveJson.optJSONArray("start").optInt(i);
					programmeStop = archiveJson.optJSONArray("stop").optInt(i);
					programmeMinutes = (programmeStop - programmeStart) / 60;
					// The remaining time is rounded up. For example, a 30 minute programme with
					// 125 seconds elapsed gives ceil((1800-125)/60) = 28.
					remainingMinutes = (int) Math.ceil((programmeMinutes * 60 - archiveOffset) / 60.0);
					if (remainingMinutes >= 0) {
						progressBar.setVisibility(View.VISIBLE);
						int minutes = programmeMinutes;
						// Percent elapsed. For example, with minutes = 30 and 28 remaining, the
						// bar is floor(2/30*100) = 6. A zero-length programme divides by zero
						// here.
						progressBar.setProgress((int) Math.floor((float) (minutes - remainingMinutes) / minutes * 100.0F));
					}

					// start and stop are epoch seconds, so they are scaled to milliseconds for
					// Date.
					long startMs = programmeStart * 1000L;
					Date startTime = new Date(startMs);
					String startClock = new SimpleDateFormat("HH:mm").format(startTime);
					long endMs = programmeStop * 1000L;
					Date endTime = new Date(endMs);
					String endClock = new SimpleDateFormat("HH:mm").format(endTime);
					channelName2.setText(startClock + " - " + endClock);
					epgIdText.setText(programmeName);
					channelText.setText(programmeName);
					if (!programmeDescription.isEmpty()) {
						descriptionView.setText(programmeDescription);
						descriptionView.setVisibility(View.VISIBLE);
					} else {
						descriptionView.setText("");
						descriptionView.setVisibility(View.GONE);
					}
					offsetView.setText("+" + Integer.toString(remainingMinutes));
					aspectText.setText("");
					elapsedView.setText("");
					bufferText.setText("");
					return;
				}
			}
			// A selected start time with no matching entry leaves the previous details on screen.
			return;
		}
		clearEpgDetails();
	}

	// Open the channel's archive at the given start time in an external player
	    private void launchArchive(String streamPidOrUrl, Long epgStartTime) {
		hideWebView();
		archiveNow = System.currentTimeMillis() / 1000L;
		String streamUrl = (String) channelAt(Integer.parseInt(streamPidOrUrl)).get("chUrl");
		String channelName = (String) channelAt(Integer.parseInt(streamPidOrUrl)).get("chName");
		String channelId = (String) channelAt(Integer.parseInt(streamPidOrUrl)).get("chNr");
		String encodedUrl;

		// Archive parameters are appended with & when the URL already has a query, and with ?
		// otherwise. utc is the programme start and lutc is the current time in seconds.
		if (streamUrl.contains("?")) {
			encodedUrl = streamUrl + "&utc=" + epgStartTime + "&lutc=" + archiveNow;
		} else {
			encodedUrl = streamUrl + "?utc=" + epgStartTime + "&lutc=" + archiveNow;
		}
		Uri videoUri = Uri.parse(encodedUrl);
		videoUri.getHost();
		Intent intent = new Intent(Intent.ACTION_VIEW);

		analytics.send(new HitBuilders.EventBuilder().setCategory("Launch").setAction("Player Archive").build());
		intent.putExtra("title", channelName);
		intent.setDataAndType(videoUri, "video/*");

		try {
			// A missing handler for the video intent surfaces as a RuntimeException, which is
			// logged rather than crashing the screen.
			startActivity(intent);
		} catch (RuntimeException e) {
			ErrorLog.logException(e);
		}
	}

    static Runnable getClockTask(FullscreenActivity activity) {
		return activity.clockTask;
	}

    static long getStartTime(FullscreenActivity activity) {
		return activity.startTime;
	}

    static ProgressBar getProgressBar2(FullscreenActivity activity) {
		return activity.progressBar2;
	}

    static void setBackgroundTask(FullscreenActivity activity, AsyncTask task) {
		activity.backgroundTask = task;
	}

    static boolean callAddToFavourites(FullscreenActivity activity) {
		return activity.addToFavourites();
	}

    static void callRestoreSavedState(FullscreenActivity activity) {
		activity.restoreSavedState();
	}

    private void selectGroup(int mode) {
		// Seconds since the epoch; used both as lutc in the archive URL and as the reference point
		// for browsing.
		currentUtc = System.currentTimeMillis() / 1000L;
		viewMode = 1;
        handler.removeCallbacks(showMenuRunnable);
		if (mode != 0) {
			// A non-zero mode seeks to currentTime plus archiveOffset; zero restarts the programme
			// from its start. Example: currentTime 1000 and archiveOffset 300 give utc=1300.
			timeOffset = currentTime + archiveOffset;
		} else {
			archiveOffset = 0;
			timeOffset = currentTime;
		}
		loadChannelFromMap();
		lastChannelPos = channelPos;
		// The archive query is appended to the stream name with '&' when it already has a query.
		if (currentStreamName.contains("?"))
			archiveUrl = currentStreamName + "&utc=" + timeOffset + "&lutc=" + currentUtc;
		else
			archiveUrl = currentStreamName + "?utc=" + timeOffset + "&lutc=" + currentUtc;
		streamUri = Uri.parse(archiveUrl);

        // Prefer the cached archive EPG for this channel, and go to the network only when the
        // cache is missing or has no entry for it.
        JSONObject cached = EpgCache.archive;
        if (cached != null && cached.has(channelId)) {
            archiveJson = EpgCache.getArchive(channelId);
        } else {
            loadEpgArchive();
        }
        updateChannelInfo();
        playCurrentEpg();
		// When entered from live, the player is not restarted here; fromLive is then cleared so
		// later calls do restart playback.
		if (!fromLive) {
			showLoading();
			resumePlayback2();
		}
		fromLive = false;
		// archiveMode is set only after the URL, EPG and playback are prepared.
		archiveMode = true;
	    showOverlayPanel();
	}

    private void showArchiveList() {
        if (archiveList.size() > 0) {
			arrowView.setBackgroundResource(R.drawable.arrow_down);
        } else {
			arrowView.setBackgroundResource(R.drawable.arrow_down_off);
        }
        overlay2.setVisibility(View.VISIBLE);
        overlay2.requestFocus();
        overlay2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Действия выполняются при отпускании клавиши; при нажатии запоминается, было ли оно коротким
                boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
                if (!isDown) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_B || keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                        // Each handled key-up calls receiverData afterwards, so that call runs
                        // after every action in this listener.
                        FullscreenActivity.receiverData(FullscreenActivity.this);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        if (FullscreenActivity.isMenuOpen(FullscreenActivity.this)) {
                            FullscreenActivity.toggleFullscreen(FullscreenActivity.this);
                            FullscreenActivity.receiverData(FullscreenActivity.this);
                        }
                        return true;
                    }
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            FullscreenActivity.receiverData(FullscreenActivity.this);
                            return true;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (FullscreenActivity.isMenuOpen(FullscreenActivity.this)) {
                                // Down acts by view mode: 0 opens the archive, 1 moves to the next
                                // programme, 2 moves to the next day; any other mode does nothing
                                // but still falls through to receiverData.
                                if (FullscreenActivity.getViewMode() == 0) {
                                    // The hint is shown only when the Down press was short, that
                                    // is, when its first down event had repeat count 0.
                                    if (FullscreenActivity.isShortPress(FullscreenActivity.this)) {
                                        FullscreenActivity.showHintView(FullscreenActivity.this);
                                    }
                                    FullscreenActivity.showArchive(FullscreenActivity.this);
                                } else if (FullscreenActivity.getViewMode() == 1) {
                                    FullscreenActivity.selectNextProgram(FullscreenActivity.this);
                                } else if (FullscreenActivity.getViewMode() == 2) {
                                    FullscreenActivity.selectNextDay(FullscreenActivity.this);
                                }
                            } else {
                                FullscreenActivity.showControls(FullscreenActivity.this);
                            }
                            FullscreenActivity.receiverData(FullscreenActivity.this);
                            return true;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            FullscreenActivity.hideChannelWindow(FullscreenActivity.this);
                            FullscreenActivity.receiverData(FullscreenActivity.this);
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            FullscreenActivity.showLockMenu(FullscreenActivity.this);
                            FullscreenActivity.receiverData(FullscreenActivity.this);
                            return true;
                        default:
                            return false;
                    }
                }
                // Down events of keys handled on release are consumed so the default handling,
                // such as Back closing the activity, never runs.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_B || keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    event.startTracking();
                    FullscreenActivity.setShortPress(FullscreenActivity.this, event.getRepeatCount() == 0);
                    return true;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up is the only key that acts on key-down, so holding it repeats the
                        // spin.
                        FullscreenActivity.spinUp(FullscreenActivity.this, "manual");
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        event.startTracking();
                        FullscreenActivity.setShortPress(FullscreenActivity.this, event.getRepeatCount() == 0);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private void loadEpgArchive() {
		// With no channel set, "ext" is assumed; saveAudioSetting then keys the setting by audioCh
		// instead.
		if (channelSet == null) {
			channelSet = "ext";
		}
        JSONObject params = new JSONObject();
		try {
            // The channel id is URL-encoded before it goes into the form; if encoding or a put
            // fails, the error is logged and the request is still sent with the fields that were
            // set.
            params.put("channel", URLEncoder.encode(channelId, "UTF-8"));
            // day carries currentTime, the programme start, in seconds.
            params.put("day", currentTime);
            params.put("epgId",epgIdentifier);
            params.put("utc", 0);
		} catch (JSONException | UnsupportedEncodingException e) {
			ErrorLog.logException(e);
		}
		archiveJson = HttpClient.parseJson(HttpClient.post("https://epg.media-backend.example/common/scripts/get_epg_archive.php", params));
	}

    private void updateChannelInfo() {
		if (favPos != null) {
			favoriteLayout.setVisibility(View.VISIBLE);
			channelNumberText.setText(favPos);
		} else {
			favoriteLayout.setVisibility(View.GONE);
			channelNumberText.setText(channelPos);
		}
		headerText.setText(currentName);
		// fallLogo is used when it is non-empty; otherwise the icon is fetched by channel id, so
		// an empty string counts as missing.
		String logo = fallLogo;
		if (logo != null && !logo.isEmpty()) { // Если логотип указан и он валиден — используем его
			Glide.with(App.context)
					.load(logo)
					.into(channelIcon2);
		} else { // В противном случае — загружаем с сервера по id канала
			String fallbackUrl = "https://img.media-backend.example/icons/" + channelId + ".png";
			Glide.with(App.context)
					.load(fallbackUrl)
					.into(channelIcon2);
		}
		groupText.setText(host1 + " - " + currentStreamName);
	}

    private void showTitle(String channelIndex) {
		// The id stays empty unless a YouTube-style URL is recognised; getQueryParameter may set
		// it to null, which the check further on also handles.
		String youtubeId = "";
		if (channelIndex != null) {
			hideWebView();
            // channelIndex must be a decimal position; a non-numeric value throws
            // NumberFormatException, which is not caught here.
            String channelUrl = (String) getChannelAtPosition(Integer.parseInt(channelIndex)).get("chUrl");
			String channelName = (String) getChannelAtPosition(Integer.parseInt(channelIndex)).get("chName");
            String channelId = (String) getChannelAtPosition(Integer.parseInt(channelIndex)).get("chNr");
			Uri mYouTube = Uri.EMPTY;
			String host = "";
			try {
				mYouTube = Uri.parse(channelUrl);
				host = mYouTube.getHost();
			} catch (NullPointerException e) {
				ErrorLog.logException(e);
			}

			if (channelUrl != null && channelUrl.contains("http://youtu.be/")) {
                youtubeId = channelUrl.replace("http://youtu.be/", "");
			} else if (channelUrl != null && channelUrl.contains("https://youtu.be/")) {
                youtubeId = channelUrl.replace("https://youtu.be/", "");
			} else if (channelUrl != null && channelUrl.contains("youtube.com")) {
                youtubeId = mYouTube.getQueryParameter("v");
			} else if (channelUrl != null && (channelUrl.contains("youtube.streamhub-eu.example/li") || channelUrl.contains("youtube.streamhub-app.example/li"))) {
                youtubeId = mYouTube.getQueryParameter("urlid");
			} else if (channelUrl != null && (channelUrl.contains("vk.com") || channelUrl.contains("vkontakte.com"))) {
				// For VK links the helper returns the title in slot 0 and a playable URL in slot
				// 1; that URL may itself be a YouTube link.
				String[] data = VkVideoHelper.fetchVideo(channelUrl, "avi");
				channelName = data[0];
				mYouTube = Uri.parse(data[1]);
				try {
					host = mYouTube.getHost();
				} catch (NullPointerException e) {
					ErrorLog.logException(e);
				}
				if (host != null && host.contains("youtube.com")) {
					try {
                        youtubeId = mYouTube.getQueryParameter("v");
					} catch (NullPointerException e) {
						ErrorLog.logException(e);
					}
				}
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			// Both a known host and a non-empty id are needed to hand off to YouTube; otherwise
			// the URL opens in any video player.
			if (host != null && youtubeId != null && !youtubeId.isEmpty()
					&& (host.contains("youtube.com") || host.contains("youtu.be") || host.contains("streamhub-eu.example") || host.contains("streamhub-app.example"))) {
				analytics.send(new HitBuilders.EventBuilder().setCategory("Launch").setAction("Youtube").build());
                intent.putExtra("VIDEO_ID", youtubeId);
                intent.setData(Uri.parse("https://www.youtube.com/watch?v=" + youtubeId));
			} else {
				analytics.send(new HitBuilders.EventBuilder().setCategory("Launch").setAction("Player").build());
				// A playlist is attached only for "avi" channels that are not YouTube or VK links.
				if (channelUrl != null && channelId != null && channelId.equals("avi") && !channelUrl.contains("youtube.com") && !channelUrl.contains("youtu.be") && !channelUrl.contains("vk.com") && !channelUrl.contains("vkontakte.com")) {
					ChannelSources channels = buildChannelSources(Integer.parseInt(channelIndex));
					Uri[] playlistUris = channels.uris;
					String[] playlistNames = channels.names;
					// Playlists longer than 500 entries are not attached, which keeps the intent
					// extras bounded.
					if (playlistUris.length <= 500) {
						intent.putExtra("video_list", playlistUris);
						intent.putExtra("video_list.name", playlistNames);
					}
				}
				intent.putExtra("title", channelName);
				intent.setDataAndType(mYouTube, "video/*");
			}

			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				ErrorLog.logException(e);
			} catch (RuntimeException e2) {
				ErrorLog.logException(e2);
				intent.removeExtra("video_list");
				intent.removeExtra("video_list.name");
				startActivity(intent);
			}

		}
	}

    static View getOverlayView(FullscreenActivity activity) {
		return activity.overlayView;
	}

    static Tracks getEvents(FullscreenActivity activity) {
		return activity.events;
	}

    static List getArchiveList(FullscreenActivity activity) {
		return activity.archiveList;
	}

    static void setLastSelection(FullscreenActivity activity, int selection) {
		activity.lastSelection = selection;
	}

    static void callResetPlayer(FullscreenActivity activity) {
		activity.resetPlayer();
	}

    static void callShowInfoBar(FullscreenActivity activity) {
		activity.showInfoBar();
	}

    private void moveSelection2(ListView list, int direction) {
        // At the first row going up, or the last row going down, selection does not move; in list
        // mode during seeking it triggers a reload, and at the end only when dayOffset is not 0.
        if (list.getSelectedItemPosition() == 0 && direction == -1 * cols) {  // Если на первом элементе и идем вверх
			if (isList && isSeeking) {
                resetAndDrawLine(list);
            }
        } else if (list.getSelectedItemPosition() == list.getAdapter().getCount() - 1 && direction == cols) {
			if (isList && isSeeking && dayOffset != 0) {
                requestLayout(list);
            }
        } else if (list.getSelectedItemPosition() + direction >= list.getAdapter().getCount()) { // Если выходим за пределы списка вниз
            list.setSelection(list.getAdapter().getCount() - 1);
        } else if (list.getSelectedItemPosition() + direction < 0) { // Если выходим за пределы списка вверх
            // Просто переходим к первому элементу
            list.setSelection(0);
        } else {
			int pos = list.getSelectedItemPosition() + direction;
			// Keeps the new selection near the vertical middle. Example: height 600 and cols 4
			// give 600 / 4 * 2 = 300 px from the top.
			int topOffset = list.getHeight() / cols * (cols / 2);
            list.setSelectionFromTop(pos, topOffset);
        }
    }

    private void hideMenu2() {
        overlay2.setVisibility(View.GONE);
    }

    private void loadChannelData3() {
        // Читаем параметры пользователя из приватного хранилища
        userId = FileStore.readFile("myUzer");
        privateList = FileStore.readFile("privateList");
        secret = FileStore.readFile("secret");
        epgIdentifier = FileStore.readFile("epgId");

        // Формируем параметры запроса
        JSONObject params = new JSONObject();
        try {
            params.put("cid", userId);
            params.put("keep", privateList);
            params.put("secret", secret);
            params.put("arc", 0);
        } catch (JSONException e) {
            ErrorLog.logException(e);
        }

        // Если канальный лист нужно обновить или локальный файл не готов — качаем с сервера
        if (FileStore.fileExists("chListUpdate") || !FileStore.fileExists("privateList")
                || !FileStore.fileExists("chData")) {
            ErrorLog.logMessage("Reading chData from Server!");
            InputStream in = HttpClient.openStream("https://media-backend.example/common/scripts/get_data_local_fs.php", params);

            File tmpFile = new File(App.context.getFilesDir() + File.separator + "chData");
            if (in != null) {
                // The stream overwrites chData in place; a copy that fails part-way is deleted, so
                // the next start downloads the list again.
                try (in; FileOutputStream out = new FileOutputStream(tmpFile, false)) {
                    byte[] data = new byte[8192];
                    int count;
                    while ((count = in.read(data)) != -1) {
                        out.write(data, 0, count);
                    }
                } catch (IOException e) {
                    ErrorLog.logException(e);
                    tmpFile.delete();
                }
                int kb = Integer.parseInt(String.valueOf(tmpFile.length() / 1024));
            }

			// Парсим полученный chData и строим список категорий
			channelItems = HttpClient.parseChannels(HttpClient.loadCache("chData"));
			// A list with one entry or fewer is treated as no playlist, so the update flag stays
			// set and the next start downloads again.
			if (channelItems.size() > 1) {
				groupItems = getCategoryList();
				FileStore.deleteFile("chListUpdate");
				FileStore.deleteFile("sortSet");
			} else {
				ErrorLog.logMessage("No playlist on server!");
			}
		} else {
			// Иначе читаем из локального файла
			ErrorLog.logMessage("Reading chData from Memory!");
			channelItems = HttpClient.parseChannels(HttpClient.loadCache("chData"));
            if (channelItems.size() > 1) {
                groupItems = getCategoryList();
            }
			if (!extraEpgLoaded) {
				ErrorLog.logMessage("Extra EPG data not found!");
                HttpClient.parseChannels(HttpClient.openStream("https://media-backend.example/common/scripts/get_data_local_fs.php", params));
            }
        }
        if (channelItems.size() > 1) {
            saveFavoritesAndPostJson();
        }
    }

	// Показ спиннера загрузки и текста статуса
	    private void showLoading2() {
		buildStreamUri();
		showFavoriteList();
		if (controlsLayout.getVisibility() == View.GONE && progressBar2.getVisibility() == View.GONE) {
			progressBar2.setVisibility(View.VISIBLE);
		}
		statusText.setText(getResources().getText(R.string.loading));
	}

	// Перемотка: накопление шага и применение сдвига позиции
	    private void updatePlaybackPosition2() {
		boolean playing = isPlaying();
		// mStartTrack decides whether the start command is sent before seeking.
		if (playing && !mStartTrack) {
			startPlayback("play");
		} else {
			Player current;
			if (!playing && (current = player) != null) {
				if (!current.isPlaying()) {
					player.prepare();
					player.setPlayWhenReady(true);
				}
			} else if (!playing) {
				return;
			}
		}
		if (playing) {
			prepared = true;
		}
		if (!isSeeking) {
			seekStep = (int) (seekStep + seekAmount * seekSpeed);
		} else {
			handler.post(seekTask);
		}
		// Обновление позиции перемотки с ограничением по максимальному сдвигу
		seekPosition = (int) (seekPosition + (seekMs + seekStep) * -1 * 1000L);
		if (seekPosition < maxSeekMs * -1) {
			seekPosition = maxSeekMs * -1;
		}
		long step = seekMs + seekStep;
		// The same step in seconds is clamped at -maxSeekMs / 1000 before it is subtracted from
		// seekTotal.
		if (step < maxSeekMs * -1 / 1000) {
			step = maxSeekMs * -1 / 1000;
		}
		seekTotal -= step;
		if (playing) {
			uiHandler.removeCallbacks(idleTask);
            updateTcText(seekTotal);
			// While playing, the seek is shown first and applied by idleTask after 500 ms of no
			// further input; each new step restarts that delay.
			uiHandler.postDelayed(idleTask, 500L);
		} else {
			seekBy(seekPosition);
		}
		handler.removeCallbacks(progressTask);
	}

    static TextView getInfoView(FullscreenActivity activity) {
		return activity.infoView;
	}

    static String getProgramTitle(FullscreenActivity activity) {
		return activity.programTitle;
	}

    static Integer getSelectedId(FullscreenActivity activity) {
		return activity.selectedId;
	}

    static void setNowPlaying(FullscreenActivity activity, String text) {
		activity.nowPlaying = text;
	}

    static void callSelectItem(FullscreenActivity activity, int first, int second) {
		activity.selectItem(first, second);
	}

    static void callHideInfoBar(FullscreenActivity activity) {
		activity.hideInfoBar();
	}

	// Включить режим паузы
	    private void pausePlayback3() {
		ErrorLog.logMessage("arcPause");
		Player current = player;
		if (current != null) {
			if (current.isPlaying()) {
				player.setPlayWhenReady(false);
			}
			statusText.setText("Paused");

			// The overlay panel is not shown while focusLock is set.
			if (!focusLock) {
				showOverlayPanel();
			}
			handler.removeCallbacks(progressTask);
		}
	}

    private void loadChannelFromMap() {
		if (currentGroupChannels != null) {
			channelId = (String) currentGroupChannels.get("chNr");
			currentName = (String) currentGroupChannels.get("chName");
			currentStreamName = (String) currentGroupChannels.get("chUrl");
			host1 = (String) currentGroupChannels.get("gr");
			channelPos = (String) currentGroupChannels.get("pos");
			fallLogo = (String) currentGroupChannels.get("logo");
			fallLogoSmall = (String) currentGroupChannels.get("logoSmall");
			favPos = (String) currentGroupChannels.get("favPos");
			curProgTitle = (String) currentGroupChannels.get("chArc");
			userAgent = (String) currentGroupChannels.get("agent");
			referer = (String) currentGroupChannels.get("referer");
			drmType = (String) currentGroupChannels.get("drm");
			drmKey = (String) currentGroupChannels.get("drmKey");
		}
	}

	// Сохранить выбор аудиодорожки для канала в FileStore
	    private void saveAudioSetting(String audioId) {
		// The audio choice is stored per channel id, or per position when the id is "ext".
		FileStore.writeFile("audio-" + (channelId.equals("ext") ? channelPosition : channelId), audioId);
	}

	// Перемотка на deltaMs относительно текущей позиции
	    private void seekBy(long deltaMs) {
		if (isPlaying()) {
			// The position is clamped to the range from 0 to webDuration before seekTo is sent.
			float newPos = webPosition + deltaMs;
            if (newPos < 0) {
                newPos = 0;
            }
			if (newPos > webDuration) {
				newPos = webDuration;
			}
            sendCommand("seekTo", "\"time\":" + newPos);
		} else {
			Player current = player;
			if (current == null) {
				ErrorLog.logMessage("No active player for seek");
				return;
			}
			current.seekTo(current.getCurrentPosition() + deltaMs);
			updateProgressDisplay();
		}
		// Both accumulators are reset after every seek so the next presses start from zero.
		seekPosition = 0;
		seekTotal = 0L;
	}

    static boolean isChannelsVisible(FullscreenActivity activity) {
		return activity.channelsVisible;
	}

    static String getSession(FullscreenActivity activity) {
		return activity.session;
	}

    static String getCurrentGroup(FullscreenActivity activity) {
		return activity.currentGroup;
	}

    static void setTcView(FullscreenActivity activity, TextView view) {
		activity.tcView = view;
	}

    static void callApplyFilter(FullscreenActivity activity, Boolean value) {
		activity.applyFilter(value);
	}

    static void callRefreshChannelList(FullscreenActivity activity) {
		activity.refreshChannelList();
	}

    private void loadChannelAt() {
		currentUtc = System.currentTimeMillis() / 1000L;
		currentGroupChannels = getChannelAtPosition(currentChannel);
		if (epgData != null) {
			// With no current EPG, currentTime is 0 and the offset becomes the full epoch time.
			currentTime = epgData.optInt("start1");
		} else {
			currentTime = 0L;
		}
		// The offset is how far the current programme has run. Example: start 1000 and now 1600
		// give 600, so playback resumes 600 s into it.
		archiveOffset = (int) (currentUtc - currentTime);
		fromLive = true;
		selectGroup(archiveOffset);
	}

    private boolean readSelectedChannel2() {
		channelsVisible = true;
		boolean skip = false;
		try {
            Map item = (Map) lv2.getSelectedItem();
            channelId = channelSet = (String) item.get("chNr");
            currentName = chName = (String) item.get("chName");
            currentStreamName = (String) item.get("chUrl");
            channelPos = (String) item.get("pos");
            fallLogo = (String) item.get("logo");
            fallLogoSmall = (String) item.get("logoSmall");
            curProgTitle = (String) item.get("chArc");
            curCategory = (String) item.get("par");
            try {
                // A missing or non-numeric archive value falls back to 15 days.
                archiveDays = Integer.parseInt(curProgTitle);
            } catch (NumberFormatException ex) {
                archiveDays = 15;
            }
        } catch (Throwable e) {
            ErrorLog.logException(e);
            skip = true;
        }
		return !skip;
	}

    private void loadEpgData() {
        // The remote fetch runs only when parameters exist; any cached EPG is then merged over the
        // result, which may be null.
        if (this.epgParams.length() > 0) {
            this.currentGroupObject2 = HttpClient.parseJson(HttpClient.post("https://data.example/common/scripts/get_epg_multi.php", this.configJson));
        }
        if (EpgCache.multi != null) {
            this.currentGroupObject2 = EpgCache.getMulti(this.currentGroupObject2);
        }
        if (this.currentGroupObject2 != null) {
            // A missing response counts as empty. Otherwise only the string "true" in "empty" (any
            // case) counts as empty.
            this.epgEmpty3 = Boolean.valueOf(this.currentGroupObject2.optString("empty"));
        }
        else
            this.epgEmpty3 = true;
    }

    private void selectAudioTrack(String uri, Integer position) {
        VkVideoHelper.parseSegment1(uri);
        Integer j = VkVideoHelper.parseSegment2(uri);
        Integer k = VkVideoHelper.parseSegment3(uri);
        if (this.player != null) {
            this.player.setTrackSelectionParameters(this.player.getTrackSelectionParameters()
                    .buildUpon()
                    .setOverrideForType(new TrackSelectionOverride(((Tracks.Group) this.audioGroups.get(j))
                            .getMediaTrackGroup(), k))
                    .build());
        }
        // Stores the track URI both in memory and on disk, so the choice survives a restart.
        this.trackType = 1;
        this.audioSetting = uri;
        this.selectedAudioIndex = position;
        saveAudioSetting(uri);
    }

    private void refreshStatus() {
        try {
            // Deletes the saved position stored under the URL-encoded base URL, so a finished
            // stream is not resumed.
            FileStore.deleteFile(URLEncoder.encode(this.channelUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            ErrorLog.logException(e);
        }
        if (isPlaying()) {
            runWebCommand("stopVideo");
        } else if (this.player != null) {
            this.player.stop();
        }
        // Modes 2 and 3 advance to the next channel when playback stops, unless forceNext is set.
        // In every other case the overlay is shown and progress updates stop.
        if ((this.continuousPlayMode != 2 && this.continuousPlayMode != 3) || this.forceNext) {
            // The channel info is shown only when no other panel covers the screen.
            if (this.epgBottomBar.getVisibility() != View.VISIBLE
                    && this.channelsLayout.getVisibility() != View.VISIBLE
                    && this.aboutLayout.getVisibility() != View.VISIBLE
                    && this.controlsFrame.getVisibility() != View.VISIBLE) {
                showChannelInfo();
            }
            updateProgressDisplay();
            this.handler.removeCallbacks(this.progressTask);
            this.uiHandler2.removeCallbacks(this.keyBackRunnable);
            this.nextButton.setImageResource(R.drawable.btn_pause);
            this.epgUpdating = true;
            return;
        }
        playNext();
    }

    private void resumePlayback2() {
        if (this.player != null && !this.player.getPlayWhenReady()) {
            this.player.setPlayWhenReady(true);
        }
        this.statusText.setText("Resumed");
        this.handler.removeCallbacks(this.progressTask);
        this.handler.post(this.progressTask);
        this.uiHandler2.removeCallbacks(this.keyBackRunnable);
        // The overlay hides 4 seconds after resuming unless some other action cancels it.
        this.uiHandler2.postDelayed(this.keyBackRunnable, 4000L);
    }

    private void fetchEpgArchive() {
        JSONObject params = new JSONObject();
        try {
            params.put("channel", URLEncoder.encode(this.channelKey2, "UTF-8"));
            params.put("day", this.dayStartTime);
            params.put("epgId", this.epgIdentifier);
            params.put("utc", 0);
        } catch (JSONException | UnsupportedEncodingException e) {
            ErrorLog.logException(e);
        }
        String response = HttpClient.post("https://data.example/common/scripts/get_epg_archive.php", params);
        this.archiveJson = HttpClient.parseJson(response);
    }

    private void resetPlayerState() {
        viewMode = 0;
        this.dayOffset = 0;
        this.bottomBar3.setVisibility(View.GONE);
        showCurrentChannel();
    }

    private void advanceTimeshift() {
        this.hasExitRequest = true;
        if (viewMode == 1) {
            // Wall-clock time is in seconds, to match the units of archiveOffset and currentTime.
            this.archiveNow = System.currentTimeMillis() / 1000;
            this.uiHandler2.removeCallbacks(this.bannerTask);
            this.uiHandler2.removeCallbacks(this.nextDayRunnable);
            if (!this.isSeeking) {
                // Each press without an active seek grows the accumulated step by seekStep times
                // playbackRate, truncated to int. With a step of 10 and a rate of 1, each press
                // adds 10.
                this.seekStep2 = (int) (this.seekStep2 + (this.seekStep * this.playbackRate));
            } else {
                this.handler.post(this.seekTask);
            }
            // The step is the base seekStepSeconds plus the accumulated step, capped at maxSeekMs
            // in seconds. With a 15 s base and 30 s accumulated, the increment is 45 s.
            long increment = this.seekStepSeconds + this.seekStep2;
            if (increment > this.maxSeekMs / 1000) {
                increment = this.maxSeekMs / 1000;
            }
            this.elapsedSeconds += increment;
            String formattedTime = Util.getStringForTime(new StringBuilder(), new Formatter(),
                    this.elapsedSeconds * 1000);
            // Only forward offsets get a "+" prefix; zero and negative values are shown as
            // formatted.
            if (this.elapsedSeconds > 0) {
                formattedTime = "+" + formattedTime;
            }
            this.statusText.setText(formattedTime);
            // The target is the current position plus the increment in milliseconds; it is only
            // seeked to when it lies within the buffered position reported by the player.
            long targetPos = this.player.getCurrentPosition() + increment * 1000;
            if (targetPos <= this.player.getBufferedPosition()) {
                this.player.seekTo(targetPos);
                this.archiveOffset = (int) (this.archiveOffset + increment);
            } else {
                // Beyond the buffered range: step further into the archive, or go back to live
                if (this.archiveNow > this.archiveOffset + this.currentTime + increment) {
                    this.archiveOffset = (int) (this.archiveOffset + (increment + 1));
                    this.hidden = false;
                    // The delay here is currentIndex, used as milliseconds, and the same value
                    // paces the progress refresh below.
                    this.uiHandler2.postDelayed(this.nextDayRunnable, this.currentIndex);
                } else {
                    // Pins the offset to the gap between now and the current time, so the position
                    // equals live.
                    this.archiveOffset = (int) (this.archiveNow - this.currentTime);
                    this.archiveUrl = this.currentStreamName;
                    this.streamUri = Uri.parse(this.archiveUrl);
                    this.hidden = true;
                    this.uiHandler2.postDelayed(this.bannerTask, this.currentIndex);
                    this.statusText.setText("Live");
                }
            }
            this.handler.removeCallbacks(this.progressTask);
            this.handler.postDelayed(this.progressTask, this.currentIndex);
            showOverlayPanel();
        }
    }

    private String getSelectedStartTime() {
        try {
            Map item = (Map) this.categoryList.getSelectedItem();
            return (String) item.get("start");
        } catch (Throwable t) {
            ErrorLog.logException(t);
            return "0";
        }
    }

    private void resetAndReload() {
        viewMode = 0;
        this.bottomBar3.setVisibility(View.GONE);
        this.uiHandler2.removeCallbacks(this.keyBackRunnable);
        this.handler.removeCallbacks(this.progressTask);
        if (this.categoryItems.size() > 1) {
            // With more than one category item, the current channel is swapped for item 1 and the
            // old one is kept as the previous channel.
            this.selectedIndex2 = this.currentChannel;
            this.currentChannel = (Integer) this.categoryItems.get(1);
        }
        showCurrentChannel();
    }

    private void applyDisplayMode(int delay, Boolean force) {
        // Below API 23 display modes are skipped unless the app-wide override is set.
        if (Util.SDK_INT < 23 && !App.forceDisplayModes) {
            return;
        }
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        this.handler.removeCallbacks(this.modeTask);
        // A forced call only defers modeTask by 1200 ms and marks lastKeyCode; the actual mode
        // change happens later.
        if (force) {
            this.lastKeyCode = 1;
            this.handler.postDelayed(this.modeTask, 1200);
            return;
        }
        try {
            this.lastKeyCode = 0;
            this.currentMode2 = this.defaultDisplay.getMode();
            // The mode argument is offset by 2. Values 0 and 1 mean "use the preferred mode"; from
            // 2 upward they index categories and displayModes, so both lists must line up.
            int selected = delay - 2;
            if (selected < 0) {
                // No explicit mode chosen: fall back to the preferred display mode
                if (this.currentModeIndex != this.preferredModeIndex) {
                    DisplayModeHelper.setPreferredMode(params, (Integer) this.categories.get(this.preferredModeIndex));
                    window.setAttributes(params);
                    this.currentMode2 = this.displayModes[this.preferredModeIndex];
                    this.activeModeIndex = this.preferredModeIndex;
                    this.currentModeIndex = this.preferredModeIndex;
                }
            } else if (((Integer) this.categories.get(selected)).intValue() != this.currentMode2.getModeId()) {
                DisplayModeHelper.setPreferredMode(params, (Integer) this.categories.get(selected));
                window.setAttributes(params);
                this.currentMode2 = this.displayModes[selected];
            }
            this.handler.removeCallbacks(this.modeTask);
        } catch (NullPointerException e) {
            ErrorLog.logException(e);
        }
    }

    private void togglePlayPause2() {
        if (this.player != null) {
            if (this.player.getPlayWhenReady()) {
                pausePlayback3();
            } else {
                resumePlayback2();
            }
        }
    }

    private void resolveSourceType() {
        if (this.channelId == null) {
            return;
        }
        // "ext" sources are keyed by their audio id instead of the channel id. saveSubtitles uses
        // the same rule for the file name.
        if (this.channelId.equals("ext")) {
            this.activeSourceKey = this.channelPosition;
        } else {
            this.activeSourceKey = this.channelId;
        }
    }

    private void showToast2(String message) {
        this.toast.cancel();
        // The previous toast is cancelled first so rapid messages replace each other instead of
        // queuing. Duration 1 is the long length.
        this.toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        this.toast.show();
    }

    private void saveSubtitles(String track) {
        FileStore.writeFile("subs-" + (this.channelId.equals("ext") ? this.channelPosition : this.channelId), track);
    }

    public void playNext() {
        int nextChannel = this.currentChannel + 1;
        // Index 0 of channelItems holds the group header list, so channels run from 1 to size-1.
        // Only mode 3 wraps from the last channel back to 1; other modes stop at the end.
        if (nextChannel > this.channelItems.size() - 1) {
            if (this.continuousPlayMode != 3) {
                return;
            } else
                nextChannel = 1;
        }
        try {
            // A direct step is taken only when the neighbour is an "avi" entry in the same group
            // as the current channel.
            if (((String) channelAt(Integer.valueOf(nextChannel)).get("chNr")).equals("avi") && ((String) channelAt(Integer.valueOf(nextChannel)).get("gr")).equals(channelAt(Integer.valueOf(this.currentChannel)).get("gr"))) {
                zapTo(nextChannel);
                return;
            }
            if (this.continuousPlayMode == 3) {
                // In mode 3 the first "avi" entry of the same group is searched from the start.
                for (int i = 1; i < this.channelItems.size(); i++) {
                    if (((String) channelAt(Integer.valueOf(i)).get("chNr")).equals("avi")) {
                        if (((String) channelAt(Integer.valueOf(i)).get("gr")).equals(channelAt(Integer.valueOf(this.currentChannel)).get("gr"))) {
                            zapTo(i);
                            return;
                        }
                    }
                }
                // Mode 3 never falls through to the stop logic, even when no match is found.
                return;
            }
            // forceNext makes refreshStatus show the overlay instead of recursing back into
            // playNext.
            this.forceNext = true;
            if (this.player != null && !this.player.isPlaying()) {
                refreshStatus();
            } else if (this.webContainer != null && isPlaying() && !this.dirty) {
                refreshStatus();
            }
            this.forceNext = false;
        } catch (NullPointerException e) {
            ErrorLog.logException(e);
        }
    }

    public void playPrevious() {
        int prevChannel = this.currentChannel - 1;
        // Index 0 is the header, so stepping below 1 wraps to the last channel, but only in mode
        // 3.
        if (prevChannel <= 0) {
            if (this.continuousPlayMode != 3) {
                return;
            } else
                prevChannel = this.channelItems.size() - 1;
        }
        try {
            if (((String) channelAt(Integer.valueOf(prevChannel)).get("chNr")).equals("avi") && ((String) channelAt(Integer.valueOf(prevChannel)).get("gr")).equals(channelAt(Integer.valueOf(this.currentChannel)).get("gr"))) {
                zapTo(prevChannel);
                return;
            }
            if (this.continuousPlayMode == 3) {
                // Searches backward for the last "avi" entry of the same group and stops before
                // the header at index 0.
                for (int i = this.channelItems.size() - 1; i > 0; i--) {
                    if (((String) channelAt(Integer.valueOf(i)).get("chNr")).equals("avi")) {
                        if (((String) channelAt(Integer.valueOf(i)).get("gr")).equals(channelAt(Integer.valueOf(this.currentChannel)).get("gr"))) {
                            zapTo(i);
                            return;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            ErrorLog.logException(e);
        }
    }

    public void showPlaylistError() {
        // Only replaces the list when it holds no real channels beyond the header, the one slot
        // that set() replaces; the placeholder channel is added after it.
        if (this.channelItems != null && this.channelItems.size() > 1) {
            return;
        }
        List arrayList = new ArrayList();
        Map channel = new ArrayMap();
        Map channel2 = new ArrayMap();
        channel.put("name", "Playlist Error!");
        channel.put("pos", "0");
        channel2.put("chName", "Check your playlist!");
        channel2.put("chNr", "ext");
        channel2.put("chUrl", "Check_your_playlist_URL");
        channel2.put("gr", "Playlist Error!");
        channel2.put("par", "");
        channel2.put("pos", "1");
        arrayList.add(0, channel);
        // Slot 0 gets the group list and slot 1 gets a single placeholder channel. All position
        // indices are then pointed at that placeholder.
        this.channelItems.set(0, arrayList);
        this.channelItems.add(channel2);
        this.currentChannel = 1;
        this.channelIndex = 1;
        this.channelOffset = 1;
        this.bufferedPosition = 1;
    }

    public void resetRetry() {
        this.lastPlayerState = 0;
        this.epgLoaded3 = false;
        this.isPrepared = false;
        this.handler.removeCallbacks(this.reconnectTask);
    }

    public void seekToSaved() {
        String location = "";
        try {
            location = URLEncoder.encode(this.channelUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ErrorLog.logException(e);
        }
        // The key is the URL-encoded base URL. If encoding fails, the empty key is looked up.
        if (FileStore.fileExists(location)) {
            String str = FileStore.readFile(location);
            if (str != null && HttpClient.parseJson(str) != null) {
                int saved = HttpClient.parseJson(str).optInt("saved");
                if (isPlaying()) {
                    // The web player expects seconds, so the stored milliseconds are divided by
                    // 1000. ExoPlayer takes the milliseconds directly.
                    runWebCommandWithArgs("seekTo", "\"time\":" + (saved / 1000.0f));
                } else if (this.player != null) {
                    this.player.seekTo(saved);
                }
            }
        }
    }

    public void setPreferExtensions() {
        savePendingState();
        // Only the stored value "1" enables the flag. The same applies to tunnelingMode below.
        this.preferExtensions = FileStore.readFile("preferExtensions").equals("1");
        showFavoriteList();
    }

    public void setTunnelingMode() {
        savePendingState();
        this.isSwitching = FileStore.readFile("tunnelingMode").equals("1");
        showFavoriteList();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // While a key is held, each key-down cancels the pending auto-hide so the overlay stays up
        // during repeated presses.
        if (this.isKeyHeld && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.uiHandler2.removeCallbacks(this.keyBackRunnable);
        }
        // Passes the key on only while loading or for keys 4, 30, 97, 67 and 111; otherwise the
        // event is consumed and the superclass never sees it.
        if ((!this.isLoading || keyCode == 4 || keyCode == 30 || keyCode == 97 || keyCode == 67 || keyCode == 111)
                && keyCode != 4 && keyCode != 30 && keyCode != 97 && keyCode != 67 && keyCode != 111)
            return false;
        return super.dispatchKeyEvent(event);
    }

    public void hideOverlays() {
        this.codecText.setVisibility(View.GONE);
        this.channelList3.setVisibility(View.GONE);
        this.tagLayout.setVisibility(View.GONE);
    }

    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(5894);
    }

    public void retryStream() {
        ErrorLog.logMessage("retryStream");
        // Up to three retries are allowed; each one happens only after scheduleReconnect has set
        // isPrepared.
        if (this.lastPlayerState < 3) {
            if (this.isPrepared) {
                this.lastPlayerState++;
                this.statusText.setText("Retrying " + this.lastPlayerState + "..");
                if (this.player != null) {
                    restartPlayback();
                }
            }
            return;
        }
        // When retries are used up, the counters are reset and the failure is shown in whichever
        // view mode is active.
        resetRetry();
        if (viewMode == 0) {
            this.statusText.setText("Connect failed!");
            if (this.controlsLayout.getVisibility() == View.GONE
                    && this.channelsLayout.getVisibility() == View.GONE
                    && this.aboutLayout.getVisibility() == View.GONE) {
                this.controlsLayout.setVisibility(View.VISIBLE);
            }
        }
        if (viewMode == 2) {
            this.epgBottomBar.setVisibility(View.GONE);
            this.codecText.setText("Connect failed!");
            this.channelList3.setVisibility(View.VISIBLE);
            if (this.channelsLayout.getVisibility() == View.GONE
                    && this.aboutLayout.getVisibility() == View.GONE) {
                this.epgTopBar.setVisibility(View.VISIBLE);
            }
        }
        this.progressBar2.setVisibility(View.GONE);
        clearPendingState();
    }

    public void scheduleReconnect() {
        // The spinner is only shown when the controls are hidden, so it does not overlap them.
        if (this.controlsLayout.getVisibility() == View.GONE
                && this.progressBar2.getVisibility() == View.GONE) {
            this.progressBar2.setVisibility(View.VISIBLE);
        }
        this.isPrepared = true;
        this.handler.removeCallbacks(this.reconnectTask);
        // The backoff grows with each retry: 500 ms, then 750, then 1000, then 1250.
        this.handler.postDelayed(this.reconnectTask, (this.lastPlayerState + 2) * 250);
    }

    public void zapTo(int target) {
        // The previous channel is remembered before switching so a later "back" can return to it.
        this.selectedIndex2 = this.currentChannel;
        this.currentChannel = target;
        updateCurrentGroup();
        playChannel(this.currentChannel);
    }

    public void applyContinuousPlay() {
        if (FileStore.fileExists("zapType")) {
            this.errorMessage = FileStore.readFile("zapType");
        } else {
            // With no stored value, mode "0" is the default.
            this.errorMessage = "0";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ErrorLog.logMessage("onActivityResult");
        ErrorLog.logMessage("requestCode " + requestCode);
        if (requestCode == 1 && Util.SDK_INT >= 29 && Settings.canDrawOverlays(this)
                && this.aboutLayout.getVisibility() == View.VISIBLE) {
            adjustSettingValue(this.epgList, 1);
        }
        // The account extras are only read on success, because data can be null otherwise.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            String accountName = data.getStringExtra("authAccount");
            String accountType = data.getStringExtra("accountType");
            ErrorLog.logMessage("accountName " + accountName);
            ErrorLog.logMessage("accountType " + accountType);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.playButton:
                togglePlayPause();
                break;
            case R.id.nextButton:
                playNext();
                break;
            case R.id.prevButton:
                playPrevious();
                break;
            case R.id.audioButton:
                showTrackSelector();
                // The auto-hide is cancelled so the overlay stays visible while the track selector
                // is open.
                this.uiHandler2.removeCallbacks(this.keyBackRunnable);
                break;
            case R.id.modeButton:
                cycleContinuousPlay();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ErrorLog.logMessage("onCreate " + getClass().getSimpleName() + " " + getApplicationContext().getPackageName());

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        setContentView(R.layout.activity_fullscreen);

        setupWebView2();

        displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);

        captioningManager = (CaptioningManager) getSystemService(CAPTIONING_SERVICE);

        analytics = ((App) getApplication()).getTracker();

        networkMonitor = new NetworkMonitor(this, new NetworkStateListener(this));
        networkMonitor.start();

        try {
            mediaSession = new MediaSession(this, "MEDIA_SESSION_TAG");
            mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButton) {
                    KeyEvent event =
                            mediaButton.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                    // While the channel index is 2, a media button press cancels the pending
                    // overlay runnable so the overlay is not hidden in the middle of input.
                    if (getViewMode() == 2) {
                        getOverlayHandler(FullscreenActivity.this).removeCallbacks(getOverlayRunnable(FullscreenActivity.this));
                    }

                    App.mediaButtonPressed = true;
                    return super.onMediaButtonEvent(mediaButton);
                }
            });
        } catch (Exception e) {
            ErrorLog.logException(e);
            mediaSession = null;
        }

        contentFrame = findViewById(R.id.contentFrame);

        contentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFrameClick(FullscreenActivity.this);
            }
        });

        contentFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setFavoritesShown(FullscreenActivity.this, false);
                refreshControls(FullscreenActivity.this);
                return true;
            }
        });

        clockView2 = findViewById(R.id.clockView2);

        hintText = findViewById(R.id.hintText);

        subtitleText = findViewById(R.id.subtitleText);

        timeText = findViewById(R.id.timeText);

        channelsLayout = findViewById(R.id.channelsLayout);

        epgLayout = findViewById(R.id.epgLayout);

        categoryName = findViewById(R.id.categoryName);

        favIcon = findViewById(R.id.favIcon);

        bottomBar2 = findViewById(R.id.bottomBar2);

        channelIcon = findViewById(R.id.channelIcon);

        timeText2 = findViewById(R.id.timeText2);

        clockView = findViewById(R.id.clockView);

        epgList = findViewById(R.id.epgList);

        // chCategory holds the left/right-buttons setting; before initializeState reads it, it
        // has its default "0".
        if (chCategory.equals("0")) {
            channelRow = findViewById(R.id.ll36);
        } else {
            channelRow = findViewById(R.id.ll46);
        }

        searchField = findViewById(R.id.searchField);

        channelList = findViewById(R.id.channelList);
        // Rows a list shows at once: the lists page and centre their selection by it.
        visibleRows = getResources().getInteger(R.integer.visible_rows);

        searchHint = findViewById(R.id.searchHint);

        channelList2 = findViewById(R.id.channelList2);

        categoryList = findViewById(R.id.categoryList);

        categoryList2 = findViewById(R.id.categoryList2);

        bottomList = findViewById(R.id.bottomList);

        trackMenuLayout = findViewById(R.id.containerLayout);

        trackList = findViewById(R.id.categoryList3);

        aboutPanelTop = findViewById(R.id.aboutPanelTop);
        // The channel list's header and footer, and the guide's header, under the names the
        // group list uses.
        channelListHeader = epgLayout;
        channelListFooter = aboutPanelTop;
        categoryHeader = bottomBar2;

        aboutPanelBottom = findViewById(R.id.aboutPanelBottom);

        buttonsLayout = findViewById(R.id.buttonsLayout);

        favButton = findViewById(R.id.favButton);

        settingsValue = findViewById(R.id.settingsValue);

        footerBar = findViewById(R.id.footerBar);

        epgPanel2 = findViewById(R.id.epgPanel2);

        catchupPanel = findViewById(R.id.catchupPanel);

        rowPanelB = findViewById(R.id.rowPanelB);

        epgDurationView = findViewById(R.id.epgDurationView);

        aboutSection = findViewById(R.id.aboutSection);

        channelLogo = findViewById(R.id.channelLogo);

        updateSection = findViewById(R.id.updateSection);

        channelNameView = findViewById(R.id.channelNameView);
        // The info panel's title: its programme now.
        epgLabel = channelNameView;

        nextEpgTitle = findViewById(R.id.nextEpgTitle);

        epgTimeInfo = findViewById(R.id.epgTimeInfo);

        nextEpgTime = findViewById(R.id.nextEpgTime);

        epgProgress = findViewById(R.id.epgProgress);

        castView = findViewById(R.id.castView);

        descriptionScroll = findViewById(R.id.descriptionScroll);

        aboutContainer = findViewById(R.id.aboutContainer);

        aboutLayout = findViewById(R.id.aboutLayout);

        infoText = findViewById(R.id.infoText);
        infoText.setText("Version " + App.versionName);

        controlsLayout = findViewById(R.id.controlsLayout);

        menuLayout = findViewById(R.id.menuLayout);
        controlsInner = menuLayout;

        bottomBar3 = findViewById(R.id.bottomBar3);

        channelScroll = findViewById(R.id.channelScroll);

        channelText = findViewById(R.id.channelText);

        descriptionView = findViewById(R.id.descriptionView);

        epgPanel = findViewById(R.id.epgPanel);
        layoutParams = epgPanel.getLayoutParams();

        groupText = findViewById(R.id.groupText);

        channelListContainer = findViewById(R.id.channelListContainer);

        headerText = findViewById(R.id.headerText);

        channelNumberText = findViewById(R.id.channelNumberText);

        favoriteLayout = findViewById(R.id.favoriteLayout);

        progressBar = findViewById(R.id.programProgress);

        channelName2 = findViewById(R.id.channelName2);

        aspectText = findViewById(R.id.aspectText);

        epgIdText = findViewById(R.id.epgIdText);

        elapsedView = findViewById(R.id.elapsedView);

        offsetView = findViewById(R.id.offsetView);

        bufferText = findViewById(R.id.bufferText);
        // The info bar's programme views under the names clearEpgInfo uses.
        epgTimeText = channelName2;
        epgInfoText = offsetView;
        epgDescriptionText = descriptionView;
        nextTimeText = aspectText;
        nextTitleText = elapsedView;
        nextInfoText = bufferText;
        nextDescriptionText = channelText;

        channelIcon2 = findViewById(R.id.channelIcon2);

        statusText = findViewById(R.id.statusText);

        epgNextView = findViewById(R.id.epgNextView);

        epgTopBar = findViewById(R.id.epgTopBar);

        channelList3 = findViewById(R.id.channelList3);

        centerPanel = findViewById(R.id.centerPanel);

        listContainer = findViewById(R.id.listContainer);

        prevButton = findViewById(R.id.prevButton);

        prevButton.setOnClickListener(this);

        nextButton = findViewById(R.id.playButton);

        nextButton.setOnClickListener(this);

        playButton = findViewById(R.id.audioButton);

        playButton.setOnClickListener(this);

        continuousPlayIcon = findViewById(R.id.modeButton);

        continuousPlayIcon.setOnClickListener(this);

        playButton2 = findViewById(R.id.nextButton);

        playButton2.setOnClickListener(this);

        tagLayout = findViewById(R.id.tagLayout);

        volumeBar = findViewById(R.id.volumeBar);

        counterText = findViewById(R.id.counterText);

        bitrateText = findViewById(R.id.bitrateText);

        codecText = findViewById(R.id.codecText);

        chapterText = findViewById(R.id.chapterText);

        epgBottomBar = findViewById(R.id.epgBottomBar);

        seekBar = findViewById(R.id.seekBar);

        epgTitleText = findViewById(R.id.epgTitleText);

        infoText2 = findViewById(R.id.infoText2);

        progressBar2 = findViewById(R.id.progressBar2);

        controlsFrame = findViewById(R.id.controlsFrame);

        dividerA = findViewById(R.id.dividerA);

        dividerB = findViewById(R.id.dividerB);

        dimView = findViewById(R.id.dimView);

        controlsLayout3 = findViewById(R.id.controlsLayout3);

        controlsLayout4 = findViewById(R.id.controlsLayout4);

        hintText2 = findViewById(R.id.hintText2);

        epgTopBar2 = findViewById(R.id.epgTopBar2);

        epgTitleText2 = findViewById(R.id.epgTitleText2);

        epgStopLabel = findViewById(R.id.epgStopLabel);

        codeInputBar = findViewById(R.id.codeInputBar);

        passwordPanel = findViewById(R.id.passwordPanel);

        searchInput = findViewById(R.id.searchInput);

        pinOverlay = findViewById(R.id.infoOverlay);

        controlsLayout2 = findViewById(R.id.controlsLayout2);

        pinPrompt = findViewById(R.id.bannerText);

        pinInput = findViewById(R.id.parentalInput);

        initialLaunch = true;

        initializeState();

        arcEpgCache = ((App) this.getApplication()).getDataSourceFactory();

        uiHandler = new Handler();

        playerView = findViewById(R.id.playerView);
        // The player view does not take clicks, so taps reach contentFrame and its click and
        // long-click listeners.
        playerView.setClickable(false);

        toast = new Toast(this);

        // Display.getSupportedModes and getMode exist only from API 23; App.forceDisplayModes
        // forces this block on lower versions, where the calls can fail, and the catch keeps
        // onCreate going in that case.
        if ((App.sdkVersion >= 23) || App.forceDisplayModes) {
            try {
                defaultDisplay = getWindowManager().getDefaultDisplay();
                displayModes = defaultDisplay.getSupportedModes();
                currentMode = defaultDisplay.getMode();
                currentMode2 = currentMode;

                // collect the ids of all modes with the current resolution
                if (displayModes != null) {
                    // Only modes with the same physical width and height as the current one are
                    // collected, so a later switch between them changes the refresh rate and never
                    // the resolution. categories must already be a non-null list here, because it
                    // is not created in this method.
                    for (int j = 0; j < displayModes.length; j++) {
                        if ((currentMode.getPhysicalWidth() == displayModes[j].getPhysicalWidth())
                                && (currentMode.getPhysicalHeight() == displayModes[j].getPhysicalHeight()))
                            categories.add(Integer.valueOf(displayModes[j].getModeId()));
                    }
                }

                // indexOf returns -1 when the current mode id is not in the collected list, so
                // preferredModeIndex, currentModeIndex and lastModeIndex all start at -1 in that
                // case.
                preferredModeIndex = categories.indexOf(defaultDisplay.getMode().getModeId());

                lastModeIndex = preferredModeIndex;
                currentModeIndex = preferredModeIndex;

            } catch (IllegalStateException | NullPointerException e) {
                ErrorLog.logException(e);
            }
        }

        // Data loading starts last, after every view, the cache and the display mode fields have
        // been set up.
        loadTask = new AsyncTaskClass().execute(new Void[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ErrorLog.logMessage("onDestroy " + getClass().getSimpleName() + " " + getApplicationContext().getPackageName());

        // The WebView is blanked, its history and cache are cleared, and it is detached before
        // destroy(), so it does not go on loading or keep references after the activity is gone.
        if (webContainer != null) {
            if (webView != null) {
                webView.loadUrl("about:blank");
                webView.clearHistory();
                webView.clearCache(true);

                webContainer.removeView(webView);

                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
            webContainer = null;
        }

        networkMonitor.release();
        // These stored values are deleted on every destroy, so the first-run flag, channel history
        // and parental code do not carry over to the next launch.
        FileStore.deleteFile("firstRun");
        FileStore.deleteFile("chanHistory");
        FileStore.deleteFile("parentCode");

        // Pending playback state is saved only if a player was ever created.
        if (player != null) {
            savePendingState();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This is set to true on every key press, and the tracked keys below overwrite it with
        // whether the press is the first one, so that a held key repeats differently from a single
        // press.
        isSeeking = true;

        // Keys are handled here only while the video frame or one of the overlay panels has focus;
        // otherwise they go to the default handling, so lists and text fields still get normal
        // navigation.
        if (contentFrame.isFocused() || menuLayout.isFocused() || channelScroll.isFocused() ||
                centerPanel.isFocused()) {
            // number keys 1 to 9
            if ((keyCode > KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {
                setupOverlayKeyListener();

                selectByDigit(keyCode - KeyEvent.KEYCODE_0);
                return true;
            }

            // The tracked keys call startTracking so that holding them reaches onKeyLongPress; any
            // key that returns true here is consumed and never reaches the system.
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_GUIDE:
                case KeyEvent.KEYCODE_PROG_GREEN:
                case KeyEvent.KEYCODE_PROG_BLUE:
                    return true;

                case KeyEvent.KEYCODE_DPAD_UP:
                    event.startTracking();
                    // A repeat count of 0 marks the first press; volume changes only on repeats,
                    // so tapping up or down inside the overlays does not change the volume.
                    isSeeking = event.getRepeatCount() == 0;

                    if (!channelScroll.isFocused() && !isSeeking) {
                        adjustVolume(5);
                    }
                    return true;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    event.startTracking();
                    isSeeking = event.getRepeatCount() == 0;

                    if (!channelScroll.isFocused() && !isSeeking) {
                        adjustVolume(-5);
                    }
                    return true;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    event.startTracking();
                    isSeeking = event.getRepeatCount() == 0;

                    // In viewMode 1 and 2, left seeks backwards by 10; in any other mode the key
                    // is consumed with no action, which leaves the long press free to reload the
                    // channel data.
                    switch (viewMode) {
                        case 1:
                            seekStep = 10;
                            updatePlaybackPosition();
                            break;

                        case 2:
                            prepareSeek();
                            seekStep = 10;
                            updatePlaybackPosition2();
                            break;

                        default:
                            event.startTracking();
                            isSeeking = event.getRepeatCount() == 0;
                            return true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    event.startTracking();
                    isSeeking = event.getRepeatCount() == 0;

                    switch (viewMode) {
                        case 1:
                            seekStep = 10;
                            advanceTimeshift();
                            break;

                        case 2:
                            prepareSeek();
                            seekStep = 10;
                            seekForward();
                            break;

                        default:
                            event.startTracking();
                            isSeeking = event.getRepeatCount() == 0;
                            return true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_A:
                case KeyEvent.KEYCODE_P:
                case KeyEvent.KEYCODE_U:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_BUTTON_X:
                case KeyEvent.KEYCODE_BUTTON_Y:
                case KeyEvent.KEYCODE_BUTTON_L2:
                case KeyEvent.KEYCODE_BUTTON_START:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    event.startTracking();
                    isSeeking = event.getRepeatCount() == 0;
                    return true;

                case KeyEvent.KEYCODE_F:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    event.startTracking();
                    isSeeking = event.getRepeatCount() == 0;

                    // When timeshiftMode is anything but "0", these keys change the volume instead
                    // of seeking, and so they do in every viewMode.
                    if (!timeshiftMode.equals("0")) {
                        adjustVolume(5);
                        break;
                    }
                    switch (viewMode) {
                        case 1:
                            seekStep = 60;
                            advanceTimeshift();
                            break;

                        case 2:
                            prepareSeek();
                            seekStep = 60;
                            seekForward();
                            break;

                        default:
                            switchChannel("manual");
                            return true;
                    }
                    break;

                case KeyEvent.KEYCODE_M:
                case KeyEvent.KEYCODE_MENU:
                    // The first use of a menu key is recorded in a file so it holds across
                    // launches, and the channel adapter is rebuilt from the display modes
                    // collected in onCreate.
                    if (!App.menuButtonUsed) {
                        App.menuButtonUsed = true;

                        FileStore.writeFile("menuButton", "1");
                        channelAdapter2 = new ChannelAdapter(displayModes, categories);
                    }
                    // When long press on the menu key is enabled, the key is consumed and tracked
                    // so the long press can hide the header; otherwise it goes on to the default
                    // handling.
                    if (App.menuIsBack) {
                        event.startTracking();
                        isSeeking = event.getRepeatCount() == 0;
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_R:
                case KeyEvent.KEYCODE_SEARCH:
                case KeyEvent.KEYCODE_BUTTON_L1:
                case KeyEvent.KEYCODE_CAPTIONS:
                case KeyEvent.KEYCODE_PROG_RED:
                case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:
                case 999999999:
                    showTrackSelector();
                    return true;

                case KeyEvent.KEYCODE_T:
                    return true;

                case KeyEvent.KEYCODE_W:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    event.startTracking();
                    isSeeking = event.getRepeatCount() == 0;

                    if (!timeshiftMode.equals("0")) {
                        adjustVolume(-5);
                    } else {
                        // The back-seek keys seek back by 60 in viewMode 1 or whenever canSeekBack
                        // allows it; otherwise viewMode 2 takes the second seek path, and any
                        // other mode opens the track selector.
                        if ((viewMode == 1) || canSeekBack()) {
                            seekStep = 60;
                            updatePlaybackPosition();
                        } else {
                            if (viewMode == 2) {
                                prepareSeek();
                                seekStep = 60;
                                updatePlaybackPosition2();
                            } else {
                                showTrackSelector();
                                return true;
                            }

                        }

                    }
                    break;

                case KeyEvent.KEYCODE_Y:
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    toggleClock();
                    return true;

                case KeyEvent.KEYCODE_Z:
                case KeyEvent.KEYCODE_BUTTON_R1:
                    switchChannel("manual");
                    return true;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    event.startTracking();
                    isSeeking = event.getRepeatCount() == 0;
                    switch (viewMode) {
                        case 1:
                            seekStep = 60;
                            updatePlaybackPosition();
                            break;
                        case 2:
                            playPrevious();
                            break;
                    }
                    return true;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    event.startTracking();
                    isSeeking = event.getRepeatCount() == 0;

                    switch (viewMode) {
                        case 1:
                            seekStep = 60;
                            advanceTimeshift();
                            break;
                        case 2:
                            playNext();
                            break;
                    }
                    return true;

                // Page keys step one channel each way; only the up key records in a file that the
                // page buttons have been used.
                case KeyEvent.KEYCODE_PAGE_UP:
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    moveChannel(1);

                    if (!App.pageButtonUsed) {
                        App.pageButtonUsed = true;
                        FileStore.writeFile("pageButton", "1");
                    }
                    return true;

                case KeyEvent.KEYCODE_PAGE_DOWN:
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    moveChannel(-1);
                    return true;

                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long presses are also accepted while controlsLayout3 has focus, which onKeyDown does not
        // check.
        if (contentFrame.isFocused() || menuLayout.isFocused() || channelScroll.isFocused() ||
                controlsLayout3.isFocused() || centerPanel.isFocused()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_P:
                case KeyEvent.KEYCODE_BUTTON_L2:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    toast.cancel();
                    externalPlayer = true;
                    statusText.setText("External player");

                    // On a long press of these keys, viewMode 1 hands over the archive position
                    // (currentTime), and modes 0 and 2 pass only channelPosition.
                    switch (viewMode) {
                        case 0:
                        case 2:
                            showTitle(channelPosition);
                            break;
                        case 1:
                            launchArchive(channelPosition, Long.valueOf(currentTime));
                            break;
                    }
                    return true;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    showChannelList();
                    return true;

                case KeyEvent.KEYCODE_A:
                case KeyEvent.KEYCODE_U:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_BUTTON_START:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    restartPlayback();
                    return true;

                // A long press of left or right reloads the channel data only in viewMode 0; in
                // viewMode 2 it is consumed so it does not also reach the default handling, and in
                // other modes it is passed on.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (viewMode == 0) {
                        channelListShown = false;

                        resetAndReload();
                        return true;
                    }
                    return viewMode == 2;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (viewMode == 0) {
                        channelListShown = false;

                        loadChannelData2();
                        return true;
                    }
                    return viewMode == 2;

                case KeyEvent.KEYCODE_M:
                case KeyEvent.KEYCODE_MENU:
                    if (App.menuIsBack) {
                        // Menu long press counts only when it is the first repeat, the same rule
                        // that onKeyDown uses.
                        isSeeking = event.getRepeatCount() == 0;

                        hideHeader();
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Player keys are only handled while one of the playback views has focus
        if (!contentFrame.isFocused() && !menuLayout.isFocused() && !channelScroll.isFocused()
                && !controlsLayout3.isFocused() && !centerPanel.isFocused()) {
            if (getCurrentFocus() != null && getCurrentFocus().getParent() == listContainer) {
                switch (keyCode) {
                    // BACK, B, gamepad B and ESCAPE close the side list panel instead of leaving
                    // the activity.
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_B:
                    case KeyEvent.KEYCODE_BUTTON_B:
                    case KeyEvent.KEYCODE_ESCAPE:
                        closeListPanel();
                        return true;
                    default:
                        break;
                }
            }
        } else {
            // The digit keys 1 to 9 (KEYCODE_0 is handled separately) are consumed here and only
            // move focus to the hint field when it is visible.
            if (keyCode > KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                if (hintText.getVisibility() == View.VISIBLE) {
                    hintText.requestFocus();
                }
                return true;
            }
            switch (keyCode) {
                // BACK, B and gamepad B step back one level: they leave mode 1 playback, then
                // close the bottom EPG bar (8 is View.GONE), and only then ask to exit.
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_B:
                case KeyEvent.KEYCODE_BUTTON_B:
                    if (viewMode == 1) {
                        // epgUpdating is set before resetPlayerState so that state is in place
                        // while the player is reset; the progress ticker is then stopped so it
                        // does not keep updating mode 1 views.
                        epgUpdating = true;
                        resetPlayerState();
                        handler.removeCallbacks(progressTask);
                    } else if (epgBottomBar.getVisibility() == View.VISIBLE) {
                        epgBottomBar.setVisibility(View.GONE);
                    } else {
                        confirmExit();
                    }
                    return true;
                // Zero, C and LAST_CHANNEL all reset and reload the current stream.
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_C:
                case KeyEvent.KEYCODE_LAST_CHANNEL:
                    resetAndReload();
                    return true;

                // DPAD_UP, I, gamepad Y and INFO show the overlay. Unless the key is gamepad Y, it
                // is ignored while isSeeking is false.
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_I:
                case KeyEvent.KEYCODE_BUTTON_Y:
                case KeyEvent.KEYCODE_INFO:
                    if (!isSeeking && keyCode != KeyEvent.KEYCODE_BUTTON_Y) {
                        return false;
                    }
                    if (viewMode == 2) {
                        showVodOverlay();
                    } else {
                        showOverlayPanel();
                    }
                    // The overlay hides itself 4000 ms after the last press through keyBackRunnable.
                    uiHandler.removeCallbacks(keyBackRunnable);
                    uiHandler.postDelayed(keyBackRunnable, 4000);
                    return true;
                // DPAD_DOWN opens the channel menu only when there are enough categories: more
                // than 2, or more than 1 in mode 2. Otherwise it falls back to the playback bar in
                // mode 2 or a reload in the other modes.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!isSeeking) {
                        return false;
                    }
                    if (viewMode == 1) {
                        loadChannelData2();
                    } else if (categoryItems.size() <= 2 && (viewMode != 2 || categoryItems.size() <= 1)) {
                        if (viewMode == 2) {
                            showPlaybackBar();
                        } else {
                            resetAndReload();
                        }
                    } else {
                        channelListShown = true;
                        showChannelMenu();
                        // The earlier retryTask is removed first, so a burst of presses leaves
                        // exactly one pending run, 3000 ms after the last one.
                        hideHandler.removeCallbacks(retryTask);
                        hideHandler.postDelayed(retryTask, 3000);
                    }
                    return true;
                // LEFT and RIGHT zap channels in live mode (0) only when none of the three lists
                // has focus. When a list has focus, false lets the list handle the key itself; in
                // the other modes they reset the tick counters.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (viewMode == 0) {
                        if (!channelList.isFocused() && !channelList2.isFocused() && !categoryList.isFocused()) {
                            if (isSeeking) {
                                moveChannel(-1);
                            }
                            return true;
                        }
                        return false;
                    }
                    resetTickCounters();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (viewMode == 0) {
                        if (channelList.isFocused() || channelList2.isFocused() || categoryList.isFocused()) {
                            return false;
                        }
                        if (isSeeking) {
                            moveChannel(1);
                        }
                        return true;
                    }
                    resetTickCounters();
                    return true;
                // DPAD_CENTER, H, ENTER, gamepad A and NUMPAD_ENTER are always consumed, even when
                // isSeeking is false and nothing is done.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_H:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    if (isSeeking) {
                        hideMenuViews();
                    }
                    return true;
                // A and MEDIA_PAUSE pause according to the mode. In live mode a pending channel
                // switch is loaded first, so the pause applies to the newly chosen channel.
                case KeyEvent.KEYCODE_A:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (isSeeking) {
                        int currentMode = viewMode;
                        if (currentMode == 0) {
                            if (isChannelSwitchPending()) {
                                loadChannelAt();
                            }
                            pausePlayback();
                        } else if (currentMode == 1) {
                            pausePlayback3();
                        } else if (currentMode == 2) {
                            pausePlayback2();
                        }
                    }
                    return true;

                // E, G, gamepad X, GUIDE and the green programme key cycle continuous play in mode
                // 2 and open the channel data in the other modes.
                case KeyEvent.KEYCODE_E:
                case KeyEvent.KEYCODE_G:
                case KeyEvent.KEYCODE_BUTTON_X:
                case KeyEvent.KEYCODE_GUIDE:
                case KeyEvent.KEYCODE_PROG_GREEN:
                    if (viewMode == 2) {
                        cycleContinuousPlay();
                        showVodOverlay();
                        uiHandler.postDelayed(keyBackRunnable, 4000);
                    } else {
                        loadChannelData2();
                    }
                    return true;

                // F, W, REWIND and FAST_FORWARD return false in live mode so default handling
                // still runs there.
                case KeyEvent.KEYCODE_F:
                case KeyEvent.KEYCODE_W:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (viewMode != 0) {
                        resetTickCounters();
                        return true;
                    }
                    return false;

                case KeyEvent.KEYCODE_L:
                case KeyEvent.KEYCODE_PROG_BLUE:
                    hideHeader();
                    return true;
                // M and MENU are only taken over when App.menuIsBack is set; otherwise break
                // passes them to super.onKeyUp.
                case KeyEvent.KEYCODE_M:
                case KeyEvent.KEYCODE_MENU:
                    if (!App.menuIsBack) {
                        break;
                    }

                    if (isSeeking) {
                        loadChannelData2();
                    }
                    return true;

                // P and MEDIA_PLAY resume according to the mode; live playback is resumed only
                // when player.getPlayWhenReady() returns false.
                case KeyEvent.KEYCODE_P:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (isSeeking) {
                        int currentMode = viewMode;
                        if (currentMode == 0) {
                            if (!player.getPlayWhenReady()) {
                                resumePlayback();
                            }
                        } else if (currentMode == 1) {
                            resumePlayback2();
                        } else if (currentMode == 2) {
                            resumePlayback3();
                        }
                    }
                    return true;
                // S, MEDIA_STOP and gamepad R2 stop the stream: live restarts, mode 1 exits as
                // BACK does, and mode 2 seeks to 0 ms.
                case KeyEvent.KEYCODE_S:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_BUTTON_R2:
                    int currentMode = viewMode;
                    if (currentMode == 0) {
                        restartPlayback();
                    } else if (currentMode == 1) {
                        epgUpdating = true;
                        resetPlayerState();
                        handler.removeCallbacks(progressTask);
                    } else if (currentMode == 2) {
                        Player mediaPlayer = player;
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(0L);
                        }
                        refreshStatus();
                    }
                    return true;
                // U, SPACE, PLAY_PAUSE, gamepad L2 and START toggle play and pause, loading any
                // pending live channel switch first.
                case KeyEvent.KEYCODE_U:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_BUTTON_L2:
                case KeyEvent.KEYCODE_BUTTON_START:
                    if (isSeeking) {
                        switch (viewMode) {
                            case 0:
                                if (isChannelSwitchPending()) {
                                    loadChannelAt();
                                }
                                toggleLivePlayback();
                                break;
                            case 1:
                                togglePlayPause2();
                                break;
                            case 2:
                                togglePlayPause();
                                break;
                        }
                    }
                    return true;

                // X, DEL and ESCAPE go straight to the exit confirmation.
                case KeyEvent.KEYCODE_X:
                case KeyEvent.KEYCODE_DEL:
                case KeyEvent.KEYCODE_ESCAPE:
                    confirmExit();
                    return true;

                default:
                    break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ErrorLog.logMessage("onNewIntent " + getClass().getSimpleName() + " " + getApplicationContext().getPackageName());

    }

    @Override
    public void onPause() {
        super.onPause();
        ErrorLog.logMessage("onPause " + getClass().getSimpleName() + " " + getApplicationContext().getPackageName());

        // hidden2 records that the activity went to the background, so onResume can restore the
        // mode 2 overlay; mode 2 playback is paused unless an exit confirmation is pending.
        hidden2 = true;

        if (viewMode == 2 && !confirmPending) {
            pausePlayback2();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 is the update download. An empty result array means the request was
        // interrupted and is treated as a denial; 0 in the grant array is PERMISSION_GRANTED.
        if (requestCode == 0) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ErrorLog.logMessage("Permission denied!");
                showStatus("Update cancelled!");
                return;
            }
            ErrorLog.logMessage("Permission granted!");
            downloadAppUpdate(Boolean.TRUE);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ErrorLog.logMessage("onRestart " + getClass().getSimpleName() + " " + getApplicationContext().getPackageName());
        applyFullscreenClock();
        applyVolume();
        applyTunneling();
        // A list with one item or fewer is treated as having no playlist and shows the no-list
        // screen instead of resuming.
        if (channelItems != null && channelItems.size() > 1) {
            epgUpdating = true;
            if (channelsLayout.getVisibility() == View.VISIBLE) {
                startPlayback();
            } else {
                if (viewMode == 1) {
                    showLoading2();
                    showOverlayPanel();
                    handler.post(progressTask);
                } else {
                    showCurrentChannel();
                }
            }
            EpgCache.generateMulti();
        } else {
            showNoListScreen();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        ErrorLog.logMessage("onResume " + getClass().getSimpleName() + " " + getApplicationContext().getPackageName());
        // Persisting "fullscreen" as lastState lets the app know which screen was last in the
        // foreground.
        FileStore.writeFile("lastState", "fullscreen");

        // After returning to mode 2, an already visible top bar or channel list is hidden again
        // after 2000 ms; otherwise the playback bar is shown.
        if (viewMode == 2 && hidden2) {
            if (epgTopBar.getVisibility() == View.VISIBLE || channelsLayout.getVisibility() == View.VISIBLE) {
                uiHandler.removeCallbacks(keyBackRunnable);
                uiHandler.postDelayed(keyBackRunnable, 2000);
            } else {
                showPlaybackBar();
            }
        }
        hidden2 = false;

        updateSystemUi();
        // The captioning setting is read on every resume because the user may have changed it
        // while the activity was in the background.
        autoCaptions = captioningManager.isEnabled();
        Player mediaPlayer = player;
        // Playback is restarted only when player.getPlayWhenReady() returns false.
        if (mediaPlayer != null && !mediaPlayer.getPlayWhenReady()) {
            player.setPlayWhenReady(true);
        }
        App.inBackground = false;
        accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled() && aboutLayout.getVisibility() == View.VISIBLE)
            epgList.announceForAccessibility("Settings");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        ErrorLog.logMessage("onStart " + getClass().getSimpleName() + " " + getApplicationContext().getPackageName());
        analytics.setScreenName("Live");
        analytics.send(new HitBuilders.ScreenViewBuilder().build());
        handler.post(resumeTask);
        // From API 29 onward, if the overlay permission has been revoked, the autoStart flag is
        // removed, and the settings list is refreshed if it is visible.
        if (App.sdkVersion >= 29) {
            if (!Settings.canDrawOverlays(App.context) && FileStore.fileExists("autoStart")) {
                FileStore.deleteFile("autoStart");
                AutostartService.stopIfRunning(App.context);
                if (aboutLayout.getVisibility() == View.VISIBLE)
                    channelAdapter2.notifyDataSetChanged();

            }
        }
        // The receiver only reacts to TIME_TICK, which the system sends once a minute, and uses it
        // to refresh the EPG cache. It is registered at runtime because this broadcast cannot be
        // received through a manifest declaration.
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.compareTo("android.intent.action.TIME_TICK") == 0) {
                    EpgCache.generateMulti();
                }
            }
        };
        try {
            registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
        } catch (Exception e) {
            ErrorLog.logException(e);
        }

        if (getIntent().getBooleanExtra("plistUpdate", false)) {
            isEpgLoaded = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ErrorLog.logMessage("onStop " + getClass().getSimpleName() + " " + getApplicationContext().getPackageName());
        // Panels are hidden and all pending runnables are removed so none of them fire while the
        // activity is stopped.
        controlsFrame.setVisibility(View.GONE);
        trackMenuLayout.setVisibility(View.GONE);
        bottomList.setVisibility(View.GONE);
        handler.removeCallbacks(showMenuRunnable);
        handler.removeCallbacks(resumeTask);
        uiHandler.removeCallbacks(focusRunnable);
        handler.removeCallbacks(progressTask);
        if (isPlaying()) {
            hideWebView();
        } else {
            savePendingState();
        }
        BroadcastReceiver broadcastReceiver2 = batteryReceiver;
        if (broadcastReceiver2 != null) {
            try {
                unregisterReceiver(broadcastReceiver2);
            } catch (Exception e) {
                ErrorLog.logException(e);
            }
        }
    }

    @Override
    public void onVisibleBehindCanceled() {
        ErrorLog.logMessage("onVisibleBehindCanceled " + getClass().getSimpleName() + " " + getApplicationContext().getPackageName());
        // If the system cancels visible-behind playback, play is switched off only when player.getPlayWhenReady()
        // returns true.
        if (player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        }
        super.onVisibleBehindCanceled();
    }

    /**
     * Modes 1 to 3 map to the all, series and episode icons; any other value leaves the icon
     * unchanged.
     */
        public void updateContinuousPlayIcon() {
        if (continuousPlayMode == 1) {
            continuousPlayIcon.setImageResource(R.drawable.ic_icons_vod_all);
        }
        if (continuousPlayMode == 2) {
            continuousPlayIcon.setImageResource(R.drawable.ic_icons_vod_series);
        }
        if (continuousPlayMode == 3) {
            continuousPlayIcon.setImageResource(R.drawable.ic_icons_vod_episode);
        }
    }

    /**
     * Cycles 1 to 2 to 3 and back to 1, then saves the mode to storage; a stored 0 therefore moves
     * to 1.
     */
        public void cycleContinuousPlay() {
        continuousPlayMode = continuousPlayMode + 1;
        if (continuousPlayMode > 3) {
            continuousPlayMode = 1;
        }
        updateContinuousPlayIcon();
        FileStore.writeFile("continuousPlay", String.valueOf(continuousPlayMode));
    }

    /**
     * Fetches EPG data for a single channel in the background. The mode string selects where the
     * result is shown: "infobar" or "menu"; any other value shows nothing.
     */
        private class EpgSingleTask extends AsyncTask {
        String mode;

        public EpgSingleTask(String str) {
            mode = str;
        }

        protected Boolean fetchEpg(Void... params) {
            JSONObject jSONObject2 = new JSONObject();
            try {
                // Channel key and name are URL-encoded before being placed in the JSON body. If
                // building the body fails, the exception is logged and the request is still sent
                // with whatever fields were already set.
                jSONObject2.put("channel", URLEncoder.encode(getChannelKey(FullscreenActivity.this), "UTF-8"));
                jSONObject2.put("ch_name", URLEncoder.encode(getChannelName(FullscreenActivity.this), "UTF-8"));
                jSONObject2.put("epgId", getEpgId(FullscreenActivity.this));
            } catch (NullPointerException | JSONException | UnsupportedEncodingException e) {
                ErrorLog.logException(e);
            }
            if (!isCancelled()) {
                setEpgSingle(FullscreenActivity.this, HttpClient.parseJson(
                        HttpClient.post("https://epg.provider.example/common/scripts/get_epg_single.php", jSONObject2)));
            }
            return Boolean.TRUE;
        }

        protected void showEpgResult(Boolean bool) {
            super.onPostExecute(bool);
            String str = mode;
            if (str.equals("infobar")) {
                showInfoBar(FullscreenActivity.this);
            } else if (str.equals("menu")) {
                showMenuEpg(FullscreenActivity.this);
            }
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchEpg((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            showEpgResult((Boolean) obj);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((Integer[]) values);
        }
    }

    /**
     * Compares the current time in minutes with the stored start time. Once that time has passed,
     * the timed update runs, and the saved position becomes -1 in favourite mode or the current
     * minute otherwise.
     */
        private class TimeCheckTask extends AsyncTask {
        protected Boolean checkExpiry(Void... params) {
            setCategoryOpen(FullscreenActivity.this, false);
            // current time in whole minutes
            long currentTimeMillis = System.currentTimeMillis() / 60 / 1000;
            if (currentTimeMillis > getStartTime(FullscreenActivity.this)) {
                if (!isCancelled()) {
                    runTimedUpdate(FullscreenActivity.this);
                }
                if (isFavouriteMode(FullscreenActivity.this)) {
                    setSavedPositionMs(FullscreenActivity.this, -1L);
                } else {
                    setCategoryOpen(FullscreenActivity.this, true);
                    setSavedPositionMs(FullscreenActivity.this, currentTimeMillis);
                }
            }
            return isPlaybackActive(FullscreenActivity.this);
        }

        protected void onExpiryChecked(Boolean bool) {
            super.onPostExecute(bool);
            onTimeCheckDone(FullscreenActivity.this);
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return checkExpiry((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onExpiryChecked((Boolean) obj);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((Integer[]) values);
        }
    }

    /**
     * Loads the guide of the day at dayStartTime in the background, then shows it in the guide
     * list, focuses the list and shows the day label (0 is View.VISIBLE).
     */
        private class ChannelRefreshTask extends AsyncTask {
        protected Boolean loadChannels(Void... params) {
            if (!isCancelled()) {
                refreshOverlayFrame(FullscreenActivity.this);
            }
            return Boolean.TRUE;
        }

        protected void onChannelsLoaded(Boolean bool) {
            super.onPostExecute(bool);
            updateArcEpg(getPlaylistView(FullscreenActivity.this));
            focusListView(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this));
            getInfoTextView(FullscreenActivity.this).setVisibility(View.VISIBLE);
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadChannels((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onChannelsLoaded((Boolean) obj);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((Integer[]) values);
        }
    }

    /**
     * Fetches the EPG schedule for the current group and refreshes the views only when a schedule
     * was obtained.
     */
        private class ChannelLoadTask extends AsyncTask {
        protected Boolean fetchEpgSchedule(Void... params) {
            // With no group key, the menu is switched to "ext" before the key is read again for
            // the request.
            if (getCurrentGroupKey(FullscreenActivity.this) == null) {
                setCurrentMenu(FullscreenActivity.this, "ext");
            }
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("channel", URLEncoder.encode(getCurrentGroupKey(FullscreenActivity.this), "UTF-8"));
                jSONObject.put("epgId", getEpgId(FullscreenActivity.this));
            } catch (JSONException | UnsupportedEncodingException e) {
                ErrorLog.logException(e);
            }
            if (!isCancelled()) {
                setEpgSchedule(FullscreenActivity.this, HttpClient.parseJson(
                        HttpClient.post("https://epg.provider.example/common/scripts/get_epg_schedule.php", jSONObject)));
            }
            if (getEpgSchedule(FullscreenActivity.this) == null) {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        protected void onScheduleFetched(Boolean bool) {
            super.onPostExecute(bool);
            if (bool.booleanValue()) {
                updateEpgViews(FullscreenActivity.this);
            }
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchEpgSchedule((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onScheduleFetched((Boolean) obj);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((Integer[]) values);
        }
    }

    /**
     * Sends the lock request with device identifiers and the push token. Afterwards, the local
     * macLock file mirrors the PIN: "0000" deletes it, and any other value is written.
     */
        private class MacLockTask extends AsyncTask {
        protected String sendMacLock(Void... params) {
            String readFile = FileStore.readFile("fcmToken");
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("mac", DeviceInfo.buildDeviceInfo().getString("mac"));
                jSONObject.put("serial", DeviceInfo.buildDeviceInfo().getString("serial"));
                jSONObject.put("user", userId);
                jSONObject.put("pin", getFirstPin(FullscreenActivity.this));
                jSONObject.put("secret", secret);
                jSONObject.put("token", readFile);
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }
            return HttpClient.post("https://provider.example/common/scripts/lock_mac.php", jSONObject);
        }

        protected void onMacLockSent(String str) {
            super.onPostExecute(str);
            // "0000" clears the lock
            if (getFirstPin(FullscreenActivity.this).equals("0000")) {
                FileStore.deleteFile("macLock");
            } else {
                FileStore.writeFile("macLock", getFirstPin(FullscreenActivity.this));
            }
            onMacLockUpdated(FullscreenActivity.this);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendMacLock((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onMacLockSent((String) obj);
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Loads the playlist off the UI thread and reports "success" or "fail"; only OutOfMemoryError
     * and NullPointerException are caught, so any other failure escapes doInBackground and
     * onPostExecute never runs.
     */
        private class AsyncTaskClass extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            String msg = "success";
            try {
                // A guide stored by the XMLTV parser is read back into the cache and its current
                // programmes worked out before the channel data is rebuilt.
                if (FileStore.fileExists("epgData")) {
                    EpgCache.loadFromFile("epgData");
                    EpgCache.generateMulti();
                }
                prepareChannelData(FullscreenActivity.this);
                // Favourites are merged only after prepareChannelData has rebuilt the channel
                // items, because the merge reads the current channel list.
                FavouritesMerger.mergeFavourites(getChannelItems(FullscreenActivity.this), getFavouriteItems(FullscreenActivity.this));
                updateChannelLists(FullscreenActivity.this);
                FullscreenActivity.this.showPlaylistError();

                // This runs in the background and is the last step, so it happens only when every
                // earlier step finished without a caught error.
                FullscreenActivity.refreshRemote(FullscreenActivity.this);
            }catch (OutOfMemoryError | NullPointerException ex) {
                msg = "fail";
                ErrorLog.logException(ex);
            }

            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The message "Out Of Memory!" is also shown for a caught NullPointerException,
            // because both map to "fail".
            if (result.equals("success")) {
                clearState(FullscreenActivity.this);
                updateEpgView(FullscreenActivity.this);
                // The data is marked ready only after the state is cleared and the guide view is
                // updated, and before the list refresh that relies on it.
                setDataReady(FullscreenActivity.this, true);
                refreshChannelList(FullscreenActivity.this);
            } else {
                showMessage(FullscreenActivity.this, "Out Of Memory! Reduce Data Size!");
                showNoListScreen(FullscreenActivity.this);
            }
        }
    }

    /**
     * Loads guide data in the background and then restarts the hide timer and, at zoom level 0,
     * the polling task.
     */
        private class AsyncTaskClass2 extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            loadEpgData(FullscreenActivity.this);
            return "EPG loaded";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            refreshEpgRemaining(FullscreenActivity.this);
            // The callback is removed before it is posted again, so repeated loads keep only one
            // pending run, 4000 ms (4 s) from now.
            getHideHandler(FullscreenActivity.this).removeCallbacks(getRetryRunnable(FullscreenActivity.this));

            getHideHandler(FullscreenActivity.this).postDelayed(getRetryRunnable(FullscreenActivity.this), 4000);
            if (getZoomLevel(FullscreenActivity.this) == 0) {
                setPendingAudioIndex(FullscreenActivity.this, 0);
                // The slot length is in minutes, converted here to seconds; for example a start of
                // 1000 with 30-minute slots gives 1000 + 1800 = 2800.
                setLastTimestamp(FullscreenActivity.this, getStartTime2(FullscreenActivity.this) + (getSlotMinutes(FullscreenActivity.this) * 60));
                getOverlayHandler(FullscreenActivity.this)
                        .removeCallbacks(getPollRunnable(FullscreenActivity.this));
                getOverlayHandler(FullscreenActivity.this).post(getPollRunnable(FullscreenActivity.this));
            }

        }

    }

    /**
     * Player listener; callbacks not handled here keep Player.Listener's default (empty) behaviour.
     */
        private class PlayListenerUni implements Player.Listener {
        @Override
        public void onPositionDiscontinuity(Player.PositionInfo previous, Player.PositionInfo current, int reason) {

        }

        @Override
        public void onTracksChanged(Tracks channelSelectionEvent) {
            // The event is skipped when it is the same object as the stored one, so an unchanged
            // selection is not dispatched or reported twice.
            if (channelSelectionEvent == getEpgStore(FullscreenActivity.this)) {
                return;
            }
            dispatchEvent(FullscreenActivity.this, channelSelectionEvent);

            // Type 3 (text) is reported as subtitles and type 1 as audio: each message shows when
            // the type is present in the event but not supported.
            if (channelSelectionEvent.containsType(3) && !channelSelectionEvent.isTypeSupported(3,true)) {
                showMessageResource(FullscreenActivity.this, R.string.subtext_not_available);
            }
            if (channelSelectionEvent.containsType(1) && !channelSelectionEvent.isTypeSupported(1,true)) {
                showMessageResource(FullscreenActivity.this, R.string.audio_not_available);
            }

            setSourceSelector(FullscreenActivity.this, channelSelectionEvent);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            timeline.getPeriodCount();
            timeline.getWindowCount();
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            String statusText = "";
            // "Connecting..." is the fallback text only in mode 0; in other modes the text stays
            // empty unless a case sets it.
            if (getViewMode() == 0) {
                statusText = "Connecting...";
            }
            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    setBufferState(FullscreenActivity.this, 0);
                    // A stall check left over from earlier buffering is cancelled before a new one
                    // may be scheduled.
                    getHideHandler(FullscreenActivity.this).removeCallbacks(getStallRunnable(FullscreenActivity.this));
                    // The spinner is shown only when the guide panel is hidden, so the two do not
                    // overlap.
                    if (getEpgPanel(FullscreenActivity.this).getVisibility() == View.GONE && getLoadProgress(FullscreenActivity.this).getVisibility() == View.GONE && getViewMode() == 0) {
                        getLoadProgress(FullscreenActivity.this).setVisibility(View.VISIBLE);
                    }
                    if (isCompact(FullscreenActivity.this) && getViewMode() == 0) {
                        if (isReady(FullscreenActivity.this)) {
                            // The 300 ms delay lets short buffering gaps pass without starting the
                            // stall handling.
                            getHideHandler(FullscreenActivity.this).postDelayed(getStallRunnable(FullscreenActivity.this), 300);
                        }
                        statusText = "Buffering...";
                        break;
                    }
                    break;
                case Player.STATE_READY:
                    // Reaching the ready state cancels any pending stall check.
                    getHideHandler(FullscreenActivity.this).removeCallbacks(getStallRunnable(FullscreenActivity.this));
                    if (getLoadProgress(FullscreenActivity.this).getVisibility() == View.VISIBLE) {
                        getLoadProgress(FullscreenActivity.this).setVisibility(View.GONE);
                    }
                    if (getViewMode() == 2) {
                        if (!isCompact(FullscreenActivity.this)) {
                            getChannelList(FullscreenActivity.this).setVisibility(View.VISIBLE);
                        }
                        refreshPlaybackControls(FullscreenActivity.this);
                        if (getPlayer(FullscreenActivity.this).isPlaying()) {
                            getControlButton(FullscreenActivity.this).setImageResource(R.drawable.btn_play);
                            getHideHandler(FullscreenActivity.this).postDelayed(getRetryRunnable(FullscreenActivity.this), 2000);
                        } else {
                            getControlButton(FullscreenActivity.this).setImageResource(R.drawable.btn_pause);
                        }
                        if (getCategories(FullscreenActivity.this).size() == 0) {
                            getPlayButton(FullscreenActivity.this).setVisibility(View.GONE);
                        } else {
                            getPlayButton(FullscreenActivity.this).setVisibility(View.VISIBLE);
                        }
                        if (getCategories2(FullscreenActivity.this).size() > 0) {
                            getPlayButton(FullscreenActivity.this).setImageResource(R.drawable.btn_more);
                            // The value is converted from dp to px and rounded; for example 8 dp
                            // at a density of 2.0 gives (int)(16 + 0.5) = 16 px.
                            int pad = (int) ((8 * FullscreenActivity.this.getResources().getDisplayMetrics().density) + 0.5f);
                            getPlayButton(FullscreenActivity.this).setPadding(pad, 0, pad, 0);
                        } else {
                            getPlayButton(FullscreenActivity.this).setImageResource(R.drawable.btn_search);
                            int pad = (int) ((10 * FullscreenActivity.this.getResources().getDisplayMetrics().density) + 0.5f);
                            getPlayButton(FullscreenActivity.this).setPadding(pad, 0, pad, 0);
                        }
                        if (getPlayer(FullscreenActivity.this).isCurrentMediaItemLive()) {
                            setViewMode(0);
                            handleKeyBack(FullscreenActivity.this);
                            setAutoPlay(FullscreenActivity.this, false);
                            flushUpdates(FullscreenActivity.this);
                            sendAnalytics(FullscreenActivity.this);
                        }
                    }
                    Format videoFormat = getPlayer(FullscreenActivity.this).getVideoFormat();
                    // A resolution is shown only when both dimensions are non-zero; otherwise the
                    // text falls back to "Video" in mode 2 or "Live" in any other mode.
                    if (videoFormat != null && videoFormat.width != 0 && videoFormat.height != 0) {
                        if (!getHasExitRequest(FullscreenActivity.this)) {
                            statusText = videoFormat.width + "x" + videoFormat.height;
                        }
                        if (getViewMode() == 2) {
                            getLabelText(FullscreenActivity.this).setText(statusText);
                            getLabelText(FullscreenActivity.this).setVisibility(View.VISIBLE);
                        }
                    } else if (getViewMode() == 2) {
                        getLabelText(FullscreenActivity.this).setText("");
                        getLabelText(FullscreenActivity.this).setVisibility(View.GONE);
                        statusText = "Video";
                    } else {
                        statusText = "Live";
                    }

                    // The hide timer restarts on each ready state and is scheduled only while the
                    // info bar is not visible.
                    getHideHandler(FullscreenActivity.this).removeCallbacks(getRetryRunnable(FullscreenActivity.this));
                    if (getInfoBar(FullscreenActivity.this).getVisibility() != View.VISIBLE) {
                        getHideHandler(FullscreenActivity.this).postDelayed(getRetryRunnable(FullscreenActivity.this), 4000);
                    }
                    if (FileStore.fileExists("frameRate")) {
                        setRefreshAttempts(FullscreenActivity.this, 1);
                        callRefreshState(FullscreenActivity.this);
                    }
                    // These flags mark a successful start, so retry and track-fallback counters go
                    // back to their initial values.
                    setShowing(FullscreenActivity.this, true);
                    setTrackSelected(FullscreenActivity.this, true);
                    setPendingIndex(FullscreenActivity.this, 0);
                    setRetryAllowed(FullscreenActivity.this, false);
                    FullscreenActivity.this.resetRetry();
                    break;
                case Player.STATE_ENDED:
                    getHideHandler(FullscreenActivity.this).removeCallbacks(getStallRunnable(FullscreenActivity.this));
                    // At the end of playback both the stall check and the poll are stopped so
                    // neither fires on a finished stream.
                    getOverlayHandler(FullscreenActivity.this)
                            .removeCallbacks(getPollRunnable(FullscreenActivity.this));
                    if (getViewMode() == 2) {
                        handleVideoEnded(FullscreenActivity.this);
                    } else {
                        setUpdating(FullscreenActivity.this, true);
                        resetPlaybackState(FullscreenActivity.this);
                    }
                    statusText = "Ended";
                    break;
                default:
                    statusText = "Unknown";
            }

            // In mode 2 the resolution goes to the label instead, so the info text is not
            // overwritten there.
            if (!statusText.isEmpty() && getViewMode() != 2) {
                getInfoText(FullscreenActivity.this).setText(statusText);
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            String dims = videoSize.width + "x" + videoSize.height;
            // A size event with a zero or negative dimension is ignored, keeping the last
            // resolution on screen.
            if (videoSize.width > 0 && videoSize.height > 0) {
                if (getViewMode() == 2) {
                    getLabelText(FullscreenActivity.this).setText(dims);
                    getLabelText(FullscreenActivity.this).setVisibility(View.VISIBLE);
                } else {
                    getInfoText(FullscreenActivity.this).setText(dims);
                }
            }
        }

        @Override
        public void onPlayerError(PlaybackException exception) {
            String error = "onPlayerError " + exception.errorCode + " " + exception.getErrorCodeName();
            ErrorLog.logMessage(error);

            // Sound is muted first on every error, including those that return early below.
            setMuted(FullscreenActivity.this, true);

            if (isPlaybackFatal(exception)) {
                refreshDay(FullscreenActivity.this);
                refreshChannelView(FullscreenActivity.this);
                return;
            }
            int errorCode = exception.errorCode;
            // Codes 4001 to 5002 cover the Media3 decoder and audio-track errors; when tunneling
            // mode is on, its flag file is deleted so the next attempt runs without it.
            if (errorCode >= 4001 && errorCode <= 5002) {
                reloadEpgGuide(FullscreenActivity.this);
                if (!isTunnelingMode(FullscreenActivity.this)) {
                    setRetrying(FullscreenActivity.this, true);
                } else {
                    setSwitching(FullscreenActivity.this, false);
                    FileStore.deleteFile("tunnelingMode");
                }
                setLastPlayerState(FullscreenActivity.this, getRetryCount(FullscreenActivity.this) + 1);
                refreshChannelView(FullscreenActivity.this);
                // The retrying flag is set above and cleared here after the refresh, so it is on
                // only while refreshChannelView runs.
                setRetrying(FullscreenActivity.this, false);
                setRetryPending(FullscreenActivity.this, true);
                return;

            } else if (errorCode >= 3001 && errorCode <= 3004) {
                setTrackSelected(FullscreenActivity.this, false);
                if (getPinRetries(FullscreenActivity.this) < groupIndexes.length) {
                    setPendingIndex(FullscreenActivity.this, getPinRetries(FullscreenActivity.this) + 1);
                    setLastPlayerState(FullscreenActivity.this, getRetryCount(FullscreenActivity.this) - 1);

                }
            }

            // Every error not handled by an early return reaches this point and schedules a
            // reconnect.
            setUpdating(FullscreenActivity.this, true);
            FullscreenActivity.this.scheduleReconnect();
        }
    }

    private class YouTubeBridge {
        // Receives player events posted from the embedded YouTube page.
        @JavascriptInterface
        public void receiveMessage(String message) {
            final String EVENT_READY = "ready";
            final String EVENT_STATE = "stateChange";
            try {
                JSONObject json = new JSONObject(message);
                if (!"youtube".equals(json.getString("type"))) return;

                String event = json.getString("event");

                switch (event) {
                    case "info":
                        boolean isLive = json.getBoolean("isLive");
                        // Live streams have no position or length, so both are forced to 0 and
                        // those JSON fields are not read.
                        float currentTime = isLive ? 0 : (float) json.getDouble("currentTime");
                        float duration = isLive ? 0 : (float) json.getDouble("duration");
                        String quality = json.getString("quality");
                        int playerState = json.getInt("state");
                        String title = json.getString("title");
                        String author = json.getString("author");
                        showBanner(FullscreenActivity.this, currentTime, duration, quality, playerState, title, author);
                        break;

                    case EVENT_READY:
                        clearLists(FullscreenActivity.this);
                        break;

                    case EVENT_STATE:
                        String stateName = json.getString("stateName");
                        int state = json.getInt("state");
                        handleYouTubeState(FullscreenActivity.this, state, stateName);
                        break;
                }
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }
        }
    }

    // Static accessors for the listeners and helper classes, on the field that holds the value.
    static ListView getChannelListView(FullscreenActivity a) {
        return a.channelList;
    }

    static ListView getPlaylistView(FullscreenActivity a) {
        return a.categoryList;
    }

    static int getCodeAttempts(FullscreenActivity a) {
        return a.codeAttempts;
    }

    static int getSelectedPos(FullscreenActivity a) {
        return a.retryCount2;
    }

    static String getCurrentAudioKey(FullscreenActivity a) {
        return a.getSelectedStartTime();
    }

    static String getCurrentLock(FullscreenActivity a) {
        return a.pinCode;
    }

    static String getCurrentPos(FullscreenActivity a) {
        return a.channelPosition;
    }

    static boolean hasCurrentChannel(FullscreenActivity a) {
        return a.loadSelectedChannel();
    }

    static boolean hasEpgChannel(FullscreenActivity a) {
        return a.readSelectedChannel2();
    }

    static String getEpgChannelLock(FullscreenActivity a) {
        return a.curCategory;
    }

    static String getEpgChannelPos(FullscreenActivity a) {
        return a.channelPos;
    }

    static String getEpgChannelNumber(FullscreenActivity a) {
        return a.channelSet;
    }

    static boolean hasExternalPlayer(FullscreenActivity a) {
        return a.loadSelectedChannel();
    }

    static ImageButton getControlButton(FullscreenActivity a) {
        return a.nextButton;
    }

    static Runnable getEllipsisRunnable(FullscreenActivity a) {
        return a.marqueeTitleRunnable;
    }

    static TextView getFocusedTitle(FullscreenActivity a) {
        return a.nowPlayingText;
    }

    static void setFocusedTitle(FullscreenActivity a, TextView value) {
        a.nowPlayingText = value;
    }

    static void setFocusedChannelView(FullscreenActivity a, TextView value) {
        a.nowPlayingView = value;
    }

    static Tracks getEpgStore(FullscreenActivity a) {
        return a.epgCache;
    }

    static List getFavouriteItems(FullscreenActivity a) {
        return a.favourites;
    }

    static int getGroupNumber(FullscreenActivity a) {
        return a.channelOffset;
    }

    static void setGroupNumber(FullscreenActivity a, int value) {
        a.channelOffset = value;
    }

    static LinearLayout getInfoBar(FullscreenActivity a) {
        return a.bottomBar3;
    }

    static String getLastTitle2(FullscreenActivity a) {
        return a.currentEpgTitle;
    }

    static String getLastUrlId(FullscreenActivity a) {
        return a.lastUrlId;
    }

    static void setCurrentGroupName(FullscreenActivity a, String value) {
        a.lastUrlId = value;
    }

    static ProgressBar getLoadProgress(FullscreenActivity a) {
        return a.progressBar2;
    }

    static TextView getNoResultsView(FullscreenActivity a) {
        return a.searchHint;
    }

    static int getPinRetries(FullscreenActivity a) {
        return a.pendingIndex;
    }

    static TextView getPlayerLabel(FullscreenActivity a) {
        return a.infoText;
    }

    static TextView getStatusLabel(FullscreenActivity a) {
        return a.infoText;
    }

    static Handler getReconnectHandler(FullscreenActivity a) {
        return a.mainHandler;
    }

    static Runnable getReconnectRunnable(FullscreenActivity a) {
        return a.reconnectTask;
    }

    static Handler getRetryHandler(FullscreenActivity a) {
        return a.uiHandler;
    }

    static Runnable getRetryRunnable(FullscreenActivity a) {
        return a.keyBackRunnable;
    }

    static ScrollView getSearchScroll(FullscreenActivity a) {
        return a.channelScroll;
    }

    static Runnable getStallRunnable(FullscreenActivity a) {
        return a.reconnectCheckRunnable;
    }

    static TextView getStatusView(FullscreenActivity a) {
        return a.statusText;
    }

    static boolean isEditMode(FullscreenActivity a) {
        return a.inFavEdit;
    }

    static boolean isFavoritesShown(FullscreenActivity a) {
        return a.favoritesOpen;
    }

    static boolean isFirstPress(FullscreenActivity a) {
        return a.isSeeking;
    }

    static void setFirstPress(FullscreenActivity a, boolean value) {
        a.isSeeking = value;
    }

    static void setFavoritesShown(FullscreenActivity a, boolean value) {
        a.isSeeking = value;
    }

    static void setShortPress(FullscreenActivity a, boolean value) {
        a.isSeeking = value;
    }

    static boolean isShortPress(FullscreenActivity a) {
        return a.isSeeking;
    }

    static boolean isFullscreen2(FullscreenActivity a) {
        return a.fullscreen2;
    }

    static boolean isPlaybackPaused(FullscreenActivity a) {
        return a.canNavigate;
    }

    static boolean isReconnecting(FullscreenActivity a) {
        return a.isReconnecting;
    }

    static boolean isSearchOpen(FullscreenActivity a) {
        return a.fromCache;
    }

    static boolean isTunnelingMode(FullscreenActivity a) {
        return a.isSwitching;
    }

    static void setSwitching(FullscreenActivity a, boolean value) {
        a.isSwitching = value;
    }

    static void setTrackSelected(FullscreenActivity a, boolean value) {
        a.flgSettings = value;
    }

    static void setEpgSingle(FullscreenActivity a, JSONObject value) {
        a.epgData = value;
    }

    static void setItemMap(FullscreenActivity a, Map value) {
        a.currentGroupChannels = value;
    }

    static int getPinAttempts(FullscreenActivity a) {
        return a.pinAttempts;
    }

    static void setPinAttempts(FullscreenActivity a, int value) {
        a.pinAttempts = value;
    }

    static String getFirstPin(FullscreenActivity a) {
        return a.firstPin;
    }

    static void setFirstPin(FullscreenActivity a, String value) {
        a.firstPin = value;
    }

    static EditText getPinInput(FullscreenActivity a) {
        return a.pinInput;
    }

    /** Whether the channel selected in the list is one of the favourites (same address and number). */
    static boolean isFavouriteSelected(FullscreenActivity a) {
        Map selected = (Map) a.channelList.getSelectedItem();
        for (int i = 0; selected != null && i < a.favourites.size(); i++) {
            if (String.valueOf(selected.get("chUrl")).equals(a.favoriteField(i, "chUrl"))
                    && String.valueOf(selected.get("chNr")).equals(a.favoriteField(i, "chNr"))) {
                return true;
            }
        }
        return false;
    }

    static boolean isSelectedFavorite(FullscreenActivity a) {
        return isFavouriteSelected(a);
    }

    static List getCategories2(FullscreenActivity a) {
        return a.categories2;
    }

    static FrameLayout getCenterFrame(FullscreenActivity a) {
        return a.controlsFrame;
    }

    static JSONObject getEpgSchedule(FullscreenActivity a) {
        return a.cachedChannelInfo;
    }

    static void setEpgSchedule(FullscreenActivity a, JSONObject value) {
        a.cachedChannelInfo = value;
    }

    static int getHideDelay(FullscreenActivity a) {
        return a.hideDelay;
    }

    static TextView getLabelText(FullscreenActivity a) {
        return a.bitrateText;
    }

    static long getLastUpdate(FullscreenActivity a) {
        return a.lastUpdate;
    }

    static int getListMode(FullscreenActivity a) {
        return a.listMode;
    }

    static void setListMode(FullscreenActivity a, int value) {
        a.listMode = value;
    }

    static TextView getOffsetText(FullscreenActivity a) {
        return a.subtitleText;
    }

    static Runnable getOverlayRunnable(FullscreenActivity a) {
        return a.overlayRunnable;
    }

    static String getPageKeyMode(FullscreenActivity a) {
        return a.chCategory;
    }

    static Runnable getPollRunnable(FullscreenActivity a) {
        return a.pollRunnable;
    }

    static int getPreviousGroup(FullscreenActivity a) {
        return a.previousGroup;
    }

    static int getRowOffset(FullscreenActivity a) {
        return a.rowOffset;
    }

    static int getSearchDelay(FullscreenActivity a) {
        return a.searchDelay;
    }

    static Handler getSearchHandler(FullscreenActivity a) {
        return a.searchHandler;
    }

    static Runnable getSearchRunnable(FullscreenActivity a) {
        return a.searchRunnable;
    }

    static void setSearchRunnable(FullscreenActivity a, Runnable value) {
        a.searchRunnable = value;
    }

    static int getSlotMinutes(FullscreenActivity a) {
        return a.slotMinutes;
    }

    static long getStartTime2(FullscreenActivity a) {
        return a.startTime2;
    }

    static Handler getStatusHandler(FullscreenActivity a) {
        return a.mainHandler;
    }

    static int getStepSize(FullscreenActivity a) {
        return a.stepSize;
    }

    static int getZoomLevel(FullscreenActivity a) {
        return a.zoomLevel;
    }

    static void setPendingAudioIndex(FullscreenActivity a, int value) {
        a.pendingAudioIndex = value;
    }

    static boolean hasEpg(FullscreenActivity a) {
        return a.hasEpg;
    }

    static boolean hasEpgDetails(FullscreenActivity a) {
        return a.hasEpgDetails;
    }

    static boolean isArchiveAvailable(FullscreenActivity a) {
        return a.archiveAvailable;
    }

    static boolean isBlinkEnabled(FullscreenActivity a) {
        return a.blinkEnabled;
    }

    static void setBlinkEnabled(FullscreenActivity a, boolean value) {
        a.blinkEnabled = value;
    }

    static boolean isChannelSwitching(FullscreenActivity a) {
        return a.channelSwitching;
    }

    static boolean isCompact(FullscreenActivity a) {
        return a.compact;
    }

    static boolean isInstantSearch(FullscreenActivity a) {
        return a.fromCache;
    }

    static boolean isPlaybackActive(FullscreenActivity a) {
        return a.playbackActive;
    }

    static boolean isReady(FullscreenActivity a) {
        return a.ready;
    }

    static boolean isSessionActive(FullscreenActivity a) {
        return a.sessionActive;
    }

    static void setBufferState(FullscreenActivity a, int value) {
        a.bufferState = value;
    }

    static void setChannelFromTop(FullscreenActivity a, int value) {
        a.selectGroup(value);
    }

    static void setCurrentMenu(FullscreenActivity a, String value) {
        a.currentMenu = value;
    }

    static void setDataReady(FullscreenActivity a, boolean value) {
        a.isLoading = value;
    }

    static void setEllipsizedView(FullscreenActivity a, TextView value) {
        a.ellipsizedView = value;
    }

    static TextView getEllipsizedView(FullscreenActivity a) {
        return a.ellipsizedView;
    }

    static void setEpgTitleView(FullscreenActivity a, TextView value) {
        a.epgTitleView = value;
    }

    static void setInteracting(FullscreenActivity a, boolean value) {
        a.interacting = value;
    }

    static void setLastTime(FullscreenActivity a, long value) {
        a.lastTime = value;
    }

    static void setMuted(FullscreenActivity a, boolean value) {
        a.muted = value;
    }

    static void setNetworkAvailable(FullscreenActivity a, boolean value) {
        a.networkAvailable = value;
    }

    static void setRefreshAttempts(FullscreenActivity a, int value) {
        a.refreshCheckCount = value;
    }

    static void setRetryAllowed(FullscreenActivity a, boolean value) {
        a.retryAllowed = value;
    }

    static void setRetryPending(FullscreenActivity a, boolean value) {
        a.retryPending = value;
    }

    static void setRowsFocused(FullscreenActivity a, boolean value) {
        a.rowsFocused = value;
    }

    static void setSelectedChannel(FullscreenActivity a, String value) {
        a.selectedChannel = value;
    }

    static void setShowing(FullscreenActivity a, boolean value) {
        a.showing = value;
    }

    static void setUpdating(FullscreenActivity a, boolean value) {
        a.updating = value;
    }

    static LinearLayout getButtonRow(FullscreenActivity a) {
        return a.buttonRow;
    }

    static List getCategories(FullscreenActivity a) {
        return a.categories;
    }

    static RelativeLayout getCenterPanel(FullscreenActivity a) {
        return a.centerPanel;
    }

    static String getChCategory(FullscreenActivity a) {
        return a.chCategory;
    }

    static int getChannelIndex(FullscreenActivity a) {
        return a.selectedPosition;
    }

    static String getChannelKey(FullscreenActivity a) {
        return a.channelId;
    }

    static ListView getChannelList2(FullscreenActivity a) {
        return a.channelList;
    }

    static TextView getClockView(FullscreenActivity a) {
        return a.clockView;
    }

    static int getCurrentChannel(FullscreenActivity a) {
        return a.currentChannel;
    }

    static EpgAdapter getEpgAdapter(FullscreenActivity a) {
        return a.epgAdapter;
    }

    static LinearLayout getEpgPanel(FullscreenActivity a) {
        return a.epgPanel;
    }

    static Handler getHideHandler(FullscreenActivity a) {
        return a.hideHandler;
    }

    static Runnable getHideRunnable(FullscreenActivity a) {
        return a.hideRunnable;
    }

    static TextView getInfoText(FullscreenActivity a) {
        return a.infoText;
    }

    static AsyncTask getLoadTask(FullscreenActivity a) {
        return a.loadTask;
    }

    static Integer getLockValue(FullscreenActivity a) {
        return a.lockValue;
    }

    static ImageButton getMenuButton(FullscreenActivity a) {
        return a.menuButton;
    }

    static TextView getNowPlayingText(FullscreenActivity a) {
        return a.nowPlayingText;
    }

    static ExoPlayer getPlayer(FullscreenActivity a) {
        return a.player;
    }

    static EditText getSearchInput(FullscreenActivity a) {
        return a.searchField;
    }

    static LinearLayout getSearchPanel(FullscreenActivity a) {
        return a.searchPanel;
    }

    static Runnable getSeekRunnable(FullscreenActivity a) {
        return a.marqueeClockRunnable;
    }

    static int getSelectedAudioIndex(FullscreenActivity a) {
        return a.selectedAudioIndex;
    }

    static int getSelectedSubtitleIndex(FullscreenActivity a) {
        return a.selectedSubtitleIndex;
    }

    static Runnable getStatusRunnable(FullscreenActivity a) {
        return a.statusRunnable;
    }

    static String getStreamType(FullscreenActivity a) {
        return a.streamType;
    }

    static TextView getTimeText(FullscreenActivity a) {
        return a.timeText;
    }

    static TextView getTitleText(FullscreenActivity a) {
        return a.nowPlayingText;
    }

    static TextView getTitleView(FullscreenActivity a) {
        return a.epgTitleText2;
    }

    static SeekBar getTopSeekBar(FullscreenActivity a) {
        return a.topSeekBar;
    }

    static ListView getTrackList(FullscreenActivity a) {
        return a.trackList;
    }

    static int getVisibleRows(FullscreenActivity a) {
        return a.visibleRows;
    }

    static LinearLayout getVolumeLayout(FullscreenActivity a) {
        return a.controlsLayout3;
    }

    static boolean isEditAllowed(FullscreenActivity a) {
        return a.favoritesOpen;
    }

    static boolean isEpgVisible(FullscreenActivity a) {
        return a.epgVisible;
    }

    static boolean isMenuOpen(FullscreenActivity a) {
        return a.menuOpen;
    }

    static void setAnchorView(FullscreenActivity a, View value) {
        a.anchorView = value;
    }

    static void setArchiveOpen(FullscreenActivity a, boolean value) {
        a.archiveOpen = value;
    }

    static void setAutoPlay(FullscreenActivity a, boolean value) {
        a.autoPlay = value;
    }

    static void setCategoryOpen(FullscreenActivity a, boolean value) {
        a.categoryOpen = value;
    }

    static void setChannelLoaded(FullscreenActivity a, boolean value) {
        a.channelLoaded = value;
    }

    static void setConfirmPending(FullscreenActivity a, boolean value) {
        a.confirmPending = value;
    }

    static void setExternalPlayer(FullscreenActivity a, boolean value) {
        a.externalPlayer = value;
    }

    static void setFavEditing(FullscreenActivity a, boolean value) {
        a.favEditing = value;
    }

    static void setFullscreen(FullscreenActivity a, boolean value) {
        a.fullscreen = value;
    }

    static void setLastPlayerState(FullscreenActivity a, int value) {
        a.lastPlayerState = value;
    }

    static void setLastPosition(FullscreenActivity a, int value) {
        a.lastPosition = value;
    }

    static void setLoadTask(FullscreenActivity a, AsyncTask value) {
        a.loadTask = value;
    }

    static void setOverlayHidden(FullscreenActivity a, boolean value) {
        a.overlayHidden = value;
    }

    static void setOverlayVisible(FullscreenActivity a, boolean value) {
        a.overlayVisible = value;
    }

    static void setRetrying(FullscreenActivity a, boolean value) {
        a.retrying = value;
    }

    static void setSearchActive(FullscreenActivity a, boolean value) {
        a.searchActive = value;
    }

    static void setSelectedPosition(FullscreenActivity a, int value) {
        a.selectedPosition = value;
    }

    static void setTimerRunning(FullscreenActivity a, boolean value) {
        a.timerRunning = value;
    }

    static void setTrackType(FullscreenActivity a, int value) {
        a.trackType = value;
    }

    static boolean isEditing(FullscreenActivity a) {
        return a.inFavEdit;
    }

    static void setLastFocusView(FullscreenActivity a, View value) {
        a.overlayView = value;
    }

    // Other names kept for callers; each calls the member that does the job, or does it from
    // what its callers need.

    static void applyCodeEntry(FullscreenActivity a) {
        a.clearCodeInput();
    }

    static void setCodeAttempts(FullscreenActivity a, int value) {
        a.codeAttempts = value;
    }

    static void callSetLevel(FullscreenActivity a, int number) {
        a.selectChannel(number);
    }

    static void advanceChannel(FullscreenActivity a) {
        a.advanceChannel();
    }

    static void advanceTime(FullscreenActivity a) {
        a.seekForward();
    }

    static void cancelHide(FullscreenActivity a) {
        a.hideChannelMenu();
    }

    static void handleKeyBack(FullscreenActivity a) {
        a.hideTransientViews();
    }

    static void refreshChannelList(FullscreenActivity a) {
        a.refreshChannelList();
    }

    /** Plays the current channel once the list is ready. */
    private void refreshChannelList() {
        showCurrentChannel();
    }

    static void showChannelNumber(FullscreenActivity a, Integer number) {
        a.currentChannel = number;
    }

    static void playChannel(FullscreenActivity a, int position) {
        a.playChannel(position);
    }

    private void playChannel(int position) {
        selectedIndex2 = currentChannel;
        currentChannel = position;
        showCurrentChannel();
    }

    static void playChannelByNumber(FullscreenActivity a, String position) {
        a.playChannel(Integer.parseInt(position));
    }

    static void resetChannelFocus(FullscreenActivity a) {
        a.focusChannelList();
    }

    static void toggleOverlay(FullscreenActivity a) {
        a.showSearchResults();
    }

    static void updateCurrentGroup(FullscreenActivity a) {
        a.updateCurrentGroup();
    }

    /** Reads the current channel into the fields the player and the info bar use. */
    private void updateCurrentGroup() {
        loadCurrentChannel();
        resolveStream();
    }

    private void showArchiveControls() {
        showBottomBar();
    }

    static void prepareChannelData(FullscreenActivity a) {
        a.loadChannelData3();
    }

    static void updateChannelLists(FullscreenActivity a) {
        a.updateGroupCounts();
        // The channel played last is played again when the list still has it.
        if (FileStore.fileExists("currentChannel")) {
            int saved = Integer.parseInt(FileStore.readFile("currentChannel"));
            if (saved >= 1 && saved <= a.bufferedPosition) {
                a.currentChannel = saved;
            }
        }
    }

    /** Reads the favourites kept in "favList" before the channel data is merged with them. */
    private void saveFavoritesAndPostJson() {
        favourites.clear();
        JSONArray saved = HttpClient.parseArray(FileStore.readFile("favList"));
        if (saved == null) {
            return;
        }
        for (int i = 0; i < saved.length(); i++) {
            JSONObject favourite = saved.optJSONObject(i);
            Map map = new ArrayMap();
            Iterator<String> keys = favourite.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, favourite.optString(key));
            }
            favourites.add(map);
        }
    }

    static void clearState(FullscreenActivity a) {
        a.progressBar2.setVisibility(View.GONE);
    }

    static void updateEpgView(FullscreenActivity a) {
        a.handler.removeCallbacks(a.epgRefreshRunnable);
        a.handler.post(a.epgRefreshRunnable);
        a.handler.removeCallbacks(a.refreshPlayerRunnable);
        a.handler.post(a.refreshPlayerRunnable);
    }

    static void showMessage(FullscreenActivity a, String message) {
        a.showToast(message);
    }

    static void showNoListScreen(FullscreenActivity a) {
        a.showNoListScreen();
    }

    private void showNoListScreen() {
        startActivity(new Intent(this, NoListActivity.class).putExtra("nolist", true));
        finish();
    }

    private void initializeState() {
        loadBufferSettings();
        loadFfRwButtonsSetting();
        loadLrButtonsSetting();
        applyContinuousPlay();
        applyVolume();
        applyTunneling();
        applyFullscreenClock();
        if (FileStore.fileExists("continuousPlay")) {
            continuousPlayMode = Integer.parseInt(FileStore.readFile("continuousPlay"));
        }
        JSONObject timers = HttpClient.parseJson(FileStore.readFile("allTimers"));
        allTimers = timers != null ? timers : new JSONObject();
    }

    private void applyVolume() {
        if (FileStore.fileExists("currentVolume")) {
            volumeLevel = Integer.parseInt(FileStore.readFile("currentVolume"));
        }
        if (player != null) {
            player.setVolume(volumeLevel / 100.0F);
        }
    }

    private void applyTunneling() {
        isSwitching = FileStore.readFile("tunnelingMode").equals("1");
    }

    private void applyFullscreenClock() {
        clockView2.setVisibility(FileStore.readFile("fsClock").equals("off") ? View.GONE : View.VISIBLE);
    }

    static boolean parseBoolean(String value) {
        return Boolean.parseBoolean(value);
    }

    private String groupField(int index, String key) {
        return channelField(index, key);
    }

    private int toNumber(String value) {
        return indexOfGroupPosition(value);
    }

    private long parseTime(String value) {
        return parseLongValue(value);
    }

    static long parseStartTime(FullscreenActivity a, String value) {
        return a.parseLongValue(value);
    }

    static int parseOrigPos(FullscreenActivity a, String value) {
        return a.indexOfGroupPosition(value);
    }

    static int parsePosition(FullscreenActivity a, String value) {
        return a.indexOfGroupPosition(value);
    }

    private String asString(int value) {
        return formatPosition(value);
    }

    private Map getChannel(int index) {
        return channelAt(index);
    }

    private Map getChannelAtPosition(int index) {
        return channelAt(index);
    }

    private Map channelItemAt(int index) {
        return getFavouriteItem(index);
    }

    private List buildChannelRange(int from, int to) {
        return channelRange(from, to);
    }

    private String categoryField(int index, String key) {
        return channelField(index, key);
    }

    static void askParentCode(FullscreenActivity a, String code, int position) {
        a.showCodeInput(code, position);
    }

    static void loadChannel(FullscreenActivity a, String code, int position) {
        a.showCodeInput(code, position);
    }

    static void showInfo(FullscreenActivity a) {
        a.loadMenu();
    }

    static void showEpg(FullscreenActivity a) {
        a.loadChannelData();
    }

    static void showEpgDetails(FullscreenActivity a) {
        a.showSearchResults();
    }

    static void showItemMenu(FullscreenActivity a, Boolean compact) {
        a.setMenuVisible(compact);
    }

    static void showExtraMenu(FullscreenActivity a) {
        a.setMenuVisible(true);
    }

    static void hideToolsMenu(FullscreenActivity a) {
        a.hideOverlay();
    }

    static void hideChannelList(FullscreenActivity a) {
        a.restoreLayout();
    }

    static void closeSearch(FullscreenActivity a) {
        a.closeFavorites();
    }

    static void openSearch(FullscreenActivity a) {
        a.enterSearchMode();
    }

    static void showSearch(FullscreenActivity a) {
        a.enterSearchMode();
    }

    /** Paging up past the first row of the channel list opens the search. */
    static boolean canOpenSearch(FullscreenActivity a) {
        return a.isFirstSelected(a.channelList);
    }

    static void refreshEditMode(FullscreenActivity a) {
        a.closeGroups();
    }

    static void finishEditing(FullscreenActivity a, Boolean save) {
        a.inFavEdit = false;
        a.closeGroups();
    }

    static boolean isAtTop(FullscreenActivity a, ListView list) {
        return a.isFirstSelected(list);
    }

    static boolean isAtBottom(FullscreenActivity a, ListView list) {
        return a.canMoveUp(list);
    }

    static boolean canMoveUp(FullscreenActivity a, ListView list) {
        return a.isFirstSelected(list);
    }

    static boolean canMoveDown(FullscreenActivity a, ListView list) {
        return a.canMoveUp(list);
    }

    static void wrapToTop(FullscreenActivity a, ListView list) {
        a.scrollToTop(list);
    }

    static void wrapToBottom(FullscreenActivity a, ListView list) {
        a.scrollToBottom(list);
    }

    static void updateChannelView(FullscreenActivity a, ListView list) {
        a.scrollToBottom(list);
    }

    static void updateTimerView(FullscreenActivity a, ListView list) {
        a.scrollToTop(list);
    }

    static void scrollPage(FullscreenActivity a, ListView list, int rows) {
        a.scrollToPosition(list, rows);
    }

    static void moveSelection(FullscreenActivity a, ListView list, int rows) {
        a.moveSelection(list, rows);
    }

    static void moveSelectionBy(FullscreenActivity a, ListView list, int rows) {
        a.scrollToPosition(list, rows);
    }

    static void scrollByStep(FullscreenActivity a, ListView list, int rows) {
        a.scrollListBy(list, rows);
    }

    static void scrollListBy(FullscreenActivity a, ListView list, int rows) {
        a.adjustSettingValue(list, rows);
    }

    static void scrollChannelList(FullscreenActivity a, ListView list, int rows) {
        a.scrollSelection(list, rows);
    }

    static void showGroup(FullscreenActivity a, ListView list, ChannelListAdapter adapter, int group, boolean keepSelection) {
        a.showChannelGroup(list, adapter, group, keepSelection);
    }

    static void selectGroup(FullscreenActivity a, ListView list, ChannelListAdapter adapter, int group, boolean keepSelection) {
        a.showChannelGroup(list, adapter, group, keepSelection);
    }

    static void toggleFavourite(FullscreenActivity a, ListView list, Boolean isFavourite) {
        if (isFavourite) {
            a.removeFavourite(false);
        } else {
            a.addToFavourites();
        }
        // The Favourites group comes and goes with its first and last channel.
        a.updateGroupCounts();
    }

    static void setFavorite(FullscreenActivity a, ListView list, Boolean isFavourite) {
        toggleFavourite(a, list, isFavourite);
    }

    static void updateList(FullscreenActivity a, ListView list, int rows) {
        a.moveSelection(list, rows);
    }

    static void playExternal(FullscreenActivity a, String position) {
        a.showTitle(position);
    }

    static void showStatus(FullscreenActivity a, String text) {
        a.showStatus(text);
    }

    static void showStatusMessage(FullscreenActivity a, String text) {
        a.showStatus(text);
    }

    static void showGroups(FullscreenActivity a) {
        a.showGroupList();
    }

    /**
     * Lists the groups in place of the channels. The group chosen is shown in the channel list,
     * which showChannelGroup puts back; Back puts it back as it was.
     */
    private void showGroupList() {
        groupListAdapter = new GroupListAdapter(this, groupItems, channelItems.size() - 1);
        categoryList.setAdapter(groupListAdapter);
        channelList.setVisibility(View.GONE);
        categoryList.setVisibility(View.VISIBLE);
        categoryList.setSelection(Math.max(channelOffset - 1, 0));
        categoryList.requestFocus();
        categoryList.setOnItemClickListener((parent, view, position, id) -> showChannelGroup(channelList, channelAdapter, position + 1, true));
        categoryList.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                clearChannelList();
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
    }

    static void showFavorites(FullscreenActivity a, Boolean byPosition) {
        a.removeFavourite(byPosition);
        a.updateGroupCounts();
    }

    static void onChannelsSorted(FullscreenActivity a) {
        // The label shows the sort the next step applies.
        a.editMode = a.sortType;
        a.updateSortLabel();
    }

    static void sortChannels(FullscreenActivity a) {
        a.sortChannelList();
    }

    static int getSortMode(FullscreenActivity a) {
        return a.sortType;
    }

    static void setSortMode(FullscreenActivity a, int mode) {
        a.sortType = mode;
    }

    static void refreshChannelView(FullscreenActivity a) {
        a.refreshChannelView();
    }

    private void refreshChannelView() {
        showCurrentChannel();
    }

    private void refreshChannelView(ListView list, int position) {
        scrollToPosition(list, position);
    }

    static void reloadStream(FullscreenActivity a) {
        a.restartPlayback();
    }

    static void restartPlayback(FullscreenActivity a) {
        a.restartPlayback();
    }

    static void showChannelInfo(FullscreenActivity a) {
        a.showBottomBar();
    }

    private void showChannelInfo() {
        showBottomBar();
    }

    private void showVodOverlay() {
        showBottomBar();
    }

    private void showStreamInfo(float position, float duration, String codec, int delay, String subtitles, String audio) {
        showBannerInfo(position, duration, codec, delay, subtitles, audio);
    }

    static void showBanner(FullscreenActivity a, float position, float duration, String quality, int state, String title, String author) {
        a.showBannerInfo(position, duration, quality, state, title, author);
    }

    static void handleYouTubeState(FullscreenActivity a, int state, String stateName) {
        a.onPlayerState(state, stateName);
    }

    private void postPlayerCommand(String command) {
        sendAction(command);
    }

    private void sendCommand(String command) {
        sendAction(command);
    }

    private void sendCommand(String command, String extra) {
        sendActionWith(command, extra);
    }

    private void runWebCommand(String command) {
        sendAction(command);
    }

    private void runWebCommandWithArgs(String command, String extra) {
        sendActionWith(command, extra);
    }

    private void startPlayback(String command) {
        sendAction(command);
    }

    private void playUrl(String url) {
        loadYoutubeVideo(url);
    }

    private String fillVideoId(String template, String videoId) {
        return withVideoId(template, videoId);
    }

    private void resetWebState() {
        clearWebData();
    }

    private void resetWebView() {
        clearWebData();
    }

    private void syncVolumeBar(int volume) {
        setPlayerVolume(volume);
    }

    static void changeVolume(FullscreenActivity a, int step) {
        a.adjustVolume(step);
    }

    static void closeTrackMenu(FullscreenActivity a) {
        a.trackMenuLayout.setVisibility(View.GONE);
        a.hideSystemUi();
    }

    static String getTrackLabel(FullscreenActivity a, int position) {
        return ((ChannelItem) a.trackList.getAdapter().getItem(position)).getKey();
    }

    static void selectAudioTrack(FullscreenActivity a, String track, int position) {
        a.selectAudioTrack(track, position);
    }

    static void selectSubtitleTrack(FullscreenActivity a, String track, int position) {
        a.selectSubtitleTrack(track, position);
    }

    private void showTrackSelector() {
        showTrackMenu();
    }

    private void updateAudioTracks() {
        loadAudioSetting();
    }

    private boolean checkChannelKeyEntry(String key, long time) {
        return toggleTimer(key, time);
    }

    static boolean checkChannelKey(FullscreenActivity a, String key, long time) {
        return a.toggleTimer(key, time);
    }

    private boolean toggleTimerEntry(String key, Long time) {
        return toggleTimer(key, time);
    }

    private void checkExpiredTimers() {
        checkTimers();
    }

    private boolean readSelectedChannel() {
        return loadSelectedChannel();
    }

    private void scrollListBy2(ListView list, int position) {
        scrollListBy(list, position);
    }

    static void closeInfoPanel(FullscreenActivity a) {
        a.hideInfoPanel();
    }

    static void closeSettings(FullscreenActivity a) {
        a.hideOverlayPanel();
    }

    static void closeMenu(FullscreenActivity a) {
        a.hideOverlay();
    }

    static void startMacLock(FullscreenActivity a) {
        a.showMacLockPin();
    }

    static void submitPin(FullscreenActivity a) {
        a.closeMacLockPin();
    }

    static void showInfoMenu(FullscreenActivity a) {
        a.hideOverlayPanel();
        a.openSettings();
    }

    static void refreshEpg(FullscreenActivity a) {
        a.startActivity(new Intent(a, PrivacyPolicyActivity.class));
    }

    static void checkNewVersion(FullscreenActivity a, boolean force) {
        a.downloadAppUpdate(force);
    }

    private void refreshEpg() {
        loadChannelData();
    }

    /** The web player's page is ready. */
    private void refreshEpg2() {
        showLive();
    }

    private boolean hasArchive() {
        return canNavigate;
    }

    private void selectArchiveChannel(String name, Integer position) {
        selectAudioTrack(name, position);
    }

    static void playFromTimestamp(FullscreenActivity a, String position, long time) {
        a.launchArchive(position, time);
    }

    static void refreshGroupList(FullscreenActivity a, ListView list) {
        a.focusList(list);
    }

    static void refreshPageList(FullscreenActivity a, ListView list) {
        a.showPreviousDay(list);
    }

    private void nextDay() {
        focusList(categoryList);
    }

    private void previousDay(ListView list) {
        showPreviousDay(list);
    }

    static void updateFavoritesView(FullscreenActivity a) {
        a.restoreLayout();
    }

    static void setEpgTimeView(FullscreenActivity a, TextView view) {
        a.epgLabel = view;
    }

    static TextView getInfoView2(FullscreenActivity a) {
        return a.epgDurationView;
    }

    static void showArchive(FullscreenActivity a) {
        a.loadChannelAt();
    }

    static void selectNextProgram(FullscreenActivity a) {
        a.loadChannelAt();
    }

    static void selectNextDay(FullscreenActivity a) {
        a.focusList(a.categoryList);
    }

    static void showControls(FullscreenActivity a) {
        a.showOverlayPanel();
    }

    static void showLockMenu(FullscreenActivity a) {
        a.setMenuVisible(true);
    }

    static void hideChannelWindow(FullscreenActivity a) {
        a.hideMenu2();
    }

    static void toggleFullscreen(FullscreenActivity a) {
        a.showArchiveList();
    }

    static void spinUp(FullscreenActivity a, String source) {
        a.cycleAspect(source);
    }

    static void showHintView(FullscreenActivity a) {
        a.showOverlayPanel();
    }

    static void receiverData(FullscreenActivity a) {
        a.hideMenu2();
    }

    private void hideInfoBar() {
        bottomBar3.setVisibility(View.GONE);
    }

    private void showInfoBar() {
        showOverlayPanel();
    }

    static void showInfoBar(FullscreenActivity a) {
        a.updateEpgInfo();
    }

    static void showMenuEpg(FullscreenActivity a) {
        a.fillInfoPanel();
    }

    private void resetPlayer() {
        resetPlayerState();
    }

    private void updateTcText(long seekTotal) {
        updateProgressDisplay();
    }

    private void requestLayout(ListView list) {
        list.requestLayout();
    }

    private void resetAndDrawLine(ListView list) {
        list.setSelection(0);
    }

    private void selectItem(int first, int second) {
        moveSelection2(lv2, second);
    }

    private void applyFilter(Boolean value) {
        fromCache = value;
    }

    private void loadPlaylist() {
        loadChannelData3();
    }

    private void refreshList() {
        showChannelList();
    }

    private void reloadPlaylist() {
        FileStore.writeFile("chListUpdate", "1");
        openAccessScreen();
    }

    private void updateOverlay() {
        showOverlayPanel();
    }

    private void scrollList(ListView list, int position) {
        scrollToPosition(list, position);
    }

    private void openItem(int position, String value) {
        playChannel(position);
    }

    private void updateClock() {
        toggleClock();
    }

    private void updateLayoutMode(Boolean mode) {
        cycleAspect("manual");
    }

    private void hideTopBar() {
        epgTopBar.setVisibility(View.GONE);
    }

    private void updateInfo() {
        loadCurrentChannel();
    }

    static void onCenterPanelClick(FullscreenActivity a) {
        a.togglePlayPause();
    }

    static void refreshControls(FullscreenActivity a) {
        a.showOverlayPanel();
    }

    static void handleFrameClick(FullscreenActivity a) {
        a.showChannelList();
    }

    private void selectEntry(int value) {
        playChannel(value);
    }

    private void stepSeek(int steps) {
        seekBy(steps * seekStepSeconds * 1000L);
    }

    private void refreshState() {
        matchRefreshRate();
    }

    private boolean isFullscreen() {
        return fullscreen;
    }

    private boolean isLiveStream() {
        return player != null && player.isCurrentMediaItemLive();
    }

    /**
     * Asks for the storage permission the download needs (the answer comes to
     * onRequestPermissionsResult with this request code); with it granted, downloads at once.
     */
    private void finishUpdateCheck(int requestCode) {
        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            downloadAppUpdate(Boolean.TRUE);
        }
    }

    private void refreshFavourites() {
        needsRefresh = true;
    }

    private void updateFavourite(Boolean add) {
        favouritesChanged = add;
    }

    private void persistFavourites() {
        FileStore.writeFile("favList", new JSONArray(favourites).toString());
    }

    private void clearEpgDetails() {
        clearInfoPanel();
    }

    private void refreshEpgPanel() {
        showEpgPanel();
    }

    private void refreshEpgState() {
        showEpgPanel();
    }

    private void restoreSavedState() {
        seekToSaved();
    }

    private void resetSelection() {
        channelList.setSelection(0);
    }

    private void pauseStream() {
        showChannelList();
    }

    private void refreshListView(ListView list, ChannelListAdapter adapter, int group, boolean keepSelection) {
        showChannelGroup(list, adapter, group, keepSelection);
    }

    static void updateStatus(FullscreenActivity a) {
        if (a.searchRunnable != null) {
            a.searchHandler.post(a.searchRunnable);
        }
    }

    static void resumeChannel(FullscreenActivity a) {
        a.closeFavorites();
    }

    /** Clears the last stream's track lists and choices before the next stream plays. */
    private void clearPendingState() {
        resetPlaybackState();
    }

    private void resetOverlays() {
        hideOverlays();
    }

    private void loadAudioTab() {
        loadAudioSetting();
    }

    private void loadVideoTab() {
        loadSubtitleSetting();
    }

    private void saveLastCategory() {
        FileStore.writeFile("currentGroup", Integer.toString(channelOffset));
    }

    private void saveLastChannel() {
        FileStore.writeFile("currentChannel", Integer.toString(currentChannel));
    }

    private void saveLastUrl() {
        FileStore.writeFile("lastUrl", channelUrl);
    }

    private void setAspectMode(String source) {
        cycleAspect(source);
    }

    private void applyListState(ListView list, Boolean focused) {
        list.setSelector(focused ? R.drawable.white_rectangle : android.R.color.transparent);
    }

    static boolean canPageUp(FullscreenActivity a) {
        return a.bottomList.getSelectedItemPosition() > 0;
    }

    static int resolveChannelNumber(FullscreenActivity a, int position) {
        return callGetItemId(a, position);
    }

    private void showHintOverlay() {
        setupOverlayKeyListener();
    }

    private void showArcEpg() {
        updateArcEpg(categoryList);
    }

    private void resetChannelList() {
        updateGroupCounts();
    }

    private boolean canSeekTo(long target) {
        return !isBeyondDuration(target) && target <= player.getBufferedPosition();
    }

    private boolean isTimeshiftAvailable() {
        return hasArchive();
    }

    private boolean canSeekBack() {
        return viewMode == 0 && isTimeshiftAvailable();
    }

    private void prepareSeek() {
        stopSeek();
    }

    private void updatePlaybackPosition() {
        startSeek();
    }

    private void moveChannel(int step) {
        // Index 0 is the group list: a step past either end goes round to the other end.
        int channel = currentChannel + step;
        if (channel < 1) {
            channel = channelItems.size() - 1;
        } else if (channel > channelItems.size() - 1) {
            channel = 1;
        }
        playChannel(channel);
    }

    private void switchChannel(String source) {
        cycleAspect(source);
    }

    private void selectByDigit(int digit) {
        appendPinDigit(digit);
    }

    private void loadChannelData2() {
        showChannelList();
    }

    private void closeListPanel() {
        hideChannelMenu();
    }

    private boolean isChannelSwitchPending() {
        return switchPending;
    }

    private void showPlaybackBar() {
        showBottomBar();
    }

    private void toggleLivePlayback() {
        togglePlayback();
    }

    private void hideMenuViews() {
        showChannelList();
    }

    private void updateSystemUi() {
        hideSystemUi();
    }

    private void resetTickCounters() {
        resetPlaybackMarks();
    }

    static void focusListView(FullscreenActivity a, ListView list) {
        list.requestFocus();
    }

    static void refreshOverlayFrame(FullscreenActivity a) {
        runFetchEpgArchive(a);
    }

    static void updateEpgViews(FullscreenActivity a) {
        a.showEpgPanel();
    }

    static void onMacLockUpdated(FullscreenActivity a) {
        a.closeMacLockPin();
    }

    static void onTimeCheckDone(FullscreenActivity a) {
        a.checkTimers();
    }

    static void runTimedUpdate(FullscreenActivity a) {
        a.loadChannelData();
    }

    static void loadEpgData(FullscreenActivity a) {
        a.loadEpgData();
    }

    static void refreshEpgRemaining(FullscreenActivity a) {
        a.updateEpgCountdown();
    }

    static void refreshPlaybackControls(FullscreenActivity a) {
        a.updateProgressDisplay();
    }

    static void flushUpdates(FullscreenActivity a) {
        a.showCurrentChannel();
    }

    static void sendAnalytics(FullscreenActivity a) {
        a.analytics.send(new HitBuilders.ScreenViewBuilder().build());
    }

    static void handleVideoEnded(FullscreenActivity a) {
        a.refreshStatus();
    }

    static void resetPlaybackState(FullscreenActivity a) {
        a.resetPlaybackState();
    }

    static void refreshDay(FullscreenActivity a) {
        a.dayOffset = 0;
    }

    static void reloadEpgGuide(FullscreenActivity a) {
        a.savePendingState();
    }

    static void showMessageResource(FullscreenActivity a, int resource) {
        a.showToastResource(resource);
    }

    static void refreshRemote(FullscreenActivity a) {
        a.updateGroupCounts();
    }

    static void refreshPlayer(FullscreenActivity a) {
        a.checkTimers();
    }

    static void refreshSettings(FullscreenActivity a) {
        a.hideOverlayPanel();
    }

    static void resetSeekStep(FullscreenActivity a) {
        a.stopSeek();
    }

    static void updateFavoritesList(FullscreenActivity a) {
        a.updateRecentChannels();
    }

    static void refreshDirtyState(FullscreenActivity a) {
        a.dirty = false;
    }

    static void updateTimeDisplay(FullscreenActivity a, long time) {
        a.updateWebSeekDisplay(time);
    }

    static void applySelectedGroup(FullscreenActivity a) {
        a.showChannelGroup(a.channelList, a.channelAdapter, a.previousGroup, false);
    }

    static void applyListMode(FullscreenActivity a) {
        a.channelList.setSelector(a.listMode != 0 ? R.drawable.red_rectangle : R.drawable.white_rectangle);
    }

    static void scrollToRow(FullscreenActivity a, int from, int to) {
        a.moveFavourite(from, to);
    }

    static void setLastChannelIndex(FullscreenActivity a, int index) {
        a.rowOffset = index;
    }

    static void setLastTitleText(FullscreenActivity a, TextView view) {
        a.titleText = view;
    }

    static void stepChannels(FullscreenActivity a, int position) {
        a.playChannel(position);
    }

    static void updateFavorites(FullscreenActivity a) {
        a.showChannelList();
    }

    private void prepareChannelData() {
        loadChannelData3();
        FavouritesMerger.mergeFavourites(channelItems, favourites);
        updateGroupCounts();
    }

  static class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final FullscreenActivity activity;

    MenuItemClickListener(FullscreenActivity activity) {
      this.activity = activity;
    }
  
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      FileStore.writeFile("menuToolsItem", String.valueOf(position));
      String item = parent.getAdapter().getItem(position).toString().toLowerCase();
      if (!item.contains("sort"))
        FullscreenActivity.hideToolsMenu(this.activity); 
      if (item.contains("search")) {
        FullscreenActivity.showSearch(this.activity);
      } else if (item.contains("info")) {
        FullscreenActivity.showInfo(this.activity);
      } else if (item.contains("edit")) {
        FullscreenActivity.setEditing(this.activity, !FullscreenActivity.isEditing(this.activity));
        FullscreenActivity.refreshEditMode(this.activity);
      } else if (item.contains("fav")) {
        if (FullscreenActivity.isFavoritesShown(this.activity) && !FullscreenActivity.isInstantSearch(this.activity)) {
          FullscreenActivity.showFavorites(this.activity, Boolean.valueOf(true));
        } else {
          if (FullscreenActivity.isSelectedFavorite(this.activity)) {
            FullscreenActivity.setFavorite(this.activity, FullscreenActivity.getChannelListView(this.activity), Boolean.valueOf(true));
          } else {
            FullscreenActivity.setFavorite(this.activity, FullscreenActivity.getChannelListView(this.activity), Boolean.valueOf(false));
          } 
          FullscreenActivity.updateList(this.activity, FullscreenActivity.getChannelListView(this.activity), 1);
        } 
      } else if (item.contains("epg")) {
        if (FullscreenActivity.hasEpg(this.activity))
          FullscreenActivity.showEpg(this.activity); 
      } else if (item.contains("sort")) {
        FullscreenActivity.setSortMode(this.activity, FullscreenActivity.getSortMode(this.activity) + 1);
        // Sort in the background, then refresh the list on the UI thread
        new Thread(new Runnable() {
          @Override
          public void run() {
            final FullscreenActivity activity = MenuItemClickListener.this.activity;
            FullscreenActivity.sortChannels(activity);
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                FullscreenActivity.getChannelAdapter(activity).updateItems(activity.channelItems, activity.groupItems, activity.channelOffset, activity.favourites);
                FullscreenActivity.getChannelAdapter(activity).notifyDataSetChanged();
                FullscreenActivity.onChannelsSorted(activity);
                FullscreenActivity.hideToolsMenu(activity);
              }
            });
          }
        }).start();
      } else {
        if (item.contains("all")) {
          FullscreenActivity.selectGroup(this.activity, FullscreenActivity.getChannelListView(this.activity), FullscreenActivity.getChannelAdapter(this.activity), 0, false);
          return;
        } 
        if (item.contains("groups")) {
          FullscreenActivity.showGroups(this.activity);
        } else if (item.contains("external") && FullscreenActivity.hasExternalPlayer(this.activity)) {
          FullscreenActivity.setExternalPlayer(this.activity, true);
          FullscreenActivity.getPlayerLabel(this.activity).setText("External player");
          FullscreenActivity.playChannel(this.activity, FullscreenActivity.getCurrentChannel(this.activity));
        } 
      } 
    }
  }

  static class NetworkStateListener implements NetworkMonitor.Listener {
    final FullscreenActivity activity;

    NetworkStateListener(FullscreenActivity activity) {
      this.activity = activity;
    }
  
    @Override
    public void onAvailable() {
      this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              FullscreenActivity activity = NetworkStateListener.this.activity;
              ErrorLog.logMessage("Network available!");
              FullscreenActivity.setNetworkAvailable(activity, true);
              if (FullscreenActivity.getPlayer(activity) != null) {
                if (FullscreenActivity.getStreamUrl(activity) != null && !FullscreenActivity.getStreamUrl(activity).isEmpty())
                  FullscreenActivity.reloadStream(activity); 
                FullscreenActivity.getReconnectHandler(activity).removeCallbacks(FullscreenActivity.getReconnectRunnable(activity));
                FullscreenActivity.getReconnectHandler(activity).postDelayed(FullscreenActivity.getReconnectRunnable(activity), 300L);
              } 
              if (FullscreenActivity.getStatusView(activity).getVisibility() == View.VISIBLE && !FullscreenActivity.isReconnecting(activity)) {
                FullscreenActivity.getStatusHandler(activity).removeCallbacks(FullscreenActivity.getStatusRunnable(activity));
                FullscreenActivity.getStatusHandler(activity).post(FullscreenActivity.getStatusRunnable(activity));
              } 
            }
          });
    }
  
    @Override
    public void onLost() {
      this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              ErrorLog.logMessage("Network lost!");
              FullscreenActivity.setNetworkAvailable(NetworkStateListener.this.activity, false);
            }
          });
    }
  }

  static class SearchTextWatcher implements TextWatcher {
    final FullscreenActivity activity;

    SearchTextWatcher(FullscreenActivity activity) {
      this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {}
  
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  
    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
      if (FullscreenActivity.getSearchRunnable(this.activity) != null)
        FullscreenActivity.getSearchHandler(this.activity).removeCallbacks(FullscreenActivity.getSearchRunnable(this.activity));
      FullscreenActivity.setSearchRunnable(this.activity, new Runnable() {
            @Override
            public void run() {
              FullscreenActivity.getChannelAdapter(SearchTextWatcher.this.activity).getFilter().filter(s.toString(), new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int resultCount) {
                      FullscreenActivity activity = SearchTextWatcher.this.activity;
                      if (FullscreenActivity.getChannelAdapter(activity).getCount() == 0) {
                        FullscreenActivity.getChannelListView(activity).setVisibility(View.GONE);
                        FullscreenActivity.getNoResultsView(activity).setVisibility(View.VISIBLE);
                        return;
                      } 
                      if (FullscreenActivity.isInstantSearch(activity))
                        FullscreenActivity.getChannelListView(activity).setSelection(0); 
                      FullscreenActivity.getChannelListView(activity).setVisibility(View.VISIBLE);
                      FullscreenActivity.getNoResultsView(activity).setVisibility(View.GONE);
                    }
                  });
            }
          });
      if (FullscreenActivity.isInstantSearch(this.activity))
        FullscreenActivity.getSearchHandler(this.activity).postDelayed(FullscreenActivity.getSearchRunnable(this.activity), FullscreenActivity.getSearchDelay(this.activity)); 
    }
  }
}
