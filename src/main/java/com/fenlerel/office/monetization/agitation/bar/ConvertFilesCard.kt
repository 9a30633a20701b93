/*
 * Premium card about file conversion, offered only while the CONVERT_FILES feature is unavailable.
 * Its shown time and dismissed-once flag live in GoPremiumMDCardsFeature.prefs.
 * PremiumFeatureCard.isTimeToShow reads the shown time, and PremiumFeatureCard.onClick writes both
 * values through setDismissedOnce and markShown.
 */
package com.fenlerel.office.monetization.agitation.bar

import com.fenlerel.android.BaseApplication
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.tagmanager.TagManager
import com.fenlerel.content.SharedPrefsUtils
import com.fenlerel.monetization.tracking.PremiumTracking
import com.fenlerel.soldatra.R
import com.fenlerel.registration2.types.PremiumFeatures

class ConvertFilesCard : PremiumFeatureCard() {
    override fun matchesCardKey(cardKey: String?) = cardKey == "convert"

    override fun getCardInfo() = GoPremiumMDCardsFeature.PremiumCardInfo.CARD_CONVERT_FILE

    /**
     * Epoch millis written by markShown. The default 0 means never shown, which isTimeToShow
     * treats as due at once.
     */
    override fun getShownTime(): Long = GoPremiumMDCardsFeature.prefs.getLong(
        "premiumCardShownTime",
        0
    )

    override fun getTrackingSource() = PremiumTracking.Source.HOME_CARD_USAGE_CONVERT_FILES

    override fun isDismissedOnce() = GoPremiumMDCardsFeature.prefs.getBoolean(
        "convertCardDismissedOnce",
        false
    )

    override fun setDismissedOnce() {
        SharedPrefsUtils.putBoolean2(
            GoPremiumMDCardsFeature.prefs,
            "convertCardDismissedOnce",
            true
        )
    }

    override fun isEligible() = !PremiumFeatures.CONVERT_FILES.isAvailable()

    override fun bindView(root: ViewGroup) {
        root.findViewById<AppCompatTextView>(R.id.convert_title).apply {
            // The count "1200+" is passed as the format argument of the title string resource.
            text = BaseApplication.getStringWithArgs(R.string.premium_card_convert_title, "1200+")
        }
    }

    /**
     * Called on tap. With the default timeout of 1 day, the card then stays hidden for 86400000
     * ms.
     */
    override fun markShown() {
        SharedPrefsUtils.putLong(
            GoPremiumMDCardsFeature.prefs,
            "premiumCardShownTime",
            System.currentTimeMillis(),
            false
        )
    }

    /**
     * A remote weight of 0 or less makes isTimeToShow return false, so the card never appears. The
     * default is 1.
     */
    override fun getWeight() = TagManager.getInt("premium-feature-card-convert-weight", 1)
}
