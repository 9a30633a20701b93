package app.analytics;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * Started once per finished icon load (loaded or failed): it arrives at the loader's barrier as
 * one party, so compute returns when every icon has arrived or the barrier is reset.
 */
public final class GaldeRelLoaderRunnable implements Runnable {
    public final GaldeRelManager.GaldeRelLoader loader;

    public GaldeRelLoaderRunnable(GaldeRelManager.GaldeRelLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        CyclicBarrier barrier = loader.barrier;
        if (barrier == null)
            return;
        try {
            barrier.await();
        } catch (InterruptedException | BrokenBarrierException ignored) {
            // a reset barrier (timeout or cancel) ends the wait
        }
    }
}
