// Stands in for com.androidnetworking.common.Priority of Fast Android Networking (not served by any Maven
// registry): the priority of the thread that runs a download.
package com.androidnetworking.common;

/**
 * The library also has IMMEDIATE, which this stub lacks.
 */
public enum Priority {
    LOW(Thread.MIN_PRIORITY),
    MEDIUM(Thread.NORM_PRIORITY),
    HIGH(Thread.MAX_PRIORITY);

    final int threadPriority;

    Priority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
