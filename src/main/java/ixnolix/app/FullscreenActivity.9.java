package ixnolix.app;

import app.analytics.AnalyticsTracker;
import app.channels.ChannelAdapter;
import app.channels.ChannelListAdapter;
import app.channels.MenuAdapter;

import app.util.ChannelItem;
import app.util.ErrorLog;
import app.util.FileStore;
import app.util.RemoteController;
import app.util.VkVideoHelper;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.i_2;
import androidx.media3.ui.PlayerView;
import e0.F_2;
import e0.H_2;
import e0.q_2;
import e0.z_2;

import j0.e_2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullscreenActivity extends Activity implements View.OnClickListener {

    private static int switchCount;
    private static e_2.a_2 dataSourceFactory;
    private static i_2 mediaSource;
    public static JSONArray channelRules = new JSONArray();
    public static String audioSetting = null;
    public static String subtitleSetting = null;
    public static boolean playbackFlag = false;
    public static String pendingUrl = "";
    private static String lastSourceUrl = "";
    private static String lastSourceName = "";
    private static String lastSourceId = "";
    private TextView subtitleText;
    private ProgressBar progressBar;
    private RelativeLayout controlsLayout;
    private Map channelInfo;
    private String unlockCode;
    private LinearLayout menuLayout;
    private ScrollView scrollView;
    private EditText searchInput;
    private JSONObject epgData;
    private RelativeLayout bottomList;
    private TextView channelNameText;
    private LinearLayout sidePanel;
    private String streamTitle;
    private Toast toast;
    private TextView programText;
    private LinearLayout infoPanel;
    private String streamGroup;
    private Handler clockHandler;
    private TextView timeText;
    private TextView epgTitleText;
    private String streamLogo;
    private AnalyticsTracker analyticsTracker;
    private PlayerView playerView;
    private TextView descriptionText;
    private Uri streamUri;
    private TextView epgTimeText;
    private String streamEpgId;
    private AccessibilityManager accessibilityManager;
    private ExoPlayer player;
    private TextView durationText;
    private ListView channelList;
    private LinearLayout epgPanel;
    private String streamArchive;
    private RemoteController remoteController;
    private boolean controlsLocked;
    private ChannelAdapter channelAdapter;
    private TextView statusText;
    private RelativeLayout epgTopBar;
    private RelativeLayout epgBottomBar;
    private RelativeLayout centerPanel;
    private LinearLayout buttonRow;
    private boolean canNavigate;
    private MenuAdapter menuAdapter;
    private JSONObject channelJson;
    private ChannelListAdapter channelListAdapter;
    private ListView groupList;
    private SeekBar topSeekBar;
    private int selectedIndex;
    private SeekBar bottomSeekBar;
    private LinearLayout groupPanel;
    private int sortType;
    private int scrollOffset;
    private String epgId;
    private String channelFilepath;
    private String channelGuid;
    private RelativeLayout channelsLayout;
    private String streamType;
    private FrameLayout webContainer;
    private String streamUrl;
    private WebView webView;
    private boolean keyHeld;
    private boolean webReady;
    private AsyncTask playlistTask;
    private AsyncTask epgTask;
    private AsyncTask archiveTask;
    private AsyncTask logoTask;
    private AsyncTask updateTask;
    private boolean isLoading;
    private int retryCount;
    private int errorCount;
    private boolean isEditing;
    private boolean isBuffering;
    private int pageNumber;
    private boolean isSearching;
    private boolean isPreparing;
    private boolean shouldFinish;
    private boolean originalOrderSaved;
    private boolean listReady;
    private boolean overlayVisible;
    private List channelItems;
    private List groupItems;
    private List favourites;
    private boolean hasChannels;
    private boolean isPaused;
    private boolean noResultsVisible;
    private List audioTracks;
    private List subtitleTracks;
    private String filterText;
    private int selectedAudio;
    private int selectedSubtitle;
    private int visibleCount;
    private int selectedFile;
    private int activeIndex;
    private String sourceName;
    private String sourceId;
    private int visibleRows;
    private int channelOffset;
    private boolean isKeyHeld;
    private Handler uiHandler;
    private Handler channelHandler;
    private Runnable clockRunnable;
    private Runnable hideStatusRunnable;
    private Runnable countdownRunnable;
    private Runnable infoRunnable;
    private Runnable pauseRunnable;
    private Runnable progressTask;
    private boolean listChanged;
    private Runnable autoHideRunnable;
    private boolean epgLoaded;
    private boolean autoCaptions;
    private int textSize;
    private List audioGroups;
    private List textGroups;
    private boolean youtubeEnabled;
    private boolean youtubeActive;
    private String lastVideoId;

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

    static LinearLayout getMenuLayout(FullscreenActivity activity) {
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
        selectedFile = position;
        showCurrentChannel();
    }

    private String formatPosition(int position) {
        return String.valueOf(position);
    }

    private void togglePlayback() {
        z_2 currentPlayer = player;
        if (currentPlayer != null) {
            if (currentPlayer.l()) {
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
                bottomSeekBar.setSelected(true);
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
        return activity.epgId;
    }

    static int getVisibleCount(FullscreenActivity activity) {
        return activity.visibleCount;
    }

    static void setSelectedFile(FullscreenActivity activity, int selectedFile) {
        activity.selectedFile = selectedFile;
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
        resolveChannelFilter();
        // Subtitle choices are stored per channel under "subs-" plus the filter key. When no file
        // exists, the setting is cleared so the previous channel's choice does not carry over.
        if (FileStore.fileExists("subs-" + filterText)) {
            subtitleSetting = FileStore.readFile("subs-" + filterText);
            return;
        }
        subtitleSetting = null;
    }

    private void resumePlayback() {
        z_2 currentPlayer = player;
        if (currentPlayer != null && !currentPlayer.l()) {
            player.A(true);
            z_2 resumedPlayer = player;
            if (resumedPlayer != null && resumedPlayer.l()) {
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
        activity.isEditing = isEditing;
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

    private void loadTracks(H_2 tracks) {
        Integer textTrackType = 3;
        // Tracks are read only while both lists are empty. A repeated tracks callback therefore
        // does not add duplicate entries.
        if (!tracks.c() && audioTracks.isEmpty() && subtitleTracks.isEmpty()) {
            audioGroups = new ArrayList<>();
            textGroups = new ArrayList<>();
            Iterator iterator = tracks.b().p_4();
            int audioGroupIndex = 0;
            int textGroupIndex = 0;
            while (iterator.hasNext()) {
                H_2.a_2 group = (H_2.a_2) iterator.next();
                int type = group.c();
                group.e();
                group.f();
                for (int i = 0; i < group.a; i++) {
                    group.i(i);
                    boolean chosen = group.h(i);
                    q_2 format = group.b(i);
                    // audio track
                    if (type == 1) {
                        String language = format.d;
                        // MIME prefixes are stripped to get a short codec label, for example
                        // "audio/vnd.dts" becomes "dts".
                        String codec = format.o.replace("audio/", "").replace("vnd.", "");
                        int channelCount = format.G;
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
                        String language = format.d;
                        String trackName = format.b;
                        String codec = format.o.replace("application/", "");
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
                        z_2 currentPlayer = player;
                        currentPlayer.t(currentPlayer.b0().a().M(new F_2(((H_2.a_2) audioGroups.get(groupIndex.intValue())).a(), trackIndex.intValue()))
                                .F());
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
                        z_2 currentPlayer = player;
                        currentPlayer.t(currentPlayer.b0().a().M(new F_2(((H_2.a_2) textGroups.get(groupIndex.intValue())).a(), trackIndex.intValue()))
                                .Q(3, false).F());
                    } catch (IndexOutOfBoundsException exception) {
                        ErrorLog.logException(exception);
                    }
                } else {
                    z_2 currentPlayer = player;
                    // Parameters are rebuilt only when type 3 is not already present. This avoids
                    // reapplying an identical setting.
                    if (currentPlayer != null && !currentPlayer.b0().E.contains(textTrackType)) {
                        z_2 disablingPlayer = player;
                        disablingPlayer.t(disablingPlayer.b0().a().Q(3, true).F());
                    }
                    subtitleSetting = null;
                }
            } else {
                z_2 currentPlayer = player;
                if (currentPlayer != null && !currentPlayer.b0().E.contains(textTrackType)) {
                    z_2 disablingPlayer = player;
                    disablingPlayer.t(disablingPlayer.b0().a().Q(3, true).F());
                }
            }
        }
    }

    private void loadYoutubeVideo(String videoUrl) {
        if (!youtubeEnabled) {
            return;
        }
        // The player is stopped and its view hidden, so the stream and the web player never play
        // at the same time.
        z_2 currentPlayer = player;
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
                public int compareNames(Map map, Map map2) {
                    try {
                        return ((String) map.get("chName")).compareToIgnoreCase((String) map2.get("chName"));
                    } catch (NullPointerException exception) {
                        ErrorLog.logException(exception);
                        return 0;
                    }
                }

                @Override
                public int compare(Object obj, Object obj2) {
                    return compareNames((Map) obj, (Map) obj2);
                }
            });
        }
        if (sortType == 2) {
            Collections.sort(list, new Comparator() {
                public int compareNames(Map map, Map map2) {
                    try {
                        return ((String) map2.get("chName")).compareToIgnoreCase((String) map.get("chName"));
                    } catch (NullPointerException exception) {
                        ErrorLog.logException(exception);
                        return 0;
                    }
                }

                @Override
                public int compare(Object obj, Object obj2) {
                    return compareNames((Map) obj, (Map) obj2);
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
}
