/*
 * Tests network monitoring: the test calls the receiver's network callback for loss and return and
 * checks that NetworkUtils.isNetworkOnline() follows. A listener registered for a started
 * lifecycle owner hears false, then true, and nothing more once its owner drops back to CREATED.
 * await() polls a condition while idling the main looper. Screen is a minimal LifecycleOwner whose
 * state the test sets directly.
 */
package com.fenlerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.network.NetworkUtils;

/**
 * Network monitoring: the system's network callbacks reach the app's NetworkChangedReceiver, which
 * reads the networks again and tells the listeners of started screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangedReceiverTest {

    /**
     * Up to 300 rounds, each a 20 ms sleep plus 500 ms of main-looper time. On timeout it returns
     * without failing, so callers assert afterwards.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    static final class Screen implements LifecycleOwner {
        /**
         * createUnsafe skips LifecycleRegistry's main-thread checks, so the test thread can change
         * the state.
         */
        final LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(this);

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    @Test
    public void lossAndReturnOfTheNetworkReachStartedScreens() throws Exception {
        await(() -> NetworkStateController.receiver != null);
        NetworkChangedReceiver receiver = NetworkStateController.receiver;
        assertNotNull(receiver);
        await(NetworkUtils::isNetworkOnline);
        assertTrue(NetworkUtils.isNetworkOnline());

        List<Boolean> heard = new ArrayList<>();
        Screen screen = new Screen();
        // The owner is STARTED before observing, so the listener is active from the first change.
        screen.lifecycle.setCurrentState(Lifecycle.State.STARTED);
        NetworkStateController.observeNetworkState(screen, heard::add);

        ConnectivityManager cm = (ConnectivityManager) BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkInfo info = cm.getActiveNetworkInfo();
        // The active info is cleared before onLost, so the receiver's fresh read of the networks
        // finds none.
        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.networkCallback.onLost(network);
        await(() -> !heard.isEmpty());
        assertEquals(List.of(false), heard);
        assertFalse(NetworkUtils.isNetworkOnline());

        // The saved info is restored before onAvailable, so the fresh read finds the network
        // again.
        shadowOf(cm).setActiveNetworkInfo(info);
        receiver.networkCallback.onAvailable(network);
        await(() -> heard.size() > 1);
        assertEquals(List.of(false, true), heard);
        assertTrue(NetworkUtils.isNetworkOnline());

        // a stopped screen hears nothing more
        screen.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        receiver.networkCallback.onAvailable(network);
        // Runs 4 s of looper time, waits, and idles again, so delayed or off-thread delivery has
        // had its chance before the count of 2 is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
    }
}
