package com.mivorio.dev331365.app427688;

import android.view.View;

/**
 * Finds a provider's ad view inside its container.
 */
final class ViewFinder {
    static View findView(View container, int id) {
        return container.findViewById(id);
    }
}
