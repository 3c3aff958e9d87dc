/*
 * Stand-in for the ad network's banner view (the ad network is not rebuilt). It never receives an
 * ad, so the app's own no-fill and fallback paths run.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /** Requests an ad; returns whether one was served, which the stand-in never does. */
    public boolean loadAd(AdRequest request) {
        return false;
    }
}
