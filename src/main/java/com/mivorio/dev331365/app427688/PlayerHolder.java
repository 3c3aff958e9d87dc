/*
 * Holds a reference to one MediaPlayerWrapper, set at construction.
 */
package com.mivorio.dev331365.app427688;

public final class PlayerHolder
{
  final MediaPlayerWrapper owner;

  public PlayerHolder(MediaPlayerWrapper paramMediaPlayerWrapper)
  {
    owner = paramMediaPlayerWrapper;
  }
}
