/*
 * Holds the state shared with LoaderTask, which runs on the thread created here. That state is a
 * Handler for delivering results, a DrawableCache, a queue of LoadRequests, and weak references to
 * the Context and to the icon TypedArray from R.array.activity_000_icons. LoaderTask drains the
 * queue and calls loadArray when the array reference is gone.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    final Handler handler;
    final DrawableCache cache;
    final ArrayList queue;
    final LoaderTask loaderTask;
    WeakReference contextRef;
    WeakReference arrayRef;
    private int arrayResId;
    Thread thread;

    IconLoader(DrawableCache drawableCache, Context context) {
        // new Handler() binds to the constructing thread's Looper, so the loader must be built on
        // a Looper thread, and deliveries run there.
        handler = new Handler();
        loaderTask = new LoaderTask(this, (byte) 0);
        contextRef = null;
        arrayRef = null;
        arrayResId = 0;
        thread = new Thread(loaderTask);
        cache = drawableCache;
        queue = new ArrayList();
        // A request's resId is an index into this array, not a resource id.
        arrayResId = R.array.activity_000_icons;
        contextRef = new WeakReference(context);
        Resources res = context.getResources();
        if (res != null)
            arrayRef = new WeakReference(res.obtainTypedArray(R.array.activity_000_icons));
    }

    /**
     * A TypedArray must be recycled after use. arrayRef is cleared even when its referent was
     * already collected, so the next loadArray obtains a fresh array.
     */
    public final void recycleArray() {
        if (arrayRef != null) {
            TypedArray arr = (TypedArray) arrayRef.get();
            if (arr != null)
                arr.recycle();
            arrayRef = null;
        }
    }

    /**
     * With null resources, arrayRef stays null after the old array is recycled.
     */
    public final void loadArray(Resources res) {
        recycleArray();
        if (res != null)
            arrayRef = new WeakReference(res.obtainTypedArray(arrayResId));
    }
}
