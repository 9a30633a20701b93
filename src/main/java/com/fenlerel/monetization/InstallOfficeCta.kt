/*
 * Builds the premium-screen banner that suggests installing or opening an office app. bindView
 * fills the text and picks the button label based on whether a known office package is installed.
 * It then hands that package to GaldeRelClickListener, and shouldShow reads the flag that this
 * listener clears.
 */
package com.fenlerel.monetization

import com.fenlerel.soldatra.R

import com.fenlerel.android.BaseApplication
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.fenlerel.files.GoPremium.GoPremiumBaseView
import com.fenlerel.office.monetization.agitation.bar.LannoVio
import com.fenlerel.office.util.SystemUtils
import app.market.KnownPackages

class InstallOfficeCta : PremiumBanner {
    override fun bindView(rootView: View, premiumUi: GoPremiumBaseView) {
        val clickListener = View.OnClickListener { premiumUi.goBack() }
        rootView.findViewById<View>(android.R.id.closeButton).setOnClickListener(clickListener)
        val description = rootView.findViewById<TextView>(R.id.description)
        val desc = BaseApplication.getStringWithArgs(
            R.string.may_we_suggest,
            BaseApplication.getStringById(R.string.install_office),
            BaseApplication.getStringById(R.string.office_apk_name),
            BaseApplication.getStringById(R.string.edit_your_word_excel_and_power_point_files_in_offline_mode),
            BaseApplication.getStringById(R.string.install_and_integrate_office_to_edit_and_save),
            BaseApplication.getStringById(R.string.see_the_difference)
        )
        // desc holds markup, so it is parsed in compact HTML mode instead of being shown as raw
        // text.
        description.text = HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_COMPACT)

        val button = rootView.findViewById<Button>(R.id.install_office_button)

        // Null when no package from KnownPackages.officePackages is found; the click listener then
        // opens the store instead of the app.
        val targetPackage: String? = SystemUtils.findInstalledPackage(-1, KnownPackages.officePackages)

        button.setOnClickListener(
            GaldeRelClickListener(
                this,
                rootView,
                premiumUi,
                targetPackage
            )
        )

        val buttonTextRes = if (targetPackage != null){
            R.string.open_office_from_store
        } else{
            R.string.install_office_from_store
        }

        button.text = BaseApplication.getStringById(buttonTextRes)
    }

    override fun shouldShow(): Boolean {
        val pref = LannoVio.prefs
        // A missing key counts as false, so the banner only shows once the key holds true; a click
        // writes false and hides it again.
        return pref.getBoolean(CTA_INSTALL_OFFICE_CLICKED, false)
    }

    override fun getLayoutId(): Int = R.layout.install_office_cta_banner

    companion object {
        /**
         * Shared with GaldeRelClickListener, which writes this key.
         */
        internal const val CTA_INSTALL_OFFICE_CLICKED = "intall_office_cta_clicked"
    }
}
