/*
 * A Runnable that stores a timestamp and an activity name and, when run, passes both to one of two
 * ActivityLifecycleTracker calls, chosen by the mode given at construction.
 */
package com.facebook.appevents.internal;

public final class a_2 implements Runnable {
    /**
     * Set once in the constructor; run() checks only whether it is 0.
     */
    public final int b;
    public final long d;
    public final String e;

    public a_2(long timestamp, String activityName, int mode) {
        this.b = mode;
        this.d = timestamp;
        this.e = activityName;
    }

    // Mode 0 goes to ActivityLifecycleTracker.e, any other mode to ActivityLifecycleTracker.a
    @Override
    public final void run() {
        switch (b) {
            case 0:
                ActivityLifecycleTracker.e(d, e);
                break;
            case 1:
            default:
                ActivityLifecycleTracker.a(d, e);
        }
    }
}
