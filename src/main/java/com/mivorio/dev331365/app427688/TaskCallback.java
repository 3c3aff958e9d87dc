package com.mivorio.dev331365.app427688;

/**
 * A running track-info lookup that the screen can cancel.
 */
public interface TaskCallback {
    boolean cancel(boolean mayInterruptIfRunning);
}
