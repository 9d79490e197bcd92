package ixnolix.app;

import app.channels.ChannelListAdapter;
import adapters.GroupListAdapter;
import app.channels.MenuAdapter;

import C0.z_2;
import F0.v_2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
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
import android.widget.Toast;
import androidx.media3.exoplayer.ExoPlayer;
import e0.H_2;

import epg.EpgCache;
import j0.e_2;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import u2.d_2;
import u2.j_2;
import app.util.ErrorLog;
import app.util.FileStore;

public class FullscreenActivity extends Activity implements View.OnClickListener {
	private static int playerMode;
	private static BroadcastReceiver receiver;
	private static e_2.a_2 sharedFactory;
	public static JSONArray playlistData = new JSONArray();
	public static String lastSource = null;
	public static String lastPlaylist = null;
	public static String extraInfo = "";
	private ImageView favIcon;
	private LinearLayout bottomBar2;
	private String programmeName;
	private TextView headerText;
	private int programmeStart;
	private TextView subHeaderText;
	private int programmeStop;
	private TextView clockView;
	private String programmeDescription;
	private RelativeLayout controlsLayout;
	private int programmeMinutes;
	private RelativeLayout controlsInner;
	private int remainingMinutes;
	private ScrollView channelScroll;
	private TextView overlayText;
	private TextView descriptionText;
	private ProgressBar progressBar;
	private LinearLayout detailsLayout;
	private LinearLayout aboutPanelTop;
	private TextView programmeTitle;
	private LinearLayout aboutPanelBottom;
	private Toast toast;
	private TextView timeInfoText;
	private LinearLayout buttonsLayout;
	private TextView categorySubLabel;
	private TextView favButton;
	private String channelKey2;
	private j_2 analytics;
	private TextView titleInfoText;
	private ExoPlayer player;
	private TextView remainingText;
	private ListView channelList;
	private TextView extraInfoText;
	private boolean overlayActive;
	private ChannelListAdapter channelAdapter;
	private LinearLayout epgPanel2;
	private boolean playerReady;
	private TextView statusText;
	private RelativeLayout epgTopBar;
	private ListView categoryList;
	private RelativeLayout seekControls;
	private LinearLayout channelRow;
	private int seekCount;
	private EditText searchField;
	private long lastSeekTime;
	private TextView searchHint;
	private ListView epgList;
	private ImageButton nextButton;
	private GroupListAdapter channelAdapter2a;
	private int bufferedPosition;
	private JSONObject archiveJson;
	private MenuAdapter menuAdapter;
	private String lastQuery;
	private SeekBar seekBar;
	private int menuIndex;
	private v_2.a_2 playbackCallback;
	private int savedIndex;
	private int dialogState;
	private int savedOffset;
	private String sourceUrl;
	private TextView volumeText;
	private int savedTop;
	private z_2 playerHelper;
	private String sourceName;
	private TextView timeText;
	private ProgressBar progressBar2;
	private String archiveUrl;
	private H_2 mediaSource;
	private long archiveNow;
	private RelativeLayout channelsLayout;
	private FrameLayout webContainer;
	private LinearLayout epgLayout;
	private TextView categoryName;
	private WebView webView;
	private boolean hidden2 = false;
	private final int baseWidth;
	private final int baseHeight;
	private boolean keyLocked;
	private boolean longPressed;
	private AsyncTask loadTask3;
	private AsyncTask epgTask;
	private AsyncTask backgroundTask;
	private boolean editing;
	private boolean autoStarted;
	private boolean overlayVisible;
	private boolean channelsVisible;
	private boolean menuOpen;
	private boolean favMode;
	private boolean settingsOpen;
	private List channelItems;
	private List channelItems2;
	private List favourites;
	private boolean favoritesOpen;
	private boolean inFavEdit;
	private boolean favEditing;
	private boolean needsRefresh;
	private boolean fromCache;
	private List categoryItems;
	private Map groupMap;
	private List groupNames;
	private List groupUrls;
	private List groupIds;
	private String currentGroup2;
	private String selectedGroup;
	private int focusIndex;
	private int pendingIndex;
	private int dayOffset;
	private int maxDaysBack;
	private boolean wasPlaying;
	private int channelOffset;
	private int listTop;
	private int listBottom;
	private int listCount;
	private String epgUrl;
	private String epgSource;
	private long startTime;
	private long selectedStart;
	private long dayStartTime;
	private long archiveEnd;
	private int savedCount;
	private long lastEventTime;
	private int programmeElapsed;
	private Handler uiHandler2;
	private Handler handler;
	private Runnable clockTask;
	private Runnable autoHideRunnable;
	private Runnable menuHideTask;
	private Runnable infoHideTask;
	private Runnable progressTask;
	private Runnable zapTask;
	private Runnable retryTask;
	private boolean favouritesChanged;
	private boolean resumed;
	private boolean paused;
	private String lastUrl;
	private boolean youtubeMode;
	private List trackList;
	private List trackNames;
	private boolean dirty;
	private String lastChannel;

	static void callScrollListBy(FullscreenActivity activity, ListView view, int delta) {
		activity.scrollListBy(view, delta);
	}

	private void showLoading() {
		clearPendingState();
		showFavoriteList();

		// The spinner is shown only while the controls are hidden.
		if (controlsLayout.getVisibility() == View.GONE &&
				progressBar2.getVisibility() == View.GONE) {
			progressBar2.setVisibility(View.VISIBLE);
		}
		statusText.setText(getResources().getText(2131886151));
	}

	// Toggle between editing and browsing the favourites list
	private void closeGroups() {
		boolean topMessage = false;
		if (!inFavEdit) {
			favEditing = false;
			favButton.setText("Edit");
			channelList.setSelector(2131231045);
			// Leaving edit mode writes the favourites to "favList" and flags the change.
			FileStore.writeFile("favList", new JSONArray(favourites).toString());
			favouritesChanged = true;
			topMessage = true;
		}
		else {
			// Switch to edit mode
			favEditing = true;
			favButton.setText("Remove");
			channelList.setSelector(2131231047);

			// In dialog state, entering edit mode switches to state 3 and schedules hiding the
			// controls. The adapter is then not refreshed here.
			if (dialogState != 0) {
				dialogState = 3;
				hideControlsLater();
			}
			else {
				topMessage = true;
			}
		}
		if (channelAdapter != null) {
			channelAdapter.setBlink(favEditing);
			if (topMessage) {
				channelAdapter.notifyDataSetChanged();
			}
		}
	}

	private boolean isPlaying() {
		return ((webContainer != null) && (webContainer.getVisibility() == View.VISIBLE));
	}

	// Leave search mode and restore the list header
	private void closeFavorites() {
		editing = false;
		fromCache = false;
		searchField.setText("");
		searchField.setVisibility(View.GONE);
		searchHint.setVisibility(View.GONE);
		if (favoritesOpen) {
			favIcon.setBackgroundResource(2131231012);
			favButton.setText("Edit");
		}
		else {
			favIcon.setBackgroundResource(2131230981);
			favButton.setText("Favourite");
		}
		buttonsLayout.setVisibility(View.VISIBLE);
		needsRefresh = true;
		pauseStream();
	}

	private void pausePlayback2() {
		if (isPlaying()) {
			postPlayerCommand("pause");
		}
		else {
			e0.z_2 basePlayer = player;
			if (basePlayer == null) {
				return;
			}
			basePlayer.e();
		}
		if (epgTopBar.getVisibility() != View.VISIBLE) {
			if (!hidden2) {
				refreshEpgPanel();
			}
		}
		handler.removeCallbacks(progressTask);
		uiHandler2.removeCallbacks(autoHideRunnable);
		nextButton.setImageResource(2131231029);
	}

	static int getDayOffset(FullscreenActivity activity) {
		return activity.dayOffset;
	}

	static boolean isOverlayActive(FullscreenActivity activity) {
		return activity.overlayActive;
	}

	static Handler getUiHandler2(FullscreenActivity activity) {
		return activity.uiHandler2;
	}

	static void setSelectedGroup(FullscreenActivity activity, String group) {
		activity.selectedGroup = group;
	}

	static void callRefreshEpgState(FullscreenActivity activity) {
		activity.refreshEpgState();
	}

	static void callShowCodeInput(FullscreenActivity activity, String code, Integer attempts) {
		activity.showCodeInput(code, attempts);
	}

	// Step the programme guide one day back, no further than the archive allows
	private void showPreviousDay(ListView listView) {
		JSONObject epgData = EpgCache.data;
		// Channels that already have guide data in EpgCache are not paged by day.
		if (epgData != null && epgData.has(channelKey2)) {
			return;
		}
		if (dayOffset == 0) {
			dayStartTime = startOfDay(System.currentTimeMillis());
		}
		int offset = --dayOffset;
		int maxDays = maxDaysBack;
		// maxDaysBack caps the guide. For example, with maxDaysBack = 7 the offset is held at -7,
		// and a further press does nothing.
		if (offset < maxDays * -1) {
			dayOffset = maxDays * -1;
			return;
		}
		// dayStartTime is stepped by 86400 each day, so this counts in seconds, unlike the
		// millisecond clock that is passed to startOfDay.
		dayStartTime -= 86400L;

		// Cancel pending EPG tasks
		if (epgTask != null) {
			epgTask.cancel(true);
		}
		if (loadTask3 != null) {
			loadTask3.cancel(true);
		}
		// The running guide loads are cancelled first so that a late result from the previous day
		// cannot overwrite the new one.
		loadTask3 = new ChannelRefreshTask().execute(new Void[0]);
	}

	private void moveFavourite(int from, int to) {
		if (favMode) {
			Map<String, String> channelFrom;
			Map<String, String> channelTo;
			try {
				// Get channels from favorites
				channelFrom = (Map) channelList.getItemAtPosition(from);
				channelTo = (Map) channelList.getItemAtPosition(to);
				// Throws if either is null
				if (channelFrom == null || channelTo == null) {
					throw new NullPointerException("One of the channel objects is null");
				}
			} catch (Throwable t) {
				ErrorLog.logException(t);
				return;
			}

			try {
				int indexA = indexOfGroupPosition(channelFrom.get("favPos"));
				int indexB = indexOfGroupPosition(channelTo.get("favPos"));

				// Reorder favourites
				favourites.remove(indexA - 1);  // Remove moved favorite
				favourites.add(indexB - 1, channelFrom);  // Add in new position
			} catch (NumberFormatException error) {
				ErrorLog.logException(error);
				return;
			}

			// Ignore if favorites list is empty
			if (!favourites.isEmpty()) {
				for (int i = 0; i < favourites.size(); i++) {   // Cycle favorites list
					channelFrom = channelItemAt(i);
					// Favourites sit at the end of channelItems. For example, with 50 items and 3
					// favourites, favourite i is stored at index 47 + i, and both pos and origPos
					// are rewritten to match.
					channelFrom.put("pos", formatPosition(channelItems.size() - favourites.size() + i));      // Update position number
					channelFrom.put("origPos", formatPosition(channelItems.size() - favourites.size() + i));
					channelFrom.put("favPos", formatPosition(i + 1));              // Also update favorite position
					// Puts the renumbered favourite back in its slot in the tail of channelItems,
					// so pos and favPos stay in step with list order.
					channelItems.set(i + channelItems.size() - favourites.size(), channelFrom);   // Update list
				}
				persistFavourites();

				// Refresh adapters
				channelAdapter.updateItems(channelItems, channelItems2, channelOffset, favourites);
				channelAdapter.notifyDataSetChanged();
			}
		}

	}

	private boolean canMoveUp(ListView list) {
		boolean atFirst = false;
		// True when the last item is selected, despite the method name.
		if (list.getSelectedItemPosition() == list.getCount() - 1) { // if the last item is selected
			atFirst = true;
		}
		return atFirst;
	}

	private void showStatus2(String message) {
		toast.cancel();
		toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		// Replaces any toast still showing, so fast repeated messages don't queue up.
		toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 252, 153);
		toast.show();
	}

	private void enterSearchMode() {
		fromCache = true;
		channelRow.setVisibility(View.GONE);
		searchField.setVisibility(View.VISIBLE);
		channelsLayout.announceForAccessibility("Search");
		buttonsLayout.setVisibility(View.GONE);
		favIcon.setBackgroundResource(2131231032);
		categoryName.setText("Search");
		favButton.setText("Favourite");
		searchField.requestFocus();
		searchField.addTextChangedListener(new SearchTextWatcher(this));
		// Search keys act on key-up only. Back, B and Escape all leave the search, and Down moves
		// focus into the channel list.
		searchField.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_UP)
				{
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							FullscreenActivity.resumeChannel(FullscreenActivity.this);
							return true;
						}
						if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							FullscreenActivity.getChannelList2(FullscreenActivity.this).requestFocus();
							return true;
						}
						if (keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_ESCAPE) {
							FullscreenActivity.resumeChannel(FullscreenActivity.this);
							return true;
						}
				}
				// Swallow media, paging and channel keys while typing
				return keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_PAGE_DOWN || keyCode == KeyEvent.KEYCODE_BUTTON_L2 || keyCode == KeyEvent.KEYCODE_BUTTON_R2 || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN;
			}
		});
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the previous and the search IME actions submit. Every editor action is
				// consumed.
				if (actionId == EditorInfo.IME_ACTION_PREVIOUS || actionId == EditorInfo.IME_ACTION_SEARCH) {
					FullscreenActivity.updateStatus(FullscreenActivity.this);
				}
				return true;
			}
		});
	}

	private void resumePlayback() {
		if (isPlaying()) {
			postPlayerCommand("play");
		}
		else {
			e0.z_2 basePlayer = player;
			// Play is refused once the position has reached the duration, so a finished stream is
			// not restarted.
			if (basePlayer == null || (basePlayer.i0() >= player.getDuration())) {
				return;
			}
			player.i();
		}
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
		uiHandler2.removeCallbacks(autoHideRunnable);
		// The controls auto-hide 4 seconds after playback resumes. pausePlayback2 cancels this, so
		// a paused screen stays visible.
		uiHandler2.postDelayed(autoHideRunnable, 4000L);
		nextButton.setImageResource(2131231028);
	}

	static TextView getSubHeaderText(FullscreenActivity activity) {
		return activity.subHeaderText;
	}

	static long getLastEventTime(FullscreenActivity activity) {
		return activity.lastEventTime;
	}

	static GroupListAdapter getChannelAdapter2a(FullscreenActivity activity) {
		return activity.channelAdapter2a;
	}

	static void setPendingIndex(FullscreenActivity activity, int pendingIndex) {
		activity.pendingIndex = pendingIndex;
	}

	static void callToggleClock(FullscreenActivity activity) {
		activity.toggleClock();
	}

	static void callClearCodeInput(FullscreenActivity activity) {
		activity.clearCodeInput();
	}

	// Step the programme guide one day forward, back to today at most
	private void focusList(ListView listView) {
		if (EpgCache.data != null) {
			if (EpgCache.data.has(channelKey2)) {
				return;
			}
		}

		// Forward paging stops at today. Reaching offset 0 reloads the live guide instead of a
		// dated day.
		if (++dayOffset >= 0)
			dayOffset = 0;

		if (dayOffset == 0) {
			// Zero marks the live day. showPreviousDay re-derives the start of the day from the
			// clock when it leaves offset 0.
			dayStartTime = 0L;
			clockView.setVisibility(View.GONE);

			// Cancel pending EPG tasks
			if (epgTask != null) {
				epgTask.cancel(true);
			}
			if (loadTask3 != null) {
				loadTask3.cancel(true);
			}

			epgTask = new ChannelLoadTask().execute(new Void[0]);
			return;
		}

		dayStartTime = dayStartTime + 86400L;

		// Cancel pending EPG tasks
		if (epgTask != null) {
			epgTask.cancel(true);
		}
		if (loadTask3 != null) {
			loadTask3.cancel(true);
		}

		loadTask3 = new ChannelRefreshTask().execute(new Void[0]);
	}

	private void removeFavourite(Boolean isLocalFileUri) {
		// Favorites only
		if (favMode) {
			Map<String, String> clickedItem;
			try {
				clickedItem = (Map) channelList.getSelectedItem();
			} catch (Throwable t) {
				ErrorLog.logException(t);
				return;
			}
			// Remove favorite based on view position or channel
			boolean updateFlag = false;
			int originalPosition = 0;
			String channelUrl, channelNumber, originalPos, favoritePos;
			if (!isLocalFileUri) {
				channelNumber = clickedItem.get("chNr");
				channelUrl = clickedItem.get("chUrl");
				for (int i = 0; i < favourites.size(); i++) {
					if ((favoriteField(i, "chUrl").equals(channelUrl)) && (favoriteField(i, "chNr").equals(channelNumber))) {
						originalPos = favoriteField(i, "pos");
						originalPosition = indexOfGroupPosition(originalPos);
						favourites.remove(i);               // Remove from favorites
						updateFlag = true;                  // Something was removed
						break;                              // Stop searching
					}
				}
			} else {
				for (int i = 0; i < favourites.size(); i++) {
					favoritePos = clickedItem.get("pos");
					originalPosition = indexOfGroupPosition(favoritePos);
					if (favoriteField(i, "pos").equals(formatPosition(originalPosition))) {
						favourites.remove(i);               // Remove from favorites
						updateFlag = true;                  // Something was removed
						break;                              // Stop searching
					}
				}
			}
			// Save updated favorites
			FileStore.writeFile("favList", new JSONArray(favourites).toString());

			if (updateFlag) {
				// Remove from channel list
				channelItems.remove(originalPosition);
			}
			// Update remaining channels accordingly
			if (!favourites.isEmpty()) {
				for (int i = 0; i < favourites.size(); i++) {    // Cycle favorites list
					clickedItem = channelItemAt(i);
					// Same renumbering as after a move: the favourite tail of channelItems is
					// rebuilt so that pos and favPos stay contiguous after the removal.
					clickedItem.put("pos", formatPosition(channelItems.size() - favourites.size() + i));      // Put position number
					clickedItem.put("origPos", formatPosition(channelItems.size() - favourites.size() + i));
					clickedItem.put("favPos", formatPosition(i + 1));              // Favorite pos.
					channelItems.set(channelItems.size() - favourites.size() + i, clickedItem);   // Update list
				}
				persistFavourites();

				// Refresh adapters
				channelAdapter.updateItems(channelItems, channelItems2, channelOffset, favourites);
				channelAdapter.notifyDataSetChanged();
			}
			else {
				// With no favourites left, the last category entry is dropped.
				getCategoryList().remove(getCategoryList().size() - 1);
				persistFavourites();
				// Refresh adapter
				if (isLocalFileUri) {
					// Refresh channel list
					refreshListView(channelList, channelAdapter, 1, false);
				} else {
					channelAdapter.updateItems(channelItems, channelItems2, channelOffset, favourites);
					channelAdapter.notifyDataSetChanged();
				}
			}
			for (int k = 0; k < categoryItems.size(); k++) {
				// Drops category entries that equal the removed position or that lie past
				// bufferedPosition. k is stepped back after each removal so the shifted next entry
				// is not skipped.
				if ((((Integer) categoryItems.get(k)).equals(originalPosition)) || (((Integer) categoryItems.get(k)).intValue() > bufferedPosition)) {
					categoryItems.remove(k);
					k--;
				}
			}
		}
	}

	private boolean isFirstSelected(ListView list) {
		boolean atLast = false;
		// True when the first item is selected, despite the local name.
		if (list.getSelectedItemPosition() == 0) { // if the first item is selected
			atLast = true;
		}
		return atLast;
	}

	private void postToYoutube(String command) {
		if (webView != null && webContainer.getVisibility() == View.VISIBLE) {
			// The command is inserted into the script unquoted, so callers must pass a valid
			// JavaScript expression.
			String js = "javascript:window.postMessage(" + command + ", '*');";
			webView.evaluateJavascript(js, null);
			return;
		}
		ErrorLog.logMessage("WARNING: youtubePlayerView is null or not visible");
	}

	private void togglePlayPause() {
		if (isPlaying()) {
			// For the web player, dirty decides whether the press pauses or resumes. Otherwise the
			// player's own state chooses.
			if (dirty) {
				pausePlayback2();
				return;
			}
			resumePlayback();
			return;
		}
		e0.z_2 basePlayer = player;
		if (basePlayer != null) {
			if (basePlayer.L()) {
				pausePlayback2();
				return;
			}
			resumePlayback();
		}
	}

	static TextView getHeaderText(FullscreenActivity activity) {
		return activity.headerText;
	}

	static int getSavedCount(FullscreenActivity activity) {
		return activity.savedCount;
	}

	static ListView getEpgList(FullscreenActivity activity) {
		return activity.epgList;
	}

	static void setLastQuery(FullscreenActivity activity, String lastQuery) {
		activity.lastQuery = lastQuery;
	}

	static void callGoHome(FullscreenActivity activity) {
		activity.goHome();
	}

	static void callResetSelection(FullscreenActivity activity) {
		activity.resetSelection();
	}

	// Hide the info panels and return to the channel list or to playback
	private void restoreLayout() {
		bottomBar2.setVisibility(View.GONE);
		clockView.setVisibility(View.GONE);
		epgPanel2.setVisibility(View.GONE);
		if (!channelsVisible) {
			channelsLayout.setVisibility(View.GONE);
		} else {
			categoryList.setVisibility(View.GONE);
			epgLayout.setVisibility(View.VISIBLE);
			aboutPanelTop.setVisibility(View.VISIBLE);
			aboutPanelBottom.setVisibility(View.VISIBLE);
			channelList.setVisibility(View.VISIBLE);
			channelList.announceForAccessibility("Channels");
			channelList.requestFocus();
			loadChannelFromMap();
		}
		// Show search field again if searching
		if (fromCache) {
			searchField.setVisibility(View.VISIBLE);
		}
		if (overlayVisible) {
			loadMenu();
		}
		// Cleared after restoring, so a second call only hides the panels.
		channelsVisible = false;
	}

	// Move focus to the visible controls panel
	private void focusControls() {
		// In mode 2 focus goes to the seek bar, and the controls hide after 4 seconds. Other modes
		// focus the inner controls.
		if (playerMode == 2) {
			if (epgTopBar.getVisibility() == View.VISIBLE) {
				seekControls.requestFocus();
				seekBar.setSelected(true);
				uiHandler2.postDelayed(autoHideRunnable, 4000L);
				return;
			}
		} else if (controlsLayout.getVisibility() == View.VISIBLE) {
			controlsInner.requestFocus();
		}
	}

	// Show details of the programme that starts at the selected time
	private void playCurrentEpg() {
		channelScroll.scrollTo(0, 0);
		System.currentTimeMillis();

		if ((archiveJson != null) && (archiveJson.length() != 0)) {
			for (int i = 0; i < archiveJson.optJSONArray("epg").length(); i++) {
				// start values are parsed as longs, so a non-numeric entry throws
				// NumberFormatException out of this method.
				if (selectedStart == Long.parseLong(archiveJson.optJSONArray("start").optString(i))) {
					programmeName = archiveJson.optJSONArray("epg").optString(i);
					// Description comes either as an array or as an object keyed by index
					try {
						if (archiveJson.optJSONArray("desc") == null) {
							programmeDescription = archiveJson.optJSONObject("desc").optString(String.valueOf(i)).replaceAll("<br />", "\n");
						} else {
							programmeDescription = archiveJson.optJSONArray("desc").optString(i).replaceAll("<br />", "\n");
						}
					} catch (NullPointerException e) {
						programmeDescription = "";
					}
					programmeStart = archiveJson.optJSONArray("start").optInt(i);
					programmeStop = archiveJson.optJSONArray("stop").optInt(i);
					programmeMinutes = (programmeStop - programmeStart) / 60;
					// The remaining time is rounded up. For example, a 30 minute programme with
					// 125 seconds elapsed gives ceil((1800-125)/60) = 28.
					remainingMinutes = (int) Math.ceil((programmeMinutes * 60 - programmeElapsed) / 60.0);
					if (remainingMinutes >= 0) {
						progressBar.setVisibility(View.VISIBLE);
						int minutes = programmeMinutes;
						// Percent elapsed. For example, with minutes = 30 and 28 remaining, the
						// bar is floor(2/30*100) = 6. A zero-length programme divides by zero
						// here.
						progressBar.setProgress((int) Math.floor((float) (minutes - remainingMinutes) / minutes * 100.0F));
					}

					// start and stop are epoch seconds, so they are scaled to milliseconds for
					// Date.
					long startMs = programmeStart * 1000L;
					Date startTime = new Date(startMs);
					String startClock = new SimpleDateFormat("HH:mm").format(startTime);
					long endMs = programmeStop * 1000L;
					Date endTime = new Date(endMs);
					String endClock = new SimpleDateFormat("HH:mm").format(endTime);
					programmeTitle.setText(startClock + " - " + endClock);
					categorySubLabel.setText(programmeName);
					overlayText.setText(programmeName);
					if (!programmeDescription.isEmpty()) {
						descriptionText.setText(programmeDescription);
						descriptionText.setVisibility(View.VISIBLE);
					} else {
						descriptionText.setText("");
						descriptionText.setVisibility(View.GONE);
					}
					remainingText.setText("+" + Integer.toString(remainingMinutes));
					timeInfoText.setText("");
					titleInfoText.setText("");
					extraInfoText.setText("");
					return;
				}
			}
			// A selected start time with no matching entry leaves the previous details on screen.
			return;
		}
		clearEpgDetails();
	}

	// Open the channel's archive at the given start time in an external player
	private void launchArchive(String streamPidOrUrl, Long epgStartTime) {
		hideWebView();
		archiveNow = System.currentTimeMillis() / 1000L;
		String streamUrl = (String) channelAt(Integer.parseInt(streamPidOrUrl)).get("chUrl");
		String channelName = (String) channelAt(Integer.parseInt(streamPidOrUrl)).get("chName");
		String channelNumber = (String) channelAt(Integer.parseInt(streamPidOrUrl)).get("chNr");
		String encodedUrl;

		// Archive parameters are appended with & when the URL already has a query, and with ?
		// otherwise. utc is the programme start and lutc is the current time in seconds.
		if (streamUrl.contains("?")) {
			encodedUrl = streamUrl + "&utc=" + epgStartTime + "&lutc=" + archiveNow;
		} else {
			encodedUrl = streamUrl + "?utc=" + epgStartTime + "&lutc=" + archiveNow;
		}
		Uri videoUri = Uri.parse(encodedUrl);
		videoUri.getHost();
		Intent intent = new Intent(Intent.ACTION_VIEW);

		analytics.f(new d_2().d("Launch").c("Player Archive").a());
		intent.putExtra("title", channelName);
		intent.setDataAndType(videoUri, "video/*");

		try {
			// A missing handler for the video intent surfaces as a RuntimeException, which is
			// logged rather than crashing the screen.
			startActivity(intent);
		} catch (RuntimeException e) {
			ErrorLog.logException(e);
		}
	}

	static Runnable getClockTask(FullscreenActivity activity) {
		return activity.clockTask;
	}

	static long getStartTime(FullscreenActivity activity) {
		return activity.startTime;
	}

	static ProgressBar getProgressBar2(FullscreenActivity activity) {
		return activity.progressBar2;
	}

	static void setBackgroundTask(FullscreenActivity activity, AsyncTask task) {
		activity.backgroundTask = task;
	}

	static boolean callAddToFavourites(FullscreenActivity activity) {
		return activity.addToFavourites();
	}

	static void callRestoreSavedState(FullscreenActivity activity) {
		activity.restoreSavedState();
	}
}
