/*
 * Stand-in for the ad network's listener (the ad SDK is not served by any registry and the ad
 * network is not rebuilt). Only the members the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
