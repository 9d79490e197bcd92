package ixnolix.app;

import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlayer;
import app.channels.ChannelListAdapter;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import u2.d_2;
import u2.j_2;
import app.util.ChannelItem;
import app.util.ErrorLog;
import app.util.FileStore;
import app.util.VkVideoHelper;

public class FullscreenActivity extends Activity implements View.OnClickListener {
    private static int playbackMode;
    public static String audioTrack = null;
    public static String subtitleTrack = null;
    private int rowHeight;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private int itemHeight;
    private TextView clockText;
    private String streamUrl;
    private DisplayManager displayManager;
    private ImageView channelLogo;
    private TextView channelNumberText;
    private TextView channelNameText;
    private int screenWidth;
    private TextView programTitleText;
    private TextView programTimeText;
    private ProgressBar loadingProgress;
    private int screenHeight;
    private TextView programDescText;
    private View dimView;
    private LinearLayout infoBar;
    private String groupName;
    private String userAgent;
    private Map currentChannelInfo;
    private String portalUrl;
    private int baseShift;
    private JSONObject currentProgram;
    private String macAddress;
    private RelativeLayout pinOverlay;
    private TextView pinPrompt;
    private EditText pinInput;
    private TextWatcher pinWatcher;
    private Handler uiHandler;
    private j_2 tracker;
    private ExoPlayer player;
    private boolean continuousSeek;
    private ChannelListAdapter channelAdapter;
    private boolean playbackRequested;
    private TextView positionText;
    private TextView hintText;
    private RelativeLayout mainLayout;
    private LinearLayout bottomPanel;
    private LinearLayout topPanel;
    private int previousChannel;
    private ListView settingsList;
    private ImageButton playButton;
    private String firstPin;
    private SeekBar seekBar;
    private SeekBar overlaySeekBar;
    private TextView timerNotice;
    private ListView categoryList;
    private TextView durationText;
    private TextView nextProgramText;
    private long nowSeconds;
    private TextView statusText;
    private String durationLabel;
    private FrameLayout webContainer;
    private TextView errorText;
    private TextView infoText;
    private WebView webView;
    private int durationSeconds;
    private AsyncTask reloadTask;
    private boolean menuOpen;
    private boolean groupsOpen;
    private int seekDelay;
    private boolean editMode;
    private boolean favoritesMode;
    private boolean infoShown;
    private boolean loading;
    private boolean searchMode;
    private List allChannels;
    private boolean groupChanged;
    private Map epgData;
    private JSONObject allTimers;
    private List groups;
    private List favorites;
    private String channelId;
    private int subtitleIndex;
    private int trackType;
    private String lastUrl;
    private boolean menuVisible;
    private boolean firstStart;
    private int groupPosition;
    private int visibleRows;
    private int currentChannel;
    private int selectedDay;
    private int pinAttempts;
    private boolean macLockChanged;
    private String epgUrl;
    private String archiveUrl;
    private String serverTime;
    private String lastChannelKey;
    private int channelCount;
    private int newGroupPosition;
    private int groupPositionAtLoad;
    private long programStart;
    private long programEnd;
    private int shiftSeconds;
    private double shiftMultiplier;
    private int shiftSteps;
    private int rewindLimitMs;
    private long positionSeconds;
    private int timeshiftOffset;
    private boolean updatesPaused;
    private boolean seeking;
    private Handler handler;
    private Handler seekHandler;
    private Runnable hideInfoRunnable;
    private Runnable hideMenuRunnable;
    private Runnable applySeekRunnable;
    private Runnable reloadRunnable;
    private Runnable statusRunnable;
    private final Runnable tickRunnable;
    private Runnable seekRepeatRunnable;
    private Runnable timerSwitchRunnable;
    private int retryCount;
    private int lastKeyCode;
    private List textTrackGroups;
    private boolean webPlayback;
    private float touchStartX;
    private float touchStartY;
    private float brightness;
    private boolean touchMoved;
    private boolean volumeGesture;
    private boolean brightnessGesture;
    private String pendingAction;

    static boolean isMenuVisible(FullscreenActivity activity) {
        return activity.menuVisible;
    }

    static void setMenuOpen(FullscreenActivity activity, boolean menuOpen) {
        activity.menuOpen = menuOpen;
    }

    static void runFetchEpgArchive(FullscreenActivity activity) {
        activity.fetchEpgArchive();
    }

    static void runOpenAccessScreen(FullscreenActivity activity) {
        activity.openAccessScreen();
    }

    private void advanceTimeshift() {
        timeshiftOffset++;
        // The offset still advances while updates are paused, but the stream URI is rebuilt only
        // when they are not.
        if (!updatesPaused) {
            buildStreamUri();
        }
    }

    private void loadAudioSetting() {
        resolveSourceType();
        // The audio choice is saved per channel; with no saved entry the track is reset to null so
        // the previous channel's choice is not carried over.
        if (FileStore.contains("audio-" + channelId)) {
            audioTrack = FileStore.getString("audio-" + channelId);
            return;
        }
        audioTrack = null;
    }

    private void showMacLockPin() {
        tracker.f(new d_2().d("Launch").c("Lock MAC").a());
        pinOverlay.setVisibility(0);
        int promptRes;
        if (FileStore.contains("uuid")) {
            promptRes = 2131886239;
        } else {
            promptRes = 2131886279;
        }
        pinPrompt.setText(promptRes);
        ViewGroup.LayoutParams layoutParams = pinOverlay.getLayoutParams();
        // The overlay is sized to cover the settings list exactly.
        layoutParams.height = settingsList.getHeight();
        layoutParams.width = settingsList.getWidth();
        pinOverlay.setLayoutParams(layoutParams);
        pinInput.requestFocus();
        pinInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // On key-up, Back, B, the gamepad B button and Escape submit the PIN; on key-down
                // only the left key is handled, deleting one digit.
                if (event.getAction() != 0) {
                    if (keyCode != 4 && keyCode != 30 && keyCode != 97 && keyCode != 111) {
                        return false;
                    }
                    FullscreenActivity.submitPin(FullscreenActivity.this);
                    return true;
                }
                if (keyCode != 21) {
                    return false;
                }
                // Left key deletes the last digit
                int length = FullscreenActivity.getSearchField(FullscreenActivity.this).getText().length();
                if (length > 0) {
                    FullscreenActivity.getSearchField(FullscreenActivity.this).getText().delete(length - 1, length);
                }
                return true;
            }
        });
        int initialPrompt = promptRes;
        TextWatcher watcher = (pinWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Acts only once exactly four digits are entered; each completed entry bumps the
                // step counter.
                if (!FullscreenActivity.getSearchField(FullscreenActivity.this).getText().toString().isEmpty()
                        && FullscreenActivity.getSearchField(FullscreenActivity.this).getText().length() == 4) {
                    FullscreenActivity activity = FullscreenActivity.this;
                    FullscreenActivity.setDayShift(activity, FullscreenActivity.getSavedPosition(activity) + 1);
                    // Step 1 stores the first PIN and asks for confirmation; step 2 with a
                    // mismatching PIN shows an error and returns to step 0. "0000", or a matching
                    // step-2 entry, goes on to verification.
                    if (!FullscreenActivity.getSearchField(FullscreenActivity.this).getText().toString().equals("0000")
                            && (FullscreenActivity.getSavedPosition(FullscreenActivity.this) != 2
                            || !FullscreenActivity.getSearchField(FullscreenActivity.this).getText().toString()
                            .equals(FullscreenActivity.getCurrentGroup(FullscreenActivity.this)))) {
                        if (FullscreenActivity.getSavedPosition(FullscreenActivity.this) == 1) {
                            FullscreenActivity current = FullscreenActivity.this;
                            FullscreenActivity.setPendingChannel(current, FullscreenActivity.getSearchField(current).getText().toString());
                            FullscreenActivity.getPinPrompt(FullscreenActivity.this).setText("Please confirm PIN:");
                            FullscreenActivity.getSearchField(FullscreenActivity.this).setText("");
                            return;
                        }
                        if (FullscreenActivity.getSavedPosition(FullscreenActivity.this) == 2) {
                            FullscreenActivity.getPinPrompt(FullscreenActivity.this).setText("PIN Error!");
                            FullscreenActivity.getPinPrompt(FullscreenActivity.this).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Restores the original prompt 1.5 s after the error message
                                    // appears.
                                    FullscreenActivity.getPinPrompt(FullscreenActivity.this).setText(initialPrompt);
                                }
                            }, 1500L);
                            FullscreenActivity.getSearchField(FullscreenActivity.this).setText("");
                            FullscreenActivity.setDayShift(FullscreenActivity.this, 0);
                            return;
                        }
                    } else {
                        // "0000" switches the MAC lock off
                        if (FullscreenActivity.getSearchField(FullscreenActivity.this).getText().toString().equals("0000")) {
                            FullscreenActivity.setPendingChannel(FullscreenActivity.this, "0000");
                            FileStore.remove("macLock");
                        }
                        // Any verification still running is cancelled so only one task updates the
                        // lock state.
                        if (FullscreenActivity.getLoadTask(FullscreenActivity.this) != null) {
                            FullscreenActivity.getLoadTask(FullscreenActivity.this).cancel(true);
                        }
                        FullscreenActivity.setLoadTask(FullscreenActivity.this, new PinVerifyTask().execute(new Void[0]));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        pinInput.addTextChangedListener(watcher);
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Action id 7 is EditorInfo.IME_ACTION_PREVIOUS.
                if (actionId == 7) {
                    FullscreenActivity.submitPin(FullscreenActivity.this);
                }
                return false;
            }
        });
    }

    private void selectSubtitleTrack(String track, Integer position) {
        // "3-off" disables the text track type; 3 is C.TRACK_TYPE_TEXT.
        if (track.equals("3-off")) {
            Player currentPlayer = player;
            if (currentPlayer != null) {
                currentPlayer.setTrackSelectionParameters(currentPlayer.getTrackSelectionParameters().buildUpon()
                        .setTrackTypeDisabled(3, true).build());
            }
        } else {
            VkVideoHelper.parse(track);
            Integer groupIndex = VkVideoHelper.groupIndex(track);
            Integer trackIndex = VkVideoHelper.trackIndex(track);
            Player currentPlayer = player;
            if (currentPlayer != null) {
                // The group index refers to textTrackGroups, so that list must match the player's
                // current tracks.
                currentPlayer.setTrackSelectionParameters(currentPlayer.getTrackSelectionParameters().buildUpon()
                        .M(new TrackSelectionOverride(((Tracks.Group) textTrackGroups.get(groupIndex.intValue())).getMediaTrackGroup(), trackIndex.intValue()))
                        .setTrackTypeDisabled(3, false).build());
            }
        }
        trackType = 3;
        subtitleTrack = track;
        subtitleIndex = position;
        saveSubtitles(track);
    }

    static TextView getClockText(FullscreenActivity activity) {
        return activity.clockText;
    }

    static TextView getPinPrompt(FullscreenActivity activity) {
        return activity.pinPrompt;
    }

    static TextView getNextProgramText(FullscreenActivity activity) {
        return activity.nextProgramText;
    }

    static void setGroupsOpen(FullscreenActivity activity, boolean groupsOpen) {
        activity.groupsOpen = groupsOpen;
    }

    static String selectedStartTimeOf(FullscreenActivity activity) {
        return activity.getSelectedStartTime();
    }

    static void runRestartPlayback(FullscreenActivity activity) {
        activity.restartPlayback();
    }

    private void startSeek() {
        seeking = true;
        // Live mode with timeshift support recomputes the offset from the program start, while
        // mode 1 seeks within the current stream.
        if (playbackMode == 0 && isTimeshiftAvailable()) {
            nowSeconds = System.currentTimeMillis() / 1000L;
            currentChannelInfo = channelAt(currentChannel);
            JSONObject program = currentProgram;
            if (program != null) {
                // start1 is read as whole seconds so it can be compared with nowSeconds; with no
                // current program the start is taken as zero.
                programStart = program.optInt("start1");
            } else {
                programStart = 0L;
            }
            // A single press adds one scaled step; in continuous mode the repeating runnable
            // drives the shift instead.
            if (!continuousSeek) {
                shiftSeconds = (int) (shiftSeconds + shiftSteps * shiftMultiplier);
            } else {
                seekHandler.post(seekRepeatRunnable);
            }
            long shift = baseShift + shiftSeconds;
            // The offset is the distance from now back to the program start, less the accumulated
            // shift; with now = 1000, start1 = 400 and shift 100 the offset is 500. A negative
            // result is clamped to zero.
            if ((timeshiftOffset = (int) (nowSeconds - programStart - shift)) < 0) {
                timeshiftOffset = 0;
            }
            selectGroup(timeshiftOffset);
            return;
        }
        if (playbackMode == 1) {
            if (!continuousSeek) {
                shiftSeconds = (int) (shiftSeconds + shiftSteps * shiftMultiplier);
            } else {
                seekHandler.post(seekRepeatRunnable);
            }
            long shift = baseShift + shiftSeconds;
            int limitMs = rewindLimitMs;
            // Clamps the backward shift to the rewind limit, converted from milliseconds to
            // seconds; with rewindLimitMs = 60000 a shift below -60 becomes -60.
            if (shift < limitMs * -1 / 1000) {
                shift = limitMs * -1 / 1000;
            }
            // positionSeconds moves opposite to the shift, so a positive shift steps the shown
            // position back; the label is formatted from milliseconds.
            long positionMs = (positionSeconds -= shift) * 1000L;
            String time = Util.getStringForTime(new StringBuilder(), new Formatter(), positionMs);
            positionText.setText(time);
            // The seek target is the player's value minus the shift in milliseconds; a shift of 30
            // moves the target 30000 ms earlier.
            long target = player.i0() - 1000L * shift;
            player.E();
            // When the target can be sought in the loaded media the player seeks in place;
            // otherwise the stream is reloaded after seekDelay with one extra second of offset.
            if (canSeekTo(target)) {
                player.seekTo(Math.max(0L, target));
                // timeshiftOffset never goes below zero, so seeking forward past live stops at the
                // live edge.
                if ((timeshiftOffset = (int) (timeshiftOffset - shift)) < 0) {
                    timeshiftOffset = 0;
                }
            } else {
                if ((timeshiftOffset = (int) (timeshiftOffset - (shift + 1L))) < 0) {
                    timeshiftOffset = 0;
                }
                handler.removeCallbacks(reloadRunnable);
                handler.postDelayed(reloadRunnable, seekDelay);
            }
            // Reposting replaces any pending apply, so rapid key presses collapse into one apply
            // seekDelay after the last press.
            seekHandler.removeCallbacks(applySeekRunnable);
            seekHandler.postDelayed(applySeekRunnable, seekDelay);
            showOverlayPanel();
        }
    }

    private String categoryNameAt(Integer index) {
        return ((ChannelItem) categoryList.getAdapter().getItem(index)).getName();
    }

    private void closeMacLockPin() {
        // Resets the PIN state so the next opening starts again at the first entry.
        pinAttempts = 0;
        firstPin = "";
        pinPrompt.setText(2131886279);
        pinInput.setText("");
        pinOverlay.setVisibility(8);
        settingsList.requestFocus();
        try {
            TextView view = (TextView) settingsList.getSelectedView().findViewById(2131362416);
            if (FileStore.contains("macLock")) {
                view.setText("On");
            } else {
                view.setText("Off");
            }
        } catch (NullPointerException e) {
            ErrorLog.log(e);
        }
        macLockChanged = true;
        // The watcher is removed so a later opening does not register a second listener on the
        // same field.
        pinInput.removeTextChangedListener(pinWatcher);
        hideKeyboard(getApplicationContext(), pinInput);
        hideSystemUi();
    }

    // Adds the timer, or removes it if already set; returns true when it was added
    private boolean toggleTimer(String channel, Long time) {
        JSONArray array = new JSONArray();
        Boolean added = Boolean.FALSE;
        if (allTimers.length() != 0 && allTimers.optJSONArray(channel) != null) {
            array = allTimers.optJSONArray(channel);
        }
        // The first check is a substring match on the serialized array; the loop then removes only
        // an exact string match.
        if (array.toString().contains(Long.toString(time.longValue()))) {
            for (int index = 0; index < array.length(); index++) {
                if (array.optString(index).equals(Long.toString(time.longValue()))) {
                    array.remove(index);
                    break;
                }
            }
        } else {
            try {
                // put stores the same array back under the channel, so a channel seen for the
                // first time gets a new entry.
                allTimers.put(channel, array.put(time));
                added = Boolean.TRUE;
            } catch (JSONException e) {
                ErrorLog.log(e);
            }
        }
        BaseAdapter adapter = channelAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Both adding and removing persist the whole timer map, so stored state always matches
        // memory.
        FileStore.putString("allTimers", allTimers.toString());
        return added;
    }

    static List getGroups(FullscreenActivity activity) {
        return activity.groups;
    }

    static int getLastKeyCode(FullscreenActivity activity) {
        return activity.lastKeyCode;
    }

    static RelativeLayout getMainLayout(FullscreenActivity activity) {
        return activity.mainLayout;
    }

    static void setPlaybackRequested(FullscreenActivity activity, boolean requested) {
        activity.playbackRequested = requested;
    }

    static String categoryNameOf(FullscreenActivity activity, Integer index) {
        return activity.categoryNameAt(index);
    }

    static void runScrollToBottom(FullscreenActivity activity, ListView view) {
        activity.scrollToBottom(view);
    }

    /**
     * Resets the accumulated shift so the next seek starts from zero, and stops any repeating
     * seek.
     */
    private void stopSeek() {
        seekHandler.removeCallbacks(seekRepeatRunnable);
        shiftSeconds = 0;
        shiftSteps = 0;
        seeking = false;
    }

    private boolean toBoolean(String value) {
        return Boolean.valueOf(value);
    }

    private void swapSelectedRow(ListView view, Boolean show) {
        if (show) {
            View selectedView = view.getSelectedView();
            if (selectedView != null) {
                TextView label = (TextView) selectedView.findViewById(2131362027);
                View replacement = selectedView.findViewById(2131362024);
                replacement.setLayoutParams(new LinearLayout.LayoutParams(label.getWidth(), label.getHeight()));
                label.setVisibility(8);
                replacement.setVisibility(0);
            }
        }
    }

    // Drops expired timers and switches to the channel whose timer is due now
    private void checkTimers() {
        if (allTimers.length() != 0) {
            long now = System.currentTimeMillis() / 1000L;
            Iterator<String> iterator = allTimers.keys();
            String emptyKey = "";
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    // Each entry is parsed into a copy of the array, so removals take effect only
                    // once it is put back under its key.
                    JSONArray array = new JSONArray(allTimers.get(key).toString());
                    if (array.length() == 0) {
                        emptyKey = key;
                    }
                    for (int index = 0; index < array.length(); index++) {
                        // Timers earlier than now are dropped; the index is stepped back so the
                        // element shifted into this slot is still checked.
                        if (Long.parseLong(array.optString(index)) < now) {
                            if (array.remove(index) != null) {
                                index--;
                            }
                            try {
                                allTimers.put(key, array);
                            } catch (JSONException e) {
                                ErrorLog.log(e);
                            }
                            FileStore.putString("allTimers", allTimers.toString());
                        } else if (Long.parseLong(array.optString(index)) == now) {
                            previousChannel = currentChannel;
                            // Timer keys are channel indexes stored as strings; a key that is not
                            // numeric throws NumberFormatException here.
                            currentChannel = Integer.parseInt(key);
                            handler.removeCallbacks(hideMenuRunnable);
                            handler.removeCallbacks(hideInfoRunnable);
                            timerNotice.setVisibility(8);
                            hideChannelMenu();
                            loadCurrentChannel();
                            infoShown = false;
                            restoreLayout();
                            updateCurrentGroup();
                            FileStore.putString("currentChannel", Integer.toString(currentChannel));
                            handler.removeCallbacks(timerSwitchRunnable);
                            handler.postDelayed(timerSwitchRunnable, 1000L);
                        }
                    }
                } catch (JSONException e) {
                    ErrorLog.log(e);
                }
            }
            // Only the last key found with an empty array is removed on each pass; others are
            // removed on later passes.
            if (!emptyKey.isEmpty()) {
                allTimers.remove(emptyKey);
                FileStore.putString("allTimers", allTimers.toString());
            }
        }
    }

    static ListView getCategoryList(FullscreenActivity activity) {
        return activity.categoryList;
    }

    static String getPortalUrl(FullscreenActivity activity) {
        return activity.portalUrl;
    }

    static LinearLayout getTopPanel(FullscreenActivity activity) {
        return activity.topPanel;
    }

    static void setSearchMode(FullscreenActivity activity, boolean searchMode) {
        activity.searchMode = searchMode;
    }

    static void runLoadInfoBar(FullscreenActivity activity) {
        activity.loadInfoBar();
    }

    static void runScrollToTop(FullscreenActivity activity, ListView view) {
        activity.scrollToTop(view);
    }

    private void moveSelection(ListView view, int step) {
        // Stepping past the end selects beyond the last row, which the list clamps, and the hint
        // follows the visibility of the last row's marker.
        if (view.getSelectedItemPosition() + step >= view.getAdapter().getCount()) {
            view.setSelection(view.getAdapter().getCount() + 1);
            if (view.getSelectedView().findViewById(2131362031).getVisibility() == 0) {
                hintText.setText(getText(2131886402));
                return;
            }
            hintText.setText(getText(2131886395));
            return;
        }
        if (view.getSelectedItemPosition() + step < 0) {
            view.setSelection(0);
            return;
        }
        // Near the bottom of the visible rows the selection is pinned one row height above the
        // bottom edge; otherwise it is placed at its row slot from the top.
        if (view.getSelectedItemPosition() - view.getFirstVisiblePosition() > visibleRows - 2) {
            view.setSelectionFromTop(view.getSelectedItemPosition() + step, view.getHeight() - view.getHeight() / visibleRows);
            return;
        }
        view.setSelectionFromTop(view.getSelectedItemPosition() + step,
                view.getHeight() / visibleRows * (view.getSelectedItemPosition() - view.getFirstVisiblePosition() + 1));
    }

    private List channelRange(int from, int to) {
        try {
            // subList throws IndexOutOfBoundsException for out-of-range bounds; only
            // IllegalArgumentException, thrown when from is greater than to, becomes null here.
            return allChannels.subList(from, to);
        } catch (IllegalArgumentException e) {
            ErrorLog.log(e);
            return null;
        }
    }

    private void reloadChannels() {
        // Marks a group change so the reload can tell it apart from a refresh of the same group.
        if (newGroupPosition != groupPositionAtLoad) {
            groupChanged = true;
        }
        // The previous reload is cancelled so that a slower, older result cannot overwrite a newer
        // one.
        AsyncTask task = reloadTask;
        if (task != null) {
            task.cancel(true);
        }
        reloadTask = new ChannelReloadTask().execute(new Void[0]);
    }

    private void updateDurationViews() {
        durationText.setText(durationLabel);
        seekBar.setMax(durationSeconds);
        overlaySeekBar.setMax(durationSeconds);
    }

    static ImageButton getPlayButton(FullscreenActivity activity) {
        return activity.playButton;
    }

    static String getMacAddress(FullscreenActivity activity) {
        return activity.macAddress;
    }

    static LinearLayout getBottomPanel(FullscreenActivity activity) {
        return activity.bottomPanel;
    }

    static void setSelectedDay(FullscreenActivity activity, int selectedDay) {
        activity.selectedDay = selectedDay;
    }

    static void runLoadChannelData(FullscreenActivity activity) {
        activity.loadChannelData();
    }

    static void runCloseFavorites(FullscreenActivity activity) {
        activity.closeFavorites();
    }
}
