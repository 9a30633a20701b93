package com.fenlerel.office.monetization.agitation.bar

import app.tagmanager.TagManager
import com.fenlerel.monetization.tracking.PremiumHintTapped
import com.fenlerel.monetization.tracking.PremiumScreenShown
import app.billing.PremiumScreenLauncher

abstract class PremiumFeatureCard : GoPremiumMDCardsFeature() {

    final override fun isDismissEnabled() = TagManager.getBoolean(
        "premium-feature-card-dismiss-enable", true
    )

    /**
     * Timeout tag in days: -1 always hides, 0 always shows, and any other value shows the card if
     * it was never shown or the window has passed.
     */
    final override fun isVisible(): Boolean {
        if (getWeight() <= 0) {
            return false
        }
        val timeout = TagManager.getFloat("premium-feature-card-timeout", 1F)
        return if (timeout == -1F) {
            false
        } else if (timeout == 0F) {
            true
        } else {
            if (getShownTime() == 0L) {
                true
            } else {
                !isWithinTimeout()
            }
        }
    }

    abstract fun getWeight(): Int

    fun isWithinTimeout(): Boolean {
        val timeout = TagManager.getFloat("premium-feature-card-timeout", 1F)
        val diff = System.currentTimeMillis() - getShownTime()
        // Example: a timeout of 1.5 gives 1.5 * 86,400,000 = 129,600,000 ms.
        return diff < timeout * 86400000L
    }

    final override fun onClick() {
        // Marking it dismissed and shown before launching restarts the timeout, so the card hides
        // after a tap.
        setDismissedOnce(true)
        markShown()
        val premiumHintTapped = PremiumHintTapped(premiumHintShown, 0)
        premiumHintTapped.track()
        PremiumScreenLauncher.launch(
            barController?.activity,
            PremiumScreenShown(premiumHintTapped)
        )
        barController?.refresh()
    }
}
