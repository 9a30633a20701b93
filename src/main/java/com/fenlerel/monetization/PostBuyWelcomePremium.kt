/*
 * Fills in a post-purchase premium welcome screen and decides whether it should be shown. bind
 * wires the button to refresh the UI and picks an icon from the storage size. It builds the
 * description from the current pricing plan's storage, retention and upload limits. isCtaClicked
 * is true only when MDP-A became enabled after this object was created, storage is 500 or 2000 GB,
 * and the tag flag is not off.
 */
package com.fenlerel.monetization

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.analytics.InstallOsPromo
import app.premium.GoPremiumContract
import app.tagmanager.TagManager
import app.util.FileUtils2
import com.fenlerel.android.BaseApplication
import com.fenlerel.soldatra.R
import com.fenlerel.registration2.LicenseManager
import java.util.concurrent.TimeUnit

class PostBuyWelcomePremium : InstallOsPromo {
    /**
     * Computed on first use, then reused by both bind and isCtaClicked.
     */
    private val storageGb by lazy { MonetizationUtils.getMemoryGb().toInt() }
    /**
     * Captured at construction, so isCtaClicked can compare it with the live value to detect a
     * change.
     */
    private val isMdpAEnabled = LicenseManager.getInstance().isFeatureEnabled("MDP-A")

    override fun bind(root: View, ui: GoPremiumContract) {
        root.findViewById<View>(android.R.id.button1).setOnClickListener { ui.refresh() }
        // Any storage size other than 500 gets the 2TB image.
        root.findViewById<ImageView>(android.R.id.icon)
            .setImageResource(if (storageGb == 500) R.drawable.ic_post_buy_welcome_premium_500gb else R.drawable.ic_post_buy_welcome_premium_2tb)
        root.findViewById<TextView>(android.R.id.title)
            .text = BaseApplication.getStringWithArgs(
            R.string.welcome_to_x_premium_exclamation,
            BaseApplication.getStringById(com.microsoft.onedrivesdk.R.string.app_name)
        )

        val view = root.findViewById<TextView>(android.R.id.content)
        val plan = LicenseManager.getInstance().pricingPlan
        val storageText = FileUtils2.formatFileSize(plan.storage, 0, true)
        // How long deleted files and versions can be recovered: the retention period, capped at
        // the bin purge period, in days.
        val trialPeriodDays = TimeUnit.MILLISECONDS.toDays(plan.retentionPeriod.coerceAtMost(plan.binPurgePeriod))
        val singleFileSize: Long? = plan.uploadFileSizeLimit
        // A null or negative upload limit selects the text without a per-file size. For example, a
        // limit of -1 uses the v2 string with only storage and days.
        val description: String = if (singleFileSize == null || singleFileSize < 0) {
            BaseApplication.getStringWithArgs(
                R.string.md_post_buy_premium_welcome_screen_v2,
                storageText,
                trialPeriodDays
            )
        } else {
            BaseApplication.getStringWithArgs(
                R.string.md_post_buy_premium_welcome_screen,
                storageText,
                FileUtils2.formatFileSize(singleFileSize, 0, false),
                trialPeriodDays
            )
        }

        // The description is parsed as HTML before display.
        view.text = HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    /**
     * The tag flag counts as true when it has no value.
     */
    override fun isCtaClicked() = !isMdpAEnabled &&
            LicenseManager.getInstance().isFeatureEnabled("MDP-A") &&
            storageGb in setOf(500, 2000) &&
            TagManager.getBoolean("md_post_buy_welcome_premium", true)

    override fun getLayoutRes() = R.layout.post_buy_welcome_premium
}
