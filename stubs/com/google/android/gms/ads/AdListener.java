/*
 * Stand-in for the ad network's listener (the ad SDK is not served by any registry and the ad
 * network is not rebuilt). Only the members the app calls: a() = loaded, a(int) = failed to load,
 * b() = closed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }
}
