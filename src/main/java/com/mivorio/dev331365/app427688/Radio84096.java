/*
 * Runs a list screen for one radio playlist whose tracks come from resource arrays, either built
 * directly or loaded and expanded by the playlist manager service. Playback runs in a bound
 * AudioService and downloads in a bound AudioCacheService; buttons and menu items mostly send
 * intents to these services, and their broadcasts come back through receiver objects that onStart
 * registers and onStop unregisters. Those receivers and the helper objects made in the constructor
 * read and write this activity's package-private fields, chiefly playlist, audioService and the
 * cached views. List rows map to playlist indices by adding listOffset, and scroll position, modes
 * and dialog state are kept in preferences or the saved-instance bundle.
 */
package com.mivorio.dev331365.app427688;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio84096 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * One day in milliseconds (86,400,000, well inside int range), passed as the playlist's
	 * maximum age on a plain launch and on restart.
	 */
	private static final int PLAYLIST_STORAGE_CHECK_LIFETIME = 24 * 60 * 60 * 1000;
	/**
	 * Maximum age passed instead when onCreate restores track info state.
	 */
	private static final int RADIO_METADATA_CHECK_LIFETIME = 0;
	/**
	 * Dialog IDs for showDialog; onCreateDialog builds each one and onPrepareDialog fills it every
	 * time it shows.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Context menu group IDs; onContextItemSelected dispatches on the group while the item ID
	 * carries the row position.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_CACHE = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_SELECT = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_START_OVER = 18;
	private static final int MENU_GROUP_DELETE_CACHED_FILE = 19;
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate.
	 */
	private static final String CONFIG_KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String CONFIG_KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String CONFIG_KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String CONFIG_KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String CONFIG_KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String CONFIG_KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String CONFIG_KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String CONFIG_KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String CONFIG_KEY_TRACK_INFO_SCROLL = "TrackInfoScrollY";
	private static final String CONFIG_KEY_STATUS_TEXT = "StatusText";
	private static final String CONFIG_KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private static final String CONFIG_KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String CONFIG_KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static boolean sFirstLaunch = true;
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
	/**
	 * -1 means not yet read; onCreate fills it from the navigation index and onStart selects that
	 * item.
	 */
	int themeId = -1;
	private ImageView backgroundFrosting;
	private PlayerMode playerType = PlayerMode.STREAM;
	private TextView trackTitleView;
	private Radio84096$PlaylistManagerReceiver playlistManagerReceiver;
	private MenuItem refreshItem;
	/**
	 * Set when a refresh spinner is requested before the refresh menu item exists;
	 * onCreateOptionsMenu then shows it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; it follows whether the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	SeekBar seekBar;
	private boolean playlistIsExpandable;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TextView currentTimeView;
	/**
	 * Track whose info the progress dialog is fetching; saved in the bundle so a recreated
	 * activity keeps it.
	 */
	AudioItem pendingTrackItem;
	TaskCallback infoTask;
	private Toast toast = null;
	/**
	 * onStart binds only when this and serviceBinding are both false, and onStop unbinds when
	 * either is set.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * Playlist shown in the list; the playlist receiver replaces it with the manager's result, and
	 * it may or may not be the object the service plays.
	 */
	Playlist playlist;
	/**
	 * Bound playback service, or null before binding and after onDestroy.
	 */
	AudioService audioService;
	/**
	 * Ringtone, notification and alarm entries default to off; the share entry defaults to on and
	 * the share action provider to off.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;
	boolean optionsEnabled = false;
	private boolean retainingConfig;
	/**
	 * Added to list row positions to get playlist indices; at its default of 0 the two coincide.
	 */
	private int listOffset;
	private Radio84096$SetRingtoneReceiver setRingtoneReceiver;
	private final Handler handler = new Handler();
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	/**
	 * When set, the next refreshList starts track 0 if the service is idle or stopped on a
	 * different playlist, then clears it; onCreate resets it.
	 */
	boolean pendingSync;
	private Radio84096$AudioServiceReceiver audioServiceReceiver;
	private Radio84096$AudioCacheServiceReceiver cacheReceiver;
	private RadioCacheRefreshTask84096 loadTask;
	/**
	 * Whether the cache service is bound: onStart binds only while false, and onStop unbinds and
	 * clears it when true.
	 */
	boolean ready;
	/**
	 * List scroll state restored from the bundle and applied once in onResume.
	 */
	private Parcelable listState;
	private int lastRotation = -1;
	/**
	 * Last title passed to setTrackTitle, kept even when the view is missing so it can be saved
	 * and compared with the no-track text.
	 */
	String statusText;
	AudioCacheService audioCacheService;
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	ProgressTimer progressTicker;
	Runnable progressUpdater;

	/**
	 * Helper objects receive this activity at construction, before any lifecycle call, so they can
	 * reach its fields from the first bind onward.
	 */
	public Radio84096() {
		progressTicker = new ProgressTimer(new TitleBlinkTask84096(this));
		progressUpdater = new ProgressUpdateTask84096(this);
		audioConnection = new PlaybackServiceConnection84096(this);
		cacheConnection = new CacheServiceConnection84096(this);
	}

	/**
	 * Builds share text for one item. A blank title falls back to the URI alone; otherwise any of
	 * song title, artist and album are added in parentheses, then the URI if the item allows
	 * sharing it. For example title "Late Show", song "Intro", no artist and album "Live" give
	 * "Late Show (Intro, Live)". The label always goes through the listening_to string, and a null
	 * item formats an empty label.
	 */
	private String buildTrackLabel(AudioItem trackItem) {
		String label = "";

		if (trackItem != null) {
			// Start with the display name
			label = trackItem.getTitle();

			// If the name is blank, fall back to the item's URI
			if (label == null || label.length() == 0) {
				String trackTitle = trackItem.getUri();
				if (trackTitle != null && trackTitle.length() > 0) {
					label = trackItem.getUri();
				} else {
					label = "";
				}
			} else {
				// Include the title, artist and album if available
				String title = trackItem.getSongTitle();
				String artist = trackItem.getArtist();
				String album = trackItem.getAlbum();
				boolean includesTitle = (title != null && title.length() > 0);
				boolean includesArtist = (artist != null && artist.length() > 0);
				boolean includesAlbum = (album != null && album.length() > 0);
				if (includesTitle || includesArtist || includesAlbum) {
					label += " (";
					if (includesTitle) {
						label += title;
						if (includesArtist) {
							label += ", " + artist;
						}
						if (includesAlbum) {
							label += ", " + album;
						}
					} else if (includesArtist) {
						label += artist;
						if (includesAlbum) {
							label += ", " + album;
						}
					} else if (includesAlbum) {
						label += album;
					}
					label += ")";
				}

				// Append the URI if the item allows sharing it
				if (trackItem.shouldShareUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += trackItem.getUri();
				}
			}
		}

		// Now format the message using localized text
		return getString(R.string.listening_to, label);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the position holds an
	 * item, the item is not a live stream, and for the ringtone type that the device has a phone
	 * radio; each failure shows a toast. Passing all checks starts SetRingtoneService with the
	 * item, playlist folder and type, and its outcome arrives on SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int ringType) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem trackItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					trackItem = playlist.getItem(position);
				}

				if (trackItem != null) {
					if (trackItem.getType().isLiveStream()) {
						// ringtoneTypeName throws for any type other than the three
						// RingtoneManager constants, and every caller here passes one of them.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringType)), Toast.LENGTH_LONG).show();
					} else if (!this.hasPhoneRadio() && ringType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent serviceIntent = new Intent(Radio84096.this, SetRingtoneService.class);
						serviceIntent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_ITEM", trackItem);
						serviceIntent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceIntent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_TYPE", ringType);
						this.startService(serviceIntent);
					}
				} else {
					Toast.makeText(Radio84096.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(Radio84096.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// Can't write to external storage
			Toast.makeText(Radio84096.this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to read the saved JSON playlist, passing the allowed age in
	 * milliseconds; the answer comes back as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which
	 * triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadPlaylist = new Intent("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.action.LOAD", null,
				this, Radio84096_PlaylistManager.class);
		loadPlaylist.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84096_playlist.json");
		loadPlaylist.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(loadPlaylist);
	}

	/**
	 * Binds the current playlist to the list, restores the scroll saved by savePlaybackState, and
	 * may start playback when pendingSync is set. A null listView skips everything, including the
	 * pendingSync handling.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {

			// assign (or reassign) playlist to the list adapter
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio84096));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences playbackState = this.getPreferences(Context.MODE_PRIVATE);
			if (playbackState != null) {
				// Defaults of 0 and 0 put a list with no saved state at its top.
				int listIndex = playbackState.getInt("listIndex", 0);
				int listTop = playbackState.getInt("listTop", 0);
				ListView list = this.getListView();
				list.setSelectionFromTop(listIndex, listTop);
			}

			// Start playback from the first track if the service is waiting
			// for it
			if (pendingSync && playlist != null && audioService != null) {
				// Start track 0 when the service has nothing, or has stopped on another playlist;
				// a service stopped on this same playlist is left alone. pendingSync is cleared
				// whether or not playback starts.
				boolean syncPlaylists = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !syncPlaylists)) {
					this.playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	/**
	 * Writes the mode to the activity's playlist and to the service's playlist object, which may
	 * be the same object, and persists its name under PLAYLIST_MODE. A null or empty message shows
	 * no toast, which is how the options menu calls it.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences audioPrefs = getSharedPreferences(
				"com.mivorio.dev331365.app427688.AudioActivity", Context.MODE_PRIVATE);
		if (audioPrefs != null) {
			SharedPreferences.Editor prefsEditor = audioPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				prefsEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, but the service is told through setRepeatMode and the name
	 * is saved under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences audioPrefs = getSharedPreferences(
				"com.mivorio.dev331365.app427688.AudioActivity", Context.MODE_PRIVATE);
		if (audioPrefs != null) {
			SharedPreferences.Editor prefsEditor = audioPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Reuses one Toast, so quick repeated toggles replace the visible text instead of queueing
	 * several toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Pause shows and play hides only when playing is true and this activity's playlist is the one
	 * the service plays; every other case shows play. Each button is looked up on first use and
	 * skipped if the layout lacks it.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean viewingActivePlaylist = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (viewingActivePlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (viewingActivePlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Whether the audio cache holds a downloaded file for the given URI
	boolean isFileCached(String uri) {
		// Short-circuits so getFilePath is only called with a bound cache service and a non-empty
		// URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Makes position current in the activity's playlist, hands that playlist to the service and
	 * starts the service's play action with the index. Nothing is sent when the service is unbound
	 * or the adapter returns no item.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem trackItem = (AudioItem) getListAdapter().getItem(position);
		if (trackItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setResumeOnStart(false);
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				serviceIntent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", position);
				this.startService(serviceIntent);
				// Dropping the cached title view makes refreshPlaybackUi set the title from the
				// service again, since it does so only when this field is null; setTrackTitle
				// finds the view anew.
				trackTitleView = null;
				// An unbound activity binds with the same intent; a bound one refreshes the
				// controls right away.
				if (!serviceConnected) {
					serviceBinding = true;
					this.bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
				} else {
					this.refreshPlaybackUi();
				}
			}
		}
	}

	// Point the service at the given playlist, keeping its current track
	void syncServicePlaylist(Playlist newPlaylist) {
		// A null service or playlist does nothing.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds the activity's own playlist object, no index
				// reconciliation happens and only the state is copied.
				if (!servicePlaylist.equals(playlist)) {
					// A service playing a non-matching playlist, other than the activity's own, is
					// left untouched.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if its item equals the service's current
					// item; otherwise the current item is looked up in the new list, first as an
					// item and then by URI. For example, a service index of 3 whose item differs
					// from the current item, found at 5 in the new list, makes 5 current.
					if (servicePlaylistIndex == -1
							|| !AudioItem.areEqual(servicePlaylist.getItem(servicePlaylistIndex),
									audioService.getCurrentItem())) {
						AudioItem serviceTrackItem = audioService.getCurrentItem();
						if (serviceTrackItem != null) {
							servicePlaylistIndex = newPlaylist.indexOf(serviceTrackItem);
							if (servicePlaylistIndex == -1) {
								servicePlaylistIndex = newPlaylist.indexOfUri(serviceTrackItem.getUri());
							}
						} else {
							servicePlaylistIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own current index
					// as it is.
					if (newPlaylist.isValidIndex(servicePlaylistIndex)) {
						newPlaylist.setCurrentIndex(servicePlaylistIndex);
					}
				}
				// Copies the service's player state onto the new playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, in which case no index or state is
			// copied first.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	void setTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String name = null;

		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;

		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	/**
	 * statusText is set even if the view is not found, so the text still reaches the saved state
	 * and the receivers' no-track checks.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Starts a rebuild of the playlist from the resource arrays in the manager service. The
	 * builder gets the path, modes and owner but no tracks; the track resource IDs travel in the
	 * intent, and the manager is asked to save once done. The result comes back as
	 * PLAYLIST_EXPANDED, where the receiver restores the previous repeat mode over the OFF set
	 * here.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Radio84096_PlaylistManager.class);
		// This local shadows the field, so the activity's playlist stays in place until the
		// manager's result arrives.
		Playlist playlist = new PlaylistBuilder(this)
			.setPath("Radio84096/radio_playlist_427688_331365_84096")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(this.getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(this.getClass().getName()).build();

		if (playlist != null) {
			// Registered with the manager before the EXPAND intent is sent.
			Radio84096_PlaylistManager.setCurrentPlaylist(playlist);

			serviceIntent
					.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID", R.array.Radio84096_track_files);
			serviceIntent
					.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio84096_track_titles);
			serviceIntent
					.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio84096_track_descriptions);
			serviceIntent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio84096_track_types);
			serviceIntent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84096_playlist.json");
			serviceIntent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);

			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
			showRefreshProgress();
		} else {
			// Without a built playlist, the list is redrawn with whatever playlist the activity
			// already holds.
			Toast.makeText(Radio84096.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();
			refreshList(getListView());
		}
	}

	/**
	 * Takes the mode from the activity's playlist first, then from the service, and falls back to
	 * SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode activePlaylistMode = null;
		if (activePlaylistMode == null) {
			if (playlist != null) {
				activePlaylistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				activePlaylistMode = audioService.getPlaylistMode();
			} else {
				activePlaylistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return activePlaylistMode;
	}

	/**
	 * Saves the first visible row and its top pixel offset, which refreshList feeds to
	 * setSelectionFromTop; for example row 12 scrolled 30 pixels up saves 12 and -30. Player state
	 * and current track are saved only when a playlist exists.
	 */
	private void savePlaybackState() {
		int listIndex = this.getListView().getFirstVisiblePosition();
		View firstChild = this.getListView().getChildAt(0);
		int listTop = (firstChild == null) ? 0 : firstChild.getTop();
		SharedPreferences playbackState = this.getPreferences(Context.MODE_PRIVATE);

		if (playbackState != null) {
			SharedPreferences.Editor prefsEditor = playbackState.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", listIndex);
				prefsEditor.putInt("listTop", listTop);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Uses matches rather than identity, so an equivalent playlist object held by the service
	 * still counts; false while unbound or without a playlist.
	 */
	final boolean isPlayingPlaylist() {
		boolean playingList = false;
		if (audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist())) {
			playingList = true;
		}
		return playingList;
	}

	/**
	 * Stops the ticker and leaves the time visible, but only once the time view has been looked
	 * up; before that the call does nothing.
	 */
	void stopProgressTicker() {
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Assumes a radio when no TelephonyManager is available; only PHONE_TYPE_NONE reports none.
	 */
	private boolean hasPhoneRadio() {
		boolean hasRadio = true;
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			if (telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasRadio = false;
			}
		}
		return hasRadio;
	}

	/**
	 * When the service has a current track, the text is its now-playing text, skipped if empty or
	 * the no-track string, plus the item's URI if it may be shared; otherwise the playlist's
	 * current item goes through buildTrackLabel. A still-empty result falls back to the app title.
	 */
	private Intent buildShareIntent() {
		String trackLabel = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null 
					&& title.length() > 0
					&& !title.equals(this.getString(R.string.no_track))) {
				trackLabel = getString(R.string.listening_to, title);
			}

			AudioItem trackItem = audioService.getCurrentItem();
			if ((trackItem != null) && trackItem.shouldShareUri()) {
				if (trackLabel.length() > 0) {
					trackLabel += " ";
				}
				trackLabel += trackItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackLabel = buildTrackLabel(playlist.getCurrentItem());
		}

		// Make sure we've got text
		if (trackLabel.length() == 0) {
			String appName = ActionBarHelper.getAppTitle(this, themeId);
			trackLabel = getString(R.string.listening_to, appName);
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
		return shareIntent;
	}

	/**
	 * The refresh item exists only after onCreateOptionsMenu, so an earlier request is remembered
	 * in startProgressWhenReady and replayed there.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Zeroes the seek bar, looked up on first use, and the time text.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Clears the deferred flag as well, so a later onCreateOptionsMenu does not bring the spinner
	 * back.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Does nothing unless the service is bound and playing this activity's playlist. The title is
	 * set only when the title view has been dropped, as playTrack and onStop do. While playing,
	 * one progressUpdater run is posted on the time view after 1000 ms.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				// A position of -1 is shown as 0:00.
				int duration = audioService.getCurrentPosition();
				if (duration != -1) {
					setTimeText(TimeFormatter.format(duration));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(this.progressUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The SAVE intent carries only the file name; the playlist to save is set as the manager's
	 * current playlist just before the intent is sent.
	 */
	final void savePlaylist() {
		Intent savePlaylist = new Intent("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.action.SAVE", null,
				this, Radio84096_PlaylistManager.class);
		savePlaylist.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84096_playlist.json");
		Radio84096_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylist);
	}

	void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Redraws the rows' cache marks and runs the cache task again, which brings the cache
	 * index in line with the files and the player.
	 */
	void refreshCacheState() {
		// Cancels any running refresh task so only the newest one works, then redraws the rows at
		// once rather than after the task.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new RadioCacheRefreshTask84096();
		// The task needs its activity set before execute.
		loadTask.activity = this;
		loadTask.execute();
		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// Ad handling runs before the default back behaviour.
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// The service gets the activity's playlist before play, and the index sent is
					// that playlist's current index, or 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					serviceIntent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
					this.startService(serviceIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					this.startService(serviceIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					this.startService(serviceIntent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
					// isPlayingPlaylist has already checked that audioService is non-null.
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					this.startService(serviceIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					this.startService(serviceIntent);
				} else if (playlist != null) {
					playlist.next(TrackAdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Without a playlist the cycle starts from OFF, so the first tap selects
				// ONE_TRACK.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;

				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = false;

		int itemIndex = menuItem.getItemId();
		if (itemIndex != -1) {
			int itemPosition = itemIndex + listOffset;

			switch (menuItem.getGroupId()) {
			case MENU_GROUP_RINGTONE:
				// These enable flags are the same ones that decide whether onCreateContextMenu
				// adds the entries.
				if (ringtoneMenuEnabled) {
					setAsRingtone(itemPosition, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;

			case MENU_GROUP_NOTIFICATION:
				if (notificationMenuEnabled) {
					setAsRingtone(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;

			case MENU_GROUP_ALARM:
				if (alarmMenuEnabled) {
					setAsRingtone(itemPosition, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;

			case MENU_GROUP_TRACK_INFO:
				AudioItem trackItem = null;
				if (playlist != null) {
					trackItem = playlist.getItem(itemPosition);
					if (trackItem != null) {
						trackItem.getType().isLiveStream();
						// The item is stored before showDialog because onPrepareDialog for this
						// dialog reads pendingTrackItem to start the fetch.
						pendingTrackItem = trackItem;

						// Display progress dialog while scanning for Info
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;

			case MENU_GROUP_SHARE:
				if (shareMenuEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem trackItem2 = playlist.getItem(itemPosition);
						if (trackItem2 != null) {
							// buildTrackLabel returns formatted text; if that is empty the app
							// title is used instead.
							String text = buildTrackLabel(trackItem2);

							// Make sure we've got text
							if (text.length() == 0) {
								String appName = ActionBarHelper.getAppTitle(this, themeId);
								text = getString(R.string.listening_to, appName);
							}

							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast
									.makeText(
											this,
											R.string.error_could_not_get_selected_item,
											Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				handled = true;
				break;

			case MENU_GROUP_PLAY:
				playTrack(itemPosition);
				handled = true;
				break;

			case MENU_GROUP_SELECT:
				playTrack(itemPosition);
				handled = true;
				break;

			case MENU_GROUP_PAUSE:
				if (audioService != null && playlist != null) {
					// Pause and stop act only when this row is the current track of the playlist
					// the service is playing.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
						audioService.updatePlaylist();
						audioService.setResumeOnStart(false);

						Intent serviceIntent = new Intent(audioService
								.getPauseAction(), null, this, audioService.getClass());
						this.startService(serviceIntent);

					}
				}
				handled = true;
				break;

			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
						audioService.updatePlaylist();
						audioService.setResumeOnStart(false);

						Intent serviceIntent = new Intent(audioService
								.getStopAction(), null, this, audioService.getClass());
						this.startService(serviceIntent);
					}
				}
				handled = true;
				break;

			case MENU_GROUP_START_OVER:
				// Start over zeroes the cached progress for the row whenever the cache service is
				// bound, and also resets the player when the row is the service's current track.
				// The rows redraw only when one of these happened.
				if (audioService != null && playlist != null) {
					boolean serviceUpdated = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemPosition)) {
						audioService.updatePlaylist();
						audioService.setResumeOnStart(false);

						audioService.resetPlayer();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(itemPosition), 0);
						}
						serviceUpdated = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(itemPosition), 0);
							serviceUpdated = true;
						}
					}

					if (serviceUpdated) {
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				handled = true;
				break;

			case MENU_GROUP_CACHE:
				if (playlist != null) {
					AudioItem trackItem2 = playlist.getItem(itemPosition);
					if (trackItem2 != null) {
						// Put this in the download queue
						if (trackItem2.isCacheable()) {
							if (!trackItem2.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(trackItem2.getUri(),
											false, true);
								} else {
									Intent downloadIntent = new Intent(
											"com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD",
											null, this
													.getApplicationContext(),
											AudioCacheService.class);
									downloadIntent.putExtra(
											"com.mivorio.dev331365.app427688.extra.FROM_URI",
											trackItem2.getUri());
									downloadIntent.putExtra(
											"com.mivorio.dev331365.app427688.extra.AUTOPLAY",
											true);
									this.startService(downloadIntent);
								}
							}
						}
					}
				}

				handled = true;
				break;

			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem trackItem2 = playlist.getItem(itemPosition);
					if (trackItem2 != null) {
						// Put this in the download queue
						if (trackItem2.isCacheable()) {
							if (!trackItem2.getType().isLiveStream()) {
								// Same as the cache case, but with false for both the third
								// argument and AUTOPLAY.
								if (audioCacheService != null) {
									audioCacheService.download(trackItem2.getUri(),
											false, false);
								} else {
									Intent downloadIntent = new Intent(
											"com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD",
											null, this
													.getApplicationContext(),
											AudioCacheService.class);
									downloadIntent.putExtra(
											"com.mivorio.dev331365.app427688.extra.FROM_URI",
											trackItem2.getUri());
									downloadIntent.putExtra(
											"com.mivorio.dev331365.app427688.extra.AUTOPLAY",
											false);
									this.startService(downloadIntent);
								}
							}
						}
					}
				}

				handled = true;
				break;

			case MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs a bound cache service; there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem trackItem2 = playlist.getItem(itemPosition);
					if (trackItem2 != null) {
						audioCacheService.cancelDownload(trackItem2.getUri());
					}
				}

				handled = true;
				break;

			case MENU_GROUP_DELETE_CACHED_FILE:
				if (playlist != null) {
					AudioItem trackItem2 = playlist.getItem(itemPosition);
					if (trackItem2 != null) {
						// Deleting falls back to a DELETE intent when the cache service is
						// unbound.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(trackItem2.getUri());
						} else {
							Intent downloadIntent = new Intent(
									"com.mivorio.dev331365.app427688.AudioCache.action.DELETE", null, this
											.getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.mivorio.dev331365.app427688.extra.FROM_URI",
									trackItem2.getUri());
							this.startService(downloadIntent);
						}
					}
				}

				handled = true;
				break;

			default:
				// If we didn't handle it, enable super class to handle it
				handled = super.onContextItemSelected(menuItem);
				break;
			}
		} else {
			handled = super.onContextItemSelected(menuItem);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);

			// View.NO_ID (-1) lets the inflated layout keep its own root ID.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getNavigationIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.setupNavigation(this, actionBar, themeId);
		}

		final ListView listView = this.getListView();
		this.registerForContextMenu(listView);

		View rootView = findViewById(R.id.background_frosting);
		if (rootView != null) {
			rootView.setBackgroundColor(0x7f333333);
		}
		
		boolean restored = false;

		if (savedInstanceState != null) {
			// Restore our configuration
			showingTrackInfo = savedInstanceState
					.getBoolean(CONFIG_KEY_SHOWING_TRACK_INFO);
			pendingTrackItem = (AudioItem) savedInstanceState
					.getParcelable(CONFIG_KEY_GETTING_TRACK_INFO);
			// restored marks a track-info fetch or dialog that was live at save time; it later
			// selects the zero playlist age.
			restored = pendingTrackItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState
					.getString(CONFIG_KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState
					.getString(CONFIG_KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(CONFIG_KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState
					.getString(CONFIG_KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(CONFIG_KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(CONFIG_KEY_TRACK_INFO_DESCRIPTION);

			trackInfoScrollY = savedInstanceState.getInt(CONFIG_KEY_TRACK_INFO_SCROLL, 0);

			statusText = savedInstanceState.getString(CONFIG_KEY_STATUS_TEXT);
			if (statusText != null) {
				// Puts the saved title back before any service broadcast arrives.
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState
					.getBoolean(CONFIG_KEY_START_PROGRESS_WHEN_READY);
			needRefreshAction = savedInstanceState
					.getBoolean(CONFIG_KEY_NEED_REFRESH_ACTION);
			playlistIsExpandable = savedInstanceState
					.getBoolean(CONFIG_KEY_PLAYLIST_IS_EXPANDABLE);
		}

		// Any pending sync from a previous instance is dropped.
		pendingSync = false;

		// If the playlist manager is already running, leave the playlist to it
		if (Radio84096_PlaylistManager.isLoadingOrExpanding(this)) {
			// Only a fresh launch computes these flags; a recreated activity keeps the bundle
			// values.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Radio84096_track_types,
						R.array.Radio84096_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Radio84096_PlaylistManager.isExpanding(this)) {
				// The menu does not exist yet, so this request is deferred until
				// onCreateOptionsMenu.
				showRefreshProgress();
			}
		}
		// Otherwise create the playlist
		else {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Radio84096_track_types,
					R.array.Radio84096_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;

				// Load playlist with a 24 hour max age, or no max age when
				// track info is being restored
				int maxAge = RADIO_METADATA_CHECK_LIFETIME;
				// A plain launch allows a stored playlist up to a day old; a restore with track
				// info passes the zero age instead.
				if (!showingTrackInfo && !restored) {
					maxAge = PLAYLIST_STORAGE_CHECK_LIFETIME;
				}

				loadPlaylist(maxAge);
			} else {
				// A non-expandable playlist is built from the four resource arrays and shown at
				// once, with no manager round trip.
				playlist = new PlaylistBuilder(this)
					.setPath("Radio84096/radio_playlist_427688_331365_84096")
					.setTracks(this, R.array.Radio84096_track_files, R.array.Radio84096_track_titles,
						R.array.Radio84096_track_descriptions, R.array.Radio84096_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(this.getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
				refreshList(listView);
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.onCreate(this);
		ServiceHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int itemPosition = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(itemPosition)) {
				AudioItem trackItem = playlist.getItem(itemPosition);
				if (trackItem != null) {
					menu.setHeaderTitle(trackItem.getTitle());

					// Include the track info menu item 
					menu.add(MENU_GROUP_TRACK_INFO, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (ringtoneMenuEnabled) {
					// Include the ringtone menu item only if there's a phone
					if (hasPhoneRadio()) {
						menu.add(MENU_GROUP_RINGTONE,
								info.position, 0,
								R.string.audio_context_menu_ringtone);
					}
				}

				if (notificationMenuEnabled) {
					menu.add(MENU_GROUP_NOTIFICATION,
							info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}

				if (alarmMenuEnabled) {
					menu.add(MENU_GROUP_ALARM, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}

				if (shareMenuEnabled) {
					menu.add(MENU_GROUP_SHARE, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = DialogFactory.createDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder trackInfoBuilder = new AlertDialog.Builder(this);
			dialog = trackInfoBuilder
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new OkDialogListener84096(this))
					.setOnCancelListener(new CancelDialogListener84096(this)).create();
			break;

		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(this.getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new ProgressDialogCancelListener84096(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		// Set up the Share action
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingTrackItem = null;
		audioService = null;

		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		substitute: {
			int itemPosition = position + listOffset;
			if (itemPosition < 0) {
				break substitute;
			}
			playTrack(itemPosition);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		String playlistText = null;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				this.startService(serviceIntent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// Scroll position is saved first so refreshList can restore it when the rebuilt
			// playlist arrives.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				// Repeat items count as handled only when a playlist exists.
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			// isPlayingPlaylist guarantees playlist is non-null here; subtracting listOffset turns
			// the index back into a row position.
			if (isPlayingPlaylist() && playlist.getCurrentIndex() != -1) {
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
			} else {
				playlistText = this.getString(R.string.no_current_track);
				Toast.makeText(this, playlistText, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		}

		if (!handled) {
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}

		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onPause(this);
		super.onPause();

		savePlaybackState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DIALOG_TRACK_INFO:
			// Fields are filled only while showingTrackInfo is set.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView trackTitle = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (trackTitle != null) {
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0) {
							trackTitle.setText(trackInfoTitle);
						} else {
							trackTitle
									.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView
							.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView
							.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView
							.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView
							.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView
							.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView
							.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView
							.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll task is posted so it runs on a later pass of the
								// message loop, after this text change.
								scrollView.post(new ScrollToPositionTask84096(this,
										scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
			break;

		case DIALOG_GETTING_TRACK_INFO:

			// Start fetching the info for the pending track item
			AudioItem trackItem = pendingTrackItem;
			// The fetch task depends on the item: live streams use RemoteInfoTask on the URI,
			// assets use MetadataLoadTask on an asset descriptor, and other items use
			// LocalInfoTask on the URI. Each task is kept in infoTask so onDestroy can cancel it.
			if (trackItem != null) {
				if (trackItem.getType().isLiveStream()) {
					pendingTrackItem = trackItem;
					MetadataCallback84096 callback = new MetadataCallback84096(this, trackItem);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					this.infoTask = task;
					task.execute(trackItem.getUri());
				} else {
					pendingTrackItem = trackItem;

					TrackInfoCallback84096 callback = new TrackInfoCallback84096(this, trackItem);
					if (trackItem.isAsset()) {
						final MetadataLoadTask task = new MetadataLoadTask(callback);
						this.infoTask = task;

						String filename;
						try {
							String playlistFolder = playlist != null ? playlist.getFolder() : null;
							// A null or empty folder uses the URI as the asset path; otherwise
							// they are joined with a slash, so folder "music" and URI "a.mp3" give
							// "music/a.mp3".
							if (playlistFolder == null 
									|| "".equals(playlistFolder)) {
								filename = trackItem.getUri();
							} else {
								filename = playlistFolder + "/"
										+ trackItem.getUri();
							}

							AssetFileDescriptor fd = getAssets().openFd(filename);
							task.execute(new AssetFileDescriptor[] {fd});
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackUpdateTask84096(this, trackItem));
							}
						}
					} else {
						LocalInfoTask task = new LocalInfoTask(callback);
						this.infoTask = task;
						task.execute(trackItem.getUri());
					}
				}
			} else {
				// We have no track item to get info for
				if (handler != null) {
					handler.post(new TrackInfoErrorToast84096(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistIsExpandable) {
			AdManager.onRestart();
			PlaylistStatus playlistStatus = Radio84096_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_STORAGE_CHECK_LIFETIME);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared after use so a later resume does not jump back to the old scroll position.
		if (listState != null) {
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackItem != null) {
			outState.putParcelable(CONFIG_KEY_GETTING_TRACK_INFO,
					pendingTrackItem);
		}

		outState.putBoolean(CONFIG_KEY_SHOWING_TRACK_INFO, showingTrackInfo);

		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					this.trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(CONFIG_KEY_TRACK_INFO_SCROLL,
							trackInfoScrollY);
				}
			}
		}

		outState.putString(CONFIG_KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(CONFIG_KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(CONFIG_KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(CONFIG_KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(CONFIG_KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(CONFIG_KEY_TRACK_INFO_DESCRIPTION,
				trackInfoDescription);

		outState.putBoolean(CONFIG_KEY_START_PROGRESS_WHEN_READY,
				startProgressWhenReady);
		outState.putBoolean(CONFIG_KEY_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(CONFIG_KEY_PLAYLIST_IS_EXPANDABLE,
				playlistIsExpandable);
		outState.putString(CONFIG_KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onStart(this);

		ActionBarHelper.selectNavigationItem(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlaybackMode(this);

		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev331365.app427688.audio.action.START", null, this,
					AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
			// Bind the service to this activity, creating it if needed
			this.bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
		}

		if (!ready) {
			bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter(AudioCacheService.BROADCAST_LOADED);
			cacheFilter.addAction(AudioCacheService.BROADCAST_DOWNLOADED);
			cacheFilter.addAction(AudioCacheService.BROADCAST_DELETED);
			cacheFilter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Radio84096$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, cacheFilter);
		}
		if (audioServiceReceiver == null) {
			IntentFilter nowPlayingFilter = new IntentFilter("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED");
			nowPlayingFilter.addAction("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED");
			nowPlayingFilter.addAction("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED");
			nowPlayingFilter.addAction("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED");
			nowPlayingFilter.addAction("com.mivorio.dev331365.app427688.broadcast.ERROR");
			nowPlayingFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio84096$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, nowPlayingFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio84096$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio84096$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}

		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (ready) {
			unbindService(cacheConnection);
			ready = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		if (playlistIsExpandable && !Radio84096_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds even while a bind is still in progress, matching the bindService call made in
		// onStart or playTrack.
		if (serviceConnected || serviceBinding) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		this.hideRefreshProgress();

		AdManager.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
