/*
 * Posts a reminder notification while the EULA still needs acceptance, and removes it once it
 * doesn't. Each construction either schedules a daily alarm toward a service class loaded by name,
 * or cancels that alarm or job and removes any posted notification. start() reads the last show
 * time from its own preferences, seeding it 75 days ahead on first use. It shows the notification
 * when more than 334 hours have passed, the feature is enabled in resources and acceptance is
 * still needed. Showing stores the current time first, so the next interval counts from that show.
 */
package com.fenlerel.monetization.dormant;

import com.fenlerel.android.BaseApplication;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import com.microsoft.onedrivesdk.R;
import com.fenlerel.android.ui.modaltaskservice.FBNotificationActivity;
import com.fenlerel.debug.DebugFlags;

import eula.EulaUtils;

import java.util.Date;
import java.util.Random;

import app.analytics.NotificationHelper;
import app.prefsync.PrefsUtils;

import alarm.scheduling.AlarmScheduler;
import scheduling.ServiceScheduler;

import app.util2.AppUtils;
import app.util2.PendingIntents;

public class DormantUserNotification {

    public static final String INTENT_ACTION_DORMANT_USER_NOTIFICATION =
            "com.fenlerel.office.dormant_user_notification";
    public static final String TAG = "DormantUserNotification";
    private static final String DORMANT_USER_NOTIFICATION_PREFS = "dormantUserNotificationPrefs";
    private static final String LAST_SHOW_TIME = "lastShowTime";
    /**
     * notify and cancel share this id, so a new show replaces the posted notification and
     * cancelCurrentNotification removes it.
     */
    private static final int NOTIFY_ID = -500;

    private static final int DAYS_REPEAT = 14;
    private static final int DAYS_FIRST_SHOW = 90;
    private final SharedPreferences _prefs;
    private NotificationManager _notificationManager;

    public DormantUserNotification() {
        if (EulaUtils.needsAcceptance()) {
            scheduleNotificationShow();
            boolean show = DebugFlags.DORMANT_USER_NOTIFICATION_LOGS.on;
        } else {
            cancelNotificationShow();
            cancelCurrentNotification();
            boolean canceled = DebugFlags.DORMANT_USER_NOTIFICATION_LOGS.on;
        }
        // Assigned last; none of the schedule or cancel calls above read _prefs.
        _prefs = PrefsUtils.getPrefs(DORMANT_USER_NOTIFICATION_PREFS);
    }

    /**
     * Returns a new object on each call, so the constructor's scheduling or cancelling runs again
     * every time.
     */
    public static DormantUserNotification getInstance() {
        return new DormantUserNotification();
    }

    private void cancelCurrentNotification() {
        getNotificationManager().cancel(NOTIFY_ID);
    }

    private void cancelNotificationShow() {
        try {
            Class<?> aClass = getEnumerateServiceClass();

            if (!AlarmScheduler.isJobSchedulerSupported) {
                // Rebuilds a PendingIntent from the same service class and action that
                // scheduleNotificationShow passes; AlarmManager.cancel removes alarms whose intent
                // matches it.
                PendingIntent pendingIntent = AlarmScheduler.createPendingIntent(aClass, INTENT_ACTION_DORMANT_USER_NOTIFICATION);
                AlarmManager am = (AlarmManager) BaseApplication.get().getSystemService(android.content.Context.ALARM_SERVICE);
                am.cancel(pendingIntent);
            } else {
                JobScheduler scheduler = (JobScheduler) BaseApplication.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // When job scheduling is supported, the pending work is cancelled by job id rather
                // than by PendingIntent.
                scheduler.cancel(303);
            }
        } catch (ClassNotFoundException ignored) {
        }
        boolean canceled = DebugFlags.DORMANT_USER_NOTIFICATION_LOGS.on;
    }

    private Notification createNotification() {
        NotificationCompat.Builder nb = NotificationHelper.createPushBuilder();

        nb.setTicker(BaseApplication.get().getString(R.string.app_name))
                .setContentIntent(getUpdateNotificationIntent())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(0);

        return NotificationHelper.buildContentNotification(nb, getTitle(), getMessage(),
                com.fenlerel.soldatra.R.drawable.ic_logo);
    }

    /**
     * Loaded by name; callers ignore ClassNotFoundException, so when the class is absent nothing
     * is scheduled or cancelled.
     */
    private Class<?> getEnumerateServiceClass() throws ClassNotFoundException {
        return Class.forName("com.fenlerel.libfilemng.search.EnumerateFilesService");
    }

    private long getLastShowTime() {
        long lastShowTime = _prefs.getLong(LAST_SHOW_TIME, 0);

        // Zero means nothing is stored yet. The seed lies 75 days ahead, so start() first sees a
        // negative interval: seeded at time T, the notification becomes due just after T + 75 days
        // + 334 hours, about 88 days 22 hours later.
        if (lastShowTime == 0) {
            long nowTime = System.currentTimeMillis();
            lastShowTime = nowTime + 75 * 24L * 3600 * 1000;

            // If the clock reads earlier than this threshold, the seed is not stored, so each call
            // recomputes it from the current time.
            if (nowTime > 1483228800000L) // date check - jan 1, 2017 12:00AM
                PrefsUtils.putLong(_prefs, LAST_SHOW_TIME, lastShowTime);
        }

        return lastShowTime;
    }

    /**
     * Fetched on first use and cached for this instance.
     */
    private NotificationManager getNotificationManager() {
        if (_notificationManager == null)
            _notificationManager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);

        return _notificationManager;
    }

    private void scheduleNotificationShow() {
        // The returned timestamp becomes the alarm's first trigger time; RTC counts in wall-clock
        // time and does not wake the device.
        long timeWindowStart = ServiceScheduler.getScheduleSpec(9, 18, "dormant");
        try {
            AlarmScheduler.scheduleDailyAlarm(getEnumerateServiceClass(),
                    INTENT_ACTION_DORMANT_USER_NOTIFICATION, timeWindowStart, AlarmManager.RTC);
        } catch (ClassNotFoundException e) {
        }
        if (DebugFlags.DORMANT_USER_NOTIFICATION_LOGS.on) {
            new StringBuilder("scheduleNotificationShow for: ")
                    .append(new Date(timeWindowStart));
        }
    }

    private void setShowTime() {
        PrefsUtils.putLong(_prefs, LAST_SHOW_TIME, System.currentTimeMillis());
    }

    private void showNotification() {
        // Stored before posting, so the next start() measures its interval from this show.
        setShowTime();

        getNotificationManager().notify(NOTIFY_ID, createNotification());
    }

    public String getMessage() {
        return BaseApplication.get().getString(com.fenlerel.soldatra.R.string.dormant_user_notification_message);
    }

    public String getTitle() {
        return BaseApplication.get().getString(com.fenlerel.soldatra.R.string.dormant_user_notification_title);
    }

    public PendingIntent getUpdateNotificationIntent() {
        Intent intent = new Intent(BaseApplication.get(), FBNotificationActivity.class);
        intent.setAction("com.fenlerel.ACTION_DORMANT_USER_NOTIFICATION");
        intent.putExtra("component", AppUtils.getLauncherComponent(BaseApplication.get().getPackageName()));
        // A random request code keeps each PendingIntent apart from earlier ones instead of
        // updating them in place. The extra carries the app's launcher component.
        return PendingIntents.getActivityPendingIntent(new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public boolean isEnabled() {
        return BaseApplication.get().getResources().getBoolean(com.fenlerel.soldatra.R.bool.dormant_user_notification_enabled);
    }

    public void start() {
        // Threshold is (14 * 24 - 2) * 3600 * 1000 = 1,202,400,000 ms; an interval of
        // 1,210,000,000 ms shows the notification, 1,000,000,000 ms does not.
        long timeSinceLastShow = System.currentTimeMillis() - getLastShowTime();

        // 13 days and 22 hours
        boolean needShow = timeSinceLastShow > (DAYS_REPEAT * 24L - 2) * 3600 * 1000;
        if (DebugFlags.DORMANT_USER_NOTIFICATION_LOGS.on)
            String.format("start timeDelta: %.3f", timeSinceLastShow / (24L * 3600 * 1000f));

        // Acceptance is checked again here because it can differ from what the constructor saw.
        if (isEnabled() && EulaUtils.needsAcceptance() && needShow)
            showNotification();
    }
}
