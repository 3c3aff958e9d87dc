/*
 * Integer-keyed drawable store that LoaderTask checks before reloading an icon.
 */
package com.mivorio.dev331365.app427688;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
    boolean contains(int key);

    Drawable get(int drawableKey);

    void put(int drawableKey, Drawable drawable);
}
