/*
 * Builds a welcome card for the premium screen from SerialNumber2 licence data. It fills a title
 * and an HTML description that holds the drive size, an optional account amount and a day count.
 * shouldShow gates the card, bindView fills it, and its button returns through goBack.
 */
package com.fenlerel.monetization

import com.fenlerel.soldatra.R

import com.fenlerel.android.BaseApplication
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.fenlerel.files.GoPremium.GoPremiumBaseView
import com.fenlerel.registration2.SerialNumber2
import app.util.FileUtils2
import java.util.concurrent.TimeUnit
import app.tagmanager.TagManager

class PremiumWelcomeCard : PremiumBanner {
    private val isPremiumPlus: Boolean =
        "yes".equals(SerialNumber2.getInstance().licenseData.getProperty("MDP-A"), ignoreCase = true)

    /**
     * True only when the "MDP-A" property reads yes now but did not when this card was built, and
     * the md_post_buy_welcome_premium tag is on, which it is by default.
     */
    public override fun shouldShow(): Boolean {
        return !isPremiumPlus && "yes".equals(SerialNumber2.getInstance().licenseData.getProperty("MDP-A"), ignoreCase = true) &&
            TagManager.getBoolean("md_post_buy_welcome_premium", true)
    }

    override fun getLayoutId() = R.layout.post_buy_welcome_card

    override fun bindView(rootView: View, premiumUi: GoPremiumBaseView) {
        rootView.findViewById<View>(android.R.id.button1).setOnClickListener { premiumUi.goBack() }

        val title = rootView.findViewById<TextView>(android.R.id.title)
        title.text = BaseApplication.getStringWithArgs(R.string.post_buy_welcome_title, BaseApplication.getStringById(R.string.office_suite_drive))

        val content = rootView.findViewById<TextView>(android.R.id.content)

        val driveSize = FileUtils2.formatFileSize(
            SerialNumber2.getInstance().licenseData.driveSize, 0, true)
        val endDate =
            SerialNumber2.getInstance().licenseData.endDate
        val autoRenewDate =
            SerialNumber2.getInstance().licenseData.autoRenewDate
        // Whole days in the smaller of the two millisecond values, rounded down: 200,000,000 ms
        // gives 2.
        val daysToEnd =
            TimeUnit.MILLISECONDS.toDays(
                Math.min(endDate, autoRenewDate))
        val accountAmount =
            SerialNumber2.getInstance().licenseData.accountAmount
        // A null or negative amount picks the string without an amount; zero still counts as an
        // amount.
        val desc: String = if (accountAmount == null || accountAmount < 0) {
            BaseApplication.getStringWithArgs(
                R.string.post_buy_welcome_desc_no_amount,
                driveSize, daysToEnd
            )
        } else {
            val accountAmountFormatted: String = FileUtils2.formatFileSize(accountAmount, 0, false)
            BaseApplication.getStringWithArgs(
                R.string.post_buy_welcome_desc, driveSize,
                accountAmountFormatted, daysToEnd
            )
        }
        content.text = HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }
}
