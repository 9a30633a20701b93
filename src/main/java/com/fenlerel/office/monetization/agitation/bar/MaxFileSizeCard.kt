/*
 * Premium card about unlimited file size, offered only on the free license level. It keeps its own
 * shown-time and dismissed-once keys in GoPremiumMDCardsFeature.prefs, separate from
 * ConvertFilesCard's keys. Because PremiumFeatureCard's timeout reads each card's own shown time,
 * showing one card does not hold the other back. It also overrides styleButton to give its button
 * the trial colors.
 */
package com.fenlerel.office.monetization.agitation.bar

import android.content.Context
import androidx.core.content.ContextCompat
import app.tagmanager.TagManager
import com.google.android.material.button.MaterialButton
import com.fenlerel.content.SharedPrefsUtils
import com.fenlerel.monetization.tracking.PremiumTracking
import com.fenlerel.soldatra.R
import com.fenlerel.registration2.LicenseManager
import com.fenlerel.registration2.types.LicenseLevel
import android.view.ViewGroup
import android.widget.TextView

class MaxFileSizeCard : PremiumFeatureCard() {
    override fun matchesCardKey(cardKey: String?) = cardKey == "max-file-size"

    override fun getCardInfo() = GoPremiumMDCardsFeature.PremiumCardInfo.CARD_MAX_FILE_SIZE

    /**
     * Epoch millis written by markShown. The default 0 makes isTimeToShow return true at once.
     */
    override fun getShownTime() = GoPremiumMDCardsFeature.prefs.getLong(
        "premiumCardMaxFileSizeShownTime",
        0
    )

    override fun getTrackingSource() = PremiumTracking.Source.HOME_CARD_UNLIMITED_FILE_SIZE

    override fun isDismissedOnce() = GoPremiumMDCardsFeature.prefs.getBoolean(
        "premiumCardMaxFileSizeDismissedOnce",
        false
    )

    /**
     * Shown only while the license level of the pricing plan is 0 (free).
     */
    override fun isEligible() = LicenseManager.getInstance().pricingPlan.licenseLevel == LicenseLevel.free

    override fun setDismissedOnce() {
        // Written on tap through PremiumFeatureCard.onClick, together with markShown.
        SharedPrefsUtils.putBoolean2(
            GoPremiumMDCardsFeature.prefs,
            "premiumCardMaxFileSizeDismissedOnce",
            true
        )
    }

    /**
     * The card tells that premium uploads files of any size.
     */
    override fun bindView(root: ViewGroup) {
        root.findViewById<TextView>(R.id.go_premium_text)?.setText(R.string.md_go_premium_max_file_size_hint_unlimited)
    }

    override fun styleButton(btn: MaterialButton, ctx: Context) {
        // Both colors are resolved from the resources of the given ctx.
        btn.setBackgroundColor(ContextCompat.getColor(ctx, R.color.br_monetization_start_trial_btn_bg))
        btn.setTextColor(ContextCompat.getColor(ctx, R.color.br_monetization_start_trial_btn_text))
    }

    override fun markShown() {
        // With the default timeout of 1 day, a tap hides the card until 86400000 ms have passed.
        SharedPrefsUtils.putLong(
            GoPremiumMDCardsFeature.prefs,
            "premiumCardMaxFileSizeShownTime",
            System.currentTimeMillis(),
            false
        )
    }

    /**
     * A weight of 0 or less stops the card in isTimeToShow. The remote default is 1.
     */
    override fun getWeight() =
        TagManager.getInt("premium-feature-card-max-file-size-weight", 1)
}
