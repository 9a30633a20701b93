/*
 * Starts JobServiceHelper with bare JobParameters, one job id at a time. Each test checks what the
 * job queues, whether it stays running, and how it schedules itself again. setUp cancels every
 * pending job and builds a fresh service, so getPendingJob sees only the current test's jobs. Jobs
 * that return true from onStartJob are finished by finishRun, which advances the main looper three
 * minutes, and the rescheduled JobInfo is read afterwards. Follow-up work queued in the scheduler
 * is detected by polling with await.
 */
package com.fenlerel.libfilemng.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.Reminder;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The scheduled jobs that JobServiceHelper runs by id, and how each one plans its next run.
 */
@RunWith(RobolectricTestRunner.class)
public class JobServiceHelperTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    static final long DAY = 24L * 3600 * 1000;
    JobScheduler scheduler;
    JobServiceHelper service;

    @Before
    public void setUp() {
        scheduler = (JobScheduler) BaseApplication.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancelAll();
        service = Robolectric.buildService(JobServiceHelper.class).create().get();
    }

    /**
     * Only the job id is meaningful; every other constructor argument is null, false, zero or an
     * empty bundle.
     */
    static JobParameters params(int jobId) {
        return new JobParameters(null, null, jobId, new PersistableBundle(), null, null, 0, false, false, false,
                null, null, null);
    }

    /** Lets the job's three-minute fallback run. */
    void finishRun() {
        // Advancing the looper runs every delayed main-thread task due within three minutes, so a
        // finish posted earlier also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
    }

    JobInfo await(int id) throws InterruptedException {
        // Polls up to 200 times, 20 ms apart (about four seconds), and does not idle the main
        // looper; it returns null if the job never appears.
        for (int i = 0; i < 200 && scheduler.getPendingJob(id) == null; i++) {
            Thread.sleep(20);
        }
        return scheduler.getPendingJob(id);
    }

    @Test
    public void dormantJobQueuesTheDormantCheckAndComesBackTomorrow() throws Exception {
        assertTrue(service.onStartJob(params(303)));
        // Job 303 must queue job 900 while it runs; the test checks only that job 900 exists.
        assertNotNull("dormant check not queued", await(900));
        finishRun();
        assertTrue(shadowOf(service).getIsJobFinished());
        JobInfo next = scheduler.getPendingJob(303);
        assertNotNull(next);
        // The next run of 303 must wait about a day, within one minute of 86,400,000 ms, and
        // require any network.
        assertTrue(Math.abs(next.getMinLatencyMillis() - DAY) < 60000);
        assertEquals(JobInfo.NETWORK_TYPE_ANY, next.getNetworkType());
    }

    @Test
    public void pruneAndFontJobsComeBackWithoutNeedingANetwork() throws Exception {
        assertTrue(service.onStartJob(params(301)));
        assertNotNull("prune not queued", await(901));
        finishRun();
        // Job 301 queues job 901 and comes back with no network requirement.
        assertEquals(JobInfo.NETWORK_TYPE_NONE, scheduler.getPendingJob(301).getNetworkType());

        // the font scanner is not in this app: the job still ends and comes back
        JobServiceHelper other = Robolectric.buildService(JobServiceHelper.class).create().get();
        // A second service instance keeps the finished state of the first from carrying over into
        // the check for job 302.
        assertTrue(other.onStartJob(params(302)));
        finishRun();
        assertTrue(shadowOf(other).getIsJobFinished());
        assertEquals(JobInfo.NETWORK_TYPE_NONE, scheduler.getPendingJob(302).getNetworkType());
    }

    @Test
    public void dailyJobPlansTheNotificationChain() {
        // Job 304 does its work inside onStartJob and returns false, so the job is already over;
        // it must leave job 300 pending with a delay of at most a day.
        assertFalse(service.onStartJob(params(304)));
        assertTrue(shadowOf(service).getIsJobFinished());
        JobInfo chain = scheduler.getPendingJob(300);
        assertNotNull(chain);
        assertTrue(chain.getMinLatencyMillis() <= DAY);
    }

    @Test
    public void reminderJobShowsTheReminderUntilItsLastShow() {
        NotificationManager nm = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // shows_counter starts at 2, so this run is the third show: one notification is posted and
        // job 307 is planned again.
        Reminder.prefs.edit().putInt("shows_counter", 2).commit();
        assertTrue(service.onStartJob(params(307)));
        assertEquals(1, nm.getActiveNotifications().length);
        finishRun();
        assertNotNull("reminder not planned again", scheduler.getPendingJob(307));

        // the fourth show is the last (default goPremiumReminderMaxShowCounter 4): no next run
        scheduler.cancelAll();
        JobServiceHelper last = Robolectric.buildService(JobServiceHelper.class).create().get();
        // The counter is now 3, so this run is the fourth and last show: onStartJob returns false,
        // the counter ends at 4 and no next run of 307 is planned.
        assertFalse(last.onStartJob(params(307)));
        assertEquals(4, Reminder.prefs.getInt("shows_counter", 0));
        finishRun();
        assertNull(scheduler.getPendingJob(307));
    }

    @Test
    public void chatEventsJobEndsWhenTheEventsServiceReportsBack() throws Exception {
        JobParameters params = params(306);
        assertTrue(service.onStartJob(params));
        // Job 306 stays running after onStartJob, until the pending events service reports back.
        assertFalse(shadowOf(service).getIsJobFinished());

        // the queued work of the pending events service runs (signed out: it plans a retry)
        PendingEventsIntentService events = Robolectric.buildService(PendingEventsIntentService.class).create().get();
        // onHandleWork is reached through reflection with setAccessible; the same params ride in
        // the JOB_PARAMS extra, and the service finishing shows that they lead back to this job.
        java.lang.reflect.Method work = PendingEventsIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(events, new Intent(PendingEventsIntentService.ACTION).putExtra("JOB_PARAMS", params));
        // Idling lets the main-looper work run before the finished state and the retry are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertNotNull("retry not planned", scheduler.getPendingJob(306));
    }
}
