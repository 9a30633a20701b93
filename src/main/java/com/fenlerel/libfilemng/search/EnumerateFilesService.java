/*
 * Runs background work items chosen by intent action: the notification chain, the dormant-user
 * notification, or cancelling notification -700. After every item, even a null intent or a failed
 * one, it refreshes the push-notification schedule and registers the daily periodic job 304
 * handled by JobServiceHelper if it is not yet pending. init fills the shared static notification
 * manager and dormant notification once. writeLog appends timestamped lines to a file only when
 * its debug flag is on. JobServiceHelper reaches this code through enqueueWork and
 * runNotificationChain.
 */
package com.fenlerel.libfilemng.search;

import com.fenlerel.android.BaseApplication;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.monetization.AdNotificationChecker;
import com.fenlerel.monetization.PushNotifications;
import com.fenlerel.monetization.dormant.DormantUserNotification;
import com.fenlerel.office.monetization.CustomNotification;
import com.fenlerel.office.monetization.EngagementNotification;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.ArrayDeque;
import java.util.Date;

import alarm.scheduling.AlarmScheduler;
import app.analytics2.QueueDrainer;
import app.core.BaseService;
import app.features.FeatureFlags;
import app.log.DebugLog;
import app.premium.promo.GoPremiumPromotionProvider;
import app.updates.UpdateChecker;
import app.util2.AppUtils;
import app.util2.DialogUtils;

public class EnumerateFilesService extends BaseService
{
    public static NotificationManager notificationManager;
    public static final Object logLock = new Object();
    public static DormantUserNotification dormantNotification;

    public static synchronized void init()
    {
        writeLog("init");
        if (notificationManager == null)
        {
            Context context = BaseApplication.get();

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            dormantNotification = DormantUserNotification.getInstance();

            FeatureFlags.clearSettingsCache();
        }
    }

    public static void runNotificationChain(Runnable onFinished)
    {
        if (CustomNotification.DEBUG_NOTIFICATION)
        {
            DebugLog.logLine(3, "CustomNotification", "checkForNotification");
        }
        final UpdateChecker uc = UpdateChecker.getInstance();
        final GoPremiumPromotionProvider gpp = GoPremiumPromotionProvider.getInstance(false);
        final EngagementNotification engagementNotification = EngagementNotification.createInstance();
        AdNotificationChecker ac = AdNotificationChecker.getInstance();
        CustomNotification cn = CustomNotification.createInstance();
        // Candidates are queued in the fixed order gpp, uc, engagementNotification, ac; null ones
        // are skipped, so the queue may be empty.
        ArrayDeque queue = new ArrayDeque<>();
        if (gpp != null)
        {
            queue.add(gpp);
        }
        if (uc != null)
        {
            queue.add(uc);
        }
        if (engagementNotification != null)
        {
            queue.add(engagementNotification);
        }
        if (ac != null)
        {
            queue.add(ac);
        }

        // Wraps the caller's callback in DialogUtils.safeRun for when the drainer reaches its end;
        // the call from onHandleWork passes null.
        final Runnable onFinish = new Runnable()
        {
            @Override
            public void run()
            {
                DialogUtils.safeRun(onFinished);
            }
        };

        QueueDrainer qd = new QueueDrainer(queue, onFinish);

        // When a custom notification exists, the drainer is passed to its start as both arguments;
        // without one the drainer is posted to the main thread directly.
        if (cn != null)
        {
            cn.start(qd, qd);
        }
        else
        {
            BaseApplication.mainHandler.post(qd);
        }
    }

    @Override
    public final void
    onHandleWork(@NonNull Intent intent)
    {
        // A null intent skips the action dispatch but still reaches the scheduling below.
        if (intent != null)
        {
            try
            {
                init();

                final String action = intent.getAction();

                writeLog("processIntent: " + action);

                if ("com.fenlerel.office.notifications_chain".equals(action))
                {
                    runNotificationChain(null);
                }
                else if ("com.fenlerel.office.dormant_user_notification".equals(action))
                {
                    DormantUserNotification notification = dormantNotification;
                    if (notification != null)
                    {
                        notification.start();
                    }
                }
                else if ("com.fenlerel.office.notifications_clear".equals(action))
                {
                    NotificationManager nm = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(-700);
                }
            }
            catch (Throwable t)
            {
                // Failures are only written through writeLog, which records nothing unless its
                // debug flag is on, and the scheduling below still runs.
                writeLog("Exception while processIntent:");
                writeLog(t.toString());
            }
        }
        PushNotifications.scheduleRefresh();

        if(AlarmScheduler.isJobSchedulerSupported)
        {
            DebugLog.logLine(4, "AlarmsManager", "jobschedule request periodic 304");
            ComponentName cName = new ComponentName(BaseApplication.get(), "com.fenlerel.libfilemng.search.JobServiceHelper");
            // Job 304 repeats once a day, is persisted so it survives a reboot, and needs no
            // network; its component is given by class name string.
            JobInfo.Builder builder = new JobInfo.Builder(304, cName);
            builder.setPeriodic(AlarmManager.INTERVAL_DAY);
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE); //no internet required

            JobScheduler jobScheduler = (JobScheduler) BaseApplication.get().getSystemService(JOB_SCHEDULER_SERVICE);


            // Scheduling only when no job 304 is pending keeps each run of this work from
            // replacing the existing periodic schedule.
            if(AlarmScheduler.getPendingJob(jobScheduler, 304)==null)
            {
                try{
                    jobScheduler.schedule(builder.build());
                } catch (Exception e) {
                    // A scheduling failure is reported, but the "set" log line below is still
                    // written.
                    Debug.reportAssertCause(e);
                }

                DebugLog.logLine(4, "AlarmsManager", "jobschedule set periodic 304");
            }
            else
            {
                DebugLog.logLine(4, "AlarmsManager", "jobschedule periodic 304 is already scheduled");
            }
        }
    }

    public static final void writeLog(String message)
    {
        if (DebugFlags.ENUMERATE_FILES_SERVICE_LOGS.on)
        {
            // logLock serializes writers across threads, so lines from concurrent calls do not
            // interleave.
            synchronized (logLock)
            {
                RandomAccessFile out = null;

                try
                {
                    out = new RandomAccessFile("/sdcard/enumService.log", "rw");
                    // Seeking to the current length makes every call append.
                    out.seek(out.length());

                    long ts = System.currentTimeMillis();
                    String dts = DateFormat.getDateTimeInstance().format(new Date(ts));

                    // writeChars writes each character as two bytes in UTF-16 big-endian order, so
                    // the file is not single-byte text.
                    out.writeChars("[");
                    out.writeChars(dts);
                    out.writeChars("] ");
                    out.writeChars(message);
                    out.writeChars("\n");
                } catch (Throwable t)
                {
                    // Errors go to logcat and are not rethrown, so logging never throws into its
                    // caller.
                    Log.e("EnumerateFilesService", "" + t);
                } finally
                {
                    if (out != null) try
                    {
                        out.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void enqueueWork(Intent work)
    {
        writeLog("enqueueWork");
        // Hands the intent to AppUtils.enqueueWork for this service under job id 900.
        AppUtils.enqueueWork(EnumerateFilesService.class, 900, work);
    }
}
