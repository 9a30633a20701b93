/*
 * Tests that ActivationHelper.check() sends one activation report per app version to a local test
 * server, records the reported version in its preferences, and sends nothing while the device is
 * offline. setUp takes the server and clears the helper's preferences, so every test starts with
 * no version reported. awaitReports polls the server's list of received reports. network() drives
 * the connectivity shadow and the app's receiver callback to take the network away and bring it
 * back. It keeps the lost NetworkInfo in a static field between those two calls, so network(false)
 * must come before network(true).
 */
package app.premium.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.NetworkChangedReceiver;
import com.fenlerel.android.NetworkStateController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.network.NetworkUtils;
import app.util2.DialogUtils;
import localserver.LocalServer;
import testsupport.TestServers;

/**
 * The browser's resume step reports this installation's activation to the maker's web site once
 * per app version (ActivationHelper.check()).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationHelperTest {
    LocalServer server;

    @Before
    public void setUp() {
        // The server's activation list may already hold reports from earlier tests, which is why
        // the tests count from a "before" size instead of from zero.
        server = TestServers.maker();
        // Removing REPORTED_VERSION_KEY makes check() treat the current version as not yet
        // reported; commit() writes synchronously, so the clear is done before the test body runs.
        ActivationHelper.prefs.edit().clear().commit();
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 s, until at least count reports have arrived and
     * ActivationHelper.running is false. It then returns the list whatever it holds, so callers
     * assert the size themselves.
     */
    List<Map<String, String>> awaitReports(int count) throws InterruptedException {
        for (int i = 0; i < 250 && (server.activations().size() < count || ActivationHelper.running); i++) {
            Thread.sleep(20);
        }
        return server.activations();
    }

    @Test
    public void reportIsSentOncePerVersion() throws Exception {
        // Fails unless the URL format points at the local test server's port, so the report goes
        // to this test's server and no other host.
        assertTrue("the report would leave this machine: " + ActivationHelper.ACTIVATIONS_URL_FORMAT,
                ActivationHelper.ACTIVATIONS_URL_FORMAT.startsWith("http://localhost:" + server.getPort() + "/"));
        int before = server.activations().size();
        ActivationHelper.check();
        List<Map<String, String>> reports = awaitReports(before + 1);
        assertEquals(before + 1, reports.size());
        // Index before is the first report added during this test, because the earlier reports
        // fill indices 0 to before - 1.
        Map<String, String> report = reports.get(before);
        assertEquals(String.valueOf(DialogUtils.getAppVersionCode()), report.get("version"));
        assertEquals(DialogUtils.getLanguage(), report.get("lang"));
        // The default -1 means "never reported"; after a successful report the stored value equals
        // the current version code.
        assertEquals(DialogUtils.getAppVersionCode(), ActivationHelper.prefs.getInt(ActivationHelper.REPORTED_VERSION_KEY, -1));

        // the same version is not reported again
        ActivationHelper.check();
        // A fixed wait instead of polling, because the expected outcome is that no new report
        // arrives.
        Thread.sleep(300);
        assertEquals(before + 1, server.activations().size());
    }

    /** The system reports the network lost or back; the app's monitor reads the networks again. */
    static void network(boolean available) throws InterruptedException {
        // Waits up to about 5 s for NetworkStateController.receiver to be set, since it may still
        // be null when the test starts.
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int i = 0; i < 250 && NetworkStateController.receiver == null; i++) {
            Thread.sleep(20);
        }
        NetworkChangedReceiver receiver = NetworkStateController.receiver;
        if (available) {
            // saved is only set by the network(false) branch, so this branch expects that call to
            // have run first.
            shadowOf(cm).setActiveNetworkInfo(saved);
            receiver.networkCallback.onAvailable(cm.getActiveNetwork());
        } else {
            // The current info is kept in the static field so the later network(true) call can put
            // it back.
            saved = cm.getActiveNetworkInfo();
            Network network = cm.getActiveNetwork();
            // The active info is cleared before onLost, so when the receiver reads the networks
            // again it finds none.
            shadowOf(cm).setActiveNetworkInfo(null);
            receiver.networkCallback.onLost(network);
        }
        // Each round also idles the main looper by 500 ms, so work the receiver posted to the main
        // thread can run before isNetworkOnline() is checked again.
        for (int i = 0; i < 250 && NetworkUtils.isNetworkOnline() != available; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(available, NetworkUtils.isNetworkOnline());
    }

    /**
     * Shared between the two network() calls, across the offline and online steps.
     */
    static NetworkInfo saved;

    @Test
    public void offlineNothingIsSentAndTheNextResumeTriesAgain() throws Exception {
        network(false);
        int before = server.activations().size();
        // The finally block brings the network back even when an assertion fails, so later tests
        // do not start offline.
        try {
            ActivationHelper.check();
            Thread.sleep(300);
            assertEquals(before, server.activations().size());
            // Nothing is stored while offline, which is what lets the next check() try again.
            assertEquals(-1, ActivationHelper.prefs.getInt(ActivationHelper.REPORTED_VERSION_KEY, -1));
        } finally {
            network(true);
        }
        // Back online, the same unreported version is sent on this call.
        ActivationHelper.check();
        assertEquals(before + 1, awaitReports(before + 1).size());
    }
}
