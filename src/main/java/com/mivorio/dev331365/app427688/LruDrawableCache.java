/*
 * DrawableCache backed by Picasso's LruCache, which stores Bitmaps under the decimal string of
 * each int key. put turns any drawable into a Bitmap. get wraps the stored Bitmap in a new
 * BitmapDrawable, which needs Resources from a weakly held Context.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
    private final LruCache lru;
    private WeakReference contextRef = null;

    public LruDrawableCache(Context context) {
        this.lru = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable get(int drawableKey) {
        // Keys go through Integer.toString, so key 42 is stored as "42".
        Bitmap bitmap = (Bitmap) this.lru.get(Integer.toString(drawableKey));
        Resources resources = null;
        if (this.contextRef != null) {
            Context context = (Context) this.contextRef.get();
            if (context != null)
                resources = context.getResources();
        }
        // Returns null when the key is missing, and also when the Context has been collected even
        // though the bitmap is cached.
        return (bitmap == null || resources == null) ? null : new BitmapDrawable(resources, bitmap);
    }

    @Override
    public final void put(int drawableKey, Drawable drawable) {
        int width;
        int height;
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable)
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        else {
            // Non-bitmap drawables are rendered onto a new ARGB_8888 bitmap of their intrinsic
            // size. A size of 0 or -1 becomes 1, so a drawable with no intrinsic size yields a 1x1
            // bitmap.
            width = drawable.getIntrinsicWidth();
            if (width <= 0)
                width = 1;
            height = drawable.getIntrinsicHeight();
            if (height <= 0)
                height = 1;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must match the canvas, or draw would use the drawable's earlier bounds.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        if (bitmap != null)
            this.lru.set(Integer.toString(drawableKey), bitmap);
    }

    @Override
    public final boolean contains(int drawableKey) {
        // Looks up the bitmap directly, so unlike get it does not depend on the Context.
        return this.lru.get(Integer.toString(drawableKey)) != null;
    }
}
