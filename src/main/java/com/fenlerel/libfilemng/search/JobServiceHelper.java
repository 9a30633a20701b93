/*
 * Runs scheduled jobs by job id: 303 and 301 enqueue dormant-user and daily cache-prune work, and
 * 300 runs the notification chain. 302 calls a font refresh by reflection, 306 processes pending
 * events, 307 shows a reminder and 304 schedules the chain notification. Apart from 304 and the
 * stopping branch of 307, the job is ended by a JobFinisher posted three minutes later. For 300
 * and 306 the finisher also fires when the work reports completion. It calls jobFinished and books
 * the next one-time run of the same id, and an unknown id gets the default finisher one day ahead.
 */
package com.fenlerel.libfilemng.search;

import com.fenlerel.android.BaseApplication;
import android.app.AlarmManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerel.cache.DailyPruneService;
import com.fenlerel.libfilemng.Reminder;
import com.fenlerel.monetization.PushNotifications;
import com.fenlerel.office.chat.pending.PendingEventsIntentService;

import java.lang.reflect.Method;

import alarm.scheduling.AlarmScheduler;
import app.analytics2.AnalyticsHelper;
import app.log.DebugLog;
import app.tagmanager.TagManager;
import app.util2.AppUtils;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobServiceHelper extends JobService
{
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public final boolean onStartJob(JobParameters params)
    {
        BaseApplication.initFromContext(this);

        // When job scheduling is unsupported, the job ends at once with no reschedule.
        if(!AlarmScheduler.isJobSchedulerSupported){
            jobFinished(params, false);
            return false;
        }

        final int jobId = params.getJobId();

        DebugLog.logLine(4, "AlarmsManager", "jobschedule start " + jobId);

        PushNotifications.scheduleRefresh();

        // The default is a next run one day from now with flags 1; individual cases replace the
        // finisher or change its flags.
        long next = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
        JobFinisher finisher = new JobFinisher(params, next);
        switch (jobId)
        {
            case 303:
                Context context = getApplicationContext();
                Intent intent = new Intent(context, EnumerateFilesService.class);
                intent.setAction("com.fenlerel.office.dormant_user_notification");

                EnumerateFilesService.enqueueWork(intent);
                break;

            case 300:

                // The next run time comes from nextTimeInRange instead of one day ahead. The
                // finisher is also the chain's completion callback, so the chain's end or the
                // three-minute timeout, whichever comes first, ends the job.
                next = AppUtils.nextTimeInRange("chain", 9, 14);
                finisher = new JobFinisher(params, next);
                EnumerateFilesService.runNotificationChain(finisher);
                break;

            case 301:
                Context context2 = getApplicationContext();
                Intent intent2 = new Intent(context2, DailyPruneService.class);
                intent2.setAction("com.fenlerel.office.dailycacheprune");
                DailyPruneService.enqueueWork(intent2);
                // The reschedule uses flags 0 instead of the default 1.
                finisher.flags = 0;
                break;

            case 302:
                try
                {
                    @SuppressWarnings("SpellCheckingInspection")
                    final String txt = "com.fenlerel.office.fonts.UserFontScanner";
                    // The class and method are looked up by name at run time; any failure,
                    // including an absent class, is printed and the job still reschedules.
                    Class<?> klass = Class.forName(txt);
                    final String mthd = "initiateFontsRefresh";
                    Method method = klass.getMethod(mthd);
                    method.invoke(null);
                } catch (Throwable e)
                {
                    e.printStackTrace();
                }
                finisher.flags = 0;
                break;

            case 306:
                // A triggerTime of -1 means no reschedule. The job ends when a local broadcast
                // carrying these parameters arrives or after three minutes, and the finisher then
                // unregisters the receiver.
                finisher = new JobFinisher(params, -1);
                JobResultReceiver recv = new JobResultReceiver();
                finisher.receiver = recv;
                recv.job = finisher;
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                broadcastManager.registerReceiver(recv, new IntentFilter("job_service_helper_receiver"));
                PendingEventsIntentService.processPendingEvents(0, params);
                break;

            case 307:

                if (Reminder.Companion.shouldShowReminder())
                    Reminder.Companion.showReminderNotification();

                DebugLog.logLine(-1, "AlarmsManager", "goPremiumReminderMaxShowCounter: " + Reminder.prefs.getInt("shows_counter", 0));

                // repeat until the max show counter is reached
                if(!Reminder.Companion.shouldShowReminder()){
                    DebugLog.logLine(-1, "AlarmsManager", "reminder job max show counter reached - no more scheduling");
                    return false;
                }

                long now = System.currentTimeMillis();

                // Example: a TagManager value of 2 gives 2 × 86,400,000 = 172,800,000 ms, placing
                // the next run two days out; the value defaults to 1.
                long goPremiumReminderRepeatingDelay = TagManager.getInt("goPremiumReminderRepeatingDays", 1) * 86400000L;

                next = now + goPremiumReminderRepeatingDelay;
                finisher = new JobServiceHelper.JobFinisher(params, next);

                break;

            case 304:
                AnalyticsHelper.scheduleChainNotification();
                // Ends immediately with the reschedule flag set, and posts no finisher.
                jobFinished(params, true);
                DebugLog.logLine(4, "AlarmsManager", "jobschedule jobFinished for: " + jobId);
                return false;
        }

        // This unconditional delayed post ends every remaining case even if its work never reports
        // back.
        BaseApplication.mainHandler.postDelayed(finisher, 180000 /* 3min */);

        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params)
    {
        DebugLog.logLine(4, "AlarmsManager", "jobschedule onStopJob called for: " + params.getJobId());
        // Returning false asks the system not to reschedule a job it stopped.
        return false;
    }

    public final class JobResultReceiver extends BroadcastReceiver
    {
        public JobFinisher job;

        @Override
        public final void onReceive(Context ctx, Intent intent)
        {
            JobParameters params = intent.getParcelableExtra("JOB_PARAMS");
            if (params != null)
            {
                // Only a broadcast carrying parameters equal to this job's ends it; others are
                // ignored.
                if (params.equals(job.params))
                {
                    job.run();
                }
            }
        }
    }

    public final class JobFinisher implements Runnable
    {
        public final JobParameters params;
        public final long triggerTime;
        public JobResultReceiver receiver;

        public JobFinisher(JobParameters params, long trigger)
        {
            this.params = params;
            triggerTime = trigger;
        }

        /**
         * Passed to AlarmScheduler when the next run is booked; cases 301 and 302 set it to 0.
         */
        public int flags = 1;
        /**
         * Together with the synchronized run, this lets only the first trigger act, whether it is
         * the delayed post, the chain callback or the receiver.
         */
        public volatile boolean finished = false;

        @Override
        public final synchronized void run()
        {
            if (finished)
                return;
            finished = true;

            jobFinished(params, false);

            // A trigger time of zero or less, as in case 306, finishes without booking another
            // run.
            if (triggerTime > 0)
                AlarmScheduler.scheduleOneTimeJobSimple(params.getJobId(), triggerTime, flags, true);

            if (receiver != null)
            {
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(JobServiceHelper.this);
                manager.unregisterReceiver(receiver);
            }

            DebugLog.logLine(4, "AlarmsManager", "jobschedule jobFinished for: " + params.getJobId());
        }
    }
}
