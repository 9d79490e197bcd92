package ixnolix.app;
import app.channels.ChannelListAdapter;
import app.channels.GroupListAdapter;
import app.channels.MenuAdapter;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ixnolix.app.common.App;
import app.util.ErrorLog;
import app.util.FileStore;

public class FullscreenActivity extends Activity implements View.OnClickListener {
    private static int viewMode;
    public static JSONArray channelsArray = new JSONArray();
    public static boolean initialized = false;
    public static String lastMessage = "";
    public static String currentGroup = "";
    public static String currentPlaylist = "";
    private ImageView favIcon;
    private LinearLayout bottomBar2;
    private int lastKeyCode;
    private TextView infoText;
    private TextView epgTimeText;
    private int savedIndex;
    private TextView nowText;
    private View dividerView;
    private String epgUrl;
    private RelativeLayout controlsLayout;
    private View shadeView;
    private int listOffset;
    private TextView programText;
    private LinearLayout bottomBar3;
    private TextView programTitle;
    private String streamUrl;
    private LinearLayout infoPanel;
    private LinearLayout epgPanel;
    private String macAddress;
    private TextView statusText;
    private EditText searchInput;
    private TextView hintText;
    private String playlistUrl;
    private ProgressBar progressBar;
    private RelativeLayout infoOverlay;
    private String deviceId;
    private LinearLayout sidePanel;
    private ViewGroup.LayoutParams layoutParams;
    private TextView bannerText;
    private String serverUrl;
    private LinearLayout bottomBar;
    private TextView channelNumberText;
    private LinearLayout aboutPanelTop;
    private LinearLayout aboutPanelBottom;
    private Toast toast;
    private TextView favButton;
    private AccessibilityManager accessibilityManager;
    private ListView channelList;
    private TextView epgLabel;
    private ChannelListAdapter channelAdapter;
    private ImageView channelLogo;
    private ListView groupList;
    private TextView timeText;
    private GroupListAdapter groupAdapter;
    private String epgText;
    private RelativeLayout epgTopBar;
    private ListView categoryList;
    private String channelName;
    private RelativeLayout epgBottomBar;
    private int channelAtOpen;
    private MenuAdapter menuAdapter;
    private ListView menuList;
    private String channelUrl;
    private Integer lockValue;
    private int retryCount;
    private int volume;
    private TextClock clockView;
    private int aspectIndex;
    private String channelTitle;
    private String channelLogoUrl;
    private String archiveUrl;
    private TextView detailText;
    private String serverName;
    private RelativeLayout channelsLayout;
    private LinearLayout epgLayout;
    private LinearLayout controlsLayout3;
    private TextView categoryName;
    private TextView focusedText;
    private LinearLayout headerBar;
    private String epgDate;
    private boolean paused = false;
    private boolean epgVisible;
    private AsyncTask loadTask;
    private AsyncTask epgTask;
    private boolean overlayVisible;
    private boolean controlsVisible;
    private int pageNumber;
    private boolean channelsVisible;
    private boolean archiveOpen;
    private boolean searching;
    private boolean seekable;
    private boolean isLoading;
    private List channelItems;
    private List groupItems;
    private List favourites;
    private JSONObject settings;
    private JSONObject currentEpg;
    private boolean epgUpdated;
    private boolean editableGroup;
    private boolean needsRefresh;
    private boolean fromCache;
    private JSONObject epgData;
    private List searchResults;
    private int screenWidth;
    private int screenHeight;
    private int listTop;
    private int listHeight;
    private int selectedPosition;
    private String lastChannelNumber;
    private boolean timerRunning;
    private int visibleRows;
    private int currentChannel;
    private int groupCount;
    private boolean editAllowed;
    private int groupIndex;
    private int volumeLevel;
    private int codeAttempts;
    private boolean externalPlayer;
    private Handler hideHandler;
    private Handler infoHandler;
    private Runnable clockRunnable;
    private Runnable hideRunnable;
    private Runnable infoRunnable;
    private float scaleFactor;

    /**
     * Opens the channel list overlay: hides the playback bars, binds the adapter once, applies
     * pending EPG or list changes, sets the group header, positions the selection on the current
     * channel and installs the list listeners. A list with one entry or none is treated as having
     * no playlist, so the activity hands over to NoListActivity and finishes instead of showing an
     * empty overlay.
     */
    private void showChannelList() {
        if (this.channelItems == null || this.channelItems.size() <= 1) {
            this.startActivity(new Intent(this, NoListActivity.class));
            this.finish();
            return;
        }
        // Cleared so the first selection event does not reset the ellipsize mode on a row view
        // that belonged to an earlier showing of the list.
        this.focusedText = null;
        // Pending hide and info callbacks are cancelled first, so a timer started during playback
        // cannot close the list or redraw the info bar just after the list opens.
        this.toast.cancel();
        this.hideHandler.removeCallbacks(this.hideRunnable);
        this.infoHandler.removeCallbacks(this.infoRunnable);
        // View mode 2 uses the EPG top and bottom bars instead of the regular control bars, so
        // only the bars of the active mode are hidden. The value 8 is View.GONE and 0 is
        // View.VISIBLE throughout.
        if (viewMode == 2) {
            this.epgTopBar.setVisibility(8);
            this.epgBottomBar.setVisibility(8);
        } else {
            this.controlsLayout.setVisibility(8);
            this.bottomBar3.setVisibility(8);
        }
        // The volume row is only hidden when a volume level has been shown, which is when
        // volumeLevel is above zero.
        if (this.volumeLevel > 0) {
            this.controlsLayout3.setVisibility(8);
        }
        this.hideHint();
        // Remembers which channel was playing when the list opened, so later code can compare it
        // with the channel the user ends up on.
        this.channelAtOpen = this.currentChannel;
        // The adapter is created once and then reused. Later changes reach it only through
        // setEpgData and updateItems below, not by building a new adapter.
        if (this.channelAdapter == null) {
            this.channelAdapter = new ChannelListAdapter(this, this.channelItems, this.groupItems, currentGroup, currentPlaylist, this.currentEpg, this.groupIndex, channelsArray, this.favourites, this.epgData);
        }
        if (this.channelList.getAdapter() == null) {
            this.channelList.setAdapter(this.channelAdapter);
        }
        // Cached refreshes skip rebuilding the items, and needsRefresh stays true until a
        // non-cached call does the update. notifyDataSetChanged still runs so that new EPG data is
        // redrawn.
        if (this.epgUpdated || this.needsRefresh) {
            if (this.epgUpdated) {
                this.channelAdapter.setEpgData(this.currentEpg);
            }
            if (this.needsRefresh && !this.fromCache) {
                this.channelAdapter.updateItems(this.channelItems, this.groupItems, this.groupIndex, this.favourites);
                this.needsRefresh = false;
            }
            this.channelAdapter.notifyDataSetChanged();
        }
        // groupIndex 0 is the "All channels" view. Any other value points at groupIndex - 1 in the
        // group data, so the "new" flag is only read for real groups.
        if (this.groupIndex != 0) {
            this.editableGroup = this.parseBoolean(this.groupField(this.groupIndex - 1, "new"));
        }
        // When fromCache is set, the header text, the icon and the scroll position are all left as
        // they were at the last showing.
        if (!this.fromCache) {
            if (this.groupIndex == 0) {
                this.favIcon.setBackgroundResource(R.drawable.simultaneously_btn);
                this.categoryName.setText("All channels");
            } else {
                this.categoryName.setText(this.groupField((Integer) (this.groupIndex - 1), "name"));
                if (this.editableGroup) {
                    this.favIcon.setBackgroundResource(R.drawable.search_button);
                    this.favButton.setText("Edit");
                } else {
                    this.favIcon.setBackgroundResource(R.drawable.simultaneously_btn);
                    this.favButton.setText("Favourite");
                }
            }
        }
        // The visibility changes run before the selection is placed and focus is requested,
        // because a list that is GONE cannot take focus.
        this.bottomBar2.setVisibility(8);
        this.epgLayout.setVisibility(0);
        this.categoryList.setVisibility(8);
        this.channelList.setVisibility(0);
        this.channelsLayout.setVisibility(0);
        this.channelsLayout.announceForAccessibility("Channels");
        this.aboutPanelTop.setVisibility(0);
        this.aboutPanelBottom.setVisibility(0);
        if (!this.fromCache) {
            // Row of the current channel inside the shown group
            int size;
            // In "All channels" the row is currentChannel - 1, because channel numbers start at 1.
            // Inside a group the group's "pos" offset is subtracted as well: with pos 40 and
            // current channel 45 the row is 4.
            if (this.groupIndex == 0) {
                size = this.currentChannel - 1;
            } else if (this.groupItems != null) {
                int offset = this.toNumber(this.groupField(this.groupIndex - 1, "pos"));
                size = this.currentChannel - 1 - offset;
            } else {
                size = 0;
            }
            // The right padding and the scrollbar are only added when the rows do not all fit.
            // Note that the density value read here is never used.
            if (this.channelList.getCount() <= this.visibleRows) {
                this.channelList.setPadding(0, 0, 0, 0);
                this.channelList.setScrollBarSize(0);
            } else {
                float density = this.getResources().getDisplayMetrics().density;
                this.channelList.setPadding(0, 0, 12, 0);
                this.channelList.setScrollBarSize(8);
            }
            // With accessibility on, a plain setSelection is used so the screen reader follows the
            // selected row. Otherwise the row is centred: a height of 900 with 9 visible rows
            // gives 100 × 4 = 400 pixels from the top. Both values are integer divisions.
            if (this.accessibilityManager.isEnabled()) {
                this.channelList.setSelection(size);
            } else {
                // Keep the selected row in the middle of the visible rows
                this.channelList.setSelectionFromTop(size, this.channelList.getHeight() / this.visibleRows * (this.visibleRows / 2));
            }
        }
        // A new key listener is installed on every call and replaces the previous one. The
        // listeners call the activity's static helpers with the instance as an argument.
        this.channelList.requestFocus();
        this.channelList.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int key, KeyEvent event) {
                // Key codes in this listener are raw KeyEvent codes. For example, 19 and 20 are
                // DPAD_UP and DPAD_DOWN, 21 and 22 are DPAD_LEFT and DPAD_RIGHT, and event action
                // 0 is ACTION_DOWN.
                int selectedItemPosition = FullscreenActivity.getChannelListView(FullscreenActivity.this).getSelectedItemPosition();
                boolean pressed = false;
                navigationKeys: {
                    // Only the listed navigation and confirm keys pass through this block. Every
                    // other key jumps straight to the action handling below.
                    if (key != 19 && key != 20 && key != 52 && key != 66 && key != 111 && key != 160 && key != 164) {
                        switch (key) {
                            case 23:
                            case 24:
                            case 25:
                                break;
                            default:
                                break navigationKeys;
                        }
                    }
                    // Up on the first row during a search falls through to the focus move into the
                    // search field. Any other up or down press is checked against the list edges.
                    if (key != 19 || !FullscreenActivity.isSearchOpen(FullscreenActivity.this) || selectedItemPosition != 0
                            || event.getAction() != 0) {
                        if (key == 19) {
                            FullscreenActivity activity = FullscreenActivity.this;
                            // Pressing up on the top row wraps to the bottom and down on the
                            // bottom row wraps to the top. This happens only on key down, so one
                            // press wraps the list once and not twice.
                            if (FullscreenActivity.isAtTop(activity, FullscreenActivity.getChannelListView(activity))
                                    && event.getAction() == 0) {
                                FullscreenActivity activity1 = FullscreenActivity.this;
                                FullscreenActivity.wrapToBottom(activity1, FullscreenActivity.getChannelListView(activity1));
                                return true;
                            }
                        }
                        if (key == 20) {
                            FullscreenActivity activity = FullscreenActivity.this;
                            if (FullscreenActivity.isAtBottom(activity, FullscreenActivity.getChannelListView(activity))
                                    && event.getAction() == 0) {
                                FullscreenActivity activity1 = FullscreenActivity.this;
                                FullscreenActivity.wrapToTop(activity1, FullscreenActivity.getChannelListView(activity1));
                                return true;
                            }
                        }
                        // Returning false lets the ListView move the selection by itself for keys
                        // that are not at an edge.
                        return false;
                    }
                    // Up on the first row while searching moves focus to the search field
                    FullscreenActivity.getSearchInput(FullscreenActivity.this).requestFocus();
                }
                // Everything except key down is handled here, so these actions fire when the key
                // is released. Long-press tracking below relies on the down events being handled
                // separately.
                if (event.getAction() != 0) {
                    switch (key) {
                        // Back-style keys leave the innermost open state first: edit mode, then
                        // the search, and only then the channel list, which returns to the
                        // previous group.
                        case 4:
                        case 30:
                        case 36:
                        case 67:
                        case 97:
                            if (FullscreenActivity.isEditing(FullscreenActivity.this)) {
                                FullscreenActivity.setEditing(FullscreenActivity.this, false);
                                FullscreenActivity.refreshEditMode(FullscreenActivity.this);
                            } else if (FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                                if (FullscreenActivity.getSearchInput(FullscreenActivity.this).isFocused()) {
                                    FullscreenActivity.closeSearch(FullscreenActivity.this);
                                } else {
                                    FullscreenActivity.getSearchInput(FullscreenActivity.this).requestFocus();
                                }
                            } else {
                                FullscreenActivity activity = FullscreenActivity.this;
                                FullscreenActivity.setSelectedGroup(activity, FullscreenActivity.getPreviousGroup(activity));
                                FullscreenActivity.applySelectedGroup(FullscreenActivity.this);
                                FullscreenActivity.hideChannelList(FullscreenActivity.this);
                            }
                            return true;
                        // These keys leave the switch and share the code after it, which shows EPG
                        // details when the EPG is open and otherwise shows the channel info.
                        case 33:
                        case 35:
                        case 103:
                        case 172:
                        case 184:
                            break;
                        case 37:
                        case 102:
                        case 165:
                            FullscreenActivity.showInfo(FullscreenActivity.this);
                            return true;
                        case 40:
                        case 99:
                        case 186:
                            FullscreenActivity.showEpg(FullscreenActivity.this);
                            return true;
                        case 41:
                        case 82:
                            // While App.menuKeyEnabled is false the menu keys are consumed and do
                            // nothing. When it is true they share the details/info action after
                            // the switch.
                            if (!App.menuKeyEnabled) {
                                return true;
                            }
                            break;
                        case 49:
                        case 62:
                        case 85:
                        // The value 999999999 is not a real key code, so it appears to be an
                        // unused placeholder label in this case.
                        case 999999999:
                            if (FullscreenActivity.isEpgVisible(FullscreenActivity.this)) {
                                FullscreenActivity.showEpg(FullscreenActivity.this);
                            } else if (FullscreenActivity.hasCurrentChannel(FullscreenActivity.this)) {
                                // A channel with a non-empty lock needs the parental code, unless
                                // a "parentCode" file exists. After three failed attempts the
                                // press is silently ignored.
                                if (FullscreenActivity.getCurrentLock(FullscreenActivity.this) != null
                                        && !FullscreenActivity.getCurrentLock(FullscreenActivity.this).isEmpty()
                                        && !FileStore.fileExists("parentCode")) {
                                    if (FullscreenActivity.getCodeAttempts(FullscreenActivity.this) < 3) {
                                        FullscreenActivity activity = FullscreenActivity.this;
                                        FullscreenActivity.askParentCode(activity, FullscreenActivity.getCurrentLock(activity),
                                                Integer.parseInt(FullscreenActivity.getCurrentPos(FullscreenActivity.this)));
                                    }
                                } else {
                                    FullscreenActivity.setExternalPlayer(FullscreenActivity.this, true);
                                    FullscreenActivity.getStatusLabel(FullscreenActivity.this).setText("External player");
                                    FullscreenActivity activity = FullscreenActivity.this;
                                    FullscreenActivity.playExternal(activity, FullscreenActivity.getCurrentPos(activity));
                                }
                            }
                            return true;
                        case 52:
                            FullscreenActivity.showExtraMenu(FullscreenActivity.this);
                            return true;
                        // With the EPG open, confirm plays the EPG's channel. Entries numbered
                        // "avi" go to the external player, and any other entry closes the list and
                        // plays the channel by its position.
                        case 96:
                        case 106:
                        case 107:
                            if (FullscreenActivity.isEpgVisible(FullscreenActivity.this)) {
                                if (FullscreenActivity.hasEpgChannel(FullscreenActivity.this)) {
                                    if (FullscreenActivity.getEpgChannelLock(FullscreenActivity.this) != null
                                            && !FullscreenActivity.getEpgChannelLock(FullscreenActivity.this).isEmpty()
                                            && !FileStore.fileExists("parentCode")) {
                                        if (FullscreenActivity.getCodeAttempts(FullscreenActivity.this) < 3) {
                                            FullscreenActivity activity = FullscreenActivity.this;
                                            FullscreenActivity.askParentCode(activity, FullscreenActivity.getEpgChannelLock(activity),
                                                    Integer.parseInt(FullscreenActivity.getEpgChannelPos(FullscreenActivity.this)));
                                        }
                                    } else if (FullscreenActivity.getEpgChannelNumber(FullscreenActivity.this).equals("avi")) {
                                        FullscreenActivity activity = FullscreenActivity.this;
                                        FullscreenActivity.playExternal(activity, FullscreenActivity.getEpgChannelPos(activity));
                                    } else {
                                        FullscreenActivity.hideChannelList(FullscreenActivity.this);
                                        FullscreenActivity activity = FullscreenActivity.this;
                                        FullscreenActivity.playChannel(activity,
                                                Integer.parseInt(FullscreenActivity.getEpgChannelPos(activity)));
                                    }
                                }
                            } else {
                                FullscreenActivity.setChannelLoaded(FullscreenActivity.this, true);
                                // If neither marker layout of the selected row is visible, the
                                // item menu opens in its FALSE variant, and otherwise in its TRUE
                                // variant. getSelectedView can be null here, and unlike in the
                                // long-click handler this call is not guarded.
                                if (FullscreenActivity.getChannelListView(FullscreenActivity.this).getSelectedView()
                                        .findViewById(R.id.relativeLayout4).getVisibility() != 0
                                        && FullscreenActivity.getChannelListView(FullscreenActivity.this).getSelectedView()
                                        .findViewById(R.id.relativeLayout5).getVisibility() != 0) {
                                    FullscreenActivity.showItemMenu(FullscreenActivity.this, Boolean.FALSE);
                                } else {
                                    FullscreenActivity.showItemMenu(FullscreenActivity.this, Boolean.TRUE);
                                }
                            }
                            return true;
                        // Any other key release is consumed so the list does not act on it.
                        default:
                            return true;
                    }
                    if (FullscreenActivity.isEpgVisible(FullscreenActivity.this)) {
                        if (FullscreenActivity.hasEpgDetails(FullscreenActivity.this)) {
                            FullscreenActivity.showEpgDetails(FullscreenActivity.this);
                        }
                    } else {
                        FullscreenActivity.showInfo(FullscreenActivity.this);
                    }
                    return true;
                }
                // From here on the code handles key down and repeat events.
                switch (key) {
                    case 21:
                        // On the top row the hide timer is restarted, so the list auto-hides only
                        // while the selection stays on row 0.
                        if (selectedItemPosition == 0) {
                            FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                    .removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                            FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                    .postDelayed(FullscreenActivity.getHideRunnable(FullscreenActivity.this),
                                    FullscreenActivity.getHideDelay(FullscreenActivity.this));
                        }
                        // Page-key mode "1" makes left and right switch groups. When the group
                        // number is 1 it is first set to 0, so subtracting 1 moves to the "All
                        // channels" view.
                        if (FullscreenActivity.getPageKeyMode(FullscreenActivity.this).equals("1")
                                && !FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                            if (FullscreenActivity.getGroupNumber(FullscreenActivity.this) == 1) {
                                FullscreenActivity.setGroupNumber(FullscreenActivity.this, 0);
                            }
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.showGroup(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getChannelAdapter(FullscreenActivity.this),
                                    FullscreenActivity.getGroupNumber(FullscreenActivity.this) - 1, false);
                        } else if (FullscreenActivity.canOpenSearch(FullscreenActivity.this)) {
                            if (!FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                                FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                        .removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                                FullscreenActivity.openSearch(FullscreenActivity.this);
                            }
                        } else {
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.scrollPage(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getPageSize(FullscreenActivity.this) * -1);
                        }
                        return true;
                    case 22:
                        if (FullscreenActivity.getPageKeyMode(FullscreenActivity.this).equals("1")
                                && !FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.showGroup(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getChannelAdapter(FullscreenActivity.this),
                                    FullscreenActivity.getGroupNumber(FullscreenActivity.this) + 1, false);
                        } else {
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.scrollPage(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getPageSize(FullscreenActivity.this));
                        }
                        return true;
                    case 33:
                    case 35:
                    case 49:
                    case 62:
                    case 85:
                    case 96:
                    case 99:
                    case 106:
                    case 107:
                    case 172:
                    case 184:
                        break;
                    case 34:
                    case 87:
                        // Jumps to the last row, which is count - 1.
                        FullscreenActivity.getChannelListView(FullscreenActivity.this)
                                .setSelection(FullscreenActivity.getChannelListView(FullscreenActivity.this).getAdapter().getCount()
                                - 1);
                        return true;
                    case 41:
                    case 82:
                        if (!App.menuKeyEnabled) {
                            return true;
                        }
                        break;
                    case 44:
                    case 108:
                    case 126:
                        if (FullscreenActivity.hasCurrentChannel(FullscreenActivity.this)) {
                            if (FullscreenActivity.getCurrentLock(FullscreenActivity.this) != null
                                    && !FullscreenActivity.getCurrentLock(FullscreenActivity.this).isEmpty()
                                    && !FileStore.fileExists("parentCode")) {
                                if (FullscreenActivity.getCodeAttempts(FullscreenActivity.this) < 3) {
                                    FullscreenActivity activity = FullscreenActivity.this;
                                    FullscreenActivity.askParentCode(activity, FullscreenActivity.getCurrentLock(activity),
                                            Integer.parseInt(FullscreenActivity.getCurrentPos(FullscreenActivity.this)));
                                }
                            } else {
                                FullscreenActivity.setExternalPlayer(FullscreenActivity.this, true);
                                FullscreenActivity.getStatusLabel(FullscreenActivity.this).setText("External player");
                                FullscreenActivity activity = FullscreenActivity.this;
                                FullscreenActivity.playExternal(activity, FullscreenActivity.getCurrentPos(activity));
                            }
                        }
                        return true;
                    case 46:
                    case 84:
                    case 183:
                        // When editing is allowed and no search is open, this key toggles edit
                        // mode, and leaving edit mode commits the changes. Otherwise it toggles
                        // the favourite flag of the selected row and moves the selection down one
                        // row.
                        if (FullscreenActivity.isEditAllowed(FullscreenActivity.this)
                                && !FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                            if (FullscreenActivity.isEditing(FullscreenActivity.this)) {
                                FullscreenActivity.finishEditing(FullscreenActivity.this, Boolean.TRUE);
                            } else {
                                FullscreenActivity.setEditing(FullscreenActivity.this, true);
                                FullscreenActivity.refreshEditMode(FullscreenActivity.this);
                            }
                        } else {
                            if (FullscreenActivity.isFavouriteSelected(FullscreenActivity.this)) {
                                FullscreenActivity activity = FullscreenActivity.this;
                                FullscreenActivity.toggleFavourite(activity, FullscreenActivity.getChannelListView(activity), Boolean.TRUE);
                            } else {
                                FullscreenActivity activity = FullscreenActivity.this;
                                FullscreenActivity.toggleFavourite(activity, FullscreenActivity.getChannelListView(activity), Boolean.FALSE);
                            }
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.moveSelection(activity, FullscreenActivity.getChannelListView(activity), 1);
                        }
                        return true;
                    case 47:
                        FullscreenActivity.openSearch(FullscreenActivity.this);
                        return true;
                    case 51:
                    case 88:
                        FullscreenActivity.getChannelListView(FullscreenActivity.this).setSelection(0);
                        return true;
                    case 53:
                    case 100:
                    case 185:
                        if (!FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.setListMode(activity, FullscreenActivity.getListMode(activity) + 1);
                            FullscreenActivity.applyListMode(FullscreenActivity.this);
                        }
                        return true;
                    case 69:
                    case 89:
                    case 92:
                    case 104:
                    case 166:
                        // The first use of a page button is saved to storage once, so
                        // App.pageButtonUsed is still set after a restart.
                        if (!App.pageButtonUsed) {
                            App.pageButtonUsed = true;
                            FileStore.save("pageButton", "1");
                        }
                        if (selectedItemPosition == 0) {
                            FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                    .removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                            FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                    .postDelayed(FullscreenActivity.getHideRunnable(FullscreenActivity.this),
                                    FullscreenActivity.getHideDelay(FullscreenActivity.this));
                        }
                        // The mode test is the reverse of the one for left and right. When
                        // page-key mode is not "1", the page buttons switch groups and the arrow
                        // keys scroll pages.
                        if (!FullscreenActivity.getPageKeyMode(FullscreenActivity.this).equals("1")
                                && !FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                            if (FullscreenActivity.getGroupNumber(FullscreenActivity.this) == 1) {
                                FullscreenActivity.setGroupNumber(FullscreenActivity.this, 0);
                            }
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.showGroup(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getChannelAdapter(FullscreenActivity.this),
                                    FullscreenActivity.getGroupNumber(FullscreenActivity.this) - 1, false);
                        } else {
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.scrollPage(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getPageSize(FullscreenActivity.this) * -1);
                            if (FullscreenActivity.canOpenSearch(FullscreenActivity.this)) {
                                ErrorLog.debug("Search!");
                                if (!FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                                    FullscreenActivity.getHideHandler(FullscreenActivity.this)
                                            .removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                                    FullscreenActivity.openSearch(FullscreenActivity.this);
                                }
                            }
                        }
                        return true;
                    case 70:
                    case 90:
                    case 93:
                    case 105:
                    case 167:
                        if (!FullscreenActivity.getPageKeyMode(FullscreenActivity.this).equals("1")
                                && !FullscreenActivity.isSearchOpen(FullscreenActivity.this)) {
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.showGroup(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getChannelAdapter(FullscreenActivity.this),
                                    FullscreenActivity.getGroupNumber(FullscreenActivity.this) + 1, false);
                        } else {
                            FullscreenActivity activity = FullscreenActivity.this;
                            FullscreenActivity.scrollPage(activity, FullscreenActivity.getChannelListView(activity),
                                    FullscreenActivity.getPageSize(FullscreenActivity.this));
                        }
                        return true;
                    default:
                        return true;
                }
                // Only keys that broke out of the switch reach this point. Tracking the event lets
                // a later long press be detected, and setFirstPress records whether this is the
                // first press and not a repeat.
                event.startTracking();
                FullscreenActivity.setFirstPress(FullscreenActivity.this, event.getRepeatCount() == 0 ? true : pressed);
                return true;
            }
        });
        this.channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are separators and cannot be activated.
                Map item = (Map) parent.getAdapter().getItem(position);
                if ("true".equals(FullscreenActivity.getChannelAdapter(FullscreenActivity.this).getItem(position).get("isHeader"))) {
                    return;
                }
                String number = (String) item.get("chNr");
                String pos = (String) item.get("pos");
                String lock = (String) item.get("par");
                FullscreenActivity.setSelectedChannel(FullscreenActivity.this, number);
                // A locked channel asks for the code while fewer than three attempts have been
                // used. After that the channel only shows "Channel locked!".
                if (lock != null && !lock.isEmpty() && !FileStore.fileExists("parentCode")) {
                    if (FullscreenActivity.getCodeAttempts(FullscreenActivity.this) < 3) {
                        FullscreenActivity activity = FullscreenActivity.this;
                        FullscreenActivity.askParentCode(activity, lock, FullscreenActivity.parseOrigPos(activity, pos));
                        return;
                    }
                    FullscreenActivity.showStatus(FullscreenActivity.this, "Channel locked!");
                    return;
                }
                if (!FullscreenActivity.isEditing(FullscreenActivity.this)) {
                    // "avi" entries go to the external player only when the archive is available.
                    // Without it they fall through and play in the app.
                    if (number != null && number.equals("avi") && FullscreenActivity.isArchiveAvailable(FullscreenActivity.this)) {
                        FullscreenActivity.playExternal(FullscreenActivity.this, pos);
                        return;
                    }
                    FullscreenActivity.hideChannelList(FullscreenActivity.this);
                    FullscreenActivity activity = FullscreenActivity.this;
                    FullscreenActivity.playChannel(activity, FullscreenActivity.parseOrigPos(activity, pos));
                    return;
                }
                // In edit mode a click toggles blinking for the row. If the list mode is not 0, it
                // is switched to mode 3 and reapplied, which redraws the list, so the extra notify
                // is skipped.
                boolean refresh;
                if (FullscreenActivity.getListMode(FullscreenActivity.this) != 0) {
                    FullscreenActivity.setListMode(FullscreenActivity.this, 3);
                    FullscreenActivity.applyListMode(FullscreenActivity.this);
                    refresh = false;
                } else {
                    refresh = true;
                }
                if (!FullscreenActivity.isBlinkEnabled(FullscreenActivity.this)) {
                    FullscreenActivity.setBlinkEnabled(FullscreenActivity.this, true);
                } else {
                    FullscreenActivity.setBlinkEnabled(FullscreenActivity.this, false);
                }
                if (FullscreenActivity.getChannelAdapter(FullscreenActivity.this) != null) {
                    FullscreenActivity.getChannelAdapter(FullscreenActivity.this)
                            .setBlink(FullscreenActivity.isBlinkEnabled(FullscreenActivity.this));
                    if (refresh) {
                        FullscreenActivity.getChannelAdapter(FullscreenActivity.this).notifyDataSetChanged();
                    }
                }
            }
        });
        this.channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FullscreenActivity.setChannelLoaded(FullscreenActivity.this, true);
                // getSelectedView can be null in touch mode, which would throw a
                // NullPointerException. That case is logged and falls back to the FALSE menu.
                try {
                    if (FullscreenActivity.getChannelListView(FullscreenActivity.this).getSelectedView().findViewById(R.id.relativeLayout4).getVisibility() == 0 || FullscreenActivity.getChannelListView(FullscreenActivity.this).getSelectedView().findViewById(R.id.relativeLayout5).getVisibility() == 0) {
                        FullscreenActivity.showItemMenu(FullscreenActivity.this, Boolean.TRUE);
                    } else {
                        FullscreenActivity.showItemMenu(FullscreenActivity.this, Boolean.FALSE);
                    }
                }
                catch (NullPointerException e) {
                    ErrorLog.report(e);
                    FullscreenActivity.showItemMenu(FullscreenActivity.this, Boolean.FALSE);
                }
                return true;
            }
        });
        this.channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The hide timer runs only while row 0 is selected. Moving to any other row stops
                // it and hides the left menu buttons.
                FullscreenActivity.getHideHandler(FullscreenActivity.this).removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                if (position == 0) {
                    FullscreenActivity.getHideHandler(FullscreenActivity.this).postDelayed(FullscreenActivity.getHideRunnable(FullscreenActivity.this), FullscreenActivity.getHideDelay(FullscreenActivity.this));
                } else {
                    FullscreenActivity.setTimerRunning(FullscreenActivity.this, false);
                    if (FullscreenActivity.getMenuLeftButtons(FullscreenActivity.this).getVisibility() != 8) {
                        FullscreenActivity.getMenuLeftButtons(FullscreenActivity.this).setVisibility(8);
                    }
                }
                FullscreenActivity.setSelectedPosition(FullscreenActivity.this, position);
                FullscreenActivity.getChannelAdapter(FullscreenActivity.this).setBlinkPosition(position);
                // The previous row's title goes back to ellipsizing at the end, before the newly
                // selected row's title is stored.
                if (FullscreenActivity.getFocusedTitle(FullscreenActivity.this) != null) {
                    FullscreenActivity.getFocusedTitle(FullscreenActivity.this).setEllipsize(TextUtils.TruncateAt.END);
                }
                if (view != null) {
                    FullscreenActivity.setFocusedTitle(FullscreenActivity.this, (TextView) view.findViewById(R.id.timeText));
                    FullscreenActivity.getHideHandler(FullscreenActivity.this).removeCallbacks(FullscreenActivity.getEllipsisRunnable(FullscreenActivity.this));
                    // If the title is cut off on its second line (index 1), the ellipsis runnable
                    // is posted after 600 ms so the full text can be shown. It is first removed,
                    // so quick scrolling leaves only one pending post.
                    if (FullscreenActivity.getTitleText(FullscreenActivity.this) != null && FullscreenActivity.getTitleText(FullscreenActivity.this).getLayout() != null && FullscreenActivity.getTitleText(FullscreenActivity.this).getLayout().getEllipsisCount(1) > 0) {
                        FullscreenActivity.getHideHandler(FullscreenActivity.this).postDelayed(FullscreenActivity.getEllipsisRunnable(FullscreenActivity.this), 600L);
                    }
                    if (FullscreenActivity.isBlinkEnabled(FullscreenActivity.this)) {
                        FullscreenActivity activity = FullscreenActivity.this;
                        FullscreenActivity.scrollToRow(activity, FullscreenActivity.getRowOffset(activity), FullscreenActivity.getChannelIndex(FullscreenActivity.this));
                    }
                    FullscreenActivity activity = FullscreenActivity.this;
                    FullscreenActivity.setLastTitleText(activity, FullscreenActivity.getTitleText(activity));
                    FullscreenActivity activity1 = FullscreenActivity.this;
                    FullscreenActivity.setLastChannelIndex(activity1, FullscreenActivity.getChannelIndex(activity1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.channelList.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The white selector is only shown while the list has focus, and it becomes
                    // transparent when focus leaves. Losing focus also stops every hide timer.
                    FullscreenActivity.getChannelListView(FullscreenActivity.this).setSelector(R.drawable.white_rectangle);
                    FullscreenActivity.getHideHandler(FullscreenActivity.this).removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                    FullscreenActivity activity = FullscreenActivity.this;
                    if (FullscreenActivity.isAtTop(activity, FullscreenActivity.getChannelListView(activity))) {
                        FullscreenActivity.getHideHandler(FullscreenActivity.this).postDelayed(FullscreenActivity.getHideRunnable(FullscreenActivity.this), FullscreenActivity.getHideDelay(FullscreenActivity.this));
                        return;
                    }
                } else {
                    FullscreenActivity.getChannelListView(FullscreenActivity.this).setSelector(android.R.color.transparent);
                    FullscreenActivity.getHideHandler(FullscreenActivity.this).removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                    FullscreenActivity.setTimerRunning(FullscreenActivity.this, false);
                    if (FullscreenActivity.getMenuLeftButtons(FullscreenActivity.this).getVisibility() != 8) {
                        FullscreenActivity.getMenuLeftButtons(FullscreenActivity.this).setVisibility(8);
                    }
                    if (FullscreenActivity.getTitleText(FullscreenActivity.this) != null) {
                        FullscreenActivity.getTitleText(FullscreenActivity.this).setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }
        });
        this.channelList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        // The observer is registered every time the list opens, on an adapter that is reused, so
        // each data change runs one copy of this callback per earlier opening. Each copy re-arms
        // the hide timer when the list is at the top.
        this.channelAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                FullscreenActivity.getHideHandler(FullscreenActivity.this).removeCallbacks(FullscreenActivity.getHideRunnable(FullscreenActivity.this));
                FullscreenActivity activity = FullscreenActivity.this;
                if (FullscreenActivity.isAtTop(activity, FullscreenActivity.getChannelListView(activity))) {
                    FullscreenActivity.getHideHandler(FullscreenActivity.this).postDelayed(FullscreenActivity.getHideRunnable(FullscreenActivity.this), FullscreenActivity.getHideDelay(FullscreenActivity.this));
                }
            }
        });
    }

}
