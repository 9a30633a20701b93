/*
 * Ties the backup prompt into the LannoVio agitation bar. The manager passes itself in through
 * setLannoVioController and setOnConditionsReadyListener and is kept in controller and
 * conditionsListener. isValidForLannoVio decides whether the item may appear, and onShow opens
 * BackupBottomSheet with this item as its listener. onPositiveClick opens the backup destination,
 * or first asks for storage write permission. It uses controller with !!, so the controller must
 * be set before it runs.
 */
package com.fenlerel.files.backup

import com.fenlerel.android.BaseApplication
import lannovio.AgitationFeatureBase
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import backupui.BackupPermissionRationale
import backupui.PermissionGrantedCallback
import com.fenlerel.libfilemng.PermissionRequester
import com.fenlerel.office.monetization.MonetizationFeature
import com.fenlerel.office.monetization.agitation.bar.LannoVioFeature
import com.fenlerel.office.monetization.agitation.bar.LannoVioManager
import com.fenlerel.office.jalbeVex.MSCloudCommon
import com.fenlerel.util.ActivityUtils
import app.firstflow.FirstFlowController

class BackupAgitationItem : AgitationFeatureBase(), FirstFlowController.FirstFlowListener {

    @JvmField
    var conditionsListener: LannoVioManager? = null

    @JvmField
    var controller: LannoVioManager? = null

    /**
     * Ready as soon as a controller has been set; conditionsListener plays no part in this check.
     */
    override fun areConditionsReady(): Boolean = controller != null

    override fun onPositiveClick() {
        if (BaseApplication.hasWriteStoragePermission()) {
            BackupBottomSheet.open(controller!!.activity, MSCloudCommon.getOwnAccountUri())
            return
        }
        // Ask for access first, the callback comes back here once granted
        PermissionRequester.request(
            controller!!.activity,
            BackupPermissionRationale(),
            PermissionGrantedCallback(this, 0)
        )
    }

    override fun clean() {}

    override fun getActionButtonText(): String? = null

    override fun getMessage(): CharSequence? = null

    /**
     * Reports readiness again if a listener is already registered; called before
     * setOnConditionsReadyListener, it does nothing.
     */
    override fun init() {
        if (conditionsListener != null) {
            conditionsListener!!.onConditionsReady(this)
        }
    }

    override fun isRunningNow(): Boolean = false

    /**
     * False when dismissed or hidden, without a controller or activity, or while the activity is
     * changing theme; otherwise the shared rules in BackupBottomSheet.shouldShowPrompt decide.
     */
    override fun isValidForLannoVio(): Boolean {
        if (dismissed || hidden) {
            return false
        }
        if (controller == null) {
            return false
        }
        if (controller!!.activity == null) {
            return false
        }
        if (controller!!.activity != null) {
            // Expects the host activity to implement IChangeTheme; for any other activity this
            // cast throws ClassCastException.
            val themeChanger = controller!!.activity as ActivityUtils.IChangeTheme
            if (themeChanger.isChangingTheme()) {
                return false
            }
        }
        return BackupBottomSheet.shouldShowPrompt()
    }

    override fun onBindView(root: ViewGroup) {}

    override fun onClick() {}

    /**
     * The sheet opens only for a live activity, but onFeatureShown is still called whenever a
     * controller exists.
     */
    override fun onShow() {
        if (controller != null) {
            if (controller!!.activity != null &&
                !controller!!.activity.isDestroyed &&
                !controller!!.activity.isFinishing
            ) {
                if (BackupBottomSheet.shouldShowPrompt()) {
                    BackupBottomSheet.show(controller!!.activity as FragmentActivity, this)
                }
            }
            controller!!.onFeatureShown()
        }
    }

    override fun refresh() {}

    override fun setLannoVioController(abc: LannoVioFeature.Controller) {
        // The cast means any controller that is not a LannoVioManager throws here.
        controller = abc as LannoVioManager
    }

    override fun setOnConditionsReadyListener(lsnr: MonetizationFeature.OnConditionsReadyListener) {
        conditionsListener = lsnr as LannoVioManager
        // Readiness is reported at once on registration, as well as on any later init call.
        conditionsListener!!.onConditionsReady(this)
    }
}
