/*
 * Drives a radio list screen. It builds or loads a playlist, shows it in a list and sends play,
 * pause, stop, skip, shuffle and repeat requests to a bound audio service as startService intents.
 * onCreate either asks the playlist manager for a saved playlist or builds one from resource
 * arrays. onStart binds the audio and cache services and registers four broadcast receivers that
 * update the controls and swap in loaded playlists, and onStop undoes that and saves the playlist.
 * The receivers, connections and callbacks all take this activity and work on its package-visible
 * fields, so playlist, audioService and the view references are state shared among them.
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

/**
 * Control buttons report clicks to onClick through this class, while row taps and long-presses go
 * through onListItemClick and the context menu.
 */
public class Radio84088 extends SherlockListActivity implements View.OnClickListener {
    /* Group ids of context menu items */
    private static final int MENU_AUDIO_SET_RINGTONE = 1;
    /**
     * Each context entry uses the clicked row's adapter position as its item id, so
     * onContextItemSelected needs only these group ids to pick the action.
     */
    private static final int MENU_AUDIO_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_AUDIO_SET_ALARM_SOUND = 3;
    private static final int MENU_AUDIO_SHARE = 4;
    private static final int MENU_AUDIO_TRACK_INFO = 6;
    private static final int MENU_AUDIO_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_AUDIO_DOWNLOAD = 12;
    private static final int MENU_AUDIO_CANCEL_DOWNLOAD = 13;
    private static final int MENU_AUDIO_PLAY = 14;
    private static final int MENU_AUDIO_ENQUEUE_PLAY = 15;
    private static final int MENU_AUDIO_PAUSE = 16;
    private static final int MENU_AUDIO_STOP = 17;
    private static final int MENU_AUDIO_REMOVE_DOWNLOAD = 18;
    private static final int MENU_AUDIO_DELETE = 19;

    /**
     * Ids handed to showDialog, then switched on in onCreateDialog to build each dialog and in
     * onPrepareDialog to fill it.
     */
    private static final int DIALOG_ALERT_ID = 0;
    private static final int DIALOG_TRACK_INFO_ID = 2;
    private static final int DIALOG_PROGRESS_ID = 3;

    /**
     * Sent as the player-type extra on the bind intent in onStart and on the play-button intent in
     * onClick.
     */
    private static final int RADIO_PLAYER_TYPE = 3;

    /**
     * Static, so it is shared by every instance. onCreate asks it whether the action bar shows
     * home-as-up for the list screen.
     */
    private static ActionBarHelper2 homeAsUpHelper = new ActionBarHelper2();

    private boolean retainingConfig;
    /**
     * Package-visible for the audio receiver, which touches it only when non-null. resetProgress
     * looks it up lazily and onStop clears it.
     */
    SeekBar seekBar;
    /**
     * List scroll state taken from the restored bundle. onResume applies it once and then drops
     * it.
     */
    private Parcelable savedListState;
    private TextView mTrackTitleText;
    private ImageView mBackgroundFrostingView;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private ImageButton mStopButton;
    private MenuItem mRefreshMenuItem;

    /**
     * -1 means not chosen yet. onCreate fills it from the action-bar navigation index, and onStart
     * and the share fallback text use it.
     */
    int audioPlayerType = -1;
    /**
     * True when the playlist comes from the playlist manager through load, expand and save
     * requests rather than being built from the resource arrays. It is kept across recreation in
     * the bundle.
     */
    private boolean playlistExpandable;
    /**
     * The list shown by the adapter and sent to the service. It is null until built or loaded,
     * which is why nearly every method checks it first.
     */
    Playlist playlist;
    /**
     * When true, the next updateListView may start track 0. onCreate clears it, and updateListView
     * clears it again after its one check.
     */
    boolean needsPlaylistSync;
    /**
     * Package-visible so the service connection and the receivers can reach it. onDestroy nulls
     * it, and every use checks for null first.
     */
    AudioService audioService;
    boolean mediaStateFlag;
    private Radio84088$AudioServiceReceiver audioServiceReceiver;
    private Radio84088$AudioCacheServiceReceiver cacheReceiver;
    private Radio84088$SetRingtoneReceiver setRingtoneReceiver;
    private Radio84088$PlaylistManagerReceiver playlistManagerReceiver;
    private RadioCacheSyncTaskAlt cacheSyncTask;
    AudioCacheService audioCacheService;

    // Elapsed time text of the player controls
    TextView mT_CurrentTextObj;

    /**
     * serviceIsBound marks a live connection and bindRequested marks a bind already asked for.
     * Together they stop onStart from binding twice and let onStop unbind in either case.
     */
    boolean serviceIsBound = false;
    boolean cacheBound = false;
    private boolean bindRequested = false;

    /**
     * The last text given to setTrackTitle, kept even when no title view exists. The receivers
     * compare it with the no-track string, and the bundle saves it.
     */
    String statusTrackText;

    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;

    private PlayerMode sourceType = PlayerMode.STREAM;

    /**
     * Created on the UI thread, so its posts run on the main thread after the current dialog
     * callback has returned.
     */
    private final Handler uiHandler = new Handler();

    private boolean shareProviderEnabled = false;

    boolean playbackFlag = false;

    /**
     * One toast reused by showToast, so quick repeated taps on shuffle or repeat replace the
     * message instead of queueing several toasts.
     */
    private Toast toast = null;

    private int lastRotation = -1;

    /**
     * Added to an adapter position to get a playlist index and subtracted to go the other way, as
     * in onListItemClick and goto_current_track.
     */
    private int listOffset;

    /**
     * Remembers a spinner request made before the refresh menu item exists. onCreateOptionsMenu
     * honours it, and it is saved in the bundle.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * The connection objects take this activity so that they can update its fields when a binding
     * changes.
     */
    private ServiceConnection audioServiceConnection = new RadioPlayServiceConnection(this);
    private ServiceConnection audioCacheServiceConnection = new RadioCacheServiceConnection(this);
    /**
     * Timer behind the paused-state blinking of the elapsed text. startBlinking starts it and
     * stopBlinking stops it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new RadioBlinkRunnable(this));
    /**
     * refreshPlaybackUi posts this with a one-second delay while the service is playing.
     */
    Runnable progressRunnable = new RadioProgressRunnable(this);
    /**
     * Inflated by onCreateDialog for the track info dialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * These track info fields live on the activity and are written to the bundle, so after
     * recreation the dialog can be rebuilt with the same text and scroll position.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The running metadata task, whether remote, asset or local. onDestroy cancels it.
     */
    TaskCallback trackInfoLoadTask;
    /**
     * The item whose info is wanted. It is set before the progress dialog opens, and the dialog's
     * preparation starts the actual fetch.
     */
    AudioItem pendingTrackInfoItem;


    /**
     * Builds the share text for an item. The result is always passed through the listening_to
     * format, so a null item still yields that format with an empty track.
     */
    private String describeTrack(AudioItem item) {
        String track = "";
        if (item != null) {
            track = item.getTitle();
            // When a title is present, the album, artist and genre that are present are appended
            // in that order, comma separated, in parentheses. For example, title Morning with no
            // album, artist Band and genre Jazz gives "Morning (Band, Jazz)".
            if (track != null && track.length() > 0) {
                String albumName = item.getAlbum();
                String artistName = item.getArtist();
                String genre = item.getGenre();
                boolean haveAlbum = albumName != null && albumName.length() > 0;
                boolean haveArtist = artistName != null && artistName.length() > 0;
                boolean haveGenre = genre != null && genre.length() > 0;
                if (haveAlbum || haveArtist || haveGenre) {
                    String info = "(";
                    if (haveAlbum) {
                        info += albumName;
                        if (haveArtist) {
                            info += ", " + artistName;
                        }
                        if (haveGenre) {
                            info += ", " + genre;
                        }
                    } else if (haveArtist) {
                        info += artistName;
                        if (haveGenre) {
                            info += ", " + genre;
                        }
                    } else if (haveGenre) {
                        info += genre;
                    }
                    info += ")";
                    track += " " + info;
                }

                // Items that allow URI sharing also get their URI appended after a space.
                if (item.shouldShareUri()) {
                    if (track.length() > 0) {
                        track += " ";
                    }
                    track += item.getUri();
                }
            } else {
                // Without a title the URI stands in for it, and an item with neither title nor URI
                // gives an empty track.
                track = item.getUri();
                if (track == null || track.length() == 0) {
                    track = "";
                } else {
                    track = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, track);
    }

    /**
     * Checks run in a fixed order: external storage mounted, playlist present, index valid, item
     * not a live stream, then a phone radio for the ringtone type. Each failure shows a long
     * toast. On success, the item, its folder and the type go to SetRingtoneService, whose result
     * comes back to SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        // Make sure we have external storage to write to
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // ringtoneTypeName throws for any type other than ringtone, notification
                        // or alarm. This message and the storage message both call it, so callers
                        // pass only those three types.
                        String msg = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(Radio84088.this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtoneIntent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // No external storage available
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);

        // The control bar is inflated into the stub from the radio controls layout. With NO_ID as
        // the inflated id, the inflated root keeps the id it has in its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View rootView = stub.inflate();
            if (rootView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) rootView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a bad string, and the
                        // catch then keeps the layout's own colour.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        }

        // Buttons are looked up once here. updatePlayPauseButtons repeats the lookup for play and
        // pause if they are still null.
        if (mPlayButton == null) {
            mPlayButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(this);
        }

        if (mPauseButton == null) {
            mPauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(this);
        }

        if (mStopButton == null) {
            mStopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (mStopButton != null) {
            mStopButton.setOnClickListener(this);
        }

        // Only the first onCreate of this instance reads the navigation index, because later calls
        // see a value other than -1.
        if (audioPlayerType == -1) {
            audioPlayerType = ActionBarHelper.getNavigationIndex(this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setDisplayOptions(ab, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.setupNavigation(this, ab, audioPlayerType);
        }

        ListView listView = getListView();
        // A long-press on a row opens the menu built by onCreateContextMenu.
        this.registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // The alpha 0x7F is 127 of 255, about 50 percent, over a dark grey.
            frosting.setBackgroundColor(0x7F333333);
        }

        // true while the track info dialog is shown or its data is still being fetched
        boolean wasGettingTrackInfo = false;
        // Restores track info and title state after recreation, using the same keys that
        // onSaveInstanceState writes. Setting the title here fills the freshly inflated title
        // view.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            wasGettingTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusTrackText = icicle.getString("StatusText");
            if (statusTrackText != null) {
                setTrackTitle(statusTrackText);
            }
            startProgressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        // Cleared so that updateListView starts nothing until something asks for a sync.
        needsPlaylistSync = false;
        // While the manager is already loading or expanding, no new request is sent. Its broadcast
        // delivers the playlist to PlaylistManagerReceiver instead.
        if (!Radio84088_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio84088_track_types,
                    R.array.Radio84088_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours, the maximum age passed to the manager. 0 is passed
                // instead when the track info dialog was open or its data was pending.
                long maxAge = 86400000L;
                if (showingTrackInfo || wasGettingTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // Use pre-built playlist.
                playlist = (new PlaylistBuilder(this))
                        .setPath("Radio84088/radio_playlist_427688_331365_84088")
                        .setTracks(this, R.array.Radio84088_track_files,
                                R.array.Radio84088_track_titles,
                                R.array.Radio84088_track_descriptions,
                                R.array.Radio84088_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListView(listView);
            }
        } else {
            // On a fresh start during a running job, expandability is recomputed because there is
            // no bundle to supply it. With a bundle, the saved values stand.
            if (icicle == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio84088_track_types,
                        R.array.Radio84088_track_files);
            }
            // Shows the spinner, or, if the menu does not exist yet, marks it to be shown once the
            // menu is created.
            if (Radio84088_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.onCreate(this);

        ServiceHelper.init(this);

        // The rotation at creation time is kept in lastRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onClick(View v) {

        if (v != null) {
            int id = v.getId();
            Intent intent = null;
            int position = 0;
            if (id == R.id.play) {
                // The service receives this playlist before the play intent, so the play button
                // always targets this screen's list at its current index, or 0 when there is no
                // playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    intent = new Intent(audioService.getPlayAction(), null, Radio84088.this,
                            audioService.getClass());
                    position = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", position);
                    intent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", RADIO_PLAYER_TYPE);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // Pause and stop go to the service whatever it is playing; unlike the context
                // menu, they do not check that it is this playlist.
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, Radio84088.this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, Radio84088.this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this list, previous is delegated to it. Otherwise only
                // the local current index moves and the rows are redrawn, with no sound.
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null, Radio84088.this,
                            audioService.getClass());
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
            } else if (id == R.id.next) {
                // Next follows the same rule as previous, and a local move is marked as a manual
                // advance.
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, Radio84088.this,
                            audioService.getClass());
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
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two modes, so any mode other than SEQUENTIAL counts as
                // shuffle on and switches back to sequential.
                if (getPlayOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlayOrder(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlayOrder(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the
                // cycle starts from OFF, and setRepeatMode still updates the service and the
                // preferences.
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
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.onRestart();
            // For a manager-backed list, the stored status decides the resync on return: EXPANDED
            // starts a new expansion and SAVED loads the file with the 24-hour age limit. Other
            // statuses do nothing.
            PlaylistStatus status = Radio84088_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu items carry the adapter position as their item id. listOffset converts it to the
        // playlist index used here for lookup and again in onContextItemSelected.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_AUDIO_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Each optional entry appears only when its flag is set, and the ringtone entry also
            // needs a phone radio.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(MENU_AUDIO_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                menu.add(MENU_AUDIO_SET_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                menu.add(MENU_AUDIO_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(MENU_AUDIO_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.refresh:
                handled = true;
                // The scroll position is saved first, so updateListView can restore it when the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                break;
            case R.id.share: {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            }
            // The shuffle items leave handled false, so after changing the mode they also pass on
            // to the helper and the superclass.
            case R.id.shuffle_mode_on:
                setPlayOrder(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlayOrder(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Radio84088.this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case R.id.goto_current_track: {
                // Because the && short-circuits, playlist is known to be non-null here:
                // isPlayingThisPlaylist is true only with a playlist.
                if (isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1) {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
            default:
                break;
        }

        // Items not handled here go first to the action-bar helper and then to the superclass.
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = false;

        // An item id of -1 carries no row position, so it goes straight to the superclass.
        if (itemId != -1) {
            handled = true;
            // The item id is the adapter position stored by onCreateContextMenu, and adding
            // listOffset gives the playlist index.
            int position = listOffset + itemId;
            int type = item.getGroupId();
            switch (type) {
                case MENU_AUDIO_SET_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_AUDIO_SET_NOTIFICATION_SOUND:
                    if (notificationSoundEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_AUDIO_SET_ALARM_SOUND:
                    if (alarmSoundEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case MENU_AUDIO_SHARE: {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audio = playlist.getItem(position);
                            if (audio != null) {
                                String name = describeTrack(audio);
                                if (name.length() == 0) {
                                    name = getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this, audioPlayerType));
                                }
                                // The share text goes out as plain ACTION_SEND text, so the system
                                // lets the user pick a target app.
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, name);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    break;
                }
                // This only records the item and opens the progress dialog. onPrepareDialog starts
                // the actual fetch for it.
                case MENU_AUDIO_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null) {
                            audio.getType().isLiveStream();
                            pendingTrackInfoItem = audio;
                            showDialog(DIALOG_PROGRESS_ID);
                        }
                    }
                    break;
                case MENU_AUDIO_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null) {
                            // Only cacheable, non-live items are downloaded. Without a bound cache
                            // service the same request goes as an intent, here with autoplay true.
                            if (audio.isCacheable()) {
                                if (!audio.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audio.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", audio.getUri());
                                        intent.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Same path as download-and-play, with autoplay false in both the direct call and
                // the intent.
                case MENU_AUDIO_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null) {
                            if (audio.isCacheable()) {
                                if (!audio.getType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audio.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", audio.getUri());
                                        intent.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case MENU_AUDIO_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache service; without it the item is left as it
                    // is.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null) {
                            audioCacheService.cancelDownload(audio.getUri());
                        }
                    }
                    break;

                case MENU_AUDIO_PLAY:
                    playTrack(position);
                    break;

                case MENU_AUDIO_ENQUEUE_PLAY:
                    playTrack(position);
                    break;

                case MENU_AUDIO_PAUSE:
                    // Pause and stop act only on the row that is the current track of the list the
                    // service holds. Other rows are ignored.
                    if (audioService != null && playlist != null) {
                        boolean active = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (active) {
                            audioService.updatePlaylist();
                            audioService.setResumeOnStart(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, Radio84088.this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case MENU_AUDIO_STOP:
                    if (audioService != null && playlist != null) {
                        boolean active = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (active) {
                            audioService.updatePlaylist();
                            audioService.setResumeOnStart(false);
                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    Radio84088.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case MENU_AUDIO_REMOVE_DOWNLOAD:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // changed records whether any progress or player was reset, so the rows
                        // are redrawn only then. The non-playing case needs the bound cache
                        // service.
                        boolean active = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (active) {
                            // Release the player before its file is removed
                            audioService.updatePlaylist();
                            audioService.setResumeOnStart(false);
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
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
                    break;

                case MENU_AUDIO_DELETE:
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);
                        if (audio != null) {
                            // Deletion goes straight to the bound cache service, or as a DELETE
                            // intent carrying the item's URI when unbound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audio.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", audio.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A row tap plays the row's track, and a negative playlist index is skipped.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        // Each time the screen leaves the foreground, the scroll position and player state are
        // written to preferences.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Redraws the rows' cache marks and runs the cache task again, which brings the cache
     * index in line with the files and the player.
     */
    void refreshCacheState() {
        // Only one sync task runs at a time, so the previous one is cancelled before a new one
        // starts.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new RadioCacheSyncTaskAlt();
        // The task reaches this activity through its field, which must be set before execute.
        cacheSyncTask.radio = this;
        cacheSyncTask.execute();
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.radio_list_options_menu, menu);

        // The share action provider is set up only when enabled; otherwise the share item is
        // removed. The cast assumes the menu declares that provider class for the item.
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        mi.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for manager-backed playlists. A spinner requested before
        // the menu existed is shown now that the item is known.
        if (needRefreshAction) {
            mRefreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            mRefreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Saves the first visible row and its pixel offset from the top. For example, row 5 scrolled
     * 12 px up gives listIndex 5 and listTop -12, which setSelectionFromTop restores in
     * updateListView. The player state and current index are saved too when a playlist exists.
     */
    private void saveListPosition() {
        ListView lv = getListView();
        int index = lv.getFirstVisiblePosition();
        View v = lv.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously on the calling thread before returning.
                editor.commit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is kept both in the bundle and in the field that onResume reads.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is shown. Otherwise the key
        // is left out and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusTrackText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // This only stores the list state. onResume applies it after the list is in place.
        savedListState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once, and clearing the field keeps a later resume from jumping back to the old
        // position.
        if (savedListState != null) {
            ListView lv = getListView();
            lv.onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        AdManager.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        // Re-selects this screen's navigation entry each time it becomes visible.
        ActionBarHelper.selectNavigationItem(getSupportActionBar(), audioPlayerType);

        sourceType = PodcastPreferences.getPlaybackMode(this);

        // bindRequested stops a second onStart from binding again before onStop has unbound.
        if (serviceIsBound == false && bindRequested == false) {
            bindRequested = true;
            Intent playIntent = new Intent("com.mivorio.dev331365.app427688.audio.action.START", null, this,
                    AudioService.class);
            playIntent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", RADIO_PLAYER_TYPE);
            bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound unless cacheBound says a connection already exists.
        if (!cacheBound) {
            bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and nulls the field, so every start and stop pair stays balanced.
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter(AudioCacheService.BROADCAST_LOADED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_DOWNLOADED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_DELETED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Radio84088$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, cacheFilter);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev331365.app427688.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio84088$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio84088$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio84088$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the title, time and buttons in line with the service, provided it is already
        // bound and playing this list.
        refreshPlaybackUi();
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (cacheBound) {
            unbindService(audioCacheServiceConnection);
            cacheBound = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // A manager-backed list is saved on stop unless the manager is still saving or expanding.
        if (playlistExpandable && Radio84088_PlaylistManager.isSavingOrExpanding(this) == false) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds even when only a bind was requested, because bindService registered the
        // connection when it was asked.
        if (serviceIsBound == true || bindRequested == true) {
            unbindService(audioServiceConnection);
            serviceIsBound = false;
            bindRequested = false;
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

        // The view references are dropped so they are looked up again. A null title view also
        // makes refreshPlaybackUi rewrite the title.
        mTrackTitleText = null;
        seekBar = null;
        // hideRefreshProgress also clears any pending spinner request.
        hideRefreshProgress();

        AdManager.onStop(this);
    }

    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        super.onDestroy();

        // The metadata task is cancelled and the pending item dropped, so neither outlives the
        // activity.
        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }
        pendingTrackInfoItem = null;

        audioService = null;

        // Drawables are detached from the frosting view before it is released.
        if (mBackgroundFrostingView != null) {
            mBackgroundFrostingView.setImageDrawable(null);
            mBackgroundFrostingView.setBackgroundDrawable(null);
            mBackgroundFrostingView = null;
        }
    }

    private String ringtoneTypeName(int type) {
        String typeName;
        // Maps the three RingtoneManager types to display names; any other value throws
        // IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new java.lang.IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    private boolean hasPhoneService() {
        // Starts as true, so a device whose TelephonyManager lookup returns null still counts as
        // having a phone.
        boolean hasPhone = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Devices without a phone radio report PHONE_TYPE_NONE
            int phoneType = telephonyManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                hasPhone = false;
            }
        }
        return hasPhone;
    }

    void updateListView(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter, and later calls keep it and swap its playlist,
            // so the list view keeps one adapter across reloads.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio84088);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the position saved by saveListPosition, defaulting to the top row at offset
            // 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // This is a one-shot auto-start: with a sync pending, track 0 plays when the service
            // is idle, or when it is stopped on some other list.
            if (needsPlaylistSync == true && playlist != null && audioService != null) {
                boolean playlistFound = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() == true && playlistFound == false)) {
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the order to the local list and also to the service's list, which may be a different
     * one. The name is then stored under PLAYLIST_MODE, and the toast is shown only for non-empty
     * text.
     */
    private void setPlayOrder(PlaylistMode newOrder, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(newOrder);
        }

        Playlist playlistToSave = null;
        if (audioService != null) {
            playlistToSave = audioService.getPlaylist();
        }
        if (playlistToSave != null) {
            playlistToSave.setPlaylistMode(newOrder);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newOrder.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The service is updated before the local list, and the mode name is stored under REPEAT_MODE
     * in the same preferences file as the play order.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            // The toast is created once with empty text, and later calls only replace its text.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when playing is true and the service holds this list; in every
     * other case the play button shows. For example, playing true with another list in the service
     * shows play.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPlayButton = true;
        boolean playingThisPlaylist = false;

        if (playing) {
            playingThisPlaylist = isPlayingThisPlaylist();
            if (playingThisPlaylist) {
                showPlayButton = false;
            }
        }

        if (mPlayButton == null) {
            mPlayButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            if (showPlayButton) {
                mPlayButton.setVisibility(View.VISIBLE);
            } else {
                mPlayButton.setVisibility(View.GONE);
            }
        }
        if (mPauseButton == null) {
            mPauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            if (showPlayButton) {
                mPauseButton.setVisibility(View.GONE);
            } else {
                mPauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    void playTrack(int clickedPosition) {
        if (playlist != null) {
            // The index is set before the list goes to the service, so playback starts at the
            // clicked row.
            playlist.setCurrentIndex(clickedPosition);
        }
        // The item is read through the adapter at the same index, so the adapter must already
        // exist. A null item sends nothing.
        AudioItem item = (AudioItem) (getListAdapter()).getItem(clickedPosition);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setResumeOnStart(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, Radio84088.this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", clickedPosition);
                startService(intent);
                // Dropping the title view makes refreshPlaybackUi write the service's now-playing
                // text again.
                mTrackTitleText = null;
                // When not yet bound, the play intent is reused to bind. Otherwise the controls
                // are refreshed at once.
                if (serviceIsBound == false) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Hands the given playlist to the audio service. If the service is playing the same list,
     * its current track is selected in the given playlist as well.
     */
    static void attachPlaylist(Radio84088 audioActivity, Playlist thisPlaylist) {
        if (audioActivity.audioService != null && thisPlaylist != null) {
            Playlist servicePlaylist = audioActivity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service's list is neither this activity's list nor a match for the
                // given one, the method returns and leaves the service untouched.
                if (!servicePlaylist.equals(audioActivity.playlist)) {
                    if (!servicePlaylist.matches(thisPlaylist)) {
                        return;
                    }

                    // The service's index is trusted only if it points at the item actually
                    // playing. Otherwise the current item is searched for in the given list, first
                    // by equality and then by URI, and the result is -1 when nothing plays.
                    int currentItem = servicePlaylist.getCurrentIndex();
                    if (currentItem == -1 || !AudioItem.areEqual(servicePlaylist.getItem(currentItem),
                            audioActivity.audioService.getCurrentItem())) {
                        AudioItem current = audioActivity.audioService.getCurrentItem();
                        if (current != null) {
                            currentItem = thisPlaylist.indexOf(current);
                            if (currentItem == -1) {
                                currentItem = thisPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            currentItem = -1;
                        }
                    }

                    // An index that is not valid for the given list, such as -1, leaves that
                    // list's current index unchanged.
                    if (thisPlaylist.isValidIndex(currentItem)) {
                        thisPlaylist.setCurrentIndex(currentItem);
                    }
                }

                // The player state is copied whenever the service had a list, even an identical
                // one, before the list is handed over.
                thisPlaylist.setPlayerState(audioActivity.audioService.getState());
            }

            audioActivity.audioService.setPlaylist(thisPlaylist);
            audioActivity.audioService.updatePlaylist();
        }
    }

    void setTrackTitle(String text) {
        // The text is stored even when no title view exists, so the receivers and the bundle see
        // the intended title.
        statusTrackText = text;
        if (mTrackTitleText == null) {
            mTrackTitleText = (TextView) findViewById(R.id.track_title);
        }
        if (mTrackTitleText != null) {
            mTrackTitleText.setText(text);
        }
    }

    void setElapsedText(String text) {
        if (mT_CurrentTextObj == null) {
            mT_CurrentTextObj = (TextView) findViewById(R.id.time_current);
        }
        if (mT_CurrentTextObj != null) {
            mT_CurrentTextObj.setText(text);
        }
    }

    boolean isCached(String uri) {
        // True only when the cache service is bound, the URI is non-empty and a file exists at the
        // path the service gives for it.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    void stopBlinking() {
        // Stops the timer and forces the elapsed text visible. The whole step is skipped while the
        // text view has not been looked up.
        if (progressTimer != null && mT_CurrentTextObj != null) {
            progressTimer.stop();
            mT_CurrentTextObj.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    void resetProgress() {
        // The seek bar is looked up on first use. Both it and the elapsed text return to zero.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setElapsedText("0:00");
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.action.SAVE", null, this,
                Radio84088_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84088_playlist.json");
        // The playlist is handed over through the manager's static slot rather than the intent, so
        // it must be set before startService.
        Radio84088_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    final void refreshPlaybackUi() {
        // Does nothing unless the service is bound and holds this list.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is rewritten only when the view reference was dropped, as playTrack
                // and onStop do.
                if (mTrackTitleText == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getCurrentPosition();
                // A position of -1 is shown as 0:00.
                if (position != -1) {
                    setElapsedText(TimeFormatter.format(position));
                } else {
                    setElapsedText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (mT_CurrentTextObj != null) {
                        // Starts the once-a-second progress updates by posting to the text view's
                        // queue.
                        mT_CurrentTextObj.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setElapsedText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    private Intent createShareIntent() {
        String name = "";
        // With a current service track, the text is listening_to of the now-playing text, unless
        // that is the no-track string, plus the item's URI when sharing is allowed. Otherwise the
        // playlist's current item is described.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && nowPlaying.equals(getString(R.string.no_track)) == false) {
                name = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri() == true) {
                if (name.length() > 0) {
                    name += " ";
                }
                name += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                name = describeTrack(playlist.getCurrentItem());
            }
        }
        // If nothing was found, the text falls back to listening_to of the app title for this
        // player type.
        if (name.length() == 0) {
            name = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, audioPlayerType));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, name);
        return shareIntent;
    }

    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio84088_PlaylistManager.class);

        PlaylistMode playOrder = getPlayOrder();
        PlaylistBuilder playlistBuilder = new PlaylistBuilder(this)
                .setPath("Radio84088/radio_playlist_427688_331365_84088")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(playOrder)
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName());

        // A playlist is built and placed in the manager's static slot before the expand request is
        // sent. The resource array ids, file name and save flag travel in the intent.
        Playlist actual = playlistBuilder.build();
        if (actual != null) {
            Radio84088_PlaylistManager.setLoadedPlaylist(actual);

            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio84088_track_files);
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio84088_track_titles);
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio84088_track_descriptions);
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio84088_track_types);
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME",
                    "Radio84088_playlist.json");
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    final void hideRefreshProgress() {
        // Removes the spinner and cancels any pending request for one.
        if (mRefreshMenuItem != null) {
            mRefreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    private void showRefreshProgress() {
        // While the refresh item does not exist yet, the request is remembered for
        // onCreateOptionsMenu.
        if (mRefreshMenuItem != null) {
            mRefreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void loadPlaylist(long maxAgeMillis) {
        // Asks the manager to load the saved playlist file within the given age.
        // PlaylistManagerReceiver handles the answer.
        Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.action.LOAD", null, this,
                Radio84088_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84088_playlist.json");
        intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is in progress; onPause resets the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ALERT_ID:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO_ID:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new RadioClickListenerAlt(this))
                        .setOnCancelListener(new RadioCancelListenerAlt(this))
                        .create();
                break;
            case DIALOG_PROGRESS_ID:
                // An indeterminate spinner shown while metadata loads. Cancelling it goes to
                // RadioTaskCancelListenerAlt.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new RadioTaskCancelListenerAlt(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO_ID:
                // Each field toggles its heading, divider and text together. They show with the
                // text when it is non-empty and are all hidden otherwise. The title is the
                // exception: it always shows, with a placeholder when empty.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleTextView.setText(trackInfoTitle);
                        } else {
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Restore the scroll position once the dialog is laid out
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_PROGRESS_ID:
                // Preparing the progress dialog starts the fetch. Live streams use RemoteInfoTask
                // on the URI, assets use MetadataLoadTask on an asset descriptor, and other items
                // use LocalInfoTask.
                AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        pendingTrackInfoItem = item;
                        RadioMetadataCallback metadataCallback = new RadioMetadataCallback(Radio84088.this, item);
                        RemoteInfoTask task = new RemoteInfoTask(metadataCallback);
                        trackInfoLoadTask = task;
                        task.execute(item.getUri());
                    } else {
                        pendingTrackInfoItem = item;
                        RadioMetadataCallbackAlt callback = new RadioMetadataCallbackAlt(Radio84088.this, item);
                        if (item.isAsset()) {
                            MetadataLoadTask mediaLoadTask = new MetadataLoadTask(callback);
                            trackInfoLoadTask = mediaLoadTask;
                            try {
                                String basePath = item.getUri();

                                String folder = playlist != null ? playlist.getFolder() : null;
                                // The asset path is the playlist folder plus the item URI. For
                                // example, folder radio and URI a.mp3 give radio/a.mp3; with no or
                                // an empty folder the URI is used alone.
                                String archivePath = folder != null && !"".equals(folder) ? folder + "/" + basePath : basePath;
                                AssetFileDescriptor assetFD = getAssets().openFd(archivePath);
                                mediaLoadTask.execute(new AssetFileDescriptor[] {assetFD});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the task and item are cleared and
                                // a follow-up runnable is posted to run after this call.
                                e.printStackTrace();
                                trackInfoLoadTask = null;
                                pendingTrackInfoItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new RadioTrackInfoRunnableAlt(Radio84088.this, item));
                                }
                            }
                        } else {
                            LocalInfoTask localInfoLoadTask = new LocalInfoTask(callback);
                            trackInfoLoadTask = localInfoLoadTask;
                            localInfoLoadTask.execute(item.getUri());
                        }
                    }
                } else {
                    // With no pending item, the unable-to-get-info runnable is posted so that it
                    // runs after this dialog call returns.
                    if (uiHandler != null) {
                        uiHandler.post(new RadioUnableToGetInfoRunnableAlt(Radio84088.this));
                    }
                }
                break;
            default:
                break;
        }
    }

    final boolean isPlayingThisPlaylist() {
        // The gate used by the audio receiver, the skip buttons and goto_current_track: it needs a
        // bound service, a playlist, and a service list that the playlist matches.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    final PlaylistMode getPlayOrder() {
        // The order comes from the local playlist, else the service, else SEQUENTIAL.
        PlaylistMode order = null;
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlaylistMode();
            } else if (audioService != null) {
                order = audioService.getPlaylistMode();
            } else {
                order = PlaylistMode.SEQUENTIAL;
            }
        }
        return order;
    }

}
