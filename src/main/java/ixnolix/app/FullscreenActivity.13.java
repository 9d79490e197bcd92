package ixnolix.app;
import app.channels.MenuAdapter;

import playback.TrackSelection;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.ArrayMap;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.BehindLiveWindowException;

import app.util.ErrorLog;
import app.util.FileStore;
import com.google.android.flexbox.FlexboxLayout;
import epg.EpgCache;
import e0.H_2;

import compat.AndroidVersion;

import archive.ArcEpgStore;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import ixnolix.app.common.App;

public class FullscreenActivity extends Activity implements View.OnClickListener {
    private static int viewMode;
    private static BroadcastReceiver batteryReceiver;
    private static ArcEpgStore.Entry arcEpgCache;
    public static String channelKey = null;
    public static String audioSetting = null;
    public static boolean extraEpgLoaded = false;
    private TextView infoTextView;
    private String lastChannel;
    private String logoSmallUrl;
    private String channelArchive;
    private String channelNumber;
    private int seekStep;
    private String channelPosition;
    private String channelUrl;
    private String channelName;
    private String channelParental;
    private String channelUdpUrl;
    private JSONObject cachedChannelInfo;
    private String channelLogo;
    private String channelLogoSmall;
    private String archiveFlag;
    private String channelAgent;
    private String channelReferer;
    private String drmType;
    private String drmKey;
    private Handler mainHandler;
    private String channelKey2;
    private String channelName3;
    private ExoPlayer player;
    private ListView channelList;
    private String channelPos;
    private TrackSelection trackSelector;
    private boolean continuousSeek;
    private boolean channelListShown;
    private String currentStreamName;
    private String currentGroupTitle;
    private String fallbackIconUrl;
    private String iconUrl;
    private String archiveSetting;
    private MenuAdapter menuAdapter;
    private FlexboxLayout tagLayout;
    private int lastGroupIndex2;
    private SeekBar volumeBar;
    private int lastGroupIndex;
    private int lastGroupIndex3;
    private SeekBar seekBar;
    private TextClock textClock;
    private LinearLayout infoLayout;
    private TextView statusText;
    private ListView categoryList;
    private int lastGroupIndex4;
    private int groupBackupIndex;
    private TextView clockView;
    private TextView clockView2;
    private String channelAudioId;
    private String currentCategory;
    private H_2 epgCache;
    private TextView chapterText;
    private String channelId;
    private TextView infoText2;
    private String chNameCache;
    private FrameLayout webContainer;
    private String baseUrl;
    private TextView titleText;
    private WebView webView;
    private boolean externalPlayer = false;
    private boolean overlayVisible = false;
    private final int maxChannels;
    private int maxProgress;
    private int chunkCount;
    private AsyncTask loadTask3;
    private AsyncTask epgTask;
    private boolean hasChannels;
    private boolean isEpgLoaded;
    private boolean channelsVisible;
    private boolean controlsVisible;
    private boolean confirmPending;
    private boolean isLoading;
    private boolean isPaused;
    private boolean isSeeking;
    private boolean favouritesEnabled;
    private boolean hasSubtitles;
    private List channelItems;
    private List favourites;
    private boolean favoritesOpen;
    private boolean epgEmpty;
    private boolean favouritesShown;
    private Map channelMap;
    private JSONObject epgData;
    private boolean epgReady;
    private List epgEntries;
    private int currentGroupIndex;
    private int currentVideoIndex;
    private int audioIndex;
    private boolean hasArchive;
    private int dayOffset;
    private final String appVersionTag;
    private int continuousPlayMode;
    private int lastErrorCode;
    private int retryCount;
    private String cacheKey;
    private long savedPositionMs;
    private long currentTime;
    private long dayStartTime;
    private long cacheExpireTime;
    private int lastSeekOffset;
    private int seekStep2;
    private double speedFactor;
    private int speedStep;
    private int seekLimitMs;
    private long elapsedSeconds;
    private boolean hasExitRequest;
    private Handler uiHandler;
    private Handler handler;
    private Runnable retryTask;
    private Runnable hideTask;
    private Runnable clockTask;
    private Runnable progressTask;
    private final Runnable idleTask;
    private Runnable seekRunnable;
    private List pendingChannels;
    private int menuBackupIndex;
    private Runnable refreshRunnable;
    int[] indexArray;
    private String pendingCategory;
    private int channelOffset;
    private boolean favoriteBackupFlag;
    private List recentItems;
    private boolean fullscreen;
    /**
     * Position of the web player, in seconds.
     */
    private float playbackSpeed;
    /**
     * Duration of the web player, in seconds.
     */
    private float brightnessLevel;
    private boolean dirty;
    private boolean isInitialized;
    private String recentName;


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
            position = player.i0();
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
                FileStore.writeFile(URLEncoder.encode(baseUrl, "UTF-8"), "{\"title\":\"" + chNameCache + "\",\"saved\":" + (position) + ",\"total\":" + duration + "}");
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

    static void callSelectChannel(FullscreenActivity a, int position) {
        a.switchChannel(position);
    }

    static void callSelectEntry(FullscreenActivity a, int value) {
        a.selectEntry(value);
    }

    static boolean isFavouriteMode(FullscreenActivity a) {
        return a.epgEmpty;
    }

    static TextView getInfoTextView(FullscreenActivity a) {
        return a.infoTextView;
    }

    static void callRefreshChannelView(FullscreenActivity a, ListView lv, int pos) {
        a.refreshChannelView(lv, pos);
    }

    static void setSourceSelector(FullscreenActivity a, H_2 ac) {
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
        a.lastSeekOffset = value;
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
            channelName3 = chNameCache;
            currentStreamName = baseUrl;
            channelPos = channelAudioId;
            fallbackIconUrl = lastChannel;
            iconUrl = logoSmallUrl;
            archiveSetting = channelArchive;
        }

        if (EpgCache.data != null && EpgCache.data.has(channelKey2)) {
            cachedChannelInfo = EpgCache.fetch(channelKey2);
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
        boolean enabled = this.favouritesEnabled;
        boolean added = false;
        if (!enabled) {
            return false;
        }
        Map selectedItem;
        try {
            selectedItem = (Map) channelList.getSelectedItem();
            channelPosition = (String) selectedItem.get("pos");
            channelNumber = (String) selectedItem.get("chNr");
            channelName = (String) selectedItem.get("chName");
            channelUrl = (String) selectedItem.get("chUrl");
            channelUdpUrl = (String) selectedItem.get("chUdp");
            channelParental = (String) selectedItem.get("par");
            channelLogo = (String) selectedItem.get("logo");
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
                    || !favoriteField(index, "chNr").equals(channelNumber)) {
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
                if (player.i0() >= player.getDuration()) {
                    return;
                }
                if (!player.L()) {
                    player.a();
                    player.A(true);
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
        long previousOffset = lastSeekOffset;
        int step = seekStep;
        int extraStep = seekStep2;
        // For example, an offset of 5000 ms with seekStep 10 and seekStep2 5 gives 20000 ms. The
        // result is capped at seekLimitMs.
        int target = lastSeekOffset = (int) (previousOffset + (step + extraStep) * 1000L);
        int limit = seekLimitMs;
        if (target > limit) {
            lastSeekOffset = limit;
        }
        long stepSeconds = step + extraStep;
        // The preview step is capped at seekLimitMs in seconds. For example, a limit of 30000 ms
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
            seekTo(lastSeekOffset);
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
                + (AndroidVersion.sdk < android.os.Build.VERSION_CODES.M ? "-21" : "") + ".apk";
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

}
