/*
 * Checks the notification chain that job 300 runs against the test server's custom messages, plus
 * two side effects of EnumerateFilesService's own work. setUp cancels every scheduled job, so each
 * test sees only the jobs it causes. The chain starts either through JobServiceHelper.onStartJob
 * or directly through runNotificationChain. Its notification is found by polling the
 * NotificationManager while idling the main looper, because it appears only after asynchronous
 * work. The tap path is followed by replaying the notification's PendingIntent into
 * FBNotificationActivity and reading the activity that it starts.
 */
package com.fenlerel.libfilemng.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.service.notification.StatusBarNotification;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import com.fenlerel.cache.DailyPruneService;
import com.fenlerel.msgcenter.BaseMessageCenterController;
import com.fenlerel.office.monetization.CustomNotification;
import com.fenlerel.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import testsupport.TestServers;

/**
 * Job 300 runs the notification chain of EnumerateFilesService: the custom message that the maker's
 * (replacement) server holds for the app becomes a notification, whose tap opens its page; the job
 * then plans its next run.
 */
@RunWith(RobolectricTestRunner.class)
public class EnumerateFilesServiceTest {
    NotificationManager nm;
    JobScheduler scheduler;

    @Before
    public void setUp() {
        TestServers.maker();
        nm = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        scheduler = (JobScheduler) BaseApplication.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Without this, jobs left scheduled by an earlier test could make the getPendingJob checks
        // pass without this test's run.
        scheduler.cancelAll();
    }

    /**
     * Builds JobParameters through the platform constructor with only the job id set; every other
     * argument is null, false, zero or an empty bundle.
     */
    static JobParameters params(int jobId) {
        return new JobParameters(null, null, jobId, new PersistableBundle(), null, null, 0, false, false, false,
                null, null, null);
    }

    /**
     * Polls up to 300 times, 20 ms apart (about six seconds plus idling), for an active
     * notification with the given id; the main looper is idled each round so posted work runs. It
     * returns null when none appears, and shownMessageIsNotShownAgain relies on that null.
     */
    StatusBarNotification awaitNotification(int id) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (StatusBarNotification n : nm.getActiveNotifications()) {
                if (n.getId() == id) {
                    return n;
                }
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    @Test
    public void chainShowsTheServersCustomMessage() throws Exception {
        String pkg = BaseApplication.get().getPackageName();
        // One message with an English item and a payload url; the notification's title and text
        // should come from the item, and the tap should open the url.
        TestServers.maker().setCustomMessages(pkg, List.of(Map.of("id", "welcome-1",
                "items", Map.of("en", Map.of("title", "Hello", "content", "Your files, everywhere", "lang", "en")),
                "payload", Map.of("url", "http://localhost/welcome"))));

        JobServiceHelper service = Robolectric.buildService(JobServiceHelper.class).create().get();
        JobParameters params = params(300);
        // true means the job keeps running after the call and must be finished later, which the
        // three-minute check below confirms.
        assertTrue(service.onStartJob(params));

        // CustomNotification derives the notification id from the message id, so the test reuses
        // that mapping instead of a fixed number.
        StatusBarNotification posted = awaitNotification(CustomNotification.getNotificationId("welcome-1"));
        assertNotNull("custom message not shown", posted);
        Notification n = posted.getNotification();
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your files, everywhere", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the tap opens the message's page and marks it read
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The saved Intent of the content PendingIntent is handed to the activity it targets;
        // creating that activity is enough to start the web page and mark the message read.
        FBNotificationActivity trampoline = Robolectric.buildActivity(FBNotificationActivity.class, tap).create().get();
        Intent started = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://localhost/welcome", started.getStringExtra("uri_to_load"));
        assertTrue(BaseMessageCenterController.createInstance().isCustomMessageRead("welcome-1"));

        // the job ends at the latest three minutes on and comes back within a day
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(shadowOf(service).getIsJobFinished());
        assertNotNull(scheduler.getPendingJob(300));
    }

    @Test
    public void shownMessageIsNotShownAgain() throws Exception {
        String pkg = BaseApplication.get().getPackageName();
        TestServers.maker().setCustomMessages(pkg, List.of(Map.of("id", "once-1",
                "items", Map.of("en", Map.of("title", "Once", "content", "only once", "lang", "en")))));
        // Runs the chain with null instead of job parameters. The second run must skip a message
        // that has already been shown. Because cancelAll removes the active notification first,
        // the missing notification cannot be the old one still on screen.
        EnumerateFilesService.runNotificationChain(null);
        assertNotNull(awaitNotification(CustomNotification.getNotificationId("once-1")));
        nm.cancelAll();

        EnumerateFilesService.runNotificationChain(null);
        // On success this waits the full polling time before it returns null.
        assertNull(awaitNotification(CustomNotification.getNotificationId("once-1")));
    }

    @Test
    public void workOfTheServiceKeepsTheDailyJob() {
        EnumerateFilesService service = Robolectric.buildService(EnumerateFilesService.class).create().get();
        // Work with the notifications-clear action must leave daily job 304 scheduled with a
        // 24-hour interval, 86,400,000 ms.
        service.onHandleWork(new Intent("com.fenlerel.office.notifications_clear"));
        assertNotNull(scheduler.getPendingJob(304));
        assertEquals(24L * 3600 * 1000, scheduler.getPendingJob(304).getIntervalMillis());
    }

    @Test
    public void stoppingAnotherServiceKeepsTheSubscription() {
        EnumerateFilesService service = Robolectric.buildService(EnumerateFilesService.class).create().get();
        // Stopping a different service from inside this one must not drop this service's broadcast
        // receivers.
        service.stopService(new Intent(service, DailyPruneService.class));
        assertNotNull(service.broadcastHelper);
        assertFalse(service.broadcastHelper.receivers.isEmpty());
    }
}
