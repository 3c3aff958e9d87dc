/*
 * Empty listener type that MediaPlayerWrapper keeps a field for.
 */
package com.mivorio.dev331365.app427688;

public interface PlaybackListener
{
}
