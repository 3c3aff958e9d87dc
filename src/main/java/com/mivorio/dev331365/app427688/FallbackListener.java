package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.view.View;

/**
 * Told when a provider could not fill its ad view, so another provider can try.
 */
public interface FallbackListener {
    void resetFallbackIndex();

    void showNextFallback(Activity activity, View container);
}
