/*
 * Base class for premium feature cards. Subclasses supply the weight, shown time and tracking
 * source, and this class decides timing and handles taps. isTimeToShow, isDismissEnabled and
 * onClick are final and read TagManager values. A tap marks the card dismissed and shown, tracks
 * the tap linked to the earlier shown event, and opens the premium screen.
 */
package com.fenlerel.office.monetization.agitation.bar

import app.premium2.GoPremiumActivity
import app.tagmanager.TagManager
import com.fenlerel.monetization.tracking.PremiumHintShown
import com.fenlerel.monetization.tracking.PremiumHintTapped
import com.fenlerel.monetization.tracking.PremiumScreenShown
import com.fenlerel.monetization.tracking.PremiumTracking

abstract class PremiumFeatureCard : GoPremiumMDCardsFeature() {

    /**
     * Created when the card is shown; onClick links its tap event to this one.
     */
    var premiumHintShown: PremiumHintShown? = null

    final override fun isDismissEnabled() = TagManager.getBoolean(
        "premium-feature-card-dismiss-enable", true
    )

    /**
     * The timeout is in days. A value of -1 never shows the card, 0 always shows it, and any other
     * value shows a never-shown card at once or a shown card once the timeout has passed.
     */
    final override fun isTimeToShow(): Boolean {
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

    abstract fun getShownTime(): Long

    abstract fun getTrackingSource(): PremiumTracking.Source

    fun isWithinTimeout(): Boolean {
        val timeout = TagManager.getFloat("premium-feature-card-timeout", 1F)
        val diff = System.currentTimeMillis() - getShownTime()
        // The Float-times-Long product is a float, so fractions work. For example, 1.5 days gives
        // 129600000 ms, and a card shown 10 hours ago (36000000 ms) is still within the timeout.
        return diff < timeout * 86400000L
    }

    override fun onShow() {
        val shown = PremiumHintShown(null as HashMap<String, Any>?)
        shown.setSource<PremiumHintShown>(getTrackingSource())
        shown.setCta<PremiumHintShown>(PremiumTracking.CTA.NA)
        shown.track()
        premiumHintShown = shown
    }

    final override fun onClick() {
        // A tap counts as a dismissal and resets the shown time, so isTimeToShow returns false for
        // the whole timeout.
        setDismissedOnce()
        markShown()
        // The shown event is null if onShow has not run, and it is passed on as is.
        val premiumHintTapped = PremiumHintTapped(premiumHintShown)
        premiumHintTapped.track()
        // The as? cast yields null for a non-LannoVio controller. startGoPremium then gets a null
        // activity, and no refresh happens.
        val bar = controller as? LannoVio
        GoPremiumActivity.startGoPremium(bar?.activity, PremiumScreenShown(premiumHintTapped))
        // The refresh lets the bar re-evaluate the cards, and it now finds this card within its
        // timeout.
        bar?.refresh()
    }
}
