/*
 * Runnable that releases a MediaPlayer on whatever thread runs it; the wrapper uses it while the
 * player is still preparing.
 */
package com.mivorio.dev331365.app427688;

import android.media.MediaPlayer;

final class PlayerReleaser
  implements Runnable
{
  private MediaPlayer player;

  PlayerReleaser(MediaPlayer paramMediaPlayer)
  {
    player = paramMediaPlayer;
  }

  public final void run()
  {
    if (player != null)
    {
      player.release();
      player = null;
    }
  }
}
