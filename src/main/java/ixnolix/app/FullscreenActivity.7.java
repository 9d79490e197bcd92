package ixnolix.app;

import app.channels.ChannelAdapter;
import app.channels.MenuAdapter;

import app.player.PlayerHelper;

import app.util.VkVideoHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import app.events.ChannelEvent;

import app.util.ErrorLog;
import app.util.FileStore;
import app.epg.EpgCache;
import app.platform.AndroidVersion;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import ixnolix.app.common.App;

public class FullscreenActivity extends Activity implements View.OnClickListener {
    public static String channelKey = null;
    public static String audioSetting = null;
    public static boolean extraEpgLoaded = false;
    public static String startChannel = "";
    public static String startGroup = "";
    public static String startPlaylist = "";
    private static String sourceName = "";
    private static String sourceTitle = "";
    private int focusedRow;
    private TextView titleText;
    private TextView epgLabel;
    private TextView statusText;
    private LinearLayout aboutSection;
    private Map cache;
    private ImageView channelLogo;
    private ProgressBar epgProgress;
    private TextView channelNameView;
    private TextView channelText;
    private TextView nextEpgTitle;
    private TextView descriptionView;
    private EditText searchInput;
    private TextView epgTimeInfo;
    private String channelUrl;
    private int screenWidth;
    private TextView clockView;
    private TextWatcher searchTextWatcher;
    private JSONObject epgData;
    private TextView nextEpgTime;
    private String channelTitle;
    private int screenHeight;
    private ProgressBar progressBar;
    private RelativeLayout infoOverlay;
    private TextView castView;
    private String currentCategory;
    private LinearLayout epgPanel;
    private LinearLayout controlsLayout;
    private JSONObject configJson;
    private ScrollView descriptionScroll;
    private String currentPlaylist;
    private ViewGroup.LayoutParams layoutParams;
    private TextWatcher pinWatcher;
    private TextView channelName2;
    private Toast toast;
    private TextView aspectText;
    private TextView epgIdText;
    private TextView epgInfoText;
    private String channelKey2;
    private TextView elapsedView;
    private AccessibilityManager accessibilityManager;
    private TextView offsetView;
    private TextView bufferText;
    private Runnable bufferingCheckTask;
    private int lastPosition;
    private int selectedIndex2;
    private ChannelAdapter channelAdapter2;
    private int bufferedPosition;
    private MenuAdapter menuAdapter;
    private ListView bottomList;
    private int startOffset;
    private TextView hintText;
    private int lastComputedPos;
    private int editMode;
    private int speedPosition;
    private PlayerHelper playerHelper;
    private String epgSource;
    private String channelId;
    private String baseUrl;
    private LinearLayout menuLayout;
    private String channelName;
    private WebView webView;
    private boolean preparing;
    private AsyncTask infoTask;
    private AsyncTask epgTask;
    private boolean channelLoaded;
    private boolean editing;
    private int currentIndex;
    private boolean isLoading;
    private boolean overlayVisible;
    private boolean hasChannels;
    private boolean favoritesOnly;
    private boolean epgLoaded3;
    private boolean isPaused;
    private boolean isFavorite;
    private List channelItems;
    private List favourites;
    private JSONObject cachedChannelInfo;
    private JSONObject epgEntry;
    private JSONObject currentGroupObject;
    private boolean favoritesOpen;
    private boolean favEditing;
    private Map epgCache;
    private List epgEntries;
    private String currentTitle;
    private int visibleRows;
    private int currentChannel2;
    private int activeIndex;
    private int channelOffset;
    private int bufferedOffset;
    private int channelIndex;
    private String pinCode;
    private double speedFactor;
    private int speedStep;
    private int durationMs;
    private long elapsedSeconds;
    private Handler uiHandler2;
    private Runnable timerRunnable;
    private Runnable preferRunnable;
    private Runnable retryTask2;
    private boolean controlsVisible;
    private boolean nativeReady;
    private boolean webReady;
    private int lastPlayerState;
    private boolean isChannelListOpen;
    private boolean focusWindow;
    private float scaleFactor;
    private String audioKey;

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
                if (channelAdapter2.getKey(selectedPosition).equals("autoStart") && AndroidVersion.sdkInt >= 29 && !Settings.canDrawOverlays(this)) {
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
                        uiHandler2.removeCallbacks(preferRunnable);
                        uiHandler2.postDelayed(preferRunnable, 300L);
                    }
                    if (channelAdapter2.getKey(selectedPosition).equals("tunnelingMode")) {
                        uiHandler2.removeCallbacks(retryTask2);
                        uiHandler2.postDelayed(retryTask2, 300L);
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

    static void dispatchEvent(FullscreenActivity host, ChannelEvent event) {
        host.handleEvent(event);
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
                // Action 0 is ACTION_DOWN, so this branch handles key-up events. Digit keys are
                // consumed here because they were already handled when the key went down.
                if (event.getAction() != 0) {
                    if (keyCode >= 7 && keyCode <= 16) {
                        return true;
                    }
                    // Only the confirm keys (DPAD_CENTER, ENTER and NUMPAD_ENTER) commit the
                    // entry. Before committing, the pending hide and load callback is cancelled.
                    if (keyCode != 23 && keyCode != 66 && keyCode != 160) {
                        return false;
                    }
                    getHideHandler(FullscreenActivity.this).removeCallbacks(getLoadRunnable(FullscreenActivity.this));
                    callSetLevel(FullscreenActivity.this, getSelectedIndex(FullscreenActivity.this));
                    return true;
                } else if (keyCode >= 7 && keyCode <= 16) {
                    // Digit keys 0-9
                    callSelectChannel(FullscreenActivity.this, keyCode - 7);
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
            if (activeIndex < 3) {
                showCodeInput(parentalCode, resolvedPosition);
            }
            return;
        }
        // The previous channel is kept before moving, so a zap back can return to it. Positions
        // are 1-based, so anything below 1 becomes 1.
        selectedIndex2 = currentChannel2;
        currentChannel2 = resolvedPosition;
        if (resolvedPosition < 1) {
            currentChannel2 = 1;
        }
        showCurrentChannel();
    }

    private void showStatus(String message) {
        // Any visible toast is cancelled first, so quick messages replace each other instead of
        // queuing up.
        toast.cancel();
        toast = Toast.makeText(FullscreenActivity.this, message, 0);
        toast.show();
    }

    static int getPageSize(FullscreenActivity host) {
        return host.editMode;
    }

    static int getFocusIndex(FullscreenActivity host) {
        return host.currentIndex;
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
                if (event.getAction() != 0) {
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
                            // Keys 41 and 82 (M and MENU) only close the panel when App.enabled is
                            // set. Otherwise they are passed on.
                            if (!App.enabled) {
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
                                FullscreenActivity.getDescriptionScroll(FullscreenActivity.this).arrowScroll(33);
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
        return host.baseUrl;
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
        if (EpgCache.entries != null && EpgCache.entries.has(channelId)) {
            epgData = EpgCache.getEntry(channelId);
            hideMenu();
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
}
