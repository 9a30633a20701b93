/*
 * Offers backup onboarding as a card shown in the file browser, and answers the first-flow confirm
 * button for it. setLannoVioController must run first: isValidForLannoVio, onShow and
 * onPositiveBtnClick all read the activity through that controller. When the card is shown, it
 * opens the onboarding sheet on that activity and then hides the card. On confirm, it opens the
 * backup sheet for the user's own account if write storage permission is held, and otherwise
 * requests that permission.
 */
package com.fenlerel.files.backup

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import accounts.CloudUris.getOwnAccountUri
import app.agitation.ShownTrackingCard
import app.util.IntentHelper
import com.android.billingclient.api.f0_2
import com.fenlerel.android.BaseApplication
import com.fenlerel.fc_common.backup.BackupController
import com.fenlerel.fc_common.backup.BackupPermissionDialog
import com.fenlerel.files.MultiActionPermissionListener
import com.fenlerel.libfilemng.FileBrowserActivity
import com.fenlerel.office.monetization.MonetizationFeature
import com.fenlerel.office.monetization.agitation.bar.LannoVioData
import firstflow.FirstFlowController

class BackupOnboardingFeature : ShownTrackingCard(),
    FirstFlowController.ConfirmCallback {
    var lannoVioController: LannoVioData.Controller? = null
    var conditionsReadyListener: MonetizationFeature.OnConditionsReadyListener? = null
    override fun isValidForLannoVio(): Boolean {
        // Once dismissed or shown, the card is never valid again.
        if (dismissed || shown) return false
        val backupController = BackupController
        if (lannoVioController == null) return false
        val activity = lannoVioController!!.activity
        if (activity !is FileBrowserActivity) return false
        // An activity that implements IntentHelper.Predicate and whose test() returns true
        // suppresses the card.
        if (activity is IntentHelper.Predicate
            && activity.test()
        ) {
            return false
        }
        return BackupBottomSheet.shouldShowOnboarding()
    }

    override fun onShow() {
        if (lannoVioController != null) {
            val activity =
                lannoVioController!!.activity
            if (activity != null
                && !lannoVioController!!.activity
                    .isDestroyed
            ) {
                if (!lannoVioController!!.activity
                        .isFinishing
                ) {
                    // This check runs again at show time, so if the condition changes after
                    // isValidForLannoVio, the sheet still stays closed.
                    if (BackupBottomSheet.shouldShowOnboarding()) {
                        BackupBottomSheet.showOnboarding(
                            lannoVioController!!.activity as FragmentActivity,
                            this
                        )
                    }
                }
            }
            // The card is hidden whenever a controller exists, even when the activity is gone or
            // no sheet opened.
            lannoVioController!!.hide()
        }
    }

    override fun clean() {}
    override fun setLannoVioController(abc: LannoVioData.Controller) {
        lannoVioController = abc
    }

    override fun setOnConditionsReadyListener(lsnr: MonetizationFeature.OnConditionsReadyListener) {
        conditionsReadyListener = lsnr
        // The listener is told at once on registration, and init() tells it again later.
        lsnr.onConditionsReady(this)
    }

    override fun areConditionsReady(): Boolean {
        // Conditions count as ready only after a controller has been set.
        return lannoVioController != null
    }

    override fun init() {
        if (conditionsReadyListener != null) {
            conditionsReadyListener!!.onConditionsReady(this)
        }
    }

    override fun getMessage(): CharSequence? {
        return null
    }

    override fun getActionButtonText(): String? {
        return null
    }

    override fun onBindView(root: ViewGroup) {}
    override fun refresh() {}
    override fun onClick() {}
    override fun isRunningNow(): Boolean {
        return false
    }

    override fun onPositiveBtnClick() {
        if (BaseApplication.hasWriteStoragePermission()) {
            BackupBottomSheet.show(
                lannoVioController!!.activity,
                getOwnAccountUri()
            )
            return
        }
        // Without the permission, the activity, a BackupPermissionDialog factory and a
        // MultiActionPermissionListener built from this and 1 go to f0_2.a.
        f0_2.a(
            lannoVioController!!.activity,
            { BackupPermissionDialog() },
            MultiActionPermissionListener(this, 1)
        )
    }
}
