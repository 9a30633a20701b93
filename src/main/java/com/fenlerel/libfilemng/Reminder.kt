/*
 * Plans and shows a go-premium reminder notification for users who are not premium. A cancelled
 * purchase calls recordAction, which plans an alarm that later delivers a broadcast to Reminder;
 * onReceive then shows the notification if reminders are still allowed. Each shown notification
 * raises a counter in the "reminder_prefs" preferences. shouldShowReminder stops further reminders
 * once that counter equals the TagManager maximum, when the remote switch is off, or when the user
 * is premium.
 */
package com.fenlerel.libfilemng

import android.app.PendingIntent
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager

import androidx.core.app.NotificationManagerCompat

import com.microsoft.onedrivesdk.R
import com.fenlerel.android.BaseApplication
import com.fenlerel.monetization.tracking.PremiumHintShown
import com.fenlerel.monetization.tracking.PremiumHintTapped
import com.fenlerel.monetization.tracking.PremiumScreenShown
import com.fenlerel.monetization.tracking.PremiumTracking
import com.fenlerel.registration2.LicenseManager
import app.analytics.NotificationHelper
import app.tagmanager.TagManager
import app.util2.PendingIntents
import alarm.scheduling.AlarmScheduler
import prefs.PrefsStore

class Reminder : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        // Checks again at delivery time, because the user may have bought premium or reached the
        // show limit after the alarm was planned.
        if (!shouldShowReminder())
            return

        if (TagManager.getBoolean(KEY_GO_PREMIUM_REMINDER_ENABLED, true) && !LicenseManager.getInstance().isPremium) {
            showReminderNotification()
        } else {
            scheduleReminder(false)
        }
    }

    companion object {

        /**
         * Key in prefs for how many reminders have been shown so far.
         */
        private const val SHOWS_COUNTER_KEY = "shows_counter"
        private const val KEY_GO_PREMIUM_REMINDER_ENABLED = "goPremiumReminderEnabled"
        private const val KEY_GO_PREMIUM_REMINDER_INITIAL_MINUTES = "goPremiumReminderInitialMinutes"
        private const val GO_PREMIUM_REMINDER_DEFAULT_INITIAL_MIN = 30
        private const val NOTIFICATION_REMINDER = "com.fenlerel.office.notification_reminder"
        /**
         * Id of the scheduler job that is looked up to avoid planning a second reminder.
         */
        private const val SUBSCRIPTION_REMINDER_JOB_ID = 307

        @JvmField
        val prefs: SharedPreferences = PrefsStore.getSharedPreferences(
            "reminder_prefs"
        )

        /**
         * Plans the reminder notification using an alarm, but only when [enabled] is set. If reminder is disabled or can't be shown anymore the alarm will not be planned
         */
        fun scheduleReminder(enabled: Boolean) {
            if (!enabled || !shouldShowReminder())
                return

            // With either mechanism, a reminder that is already planned makes this return early,
            // so repeated cancellations do not stack alarms.
            if (AlarmScheduler.isJobSchedulerSupported) {
                val systemService = BaseApplication.get().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                val pendingJob = AlarmScheduler.getPendingJob(
                    systemService, SUBSCRIPTION_REMINDER_JOB_ID
                )
                if (pendingJob != null) {
                    return
                }
            } else {
                val alarmIntent = Intent(
                    BaseApplication.get(),
                    Reminder::class.java
                ).setAction(
                    NOTIFICATION_REMINDER
                )

                // FLAG_NO_CREATE returns an existing matching PendingIntent, or null without
                // creating one, so a non-null result means an alarm with this action is already
                // set.
                val pendingIntent =
                    PendingIntents.getBroadcastPendingIntent(alarmIntent, PendingIntent.FLAG_NO_CREATE)

                if (pendingIntent != null) {
                    return
                }

                //reminder will be enabled
                val component = ComponentName(
                    BaseApplication.get(),
                    Reminder::class.java
                )

                val pm =
                    BaseApplication.get().getPackageManager()
                // The receiver component is enabled before the alarm is set so that the broadcast
                // can reach it; DONT_KILL_APP keeps the running process alive.
                pm.setComponentEnabledSetting(
                    component,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
                )
            }

            // The delay is the minutes from TagManager multiplied by 60000 as a Long, so the
            // product cannot overflow Int. With the default of 30, the alarm fires 1,800,000 ms
            // from now.
            val millis = System.currentTimeMillis() + TagManager.getInt(
                KEY_GO_PREMIUM_REMINDER_INITIAL_MINUTES,
                GO_PREMIUM_REMINDER_DEFAULT_INITIAL_MIN
            ) * 60000L

            AlarmScheduler.scheduleAlarm(
                Reminder::class.java,
                NOTIFICATION_REMINDER, millis,
                1,
                TagManager.getInt("goPremiumReminderMaxShowCounter", 4) == 1
            )
        }

        /**
         * The go-premium screen reports each purchase flow result; a cancelled purchase (true)
         * plans the reminder.
         */
        fun recordAction(cancelled: Boolean) {
            if (cancelled)
                scheduleReminder(TagManager.getBoolean(KEY_GO_PREMIUM_REMINDER_ENABLED, true))
        }

        /**
         * The counter is compared for equality with the maximum. With the default of 4, a counter
         * from 0 to 3 allows another reminder and a counter of 4 stops them.
         */
        fun shouldShowReminder(): Boolean {
            return prefs.getInt(SHOWS_COUNTER_KEY, 0) !=
                    TagManager.getInt("goPremiumReminderMaxShowCounter", 4) &&
                    TagManager.getBoolean(KEY_GO_PREMIUM_REMINDER_ENABLED, true) &&
                    !LicenseManager.getInstance().isPremium
        }

        fun showReminderNotification() {
            if (LicenseManager.getInstance().isPremium)
                return

            // The counter is raised before the notification is built, so this show already counts
            // toward the limit at the next delivery.
            PrefsStore.putInt(prefs, SHOWS_COUNTER_KEY, prefs.getInt(SHOWS_COUNTER_KEY, 0) + 1)
            val goPremiumIntent = Intent(
                BaseApplication.get(),
                NotificationHelper.getNotificationActivityClass(false)
            )
            goPremiumIntent.action = "com.fenlerel.ACTION_SUBSCRIPTION_REMINDER"
            // The tracking events are chained: the shown hint seeds the tapped event, which seeds
            // the premium screen event. The last two travel as intent extras to the activity that
            // a tap opens.
            val hintShown = PremiumHintShown()
            hintShown.setCta<PremiumHintShown>(PremiumTracking.CTA.NA)
            hintShown.setComponent<PremiumHintShown>(null)
            hintShown.setSource<PremiumHintShown>(PremiumTracking.Source.NOTIFICATION_SUBSCRIPTION_REMINDER)
            hintShown.track()

            val hintTapped = PremiumHintTapped(hintShown)
            goPremiumIntent.putExtra("premium_hint_tapped", hintTapped)

            val premiumScreenShown = PremiumScreenShown(hintTapped)
            premiumScreenShown.setScreen<PremiumScreenShown>(PremiumTracking.Screen.APP_SCREEN_GO_PREMIUM)
            goPremiumIntent.putExtra("premium_screen", premiumScreenShown)

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras with the latest tracking objects. Auto-cancel removes the notification once
            // it is tapped.
            val notification = NotificationHelper.buildContentNotification(
                NotificationHelper.createPushBuilder()
                    .setAutoCancel(true).setContentIntent(
                    PendingIntents.getActivityPendingIntent(
                        0, goPremiumIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                ),
                BaseApplication.getStringById(R.string.app_name),
                BaseApplication.getStringById(com.fenlerel.soldatra.R.string.subscription_reminder),
                com.fenlerel.soldatra.R.drawable.ic_logo
            )

            // Because the id 1734 is fixed, a new reminder replaces any earlier one still showing.
            NotificationManagerCompat.from(BaseApplication.get())
                .run { notify(1734, notification) }
        }
    }
}
