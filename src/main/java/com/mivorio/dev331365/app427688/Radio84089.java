/*
 * Runs the radio list screen: it shows a playlist in a list, plays tracks through a bound
 * AudioService and offers cache, ringtone, share and track-info actions from a context menu. The
 * playlist is built straight from resource arrays, or, when the track list is expandable, loaded
 * or expanded by Radio84089_PlaylistManager, which answers through PlaylistManagerReceiver.
 * onStart binds the audio and cache services and registers four broadcast receivers, and onStop
 * unbinds and unregisters them again. The screen and the service each hold a playlist;
 * applyPlaylist copies the service's state across, and service broadcasts change the screen only
 * while isPlayingThisPlaylist finds the two matching.
 */
package com.mivorio.dev331365.app427688;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.os.AsyncTask;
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

public class Radio84089 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean sFlag;
    /**
     * Shared helper that onCreate asks whether the action bar's home button acts as up.
     */
    private static ActionBarHelper2 sThemeHelper;
    /**
     * -1 means not yet set; onCreate fills it from ActionBarHelper.getNavigationIndex, onStart
     * selects that navigation item, and the share text uses it to get the app title.
     */
    int themeResId;
    private Radio84089$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cache status task started by refreshCacheState; a new call cancels the previous one, and
     * onStop cancels it and clears the field.
     */
    private CacheStatusTask loadTask;
    /**
     * Content view of dialog 2, kept so onPrepareDialog can fill it and onSaveInstanceState can
     * read its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog's scroll view, saved in onSaveInstanceState and restored in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings hold the info dialog's text; they are saved to and restored from the
     * bundle so the dialog shows the same text after the activity is recreated.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info dialog 3 is fetching; it is saved in the bundle so onCreate knows info work
     * was pending.
     */
    AudioItem pendingTrackItem;
    AsyncTask trackInfoTask;
    /**
     * True when the tracks go through the playlist manager; then onStop saves the playlist and
     * onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList that has a playlist and a service starts track 0 if the
     * service is idle, or stopped on another playlist, and then clears the flag.
     */
    boolean needsServiceSync;
    private PlayerMode sourceType;
    private boolean retainingConfig;
    /**
     * List scroll state taken from the bundle and applied once in onResume, then cleared.
     */
    private Parcelable listScrollState;
    private MenuItem refreshMenuItem;
    /**
     * Pending spinner request: true when a refresh began before the refresh menu item existed, so
     * onCreateOptionsMenu shows the spinner once the item is made.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item; onCreate sets it for an expandable playlist
     * and restores it from the bundle.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indexes; no code in this class assigns it, so it
     * stays 0 and positions equal indexes.
     */
    private int listOffset;
    private Toast toast;
    /**
     * serviceBinding is set from the call to bindService until onStop; together with
     * serviceConnected it decides whether onStart binds and onStop unbinds.
     */
    boolean serviceConnected;
    private boolean serviceBinding;
    /**
     * These flags gate the context menu entries and their handlers; only shareAllowed starts true,
     * and no code in this class changes any of them.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    private boolean shareEnabled;
    boolean debugFlag;
    /**
     * Posts follow-up runnables from onPrepareDialog so they run after dialog preparation returns.
     */
    private final Handler uiHandler;
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation;
    Playlist playlist;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundFrostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle; saved and restored through the bundle, and compared with
     * the no-track string by the service receiver.
     */
    String statusText;
    AudioService audioService;
    private Radio84089$AudioServiceReceiver audioServiceReceiver;
    private Radio84089$AudioCacheServiceReceiver cacheReceiver;
    /**
     * onStart binds the cache service only while this is false; onStop unbinds and clears it.
     */
    boolean cacheBound;
    AudioCacheService audioCacheService;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    private Radio84089$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Started while the player is paused and stopped in the other states; it drives the indicator
     * blinker passed in by the constructor.
     */
    ProgressTimer progressTimer;
    /**
     * Posted on the time view one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable progressUpdater;
    
    static {
        Radio84089.sFlag = true;
        Radio84089.sThemeHelper = new ActionBarHelper2();
    }
    
    /**
     * The connection and timer objects are built once here and reused for every bind and unbind,
     * so onStop unbinds the same connection object onStart bound.
     */
    public Radio84089() {
        this.themeResId = -1;
        this.sourceType = PlayerMode.STREAM;
        this.toast = null;
        this.serviceConnected = false;
        this.serviceBinding = false;
        this.ringtoneAllowed = false;
        this.notificationAllowed = false;
        this.alarmAllowed = false;
        this.shareAllowed = true;
        this.shareEnabled = false;
        this.debugFlag = false;
        this.uiHandler = new Handler();
        this.displayRotation = -1;
        this.audioServiceConnection = new PrimaryServiceConnection(this);
        this.cacheServiceConnection = new PrimaryCacheConnection(this);
        this.progressTimer = new ProgressTimer(new PrimaryIndicatorBlinker(this));
        this.progressUpdater = new PrimaryProgressUpdater(this);
    }
    
    /**
     * Builds "title (artist, album, year)" from the item's non-empty fields, appends the URI after
     * a space when the item asks to share it, and uses the bare URI when there is no title; the
     * result is wrapped in the listening_to string. Example: title T, artist A, no album, year Y
     * gives "T (A, Y)", and with shouldShareUri and uri U it becomes "T (A, Y) U". A null item
     * yields listening_to with an empty argument.
     */
    private String buildNowPlayingText(final AudioItem audioItem) {
        String title = "";
        if (audioItem != null) {
            title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();
                final boolean haveArtist = artist != null && artist.length() > 0;
                final boolean haveAlbum = album != null && album.length() > 0;
                final boolean haveYear = year != null && year.length() > 0;
                String s = title;
                // The parenthesis opens only when at least one of the three fields is present, so
                // a title alone stays bare, as in "T".
                if (haveArtist || haveAlbum || haveYear) {
                    String str = String.valueOf(title) + " (";
                    if (haveArtist) {
                        str = String.valueOf(str) + artist;
                        if (haveAlbum) {
                            str = String.valueOf(str) + ", " + album;
                        }
                        if (haveYear) {
                            str = String.valueOf(str) + ", " + year;
                        }
                    }
                    else if (haveAlbum) {
                        str = String.valueOf(str) + album;
                        if (haveYear) {
                            str = String.valueOf(str) + ", " + year;
                        }
                    }
                    else if (haveYear) {
                        str = String.valueOf(str) + year;
                    }
                    s = String.valueOf(str) + ")";
                }
                if (audioItem.shouldShareUri()) {
                    String string = s;
                    if (s.length() > 0) {
                        string = String.valueOf(s) + " ";
                    }
                    title = String.valueOf(string) + audioItem.getUri();
                }
                else {
                    title = s;
                }
            }
            else {
                // With no title the URI stands in, or an empty string when the URI is null or
                // empty.
                title = audioItem.getUri();
                if (title == null || title.length() <= 0) {
                    title = "";
                }
                else {
                    title = audioItem.getUri();
                }
            }
        }
        return this.getString(R.string.listening_to, new Object[] { title });
    }
    
    /**
     * Checks the setup, then hands the item, the playlist folder and type n to SetRingtoneService;
     * n is 1 for ringtone, 2 for notification sound and 4 for alarm sound, as getRingtoneTypeName
     * maps them. Each failed check shows a toast instead: storage not mounted, no playlist, bad
     * index, live stream, or a ringtone on a device without telephony. The outcome comes back as a
     * broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(final int index, final int n) {
        // The storage and live-stream messages name the sound type, so n must be 1, 2 or 4 here,
        // or getRingtoneTypeName throws.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getRingtoneTypeName(n) }), Toast.LENGTH_LONG).show();
        }
        else if (this.playlist != null) {
            AudioItem item = null;
            if (this.playlist.isValidIndex(index)) {
                item = this.playlist.getItem(index);
            }
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getRingtoneTypeName(n) }), Toast.LENGTH_LONG).show();
                }
                else if (!this.hasTelephony() && n == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else {
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                    intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_TYPE", n);
                    this.startService(intent);
                }
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved JSON playlist, passing l as MAX_AGE_MILLISECS;
     * callers pass 86400000 (24 hours) or 0. The answer arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long l) {
        final Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84089.PlaylistManager.action.LOAD", null, this, Radio84089_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84089_playlist.json");
        intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        this.startService(intent);
    }
    
    /**
     * Creates the adapter on first use, or swaps the current playlist into the existing one, then
     * restores the list position that savePlaybackState stored.
     */
    void refreshList(final ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio84089));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            // Missing listIndex and listTop keys fall back to 0, which puts the list at the top.
            final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
            }
            // Clears needsServiceSync even when no track was started, so the automatic start is
            // tried at most once per setting of the flag.
            if (this.needsServiceSync && this.playlist != null && this.audioService != null) {
                final boolean belongsTo = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || (this.audioService.isStopped() && !belongsTo)) {
                    this.playTrack(0);
                }
                this.needsServiceSync = false;
            }
        }
    }
    
    /**
     * Applies the mode to both the screen's and the service's playlist, then stores its name under
     * PLAYLIST_MODE in the shared preferences. The message is shown only when non-empty, so menu
     * calls pass null to stay silent while the shuffle box passes a toast text.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String s) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }
    
    /**
     * Gives the repeat mode to the service directly and to the screen's playlist, and stores its
     * name under REPEAT_MODE; the message is toasted only when non-empty.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            this.showToast(s);
        }
    }
    
    /**
     * Reuses a single Toast, so quick repeated presses replace the shown text instead of queueing
     * one toast per press.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }
    
    /**
     * b counts only when this screen's playlist is the one the service plays; otherwise play shows
     * and pause hides. Buttons are looked up when missing, since onCreate may have found none.
     */
    void updatePlayButtons(final boolean b) {
        final boolean playing = b && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playing) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playing) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * A URI counts as cached only when the cache service is bound and a file exists at its cache
     * path; a null or empty URI never does.
     */
    boolean isCached(final String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Makes n the current index, gives the service this playlist and sends the play action with
     * TRACK_INDEX n. The adapter must already be set, as its result is not null-checked. When the
     * service is not yet connected, it is bound with the same intent.
     */
    void playTrack(final int n) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(n);
        }
        final AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(n);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.updatePlaylist();
            this.audioService.setResumeOnStart(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", n);
            this.startService(intent);
            // Clearing the cached title view makes updateNowPlaying take the title from the
            // service on its next run.
            this.trackTitleView = null;
            if (!this.serviceConnected) {
                this.serviceBinding = true;
                // While unbound, the UI refresh waits for the connection.
                this.bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
            }
            else {
                this.updateNowPlaying();
            }
        }
    }
    
    /**
     * Moves the service's state onto a new playlist object and then gives that object to the
     * service. When the service holds a different playlist that does not match, nothing changes at
     * all.
     */
    void applyPlaylist(final Playlist playlist) {
        if (this.audioService != null && playlist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service's playlist equals the screen's playlist field, the index step
                // is skipped and only the player state is copied.
                if (!servicePlaylist.equals(this.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service playlist's index is kept when its item equals the service's
                    // current item; otherwise the current item is looked up in the new list by
                    // item, then by URI. Example: service index 3 pointing at a different item,
                    // with the current item at 5 in the new list, gives index 5. No match leaves
                    // -1, and isValidIndex then keeps the new playlist's own index.
                    if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = playlist.indexOf(current);
                            if (index == -1) {
                                index = playlist.indexOfUri(current.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.setPlayerState(this.audioService.getState());
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.updatePlaylist();
        }
    }
    
    /**
     * The time view is looked up when missing, since onStop and other paths may leave the field
     * null.
     */
    void setTimeText(final String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }
    
    /**
     * statusText is stored even when no title view exists, so it can still be saved to the bundle
     * and compared by the receivers.
     */
    void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }
    
    /**
     * Maps 1, 2 and 4 to the ringtone, notification and alarm names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int n) {
        String s = null;
        switch (n) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + n);
            }
            case 1: {
                s = this.getString(R.string.ringtone);
                break;
            }
            case 2: {
                s = this.getString(R.string.notification_sound);
                break;
            }
            case 4: {
                s = this.getString(R.string.alarm_sound);
                break;
            }
        }
        return s;
    }
    
    /**
     * Builds a playlist without tracks but with the current playlist mode and repeat OFF, puts it
     * in the manager's shared slot and starts the EXPAND action with the four resource arrays,
     * asking for a save afterwards. The manager answers with PLAYLIST_EXPANDED or ERROR. If the
     * builder returns null, a toast shows and the list is shown as it stands.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84089.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio84089_PlaylistManager.class);
        final Playlist built = new PlaylistBuilder(this).setPath("Radio84089/radio_playlist_427688_331365_84089").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (built != null) {
            // The shared slot is filled before startService, so it already holds this playlist
            // when the manager handles the EXPAND action.
            Radio84089_PlaylistManager.setCurrentPlaylist(built);
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID", R.array.Radio84089_track_files);
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio84089_track_titles);
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio84089_track_descriptions);
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio84089_track_types);
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84089_playlist.json");
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            // Shows the spinner now, or marks it pending if the refresh menu item does not exist
            // yet.
            this.showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshList(this.getListView());
        }
    }
    
    /**
     * Takes the mode from the screen's playlist, else from the service, else SEQUENTIAL, so a
     * screen with neither still gets a mode.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }
    
    /**
     * Saves the first visible row and its pixel offset, plus the playlist's player state name and
     * current index, to the activity's private preferences; refreshList reads listIndex and
     * listTop back. An empty list saves an offset of 0.
     */
    private void savePlaybackState() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        int top;
        if (child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }
    
    /**
     * True only when both the service and the screen's playlist exist and the screen's playlist
     * matches the one the service holds.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }
    
    /**
     * getPhoneType 0 is TelephonyManager.PHONE_TYPE_NONE, so only a device that reports no phone
     * radio gets false; a missing manager counts as having telephony.
     */
    private boolean hasTelephony() {
        boolean b = false;
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        if (telephonyManager == null || telephonyManager.getPhoneType() != 0) {
            b = true;
        }
        return b;
    }
    
    /**
     * Prefers the service's now-playing text, leaving out the no_track string, and appends the
     * current URI when the item asks to share it. Without a current service track it builds the
     * text from the screen's current item. If both leave it empty, the app title is used.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String text = this.audioService.getNowPlayingText();
            if (text != null && text.length() > 0 && !text.equals(this.getString(R.string.no_track))) {
                nowPlayingText = this.getString(R.string.listening_to, new Object[] { text });
            }
            final AudioItem current = this.audioService.getCurrentItem();
            if (current != null && current.shouldShareUri()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText = String.valueOf(nowPlayingText) + " ";
                }
                nowPlayingText = String.valueOf(nowPlayingText) + current.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            nowPlayingText = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }
        if (nowPlayingText.length() == 0) {
            nowPlayingText = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppTitle(this, this.themeResId) });
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", nowPlayingText);
        return intent;
    }
    
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            // The spinner is now on the menu item, so no request stays pending.
            this.refreshInProgress = false;
        }
        else {
            // No menu item yet; show the progress once the options menu is created.
            this.refreshInProgress = true;
        }
    }
    
    /**
     * Clears both the spinner and any pending request, so a later onCreateOptionsMenu does not
     * show it again.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.refreshInProgress = false;
    }
    
    /**
     * Does nothing unless this screen's playlist is the one playing. The title is taken from the
     * service only when no title view is cached; playTrack and onStop clear that cache. A position
     * of -1 shows "0:00". While playing, progressUpdater is scheduled on the time view 1000 ms
     * ahead.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getCurrentPosition();
                if (position != -1) {
                    this.setTimeText(TimeFormatter.format(position));
                }
                else {
                    this.setTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.progressUpdater, 1000L);
                }
            }
            else {
                this.setTimeText("0:00");
            }
            this.updatePlayButtons(this.audioService.isPlaying());
        }
    }
    
    /**
     * Publishes this playlist in the manager's shared slot and asks for a SAVE to the JSON file;
     * the answer arrives as PLAYLIST_SAVED, which PlaylistManagerReceiver leaves alone.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84089.PlaylistManager.action.SAVE", null, this, Radio84089_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84089_playlist.json");
        Radio84089_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }
    
    /**
     * Redraws the rows' cache marks and runs the cache task again, which brings the cache
     * index in line with the files and the player.
     */
    void refreshCacheState() {
        // The previous task is cancelled before a new one starts, so the field always holds the
        // latest task.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new CacheStatusTask();
        loadTask.radio = this;
        loadTask.execute();
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
    }
    
    @Override
    public void onBackPressed() {
        // Lets AdManager react before the default back handling ends the activity.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            // Play resends this playlist to the service and starts at its current index, or at 0
            // without a playlist; PLAYER_TYPE 3 matches the type onStart binds with.
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.updatePlaylist();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int index;
                    if (this.playlist != null) {
                        index = this.playlist.getCurrentIndex();
                    }
                    else {
                        index = 0;
                    }
                    intent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When this playlist is playing, prev and next go to the service. Otherwise only
                // the screen's current index moves and the rows are redrawn, without starting
                // playback.
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.next(TrackAdvanceReason.MANUAL);
                    final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a press switches it to
                // SEQUENTIAL.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, reading the mode from
                // the screen's playlist and treating a missing playlist as OFF.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        boolean b = true;
        // The item id carries the list position the menu was opened for.
        final int itemId = menuItem.getItemId();
        // An id of -1 carries no list position, so the superclass handles it.
        if (itemId != -1) {
            // The group picks the action: 1, 2 and 3 set a ringtone, notification or alarm sound
            // (types 1, 2, 4); 4 shares; 11 and 12 download with autoplay on and off; 13 cancels a
            // download; 19 deletes the cached file; 18 clears saved progress; 14 and 15 play; 6
            // opens track info; 16 and 17 pause and stop. Unknown groups go to the superclass.
            final int n = itemId + this.listOffset;
            switch (menuItem.getGroupId()) {
                default: {
                    b = super.onContextItemSelected(menuItem);
                    break;
                }
                case 1: {
                    if (this.ringtoneAllowed) {
                        this.setAsRingtone(n, 1);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.notificationAllowed) {
                        this.setAsRingtone(n, 2);
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.alarmAllowed) {
                        this.setAsRingtone(n, 4);
                        break;
                    }
                    break;
                }
                case 4: {
                    if (this.shareAllowed) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            // The shared text describes the pressed row's item, not the one
                            // playing, and is sent as plain text.
                            final AudioItem sharedItem = this.playlist.getItem(n);
                            if (sharedItem != null) {
                                String s = this.buildNowPlayingText(sharedItem);
                                if (s.length() == 0) {
                                    s = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppTitle(this, this.themeResId) });
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", s);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem downloadItem = this.playlist.getItem(n);
                        // Only cacheable, non-live items can be downloaded. A bound cache service
                        // is called directly; otherwise the DOWNLOAD action starts it, and the
                        // last call argument matches that intent's AUTOPLAY extra.
                        if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(downloadItem.getUri(), false, true);
                            }
                            else {
                                final Intent intent2 = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", downloadItem.getUri());
                                intent2.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", true);
                                this.startService(intent2);
                            }
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem downloadItem2 = this.playlist.getItem(n);
                        if (downloadItem2 != null && downloadItem2.isCacheable() && !downloadItem2.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(downloadItem2.getUri(), false, false);
                            }
                            else {
                                final Intent intent3 = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent3.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", downloadItem2.getUri());
                                intent3.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", false);
                                this.startService(intent3);
                            }
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 13: {
                    // Cancelling needs a bound cache service; without one this group does nothing.
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem cancelItem = this.playlist.getItem(n);
                        if (cancelItem != null) {
                            this.audioCacheService.cancelDownload(cancelItem.getUri());
                        }
                        break;
                    }
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem deleteItem = this.playlist.getItem(n);
                        if (deleteItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(deleteItem.getUri());
                            }
                            else {
                                final Intent intent4 = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent4.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", deleteItem.getUri());
                                this.startService(intent4);
                            }
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed = false;
                        // For the track the service has as current in this playlist, the player is
                        // reset before the saved progress is set to 0. For other tracks only the
                        // progress is cleared, and the rows redraw only when something changed.
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                            changed = true;
                        }
                        if (changed) {
                            this.audioService.updatePlaylist();
                            this.audioService.setResumeOnStart(false);
                            this.audioService.resetPlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(n), 0);
                            }
                        }
                        else {
                            changed = false;
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(n), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 14: {
                    this.playTrack(n);
                    break;
                }
                case 15: {
                    this.playTrack(n);
                    break;
                }
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem infoItem = this.playlist.getItem(n);
                        if (infoItem != null) {
                            infoItem.getType().isLiveStream();
                            // The item is kept for onPrepareDialog, which starts the info fetch
                            // when dialog 3 is prepared.
                            this.pendingTrackItem = infoItem;
                            this.showDialog(3);
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 16: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean isCurrent = false;
                        // Pause and stop act only when n is the service's current track in this
                        // same playlist; any other row is ignored.
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                            isCurrent = true;
                        }
                        if (isCurrent) {
                            this.audioService.updatePlaylist();
                            this.audioService.setResumeOnStart(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean isCurrent2 = false;
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                            isCurrent2 = true;
                        }
                        if (isCurrent2) {
                            this.audioService.updatePlaylist();
                            this.audioService.setResumeOnStart(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
            }
        }
        else {
            b = super.onContextItemSelected(menuItem);
        }
        return b;
    }
    
    /**
     * Inflates the controls, wires the buttons and action bar, restores dialog and refresh state
     * from the bundle, then gets the playlist. An expandable list is loaded through the manager;
     * otherwise it is built straight from the resource arrays. If the manager is already loading
     * or expanding, the screen waits for its broadcast instead.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, which lets the inflated layout keep its own root id.
            viewStub.setInflatedId(-1);
            final View inflate = viewStub.inflate();
            if (inflate == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    // parseColor throws IllegalArgumentException on a bad string; it is swallowed
                    // so the title keeps its default color.
                    try {
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ignored) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.themeResId == -1) {
            this.themeResId = ActionBarHelper.getNavigationIndex(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setDisplayOptions(supportActionBar, false, Radio84089.sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.setupNavigation(this, supportActionBar, this.themeResId);
        }
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        final View viewById = this.findViewById(R.id.background_frosting);
        if (viewById != null) {
            viewById.setBackgroundColor(2134061875);
        }
        boolean trackInfoPending = false;
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // Info work counts as pending when the dialog was showing or an item was being
            // fetched; this changes the age passed to the load below.
            trackInfoPending = this.showingTrackInfo;
            if (this.pendingTrackItem != null) {
                trackInfoPending = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        this.needsServiceSync = false;
        if (!Radio84089_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio84089_track_types, R.array.Radio84089_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long n = 0L;
                // With no info dialog to restore, a saved playlist up to 86400000 ms (24 hours)
                // old is requested; otherwise 0 is passed.
                if (!this.showingTrackInfo && !trackInfoPending) {
                    n = 86400000L;
                }
                this.loadPlaylist(n);
            }
            else {
                // Built from the four resource arrays right here, so no manager round trip is
                // needed before the list shows.
                this.playlist = new PlaylistBuilder(this).setPath("Radio84089/radio_playlist_427688_331365_84089").setTracks(this, R.array.Radio84089_track_files, R.array.Radio84089_track_titles, R.array.Radio84089_track_descriptions, R.array.Radio84089_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.refreshList(listView);
            }
        }
        else {
            if (bundle == null) {
                // Without a bundle the flags are recomputed, so the refresh item and its spinner
                // match the manager job already running.
                this.needRefreshAction = (this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio84089_track_types, R.array.Radio84089_track_files));
            }
            if (Radio84089_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this
        // screen.
        this.setVolumeControlStream(3);
        AdManager.onCreate(this);
        ServiceHelper.init(this);
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }
    
    /**
     * Adds entries for the long-pressed row, each using the row's list position as item id and its
     * group as the action; onContextItemSelected adds listOffset back. The ringtone entry also
     * needs a phone radio. A null item gets the generic header and no info entry.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        final int n = adapterContextMenuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(n)) {
            final AudioItem item = this.playlist.getItem(n);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && this.hasTelephony()) {
                contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Dialog 0 comes from DialogFactory, 2 is the track info view that onPrepareDialog fills, and
     * 3 is an indeterminate progress shown while info loads; cancelling 3 goes to
     * CancelTaskListener.
     */
    @Override
    protected Dialog onCreateDialog(final int n) {
        Dialog dialog = null;
        switch (n) {
            default: {
                dialog = super.onCreateDialog(n);
                break;
            }
            case 0: {
                dialog = DialogFactory.createDialog(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DismissClickListener(this)).setOnCancelListener(new DismissCancelListener(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                break;
            }
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share intent is built when the menu is created, so it carries the now-playing text
        // of that moment.
        if (this.shareEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The share item must declare this ShareActionProvider in the menu XML, or the
                // cast fails.
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(this.createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        // A refresh started before the menu existed is shown on the item now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels any info fetch and drops the service and frosting view references; the service was
     * already unbound in onStop.
     */
    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        if (this.backgroundFrostingView != null) {
            this.backgroundFrostingView.setImageDrawable(null);
            this.backgroundFrostingView.setBackgroundDrawable(null);
            this.backgroundFrostingView = null;
        }
    }
    
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int n, final long n2) {
        final int index = n + this.listOffset;
        // Negative indexes are ignored; any other tap starts that track at once.
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(listView, view, n, n2);
    }
    
    /**
     * b2 marks items handled here; anything else goes to ActionBarHelper and then to the
     * superclass. The shuffle items leave b2 false, so after setting the mode they are passed on
     * as well.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean b = true;
        boolean b2 = false;
        switch (menuItem.getItemId()) {
            default: {
                b2 = false;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                b2 = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved before expanding, so refreshList can restore it when
                // PLAYLIST_EXPANDED arrives.
                this.savePlaybackState();
                this.expandPlaylist();
                b2 = true;
                break;
            }
            case R.id.stop: {
                b2 = true;
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    break;
                }
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    b2 = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    b2 = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    b2 = true;
                    break;
                }
                break;
            }
            case R.id.goto_current_track: {
                b2 = true;
                if (this.isPlayingThisPlaylist() && this.playlist.getCurrentIndex() != -1) {
                    // The list position is the playlist index minus listOffset.
                    this.getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
        if (!b2 && !ActionBarHelper.handleOptionsItem(this, menuItem)) {
            b = (super.onOptionsItemSelected(menuItem) && b);
        }
        return b;
    }
    
    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        // Saves the list position and playback state each time the screen leaves the foreground,
        // so refreshList can restore them.
        this.savePlaybackState();
        this.retainingConfig = false;
    }
    
    /**
     * For dialog 2 it fills each section, hiding its heading, line and text together when the
     * value is empty; a missing title shows track_has_no_title. For dialog 3 it starts the info
     * fetch chosen by the item's kind, or posts an error when no item is pending.
     */
    @Override
    protected void onPrepareDialog(final int n, final Dialog dialog) {
        super.onPrepareDialog(n, dialog);
        if (n == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    }
                    else {
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.VISIBLE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.GONE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.VISIBLE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.GONE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.VISIBLE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.GONE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.VISIBLE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the description text is laid
                            // out.
                            scrollView.post(new ScrollToRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.GONE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (n == 3) {
            final AudioItem pendingTrackItem = this.pendingTrackItem;
            if (pendingTrackItem != null) {
                // Live streams query the remote URI, asset tracks read an asset file descriptor,
                // and other tracks read the local URI. Each task reports to a listener that holds
                // the item.
                if (pendingTrackItem.getType().isLiveStream()) {
                    this.pendingTrackItem = pendingTrackItem;
                    final RemoteInfoTask trackInfoTask = new RemoteInfoTask(new PrimaryStreamMetadataListener(this, pendingTrackItem));
                    (this.trackInfoTask = trackInfoTask).execute(new String[] { pendingTrackItem.getUri() });
                }
                else {
                    this.pendingTrackItem = pendingTrackItem;
                    final PrimarySongInfoListener primarySongInfoListener = new PrimarySongInfoListener(this, pendingTrackItem);
                    if (pendingTrackItem.isAsset()) {
                        final MetadataLoadTask trackInfoTask2 = new MetadataLoadTask(primarySongInfoListener);
                        this.trackInfoTask = trackInfoTask2;
                        try {
                            final String uri = pendingTrackItem.getUri();
                            // The folder prefixes the asset path: folder "audio" with uri "a.mp3"
                            // opens "audio/a.mp3".
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            String s;
                            if (folder != null && !"".equals(folder)) {
                                s = String.valueOf(folder) + "/" + uri;
                            }
                            else {
                                s = uri;
                            }
                            trackInfoTask2.execute(new AssetFileDescriptor[] { this.getAssets().openFd(s) });
                        }
                        catch (IOException ex) {
                            // When the asset cannot be opened, the fetch state is cleared and the
                            // item goes to PrimaryPlayTrackRunnable through the handler instead.
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new PrimaryPlayTrackRunnable(this, pendingTrackItem));
                            }
                        }
                    }
                    else {
                        final LocalInfoTask trackInfoTask3 = new LocalInfoTask(primarySongInfoListener);
                        (this.trackInfoTask = trackInfoTask3).execute(new String[] { pendingTrackItem.getUri() });
                    }
                }
            }
            else if (this.uiHandler != null) {
                // With no pending item, an error runnable is posted rather than run inline, so it
                // runs after dialog preparation finishes.
                this.uiHandler.post(new ShowTrackErrorRunnable(this));
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final boolean prepareOptionsMenu = super.onPrepareOptionsMenu(menu);
        return prepareOptionsMenu;
    }
    
    /**
     * For expandable playlists, follows the manager's last status: EXPANDED expands again, SAVED
     * reloads with a 24-hour age, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.onRestart();
            final PlaylistStatus status = Radio84089_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Held until onResume, which applies it to the list and clears it.
        this.listScrollState = bundle.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (this.listScrollState != null) {
            this.getListView().onRestoreInstanceState(this.listScrollState);
            this.listScrollState = null;
        }
        AdManager.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Saves the list scroll, the info dialog state with its current scroll offset, the refresh
     * flags and the status text, under the same keys that onCreate and onRestoreInstanceState
     * read.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listScrollState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listScrollState);
        if (this.pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }
    
    /**
     * Reads the playback mode, binds both services, registers each receiver once, as the null
     * checks ensure, and refreshes the now-playing line; onStop undoes the binds and
     * registrations.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        ActionBarHelper.selectNavigationItem(this.getSupportActionBar(), this.themeResId);
        this.sourceType = PodcastPreferences.getPlaybackMode(this);
        // serviceBinding prevents a second bind while one is already pending.
        if (!this.serviceConnected && !this.serviceBinding) {
            this.serviceBinding = true;
            final Intent intent = new Intent("com.mivorio.dev331365.app427688.audio.action.START", null, this, AudioService.class);
            // PLAYER_TYPE 3 is the same type the play button sends.
            intent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter(AudioCacheService.BROADCAST_LOADED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_DOWNLOADED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_DELETED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Radio84089$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, cacheFilter);
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app427688.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio84089$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio84089$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev331365.app427688.Radio84089.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.mivorio.dev331365.app427688.Radio84089.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.mivorio.dev331365.app427688.Radio84089.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.mivorio.dev331365.app427688.Radio84089.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.mivorio.dev331365.app427688.Radio84089.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio84089$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, intentFilter3);
            }
        }
        // Does nothing until audioService is set and this screen's playlist is the one playing.
        this.updateNowPlaying();
    }
    
    /**
     * Unbinds the cache service and its receiver, saves the playlist when allowed, cancels the
     * cache task, unbinds the audio service, unregisters the other receivers, drops cached views
     * and clears the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // The save is skipped while the manager is saving or expanding, so it does not overlap
        // that job.
        if (this.playlistExpandable && !Radio84089_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if (this.serviceConnected || this.serviceBinding) {
            this.unbindService(this.audioServiceConnection);
            // Both flags are cleared, so the next onStart binds again.
            this.serviceBinding = (this.serviceConnected = false);
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // The cached views are dropped, so setTrackTitle and the service receiver look them up
        // again after a restart.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        AdManager.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
}
