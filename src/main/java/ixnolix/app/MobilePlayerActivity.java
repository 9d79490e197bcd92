/*
 * Plays live streams with a Media3 ExoPlayer above a searchable channel list built from M3U
 * playlists. onCreate binds the views, builds one player, wires the list and controls, then picks
 * a channel source in this order: a URL from the launching intent, the disk cache, saved playlist
 * URLs, or the playlist dialog. Parsed channels go from M3uParser callbacks into MobileStorage and
 * the ChannelAdapter. A resumed or clicked channel then goes to playChannel, which starts every
 * new stream after checking the parental PIN and setting per-channel HTTP headers. The fields
 * currentChannel, hasStartedPlaying, isParentUnlocked and parentRetryCount are shared by the
 * player listener, the PIN dialog and the retry button. Phones switch between the list and
 * full-screen video by orientation, while tablets hide or show the channel panel.
 */
package ixnolix.app;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobile.ChannelAdapter;
import mobile.M3uParser;
import mobile.MobileStorage;
import okhttp3.OkHttpClient;
import ixnolix.app.common.App;
import ixnolix.app.common.Channel;

public class MobilePlayerActivity extends AppCompatActivity {

    /**
     * Caps the rows in the playlist dialog: addRow refuses an eleventh row, and the Add button is
     * disabled once ten rows exist.
     */
    private static final int MAX_PLAYLIST_URLS = 10;
    /**
     * Wrong PIN entries allowed across all protected channels of this activity instance; the
     * counter goes back to zero only on a correct PIN.
     */
    private static final int MAX_PARENT_ATTEMPTS = 3;

    // 1. Core Playback Components
    private ExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Shared client resolved in initPlayer; every per-channel OkHttpDataSource sends its requests
     * through it.
     */
    private OkHttpClient okHttpClient;
    /**
     * Built once with the TS extractor flags; playChannel replaces its data source factory before
     * each createMediaSource call, so request headers follow the channel being played.
     */
    private DefaultMediaSourceFactory mediaSourceFactory;

    private PlayerView playerView;
    /**
     * Spinner shown only while a stream that has already played is rebuffering.
     */
    private ProgressBar playerBuffering;
    /**
     * Shown by onPlayerError and hidden again by buffering, ready, or a new playChannel call.
     */
    private View playerErrorView;
    private TextView playerErrorText;
    private Button btnRetryPlayback;
    private ImageButton btnFullscreenToggle;

    // 2. Data Layer
    private MobileStorage mobileStorage;
    /**
     * Loads playlists asynchronously through callbacks; onDestroy cancels it.
     */
    private M3uParser m3uParser;
    /**
     * Holds the channel list, the search filter, the highlighted row and the favorites set.
     */
    private ChannelAdapter channelAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    // 3. UI Components
    private View rootLayout;
    /**
     * Hidden together with the channel list when a phone is in landscape.
     */
    private View searchBarContainer;
    private EditText searchInput;
    private ImageButton btnClearSearch;
    private ImageButton btnManagePlaylists;
    private RecyclerView recyclerChannels;
    private View emptyStateView;
    private Button btnEmptyAddPlaylist;
    /**
     * Child of a ConstraintLayout; applyPhoneLandscapeMode rewrites its layout params to switch
     * between 16:9 and full height.
     */
    private View videoWrapper;

    /**
     * Toggled by showLoading while playlists download.
     */
    private View loadingOverlay;
    private TextView loadingStatusText;

    // 4. Playback State Tracking
    private Channel currentChannel;
    private boolean isCustomFullscreen = false;
    /**
     * Set once in onCreate; chooses between panel toggling (tablet) and orientation switching
     * (phone).
     */
    private boolean isTablet = false;
    /**
     * Cleared by playChannel and set by STATE_READY or the first rendered frame.
     */
    private boolean hasStartedPlaying = false; // Tracks true playback to hide black screen
    private boolean isParentUnlocked = false;  // Unlocks for current playback cycle
    /**
     * Counts wrong PIN entries; compared against MAX_PARENT_ATTEMPTS in both playChannel and the
     * PIN dialog.
     */
    private int parentRetryCount = 0;          // Tracks parental attempts

    /**
     * Clears the night bits and sets NIGHT_YES before any resources load, so night-qualified
     * resources are used; for example, uiMode 0x11 (NIGHT_NO, TYPE_NORMAL) becomes 0x01 | 0x20 =
     * 0x21.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Force dark mode on the base context
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On API 31 and later, removing the splash view in the exit listener skips its exit
        // animation; older versions do not take this branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            android.window.SplashScreen splashScreen = getSplashScreen();

            splashScreen.setOnExitAnimationListener(splashScreenView -> {
                // Instantly remove the splash screen instead of animating it
                splashScreenView.remove();
            });
        }
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this activity's window is shown, so playback does not let
        // the screen time out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Force dark mode
        Configuration config = getResources().getConfiguration();
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;

        // Must run before initViews, because findViewById searches this layout.
        setContentView(R.layout.activity_mobile_player);

        // Analytics & device profile
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Uses the 600dp smallest-width threshold: a phone reporting 411dp is not a tablet, and a
        // device reporting 600dp is.
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;

        mobileStorage = new MobileStorage(this);
        m3uParser = new M3uParser(this);

        // Order matters: initPlayer needs playerView from initViews, and the search watcher and
        // loadInitialData both use the adapter created in setupChannelList.
        initViews();
        initPlayer();
        setupChannelList();
        setupListeners();
        loadInitialData();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        videoWrapper = findViewById(R.id.video_wrapper);
        playerView = findViewById(R.id.player_view);
        playerBuffering = findViewById(R.id.player_buffering);
        playerErrorView = findViewById(R.id.player_error_view);
        playerErrorText = findViewById(R.id.player_error_text);
        btnRetryPlayback = findViewById(R.id.btn_retry_playback);
        btnFullscreenToggle = findViewById(R.id.btn_fullscreen_toggle);

        // Bind search/controls header views
        searchBarContainer = findViewById(R.id.search_bar_container);
        searchInput = findViewById(R.id.search_input);
        btnClearSearch = findViewById(R.id.btn_clear_search);
        btnManagePlaylists = findViewById(R.id.btn_manage_playlists);

        recyclerChannels = findViewById(R.id.recycler_channels);
        emptyStateView = findViewById(R.id.empty_state_view);
        btnEmptyAddPlaylist = findViewById(R.id.btn_empty_add_playlist);
        loadingOverlay = findViewById(R.id.loading_overlay);
        loadingStatusText = findViewById(R.id.loading_status_text);
        // Optional in the layout; when it is present, it is tinted with the App theme color.
        ProgressBar pb = findViewById(R.id.loading_progress_bar);
        if (pb != null) {
            int brandColor = App.getThemeBaseColor();
            // Tint the progress spinner with the theme color
            pb.getIndeterminateDrawable().setTint(brandColor);
        }
    }

    /**
     * Sets up a player for live streams. The bandwidth meter uses a sliding window max weight of 1
     * so its estimate follows the latest samples. The load control starts playback after 1s of
     * buffer (2s after a rebuffer) and keeps 2.5 to 15s buffered, limited by time rather than byte
     * size. Frame-rate switching is off, so the display refresh rate is left alone. Listeners
     * drive the spinner and error overlays, and the view keeps its last frame with a transparent
     * shutter.
     */
    private void initPlayer() {
        // 1. OkHttpClient
        if (getApplicationContext() instanceof App) {
            // Uses the App's player-specific client; if that is null, it falls back to the general
            // App client.
            okHttpClient = App.exoOkHttpClient;
        }
        if (okHttpClient == null) {
            okHttpClient = App.exoOkHttpClient != null ? App.exoOkHttpClient : App.okHttpClient;
        }

        // 2. Extractors & media source factory
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Lets the TS extractor treat non-IDR keyframes as sync points, so MPEG-TS streams without
        // IDR frames can still start.
        extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);
        mediaSourceFactory = new DefaultMediaSourceFactory(this, extractorsFactory);

        // 3. Bandwidth Meter
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).setSlidingWindowMaxWeight(1).build();

        // 4. Track Selector
        trackSelector = new DefaultTrackSelector(this);

        // 5. Load Control
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        2500,   // minBufferMs
                        15000,  // maxBufferMs
                        1000,   // bufferForPlaybackMs
                        2000    // bufferForPlaybackAfterRebufferMs
                )
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();

        // 6. Build ExoPlayer
        player = new ExoPlayer.Builder(this)
                .setBandwidthMeter(bandwidthMeter)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();

        // 7. Additional player configuration
        player.setVideoChangeFrameRateStrategy(C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_OFF);

        // 8. Add Playback State Listeners
        player.addListener(new Player.Listener() {
            // When a channel first loads, hasStartedPlaying is false, so no spinner appears; the
            // spinner shows only for rebuffering after playback has begun. Any error overlay is
            // hidden once the player buffers or becomes ready.
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        if (hasStartedPlaying) {
                            playerBuffering.setVisibility(View.VISIBLE);
                        } else {
                            playerBuffering.setVisibility(View.GONE); // Keeps screen black while loading
                        }
                        playerErrorView.setVisibility(View.GONE);
                        break;
                    case Player.STATE_READY:
                        hasStartedPlaying = true;
                        playerBuffering.setVisibility(View.GONE);
                        playerErrorView.setVisibility(View.GONE);
                        break;
                    // Leaves the error view alone, so a message set by onPlayerError stays visible
                    // after the player drops to idle.
                    case Player.STATE_ENDED:
                    case Player.STATE_IDLE:
                        playerBuffering.setVisibility(View.GONE);
                        break;
                }
            }

            // Marks playback as started on the first frame, even if it arrives before STATE_READY.
            @Override
            public void onRenderedFirstFrame() {
                hasStartedPlaying = true;
                playerBuffering.setVisibility(View.GONE);
            }

            // Shows the exception message, or a fixed fallback when it is null or empty; the retry
            // button replays currentChannel.
            @Override
            public void onPlayerError(PlaybackException error) {
                playerBuffering.setVisibility(View.GONE);
                playerErrorView.setVisibility(View.VISIBLE);
                String errorMsg = error.getMessage();
                if (errorMsg == null || errorMsg.isEmpty()) {
                    errorMsg = "Stream connection failed";
                }
                playerErrorText.setText(errorMsg);
            }
        });

        // Attach player to view, keeping shutter background transparent
        playerView.setKeepContentOnPlayerReset(true);
        // Together with keeping content on reset, this leaves the previous channel's last frame on
        // screen while the next stream loads.
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);
        playerView.setPlayer(player);
    }

    /**
     * A row click goes straight to playChannel, so list taps get the same PIN check and header
     * setup as resumes and retries.
     */
    private void setupChannelList() {
        channelAdapter = new ChannelAdapter();
        recyclerChannels.setLayoutManager(new LinearLayoutManager(this));
        recyclerChannels.setAdapter(channelAdapter);

        channelAdapter.setOnChannelClickListener((channel, position) -> {
            playChannel(channel);
        });

        // Only the full new set is stored, replacing the saved favorites each time any star
        // changes.
        channelAdapter.setOnFavoritesChangedListener((url, isFav, newSet) -> {
            mobileStorage.saveFavorites(newSet);
        });
    }

    private void setupListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke: the clear button is shown only for a non-empty query,
                // and the adapter is re-filtered with the raw text.
                btnClearSearch.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
                channelAdapter.filter(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Setting empty text fires the watcher, which hides this button and resets the filter.
        btnClearSearch.setOnClickListener(v -> searchInput.setText(""));
        btnManagePlaylists.setOnClickListener(v -> showPlaylistManagerDialog());
        if (btnEmptyAddPlaylist != null) {
            btnEmptyAddPlaylist.setOnClickListener(v -> showPlaylistManagerDialog());
        }

        // Replays through playChannel, so the PIN check and headers apply again; does nothing
        // before any channel has played.
        btnRetryPlayback.setOnClickListener(v -> {
            if (currentChannel != null) {
                playChannel(currentChannel);
            }
        });

        btnFullscreenToggle.setOnClickListener(v -> toggleFullscreen());
    }

    /**
     * Picks the first available source: intent extra, intent data URI, cached channels, saved
     * URLs, then the empty state with the playlist dialog.
     */
    private void loadInitialData() {
        // 1. Check intent for explicit playlist URL
        android.content.Intent intent = getIntent();
        // An extra replaces the saved list with its single trimmed URL and skips the cache. A
        // blank extra falls through to the cache, and the data URI is not checked in that case
        // because of the else-if.
        if (intent != null && intent.hasExtra("playlist_url")) {
            String targetUrl = intent.getStringExtra("playlist_url");
            if (targetUrl != null && !targetUrl.trim().isEmpty()) {
                List<String> overrideList = new ArrayList<>();
                overrideList.add(targetUrl.trim());

                mobileStorage.savePlaylistUrls(overrideList);
                refreshPlaylists(overrideList);
                return;
            }
        } else if (intent != null && intent.getData() != null) {
            String dataUrl = intent.getData().toString();
            // Only http and https data URIs are used; other schemes fall through to the cache.
            if (dataUrl.startsWith("http://") || dataUrl.startsWith("https://")) {
                List<String> overrideList = new ArrayList<>();
                overrideList.add(dataUrl.trim());

                mobileStorage.savePlaylistUrls(overrideList);
                refreshPlaylists(overrideList);
                return;
            }
        }

        // 2. Load Disk Cache
        MobileStorage.CachedPlaylists cached = mobileStorage.loadCache();
        // A non-empty cache is shown and resumed right away, without any network refresh.
        if (cached != null && cached.channels != null && !cached.channels.isEmpty()) {
            displayChannels(cached.playlistUrls, cached.channels);

            // Auto-resume last watched channel
            Channel resumeChannel = findTargetChannel(cached.channels);
            if (resumeChannel != null) {
                playChannel(resumeChannel);
            }
            return;
        }

        // 3. Check if URLs are saved
        if (mobileStorage.hasPlaylistUrls()) {
            // Saved URLs with no usable cache start a full download; with neither, first-run users
            // get the dialog.
            refreshPlaylists(mobileStorage.getPlaylistUrls());
        } else {
            showEmptyState(true);
            // Trigger add dialog automatically on first run
            showPlaylistManagerDialog();
        }
    }

    /**
     * Each callback checks the lifecycle again, because the activity can finish while the
     * asynchronous load is still running.
     */
    private void refreshPlaylists(List<String> urls) {
        if (isFinishing() || isDestroyed()) return;

        showLoading(true, "Downloading and parsing playlists...");

        m3uParser.loadPlaylists(urls, new M3uParser.Callback() {
            @Override
            public void onProgress(String message, int current, int total) {
                if (isFinishing() || isDestroyed()) return;
                if (loadingStatusText != null) {
                    loadingStatusText.setText(message);
                }
            }

            @Override
            public void onSuccess(List<String> successful, List<Channel> parsedChannels) {
                if (isFinishing() || isDestroyed()) return;

                showLoading(false, "");
                // The cache is written before display, so the next launch takes the cache branch
                // in loadInitialData.
                mobileStorage.saveCache(successful, parsedChannels);
                displayChannels(successful, parsedChannels);

                // An empty result starts no playback and shows no toast; displayChannels has
                // already switched to the empty state.
                if (!parsedChannels.isEmpty()) {
                    Channel resumeChannel = findTargetChannel(parsedChannels);
                    // Also checks player, because onDestroy sets it to null.
                    if (resumeChannel != null && player != null
                            && !isFinishing() && !isDestroyed()) {
                        playChannel(resumeChannel);
                    }
                    Toast.makeText(MobilePlayerActivity.this, "Loaded " + parsedChannels.size() + " channels", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (isFinishing() || isDestroyed()) return;

                showLoading(false, "");
                Toast.makeText(MobilePlayerActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                // Keeps a list that is already shown when a refresh fails; the empty state appears
                // only if the adapter holds nothing.
                if (channelAdapter.getItemCount() == 0) {
                    showEmptyState(true);
                }
            }
        });
    }

    private void displayChannels(List<String> playlistUrls, List<Channel> channels) {
        if (isFinishing() || isDestroyed()) return;

        // A null or empty channel list shows the empty view instead of the list.
        showEmptyState(channels == null || channels.isEmpty());

        // Load User Favorites
        Set<String> favoriteChannels = mobileStorage.getFavorites();

        // Favorites are read from storage on each call, so every new data set gets the current
        // favorites.
        channelAdapter.setData(playlistUrls, channels, favoriteChannels);
    }

    /**
     * The empty view and the list are shown one at a time, never together.
     */
    private void showEmptyState(boolean show) {
        if (isFinishing() || isDestroyed()) return;

        if (emptyStateView != null) {
            emptyStateView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (recyclerChannels != null) {
            recyclerChannels.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void showLoading(boolean show, String message) {
        if (isFinishing() || isDestroyed()) return;

        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (loadingStatusText != null) {
            loadingStatusText.setText(message);
        }
    }

    /**
     * Picks the resume channel by saved URL, then saved name, then saved index, then the first
     * entry. For example, with no URL or name match, a saved index 4 and 3 channels, the index is
     * out of range, so channels.get(0) is returned. A non-empty list never yields null.
     */
    private Channel findTargetChannel(List<Channel> channels) {
        if (channels == null || channels.isEmpty()) return null;
        String lastUrl = mobileStorage.getLastChannelUrl();
        String lastName = mobileStorage.getLastChannelName();
        int lastIndex = mobileStorage.getLastChannelIndex();

        // Empty saved values are skipped, so a blank URL or name never matches a channel with an
        // empty field.
        if (lastUrl != null && !lastUrl.isEmpty()) {
            for (Channel ch : channels) {
                if (lastUrl.equals(ch.url)) return ch;
            }
        }
        if (lastName != null && !lastName.isEmpty()) {
            for (Channel ch : channels) {
                if (lastName.equals(ch.name)) return ch;
            }
        }
        if (lastIndex >= 0 && lastIndex < channels.size()) {
            return channels.get(lastIndex);
        }
        return channels.get(0);
    }

    /**
     * The only method here that sets a new media source. It does nothing after the activity is
     * going away or once the player is released.
     */
    public void playChannel(Channel channel) {
        if (player == null || mediaSourceFactory == null || isFinishing() || isDestroyed()) return;
        if (channel == null || channel.url == null || channel.url.trim().isEmpty()) {
            Toast.makeText(this, "Invalid channel stream URL", Toast.LENGTH_SHORT).show();
            return;
        }

        // A channel is protected only when its parentPin has non-whitespace content.
        boolean isProtected = channel.parentPin != null && !channel.parentPin.trim().isEmpty();
        // isParentUnlocked is used up by the play it allows, so each protected channel asks for
        // its own PIN.
        if (isProtected && !isParentUnlocked) {
            // Once attempts run out, protected channels are refused with a toast and no dialog;
            // unprotected channels still play.
            if (parentRetryCount >= MAX_PARENT_ATTEMPTS) {
                Toast.makeText(this, "Parental PIN attempts exceeded.\nRestart app to retry.", Toast.LENGTH_SHORT).show();
                return;
            }
            showParentPinDialog(channel);
            return;
        }
        // Also runs for unprotected channels, so an unlock never carries over past the next
        // playChannel call.
        isParentUnlocked = false;

        // currentChannel changes only after the PIN check passes, so a refused channel leaves
        // retry pointing at the previous one.
        this.currentChannel = channel;
        channelAdapter.setSelectedChannel(channel); // Highlight selected row

        // Save last played channel
        int parsedIndex = -1;
        // Channel number "12" is saved as index 11. A non-numeric number such as "A1" throws, the
        // exception is caught, and -1 is saved, so findTargetChannel later skips the index
        // fallback.
        try {
            if (channel.number != null) {
                parsedIndex = Integer.parseInt(channel.number) - 1;
            }
        } catch (Exception ignored) {}
        // A null name is stored as an empty string, which findTargetChannel ignores.
        mobileStorage.saveLastChannel(parsedIndex, channel.url, channel.name != null ? channel.name : "");

        // Hide error views on change
        hasStartedPlaying = false;
        // hasStartedPlaying was just reset, so the new stream shows no spinner until it has played
        // once.
        playerErrorView.setVisibility(View.GONE);
        playerBuffering.setVisibility(View.GONE);

        // Keep the last frame visible while the new stream loads
        if (playerView != null) {
            playerView.setKeepContentOnPlayerReset(true);
        }

        // The URL is trimmed here and only checked for blankness above, so a URL padded with
        // spaces still plays.
        String streamUrl = channel.url.trim();
        Uri streamUri = Uri.parse(streamUrl);

        // Set Dynamic Headers for User-Agent, Referer and Origin
        DataSource.Factory dataSourceFactory = buildDataSourceFactory(channel);
        // Must be set before createMediaSource, so the new source picks up this channel's headers.
        mediaSourceFactory.setDataSourceFactory(dataSourceFactory);

        // Build the media item
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(streamUri);

        // Determine the format from the URL extension or path
        String lowerUrl = streamUrl.toLowerCase();
        if (lowerUrl.contains(".m3u8") || lowerUrl.contains("/hls/")) {
            mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_M3U8);
        } else if (lowerUrl.contains(".mpd")) {
            mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_MPD);
        } else if (lowerUrl.contains(".ism") || lowerUrl.contains("/manifest")) {
            mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_SS);
        } else {
            // For other endpoints no type is set and the player detects the format itself.
        }

        MediaItem mediaItem = mediaItemBuilder.build();

        // Checks the lifecycle again just before handing the source to the player.
        if (isFinishing() || isDestroyed() || player == null) return;

        androidx.media3.exoplayer.source.MediaSource mediaSource = mediaSourceFactory.createMediaSource(mediaItem);

        // Replaces whatever was playing; prepare and playWhenReady then start the new stream
        // without a separate play call.
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Shows a PIN dialog for one channel; a correct entry unlocks exactly one playChannel call for
     * it.
     */
    private void showParentPinDialog(final Channel channel) {
        if (isFinishing() || isDestroyed()) return;

        // Wraps the context in a Material no-action-bar theme so the dialog gets that styling
        // regardless of the activity theme.
        Context wrapperContext = new ContextThemeWrapper(this, android.R.style.Theme_Material_NoActionBar);
        Dialog dialog = new Dialog(wrapperContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pin_entry);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Asks for the soft keyboard to be shown as soon as the dialog opens.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        TextView title = dialog.findViewById(R.id.pin_title);
        EditText input = dialog.findViewById(R.id.pin_input);
        TextView errorLabel = dialog.findViewById(R.id.pin_error);

        String channelName = (channel.name != null) ? channel.name : "Channel";
        title.setText("Enter 4-digit PIN for " + channelName);

        // Remaining attempts are shown only after an earlier failure; for example, one wrong entry
        // so far shows "Attempts remaining: 2".
        int remaining = MAX_PARENT_ATTEMPTS - parentRetryCount;
        if (parentRetryCount > 0) {
            errorLabel.setText("Incorrect PIN.\nAttempts remaining: " + remaining);
            errorLabel.setVisibility(View.VISIBLE);
        }

        // Used both by the four-character watcher and by the Done/Go keys. Both sides are trimmed
        // before comparing.
        final Runnable attemptCommit = () -> {
            if (isFinishing() || isDestroyed()) return;

            String entered = input.getText().toString().trim();
            // Empty input is ignored and does not use up an attempt.
            if (entered.isEmpty()) return;

            String expected = channel.parentPin != null ? channel.parentPin.trim() : "";

            // On a match, unlocking and resetting the counter before calling playChannel lets that
            // call pass the check; the call then uses up the unlock.
            if (entered.equals(expected)) {
                isParentUnlocked = true;
                parentRetryCount = 0;
                dialog.dismiss();
                playChannel(channel);
            } else {
                parentRetryCount++;
                int leftAfterAttempt = MAX_PARENT_ATTEMPTS - parentRetryCount;

                // For example, a count of 2 plus one more wrong entry reaches 3, so the dialog
                // closes; from then on, playChannel blocks every protected channel.
                if (parentRetryCount >= MAX_PARENT_ATTEMPTS) {
                    dialog.dismiss();
                    Toast.makeText(this, "Parental PIN attempts exceeded.\nAccess blocked.", Toast.LENGTH_LONG).show();
                } else {
                    // Clearing gives length 0, so the watcher below does not submit again.
                    input.setText("");
                    errorLabel.setText("Incorrect PIN.\nAttempts remaining: " + leftAfterAttempt);
                    errorLabel.setVisibility(View.VISIBLE);
                }
            }
        };

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Submits automatically as soon as the input holds exactly four characters.
                if (s != null && s.length() == 4) {
                    attemptCommit.run();
                }
            }
        });

        // Done or Go submits at any length; other editor actions are passed on to the default
        // handling.
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                attemptCommit.run();
                return true;
            }
            return false;
        });

        // Skips adding a dialog window if the activity started finishing while the dialog was
        // being built.
        if (isFinishing() || isDestroyed()) return;
        dialog.show();
        input.requestFocus();
    }

    /**
     * Every request gets a User-Agent: the channel's own value, or a fixed fallback. Referer and
     * Origin are added only when the channel sets them.
     */
    private DataSource.Factory buildDataSourceFactory(Channel channel) {
        // Build custom headers
        Map<String, String> customHeaders = new HashMap<>();
        if (channel.userAgent != null && !channel.userAgent.isEmpty()) {
            customHeaders.put("User-Agent", channel.userAgent);
        } else {
            customHeaders.put("User-Agent", "SmartIPTV/1.0 (Android Mobile)");
        }

        if (channel.referer != null && !channel.referer.isEmpty()) {
            customHeaders.put("Referer", channel.referer);
        }

        if (channel.origin != null && !channel.origin.isEmpty()) {
            customHeaders.put("Origin", channel.origin);
        }

        // The call factory lambda sends each request through the shared okHttpClient, so its
        // settings apply to every stream.
        OkHttpDataSource.Factory httpDataSourceFactory = new OkHttpDataSource.Factory(request -> okHttpClient.newCall(request))
                .setDefaultRequestProperties(customHeaders);
        // DefaultDataSource handles local schemes such as file and content itself and sends
        // network URIs to the OkHttp factory.
        return new DefaultDataSource.Factory(this, httpDataSourceFactory);
    }

    /**
     * In landscape the search bar and list are hidden, and the video is pinned to the parent
     * bottom so it fills the screen. In portrait the video goes back to "H,16:9", so its height
     * follows its width: 360dp wide gives 202.5dp tall.
     */
    private void applyPhoneLandscapeMode(boolean isLandscape) {
        if (searchBarContainer != null) {
            searchBarContainer.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        }
        if (recyclerChannels != null) {
            recyclerChannels.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        }
        // In portrait, the empty view returns only if the adapter has no items; in landscape it is
        // always hidden.
        if (emptyStateView != null && !isLandscape && channelAdapter.getItemCount() == 0) {
            emptyStateView.setVisibility(View.VISIBLE);
        } else if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }

        // The cast requires videoWrapper's parent to be a ConstraintLayout.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoWrapper.getLayoutParams();

        if (isLandscape) {
            params.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            params.dimensionRatio = null;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            btnFullscreenToggle.setImageResource(R.drawable.ic_fullscreen_exit);
        } else {
            params.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            params.dimensionRatio = "H,16:9";
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;

            btnFullscreenToggle.setImageResource(R.drawable.ic_fullscreen);
        }

        videoWrapper.setLayoutParams(params);
        // System bars are hidden in landscape and shown in portrait.
        setSystemBarsVisibility(!isLandscape);
    }

    /**
     * activeInputs and the container rows are kept in step: each row adds its EditText to the list
     * and removes it when the row is removed.
     */
    private void showPlaylistManagerDialog() {
        if (isFinishing() || isDestroyed()) return;

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_playlist_manager);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        LinearLayout container = dialog.findViewById(R.id.playlist_inputs_container);
        Button btnAddInput = dialog.findViewById(R.id.btn_add_input);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        Button btnSave = dialog.findViewById(R.id.btn_save);

        // Load saved
        List<String> savedUrls = mobileStorage.getPlaylistUrls();
        List<EditText> activeInputs = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(this);

        Runnable addRow = new Runnable() {
            @Override
            public void run() {
                // Refuses rows past the limit with a toast.
                if (activeInputs.size() >= MAX_PLAYLIST_URLS) {
                    Toast.makeText(MobilePlayerActivity.this, "Maximum " + MAX_PLAYLIST_URLS + " playlists reached", Toast.LENGTH_SHORT).show();
                    return;
                }

                View row = inflater.inflate(R.layout.item_playlist_input_row, container, false);
                EditText input = row.findViewById(R.id.playlist_url_input);
                ImageButton btnRemove = row.findViewById(R.id.btn_remove_input);

                activeInputs.add(input);
                container.addView(row);

                btnRemove.setOnClickListener(v -> {
                    // The last remaining row is cleared instead of removed, so at least one input
                    // always exists.
                    if (activeInputs.size() > 1) {
                        activeInputs.remove(input);
                        container.removeView(row);
                        btnAddInput.setEnabled(activeInputs.size() < MAX_PLAYLIST_URLS);
                    } else {
                        input.setText("");
                    }
                });

                btnAddInput.setEnabled(activeInputs.size() < MAX_PLAYLIST_URLS);
            }
        };

        // Shows one blank row when nothing is saved; otherwise one row per saved URL, filled in
        // order.
        if (savedUrls.isEmpty()) {
            addRow.run();
        } else {
            for (String url : savedUrls) {
                addRow.run();
                EditText input = activeInputs.get(activeInputs.size() - 1);
                input.setText(url);
            }
        }

        btnAddInput.setOnClickListener(v -> addRow.run());
        btnCancel.setOnClickListener(v -> dialog.dismiss());

        // Trims each row and drops blanks: rows "  a ", "" and "b" are saved as "a" and "b".
        btnSave.setOnClickListener(v -> {
            List<String> finalUrls = new ArrayList<>();
            for (EditText input : activeInputs) {
                String url = input.getText().toString().trim();
                if (!url.isEmpty()) {
                    finalUrls.add(url);
                }
            }

            // With nothing entered, the dialog stays open; otherwise the list is saved first, then
            // the playlists are reloaded.
            if (finalUrls.isEmpty()) {
                Toast.makeText(MobilePlayerActivity.this, "Please enter at least one M3U URL", Toast.LENGTH_SHORT).show();
                return;
            }

            dialog.dismiss();
            mobileStorage.savePlaylistUrls(finalUrls);
            refreshPlaylists(finalUrls);
        });

        if (isFinishing() || isDestroyed()) return;
        dialog.show();
    }

    /**
     * Tablets hide or show the channel panel in place. Phones change the requested orientation,
     * and the layout for the new orientation is set by applyPhoneLandscapeMode when
     * onConfigurationChanged reports it.
     */
    private void toggleFullscreen() {
        if (isTablet) {
            // Toggle the channel panel
            View channelPanel = findViewById(R.id.layout_channel_panel);
            if (channelPanel != null) {
                // The panel's current visibility decides the direction, so each press flips it.
                boolean hidePanel = channelPanel.getVisibility() == View.VISIBLE;
                channelPanel.setVisibility(hidePanel ? View.GONE : View.VISIBLE);

                // Adjust icons dynamically
                btnFullscreenToggle.setImageResource(hidePanel ? R.drawable.ic_fullscreen_exit : R.drawable.ic_fullscreen);
                setSystemBarsVisibility(!hidePanel);
            }
        } else {
            // On phone, switch orientation directly
            Configuration cfg = getResources().getConfiguration();
            if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Sensor landscape allows either landscape direction; the portrait branch locks
                // the screen to portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Returns early when no insets controller is available.
     */
    private void setSystemBarsVisibility(boolean show) {
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController == null) return;

        if (show) {
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
        } else {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            // Hidden bars come back briefly on a swipe and then hide again.
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only phones change layout on rotation; tablets keep their panel state.
        if (!isTablet) {
            applyPhoneLandscapeMode(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves phone landscape, then clears an active search, and only then performs
        // the default back action.
        if (!isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (searchInput != null && searchInput.getText().length() > 0) {
            searchInput.setText("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes only if a channel was chosen earlier and the player is not already playing.
        if (player != null && currentChannel != null) {
            if (!player.isPlaying()) {
                player.play();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();

        // The string keys match Firebase's screen_name, screen_class and screen_view constants.
        bundle.putString("screen_name", "MobilePlayerActivity"); // FirebaseAnalytics.Param.SCREEN_NAME
        bundle.putString("screen_class", "MobilePlayerActivity"); // FirebaseAnalytics.Param.SCREEN_CLASS

        // Log the screen view event
        mFirebaseAnalytics.logEvent("screen_view", bundle); // FirebaseAnalytics.Event.SCREEN_VIEW

        // Sets playWhenReady back after onPause paused the player; with no media prepared, nothing
        // starts.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Pausing in both onPause and onStop stops audio as soon as the activity leaves the
            // foreground.
            player.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling first prevents parser callbacks after destruction. The view is detached
        // before release, and player is set to null so the null guards in playChannel and
        // onSuccess stop further work.
        if (m3uParser != null) {
            m3uParser.cancel();
        }
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
