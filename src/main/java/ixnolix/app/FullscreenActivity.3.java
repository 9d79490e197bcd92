package ixnolix.app;
import app.channels.ChannelListAdapter;
import channels.EpgAdapter;

import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import app.util.ErrorLog;
import app.util.FileStore;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ixnolix.app.common.App;

public class FullscreenActivity extends Activity implements View.OnClickListener {
    private static int viewMode;
    public static JSONArray channelsArray = new JSONArray();
    public static String currentGroup = "";
    public static String currentPlaylist = "";
    private int lastPosition;
    private LinearLayout bottomBar2;
    private DisplayManager displayManager;
    private ImageView channelIcon;
    private TextView timeText2;
    private TextView epgTopLabel;
    private TextView titleText;
    private RelativeLayout controlsLayout;
    private View anchorView;
    private String lastCategoryKey;
    private LinearLayout bottomBar3;
    private String selectedDate;
    private String archiveSignature;
    private JSONObject cachedChannelInfo;
    private LinearLayout optionsLayout;
    private LinearLayout aboutPanelTop;
    private LinearLayout aboutPanelBottom;
    private Toast toast;
    private String channelKey2;
    private String channelName3;
    private AccessibilityManager accessibilityManager;
    private ListView channelList;
    private LinearLayout pagePanel;
    private String channelPos;
    private ChannelListAdapter channelAdapter;
    private LinearLayout epgPanel2;
    private LinearLayout rowPanelB;
    private LinearLayout catchupPanel;
    private String currentStreamName;
    private RelativeLayout epgTopBar;
    private ListView categoryList;
    private TextView statusText;
    private RelativeLayout epgBottomBar;
    private EpgAdapter epgAdapter;
    private String fallbackIconUrl;
    private String iconUrl;
    private EditText searchField;
    private String archiveSetting;
    private TextView searchHint;
    private int currentIndex;
    private boolean canNavigate;
    private ListView groupList;
    private ListView favoritesList;
    private SeekBar seekBar;
    private String requestKey2;
    private String currentCategory;
    private String streamTitle;
    private String streamUrl;
    private FrameLayout videoFrame;
    private String channelId;
    private RelativeLayout channelsLayout;
    private View dividerView;
    private LinearLayout epgLayout;
    private LinearLayout controlsLayout3;
    private LinearLayout infoPanel;
    private boolean hidden2 = false;
    private boolean isPaused = false;
    private final int episodesPerPage;
    private final int maxPages;
    private AsyncTask loadTask;
    private AsyncTask loadTask2;
    private int channelIndex;
    private boolean hasExitRequest;
    private boolean hasExitRequest2;
    private boolean hideControls2;
    private boolean favoritesOpen;
    private JSONObject epgData;
    private JSONObject epChannels;
    private boolean favMode;
    private boolean inFavEdit;
    private boolean categoryOpen;
    private boolean epgShown;
    private boolean fromCache;
    private Map cache;
    private JSONObject epgData2;
    private int visibleRows;
    private boolean lowEndDevice;
    private String selectedStart;
    private int volumeLevel;
    private int favLimit;
    private long currentTime;
    private double videoRatio;
    private boolean hasSubtitles;
    private Handler uiHandler2;
    private Handler handler;
    private Runnable uiRunnable;
    private Runnable autoHideRunnable;
    private Runnable autoHideRunnable2;
    private List categories;
    private float textScale;
    private final DisplayManager.DisplayListener displayListener;

    // Shows the EPG list of the current channel and wires its key and item listeners.
    private void showEpgPanel() {
            epgTopLabel = null;
            anchorView = null;
            toast.cancel();
            // The whole panel is built only for channels whose id is none of "ext", "avi" or
            // "live"; for those three ids this method shows nothing and wires no listeners.
            if ((!channelId.equals("ext")) && (!channelId.equals("avi")) && (!channelId.equals("live"))) {
            long nowSec = System.currentTimeMillis() / 1000;
            // Pending auto-hide callbacks are removed first, so a timer already queued cannot hide
            // the panel this method is about to show.
            uiHandler2.removeCallbacks(autoHideRunnable);
            handler.removeCallbacks(autoHideRunnable2);
            // viewMode 2 uses the EPG top and bottom bars as its controls; every other mode uses
            // controlsLayout and bottomBar3. Only the set in use is hidden.
            if (viewMode == 2) {
                epgTopBar.setVisibility(View.GONE);
                epgBottomBar.setVisibility(View.GONE);
            } else {
                controlsLayout.setVisibility(View.GONE);
                bottomBar3.setVisibility(View.GONE);
            }

            if (volumeLevel > 0) {
                controlsLayout3.setVisibility(View.GONE);
            }

            if (fromCache) {
                searchField.setVisibility(View.GONE);
                searchHint.setVisibility(View.GONE);
            }

            channelsLayout.setVisibility(View.VISIBLE);
            epgLayout.setVisibility(View.GONE);
            bottomBar2.setVisibility(View.VISIBLE);

            // The key is wrapped in quotes before the substring test, so key "12" does not match
            // an entry "123". The playlist check runs first and wins over the group check, and the
            // key "ext" never takes either icon source.
            if (currentPlaylist.contains("\""+channelKey2+"\"")&&(!channelKey2.equals("ext"))) {
                channelIcon.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(App.r).load("https://img.channelicons.example/icons_hi/small_hi/"+channelKey2+".png").into(channelIcon);
            } else if (currentGroup.contains("\""+channelKey2+"\"")&&(!channelKey2.equals("ext"))) {
                channelIcon.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(App.r).load("https://img.channelicons.example/icons/small/"+channelKey2+".png").into(channelIcon);
            } else {
                // If neither list names the key, the channel's own icon URL is tried first, then
                // the fallback URL. Both use the empty_logo drawable as the placeholder; with no
                // usable URL the icon is hidden instead of showing a stale image.
                if (iconUrl!=null && !iconUrl.isEmpty()) {
                    channelIcon.setVisibility(View.VISIBLE);
                    com.bumptech.glide.RequestBuilder requestBuilder2 = com.bumptech.glide.Glide.with(App.r)
                            .load(iconUrl);
                    requestBuilder2 = (com.bumptech.glide.RequestBuilder) requestBuilder2.g(R.drawable.empty_logo);
                    requestBuilder2.into(channelIcon);
                } else if (fallbackIconUrl!=null && !fallbackIconUrl.isEmpty()) {
                    channelIcon.setVisibility(View.VISIBLE);
                    com.bumptech.glide.RequestBuilder requestBuilder2 = com.bumptech.glide.Glide.with(App.r)
                            .load(fallbackIconUrl);
                    requestBuilder2 = (com.bumptech.glide.RequestBuilder) requestBuilder2.g(R.drawable.empty_logo);
                    requestBuilder2.into(channelIcon);
                } else {
                    channelIcon.setVisibility(View.GONE);
                }
            }

            timeText2.setText(channelName3 + " " + "EPG");
            channelList.setVisibility(View.GONE);
            categoryList.setVisibility(View.VISIBLE);
            categoryList.announceForAccessibility("Program");
            epgAdapter = new EpgAdapter(this, cachedChannelInfo, channelsArray, channelKey2, currentStreamName,
                    Boolean.TRUE, channelPos, epgData2, archiveSetting, currentTime, viewMode);

            categoryList.setAdapter(epgAdapter);

            // Padding and the scroll bar appear only when there are more programmes than
            // visibleRows can show; a short list keeps its full width.
            if (categoryList.getCount() <= visibleRows) {
                categoryList.setPadding(0, 0, 0, 0);
                categoryList.setScrollBarSize(0);
            } else {
                float density = getResources().getDisplayMetrics().density;
                categoryList.setPadding(0, 0, 12, 0);
                categoryList.setScrollBarSize(8);
            }

            // A non-empty archiveSetting allows catchup navigation regardless of the items.
            // Otherwise the first item's "arc" flag decides. A null met along the way is logged
            // and turns navigation off instead of ending the method.
            try {
                Map firstItem = (Map) categoryList.getAdapter().getItem(0);
                if (archiveSetting != null && !archiveSetting.isEmpty()) {
                    canNavigate = true;
                } else {
                    canNavigate = parseBoolean((String) firstItem.get("arc"));
                }
            } catch (NullPointerException e) {
                ErrorLog.logException(e);
                canNavigate = false;
            }

            // The catchup and row panels are shown only when navigation is allowed.
            // aboutPanelBottom is hidden in both branches.
            if (canNavigate) {
                aboutPanelTop.setVisibility(View.VISIBLE);
                aboutPanelBottom.setVisibility(View.GONE);
                catchupPanel.setVisibility(View.VISIBLE);
                rowPanelB.setVisibility(View.VISIBLE);
            } else {
                catchupPanel.setVisibility(View.GONE);
                rowPanelB.setVisibility(View.GONE);
                aboutPanelBottom.setVisibility(View.GONE);
            }

            epgPanel2.setVisibility(View.VISIBLE);

            if (accessibilityManager.isEnabled()) {
                // With accessibility on, the current programme is placed at the very top, so focus
                // and announcements start on it rather than on a row above it.
                categoryList.setSelectionFromTop(findCurrentEpgIndex(epgAdapter, nowSec), 0);
            } else {
                categoryList.setSelectionFromTop(findCurrentEpgIndex(epgAdapter, nowSec),
                        categoryList.getHeight() / visibleRows * (visibleRows / 2));
            }

            categoryList.requestFocus();
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning false for these keys leaves them to the ListView and the system:
                    // up and down move the selection, Enter and centre raise the item click, and
                    // the volume keys keep working.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_X:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_ESCAPE:
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        case KeyEvent.KEYCODE_VOLUME_MUTE:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_VOLUME_UP:
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            return false;
                    }

                    // Key release
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                            case KeyEvent.KEYCODE_B:
                            case KeyEvent.KEYCODE_E:
                            case KeyEvent.KEYCODE_G:
                            case KeyEvent.KEYCODE_DEL:
                            case KeyEvent.KEYCODE_SEARCH:
                            case KeyEvent.KEYCODE_BUTTON_B:
                            case KeyEvent.KEYCODE_BUTTON_X:
                            case KeyEvent.KEYCODE_GUIDE:
                            case KeyEvent.KEYCODE_PROG_GREEN:
                                break;
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                // Right on release turns search on. The press of the same key is
                                // handled in the press switch further down.
                                setSearchActive(FullscreenActivity.this, true);
                                return true;
                            case KeyEvent.KEYCODE_L:
                            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            case KeyEvent.KEYCODE_PAGE_DOWN:
                            case KeyEvent.KEYCODE_BUTTON_R1:
                            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                            case KeyEvent.KEYCODE_PROG_BLUE:
                                // Paging forward goes to the next group only while playback is
                                // paused and the day offset is not zero. The two R1 branches below
                                // are reached only when that condition fails.
                                if (isPlaybackPaused(FullscreenActivity.this) && getDayOffset(FullscreenActivity.this) != 0) {
                                    refreshGroupList(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this));
                                } else if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
                                    updateFavoritesView(FullscreenActivity.this);
                                } else if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
                                    updateFavoritesView(FullscreenActivity.this);
                                }
                                return true;
                            case KeyEvent.KEYCODE_M:
                            case KeyEvent.KEYCODE_MENU:
                                if (!App.E)  {
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_P:
                            case KeyEvent.KEYCODE_U:
                            case KeyEvent.KEYCODE_SPACE:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            case KeyEvent.KEYCODE_BUTTON_L2:
                            case KeyEvent.KEYCODE_BUTTON_START:
                            case KeyEvent.KEYCODE_MEDIA_PLAY: {
                                long nowSec = System.currentTimeMillis() / 1000;
                                // getCurrentAudioKey must hold a number of epoch seconds; any
                                // other text makes Long.parseLong throw NumberFormatException
                                // here.
                                long timestamp = Long.parseLong(getCurrentAudioKey(FullscreenActivity.this));
                                // The external player is chosen before the time test, so the
                                // choice stays set even when nothing is then played.
                                setExternalPlayer(FullscreenActivity.this, true);
                                getInfoText(FullscreenActivity.this).setText("External player");
                                // Only a programme that has already started can be played, and
                                // only while playback is paused.
                                if (nowSec > timestamp && isPlaybackPaused(FullscreenActivity.this)) {
                                    // This path needs channel switching on, a non-empty group
                                    // title and no stored "parentCode" file. It allows fewer than
                                    // 3 code attempts; the third failure shows "Channel locked!"
                                    // instead of loading.
                                    if (isChannelSwitching(FullscreenActivity.this) && getCurrentGroupTitle(FullscreenActivity.this) != null && !getCurrentGroupTitle(FullscreenActivity.this).isEmpty() && !FileStore.fileExists("parentCode")) {
                                        if (getCodeAttempts(FullscreenActivity.this) < 3) {
                                            // Integer.parseInt throws NumberFormatException if the
                                            // category key is not a decimal integer.
                                            loadChannel(FullscreenActivity.this, getCurrentGroupTitle(FullscreenActivity.this), Integer.parseInt(getCurrentCategoryKey(FullscreenActivity.this)));
                                        } else {
                                            showStatus(FullscreenActivity.this, "Channel locked!");
                                        }
                                    } else {
                                        playFromTimestamp(FullscreenActivity.this, getCurrentCategoryKey(FullscreenActivity.this), timestamp);
                                    }
                                }
                                return true;
                            }
                            case KeyEvent.KEYCODE_Y:
                            case KeyEvent.KEYCODE_MEDIA_REWIND:
                            case KeyEvent.KEYCODE_PAGE_UP:
                            case KeyEvent.KEYCODE_BUTTON_L1:
                            case KeyEvent.KEYCODE_CHANNEL_UP:
                            case KeyEvent.KEYCODE_PROG_YELLOW:
                                if (isPlaybackPaused(FullscreenActivity.this)) {
                                    refreshPageList(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this));
                                }
                                // The page button use is stored only once. App.D keeps later
                                // presses from writing the file again.
                                if (!App.D) {
                                    App.D = true;
                                    FileStore.writeFile("pageButton", "1");
                                }
                                return true;
                            case KeyEvent.KEYCODE_BUTTON_A:
                            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                            case KeyEvent.KEYCODE_BUTTON_THUMBR: {
                                long nowSec2 = System.currentTimeMillis() / 1000;
                                long timestamp2 = Long.parseLong(getCurrentAudioKey(FullscreenActivity.this));
                                // Same time and lock rules as play, but this path stays in the
                                // app: the timestamp is stored and fullscreen is left before the
                                // view refreshes.
                                if (nowSec2 > timestamp2 && isPlaybackPaused(FullscreenActivity.this)) {
                                    if (isChannelSwitching(FullscreenActivity.this) && getCurrentGroupTitle(FullscreenActivity.this) != null && !getCurrentGroupTitle(FullscreenActivity.this).isEmpty() && !FileStore.fileExists("parentCode")) {
                                        if (getCodeAttempts(FullscreenActivity.this) < 3) {
                                            loadChannel(FullscreenActivity.this, getCurrentGroupTitle(FullscreenActivity.this), Integer.parseInt(getCurrentCategoryKey(FullscreenActivity.this)));
                                        } else {
                                            showStatus(FullscreenActivity.this, "Channel locked!");
                                        }
                                    } else {
                                        setLastTimestamp(FullscreenActivity.this, timestamp2);
                                        setFullscreen(FullscreenActivity.this, false);
                                        updateFavoritesView(FullscreenActivity.this);
                                        setChannelFromTop(FullscreenActivity.this, 0);
                                    }
                                }
                                return true;
                            }
                            default:
                                return true;
                        }
                        updateFavoritesView(FullscreenActivity.this);
                        return true;
                    }

                    // Key press
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // startTracking lets the system report a long press for this key. A
                            // repeat count of 0 marks the first press, so held keys that repeat
                            // pass false.
                            event.startTracking();
                            setFavoritesShown(FullscreenActivity.this, event.getRepeatCount() == 0);
                            // The step size is negated to scroll backwards. The right key scrolls
                            // forward only when canScrollChannels allows it.
                            scrollByStep(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this), getStepSize(FullscreenActivity.this) * -1);
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            event.startTracking();
                            setFavoritesShown(FullscreenActivity.this, event.getRepeatCount() == 0);
                            if (canScrollChannels(FullscreenActivity.this)) {
                                scrollByStep(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this), getStepSize(FullscreenActivity.this));
                            }
                            return true;
                        case KeyEvent.KEYCODE_F:
                            getPlaylistView(FullscreenActivity.this).setSelection(getPlaylistView(FullscreenActivity.this).getAdapter().getCount() - 1);
                            return true;
                        case KeyEvent.KEYCODE_R:
                        case KeyEvent.KEYCODE_SEARCH:
                        case KeyEvent.KEYCODE_PROG_RED:
                            // Red, R and search act only on rows that hold a programme. The info
                            // button shows only when checkChannelKey accepts the channel key and
                            // start time, and then the selection moves down one row.
                            if (getEpgAdapter(FullscreenActivity.this).hasProgram(getPlaylistView(FullscreenActivity.this).getSelectedItemPosition())) {
                                Map itemMap = (Map) getPlaylistView(FullscreenActivity.this).getAdapter().getItem(getPlaylistView(FullscreenActivity.this).getSelectedItemPosition());
                                long timestamp = parseStartTime(FullscreenActivity.this, (String) itemMap.get("start"));
                                if(getPlaylistView(FullscreenActivity.this).getSelectedView() != null) {
                                    View infoButton = getPlaylistView(FullscreenActivity.this).getSelectedView().findViewById(R.id.infoButton);
                                    if (infoButton != null) {
                                        if (checkChannelKey(FullscreenActivity.this, getCurrentCategoryKey(FullscreenActivity.this), timestamp)) {
                                            infoButton.setVisibility(View.VISIBLE);
                                        } else {
                                            infoButton.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                moveSelectionBy(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this), 1);
                            }
                            return true;
                        case KeyEvent.KEYCODE_W:
                            getPlaylistView(FullscreenActivity.this).setSelection(0);
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            getPlaylistView(FullscreenActivity.this).setSelection(getPlaylistView(FullscreenActivity.this).getAdapter().getCount() - 1);
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            getPlaylistView(FullscreenActivity.this).setSelection(0);
                            return true;
                    }
                    // Every other key that is pressed is consumed, so the list never handles it.
                    return true;
                }
            });
        // A click on a started programme while paused plays it in the app under the same lock
        // rules as the keys. With channel switching on, the item comes from the selected channel;
        // otherwise it is looked up by the original position parsed from the category key.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                long nowSec = System.currentTimeMillis() / 1000;
                Map itemMap = (Map) parentView.getAdapter().getItem(position);
                long timestamp = parseStartTime(FullscreenActivity.this, (String) itemMap.get("start"));
                if (nowSec > timestamp && isPlaybackPaused(FullscreenActivity.this)) {
                    if (isChannelSwitching(FullscreenActivity.this) && getCurrentGroupTitle(FullscreenActivity.this) != null && !getCurrentGroupTitle(FullscreenActivity.this).isEmpty() && !FileStore.fileExists("parentCode")) {
                        if (getCodeAttempts(FullscreenActivity.this) < 3) {
                            loadChannel(FullscreenActivity.this, getCurrentGroupTitle(FullscreenActivity.this), Integer.parseInt(getCurrentCategoryKey(FullscreenActivity.this)));
                        } else {
                            showStatus(FullscreenActivity.this, "Channel locked!");
                        }
                    } else {
                        if (isChannelSwitching(FullscreenActivity.this)) {
                            setItemMap(FullscreenActivity.this, (Map) getChannelList2(FullscreenActivity.this).getSelectedItem());
                        } else {
                            setItemMap(FullscreenActivity.this, getChannelDetails(FullscreenActivity.this, parseOrigPos(FullscreenActivity.this, getCurrentCategoryKey(FullscreenActivity.this))));
                        }
                        setLastTimestamp(FullscreenActivity.this, timestamp);
                        setFullscreen(FullscreenActivity.this, false);
                        updateFavoritesView(FullscreenActivity.this);
                        setChannelFromTop(FullscreenActivity.this, 0);
                    }
                }

                // The info button and the move down one row are handled even when the time test
                // above did not pass.
                if (getEpgAdapter(FullscreenActivity.this).hasProgram(position)) {
                    if(view != null) {
                        View infoButton = view.findViewById(R.id.infoButton);
                        if(infoButton != null) {
                            if (checkChannelKey(FullscreenActivity.this, getCurrentCategoryKey(FullscreenActivity.this), timestamp)) {
                                infoButton.setVisibility(View.VISIBLE);
                            } else {
                                infoButton.setVisibility(View.GONE);
                            }
                        }
                    }
                    moveSelectionBy(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this), 1);
                }
            }
        });
        // A long click always switches to the external player before the time test, then follows
        // the same lock rules as a click. Returning true keeps the normal click from firing as
        // well.
        categoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parentView, View v, int position, long id) {
                long nowSec = System.currentTimeMillis() / 1000;
                Map itemMap = (Map) parentView.getAdapter().getItem(position);
                long timestamp = parseStartTime(FullscreenActivity.this, (String) itemMap.get("start"));
                setExternalPlayer(FullscreenActivity.this, true);
                getInfoText(FullscreenActivity.this).setText("External player");
                if (nowSec > timestamp && isPlaybackPaused(FullscreenActivity.this)) {
                    if (isChannelSwitching(FullscreenActivity.this) && getCurrentGroupTitle(FullscreenActivity.this) != null && !getCurrentGroupTitle(FullscreenActivity.this).isEmpty() && !FileStore.fileExists("parentCode")) {
                        if (getCodeAttempts(FullscreenActivity.this) < 3) {
                            loadChannel(FullscreenActivity.this, getCurrentGroupTitle(FullscreenActivity.this), Integer.parseInt(getCurrentCategoryKey(FullscreenActivity.this)));
                        } else {
                            showStatus(FullscreenActivity.this, "Channel locked!");
                        }
                    } else {
                        playFromTimestamp(FullscreenActivity.this, getCurrentCategoryKey(FullscreenActivity.this), timestamp);
                    }
                }

                if (getEpgAdapter(FullscreenActivity.this).hasProgram(position)) {
                    if(v != null) {
                        View infoButton = v.findViewById(R.id.infoButton);
                        if(infoButton != null) {
                            if (checkChannelKey(FullscreenActivity.this, getCurrentCategoryKey(FullscreenActivity.this), timestamp)) {
                                infoButton.setVisibility(View.VISIBLE);
                            } else {
                                infoButton.setVisibility(View.GONE);
                            }
                        }
                    }
                    moveSelectionBy(FullscreenActivity.this, getPlaylistView(FullscreenActivity.this), 1);
                }
                return true;
            }
        });
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {
                if (getInfoView(FullscreenActivity.this) != null) {
                    getInfoView(FullscreenActivity.this).setEllipsize(TextUtils.TruncateAt.END);
                }
                if(getInfoView2(FullscreenActivity.this) != null) {
                     getInfoView2(FullscreenActivity.this).setVisibility(View.GONE);
                }
                if(selectedView != null) {
                    setEpgTitleView(FullscreenActivity.this, (TextView) selectedView.findViewById(R.id.infoProgramme));
                    setLastFocusView(FullscreenActivity.this, selectedView.findViewById(R.id.infoDescription));
                    // Any queued seek runnable is removed before a new one may be posted. Quick
                    // moves through the list therefore never stack several delayed runs.
                    getHideHandler(FullscreenActivity.this).removeCallbacks(getSeekRunnable(FullscreenActivity.this));
                    // The delayed run, 600 ms later, is scheduled only when line 1 of the clock
                    // view is ellipsized; text that fits needs no scrolling.
                    if (getClockView(FullscreenActivity.this) != null && getClockView(FullscreenActivity.this).getLayout() != null && getClockView(FullscreenActivity.this).getLayout().getEllipsisCount(1) > 0) {
                            getHideHandler(FullscreenActivity.this).postDelayed(getSeekRunnable(FullscreenActivity.this), 600);
                    }
                    // The overlay is shown only for rows that hold a programme. It is stored as
                    // the anchor whether or not it was made visible.
                    if(getOverlayView(FullscreenActivity.this) != null && getEpgAdapter(FullscreenActivity.this).hasProgram(position)) {
                        getOverlayView(FullscreenActivity.this).setVisibility(View.VISIBLE);
                    }
                    setEpgTimeView(FullscreenActivity.this, getClockView(FullscreenActivity.this));
                    setAnchorView(FullscreenActivity.this, getOverlayView(FullscreenActivity.this));
                    // A visible info button marks the programme as missed, and the title text
                    // follows it. A row layout without infoButton would throw here.
                    if (selectedView.findViewById(R.id.infoButton).getVisibility() == View.VISIBLE) {
                        getTitleView(FullscreenActivity.this).setText(getText(R.string.epg_program_missed));
                    } else {
                        getTitleView(FullscreenActivity.this).setText(getText(R.string.epg_program));
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing is reset when the selection clears; the event is only logged.
                ErrorLog.logMessage("onNothingSelected");
            }
        });
    }
    }
}
