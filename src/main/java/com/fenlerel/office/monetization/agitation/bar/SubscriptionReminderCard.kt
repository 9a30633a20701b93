/*
 * Home card that reminds the user about a subscription and opens the premium screen on tap. It is
 * offered only when the reminder is enabled and the provider can upgrade to premium. The wait
 * since the last dismissal must also have passed, and the dismissal count must be below a remote
 * maximum. Both counters live in a private preferences file: "ts" holds the last dismissal and
 * "clicks" holds how many there were. init registers a local broadcast receiver for
 * "reminder-enabled" that refreshes the bar, and clean unregisters it.
 */
package com.fenlerel.office.monetization.agitation.bar

import com.fenlerel.android.BaseApplication
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import app.connect.login.FeatureFlags
import app.tagmanager.TagManager
import app.premium2.GoPremiumActivity
import com.fenlerel.android.ui.Debug
import com.fenlerel.connect.BroadcastHelper
import com.fenlerel.content.SharedPrefsUtils
import com.fenlerel.libfilemng.Reminder
import com.fenlerel.monetization.tracking.PremiumHintShown
import com.fenlerel.monetization.tracking.PremiumHintTapped
import com.fenlerel.monetization.tracking.PremiumScreenShown
import com.fenlerel.monetization.tracking.PremiumTracking
import com.fenlerel.soldatra.R
import com.fenlerel.registration2.LicenseManager
import com.fenlerel.office.monetization.MonetizationFeature
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.agitation.AgitationCard
import lannovio.FeatureVisibility

class SubscriptionReminderCard : FeatureVisibility, AgitationCard {

    private lateinit var receiver: BroadcastReceiver
    /**
     * Lazy, so the preferences file is opened on the first use of reminderPrefs.value, not at
     * construction.
     */
    private val reminderPrefs = lazy {
        BaseApplication.get().getSharedPreferences("subscription_reminder_card", Context.MODE_PRIVATE)
    }
    private var barController: LannoVio? = null
    /**
     * Set in onShow. Reading it in onClick before onShow has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var premiumHintShown: PremiumHintShown

    fun matchesCardKey(cardKey: String?): Boolean =
        cardKey == "subscription-reminder"

    final override fun getTitle(): CharSequence {
        return BaseApplication.getStringById(R.string.gp_reminder_card_title)
    }

    final override fun getMessage(): CharSequence {
        return BaseApplication.getStringById(R.string.gp_reminder_card_message)
    }

    final override fun getActionButtonText(): String {
        return BaseApplication.getStringById(R.string.promo_launch_btn_txt)
    }
    final override fun useMessageForTitle(): Boolean = false

    final override fun init() {
        // Each init call builds a new receiver and stores it in the field. clean unregisters
        // whichever receiver the field holds.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                barController?.refresh()
            }
        }
        BroadcastHelper.localBroadcastManager.registerReceiver(
            receiver,
            IntentFilter("reminder-enabled")
        )
    }

    final override fun clean() {
        // The isInitialized check covers clean being called without init. The unregister runs only
        // when Debug.assrt returns true.
        if (Debug.assrt(this::receiver.isInitialized)) {
            BroadcastHelper.localBroadcastManager.unregisterReceiver(receiver)
        }
    }

    final override fun areConditionsReady(): Boolean {
        return true
    }

    final override fun setOnConditionsReadyListener(listener: MonetizationFeature.OnConditionsReadyListener) {
        // Conditions are always ready, so the listener is told during registration itself.
        listener.onConditionsReady(this)
    }

    final override fun onShow() {
        premiumHintShown = PremiumHintShown(null as HashMap<String, Any>?).apply {
            setSource<PremiumHintShown>(PremiumTracking.Source.HOME_CARD_SUBSCRIPTION_REMINDER)
            setCta<PremiumHintShown>(PremiumTracking.CTA.NA)
            track()
        }
    }

    final override fun isRunningNow(): Boolean = false

    final override fun onClick() {
        val actContext = barController?.activity

        // Leaves early when the bar has no activity, as decided by Debug.wtf's result for the null
        // check.
        if (Debug.wtf(actContext == null)) {
            return
        }

        val premiumHintTapped = PremiumHintTapped(premiumHintShown)
        premiumHintTapped.track()

        GoPremiumActivity.startGoPremium(
            actContext,
            PremiumScreenShown(premiumHintTapped)
        )
        // Hides the card once the premium screen has been started.
        barController?.dismiss()
    }

    final override fun refresh() {
    }

    final override fun refreshFromUI() {
        refresh()
    }

    final override fun featureShown(shown: LannoVioData?) {
    }

    final override fun onDismiss() {
        // Each dismissal restarts the wait and adds one to "clicks", which is checked against the
        // maximum in isValidForLannoVio.
        val now = System.currentTimeMillis()
        SharedPrefsUtils.putLong(reminderPrefs.value, "ts", now, false)
        // Reading before writing makes a missing key start from 0. For example, the third
        // dismissal stores 3.
        val clicks = reminderPrefs.value.getInt("clicks", 0) + 1
        SharedPrefsUtils.putInt(reminderPrefs.value, "clicks", clicks)
    }

    final override fun isValidForLannoVio(): Boolean {
        // Either the local reminder pref or the remote "reminder" flag enables the card, and
        // upgrading must also be possible.
        if ((Reminder.prefs.getBoolean("reminder-enabled", false)
                    || FeatureFlags.getBoolean("reminder"))
            && LicenseManager.getInstance().getMdpProvider()
                .canUpgradeToPremium()
        ) {
            // the card shows again once the configured number of days has passed since the last dismissal
            val ts = System.currentTimeMillis()
            val lastMarked = reminderPrefs.value.getLong("ts", 0)
            // The day count arrives as text. Empty or non-numeric text, including fractions such
            // as "1.5", falls back to 1 day.
            var days = TagManager.getStringOrDefault(
                "goPremiumReminderCardWearOutTimer",
                ""
            )
            var daysNumber: Long? = null

            if (!TextUtils.isEmpty(days)) {
                try {
                    daysNumber = days.toLong()
                } catch (ex: NumberFormatException) {
                }
            }

            if (daysNumber == null) {
                daysNumber = 1L
            }

            // If the card was never dismissed, ts is 0 and the time check passes. For example,
            // with 3 days it returns 259200000 ms after the last dismissal. With the default
            // maximum of 7, the seventh dismissal (clicks = 7) stops the card for good.
            if (ts >= lastMarked + daysNumber * 24 * 3_600 * 1_000
                && reminderPrefs.value.getInt("clicks", 0) < TagManager.getInt(
                    "goPremiumReminderCardMaxActionCounter",
                    7
                )
            ) {
                return true
            }
        }

        return false
    }

    /**
     * Fills the card container: title and message, the action opens the premium screen, the close
     * button dismisses the card (it comes back after the wear-out time).
     */
    final override fun onBindView(root: ViewGroup) {
        // The title and message share one TextView, separated by a newline.
        root.findViewById<TextView>(R.id.go_premium_text)?.text = getTitle().toString() + "\n" + getMessage()
        root.findViewById<TextView>(R.id.go_premium_action)?.text = getActionButtonText()
        root.findViewById<View>(R.id.go_premium_btn)?.setOnClickListener { onClick() }
        root.findViewById<View>(R.id.close_button)?.setOnClickListener { barController?.dismiss() }
    }

    final override fun setLannoVioController(lannoVioController: LannoVioData.Controller) {
        barController = lannoVioController as LannoVio
    }
}
