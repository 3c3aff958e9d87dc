/*
 * Prepared callback installed by MediaPlayerWrapper: it marks the wrapper PREPARED before
 * forwarding, so the optional prepared listener already sees the new state.
 */
package com.mivorio.dev331365.app427688;

import android.media.MediaPlayer;

final class PreparedAdapter
  implements MediaPlayer.OnPreparedListener
{
  final MediaPlayerWrapper player;

  PreparedAdapter(MediaPlayerWrapper paramMediaPlayerWrapper)
  {
    player = paramMediaPlayerWrapper;
  }

  public final void onPrepared(MediaPlayer mediaPlayer)
  {
	  player.setState(PlayerState2.PREPARED);
    if (player.preparedListener != null)
      player.preparedListener.onPrepared(mediaPlayer);
  }
}
