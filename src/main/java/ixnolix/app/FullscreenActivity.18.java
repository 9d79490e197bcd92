package ixnolix.app;

import app.channels.ChannelAdapter;
import app.channels.MenuAdapter;

import app.util.DeviceInfo;
import app.util.ErrorLog;
import app.util.FileStore;
import app.util.HttpClient;

import epg.EpgCache;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.media3.exoplayer.ExoPlayer;

import compat.AndroidVersion;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import ixnolix.app.common.App;
import analytics.AnalyticsTracker;
import analytics.EventBuilder2;

public class FullscreenActivity extends Activity implements View.OnClickListener {
    private static int viewMode;
    private static BroadcastReceiver batteryReceiver;
    private CaptioningManager captioningManager;
    private RelativeLayout menuLayout;
    private ScrollView channelScroll;
    private TextView channelText;
    private TextView bitrateText;
    private JSONObject epgData;
    private RelativeLayout aboutLayout;
    private LinearLayout controlsLayout4;
    private AsyncTask loadTask;
    private Toast toast;
    private Handler mainHandler;
    private TextView epgTitle;
    private AnalyticsTracker analytics;
    private AccessibilityManager accessibilityManager;
    private ExoPlayer player;
    private ListView channelList;
    private boolean isSeeking;
    private boolean channelListShown;
    private ListView channelList2;
    private RelativeLayout epgTopBar;
    private ListView categoryList;
    private RelativeLayout epgBottomBar;
    private RelativeLayout centerPanel;
    private Runnable poolingTask;
    private String channelFilter;
    private LinearLayout listContainer;
    private ListView epgList;
    private ChannelAdapter channelAdapter2;
    private ImageButton continuousPlayIcon;
    private MenuAdapter menuAdapter;
    private ListView bottomList;
    private String currentEpgTitle;
    private SeekBar volumeBar;
    private LinearLayout containerLayout;
    private TextView hintText;
    private TextView nextEpgTitle;
    private FrameLayout controlsFrame;
    private FrameLayout contentFrame;
    private RelativeLayout channelsLayout;
    private LinearLayout controlsLayout3;
    private TextView subtitleLabel;
    private LinearLayout aboutContainer;
    private boolean hidden2 = false;
    private final int maxChannels;
    private int continuousPlayMode;
    private boolean hasChannels;
    private boolean channelLoaded;
    private int dayOffset;
    private boolean externalPlayer;
    private boolean isPrepared;
    private boolean isLoading;
    private boolean confirmPending;
    private boolean editing;
    private boolean epgLoaded3;
    private List channelItems;
    private List categoryItems;
    private boolean isEpgLoaded;
    private String agent;
    private int selectedIndex;
    private boolean hasSubtitles;
    private String archiveSetting;
    private int connectionFailures;
    private Handler uiHandler;
    private Handler handler;
    private Runnable autoHideRunnable;
    private Runnable retryTask;
    private Runnable updateTask;
    private Runnable autoHideRunnable2;
    private Runnable progressTask;
    private Runnable resumeTask;
    private Runnable focusRunnable;
    private Runnable bufferingCheckTask;
    private Runnable retryTask2;
    private boolean epgUpdating;
    private boolean controlsVisible;
    private boolean archiveMode;
    private final int maxRetries;

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        // Player keys are only handled while one of the playback views has focus
        if (!contentFrame.isFocused() && !menuLayout.isFocused() && !channelScroll.isFocused()
                && !controlsLayout3.isFocused() && !centerPanel.isFocused()) {
            if (getCurrentFocus() != null && getCurrentFocus().getParent() == listContainer) {
                switch (i) {
                    // BACK, B, gamepad B and ESCAPE close the side list panel instead of leaving
                    // the activity.
                    case 4:
                    case 30:
                    case 97:
                    case 111:
                        closeListPanel();
                        return true;
                    default:
                        break;
                }
            }
        } else {
            // Key codes 8 to 16 are the digit keys 1 to 9 (KEYCODE_0 is 7 and is handled
            // separately); they are consumed here and only move focus to the hint field when it is
            // visible (0 is View.VISIBLE).
            if (i > 7 && i <= 16) {
                if (hintText.getVisibility() == 0) {
                    hintText.requestFocus();
                }
                return true;
            }
            switch (i) {
                // BACK, B and gamepad B step back one level: they leave mode 1 playback, then
                // close the bottom EPG bar (8 is View.GONE), and only then ask to exit.
                case 4:
                case 30:
                case 97:
                    if (viewMode == 1) {
                        // epgUpdating is set before resetPlayerState so that state is in place
                        // while the player is reset; the progress ticker is then stopped so it
                        // does not keep updating mode 1 views.
                        epgUpdating = true;
                        resetPlayerState();
                        handler.removeCallbacks(progressTask);
                    } else if (epgBottomBar.getVisibility() == 0) {
                        epgBottomBar.setVisibility(8);
                    } else {
                        confirmExit();
                    }
                    return true;
                // Zero, C and LAST_CHANNEL all reset and reload the current stream.
                case 7:
                case 31:
                case 229:
                    resetAndReload();
                    return true;

                // DPAD_UP, I, gamepad Y and INFO show the overlay. Unless the key is gamepad Y, it
                // is ignored while isSeeking is false.
                case 19:
                case 37:
                case 100:
                case 165:
                    if (!isSeeking && i != 100) {
                        return false;
                    }
                    if (viewMode == 2) {
                        showVodOverlay();
                    } else {
                        showOverlayPanel();
                    }
                    // The overlay hides itself after 4000 ms through autoHideRunnable.
                    uiHandler.postDelayed(autoHideRunnable, 4000);
                    return true;
                // DPAD_DOWN opens the channel menu only when there are enough categories: more
                // than 2, or more than 1 in mode 2. Otherwise it falls back to the playback bar in
                // mode 2 or a reload in the other modes.
                case 20:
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
                        uiHandler.removeCallbacks(retryTask);
                        uiHandler.postDelayed(retryTask, 3000);
                    }
                    return true;
                // LEFT and RIGHT zap channels in live mode (0) only when none of the three lists
                // has focus. When a list has focus, false lets the list handle the key itself; in
                // the other modes they reset the tick counters.
                case 21:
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
                case 22:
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
                case 23:
                case 36:
                case 66:
                case 96:
                case 160:
                    if (isSeeking) {
                        hideMenuViews();
                    }
                    return true;
                // A and MEDIA_PAUSE pause according to the mode. In live mode a pending channel
                // switch is loaded first, so the pause applies to the newly chosen channel.
                case 29:
                case 127:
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
                case 33:
                case 35:
                case 99:
                case 172:
                case 184:
                    if (viewMode == 2) {
                        cycleContinuousPlay();
                        showVodOverlay();
                        uiHandler.postDelayed(autoHideRunnable, 4000);
                    } else {
                        loadChannelData2();
                    }
                    return true;

                // F, W, REWIND and FAST_FORWARD return false in live mode so default handling
                // still runs there.
                case 34:
                case 51:
                case 89:
                case 90:
                    if (viewMode != 0) {
                        resetTickCounters();
                        return true;
                    }
                    return false;

                case 40:
                case 186:
                    hideHeader();
                    return true;
                // M and MENU are only taken over when App.handleMenuKey is set; otherwise break
                // passes them to super.onKeyUp.
                case 41:
                case 82:
                    if (!App.handleMenuKey) {
                        break;
                    }

                    if (isSeeking) {
                        loadChannelData2();
                    }
                    return true;

                // P and MEDIA_PLAY resume according to the mode; live playback is resumed only
                // when player.l() returns false.
                case 44:
                case 126:
                    if (isSeeking) {
                        int currentMode = viewMode;
                        if (currentMode == 0) {
                            if (!player.l()) {
                                resumeLivePlayback();
                            }
                        } else if (currentMode == 1) {
                            resumePlayback2();
                        } else if (currentMode == 2) {
                            resumePlayback();
                        }
                    }
                    return true;
                // S, MEDIA_STOP and gamepad R2 stop the stream: live restarts, mode 1 exits as
                // BACK does, and mode 2 seeks to 0 ms.
                case 47:
                case 86:
                case 105:
                    int currentMode = viewMode;
                    if (currentMode == 0) {
                        restartPlayback();
                    } else if (currentMode == 1) {
                        epgUpdating = true;
                        resetPlayerState();
                        handler.removeCallbacks(progressTask);
                    } else if (currentMode == 2) {
                        e0.z_2 mediaPlayer = player;
                        if (mediaPlayer != null) {
                            mediaPlayer.x(0L);
                        }
                        refreshStatus();
                    }
                    return true;
                // U, SPACE, PLAY_PAUSE, gamepad L2 and START toggle play and pause, loading any
                // pending live channel switch first.
                case 49:
                case 62:
                case 85:
                case 104:
                case 108:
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
                case 52:
                case 67:
                case 111:
                    confirmExit();
                    return true;

                default:
                    break;
            }
        }
        return super.onKeyUp(i, keyEvent);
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
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // Request code 0 is the update download. An empty result array means the request was
        // interrupted and is treated as a denial; 0 in the grant array is PERMISSION_GRANTED.
        if (i == 0) {
            if (iArr.length <= 0 || iArr[0] != 0) {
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
            if (channelsLayout.getVisibility() == 0) {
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
            EpgCache.refresh();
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
            if (epgTopBar.getVisibility() == 0 || channelsLayout.getVisibility() == 0) {
                uiHandler.removeCallbacks(autoHideRunnable);
                uiHandler.postDelayed(autoHideRunnable, 2000);
            } else {
                showPlaybackBar();
            }
        }
        hidden2 = false;

        updateSystemUi();
        // The captioning setting is read on every resume because the user may have changed it
        // while the activity was in the background.
        archiveMode = captioningManager.isEnabled();
        e0.z_2 mediaPlayer = player;
        // Playback is restarted only when player.l() returns false.
        if (mediaPlayer != null && !mediaPlayer.l()) {
            player.A(true);
        }
        App.inBackground = false;
        accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled() && aboutLayout.getVisibility() == 0)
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
        analytics.send(new EventBuilder2().build());
        handler.post(resumeTask);
        // From API 29 onward, if the overlay permission has been revoked, the autoStart flag is
        // removed, and the settings list is refreshed if it is visible.
        if (AndroidVersion.SDK_INT >= 29) {
            if (!Settings.canDrawOverlays(App.appContext) && FileStore.fileExists("autoStart")) {
                FileStore.deleteFile("autoStart");
                if (aboutLayout.getVisibility() == 0)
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
                    EpgCache.refresh();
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
        controlsFrame.setVisibility(8);
        containerLayout.setVisibility(8);
        bottomList.setVisibility(8);
        handler.removeCallbacks(autoHideRunnable2);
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
        // If the system cancels visible-behind playback, play is switched off only when player.l()
        // returns true.
        if (player != null && player.l()) {
            player.A(false);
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

        protected Boolean fetchEpg(Void... voidArr) {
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

        protected void reportProgress(Integer... numArr) {
            super.onProgressUpdate(numArr);
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return fetchEpg((Void[]) objArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            showEpgResult((Boolean) obj);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Object[] objArr) {
            reportProgress((Integer[]) objArr);
        }
    }

    /**
     * Compares the current time in minutes with the stored start time. Once that time has passed,
     * the timed update runs, and the saved position becomes -1 in favourite mode or the current
     * minute otherwise.
     */
    private class TimeCheckTask extends AsyncTask {
        protected Boolean checkExpiry(Void... voidArr) {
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

        protected void reportProgress(Integer... numArr) {
            super.onProgressUpdate(numArr);
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return checkExpiry((Void[]) objArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onExpiryChecked((Boolean) obj);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Object[] objArr) {
            reportProgress((Integer[]) objArr);
        }
    }

    /**
     * Rebuilds the overlay in the background, then refreshes the EPG views, focuses the playlist
     * and shows the info text (0 is View.VISIBLE).
     */
    private class ChannelRefreshTask extends AsyncTask {
        protected Boolean loadChannels(Void... voidArr) {
            if (!isCancelled()) {
                refreshOverlayFrame(FullscreenActivity.this);
            }
            return Boolean.TRUE;
        }

        protected void onChannelsLoaded(Boolean bool) {
            super.onPostExecute(bool);
            updateEpgViews(FullscreenActivity.this);
            focusListView(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this));
            getInfoTextView(FullscreenActivity.this).setVisibility(0);
        }

        protected void reportProgress(Integer... numArr) {
            super.onProgressUpdate(numArr);
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return loadChannels((Void[]) objArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onChannelsLoaded((Boolean) obj);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Object[] objArr) {
            reportProgress((Integer[]) objArr);
        }
    }

    /**
     * Fetches the EPG schedule for the current group and refreshes the views only when a schedule
     * was obtained.
     */
    private class ChannelLoadTask extends AsyncTask {
        protected Boolean fetchEpgSchedule(Void... voidArr) {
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

        protected void reportProgress(Integer... numArr) {
            super.onProgressUpdate(numArr);
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return fetchEpgSchedule((Void[]) objArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onScheduleFetched((Boolean) obj);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Object[] objArr) {
            reportProgress((Integer[]) objArr);
        }
    }

    /**
     * Sends the lock request with device identifiers and the push token. Afterwards, the local
     * macLock file mirrors the current group: "0000" deletes it, and any other value is written.
     */
    private class MacLockTask extends AsyncTask {
        protected String sendMacLock(Void... voidArr) {
            String readFile = FileStore.readFile("fcmToken");
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("mac", DeviceInfo.buildDeviceInfo().getString("mac"));
                jSONObject.put("serial", DeviceInfo.buildDeviceInfo().getString("serial"));
                jSONObject.put("user", getParentalPin(FullscreenActivity.this));
                jSONObject.put("pin", getCurrentGroup(FullscreenActivity.this));
                jSONObject.put("secret", getCurrentPlaylistUrl(FullscreenActivity.this));
                jSONObject.put("token", readFile);
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }
            return HttpClient.postText("https://provider.example/common/scripts/lock_mac.php", jSONObject);
        }

        protected void onMacLockSent(String str) {
            super.onPostExecute(str);
            // "0000" clears the lock
            if (getCurrentGroup(FullscreenActivity.this).equals("0000")) {
                FileStore.deleteFile("macLock");
            } else {
                FileStore.writeFile("macLock", getCurrentGroup(FullscreenActivity.this));
            }
            onMacLockUpdated(FullscreenActivity.this);
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return sendMacLock((Void[]) objArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onMacLockSent((String) obj);
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
