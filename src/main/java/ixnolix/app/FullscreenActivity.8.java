package ixnolix.app;

import app.channels.ChannelListAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.android.flexbox.FlexboxLayout;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import ixnolix.app.common.App;
import app.util.ErrorLog;
import app.util.FileStore;

public class FullscreenActivity extends Activity implements View.OnClickListener {
    private static int viewMode;
    private static BroadcastReceiver batteryReceiver;
    public static String epgPrefix = "";
    public static String currentGroup = "";
    public static String currentPlaylist = "";
    private TextView titleView;
    private View lastView;
    private LinearLayout epgInfoBar;
    private RelativeLayout controlsLayout;
    private View currentView;
    private ImageView channelLogo;
    private RelativeLayout menuLayout;
    private LinearLayout bottomBar3;
    private ProgressBar epgProgress;
    private String channelNumber;
    private ScrollView channelScroll;
    private LinearLayout codeInputBar;
    private TextView epgLabel;
    private String channelPosition;
    private TextView channelText;
    private TextView nextEpgTitle;
    private String channelUrl;
    private EditText searchInput;
    private TextView epgTimeInfo;
    private String channelName;
    private int zoomMode;
    private TextWatcher codeWatcher;
    private JSONObject epgData;
    private TextView nextEpgTime;
    private String pinCode;
    private TextView castView;
    private ScrollView descriptionScroll;
    private String channelLogo2;
    private ViewGroup.LayoutParams layoutParams;
    private TextView clockText;
    private RelativeLayout aboutLayout;
    private String channelLogoSmall;
    private TextView groupNameView;
    private EditText filterInput;
    private TextView aboutText;
    private String archiveFlag;
    private LinearLayout menuButtons;
    private TextWatcher filterWatcher;
    private LinearLayout menuLeftButtons;
    private String groupName;
    private TextView infoText;
    private AsyncTask epgTask;
    private LinearLayout menuRightButtons;
    private String channelGroup;
    private TextView subtitleText;
    private TextView aspectText;
    private String categoryTitle;
    private TextView bufferText;
    private ExoPlayer player;
    private ListView channelList;
    private TextView elapsedView;
    private boolean isSeeking;
    private ChannelListAdapter channelAdapter;
    private boolean isBuffering;
    private TextView statusText;
    private RelativeLayout epgTopBar;
    private RelativeLayout epgBottomBar;
    private ListView categoryListView;
    private String currentEpgTitle;
    private Integer lockValue;
    private FlexboxLayout tagLayout;
    private TextClock clockView;
    private String currentName;
    private ProgressBar progressBar2;
    private View dividerA;
    private View dividerB;
    private String channelId;
    private RelativeLayout channelsLayout;
    private boolean isFullscreen;
    private AsyncTask loadTask;
    private AsyncTask refreshTask;
    private boolean isLoading;
    private boolean isInitialized;
    private boolean needsRefresh2;
    private boolean channelChanged;
    private boolean isPrepared;
    private boolean hasChannels;
    private List categoryList;
    private boolean listLoaded;
    private boolean epgLoaded;
    private boolean epgEmpty;
    private boolean epgUpdating;
    private boolean fromCache;
    private List categoryItems;
    private List channelItems;
    private boolean epgRequested;
    private int selectedGroup;
    private int visibleRows;
    private int gridColumns;
    private int currentChannel2;
    private boolean archiveOpen;
    private int channelOffset;
    private int archiveOffset;
    private long currentTime;
    private int playDelay;
    private int lastPlayerState;
    private boolean categoryOpen;
    private boolean favoritesOpen;
    private boolean menuOpen;
    private Handler handler;
    private Handler uiHandler2;
    private Runnable refreshRunnable;
    private Runnable autoHideRunnable;
    private Runnable autoHideRunnable2;
    private boolean isPaused;
    private boolean epgPending;
    private boolean overlayShown;
    private int seekStep;
    private int seekPosition;
    private boolean exitRequested;
    private boolean videoReady;
    private boolean inFavEdit;

    /**
     * Shows the code prompt for a locked entry. The title and lock value are kept so a matching
     * code can act on them once unlocked.
     */
    private void showCodeInput(String str, Integer num) {
        this.currentEpgTitle = str;
        this.lockValue = num;
        // Visibility 8 is GONE and 0 is VISIBLE, as everywhere in this class.
        this.progressBar2.setVisibility(8);
        // The prompt only gets its own background when the channel list is showing. Over plain
        // video it has none.
        if (this.channelsLayout.getVisibility() == 0) {
            this.codeInputBar.setBackground(getResources().getDrawable(2131230885));
        } else {
            this.codeInputBar.setBackground(null);
        }
        this.codeInputBar.setVisibility(0);
        this.searchInput.requestFocus();
        this.searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Action 0 is ACTION_DOWN. Down events for UP and LEFT are consumed, and
                // everything else passes through to the field.
                if (keyEvent.getAction() == 0) {
                    // DPAD_UP is swallowed so focus cannot leave the prompt while a code is being
                    // typed.
                    if (i == 19) {
                        return true;
                    }
                    // DPAD_LEFT works as backspace and removes the last character. On an empty
                    // field it does nothing but is still consumed.
                    if (i == 21) {
                        int length = FullscreenActivity.this.searchInput.getText().length();
                        if (length > 0) {
                            FullscreenActivity.this.searchInput.getText().delete(length - 1, length);
                        }
                        return true;
                    }
                    return false;
                }
                // On key up, BACK, the B key, BUTTON_B and ESCAPE cancel the prompt. Any other key
                // up is not handled here.
                if (i != 4 && i != 30 && i != 97 && i != 111) {
                    return false;
                }
                FullscreenActivity.setOverlayVisible(FullscreenActivity.this, true);
                FullscreenActivity.applyCodeEntry(FullscreenActivity.this);
                return true;
            }
        });
        // A matching code unlocks; after three wrong four-digit entries the prompt closes.
        TextWatcher codeTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is skipped, so clearing the text after a wrong entry does not
                // count as another attempt.
                if (FullscreenActivity.getCodeInput(FullscreenActivity.this).getText().toString().isEmpty()) {
                    return;
                }
                // The code is compared on every change, so a match can succeed before four digits
                // are typed.
                if (FullscreenActivity.getCodeInput(FullscreenActivity.this).getText().toString().equals(FullscreenActivity.getLastTitle2(FullscreenActivity.this))) {
                    // The unlocked state is persisted under "parentCode" before the prompt closes.
                    FileStore.writeFile("parentCode", "on");
                    FullscreenActivity.setOverlayVisible(FullscreenActivity.this, false);
                    FullscreenActivity.applyCodeEntry(FullscreenActivity.this);
                    if (FullscreenActivity.getChannelsLayout(FullscreenActivity.this).getVisibility() == 0) {
                        // With the list open, an "avi" stream with an archive plays by number.
                        // Other streams step by the lock value instead.
                        if (FullscreenActivity.getStreamType(FullscreenActivity.this).equals("avi") && FullscreenActivity.isArchiveAvailable(FullscreenActivity.this)) {
                            FullscreenActivity.playChannelByNumber(FullscreenActivity.this, Integer.toString(FullscreenActivity.getLockValue(FullscreenActivity.this).intValue()));
                            return;
                        } else {
                            FullscreenActivity.resetChannelFocus(FullscreenActivity.this);
                            FullscreenActivity.callStepSeek(FullscreenActivity.this, FullscreenActivity.getLockValue(FullscreenActivity.this));
                            return;
                        }
                    }
                    FullscreenActivity.showChannelNumber(FullscreenActivity.this, FullscreenActivity.getLockValue(FullscreenActivity.this));
                    FullscreenActivity.refreshChannelList(FullscreenActivity.this);
                    return;
                }
                // Only a complete four-character entry counts as an attempt. Shorter wrong input
                // just stays in the field.
                if (FullscreenActivity.getCodeInput(FullscreenActivity.this).getText().length() == 4) {
                    FullscreenActivity.setPendingIndex(FullscreenActivity.this, FullscreenActivity.getCodeAttempts(FullscreenActivity.this) + 1);
                    if (FullscreenActivity.getCodeAttempts(FullscreenActivity.this) >= 3) {
                        FullscreenActivity.setOverlayVisible(FullscreenActivity.this, true);
                        FullscreenActivity.applyCodeEntry(FullscreenActivity.this);
                        return;
                    }
                    // After a wrong attempt below the limit, the field is cleared for a new try.
                    // The empty-text check above makes this clear a no-op for the counter.
                    FullscreenActivity.getCodeInput(FullscreenActivity.this).setText("");
                }
            }
        };
        // The watcher is stored so clearCodeInput can remove it. Otherwise a later prompt would
        // stack a second watcher on the same field.
        this.codeWatcher = codeTextWatcher;
        this.searchInput.addTextChangedListener(codeTextWatcher);
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Editor action 7 (IME_ACTION_PREVIOUS) cancels the prompt. The method returns
                // false in every case, so the IME still handles the action.
                if (i == 7) {
                    FullscreenActivity.setOverlayVisible(FullscreenActivity.this, true);
                    FullscreenActivity.applyCodeEntry(FullscreenActivity.this);
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * With no channel text, the controls are hidden and their pending auto-hide is dropped.
     */
    private void showSearchResults() {
        this.handler.removeCallbacks(this.autoHideRunnable);
        // The primary auto-hide is cancelled first, so this panel is not hidden under the user.
        if (this.channelText.getText().toString().isEmpty()) {
            this.controlsLayout.setVisibility(8);
            this.uiHandler2.removeCallbacks(this.autoHideRunnable2);
            return;
        }
        this.bottomBar3.setVisibility(0);
        this.channelScroll.requestFocus();
        this.channelScroll.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == 0) {
                    // Key down for the close keys, plus SPACE and DEL, is consumed here so that
                    // only the matching key-up closes the panel.
                    if (i != 4 && i != 30 && i != 62 && i != 67 && i != 97 && i != 111) {
                        if (i == 19) {
                            // UP and DOWN scroll the text by focus steps (33 = FOCUS_UP, 130 =
                            // FOCUS_DOWN) instead of moving focus out.
                            FullscreenActivity.getSearchScroll(FullscreenActivity.this).arrowScroll(33);
                            return true;
                        } else if (i != 20) {
                            return false;
                        } else {
                            FullscreenActivity.getSearchScroll(FullscreenActivity.this).arrowScroll(130);
                            return true;
                        }
                    }
                    return true;
                } else if (i == 4 || i == 30 || i == 37 || i == 67 || i == 97 || i == 100 || i == 111 || i == 165) {
                    FullscreenActivity.getInfoBar(FullscreenActivity.this).setVisibility(8);
                    FullscreenActivity.getEpgPanel(FullscreenActivity.this).setVisibility(8);
                    FullscreenActivity.getOverlayHandler(FullscreenActivity.this).removeCallbacks(FullscreenActivity.getPauseRunnable(FullscreenActivity.this));
                    return true;
                } else {
                    // Up and down key-up events are consumed so they do not reach other views
                    // after scrolling.
                    return i == 19 || i == 20;
                }
            }
        });
    }

    static ChannelListAdapter getChannelAdapter(FullscreenActivity activity) {
        return activity.channelAdapter;
    }

    static Runnable getRefreshRunnable(FullscreenActivity activity) {
        return activity.refreshRunnable;
    }

    static void setCurrentView(FullscreenActivity activity, View view) {
        activity.currentView = view;
    }

    static void setMenuOpen(FullscreenActivity activity, boolean z) {
        activity.menuOpen = z;
    }

    static void callUpdatePlayerView(FullscreenActivity activity) {
        activity.updatePlayerView();
    }

    static void callShowChannelInfo(FullscreenActivity activity) {
        activity.showChannelInfo();
    }

    private void hideMenu() {
        long currentTimeMillis = System.currentTimeMillis() / 1000L;
        // Without EPG data only the panel is cleared. The logo is left untouched in that case.
        if (this.epgData == null) {
            clearInfoPanel();
            return;
        }
        // Logo source priority is: playlist id list, group id list, the small logo URL, then the
        // plain logo. If none of these apply, the logo is hidden. Channel "ext" never uses the
        // id-based icons.
        if (currentPlaylist.contains("\"" + this.channelNumber + "\"") && !this.channelNumber.equals("ext")) {
            this.channelLogo.setVisibility(0);
            com.bumptech.glide.Glide.with(App.context).load("https://img.iconhost.example/icons_hi/small_hi/" + this.channelId + ".png").into(this.channelLogo);
        } else if (currentGroup.contains("\"" + this.channelNumber + "\"") && !this.channelNumber.equals("ext")) {
            this.channelLogo.setVisibility(0);
            com.bumptech.glide.Glide.with(App.context).load("https://img.iconhost.example/icons/small/" + this.channelId + ".png").into(this.channelLogo);
        } else if (this.channelLogoSmall != null && !this.channelLogoSmall.isEmpty()) {
            this.channelLogo.setVisibility(0);
            com.bumptech.glide.Glide.with(App.context).load(this.channelLogoSmall).into(this.channelLogo);
        } else if (this.channelLogo2 != null && !this.channelLogo2.isEmpty()) {
            this.channelLogo.setVisibility(0);
            com.bumptech.glide.Glide.with(App.context).load(this.channelLogo2).into(this.channelLogo);
        } else {
            this.channelLogo.setVisibility(8);
        }
        String optString = this.epgData.optString("epg1");
        String optString2 = this.epgData.optString("epg2");
        // HTML line breaks in the description become newlines for the TextView.
        String replaceAll = this.epgData.optString("description").replaceAll("<br />", "\n");
        // With no current title the panel is cleared, even if other fields are present.
        if (optString.isEmpty()) {
            clearInfoPanel();
            return;
        }
        int optInt = this.epgData.optInt("start1");
        int optInt2 = this.epgData.optInt("start2");
        int optInt3 = this.epgData.optInt("start2");
        int optInt4 = this.epgData.optInt("stop2");
        int i = (optInt3 - optInt) / 60;
        long currentEnd = optInt3;
        // These are minutes left in the current programme, rounded up. For example, 90 s left
        // gives 2.
        int ceil = (int) Math.ceil((currentEnd - currentTimeMillis) / 60.0f);
        int ceil2 = (int) Math.ceil((optInt4 - optInt2) / 60.0f);
        // Progress is only shown while the programme is still running. For example, a 60 min slot
        // with 15 min left gives 75 (%).
        if (ceil > 0) {
            this.epgProgress.setVisibility(0);
            this.epgProgress.setProgress(Math.round((float) (i - ceil) / i * 100.0f));
        }
        // A negative next-programme length is shown as 0.
        int i2 = ceil2 >= 0 ? ceil2 : 0;
        // Times are in epoch seconds, so they are scaled to milliseconds and formatted in the
        // device's time zone.
        String str = new SimpleDateFormat("HH:mm").format(new Date(optInt * 1000L));
        String str2 = new SimpleDateFormat("HH:mm").format(new Date(currentEnd * 1000L));
        String str3 = new SimpleDateFormat("HH:mm").format(new Date(optInt2 * 1000L));
        String str4 = new SimpleDateFormat("HH:mm").format(new Date(optInt4 * 1000L));
        this.epgTimeInfo.setText(str + " - " + str2 + " / " + i + " min / +" + Integer.toString(ceil));
        this.nextEpgTime.setText(str3 + " - " + str4 + " / " + i2 + " min");
        this.epgLabel.setText(optString);
        this.nextEpgTitle.setText(optString2);
        if (!replaceAll.isEmpty()) {
            this.castView.setText(replaceAll);
        } else {
            this.castView.setText("");
        }
        showInfoPanel();
    }

    private int indexOfGroupPosition(String str) {
        return Integer.parseInt(str);
    }

    /**
     * The field is emptied before the watcher is removed, so the clear still runs through the code
     * watcher. Its empty check makes that a no-op.
     */
    private void clearCodeInput() {
        this.searchInput.setText("");
        this.codeInputBar.setVisibility(8);
        this.isSeeking = false;
        // Focus returns to the channel list if it is open. Otherwise the list is opened when there
        // is no recent history.
        if (this.channelsLayout.getVisibility() == 0) {
            focusChannelList();
        } else {
            showChannelsIfEmpty();
        }
        this.searchInput.removeTextChangedListener(this.codeWatcher);
        hideKeyboard(getApplicationContext(), this.searchInput);
        hideSystemUi();
    }

    private void showOverlayPanel() {
        this.handler.removeCallbacks(this.autoHideRunnable);
        this.uiHandler2.removeCallbacks(this.autoHideRunnable2);
        // The controls only appear when neither the about panel nor the channel list covers the
        // screen. The key listener is attached either way.
        if (this.aboutLayout.getVisibility() != 0 && this.channelsLayout.getVisibility() != 0) {
            if (this.epgTopBar.getVisibility() == 0) {
                this.epgTopBar.setVisibility(8);
            }
            if (this.epgBottomBar.getVisibility() == 0) {
                this.epgBottomBar.setVisibility(8);
            }
            this.controlsLayout.setVisibility(0);
            this.menuLayout.requestFocus();
            // The second handler's auto-hide is posted right away, so the hide cycle restarts each
            // time the panel is shown.
            this.uiHandler2.post(this.autoHideRunnable2);
        }
        this.menuLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (keyEvent.getAction() == 0) {
                    // Close-key downs are consumed so that only their key-up acts. This keeps one
                    // press from firing twice.
                    return i == 4 || i == 30 || i == 67 || i == 97 || i == 111;
                } else if (i != 4) {
                    if (i != 19) {
                        if (i == 30) {
                            FullscreenActivity.handleKeyBack(FullscreenActivity.this);
                            return true;
                        } else if (i != 37) {
                            if (i != 67 && i != 97) {
                                if (i != 100) {
                                    if (i != 111) {
                                        if (i != 165) {
                                            return false;
                                        }
                                    } else {
                                        FullscreenActivity.handleKeyBack(FullscreenActivity.this);
                                        return true;
                                    }
                                }
                            } else {
                                FullscreenActivity.handleKeyBack(FullscreenActivity.this);
                                return true;
                            }
                        }
                    }
                    if (FullscreenActivity.isFullscreen2(FullscreenActivity.this) || !FullscreenActivity.isFullscreen2(FullscreenActivity.this) && i == 100) {
                        FullscreenActivity.toggleOverlay(FullscreenActivity.this);
                    }
                    return true;
                } else {
                    FullscreenActivity.handleKeyBack(FullscreenActivity.this);
                    return true;
                }
            }
        });
    }

    static List getCategoryList(FullscreenActivity activity) {
        return activity.categoryList;
    }

    static ListView getCategoryListView(FullscreenActivity activity) {
        return activity.categoryListView;
    }

    static void setLastView(FullscreenActivity activity, View view) {
        activity.lastView = view;
    }

    static void setVideoReady(FullscreenActivity activity, boolean z) {
        activity.videoReady = z;
    }

    static void callUpdateOverlayView(FullscreenActivity activity) {
        activity.updateOverlayView();
    }

    static void callShowEpgInfo(FullscreenActivity activity) {
        activity.showEpgInfo();
    }

    // Keeps the most recent channels, newest first, at most 12.
    private void updateRecentChannels() {
        // A repeat channel is removed first, so the list holds no duplicates and the channel moves
        // to the front.
        int indexOf = this.categoryItems.indexOf(Integer.valueOf(this.currentChannel2));
        if (indexOf != -1) {
            this.categoryItems.remove(indexOf);
        }
        this.categoryItems.add(0, Integer.valueOf(this.currentChannel2));
        if (this.categoryItems.size() > 12) {
            List list = this.categoryItems;
            list.remove(list.size() - 1);
        }
    }

    private long parseLongValue(String str) {
        return Long.parseLong(str);
    }

    private void showChannelsIfEmpty() {
        // This only runs with no history, the list closed and channels present. It starts at
        // channel 1 with no offset.
        if (this.categoryItems.size() == 0 && this.channelsLayout.getVisibility() != 0 && this.hasChannels) {
            this.currentChannel2 = 1;
            this.channelOffset = 0;
            hideMenuViews();
        }
    }

    private void showToastResource(int i) {
        showToast(getString(i));
    }

    static ListView getChannelList(FullscreenActivity activity) {
        return activity.channelList;
    }

    static ScrollView getDescriptionScroll(FullscreenActivity activity) {
        return activity.descriptionScroll;
    }

    static void setChannelChanged(FullscreenActivity activity, boolean channelChanged) {
        activity.channelChanged = channelChanged;
    }

    static void setListLoaded(FullscreenActivity activity, boolean z) {
        activity.listLoaded = z;
    }

    static void callShowStreamInfo(FullscreenActivity activity, float f1, float f2, String s1, int i1, String s2, String s3) {
        activity.showStreamInfo(f1, f2, s1, i1, s2, s3);
    }

    static void callPageListSelection(FullscreenActivity activity, ListView view, int i) {
        activity.pageListSelection(view, i);
    }

    private void scrollToPosition(ListView listView, int i) {
        // The step size is the grid column count for cached data and the visible row count
        // otherwise. It also sets the row height as height / rows.
        int i2 = this.fromCache ? this.gridColumns : this.visibleRows;
        // Moves past either end clamp to the first or last item.
        if (listView.getSelectedItemPosition() + i >= listView.getAdapter().getCount()) {
            listView.setSelection(listView.getAdapter().getCount() - 1);
        } else if (listView.getSelectedItemPosition() + i < 0) {
            listView.setSelection(0);
        } else if (listView.getSelectedItemPosition() - listView.getFirstVisiblePosition() > i2 - 2) {
            listView.setSelectionFromTop(listView.getSelectedItemPosition() + i, listView.getHeight() - (listView.getHeight() / i2));
        } else {
            // Otherwise the new selection keeps its on-screen row, one row below the old one's
            // index from the top.
            listView.setSelectionFromTop(listView.getSelectedItemPosition() + i, (listView.getHeight() / i2) * ((listView.getSelectedItemPosition() - listView.getFirstVisiblePosition()) + 1));
        }
    }

    /**
     * This reads the selected row's map into the channel fields. The number doubles as the icon
     * id. Any failure, such as no selection, is logged and returns false.
     */
    private boolean loadSelectedChannel() {
        try {
            Map map = (Map) this.channelList.getSelectedItem();
            String str = (String) map.get("chNr");
            this.channelNumber = str;
            this.channelId = str;
            this.channelUrl = (String) map.get("chUrl");
            this.channelName = (String) map.get("chName");
            this.channelPosition = (String) map.get("pos");
            this.pinCode = (String) map.get("par");
            this.channelLogo2 = (String) map.get("logo");
            this.channelLogoSmall = (String) map.get("logoSmall");
            this.archiveFlag = (String) map.get("chArc");
            return true;
        } catch (Throwable th) {
            ErrorLog.logException(th);
            return false;
        }
    }

    private void pausePlayback() {
        e0.z_2 activePlayer = this.player;
        // This only acts while the player reports playing. The status overlay is shown only if the
        // controls are hidden.
        if (activePlayer != null && activePlayer.l()) {
            this.player.A(false);
            this.statusText.setText("Paused");
            if (this.controlsLayout.getVisibility() == 8) {
                showStatus("Paused");
            }
            this.handler.removeCallbacks(this.autoHideRunnable);
            // The 2 s auto-hide is armed only in view mode 0.
            if (viewMode == 0) {
                this.handler.postDelayed(this.autoHideRunnable, 2000L);
            }
        }
    }

    private void showToast(String str) {
        // Toast length 1 is LENGTH_LONG.
        Toast.makeText(getApplicationContext(), str, 1).show();
    }

    static RelativeLayout getChannelsLayout(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.channelsLayout;
    }

    /**
     * This returns currentName, not a separate PIN field.
     */
    static String getParentalPin(FullscreenActivity fullscreenActivity) {
        return fullscreenActivity.currentName;
    }

    static void setLastTimestamp(FullscreenActivity fullscreenActivity, long currentTime) {
        fullscreenActivity.currentTime = currentTime;
    }

    static void setEpgRequested(FullscreenActivity fullscreenActivity, boolean z) {
        fullscreenActivity.epgRequested = z;
    }

    static void clearLists(FullscreenActivity fullscreenActivity) {
        fullscreenActivity.refreshEpg2();
    }

    static void callShowStatus(FullscreenActivity fullscreenActivity, String str) {
        fullscreenActivity.showStatus(str);
    }

    private void startPlayback() {
        this.epgPending = true;
        this.needsRefresh2 = true;
        // The channel number is saved before loading, so it is restored on the next start even if
        // loading fails.
        FileStore.writeFile("currentChannel", Integer.toString(this.currentChannel2));
        loadChannelData();
        // The spinner is shown only when the controls are hidden, so the two do not overlap.
        if (this.controlsLayout.getVisibility() == 8 && this.progressBar2.getVisibility() == 8) {
            this.progressBar2.setVisibility(0);
        }
        clearPendingState();
        showFavoriteList();
    }

    // Start of the day containing the given time, in seconds.
    private long startOfDay(long j) {
        // The input is in milliseconds. Fields 11 to 14 are hour of day, minute, second and
        // millisecond, cleared in local time.
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(j);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        return instance.getTimeInMillis() / 1000L;
    }
}
