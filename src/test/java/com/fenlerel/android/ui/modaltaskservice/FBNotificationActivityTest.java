/*
 * Tests the notification trampoline. tap() takes the intent a PendingIntent wraps and checks that
 * it targets FBNotificationActivity. It creates that activity, runs the main looper, requires the
 * activity to finish, and returns what it started. The tests get their tap intents from the app's
 * notification builders or build them by hand with an action and extras. They cover update,
 * dormant-user, engagement, reminder, storage-full, subscription, promo and shortcut
 * notifications. tearDown cancels every notification, so posted() and getActiveNotifications()[0]
 * see only the current test's notifications.
 */
package com.fenlerel.android.ui.modaltaskservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.libfilemng.Reminder;
import com.fenlerel.monetization.dormant.DormantUserNotification;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.office.monetization.EngagementNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.accounts.IntentActivity;
import app.updates.UpdateChecker;

/**
 * A tap on one of the app's notifications goes through FBNotificationActivity, which starts the
 * screen that the notification's action names. The tap intents are those that the app's
 * own notification builders put into their notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class FBNotificationActivityTest {
    Context app;
    NotificationManager nm;

    @Before
    public void setUp() {
        app = BaseApplication.get();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        nm.cancelAll();
    }

    /** Taps the notification: starts the trampoline with its content intent; the intent it started. */
    Intent tap(PendingIntent pending) {
        // The shadow hands back the intent the PendingIntent was made with, which is what a tap
        // would start.
        Intent tapIntent = shadowOf(pending).getSavedIntent();
        assertEquals(FBNotificationActivity.class.getName(), tapIntent.getComponent().getClassName());
        FBNotificationActivity activity = Robolectric.buildActivity(FBNotificationActivity.class, tapIntent).create().get();
        // Runs main-thread work posted during create(), where the trampoline may start its target.
        shadowOf(Looper.getMainLooper()).idle();
        // The trampoline must finish itself after forwarding the tap.
        assertTrue("the trampoline stays open", activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The target may be started through the application context instead of the activity, so
        // both are checked; null means nothing was started.
        if (started == null) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }

    /**
     * Looks the notification up by id among the active ones and throws an AssertionError when it
     * is missing, so the test fails with a clear message.
     */
    Notification posted(int id) {
        for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
            if (n.getId() == id) {
                return n.getNotification();
            }
        }
        throw new AssertionError("notification " + id + " not posted");
    }

    @Test
    public void updateNotificationOpensTheUpdatePage() {
        // A page URL leads to an ACTION_VIEW of that URL, with "UpdateNotification" added to it.
        Intent started = tap(UpdateChecker.createUpdateIntent("http://localhost/updates.html"));
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getData().toString().startsWith("http://localhost/updates.html"));
        assertTrue(started.getData().toString().contains("UpdateNotification"));
    }

    @Test
    public void updateApkDownloadsInTheApp() {
        // An .apk URL is handled inside the app by IntentActivity instead of a browser.
        Intent started = tap(UpdateChecker.createUpdateIntent("http://localhost/soldatra.apk"));
        assertEquals(IntentActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getData().getPath().endsWith(".apk"));
    }

    @Test
    public void dormantAndEngagementNotificationsOpenTheApp() {
        // The app's launch component, which both notifications are expected to open.
        ComponentName launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent();

        Intent started = tap(DormantUserNotification.getInstance().getUpdateNotificationIntent());
        assertEquals(launcher, started.getComponent());
        assertEquals("com.fenlerel.ACTION_DORMANT_USER_NOTIFICATION", started.getAction());

        new EngagementNotification("we miss you").show();
        started = tap(posted(EngagementNotification.NOTIFY_ID).contentIntent);
        assertEquals(launcher, started.getComponent());
    }

    @Test
    public void reminderAndStorageFullOpenGoPremium() {
        Reminder.Companion.showReminderNotification();
        // Index 0 is this test's reminder, since tearDown left no other notification active.
        Notification n = nm.getActiveNotifications()[0].getNotification();
        Intent started = tap(n.contentIntent);
        assertNotNull("go premium not started", started);
        assertEquals(GoPremiumMD.class.getName(), started.getComponent().getClassName());

        // the upload's "storage is full" action (UploadTask)
        PremiumHintShown hint = new PremiumHintShown();
        hint.setSource(PremiumTracking.Source.NOTIFICATION_STORAGE_IS_FULL_NO_BACKUP);
        // Built by hand with the same action and extra the upload's storage-full notification
        // uses.
        Intent full = new Intent(app, FBNotificationActivity.class).setAction("com.fenlerel.NOT_ENOUGH_STORAGE")
                .putExtra("premium_hint_shown", hint);
        started = tap(PendingIntent.getActivity(app, 5, full, PendingIntent.FLAG_IMMUTABLE));
        assertEquals(GoPremiumMD.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void subscriptionNotificationOpensTheStoresSubscriptions() {
        Intent tapIntent = new Intent(app, FBNotificationActivity.class).setAction("com.fenlerel.SUBSCRIPTION_INFO")
                .putExtra("command", "SUBSCRIPTION_ON_HOLD").putExtra("iap", "md.monthly").putExtra("cancellation", "other");
        Intent started = tap(PendingIntent.getActivity(app, 1, tapIntent, PendingIntent.FLAG_IMMUTABLE));
        // The store app is targeted, with the subscription id in the "sku" query parameter.
        assertEquals("com.android.vending", started.getPackage());
        assertEquals("md.monthly", started.getData().getQueryParameter("sku"));

    }

    @Test
    public void premiumPromoOpensThePlansScreen() {
        PremiumScreenShown screen = new PremiumScreenShown();
        screen.setScreen(PremiumTracking.Screen.APP_SCREEN_GO_PREMIUM);
        Intent promo = new Intent(app, FBNotificationActivity.class).setAction("com.fenlerel.ACTION_ACTION_GO_PREMIUM_PROMO")
                .putExtra("premium_screen", screen);
        Intent started = tap(PendingIntent.getActivity(app, 6, promo, PendingIntent.FLAG_IMMUTABLE));
        assertEquals(GoPremiumMD.class.getName(), started.getComponent().getClassName());
        // The promo source is passed on to the plans screen as an extra.
        assertEquals("Usage notification", started.getStringExtra("go_premium_flurry_source"));
    }

    @Test
    public void shortcutNotificationStartsItsIntentAndGoesAway() {
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/x")).setPackage("other.app");
        Intent tapIntent = new Intent(app, FBNotificationActivity.class)
                .setAction("com.fenlerel.ACTION_ONGOING_SHORTCUTS_NOTIFICATION")
                .putExtra("com.fenlerel.ACTION_CUSTOM_NOTIFICATION.INTENT", target)
                .putExtra("com.fenlerel.ACTION_CUSTOM_NOTIFICATION.ID", 77);
        // Posts notification 77, the id named in the extra, so the test can see the tap remove it.
        nm.notify(77, new Notification());
        Intent started = tap(PendingIntent.getActivity(app, 3, tapIntent, PendingIntent.FLAG_IMMUTABLE));
        assertEquals(target.getData(), started.getData());
        // No notification is left, because the trampoline cancels the one whose id the extra
        // names.
        assertEquals(0, nm.getActiveNotifications().length);

        // an intent that would hand on uri permissions is not started
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        tapIntent.putExtra("com.fenlerel.ACTION_CUSTOM_NOTIFICATION.INTENT", target);
        // The changed extra is put on the same intent, and request code 4 gives it its own
        // PendingIntent; tap() returns null because nothing is started.
        assertNull(tap(PendingIntent.getActivity(app, 4, tapIntent, PendingIntent.FLAG_IMMUTABLE)));
    }
}
