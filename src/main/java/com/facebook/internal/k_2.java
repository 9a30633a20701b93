/*
 * Wraps one of two deferred calls as a Callable chosen by kind. Kind 0 returns the result of
 * LockOnGetVariable.a for the stored callable. Any other value renames the MSCloudListEntry to the
 * stored string and returns null.
 */
package com.facebook.internal;

import com.fenlerel.mscloud.MSCloudListEntry;

import java.util.concurrent.Callable;

// Runs one of two deferred calls, selected by kind.
public final class k_2 implements Callable {
    public final int kind;
    public final Object first;
    public final Object second;

    public k_2(Object obj, Object obj2, int kind) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object call() throws Exception {
        switch (kind) {
            case 0:
                return LockOnGetVariable.a((LockOnGetVariable) first, (Callable) second);
            default:
                MSCloudListEntry.renameEntry((MSCloudListEntry) first, (String) second);
                return null;
        }
    }
}
