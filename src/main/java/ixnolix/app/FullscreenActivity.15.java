package ixnolix.app;
import app.channels.MenuAdapter;

import app.player.PlayerHelper;

import app.util.VkVideoHelper;
import app.stream.StreamSource;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.media3.exoplayer.ExoPlayer;
import app.media.ChannelEvent;
import app.media.MediaPlayer;
import com.bumptech.glide.Glide;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import ixnolix.app.common.App;

import app.analytics.EventBuilder;
import app.analytics.AnalyticsTracker;
import app.epg.EpgCache;
import app.util.ErrorLog;
import app.util.FileStore;
import app.util.HttpClient;

public class FullscreenActivity extends Activity implements View.OnClickListener {
	private static int viewMode;
	public static String channelKey = null;
	public static boolean extraEpgLoaded = false;
	private String channelTvg;
	private View infoView;
	private RelativeLayout overlay;
	private View overlayView;
	private Map currentGroupChannels;
	private String nowPlaying;
	private int seekMs;
	private TextView tvNext;
	private JSONObject currentEpg;
	private TextView tvChannel;
	private LinearLayout tvLayout2;
	private TextView text1;
	private String currentChannel;
	private AnalyticsTracker analyticsTracker;
	private Uri archiveUri;
	private String currentName;
	private ExoPlayer player;
	private ListView lv2;
	private String channelPos;
	private boolean isSeeking;
	private String lastChannelPos;
	private ImageView imageIconSmall;
	private String favPos;
	private TextView tvHint;
	private String currentStreamName;
	private String curCategory;
	private String fallLogo;
	private String fallLogoSmall;
	private String curProgTitle;
	private boolean isList;
	private ListView lv3;
	private int lastId;
	private JSONObject archiveEpg;
	private MenuAdapter mAdapter2;
	private ListView lv;
	private String currentGroup;
	private Integer selectedId;
	private TextView tvIndicator;
	private StreamSource.Factory sourceFactory;
	private int dayId;
	private String userId;
	private int listPosClickId;
	private String privateList;
	private ProgressBar progressBar;
	private String host1;
	private PlayerHelper playerHelper;
	private String epgIdentifier;
	private TextView tvSubinfo;
	private FrameLayout overlay2;
	private String audioCh;
	private PlayerHelper playerHelper2;
	private String secret;
	private TextView tvProgram;
	private View arrowView;
	private String tdList;
	private String archiveUrl;
	private ChannelEvent events;
	private FrameLayout frameLayout;
	private TextView text2;
	private View epgBtn;
	private String channelSet;
	private long currentUtc;
	private MediaSession mediaSession;
	private String chName;
	private String liveUrl;
	private TextView tcView;
	private LinearLayout lvLayout;
	private boolean channelLoaded;
	private boolean isPaused;
	private boolean isExtPlayer;
	private boolean isArcPlayer;
	private boolean isF4;
	private boolean allowBackPress;
	private boolean channelsVisible;
	private boolean focusLock;
	private List channelData;
	private List channelData2;
	private List archiveList;
	private String tcText;
	private int selectedPos;
	private int oldPos;
	private String programTitle;
	private int cols;
	private int visibleRows;
	private int pos;
	private String userAgent;
	private String referer;
	private String drmType;
	private String drmKey;
	private int dayOffset;
	private int archiveDays;
	private boolean fromLive;
	private String session;
	private long loadedUtc;
	private long lStart;
	private long timeOffset;
	private int seekPosition;
	private int seekStep;
	private double seekSpeed;
	private int seekAmount;
	private int maxSeekMs;
	private long seekTotal;
	private int browseOffset;
	private Handler uiHandler;
	private Handler handler;
	private Runnable hideControlsTask;
	private Runnable audioHideTask;
	private Runnable hideLogoTask;
	private Runnable resumeTask;
	private Runnable autoHideRunnable2;
	private Runnable progressTask;
	private Runnable idleTask2;
	private Runnable favoriteRunnable;
	private final Runnable idleTask;
	private Runnable seekTask;
	private Runnable tcTask;
	private Runnable posSaveTask;
	private Runnable fpsTask;
	private boolean archiveMode;
	private int lastSelection;
	private boolean epgUpdate;
	private List audioTracks;
	private List subtitleTracks;
	private float webPosition;
	private float webDuration;
	private boolean mStartTrack;
	private boolean prepared;
	private String lastCommand;

	public class ChannelSources {
		public Uri[] uris;
		public String[] names;
	}

    private void selectGroup(int mode) {
		// Seconds since the epoch; used both as lutc in the archive URL and as the reference point
		// for browsing.
		currentUtc = System.currentTimeMillis() / 1000L;
		viewMode = 1;
        handler.removeCallbacks(autoHideRunnable2);
		if (mode != 0) {
			// A non-zero mode seeks to lStart plus browseOffset; zero restarts the programme from
			// its start. Example: lStart 1000 and browseOffset 300 give utc=1300.
			timeOffset = lStart + browseOffset;
		} else {
			browseOffset = 0;
			timeOffset = lStart;
		}
		loadChannelFromMap();
		lastChannelPos = channelPos;
		// The archive query is appended to the stream name, but the separator is chosen from
		// liveUrl; both must share the same query shape or the URL gets a second '?' or a stray
		// '&'.
		if (liveUrl.contains("?"))
			archiveUrl = currentStreamName + "&utc=" + timeOffset + "&lutc=" + currentUtc;
		else
			archiveUrl = currentStreamName + "?utc=" + timeOffset + "&lutc=" + currentUtc;
		archiveUri = Uri.parse(archiveUrl);

        // Prefer the cached archive EPG for this channel, and go to the network only when the
        // cache is missing or has no entry for it.
        JSONObject cached = EpgCache.cachedJson;
        if (cached != null && cached.has(currentChannel)) {
            archiveEpg = EpgCache.getEntry(currentChannel);
        } else {
            loadEpgArchive();
        }
        updateChannelInfo();
        playCurrentEpg();
		// When entered from live, the player is not restarted here; fromLive is then cleared so
		// later calls do restart playback.
		if (!fromLive) {
			showLoading();
			resumePlayback2();
		}
		fromLive = false;
		// archiveMode is set only after the URL, EPG and playback are prepared.
		archiveMode = true;
	    showOverlayPanel();
	}

    private void showChannelList() {
        if (archiveList.size() > 0) {
			arrowView.setBackgroundResource(2131230994);
        } else {
			arrowView.setBackgroundResource(2131230992);
        }
        overlay2.setVisibility(View.VISIBLE);
        overlay2.requestFocus();
        overlay2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Действия выполняются при отпускании клавиши; при нажатии запоминается, было ли оно коротким
                boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
                if (!isDown) {
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_B || keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                        // Each handled key-up calls receiverData afterwards, so that call runs
                        // after every action in this listener.
                        FullscreenActivity.receiverData(FullscreenActivity.this);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        if (FullscreenActivity.isMenuOpen(FullscreenActivity.this)) {
                            FullscreenActivity.toggleFullscreen(FullscreenActivity.this);
                            FullscreenActivity.receiverData(FullscreenActivity.this);
                        }
                        return true;
                    }
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            FullscreenActivity.receiverData(FullscreenActivity.this);
                            return true;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (FullscreenActivity.isMenuOpen(FullscreenActivity.this)) {
                                // Down acts by view mode: 0 opens the archive, 1 moves to the next
                                // programme, 2 moves to the next day; any other mode does nothing
                                // but still falls through to receiverData.
                                if (FullscreenActivity.getViewMode() == 0) {
                                    // The hint is shown only when the Down press was short, that
                                    // is, when its first down event had repeat count 0.
                                    if (FullscreenActivity.isShortPress(FullscreenActivity.this)) {
                                        FullscreenActivity.showHintView(FullscreenActivity.this);
                                    }
                                    FullscreenActivity.showArchive(FullscreenActivity.this);
                                } else if (FullscreenActivity.getViewMode() == 1) {
                                    FullscreenActivity.selectNextProgram(FullscreenActivity.this);
                                } else if (FullscreenActivity.getViewMode() == 2) {
                                    FullscreenActivity.selectNextDay(FullscreenActivity.this);
                                }
                            } else {
                                FullscreenActivity.showControls(FullscreenActivity.this);
                            }
                            FullscreenActivity.receiverData(FullscreenActivity.this);
                            return true;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            FullscreenActivity.hideChannelWindow(FullscreenActivity.this);
                            FullscreenActivity.receiverData(FullscreenActivity.this);
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            FullscreenActivity.showLockMenu(FullscreenActivity.this);
                            FullscreenActivity.receiverData(FullscreenActivity.this);
                            return true;
                        default:
                            return false;
                    }
                }
                // Down events of keys handled on release are consumed so the default handling,
                // such as Back closing the activity, never runs.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_B || keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    event.startTracking();
                    FullscreenActivity.setShortPress(FullscreenActivity.this, event.getRepeatCount() == 0);
                    return true;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up is the only key that acts on key-down, so holding it repeats the
                        // spin.
                        FullscreenActivity.spinUp(FullscreenActivity.this, "manual");
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        event.startTracking();
                        FullscreenActivity.setShortPress(FullscreenActivity.this, event.getRepeatCount() == 0);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

	private void loadEpgArchive() {
		// With no channel set, "ext" is assumed; saveAudioSetting then keys the setting by audioCh
		// instead.
		if (channelSet == null) {
			channelSet = "ext";
		}
        JSONObject params = new JSONObject();
		try {
            // The channel id is URL-encoded before it goes into the form; if encoding or a put
            // fails, the error is logged and the request is still sent with the fields that were
            // set.
            params.put("channel", URLEncoder.encode(currentChannel, "UTF-8"));
            // day carries lStart, the programme start, in seconds.
            params.put("day", lStart);
            params.put("epgId",epgIdentifier);
            params.put("utc", 0);
		} catch (JSONException | UnsupportedEncodingException e) {
			ErrorLog.logException(e);
		}
		archiveEpg = HttpClient.parseJson(HttpClient.postForm("https://epg.media-backend.example/common/scripts/get_epg_archive.php", params));
	}

	private void updateChannelInfo() {
		if (favPos != null) {
			tvLayout2.setVisibility(View.VISIBLE);
			tvChannel.setText(favPos);
		} else {
			tvLayout2.setVisibility(View.GONE);
			tvChannel.setText(channelPos);
		}
		text1.setText(currentName);
		// fallLogo is used when it is non-empty; otherwise the icon is fetched by channel id, so
		// an empty string counts as missing.
		String logo = fallLogo;
		if (logo != null && !logo.isEmpty()) { // Если логотип указан и он валиден — используем его
			Glide.with(App.context)
					.load(logo)
					.into(imageIconSmall);
		} else { // В противном случае — загружаем с сервера по id канала
			String fallbackUrl = "https://img.media-backend.example/icons/" + currentChannel + ".png";
			Glide.with(App.context)
					.load(fallbackUrl)
					.into(imageIconSmall);
		}
		tvNext.setText(host1 + " - " + currentStreamName);
	}

	private void showTitle(String channelIndex) {
		// The id stays empty unless a YouTube-style URL is recognised; getQueryParameter may set
		// it to null, which the check further on also handles.
		String youtubeId = "";
		if (channelIndex != null) {
			hideWebView();
            // channelIndex must be a decimal position; a non-numeric value throws
            // NumberFormatException, which is not caught here.
            String channelUrl = (String) getChannelAtPosition(Integer.parseInt(channelIndex)).get("chUrl");
			String channelName = (String) getChannelAtPosition(Integer.parseInt(channelIndex)).get("chName");
            String channelNumber = (String) getChannelAtPosition(Integer.parseInt(channelIndex)).get("chNr");
			Uri mYouTube = Uri.EMPTY;
			String host = "";
			try {
				mYouTube = Uri.parse(channelUrl);
				host = mYouTube.getHost();
			} catch (NullPointerException e) {
				ErrorLog.logException(e);
			}

			if (channelUrl != null && channelUrl.contains("http://youtu.be/")) {
                youtubeId = channelUrl.replace("http://youtu.be/", "");
			} else if (channelUrl != null && channelUrl.contains("https://youtu.be/")) {
                youtubeId = channelUrl.replace("https://youtu.be/", "");
			} else if (channelUrl != null && channelUrl.contains("youtube.com")) {
                youtubeId = mYouTube.getQueryParameter("v");
			} else if (channelUrl != null && (channelUrl.contains("youtube.streamhub-eu.example/li") || channelUrl.contains("youtube.streamhub-app.example/li"))) {
                youtubeId = mYouTube.getQueryParameter("urlid");
			} else if (channelUrl != null && (channelUrl.contains("vk.com") || channelUrl.contains("vkontakte.com"))) {
				// For VK links the helper returns the title in slot 0 and a playable URL in slot
				// 1; that URL may itself be a YouTube link.
				String[] data = VkVideoHelper.fetchVideo(channelUrl, "avi");
				channelName = data[0];
				mYouTube = Uri.parse(data[1]);
				try {
					host = mYouTube.getHost();
				} catch (NullPointerException e) {
					ErrorLog.logException(e);
				}
				if (host != null && host.contains("youtube.com")) {
					try {
                        youtubeId = mYouTube.getQueryParameter("v");
					} catch (NullPointerException e) {
						ErrorLog.logException(e);
					}
				}
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			// Both a known host and a non-empty id are needed to hand off to YouTube; otherwise
			// the URL opens in any video player.
			if (host != null && youtubeId != null && !youtubeId.isEmpty()
					&& (host.contains("youtube.com") || host.contains("youtu.be") || host.contains("streamhub-eu.example") || host.contains("streamhub-app.example"))) {
				analyticsTracker.send(new EventBuilder().setCategory("Launch").setAction("Youtube").build());
                intent.putExtra("VIDEO_ID", youtubeId);
                intent.setData(Uri.parse("https://www.youtube.com/watch?v=" + youtubeId));
			} else {
				analyticsTracker.send(new EventBuilder().setCategory("Launch").setAction("Player").build());
				// A playlist is attached only for "avi" channels that are not YouTube or VK links.
				if (channelUrl != null && channelNumber != null && channelNumber.equals("avi") && !channelUrl.contains("youtube.com") && !channelUrl.contains("youtu.be") && !channelUrl.contains("vk.com") && !channelUrl.contains("vkontakte.com")) {
					ChannelSources channels = buildChannelSources(Integer.parseInt(channelIndex));
					Uri[] playlistUris = channels.uris;
					String[] playlistNames = channels.names;
					// Playlists longer than 500 entries are not attached, which keeps the intent
					// extras bounded.
					if (playlistUris.length <= 500) {
						intent.putExtra("video_list", playlistUris);
						intent.putExtra("video_list.name", playlistNames);
					}
				}
				intent.putExtra("title", channelName);
				intent.setDataAndType(mYouTube, "video/*");
			}

			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				ErrorLog.logException(e);
			} catch (RuntimeException e2) {
				ErrorLog.logException(e2);
				intent.removeExtra("video_list");
				intent.removeExtra("video_list.name");
				startActivity(intent);
			}

		}
	}

	static View getOverlayView(FullscreenActivity activity) {
		return activity.overlayView;
	}

	static ChannelEvent getEvents(FullscreenActivity activity) {
		return activity.events;
	}

	static List getArchiveList(FullscreenActivity activity) {
		return activity.archiveList;
	}

	static void setLastSelection(FullscreenActivity activity, int selection) {
		activity.lastSelection = selection;
	}

	static void callResetPlayer(FullscreenActivity activity) {
		activity.resetPlayer();
	}

	static void callShowInfoBar(FullscreenActivity activity) {
		activity.showInfoBar();
	}

    private void moveSelection2(ListView lv2, int direction) {
        // At the first row going up, or the last row going down, selection does not move; in list
        // mode during seeking it triggers a reload, and at the end only when dayOffset is not 0.
        if (lv2.getSelectedItemPosition() == 0 && direction == -1 * cols) {  // Если на первом элементе и идем вверх
			if (isList && isSeeking) {
                resetAndDrawLine(lv2);
            }
        } else if (lv2.getSelectedItemPosition() == lv2.getAdapter().getCount() - 1 && direction == cols) {
			if (isList && isSeeking && dayOffset != 0) {
                requestLayout(lv2);
            }
        } else if (lv2.getSelectedItemPosition() + direction >= lv2.getAdapter().getCount()) { // Если выходим за пределы списка вниз
            lv2.setSelection(lv2.getAdapter().getCount() - 1);
        } else if (lv2.getSelectedItemPosition() + direction < 0) { // Если выходим за пределы списка вверх
            // Просто переходим к первому элементу
            lv2.setSelection(0);
        } else {
			int pos = lv2.getSelectedItemPosition() + direction;
			// Keeps the new selection near the vertical middle. Example: height 600 and cols 4
			// give 600 / 4 * 2 = 300 px from the top.
			int topOffset = lv2.getHeight() / cols * (cols / 2);
            lv2.setSelectionFromTop(pos, topOffset);
        }
    }

    private void hideMenu2() {
        overlay2.setVisibility(View.GONE);
    }

	private void loadChannelData3() {
        // Читаем параметры пользователя из приватного хранилища
        userId = FileStore.readFile("myUzer");
        privateList = FileStore.readFile("privateList");
        secret = FileStore.readFile("secret");
        epgIdentifier = FileStore.readFile("epgId");

        // Формируем параметры запроса
        JSONObject params = new JSONObject();
        try {
            params.put("cid", userId);
            params.put("keep", privateList);
            params.put("secret", secret);
            params.put("arc", 0);
        } catch (JSONException e) {
            ErrorLog.logException(e);
        }

        // Если канальный лист нужно обновить или локальный файл не готов — качаем с сервера
        if (FileStore.fileExists("chListUpdate") || !FileStore.fileExists("privateList")
                || !FileStore.fileExists("chData")) {
            ErrorLog.logMessage("Reading chData from Server!");
            InputStream in = HttpClient.openStream("https://media-backend.example/common/scripts/get_data_local_fs.php", params);

            File tmpFile = new File(App.context.getFilesDir() + File.separator + "chData");
            if (in != null) {
                // The stream overwrites chData in place; if the copy fails part-way, the partial
                // file is still parsed below.
                try (FileOutputStream out = new FileOutputStream(tmpFile, false)) {
                    byte[] data = new byte[8192];
                    int count;
                    while ((count = in.read(data)) != -1) {
                        out.write(data, 0, count);
                    }
                } catch (IOException e) {
                    ErrorLog.logException(e);
                }
                int kb = Integer.parseInt(String.valueOf(tmpFile.length() / 1024));
            }


			// Парсим полученный chData и строим список категорий
			channelData = HttpClient.parseChannels(HttpClient.loadCache("chData"));
			// A list with one entry or fewer is treated as no playlist, so the update flag stays
			// set and the next start downloads again.
			if (channelData.size() > 1) {
				channelData2 = getCategoryList();
				FileStore.deleteFile("chListUpdate");
				FileStore.deleteFile("sortSet");
			} else {
				ErrorLog.logMessage("No playlist on server!");
			}
		} else {
			// Иначе читаем из локального файла
			ErrorLog.logMessage("Reading chData from Memory!");
			channelData = HttpClient.parseChannels(HttpClient.loadCache("chData"));
            if (channelData.size() > 1) {
                channelData2 = getCategoryList();
            }
			if (!extraEpgLoaded) {
				ErrorLog.logMessage("Extra EPG data not found!");
                HttpClient.parseChannels(HttpClient.openStream("https://media-backend.example/common/scripts/get_data_local_fs.php", params));
            }
        }
        if (channelData.size() > 1) {
            saveFavoritesAndPostJson();
        }
    }

	// Показ спиннера загрузки и текста статуса
	private void showLoading2() {
		buildStreamUri();
		showFavoriteList();
		if (overlay.getVisibility() == View.GONE && progressBar.getVisibility() == View.GONE) {
			progressBar.setVisibility(View.VISIBLE);
		}
		tvHint.setText(getResources().getText(2131886151));
	}

	// Перемотка: накопление шага и применение сдвига позиции
	private void updatePlaybackPosition2() {
		boolean playing = isPlaying();
		// mStartTrack decides whether the start command is sent before seeking.
		if (playing && !mStartTrack) {
			startPlayback("play");
		} else {
			MediaPlayer current;
			if (!playing && (current = player) != null) {
				if (!current.isReady()) {
					player.a();
					player.A(true);
				}
			} else if (!playing) {
				return;
			}
		}
		if (playing) {
			prepared = true;
		}
		if (!isSeeking) {
			seekStep = (int) (seekStep + seekAmount * seekSpeed);
		} else {
			handler.post(seekTask);
		}
		// Обновление позиции перемотки с ограничением по максимальному сдвигу
		seekPosition = (int) (seekPosition + (seekMs + seekStep) * -1 * 1000L);
		if (seekPosition < maxSeekMs * -1) {
			seekPosition = maxSeekMs * -1;
		}
		long step = seekMs + seekStep;
		// The same step in seconds is clamped at -maxSeekMs / 1000 before it is subtracted from
		// seekTotal.
		if (step < maxSeekMs * -1 / 1000) {
			step = maxSeekMs * -1 / 1000;
		}
		seekTotal -= step;
		if (playing) {
			uiHandler.removeCallbacks(idleTask);
            updateTcText(seekTotal);
			// While playing, the seek is shown first and applied by idleTask after 500 ms of no
			// further input; each new step restarts that delay.
			uiHandler.postDelayed(idleTask, 500L);
		} else {
			seekBy(seekPosition);
		}
		handler.removeCallbacks(progressTask);
	}

	static View getInfoView(FullscreenActivity activity) {
		return activity.infoView;
	}

	static String getProgramTitle(FullscreenActivity activity) {
		return activity.programTitle;
	}

	static Integer getSelectedId(FullscreenActivity activity) {
		return activity.selectedId;
	}

	static void setNowPlaying(FullscreenActivity activity, String text) {
		activity.nowPlaying = text;
	}

	static void callSelectItem(FullscreenActivity activity, int first, int second) {
		activity.selectItem(first, second);
	}

	static void callHideInfoBar(FullscreenActivity activity) {
		activity.hideInfoBar();
	}

	// Включить режим паузы
	private void pausePlayback3() {
		ErrorLog.logMessage("arcPause");
		MediaPlayer current = player;
		if (current != null) {
			if (current.isPlaying()) {
				player.A(false);
			}
			tvHint.setText("Paused");

			// The overlay panel is not shown while focusLock is set.
			if (!focusLock) {
				showOverlayPanel();
			}
			handler.removeCallbacks(progressTask);
		}
	}

	private void loadChannelFromMap() {
		if (currentGroupChannels != null) {
			currentChannel = (String) currentGroupChannels.get("chNr");
			currentName = (String) currentGroupChannels.get("chName");
			currentStreamName = (String) currentGroupChannels.get("chUrl");
			channelPos = (String) currentGroupChannels.get("pos");
			fallLogo = (String) currentGroupChannels.get("logo");
			fallLogoSmall = (String) currentGroupChannels.get("logoSmall");
			favPos = (String) currentGroupChannels.get("favPos");
			curProgTitle = (String) currentGroupChannels.get("chArc");
			userAgent = (String) currentGroupChannels.get("agent");
			referer = (String) currentGroupChannels.get("referer");
			drmType = (String) currentGroupChannels.get("drm");
			drmKey = (String) currentGroupChannels.get("drmKey");
		}
	}

	// Сохранить выбор аудиодорожки для канала в FileStore
	private void saveAudioSetting(String audioId) {
		// The audio choice is stored per channel set, or per audioCh when the set is "ext".
		FileStore.writeFile("audio-" + (channelSet.equals("ext") ? audioCh : channelSet), audioId);
	}

	// Перемотка на deltaMs относительно текущей позиции
	private void seekBy(long deltaMs) {
		if (isPlaying()) {
			// The position is clamped to the range from 0 to webDuration before seekTo is sent.
			float newPos = webPosition + deltaMs;
            if (newPos < 0) {
                newPos = 0;
            }
			if (newPos > webDuration) {
				newPos = webDuration;
			}
            sendCommand("seekTo", "\"time\":" + newPos);
		} else {
			MediaPlayer current = player;
			if (current == null) {
				ErrorLog.logMessage("No active player for seek");
				return;
			}
			current.seekTo(current.getPosition() + deltaMs);
			updateProgressDisplay();
		}
		// Both accumulators are reset after every seek so the next presses start from zero.
		seekPosition = 0;
		seekTotal = 0L;
	}

	static boolean isChannelsVisible(FullscreenActivity activity) {
		return activity.channelsVisible;
	}

	static String getSession(FullscreenActivity activity) {
		return activity.session;
	}

	static String getCurrentGroup(FullscreenActivity activity) {
		return activity.currentGroup;
	}

	static void setTcView(FullscreenActivity activity, TextView view) {
		activity.tcView = view;
	}

	static void callApplyFilter(FullscreenActivity activity, Boolean value) {
		activity.applyFilter(value);
	}

	static void callRefreshChannelList(FullscreenActivity activity) {
		activity.refreshChannelList();
	}

	private void loadChannelAt() {
		currentUtc = System.currentTimeMillis() / 1000L;
		currentGroupChannels = getChannelAtPosition(pos);
		if (currentEpg != null) {
			// With no current EPG, lStart is 0 and the offset becomes the full epoch time.
			lStart = currentEpg.optInt("start1");
		} else {
			lStart = 0L;
		}
		// The offset is how far the current programme has run. Example: start 1000 and now 1600
		// give 600, so playback resumes 600 s into it.
		browseOffset = (int) (currentUtc - lStart);
		fromLive = true;
		selectGroup(browseOffset);
	}

	private boolean readSelectedChannel2() {
		channelsVisible = true;
		boolean skip = false;
		try {
            Map item = (Map) lv2.getSelectedItem();
            currentChannel = channelSet = (String) item.get("chNr");
            currentName = chName = (String) item.get("chName");
            currentStreamName = (String) item.get("chUrl");
            channelPos = (String) item.get("pos");
            fallLogo = (String) item.get("logo");
            fallLogoSmall = (String) item.get("logoSmall");
            curProgTitle = (String) item.get("chArc");
            curCategory = (String) item.get("par");
            try {
                // A missing or non-numeric archive value falls back to 15 days.
                archiveDays = Integer.parseInt(curProgTitle);
            } catch (NumberFormatException ex) {
                archiveDays = 15;
            }
        } catch (Throwable e) {
            ErrorLog.logException(e);
            skip = true;
        }
		return !skip;
	}

}
