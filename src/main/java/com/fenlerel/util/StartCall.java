package com.fenlerel.util;

/**
 * What a LifecycleReceiver does with intents that arrive while its owner is not started: NONE
 * is not registered then (they are missed), ALL queues every one, FIRST keeps the first and LAST
 * the last; the queued ones are delivered at the next start event.
 */
public enum StartCall {
    NONE,
    ALL,
    FIRST,
    LAST
}
