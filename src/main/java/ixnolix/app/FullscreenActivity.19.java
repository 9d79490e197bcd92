package ixnolix.app;

import channels.ChannelGroupAdapter;
import app.channels.MenuAdapter;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.media3.common.PlaybackException;
import androidx.media3.ui.PlayerView;

import com.google.android.flexbox.FlexboxLayout;

import app.util.ErrorLog;
import app.util.FavouritesMerger;
import app.util.FileStore;
import util.Utils;

import epg.EpgCache;

import e0.A_2;
import e0.D_2;
import e0.G_2;
import e0.H_2;
import e0.L_2;
import e0.q_2;
import e0.s_2;
import e0.u_2;
import e0.w_2;
import e0.y_2;

import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsTracker;

public class FullscreenActivity extends Activity implements View.OnClickListener {
    private ImageView expiryNotice;
    private LinearLayout footerView;
    private TextView macAddressView;
    private String channelNumberText;
    private ImageView channelIconView;
    private TextView channelNameText;
    private TextView channelDurationText;
    private TextView footerLeft;
    private String calBtnText;
    private RelativeLayout menuLayout;
    private ImageView channelImage;
    private RelativeLayout channelArea;
    private LinearLayout infoBar;
    private int lastActiveIndex;
    private LinearLayout expiryBanner;
    private ProgressBar progressBarBottom;
    private ScrollView channelListArea;
    private TextView bannerText;
    private TextView footerRight;
    private TextView playDurationText;
    private String panelHeader;
    private TextView groupHint;
    private TextView recentChannelLogoText;
    private TextView recentChannelView;
    private LinearLayout infoPanel;
    private ViewGroup.LayoutParams contentParams;
    private TextView recentChannelText;
    private String nextChannelList;
    private String playlistMenu;
    private TextView recentControlTip;
    private String mediaUrl;
    private String userName;
    private TextView protocolText;
    private AnalyticsTracker analyticsTracker;
    private PlayerView mediaPlayerView;
    private TextView controlHintText;
    private Uri playUri;
    private AccessibilityManager accessManager;
    private Utils utils;
    private boolean isBuffering;
    private String settingsMenu;
    private ImageView channelBack;
    private String userPassword;
    private TextView currentTitleText;
    private RelativeLayout playArea;
    private ListView epgProgramList;
    private RelativeLayout topLayout;
    private ChannelGroupAdapter channelGroupAdapter;
    private String currentChannelData;
    private LinearLayout transparentLayout;
    private String nextChannelData;
    private LinearLayout playbackBar;
    private EditText searchField;
    private TextView currentTimeText;
    private ImageButton menuButton;
    private ListView epgList;
    private ImageButton playPauseButton;
    private ImageButton searchButton;
    private MenuAdapter menuAdapter;
    private FlexboxLayout buttonRow;
    private SeekBar playProgress;
    private SeekBar volumeSeekBar;
    private LinearLayout menuTitleLayout;
    private int selectedIndex;
    private int pendingIndex;
    private String channelGroupName;
    private TextView lastProgramText;
    private String playbackUrl;
    private ProgressBar bufferingProgress;
    private String epgLink;
    private TextView nextProgramText;
    private FrameLayout mainLayout;
    private String macAddress;
    private FrameLayout playbackFrame;
    private LinearLayout controlBar;
    private TextView totalTimeText;
    private LinearLayout recentChannelLayout;
    private boolean isSetting = false;
    private final int vodSupport;
    private final int totalChannelGroup;
    private boolean isHistorySelected;
    private int currentState;
    private boolean hasError;
    private boolean isFirstReceived;
    private boolean vodFlag;
    private boolean hasEnd;
    private boolean fromAdapter;
    private boolean isFullScreen;
    private boolean hasFirst;
    private boolean epgLoadState;
    private boolean epgChecked;
    private boolean locked;
    private boolean isPause;
    private List favouriteItems;
    private boolean hasSeek;
    private String deviceNameData;
    private boolean isLocal;
    private String currentTitle;
    private long runningTime;
    private long lastCheckTime;
    private long totalDuration;
    private long startTime;
    private Handler positionHandler;
    private Runnable infoTask;
    private Runnable durationTask;
    private Runnable retryTask;
    private Runnable infoHiddenTask;
    private Runnable controlHiddenTask;
    int[] trackSizes;

    /**
     * Loads the playlist off the UI thread and reports "success" or "fail"; only OutOfMemoryError
     * and NullPointerException are caught, so any other failure escapes doInBackground and
     * onPostExecute never runs.
     */
    private class AsyncTaskClass extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }


        @Override
        protected String doInBackground(Void... params) {
            String msg = "success";
            try {
                // Cached guide data is dropped before the channel data is rebuilt, so a guide
                // built for the old playlist is not matched against the new channels.
                if (FileStore.fileExists("epgData")) {
                    EpgCache.remove("epgData");
                    EpgCache.clear();
                }
                prepareChannelData(FullscreenActivity.this);
                // Favourites are merged only after prepareChannelData has rebuilt the channel
                // items, because the merge reads the current channel list.
                FavouritesMerger.mergeFavourites(getFavouriteItems(FullscreenActivity.this), getChannelItems(FullscreenActivity.this));
                updateChannelLists(FullscreenActivity.this);
                FullscreenActivity.this.showPlaylistError();

                // This runs in the background and is the last step, so it happens only when every
                // earlier step finished without a caught error.
                FullscreenActivity.refreshRemote(FullscreenActivity.this);
            }catch (OutOfMemoryError | NullPointerException ex) {
                msg = "fail";
                ErrorLog.logException(ex);
            }

            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The message "Out Of Memory!" is also shown for a caught NullPointerException,
            // because both map to "fail".
            if (result.equals("success")) {
                clearState(FullscreenActivity.this);
                updateEpgView(FullscreenActivity.this);
                // The data is marked ready only after the state is cleared and the guide view is
                // updated, and before the list refresh that relies on it.
                setDataReady(FullscreenActivity.this, true);
                refreshChannelList(FullscreenActivity.this);
            } else {
                showMessage(FullscreenActivity.this, "Out Of Memory! Reduce Data Size!");
                showNoListScreen(FullscreenActivity.this);
            }
        }
    }

    /**
     * Loads guide data in the background and then restarts the hide timer and, at zoom level 0,
     * the polling task.
     */
    private class AsyncTaskClass2 extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            loadEpgData(FullscreenActivity.this);
            return "EPG loaded";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            refreshEpgRemaining(FullscreenActivity.this);
            // The callback is removed before it is posted again, so repeated loads keep only one
            // pending run, 4000 ms (4 s) from now.
            getHideHandler(FullscreenActivity.this).removeCallbacks(getRetryRunnable(FullscreenActivity.this));

            getHideHandler(FullscreenActivity.this).postDelayed(getRetryRunnable(FullscreenActivity.this), 4000);
            if (getZoomLevel(FullscreenActivity.this) == 0) {
                setPendingAudioIndex(FullscreenActivity.this, 0);
                // The slot length is in minutes, converted here to seconds; for example a start of
                // 1000 with 30-minute slots gives 1000 + 1800 = 2800.
                setLastTimestamp(FullscreenActivity.this, getStartTime2(FullscreenActivity.this) + (getSlotMinutes(FullscreenActivity.this) * 60));
                getOverlayHandler(FullscreenActivity.this)
                        .removeCallbacks(getPollRunnable(FullscreenActivity.this));
                getOverlayHandler(FullscreenActivity.this).post(getPollRunnable(FullscreenActivity.this));
            }

        }


    }

    public class ChannelSources {
        public Uri[] uris;
        public String[] names;
    }

    /**
     * Player listener; callbacks not handled here pass on to the default behaviour in A_2.
     */
    private class PlayListenerUni implements e0.z_2.d_2 {
        @Override
        public void C(int i) {
            A_2.q(this, i);
        }

        @Override
        public void D(boolean value) {
            A_2.j(this, value);
        }

        @Override
        public void E(int i) {
            A_2.u(this, i);
        }

        @Override
        public void H(e0.z_2 mediaPlayer, e0.z_2.c_2 events) {
            A_2.g(this, mediaPlayer, events);
        }

        @Override
        public void I(e0.z_2.e_2 previous, e0.z_2.e_2 current, int reason) {

        }

        @Override
        public void J(H_2 channelSelectionEvent) {
            // The event is skipped when it is the same object as the stored one, so an unchanged
            // selection is not dispatched or reported twice.
            if (channelSelectionEvent == getEpgStore(FullscreenActivity.this)) {
                return;
            }
            dispatchEvent(FullscreenActivity.this, channelSelectionEvent);

            // Type 2 is reported as subtitles and type 1 as audio: each message shows when the
            // type is present in the event but f(type, true) is false for it.
            if (channelSelectionEvent.a(2) && !channelSelectionEvent.f(2,true)) {
                showMessageResource(FullscreenActivity.this, R.string.subtext_not_available);
            }
            if (channelSelectionEvent.a(1) && !channelSelectionEvent.f(1,true)) {
                showMessageResource(FullscreenActivity.this, R.string.audio_not_available);
            }

            setSourceSelector(FullscreenActivity.this, channelSelectionEvent);
        }

        @Override
        public void K(boolean value) {
            A_2.h(this, value);
        }

        @Override
        public void L(D_2 portal, int i) {
            portal.i();
            portal.p();
        }

        @Override
        public void N(float f) {
            A_2.F(this, f);
        }

        @Override
        public void O(int playbackState2) {
            int i = playbackState2;
            String statusText = "";
            // "Connecting..." is the fallback text only in mode 0; in other modes the text stays
            // empty unless a case sets it.
            if (getPlaybackMode() == 0) {
                statusText = "Connecting...";
            }
            switch (i) {
                case 1:
                    break;
                case 2:
                    setBufferState(FullscreenActivity.this, 0);
                    // A stall check left over from earlier buffering is cancelled before a new one
                    // may be scheduled.
                    getHideHandler(FullscreenActivity.this).removeCallbacks(getStallRunnable(FullscreenActivity.this));
                    // The spinner is shown only when the guide panel is hidden, so the two do not
                    // overlap.
                    if (getEpgPanel(FullscreenActivity.this).getVisibility() == View.GONE && getLoadProgress(FullscreenActivity.this).getVisibility() == View.GONE && getPlaybackMode() == 0) {
                        getLoadProgress(FullscreenActivity.this).setVisibility(View.VISIBLE);
                    }
                    if (isCompact(FullscreenActivity.this) && getPlaybackMode() == 0) {
                        if (isReady(FullscreenActivity.this)) {
                            // The 300 ms delay lets short buffering gaps pass without starting the
                            // stall handling.
                            getHideHandler(FullscreenActivity.this).postDelayed(getStallRunnable(FullscreenActivity.this), 300);
                        }
                        statusText = "Buffering...";
                        break;
                    }
                    break;
                case 3:
                    // Reaching the ready state cancels any pending stall check.
                    getHideHandler(FullscreenActivity.this).removeCallbacks(getStallRunnable(FullscreenActivity.this));
                    if (getLoadProgress(FullscreenActivity.this).getVisibility() == View.VISIBLE) {
                        getLoadProgress(FullscreenActivity.this).setVisibility(View.GONE);
                    }
                    if (getPlaybackMode() == 2) {
                        if (!isCompact(FullscreenActivity.this)) {
                            getChannelList(FullscreenActivity.this).setVisibility(View.VISIBLE);
                        }
                        refreshPlaybackControls(FullscreenActivity.this);
                        if (getPlayer(FullscreenActivity.this).L()) {
                            getControlButton(FullscreenActivity.this).setImageResource(R.drawable.btn_play);
                            getHideHandler(FullscreenActivity.this).postDelayed(getRetryRunnable(FullscreenActivity.this), 2000);
                        } else {
                            getControlButton(FullscreenActivity.this).setImageResource(R.drawable.btn_pause);
                        }
                        if (getCategories(FullscreenActivity.this).size() == 0) {
                            getPlayButton(FullscreenActivity.this).setVisibility(View.GONE);
                        } else {
                            getPlayButton(FullscreenActivity.this).setVisibility(View.VISIBLE);
                        }
                        if (getCategories2(FullscreenActivity.this).size() > 0) {
                            getPlayButton(FullscreenActivity.this).setImageResource(R.drawable.btn_more);
                            // The value is converted from dp to px and rounded; for example 8 dp
                            // at a density of 2.0 gives (int)(16 + 0.5) = 16 px.
                            int pad = (int) ((8 * FullscreenActivity.this.getResources().getDisplayMetrics().density) + 0.5f);
                            getPlayButton(FullscreenActivity.this).setPadding(pad, 0, pad, 0);
                        } else {
                            getPlayButton(FullscreenActivity.this).setImageResource(R.drawable.btn_search);
                            int pad = (int) ((10 * FullscreenActivity.this.getResources().getDisplayMetrics().density) + 0.5f);
                            getPlayButton(FullscreenActivity.this).setPadding(pad, 0, pad, 0);
                        }
                        if (getPlayer(FullscreenActivity.this).k0()) {
                            setCurrentChannelIndex(0);
                            handleKeyBack(FullscreenActivity.this);
                            setAutoPlay(FullscreenActivity.this, false);
                            flushUpdates(FullscreenActivity.this);
                            sendAnalytics(FullscreenActivity.this);
                        }
                    }
                    q_2 videoFormat = getPlayer(FullscreenActivity.this).I();
                    // A resolution is shown only when both dimensions are non-zero; otherwise the
                    // text falls back to "Video" in mode 2 or "Live" in any other mode.
                    if (videoFormat != null && videoFormat.v != 0 && videoFormat.w != 0) {
                        if (!getHasExitRequest(FullscreenActivity.this)) {
                            statusText = videoFormat.v + "x" + videoFormat.w;
                        }
                        if (getPlaybackMode() == 2) {
                            getLabelText(FullscreenActivity.this).setText(statusText);
                            getLabelText(FullscreenActivity.this).setVisibility(View.VISIBLE);
                        }
                    } else if (getPlaybackMode() == 2) {
                        getLabelText(FullscreenActivity.this).setText("");
                        getLabelText(FullscreenActivity.this).setVisibility(View.GONE);
                        statusText = "Video";
                    } else {
                        statusText = "Live";
                    }


                    // The hide timer restarts on each ready state and is scheduled only while the
                    // info bar is not visible.
                    getHideHandler(FullscreenActivity.this).removeCallbacks(getRetryRunnable(FullscreenActivity.this));
                    if (getInfoBar(FullscreenActivity.this).getVisibility() != View.VISIBLE) {
                        getHideHandler(FullscreenActivity.this).postDelayed(getRetryRunnable(FullscreenActivity.this), 4000);
                    }
                    if (FileStore.fileExists("frameRate")) {
                        setRefreshAttempts(FullscreenActivity.this, 1);
                        callRefreshState(FullscreenActivity.this);
                    }
                    // These flags mark a successful start, so retry and track-fallback counters go
                    // back to their initial values.
                    setShowing(FullscreenActivity.this, true);
                    setTrackSelected(FullscreenActivity.this, true);
                    setPendingIndex(FullscreenActivity.this, 0);
                    setRetryAllowed(FullscreenActivity.this, false);
                    FullscreenActivity.this.resetRetry();
                    break;
                case 4:
                    getHideHandler(FullscreenActivity.this).removeCallbacks(getStallRunnable(FullscreenActivity.this));
                    // At the end of playback both the stall check and the poll are stopped so
                    // neither fires on a finished stream.
                    getOverlayHandler(FullscreenActivity.this)
                            .removeCallbacks(getPollRunnable(FullscreenActivity.this));
                    if (getPlaybackMode() == 2) {
                        handleVideoEnded(FullscreenActivity.this);
                    } else {
                        setUpdating(FullscreenActivity.this, true);
                        resetPlaybackState(FullscreenActivity.this);
                    }
                    statusText = "Ended";
                    break;
                default:
                    statusText = "Unknown";
            }


            // In mode 2 the resolution goes to the label instead, so the info text is not
            // overwritten there.
            if (!statusText.isEmpty() && getPlaybackMode() != 2) {
                getInfoText(FullscreenActivity.this).setText(statusText);
            }
        }

        @Override
        public void U(boolean value) {
            A_2.y(this, value);
        }

        @Override
        public void V(u_2 info) {
            A_2.l(this, info);
        }

        @Override
        public void Y(G_2 metadata) {
            A_2.C(this, metadata);
        }

        @Override
        public void Z(int i, boolean value) {
            A_2.f(this, i, value);
        }

        @Override
        public void a(L_2 videoSize) {
            String dims = videoSize.a + "x" + videoSize.b;
            // A size event with a zero or negative dimension is ignored, keeping the last
            // resolution on screen.
            if (videoSize.a > 0 && videoSize.b > 0) {
                if (getPlaybackMode() == 2) {
                    getLabelText(FullscreenActivity.this).setText(dims);
                    getLabelText(FullscreenActivity.this).setVisibility(View.VISIBLE);
                } else {
                    getInfoText(FullscreenActivity.this).setText(dims);
                }
            }
        }

        @Override
        public void b0(boolean value, int i) {
            A_2.t(this, value, i);
        }

        @Override
        public void d(int i) {
            A_2.a(this, i);
        }

        @Override
        public void e0(int i) {
            A_2.x(this, i);
        }

        @Override
        public void f(boolean value) {
            A_2.z(this, value);
        }

        @Override
        public void f0(s_2 data, int reason) {
            A_2.k(this, data, reason);
        }

        @Override
        public void g0() {
            A_2.w(this);
        }

        @Override
        public void h0(PlaybackException exception) {
            A_2.s(this, exception);
        }

        @Override
        public void i(g0.c_2 cue) {
            A_2.c(this, cue);
        }

        @Override
        public void i0(boolean value, int i) {
            A_2.n(this, value, i);
        }

        @Override
        public void l0(PlaybackException exception) {
            String error = "onPlayerError " + exception.errorCode + " " + exception.getErrorCodeName();
            ErrorLog.logMessage(error);

            // Sound is muted first on every error, including those that return early below.
            setMuted(FullscreenActivity.this, true);

            if (isPlaybackFatal(exception)) {
                refreshDay(FullscreenActivity.this);
                refreshChannelView(FullscreenActivity.this);
                return;
            }
            int errorCode = exception.errorCode;
            // Codes 4001 to 5002 cover the Media3 decoder and audio-track errors; when tunneling
            // mode is on, its flag file is deleted so the next attempt runs without it.
            if (errorCode >= 4001 && errorCode <= 5002) {
                reloadEpgGuide(FullscreenActivity.this);
                if (!isTunnelingMode(FullscreenActivity.this)) {
                    setRetrying(FullscreenActivity.this, true);
                } else {
                    setSwitching(FullscreenActivity.this, false);
                    FileStore.deleteFile("tunnelingMode");
                }
                setLastPlayerState(FullscreenActivity.this, getRetryCount(FullscreenActivity.this) + 1);
                refreshChannelView(FullscreenActivity.this);
                // The retrying flag is set above and cleared here after the refresh, so it is on
                // only while refreshChannelView runs.
                setRetrying(FullscreenActivity.this, false);
                setRetryPending(FullscreenActivity.this, true);
                return;

            } else if (errorCode >= 3001 && errorCode <= 3004) {
                setTrackSelected(FullscreenActivity.this, false);
                if (getPinRetries(FullscreenActivity.this) < trackSizes.length) {
                    setPendingIndex(FullscreenActivity.this, getPinRetries(FullscreenActivity.this) + 1);
                    setLastPlayerState(FullscreenActivity.this, getRetryCount(FullscreenActivity.this) - 1);

                }
            }


            // Every error not handled by an early return reaches this point and schedules a
            // reconnect.
            setUpdating(FullscreenActivity.this, true);
            FullscreenActivity.this.scheduleReconnect();
        }

        @Override
        public void m0(e0.k_2 info) {
            A_2.e(this, info);
        }

        @Override
        public void n(w_2 value) {
            A_2.m(this, value);
        }

        @Override
        public void n0(int first, int second) {
            A_2.A(this, first, second);
        }

        @Override
        public void q0(e0.z_2.b_2 commands) {
            A_2.b(this, commands);
        }

        @Override
        public void s0(boolean value) {

        }

        @Override
        public void u(List list) {
            A_2.d(this, list);
        }

        @Override
        public void w(y_2 videoSize) {

        }
    }

    private class YouTubeBridge {
        // Receives player events posted from the embedded YouTube page.
        @JavascriptInterface
        public void receiveMessage(String message) {
            final String EVENT_READY = "ready";
            final String EVENT_STATE = "stateChange";
            try {
                JSONObject json = new JSONObject(message);
                if (!"youtube".equals(json.getString("type"))) return;

                String event = json.getString("event");

                switch (event) {
                    case "info":
                        boolean isLive = json.getBoolean("isLive");
                        // Live streams have no position or length, so both are forced to 0 and
                        // those JSON fields are not read.
                        float currentTime = isLive ? 0 : (float) json.getDouble("currentTime");
                        float duration = isLive ? 0 : (float) json.getDouble("duration");
                        String quality = json.getString("quality");
                        int playerState = json.getInt("state");
                        String title = json.getString("title");
                        String author = json.getString("author");
                        showBanner(FullscreenActivity.this, currentTime, duration, quality, playerState, title, author);
                        break;

                    case EVENT_READY:
                        clearLists(FullscreenActivity.this);
                        break;

                    case EVENT_STATE:
                        String stateName = json.getString("stateName");
                        int state = json.getInt("state");
                        handleYouTubeState(FullscreenActivity.this, state, stateName);
                        break;
                }
            } catch (JSONException e) {
                ErrorLog.logException(e);
            }
        }
    }
}
