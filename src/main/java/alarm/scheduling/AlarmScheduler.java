/*
 * Schedules deferred work for services and receivers through one of two Android mechanisms.
 * scheduleAlarm, and scheduleDailyAlarm through it, use AlarmManager with PendingIntents when
 * isJobSchedulerSupported is false. Otherwise they map the target class name or action to a fixed
 * job id and call scheduleOneTimeJob, which builds a persisted one-time JobInfo for a single job
 * service component. getPendingJob tells scheduleOneTimeJob whether that id is already queued, so
 * it can keep the job or replace it.
 */
package alarm.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DateFormatUtils;
import com.fenlerel.monetization.MonetizationUtils;

import java.util.Calendar;
import java.util.List;

import app.tagmanager.TagManager;

import app.util2.PendingIntents;

import app.log.DebugLog;

public final class AlarmScheduler {
	/**
	 * True only on API 26 and higher and when the device manufacturer is not the one excluded by
	 * name; scheduleAlarm reads it to choose JobScheduler over AlarmManager.
	 */
	public static final boolean isJobSchedulerSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Build.MANUFACTURER.equalsIgnoreCase("Lava");

	/**
	 * Wraps an explicit intent for clazz as a service PendingIntent if clazz is a Service, as a
	 * broadcast one if it is a BroadcastReceiver, and returns null for any other class;
	 * FLAG_UPDATE_CURRENT reuses a matching PendingIntent instead of adding a second one.
	 */
	public static PendingIntent createPendingIntent(Class<?> clazz, String action) {
		Intent intent = new Intent(BaseApplication.get(), clazz);
		intent.setAction(action);
		return Service.class.isAssignableFrom(clazz) ? PendingIntents.getServicePendingIntent(0, intent, PendingIntent.FLAG_UPDATE_CURRENT) :
				(BroadcastReceiver.class.isAssignableFrom(clazz) ? PendingIntents.getBroadcastPendingIntent(intent, PendingIntent.FLAG_UPDATE_CURRENT) : null);
	}

	/**
	 * Returns the queued JobInfo with this id, or null if none; API 24 and higher look it up
	 * directly, older levels scan every pending job.
	 */
	@Nullable
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public static JobInfo getPendingJob(JobScheduler scheduler, int jobId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return scheduler.getPendingJob(jobId);
		} else {
			List<JobInfo> allPendingJobs = scheduler.getAllPendingJobs();
			for (JobInfo job : allPendingJobs) {
				if (job.getId() == jobId) {
					return job;
				}
			}
			return null;
		}
	}

	/**
	 * With cancelPending true, any alarm on the same PendingIntent is replaced by a one-shot
	 * alarm; with it false, a repeating alarm is set only when no matching PendingIntent exists
	 * yet, so one already scheduled is left alone. The JobScheduler path ignores pType and
	 * cancelPending, and a class/action pair not listed there schedules nothing.
	 */
	public static void scheduleAlarm(Class<?> clazz, String action, long alarmTime, int pType, boolean cancelPending) {
		if (!isJobSchedulerSupported) {
			PendingIntent pendingIntent = null;
			if (cancelPending) {
				pendingIntent = createPendingIntent(clazz, action);
			} else {
				Intent intent = new Intent(BaseApplication.get(), clazz);
				intent.setAction(action);
				if (Service.class.isAssignableFrom(clazz)) {
					// FLAG_NO_CREATE returns null only when no matching PendingIntent exists;
					// otherwise pendingIntent stays null and no alarm is touched.
					if (PendingIntents.getServicePendingIntent(0, intent, PendingIntent.FLAG_NO_CREATE) == null) {
						pendingIntent = PendingIntents.getServicePendingIntent(0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					}
				} else if (BroadcastReceiver.class.isAssignableFrom(clazz)) {
					if (PendingIntents.getBroadcastPendingIntent(intent, PendingIntent.FLAG_NO_CREATE) == null) {
						pendingIntent = PendingIntents.getBroadcastPendingIntent(intent, PendingIntent.FLAG_UPDATE_CURRENT);
					}
				}
			}

			if (pendingIntent != null) {
				AlarmManager manager = (AlarmManager) BaseApplication.get().getSystemService(Context.ALARM_SERVICE);
				// Cancelling first drops whatever alarm is already registered for this
				// PendingIntent before the new one is set.
				manager.cancel(pendingIntent);
				if (cancelPending) {
					manager.set(pType, alarmTime, pendingIntent);
				} else {
					long interval;

					if ("com.fenlerel.office.notification_reminder".equals(action)) {
						// The reminder interval in days comes from TagManager, defaulting to 1; a
						// value of 3 gives 3 × 86,400,000 = 259,200,000 ms.
						final long intervalInDays = TagManager.getInt("goPremiumReminderRepeatingDays", 1);
						final long millisInDay = 86400000;

						interval = intervalInDays * millisInDay;
					} else {
						interval = 86400000L;
					}

					manager.setRepeating(pType, alarmTime, interval, pendingIntent);
				}
			}
		} else {
			// Each target gets a fixed job id; the third argument goes to setRequiredNetworkType,
			// where 1 requires any network and 0 none.
			if (clazz.getSimpleName().equalsIgnoreCase("EnumerateFilesService")) {
				if ("com.fenlerel.office.notifications_chain".equals(action)) {
					scheduleOneTimeJobSimple(300, alarmTime, 1, false);
				} else if ("com.fenlerel.office.dormant_user_notification".equals(action)) {
					scheduleOneTimeJobSimple(303, alarmTime, 1, false);
				}
			} else if (clazz.getSimpleName().equalsIgnoreCase("DailyPruneService")) {
				scheduleOneTimeJobSimple(301, alarmTime, 0, false);
			} else if (clazz.getSimpleName().equalsIgnoreCase("RefreshUserFontsReceiver")) {
				scheduleOneTimeJobSimple(302, alarmTime, 0, false);
			} else if ("com.fenlerel.office.Intent.PENDING_EVENT_SERVICE_INTENT".equals(action)) {
				// Only this action passes reschedule true, so its job 306 is scheduled again even
				// while one is pending; the other ids keep an existing pending job.
				scheduleOneTimeJob(306, alarmTime, 1, false, true);
			} else if ("com.fenlerel.office.notification_reminder".equals(action)) {
				scheduleOneTimeJobSimple(307, alarmTime, 1, false);
			}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public static void scheduleOneTimeJobSimple(int jobId, long time, int networkConnectivity, boolean cancelIfExists) {
		scheduleOneTimeJob(jobId, time, networkConnectivity, cancelIfExists, false);
	}

	/**
	 * Latency is time minus now and the deadline five minutes later: for time = now + 10 min the
	 * job may run from 600,000 ms and must run by 900,000 ms. setPersisted(true) keeps the job
	 * across reboots.
	 */
	@RequiresApi(api = 21)
	public static void scheduleOneTimeJob(int jobId, long time, int networkConnectivity, boolean cancelIfExists, boolean reschedule) {
		JobScheduler scheduler = (JobScheduler) BaseApplication.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		final Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(time);
		DebugLog.logLine(4, "AlarmsManager", "jobschedule request oneTime " + jobId + " for " + DateFormatUtils.dateTimeFormat.get().format(ca.getTime()));
		boolean isPending = false;
		long now = System.currentTimeMillis();
		ComponentName service = new ComponentName(BaseApplication.get(), "com.fenlerel.libfilemng.search.JobServiceHelper");
		JobInfo.Builder builder = (new JobInfo.Builder(jobId, service))
				.setMinimumLatency(time - now)
				.setOverrideDeadline(time - now + 5 * 60 * 1000)
				.setPersisted(true).setRequiredNetworkType(networkConnectivity);
		JobInfo jobInfo = getPendingJob(scheduler, jobId);
		if (jobInfo != null) {
			isPending = true;
			DebugLog.logLine(4, "AlarmsManager", "jobschedule oneTime already has " + jobId + " info: " + jobInfo);
		}

		if (cancelIfExists) {
			scheduler.cancel(jobId);
			isPending = false;
			DebugLog.logLine(4, "AlarmsManager", "jobschedule cancel " + jobId);
		}


		// A pending job is kept unless reschedule is true or cancelIfExists cancelled it;
		// exceptions from schedule are reported through Debug rather than thrown.
		if (reschedule || !isPending) {

			try {
				scheduler.schedule(builder.build());
			} catch (Exception e) {
				com.fenlerel.android.ui.Debug.reportAssertCause(e);
			}
			DebugLog.logLine(4, "AlarmsManager", "jobschedule set oneTime " + jobId + " for " + DateFormatUtils.dateTimeFormat.get().format(ca.getTime()));
		}
	}

	public static void scheduleDailyAlarm(Class<?> clazz, String action, long alarmTime, int pType) {
		scheduleAlarm(clazz, action, alarmTime, pType, false);
	}
}
