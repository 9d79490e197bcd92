package ixnolix.app;
import app.channels.ChannelAdapter;
import adapters.EpgAdapter;
import app.channels.MapEntryAdapter;
import app.channels.MenuAdapter;
import analytics.AnalyticsTracker;
import analytics.EventBuilder;
import cache.ArcEpgCache;
import epg.EpgCache;
import media.PlaybackSource;
import player.PlayerHelper;
import app.util.ErrorLog;
import app.util.FileStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import androidx.media3.common.PlaybackException;

import com.google.android.flexbox.FlexboxLayout;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullscreenActivity extends Activity implements View.OnClickListener {
    private static int viewMode;
    private static ArcEpgCache.Entry arcEpgCache;
    public static JSONArray channelsArray = new JSONArray();
    public static String audioSetting = null;
    public static String channelKey = null;
    public static String epgSource = "";
    private DisplayManager displayManager;
    private TextView subtitleText;
    private TextView clockView;
    private RelativeLayout controlsLayout;
    private int retryCount;
    private Display.Mode currentMode;
    private TextView nowPlayingView;
    private String currentGroup;
    private int epgRemaining;
    private String currentEpgTitle;
    private Display.Mode currentMode2;
    private int activeIndex;
    private ProgressBar progressBar;
    private String channelKey2;
    private AnalyticsTracker analytics;
    private Uri streamUri;
    private String streamUrl;
    private TextView offsetView;
    private ListView channelList;
    private String channelPos;
    private boolean isSeeking;
    private boolean needsStart;
    private boolean channelListShown;
    private TextView statusText;
    private String currentStreamName;
    private EpgAdapter epgAdapter;
    private LinearLayout channelRow;
    private Runnable bufferingCheckTask;
    private EditText searchField;
    private String archiveSetting;
    private TextView searchHint;
    private int selectedIndex2;
    private boolean canNavigate;
    private ImageButton prevButton;
    private ListView epgList;
    private ImageButton nextButton;
    private ChannelAdapter channelAdapter2;
    private int currentChannel;
    private ListView categoryList;
    private int pageNumber;
    private JSONObject archiveJson;
    private ImageButton continuousPlayIcon;
    private MenuAdapter menuAdapter;
    private ImageButton playButton;
    private ListView bottomList;
    private String retryUrl;
    private String hintText;
    private Integer lockValue;
    private FlexboxLayout buttonBar;
    private int bufferSizeMs;
    private int maxBufferMs;
    private SeekBar seekBar;
    private TextClock clockView2;
    private LinearLayout containerLayout;
    private PlaybackSource.Config playbackSource;
    private PlayerHelper playerHelper;
    private PlayerHelper channelStore;
    private PlayerHelper audioSelector;
    private String archiveUrl;
    private String channelId;
    private long archiveNow;
    private RelativeLayout channelsLayout;
    private FrameLayout webContainer;
    private String baseUrl;
    private WebView webView;
    private boolean activityReady = false;
    private boolean isKeyHeld;
    private boolean epgLoaded;
    private boolean archiveMode;
    private boolean needsRefresh;
    private int lastKeyCode;
    private boolean overlayVisible;
    private boolean controlsVisible;
    private boolean hasSubtitles;
    private boolean isLoading;
    private boolean confirmPending;
    private boolean epgLoaded3;
    private boolean favMode;
    private boolean needRestart;
    private List epgEntries;
    private boolean fromCache;
    private List categoryItems;
    private Map cache;
    private JSONObject epgData2;
    private List audioList;
    private List subtitleList;
    private int currentGroupIndex;
    private int maxIndex;
    private int currentVideoIndex;
    private int bufferedSeconds;
    private int audioIndex;
    private boolean archiveOpen;
    private boolean finished;
    private int visibleRows;
    private int currentChannel2;
    private int refreshFlag;
    private int dayShift;
    private int seekStep;
    private boolean channelsShown;
    private int favPosition;
    private boolean selectAllText;
    private final String appVersionTag;
    private int channelOffset;
    private String chCategory;
    private String epgStopLabel;
    private long currentTime;
    private long dayStartTime;
    private long cacheExpireTime;
    private int seekStep2;
    private int speedStep;
    private long elapsedSeconds;
    private int archiveOffset;
    private boolean overlayHidden;
    private Handler uiHandler2;
    private Handler handler;
    private final Handler mainHandler;
    private Runnable hideRunnable2;
    private Runnable autoHideRunnable;
    private Runnable hideTask;
    private Runnable hideTaskHolder;
    private Runnable seekTaskHolder;
    private Runnable clockTask;
    private Runnable hideControlsTask3;
    private Runnable retryTask;
    private Runnable seekTask;
    private int preferredModeIndex;
    private boolean epgPending;
    private boolean isBuffering;
    private boolean isPrepared;
    private boolean needsStart2;
    private String errorMessage;
    private String pendingStatus;
    private final int displayAreaWidth;
    private final int displayAreaHeight;
    private boolean epgLoaded2;
    private String cacheKey;
    private final DisplayManager.DisplayListener displayListener;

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
            if (EpgCache.current != null && EpgCache.current.has(this.channelId)) {
                this.archiveJson = EpgCache.forChannel(this.channelId);
                showArcEpg();
            } else {
                new EpgFetchTask().execute(new Void[0]);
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

    static void setKeyHeld(FullscreenActivity fullscreenActivity, boolean bl) {
        fullscreenActivity.isKeyHeld = bl;
    }

    static void callShowTrackSelector(FullscreenActivity fullscreenActivity) {
        fullscreenActivity.showTrackSelector();
    }

    static void callApplyListState(FullscreenActivity fullscreenActivity, ListView listView, Boolean bl) {
        fullscreenActivity.applyListState(listView, bl);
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
        // Positions are 1-based, so the range runs from 1 to the number of EPG entries.
        List<Map<String, String>> allChannels = this.buildChannelRange(1, this.epgEntries.size());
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
                this.channelKey2, this.currentStreamName, Boolean.FALSE, this.channelPos, this.epgData2, this.archiveSetting, this.cacheExpireTime, viewMode);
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
        return fullscreenActivity.hideRunnable2;
    }

    static boolean isMenuVisible(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.fromCache;
    }

    static void setChannelListShown(FullscreenActivity fullscreenActivity, boolean bl) {
        fullscreenActivity.channelListShown = bl;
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
        this.selectedIndex2 = this.currentChannel2;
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
        channelKey = null;
        this.currentVideoIndex = -1;
        this.bufferedSeconds = -1;
        // audioIndex resets to 1, while the other indices reset to -1 to mean nothing selected.
        this.audioIndex = 1;
        this.playerHelper = null;
        this.channelStore = null;
        this.audioSelector = null;
        this.playbackSource = null;
        this.audioList.clear();
        this.subtitleList.clear();
    }

    // archive stream address: start time and current time as utc/lutc parameters
    private void buildStreamUri() {
        this.archiveNow = System.currentTimeMillis() / 1000L;
        // The archive start is currentTime + archiveOffset, in epoch seconds. For example, 1000000
        // + 600 gives utc=1000600.
        this.cacheExpireTime = this.currentTime + this.archiveOffset;
        if (this.baseUrl.contains("?")) {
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

    static void setFinished(FullscreenActivity fullscreenActivity, boolean bl) {
        fullscreenActivity.finished = bl;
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

    static void setSeeking(FullscreenActivity fullscreenActivity, boolean bl) {
        fullscreenActivity.isSeeking = bl;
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
            this.epgStopLabel = FileStore.readFile("ffrwButtonsInMenu");
        }
    }

    static boolean isActivityReady(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.activityReady;
    }

    static Runnable getAutoHideRunnable(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.autoHideRunnable;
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

    static void callSetMenuVisible(FullscreenActivity fullscreenActivity, Boolean bl) {
        fullscreenActivity.setMenuVisible(bl);
    }

    static void setViewMode(int n) {
        viewMode = n;
    }

    private void confirmExit() {
        // The first press shows the prompt for 3 seconds. A second press within that time, while
        // confirmPending is still set, finishes the activity. confirmPending is cleared only
        // outside this method.
        this.uiHandler2.removeCallbacks(this.hideControlsTask3);
        this.subtitleText.setVisibility(View.VISIBLE);
        this.uiHandler2.postDelayed(this.hideControlsTask3, 3000L);

        if (this.confirmPending) {
            this.uiHandler2.removeCallbacks(this.hideControlsTask3);
            this.finish();
        } else {
            this.subtitleText.announceForAccessibility("Confirm Exit");
        }

        this.confirmPending = true;
    }

    private void openSettings() {
        this.analytics.track(new EventBuilder().category("Launch").action("Settings").build());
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
        fullscreenActivity.hideMenu();
    }

    static void callShowHintOverlay(FullscreenActivity fullscreenActivity) {
        fullscreenActivity.showHintOverlay();
    }

    static boolean isPlaybackFatal(PlaybackException e) {
        return isFatalError(e);
    }
}
