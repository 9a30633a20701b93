/*
 * Commits a queued access state for the share dialog: it clears delayScheduled, sets baseState to
 * the given state or, if that is null, to currentState, clears currentState, redraws with
 * updateViews and finally runs the optional callback, which therefore sees the committed state.
 */
package com.fenlerel.share;

import androidx.annotation.Nullable;

public final class ShareDlgStateUpdate implements Runnable {

    public final ShareAccessLogic_ShareDlg shareDlg;
    public final ShareAccessLogic_ShareDlg.LogicState state;
    public final Runnable callback;

    public ShareDlgStateUpdate(ShareAccessLogic_ShareDlg shareDlg, @Nullable ShareAccessLogic_ShareDlg.LogicState state, @Nullable Runnable callback) {
        this.shareDlg = shareDlg;
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final void run() {
        shareDlg.delayScheduled = false;
        if (state != null) {
            shareDlg.baseState = state;
        } else {
            shareDlg.baseState = shareDlg.currentState;
        }
        shareDlg.currentState = null;
        shareDlg.updateViews();
        if (callback != null) {
            callback.run();
        }
    }
}
