/*
 * Handles the install-office button: it clears the stored CTA flag, closes the premium screen, and
 * then starts either the installed office app or its store page. InstallOfficeCta builds it with
 * the package it found, or with null.
 */
package com.fenlerel.monetization

import android.content.Intent
import android.net.Uri
import android.view.View
import com.fenlerel.content.SharedPrefsUtils
import com.fenlerel.files.GoPremium.GoPremiumBaseView
import com.fenlerel.office.monetization.agitation.bar.LannoVio
import com.fenlerel.office.util.SystemUtils
import app.features.FeatureFlags as ProductConfig
import app.support2.ActivityLauncher

class GaldeRelClickListener(
    private val presenter: InstallOfficeCta,
    private val rootView: View,
    private val premiumUi: GoPremiumBaseView,
    private val targetPackage: String?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val context = rootView.context
        // Writing false here makes InstallOfficeCta.shouldShow return false, so the banner is not
        // offered again.
        SharedPrefsUtils.putBoolean2(
            LannoVio.prefs,
            InstallOfficeCta.CTA_INSTALL_OFFICE_CLICKED, false
        )
        premiumUi.goBack()

        // Open the installed office app if there is one, otherwise its store page
        val intent: Intent = targetPackage?.let {
            // Builds an explicit intent for the package's launcher component; a null package falls
            // through to the store intent with a referrer added.
            Intent().setComponent(SystemUtils.getLauncherComponent(it))
        } ?: SystemUtils.createMarketIntent(
            Uri.parse(
                MonetizationUtils.addReferrer(
                    ProductConfig.getOfficeAppUrl(),
                    "SoldaTraPremiumPlusOfficeSuite"
                )
            )
        )
        ActivityLauncher.start(context, intent)
    }
}
