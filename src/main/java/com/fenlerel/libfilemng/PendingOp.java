/*
 * A serializable pending operation that reports status and cancellation, and executes or applies
 * against a PendingOpFragment.
 */
package com.fenlerel.libfilemng;

import java.io.Serializable;

import app.filebrowser.actions.PendingOpFragment;

public interface PendingOp extends Serializable {
    int getStatus();
    boolean isCancelled();
    void execute(PendingOpFragment pendingOpFragment);
    void apply(PendingOpFragment pendingOpFragment);
}
