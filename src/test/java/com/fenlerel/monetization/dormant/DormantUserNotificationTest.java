/*
 * Checks the reminder shown to users who have not accepted the terms.
 * DormantUserNotification.getInstance schedules job 303. runJob303 stands in for that job by
 * handing the dormant action to a freshly created EnumerateFilesService. lastShown moves the saved
 * last-show time back, which decides whether the job posts notification -500 or stays silent.
 * setUp clears the terms preferences, so every test starts with the terms unaccepted.
 */
package com.fenlerel.monetization.dormant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import com.fenlerel.libfilemng.search.EnumerateFilesService;

import app.prefsync.PrefsUtils;
import eula.EulaUtils;

/**
 * The reminder while the terms are still unaccepted: scheduled as job 303, which hands the
 * dormant action to EnumerateFilesService; shown once in 14 days; gone once the terms are accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class DormantUserNotificationTest {
    /**
     * A long value, so products such as 15 * DAY are computed in long arithmetic: 15 * 86,400,000
     * = 1,296,000,000 ms.
     */
    static final long DAY = 24L * 3600 * 1000;
    NotificationManager nm;
    JobScheduler jobs;

    @Before
    public void setUp() {
        // Makes BaseApplication.get() return the application Robolectric created for this test, so
        // the services looked up next belong to it.
        BaseApplication.instance = (BaseApplication) RuntimeEnvironment.getApplication();
        Context app = BaseApplication.get();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Without this, terms accepted in one test would carry over and suppress the reminder in
        // the next.
        EulaUtils.getPrefs().edit().clear().commit();
    }

    /** Job 303 runs: the dormant action reaches the files service. */
    static void runJob303() {
        // the job runs in a new process of the app: the service's set-up is made again
        EnumerateFilesService.notificationManager = null;
        // create() runs the service's set-up again after notificationManager was reset, as a new
        // process would.
        EnumerateFilesService service = Robolectric.buildService(EnumerateFilesService.class).create().get();
        // Delivers the same action the scheduled job hands over, bypassing the JobScheduler.
        service.onHandleWork(new Intent("com.fenlerel.office.dormant_user_notification"));
    }

    /**
     * Stores lastShowTime as now minus ago; for example, 15 * DAY puts the last reminder 15 days
     * back, one day past the 14-day gap.
     */
    static void lastShown(long ago) {
        PrefsUtils.getPrefs("dormantUserNotificationPrefs").edit()
                .putLong("lastShowTime", System.currentTimeMillis() - ago).commit();
    }

    @Test
    public void remindsWhileTheTermsAreUnaccepted() {
        DormantUserNotification.getInstance();
        assertNotNull("job 303 not scheduled", jobs.getPendingJob(303));

        lastShown(15 * DAY);
        runJob303();
        Notification n = shadowOf(nm).getNotification(-500);
        assertNotNull("no reminder", n);
        assertEquals("Your files are waiting", shadowOf(n).getContentTitle().toString());
        // The intent saved in the notification's PendingIntent, which is what a tap would send.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FBNotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.fenlerel.ACTION_DORMANT_USER_NOTIFICATION", tap.getAction());
    }

    @Test
    public void remindsAtMostOnceInTwoWeeks() {
        // Five days is within the 14-day gap, so the job posts nothing.
        lastShown(5 * DAY);
        runJob303();
        assertNull(shadowOf(nm).getNotification(-500));

        // a first start that never showed one waits 90 days from the install, not 14
        PrefsUtils.getPrefs("dormantUserNotificationPrefs").edit().clear().commit();
        runJob303();
        assertNull(shadowOf(nm).getNotification(-500));
    }

    @Test
    public void acceptedTermsEndTheReminder() {
        DormantUserNotification.getInstance();
        lastShown(15 * DAY);
        runJob303();
        assertNotNull(shadowOf(nm).getNotification(-500));

        // After acceptance, getInstance must cancel both the shown reminder and the pending job.
        EulaUtils.onAccepted();
        DormantUserNotification.getInstance();
        assertNull(shadowOf(nm).getNotification(-500));
        assertNull(jobs.getPendingJob(303));
        // Even with an old last-show time that would otherwise allow a reminder, a job run now
        // shows nothing.
        lastShown(15 * DAY);
        runJob303();
        assertNull(shadowOf(nm).getNotification(-500));
    }
}
