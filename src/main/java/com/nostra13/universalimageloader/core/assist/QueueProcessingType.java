package com.nostra13.universalimageloader.core.assist;

/**
 * Order in which queued load tasks are run.
 */
public enum QueueProcessingType {
    FIFO
}
