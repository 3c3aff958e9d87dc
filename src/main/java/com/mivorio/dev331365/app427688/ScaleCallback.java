/*
 * Receives each pinch step as a scale factor and focus coordinates.
 */
package com.mivorio.dev331365.app427688;

public interface ScaleCallback
{
	public boolean onScale(float val, float xFoc, float yFoc);
}
