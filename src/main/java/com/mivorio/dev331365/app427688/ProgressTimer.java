package com.mivorio.dev331365.app427688;

import android.os.Handler;

/**
 * Runs a task every half second on the main thread between start() and stop(), e.g. to blink
 * the elapsed time while paused.
 */
final class ProgressTimer implements Runnable {
    private static final long PERIOD = 500L;
    private final Handler handler = new Handler();
    private final Runnable task;
    private boolean running;

    ProgressTimer(Runnable task) {
        this.task = task;
    }

    void start() {
        if (!running) {
            running = true;
            handler.postDelayed(this, PERIOD);
        }
    }

    void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        if (running) {
            task.run();
            handler.postDelayed(this, PERIOD);
        }
    }
}
