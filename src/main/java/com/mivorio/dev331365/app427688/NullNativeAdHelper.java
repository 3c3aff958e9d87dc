/*
 * AdHelperBase whose every method returns false or 0. It is disabled, never fills a container or
 * configures a view, and reports a zero size.
 */
package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullNativeAdHelper extends AdHelperBase {

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean addAdView(Activity activity, ViewGroup container, AdSettings adSettings) {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity) {
        return false;
    }

    @Override
    protected final boolean setupAdView(Activity activity, View adView) {
        return false;
    }

    @Override
    protected final int getAdWidth() {
        return 0;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }
}
