/*
 * Tests the go-premium reminder end to end: cancelling a purchase on GoPremiumMD plans job 307, a
 * reminder broadcast posts notification 1734, and tapping it reaches GoPremiumMD through
 * FBNotificationActivity. remind sends the broadcast with the reminder action to Reminder and
 * idles until it is handled. The second method sends six reminders and counts notifications,
 * starting from the shows_counter the first method left in Reminder.prefs, so that the total shown
 * across both comes to four.
 */
package com.fenlerel.libfilemng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.soldatra.R;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.premium2.GoPremiumActivity;
import testsupport.AppLogin;
import testsupport.TestServers;

/**
 * The go-premium reminder: a purchase cancelled on the go-premium screen plans job 307;
 * the reminder (the alarm's broadcast to Reminder) posts a notification that opens the go-premium
 * screen, at most goPremiumReminderMaxShowCounter (4) times.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the reminder prefs outlive a test method (a static of Reminder)
public class ReminderTest {
    private NotificationManager nm;

    @Before
    public void setUp() {
        // Called before each method for its effect; the returned maker is not kept.
        TestServers.maker();
        nm = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void remind() {
        BaseApplication.get().sendBroadcast(new Intent(BaseApplication.get(), Reminder.class)
                .setAction("com.fenlerel.office.notification_reminder"));
        // Lets the receiver and any work it posts finish before the caller looks for the
        // notification.
        AppLogin.idle();
    }

    @Test
    public void cancelledPurchaseBringsTheReminder() {
        SoldaTraBrowser browser = AppLogin.startBrowser();
        AppLogin.signUpAndSignIn("Hesitant");
        PremiumScreenShown shown = new PremiumScreenShown();
        shown.setSource(PremiumTracking.Source.TOOLBAR_UPGRADE);
        // Cleared so that the next started activity read below is the one startGoPremium launches.
        shadowOf(browser).clearNextStartedActivities();
        GoPremiumActivity.startGoPremium(browser, shown);
        GoPremiumMD screen = Robolectric.buildActivity(GoPremiumMD.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        // The error_message view appearing is what the wait takes as the screen being loaded.
        AppLogin.await("the premium screen", () -> screen.findViewById(R.id.error_message) != null);

        screen.onResult(1); // the store's answer to a purchase the user cancelled
        JobScheduler js = (JobScheduler) BaseApplication.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull("no reminder job", js.getPendingJob(307));

        remind();
        // The reminder is looked up by the id it is posted under.
        Notification n = shadowOf(nm).getNotification(1734);
        assertNotNull("no reminder notification", n);
        assertEquals(BaseApplication.get().getString(R.string.subscription_reminder), String.valueOf(shadowOf(n).getContentText()));

        // The PendingIntent is not sent; its saved intent is used to build FBNotificationActivity,
        // the activity a tap would start.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        shadowOf(BaseApplication.get()).clearNextStartedActivities();
        FBNotificationActivity trampoline = Robolectric.buildActivity(FBNotificationActivity.class, tap).setup().get();
        AppLogin.idle();
        Intent open = shadowOf(trampoline).getNextStartedActivity();
        assertNotNull("the tap opened nothing", open);
        assertEquals(GoPremiumMD.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void remindsAtMostFourTimes() {
        AppLogin.startBrowser();
        // The first method, sorted earlier by name, may already have shown the reminder, so the
        // starting counter is read rather than taken as zero.
        int before = Reminder.prefs.getInt("shows_counter", 0);
        int shows = 0;
        // Six broadcasts are two more than the limit, so the extra ones must post nothing.
        for (int i = 0; i < 6; i++) {
            // Cancelling first means a notification found after remind was posted by that
            // broadcast and not left from the previous loop.
            nm.cancelAll();
            remind();
            if (shadowOf(nm).getNotification(1734) != null) {
                shows++;
            }
        }
        // Example: with before at 1 from the first method, only 3 of the 6 broadcasts post and the
        // counter ends at 4.
        assertEquals(4 - before, shows);
        assertEquals(4, Reminder.prefs.getInt("shows_counter", 0));
        assertTrue(!Reminder.Companion.shouldShowReminder());
    }
}
