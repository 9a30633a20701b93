/*
 * Tests what the app schedules when it receives system broadcasts. A boot broadcast should queue
 * the work with ids 900 and 901 and plan job 300, each bound to the service class named in the
 * test. A package-replaced broadcast should clear the custom-notification check and queue 900, but
 * not 901. Jobs are read from the JobScheduler, emptied before each test, and polled because
 * scheduling can happen after the broadcast returns.
 */
package com.fenlerel.libfilemng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenlerel.android.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.premium.promo.CustomNotificationPrefs;

/**
 * The system's boot broadcast reaches the manifest's BasicBootReceiver, which queues the file
 * enumeration (work 900) and the cache prune (work 901) and plans the notification chain (job 300).
 */
@RunWith(RobolectricTestRunner.class)
public class BasicBootReceiverTest {
    JobScheduler scheduler;

    @Before
    public void setUp() {
        scheduler = (JobScheduler) BaseApplication.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Without cancelAll, jobs left by an earlier test could satisfy the waits.
        scheduler.cancelAll();
    }

    /**
     * Polls up to 200 times, 20 ms apart (about 4 seconds), idling the main looper each round so
     * posted work can run; returns null if the job never appears.
     */
    JobInfo awaitJob(int id) throws InterruptedException {
        for (int i = 0; i < 200 && scheduler.getPendingJob(id) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return scheduler.getPendingJob(id);
    }

    @Test
    public void bootQueuesTheBackgroundWork() throws Exception {
        // Sent to the application context; the looper must be idled before the manifest receiver
        // runs.
        BaseApplication.get().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        JobInfo enumerate = awaitJob(900);
        assertNotNull("file enumeration not queued", enumerate);
        assertEquals("com.fenlerel.libfilemng.search.EnumerateFilesService", enumerate.getService().getClassName());
        JobInfo prune = awaitJob(901);
        assertNotNull("cache prune not queued", prune);
        assertEquals("com.fenlerel.cache.DailyPruneService", prune.getService().getClassName());
        JobInfo chain = awaitJob(300);
        assertNotNull("notification chain not planned", chain);
        assertEquals("com.fenlerel.libfilemng.search.JobServiceHelper", chain.getService().getClassName());
        // within its window of the day (9 to 14 h), at the latest a day ahead
        long latency = chain.getMinLatencyMillis();
        // The latency must lie between 0 and 24 × 3600 × 1000 = 86,400,000 ms.
        assertEquals(true, latency >= 0 && latency <= 24L * 3600 * 1000);
    }

    @Test
    public void updateOfTheAppClearsTheCustomNotificationCheck() throws Exception {
        // Set to true first, so that clearing it is visible.
        CustomNotificationPrefs.prefs.edit().putBoolean("isCustomNotificationCheckPassed", true).commit();
        BaseApplication.get().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(CustomNotificationPrefs.isCustomNotificationPassed());
        // the enumeration runs on every broadcast, the prune only after a boot
        assertNotNull(awaitJob(900));
        // Checked once without waiting, after the wait for 900 has already given queued work time
        // to run.
        assertNull(scheduler.getPendingJob(901));
    }
}
