/*
 * Shows a radio track list and lets the user play it through AudioService and cache its tracks
 * through AudioCacheService. onStart binds both services and registers four broadcast receivers,
 * and onStop undoes all of it and saves the playlist. The list comes from one of two places: it is
 * built at once from resource arrays, or, when the tracks can be expanded,
 * Radio84101_PlaylistManager loads or expands it in the background. PlaylistManagerReceiver then
 * swaps the `playlist` field and hands the new list to the service. Playback commands go out as
 * start intents, and state comes back through AudioServiceReceiver. The fields `playlist`,
 * `audioService` and `listOffset` tie list rows, playlist indexes and the service together.
 */
package com.mivorio.dev331365.app427688;

import android.graphics.Color;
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * The activity is the click listener for the play, pause and stop buttons wired in onCreate.
 * onClick tells them apart, and the other transport and mode controls, by view id.
 */
public class Radio84101 extends SherlockListActivity implements View.OnClickListener {

    private static boolean isFirstLaunch = true;
    /**
     * Static, so it is shared by every instance; onCreate asks it whether the action bar shows
     * home-as-up for the "list" screen.
     */
    private static ActionBarHelper2 themeHelper = new ActionBarHelper2();
    /**
     * A value of -1 means not yet resolved. onCreate fills it once from ActionBarHelper, and it is
     * then used to select the navigation item in onStart and to get the app title for share text.
     */
    int themeId = -1;

    /**
     * The playlist this screen shows. It is null until it is built or a load finishes, so each use
     * checks for null first. PlaylistManagerReceiver replaces it whenever a load or an expansion
     * completes.
     */
    Playlist playlist;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerMode sourceType = PlayerMode.STREAM;

    /**
     * True when the resource track list must go through the playlist manager. It is kept across
     * instance state and gates background loading in onCreate, reloading in onRestart and saving
     * in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Cleared in onCreate. updateListView acts on it at most once, starting track 0 when the
     * service is free, and then clears it.
     */
    boolean startPlaybackPending;

    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configurationChanging; // Are we changing configuration (orientation) right now?
    /**
     * Rows are mapped to playlist indexes by adding this value, and the current track is mapped
     * back to a row by subtracting it. For example, with an offset of 2, row 0 is playlist index
     * 2.
     */
    private int listOffset; // Offset to first displayed item

    /**
     * Created once by showMessage and then reused, so a new message replaces the text of the toast
     * already showing instead of queuing another one.
     */
    private Toast toast = null; // Used to display feedback to the user

    AudioService audioService; // The audio service
    /**
     * onStop unbinds when either this flag or bindRequested is set, and then clears both.
     */
    boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, so a second onStart or playTrack does not bind again
     * before the connection callback arrives.
     */
    private boolean bindRequested = false;

    /**
     * These flags decide which context-menu entries onCreateContextMenu adds, and
     * onContextItemSelected checks them again before acting.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    /**
     * When true, onCreateOptionsMenu attaches a ShareActionProvider to the share item; otherwise
     * it removes that item.
     */
    private boolean shareActionEnabled = false;

    /**
     * The list view's scroll state, saved in onSaveInstanceState, read back in
     * onRestoreInstanceState, and applied and cleared in onResume.
     */
    private Parcelable listState;

    // Track info dialog
    AudioItem trackInfoItem;
    /**
     * Restored from the bundle. onPrepareDialog fills the info dialog only while this is true, and
     * onCreate uses it to pick a maximum age of 0 when loading the playlist.
     */
    boolean showingTrackInfo = false;
    /**
     * Inflated once in onCreateDialog for dialog 2; onPrepareDialog and onSaveInstanceState look
     * up child views in it.
     */
    private View trackInfoView;
    /**
     * These track info strings are saved and restored with the instance state. onPrepareDialog
     * hides the heading, separator and text for any of them that is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog's scroll view. It is written to the bundle only while the
     * dialog is showing, and restoring defaults to 0.
     */
    int trackInfoScrollY;
    boolean trackInfoShown = false;
    /**
     * The metadata task started by onPrepareDialog for dialog 3. onDestroy cancels it, and it is
     * cleared when an asset cannot be opened.
     */
    TaskCallback currentTask;
    /**
     * Cancelled and cleared in onStop.
     */
    private TaskCallback pendingTask;
    
    /**
     * Null when the refresh action was removed or the menu has not been created yet; in that case
     * showRefreshProgress only records a pending request.
     */
    private MenuItem refreshMenuItem;
    /**
     * Saved across instance state, so a spinner requested before a rotation is shown again once
     * the new menu exists.
     */
    private boolean progressPending; // true if the progress indicator should be shown when the action bar is shown
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set from
     * playlistExpandable in onCreate.
     */
    private boolean needRefreshAction;

    /**
     * Posts the error and fallback runnables from onPrepareDialog, so they run after the dialog
     * preparation returns.
     */
    private final Handler uiHandler = new Handler();

    // Service connections
    AudioCacheService audioCacheService;
    /**
     * Cleared in onStop after unbinding. onStart binds the cache service only while this is false.
     */
    boolean cacheBound = false;
    /**
     * Holds -1 until onCreate reads the default display's rotation.
     */
    private int rotation = -1;
    /**
     * Both connection objects receive this activity and are passed to bindService and
     * unbindService for their services.
     */
    private ServiceConnection audioConnection = new Radio84101AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio84101CacheServiceConnection(this);

    /**
     * Each receiver is created and registered in onStart only when its field is null, and onStop
     * unregisters it and nulls the field, so each is registered at most once per start.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    // Views
    private ImageView albumArtView;
    /**
     * The views below are looked up lazily with findViewById and cached. onStop clears
     * trackTitleView and seekBar, and playTrack also clears trackTitleView so the next refresh
     * sets the title again.
     */
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Started when playback pauses and stopped on the preparing, playing and stopped states, where
     * the time view is also made visible again.
     */
    ProgressTimer progressTimer = new ProgressTimer(new Radio84101VisibilityToggler(this));
    /**
     * Posted on the time view one second after refreshPlaybackState finds the service playing.
     */
    Runnable progressRunnable = new Radio84101ProgressUpdater(this);

    /**
     * Get the default description for an AudioItem
     *
     * @param item the AudioItem
     * @return a string of the form "Listening to xxx", with an empty name if we can't figure out what it is.
     */
    private String describeTrack(AudioItem item) {
        // Starting from an empty name means a null item still yields the listening_to text, with
        // an empty name.
        String name = "";

        if (item != null) {
            name = item.getTitle();
            // Without a display title the track's uri is used instead; a null or empty uri leaves
            // the name empty.
            if ((name == null) || (name.length() == 0)) {
                name = item.getUri();
                if ((name == null) || (name.length() == 0)) {
                    name = "";
                } else {
                    name = item.getUri();
                }
            } else {
                // With a display title, any song title, artist and album are added in parentheses.
                // For example, title "Morning Show", no song title, artist "DJ X" and no album:
                // haveTitle is false and haveArtist is true, giving "Morning Show (DJ X)".
                String title = item.getSongTitle();
                String artist = item.getArtist();
                String album = item.getAlbum();
                boolean haveTitle;
                boolean haveArtist;
                boolean haveAlbum;
                haveTitle = (title != null) && (title.length() > 0);
                haveArtist = (artist != null) && (artist.length() > 0);
                haveAlbum = (album != null) && (album.length() > 0);

                // The parentheses are added only when at least one of the three parts is
                // non-empty; the parts are joined with ", " in the order song title, artist,
                // album.
                if (haveTitle || haveArtist || haveAlbum) {
                    name += " (";
                    if (haveTitle) {
                        name += title;
                        if (haveArtist) {
                            name += ", " + artist;
                        }
                        if (haveAlbum) {
                            name += ", " + album;
                        }
                    } else if (haveArtist) {
                        name += artist;
                        if (haveAlbum) {
                            name += ", " + album;
                        }
                    } else if (haveAlbum) {
                        name += album;
                    }
                    name += ")";
                }

                // Only in the titled branch does the uri get appended, after a single space, when
                // the item asks for its uri to be shared.
                if (item.shouldShareUri()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    name += item.getUri();
                }
            }
        }

        // The assembled name is substituted into the listening_to format resource.
        return getString(R.string.listening_to, name);
    }

    /**
     * Set the selected item to be used as a ringtone, alarm sound or notification sound.
     *
     * @param index The position of the audio item in the list
     * @param ringtoneType The type of ringtone
     */
    private void setAsRingtone(int index, int ringtoneType) {
        AudioItem item;
        // Ringtones are only set while external storage is mounted; otherwise a toast names the
        // requested sound type.
        String state = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                item = null;
                // An invalid index leaves item null, which ends in the "could not get selected
                // item" toast.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // Check if we're trying to set a ringtone to streaming
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Only TYPE_RINGTONE is refused on a device without a phone; notification
                        // and alarm sounds still go ahead.
                        if (!isPhoneAvailable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The work happens in SetRingtoneService, which gets the item, the
                            // playlist folder and the type as extras. Its result broadcasts go to
                            // SetRingtoneReceiver.
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtoneIntent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Expand the playlist
     */
    final void expandPlaylist() {
        // Asks the playlist manager service to expand the list described by the resource arrays
        // passed as extras below.
        Intent playlistIntent = new Intent("com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio84101_PlaylistManager.class);

        // Unlike the builder in onCreate, this one has no setTracks call; the track resource ids
        // travel to the manager in the intent instead. The shuffle mode is carried over through
        // getPlaylistMode, while repeat starts at OFF and PlaylistManagerReceiver later restores
        // it from the old list.
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setPath("Radio84101/radio_playlist_427688_331365_84101")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        // build may return null. In that case a toast is shown and the current list is shown again
        // through updateListView.
        if (newPlaylist != null) {
            // The new list is published through the manager's static holder before the service
            // starts, so the manager and PlaylistManagerReceiver work on the same object.
            Radio84101_PlaylistManager.setCurrentPlaylist(newPlaylist);
            playlistIntent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID", R.array.Radio84101_track_files);
            playlistIntent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio84101_track_titles);
            playlistIntent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio84101_track_descriptions);
            playlistIntent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio84101_track_types);
            playlistIntent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84101_playlist.json");
            // The manager is told to save after expanding, which is why the PLAYLIST_EXPANDED
            // handler does not call savePlaylist itself.
            playlistIntent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistIntent);
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast arrives,
            // or until onStop hides it.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Get the playlist mode
     *
     * @return the playlist mode used for this list
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode newPlaylistMode;
        newPlaylistMode = null;
        if (newPlaylistMode == null) {
            // The mode is taken from this screen's playlist first, then from the service's, and
            // falls back to SEQUENTIAL when neither is available.
            if (playlist != null) {
                newPlaylistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                newPlaylistMode = audioService.getPlaylistMode();
            } else {
                newPlaylistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return newPlaylistMode;
    }

    /**
     * Get the name of the specified ringtone type
     *
     * @param ringtoneType Type of ringtone
     * @return name of the ringtone type
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Initializes the music list
     *
     * @param listView The list view to fill
     */
    void updateListView(ListView listView) {
        if(listView != null) {
            // The first call creates the adapter with the radio row layout; later calls only hand
            // the current playlist to the existing adapter.
            if (getListAdapter() == null) {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio84101);
                setListAdapter(playlistAdapter);
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // Remember scroll position?
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Start track playback if pending and we have a service
            if (startPlaybackPending && (playlist != null) && (audioService != null)) {
                // matches, not object identity, decides whether the service already holds this
                // list.
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                // Track 0 starts only when the service is idle, or stopped on another list. The
                // flag is cleared either way, so this happens at most once per request.
                if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
                    playTrack(0);
                }
                startPlaybackPending = false;
            }
        }
    }

    /**
     * Sets the playlist mode for the playlist and the audioService, saves it in the preferences
     * and shows the message, if any.
     */
    private void setPlaylistMode(PlaylistMode newPlaylistMode, String message) {
        // Set playlist mode  for the playlist and the audioService
        if (playlist != null) {
            // The mode is applied to both playlists because the service may hold a different
            // object from this screen's `playlist`.
            playlist.setPlaylistMode(newPlaylistMode);
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(newPlaylistMode);
        }

        // Save playlist mode
        SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
        if(sharedPrefs != null) {
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            if(prefEditor != null) {
                prefEditor.putString("PLAYLIST_MODE", newPlaylistMode.name());
                prefEditor.commit();
            }
        }

        // Menu callers pass null, so only the clickable shuffle indicator shows a toast.
        if((message != null) && (message.length() > 0)) {
            showMessage(message);
        }
    }

    /**
     * Sets the repeat mode.
     *
     * @param newRepeatMode The repeat mode
     */
    private void setRepeatMode(RepeatMode newRepeatMode, String message) {
        // The service receives the repeat mode directly, where setPlaylistMode instead changes the
        // service's playlist.
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newRepeatMode);
        }

        SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
        if(sharedPrefs != null) {
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            if(prefEditor != null) {
                prefEditor.putString("REPEAT_MODE", newRepeatMode.name());
                prefEditor.commit();
            }
        }

        if((message != null) && (message.length() > 0)) {
            showMessage(message);
        }
    }

    /**
     * Display a toast.
     *
     * @param messageText The message to be displayed
     */
    private void showMessage(final String messageText) {
        if((messageText != null) && (messageText.length() > 0)) {
            // A single toast is created lazily and reused; its text is replaced for each message.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(messageText);
                toast.show();
            }
        }
    }

    /**
     * Show either the play or the pause button, depending on the state.
     *
     * @param playing True if we're playing or preparing to play
     */
    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only while the service is playing this same list. If another list
        // plays, the play button stays visible. The two buttons always have opposite visibility,
        // one VISIBLE and the other GONE.
        boolean visible = playing && isPlayingThisPlaylist();
        // Show play button if visible is false, show pause button if visible is true
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Is the track with the given uri in the audio cache?
     *
     * @param uri The uri of the track
     * @return true if the cached file exists
     */
    private boolean isCached(String uri) {
        // Returns true only when the cache service is bound, the uri is non-empty and a file
        // exists at the path the service maps the uri to.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Start a track from the current list
     *
     * @param newTrackIndex Index of the song in the visible items list
     */
    private void playTrack(int newTrackIndex) {
        // Select the track in the playlist
        if (playlist != null) {
            // The same index selects both the playlist entry and the adapter row. getListAdapter()
            // is dereferenced directly, so updateListView must already have set the adapter.
            playlist.setCurrentIndex(newTrackIndex);
        }
        AudioItem clickedItem = (AudioItem) getListAdapter().getItem(newTrackIndex);
        if (clickedItem != null) {
            if (audioService != null) {
                // The service gets this playlist with resume-on-start turned off, then a play
                // intent carrying the track index.
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setResumeOnStart(false); // Don't autoplay (for prepare)

                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                startIntent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", newTrackIndex);
                startService(startIntent);

                // Clearing the cached view makes refreshPlaybackState, which sets the title only
                // when this field is null, write the new track's title.
                trackTitleView = null;

                // When not yet bound, the same intent is bound and bindRequested blocks a
                // duplicate bind in onStart. When already bound, the UI is refreshed at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackState();
                }
            }
        }
    }

    /**
     * Hand the new playlist to the audio service, keeping the current track selected if possible.
     *
     * @param newPlaylist The playlist to use
     */
    private void setServicePlaylist(Playlist newPlaylist) {
        // If the service plays a different object that does not match the new list, the method
        // returns and the service keeps its list. If it matches, the current track index is
        // carried over. The old index is kept while it still points at the service's current item;
        // otherwise the item is searched by equality, then by uri. Example: old index 4 now holds
        // another item, indexOf gives -1, indexOfUri gives 2, so index 2 becomes current.
        if ((audioService != null) && (newPlaylist != null)) {
            // See if we are playing the new playlist
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                if (!oldPlaylist.equals(playlist)) {
                    if (!oldPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int oldIndex = oldPlaylist.getCurrentIndex();
                    if ((oldIndex == -1) || !AudioItem.areEqual(oldPlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
                        // Try to find the current song in the new playlist
                        AudioItem oldItem = audioService.getCurrentItem();
                        if (oldItem != null) {
                            oldIndex = newPlaylist.indexOf(oldItem);
                            if (oldIndex == -1) {
                                // Try to find by path
                                oldIndex = newPlaylist.indexOfUri(oldItem.getUri());
                            }
                        } else {
                            oldIndex = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the new playlist's own current
                    // index untouched.
                    if (newPlaylist.isValidIndex(oldIndex)) {
                        newPlaylist.setCurrentIndex(oldIndex);
                    }
                }
                // The player state is copied whenever the service had a playlist. A service
                // without one simply receives the new list below.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Display the time
     *
     * @param timeText The text to be displayed
     */
    void setTimeText(final String timeText) {
        // The time view is looked up lazily; when the layout has no such view the text is silently
        // dropped.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Saved in instance state and compared with the no_track string by AudioServiceReceiver to
     * decide whether a stopped player clears the title.
     */
    String statusText; // Title of current track or status message

    /**
     * Display the current track title
     *
     * @param newTitle The name of the current track
     */
    private void setTrackTitle(String newTitle) {
        // statusText is updated even when the title view is missing, so the status survives into
        // the saved state.
        statusText = newTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(newTitle);
        }
    }

    /**
     * Redraws the rows' cache marks.
     */
    void refreshCacheState() {
        // Forces every row to redraw, so cache marks follow download, delete and status
        // broadcasts.
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The AdManager hook runs before the default back handling.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handle click events
     *
     * @param view The view that was clicked
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            // Play hands this screen's list to the service and starts at the playlist's current
            // index, or at 0 when there is no playlist. The player type extra matches the one in
            // the onStart bind intent.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
                    startService(startIntent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    // Start the pause command
                    Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    // Start the stop command
                    Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this list it moves to the previous track. Otherwise only
                // the local cursor moves and the rows redraw, and no playback starts.
                if (isPlayingThisPlaylist()) {
                    Intent startIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(startIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                // Same split as previous: the service advances if it plays this list, otherwise
                // the local cursor moves with a MANUAL advance reason.
                if (isPlayingThisPlaylist()) {
                    Intent startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(startIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(TrackAdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Only SEQUENTIAL switches to SHUFFLE; every other mode switches back to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. With no playlist the mode
                // counts as OFF, so the first tap selects ONE_TRACK.
                RepeatMode newPlaylistMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (newPlaylistMode) {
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
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // The item id holds the row position given to menu.add, and the group id picks the action.
        // Adding listOffset turns the row into a playlist index; an id of -1 goes to the
        // superclass.
        int index = item.getItemId();
        if(index != -1)
        {
            index += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    // The ringtone, notification and alarm groups report the event as handled even
                    // when their flag is off and nothing is done.
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4:
                    if (shareMenuEnabled) {

                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(index);
                            if (item1 != null) {
                                // The share text comes from describeTrack, with a fallback to
                                // "listening to" plus the app title when it is empty.
                                String shareText = describeTrack(item1);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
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
                    handled = true;
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null) {
                            item1.getType().isLiveStream();
                            // The item is stored for onPrepareDialog(3), which starts the metadata
                            // task that later fills the info dialog.
                            trackInfoItem = item1;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                case 11:
                    // Download the track into the cache and play it
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        // Only cacheable, non-live items are downloaded. A bound cache service is
                        // called directly; otherwise a DOWNLOAD intent carries the uri and the
                        // autoplay flag, which is true for this group.
                        if (item1 != null && item1.isCacheable() && !item1.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item1.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", item1.getUri());
                                intent.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 12:
                    // Download the track into the cache without playing it
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(index);
                        // Same as the previous group, but the autoplay flag is false, so the track
                        // is only stored.
                        if (item1 != null && item1.isCacheable() && !item1.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item1.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", item1.getUri());
                                intent.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one the request is dropped.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null) {
                            audioCacheService.cancelDownload(item1.getUri());
                        }
                    }
                    handled = true;
                    break;
                case 14:
                    // Groups 14 and 15 both start the selected row through playTrack.
                    playTrack(index);
                    handled = true;
                    break;
                case 15:
                    playTrack(index);
                    handled = true;
                    break;
                case 16:
                    if (audioService != null) {
                        if (playlist != null) {
                            // Pause is sent only when the row is the current item of the list the
                            // service is playing.
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                // Just start pause
                                audioService.updatePlaylist();
                                audioService.setResumeOnStart(false);
                                Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(startIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 17:
                    if (audioService != null) {
                        if (playlist != null) {
                            // Stop is sent under the same condition as pause: the row must be the
                            // current item of the service's list.
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                                // Just start stop
                                audioService.updatePlaylist();
                                audioService.setResumeOnStart(false);
                                Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(startIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 18:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean changed;
                            // Progress is reset to 0. For the current item the player is also
                            // reset, and a refresh follows even without a cache service. For any
                            // other row the reset needs the cache service, and with neither
                            // condition nothing changes and no redraw happens.
                            boolean currentItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                            if (currentItem) {
                                audioService.updatePlaylist();
                                audioService.setResumeOnStart(false);
                                audioService.resetPlayer();
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(index), 0);
                                }
                                changed = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                                changed = true;
                            } else {
                                changed = false;
                            }
                            if (changed) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                case 19:
                    // Delete the track from the cache
                    if (playlist != null) {
                        // A bound cache service deletes the item directly; otherwise a DELETE
                        // intent with the uri is started.
                        AudioItem item1 = playlist.getItem(index);
                        if (item1 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item1.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", item1.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The radio controls are inflated into the music_controls stub. If inflation yields no
        // view the stub is hidden; otherwise the title text gets a fixed color, and the default
        // color is kept if parsing fails.
        setContentView(R.layout.audio_list);

        // Inflate the radio controls into the stub
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if(stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View stubView = stub.inflate();
            if(stubView == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitleTextView = (TextView) stubView.findViewById(R.id.track_title);
                if(trackTitleTextView != null) {
                    try {
                        trackTitleTextView.setTextColor(Color.parseColor("#bebebe"));
                    } catch(IllegalArgumentException e) {
                        // Keep the default color
                    }
                }
            }
        }

        // The three transport buttons are looked up and routed to onClick.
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

        // The theme index is resolved only while it is still -1, then used to set up the action
        // bar's display options and navigation.
        if(themeId == -1) {
            themeId = ActionBarHelper.getNavigationIndex((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            ActionBarHelper.setDisplayOptions(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.setupNavigation(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Registering the list makes a long press on a row build the menu in onCreateContextMenu.
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }

        // Restore saved state:
        boolean gettingTrackInfo = false;
        // The saved state restores the track info dialog, the status text and the refresh flags.
        // gettingTrackInfo becomes true when a metadata request was in progress.
        startPlaybackPending = false;
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",0);
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is not busy, an expandable list is loaded in the background with a
        // one-day maximum age, or 0 while the info dialog is involved. A fixed list is built from
        // the four resource arrays and shown at once.
        if(!Radio84101_PlaylistManager.isBusyLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio84101_track_types,
                R.array.Radio84101_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 0;
                if(!showingTrackInfo && !gettingTrackInfo) {
                    maxAge = DateUtils.DAY_IN_MILLIS;
                }
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setPath("Radio84101/radio_playlist_427688_331365_84101")
                        .setTracks(this,
                                R.array.Radio84101_track_files,  R.array.Radio84101_track_titles, R.array.Radio84101_track_descriptions,  R.array.Radio84101_track_types
                        )
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListView(listView);
            }
        } else {
            // While the manager is busy, no new request is sent. Only a fresh creation recomputes
            // expandability, and the spinner is shown if an expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio84101_track_types,
                    R.array.Radio84101_track_files);
                needRefreshAction = playlistExpandable;
            }
            if(Radio84101_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Bind volume buttons to music playback volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.onCreate(this);
        ServiceHelper.init(this);

        // Remember the current rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The same row-to-index mapping as clicks. The item ids stay as row positions, and
        // onContextItemSelected adds listOffset again. Example: offset 2 and row 3 give index 5
        // here, item id 3, and index 5 when the item is selected.
        int index = adapterMenuInfo.position + listOffset;
        if(playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    // Track info is offered only when the index yields an item; a null item gets
                    // the generic menu title instead.
                    menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);

                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry also requires a phone, matching the check in setAsRingtone.
                if (ringtoneMenuEnabled && isPhoneAvailable()) {
                    menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationMenuEnabled) {
                    menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmMenuEnabled) {
                    menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (shareMenuEnabled) {
                    menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int i) {
        Dialog dialog = null;
        switch(i) {
            // Dialog 0 comes from DialogFactory, 2 is the track info view with OK and cancel
            // listeners, and 3 is a cancellable indeterminate progress dialog. Each is created
            // once and reused, and onPrepareDialog refreshes its content.
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Radio84101DialogClickListener(this))
                    .setOnCancelListener(new Radio84101DialogCancelListener(this))
                    .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio84101TaskCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(i);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Use action provider
        if(shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider cActionProvider = (ShareActionProvider) item.getActionProvider();
                cActionProvider.setShareHistoryFileName("share_history.xml");
                cActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default menu is inflated after the radio menu. Refresh is removed unless
        // needRefreshAction is set, and a spinner requested earlier is shown as soon as the item
        // exists.
        inflater.inflate(R.menu.default_options_menu, menu);
        if(!needRefreshAction) {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        } else {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressPending)
            {
                showRefreshProgress();
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);

        // Call super implementation
        super.onDestroy();

        // Clean up the info dialog things
        if(currentTask != null) {
            // Cancelling the metadata task keeps its callback from reaching a destroyed activity's
            // dialog.
            currentTask.cancel(true);
            currentTask = null;
        }

        trackInfoItem = null;

        this.audioService = null;

        // The album art drawables are released so the image view no longer keeps them.
        if(albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // A negative index is ignored, and the superclass still gets the click.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Perform selected action from the options menu.
     *
     * @param item The menu item that was selected
     * @return true if the event is handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                handled = true;
                // The scroll position is stored before expanding, so updateListView can restore it
                // once the expanded list arrives.
                savePlaybackPosition();
                expandPlaylist();
                break;
            case R.id.stop:
                // Start the stop command
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
                handled = true;
                break;
            case R.id.share:
                handled = true;
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on:
                // The shuffle items leave handled false, so they also pass through the fallback
                // below.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat items act and report handled only when a playlist exists; without one
                // they fall through to the fallback below.
                if (playlist != null) {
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
                // Scrolls only when the service plays this list and it has a current track. The
                // row shown is the index minus listOffset.
                if (isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1) {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
        }
        // Items not handled above go to ActionBarHelper first, then to the superclass.
        if(!handled)
        {
            if(!ActionBarHelper.handleOptionsItem(this, item))
            {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Handle onPause event
     */
    @Override
    protected void onPause() {
        AdManager.onPause(this);

        super.onPause();
        // The list position and player state are stored on every pause.
        savePlaybackPosition();
        configurationChanging = false;
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);

        // Dialog 2 is filled only while track info is showing. The title falls back to
        // track_has_no_title. Artist, album, year, shoutcast and description each show heading,
        // separator and text when non-empty, and are all GONE otherwise.
        if(i == 2) {
            if((showingTrackInfo) && (trackInfoView != null)) {

                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if(textView != null) {
                    if((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
                View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if(artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if(artistSeparator != null) {
                        artistSeparator.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if(artistSeparator != null) {
                        artistSeparator.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumLabel = trackInfoView.findViewById(R.id.album_heading);
                View albumSeparator = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if(albumLabel != null) {
                        albumLabel.setVisibility(View.VISIBLE);
                    }
                    if(albumSeparator != null) {
                        albumSeparator.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(albumLabel != null) {
                        albumLabel.setVisibility(View.GONE);
                    }
                    if(albumSeparator != null) {
                        albumSeparator.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearLabel = trackInfoView.findViewById(R.id.year_heading);
                View yearSeparator = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if(yearLabel != null) {
                        yearLabel.setVisibility(View.VISIBLE);
                    }
                    if(yearSeparator != null) {
                        yearSeparator.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(yearLabel != null) {
                        yearLabel.setVisibility(View.GONE);
                    }
                    if(yearSeparator != null) {
                        yearSeparator.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if(shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastSeparator != null) {
                        shoutcastSeparator.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.GONE);
                    }
                    if(shoutcastSeparator != null) {
                        shoutcastSeparator.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
                View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if(descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.VISIBLE);
                    }
                    if(descriptionSeparator != null) {
                        descriptionSeparator.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            // Posting the scroll restore lets it run after the dialog's layout,
                            // when the scroll range is known.
                            scrollView.post(new Radio84101ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if(descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.GONE);
                    }
                    if(descriptionSeparator != null) {
                        descriptionSeparator.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if(i == 3) {
            // Dialog 3 starts a task for the stored item. Live streams use RemoteInfoTask on the
            // uri, assets use MetadataLoadTask on an asset descriptor, and other items use
            // LocalInfoTask on the uri. Each keeps the task in currentTask so it can be cancelled.
            if(trackInfoItem != null) {
                AudioItem item = trackInfoItem;
                if(item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    Radio84101MetadataCallback callback = new Radio84101MetadataCallback(this, item);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                    currentTask = remoteTask;
                    remoteTask.execute(new String[] {
                        item.getUri()
                    });
                } else {
                    trackInfoItem = item;
                    Radio84101TrackInfoCallback callback = new Radio84101TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
                        currentTask = metadataLoadTask;
                        try {
                            String fileName = item.getUri();
                            // A non-empty playlist folder is prefixed to the asset name. For
                            // example, folder "radio" and uri "a.mp3" open "radio/a.mp3".
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            metadataLoadTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                        } catch (IOException e1) {
                            // When the asset cannot be opened, the task and the item are cleared
                            // and a runnable is posted for the item instead.
                            e1.printStackTrace();
                            currentTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Radio84101TrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        LocalInfoTask localTask = new LocalInfoTask(callback);
                        currentTask = localTask;
                        localTask.execute(new String[] {
                            item.getUri()
                        });
                    }
                }
            } else {
                if(uiHandler != null) {
                    // With no stored item, a runnable reporting that info could not be fetched is
                    // posted.
                    uiHandler.post(new Radio84101UnableToGetInfoRunnable(this));
                }
            }
        } 
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable lists react here. An EXPANDED status triggers a new expansion, SAVED
        // reloads with a one-day maximum age, and any other status does nothing.
        if(playlistExpandable) {

            AdManager.onRestart();
            PlaylistStatus status = Radio84101_PlaylistManager.getStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the list state is read here; the other keys are restored in onCreate.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and then dropped, so later resumes keep the user's
        // scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onResume(this);
    }

    /**
     * Handle the beginning of configuration change
     *
     * @return the result of the superclass implementation
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Runs during a configuration change, before the instance is torn down.
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Load the playlist
     */
    private void loadPlaylist(long maxAge) {
        // The manager answers with PLAYLIST_LOADED, which installs the saved list, or
        // PLAYLIST_NOT_LOADED, which makes the receiver expand instead.
        Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.action.LOAD", null, this, Radio84101_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84101_playlist.json");
        intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // The metadata item is stored only when set, so on restore its absence makes
        // gettingTrackInfo false.
        if(trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if((showingTrackInfo) && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onStart(this);
        ActionBarHelper.selectNavigationItem(getSupportActionBar(), themeId);

        // Update the source type
        sourceType = PodcastPreferences.getPlaybackMode(this);

        // Connect to the service
        if(!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent bindIntent = new Intent("com.mivorio.dev331365.app427688.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
        }

        // The cache service is bound on each start while unbound.
        if (!cacheBound) {
            bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter(AudioCacheService.BROADCAST_LOADED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_DOWNLOADED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_DELETED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver has no constructor argument, so its activity field is assigned before
            // registration.
            cacheReceiver = new AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, cacheFilter);
        }
        if(audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev331365.app427688.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            AudioServiceReceiver newReceiver = new AudioServiceReceiver(this);
            audioServiceReceiver = newReceiver;
            registerReceiver(newReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            SetRingtoneReceiver newReceiver = new SetRingtoneReceiver(this);
            setRingtoneReceiver = newReceiver;
            registerReceiver(newReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            PlaylistManagerReceiver newReceiver = new PlaylistManagerReceiver(this);
            playlistManagerReceiver = newReceiver;
            registerReceiver(newReceiver, filter);
        }

        // Syncs the controls with the service's current state. Until the connection callback sets
        // audioService, this does nothing.
        refreshPlaybackState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cacheBound) {
            // The cache service is unbound and its receiver dropped first, so cache broadcasts
            // stop reaching this screen while it is stopped.
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        
        // Save the playlist
        if (playlistExpandable && !Radio84101_PlaylistManager.isBusySaving(this)) {
            savePlaylist();
        }

        if(pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        // Disconnect from the service
        if (serviceBound || bindRequested) {
            // Unbinding also happens when a bind was only requested, so a pending connection is
            // released together with the flags.
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if(playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are cleared so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;

        // Hiding the spinner also clears progressPending.
        hideRefreshProgress();

        AdManager.onStop(this);
    }

    /**
     * Show the refresh progress indicator in the action bar.
     */
    private void showRefreshProgress() {
        // Before the menu exists, only the request is remembered, and onCreateOptionsMenu shows
        // the spinner later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Hide the refresh progress indicator in the action bar.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Does the phone stuff work in WiFi mode?
     *
     * @return true if there is no telephony manager or the device has a phone
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing telephony manager counts as available; otherwise the device must report a
        // phone type other than NONE.
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Create an Intent that shares the info for the current track.
     */
    private Intent createShareIntent() {
        // Format the playing now text
        boolean playing = (audioService != null) && audioService.hasCurrentTrack();
        String nowPlayingText = "";

        // A service holding any current track, even one from another list, supplies the text. An
        // empty or no_track text becomes "", and the uri is appended when the item asks for it.
        if (playing) {
            nowPlayingText = audioService.getNowPlayingText();
            if((nowPlayingText != null) && (nowPlayingText.length() > 0) && !nowPlayingText.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, nowPlayingText);
            } else {
                nowPlayingText = "";
            }
            
            AudioItem nowPlayingItem = audioService.getCurrentItem();
            if(nowPlayingItem != null) {
                if(nowPlayingItem.shouldShareUri()) {
                    if(nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += nowPlayingItem.getUri();
                }
            }
        } else if(playlist == null || playlist.getCurrentIndex() == -1) {
            // When nothing plays, this screen's current track is described through describeTrack,
            // if there is one.
            nowPlayingText = "";
        } else {
            nowPlayingText = describeTrack(playlist.getCurrentItem());
        }
        
        String fullPlayingText = "";
        if(nowPlayingText.length() == 0) {
            // An empty result falls back to "listening to" with the app title for the current
            // theme.
            fullPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        } else {
            // Show playing now text
            fullPlayingText = nowPlayingText;
        }

        // Fill in the string
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, fullPlayingText);
        return shareIntent;
    }

    /**
     * Is this list the one that is currently playing?
     *
     * @return true if the current list is the same as the one we created
     */
    final boolean isPlayingThisPlaylist() {
        // matches, not identity, decides this, so a reloaded copy of the same list still counts as
        // playing.
        return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Update the play/pause buttons, seek bar, current time and track title.
     */
    final void refreshPlaybackState() {
        // Nothing is updated unless the service plays this list.
        if ((audioService != null) && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    // The title is written only when the cached view is null, that is, after
                    // onStop, a fresh creation or playTrack.
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                // A position of -1 shows "0:00"; any other position is formatted by TimeFormatter.
                if (position != -1) {
                    String text = TimeFormatter.format(position);
                    setTimeText(text);
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && (currentTimeView != null)) {
                    // The progress runnable is posted once, one second later; any repeat is up to
                    // that runnable.
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            // Make sure the play/pause buttons are accurate to the playing state
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Save information about the list position and the playlist state in Preferences.
     */
    private void savePlaybackPosition() {
        // Stores the first visible row and its top pixel offset for setSelectionFromTop in
        // updateListView. Example: row 7 scrolled 20 px above the top gives listIndex 7 and
        // listTop -20.
        int listIndex = getListView().getFirstVisiblePosition();
        View topItem = getListView().getChildAt(0);
        int offset = (topItem == null) ? 0 : topItem.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", offset);
                if(playlist != null) {
                    // With a playlist, its player state name and current index are stored
                    // alongside the scroll position.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Save the current playlist
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.action.SAVE", null, this, Radio84101_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84101_playlist.json");
        // The current list is published through the manager's static holder before the SAVE intent
        // starts.
        Radio84101_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Receives AudioService broadcasts and ignores all of them unless the service plays this
     * screen's list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        final Radio84101 activity;

        public AudioServiceReceiver(Radio84101 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            boolean showingAdapterThisList = activity.isPlayingThisPlaylist();

            if (showingAdapterThisList) {
                if ("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 0);
                    // The state extra must hold the exact name of a PlayerState constant, because
                    // valueOf throws for any other value.
                    PlayerState state = PlayerState.valueOf(stateName);
                    switch (state) {
                        // Preparing shows the new title and the pause button, stops the progress
                        // timer and resets the seek bar and time to zero.
                        case Preparing:
                            // Show the track title
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            // Show the pause button
                            activity.updatePlayPauseButtons(true);
                            // Show the timer
                            if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
                                activity.progressTimer.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if(activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                            break;
                        case Playing:
                            // Make sure the seek bar and time show properly
                            activity.refreshPlaybackState();
                            // Show the pause button
                            activity.updatePlayPauseButtons(true);
                            if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
                                activity.progressTimer.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Paused shows the play button and starts the progress timer.
                        case Paused:
                            // Show the play button
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressTimer != null) {
                                activity.progressTimer.start();
                            }
                            break;
                        case Stopped:
                            // Stopped resets the seek bar and time and shows the play button. It
                            // clears the title unless the status is already null or no_track.
                            if(activity.seekBar == null) {
                                activity.seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if(activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                        	// Show the play button
                            activity.updatePlayPauseButtons(false);
                            if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
                                activity.progressTimer.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if((activity.statusText == null) || activity.statusText.equals(getString(R.string.no_track))) {
                            } else {
	                            activity.setTrackTitle("");
                            }
                            break;
                        default:
                            break;
                    }
                    // Refresh the highlighted item
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED".equals(action)) {
                    if(activity.seekBar != null) {
                        // The position extra defaults to 0 and drives both the seek bar, when
                        // present, and the time text.
                        int position = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        // Update the time here too
                        activity.setTimeText(TimeFormatter.format(position));
                    } else {
                        // Just update the time
                        int position = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Update the status
                    String text = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes no_track. While the service is stopped, a real text is
                    // replaced with "" unless the status is already null or no_track; for example,
                    // status "Song A" and new text "Song B" give an empty title.
                    if(text == null || text.length() == 0) {
                    	text = getString(R.string.no_track);
                    } else if((audioService != null) && (audioService.getState() == PlayerState.Stopped)) {
                        if((activity.statusText == null) || activity.statusText.equals(getString(R.string.no_track))) {
                        } else {
                            text = "";
                        }
                    }
                    activity.setTrackTitle(text);
                } else if ("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to do
                } else if ("com.mivorio.dev331365.app427688.broadcast.ERROR".equals(action)) {
                    // Display the error
                    String displayText = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.ERROR_MESSAGE");
                    // An error message is shown in the title line, and a missing message leaves
                    // the title alone.
                    if (displayText != null) {
                        activity.setTrackTitle(displayText);
                    }
                }
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        final Radio84101 activity;

        public PlaylistManagerReceiver(Radio84101 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Worked out before the swap: true when the service has no playlist or its list
                // matches the old one.
                boolean playingThisPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));

                // Repeat is carried over from the old playlist, and the shuffle mode comes from
                // getPlaylistMode.
                RepeatMode repeatMode = activity.playlist != null ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();

                Playlist newPlaylist = Radio84101_PlaylistManager.getCurrentPlaylist();
                if(newPlaylist != null) {
                    // The loaded list replaces the old one and keeps its repeat and shuffle modes.
                    // It is handed to the service, shown and saved. If the service was on the old
                    // list it also gets the new one and updates.
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.setServicePlaylist(activity.playlist);

                    activity.updateListView(activity.getListView());

                    // Save the playlist
                    activity.savePlaylist();
                    if (playingThisPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                    
                    // Update the UI
                    activity.refreshPlaybackState();
                    // A paused service restarts the progress timer after the swap.
                    if((activity.audioService != null) && activity.isPlayingThisPlaylist()) {
                        if(activity.audioService.getState() == PlayerState.Paused) {
                            if(activity.progressTimer != null) {
                                activity.progressTimer.start();
                            }
                        }
                    }
                }

            } else if ("com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Expand the playlist instead
                activity.expandPlaylist();
            } else if("com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // The same swap as for a load, but without saving, since the manager was asked to
                // save after expanding. The spinner is hidden even when no new list is available.
                boolean playingThisPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));

                RepeatMode repeatMode = activity.playlist != null ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();

                Playlist newPlaylist = Radio84101_PlaylistManager.getCurrentPlaylist();
                if(newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.setServicePlaylist(activity.playlist);

                    activity.updateListView(activity.getListView());

                    if (playingThisPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                }
                activity.hideRefreshProgress();
            } else if("com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            } else if("com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS");
                if(statusString != null) {
                    // The status extra must name a PlaylistStatus constant. Only ERROR_EXPANDING
                    // hides the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                    switch(status) {
                        case ERROR_EXPANDING:
                            // Hide the refresh icon
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's success and error actions; neither
     * currently changes the screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        final Radio84101 activity;

        public SetRingtoneReceiver(Radio84101 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do
            }
        }
    }

    /**
     * Its activity field is assigned in onStart before registration. Every cache broadcast,
     * whether loaded, downloaded, deleted or a status change, redraws the rows.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        Radio84101 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.refreshCacheState();
        }
    }
}
