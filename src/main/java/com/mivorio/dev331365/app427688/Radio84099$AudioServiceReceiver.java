/*
 * Updates the Radio84099 player controls from the audio service's broadcasts, but only while
 * isPlayingThisPlaylist holds, so broadcasts about another playlist change nothing. State changes
 * switch the play and pause buttons, the progress timer, the seek bar and the title, then redraw
 * the list rows. Position and now-playing broadcasts update the time and the title, and error
 * broadcasts show their message as the title. It writes straight into the activity's
 * package-private fields and methods, which onStart pairs with registration and onStop with
 * unregistration.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio84099$AudioServiceReceiver extends BroadcastReceiver {
   final Radio84099 radio;

   public Radio84099$AudioServiceReceiver(Radio84099 radio) {
      this.radio = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(this.radio.isPlayingThisPlaylist()) {
         if("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.STATE");
            intent.getIntExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 0);
            // PlayerState.valueOf throws NullPointerException when the STATE extra is absent and
            // IllegalArgumentException when the name is not a constant.
            switch(PlayerState.valueOf(state)) {
            case Preparing:
               if(this.radio.audioService != null) {
                  this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
               }

               // While preparing, the pause button is shown as if playing, and the time is reset
               // to 0:00 before the first position arrives.
               this.radio.updatePlayPauseButtons(true);
               this.radio.stopProgressTimer();
               if(this.radio.seekBar != null) {
                  this.radio.seekBar.setProgress(0);
               }

               this.radio.setCurrentTime("0:00");
               break;
            case Stopped:
               this.radio.resetProgress();
               this.radio.updatePlayPauseButtons(false);
               this.radio.stopProgressTimer();
               // The title is cleared on stop unless it already reads the no_track text, so that
               // placeholder stays.
               if(this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                  this.radio.setTrackTitle("");
               }
               break;
            case Playing:
               this.radio.updateNowPlaying();
               this.radio.updatePlayPauseButtons(true);
               this.radio.stopProgressTimer();
               break;
            case Paused:
               this.radio.updatePlayPauseButtons(false);
               // Only the paused state runs the progress timer; each other handled state stops it.
               this.radio.startProgressTimer();
               break;
            default:
               break;
            }

            // Rows are redrawn after any state change, so they are rebuilt with the new state.
            BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED".equals(action)) {
            // The time text is updated in both branches; the seek bar is set only when the
            // activity has looked it up.
            if(this.radio.seekBar != null) {
               int position = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
               this.radio.seekBar.setProgress(position);
               this.radio.setCurrentTime(TimeFormatter.format(position));
            } else {
               int position = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
               this.radio.setCurrentTime(TimeFormatter.format(position));
            }
         } else if("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.NOW_PLAYING_TEXT");
            // An empty or null text becomes the no_track placeholder. A real text is blanked while
            // the service is stopped, unless the title already reads the placeholder.
            if(text != null && text.length() != 0) {
               if(this.radio.audioService != null && this.radio.audioService.getState() == PlayerState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                  text = "";
               }
            } else {
               text = this.radio.getString(R.string.no_track);
            }

            this.radio.setTrackTitle(text);
         } else if(!"com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev331365.app427688.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.ERROR_MESSAGE");
            if(message != null) {
               this.radio.setTrackTitle(message);
            }
         }
      }

   }
}
