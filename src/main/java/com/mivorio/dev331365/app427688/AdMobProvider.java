/*
 * Banner provider that creates an AdView with the shared adView id and adds it to the container at
 * full width and content height. It then lets the base loadAd request an ad, hide the view and
 * pass on to the fallback when no ad comes.
 */
package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The banner provider: adds an AdView to the container and requests an ad for it.
 */
public final class AdMobProvider extends AdHelperBase {
    @Override
    protected final boolean isEnabled() {
        // Always enabled, so the result of loadAd depends only on setupAdView.
        return true;
    }

    @Override
    public final boolean addAdView(Activity activity, ViewGroup container, AdSettings adSettings) {
        AdView adView = new AdView(activity);
        adView.setId(getAdViewId());
        // The view is added before loading so that loadAd can find its parent to hand to the
        // fallback.
        container.addView(adView, new ViewGroup.LayoutParams(getAdWidth(), getAdHeight()));
        return loadAd(activity, adView);
    }

    @Override
    public final boolean showAd(Activity activity) {
        // Reports the outcome of the last loadAd.
        return adLoaded;
    }

    @Override
    protected final boolean setupAdView(Activity activity, View adView) {
        return ((AdView) adView).loadAd(new AdRequest());
    }

    @Override
    protected final int getAdWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final int getAdHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
