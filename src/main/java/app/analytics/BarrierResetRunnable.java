/*
 * Resets the loader's CyclicBarrier when one is set, which breaks any threads waiting on it with
 * BrokenBarrierException.
 */
package app.analytics;

import java.util.concurrent.CyclicBarrier;

public final class BarrierResetRunnable implements Runnable {
    public final GaldeRelManager.GaldeRelLoader owner;

    public BarrierResetRunnable(GaldeRelManager.GaldeRelLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        CyclicBarrier barrier = owner.barrier;
        if (barrier != null)
            barrier.reset();
    }
}
