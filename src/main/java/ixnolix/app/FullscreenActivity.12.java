package ixnolix.app;

import B5.k_2;

import F0.n_2;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.o_2;
import androidx.media3.exoplayer.drm.p_2;
import androidx.media3.exoplayer.source.i_2;
import androidx.media3.ui.PlayerView;

import com.google.android.flexbox.FlexboxLayout;
import e0.s_2;

import j0.e_2;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ixnolix.app.common.App;

public class FullscreenActivity extends Activity implements View.OnClickListener {

    private static int mode;
    private static e_2.a_2 epgHelper;
    private static i_2 dataSourceFactory;
    private static String id = "";
    private ImageView logoView;
    private LinearLayout headerLayout;
    private ImageView iconView;
    private TextView clockText;
    private TextView subtitleView;
    private TextView titleText;
    private TextView channelNameText;
    private RelativeLayout fullscrLayout;
    private RelativeLayout topLayout;
    private TextView messageText;
    private LinearLayout infoLayout;
    private ScrollView descriptionScroll;
    private TextView programTitleText;
    private TextView programTimeText;
    private EditText searchInput;
    private TextView programDescText;
    private ProgressBar loadingProgress;
    private LinearLayout progressLayout;
    private ViewGroup.LayoutParams savedLayoutParams;
    private TextView nextProgramText;
    private LinearLayout controlsLayout;
    private TextView groupNameText;
    private LinearLayout controlGroup3;
    private TextView channelNumberText;
    private TextView infoText;
    private TextView resolutionText;
    private PlayerView playerView;
    private TextView audioInfoText;
    private Uri uriParsed;
    private ExoPlayer player;
    private TextView videoInfoText;
    private n_2 trackSelector;
    private TextView bitrateText;
    private ImageView statusIcon;
    private TextView errorText;
    private RelativeLayout bottomLayout;
    private RelativeLayout epgLayout;
    private boolean seekPending;
    private RelativeLayout playerContainer;
    private LinearLayout settingsLayout;
    private ImageButton playButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private k_2 channelData;
    private ImageButton menuButton;
    private FlexboxLayout tags;
    private int bufferLevel;
    private SeekBar seekTbarDgtl;
    private int maxBuffer;
    private SeekBar seekTbar;
    private String channelUrl;
    private TextView positionText;
    private int channelCount;
    private String channelName;
    private TextView durationText;
    private String groupName;
    private TextView speedText;
    private String logoUrl;
    private TextView hintText;
    private FrameLayout overlayFrame;
    private TextView dateText;
    private String cId;
    private TextView statusText;
    private FrameLayout webView;
    private TextView headerText;
    private LinearLayout messageLayout;
    private boolean menuShown = false;
    private boolean infoShown = false;
    private final int infoTimeout;
    private final int menuTimeout;
    private final int hintTimeout;
    private boolean searchShown;
    private int selectedIndex;
    private boolean epgShown;
    private boolean settingsShown;
    private boolean isLoading;
    private int focusedIndex;
    private boolean isBuffering;
    private boolean errorShown;
    private boolean isMuted;
    private boolean isLocked;
    private boolean inPending;
    private boolean numberInput;
    private boolean archiveMode;
    private Map channelMap;
    private List channelList;
    private List groupList;
    private boolean flgSettings;
    private int lastChannelIndex;
    private int retryCount;
    private String key_1;
    private String key_2;
    private int volumeInstalled;
    private String userAgent;
    private Handler uiHandler;
    private Runnable hideControlsTask;
    private boolean msgr;
    private int lastGroupIndex;
    private boolean resetOnSwitch;
    private boolean isExt;
    private boolean isAbr;
    int[] groupsArray;
    private String msg;
    private int maxChunks;
    private boolean useLowLatency;
    private boolean fullscreen;
    private float playbackSpeed;

    private void hideHint() {
        uiHandler.removeCallbacks(hideControlsTask);
        subtitleView.setVisibility(View.GONE);
        inPending = false;
    }

    private void showFavoriteList() {
        resetOverlays();

        // When the web view is up in fullscreen, only the overlays are reset; the player is left
        // alone and no last channel, category or URL is saved.
        if (fullscreen && webView != null && webView.getVisibility() == View.VISIBLE) {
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

            dataSourceFactory = new i_2(this, new K0.n_2());
            // 2 = prefer extension renderers, 1 = extension renderers on
            int rendererMode = isExt ? 2 : 1;
            n0.d_2 rendererFactory = new n0.d_2(FullscreenActivity.this).o(rendererMode);

            trackSelector = new n_2(this);
            if (isAbr) {
                n_2.e_2.a_2 parametersBuilder = new n_2.e_2.a_2(this);
                parametersBuilder.u0(true);
                trackSelector.e0(parametersBuilder);
            }

            // The buffer settings are passed through unchanged, so a zero bufferLevel or maxBuffer
            // reaches the builder as 0.
            androidx.media3.exoplayer.j_2 loadControl = new androidx.media3.exoplayer.j_2.b_2()
                .b(new G0.h_2(true, 65536))
                .d(50_000, 50_000, ((bufferLevel != 0) ? bufferLevel : 0), ((maxBuffer != 0) ? maxBuffer : 0))
                .f(-1)
                .e(true)
                .c(maxChunks, useLowLatency)
                .a();

            ExoPlayer.b_2 playerBuilder = new ExoPlayer.b_2(FullscreenActivity.this);
            playerBuilder.j(rendererFactory);
            playerBuilder.i(loadControl);
            playerBuilder.k(trackSelector);
            player = playerBuilder.h();
            player.a0(new PlayerEventListener());

            // Segment requests are tracked for every channel type except "avi".
            if (!cId.equals("avi")) {
                player.N(new o0.c_2() {
                    @Override
                    public void N(o0.c_2.a_2 eventTime, C0.i_2 loadEventInfo, C0.j_2 mediaLoadData) {

                        Uri uri = loadEventInfo.b.a;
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
        if (uriParsed.toString().contains("m3u8")) {
            mediaType = 2;
        } else if (!flgSettings) {
            // lastGroupIndex is 1-based here, so group 1 reads groupsArray[0]; the chosen type is
            // remembered in lastChannelIndex for the next call.
            mediaType = groupsArray[lastGroupIndex - 1];
            lastChannelIndex = mediaType;
        }

        UUID drmType = e0.f_2.a;
        // DRM is set up only when key_1 is set and key_2 is not empty; otherwise items get the
        // no-DRM manager.
        if (key_1 != null && !key_2.isEmpty()) {

            String license = key_2;
            String encKey = "";
            if (key_1.contains("clearkey")) {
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

                            if (i > 0) sb.append(",");
                            sb.append("{\"kty\":\"oct\",\"kid\":\"").append(hexKid).append("\",\"k\":\"").append(hexKey).append("\"}");
                        }
                    }
                    // Clearing license makes encKey empty, so the ClearKey branch below serves
                    // this built JSON locally instead of calling a license server.
                    clearKeyResponse = sb.append("],\"type\":\"temporary\"}").toString().getBytes(StandardCharsets.UTF_8);
                    license = "";
                }
                drmType = e0.f_2.c;
                encKey = license;
            } else if (key_1.contains("widevine")) {
                drmType = e0.f_2.d;
            } else if (key_1.contains("playready")) {
                drmType = e0.f_2.e;
            }
            UUID clearKeyUuid = e0.f_2.c;
            androidx.media3.exoplayer.drm.i_2 drmSessionManager;
            // A ClearKey key_2 that is empty after trimming leaves encKey empty and also takes the
            // local response path; every other case sends license requests to key_2 as a URL.
            if (drmType.equals(clearKeyUuid) && encKey.isEmpty()) {

                drmSessionManager = new DefaultDrmSessionManager.b_2()
                    .f(clearKeyUuid, androidx.media3.exoplayer.drm.n_2.d)
                    .a(new p_2(clearKeyResponse));
            } else {

                drmSessionManager = (new DefaultDrmSessionManager.b_2())
                    .f(drmType, androidx.media3.exoplayer.drm.n_2.d)
                    .a(new o_2(key_2, new j0.j_2.b_2()));

            }
            // The DRM manager is captured by the factory, so it applies to every media item
            // created after this call.
            dataSourceFactory.f(item -> drmSessionManager);
        } else {
            dataSourceFactory.f(item -> androidx.media3.exoplayer.drm.i_2.a);
        }

        s_2.c_2 mediaItemBuilder = new s_2.c_2();
        mediaItemBuilder.g(uriParsed);
        if (mediaType == 2) mediaItemBuilder.d("application/x-mpegURL");
        else if (mediaType == 0) mediaItemBuilder.d("application/dash+xml");
        else if (mediaType == 1) mediaItemBuilder.d("application/vnd.ms-sstr+xml");
        s_2 mediaItem = mediaItemBuilder.a();

        if (player != null) {
            // A msg of "0" outside mode 1, or a reset on switch while msgr is set, stops the
            // player and blanks the view; otherwise the last frame stays visible until the new
            // stream starts.
            if ((msg.equals("0") && mode != 1) || (resetOnSwitch && msgr)) {
                playerView.setKeepContentOnPlayerReset(false);
                player.stop();
            } else {
                playerView.setKeepContentOnPlayerReset(true);
            }

            player.G(dataSourceFactory.p(epgHelper).d(mediaItem));
            player.a();
            // Volume is stored as a percentage; 75 becomes 0.75.
            player.h(volumeInstalled / 100f);
            setAspectMode("auto");

            // In mode 2 the saved position is restored before playWhenReady starts playback.
            if (mode == 2) seekToSaved();
            player.A(true);
        }
    }

}
