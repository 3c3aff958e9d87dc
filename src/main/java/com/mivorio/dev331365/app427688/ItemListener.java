package com.mivorio.dev331365.app427688;

/**
 * Marks a listener for the items of a list; PlaylistCallback is one for playlists.
 */
public interface ItemListener {
}
