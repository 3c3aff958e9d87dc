/*
 * Wraps a single interstitial ad. load starts one request; show stores the caller's task in
 * pendingTask and displays the ad. The callbacks markLoadFinished, onLoadFailed and onClosed let
 * its listener report back, and the task runs once, when the ad closes.
 */
package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The AdMob interstitial: loads one ad at a time and runs the pending task once it closes.
 */
final class AdMobInterstitial extends InterstitialHelperBase {
    InterstitialAd interstitialAd;
    private final String adUnitId;
    private boolean loading;
    private Runnable pendingTask;

    AdMobInterstitial(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    final void load(Context context) {
        // interstitialAd is never reset here, so each instance requests at most one ad.
        if (interstitialAd == null && !loading) {
            loading = true;
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setAdListener(new InterstitialListener(this));
            interstitialAd.loadAd(new AdRequest());
        }
    }

    @Override
    final boolean show(Activity activity, Runnable task) {
        // Returning false lets AdManager.runAfterAd run the task at once instead.
        if (interstitialAd == null || loading || !interstitialAd.isLoaded())
            return false;
        pendingTask = task;
        pausePlayback(activity);
        interstitialAd.show();
        return true;
    }

    void markLoadFinished() {
        loading = false;
    }

    void onLoadFailed() {
        pendingTask = null;
    }

    void onClosed() {
        Runnable task = pendingTask;
        // Cleared before running, so a second close callback cannot run the task again.
        pendingTask = null;
        if (task != null)
            task.run();
    }
}
