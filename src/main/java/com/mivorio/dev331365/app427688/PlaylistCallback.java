/*
 * Marker interface extending ItemListener that adds no methods of its own.
 */
package com.mivorio.dev331365.app427688;

public abstract interface PlaylistCallback
  extends ItemListener
{
}
