/*
 * Runnable that LoaderTask posts to the loader's Handler when the cache already holds the
 * requested key.
 */
package com.mivorio.dev331365.app427688;

import android.graphics.drawable.Drawable;

final class DeliverCachedTask implements Runnable {
	final LoaderTask task;
	final LoadRequest request;

	DeliverCachedTask(LoaderTask task, LoadRequest request) {
		this.task = task;
		this.request = request;
    }

	@Override
	public final void run() {
		if (this.request.callback != null) {
            // Reads the cache again at delivery, so an entry that is gone by then is skipped.
            Drawable drawable = task.loader.cache.get(request.resId);
            if (drawable != null)
                this.request.callback.setDrawable(drawable);
		}
	}
}
