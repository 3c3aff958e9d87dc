/*
 * DrawableCallback that applies a loaded drawable to an ImageView only while the view's tag still
 * equals the Integer given at creation, so a reused view does not show an icon meant for another
 * item.
 */
package com.mivorio.dev331365.app427688;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TagCheckedDrawableSetter implements DrawableCallback {
    /**
     * SoftReference lets the view be collected while a load is pending, and delivery is then
     * skipped.
     */
    private final SoftReference viewRef;
    private final int tag;

    public TagCheckedDrawableSetter(ImageView iconView, int tag) {
        this.viewRef = new SoftReference(iconView);
        this.tag = tag;
    }

    @Override
    public final void setDrawable(Drawable drawable) {
        ImageView v = (ImageView) viewRef.get();
        if (v != null) {
            Object resIdTag = v.getTag();
            // only apply if the view still shows the requested item
            if (resIdTag != null && resIdTag instanceof Integer && ((Integer) resIdTag).intValue() == tag) {
                // Clearing the tag makes a second delivery for the same tag do nothing: a cached
                // and a fresh result for tag 5 apply just once.
                v.setTag(null);
                v.setImageDrawable(drawable);
            }
        }
    }
}
