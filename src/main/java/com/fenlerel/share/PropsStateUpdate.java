/*
 * Runnable that commits a queued access state: it clears delayScheduled, sets baseState to the
 * given state or, if that is null, to the current transient state, clears that state, refreshes
 * the status and then runs the optional callback.
 */
package com.fenlerel.share;

import androidx.annotation.Nullable;

public final class PropsStateUpdate implements Runnable {

    public final ShareAccessLogic_Props props;
    public final ShareAccessLogic_Props.LogicState state;
    public final Runnable callback;

    public PropsStateUpdate(ShareAccessLogic_Props props, @Nullable ShareAccessLogic_Props.LogicState state, @Nullable Runnable callback) {
        this.props = props;
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final void run() {
        props.delayScheduled = false;
        if (state != null) {
            props.baseState = state;
        } else {
            props.baseState = props.state;
        }
        props.state = null;
        props.updateStatus();
        if (callback != null) {
            callback.run();
        }
    }
}
