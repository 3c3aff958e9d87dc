package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad providers. A provider that cannot fill its view hands the container to its
 * fallback listener.
 */
public abstract class AdHelperBase {
    FallbackListener fallbackListener;
    boolean adLoaded;

    protected abstract boolean isEnabled();

    public abstract boolean addAdView(Activity activity, ViewGroup container, AdSettings adSettings);

    public abstract boolean showAd(Activity activity);

    protected abstract boolean setupAdView(Activity activity, View adView);

    protected abstract int getAdWidth();

    protected abstract int getAdHeight();

    int getAdViewId() {
        return R.id.adView;
    }

    /**
     * Loads an ad into adView; the view is hidden and the next fallback tried when none comes.
     */
    boolean loadAd(Activity activity, View adView) {
        adLoaded = isEnabled() && setupAdView(activity, adView);
        adView.setVisibility(adLoaded ? View.VISIBLE : View.GONE);
        if (!adLoaded && fallbackListener != null && adView.getParent() instanceof View)
            fallbackListener.showNextFallback(activity, (View) adView.getParent());
        return adLoaded;
    }

    void pause(Activity activity) {
    }

    void resume(Activity activity) {
    }

    void start(Activity activity) {
    }
}
