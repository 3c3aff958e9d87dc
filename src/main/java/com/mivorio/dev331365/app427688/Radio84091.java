/*
 * Shows a playlist of audio and radio tracks in a list, with player controls that send play,
 * pause, stop, previous and next requests to a bound AudioService, and a per-row context menu for
 * track info, sharing and setting sounds. The playlist is built straight from resource arrays, or,
 * when those resources can be expanded, it is loaded from or expanded into a JSON file by
 * Radio84091_PlaylistManager, which hands the result back through a static field and a broadcast.
 * onStart binds the player and cache services and registers four broadcast receivers, and onStop
 * unbinds and unregisters them, so receivers only fire between those two calls. The fields
 * playlist, audioService and audioCacheService are shared by the activity, its receivers and its
 * service connections, and audioService is null-checked before use throughout because it is only
 * set once the connection reports in.
 */
package com.mivorio.dev331365.app427688;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * List activity for one radio playlist; it is also the click listener for the play, pause and stop
 * buttons wired up in onCreate, and onClick also handles the previous, next, shuffle and repeat
 * ids.
 */
public class Radio84091 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Ids passed to showDialog; onCreateDialog builds the dialog for each id and onPrepareDialog
	 * fills it in or starts the metadata lookup.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING_TRACK_INFO = 3;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; LIST_STATE holds the
	 * same literal that onRestoreInstanceState reads.
	 */
	private static class Keys {
		static final String LIST_STATE = "listState";
		static final String GETTING_TRACK_INFO = "GettingTrackInfo";
		static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
		static final String TRACK_TITLE = "TrackInfoTitle";
		static final String TRACK_ALBUM = "TrackInfoAlbum";
		static final String TRACK_ARTIST = "TrackInfoArtist";
		static final String TRACK_YEAR = "TrackInfoYear";
		static final String TRACK_SHOUTCAST = "TrackInfoShoutcast";
		static final String TRACK_DESCRIPTION = "TrackInfoDescription";
		static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
		static final String SHOW_REFRESH_PROGRESS = "StartProgressWhenActionReady";
		static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
		static final String STATUS_TEXT = "StatusText";
		static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	}

	/**
	 * Preference keys in two stores: PLAYER_STATE and TRACK go to the activity's own preferences
	 * in saveListState, while PLAYLIST_MODE and REPEAT_MODE go to the shared "AudioActivity"
	 * preferences file.
	 */
	private static class Preferences {
		static final String PLAYER_STATE = "playerState";
		static final String TRACK = "currentTrack";
		static final String PLAYLIST_MODE = "PLAYLIST_MODE";
		static final String REPEAT_MODE = "REPEAT_MODE";
	}

	/**
	 * File name sent with every load, save and expand request to the playlist manager, so all
	 * three work on the same saved playlist.
	 */
	private static final String PLAYLIST_FILE = "Radio84091_playlist.json";
	/**
	 * History file name given to the ShareActionProvider in onCreateOptionsMenu.
	 */
	private static final String SHARING_HISTORY_FILE = "share_history.xml";

	private static boolean enabled = true;

	/**
	 * Static, so every instance of the activity shares it; onCreate asks it whether the home
	 * button should act as up for the "list" screen.
	 */
	private static ActionBarHelper2 navigationSettings = new ActionBarHelper2();

	// The theme applied to the action bar
	int themeId = -1;

	// The maximum age a saved playlist can have before it is reloaded
	private static final long MAX_PLLAYLIST_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	// The receiver that listens for changes to the playlist
	private PlaylistManagerReceiver playlistManagerReceiver;

	// The track whose information is being fetched
	AudioItem pendingTrackInfoItem;

	// The refresh item in the action bar
	private MenuItem refreshMenuItem;

	// A view that is used to display track information
	private View trackInfoView;

	// A task for obtaining track information
	TaskCallback trackInfoTask;

	/**
	 * Holds the RefreshCacheTask started by refreshCacheState; the previous one is canceled before
	 * a new one starts, and onStop cancels and clears it.
	 */
	private RefreshCacheTask trackInfoLoadTask;

	// The text shown as the track title
	String statusText;

	// True while the track info dialog is shown
	boolean showingTrackInfo;

	// True if the first track should be started once the list is shown
	boolean restoringPlaylist;

	// The saved state of the list view
	private Parcelable listState;

	// The listener that will update the UI when the player state changes
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Registered in onStart only while null, and unregistered and nulled in onStop, so each start
	 * registers it exactly once.
	 */
	private AudioCacheServiceReceiver cacheReceiver;

	// The listener for the results of setting a track as ringtone,
	// notification or alarm sound
	private SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Assigned in onStart from PodcastPreferences; the PlaylistMode used for shuffle is read
	 * through getPlaylistMode instead.
	 */
	private PlayerMode playlistMode = PlayerMode.STREAM;

	// The reusable toast instance.
	private Toast toast = null;

	/**
	 * The bound player service; it is set by the service connection, cleared in onDestroy, and
	 * stays null until binding completes, so callers test it before use.
	 */
	AudioService audioService;

	// The connection to the player service
	private ServiceConnection playerConnection = new SecondaryServiceConnection(this);

	// The connection to the audio cache service
	private ServiceConnection playlistConnection = new SecondaryCacheConnection(this);

	// The service used to cache audio files
	AudioCacheService audioCacheService;

	// True if the activity is bound to the player service
	boolean serviceBound = false;

	// True if the activity is binding to the player service
	private boolean serviceBinding = false;

	/**
	 * Checked in onStart and onStop: while false, onStart asks to bind the cache service; while
	 * true, onStop unbinds that connection and resets the flag.
	 */
	boolean pendingFlag;

	// Blinks the current time while playback is paused
	ProgressTimer progressHelper = new ProgressTimer(new SecondaryIndicatorBlinker(this));

	/**
	 * Looked up lazily by setCurrentTime; progressUpdater posts its delayed updates on this view.
	 */
	TextView currentTimeView;

	/**
	 * Looked up lazily by resetSeekBar; onStop nulls it so the next lookup finds the current view.
	 */
	SeekBar seekBar;

	/**
	 * Nulled by playTrack and onStop; updatePlaybackUi only rewrites the title while this is null,
	 * so nulling it forces the next update to show the now-playing text.
	 */
	private TextView trackTitleView;

	/**
	 * Released in onDestroy by dropping its drawables.
	 */
	private ImageView frostingView;

	/**
	 * Cached on first lookup; updatePlayPauseButtons repeats the lookup whenever one of these is
	 * still null.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// Enable the context menu options to set sounds and share tracks
	private boolean ringtoneAllowed = false;
	/**
	 * With these starting values, onCreateContextMenu adds only the share and track info options,
	 * and onContextItemSelected checks the same flags again before acting.
	 */
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;

	// Enable the share icon in the option menu
	private boolean shareEnabled = false;

	boolean seekingFlag = false;

	// A handler to post actions to the UI thread
	private final Handler handler = new Handler();

	// The rotation of the display when the activity was created
	private int displayRotation = -1;

	// The scroll position in the track info dialog
	int trackInfoScrollY;

	// Track title used to display metadata
	String trackInfoTitle;

	// Track album used to display metadata
	String trackInfoAlbum;

	// Track artist used to display metadata
	String trackInfoArtist;

	// Track year used to display metadata
	String trackInfoYear;

	// Shoutcast stream metadata
	String trackInfoShoutcast;

	// Track description
	String trackInfoDescription;

	/**
	 * True when the track resources can be expanded; it decides between a manager-backed load and
	 * a direct build in onCreate, and gates the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Remembers a spinner request made while the refresh menu item did not exist yet;
	 * onCreateOptionsMenu applies it once the item is inflated.
	 */
	private boolean showRefreshProgress;
	/**
	 * Keeps the refresh item in the options menu; when false, onCreateOptionsMenu removes it and
	 * refreshMenuItem stays null.
	 */
	private boolean needRefreshAction;

	// Added to a list position to get the playlist index
	private int positionOffset;

	// Updates the playback time while a track is playing
	Runnable progressUpdater = new SecondaryProgressUpdater(this);

	// The active playlist
	Playlist playlist;


	/**
	 * Redraws the rows' cache marks and runs the cache task again, which brings the cache
	 * index in line with the files and the player.
	 */
	void refreshCacheState() {
		// Cancel the running refresh first so that at most one RefreshCacheTask is active at a
		// time.
		if (trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
		}
		// The task is given the activity reference before execute, since it runs against this
		// activity.
		trackInfoLoadTask = new RefreshCacheTask();
		trackInfoLoadTask.radio = this;
		trackInfoLoadTask.execute();
		// Redrawing the rows right away shows the cache marks as they stand now, before the task
		// finishes.
		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Let the AdManager know before going back.
	 */
	@Override
	public void onBackPressed() {
		// AdManager is told before super, because super.onBackPressed may finish the activity.
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Describe an item as the text to share.
	 */
	private String describeItem(AudioItem audioItem) {
		String title;
		String artist;
		String album;
		String year;
		String description = "";
		String info;

		// A null item yields an empty title, which is still wrapped in the listening_to format at
		// the end.
		if (audioItem != null) {
			title = audioItem.getTitle();
			// With a title present, whichever of artist, album and year are non-empty are joined
			// after it in parentheses, in that order.
			if (title != null && title.length() > 0) {
				artist = audioItem.getArtist();
				album = audioItem.getAlbum();
				year = audioItem.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				// Example: title "Song", artist "Band", no album, year "1999" gives "Song (Band,
				// 1999)"; with only an album "Live" it gives "Song (Live)"; with none of the three
				// the title is left as it is.
				if (hasArtist || hasAlbum || hasYear) {
					info = title + " (";
					if (hasArtist) {
						info += artist;
						if (hasAlbum) {
							info += ", " + album;
						}
						if (hasYear) {
							info += ", " + year;
						}
					} else if (hasAlbum) {
						info += album;
						if (hasYear) {
							info += ", " + year;
						}
					} else if (hasYear) {
						info += year;
					}
					title = info + ")";
				}
				if (audioItem.shouldShareUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					description = audioItem.getUri();
					title += description;
				}
			} else {
				// Without a title the URI itself is described, or an empty string when the URI is
				// missing too.
				description = audioItem.getUri();
				if (description != null && description.length() > 0) {
					title = audioItem.getUri();
				} else {
					title = "";
				}
			}

		} else {
			title = "";
		}
		// Every path ends here, so the result is always the listening_to string formatted with the
		// assembled text.
		return (getString(R.string.listening_to, title));
	}

	/**
	 * Perform the selected context menu option.
	 * 
	 * @param item
	 *            the user-selected MenuItem
	 * @return true if the option was handled
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean handled;
		int itemId = item.getItemId();

		// An item id of -1 goes straight to the superclass; any other id is a list position set by
		// onCreateContextMenu.
		if (itemId != -1) {
			// The item id holds the list position of the selected row
			int index = positionOffset + itemId;
			// Groups 1 to 4 and 6 match the options added in onCreateContextMenu; the remaining
			// groups cover caching and playback of the selected row.
			switch (item.getGroupId()) {
			case 1:
				// The permission flags are checked again here, but the option counts as handled
				// either way, so the superclass never sees it.
				if (ringtoneAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if (shareAllowed) {

					// Builds a plain-text ACTION_SEND intent describing the row's item; a missing
					// playlist or item shows a toast instead, and only a built intent is started.
					Intent shareIntent = null;
					Playlist playlist;
					AudioItem audioItem;

					playlist = this.playlist;
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String text;

							text = describeItem(audioItem);
							// An empty description falls back to naming the application, as
							// createShareIntent does.
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			case 6:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {
						trackItem.getType().isLiveStream();
						// The item is kept as pending and the loading dialog is shown;
						// onPrepareDialog for that dialog starts the matching metadata task for
						// this item.
						pendingTrackInfoItem = trackItem;
						showDialog(DIALOG_LOADING_TRACK_INFO);
					}
				}
				handled = true;
				break;
			// Download and autoplay: live streams and items that cannot be cached are skipped; a
			// bound cache service is called directly, otherwise the same request is sent as a
			// DOWNLOAD intent with AUTOPLAY true.
			case 11:
				if (playlist != null) {
					// Download the selected item and play it
					AudioItem cacheItem = playlist.getItem(index);
					if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(cacheItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", cacheItem.getUri());
							intent.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Same as group 11 but without autoplay, which is why the last download argument and
			// the AUTOPLAY extra are both false here.
			case 12:
				if (playlist != null) {
					// Download the selected item
					AudioItem cacheItem = playlist.getItem(index);
					if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(cacheItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", cacheItem.getUri());
							intent.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case 13:
				// Canceling needs the bound cache service; there is no intent fallback for this
				// group.
				if (playlist != null && audioCacheService != null) {
					// Cancel the download of the selected item
					AudioItem cacheItem = playlist.getItem(index);
					if (cacheItem != null) {
						audioCacheService.cancelDownload(cacheItem.getUri());
					}
				}
				handled = true;
				break;
			// Groups 14 and 15 both start the selected track.
			case 14:
				// Play the selected item
				playTrack(index);
				handled = true;
				break;
			case 15:
				// Play the selected item
				playTrack(index);
				handled = true;
				break;
			// Pause only acts when the service plays this playlist and the row is its current
			// track; the service's playlist is refreshed and resume-on-start is turned off before
			// the pause action is sent.
			case 16:
				// Pause playback
				if (audioService != null) {
					if (playlist != null) {
						if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
							audioService.updatePlaylist();
							audioService.setResumeOnStart(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Stop follows the same checks and order as pause, but sends the stop action.
			case 17:
				// Stop playback
				if (audioService != null) {
					if (playlist != null) {
						if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
							audioService.updatePlaylist();
							audioService.setResumeOnStart(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Clearing the cache of the track being played first resets the player and then zeroes
			// its download progress; for any other row only the progress is zeroed, which needs
			// the cache service. The list is redrawn only when progress was actually reset.
			case 18:
				// Clear cache
				if (audioService != null && playlist != null) {
					boolean updateAdapter = false;
					if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setResumeOnStart(false);
						audioService.resetPlayer();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						updateAdapter = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(index), 0);
						updateAdapter = true;
					}
					if (updateAdapter) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			// Deleting uses the bound cache service when there is one, otherwise a DELETE intent
			// carrying the item's URI starts the service.
			case 19:
				if (playlist != null) {
					// Delete the cached item
					AudioItem cacheItem = playlist.getItem(index);
					if (cacheItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(cacheItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", cacheItem.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			// Unknown groups go to the superclass.
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return (handled);
	}

	/**
	 * Prepare the interface and apply any saved state information.
	 * 
	 * @param savedInstanceState
	 *            application state data saved in the activity's
	 *            onSaveInstanceState method before the activity was destroyed
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// super.onCreate must run before setContentView and before the saved state is read.
		super.onCreate(savedInstanceState);

		boolean loadingPlaylist;

		setContentView(R.layout.audio_list);

		// The controls are inflated from radio_controls into the stub; NO_ID lets the inflated
		// view keep the id it has in its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			// When nothing was inflated the stub is hidden so it takes no space.
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) inflatedView.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// parseColor throws IllegalArgumentException for a malformed string, in
						// which case the layout's color stays.
						title.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException exc) {
						// Leave as defined in layout
					}
				}
			}
		}
		// Each button is looked up only if not cached yet, and gets this activity as its click
		// listener when found.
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

		// Obtain the saved theme selection, if available
		if (themeId == -1) {
			// -1 marks that no theme was picked yet, so the saved navigation index is read only
			// once per instance.
			themeId = ActionBarHelper.getNavigationIndex(this);
		}

		// Set the action bar options
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean hasTabs;
			boolean useParentAsUp;

			hasTabs = false;
			// The bar never has tabs here; whether home acts as up comes from the shared
			// navigation settings.
			useParentAsUp = navigationSettings.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setDisplayOptions(actionBar, hasTabs, useParentAsUp);
			ActionBarHelper.setupNavigation(this, actionBar, themeId);
		}

		ListView listView = getListView();

		// Add a context menu for the list
		registerForContextMenu(listView);

		// Set a color behind the list
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// An ARGB color: alpha 0x7f is about half opacity over a dark gray, so the background
			// shows through the list.
			background.setBackgroundColor(0x7f333333);
		}

		// Restore the saved activity, if any
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(Keys.SHOWING_TRACK_INFO);
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(Keys.GETTING_TRACK_INFO);
			// A lookup counts as in progress when a pending item was saved or the info dialog was
			// showing; either case later relaxes the playlist age limit.
			loadingPlaylist = pendingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(Keys.TRACK_TITLE);
			trackInfoAlbum = savedInstanceState.getString(Keys.TRACK_ALBUM);
			trackInfoArtist = savedInstanceState.getString(Keys.TRACK_ARTIST);
			trackInfoYear = savedInstanceState.getString(Keys.TRACK_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(Keys.TRACK_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(Keys.TRACK_DESCRIPTION);
			// Missing scroll positions default to 0, the top of the dialog.
			trackInfoScrollY = savedInstanceState.getInt(Keys.TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(Keys.STATUS_TEXT);
			// The title view is only written when a status text was saved, so a fresh layout keeps
			// its default text otherwise.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// These three flags come back from the bundle; the branch below may recompute
			// playlistExpandable when the manager is idle.
			showRefreshProgress = savedInstanceState.getBoolean(Keys.SHOW_REFRESH_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(Keys.NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(Keys.PLAYLIST_EXPANDABLE);
		} else {
			loadingPlaylist = false;
		}
		// Cleared so updateListView does not start the first track automatically.
		restoringPlaylist = false;

		// When the manager is idle, a new load or build starts; when it is busy, no second request
		// is made and its pending broadcast supplies the playlist.
		if (!Radio84091_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio84091_track_types, R.array.Radio84091_track_files);
			if (playlistExpandable) {
				// Load the saved playlist; it is expanded if none is available
				needRefreshAction = true;
				long maxAgeMillisecs = MAX_PLLAYLIST_AGE_MILLISECS;
				if (showingTrackInfo || loadingPlaylist) {
					// Accept any saved playlist while track info is in use
					maxAgeMillisecs = 0;
				}
				// The load is asynchronous: playlist stays null until PLAYLIST_LOADED arrives, or
				// PLAYLIST_NOT_LOADED makes the receiver call expandPlaylist.
				loadPlaylist(maxAgeMillisecs);
			} else {
				// Non-expandable resources are built directly from the four arrays; playlist is
				// still null here, so getPlaylistMode takes the service's mode or SEQUENTIAL.
				playlist = new PlaylistBuilder(this).setPath("Radio84091/radio_playlist_427688_331365_84091")
						.setTracks(this, R.array.Radio84091_track_files, R.array.Radio84091_track_titles,
								R.array.Radio84091_track_descriptions, R.array.Radio84091_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				// The playlist exists synchronously here, so the adapter can be bound at once.
				updateListView(listView);
			}
		} else {
			// With a saved bundle the restored expandable and refresh flags are kept; on a fresh
			// start they are computed from the resources.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio84091_track_types, R.array.Radio84091_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio84091_PlaylistManager.isExpanding(this)) {
				// The options menu does not exist yet during onCreate, so showRefreshing only
				// records the request in showRefreshProgress.
				showRefreshing();
			}
		}
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.onCreate(this);

		ServiceHelper.init(this);

		// Get the initial display orientation
		WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// info.position is the row in the list; adding positionOffset gives the playlist index.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + positionOffset;
		// For an invalid index no options are added, leaving only whatever the superclass put in
		// the menu.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			// Each option carries the list position as its item id
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Every option uses the list position as its item id, which onContextItemSelected
				// turns back into a playlist index.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone option also requires telephony hardware, as reported by isPhone.
			if (ringtoneAllowed && isPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.createDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			// The inflated view is kept in a field so onPrepareDialog can fill its texts and
			// onSaveInstanceState can read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogDismissListener(this))
					.setOnCancelListener(new LoadingCancelListener(this)).create();
			break;
		case DIALOG_LOADING_TRACK_INFO: {
			// An indeterminate spinner; canceling it is handled by CancelTrackLoadListener, and
			// the actual lookup starts in onPrepareDialog.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTrackLoadListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		// The list menu is inflated first, then the default menu, so the two sets of items appear
		// in that order.
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share intent is built when the menu is created, so it describes the track
				// playing at that moment.
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName(SHARING_HISTORY_FILE);
				actionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The item is kept so showRefreshing and hideRefreshing can swap its action view, and a
		// spinner request recorded earlier is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				showRefreshing();
			}
		} else {
			// Clearing the field makes later showRefreshing calls record the request instead of
			// touching a removed item.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return (super.onCreateOptionsMenu(menu));
	}

	/**
	 * Handle a click on one of the player controls.
	 * 
	 * @param view
	 *            the view that was clicked by the user
	 */
	@Override
	public void onClick(View view) {
		Intent intent;

		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				// Play hands this playlist to the service and asks it to play the current index,
				// or index 0 when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;

					intent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
				break;
			case R.id.pause:
				// Pause and stop are forwarded to the service whatever playlist it is playing.
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);

				}
				break;
			case R.id.prev:
				// When the service plays this playlist it steps the track; otherwise only the
				// local current index moves and the rows are redrawn.
				if (isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(TrackAdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.indicator_shuffle_box:
				// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches
				// to SEQUENTIAL.
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
				break;
			case R.id.indicator_repeat_box:
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the cycle
				// starts from OFF.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Set the selected item as the requested sound.
	 * 
	 * @param index
	 *            the playlist index of the item to set
	 * @param type
	 *            the sound type to change
	 */
	private void setAsRingtone(int index, final int type) {

		AudioItem item;
		String label;

		// Setting any sound needs mounted external storage; otherwise the toast names the sound
		// type through getTypeLabel.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range index is treated like a missing item.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				if (item != null) {
					// Live streams cannot be saved as sounds, and the ringtone is refused on
					// devices without telephony.
					if (item.getType().isLiveStream()) {
						label = getTypeLabel(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, label), Toast.LENGTH_LONG).show();
					} else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// SetRingtoneService does the work with the item, the playlist folder and
						// the sound type; its result comes back as a broadcast to
						// SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);

						intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			label = getTypeLabel(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, label), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Load a playlist saved in persistent storage.
	 * 
	 * @param maxAgeMilliseconds
	 *            the maximum age of the saved playlist in milliseconds
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		// Asynchronous: the manager reads PLAYLIST_FILE, rejects copies older than the given age,
		// and answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.action.LOAD", null, this,
				Radio84091_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	/**
	 * Bind the list to its adapter and restore its position.
	 * 
	 * @param listView
	 *            the ListView to initialize
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			// Apply the new list
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio84091));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// Restore the first visible position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// With restoringPlaylist set, the first track starts when the service is stopped, or
			// paused on another playlist (&& binds tighter than ||); a service paused on this
			// playlist is left alone. The flag is cleared either way.
			if (restoringPlaylist && playlist != null && audioService != null) {
				boolean isThisPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !isThisPlaylist) {
					playTrack(0);
				}
				restoringPlaylist = false;
			}
		}
	}

	/**
	 * Set the playlist to use the selected playback mode.
	 * 
	 * @param playlistMode
	 *            the new playlist mode
	 * @param message
	 *            a message describing the new state
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {

		Playlist serviceList;
		Playlist uiList;
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		// The mode is set on both the screen's playlist and the service's playlist, since they may
		// be separate objects.
		uiList = playlist;
		if (uiList != null) {
			uiList.setPlaylistMode(playlistMode);
		}
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		} else {
			serviceList = null;
		}
		if (serviceList != null) {
			serviceList.setPlaylistMode(playlistMode);
		}

		// Save the selected mode
		prefs = getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString(Preferences.PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}

		// Options-menu callers pass null, so only the button toggles show a toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Set the playlist repeat mode.
	 * 
	 * @param repeatMode
	 *            the new playlist repeating mode
	 * @param message
	 *            an optional status message
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {

		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		// The service takes the repeat mode through its own setter rather than through its
		// playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// Save the selected mode
		prefs = getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			editor = prefs.edit();
			if (editor != null) {
				editor.putString(Preferences.REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Show a message in the reusable toast.
	 * 
	 * @param message
	 *            the text to show
	 */
	private void showToast(final String message) {
		if (message != null && message.length() > 0) {

			// One Toast is reused, so rapid toggles replace its text instead of queuing several
			// toasts.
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
	 * Show either the play or the pause button.
	 * 
	 * @param turnOn
	 *            true to show the pause button while this playlist is playing
	 */
	private void updatePlayPauseButtons(boolean turnOn) {

		boolean showPause;

		// The pause button shows only when asked to and the service plays this playlist; whenever
		// both buttons exist, exactly one of them is visible.
		if (turnOn && isPlayingThisPlaylist()) {
			showPause = true;
		} else {
			showPause = false;
		}

		// ---- Play ----------------

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		// ---- Pause ---------------

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Start playing a track of this playlist.
	 * 
	 * Binds to the player service if the activity is not bound yet, otherwise
	 * updates the playback UI.
	 * 
	 * @param index
	 *            the index in the playlist of the item to play
	 */
	private void playTrack(int index) {

		Intent intent;
		AudioItem selectedItem;

		if (playlist != null) {
			// The current index moves even when no service is bound, so the row selection still
			// follows.
			playlist.setCurrentIndex(index);
		}
		selectedItem = (AudioItem) getListAdapter().getItem(index);
		// Nothing is sent to the service unless it is bound and the adapter returned an item for
		// the index.
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setResumeOnStart(false);

			// The play intent carries the track index, and the same intent is reused to bind when
			// no binding exists yet.
			intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", index);
			startService(intent);
			// Nulling the title view makes the next updatePlaybackUi rewrite the title for the new
			// track.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				this.bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Show the current playback time.
	 */
	void setCurrentTime(String time) {

		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Return true if the track with the given uri is in the audio cache.
	 */
	boolean isTrackCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty, and a file exists at
		// the path the service maps that URI to.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hand a new playlist to the service, keeping its current track where
	 * possible.
	 */
	private void replaceServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a bound service and a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds the screen's playlist, its current index is not
				// carried over; only the player state is copied below.
				if (!servicePlaylist.equals(playlist)) {
					// A service playlist that does not match the new one is left in place, and the
					// method returns without handing anything over.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept when it still points at the item being played;
					// otherwise the item is searched in the new playlist, first as an item and
					// then by URI. Example: service index -1 while playing X, and X sits at 2 in
					// the new list, gives index 2.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.areEqual(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index that is invalid for the new playlist, such as -1, leaves that
					// playlist's own current index unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new playlist takes over the service's player state so its rows show the
				// right play state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Stop blinking the current time and show it.
	 */
	private void stopTimeBlinking() {
		// Nothing happens until the time view has been looked up; the view is then made visible in
		// case blinking left it hidden.
		if (progressHelper != null && currentTimeView != null) {
			progressHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Start blinking the current time.
	 */
	void startTimeBlinking() {
		if (progressHelper != null) {
			// ProgressTimer drives the blinking through SecondaryIndicatorBlinker.
			progressHelper.start();
		}
	}

	/**
	 * Move the seek bar and the current time back to the start.
	 */
	private void resetSeekBar() {
		// The seek bar is looked up lazily and the time is reset even when no seek bar is found.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Listens for the service to broadcast a change in the player state or an
	 * error in the playback process.
	 * 
	 * Broadcasts are handled only while the service plays this playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * The receiver calls straight into the activity's fields and methods, so it is only
		 * registered between onStart and onStop.
		 */
		final Radio84091 activity;

		/**
		 * Create an instance of the receiver.
		 * 
		 * @param activity
		 *            a reference to the parent activity
		 */
		public AudioServiceReceiver(Radio84091 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action;

			action = intent.getAction();
			// Broadcasts are dropped unless the service is playing this activity's playlist.
			if (activity.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED".equals(action)) {

					String state;

					// The STATE extra must hold the name of a PlayerState constant; Enum.valueOf
					// throws for a null or unknown name.
					state = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.STATE");
					intent.getIntExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 0);
					switch (PlayerState.valueOf(state)) {
					// Preparing shows the now-playing title and the pause button and puts the time
					// back to 0:00.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					// Stopped resets the seek bar and shows the play button; the title is blanked
					// unless it already shows the no_track text.
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopTimeBlinking();
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					// Playing refreshes the whole playback UI, which also schedules the one-second
					// time update.
					case Playing:
						activity.updatePlaybackUi();
						activity.updatePlayPauseButtons(true);
						activity.stopTimeBlinking();
						break;
					case Paused:
						// Paused shows the play button and blinks the elapsed time.
						activity.updatePlayPauseButtons(false);
						activity.startTimeBlinking();
						break;
					default:
						break;
					}
					// After any state change the rows are redrawn so their play marks follow the
					// player.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// Both branches show the formatted position; only the first also moves the
						// seek bar, which may not have been looked up yet.
						int position = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTime(TimeFormatter.format(position));
					} else {
						int position = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
						activity.setCurrentTime(TimeFormatter.format(position));
					}
				} else if ("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.NOW_PLAYING_TEXT");
					// Empty text shows no_track. Non-empty text while stopped becomes "" unless
					// the title already shows no_track, in which case the new text is shown.
					if (text == null || text.length() == 0) {
						text = activity.getString(R.string.no_track);
					} else {
						if (activity.audioService != null) {
							if (activity.audioService.getState() == PlayerState.Stopped) {
								if (activity.statusText != null) {
									// Clear the track title
									if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
										text = "";
									}
								}
							}
						}
					}
					activity.setTrackTitle(text);
				} else if ("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED".equals(action)) {
					// Nothing to do when the track changes
				} else if ("com.mivorio.dev331365.app427688.broadcast.ERROR".equals(action)) {

					String errorMessage = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.ERROR_MESSAGE");
					// A missing error message leaves the current title untouched.
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Listens for the results of setting a ringtone, notification sound or
	 * alarm sound.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio84091 activity;

		public SetRingtoneReceiver(Radio84091 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, Intent intent) {
			// The action is read and compared, but neither result changes anything on screen.
			String action = intent.getAction();
			// Neither result is shown by this activity
			if (!"com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev331365.app427688.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Listens for the playlist manager as it loads, expands and saves the
	 * playlist.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio84091 activity;

		public PlaylistManagerReceiver(Radio84091 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, Intent intent) {

			String action;

			action = intent.getAction();
			// startingPlaylist is computed before activity.playlist is replaced, so it compares
			// the service against the old playlist.
			if ("com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

				// Hand the new playlist to the service if it plays this playlist or none
				boolean startingPlaylist = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null
								|| activity.audioService.getPlaylist().matches(activity.playlist));
				// Repeat and shuffle modes are read from the old playlist before the swap so the
				// loaded one keeps the user's choices.
				RepeatMode repeatMode = activity.playlist != null ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				// The loaded playlist is passed through the manager's static field, not through
				// the intent.
				Playlist loadedPlaylist = Radio84091_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					// The service gets the new list first, then the adapter, then the list is
					// saved back through the manager.
					activity.replaceServicePlaylist(activity.playlist);
					activity.updateListView(activity.getListView());
					activity.savePlaylist();
					// When the service had no playlist or a matching one, it is given the new list
					// even if replaceServicePlaylist returned early.
					if (startingPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
					activity.updatePlaybackUi();
					// The elapsed time blinks again when the service is paused on this playlist.
					if (activity.audioService != null && activity.isPlayingThisPlaylist()
							&& activity.audioService.getState() == PlayerState.Paused) {
						activity.startTimeBlinking();
					}
				}
			} else if ("com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No saved playlist, so build it again
				activity.expandPlaylist();
			} else if ("com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Handled like PLAYLIST_LOADED but without saving, because expandPlaylist already
				// asked the manager to save after expanding; the spinner is hidden even when no
				// playlist arrived.
				boolean startingPlaylist = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null
								|| activity.audioService.getPlaylist().matches(activity.playlist));
				RepeatMode repeatMode = activity.playlist != null ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist expandedPlaylist = Radio84091_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					activity.playlist = expandedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.replaceServicePlaylist(activity.playlist);
					activity.updateListView(activity.getListView());
					if (startingPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
				}
				// Cancel the refresh icon
				activity.hideRefreshing();
			} else if ("com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				// Nothing to do once the playlist is saved
			} else if ("com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING hides
				// the spinner, and other statuses leave the screen unchanged.
				String message = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS");
				if (message != null) {

					PlaylistStatus status = PlaylistStatus.valueOf(message);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshing();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Receiver for audio cache broadcasts; none of them is handled here.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		/**
		 * Set by onStart after construction and before registration, since onReceive uses it
		 * without a check.
		 */
		Radio84091 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast in the onStart filter (loaded, downloaded, deleted, status change)
			// redraws the rows and reruns the cache task.
			activity.refreshCacheState();
		}
	}

	/**
	 * Return a label for the sound type. Accepts one of the {@code TYPE_*}
	 * constants of {@code RingtoneManager}.
	 * 
	 * @param type
	 *            the sound that will be set
	 * 
	 * @return the user-level label
	 */
	private String getTypeLabel(int type) {

		// Only the three RingtoneManager types have labels; any other value throws
		// IllegalArgumentException.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The literal matches Keys.LIST_STATE; onResume applies this state to the list and then
		// clears it.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onDestroy() {

		AudioService appService;

		// AdManager is told before super.onDestroy runs.
		AdManager.onDestroy(this);
		super.onDestroy();

		appService = audioService;
		// The running metadata task is canceled and the pending item dropped so no result reaches
		// a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		// Only the reference is dropped; the unbinding itself happens in onStop.
		audioService = null;

		// Release the frosting image
		if (frostingView != null) {
			// Clearing both drawables lets the frosting image be released.
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Play the selected item
		int index = position + positionOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled;
		PlaylistMode playlistMode;

		handled = true;
		switch (item.getItemId()) {
		case R.id.refresh:
			// The list position is saved before the expand starts, so updateListView can put the
			// list back afterwards.
			saveListState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			// A fresh intent is built on each tap, describing the current track at that moment.
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// The shuffle items set the mode and leave handled false, so ActionBarHelper and then
			// the superclass also see the item.
			playlistMode = PlaylistMode.SHUFFLE;
			setPlaylistMode(playlistMode, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			playlistMode = PlaylistMode.SEQUENTIAL;
			setPlaylistMode(playlistMode, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items only count as handled when a playlist exists; otherwise they fall
			// through to ActionBarHelper and the superclass.
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			// The list scrolls to the current track's row, the playlist index minus
			// positionOffset; example: index 7 with offset 0 selects row 7.
			if (isPlayingThisPlaylist() && this.playlist.getCurrentIndex() != -1) {
				getListView().setSelection(this.playlist.getCurrentIndex() - positionOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		default:
			handled = false;
		}
		if (!handled) {
			// Items not handled here are offered to ActionBarHelper first and then to the
			// superclass.
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			}
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return (handled);
	}

	@Override
	protected void onPause() {

		AdManager.onPause(this);

		super.onPause();

		// The list position and player state are saved on every pause, so updateListView can
		// restore them later.
		saveListState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		View artistHeading;
		View artistLine;
		TextView artistText;
		View albumHeading;
		View albumLine;
		TextView albumText;
		View yearHeading;
		View yearLine;
		TextView yearText;
		View shoutCastHeading;
		View shoutCastLine;
		TextView shoutCastText;
		View descriptionHeading;
		View descriptionLine;
		TextView descriptionText;

		// super.onPrepareDialog runs before this activity fills in the dialog.
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {

			TextView titleText;
			ScrollView scrollView;

			// The texts are filled only while showingTrackInfo is set, from the trackInfo fields
			// set by the lookup listeners or restored in onCreate.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						// An empty or missing title shows the track_has_no_title text instead.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					artistLine = trackInfoView.findViewById(R.id.artist_line);
					artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Each section shows its heading, divider and text only for a non-empty value
					// and hides all three otherwise, so a reused dialog drops rows left over from
					// an earlier track.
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
					albumHeading = trackInfoView.findViewById(R.id.album_heading);
					albumLine = trackInfoView.findViewById(R.id.album_line);
					albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
					yearHeading = trackInfoView.findViewById(R.id.year_heading);
					yearLine = trackInfoView.findViewById(R.id.year_line);
					yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
					shoutCastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					shoutCastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					shoutCastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutCastHeading != null) {
							shoutCastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutCastLine != null) {
							shoutCastLine.setVisibility(View.VISIBLE);
						}
						if (shoutCastText != null) {
							shoutCastText.setText(trackInfoShoutcast);
							shoutCastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutCastHeading != null) {
							shoutCastHeading.setVisibility(View.GONE);
						}
						if (shoutCastLine != null) {
							shoutCastLine.setVisibility(View.GONE);
						}
						if (shoutCastText != null) {
							shoutCastText.setVisibility(View.GONE);
						}
					}
					descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					descriptionLine = trackInfoView.findViewById(R.id.description_line);
					descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							// The saved scroll offset is applied in a posted runnable, after the
							// dialog has been laid out; this only happens when a description is
							// shown.
							scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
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
		} else if (id == DIALOG_LOADING_TRACK_INFO) {

			AudioItem trackItem;

			// The loading dialog starts the lookup for the pending item; the task is kept in
			// trackInfoTask so onDestroy can cancel it.
			trackItem = pendingTrackInfoItem;
			if (trackItem != null) {
				if (trackItem.getType().isLiveStream()) {
					// Audio stream metadata
					pendingTrackInfoItem = trackItem;
					// Live streams get their metadata from the remote stream through
					// RemoteInfoTask.
					SecondaryStreamMetadataListener listener = new SecondaryStreamMetadataListener(this, trackItem);
					RemoteInfoTask infoTask = new RemoteInfoTask(listener);
					trackInfoTask = infoTask;
					infoTask.execute(new String[] { trackItem.getUri() });
				} else {
					// Local audio metadata
					pendingTrackInfoItem = trackItem;
					SecondarySongInfoListener listener = new SecondarySongInfoListener(this, trackItem);
					// Packaged assets are opened by path, the playlist folder joined with the item
					// URI; example: folder "music" and URI "a.mp3" open "music/a.mp3", while a
					// null or empty folder opens "a.mp3".
					if (trackItem.isAsset()) {
						// Packaged asset metadata
						MetadataLoadTask loadTask = new MetadataLoadTask(listener);
						trackInfoTask = loadTask;
						try {
							String infoPath = trackItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + infoPath : infoPath;
							loadTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException exc) {
							// If the asset cannot be opened, the task and pending item are cleared
							// and SecondaryPlayTrackRunnable is posted with the item.
							exc.printStackTrace();

							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new SecondaryPlayTrackRunnable(this, trackItem));
							}
						}
					} else {
						// Other local tracks are read from their URI with LocalInfoTask.
						LocalInfoTask infoTask = new LocalInfoTask(listener);
						trackInfoTask = infoTask;
						infoTask.execute(new String[] { trackItem.getUri() });
					}
				}
			} else {
				// Without a pending item, RadioTrackErrorRunnable is posted instead of starting a
				// task.
				if (handler != null) {
					handler.post(new RadioTrackErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Create an intent to share track information or the name of the application.
	 * 
	 * @return an intent to share the application or the current track
	 */
	private Intent createShareIntent() {
		String text;
		Intent shareIntent;

		text = "";
		// With a track loaded in the service, the now-playing text is used unless it is empty or
		// the no_track text, and a shareable URI is appended after a space.
		if (audioService != null && audioService.hasCurrentTrack()) {
			// Describe the current track
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}

			// Add the stream address, if any
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		// When nothing could be described, the share text names the application.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}

		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		return shareIntent;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return (super.onPrepareOptionsMenu(menu));
	}

	@Override
	protected void onRestart() {

		PlaylistStatus status;

		super.onRestart();

		// Only expandable playlists are refreshed on restart: EXPANDED triggers a new expand,
		// SAVED a load limited to one day's age, and other statuses do nothing.
		if (playlistExpandable) {
			AdManager.onRestart();

			status = Radio84091_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Load the saved playlist, if available
				loadPlaylist(MAX_PLLAYLIST_AGE_MILLISECS);
			}
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Restore the list view if it was created using a saved state
		if (listState != null) {
			// The list state saved before recreation is applied once and then dropped.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		retainingConfig = true;
		return (super.onRetainNonConfigurationInstance());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Save the state of the list
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(Keys.LIST_STATE, listState);

		// The pending item is stored only when present, so onCreate reads null otherwise.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable(Keys.GETTING_TRACK_INFO, pendingTrackInfoItem);
		}
		outState.putBoolean(Keys.SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is saved only while the dialog is shown and its scroll view is found;
		// otherwise onCreate falls back to 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View v = trackInfoView.findViewById(R.id.scrollview);
				if (v != null) {
					trackInfoScrollY = v.getScrollY();
					outState.putInt(Keys.TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}

		// The track info strings are saved even when null, so the dialog can be refilled after
		// recreation.
		outState.putString(Keys.TRACK_TITLE, trackInfoTitle);
		outState.putString(Keys.TRACK_ALBUM, trackInfoAlbum);
		outState.putString(Keys.TRACK_ARTIST, trackInfoArtist);
		outState.putString(Keys.TRACK_YEAR, trackInfoYear);
		outState.putString(Keys.TRACK_SHOUTCAST, trackInfoShoutcast);
		outState.putString(Keys.TRACK_DESCRIPTION, trackInfoDescription);

		outState.putBoolean(Keys.SHOW_REFRESH_PROGRESS, showRefreshProgress);

		outState.putBoolean(Keys.NEED_REFRESH_ACTION, needRefreshAction);

		outState.putBoolean(Keys.PLAYLIST_EXPANDABLE, playlistExpandable);

		outState.putString(Keys.STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {

		IntentFilter filter;

		super.onStart();

		AdManager.onStart(this);

		// Respond to changes in the theme
		ActionBar actionBar = getSupportActionBar();
		// The action bar navigation shows the theme stored in themeId.
		ActionBarHelper.selectNavigationItem(actionBar, themeId);

		playlistMode = PodcastPreferences.getPlaybackMode(this);

		// The player service is bound only when it is neither bound nor binding; serviceBinding is
		// set first so a second onStart does not bind twice.
		if (!serviceBound) {
			if (!serviceBinding) {
				serviceBinding = true;
				Intent intent = new Intent("com.mivorio.dev331365.app427688.audio.action.START", null, this,
						AudioService.class);
				intent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);

				this.bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
		}

		// The cache service is bound with its own connection, separate from the player's.
		if (!pendingFlag) {
			bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while its field is null; onStop unregisters
		// it and nulls the field so the next onStart registers it again.
		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter(AudioCacheService.BROADCAST_LOADED);
			cacheFilter.addAction(AudioCacheService.BROADCAST_DOWNLOADED);
			cacheFilter.addAction(AudioCacheService.BROADCAST_DELETED);
			cacheFilter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, cacheFilter);
		}
		if (audioServiceReceiver == null) {
			// Register for broadcasts from the player service
			filter = new IntentFilter("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev331365.app427688.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			// Register for broadcasts from the ringtone service
			filter = new IntentFilter("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			// Register for broadcasts from the playlist
			// manager as its status changes
			filter = new IntentFilter(
					"com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Show the current playback state
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {

		super.onStop();
		// The cache connection is unbound only when pendingFlag is set, and the flag is then
		// cleared.
		if (pendingFlag) {
			unbindService(playlistConnection);
			pendingFlag = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Save the playlist if it can be expanded
		if (playlistExpandable) {
			if (!Radio84091_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}

		// Binding that is still in progress is unbound as well, and both flags are cleared so
		// onStart binds afresh.
		if (serviceBound || serviceBinding) {
			this.unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// Clean up any reference to the broadcast receivers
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
		// These views are looked up again on the next use.
		trackTitleView = null;
		seekBar = null;

		// The spinner is removed, but refreshMenuItem is kept for the menu that is still shown.
		hideRefreshing();

		AdManager.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService appService = this.audioService;
	}

	/**
	 * Return the playlist mode.
	 * 
	 * @return the playlist mode
	 */
	final PlaylistMode getPlaylistMode() {

		// The playlist's own mode comes first, then the service's, with SEQUENTIAL when neither
		// exists.
		PlaylistMode playlistMode = null;

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return (playlistMode);
	}

	/**
	 * Store the position of the list and the player state for later use.
	 */
	private void saveListState() {

		ListView listView;
		View view;
		int offset;
		SharedPreferences sharedPref;
		SharedPreferences.Editor editor;

		// The first visible row and its top offset are stored; example: row 4 scrolled 12 pixels
		// above the top gives listIndex 4 and listTop -12, which setSelectionFromTop(4, -12)
		// restores.
		listView = getListView();
		int index = listView.getFirstVisiblePosition();
		view = getListView().getChildAt(0);
		if (view == null) {
			offset = 0;
		} else {
			offset = view.getTop();
		}
		sharedPref = getPreferences(Context.MODE_PRIVATE);
		if (sharedPref != null) {
			editor = sharedPref.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);
				// The player state name and current track index are only saved when a playlist
				// exists.
				if (playlist != null) {
					editor.putString(Preferences.PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(Preferences.TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Return true if the player service is playing this playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		// Uses the playlist's matches rather than object identity, so a reloaded copy of the same
		// playlist still counts.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private boolean isPhone() {
		TelephonyManager manager;
		boolean phone;

		// When no TelephonyManager is available the device is treated as a phone; PHONE_TYPE_NONE
		// means it is not.
		manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				phone = true;
			} else {
				phone = false;
			}
		} else {
			phone = true;
		}
		return (phone);
	}

	// ---- Manage refresh indicators

	/**
	 * Show the progress indicator in the refresh item, or remember to show it
	 * once the item exists.
	 */
	private void showRefreshing() {
		// With the refresh item present its icon becomes the spinner layout; otherwise the request
		// is kept in showRefreshProgress for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		} else {
			showRefreshProgress = true;
		}
	}

	/**
	 * Clears both the spinner and any deferred request, so a later onCreateOptionsMenu shows no
	 * spinner.
	 */
	final void hideRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	/**
	 * Show the title, time and buttons for the track being played.
	 */
	final void updatePlaybackUi() {

		// Nothing changes unless the service is bound and plays this playlist.
		if (audioService != null) {
			if (isPlayingThisPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// A position of -1 is shown as 0:00; while playing, progressUpdater is posted
					// on the time view to run one second later.
					int trackPosition = audioService.getCurrentPosition();
					if (trackPosition != -1) {
						setCurrentTime(TimeFormatter.format(trackPosition));
					} else {
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Update the time again after a second
						if (currentTimeView != null) {
							currentTimeView.postDelayed(progressUpdater, 1000L);
						}
					}
				} else {
					setCurrentTime("0:00");
				}
				// The buttons follow the service's playing flag, and isPlayingThisPlaylist is
				// checked again inside updatePlayPauseButtons.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}

	}

	final void savePlaylist() {
		Intent intent;

		intent = new Intent("com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.action.SAVE", null, this,
				Radio84091_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		// The playlist is placed in the manager's static field before the service starts, so the
		// save request finds it there.
		Radio84091_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	final void expandPlaylist() {
		Intent intent;

		intent = new Intent("com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio84091_PlaylistManager.class);
		// An empty playlist with the path, modes and owner is handed to the manager, which fills
		// it from the resource arrays, saves it to PLAYLIST_FILE and then broadcasts
		// PLAYLIST_EXPANDED.
		Playlist playlist = new PlaylistBuilder(this).setPath("Radio84091/radio_playlist_427688_331365_84091")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();

		if (playlist != null) {
			Radio84091_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio84091_track_files);
			intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio84091_track_titles);
			intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio84091_track_descriptions);
			intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio84091_track_types);
			intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshing();
		} else {
			// If the builder returns null, a toast is shown and the list is rebound to the current
			// playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	private void setTrackTitle(String title) {

		// statusText is kept so it can be saved in the bundle and compared with the no_track text
		// by the service receiver.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
}
