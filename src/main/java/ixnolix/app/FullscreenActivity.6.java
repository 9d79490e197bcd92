package ixnolix.app;

import app.channels.ChannelAdapter;
import adapters.EpgAdapter;
import app.channels.MenuAdapter;

import playback.PlayerHelper;

import app.util.ErrorLog;
import app.util.FileStore;

import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.media3.exoplayer.ExoPlayer;
import e0.D_2;

import j$.util.Objects;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ixnolix.app.common.App;

public class FullscreenActivity extends Activity implements View.OnClickListener {
    private static int viewMode;
    public static JSONArray channelsArray = new JSONArray();
    public static boolean extraEpgLoaded = false;
    public static String epgSource = "";
    public static String epgPrefix = "";
    public static String currentGroup = "";
    public static String currentPlaylist = "";
    private int currentIndex;
    private DisplayManager displayManager;
    private int channelCount;
    private int pendingIndex;
    private Display.Mode[] displayModes;
    private TextView titleText;
    private RelativeLayout controlsLayout;
    private RelativeLayout headerLayout;
    private TextView nowTitleText;
    private LinearLayout progressLayout;
    private String archiveUrl;
    private int epgStop;
    private LinearLayout bottomBar3;
    private TextView nextTitleText;
    private ProgressBar epgProgress;
    private String currentStreamName;
    private int pinAttempts;
    private Display.Mode currentMode2;
    private ScrollView channelScroll;
    private LinearLayout infoLayout;
    private TextView nextEpgTitle;
    private String channelName;
    private TextView channelNameView;
    private LinearLayout detailsLayout;
    private TextView nowPlayingText;
    private String channelId;
    private JSONObject epgParams;
    private RelativeLayout aboutLayout;
    private EditText searchInput;
    private LinearLayout aboutContainer;
    private Toast toast;
    private LinearLayout buttonsLayout;
    private TextView settingsValue;
    private ExoPlayer player;
    private String cacheKey;
    private String chNameCache;
    private RelativeLayout epgTopBar;
    private String channelNumber;
    private boolean hidden;
    private ListView epgList;
    private ChannelAdapter channelAdapter2;
    private int bufferedPosition;
    private ListView categoryList2;
    private MenuAdapter menuAdapter;
    private ListView bottomList;
    private int currentModeIndex;
    private int retryCount2;
    private LinearLayout containerLayout;
    private TextView hintText;
    private int lastComputedPos;
    private int editMode;
    private int dayRef;
    private PlayerHelper playerHelper;
    private String channelArchive;
    private String channelPosition;
    private String streamUrl;
    private TextView clockText;
    private LinearLayout controlsLayout3;
    private TextView statusText;
    private WebView webView;
    private boolean keyFirstPress;
    private boolean epgVisible;
    private boolean infoVisible;
    private boolean channelChanged;
    private boolean settingsOpen;
    private List channelItems;
    private List channelItems2;
    private List favourites;
    private JSONObject cachedChannelInfo;
    private JSONObject currentChannel;
    private boolean favoritesOpen;
    private boolean inFavEdit;
    private boolean fromCache;
    private boolean isEpgLoaded;
    private boolean hasSubtitles;
    private final String appVersionTag;
    private int minBufferMs;
    private int channelOffset;
    private int volumeLevel;
    private long cacheExpireTime;
    private long lastTick;
    private int bufferSizeMs;
    private int seekStep;
    private int seekStep2;
    private boolean forceNext;
    private Handler uiHandler2;
    private Handler handler;
    private Runnable hideRunnable;
    private Runnable loadRunnable;
    private Runnable autoHideRunnable;
    private Runnable seekTask;
    private Runnable autoHideRunnable2;
    private Runnable refreshRunnable;
    private List categories;
    private int modeCount;
    private int epgRemaining;
    private int lastSeekOffset;
    private boolean playerReady;
    private boolean playerStarted;
    private float scaleFactor;
    private String groupTitle;
    private final DisplayManager.DisplayListener displayListener;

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
        containerLayout.setVisibility(View.GONE);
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
                        && canMoveUp(FullscreenActivity.this, getCategoryList(FullscreenActivity.this))
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    updateChannelView(FullscreenActivity.this, getCategoryList(FullscreenActivity.this));
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        && canMoveDown(FullscreenActivity.this, getCategoryList(FullscreenActivity.this))
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    updateTimerView(FullscreenActivity.this, getCategoryList(FullscreenActivity.this));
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
                callRefreshChannelView(FullscreenActivity.this, getCategoryList(FullscreenActivity.this),
                        getCategoryList(FullscreenActivity.this).getCount());
                return true;
            } else if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) return false;
            callRefreshChannelView(FullscreenActivity.this, getCategoryList(FullscreenActivity.this),
                    getCategoryList(FullscreenActivity.this).getCount() * -1);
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

    static TextView getClockText(FullscreenActivity activity) {
        return activity.clockText;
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
        uiHandler2.removeCallbacks(autoHideRunnable);
        handler.removeCallbacks(autoHideRunnable2);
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
            switch (getChannelAdapter(FullscreenActivity.this).getItemName(position)) {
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
                return App.menuKeyEnabled;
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
            if (App.menuKeyEnabled) {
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
                    }
                    getEpgList(FullscreenActivity.this).setSelection(innerIndex);
                }
                return super.onRequestSendAccessibilityEvent(host, view, event);
            }
        });
    }

    static String getStreamUrl(FullscreenActivity activity) {
        return activity.streamUrl;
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
        activity.selectChannel(name, pos);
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
    private void moveSelection(ListView list, int direction) {
        if (list.getSelectedItemPosition() + direction >= list.getAdapter().getCount()) {
            list.setSelection(list.getAdapter().getCount() - 1);
        } else if (list.getSelectedItemPosition() + direction <= 0) list.setSelection(0);
    }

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
        return activity.currentIndex;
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

        D_2 timeline = player.X();
        if (timeline.q()) {
            return false;
        }
        D_2.c_2 window = new D_2.c_2();
        // Fills window with the timeline window at the player's current index before its duration
        // is read.
        timeline.n(player.P(), window);

        return ms >= window.e();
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
        uiHandler2.removeCallbacks(hideRunnable);
        // Each digit restarts the 1.5 second timer, so hideRunnable only runs once input has
        // paused for that long.
        uiHandler2.postDelayed(hideRunnable, 1500);
    }
}
