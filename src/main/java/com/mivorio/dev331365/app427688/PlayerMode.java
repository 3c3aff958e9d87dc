/*
 * Lists two playback modes: streaming, or downloading before playing.
 */
package com.mivorio.dev331365.app427688;

enum PlayerMode
{
    STREAM,
    DOWNLOAD_AND_PLAY
}
