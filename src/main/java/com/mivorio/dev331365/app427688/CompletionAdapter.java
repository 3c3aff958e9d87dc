/*
 * Completion callback that MediaPlayerWrapper installs on each MediaPlayer it creates: it marks
 * the wrapper PLAYBACK_COMPLETED first, then forwards to the wrapper's optional completion
 * listener.
 */
package com.mivorio.dev331365.app427688;

import android.media.MediaPlayer;

final class CompletionAdapter
  implements MediaPlayer.OnCompletionListener
{
  final MediaPlayerWrapper player;

  CompletionAdapter(MediaPlayerWrapper paramMediaPlayerWrapper)
  {
    player = paramMediaPlayerWrapper;
  }

  public final void onCompletion(MediaPlayer mediaPlayer)
  {
	  player.setState(PlayerState2.PLAYBACK_COMPLETED);
    if (player.completionListener != null)
      player.completionListener.onCompletion(mediaPlayer);
  }
}
