/*
 * Shows the radio playlist as a list with playback controls. It binds to the audio and cache
 * services and registers four broadcast receivers in onStart, and it undoes each of these in
 * onStop. An expandable playlist is loaded or expanded by the playlist manager service; the
 * manager's broadcasts come back through PlaylistManagerReceiver, which calls updateListAdapter,
 * savePlaylist and refreshPlaybackUi here. Player events come back through AudioServiceReceiver,
 * which drives setTrackTitle, setTimeText and updatePlayButtons. The screen's playlist and the
 * service's playlist are compared with matches, and most controls act on the service only when
 * isPlayingPlaylist holds.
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

public class Radio84098 extends SherlockListActivity implements View.OnClickListener {
	private static final int DLG_PODCAST_ONLY = 0;
	private static final int DLG_TRACK_INFO = 2;
	private static final int DLG_GETTING_TRACK_INFO = 3;
	private static final int CONTEXT_MENU_THIS_RINGTONE = 1;
	private static final int CONTEXT_MENU_THIS_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_THIS_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE_THIS_SONG = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_ADD_TO_BATCH_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_ADD_TO_BACKGROUND_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_PLAY_THIS_SONG = 14;
	private static final int CONTEXT_MENU_PLAY_INDEX = 15;
	private static final int CONTEXT_MENU_THIS_SONG_PAUSE = 16;
	private static final int CONTEXT_MENU_THIS_SONG_STOP = 17;
	private static final int CONTEXT_MENU_THIS_SONG_RESTART = 18;
	private static final int CONTEXT_MENU_DELETE_THIS_SONG = 19;
	/**
	 * Added to list positions to give playlist indices. It is private and only read in this class,
	 * so it stays 0 and the two indices are equal.
	 */
	private int contextOffset;
	private static boolean sEnabled = true;
	
	/**
	 * -1 means not yet resolved; onCreate fills it from the action bar's navigation index.
	 */
	int themeResId = -1;
	/**
	 * These flags gate both the context-menu entries and their handlers in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean contextShareEnabled = true;
	private boolean shareEnabled = false;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
	 * expandable and carried across recreation in the instance state.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	
	/**
	 * Cache-service binding flag, checked in onStart before binding and cleared in onStop after
	 * unbinding.
	 */
	boolean bound;
	private PlayerMode streamMode = PlayerMode.STREAM;
	private static ActionBarHelper2 sActionBarHelper = new ActionBarHelper2();
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it once the item is found.
	 */
	private boolean refreshInProgress;
	/**
	 * When true, the next updateListAdapter may start track 0 on an idle service and then resets
	 * it; onCreate clears it.
	 */
	boolean needsSync;
	private boolean retainingConfig;
	
	private Toast toast = null;
	private View trackInfoView;
	boolean showingTrackInfo;
	/**
	 * bindPending is set as soon as a bind is requested, so onStop also unbinds a connection that
	 * has not yet come up.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	/**
	 * The screen's own playlist. It can be a different object from the service's, so the code
	 * compares the two with matches rather than by reference.
	 */
	Playlist playlist;
	/**
	 * The track whose info is being fetched. It is saved in the instance state so that a recreated
	 * screen can resume the fetch.
	 */
	AudioItem pendingTrackItem;
	private Radio84098$AudioServiceReceiver audioReceiver;
	private Radio84098$AudioCacheServiceReceiver cacheReceiver;
	private Radio84098$SetRingtoneReceiver ringtoneReceiver;
	private Radio84098$PlaylistManagerReceiver playlistReceiver;
	AudioService audioService;
	AudioCacheService audioCacheService;
	TaskCallback trackInfoTask;
	private RadioCacheRefreshTask84098 fetchTask;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView frostingView;
	SeekBar seekBar;
	String statusText;
	private Parcelable listState;
	TextView timeCurrentView;
	private TextView trackTitleView;
	
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	boolean pendingFlag = false;
	
	/**
	 * Posts the track-info fallback tasks back onto the main thread.
	 */
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;
	private ServiceConnection audioConnection = new PlaybackServiceConnection84098(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection84098(this);
	ProgressTimer positionTimer = new ProgressTimer(new TitleBlinkTask84098(this));
	Runnable positionUpdater = new ProgressUpdateTask84098(this);
	
	/**
	 * Builds "Title (Artist, Album, Genre)" and leaves out empty parts. For example, an empty
	 * artist, album "A" and genre "Rock" give "Song (A, Rock)". The URI is appended when the item
	 * allows sharing it, an item without a title gives just its URI, and the result is wrapped in
	 * the listening_to string.
	 */
	private String describeNowPlaying(AudioItem item) {
		String output = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				output = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String genre = item.getGenre();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;

				if (hasArtist || hasAlbum || hasGenre) {
					output += " (";
					if (hasArtist) {
						output += artist;
						if (hasAlbum) output += ", " + album;
						if (hasGenre) output += ", " + genre;
					} else if (hasAlbum) {
						output += album;
						if (hasGenre) output += ", " + genre;
					} else if (hasGenre) {
						output += genre;
					}
					output += ")";
				}

				if (item.shouldShareUri()) {
					if (output.length() > 0) {
						output += " ";
					}
					output += item.getUri();
				}
			} else {
				String itemUri = item.getUri();
				// No title: the URI stands in for it, or an empty string when there is none.
				output = itemUri == null || itemUri.length() <= 0 ? "" : item.getUri();
			}
		}
		return getString(R.string.listening_to, output);
	}
	
	/**
	 * Each failed check shows a long toast and stops: storage not mounted, no playlist, bad index,
	 * live stream, or a ringtone on a device without telephony. Otherwise SetRingtoneService gets
	 * the item, the playlist's folder and the sound type, and reports back by broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setAsSound(int listIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		if (playlist != null) {
    			AudioItem item = playlist.isValidIndex(listIndex) ? playlist.getItem(listIndex) : null;
    			if (item != null) {
    				if (item.getType().isLiveStream()) {
    					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    				} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    				} else {
	    				Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
    				}
    			} else {
    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    			}
    		} else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	} else {
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Asks the manager to load the saved JSON playlist, with maxAge as the limit for its age in
	 * milliseconds; the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84098.PlaylistManager.action.LOAD", null, this, Radio84098_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84098_playlist.json");
		intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * The adapter is created on the first call and given the new playlist on later calls. The
	 * scroll position that savePlaybackState stored is then restored.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio84098));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIdx = prefs.getInt("listIndex", 0);
				int offset = prefs.getInt("listTop", 0);
				// setSelectionFromTop takes the stored first row and its pixel offset, so the list
				// returns to the same partly scrolled spot.
				getListView().setSelectionFromTop(listIdx, offset);
			}

			// A pending sync starts track 0 when the service is idle, or when it is stopped on a
			// different playlist; a service that is stopped on this same playlist is left alone.
			if (needsSync && playlist != null && audioService != null) {
				boolean same = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !same)) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}
	
	/**
	 * Sets the mode on both the screen's and the service's playlists so that they keep matching,
	 * and stores it under PLAYLIST_MODE. Menu callers pass a null message to skip the toast.
	 */
	private void applyPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist service = audioService == null ? null : audioService.getPlaylist();
		if (service != null) {
			service.setPlaylistMode(mode);
		}
		SharedPreferences op = getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
		if (op != null) {
			SharedPreferences.Editor pe = op.edit();
			if (pe != null) {
				pe.putString("PLAYLIST_MODE", mode.name());
				pe.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * The service gets the repeat mode through setRepeatMode rather than through its playlist; the
	 * mode is also stored under REPEAT_MODE.
	 */
	private void applyRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences op = getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
		if (op != null) {
			SharedPreferences.Editor pe = op.edit();
			if (pe != null) {
				pe.putString("REPEAT_MODE", mode.name());
				pe.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Reuses one Toast, so quick repeated toggles replace the text instead of queueing several
	 * toasts.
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
	
	/** Changes play button state.
	 * 
	 * Sets visibility of the Play and Pause buttons based on the service state.
	 * */
	void updatePlayButtons(boolean isPlaying) {
		// Both conditions are needed: a service playing another playlist still leaves Play visible
		// and Pause hidden here.
		boolean playerActive = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playerActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playerActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Starts playing the track at the specified list index.
	 * 
	 * @param position the index of the track to play
	 */
	private void playTrack(int position) {
		// The item is read through the list adapter, so the adapter must already be set.
		// Resume-on-start is turned off so that the service starts the chosen index.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
        AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
        if (item != null && audioService != null) {
        	audioService.setPlaylist(playlist);
        	audioService.updatePlaylist();
        	audioService.setResumeOnStart(false);
	        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        intent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", position);
	        startService(intent);
	        // Cleared so that the next refreshPlaybackUi looks the view up again and rewrites the
	        // title from the service.
	        trackTitleView = null;
	        // Before the first bind the UI is refreshed later, when the connection arrives; once
	        // bound it is refreshed now.
	        if (!serviceBound) {
	        	bindPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
        }
	}
	
	void setTimeText(String value) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(value);
		}
	}
	
	/**
	 * Only the three RingtoneManager types have a name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String output;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			output = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			output = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			output = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return output;
	}
	
	void setTrackTitle(String value) {
		// Kept in a field so that it survives recreation through the instance state and so that
		// the receivers can compare it with no_track.
		statusText = value;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(value);
		}
	}
	
	/**
	 * Requests that the playlist manager expand the playlist.
	 */
	final void expandPlaylist() {
    	// Builds a fresh playlist for the asset path and publishes it as the manager's current
    	// playlist. The EXPAND request then carries the resource arrays, the file name and
    	// save-after-expanding; the manager answers with PLAYLIST_EXPANDED or ERROR, and both hide
    	// the spinner.
    	Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84098.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio84098_PlaylistManager.class);
    	
    	Playlist playlist = new PlaylistBuilder(this)
    			.setPath("Radio84098/radio_playlist_427688_331365_84098")
	    		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	    		.setPlaylistMode(getPlaylistMode())
	    		.setRepeatMode(RepeatMode.OFF)
	    		.setOwner(getClass().getName())
    			.build();
        if (playlist != null) {
	    	Radio84098_PlaylistManager.setCurrentPlaylist(playlist);
    		intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID", R.array.Radio84098_track_files);
	    	intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio84098_track_titles);
	    	intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio84098_track_descriptions);
	    	intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio84098_track_types);
	    	intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84098_playlist.json");
	    	intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshSpinner();
        } else {
    		// With no playlist built, the list is shown again with whatever playlist the field
    		// already holds.
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateListAdapter(getListView());
        }
	}
	
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		// Prefers the screen's playlist, then the service's mode, and falls back to SEQUENTIAL
		// when neither exists.
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top offset, for example row 5 scrolled up 20 pixels
	 * gives listIndex 5 and listTop -20, so that updateListAdapter can return there. The player
	 * state and current index are stored with them.
	 */
	private void savePlaybackState() {
		int listIdx = getListView().getFirstVisiblePosition();
		int offset = 0;
		View topRow = getListView().getChildAt(0);
		if (topRow != null) {
			offset = topRow.getTop();
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIdx);
				editor.putInt("listTop", offset);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	final boolean isPlayingPlaylist() {
		// True only when the service holds a playlist matching the screen's; most controls send
		// commands to the service only then.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
		// none.
		return telephonyManager == null ? true : telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Redraws the rows' cache marks and runs the cache-refresh task again, which brings the cache
	 * index in line with the files and the player.
	 */
	void refreshCacheState() {
		// A task still running is cancelled first, so only the newest refresh works on the
		// activity.
		if (fetchTask != null) {
			fetchTask.cancel(true);
		}
		fetchTask = new RadioCacheRefreshTask84098();
		fetchTask.activity = this;
		fetchTask.execute();
		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** Returns whether the cache service holds a file for the given track. */
	boolean isTrackCached(String uri) {
		// Existence is checked on disk at every call, so a file removed outside the service reads
		// as not cached.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Uses the service's current track and URI first, then the screen playlist's current item, and
	 * finally the app title, and wraps the result in a text/plain ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String messageText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				messageText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (messageText.length() > 0) {
					messageText += " ";
				}
				messageText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			messageText = describeNowPlaying(playlist.getCurrentItem());
		}
		if (messageText.length() == 0) {
			messageText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeResId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, messageText);
		return intent;
	}
	
	/**
	 * Before the menu exists, the request is only recorded; onCreateOptionsMenu calls this again
	 * once the refresh item is found.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem == null) {
			refreshInProgress = true;
		} else {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
	}
	
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/** Refreshes the playback UI from the service state.
	 * 
	 * Sets the track title and time and the Play and Pause button states, and schedules position updates while playing.
	 */
	final void refreshPlaybackUi() {
		// Does nothing unless the service is playing this playlist. A position of -1 shows 0:00,
		// and while playing the next position update is posted one second later.
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is rewritten only after the view reference was cleared, which
				// playTrack and onStop do.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int pos = audioService.getCurrentPosition();
				if (pos != -1) {
					setTimeText(TimeFormatter.format(pos));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(positionUpdater, 1000L);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * The intent carries only the file name, so the playlist itself reaches the manager through
	 * setCurrentPlaylist, which must happen before the request starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84098.PlaylistManager.action.SAVE", null, this, Radio84098_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84098_playlist.json");
		Radio84098_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands the current playlist to the service and starts its current index, or 0
			// without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", playlist == null ? 0 : playlist.getCurrentIndex());
					intent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
		    } else if (id == R.id.pause) {
		    	if (audioService != null) {
			    	Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			        startService(intent);
		    	}
		    } else if (id == R.id.stop) {
		    	if (audioService != null) {
			    	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(intent);
		    	}
		    } else if (id == R.id.prev) {
		    	// When the service plays this playlist, the service moves to the previous track.
		    	// Otherwise only the screen playlist's index moves and the rows are redrawn to
		    	// show it.
		    	if (isPlayingPlaylist()) {
			    	Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
			        startService(intent);
		    	} else if (playlist != null) {
		    		playlist.previous();
		    		BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
		    } else if (id == R.id.next) {
		    	if (isPlayingPlaylist()) {
			    	Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
			        startService(intent);
		    	} else if (playlist != null) {
		    		playlist.next(TrackAdvanceReason.MANUAL);
		    		BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
		    } else if (id == R.id.indicator_shuffle_box) {
		    	// Shuffle toggles between its two modes, and repeat cycles OFF, ONE_TRACK,
		    	// ALL_TRACKS and back to OFF.
		    	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
		    		applyPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
		    	} else {
		    		applyPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
		    	}
		    } else if (id == R.id.indicator_repeat_box) {
		    	RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
		    	switch (mode) {
		    	case OFF:
		    		applyRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
		    		break;
		    	case ONE_TRACK:
		    		applyRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
		    		break;
		    	case ALL_TRACKS:
		    		applyRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
		    		break;
		    	default:
		    		break;
		    	}
		    }
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean output = false;
		// onCreateContextMenu stores the list position as the item id and the action as the group
		// id; contextOffset turns the position into a playlist index.
		int index = menuItem.getItemId();
        if (index != AdapterView.INVALID_POSITION) {
        	index += contextOffset;
        	switch (menuItem.getGroupId()) {
        	case CONTEXT_MENU_THIS_RINGTONE:
        		if (ringtoneEnabled) {
        			setAsSound(index, RingtoneManager.TYPE_RINGTONE);
        		}
        		break;
        	case CONTEXT_MENU_THIS_NOTIFICATION_SOUND:
        		if (notificationEnabled) {
        			setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
        		}
        		break;
        	case CONTEXT_MENU_THIS_ALARM_SOUND:
        		if (alarmEnabled) {
        			setAsSound(index, RingtoneManager.TYPE_ALARM);
        		}
        		break;
        	case CONTEXT_MENU_SHARE_THIS_SONG:
        		if (contextShareEnabled) {
        			Intent intent = null;
	        		if (playlist != null) {
		        		AudioItem item = playlist.getItem(index);
		        		if (item != null) {
		        			String messageText = describeNowPlaying(item);
		        			if (messageText.length() == 0) {
		        				messageText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeResId));
		        			}
		        			intent = new Intent(Intent.ACTION_SEND);
		        			intent.setType("text/plain");
		        			intent.putExtra(Intent.EXTRA_TEXT, messageText);
		        		} else {
		        			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		        		}
	        		} else {
	        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        		}
		    		if (intent != null) {
		    			startActivity(intent);
		    		}
        		}
        		break;
        	// Batch and background downloads differ only in the third download argument, or in the
        	// AUTOPLAY extra when the cache service is not bound and is started by intent. Only
        	// cacheable items that are not live streams are downloaded.
        	case CONTEXT_MENU_ADD_TO_BATCH_DOWNLOAD :
        		if (playlist != null) {
        			AudioItem item = playlist.getItem(index);
	        		if (item != null) {
	        			if (item.isCacheable() && !item.getType().isLiveStream()) {
		        			if (audioCacheService != null) {
		        				audioCacheService.download(item.getUri(), false, true);
		        			} else {
		        				Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        				intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", item.getUri());
		        				intent.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", true);
		        				startService(intent);
		        			}
	        			}
	        		}
        		}
        		break;
        	case CONTEXT_MENU_ADD_TO_BACKGROUND_DOWNLOAD:
        		if (playlist != null) {
        			AudioItem item = playlist.getItem(index);
	        		if (item != null) {
	        			if (item.isCacheable() && !item.getType().isLiveStream()) {
		        			if (audioCacheService != null) {
		        				audioCacheService.download(item.getUri(), false, false);
		        			} else {
		        				Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        				intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", item.getUri());
		        				intent.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", false);
		        				startService(intent);
		        			}
	        			}
	        		}
        		}
        		break;
        	case CONTEXT_MENU_CANCEL_DOWNLOAD:
        		if (playlist != null && audioCacheService != null) {
	        		AudioItem item = playlist.getItem(index);
	        		if (item != null) {
	        			audioCacheService.cancelDownload(item.getUri());
	        		}
        		}
        		break;
        	// The fetch itself starts in onPrepareDialog once the progress dialog is shown;
        	// pendingTrackItem tells it which track to read.
        	case CONTEXT_MENU_TRACK_INFO:
        		if (playlist != null) {
        			AudioItem item = playlist.getItem(index);
	        		if (item != null) {
	        			item.getType().isLiveStream();
	        			pendingTrackItem = item;
	        			showDialog(DLG_GETTING_TRACK_INFO);
	        		}
        		}
        		break;
        	case CONTEXT_MENU_PLAY_THIS_SONG:
        		playTrack(index);
        		break;
        	case CONTEXT_MENU_PLAY_INDEX:
        		playTrack(index);
        		break;
        	case CONTEXT_MENU_THIS_SONG_PAUSE:
        		if (audioService != null && playlist != null) {
			    	// Pause and stop act only on the row that is the current track of the playlist
			    	// the service is playing.
			    	boolean performAction = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
			    	if (performAction) {
				        audioService.updatePlaylist();
				        audioService.setResumeOnStart(false);
				        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				        startService(intent);
			    	}
        		}
		        break;
        	case CONTEXT_MENU_THIS_SONG_STOP:
        		if (audioService != null && playlist != null) {
			    	boolean performAction = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
			    	if (performAction) {
				        audioService.updatePlaylist();
				        audioService.setResumeOnStart(false);
				    	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				    	startService(intent);
			    	}
        		}
	        	break;
        	// On the playing row the player is reset too; on any row the cached progress for that
        	// URI goes back to 0, and the rows are redrawn.
        	case CONTEXT_MENU_THIS_SONG_RESTART:
	        	if (audioService != null && playlist != null) {
	        		boolean doUpdate = false;
	        		boolean performAction = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
	        		if (performAction) {
		        		audioService.updatePlaylist();
		        		audioService.setResumeOnStart(false);
		        		audioService.resetPlayer();
			    		if (audioCacheService != null) {
			    			audioCacheService.setProgress(playlist.getUri(index), 0);
			    		}
			    		doUpdate = true;
	        		} else if (audioCacheService != null) {
	        			audioCacheService.setProgress(playlist.getUri(index), 0);
		        		doUpdate = true;
	        		}
	        		if (doUpdate) {
			    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
			    		if (adapter != null) {
			    			adapter.notifyDataSetChanged();
			    		}
	        		}
	        	}
	        	break;
        	// Deletes the row's cached file, through the bound cache service or by starting it
        	// with a DELETE intent.
        	case CONTEXT_MENU_DELETE_THIS_SONG:
	    		if (playlist != null) {
	    			AudioItem item = playlist.getItem(index);
	        		if (item != null) {
	        			if (audioCacheService != null) {
	        				audioCacheService.deleteItem(item.getUri());
	        			} else {
	        				Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        				intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", item.getUri());
	        				startService(intent);
	        			}
	        		}
	    		}
	        	break;
        	default:
        		return super.onContextItemSelected(menuItem);
        	}
        	// Every handled group reports true; unknown groups have already returned the
        	// superclass's answer.
        	output = true;
        } else {
        	output = super.onContextItemSelected(menuItem);
        }
        return output;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		View elementView;

		// The controls layout is inflated into the stub; if inflation gives no view, the stub is
		// hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controlRoot = stub.inflate();
			if (controlRoot == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)controlRoot.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException exception) {
						//Do nothing.
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeResId == -1) {
			themeResId = ActionBarHelper.getNavigationIndex(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, false, sActionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.setupNavigation(this, actionBar, themeResId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		elementView = findViewById(R.id.background_frosting);
		if (elementView != null) {
			elementView.setBackgroundColor(0x7F333333);
		}

		boolean gettingTrackInfo = false;
		// Restores the track-info text, the spinner request and the refresh flags that
		// onSaveInstanceState wrote, using the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingTrackItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsSync = false;
		// While the manager is still loading or expanding, no new request is made; the running
		// one's broadcast will arrive.
		boolean isLoading = Radio84098_PlaylistManager.isLoadingOrExpanding(this);
		if (!isLoading) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio84098_track_types, R.array.Radio84098_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours. It drops to 0 when a track-info dialog was in progress
				// before recreation.
				long millisecs = 86400000L;
				if (showingTrackInfo || gettingTrackInfo) {
					millisecs = 0L;
				}
				loadPlaylist(millisecs);
			} else {
				// A playlist that cannot be expanded is built straight from the resource arrays
				// and shown at once.
				playlist = new PlaylistBuilder(this)
			    		.setPath("Radio84098/radio_playlist_427688_331365_84098")
			    		.setTracks(this, R.array.Radio84098_track_files, R.array.Radio84098_track_titles, R.array.Radio84098_track_descriptions, R.array.Radio84098_track_types)
			    		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			    		.setPlaylistMode(getPlaylistMode())
			    		.setRepeatMode(RepeatMode.OFF)
			    		.setOwner(getClass().getName())
			    		.build();
				updateListAdapter(listView);
			}
		} else {
			// After recreation the restored flags are kept; on a fresh start they are worked out
			// again.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio84098_track_types, R.array.Radio84098_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio84098_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		// The hardware volume keys adjust the music stream on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.onCreate(this);
		ServiceHelper.init(this);
		WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Entries are added only for a valid playlist index, and each one stores the row's
		// position for onContextItemSelected.
		int index = info.position + contextOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem trackItem = playlist.getItem(index);
	        if (trackItem != null) {
	            menu.setHeaderTitle(trackItem.getTitle());
	            menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
	        } else {
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
        	// The ringtone entry also needs telephony, the same rule that setAsSound enforces.
        	if (ringtoneEnabled && hasTelephony()) {
	        	menu.add(CONTEXT_MENU_THIS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
	        }
        	if (notificationEnabled) {
	        	menu.add(CONTEXT_MENU_THIS_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
	        }
        	if (alarmEnabled) {
	        	menu.add(CONTEXT_MENU_THIS_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
        	if (contextShareEnabled) {
	        	menu.add(CONTEXT_MENU_SHARE_THIS_SONG, info.position, 0, R.string.audio_context_menu_share);
	        }
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DLG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads its
			// scroll position.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
	           .setTitle(R.string.track_info_dialog_title)
	           .setView(trackInfoView)
	           .setPositiveButton(android.R.string.ok, new OkDialogListener84098(this))
	           .setOnCancelListener(new CancelDialogListener84098(this))
	           .create();
			break;
		case DLG_PODCAST_ONLY:
			dialog = DialogFactory.createDialog(this);
			break;
		case DLG_GETTING_TRACK_INFO:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new ProgressDialogCancelListener84098(this));
			dialog = progress;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        // The share intent is worked out when the menu is created, so it reflects the track at
        // that moment.
        if (shareEnabled) {
        	MenuItem menuItem = menu.findItem(R.id.share);
        	if (menuItem != null) {
	        	ShareActionProvider actionProvider = (ShareActionProvider)menuItem.getActionProvider();
	        	actionProvider.setShareHistoryFileName("share_history.xml");
	        	actionProvider.setShareIntent(createShareIntent());
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item is kept only for expandable playlists, and a spinner requested earlier
        // is shown on it now.
        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (refreshInProgress) {
        		showRefreshSpinner();
        	}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
		
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);
		super.onDestroy();
		AudioService service = this.audioService;
		// The info task is cancelled and the service and pending item dropped, so no callback acts
		// on a destroyed screen.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A tap plays the row at once; negative indices are ignored.
		int index = position + contextOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean output = false;
		switch (item.getItemId()) {

        case R.id.stop:
        	if (audioService != null) {
	        	Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		        startService(intent);
        	}
        	output = true;
            break;

        case R.id.refresh:
        	// The list position is saved first so that updateListAdapter can restore it once the
        	// expanded playlist arrives.
        	savePlaybackState();
        	expandPlaylist();
            output = true;
            break;

        case R.id.share:
        	Intent intent = createShareIntent();
			startActivity(intent);
			output = true;
			break;

        // The shuffle items leave output false, so the item is still passed on to ActionBarHelper
        // and the superclass.
        case R.id.shuffle_mode_on:
        	applyPlaylistMode(PlaylistMode.SHUFFLE, null);
        	break;

        case R.id.shuffle_mode_off:
        	applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        	break;

        case R.id.repeat_mode_off:
        	if (playlist != null) {
        		applyRepeatMode(RepeatMode.OFF, null);
        		output = true;
        	}
        	break;

        case R.id.repeat_mode_single:
        	if (playlist != null) {
        		applyRepeatMode(RepeatMode.ONE_TRACK, null);
        		output = true;
        	}
        	break;

        case R.id.repeat_mode_all:
        	if (playlist != null) {
        		applyRepeatMode(RepeatMode.ALL_TRACKS, null);
        		output = true;
        	}
        	break;

        case R.id.goto_current_track:
        	// The playlist index is turned back into a list position by subtracting contextOffset.
        	if (isPlayingPlaylist() && playlist.getCurrentIndex() != -1) {
        		getListView().setSelection(playlist.getCurrentIndex() - contextOffset);
        	} else {
   				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	}
   			output = true;
        	break;

        default:
        	break;
        }
		// The action bar helper and then the superclass see the item only when no case here
		// handled it.
		return output || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		AdManager.onPause(this);
		super.onPause();
		// Saving on each pause keeps the scroll position and player state for the next load.
		savePlaybackState();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DLG_TRACK_INFO) {
			// Each optional field shows its heading, divider and text only when it is non-empty;
			// an empty title shows track_has_no_title instead.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						textView.setText(this.getString(R.string.track_has_no_title));
					} else {
						textView.setText(trackInfoTitle);
					}
				}

				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll restore is posted to run after this setup, using
							// trackInfoScrollY saved before recreation.
							scrollView.post(new ScrollToPositionTask84098(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DLG_GETTING_TRACK_INFO) {
			AudioItem track = pendingTrackItem;
			if (track != null) {
				// Live streams read their metadata remotely by URI. Asset tracks open under the
				// playlist folder, for example folder "Radio84098" and URI "a.mp3" give
				// "Radio84098/a.mp3". Other tracks are read locally.
				if (track.getType().isLiveStream()) {
					pendingTrackItem = track;
					MetadataCallback84098 callback = new MetadataCallback84098(this, track);
					RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
					trackInfoTask = remoteTask;
					remoteTask.execute(new String[] {track.getUri()});
				} else {
					pendingTrackItem = track;
					TrackInfoCallback84098 callback = new TrackInfoCallback84098(this, track);
					if (track.isAsset()) {
						MetadataLoadTask assetTask = new MetadataLoadTask(callback);
						trackInfoTask = assetTask;
						try {
							String folder = track.getUri();
							String playlistFolder = playlist == null ? null : playlist.getFolder();
							if (playlistFolder != null && !"".equals(playlistFolder)) folder = playlistFolder + "/" + folder;
							assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(folder)});
						} catch (IOException exception) {
							exception.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackUpdateTask84098(this, track));
							}
						}
					} else {
						LocalInfoTask localTask = new LocalInfoTask(callback);
						trackInfoTask = localTask;
						localTask.execute(new String[] {track.getUri()});
					}
				}
			} else if (uiHandler != null) {
				uiHandler.post(new TrackInfoErrorToast84098(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean output = super.onPrepareOptionsMenu(menu);
		return output;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only for expandable playlists: after an expansion the playlist is expanded again, and
		// after a save it is reloaded with the one-day limit; other statuses do nothing.
		if (playlistExpandable) {
			AdManager.onRestart();
			PlaylistStatus status = Radio84098_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, when the list exists, and then cleared so that it is applied once.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set while a configuration change is retained; onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is read only while the info dialog is showing; otherwise the older
		// value is not written.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onStart(this);
		ActionBarHelper.selectNavigationItem(getSupportActionBar(), themeResId);
		streamMode = PodcastPreferences.getPlaybackMode(this);
		// bindPending is set before binding so that onStop unbinds even if the connection never
		// arrived.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.mivorio.dev331365.app427688.audio.action.START", null, this, AudioService.class);
	        intent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
	        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!bound) {
			bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, so a second onStart does not
		// register it twice; onStop unregisters each one and clears the field.
		if (cacheReceiver == null) {
			// Cache loads, downloads, deletions and status changes all go to refreshCacheState.
			IntentFilter intentFilter = new IntentFilter(AudioCacheService.BROADCAST_LOADED);
			intentFilter.addAction(AudioCacheService.BROADCAST_DOWNLOADED);
			intentFilter.addAction(AudioCacheService.BROADCAST_DELETED);
			intentFilter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Radio84098$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, intentFilter);
		}
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED");
	    	intentFilter.addAction("com.mivorio.dev331365.app427688.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioReceiver = new Radio84098$AudioServiceReceiver(this);
	        if (audioReceiver != null) {
	        	this.registerReceiver(audioReceiver, intentFilter);
	        }
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	ringtoneReceiver = new Radio84098$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null) {
	        	this.registerReceiver(ringtoneReceiver, intentFilter);
	        }
		}
		
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app427688.Radio84098.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev331365.app427688.Radio84098.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev331365.app427688.Radio84098.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev331365.app427688.Radio84098.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev331365.app427688.Radio84098.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistReceiver = new Radio84098$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null) {
	        	this.registerReceiver(playlistReceiver, intentFilter);
	        }
		}
		
		// Refreshes the controls from whatever service reference is already held; once the
		// connection is made, playTrack and the receivers keep them in step.
		refreshPlaybackUi();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Saves only when the manager is not already saving or expanding, so that its own write is
		// not overtaken.
		if (playlistExpandable && !Radio84098_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (fetchTask != null) {
			fetchTask.cancel(true);
			fetchTask = null;
		}
		// Binding and registration are undone in the same order in which onStart made them.
		if (bound) {
			unbindService(cacheConnection);
			bound = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (serviceBound || bindPending) {
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (audioReceiver != null) {
			this.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			this.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// View references are cleared so that the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		AdManager.onStop(this);
	}
	
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
