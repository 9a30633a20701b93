/*
 * Drives a subscription notification end to end. A signed-in user receives an RTDN push broadcast
 * to PushMessageReceiver, which must post notification -800 with the payment-error title. The tap
 * is replayed by starting FBNotificationActivity with the notification's saved intent. That should
 * open the FileBrowser on the involuntary win-back uri and remove the notification.
 */
package subscription.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import com.fenlerel.soldatra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.analytics.PushMessageReceiver;
import filesource.FileEntry;
import testsupport.AppLogin;
import testsupport.TestServers;

/**
 * Subscription status pushes: a Play real-time developer notification that arrives as a
 * push message reaches the manifest's PushMessageReceiver and ends in the subscription
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class RtdnMessageHandlerTest {

    @Before
    public void setUp() throws Exception {
        // Each test runs with the win-back feature switched on in the test server's config, and
        // the test expects the win-back uri with this value set.
        TestServers.maker().setConfigValue("useWinBackCustomerFeature", "true");
    }

    /**
     * Sends the push as an explicit broadcast with a fixed product id, then idles the main looper
     * so the receiver runs before the caller goes on.
     */
    private static void push(String command, String cancellation, String reverseIndex) {
        Intent push = new Intent(BaseApplication.get(), PushMessageReceiver.class)
                .putExtra("type", "RTDN").putExtra("command", command).putExtra("iap", "md.personal.1.monthly")
                .putExtra("cancellation", cancellation).putExtra("reverse_index", reverseIndex);
        BaseApplication.get().sendBroadcast(push);
        AppLogin.idle();
    }

    @Test
    public void cancelledSubscriptionIsNotified() {
        AppLogin.startBrowser();
        AppLogin.signUpAndSignIn("Lapsed");
        // An involuntary cancellation is the case whose tap is expected to reach
        // FileEntry.involuntaryRegularNotificationUri at the end.
        push("SUBSCRIPTION_CANCELED", "involuntary", "0");
        NotificationManager nm = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is awaited rather than read at once, because the server answers on
        // other threads. -800 is the id it is posted under.
        AppLogin.await("the subscription notification", () -> shadowOf(nm).getNotification(-800) != null);
        Notification n = shadowOf(nm).getNotification(-800);
        assertEquals(BaseApplication.get().getString(R.string.notification_payment_error_title),
                String.valueOf(shadowOf(n).getContentTitle()));

        // the tap opens the browser on the win-back offer of an involuntary cancellation
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.fenlerel.SUBSCRIPTION_INFO", tap.getAction());
        // Earlier started activities are cleared, so the next one read is the activity that
        // FBNotificationActivity starts.
        shadowOf(BaseApplication.get()).clearNextStartedActivities();
        Robolectric.buildActivity(FBNotificationActivity.class, tap).setup();
        AppLogin.idle();
        Intent browse = shadowOf(BaseApplication.get()).getNextStartedActivity();
        assertNotNull(browse);
        assertEquals("com.fenlerel.office.files.FileBrowser", browse.getComponent().getClassName());
        assertEquals(FileEntry.involuntaryRegularNotificationUri, browse.getData());
        // Once the tap is handled, the notification must be gone from the manager.
        assertEquals(null, shadowOf(nm).getNotification(-800));
    }
}
