/*
 * Robolectric tests of how AlarmScheduler maps the app's alarms, each a service class and action,
 * onto JobScheduler jobs with fixed ids. One test schedules four known alarms an hour ahead and
 * checks each job's id, latency window, persistence and network needs, plus that an unmapped
 * action adds no job. The other checks that a pending job keeps its time unless the caller asks to
 * replace it.
 */
package alarm.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.cache.DailyPruneService;
import com.fenlerel.libfilemng.Reminder;
import com.fenlerel.libfilemng.search.EnumerateFilesService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules by which AlarmScheduler turns the app's alarms into JobScheduler jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    static final long HOUR = 3600L * 1000;
    JobScheduler scheduler;

    @Before
    public void setUp() {
        scheduler = (JobScheduler) BaseApplication.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Clears jobs left by earlier tests so the pending-job counts begin at zero.
        scheduler.cancelAll();
    }

    @Test
    public void eachAlarmHasItsJob() {
        long at = System.currentTimeMillis() + HOUR;
        AlarmScheduler.scheduleAlarm(EnumerateFilesService.class, "com.fenlerel.office.notifications_chain", at, AlarmManager.RTC, false);
        AlarmScheduler.scheduleAlarm(EnumerateFilesService.class, "com.fenlerel.office.dormant_user_notification", at, AlarmManager.RTC, false);
        AlarmScheduler.scheduleAlarm(DailyPruneService.class, "com.fenlerel.office.dailycacheprune", at, AlarmManager.RTC, false);
        AlarmScheduler.scheduleAlarm(Reminder.class, "com.fenlerel.office.notification_reminder", at, AlarmManager.RTC, false);
        // Ids in the order scheduled above: the notifications chain 300, the dormant user
        // notification 303, the daily cache prune 301, the reminder 307.
        for (int id : new int[] {300, 303, 301, 307}) {
            JobInfo job = scheduler.getPendingJob(id);
            assertNotNull("no job " + id, job);
            // The time is taken before scheduling, so latency sits within a minute of an hour; the
            // latest run time is latency plus five minutes, 300,000 ms.
            assertTrue(Math.abs(job.getMinLatencyMillis() - HOUR) < 60000);
            assertEquals(job.getMinLatencyMillis() + 5 * 60 * 1000, job.getMaxExecutionDelayMillis());
            assertTrue(job.isPersisted());
        }
        assertEquals(JobInfo.NETWORK_TYPE_NONE, scheduler.getPendingJob(301).getNetworkType());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, scheduler.getPendingJob(300).getNetworkType());
        // an alarm of another service or action has no job
        AlarmScheduler.scheduleAlarm(EnumerateFilesService.class, "com.fenlerel.office.notifications_clear", at, AlarmManager.RTC, false);
        // The notifications_clear alarm adds nothing, so the four jobs remain.
        assertEquals(4, scheduler.getAllPendingJobs().size());
    }

    @Test
    public void pendingJobIsKeptUnlessReplaced() {
        long soon = System.currentTimeMillis() + HOUR;
        long later = System.currentTimeMillis() + 5 * HOUR;
        AlarmScheduler.scheduleOneTimeJobSimple(300, soon, 1, false);
        // With replace false, the pending one-hour job keeps its time, so latency stays under two
        // hours.
        AlarmScheduler.scheduleOneTimeJobSimple(300, later, 1, false);
        assertTrue(scheduler.getPendingJob(300).getMinLatencyMillis() < 2 * HOUR);

        AlarmScheduler.scheduleOneTimeJobSimple(300, later, 1, true);
        assertTrue(scheduler.getPendingJob(300).getMinLatencyMillis() > 4 * HOUR);

        // scheduleOneTimeJob with its last argument true replaces the five-hour job with the
        // one-hour one, and no other job, such as 306, appears.
        AlarmScheduler.scheduleOneTimeJob(300, soon, 1, false, true);
        assertTrue(scheduler.getPendingJob(300).getMinLatencyMillis() < 2 * HOUR);
        assertNull(scheduler.getPendingJob(306));
    }
}
