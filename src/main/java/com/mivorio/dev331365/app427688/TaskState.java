package com.mivorio.dev331365.app427688;

/**
 * Progress of a playlist file or expansion task.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
