package ixnolix.app;
import app.channels.ChannelAdapter;
import app.channels.MenuAdapter;

import playback.PlayerHelper;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.session.MediaSession;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.media3.ui.PlayerView;

import com.google.android.flexbox.FlexboxLayout;

import compat.AndroidVersion;

import epg.EpgCache;
import java.util.List;
import org.json.JSONObject;

import app.util.ErrorLog;
import app.util.FileStore;
import util.NetworkMonitor;
import ixnolix.app.common.App;
import analytics.AnalyticsTracker;

/**
 * <b>Fullscreen video mode</b>
 *
 */
public class FullscreenActivity extends Activity implements View.OnClickListener {

    private static int viewMode;

    private static EpgCache.Entry arcEpgCache;

    private ImageView favIcon;

    private LinearLayout epgTopBar2;

    private Display defaultDisplay;

    private LinearLayout bottomBar2;

    private TextView epgTitleText2;

    private DisplayManager displayManager;

    private ImageView channelIcon;

    private TextView epgStopLabel;

    private CaptioningManager captioningManager;

    private TextView timeText2;

    private ProgressBar hintText2;

    private Display.Mode[] displayModes;

    private TextView clockView;

    private LinearLayout aboutSection;

    private RelativeLayout controlsLayout;

    private ImageView channelLogo;

    private Display.Mode currentMode;

    private RelativeLayout menuLayout;

    private LinearLayout updateSection;

    private LinearLayout bottomBar3;

    private ProgressBar epgProgress;

    private int seekStep;

    private Display.Mode currentMode2;

    private ScrollView channelScroll;

    private LinearLayout codeInputBar;

    private TextView channelNameView;

    private TextView channelText;

    private LinearLayout passwordPanel;

    private TextView nextEpgTitle;

    private TextView descriptionView;

    private EditText searchInput;

    private TextView epgTimeInfo;

    private TextView epgNextView;

    private TextView nextEpgTime;

    private ProgressBar progressBar;

    private RelativeLayout infoOverlay;

    private TextView castView;

    private LinearLayout epgPanel;

    private LinearLayout controlsLayout2;

    private ScrollView descriptionScroll;

    private ViewGroup.LayoutParams layoutParams;

    private TextView bannerText;

    private RelativeLayout aboutLayout;

    private TextView groupText;

    private EditText parentalInput;

    private TextView infoText;

    private LinearLayout channelListContainer;

    private LinearLayout aboutContainer;

    private TextView headerText;

    private AsyncTask loadTask;

    private LinearLayout aboutPanelTop;

    private TextView channelName2;

    private LinearLayout aboutPanelBottom;

    private Toast toast;

    private TextView aspectText;

    private LinearLayout buttonsLayout;

    private Handler uiHandler;

    private TextView epgIdText;

    private TextView favButton;

    private AnalyticsTracker analytics;

    private PlayerView playerView;

    private TextView elapsedView;

    private TextView settingsValue;

    private ExoPlayer player;

    private TextView offsetView;

    private ListView channelList;

    private LinearLayout footerBar;

    private NetworkMonitor networkMonitor;

    private TextView bufferText;

    private boolean isSeeking;

    private LinearLayout epgPanel2;

    private ImageView channelIcon2;

    private boolean channelListShown;

    private ListView channelList2;

    private LinearLayout rowPanelB;

    private TextView statusText;

    private LinearLayout catchupPanel;

    private RelativeLayout epgTopBar;

    private ListView categoryList;

    private TextView epgDurationView;

    private RelativeLayout epgBottomBar;

    private boolean initialLaunch;

    private RelativeLayout centerPanel;

    private LinearLayout channelRow;

    private LinearLayout channelList3;

    private EditText searchField;

    private long lastActivityTime;

    private LinearLayout listContainer;

    private TextView searchHint;

    private ImageButton prevButton;

    private ListView epgList;

    private ImageButton nextButton;

    private ChannelAdapter channelAdapter2;

    private ImageButton playButton;

    private ListView categoryList2;

    private JSONObject settingsJson;

    private ImageButton continuousPlayIcon;

    private MenuAdapter menuAdapter;

    private ImageButton playButton2;

    private ListView bottomList;

    private FlexboxLayout tagLayout;

    private SeekBar volumeBar;

    private SeekBar seekBar;

    private TextClock clockView2;

    private LinearLayout containerLayout;

    private TextView hintText;

    private ListView categoryList3;

    private String chName;

    private TextView counterText;

    private TextView bitrateText;

    private ProgressBar progressBar2;

    private PlayerHelper channelStore;

    private TextView epgTitleText;

    private FrameLayout controlsFrame;

    private String channelAudioId;

    private TextView codecText;

    private View dividerA;

    private FrameLayout contentFrame;

    private TextView chapterText;

    private View dividerB;

    private MediaSession mediaSession;

    private RelativeLayout channelsLayout;

    private TextView infoText2;

    private View dimView;

    private String errorMessage;

    private FrameLayout webContainer;

    private LinearLayout epgLayout;

    private LinearLayout controlsLayout3;

    private TextView categoryName;

    private LinearLayout controlsLayout4;

    private WebView webView;

    private boolean loadingDone;

    private boolean menuOpen;

    private boolean infoShown;

    private boolean externalPlayer;

    private boolean parentalUnlocked;

    private List channelItems;

    private String chCategory;

    private String timeshiftMode;

    private long currentTime;

    private Runnable hideRunnable;

    private Runnable seekRunnable;

    private List categories;

    private int preferredModeIndex;

    private int currentModeIndex;

    private int lastModeIndex;

    private String chNameCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ErrorLog.logMessage("onCreate " + getClass().getSimpleName() + " " + getApplicationContext().getPackageName());

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        setContentView(2131558455);

        setupWebView();

        displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);

        captioningManager = (CaptioningManager) getSystemService(CAPTIONING_SERVICE);

        analytics = ((App) getApplication()).getAnalytics();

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
                    if (getChannelIndex() == 2) {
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

        contentFrame = findViewById(2131362127);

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

        clockView2 = findViewById(2131362129);

        hintText = findViewById(2131362130);

        channelsLayout = findViewById(2131361935);

        epgLayout = findViewById(2131362507);

        categoryName = findViewById(2131362147);

        favIcon = findViewById(2131362145);

        bottomBar2 = findViewById(2131362506);

        channelIcon = findViewById(2131361880);

        timeText2 = findViewById(2131361881);

        clockView = findViewById(2131361882);

        epgList = findViewById(2131362409);

        // chCategory is not assigned anywhere before this point in onCreate, so equals() here
        // needs it to be non-null by the time the activity is created, or onCreate throws.
        if (chCategory.equals("0")) {
            channelRow = findViewById(2131362389);
        } else {
            channelRow = findViewById(2131362390);
        }

        searchField = findViewById(2131362391);

        channelList = findViewById(2131361933);

        searchHint = findViewById(2131362388);

        channelList2 = findViewById(2131362146);

        categoryList = findViewById(2131361883);

        categoryList2 = findViewById(2131362237);

        bottomList = findViewById(2131362157);

        containerLayout = findViewById(2131361891);

        categoryList3 = findViewById(2131361890);

        aboutPanelTop = findViewById(2131362233);

        aboutPanelBottom = findViewById(2131362234);

        buttonsLayout = findViewById(2131362574);

        favButton = findViewById(2131362361);

        settingsValue = findViewById(2131362576);

        footerBar = findViewById(2131362148);

        epgPanel2 = findViewById(2131361884);

        catchupPanel = findViewById(2131361980);

        rowPanelB = findViewById(2131361981);

        epgDurationView = findViewById(2131362500);

        aboutSection = findViewById(2131361928);

        channelLogo = findViewById(2131362239);

        updateSection = findViewById(2131362246);

        channelNameView = findViewById(2131362247);

        nextEpgTitle = findViewById(2131362244);

        epgTimeInfo = findViewById(2131362240);

        nextEpgTime = findViewById(2131362241);

        epgProgress = findViewById(2131362248);

        castView = findViewById(2131362243);

        descriptionScroll = findViewById(2131362245);

        aboutContainer = findViewById(2131362235);

        aboutLayout = findViewById(2131362413);

        infoText = findViewById(2131362415);
        infoText.setText("Version " + App.versionName);

        controlsLayout = findViewById(2131362174);

        menuLayout = findViewById(2131362175);

        bottomBar3 = findViewById(2131361938);

        channelScroll = findViewById(2131361940);

        channelText = findViewById(2131361941);

        descriptionView = findViewById(2131361939);

        epgPanel = findViewById(2131361946);
        layoutParams = epgPanel.getLayoutParams();

        groupText = findViewById(2131361947);

        channelListContainer = findViewById(2131361945);

        headerText = findViewById(2131361944);

        progressBar = findViewById(2131362352);

        channelName2 = findViewById(2131361948);

        aspectText = findViewById(2131361949);

        epgIdText = findViewById(2131361936);

        elapsedView = findViewById(2131361937);

        offsetView = findViewById(2131361942);

        bufferText = findViewById(2131361943);

        channelIcon2 = findViewById(2131361929);

        statusText = findViewById(2131361907);

        epgNextView = findViewById(2131361982);

        epgTopBar = findViewById(2131362533);

        channelList3 = findViewById(2131362537);

        centerPanel = findViewById(2131362534);

        listContainer = findViewById(2131362536);

        prevButton = findViewById(2131362366);

        prevButton.setOnClickListener(this);

        nextButton = findViewById(2131362345);

        nextButton.setOnClickListener(this);

        playButton = findViewById(2131362125);

        playButton.setOnClickListener(this);

        continuousPlayIcon = findViewById(2131362344);

        continuousPlayIcon.setOnClickListener(this);

        playButton2 = findViewById(2131361892);

        playButton2.setOnClickListener(this);

        tagLayout = findViewById(2131362541);

        volumeBar = findViewById(2131362542);

        counterText = findViewById(2131362540);

        bitrateText = findViewById(2131362544);

        codecText = findViewById(2131362532);

        chapterText = findViewById(2131362538);

        epgBottomBar = findViewById(2131362535);

        seekBar = findViewById(2131362543);

        epgTitleText = findViewById(2131362545);

        infoText2 = findViewById(2131362539);

        progressBar2 = findViewById(2131362197);

        controlsFrame = findViewById(2131362131);

        dividerA = findViewById(2131362132);

        dividerB = findViewById(2131362134);

        dimView = findViewById(2131362133);

        controlsLayout3 = findViewById(2131362561);

        controlsLayout4 = findViewById(2131362559);

        hintText2 = findViewById(2131362558);

        epgTopBar2 = findViewById(2131362560);

        epgTitleText2 = findViewById(2131361886);

        epgStopLabel = findViewById(2131362053);

        codeInputBar = findViewById(2131362336);

        passwordPanel = findViewById(2131362332);

        searchInput = findViewById(2131362333);

        infoOverlay = findViewById(2131362205);

        controlsLayout2 = findViewById(2131362201);

        bannerText = findViewById(2131362204);

        parentalInput = findViewById(2131362203);

        initialLaunch = true;

        initializeState();

        arcEpgCache = ((App) this.getApplication()).getArcEpgCache();

        uiHandler = new Handler();

        playerView = findViewById(2131362346);
        // The player view does not take clicks, so taps reach contentFrame and its click and
        // long-click listeners.
        playerView.setClickable(false);

        toast = new Toast(this);

        // Display.getSupportedModes and getMode exist only from API 23; App.displayModeOverride
        // forces this block on lower versions, where the calls can fail, and the catch keeps
        // onCreate going in that case.
        if ((AndroidVersion.sdkInt >= 23) || App.displayModeOverride) {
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
        loadTask = new DataLoadTask().execute(new Void[0]);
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
            if ((keyCode > 7) && (keyCode <= 16)) {
                setupOverlayKeyListener();

                selectByDigit(keyCode - 7);
                return true;
            }

            // The tracked keys call startTracking so that holding them reaches onKeyLongPress; any
            // key that returns true here is consumed and never reaches the system.
            switch (keyCode) {
                case 7:
                case 172:
                case 184:
                case 186:
                    return true;

                case 19:
                    event.startTracking();
                    // A repeat count of 0 marks the first press; volume changes only on repeats,
                    // so tapping up or down inside the overlays does not change the volume.
                    isSeeking = event.getRepeatCount() == 0;

                    if (!channelScroll.isFocused() && !isSeeking) {
                        adjustVolume(5);
                    }
                    return true;

                case 20:
                    event.startTracking();
                    isSeeking = event.getRepeatCount() == 0;

                    if (!channelScroll.isFocused() && !isSeeking) {
                        adjustVolume(-5);
                    }
                    return true;

                case 21:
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

                case 22:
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
                            togglePlayback();
                            break;

                        default:
                            event.startTracking();
                            isSeeking = event.getRepeatCount() == 0;
                            return true;
                    }
                    break;

                case 23:
                case 29:
                case 44:
                case 49:
                case 62:
                case 66:
                case 85:
                case 96:
                case 99:
                case 100:
                case 104:
                case 108:
                case 126:
                case 127:
                case 160:
                    event.startTracking();
                    isSeeking = event.getRepeatCount() == 0;
                    return true;

                case 34:
                case 90:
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
                            togglePlayback();
                            break;

                        default:
                            switchChannel("manual");
                            return true;
                    }
                    break;

                case 41:
                case 82:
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
                    if (App.menuLongPressEnabled) {
                        event.startTracking();
                        isSeeking = event.getRepeatCount() == 0;
                        return true;
                    }
                    break;

                case 46:
                case 84:
                case 102:
                case 175:
                case 183:
                case 222:
                case 999999999:
                    showTrackSelector();
                    return true;

                case 48:
                    return true;

                case 51:
                case 89:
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

                case 53:
                case 185:
                    toggleClock();
                    return true;

                case 54:
                case 103:
                    switchChannel("manual");
                    return true;

                case 88:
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

                case 87:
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
                case 92:
                case 166:
                    moveChannel(1);

                    if (!App.pageButtonUsed) {
                        App.pageButtonUsed = true;
                        FileStore.writeFile("pageButton", "1");
                    }
                    return true;

                case 93:
                case 167:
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
                case 44:
                case 104:
                case 126:
                    toast.cancel();
                    externalPlayer = true;
                    statusText.setText("External player");

                    // On a long press of these keys, viewMode 1 hands over the archive position
                    // (currentTime), and modes 0 and 2 pass only channelAudioId.
                    switch (viewMode) {
                        case 0:
                        case 2:
                            showTitle(channelAudioId);
                            break;
                        case 1:
                            launchArchive(channelAudioId, Long.valueOf(currentTime));
                            break;
                    }
                    return true;

                case 23:
                case 66:
                case 96:
                case 160:
                    showChannelList();
                    return true;

                case 29:
                case 49:
                case 62:
                case 85:
                case 108:
                case 127:
                    restartPlayback();
                    return true;

                // A long press of left or right reloads the channel data only in viewMode 0; in
                // viewMode 2 it is consumed so it does not also reach the default handling, and in
                // other modes it is passed on.
                case 21:
                    if (viewMode == 0) {
                        channelListShown = false;

                        resetAndReload();
                        return true;
                    }
                    return viewMode == 2;

                case 22:
                    if (viewMode == 0) {
                        channelListShown = false;

                        loadChannelData2();
                        return true;
                    }
                    return viewMode == 2;

                case 41:
                case 82:
                    if (App.menuLongPressEnabled) {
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
}
