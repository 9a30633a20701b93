/*
 * Background work that deletes cached files more than a day old. onHandleWork sets pruneCutoff and
 * then starts a PruneTask with this service. The static pruneCacheDirs walks the app cache folders
 * under a root and calls deleteIfStale, which recurses into directories. When JobScheduler is
 * unsupported, scheduleAlarm sets a daily repeating AlarmManager alarm that sends the prune action
 * back to this service.
 */
package com.fenlerel.cache;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import cache.PruneTask;
import app.core.BaseService;
import alarm.scheduling.AlarmScheduler;
import app.util2.AppUtils;
import app.util2.PendingIntents;

import java.io.File;
import java.util.Date;

public class DailyPruneService extends BaseService
{
    static final String INTENT_DAILY_PRUNE = "com.fenlerel.office.dailycacheprune";

    // files older than one day are pruned; also the alarm interval
    static final long CACHE_DURATION = 24 * 60 * 60 * 1000; // [ms]

    //------------------------------------------------------------------------------

    public long pruneCutoff;

    //------------------------------------------------------------------------------

    public static void enqueueWork(Intent intent)
    {
        // Hands the intent to the app's work queue for this service class.
        AppUtils.enqueueWork(DailyPruneService.class, 901, intent);
    }

    //------------------------------------------------------------------------------

    @Override
    public final void onHandleWork(@NonNull Intent intent)
    {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            // after a reboot every cached file counts as stale
            pruneCutoff = Long.MAX_VALUE;

            scheduleAlarm();
        }
        else
        {
            // reschedule unless started by the alarm itself
            if (!INTENT_DAILY_PRUNE.equals(intent.getAction()))
            {
                // Alarm-triggered runs skip rescheduling because the repeating alarm keeps firing
                // by itself; any other action re-arms it.
                scheduleAlarm();
            }

            // Example: a file modified 25 hours ago gives lastModified + 24h < now and is deleted,
            // while one modified 23 hours ago is kept.
            pruneCutoff = System.currentTimeMillis();
        }

        new PruneTask(this).start();
    }

    //------------------------------------------------------------------------------

    public final void scheduleAlarm()
    {
        if (!AlarmScheduler.isJobSchedulerSupported)
        {
            long firstAlarm = AppUtils.nextAlarmTime("dailyprune", 2, 9);

            PendingIntent pendingIntent = PendingIntents.getServicePendingIntent(0, new Intent(INTENT_DAILY_PRUNE, null, this, DailyPruneService.class), PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

            // Cancels any alarm registered with the matching PendingIntent before setting the new
            // one.
            alarmMgr.cancel(pendingIntent);
            // RTC alarms do not wake the device; this one repeats every CACHE_DURATION, starting
            // at firstAlarm.
            alarmMgr.setRepeating(AlarmManager.RTC, firstAlarm, CACHE_DURATION, pendingIntent);

            new Date(firstAlarm).toString();
        }
    }

    //------------------------------------------------------------------------------

    public final void deleteIfStale(File file)
    {
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            if (files != null)
            {
                for (File del : files)
                {
                    deleteIfStale(del);
                }
            }
            // Deletion is attempted after the recursion; it succeeds only if every child was
            // removed, since File.delete fails on a non-empty directory, so an emptied directory
            // goes regardless of its age.
            file.delete();
        }
        else
        {
            if (file.lastModified() + CACHE_DURATION < pruneCutoff)
            {
                file.delete();
            }
        }
    }

    //------------------------------------------------------------------------------

    public static void pruneCacheDirs(DailyPruneService s, File cacheRoot)
    {
        // The class lock keeps concurrent prune runs from walking the same tree at once.
        synchronized (DailyPruneService.class) {
            File[] appCaches = cacheRoot.listFiles();
            // listFiles returns null when the root is missing or is not a directory, and then
            // nothing is pruned.
            if(null != appCaches)
                for (File appCache : appCaches)
                {
                    // Only the children of each app cache folder are checked; the app cache
                    // folders themselves are never deleted here.
                    File[] cacheFiles = appCache.listFiles();
                    if (cacheFiles != null)
                        for (File cacheFile : cacheFiles)
                        {
                            s.deleteIfStale(cacheFile);
                        }
                }
        }
    }
}
