/*
 * Error callback installed by MediaPlayerWrapper: it puts the wrapper in ERROR, then lets the
 * optional error listener decide the return value.
 */
package com.mivorio.dev331365.app427688;

import android.media.MediaPlayer;

final class ErrorAdapter
  implements MediaPlayer.OnErrorListener
{
  final MediaPlayerWrapper player;

  ErrorAdapter(MediaPlayerWrapper paramMediaPlayerWrapper)
  {
    player = paramMediaPlayerWrapper;
  }

  public final boolean onError(MediaPlayer mediaPlayer, int i, int j)
  {
    // Without a listener the error is reported as not handled.
    boolean result = false;
    player.setState(PlayerState2.ERROR);
    
    if (player.errorListener != null)
    {
      result = player.errorListener.onError(mediaPlayer, i, j);
    }
    
    return result;
  }
}
