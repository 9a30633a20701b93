/*
 * Adapts a shared AtomicInteger and a callback into a Runnable: each run passes both to
 * QualaBexView.runWhenAllDone, so a finished row can count down its parent's counter.
 */
package com.fenlerel.android.ui.qualabex;

import java.util.concurrent.atomic.AtomicInteger;

final class CountdownRunnable implements Runnable {
    private final AtomicInteger counter;
    private final Runnable callback;

    CountdownRunnable(AtomicInteger counter2, Runnable orchestrator) {
        this.counter = counter2;
        this.callback = orchestrator;
    }

    @Override
    public final void run() {
        QualaBexView.runWhenAllDone(counter, callback);
    }
}
