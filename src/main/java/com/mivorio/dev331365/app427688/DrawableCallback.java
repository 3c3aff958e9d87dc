/*
 * Receives a loaded drawable from the Handler-posted delivery tasks.
 */
package com.mivorio.dev331365.app427688;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void setDrawable(Drawable drawable);
}
