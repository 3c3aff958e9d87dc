/*
 * Drains IconLoader's queue. A request is served from the DrawableCache when it can be. Otherwise
 * its drawable is read from the icon TypedArray, stored in the cache and posted back through the
 * Handler. The Context and the array come from weak references, and the array is reloaded through
 * loadArray when it was collected or recycled.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class LoaderTask implements Runnable {
    final IconLoader loader;
    
    private LoaderTask(IconLoader iconLoader) {
        this.loader = iconLoader;
    }
    
    LoaderTask(IconLoader iconLoader, byte b) {
        this(iconLoader);
    }

	@Override
	public final void run() {
        // Locking on this task stops two threads that run it from serving the queue at the same
        // time.
        synchronized (this) {
        	while (loader.queue.size() > 0) {
        		LoadRequest request = (LoadRequest) loader.queue.remove(0);
        		Context context;
        		TypedArray array;
        		if (request == null)
        			continue;
        		
        		// Both checks are needed, because a cache can report a key yet return null from
        		// get, as LruDrawableCache does once its Context is gone.
        		if (loader.cache.contains(request.resId) && loader.cache.get(request.resId) != null) {
                    loader.handler.post(new DeliverCachedTask(this, request));
                    continue;
                }
        		
    			context = null;
    			if (loader.contextRef != null)
    				context = (Context) loader.contextRef.get();
    			
    			array = null;
    			if (loader.arrayRef != null)
    				array = (TypedArray) loader.arrayRef.get();

    			// A collected or recycled array is reloaded from the current Context's resources
    			// before the request is given up.
    			if (array == null && context != null) {
    				loader.loadArray(context.getResources());
    				if (loader.arrayRef != null)
    					array = (TypedArray) loader.arrayRef.get();
    			}

    			if (context != null && array != null) {

    				if (request != null) {
    					// resId is an index: 3 in a 10-item array passes, while negative values or
    					// values at or past the length are skipped with no delivery.
    					if (request.resId >= 0 && request.resId < 0xFFFFFF && request.resId < array.length()) {
    						try {
    							// A drawable that cannot be found or is null gets no callback and
    							// is not cached.
    							Drawable drawable = array.getDrawable(request.resId);
    							if (drawable != null) {
    								loader.cache.put(request.resId, drawable);
    								loader.handler.post(new DeliverDrawableTask(this, request, drawable));
    							}
    						} catch (Resources.NotFoundException ex) {
    						}
    					}
    				}
    			}
        	}
        }
	}
}
