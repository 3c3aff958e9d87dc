/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a bound
 * AudioService and AudioCacheService from it. The playlist is either built from resource arrays in
 * onCreate or, when expandable, loaded, expanded and saved by Radio84099_PlaylistManager through
 * intents. Those results are handed over in the manager's static current playlist and announced to
 * Radio84099$PlaylistManagerReceiver. Playback and cache changes arrive through the other
 * receivers, registered in onStart and unregistered in onStop, which call package-private methods
 * such as setTrackTitle, updatePlayPauseButtons and refreshCacheState. The playlist and
 * audioService fields are the shared state, and many controls check isPlayingThisPlaylist so they
 * drive the service only while it holds a matching playlist. List position and the playlist and
 * repeat modes go to preferences, while dialog and status state go to the instance bundle.
 */
package com.mivorio.dev331365.app427688;

import android.graphics.Color;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Radio84099 extends SherlockListActivity implements View.OnClickListener {
   private static boolean enabled = true;
   private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
   private Radio84099$PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * Cache sync task started by refreshCacheState. At most one is kept, because a new one cancels
    * the previous, and onStop cancels and drops it.
    */
   private Radio84099CacheSyncTask playlistLoader;
   private View trackInfoView;
   /**
    * Scroll offset and texts of the track-info dialog (id 2). onPrepareDialog fills the dialog
    * from them, and onSaveInstanceState and onCreate carry them across recreation.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose info is being fetched for dialog 3. A non-null value in the saved bundle makes
    * onCreate treat track info as being restored.
    */
   AudioItem trackInfoItem;
   /**
    * Info task started in onPrepareDialog; onDestroy cancels it.
    */
   TaskCallback pendingTask;
   /**
    * True when the track arrays describe an expandable playlist. The playlist then goes through
    * the manager's load, expand and save cycle instead of being built in onCreate, and onRestart
    * and onStop act on it.
    */
   private boolean playlistExpandable;
   /**
    * When set, the next updateListAdapter with a bound service plays track 0 if the service is
    * idle, or stopped on a non-matching playlist, and then clears the flag.
    */
   boolean pendingSync;
   /**
    * Set in onRetainNonConfigurationInstance and cleared in onPause.
    */
   private boolean configChanging;
   /**
    * List scroll state from onRestoreInstanceState, applied and dropped in onResume.
    */
   private Parcelable listState;
   private MenuItem refreshMenuItem;
   /**
    * Set when the refresh spinner is asked for before the options menu exists; onCreateOptionsMenu
    * shows it once refreshMenuItem is found.
    */
   private boolean startProgressWhenReady;
   /**
    * Keeps the refresh item in the options menu; without it the item is removed.
    */
   private boolean needRefreshAction;
   boolean showingTrackInfo;
   /**
    * Added to list positions to get playlist indices in the click and context-menu handlers, and
    * subtracted when selecting the current track.
    */
   private int listOffset;
   Playlist playlist;
   SeekBar seekBar;
   TextView currentTimeView;
   private TextView trackTitleView;
   private ImageView albumArtView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   /**
    * Last text passed to setTrackTitle, kept even when the title view is absent. The receivers
    * compare it with the no_track text, and onSaveInstanceState saves it.
    */
   String statusText;
   /**
    * Most uses check this for null, or call isPlayingThisPlaylist, which requires it to be set.
    */
   AudioService audioService;
   private Radio84099$AudioServiceReceiver audioServiceReceiver;
   private Radio84099$AudioCacheServiceReceiver cacheReceiver;
   /**
    * onStart binds the cache service only while this is false, and onStop unbinds and clears it.
    */
   boolean cacheBound;
   AudioCacheService audioCacheService;
   private Radio84099$SetRingtoneReceiver setRingtoneReceiver;
   /**
    * -1 means no theme has been chosen yet; onCreate then takes the action bar's navigation index.
    */
   int themeId = -1;
   private PlayerMode playbackMode = PlayerMode.STREAM;
   private Toast toast = null;
   /**
    * bound and bindRequested together keep one bind at a time. A bind sets bindRequested, and
    * onStop unbinds when either flag is set and clears both.
    */
   boolean bound = false;
   private boolean bindRequested = false;
   private boolean ringtoneEnabled = false;
   private boolean notificationSoundEnabled = false;
   private boolean alarmSoundEnabled = false;
   private boolean shareEnabled = true;
   private boolean shareInMenu = false;
   boolean hasPendingLoad = false;
   /**
    * Posts the info-error runnables from onPrepareDialog so they run after it returns.
    */
   private final Handler handler = new Handler();
   private int lastRotation = -1;
   private ServiceConnection audioServiceConnection = new Radio84099AudioServiceConnection(this);
   private ServiceConnection cacheServiceConnection = new Radio84099CacheServiceConnection(this);
   /**
    * Started when playback of this playlist pauses and stopped on the other states; built with a
    * Radio84099VisibilityToggler over this activity.
    */
   ProgressTimer progressTimer = new ProgressTimer(new Radio84099VisibilityToggler(this));
   /**
    * Posted on the time view by updateNowPlaying to run one second later while the service is
    * playing.
    */
   Runnable progressUpdater = new Radio84099ProgressUpdater(this);

   // Builds "Title (artist, album, year)" plus the URI where the item asks for it.
   private String describeItem(AudioItem item) {
      // With a title, the non-empty artist, album and year are added in brackets, separated by
      // commas. Title "Song", artist "Band", no album and year "1999" give "Song (Band, 1999)".
      // With only album and year the result is "Song (Album, 1999)".
      String text;
      if(item != null) {
         text = item.getTitle();
         if(text != null && text.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist;
            if(artist != null && artist.length() > 0) {
               hasArtist = true;
            } else {
               hasArtist = false;
            }

            boolean hasAlbum;
            if(album != null && album.length() > 0) {
               hasAlbum = true;
            } else {
               hasAlbum = false;
            }

            boolean hasYear;
            if(year != null && year.length() > 0) {
               hasYear = true;
            } else {
               hasYear = false;
            }

            if(hasArtist || hasAlbum || hasYear) {
               String details = text + " (";
               if(hasArtist) {
                  details = details + artist;
                  if(hasAlbum) {
                     details = details + ", " + album;
                  }
                  if(hasYear) {
                     details = details + ", " + year;
                  }
               } else if(hasAlbum) {
                  details = details + album;
                  if(hasYear) {
                     details = details + ", " + year;
                  }
               } else if(hasYear) {
                  details = details + year;
               }

               text = details + ")";
            }

            // The URI follows after a space when the item asks for it to be shared, as in "Song
            // (Band)" followed by a space and the URI.
            if(item.shouldShareUri()) {
               if(text.length() > 0) {
                  text = text + " ";
               }

               text = text + item.getUri();
            }
         } else {
            String uri = item.getUri();
            if(uri != null && uri.length() > 0) {
               text = item.getUri();
            } else {
               text = "";
            }
         }
      } else {
         text = "";
      }

      // Every result, empty text included, goes through the listening_to format string.
      return this.getString(R.string.listening_to, text);
   }

   /**
    * Asks SetRingtoneService to set the item at index as the sound of the given type: 1 for
    * ringtone, 2 for notification and 4 for alarm, as getSoundTypeName names them. Each failed
    * precondition shows its own toast instead. These are external storage not mounted, no
    * playlist, no item at a valid index, a live stream, or a ringtone request on a device without
    * telephony.
    */
   private void setItemAsSound(int index, int type) {
      if("mounted".equals(Environment.getExternalStorageState())) {
         if(this.playlist != null) {
            AudioItem item;
            if(this.playlist.isValidIndex(index)) {
               item = this.playlist.getItem(index);
            } else {
               item = null;
            }

            if(item != null) {
               if(item.getType().isLiveStream()) {
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
               } else if(!this.isTelephonyAvailable() && type == 1) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  // The service gets the item, the playlist folder and the type, and
                  // Radio84099$SetRingtoneReceiver is registered for its result broadcasts.
                  intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                  intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_TYPE", type);
                  this.startService(intent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Asks the playlist manager to load the saved JSON playlist file, passing maxAgeMillis on
    * unchanged. onCreate and onRestart pass 86400000 (24 x 60 x 60 x 1000, one day), and onCreate
    * passes 0 while restoring track info. Radio84099$PlaylistManagerReceiver handles the LOADED
    * and NOT_LOADED broadcasts.
    */
   private void loadPlaylist(long maxAgeMillis) {
      Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84099.PlaylistManager.action.LOAD", null, this, Radio84099_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84099_playlist.json");
      intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      this.startService(intent);
   }

   /**
    * Shows this.playlist in the list. The first call creates the PlaylistAdapter, and later calls
    * swap its playlist. Nothing happens for a null list view.
    */
   void updateListAdapter(ListView listView) {
      if(listView != null) {
         if(this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio84099));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(this.playlist);
            }
         }

         // listIndex and listTop are written by savePosition; on a first run both default to 0,
         // the top of the list.
         SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
         if(preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            int listTop = preferences.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(listIndex, listTop);
         }

         // The auto-play needs a playlist and a bound service. For example, with the service
         // stopped on a different playlist, track 0 of this one starts; an idle service starts it
         // whatever its playlist.
         if(this.pendingSync && this.playlist != null && this.audioService != null) {
            boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
            if(this.audioService.isIdle() || this.audioService.isStopped() && !samePlaylist) {
               this.playTrack(0);
            }

            // Cleared here so the auto-play runs at most once per request.
            this.pendingSync = false;
         }
      }

   }

   /**
    * Applies the mode to both the activity's playlist and the service's, and stores its enum name
    * as PLAYLIST_MODE in the shared AudioActivity preferences. message is shown as a toast only
    * when it is non-empty, so the menu items, which pass null, stay silent.
    */
   private void setPlaylistMode(PlaylistMode mode, String message) {
      if(this.playlist != null) {
         this.playlist.setPlaylistMode(mode);
      }

      Playlist servicePlaylist;
      if(this.audioService != null) {
         servicePlaylist = this.audioService.getPlaylist();
      } else {
         servicePlaylist = null;
      }

      if(servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(mode);
      }

      SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            // commit writes synchronously, so the mode is stored before this returns.
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   /**
    * Follows the same pattern as setPlaylistMode, but the service is told through its own
    * setRepeatMode rather than through its playlist, and the value goes to REPEAT_MODE.
    */
   private void setRepeatMode(RepeatMode mode, String message) {
      if(this.audioService != null) {
         this.audioService.setRepeatMode(mode);
      }

      if(this.playlist != null) {
         this.playlist.setRepeatMode(mode);
      }

      SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   /**
    * Reuses a single Toast, created with empty text on first use, so each message updates the text
    * of the same Toast instead of creating another.
    */
   private void showToast(String message) {
      if(message != null && message.length() > 0) {
         if(this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if(this.toast != null) {
            this.toast.setText(message);
            this.toast.show();
         }
      }

   }

   /**
    * Shows exactly one of play and pause. Pause appears only when playing is true and the service
    * holds a matching playlist; otherwise play appears. Buttons are looked up lazily and skipped
    * when the layout has none.
    */
   void updatePlayPauseButtons(boolean playing) {
      boolean showPause = playing && this.isPlayingThisPlaylist();

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         if(showPause) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         if(showPause) {
            this.pauseButton.setVisibility(View.VISIBLE);
         } else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }

   }

   /**
    * True only with a bound cache service and a non-empty uri whose cache path, as the service
    * maps it, exists as a file.
    */
   boolean isCached(String uri) {
      return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
   }

   /**
    * Makes index current, hands the playlist to the service with resume-on-start off, and starts
    * the service with its play action and TRACK_INDEX. It does nothing without a service or when
    * the adapter has no item at index.
    */
   void playTrack(int index) {
      if(this.playlist != null) {
         this.playlist.setCurrentIndex(index);
      }

      if((AudioItem)this.getListAdapter().getItem(index) != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.updatePlaylist();
         this.audioService.setResumeOnStart(false);
         Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         intent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", index);
         this.startService(intent);
         // Clearing the title view reference makes updateNowPlaying look it up again and rewrite
         // the title from the service's now-playing text.
         this.trackTitleView = null;
         if(!this.bound) {
            this.bindRequested = true;
            // bindRequested stops onStart from issuing a second bind before the connection
            // callback arrives.
            this.bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
         } else {
            // Already bound, so the time, title and buttons are refreshed right away.
            this.updateNowPlaying();
         }
      }

   }

   // Hands a newly loaded playlist to the service, keeping the track the service is on.
   void syncServicePlaylist(Playlist newPlaylist) {
      // With no service or a null newPlaylist nothing happens. If the service's playlist is not
      // equal to this.playlist, a newPlaylist that does not match it is refused entirely, and a
      // matching one is given the index of the track the service is on.
      if(this.audioService != null && newPlaylist != null) {
         Playlist current = this.audioService.getPlaylist();
         if(current != null) {
            if(!current.equals(this.playlist)) {
               if(!current.matches(newPlaylist)) {
                  return;
               }

               // The service playlist's own index is kept when its item is the service's current
               // item. Otherwise the current item is looked up in newPlaylist, first as an item,
               // then by URI. For example, index 3 holding the playing item keeps 3, but if 3
               // holds something else and the item sits at 7 in newPlaylist, 7 is used.
               int index = current.getCurrentIndex();
               if(index == -1 || !AudioItem.areEqual(current.getItem(index), this.audioService.getCurrentItem())) {
                  AudioItem item = this.audioService.getCurrentItem();
                  if(item != null) {
                     index = newPlaylist.indexOf(item);
                     if(index == -1) {
                        index = newPlaylist.indexOfUri(item.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }

               // A result of -1 or out of range leaves newPlaylist's index as it was.
               if(newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }

            // The service's player state is copied whenever the service already had a playlist,
            // equal to this one or not.
            newPlaylist.setPlayerState(this.audioService.getState());
         }

         this.audioService.setPlaylist(newPlaylist);
         this.audioService.updatePlaylist();
      }

   }

   /**
    * Writes the time text, looking the view up once and doing nothing when the layout has none.
    */
   void setCurrentTime(String time) {
      if(this.currentTimeView == null) {
         this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
      }

      if(this.currentTimeView != null) {
         this.currentTimeView.setText(time);
      }

   }

   /**
    * Maps the sound types used by setItemAsSound, 1, 2 and 4, to their display names. Any other
    * value throws IllegalArgumentException, so a new type needs a case here before it reaches a
    * toast.
    */
   private String getSoundTypeName(int type) {
      String name;
      switch(type) {
      case 1:
         name = this.getString(R.string.ringtone);
         break;
      case 2:
         name = this.getString(R.string.notification_sound);
         break;
      case 4:
         name = this.getString(R.string.alarm_sound);
         break;
      default:
         throw new IllegalArgumentException("Invalid type: " + type);
      }

      return name;
   }

   /**
    * statusText is updated even when no title view exists, so the text reaches onSaveInstanceState
    * and the receivers' checks.
    */
   void setTrackTitle(String title) {
      this.statusText = title;
      if(this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }

      if(this.trackTitleView != null) {
         this.trackTitleView.setText(title);
      }

   }

   /**
    * Builds a playlist shell without tracks for this radio's path and current playlist mode, and
    * publishes it as the manager's current playlist. It then asks the manager to expand it from
    * the four track resource arrays and to save it to the JSON file. The refresh spinner stays
    * until Radio84099$PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING error.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84099.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio84099_PlaylistManager.class);
      Playlist expanded = (new PlaylistBuilder(this)).setPath("Radio84099/radio_playlist_427688_331365_84099").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
      if(expanded != null) {
         // The shell is published before the request starts, and the receiver later reads the
         // expanded result back through getCurrentPlaylist.
         Radio84099_PlaylistManager.setCurrentPlaylist(expanded);
         intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID", R.array.Radio84099_track_files);
         intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio84099_track_titles);
         intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio84099_track_descriptions);
         intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio84099_track_types);
         intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84099_playlist.json");
         intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(intent);
         this.showRefreshProgress();
      } else {
         // If the builder returns null, the list is refreshed with whatever playlist is already
         // set.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         this.updateListAdapter(this.getListView());
      }

   }

   /**
    * Takes the mode from the activity's playlist, else from the service, else SEQUENTIAL. The
    * shuffle toggle and the playlist builders use this order.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode mode = null;
      if(mode == null) {
         if(this.playlist != null) {
            mode = this.playlist.getPlaylistMode();
         } else if(this.audioService != null) {
            mode = this.audioService.getPlaylistMode();
         } else {
            mode = PlaylistMode.SEQUENTIAL;
         }
      }

      return mode;
   }

   /**
    * Stores the first visible row and its top offset, 0 when no row is laid out, for
    * updateListAdapter to restore. getPreferences(MODE_PRIVATE) is a private file for this activity only.
    * Player state and current track are saved only when a playlist exists.
    */
   private void savePosition() {
      int firstVisible = this.getListView().getFirstVisiblePosition();
      View firstChild = this.getListView().getChildAt(0);
      int top = firstChild == null ? 0 : firstChild.getTop();
      SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putInt("listIndex", firstVisible);
            editor.putInt("listTop", top);
            if(this.playlist != null) {
               // The state is stored by enum name, and the index may be -1 when no track is
               // current.
               editor.putString("playerState", this.playlist.getPlayerState().name());
               editor.putInt("currentTrack", this.playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }

   }

   /**
    * Compares by Playlist.matches, not by identity. Controls use it to choose between driving the
    * service and only moving the local cursor.
    */
   final boolean isPlayingThisPlaylist() {
      return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
   }

   /**
    * The timer is stopped only once currentTimeView has been found, for example by setCurrentTime.
    * The view is then forced visible so it does not stay in whatever state the timer left it in.
    */
   void stopProgressTimer() {
      if(this.progressTimer != null && this.currentTimeView != null) {
         this.progressTimer.stop();
         this.currentTimeView.setVisibility(View.VISIBLE);
      }

   }

   /**
    * A missing telephony manager counts as available; otherwise any phone type other than 0 does.
    */
   private boolean isTelephonyAvailable() {
      TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
      return telephonyManager == null || telephonyManager.getPhoneType() != 0;
   }

   /**
    * Builds a plain-text ACTION_SEND intent. With a current service track it uses the now-playing
    * text, unless that is empty or equals no_track, plus the URI when the item asks for it.
    * Otherwise it describes the playlist's current item, and empty text falls back to listening_to
    * with the app title.
    */
   private Intent createShareIntent() {
      String text = "";
      if(this.audioService != null && this.audioService.hasCurrentTrack()) {
         String nowPlaying = this.audioService.getNowPlayingText();
         if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
            text = this.getString(R.string.listening_to, nowPlaying);
         }

         AudioItem item = this.audioService.getCurrentItem();
         if(item != null && item.shouldShareUri()) {
            if(text.length() > 0) {
               text = text + " ";
            }

            text = text + item.getUri();
         }
      } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
         text = this.describeItem(this.playlist.getCurrentItem());
      }

      String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId)) : text;
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", shareText);
      return intent;
   }

   /**
    * Replaces the refresh item's view with the indeterminate progress layout. Before the options
    * menu exists it only records the request in startProgressWhenReady.
    */
   private void showRefreshProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.startProgressWhenReady = false;
      } else {
         this.startProgressWhenReady = true;
      }

   }

   /**
    * Sets the seek bar to 0 and the time to 0:00, looking the seek bar up again if onStop cleared
    * it.
    */
   void resetProgress() {
      if(this.seekBar == null) {
         this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      }

      if(this.seekBar != null) {
         this.seekBar.setProgress(0);
      }

      this.setCurrentTime("0:00");
   }

   /**
    * Also drops any spinner request still waiting for the menu.
    */
   final void hideRefreshProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(null);
      }

      this.startProgressWhenReady = false;
   }

   /**
    * Refreshes title, time and buttons from the service, only while it holds a matching playlist.
    * The title is rewritten only when the title view reference has been cleared, as playTrack and
    * onStop do. A position of -1 shows 0:00.
    */
   final void updateNowPlaying() {
      if(this.audioService != null && this.isPlayingThisPlaylist()) {
         if(this.audioService.hasCurrentTrack()) {
            if(this.trackTitleView == null) {
               this.setTrackTitle(this.audioService.getNowPlayingText());
            }

            int position = this.audioService.getCurrentPosition();
            if(position != -1) {
               this.setCurrentTime(TimeFormatter.format(position));
            } else {
               this.setCurrentTime("0:00");
            }

            if(this.audioService.isPlaying() && this.currentTimeView != null) {
               this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
            }
         } else {
            this.setCurrentTime("0:00");
         }

         this.updatePlayPauseButtons(this.audioService.isPlaying());
      }

   }

   /**
    * Publishes this.playlist as the manager's current playlist and asks the manager to save it to
    * the same JSON file that loadPlaylist reads.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84099.PlaylistManager.action.SAVE", null, this, Radio84099_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84099_playlist.json");
      Radio84099_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(intent);
   }

   void startProgressTimer() {
      if(this.progressTimer != null) {
         this.progressTimer.start();
      }

   }

   /**
    * Redraws the rows' cache marks and runs the cache task again, which brings the cache index in
    * line with the files and the player.
    */
   void refreshCacheState() {
      // Cancelling first keeps one sync task at a time; cancel(true) also lets a running task be
      // interrupted.
      if (playlistLoader != null) {
         playlistLoader.cancel(true);
      }
      playlistLoader = new Radio84099CacheSyncTask(this);
      playlistLoader.execute();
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
    * AdManager is told before super, whose default behavior finishes the activity.
    */
   @Override
   public void onBackPressed() {
      AdManager.onBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Play hands the playlist to the service again and starts its current index, or 0 without a
    * playlist; pause and stop only send the service's action. Previous and next go through the
    * service while it plays this playlist, and otherwise just move the playlist's cursor and
    * redraw the rows.
    */
   @Override
   public void onClick(View view) {
      if(view != null) {
         int id = view.getId();
         if(id == R.id.play) {
            if(this.audioService != null) {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.updatePlaylist();
               Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               intent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
               intent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
               this.startService(intent);
            }
         } else if(id == R.id.pause) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
         } else if(id == R.id.stop) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
         } else if(id == R.id.prev) {
            // isPlayingThisPlaylist being true also guarantees audioService is non-null here.
            if(this.isPlayingThisPlaylist()) {
               this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.previous();
               BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(id == R.id.next) {
            if(this.isPlayingThisPlaylist()) {
               this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.next(TrackAdvanceReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(id == R.id.indicator_shuffle_box) {
            // Shuffle is a two-way toggle based on getPlaylistMode.
            if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            } else {
               this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
         } else if(id == R.id.indicator_repeat_box) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
            // cycle starts from OFF.
            RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
            switch(repeatMode) {
            case OFF:
               this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Item ids are list positions, as onCreateContextMenu adds them, so listOffset is added back to
    * get the playlist index, and the group id picks the action. Handled groups return true, while
    * unknown groups and id -1 go to super.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      int itemId = item.getItemId();
      boolean handled;
      if(itemId != -1) {
         int index = this.listOffset + itemId;
         switch(item.getGroupId()) {
         case 1:
            if(this.ringtoneEnabled) {
               this.setItemAsSound(index, 1);
            }
            break;
         case 2:
            if(this.notificationSoundEnabled) {
               this.setItemAsSound(index, 2);
            }
            break;
         case 3:
            if(this.alarmSoundEnabled) {
               // Group 3 is the alarm entry, which setItemAsSound and getSoundTypeName know as
               // type 4.
               this.setItemAsSound(index, 4);
            }
            break;
         case 4:
            if(this.shareEnabled) {
               Intent intent;
               if(this.playlist != null) {
                  // Sharing a row reuses describeItem and the app-title fallback of
                  // createShareIntent, but for the chosen row rather than the current track.
                  AudioItem sharedItem = this.playlist.getItem(index);
                  if(sharedItem != null) {
                     String text = this.describeItem(sharedItem);
                     String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId)) : text;
                     intent = new Intent("android.intent.action.SEND");
                     intent.setType("text/plain");
                     intent.putExtra("android.intent.extra.TEXT", shareText);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     intent = null;
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  intent = null;
               }

               if(intent != null) {
                  this.startActivity(intent);
               }
            }
            break;
         case 6:
            if(this.playlist != null) {
               AudioItem infoItem = this.playlist.getItem(index);
               if(infoItem != null) {
                  infoItem.getType().isLiveStream();
                  // Storing the item and opening dialog 3 makes onPrepareDialog start the info
                  // fetch for it.
                  this.trackInfoItem = infoItem;
                  this.showDialog(3);
               }
            }
            break;
         case 11:
            if(this.playlist != null) {
               AudioItem downloadItem = this.playlist.getItem(index);
               // Downloads are offered only for cacheable items that are not live streams. With a
               // bound cache service the request goes straight to it; otherwise a DOWNLOAD intent
               // starts the service. Group 11 asks for autoplay and group 12 does not.
               if(downloadItem != null && downloadItem.isCacheable() && !downloadItem.getType().isLiveStream()) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.download(downloadItem.getUri(), false, true);
                  } else {
                     Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", downloadItem.getUri());
                     intent.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", true);
                     this.startService(intent);
                  }
               }
            }
            break;
         case 12:
            if(this.playlist != null) {
               AudioItem downloadItem = this.playlist.getItem(index);
               if(downloadItem != null && downloadItem.isCacheable() && !downloadItem.getType().isLiveStream()) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.download(downloadItem.getUri(), false, false);
                  } else {
                     Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", downloadItem.getUri());
                     intent.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", false);
                     this.startService(intent);
                  }
               }
            }
            break;
         case 13:
            // Cancelling needs a bound cache service; with none, nothing happens.
            if(this.playlist != null && this.audioCacheService != null) {
               AudioItem downloadItem = this.playlist.getItem(index);
               if(downloadItem != null) {
                  this.audioCacheService.cancelDownload(downloadItem.getUri());
               }
            }
            break;
         // Groups 14 and 15 both play the row.
         case 14:
            this.playTrack(index);
            break;
         case 15:
            this.playTrack(index);
            break;
         case 16:
            // Pause and stop apply only when the row is the current track of the playlist the
            // service is playing; for any other row nothing is sent.
            if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
               this.audioService.updatePlaylist();
               this.audioService.setResumeOnStart(false);
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 17:
            if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
               this.audioService.updatePlaylist();
               this.audioService.setResumeOnStart(false);
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 18:
            // Resetting the current track of the playing playlist also resets the player. For any
            // row, the cached progress is set to 0 when the cache service is bound, and rows are
            // redrawn only if one of these happened.
            if(this.audioService != null && this.playlist != null) {
               boolean changed;
               if(this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                  this.audioService.updatePlaylist();
                  this.audioService.setResumeOnStart(false);
                  this.audioService.resetPlayer();
                  if(this.audioCacheService != null) {
                     this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                  }

                  changed = true;
               } else if(this.audioCacheService != null) {
                  this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                  changed = true;
               } else {
                  changed = false;
               }

               if(changed) {
                  BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                  if(adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         case 19:
            if(this.playlist != null) {
               AudioItem cachedItem = this.playlist.getItem(index);
               if(cachedItem != null) {
                  // Deleting works without a bound cache service by starting it with a DELETE
                  // intent.
                  if(this.audioCacheService != null) {
                     this.audioCacheService.deleteItem(cachedItem.getUri());
                  } else {
                     Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", cachedItem.getUri());
                     this.startService(intent);
                  }
               }
            }
            break;
         default:
            return super.onContextItemSelected(item);
         }

         handled = true;
      } else {
         handled = super.onContextItemSelected(item);
      }

      return handled;
   }

   /**
    * Inflates the radio controls into the music_controls stub, wires the buttons and action bar,
    * restores saved state and then chooses how to get the playlist. If the manager is already
    * loading, no new request is made, and the result comes later through the playlist-manager
    * receiver. An expandable playlist is loaded from its saved file; otherwise the playlist is
    * built directly from the track resource arrays.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_list);
      ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
      if(stub != null) {
         stub.setLayoutResource(R.layout.radio_controls);
         stub.setInflatedId(-1);
         View controls = stub.inflate();
         if(controls == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView titleView = (TextView)controls.findViewById(R.id.track_title);
            if(titleView != null) {
               try {
                  titleView.setTextColor(Color.parseColor("#bebebe"));
               } catch (IllegalArgumentException e) {
                  // keep the layout's text color
               }
            }
         }
      }

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }

      if(this.stopButton == null) {
         this.stopButton = (ImageButton)this.findViewById(R.id.stop);
      }

      if(this.stopButton != null) {
         this.stopButton.setOnClickListener(this);
      }

      if(this.themeId == -1) {
         this.themeId = ActionBarHelper.getNavigationIndex(this);
      }

      ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         ActionBarHelper.setDisplayOptions(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
         ActionBarHelper.setupNavigation(this, actionBar, this.themeId);
      }

      ListView listView = this.getListView();
      // The list gets the context menu built by onCreateContextMenu.
      this.registerForContextMenu(listView);
      View frosting = this.findViewById(R.id.background_frosting);
      if(frosting != null) {
         frosting.setBackgroundColor(2134061875);
      }

      boolean restoringTrackInfo;
      if(savedInstanceState != null) {
         // restoringTrackInfo is true when the dialog was showing or an info fetch was still
         // running at save time.
         boolean wasShowingTrackInfo = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         restoringTrackInfo = this.trackInfoItem != null ? true : wasShowingTrackInfo;
         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");
         if(this.statusText != null) {
            this.setTrackTitle(this.statusText);
         }

         this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      } else {
         restoringTrackInfo = false;
      }

      // pendingSync starts off on every creation.
      this.pendingSync = false;
      if(!Radio84099_PlaylistManager.isBusyLoading(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio84099_track_types, R.array.Radio84099_track_files);
         if(this.playlistExpandable) {
            // Expandable playlists keep the refresh action and are loaded from the saved file.
            // While track info is shown or being restored, the maximum age passed is 0 instead of
            // one day.
            this.needRefreshAction = true;
            // a saved playlist up to one day old is reused
            this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
         } else {
            // A fixed playlist is built straight from the four track arrays, with repeat off and
            // the mode getPlaylistMode gives, which is SEQUENTIAL when neither a playlist nor a
            // service exists yet.
            this.playlist = (new PlaylistBuilder(this)).setPath("Radio84099/radio_playlist_427688_331365_84099").setTracks(this, R.array.Radio84099_track_files, R.array.Radio84099_track_titles, R.array.Radio84099_track_descriptions, R.array.Radio84099_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
            this.updateListAdapter(listView);
         }
      } else {
         if(savedInstanceState == null) {
            // On a fresh start, whether the playlist is expandable is computed here; a restored
            // bundle already holds the flag.
            this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio84099_track_types, R.array.Radio84099_track_files);
         }

         // A running expansion gets its spinner back after recreation.
         if(Radio84099_PlaylistManager.isExpanding(this)) {
            this.showRefreshProgress();
         }
      }

      this.setVolumeControlStream(3);
      AdManager.onCreate(this);
      ServiceHelper.init(this);
      Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
      if(display != null) {
         this.lastRotation = display.getRotation();
      }

   }

   /**
    * Builds the row menu only for a valid playlist index. It adds track info when the row has an
    * item, and the ringtone, notification, alarm and share entries as their flags allow, the
    * ringtone entry only with telephony. Each entry's id is the list position, which
    * onContextItemSelected turns back into the index.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      // For example, position 2 with listOffset 5 is playlist index 7.
      int index = info.position + this.listOffset;
      if(this.playlist != null && this.playlist.isValidIndex(index)) {
         AudioItem item = this.playlist.getItem(index);
         if(item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if(this.ringtoneEnabled && this.isTelephonyAvailable()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }

         if(this.notificationSoundEnabled) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }

         if(this.alarmSoundEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if(this.shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }

   }

   /**
    * Dialog 2 is the track-info view, kept in trackInfoView for onPrepareDialog and
    * onSaveInstanceState. Dialog 3 is the cancellable progress dialog shown while fetching track
    * info, with a cancel listener given this activity. Id 0 goes to DialogFactory and others to
    * super.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
      case 0:
         dialog = DialogFactory.createDialog(this);
         break;
      case 2:
         this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio84099DialogClickListener(this)).setOnCancelListener(new Radio84099DialogCancelListener(this)).create();
         break;
      case 3:
         ProgressDialog progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(this.getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new Radio84099TaskCancelListener(this));
         break;
      default:
         dialog = super.onCreateDialog(id);
         break;
      }

      return dialog;
   }

   /**
    * The share item gets a ShareActionProvider with the current share intent only when shareInMenu
    * is on, and the refresh item stays only when needRefreshAction is set. Finding refreshMenuItem
    * here lets a spinner requested earlier be shown.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      if(this.shareInMenu) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if(shareItem != null) {
            ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
            provider.setShareHistoryFileName("share_history.xml");
            provider.setShareIntent(this.createShareIntent());
         }
      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);
      if(this.needRefreshAction) {
         this.refreshMenuItem = menu.findItem(R.id.refresh);
         if(this.startProgressWhenReady) {
            this.showRefreshProgress();
         }
      } else {
         this.refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Cancels a running info task and drops references to the item, the service and the album art
    * drawables. Unbinding and unregistering receivers happen in onStop.
    */
   @Override
   protected void onDestroy() {
      AdManager.onDestroy(this);
      super.onDestroy();
      AudioService service = this.audioService;
      if(this.pendingTask != null) {
         this.pendingTask.cancel(true);
         this.pendingTask = null;
      }

      this.trackInfoItem = null;
      this.audioService = null;
      if(this.albumArtView != null) {
         this.albumArtView.setImageDrawable(null);
         this.albumArtView.setBackgroundDrawable(null);
         this.albumArtView = null;
      }

   }

   /**
    * A tap plays the row at listOffset plus position; negative indices are ignored.
    */
   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      int index = this.listOffset + position;
      if(index >= 0) {
         this.playTrack(index);
      }

      super.onListItemClick(listView, view, position, id);
   }

   /**
    * Items that leave handled false, such as the shuffle items and the repeat items without a
    * playlist, still fall through to ActionBarHelper.handleOptionsItem and then to super.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      switch(item.getItemId()) {
      case R.id.stop:
         if(this.audioService != null) {
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
         }
         handled = true;
         break;
      case R.id.refresh:
         // The list position is saved before expanding, so updateListAdapter can restore it
         // afterwards.
         this.savePosition();
         this.expandPlaylist();
         handled = true;
         break;
      case R.id.share:
         this.startActivity(this.createShareIntent());
         handled = true;
         break;
      case R.id.shuffle_mode_on:
         this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
         handled = false;
         break;
      case R.id.shuffle_mode_off:
         this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
         handled = false;
         break;
      case R.id.repeat_mode_off:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.OFF, null);
            handled = true;
            break;
         }
         handled = false;
         break;
      case R.id.repeat_mode_single:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;
            break;
         }
         handled = false;
         break;
      case R.id.repeat_mode_all:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;
            break;
         }
         handled = false;
         break;
      case R.id.goto_current_track:
         if(this.isPlayingThisPlaylist() && this.playlist.getCurrentIndex() != -1) {
            // The current index is turned back into a list position by subtracting listOffset.
            this.getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
         } else {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         }
         handled = true;
         break;
      default:
         handled = false;
         break;
      }

      return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
   }

   /**
    * The list position is saved on every pause, and configChanging is cleared.
    */
   @Override
   protected void onPause() {
      AdManager.onPause(this);
      super.onPause();
      this.savePosition();
      this.configChanging = false;
   }

   /**
    * Fills dialog 2 from the trackInfo fields while showingTrackInfo is set. For dialog 3 it
    * starts the task that fetches info for trackInfoItem.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if(id == 2) {
         if(this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if(titleText != null) {
               if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  titleText.setText(this.trackInfoTitle);
               } else {
                  titleText.setText(this.getString(R.string.track_has_no_title));
               }
            }

            // Artist, album, year, shoutcast and description follow the same rule: a non-empty
            // value shows its heading, divider line and text, and an empty or null one hides all
            // three.
            View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }

               if(artistText != null) {
                  artistText.setText(this.trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }

               if(artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }

            View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }

               if(albumText != null) {
                  albumText.setText(this.trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            } else {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }

               if(albumText != null) {
                  albumText.setVisibility(View.GONE);
               }
            }

            View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }

               if(yearText != null) {
                  yearText.setText(this.trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            } else {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }

               if(yearText != null) {
                  yearText.setVisibility(View.GONE);
               }
            }

            View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setText(this.trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setVisibility(View.GONE);
               }
            }

            View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }

               if(descriptionText != null) {
                  descriptionText.setText(this.trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  // The scrolling is posted to the scroll view, so it runs after this method has
                  // set the text.
                  ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if(scrollView != null) {
                     scrollView.post(new Radio84099ScrollRunnable(this, scrollView));
                  }
               }
            } else {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.GONE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.GONE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      } else if(id == 3) {
         // Live streams get their info from RemoteInfoTask on the URI, assets from
         // MetadataLoadTask on an opened asset descriptor, and other items from LocalInfoTask.
         // Each task is kept in pendingTask so onDestroy can cancel it.
         AudioItem item = this.trackInfoItem;
         if(item != null) {
            if(item.getType().isLiveStream()) {
               this.trackInfoItem = item;
               Radio84099MetadataCallback callback = new Radio84099MetadataCallback(this, item);
               RemoteInfoTask task = new RemoteInfoTask(callback);
               this.pendingTask = task;
               task.execute(new String[]{item.getUri()});
            } else {
               this.trackInfoItem = item;
               Radio84099TrackInfoCallback callback = new Radio84099TrackInfoCallback(this, item);
               if(item.isAsset()) {
                  MetadataLoadTask task = new MetadataLoadTask(callback);
                  this.pendingTask = task;

                  try {
                     String uri = item.getUri();
                     String folder = this.playlist != null ? this.playlist.getFolder() : null;
                     // A non-empty folder is joined to the URI: folder "music" and "a.mp3" give
                     // "music/a.mp3", while an empty or null folder gives "a.mp3".
                     String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                     task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                  } catch (IOException e) {
                     // If the asset cannot be opened, the fetch is dropped and
                     // Radio84099TrackInfoRunnable is posted with the item instead.
                     e.printStackTrace();
                     this.pendingTask = null;
                     this.trackInfoItem = null;
                     if(this.handler != null) {
                        this.handler.post(new Radio84099TrackInfoRunnable(this, item));
                     }
                  }
               } else {
                  LocalInfoTask task = new LocalInfoTask(callback);
                  this.pendingTask = task;
                  task.execute(new String[]{item.getUri()});
               }
            }
         } else if(this.handler != null) {
            // Without an item, the unable-to-get-info runnable is posted.
            this.handler.post(new Radio84099UnableToGetInfoRunnable(this));
         }
      }

   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Only expandable playlists are refreshed on restart. An EXPANDED manager status runs the
    * expansion again, a SAVED one reloads the file with one day's maximum age, and any other
    * status does nothing.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if(this.playlistExpandable) {
         AdManager.onRestart();
         PlaylistStatus status = Radio84099_PlaylistManager.getStatus(this);
         if(status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if(status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }

   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // The list state is only held here; onResume applies and clears it.
      this.listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      if(this.listState != null) {
         this.getListView().onRestoreInstanceState(this.listState);
         this.listState = null;
      }

      AdManager.onResume(this);
   }

   /**
    * configChanging is set when the system retains state across a configuration change; onPause
    * clears it.
    */
   @Override
   public Object onRetainNonConfigurationInstance() {
      this.configChanging = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * Saves the list state, the track-info item and texts, the spinner and refresh flags and the
    * status text, which onCreate and onRestoreInstanceState read back. The dialog's scroll
    * position is read and written only while the dialog is showing.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      this.listState = this.getListView().onSaveInstanceState();
      outState.putParcelable("listState", this.listState);
      if(this.trackInfoItem != null) {
         outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
      }

      outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      if(this.showingTrackInfo && this.trackInfoView != null) {
         View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if(scrollView != null) {
            this.trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }

      outState.putString("TrackInfoTitle", this.trackInfoTitle);
      outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
      outState.putString("TrackInfoArtist", this.trackInfoArtist);
      outState.putString("TrackInfoYear", this.trackInfoYear);
      outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      outState.putString("TrackInfoDescription", this.trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
      outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      outState.putString("StatusText", this.statusText);
   }

   /**
    * Binds the audio service with its START action and the cache service, then registers the
    * cache, audio, ringtone and playlist-manager receivers. Each receiver is created only while
    * its field is null, and onStop unregisters and clears them, so every start after a stop
    * registers them exactly once. The closing updateNowPlaying refreshes the controls from an
    * already bound service.
    */
   @Override
   protected void onStart() {
      super.onStart();
      AdManager.onStart(this);
      ActionBarHelper.selectNavigationItem(this.getSupportActionBar(), this.themeId);
      this.playbackMode = PodcastPreferences.getPlaybackMode(this);
      // bindRequested blocks a second bind until onStop clears it.
      if(!this.bound && !this.bindRequested) {
         this.bindRequested = true;
         Intent intent = new Intent("com.mivorio.dev331365.app427688.audio.action.START", null, this, AudioService.class);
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
         cacheReceiver = new Radio84099$AudioCacheServiceReceiver();
         // The radio field is set before registration because onReceive uses it.
         cacheReceiver.radio = this;
         registerReceiver(cacheReceiver, cacheFilter);
      }
        if(this.audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev331365.app427688.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Radio84099$AudioServiceReceiver(this);
         if(this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, filter);
         }
      }

      if(this.setRingtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.setRingtoneReceiver = new Radio84099$SetRingtoneReceiver(this);
         if(this.setRingtoneReceiver != null) {
            this.registerReceiver(this.setRingtoneReceiver, filter);
         }
      }

      if(this.playlistManagerReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.Radio84099.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.mivorio.dev331365.app427688.Radio84099.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.mivorio.dev331365.app427688.Radio84099.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.mivorio.dev331365.app427688.Radio84099.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.mivorio.dev331365.app427688.Radio84099.PlaylistManager.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.playlistManagerReceiver = new Radio84099$PlaylistManagerReceiver(this);
         if(this.playlistManagerReceiver != null) {
            this.registerReceiver(this.playlistManagerReceiver, filter);
         }
      }

      this.updateNowPlaying();
   }

   /**
    * Undoes onStart: it unbinds both services, unregisters all four receivers and clears their
    * fields. It also saves an expandable playlist unless the manager is already saving, and
    * cancels the cache sync task. Finally it forgets the title and seek-bar views so they are
    * looked up again after the next start.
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
      if(this.playlistExpandable && !Radio84099_PlaylistManager.isBusySaving(this)) {
         this.savePlaylist();
      }

      if(this.playlistLoader != null) {
         this.playlistLoader.cancel(true);
         this.playlistLoader = null;
      }

      // bindRequested is included so a bind still waiting for its connection is also undone.
      if(this.bound || this.bindRequested) {
         this.unbindService(this.audioServiceConnection);
         this.bound = false;
         this.bindRequested = false;
      }

      if(this.audioServiceReceiver != null) {
         this.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }

      if(this.setRingtoneReceiver != null) {
         this.unregisterReceiver(this.setRingtoneReceiver);
         this.setRingtoneReceiver = null;
      }

      if(this.playlistManagerReceiver != null) {
         this.unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }

      this.trackTitleView = null;
      this.seekBar = null;
      // Any spinner, and any spinner request still waiting for the menu, is dropped.
      this.hideRefreshProgress();
      AdManager.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService service = this.audioService;
   }
}
