package ixnolix.app;
import channels.ChannelHost;
import app.channels.ChannelListAdapter;
import app.channels.MenuAdapter;

import app.util.ErrorLog;
import app.util.FileStore;
import app.util.VkVideoHelper;

import playback.PlaybackSource;
import playback.TrackPicker;

import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebStorage;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import compat.AndroidVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import text.TextUtil;
import org.json.JSONObject;

import ixnolix.app.common.App;

public class FullscreenActivity extends Activity implements View.OnClickListener {

    private static int viewMode;
    public static String launchUrl = null;
    public static boolean launchPending = false;
    private ImageView favIcon;
    private TextView timeText;
    private DisplayManager displayManager;
    private Display.Mode[] displayModes;
    private RelativeLayout controlsLayout;
    private RelativeLayout menuLayout;
    private TextView titleLabel;
    private LinearLayout bottomBar3;
    private TextView subtitleLabel;
    private TextView epgInfoText;
    private TextView epgDescriptionText;
    private int lastFrameCount;
    private int refreshCheckCount;
    private ProgressBar progressBar;
    private LinearLayout epgPanel;
    private JSONObject channelInfo;
    private TextView nextTimeText;
    private LinearLayout channelListHeader;
    private Toast toast;
    private TextView nextTitleText;
    private TextView epgTimeText;
    private TextView favButton;
    private PlayerView playerView;
    private TextView epgTitleText;
    private Uri streamUri;
    private ExoPlayer player;
    private TextView nextInfoText;
    private ListView channelList;
    private LinearLayout categoryHeader;
    private TrackPicker trackSelector;
    private TextView nextDescriptionText;
    private ListView categoryList;
    private TextView statusText;
    private RelativeLayout archiveTopBar;
    private ListView searchResultList;
    private TextView searchTitle;
    private String savedText;
    private RelativeLayout archiveBottomBar;
    private ChannelHost channelHost;
    private String savedLabel;
    private boolean isFullscreen;
    private RelativeLayout archivePanel;
    private LinearLayout searchLayout;
    private String savedCode;
    private Runnable statusTask;
    private int lastPosition;
    private LinearLayout channelList3;
    private EditText searchField;
    private String savedValue;
    private long lastActivityTime;
    private TextView searchHint;
    private int playingIndex;
    private boolean searchOpen;
    private ImageButton prevButton;
    private ListView favouriteList;
    private ImageButton nextButton;
    private int bufferedPosition;
    private MenuAdapter menuAdapter;
    private int swipeCount;
    private PlaybackSource.Details trackInfo;
    private TextView counterText;
    private ProgressBar progressBar2;
    private FrameLayout controlsFrame;
    private TextView codecText;
    private String channelId;
    private LinearLayout channelListFooter;
    private String baseUrl;
    private TextView categoryName;
    private boolean overlayVisible;
    private boolean switchPending;
    private boolean listLoaded;
    private boolean menuOpen;
    private int menuPosition;
    private int groupPosition;
    private boolean epgEnabled;
    private boolean epgLoaded;
    private boolean searchActive;
    private boolean errorShown;
    private boolean isPaused;
    private boolean keysLocked;
    private List channelItems;
    private List channelItems2;
    private List favourites;
    private boolean favoritesOpen;
    private boolean inFavEdit;
    private boolean favoritesChanged;
    private List recentChannels;
    private String selectedAudioTrack;
    private boolean subtitleSelected;
    private boolean autoTracks;
    private int visibleRows;
    private int firstVisibleRow;
    private int currentIndex;
    private int channelCount;
    private int codeAttempts;
    private String agent;
    private int digitCount;
    private boolean digitEntry;
    private int minBufferMs;
    private int channelOffset;
    private int volumeLevel;
    private int playDelay;
    private long archiveStart;
    private long archiveEnd;
    private boolean retrying;
    private Handler uiHandler2;
    private Handler refreshHandler;
    private Runnable clockTask;
    private final Handler mainHandler;
    private Runnable channelSwitchTask;
    private Runnable digitTask;
    private Runnable menuHideTask;
    private Runnable autoHideRunnable;
    private Runnable listHideTask;
    private Runnable hintTask;
    private Runnable infoHideTask;
    private Runnable progressTask;
    private Runnable playbackCheckTask;
    private Runnable refreshRateTask;
    private Runnable focusTask;
    private List supportedModeIds;
    private int targetModeIndex;
    private int appliedModeIndex;
    private boolean forceReplay;
    private boolean trackListReady;
    private boolean videoReady;
    private int seekStep;
    private boolean seeking;
    int[] modeOrder;
    private boolean touchActive;
    private boolean swipeHorizontal;
    private boolean swipeVertical;
    private final int touchSlop;
    private float playbackSpeed;
    private float brightnessLevel;
    private float touchStartY;
    private boolean dirty;
    private boolean isInitialized;
    private String cacheKey2;

    private void showChannelGroup(final ListView listView, final ChannelListAdapter adapter, int position, final boolean silent) {
        if (channelItems2 == null) {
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
                                FullscreenActivity.this.favIcon.setBackgroundResource(2131231012);
                                FullscreenActivity.this.favButton.setText("Edit");
                            } else {
                                FullscreenActivity.this.favIcon.setBackgroundResource(2131230981);
                                FullscreenActivity.this.favButton.setText("Favourite");
                            }
                        } else {
                            FullscreenActivity.this.favIcon.setBackgroundResource(2131230981);
                            FullscreenActivity.this.categoryName.setText("All channels");
                        }

                        listView.setSelection(0);

                        adapter.updateItems(FullscreenActivity.this.channelItems, FullscreenActivity.this.channelItems2, FullscreenActivity.this.channelOffset, FullscreenActivity.this.favourites);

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
        if (AndroidVersion.sdkInt >= 23 || App.AMAZON_TV) {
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
                    frameDelta = currentPlayer.C().e - this.lastFrameCount;
                    this.lastFrameCount = player.C().e;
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
                                && this.supportedModeIds.contains(this.displayModes[modeIndex].getModeId())) {
                            targetModeIndex = this.supportedModeIds.indexOf(this.displayModes[modeIndex].getModeId());
                            matched = true;
                        }
                    }
                    if (!matched) {
                        refreshHandler.removeCallbacks(refreshRateTask);
                        refreshHandler.postDelayed(refreshRateTask, 1000L);
                    }
                } else if (!autoMatch && this.refreshCheckCount == 1) {
                    if (refreshSetting.intValue() - 2 < this.supportedModeIds.size()) {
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
        if ((baseUrl.contains("youtube.com") || baseUrl.contains("youtu.be")) && !channelId.equals("avi")) {

            if (baseUrl.contains("res=")) {
                String maxRes = baseUrl.split("res=")[1].split("&")[0];
            }

            playUrl(baseUrl);

        } else if ((baseUrl.contains("youtube.com") || baseUrl.contains("youtu.be")) && channelId.equals("avi")) {

            if (baseUrl.contains("res=")) {
                String maxRes = baseUrl.split("res=")[1].split("&")[0];
            }
            playUrl(baseUrl);

        } else if (baseUrl.contains("video.streamhost.example/li") || baseUrl.contains("video.streamhub.example/li")) {
            // Links on these hosts must carry urlid=; without it split(...)[1] throws
            // ArrayIndexOutOfBoundsException.
            String videoId = baseUrl.split("urlid=")[1].split("&")[0];

            if (baseUrl.contains("res=")) {
                String maxRes = baseUrl.split("res=")[1].split("&")[0];
            }
            playUrl("https://youtube.com?v=" + videoId);

        } else if (baseUrl.contains("video.streamhub.example")) {

            if (baseUrl.contains("res=")) {
                String maxRes = baseUrl.split("res=")[1].split("&")[0];
            }
            playUrl("https://youtube.com?v=" + Uri.parse(baseUrl).getQueryParameter("v"));


        } else if (baseUrl.contains("vk.com") || baseUrl.contains("vkontakte.com")) {
            hideWebView();
            if (!channelId.equals("avi")) {
                // fetchVideo returns the title at index 0 and the stream URL at index 1; only
                // archive ("avi") playback shows the title.
                streamUri = Uri.parse(VkVideoHelper.fetchVideo(baseUrl, "live")[1]);
                agent = VkVideoHelper.userAgent;
            } else {
                String[] result = VkVideoHelper.fetchVideo(baseUrl, "avi");
                String title = TextUtil.clean(result[0], true);
                String videoUrl = result[1];
                if (!title.isEmpty()) {
                    counterText.setText(title);
                }
                streamUri = Uri.parse(videoUrl);

                // The helper's user agent is set only for remote URLs; a localhost URL keeps
                // whatever agent is already set.
                if (!videoUrl.contains("localhost")) {
                    agent = VkVideoHelper.userAgent;
                }
            }


        } else {

            hideWebView();
            streamUri = Uri.parse(baseUrl);
        }

    }

    private void cycleAspect(String loadSource) {
        if (loadSource.equals("manual")) {
            hideHint();
            uiHandler2.removeCallbacks(hintTask);
            timeText.setVisibility(View.VISIBLE);
            uiHandler2.postDelayed(hintTask, 1200L);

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
        epgTitleText.setText("");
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
            applyVolume(volumeLevel);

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
                channelItems2 = getCategoryList();
                minBufferMs = channelItems2.size();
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

                uiHandler2.removeCallbacks(autoHideRunnable);
                uiHandler2.postDelayed(autoHideRunnable, 4000L);
                nextButton.setImageResource(2131231028);

            } else if (state == 2) {
                nextButton.setImageResource(2131231029);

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
        // When no channel exists at currentIndex, empty values are used, which means live view
        // with no lock.
        Map buf = channelAt(currentIndex);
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
                    showCodeInput(par, currentIndex);
                    return;
                } else {
                    showStatus("Channel locked!");
                    currentIndex = 1;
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
        if (currentIndex != playingIndex || forceReplay) {
            if (viewMode == 2) hideOverlays();
            startPlayback();
        } else {
            uiHandler2.postDelayed(autoHideRunnable, 4000L);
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
            player.b();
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
            if (archiveTopBar.getVisibility() == View.VISIBLE) {
                archiveTopBar.setVisibility(View.GONE);
                channelList3.setVisibility(View.GONE);
            }
            if (archiveBottomBar.getVisibility() == View.VISIBLE) archiveBottomBar.setVisibility(View.GONE);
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
        uiHandler2.removeCallbacks(autoHideRunnable);
        overlayVisible = false;
    }
}
