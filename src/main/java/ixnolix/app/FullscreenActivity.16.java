package ixnolix.app;

import app.channels.MenuAdapter;

import player.PlayerHelper;

import app.util.VkVideoHelper;

import display.DisplayModeHelper;
import epg.EpgCache;
import app.util.ErrorLog;
import app.util.FileStore;
import app.util.HttpClient;

import android.app.Activity;
import android.content.Intent;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.ArrayMap;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.google.android.flexbox.FlexboxLayout;
import e0.F_2;
import e0.H_2;

import h0.N_2;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import ixnolix.app.common.App;

public class FullscreenActivity extends Activity implements View.OnClickListener {
    private static int viewMode;
    public static String audioSetting = null;
    private int activeIndex;
    private int seekOffset;
    private Display defaultDisplay;
    private Display.Mode[] displayModes;
    private RelativeLayout controlsLayout;
    private Display.Mode currentMode;
    private int dayShift;
    private LinearLayout bottomBar3;
    private int seekBase;
    private Display.Mode currentMode2;
    private int lastKeyCode;
    private RelativeLayout aboutLayout;
    private EditText parentalInput;
    private Toast toast;
    private String channelKey2;
    private PlayerView playerView;
    private Uri streamUri;
    private ExoPlayer player;
    private boolean isSeeking;
    private boolean overlayVisible;
    private TextView statusText;
    private String currentStreamName;
    private RelativeLayout epgTopBar;
    private ListView categoryList;
    private TextView infoText;
    private RelativeLayout epgBottomBar;
    private boolean hasSubtitles;
    private LinearLayout channelList3;
    private TextView clockText;
    private int selectedIndex2;
    private ListView epgList;
    private ImageButton nextButton;
    private int channelIndex;
    private JSONObject archiveJson;
    private MenuAdapter menuAdapter;
    private String currentTitle;
    private FlexboxLayout tagLayout;
    private ProgressBar progressBar2;
    private PlayerHelper channelStore;
    private String epgId;
    private FrameLayout controlsFrame;
    private String channelAudioId;
    private PlayerHelper audioSelector;
    private TextView codecText;
    private String archiveUrl;
    private long archiveNow;
    private MediaSession mediaSession;
    private RelativeLayout channelsLayout;
    private TextView epgDateText;
    private View dimView;
    private String cacheKey;
    private FrameLayout webContainer;
    private TextView epgDurationView;
    private LinearLayout channelList2;
    private String baseUrl;
    private TextView categoryName;
    private TextView subtitleLabel;
    private LinearLayout controlsLayout3;
    private String currentGroup;
    private WebView webView;
    private boolean isKeyHeld;
    private int continuousPlayMode;
    private boolean forceNext;
    private int currentIndex;
    private boolean isLoading;
    private boolean isFullscreen;
    private boolean isChannelListOpen;
    private boolean epgLoaded3;
    private boolean controlsVisible;
    private List channelItems;
    private JSONObject epgParams;
    private JSONObject configJson;
    private JSONObject currentGroupObject2;
    private boolean hasChannels;
    private boolean epgEmpty3;
    private List categoryItems;
    private Map cache;
    private List epgEntries;
    private String activeSourceKey;
    private int currentGroupIndex;
    private int pinAttempts;
    private int lastDay;
    private int audioIndex;
    private int currentChannel2;
    private int modeSwitchDelay;
    private int currentVideoIndex;
    private boolean epgLoaded;
    private int dayOffset;
    private boolean categoryOpen;
    private int channelOffset;
    private int bufferedPosition;
    private long currentTime;
    private long dayStartTime;
    private long archiveStartUtc;
    private int seekStep2;
    private double speedFactor;
    private int seekStep;
    private int durationMs;
    private long elapsedSeconds;
    private int archiveOffset;
    private boolean hidden;
    private boolean hasExitRequest;
    private Handler uiHandler2;
    private Handler handler;
    private Runnable autoHideRunnable;
    private Runnable clockTask;
    private Runnable progressTask;
    private Runnable nextDayRunnable;
    private Runnable bannerTask;
    private Runnable seekTask;
    private Runnable resumeTask;
    private Runnable modeTask;
    private Runnable uiTimer;
    private Runnable retryTask;
    private List categories;
    private int preferredModeIndex;
    private int currentModeIndex;
    private int activeModeIndex;
    private boolean epgUpdating;
    private int lastPlayerState;
    private boolean isPrepared;
    private Runnable reconnectTask;
    private boolean preferExtensions;
    private boolean isSwitching;
    private boolean resuming;
    private String errorMessage;
    private List channelEntries;
    private boolean archiveOpen;
    private boolean dirty;
    private String fileExtension;

    private void loadEpgData() {
        // The remote fetch runs only when parameters exist; any cached EPG is then merged over the
        // result, which may be null.
        if (this.epgParams.length() > 0) {
            this.currentGroupObject2 = HttpClient.parseJson(HttpClient.fetchMulti("https://data.example/common/scripts/get_epg_multi.php", this.configJson));
        }
        if (EpgCache.current != null) {
            this.currentGroupObject2 = EpgCache.merge(this.currentGroupObject2);
        }
        if (this.currentGroupObject2 != null) {
            // A missing response counts as empty. Otherwise only the string "true" in "empty" (any
            // case) counts as empty.
            this.epgEmpty3 = Boolean.valueOf(this.currentGroupObject2.optString("empty"));
        }
        else
            this.epgEmpty3 = true;
    }

    private void selectChannel(String uri, Integer Channel) {
        VkVideoHelper.parseSegment1(uri);
        Integer j = VkVideoHelper.parseSegment2(uri);
        Integer k = VkVideoHelper.parseSegment3(uri);
        if (this.player != null) {
            this.player.t(this.player.b0()
                    .a()
                    .M(new F_2(((H_2.a_2) this.channelEntries.get(j))
                            .a(), k))
                    .F());
        }
        // Stores the track URI both in memory and on disk, so the choice survives a restart.
        this.audioIndex = 1;
        this.audioSetting = uri;
        this.currentGroupIndex = Channel;
        saveAudioSetting(uri);
    }

    private void refreshStatus() {
        try {
            // Deletes the saved position stored under the URL-encoded base URL, so a finished
            // stream is not resumed.
            FileStore.deleteFile(URLEncoder.encode(this.baseUrl, "UTF-8"));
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
            this.uiHandler2.removeCallbacks(this.autoHideRunnable);
            this.nextButton.setImageResource(2131231029);
            this.epgUpdating = true;
            return;
        }
        playNext();
    }

    private void resumePlayback2() {
        if (this.player != null && !this.player.l()) {
            this.player.A(true);
        }
        this.statusText.setText("Resumed");
        this.handler.removeCallbacks(this.progressTask);
        this.handler.post(this.progressTask);
        this.uiHandler2.removeCallbacks(this.autoHideRunnable);
        // The overlay hides 4 seconds after resuming unless some other action cancels it.
        this.uiHandler2.postDelayed(this.autoHideRunnable, 4000L);
    }

    private void fetchEpgArchive() {
        JSONObject params = new JSONObject();
        try {
            params.put("channel", URLEncoder.encode(this.channelKey2, "UTF-8"));
            params.put("day", this.dayStartTime);
            params.put("epgId", this.epgId);
            params.put("utc", 0);
        } catch (JSONException | UnsupportedEncodingException e) {
            ErrorLog.logException(e);
        }
        String response = HttpClient.fetch("https://data.example/common/scripts/get_epg_archive.php", params);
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
                // speedFactor, truncated to int. With a step of 10 and a factor of 1.5, each press
                // adds 15.
                this.seekStep2 = (int) (this.seekStep2 + (this.seekStep * this.speedFactor));
            } else {
                this.handler.post(this.seekTask);
            }
            // The step is the base plus the accumulated step, capped at the duration in seconds.
            // With a 60 s base, 30 s accumulated and a 45 s duration, the increment is 45 s.
            long increment = this.seekBase + this.seekStep2;
            if (increment > this.durationMs / 1000) {
                increment = this.durationMs / 1000;
            }
            this.elapsedSeconds += increment;
            String formattedTime = N_2.r0(new StringBuilder(), new Formatter(),
                    this.elapsedSeconds * 1000);
            // Only forward offsets get a "+" prefix; zero and negative values are shown as
            // formatted.
            if (this.elapsedSeconds > 0) {
                formattedTime = "+" + formattedTime;
            }
            this.statusText.setText(formattedTime);
            // The target is the current position plus the increment in milliseconds; it is only
            // seeked to when it lies within the buffered position reported by the player.
            long targetPos = this.player.i0() + increment * 1000;
            if (targetPos <= this.player.E()) {
                this.player.x(targetPos);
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
        this.uiHandler2.removeCallbacks(this.autoHideRunnable);
        this.handler.removeCallbacks(this.progressTask);
        if (this.categoryItems.size() > 1) {
            // With more than one category item, the current channel is swapped for item 1 and the
            // old one is kept as the previous channel.
            this.selectedIndex2 = this.currentChannel2;
            this.currentChannel2 = (Integer) this.categoryItems.get(1);
        }
        showCurrentChannel();
    }

    private void applyDisplayMode(int delay, Boolean force) {
        // Below API 23 display modes are skipped unless the app-wide override is set.
        if (N_2.a < 23 && !App.forceDisplayModes) {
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
            if (this.player.l()) {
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
            this.activeSourceKey = this.channelAudioId;
        } else {
            this.activeSourceKey = this.channelId;
        }
    }

    private void showToast2(String message) {
        this.toast.cancel();
        // The previous toast is cancelled first so rapid messages replace each other instead of
        // queuing. Duration 1 is the long length.
        this.toast = Toast.makeText(this, message, 1);
        this.toast.show();
    }

    private void saveSubtitles(String videoUrl3) {
        FileStore.writeFile("subs-" + (this.channelId.equals("ext") ? this.channelAudioId : this.channelId), videoUrl3);
    }

    public void playNext() {
        int nextChannel = this.currentChannel2 + 1;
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
            if (((String) channelAt(Integer.valueOf(nextChannel)).get("chNr")).equals("avi") && ((String) channelAt(Integer.valueOf(nextChannel)).get("gr")).equals(channelAt(Integer.valueOf(this.currentChannel2)).get("gr"))) {
                zapTo(nextChannel);
                return;
            }
            if (this.continuousPlayMode == 3) {
                // In mode 3 the first "avi" entry of the same group is searched from the start.
                // The group is compared by reference here, not with equals.
                for (int i = 1; i < this.channelItems.size(); i++) {
                    if (((String) channelAt(Integer.valueOf(i)).get("chNr")).equals("avi")) {
                        if (channelAt(Integer.valueOf(i)).get("gr") == channelAt(Integer.valueOf(this.currentChannel2)).get("gr")) {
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
            if (this.player != null && !this.player.L()) {
                refreshStatus();
            } else if (this.webContainer != null && isPlaying() && !this.dirty) {
                refreshStatus();
            }
        } catch (NullPointerException e) {
            ErrorLog.logException(e);
        }
    }

    public void playPrevious() {
        int prevChannel = this.currentChannel2 - 1;
        // Index 0 is the header, so stepping below 1 wraps to the last channel, but only in mode
        // 3.
        if (prevChannel <= 0) {
            if (this.continuousPlayMode != 3) {
                return;
            } else
                prevChannel = this.channelItems.size() - 1;
        }
        try {
            if (((String) channelAt(Integer.valueOf(prevChannel)).get("chNr")).equals("avi") && ((String) channelAt(Integer.valueOf(prevChannel)).get("gr")).equals(channelAt(Integer.valueOf(this.currentChannel2)).get("gr"))) {
                zapTo(prevChannel);
                return;
            }
            if (this.continuousPlayMode == 3) {
                // Searches backward for the last "avi" entry of the same group and stops before
                // the header at index 0.
                for (int i = this.channelItems.size() - 1; i > 0; i--) {
                    if (((String) channelAt(Integer.valueOf(i)).get("chNr")).equals("avi")) {
                        if (channelAt(Integer.valueOf(i)).get("gr") == channelAt(Integer.valueOf(this.currentChannel2)).get("gr")) {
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
        // Only replaces the list when it holds no real channels beyond the header. channelItems
        // must already have at least two slots, because set() is used rather than add().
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
        this.channelItems.set(1, channel2);
        this.currentChannel2 = 1;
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
            location = URLEncoder.encode(this.baseUrl, "UTF-8");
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
                    this.player.x(saved);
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
        if (this.isKeyHeld && event.getAction() == 0) {
            this.uiHandler2.removeCallbacks(this.autoHideRunnable);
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
        this.selectedIndex2 = this.currentChannel2;
        this.currentChannel2 = target;
        updateCurrentGroup();
        playChannel(this.currentChannel2);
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
        if (requestCode == 1 && N_2.a >= 29 && Settings.canDrawOverlays(this)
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
                this.uiHandler2.removeCallbacks(this.autoHideRunnable);
                break;
            case R.id.modeButton:
                cycleContinuousPlay();
                break;
        }
    }
}
