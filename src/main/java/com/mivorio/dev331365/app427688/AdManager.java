package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Static facade through which the screens drive the ad providers.
 */
public final class AdManager {
    private static InterstitialHelperBase interstitial;

    /**
     * Requests the interstitial that runAfterAd may show.
     */
    public static void onCreate(Activity activity) {
        prepare();
        interstitial.load(activity);
    }

    public static void onStart(Activity activity) {
        AdManager2.startProviders(activity);
    }

    public static void onResume(Activity activity) {
        AdManager2.resumeProviders(activity);
    }

    public static void onPause(Activity activity) {
        AdManager2.pauseProviders(activity);
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        AdManager2.releaseProviders();
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void onRestart() {
        AdManager2.warmUpProviders();
    }

    /**
     * Lets the chosen provider add its banner to root.
     */
    public static void addAdView(Activity activity, ViewGroup root) {
        AdHelperBase provider = new AdManager2().chooseAdProvider();
        if (provider != null)
            provider.addAdView(activity, root, new AdSettings());
    }

    public static void prepare() {
        AdManager2.prepareProviders();
        if (interstitial == null)
            interstitial = new AdMobInterstitialProvider(R.string.admob, "interstitial").createProvider();
    }

    /**
     * Runs task after an interstitial has been shown and closed, or at once when none is ready.
     */
    public static void runAfterAd(Activity activity, Runnable task) {
        if (interstitial == null || !interstitial.show(activity, task))
            task.run();
    }
}
