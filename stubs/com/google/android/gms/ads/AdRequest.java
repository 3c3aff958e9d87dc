/*
 * Stand-in for the ad network's request (the ad network is not rebuilt). It carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code an ad load reports when the network has no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;
}
