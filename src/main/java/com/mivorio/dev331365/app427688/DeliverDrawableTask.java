/*
 * Runnable that LoaderTask posts to the loader's Handler to hand a freshly loaded drawable to the
 * request's callback.
 */
package com.mivorio.dev331365.app427688;

import android.graphics.drawable.Drawable;

final class DeliverDrawableTask implements Runnable {
    final LoaderTask task;
	final LoadRequest request;
	final Drawable drawable;

	DeliverDrawableTask(LoaderTask task, LoadRequest request, Drawable drawable) {
		this.task = task;
		this.request = request;
		this.drawable = drawable;
    }

	@Override
	public final void run() {
		// The drawable was already cached before posting, so a request without a callback loses
		// nothing.
		if (this.request.callback != null)
			this.request.callback.setDrawable(this.drawable);
	}
}
