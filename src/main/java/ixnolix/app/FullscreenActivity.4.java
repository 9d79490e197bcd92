package ixnolix.app;

import app.channels.ChannelListAdapter;
import channels.TrackAdapter;

import epg.EpgCache;

import app.util.FileStore;
import util.TrackInfo;
import util.TrackLabels;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.i_2;
import com.bumptech.glide.Glide;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import ixnolix.app.common.App;

public class FullscreenActivity extends Activity implements View.OnClickListener {
    private static int viewMode;
    private static i_2 mediaSource;
    public static String selectedAudioTrack = null;
    public static String selectedSubtitleTrack = null;
    public static String logoChannels = "";
    public static String hiResLogoChannels = "";
    private LinearLayout muteLayout;
    private TextView titleText;
    private ProgressBar volumeProgress;
    private String logoUrl;
    private RelativeLayout mainLayout;
    private View contentView;
    private Map extraData;
    private ImageView previewImage;
    private String smallLogoUrl;
    private int pendingState;
    private Display.Mode displayMode;
    private String channelArchive;
    private ScrollView infoScroll;
    private String pendingText;
    private TextView groupText;
    private JSONObject epgData;
    private TextView channelNumberText;
    private LinearLayout favoriteLayout;
    private TextView channelNameText;
    private ExoPlayer player;
    private ImageView channelLogo;
    private TextView messageText;
    private int modeIndex;
    private int channelCount;
    private int previousChannel;
    private ChannelListAdapter channelListAdapter;
    private int retryCount;
    private SeekBar seekBar;
    private LinearLayout trackMenuLayout;
    private ListView trackList;
    private int groupIndex;
    private String channelPosition;
    private String favoritePosition;
    private String channelNumber;
    private RelativeLayout channelInfoLayout;
    private String channelName;
    private LinearLayout volumeLayout;
    private String channelUrl;
    private LinearLayout volumeBarLayout;
    private String channelParams;
    private WebView webView;
    private AsyncTask infoTask;
    private boolean menuVisible;
    private boolean infoVisible;
    private boolean updateSelectorOnLoad;
    private boolean resumePending;
    private boolean firstStart;
    private List channelList;
    private List groupList;
    private List audioTracks;
    private List subtitleTracks;
    private int selectedAudioIndex;
    private int savedAudioIndex;
    private int selectedSubtitleIndex;
    private int savedSubtitleIndex;
    private int trackType;
    private int currentChannel;
    private int playbackState;
    private String userAgent;
    private String referer;
    private String drm;
    private String drmKey;
    private int archiveDays;
    private int volume;
    private String statusMessage;
    private int startPosition;
    private int seekOffset;
    private int seekStep;
    private int selectedOption;
    private Handler handler;
    private Runnable hideVolumeRunnable;
    private Runnable hideMuteRunnable;
    private Runnable refreshRunnable;
    private boolean restartPending;
    private boolean zoomEnabled;
    private String lastError;

    private void loadInfoBar() {
        infoScroll.scrollTo(0, 0);
        String channelNumber = this.channelNumber;
        // "ext" and "avi" channels have no EPG entry, so the info bar shows the empty state.
        if (channelNumber != null && !channelNumber.equals("ext") && !this.channelNumber.equals("avi")) {
            JSONObject cache = EpgCache.data;
            // A cache hit fills the info bar at once. Only a miss starts a background fetch.
            if (cache != null && cache.has(this.channelNumber)) {
                epgData = EpgCache.getChannelEpg(this.channelNumber);
                updateEpgInfo();
                return;
            }
            // Any earlier fetch is cancelled first, so a slow reply for a previous channel cannot
            // overwrite this one.
            AsyncTask task = infoTask;
            if (task != null) {
                task.cancel(true);
            }
            infoTask = new EpgSingleTask("infobar").execute(new Void[0]);
            return;
        }
        epgData = null;
        showEmptyInfo();
    }

    private void readCurrentChannel() {
        // wrap around to the first channel after the last one
        if (currentChannel > channelCount) {
            currentChannel = 1;
        }
        // The info overlay is hidden so it does not show stale details while the fields change.
        channelInfoLayout.setVisibility(View.GONE);
        channelNumber = (String) channelAt(currentChannel).get("chNr");
        channelUrl = (String) channelAt(currentChannel).get("chUrl");
        channelName = (String) channelAt(currentChannel).get("chName");
        channelPosition = (String) channelAt(currentChannel).get("pos");
        channelArchive = (String) channelAt(currentChannel).get("chArc");
    }

    private void adjustVolume(Integer diff) {
        // Volume is kept within 0 to 100 and sent to the player as 0.0 to 1.0. For example, 35
        // becomes 0.35.
        volume += diff.intValue();
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 100) {
            volume = 100;
        }
        if (volumeLayout.getVisibility() == View.GONE) {
            volumeLayout.setVisibility(View.VISIBLE);
        }
        // At zero the mute indicator replaces the volume bar. Any non-zero value switches back.
        if (volume == 0) {
            if (muteLayout.getVisibility() == View.GONE) {
                muteLayout.setVisibility(View.VISIBLE);
                volumeBarLayout.setVisibility(View.GONE);
            }
            // Both hide timers are removed before one is posted again, so exactly one hide is
            // pending. Repeated presses keep pushing it 1.5 s later.
            handler.removeCallbacks(hideVolumeRunnable);
            handler.removeCallbacks(hideMuteRunnable);
            handler.postDelayed(hideMuteRunnable, 1500L);
        } else {
            if (muteLayout.getVisibility() == View.VISIBLE) {
                muteLayout.setVisibility(View.GONE);
                volumeBarLayout.setVisibility(View.VISIBLE);
            }
            handler.removeCallbacks(hideVolumeRunnable);
            handler.removeCallbacks(hideMuteRunnable);
            handler.postDelayed(hideVolumeRunnable, 1500L);
        }
        volumeLayout.requestFocus();
        // The listener is set again on every change, and the newest one replaces the earlier one.
        volumeLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Key-up of a back-style key closes the volume overlay. Key-up of up or down is
                // consumed so the list behind does not move.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_B
                            && keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_BUTTON_B
                            && keyCode != KeyEvent.KEYCODE_ESCAPE) {
                        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
                    }
                    FullscreenActivity.getVolumeLayout(FullscreenActivity.this).setVisibility(View.GONE);
                    return true;
                }
                if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_B
                        && keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_BUTTON_B
                        && keyCode != KeyEvent.KEYCODE_ESCAPE) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        // Down and rewind lower the volume by 5. Up and fast-forward fall through
                        // and raise it by 5. Other keys are left unhandled.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                            FullscreenActivity.changeVolume(FullscreenActivity.this, -5);
                            return true;
                        }
                        if (keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                            return false;
                        }
                    }
                    FullscreenActivity.changeVolume(FullscreenActivity.this, 5);
                }
                return true;
            }
        });
        volumeProgress.setProgress(volume);
        e0.z_2 volumePlayer = player;
        if (volumePlayer != null) {
            volumePlayer.h(volume / 100.0F);
        }
        if (isPlaying()) {
            syncVolumeBar(volume);
        }
        // The level is written on every step so it survives a restart.
        FileStore.writeFile("currentVolume", Integer.toString(volume));
    }

    static TextView getMessageText(FullscreenActivity activity) {
        return activity.messageText;
    }

    static String getPendingText(FullscreenActivity activity) {
        return activity.pendingText;
    }

    static SeekBar getSeekBar(FullscreenActivity activity) {
        return activity.seekBar;
    }

    static void setSelectedOption(FullscreenActivity activity, int option) {
        activity.selectedOption = option;
    }

    static Map getChannelAt(FullscreenActivity activity, Integer integer) {
        return activity.channelAt(integer);
    }

    static void startSearchMode(FullscreenActivity activity) {
        activity.enterSearchMode();
    }

    private void showTrackMenu() {
        // The menu is never shown without at least one audio track.
        if (audioTracks.size() == 0) {
            return;
        }
        hideHint();
        trackMenuLayout.setVisibility(View.VISIBLE);
        trackMenuLayout.announceForAccessibility("Audio");
        TrackAdapter adapter = new TrackAdapter(audioTracks, subtitleTracks);
        trackList.setAdapter(adapter);
        // With one audio track and no subtitles there is nothing to choose, so an empty drawable
        // hides the selection highlight.
        if (audioTracks.size() <= 1 && subtitleTracks.size() < 1) {
            trackList.setSelector(new StateListDrawable());
        } else {
            updateAudioTracks();
            resolveSourceType();
            trackList.setSelector(2131231045);
            // A track chosen by id takes priority over the saved index. A saved index of -1 means
            // none was saved, and it is ignored when it no longer fits the current track count.
            if (selectedAudioTrack != null) {
                for (int i = 0; i < audioTracks.size(); i++) {
                    if (selectedAudioTrack.equals(((TrackInfo) audioTracks.get(i)).getId())) {
                        selectedAudioIndex = i;
                    }
                }
            } else {
                int savedAudioIndex = this.savedAudioIndex;
                if (savedAudioIndex != -1 && savedAudioIndex < audioTracks.size()) {
                    selectedAudioIndex = this.savedAudioIndex;
                }
            }
            if (selectedSubtitleTrack != null) {
                for (int i = 0; i < subtitleTracks.size(); i++) {
                    // The loop keeps overwriting, so "off" ends up one past the last subtitle.
                    // With 2 audio and 3 subtitle tracks the index is 5, shown at row 7, right
                    // after the subtitle rows 4 to 6.
                    if (selectedSubtitleTrack.contains("off")) {
                        selectedSubtitleIndex = audioTracks.size() + i + 1;
                    } else if (selectedSubtitleTrack.equals(((TrackInfo) subtitleTracks.get(i)).getId())) {
                        selectedSubtitleIndex = audioTracks.size() + i;
                    }
                }
            } else {
                int savedSubtitleIndex = this.savedSubtitleIndex;
                if (savedSubtitleIndex != -1 && savedSubtitleIndex < subtitleTracks.size()) {
                    selectedSubtitleIndex = this.savedSubtitleIndex;
                }
            }
            // list positions are shifted by the header rows above each section
            if (trackType != 1) {
                trackList.setSelection(selectedSubtitleIndex + 2);
            } else {
                trackList.setSelection(selectedAudioIndex + 1);
            }
        }
        trackList.requestFocus();
        trackList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Navigation and confirm keys return false so the ListView handles them itself.
                // Enter and centre reach the item click listener below.
                if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                        && keyCode != KeyEvent.KEYCODE_X && keyCode != KeyEvent.KEYCODE_ENTER
                        && keyCode != KeyEvent.KEYCODE_ESCAPE && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER
                        && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_VOLUME_UP:
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            break;
                        default:
                            {
                                // Key-up events handle confirm, close and toggle keys. Key-down
                                // events only handle left/right paging and the close shortcuts
                                // further down.
                                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_B
                                            && keyCode != KeyEvent.KEYCODE_DEL) {
                                        if (keyCode != KeyEvent.KEYCODE_BUTTON_A) {
                                            if (keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                                                FullscreenActivity.closeTrackMenu(FullscreenActivity.this);
                                                return true;
                                            }
                                            if (keyCode != KeyEvent.KEYCODE_BUTTON_THUMBL
                                                    && keyCode != KeyEvent.KEYCODE_BUTTON_THUMBR) {
                                                return true;
                                            }
                                        }
                                        FullscreenActivity activity = FullscreenActivity.this;
                                        // The row's label type decides the action: 1 is an audio
                                        // row and 3 is a subtitle row. Any other type is stored as
                                        // the track type and closes the menu.
                                        int type = TrackLabels.typeOf(FullscreenActivity.getTrackLabel(activity,
                                                FullscreenActivity.getTrackList(activity).getSelectedItemPosition()));
                                        if (type == 1
                                                && FullscreenActivity.getTrackList(FullscreenActivity.this).getCount() > 2
                                                && FullscreenActivity.getTrackList(FullscreenActivity.this)
                                                .getSelectedItemPosition()
                                                != FullscreenActivity.getSelectedAudioIndex(FullscreenActivity.this) + 1) {
                                            FullscreenActivity activity1 = FullscreenActivity.this;
                                            FullscreenActivity.selectAudioTrack(activity1,
                                                    FullscreenActivity.getTrackLabel(activity1,
                                                    FullscreenActivity.getTrackList(activity1).getSelectedItemPosition()),
                                                    FullscreenActivity.getTrackList(FullscreenActivity.this)
                                                    .getSelectedItemPosition() - 1);
                                            adapter.notifyDataSetChanged();
                                        } else if (type == 3 && FullscreenActivity.getTrackList(FullscreenActivity.this)
                                                .getSelectedItemPosition()
                                                != FullscreenActivity.getSelectedSubtitleIndex(FullscreenActivity.this) + 2) {
                                            FullscreenActivity activity1 = FullscreenActivity.this;
                                            FullscreenActivity.selectSubtitleTrack(activity1,
                                                    FullscreenActivity.getTrackLabel(activity1,
                                                    FullscreenActivity.getTrackList(activity1).getSelectedItemPosition()),
                                                    FullscreenActivity.getTrackList(FullscreenActivity.this)
                                                    .getSelectedItemPosition() - 2);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            FullscreenActivity.setTrackType(FullscreenActivity.this, type);
                                            FullscreenActivity.closeTrackMenu(FullscreenActivity.this);
                                        }
                                        return true;
                                    }
                                    FullscreenActivity.closeTrackMenu(FullscreenActivity.this);
                                    return true;
                                }
                                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                                    if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                                        // These shortcut keys open the menu elsewhere, so pressing
                                        // one again here closes it. Every other key-down is
                                        // consumed so it does not reach the player.
                                        if (keyCode != KeyEvent.KEYCODE_R && keyCode != KeyEvent.KEYCODE_SEARCH
                                                && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND
                                                && keyCode != KeyEvent.KEYCODE_BUTTON_L1
                                                && keyCode != KeyEvent.KEYCODE_CAPTIONS
                                                && keyCode != KeyEvent.KEYCODE_PROG_RED
                                                && keyCode != KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK
                                                && keyCode != 999999999) {
                                            return true;
                                        }
                                        FullscreenActivity.closeTrackMenu(FullscreenActivity.this);
                                        return true;
                                    }
                                    FullscreenActivity activity = FullscreenActivity.this;
                                    // Left and right move by the full row count, negated for left,
                                    // so one press jumps to the other end of the list.
                                    FullscreenActivity.moveSelection(activity, FullscreenActivity.getTrackList(activity),
                                            FullscreenActivity.getTrackList(FullscreenActivity.this).getCount());
                                    return true;
                                }
                                FullscreenActivity activity = FullscreenActivity.this;
                                FullscreenActivity.moveSelection(activity, FullscreenActivity.getTrackList(activity),
                                        FullscreenActivity.getTrackList(FullscreenActivity.this).getCount() * -1);
                                return true;
                            }
                    }
                }
                return false;
            }
        });
        trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int type = TrackLabels.typeOf(FullscreenActivity.getTrackLabel(FullscreenActivity.this, position));
                // Audio is only switched when the list holds more than the header plus one row.
                // Position minus one maps the row back to the index in audioTracks.
                if (type == 1 && FullscreenActivity.getTrackList(FullscreenActivity.this).getCount() > 2
                        && position != FullscreenActivity.getSelectedAudioIndex(FullscreenActivity.this) + 1) {
                    FullscreenActivity activity = FullscreenActivity.this;
                    FullscreenActivity.selectAudioTrack(activity, FullscreenActivity.getTrackLabel(activity, position),
                            position - 1);
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Subtitle rows sit two below their index, one row for each section header, so
                // position minus two is the stored subtitle index.
                if (type == 3 && position != FullscreenActivity.getSelectedSubtitleIndex(FullscreenActivity.this) + 2) {
                    FullscreenActivity activity = FullscreenActivity.this;
                    FullscreenActivity.selectSubtitleTrack(activity, FullscreenActivity.getTrackLabel(activity, position),
                            position - 2);
                    adapter.notifyDataSetChanged();
                    return;
                }
                FullscreenActivity.setTrackType(FullscreenActivity.this, type);
                FullscreenActivity.closeTrackMenu(FullscreenActivity.this);
            }
        });
    }

    private void loadCurrentChannel() {
        Map map = channelAt(currentChannel);
        // The category list is rebuilt before the map fields are read, so the list matches the
        // current category.
        channelList = getCategoryList();
        // Channels with no group, or an empty one, are shown under "All".
        String group = "All";
        if (map != null) {
            String mapGroup = (String) map.get("gr");
            if (mapGroup != null && !mapGroup.isEmpty()) {
                group = mapGroup;
            }
            channelPosition = (String) map.get("pos");
            this.favoritePosition = (String) map.get("favPos");
            String name = (String) map.get("chName");
            channelName = name;
            // Missing name, URL or number get placeholder values. "ext" also marks the channel as
            // having no EPG or remote logo.
            if (name == null || name.isEmpty()) {
                channelName = "No name";
            }
            String url = (String) map.get("chUrl");
            channelUrl = url;
            if (url == null || url.isEmpty()) {
                channelUrl = "Empty_URL";
            }
            String number = (String) map.get("chNr");
            channelNumber = number;
            if (number == null || number.isEmpty()) {
                channelNumber = "ext";
            }
            channelParams = (String) map.get("par");
            userAgent = (String) map.get("agent");
            referer = (String) map.get("referer");
            drm = (String) map.get("drm");
            drmKey = (String) map.get("drmKey");
            logoUrl = (String) map.get("logo");
            smallLogoUrl = (String) map.get("logoSmall");
            channelArchive = (String) map.get("chArc");
        } else {
            channelPosition = "0";
            this.favoritePosition = "";
            channelName = "No name";
            channelUrl = "Empty_URL";
            channelNumber = "ext";
            channelParams = "";
            userAgent = "";
            referer = "";
            drm = "";
            drmKey = "";
            logoUrl = "";
            smallLogoUrl = "";
            channelArchive = "";
        }
        // A missing archive value leaves archiveDays unchanged. A non-numeric value resets it to
        // 15.
        try {
            String archive = channelArchive;
            if (archive != null) {
                archiveDays = Integer.parseInt(archive);
            }
        } catch (NumberFormatException e) {
            archiveDays = 15;
        }
        // Mode 2 only refreshes the playback controls and skips the channel info bar.
        if (viewMode == 2) {
            updateContinuousPlayIcon();
            updateSeekBars();
        } else {
            String favoritePosition = this.favoritePosition;
            // A favourite position, when present, is shown instead of the list position and
            // reveals the favourite marker.
            if (favoritePosition != null) {
                channelNumberText.setText(favoritePosition);
                favoriteLayout.setVisibility(View.VISIBLE);
            } else {
                channelNumberText.setText(channelPosition);
                favoriteLayout.setVisibility(View.GONE);
            }
            channelNameText.setText(channelName);
            // The number is matched with its quotes, so "12" does not match "123". The
            // high-resolution set is checked before the normal one.
            if (hiResLogoChannels.contains("\"" + channelNumber + "\"") && !channelNumber.equals("ext")) {
                Glide.with(App.context).load("https://img.channel-logos.example/icons_hi/" + channelNumber + ".png")
                        .into(channelLogo);
            } else if (logoChannels.contains("\"" + channelNumber + "\"") && !channelNumber.equals("ext")) {
                Glide.with(App.context).load("https://img.channel-logos.example/icons/" + channelNumber + ".png")
                        .into(channelLogo);
            } else {
                // Without a listed logo, the channel's own logo URL is used. A blank URL uses the
                // bundled placeholder image.
                String logo = logoUrl;
                if (logo != null && !logo.trim().isEmpty()) {
                    Glide.with(App.context).load(logoUrl).into(channelLogo);
                } else {
                    Glide.with(App.context).load(2131230978).into(channelLogo);
                }
            }
            groupText.setText(group + " - " + channelUrl);
        }
        // When the flag is set, the selector state is rebuilt after every channel load.
        if (updateSelectorOnLoad) {
            initSelectorState();
        }
    }
}
