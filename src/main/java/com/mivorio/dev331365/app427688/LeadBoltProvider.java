/*
 * Implements every AdHelperBase hook with a constant false or zero, so it reports itself disabled,
 * adds no view and has nothing to show.
 */
package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The LeadBolt network, switched off in AdManager2; it never shows an ad.
 */
public final class LeadBoltProvider extends AdHelperBase {
    @Override // com.mivorio.dev331365.app427688.AdHelperBase
    protected final boolean isEnabled() {
        return false;
    }

    /**
     * Returning false leaves the container untouched and tells the caller no view was placed.
     */
    @Override // com.mivorio.dev331365.app427688.AdHelperBase
    public final boolean addAdView(Activity activity, ViewGroup container, AdSettings adSettings) {
        return false;
    }

    @Override // com.mivorio.dev331365.app427688.AdHelperBase
    public final boolean showAd(Activity activity) {
        return false;
    }

    @Override // com.mivorio.dev331365.app427688.AdHelperBase
    protected final boolean setupAdView(Activity activity, View adView) {
        return false;
    }

    /**
     * Width and height are both 0, as no view is ever set up.
     */
    @Override // com.mivorio.dev331365.app427688.AdHelperBase
    protected final int getAdWidth() {
        return 0;
    }

    @Override // com.mivorio.dev331365.app427688.AdHelperBase
    protected final int getAdHeight() {
        return 0;
    }
}
